/*
 * Robolectric tests of the client card. Each opens the card for one row of the name-ordered client
 * list through detail, switches its tabs and checks row counts and texts. The row constants,
 * detail, rows, text and pickPopupRow come from the other client test classes. Several tests
 * change the core's data within their own run, such as a status, a converted offer, a note or a
 * cancelled reserve, and read the result back after the screen reloads.
 */
package com.brasarex.library.clients;

import static com.brasarex.library.clients.ClientEditTest.MIRAMAR;
import static com.brasarex.library.clients.ClientEditTest.detail;
import static com.brasarex.library.clients.ClientListTest.pickPopupRow;
import static com.brasarex.library.clients.ClientListTest.rows;
import static com.brasarex.library.clients.ClientListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.orders.OrderDetail;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client card: its orders and offers, notes, prices and conditions, and sales (history, reserves, payments). */
@RunWith(RobolectricTestRunner.class)
public class ClientCardTest {

    /** Rows in the list ordered by name. */
    static final int COSTA_BRAVA = 0, SANT_PAU = 2;

    @Test
    public void theCardShowsTheClientAndChangesItsStatus() {
        Device device = detail(MIRAMAR);

        assertEquals("Hotel Miramar", text(device, "clientInfoName"));
        assertEquals("Miramar Hoteles SL", text(device, "clientInfoSocial"));
        assertEquals("Laura Vidal", text(device, "clientInfoContactName"));
        assertEquals("Passeig Marítim", text(device, "mapAddressText"));
        assertEquals("C0001", text(device, "clientCodeEdit"));
        // The status control starts selected. Tapping it and confirming with Yes must leave it
        // unselected.
        assertTrue(device.find("clientInfoStatus").isSelected());

        device.tap("clientInfoStatus");
        device.tapText("Yes");
        // the header shows the client that the core stored
        assertFalse(device.screen(), device.find("clientInfoStatus").isSelected());
    }

    @Test
    public void anOfferIsConvertedAnOrderCopiedAndANewOrderOpens() {
        Device device = detail(COSTA_BRAVA);
        device.tap("clientDetailSales");
        // The sales orders are counted first, so later counts are checked against it: orders + 1
        // after the conversion and orders + 2 after the copy.
        int orders = rows(device, "ordersListView");

        device.tap("clientDetailNegotiation");
        assertEquals(device.screen(), 1, rows(device, "ordersListView"));
        assertEquals("5.580€", text(device, "priceTextView"));
        // Long-pressing the only offer, row 0, opens its menu, and converting it leaves no offers.
        device.longPress("ordersListView", 0);
        device.tapText("Convert to order");
        assertEquals(device.screen(), 0, rows(device, "ordersListView"));

        device.tap("clientDetailSales");
        assertEquals(device.screen(), orders + 1, rows(device, "ordersListView"));

        // with the client selected, an order is copied into a new one and a new order is made
        device.tap("clientInfoSelect");
        // The copy is made with the client selected, and so is the new order opened just after.
        device.longPress("ordersListView", 0);
        device.tapText("Copy");
        assertEquals(device.screen(), orders + 2, rows(device, "ordersListView"));
        device.tap("newOrderLayout");
        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        // The new order belongs to the card's client, whose id is 3.
        assertEquals(3L, ((OrderDetail) device.top()).getActiveOrder().getClientId());
    }

    @Test
    public void notesAreAddedAndDeleted() {
        Device device = detail(MIRAMAR);

        device.tap("clientDetailNotes");
        // One note exists, saving a new one makes two, and deleting row 0 brings it back to one
        // without the new note's text, so the new note is listed first.
        assertEquals(device.screen(), 1, rows(device, "notesListView"));
        device.tap("addNewLayout");
        device.type("noteNameEditText", "Visit");
        device.type("noteMessageEditText", "Wants a new dryer");
        device.tap("saveNoteButton");
        assertEquals(device.screen(), 2, rows(device, "notesListView"));
        assertTrue(device.screen(), device.screen().contains("Wants a new dryer"));

        device.longPress("notesListView", 0);
        device.tapText("Delete");
        device.tapText("Yes");
        assertEquals(device.screen(), 1, rows(device, "notesListView"));
        assertFalse(device.screen(), device.screen().contains("Wants a new dryer"));
    }

    @Test
    public void thePricesOfTheClientCanShowOnlyTheDifferentOnesAndItsCreditShows() {
        Device device = detail(MIRAMAR);

        device.tap("clientDetailNegotiation");
        device.tap("clientNegotiationTopBarPrices");
        // The client's prices list 15 references, and Different only keeps 2.
        assertEquals(device.screen(), 15, rows(device, "productListView"));

        device.tap("orderFilterClientSpinner");
        // The filter's choices are in a drop-down popup, so pickPopupRow picks its row by text.
        pickPopupRow(device, "Different only");
        // two references of the client's price list are below their original price
        assertEquals(device.screen(), 2, rows(device, "productListView"));

        // its conditions: price list and the risk figures that risk_view names
        device.tap("clientNegotiationTopBarConditions");
        // The conditions tab shows the price list and the authorized and available risk as
        // formatted amounts.
        assertEquals(device.screen(), "General", text(device, "priceListText"));
        assertEquals(device.screen(), "1.200€", text(device, "authorizedRiskValue"));
        assertEquals(device.screen(), "18.800€", text(device, "availableRiskValue"));
    }

    @Test
    public void salesShowHistoryReservesAndPaymentDues() {
        Device device = detail(MIRAMAR);

        device.tap("clientDetailSales");
        device.tap("clientSalesTopBarHistoric");
        // The history shows three rows, and historyProductsButton switches it to three rows by
        // product.
        assertEquals(device.screen(), 3, rows(device, "recyclerView"));
        assertTrue(device.screen(), device.screen().contains("Hard-mount washers"));
        device.tap("historyProductsButton");
        assertEquals(device.screen(), 3, rows(device, "recyclerView"));
        assertTrue(device.screen(), device.screen().contains("HS-6013 230 V"));

        device.tap("clientSalesTopBarReserve");
        assertEquals(device.screen(), 1, rows(device, "reservesListView"));
        // the reservation is cancelled in the core, and stays so when the tab loads again
        device.tap("closeButton");
        device.tapText("Yes");
        assertEquals(device.screen(), 0, rows(device, "reservesListView"));

        device.tap("clientSalesTopBarPaymentsList");
        assertEquals(device.screen(), 1, rows(device, "paymentsListView"));
        device.tap("clientSalesTopBarReserve");
        assertEquals(device.screen(), 0, rows(device, "reservesListView"));
    }

    @Test
    public void paymentDuesOfAClientWithPendingTerms() {
        Device device = detail(SANT_PAU);

        device.tap("clientDetailSales");
        device.tap("clientSalesTopBarPaymentsList");
        // This client has three payment dues, against one for the client in the test above.
        assertEquals(device.screen(), 3, rows(device, "paymentsListView"));
    }
}
