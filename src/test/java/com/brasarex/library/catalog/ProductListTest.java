/*
 * Robolectric tests that drive the catalog's product screens through a Device and the CatalogSteps
 * helpers, then check the texts and row counts on screen. Most tests open a two-product subfamily
 * with products(...), and the others start from the signed-in home. Each test builds its own
 * Device, so no state passes between tests. Within a test the steps run in order, and each
 * assertion reads the screen that the earlier taps, searches, swipes and picks left behind. One
 * test reads the grid adapter's products field by reflection so that it can give a card a
 * reference.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.pickInPopup;
import static com.brasarex.library.catalog.CatalogSteps.products;
import static com.brasarex.library.catalog.CatalogSteps.rows;
import static com.brasarex.library.catalog.CatalogSteps.search;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.model.ProductPrimary;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The product list (search, sort, view switch) and its attribute and family filters. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Test
    public void aFamilysProductsAreSearchedAndShownAsReferencesOrCards() {
        // The subfamily label carries its product count, two here, and the two assertions below
        // expect exactly that many cards, in this order.
        Device device = products("Hard-mount washers (2)");
        assertEquals(Arrays.asList("HS-6008 washer", "HS-6013 washer"), texts(device, "productName"));
        assertEquals(Arrays.asList("4200€", "5100€"), texts(device, "productPrice"));

        // The search narrows the cards to one product, and the list view that follows must keep
        // that search. So it lists the two references of that one product and none of the other
        // product's.
        search(device, "productListSearch", "6013");
        assertEquals(Arrays.asList("HS-6013 washer"), texts(device, "productName"));

        // the list view shows the references of what was found
        device.tap("productTopBarList");
        assertEquals(Arrays.asList("HS-6013 230 V", "HS-6013 400 V"), texts(device, "productListName"));
        assertEquals(Arrays.asList("5100€", "5250€"), texts(device, "productListPrice"));
    }

    @Test
    public void aCardWithoutAReferenceShowsNoneInARowThatShowedOne() throws ReflectiveOperationException {
        Device device = products("Hard-mount washers (2)");
        // the core's products carry no main reference: the HS-6008 is given one
        RecyclerView grid = (RecyclerView) device.find("productGridView");
        // getDeclaredField looks up the adapter's own field named products, so renaming that field
        // makes this throw NoSuchFieldException, which the throws clause passes on. setAccessible
        // lets the read work whatever the field's access modifier.
        Field products = grid.getAdapter().getClass().getDeclaredField("products");
        products.setAccessible(true);
        ((ProductPrimary) ((List<?>) products.get(grid.getAdapter())).get(0)).setReference("HS6008-230");
        // Changing the model object alone redraws nothing. notifyDataSetChanged makes the grid
        // rebind its rows, and settle lets that pass run before the reference text is read.
        grid.getAdapter().notifyDataSetChanged();
        device.settle();
        assertEquals(Arrays.asList("HS6008-230"), texts(device, "productRef"));

        // the HS-6013 found takes the row that showed the HS-6008
        search(device, "productListSearch", "6013");
        assertEquals(Arrays.asList("HS-6013 washer"), texts(device, "productName"));
        // The row recycled for the found product showed a reference before. An empty text here
        // proves that binding a product without a reference clears what the row showed.
        assertEquals("", CatalogSteps.text(device, "productRef"));
    }

    @Test
    public void theViewButtonsStayInTheListViewAndTheFieldTogglesGoWithTheCards() {
        Device device = products("Hard-mount washers (2)");

        device.tap("productTopBarList");
        // In the list view the card toggle is not found at all, while the grid button is, so the
        // test can switch back to cards.
        assertNull("the card field toggles are for cards only", device.find("productTopBarRef"));
        assertNotNull(device.screen(), device.find("productTopBarGrid"));

        device.tap("productTopBarGrid");
        // Back in cards, both products of the subfamily are rows of the grid again, and the card
        // toggle shows.
        assertEquals(2, rows(device, "productGridView"));
        assertEquals(View.VISIBLE, device.find("productTopBarRef").getVisibility());
    }

    @Test
    public void aCardSwipedLeftShowsItsBackAndThenItsFront() {
        Device device = products("Hard-mount washers (2)");
        View card = ((RecyclerView) device.find("productGridView")).getChildAt(0);
        // The same leftward fling runs twice. The first pass must turn the card to its back and
        // the second back to its front, and each pass checks that the side named by id is visible
        // and fully opaque.
        for (int id : new int[] {R.id.productGridFragmentCardBack, R.id.productGridFragmentCard}) {
            // a finger flings from the card's right edge to its left
            long down = SystemClock.uptimeMillis();
            // Six events: step 0 is the down, steps 1 to 4 are moves and step 5 is the up, each 10
            // ms after the one before. x starts at 0.9 of the width and drops by 0.16 per step,
            // reaching 0.9 - 0.8 = 0.1, so on a 400 px card the finger goes from 360 px to 40 px
            // at half its height.
            for (int step = 0; step <= 5; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(down, down + 10 * step, action, card.getWidth() * (0.9f - 0.16f * step), card.getHeight() / 2f, 0);
                card.dispatchTouchEvent(event);
                // Each obtained event is recycled once it is dispatched, which returns it to
                // MotionEvent's pool.
                event.recycle();
            }
            // The turn is animated, so the test waits a second before reading visibility. The
            // alpha check has zero tolerance and only passes once the animation has ended.
            device.waitFor(1000);
            assertEquals(View.VISIBLE, card.findViewById(id).getVisibility());
            assertEquals(1f, card.findViewById(id).getAlpha(), 0f);
        }
    }

    @Test
    public void theOrderChosenSortsTheProducts() {
        Device device = com.brasarex.library.SignedIn.home();
        device.tap("catalogSection");
        // Position 3 of the coverflow opens a family of three products, listed first in the order
        // they come from the catalog.
        device.pick("coverflow", 3);
        assertEquals(Arrays.asList("Door gasket", "Detergent pump", "Lint filter"), texts(device, "productName"));

        device.tap("orderBySpinnerSelectBox");
        pickInPopup(device, "By price");
        // By price gives an order that differs from both the initial order and By name, which is
        // plain alphabetical order, so each choice is told apart from the others.
        assertEquals(Arrays.asList("Lint filter", "Door gasket", "Detergent pump"), texts(device, "productName"));

        device.tap("orderBySpinnerSelectBox");
        pickInPopup(device, "By name");
        assertEquals(Arrays.asList("Detergent pump", "Door gasket", "Lint filter"), texts(device, "productName"));
    }

    @Test
    public void anAttributeValueFiltersTheProductsUntilTheFiltersAreRestored() {
        Device device = products("Hard-mount washers (2)");

        device.tap("moreButton");
        // The More panel lists the subfamily's attributes by name. Choosing one and typing a value
        // filters on that attribute once filterButton is tapped.
        assertEquals(Arrays.asList("Capacity", "Power supply"), texts(device, "attributeFilterNameTextView"));
        device.tapText("Capacity");
        device.type("filterAutoCompleteTextView", "12-17 kg");
        device.tap("filterButton");
        assertEquals(Arrays.asList("HS-6013 washer"), texts(device, "productName"));
        // The bubble on the More button is checked while the filter keeps one product of the two.
        assertEquals(View.VISIBLE, device.find("moreButtonBubble").getVisibility());

        device.tap("moreButton");
        // Restore clears the chosen value, but the list only changes once filterButton applies the
        // restored filters, which gives both products back.
        device.tap("restoreButton");
        device.tap("filterButton");
        assertEquals(Arrays.asList("HS-6008 washer", "HS-6013 washer"), texts(device, "productName"));
    }

    @Test
    public void theFamilyTreeAndTheNewFlagNarrowTheWholeCatalog() {
        Device device = com.brasarex.library.SignedIn.home();
        CatalogSteps.menu(device, "Products");
        // The whole catalog, opened from the menu, shows 12 products before any filter.
        assertEquals(12, rows(device, "productGridView"));

        device.tap("moreButton");
        // The header shows, in brackets, how many family tree nodes are selected out of the total.
        // Taking the first row's family and its two subfamilies out gives 8 - 3 = 5 of 8.
        assertEquals("(8/8)", CatalogSteps.text(device, "headerCountTextView"));
        // Washers and its two subfamilies out of the tree
        RecyclerView tree = (RecyclerView) device.find("content_recyclerview");
        // The first row of the tree is the family with two subfamilies. performClick goes through
        // the selector's click listener, and settle lets the header count refresh before it is
        // read.
        tree.getChildAt(0).findViewById(com.brasarex.library.R.id.selectorImageView).performClick();
        device.settle();
        assertEquals("(5/8)", CatalogSteps.text(device, "headerCountTextView"));
        device.tap("productFilterIsNew");
        device.tap("filterButton");

        // The tree narrowed to the other families and the new-products flag applied together leave
        // one product.
        assertEquals("the one new product out of the washers", Arrays.asList("PC-120 ironer"), texts(device, "productName"));
    }
}
