package com.brasarex.library.portfolios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.portfolios.Portfolios;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job P-1: the portfolios list from the side menu; duplicate and delete (inactivate) a portfolio. */
@RunWith(RobolectricTestRunner.class)
public class PortfoliosListTest {

    /** Home, side menu, Portfolios. */
    static Device portfolios() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Portfolios");
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        return device;
    }

    /** The texts of the shown views with this id, top to bottom. */
    static List<String> texts(Device device, String id) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("#" + id + " \"([^\"]*)\"").matcher(device.screen());
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    @Test
    public void theSideMenuListsTheUsersActivePortfoliosLastUpdatedFirst() {
        Device device = portfolios();
        assertEquals(Arrays.asList("Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));
        assertEquals(Arrays.asList("es", "en"), texts(device, "language"));
    }

    @Test
    public void aDuplicatedPortfolioJoinsTheListAndADeletedOneLeavesIt() {
        Device device = portfolios();

        device.tap("duplicateView");
        device.waitFor(500);
        assertEquals(Arrays.asList("Hotel Miramar proposal (2)", "Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));

        device.tap("deleteView");
        device.tapText("Yes");
        device.waitFor(500);
        assertEquals(Arrays.asList("Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));
    }
}
