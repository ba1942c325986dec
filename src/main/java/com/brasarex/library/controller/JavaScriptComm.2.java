package com.brasarex.library.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CrashlyticsUtils;
import com.brasarex.library.utils.LogCp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm{
    Context mContext;
    private GlobalFunctions globalFunctions;

    /**
     * Receives the modules configuration from the web side and stores it in the SharedPreferences settings
     * @param val JSON array of param/value pairs with the configuration settings
     */
    @JavascriptInterface
	public void responseModules(final String val){
        String jsonVal = checkJsonResponse(val);

        try {
            LogCp.d("JavaScriptComm", "responseModules: " + jsonVal);

            JSONArray jArray = new JSONArray(jsonVal);

            String modules = "";
            String entryPointRoute = "";
            String locationConfiguration = "{}";
            int screenOrientation = 1;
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
            // The default icon size is in device pixels. Width and height both come from the same
            // square resource.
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

            // The first entry without a "param" key shows the dialog and returns before any store
            // is written, so entries already parsed are discarded. A JSONException thrown here
            // (for example, a non-numeric value read with getInt) jumps to the catch and also
            // leaves every store untouched.
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject oneObject = jArray.getJSONObject(index);
                if (!oneObject.has("param")) {
                    showNoContentErrorDialog();
                    return;
                }
                // Only the first matching branch runs, so branch order matters. The exact-name
                // checks come before the broad contains() checks further down. A name that
                // contains several fragments (e.g. both "dashboard_" and "orders_") goes to the
                // earliest one. Some names are compared case-sensitively with equals() and others
                // with equalsIgnoreCase(), so keep the comparison type when you rename keys. If a
                // param appears more than once, the later entry wins.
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
                    screenOrientation = oneObject.getInt("value");
                } else if (oneObject.getString("param").equalsIgnoreCase("show_second_login")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Show second login: " + oneObject.getString("value"));
                    // This flag is true only for "1". The other boolean flags here test for the
                    // text "true".
                    showSecondLogin = "1".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_show_bar_logo")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Show action bar logo: " + oneObject.getString("value"));
                    showActionBarLogo = "true".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("catalog_centered_bar_logo")) {
                    LogCp.d("JavaScriptComm", "ResponseModules: Centered action bar logo: " + oneObject.getString("value"));
                    centeredActionBarLogo = "true".equalsIgnoreCase(oneObject.getString("value"));
                } else if (oneObject.getString("param").equalsIgnoreCase("advanced_filters_reset_and_filter_button")) {
                    // This test is case-sensitive, so "True" reads as false. Some other flags use
                    // equalsIgnoreCase.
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
                    // This is the only flag whose value is trimmed before comparison, so " true"
                    // counts here but not for stock_display_hidden.
                    mLotsDisplayHidden = oneObject.getString("value").trim().equals("true");
                } else if (oneObject.getString("param").equalsIgnoreCase("width_ico_attribute_list")) {
                    // These override the defaults read from the dimension resource above.
                    // getDimension returns pixels, truncated by the int cast. Server values are
                    // stored as given.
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
            
            // Every call rewrites all of these keys. A setting missing from the response is reset
            // to its default above rather than kept from an earlier call.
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
			// The stored entry point is converted by MyActivity.getEntryPointAction, not the raw
			// route from the response.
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
			// commit() writes synchronously. Its boolean result is not checked.
			preferencesEditor.commit();
            // Crashlytics keys are set only after the settings commit, with the same values that
            // were stored.
            CrashlyticsUtils.StaticMethods.setCustomKey("moduls", modules);
            CrashlyticsUtils.StaticMethods.setCustomKey("location_configuration", locationConfiguration);
            CrashlyticsUtils.StaticMethods.setCustomKey("screen_orientation", String.valueOf(screenOrientation));
            CrashlyticsUtils.StaticMethods.setCustomKey("backend_version", String.valueOf(backendVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("sqlite_current_version", String.valueOf(sqliteCurrentVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("last_sincro", lastSincro);
            CrashlyticsUtils.StaticMethods.setCustomKey("catalog_version", String.valueOf(catalogVersion));
            CrashlyticsUtils.StaticMethods.setCustomKey("catalog_version_new", String.valueOf(catalogVersionNew));

            SharedPreferences catalogSettings = mContext.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE); // Catalog
            SharedPreferences.Editor catalogEditor = catalogSettings.edit();
            catalogEditor.remove("catalog_products_views");
            catalogEditor.remove("catalog_products_default");
            catalogEditor.remove("catalog_show_family_products_number");
            // The saved product filter state is removed and never re-put, so each modules response
            // drops it.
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

            // clear() is applied before the puts in the same commit, whatever order they are
            // called in. Each module store is emptied first and refilled only when its module is
            // listed. If the module is absent, the store is left empty instead of keeping old
            // values.
            SharedPreferences dashboardSettings = mContext.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor dashboardEditor = dashboardSettings.edit();
            dashboardEditor.clear();
            // This is a substring test on the raw modules string, not a parse of a list. Any
            // module name containing "DASHBOARD_APP" enables it. The same holds for the checks
            // below.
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
            // The outbox settings are gated on "DOCS", not on an "OUTBOX" module name.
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

            // Queue settings have no module check. They are always cleared and refilled from
            // whatever "queues_" params arrived.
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
            
            // This runs only after every store above has been committed. Whatever handles
            // responseConfigurations therefore reads the values persisted by this call.
            globalFunctions.callJSFunctionNewThread("ConfigModule.loads.getConfigurations(" + modsArray.toString()
                    + ", 'brasaRex.responseConfigurations');");
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "bd_fail", e);
            e.printStackTrace();
        }
	}

	/**
     * Shows the "No content" popup, offering to retry the update check or to close the session
     */
    private void showNoContentErrorDialog() {
        LogCp.w("JavaScriptComm", "Current catalog has no info on config; showing dialog...");
        // The hash is read once, when the dialog is built, and captured by the retry lambda. A
        // hash saved later is not picked up by that retry.
        SharedPreferences sp = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        final String hash = sp.getString("hash", "");

        final Dialog dialogNoContent = AppUtils.buildPopupDialog(mContext, "",
                mContext.getString(R.string.no_content_message),
                mContext.getString(R.string.no_content_retry),
                mContext.getString(R.string.login_close_session), R.drawable.ic_popup_alert,
                false, false, false, false);

        // These button ids come from the layout that AppUtils.buildPopupDialog inflates. The
        // listeners below assume both buttons exist.
        Button okButton = dialogNoContent.findViewById(R.id.but_ok);
        Button cancelButton = dialogNoContent.findViewById(R.id.but_cancel);

        okButton.setOnClickListener(v -> {
            dialogNoContent.dismiss();
            // Retry the update check with the current session hash
            globalFunctions.callJSFunctionNewThread("webservice.sincro" + ".init_checkUpdates(\"" + hash + "\");");
        });

        cancelButton.setOnClickListener(v -> {
            dialogNoContent.dismiss();
            // The session is closed before deciding where to go. Both branches below run after
            // closeSession().
            closeSession();

            if (AppUtils.isEssentialsAccount(mContext)) // Essentials accounts skip the first login screen
                ((Activity) mContext).finish();
            else
                viewFirstLogin();
        });

        dialogNoContent.show();
    }
}
