/*
 * Shows the commercial data summary on a phone as three horizontal lists: sales rows in the
 * inherited commDataRows, plus client and task rows in two lists owned here. onCreate creates
 * those two lists. getRecyclerViews finds the views, and initRecyclerViews builds one adapter over
 * each list. The fill methods then only clear and refill those same list instances, and
 * notifyAdapters redraws them. Each section's container is hidden while its list is empty, and
 * most overrides call their superclass version first.
 */
package com.brasarex.library.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.model.CommDataRow;
import com.brasarex.library.model.CommDataSummaryClients;
import com.brasarex.library.model.CommDataSummaryTasks;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.CommDataSummaryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommDataSummaryFrHandset extends CommDataSummaryFr {

    private static final String LOG_TAG = "CommDataSummaryFrHandset";

    /**
     * Rows behind adapterClients; the adapter is given this exact instance, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<CommDataRow> commDataRowsClients;
    private CommDataSummaryAdapter adapterClients;
    private LockableScrollLinearLayoutManager layoutManagerClients;
    private RecyclerView recyclerViewClients;
    /**
     * Rows behind adapterTasks, kept in place the same way as commDataRowsClients.
     */
    private List<CommDataRow> commDataRowsTasks;
    private CommDataSummaryAdapter adapterTasks;
    private LockableScrollLinearLayoutManager layoutManagerTasks;
    private RecyclerView recyclerViewTasks;
    private TextView salesTitle;
    private TextView clientsTitle;
    private TextView tasksTitle;
    /**
     * Section containers whose visibility is toggled between GONE and VISIBLE, instead of the
     * RecyclerViews themselves.
     */
    private ViewGroup recyclerViewLayoutSales;
    private ViewGroup recyclerViewLayoutClients;
    private ViewGroup recyclerViewLayoutTasks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view work, so initRecyclerViews can hand them to the adapters
        // and the fill methods can add to them.
        commDataRowsClients = new ArrayList<>();
        commDataRowsTasks = new ArrayList<>();
    }

    @Override
    protected void getRecyclerViews(View rootView) {
        super.getRecyclerViews(rootView);
        // Finds the two extra lists, the three section titles and their containers.
        // initRecyclerViews, setXmlSkinStyles and the visibility methods all use these fields, so
        // this lookup must run before them.
        recyclerViewClients = rootView.findViewById(R.id.recyclerViewClients);
        recyclerViewTasks = rootView.findViewById(R.id.recyclerViewTasks);
        salesTitle = rootView.findViewById(R.id.salesRecyclerViewTitle);
        clientsTitle = rootView.findViewById(R.id.clientsRecyclerViewTitle);
        tasksTitle = rootView.findViewById(R.id.tasksRecyclerViewTitle);
        recyclerViewLayoutSales = rootView.findViewById(R.id.recyclerViewLayoutSales);
        recyclerViewLayoutClients = rootView.findViewById(R.id.recyclerViewLayoutClients);
        recyclerViewLayoutTasks = rootView.findViewById(R.id.recyclerViewLayoutTasks);
    }

    @Override
    protected void initRecyclerViews() {
        super.initRecyclerViews();

        // Clients
        layoutManagerClients = new LockableScrollLinearLayoutManager(getContext(), getRecyclerOrientation(), false);
        // Each section gets its own layout manager built from getRecyclerOrientation (HORIZONTAL
        // here), since a RecyclerView layout manager cannot be attached to two RecyclerViews.
        recyclerViewClients.setLayoutManager(layoutManagerClients);
        // The adapter wraps commDataRowsClients itself, so a later refill in fillCommDataClients
        // shows up after notifyAdapters without building a new adapter; the width flag is true
        // here.
        adapterClients = new CommDataSummaryAdapter(myActivity, xmlSkin, commDataRowsClients, getRecyclerIsWrapContentWidth());

        // Bind the adapter to the recyclerView
        recyclerViewClients.setAdapter(adapterClients);

        //Set the item click listener
        adapterClients.setOnItemClickListener((v, position, docProduct) -> LogCp.d(LOG_TAG, "Click on: " + position));

        // Hides the clients section at once while its list is still empty, e.g. the empty list
        // created in onCreate.
        setRecyclerViewClientsVisibility();

        // Tasks
        layoutManagerTasks = new LockableScrollLinearLayoutManager(getContext(), getRecyclerOrientation(), false);
        recyclerViewTasks.setLayoutManager(layoutManagerTasks);
        adapterTasks = new CommDataSummaryAdapter(myActivity, xmlSkin, commDataRowsTasks, getRecyclerIsWrapContentWidth());

        // Bind the adapter to the recyclerView
        recyclerViewTasks.setAdapter(adapterTasks);

        //Set the item click listener
        adapterTasks.setOnItemClickListener((v, position, docProduct) -> LogCp.d(LOG_TAG, "Click on: " + position));

        // Same initial hide-when-empty check for the tasks section.
        setRecyclerViewTasksVisibility();
    }

    @Override
    protected void fillCommDataClients(CommDataSummaryClients commDataSummaryClients) {
        super.fillCommDataClients(commDataSummaryClients);
        // Clearing first makes this repeatable: a second call replaces the rows instead of
        // appending up to three more.
        commDataRowsClients.clear();
        // Each row is added only if its field is not hidden, so the list holds 0 to 3 rows in this
        // fixed order; with all three hidden it stays empty and the clients section is hidden.
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_CUSTOMERS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_CUSTOMERS.second)) {
            commDataRowsClients.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_customers), commDataSummaryClients.getNumCustomers(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_PROSPECTUS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_PROSPECTUS.second)) {
            commDataRowsClients.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_prospectus), commDataSummaryClients.getNumProspectus(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_INDIRECTS.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_CLIENTS_NUM_INDIRECTS.second)) {
            commDataRowsClients.add(new CommDataRow(getString(R.string.comm_data_summary_clients_num_indirects), commDataSummaryClients.getNumIndirects(), "", ""));
        }
    }

    @Override
    protected void fillCommDataTasks(CommDataSummaryTasks commDataSummaryTasks) {
        super.fillCommDataTasks(commDataSummaryTasks);
        // Clearing first keeps a refill from stacking up to five more rows on the old ones.
        commDataRowsTasks.clear();
        // Task keys come from ModuleConfigurations but are still checked through
        // commercialDataConfigurations; the list ends with 0 to 5 rows.
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_YEAR.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_YEAR.second)) {
            commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_year), commDataSummaryTasks.getVisitsYear()));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_MONTH.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITS_MONTH.second)) {
            commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_month), commDataSummaryTasks.getVisitsMonth(), "", ""));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_VISITED_CUSTOMERS_PERCENT.second)) {
            // Only this row passes "%" as the final string; the other four-argument rows pass
            // empty strings.
            commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visited_customers_percent), commDataSummaryTasks.getVisitedCustomersPercent(), "", "%"));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_LAST_VISIT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_LAST_VISIT.second)) {
            // getLastVisit() and getTopClient() are dereferenced directly, so each must be
            // non-null whenever its row is shown.
            commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_last_visit), commDataSummaryTasks.getLastVisit().getInfo()));
        }
        if (!commercialDataConfigurations.isFieldHidden(ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_TOP_CLIENT.first, "hiddenView", ModuleConfigurations.COMM_DATA_SUMMARY_TASKS_TOP_CLIENT.second)) {
            commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_top_client), commDataSummaryTasks.getTopClient().getInfo(myActivity)));
        }
    }

    @Override
    protected void notifyAdapters() {
        super.notifyAdapters();
        // Both adapters are told their whole list changed, because the fill methods clear and
        // rebuild instead of tracking single-row changes.
        adapterClients.notifyDataSetChanged();
        adapterTasks.notifyDataSetChanged();
    }

    @Override
    protected void setRecyclerViewVisibilities() {
        super.setRecyclerViewVisibilities();
        // Re-checks the two extra sections after a refill; the sales section is handled by
        // setRecyclerViewVisibility.
        setRecyclerViewClientsVisibility();
        setRecyclerViewTasksVisibility();
    }

    @Override
    protected void setRecyclerViewVisibility() {
        // Replaces the superclass version without calling it, hiding the whole sales container
        // when the inherited commDataRows is empty.
        recyclerViewLayoutSales.setVisibility(commDataRows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setRecyclerViewClientsVisibility() {
        recyclerViewLayoutClients.setVisibility(commDataRowsClients.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setRecyclerViewTasksVisibility() {
        recyclerViewLayoutTasks.setVisibility(commDataRowsTasks.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setXmlSkinStyles() {
        super.setXmlSkinStyles();
        // The three titles exist only in this layout, so their font and profile color are applied
        // here on top of the base styling.
        myActivity.setProfileFontFamily(salesTitle, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(clientsTitle, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(tasksTitle, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileColor(salesTitle);
        myActivity.setProfileColor(clientsTitle);
        myActivity.setProfileColor(tasksTitle);
    }

    @Override
    protected boolean getRecyclerIsWrapContentWidth() {
        // Rows size to their content width, which suits the horizontally scrolling lists.
        return true;
    }

    @Override
    protected int getRecyclerOrientation() {
        return LinearLayoutManager.HORIZONTAL;
    }
}
