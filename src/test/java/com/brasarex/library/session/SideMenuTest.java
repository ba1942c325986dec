/*
 * Checks the side menu's header, its sections and the session choices it shows, and ties each
 * choice to CoreState or Tracking rows in the core's database. Every test starts at
 * SignedIn.home() and opens the menu either with its toggle button or through openMenu and
 * menuRow. The two special-price tests select the client at list position 6. They then either let
 * the request time out or answer it with a push passed to GcmIntentService's onHandleWork, reached
 * by reflection.
 */
package com.brasarex.library.session;

import static com.brasarex.library.session.SessionSteps.coreQuery;
import static com.brasarex.library.session.SessionSteps.menuRow;
import static com.brasarex.library.session.SessionSteps.openMenu;
import static com.brasarex.library.session.SessionSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.GcmIntentService;
import com.brasarex.library.controller.MyActivity;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu and the session state it shows: price list and warehouse, working client, live
 * price list, and the usage tracking of the client choices.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Builds each group's row from the adapter, as menuRow does, so every section is listed in
     * adapter order whether or not its row is on screen.
     */
    private static List<String> sections(Device device) {
        ExpandableListView list = (ExpandableListView) device.find("sectionsExpandableListView");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            names.add(((TextView) row.findViewById(R.id.slidingMenuSectionGroupTextView)).getText().toString());
        }
        return names;
    }

    /**
     * Returns false both when the view is absent and when it or an ancestor is hidden, since
     * isShown checks the whole parent chain.
     */
    private static boolean shows(Device device, String id) {
        View view = device.find(id);
        return view != null && view.isShown();
    }

    @Test
    public void theSectionsFollowTheModulesAndLeadToTheirScreens() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");

        assertEquals("ana", text(device, "slidingMenuUserName"));
        assertEquals("Laundry 2024", text(device, "slidingMenuCatalogName"));
        // Thirteen sections in this order follow the modules the signed-in account has.
        assertEquals(List.of("Home", "Dashboard", "Catalog", "Books", "Products", "Portfolios", "Clients", "Orders",
                "Management", "Emails", "Alerts", "Favorites", "Settings"), sections(device));
        // nothing is active but the price list and the warehouse, of which the data set has two each
        assertTrue(!shows(device, "activeClientLayout") && !shows(device, "activeOrderLayout") && !shows(device, "activeTaskLayout"));

        // tapText works while the menu is open, and Orders opens its screen in place of home.
        device.tapText("Orders");
        assertTrue(device.screen(), device.top() instanceof OrdersActivity);
        menuRow(device, "Clients");
        assertTrue(device.screen(), device.top() instanceof ClientsActivity);
    }

    @Test
    public void thePriceListAndWarehouseChosenInTheMenuHoldForTheWholeSession() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        assertEquals("General", text(device, "activePriceListTextView"));
        assertEquals("Central warehouse", text(device, "activeWarehouseTextView"));

        device.tap("changeActivePriceListButton");
        device.tapText("Distributors");
        device.tap("changeActiveWarehouseButton");
        device.tapText("North depot");

        assertEquals("Distributors", text(device, "activePriceListTextView"));
        assertEquals("North depot", text(device, "activeWarehouseTextView"));
        // North depot is the warehouse with object id 2, read from the activity's own session
        // state.
        assertEquals(2, ((MyActivity) device.top()).getActiveWarehouse().getCpObjectId());
        menuRow(device, "Clients");
        openMenu(device);
        assertEquals("Distributors", text(device, "activePriceListTextView"));
        assertEquals("North depot", text(device, "activeWarehouseTextView"));
        // Both keys hold 2, so the check does not depend on the order the two rows come back in.
        assertEquals(List.of("2", "2"), coreQuery("SELECT value FROM CoreState WHERE key IN ('active_pricelist', 'active_warehouse')"));
    }

    @Test
    public void aSelectedClientIsTheWorkingClientUntilTheMenuClosesIt() {
        Device device = SignedIn.home();
        device.tap("customersSection");
        device.pick("clientListView", 1);
        device.tap("selectClientButton");

        device.tap("toggleSlidingMenuButton");
        assertTrue(shows(device, "activeClientLayout"));
        // Client position 1 in the list is Camping Mar Blau, whose id in the core is 8.
        assertEquals("Camping Mar Blau", text(device, "activeClientTextView"));
        assertEquals(List.of("8"), coreQuery("SELECT value FROM CoreState WHERE key = 'active_client'"));
        // the choice is recorded for the backend
        assertEquals(List.of("Client Selected 8"), coreQuery("SELECT action || ' ' || client_id FROM Tracking WHERE action NOT LIKE 'portfolio%'"));

        device.tap("closeActiveClientButton");
        assertTrue(!shows(device, "activeClientLayout"));
        assertNull(((MyActivity) device.top()).getActiveClient());
        // Closing the client keeps the active_client row but empties its value, and the activity
        // has no active client.
        assertEquals(List.of(""), coreQuery("SELECT value FROM CoreState WHERE key = 'active_client'"));
    }

    @Test
    public void aClientWithSpecialPricesAsksForThemAndTheRequestTimesOutAfterTwoMinutes() {
        Device device = SignedIn.home();
        device.tap("customersSection");
        // Client position 6 has special prices, so its select button reads "Request prices"
        // instead of selecting.
        device.pick("clientListView", 6);
        assertEquals("Request prices", text(device, "selectClientButton"));

        device.tap("selectClientButton");
        assertEquals(List.of("Request Special Price 4"), coreQuery("SELECT action || ' ' || client_id FROM Tracking WHERE action NOT LIKE 'portfolio%'"));
        // The request is logged for client 4, but no working client is set until the prices
        // arrive.
        assertNull(((MyActivity) device.top()).getActiveClient());

        // At 100 000 ms the request is still pending with no dialog; 25 000 ms more makes 125 000
        // ms, past the two-minute (120 000 ms) timeout, and the timeout dialog appears.
        device.waitFor(100_000);
        assertTrue(device.screen(), !device.screen().contains("[dialog]"));
        device.waitFor(25_000);
        String screen = device.screen();
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("The request took too long"));
    }

    @Test
    public void theSpecialPricesArrivingByPushMakeTheClientTheWorkingOne() throws Exception {
        Device device = SignedIn.home();
        device.tap("customersSection");
        device.pick("clientListView", 6);
        device.tap("selectClientButton");

        // the server's push of the prices (type 8), handled by the app's push service
        GcmIntentService push = Robolectric.buildService(GcmIntentService.class).create().get();
        // onHandleWork is not public, so it is looked up by name with its Intent parameter and
        // opened with setAccessible before invoke.
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The intent carries only the type and company code extras that this push needs.
        handle.invoke(push, new Intent().putExtra("type", "8").putExtra("company_code", "GIRBAU"));
        device.settle();

        // The push makes client 4 the working one, both on the activity and in CoreState.
        assertEquals("Lavandería Express Madrid", ((MyActivity) device.top()).getActiveClient().getName());
        assertEquals(List.of("4"), coreQuery("SELECT value FROM CoreState WHERE key = 'active_client'"));
        // the request's timeout is off
        device.waitFor(121_000);
        assertTrue(device.screen(), !device.screen().contains("[dialog]"));
    }
}
