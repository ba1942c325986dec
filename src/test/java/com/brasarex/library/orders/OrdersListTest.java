/*
 * Checks the orders list as the signed-in user first sees it, its products tab, and the new-order
 * path, which needs an active client. Counts and totals come from the data set and are read from
 * the list header and from rows found by the text of their id.
 */
package com.brasarex.library.orders;

import static com.brasarex.library.orders.Ui.rowText;
import static com.brasarex.library.orders.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.Orders;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders list by order and by product, and new orders for the active client. */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {

    @Test
    public void theListShowsTheOrdersOfTheDataSetWithTheirCountItemsAndTotals() {
        Device device = Ui.orders();

        assertTrue(device.screen(), device.top() instanceof Orders);
        // orders, joint orders and reservations of every status: all but the offer
        assertEquals("(7 of 7)", text(device, "ordersListCount"));
        // Order 5 holds two pumps at 120€ each, so it shows 240€.
        int row = Ui.row(device, "ordersListView", "orderIdTextView", "5");
        assertEquals("Hotel Miramar", rowText(device, "ordersListView", row, "clientNameTextView"));
        assertEquals("2 products", rowText(device, "ordersListView", row, "numTextView"));
        assertEquals("240€", rowText(device, "ordersListView", row, "priceTextView"));
        assertEquals("Draft", rowText(device, "ordersListView", row, "statusTextView"));
        // open orders 5 and 8, sent orders 1 and 4
        assertEquals("472 €", text(device, "orderTotalFirm"));
        assertEquals("31.420 €", text(device, "orderTotalPending"));
    }

    @Test
    public void theProductsTabSumsTheOrderedUnitsOfEachReference() {
        Device device = Ui.orders();

        // The right tab switches the same list to one row per product; 20 lint filters at 18,5€
        // make 370€.
        device.tap("ordersListRightTab");

        assertEquals("Lint filter", rowText(device, "ordersListView", 0, "productListName"));
        assertEquals("20", rowText(device, "ordersListView", 0, "items"));
        assertEquals("370€", rowText(device, "ordersListView", 0, "productListPrice"));
    }

    @Test
    public void aNewOrderNeedsAnActiveClientAndIsMadeForIt() {
        Device device = Ui.orders();
        // Without an active client the button is not shown, so the test backs out to home and
        // selects client 0 first.
        assertNull(device.find("newOrderButton"));
        device.back();

        Ui.selectClientThenOrders(device, 0);
        device.tap("newOrderButton");

        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        assertEquals("Bugaderia Costa Brava", text(device, "orderInfoClientName"));
        assertEquals("Order", text(device, "orderInfoType"));
        assertEquals("Draft", text(device, "orderInfoStatusText"));
        String id = text(device, "orderInfoCode");

        // Storing returns to the list, which now holds one more order, found by the code the
        // detail showed.
        device.tap("orderInfoStore");

        assertTrue(device.screen(), device.top() instanceof Orders);
        assertEquals("(8 of 8)", text(device, "ordersListCount"));
        int row = Ui.row(device, "ordersListView", "orderIdTextView", id);
        assertEquals("Bugaderia Costa Brava", rowText(device, "ordersListView", row, "clientNameTextView"));
    }
}
