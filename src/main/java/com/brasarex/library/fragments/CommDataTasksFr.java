/*
 * Shows the visit indicators for tasks in a dialog fragment, with a table view and a chart view
 * that the user switches between. The data is requested from JavaScript through CallJSAsyncTask,
 * and the answer comes back on the shared Otto bus as an Events.GetCommDataTaskResult.
 * getCommDataResult copies the rows into the one CommDataTask held by this fragment, which the
 * RecyclerView adapter reads. On the first result it also fills in the filters, client types and
 * relation filter. The chart lives in a WebView loaded from an asset page, and it is redrawn by
 * calling a JavaScript function with the current filter JSON. The bus must be registered in
 * onCreate before any result can arrive, and the views from onCreateView must exist before
 * getCommDataTask runs.
 */
package com.brasarex.library.fragments;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.CommDataFilter;
import com.brasarex.library.model.CommDataFilterItem;
import com.brasarex.library.model.CommDataTask;
import com.brasarex.library.model.CommDataTaskRow;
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
import com.brasarex.library.view.adapters.CommDataTaskAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the filter fragment's listener, so the filter dialog it creates can call getCommDataTask
 * on this fragment.
 */
public class CommDataTasksFr extends DialogFragment implements CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener {

    private static final String LOG_TAG = "CommDataTasksFr";

    /**
     * The host cast in onAttach; used for resources, shared preferences, styling helpers and as
     * the JavaScript bridge's context.
     */
    private MyActivity myActivity;
    /**
     * Either the parent fragment or the host activity, whichever onAttach finds; it only supplies
     * the commercial data configuration.
     */
    private CommDataTasksFrListener listener;
    private XMLSkin xmlSkin;
    private CommercialDataConfigurations commercialDataConfigurations;

    /**
     * The last request started; kept so its in-progress flag can be cleared when a result arrives
     * and so it can be cancelled in onDestroy.
     */
    private CallJSAsyncTask getCommDataTaskAsyncTask;
    private CommDataTaskAdapter adapter;
    private RecyclerView recyclerView;
    LockableScrollLinearLayoutManager layoutManager;
    private Button filterButton;
    /**
     * The single model shared with the adapter and the filter fragment; its lists are changed in
     * place rather than replaced, so those holders see new data.
     */
    private CommDataTask commDataTask;
    private ViewGroup headerView;
    /**
     * Set when a refresh event arrives while the dialog is not visible, so onActivityCreated
     * reloads once instead.
     */
    private boolean refreshData;

    private WebView chartWebView;

    private CommDataTaskFilterFragment commDataTaskFilterFragment;

    /**
     * Child indexes of the ViewFlipper: 0 is the table, 1 is the chart.
     */
    private int COMM_DATA_TASKS_TABLE_VIEW = 0;
    private int COMM_DATA_TASKS_GRAPH_VIEW = 1;
    /**
     * Kept in the fragment instance, so a recreated view reopens on the tab the user last chose.
     */
    private int viewPosition;

    private ImageButton toTable;
    private ImageButton toGraphs;

    /**
     * Filter button colors: resource defaults, replaced in onCreate by the skin's module color
     * when the skin defines one.
     */
    private int filterBgNormal;
    private int filterBgActive;
    private int filterTextNormal;
    private ViewGroup loadingLayout;

    /**
     * The skin travels in the arguments Bundle as a Serializable, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static CommDataTasksFr newInstance(XMLSkin xmlSkin) {

        CommDataTasksFr frag = new CommDataTasksFr();

        Bundle bundle = new Bundle();

        bundle.putSerializable("xmlSkin", xmlSkin);

        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Requires the host context to be a MyActivity, because the cast is unconditional. The
     * listener is taken from the parent fragment when there is one, otherwise from the activity,
     * and a ClassCastException is thrown if that object does not implement
     * CommDataTasksFrListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.myActivity = ((MyActivity) context);
        if(getParentFragment() != null){
            if (getParentFragment() instanceof CommDataTasksFrListener) {
                listener = (CommDataTasksFrListener)getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement "+ CommDataTasksFrListener.class.toString());
            }
        }
        else{
            if (context instanceof CommDataTasksFrListener) {
                listener = (CommDataTasksFrListener)context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement "+ CommDataTasksFrListener.class.toString());
            }
        }
    }

    /**
     * Registers on the bus first, so results and refresh events that arrive later reach this
     * fragment, and sets up the model and colors that onCreateView needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        GlobalState.getBus().register(this);

        xmlSkin = ((XMLSkin) getArguments().getSerializable("xmlSkin"));

        // The configuration is fetched from the listener only when the field is still unset.
        if(commercialDataConfigurations == null) {
            commercialDataConfigurations = listener.getCommercialDataConfigurations();
        }
        commDataTask = new CommDataTask();
        viewPosition = COMM_DATA_TASKS_TABLE_VIEW;

        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);

        // A non-empty skin module color overrides both the active background and the normal text
        // color of the filter button.
        if(!xmlSkin.getModuleProfileColor().isEmpty()){
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    /**
     * Builds a dialog without a title bar, sized to the popup dimensions and centered, with a
     * faint gray window background.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.comm_data_tasks_fragment, null, false);

        // An alpha of 20 out of 255 makes the gray background almost transparent.
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(dialogView);

        // These are the window's own attribute object, edited in place to set the popup size and
        // the centered gravity.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;

        // Touching outside closes the dialog, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Binds the views, wires the filter button and the table/chart switch, and then builds the
     * list, applies the configured column visibility, starts loading the chart page and styles the
     * result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comm_data_tasks_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        headerView = (ViewGroup) view.findViewById(R.id.headerView);
        filterButton = (Button) view.findViewById(R.id.filterButton);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);

        // The filter dialog only exists once the first result has arrived
        filterButton.setOnClickListener(v -> {
            if (commDataTaskFilterFragment != null) {
                commDataTaskFilterFragment.show(getChildFragmentManager(), CommDataTaskFilterFragment.class.toString());
            }
        });

        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        toTable = (ImageButton) view.findViewById(R.id.toTable);
        toGraphs = (ImageButton) view.findViewById(R.id.toGraphs);

        // The tab buttons' selected state follows viewPosition, so it matches the child the
        // flipper shows on the next line.
        toTable.setSelected(viewPosition == COMM_DATA_TASKS_TABLE_VIEW);
        toGraphs.setSelected(viewPosition == COMM_DATA_TASKS_GRAPH_VIEW);

        viewFlipper.setDisplayedChild(viewPosition);

        // Does nothing if the table is already selected; otherwise it marks the table tab and
        // moves the flipper one child.
        toTable.setOnClickListener(v -> {
            if(!toTable.isSelected()){
                viewPosition = COMM_DATA_TASKS_TABLE_VIEW;
                toTable.setSelected(true);
                toGraphs.setSelected(false);

                viewFlipper.showNext();
            }
        });

        // Mirror of the table handler: it acts only when the chart tab is not yet selected, then
        // moves the flipper one child back.
        toGraphs.setOnClickListener(v -> {
            if(!toGraphs.isSelected()){
                viewPosition = COMM_DATA_TASKS_GRAPH_VIEW;
                toTable.setSelected(false);
                toGraphs.setSelected(true);

                viewFlipper.showPrevious();
            }
        });

        // The adapter must exist before any result arrives, because getCommDataResult calls
        // notifyDataSetChanged on it.
        initRecyclerView();
        setVisibilitiesFromConfig();
        initTaskWebViewChart(view);

        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Starts a request only when there are no rows yet or a refresh was deferred while hidden. The
     * flag is cleared in every case, so a later view recreation does not reload again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(commDataTask.isEmpty() || refreshData){
            getCommDataTask();
        }
        refreshData = false;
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
     * Unregisters from the bus so no further results are delivered here, and cancels a request
     * that may still be running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        if(getCommDataTaskAsyncTask != null){
            getCommDataTaskAsyncTask.cancel(true);
        }
    }

    /**
     * The adapter gets the model's own row list, which mapCommDataTask later clears and refills,
     * so a notify is enough to show new data.
     */
    private void initRecyclerView(){
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommDataTaskAdapter(myActivity, xmlSkin, commercialDataConfigurations, commDataTask.getData(), commDataTask.getFilterType());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Declared by CommDataTaskFilterFragmentListener. Builds the filter JSON and runs the
     * indicator request in JavaScript, naming brasaRex.resultGetVisitsIndicators as the callback;
     * the answer comes back as a bus event handled by getCommDataResult.
     */
    @Override
    public void getCommDataTask(){

        String filtersObjectStringified;
        // Once the filter dialog exists, its current selections are the filter; before the first
        // result, only the saved client-type list is sent.
        if(commDataTaskFilterFragment != null){
            filtersObjectStringified = commDataTaskFilterFragment.filterToJsonString();
        }
        else {
            JSONObject jsonObject = new JSONObject();
            JSONArray json = getClientTypesFilterToShow(myActivity);
            // An empty saved list leaves the key out. The call then becomes, for example,
            // ClientModule.ws.getVisitsIndicators({},'brasaRex.resultGetVisitsIndicators');
            if (json.length() != 0) {
                try {
                    jsonObject.put("client_types_filter_to_show", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            filtersObjectStringified = jsonObject.toString();
        }

        String jsCode = "ClientModule.ws.getVisitsIndicators("+filtersObjectStringified+",'brasaRex.resultGetVisitsIndicators');";

        // The loading layout is passed to the task, which gets it while the request runs.
        getCommDataTaskAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, jsCode);
        getCommDataTaskAsyncTask.execute();
    }

    /**
     * Bus handler for the answer to getCommDataTask. It replaces the rows every time, fills the
     * filter lists only when they are still empty, creates the filter dialog on the first result,
     * and redraws the chart on each later one.
     */
    @Subscribe
    public void getCommDataResult(Events.GetCommDataTaskResult event){
        mapCommDataTask(event.getCommDataTaskResult().getData());

        // Filters are taken from the first result only, so the selections the user makes in the
        // filter dialog survive later reloads.
        if(commDataTask.getFilters().isEmpty()){
            List<CommDataFilter> filters =  event.getCommDataTaskResult().getFilters();
            for(CommDataFilter filter: filters){
                // Filters with no items, and those the configuration check reports as hidden, are
                // left out.
                if(!filter.getItems().isEmpty()){
                    if(!filter.isHidden(commercialDataConfigurations, 2)){
                        // Adds a "no filter" entry with id -1 at the front and selects it. For
                        // example, items with ids 0,1,2 from parseCommDataTask become -1,0,1,2
                        // with -1 selected.
                        CommDataFilterItem commDataFilterItem = new CommDataFilterItem();
                        commDataFilterItem.setId(-1);
                        commDataFilterItem.setName(getString(R.string.no_filter));
                        filter.getItems().add(0, commDataFilterItem);
                        filter.setSelectedItem(commDataFilterItem);
                        commDataTask.getFilters().add(filter);
                    }
                }
            }
        }

        if(commDataTask.getClientTypes().isEmpty()){
            // Client types are filtered on the "hiddenFilter" setting; only those with values are
            // kept, each getting a "no filter" value at the front as its default selection.
            List<ClientType> clientTypes = ClientType.getClientTypesNotHidden(event.getCommDataTaskResult().getClientTypes(), "hiddenFilter");
            for(ClientType item : clientTypes) {
                if(!item.getValues().isEmpty()){
                    ClientTypeValue clientTypeValue = new ClientTypeValue(getString(R.string.no_filter));
                    item.getValues().add(0, clientTypeValue);
                    item.setSelectedValue(clientTypeValue);
                    commDataTask.getClientTypes().add(item);
                }
            }
        }

        // The relation filter is copied only while the model's own one has no items, which keeps
        // the user's selection on later results.
        if(commDataTask.getRelationFilter().getItems().isEmpty()){
            commDataTask.setRelationFilter(event.getCommDataTaskResult().getRelationFilter());
        }

        // The filter dialog is built from the model after the lists above are filled, so it starts
        // with them. Until then the filter button does nothing.
        if(commDataTaskFilterFragment == null){
            commDataTaskFilterFragment = CommDataTaskFilterFragment.newInstance(xmlSkin, commDataTask, commercialDataConfigurations);
        }
        else {
            // On the first result the chart is drawn by onPageFinished instead; later results
            // redraw it with the current filter.
            updateCharts();
        }

        adapter.notifyDataSetChanged();
        adapter.setFilterType(commDataTask.getFilterType());
        // Clears the task's in-progress flag once the result has been applied.
        if(getCommDataTaskAsyncTask != null) {
            getCommDataTaskAsyncTask.setTaskInProgress(false);
        }
    }

    /**
     * Refills the shared row list in place rather than replacing it, because the adapter holds the
     * same list.
     */
    private void mapCommDataTask(List<CommDataTaskRow> data){

        // An empty result leaves the list empty, and the totals marking below is skipped.
        commDataTask.getData().clear();
        commDataTask.getData().addAll(data);

        // The last row holds the totals
        if(!commDataTask.getData().isEmpty()) {
            // With 5 rows, index 4 gets row type 1; data and the model list are the same size
            // after addAll.
            commDataTask.getData().get(data.size()-1).setRowType(1);
        }
    }

    /**
     * Each header column is GONE when its field is hidden under the "hiddenView" setting, and
     * VISIBLE otherwise.
     */
    private void setVisibilitiesFromConfig(){
        headerView.findViewById(R.id.clientVisited).setVisibility((commercialDataConfigurations.isFieldHidden("dashboard_app_tasks_visited", "hiddenView")) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.clientUnvisited).setVisibility((commercialDataConfigurations.isFieldHidden("dashboard_app_tasks_unvisited", "hiddenView")) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.clientVisits).setVisibility((commercialDataConfigurations.isFieldHidden("dashboard_app_tasks_visits", "hiddenView")) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the chart page from the app assets, under the template name saved in the "settings"
     * preferences.
     */
    private void initTaskWebViewChart(View mainView){
        chartWebView = (WebView) mainView.findViewById(R.id.tasksChartWebView);
        ViewGroup loadingLayout = (ViewGroup) mainView.findViewById(R.id.loadingWebViewLayout);
        configWebView(chartWebView, loadingLayout);
        SharedPreferences prefs = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        chartWebView.loadUrl("file:///android_asset/app/project/templates/android/" + prefs.getString("template", "default") + "/analytics/visits.html");
    }

    /**
     * Reloads at once while the dialog is visible; otherwise it only sets refreshData, which
     * onActivityCreated consumes.
     */
    @Subscribe
    public void getRefreshDashboardCommData(Events.RefreshDashboardCommData event){
        if(isVisible()) {
            getCommDataTask();
        }
        else{
            refreshData = true;
        }
    }

    /**
     * Parses the indicator JSON into a CommDataTask, adds the fixed relation filter and numbers
     * each filter's items by position.
     */
    public static CommDataTask parseCommDataTask(String commDataTaskText, Context context) {
        // The text is first passed through GsonParser.validateJsonString as an object before Gson
        // reads it.
        String correctedJson = GsonParser.validateJsonString(commDataTaskText, GsonParser.JSON_OBJECT_TYPE);

        // The custom adapters handle every String, int, double and boolean field, both primitive
        // and boxed.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter()).create();

        CommDataTask commDataTaskResult =  gson.fromJson(correctedJson,CommDataTask.class);

        // The relation filter is always the locally built one from addNativeFilter, whatever the
        // parsed JSON held.
        commDataTaskResult.setRelationFilter(addNativeFilter(context));
        List<CommDataFilter> filters = commDataTaskResult.getFilters();

        // Item ids become their index within the filter, for example 0,1,2 for three items;
        // getCommDataResult later puts the -1 "no filter" entry in front of them.
        for(CommDataFilter filter : filters){
            for (int k = 0; k < filter.getItems().size(); k++){
               CommDataFilterItem commDataFilterItem = filter.getItems().get(k);
               commDataFilterItem.setId(k);
            }
        }

        return commDataTaskResult;
    }

    /**
     * Reads the saved client-type filter list from the "dashboard_settings" preferences.
     */
    public JSONArray getClientTypesFilterToShow(Context context){
        SharedPreferences settings = context.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE);
        // The default "[]" gives an empty array when nothing has been saved.
        String clientTypesFilters = settings.getString("dashboard_app_kpi_tasks_filter_client_types", "[]");
        JSONArray jsonArray = new JSONArray();
        // Unparseable text is logged and yields the empty array made above, so callers always get
        // an array back.
        try {
            jsonArray = new JSONArray(clientTypesFilters);
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "getClientTypesFilterToShow error", e);
        }
        return jsonArray;
    }

    /**
     * Builds the fixed "client_relation_filter" with three items: all, direct and indirect, with
     * ids 0,1,2 and matching values "0","1","2".
     */
    private static CommDataFilter addNativeFilter(Context context){
        CommDataFilter flt = new CommDataFilter();
        flt.setName("client_relation_filter");
        //All filter option
        CommDataFilterItem allFilterItem = new CommDataFilterItem();
        allFilterItem.setId(0);
        allFilterItem.setName(context.getResources().getString(R.string.all));
        allFilterItem.setValue("0");
        flt.getItems().add(allFilterItem);
        //Direct filter option
        CommDataFilterItem directFilterItem = new CommDataFilterItem();
        directFilterItem.setId(1);
        directFilterItem.setName(context.getResources().getString(R.string.direct));
        directFilterItem.setValue("1");
        flt.getItems().add(directFilterItem);
        //Indirects filter option
        CommDataFilterItem indirectsFilterItem = new CommDataFilterItem();
        indirectsFilterItem.setId(2);
        indirectsFilterItem.setName(context.getResources().getString(R.string.indirects));
        indirectsFilterItem.setValue("2");
        flt.getItems().add(indirectsFilterItem);

        return flt;
    }

    /**
     * Sets up a WebView for the chart page: wide viewport, file and content access, database and
     * DOM storage, and JavaScript. It also attaches the loading and console clients.
     */
    protected void configWebView(WebView webView, ViewGroup loadingWebViewLayout) {
        WebSettings webSettings = webView.getSettings();
        configureViewport(webSettings);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // JavaScript must be on for the evaluateJavascript calls and the brasaRex interface
        // to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webView.setWebViewClient(new BasicWebViewClient(webView, loadingWebViewLayout));
        webView.setWebChromeClient(new BasicWebChromeClient());

        // Exposes JavaScriptComm to the page as "brasaRex". The callback names
        // 'brasaRex.…' passed to the chart scripts refer to this object.
        webView.addJavascriptInterface(new JavaScriptComm(myActivity), "brasaRex");
    }

    /**
     * Shows the loading layout while the chart page loads and draws the chart when the page
     * finishes.
     */
    private class BasicWebViewClient extends WebViewClient {
        WebView webView;
        ViewGroup loadingWebViewLayout;

        public BasicWebViewClient(WebView webView, ViewGroup loadingWebViewLayout) {
            this.webView = webView;
            this.loadingWebViewLayout = loadingWebViewLayout;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStarted(webView, loadingWebViewLayout);
        }

        /**
         * The drawing call is made from here because the chart script can only run once the page
         * has loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Before the first result the filter dialog does not exist yet, so an empty filter
            // object "{}" is sent.
            String filterObj = commDataTaskFilterFragment != null ? commDataTaskFilterFragment.filterToJsonString() : "{}";
            callJSFunction("ClientModule.ws.setVisitsGraph(charter,"+filterObj+",'brasaRex.setVisitsGraph');");
            pageFinished(webView, loadingWebViewLayout);
        }
    }

    /**
     * Overview mode with a wide viewport fits the page to the view's width.
     */
    private void configureViewport(WebSettings webSettings) {
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    /**
     * Every chart script goes through here. It runs on chartWebView whatever view the caller is
     * working with, and only logs the script and its returned value.
     */
    protected void callJSFunction(String js) {
        LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + js);
        chartWebView.evaluateJavascript(js, value -> LogCp.d(LOG_TAG, "Result received: " + value));
    }

    /**
     * Blocks the WebView and shows its loading layout until pageFinished undoes both.
     */
    protected void pageStarted(WebView webView, ViewGroup loadingWebViewLayout) {
        webView.setEnabled(false);
        LogCp.d(LOG_TAG, "loadingWebViewLayout VISIBLE");
        loadingWebViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends page console output to the app log, picking the log level from the message level.
     */
    private class BasicWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
                LogCp.d(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                LogCp.w(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                LogCp.e(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                LogCp.i(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
                LogCp.v(LOG_TAG, "[" + consoleMessage.sourceId() + "][" + consoleMessage.lineNumber() + "][" + consoleMessage.messageLevel() + "] " + consoleMessage.message());
            }

            // Returning true marks every message as handled, so WebView does not log it again.
            return true;
        }
    }

    /**
     * Counterpart of pageStarted: re-enables the WebView and hides its loading layout.
     */
    protected void pageFinished(WebView webView, ViewGroup loadingWebViewLayout) {
        webView.setEnabled(true);
        LogCp.d(LOG_TAG, "loadingWebViewLayout GONE");
        loadingWebViewLayout.setVisibility(View.GONE);
    }

    /**
     * Redraws the chart with the filter dialog's current selections, or with "{}" if the dialog
     * does not exist yet.
     */
    private void updateCharts(){
        LogCp.d(LOG_TAG, "Updating charts!");
        String tasksFilterObj = commDataTaskFilterFragment != null ? commDataTaskFilterFragment.filterToJsonString() : "{}";
        callJSFunction("ClientModule.ws.setVisitsGraph(charter,"+tasksFilterObj+",'brasaRex.setVisitsGraph');");
    }

    /**
     * Colors the progress bars, header, filter button and tab icons using the skin's module color
     * where one is set.
     */
    private void setXmlSkinStyles(View mainView){
        myActivity.setProgressBarColor((ProgressBar)loadingLayout.findViewById(R.id.progressBar));
        myActivity.setProgressBarColor((ProgressBar)mainView.findViewById(R.id.webViewProgressBar));

        // Stays 0 when the skin has no module color; that value is then passed as-is to the tab
        // icon painting below.
        int moduleProfileColor = 0;

        if(!xmlSkin.getModuleProfileColor().isEmpty()){
            moduleProfileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            headerView.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

        myActivity.setTextViewStyles(headerView, false);

        // Four state drawables built from the active and normal backgrounds, the others being
        // transparent with a colored edge argument.
        filterButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(filterBgActive, filterBgActive),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), filterBgActive),
                myActivity.createDrawableButton(filterBgActive, filterBgActive),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), filterBgNormal)
        ));

        // White text on the active states and filterTextNormal on the rest, in the same order as
        // the background states.
        filterButton.setTextColor(myActivity.setColorListState(
                getResources().getColor(R.color.white),
                filterTextNormal,
                getResources().getColor(R.color.white),
                filterTextNormal
        ));

        // The table icon uses its selected drawable for the first two states and its normal one
        // for the third, all tinted with moduleProfileColor.
        myActivity.paintStateListDrawable(toTable,
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_table_normal),
                moduleProfileColor,
                moduleProfileColor,
                moduleProfileColor
        );

        myActivity.paintStateListDrawable(toGraphs,
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_comm_data_clients_graph_normal),
                moduleProfileColor,
                moduleProfileColor,
                moduleProfileColor
        );
    }

    /**
     * Must be implemented by the parent fragment or the host activity; onAttach enforces this.
     */
    public interface CommDataTasksFrListener {
        CommercialDataConfigurations getCommercialDataConfigurations();
    }
}
