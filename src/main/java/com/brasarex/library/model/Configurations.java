/*
 * Holds per-module configuration objects read from a JSON string, and gathers static helpers for
 * field validation and small display preferences. newInstance loads that JSON from the private
 * "settings" preferences, parses it through parseConfigurations, and returns the one module object
 * whose key matches the requested name. The preference getters read a base value from "settings"
 * and let a value stored in "sessio" override it, while the setters write only to "sessio". The
 * other statics check numbers and e-mail lists and cap the length of an EditText.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.widget.EditText;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Configurations implements Serializable {
    /**
     * Fallbacks used by the getters below when neither preferences file holds the matching key.
     */
    public static final boolean DEFAULT_SHOW_ACTION_BAR_LOGO = true;
    public static final boolean DEFAULT_CENTERED_ACTION_BAR_LOGO = false;
    public static final boolean DEFAULT_ADVANCED_FILTERS_RESET_AND_FILTER_BUTTON = false;
    private static final String LOG_TAG = "Configurations";
    private static final boolean DEFAULT_SHOW_NOTIFICATIONS = true;

    @Expose
    @SerializedName("CLIENTS")
    private ClientConfigurations clientConfigurations;
    @Expose
    @SerializedName("DASHBOARD_APP_KPI_SALES")
    private CommercialDataConfigurations commercialDataConfigurations;
    @Expose
    @SerializedName("DOCS")
    private OutboxConfigurations outboxConfigurations;
    @Expose
    @SerializedName("ORDERS")
    private OrderConfigurations orderConfigurations;
    @Expose
    @SerializedName("TASKS")
    private TaskConfigurations taskConfigurations;
    @Expose
    @SerializedName("PRODUCTS")
    private ModuleConfigurations productConfigurations;
    @Expose
    @SerializedName("FAVORITES")
    private ModuleConfigurations favoriteConfigurations;
    @Expose
    @SerializedName("BOOKS")
    private ModuleConfigurations bookConfigurations;
    @Expose
    @SerializedName("PORTFOLIO")
    private ModuleConfigurations portfolioConfigurations;
    @Expose
    @SerializedName("PROJECTS_APP")
    private ModuleConfigurations projectsConfigurations;
    @Expose
    @SerializedName("COLLECTIONS")
    private ModuleConfigurations collectionsConfigurations;

    /**
     * Gson builds the object through this no-argument constructor, so modules whose keys are
     * missing from the JSON keep these non-null defaults. Products and portfolio start as
     * subclasses, but a PRODUCTS or PORTFOLIO key in the JSON is read into the declared
     * ModuleConfigurations type and replaces them.
     */
    public Configurations() {
        clientConfigurations = new ClientConfigurations();
        commercialDataConfigurations = new CommercialDataConfigurations();
        outboxConfigurations = new OutboxConfigurations();
        orderConfigurations = new OrderConfigurations();
        taskConfigurations = new TaskConfigurations();
        productConfigurations = new ProductConfigurations();
        favoriteConfigurations = new ModuleConfigurations();
        bookConfigurations = new ModuleConfigurations();
        portfolioConfigurations = new PortfolioConfigurations();
        projectsConfigurations = new ModuleConfigurations();
        collectionsConfigurations = new ModuleConfigurations();
    }

    /**
     * Parses the stored JSON on every call, so a value saved under "settings_configurations" is
     * seen by the next call. The name is compared ignoring case, so "clients" and "CLIENTS" both
     * return the client object; a name matching none of the eleven keys is logged and gives null,
     * so callers must check for null.
     */
    public static ModuleConfigurations newInstance(MyActivity myActivity, String module) {
        SharedPreferences sharedPreferences = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Configurations configurations = Configurations.parseConfigurations(sharedPreferences.getString("settings_configurations", "{}"));

        if (module.equalsIgnoreCase("CLIENTS")) {
            return configurations.getClientConfigurations();
        } else if (module.equalsIgnoreCase("DASHBOARD_APP_KPI_SALES")) {
            return configurations.getCommercialDataConfigurations();
        } else if (module.equalsIgnoreCase("DOCS")) {
            return configurations.getOutboxConfigurations();
        } else if (module.equalsIgnoreCase("ORDERS")) {
            return configurations.getOrderConfigurations();
        } else if (module.equalsIgnoreCase("TASKS")) {
            return configurations.getTaskConfigurations();
        } else if (module.equalsIgnoreCase("PRODUCTS")) {
            return configurations.getProductConfigurations();
        } else if (module.equalsIgnoreCase("FAVORITES")) {
            return configurations.getFavoriteConfigurations();
        } else if (module.equalsIgnoreCase("BOOKS")) {
            return configurations.getBookConfigurations();
        } else if (module.equalsIgnoreCase("PORTFOLIO")) {
            return configurations.getPortfolioConfigurations();
        } else if (module.equalsIgnoreCase("PROJECTS_APP")) {
            return configurations.getProjectsConfigurations();
        } else if (module.equalsIgnoreCase("COLLECTIONS")) {
            return configurations.getCollectionsConfigurations();
        }

        LogCp.e(LOG_TAG, "Module not found: " + module);
        return null;
    }

    /**
     * Empty or whitespace-only text returns true without parsing. Otherwise the untrimmed text
     * must parse as an int: "42" and "-7" pass, " 42" fails on the space, and "3000000000" fails
     * because it is beyond the int range.
     */
    public static boolean checkIsNumber(String value) {
        try {
            if (!value.trim().isEmpty()) {
                Integer.parseInt(value);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean checkIsEmail(String value, boolean multipleEmails) {
        if (!value.trim().isEmpty()) {
            if (multipleEmails) {
                String[] emailsArray = value.split("[,;]");
                for (int i = 0; i < emailsArray.length; i++) {
                    if (!Configurations.checkIsEmail(emailsArray[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                return Configurations.checkIsEmail(value);
            }
        } else {
            return true;
        }
    }

    private static boolean checkIsEmail(String email) {
        final String EMAIL_PATTERN =
                "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+" + "@"
                        + "((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * A positive maxLength replaces every input filter already on the field with this single
     * length filter; zero or a negative value leaves the field's filters as they were.
     */
    public static void setMaxSizeField(EditText mEditText, int maxLength) {
        if (maxLength > 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            mEditText.setFilters(filterArray);
        }
    }

    /*GCM Configuration*/

    public static boolean getShowNotificationsConfiguration(Context context) {
        final String GCM_PREFERENCES = "spGcmPreferences";
        // Notification display lives in its own "spGcmPreferences" file and is true when never
        // saved; the setter below writes the same key there.
        return context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE).getBoolean("gcmShowNotifications", DEFAULT_SHOW_NOTIFICATIONS);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences hold the new value at
     * once, so an immediate getter call sees it.
     */
    public static void setShowNotificationsConfiguration(Context context, boolean value) {
        final String GCM_PREFERENCES = "spGcmPreferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("gcmShowNotifications", value);
        editor.apply();
    }

    /*Logo in ActionBar configuration*/

    public static boolean getShowActionBarLogoConfiguration(Context context) {
        // Two-level lookup: the "settings" value, or true when absent, becomes the default for the
        // "sessio" read, so a value saved by the setter wins. For example, "settings" holding
        // false with nothing in "sessio" gives false; after saving true in "sessio" the result is
        // true.
        boolean showActionBarLogo = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("show_action_bar_logo", DEFAULT_SHOW_ACTION_BAR_LOGO);
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getBoolean("show_action_bar_logo", showActionBarLogo);
    }

    /**
     * Writes only the "sessio" override, leaving the "settings" value untouched.
     */
    public static void setShowActionBarLogoConfiguration(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_action_bar_logo", value);
        editor.apply();
    }

    /*Logo in ActionBar configuration*/
    public static boolean getCenteredActionBarLogoConfiguration(Context context) {
        // Same two-level lookup as the logo visibility, with false when neither file has the key.
        boolean centeredActionBarLogo = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("centered_action_bar_logo", DEFAULT_CENTERED_ACTION_BAR_LOGO);
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getBoolean("centered_action_bar_logo", centeredActionBarLogo);
    }

    /*Advanced filters reset and filter button */

    public static boolean getShowAdvancedFiltersResetAndFilterButton(Context context) {
        // Same two-level lookup: "sessio" overrides "settings", and false applies when neither
        // holds the key.
        boolean showAdvancedFiltersResetAndFilterButton = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("advanced_filters_reset_and_filter_button", DEFAULT_ADVANCED_FILTERS_RESET_AND_FILTER_BUTTON);
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getBoolean("advanced_filters_reset_and_filter_button", showAdvancedFiltersResetAndFilterButton);
    }

    public static void setShowAdvancedFiltersResetAndFilterButton(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("advanced_filters_reset_and_filter_button", value);
        editor.apply();
    }

    public ClientConfigurations getClientConfigurations() {
        return clientConfigurations;
    }

    public CommercialDataConfigurations getCommercialDataConfigurations() {
        return commercialDataConfigurations;
    }

    public OutboxConfigurations getOutboxConfigurations() {
        return outboxConfigurations;
    }

    public OrderConfigurations getOrderConfigurations() {
        return orderConfigurations;
    }

    public TaskConfigurations getTaskConfigurations() {
        return taskConfigurations;
    }

    public ModuleConfigurations getProductConfigurations() {
        return productConfigurations;
    }

    public ModuleConfigurations getFavoriteConfigurations() {
        return favoriteConfigurations;
    }

    public ModuleConfigurations getBookConfigurations() {
        return bookConfigurations;
    }

    public ModuleConfigurations getPortfolioConfigurations() {
        return portfolioConfigurations;
    }

    public ModuleConfigurations getProjectsConfigurations() {
        return projectsConfigurations;
    }

    public ModuleConfigurations getCollectionsConfigurations() {
        return collectionsConfigurations;
    }

    /**
     * Gson fills the object by reflection from the text returned by GsonParser.validateJsonString.
     * The custom adapters are registered for both the boxed and primitive forms of int, double and
     * boolean, plus String, so either form of a field is read through the same adapter.
     */
    public static Configurations parseConfigurations(String data) {
        data = GsonParser.validateJsonString(data, GsonParser.JSON_OBJECT_TYPE);
        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(data, Configurations.class);
    }
}
