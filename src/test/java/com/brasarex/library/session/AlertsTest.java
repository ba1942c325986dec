/*
 * Opens the alerts panel from the side menu through SessionSteps.menuRow and checks the notes
 * shown, their read flags in the core database and the count on the Alerts badge. titles reads the
 * note titles of the rows laid out in the list, in screen order, and alertsBadge reads the bubble
 * of the Alerts group of the menu. coreExec inserts a note behind the screen's back, so that
 * refresh has to fetch it.
 */
package com.brasarex.library.session;

import static com.brasarex.library.session.SessionSteps.coreExec;
import static com.brasarex.library.session.SessionSteps.coreQuery;
import static com.brasarex.library.session.SessionSteps.menuRow;
import static com.brasarex.library.session.SessionSteps.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The notifications (alerts) panel of the side menu and its badge. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Reads only the child views the list has laid out, so a note scrolled off screen is not
     * counted.
     */
    private static List<String> titles(Device device) {
        ListView list = (ListView) device.find("notificationsListView");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notificationTitleTextView)).getText().toString());
        }
        return titles;
    }

    private static String alertsBadge(Device device) {
        ExpandableListView sections = (ExpandableListView) device.find("sectionsExpandableListView");
        for (int i = 0; i < sections.getExpandableListAdapter().getGroupCount(); i++) {
            // The group row is built from the adapter instead of taken from the list on screen; a
            // hidden bubble counts as an empty badge.
            View row = sections.getExpandableListAdapter().getGroupView(i, false, null, sections);
            if ("Alerts".contentEquals(((TextView) row.findViewById(R.id.slidingMenuSectionGroupTextView)).getText())) {
                TextView bubble = row.findViewById(R.id.slidingMenuSectionGroupIconBubble);
                return bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : "";
            }
        }
        // Reached only when no group of the menu is titled Alerts.
        throw new AssertionError("no Alerts section");
    }

    @Test
    public void theNotesForTheUserShowNewestFirstAreMarkedReadAndCountedInTheBadge() {
        Device device = SignedIn.home();
        menuRow(device, "Alerts");

        // Notes 5 and 6 are shown and read; the read button of row 0 below turns note 6 unread, so
        // "Stock" is note 6.
        assertEquals(List.of("Stock", "New price list"), titles(device));
        // shown notes are read
        assertEquals(List.of("1", "1"), coreQuery("SELECT readed FROM Notes WHERE note_id IN (5, 6)"));

        // the read button of a row turns it back to unread
        ((ListView) device.find("notificationsListView")).getChildAt(0).findViewById(R.id.notificationReadButton).performClick();
        device.settle();
        assertEquals(List.of("0"), coreQuery("SELECT readed FROM Notes WHERE note_id = 6"));

        device.tap("closeButton");
        openMenu(device);
        // After the menu closes and opens again, the badge counts the one note made unread.
        assertEquals("1", alertsBadge(device));
    }

    @Test
    public void refreshShowsANoteThatCameInMeanwhileAndSearchKeepsTheMatchingNotes() {
        Device device = SignedIn.home();
        menuRow(device, "Alerts");
        assertEquals(2, titles(device).size());

        // Note 9 is unread and dated now in epoch seconds, so it lists above the two earlier notes
        // once refreshed.
        coreExec("INSERT INTO Notes (note_id, type_id, name, message, date, readed, client_id, user_id, author_id, token)"
                + " VALUES (9, 3, 'Visit', 'Visit the fair stand at 10h', strftime('%s','now'), 0, 0, 1, 2, 'nt-9')");
        device.tap("refreshButton");

        assertEquals(List.of("Visit", "Stock", "New price list"), titles(device));
        // The list is enabled again once the refresh has finished.
        assertTrue(device.find("notificationsListView").isEnabled());

        // The search keeps only "New price list", the one title containing "price".
        device.type("searchEditText", "price");
        device.tap("searchTextView");
        assertEquals(List.of("New price list"), titles(device));
    }
}
