package com.brasarex.library.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.brasarex.library.R;
import com.brasarex.library.activities.Dashboard;
import com.brasarex.library.activities.RoutesPlanner;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.activities.catalog.ProductViewFragmented;
import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.activities.login.Loading;
import com.brasarex.library.activities.orders.BundleAssistant;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.Orders;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.activities.projects.ProjectActivity;
import com.brasarex.library.activities.tasks.TaskReport;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.fragments.ChartSummaryFragment;
import com.brasarex.library.fragments.CommDataClientsFr;
import com.brasarex.library.fragments.CommDataSummaryFr;
import com.brasarex.library.fragments.CommDataTasksFr;
import com.brasarex.library.fragments.HistoryFragment;
import com.brasarex.library.fragments.SalesFragment;
import com.brasarex.library.fragments.SalesProductsFragment;
import com.brasarex.library.fragments.SelectorFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.AdvancedSearchModel;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CommDataClient;
import com.brasarex.library.model.CommDataTask;
import com.brasarex.library.model.CommercialData;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.DashboardSummaryData;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderUpdateCallback;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxTopModel;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.PortfolioStats;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.PromotionCallback;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.SalesData;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.SalesProductsData;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.model.SynchroModule;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksList;
import com.brasarex.library.model.TimelineItem;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.AppJSONParser;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CatalogGsonParser;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.CrashlyticsUtils;
import com.brasarex.library.utils.FavoriteGsonParser;
import com.brasarex.library.utils.FieldGsonParser;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.OutboxGsonParser;
import com.brasarex.library.utils.ResponsesGsonParser;
import com.brasarex.library.utils.RoutesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.asynctasks.UploadPhotoAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bridge that the embedded web views call into. Handles catalog selection,
 * product and media viewing, and client, address, contact and price list results
 * that are passed back to the native screens.
 * Interface to write documentation on methods that are called from JS
 * JavaScript-facing callbacks that receive results from the web layer and
 * post them to the matching activities or to the event bus.
 */
public class JavaScriptComm {
    /**
     * Tag for the first group of handlers. Later handlers pass the literal "JavaScriptComm" or
     * JavaScriptComm.class.getSimpleName(), which give the same text, so every log line from this
     * bridge can be filtered by one tag.
     */
    private static final String LOG_TAG = "JavaScriptComm";
    /**
     * Every bridge method below is invoked by the WebView on its own background thread, not the UI
     * thread. That is why UI work is posted through runOnUiThread. Most methods cast this context
     * to Activity or a subclass without a check, so it must be the hosting Activity.
     * Must hold the hosting activity before the page calls in. Methods cast it to Activity,
     * MyActivity or a specific screen, and a context of any other kind throws ClassCastException
     * at that cast.
     * Every handler casts this to Activity, and most also to MyActivity, so it must hold the
     * current screen. Handlers annotated with JavascriptInterface are called on a WebView
     * background thread, which is why screen updates are posted with runOnUiThread.
     * The screen that receives the results. Every handler casts it to Activity, and many also cast
     * it to MyActivity or a concrete screen. Only some handlers check it for null first.
     * Every callback casts this to Activity and then to the screen type it expects. The bridge
     * therefore has to be bound to an Activity of that type, or the cast throws
     * ClassCastException. Only some callbacks check it for null first.
     * Must be an Activity before any bridge call arrives, since every method casts it to Activity
     * to reach runOnUiThread. Most methods also cast it to MyActivity, so in practice it has to be
     * a MyActivity.
     */
    Context mContext;

    /**
     * Helper built from the same context. Every script call back into the page goes through it, by
     * one of three paths: callJSFunctionNew, callJSFunctionNewThread, or callGlobalStateJSFunction
     * when the bridge sits on the application object. It also supplies the media folder path and
     * the list of available modules.
     */
    private GlobalFunctions globalFunctions;

    /**
     * Root folder for downloaded media, read once in the constructor. viewVideo, viewPDF and
     * viewPhoto append "videos", "pdfs" or "img" to it with no separator in between, so the value
     * is expected to end with a separator for those paths to land inside it.
     */
    private String mediaPath;

    //region Constructor

    public JavaScriptComm(Context context) {
        mContext = context;
        globalFunctions = new GlobalFunctions(mContext);

        // Read once here and never reassigned, so this instance keeps the path it saw at
        // construction even if GlobalFunctions would later report a different one.
        mediaPath = globalFunctions.getMediaPath();
    }

    //endregion

    //region Javascript to Native

    /**
     * Gets the stored hashes
     * @return Stored hashes
     */
    @android.webkit.JavascriptInterface
    public String getHashes() {
        // Without a stored hash, an empty string is returned.
        SharedPreferences sP = mContext.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        // Reads the key twice, once for the log and once for the return value. The preferences
        // file here is "hashes", which is separate from the "hash" key that setSession writes into
        // sessio and that getSession and showNoContentErrorDialog read.
        LogCp.d(LOG_TAG, "getHashes: " + sP.getString("hash", ""));

        return sP.getString("hash", "");
    }

    /**
     * Gets current language
     *
     * @return Language
     */
    @android.webkit.JavascriptInterface
    public String getLang() {
        // Returns only the language code of the locale chosen by AppUtils, in lower case: for
        // example "es" for a Spanish locale whatever its region. Region and script are dropped, so
        // the page cannot tell two regional variants apart from this value.
        Locale lang = AppUtils.getLocale(mContext);
        return lang.getLanguage();
    }

    @android.webkit.JavascriptInterface
    public void dummyCallback(String jsonResult) {
        LogCp.d(LOG_TAG, "dummyCallback: " + jsonResult);
    }

    /**
     * Expects a JSON array whose first element holds a "value" field. For example,
     * [{"value":"blue"}] sets GlobalState.template to "blue". An empty array or a missing field
     * throws JSONException before the assignment runs, so the error is only logged and the
     * previous template stays in place.
     */
    @android.webkit.JavascriptInterface
    public void changeTemplate(String jsonResult) {
        LogCp.d(LOG_TAG, "<<<<<<<<<<<  changeTemplate: " + jsonResult);
        String template = "";

        try {
            JSONArray results = new JSONArray(jsonResult);
            template = results.getJSONObject(0).getString("value");

            LogCp.d(LOG_TAG, ">>>>>>>>>>>>>> TEMPLATE:" + template);
            ((GlobalState) mContext.getApplicationContext()).template = template;
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, ">>>>>>>>>>>>>> ERROR TEMPLATE", e);
        }
    }

    // Intent for Login activity
    //Intent for the video and photo viewer actions
    Intent intent = null;

    private static final boolean SHOW_SECOND_LOGIN_DEFAULT = false;

    /**
     * The whole handler runs on the UI thread. The user id from the first array element goes
     * through toJsArgument, so a numeric id is sent bare and anything else as a quoted literal. It
     * is then sent back to the page with setUserLogged followed by getArbre, which names
     * responseCategories as the next step of the startup chain. On FirstLogin the script runs at
     * once. On other screens it is delayed by 500 ms through a Handler created here on the UI
     * thread, whose looper then runs the delayed call.
     */
    @android.webkit.JavascriptInterface
    public void responseLogin(String jsonResult) {
        ((Activity) mContext).runOnUiThread(() -> {
            LogCp.d(LOG_TAG, "responseLogin: " + jsonResult);

            try {
                JSONArray results = new JSONArray(jsonResult);
                String userId = toJsArgument(results.getJSONObject(0).getString("user_id"));
                LogCp.d(LOG_TAG, "LOGIN OK i faig un setuserlogged i un getarbre");

                if (mContext instanceof FirstLogin) {
                    globalFunctions.callJSFunctionNew("catalog.setUserLogged(" + userId + ");catalog.getArbre('brasaRex.responseCategories');");
                }
                else {
                    new Handler().postDelayed(() -> globalFunctions.callJSFunctionNew("catalog.setUserLogged(" + userId + ");catalog.getArbre('brasaRex.responseCategories')"), 500);
                }
            } catch (JSONException e) {
                // A payload that is not an array, is empty or lacks user_id ends here: the login
                // failure toast is shown and no script is sent, so the startup chain stops at this
                // point.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                LogCp.e(LOG_TAG, "responseLogin", e);
            }
        });
    }

    /**
     * Chooses how to return to an account check. Essentials accounts and demo sessions, marked by
     * isDemoSession in sessio, re-run checkAccount with stored credentials and never show the
     * login screen. Every other account opens the screen registered for the package-prefixed
     * LOGIN_ACTION and finishes the current one. Called by the page, by
     * viewFirstLoginNoConnectionNoData for standard accounts, and by the close button of the
     * no-content dialog.
     */
    @android.webkit.JavascriptInterface
    public void viewFirstLogin() {
        LogCp.d(LOG_TAG, "Checking account type from viewFirstLogin");

        if (AppUtils.isEssentialsAccount(mContext)) {
            LogCp.d(LOG_TAG, "Essentials account");
            checkAccountEssentials();
        }
        else {
            // isDemoSession defaults to false, so a session that never stored the flag is treated
            // as a standard account and taken to the login screen.
            SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            boolean isDemoSession = sP.getBoolean("isDemoSession", false);

            if (isDemoSession) {
                LogCp.d(LOG_TAG, "Demo account");
                checkAccountDemo();
            }
            else {
                LogCp.d(LOG_TAG, "Launching FirstLogin with action: " + GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                // The action is the package name plus ".LOGIN_ACTION", so the app must declare an
                // activity with a matching intent filter, or startActivity throws
                // ActivityNotFoundException before finish is reached.
                intent = new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Essentials and demo accounts have no login screen to fall back to, so they get a
     * non-cancelable error popup instead. Standard accounts go through viewFirstLogin, which opens
     * the login screen and finishes the current one.
     */
    @android.webkit.JavascriptInterface
    public void viewFirstLoginNoConnectionNoData() {
        LogCp.d(LOG_TAG, "viewFirstLoginNoConnectionNoData");

        if (AppUtils.isEssentialsAccount(mContext)) {
            // Arguments follow popup's order: title, message and accept text, then null as cancel
            // text, then "catalog.init();" in the fifth slot, which popup receives as iconName and
            // passes on to showPopup. After that come null as popup type, false for cancelable,
            // and "alert" as lockWebviewSelection.
            popup(
                mContext.getResources().getString(R.string.ERROR),
                mContext.getResources().getString(R.string.error_connection),
                mContext.getResources().getString(R.string.try_again),
                null,
                "catalog.init();",
                null,
                false,
                "alert"
            );
        }
        else {
            SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            boolean isDemoSession = sP.getBoolean("isDemoSession", false);

            if (isDemoSession) {
                popup(
                        mContext.getResources().getString(R.string.ERROR),
                        mContext.getResources().getString(R.string.error_connection),
                        mContext.getResources().getString(R.string.try_again),
                        null,
                        "catalog.init();",
                        null,
                        false,
                        "alert"
                );
            }
            else {
                viewFirstLogin();
            }
        }
    }

    /**
     * Second link of the startup chain. It stores the category tree in GlobalState through
     * loadArbre on this bridge thread, then asks ConfigModule for the price lists, naming
     * responseGetCatalogPriceLists as the callback.
     */
    @android.webkit.JavascriptInterface
    public void responseCategories(String jsonResult) {
        LogCp.d(LOG_TAG, "[responseCategories] JSON: " + jsonResult);

        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(jsonResult);
        // after load categories, GET price lists
        globalFunctions.callJSFunctionNewThread("ConfigModule.loads.getPricelists('brasaRex.responseGetCatalogPriceLists');");
    }

    /**
     * Third link. It replaces any earlier copy of the price lists in sessio, then requests the
     * task forms. The task form request names two callbacks: responseGetCatalogTaskForms, which
     * continues the chain, and responseGetCatalogTaskFormsCount.
     */
    @android.webkit.JavascriptInterface
    public void responseGetCatalogPriceLists(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetCatalogPriceLists: " + jsonResult);

        // Save price lists to sessionPriceLists SP
        SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // sessionPriceLists is the same key that setActivePricelist rewrites with a new selection
        // and that resultActivatePriceList replaces wholesale, so this raw copy is only the
        // starting state.
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("sessionPriceLists");
        editor.putString("sessionPriceLists", jsonResult);
        // commit writes synchronously, so the price lists are stored before the next request is
        // even sent to the page.
        editor.commit();

        // after load price lists, GET task forms
        globalFunctions.callJSFunctionNewThread("TaskModule.ws.getTaskForms('brasaRex.responseGetCatalogTaskForms', 'brasaRex.responseGetCatalogTaskFormsCount');");

    }

    /**
     * Fourth link. It stores the task forms under task_forms in tasks_settings, then branches on
     * connectivity. Online, it first checks notes, and resultResponseCheckNotes then fetches
     * warehouses. Offline, it fetches warehouses directly. Both paths end in
     * responseGetWarehouses. responseModules clears tasks_settings on every configuration load, so
     * task_forms only survives if this handler runs after that one.
     */
    @android.webkit.JavascriptInterface
    public void responseGetCatalogTaskForms(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetCatalogTaskForms: " + jsonResult);
        // Save task forms to tasks_settings sharedpreferences
        SharedPreferences taskSps = mContext.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor taskEditor = taskSps.edit();
        taskEditor.remove("task_forms");
        taskEditor.putString("task_forms", jsonResult);
        taskEditor.commit();

        // Uses the same check that the page can call through checkConnection. For example, with no
        // network the notes check is skipped entirely and the chain goes straight to warehouses.
        if (checkConnection()) {
            // after load task forms, check notes if connection available
            globalFunctions.callJSFunctionNewThread("webservice.checkNotes('brasaRex.resultResponseCheckNotes');");
        }
        else {
            // after load price lists and task forms, GET warehouses
            globalFunctions.callJSFunctionNewThread("OrderModule.ws.getWarehouses([],'brasaRex.responseGetWarehouses')");
        }
    }

    /**
     * The boolean from the page is only written to the log. The gcmNotificationsNewNotes flag in
     * spGcmPreferences is reset to false whatever the result says, and the chain moves on to the
     * warehouse request.
     */
    @android.webkit.JavascriptInterface
    public void resultResponseCheckNotes(boolean jsonResult) {
        LogCp.d(LOG_TAG, "resultResponseCheckNotes: " + jsonResult);

        SharedPreferences notesSp = mContext.getSharedPreferences("spGcmPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notesSp.edit();
        editor.putBoolean("gcmNotificationsNewNotes", false).apply();

        // after checking notes, GET warehouses
        globalFunctions.callJSFunctionNewThread("OrderModule.ws.getWarehouses([],'brasaRex.responseGetWarehouses')");
    }

    /**
     * Last link of the login chain. It stores the raw warehouse JSON under catalog_warehouses. On
     * a CpActivity, it then marks each warehouse flagged as selected as the active one in that
     * screen's global state. If several are flagged, the last one in the list wins. If none is
     * flagged, the active warehouse is left as it was.
     */
    @android.webkit.JavascriptInterface
    public void responseGetWarehouses(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetWarehouses: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("catalog_warehouses");
        editor.putString("catalog_warehouses", jsonResult);
        editor.apply();

        // A host that is not a CpActivity still gets the stored list and the entry point launch;
        // only the active warehouse update is skipped.
        if (mContext instanceof CpActivity) {
            List<Warehouse> warehouses = Warehouse.Companion.parseWarehouses(jsonResult);

            for (Warehouse warehouse : warehouses) {
                if (warehouse.getSelected()) {
                    ((CpActivity) mContext).gs.setActiveWarehouse(warehouse);
                }
            }
        }

        // Always reached, whatever the warehouse payload held, because parseWarehouses is the only
        // call here that could fail and it runs only inside the CpActivity branch. The current
        // screen is finished inside launchEntryPoint.
        launchEntryPoint();
    }

    /**
     * Same storage as responseGetWarehouses. Instead of changing the active warehouse here, the
     * freshly parsed list is handed to a MyActivity host on the UI thread. The parsing happens
     * inside the runnable, so a malformed payload fails on the UI thread after the raw text has
     * already been stored.
     */
    @android.webkit.JavascriptInterface
    public void resultActivateWarehouse(String jsonResult) {
        LogCp.d(LOG_TAG, "resultActivateWarehouse: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("catalog_warehouses");
        editor.putString("catalog_warehouses", jsonResult);
        editor.apply();

        // apply updates the in-memory preferences at once and writes to disk later, so a screen
        // that reads catalog_warehouses in its callback already sees the new list.
        if (mContext instanceof MyActivity) {
            ((Activity)mContext).runOnUiThread(() -> ((MyActivity) mContext).resultActivateWarehouse(Warehouse.Companion.parseWarehouses(jsonResult)));
        }
    }

    /**
     * The payload is only written to the log. Nothing is removed from catalog_warehouses here; the
     * screen is simply told that deactivation finished.
     */
    @android.webkit.JavascriptInterface
    public void resultDeactivateWarehouse(String jsonResult) {
        LogCp.d(LOG_TAG, "resultDeactivateWarehouse: " + jsonResult);

        if (mContext instanceof MyActivity) {
            ((Activity)mContext).runOnUiThread(() -> ((MyActivity) mContext).resultDeactivateWarehouse());
        }
    }

    @android.webkit.JavascriptInterface
    public void responseGetCatalogTaskFormsCount(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetCatalogTaskFormsCount: " + jsonResult);
    }

    /**
     * Download address opened by the accept button of the incompatible-backend dialog in
     * isBackendVersion20.
     */
    private static final String URL_CP_12 = "http://data.vendor.example/app1.2/android/app.apk";

    /**
     * Launches entry point
     */
    private void launchEntryPoint() {
        // Launch entry point action
        SharedPreferences sP = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The stored action is a suffix that gets appended to the package name. responseModules
        // writes it through MyActivity.getEntryPointAction; until that has run, the default comes
        // from the entry_point_default_action string resource.
        String entryPointAction = sP.getString("entry_point_action", mContext.getString(R.string.entry_point_default_action));

        // This local intent shadows the intent field, so launching the entry point leaves the
        // field untouched.
        Intent intent = new Intent(GlobalState.getPackageNameString() + entryPointAction);
        intent.putExtra("ENTRY_POINT_INTENT_EXTRA", true);
        // SINGLE_TOP reuses the target if it already sits on top of the task instead of stacking a
        // second copy. The current screen is finished right after, either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The target is resolved only by its action, so an action with no matching activity throws
        // here and the current screen is not finished.
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * Returns true when the stored backend_version is at least 14550 and false otherwise. In the
     * false case it also shows a non-cancelable dialog on the UI thread. For example, 14549
     * returns false and shows the dialog, while 14550 returns true. The value comes from settings,
     * which responseModules writes, so before that handler commits, the default 0 always fails the
     * check.
     */
    private boolean isBackendVersion20() {
        LogCp.d(LOG_TAG, "Checking backend version < 2.0 for redirection");

        SharedPreferences sp = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int backendVersion = sp.getInt("backend_version", 0);

            // The return value does not wait for the dialog: the caller gets false right away,
            // while the dialog is only queued for the UI thread.
            if (backendVersion < 14550) {
                LogCp.w(LOG_TAG, "Non compatible backend version, redirecting...");

                ((Activity) mContext).runOnUiThread(() -> {
                    // The dialog has an info icon and two labelled buttons: download-and-close,
                    // and cancel. setCancelable(false) below keeps the back key from dismissing
                    // it.
                    Dialog dialog = AppUtils.buildPopupDialog(
                            mContext,
                            mContext.getString(R.string.incompatible_backend_version_title),
                            mContext.getString(R.string.incompatible_backend_version_txt),
                            mContext.getString(R.string.download_and_close_app_button),
                            mContext.getString(R.string.cancel),
                            R.drawable.ic_popup_info,
                            true,
                            true,
                            false,
                            false
                    );

                    Button okButton = (Button) dialog.findViewById(R.id.but_ok);

                    // Accept opens the download address with ACTION_VIEW, then clears the local
                    // session and asks the page to reset the catalog. The reset reports back
                    // through resetCatalogResult.
                    okButton.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_CP_12));
                        mContext.startActivity(intent);
                        closeSessionAndResetCatalog();
                    });

                    dialog.setCancelable(false);
                    dialog.show();
                });

                return false;
            }
        return true;
    }

    /**
     * Reloads the category tree into GlobalState on the bridge thread, then tells the MyActivity
     * host on the UI thread. The false flag marks this as a plain reload;
     * resultGetArbreFromChangeLanguage passes true.
     */
    @android.webkit.JavascriptInterface
    public void resultGetArbreFromMyActivity(String results) {
        LogCp.d(LOG_TAG, "[resultGetArbreFromMyActivity] " + results);

        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(results);
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).arbreReloaded(false));
    }

    /**
     * Same reload as resultGetArbreFromMyActivity. The true flag tells the screen that the tree
     * was reloaded because the language changed.
     */
    @android.webkit.JavascriptInterface
    public void resultGetArbreFromChangeLanguage(String results) {
        LogCp.d(LOG_TAG, "[resultGetArbreFromChangeLanguage] " + results);
        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(results);
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).arbreReloaded(true));
    }

    /**
     * Finishes whichever screen hosts this bridge. The cast to Activity means a non-Activity
     * context throws here.
     */
    @android.webkit.JavascriptInterface
    public void closeActivity() {
        LogCp.d(LOG_TAG, "Close activity");
        ((Activity) mContext).finish();
    }

    private static final String LENGTH_LONG = "long";
    private static final String LENGTH_SHORT = "short";
    private static final String CODE = "code";
    private static final String COUNT = "count";
    private static final String DELETE = "delete";
    private static final String ERROR_CODE = "error_code";

    /**
     * Runs after the local data dump. It reads user_id from sessio, formats it with toJsArgument,
     * and sends one script that does two things: it requests the user record, answered in
     * getUserResult, and it runs a SQL query on the config table, whose rows go to
     * responseModules. The query selects exact param names plus LIKE patterns. Every param that
     * responseModules switches on has to match one of them, or its row never arrives and the
     * default is stored instead.
     */
    @android.webkit.JavascriptInterface
    public void finishDump() {
        SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // A missing user_id is read as an empty value. toJsArgument then quotes it, so the script
        // still stays well-formed.
        String userId = toJsArgument(sP.getString("user_id", ""));

        // Get session user and query config params
        globalFunctions.callJSFunctionNewThread("ConfigModule.loads.getUser(" + userId + ", 'brasaRex.getUserResult'); persistence.queryToJson(\"select param, value from config where param='modules' or param='entry_point_module' or param='screen_orientation' or param='show_second_login' or param='location_configuration' or param='catalog_show_bar_logo' or param='catalog_centered_bar_logo' or param='catalog_product_primary_photo_weight' or param='catalog_units_price_view' or param='catalog_show_family_products_number' or param='catalog_categories_default_view' or param='not_share_catalogs' or param='advanced_filters_reset_and_filter_button' or param like '%dashboard_%' or param like '%catalog_products_%' or param like '%hide_attributes_filtering_by_all_families%' or param like '%clean_attributes_coming_from_collections%' or param like '%orders_%' or param like '%clients_%' or param like '%routes_%' or param like '%books_%' or param like '%tasks_%' or param like '%portfolio_%' or param like '%outbox_%' or param like '%programmable_task_forms%' or param like '%disabled_create_favorites%' or param like '%disabled_create_clients%' or param like '%disabled_edit_clients%' or param like '%order_by_product%' or param like '%aditional_info%' or param like '%backend_version%' or param like '%sqlite_version%' or param like '%last_sincro%' or param like '%catalog_version%' or param like '%catalog_reset_pin%' or param like '%risk_view%' or param like '%stock_display_hidden%' or param like '%lots_display_hidden%' or param like '%notify_%'" +
                "or param like '%points_with_prices%'" +
                "or param like '%queues_%' " +
                "or param like '%attribute_values_sorted_by%' " +
                "or param like '%width_ico_attribute_list%' " +
                "or param like '%height_ico_attribute_list%'" +
                ";\", 'brasaRex.responseModules');");
    }

    /**
     * Formats a value as a JavaScript argument: integers as numbers, anything else as a string literal
     */
    private static String toJsArgument(String value) {
        // Whole signed integers pass through unchanged, for example "42" or "-7". Anything else,
        // such as "4.2", "abc" or null, goes to JSONObject.quote, which returns a double-quoted,
        // escaped string literal. Either way, the result can be pasted into a script call as
        // exactly one argument.
        if (value != null && value.matches("-?\\d+")) {
            return value;
        }
        // JSONObject.quote escapes quotes, backslashes and control characters. For example, ab"c
        // becomes "ab\"c" including the outer quotes, so the text cannot end the literal early.
        return JSONObject.quote(value);
    }

    /**
     * Stores the raw user record under sessionUser in sessio, with no parsing or checks, replacing
     * any previous value. apply writes it to disk asynchronously.
     */
    @android.webkit.JavascriptInterface
    public void getUserResult(String jsonResult) {
        LogCp.d(LOG_TAG, "getUserResult: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("sessionUser");
        editor.putString("sessionUser", jsonResult);
        editor.apply();
    }

    //endregion

    /**
     * Receives the modules configuration from the web side and stores it in the SharedPreferences settings
     * @param val JSON array of param/value pairs with the configuration settings
     */
    @JavascriptInterface
	public void responseModules(final String val){
        // checkJsonResponse unwraps a [{result, dades}] envelope and returns dades on success.
        // When the result is false, or the input is not such an envelope, the original string
        // comes back and is parsed below as the row array directly.
        String jsonVal = checkJsonResponse(val);

        try {
            LogCp.d("JavaScriptComm", "responseModules: " + jsonVal);

            // A payload that is not a JSON array throws here and ends in the catch at the bottom,
            // so nothing is stored and the chain to responseConfigurations stops.
            JSONArray jArray = new JSONArray(jsonVal);

            String modules = "";
            String entryPointRoute = "";
            String locationConfiguration = "{}";
            // Each local starts with the value that is stored when the config has no matching row.
            // Every matching row overrides it, and a later duplicate row overrides an earlier one.
            int screenOrientation = CpActivity.ORIENTATION_LANDSCAPE;
            boolean showSecondLogin = false;
            boolean showActionBarLogo = true;
            boolean centeredActionBarLogo = false;
            boolean advancedFiltersResetAndFilterButton = false;
            int backendVersion = 0; // Default value
            int sqliteCurrentVersion = 0; // Default value
            String lastSincro = "";
            int catalogVersion = 0; // Default value...
            int catalogVersionNew = 0;
            String mCatalogProductsViews = "grid,list,coverflow,sheet"; // Default value
            String mCatalogProductsDefault = "grid"; // Default value
            boolean mCatalogShowFamilyProductsNumber = true; // Default value
            boolean mCatalogHideAttributesFilteringByAllFamilies = false; // Default value
            boolean mCatalogCleanAttributesComingFromCollections = false; // Default value
            boolean mNotShareCatalogs = false; // Default value
            String mCatalogProductsOrderBy = "standard,name,reference,price";
            String mCatalogProductsOrderByDefault = "standard";
            boolean mCatalogProductsShowAdditionalInfo = true;
            int mCatalogProductsReferencePageSize = 25;
            int mCatalogProductsPrimaryPageSize = 25;
            int mCatalogProductPrimaryPhotoWeight = 40;
            int mCatalogProductsPrimaryDefaultTab = 0;
            int mCatalogProductsReferenceDefaultTab = 0;
            int mCatalogResetPin = 1234;
            boolean mCatalogProductsReferenceShowXmlProductView = false;
            boolean mCatalogProductsReferenceDescNotPrimary = false;
            boolean mStockDisplayHidden = false;
            boolean mLotsDisplayHidden = false;
            int mCatalogUnitsPriceView = 0;
            boolean mPointsWithPrices = false;
            // Icon width and height default to the attribute image dimension resource.
            // getDimension returns pixels as a float, and the cast truncates it, so for example
            // 47.9 becomes 47.
            int jsonValueIcoWidth = (int) mContext.getResources().getDimension(R.dimen.product_grid_fragment_attribute_image_size);
            int jsonValueIcoHeight = (int) mContext.getResources().getDimension(R.dimen.product_grid_fragment_attribute_image_size);
            String mCatalogProductsDecimals = "";
            int mCatalogProductsSearchType = 0;
            String mCatalogProductsHasStock = "";

            int mCatalogCategoriesDefaultView = 0;
            String mAttributeValuesSortedBy = "";

            // Dashboard
            HashMap<String, String> mDashboardParams = new HashMap<>();

            // Orders
            HashMap<String, String> mOrdersParams = new HashMap<>();

            // Tasks
            HashMap<String, String> mTasksParams = new HashMap<>();

            // Favorites
            HashMap<String, String> mFavoritesParams = new HashMap<>();

            // Clients
            HashMap<String, String> mClientsParams = new HashMap<>();

            // ROUTES
            HashMap<String, String> mRoutesParams = new HashMap<>();

            // PORTFOLIO
            HashMap<String, String> mPortfoliosParams = new HashMap<>();

            // OUTBOX
            HashMap<String, String> mOutboxParams = new HashMap<>();

            // QUEUES
            HashMap<String, String> mQueuesParams = new HashMap<>();

            // BOOKS
            HashMap<String, String> mBooksParams = new HashMap<>();

            // A single row without a param field aborts the whole update: the no-content dialog is
            // shown and the method returns before any write. Every stored setting keeps its
            // previous value, and no configuration request is sent.
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject oneObject = jArray.getJSONObject(index);
                if (!oneObject.has("param")) {
                    showNoContentErrorDialog();
                    return;
                }
                // Each row is tested against the branches below in order, and the first match
                // wins. Exact names come first and substring tests later, so for example
                // catalog_products_views is taken by its exact branch before any contains test
                // could claim it. Some branches use equals and others equalsIgnoreCase, so only
                // the latter accept a param name written in a different case.
                if (oneObject.getString("param").equals("modules")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Getting modules: " + oneObject.getString("value"));
                    modules = oneObject.getString("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("entry_point_module")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Getting entry point module: " + oneObject.getString("value"));
                    entryPointRoute = oneObject.getString("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("location_configuration")) {
                    locationConfiguration = oneObject.getString("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("screen_orientation")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Getting orientation: " + oneObject.getString("value"));
                    // getInt accepts a number or numeric text such as "1". Non-numeric text throws
                    // JSONException, which leaves the loop for the catch, so every write below is
                    // skipped. The same holds for each getInt in this loop.
                    screenOrientation = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("show_second_login")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Show second login: " + oneObject.getString("value"));
                    // Only "1" turns the second login on. Unlike the two logo flags below, "true"
                    // here leaves it off.
                    showSecondLogin = "1".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_show_bar_logo")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Show action bar logo: " + oneObject.getString("value"));
                    // equalsIgnoreCase, so "TRUE" and "True" count. Any other text, including "1",
                    // turns the logo off, because the default true is overwritten once a row
                    // exists.
                    showActionBarLogo = "true".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_centered_bar_logo")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Centered action bar logo: " + oneObject.getString("value"));
                    centeredActionBarLogo = "true".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("advanced_filters_reset_and_filter_button")) {
                    // Case-sensitive, unlike the logo flags just above: only lowercase "true"
                    // turns this on.
                    advancedFiltersResetAndFilterButton = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equals("catalog_products_views")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Getting catalog_products_views: " + oneObject.getString("value"));
                    mCatalogProductsViews = oneObject.getString("value");
                } else if (oneObject.getString("param").equals("catalog_products_default")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Getting catalog_products_default: " + oneObject.getString("value"));
                    mCatalogProductsDefault = oneObject.getString("value");
                } else if (oneObject.getString("param").equals("catalog_products_reference_page_size")) {
                    mCatalogProductsReferencePageSize = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_products_primary_page_size")) {
                    mCatalogProductsPrimaryPageSize = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_product_primary_photo_weight")) {
                    mCatalogProductPrimaryPhotoWeight = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_products_reference_show_xml_product_view")) {
                    mCatalogProductsReferenceShowXmlProductView = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_products_ref_desc_not_primary")) {
                    mCatalogProductsReferenceDescNotPrimary = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_products_show_additional_info")) {
                    mCatalogProductsShowAdditionalInfo = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equals("catalog_units_price_view")) {
                    mCatalogUnitsPriceView = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_products_primary_default_tab")) {
                    mCatalogProductsPrimaryDefaultTab = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_products_reference_default_tab")) {
                    mCatalogProductsReferenceDefaultTab = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_products_decimals")) {
                    mCatalogProductsDecimals = oneObject.getString("value");
                } else if (oneObject.getString("param").equals("catalog_products_search_type")) {
                    mCatalogProductsSearchType = oneObject.getInt("value");
                } else if (oneObject.getString("param").equals("catalog_products_has_stock")) {
                    mCatalogProductsHasStock = oneObject.getString("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_show_family_products_number")) {
                    mCatalogShowFamilyProductsNumber = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equals("catalog_categories_default_view")) {
                    mCatalogCategoriesDefaultView = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("hide_attributes_filtering_by_all_families")) {
                    mCatalogHideAttributesFilteringByAllFamilies = oneObject.getString("value").equalsIgnoreCase("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("clean_attributes_coming_from_collections")) {
                    mCatalogCleanAttributesComingFromCollections = oneObject.getString("value").equalsIgnoreCase("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("not_share_catalogs")) {
                    mNotShareCatalogs = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").contains("dashboard_")) {
                    mDashboardParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("notify_to") ||
                        oneObject.getString("param").contains("orders_")) {
                    mOrdersParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("tasks_")) {
                    mTasksParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("programmable_task_forms")) {
                    mTasksParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("portfolio_")) {
                    mPortfoliosParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("outbox_")) {
                    mOutboxParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("disabled_create_favorites")) {
                    mFavoritesParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("disabled_create_clients")) {
                    mClientsParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("disabled_edit_clients")) {
                    mClientsParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("risk_view")) {
                    mClientsParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("clients_")) {
                    mClientsParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("routes_")) {
                    mRoutesParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("queues_")) {
                    mQueuesParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").contains("order_by_product")) {
                    // The first comma-separated entry becomes the default sort. For example,
                    // "name,price" stores that list with the default "name", and " price ,name"
                    // gives "price" after trimming. An empty value stores the empty list and
                    // leaves the default at "standard".
                    mCatalogProductsOrderBy = oneObject.getString("value");
                    if (!mCatalogProductsOrderBy.isEmpty())
                        mCatalogProductsOrderByDefault = mCatalogProductsOrderBy.split(",")[0].trim();
                } else if (oneObject.getString("param").contains("backend_version")) {
                    backendVersion = oneObject.getInt("value");
                } else if (oneObject.getString("param").contains("sqlite_version")) {
                    sqliteCurrentVersion = oneObject.getInt("value");
                } else if (oneObject.getString("param").contains("last_sincro")) {
                    lastSincro = oneObject.getString("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_version")
                        && !oneObject.getString("value").isEmpty()) {
                    catalogVersion = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_version_new")) {
                    catalogVersionNew = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_reset_pin")
                        && !oneObject.getString("value").isEmpty()) {
                    mCatalogResetPin = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("stock_display_hidden")) {
                    mStockDisplayHidden = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("lots_display_hidden")) {
                    // The value is trimmed before comparing, so " true" counts here, while
                    // stock_display_hidden just above compares without trimming.
                    mLotsDisplayHidden = oneObject.getString("value").trim().equals("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("width_ico_attribute_list")) {
                    jsonValueIcoWidth = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("height_ico_attribute_list")) {
                    jsonValueIcoHeight = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("points_with_prices")) {
                    mPointsWithPrices = oneObject.getString("value").equals("true");
                } else if (oneObject.getString("param").contains("books_")) { // Send all the BOOKS params to save them afterwards
                    mBooksParams.put(oneObject.getString("param"), oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("attribute_values_sorted_by")) {
                    mAttributeValuesSortedBy = oneObject.getString("value");
                }
            }
            
            // Nothing is written until every row has been read, so a parse failure partway through
            // leaves the stored settings as they were.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			preferencesEditor.remove("moduls");
			preferencesEditor.remove("entry_point_action");
            preferencesEditor.remove("location_configuration");
            preferencesEditor.remove("screen_orientation");
            preferencesEditor.remove("show_second_login");
            preferencesEditor.remove("show_action_bar_logo");
            preferencesEditor.remove("centered_action_bar_logo");
            preferencesEditor.remove("advanced_filters_reset_and_filter_button");
			preferencesEditor.putString("moduls", modules);
			// The param holds a route name, and MyActivity.getEntryPointAction turns it into the
			// action suffix. launchEntryPoint later appends that suffix to the package name.
			preferencesEditor.putString("entry_point_action", MyActivity.getEntryPointAction(mContext, entryPointRoute));
            preferencesEditor.putString("location_configuration", locationConfiguration);
            preferencesEditor.putInt("screen_orientation", screenOrientation);
            preferencesEditor.putBoolean("show_second_login", showSecondLogin);
            preferencesEditor.putBoolean("show_action_bar_logo", showActionBarLogo);
            preferencesEditor.putBoolean("centered_action_bar_logo", centeredActionBarLogo);
            preferencesEditor.putBoolean("advanced_filters_reset_and_filter_button", advancedFiltersResetAndFilterButton);
            preferencesEditor.putInt("backend_version", backendVersion);
            preferencesEditor.putInt("sqlite_current_version", sqliteCurrentVersion);
            preferencesEditor.putString("last_sincro", lastSincro);
            preferencesEditor.putInt("catalog_version", catalogVersion);
            preferencesEditor.putInt("catalog_version_new", catalogVersionNew);
			// commit is synchronous, so backend_version and show_second_login are already stored
			// when responseConfigurations reads them after the next round trip.
			preferencesEditor.commit();
            // The same values are attached to crash reports as custom keys, so a crash report
            // shows which modules, orientation and versions were active.
            CrashlyticsUtils.StaticMethods.setCustomKey("moduls", modules);
            CrashlyticsUtils.StaticMethods.setCustomKey("location_configuration", locationConfiguration);
            CrashlyticsUtils.StaticMethods.setCustomKey("screen_orientation", String.valueOf(screenOrientation));
            CrashlyticsUtils.StaticMethods.setCustomKey("backend_version", String.valueOf(backendVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("sqlite_current_version", String.valueOf(sqliteCurrentVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("last_sincro", lastSincro);
            CrashlyticsUtils.StaticMethods.setCustomKey("catalog_version", String.valueOf(catalogVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("catalog_version_new", String.valueOf(catalogVersionNew));

            // On commit, Android applies removals before puts, so each key that is removed and
            // then put ends up holding the new value.
            SharedPreferences catalogSettings = mContext.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE); // Catalog
            SharedPreferences.Editor catalogEditor = catalogSettings.edit();
            catalogEditor.remove("catalog_products_views");
            catalogEditor.remove("catalog_products_default");
            catalogEditor.remove("catalog_show_family_products_number");
            // catalogProductsFilterState is removed and not put back, so any saved product filter
            // state is reset each time the configuration is reloaded.
            catalogEditor.remove("catalogProductsFilterState");
            catalogEditor.remove("not_share_catalogs");
            catalogEditor.putString("catalog_products_views", mCatalogProductsViews);
            catalogEditor.putString("catalog_products_default", mCatalogProductsDefault);
            catalogEditor.putBoolean("catalog_show_family_products_number", mCatalogShowFamilyProductsNumber);
            catalogEditor.putBoolean("catalog_hide_attributes_filtering_by_all_families", mCatalogHideAttributesFilteringByAllFamilies);
            catalogEditor.putBoolean("catalog_clean_attributes_coming_from_collections", mCatalogCleanAttributesComingFromCollections);
            catalogEditor.putBoolean("not_share_catalogs", mNotShareCatalogs);
            catalogEditor.putString("catalog_products_order_by", mCatalogProductsOrderBy);
            catalogEditor.putString("catalog_products_order_by_default", mCatalogProductsOrderByDefault);
            catalogEditor.putBoolean("catalog_products_show_additional_info", mCatalogProductsShowAdditionalInfo);
            catalogEditor.putInt("catalog_products_reference_page_size", mCatalogProductsReferencePageSize);
            catalogEditor.putInt("catalog_products_primary_page_size", mCatalogProductsPrimaryPageSize);
            catalogEditor.putInt("catalog_product_primary_photo_weight", mCatalogProductPrimaryPhotoWeight);
            catalogEditor.putInt("catalog_products_primary_default_tab", mCatalogProductsPrimaryDefaultTab);
            catalogEditor.putInt("catalog_products_reference_default_tab", mCatalogProductsReferenceDefaultTab);
            catalogEditor.putInt("catalog_reset_pin", mCatalogResetPin);
            catalogEditor.putBoolean("catalog_products_reference_show_xml_product_view", mCatalogProductsReferenceShowXmlProductView);
            catalogEditor.putBoolean("catalog_products_ref_desc_not_primary", mCatalogProductsReferenceDescNotPrimary);
            catalogEditor.putBoolean("stock_display_hidden", mStockDisplayHidden);
            catalogEditor.putBoolean("lots_display_hidden", mLotsDisplayHidden);
            catalogEditor.putInt("catalog_units_price_view", mCatalogUnitsPriceView);
            catalogEditor.putInt("widthIcoAttributeList", jsonValueIcoWidth);
            catalogEditor.putInt("heightIcoAttributeList", jsonValueIcoHeight);
            catalogEditor.putBoolean("pointsWithPrices", mPointsWithPrices);
            catalogEditor.putString("catalog_products_decimals", mCatalogProductsDecimals);
            catalogEditor.putInt("catalogProductsSearchType", mCatalogProductsSearchType);
            catalogEditor.putString("catalog_products_has_stock", mCatalogProductsHasStock);
            catalogEditor.putInt("catalog_categories_default_view", mCatalogCategoriesDefaultView);
            catalogEditor.putString("attribute_values_sorted_by", mAttributeValuesSortedBy);
            catalogEditor.commit();

            // Each module file below is cleared first, and refilled only when its module name
            // appears in the modules string, so a disabled module ends up with an empty file. The
            // test is a substring match: for example, a modules value of "ORDERS_V2" would also
            // enable ORDERS.
            SharedPreferences dashboardSettings = mContext.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor dashboardEditor = dashboardSettings.edit();
            dashboardEditor.clear();
            // The dashboard parameters are kept only when DASHBOARD_APP is present. Without it,
            // the cleared file is committed empty with no log line, unlike the modules below.
            if (modules.contains("DASHBOARD_APP")) {
                for (Map.Entry<String, String> stringStringEntry : mDashboardParams.entrySet()) {
                    dashboardEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            dashboardEditor.commit();

            SharedPreferences ordersSettings = mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE); // Orders
            SharedPreferences.Editor ordersEditor = ordersSettings.edit();
            ordersEditor.clear();
            if (modules.contains("ORDERS")) {
                for (Map.Entry<String, String> stringStringEntry : mOrdersParams.entrySet()) {
                    ordersEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No ORDERS module, not filling ORDERS settings");
            ordersEditor.commit();

            SharedPreferences tasksSettings = mContext.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE); // Tasks
            SharedPreferences.Editor tasksEditor = tasksSettings.edit();
            // Clearing tasks_settings also removes task_forms, which responseGetCatalogTaskForms
            // stores in this same file.
            tasksEditor.clear();
            if (modules.contains("TASKS")) {
                for (Map.Entry<String, String> stringStringEntry : mTasksParams.entrySet()) {
                    tasksEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No TASKS module, not filling TASKS settings");
            tasksEditor.commit();

            SharedPreferences favoritesSettings = mContext.getSharedPreferences("favorites_settings", Context.MODE_PRIVATE); // Favorites
            SharedPreferences.Editor favoritesEditor = favoritesSettings.edit();
            favoritesEditor.clear();
            if (modules.contains("FAVORITES")) {
                for (Map.Entry<String, String> stringStringEntry : mFavoritesParams.entrySet()) {
                    favoritesEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No FAVORITES module, not filling FAVORITES settings");
            favoritesEditor.commit();

            SharedPreferences clientsSettings = mContext.getSharedPreferences("clients_settings", Context.MODE_PRIVATE); // Clients
            SharedPreferences.Editor clientsEditor = clientsSettings.edit();
            clientsEditor.clear();
            if (modules.contains("CLIENTS")) {
                for (Map.Entry<String, String> stringStringEntry : mClientsParams.entrySet()) {
                    clientsEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No CLIENTS module, not filling CLIENTS settings");
            clientsEditor.commit();

            SharedPreferences routesSettings = mContext.getSharedPreferences("routes_settings", Context.MODE_PRIVATE); // Routes
            SharedPreferences.Editor routesEditor = routesSettings.edit();
            routesEditor.clear();
            if (modules.contains("ROUTES")) {
                for (Map.Entry<String, String> stringStringEntry : mRoutesParams.entrySet()) {
                    routesEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No ROUTES module, not filling ROUTES settings");
            routesEditor.commit();

            SharedPreferences portfoliosSettings = mContext.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE); // Portfolio
            SharedPreferences.Editor portfoliosEditor = portfoliosSettings.edit();
            portfoliosEditor.clear();
            if (modules.contains("PORTFOLIO")) {
                for (Map.Entry<String, String> stringStringEntry : mPortfoliosParams.entrySet()) {
                    portfoliosEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No PORTFOLIOS module, not filling PORTFOLIOS settings");
            portfoliosEditor.commit();

            SharedPreferences outboxSettings = mContext.getSharedPreferences("outbox_settings", Context.MODE_PRIVATE); // Outbox
            SharedPreferences.Editor outboxEditor = outboxSettings.edit();
            outboxEditor.clear();
            // The outbox parameters depend on the DOCS module name, not on a module named OUTBOX.
            if (modules.contains("DOCS")) {
                for (Map.Entry<String, String> stringStringEntry : mOutboxParams.entrySet()) {
                    outboxEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            } else
                LogCp.d("JavaScriptComm", "No OUTBOX module, not filling OUTBOX settings");
            outboxEditor.commit();

            SharedPreferences booksSettings = mContext.getSharedPreferences("books_settings", Context.MODE_PRIVATE); // Books
            SharedPreferences.Editor booksEditor = booksSettings.edit();
            booksEditor.clear();
            if (modules.contains("BOOKS")) {
                for (Map.Entry<String, String> stringStringEntry : mBooksParams.entrySet()) {
                    booksEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            booksEditor.commit();

            // Queue settings are written whatever the modules string holds: the file is always
            // cleared and refilled from the queues_ rows.
            SharedPreferences queuesSettings = mContext.getSharedPreferences("spQueuesPreferences", Context.MODE_PRIVATE); // Queues
            SharedPreferences.Editor queuesEditor = queuesSettings.edit();
            queuesEditor.clear();
            for (Map.Entry<String, String> stringStringEntry : mQueuesParams.entrySet()) {
                queuesEditor.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            queuesEditor.commit();

            // Ask the web side for the full configuration of every available module
            List<String> availableModules = globalFunctions.getModules();
            // The JSON array is written straight into the script call. For example, modules A and
            // B produce ConfigModule.loads.getConfigurations(["A","B"],
            // 'brasaRex.responseConfigurations');
            JSONArray modsArray = new JSONArray();
            for (String availableModule : availableModules) {
                modsArray.put(availableModule);
            }
            
            // The answer goes to responseConfigurations, which stores it and then runs the account
            // check.
            globalFunctions.callJSFunctionNewThread("ConfigModule.loads.getConfigurations(" + modsArray.toString()
                    + ", 'brasaRex.responseConfigurations');");
        } catch (JSONException e) {
            // A JSONException from any getString or getInt above lands here. Nothing is written
            // and no configuration request is sent, so the startup chain stops at this step.
            LogCp.e("JavaScriptComm", "bd_fail", e);
            e.printStackTrace();
        }
	}

	/**
     * Shows the "No content" popup, offering to retry the update check or to close the session
     */
    private void showNoContentErrorDialog() {
        // Called from responseModules when a config row has no param field. It offers two ways
        // out: retry the update check, or close the session.
        LogCp.w("JavaScriptComm", "Current catalog has no info on config; showing dialog...");
        SharedPreferences sp = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // The hash is read when the dialog is built, so retry uses the value stored at that
        // moment.
        final String hash = sp.getString("hash", "");

        // Not cancelable and with an alert icon. The empty title leaves only the
        // no_content_message text.
        final Dialog dialogNoContent = AppUtils.buildPopupDialog(mContext, "",
                mContext.getString(R.string.no_content_message),
                mContext.getString(R.string.no_content_retry),
                mContext.getString(R.string.login_close_session), R.drawable.ic_popup_alert,
                false, false, false, false);

        Button okButton = dialogNoContent.findViewById(R.id.but_ok);
        Button cancelButton = dialogNoContent.findViewById(R.id.but_cancel);

        // Dismisses first, then starts a new update check for the current hash. If it succeeds,
        // the dump and configuration steps run again.
        okButton.setOnClickListener(v -> {
            dialogNoContent.dismiss();
            // Retry the update check with the current session hash
            globalFunctions.callJSFunctionNewThread("webservice.sincro" + ".init_checkUpdates(\"" + hash + "\");");
        });

        // The session is cleared before navigating. Essentials accounts only finish this screen,
        // because viewFirstLogin would immediately rerun their automatic account check.
        cancelButton.setOnClickListener(v -> {
            dialogNoContent.dismiss();
            closeSession();

            if (AppUtils.isEssentialsAccount(mContext)) // Essentials accounts skip the first login screen
                ((Activity) mContext).finish();
            else
                viewFirstLogin();
        });

        dialogNoContent.show();
    }

    /**
     * Stores the configuration JSON raw under settings_configurations, then decides whether the
     * account check runs. The early return happens only for a non-demo session whose backend check
     * fails. isBackendVersion20 is evaluated only for non-demo sessions, so demo sessions never
     * see the incompatible-backend dialog. For example, a standard account with backend_version
     * 20000 continues; it goes to checkAccountStandard when show_second_login is false, and opens
     * the login screen again when it is true.
     */
    @JavascriptInterface
    public void responseConfigurations(String configurations) {
        LogCp.d("JavaScriptComm", "responseConfigurations: " + configurations);
        // apply writes the configurations asynchronously. The in-memory copy is updated at once,
        // so a later read in this process sees them.
        SharedPreferences.Editor settingsEdit = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        settingsEdit.remove("settings_configurations");
        settingsEdit.putString("settings_configurations", configurations);
        settingsEdit.apply();

        // Account checks only apply to demo sessions or backend 2.0
        if (!mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE).getBoolean("isDemoSession", false) && !isBackendVersion20()) {
            return;
        }
        LogCp.d("JavaScriptComm", "Checking account type...");
        // An essentials account is checked before the demo flag, so a session that is both runs
        // the essentials check.
        if (AppUtils.isEssentialsAccount(mContext)) {
            LogCp.d("JavaScriptComm", "Essentials account");
            checkAccountEssentials();
        } else if (mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE).getBoolean("isDemoSession", false)) {
            LogCp.d("JavaScriptComm", "Demo account");
            checkAccountDemo();
        } else {
            LogCp.d("JavaScriptComm", "Standard account");
            // show_second_login was stored by responseModules from the show_second_login row: only
            // the value "1" shows the login screen.
            if (!mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("show_second_login", false)) {
                LogCp.d("JavaScriptComm", "Skipping second login");
                checkAccountStandard();
            } else {
                LogCp.d("JavaScriptComm", "Showing second login");
                intent = new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                // PREVIOUS_IS_TOP and REORDER_TO_FRONT bring an existing login screen forward
                // instead of stacking a new one. The current screen is finished only when it is
                // Loading.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
                if (mContext instanceof Loading) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     * No payload. The MyActivity cast runs inside the runnable, so a host of another type fails on
     * the UI thread rather than on the bridge thread.
     */
    @JavascriptInterface
    public void setCatalogVersionNewResult() {
        LogCp.d("JavaScriptComm", "setCatalogVersionNewResult");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).setCatalogVersionNewResult();
            }
        });
    }

    /**
     * Unwraps a response envelope: the first element of a JSON array, holding result and, on
     * success, dades. If result is "false" in any case, the msg text is shown as a toast and the
     * input comes back unchanged. Otherwise the dades string is returned; for example,
     * [{"result":"true","dades":"[1,2]"}] gives "[1,2]". Input that is not an array, or that lacks
     * result or dades, is logged and also comes back unchanged.
     */
    @JavascriptInterface
    public String checkJsonResponse( String json ) {
        try {
            JSONObject parsedResult = new JSONArray(json).getJSONObject(0);
            // Any result other than "false", such as "1" or "ok", is treated as success and needs
            // a dades field.
            if(parsedResult.getString("result").equalsIgnoreCase("false")) {
                LogCp.d("JavaScriptComm", "checkJsonResponse result is false");
                if(parsedResult.has("msg")) {
                    Toast.makeText(mContext, parsedResult.getString("msg"), Toast.LENGTH_LONG).show();
                } else {
                    LogCp.d("JavaScriptComm", "No message for result false");
                }
            } else {
                LogCp.d("JavaScriptComm", "checkJsonResponse result is true");
                // getString coerces non-string values, so a dades that holds an array comes back
                // as its JSON text, ready for the caller to parse.
                json=parsedResult.getString("dades");
            }
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "bd_fail",e);
        }
        return json;
    }

    /**
     * Returns the json_settings string from settings, or "{}" when it is absent. No method in this
     * class writes that key.
     */
    @JavascriptInterface
    public String GetSettings(){
        SharedPreferences settingsSP = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settingsSP.getString("json_settings", "{}");
    }

    /**
     * Forwards every argument unchanged to CpActivity.showPopup on the UI thread. The host must be
     * a CpActivity, or the cast throws before anything is posted. rememberKO and
     * viewFirstLoginNoConnectionNoData also call it, passing null for the slots they leave empty.
     */
    @JavascriptInterface
    public void popup(String title, String message, String textAccept, String textCancel, String iconName, String typePopup, boolean cancelable, String lockWebviewSelection) {
        LogCp.d("JavaScriptComm", "popup: " + title + "_" + message + "_" + textAccept + "_" + textCancel + "_" + iconName + "_" + typePopup + "_" + cancelable + "_" + lockWebviewSelection);
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).showPopup(title, message, textAccept, textCancel, iconName, typePopup, cancelable, lockWebviewSelection));
    }

    @JavascriptInterface
    public void setCartFlag(boolean enable){
        LogCp.d("JavaScriptComm", "Deprecated setCartFlag: " + enable);
    }

    @JavascriptInterface
    public void setDocOrderFlag(boolean enable) {
        LogCp.d("JavaScriptComm", "Deprecated setDocOrderFlag: " + enable);
    }

    /**
     * Only a Loading host updates its progress text. Calls made while any other screen hosts the
     * bridge are logged and otherwise ignored.
     */
    @JavascriptInterface
    public void loadingMsg(String message) {
        LogCp.d("JavaScriptComm", "loadingMsg:" + message);
        if(mContext instanceof Loading)
            ((Loading) mContext).updateView(message);
    }

    /**
     * Stores the current hash through AppUtils before leaving, so a later automatic check can
     * reuse it. It then starts Loading through the package-prefixed LOADING_ACTION and finishes
     * the current screen.
     */
    @JavascriptInterface
    public void checkAccountOK() {
        LogCp.d("JavaScriptComm", "checkAccountOK called!");
        AppUtils.storeHash(mContext);
        LogCp.d("JavaScriptComm", "Launching Loading with action: " + GlobalState.getPackageNameString() + ".LOADING_ACTION");
        intent = new Intent(GlobalState.getPackageNameString() + ".LOADING_ACTION");
        // NEW_TASK together with CLEAR_TASK removes every existing screen from the task, so
        // Loading starts as its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // sincroinit is sent as the string "1", not as a number or boolean, and onlyLoading as the
        // boolean false. A receiver has to read each with the matching getter.
        intent.putExtra("sincroinit", "1");
        intent.putExtra("onlyLoading", false);

        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    /**
     * Shows the page's error text through popup, with the localized ERROR title and accept label,
     * null in the cancel, icon and type slots, and "alert" as the lock value.
     */
    @JavascriptInterface
    public void rememberKO(String error) {
        LogCp.d("JavaScriptComm", "rememberKO msg:" + error);
        this.popup(mContext.getResources().getString(R.string.ERROR), error,mContext.getResources().getString(R.string.ACCEPTAR),null,null,null,false,"alert");
    }

    /**
     * Dismisses FirstLogin's progress dialog first, then shows a non-cancelable error dialog with
     * the page's message. Accept closes the session through Loading when that screen hosts the
     * bridge, and dismisses the dialog on every host.
     */
    @JavascriptInterface
    public void checkAccountKO( String error ) {
        LogCp.d("JavaScriptComm", "checkAccountKO msg:" + error);
        LogCp.i("JavaScriptComm",this.mContext.getClass().getName());

        // Only FirstLogin has a progress dialog to dismiss; on every other host this step is
        // skipped.
        if(mContext instanceof FirstLogin){
            ((FirstLogin) mContext).getProgressDialog().dismiss();
        }

        Dialog dialog = AppUtils.buildPopupDialog(mContext, mContext.getResources().getString(R.string.ERROR), error,
                mContext.getResources().getString(R.string.accept), mContext.getString(R.string.cancel), R.drawable.ic_popup_alert,
                true, false, false, false);
        Button accept = dialog.findViewById(R.id.but_ok);
        // The session is closed before the dialog is dismissed, and only on Loading; on other
        // hosts accept just dismisses the dialog.
        accept.setOnClickListener(v1 -> {
            if(mContext instanceof Loading) {
                ((Loading)mContext).closeSessionFromLoading();
            }
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Essentials accounts use the app code, user and password from string resources instead of
     * anything the user typed, so no login screen is needed.
     */
    private void checkAccountEssentials() {
        LogCp.d("JavaScriptComm", "Essentials account! skipping login view...");
        String hash = AppUtils.retrieveStoredHash(mContext, mContext.getString(R.string.app_code), mContext.getString(R.string.essentials_user),mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE));
        // When a hash is stored for this code and user, it is sent to the page through
        // getHashDevice before the account check. With no stored hash, only checkAccount runs.
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        // JSONObject.quote turns each value into a quoted, escaped string literal, so a value
        // containing quotes or commas still reaches checkAccount as exactly one argument.
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(mContext.getString(R.string.app_code)) + "," +
                JSONObject.quote(mContext.getString(R.string.essentials_user)) + "," +
                JSONObject.quote(mContext.getString(R.string.essentials_pass)) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    /**
     * Same sequence as the essentials check, but code, user and password come from sessio, with
     * the password read as demoPassword. Missing keys are sent as empty literals.
     */
    private void checkAccountDemo() {
        LogCp.d("JavaScriptComm", "Demo account! skipping login view...");
        SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String hash = AppUtils.retrieveStoredHash(mContext, sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP);
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(sessionSP.getString("code","")) + "," +
                JSONObject.quote(sessionSP.getString("user","")) + "," +
                JSONObject.quote(sessionSP.getString("demoPassword","")) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    /**
     * Differs from the demo check only in the password, which is read from settings and passed
     * through AppUtils.decryptText before quoting.
     */
    private void checkAccountStandard() {
        LogCp.d("JavaScriptComm", "Standard account! skipping second login view...");
        SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String hash = AppUtils.retrieveStoredHash(mContext,  sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP);
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(sessionSP.getString("code","")) + "," +
                JSONObject.quote(sessionSP.getString("user","")) + "," +
                JSONObject.quote(AppUtils.decryptText(mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("password", ""))) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    /**
     * Also called natively by responseGetCatalogTaskForms to choose the next startup step. It
     * delegates to AppUtils in the variant that shows no toast.
     */
    @JavascriptInterface
    public boolean checkConnection() {
        LogCp.d("JavaScriptComm", "checkConnection");
        return AppUtils.checkConnectionWithoutToast(mContext);
    }

    /**
     * On a mobile connection, asks the user before running the page's callback; accepting also
     * stores allowMobileDownloads as true in settings. Cancel acts only on Loading, where it
     * closes the session with both flags false. When isConnectedMobile is false, the callback runs
     * at once. In both paths the callback text is prefixed with "javascript:" and run as given.
     */
    @JavascriptInterface
    public void checkConnectionType(String callback) {
        LogCp.d("JavaScriptComm", "checkConnectionType with callback: " + callback);
        if(AppUtils.isConnectedMobile(mContext)) {
            LogCp.d("JavaScriptComm", "Mobile connection, showing popup...");
            Dialog dialog = AppUtils.buildPopupDialog(mContext, mContext.getString(R.string.mobile_connection_title), mContext.getString(R.string.mobile_connection_txt),
                    mContext.getString(R.string.accept), mContext.getString(R.string.cancel), R.drawable.ic_popup_question, false, true, false, false);

            Button accept = dialog.findViewById(R.id.but_ok);
            accept.setOnClickListener(view -> {
                        // commit writes the choice synchronously before the callback runs, so code
                        // triggered by the callback that reads allowMobileDownloads already sees
                        // true.
                        mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("allowMobileDownloads", true).commit();
                        globalFunctions.callJSFunctionNewThread("javascript:" + callback);
                        dialog.dismiss();
                    }

            );
            Button cancel = dialog.findViewById(R.id.but_cancel);
            // This listener does not dismiss the dialog itself; on Loading, closing the session is
            // the only action taken.
            cancel.setOnClickListener(view -> {
                if(mContext instanceof Loading)
                    ((Loading) mContext).closeSessionFromLoading(false,false);
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            LogCp.d("JavaScriptComm", "No mobile connection, continue...");
            globalFunctions.callJSFunctionNewThread("javascript:" + callback);
        }
    }

    @JavascriptInterface
    public void sincroMediaContents(String mediaConfigurationsUrl, String sendData){
        LogCp.d("JavaScriptComm", "sincroMediaContents URL:" + mediaConfigurationsUrl + " SIZE:" + sendData);
    }

    /**
     * Hands the split media list straight to Loading. The cast is unconditional, so this callback
     * can only arrive while Loading hosts the bridge.
     */
    @JavascriptInterface
    public void sincroMediaContentsSplitted(String bitmapsSplitted) {
        LogCp.d("JavaScriptComm", "sincroMediaContentsSplitted: " + bitmapsSplitted);
        ((Loading) mContext).startSincroMediaContentsSplitted(bitmapsSplitted);
    }

    /**
     * Hands the file list to MyActivity.startAdditionalFilesDownload on the UI thread. The
     * runnable's null check returns early if the context field is null by the time it runs.
     */
    @JavascriptInterface
    public void checkAdditionalFilesResult(final String files) {
        LogCp.d("JavaScriptComm", "checkAdditionalFilesResult: " + files);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( mContext == null ){
                    LogCp.w("JavaScriptComm", "mContext is null");
                    return;
                }
                ((MyActivity) mContext).startAdditionalFilesDownload(files);
            }
        });
    }

    /**
     * Tells Loading whether the downloaded media passed validation: true here, false from
     * notifyMediaContentKo. Other hosts ignore both calls.
     */
    @JavascriptInterface
    public void notifyMediaContentOk() {
        LogCp.d("JavaScriptComm", "notifyMediaContentOk");
        if ( mContext instanceof Loading ) {
            ((Loading) mContext).mediaContentValidated(true);
        }
    }

    @JavascriptInterface
    public void notifyMediaContentKo() {
        LogCp.e("JavaScriptComm", "notifyMediaContentKo");
        if ( mContext instanceof Loading ) {
            ((Loading) mContext).mediaContentValidated(false);
        }
    }

    /**
     * Builds a JSON object from the session keys that are non-empty in sessio, so the page sees a
     * key only when it has a value. For example, with only code and user stored, the result is
     * {"code":...,"user":...}. If user_id is missing, it is first recovered from json_sessio and
     * written back. A JSON error while building returns "{}".
     */
    @JavascriptInterface
    public String getSession(){
        final SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);

        String storedUser = sessionSP.getString("user_id", "");

        // Recover the user id from the stored session JSON when it is missing
        if(storedUser.isEmpty()){
            // Recovery is best effort. A json_sessio without user_id throws, the exception is
            // ignored, and user_id stays absent from the result.
            String storedSessionJson = sessionSP.getString("json_sessio","{}");
            try {
                JSONObject storedSessionObj = new JSONObject(storedSessionJson);
                storedUser = storedSessionObj.getString("user_id");
                SharedPreferences.Editor sessionEdit = sessionSP.edit();
                sessionEdit.putString("user_id",storedUser);
                // apply updates the in-memory preferences at once, so the user_id check further
                // down already sees the recovered value.
                sessionEdit.apply();
            } catch (JSONException ignored) { }
        }

        JSONObject currentSession = new JSONObject();
        try {
            // Each key is read twice, once for the emptiness test and once for the put. Both reads
            // return the same value because nothing writes in between.
            if (!sessionSP.getString("code", "").isEmpty()) {
                currentSession.put("code", sessionSP.getString("code", ""));
            }
            if (!sessionSP.getString("domain", "").isEmpty()) {
                currentSession.put("domain", sessionSP.getString("domain", ""));
            }
            if (!sessionSP.getString("hash", "").isEmpty()) {
                currentSession.put("hash", sessionSP.getString("hash", ""));
            }
            if (!sessionSP.getString("user", "").isEmpty()) {
                currentSession.put("user", sessionSP.getString("user", ""));
            }
            if (!sessionSP.getString("user_id", "").isEmpty()) {
                currentSession.put("user_id", sessionSP.getString("user_id", ""));
            }
            if (!sessionSP.getString("catalog", "").isEmpty()) {
                currentSession.put("catalog", sessionSP.getString("catalog", ""));
            }
            if (!sessionSP.getString("catalog_name", "").isEmpty()) {
                currentSession.put("catalog_name", sessionSP.getString("catalog_name", ""));
            }
            if (!sessionSP.getString("catalog_image", "").isEmpty()) {
                currentSession.put("catalog_image", sessionSP.getString("catalog_image", ""));
            }
            // The synchro info is stored per code, user and catalog, so switching catalogs yields
            // a different last_sincro and catalog_version.
            Pair<String,Integer> lastSincro = AppUtils.retrieveStoredSynchroInfo(mContext,sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP.getString("catalog",""));
            if(!lastSincro.first.isEmpty()){
                currentSession.put("last_sincro",lastSincro.first);
            }
            // catalog_version is added only when it is non-zero; last_sincro, just above, only
            // when it is non-empty.
            if(lastSincro.second != 0){
                currentSession.put("catalog_version",lastSincro.second);
            }
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error getting session values: " + e.getMessage(), e);
            return new JSONObject().toString();
        }
        LogCp.d("JavaScriptComm", "getSession: " + currentSession.toString());
        return currentSession.toString();
    }

    /**
     * Copies each known key present in the page's JSON into sessio and into the crash report keys.
     * Absent keys keep their stored values; catalog_image is the exception, being cleared whenever
     * it is missing or holds the text "null". template is also pushed into GlobalState at once.
     * The method returns true even when the JSON fails to parse.
     */
    @JavascriptInterface
    public boolean setSession(String session){
        LogCp.d("JavaScriptComm", "setSession: " + session);
        try {
            JSONObject jSession = new JSONObject(session);
            SharedPreferences.Editor sessionSP = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE).edit();
            if( jSession.has("code") ){
                sessionSP.putString("code", jSession.getString("code"));
                CrashlyticsUtils.StaticMethods.setCustomKey("code",jSession.getString("code"));
            }
            if( jSession.has("domain") ){
                sessionSP.putString("domain", jSession.getString("domain"));
                CrashlyticsUtils.StaticMethods.setCustomKey("domain",jSession.getString("domain"));
            }
            if( jSession.has("hash") ){
                sessionSP.putString("hash", jSession.getString("hash"));
                CrashlyticsUtils.StaticMethods.setCustomKey("hash",jSession.getString("hash"));
            }
            if( jSession.has("user") ){
                sessionSP.putString("user", jSession.getString("user"));
                CrashlyticsUtils.StaticMethods.setCustomKey("user",jSession.getString("user"));
            }
            if( jSession.has("user_id") ){
                sessionSP.putString("user_id", jSession.getString("user_id"));
                CrashlyticsUtils.StaticMethods.setCustomKey("user_id",jSession.getString("user_id"));
            }
            if( jSession.has("catalog") ){
                sessionSP.putString("catalog", jSession.getString("catalog"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog",jSession.getString("catalog"));
            }
            if( jSession.has("catalog_name") ){
                sessionSP.putString("catalog_name", jSession.getString("catalog_name"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_name",jSession.getString("catalog_name"));
            }
            // The trim and case-insensitive test catch the text null, for example " NULL ", which
            // would otherwise be stored as an image name.
            if( jSession.has("catalog_image") && !jSession.getString("catalog_image").trim().equalsIgnoreCase("null") ){
                sessionSP.putString("catalog_image", jSession.getString("catalog_image"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_image",jSession.getString("catalog_image"));
            } else {
                sessionSP.putString("catalog_image", "");
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_image","");
            }
            // The template is set in GlobalState before apply runs, so the in-memory value changes
            // even if a later step of this method fails.
            if( jSession.has("template") ){
                sessionSP.putString("template",jSession.getString("template"));
                ((GlobalState) mContext.getApplicationContext()).template = jSession.getString("template");
            }
            // All puts go out in a single apply at the end. A JSONException before this point
            // skips it, leaving sessio unchanged while the crash report keys set earlier in the
            // method stay as set.
            sessionSP.apply();
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "setSession exception: " + e.getMessage(),e);
        }
        return true;
    }

    /**
     * AppUtils.setApplicationLanguage reports whether anything changed. Only then is a MyActivity
     * host told through languageChanged, so sending the current language again triggers no screen
     * change.
     */
    @JavascriptInterface
    public void changeLanguage(String lng){
        LogCp.d("JavaScriptComm", "changeLanguage: " + lng);
        boolean langChanged = AppUtils.setApplicationLanguage(lng,mContext);
        if(mContext instanceof MyActivity && langChanged) {
            ((MyActivity)mContext).languageChanged(lng);
        }
    }
    /**
     * Returns the display size in pixels as JSON array text, width first, for example
     * "[1080,1920]". The numbers follow the current orientation, so a rotated screen swaps them.
     */
    @JavascriptInterface
    public String getDimensions(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return "[" + String.valueOf(displaymetrics.widthPixels) + "," + String.valueOf(displaymetrics.heightPixels) + "]";
    }

    @JavascriptInterface
    public void calculadora(String previousPackage, String objCalcPlayer, String searchInShoppingCart) {
        LogCp.w("JavaScriptComm", "Deprecated calculadora: " + previousPackage + " " + objCalcPlayer + " " + searchInShoppingCart);
    }

    @JavascriptInterface
    public void setOrderTotal(String total, String symbol_curr){
        LogCp.d("JavaScriptComm", "setOrderTotals total: " + total + " Symbol: " + symbol_curr);
    }

    @JavascriptInterface
    public void changeCMS(int value){
        LogCp.d("JavaScriptComm", "changeCMS: " + value);
    }

    @JavascriptInterface
    public void setOrderLines(String value){
        LogCp.d("JavaScriptComm", "setOrderLines: " + value);
    }

    @JavascriptInterface
    public void setUnitsIncremental(String value){
        LogCp.d("JavaScriptComm", "setUnitsIncremental: " + value);
    }

    @JavascriptInterface
    public void comments(String value) {
        LogCp.d("JavaScriptComm", "comments: " + value);
    }

    @JavascriptInterface
    public void setPromotionFlag(String value) {
        value.equals("true");
    }

    /**
     * length must be exactly "short" or "long". Any other value, including "Short", shows nothing.
     * A null length throws NullPointerException at the first comparison.
     */
    @JavascriptInterface
    public void showMessage(String message, String length) {
        LogCp.d("JavaScriptComm", "Toast for WebView: " + message);
        if (length.equals("short")) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else if (length.equals("long")) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the app info at once, then waits 500 ms before calling the page's function with it as
     * one single-quoted argument; for a callback named "cb" the script is cb('...');. The info is
     * inserted as is, so it has to be free of single quotes to stay one argument. new Handler()
     * binds to the looper of the thread that calls this method.
     */
    @JavascriptInterface
    public void getAppInfo(String callback) {
        LogCp.d("JavaScriptComm", "getAppInfo with callback: " + callback);
        final String appInfo = AppUtils.getAppInfo(mContext);
        new Handler().postDelayed(() -> {
            // The callback name is used as given, so the page has to pass the name of a function
            // that is reachable globally.
            String callJs = callback + "('" + appInfo + "');";
            globalFunctions.callJSFunctionNewThread(callJs);
        }, 500);
    }

    @JavascriptInterface
    public void resultSetAppInfoOnJs() {
        LogCp.d("JavaScriptComm", "resultSetAppInfoOnJs");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mContext instanceof Loading) {
                    ((Loading) mContext).setAppInfoOnJsFinished();
                }
            }
        });
    }

    /**
     * The payload is reduced to a single string by AppJSONParser on the bridge thread, so only
     * that string is posted. Hosts other than Loading drop it.
     */
    @JavascriptInterface
    public void resultGetSynchroInfo(final String synchroInfo ){
        LogCp.d("JavaScriptComm", "resultGetSynchroInfo " + synchroInfo);
        final String numberOfSections = AppJSONParser.parseSynchroInfo(synchroInfo);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading) (((Loading) mContext)).resultGetSynchroInfo(numberOfSections);
        });
    }

    /**
     * The player mode flag is parsed on the bridge thread and only handed to Loading; other hosts
     * ignore it.
     */
    @JavascriptInterface
    public void resultGetXmlDiffEnabled(final String xmlPlayerMode){
        LogCp.d("JavaScriptComm", "resultGetXmlDiffEnabled " + xmlPlayerMode);
        final boolean playerMode = AppJSONParser.parseXmlDiffEnabled(xmlPlayerMode);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading) (((Loading) mContext)).resultGetXmlDiffEnabled(playerMode);
        });
    }

    /**
     * Passes the three strings unchanged to CpActivity.showToMarket on the UI thread. The host
     * must be a CpActivity, or the cast throws before anything is posted.
     */
    @JavascriptInterface
    public void toMarket(String packageName, String showMandatory, String enabledCloseApp){
        LogCp.d("JavaScriptComm", "toMarket with url: " + packageName + " / forceUpdateClient: " + showMandatory + " / resetContent: " + enabledCloseApp);
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).showToMarket(packageName, showMandatory, enabledCloseApp));
    }

    private void closeSessionAndResetCatalog(){
        // Local session data and globals are cleared first. Only then is the page asked to reset
        // the catalog without reinitialising it, so the reset runs against an already cleared
        // session.
        closeSession();

        // The page answers through resetCatalogResult, which forwards to
        // CpActivity.resetCatalogResult on the UI thread.
        String jsFunCallReset = "javascript:ConfigModule.clicks.reset_without_init('brasaRex.resetCatalogResult')";

        globalFunctions.callJSFunctionNewThread(jsFunCallReset);
    }

    @JavascriptInterface
    public void resetCatalogResult() {
        LogCp.d("JavaScriptComm", "resetCatalogResult");
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).resetCatalogResult());
    }

    /**
     * Only Loading reacts, by closing its session; other hosts ignore the result.
     */
    @JavascriptInterface
    public void resetCatalogFromLoadingResult() {
        LogCp.d("JavaScriptComm", "resetCatalogFromLoadingResult");
        ((Activity)mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading)
                ((Loading)mContext).closeSessionFromLoading();
        });
    }

    private void closeSession() {
        // Clears the stored session through AppUtils with the false flag, then resets the
        // in-memory globals in GlobalState, so the two agree. Used by the no-content dialog and by
        // closeSessionAndResetCatalog.
        AppUtils.clearSession(mContext,false);
        ((GlobalState) mContext.getApplicationContext()).resetGlobals();
    }

    /**
     * Only FirstLogin reacts. The demo catalogs are parsed on the UI thread and shown in the
     * selector as demos, with an empty user value.
     */
    @JavascriptInterface
    public void checkDemos(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(),"checkDemos result " + result);
        if (mContext instanceof FirstLogin) {
            ((Activity) mContext).runOnUiThread(() -> {
                List<Catalog> demos = Catalog.parseCatalogs(result);
                ((FirstLogin) mContext).showSelectorView(demos, SelectorFragment.TYPE_DEMOS,"");

            });
        }
    }

    //METODE PERQUE EL JS CRIDI PER MOSTRAR LOS CATALEGS DISPONIBLES
    @JavascriptInterface
    public void selectCatalog(final String result) {
        // Parses the catalogs on the UI thread and shows them in the selector of FirstLogin or
        // Loading. The user value passed along is the user key from sessio, not user_id. Any other
        // host only logs an error.
        LogCp.d(JavaScriptComm.class.getSimpleName(),"selectCatalog: " + result);
        ((Activity) mContext).runOnUiThread(() -> {
            List<Catalog> catalogs = Catalog.parseCatalogs(result);

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            // A missing user key gives an empty value, and the selector is still shown.
            String userId = sharedPreferences.getString("user", "");
            if (mContext instanceof FirstLogin) {
                ((FirstLogin) mContext).showSelectorView(catalogs, SelectorFragment.TYPE_CATALOGS,userId);
            } else if (mContext instanceof Loading) {
                ((Loading) mContext).showSelectorView(catalogs, SelectorFragment.TYPE_CATALOGS,userId);
            } else {
                LogCp.e("JavaScriptComm","selectCatalog called outside login/loading view...");
            }
        });
    }

    /**
     * Serves screens already inside the app. It casts straight to MyActivity, both for posting and
     * for showing the selector, whereas selectCatalog handles the login screens.
     */
    @JavascriptInterface
    public void changeCatalogResult(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(),"changeCatalogResult: " + result);

        ((MyActivity) mContext).runOnUiThread(() -> {
            List<Catalog> catalogs = Catalog.parseCatalogs(result);

            ((MyActivity) mContext).showChangeCatalogSelector(catalogs);
        });

    }

    /**
     * Loading and FirstLogin are tested before MyActivity, so they always take the saving branch
     * even if they also extend MyActivity. There the error is stored through saveJsInternalError
     * rather than shown. Any other MyActivity shows it on the UI thread, and other contexts only
     * log a warning.
     */
    @JavascriptInterface
    public void jsInternalError(final int type, final String message) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "jsInternalError: Error type: " + type + ". Error message: " + message);
        if (mContext instanceof Loading || mContext instanceof FirstLogin) {
            MyActivity.saveJsInternalError(mContext, type, message);
        } else if(mContext instanceof MyActivity){
            ((MyActivity) mContext).runOnUiThread(() -> ((MyActivity) mContext).jsInternalError(type, message));
        }else {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "jsInternalError raised outside MyActivity and Loading");
        }
    }

    /**
     * Only ProductViewFragmented can switch products. The six ids are passed through as strings,
     * unparsed, and other hosts log a warning that names the host class.
     */
    @JavascriptInterface
    public void changeProduct(final String fromProductId, final String fromSectionId, final String toProductId, final String toSectionId, final String toModuleId, final String toItemId) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeProduct called!");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof ProductViewFragmented) {
                    ((ProductViewFragmented) mContext).changeProduct(fromProductId, fromSectionId, toProductId, toSectionId, toModuleId, toItemId);
                } else {
                    LogCp.w(JavaScriptComm.class.getSimpleName(), "changeProduct not available from here: " + mContext.getClass().toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void changeWebView(final String jsonString, final String Url)
    {
                    LogCp.d(JavaScriptComm.class.getSimpleName(), "changeWebView: " + jsonString + " Url: " + Url);
    }

    @JavascriptInterface
    public void changeActivity(final String activityName, final String jsonString,final String json_extra)
    {

                    LogCp.d(JavaScriptComm.class.getSimpleName(), "changeActivity: activityName:" + activityName+",json:"+jsonString+",json_extra:"+json_extra);
    }

    /**
     * The id goes through Integer.valueOf inside the UI runnable, where no try surrounds it, so a
     * non-numeric id throws NumberFormatException on the UI thread.
     */
    @JavascriptInterface
    public void goToAddCarrito(final String product_id) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "goToAddCarrito with product_id: " + product_id);

        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).executeGetProductPrimaryAsyncTask(Integer.valueOf(product_id)));

    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UN VIDEO
    @JavascriptInterface
    public void viewVideo(final String videoName) {

        // The requested name is resolved inside the videos folder. isInsideFolder compares
        // canonical paths, so a name such as ../pdfs/a.pdf that leaves the folder gets the same
        // not-found toast as a missing file.
        File file = new File(mediaPath + "videos" + File.separator + videoName);
        // The containment test runs before exists, so a path outside the folder is rejected even
        // if a file exists there.
        if (isInsideFolder(new File(mediaPath + "videos"), file) && file.exists()) {
            intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The viewer receives only the bare name, not the full path, so it has to rebuild the
            // path from the same videos folder.
            intent.putExtra("video_file",videoName);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + videoName, Toast.LENGTH_LONG).show();
        }
    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UN PDF
    @JavascriptInterface
    public void viewPDF(final String pdfName) {

        // The try also covers FileProvider failures and the case where no app can show PDFs. Any
        // exception there shows the no_app_pdf toast rather than not-found.
        try {
            File file = new File(mediaPath + "pdfs" + File.separator + pdfName);
            if (isInsideFolder(new File(mediaPath + "pdfs"), file) && file.exists()) {
                Intent intent = new Intent();
                // NEW_TASK lets the external viewer open in its own task, outside this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider". getUriForFile throws
                // IllegalArgumentException unless a provider with that authority declares a path
                // that covers the pdfs folder, and the catch below turns that into the no_app_pdf
                // toast.
                final String AUTHORITY = GlobalState.getPackageNameString() + ".fileprovider";
                intent.setDataAndType(FileProvider.getUriForFile(mContext, AUTHORITY, file), "application/pdf");
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + pdfName, Toast.LENGTH_LONG).show();
            }
        }
        catch ( Exception exception) {
            LogCp.i("exception", "view pdf: " + exception.getMessage());
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_app_pdf) + ": " + pdfName, Toast.LENGTH_LONG).show();

        }

    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UNA FOTORGRAFIA
    @JavascriptInterface
    public void viewPhoto(final String photoName, final String[] photos) {

        // Same containment check as viewVideo, against the img folder. Only the selected photo
        // name is checked; the photos array is passed to the gallery as given.
        File file = new File(mediaPath + "img" + File.separator + photoName);
        if (isInsideFolder(new File(mediaPath + "img"), file) && file.exists()) {
            intent = new Intent(GlobalState.getPackageNameString() + ".PHOTO_GALLERY_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("photo_file",photoName);
            // putExtra with a String array stores the array itself; a null array is stored as
            // null.
            intent.putExtra("photos",photos);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + photoName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells whether file lies strictly inside folder, using canonical paths. Appending the
     * separator to the base stops a sibling folder with the same prefix from passing: with base
     * /m/img, the path /m/img2/a.jpg does not start with /m/img/. The folder itself does not count
     * as inside it.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // getCanonicalPath resolves . and .. segments and symbolic links, so the prefix test
            // compares real locations rather than the raw text that was passed in.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // When either path cannot be resolved, the file is treated as outside, and the callers
            // show the not-found toast.
            return false;
        }
    }

    @JavascriptInterface
    public void loadConfig() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "loadConfig");
        if (mContext instanceof MyActivity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).loadConfig();
                }
            });
        }
    }

    @JavascriptInterface
    public void endCheckVersion() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "endCheckVersion");
    }

    @JavascriptInterface
    public void shareDone() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "shareDone");
    }

    /**
     * Collects the zip names in array order and hands the list to Loading on the UI thread. A
     * parse error partway is logged, and the names read so far are still passed on, possibly an
     * empty list. An element that is not a string throws ClassCastException, which the
     * JSONException catch does not cover.
     */
    @JavascriptInterface
    public void getSqliteZips(final String syncZips) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "getSqliteZips: " + syncZips);
        final List<String> zips = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(syncZips);
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                LogCp.d(JavaScriptComm.class.getSimpleName(), "getting zip: " + jsonArray.get(counter));
                // Each element is cast to String, so numbers in the array are not accepted as
                // names.
                zips.add((String) jsonArray.get(counter));
            }
        } catch (final JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "Error parsing on getSqliteZips method", e);
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((Loading) mContext).startSqliteZips(zips);
            }
        });
    }

    /**
     * Loading moves to its next zip. The name passed in is only logged as the word sqliteZipDone,
     * and the list Loading works through came from getSqliteZips.
     */
    @JavascriptInterface
    public void sqliteZipDone(final String zipName) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "sqliteZipDone");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((Loading) mContext).nextSqliteZip();
            }
        });
    }

    @JavascriptInterface
    public void changeNameSearchCat(final String categoryid) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeNameSearchCat: " + categoryid);
    }


    /**
     * hasAttributs, filtersActivated and filtersReseted all cast to CatalogActivity inside the UI
     * runnable, so they may only arrive while the catalog screen hosts the bridge. On any other
     * host they throw ClassCastException on the UI thread.
     */
    @JavascriptInterface
    public void hasAttributs(final boolean activa) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "hasAttributs: " + activa);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).showAttributes(activa);
            }
        });
    }

    @JavascriptInterface
    public void filtersActivated(final boolean active) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "filtersActivated: " + active);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).filtersActivated(active);
            }
        });
    }

    @JavascriptInterface
    public void filtersReseted() {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "filtersReseted");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).filtersReseted();
            }
        });
    }

    @JavascriptInterface
    public void showAttributs(final String myIds){

        LogCp.d(JavaScriptComm.class.getSimpleName(), "showAttributs: " + myIds);

        int numAtrubutes=0;

        try {
            String parseJson = checkJsonResponse(myIds);

            JSONArray array = new JSONArray(parseJson);
            JSONObject object = array.getJSONObject(0);
            JSONArray filters=object.getJSONArray("filters");


            numAtrubutes=filters.length();
            LogCp.d(JavaScriptComm.class.getSimpleName(), "!!!!!!!! attributs: " + String.valueOf(numAtrubutes));

        }
        catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun json: " + e.getMessage());
        } catch( Exception e ) {
            LogCp.e(JavaScriptComm.class.getSimpleName(),"error comun: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void changeNameSubCat(final String categoryid) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeNameSubCat: " + categoryid);
    }


    /**********************************************************************************************
     * Automator
     **********************************************************************************************/

    @JavascriptInterface
    public void resultLanguageList(final String result) {
        // Parses on the bridge thread and hands the list to a MyActivity host on the UI thread. A
        // parse exception is logged and nothing is posted, so the screen keeps its previous list.
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultLanguageList: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing language results...");

            final List finalLanguageList = ClientsGsonParser.parseLanguages(result);

            ((Activity) mContext).runOnUiThread(() -> {
                if (mContext instanceof MyActivity) {
                    ((MyActivity) mContext).addLanguageList(finalLanguageList);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    /**
     * Same flow as resultLanguageList, for departments: parse first, then post only to a
     * MyActivity host.
     */
    @JavascriptInterface
    public void resultDepartmentList(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultDepartmentList: " + result);
            final List finalDepartmentList = ClientsGsonParser.parseDepartments(result);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof MyActivity) {
                        ((MyActivity) mContext).resultDepartments(finalDepartmentList);
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    /**
     * Same flow as resultLanguageList, for countries.
     */
    @JavascriptInterface
    public void resultCountryList(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultCountryList: " + result);
            final List finalCountryList = ClientsGsonParser.parseCountries(result);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof MyActivity) {
                        ((MyActivity) mContext).resultCountries(finalCountryList);
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    /**
     * The result text is only logged; the screen is just told that activation finished. The inner
     * try is needed because exceptions thrown inside a posted runnable happen later on the UI
     * thread, where the outer try can no longer catch them.
     */
    @JavascriptInterface
    public void resultActivateClient(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultActivateClient: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The MyActivity cast sits inside this try, so a host of another type logs a
                    // warning instead of crashing.
                    try {
                        ((MyActivity) mContext).clientActivated();
                    } catch (Exception e) {
                        LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    /**
     * Mirrors resultActivateClient for deactivation: same null guard, same nested try, same
     * discarded payload.
     */
    @JavascriptInterface
    public void resultDeactivateClient(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultDeactivateClient: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    ((MyActivity) mContext).clientDeactivated();
                } catch (Exception e) {
                    LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    //HANDLERS
    @JavascriptInterface
    public void resultClients(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClients: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            // Times the parse: the nanoTime difference divided by 1,000,000 gives whole
            // milliseconds, so 2,500,000 ns is logged as 2.
            long startTime = System.nanoTime();
            final ArrayList finalClientList = ClientsGsonParser.parseClients(result, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);

            long endTime = System.nanoTime();
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClients took " + (endTime - startTime) / 1000000 + " miliseconds");

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only a Client host receives the list, followed by setTaskFinished. On
                        // other hosts the parsed list is discarded without a log line.
                        if (mContext instanceof Client) {
                            ((Client) mContext).addListElements(finalClientList);
                            ((Client) mContext).setTaskFinished(true);
                        }
                    } catch (Exception e) {
                        LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    /**
     * Same flow as resultClients without the timing, but the cast to Client is unconditional. On a
     * host of another type it throws on the UI thread, outside the surrounding try.
     */
    @JavascriptInterface
    public void resultAddresses(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultAddress: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing address results...");

            final ArrayList finalClientAddressList = ClientsGsonParser.parseAddresses(result, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Client) mContext).addListElements(finalClientAddressList);
                    ((Client) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    /**
     * Same as resultAddresses, for contacts; it too casts to Client unconditionally.
     */
    @JavascriptInterface
    public void resultContacts(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContacts: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing contacts results...");

            final ArrayList finalClientContactList = ClientsGsonParser.parseContacts(result, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Client) mContext).addListElements(finalClientContactList);
                    ((Client) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    /**
     * Sets the total directly on the bridge thread, not through runOnUiThread, and only on a
     * Client host.
     */
    @JavascriptInterface
    public void resultClientsCount(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClientsCount: " + result);
        if (mContext instanceof Client) {
            ((Client) mContext).setTotalSearchResults(AppUtils.parseInt(result));
        }
    }

    @JavascriptInterface
    public void resultSetAddresses() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "setAddresses finished");
    }

    /**
     * The JavaScript number arrives as a long client id, and the Client screen reloads for it on
     * the UI thread.
     */
    @JavascriptInterface
    public void gotoAdresses(final long clientId) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "gotoClient: new client ID: " + clientId);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client) mContext).loadNewClientInfo(clientId);
            }
        });
    }

    /**
     * Asks the Client host to refresh after the web side deleted an item; the host must be a
     * Client.
     */
    @JavascriptInterface
    public void deleteItemFromClient() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "Result delete item from client view");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client) mContext).refreshAfterDelete();
            }
        });
    }

    /**
     * Parses inside the runnable on the UI thread, unlike the handlers that parse first. A
     * malformed payload therefore throws on the UI thread, with no try around it.
     */
    @JavascriptInterface
    public void resultGetClientSegmentation(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetClientSegmentation: " + result);

        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).resultGetClientSegmentation(ClientsGsonParser.parseClientTypes(result));
        });
    }

    /**
     * The lookup handlers from here down to payment methods share this shape: parse on the UI
     * thread, then pass the result to a MyActivity hook. They differ only in parser and target
     * method.
     */
    @JavascriptInterface
    public void resultGetZones(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetZones: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultGetZones(ClientsJSONParser.parseZones(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultContactTitle(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContactTitle: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultContactTitles(ClientsGsonParser.parseContactTitles(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultContactRoles(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContactRoles: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultContactRoles(ClientsGsonParser.parseContactRoles(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultGetClientUserGroups(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetClientUserGroups: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultGetClientUserGroups(ClientsGsonParser.parseUserGroups(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultPaymentMethods(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultPaymentMethods: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultPaymentMethods(ClientsGsonParser.parsePaymentMethods(jsonString));
            }
        });
    }

    /**
     * An empty result becomes "{}", which then fails at getJSONObject("client_data"), so empty and
     * malformed payloads both end in the catch without notifying the screen. setTaskFinished runs
     * in finally on every path after the null check, on the bridge thread.
     */
    @JavascriptInterface
    public void resultRequestLivePriceList(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultRequestLivePriceList: " + result);
        if (mContext == null) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
            return;
        }
        String nonEmptyResult;
        // result has to be non-null here, because isEmpty is called on it directly.
        if (result.isEmpty()) {
            nonEmptyResult = "{}";
        } else {
            nonEmptyResult = result;
        }
        try {
            JSONObject resultJSON = new JSONObject(nonEmptyResult);
            // The client is parsed before the code is read, so a payload with a code but no
            // client_data never reports its code.
            final ClientObject finalClient = (ClientObject) ClientsJSONParser.parseClient(resultJSON.getJSONObject("client_data").toString());
            final int finalCode;
            // error_code wins over code, and 2 is used when neither is present. For example,
            // {"client_data":{},"code":1} reports 1, and {"client_data":{}} reports 2.
            if (resultJSON.has("error_code")) {
                finalCode = resultJSON.getInt("error_code");
            } else if (resultJSON.has("code")) {
                finalCode = resultJSON.getInt("code");
            } else {
                finalCode = 2;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).resultRequestLivePriceList(finalCode, finalClient);
                }
            });
        } catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error resultRequestLivePriceList: " + e.getMessage());
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }

    /**
     * Same parsing, fallback code and finally step as resultRequestLivePriceList; the result goes
     * to resultInsertLivePriceList instead.
     */
    @JavascriptInterface
    public void resultInsertPriceList(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultInsertPriceList: " + result);
        if (mContext == null) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
            return;
        }
        String nonEmptyResult;
        if (result.isEmpty()) {
            nonEmptyResult = "{}";
        } else {
            nonEmptyResult = result;
        }
        try {
            JSONObject resultJSON = new JSONObject(nonEmptyResult);
            final ClientObject finalClient = (ClientObject) ClientsJSONParser.parseClient(resultJSON.getJSONObject("client_data").toString());
            final int finalCode;
            if (resultJSON.has("error_code")) {
                finalCode = resultJSON.getInt("error_code");
            } else if (resultJSON.has("code")) {
                finalCode = resultJSON.getInt("code");
            } else {
                finalCode = 2;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).resultInsertLivePriceList(finalCode, finalClient);
                }
            });
        } catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error resultInsertPriceList: " + e.getMessage());
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }
    /**********************************************************************************************
     * /Automator
     **********************************************************************************************/

    @JavascriptInterface
    public void resultRouteChecker(final String json) {
        LogCp.d("JavaScriptComm", "resultRouteChecker: " + json);
        ((MyActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact text "1" counts as true; "true" or "1 " give false.
                boolean result = "1".equals(json) ? true : false;
                ((MyActivity)mContext).resultRouteChecker(result);
            }
        });
    }

    /**
     * Parses the price lists on the UI thread with ClientsJSONParser and hands them to
     * MyActivity.resultClientPriceLists.
     */
    @JavascriptInterface
    public void resultGetClientPriceLists(final String jsonString) {
        LogCp.d("JavaScriptComm", "resultGetClientPriceLists: " + jsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultClientPriceLists(ClientsJSONParser.parsePriceLists(jsonString));
            }
        });
    }

    /**
     * The client is parsed on the bridge thread. The UI runnable gives it to ClientDetail or
     * Outbox, or to both if the host is both. A null client skips both, yet setTaskFinished still
     * runs.
     */
    @JavascriptInterface
    public void resultClient(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClient: " + json);
            LogCp.d("JavaScriptComm", "Parsing client...");
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // Independent ifs rather than else-if, so neither host type excludes the
                    // other.
                    if (mContext instanceof ClientDetail && client != null)
                        ((ClientDetail) mContext).resultClient(client);
                    if (mContext instanceof Outbox && client != null)
                        ((Outbox) mContext).resultClient(client);
                    ((MyActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * The save callbacks for client, address and contact parse on the UI thread and hand the
     * object to the matching MyActivity hook: clientSaved, addressSaved or contactSaved.
     */
    @JavascriptInterface
    public void resultSaveClient(final String jsonClient) {
        LogCp.d("JavaScriptComm", "resultSaveClient: " + jsonClient);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClientObject client = ClientsJSONParser.parseClientDetail(jsonClient);
                ((MyActivity) mContext).clientSaved(client);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveAddress(final String jsonAddress) {
        LogCp.d("JavaScriptComm", "resultSaveAddress: " + jsonAddress);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Address address = ClientsGsonParser.parseAddress(jsonAddress);
                ((MyActivity) mContext).addressSaved(address);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveContact(final String jsonContact) {
        LogCp.d("JavaScriptComm", "resultSaveContact: " + jsonContact);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contact contact = ClientsGsonParser.parseContact(jsonContact);
                ((MyActivity) mContext).contactSaved(contact);
            }
        });
    }

    /**
     * Parses the client on the UI thread and casts to ClientDetail without a check, so this result
     * can only be handled while the client detail screen hosts the bridge.
     */
    @JavascriptInterface
    public void resultSetClientStatus(final String jsonClient) {
        LogCp.d("JavaScriptComm", "resultSetClientStatus: " + jsonClient);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClientObject client = ClientsJSONParser.parseClientDetail(jsonClient);
                ((ClientDetail) mContext).clientStatusChanged(client);
            }
        });
    }

    /**
     * Two independent checks. ClientDetail and OrderDetail each refresh their default marker, and
     * any other MyActivity host does nothing.
     */
    @JavascriptInterface
    public void resultSetDefault() {
        LogCp.d("JavaScriptComm", "resultSetDefault: ");
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no else, so a host of both types would be updated twice.
                if(mContext instanceof ClientDetail)
                    ((ClientDetail)mContext).updateSetDefault();
                if(mContext instanceof OrderDetail)
                    ((OrderDetail)mContext).updateSetDefault();
            }
        });
    }

    /**
     * Parses one payload five ways on the UI thread: the orders list, the per-type totals, the
     * totals map, and the left and right currency symbols. It then needs a host that is both
     * ClientDetail and ClientsActivity, because it casts to each.
     */
    @JavascriptInterface
    public void resultClientOrders(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrders: " + json);
            LogCp.d("JavaScriptComm", "Parsing offer results...");
            ((Activity) mContext).runOnUiThread(() -> {
                // These parses run inside the runnable, so the outer try only guards the posting;
                // a parse failure surfaces on the UI thread.
                HashMap<String, Double> dataTotals = OrdersJSONParser.parseOrdersTotals(json);
                List<BrasaRexObject> dataOrders = OrdersJSONParser.parseOrdersList(json);
                List<BrasaRexObject> dataTotalsByType = OrdersJSONParser.parseOrdersTotalsByTypeList(json);
                String symbolLeft = OrdersJSONParser.parseSymbolLeft(json);
                String symbolRight = OrdersJSONParser.parseSymbolRight(json);
                ((ClientDetail) mContext).setOrders(dataOrders, dataTotalsByType, dataTotals, symbolLeft, symbolRight);
                ((ClientsActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultClientOrdersCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrdersCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientDetail) mContext).setOrdersCount(AppUtils.parseInt(total));
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * Posts GetNoteResult on the bus instead of calling the screen, so whichever subscriber is
     * registered takes the note, whatever the host type.
     */
    @JavascriptInterface
    public void resultGetNote(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetNote: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final Note note = NotesGsonParser.parseNote(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // The bus post sits inside its own try, because an exception in a subscriber
                    // would otherwise escape the runnable.
                    GlobalState.getBus().post(new Events.GetNoteResult(note));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * setTaskFinished runs before openOrder, so the busy state is already cleared when the order
     * screen opens.
     */
    @JavascriptInterface
    public void resultClientNewOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultClientNewOrder: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity)mContext).runOnUiThread(() -> {
            ((ClientDetail)mContext).setTaskFinished(true);
            ((ClientDetail)mContext).openOrder(order);
        });
    }

    /**
     * setTaskFinished is called on the bridge thread right after posting, so it can run before the
     * notes are added on the UI thread.
     */
    @JavascriptInterface
    public void resultClientNotes(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientNotes: " + json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientDetail) mContext).addListElements(NotesGsonParser.parseNotes(json));
                }
            });
            ((ClientDetail) mContext).setTaskFinished(true);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultClientNotesCount(final String json) {
        LogCp.d("JavaScriptComm", "Count of client notes!: " + json);
    }

    @JavascriptInterface
    public void resultNewClientNote(final String json) {
        LogCp.d("JavaScriptComm", "resultNewClientNote: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).noteSaved();
            }
        });
    }

    /**
     * Parses the content types on the bridge thread and hands them to
     * MyActivity.addContentTypeNotes; a parse failure is logged and nothing is posted.
     */
    @JavascriptInterface
    public void resultContentTypeNotes(final String json) {
        LogCp.d("JavaScriptComm", "resultContentTypeNotes: " + json);
        try {
            final List contentTypes = NotesGsonParser.parseContentTypeNotes(json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addContentTypeNotes(contentTypes);
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void gotoContacts() {
        LogCp.d("JavaScriptComm", "gotoContacts - refresh contacts");
    }

    @JavascriptInterface
    public void gotoAdresses() {
        LogCp.d("JavaScriptComm", "gotoAdresses - refresh addresses");
    }

    /**
     * The delete callbacks for notes, contacts and addresses each refresh the matching
     * ClientDetail list, then clear the busy state, all on the UI thread.
     */
    @JavascriptInterface
    public void deleteNoteFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result Delete Note From Client Detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshNotes();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * setTaskFinished is called through a ClientDetail cast before the instanceof test, so the
     * later check only guards orderCopied. The copy's code defaults to 0 when the key is absent,
     * and a malformed payload is printed and swallowed.
     */
    @JavascriptInterface
    public void resultClientCopyOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultClientCopyOrder: " + json);
        ((Activity)mContext).runOnUiThread(() -> {
            ((ClientDetail)mContext).setTaskFinished(true);
            try{
                JSONObject JSON = new JSONObject(json);
                int code = 0;
                // A missing code keeps the default 0 set just above; getInt throws only when the
                // key exists but is not numeric.
                if(JSON.has("code"))
                    code = JSON.getInt("code");
                if(mContext instanceof ClientDetail)
                    ((ClientDetail)mContext).orderCopied(code);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void deleteContactFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result delete contact from client detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshContacts();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void deleteAddressFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result delete address from client detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshAddresses();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * Each upload wraps id, token and image in a model object and runs UploadPhotoAsyncTask on the
     * shared thread pool, so several uploads can run at once. Nothing is reported back to the page
     * from here.
     */
    @JavascriptInterface
    public void uploadClientImageFile(final long clientId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadClientImageFile: clientId: " + clientId + ", photo: " + photo);
        // The client is built with an empty name, since only id, token and photo are set for the
        // upload.
        ClientObject clientObject = new ClientObject(clientId, "");
        clientObject.setToken(token);
        clientObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientObject);
    }

    @JavascriptInterface
    public void uploadAddressImageFile(final long addressId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadAddressImageFile: addressId: " + addressId + ", photo: " + photo);
        Address addressObject = new Address(addressId);
        addressObject.setToken(token);
        addressObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addressObject);
    }

    @JavascriptInterface
    public void uploadContactImageFile(final long contactId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadContactImageFile: contactId: " + contactId + ", photo: " + photo);
        Contact contactObject = new Contact(contactId);
        contactObject.setToken(token);
        contactObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactObject);
    }

    /**
     * The id is stored as the field id of a fresh FieldResult, which is what the shared upload
     * task receives for task photos.
     */
    @JavascriptInterface
    public void uploadTaskImageFile(final long fieldResultId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadTaskImageFile: fieldResultId: " + fieldResultId + ", photo: " + photo);
        FieldResult fieldResult = new FieldResult();
        fieldResult.setFieldId(fieldResultId);
        fieldResult.setToken(token);
        fieldResult.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fieldResult);
    }

    /**
     * The signature is set through setSignature on a fresh Order rather than as a photo, but the
     * same upload task handles it.
     */
    @JavascriptInterface
    public void uploadOrderSignatureFile(final long orderId, final String token, final String signature) {
        LogCp.d("JavaScriptComm", "uploadOrderSignatureFile: orderId: " + orderId + ", signature: " + signature);
        Order orderObject = new Order();
        orderObject.setOrderId(orderId);
        orderObject.setToken(token);
        orderObject.setSignature(signature);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderObject);
    }

    /**
     * Parsing and the MyActivity cast both happen inside the runnable, and the event carries the
     * activity alongside the parsed list.
     */
    @JavascriptInterface
    public void resultDistributors(String json) {
        LogCp.d("JavaScriptComm", "resultDistributor: " + json);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus()
                .post(new Events.GetDistributorsResult((MyActivity)mContext, Distributor.parseDistributors(json))));
    }

    /**
     * The text is trimmed before AppUtils.parseInt, so surrounding whitespace or a trailing
     * newline does not affect the count.
     */
    @JavascriptInterface
    public void resultDistributorsCount(String json) {
        LogCp.d("JavaScriptComm", "resultDistributorsCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            // The count is parsed inside the runnable, on the UI thread.
            final int count = AppUtils.parseInt(json.trim());
            GlobalState.getBus().post(new Events.GetDistributorsCountResult((MyActivity)mContext, count));
        });
    }

    /**
     * Parses on the bridge thread and posts GetOutboxResult with the host. Both steps have their
     * own try, so a failure in either is only logged.
     */
    @JavascriptInterface
    public void resultGetOutboxObject(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOutboxObject: " + json);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }
        try {
            final OutboxObject data = OutboxGsonParser.parseOutboxObject(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetOutboxResult((MyActivity) mContext, data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Success means the payload is exactly "true". null or any other text, including "1", takes
     * the failure path.
     */
    @JavascriptInterface
    public void resultAddToOutbox(final String json) {
        LogCp.d("JavaScriptComm", "resultAddToOutbox: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null test comes first, so a null payload reaches resultAddToOutboxFailed
                // instead of throwing.
                if (json != null && json.equals("true"))
                    ((MyActivity) mContext).resultAddToOutbox();
                else
                    ((MyActivity) mContext).resultAddToOutboxFailed();

            }
        });
    }

    /**
     * Outbox, ClientDetail and TaskReport receive the list, tested in that order. Every MyActivity
     * host then clears its busy state, even one that received no list.
     */
    @JavascriptInterface
    public void resultGetOutboxItems(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxItems: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final ArrayList outboxItems = OutboxGsonParser.parseOutboxItems(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // An else-if chain, so only the first matching type gets the items.
                    if (mContext instanceof Outbox)
                        ((Outbox) mContext).addListElements(outboxItems);
                    else if (mContext instanceof ClientDetail)
                        ((ClientDetail) mContext).addListElements(outboxItems);
                    else if (mContext instanceof TaskReport)
                        ((TaskReport) mContext).addListElements(outboxItems);
                    ((MyActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Distinct from resultOutboxItemsCount below: this one sets the list total on Outbox or
     * ClientDetail, trimming the text first.
     */
    @JavascriptInterface
    public void resultGetOutboxItemsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOutboxItemsCount:" + json);
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof Outbox)
                ((Outbox) mContext).setGetOutboxItemsCount(AppUtils.parseInt(json.trim()));
            else if (mContext instanceof ClientDetail)
                ((ClientDetail) mContext).setGetOutboxItemsCount(AppUtils.parseInt(json.trim()));
        });
    }

    /**
     * The payload is not used; the Outbox host is told that one item was deleted. The cast is
     * unconditional.
     */
    @JavascriptInterface
    public void resultDeleteOutboxItem(final String json) {
        LogCp.d("JavaScriptComm", "resultDeleteOutboxItem: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).resultDeleteOutboxItem();
            }
        });
    }

    @JavascriptInterface
    public void resultDeleteAllOutboxItems(final String json) {
        LogCp.d("JavaScriptComm", "resultDeleteAllOutboxItems " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).resultDeleteAllOutboxItems();
                ((Outbox) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * Unlike resultGetOutboxItemsCount, this one updates any MyActivity host through
     * setOutboxItemsCount.
     */
    @JavascriptInterface
    public void resultOutboxItemsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultOutboxItemsCount:" + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof MyActivity)
                    ((MyActivity) mContext).setOutboxItemsCount(AppUtils.parseInt(json.trim()));
            }
        });
    }

    /**
     * The payload is only logged; the RefreshOutboxes(true) event tells listeners to reload their
     * outbox lists.
     */
    @JavascriptInterface
    public void resultSetOutboxObject(final String json) {
        LogCp.d("JavaScriptComm", "resultSetOutboxObject: " + json);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RefreshOutboxes(true)));
    }

    /**
     * Submission counts as successful only when the result is exactly "1". The host must be an
     * Outbox.
     */
    @JavascriptInterface
    public void resultSendOutboxObject(final String result) {
        LogCp.d("JavaScriptComm", "resultSendOutboxObject: " + result);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).outboxSubmitted(result.equals("1"));
                ((Outbox) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * error_code 1 triggers the general error handler, and any other error code shows nothing. A
     * payload with no error_code shows the outbox_realized toast.
     */
    @JavascriptInterface
    public void resultSendOutboxPopup(String json) {
        LogCp.d("JavaScriptComm", "resultSendOutboxPopup: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            try {
                JSONObject JSON = new JSONObject(json);
                // Parsed on the UI thread; a malformed payload is only logged, with no toast.
                if (JSON.has("error_code")) {
                    int errorCode = JSON.getInt("error_code");
                    if (errorCode == 1)
                        ((MyActivity) mContext).jsGeneralError();
                } else {
                    Toast.makeText(mContext, R.string.outbox_realized, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                LogCp.d("JavaScriptComm", "resultSendOutboxPopup: " + e.toString());
            }
        });
    }

    /**
     * Parses on the bridge thread and logs the id before posting. The parsed outbox becomes the
     * active one on the MyActivity host.
     */
    @JavascriptInterface
    public void setActiveDocOrder(final String json) {
        LogCp.d("JavaScriptComm", "setActiveDocOrder: " + json);
        final OutboxObject data = OutboxGsonParser.parseOutboxObject(json);
        LogCp.d("JavaScriptComm", "setActiveDocOrder: id: " + data.getId());
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).setActiveOutbox(data));
    }

    /**
     * An activated outbox has been received
     *
     * @param v JsonObject in String format, including error
     */
    @JavascriptInterface
    public void resultActivateOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultActivateOutbox: " + v);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
        } else {

            // An empty string becomes "{}", which has no error_code, so it goes to the success
            // branch with an outbox parsed from an empty object.
            if (v.isEmpty()) {
                v = "{}";
            }
            try {
                JSONObject jsonObject = new JSONObject(v);
                // On error, both error_code and message must be present. A missing message throws
                // JSONException, which is logged, and nothing reaches the screen.
                if (jsonObject.has("error_code")) {
                    final int error = jsonObject.getInt("error_code");
                    final String msg = jsonObject.getString("message");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultActivateOutboxFailed(error, msg);
                        }
                    });
                } else {
                    final OutboxObject outboxObject = OutboxGsonParser.parseOutboxObject(v);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultActivateOutboxSuccess(outboxObject);
                        }
                    });
                }


            } catch (JSONException e) {
                LogCp.e("JavaScriptComm", "error resultActivateOutbox: " + e.getMessage());

            }
        }
    }

    /**
     * A deactivated outbox has been received
     *
     * @param v JsonObject in String format, including error
     */
    @JavascriptInterface
    public void resultDeactivateOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultDeactivateOutbox: " + v);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
        } else {
            // Same empty-string and error handling as resultActivateOutbox. The success branch
            // carries no outbox, only the signal that deactivation worked.
            if (v.isEmpty()) {
                v = "{}";
            }
            try {
                JSONObject jsonObject = new JSONObject(v);
                if (jsonObject.has("error_code")) {
                    final int error = jsonObject.getInt("error_code");
                    final String msg = jsonObject.getString("message");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultDeactivateOutboxFailed(error, msg);
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultDeactivateOutboxSuccess();
                        }
                    });

                }
            } catch (JSONException e) {
                LogCp.e("JavaScriptComm", "error resultDeactivateOutbox: " + e.getMessage());

            }
        }
    }

    /**
     * The payload is only logged. DeleteOutboxResult carries the host, so subscribers can tell
     * which screen asked.
     */
    @JavascriptInterface
    public void resultDeleteOutboxObject(String v) {
        LogCp.d("JavaScriptComm", "resultDeleteOutboxObject: " + v);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DeleteOutboxResult((MyActivity) mContext)));
    }


    /**
     * GET TOP PRODUCTS OF THE OUTBOX
     */
    @JavascriptInterface
    public void resultGetOutboxTopProducts(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxTopProducts: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // OutboxTopModel.parse is shared by top products and top files; only the posted event
            // type differs.
            final OutboxTopModel prods = OutboxTopModel.parse(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxTopProductsResult((MyActivity) mContext, prods));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET TOP FILES OF THE OUTBOX
     */
    @JavascriptInterface
    public void resultGetOutboxTopFiles(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxTopFiles: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Same parser as resultGetOutboxTopProducts, posted as GetOutboxTopFilesResult.
            final OutboxTopModel topFiles = OutboxTopModel.parse(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxTopFilesResult((MyActivity) mContext, topFiles));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET OUTBOXES
     */
    @JavascriptInterface
    public void resultGetOutboxes(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxes: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parses on the bridge thread and posts the list with the host through
            // GetOutboxesResult; each stage has its own try.
            final List<OutboxObject> outboxes = OutboxGsonParser.parseOutboxes(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxesResult((MyActivity) mContext, outboxes));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET OUTBOXES COUNT
     */
    @JavascriptInterface
    public void resultOutboxesCount(String v) {
        // Integer.parseInt runs inside the runnable, without the try used elsewhere, so
        // non-numeric text throws NumberFormatException on the UI thread.
        LogCp.d("JavaScriptComm", "resultOutboxesCount:" + v);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetOutboxesCountResult((MyActivity) mContext, Integer.parseInt(v.trim()))));
    }

    /**
     * ClientDetail hosts handle the new outbox directly and clear their busy state. Other
     * MyActivity hosts get a NewOutboxResult event, and hosts that are not MyActivity drop it.
     */
    @JavascriptInterface
    public void resultNewOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultNewOutbox: " + v);
        final OutboxObject outbox = OutboxGsonParser.parseOutboxObject(v);
        ((Activity) mContext).runOnUiThread(() -> {
            // The outer test keeps the event from being posted while a login or loading screen
            // hosts the bridge.
            if (mContext instanceof MyActivity) {
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).resultNewOutbox(outbox);
                    ((MyActivity) mContext).setTaskFinished(true);
                } else {
                    GlobalState.getBus().post(new Events.NewOutboxResult(outbox));
                }
            }
        });
    }

    /**
     * Runs on the bridge thread and uses Integer.parseInt after trim, so non-numeric text throws
     * here. Only ClientDetail uses the value.
     */
    @JavascriptInterface
    public void resultOutboxItemsHistoryCount(String v) {
        LogCp.d("JavaScriptComm", "resultOutboxItemsHistoryCount: " + v);
        if (mContext instanceof ClientDetail) {
            ((ClientDetail) mContext).setTotalSearchResults(Integer.parseInt(v.trim()));
        }

    }

    @JavascriptInterface
    public void resultCarritoProducts(String v) {
        LogCp.d("JavaScriptComm", "resultCarritoProducts: " + v);
    }

    /**
     * Only the order's lines are used. They are copied into a raw list for whichever of
     * ClientDetail, TaskReport or OrderDetail hosts the bridge, and every host then has its busy
     * state cleared through MyActivity.
     */
    @JavascriptInterface
    public void resultReserveProducts(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultReserveProducts: " + v);
            final Order order = OrdersGsonParser.parseOrder(v);
            // A fresh list is used so the screen receives its own list object rather than the one
            // returned by getLines.
            final ArrayList items = new ArrayList();
            items.addAll(order.getLines());
            ((Activity) mContext).runOnUiThread(() -> {
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).addListElements(items);
                } else if (mContext instanceof TaskReport) {
                    ((TaskReport) mContext).addListElements(items);
                } else if (mContext instanceof OrderDetail) {
                    ((OrderDetail) mContext).addListElements(items);
                }
                ((MyActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * Routes the trimmed, parsed total to the same three screens as resultReserveProducts, on the
     * bridge thread.
     */
    @JavascriptInterface
    public void resultReserveProductsCount(String v) {
        LogCp.d("JavaScriptComm", "resultReserveProductsCount: " + v);
        if (mContext instanceof ClientDetail) {
            ((ClientDetail) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        } else if (mContext instanceof TaskReport) {
            ((TaskReport) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        } else if (mContext instanceof OrderDetail) {
            ((OrderDetail) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        }
    }

    /**
     * The line is parsed on the UI thread and routed to ClientDetail, TaskReport or OrderDetail.
     * Parse or routing errors are printed and swallowed.
     */
    @JavascriptInterface
    public void resultCancelReserve(String data) {
        LogCp.d("JavaScriptComm", "resultCancelReserve: " + data);
        ((Activity) mContext).runOnUiThread(() -> {
            try {
                OrderLine orderLine = OrdersGsonParser.parseOrderLine(data);
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).resultCancelReserve(orderLine);
                } else if (mContext instanceof TaskReport) {
                    ((TaskReport) mContext).resultCancelReserve(orderLine);
                } else if (mContext instanceof OrderDetail) {
                    ((OrderDetail) mContext).resultCancelReserve(orderLine);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the total on the bridge thread through an unchecked OrdersActivity cast.
     */
    @JavascriptInterface
    public void resultCarritoProductsCount(String v) {
        LogCp.d("JavaScriptComm", "resultCarritoProductsCount: " + v);
        ((OrdersActivity) mContext).setTotalProductsResult(AppUtils.parseInt(v.trim()));
    }

    /**
     * On a parse failure, the screen still receives an empty list through the catch.
     * setTaskFinished runs in finally on the bridge thread whatever happened.
     */
    @JavascriptInterface
    public void resultCarritoClients(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultCarritoClients: " + v);
            final ArrayList<BrasaRexObject> items = ClientsGsonParser.parseClients(v, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OrdersActivity) mContext).addListElements(items);
                }
            });
        } catch (Exception e) {
            // The catch posts an empty ArrayList, so the screen's add step runs once either way.
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OrdersActivity) mContext).addListElements(new ArrayList<>());
                }
            });
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }

    /**
     * The count is passed untrimmed to AppUtils.parseInt on the bridge thread.
     */
    @JavascriptInterface
    public void resultCarritoClientsCount(String v) {
        LogCp.d("JavaScriptComm", "resultCarritoClientsCount: " + v);
        ((OrdersActivity) mContext).setTotalSearchResults(AppUtils.parseInt(v));
    }

    /**
     * RESULT GET ORDERS
     */
    @JavascriptInterface
    public void resultOrders(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrders: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parses with the org.json-based OrdersJSONParser and posts GetOrdersResult with the
            // host; no busy state is cleared here.
            final List<BrasaRexObject> orders = OrdersJSONParser.parseOrdersList(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOrdersResult((MyActivity) mContext, orders));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersCount(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersCount: " + v);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Parses all five views of the payload on the bridge thread before posting, then routes them
     * to Orders or TaskReport. If the screen call throws, an OrdersActivity host still gets
     * setTaskFinished, so its busy state is cleared.
     */
    @JavascriptInterface
    public void resultCarritoOrders(final String v) {
        try {
            LogCp.d("JavaScriptComm", "resultCarritoOrders: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // The same string is parsed five times, once per view, before anything is posted.
            final HashMap<String, Double> ordersCounts = OrdersJSONParser.parseOrdersTotals(v);
            final List<BrasaRexObject> orders = OrdersJSONParser.parseOrdersList(v);
            final List<BrasaRexObject> totalsByType = OrdersJSONParser.parseOrdersTotalsByTypeList(v);
            final String symbolLeft = OrdersJSONParser.parseSymbolLeft(v);
            final String symbolRight = OrdersJSONParser.parseSymbolRight(v);

            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    // Orders is tested first, and its busy state is cleared through an
                    // OrdersActivity cast.
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrders(orders, totalsByType, ordersCounts, symbolLeft, symbolRight);
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    } else if (mContext instanceof TaskReport) {
                        ((TaskReport) mContext).setOrders(orders, totalsByType, ordersCounts, symbolLeft, symbolRight);
                        ((TaskReport) mContext).setTaskFinished(true);
                    }
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    //if exception, restore status
                    if (mContext != null && mContext instanceof OrdersActivity) {
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    }

                }

            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Only Orders or TaskReport receive the count; other hosts ignore it.
     */
    @JavascriptInterface
    public void resultCarritoOrdersCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultCarritoOrdersCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrdersCount(AppUtils.parseInt(total));
                    } else if (mContext instanceof TaskReport) {
                        ((TaskReport) mContext).setOrdersCount(AppUtils.parseInt(total));
                    }

                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * Parsing happens inside the runnable on the UI thread, so the outer try only guards the
     * posting, not the parse. The host must be both Orders and OrdersActivity.
     */
    @JavascriptInterface
    public void resultOrdersByProduct(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProduct: " + v);
            ((Activity) mContext).runOnUiThread(() -> {
                final List<BrasaRexObject> ordersByProduct = OrdersJSONParser.parseOrdersByProductList(v);
                ((Orders) mContext).setOrdersByProduct(ordersByProduct);
                ((OrdersActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * Only an Orders host parses, because the parser needs the MyActivity.
     */
    @JavascriptInterface
    public void resultOrdersByProductPrimary(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProductPrimary: " + v);
            ((Activity) mContext).runOnUiThread(() -> {
                // Without an Orders host nothing is parsed and the busy state is left as it was.
                if (mContext instanceof Orders) {
                    final List<BrasaRexObject> ordersByProduct = OrdersJSONParser.parseOrdersByProductPrimaryList(v, ((MyActivity) mContext));
                    ((Orders) mContext).setOrdersByProduct(ordersByProduct);
                    ((Orders) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersByProductCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProductCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrdersByProductCount(AppUtils.parseInt(total));
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }


    /**
     * Parses on the bridge thread, then hands the new order to OrdersActivity and clears its busy
     * state.
     */
    @JavascriptInterface
    public void resultNewOrder(String v) {
        LogCp.d("JavaScriptComm", "resultNewOrder: " + v);
        final Order order = OrdersGsonParser.parseOrder(v);

        ((Activity) mContext).runOnUiThread(() -> {
            ((OrdersActivity) mContext).resultNewOrder(order);
            ((OrdersActivity) mContext).setTaskFinished(true);
        });
    }

    /**
     * Parses on the bridge thread, then OrdersActivity stores the saved order and clears its busy
     * state inside a guarded runnable.
     */
    @JavascriptInterface
    public void resultSetOrder(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrder: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final Order order = OrdersGsonParser.parseOrder(v);

            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    ((OrdersActivity) mContext).orderSaved(order);
                    ((OrdersActivity) mContext).setTaskFinished(true);

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetOrderItem(String v) {
        LogCp.d("JavaScriptComm", "resultSetOrderItem: " + v);
    }

    /**
     * set the order delivery date
     */
    @JavascriptInterface
    public void resultSetOrderDeliveryDate(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrderDeliveryDate: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // The delivery date is parsed on the bridge thread and passed as a long to
            // OrdersActivity.
            final long deliveryDate = OrdersJSONParser.parseOrderDeliveryDate(v);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((OrdersActivity) mContext).resultSetOrderDeliveryDate(deliveryDate);
                    } catch (Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * v must be non-null. "1" means submitted, and any other text is reported as not submitted.
     */
    @JavascriptInterface
    public void resultSubmitOrder(final String v) {
        LogCp.d("JavaScriptComm", "resultSubmitOrder: " + v);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compared inside the runnable, so a null v throws on the UI thread.
                boolean ok = v.equals("1");
                ((OrdersActivity) mContext).orderSubmitted(ok);
                ((OrdersActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * the client detail of the current order is received here
     */
    @JavascriptInterface
    public void resultOrderClient(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrderClient: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            // Parsed on the bridge thread; both the client update and setTaskFinished run on the
            // UI thread inside a guarded runnable.
            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(v);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((OrdersActivity) mContext).setOrderClientDetail(clientObject);
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    } catch (Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * A null client skips the update, but setTaskFinished still runs, on the bridge thread,
     * through an unchecked OrdersActivity cast.
     */
    @JavascriptInterface
    public void resultSetOrderClient(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrderClient: " + v);
            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(v);
            // The screen is updated only when the parser returns a client.
            if (clientObject != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((OrdersActivity) mContext).updateSelectedOrderClient(clientObject);
                    }
                });
            }

            ((OrdersActivity) mContext).setTaskFinished(true);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetOrder(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOrder: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parses on the bridge thread, then sets the order and clears the busy state on
            // OrdersActivity.
            final Order order = OrdersGsonParser.parseOrder(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    ((OrdersActivity) mContext).setOrder(order);
                    ((OrdersActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

	/**
	 * Return result of applying promotions to order
	 * @param codeObject promotion result sent by the web layer
	 */
	@JavascriptInterface
	public void resultApplyPromotion(String codeObject) {
		LogCp.d("JavaScriptComm", "resultApplyPromotion" + codeObject);

		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		// Parsed on the bridge thread; the code and gifts are read from the parsed object on the
		// UI thread and passed to OrdersActivity.
		final PromotionCallback promotionCallback = PromotionCallback.parsePromotionGifts(codeObject);
		((Activity) mContext).runOnUiThread(() -> {
			((OrdersActivity) mContext).resultApplyPromotion(promotionCallback.getCode(), promotionCallback.getGifts());
			((OrdersActivity) mContext).setTaskFinished(true);
		});

	}

	/**
	 * An empty payload becomes "{}", and a missing code gives 0; for example, {"code":3} passes 3.
	 * Only OrdersActivity hosts are notified.
	 */
	@JavascriptInterface
	public void resultApplyPromotionGift(String codeObject) {
		LogCp.d("JavaScriptComm", "resultApplyPromotionGift" + codeObject);

		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		// codeObject has to be non-null for this isEmpty test.
		if(codeObject.isEmpty()) codeObject = "{}";
		try {
			JSONObject jsonObject = new JSONObject(codeObject);
			int code = 0;
			// code stays 0 when the key is absent. The final copy exists because the inner class
			// can only capture final or effectively final locals.
			if(jsonObject.has("code")) code = jsonObject.getInt("code");

			final int finalCode = code;
			if(mContext instanceof OrdersActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((OrdersActivity) mContext).resultApplyPromotionGift(finalCode);
					}
				});
			}
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error resultApplyPromotionGift: " + e.getMessage());
		}

	}

	/**
	 * Records apply_promotion as true in orders_settings with commit, then calls
	 * promotionApplied(false) on an OrdersActivity host and clears its busy state. orders_settings
	 * is cleared by responseModules on every configuration load.
	 */
	@JavascriptInterface
	public void resultSetPromotion(String promotionIdAct) {
		try {
			LogCp.d("JavaScriptComm", "resultSetPromotion" + promotionIdAct);
			// The flag is written on the bridge thread before the UI runnable is posted.
			mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("apply_promotion", true).commit();

			if(mContext instanceof OrdersActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean applyProms = false;
						((OrdersActivity) mContext).promotionApplied(applyProms);
						((OrdersActivity) mContext).setTaskFinished(true);
					}
				});
			}
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error resultSetPromotion: " + e.getMessage());
		}
	}

	/**
	 * Same flag and screen call as resultSetPromotion, but written with apply instead of commit
	 * and without clearing the busy state.
	 */
	@JavascriptInterface
	public void reapplyPromotion() {
		LogCp.d("JavaScriptComm", "reapplyPromotion");
		this.mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("apply_promotion", true).apply();
		if(mContext instanceof OrdersActivity) {
			((Activity) mContext).runOnUiThread(() -> ((OrdersActivity) mContext).promotionApplied(false));
		}
	}

	/**
	 * Parses on the bridge thread, then MyActivity.resultConvertToOrder and setTaskFinished run on
	 * the UI thread. resultConvertToJoint below follows the same pattern.
	 */
	@JavascriptInterface
	public void resultOfferToOrder(final String orderJson) {
		LogCp.d("JavaScriptComm", "resultOfferToOrder: " + orderJson);
		final Order order = OrdersGsonParser.parseOrder(orderJson);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultConvertToOrder(order);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	/**
	 * Same flow as resultOfferToOrder, but the order goes to resultConvertToJoint.
	 */
	@JavascriptInterface
	public void resultConvertToJoint(final String orderJson){
		LogCp.d("JavaScriptComm", "resultConvertToJoint: " + orderJson);
		final Order order = OrdersGsonParser.parseOrder(orderJson);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultConvertToJoint(order);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultOfferToTariff(String orderJson) {
		LogCp.d("JavaScriptComm", "resultOfferToTariff: " + orderJson);
	}

	@JavascriptInterface
	public void resultDeleteOrder(){
		LogCp.d("JavaScriptComm", "resultDeleteOrder");
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)mContext).resultDeleteOrder();
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	/**
	 * The new order's id arrives in the code field, 0 if absent. Only an Orders host receives it,
	 * but every MyActivity host has its busy state cleared afterwards, even when parsing failed.
	 */
	@JavascriptInterface
	public void resultCopyOrderFromCarrito(final String orderIdNew) {
		LogCp.d("JavaScriptComm", "resultCopyOrderFromCarrito: " + orderIdNew);
		((Activity) mContext).runOnUiThread(() -> {
			try {
				JSONObject jsonObject = new JSONObject(orderIdNew);
				int orderId = 0;
				// A missing code leaves the id at 0.
				if(jsonObject.has("code")) orderId = jsonObject.getInt("code");

				if(mContext instanceof Orders)
					((Orders) mContext).resultCopyOrder(orderId);

			} catch(Exception e) {
				e.printStackTrace();
			}
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	/**
	 * Empty input becomes "{}" and goes to the success branch. An error_code together with message
	 * goes to the failure hook. setTaskFinished in finally runs on the bridge thread on every path
	 * after the null check, including a JSON error.
	 */
	@JavascriptInterface
	public void resultReopenOrder(final String orderJson) {
		LogCp.d("JavaScriptComm", "resultReopenOrder: " + orderJson);

		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		// Only an empty string is replaced; a null orderJson throws NullPointerException at this
		// isEmpty.
		String jsonFinal = (orderJson.isEmpty()) ? "{}" : orderJson;
		try {
			JSONObject jsonObject = new JSONObject(jsonFinal);
			// A missing message on the error path throws JSONException, so neither hook is called,
			// though the finally block still runs.
			if(jsonObject.has("error_code")) {
				final int errorCode = jsonObject.getInt("error_code");
				final String errorMessage = jsonObject.getString("message");
				// llamar resultReopenOrderFailed
				((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).resultReopenOrderFailed(errorCode, errorMessage));
			} else {
				final Order order = OrdersGsonParser.parseOrder(jsonFinal);
				// llamar resultReopenOrderSuccess
				((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).resultReopenOrderSuccess(order));
			}
		} catch(JSONException e) {
			LogCp.e("JavaScriptComm", "error resultReopenOrder: " + e.getMessage());
		} finally {
			((MyActivity) mContext).setTaskFinished(true);
		}
	}

	/**
	 * Parses on the bridge thread and logs the id, then makes the order active on the MyActivity
	 * host.
	 */
	@JavascriptInterface
	public void setActiveOrder(final String orderJson){
		LogCp.d("JavaScriptComm", "setActiveOrder: " + orderJson);

		final Order order = OrdersGsonParser.parseOrder(orderJson);
		LogCp.d("JavaScriptComm", "setActiveOrder: id: " + order.getOrderId());
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).setActiveOrder(order));
	}

	@JavascriptInterface
	public void resultAddProductsToOrder(){
		LogCp.d("JavaScriptComm", "resultAddProductsToOrder");
	}

	/**
	 * Times the parse the same way as resultClients. On the UI thread the screen gets lines,
	 * totals and error code, then the payment terms only when the totals carry non-empty terms,
	 * and finally setTaskFinished.
	 */
	@JavascriptInterface
	public void resultUpdateProductUnits(final String encodedTotalsJSONArray){
		LogCp.d("JavaScriptComm", "resultUpdateProductUnits: " + encodedTotalsJSONArray);
		long ini = System.nanoTime();
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedTotalsJSONArray);
		long fin = System.nanoTime();
      // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated, so 999,999 ns is
      // logged as 0.
      long timeMiliSeconds = (fin - ini) / 1000000;
		LogCp.d("JavaScriptComm", "resultUpdateProductUnits took " + timeMiliSeconds + " miliseconds");
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultUpdateProductUnits(order.getLines(), order.getTotals(), order.getErrorCode());

			// The payment terms come from the totals object, so they are only delivered when the
			// totals carry them.
			if(!order.getTotals().getPayterms().isEmpty()) {
				((MyActivity) mContext).resultPayterms(order.getTotals().getPayterms());
			}

			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	/**
	 * Parses the update on the bridge thread; lines and totals go to
	 * MyActivity.resultAddLineArray, and the busy state is cleared.
	 */
	@JavascriptInterface
	public void resultAddLineArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultAddLineArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultAddLineArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((MyActivity)(mContext)).setTaskFinished(true);
		});

	}

	/**
	 * This handler and resultResetProductIdDiscount only pass lines and totals; the array variants
	 * below also clear the busy state.
	 */
	@JavascriptInterface
	public void resultUpdateProductDiscount(final String encodedOrderObject){
		LogCp.d("JavaScriptComm", "resultUpdateProductDiscount: " + encodedOrderObject);
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedOrderObject);
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).resultUpdateProductDiscount(order.getLines(), order.getTotals()));
	}

	@JavascriptInterface
	public void resultResetProductIdDiscount(final String encodedOrderObject){
		LogCp.d("JavaScriptComm", "resultResetProductIdDiscount: " + encodedOrderObject);
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedOrderObject);
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).resultResetProductIdDiscount(order.getLines(), order.getTotals()));
	}

	/**
	 * Delivers through MyActivity but clears the busy state through an OrderDetail cast, so the
	 * host has to be an OrderDetail. resultResetLineDiscountArray below has the same requirement.
	 */
	@JavascriptInterface
	public void resultAddLineDiscountArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultAddLineDiscountArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultAddLineDiscountArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((OrderDetail)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultResetLineDiscountArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultResetLineDiscountArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity) mContext).resultResetLineDiscountArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((OrderDetail) mContext).setTaskFinished(true);
		});
	}

	/**
	 * The payload is only logged; OrderDetail is told that the line comment was saved.
	 */
	@JavascriptInterface
	public void resultSetOrderLineComment(String resultJson) {
		LogCp.d("JavaScriptComm", "resultSetOrderLineComment: " + resultJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((OrderDetail) mContext).resultSetOrderLineComment();
			}
		});
	}

	/**
	 * Same as resultSetOrderLineComment for several lines at once, with the busy state cleared as
	 * well.
	 */
	@JavascriptInterface
	public void resultSetOrderLineCommentsArray(String resultJson) {
		LogCp.d("JavaScriptComm", "resultSetOrderLineCommentsArray: " + resultJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((OrderDetail) mContext).resultSetOrderLineCommentsArray();
				((OrderDetail) mContext).setTaskFinished(true);
			}
		});
	}
	
	/**
	 * Parses the payment dues on the bridge thread and adds them to an OrderDetail host on the UI
	 * thread; a parse error is logged and nothing is posted.
	 */
	@JavascriptInterface
	public void resultCreatePaymentDue(final String paymentDueJson) {
		try {
			LogCp.d("JavaScriptComm", "resultCreatePaymentDue:" + paymentDueJson);
			final List paymentDue = OrdersGsonParser.parsePaymentDues(paymentDueJson);
			((Activity) mContext).runOnUiThread(() -> ((OrderDetail)mContext).addListElements(paymentDue));
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultCreatePaymentDue: " + e.getMessage());
		}
	}

	/**
	 * Parses with ClientsJSONParser on the bridge thread; ClientDetail adds the dues and clears
	 * its busy state.
	 */
	@JavascriptInterface
	public void resultPaymentDues(final String paymentDuesJsonString) {
		try {
			LogCp.d("JavaScriptComm", "resultPaymentDues:" + paymentDuesJsonString);
			final ArrayList paymentDues = ClientsJSONParser.parsePaymentsDue(paymentDuesJsonString);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ClientDetail)mContext).addListElements(paymentDues);
					((ClientDetail)mContext).setTaskFinished(true);
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultPaymentDues: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultPaymentDuesCount(final String total) {
		try {
			LogCp.d("JavaScriptComm", "resultPaymentDuesCount: " + total);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mContext instanceof ClientDetail) {
						((ClientDetail) mContext).setTotalSearchResults(AppUtils.parseInt(total));
					}
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultPaymentDuesCount: " + e.getMessage());
		}
	}

	/**
	 * Only the exact text "true" updates the order status. json must be non-null, since equals is
	 * called on it inside the runnable.
	 */
	@JavascriptInterface
	public void resultSetOrderStatusId(final String json) {
		try {
			LogCp.d("JavaScriptComm", "resultSetOrderStatusId:" + json);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any other text, such as "1" or "false", leaves the screen unchanged, with no
					// failure callback.
					if(json.equals("true")) {
						((OrderDetail) mContext).resultSetOrderStatusId();
					}
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultSetOrderStatusId: " + e.getMessage());
		}
	}

	/**
	 * Rewrites the stored price lists so that only the list whose id matches the active one is
	 * selected. If no id matches, every list ends up unselected. For example, with lists 1, 2 and
	 * 3 and an active id of 2, only 2 is stored as selected. The result is committed before the
	 * screen hears about it.
	 */
	@JavascriptInterface
	public void setActivePricelist(final String priceListJson) {
		try {
			LogCp.d("JavaScriptComm", "setActivePricelist:" + priceListJson);
			final PriceList priceList = ClientsJSONParser.parsePriceList(priceListJson);
			SharedPreferences preferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);

			List<PriceList> priceLists = ClientsJSONParser.parsePriceLists(preferences.getString("sessionPriceLists", "[]"));
			// The stored set comes from sessionPriceLists, which defaults to an empty array, so
			// with nothing stored the loop does nothing and an empty array is written back.
			for(PriceList list : priceLists) {
				if(list.getPriceListId() == priceList.getPriceListId()) {
					list.setSelected(true);
				} else {
					list.setSelected(false);
				}
			}

			// The whole serialized set replaces the old value, so every selection flag in it
			// reflects this call.
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("sessionPriceLists");
			edit.putString("sessionPriceLists", ClientsJSONParser.priceListsToJSON(priceLists).toString());
			edit.commit();

			if(mContext instanceof MyActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MyActivity) mContext).setActivePriceList(priceList);
					}
				});
			}

		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error setActivePricelist: " + e.getMessage());
		}
	}

	/**
	 * Here the page sends the whole updated set, which is stored as is, and the screen is always
	 * told true.
	 */
	@JavascriptInterface
	public void resultActivatePriceList(String resultJson) {
		LogCp.d("JavaScriptComm", "resultActivatePriceList: " + resultJson);

		SharedPreferences preferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("sessionPriceLists");
		edit.putString("sessionPriceLists", resultJson);
		edit.commit();

		if(mContext instanceof MyActivity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MyActivity) mContext).resultActivatePriceList(true);
				}
			});
		}

	}

	/**
	 * Everything, including the JSON parse, runs on the UI thread. Success means code equals 1,
	 * and a missing order key leaves a new, empty Order. Any exception is logged and the screen is
	 * not called.
	 */
	@JavascriptInterface
	public void resultInsertNewOrderJoint(final String result) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LogCp.d("JavaScriptComm", "resultInsertNewOrderJoint: " + result);
					JSONObject res = new JSONObject(result);
					boolean success = false;
					// Without a code key, success stays false even if an order is present.
					if(res.has("code")) {
						int code = res.getInt("code");
						success = (code == 1);
					}
					// The default Order object means the screen never receives null from this
					// handler.
					Order newOrder = new Order();
					if(res.has("order")) {
						newOrder = OrdersGsonParser.parseOrder(res.get("order").toString());
					}
					((MyActivity) mContext).resultInsertNewOrderJoint(success, newOrder);
				} catch(Exception e) {
					LogCp.e("JavaScriptComm", "error comun resultInsertNewOrderJoint: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Same parsing and success rule as resultInsertNewOrderJoint; the result goes to
	 * MyActivity.resultInsertNewOrder.
	 */
	@JavascriptInterface
	public void resultInsertNewOrder(final String resultJson) {
		((Activity) mContext).runOnUiThread(() -> {
			try {
				LogCp.d("JavaScriptComm", "resultInsertNewOrder: " + resultJson);
				JSONObject jsonObject = new JSONObject(resultJson);
				boolean success = false;
				if(jsonObject.has("code")) {
					int code = jsonObject.getInt("code");
					success = (code == 1);
				}
				Order order = new Order();
				if(jsonObject.has("order")) {
					order = OrdersGsonParser.parseOrder(jsonObject.get("order").toString());
				}
				((MyActivity)mContext).resultInsertNewOrder(success, order);
			} catch(Exception e) {
				LogCp.e("JavaScriptComm", "error comun resultInsertNewOrder: " + e.getMessage());
			}
		});
	}

	/**
	 * Parsing needs a MyActivity cast, and delivery needs a BundleAssistant host, which also
	 * clears its busy state.
	 */
	@JavascriptInterface
	public void resultGetProductGroupedTypes(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultGetProductGroupedTypes: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}
			// The parser is given the MyActivity, and runs on the bridge thread.
			final List<ProductGroupedType> groupedTypes = CatalogGsonParser.parseProductGroupedTypes(result, (MyActivity) mContext);

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultGetProductGroupedTypes(groupedTypes);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultGetProductGroupedTypeProducts(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultGetProductGroupedTypeProducts: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

			final ProductGroupedType groupedTypeProducts = CatalogGsonParser.parseProductGroupedType(result, (MyActivity) mContext);

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultGetProductGroupedTypeProducts(groupedTypeProducts);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	/**
	 * Both product_grouped_type_id and selected_items are required; a missing one throws before
	 * anything is posted. Unlike the other bundle callbacks, it leaves the busy state as it is.
	 */
	@JavascriptInterface
	public void resultAddProductToOrderWizard(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultAddProductToOrderWizard: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

         // Parsed on the bridge thread, so only the two numbers are captured by the runnable.
         JSONObject json = new JSONObject(result);
			final long productGroupedTypeId = json.getLong("product_grouped_type_id");
			final int selectedItems = json.getInt("selected_items");

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultAddProductToBundleAssistant(productGroupedTypeId, selectedItems);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	/**
	 * Parses the saved order on the bridge thread; BundleAssistant receives it and clears its busy
	 * state.
	 */
	@JavascriptInterface
	public void resultSaveBundle(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultSaveBundle: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

			final Order order = OrdersGsonParser.parseOrder(result);

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultSaveBundle(order);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	/**
	 * Uses the campaigns and totals from the update callback and needs an OrderDetail host.
	 */
	@JavascriptInterface
	public void resultSelectCampaign(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultSelectCampaign: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((OrderDetail)(mContext)).resultSelectCampaign(orderUpdateCallback.getCampaigns(), orderUpdateCallback.getTotals());
			((OrderDetail)(mContext)).setTaskFinished(true);
		});
	}

	/**
	 * When the bridge is bound to the application object (GlobalState), there is no screen to ask
	 * for a position. The page's callback is then called with an empty string, through
	 * callGlobalStateJSFunction on the main looper. Otherwise MyActivity supplies the position
	 * text, which is inserted between single quotes.
	 */
	@JavascriptInterface
	public void getPosition(final String javascriptCallBack){
		LogCp.d("JavaScriptComm", "getPosition callback: " + javascriptCallBack);

		// This is the one handler that tests for the application object. In that case the bridge
		// context is not an Activity, and there is no runOnUiThread to use.
		if(mContext instanceof GlobalState){
			// Post the callback to the main looper
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(() -> globalFunctions.callGlobalStateJSFunction(javascriptCallBack + "('');", false));
		} else {

			// getPosition is called on the bridge thread, directly on the MyActivity host.
			String position = ((MyActivity) mContext).getPosition();
			LogCp.d("JavaScriptComm", "getPosition position: " + position);
			// The position is inserted as is, so it has to be free of single quotes to remain a
			// single argument.
			globalFunctions.callJSFunctionNewThread("javascript:" + javascriptCallBack + "('" + position + "');");
		}
	}

	/**
	 * Parses the task on the bridge thread; MyActivity.resultNewTask receives it and clears the
	 * busy state.
	 */
	@JavascriptInterface
	public void resultNewTask(String encodedTask){
		LogCp.d("JavaScriptComm", "resultNewTask: " + encodedTask);
		final Task task = TasksGsonParser.parseTask(encodedTask);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultNewTask(task);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

    // Result handlers called from JavaScript: they receive payloads for tasks,
    // projects, orders, clients and responses and forward them to the active
    // screen or the event bus.
    @JavascriptInterface
    public void resultGetTasks(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetTasks: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // The tasks are copied into a raw list before posting. TasksActivity and ClientDetail
            // get the list directly and clear their busy state. Dashboard gets a bus event and no
            // setTaskFinished. Other hosts drop the list.
            TasksList tasksList = TasksGsonParser.parseTasksList(json);
            final ArrayList tasks = new ArrayList<>();
            tasks.addAll(tasksList.getTasks());
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTasks(tasks);
                        ((TasksActivity) mContext).setTaskFinished(true);
                    } else if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).addListElements(tasks);
                        ((ClientDetail) mContext).setTaskFinished(true);
                    } else if (mContext instanceof Dashboard) {
                        GlobalState.getBus().post(new Events.GetDashboardTasksResult(tasks));
                    }
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Routes the parsed count the same way as resultGetTasks: to TasksActivity, ClientDetail, or
     * the dashboard bus event.
     */
    @JavascriptInterface
    public void resultTasksCount(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksCount: " + json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTasksCount(AppUtils.parseInt(json));
                    } else if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).setTasksCount(AppUtils.parseInt(json));
                    } else if (mContext instanceof Dashboard) {
                        GlobalState.getBus().post(new Events.GetDashboardTasksCountResult(AppUtils.parseInt(json)));
                    }
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * Dashboard and RoutesPlanner learn of the saved task through the bus. Every other host must
     * be a MyActivity, and gets taskSaved plus setTaskFinished.
     */
    @JavascriptInterface
    public void resultSetTask(final String json) {
        LogCp.d("JavaScriptComm", "resultSetTask: " + json);
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof Dashboard || mContext instanceof RoutesPlanner) {
                GlobalState.getBus().post(new Events.SaveTaskResult((MyActivity) mContext, task));
            } else {
                ((MyActivity) mContext).taskSaved(task);
                ((MyActivity) mContext).setTaskFinished(true);
            }

        });
    }

    /**
     * Always reports through the bus, whichever screen hosts the bridge, and never clears a busy
     * state.
     */
    @JavascriptInterface
    public void resultTimelineSetTask(final String json) {
        LogCp.d("JavaScriptComm", "resultTimelineSetTask: " + json);
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.SaveTaskResult((MyActivity) mContext, task));
        });
    }

    /**
     * Projects arrive in the task list format, so they are parsed as tasks and posted as
     * GetProjectsResult.
     */
    @JavascriptInterface
    public void resultGetProjects(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjects: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // A parse failure is caught by the outer try, and nothing is posted.
            TasksList tasksList = TasksGsonParser.parseTasksList(json);
            final List tasks = new ArrayList<>();
            tasks.addAll(tasksList.getTasks());
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectsResult(tasks));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Parses the count on the UI thread and posts it through GetProjectsCountResult.
     */
    @JavascriptInterface
    public void resultGetProjectsCount(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultProjectsCount: " + json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetProjectsCountResult(AppUtils.parseInt(json)));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSaveProject(final String json) {
        LogCp.d("JavaScriptComm", "resultSaveProject: " + json);
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.SaveProjectResult(task));
        });
    }

    /**
     * Parses the response on the bridge thread and posts SetProjectResponseResult; a parse failure
     * is logged.
     */
    @JavascriptInterface
    public void resultSetProjectResponse(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultSetProjectResponse: " + json);
            final Response response = ResponsesGsonParser.parseResponse(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.SetProjectResponseResult(response));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error parsing resultSetResponse: " + ex.getMessage());
        }
    }

    /**
     * Parses the client on the bridge thread and posts it through GetProjectCustomerResult, even
     * if the parser returned null.
     */
    @JavascriptInterface
    public void resultProjectCustomer(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultProjectCustomer: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectCustomerResult(client));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Parses the responses on the bridge thread and posts them through GetProjectResponsesResult.
     */
    @JavascriptInterface
    public void resultGetProjectResponses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectResponses: " + json);
            final List responses = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetProjectResponsesResult(responses));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetProjectResponsesCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetProjectResponsesProCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.GetProjectResponsesCountResult(AppUtils.parseInt(json)));
        });
    }

    /**
     * Parses the form fields on the bridge thread and posts them through
     * GetProjectTaskFormFieldsResult.
     */
    @JavascriptInterface
    public void resultGetProjectTaskFormFields(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectTaskFormFields: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List fields = FieldGsonParser.parseFields(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectTaskFormFieldsResult(fields));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Uses the same response parser as resultGetProjectResponses, posted as
     * GetProjectOrderResponses.
     */
    @JavascriptInterface
    public void resultGetProjectOrderResponses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectOrderResponses: " + json);
            final List responsesObjects = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetProjectOrderResponses(responsesObjects));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * Sets the order as active on the host before posting the bus event, both on the UI thread.
     * resultGetOrderFamilies and resultSetAcceptanceOrder follow the same order.
     */
    @JavascriptInterface
    public void resultProjectNewOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultTaskNewOrder json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.NewProjectOrder(order));
        });
    }

    /**
     * "1" in any case counts as true; any other text posts false.
     */
    @JavascriptInterface
    public void resultProjectNewAlternative(final String json) {
        LogCp.d("JavaScriptComm", "resultProjectNewAlternative json: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            boolean result = "1".equalsIgnoreCase(json);
            GlobalState.getBus().post(new Events.NewProjectAlternative(result));
        });
    }

    @JavascriptInterface
    public void resultGetOrderFamilies(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOrderFamilies json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.GetOrderFamilies(order));
        });
    }

    @JavascriptInterface
    public void resultClientOrderFamilies(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrderFamilies: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetClientOrderFamilies(client));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Exact "1" means submitted. The result is posted through the bus, and no busy state is
     * cleared.
     */
    @JavascriptInterface
    public void resultSubmitProjectOrder(final String result) {
        LogCp.d("JavaScriptComm", "resultSubmitProjectOrder: " + result);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean submitted = result.equals("1");
                GlobalState.getBus().post(new Events.SubmitProjectOrder(submitted));
            }
        });
    }

    @JavascriptInterface
    public void resultSetAcceptanceOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultSetAcceptanceOrder json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.SetProjectOrder(order));
        });
    }

    /**
     * code defaults to 0. A malformed payload is printed, and no event is posted.
     */
    @JavascriptInterface
    public void resultCopyProjectOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultCopyProjectOrder json: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            JSONObject res = null;
            try {
                res = new JSONObject(json);
                int code = 0;
                if (res.has("code"))
                    code = res.getInt("code");
                GlobalState.getBus().post(new Events.CopyProjectOrder(code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * No payload. RemoveProjectOrder goes out on the bus from the UI thread;
     * resultReopenProjectOrder below does the same with ReopenProjectOrder.
     */
    @JavascriptInterface
    public void resultDeleteProjectOrder() {
        LogCp.d("JavaScriptComm", "resultDeleteProjectOrder");
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.RemoveProjectOrder());
        });
    }

    @JavascriptInterface
    public void resultReopenProjectOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultReopenProjectOrder");
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.ReopenProjectOrder());
        });
    }

    /**
     * Every parsed element is cast to Order on the bridge thread, so an element of another type
     * throws ClassCastException before anything is posted.
     */
    @JavascriptInterface
    public void resultGetTaskOrders(final String json) {
        LogCp.d("JavaScriptComm", "resultGetTaskOrders" + json);
        final List<BrasaRexObject> ordersList = OrdersGsonParser.parseOrdersList(json);
        final List orders = new ArrayList<>();
        for (BrasaRexObject order : ordersList) {
            // The raw list exists so the event receives Order items, not the base type the parser
            // returns.
            orders.add((Order) order);
        }
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.GetTaskOrders(orders));
        });
    }

    /**
     * Only TasksActivity can receive this; it is told the tasks were saved and its busy state is
     * cleared.
     */
    @JavascriptInterface
    public void resultSaveTasks() {
        LogCp.d("JavaScriptComm", "resultSaveTasks called");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).tasksSaved();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * Clients, addresses and contacts for the task screens all go to the same
     * addClientsListElements hook, followed by setTaskFinished.
     */
    @JavascriptInterface
    public void resultTasksClients(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksClients: " + json);
            final ArrayList clients = ClientsGsonParser.parseClients(json, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
            ((Activity) mContext).runOnUiThread(() -> {
                ((MyActivity) mContext).addClientsListElements(clients);
                ((MyActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksAddresses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksAddresses: " + json);
            LogCp.d("JavaScriptComm", "Parsing addresses results...");
            final List addresses = ClientsGsonParser.parseAddresses(json, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addClientsListElements(addresses);
                    ((MyActivity) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksContacts(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksContacts: " + json);
            LogCp.d("JavaScriptComm", "Parsing contacts results...");
            final List contacts = ClientsGsonParser.parseContacts(json, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addClientsListElements(contacts);
                    ((MyActivity) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * The total is passed to MyActivity directly on the bridge thread.
     */
    @JavascriptInterface
    public void resultTasksClientsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultTasksClientsCount: " + json);
        ((MyActivity) mContext).setTotalClientsSearchResults(AppUtils.parseInt(json));
    }

    /**
     * Dashboard hears through the bus without a busy-state change. Every other host must be a
     * MyActivity, and gets resultDeleteTask plus setTaskFinished.
     */
    @JavascriptInterface
    public void resultDeleteTask() {
        LogCp.d("JavaScriptComm", "resultDeleteTask");
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof Dashboard) {
                GlobalState.getBus().post(new Events.DeleteDashboardTaskResult());
            } else {
                ((MyActivity) mContext).resultDeleteTask();
                ((MyActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * TasksActivity and ClientsActivity get the fields directly, and RoutesPlanner through the
     * bus. Nothing here clears a busy state.
     */
    @JavascriptInterface
    public void resultGetFields(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFields: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List fields = FieldGsonParser.parseFields(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTaskFormFields(fields);
                    } else if (mContext instanceof ClientsActivity) {
                        ((ClientsActivity) mContext).setTaskFormFields(fields);
                    } else if (mContext instanceof RoutesPlanner) {
                        GlobalState.getBus().post(new Events.ResultGetFields(fields));
                    }
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetTask(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetTask: " + json);
            final Task task = TasksGsonParser.parseTask(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetTaskResult(task));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * A null response list is not passed to the screens, but their busy state is still cleared.
     * Any other host gets the bus event, even with null.
     */
    @JavascriptInterface
    public void resultGetResponsesPro(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetResponsesPro: " + json);
            final List responses = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                if (mContext instanceof TasksActivity) {
                    // The null guard protects setResponses, while setTaskFinished below runs
                    // either way.
                    if (responses != null) {
                        ((TasksActivity) mContext).setResponses(responses);
                    }
                    ((TasksActivity) mContext).setTaskFinished(true);
                } else if (mContext instanceof ClientsActivity) {
                    if (responses != null) {
                        ((ClientsActivity) mContext).setResponses(responses);
                    }
                    ((ClientsActivity) mContext).setTaskFinished(true);
                } else {
                    GlobalState.getBus().post(new Events.GetDashboardResponsesResult(responses));
                }

            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * TasksActivity, ClientsActivity and RoutesPlanner receive the saved response, the last
     * through the bus; other hosts drop it.
     */
    @JavascriptInterface
    public void resultSetResponse(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultSetResponse: " + json);
            final Response response = ResponsesGsonParser.parseResponse(json);
            ((Activity) mContext).runOnUiThread(() -> {
                if (mContext instanceof TasksActivity) {
                    ((TasksActivity) mContext).setResponse(response);
                } else if (mContext instanceof ClientsActivity) {
                    ((ClientsActivity) mContext).setResponse(response);
                } else if (mContext instanceof RoutesPlanner) {
                    GlobalState.getBus().post(new Events.ResultSetResponse(response));
                }

            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error parsing resultSetResponse: " + ex.getMessage());
        }
    }

    /**
     * Four host types are tested in order. ProjectActivity appears only here among these
     * callbacks.
     */
    @JavascriptInterface
    public void resultCreateTransmission() {
        LogCp.d("JavaScriptComm", "resultCreateTransmission");
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof TasksActivity) {
                ((TasksActivity) mContext).transmissionCreated();
            } else if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).transmissionCreated();
            } else if (mContext instanceof ProjectActivity) {
                ((ProjectActivity) mContext).transmissionCreated();
            } else if (mContext instanceof RoutesPlanner) {
                GlobalState.getBus().post(new Events.ResultCreateTransmission());
            }
        });
    }

    /**
     * Any host other than TasksActivity or ClientsActivity gets the dashboard count event.
     */
    @JavascriptInterface
    public void resultGetResponsesProCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetResponsesProCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof TasksActivity) {
                ((TasksActivity) mContext).setResponsesCount(AppUtils.parseInt(json));
            } else if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).setResponsesCount(AppUtils.parseInt(json));
            } else {
                GlobalState.getBus().post(new Events.GetDashboardResponsesCountResult(AppUtils.parseInt(json)));
            }

        });
    }

    /**
     * A host that is not ClientsActivity is cast to TasksActivity, so the callback is only valid
     * on those two screens.
     */
    @JavascriptInterface
    public void resultDeleteResponse() {
        LogCp.d("JavaScriptComm", "resultDeleteResponse");
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).resultDeleteResponse();
            } else {
                ((TasksActivity) mContext).resultDeleteResponse();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * TasksActivity receives the synchronization result and clears its busy state.
     */
    @JavascriptInterface
    public void synchroTasksResponse(boolean result) {
        LogCp.d("JavaScriptComm", "synchroTasksResponse: " + result);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).tasksSynchronized(result);
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * The task id arrives as a JavaScript number converted to long, and TasksActivity receives it
     * on the UI thread.
     */
    @JavascriptInterface
    public void taskReported(long taskId) {
        LogCp.d("JavaScriptComm" , "taskReported: " + taskId);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).taskReported(taskId);
            }
        });
    }


    /**
     * The task form is parsed on the UI thread and given to TasksActivity.
     */
    @JavascriptInterface
    public void updateTaskForm(final String jsonResponse) {
        LogCp.d("JavaScriptComm","updateTaskForm: " + jsonResponse);

        ((Activity) mContext).runOnUiThread(() -> {
            ((TasksActivity)mContext).updateTaskForm(TasksGsonParser.parseTaskForm(jsonResponse));
        });

    }

    /**
     * No payload; TasksActivity is asked to confirm the report.
     */
    @JavascriptInterface
    public void confirmTaskReport() {
        LogCp.d("JavaScriptComm","confirmTaskReport");
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).confirmTaskReport();
            }
        });
    }

    /**
     * Long.valueOf throws NumberFormatException for non-numeric text inside the UI runnable.
     * previousReportClicked below has the same requirement.
     */
    @JavascriptInterface
    public void updateTaskStatusHistoryId(final String tshId) {
        LogCp.d("JavaScriptComm","updateTaskStatusHistoryId: " + tshId);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity)mContext).updateTaskStatusHistoryId(Long.valueOf(tshId));
            }
        });
    }

    @JavascriptInterface
    public void previousReportClicked(final String tshId) {
        LogCp.d("JavaScriptComm","previousReportClicked: " + tshId);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity)mContext).previousReportClicked(Long.valueOf(tshId));
            }
        });
    }

    /**
     * No payload; TasksActivity is told the signature was set and clears its busy state.
     */
    @JavascriptInterface
    public void resultSetSignature() {
        LogCp.d("JavaScriptComm", "resultSetSignature called");

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).signatureSetted();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * Calls MyActivity.uploadSignatureFile directly on the bridge thread, not through
     * runOnUiThread.
     */
    @JavascriptInterface
    public void uploadSignatureFile(long tshId, String filePath) {
        LogCp.d("JavaScriptComm", "uploadSignatureFile called: " + tshId + " " + filePath);

        ((MyActivity)mContext).uploadSignatureFile(tshId,filePath,3);
    }

    /**
     * Nothing is posted when the parser returns null, so in that case the TasksActivity busy state
     * is left as it was.
     */
    @JavascriptInterface
    public void resultTasksClient(String resultsTaskClient) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksClient: " + resultsTaskClient);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(resultsTaskClient);
            if (clientObject != null) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TasksActivity) mContext).resultClient(clientObject);
                            ((TasksActivity) mContext).setTaskFinished(true);
                        } catch(Exception e) {
                            LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                        }
                    }
                });
            }
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Opens the QR reader through an unchecked TasksActivity cast, on the bridge thread.
     */
    @JavascriptInterface
    public void qrRead(String qrCode) {
        LogCp.d("JavaScriptComm", "qrRead called: " + qrCode);

        ((TasksActivity)mContext).openQrReader(qrCode);
    }

    /**
     * Makes the order active first and then navigates to orders, both on the UI thread.
     */
    @JavascriptInterface
    public void resultTaskNewOrder(final String resultTaskNewOrder) {
        LogCp.d("JavaScriptComm","resultTaskNewOrder json: " + resultTaskNewOrder);

        final Order order = OrdersGsonParser.parseOrder(resultTaskNewOrder);

        ((Activity)mContext).runOnUiThread(() -> {
            ((MyActivity)mContext).setActiveOrder(order);
            ((MyActivity)mContext).goToOrders();
        });
    }

    /**
     * Parsing happens inside the runnable, so the surrounding try only covers posting; a parse
     * error surfaces on the UI thread.
     */
    @JavascriptInterface
    public void resultGetRoutes(String resultGetRoutes) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutes: " + resultGetRoutes);
            LogCp.d("JavaScriptComm", "Parsing Routes results...");

            ((Activity) mContext).runOnUiThread(() -> {
                    ((MyActivity)mContext).setRoutes(RoutesGsonParser.parseRoutesList(resultGetRoutes));
                    ((MyActivity) mContext).setTaskFinished(true);
            });

        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * Parses on the UI thread and posts GetRoutesPlanner, without clearing any busy state.
     */
    @JavascriptInterface
    public void resultGetRoutesPlanner(String resultRoutesPlanner) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutesPlanner: " + resultRoutesPlanner);

            ((Activity)mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetRoutesPlanner(RoutesGsonParser.parseRoutesList(resultRoutesPlanner))));
        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * The payload is only logged; the RefreshDashboardCalendar(true) event tells listeners to
     * reload. generateRSHResult and deleteRSHResult below post their own events in the same way.
     */
    @JavascriptInterface
    public void updateRSHResult(String json) {
        LogCp.d("JavaScriptComm", "updateRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RefreshDashboardCalendar(true)));
    }

    @JavascriptInterface
    public void generateRSHResult(String json) {
        LogCp.d("JavaScriptComm", "generateRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GenerateRSHResult()));
    }

    @JavascriptInterface
    public void deleteRSHResult(String json) {
        LogCp.d("JavaScriptComm", "deleteRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DeleteRSHResult()));
    }

    /**
     * The task is parsed on the bridge thread and posted with the host; endRouteTask below does
     * the same with EndRouteTask.
     */
    @JavascriptInterface
    public void initRouteTask(String resultInitRouteTask) {
        LogCp.d("JavaScriptComm", "initRouteTask " + resultInitRouteTask);

        final Task task = TasksGsonParser.parseTask(resultInitRouteTask);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.InitRouteTask((MyActivity) mContext, task)));
    }

    @JavascriptInterface
    public void endRouteTask(String resultEndRouteTask) {
        LogCp.d("JavaScriptComm", "endRouteTask " + resultEndRouteTask);

        final Task task = TasksGsonParser.parseTask(resultEndRouteTask);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.EndRouteTask((MyActivity) mContext, task)));
    }

    /**
     * The count is trimmed and parsed inside the runnable, then set on MyActivity.
     */
    @JavascriptInterface
    public void resultRoutesCount(final String resultsCount) {

        try{
            LogCp.d("JavaScriptComm", "resultRoutesCount: " + resultsCount);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).setRoutesCount(AppUtils.parseInt(resultsCount.trim()));
                }
            });


        }catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultUpdateRouteStatusHistory() {
        LogCp.d("JavaScriptComm", "resultUpdateRouteStatusHistory");

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RouteStatusHistoryUpdated()));

    }

    /**
     * Same empty-to-"{}" rule and error fields as the outbox callbacks, but both outcomes go
     * through the bus rather than to the screen.
     */
    @JavascriptInterface
    public void resultActivateRoute(String resultActivateRoute) {
        LogCp.d("JavaScriptComm", "resultActivateRoute: " + resultActivateRoute);

        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        // Only empty text is replaced; a null payload throws at isEmpty.
        if(resultActivateRoute.isEmpty())
            resultActivateRoute = "{}";

        try {
            JSONObject root = new JSONObject(resultActivateRoute);

            // error_code and message must both be present, or the catch logs the failure and no
            // event is posted.
            if(root.has("error_code")) {
                final int errorCode = root.getInt("error_code");
                final String errorMessage = root.getString("message");

                ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultActivateRouteFailed(errorCode,errorMessage)));

            } else {
                final Route route = RoutesGsonParser.parseRoute(resultActivateRoute);

                ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultActivateRouteSuccess(route)));

            }

        } catch(JSONException e) {
            LogCp.e("JavaScriptComm", "error resultActivateRoute: " + e.getMessage());
        }
    }

    /**
     * Same parsing as resultActivateRoute, but both outcomes call the MyActivity host directly
     * instead of using the bus.
     */
    @JavascriptInterface
    public void resultDeactivateRoute(String resultDeactivateRoute) {
        LogCp.d("JavaScriptComm", "resultDeactivateRoute: " + resultDeactivateRoute);

        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        if(resultDeactivateRoute.isEmpty())
            resultDeactivateRoute = "{}";

        try {
            JSONObject root = new JSONObject(resultDeactivateRoute);

            if(root.has("error_code")) {
                final int errorCode = root.getInt("error_code");
                final String errorMessage = root.getString("message");

                ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).resultDeactivateRouteFailed(errorCode,errorMessage));

            } else {

                ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).resultDeactivateRouteSuccess());

            }

        } catch(JSONException e) {
            LogCp.e("JavaScriptComm", "error resultActivateRoute: " + e.getMessage());
        }
    }

    /**
     * Parses on the bridge thread; ClientsActivity sets the routes filter inside a guarded
     * runnable.
     */
    @JavascriptInterface
    public void resultGetRoutesFilter(String resultRoutesFilter) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutesFilter: " + resultRoutesFilter);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List parsedRoutes = RoutesGsonParser.parseRoutesList(resultRoutesFilter);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ClientsActivity)mContext).setRoutesFilter(parsedRoutes);
                    } catch(Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });

        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "Error getting routes filter results: " + e.getMessage());
        }
    }

    /**
     * The trimmed count goes to ClientsActivity on the UI thread, with no type check.
     */
    @JavascriptInterface
    public void resultRoutesCountFilter(final String resultsCount) {

        try{
            LogCp.d("JavaScriptComm","resultRoutesCountFilter: " + resultsCount);

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientsActivity)mContext).setRoutesCountFilter(AppUtils.parseInt(resultsCount.trim()));
                }
            });


        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Each parsed element is cast to Address before posting, so an element of another type throws
     * and is only logged.
     */
    @JavascriptInterface
    public void resultRouteAddresses(String addresses) {
        try{
            LogCp.d("JavaScriptComm","resultRouteAddresses: " + addresses);
            LogCp.d("JavaScriptComm","Parsing route addresses...");

            ArrayList<BrasaRexObject> cpObjects = ClientsGsonParser.parseAddresses(addresses, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);

            final List<Address> addressesList = new ArrayList<Address>();
            for(BrasaRexObject cpObject: cpObjects) {
                // A new list is built so the event gets Address items rather than the base type
                // the parser returns.
                addressesList.add((Address)cpObject);
            }

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetRouteAddresses(addressesList)));


        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Same flow as resultRouteAddresses, posted as ResultGetAddresses; the log label reuses the
     * route text.
     */
    @JavascriptInterface
    public void resultGetAddresses(String addresses) {
        try{
            LogCp.d("JavaScriptComm","resultRouteAddresses: " + addresses);

            ArrayList<BrasaRexObject> cpObjects = ClientsGsonParser.parseAddresses(addresses, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);

            final List<Address> addressesList = new ArrayList<Address>();
            for(BrasaRexObject cpObject: cpObjects) {
                addressesList.add((Address)cpObject);
            }

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetAddresses(addressesList)));

        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * The count is trimmed and parsed on the UI thread, then posted through the bus.
     */
    @JavascriptInterface
    public void resultGetAddressesCount(String resultsCount) {

        LogCp.d("JavaScriptComm","resultGetAddressesCount: " + resultsCount);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetAddressesCount(AppUtils.parseInt(resultsCount.trim()))));
    }

    /**
     * The assign, unassign and delete route callbacks only log their payloads and post events that
     * carry no data.
     */
    @JavascriptInterface
    public void resultAssignAddressToRoute(String resultAssignAddressToRoute) {

        LogCp.d("JavaScriptComm","resultAssignAddressToRoute: " + resultAssignAddressToRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultAssignAddressToRoute()));

    }

    @JavascriptInterface
    public void resultDeassignAddressToRoute(String resultDeassignAddressToRoute) {

        LogCp.d("JavaScriptComm","resultDeassignAddressToRoute: " + resultDeassignAddressToRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultDeassignAddressToRoute()));
    }

    @JavascriptInterface
    public void resultDeleteRoute(String resultDeleteRoute) {

        LogCp.d("JavaScriptComm","resultDeleteRoute: " + resultDeleteRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultDeleteRoute()));
    }

    /**
     * The route is parsed on the UI thread and posted through ResultCreateEditRoute.
     */
    @JavascriptInterface
    public void createEditRouteResult(String resultCreateEditRoute) {

        LogCp.d("JavaScriptComm","createEditRouteResult: " + resultCreateEditRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultCreateEditRoute(RoutesGsonParser.parseRoute(resultCreateEditRoute))));
    }

    /**
     * Parses the routes on the UI thread and posts GetCheckRoutes; the outer try covers only the
     * posting.
     */
    @JavascriptInterface
    public void resultGetCheckRoutes(String resultGetCheckRoutes) {
        try {
            LogCp.d("JavaScriptComm","resultGetCheckRoutes: " + resultGetCheckRoutes);

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetCheckRoutes(RoutesGsonParser.parseRoutesList(resultGetCheckRoutes))));
        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * A ProductReference is built from the id alone, and the catalog screen receives it.
     * Integer.valueOf throws on non-numeric text inside the runnable.
     */
    @JavascriptInterface
    public void addProductUnits(final String productReferenceId) {
        LogCp.d("JavaScriptComm","addProductUnits: " + productReferenceId);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the id is known at this point; other fields of the reference keep their
                // constructor defaults.
                ProductReference productReference = new ProductReference(Integer.valueOf(productReferenceId));
                ((CatalogActivity)mContext).addProductUnits(productReference);
            }
        });
    }

    /**
     * Integer.parseInt on the UI thread, and an unchecked CatalogActivity cast.
     */
    @JavascriptInterface
    public void productPrimaryInfo(final String productPrimaryId) {
        LogCp.d("JavaScriptComm","productPrimaryInfo: " + productPrimaryId);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CatalogActivity)mContext).showProductPrimaryInfo(Integer.parseInt(productPrimaryId));
            }
        });
    }

    /**
     * Parsing needs a MyActivity cast on the bridge thread. An empty list becomes a blank
     * ProductPrimary, so the event is still posted, and only the first product is used when there
     * are several. setTaskFinished follows in the same try.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProduct(String resultProductPrimary) {
        LogCp.d("JavaScriptComm","resultCatalogPrimaryProduct: " + resultProductPrimary);

        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        final List parsedProducts = CatalogGsonParser.parsePrimaryProducts(resultProductPrimary, (MyActivity)mContext);

        ((Activity)mContext).runOnUiThread(() -> {
            try {
                ProductPrimary productPrimary = null;
                // The blank product is posted instead of nothing, so subscribers always get an
                // event for a request.
                if (parsedProducts.isEmpty()) {
                    productPrimary = new ProductPrimary();
                } else {
                    productPrimary = (ProductPrimary) parsedProducts.get(0);
                }

                if (productPrimary != null) {
                    GlobalState.getBus().post(new Events.GetProductPrimaryResult((MyActivity) mContext, productPrimary));
                } else {
                    LogCp.e("JavaScriptComm", "resultCatalogPrimaryProduct error - productPrimary is null");
                }
                ((MyActivity) mContext).setTaskFinished(true);
            } catch(Exception e) {
                LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
            }
        });
    }

    /**
     * Parses on the bridge thread with the MyActivity; CatalogActivity sets the products and
     * clears its busy state in a guarded runnable.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProducts(String resultCatalogPrimaryProducts) {
        try {
            LogCp.d("JavaScriptComm", "resultCatalogPrimaryProducts: " + resultCatalogPrimaryProducts);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List parsedProducts = CatalogGsonParser.parsePrimaryProducts(resultCatalogPrimaryProducts, (MyActivity)mContext);

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    ((CatalogActivity) mContext).setPrimaryProducts(parsedProducts);
                    ((CatalogActivity) mContext).setTaskFinished(true);
                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Sets the total on the bridge thread through an unchecked CatalogActivity cast.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProductsCount(String resultCatalogPrimaryProductsCount) {
        LogCp.d("JavaScriptComm","resultCatalogPrimaryProductsCount: " + resultCatalogPrimaryProductsCount);
        ((CatalogActivity)mContext).setTotalPrimaryProductsResult(AppUtils.parseInt(resultCatalogPrimaryProductsCount.trim()));
    }

    /**
     * Independent ifs, so each matching screen type receives the list. All hosts then clear their
     * busy state through MyActivity.
     */
    @JavascriptInterface
    public void resultCatalogReferenceProducts(String resultCatalogReferenceProducts) {
        try {
            LogCp.d("JavaScriptComm", "resultCatalogReferenceProducts: " + resultCatalogReferenceProducts);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List productReferences = CatalogGsonParser.parseProductReferences(resultCatalogReferenceProducts);

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    if (mContext instanceof CatalogActivity) {
                        ((CatalogActivity) mContext).setReferenceProducts(productReferences);
                    }
                    if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).addListElements(productReferences);
                    }
                    if (mContext instanceof OrderDetail) {
                        ((OrderDetail) mContext).addListElements(productReferences);
                    }
                    ((MyActivity) mContext).setTaskFinished(true);

                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });

        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Routes the trimmed count to CatalogActivity, ClientDetail or OrderDetail on the bridge
     * thread.
     */
    @JavascriptInterface
    public void resultCatalogReferenceProductsCount(String resultCatalogReferenceProductsCount) {
        LogCp.d("JavaScriptComm","resultCatalogReferenceProductsCount: " + resultCatalogReferenceProductsCount);

        if(mContext instanceof CatalogActivity) {
            ((CatalogActivity)mContext).setTotalReferenceProductsResult(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        } else if(mContext instanceof ClientDetail) {
            ((ClientDetail)mContext).setTotalSearchResults(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        } else if(mContext instanceof OrderDetail) {
            ((OrderDetail)mContext).setTotalSearchResults(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        }
    }

    /**
     * CatalogActivity gets the filters directly. Any other host gets them through the book filters
     * event.
     */
    @JavascriptInterface
    public void resultGetFamilyFilters(String resultGetFamilyFilters) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFamilyFilters: " + resultGetFamilyFilters);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List parsedFilters = CatalogGsonParser.parseAttributeFilters(resultGetFamilyFilters, (MyActivity)mContext);

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    if(mContext instanceof CatalogActivity) {
                        ((CatalogActivity)mContext).setAttributeFilters(parsedFilters);
                    } else {
                        GlobalState.getBus().post(new Events.GetBookFiltersResult(parsedFilters));
                    }
                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetGridAggregator(String resultGridAggregator) {
        LogCp.d("JavaScriptComm","resultGetGridAggregator: " + resultGridAggregator);
    }

    /**
     * Parses the related products and posts them with the host; resultPreloadRelatedProducts below
     * differs only in the event type.
     */
    @JavascriptInterface
    public void resultGetRelatedProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetRelatedProducts: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List relationTypeList = RelationType.parseRelatedProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    MyActivity myActivity = (MyActivity) mContext;
                    GlobalState.getBus().post(new Events.GetRelatedProductsResult(myActivity, relationTypeList));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultPreloadRelatedProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultPreloadRelatedProducts: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List relationTypeList = RelationType.parseRelatedProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    MyActivity myActivity = (MyActivity) mContext;
                    GlobalState.getBus().post(new Events.PreloadRelatedProductsResult(myActivity, relationTypeList));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * active is the text "null" when no list is active, and that maps to 0. Any other non-numeric
     * text throws NumberFormatException, which is caught and logged, so the screen is not updated.
     * For example, "15" makes list 15 active.
     */
    @JavascriptInterface
    public void resultInitFavorites(String data, String active) {
        try {
            LogCp.d("JavaScriptComm", "resultInitFavorites: " + data);
            LogCp.d("JavaScriptComm", "with active: " + active);

            // active has to be non-null, since equals is called on it.
            final long activeListId = active.equals("null") ? 0l : Long.parseLong(active);

            LogCp.d("JavaScriptComm", "Parsing favorites results...");
            final List results = FavoriteGsonParser.parseFavoriteLists(data);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((CatalogActivity) mContext).initFavorites(results, activeListId);
                }
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * Same active-list rule as resultInitFavorites, but calls setFavoriteLists and also clears the
     * busy state.
     */
    @JavascriptInterface
    public void resultGetFavorites(String data, String active) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFavorites: " + data);
            LogCp.d("JavaScriptComm", "with active: " + active);

            final long activeListId = active.equals("null") ? 0l : Long.parseLong(active);

            LogCp.d("JavaScriptComm", "Parsing favorites results...");
            final List results = FavoriteGsonParser.parseFavoriteLists(data);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((CatalogActivity) mContext).setFavoriteLists(results, activeListId);
                    ((CatalogActivity) mContext).setTaskFinished(true);
                }
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * No payload; MyActivity is told that the active list changed.
     */
    @JavascriptInterface
    public void resultSetActiveFavoriteList() {

        LogCp.d("JavaScriptComm", "resultSetActiveFavoriteList!");
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).resultSetActiveFavoriteList();
        });
    }


    /**
     * The list is parsed on the UI thread and handed to setActiveFavoriteListFromJS.
     */
    @JavascriptInterface
    public void setActiveFavoriteList(final String s) {

        LogCp.d("JavaScriptComm", "setActiveFavoriteList: " + s);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((MyActivity) mContext).setActiveFavoriteListFromJS(FavoriteGsonParser.parseFavoriteList(s));
            }
        });
    }

    /**
     * The new list is parsed on the UI thread and given to CatalogActivity; resultSaveFavoriteList
     * below does the same for a saved list.
     */
    @JavascriptInterface
    public void resultNewFavoriteList(String favoriteListJsonString) {
        LogCp.d("JavaScriptComm", "resultNewFavoriteList: " + favoriteListJsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity) mContext).newFavoriteListResult(FavoriteGsonParser.parseFavoriteList(favoriteListJsonString));
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveFavoriteList(String favoriteListJsonString) {
        LogCp.d("JavaScriptComm", "resultSaveFavoriteList: " + favoriteListJsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity) mContext).saveFavoriteListResult(FavoriteGsonParser.parseFavoriteList(favoriteListJsonString));
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultDeleteFavoriteList() {
        LogCp.d("JavaScriptComm", "resultDeleteFavoriteList");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity) mContext).deleteFavoriteListResult();
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * count is read as a double, and delete is true only for "1" after trimming, in any case.
     * Missing keys throw, and nothing is posted.
     */
    @JavascriptInterface
    public void resultAddToFavorites(String s) {

        LogCp.d("JavaScriptComm", "resultAddToFavorites: " + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getDouble accepts numbers and numeric text, so both 2 and "2.5" are accepted.
            final double count = jsonObject.getDouble("count");
            final boolean delete = "1".equalsIgnoreCase(jsonObject.getString("delete").trim());

            ((Activity) mContext).runOnUiThread(() -> {
                ((MyActivity) mContext).resultAddToFavorites(count, delete);
            });
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error resultAddToFavorites: " + e.getMessage());
        }
    }

    /**
     * Each array element is stored in its toString form, so numbers arrive as text as well.
     */
    @JavascriptInterface
    public void resultGetAnalyticsDate(String s) {

        LogCp.d("JavaScriptComm", "resultGetAnalyticsDate: " + s);
        try {
            JSONArray jsonArray = new JSONArray(s);
            final List<String> analyticsDate = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                analyticsDate.add(jsonArray.get(i).toString());
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).resultGetAnalyticsDate(analyticsDate);
                }
            });
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error resultGetAnalyticsDate: " + e.getMessage());
        }
    }

    /**
     * Stores newNotes as count greater than 0, and newNotesCount, committed, before asking a
     * MyActivity host to refresh. For example, "3" gives true and 3, and "0" gives false and 0.
     */
    @JavascriptInterface
    public void resultCheckNewNotes(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultCheckNewNotes: " + result);
            // AppUtils.parseInt does the conversion. Its result for non-numeric text decides both
            // stored values.
            int itemCount = AppUtils.parseInt(result);

            SharedPreferences sp = mContext.getSharedPreferences("settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("newNotes", itemCount > 0);
            editor.putInt("newNotesCount", itemCount);
            editor.commit();

            if (mContext instanceof MyActivity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ((MyActivity) mContext).refreshNewNotes();
                    }
                });
            }
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * The notes are parsed on the UI thread and handed to MyActivity.setNotifications.
     */
    @JavascriptInterface
    public void resultNotifications(String receivedString) {
        try {
            LogCp.d("JavaScriptComm", "resultNotifications: " + receivedString);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).setNotifications(NotesGsonParser.parseNotes(receivedString));
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * Sets the total on the bridge thread through an unchecked MyActivity cast.
     */
    @JavascriptInterface
    public void resultNotificationsCount(String receivedString) {
        LogCp.d("JavaScriptComm", "resultNotificationsCount: " + receivedString);
        ((MyActivity) mContext).setTotalNotificationsResult(AppUtils.parseInt(receivedString.trim()));
    }


    /**
     * The type test uses a local copy of the context, while the runnable reads the field again
     * when it runs.
     */
    @JavascriptInterface
    public void resultRefreshNotifications(boolean result) {
        LogCp.d("JavaScriptComm", "resultRefreshNotifications: " + result);
        Context ctx = this.mContext;
        if (ctx instanceof MyActivity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).refreshNotificationsFinished(result);
                }
            });
        }
    }

    /**
     * Whatever newNotes says, the flag in spGcmPreferences is reset to false. The page is then
     * asked to count new notes for the host's user id, and the answer comes back to
     * resultCheckNewNotes.
     */
    @JavascriptInterface
    public void resultGCMNotificationNewNotes(boolean newNotes) {
        LogCp.d("JavaScriptComm", "resultGCMNotificationNewNotes: " + newNotes);
        SharedPreferences sp = mContext.getSharedPreferences("spGcmPreferences", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("gcmNotificationsNewNotes", false).apply();
        // The user id is inserted into the script as is, and getUserID is called on the bridge
        // thread.
        globalFunctions.callJSFunctionNewThread("NoteModule.ws.checkNewNotes(" + ((MyActivity) mContext).getUserID() + ", 'brasaRex.resultCheckNewNotes')");
    }


    /**
     * Parses through SalesFragment on the bridge thread and posts GetSalesResult. The sales
     * products, commercial data and client handlers below follow the same shape.
     */
    @JavascriptInterface
    public void resultGetSales(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSales: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final SalesData data = SalesFragment.parseSalesData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesResult(data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }


    }

    @JavascriptInterface
    public void resultGetSalesProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSalesProducts: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final SalesProductsData data = SalesProductsFragment.parseSalesProductsData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesProductsResult(data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Returns the localized target label, so the page can show it in the current language.
     */
    @JavascriptInterface
    public String getCommercialDataTargetLabel() {
        return mContext.getString(R.string.comm_data_objetivo_label);
    }

    /**
     * The commercial data is parsed by CommDataSummaryFr before posting.
     */
    @JavascriptInterface
    public void resultGetCommercialData(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCommercialData: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final CommercialData commercialData = CommDataSummaryFr.parseCommercialData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommercialDataResult(commercialData));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Rows are parsed through SalesDataRow and posted as GetSalesListResult.
     */
    @JavascriptInterface
    public void getSalesListResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "getSalesListResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List list = SalesDataRow.parseSalesDataRow(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesListResult(list));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Parsed through CommDataClientsFr and posted as GetCommDataClientResult.
     */
    @JavascriptInterface
    public void resultGetCommDataClient(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCommDataClient: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final CommDataClient commDataClient = CommDataClientsFr.parseCommDataClient(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommDataClientResult(commDataClient));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void setClientTypeGraphResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "setClientTypeGraphResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void getClientsGraphsResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "getClientsGraphsResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * The parser also receives the context, so it can resolve resources while building the task
     * indicators.
     */
    @JavascriptInterface
    public void resultGetVisitsIndicators(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetVisitsIndicators: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parsing runs on the bridge thread inside the outer try.
            final CommDataTask commDataTask = CommDataTasksFr.parseCommDataTask(result, mContext);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommDataTaskResult(commDataTask));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }

    }

    @JavascriptInterface
    public void setVisitsGraph(String result) {
        try {
            LogCp.d("JavaScriptComm", "setVisitsGraph: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * After posting, the MyActivity host's busy state is cleared within the same try, so a failed
     * post skips it.
     */
    @JavascriptInterface
    public void resultGetSummary(final String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSummary: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final DashboardSummaryData data = ChartSummaryFragment.parseChartSummaryData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSummaryResult(data));
                    MyActivity myActivity = (MyActivity) mContext;
                    myActivity.setTaskFinished(true);

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Families and products of the history are parsed by HistoryFragment. Each is posted and then
     * clears the busy state.
     */
    @JavascriptInterface
    public void resultGetHistoryFamilies(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetHistoryFamilies: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List histories = HistoryFragment.parseHistoryFamilies(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetHistoryFamiliesResult(histories));
                    ((MyActivity)mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetHistoryProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetHistoryProducts: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List products = HistoryFragment.parseHistoryProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetHistoryProductsResult(products));
                    ((MyActivity)mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Calendar points are parsed by CalendarEvent and posted as GetCalendarPointsResult.
     */
    @JavascriptInterface
    public void resultGetCalendarPoints(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCalendarPoints: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List events = CalendarEvent.parseCalendarEvents(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCalendarPointsResult(events));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * Dashboard clients use the associative list type, like resultClients, but go to the bus.
     */
    @JavascriptInterface
    public void resultDashboardClients(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultDashboardClients: " + result);
            final List clients = ClientsGsonParser.parseClients(result, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetDashboardClientsResult(clients));
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * The count is parsed inside the runnable and posted through the bus.
     */
    @JavascriptInterface
    public void resultDashboardClientsCount(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultDashboardClientsCount: " + result);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetDashboardClientsCountResult(AppUtils.parseInt(result)));
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    /**
     * Calendar activities come in the note format, so NotesGsonParser parses them.
     */
    @JavascriptInterface
    public void resultGetDashboardCalendarActivity(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarActivity: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List events = NotesGsonParser.parseNotes(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetDashboardCalendarActivityResult(events));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    /**
     * The count is parsed on the UI thread, and posting happens in the same runnable.
     */
    @JavascriptInterface
    public void resultGetDashboardCalendarActivityCount(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarActivityCount: " + data);
            ((Activity) mContext).runOnUiThread(() -> {
                int result = AppUtils.parseInt(data);
                GlobalState.getBus().post(new Events.GetDashboardCalendarActivityCountResult(result));
            });
        }
        catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * Notes are parsed on the bridge thread, then posted inside a guarded runnable.
     */
    @JavascriptInterface
    public void resultGetDashboardCalendarNotes(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarNotes: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List notes = NotesGsonParser.parseNotes(data);

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetDashboardCalendarNotesResult(notes));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void resultGetDashboardCalendarNotesCount(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarNotesCount: " + data);
            ((Activity) mContext).runOnUiThread(() -> {
                int result = AppUtils.parseInt(data);
                GlobalState.getBus().post(new Events.GetDashboardCalendarNotesCountResult(result));
            });
        } catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * No payload is used; NewDashboardCalendarActivityResult only tells listeners to reload.
     * resultNewDashboardCalendarNote below does the same for notes.
     */
    @JavascriptInterface
    public void resultNewDashboardCalendarActivity(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultNewDashboardCalendarActivity: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.NewDashboardCalendarActivityResult());
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void resultNewDashboardCalendarNote(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultNewDashboardCalendarNote: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.NewDashboardCalendarNoteResult());
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    /**
     * Both outcomes post the same event type: a failure carries an empty Portfolio with the error
     * code and message, and a success carries code 0 and an empty message. Unlike route
     * activation, an empty payload is not replaced, so "" fails to parse and is only logged.
     */
    @JavascriptInterface
    public void resultActivatePortfolio(final String data) {
        LogCp.d("JavaScriptComm", "resultActivatePortfolio: " + data);
        if(mContext == null){
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        try{
            JSONObject data_json = new JSONObject(data);

            // error_code and message must both be present for the failure event; a missing message
            // throws and nothing is posted.
            if(data_json.has("error_code")){
                final int error_code = data_json.getInt("error_code");
                final String error_message = data_json.getString("message");

                ((Activity)JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ActivatePortfolioResult((MyActivity) mContext, new Portfolio(), error_code, error_message)));
            }
            else {
                final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ActivatePortfolioResult((MyActivity) mContext, portfolio, 0, "" )));
            }
        }
        catch (JSONException e){
            LogCp.e("JavaScriptComm", "error resultActivatePortfolio: " + e.getMessage());
        }
    }

    /**
     * Same parsing as resultActivatePortfolio, but the outcomes call the MyActivity host directly.
     */
    @JavascriptInterface
    public void resultDeactivatePortfolio(final String data){
        LogCp.d("JavaScriptComm", "resultDeactivatePortfolio: " + data);
        if(mContext == null){
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        try {
            JSONObject data_json = new JSONObject(data);

            if(data_json.has("error_code")){
                final int error_code = data_json.getInt("error_code");
                final String error_message = data_json.getString("message");

                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultDeactivatePortfolioFailed(error_code, error_message));
            } else {
                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultDeactivatePortfolioSuccess());
            }
        }
        catch (JSONException e){
            LogCp.e("JavaScriptComm", "error resultDeactivatePortfolio: " + e.getMessage());
        }
    }

    /**
     * Parses on the bridge thread and posts GetPortfoliosResult with the host.
     */
    @JavascriptInterface
    public void resultGetPortfolios(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolios: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            LogCp.d("JavaScriptComm", "Parsing Portfolios results...");
            final List<Portfolio> portfolios = Portfolio.Companion.parsePortfolios(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetPortfoliosResult((MyActivity) mContext, portfolios));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    /**
     * Integer.parseInt runs on the UI thread after trim, so non-numeric text throws there.
     */
    @JavascriptInterface
    public void resultPortfoliosCount(final String data) {
        LogCp.d("JavaScriptComm", "resultPortfoliosCount: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            int result_number = Integer.parseInt( data.trim() );
            GlobalState.getBus().post(new Events.GetPortfoliosCountResult((MyActivity) mContext, result_number));
        });
    }

    /**
     * Parses one portfolio and posts it with the host; the inactivate, duplicate and save handlers
     * below post their own events the same way.
     */
    @JavascriptInterface
    public void resultGetPortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetPortfolioResult((MyActivity) mContext, portfolio));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Parsed on the bridge thread and posted with the host through InactivatePortfolioResult.
     */
    @JavascriptInterface
    public void resultInactivatePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultInactivatePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.InactivatePortfolioResult((MyActivity) mContext, portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDuplicatePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultDuplicatePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DuplicatePortfolioResult((MyActivity) mContext, portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Families are parsed with TYPE_MAIN; resultGetPortfolioCorporatedFamilies uses TYPE_CORPORATE
     * with the same parser.
     */
    @JavascriptInterface
    public void resultGetPortfolioMainProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioMainProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<PortfolioFamily> mainFamilies = PortfolioFamily.Companion.parsePortfoliosFamily(data, PortfolioFamily.TYPE_MAIN);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioMainProductsResult(mainFamilies)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * products is read as a string and may be absent, which gives an empty list. Each element is
     * cast to ProductPrimary before posting.
     */
    @JavascriptInterface
    public void resultGetPortfolioMainRelatedProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioMainRelatedProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List<BrasaRexObject> parsedProducts = new ArrayList<>();

            JSONObject data_json = new JSONObject(data);
            // getString on an array value returns its JSON text, which the product parser then
            // reads.
            if(data_json.has("products"))
                parsedProducts = CatalogGsonParser.parsePrimaryProducts(data_json.getString("products"), (MyActivity) mContext);

            final List<ProductPrimary> products = new ArrayList<>();
            for(BrasaRexObject cpo : parsedProducts)
                products.add((ProductPrimary) cpo);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioMainRelatedProductsResult(products)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Like resultGetPortfolioMainRelatedProducts, plus an optional filters array parsed into
     * attributes. Either part may be absent, leaving an empty list.
     */
    @JavascriptInterface
    public void resultGetPortfolioRelatedRelatedProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioRelatedRelatedProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List<BrasaRexObject> parsedProducts = new ArrayList<>();

            JSONObject data_json = new JSONObject(data);

            if(data_json.has("products"))
                parsedProducts = CatalogGsonParser.parsePrimaryProducts(data_json.getString("products"), (MyActivity) mContext);

            List<Attribute> _attributes = new ArrayList<>();

            // getJSONArray requires filters to be an array; a value of another type throws and
            // nothing is posted.
            if(data_json.has("filters"))
                _attributes = Attribute.parseAttributes(data_json.getJSONArray("filters").toString());


            final List<ProductPrimary> products = new ArrayList<>();
            for(BrasaRexObject cpo : parsedProducts)
                products.add((ProductPrimary) cpo);

            final List<Attribute> attributes = _attributes;

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioRelatedRelatedProductsResult(products, attributes)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * The saved portfolio is parsed on the bridge thread and posted through PortfolioSaveResult.
     */
    @JavascriptInterface
    public void resultSavePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultSavePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioSaveResult(portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Parses on the UI thread; MyActivity receives the tracking info and clears its busy state.
     */
    @JavascriptInterface
    public void resultGetPortfolioTrackingInfo(final String data){
        LogCp.d("JavaScriptComm", "resultGetPortfolioTrackingInfo: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            PortfolioTrackingInfo portfolioTrackingInfo = PortfolioTrackingInfo.Companion.parse(data);
            ((MyActivity) mContext).resultGetPortfolioTrackingInfo(portfolioTrackingInfo);
            ((MyActivity) mContext).setTaskFinished(true);
        });
    }

    /**
     * Parses the stats on the bridge thread and posts them with the host.
     */
    @JavascriptInterface
    public void resultGetPortfolioStats(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioStats: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final PortfolioStats portfolioStats = PortfolioStats.Companion.parse(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetPortfolioStatsResult((MyActivity) mContext, portfolioStats));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * The task is parsed on the UI thread and posted with the host. The start handler below does
     * the same, while the finish handler calls MyActivity directly.
     */
    @JavascriptInterface
    public void resultCreatePortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultCreatePortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.CreatePortfolioBusinessVisitTaskResult((MyActivity) mContext, TasksGsonParser.parseTask(data))));
    }

    @JavascriptInterface
    public void resultStartPortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultStartPortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.StartPortfolioBusinessVisitTaskResult((MyActivity) mContext, TasksGsonParser.parseTask(data))));
    }

    @JavascriptInterface
    public void resultFinishPortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultFinishPortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultFinishPortfolioBusinessVisitTask(TasksGsonParser.parseTask(data)));
    }

    /**
     * Families are parsed on the UI thread with TYPE_CORPORATE and posted.
     */
    @JavascriptInterface
    public void resultGetPortfolioCorporatedFamilies(final String data){
        LogCp.d("JavaScriptComm", "resultGetPortfolioCorporatedFamilies: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            final List<PortfolioFamily> corporatedFamilies = PortfolioFamily.Companion.parsePortfoliosFamily(data, PortfolioFamily.TYPE_CORPORATE);
            GlobalState.getBus().post(new Events.GetPortfolioCorporatedFamilies(corporatedFamilies));
        });
    }

    /**
     * Products and media share one parsed model. Each handler posts only its own half: getProducts
     * here, getFiles in advancedSearchMediaResult.
     */
    @JavascriptInterface
    public void advancedSearchProductsResult(String data){
        try {
            LogCp.d("JavaScriptComm", "advancedSearchProductsResult: " + data);

            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final AdvancedSearchModel advancedSearchModel = AdvancedSearchModel.Companion.parseAdvancedSearchModel(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.AdvancedSearchProductsResult((MyActivity) mContext, advancedSearchModel.getProducts()));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Same model parser as advancedSearchProductsResult, but only the files are posted.
     */
    @JavascriptInterface
    public void advancedSearchMediaResult(String data){
        try {
            LogCp.d("JavaScriptComm", "advancedSearchMediaResult: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final AdvancedSearchModel advancedSearchModel = AdvancedSearchModel.Companion.parseAdvancedSearchModel(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.AdvancedSearchMediaResult((MyActivity) mContext, advancedSearchModel.getFiles()));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Calls the screen directly on the bridge thread, without runOnUiThread, through an unchecked
     * MyActivity cast.
     */
    @JavascriptInterface
    public void resultUpdateFromMQ(final String data){
        LogCp.d("JavaScriptComm", "resultUpdateFromMQ: " + data);

        ((MyActivity) mContext).resultUpdateFromMQ(QueueResult.parseQueueResult(data));
    }

    /**
     * Parses the settings on the bridge thread and posts GetSettingsResult.
     */
    @JavascriptInterface
    public void resultGetSettings(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetSettings: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final SettingsModel sett = SettingsModel.parseSettings(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetSettingsResult(sett));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Posts to the main looper through its own Handler instead of runOnUiThread, so it needs no
     * Activity cast.
     */
    @JavascriptInterface
    public void resultSynchronize(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultSynchronize: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<SynchroModule> mods = SynchroModule.parseSynchroModules( data );

            // Post the result on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The parsed modules are captured by the runnable, so the bus receives them exactly as
            // parsed on the bridge thread.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    GlobalState.getBus().post(new Events.SynchronizeResult(mods));
                }
            };
            mainHandler.post(myRunnable);
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Parses the books on the bridge thread and posts GetBooksResult; resultGetBook below does the
     * same for one book.
     */
    @JavascriptInterface
    public void resultGetBooks(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetBooks: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<Book> books = Book.parseBooks(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetBooksResult(books));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Parses one book and posts it through GetBookResult.
     */
    @JavascriptInterface
    public void resultGetBook(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetBook: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Book book = Book.parseBook(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetBookResult(book));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Timeline items are parsed on the bridge thread and posted through GetTimelineResult.
     */
    @JavascriptInterface
    public void resultGetTimeline(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetTimeline: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<TimelineItem> items = TimelineItem.parseTimelines(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetTimelineResult(items));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void mostraComentaris() {}
}
