/*
 * Holds field and section configuration entries, mapped by Gson under the names "fields" and
 * "sections", and answers lookups by field code, optionally per client type, falling back to a
 * caller-supplied default when nothing matches. Every per-field lookup goes through
 * findFieldConfiguration, which prefers an entry for the given client type, then a generic one,
 * and otherwise returns a blank entry whose empty code callers read as "not configured". Section
 * lookups scan the section list by code alone and take no client type. It also walks an Android
 * view tree to check required TextViews, and for the first empty one it marks the row selected,
 * focuses it and shows a toast naming the sibling label.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance also writes both lists, so every element they hold must itself
 * be serializable.
 */
public class ModuleConfigurations implements Serializable {

    /**
     * Tag passed to LogCp.d by the two required-field error methods.
     */
    private static final String LOG_TAG = "ModuleConfigurations";
    private static final String FIELDS = "fields";
    private static final String SECTIONS = "sections";

    /**
     * Each pair couples a configuration code with a Boolean; this class only hands the pairs out
     * through getters and never reads either part itself.
     */
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY = new Pair<>("dashboard_app_summary", false);
    public static final Pair<String, Boolean> DASHBOARD_SALES = new Pair<>("dashboard_app_sales", false);
    public static final Pair<String, Boolean> DASHBOARD_SALES_CHART_DISPLAY_UNIT_FILTER = new Pair<>("dashboard_app_sales_chart_display_unit_filter", true);
    public static final Pair<String, Boolean> DASHBOARD_PRODUCTS_CHART_DISPLAY_UNIT_FILTER = new Pair<>("dashboard_app_products_chart_display_unit_filter", true);

    public static final Pair<String, Boolean> DASHBOARD_SALES_PRODUCTS = new Pair<>("dashboard_app_sales_products", false);
    public static final Pair<String, Boolean> DASHBOARD_PENDING = new Pair<>("dashboard_app_orders_pending", true);
    public static final Pair<String, Boolean> DASHBOARD_DEPOSIT = new Pair<>("dashboard_app_orders_credit_note", true);
    public static final Pair<String, Boolean> DASHBOARD_PAYMENTS = new Pair<>("dashboard_app_payment_dues", true);
    private static final Pair<String, Boolean> DASHBOARD_OUTBOX_TOP_PRODUCTS = new Pair<>("dashboard_app_docorders_top_products", true);
    private static final Pair<String, Boolean> DASHBOARD_OUTBOX_TOP_FILES = new Pair<>("dashboard_app_docorders_top_files", true);

    private static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE = new Pair<>("dashboard_summary_years_table", false);
    private static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_DISPLAY_UNIT_FILTER = new Pair<>("dashboard_summary_years_table_display_unit_filter", true);

    public static final Pair<String, Boolean> OUTBOX_DETAIL_PORTFOLIO = new Pair<>("docorder_detail_portfolio", false);
    private static final Pair<String, Boolean> OUTBOX_DETAIL_TOP_PRODUCTS = new Pair<>("docorder_detail_top_products", true);
    private static final Pair<String, Boolean> OUTBOX_DETAIL_TOP_FILES = new Pair<>("docorder_detail_top_files", true);

    public static final Pair<String, Boolean> PROMOTIONS = new Pair<>("promotions", true);

    public static final Pair<String, Boolean> COMM_DATA_SUMMARY_TASKS_VISITS_YEAR = new Pair<>("dashboard_app_tasks_visits_year", true);
    public static final Pair<String, Boolean> COMM_DATA_SUMMARY_TASKS_VISITS_MONTH = new Pair<>("dashboard_app_tasks_visits_month", true);
    public static final Pair<String, Boolean> COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT = new Pair<>("dashboard_app_tasks_visited_customers_percent", true);
    public static final Pair<String, Boolean> COMM_DATA_SUMMARY_TASKS_TOP_CLIENT = new Pair<>("dashboard_app_tasks_top_client", true);
    public static final Pair<String, Boolean> COMM_DATA_SUMMARY_TASKS_LAST_VISIT = new Pair<>("dashboard_app_tasks_last_visit", true);

    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS = new Pair<>("dashboard_summary_years_table_total_orders", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES = new Pair<>("dashboard_summary_years_table_total_credit_notes", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS = new Pair<>("dashboard_summary_years_table_billing_orders", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES = new Pair<>("dashboard_summary_years_table_credit_notes", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL = new Pair<>("dashboard_summary_years_table_billing_total", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER = new Pair<>("dashboard_summary_years_table_average_order", false);
    public static final Pair<String, Boolean> DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED = new Pair<>("dashboard_summary_years_table_billing_accumulated", false);

    private static final Pair<String, Boolean> DASHBOARD_TIMELINE = new Pair<>("dashboard_timeline", true);

    private static final Pair<String, Boolean> COMM_DATA_SUMMARY_OUTBOXES_SENT_YEAR = new Pair<>("dashboard_app_docorders_sent_year", true);
    private static final Pair<String, Boolean> COMM_DATA_SUMMARY_OUTBOXES_NUM_OPENED_YEAR = new Pair<>("dashboard_app_docorders_num_opened_year", true);
    private static final Pair<String, Boolean> COMM_DATA_SUMMARY_OUTBOXES_LAST_SENT = new Pair<>("dashboard_app_docorders_last_sent", true);
    private static final Pair<String, Boolean> COMM_DATA_SUMMARY_OUTBOXES_LAST_OPENED = new Pair<>("dashboard_app_docorders_last_opened", true);
    private static final Pair<String, Boolean> COMM_DATA_OUTBOX_CHART = new Pair<>("dashboard_app_docorders_chart", true);

    public static final String TOP_BAR = "top_bar";
    public static final String PRODUCTS_TOP_BAR = "products_top_bar";
    public static final String GRID_PHOTO = "grid_photo";
    public static final String LIST_PHOTO = "list_photo";
    public static final String GALLERY_PHOTO = "gallery_photo";
    public static final String ADVANCED_FILTERS = "advanced_filters";
    public static final String HISTORY_FAMILIES = "history_families";
    public static final String HISTORY_PRODUCTS = "history_products";

    public static final String SALES_PENDING = "sales_pending";
    public static final String SALES_PAYMENTS = "sales_payments";
    public static final String SALES_HISTORIC = "sales_historic";
    public static final String SALES_RETURN = "sales_return";

    /**
     * Starts as an empty list, so a fresh instance answers every lookup with the caller's default;
     * its Gson name comes from the FIELDS constant.
     */
    @Expose
    @SerializedName(FIELDS)
    protected List<FieldConfiguration> fieldConfigurations = new ArrayList<>();

    /**
     * Entries looked up by code in isSectionHidden and getSectionLabel; the first matching code
     * decides visibility, and no client type is involved.
     */
    @Expose
    @SerializedName("sections")
    protected List<SectionConfiguration> sectionConfigurations = new ArrayList<>();

    // An exact client type match wins; otherwise the generic (type 0) configuration is used
    private FieldConfiguration findFieldConfiguration(String code, int clientTypeId) {
        // This blank entry is returned when neither a type match nor a generic entry exists, and
        // callers detect that case by its empty code.
        FieldConfiguration fieldConfiguration = new FieldConfiguration();

        for (FieldConfiguration encodedFieldConfiguration : this.fieldConfigurations) {

            if (encodedFieldConfiguration.getCode().equals(code)) {

                if (encodedFieldConfiguration.getClientTypeType() == clientTypeId) {
                    return encodedFieldConfiguration;
                }

                // A later generic entry with the same code replaces an earlier one, so the last
                // one in list order wins. With clientTypeId 0 the first generic entry is returned
                // at once by the check above. Example: entries phone/type 0 then phone/type 2;
                // asking for type 2 gives the second, type 3 gives the first.
                if (encodedFieldConfiguration.getClientTypeType() == 0) {
                    fieldConfiguration = encodedFieldConfiguration;
                }
            }
        }
        return fieldConfiguration;
    }

    public boolean isFieldHidden(String field, String key, boolean defaultValue) {
        return isFieldHidden(field, key, 0, defaultValue);
    }

    /**
     * The key is passed through to the matched entry, which applies the caller's default for its
     * own lookup; the default is only used here when no entry exists for the code.
     */
    public boolean isFieldHidden(String field, String key, int clientTypeId, boolean defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            return fieldConfiguration.isFieldHidden(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean isSectionHidden(String field, boolean defaultValue) {
        for (SectionConfiguration sectionConfiguration : this.sectionConfigurations) {
            if (sectionConfiguration.getCode().equals(field)) {
                // Once a section with the code is found, its own flag is returned and the caller's
                // default is ignored, even if later sections share the code.
                return sectionConfiguration.isHidden();
            }
        }
        return defaultValue;
    }

    public boolean isNumberField(String field, String defaultFormat) {
        return isNumberField(field, 0, defaultFormat);
    }

    public boolean isNumberField(String field, int clientTypeId, String defaultFormat) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            // A configured field with a blank format keeps the caller's format, as an unconfigured
            // field does. For example, format "email" gives false whatever the caller's format.
            if (!fieldConfiguration.getFormat().trim().isEmpty()) {
                defaultFormat = fieldConfiguration.getFormat();
            }
        }
        // The comparison ignores case, so a configured format of "Number" or "NUMBER" also counts.
        return defaultFormat.equalsIgnoreCase("number");
    }

    public int getMaxSizeField(String field, int defaultValue) {
        return getMaxSizeField(field, 0, defaultValue);
    }

    public int getMaxSizeField(String field, int clientTypeId, int defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            // A matched entry's size is returned as is, whatever its value, so the default applies
            // only when no entry exists for the code.
            return fieldConfiguration.getMaxSize();
        }
        return defaultValue;
    }

    public boolean isReadOnly(String field, boolean defaultValue) {
        return isReadOnly(field, 0, defaultValue);
    }

    public boolean isReadOnly(String field, int clientTypeId, boolean defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            // As with the size lookup, a configured entry always decides, and the caller's default
            // matters only for an unconfigured code.
            return fieldConfiguration.isReadOnly();
        }
        return defaultValue;
    }

    public boolean isEmailField(String field, String defaultFormat) {
        return isEmailField(field, 0, defaultFormat);
    }

    public boolean isEmailField(String field, int clientTypeId, String defaultFormat) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            // Same rule as isNumberField: a blank configured format keeps the caller's format.
            if (!fieldConfiguration.getFormat().trim().isEmpty()) {
                defaultFormat = fieldConfiguration.getFormat();
            }
        }
        return defaultFormat.equalsIgnoreCase("email");
    }

    public String getDefaultValue(String field, String defaultValue) {
        return getDefaultValue(field, 0, defaultValue);
    }

    public String getDefaultValue(String field, int clientTypeId, String defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            // The configured value is returned even when it is empty; only a missing entry yields
            // the caller's default.
            return fieldConfiguration.getDefaultValue();
        }
        return defaultValue;
    }

    public String getFieldFormat(String field, String defaultValue) {
        return getFieldFormat(field, 0, defaultValue);
    }

    /**
     * Unlike isNumberField and isEmailField, a configured but blank format is returned unchanged
     * instead of falling back to the caller's format.
     */
    private String getFieldFormat(String field, int clientTypeId, String defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        if (!fieldConfiguration.getCode().isEmpty()) {
            return fieldConfiguration.getFormat();
        }
        return defaultValue;
    }

    public String getLabel(String field, String defaultValue) {
        return getLabel(field, 0, defaultValue);
    }

    public String getLabel(String field, int clientTypeId, String defaultValue) {
        FieldConfiguration fieldConfiguration = findFieldConfiguration(field, clientTypeId);
        // The label is tested without trimming, so a label of only spaces is returned, while
        // getSectionLabel trims before deciding.
        if (fieldConfiguration.getCode().isEmpty() || fieldConfiguration.getLabel().isEmpty()) {
            return defaultValue;
        }
        return fieldConfiguration.getLabel();
    }

    public String getSectionLabel(String field, String defaultValue) {
        for (SectionConfiguration sectionConfiguration : this.sectionConfigurations) {
            if (sectionConfiguration.getCode().equals(field)) {
                // A matching section with a blank label does not end the search, so a later
                // section with the same code and a real label can still supply it.
                if (!sectionConfiguration.getLabel().trim().isEmpty()) {
                    return sectionConfiguration.getLabel();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Depth-first walk that skips invisible and gone views together with their whole subtree. A
     * TextView whose String tag equals the value_required text, ignoring case, is checked; other
     * visible ViewGroups are searched in turn. It returns false at the first empty required field,
     * so only that one gets the error, focus and toast.
     */
    public boolean recursiveCheckFieldsView(ViewGroup view, Context context) {
        for (int i = 0; i < view.getChildCount(); i++) {

            View v = view.getChildAt(i);

            if (v.getVisibility() == View.VISIBLE) {
                // The tag test comes before the ViewGroup test, so a matching required TextView is
                // checked itself and not descended into.
                if ((v.getTag() instanceof String) && v instanceof TextView && context.getString(R.string.value_required).equalsIgnoreCase((String) v.getTag())) {

                    if (!checkField(v, context))
                        return false;
                } else if (v instanceof ViewGroup) {
                    if (!recursiveCheckFieldsView((ViewGroup) v, context))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Expects valueView to be a TextView; a view without a ViewGroup parent is never checked and
     * passes. Text is not trimmed, so a value of spaces counts as filled.
     */
    public boolean checkField(View valueView, Context context) {
        String fieldName;

        if (valueView.getParent() instanceof ViewGroup) {

            ViewGroup parent = ((ViewGroup) valueView.getParent());

            if (((TextView) valueView).getText().toString().isEmpty()) {
                fieldName = "";
                // Sibling tags are cast to String, so each sibling's tag must be a String or null;
                // a null tag never matches. If several siblings carry the label tag, the last one
                // gives the name, and with none the name stays empty.
                for (int childPos = 0; childPos < parent.getChildCount(); childPos++) {
                    View child = parent.getChildAt(childPos);
                    if (context.getString(R.string.label).equalsIgnoreCase((String) child.getTag())) {
                        fieldName = ((TextView) child).getText().toString();
                    }
                }
                requiredFieldError(fieldName, valueView, (ViewGroup) valueView.getParent(), context);
                return false;
            } else {
                // Clearing the selection undoes the highlight that requiredFieldError sets on the
                // same parent when a field was empty on an earlier check.
                parent.setSelected(false);
            }
        }

        return true;
    }

    /**
     * Builds the message as the first required-field text, a space, the field name, a space, then
     * the second text. Example: a name "Email" sits between the two texts with one space on each
     * side. The parent is selected so the row can be shown as faulty before the field takes focus.
     */
    public void requiredFieldError(String fieldName, View focusView, ViewGroup parent, Context context) {
        LogCp.d(LOG_TAG, fieldName + " is empty");
        String errorMessage = context.getString(R.string.required_field_message_1) +
                " " + fieldName + " " + context.getString(R.string.required_field_message_2);

        parent.setSelected(true);
        focusView.requestFocus();
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same log line and message as requiredFieldError, but it changes no selection or focus, for
     * callers that have no view to mark.
     */
    public void requiredFieldErrorToast(Context context, String fieldName) {
        LogCp.d(LOG_TAG, fieldName + " is empty");
        String errorMessage = context.getString(R.string.required_field_message_1) + " " + fieldName + " " + context.getString(R.string.required_field_message_2);

        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches the view's String tag against entry codes ignoring case, unlike
     * findFieldConfiguration, and takes only an exact client type match from the list. Without one
     * it never falls back to a generic list entry: the caller's default is used if its type is 0,
     * otherwise a blank entry.
     */
    public FieldConfiguration fieldConfigurationByType(View valueView, FieldConfiguration defaultFieldConfig, int clientTypeId) {
        // Iterates through the getter, so it sees whatever list the setter last stored.
        for (FieldConfiguration elementFieldConfig : getFieldConfigurations()) {
            if (elementFieldConfig.getCode().equalsIgnoreCase((String) valueView.getTag())) {
                if (elementFieldConfig.getClientTypeType() == clientTypeId) {
                    return elementFieldConfig;
                }
            }
        }

        if (defaultFieldConfig.getClientTypeType() == 0) {
            return defaultFieldConfig;
        } else {
            return new FieldConfiguration();
        }
    }

    /**
     * The activity is used only to read the value tag text. The value tag set here comes from
     * R.string.value, while recursiveCheckFieldsView looks for R.string.value_required.
     */
    public void initField(MyActivity context, View layout, boolean showDefaultFieldConfig, View valueView, TextView labelView, String label) {
        layout.setVisibility(showDefaultFieldConfig ? View.VISIBLE : View.GONE);
        if (valueView != null)
            valueView.setTag(context.getString(R.string.value));
        if (labelView != null)
            labelView.setText(label);
    }

    // region getters and setters
    public List<FieldConfiguration> getFieldConfigurations() {
        return fieldConfigurations;
    }

    public void setFieldConfigurations(List<FieldConfiguration> fieldConfigurations) {
        // Stores the caller's list reference as given, so later changes to that list change the
        // lookups here.
        this.fieldConfigurations = fieldConfigurations;
    }

    public List<SectionConfiguration> getSectionConfigurations() {
        return sectionConfigurations;
    }

    public void setSectionConfigurations(List<SectionConfiguration> sectionConfigurations) {
        // Likewise keeps the caller's list itself, not a copy.
        this.sectionConfigurations = sectionConfigurations;
    }

    /**
     * Each getter returns the shared static pair, so all instances hand out the same objects.
     */
    public Pair<String, Boolean> getDashboardSummary() {
        return DASHBOARD_SUMMARY;
    }

    public Pair<String, Boolean> getDashboardSales() {
        return DASHBOARD_SALES;
    }

    public Pair<String, Boolean> getDashboardSalesProducts() {
        return DASHBOARD_SALES_PRODUCTS;
    }

    /**
     * This pair and several below are private constants, reachable from outside only through these
     * instance getters.
     */
    public Pair<String, Boolean> getDashboardOutboxTopProducts() {
        return DASHBOARD_OUTBOX_TOP_PRODUCTS;
    }

    public Pair<String, Boolean> getDashboardOutboxTopFiles() {
        return DASHBOARD_OUTBOX_TOP_FILES;
    }

    public Pair<String, Boolean> getOutboxDetailTopProducts() {
        return OUTBOX_DETAIL_TOP_PRODUCTS;
    }

    public Pair<String, Boolean> getOutboxDetailTopFiles() {
        return OUTBOX_DETAIL_TOP_FILES;
    }

    public Pair<String, Boolean> getCommDataSummaryTasksVisitsYear() {
        return COMM_DATA_SUMMARY_TASKS_VISITS_YEAR;
    }

    public Pair<String, Boolean> getCommDataSummaryTasksVisitsMonth() {
        return COMM_DATA_SUMMARY_TASKS_VISITS_MONTH;
    }

    public Pair<String, Boolean> getCommDataSummaryTasksVisitedCustomersPercent() {
        return COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT;
    }

    public Pair<String, Boolean> getCommDataSummaryTasksTopClient() {
        return COMM_DATA_SUMMARY_TASKS_TOP_CLIENT;
    }

    public Pair<String, Boolean> getCommDataSummaryTasksLastVisit() {
        return COMM_DATA_SUMMARY_TASKS_LAST_VISIT;
    }

    /**
     * Only the table pair and its display unit filter have getters; the per-column table pairs are
     * public constants read directly.
     */
    public Pair<String, Boolean> getDashboardSummaryYearsTable() {
        return DASHBOARD_SUMMARY_YEARS_TABLE;
    }

    public Pair<String, Boolean> getDashboardSummaryYearsTableDisplayUnitFilter() {
        return DASHBOARD_SUMMARY_YEARS_TABLE_DISPLAY_UNIT_FILTER;
    }

    public Pair<String, Boolean> getDashboardTimeline() {
        return DASHBOARD_TIMELINE;
    }

    public Pair<String, Boolean> getCommDataSummaryOutboxesSentYear() {
        return COMM_DATA_SUMMARY_OUTBOXES_SENT_YEAR;
    }

    public Pair<String, Boolean> getCommDataSummaryOutboxesNumOpenedYear() {
        return COMM_DATA_SUMMARY_OUTBOXES_NUM_OPENED_YEAR;
    }

    public Pair<String, Boolean> getCommDataSummaryOutboxesLastSent() {
        return COMM_DATA_SUMMARY_OUTBOXES_LAST_SENT;
    }

    public Pair<String, Boolean> getCommDataSummaryOutboxesLastOpened() {
        return COMM_DATA_SUMMARY_OUTBOXES_LAST_OPENED;
    }

    /**
     * Like the other outbox pairs above, this constant is private and exposed only here.
     */
    public Pair<String, Boolean> getCommDataOutboxChart() {
        return COMM_DATA_OUTBOX_CHART;
    }
    // endregion
}
