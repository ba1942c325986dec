/*
 * A Robolectric test of the advanced search opened from the Catalog tile. It starts with all 12
 * products of the data set and narrows them by the text "dryer". It then clears the text, switches
 * to media files and narrows those by the document and video type buttons. Each step reads the
 * shown names through CatalogSteps.texts.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.search;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;

import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The advanced search over the catalog's products and media files. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    @Test
    public void theSearchFindsProductsByTextAndMediaFilesByType() {
        Device device = SignedIn.home();
        device.tap("catalogSection");
        device.tap("advancedSearchButton");
        assertEquals("all products of the data set", 12, CatalogSteps.rows(device, "recyclerView"));

        search(device, "searchEditText", "dryer");
        assertEquals(Arrays.asList("ED-260 electric dryer", "ED-260 gas dryer", "ED-340 gas dryer", "Lint filter"), texts(device, "name"));

        // The text is cleared first so the media list is not also filtered by "dryer"; all five
        // files show.
        device.type("searchEditText", "");
        device.tap("typeMediaFilesButton");
        assertEquals(Arrays.asList("Dryer range", "ED-260 user manual", "HS-6008 data sheet", "HS-6013 data sheet", "Installation video"), texts(device, "name"));

        device.tap("typeMediaDocumentsButton");
        assertEquals(Arrays.asList("ED-260 user manual", "HS-6008 data sheet", "HS-6013 data sheet"), texts(device, "name"));
        device.tap("typeMediaVideosButton");
        assertEquals(Arrays.asList("Installation video"), texts(device, "name"));
        // 5 400 000 bytes / 1 048 576 = 5.1498…, shown rounded to two decimals with a comma: "5,15
        // MB".
        assertEquals("5 400 000 bytes", Arrays.asList("5,15 MB"), texts(device, "size"));
    }
}
