package com.brasarex.library.clients;

import static com.brasarex.library.clients.ClientCardTest.SANT_PAU;
import static com.brasarex.library.clients.ClientEditTest.MIRAMAR;
import static com.brasarex.library.clients.ClientEditTest.detail;
import static com.brasarex.library.clients.ClientListTest.rows;
import static com.brasarex.library.clients.ClientListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.activities.portfolios.Portfolios;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Task;
import com.brasarex.library.view.adapters.TasksListAdapter;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Client forms, the tasks of a client, and its outbox history and portfolio tracking. */
@RunWith(RobolectricTestRunner.class)
public class ClientWorkTest {

    @Test
    public void aClientFormIsFilledSentEditedAndDeleted() {
        Device device = detail(SANT_PAU);

        device.tap("clientDetailForms");
        ViewGroup scores = (ViewGroup) device.find("taskFormScoreGridLayout");
        assertEquals(5, scores.getChildCount());
        scores.getChildAt(4).performClick();
        device.type("taskComponentTextAreaTextArea", "All fine");
        device.tap("updateTaskButton");
        // a client form is sent from its summary
        device.tap("saveButton");

        // the form opens again on the response the core stored
        device.tap("clientDetailNotes");
        device.tap("clientDetailForms");
        String screen = device.screen();
        assertTrue(screen, screen.contains("All fine"));
        assertFalse(screen, device.find("taskFormScoreGridLayout") != null);

        // edited, the sent response is replaced; deleted, the form is empty again
        device.tap("editTaskButton");
        device.type("taskComponentTextAreaTextArea", "All good");
        device.tap("updateTaskButton");
        device.tap("saveButton");
        device.tap("clientDetailNotes");
        device.tap("clientDetailForms");
        screen = device.screen();
        assertTrue(screen, screen.contains("All good") && !screen.contains("All fine"));
        device.tap("deleteButton");
        device.tap("clientDetailNotes");
        device.tap("clientDetailForms");
        screen = device.screen();
        assertTrue(screen, device.find("taskFormScoreGridLayout") != null && !screen.contains("All good"));
    }

    @Test
    public void aTaskOfTheClientIsCreatedAndDeleted() {
        Device device = detail(SANT_PAU);

        device.tap("clientDetailManagement");
        assertEquals(device.screen(), "(1 of 1)", text(device, "tasksListCount"));
        device.tap("newTaskLayout");
        device.type("taskEditText", "Installation visit");
        device.tap("saveButton");
        assertEquals(device.screen(), "(2 of 2)", text(device, "tasksListCount"));
        assertTrue(device.screen(), device.screen().contains("Installation visit"));

        // the new task's row: the list is in date order, and the new one is dated now
        TasksListAdapter tasks = (TasksListAdapter) ((RecyclerView) device.find("tasksListView")).getAdapter();
        int row = 0;
        while (!(tasks.getItem(row) instanceof Task && "Installation visit".equals(((Task) tasks.getItem(row)).getName()))) {
            row++;
        }
        device.longPress("tasksListView", row);
        device.tapText("Delete");
        device.tapText("Yes");
        assertEquals(device.screen(), "(1 of 1)", text(device, "tasksListCount"));
        assertFalse(device.screen(), device.screen().contains("Installation visit"));
    }

    @Test
    public void aTaskToDoStartsTheBusinessVisitOfTheClient() {
        Device device = detail(SANT_PAU);

        device.tap("clientDetailManagement");
        device.tap("taskListRowLayout");

        // with portfolios, the visit goes on in the portfolios of the client, who is selected
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        assertEquals("Clínica Sant Pau", ((MyActivity) device.top()).getActiveClient().getName());
        assertEquals(2L, ((Task) device.top().getIntent().getSerializableExtra("portfolioTask")).getTaskId());
    }

    @Test
    public void theOutboxHistoryShowsWhatWasSentAndHowThePortfolioWasSeen() {
        Device device = detail(MIRAMAR);

        device.tap("clientDetailOutbox");
        device.tap("outboxListButton");
        // two products, a file and a portfolio were sent
        assertEquals(device.screen(), 4, rows(device, "outboxListView"));

        device.tap("objectTrackingInfoButton");
        String screen = device.screen();
        assertTrue(screen, screen.contains("HS-6024 washer") && screen.contains("HS-6008 data sheet"));
        assertEquals(screen, "1", text(device, "numViews"));
    }

    @Test
    public void theOutboxesSentToTheClientAreListedAndANewOneOpens() {
        Device device = detail(MIRAMAR);

        device.tap("clientDetailOutbox");
        // one outbox was sent to Hotel Miramar, the other one of the data set is to another client
        assertEquals(device.screen(), "(1 of 1)", text(device, "outboxesListCount"));
        device.tap("addNewLayout");

        assertTrue(device.screen(), device.top() instanceof Outbox);
    }
}
