/*
 * Defines the setting keys for the sales, sales-by-product, clients, tasks and summary dashboard
 * views, and resolves their section settings. Plain String constants are bare keys, while Pair
 * constants couple a key with a Boolean flag. getSectionConfiguration searches the inherited
 * sectionConfigurations list by code and, when nothing matches, appends a new entry, so later
 * lookups of the same code return that entry. getItemsDisplayUnit is static and reads the chosen
 * display-unit symbol from the dashboard_settings preferences, without using any instance state.
 */
package com.brasarex.library.model;

import android.content.Context;

import androidx.core.util.Pair;

import org.json.JSONObject;

public class CommercialDataConfigurations extends ModuleConfigurations {
	/**
	 * When a key is passed to getSectionConfiguration, it matches a stored code regardless of
	 * letter case.
	 */
	public static final String SALES_SUMAS = "dashboard_app_sales_sum";
	
	public static final String SALES_FACTURACION = "dashboard_app_sales_billing";
	public static final String SALES_FACTURACION_LY = "dashboard_app_sales_billing_ly";
	public static final String SALES_TOTAL_LY = "dashboard_app_sales_total_ly";
	/**
	 * Holds the same text as SALES_SUMAS, so both constants address one setting and one section
	 * entry.
	 */
	public static final String SALES_RESTAS = "dashboard_app_sales_sum";
	public static final String SALES_ABONOS = "dashboard_app_sales_credit_notes";
	public static final String SALES_ABONOS_LY = "dashboard_app_sales_credit_notes_ly";
	public static final String SALES_TOTAL = "dashboard_app_sales_total";
	
	/**
	 * androidx Pair exposes the key as first and the Boolean as second, and only first is a
	 * setting key.
	 */
	public static final Pair<String, Boolean> SALES_PRODUCTS_FACTURACION_LY = new Pair<String, Boolean>("dashboard_app_sales_products_billing_ly", true);
	public static final Pair<String, Boolean> SALES_PRODUCTS_ABONOS_LY = new Pair<String, Boolean>("dashboard_app_sales_products_credit_notes_ly", true);
	public static final Pair<String, Boolean> SALES_PRODUCTS_TOTAL_LY = new Pair<String, Boolean>("dashboard_app_sales_products_total_ly", false);
	public static final Pair<String, Boolean> SALES_PRODUCTS_FACTURACION = new Pair<String, Boolean>("dashboard_app_sales_products_billing", true);
	public static final Pair<String, Boolean> SALES_PRODUCTS_ABONOS = new Pair<String, Boolean>("dashboard_app_sales_products_credit_notes", true);
	public static final Pair<String, Boolean> SALES_PRODUCTS_RESTAS = new Pair<String, Boolean>("dashboard_app_sales_products_sum", true);
	/**
	 * Holds the same key as SALES_PRODUCTS_RESTAS, with the same flag, so the two pairs differ
	 * only in name.
	 */
	public static final Pair<String, Boolean> SALES_PRODUCTS_SUMAS = new Pair<String, Boolean>("dashboard_app_sales_products_sum", true);
	public static final Pair<String, Boolean> SALES_PRODUCTS_TOTAL = new Pair<String, Boolean>("dashboard_app_sales_products_total", false);
	
	/**
	 * Difference keys against last year and against target, in absolute and percentage form, for
	 * sales and for sales by product.
	 */
	public static final String SALES_DIF_LY = "dashboard_app_sales_ly";
	public static final String SALES_DIF_TARGET = "dashboard_app_sales_target";
	public static final String SALES_DIF_PER_LY = "dashboard_app_sales_per_ly";
	public static final String SALES_DIF_PER_TARGET = "dashboard_app_sales_per_target";
	public static final String SALES_PRODUCTS_DIF_LY = "dashboard_app_sales_products_ly";
	public static final String SALES_PRODUCTS_DIF_TARGET = "dashboard_app_sales_products_target";
	public static final String SALES_PRODUCTS_DIF_PER_LY = "dashboard_app_sales_products_per_ly";
	public static final String SALES_PRODUCTS_DIF_PER_TARGET = "dashboard_app_sales_products_per_target";
	/**
	 * SALES_OBJETIVOS carries the same text as SALES_DIF_TARGET, and SALES_PRODUCTS_OBJETIVOS the
	 * same text as SALES_PRODUCTS_DIF_TARGET, so each pair of constants names one setting.
	 */
	public static final String SALES_OBJETIVOS = "dashboard_app_sales_target";
	public static final String SALES_PRODUCTS_OBJETIVOS = "dashboard_app_sales_products_target";
	public static final String SALES_VISITAS = "dashboard_app_sales_num_tasks";
	public static final String SALES_VISITAS_LY = "dashboard_app_sales_num_tasks_ly";
	public static final String SALES_PRODUCTS_VISITAS = "dashboard_app_sales_products_num_tasks";
	public static final String SALES_PRODUCTS_VISITAS_LY = "dashboard_app_sales_products_num_tasks_ly";
	
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_OBJETIVOS2 = new Pair<String, Boolean>("dashboard_app_user_monthly_target2", true);
	
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_ACCUMULATED = new Pair<String, Boolean>("dashboard_app_accumulated", true);
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_ACC_TARGET = new Pair<String, Boolean>("dashboard_app_acc_target", true);
	
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_CLIENTS_NUM_CUSTOMERS = new Pair<String, Boolean>("dashboard_app_clients_num_customers", true);
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_CLIENTS_NUM_PROSPECTUS = new Pair<String, Boolean>("dashboard_app_clients_num_prospectus", true);
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_CLIENTS_NUM_INDIRECTS = new Pair<String, Boolean>("dashboard_app_clients_num_indirects", true);
	
	public static final String COMM_DATA_SUMMARY_COBROS = "dashboard_app_paymentdue_pending";
	
	public static final String COMM_DATA_SUMMARY_OBJETIVOS = "dashboard_app_user_monthly_target";
	public static final String COMM_DATA_SUMMARY_FACTURACION = "dashboard_app_monthly_sales";
	public static final String COMM_DATA_SUMMARY_TOTAL = "dashboard_app_monthly_sales_total";
	public static final String COMM_DATA_SUMMARY_VISITAS = "dashboard_app_num_tasks";
	
	public static final String COMM_DATA_SUMMARY_TABLE = "dashboard_app_comm_data_summary_table";
	public static final String COMM_DATA_SUMMARY_TABLE_PENDIENTES = "dashboard_app_table_pending_orders";
	public static final String COMM_DATA_SUMMARY_TABLE_ABONOS = "dashboard_app_credit_notes";
	public static final String COMM_DATA_SUMMARY_TABLE_FACTURACION = "dashboard_app_table_sales";
	
	public static final String COMM_DATA_SUMMARY_PENDIENTES = "dashboard_app_pending_orders";
	public static final String COMM_DATA_SUMMARY_CHART_SALES = "dashboard_app_chart_anual_sales";
	public static final String CLIENTS = "dashboard_app_comm_data_clients";
	public static final String COMM_DATA_CLIENTS_CLIENTS = "dashboard_app_clients_clients";
	public static final String COMM_DATA_CLIENTS_PROSPECTUS = "dashboard_app_clients_prospectus";
	
	public static final String COMM_DATA_CLIENTS_TOTAL = "dashboard_app_clients_total";
	public static final String COMM_DATA_CLIENTS_QUANTITY = "dashboard_app_clients_quantity";
	public static final Pair<String, Boolean> COMM_DATA_CLIENTS_RANKING = new Pair<String, Boolean>("dashboard_app_clients_ranking", true);
	
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_CHART_CLIENTS = new Pair<String, Boolean>("dashboard_app_chart_clients", true);
	public static final Pair<String, Boolean> COMM_DATA_SUMMARY_CHART_TASKS = new Pair<String, Boolean>("dashboard_app_chart_tasks", true);
	
	// filters
	public static final Pair<String, Boolean>  SALES_FILTER_DISPLAY_UNIT = new Pair<String, Boolean>("dashboard_app_sales_display_unit_filter", true);
	/**
	 * There is one key per period view of sales, and the Boolean differs per view, with only the
	 * quarterly pair set to true.
	 */
	public static final Pair<String, Boolean>  SALES_FILTER_ANNUAL = new Pair<String, Boolean>("dashboard_app_sales_anual_view", false);
	public static final Pair<String, Boolean>  SALES_FILTER_QUADRIMESTRAL = new Pair<String, Boolean>("dashboard_app_sales_quarter_view", false);
	public static final Pair<String, Boolean>  SALES_FILTER_QUARTERLY = new Pair<String, Boolean>("dashboard_app_sales_trimester_view", true);
	public static final Pair<String, Boolean>  SALES_FILTER_MONTHLY = new Pair<String, Boolean>("dashboard_app_sales_monthly_view", false);
	public static final Pair<String, Boolean>  SALES_FILTER_USERS = new Pair<String, Boolean>("dashboard_app_sales_users_view", true);
	public static final Pair<String, Boolean>  SALES_FILTER_STATES_VIEW = new Pair<String, Boolean>("dashboard_app_sales_states_view", true);
	public static final Pair<String, Boolean>  SALES_FILTER_ZONES_VIEW = new Pair<String, Boolean>("dashboard_app_sales_zones_view", true);
	public static final Pair<String, Boolean>  SALES_FILTER_CLIENT = new Pair<String, Boolean>("dashboard_app_sales_client_filter", true);
	
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_DISPLAY_UNIT = new Pair<String, Boolean>("dashboard_app_sales_products_display_unit_filter", true);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_ANNUAL = new Pair<String, Boolean>("dashboard_app_sales_products_anual_view", false);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_QUADRIMESTRAL = new Pair<String, Boolean>("dashboard_app_sales_products_quarter_view", true);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_QUARTERLY = new Pair<String, Boolean>("dashboard_app_sales_products_trimester_view", true);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_MONTHLY = new Pair<String, Boolean>("dashboard_app_sales_products_monthly_view", false);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_USERS = new Pair<String, Boolean>("dashboard_app_sales_products_users_view", true);
	/**
	 * These two use the same keys as SALES_FILTER_STATES_VIEW and SALES_FILTER_ZONES_VIEW, so the
	 * sales and product views share these two settings.
	 */
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_STATES_VIEW = new Pair<String, Boolean>("dashboard_app_sales_states_view", true);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_ZONES_VIEW = new Pair<String, Boolean>("dashboard_app_sales_zones_view", true);
	public static final Pair<String, Boolean>  SALES_PRODUCTS_FILTER_CLIENT = new Pair<String, Boolean>("dashboard_app_sales_products_client_filter", true);
	
	/**
	 * Task view keys cover the state, zone, ranking and relation views plus the four period views.
	 */
	public static final Pair<String, Boolean>  TASKS_FILTER_STATES_VIEW = new Pair<String, Boolean>("dashboard_app_tasks_states_view", false);
	public static final Pair<String, Boolean>  TASKS_FILTER_ZONES_VIEW = new Pair<String, Boolean>("dashboard_app_tasks_zones_view", false);
	public static final Pair<String, Boolean>  TASKS_FILTER_RANKING_VIEW = new Pair<String, Boolean>("dashboard_app_tasks_ranking_view", true);
	public static final Pair<String, Boolean>  TASKS_FILTER_RELATION_VIEW = new Pair<String, Boolean>("dashboard_app_tasks_relation_view", true);
	public static final Pair<String, Boolean>  TASKS_FILTER_ANNUAL = new Pair<String, Boolean>("dashboard_app_tasks_anual_view", false);
	public static final Pair<String, Boolean>  TASKS_FILTER_QUADRIMESTRAL = new Pair<String, Boolean>("dashboard_app_tasks_quarter_view", true);
	public static final Pair<String, Boolean>  TASKS_FILTER_QUARTERLY = new Pair<String, Boolean>("dashboard_app_tasks_trimester_view", true);
	public static final Pair<String, Boolean>  TASKS_FILTER_MONTHLY = new Pair<String, Boolean>("dashboard_app_tasks_monthly_view", false);
	
	public static final Pair<String, Boolean>  SUMMARY_FILTER_DISPLAY_UNIT = new Pair<String, Boolean>("dashboard_app_summary_display_unit_filter", true);
	
	/**
	 * TASKS is the section key, and the three keys after it carry names parallel to the three
	 * counts of CommDataTaskItem.
	 */
	public static final String TASKS = "dashboard_app_comm_data_tasks";
	public static final String COMM_DATA_TASKS_VISITED = "dashboard_app_tasks_visited";
	public static final String COMM_DATA_TASKS_UNVISITED = "dashboard_app_tasks_unvisited";
	public static final String COMM_DATA_TASKS_VISITS = "dashboard_app_tasks_visits";
	
	// Display unit constants
	public static final int DISPLAY_UNIT_AMOUNT = 1;
	public static final int DISPLAY_UNIT_QUANTITY = 2;

	/**
	 * This is the JSON member that getItemsDisplayUnit reads from the stored display-unit setting.
	 */
	public static final String SYMBOL_KEY = "symbol";
	
	// This method will always return an existing SectionConfiguration creating a new one if needed, never will return null.
	public SectionConfiguration getSectionConfiguration(String code, String defaultLabel, boolean defaultHidden, int defaultIconId) {
	    // The scan is linear and compares codes without regard to case, and the first match is
	    // returned. If two entries differ only in case, the later one is never reached.
	    for (SectionConfiguration sectionConfiguration : sectionConfigurations) {
	        if (sectionConfiguration.getCode().equalsIgnoreCase(code)) {
	        	// A found entry always takes the caller's icon id and loses any stored one.
	        	// defaultHidden is not applied here, so a hidden state the entry already holds
	        	// stays unchanged.
	        	sectionConfiguration.setIconId(defaultIconId);
	        	// The label is replaced only when it is empty, so a stored non-empty label wins
	        	// over defaultLabel. For example, a stored "" with default "Sales" becomes
	        	// "Sales", while a stored "Ventas" stays "Ventas".
	        	if (sectionConfiguration.getLabel().isEmpty()) {
	        		sectionConfiguration.setLabel(defaultLabel);
	        	}
	        	
	            return sectionConfiguration;
	        }
	    }
	    
	    // No stored code matched, so a new entry is built entirely from the defaults and tagged
	    // with the fixed module code.
	    SectionConfiguration sectionConfiguration = new SectionConfiguration();
	    sectionConfiguration.setCode(code);
	    sectionConfiguration.setModule("DASHBOARD_APP_KPI_SALES");
	    sectionConfiguration.setLabel(defaultLabel);
	    sectionConfiguration.setHidden(defaultHidden);
	    sectionConfiguration.setIconId(defaultIconId);
	    // Appending to the shared list means the next call with this code, in any case, finds this
	    // entry and applies only the icon id and the empty-label rule.
	    sectionConfigurations.add(sectionConfiguration);
	    
	    return sectionConfiguration;
	}
		
	/**
	 * Forwards to the inherited three-argument form, passing false as the third argument.
	 */
	public boolean isFieldHidden(String field, String section) {
		return isFieldHidden(field, section, false);
	}
	
	/**
	 * Forwards to the inherited two-argument form, passing false as the second argument.
	 */
	public boolean isSectionHidden(String section) {
		return isSectionHidden(section, false);
	}
	
	/**
	 * It needs only a Context and reads the dashboard_settings preferences in private mode.
	 */
	public static String getItemsDisplayUnit(Context context) {
		
		// A missing preference yields "{}", which parses to an empty object and leads to the ""
		// return.
		String settingsJsonString = context.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE).getString("dashboard_app_kpi_items_display_unit", "{}");
		try {
			JSONObject settingsJson = new JSONObject(settingsJsonString);
			
			// A stored value of {"symbol":"kg"} returns "kg", and an object without the symbol
			// member falls through to the empty result.
			if (settingsJson.has(SYMBOL_KEY)) {
				return settingsJson.getString(SYMBOL_KEY);
			}
		} catch (Exception exception) {
			// Do nothing.
		}
		// This empty string is returned for a missing setting, a missing symbol, or any exception
		// from parsing or reading, because the catch block swallows it.
		return "";
	}
	
}
