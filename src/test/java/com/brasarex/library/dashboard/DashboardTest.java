package com.brasarex.library.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.Dashboard;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard from the home tile: today's routes check, the calendar with the tasks of a day, a
 * new task for a picked client and a deleted one, the notes of the calendar.
 * Data set: Ana has route 1 planned today (route 2 in three days), visits at 10:00 and 12:00 today
 * and one tomorrow at 09:00; Marc has one the day after tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** A day's list holds 30 half-hour slots (08:00 to 22:30) and the day's tasks. */
    private static final int SLOTS = 30;

    private Device device;

    @After
    public void leave() {
        Views.leave(device);
    }

    private void calendar() {
        device = SignedIn.home();
        device.tap("dashboardSection");
        device.tapText("Accept");
    }

    private static int rows(Device device) {
        return ((RecyclerView) device.find("tasksListView")).getAdapter().getItemCount();
    }

    @Test
    public void opensOnTheCalendarAndCountsOnlyTodaysRoutes() {
        device = SignedIn.home();
        device.tap("dashboardSection");

        String screen = device.screen();
        assertTrue(screen, device.top() instanceof Dashboard);
        assertTrue(screen, screen.contains("#text \"You have 1 routes planned for today.\""));
        device.tapText("Accept");
        assertTrue(device.screen(), device.find("calendar_view") != null);
    }

    @Test
    public void calendarListsTheUsersTasksOfTheSelectedDay() {
        calendar();

        // today: both route visits, though the calendar's filter names no route
        String today = device.screen();
        assertEquals(today, SLOTS + 2, rows(device));
        assertTrue(today, today.contains("#taskName \"Visit Hotel Miramar\""));

        device.tap("nextDay");
        String tomorrow = device.screen();
        assertEquals(tomorrow, SLOTS + 1, rows(device));
        assertTrue(tomorrow, tomorrow.contains("#taskName \"Installation check Costa Brava\""));
        assertFalse(tomorrow, tomorrow.contains("Visit Hotel Miramar"));

        // the day after: only Marc's visit, which is not Ana's
        device.tap("nextDay");
        assertEquals(device.screen(), SLOTS, rows(device));
    }

    @Test
    public void newTaskForAPickedClientIsStoredOnTheSelectedDay() {
        calendar();
        device.tap("newTaskButton");
        device.tap("searchClientButton");
        device.pick("clientListView", 0);
        device.tap("doneButton");

        assertEquals(device.screen(), "Bugaderia Costa Brava", Views.text(device.find("formBody"), "clientTextView"));
        device.type("taskEditText", "Demo dryers");
        device.tap("saveButton");
        assertEquals(device.screen(), SLOTS + 3, rows(device));

        // asked again from the core
        device.tap("nextDay");
        device.tap("prevDay");
        String screen = device.screen();
        assertEquals(screen, SLOTS + 3, rows(device));
        assertTrue(screen, screen.contains("#taskName \"Demo dryers\""));
    }

    @Test
    public void aTaskDeletedFromItsContextMenuLeavesTheDay() {
        calendar();
        RecyclerView day = (RecyclerView) device.find("tasksListView");
        for (int i = 0; i < day.getAdapter().getItemCount(); i++) {
            View task = Views.row(device, day, i);
            if (Views.under(task, "taskName") != null && Views.text(task, "taskName").equals("Visit Hotel Miramar")) {
                device.longPress("tasksListView", i);
                break;
            }
        }
        device.tapText("Delete");
        device.tapText("Yes");

        // asked again from the core
        device.tap("nextDay");
        device.tap("prevDay");
        String screen = device.screen();
        assertEquals(screen, SLOTS + 1, rows(device));
        assertFalse(screen, screen.contains("Visit Hotel Miramar"));
    }

    @Test
    public void newNoteIsStoredWithTheUsersNotes() {
        calendar();
        device.tapText("Notes");
        device.tap("newNoteButton");
        device.type("noteNameEditText", "Call back");
        device.type("noteMessageEditText", "Ask for the dryer offer");
        device.tap("saveNoteButton");
        assertTrue(device.screen(), device.screen().contains("#noteMessageTextView \"Ask for the dryer offer\""));

        device.back();
        device.tap("dashboardSection");
        device.tapText("Accept");
        device.tapText("Notes");
        String screen = device.screen();
        assertTrue(screen, screen.contains("#noteNameTextView \"Call back\""));
        assertTrue(screen, screen.contains("#noteNameTextView \"Reminder\""));
    }

    @Test
    public void noteWithALineBreakAndQuotesReadsBackAsTyped() {
        calendar();
        device.tapText("Notes");
        device.tap("newNoteButton");
        device.type("noteNameEditText", "Call \"Ana\"");
        device.type("noteMessageEditText", "Ask for\nthe dryer's offer");
        device.tap("saveNoteButton");

        device.back();
        device.tap("dashboardSection");
        device.tapText("Accept");
        device.tapText("Notes");
        String screen = device.screen();
        assertTrue(screen, screen.contains("#noteNameTextView \"Call \"Ana\"\""));
        // the screen shows a line break as a space
        assertTrue(screen, screen.contains("#noteMessageTextView \"Ask for the dryer's offer\""));
    }
}
