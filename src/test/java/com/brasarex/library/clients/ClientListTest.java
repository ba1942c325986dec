/*
 * Robolectric tests of the client list, plus static helpers that the other client test classes
 * share. clients opens the list from the signed-in home, text and rows read a view found by id,
 * and search types and sends the search key. The two popup helpers reach popup windows through
 * Robolectric's shadow of the application. The tests check the count text, such as "(7 of 7)", and
 * the row counts against the fixed data set as kinds, toggles and filters change.
 */
package com.brasarex.library.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.clients.Client;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The client, address and contact lists (search, kind toggles, filters), and a contact deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

    static Device clients() {
        Device device = SignedIn.home();
        device.tap("customersSection");
        assertTrue(device.screen(), device.top() instanceof Client);
        return device;
    }

    static String text(Device device, String id) {
        // A missing view makes getText throw NullPointerException, and a view that is not a
        // TextView makes the cast fail.
        return ((TextView) device.find(id)).getText().toString();
    }

    static int rows(Device device, String id) {
        // Counts the adapter's items, not the views laid out, so rows out of sight count too.
        return ((RecyclerView) device.find(id)).getAdapter().getItemCount();
    }

    static void search(Device device, String id, String text) {
        device.type(id, text);
        // Typing alone does not filter: the search key action on the field runs the search.
        device.key(id, "search");
    }

    /** Taps a row of the popup menu last shown (the device reads activity windows and dialogs only). */
    static void tapPopupText(Device device, String text) {
        // The device does not read popup windows, so the latest one is taken from the shadow of
        // the application.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view with that text is clicked. If none is found, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        device.settle();
    }

    /** Picks the row showing this text in the list of the popup last shown (a drop-down). */
    static void pickPopupRow(Device device, String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // findList walks the popup's views depth first and returns the first ListView, or null.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared through String.valueOf of their item, so the item's toString must
            // equal the text exactly.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // performItemClick with no view and an id equal to the position calls the list's
                // item-click listener as a tap on row i would.
                list.performItemClick(null, i, i);
                device.settle();
                return;
            }
        }
        // Reached only when no row matches, so a missing choice fails with its text named.
        throw new AssertionError("no row " + text + " in the popup list");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theListShowsTheActiveClientsOrAllOfThemAndTheirTotal() {
        Device device = clients();

        // 8 clients in the data set, one of them inactive
        assertEquals(device.screen(), "(7 of 7)", text(device, "clientListCount"));
        // Seven rows in the adapter match the count shown.
        assertEquals(7, rows(device, "clientListView"));
        assertTrue(device.screen(), device.screen().contains("Bugaderia Costa Brava"));

        // the filter that shows the deactivated clients too
        device.tap("moreButton");
        device.tap("deactivatedClientsToggleButton");
        device.tap("filterButton");
        // With the deactivated clients shown, the inactive one is counted too: 8 of 8.
        assertEquals(device.screen(), "(8 of 8)", text(device, "clientListCount"));
        assertEquals(8, rows(device, "clientListView"));
    }

    @Test
    public void searchAndTheKindTogglesNarrowTheList() {
        Device device = clients();

        device.tap("clientListProspectLayout");
        // The prospect toggle narrows 7 to 5 and the search narrows that to 1. Tapping the toggle
        // again with the search still on gives 2.
        assertEquals(device.screen(), "(5 of 5)", text(device, "clientListCount"));

        search(device, "clientListSearch", "Hotel");
        assertEquals(device.screen(), "(1 of 1)", text(device, "clientListCount"));
        assertTrue(device.screen(), device.screen().contains("Hotel Miramar"));

        device.tap("clientListProspectLayout");
        assertEquals(device.screen(), "(2 of 2)", text(device, "clientListCount"));
    }

    @Test
    public void addressesAndContactsAreListedAndAContactIsDeleted() {
        Device device = clients();

        device.tap("clientListMore");
        tapPopupText(device, "Addresses");
        // 9 addresses, one of them of the inactive client
        assertEquals(device.screen(), "(8 of 8)", text(device, "clientListCount"));

        device.tap("clientListMore");
        tapPopupText(device, "Contacts");
        assertEquals(device.screen(), "(8 of 8)", text(device, "clientListCount"));

        device.longPress("clientListView", 0);
        device.tapText("Delete");
        device.tapText("Yes");
        // Deleting the first contact and confirming lowers the count from 8 to 7.
        assertEquals(device.screen(), "(7 of 7)", text(device, "clientListCount"));
    }

    @Test
    public void segmentationAndRouteFiltersKeepTheClientsOfTheChosenValues() {
        Device device = clients();

        device.tap("moreButton");
        device.tapText("Sector");
        device.type("filterAutoCompleteTextView", "Hotel");
        device.tap("filterButton");

        // Hotel Miramar, Hotel Pirineu and Camping Mar Blau are hotels
        assertEquals(device.screen(), "(3 of 3)", text(device, "clientListCount"));

        device.tap("moreButton");
        device.tapText("Routes");
        device.tapText("Barcelona city");
        device.tap("filterButton");
        // of them, only Hotel Miramar is on the route
        assertEquals(device.screen(), "(1 of 1)", text(device, "clientListCount"));
        assertTrue(device.screen(), device.screen().contains("Hotel Miramar"));
    }
}
