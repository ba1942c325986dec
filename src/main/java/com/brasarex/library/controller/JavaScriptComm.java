package com.brasarex.library.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class JavaScriptComm {
    private static final String LOG_TAG = "JavaScriptComm";
    Context mContext;

    private GlobalFunctions globalFunctions;

    private String mediaPath;

    //region Constructor

    public JavaScriptComm(Context context) {
        mContext = context;
        globalFunctions = new GlobalFunctions(mContext);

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
        // Mode 0 is MODE_PRIVATE. Without a stored hash, an empty string is returned.
        SharedPreferences sP = mContext.getSharedPreferences("hashes", 0);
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
        Locale lang = AppUtils.getLocale(mContext);
        // Returns only the language code of the app locale, e.g. "en", without the country part.
        return lang.getLanguage();
    }

    @android.webkit.JavascriptInterface
    public void dummyCallback(String jsonResult) {
        LogCp.d(LOG_TAG, "dummyCallback: " + jsonResult);
    }

    @android.webkit.JavascriptInterface
    public void changeTemplate(String jsonResult) {
        LogCp.d(LOG_TAG, "<<<<<<<<<<<  changeTemplate: " + jsonResult);
        String template = "";

        try {
            JSONArray results = new JSONArray(jsonResult);
            // The payload must be an array whose first object has a "value" field. On a parse
            // error the GlobalState template is left unchanged, because the assignment comes after
            // parsing.
            template = results.getJSONObject(0).getString("value");

            LogCp.d(LOG_TAG, ">>>>>>>>>>>>>> TEMPLATE:" + template);
            ((GlobalState) mContext.getApplicationContext()).template = template;
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, ">>>>>>>>>>>>>> ERROR TEMPLATE", e);
        }
    }

    // Intent for Login activity
    Intent intent = null;

    private static final boolean SHOW_SECOND_LOGIN_DEFAULT = false;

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
                    // Outside FirstLogin the same script is run after a 500 ms delay instead of at
                    // once.
                    new Handler().postDelayed(() -> globalFunctions.callJSFunctionNew("catalog.setUserLogged(" + userId + ");catalog.getArbre('brasaRex.responseCategories')"), 500);
                }
            } catch (JSONException e) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                LogCp.e(LOG_TAG, "responseLogin", e);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void viewFirstLogin() {
        LogCp.d(LOG_TAG, "Checking account type from viewFirstLogin");

        // Essentials accounts are checked first. The demo flag in the "sessio" preferences is only
        // consulted for other accounts.
        if (AppUtils.isEssentialsAccount(mContext)) {
            LogCp.d(LOG_TAG, "Essentials account");
            checkAccountEssentials();
        }
        else {
            SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
            boolean isDemoSession = sP.getBoolean("isDemoSession", false);

            if (isDemoSession) {
                LogCp.d(LOG_TAG, "Demo account");
                checkAccountDemo();
            }
            else {
                LogCp.d(LOG_TAG, "Launching FirstLogin with action: " + GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                intent = new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                // The login screen is started by action name (package name + ".LOGIN_ACTION"), and
                // the current activity is finished so back does not return to it.
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void viewFirstLoginNoConnectionNoData() {
        LogCp.d(LOG_TAG, "viewFirstLoginNoConnectionNoData");

        // Essentials and demo accounts get a retry popup that reruns catalog.init(). Every other
        // account falls through to the normal login flow.
        if (AppUtils.isEssentialsAccount(mContext)) {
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
            SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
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

    @android.webkit.JavascriptInterface
    public void responseCategories(String jsonResult) {
        LogCp.d(LOG_TAG, "[responseCategories] JSON: " + jsonResult);

        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(jsonResult);
        // after load categories, GET price lists
        globalFunctions.callJSFunctionNewThread("ConfigModule.loads.getPricelists('brasaRex.responseGetCatalogPriceLists');");
    }

    @android.webkit.JavascriptInterface
    public void responseGetCatalogPriceLists(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetCatalogPriceLists: " + jsonResult);

        // Save price lists to sessionPriceLists SP
        SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
        // commit() writes synchronously, so the price lists are stored before the next request is
        // fired.
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("sessionPriceLists");
        editor.putString("sessionPriceLists", jsonResult);
        editor.commit();

        // after load price lists, GET task forms
        globalFunctions.callJSFunctionNewThread("TaskModule.ws.getTaskForms('brasaRex.responseGetCatalogTaskForms', 'brasaRex.responseGetCatalogTaskFormsCount');");

    }

    @android.webkit.JavascriptInterface
    public void responseGetCatalogTaskForms(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetCatalogTaskForms: " + jsonResult);
        // Save task forms to tasks_settings sharedpreferences
        SharedPreferences taskSps = mContext.getSharedPreferences("tasks_settings", 0);
        SharedPreferences.Editor taskEditor = taskSps.edit();
        taskEditor.remove("task_forms");
        taskEditor.putString("task_forms", jsonResult);
        taskEditor.commit();

        // Without a connection the notes check is skipped and the chain goes straight to
        // warehouses.
        if (checkConnection()) {
            // after load task forms, check notes if connection available
            globalFunctions.callJSFunctionNewThread("webservice.checkNotes('brasaRex.resultResponseCheckNotes');");
        }
        else {
            // after load price lists and task forms, GET warehouses
            globalFunctions.callJSFunctionNewThread("OrderModule.ws.getWarehouses([],'brasaRex.responseGetWarehouses')");
        }
    }

    @android.webkit.JavascriptInterface
    public void resultResponseCheckNotes(boolean jsonResult) {
        LogCp.d(LOG_TAG, "resultResponseCheckNotes: " + jsonResult);

        SharedPreferences notesSp = mContext.getSharedPreferences("spGcmPreferences", 0);
        SharedPreferences.Editor editor = notesSp.edit();
        // The new-notes flag is cleared whatever value the notes check returned.
        editor.putBoolean("gcmNotificationsNewNotes", false).apply();

        // after checking notes, GET warehouses
        globalFunctions.callJSFunctionNewThread("OrderModule.ws.getWarehouses([],'brasaRex.responseGetWarehouses')");
    }

    @android.webkit.JavascriptInterface
    public void responseGetWarehouses(String jsonResult) {
        LogCp.d(LOG_TAG, "responseGetWarehouses: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("catalog_warehouses");
        editor.putString("catalog_warehouses", jsonResult);
        editor.apply();

        // The active warehouse is only set when hosted by a CpActivity. If several warehouses are
        // marked selected, the last one in the list wins.
        if (mContext instanceof CpActivity) {
            List<Warehouse> warehouses = Warehouse.Companion.parseWarehouses(jsonResult);

            for (Warehouse warehouse : warehouses) {
                if (warehouse.getSelected()) {
                    ((CpActivity) mContext).gs.setActiveWarehouse(warehouse);
                }
            }
        }

        // This ends the start-up chain. It starts the entry activity and finishes the current one.
        launchEntryPoint();
    }

    @android.webkit.JavascriptInterface
    public void resultActivateWarehouse(String jsonResult) {
        LogCp.d(LOG_TAG, "resultActivateWarehouse: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
        SharedPreferences.Editor editor = sP.edit();
        editor.remove("catalog_warehouses");
        editor.putString("catalog_warehouses", jsonResult);
        editor.apply();

        // The parsed list is handed to the activity on the UI thread, and only when the host is a
        // MyActivity. The raw JSON is stored either way.
        if (mContext instanceof MyActivity) {
            ((Activity)mContext).runOnUiThread(() -> ((MyActivity) mContext).resultActivateWarehouse(Warehouse.Companion.parseWarehouses(jsonResult)));
        }
    }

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

    private static final String URL_CP_12 = "http://data.vendor.example/app1.2/android/app.apk";

    /**
     * Launches entry point
     */
    private void launchEntryPoint() {
        // Launch entry point action
        SharedPreferences sP = mContext.getSharedPreferences("settings", 0);
        // The intent action is the package name followed by the stored suffix. When no suffix is
        // stored, the default comes from the string resource.
        String entryPointAction = sP.getString("entry_point_action", mContext.getString(R.string.entry_point_default_action));

        Intent intent = new Intent(GlobalState.getPackageNameString() + entryPointAction);
        intent.putExtra("ENTRY_POINT_INTENT_EXTRA", true);
        // SINGLE_TOP reuses the target activity if it is already on top instead of stacking a
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    private boolean isBackendVersion20() {
        LogCp.d(LOG_TAG, "Checking backend version < 2.0 for redirection");

        SharedPreferences sp = mContext.getSharedPreferences("settings", 0);
        // A missing version reads as 0, which falls below the threshold and is treated as
        // incompatible.
        int backendVersion = sp.getInt("backend_version", 0);

            // The method returns false immediately. The dialog is only posted to the UI thread, so
            // callers must not wait for the user's choice.
            if (backendVersion < 14550) {
                LogCp.w(LOG_TAG, "Non compatible backend version, redirecting...");

                ((Activity) mContext).runOnUiThread(() -> {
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

                    okButton.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_CP_12));
                        mContext.startActivity(intent);
                        // The download link is opened before the session is closed and the catalog
                        // reset.
                        closeSessionAndResetCatalog();
                    });

                    // The dialog cannot be dismissed with back. Only its buttons close it.
                    dialog.setCancelable(false);
                    dialog.show();
                });

                return false;
            }
        return true;
    }

    @android.webkit.JavascriptInterface
    public void resultGetArbreFromMyActivity(String results) {
        LogCp.d(LOG_TAG, "[resultGetArbreFromMyActivity] " + results);

        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(results);
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).arbreReloaded(false));
    }

    @android.webkit.JavascriptInterface
    public void resultGetArbreFromChangeLanguage(String results) {
        LogCp.d(LOG_TAG, "[resultGetArbreFromChangeLanguage] " + results);
        //load arbre to global state
        ((GlobalState) mContext.getApplicationContext()).loadArbre(results);
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).arbreReloaded(true));
    }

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

    @android.webkit.JavascriptInterface
    public void finishDump() {
        SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
        // A missing user id becomes an empty string literal in the script instead of breaking the
        // call syntax.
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
        // Integers pass through as bare numeric literals ("42" gives 42, "-7" gives -7). Anything
        // else goes through JSONObject.quote, which wraps it in double quotes and escapes quotes
        // and backslashes, so a value like a"b stays inside one string literal in the generated
        // script. A null comes back as an empty string literal.
        if (value != null && value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @android.webkit.JavascriptInterface
    public void getUserResult(String jsonResult) {
        LogCp.d(LOG_TAG, "getUserResult: " + jsonResult);
        SharedPreferences sP = mContext.getSharedPreferences("sessio", 0);
        SharedPreferences.Editor editor = sP.edit();
        // The stored user JSON is replaced whole. apply() updates memory at once and writes to
        // disk asynchronously.
        editor.remove("sessionUser");
        editor.putString("sessionUser", jsonResult);
        editor.apply();
    }

    //endregion

}
