/*
 * Handles a tap on a push notification by comparing the company code in the intent extras with the
 * one saved under "code" in the "sessio" preferences. When a user is logged in and the codes
 * match, the gcmNotificationType extra selects a handler that records flags or catalog details in
 * the "spGcmPreferences" file, and the activity then closes without starting anything. When no
 * user is logged in, only the new stock flag can be recorded, and the app's launch activity is
 * started afterwards. A mismatched company code records nothing, but the same close or relaunch
 * still follows.
 */
package com.brasarex.library.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brasarex.library.utils.LogCp;

public class NotificationResultActivity extends FragmentActivity {
    private static final String LOG_TAG = "NotificationResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // The application object is cast to GlobalState, so the app must use GlobalState as
            // its Application class or this cast throws at runtime.
            GlobalState globalState = (GlobalState) getApplicationContext();

            String gcmCompanyCode = getIntent().getExtras().getString("companyCode", "");
            SharedPreferences sharedPreferencesCompany = getSharedPreferences("sessio", Context.MODE_PRIVATE);
            String currentCompanyCode = sharedPreferencesCompany.getString("code", "");

            LogCp.d(LOG_TAG, "GCM company code: " + gcmCompanyCode);
            LogCp.d(LOG_TAG, "Current company code: " + currentCompanyCode);

            if(globalState.getIsLogged()){
                LogCp.d(LOG_TAG, "User is already logged");
                if (!gcmCompanyCode.equals(currentCompanyCode)) {
                    LogCp.d(LOG_TAG, "Current company code is different from the one in GCM company code");
                } else {
                    // Notification types: 1 update catalog, 3 new tasks, 7 update application,
                    // 5 new stock, 9 and 11 new order
                    int notificationType = getIntent().getExtras().getInt("gcmNotificationType", GcmIntentService.GCM_NOTIFICATION_GENERAL_TYPE);
                    // A type not listed in this chain, including the general default used when the
                    // extra is absent, matches no branch and is dropped.
                    if (notificationType == GcmIntentService.GCM_NOTIFICATION_UPDATE_CATALOG_TYPE) {
                        configNotificationUpdateCatalog();
                    } else if (notificationType == GcmIntentService.GCM_NOTIFICATION_NEW_TASKS_TYPE) {
                        configNotificationNewTasks();
                    } else if(notificationType == GcmIntentService.GCM_NOTIFICATION_UPDATE_APPLICATION) {
                        configNotificationUpdateApplication();
                    } else if(notificationType == GcmIntentService.GCM_NOTIFICATION_NEW_STOCK_TYPE) {
                        configNotificationNewStock();
                    } else if(notificationType == GcmIntentService.GCM_NOTIFICATION_NEW_ORDER_JOINT || notificationType == GcmIntentService.GCM_NOTIFICATION_NEW_ORDER) {
                        configNotificationNewOrder();
                    }
                }
                // Runs whether or not the codes matched; in the logged-in branch nothing new is
                // started and the activity just closes.
                finish();
            } else {
                if (!gcmCompanyCode.equals(currentCompanyCode)) {
                    LogCp.d(LOG_TAG, "Current company code is different from the one in GCM company code");
                } else {
                    int notificationType = getIntent().getExtras().getInt("gcmNotificationType", GcmIntentService.GCM_NOTIFICATION_GENERAL_TYPE);
                    // Without a logged-in user only the new stock type is recorded; catalog
                    // updates, new tasks and every other type are ignored here.
                    if(notificationType == GcmIntentService.GCM_NOTIFICATION_NEW_STOCK_TYPE) {
                        configNotificationNewStock();
                    }
                }

                Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // finish() only schedules the close and does not leave onCreate, so startActivity
                // below still runs and the launch activity opens in its place.
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Stores the catalog id, name and version next to the update flag so they can be read
     * together; missing numeric extras fall back to 0.
     */
    private void configNotificationUpdateCatalog() {
        LogCp.d(LOG_TAG, "GCM Update Catalog Notification received");

        int catalogId = getIntent().getExtras().getInt("catalogId", 0);
        String catalogName = getIntent().getExtras().getString("catalogName", "");
        int catalogVersion = getIntent().getExtras().getInt("catalogVersion", 0);

        SharedPreferences.Editor editor = this.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).edit();

        editor.putBoolean("notificationUpdateCatalog", true);
        editor.putString("catalogName", catalogName);
        editor.putInt("catalogId", catalogId);
        editor.putInt("catalogVersion", catalogVersion);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the values are visible before finish() runs.
        editor.apply();
    }

    private void configNotificationNewTasks() {
        LogCp.d(LOG_TAG, "GCM New Tasks Notification received");

        SharedPreferences.Editor editor = this.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).edit();
        // Only ever sets the flag to true; nothing in this class clears it.
        editor.putBoolean("gcmNewTasks", true);
        editor.apply();
    }

    private void configNotificationUpdateApplication() {

    }

    private void configNotificationNewStock() {
        LogCp.d(LOG_TAG, "GCM New Stock Notification received");

        SharedPreferences.Editor editor = this.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("gcmNewStock", true);
        editor.apply();
    }

    private void configNotificationNewOrder() {

    }

}
