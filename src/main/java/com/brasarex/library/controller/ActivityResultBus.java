package com.brasarex.library.controller;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus that carries the activity results received by MyActivity.onActivityResult to the
 * fragments subscribed to ActivityResultEvent. Posting is done on the main thread after the
 * current message, so a fragment that registers in onStart (which runs after onActivityResult)
 * still receives the result.
 */
public class ActivityResultBus extends Bus {

    private static ActivityResultBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    public void postQueue(final Object event) {
        handler.post(() -> post(event));
    }
}
