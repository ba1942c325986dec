/*
 * Drives the start flow on a fresh emulated device. Each test starts the app, signs in through the
 * shared helper, and checks which activity is on top and what the screen dump shows. The third
 * test relies on the session from its first start surviving into a second Device.start().
 */
package com.brasarex.library.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brasarex.library.SignedIn.signIn;

import android.view.View;

import com.brasarex.girbau.activities.HomeGirbau;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the login screen, the first sync and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void firstStartShowsTheLoginScreenAndTheRightAccountReachesHome() {
        Device device = Device.start();
        assertTrue(device.top() instanceof FirstLogin);

        signIn(device, "GIRBAU", "ana", "ana123");

        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        // All four section tiles must be visible, and the tile id is the assertion message, so a
        // failure names the tile.
        for (String tile : new String[]{"catalogSection", "dashboardSection", "customersSection", "booksSection"}) {
            assertEquals(tile, View.VISIBLE, device.find(tile).getVisibility());
        }
    }

    @Test
    public void aWrongPasswordAndADeactivatedAccountAreRefusedOnTheLoginScreen() {
        Device device = Device.start();

        signIn(device, "GIRBAU", "ana", "wrong");

        assertTrue(device.top() instanceof FirstLogin);
        String screen = device.screen();
        // The refusal comes as a dialog over the login screen, which must be dismissed before the
        // next attempt.
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("Wrong company code, user or password"));

        device.tapText("Accept");
        signIn(device, "GIRBAU", "old", "old123");
        // A right password for a deactivated account is refused with its own message, not the
        // wrong-credentials one.
        assertTrue(device.screen(), device.top() instanceof FirstLogin && device.screen().contains("Account disabled"));
    }

    @Test
    public void aSecondStartWithTheSessionKeptGoesStraightHome() {
        Device device = Device.start();
        signIn(device, "GIRBAU", "ana", "ana123");
        device.back();
        // Backing out of home finishes the last activity, leaving nothing on top.
        assertNull(device.top());

        // A new start with no sign-in must land on home, which shows that the session outlives
        // leaving the app.
        Device again = Device.start();

        assertTrue(again.screen(), again.top() instanceof HomeGirbau);
    }
}
