/*
 * Drives order 5 of the data set through the real screens with the device's gestures, then checks
 * the texts the views end up showing. Each test starts from order5, which opens the orders list
 * and picks the row whose id reads 5. Several tests call reopen so that a value is read back from
 * a fresh detail screen instead of from the screen that was edited. Rows are found by the text of
 * their id view rather than by a fixed position, and every total traces back to the two pumps: 2 ×
 * 120€ = 240€.
 */
package com.brasarex.library.orders;

import static com.brasarex.library.orders.Ui.row;
import static com.brasarex.library.orders.Ui.rowText;
import static com.brasarex.library.orders.Ui.rows;
import static com.brasarex.library.orders.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.Orders;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order header edited and saved, the lines (discounts, comments, bulk changes), the submit and
 * a product added by its barcode, on the open order 5 of the data set
 * (Hotel Miramar, 2 detergent pumps at 120 €; the client's orders must reach 300 €).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Fails at once, printing the screen, if the pick did not open the detail, so later lookups
     * don't fail on the wrong activity.
     */
    private static Device order5() {
        Device device = Ui.orders();
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "5"));
        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        return device;
    }

    /**
     * Backs out to the list and picks order 5 again; the check between the two steps stops the
     * test early if back left some other screen on top.
     */
    private static void reopen(Device device) {
        device.back();
        assertTrue(device.screen(), device.top() instanceof Orders);
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "5"));
    }

    /** The points and reserve filters together keep the reserved line of reservation 8. */
    @Test
    public void thePointsAndReserveFiltersTogetherKeepAReservedLine() {
        // Reservation 8 is opened straight from the list instead of through order5; with both
        // filters on, exactly one line must remain.
        Device device = Ui.orders();
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "8"));
        device.tap("orderLineFilterPoints");
        device.tap("orderLineFilterReserve");
        assertEquals(device.screen(), 1, rows(device, "orderLinesList"));
    }

    @Test
    public void theCommentTypedInTheHeaderIsSavedWithTheOrder() {
        Device device = order5();
        assertEquals("Parts", text(device, "orderInfoEdit"));

        // There is no save tap: typing and then leaving must be enough, and reopen reads the
        // header back from a new detail screen.
        device.type("orderInfoEdit", "Deliver before noon");
        reopen(device);

        assertEquals("Deliver before noon", text(device, "orderInfoEdit"));
    }

    @Test
    public void aLineDiscountLowersTheLineAndTheOrderTotal() {
        Device device = order5();
        // a second line (a lint filter at 18,5 €), which keeps its price
        device.tap("readProductButton");
        device.type("android:input", "LNT-1");
        device.tap("android:button1");

        // The view-more and discount buttons found first belong to the pump line: 10% off 240€
        // leaves 216€, and 216 + 18,5 = 234,5€ for the order.
        device.tap("orderLineViewMore");
        device.tap("discountButton");
        device.type("displayEditText", "10");
        device.tap("aggregatorConfirmButton");

        assertEquals("10%", text(device, "discountText"));
        assertEquals("216€", text(device, "orderLineTotalText"));
        assertEquals("18,5€", rowText(device, "orderLinesList", 1, "orderLineTotalText"));
        assertEquals("234,5€", text(device, "orderTotalPrice"));
        // The discount must still read 10% after reopening, so it was stored and not only drawn.
        reopen(device);
        assertEquals("10%", text(device, "discountText"));

        device.tap("orderLineViewMore");
        device.tap("discountButton");
        // Resetting the price drops the discount, so the line is back at 2 × 120€ = 240€.
        device.tap("resetPriceButton");
        assertEquals("240€", text(device, "orderLineTotalText"));
    }

    @Test
    public void theSelectedLinesGetTheCommentTheUnitsOrAreDeleted() {
        Device device = order5();
        // a door gasket, sold from 2 units
        device.tap("readProductButton");
        device.type("android:input", "GSK-S");
        device.tap("android:button1");

        // The long-press starts a selection on the pump and the pick adds the gasket, so the
        // counter reads 2 of 2.
        device.longPress("orderLinesList", 0);
        device.pick("orderLinesList", 1);
        assertEquals("(2 of 2)", text(device, "selectorTotalText"));
        device.tap("selectorNote");
        device.type("commentEdit", "Urgent");
        device.tap("save");
        device.tap("selectorClose");
        reopen(device);
        device.tap("orderLineViewMore");
        assertEquals("Urgent", rowText(device, "orderLinesList", 0, "commentsText"));
        assertEquals("Urgent", rowText(device, "orderLinesList", 1, "commentsText"));

        // the calculator: a quantity the gasket refuses leaves it open to type another
        device.longPress("orderLinesList", 0);
        device.pick("orderLinesList", 1);
        device.tap("selectorCalc");
        device.type("displayEditText", "1");
        device.tap("aggregatorConfirmButton");
        // The refusal shows as the calculator staying open after 1; after 3 its confirm button is
        // gone and both lines read 3.
        assertTrue(device.screen(), device.find("displayEditText") != null);
        device.type("displayEditText", "3");
        device.tap("aggregatorConfirmButton");
        assertTrue(device.screen(), device.find("aggregatorConfirmButton") == null);
        assertEquals("3", rowText(device, "orderLinesList", 0, "orderLineUnits"));
        assertEquals("3", rowText(device, "orderLinesList", 1, "orderLineUnits"));
        device.tap("selectorClose");

        // Deleting the gasket leaves only the pump at 3 units: 3 × 120€ = 360€.
        device.longPress("orderLinesList", 1);
        device.tap("selectorDelete");

        assertEquals(1, rows(device, "orderLinesList"));
        assertEquals("Detergent pump", rowText(device, "orderLinesList", 0, "orderLineListName"));
        assertEquals("360€", text(device, "orderTotalPrice"));
    }

    @Test
    public void aLineDeletedWhileSearchingLeavesTheOtherLinesListed() {
        Device device = order5();
        device.tap("readProductButton");
        device.type("android:input", "LNT-1");
        device.tap("android:button1");
        // The search narrows the list to the pump, so the delete below acts on it; clearing the
        // search must bring back the lint filter alone, without the deleted pump.
        device.type("orderDetailListSearch", "pump");
        assertEquals(1, rows(device, "orderLinesList"));

        device.tap("orderLineViewMore");
        device.tap("deleteButton");
        device.tap("searchClear");

        assertEquals(1, rows(device, "orderLinesList"));
        assertEquals("Lint filter", rowText(device, "orderLinesList", 0, "orderLineListName"));
    }

    @Test
    public void anOrderUnderTheClientsMinimumIsNotSent() {
        Device device = order5();

        // At 240€ the order is below the client's 300€ minimum, so a dialog explains this and the
        // status stays Draft.
        device.tap("orderInfoSend");

        assertEquals("The order total must be at least 300€", text(device, "text"));
        device.tap("but_ok");
        assertEquals("Draft", text(device, "orderInfoStatusText"));
    }

    @Test
    public void anOrderOverItsPaymentTermsMaximumIsNotSent() {
        Device device = order5();
        // One more pump makes 3 × 120€ = 360€; recalculate applies the newly picked terms before
        // the test goes back to the lines.
        device.tap("orderLineMore");
        // the card payment takes orders up to 300 €
        device.tap("orderConditionsMenu");
        device.tap("spinnerBox");
        device.pick("spinnerRecyclerList", 3);
        device.tap("recalculate");
        device.tap("orderDetailMenu");

        device.tap("orderInfoSend");

        assertEquals("The order total must not be more than 300€", text(device, "text"));
        device.tap("but_ok");
        assertEquals("Draft", text(device, "orderInfoStatusText"));
    }

    @Test
    public void anOrderOverTheMinimumIsSentAfterConfirmingItsComment() {
        Device device = order5();
        // The same tap lifts the order to 360€, which clears the client's 300€ minimum.
        device.tap("orderLineMore");
        assertEquals("360€", text(device, "orderTotalPrice"));

        // Sending first asks for confirmation; accepting returns to the list, where order 5 reads
        // Done at 360€.
        device.tap("orderInfoSend");
        assertEquals("The order has comments. Do you want to send it?", text(device, "text"));
        device.tap("but_ok");

        assertTrue(device.screen(), device.top() instanceof Orders);
        int row = row(device, "ordersListView", "orderIdTextView", "5");
        assertEquals("Done", rowText(device, "ordersListView", row, "statusTextView"));
        assertEquals("360€", rowText(device, "ordersListView", row, "priceTextView"));
    }

    @Test
    public void aScannedBarcodeAddsItsReferenceAndAnUnknownOneAddsNothing() {
        Device device = order5();

        // The scanned code is typed into the input dialog and adds the lint filter: 240 + 18,5 =
        // 258,5€.
        device.tap("readProductButton");
        device.type("android:input", "8400000010150");
        device.tap("android:button1");

        assertEquals(2, rows(device, "orderLinesList"));
        assertEquals("Lint filter", rowText(device, "orderLinesList", 1, "orderLineListName"));
        assertEquals("258,5€", text(device, "orderTotalPrice"));

        // The second scan must change neither the line count nor the total.
        device.tap("readProductButton");
        device.type("android:input", "0000000000000");
        device.tap("android:button1");

        assertEquals(2, rows(device, "orderLinesList"));
        assertEquals("258,5€", text(device, "orderTotalPrice"));
    }
}
