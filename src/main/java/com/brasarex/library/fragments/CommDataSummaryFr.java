/*
 * Shows a dialog-styled summary of commercial data: a list of sales rows, a summary table and up
 * to three chart pages rendered in WebViews from bundled assets. getSummary runs a script through
 * CallJSAsyncTask, and the result comes back as a GetCommercialDataResult event on the shared Otto
 * bus. setCommercialDataResult then rebuilds the rows and the table. A
 * CommercialDataConfigurations object from the parent fragment or activity decides which rows,
 * table rows, charts and filter are shown, and their labels. The display unit (1 amount, 2
 * quantity) is shared state read by the sales data, the table and the sales chart script.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommDataRow;
import com.brasarex.library.model.CommDataSummaryClients;
import com.brasarex.library.model.CommDataSummarySales;
import com.brasarex.library.model.CommDataSummaryTasks;
import com.brasarex.library.model.CommercialData;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.brasarex.library.utils.StylingUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.CommDataSummaryAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base dialog fragment. The handset and tablet subclasses override its protected hooks for client
 * and task data, adapters, recycler visibility and recycler orientation. The host, whether parent
 * fragment or activity, must implement CommDataSummaryFrListener, and the activity must be a
 * MyActivity, or onAttach throws.
 */
public class CommDataSummaryFr extends DialogFragment {
    private final static String LOG_TAG = "CommDataSummaryFr";

    // json values
    private static final String DISPLAY_UNIT_KEY = "display_unit";

    // charts url
    private static final String CHART_ANNUAL_SALES_LOCATION = "/analytics/general.html";
    private static final String CHART_CLIENTS_LOCATION = "/analytics/client_quantity.html";
    private static final String CHART_TASKS_LOCATION = "/analytics/visits.html";


    // attributes
    protected Object busEventListener;

    /**
     * Set in onAttach from the attach context. It is used for resources, styling, number
     * formatting, running the summary task and building the JavaScriptComm bridge.
     */
    protected MyActivity myActivity;
    /**
     * Taken from myActivity in onAttach. Its module profile colour, when non-empty, overrides the
     * default header and filter colours in onCreate.
     */
    protected XMLSkin xmlSkin;

    /**
     * Starts as a new CommercialData in onCreate, so the first table fill in onCreateView and the
     * emptiness check in onActivityCreated run against it. Each result in setCommercialDataResult
     * replaces it whole.
     */
    private CommercialData commercialData;
    /**
     * Requested from the listener in onCreate. Every visibility and label decision reads it, so it
     * must be set before onCreateView runs.
     */
    protected CommercialDataConfigurations commercialDataConfigurations;

    /**
     * Rows for the sales recycler. This same list object is given to the adapter in
     * initRecyclerViews, and fillCommDataSales clears and refills it in place rather than
     * assigning a new list.
     */
    protected List<CommDataRow> commDataRows;

    /**
     * Loading overlay handed to CallJSAsyncTask together with the summary script.
     */
    private ViewGroup loadingLayout;

    private RecyclerView recyclerView;
    private LockableScrollLinearLayoutManager layoutManager;
    private CommDataSummaryAdapter adapter;

    /**
     * Holds the summary table. Its cells are found by id on every fill and styling pass instead of
     * being cached in fields.
     */
    private ViewGroup summaryTableLayout;
    private ViewGroup salesChartWebViewLayout;
    private ViewGroup clientsChartWebViewLayout;
    private ViewGroup tasksChartWebViewLayout;
    /**
     * Each chart WebView is paired with an outer layout and a loading overlay. The outer layout is
     * hidden when the chart's section is configured hidden, and the overlay is toggled by
     * pageStarted and pageFinished.
     */
    private WebView salesChartWebView;
    private WebView clientsChartWebView;
    private WebView tasksChartWebView;
    private ViewGroup loadingSalesChartWebViewLayout;
    private ViewGroup loadingClientsChartWebViewLayout;
    private ViewGroup loadingTasksChartWebViewLayout;

    /**
     * Shown only when the display-unit filter section is not hidden by configuration.
     */
    private ViewGroup displayUnitFilterLayout;
    private Button amountButton;
    private Button quantityButton;
    /**
     * 1 selects the amount button and any other value the quantity button. It is set to 1 in
     * onCreate and changed only in performFilterDisplayUnit, and it is sent as display_unit in the
     * sales chart script.
     */
    private int displayUnitFilter;

    /**
     * Set when a refresh event arrives while the fragment is not visible. onActivityCreated then
     * forces getSummary and clears the flag.
     */
    private boolean refreshData;

    /**
     * Resolved in onAttach and used once in onCreate to fetch the configurations.
     */
    private CommDataSummaryFrListener listener;

    /**
     * The last summary task. getSummary keeps it so it can skip a new request while this one is
     * still running, and onDestroy cancels it.
     */
    private CallJSAsyncTask getSummaryAsyncTask;

    // Styles
    int summaryTableHeaderTextColor;
    /**
     * Default colours come from resources in onCreate. The skin colour replaces all of these
     * except filterBgNormal.
     */
    int filterBgNormal;
    int filterBgActive;
    int filterTextNormal;


    /* Factory */

    public static CommDataSummaryFr newInstance(MyActivity myActivity) {
        // The activity's isHandset flag picks the subclass. Both subclasses inherit the whole
        // request, result and chart flow of this class.
        return myActivity.isHandset() ?
                new CommDataSummaryFrHandset():
                new CommDataSummaryFrTablet();
    }

    /* Callback methods */

    @Override
    public void onAttach(@NonNull Context context) {
        // Resolves the listener from the parent fragment when nested, otherwise from the activity.
        // If that host lacks the interface, it throws a ClassCastException naming the host's
        // class. The cast to MyActivity also throws if the activity is of another type.
        super.onAttach(context);

        // save activity context and xmlSkin
        this.myActivity = (MyActivity) context;
        this.xmlSkin = myActivity.getXmlSkin();

        // check if this fragment is a child of another one
        if (getParentFragment() != null) {
            // A parent fragment takes priority, so a nested instance never falls back to the
            // activity even when the activity implements the interface.
            if (getParentFragment() instanceof CommDataSummaryFrListener)
                this.listener = (CommDataSummaryFrListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + CommDataSummaryFrListener.class.toString());
        } else {
            if (context instanceof CommDataSummaryFrListener)
                this.listener = (CommDataSummaryFrListener) context;
            else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + CommDataSummaryFrListener.class.toString());
        }
    }

    /**
     * Registers the bus listener, fetches the configurations, resets the data state and resolves
     * the colours. It runs before onCreateView, which depends on the configurations and colours
     * set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define bus event listener (otto library)
        this.busEventListener = new Object() {
            // The anonymous object holds the Otto subscriptions. Keeping it in a field lets
            // onDestroy unregister this same instance.
            @Subscribe
            public void getCommercialDataResult(Events.GetCommercialDataResult getCommercialDataResult) {
                // A result from the bus is applied straight away, which redraws the rows, the
                // table and the client and task sections.
                setCommercialDataResult(getCommercialDataResult.getCommercialData());
            }

            @Subscribe
            public void getRefreshDashboardCommData(Events.RefreshDashboardCommData refreshDashboardCommData) {
                // check if fragment is visible to update
                if (isVisible()) {
                    // When visible, a refresh re-requests the summary and updates the charts now.
                    // Otherwise only the flag is set, and the summary request is left for
                    // onActivityCreated.
                    getSummary();
                    reloadWebViewCharts();
                } else
                    refreshData = true;
            }
        };
        // register bus event listener
        GlobalState.getBus().register(this.busEventListener);

        // get configurations from listener
        if (savedInstanceState == null || this.commercialDataConfigurations == null)
            this.commercialDataConfigurations = this.listener.getCommercialDataConfigurations();

        // init commercial data and rows list
        this.commercialData = new CommercialData();
        // Fields aren't written to the saved state, so a recreated fragment starts from a new
        // CommercialData and an empty row list.
        this.commDataRows = new ArrayList<>();
        // Amount is the initial display unit, matching the button selected by
        // initDisplayUnitFilter.
        this.displayUnitFilter = 1;

        // set styles
        this.summaryTableHeaderTextColor = myActivity.getResources().getColor(R.color.comm_data_summary_table_header_text_color);
        this.filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        this.filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        this.filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);

        // An empty module profile colour keeps the resource defaults. Otherwise one skin colour is
        // used for the table headers, the active filter background and the normal filter text.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.summaryTableHeaderTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    /**
     * Builds a dialog with no title, sized from dimension resources and centred, with a faint grey
     * window background. It closes on a touch outside and opens with the soft keyboard hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // get Dialog
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get the layout to create the dialog
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.comm_data_summary_fr, null, false);

        // Set a grey background
        Drawable greyDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives the grey about 8% opacity.
        greyDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(greyDrawable);

        // assign view layout to dialog
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;

        // dialog touch config
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Inflates the layout, finds every view, then initialises in an order that matters. The
     * recycler must be found before initRecyclerViews, the filter buttons before
     * initDisplayUnitFilter, and the table before it is filled, configured and styled.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // get fragment layout
        View convertView = inflater.inflate(R.layout.comm_data_summary_fr, container, false);

        // get recycler view
        getRecyclerViews(convertView);

        // assign view elements
        this.summaryTableLayout = convertView.findViewById(R.id.summaryTableLayout);
        this.loadingLayout = convertView.findViewById(R.id.loadingLayout);
        this.salesChartWebViewLayout = convertView.findViewById(R.id.salesChartWebViewLayout);
        this.clientsChartWebViewLayout = convertView.findViewById(R.id.clientsChartWebViewLayout);
        this.tasksChartWebViewLayout = convertView.findViewById(R.id.tasksChartWebViewLayout);
        this.salesChartWebView = convertView.findViewById(R.id.salesChartWebView);
        this.clientsChartWebView = convertView.findViewById(R.id.clientsChartWebView);
        this.tasksChartWebView = convertView.findViewById(R.id.tasksChartWebView);
        this.loadingSalesChartWebViewLayout = convertView.findViewById(R.id.loadingSalesChartWebViewLayout);
        this.loadingClientsChartWebViewLayout = convertView.findViewById(R.id.loadingClientsChartWebViewLayout);
        this.loadingTasksChartWebViewLayout = convertView.findViewById(R.id.loadingTasksChartWebViewLayout);
        this.displayUnitFilterLayout = convertView.findViewById(R.id.displayUnitFilterLayout);
        this.amountButton = convertView.findViewById(R.id.amountButton);
        this.quantityButton = convertView.findViewById(R.id.quantityButton);


        // init elements
        initDisplayUnitFilter();
        initRecyclerViews();
        // Fills the table from the initial data. Real values replace these when
        // setCommercialDataResult calls this method again.
        fillSummaryTableLayout();
        // Visibility and labels depend only on the configurations, so they are set once here and
        // not on each result.
        configSummaryTableLayout();


        // config charts
        initWebViewCharts();

        // Set styles
        setXmlSkinStyles();

        return convertView;
    }

    /**
     * Protected so subclasses can locate their own recycler views. It must run before
     * initRecyclerViews, which uses recyclerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void getRecyclerViews(View convertView) {
        // get recycler view
        this.recyclerView = convertView.findViewById(R.id.recyclerView);
    }

    /**
     * Requests the summary once the view exists, either because no data has been loaded or because
     * a refresh was deferred while hidden. The flag is cleared afterwards in both cases.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // download commercial data if is empty or refresh data is true
        if (this.commercialData.isEmpty() || this.refreshData)
            getSummary();

        this.refreshData = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the bus listener so no more results reach this instance. It then cancels the
     * pending summary task, allowing interruption.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");

        // unregister bus event listener (otto library)
        GlobalState.getBus().unregister(this.busEventListener);

        // cancel running async task
        if (this.getSummaryAsyncTask != null)
            this.getSummaryAsyncTask.cancel(true);
    }

    /**
     * Creates a non-reversed layout manager with the subclass's orientation and an adapter over
     * commDataRows. Item clicks are only logged.
     */
    protected void initRecyclerViews() {
        // set orientation and layout manager
        this.layoutManager = new LockableScrollLinearLayoutManager(
                getContext(),
                getRecyclerOrientation(),
                false
        );
        this.recyclerView.setLayoutManager(this.layoutManager);

        // set adapter
        this.adapter = new CommDataSummaryAdapter(myActivity, this.xmlSkin, this.commDataRows, getRecyclerIsWrapContentWidth());
        this.recyclerView.setAdapter(this.adapter);

        // config adapter listener
        this.adapter.setOnItemClickListener((view, position, object)
                -> LogCp.d(LOG_TAG, "Click on: " + position));

        // set recycler view visibility
        setRecyclerViewVisibility();
    }

    /**
     * Hides the recycler when there are no rows, for example when every sales row is hidden by
     * configuration.
     */
    protected void setRecyclerViewVisibility() {
        this.recyclerView.setVisibility(this.commDataRows.isEmpty() ? View.GONE:View.VISIBLE);
    }

    /**
     * Writes each table cell from the sales part of commercialData. Money cells use the sales left
     * and right symbols, and the cobertura cells use a bare % suffix. The Pendientes and Abonos
     * cells of the obj and ly rows are passed a literal 0, so they always show "-". Runs on view
     * creation, on every result and on every display unit change.
     */
    private void fillSummaryTableLayout() {
        // getSales() and its cobertura, actual cobertura, dif and actual dif parts are all
        // dereferenced without checks, so each must be non-null.
        CommDataSummarySales commDataSummarySales = this.commercialData.getSales();

        // current month values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableDif)).setText(
                commDataSummarySales.getSymbolLeft() + " " + getString(R.string.comm_data_summary_table_dif) + " " + commDataSummarySales.getSymbolRight());

        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionCurrentMonth)).setText(
                fillSummaryTableValue(commDataSummarySales.getFacturacion(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesCurrentMonth)).setText(
                fillSummaryTableValue(commDataSummarySales.getPendiente(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosCurrentMonth)).setText(
                fillSummaryTableValue(commDataSummarySales.getAbonos(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalCurrentMonth)).setText(
                fillSummaryTableValue(commDataSummarySales.getTotal(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // obj1 (target) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionObj1)).setText(
                fillSummaryTableValue(commDataSummarySales.getObjetivo(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesObj1)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosObj1)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalObj1)).setText(
                fillSummaryTableValue(commDataSummarySales.getObjetivo(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // ly1 (last year) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionLy1)).setText(
                fillSummaryTableValue(commDataSummarySales.getFacturacionLy(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesLy1)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosLy1)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalLy1)).setText(
                fillSummaryTableValue(commDataSummarySales.getFacturacionLy(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));


        // obj2 (cobertura) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionObj2)).setText(
                fillSummaryTableValue(commDataSummarySales.getActualCobertura().getObjetivo(), "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesObj2)).setText(
                fillSummaryTableValue(0, "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosObj2)).setText(
                fillSummaryTableValue(0, "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalObj2)).setText(
                fillSummaryTableValue(commDataSummarySales.getCobertura().getObjetivo(), "", "%"));

        // ly2 (cobertura ly) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionLy2)).setText(
                fillSummaryTableValue(commDataSummarySales.getActualCobertura().getObjetivoLy(), "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesLy2)).setText(
                fillSummaryTableValue(0, "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosLy2)).setText(
                fillSummaryTableValue(0, "", "%"));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalLy2)).setText(
                fillSummaryTableValue(commDataSummarySales.getCobertura().getObjetivoLy(), "", "%"));


        // obj3 (dif) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionObj3)).setText(
                fillSummaryTableValue(commDataSummarySales.getActualDif().getObjetivo(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesObj3)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosObj3)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalObj3)).setText(
                fillSummaryTableValue(commDataSummarySales.getDif().getObjetivo(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // ly3 (dif ly) values
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionLy3)).setText(
                fillSummaryTableValue(commDataSummarySales.getActualDif().getObjetivoLy(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientesLy3)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonosLy3)).setText(
                fillSummaryTableValue(0, commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotalLy3)).setText(
                fillSummaryTableValue(commDataSummarySales.getDif().getObjetivoLy(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
    }

    /**
     * Applies the configuration-driven row visibility and labels to the summary table.
     */
    private void configSummaryTableLayout() {
        visibilitiesSummaryTableLayout();
        labelsSummaryTableLayout();
    }

    /**
     * The whole table is hidden by its own configuration field, and each data row by its field.
     * The total row is always made visible.
     */
    private void visibilitiesSummaryTableLayout() {
        // section visibility
        this.summaryTableLayout.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_comm_data_summary_table", "hiddenView") ? View.GONE: View.VISIBLE);
        this.summaryTableLayout.findViewById(R.id.summaryTableFacturacionRow).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_table_sales", "hiddenView") ? View.GONE: View.VISIBLE);
        this.summaryTableLayout.findViewById(R.id.summaryTablePendientesRow).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_table_pending_orders", "hiddenView") ? View.GONE: View.VISIBLE);
        this.summaryTableLayout.findViewById(R.id.summaryTableAbonosRow).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_credit_notes", "hiddenView") ? View.GONE: View.VISIBLE);
        this.summaryTableLayout.findViewById(R.id.summaryTableTotalRow).setVisibility(View.VISIBLE);
    }

    /**
     * Each label comes from the configurations, with the string resource passed to getLabel as the
     * fallback.
     */
    private void labelsSummaryTableLayout() {
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacion)).setText(
                commercialDataConfigurations.getLabel("dashboard_app_table_sales", getString(R.string.comm_data_summary_table_facturacion)));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientes)).setText(
                commercialDataConfigurations.getLabel("dashboard_app_table_pending_orders", getString(R.string.comm_data_summary_table_pendientes)));
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonos)).setText(
                commercialDataConfigurations.getLabel("dashboard_app_credit_notes", getString(R.string.comm_data_summary_table_abonos)));
    }

    /**
     * Formats one table cell. A value of exactly 0 becomes "-"; any other value is wrapped in the
     * symbols. For example, 12.5 with "" and "%" gives the rounded text of 12.5 followed by "%".
     * Negative values are shown, not replaced.
     */
    private String fillSummaryTableValue(double value, String symbolLeft, String symbolRight) {
        return value != 0 ?
                symbolLeft + AppUtils.toStringNumberRounded(myActivity, value) + symbolRight:
                "-";
    }

    /**
     * Request commercial data through a javascript call
     */
    private void getSummary() {
        // A new request starts only when no task exists or the last one is not RUNNING. So a
        // refresh event that arrives during a request does not start a second one.
        if (this.getSummaryAsyncTask == null || this.getSummaryAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // create js object to async task call
            JSONObject filtersJSON = new JSONObject();

            // The filters object is always empty here, so the script reads
            // "OrderModule.ws.getComercialDataPro({},'brasaRex.resultGetCommercialData');".
            // The callback is passed as a string, and its "brasaRex" prefix is the same name
            // under which configWebView registers the JavaScriptComm interface.
            String jsGetSummary = "OrderModule.ws.getComercialDataPro(" + filtersJSON.toString() + ","
                    + "'brasaRex.resultGetCommercialData');";

            // The task gets the loading overlay and the script. THREAD_POOL_EXECUTOR lets it run
            // alongside other AsyncTasks instead of queueing behind them on the default serial
            // executor.
            this.getSummaryAsyncTask = new CallJSAsyncTask(this.loadingLayout, myActivity, jsGetSummary);
            this.getSummaryAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Set commercial data result and refresh views
     * @param newCommercialData commercial data result
     *
     * @see #parseCommercialData(String)
     */
    public void setCommercialDataResult(CommercialData newCommercialData) {
        // Expects a non-null result with non-null sales. The current display unit is applied to
        // the new sales data before anything reads it, so a refresh keeps the unit the user
        // picked.
        this.commercialData = newCommercialData;
        this.commercialData.getSales().setDisplayUnit(myActivity, this.displayUnitFilter);

        // Sales rows are rebuilt here. The client and task sections go to the subclass hooks.
        fillCommDataSales(this.commercialData.getSales());
        fillCommDataClients(this.commercialData.getClients());
        fillCommDataTasks(this.commercialData.getTasks());

        // Adapters are notified only after every row list is rebuilt, and the recycler
        // visibilities then follow the new row counts.
        notifyAdapters();
        setRecyclerViewVisibilities();

        fillSummaryTableLayout();

        // Clears the task's in-progress flag once the result has been applied.
        if (this.getSummaryAsyncTask !=  null)
            this.getSummaryAsyncTask.setTaskInProgress(false);
    }


    /**
     * Rebuilds the sales rows in a fixed order: total, visitas, facturacion, pendientes, cobros,
     * objetivos, objetivos2, accumulated, acc target. Each row is added only if its configuration
     * field is not hidden, so the list holds 0 to 9 rows. Visitas has no symbols; every other row
     * uses the sales symbols.
     */
    private void fillCommDataSales(CommDataSummarySales commDataSummarySales) {
        // Clearing first keeps the same list object the adapter was given.
        this.commDataRows.clear();

        // total
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_monthly_sales_total", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_monthly_sales_total", getString(R.string.comm_data_summary_total)), commDataSummarySales.getTotal(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // visits
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_num_tasks", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_num_tasks", getString(R.string.comm_data_summary_visitas)), commDataSummarySales.getVisitas(), "", ""));

        // facturacion
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_monthly_sales", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_monthly_sales", getString(R.string.comm_data_summary_facturacion)), commDataSummarySales.getFacturacion(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // pendientes
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_pending_orders", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_pending_orders", getString(R.string.comm_data_summary_pendientes)), commDataSummarySales.getPendiente(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // cobros
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_paymentdue_pending", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_paymentdue_pending", getString(R.string.comm_data_summary_cobros)), commDataSummarySales.getCobros(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // objetivos
        if (!commercialDataConfigurations.isFieldHidden("dashboard_app_user_monthly_target", "hiddenView"))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel("dashboard_app_user_monthly_target", getString(R.string.comm_data_summary_objetivos)), commDataSummarySales.getObjetivo(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // objetivos2
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_OBJETIVOS2.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_OBJETIVOS2.second))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel(CommercialDataConfigurations.COMM_DATA_SUMMARY_OBJETIVOS2.first, getString(R.string.comm_data_summary_objetivos2)), commDataSummarySales.getObjetivo2(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // accumulated
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_ACCUMULATED.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_ACCUMULATED.second))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel(CommercialDataConfigurations.COMM_DATA_SUMMARY_ACCUMULATED.first, getString(R.string.comm_data_summary_accumulated)), commDataSummarySales.getAccumulated(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));

        // acc target
        if (!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_ACC_TARGET.first, "hiddenView", CommercialDataConfigurations.COMM_DATA_SUMMARY_ACC_TARGET.second))
            this.commDataRows.add(new CommDataRow(commercialDataConfigurations.getLabel(CommercialDataConfigurations.COMM_DATA_SUMMARY_ACC_TARGET.first, getString(R.string.comm_data_summary_acc_target)), commDataSummarySales.getAccTarget(), commDataSummarySales.getSymbolLeft(), commDataSummarySales.getSymbolRight()));
    }

    /**
     * Hook for client data. It is empty here, so only subclasses show anything for clients.
     */
    protected void fillCommDataClients(CommDataSummaryClients commDataSummaryClients) {
        // override in handset and tablet fragment class
    }

    /**
     * Hook for task data. It is empty here, like the client hook.
     */
    protected void fillCommDataTasks(CommDataSummaryTasks commDataSummaryTasks) {
        // override in handset and tablet fragment class
    }

    /**
     * Protected so subclasses can add their own adapters. The base only notifies the sales
     * adapter.
     */
    protected void notifyAdapters() {
        this.notifySalesAdapter();
    }

    protected void setRecyclerViewVisibilities() {
        // set recycler view visibility
        setRecyclerViewVisibility();
    }

    /**
     * Shows or hides each chart from configuration. Visible charts get a configured WebView and
     * load their page from the template folder read from the "settings" preferences, default
     * "default". Only the sales chart gets a script to run after load; clients and tasks pass an
     * empty method, so pageFinished calls nothing for them.
     */
    private void initWebViewCharts() {
        // preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // sales chart
        if (!commercialDataConfigurations.isSectionHidden("dashboard_app_chart_anual_sales")) {
            // show sales chart
            this.salesChartWebViewLayout.setVisibility(View.VISIBLE);

            // config webview
            configWebView(this.salesChartWebView, getSalesChartMethod(), this.loadingSalesChartWebViewLayout);

            // load url
            this.salesChartWebView.loadUrl("file:///android_asset/app/project/templates/android/" +
                    preferences.getString("template", "default") + CHART_ANNUAL_SALES_LOCATION);
        } else
            this.salesChartWebViewLayout.setVisibility(View.GONE);

        // clients chart
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_CLIENTS.first, CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_CLIENTS.second)) {
            // show clients chart
            this.clientsChartWebViewLayout.setVisibility(View.VISIBLE);

            // config webview
            configWebView(this.clientsChartWebView, "", this.loadingClientsChartWebViewLayout);

            // load url
            this.clientsChartWebView.loadUrl("file:///android_asset/app/project/templates/android/" +
                    preferences.getString("template", "default") + CHART_CLIENTS_LOCATION);
        } else
            this.clientsChartWebViewLayout.setVisibility(View.GONE);

        // tasks chart
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_TASKS.first, CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_TASKS.second)) {
            // show tasks chart
            this.tasksChartWebViewLayout.setVisibility(View.VISIBLE);

            // config webview
            configWebView(this.tasksChartWebView, "", this.loadingTasksChartWebViewLayout);

            // load url
            this.tasksChartWebView.loadUrl("file:///android_asset/app/project/templates/android/" +
                    preferences.getString("template", "default") + CHART_TASKS_LOCATION);
        } else
            this.tasksChartWebViewLayout.setVisibility(View.GONE);
    }

    /**
     * Refreshes visible charts after a data refresh. The sales chart reruns its script on the page
     * already loaded, while the clients and tasks pages are reloaded, which shows their loading
     * overlays again through pageStarted.
     */
    private void reloadWebViewCharts() {
        // sales chart
        if (!commercialDataConfigurations.isSectionHidden("dashboard_app_chart_anual_sales"))
            updateSalesChart();

        // client chart
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_CLIENTS.first, CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_CLIENTS.second))
            this.clientsChartWebView.reload();

        // tasks chart
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_TASKS.first, CommercialDataConfigurations.COMM_DATA_SUMMARY_CHART_TASKS.second))
            this.tasksChartWebView.reload();
    }

    /**
     * When the filter section is visible, the buttons show the current unit, and clicks request
     * amount (1) or quantity (2). When it is hidden, no listeners are set and the unit stays at
     * its initial value.
     */
    private void initDisplayUnitFilter() {
        // set display unit filter button listener
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SUMMARY_FILTER_DISPLAY_UNIT.first, CommercialDataConfigurations.SUMMARY_FILTER_DISPLAY_UNIT.second)) {
            this.displayUnitFilterLayout.setVisibility(View.VISIBLE);
            updateDisplayUnitFilterButtons(this.displayUnitFilter);
            this.amountButton.setOnClickListener(view -> filterDisplayUnit(1));
            this.quantityButton.setOnClickListener(view -> filterDisplayUnit(2));
        } else
            this.displayUnitFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Deselects both buttons, then selects one. A value of 1 selects amountButton; anything else,
     * such as 2, selects quantityButton.
     */
    private void updateDisplayUnitFilterButtons(int filter) {
        this.amountButton.setSelected(false);
        this.quantityButton.setSelected(false);

        if (filter == 1)
            this.amountButton.setSelected(true);
        else
            this.quantityButton.setSelected(true);
    }

    /**
     * A click on the unit already shown does nothing, so repeated taps don't rebuild the rows or
     * rerun the chart.
     */
    private void filterDisplayUnit(int newFilter) {
        if (this.displayUnitFilter != newFilter) {
            updateDisplayUnitFilterButtons(newFilter);

            // perform filter
            performFilterDisplayUnit(newFilter);
        }
    }

    /**
     * Stores the new unit first, because setDisplayUnit and getSalesChartMethod both read the
     * field. It then rebuilds the sales rows, notifies the adapter, refills the table and reruns
     * the sales chart script. The client and task sections are left as they are.
     */
    private void performFilterDisplayUnit(int newFilter) {
        // update display unit value
        this.displayUnitFilter = newFilter;

        // update sales data
        this.commercialData.getSales().setDisplayUnit(myActivity, this.displayUnitFilter);

        // update sales comm data summary rows
        fillCommDataSales(this.commercialData.getSales());

        // notify adapter
        notifySalesAdapter();

        // update table layout
        fillSummaryTableLayout();

        // update charts
        updateSalesChart();
    }

    private void notifySalesAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Colours the progress bars and the summary table text, then styles the filter buttons. It
     * runs last in onCreateView because it needs every view found. Both filter buttons get the
     * same active, normal and text colours.
     */
    protected void setXmlSkinStyles() {
        // set progress bar color
        myActivity.setProgressBarColor(this.loadingLayout.findViewById(R.id.progressBar));
        myActivity.setProgressBarColor(this.loadingSalesChartWebViewLayout.findViewById(R.id.salesChartWebViewProgressBar));
        myActivity.setProgressBarColor(this.loadingClientsChartWebViewLayout.findViewById(R.id.clientsChartWebViewProgressBar));
        myActivity.setProgressBarColor(this.loadingTasksChartWebViewLayout.findViewById(R.id.tasksChartWebViewProgressBar));

        // set summary table styles
        myActivity.setTextViewStyles(this.summaryTableLayout, false);

        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableCobertura)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableDif)).setTextColor(summaryTableHeaderTextColor);

        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableCurrentMonth)).setTextColor(summaryTableHeaderTextColor);

        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableObj1)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableLy1)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableObj2)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableLy2)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableObj3)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableLy3)).setTextColor(summaryTableHeaderTextColor);

        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableFacturacion)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTablePendientes)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableAbonos)).setTextColor(summaryTableHeaderTextColor);
        ((TextView) this.summaryTableLayout.findViewById(R.id.summaryTableTotal)).setTextColor(summaryTableHeaderTextColor);

        // set filter buttons style
        StylingUtils.setFilterButtonStyle(myActivity, amountButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        StylingUtils.setFilterButtonStyle(myActivity, quantityButton, filterBgActive, filterBgNormal, filterTextNormal, false);
    }

    /**
     * Turns on JavaScript, DOM storage, database, content and file access, and universal access
     * from file URLs. It then attaches three things: a client that toggles the loading overlay and
     * runs jsChartMethod after each load, a chrome client that sends console output to the log,
     * and the JavaScriptComm bridge.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    protected void configWebView(WebView webView, String jsChartMethod, ViewGroup loadingWebViewLayout) {
        // configure web settings
        WebSettings settings = webView.getSettings();
        configureViewport(settings);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        // js webview
        webView.setWebViewClient(new BasicWebViewClient(webView, jsChartMethod, loadingWebViewLayout));
        webView.setWebChromeClient(new BasicWebChromeClient());
        // The interface name "brasaRex" is the prefix used by the callback string in
        // getSummary, so the two must stay in sync.
        webView.addJavascriptInterface(new JavaScriptComm(myActivity), "brasaRex");
    }

    /**
     * Overview mode with a wide viewport zooms the page out so its content width fits the WebView.
     */
    private void configureViewport(WebSettings settings) {
        /* Prepare de charts webviews */
        // Set these flags to adjust webview content to screen
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Process javascript code
     * @param method javascript method
     * @param webView webView in which the javascript code is executed
     */
    protected void callJSFunction(String method, WebView webView) {
        // evaluateJavascript must be called on the UI thread. It runs the script in the page
        // asynchronously and passes the result, as a JSON-encoded string, to the callback, which
        // only logs it.
        LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + method);

        // call js method
        webView.evaluateJavascript(method, value
                -> LogCp.d(LOG_TAG, "Result received: " + value));
    }

    /**
     * Disables the WebView and shows its overlay while a page loads.
     */
    protected void pageStarted(WebView webView, ViewGroup loadingWebViewLayout) {
        // disable webView
        webView.setEnabled(false);

        // enable loading view
        loadingWebViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when a page has finished loading, so a chart script executes only after the page's own
     * scripts exist. An empty method means no call is made for that page.
     */
    protected void pageFinished(WebView webView, String jsChartMethod, ViewGroup loadingWebViewLayout) {
        // enable webView
        webView.setEnabled(true);

        // update chart only if exist a method
        if (!jsChartMethod.isEmpty())
            updateChart(webView, jsChartMethod);

        // hide loading view
        loadingWebViewLayout.setVisibility(View.GONE);
    }

    private void updateChart(WebView webView, String jsChartMethod) {
        LogCp.d(LOG_TAG, "Updating chart!");

        callJSFunction(jsChartMethod, webView);
    }

    /**
     * Builds a fresh script from the current unit on each call, unlike the script fixed in the
     * sales WebView client when it was configured.
     */
    private void updateSalesChart() {
        // update js call
        updateChart(this.salesChartWebView, getSalesChartMethod());
    }

    /**
     * Builds the sales chart call with the display unit as JSON. For example, unit 2 gives
     * OrderModule.ws.setMonthlyChart({"display_unit":2}, charter, '');. The names OrderModule and
     * charter must exist in the loaded page, or the script fails there.
     */
    private String getSalesChartMethod() {
        // parameters values
        JSONObject parametersJSON = new JSONObject();

        // try to add parameters to JSON object
        try {
            parametersJSON.put(DISPLAY_UNIT_KEY, this.displayUnitFilter);
        } catch (JSONException e) {
            // If the put fails, the error is logged and the call is built with an empty object {}.
            LogCp.e(LOG_TAG, "Error sales chart filter", e);
        }

        // get js call
        return "OrderModule.ws.setMonthlyChart(" + parametersJSON.toString() + ", charter, '');";
    }

    /**
     * Uses GsonBuilder with custom adapters to parse the valid JSON string into a CommercialData object.
     * @param jsonFilteredData JSON filtered string
     * @return CommercialData object
     *
     * @see DoubleTypeAdapter
     * @see StringTypeAdapter
     * @see GsonParser#validateJsonString(String, int)
     */
    public static CommercialData parseCommercialData(String jsonFilteredData) {
        // validate JSON string
        String validJSON = GsonParser.validateJsonString(jsonFilteredData, GsonParser.JSON_OBJECT_TYPE);

        // create Gson object with custom TypeAdapter
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .create();

        // Adapters are registered for both boxed and primitive int and double, so fields of either
        // kind go through the custom parsing. Gson reads the validated string, not the raw input.
        return gson.fromJson(validJSON, CommercialData.class);
    }

    /**
     * Subclass hooks. The base uses a vertical recycler, and its adapter is told not to wrap
     * content width.
     */
    protected boolean getRecyclerIsWrapContentWidth() {
        return false;
    }
    protected int getRecyclerOrientation() {
        return RecyclerView.VERTICAL;
    }

    /* WebView clients */
    private class BasicWebViewClient extends WebViewClient {
        /**
         * Each client is bound to one WebView, its chart script and its overlay. The script is
         * fixed when configWebView builds the client, so reloading the sales page reruns it with
         * the unit that was current at configuration time.
         */
        WebView webView;
        String jsChartMethod;
        ViewGroup loadingWebViewLayout;

        public BasicWebViewClient(WebView webView, String jsChartMethod, ViewGroup loadingWebViewLayout) {
            this.webView = webView;
            this.jsChartMethod = jsChartMethod;
            this.loadingWebViewLayout = loadingWebViewLayout;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            pageStarted(webView, loadingWebViewLayout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pageFinished(view, jsChartMethod, loadingWebViewLayout);
        }
    }

    /**
     * Sends page console messages to LogCp by level, formatted as [source][line][LEVEL] message.
     * DEBUG goes to d, WARNING to w, ERROR to e, LOG to i and TIP to v.
     */
    private class BasicWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG)
                LogCp.d(LOG_TAG, "["+consoleMessage.sourceId()+"]"+
                        "["+consoleMessage.lineNumber()+"]"+
                        "["+consoleMessage.messageLevel()+"]"+
                        " "+consoleMessage.message());
            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING)
                LogCp.w(LOG_TAG, "["+consoleMessage.sourceId()+"]"+
                        "["+consoleMessage.lineNumber()+"]"+
                        "["+consoleMessage.messageLevel()+"]"+
                        " "+consoleMessage.message());
            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
                LogCp.e(LOG_TAG, "["+consoleMessage.sourceId()+"]"+
                        "["+consoleMessage.lineNumber()+"]"+
                        "["+consoleMessage.messageLevel()+"]"+
                        " "+consoleMessage.message());
            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG)
                LogCp.i(LOG_TAG, "["+consoleMessage.sourceId()+"]"+
                        "["+consoleMessage.lineNumber()+"]"+
                        "["+consoleMessage.messageLevel()+"]"+
                        " "+consoleMessage.message());
            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP)
                LogCp.v(LOG_TAG, "["+consoleMessage.sourceId()+"]"+
                        "["+consoleMessage.lineNumber()+"]"+
                        "["+consoleMessage.messageLevel()+"]"+
                        " "+consoleMessage.message());

            // Returning true marks every message as handled by this client, whatever its level.
            return true;
        }
    }

    /* Interface */

    public interface CommDataSummaryFrListener {
        /**
         * Called once in onCreate to supply the configurations that drive visibility and labels.
         */
        CommercialDataConfigurations getCommercialDataConfigurations();
    }

}
