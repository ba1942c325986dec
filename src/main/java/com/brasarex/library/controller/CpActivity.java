package com.brasarex.library.controller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasarex.library.R;
import com.brasarex.library.activities.login.Loading;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.drawable.FilterableStateListDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

// Base activity: loads the core JavaScript WebView, handles common broadcasts, screen orientation and GCM

@SuppressLint("SetJavaScriptEnabled")
public class CpActivity extends SlidingFragmentActivity {

	private static final String LOG_TAG = "CpActivity";
	
	// Screen orientation
	public static final int ORIENTATION_SENSOR = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT = 2;

	// Messages para el sistema de broadcast de mensajes entre actividades
	public static final String ENTRY_POINT_ACTION = "ENTRY_POINT_ACTION";
	public static final String CLOSE_APP_ACTION = "CLOSE_APP_ACTION";
	public static final String LANGUAGE_CHANGED_ACTION = "LANGUAGE_CHANGED_ACTION";

	// Base Activity Broadcast
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	private IntentFilter baseActivityIntentFilter;


	/**
	 * destroyed is set in onDestroy, and loaded becomes true when core.html finishes loading. Both
	 * are read by the WebView client and the GCM checks.
	 */
	private boolean destroyed;
	private boolean loaded;

	private boolean isResumed;
	private boolean isHandset;
	private boolean fromConfigurationChanged;

	// WebView to load the JavaScript App
	private CpWebView jsWebView;

	// Current app orientation
	private boolean orientationLandscape;

	// Global variables
	protected GlobalState gs; // Variable global para la aplicación
	private GlobalFunctions globalFunctions;
	private String mediaPath;
	private String pathToCode;
	// Config variables
	protected SharedPreferences spSettings;
	/**
	 * Set in onNewIntent and read only by finish().
	 */
	private boolean mIsRestoredToTop; // Control that the app has been restored to the TOP via clicking on a notification



	/**
	 * GCM: Google Cloud Messaging; using GCM to send notifications to the app
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Supplies increasing message ids for upstream sends.
	 */
	AtomicInteger msgId = new AtomicInteger();
	String regid;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	/**
	 * Sets up the overall Base Activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// An activity that can not be restored finishes below, so its fragments are not restored either
		super.onCreate(canActivityBeRestored() ? savedInstanceState : null);

		// Init App settings
		this.spSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		this.isHandset = getResources().getBoolean(R.bool.is_handset);

		// screen orientation, si no es tablet fuerza modo portrait
		configScreenOrientation();

		this.destroyed = false;
		this.loaded = false;
		this.mIsRestoredToTop  = false;

		this.gs = (GlobalState) getApplicationContext();
		this.globalFunctions = new GlobalFunctions(this);
		this.mediaPath = globalFunctions.getMediaPath();
		this.pathToCode = globalFunctions.getPathToCode();
		
		// Register Base Activity Receiver for common events (Broadcasts)
		registerBaseActivityReceiver();

		//
		// jsWebView for core BrasaRex
		//
		this.jsWebView = new CpWebView(this);
		this.jsWebView = (new MyCpWebView(this))._clientSettings(this.jsWebView, null);

		// Config variables
		String template = this.spSettings.getString("template", "default");
		String core_html = "file:///android_asset/app/project/" + "templates/" + "android/" + template + "/core.html";

		this.jsWebView.setWebViewClient(new JsWebViewCient(savedInstanceState));

		// carga el template html que crea la clase js y refresca el menu
		if (savedInstanceState != null && !canActivityBeRestored()) {
			LogCp.w(LOG_TAG, "onCreate -  activity can not be restored; finishing");
			finish();
		} else {
			LogCp.d(LOG_TAG,  "jsWebView loading core url: " + core_html + " Activity " + this.getClass().toString());
			this.jsWebView.loadUrl(core_html);
		}
	}

	protected boolean canActivityBeRestored() {
		return false;
	}

	private class JsWebViewCient extends WebViewClient {
		private Bundle savedInstanceState;

		public JsWebViewCient(Bundle savedInstanceState) {
			this.savedInstanceState = savedInstanceState;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogCp.d(LOG_TAG, "jsWebView loaded!");
			// onDestroy sets destroyed, so a page load that finishes after destruction never calls
			// onCreateActivity. loaded is set first, so resumeGcm and isJsWebViewLoaded report
			// true from here on. This runs on every finished page load in the WebView, not only
			// the first.
			if (!CpActivity.this.destroyed) {
				loaded = true;
				onCreateActivity(savedInstanceState);
			} else {
				LogCp.d(LOG_TAG, "jsWebView activity has been destroyed!");
			}
		}
	}

	@SuppressLint("WrongConstant")
	protected void onCreateActivity(Bundle savedInstanceState) {
		// GCM Google Cloud Messaging
		initGcm();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Activity brought back to the front by an intent with FLAG_ACTIVITY_REORDER_TO_FRONT (without a new onCreate)
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			this.mIsRestoredToTop = true;
		}
	}

	@Override
	public void finish() {
		super.finish();

		// On Android N / N_MR1, move the task back to the front when this activity was restored to the top and is not the task root
		if( (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) && !isTaskRoot() && this.mIsRestoredToTop) {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			manager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isResumed = true;

		resumeGcm();
	}

	// apply an orientation change that was received while the activity was not resumed
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// The flag is cleared before the call, so the deferred orientation change runs only once.
		if (fromConfigurationChanged) {
			this.fromConfigurationChanged = false;
			performOrientationChanged();
		}
	}

	@Override
	protected void onPause() {
		this.isResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unRegisterBaseActivityReceiver();

		// release the JavaScript interface and destroy the WebView
		this.jsWebView.getJsi().mContext = null;
		this.jsWebView.removeJavascriptInterface("brasaRex");
		this.jsWebView.destroy();
		this.jsWebView = null;
		this.destroyed = true;
	}

	public boolean isEntryPoint() {
		// Missing extras or a missing intent count as not the entry point.
		return (getIntent() != null && getIntent().hasExtra("ENTRY_POINT_INTENT_EXTRA") && getIntent().getBooleanExtra("ENTRY_POINT_INTENT_EXTRA", false));
	}


	/**
	 * @return true once the core.html has finished loading
	 */
	public boolean isJsWebViewLoaded() {
		return loaded;
	}


	/**
	 * @return true while this activity is resumed
	 */
	protected boolean isActivityResumed() {
		return isResumed;
	}


	/****************************************************************************************************************************
	 * Image paths (Image mode / Streaming /Diffuse...)
	 ****************************************************************************************************************************/

	public String getFilesPath() {
		return getFilesDir().getPath();
	}

	public String getImagePath(String file) {
		// mediaPath is concatenated without a separator, so it is expected to end with one.
		return this.mediaPath + "img" + File.separator + file;
	}

	public String getPhotoLocation(String photo, String photoPrependName, String noPhoto) {
		String location = "";
		// photo must be non-null, and a blank value falls back to the noPhoto file. For example,
		// photo "a.jpg" with prefix "m_" gives mediaPath + "img/m_a.jpg".
		if (!photo.trim().isEmpty()) {
			location = getImagePath(photoPrependName + photo);
		} else {
			location = getImagePath(noPhoto);
		}
		return location;
	}

	public String getPhotoMedium(String photo) {
		return getPhotoLocation(photo, "m_", "m_nophoto.jpg");
	}

	public String getPhotoBig(String photo) {
		return getPhotoLocation(photo, "b_", "b_nophoto.jpg");
	}

	/********************************************************************************************************************************
	 * Functions that can be invoked from the JavaScript layer
	 ********************************************************************************************************************************/

	public void showPopup(String title, String desc, String button, String button2, String icon, String extra, boolean show_left, String size) {
		AppUtils.buildPopupDialogFromJS(this, title, desc, button, button2, icon, extra, show_left, size);
	}

	public void showToMarket(String url, String forceDownload, String resetNeeded) {

		String hashSession = this.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("hash", "");
		// Only the exact string "1" counts as true, and null input throws. The four branches cover
		// every combination of the two flags.
		boolean force = forceDownload.equals("1");
		boolean reset = resetNeeded.equals("1");

		if (!force && !reset) {
			LogCp.d(LOG_TAG, "toMarket - Asking for App update (Cancel & Accept)");
			toMarketWithNoConstraints(hashSession, url);
		} else if (force && !reset) {
			LogCp.d(LOG_TAG, "toMarket - App needs to be updated (Download and close app) reset NOT needed");
			toMarketWithForceDownload(url);
		} else if (!force && reset) {
			LogCp.d(LOG_TAG, "toMarket - Asking for App update (Cancel & Accept) reset needed");
			toMarketWithForceReset(hashSession, url);
		} else if (force && reset) {
			LogCp.d(LOG_TAG, "toMarket - App needs to be updated (Download and close app) reset needed");
			toMarketWithForceDownloadAndForceReset(url);
		}
	}

	private void toMarketWithNoConstraints(final String hash, final String url) {
		// the popup has the CANCEL ACCEPT
		Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.update_title),
				getString(R.string.update_txt), getString(R.string.accept), getString(R.string.cancel),
				R.drawable.ic_popup_question, false, true, false, false);


		Button bt_ok = dialog.findViewById(R.id.but_ok);
		bt_ok.setOnClickListener((View v) -> {
			dialog.dismiss();
			toMarketUrl(hash, url);
		});

		Button bt_cancel = dialog.findViewById(R.id.but_cancel);
		bt_cancel.setOnClickListener((View v) -> {
			dialog.dismiss();
			if (CpActivity.this instanceof Loading) {
				// User does not execute the download; continue the App Live start process
				globalFunctions.callJSFunctionNew("javascript:webservice.sincro.init_checkUpdates(\"" + hash + "\");");
			}
		});

		// Back and outside touches are ignored, so only the button listeners set here close the
		// dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void toMarketWithForceDownload(final String url) {
		// the popup has the DOWNLOAD closeApp
		Dialog dialog = AppUtils.buildPopupDialog(this, this.getString(R.string.update_title),
				getString(R.string.update_force_download_txt), getString(R.string.download_and_close_app_button),
				getString(R.string.cancel), R.drawable.ic_popup_info, true, true, false, false);

		Button bt_ok = dialog.findViewById(R.id.but_ok);
		bt_ok.setOnClickListener((View v) -> {
			dialog.dismiss();
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			closeApp();
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	private void toMarketWithForceReset(final String hash, final String url) {
		// the popup has the DOWNLOAD CANCEL clearSession
		Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.update_title),
				getString(R.string.update_force_reset_txt), getString(R.string.download_and_close_app_button),
				getString(R.string.cancel), R.drawable.ic_popup_question, false, true, false, false);

		Button bt_ok = dialog.findViewById(R.id.but_ok);
		bt_ok.setOnClickListener((View v) -> {
			dialog.dismiss();
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			closeSession(false, true);
			resetCatalog();
		});

		Button bt_cancel = dialog.findViewById(R.id.but_cancel);
		bt_cancel.setOnClickListener((View v) -> {
			dialog.dismiss();
			if (CpActivity.this instanceof Loading) {// user does not execute the download; continue the App Live start process
				globalFunctions.callJSFunctionNew("javascript:webservice.sincro.init_checkUpdates(\"" + hash + "\");");
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}


	private void toMarketWithForceDownloadAndForceReset(final String url) {
		// the popup has the DOWNLOAD closeApp
		Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.update_title),
				getString(R.string.update_force_download_force_reset_txt), getString(R.string.download_and_close_app_button),
				getString(R.string.cancel), R.drawable.ic_popup_info, true, true, false, false);

		Button bt_ok = dialog.findViewById(R.id.but_ok);
		bt_ok.setOnClickListener((View v) -> {
			dialog.dismiss();
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			closeSession(false, true);
			resetCatalog();
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	private void toMarketUrl(final String hash, final String url) {

		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		final PackageManager pm = getPackageManager();
		List<ResolveInfo> li = pm.queryIntentActivities(it, 0);
		if (li.size() > 1) {
			final ResolveInfo info = li.get(0);
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			in.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
			startActivity(in);
		} else {
			startActivity(it);
		}
		// After the store intent is started, the Loading activity continues its start-up update
		// check on a separate thread.
		if (CpActivity.this instanceof Loading) {
			// continue the App Live start process
			globalFunctions.callJSFunctionNewThread("javascript:webservice.sincro.init_checkUpdates(\"" + hash + "\");");
		}
	}

	private void resetCatalog() {
		// ask the JavaScript layer to reset the catalog; it calls back resetCatalogResult()
		globalFunctions.callJSFunctionNewThread("javascript:ConfigModule.clicks.reset_without_init('brasaRex.resetCatalogResult')");
	}

	/**
	 * Called back by the JavaScript layer when the reset started in resetCatalog() completes. It
	 * closes every activity through closeApp().
	 */
	public void resetCatalogResult() {
		// called from the JavaScript layer once the catalog reset has finished
		closeApp();
	}

	// Crea el IntentFilter para recibir las notificaciones
	private IntentFilter createBaseActivityIntentFilter() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ENTRY_POINT_ACTION);
		intentFilter.addAction(CLOSE_APP_ACTION);
		intentFilter.addAction(LANGUAGE_CHANGED_ACTION);

		return intentFilter;
	}

	// Registra el BROADCAST
	private void registerBaseActivityReceiver() {
		
		this.baseActivityIntentFilter = createBaseActivityIntentFilter();
		// Registered in onCreate and only unregistered in onDestroy, so stopped activities in the
		// back stack still get CLOSE_APP, ENTRY_POINT and LANGUAGE_CHANGED broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(baseActivityReceiver, this.baseActivityIntentFilter);
	}

	// De-Registra el BROADCAST
	private void unRegisterBaseActivityReceiver() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * CLASE INTERNA PARA EL BaseActivityReceiver de notificaciones de eventos
	 *
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ENTRY_POINT_ACTION)) {
				// The entry point ignores ENTRY_POINT_ACTION. Every other activity finishes, which
				// leaves the entry point on top.
				if (!isEntryPoint()) {
					LogCp.d(LOG_TAG, "No entry point - Close activity");
					finish(); // Para todos menos al Entry Point
				}
			}
			else if(intent.getAction().equals(CLOSE_APP_ACTION)) {
				
				LogCp.d(LOG_TAG, "Closing app - Close activity");
				finish(); // Todos
			}
			else if(intent.getAction().equals(LANGUAGE_CHANGED_ACTION)) {
				
				// Si no es entry point solo cierra y fuerza recargar el entry point
				if (!isEntryPoint()) {
					LogCp.d(LOG_TAG, "Language changed - No entry point - Close activity");
					finish(); // Para todos menos al Entry Point
				}
				else {
					LogCp.d(LOG_TAG, "Language changed - Entry point - Refreshing activity");
					Toast.makeText(context, getString(R.string.language_changed), Toast.LENGTH_LONG).show();				
					
					// Refresca la actividad (solo entry point)
					languageChangedFinished();
				}
			}
		}
	}

	// Metodo que debe ser sobreescrito por el Entry Point para refrescar la actividad con todos los datos						
	protected void languageChangedFinished() {
	}
	
	/**
	 * keepData is passed to AppUtils.clearSession. resetGlobals set to true also resets the global
	 * state.
	 */
	protected void closeSession(boolean keepData, boolean resetGlobals) {
		AppUtils.clearSession(this, keepData);
		if(resetGlobals) {
			gs.resetGlobals();
		}
	}


	/**
	 * Resets the globals and broadcasts CLOSE_APP_ACTION so every activity finishes
	 */
	public void closeApp() {

		// Globals are reset before the broadcast goes out. Every CpActivity registered with the
		// receiver finishes on CLOSE_APP_ACTION, this one included.
		gs.resetGlobals();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CLOSE_APP_ACTION));
	}
		
	protected void refreshActivity() {
		
		Intent it = getIntent();
		// Transitions are suppressed on both sides of finish() so the restart with the same intent
		// looks like an in-place refresh.
		overridePendingTransition(0, 0);
		it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(it);
	}
	
	public void languageChanged(String newLangCode) {
		// Pasa al Entry Point el broadcast que si no esta en el entry point pue sea cerrada
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LANGUAGE_CHANGED_ACTION));
	}
	
	// Send broadcast
	protected void sendEntryPointBroadcast() {
		// Pasa al Entry Point
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ENTRY_POINT_ACTION));
	}


	protected void configScreenOrientation() {
		// Detect phones & request SCREEN_ORIENTATION_SENSOR_PORTRAIT
		this.fromConfigurationChanged = false;
		this.isResumed = false;
		
		// Handsets are always held in portrait. Tablets that do not enable orientation change are
		// always held in landscape. Only tablets that enable it read "screen_orientation", and
		// unknown values fall back to landscape.
		if(isHandset()) {
			this.orientationLandscape = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else { // tablet
			if(!hasChangeOrientationEnabled()) { // orientation locked to landscape
				this.orientationLandscape = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			} else {
				switch (getConfigScreenOrientation()) {
				case ORIENTATION_SENSOR:
					// Sensor mode keeps whichever orientation is current when the activity is
					// created. Modules can remap it through getModuleCurrentOrientation.
					int orientation = getModuleCurrentOrientation(getResources().getConfiguration().orientation);
					if(orientation == Configuration.ORIENTATION_PORTRAIT) {
						this.orientationLandscape = false;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
					else {
						this.orientationLandscape = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}

					break;

				case ORIENTATION_LANDSCAPE:
					this.orientationLandscape = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
				case ORIENTATION_PORTRAIT:
					this.orientationLandscape = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;
				default:
					this.orientationLandscape = true; // landscape for tablets by default
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
				}
			}
		}
		
		LogCp.d(LOG_TAG, "orientationLandscape: " + this.orientationLandscape);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogCp.d(LOG_TAG, "onConfigurationChanged called!");

		// Any other value, such as undefined, leaves orientationLandscape as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.orientationLandscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.orientationLandscape = false;
		}

		// A change that arrives while the activity is not resumed is deferred. onResumeFragments
		// then runs performOrientationChanged once.
		if(isResumed) {
			performOrientationChanged();
		} else {
			this.fromConfigurationChanged = true;
		}
	}



	public boolean isConfigScreenOrientationSensor() {
		// A missing setting reads as ORIENTATION_LANDSCAPE, so it is never treated as sensor.
		// Handsets always return false.
		int configOrientation = spSettings.getInt("screen_orientation", CpActivity.ORIENTATION_LANDSCAPE);
		if(isHandset()){
			return false;
		} else if(configOrientation == CpActivity.ORIENTATION_SENSOR) {
			return true;
		}
		return false;
	}

	public int getConfigScreenOrientation() {
		// Config variables
		return spSettings.getInt("screen_orientation", CpActivity.ORIENTATION_LANDSCAPE);
	}

	// To be overridden by the modules that allow changing the orientation
	protected boolean hasChangeOrientationEnabled() {
		return false;
	}

	/** Action orientation click **/
	public void changeOrientationEvent(ImageButton b) {
		int current = getResources().getConfiguration().orientation;
		int configOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		int settingsOrientation = CpActivity.ORIENTATION_LANDSCAPE;
		// In portrait, the button is deselected and landscape is requested. Otherwise it is
		// selected and portrait is requested. Both the tasks and clients preference files get the
		// same settingsOrientation.
		if(current == Configuration.ORIENTATION_PORTRAIT){
			b.setSelected(false);
			configOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			settingsOrientation = CpActivity.ORIENTATION_PORTRAIT;
		}else{
			b.setSelected(true);
		}
		// handler orientacion
		SharedPreferences settings = this.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);
		settings.edit().putInt("tasks_current_orientation", settingsOrientation).apply();

		// handler orientacion
		SharedPreferences clientSettings = this.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
		clientSettings.edit().putInt("clients_current_orientation", settingsOrientation).apply();

		setRequestedOrientation(configOrientation);
	}

	public boolean isHandset() {
		return this.isHandset;
	}

	protected int getModuleCurrentOrientation(int currentOrientation) {
		return currentOrientation;
	}


	// To be overridden
	public void unlockScreenOrientation() {
	}

	/**
	 * Locks the OS screen rotation (Portrait / Landscape) to the current orientation
	 *
	 */
	public void lockScreenOrientation() {
		// Lock screen while rotate
		int orientation = getResources().getConfiguration().orientation;
		// The SENSOR_ variants lock the axis but still allow the 180-degree flip within it.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/** Icon Painting functions **/
	public int rgbaToColor(String rgba){
		return AppUtils.getColor(rgba);
	}

	/***********************************************************************
	 * Icon Painting functions
	 ***********************************************************************/
	
	public void paintIcon(Drawable drawable, int color) {
		int red = (color & 0xFF0000) / 0xFFFF;
		int green = (color & 0xFF00) / 0xFF;
		int blue = color & 0xFF;
		int alpha = (color >>> 24) & 0xFF;
		
		// Not paint with transparent colors
		if (alpha == 0) {
			LogCp.d(LOG_TAG, "Icons color is transparent; skip paintIcons");
			return;
		}
		
		// ColorMatrix rows give each pixel the constant red, green and blue values and scale the
		// source alpha by the color's alpha. The icon's shape is kept and its color is replaced.
		float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, alpha / 255f, 0 };

		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(colorFilter);
	}
	
	public void paintStateListDrawable(ImageView imgView, Drawable pressedDrawable, Drawable focusedDrawable, Drawable enabledDrawable, int colorFgPressed, int colorFgFocused, int colorFgEnabled) {
		// The arguments are reordered because filterableStateListDrawable takes the focused
		// drawable and color first.
		imgView.setImageDrawable(filterableStateListDrawable(focusedDrawable, pressedDrawable, enabledDrawable, colorFgFocused, colorFgPressed, colorFgEnabled, false));
	}

	public void paintStateListDrawableCheckBox(CheckBox checkBox, Drawable checkedDrawable, Drawable enableDrawable, int colorCheck) {
		FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();

		Drawable c_checkedDrawable = checkedDrawable.getConstantState().newDrawable();
		// Checked and default states are both tinted with colorCheck and differ only in their
		// drawable.
		stateListDrawable.addState(new int[] {android.R.attr.state_checked }, c_checkedDrawable, new PorterDuffColorFilter(colorCheck, PorterDuff.Mode.SRC_ATOP));
	
		Drawable c_enableDrawable = enableDrawable.getConstantState().newDrawable();
		stateListDrawable.addState(new int[] {}, c_enableDrawable, new PorterDuffColorFilter(colorCheck, PorterDuff.Mode.SRC_ATOP));
	
		checkBox.setButtonDrawable(stateListDrawable);
	}
	
	public FilterableStateListDrawable filterableStateListDrawable(Drawable focusedDrawable, Drawable pressedDrawable, Drawable enableDrawable, int colorFocus, int colorPressed, int colorEnabled, boolean disabled) {
		FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();
		
		// Each state gets its own drawable instance from the constant state. A color of 0 means no
		// color filter for that state.
		Drawable c_pressedDrawable = pressedDrawable.getConstantState().newDrawable();
		if (disabled) {
			// 100 out of 255 is about 40% opacity for the pressed state of a disabled drawable.
			c_pressedDrawable.setAlpha(100); // 40%
		}
		if (colorPressed != 0) {
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed }, c_pressedDrawable, new PorterDuffColorFilter(colorPressed, PorterDuff.Mode.SRC_ATOP));
		}
		else {
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed }, c_pressedDrawable);
		}
		
		// focusedDrawable and colorFocus are reused for the selected, focused and checked states.
		Drawable c_selectedDrawable = focusedDrawable.getConstantState().newDrawable();
		if (colorFocus != 0) {
			stateListDrawable.addState(new int[] {android.R.attr.state_selected }, c_selectedDrawable, new PorterDuffColorFilter(colorFocus, PorterDuff.Mode.SRC_ATOP));
		}
		else {
			stateListDrawable.addState(new int[] {android.R.attr.state_selected }, c_selectedDrawable);
		}
		
		Drawable c_focusedDrawable = focusedDrawable.getConstantState().newDrawable();
		if (colorFocus != 0) {
			stateListDrawable.addState(new int[] {android.R.attr.state_focused }, c_focusedDrawable, new PorterDuffColorFilter(colorFocus, PorterDuff.Mode.SRC_ATOP));
		}
		else {
			stateListDrawable.addState(new int[] {android.R.attr.state_focused }, c_focusedDrawable);
		}
		
		Drawable c_checkedDrawable = focusedDrawable.getConstantState().newDrawable();
		if (colorFocus != 0) {
			stateListDrawable.addState(new int[] {android.R.attr.state_checked }, c_checkedDrawable, new PorterDuffColorFilter(colorFocus, PorterDuff.Mode.SRC_ATOP));
		}
		else {
			stateListDrawable.addState(new int[] {android.R.attr.state_checked }, c_checkedDrawable);
		}
		
		// The empty state set matches any state, so it is added last as the fallback.
		Drawable c_enableDrawable = enableDrawable.getConstantState().newDrawable();

		if (disabled) {
			c_enableDrawable.setAlpha(255); // no alpha
		}
		if (colorEnabled != 0) {
			stateListDrawable.addState(new int[] {}, c_enableDrawable, new PorterDuffColorFilter(colorEnabled, PorterDuff.Mode.SRC_ATOP));
		}
		else {
			stateListDrawable.addState(new int[] {}, c_enableDrawable);
		}
	
		return stateListDrawable;
	}

	
	/**
	 * Gets the global state for the App
	 * 
	 * @return
	 */
	public GlobalState getGlobalState() {
		return this.gs;
	}
	
	public GlobalFunctions getGlobalFunctions() {
		
		return this.globalFunctions;
	}
	
	public String getMediaPath() {
		
		return this.mediaPath;
	}
	
	public String getPathToCode() {
		return this.pathToCode;
	}
	
	/**
	 * Return the JavaScript Web Engine reference
	 * 
	 * @return The JS WebView engine for the App
	 */
	public WebView getJsWebView() {
		return this.jsWebView;
	}

	public boolean isOrientationLandscape() {
		return this.orientationLandscape;
	}

	/**
	 * Return true if this activity has been destroyed
	 * 
	 * @return
	 */
	public boolean isCpActivityDestroyed() {
		return this.destroyed;
	}

	/** GOOGLE CLOUD MESSAGING METHODS (Registration & Notifications) */
	/**
	 * Register the App using Google Cloud Messaging
	 * 
	 */
	protected void initGcm() {
		if (AppUtils.isGcmEnabled(this)) {
			// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(gs);

				// An empty id means either no registration was stored or the app's versionCode
				// changed since it was stored. Both cases register again.
				if ( regid.isEmpty() ) {
					LogCp.i(LOG_TAG, "This App is not registered in GCM; requesting registration...");
					registerInBackground();
				} else {
					// Check if Session is registered with the GCM register
					SharedPreferences sessionPrefs = getSharedPreferences("sessio", Context.MODE_PRIVATE);
					boolean isGcmRegisteredSession = sessionPrefs.getBoolean("isGcmRegisteredSession", false);
					// A valid device registration can still be missing for the current session.
					// The "sessio" flag decides whether pushRegister has to be sent again.
					if (!isGcmRegisteredSession) {
						LogCp.i(LOG_TAG, "App registered, but this Session is not registered in backend. Sending pushRegister!");
						sendRegistrationIdToBackend(regid);
					} else {
						LogCp.i(LOG_TAG, "GCM - Already registered: " + regid);
						checkGcmNotifications();
					}
				}
			}
		}
	}
	
	// check GCM notifications on the App resume
	protected void resumeGcm() {
		// This waits until core.html has loaded. Before that, initGcm from onCreateActivity does
		// the first check.
		if (isJsWebViewLoaded() && AppUtils.isGcmEnabled(this)) {
			if (checkPlayServices()) {
				checkGcmNotifications();
			}
		}
	}
	
	// check received notifications stored in the GCM SharedPreferences
	private void checkGcmNotifications() {
		SharedPreferences gcmPreferences = getGCMPreferences();

		// Notification type: UPDATE CATALOG
		if (gcmPreferences.getBoolean("notificationUpdateCatalog", false)) {
			gcmPreferences.edit().putBoolean("notificationUpdateCatalog", false).apply();
			LogCp.d(LOG_TAG, "GCM Update catalog notification received!");

			String catalogName = gcmPreferences.getString("catalogName", "");
			int catalogId = gcmPreferences.getInt("catalogId", 0);
			int catalogVersion = gcmPreferences.getInt("catalogVersion", 0);
			
			performGcmNotificationUpdateCatalog(catalogName, catalogId, catalogVersion);
		}
		// Notification type: NEW TASKS
		else if (gcmPreferences.getBoolean("gcmNewTasks", false)) {
			gcmPreferences.edit().putBoolean("gcmNewTasks", false).apply();
			LogCp.d(LOG_TAG, "GCM New Tasks notification received!");
			performGcmNotificationNewTasks();
		}
		// Notification type: UPDATE APPLICATION
		else if (gcmPreferences.getBoolean("notificationUpdateApplication", false)) {
			gcmPreferences.edit().putBoolean("notificationUpdateApplication", false).apply();
			LogCp.d(LOG_TAG, "GCM Update application notification received!");

			String updateApplicationAction = gcmPreferences.getString("notificationUpdateApplicationAction", "");
			int updateApplicationMinAppVersion = gcmPreferences.getInt("notificationUpdateApplicationMinAppVersion", 0);
			int updateApplicationMinSqliteVersion = gcmPreferences.getInt("notificationUpdateApplicationMinSqliteVersion", 0);
			String updateApplicationUrl = gcmPreferences.getString("notificationUpdateApplicationUrl", "");
			String updateApplicationCompanyCode = gcmPreferences.getString("companyCode", "");
			
			performGcmNotificationUpdateApplication(updateApplicationAction, updateApplicationMinAppVersion, updateApplicationMinSqliteVersion, updateApplicationUrl, updateApplicationCompanyCode);			
		}
		// Notification type: NEW STOCKS
		else if (gcmPreferences.getBoolean("gcmNewStock", false)) {
			gcmPreferences.edit().putBoolean("gcmNewStock", false).apply();
			LogCp.d(LOG_TAG, "GCM New Stock notification received!");
			performGcmNotificationNewStock();
		}
		// Notification type: NEW ORDERS
		else if (gcmPreferences.getBoolean("newOrder", false)) {
			// The last three flags are not cleared here. They stay set and are seen again on each
			// check until something clears them.
			LogCp.d(LOG_TAG, "GCM New Order notification received!");
			performGcmNotificationNewOrder(gcmPreferences, "newOrder", "newOrderTokens", GcmIntentService.GCM_NOTIFICATION_NEW_ORDER);
		}
		// Notification type: NEW JOINT ORDERS
		else if (gcmPreferences.getBoolean("newOrderJoint", false)) {
			LogCp.d(LOG_TAG, "GCM New Order notification received!");
			performGcmNotificationNewOrder(gcmPreferences, "newOrderJoint", "newOrderTokensJoint", GcmIntentService.GCM_NOTIFICATION_NEW_ORDER_JOINT);
		}
		// Notification type: gcmNotificationsNewNotes
		else if (gcmPreferences.getBoolean("gcmNotificationsNewNotes", false)) {
			LogCp.d(LOG_TAG, "GCM New Order notification received!");
			performGcmNotificationNewNotes();
		}
	}	
	
	// To be overridden
	protected void performGcmNotificationUpdateCatalog(String catalogName, int catalogId, int catalogVersion) {}
	protected void performGcmNotificationNewTasks() {}
	protected void performGcmNotificationUpdateApplication(String updateApplicationAction, int actionMinAppVersion, int actionMinSqliteVersion, String url, String companyCode) {}
	protected void performGcmNotificationNewStock() {}
	protected void performGcmNotificationNewOrder(SharedPreferences gcmPreferences, String flagKey, String tokensKey, int idTipo) {}
	protected void performGcmNotificationNewNotes() {}
	protected void performOrientationChanged() {}
	
	// GCM Specific methods
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
		// If Play Services cannot be fixed by the user, the activity finishes. A resolvable error
		// only shows the dialog. Both cases skip GCM for this call.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(resultCode)) {
				googleAPI.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				LogCp.i(LOG_TAG, "GCM - This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString("registrationId", "");
		
		if (registrationId.isEmpty()) {
			LogCp.i(LOG_TAG, "GCM - Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			LogCp.i(LOG_TAG, "GCM - App version changed.");
			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronically. Stores the registration ID and app ver_code in the application's shared preferences.
	 */
	@SuppressLint("StaticFieldLeak")
	private void registerInBackground() {
		new AsyncTask() {
			@Override
			protected String doInBackground(Object[] params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(gs);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// The backend call goes through the JavaScript WebView, so it is posted to the
					// UI thread. storeRegistrationId below can finish before or after it runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendRegistrationIdToBackend(regid);
						}
					});

					storeRegistrationId(gs, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Object msg) {
				LogCp.i(LOG_TAG, "GCM - Assigned registration ID: " + msg.toString());
			}
		}.execute(null, null, null);
	}
	/**
	 * Passes the registration ID to the backend through the JavaScript layer (pushRegister) and marks this Session as registered.
	 */
	private void sendRegistrationIdToBackend(String regId) {
		LogCp.i(LOG_TAG, "GCM - Sending registration ID to the Server: " + regId);
		// Pass GCM RegId to backend
		JSONObject jRegId = new JSONObject();
		try {
			jRegId.put("device_android", regId);
		} catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error parsing GCM registration JSON", e);
			return;
		}
		
		this.globalFunctions.callJSFunctionNew("webservice.sincro.pushRegister(" + jRegId.toString() +")");
		
		// This Session is registered in backend
		SharedPreferences.Editor edit = getSharedPreferences("sessio", Context.MODE_PRIVATE).edit();
		edit.putBoolean("isGcmRegisteredSession", true);
		edit.apply();
	}
	/**
	 * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 * 
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion(context);
		LogCp.i(LOG_TAG, "GCM - Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registrationId", regId);
		editor.putInt("appVersion", appVersion);
		editor.apply();
	}
	
	private SharedPreferences getGCMPreferences() {
		return getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Sends an echo message upstream to the GCM project.
	 */
	@SuppressWarnings("unused")
	@SuppressLint("StaticFieldLeak")
	private void sendMessage() {
		new AsyncTask() {
			@Override
			protected String doInBackground(Object[] params) {
				String msg;
				try {
					Bundle data = new Bundle();
					data.putString("my_message", "Hello World");
					data.putString("my_action", "com.google.android.gcm.demo.app.ECHO_NOW");
					String id = Integer.toString(msgId.incrementAndGet());
					gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
					msg = "Sent message";
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Object msg) {
				LogCp.d(LOG_TAG, msg + "\n");
			}
		}.execute(null, null, null);
	}


}
