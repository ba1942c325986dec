/*
 * Exercises the long-press menu of the orders list and the closing of a joint order. Each test
 * reaches the list through Ui and then checks what the list or the detail shows afterwards. Rows
 * are located by the text of their id, so the lookups hold whatever order the list sorts its rows
 * into.
 */
package com.brasarex.library.orders;

import static com.brasarex.library.orders.Ui.rowOf;
import static com.brasarex.library.orders.Ui.rowText;
import static com.brasarex.library.orders.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.orders.OrderDetail;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete, reopen, convert, copy and change the status of orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderLifecycleTest {

    @Test
    public void anOpenOrderOfTheUserIsDeletedFromTheList() {
        Device device = Ui.orders();

        // The delete takes effect only after the confirm tap; the count drops from the 7 orders of
        // the data set to 6, and no row reads 5 any more.
        device.longPress("ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "5"));
        device.tap("deleteItemTextView");
        device.tap("but_ok");

        assertEquals("(6 of 6)", text(device, "ordersListCount"));
        assertEquals(-1, rowOf(device, "ordersListView", "orderIdTextView", "5"));
    }

    @Test
    public void aSentOrderOfAnotherUserOffersNoActions() {
        Device device = Ui.orders();

        // For order 4 the long-press yields only a toast, which is read from the device's screen
        // dump.
        device.longPress("ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "4"));

        String screen = device.screen();
        assertTrue(screen, screen.contains("toast: No actions available for this item"));
    }

    @Test
    public void aSentOrderIsReopenedAsADraft() {
        Device device = Ui.orders();

        // Reopening goes straight to the detail screen, where the sent order 2 now reads Draft.
        device.longPress("ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "2"));
        device.tap("reopenItemTextView");

        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        assertEquals("2", text(device, "orderInfoCode"));
        assertEquals("Draft", text(device, "orderInfoStatusText"));
    }

    @Test
    public void anOfferIsConvertedToAnOrderAndCopied() {
        Device device = Ui.ordersWithClient(0);
        // The budgets tab lists the offers, and order 3 must read Offer before it is converted.
        device.tap("ordersListBudgetsLayout");
        assertEquals("Offer", rowText(device, "ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "3"), "orderTypeTextView"));

        device.longPress("ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "3"));
        device.tap("convertToOrderItemTextView");

        assertEquals("Order", rowText(device, "ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "3"), "orderTypeTextView"));

        device.longPress("ordersListView", Ui.row(device, "ordersListView", "orderIdTextView", "3"));
        device.tap("copyItemTextView");

        assertEquals("(2 of 2)", text(device, "ordersListCount"));
        // With two rows, the copy is whichever row the original is not: an original at 0 gives 1,
        // and an original at 1 gives 0.
        int copy = 1 - Ui.row(device, "ordersListView", "orderIdTextView", "3");
        assertEquals("5.580€", rowText(device, "ordersListView", copy, "priceTextView"));
        assertEquals("Draft", rowText(device, "ordersListView", copy, "statusTextView"));
    }

    @Test
    public void theCoordinatorClosesAJointOrderForApproval() {
        Device device = Ui.ordersWithClient(0);
        device.tap("newOrderButton");
        device.tap("convertToJointButton");
        device.tap("but_ok");
        assertEquals("Joint order", text(device, "orderInfoType"));

        // A plain settle would not wait for the delayed re-read, because settle only waits for an
        // idle background; 1000 ms clears that delay.
        device.tap("closeOrderButton");
        // the order is read again 700 ms after its status is saved
        Ui.tapAndWait(device, "but_ok", 1000);

        assertEquals("Pending approval", text(device, "orderInfoStatusText"));
    }
}
