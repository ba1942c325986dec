/*
 * Shows client indicators in a dialog-style fragment with two pages: a stack of tables, and two
 * chart WebViews, switched by a pair of toggle buttons. The first view creation asks a JavaScript
 * service for data through CallJSAsyncTask. The answer arrives as a bus event, is merged into the
 * held CommDataClient, and drives the tables, the client-type filter bar and the charts. Tapping a
 * filter opens a SelectionListFragment, and the choice it returns through selectObject updates the
 * selected value and repeats the request. The CommercialDataConfigurations taken from the host
 * listener decide which tables, charts and header columns appear, and colors come from the XMLSkin
 * passed to newInstance.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.CommDataClient;
import com.brasarex.library.model.CommDataClientRow;
import com.brasarex.library.model.CommDataClientTable;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.CommDataClientAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommDataClientsFr extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener {

    /**
     * JSON keys of the parameter object sent to the script calls: the ids of the selected
     * client-type values, and the client types stored in the dashboard settings.
     */
    private static final String CLIENT_TYPES_FILTER = "client_types_filter";
    private static final String CLIENT_TYPES_FILTER_TO_SHOW = "client_types_filter_to_show";
    private final static String LOG_TAG = "CommDataClientsFr";

    /**
     * Resolved in onAttach from the parent fragment or the host activity, and read once in
     * onCreate for the configurations.
     */
    private CommDataClientsFrListener listener;
    private MyActivity myActivity;
    private ViewGroup commDataClientFilterContainer;
    private ViewGroup commDataClientContainer;

    private XMLSkin xmlSkin;

    private ViewGroup loadingLayout;
    private ViewGroup loadingWebViewLayout;
    private ViewGroup loadingWebViewRankingLayout;
    private ViewGroup quantityWebLayout;
    private ViewGroup rankingWebLayout;

    /**
     * Taken from the listener in onCreate, and consulted by each table, chart and header
     * visibility decision in this class.
     */
    private CommercialDataConfigurations commercialDataConfigurations;

    /**
     * The client type whose chooser was opened last; selectObject writes the chosen value onto it.
     */
    private ClientType selectedClientTypeFilter;
    private SelectionListFragment selectionListFragment;
    private WebView quantityChartWebView;
    private WebView rankingChartWebView;

    /**
     * Chart identifiers handed to BasicWebViewClient so onPageFinished knows which script call to
     * make for its page.
     */
    private static final int CHART_QUANTITY = 0;
    private static final int CHART_RANKING = 1;

    /**
     * Filter colors resolved in onCreate from resources; when the skin has a profile color it
     * replaces the active background and the normal text color.
     */
    int filterBgNormal;
    int filterTextNormal;
    int filterBgActive;
    int filterTextActive;

    /**
     * Holds the merged indicator data; it stays empty until the first result event, and that
     * emptiness decides whether a filter is sent and whether a finished chart page is drawn at
     * once.
     */
    private CommDataClient commDataClient;
    /**
     * Set when a refresh event arrives while the fragment is not visible, so onActivityCreated
     * fetches again instead of keeping the old data.
     */
    private boolean refreshData;
    private LayoutInflater mInflater;
    /**
     * Indices of the ViewFlipper children, so the table page must be child 0 and the graph page
     * child 1.
     */
    private final static int COMM_DATA_CLIENTS_TABLE_VIEW = 0;
    private final static int COMM_DATA_CLIENTS_GRAPH_VIEW = 1;

    private ImageButton toTable;
    private ImageButton toGraphs;

    /**
     * The running data request, kept so onDestroy can cancel it and the result handler can clear
     * its in-progress flag.
     */
    private CallJSAsyncTask getCommDataClientAsyncTask;

    LockableScrollLinearLayoutManager layoutManager;
    /**
     * Which page is shown. It lives on the instance, not in the saved state, so it survives view
     * recreation but not process recreation.
     */
    private int viewPosition;

    /**
     * The fragment must be built here, because onCreate reads the skin back from the arguments and
     * would fail without them.
     */
    public static CommDataClientsFr newInstance(XMLSkin xmlSkin) {
        CommDataClientsFr fr = new CommDataClientsFr();
        final Bundle extras = new Bundle();
        extras.putSerializable("xmlSkin", xmlSkin);
        fr.setArguments(extras);
        return fr;
    }

    /**
     * The cast to MyActivity throws ClassCastException for any other host. The listener comes from
     * the parent fragment when the fragment is nested, otherwise from the activity, and either
     * must implement CommDataClientsFrListener or attach fails.
     */
    @SuppressLint("LogConditional")
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        myActivity = (MyActivity) activity;

        if(getParentFragment() != null) {
            if (getParentFragment() instanceof CommDataClientsFrListener) {
                listener = (CommDataClientsFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + CommDataClientsFrListener.class.toString());
            }
        } else {
            if (activity instanceof CommDataClientsFrListener) {
                listener = (CommDataClientsFrListener) activity;
            } else {
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + CommDataClientsFrListener.class.toString());
            }
        }

        mInflater = LayoutInflater.from(myActivity);
    }

    /**
     * Runs after onAttach, so listener and myActivity are already set. The bus registration here
     * is paired with the unregister in onDestroy, and result or refresh events are delivered only
     * between the two.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalState.getBus().register(this);
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // Configurations are read from the listener on a fresh start, or whenever none are held.
        if(savedInstanceState == null || commercialDataConfigurations == null)
            commercialDataConfigurations = listener.getCommercialDataConfigurations();

        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);
        filterTextActive =  myActivity.getResources().getColor(R.color.sales_filter_text_color_selected);

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // A fresh empty container, so the first onActivityCreated always issues a request, and the
        // table page is the default view.
        commDataClient = new CommDataClient();
        viewPosition = COMM_DATA_CLIENTS_TABLE_VIEW;
    }

    /**
     * Builds a titleless dialog centered on screen, closed by a touch outside. Its width and
     * height come from the popup dimension resources, and the soft keyboard starts hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.comm_data_client_fragment, null, false);

        //Makes the dialog semi transparent
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        mParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        mParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        mParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Binds the views, restores the page toggle from viewPosition, then builds the charts, tables
     * and filters from whatever data is already held. Skin styles are applied last so they also
     * reach the views those steps inflated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.comm_data_client_fragment, container, false);

        commDataClientFilterContainer = view.findViewById(R.id.commDataClientFilterContainer);
        commDataClientContainer = view.findViewById(R.id.commDataClientContainer);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        quantityChartWebView = view.findViewById(R.id.quantityChartWebView);
        rankingChartWebView = view.findViewById(R.id.qualityChartWebView);
        loadingWebViewLayout = view.findViewById(R.id.loadingWebViewLayout);
        loadingWebViewRankingLayout = view.findViewById(R.id.loadingWebViewRankingLayout);
        quantityWebLayout = view.findViewById(R.id.quantityWebLayout);
        rankingWebLayout = view.findViewById(R.id.qualityWebLayout);
        ViewFlipper viewFlipper = view.findViewById(R.id.viewFlipper);
        toTable = view.findViewById(R.id.toTable);
        toGraphs = view.findViewById(R.id.toGraphs);

        // The button matching viewPosition starts selected, and its isSelected state is what the
        // click handlers test to ignore taps on the page already shown.
        toTable.setSelected(viewPosition == COMM_DATA_CLIENTS_TABLE_VIEW);
        toGraphs.setSelected(viewPosition == COMM_DATA_CLIENTS_GRAPH_VIEW);
        viewFlipper.setDisplayedChild(viewPosition);

        // With exactly two children the flipper wraps, so showNext and showPrevious each move to
        // the other page; the selected-state guard keeps a second tap from flipping back.
        toTable.setOnClickListener(v -> {
            if (!toTable.isSelected()) {
                viewPosition = COMM_DATA_CLIENTS_TABLE_VIEW;
                toTable.setSelected(true);
                toGraphs.setSelected(false);
                viewFlipper.showNext();
            }
        });

        toGraphs.setOnClickListener(v -> {
            if (!toGraphs.isSelected()) {
                viewPosition = COMM_DATA_CLIENTS_GRAPH_VIEW;
                toTable.setSelected(false);
                toGraphs.setSelected(true);
                viewFlipper.showPrevious();
            }
        });

        initWebViewCharts();
        setCommDataClientTables(commDataClient);
        fillFiltersData(commDataClient);
        setXmlSkinStyles((ViewGroup) view);
        return view;
    }

    /**
     * Fetches when nothing has been loaded yet or a refresh was deferred while hidden. The flag is
     * cleared afterwards so the deferred refresh runs only once.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(commDataClient.isEmpty() || refreshData)
            getCommDataClient();

        refreshData = false;
    }

    /**
     * Adds nothing to the bundle beyond what the superclass writes; data and page position stay
     * only on the instance.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Unregistering stops result and refresh events from reaching a destroyed fragment, and a
     * pending request is cancelled with interruption allowed.
     */
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        if(getCommDataClientAsyncTask != null)
            getCommDataClientAsyncTask.cancel(true);
    }

    /**
     * Builds the parameter object and runs the script call on CallJSAsyncTask, which is given the
     * main loading overlay. On the first load no client types are known yet, so no selection
     * filter is sent. With value id 7 selected and stored types [3,9], the line reads
     * ClientModule.ws.getClientsIndicators({"client_types_filter":[7],"client_types_filter_to_show":[3,9]},'brasaRex.resultGetCommDataClient').
     */
    private void getCommDataClient() {
        final JSONObject jsonParameters = new JSONObject();

        if(!commDataClient.isEmpty())
            try {
                jsonParameters.put(CommDataClientsFr.CLIENT_TYPES_FILTER, selectedClientTypesArray());
            } catch (JSONException jsonException) {
                LogCp.e(LOG_TAG, jsonException.getMessage(), jsonException);
            }

        try {
            final JSONArray clientTypesFilterToShow = getClientTypesFilterToShow();
            if(clientTypesFilterToShow.length() != 0)
                jsonParameters.put(CommDataClientsFr.CLIENT_TYPES_FILTER_TO_SHOW, clientTypesFilterToShow);
        } catch (JSONException jsonException) {
            LogCp.e(LOG_TAG, jsonException.getMessage(), jsonException);
        }

        // The last argument names the JavaScript callback, under the "brasaRex" object, that
        // the script uses to hand back its result.
        final String function = "getClientsIndicators(" + jsonParameters.toString() + ",'brasaRex.resultGetCommDataClient')";
        final String jsLine = "ClientModule.ws." + function;
        getCommDataClientAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, jsLine);
        getCommDataClientAsyncTask.execute();
    }

    /**
     * Bus handler for the script's answer. Quantity and rankings are replaced on every result, but
     * client types are filled only while the held list is empty, so later results keep the user's
     * filter choices.
     */
    @Subscribe
    public void getCommDataClientResult(Events.GetCommDataClientResult event) {
        commDataClient.setQuantity(event.getCommDataClientResult().getQuantity());
        commDataClient.setRankings(event.getCommDataClientResult().getRankings());
        setCommDataClientTables(commDataClient);

        if(commDataClient.getClientTypes().isEmpty())
            for(ClientType type: ClientType.getClientTypesNotHidden(event.getCommDataClientResult().getClientTypes(), "hiddenFilter")) {
                if(!type.getValues().isEmpty()) {
                    final ClientTypeValue defaultValue = new ClientTypeValue(getString(R.string.no_filter));
                    type.getValues().add(0, defaultValue);
                    type.setSelectedValue(defaultValue);
                    commDataClient.getClientTypes().add(type);
                }
            }

        // Charts are redrawn and the filter bar rebuilt from the merged data before the task is
        // marked finished.
        updateCharts();
        fillFiltersData(commDataClient);

        if(getCommDataClientAsyncTask != null)
            getCommDataClientAsyncTask.setTaskInProgress(false);
    }

    /**
     * Rebuilds the whole table page. Clearing the container first stops repeated calls from
     * stacking duplicate tables.
     */
    private void setCommDataClientTables(CommDataClient commDataClient) {
        commDataClientContainer.removeAllViews();

        if(!commercialDataConfigurations.isFieldHidden("dashboard_app_clients_quantity", "hiddenView")) {
            // The last row of the list gets row type 1, which travels to the adapter with the
            // data. Setting it again on a rebuild gives the same result.
            if(!commDataClient.getQuantity().isEmpty()) {
                final CommDataClientRow totalCommDataClient = commDataClient.getQuantity().get(commDataClient.getQuantity().size()-1);
                totalCommDataClient.setRowType(1);
            }

            // The quantity table is added even when its list is empty; only the row-type step is
            // skipped.
            final LinearLayout tableLayout = (LinearLayout) mInflater.inflate(R.layout.comm_data_client_fragment_table, commDataClientContainer, false);
            final TextView tableNameTextView = tableLayout.findViewById(R.id.commDataClientTableTitle);
            tableNameTextView.setText(myActivity.getResources().getString(R.string.comm_data_client_quantity_title));
            initRecyclerView(tableLayout, commDataClient.getQuantity());
            setXmlSkinStylesTable(tableLayout, tableLayout.findViewById(R.id.headerView));
            setVisibilitiesHeaderFromConfig(tableLayout.findViewById(R.id.headerView));
            commDataClientContainer.addView(tableLayout);
        }

        if(!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.first,
                "hiddenView", CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.second)) {
            for(CommDataClientTable ranking: commDataClient.getRankings()) {
                // A ranking table with no rows is not shown at all, unlike the quantity table.
                if(!ranking.getData().isEmpty()) {
                    final CommDataClientRow totalCommDataClient = ranking.getData().get(ranking.getData().size()-1);
                    totalCommDataClient.setRowType(1);

                    final LinearLayout tableLayout = (LinearLayout) mInflater.inflate(R.layout.comm_data_client_fragment_table, commDataClientContainer, false);
                    final TextView tableNameTextView = tableLayout.findViewById(R.id.commDataClientTableTitle);
                    tableNameTextView.setText(ranking.getName());
                    initRecyclerView(tableLayout, ranking.getData());
                    setXmlSkinStylesTable(tableLayout, tableLayout.findViewById(R.id.headerView));
                    setVisibilitiesHeaderFromConfig(tableLayout.findViewById(R.id.headerView));
                    commDataClientContainer.addView(tableLayout);
                }
            }
        }
    }

    /**
     * Each table gets its own layout manager because a RecyclerView layout manager can be attached
     * to only one RecyclerView. Nested scrolling is turned off for the list, and the adapter
     * receives the skin and configurations along with the rows.
     */
    private void initRecyclerView(View tableLayout, List<CommDataClientRow> data) {
        final LockableScrollLinearLayoutManager tableLayoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        final RecyclerView commDataClientRecyclerView = tableLayout.findViewById(R.id.recyclerView);
        commDataClientRecyclerView.setLayoutManager(tableLayoutManager);
        commDataClientRecyclerView.setNestedScrollingEnabled(false);
        final CommDataClientAdapter commDataClientAdapter = new CommDataClientAdapter(myActivity, xmlSkin, commercialDataConfigurations, data);
        commDataClientRecyclerView.setAdapter(commDataClientAdapter);
    }

    /**
     * Reads the stored client-type list from the "dashboard_settings" preferences; a missing entry
     * defaults to "[]". A malformed string is logged and yields an empty array, so the caller then
     * omits the key. For example, a stored "[3,9]" gives an array of 3 and 9.
     */
    private JSONArray getClientTypesFilterToShow() {
        final SharedPreferences dashboardSettings = myActivity.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE);
        String idsSelected = dashboardSettings.getString("dashboard_app_kpi_clients_filter_client_types", "[]");
        JSONArray clientTypesFilterToShow = new JSONArray();

        try {
            clientTypesFilterToShow = new JSONArray(idsSelected);
        }catch (Exception exception){
            LogCp.e(LOG_TAG, "getClientTypesFilterToShow error", exception);
        }

        return clientTypesFilterToShow;
    }

    /**
     * Clears the filter bar before refilling it, for the same reason as the table rebuild.
     */
    private void fillFiltersData(CommDataClient commDataClient) {
        commDataClientFilterContainer.removeAllViews();

        fillClientTypeFiltersData(commDataClient.getClientTypes());
    }

    /**
     * One tappable chip per client type, labeled with its currently selected value and tagged with
     * the type itself so the click handler can recover it.
     */
    private void fillClientTypeFiltersData(List<ClientType> clientTypes) {
        for(int i=0; i<clientTypes.size(); i++) {
            final ClientType clientType = clientTypes.get(i);
            final ViewGroup filterTextContainer = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, commDataClientFilterContainer, false);

            final LinearLayout.LayoutParams filterTextContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the chips share the row's leftover width evenly.
            filterTextContainerLayoutParams.weight = 1;

            // Margins: the first chip gets space on both sides, middle chips on the right only,
            // and the last chip none. With three chips that is left and right, right, none; a
            // single chip is also the last one, so it gets no margins.
            if(i != clientTypes.size()-1) {
                if (i == 0)
                    filterTextContainerLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                else
                    filterTextContainerLayoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
            }
            filterTextContainer.setLayoutParams(filterTextContainerLayoutParams);

            setClientTypeFilterXmlStyle(filterTextContainer);

            ((TextView) filterTextContainer.findViewById(R.id.nameTextView)).setText(clientType.getSelectedFilterItemName());
            filterTextContainer.setTag(clientType);
            filterTextContainer.setOnClickListener(v -> clientTypeFilterClicked((ClientType) v.getTag()));

            commDataClientFilterContainer.addView(filterTextContainer);
        }
    }

    /**
     * Remembering the clicked type is required because selectObject gets only the chosen value and
     * must know which type to update.
     */
    private void clientTypeFilterClicked(ClientType clientTypeFilterClicked) {
        LogCp.d(LOG_TAG, "Client type filter clicked: " + clientTypeFilterClicked.getName());
        selectedClientTypeFilter = clientTypeFilterClicked;

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, clientTypeFilterClicked, SelectionListFragment.TYPE_CLIENT_TYPE, 0,
                false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * Shows or hides the clients, prospectus and total columns of one table header according to
     * the configuration.
     */
    private void setVisibilitiesHeaderFromConfig(View headerView) {
        headerView.findViewById(R.id.commDataClientHeader).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_clients_clients", "hiddenView") ? View.GONE: View.VISIBLE);
        headerView.findViewById(R.id.commDataProspectusHeader).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_clients_prospectus", "hiddenView") ? View.GONE: View.VISIBLE);
        headerView.findViewById(R.id.commDataTotalHeader).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_clients_total", "hiddenView") ? View.GONE: View.VISIBLE);
    }

    /**
     * Reloads at once when the fragment is on screen. Otherwise it only sets refreshData, which
     * onActivityCreated consumes the next time it runs.
     */
    @Subscribe
    public void getRefreshDashboardCommData(Events.RefreshDashboardCommData event) {
        if(isVisible()) {
            getCommDataClient();
        } else {
            refreshData = true;
        }
    }

    /**
     * Returns a new empty list for any request code.
     */
    @Override
    public List<BrasaRexObject> getListElements(int requestCode) {
        final List<BrasaRexObject> filterItemsOut = new ArrayList<>();

        return filterItemsOut;
    }

    @Override
    public void newObject() {
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    /**
     * Only a ClientTypeValue is acted on, and only while the chooser is still visible. The chooser
     * is dismissed, the value is set on the type that opened it, and the data is requested again
     * with the new selection.
     */
    @Override
    public void selectObject(Object o) {
        if(o instanceof ClientTypeValue) {
            final ClientTypeValue clientTypeValue = (ClientTypeValue) o;
            LogCp.d(LOG_TAG, "ClientType filter item selected: " + clientTypeValue.getName());

            if(selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                selectedClientTypeFilter.setSelectedValue(clientTypeValue);
                getCommDataClient();
            }
        }
    }

    /**
     * Closes the chooser if it is showing and changes no selection.
     */
    @Override
    public void cancelButton() {
        if(selectionListFragment != null && selectionListFragment.isVisible())
            selectionListFragment.dismiss();
    }

    /**
     * Points each visible chart at its local template page, built from the "template" preference,
     * which defaults to "default". A hidden chart has its container gone, and its WebView is never
     * configured or loaded.
     */
    private void initWebViewCharts() {
        final SharedPreferences settings = getActivity().getSharedPreferences("settings",
                Context.MODE_PRIVATE);

        if(!commercialDataConfigurations.isFieldHidden("dashboard_app_clients_quantity", "hiddenView")) {
            configWebView(quantityChartWebView, loadingWebViewLayout, CHART_QUANTITY);
            quantityChartWebView.loadUrl("file:///android_asset/app/project/templates/android/" +
                    settings.getString("template", "default") +
                    "/analytics/client_quantity.html");
        } else {
            quantityWebLayout.setVisibility(View.GONE);
        }

        if(!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.first, "hiddenView",
                CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.second)) {
            configWebView(rankingChartWebView, loadingWebViewRankingLayout, CHART_RANKING);
            rankingChartWebView.loadUrl("file:///android_asset/app/project/templates/android/" +
                    settings.getString("template", "default") +
                    "/analytics/client_quality.html");
        } else {
            rankingWebLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void configWebView(WebView webView, ViewGroup loadingWebViewLayout, int chartId) {
        WebSettings webSettings = webView.getSettings();
        configureViewport(webSettings);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebViewClient(new BasicWebViewClient(webView, loadingWebViewLayout, chartId));
        webView.setWebChromeClient(new BasicWebChromeClient());
        // The name "brasaRex" must match the callback prefixes in the script calls built in
        // this class, such as 'brasaRex.setClientTypeGraphResult'.
        webView.addJavascriptInterface(new JavaScriptComm(myActivity), "brasaRex");
    }

    /**
     * Makes the page lay out at a wide viewport and then zoom out to fit the WebView width.
     */
    private void configureViewport(WebSettings webSettings) {
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    /**
     * Forwards page console output to the log, mapping DEBUG, WARNING, ERROR, LOG and TIP to
     * debug, warning, error, info and verbose. Returning true reports the message as handled.
     */
    private class BasicWebChromeClient extends WebChromeClient {
        @SuppressLint("LogConditional")
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG)
                LogCp.d(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            else if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING)
                LogCp.w(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            else if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
                LogCp.e(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            else if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG)
                LogCp.i(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            else if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP)
                LogCp.v(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());

            return true;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("LogConditional")
    private class BasicWebViewClient extends WebViewClient {
        WebView webView;
        ViewGroup loadingWebViewLayout;
        private int chartId;

        public BasicWebViewClient(WebView webView, ViewGroup loadingWebViewLayout, int chartId) {
            this.webView = webView;
            this.loadingWebViewLayout = loadingWebViewLayout;
            this.chartId = chartId;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Uses the stored WebView rather than the callback argument; both are the same view,
            // since each client is set on the WebView it was built with.
            pageStarted(webView, loadingWebViewLayout);
        }

        /**
         * If data arrived before the page finished loading, updateCharts ran too early for this
         * page, so the chart request is made here. Before any data, nothing is called and the
         * first result's updateCharts draws the chart. Unlike updateCharts, the filter key is sent
         * here even when the selection array is empty.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            JSONObject jsonParameters = new JSONObject();

            if(!commDataClient.isEmpty()) {
                try {
                    jsonParameters.put(CommDataClientsFr.CLIENT_TYPES_FILTER, selectedClientTypesArray());
                } catch (JSONException e){
                    LogCp.e(LOG_TAG, e.getMessage(), e);
                }

                switch (chartId) {
                    case CHART_QUANTITY:
                        // The first argument, charter, is passed unquoted, so the page resolves it
                        // as a script name; the last argument names the bridge callback for the
                        // result.
                        callJSFunction("ClientModule.ws.setClientTypeGraph(charter," + jsonParameters.toString() + ",'brasaRex.setClientTypeGraphResult');", quantityChartWebView);
                        break;
                    case CHART_RANKING:
                        // The ranking chart is asked for the ids of every ranking table held, in
                        // list order.
                        final JSONArray commDataClientTables = new JSONArray();
                        for(CommDataClientTable commDataClientTable: commDataClient.getRankings())
                            commDataClientTables.put(commDataClientTable.getId());

                        callJSFunction("ClientModule.ws.getClientsGraphs("+commDataClientTables+"," + jsonParameters.toString() + ",'brasaRex.getClientsGraphsResult');", rankingChartWebView);
                        break;
                }
            }

            // Hides this chart's overlay and re-enables the view even when no script call was
            // made.
            pageFinished(view, this.loadingWebViewLayout);
        }

    }

    protected void callJSFunction(String jsLine, WebView webView) {
        LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + jsLine);
        // evaluateJavascript runs asynchronously. The returned value is only logged, and chart
        // results come back through the brasaRex callbacks.
        webView.evaluateJavascript(jsLine, s -> LogCp.d(LOG_TAG, "Result received: " + s));
    }

    /**
     * Disables the WebView and shows its overlay while a page loads; pageFinished reverses both.
     */
    protected void pageStarted(WebView webView, ViewGroup loadingWebViewLayout) {
        webView.setEnabled(false);
        loadingWebViewLayout.setVisibility(View.VISIBLE);
    }

    protected void pageFinished(WebView webView, ViewGroup loadingWebViewLayout) {
        webView.setEnabled(true);
        loadingWebViewLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the current filter to both chart pages and shows or hides their containers. The filter
     * key is added only when at least one value id is selected. With rankings of ids 4 and 6 and
     * no selection, the ranking call is
     * ClientModule.ws.getClientsGraphs([4,6],{},'brasaRex.getClientsGraphsResult');.
     */
    private void updateCharts() {
        LogCp.d(LOG_TAG, "Updating charts!");

        JSONObject jsonParameters = new JSONObject();

        if(!commDataClient.isEmpty()) {
            try {
                if(selectedClientTypesArray().length() != 0)
                    jsonParameters.put(CommDataClientsFr.CLIENT_TYPES_FILTER, selectedClientTypesArray());
            } catch (JSONException e){
                LogCp.e(LOG_TAG, e.getMessage(), e);
            }
        }

        if(!commercialDataConfigurations.isFieldHidden("dashboard_app_clients_quantity", "hiddenView")) {
            quantityWebLayout.setVisibility(View.VISIBLE);
            callJSFunction("ClientModule.ws.setClientTypeGraph(charter," + jsonParameters.toString() + ",'brasaRex.setClientTypeGraphResult');", quantityChartWebView);
        } else {
            quantityWebLayout.setVisibility(View.GONE);
        }

        if(!commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.first, "hiddenView",
                CommercialDataConfigurations.COMM_DATA_CLIENTS_RANKING.second)) {
            // With no ranking tables the ranking chart is hidden rather than asked for an empty
            // list.
            if(!commDataClient.getRankings().isEmpty()) {
                final JSONArray commDataClientTables = new JSONArray();
                for (CommDataClientTable commDataClientTable : commDataClient.getRankings())
                    commDataClientTables.put(commDataClientTable.getId());

                rankingWebLayout.setVisibility(View.VISIBLE);
                callJSFunction("ClientModule.ws.getClientsGraphs(" + commDataClientTables + "," + jsonParameters.toString() + ",'brasaRex.getClientsGraphsResult');", rankingChartWebView);
            } else {
                rankingWebLayout.setVisibility(View.GONE);
            }
        } else {
            rankingWebLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the ids of the selected values across all client types, skipping id 0. For example,
     * a selected value with id 7 in one type and a selected value with id 0 in another give [7].
     */
    private JSONArray selectedClientTypesArray() {
        final JSONArray selectedClientTypes = new JSONArray();

        for(ClientType clientType: commDataClient.getClientTypes())
            for(ClientTypeValue clientTypeValue: clientType.getValues())
                if(clientTypeValue.isSelected() && clientTypeValue.getClientTypeValueId() != 0)
                    selectedClientTypes.put(clientTypeValue.getClientTypeValueId());

        return selectedClientTypes;
    }

    /**
     * Must be implemented by the parent fragment, or by the activity when there is no parent;
     * onCreate calls it for the configurations.
     */
    public interface CommDataClientsFrListener {
        CommercialDataConfigurations getCommercialDataConfigurations();
    }

    /**
     * Parses the serialized indicators with type adapters for strings, integers, doubles and
     * booleans. Each is registered for both the boxed and the primitive type, because Gson looks
     * adapters up by exact type. The input is passed through GsonParser.validateJsonString as an
     * object before parsing.
     */
    public static CommDataClient parseCommDataClient(String objectSerialized){
        final Gson parser = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create();

        return parser.fromJson(GsonParser.validateJsonString(objectSerialized, GsonParser.JSON_OBJECT_TYPE), CommDataClient.class);
    }

    /**
     * Colors the three progress bars and styles every text view in the fragment layout.
     */
    private void setXmlSkinStyles(ViewGroup containerLayout) {
        myActivity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));
        myActivity.setProgressBarColor(loadingWebViewLayout.findViewById(R.id.webViewProgressBar));
        myActivity.setProgressBarColor(loadingWebViewRankingLayout.findViewById(R.id.webViewRankingProgressBar));
        myActivity.setTextViewStyles(containerLayout, false);

        // Tint the table/graph switch icons
        setIconsXmlSkinStyles();
    }

    /**
     * Uses 0 as the color when the skin gives none. The same color goes to all three drawable
     * states of each toggle, with the selected icon used for the first two states and the normal
     * icon for the third.
     */
    private void setIconsXmlSkinStyles() {
        int profileColor = 0;
        if(!xmlSkin.getModuleProfileColor().isEmpty())
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());

        myActivity.paintStateListDrawable(toTable,
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_normal),
                profileColor, profileColor, profileColor);
        myActivity.paintStateListDrawable(toGraphs,
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_normal),
                profileColor, profileColor, profileColor);
    }

    /**
     * Paints the header with the skin's profile color when one is set, then styles the table's
     * text and colors its title.
     */
    private void setXmlSkinStylesTable(ViewGroup containerLayout, View headerLayout) {
        if(!xmlSkin.getModuleProfileColor().isEmpty())
            headerLayout.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));

        myActivity.setTextViewStyles(containerLayout, false);

        TextView tableNameTextView = containerLayout.findViewById(R.id.commDataClientTableTitle);
        myActivity.setProfileColor(tableNameTextView);
    }

    /**
     * Without a skin profile color the chip keeps the background from its layout.
     */
    private void setClientTypeFilterXmlStyle(ViewGroup filterViewContainer) {
        if(!xmlSkin.getModuleProfileColor().isEmpty())
            filterViewContainer.setBackground(myActivity.createDrawableButton(AppUtils.getColor(xmlSkin.getModuleProfileColor()), AppUtils.getColor(xmlSkin.getModuleProfileColor())));
    }
}
