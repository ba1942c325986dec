/*
 * Robolectric tests of a product's info popup. With no client selected, the popup shows HS-6008 at
 * 4200€ with its property grid, and the grid has to fit the popup's width. With the first client
 * selected, prices come from its Distributors list.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.products;
import static com.brasarex.library.catalog.CatalogSteps.selectFirstClient;
import static com.brasarex.library.catalog.CatalogSteps.text;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The quick info popup of a product, priced for the active client. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

    @Test
    public void theInfoPopupShowsTheReferenceWithItsPriceAndStock() {
        Device device = products("Hard-mount washers (2)");

        device.tap("productInfo");

        assertEquals("HS-6008 230 V", text(device, "productInfoName"));
        assertNotNull("the popup's window is transparent: its root draws the background",
                ((android.view.View) device.find("productInfoLayout").getParent()).getBackground());
        assertEquals("4200€", text(device, "price"));
        // The grid's values are read in screen order, so the order here is the order the rows show
        // them.
        assertEquals(Arrays.asList("HS-6008", "8400000010013", "1", "4200€", "15"), texts(device, "productInfoGridItemValue"));
        android.view.ViewGroup grid = (android.view.ViewGroup) device.find("productInfoGridLayout");
        // The third child's right edge must not pass the grid's width, or the property would be
        // cut off at the popup's edge.
        assertTrue("the third property of a row ends inside the popup's column", grid.getChildAt(2).getRight() <= grid.getWidth());
    }

    @Test
    public void withAClientSelectedThePricesComeFromTheClientsPriceList() {
        Device device = com.brasarex.library.SignedIn.home();
        selectFirstClient(device);
        // Back returns from the client list to the home screen, where the Catalog tile is tapped.
        device.back();
        device.tap("catalogSection");
        device.pick("coverflow", 0);
        device.tapText("Hard-mount washers (2)");
        // The Distributors list prices the HS-6008 at 3780€, the 4200€ shown without a client less
        // 10% (4200 × 0.9 = 3780).
        assertEquals(Arrays.asList("3780€", "4590€"), texts(device, "productPrice"));

        device.tap("productInfo");

        assertEquals("3780€", text(device, "price"));
    }
}
