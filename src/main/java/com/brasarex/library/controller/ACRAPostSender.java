/*
 * Sends ACRA crash reports as a URL-encoded form POST. For each report, send builds a URL with a
 * fresh random token and a key derived from the shared secret and that token. It then collects
 * selected report fields, the current send time and dumps of three preference files, and posts
 * them as UTF-8 form data. Any failure, including an HTTP status of 400 or higher, is logged and
 * raised as ReportSenderException so ACRA's core decides what to do next. The client's connection
 * manager is shut down after every attempt.
 */
package com.brasarex.library.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ACRAPostSender implements ReportSender {

	private static final String LOG_TAG = "ACRAPostSender";

	private static final String SHARED_SECRET = "YOUR_SHARED_SECRET";
	private static final String BASE_URL = "http://crashes.example/acra.php?email=reports@crashes.example";
	public static final String ACRA_SESSION_SHARED_PREFERENCES = "Session Shared Preferences";
	public static final String ACRA_SETTINGS_SHARED_PREFERENCES = "Settings Shared Preferences";

	private static final String REPORT_ID = "REPORT_ID";
	private static final String DATE = "DATE";
	private static final String USER_APP_START_DATE = "USER APP START DATE";
	private static final String USER_CRASH_DATE = "USER CRASH DATE";
	private static final String USER_COMMENT = "USER COMMENT";
	private static final String ALWAYS_ACCEPT = "ALWAYS ACCEPT";
	private static final String STACK_TRACE = "STACK TRACE";
	private static final String LOGCAT = "LOGCAT";
	private static final String APP_VERSION_CODE = "APP VERSION CODE";
	private static final String APP_VERSION_NAME = "APP VERSION NAME";
	private static final String PACKAGE_NAME = "PACKAGE NAME";
	private static final String PHONE_MODEL = "PHONE MODEL";
	private static final String ANDROID_VERSION = "ANDROID VERSION";
	private static final String BRAND = "BRAND";
	private static final String PRODUCT = "PRODUCT";
	private static final String TOTAL_MEM_SIZE = "TOTAL MEM SIZE";
	private static final String AVAILABLE_MEM_SIZE = "AVAILABLE MEM SIZE";
	private static final String BUILD = "BUILD";
	private static final String DISPLAY = "DISPLAY";
	private static final String INSTALLATION_ID = "INSTALLATION ID";
	private static final String DEVICE_FEATURES = "DEVICE FEATURES";
	private static final String DUMPSYS_MEMINFO = "DUMPSYS MEMINFO";
	private static final String ENVIRONMENT = "ENVIRONMENT";
	private static final String INITIAL_CONFIGURATION = "INITIAL CONFIGURATION";
	private static final String CRASH_CONFIGURATION = "CRASH CONFIGURATION";
	private static final String SETTINGS_SYSTEM = "SETTINGS SYSTEM";
	private static final String SETTINGS_SECURE = "SETTINGS SECURE";

	@Override
	public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
		// A new token and key are made for each report, because getUrl is called once per send.
		String url = getUrl();
		// Token and key are not logged
		LogCp.d(LOG_TAG, BASE_URL);

		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			HttpContext httpContext = new BasicHttpContext();

			List<NameValuePair> parameters = new ArrayList<>();

			parameters.add(new BasicNameValuePair(REPORT_ID, errorContent.getString(ReportField.REPORT_ID)));
			// DATE is the time of sending, taken when this line runs, not a value from the report.
			parameters.add(new BasicNameValuePair(DATE, String.valueOf(new Date())));
			parameters.add(new BasicNameValuePair(USER_APP_START_DATE, errorContent.getString(ReportField.USER_APP_START_DATE)));
			parameters.add(new BasicNameValuePair(USER_CRASH_DATE, errorContent.getString(ReportField.USER_CRASH_DATE)));
			parameters.add(new BasicNameValuePair(USER_COMMENT, errorContent.getString(ReportField.USER_COMMENT)));

			// The form keys are the constant names, while the files read are "sessio" and
			// "settings"; getAll dumps every entry as a single string.
			SharedPreferences sessionSharedPreferences = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
			parameters.add(new BasicNameValuePair(ACRA_SESSION_SHARED_PREFERENCES, String.valueOf(sessionSharedPreferences.getAll())));

			SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			parameters.add(new BasicNameValuePair(ACRA_SETTINGS_SHARED_PREFERENCES, String.valueOf(settingsSharedPreferences.getAll())));

			// The app's default preferences file, named after the package with "_preferences"
			// added.
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

			// Defaults to false when acra.alwaysaccept was never stored.
			parameters.add(new BasicNameValuePair(ALWAYS_ACCEPT, String.valueOf(prefs.getBoolean("acra.alwaysaccept", false))));
			parameters.add(new BasicNameValuePair(STACK_TRACE, errorContent.getString(ReportField.STACK_TRACE)));
			parameters.add(new BasicNameValuePair(LOGCAT, errorContent.getString(ReportField.LOGCAT)));
			parameters.add(new BasicNameValuePair(APP_VERSION_CODE, errorContent.getString(ReportField.APP_VERSION_CODE)));
			parameters.add(new BasicNameValuePair(APP_VERSION_NAME, errorContent.getString(ReportField.APP_VERSION_NAME)));
			parameters.add(new BasicNameValuePair(PACKAGE_NAME, errorContent.getString(ReportField.PACKAGE_NAME)));
			parameters.add(new BasicNameValuePair(PHONE_MODEL, errorContent.getString(ReportField.PHONE_MODEL)));
			parameters.add(new BasicNameValuePair(ANDROID_VERSION, errorContent.getString(ReportField.ANDROID_VERSION)));
			parameters.add(new BasicNameValuePair(BRAND, errorContent.getString(ReportField.BRAND)));
			parameters.add(new BasicNameValuePair(PRODUCT, errorContent.getString(ReportField.PRODUCT)));
			parameters.add(new BasicNameValuePair(TOTAL_MEM_SIZE, errorContent.getString(ReportField.TOTAL_MEM_SIZE)));
			parameters.add(new BasicNameValuePair(AVAILABLE_MEM_SIZE, errorContent.getString(ReportField.AVAILABLE_MEM_SIZE)));
			parameters.add(new BasicNameValuePair(BUILD, errorContent.getString(ReportField.BUILD)));
			parameters.add(new BasicNameValuePair(DISPLAY, errorContent.getString(ReportField.DISPLAY)));
			parameters.add(new BasicNameValuePair(INSTALLATION_ID, errorContent.getString(ReportField.INSTALLATION_ID)));
			parameters.add(new BasicNameValuePair(DEVICE_FEATURES, errorContent.getString(ReportField.DEVICE_FEATURES)));
			parameters.add(new BasicNameValuePair(DUMPSYS_MEMINFO, errorContent.getString(ReportField.DUMPSYS_MEMINFO)));
			parameters.add(new BasicNameValuePair(ENVIRONMENT, errorContent.getString(ReportField.ENVIRONMENT)));
			parameters.add(new BasicNameValuePair(INITIAL_CONFIGURATION, errorContent.getString(ReportField.INITIAL_CONFIGURATION)));
			parameters.add(new BasicNameValuePair(CRASH_CONFIGURATION, errorContent.getString(ReportField.CRASH_CONFIGURATION)));
			parameters.add(new BasicNameValuePair(SETTINGS_SYSTEM, errorContent.getString(ReportField.SETTINGS_SYSTEM)));
			parameters.add(new BasicNameValuePair(SETTINGS_SECURE, errorContent.getString(ReportField.SETTINGS_SECURE)));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
			post.setEntity(entity);
			// The request goes through FirebasePerfHttpClient, which runs it on the given client
			// and context.
			HttpResponse response = FirebasePerfHttpClient.execute(client, post, httpContext);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any 4xx or 5xx status throws; the catch below wraps it again, so the message
			// becomes, for example, "Error on ACRAPostSender: Error on ACRAPostSender: HTTP 500".
			if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
				throw new ReportSenderException("Error on ACRAPostSender: HTTP " + statusCode);
			}
		} catch (final Exception e) {
			LogCp.e(LOG_TAG, "Error: " + e.getMessage(), e);
			// Throw the exception and let the ACRA core take care about processing the error as fit
			throw new ReportSenderException("Error on ACRAPostSender: " + e.getMessage(), e);
		} finally {
			// Runs on both success and failure, so the client is not reused after a send.
			client.getConnectionManager().shutdown();
		}
	}

	private String getUrl() {
		String token = getToken();
		String key = getKey(token);
		// Produces BASE_URL followed by "&token=<token>&key=<key>&", including the trailing
		// ampersand.
		return String.format("%s&token=%s&key=%s&", BASE_URL, token, key);
	}

	private String getKey(String token) {
		// The key is the hash of the secret and the token joined by a plus sign, so it changes
		// with every token.
		return AppUtils.toMD5(String.format("%s+%s", SHARED_SECRET, token));
	}

	private String getToken() {
		// The token is a random UUID string hashed by AppUtils.toMD5.
		return AppUtils.toMD5(UUID.randomUUID().toString());
	}
}
