/*
 * Robolectric tests of the catalog's family tree. The first follows the Catalog tile through
 * MenuCategories (a coverflow of the four top families) and SubCategories down to Products, then
 * reopens Catalog from the side menu. The second reaches a family without subfamilies from the
 * side menu and switches between the list and coverflow views. The third checks the span counts of
 * the two grid views. Each step asserts on the top activity's type and on texts read from the
 * screen.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.rows;
import static com.brasarex.library.catalog.CatalogSteps.text;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.MenuCategories;
import com.brasarex.library.activities.catalog.Products;
import com.brasarex.library.activities.catalog.SubCategories;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The family tree, from the Catalog tile or the side menu down to a family's products. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTreeTest {

    @Test
    public void theCatalogTileLeadsThroughTheFamiliesToAFamilysProducts() {
        Device device = SignedIn.home();

        device.tap("catalogSection");
        assertTrue(device.screen(), device.top() instanceof MenuCategories);
        assertEquals("the four top families of the data set", 4, rows(device, "coverflow"));

        device.pick("coverflow", 0);
        assertTrue(device.screen(), device.top() instanceof SubCategories);
        // Each subfamily label carries its product count in parentheses; the (2) matches the two
        // products listed below.
        assertEquals(Arrays.asList("Hard-mount washers (2)", "Soft-mount washers (2)"), texts(device, "text1"));

        device.tapText("Soft-mount washers (2)");
        assertTrue(device.screen(), device.top() instanceof Products);
        // The title joins the family and the subfamily with " / ".
        assertEquals("Washers / Soft-mount washers", text(device, "titleTextView"));
        assertEquals(Arrays.asList("HS-6017 washer", "HS-6024 washer"), texts(device, "productName"));

        // Catalog again from the side menu, with the family's screens still open
        device.tap("toggleSlidingMenuButton");
        // Reopening Catalog while the family's screens are still open must again show the same
        // first family's subfamilies, not the screens left behind.
        device.tapText("Catalog");
        device.pick("coverflow", 0);
        assertTrue(device.screen(), device.top() instanceof SubCategories);
        assertEquals(Arrays.asList("Hard-mount washers (2)", "Soft-mount washers (2)"), texts(device, "text1"));
    }

    @Test
    public void fromTheSideMenuAFamilyWithoutSubfamiliesOpensItsProductsInEachView() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Catalog");
        assertTrue(device.screen(), device.top() instanceof MenuCategories);

        // The horizontal view lists the families by name in the coverflow's order, so index 3
        // below is Spare parts.
        device.tap("btnHorizontal");
        assertEquals(Arrays.asList("Washers", "Dryers", "Ironers", "Spare parts"), texts(device, "familyName"));

        device.tap("btnCoverflow");
        // Spare parts has no subfamilies, so picking it goes straight to Products, skipping
        // SubCategories.
        device.pick("coverflow", 3);
        assertTrue(device.screen(), device.top() instanceof Products);
        assertEquals(Arrays.asList("Door gasket", "Detergent pump", "Lint filter"), texts(device, "productName"));
    }

    @Test
    public void eachGridButtonShowsItsOwnGridAfterTheOther() {
        Device device = SignedIn.home();
        device.tap("catalogSection");

        // The plain grid lays the families out in 3 columns; the variable grid set afterwards must
        // replace it with its own 4.
        device.tap("btnGrid");
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) device.find("recyclerView")).getLayoutManager()).getSpanCount());
        // the variable grid puts the four families in one row
        device.tap("btnGridVariable");
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) device.find("recyclerView")).getLayoutManager()).getSpanCount());
    }
}
