package com.brasarex.library.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.books.BookDetail;
import com.brasarex.library.dashboard.Views;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Books from the home tile and a book's chapters with their products, media and documents,
 * narrowed by the filter panel and ordered from. Data set: "Laundry solutions 2024" has the
 * chapters Washing (Hard-mount, Soft-mount) and Drying (Gas dryers, Electric dryers); media and
 * documents are the files of a chapter's products and of their families.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    private Device device;

    @After
    public void leave() {
        Views.leave(device);
    }

    private void book() {
        device = SignedIn.home();
        device.tap("booksSection");
        device.tapText("Laundry solutions 2024");
    }

    @Test
    public void booksListOpensABookOnItsChapters() {
        device = SignedIn.home();
        device.tap("booksSection");
        String books = device.screen();
        assertEquals(books, 2, ((RecyclerView) device.find("recyclerView")).getAdapter().getItemCount());
        assertTrue(books, books.contains("#bookNameTextView \"Spare parts guide\""));

        device.tapText("Laundry solutions 2024");
        String screen = device.screen();
        assertTrue(screen, device.top() instanceof BookDetail);
        assertTrue(screen, screen.contains("#chapterNameTextView \"Washing\""));
        assertTrue(screen, screen.contains("#chapterNameTextView \"Drying\""));
        assertTrue(screen, screen.contains("#chapterNameTextView \"Soft-mount\""));

        // from a subchapter to another, the pages of the first are let go
        device.tapText("Soft-mount");
        device.tapText("Hard-mount");
        device.tap("showChapterContentButton");
        assertTrue(device.screen(), device.screen().contains("#name \"HS-6008 230 V\""));
    }

    @Test
    public void chapterShowsItsFirstSubchaptersProductsMediaAndDocuments() {
        book();
        device.tapText("Drying");
        device.tap("showChapterContentButton");
        String gas = device.screen();
        assertTrue(gas, gas.contains("#name \"ED-260 gas\""));
        assertTrue(gas, gas.contains("#name \"ED-340 gas\""));
        // the tabs: products, media (the dryers' photo), documents (the ED-260's manual)
        TabLayout tabs = (TabLayout) Views.under(device.find("bookChapterContentContainer"), "tabs");
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        device.settle();
        assertTrue(device.screen(), device.screen().contains("#name \"Dryer range\""));
        tabs.getTabAt(2).select();
        device.settle();
        assertTrue(device.screen(), device.screen().contains("#name \"ED-260 user manual\""));

        device.tapText("Electric dryers");
        String electric = device.screen();
        assertTrue(electric, electric.contains("#name \"ED-260 electric 230 V\""));
        assertFalse(electric, electric.contains("#name \"ED-340 gas\""));
    }

    @Test
    public void anAttributeFilterNarrowsTheChaptersProductsUntilRestored() {
        book();
        device.tapText("Drying");
        device.tap("showChapterContentButton");

        // the filter panel offers the attributes of the catalog's families (filters_family)
        device.tap("moreButton");
        device.tapText("Capacity");
        device.type("filterAutoCompleteTextView", "12-17 kg");
        device.tap("filterButton");
        String filtered = device.screen();
        assertTrue(filtered, filtered.contains("#name \"ED-340 gas\""));
        assertFalse(filtered, filtered.contains("#name \"ED-260 gas\""));

        device.tap("moreButton");
        device.tap("restoreButton");
        device.tap("filterButton");
        assertTrue(device.screen(), device.screen().contains("#name \"ED-260 gas\""));
    }

    @Test
    public void unitsChosenForAChaptersProductGoIntoTheActiveOrder() {
        device = SignedIn.home();
        device.tap("customersSection");
        device.pick("clientListView", 0);
        device.tap("selectClientButton");
        device.tap("toggleSlidingMenuButton");
        device.tapText("Orders");
        device.tap("newOrderButton");

        device.tap("toggleSlidingMenuButton");
        device.tapText("Books");
        device.tapText("Laundry solutions 2024");
        device.tapText("Drying");
        device.tap("showChapterContentButton");
        // the distributors' price of the ED-260 gas opens the calculator
        device.tapText("3510€");
        device.tapText("2");
        device.tap("aggregatorConfirmButton");

        device.tap("toggleSlidingMenuButton");
        assertEquals(device.screen(), "7.020€", Views.text(device.find("activeElementsLayout"), "activeOrderTextView"));
    }

    @Test
    public void pricesFollowTheClientActivatedElsewhere() {
        book();
        device.tapText("Soft-mount");
        device.tap("showChapterContentButton");
        assertTrue(device.screen(), device.screen().contains("#price \"9100€\""));

        // Bugaderia Costa Brava buys at the distributors' price list
        device.tap("toggleSlidingMenuButton");
        device.tapText("Clients");
        device.pick("clientListView", 0);
        device.tap("selectClientButton");
        device.back();
        String screen = device.screen();
        assertTrue(screen, device.top() instanceof BookDetail);
        assertTrue(screen, screen.contains("#price \"8190€\""));
    }
}
