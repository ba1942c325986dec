/*
 * Runs a JavaScript sync call every ten minutes through GlobalFunctions and skips a round when
 * AppUtils reports no connection. The runnable reposts itself on the handler after each run, so
 * once start() is called the cycle continues until stop() removes it.
 */
package com.brasarex.library.controller;

import android.content.Context;
import android.os.Handler;

import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class PeriodicSyncTask {
    private static final String LOG_TAG = "PeriodicSyncTask";
    public static final String SYNC_FUNCTION = "webservice.sincro.toServer(false, false);";
    public static final String SYNC_FUNCTION_WITH_TOAST = "webservice.sincro.toServer(true, false);";
    private static final int SYNC_TIME = 10 * 60 * 1000; // 10 minutes

    private Context context;
    private GlobalFunctions globalFunctions;
    private Handler handler;
    private Runnable runnable;

    public PeriodicSyncTask(final Context context, final GlobalFunctions globalFunctions) {
        this.context = context;
        this.globalFunctions = globalFunctions;
        // Handler() without a Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and each sync then runs on that thread.
        this.handler = new Handler();

        this.runnable = new Runnable() {
            @Override
            public void run() {
                LogCp.d(LOG_TAG, "Launching periodic sync task...");

                if(AppUtils.checkConnectionWithoutToast(context)) {
                    LogCp.d(LOG_TAG, "There is connection");
                    PeriodicSyncTask.this.globalFunctions.callGlobalStateJSFunction(SYNC_FUNCTION, false);
                } else {
                    LogCp.d(LOG_TAG, "There is no connection - No sync");
                }

                // Rescheduled even when offline, so a missing connection only skips one round.
                handler.postDelayed(this, SYNC_TIME);
            }
        };
    }

    public void start() {
        LogCp.d(LOG_TAG, "Starting periodic sync task...");
        // The first sync comes after a full ten minutes, not immediately.
        this.handler.postDelayed(this.runnable, SYNC_TIME);
    }

    public void stop() {
        LogCp.d(LOG_TAG, "Stopping periodic sync task...");
        this.handler.removeCallbacks(this.runnable);
    }
}
