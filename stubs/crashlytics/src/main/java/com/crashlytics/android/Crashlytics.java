/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android), a vendor's crash reporting service,
 * written for this project from its callers. Nothing is sent anywhere: the custom keys are kept
 * and each non-fatal exception is written to the log with them.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }

    public static void logException(Throwable throwable) {
        synchronized (KEYS) {
            Log.w(TAG, "Non-fatal exception, keys " + KEYS, throwable);
        }
    }
}
