package com.brasarex.library.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.tasks.TasksManager;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tasks manager (list, filter, charts) and a task created, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TasksManagerTest {

    /** The program of the running test. */
    private static Device running;

    /** Signed in as ana, on the home screen. */
    static Device home() {
        running = SignedIn.home();
        return running;
    }

    /**
     * Ends the activities of the test's program, as the system does when the process goes: the
     * event bus is static, so their subscribers would otherwise get the next test's events.
     */
    @After
    public void endTheProgram() {
        endProgram();
    }

    static void endProgram() {
        for (int i = 0; running != null && running.top() != null && i < 20; i++) {
            running.top().finish();
            try {
                running.settle();
            } catch (NullPointerException resultNotDelivered) {
                // the device fails to hand a result back to an activity that is ending too
            }
        }
        running = null;
    }

    /** Signed in as ana, the tasks manager opened from the side menu (Management, Tasks). */
    static Device tasksManager() {
        Device device = home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Management");
        device.tapText("Tasks");
        assertTrue(device.screen(), device.top() instanceof TasksManager);
        return device;
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Types in the list's search field and presses the keyboard's search key. */
    static void search(Device device, String text) {
        device.type("tasksListSearch", text);
        device.key("tasksListSearch", "search");
    }

    static void filterByStatus(Device device, String statusButton) {
        device.tap("moreButton");
        device.tap(statusButton);
        device.tap("filterButton");
    }

    @Test
    public void theListShowsTheUsersTasksAndTheStatusFilterNarrowsIt() {
        Device device = tasksManager();
        // ana's seven tasks: not marc's visit, not the projects
        assertEquals("(7 of 7)", text(device, "tasksListCount"));

        filterByStatus(device, "reportedButton");

        assertEquals("(2 of 2)", text(device, "tasksListCount"));
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Call Hotel Pirineu\"") && screen.contains("\"Demo at Camping Mar Blau\""));

        device.tap("taskChartsButton");
        assertTrue(device.screen(), device.screen().contains("#tabs"));
    }

    @Test
    public void aTaskCreatedForAPickedClientIsSavedAndListed() {
        Device device = tasksManager();

        device.tap("newTaskButton");
        device.tap("searchClientButton");
        device.tapText("Camping Mar Blau");
        device.tap("doneButton");

        assertEquals("(8 of 8)", text(device, "tasksListCount"));
        search(device, "Camping");
        assertEquals("(2 of 2)", text(device, "tasksListCount"));
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Task Camping Mar Blau\"") && screen.contains("\"Demo at Camping Mar Blau\""));
    }

    @Test
    public void anEditedTaskKeepsItsChangeAndADeletedTaskLeavesTheList() {
        Device device = tasksManager();
        device.tapText("Visit Hotel Miramar");
        device.tap("taskFormButton");
        device.type("descriptionEditText", "Bring the new brochure");
        device.tap("saveButton");

        search(device, "brochure");
        assertEquals("(1 of 1)", text(device, "tasksListCount"));
        assertEquals("Bring the new brochure", text(device, "textView4"));

        device.longPress("tasksListView", 0);
        device.tap("deleteItemTextView");
        device.tap("but_ok");

        assertEquals("(0 of 0)", text(device, "tasksListCount"));
        search(device, "");
        assertEquals("(6 of 6)", text(device, "tasksListCount"));
    }
}
