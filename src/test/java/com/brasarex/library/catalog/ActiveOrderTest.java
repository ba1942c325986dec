/*
 * Robolectric tests that units of a product reach the active order from the catalog. An order only
 * takes units once a client is selected and a new order exists. The first test sets both up and
 * adds units through the calculator, the grid's info popup and the list's info popup, then checks
 * the order total in the side menu. The second shows that with neither set up, the cart button is
 * missing.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.menu;
import static com.brasarex.library.catalog.CatalogSteps.selectFirstClient;
import static com.brasarex.library.catalog.CatalogSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Units of a product added to the active order from the catalog. */
@RunWith(RobolectricTestRunner.class)
public class ActiveOrderTest {

    @Test
    public void unitsChosenInTheCalculatorGoIntoTheActiveOrder() {
        Device device = SignedIn.home();
        selectFirstClient(device);
        menu(device, "Orders");
        device.tap("newOrderButton");
        menu(device, "Catalog");
        device.pick("coverflow", 0);
        device.tapText("Hard-mount washers (2)");

        // The cart button opens the calculator: tapping the digit 3 and confirming puts 3 units in
        // the order.
        device.tap("productToCart");
        device.tapText("3");
        device.tap("aggregatorConfirmButton");

        assertEquals("3", text(device, "productCartBubble"));
        // one more from the info popup of the grid
        device.tap("productTopBarGrid");
        // One more tap on the grid's popup raises the units from 3 to 4.
        device.tap("productInfo");
        device.tap("productInfoMore");
        assertTrue("the units show, not their loading\n" + device.screen(), device.find("productInfoUnits") != null);
        assertEquals("4", text(device, "productInfoUnits"));
        device.tap("productInfoCloseButton");
        // and from the info popup of the list: a second + and a - go through too
        device.tap("productTopBarList");
        // Two + taps and one - tap: 4 + 1 + 1 - 1 = 5 units.
        device.tap("productListInfo");
        device.tap("productInfoMore");
        device.tap("productInfoMore");
        device.tap("productInfoLess");
        assertTrue("the units show, not their loading\n" + device.screen(), device.find("productInfoUnits") != null);
        assertEquals("5", text(device, "productInfoUnits"));
        device.tap("productInfoCloseButton");
        device.tap("toggleSlidingMenuButton");
        // 5 units at the Distributors price of 3780 make 18 900, shown with a dot as thousands
        // separator: "18.900€".
        assertEquals("5 x 3780 (Distributors)", "18.900€", text(device, "activeOrderTextView"));
    }

    @Test
    public void withoutAClientOrOrderNothingCanBeAdded() {
        Device device = SignedIn.home();
        device.tap("catalogSection");
        device.pick("coverflow", 0);
        device.tapText("Hard-mount washers (2)");

        assertNull(device.find("productToCart"));
    }
}
