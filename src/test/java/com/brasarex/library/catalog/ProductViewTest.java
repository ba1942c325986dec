/*
 * Robolectric tests of the product view built from a product's XML, opened from a subfamily's
 * products through productInfo and then goToProduct, as productView does. They also cover its
 * documents, its photos in the gallery and its share section. The two document tests read events()
 * once before and once after their taps and check only the second read. The share test reads the
 * core's SQLite database after sending and finds the stored outbox there. Two tests check that a
 * product without XML, or an intent naming no product, ends in a toast and no view.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.products;
import static com.brasarex.library.catalog.CatalogSteps.search;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.PhotoGallery;
import com.brasarex.library.activities.catalog.ProductViewFragmented;
import com.brasarex.library.activities.catalog.Products;

import host.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The product view from the product XMLs of the catalog's media package, its photos in their
 * viewer, and sharing the product by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductViewTest {

    @Before
    public void forgetTheFileProviderRoots() {
        // JUnit runs this before each test method, so every test starts after
        // forgetFileProviderRoots.
        CatalogSteps.forgetFileProviderRoots();
    }

    private static Device productView(String subfamily) {
        // Both taps are needed in this order: productInfo shows the product's info and goToProduct
        // opens its full view from there.
        Device device = products(subfamily);
        device.tap("productInfo");
        device.tap("goToProduct");
        return device;
    }

    @Test
    public void theProductViewShowsTheSectionsAndDocumentsOfItsXml() {
        Device device = productView("Hard-mount washers (2)");

        assertTrue(device.screen(), device.top() instanceof ProductViewFragmented);
        assertEquals("HS6008-230", CatalogSteps.text(device, "topReferencia"));
        // The section titles and the document titles come from the first product's XML.
        assertEquals(Arrays.asList("Documents", "Share", "Related products"), texts(device, "titlePestanya"));
        assertEquals(Arrays.asList("HS-6008 data sheet", "Installation video"), texts(device, "docTitle"));

        // The result is dropped. The call marks where the events to check begin, so the later call
        // holds what the view tap caused.
        device.events();
        device.tap("view");
        String events = device.events().toString();
        // The test only checks that the recorded events contain the PDF MIME type.
        assertTrue(events, events.contains("typ=application/pdf"));

        View photo = device.find("imageView1");
        // A down and an up at the same point 50 ms apart make a tap on the photo, which must open
        // PhotoGallery with two photos.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        device.settle();
        assertTrue(device.screen(), device.top() instanceof PhotoGallery);
        assertEquals("the product's two photos", 2, CatalogSteps.rows(device, "gallery1"));
    }

    @Test
    public void aLongPressOnADocumentShowsItsDialogAndOpensNothing() {
        Device device = productView("Hard-mount washers (2)");
        device.events();

        View thumb = device.find("docThumb");
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding the finger for the platform's long-press timeout plus 100 ms lets the long press
        // fire before the up arrives.
        device.waitFor(ViewConfiguration.getLongPressTimeout() + 100);
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        device.settle();

        String events = device.events().toString();
        assertTrue(device.screen(), device.find("docTitleTextView") != null);
        // The document's dialog is shown, and no PDF is opened when the finger is lifted after the
        // long press.
        assertFalse("the lifted finger opens no document: " + events, events.contains("typ=application/pdf"));
    }

    @Test
    public void aDocumentsPopupInTagsViewOpensItsTagsSpinner() {
        Device device = products("Hard-mount washers (2)");
        // The search keeps only the second product, so its view is the one opened.
        search(device, "productListSearch", "6013");
        device.tap("productInfo");
        device.tap("goToProduct");
        assertTrue(device.screen(), device.top() instanceof ProductViewFragmented);

        // the HS-6013's documents section opens as a popup whose module shows its tags
        device.tapText("Documents");
        // Tapping the Documents title opens that section as a popup with that product's one
        // document.
        assertEquals(Arrays.asList("HS-6013 data sheet"), texts(device, "docTitle"));
        device.tap("tagsSpinner");
        // The spinner's drop-down has one row, the module's single tag.
        assertEquals("the drop-down lists the module's one tag", 1, CatalogSteps.rows(device, "tagsSpinnerDropDownList"));
    }

    @Test
    public void aProductWithoutXmlHasNoView() {
        // These products have no XML, so goToProduct stays on Products and shows a toast instead.
        Device device = products("Soft-mount washers (2)");
        device.tap("productInfo");
        device.tap("goToProduct");

        String screen = device.screen();
        assertTrue(screen, device.top() instanceof Products && screen.contains("toast: No information for this product"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAHandsetAProductViewStartedWithoutAProductHasNoView() {
        Device device = SignedIn.home();
        // started by its action alone, as another app can start it: the intent names no product
        device.start(".PRODUCT_VIEW_ACTION");

        String screen = device.screen();
        // The view started without a product must not stay on top, and the toast tells there is no
        // information.
        assertTrue(screen, !(device.top() instanceof ProductViewFragmented) && screen.contains("toast: No information for this product"));
    }

    @Test
    public void theShareSectionSendsTheProductToAnEmailAddress() {
        Device device = productView("Hard-mount washers (2)");

        device.tapText("Share");
        device.tap("shareSendButton");
        // Sending with no address shows this toast and nothing is sent.
        assertTrue("an address is needed", device.screen().contains("toast: Enter at least one email address"));

        device.type("shareMailToEditText", "laura.vidal@miramar.example");
        device.type("shareCommentsEditText", "The data sheet of the HS-6008");
        device.tap("shareSendButton");
        String screen = device.screen();
        // After a successful send the share form is gone, so shareSendButton no longer appears on
        // the screen.
        assertTrue(screen, screen.contains("toast: Email sent") && !screen.contains("shareSendButton"));

        // the core keeps it as a sent outbox: the address, the message and the product (type 2)
        String path = RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath();
        // The database is opened read-only by its path. The query joins the outbox order with its
        // recipient and its line, and DESC with LIMIT 1 reads the newest order, the one this send
        // made. try-with-resources closes the cursor and the database even when an assertion
        // fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor sent = db.rawQuery("SELECT d.status, d.comments, r.email, l.element_id, l.tipo FROM Docorders d"
                     + " JOIN DocorderRecipients r ON r.docorder_id = d.docorder_id JOIN DocorderLines l ON l.docorder_id = d.docorder_id"
                     + " ORDER BY d.docorder_id DESC LIMIT 1", null)) {
            assertTrue(sent.moveToFirst());
            // Every column is read as a string, so the numbers are compared as text, in the
            // SELECT's order: status, comments, recipient, element_id, tipo.
            assertEquals(Arrays.asList("2", "The data sheet of the HS-6008", "laura.vidal@miramar.example", "101", "2"),
                    Arrays.asList(sent.getString(0), sent.getString(1), sent.getString(2), sent.getString(3), sent.getString(4)));
        }
    }
}
