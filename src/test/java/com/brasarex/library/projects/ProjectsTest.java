/*
 * Signs in with an account whose first screen is ProjectsManager and checks its projects: a
 * reported project's orders, an open project's client data and forms finished with a signature,
 * and order detail, copy, new and sent orders. projects keeps the device in a field so that the
 * After method can finish every remaining screen, since the screens of one test would otherwise
 * answer the bus events of the next. core reads single values from the app's core database to
 * check what the screens saved.
 */
package com.brasarex.library.projects;

import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.projects.ProjectActivity;
import com.brasarex.library.activities.projects.ProjectOrderDetail;
import com.brasarex.library.activities.projects.ProjectsManager;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The projects of the account whose entry point is PROJECTS_APP (marc). */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * Set by projects and read by closeTheScreens; each test's local device refers to the same
     * object.
     */
    private Device device;

    /**
     * Signs in as marc and selects the reported project PR2 (its orders show beside the list).
     */
    private Device projects() {
        // Device.start is used instead of SignedIn.home because this account lands on
        // ProjectsManager, not on the home screen.
        device = Device.start();
        SignedIn.signIn(device, "GIRBAU", "marc", "marc123");
        assertTrue(device.screen(), device.top() instanceof ProjectsManager);
        assertEquals(Arrays.asList("New laundry Hotel Miramar", "Laundry renewal Lava"), texts(device, "projectName"));
        // Tapping the project selects it, which is what makes its orders show beside the list.
        device.tapText("Laundry renewal Lava");
        return device;
    }

    /** Closes the screens, so that no screen of this test answers the bus events of the next one. */
    @After
    public void closeTheScreens() {
        // Finishes the top screen and settles until none is left; a test that failed before
        // projects leaves device null and nothing is closed.
        while (device != null && device.top() != null) {
            device.top().finish();
            device.settle();
        }
    }

    @Test
    public void theEntryPointListsTheProjectsAndAReportedProjectShowsItsOrders() {
        Device device = projects();
        assertEquals("Laundry renewal Lava", texts(device, "taskName").get(0));
        // The reported project has one order, 6, whose total 13.320€ uses a dot as thousands
        // separator.
        assertEquals(Arrays.asList("6"), texts(device, "orderId"));
        assertEquals(Arrays.asList("13.320€"), texts(device, "totalTotal"));
    }

    @Test
    public void anOpenProjectSavesItsDataCustomerAndFormsAndIsFinishedWithTheSignature() {
        Device device = projects();
        device.tapText("New laundry Hotel Miramar");
        assertTrue(device.screen(), device.top() instanceof ProjectActivity);
        assertEquals("Hotel Miramar", ((TextView) device.find("clientNameEditText")).getText().toString());
        assertEquals("Barcelona", ((TextView) device.find("cityEditText")).getText().toString());

        device.tapText("Client");
        device.type("cityEditText", "Girona");
        device.tap("saveButton");
        // Saving the client writes the new city into client 1's default address.
        assertEquals("Girona", core("SELECT city FROM ClientAddresses WHERE client_id = 1 AND is_default = 1"));

        device.tapText("Data collection");
        device.tapText("Visit report");
        device.type("taskComponentTextEditText", "Joan Puig");
        device.tap("updateTaskButton");
        // The answer is found through the task status history that a response of task 8 shares
        // with its field result.
        assertEquals("the form's answer, in a response of the project", "Joan Puig",
                core("SELECT f.result FROM FieldResults f JOIN Responses r ON r.task_status_history_id = f.task_status_history_id WHERE r.task_id = 8 AND f.result = 'Joan Puig'"));

        // a decision field is answered with its radio button
        device.tapText("Route visit");
        device.tapText("Visited");
        device.tap("updateTaskButton");
        assertTrue(device.screen(), device.screen().contains("#fieldResultResult \"Visited\""));
        device.back();

        // finished with the privacy policy agreed and the signature
        device.tapText("Finish");
        device.tapText("OFF");
        device.tapText("Save and finish");
        device.tap("signatureSave");
        assertTrue(device.screen(), device.top() instanceof ProjectsManager);
    }

    /** A value of the core's database. */
    private static String core(String sql) {
        // Opened read-only per call; returns the first column of the first row, or null when there
        // are no rows.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aProjectOrderOpensInTheOrderDetailAndItsCopyAndANewOrderJoinTheList() {
        Device device = projects();
        device.tap("projectOrderRow");
        assertTrue(device.screen(), device.top() instanceof ProjectOrderDetail);
        assertEquals(Arrays.asList("Soft-mount washers"), texts(device, "name"));
        assertEquals("13.320€", texts(device, "totalOrder").get(0));
        device.tap("projectOrderCopy");
        // The screen dump is added to the message so a missing reopen option shows what was on
        // screen.
        assertNotNull("marc's closed order can be reopened\n" + device.screen(), device.find("reopenItemTextView"));
        device.tapText("Copy");
        device.back();
        // Back on the manager, the copy adds a second row with the same 13.320€ total.
        assertEquals("the copy with the lines of the sent order", Arrays.asList("13.320€", "13.320€"), texts(device, "totalTotal"));

        device.tap("addProjectOrderButton");
        device.tapText("New order");
        assertTrue(device.screen(), device.top() instanceof ProjectOrderDetail);
        assertEquals("0€", texts(device, "totalOrder").get(0));
        device.back();
        List<String> totals = texts(device, "totalTotal");
        // Sorted because only the totals, not the row order, are checked.
        Collections.sort(totals);
        assertEquals("the new empty order joins the two", Arrays.asList("0€", "13.320€", "13.320€"), totals);
    }

    @Test
    public void aNewOrderWithAProductIsSentAndTheProjectsManagerComesBackToTheFront() {
        Device device = projects();
        device.tap("addProjectOrderButton");
        device.tapText("New order");
        device.tap("addProduct");
        device.tap("productToCart");
        // Quantity 2 of the product gives 11.160€ below, that is 5.580€ for each ironer.
        device.tapText("2");
        device.tap("aggregatorConfirmButton");
        device.back();
        assertEquals("two PC-80 ironers", "11.160€", texts(device, "totalOrder").get(0));

        device.tap("projectOrderAccept");
        device.tapText("Yes");

        assertTrue(device.screen(), device.top() instanceof ProjectsManager);
        // The toast counts one sent order, and the list keeps the sent 11.160€ order beside the
        // earlier 13.320€ one.
        assertEquals("Sent: 1", ShadowToast.getTextOfLatestToast());
        List<String> totals = texts(device, "totalTotal");
        Collections.sort(totals);
        assertEquals(Arrays.asList("11.160€", "13.320€"), totals);
    }
}
