/*
 * Drives the core through the developer console and checks what the native side answers. A popup's
 * buttons run the scripts passed to it, a message becomes a toast, and the core reads the session
 * user, a simulated GPS fix and the lack of a network. Script output from console.log lands in the
 * console's text view, which the assertions read.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the core asks of the native shell (popups, messages, session, position, connection). */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    @Test
    public void aPopupsButtonsRunTheCoresFunctionsAndAMessageShows() {
        Device device = SignedIn.home();
        DebugConsole.open(device);

        // The fifth and sixth arguments are the scripts for the first and second buttons;
        // but_cancel runs the second one.
        DebugConsole.run(device, "brasaRex.popup('Stock', 'Reserve 2 units?', 'Yes', 'No', "
                + "\"console.log('reserved')\", \"console.log('not reserved')\", false, 'question')");
        assertTrue(device.screen(), device.screen().contains("\"Reserve 2 units?\""));
        device.tap("but_cancel");
        assertTrue(console(device), console(device).contains("not reserved"));

        DebugConsole.run(device, "brasaRex.showMessage('Sent: ' + 3, 'long')");
        // The argument is evaluated in the core, so the toast shows the joined text rather than
        // the source expression.
        assertEquals("Sent: 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCoreReadsTheSessionThePositionAndTheConnection() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the location are set before sign-in, so both are in place when the
        // core asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.54);
        here.setLongitude(2.44);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Device device = SignedIn.home();
        DebugConsole.open(device);

        // getPosition calls the global function named by its argument; the expected log shows the
        // position arrives as latitude,longitude.
        DebugConsole.run(device, "function where(p) { console.log('at ' + p + ' as ' + Core.session().user); } brasaRex.getPosition('where')");
        assertTrue(console(device), console(device).contains("at 41.54,2.44 as ana"));

        // With no active network, checkConnection must report false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DebugConsole.run(device, "console.log('online: ' + brasaRex.checkConnection())");
        assertTrue(console(device), console(device).contains("online: false"));
    }

    private static String console(Device device) {
        return ((TextView) device.find("console")).getText().toString();
    }
}
