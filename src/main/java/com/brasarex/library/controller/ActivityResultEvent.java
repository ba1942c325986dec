package com.brasarex.library.controller;

import android.content.Intent;

/**
 * Result of an activity started by a MyActivity, posted on the ActivityResultBus so that the
 * fragments that asked for it (e.g. PickupPhotoFragment) receive it in their onActivityResult.
 */
public class ActivityResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
