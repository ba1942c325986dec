/*
 * Shows the commercial data summary on a tablet as one vertical list. After each superclass fill
 * step, the client and task rows are appended to the inherited commDataRows instead of going into
 * separate lists. Each row is added only when its configured field is not hidden, in a fixed
 * order. No list is cleared here, so rows land after whatever commDataRows holds once the super
 * call returns.
 */
package com.brasarex.library.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brasarex.library.R;
import com.brasarex.library.model.CommDataRow;
import com.brasarex.library.model.CommDataSummaryClients;
import com.brasarex.library.model.CommDataSummaryTasks;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.ModuleConfigurations;

public class CommDataSummaryFrTablet extends CommDataSummaryFr {

    @Override
    protected void fillCommDataClients(CommDataSummaryClients commDataSummaryClients) {
        super.fillCommDataClients(commDataSummaryClients);
        // Appends without clearing; any reset of commDataRows has to happen in the superclass call
        // above, otherwise repeated calls would add the same rows again.
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_CUSTOMERS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_CUSTOMERS.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_customers), commDataSummaryClients.getNumCustomers(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_PROSPECTUS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_PROSPECTUS.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_prospectus), commDataSummaryClients.getNumProspectus(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_INDIRECTS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_INDIRECTS.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_indirects), commDataSummaryClients.getNumIndirects(), "", ""));
        }
    }

    @Override
    protected void fillCommDataTasks(CommDataSummaryTasks commDataSummaryTasks) {
        super.fillCommDataTasks(commDataSummaryTasks);
        // Task keys come from ModuleConfigurations but are looked up through
        // commercialDataConfigurations like the client keys; the visit-year, last-visit and
        // top-client rows use the two-argument CommDataRow form.
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_YEAR.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_YEAR.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_year), commDataSummaryTasks.getVisitsYear()));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_MONTH.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_MONTH.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_month), commDataSummaryTasks.getVisitsMonth(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT.second)) {
            // Only the visited-customers percentage passes "%" as its last string.
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visited_customers_percent), commDataSummaryTasks.getVisitedCustomersPercent(), "", "%"));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_LAST_VISIT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_LAST_VISIT.second)) {
            // getLastVisit() and getTopClient() must return non-null objects whenever their rows
            // are shown, since getInfo is called on them directly.
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_last_visit), commDataSummaryTasks.getLastVisit().getInfo()));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_TOP_CLIENT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_TOP_CLIENT.second)) {
            commDataRows.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_top_client), commDataSummaryTasks.getTopClient().getInfo(myActivity)));
        }
    }

    @Override
    protected boolean getRecyclerIsWrapContentWidth() {
        // Rows take the full list width rather than wrapping their content, matching the single
        // vertical list.
        return false;
    }

    @Override
    protected int getRecyclerOrientation() {
        return LinearLayoutManager.VERTICAL;
    }
}
