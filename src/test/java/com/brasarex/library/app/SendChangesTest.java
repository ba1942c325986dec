/*
 * Robolectric tests that a note marked read on the device is flagged as sent in the local
 * database, either one second later or, if the device was offline, by the next periodic sync. Each
 * test starts from a signed-in home screen and opens the alerts panel through openAlerts. It then
 * advances the device's clock with waitFor and reads a count through CoreDatabase.value. Being
 * offline is simulated with Robolectric's shadow ConnectivityManager. The third test sends
 * System.err into a buffer and restores it in a finally block, so the stream is put back even when
 * an assertion fails.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Local changes go to the server right after the change, or with the periodic sync when the device was offline. */
@RunWith(RobolectricTestRunner.class)
public class SendChangesTest {

    // the notes that others wrote to ana and she has not read (the alerts panel marks them read)
    private static final String SENT_NOTES = "SELECT count(*) FROM Notes WHERE note_id IN (5, 6) AND readed = 1 AND is_updated = 0";

    @Test
    public void notesMarkedReadAreSentASecondLater() {
        Device device = SignedIn.home();

        // Opening the alerts panel marks notes 5 and 6 read; one simulated second later both rows
        // have is_updated = 0, so SENT_NOTES counts "2".
        openAlerts(device);
        device.waitFor(1000);

        assertEquals("2", CoreDatabase.value(SENT_NOTES));
    }

    @Test
    public void changesMadeOfflineWaitForThePeriodicSync() {
        Device device = SignedIn.home();
        // Clearing the active network info makes the device look offline, so the send one second
        // later does not happen and the count stays "0".
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        openAlerts(device);
        device.waitFor(1000);
        assertEquals("0", CoreDatabase.value(SENT_NOTES));

        // A connected Wi-Fi network is restored, and 10 * 60 * 1000 = 600 000 ms (ten minutes)
        // gives the periodic sync time to run and send both notes.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        device.waitFor(10 * 60 * 1000);
        assertEquals("2", CoreDatabase.value(SENT_NOTES));
    }

    @Test
    public void theUsageTrackedOnTheDeviceGoesWithTheNextSyncAndOnlyScreensTakeTheQueuedUpdates() {
        // System.err is saved and swapped for an in-memory stream with autoflush, so any
        // ClassCastException the sync prints can be searched for below.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Device device = SignedIn.home();
            // Selecting the second client (index 1) adds the 'Client Selected' row to Tracking
            // that the next sync should send.
            device.tap("customersSection");
            device.pick("clientListView", 1);
            device.tap("selectClientButton");

            openAlerts(device);
            device.waitFor(30_000);

            assertEquals("1", CoreDatabase.value("SELECT count(*) FROM Tracking WHERE action = 'Client Selected' AND is_updated = 0"));
            // the sync ran in the app's background page, whose context is no screen
            assertFalse(log.toString(), log.toString().contains("ClassCastException"));
        } finally {
            // Without this restore, later tests in the same JVM would keep writing their errors
            // into this test's buffer.
            System.setErr(err);
        }
    }

    /**
     * The alerts entry is the last row of the side menu and may not be on screen:
     * setSelection(getCount() - 1) scrolls to it, settle lets the list lay out, and tapText then
     * finds it by the localized resource string.
     */
    private static void openAlerts(Device device) {
        device.tap("toggleSlidingMenuButton");
        ListView menu = (ListView) device.find("sectionsExpandableListView");
        menu.setSelection(menu.getCount() - 1);
        device.settle();
        device.tapText(RuntimeEnvironment.getApplication().getString(R.string.sliding_menu_alerts));
    }
}
