/*
 * Opens the portfolios list from the signed-in home through the side menu and checks its rows,
 * their languages, a search, and duplicating and deleting a portfolio. The portfolios helper is
 * shared with the other portfolio tests, which start from the same list.
 */
package com.brasarex.library.portfolios;

import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.portfolios.Portfolios;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The portfolios list from the side menu; duplicate and delete (inactivate) a portfolio. */
@RunWith(RobolectricTestRunner.class)
public class PortfoliosListTest {

    /** Home, side menu, Portfolios. */
    static Device portfolios() {
        // Package-visible and static so the other portfolio tests import it; the screen check
        // makes a failed navigation fail here with the screen dump.
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Portfolios");
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        return device;
    }

    @Test
    public void theSideMenuListsTheUsersActivePortfoliosLastUpdatedFirst() {
        Device device = portfolios();
        assertEquals(Arrays.asList("Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));
        // The languages come in the same row order as the names above.
        assertEquals(Arrays.asList("es", "en"), texts(device, "language"));

        // a word and Enter list the portfolios that have it, once
        device.type("portfoliosListSearch", "Miramar");
        device.key("portfoliosListSearch", "enter");
        assertEquals(Arrays.asList("Hotel Miramar proposal"), texts(device, "name"));
    }

    @Test
    public void aDuplicatedPortfolioJoinsTheListAndADeletedOneLeavesIt() {
        Device device = portfolios();

        device.tap("duplicateView");
        // The copy is named with " (2)" and lists first; the wait gives it time to appear.
        device.waitFor(500);
        assertEquals(Arrays.asList("Hotel Miramar proposal (2)", "Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));

        // The row deleted is the copy at the top, which leaves the two portfolios from before.
        device.tap("deleteView");
        device.tapText("Yes");
        device.waitFor(500);
        assertEquals(Arrays.asList("Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));
    }
}
