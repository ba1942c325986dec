/*
 * A Robolectric test of sending products to the outbox. In a family's product list, the outbox
 * button only appears once a product has been sent. Its bubble counts distinct products.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.products;
import static com.brasarex.library.catalog.CatalogSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products put into the active outbox from the catalog. */
@RunWith(RobolectricTestRunner.class)
public class OutboxItemsTest {

    @Test
    public void sentProductsOpenAnOutboxAndAreCountedOnItsButton() {
        Device device = products("Hard-mount washers (2)");
        assertNull(device.find("interestsButton"));

        device.tap("productSend");
        assertEquals("1", text(device, "interestsButtonIconBubble"));

        // Sending the same product again leaves the count at 1.
        device.tap("productSendBack");
        assertEquals("the same product once", "1", text(device, "interestsButtonIconBubble"));
    }
}
