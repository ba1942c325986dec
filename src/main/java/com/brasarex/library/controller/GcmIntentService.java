/*
 * Turns incoming push-message intents into status-bar notifications whose tap opens
 * NotificationResultActivity with the notification type, company code and type-specific extras.
 * onHandleWork passes any non-empty extras to sendNotification. That method maps send-error and
 * deleted messages to local types. For data messages it reads the numeric "type" field and the
 * JSON in "auxiliar", then dispatches to a per-type configure method that returns the notification
 * text. An empty text suppresses the notification. Some types also record flags in
 * SharedPreferences and send broadcasts when the application reports a logged-in user, usually
 * gated on the session company code stored under "code" in "sessio".
 */
package com.brasarex.library.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brasarex.library.R;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {
	private static final String LOG_TAG = "GcmIntentService";

	/**
	 * Codes carried in the payload's "type" field. sendNotification also uses them as notification
	 * IDs, so a new push of one type replaces the visible notification of that type.
	 */
	public static final int GCM_NOTIFICATION_UPDATE_CATALOG_TYPE = 1;
	public static final int GCM_NOTIFICATION_NEW_CUSTOMERS_TYPE = 2;
	public static final int GCM_NOTIFICATION_NEW_TASKS_TYPE = 3;
	public static final int GCM_NOTIFICATION_NEW_NOTES_TYPE = 4;
	public static final int GCM_NOTIFICATION_NEW_STOCK_TYPE = 5;
	public static final int GCM_NOTIFICATION_NEW_FAVORITES_TYPE = 6;
	public static final int GCM_NOTIFICATION_UPDATE_APPLICATION = 7;
	public static final int GCM_NOTIFICATION_LIVE_PRICE_LIST = 8;
	public static final int GCM_NOTIFICATION_NEW_ORDER_JOINT = 9;
	public static final int GCM_NOTIFICATION_GENERAL_TYPE = 10;
	public static final int GCM_NOTIFICATION_NEW_ORDER = 11;

	/**
	 * Channel passed to NotificationCompat.Builder; on newer platforms the notification only
	 * appears if a channel with this ID has been registered.
	 */
	public static final String NOTIFICATIONS_CHANNEL_ID = "23421";

	/**
	 * Keys under which sendNotification puts the type and company code on the intent fired when
	 * the notification is tapped.
	 */
	public static final String INTENT_EXTRA_GCM_NOTIFICATION_TYPE = "gcmNotificationType";
	public static final String INTENT_EXTRA_COMPANY_CODE = "companyCode";

	public static final String INTENT_EXTRA_CATALOG_NAME = "catalogName";
	public static final String INTENT_EXTRA_CATALOG_ID = "catalogId";
	public static final String INTENT_EXTRA_CATALOG_VERSION = "catalogVersion";

	/**
	 * Keys read from the JSON object parsed out of the bundle's AUX entry.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String VERSION = "version";
	private static final String TYPE = "type";
	private static final String COMPANY_CODE = "company_code";
	/**
	 * Bundle key whose string value holds the type-specific JSON object.
	 */
	private static final String AUX = "auxiliar";

	private static final String ACTION = "action";
	private static final String CURRENT_APP_VERSION = "current_app_version";
	private static final String CURRENT_SQLITE_VERSION = "current_sqlite_version";
	private static final String MIN_APP_VERSION = "min_app_version";
	private static final String MIN_SQLITE_VERSION = "min_sqlite_version";
	private static final String URL = "url";

	//Values used in notification payload
	public static final String ACTION_RESET_MODELS = "reset-models";
	public static final String ACTION_UPDATE_APP = "update-app";

	/**
	 * Local types for GCM error and deleted messages, outside the 1–11 range of payload types, so
	 * their notification IDs never clash with payload types.
	 */
	public static final int GCM_NOTIFICATION_ERROR_TYPE = 100;
	public static final int GCM_NOTIFICATION_DELETED_TYPE = 101;

	private NotificationManager mNotificationManager;

	public static final int JOB_ID = 1;

	/**
	 * All work for this service is queued under the same JOB_ID, as JobIntentService expects one
	 * ID per service class.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, GcmIntentService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		Bundle extras = intent.getExtras();
		// GoogleCloudMessaging classifies the intent as send-error, deleted or a normal message,
		// and that drives the branches in sendNotification.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GcmIntentService.this);
		String messageType = gcm.getMessageType(intent);

		// A message with no extras is dropped without logging or notifying.
		if (!extras.isEmpty()) {
			LogCp.i(LOG_TAG, "Received: " + extras.toString());
			sendNotification(messageType, extras);
        }
	}

	/**
	 * Function to verify if the notification has to be showed,
	 * and picks the content to show
	 * @param messageType Message type
	 * @param bundle Bundle with information about the notification
	 */
	private void sendNotification(String messageType, Bundle bundle) {
		String msg = "";
        // The title is always the application name; only the text varies by type.
        String notificationTitle = getString(R.string.app_name);
		// Stays 0 with an empty message for unrecognised message kinds or a missing "type" field,
		// so nothing is shown in that case.
		int notificationType = 0;
		String companyCode = "";

		//Creation of intent to be launched when pressing the notification
		Intent notificationIntent = new Intent(this, NotificationResultActivity.class);

        // Error and deleted messages get a non-empty text built from the bundle, so they are shown
        // whenever the notifications setting is enabled.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            msg = "Send error: " + bundle.toString();
            notificationType = GCM_NOTIFICATION_ERROR_TYPE;
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            msg = "Deleted messages on server: " + bundle.toString();
            notificationType = GCM_NOTIFICATION_DELETED_TYPE;
        } else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if (bundle.getString(TYPE) != null) {
				LogCp.d(LOG_TAG, "Message type: " + bundle.getString(TYPE));
				// For example, a payload with type "11" and aux {"id":5} becomes
				// GCM_NOTIFICATION_NEW_ORDER and is routed through configureNotificationNewOrder.
				notificationType = AppUtils.parseInt(bundle.getString(TYPE));
				companyCode = bundle.getString(COMPANY_CODE, "");

				if(notificationType == GCM_NOTIFICATION_LIVE_PRICE_LIST){
					//This is a special notification (hidden to the user) that is processed and shouldn't be showed
					performLivePriceListRequest(companyCode);
					// Returning here skips the show-notifications setting, so the price list
					// request is handled even when notifications are turned off.
					return;
				}
				msg = configureNotification(companyCode, notificationType, bundle, notificationIntent);
            }
        }

		LogCp.d(LOG_TAG, "Notification type: " + notificationType);
		LogCp.d(LOG_TAG, "Notification company code: " + companyCode);
		LogCp.d(LOG_TAG, "Notification title: " + notificationTitle);
		LogCp.d(LOG_TAG, "Notification message: " + msg);

		// Both conditions suppress the notification; configure methods return an empty string
		// whenever they decide nothing should be shown.
		if(!Configurations.getShowNotificationsConfiguration(this) || msg.isEmpty()){
			LogCp.d(LOG_TAG, "Notification message not created");
			return;
		}

		LogCp.d(LOG_TAG, "Creating GCM Notification...");

		// Add data to the intent so the activity can retrieve the intentType and companyCode
		notificationIntent.putExtra(INTENT_EXTRA_GCM_NOTIFICATION_TYPE, notificationType);
		notificationIntent.putExtra(INTENT_EXTRA_COMPANY_CODE, companyCode);

		// The manager is fetched again on every call; the field is only used within this method.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification uses request code 0 and the same activity, so Android treats their
		// PendingIntents as one. FLAG_UPDATE_CURRENT replaces its extras with the latest values.
		// Tapping an older notification therefore opens the activity with the newest type and
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATIONS_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_logo)
				.setColor(ContextCompat.getColor(this, R.color.profile_color))
				.setContentTitle(notificationTitle)
				.setContentText(msg);

		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true)
				.setVibrate(new long[]{0L});

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// Because the type is the ID, two new-order pushes (type 11) leave a single notification
		// holding the second message.
		mNotificationManager.notify(notificationType, notification);
	}

	private String configureNotification(String companyCode, int type, Bundle bundle, Intent notificationIntent){
		JSONObject aux;
		try {
			// A missing AUX defaults to "{}". The literal "[]" is mapped to an empty object, since
			// the JSONObject constructor rejects an array. Any other unparsable text is caught
			// below and also yields an empty object.
			aux = (bundle.getString(AUX, "{}").equals("[]"))? new JSONObject() : new JSONObject(bundle.getString(AUX, "{}"));
		} catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error parsing auxiliar values " + e.getMessage(), e);
			aux = new JSONObject();
		}

		// GCM_NOTIFICATION_GENERAL_TYPE has no case and falls to default, returning an empty
		// string, so it never produces a notification. The live price list type never reaches this
		// switch.
		switch (type) {
			case GCM_NOTIFICATION_UPDATE_CATALOG_TYPE: return configureNotificationUpdateCatalog(aux, notificationIntent);
			case GCM_NOTIFICATION_NEW_CUSTOMERS_TYPE: return configureNotificationNewCustomers(aux, notificationIntent);
			case GCM_NOTIFICATION_NEW_TASKS_TYPE: return configureNotificationNewTasks(aux, notificationIntent);
			case GCM_NOTIFICATION_NEW_NOTES_TYPE: return configureNotificationNewNotes(aux, notificationIntent, companyCode);
			case GCM_NOTIFICATION_NEW_STOCK_TYPE: return configureNotificationNewStock(aux, notificationIntent);
			case GCM_NOTIFICATION_NEW_FAVORITES_TYPE: return configureNotificationNewFavorites(aux, notificationIntent);
			case GCM_NOTIFICATION_NEW_ORDER_JOINT: return configureNotificationNewOrder(type, aux, notificationIntent, companyCode, "newOrderJoint", "newOrderTokensJoint");
			case GCM_NOTIFICATION_NEW_ORDER: return configureNotificationNewOrder(type, aux, notificationIntent, companyCode, "newOrder", "newOrderTokens");
			case GCM_NOTIFICATION_UPDATE_APPLICATION: return configureNotificationUpdateApplication(companyCode, aux, notificationIntent);
			default:
				LogCp.w(LOG_TAG, "Unknown notification type " + type);
				return "";
		}
	}

	private String configureNotificationUpdateCatalog(JSONObject aux, Intent notificationIntent){
		try {
			// NAME and ID are required: if either is missing, getString throws and the method
			// returns an empty string, so no notification is shown. VERSION is optional and
			// defaults to 0.
			String catalogName = aux.getString(NAME);
			int catalogId = AppUtils.parseInt(aux.getString(ID));
			int catalogVersion = (!aux.has(VERSION))? 0 : AppUtils.parseInt(aux.getString(VERSION));

			notificationIntent.putExtra(INTENT_EXTRA_CATALOG_NAME, catalogName);
			notificationIntent.putExtra(INTENT_EXTRA_CATALOG_ID, catalogId);
			notificationIntent.putExtra(INTENT_EXTRA_CATALOG_VERSION, catalogVersion);

			// For example, a catalog named "Spring" gives the localized update-catalog text, a
			// space, then "Spring".
			return getString(R.string.push_notification_update_catalog) + " " + catalogName;
		} catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error parsing auxiliar values " + e.getMessage(), e);
			return "";
		}
	}

	private String configureNotificationNewCustomers(JSONObject aux, Intent notificationIntent) {
		return getString(R.string.push_notification_new_customers);
	}

	private String configureNotificationNewTasks(JSONObject aux, Intent notificationIntent) {
		return getString(R.string.push_notification_new_tasks);
	}

	private String configureNotificationNewNotes(JSONObject aux, Intent notificationIntent, String companyCode) {
		LogCp.d(LOG_TAG, "GCM New Notes Notification received");
		SharedPreferences spSession = getSharedPreferences("sessio", Context.MODE_PRIVATE);
		String spSessionCode = spSession.getString("code", "");
		// Notes for a company other than the session's still show a notification, but they set no
		// flag and send no broadcast.
		if(!spSessionCode.equals(companyCode)) return getString(R.string.push_notification_new_notes);

		//Save notification information
		SharedPreferences.Editor editor = getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).edit();
		// Persists the unread flag so it survives until something else reads and clears it.
		editor.putBoolean("gcmNotificationsNewNotes", true);
		editor.apply();

		// If logged in, send broadcast to the activity
		if(((GlobalState)this.getApplicationContext()).getIsLogged()) {
			Intent intent = new Intent();
			intent.setAction("NEW_NOTES_BROADCAST");
			sendBroadcast(intent);
		}

		return getString(R.string.push_notification_new_notes);

	}

	private String configureNotificationNewStock(JSONObject aux, Intent notificationIntent) {
		return getString(R.string.push_notification_new_stock);
	}

	private String configureNotificationNewFavorites(JSONObject aux, Intent notificationIntent) {
		return getString(R.string.push_notification_new_favorites);
	}

	/**
	 * spToken names a boolean flag and spTokens names a string set, so the joint and regular order
	 * types keep separate entries in "spGcmPreferences".
	 */
	private String configureNotificationNewOrder(int type, JSONObject aux, Intent notificationIntent, String companyCode, String spToken, String spTokens) {
		SharedPreferences spSession = getSharedPreferences("sessio", Context.MODE_PRIVATE);
		String sessionCode = spSession.getString("code", "");
		// Unlike notes, an order for another company returns an empty string, so nothing is stored
		// and no notification appears.
		if(!sessionCode.equals(companyCode)){
			LogCp.w(LOG_TAG, sessionCode + " is different from received company code; ignoring request");
			return "";
		}

		SharedPreferences spGcmPreferences = getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spGcmPreferences.edit();

		editor.putBoolean(spToken, true);

		Set<String> newOrderTokens = spGcmPreferences.getStringSet(spTokens, null);
		// The set returned by getStringSet must not be modified, so it is copied into a new
		// HashSet before adding. An aux JSON string already in the set is stored only once.
		Set<String> tokensUpdated = new HashSet<>();
		if(newOrderTokens != null) tokensUpdated.addAll(newOrderTokens);
		tokensUpdated.add(aux.toString());
		editor.putStringSet(spTokens, tokensUpdated);

		// Shared by both order types, so it holds the company code of the most recent order push
		// of either kind.
		editor.putString("newOrderCompanyCode", companyCode);
		editor.apply();

		// If logged in, send broadcast to the activity
		if(((GlobalState)this.getApplicationContext()).getIsLogged()) {
			Intent intent = new Intent();
			intent.setAction("NEW_ORDER_INSERT_BROADCAST");
			// The notification type lets receivers tell a joint order from a regular one.
			intent.putExtra("notificationId", type);
			sendBroadcast(intent);
		}

		if(type == GCM_NOTIFICATION_NEW_ORDER_JOINT) return getString(R.string.push_notification_new_order_joint);
		return getString(R.string.push_notification_new_order);
	}

	private String configureNotificationUpdateApplication(String companyCode, JSONObject aux, Intent notificationIntent){
		try {
			String action = (aux.has(ACTION))? aux.getString(ACTION) : "";

			int currentAppVersion = 0;
			// Each version is read only when the key is present and its string form is non-empty;
			// otherwise it stays 0. A non-numeric value makes getInt throw, and the catch below
			// returns an empty string.
			if(aux.has(CURRENT_APP_VERSION) && !aux.getString(CURRENT_APP_VERSION).isEmpty())
				currentAppVersion = aux.getInt(CURRENT_APP_VERSION);

			int currentSqliteVersion = 0;
			if(aux.has(CURRENT_SQLITE_VERSION) && !aux.getString(CURRENT_SQLITE_VERSION).isEmpty())
				currentSqliteVersion = aux.getInt(CURRENT_SQLITE_VERSION);

			int minAppVersion = 0;
			if(aux.has(MIN_APP_VERSION) && !aux.getString(MIN_APP_VERSION).isEmpty())
				minAppVersion = aux.getInt(MIN_APP_VERSION);

			int minSqliteVersion = 0;
			if(aux.has(MIN_SQLITE_VERSION) && !aux.getString(MIN_SQLITE_VERSION).isEmpty())
				minSqliteVersion = aux.getInt(MIN_SQLITE_VERSION);

			String url = (aux.has(URL))? aux.getString(URL) : "";

			LogCp.d(LOG_TAG, "Action: " + action);
			LogCp.d(LOG_TAG, "Current app version: " + currentAppVersion);
			LogCp.d(LOG_TAG, "Min app version: " + minAppVersion);
			LogCp.d(LOG_TAG, "Current sqlite version: " + currentSqliteVersion);
			LogCp.d(LOG_TAG, "Min sqlite version: " + minSqliteVersion);
			LogCp.d(LOG_TAG, "App URL: " + url);

			// contains matches a substring, so one action string can request both checks. For
			// example, "update-app,reset-models" runs checkAppUpdate and checkSqliteModels.
			boolean needApplicationUpdate = (action.contains(ACTION_UPDATE_APP))? AppUtils.checkAppUpdate(this, minAppVersion) : false;

			boolean needResetModels = (action.contains(ACTION_RESET_MODELS))? AppUtils.checkSqliteModels(this, minSqliteVersion, companyCode): false;

			LogCp.d(LOG_TAG, "Need application update: " + needApplicationUpdate);
			LogCp.d(LOG_TAG, "Need reset models: " + needResetModels);

			// If neither check reports a need, nothing is stored and the empty return suppresses
			// the notification.
			if(needApplicationUpdate || needResetModels){
				//Save notification information
				SharedPreferences.Editor editor = getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE).edit();
				editor.putBoolean("notificationUpdateApplication", true);
				editor.putString("notificationUpdateApplicationAction", action);
				editor.putInt("notificationUpdateApplicationMinAppVersion", minAppVersion);
				editor.putInt("notificationUpdateApplicationMinSqliteVersion", minSqliteVersion);
				editor.putString("notificationUpdateApplicationUrl", url);
				editor.putString("companyCode", companyCode);
				// commit writes synchronously, so the stored update details are on disk before the
				// notification is posted.
				editor.commit();

				return getString(R.string.push_notification_update_application);
			}

			return "";
		} catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error parsing auxiliar values " + e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Stores the live price list request and broadcasts it
	 * @param companyCode Company code
	 */
	private void performLivePriceListRequest(String companyCode) {
		LogCp.d(LOG_TAG, "Live price list request received for company code: " + companyCode);

		// The request is dropped unless the application reports a logged-in user and the payload's
		// company matches the session's stored "code".
		if(!((GlobalState)this.getApplicationContext()).getIsLogged()){
			LogCp.w(LOG_TAG, "User is not logged in; ignoring request");
			return;
		}

		SharedPreferences spSession = getSharedPreferences("sessio", Context.MODE_PRIVATE);
		String sessionCode = spSession.getString("code", "");
		if(!sessionCode.equals(companyCode)){
			LogCp.w(LOG_TAG, sessionCode + " is different from received company code; ignoring request");
			return;
		}

		SharedPreferences.Editor editor = getSharedPreferences("clients_settings", Context.MODE_PRIVATE).edit();
		editor.putBoolean("clients_live_price_list_received", true);
		editor.putString("clients_live_price_list_company_code", companyCode);
		// The flag and company code are committed before the broadcast, so a receiver can read
		// them from "clients_settings" as soon as it runs.
		editor.commit();

		// Receivers match this action string and receive the company code as an extra.
		Intent intent = new Intent("live_price_list_intent_filter");
		intent.putExtra("companyCode", companyCode);

		sendBroadcast(intent);
	}
}
