/*
 * Signs in with an account that has two catalogs, where the login screen becomes a pager of
 * catalogs instead of going home. One test picks the second catalog and checks its name in the
 * sliding menu before and after a restart. The other leaves the selector and signs in with a
 * one-catalog account.
 */
package com.brasarex.library.app;

import static com.brasarex.library.SignedIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brasarex.girbau.activities.HomeGirbau;
import com.brasarex.library.activities.login.FirstLogin;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account with several catalogs chooses one at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogChoiceTest {

    @Test
    public void theChosenCatalogIsLoadedAndKeptForTheNextStart() {
        Device device = Device.start();
        signIn(device, "GIRBAU", "laia", "laia123");

        assertTrue(device.screen(), device.top() instanceof FirstLogin);
        ViewPager catalogs = (ViewPager) device.find("loginViewPager");
        // The pager must hold exactly two catalogs, and both names must appear in the screen dump.
        assertEquals(2, catalogs.getAdapter().getCount());
        assertTrue(device.screen(), device.screen().contains("\"Laundry 2024\"") && device.screen().contains("\"Professional care 2024\""));
        // Pages are zero-based, so item 1 is the second catalog.
        catalogs.setCurrentItem(1);
        device.tap("loginSelectButton");

        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        assertEquals("Professional care 2024", catalogName(device));

        device.back();
        // The second start must skip the selector and reopen the catalog chosen before.
        Device again = Device.start();
        assertTrue(again.screen(), again.top() instanceof HomeGirbau);
        assertEquals("Professional care 2024", catalogName(again));
    }

    @Test
    public void leavingTheSelectorGoesBackToTheLoginForm() {
        Device device = Device.start();
        signIn(device, "GIRBAU", "laia", "laia123");

        device.tap("loginSelectExitButton");

        assertTrue(device.top() instanceof FirstLogin);
        // Leaving the selector must bring the login form back into view.
        assertEquals(View.VISIBLE, device.find("loginLayout").getVisibility());
        signIn(device, "GIRBAU", "ana", "ana123");
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
    }

    /**
     * Opens the sliding menu and reads the catalog name shown in it; the menu is left open
     * afterwards.
     */
    private static String catalogName(Device device) {
        device.tap("toggleSlidingMenuButton");
        return ((TextView) device.find("slidingMenuCatalogName")).getText().toString();
    }
}
