/*
 * Robolectric tests on a handset-sized portrait screen, set by the Config qualifiers, that open
 * one reference of a product list in its own ProductViewReference screen. The first test reaches
 * it from the catalog through openReference and checks its name, reference, price and that no
 * Order lines tab shows. The second test signs in and starts a new order for the first client. It
 * then adds two calculator lines to a reference in multiline mode and opens that reference to read
 * the lines in its Order lines tab.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.menu;
import static com.brasarex.library.catalog.CatalogSteps.selectFirstClient;
import static com.brasarex.library.catalog.CatalogSteps.text;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.ProductViewReference;

import host.device.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a handset, a reference of the product list opens in its own view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class ProductReferenceTest {

    @Test
    public void aReferenceOfTheListOpensWithItsNamePriceAndStock() {
        Device device = SignedIn.home();
        openReference(device);

        assertTrue(device.screen(), device.top() instanceof ProductViewReference);
        assertEquals("HS-6008 230 V", text(device, "nameTextView"));
        assertEquals("HS6008-230", text(device, "referenceTextView"));
        assertEquals("4200€", text(device, "priceTextView"));
        // In this sign-in the reference opened from the catalog has no Order lines tab, which only
        // the multiline test below opens.
        assertFalse(device.screen(), device.screen().contains("\"Order lines\""));
    }

    @Test
    public void withMultilineOrdersTheReferenceHasItsOrderLinesTab() {
        Device device = Device.start();
        SignedIn.signIn(device, "GIRBAU", "laia", "laia123");
        device.tap("loginSelectButton");
        selectFirstClient(device);
        menu(device, "Orders");
        device.tap("newOrderButton");
        menu(device, "Catalog");
        device.tap("coverImageView");
        device.tapText("Hard-mount washers");
        device.tap("productTopBarList");
        // each confirmation of the calculator is a line of its own
        device.tap("multiline");
        // Each value confirmed becomes its own line, so 3 and then 2 give two lines, listed in
        // that order as 3 units and 2 units.
        device.tapText("3");
        device.tap("aggregatorConfirmButton");
        device.tapText("2");
        device.tap("aggregatorConfirmButton");
        // Back leaves the calculator, so the reference name in the list can be tapped next.
        device.back();
        device.tap("productListName");

        assertTrue(device.screen(), device.top() instanceof ProductViewReference);
        device.tapText("Order lines");
        // The tab loads its lines behind a dialog, and the rows are only read once that dialog is
        // gone from the screen.
        assertFalse("the loading dialog is gone\n" + device.screen(), device.screen().contains("[dialog]"));
        assertEquals(Arrays.asList("3 units", "2 units"), texts(device, "orderLineUnits"));
    }

    private static void openReference(Device device) {
        device.tap("catalogSection");
        device.tap("coverImageView");
        device.tapText("Hard-mount washers");
        // productListName exists only in the list view's rows, so the switch to the list has to
        // come before the tap that opens the reference.
        device.tap("productTopBarList");

        device.tap("productListName");
    }
}
