package com.brasarex.library.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasarex.library.utils.LogCp;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE) and hands each one to
 * GcmIntentService, which turns it into a notification, flags and broadcasts.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogCp.d(LOG_TAG, "GCM message received: " + intent.getExtras());
		GcmIntentService.enqueueWork(context, intent);
	}
}
