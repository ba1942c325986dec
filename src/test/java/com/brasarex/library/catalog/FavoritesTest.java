/*
 * Robolectric tests of the Favorites screen reached through CatalogSteps.menu. The first picks
 * each favorite list in turn to show its products, then takes one product out with its heart. The
 * second creates a list, adds a product to it from the catalog and deletes the list again. Picking
 * a row of favoriteListsListView decides which list the product grid shows.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.menu;
import static com.brasarex.library.catalog.CatalogSteps.rows;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.Favorites;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Favorite lists, their products, a new list and a product added to it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void eachFavoriteListShowsItsProducts() {
        Device device = SignedIn.home();
        menu(device, "Favorites");
        assertTrue(device.screen(), device.top() instanceof Favorites);
        assertEquals(Arrays.asList("Hotel essentials", "Spare parts"), texts(device, "favoriteListName"));

        device.pick("favoriteListsListView", 0);
        assertEquals(Arrays.asList("HS-6008 washer", "HS-6017 washer", "ED-260 gas dryer"), texts(device, "productName"));

        device.pick("favoriteListsListView", 1);
        assertEquals(Arrays.asList("Door gasket", "Detergent pump", "Lint filter"), texts(device, "productName"));

        // the heart of a product of the list takes it out
        device.tap("productFavorites");
        device.pick("favoriteListsListView", 0);
        device.pick("favoriteListsListView", 1);
        assertEquals(Arrays.asList("Detergent pump", "Lint filter"), texts(device, "productName"));
    }

    @Test
    public void aNewListGetsTheProductsAddedFromTheCatalogUntilItIsDeleted() {
        Device device = SignedIn.home();
        menu(device, "Favorites");
        device.tap("newFavoriteListButton");
        device.type("nameEditText", "Laundromats");
        device.tap("saveButton");
        // A saved list is added after the existing ones and becomes the active list, whose grid
        // starts with 0 products.
        assertEquals(Arrays.asList("Hotel essentials", "Spare parts", "Laundromats"), texts(device, "favoriteListName"));
        assertEquals(0, rows(device, "productGridView"));

        menu(device, "Catalog");
        // The third family has no subfamilies, so it opens on its products, and its first heart
        // adds the PC-80 ironer to the active list, Laundromats.
        device.pick("coverflow", 2);
        device.tap("productFavorites");
        // the Favorites screen comes back to the front with the new list still active
        menu(device, "Favorites");
        assertEquals(Arrays.asList("PC-80 ironer"), texts(device, "productName"));

        // Deleting needs the Yes confirmation; afterwards only the two original lists remain and
        // the grid is empty.
        device.tap("deleteFavoriteListButton");
        device.tapText("Yes");
        assertEquals(Arrays.asList("Hotel essentials", "Spare parts"), texts(device, "favoriteListName"));
        assertEquals(0, rows(device, "productGridView"));
    }
}
