/*
 * Shows a sales chart drawn by a local HTML page in a WebView and lets the user switch the chart's
 * period between monthly and quarterly and its unit between amount and quantity. The host supplies
 * the selected client and the module configurations through ChartSalesFragmentListener. The host
 * is a parent fragment if there is one, otherwise the activity. onCreateView reads those values,
 * wires the filter buttons, and installs the WebView settings, clients and script bridge before it
 * loads the page, so all of them are in place for that load. After each finished page load and
 * each filter change, updateChartSales passes the current period, client id and unit to the page's
 * updateChart function through evaluateJavascript.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StylingUtils;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle order matters: onAttach sets myActivity and xmlSkin, and onCreate and onCreateView
 * read them without null checks.
 */
public class ChartSalesFragment extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "ChartSalesFragment";

    /**
     * The period constants are sent unchanged as the third argument of the updateChart call, and
     * they also equal the positions of their labels in timeItems.
     */
    private static final int CHART_TIME_MONTHLY = 0;
    private static final int CHART_TIME_QUARTERLY = 1;

    /**
     * Set in onAttach; a parent fragment, when present, is used instead of the activity.
     */
    private ChartSalesFragmentListener listener;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private WebView chartWebView;
    private ViewGroup loadingLayout;
    /**
     * Localized labels shown in the time popup; timeUpdatedEvent maps a chosen label back to a
     * period constant by comparing strings.
     */
    private List<String> timeItems;
    private int timeValue;

    private ClientObject client;

    private ModuleConfigurations moduleConfigurations;

    private ViewGroup displayUnitFilterLayout;
    /**
     * Holds 1 for amount or 2 for quantity and is sent as the last argument of the updateChart
     * call.
     */
    private int displayUnitFilter;
    private Button amountButton;
    private Button quantityButton;

    /**
     * Button colors resolved in onCreate and applied to both filter buttons in setXmlSkinStyles.
     */
    private int filterBgNormal;
    private int filterBgActive;
    private int filterTextNormal;

    public static ChartSalesFragment newInstance() {
        return new ChartSalesFragment();
    }

    /**
     * It should assign "my Activity" in order to use it in "setXmlSkinStyles"
     * <p>
     * Use this when fragment is added to his parent
     *
     * @param context Android context (Main Activity)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity is not a MyActivity.
        myActivity = (MyActivity) context;
        xmlSkin = myActivity.getXmlSkin();

        // Check if fragment has parent fragment, in case listener will be added
        if (getParentFragment() != null) {
            // The explicit check throws a ClassCastException that names the host class, instead of
            // failing later on the cast.
            if (!(getParentFragment() instanceof ChartSalesFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ChartSalesFragmentListener.class.toString());
            }
            listener = (ChartSalesFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ChartSalesFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ChartSalesFragmentListener.class.toString());
            }
            listener = (ChartSalesFragmentListener) context;
        }
    }

    /**
     * On create it gets selected client and module configurations
     * <p>
     * Use this when fragment is created
     *
     * @param savedInstanceState Android app status
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1: Amount, 2: Quantity
        displayUnitFilter = 1;

        // The colors are read from resources on every creation. A non-empty module profile color
        // from the skin then replaces the active background and the normal text color, while the
        // normal background keeps its resource value.
        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    /**
     * Use this when dialog is created
     *
     * @param savedInstanceState Android app status
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.chart_sales_fragment, null, false);

        //Transparent background
        Drawable d = new ColorDrawable(Color.GRAY);
        // Gray at alpha 20 out of 255 gives a faintly tinted, almost transparent backdrop.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        //Set dialog size
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // Width and height come from shared popup dimension resources, and the window is centered.
        windowLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        windowLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        windowLayoutParams.gravity = Gravity.CENTER;

        // A tap outside the dialog window cancels it.
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Override layout initializer
     *
     * @param inflater           View for this layout
     * @param container          Android app container
     * @param savedInstanceState Android app status
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart_sales_fragment, container, false);

        // Client and configurations are read from the listener here, not in onCreate, because a
        // restored fragment is created before its host holds them.
        if (client == null || moduleConfigurations == null) {
            // The values are fetched only while either field is still null, so later view
            // re-creations keep what was first obtained. This must happen before
            // initDisplayUnitFilter, which reads moduleConfigurations without a null check.
            client = listener.getSelectedClient();
            moduleConfigurations = listener.getModuleConfigurations();
        }

        //find and add listeners
        chartWebView = (WebView) view.findViewById(R.id.chartWebView);
        // chartWebView and loadingLayout must be assigned before loadUrl, because pageStarted and
        // pageFinished use both.
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);

        displayUnitFilterLayout = (ViewGroup) view.findViewById(R.id.displayUnitFilterLayout);
        amountButton = (Button) view.findViewById(R.id.amountButton);
        quantityButton = (Button) view.findViewById(R.id.quantityButton);

        initDisplayUnitFilter();

        // Configuration must come before loadUrl: an object added with addJavascriptInterface is
        // visible to page scripts only from the next page load onward.
        configWebView(chartWebView);

        // The "template" preference selects the template folder; with nothing stored, the path
        // ends in templates/android/default/analytics/order.html.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        chartWebView.loadUrl("file:///android_asset/app/project/templates/android/" + sharedpreferences.getString("template", "default") + "/analytics/order.html");

        // Spinners
        initSpinners(view);

        // Runs last, so the styling reaches views and buttons that were already found and wired
        // above.
        setXmlSkinStyles(view);

        //return the view
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Use this when something is updated and save the data in case we need to recover it
     *
     * @param out Android app status
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    // *** SPINNER FUNCTIONS *** //

    /**
     * Initialize spinners
     */
    private void initSpinners(View view) {
        initTimeSpinner(view);
    }

    /**
     * Initialize time spinner
     */
    private void initTimeSpinner(View view) {
        // timeValue starts at CHART_TIME_MONTHLY, which matches the first label put on the spinner
        // at the end of this method. Each view creation resets the period to monthly.
        timeItems = initTimeItems();
        timeValue = CHART_TIME_MONTHLY;

        // One adapter is built here and shared by every popup opened from this spinner.
        final GenericArrayAdapter adapter = new GenericArrayAdapter(getContext(), xmlSkin, timeItems, 0);

        final TextView timeSpinner = (TextView) view.findViewById(R.id.chartTimeSpinnerSelectBox);
        timeSpinner.setOnClickListener(view1 -> {
            LogCp.d(LOG_TAG, "Click on time spinner!");

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // The popup is as wide as the spinner text view and as tall as its content. It is
            // focusable, so it takes touches away from the views below it.
            final PopupWindow popupWindow = new PopupWindow(layout, timeSpinner.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // Closes the popup window when touch outside of it - when looses focus
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // ACTION_OUTSIDE events are consumed and close the popup; all other events return
            // false, so the list handles them normally.
            popupWindow.setTouchInterceptor((v, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            });

            popupWindow.setContentView(layout);
            // The popup is shown anchored under the spinner first; the list and its click handler
            // are attached afterwards to the layout that is already showing.
            popupWindow.showAsDropDown(timeSpinner);

            final ListView listViewSpinner = (ListView) layout.findViewById(R.id.orderListsSpinnerDropDownList);
            listViewSpinner.setAdapter(adapter);
            listViewSpinner.setOnItemClickListener((adapterView, view2, selectedItemPosition, selectedId) -> {
                // The chosen label is shown on the spinner and passed on as a string, not as a
                // position.
                String selectedItem = (String) adapterView.getItemAtPosition(selectedItemPosition);
                LogCp.d(LOG_TAG, "Time list clicked: " + selectedItem);
                popupWindow.dismiss();

                timeSpinner.setText(selectedItem);
                timeUpdatedEvent(selectedItem);
            });
        });

        // Shows the monthly label without requesting a chart update; the first update comes from
        // pageFinished.
        timeSpinner.setText(timeItems.get(0));
    }

    /**
     * Initialize time items array (needs to be in the same order as id's)
     *
     * @return List<String>
     */
    private List<String> initTimeItems() {
        // The order is binding: index 0 is the monthly label and index 1 the quarterly label,
        // matching CHART_TIME_MONTHLY and CHART_TIME_QUARTERLY.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.charts_time_monthly));
        items.add(getString(R.string.charts_time_quarterly));
        return items;
    }

    /**
     * Load data with selected time
     *
     * @param selectedItem Selected time item string
     */
    private void timeUpdatedEvent(String selectedItem) {
        // If the label matches neither string, timeValue keeps its previous value, but the chart
        // is still reloaded.
        if (selectedItem.equals(getString(R.string.charts_time_monthly))) {
            timeValue = CHART_TIME_MONTHLY;
        } else if (selectedItem.equals(getString(R.string.charts_time_quarterly))) {
            timeValue = CHART_TIME_QUARTERLY;
        }
        updateChartSales();
    }

    // *** WEB VIEW FUNCTIONS *** //

    /**
     * Call JS function updateChart in order to load items
     */
    private void updateChartSales() {
        LogCp.d(LOG_TAG, "Updating chart!");

        // A null client is sent as customer id 0.
        long idCustomer = client != null ? client.getId() : 0L;

        // For example, with the quarterly period, client id 42 and the quantity unit, the script
        // is ClientModule.ws.updateChart(chart, 0, 1, 42, 2); the second argument is always 0, and
        // chart is a name resolved inside the page.
        callJSFunction("ClientModule.ws.updateChart(chart, 0, " + timeValue + ", " + idCustomer + ", " + displayUnitFilter + ");");
    }

    /**
     * Initialize display unit filter
     */
    private void initDisplayUnitFilter() {
        //Set buttons ON or OFF
        if (!moduleConfigurations.isSectionHidden(ModuleConfigurations.DASHBOARD_SALES_CHART_DISPLAY_UNIT_FILTER.first, ModuleConfigurations.DASHBOARD_SALES_CHART_DISPLAY_UNIT_FILTER.second)) {
            // The buttons are shown and given handlers only when the configuration does not hide
            // this section. When it is hidden, the layout is GONE and displayUnitFilter stays at
            // 1.
            displayUnitFilterLayout.setVisibility(View.VISIBLE);

            updateDisplayUnitFilterButtons(displayUnitFilter);

            amountButton.setOnClickListener(view -> {
                // 1 selects amount and 2 selects quantity, the same codes that displayUnitFilter
                // holds.
                filterDisplayUnit(1);
            });

            quantityButton.setOnClickListener(view -> {
                filterDisplayUnit(2);
            });
        } else {
            displayUnitFilterLayout.setVisibility(View.GONE);
        }
    }

    //-----------------------------------------EVENT FILTER FUNCTIONS----------------------------------------------------------------------------------------------------

    /**
     * Update filter buttons state
     *
     * @param currentFilter Selected filter (1: Amount option, 2: Quantity)
     */
    private void updateDisplayUnitFilterButtons(int currentFilter) {
        // Both buttons are cleared first, so exactly one ends up selected; any value other than 1
        // selects the quantity button.
        amountButton.setSelected(false);
        quantityButton.setSelected(false);

        if (currentFilter == 1) {
            amountButton.setSelected(true);
        } else {
            quantityButton.setSelected(true);
        }
    }

    /**
     * Filter chart by display unit
     *
     * @param selectedFilter Selected filter to filter by (1: Amount, 2: Quantity)
     */
    private void filterDisplayUnit(int selectedFilter) {
        // Tapping the unit that is already active does nothing, so no reload is sent; otherwise
        // the buttons change first and then the chart is refreshed.
        if (displayUnitFilter != selectedFilter) {
            updateDisplayUnitFilterButtons(selectedFilter);
            performFilterDisplayUnit(selectedFilter);
        }
    }

    private void performFilterDisplayUnit(int selectedFilter) {
        // The field must be set before updateChartSales, which reads it to build the script.
        displayUnitFilter = selectedFilter;
        updateChartSales();
    }

    // *** OTHER FUNCTIONS *** //

    /**
     * Sets skin styles for all possible view items
     *
     * @param v ViewGroup
     */
    private void setXmlSkinStyles(View v) {
        // Every text view in the tree gets the orders main color; the two filter buttons get the
        // background and text colors chosen in onCreate.
        myActivity.setTextViewStyles((ViewGroup) v, myActivity.getResources().getColor(R.color.orders_main_color));

        StylingUtils.setFilterButtonStyle(myActivity, amountButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        StylingUtils.setFilterButtonStyle(myActivity, quantityButton, filterBgActive, filterBgNormal, filterTextNormal, false);
    }

    /**
     * JavaScript, DOM storage and database storage are enabled for the chart scripts. File access,
     * content access and universal access from file URLs let the page, which is loaded from a file
     * URL, load further resources from any origin.
     */
    protected void configWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        configureViewport(webSettings);

        // Some permissions
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new BasicWebViewClient());
        // The chrome client sends page console output to the app log. The bridge object is then
        // exposed to page scripts under the global name brasaRex.
        webView.setWebChromeClient(new BasicWebChromeClient());

        // Add JavaScriptInterface
        webView.addJavascriptInterface(new JavaScriptComm(getActivity()), "brasaRex");
    }

    /**
     * Passes page load start and finish on to pageStarted and pageFinished, which toggle the
     * loading view and trigger the chart update.
     */
    private class BasicWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished();
        }
    }

    private class BasicWebChromeClient extends WebChromeClient {

        /**
         * Each console level maps to one log level: DEBUG to debug, WARNING to warn, ERROR to
         * error, LOG to info and TIP to verbose. Each logged message is prefixed with its source,
         * line and level.
         */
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
            // Returning true marks every message as handled, including any level not matched
            // above, which then goes unlogged.
            return true;
        }
    }

    /**
     * Wide viewport together with overview mode makes the page use its declared viewport width and
     * zooms it out to fit the view.
     */
    private void configureViewport(WebSettings webSettings) {
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    /**
     * The argument is a whole script statement, not just a function name. evaluateJavascript runs
     * it asynchronously and must be called on the UI thread; its callback receives the result as a
     * JSON string, which is only logged here.
     */
    protected void callJSFunction(String functionName) {
        LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + functionName);

        chartWebView.evaluateJavascript(functionName, s -> LogCp.d(LOG_TAG, "Result received: " + s));
    }

    protected void pageStarted() {
        // Disabling the view while the page loads keeps user input away from a half-loaded page.
        chartWebView.setEnabled(false);   // Disable web view while is loading
        loadingLayout.setVisibility(View.VISIBLE); // Show loading view
    }

    protected void pageFinished() {
        chartWebView.setEnabled(true);    // Enable web view when finished loading
        // Runs after every finished load, so any reload redraws the chart with the current period,
        // client and unit. Calling updateChart before this point would run before the page scripts
        // exist.
        updateChartSales();    // Update chart
        loadingLayout.setVisibility(View.GONE);  // Hide loading view
    }

    //-------------------------------INTERFACE-----------------------------------------------
    public interface ChartSalesFragmentListener {
        //Use this to send data to parent fragment
        ClientObject getSelectedClient();

        /**
         * Both calls are answered by the host; they are read in onCreateView only while client or
         * moduleConfigurations is still null.
         */
        ModuleConfigurations getModuleConfigurations();
    }
}
