/*
 * Both tests sign in with an account whose server offers a newer app, so the start stops on the
 * Loading screen with the update dialog. Each test answers the dialog one way and checks that the
 * start still reaches home.
 */
package com.brasarex.library.app;

import static com.brasarex.library.SignedIn.signIn;
import static org.junit.Assert.assertTrue;

import com.brasarex.girbau.activities.HomeGirbau;
import com.brasarex.library.R;
import com.brasarex.library.activities.login.Loading;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core offers a newer app; the user goes to the market or carries on. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void anOfferedUpdateCanBeLeftForLaterAndTheStartGoesOn() {
        Device device = Device.start();
        signIn(device, "BETA", "joan", "joan123");

        assertTrue(device.screen(), device.top() instanceof Loading && device.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.update_txt)));
        device.tap("but_cancel");

        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
    }

    @Test
    public void acceptingTheUpdateOpensTheServersAppAndTheStartGoesOn() {
        Device device = Device.start();
        signIn(device, "BETA", "joan", "joan123");
        // This call is made only for its effect before the tap; the list read after the tap is the
        // one checked.
        device.events();

        device.tap("but_ok");

        String events = String.join("\n", device.events());
        // Accepting must fire a VIEW intent for the server's app rather than open a screen inside
        // the app.
        assertTrue(events, events.contains("act=android.intent.action.VIEW dat=http://127.0.0.1:8077/"));
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
    }
}
