/*
 * Base activity for the orders module. On creation it builds a products filter, an orders filter
 * and the "ORDERS" module configurations, and getters expose them. Static helpers read order
 * settings from the private "orders_settings" preferences; most values are stored as strings and
 * turned into booleans or numbers in each helper, with its own default and case rule.
 * executeAsyncTask starts a CarritoAsyncTask bound to the active client and order unless the
 * activity is finishing. In this class the JS callback methods do nothing or only log.
 */
package com.brasarex.library.activities.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.model.PromotionBenefit;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.CarritoAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends MyActivity {

    public static final int DELAY_ADD_LINE = 0;
    /**
     * Error codes are public constants; no method in this class reads them.
     */
    public static final int ERROR_CODE_HANDLED_BY_JS = 2;
    public static final int ERROR_CODE_PRODUCT_NOT_FOUND = 1;
    public static final int ERROR_CODE_PRODUCT_RESERVABLE = 3;
    public static final int ERROR_CODE_PRODUCT_SELLABLE = 4;
    public static final String GET_PRODUCT_GROUPED_TYPES = "getProductGroupedTypes";
    public static final String GET_PRODUCT_GROUPED_TYPE_PRODUCTS = "getProductGroupedTypeProducts";
    private static final String LOG_TAG = "OrdersActivity";
    public static final int MAX_RECEIVERS = 4;
    /**
     * Of the comparison operators, only OPERATOR_GREATER_THAN_OR_EQUAL is read here, as the
     * default of getOrdersOperator.
     */
    public static final String OPERATOR_GREATER_THAN = ">";
    public static final String OPERATOR_GREATER_THAN_OR_EQUAL = ">=";
    public static final String OPERATOR_LESS_THAN = "<";
    public static final String OPERATOR_LESS_THAN_OR_EQUAL = "<=";
    public static final String OPERATOR_NOT_EQUAL = "!=";
    public static final String SAVE_BUNDLE = "saveBundle";

    /**
     * Both filters and the configurations are null until onCreate runs; the getters return
     * whatever is set at that point.
     */
    protected ProductsFilter productsFilter;
    protected ModuleConfigurations orderConfigurations;

    /**
     * Holds only the most recently started task; each executeAsyncTask call replaces it, and the
     * earlier task is not cancelled here.
     */
    protected CarritoAsyncTask asyncTask;
    protected OrdersFilter ordersFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, with this activity as the context.
        productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, this);
        ordersFilter = new OrdersFilter(OrdersFilter.PROFILE_ORDER_TYPES, this);
        orderConfigurations = Configurations.newInstance(this, "ORDERS");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getModuleCurrentOrientation(int defaultValue) {
        // The saved orientation lives in the same "orders_settings" file as every other setting
        // here.
        SharedPreferences spOrders = getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        return spOrders.getInt("orders_current_orientation", defaultValue);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void executeAsyncTask(Fragment fragment, String ws, boolean retry) {
        // While finishing, no task is created and asyncTask keeps its previous value.
        if (!this.isFinishing()) {
            // The client and order are read at call time, so the task works on whatever is active
            // at that moment.
            asyncTask = new CarritoAsyncTask(fragment, this, getGlobalFunctions(), getActiveClient(),
                getActiveOrder(), ws, retry);
            asyncTask.execute();
        }
        else {
            LogCp.d(LOG_TAG, "executeAsyncTask not done - Activity is finishing");
        }
    }

    /**
     * Returns true only when the STOCK module is present.
     */
    public static boolean refreshAfterDelete(MyActivity activity) { return activity.hasModule("STOCK"); }

    // ! ORDER CONFIGURE ---------------------------------------------------------------------------

    public static double getOrdersMinImport(final Context context, final ClientObject client) {
        double ordersMinImport;
        // A client's own minimum wins; the stored setting is used only with no client. The stored
        // string "12.5" gives 12.5, a missing one gives 0.0, and a non-numeric one makes
        // Double.parseDouble throw NumberFormatException.
        if (client != null) {
            ordersMinImport = client.getOrdersMinImport();
        } else {
            String minImport = context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
                getString("orders_min_import", "0");
            ordersMinImport = Double.parseDouble(minImport);
        }
        return ordersMinImport;
    }

    public static String getOrdersOperator(final Context context) {
        // A missing setting gives ">=".
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
            getString("orders_min_import_operator", OPERATOR_GREATER_THAN_OR_EQUAL);
    }

    public static boolean getOrdersMinImportRestrictive(final Context context) {
        // Only the exact, case-sensitive string "true" counts, so "TRUE" gives false while a
        // missing setting gives true.
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
            getString("orders_min_import_restrictive", "true").equals("true");
    }

    public static String getOrdersMinImportMessage(Context context) {
        return  context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
            getString("orders_min_import_info_msg", "");
    }

    public static List<String> getAvailableReadProductOptions(final Context context) {
        // Entries that are blank after trimming are dropped, but kept entries are not trimmed: "a,
        // ,b " gives [a, b ]. An empty setting splits to one empty entry and so yields an empty
        // list.
        List<String> readProductOptions = new ArrayList<>();

        SharedPreferences spOrders = context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        String readProductOptionsCSV = spOrders.getString("orders_read_product", "");
        String[] aux = readProductOptionsCSV.split(",");
        for (int i = 0; i < aux.length; i++) {
            String str = aux[i];
            if (!str.trim().isEmpty()) {
                readProductOptions.add(str);
            }
        }

        LogCp.d(LOG_TAG, "Available read product options: " + readProductOptions.toString());
        return readProductOptions;
    }

    public static boolean isMinQuantityMultiple(final Context context) {
        // Case-insensitive; a missing setting gives false.
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
            getString(AppConstants.SP_ORDERS_LINE_MIN_QUANTITY_MULTIPLES, "false").equalsIgnoreCase("true");
    }

    public static boolean isDeliveryWithoutZone(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).
            getString("orders_delivery_no_zone", "false").equalsIgnoreCase("true");
    }

    public static int getOrdersHistoryDefaultDays(final Context context) {
        SharedPreferences spOrders = context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        // A missing setting gives -3; a non-integer string makes Integer.valueOf throw
        // NumberFormatException.
        String aux = spOrders.getString("orders_history_default_days",
            Integer.toString(-3));
        return Integer.valueOf(aux);
    }

    public static boolean showOrderDeliveryDate(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).getString(
            "orders_show_delivery_date", "false").equals("true");
    }

    /**
     * Inverted flag: the date is editable only when the disable setting is exactly "false", so
     * "FALSE" or any other value makes it read-only.
     */
    public static boolean editableOrderDeliveryDate(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).getString(
            "orders_disabled_edit_delivery_date", "false").equals("false");
    }

    public static int getOrdersDeliveryDateOffset(final Context context) {
        // Default offset is 0; unlike getAddUnitsDelay, a non-integer value throws instead of
        // falling back.
        String value = context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_default_delivery_date", "0");
        return Integer.valueOf(value);
    }

    public static boolean orderDeliveryDateModifiedInternalNote(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_delivery_date_modified_internal_note", "false")
            .equalsIgnoreCase("true");
    }

    /**
     * Inverted: true only when the "create with client selected" setting is "false" in any case;
     * the default "true" gives false.
     */
    public static boolean orderCanBeCreatedWithoutClient(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_create_with_client_selected", "true")
            .equalsIgnoreCase("false");
    }

    /**
     * Inverted: true only when the disable-change setting is "false" in any case; the default
     * "true" gives false.
     */
    public static boolean orderClientCanBeChanged(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_disabled_change_client", "true")
            .equalsIgnoreCase("false");
    }

    protected static boolean newTaskAfterSubmit(final Context context) {
        return context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_report_after_submit", "false")
            .equalsIgnoreCase("true");
    }

    /**
     * False whenever the DISCOUNTS module is absent; with it, the calculator shows unless the
     * hidden flag is anything other than the exact string "false".
     */
    public static boolean showDiscountCalculator(MyActivity activity) {
        boolean result = false;
        if (activity.hasModule("DISCOUNTS")) {
            String calculatorModeAux = activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
                .getString("orders_hidden_discount_calculator", "false");
            result = calculatorModeAux.equals("false");
        }
        return result;
    }

    public static boolean showAddUnitsLoadingDiscountCalculator(MyActivity activity) {
        // A missing setting gives true.
        return activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
            .getString("orders_show_add_units_loading", "true")
            .equalsIgnoreCase("true");
    }

    /**
     * Any parse failure is logged and the result falls back to DELAY_ADD_LINE, so "abc" gives 0.
     */
    public static int getAddUnitsDelay(MyActivity activity) {
        int delay = DELAY_ADD_LINE;
        try {
            SharedPreferences spOrders = activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
            String value = spOrders.getString("orders_add_units_delay", String.valueOf
                (DELAY_ADD_LINE));
            delay = Integer.valueOf(value);
        } catch (Exception e) {
            LogCp.w(LOG_TAG, "getAddUnitsDelay invalid config value: " + e.getMessage());
        }
        return delay;
    }

    //<editor-fold desc="// ! JS Functions">

    public void addListElements(List<BrasaRexObject> mArrayList) {

    }

    /**
     * The JS-facing callbacks below store nothing; they are empty or only log what they receive.
     */
    public void resultNewOrder(Order order) {

    }

    public void setOrderClientDetail(final ClientObject client){
        LogCp.d(LOG_TAG, "Client obtained from JS: " + client.getId());
    }

    public void resultApplyPromotionGift(int status) {  }

    public void promotionApplied(boolean modifyFocus) {  }

    public void orderSubmitted(boolean modifyFocus) {  }

    public void orderSaved(Order order) {

    }

    public void updateSelectedOrderClient(ClientObject client) {

    }

    /**
     * A null order is logged as an error; neither branch keeps the order.
     */
    public void setOrder(Order order) {
        if(order == null) {
            LogCp.e(LOG_TAG, "setOrder - Order is null");
        } else {
            LogCp.d(LOG_TAG, "Order obtained from JS: " + order.getOrderId());
        }
    }

    public void setTotalSearchResults(int results) {
    }

    public void setTotalProductsResult(int totalProducts) {
    }

    public void resultSetOrderDeliveryDate(long time) {
    }

    public void resultApplyPromotion(int result, List<PromotionBenefit> promotionBenefits) {
    }

    //</editor-fold desc="// ! JS Functions">

    public CarritoAsyncTask getAsyncTask() {
        // Null until the first executeAsyncTask call made while the activity is not finishing.
        return asyncTask;
    }

    public ProductsFilter getProductsFilter() {
        return productsFilter;
    }

    public OrdersFilter getOrdersFilter() {
        return ordersFilter;
    }
}
