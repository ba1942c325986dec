package com.brasarex.library.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers bound to one Context. The constructor casts its application context to GlobalState. Most
 * other methods cast the context to CpActivity, so they need an activity context.
 */
public class GlobalFunctions {
    private static final int CALL_GLOBAL_STATE_JS_FUNCTION_DELAY = 2000;
	private static final String LOG_TAG = "GlobalFunctions";

	private Context mContext;
	private SharedPreferences spSettings;
	private SharedPreferences spSession;
	private GlobalState gs;

	public GlobalFunctions(Context context){
		mContext = context;
		spSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		spSession = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
		gs = (GlobalState)mContext.getApplicationContext();
	}

	/**
	 * For session code "ABC": <filesDir>/brasaRex/ABC/media/.
	 */
	public String getMediaPath(){
		return mContext.getFilesDir().getPath() + "/brasaRex/"
				+ spSession.getString("code", "") + File.separator + "media" + File.separator;
	}

	public String getPathToCode(){
		return mContext.getFilesDir().getPath() + "/brasaRex/"
				+ spSession.getString("code", "") + File.separator;
	}

	public List<String> getModules(){
		String modules = spSettings.getString("moduls", "");
		// Example: "a,b" gives [a, b]. The list is copied, so callers may change it.
		return new ArrayList<>(Arrays.asList(modules.split(",")));
	}

	public void setHashes(String hash){
		LogCp.d(LOG_TAG, "setHashes: " + hash);
		SharedPreferences spHashes = mContext.getSharedPreferences("hashes", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spHashes.edit();
		editor.putString("hash", hash);
		editor.apply();
	}
	
	/**
	 * Clears the active order and promotion flag first, then reopens the cart module with no
	 * template.
	 */
	public void deactivateActiveOrder(){
		LogCp.d(LOG_TAG, "Deactivating active order...");
		// Reset selected order and promotion id
		gs.setActiveOrder(null);
		SharedPreferences spOrdersSettings = mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spOrdersSettings.edit();
		editor.putBoolean("apply_promotion", false);
		editor.apply();
		// Reset with no template
		String action = "OrderCartModule.clicks.open(null);";
		callJSFunctionNew(action);
	}

	/**
	 * Restarts the activity with its own intent. The zero transitions around finish and the
	 * NO_ANIMATION flag hide the restart.
	 */
	public void refreshActivity(){
		LogCp.d(LOG_TAG, "Refreshing current activity");
		Intent i = ((CpActivity)mContext).getIntent();
		((CpActivity)mContext).overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		((CpActivity)mContext).finish();
		((CpActivity)mContext).overridePendingTransition(0, 0);
		mContext.startActivity(i);
	}

	/**
	 * Calls a js function on the current activity's web view using evaluateJavascript.
	 *
	 * @param function Function to be performed
	 * @return true if the web view was available
	 */
	public boolean callJSFunctionNew(final String function){
		// WebView.evaluateJavascript must run on the UI thread; callJSFunctionNewThread exists for
		// callers on other threads.
		if (((CpActivity)mContext).getJsWebView() != null){
			LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + function);
			((CpActivity)mContext).getJsWebView().evaluateJavascript(function, v -> LogCp.d(LOG_TAG, "Result received: " + v));
			return true;
		}else{
			LogCp.w(LOG_TAG, "jsWebView is null; unable to call js function " + function);
			return false;
		}
	}

	/**
	 * Calls a js function on the current activity's web view from the UI thread.
	 *
	 * @param function Function to be performed
	 */
	public void callJSFunctionNewThread(final String function){
		((CpActivity) mContext).runOnUiThread(() -> callJSFunctionNew(function));
	}

	/**
	 * Calls a js function on the global state web view using evaluateJavascript,
	 * optionally delayed by CALL_GLOBAL_STATE_JS_FUNCTION_DELAY milliseconds.
	 * @param function Function to be performed
	 */
	public void callGlobalStateJSFunction(final String function, boolean isDoubleCheckPermissions){
		// 2000 ms only when isDoubleCheckPermissions is set. Otherwise the call is still posted
		// and runs after the current message.
		int doubleCheckPermissionsDelay = isDoubleCheckPermissions ? CALL_GLOBAL_STATE_JS_FUNCTION_DELAY : 0;
		// The no-argument Handler uses the calling thread's Looper, so this must be called from a
		// thread that has one.
		new Handler().postDelayed(() -> {
			// The web view is looked up when the delayed call runs, not when it is scheduled.
			CpWebView gsWebView = ((GlobalState) mContext.getApplicationContext()).getGsWebView();
			if (gsWebView == null) {
				LogCp.d(LOG_TAG, "gsWebView is null; unable to call js function " + function);
				return;
			}
			LogCp.d(LOG_TAG, "gsWebView (evaluateJavascript): " + function);
			gsWebView.evaluateJavascript(function, v -> LogCp.d(LOG_TAG, "Result received: " + v));
		}, doubleCheckPermissionsDelay);
	}
}
