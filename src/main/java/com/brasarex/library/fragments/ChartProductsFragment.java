/*
 * Shows a product chart for the selected client in a dialog-capable fragment. The chart is drawn
 * by a local HTML page inside a WebView, and Java drives it by evaluating a
 * ClientModule.ws.updateChartProduct call. The host, either a parent fragment or the activity,
 * implements ChartProductsFragmentListener and supplies the client, module configuration and year
 * list. Three controls set the time range, year and display unit: a time drop-down, a year
 * drop-down and amount/quantity buttons. Each change stores its value in a field and redraws the
 * chart with all three values. The first draw happens when the page finishes loading.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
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

public class ChartProductsFragment extends DialogFragment implements View.OnClickListener {

	private static final String LOG_TAG = "ChartProductsFragment";

	/**
	 * Display unit codes, passed unchanged as the fifth argument of the JavaScript chart call.
	 */
	private static final int DISPLAY_UNIT_QUANTITY = 0;
	private static final int DISPLAY_UNIT_AMOUNT = 1;
	
	/**
	 * Time range codes held in timeValue; updateChartProducts turns each one into a pair of flags
	 * for the JavaScript call.
	 */
	private static final int CHART_TIME_LAST_MONTH = 0;
	private static final int CHART_TIME_LAST_QUARTER = 1;
	private static final int CHART_TIME_LAST_YEAR = 2;

	private MyActivity myActivity;
	private ClientObject client;
	private XMLSkin xmlSkin;
	private ModuleConfigurations moduleConfigurations;
	private ChartProductsFragmentListener listener;
	private WebView chartWebView;
	private ViewGroup loadingLayout;
	private ViewGroup displayUnitFilterLayout;
	/**
	 * Holds DISPLAY_UNIT_AMOUNT or DISPLAY_UNIT_QUANTITY, and only changes through
	 * performFilterDisplayUnit.
	 */
	private int displayUnitFilter;
	private Button amountButton;
	private Button quantityButton;
	private List<String> timeItems;
	/**
	 * Holds one of the CHART_TIME_* codes. initTimeSpinner resets it to last month each time the
	 * view is built.
	 */
	private int timeValue;
	/**
	 * Filter button colors resolved in onCreate and applied in setXmlSkinStyles.
	 */
	private int filterBgNormal;
	private int filterBgActive;
	private int filterTextNormal;
	private List<String> yearItems;
	/**
	 * Year sent to the chart script: the chosen drop-down entry, or a fixed fallback when the host
	 * gives no years.
	 */
	private String yearValue;

	public static ChartProductsFragment newInstance() {
		ChartProductsFragment fragment = new ChartProductsFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails with ClassCastException if the hosting activity is not a MyActivity;
		// onCreate and the styling code depend on this reference.
		this.myActivity = (MyActivity) context;
		this.xmlSkin = myActivity.getXmlSkin();

		// A parent fragment, when present, takes priority over the activity as listener. Whichever
		// host applies must implement the interface or attaching fails.
		if (getParentFragment() != null) {
			if (!(getParentFragment() instanceof ChartProductsFragmentListener)) {
				throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ChartProductsFragmentListener.class.toString());
			} else {
				this.listener = (ChartProductsFragmentListener) getParentFragment();
			}
		} else {
			if (!(context instanceof ChartProductsFragmentListener)) {
				throw new ClassCastException(context.getClass().toString() + " must implement " + ChartProductsFragmentListener.class.toString());
			} else {
				this.listener = (ChartProductsFragmentListener) context;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The display unit always starts as amount.
		this.displayUnitFilter = DISPLAY_UNIT_AMOUNT;
		// Runs after onAttach, so myActivity and xmlSkin are already set. The active background
		// and normal text color default to resources and are overridden below when the skin
		// defines a module color.
		this.filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
		this.filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
		this.filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);

		// UPDATES SKIN COLORS ACCORDING MODULE MAIN COLOR
		if (!xmlSkin.getModuleProfileColor().isEmpty()) {
			this.filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
			this.filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogCp.d(LOG_TAG, "onCreateDialog called!");
		// Used only when shown as a dialog: the window has no title, a faint translucent gray
		// background, a fixed centered size from dimensions, and closes on an outside touch.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getActivity().getLayoutInflater().inflate(R.layout.chart_products_fragment, null, false);

		ColorDrawable backgroundColor = new ColorDrawable(Color.GRAY);
		backgroundColor.setAlpha(20);
		dialog.getWindow().setBackgroundDrawable(backgroundColor);
		dialog.getWindow().setContentView(view);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
		layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
		layoutParams.gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.chart_products_fragment, container, false);

		this.chartWebView = (WebView) v.findViewById(R.id.chartWebView);
		this.loadingLayout = (ViewGroup) v.findViewById(R.id.loadingLayout);
		this.displayUnitFilterLayout = (ViewGroup) v.findViewById(R.id.displayUnitFilterLayout);
		this.amountButton = (Button) v.findViewById(R.id.amountButton);
		this.quantityButton = (Button) v.findViewById(R.id.quantityButton);

		// Client and module configuration are read from the listener here, not in onCreate,
		// because a restored fragment is created before its host holds them.
		if (this.client == null || this.moduleConfigurations == null) {
			this.client = listener.getSelectedClient();
			this.moduleConfigurations = listener.getModuleConfigurations();
		}

		initDisplayUnitFilter();

		// The WebView is configured before loadUrl so the JavaScript bridge and page callbacks are
		// in place for the first load.
		configWebView(this.chartWebView);
		SharedPreferences preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The page path includes the template name stored under "template" in the "settings"
		// preferences, falling back to "default" when the key is missing.
		String urlToLoad = "file:///android_asset/app/project/templates/android/" + preferences.getString("template", "default") + "/analytics/products.html";
		this.chartWebView.loadUrl(urlToLoad);

		// The spinners run after loadUrl but still set timeValue and yearValue before the first
		// draw. Loading is asynchronous, so pageFinished only fires after this method returns.
		initSpinners(v);

		setXmlSkinStyles(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	private void initSpinners(View view) {
		initTimeSpinner(view);
		initYearSpinner(view);
	}

	/**
	 * The adapter is built once and reused by every popup. The box's click handler creates a fresh
	 * PopupWindow each time it opens.
	 */
	private void initTimeSpinner(View view) {
		this.timeItems = initTimeItems();
		this.timeValue = CHART_TIME_LAST_MONTH;
		GenericArrayAdapter adapter = new GenericArrayAdapter(getContext(), xmlSkin, this.timeItems, 0);
		TextView timeSpinnerSelectBox = view.findViewById(R.id.chartTimeSpinnerSelectBox);
		timeSpinnerSelectBox.setOnClickListener(v -> {
			LogCp.d(LOG_TAG, "Click on time spinner!");
			LayoutInflater popupInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout popupView = (LinearLayout) popupInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) this.getActivity().findViewById(R.id.PopUpView));
			// The popup takes the select box's measured width and is focusable. Its touch
			// interceptor dismisses it on a touch outside and lets other touches through.
			PopupWindow pwindo = new PopupWindow(popupView, timeSpinnerSelectBox.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pwindo.setBackgroundDrawable(new BitmapDrawable());
			pwindo.setTouchable(true);
			pwindo.setOutsideTouchable(true);
			pwindo.setTouchInterceptor((vT, event) -> {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pwindo.dismiss();
					return true;
				}
				return false;
			});

			pwindo.setContentView(popupView);
			pwindo.showAsDropDown(timeSpinnerSelectBox);
			ListView popupList = popupView.findViewById(R.id.orderListsSpinnerDropDownList);
			popupList.setAdapter(adapter);
			// Picking an entry closes the popup, shows the text in the box and maps the text back
			// to a time code.
			popupList.setOnItemClickListener((parent, view2, position, id) -> {
				String selected = (String) parent.getItemAtPosition(position);
				LogCp.d(LOG_TAG, "Time list clicked: " + selected);
				pwindo.dismiss();
				timeSpinnerSelectBox.setText(selected);
				timeUpdateEvent(selected);
			});
		});

		// The first entry, last month, matches the timeValue set above.
		timeSpinnerSelectBox.setText(this.timeItems.get(0));
	}

	private List<String> initTimeItems() {
		List<String> timeItems = new ArrayList<>();
		timeItems.add(getString(R.string.charts_time_last_month));
		timeItems.add(getString(R.string.charts_time_last_quarter));
		timeItems.add(getString(R.string.charts_time_last_year));
		return timeItems;
	}

	/**
	 * Matches on the localized label text, so the order in initTimeItems does not matter. Text
	 * that matches no label keeps the previous timeValue, and the chart is still redrawn.
	 */
	private void timeUpdateEvent(String selected) {
		if (selected.equals(getString(R.string.charts_time_last_month))) {
			this.timeValue = CHART_TIME_LAST_MONTH;
		} else if (selected.equals(getString(R.string.charts_time_last_quarter))) {
			this.timeValue = CHART_TIME_LAST_QUARTER;
		} else if (selected.equals(getString(R.string.charts_time_last_year))) {
			this.timeValue = CHART_TIME_LAST_YEAR;
		}

		updateChartProducts();
	}

	private void initYearSpinner(View view) {
		this.yearItems = initYearItems();
		TextView yearSpinnerSelectBox = view.findViewById(R.id.chartYearSpinnerSelectBox);
		// With no years, the box is hidden and a fixed year is stored so the chart call still has
		// a year argument.
		if (!this.yearItems.isEmpty()) {
			yearSpinnerSelectBox.setVisibility(View.VISIBLE);
			// The last entry of the host's list is the initial selection.
			this.yearValue = this.yearItems.get(this.yearItems.size() - 1);
			GenericArrayAdapter adapter = new GenericArrayAdapter(getContext(), xmlSkin, this.yearItems, 0);
			yearSpinnerSelectBox.setOnClickListener(v -> {
				LogCp.d(LOG_TAG, "Click on year spinner!");
				LayoutInflater popupInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout popupView = (LinearLayout) popupInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) this.getActivity().findViewById(R.id.PopUpView));
				PopupWindow pwindo = new PopupWindow(popupView, yearSpinnerSelectBox.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pwindo.setBackgroundDrawable(new BitmapDrawable());
				pwindo.setTouchable(true);
				pwindo.setOutsideTouchable(true);
				pwindo.setTouchInterceptor((vT, event) -> {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						return true;
					}
					return false;
				});

				pwindo.setContentView(popupView);
				pwindo.showAsDropDown(yearSpinnerSelectBox);
				ListView popupList = popupView.findViewById(R.id.orderListsSpinnerDropDownList);
				popupList.setAdapter(adapter);
				popupList.setOnItemClickListener((parent, view2, position, id) -> {
					String selected = (String) parent.getItemAtPosition(position);
					LogCp.d(LOG_TAG, "Year list clicked: " + selected);
					pwindo.dismiss();
					yearSpinnerSelectBox.setText(selected);
					yearUpdatedEvent(selected);
				});
			});

			yearSpinnerSelectBox.setText(this.yearValue);
		} else {
			yearSpinnerSelectBox.setVisibility(View.GONE);
			this.yearValue = "2016";
		}
	}

	private List<String> initYearItems() {
		return listener.getYears();
	}

	private void yearUpdatedEvent(String selected) {
		this.yearValue = selected;
		updateChartProducts();
	}

	/**
	 * A missing client sends id 0. The year is concatenated unquoted, so the page evaluates it as
	 * a JavaScript expression. The two flags after the year are (0,0) for last year, (1,0) for
	 * last month and (0,1) for last quarter. For example, last quarter in amount mode for client
	 * 42 and year Y builds "ClientModule.ws.updateChartProduct(chart,Y,0,1,1,42);".
	 */
	private void updateChartProducts() {
		LogCp.d(LOG_TAG, "Updating chart!");
		long idClient = 0;
		if (this.client != null) {
			idClient = client.getId();
		}

		if (this.timeValue == CHART_TIME_LAST_YEAR) {
			callJSFunction("ClientModule.ws.updateChartProduct(chart," + yearValue + ",0,0," + displayUnitFilter + "," + idClient + ");");
		} else if (this.timeValue == CHART_TIME_LAST_MONTH) {
			callJSFunction("ClientModule.ws.updateChartProduct(chart," + yearValue + ",1,0," + displayUnitFilter + "," + idClient + ");");
		} else if (this.timeValue == CHART_TIME_LAST_QUARTER) {
			callJSFunction("ClientModule.ws.updateChartProduct(chart," + yearValue + ",0,1," + displayUnitFilter + "," + idClient + ");");
		}
	}

	private void initDisplayUnitFilter() {
		// When the module configuration hides this section, the buttons are never wired and
		// displayUnitFilter stays at amount.
		if (!this.moduleConfigurations.isSectionHidden(ModuleConfigurations.DASHBOARD_PRODUCTS_CHART_DISPLAY_UNIT_FILTER.first, ModuleConfigurations.DASHBOARD_PRODUCTS_CHART_DISPLAY_UNIT_FILTER.second)) {
			this.displayUnitFilterLayout.setVisibility(View.VISIBLE);
			updateDisplayUnitFilterButtons(this.displayUnitFilter);
			this.amountButton.setOnClickListener(v -> filterDisplayUnit(DISPLAY_UNIT_AMOUNT));
			this.quantityButton.setOnClickListener(v -> filterDisplayUnit(DISPLAY_UNIT_QUANTITY));
		} else {
			this.displayUnitFilterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears both buttons first, so exactly one is selected; any value other than amount selects
	 * quantity.
	 */
	private void updateDisplayUnitFilterButtons(int displayUnit) {
		this.amountButton.setSelected(false);
		this.quantityButton.setSelected(false);

		if (displayUnit == DISPLAY_UNIT_AMOUNT) {
			this.amountButton.setSelected(true);
		} else {
			this.quantityButton.setSelected(true);
		}
	}

	private void filterDisplayUnit(int filter) {
		// Pressing the button for the unit already shown does nothing, avoiding a redundant
		// redraw.
		if (this.displayUnitFilter != filter) {
			updateDisplayUnitFilterButtons(filter);
			performFilterDisplayUnit(filter);
		}
	}

	private void performFilterDisplayUnit(int filter) {
		this.displayUnitFilter = filter;
		updateChartProducts();
	}

	private void setXmlSkinStyles(View v) {
		this.myActivity.setTextViewStyles((ViewGroup) v, myActivity.getResources().getColor(R.color.orders_main_color));

		// STYLING FILTER BUTTONS
		StylingUtils.setFilterButtonStyle(myActivity, this.amountButton, this.filterBgActive, this.filterBgNormal, this.filterTextNormal, false);
		StylingUtils.setFilterButtonStyle(myActivity, this.quantityButton, this.filterBgActive, this.filterBgNormal, this.filterTextNormal, false);
	}

	protected void configWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		configureViewport(webSettings);
		// JavaScript, DOM storage and file access let the local asset page run its chart script.
		// Universal access from file URLs lets a page loaded from a file: URL make requests to
		// other origins.
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);

		webView.setWebViewClient(new BasicWebViewClient());
		webView.setWebChromeClient(new BasicWebChromeClient());

		// The name "brasaRex" is the global object the page scripts use to reach
		// JavaScriptComm.
		webView.addJavascriptInterface(new JavaScriptComm(getActivity()), "brasaRex");
	}

	private void configureViewport(WebSettings webSettings) {
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}

	/**
	 * Runs the command in the chart page. The value returned by the script is only logged and
	 * never fed back into the fragment.
	 */
	protected void callJSFunction(String command) {
		LogCp.d(LOG_TAG, "jsWebView (evaluateJavascript): " + command);
		this.chartWebView.evaluateJavascript(command, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				LogCp.d(LOG_TAG, "Result received: " + s);
			}
		});
	}

	private class BasicWebViewClient extends WebViewClient {

		public BasicWebViewClient() {
			super();
		}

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

		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {

		if (message.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
			LogCp.d(LOG_TAG, "[" + message.sourceId() + "][" + message.lineNumber() + "][" + message.messageLevel() + "] " + message.message());
		}
			else if (message.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
			LogCp.w(LOG_TAG, "[" + message.sourceId() + "][" + message.lineNumber() + "][" + message.messageLevel() + "] " + message.message());
		}
			else if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			LogCp.e(LOG_TAG, "[" + message.sourceId() + "][" + message.lineNumber() + "][" + message.messageLevel() + "] " + message.message());
		}
			else if (message.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
			LogCp.i(LOG_TAG, "[" + message.sourceId() + "][" + message.lineNumber() + "][" + message.messageLevel() + "] " + message.message());
		}
			else if (message.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
			LogCp.v(LOG_TAG, "[" + message.sourceId() + "][" + message.lineNumber() + "][" + message.messageLevel() + "] " + message.message());
		}

		return true;
	}
	}

	/**
	 * While loading, the WebView is disabled and the loading layout covers it.
	 */
	protected void pageStarted() {
		this.chartWebView.setEnabled(false);
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The first chart draw happens here, once the page script is available, using the time, year
	 * and unit values set during onCreateView.
	 */
	protected void pageFinished() {
		this.chartWebView.setEnabled(true);
		updateChartProducts();
		this.loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Implemented by the parent fragment or activity. It is queried in onCreateView for the client
	 * and configuration and in initYearSpinner for the years, where an empty list hides the year
	 * selector.
	 */
	public interface ChartProductsFragmentListener {

		ClientObject getSelectedClient();

		ModuleConfigurations getModuleConfigurations();

		List<String> getYears();
	}
}
