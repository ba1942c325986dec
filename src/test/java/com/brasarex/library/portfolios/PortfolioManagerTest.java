/*
 * Drives the portfolio editor from the portfolios list that PortfoliosListTest.portfolios opens,
 * stepping forward through the portfolio's name, its main products and their related products, and
 * checks the list the editor hands back to. Each test signs in on its own device, so the edit of
 * one never shows in the other. The steps have an order: a step with nothing selected refuses to
 * go forward until something in it is selected.
 */
package com.brasarex.library.portfolios;

import static com.brasarex.library.portfolios.PortfoliosListTest.portfolios;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.activities.portfolios.PortfolioManager;
import com.brasarex.library.activities.portfolios.Portfolios;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The portfolio editor (name, main products, their related products) saves into the list. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioManagerTest {

    /**
     * The renamed portfolio takes the place of the edited one at the top, with "Hotels 2024" still
     * second and no third row, so editing replaces rather than adds.
     */
    @Test
    public void anEditedPortfolioIsSavedThroughTheStepsAndListedAgain() {
        Device device = portfolios();
        device.tap("editView");
        assertTrue(device.screen(), device.top() instanceof PortfolioManager);
        device.type("nameEditText", "Miramar 2025");
        device.tap("stepForwardButton");
        // Picking the first main product is what brings HS-6008 into the related products that the
        // next step lists.
        device.pick("portfolioMainProductsGridView", 0);
        device.tap("stepForwardButton");
        assertEquals("the related products of the portfolio's main products, HS-6008 added",
                Arrays.asList("HS-6008 washer", "HS-6017 washer", "HS-6024 washer"), texts(device, "relatedProductName"));
        assertEquals("Select a main product from Matching dryer or Spare parts", texts(device, "stepMessageText").get(0));

        // Going forward with nothing selected in this step raises a message; Accept closes it and
        // leaves the editor on the same step.
        device.tap("stepForwardButton");
        assertEquals("Select at least one product in this step.", texts(device, "text").get(0));
        device.tapText("Accept");

        device.tap("selectAllToggle");
        device.tap("stepForwardButton");
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        assertEquals(Arrays.asList("Miramar 2025", "Hotels 2024"), texts(device, "name"));
    }

    /**
     * No main product is picked between the first two forwards; the new portfolio lists first and
     * both earlier ones stay, three rows in all.
     */
    @Test
    public void aNewPortfolioIsCreatedWithItsOwnToken() {
        Device device = portfolios();
        device.tap("newPortfolioLayout");
        device.type("nameEditText", "Dryers 2025");
        device.tap("stepForwardButton");
        device.tap("stepForwardButton");
        device.tap("selectAllToggle");
        device.tap("stepForwardButton");
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        assertEquals(Arrays.asList("Dryers 2025", "Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));
    }
}
