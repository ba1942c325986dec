/*
 * Static helpers that choose the catalog product list defaults. The view type and sort order are
 * resolved in three steps: the "sessio" preferences first, then "catalog_settings", then a
 * built-in constant. The setters write only to "sessio", so a choice made by the user overrides
 * the configured default. The stock default is read from "catalog_settings" alone.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ProductConfigurations extends ModuleConfigurations {

    public static final String DEFAULT_VIEW_TYPE = "grid";
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_ORDER_BY = false;
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_ACTIONS = false;
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_NAME = false;
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_REFERENCE = false;
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_PRICE = false;
    /**
     * Attributes is the only top bar element hidden by default.
     */
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_ATTRIBUTES = true;
    public static final boolean HIDDEN_VIEW_PRODUCTS_TOP_BAR_SEARCH_BAR = false;


    private final static String LOG_TAG = "ProductConfigurations";

    /**
     * For example, if "sessio" holds "list", that is returned. Otherwise the "catalog_settings"
     * value is returned, and if that is missing too, "grid".
     */
    public static String getDefaultViewType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        String staticDefault = sharedPreferences.getString("catalog_products_default", DEFAULT_VIEW_TYPE);
        String viewTypeSession = context.getSharedPreferences("sessio", Context.MODE_PRIVATE)
                .getString("catalog_products_default", staticDefault);
        return viewTypeSession;
    }

    /**
     * Stores the type's code in the session preferences. apply writes to disk asynchronously, but
     * later reads in the same process already see the new value.
     */
    public static void setDefaultViewType(Context context, ProductsListViewType type) {
        context.getSharedPreferences("sessio", Context.MODE_PRIVATE).edit()
                .putString("catalog_products_default", type.getCode())
                .apply();
    }

    /**
     * Resolved the same way as the view type, with "standard" as the last fallback.
     */
    public static String getDefaultOrderBy(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        String sortBy = sharedPreferences.getString("catalog_products_order_by_default", "standard");
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE)
                .getString("catalog_products_order_by_default", sortBy);
    }

    public static void setDefaultOrderBy(Context context, OrderByItem item) {
        context.getSharedPreferences("sessio", Context.MODE_PRIVATE).edit()
                .putString("catalog_products_order_by_default", item.getCode())
                .apply();
    }


    /**
     * Only the exact string "true" gives true; a missing value falls back to "false".
     */
    public static boolean getDefaultHasStock(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        String hasStockDefault = sharedPreferences.getString("catalog_products_has_stock", "false");
        return hasStockDefault.equals("true");
    }

}
