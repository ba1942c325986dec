package com.brasarex.library.utils;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.brasarex.library.BuildConfig;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;

/**
 * Log wrapper of the library. Messages reach android.util.Log only when the build has
 * LOGS_ACTIVATED set; otherwise they are dropped.
 */
public final class LogCp {

    private LogCp() {}

    public static void v(String tag, String msg) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (BuildConfig.LOGS_ACTIVATED) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Hands a message of the JavaScript core's console to the bus, where DebugCoreJS shows it.
     * Posted whatever LOGS_ACTIVATED says; the bus runs on the main thread, like the WebView's
     * console callback.
     */
    public static void coreLogEvent(ConsoleMessage.MessageLevel level, String message) {
        GlobalState.getBus().post(new Events.CoreLogEvent(level, message));
    }
}
