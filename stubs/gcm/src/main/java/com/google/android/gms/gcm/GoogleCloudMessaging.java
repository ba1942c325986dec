/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a vendor's push service that
 * was shut down, written for this project from its callers. There is no push server: register
 * hands out a token made on the device, upstream messages are only logged, and the type of a
 * message delivered to the app is read from its "message_type" extra (a plain message has none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String TAG = "GoogleCloudMessaging";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** A registration token for this app and these senders. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        return context.getPackageName() + ":" + UUID.randomUUID();
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        Log.i(TAG, "Upstream message " + msgId + " to " + to + ": " + data);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
