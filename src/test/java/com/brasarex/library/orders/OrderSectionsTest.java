/*
 * Covers the sections an order reaches from its detail screen: promotions, points, payment dues
 * and the bundle assistant. Most promotion tests build a new order for the first client through
 * newOrderWith, which scans one code into it. The other tests open order 5 or order 2 from the
 * list. Assertions read view texts and list item counts, and date turns the day/month/year texts
 * of the dues into LocalDate values so that due dates can be compared by adding days.
 */
package com.brasarex.library.orders;

import static com.brasarex.library.orders.Ui.row;
import static com.brasarex.library.orders.Ui.rowText;
import static com.brasarex.library.orders.Ui.rows;
import static com.brasarex.library.orders.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.BundleAssistant;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.fragments.OrderPointsFragment;

import host.device.Device;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order's promotions and gifts, points, payment dues and bundle assistant. */
@RunWith(RobolectricTestRunner.class)
public class OrderSectionsTest {

    /** A new order of the first client (Bugaderia Costa Brava, distributors' prices) with a scanned code. */
    private static Device newOrderWith(String code) {
        // Selecting client 0 first makes the new order belong to that client; the scan then adds a
        // single line.
        Device device = Ui.ordersWithClient(0);
        device.tap("newOrderButton");
        device.tap("readProductButton");
        device.type("android:input", code);
        device.tap("android:button1");
        return device;
    }

    @Test
    public void tenGasketsEarnTwoFreeOnesThatAreAddedAsAGiftLine() {
        Device device = newOrderWith("GSK-S");
        // Twelve gaskets qualify for the promotion, and the send button stays disabled until the
        // promotion is applied.
        device.tap("orderLineUnits");
        device.type("displayEditText", "12");
        device.tap("aggregatorConfirmButton");
        assertFalse(device.find("orderInfoSend").isEnabled());

        device.tap("promoButton");
        assertEquals("Gaskets 10+2", text(device, "promotionNameText"));
        // Three more-taps still leave a gift line of 2 units, so the promotion's grant bounds the
        // picks; the gifts add nothing, and 486€ is the 12 paid gaskets.
        device.pick("listView", 0);
        device.tap("productListMore");
        device.tap("productListMore");
        device.tap("productListMore");
        device.tap("saveButton");

        assertEquals(2, rows(device, "orderLinesList"));
        assertEquals("2", rowText(device, "orderLinesList", 1, "orderLineUnits"));
        assertEquals("Gift", rowText(device, "orderLinesList", 1, "orderLineTotalText"));
        assertEquals("486€", text(device, "orderTotalPrice"));
        assertTrue(device.find("orderInfoSend").isEnabled());
    }

    @Test
    public void aPercentPromotionDiscountsTheLineWithoutAskingForGifts() {
        Device device = Ui.ordersWithClient(0);
        device.tap("newOrderButton");
        // pressed before any line there is nothing to apply: the button goes until the lines change
        device.tap("promoButton");
        assertNull(device.find("promoButton"));
        device.tap("readProductButton");
        device.type("android:input", "HS6017-400");
        device.tap("android:button1");

        // Once a line exists, the 5% lands on the line itself: 6.327€ is 95% of 6.660€. No gift
        // screen opens, so the order keeps a single line.
        device.tap("promoButton");

        assertEquals(1, rows(device, "orderLinesList"));
        assertEquals("5%", text(device, "discountText"));
        assertEquals("6.327€", text(device, "orderLineTotalText"));
        // and the order's promotions section lists the applied one
        device.tap("orderPromotionsMenu");
        assertEquals("Spring washers", text(device, "selectionListNameText"));
    }

    @Test
    public void eachPromotionOfTheOrderListsItsOwnLinesOfTheSameProduct() {
        Device device = newOrderWith("GSK-S");
        device.tap("orderLineUnits");
        device.type("displayEditText", "20");
        device.tap("aggregatorConfirmButton");
        // twenty gaskets get 5% off and gifts
        device.tap("promoButton");
        device.pick("listView", 0);
        device.tap("productListMore");
        device.tap("productListMore");
        device.tap("saveButton");

        device.tap("orderPromotionsMenu");

        // The promotions section lists two entries, and each must hold only its own line of the
        // gasket.
        RecyclerView promotions = (RecyclerView) device.find("selectionListView");
        assertEquals(2, promotions.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Holders are read without scrolling, so both rows must already be laid out.
            View row = promotions.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(device.screen(), 1, ((RecyclerView) row.findViewById(R.id.productList)).getAdapter().getItemCount());
        }
    }

    @Test
    public void pointsProductsArePaidFromTheClientsPointsInTheChosenCampaign() {
        Device device = Ui.orders();
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "5"));
        device.tap("orderPointsMenu");
        // The search key lists two points products, and the second costs 40 pts.
        device.key("pointsListSearch", "search");
        assertEquals(2, rows(device, "productListView"));
        assertEquals("40 pts", rowText(device, "productListView", 1, "productListPrice"));

        device.tap("campaignButton");
        device.pick("selectionListView", 0);
        assertEquals("Loyalty 2024", text(device, "campaignName"));

        // Adding it spends 40 of the campaign's points, leaving 460 of 500; the new order line
        // costs 0€ and shows the points as its price.
        Ui.tapInRow(device, "productListView", 1, "productListMore");

        assertEquals("460 pts", text(device, "orderPointsAvailable"));
        assertEquals("40 pts", text(device, "orderPointsExpended"));
        device.tap("orderDetailMenu");
        assertEquals(2, rows(device, "orderLinesList"));
        assertEquals("0€", rowText(device, "orderLinesList", 1, "orderLineTotalText"));
        assertEquals("40 pts", rowText(device, "orderLinesList", 1, "priceText"));
    }

    @Test
    public void thePointsPopupMadeWithOnlyTheSkinShowsWithoutAnOrder() {
        Device device = Ui.orders();
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "5"));
        OrderDetail detail = (OrderDetail) device.top();

        // The fragment gets only the detail's skin and no order; settle lets the fragment
        // transaction run before the list is looked up.
        OrderPointsFragment.newInstance(detail.getXmlSkin()).show(detail.getSupportFragmentManager(), "points");
        device.settle();

        assertTrue(device.screen(), device.find("productListView") != null);
    }

    @Test
    public void theOrderTotalIsSplitInOneDueEachThirtyDaysOfThePaymentTerms() {
        Device device = Ui.orders();
        // order 2 (18.000 €) is paid in 30/60/90 days: reopened to change its conditions
        device.longPress("ordersListView", row(device, "ordersListView", "orderIdTextView", "2"));
        device.tap("reopenItemTextView");
        device.tap("orderConditionsMenu");
        // The reopened order 2 already carries these terms, and recalculate builds the dues from
        // them.
        assertEquals("30/60/90 days", text(device, "spinnerBoxText"));

        device.tap("recalculate");

        // Splitting 18.000€ into three dues gives 6.000 each; the first falls 30 days after the
        // order date and the third 90 days after.
        assertEquals(3, rows(device, "paymentDueList"));
        LocalDate orderDate = date(text(device, "paymentDate"));
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), rowText(device, "paymentDueList", i, "term"));
            assertEquals("6.000", rowText(device, "paymentDueList", i, "amount"));
            assertEquals(orderDate.plusDays(30L * (i + 1)), date(rowText(device, "paymentDueList", i, "dueDate")));
        }
    }

    /**
     * Splits a day/month/year text on slashes; a text with fewer than three parts throws, which
     * fails the test.
     */
    private static LocalDate date(String dayMonthYear) {
        String[] dmy = dayMonthYear.split("/");
        return LocalDate.of(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]), Integer.parseInt(dmy[0]));
    }

    @Test
    public void theBundleAssistantAddsWhatWasPickedInItsSteps() {
        Device device = Ui.orders();
        device.pick("ordersListView", row(device, "ordersListView", "orderIdTextView", "5"));

        // The assistant opens as its own activity on its first step. One product is picked there,
        // and four forward taps, the last one labelled Finish, return to the detail.
        device.tap("bundlesAssistantButton");
        assertTrue(device.screen(), device.top() instanceof BundleAssistant);
        assertEquals("Hard-mount washers", text(device, "bundleAssistantStepTitle"));
        device.pick("productsGridView", 0);
        device.tap("stepForwardButton");
        device.tap("stepForwardButton");
        device.tap("stepForwardButton");
        assertEquals("Finish", text(device, "stepForwardButton"));
        device.tap("stepForwardButton");

        assertTrue(device.screen(), device.top() instanceof OrderDetail);
        assertEquals(2, rows(device, "orderLinesList"));
        assertEquals("HS-6008 230 V", rowText(device, "orderLinesList", 1, "orderLineListName"));
        // 4.440€ is the 240€ of the two pumps plus 4.200€ for the added line.
        assertEquals("4.440€", text(device, "orderTotalPrice"));
    }
}
