/*
 * Runs a loading screen that finishes a sync started in a JavaScript layer, then downloads and
 * unpacks media packages before handing control back to that layer. After creation, app info is
 * sent to the script and settings are loaded; the script then asks for sqlite zips one at a time
 * through startSqliteZips and nextSqliteZip, guarded by a resettable timeout. A media phase
 * follows: the package list is parsed, two Config values are queried, and a DownloadManagerAsync
 * task downloads, unzips and prunes each package, pausing after each one until
 * mediaContentValidated answers. Shared fields such as downloadManagerAsync, isDownloadStopped and
 * checkInsufficientSpace link the UI callbacks to that background task. Most failures end in
 * closeSessionFromLoading, which may show an error popup and then returns to login or exits.
 */
package com.brasarex.library.activities.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.brasarex.library.R;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.DownloadManagerFragment;
import com.brasarex.library.fragments.SelectorFragment;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ContentFiles;
import com.brasarex.library.model.DownloadableFile;
import com.brasarex.library.parsersXML.ParserContentFilesSax;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppJSONParser;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as listener for the download panel and the catalog selector fragments, so cancel,
 * skip, hide, catalog choice and close actions from those fragments arrive here.
 */
public class Loading extends CpActivity implements DownloadManagerFragment.DownloadManagerFragmentListener, SelectorFragment.SelectorFragmentListener {

    /**
     * Delay for the timeout runnable, in milliseconds. Each new zip request re-posts it, so it
     * limits the wait for one zip, not for the whole list.
     */
    protected static final int TIMEOUT = 100000; // 100seg
    /**
     * Used as both connect and read timeout for each package download, in milliseconds. A stall
     * longer than this raises SocketTimeoutException in downloadFile, which deletes the partial
     * file.
     */
    protected static final int DOWNLOAD_FILE_TIMEOUT = 8000; // 8 seg
    private static final String LOG_TAG = "Loading";
    /**
     * Result codes of DownloadManagerAsync.doInBackground; an empty string means success.
     */
    private static final String ERROR_DOWNLOAD = "errorDownload";
    private static final String ERROR_VALIDATING = "errorValidating";
    private static final String ERROR_INSUFFICIENT_SPACE = "errorInsufficientSpace";
    /**
     * List of outdated files, looked for in the xmls/<catalog> folder after each package is
     * unzipped.
     */
    private static final String DELETE_FILES_FILE = "delete_files.xml";
    /**
     * Holds the same text as ERROR_DOWNLOAD. onPostExecute gives its own branch only to
     * ERROR_INSUFFICIENT_SPACE, so both lead to the same session close.
     */
    private static final String ERROR_UNZIPPING = "errorDownload";

    /**
     * Built in onCreate and started in onWindowFocusChanged. startLoadingAnimation casts it, so an
     * override of generateLoadingAnimation must return an AnimationDrawable.
     */
    protected Drawable loadingAnimation;
    /**
     * Created on the main thread with the activity, so work posted through it by updateView and
     * configDownloadManagerVisibility runs on the UI thread, whatever thread the call came from.
     */
    private Handler loadingHandler = new Handler();

    /**
     * Parsed in startSincroMediaContentsSplitted. The same list is passed to every
     * DownloadManagerAsync, including the fresh task started from the insufficient-space popup.
     */
    List<DownloadableFile> toDownloadAndExtract;
    /**
     * Null until startDownloadManager runs. The validation, skip, cancel and toggle callbacks all
     * check it for null before use.
     */
    DownloadManagerAsync downloadManagerAsync;

    /**
     * Together with runnable, forms the timeout for the zip step: post with TIMEOUT, remove when
     * the step ends or the activity pauses.
     */
    protected Handler handler;
    protected Runnable runnable;
    /**
     * Zip names from the last startSqliteZips call; zipsIndex is the position of the zip currently
     * requested from the script.
     */
    protected List<String> zips;
    protected int zipsIndex;

    protected static final int MAX_NUM_RETRIES = 3;
    /**
     * Only ever incremented, so timeouts add up over the activity's life. The first and second
     * timeouts restart the zip list; the third reaches MAX_NUM_RETRIES and closes the session.
     */
    protected int numRetries;

    /**
     * Status line written by updateView and by updateSincroMediaContentsSplitted.
     */
    public TextView txtViewLoad;

    /**
     * Set by the public closeSessionFromLoading. Once true, startSqliteZips and nextSqliteZip only
     * log, so late script answers cannot restart the zip step during a close.
     */
    private boolean isDownloadStopped;
    /**
     * Starts true. Only the second button of the insufficient-space popup clears it, and then
     * doInBackground skips both the total and the per-file space checks.
     */
    private boolean checkInsufficientSpace;

    /**
     * Created in DownloadManagerAsync.onPreExecute and read by onProgressUpdate, so it exists
     * before any progress arrives.
     */
    private DownloadManagerFragment downloadManagerFragment;

    /**
     * Lets DownloadManagerAsync and the listeners reach the activity as a CpActivity.
     */
    final CpActivity cpActivity = this;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.sliding_menu);
        // The sliding menu is attached but locked, so it cannot be swiped open on this screen.
        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.loading);

        AppUtils.setVersionBuild((TextView) findViewById(R.id.loginFooterVersionBuild), getApplicationContext());

        // Both flags are reset on every creation, so a recreated activity can load and check space
        // again.
        isDownloadStopped = false;
        checkInsufficientSpace = true;

        handler = new Handler();
        // Fires only if TIMEOUT passes with no zip answer, since each step removes or re-posts it.
        runnable = () -> {
            LogCp.w(LOG_TAG, "TIMEOUT!");
            retryLoading();
        };

        setFonts();
        // Ad hoc builds hide the rights footer and may show the header text.
        if (isAdHocApplication())
            configAdHocViews();

        //Disable Screen timeout
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageView imageView = (ImageView) findViewById(R.id.img_loading);
        loadingAnimation = generateLoadingAnimation(imageView);
        imageView.setBackground(loadingAnimation);

        txtViewLoad = (TextView) findViewById(R.id.txt_loading);

        Button cancelLoading = (Button) findViewById(R.id.cancelLoadingButton);
        // Cancelling closes the session without the error popup and without a catalog reset.
        cancelLoading.setOnClickListener((view)-> {
            cancelLoading();
        });
    }

    /**
     * Tints each of the seven loading frames with the configured color, then builds a looping
     * animation of those resources at 200 ms each, so one full cycle takes 1400 ms.
     */
    protected Drawable generateLoadingAnimation(ImageView img_loading) {
        int loaderColor = getResources().getColor(R.color.loading_animation_color);
        paintIcon(getResources().getDrawable(R.drawable.loading_0), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_1), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_2), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_3), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_4), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_5), loaderColor);
        paintIcon(getResources().getDrawable(R.drawable.loading_6), loaderColor);
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.loading_0), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_1), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_2), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_3), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_4), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_5), 200);
        anim.addFrame(getResources().getDrawable(R.drawable.loading_6), 200);
        anim.setOneShot(false);
        return anim;
    }

    /**
     * Called on every window focus change; it needs loadingAnimation to be an AnimationDrawable.
     */
    protected void startLoadingAnimation() {
        ((AnimationDrawable) loadingAnimation).start();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setAppInfoOnJs();
    }

    /**
     * With the onlyLoading extra set, globals and settings stay as they are. Otherwise, settings
     * passed as JSON in the intent take priority over the bundled asset, and configSettings then
     * asks the script to check its tables.
     */
    public void setAppInfoOnJsFinished() {
        boolean onlyLoading = getIntent().getBooleanExtra("onlyLoading", false);
        if (!onlyLoading) {
            gs.resetGlobals();
            LogCp.d(LOG_TAG, "Load settings");
            if (getIntent().getStringExtra("json_settings") != null) {
                LogCp.d(LOG_TAG, "Load settings: JSON_STRING");
                loadSettings(getIntent().getStringExtra("json_settings"));
            } else {
                LogCp.d(LOG_TAG, "Load default settings");
                loadDefaultSettings();
            }
            configSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogCp.d(LOG_TAG,"onPause - Stopping TIMEOUT handler!");
        handler.removeCallbacks(runnable);
    }

    @Override
    protected boolean canActivityBeRestored() {
        return true;
    }

    /**
     * A non-empty app_code string resource marks an ad hoc build.
     */
    private boolean isAdHocApplication() {
        return !getString(R.string.app_code).isEmpty();
    }

    protected void configAdHocViews() {
        findViewById(R.id.loginFooterRights).setVisibility(View.GONE);
        // The header text depends on the show_login_header_text boolean resource.
        if (getResources().getBoolean(R.bool.show_login_header_text))
            findViewById(R.id.loginHeaderText).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.loginHeaderText).setVisibility(View.GONE);
    }

    /**
     * The app info is placed inside a single-quoted script string, and the script is told to
     * answer through brasaRex.resultSetAppInfoOnJs.
     */
    private void setAppInfoOnJs() {
        String appInfo = AppUtils.getAppInfo(this);
        String jsActionResult = "webservice.sincro.setAppInfoOnStorage('" + appInfo + "', 'brasaRex.resultSetAppInfoOnJs');";
        getGlobalFunctions().callJSFunctionNew(jsActionResult);
    }

    protected void configSettings() {
        getGlobalFunctions().callJSFunctionNew("javascript:catalog.checkTables()");
    }

    /**
     * Safe to call from a non-UI thread, because the text change is posted to loadingHandler.
     */
    public void updateView(final String message) {
        LogCp.d(LOG_TAG, "updateView: " + message);
        loadingHandler.post(new Runnable() {
            public void run() {
                txtViewLoad.setText(message);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        startLoadingAnimation();
    }

    /**
     * Adds sdcard_path (files path plus /brasaRex/) and saves the whole JSON and its template in
     * spSettings, copying template into gs. A missing template key throws JSONException before
     * apply, so none of these preferences are saved. Session keys go to "sessio" only when the
     * intent carried json_settings, so loading the default asset leaves stored session values
     * untouched.
     */
    public void loadSettings(String jsonSettings) {
        try {
            JSONObject loginData = new JSONObject(jsonSettings);
            loginData.put("sdcard_path", getFilesPath() + "/brasaRex/");
            LogCp.d(LOG_TAG, "Files path: " + loginData.getString("sdcard_path"));

            SharedPreferences.Editor sharedEditor = spSettings.edit();
            sharedEditor.putString("json_settings", loginData.toString());
            sharedEditor.putString("template", loginData.getString("template"));
            gs.template = loginData.getString("template");
            if (loginData.has("url"))
                sharedEditor.putString("url", loginData.getString("url"));


            // Stays an empty string if the package lookup fails, and is stored that way.
            String appVersion = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogCp.e(LOG_TAG, e.getMessage(), e);
            }
            sharedEditor.putString("appVersion", appVersion);
            sharedEditor.apply();

            if (getIntent().getStringExtra("json_settings") != null) {
                // Each session key is copied only if present, so keys absent from the JSON keep
                // their earlier stored values.
                SharedPreferences.Editor sharedSessio = getSharedPreferences("sessio", MODE_PRIVATE).edit();
                if (loginData.has("code"))
                    sharedSessio.putString("code", loginData.getString("code"));
                if (loginData.has("domain"))
                    sharedSessio.putString("domain", loginData.getString("domain"));
                if (loginData.has("hash"))
                    sharedSessio.putString("hash", loginData.getString("hash"));
                if (loginData.has("user"))
                    sharedSessio.putString("user", loginData.getString("user"));
                if (loginData.has("user_id"))
                    sharedSessio.putString("user_id", loginData.getString("user_id"));
                if (loginData.has("catalog"))
                    sharedSessio.putString("catalog", loginData.getString("catalog"));
                sharedSessio.apply();
            }

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads the whole app/settings_app.json asset into a buffer sized by available(). If opening
     * or reading throws, json stays null and is still passed to loadSettings.
     */
    private void loadDefaultSettings() {
        String json = null;
        try {
            InputStream is = getAssets().open("app/settings_app.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            LogCp.e(LOG_TAG, ex.getMessage(), ex);
        }
        loadSettings(json);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never leaves this screen; it closes the catalog selector
        // as its exit button does, and leaves the download panel in place.
        if (getSupportFragmentManager().findFragmentById(R.id.loadingContentLayout) instanceof SelectorFragment)
            closeSelector();
    }

    /**
     * Worked example with MAX_NUM_RETRIES 3: timeouts one and two restart the current list from
     * its first zip, and timeout three shows the sync error popup and resets the catalog.
     */
    protected void retryLoading() {
        numRetries++;
        if (numRetries >= MAX_NUM_RETRIES) {
            LogCp.w(LOG_TAG, "Max number of retries reached ("+ MAX_NUM_RETRIES + "). Closing session!");
            closeSessionFromLoading(true, true);
        } else {
            LogCp.w(LOG_TAG, "Restarting startSqliteZips! retry number " + numRetries);
            startSqliteZips(zips);
        }
    }

    /**
     * Remembers the list and starts again from index 0. For ["a", "b"], it requests "a" and posts
     * the timeout. For an empty list, it moves the script straight to nextTransmissio and removes
     * any pending timeout.
     */
    public void startSqliteZips(List<String> zips) {
        LogCp.d(LOG_TAG, "startSqliteZips!");
        if (!isCpActivityDestroyed() && !isDownloadStopped) {
            this.zips = zips;
            zipsIndex = 0;
            if (zips.size() > 0) {
                LogCp.d(LOG_TAG, "startSqliteZips - Sending zip: " + zips.get(zipsIndex));
                getGlobalFunctions().callJSFunctionNew("javascript:webservice.sincro.getSqliteZipOne( '" + zips.get(zipsIndex) + "' );");
                LogCp.d(LOG_TAG, "startSqliteZips - Starting TIMEOUT handler!");
                handler.postDelayed(runnable, (long) TIMEOUT);
            } else {
                LogCp.d(LOG_TAG, "startSqliteZips - Calling next transmission");
                getGlobalFunctions().callJSFunctionNew("javascript:webservice.sincro.nextTransmissio();");
                LogCp.d(LOG_TAG,"startSqliteZips - Stopping TIMEOUT handler!");
                handler.removeCallbacks(runnable);
            }
        } else {
            LogCp.d(LOG_TAG, "nextSqliteZip - Stopping...");
        }
    }

    /**
     * Advances the index and requests the next zip, or ends the step. With two zips: index 0
     * becomes 1 and "b" is requested; on the next call, index 2 is not below size 2, so
     * nextTransmissio is called.
     */
    public void nextSqliteZip() {
        if (!isCpActivityDestroyed() && !isDownloadStopped) {
            LogCp.d(LOG_TAG, "nextSqliteZip!");
            zipsIndex++;
            if (zips.size() > zipsIndex) {
                LogCp.d(LOG_TAG, "nextSqliteZip - Sending zip: " + zips.get(zipsIndex));
                getGlobalFunctions().callJSFunctionNew("javascript:webservice.sincro.getSqliteZipOne( '" + zips.get(zipsIndex) + "' );");
                LogCp.d(LOG_TAG, "nextSqliteZip - resetting TIMEOUT handler...");
                // The pending timeout is removed before re-posting, so only one is queued and the
                // countdown restarts for this zip.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, (long) TIMEOUT);
            } else {
                LogCp.d(LOG_TAG, "nextSqliteZip - Calling next transmission");
                getGlobalFunctions().callJSFunctionNew("javascript:webservice.sincro.nextTransmissio();");
                LogCp.d(LOG_TAG,"nextSqliteZip - Stopping TIMEOUT handler!");
                handler.removeCallbacks(runnable);
            }
        } else {
            LogCp.d(LOG_TAG, "nextSqliteZip - Stopping...");
        }
    }

    /**
     * The flag is stored before any popup, so zip steps arriving while the popup is open are
     * already ignored. With true, the session closes only after OK on the sync error popup; with
     * false, it closes at once.
     */
    public void closeSessionFromLoading (boolean isDownloadStopped, boolean isResetCatalog) {
        this.isDownloadStopped = isDownloadStopped;
        if (isDownloadStopped) {
            final Dialog popupDialog = AppUtils.buildPopupDialog(this, "", getString(R.string.sync_error), getString(R.string.accept), "", R.drawable.ic_popup_alert, true, false, false, false);
            popupDialog.findViewById(R.id.but_ok).setOnClickListener((view) -> {
                popupDialog.dismiss();
                closeSessionFromLoading(isResetCatalog);
            });
            popupDialog.show();
        } else {
            closeSessionFromLoading(isResetCatalog);
        }
    }

    /**
     * closeSession runs first. Then either the JS side resets the catalog and answers to
     * brasaRex.resetCatalogFromLoadingResult, or the login screen opens directly.
     */
    private void closeSessionFromLoading (boolean isResetCatalog) {
        // The session is closed first in both cases. With a reset, the login step waits for the
        // script to answer through brasaRex.resetCatalogFromLoadingResult.
        closeSession(false, true);
        if (isResetCatalog)
            getGlobalFunctions().callJSFunctionNewThread("javascript:ConfigModule.clicks.reset_without_init('brasaRex.resetCatalogFromLoadingResult')");
        else
            closeSessionFromLoading();
    }

    /**
     * Normal accounts start the login action with NEW_TASK and CLEAR_TASK, which clears the
     * existing task, and then finish this screen. Essentials accounts exit the app instead.
     */
    public void closeSessionFromLoading() {
        if (!AppUtils.isEssentialsAccount(this)) {
            LogCp.d(LOG_TAG, "Launching FirstLogin with action: " + GlobalState.getPackageNameString() + ".LOGIN_ACTION");
            Intent centralIntent = new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION");
            centralIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(centralIntent);
            this.finish();
        } else {
            LogCp.d(LOG_TAG, "Essentials account - do not launch login - exit app");
            closeApp();
        }
    }

    /**
     * Applies bundled asset fonts to the header, footer and status texts.
     */
    protected void setFonts() {
        TextView loginHeaderText = (TextView) findViewById(R.id.loginHeaderText);
        AppUtils.setFont(loginHeaderText, "fonts/sf-ui-display-ultralight-webfont.ttf", getApplicationContext());
        TextView loginFooterVersionBuild = (TextView) findViewById(R.id.loginFooterVersionBuild);
        AppUtils.setFont(loginFooterVersionBuild, "fonts/sf-ui-display-light-webfont.ttf", getApplicationContext());
        TextView loginFooterRights = (TextView) findViewById(R.id.loginFooterRights);
        AppUtils.setFont(loginFooterRights, "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
        TextView txtViewLoading = (TextView) findViewById(R.id.txt_loading);
        AppUtils.setFont(txtViewLoading, "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
    }

    @Override
    protected void initGcm() {}

    /**
     * Replaces the content area with a remote catalog selector and adds it to the back stack, so
     * the popBackStack in closeSelector removes it again.
     */
    public void showSelectorView(List<Catalog> catalogs, int parentId, String title) {
        final XMLSkin xmlSkin = new XMLSkin();
        SelectorFragment opcio = SelectorFragment.newInstance(catalogs, parentId, SelectorFragment.TYPE_REMOTE, title, xmlSkin, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTran = fm.beginTransaction();
        fragTran.replace(R.id.loadingContentLayout, opcio);
        fragTran.addToBackStack(null);
        fragTran.commit();

        findViewById(R.id.loadingContentLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Same close path as cancelDownload: no popup and no catalog reset.
     */
    private void cancelLoading () {
        LogCp.d(LOG_TAG, "Cancel loading button pressed!");
        closeSessionFromLoading(false, false);
    }

    /**
     *
     *  DOWNLOAD MANAGER
     *
     **/

    public void startSincroMediaContentsSplitted(String json){
        // Parses the package list, then queries sync info; the download starts only after
        // resultGetSynchroInfo and resultGetXmlDiffEnabled have run.
        LogCp.d(LOG_TAG, "Starting Splitted Download Manager...");
        toDownloadAndExtract = AppJSONParser.parseMediaContent(json);
        getSynchroInfo();
    }

    private void getSynchroInfo() {
        // Reads last_sincro and catalog_version from Config through the script, with the answer
        // routed to brasaRex.resultGetSynchroInfo.
        String jsActionResult = "persistence.queryToJson(\"" + "SELECT param, value FROM Config WHERE param = 'last_sincro' or param = 'catalog_version';" + "\", 'brasaRex.resultGetSynchroInfo');";
        getGlobalFunctions().callJSFunctionNewThread(jsActionResult);
    }

    /**
     * Stores the sync info. An empty package list skips the whole download and tells the script
     * that the sync has ended.
     */
    public void resultGetSynchroInfo(String result) {
        AppUtils.storeSynchroInfo(this, result);
        if (!toDownloadAndExtract.isEmpty()) {
            getContentDiffEnabled();
        } else {
            LogCp.w(LOG_TAG, "There are no files! Continuing with sincro.end");
            getGlobalFunctions().callJSFunctionNewThread("webservice.sincro.end();");
        }
    }

    private void getContentDiffEnabled() {
        // Reads the xmls_zip_diff Config value; the answer goes to
        // brasaRex.resultGetXmlDiffEnabled.
        String jsActionResult = "persistence.queryToJson(\"" + "SELECT value FROM Config WHERE param = 'xmls_zip_diff' LIMIT 1;" + "\", 'brasaRex.resultGetXmlDiffEnabled');";
        getGlobalFunctions().callJSFunctionNewThread(jsActionResult);
    }

    /**
     * The flag is saved in the "sessio" preferences before the download starts.
     */
    public void resultGetXmlDiffEnabled(boolean result) {
        SharedPreferences.Editor sharedSessio = getSharedPreferences("sessio", MODE_PRIVATE).edit();
        sharedSessio.putBoolean("xmls_zip_diff", result);
        sharedSessio.apply();

        performSincroMediaContentsSplitted(result);
    }

    /**
     * With diff disabled, the whole xmls folder for the current code and catalog is deleted first.
     * Image caches are cleared in the background while the download starts.
     */
    private void performSincroMediaContentsSplitted(boolean resultConfigDiffEnabled){
        if (!resultConfigDiffEnabled) {
            LogCp.d(LOG_TAG, "XML diff disabled, removing xml's folder");
            removeXmlsFolder();
        }
        glideClearCache();
        startDownloadManager();
    }

    /**
     * A new task is built on each call, because an AsyncTask instance can be executed only once;
     * this lets the insufficient-space popup start again.
     */
    private void startDownloadManager() {
        downloadManagerAsync = new DownloadManagerAsync();
        downloadManagerAsync.execute(toDownloadAndExtract);
        // Hides the percent text and shows the download panel area.
        runOnUiThread(() -> {
            findViewById(R.id.num_percent).setVisibility(View.GONE);
            findViewById(R.id.loadingContentLayout).setVisibility(View.VISIBLE);
        });
    }

    private void glideClearCache() {
        new GlideClearCacheAsyncTask(gs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds GlobalState weakly and skips both steps if it is gone. Glide requires clearDiskCache
     * off the main thread and clearMemory on it, so the work is split between doInBackground and
     * onPostExecute.
     */
    private static class GlideClearCacheAsyncTask extends AsyncTask<Void, Void, String> {

        private WeakReference<GlobalState> globalStateReference;

        GlideClearCacheAsyncTask(GlobalState globalState) {
            globalStateReference = new WeakReference<>(globalState);
        }

        @Override
        protected String doInBackground(Void... params) {
            GlobalState globalState = globalStateReference.get();
            if (globalState != null) {
                LogCp.d(LOG_TAG, "Glide: clear cache started");
                Glide.get(globalState).clearDiskCache();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            GlobalState globalState = globalStateReference.get();
            if (globalState != null) {
                Glide.get(globalState).clearMemory();
                LogCp.d(LOG_TAG, "Glide: clear cache finished");
            }
        }
    }

    /**
     *
     *  SLIDING MENU
     *
     **/

    @Override
    public void canviarFont(TextView textView, String fontPath) {}

    @Override
    public void loadCatalog(Catalog catalog) {
        // Catalog name and local image are escaped before being inlined into single-quoted script
        // strings; the id is inlined as is.
        LogCp.d(LOG_TAG, "Catalog selected: " + catalog.getId());
        getGlobalFunctions().callJSFunctionNew("webservice.selCatalog(" + catalog.getId() + ",'" + escapeJs(catalog.getName()) + "', '" + escapeJs(catalog.getImageLocal()) + "')");
    }

    // Escapes a value to be placed inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again. For example, a\b'c becomes a\\b'c and then a\\b\'c.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void closeSelector() {
        // Removes the selector, hides its area, and closes the session without popup or catalog
        // reset.
        getSupportFragmentManager().popBackStack();
        findViewById(R.id.loadingContentLayout).setVisibility(View.GONE);
        closeSessionFromLoading(false, false);
    }

    @Override
    public void loadDemo(Catalog catalog) {
        // method not implemented
    }

    @Override
    public void resetCatalog(Catalog catalog) {
        // method not implemented
    }

    @Override
    public void resetDemo(Catalog catalog) {
        // method not implemented
    }

    @Override
    protected void resumeGcm() {
        // method not implemented
    }

    /**
     * Runs the package download off the main thread. For each file it checks space, then
     * downloads, unzips, deletes the zip and applies any delete list. It then notifies the script
     * and blocks until validated is set true again. Progress is published with one, two or three
     * values, and onProgressUpdate tells them apart by count.
     */
    protected class DownloadManagerAsync extends AsyncTask<List<DownloadableFile>, String, String> {

        /**
         * Created in onPreExecute on the main thread, so showDownloadManager posts its UI changes
         * there.
         */
        private Handler myHandler;

        /**
         * Volatile because the activity writes these flags from its callbacks while the background
         * loop reads them.
         */
        private volatile boolean validated;
        /**
         * Set by the skip button. It stops the current download or unzip loop, and the caller then
         * ignores that file's download and unzip results. Validation clears it for the next file.
         */
        private volatile boolean skipZipFile;
        /**
         * Read once when the task is built, so later changes to the session preferences do not
         * affect a running download.
         */
        private String code;
        private String catalog;
        /**
         * Byte counters: totalSize is the sum of declared sizes and the divisor for overall
         * percent, and totalDownloaded is bytes read so far across all files.
         */
        long totalSize;
        long totalDownloaded;



        public DownloadManagerAsync () {

            SharedPreferences spSessio = cpActivity.getSharedPreferences("sessio", MODE_PRIVATE);
            // Files go under brasaRex/<code>. Without a stored code the folder is "0".
            code = spSessio.getString("code", "0");
            // Empty when no catalog is stored, which makes paths end in xmls/ and sends an empty
            // catalog in the notify JSON.
            catalog = spSessio.getString("catalog", "");

            totalSize = 0;
            totalDownloaded = 0;

            // Start validated to true so the download loop does not wait before the first file is notified
            validated = true;
            skipZipFile = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myHandler = new Handler();
            // The fragment must exist before doInBackground publishes progress, and onPreExecute
            // runs before it.
            startDownloadManagerFragment();
            configDownloadManagerVisibility();
        }

        private void startDownloadManagerFragment() {
            downloadManagerFragment = new DownloadManagerFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragTran = fm.beginTransaction();
            fragTran.replace(R.id.loadingContentLayout, downloadManagerFragment);
            fragTran.addToBackStack(null);
            // Plain commit throws if the activity state was already saved; this variant allows the
            // transaction in that case.
            fragTran.commitAllowingStateLoss();
        }

        @Override
        protected String doInBackground(List<DownloadableFile>... params) {
            //Check available space
            totalSize = calculateTotalProgress(params[0]);
            LogCp.d(LOG_TAG, "Total to download: " + totalSize);
            if (checkInsufficientSpace && getTotalSizeDecompression(params[0]) > getAvailableSpaceInBytes()) {
                return ERROR_INSUFFICIENT_SPACE;
            } else {
                // Init downloaded counter to calculate progress
                totalDownloaded = 0;
                // Two values reset both the file bar and the overall percent to zero.
                publishProgress("0", "0");
                for (DownloadableFile file : params[0]) {
                    if (!isCancelled()) {
                        // Three values carry the message, the 1-based position and the count, such
                        // as 2 of 5.
                        publishProgress(cpActivity.getString(R.string.downloading_file), "" + (params[0].indexOf(file) + 1), "" + params[0].size());
                        // Files with declared size 0 are not downloaded but are still notified and
                        // validated.
                        if (file.getSize() != 0) {
                            //Check available space
                            if (checkInsufficientSpace && file.getSize() * 2.5 > getAvailableSpaceInBytes()) {
                                return ERROR_INSUFFICIENT_SPACE;
                            }

                            File zipFile = downloadFile(file);
                            // downloadFile deletes the file on failure, so a missing file means a
                            // failed download; skipping the file lets a missing or partial zip
                            // pass.
                            if (!zipFile.exists() && !this.skipZipFile) {
                                LogCp.e(LOG_TAG, "Error downloading file: " + file.getUrl());
                                return ERROR_DOWNLOAD;
                            }
                            if (isCancelled()) return "";

                            publishProgress(cpActivity.getString(R.string.unzipping_file), "" + (params[0].indexOf(file) + 1), "" + params[0].size());
                            // unzipFile returns a non-empty code on error; with skip set, the
                            // error is ignored and the zip is still deleted.
                            if (!unzipFile(zipFile).isEmpty() && !this.skipZipFile) {
                                LogCp.e(LOG_TAG, "Error unzipping file: " + zipFile);
                                return ERROR_UNZIPPING;
                            }
                            if (isCancelled()) return "";

                            removeZipFile(zipFile);
                            if (isCancelled()) return "";


                            // Runs after every package, so a delete_files.xml unpacked by this
                            // package is applied before the next one.
                            removeOldContent(params[0].indexOf(file) + 1, params[0].size());
                        } else {
                            LogCp.w(LOG_TAG, file.getUrl() + " is empty. ");
                        }
                        notifyFileDownloaded(file);

                        // Wait until the notified file has been validated
                        while (!this.validated && !isCancelled()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                LogCp.e(LOG_TAG, "Error validating file: " + file.getUrl());
                                return ERROR_VALIDATING;
                            }
                        }
                    } else {
                        // Download has been canceled
                        return "";
                    }
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values.length == 1) {
                downloadManagerFragment.setProgress(Integer.parseInt(values[0]));
            } else if (values.length == 2) {
                downloadManagerFragment.setProgress(Integer.parseInt(values[0]));
                downloadManagerFragment.setProgressTotal(Integer.parseInt(values[1]));
                ((Loading) cpActivity).updateSincroMediaContentsSplitted(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
            } else if (values.length == 3) {
                downloadManagerFragment.setMessage(values[0], values[1], values[2]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(() -> {
                if (findViewById(R.id.loadingContentLayout).isShown()) {
                    getSupportFragmentManager().popBackStack();
                    findViewById(R.id.loadingContentLayout).setVisibility(View.GONE);
                    findViewById(R.id.num_percent).setVisibility(View.VISIBLE);
                }
            });
            if (!result.isEmpty()) {
                LogCp.d(LOG_TAG, "Error during download process: " + result);

                if (result.equals(ERROR_INSUFFICIENT_SPACE)) {
                    showPopupInsufficientSpace();
                } else {
                    closeSessionFromLoading(true, false);
                }
            } else {
                finishSincroMediaContentsSplitted();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogCp.d(LOG_TAG, "DownloadManagerAsync - Download has been canceled");
            runOnUiThread(() -> {
                if (findViewById(R.id.loadingContentLayout).isShown()) {
                    getSupportFragmentManager().popBackStack();
                    findViewById(R.id.loadingContentLayout).setVisibility(View.GONE);
                    findViewById(R.id.num_percent).setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Called from the toggle image to show the panel again while the download goes on.
         */
        public void showDownloadManager () {
            myHandler.post(() -> {
                findViewById(R.id.loadingContentLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.num_percent).setVisibility(View.GONE);
            });
        }

        /**
         * Streams the URL into brasaRex/<code>/<last URL segment> and counts bytes into both
         * counters. The returned File is built from filePath even on failure; if the error happens
         * before the path is set, the path is empty and the file does not exist.
         */
        private File downloadFile(DownloadableFile file) {
            InputStream in = null;
            OutputStream out = null;
            String filePath = "";
            try {
                URL url = new URL(file.getUrl());
                // The connection is instrumented for Firebase Performance monitoring before
                // timeouts are set.
                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setConnectTimeout(DOWNLOAD_FILE_TIMEOUT);
                con.setReadTimeout(DOWNLOAD_FILE_TIMEOUT);
                con.connect();
                final long fileSize = file.getSize();
                LogCp.d(LOG_TAG, "Downloading: " + url.toString());
                LogCp.d(LOG_TAG, "File size: " + fileSize);

                in = new BufferedInputStream(con.getInputStream(), 8192);

                String path = getFilesPath() + "/brasaRex/" + code;
                File location = new File(path);
                dirChecker(location);

                // The name is taken from the URL, so two URLs ending in the same segment write to
                // the same local zip.
                String[] splitZip = file.getUrl().split("/");
                // The local name is the last URL segment. For example, .../x/pack1.zip is saved as
                // <files>/brasaRex/<code>/pack1.zip.
                String zipName = splitZip[splitZip.length - 1];
                filePath = location + File.separator + zipName;
                LogCp.d(LOG_TAG,"File location: " + filePath);

                out = new FileOutputStream(filePath);
                byte data[] = new byte[1024];
                long downloaded = 0;
                int currentFilePercent = 0;
                int currentTotalPercent = 0;
                int readBytes;

                // A break keeps the bytes written so far; the caller then relies on the skip flag
                // or on isCancelled to decide what follows.
                while ((readBytes = in.read(data)) != -1) {
                    if (isCancelled() || this.skipZipFile)
                        break;

                    downloaded += readBytes;
                    totalDownloaded += readBytes;
                    // Publishes only when an integer percent rises. For a 2000-byte file and
                    // totalSize 10000, the first 1024 bytes give 51 and 10; reaching 2000 gives
                    // 100 and 20.
                    if (downloaded * 100 / fileSize > currentFilePercent || (int) (totalDownloaded * 100 / totalSize) > currentTotalPercent) {
                        currentFilePercent = (int) (downloaded * 100 / fileSize);
                        currentTotalPercent = (int) (totalDownloaded * 100 / totalSize);
                        publishProgress("" + (int) (downloaded * 100 / fileSize), "" + (int) (totalDownloaded * 100 / totalSize));
                    }
                    out.write(data, 0, readBytes);
                }
                // The streams are closed here on success; the finally block closes them again, and
                // closeQuietly only logs errors.
                out.flush();
                out.close();
                in.close();

            } catch (SocketTimeoutException e) {
                LogCp.e(LOG_TAG, "Timeout downloading file: " + e.getMessage(), e);
                File partialFile = new File(filePath);
                partialFile.delete();
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Error downloading file: " + e.getMessage(), e);
                File partialFile = new File(filePath);
                partialFile.delete();
            } finally {
                closeQuietly(out);
                closeQuietly(in);
            }
            return new File(filePath);
        }

        /**
         * Extracts into the same brasaRex/<code> folder that holds the zip, resolving each entry
         * name against it. A ZipFile is opened only to count entries for the percentage; streaming
         * is done with ZipInputStream.
         */
        private String unzipFile(File zipFile) {
            LogCp.d(LOG_TAG, "Unzipping file: " + zipFile.getPath());
            String path = getFilesPath() + "/brasaRex/" + code;
            ZipInputStream zis = null;
            BufferedOutputStream os = null;
            try {
                FileInputStream fis = new FileInputStream(zipFile);
                zis = new ZipInputStream(fis);
                ZipEntry ze = null;
                ZipFile zipFiles = new ZipFile(zipFile);
                int totalFiles = zipFiles.size();
                zipFiles.close();
                int filesDownloaded = 0;
                int currentPercent = 0;

                while ((ze = zis.getNextEntry()) != null) {
                    if (isCancelled() || this.skipZipFile)
                        break;
                    filesDownloaded++;
                    // One value reports the entry percent when it rises; with 4 entries, the first
                    // entry reports 25.
                    if (filesDownloaded * 100 / totalFiles > currentPercent) {
                        currentPercent = filesDownloaded * 100 / totalFiles;
                        publishProgress("" + (filesDownloaded * 100 / totalFiles));
                    }
                    File file = new File(path + File.separator + ze.getName());
                    // Skip entries that would be extracted outside the destination folder
                    if (!file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator))
                        continue;
                    if (ze.isDirectory()) {
                        dirChecker(file);
                    } else {
                        // An existing file is deleted first, so the entry replaces it fully.
                        if (file.exists()) {
                            LogCp.d(LOG_TAG, "Deleting previous file: " + file);
                            file.delete();
                        }
                        FileOutputStream fout = new FileOutputStream(file);
                        BufferedInputStream is = new BufferedInputStream(zis);
                        os = new BufferedOutputStream(fout);
                        byte[] data = new byte[1024];
                        int size;
                        // The buffered stream reads only the current entry and reaches end of
                        // stream at its end, then closeEntry moves to the next.
                        while ((size = is.read(data, 0, 1024)) >= 0) {
                            if (isCancelled())
                                break;
                            os.write(data, 0, size);
                        }

                        zis.closeEntry();
                        os.close();
                    }
                }

                zis.close();
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Error unzipping file: " + e.getMessage(), e);
                // Any failure returns ERROR_DOWNLOAD; the caller only checks for a non-empty
                // result.
                return ERROR_DOWNLOAD;
            } finally {
                closeQuietly(os);
                closeQuietly(zis);
            }
            return "";
        }

        /**
         * Null is ignored and an IOException is only logged, so it can run in finally blocks after
         * streams are already closed.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable == null)
                return;
            try {
                closeable.close();
            } catch (IOException e) {
                LogCp.e(LOG_TAG, "Error closing stream: " + e.getMessage(), e);
            }
        }

        private void dirChecker(File location) {
            // mkdirs also creates missing parent folders; its result is not checked.
            if (!location.isDirectory())
                location.mkdirs();
        }

        /**
         * A failed delete is only logged; the download continues.
         */
        private void removeZipFile(File zipFile) {
            if (zipFile.delete())
                LogCp.d(LOG_TAG, "Zip file successfully deleted: " + zipFile.getPath());
            else
                LogCp.e(LOG_TAG, "Error deleting zip file: " + zipFile.getPath());
        }

        /**
         * Clears validated before calling the script, so the wait loop blocks until the script's
         * answer, through notifyMediaContentOk or notifyMediaContentKo, reaches
         * mediaContentValidated.
         */
        private void notifyFileDownloaded (DownloadableFile file) {
            // Set validated to false and wait until it changes to true by calling mediaContentValidated method
            validated = false;
            JSONObject fileJson = AppJSONParser.mediaContentFileToJson(file.getUrl(), this.catalog);
            getGlobalFunctions().callJSFunctionNewThread("webservice.sincro.finishDownloadPackage('" + fileJson.toString() + "', 'brasaRex.notifyMediaContentOk()', 'brasaRex.notifyMediaContentKo()');");
        }

        /**
         * Applies brasaRex/<code>/xmls/<catalog>/delete_files.xml: listed xml paths are resolved
         * under that folder and media paths under brasaRex/<code>/media. The list file is deleted
         * afterwards so a later package does not apply it again.
         */
        private void removeOldContent (int filesDownloaded, int totalFiles) {
            String path = getFilesPath() + "/brasaRex/" + code + File.separator + "xmls" + File.separator + catalog;

            File file = new File(path + File.separator + DELETE_FILES_FILE);
            if (file.exists() && file.isFile()) {
                LogCp.d(LOG_TAG, "delete_files.xml found");
                ContentFiles deleteFiles = new ParserContentFilesSax().parseContentFiles(file);
                publishProgress(cpActivity.getString(R.string.updating_files), "" + filesDownloaded, "" + totalFiles);
                String mediaPath = getFilesPath() + "/brasaRex/" + code + File.separator + "media";

                // XML and media counts share one percentage; with zero listed files, both loops
                // are skipped.
                int totalOldFiles = deleteFiles.getXmlFiles().size() + deleteFiles.getMediaFiles().size();

                LogCp.d(LOG_TAG, "XML's to delete: " + deleteFiles.getXmlFiles().size());
                removeOldXmlFiles(path, deleteFiles.getXmlFiles(), totalOldFiles);
                LogCp.d(LOG_TAG, "Media files to delete: " + deleteFiles.getMediaFiles().size());
                removeOldMediaFiles(mediaPath, deleteFiles.getMediaFiles(), deleteFiles.getXmlFiles().size(), totalOldFiles);

                // Delete the file after treatment
                file.delete();
            }
        }

        /**
         * Reports i*100/totalFiles before each deletion; with 2 xml and 2 media files, the xml
         * steps report 0 and 25.
         */
        private void removeOldXmlFiles (String path, List<BrasaRexDocument> files, int totalFiles) {
            for (int i = 0; i < files.size(); i++) {
                BrasaRexDocument fileToDelete = files.get(i);
                publishProgress("" + (i * 100 / totalFiles));
                File xml = new File(path + File.separator + fileToDelete.getPath());
                // Only files that resolve inside the target folder are deleted.
                if (xml.exists() && isInsideFolder(xml, path)){
                    LogCp.d(LOG_TAG, "Deleting old xml file: " + xml);
                    xml.delete();
                }
            }
        }

        private void removeOldMediaFiles (String mediaPath, List<BrasaRexDocument> files, int xmlFilesSize, int totalFiles) {
            for (int i = 0; i < files.size(); i++) {
                BrasaRexDocument fileToDelete = files.get(i);
                // Reports (i*100 + xmlFilesSize)/totalFiles; with 2 xml and 2 media files, this
                // gives 0 and then 25.
                publishProgress("" + ((i * 100 + xmlFilesSize) / totalFiles));
                File mediaFile = new File(mediaPath + File.separator + fileToDelete.getPath());
                if (mediaFile.exists() && isInsideFolder(mediaFile, mediaPath)){
                    LogCp.d(LOG_TAG, "Deleting old media file: " + mediaFile);
                    mediaFile.delete();
                }
            }
        }

        /**
         * Compares canonical paths with a trailing separator, so /x/media2/a is not inside
         * /x/media. If a path cannot be resolved, the file counts as outside and is not deleted.
         */
        private boolean isInsideFolder(File file, String folder) {
            try {
                return file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
            } catch (IOException e) {
                LogCp.e(LOG_TAG, "Error resolving file path: " + e.getMessage(), e);
                return false;
            }
        }

        /**
         * Sum of declared sizes; used as totalSize, the divisor for overall percent.
         */
        private long calculateTotalProgress(List<DownloadableFile> downloadableFiles) {
            long currentProgress = 0;
            for (DownloadableFile downloadableFile : downloadableFiles) {
                currentProgress += downloadableFile.getSize();
            }
            return currentProgress;
        }

        public boolean isValidated() {
            return validated;
        }

        public void setValidated(boolean validated) {
            this.validated = validated;
        }

        public void setSkipZipFile(boolean skipZipFile) {
            this.skipZipFile = skipZipFile;
        }
    }

    /**
     * When the toggle setting is on, the panel starts hidden with the percent text shown. A toggle
     * image, set up on the UI thread, reopens the panel through the running task.
     */
    private void configDownloadManagerVisibility()  {
        if (AppUtils.isDownloadManagerToggle(this)) {
            getFragmentManager().popBackStack();
            findViewById(R.id.loadingContentLayout).setVisibility(View.GONE);
            findViewById(R.id.num_percent).setVisibility(View.VISIBLE);
            loadingHandler.post(() -> {
                if (findViewById(R.id.toggleDownloadManagerImageView) != null) {
                    findViewById(R.id.toggleDownloadManagerImageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.toggleDownloadManagerImageView).setOnClickListener((View view) -> {
                        LogCp.d(LOG_TAG, "Toggle DownloadManager button clicked!");
                        if (downloadManagerAsync != null) {
                            downloadManagerAsync.showDownloadManager();
                        }
                    });
                }
            });
        }
    }

    /**
     * The overall percent can pass 100 when more bytes arrive than declared; then the finishing
     * text is shown and the value is capped, so 103 shows as 100 %.
     */
    public void updateSincroMediaContentsSplitted(int fileProgress, int progress) {
        if (progress > 100) {
            txtViewLoad.setText(R.string.download_media_finishing);
            progress = 100;
        }
        ((TextView) findViewById(R.id.num_percent)).setText(progress + " %");
    }

    /**
     * Hides the percent and toggle views and tells the script to continue with mediaContents.
     */
    protected void finishSincroMediaContentsSplitted() {
        LogCp.d(LOG_TAG, "DownloadManagerAsync finished");
        findViewById(R.id.num_percent).setVisibility(View.GONE);
        if (AppUtils.isDownloadManagerToggle(this) && findViewById(R.id.toggleDownloadManagerImageView) != null)
            findViewById(R.id.toggleDownloadManagerImageView).setVisibility(View.GONE);

        getGlobalFunctions().callJSFunctionNew("webservice.sincro.mediaContents();");
    }

    /**
     * A true answer with a running task releases the wait loop and clears skip for the next file.
     * False, or true with no task, cancels the task and closes the session after the sync error
     * popup.
     */
    public void mediaContentValidated(boolean valid) {
        if (valid && downloadManagerAsync!= null) {
            LogCp.d(LOG_TAG, "File validated!");
            if (downloadManagerAsync != null) {
                downloadManagerAsync.setValidated(true);
                downloadManagerAsync.setSkipZipFile(false);
            }
        } else {
            LogCp.d(LOG_TAG, "File NOT validated!");
            if (downloadManagerAsync != null) {
                LogCp.d(LOG_TAG, "Canceling download progress!");
                downloadManagerAsync.cancel(true);
            }
            closeSessionFromLoading(true, false);
        }
    }

    /**
     * Measures free space on the volume holding the APK's sourceDir as available blocks times
     * block size. If the package lookup fails, it returns Long.MAX_VALUE, so every space check
     * passes.
     */
    public long getAvailableSpaceInBytes () {
        long availableSpace = Long.MAX_VALUE;
        try {
            ApplicationInfo apkApplication = getPackageManager().getApplicationInfo(GlobalState.getPackageNameString(), 0);
            StatFs statFs = new StatFs(apkApplication.sourceDir);
            LogCp.d(LOG_TAG, "AvailableSpace: " + (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong()));
            availableSpace  = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Worst-case need: every package plus 1.5 times the largest, on the basis that the biggest zip
     * and its contents are on disk at the same time. Sizes 10 and 40 give 50 + 60 = 110.
     */
    private long getTotalSizeDecompression (List<DownloadableFile> downloadableFiles) {
        long totalSize = 0;
        long biggestFileSize = 0;
        for (DownloadableFile downloadableFile : downloadableFiles) {
            totalSize += downloadableFile.getSize();
            if (downloadableFile.getSize() > biggestFileSize)
                biggestFileSize = downloadableFile.getSize();
        }
        return (long) (totalSize + biggestFileSize * 1.5);
    }

    /**
     * OK closes the session after the sync error popup. The second button turns off space checks
     * and starts a fresh task on the same list.
     */
    private void showPopupInsufficientSpace () {
        final Dialog popupDialog = AppUtils.buildPopupDialog(this, getString(R.string.insufficient_space_title), getString(R.string.insufficient_space_message), getString(R.string.accept), "Continue (DEBUG MODE)", R.drawable.ic_popup_alert, true, false, false, false);
        popupDialog.findViewById(R.id.but_ok).setOnClickListener((view) -> {
            popupDialog.dismiss();
            closeSessionFromLoading(true, false);
        });
        popupDialog.findViewById(R.id.but_cancel).setOnClickListener((view) -> {
            popupDialog.dismiss();
            checkInsufficientSpace = false;
            startDownloadManager();
        });
        popupDialog.show();
    }

    private void removeXmlsFolder () {
        String path = getFilesPath() + "/brasaRex";
        SharedPreferences spSessio = getSharedPreferences("sessio", MODE_PRIVATE);
        String code = spSessio.getString("code", "");
        String catalog = spSessio.getString("catalog", "");
        LogCp.d(LOG_TAG, "Removing xmls folder for code: " + code + " and catalog: " + catalog);
        // Deletes brasaRex/<code>/xmls/<catalog> using the values stored in the "sessio"
        // preferences.
        File xmlsFolder = new File(path + "/" + code + File.separator + "xmls" + File.separator + catalog);
        if (xmlsFolder.exists() && xmlsFolder.isDirectory())
            deleteRecursive(xmlsFolder);
    }

    /**
     * Deletes children before the folder itself, since File.delete fails on a non-empty directory.
     */
    private void deleteRecursive (File filePath) {
        if (filePath.isDirectory())
            for (File child : filePath.listFiles())
                deleteRecursive(child);
        filePath.delete();
    }

    @Override
    public void cancelDownload() {
        Toast.makeText(this, R.string.download_canceled, Toast.LENGTH_LONG).show();
        if (downloadManagerAsync != null) {
            LogCp.d(LOG_TAG, "Canceling download progress!");
            downloadManagerAsync.cancel(true);
        } else {
            LogCp.w(LOG_TAG, "Download progress is not running!");
        }
        closeSessionFromLoading(false,false);
    }

    @Override
    public void skipZipFile() {
        if (downloadManagerAsync != null) {
            this.downloadManagerAsync.setSkipZipFile(true);
        }
    }

    @Override
    public void hideDownloadManager() {
        if (findViewById(R.id.loadingContentLayout).isShown()) {
            getFragmentManager().popBackStack();
            findViewById(R.id.loadingContentLayout).setVisibility(View.GONE);
        }
    }
}
