/*
 * Shows a dashboard summary popup for the selected client, or for all clients when none is
 * selected. It has a horizontal per-year table, rows of task and outbox figures, and an outbox
 * chart page loaded into a WebView. onAttach resolves the listener, onCreateView takes the client
 * and module configurations from it and builds views whose visibility those configurations decide,
 * and onActivityCreated starts a script call when no data is held yet. The result arrives as a bus
 * event handled by getSummaryResult, received only between onStart and onStop, which refills the
 * lists the adapters read and then sets section visibility and the empty message. The years table
 * switches between amount and quantity units by re-rendering the data it already holds, without
 * fetching again.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CommDataRow;
import com.brasarex.library.model.CommDataSummaryOutboxes;
import com.brasarex.library.model.CommDataSummaryTasks;
import com.brasarex.library.model.DashboardSummaryData;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.brasarex.library.utils.StylingUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ChartSummaryAdapter;
import com.brasarex.library.view.adapters.CommDataSummaryAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the timeline listener so a child TimelineFragment can read the current client through
 * getClient.
 */
public class ChartSummaryFragment extends DialogFragment
    implements TimelineFragment.TimelineFragmentListener {

  private static final String LOG_TAG = "ChartSummaryFragment";

  /**
   * Set in onAttach and used from onCreate onward for resources and styling, so every later step
   * relies on the host context being a MyActivity.
   */
  private MyActivity myActivity;
  /**
   * Resolved in onAttach: the parent fragment when this fragment is nested, otherwise the host
   * activity.
   */
  private ChartSummaryFragmentListener listener;
  private XMLSkin xmlSkin;
  private ModuleConfigurations moduleConfigurations;
  private ClientObject client;
  /**
   * Current unit of the years table; handed to adapterYears when it is built and again each time
   * filterDisplayUnit changes it.
   */
  private int displayUnitFilter;
  /**
   * Filter button colours read from resources in onCreate; a non-empty module profile colour
   * replaces the active background and the normal text colour.
   */
  private int filterBgNormal;
  private int filterBgActive;
  private int filterTextNormal;

  private FrameLayout scrollableContentContainer;
  private View collapsingToolbarLayout;
  private TimelineFragment timelineFragment;
  private RecyclerView recyclerViewYears;
  private RecyclerView recyclerViewTasks;
  private RecyclerView recyclerViewOutboxes;
  private TextView tasksTitle;
  private TextView outboxesTitle;
  private TextView emptyTextView;
  private ViewGroup recyclerViewLayoutTasks;
  private ViewGroup recyclerViewLayoutOutboxes;
  private ViewGroup yearsDataLayout;
  private WebView outboxChartWebView;
  private ViewGroup outboxChartWebViewLayout;
  private ViewGroup loadingWebViewOutboxLayout;
  private ViewGroup loadingLayout;
  private ViewGroup displayUnitFilterLayout;
  private Button amountButton;
  private Button quantityButton;

  /**
   * Holds the fetched summary. adapterYears reads its year list by reference, so that list is
   * refilled in place rather than replaced.
   */
  private DashboardSummaryData summaryData;
  private CommDataSummaryAdapter adapterTasks;
  private CommDataSummaryAdapter adapterOutboxes;
  private ChartSummaryAdapter adapterYears;
  /**
   * The same list instances are handed to the task and outbox adapters, so fill methods clear and
   * append to them instead of assigning new lists.
   */
  private List<CommDataRow> commDataRowsTasks;
  private List<CommDataRow> commDataRowsOutboxes;

  /**
   * Kept so onActivityCreated does not start a second call while one is running, and so
   * getSummaryResult can clear the task's in-progress flag.
   */
  private CallJSAsyncTask asyncTask;

  /**
   * Keys of the filter object passed to the summary script.
   */
  private static final String FILTER_TYPES_KEY = "types";
  private static final String FILTER_CLIENT_ID_KEY = "client_id";

  /**
   * Takes no arguments; client and configurations come from the listener once the view is created.
   */
  public static ChartSummaryFragment newInstance() {
    return new ChartSummaryFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Throws ClassCastException if the host context is not a MyActivity.
    myActivity = (MyActivity) context;

    xmlSkin = myActivity.getXmlSkin();

    // A nested fragment must be served by its parent; otherwise the activity must implement the
    // listener. Either miss fails fast with ClassCastException.
    if (getParentFragment() != null) {
      if (getParentFragment() instanceof ChartSummaryFragmentListener) {
        listener = (ChartSummaryFragmentListener) getParentFragment();
      } else {
        throw new ClassCastException(
            getParentFragment().getClass().toString() + " must implement " + ChartSummaryFragmentListener.class.toString());
      }
    } else {
      if (context instanceof ChartSummaryFragmentListener) {
        listener = (ChartSummaryFragmentListener) context;
      } else {
        throw new ClassCastException(
            context.getClass().toString() + " must implement " + ChartSummaryFragmentListener.class.toString());
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts with empty data so that onActivityCreated issues the fetch the first time.
    summaryData = new DashboardSummaryData();
    commDataRowsTasks = new ArrayList<>();
    commDataRowsOutboxes = new ArrayList<>();
    // 1 = amount
    displayUnitFilter = 1;

    // Resource defaults first; the profile colour check below overrides two of them with the same
    // colour.
    filterBgNormal =
        myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
    filterBgActive =
        myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
    filterTextNormal =
        myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);
    if (!xmlSkin.getModuleProfileColor().isEmpty()) {
      filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
      filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
    }
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    LogCp.d(LOG_TAG, "onCreateDialog called!");
    // Builds a plain dialog with no title bar and its own content view instead of relying on a
    // themed dialog.
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    View view = getActivity().getLayoutInflater().inflate(R.layout.chart_summary_fragment, null, false);

    // Alpha 20 out of 255 makes the gray backdrop about 8% opaque.
    Drawable d = new ColorDrawable(Color.GRAY);
    d.setAlpha(20);
    dialog.getWindow().setBackgroundDrawable(d);

    dialog.getWindow().setContentView(view);
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

    // Popup size comes from dimension resources and the popup is centred.
    params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
    params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
    params.gravity = Gravity.CENTER;

    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The returned view is what the fragment shows; the references below are looked up inside it.
    View view = inflater.inflate(R.layout.chart_summary_fragment, container, false);

    // Client and configurations are taken from the listener here, not in onCreate, because a
    // restored fragment is created before its host holds them. A null client means the summary
    // covers all clients.
    if (client == null || moduleConfigurations == null) {
      client = listener.getSelectedClient();
      moduleConfigurations = listener.getModuleConfigurations();
    }

    // initTimeline runs before the view lookups below because, when the timeline is off, it
    // inflates more content into the container.
    scrollableContentContainer = (FrameLayout) view.findViewById(R.id.scrollableContentContainer);
    collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout);
    initTimeline();

    recyclerViewYears = (RecyclerView) view.findViewById(R.id.listView);
    emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
    tasksTitle = (TextView) view.findViewById(R.id.tasksRecyclerViewTitle);
    outboxesTitle = (TextView) view.findViewById(R.id.outboxesRecyclerViewTitle);
    recyclerViewTasks = (RecyclerView) view.findViewById(R.id.recyclerViewTasks);
    recyclerViewOutboxes = (RecyclerView) view.findViewById(R.id.recyclerViewOutboxes);
    recyclerViewLayoutTasks = (ViewGroup) view.findViewById(R.id.recyclerViewLayoutTasks);
    recyclerViewLayoutOutboxes = (ViewGroup) view.findViewById(R.id.recyclerViewLayoutOutboxes);
    yearsDataLayout = (ViewGroup) view.findViewById(R.id.yearsDataLayout);
    outboxChartWebView = (WebView) view.findViewById(R.id.outboxChartWebView);
    outboxChartWebViewLayout = (ViewGroup) view.findViewById(R.id.outboxChartWebViewLayout);
    loadingWebViewOutboxLayout = (ViewGroup) view.findViewById(R.id.loadingWebViewOutboxLayout);
    loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
    displayUnitFilterLayout = (ViewGroup) view.findViewById(R.id.displayUnitFilterLayout);
    amountButton = (Button) view.findViewById(R.id.amountButton);
    quantityButton = (Button) view.findViewById(R.id.quantityButton);

    // Order matters: initRecyclerViews needs the views found above and moduleConfigurations, and
    // setXmlSkinStyles then styles the views those calls have already set up.
    initRecyclerViews();
    initWebViewCharts();
    setXmlSkinStyles(view);

    return view;
  }

  /**
   * Wires the unit filter and three horizontal lists. Each adapter gets a list that later
   * refreshes fill in place, so notifyDataSetChanged is enough to show new data.
   */
  private void initRecyclerViews() {
    initDisplayUnitFilter();

    // Years
    LinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerViewYears.setLayoutManager(layoutManager);
    // The adapter receives the unit at creation; later changes go through setDisplayUnit in
    // performFilterDisplayUnit.
    adapterYears = new ChartSummaryAdapter(myActivity, xmlSkin, moduleConfigurations, summaryData.getYearDataList(), displayUnitFilter);
    recyclerViewYears.setAdapter(adapterYears);

    // Applies visibility and labels of the year table header rows from the configuration.
    configYearsDataLayout();

    // Tasks
    LinearLayoutManager laboutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerViewTasks.setLayoutManager(laboutManager);
    adapterTasks = new CommDataSummaryAdapter(myActivity, xmlSkin, commDataRowsTasks, true);
    recyclerViewTasks.setAdapter(adapterTasks);
    // Task row clicks are only logged.
    adapterTasks.setOnItemClickListener((view, position, data) -> LogCp.d(LOG_TAG, "Click on: " + position));
    setRecyclerViewTasksVisibility();

    // Outboxes
    LinearLayoutManager outboxesLaboutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerViewOutboxes.setLayoutManager(outboxesLaboutManager);
    adapterOutboxes = new CommDataSummaryAdapter(myActivity, xmlSkin, commDataRowsOutboxes, true);
    recyclerViewOutboxes.setAdapter(adapterOutboxes);
    // Rows are matched by their display name against the same string resources
    // fillCommDataOutboxes uses, compared ignoring case; clicks on any other outbox row do
    // nothing.
    adapterOutboxes.setOnItemClickListener((view, position, data) -> {
      LogCp.d(LOG_TAG, "Click on: " + position);
      if (data.getName().equalsIgnoreCase(getString(R.string.comm_data_summary_outboxes_last_sent))) {
        // goToOutbox ignores an id of 0, so a summary without a last sent or opened outbox opens
        // nothing.
        goToOutbox(summaryData.getOutboxes().getLastSent().getOutboxId());
      } else if (data.getName().equalsIgnoreCase(getString(R.string.comm_data_summary_outboxes_last_opened))) {
        goToOutbox(summaryData.getOutboxes().getLastOpened().getOutboxId());
      }
    });
    // With no rows, for example before the first result, the whole outbox section is hidden.
    setRecyclerViewOutboxesVisibility();
  }

  /**
   * Visibility first, then labels; both use the same pairs of configuration keys and view ids.
   */
  private void configYearsDataLayout() {
    visibilitiesYearsDataLayout();
    labelsYearsDataLayout();
  }

  /**
   * Each header row is hidden when the configuration marks its key pair as hiddenView, and shown
   * otherwise. Keep the key-to-id pairing identical to labelsYearsDataLayout.
   */
  private void visibilitiesYearsDataLayout() {
    yearsDataLayout.findViewById(R.id.chartSummaryTotalOrders)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryTotalPayments)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryInvoicing)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryPayments)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryTotalInvoicing)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryAverage)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER.second) ? View.GONE : View.VISIBLE);

    yearsDataLayout.findViewById(R.id.chartSummaryAccumulated)
        .setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED.first,
            "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED.second) ? View.GONE : View.VISIBLE);
  }

  /**
   * Each label is the configured label for the key, falling back to the string resource given as
   * the default.
   */
  private void labelsYearsDataLayout() {
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryTotalOrders)).setText(
        moduleConfigurations
            .getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS.first, getString(R.string.chart_summary_total_orders)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryTotalPayments)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES.first,
            getString(R.string.chart_summary_total_payments)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryInvoicing)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS.first, getString(R.string.chart_summary_order_invoicing)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryPayments)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES.first, getString(R.string.chart_summary_payments)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryTotalInvoicing)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL.first, getString(R.string.chart_summary_total_invoicing)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryAverage)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER.first, getString(R.string.chart_summary_total_average)));
    ((TextView) yearsDataLayout.findViewById(R.id.chartSummaryAccumulated)).setText(
        moduleConfigurations.getLabel(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED.first, getString(R.string.chart_summary_total_accumulated)));
  }

  /**
   * An id of 0 stands for no outbox and is ignored.
   */
  private void goToOutbox(long outboxId) {
    if (outboxId != 0) {
      myActivity.goToOutbox(new OutboxObject(outboxId));
    }
  }

  /**
   * Hidden when no task row passed the configuration checks.
   */
  private void setRecyclerViewTasksVisibility() {
    recyclerViewLayoutTasks.setVisibility(commDataRowsTasks.isEmpty() ? View.GONE : View.VISIBLE);
  }

  private void setRecyclerViewOutboxesVisibility() {
    recyclerViewLayoutOutboxes.setVisibility(commDataRowsOutboxes.isEmpty() ? View.GONE : View.VISIBLE);
  }

  /**
   * Fetches only when no summary is held. When data is already present, for example when the view
   * is rebuilt on a kept instance, it just hides the empty message.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (summaryData.isEmpty()) {
      // Skips the call while a previous task is still running, which avoids two overlapping
      // fetches.
      if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
        JSONObject filter = new JSONObject();
        try {
          JSONArray types = new JSONArray();
          // The type filter holds two values: the activity's dashboard KPI orders type, followed
          // by 5.
          types.put(myActivity.getDashboardKpiOrdersType());
          types.put(5);
          filter.put(FILTER_TYPES_KEY, types);
          // A client id of 0 is sent when no client is selected.
          filter.put(FILTER_CLIENT_ID_KEY, client != null ? client.getId() : 0L);
        } catch (JSONException e) {
          LogCp.e(LOG_TAG, e.getMessage(), e);
        }

        // The second argument names the callback the script reports to. It starts with
        // "brasaRex", the same name the JavaScript interface is registered under in
        // configWebView.
        String javaScript =
            "OrderModule.ws.getYearlyBalancePro(" + filter.toString() + ",'" + "brasaRex.resultGetSummary" + "');";
        // The task receives the loading overlay to show while the call is pending.
        asyncTask = new CallJSAsyncTask(loadingLayout, myActivity, javaScript);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      emptyTextView.setVisibility(View.GONE);
    }
  }

  @Override public void onStart() {
    super.onStart();

    // Results posted on the bus while the fragment is stopped are not received; the pair with
    // onStop keeps registration balanced.
    GlobalState.getBus().register(this);
  }

  @Override public void onStop() {
    super.onStop();

    GlobalState.getBus().unregister(this);
  }

  /**
   * Bus handler for the summary result. Tasks and outboxes are always replaced; the year list is
   * replaced only when the new one is non-empty and the section is shown, otherwise the section is
   * hidden and old year data stays unseen.
   */
  @Subscribe
  public void getSummaryResult(Events.GetSummaryResult event) {
    summaryData.setTasks(event.getChartSummaryData().getTasks());
    fillCommDataTasks(summaryData.getTasks());
    adapterTasks.notifyDataSetChanged();
    setRecyclerViewTasksVisibility();

    summaryData.setOutboxes(event.getChartSummaryData().getOutboxes());
    fillCommDataOutboxes(summaryData.getOutboxes());
    adapterOutboxes.notifyDataSetChanged();
    setRecyclerViewOutboxesVisibility();

    // The section-hidden check runs only when configurations exist; with null configurations only
    // an empty year list hides the table.
    if (event.getChartSummaryData().getYearDataList().isEmpty()
        || (moduleConfigurations != null && moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardSummaryYearsTable().first,
        moduleConfigurations.getDashboardSummaryYearsTable().second))) {
      yearsDataLayout.setVisibility(View.GONE);
    } else {
      yearsDataLayout.setVisibility(View.VISIBLE);
      // Clear and addAll keep the list instance the adapter holds.
      summaryData.getYearDataList().clear();
      summaryData.getYearDataList().addAll(event.getChartSummaryData().getYearDataList());
      adapterYears.notifyDataSetChanged();
    }

    // hasNoContent reads the visibilities set above, so it must run after all three sections are
    // updated.
    if (hasNoContent()) {
      emptyTextView.setText(getResources().getString(R.string.no_results_found));
      emptyTextView.setVisibility(View.VISIBLE);
    } else {
      emptyTextView.setVisibility(View.GONE);
    }

    // Ends the pending state of the script call once its result has been applied.
    if (asyncTask != null) asyncTask.setTaskInProgress(false);
  }

  /**
   * True only when tasks, outboxes and years are all hidden and no timeline is shown; the timeline
   * counts as content on its own.
   */
  private boolean hasNoContent() {
    return recyclerViewLayoutTasks.getVisibility() == View.GONE && recyclerViewLayoutOutboxes.getVisibility() == View.GONE
        && yearsDataLayout.getVisibility() == View.GONE && !isTimelineVisible();
  }

  /**
   * Rebuilds the task rows from scratch. A row is added only when configurations exist and its
   * field is not hidden, and rows appear in the order of the checks. With null configurations the
   * list ends empty and the section is hidden.
   */
  private void fillCommDataTasks(CommDataSummaryTasks tasks) {
    commDataRowsTasks.clear();

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(
        moduleConfigurations.getCommDataSummaryTasksVisitsYear().first, "hiddenView",
        moduleConfigurations.getCommDataSummaryTasksVisitsYear().second)) {
      commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_year), tasks.getVisitsYear()));
    }

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(
        moduleConfigurations.getCommDataSummaryTasksVisitsMonth().first, "hiddenView",
        moduleConfigurations.getCommDataSummaryTasksVisitsMonth().second)) {
      commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_visits_month), tasks.getVisitsMonth(), "", ""));
    }

    // Visited customers percent only makes sense across all clients, so it is skipped when a
    // client is selected.
    if (client == null) {
      if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(
          moduleConfigurations.getCommDataSummaryTasksVisitedCustomersPercent().first, "hiddenView",
          moduleConfigurations.getCommDataSummaryTasksVisitedCustomersPercent().second)) {
        commDataRowsTasks.add(
            new CommDataRow(getString(R.string.comm_data_summary_tasks_visited_customers_percent), tasks.getVisitedCustomersPercent(), "", "%"));
      }
    }

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(moduleConfigurations.getCommDataSummaryTasksLastVisit().first, "hiddenView",
        moduleConfigurations.getCommDataSummaryTasksLastVisit().second)) {
      commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_last_visit), tasks.getLastVisit().getInfo()));
    }

    // Top client is likewise shown only in the all-clients summary.
    if (client == null) {
      if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(moduleConfigurations.getCommDataSummaryTasksTopClient().first,
          "hiddenView", moduleConfigurations.getCommDataSummaryTasksTopClient().second)) {
        commDataRowsTasks.add(new CommDataRow(getString(R.string.comm_data_summary_tasks_top_client), tasks.getTopClient().getInfo(myActivity)));
      }
    }
  }

  /**
   * Rebuilds the outbox rows with the same rule as the tasks. The last sent and last opened row
   * names must stay equal to the strings the click handler compares against.
   */
  private void fillCommDataOutboxes(CommDataSummaryOutboxes outboxes) {
    commDataRowsOutboxes.clear();

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(
        moduleConfigurations.getCommDataSummaryOutboxesSentYear().first, "hiddenView",
        moduleConfigurations.getCommDataSummaryOutboxesSentYear().second)) {
      commDataRowsOutboxes.add(new CommDataRow(getString(R.string.comm_data_summary_outboxes_sent_year), outboxes.getSentYear()));
    }

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(
        moduleConfigurations.getCommDataSummaryOutboxesNumOpenedYear().first, "hiddenView",
        moduleConfigurations.getCommDataSummaryOutboxesNumOpenedYear().second)) {
      commDataRowsOutboxes.add(new CommDataRow(getString(R.string.comm_data_summary_outboxes_num_opened_year), outboxes.getNumOpenedYear()));
    }

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(moduleConfigurations.getCommDataSummaryOutboxesLastSent().first,
        "hiddenView", moduleConfigurations.getCommDataSummaryOutboxesLastSent().second)) {
      commDataRowsOutboxes.add(new CommDataRow(getString(R.string.comm_data_summary_outboxes_last_sent), outboxes.getLastSent().getInfo(myActivity)));
    }

    if (moduleConfigurations != null && !moduleConfigurations.isFieldHidden(moduleConfigurations.getCommDataSummaryOutboxesLastOpened().first,
        "hiddenView", moduleConfigurations.getCommDataSummaryOutboxesLastOpened().second)) {
      commDataRowsOutboxes
          .add(new CommDataRow(getString(R.string.comm_data_summary_outboxes_last_opened), outboxes.getLastOpened().getInfo(myActivity)));
    }
  }

  /**
   * With the timeline shown, a TimelineFragment fills the container; otherwise the nested scroll
   * is emptied and the static summary content is inflated into the container.
   */
  private void initTimeline() {
    if (isTimelineVisible()) {
      scrollableContentContainer.setVisibility(View.VISIBLE);

      timelineFragment = TimelineFragment.newInstance(xmlSkin);

      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      // The fragment is tagged with its class string; replace drops any fragment already in the
      // container.
      transaction.replace(scrollableContentContainer.getId(), timelineFragment, timelineFragment.getClass().toString());
      transaction.commit();
    } else {
      ViewGroup nestedScroll = (ViewGroup) collapsingToolbarLayout.findViewById(R.id.nestedScroll);
      nestedScroll.removeAllViews();
      getLayoutInflater().inflate(R.layout.chart_summary_content, scrollableContentContainer, true);
    }
  }

  /**
   * False when configurations are missing, so callers before onCreateView see no timeline.
   */
  public boolean isTimelineVisible() {
    return moduleConfigurations != null && !moduleConfigurations
        .isFieldHidden(moduleConfigurations.getDashboardTimeline().first, "hiddenView", moduleConfigurations.getDashboardTimeline().second);
  }

  /**
   * Requires moduleConfigurations, which onCreateView takes from the listener before calling this.
   * Clicks pass 1 for amount and 2 for quantity.
   */
  private void initDisplayUnitFilter() {
    if (!moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardSummaryYearsTableDisplayUnitFilter().first,
        moduleConfigurations.getDashboardSummaryYearsTableDisplayUnitFilter().second)) {
      displayUnitFilterLayout.setVisibility(View.VISIBLE);

      // Marks the button that matches the current unit before any click.
      updateDisplayUnitFilterButtons(displayUnitFilter);
      // 1 = amount, 2 = quantity
      amountButton.setOnClickListener(v -> filterDisplayUnit(1));
      quantityButton.setOnClickListener(v -> filterDisplayUnit(2));
    } else {
      displayUnitFilterLayout.setVisibility(View.GONE);
    }
  }

  /**
   * The parameter shadows the field so the buttons can change before the field does. Any value
   * other than 1 selects quantity.
   */
  private void updateDisplayUnitFilterButtons(int displayUnitFilter) {
    amountButton.setSelected(false);
    quantityButton.setSelected(false);
    if (displayUnitFilter == 1) {
      amountButton.setSelected(true);
    } else { // quantity
      quantityButton.setSelected(true);
    }
  }

  /**
   * A click on the unit already active is ignored; otherwise the buttons are updated, then the
   * field and the adapter.
   */
  private void filterDisplayUnit(int value) {
    if (displayUnitFilter != value) {
      updateDisplayUnitFilterButtons(value);
      performFilterDisplayUnit(value);
    }
  }

  /**
   * The years table re-renders its current data in the new unit, with no new fetch.
   */
  private void performFilterDisplayUnit(int newFilterValue) {
    displayUnitFilter = newFilterValue;
    adapterYears.setDisplayUnit(displayUnitFilter);
    adapterYears.notifyDataSetChanged();
  }

  /**
   * Colours the two progress bars, applies the profile colour to texts and year header rows when
   * it is set, then styles the titles and filter buttons.
   */
  private void setXmlSkinStyles(View view) {
    myActivity.setProgressBarColor((ProgressBar) loadingWebViewOutboxLayout.findViewById(R.id.webViewOutboxProgressBar));
    myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.webViewOutboxProgressBar));

    if (!xmlSkin.getModuleProfileColor().isEmpty()) {
      // Texts get the strong cyan resource colour here, not the profile colour.
      myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.strong_cyan));

      int color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
      // A factor of 0.1 gives a faint tint of the profile colour for alternate header rows.
      int color_alpha = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), (float) 0.1);

      view.findViewById(R.id.chartSummaryYear).setBackgroundColor(color);
      view.findViewById(R.id.chartSummaryPayments).setBackgroundColor(color_alpha);
      view.findViewById(R.id.chartSummaryAverage).setBackgroundColor(color_alpha);
      view.findViewById(R.id.chartSummaryTotalPayments).setBackgroundColor(color_alpha);
    }

    myActivity.setProfileFontFamily(tasksTitle, "fonts/sf-ui-display-regular-webfont.ttf");
    myActivity.setProfileColor(tasksTitle);

    myActivity.setProfileFontFamily(outboxesTitle, "fonts/sf-ui-display-regular-webfont.ttf");
    myActivity.setProfileColor(outboxesTitle);

    // Both filter buttons share the colours worked out in onCreate.
    StylingUtils.setFilterButtonStyle(myActivity, amountButton, filterBgActive, filterBgNormal, filterTextNormal, false);
    StylingUtils.setFilterButtonStyle(myActivity, quantityButton, filterBgActive, filterBgNormal, filterTextNormal, false);
  }

  private void initWebViewCharts() {
    // The chart template name is read from the "settings" preferences.
    SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

    initOutboxChart(prefs);
  }

  /**
   * Shows and loads the outbox chart page unless the configuration hides it; the page comes from
   * app assets under the chosen template folder.
   */
  private void initOutboxChart(SharedPreferences prefs) {
    // OutboxChart
    if (!moduleConfigurations.isFieldHidden(moduleConfigurations.getCommDataOutboxChart().first, "hiddenView",
        moduleConfigurations.getCommDataOutboxChart().second)) {
      outboxChartWebViewLayout.setVisibility(View.VISIBLE);

      // Chart id 0 is passed through to the page client.
      configWebView(outboxChartWebView, loadingWebViewOutboxLayout, 0);

      String path = "file:///android_asset/app/project/templates/android/" + prefs.getString("template", "default") + "/analytics/" + "docorders.html";

      outboxChartWebView.loadUrl(path);
    } else {
      outboxChartWebViewLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Prepares a chart WebView: a local page with JavaScript and storage enabled, a loading overlay
   * tied to page load, and the "brasaRex" bridge for calls back into the app.
   */
  protected void configWebView(WebView setWebView, ViewGroup loadingWebViewLayout, int chartId) {
    // Viewport settings first, then access, storage and script settings, then the clients and the
    // bridge.
    WebSettings webSettings = setWebView.getSettings();
    configureViewport(webSettings);

    webSettings.setAllowContentAccess(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    // The page client toggles the loading overlay around each page load.
    setWebView.setWebViewClient(new BasicWebViewClient(setWebView, loadingWebViewLayout, chartId));
    setWebView.setWebChromeClient(new BasicWebChromeClient());
    // The bridge gives page scripts access to the activity under the name "brasaRex".
    setWebView.addJavascriptInterface(new JavaScriptComm(myActivity), "brasaRex");
  }

  /**
   * Lays out the page at its wide viewport width and zooms out to fit it on screen.
   */
  private void configureViewport(WebSettings webSettings) {
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
  }

  /**
   * Holds the WebView and overlay it was built for and forwards page start and finish to the
   * fragment's pageStarted and pageFinished.
   */
  private class BasicWebViewClient extends WebViewClient {
    private int chartId;

    WebView webView;
    ViewGroup loadingWebViewLayout;

    public BasicWebViewClient(WebView webView, ViewGroup loadingWebViewLayout, int chartId) {
      this.webView = webView;
      this.loadingWebViewLayout = loadingWebViewLayout;
      this.chartId = chartId;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Uses the WebView stored at construction rather than the callback argument.
      pageStarted(webView, loadingWebViewLayout);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      pageFinished(view, loadingWebViewLayout);
    }
  }

  /**
   * Routes each page console message to the log level matching its severity, with source and line
   * number in the text.
   */
  private class BasicWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
      if (cm.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
        LogCp.d(LOG_TAG, "[" + cm.sourceId() + "][" + cm.lineNumber() + "][" + cm.messageLevel() + "] " + cm.message());
      } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
        LogCp.w(LOG_TAG, "[" + cm.sourceId() + "][" + cm.lineNumber() + "][" + cm.messageLevel() + "] " + cm.message());
      } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
        LogCp.e(LOG_TAG, "[" + cm.sourceId() + "][" + cm.lineNumber() + "][" + cm.messageLevel() + "] " + cm.message());
      } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
        LogCp.i(LOG_TAG, "[" + cm.sourceId() + "][" + cm.lineNumber() + "][" + cm.messageLevel() + "] " + cm.message());
      } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
        LogCp.v(LOG_TAG, "[" + cm.sourceId() + "][" + cm.lineNumber() + "][" + cm.messageLevel() + "] " + cm.message());
      }
      // Returning true marks the message as handled by this client.
      return true;
    }
  }

  /**
   * Runs a script in the given WebView; the returned value is only logged.
   */
  protected void callJSFunction(String javaScript, WebView webView) {
    LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + javaScript);
    webView.evaluateJavascript(javaScript, s -> {
      LogCp.d(LOG_TAG, "Result received: " + s);
    });
  }

  /**
   * Disables the WebView and shows its overlay until pageFinished reverses both.
   */
  protected void pageStarted(WebView setWebView, ViewGroup loadingWebViewLayout) {
    setWebView.setEnabled(false);
    loadingWebViewLayout.setVisibility(View.VISIBLE);
  }

  protected void pageFinished(WebView setWebView, ViewGroup loadingWebViewLayout) {
    setWebView.setEnabled(true);
    loadingWebViewLayout.setVisibility(View.GONE);
  }

  /**
   * Null when the summary covers all clients.
   */
  @Override
  public ClientObject getClient() {
    return client;
  }

  /**
   * Validates the raw text as a JSON object, then parses it with adapters registered for both
   * boxed and primitive int and double as well as strings.
   */
  public static DashboardSummaryData parseChartSummaryData(String string) {
    string = GsonParser.validateJsonString(string, GsonParser.JSON_OBJECT_TYPE);

    Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new StringTypeAdapter())
        .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
        .registerTypeAdapter(int.class, new IntegerTypeAdapter())
        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
        .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
        .create();
    return gson.fromJson(string, DashboardSummaryData.class);
  }

  /**
   * Interfaces
   **/
  public interface ChartSummaryFragmentListener {
    /**
     * Supplies the client whose summary is shown, or null for all clients.
     */
    ClientObject getSelectedClient();
    /**
     * Supplies the configuration that decides which sections, rows and labels are shown.
     */
    ModuleConfigurations getModuleConfigurations();
  }
}
