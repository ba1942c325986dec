/*
 * Robolectric UI tests that drive a simulated device through reporting tasks: filling a task's
 * form and sending its summary, leaving a required field empty, and quick reports and order links
 * on the visits of a started route. They borrow their helpers from TasksManagerTest (sign-in,
 * opening the tasks manager, the status filter, reading a TextView's text) and from
 * RoutesTest.startedRoute. Each assertion checks the top activity or searches the device's screen
 * dump, and passes that dump as the failure message.
 */
package com.brasarex.library.tasks;

import static com.brasarex.library.tasks.TasksManagerTest.filterByStatus;
import static com.brasarex.library.tasks.TasksManagerTest.tasksManager;
import static com.brasarex.library.tasks.TasksManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.tasks.TaskReport;
import com.brasarex.library.activities.tasks.TasksManager;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A task reported with its form, and the quick report from the route's list. */
@RunWith(RobolectricTestRunner.class)
public class TaskReportTest {

    /**
     * Needed here too, because tasksManager() stores the device in TasksManagerTest's shared
     * field; without it, the activities opened here would outlive the test.
     */
    @After
    public void endTheProgram() {
        TasksManagerTest.endProgram();
    }

    /** The task in progress of the data set, opened in its report. */
    private static Device reportOfTheTaskInProgress() {
        Device device = tasksManager();
        // Narrows the list to tasks in progress, so the named task is on the screen before it is
        // tapped.
        filterByStatus(device, "inProgressButton");
        device.tapText("Service visit Costa Brava");
        device.tap("startTaskButton");
        // Starting the task has to land on its report; otherwise the rest of the test would act on
        // the wrong screen.
        assertTrue(device.screen(), device.top() instanceof TaskReport);
        return device;
    }

    @Test
    public void aFilledFormIsSummedUpAndSentAndTheTaskIsReported() {
        Device device = reportOfTheTaskInProgress();
        assertEquals("Installation check", text(device, "taskFormText"));

        // Ticks the yes/no field; the summary below shows it as "Yes".
        device.tapText("Machine levelled");
        device.type("taskComponentTextEditText", "SN-4471");
        device.tap("updateTaskButton");

        String summary = device.screen();
        // The summary lists each field as a name row and a result row, so this checks both the
        // typed serial number and the ticked answer.
        assertTrue(summary, summary.contains("#fieldResultName \"Serial number\"") && summary.contains("#fieldResultResult \"SN-4471\"")
                && summary.contains("#fieldResultResult \"Yes\""));

        device.tap("sendButton");

        assertTrue(device.screen(), device.top() instanceof TasksManager);
        // Changes the filter set earlier: in progress is tapped again, reported is tapped, then
        // the filter is applied.
        device.tap("moreButton");
        device.tap("inProgressButton");
        device.tap("reportedButton");
        device.tap("filterButton");
        // The data set has two reported tasks (see TasksManagerTest), so three means the task just
        // sent was added.
        assertEquals("(3 of 3)", text(device, "tasksListCount"));
        assertTrue(device.screen(), device.screen().contains("\"Service visit Costa Brava\""));
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheReport() {
        Device device = reportOfTheTaskInProgress();
        device.tapText("Machine levelled");

        // Only the serial number is missing; the ticked field is filled.
        device.tap("updateTaskButton");

        String screen = device.screen();
        // The stop shows as a toast naming the missing field, and the form stays open with no
        // summary rows.
        assertTrue(screen, screen.contains("toast:") && screen.contains("Serial number"));
        assertTrue(screen, screen.contains("#taskComponentTextEditText") && !screen.contains("#fieldResultName"));
        // an unfilled form offers no Send: only its summary does
        assertFalse(screen, screen.contains("#sendButton"));
    }

    @Test
    public void aQuickReportOnARouteVisitReportsIt() {
        Device device = RoutesTest.startedRoute();

        // Swipes the first row of the route's list, then picks "Visited" from what the swipe
        // shows.
        device.swipe("tasksListView", 0);
        device.tapText("Visited");

        device.back();
        device.tapText("Barcelona city");
        // With one visit reported, the route's info counts it as reported and leaves one still to
        // do.
        assertEquals("1", text(device, "routeInfoTaskCountReported"));
        assertEquals("1", text(device, "routeInfoTaskCountTodo"));
    }

    /** An order linked to a visit earlier stays linked when one found by a search is added. */
    @Test
    public void anOrderLinkedEarlierStaysWhenOneFoundByASearchIsAdded() {
        Device device = RoutesTest.startedRoute();
        device.swipe("tasksListView", 0);
        device.tapText("Visiting");
        device.pick("tasksListView", 0);
        device.tap("startTaskButton");
        device.tap("taskComponentSelectorOrderButton");
        device.pick("selectionListView", 0);
        device.tap("selectionListSave");

        device.tap("taskComponentSelectorOrderButton");
        // Narrows the selection list to orders matching "7" before the first row is picked.
        device.type("selectionListSearch", "7");
        device.key("selectionListSearch", "search");
        device.pick("selectionListView", 0);
        device.tap("selectionListSave");

        // The order picked first (or-2) is kept, and the one found by the search (or-7) follows
        // it, separated by a comma.
        assertEquals("or-2, or-7", text(device, "taskComponentSelectorResult"));
    }

    @Test
    public void anOrderDecisionOnARouteVisitOpensANewOrderForItsClient() {
        Device device = RoutesTest.startedRoute();

        device.swipe("tasksListView", 0);
        device.tapText("Order");

        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        // The new order is opened as a draft for the visit's client.
        assertEquals("Clínica Sant Pau", text(device, "orderInfoClientName"));
        assertEquals("Draft", text(device, "orderInfoStatusText"));
    }
}
