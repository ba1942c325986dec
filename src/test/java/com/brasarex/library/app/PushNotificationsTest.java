/*
 * Each test signs in, feeds the device pushes made of a type code and a JSON payload, and checks
 * the outcome. It checks through the notification manager, the shared preferences, the screen dump
 * and the core's database. One test covers registration, a notes push and a catalog push. The
 * others cover a forced app update, two order pushes, and a push meant for another company.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;

import host.device.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** The device registers for pushes, and a push becomes a notification and its flags (a newer app offered by push too). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * This is the current test's application, the source of the preferences, strings and system
     * services read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRegistrationReachesTheCoreAndANewNotesPushCountsTheUnreadNotesAndACatalogNotificationAsksForTheCatalog() throws Exception {
        Device device = SignedIn.home();
        String registrationId = app.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).getString("registrationId", "");
        // The registration id kept in the push preferences must equal the Android device id in the
        // core's push_registration state.
        assertEquals(registrationId, new JSONObject(CoreDatabase.value("SELECT value FROM CoreState WHERE key = 'push_registration'")).getString("device_android"));

        // The type code comes first and the JSON extras second; this push carries none.
        device.push("4", "{}");

        Notification notification = notifications().getNotification(4);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.push_notification_new_notes), shadowOf(notification).getContentText().toString());
        // the notes of the data set that others wrote to ana and she has not read
        assertEquals(2, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("newNotesCount", 0));

        // the status bar lists it; opening it brings the catalog of its extras to the home's question
        device.push("1", "{\"name\":\"Professional care 2024\",\"id\":\"2\"}");
        // The status bar entry uses the app name as title, with the catalog name appended to the
        // update text.
        assertTrue(device.screen(), device.screen().contains("notification 1: \"" + app.getString(R.string.app_name) + "\" \""
                + app.getString(R.string.push_notification_update_catalog) + " Professional care 2024\""));
        device.notification(1);
        assertTrue(device.screen(), device.screen().contains(app.getString(R.string.settings_update_catalog_question) + " Professional care 2024?"));
        assertNull("an opened notification goes", notifications().getNotification(1));
    }

    @Test
    public void anUpdatePushAsksForTheNewAppAndTheForcedUpdateClosesTheApp() {
        Device device = SignedIn.home();

        // The payload names a minimum app version and a download url, and the dialog that follows
        // must use the forced-download text.
        device.push("7", "{\"action\":\"update-app\",\"min_app_version\":\"30700\",\"url\":\"http://127.0.0.1:8077/apps/girbau-30700.apk\"}");
        device.notification(1);

        assertTrue(device.screen(), device.screen().contains(app.getString(R.string.update_force_download_txt)));
        // This call is made only for its effect before the tap; the list read after the tap is the
        // one checked.
        device.events();
        device.tap("but_ok");
        String events = String.join("\n", device.events());
        assertTrue(events, events.contains("act=android.intent.action.VIEW dat=http://127.0.0.1:8077/"));
        // After sending the user to the download, a forced update leaves no activity on top.
        assertNull(device.screen(), device.top());
    }

    @Test
    public void newOrderPushesAddTheOrderAndTheJointOrderThatTheServerMade() {
        Device device = SignedIn.home();

        // Two order pushes with different codes, each naming an order id.
        device.push("11", "{\"order\":\"or-20\"}");
        device.push("9", "{\"order\":\"or-21\"}");

        device.tap("toggleSlidingMenuButton");
        device.tapText("Orders");
        String screen = device.screen();
        // the data set's seven and the two pushed ones: the joint order is Hotel Pirineu's only order
        assertTrue(screen, screen.contains("#ordersListCount \"(9 of 9)\""));
        assertTrue(screen, screen.contains("\"Joint order\"") && screen.contains("\"Hotel Pirineu\""));
    }

    @Test
    public void aPushOfAnotherCompanyAddsNoOrder() {
        Device device = SignedIn.home();

        // This push form adds a company code other than the signed-in one.
        device.push("11", "OTHER", "{\"order\":\"or-1\"}");

        // No notification is posted and no order token is stored, so the push is dropped before
        // any handling.
        assertNull(notifications().getNotification(11));
        assertTrue(app.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).getStringSet("newOrderTokens", Collections.emptySet()).isEmpty());
    }

    /**
     * The shadow of the system notification manager, through which posted notifications are read
     * by id.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
