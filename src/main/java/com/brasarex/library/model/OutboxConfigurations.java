/*
 * Keeps field settings for the outbox module in the inherited fieldConfigurations list and answers
 * lookups by field code. isRequired and addDefaultFieldConfigurationIfNoExists both scan that list
 * by code. A default is therefore added only when no entry with that code exists, and later
 * defaults for the same code are ignored. The overridden dashboard getters each return a fixed
 * pair of setting key and flag.
 */
package com.brasarex.library.model;

import androidx.core.util.Pair;

public class OutboxConfigurations extends ModuleConfigurations {

    private static final String LOG_TAG = "OutboxConfigurations";

    public static final String DOCORDER_SUBJECT = "docorder_subject";
    public static final String DOCORDER_WITHOUT_PRICES = "docorder_without_prices";

    /**
     * These are public, static and not final, so any code can change them, and every instance sees
     * the change.
     */
    public static boolean HIDDEN_NEW_DOCORDER_SUBJECT = true;
    public static boolean HIDDEN_EDIT_DOCORDER_SUBJECT = true;
    public static boolean HIDDEN_VIEW_DOCORDER_SUBJECT = true;

    public static boolean HIDDEN_NEW_DOCORDER_WITHOUT_PRICES = true;
    public static boolean HIDDEN_EDIT_DOCORDER_WITHOUT_PRICES = true;
    public static boolean HIDDEN_VIEW_DOCORDER_WITHOUT_PRICES = true;

    public static boolean REQUIRED_DOCORDER_SUBJECT = false;
    public static boolean REQUIRED_DOCORDER_WITHOUT_PRICES = false;

    /**
     * The first entry whose code equals fieldCode decides; an unknown code counts as not required.
     */
    public boolean isRequired(String fieldCode) {
        for(FieldConfiguration fieldConfiguration: fieldConfigurations) {
            if(fieldConfiguration.getCode().equals(fieldCode)) {
                return fieldConfiguration.isRequired();
            }
        }
        return false;
    }

    /**
     * The action string picks the one hidden flag that gets the hidden value: "hiddenNew",
     * "hiddenView" or "hiddenEdit". Any other action still adds the entry with its required flag
     * but sets no hidden flag. If this is called twice for one code with different actions, only
     * the first call's settings are kept.
     */
    public void addDefaultFieldConfigurationIfNoExists(String fieldCode, String action, boolean hidden, boolean required) {
        if(!existsField(fieldCode)) {
            FieldConfiguration fieldConfiguration = new FieldConfiguration(fieldCode, required);
            switch (action) {
                case "hiddenNew":
                    fieldConfiguration.setHiddenNew(hidden);
                    break;
                case "hiddenView":
                    fieldConfiguration.setHiddenView(hidden);
                    break;
                case "hiddenEdit":
                    fieldConfiguration.setHiddenEdit(hidden);
                    break;
            }
            fieldConfigurations.add(fieldConfiguration);
        }
    }

    private boolean existsField(String fieldCode) {
        for(FieldConfiguration fieldConfiguration: fieldConfigurations) {
            if(fieldConfiguration.getCode().equals(fieldCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pairs for sales, sales products and the summary years table carry true; every docorders
     * pair carries false.
     */
    @Override
    public Pair<String, Boolean> getDashboardSales() {
        return new Pair<>("dashboard_app_sales", true);
    }

    @Override
    public Pair<String, Boolean> getDashboardSalesProducts() {
        return new Pair<>("dashboard_app_sales_products", true);
    }

    @Override
    public Pair<String, Boolean> getDashboardOutboxTopProducts() {
        return new Pair<>("dashboard_app_docorders_top_products", false);
    }

    @Override
    public Pair<String, Boolean> getDashboardOutboxTopFiles() {
        return new Pair<>("dashboard_app_docorders_top_files", false);
    }

    @Override
    public Pair<String, Boolean> getOutboxDetailTopProducts() {
        return new Pair<>("docorder_detail_top_products", false);
    }

    @Override
    public Pair<String, Boolean> getOutboxDetailTopFiles() {
        return new Pair<>("docorder_detail_top_files", false);
    }

    @Override
    public Pair<String, Boolean> getCommDataSummaryOutboxesSentYear() {
        return new Pair<>("dashboard_app_docorders_sent_year", false);
    }

    @Override
    public Pair<String, Boolean> getCommDataSummaryOutboxesNumOpenedYear() {
        return new Pair<>("dashboard_app_docorders_num_opened_year", false);
    }

    @Override
    public Pair<String, Boolean> getCommDataSummaryOutboxesLastSent() {
        return new Pair<>("dashboard_app_docorders_last_sent", false);
    }

    @Override
    public Pair<String, Boolean> getCommDataSummaryOutboxesLastOpened() {
        return new Pair<>("dashboard_app_docorders_last_opened", false);
    }

    @Override
    public Pair<String, Boolean> getDashboardSummaryYearsTable() {
        return new Pair<>("dashboard_summary_years_table", true);
    }

    @Override
    public Pair<String, Boolean> getCommDataOutboxChart() {
        return new Pair<>("dashboard_app_docorders_chart", false);
    }
}
