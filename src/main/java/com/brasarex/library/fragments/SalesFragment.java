/*
 * Shows a sales table in a DialogFragment and lets the user filter it by period, display unit,
 * user, commercial data filters, client types and client. getSales turns the current filter state
 * into a JSON object with buildSalesFilter and runs a JavaScript command through CallJSAsyncTask.
 * The rows come back later on the Otto bus as Events.GetSalesResult, and getSalesResult fills the
 * adapter, the header, the footer and the filter chips. Only one request runs at a time, and a
 * request made meanwhile is sent once the running one returns. Picker dialogs report their choices
 * back through the listener methods near the end of the class.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.CommDataFilter;
import com.brasarex.library.model.CommDataFilterItem;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.CpMonth;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.SalesData;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.User;
import com.brasarex.library.model.UsersList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.brasarex.library.utils.StylingUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.SalesDataAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three listener interfaces are how the child pickers report back: month, user,
 * commercial-data and client-type choices arrive in selectObject, a client arrives in
 * selectDistributor, and a dismissal arrives in cancelButton.
 */
public class SalesFragment extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener, SalesListFragment.SalesListFragmentListener, DistributorListFragment.DistributorListFragmentListener {

    private static final String LOG_TAG = "SalesFragment";

    /**
     * These are the JSON keys of the filter object passed to the script. Commercial data filters
     * are not listed here because each one is sent under its own name from the response.
     */
    private static final String FILTER_TYPE_KEY = "filter_type";
    private static final String USERS_FILTER_KEY = "user_id";
    private static final String CLIENT_TYPES_FILTER = "client_types_filter";
    private static final String GROUP_ID_FILTER_KEY = "group_id_filter";
    private static final String CLIENT_ID = "client_id";
    private static final String FILTER_MONTH_KEY = "month";

    private RecyclerView recyclerView;
    LockableScrollLinearLayoutManager layoutManager;
    private ViewGroup headerView;
    private ViewGroup footerView;
    private Button annualFilterButton;
    private ViewGroup salesFiltersContainer;
    private Button quadrimestralFilterButton;
    private Button quarterlyFilterButton;
    private Button monthlyFilterButton;
    private ViewGroup loadingLayout;
    private Button amountButton;
    private Button quantityButton;
    private ViewGroup displayUnitFilterLayout;
    private TextView filterNameTextView;

    private LayoutInflater mInflater;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    private CommercialDataConfigurations commercialDataConfigurations;
    private SalesDataAdapter adapter;
    /**
     * Holds the rows shown in the table together with the filter lists. The rows are replaced on
     * every result, but the filters and client types are filled only from the first result that
     * has any, so the user's selections survive later requests.
     */
    private SalesData salesData;
    /**
     * The header row is the first row of each result and stays in the table. The footer row is the
     * last row and is taken out of the table.
     */
    private SalesDataRow headerSalesData;
    private SalesDataRow footerSalesData;
    /**
     * Starts empty and is filled once, in getSalesResult, when the users filter may be shown.
     * While it is empty, no users chip is drawn.
     */
    private UsersList usersFilter;
    private ClientObject clientSelected;
    /**
     * The only request that can be RUNNING. getSales reads its status to decide between starting a
     * new request and marking one as pending.
     */
    private CallJSAsyncTask getSalesAsyncTask;

    /**
     * This is the last picker opened. selectObject acts only while this picker is visible, and
     * cancelButton dismisses it.
     */
    private SelectionListFragment selectionListFragment;
    private DistributorListFragment clientsListFragment;
    /**
     * Remembered when a chip is tapped, so the value picked later in selectObject is applied to
     * the right client type or commercial data filter.
     */
    private ClientType selectedClientTypeFilter;
    private CommDataFilter selectedCommDataFilter;

    /**
     * Always one of the FILTER_TYPE constants when it is set through the buttons.
     * updateFilterButtons is the only place that assigns it.
     */
    private int filterType;
    /**
     * Stays -1 until a month is picked. It is sent to the script only while filterType is
     * FILTER_TYPE_MONTHLY.
     */
    private int filterMonth;
    /**
     * Passed to the row getters and to the adapter to choose between amount (1) and quantity (2).
     * Any value other than 1 selects the quantity button.
     */
    private int displayUnitFilter;
    private int filterTextNormal;
    private int filterBgNormal;
    private int filterBgActive;
    /**
     * Set when a refresh event arrives while the dialog is not visible. onActivityCreated reads it
     * and then clears it.
     */
    private boolean refreshData;
    /**
     * True when getSales was called while a task was running. getSalesResult then starts one more
     * request with the filters as they are at that moment.
     */
    private boolean salesRequestPending;
    /**
     * Kept so fillHeaderData can remove the previous global-layout listener before adding a new
     * one, which keeps only one listener on the header.
     */
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener;

    /**
     * These values are sent as filter_type, so changing them changes what the script receives. The
     * adapter also gets the current value through setFilterType.
     */
    public static final int FILTER_TYPE_ANNUAL = 0;
    public static final int FILTER_TYPE_QUARTERLY = 1;
    public static final int FILTER_TYPE_QUADRIMESTRAL = 2;
    public static final int FILTER_TYPE_MONTHLY = 3;

    private SalesFragment.SalesFragmentListener listener;

    /**
     * Takes no arguments. All state starts from the defaults set in onCreate.
     */
    public static SalesFragment newInstance() {
        SalesFragment salesFragment = new SalesFragment();
        return salesFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must be a MyActivity, because the skin, styling helpers and preferences
        // are all read through it.
        myActivity = (MyActivity) context;
        xmlSkin = myActivity.getXmlSkin();

        // A parent fragment, when there is one, takes priority over the activity as the listener.
        // Whichever one is used must implement SalesFragmentListener, or attaching fails with
        // ClassCastException. onCreate depends on this listener already being set.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SalesFragmentListener) {
                listener = (SalesFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                    + " must implement " + SalesFragment.SalesFragmentListener.class.toString());
            }
        }
        else {
            if (context instanceof SalesFragmentListener) {
                listener = (SalesFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                    + " must implement " + SalesFragment.SalesFragmentListener.class.toString());
            }
        }

        // Used later to inflate the filter chips without a parent. Each chip gets its own
        // LayoutParams afterwards.
        mInflater = LayoutInflater.from(myActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets the @Subscribe methods receive sales results and refresh events. It is
        // undone in onDestroy, so events stop arriving once the fragment is destroyed.
        GlobalState.getBus().register(this);

        // Configurations are read from the listener whenever they are not already held.
        if (savedInstanceState == null || commercialDataConfigurations == null) {
            commercialDataConfigurations = listener.getCommercialDataConfigurations();
        }

        // 1 = amount, 2 = quantity
        displayUnitFilter = 1;
        // The defaults are the annual view with no month picked. Together with the unit set just
        // above, they are the state of the first request.
        filterType = FILTER_TYPE_ANNUAL;
        filterMonth = -1;

        // Empty containers let onCreateView fill the header, footer and chips before any data
        // arrives. Zero values in them are shown as "-".
        salesData = new SalesData();
        headerSalesData = new SalesDataRow();
        footerSalesData = new SalesDataRow();
        usersFilter = new UsersList(myActivity.getString(R.string.sales_filter_users));
        clientSelected = new ClientObject();

        // The resource colours are the baseline. When the skin defines a module profile colour,
        // that colour is used for both the active background and the normal text.
        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog;

        // The dialog has no title bar and uses the sales_fragment layout as its window content.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.sales_fragment, null, false);

        // setAlpha takes 0–255, so 20 gives a gray background at about 8% opacity.
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);
        // The window attributes object is changed in place to set a fixed popup size from dimens
        // and to centre the window. Touching outside closes the dialog, and the soft keyboard
        // starts hidden.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below must happen before any fill or style method runs, because all of
        // them write into these fields.
        View v = inflater.inflate(R.layout.sales_fragment, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        filterNameTextView = (TextView) v.findViewById(R.id.filterNameTextView);
        headerView = (ViewGroup) v.findViewById(R.id.headerView);
        footerView = (ViewGroup) v.findViewById(R.id.footerView);
        annualFilterButton = (Button) v.findViewById(R.id.annualFilterButton);
        quadrimestralFilterButton = (Button) v.findViewById(R.id.quadrimestralFilterButton);
        quarterlyFilterButton = (Button) v.findViewById(R.id.quarterlyFilterButton);
        monthlyFilterButton = (Button) v.findViewById(R.id.monthlyFilterButton);
        salesFiltersContainer = (ViewGroup) v.findViewById(R.id.salesFiltersContainer);
        loadingLayout = (ViewGroup) v.findViewById(R.id.loadingLayout);
        displayUnitFilterLayout = (ViewGroup) v.findViewById(R.id.displayUnitFilterLayout);
        amountButton = (Button) v.findViewById(R.id.amountButton);
        quantityButton = (Button) v.findViewById(R.id.quantityButton);

        // The annual, four-month and quarterly buttons ask for data only when the period actually
        // changes. Tapping the button that is already active does nothing.
        annualFilterButton.setOnClickListener(view -> {
            if (filterType != FILTER_TYPE_ANNUAL) {
                getSales(FILTER_TYPE_ANNUAL);
            }
        });

        quadrimestralFilterButton.setOnClickListener(view -> {
            if (filterType != FILTER_TYPE_QUADRIMESTRAL) {
                getSales(FILTER_TYPE_QUADRIMESTRAL);
            }
        });

        quarterlyFilterButton.setOnClickListener(view -> {
            if (filterType != FILTER_TYPE_QUARTERLY) {
                getSales(FILTER_TYPE_QUARTERLY);
            }
        });

        monthlyFilterButton.setOnClickListener(view -> {
            // The monthly button always opens the month picker, even when the monthly view is
            // already active, so another month can be chosen. The current filterMonth (-1 at
            // first) is passed to the picker.
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_MONTH, filterMonth, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        // The buttons must be selected and the adapter created before the fill methods run. The
        // first fill uses the empty containers from onCreate.
        initDisplayUnitFilter();
        updateFilterButtons(filterType);

        initRecyclerView();
        setVisibilitiesFromConfig();
        setLabelsFromConfig();
        fillHeaderData(headerSalesData);
        fillFooterData(footerSalesData);
        fillFiltersData(salesData);
        setVisibilitiesFromFilterType(filterType);
        setXmlSkinStyles();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A request is sent only when there are no rows yet or a refresh was flagged while the
        // dialog was hidden. If rows are already held, the view is rebuilt from them without a new
        // request.
        if (salesData.getData().isEmpty() || refreshData) {
            getSales(filterType);
        }

        // Cleared in all cases, so a flagged refresh leads to at most one request here.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");

        GlobalState.getBus().unregister(this);

        // The running request is cancelled with interruption, which keeps a late result from
        // reaching a fragment that has already unregistered from the bus.
        if (getSalesAsyncTask != null) {
            getSalesAsyncTask.cancel(true);
        }
    }

    private void initRecyclerView() {
        // Vertical, not reversed. The lockable-scroll variant is only created here.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given salesData's row list. getSalesResult refills that same list object
        // rather than replacing it before calling notifyDataSetChanged.
        adapter = new SalesDataAdapter(myActivity, xmlSkin, commercialDataConfigurations, salesData.getData(), filterType, displayUnitFilter);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position, entity) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);

            // A row opens the per-month detail only in the annual view, only when its billing for
            // the current unit is non-zero, and only when it has both a month and a year. Rows
            // with any of these at zero, such as a summary row, ignore the tap.
            if (filterType == FILTER_TYPE_ANNUAL && entity.getFacturacion(displayUnitFilter) != 0
                    && entity.getMonth() != 0 && entity.getYear() != 0) {
                SalesListFragment salesListFragment = SalesListFragment.Companion.newInstance(entity.getMonth(), entity.getYear(), displayUnitFilter);

                salesListFragment.show(getChildFragmentManager(), salesListFragment.getClass().toString());
            }
        });
    }

    private void getSales(int selectedFilterType) {
        // updateFilterButtons also stores selectedFilterType in filterType. It has to run first,
        // so that buildSalesFilter sends the new period and the buttons update even when the
        // request is only marked pending.
        updateFilterButtons(selectedFilterType);

        // Only one request runs at a time. While the previous task is RUNNING the request is marked
        // pending and sent with the current filters once the running one returns its result.
        if (getSalesAsyncTask == null || getSalesAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Example: annual view, user 12 picked, no other filters. This builds
            // {"filter_type":0,"user_id":12,"client_types_filter":[]} plus client_id when a client
            // is set, and the command reads
            // OrderModule.ws.getMonthlySales({...},'brasaRex.resultGetSales');.
            JSONObject jsonObject = buildSalesFilter(true);
            // The filter is inlined as a JS object literal, and 'brasaRex.resultGetSales' is
            // the callback name handed to the script.
            String runCommand = "OrderModule.ws.getMonthlySales(" + jsonObject.toString() + ",'brasaRex.resultGetSales');";

            // A new task is created for every request. loadingLayout is handed to the task along
            // with the command.
            getSalesAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, runCommand);
            getSalesAsyncTask.execute();
        } else {
            // Only a flag is kept, not the filter values. The request made later rebuilds the
            // filter from the fields as they are then.
            salesRequestPending = true;
        }
    }

    /**
     * Builds the filter sent to the script, or returned through getSalesFilter. Only active
     * choices are added: the month only in monthly mode, users and clients only when their id is
     * non-zero, and commercial data filters only when the selected item id is not -1.
     * client_types_filter is always present, even as an empty array.
     */
    private JSONObject buildSalesFilter(boolean addFilterType) {
        JSONObject filterObject = new JSONObject();

        try {
            // getSalesFilter passes false, so callers through the listener get the same filters
            // without the period type.
            if (addFilterType) {
                filterObject.put(FILTER_TYPE_KEY, filterType);
            }

            if (filterType == FILTER_TYPE_MONTHLY) {
                filterObject.put(FILTER_MONTH_KEY, filterMonth);
            }

            // The "no filter" user added in getSalesResult is the default selection. Any selected
            // user whose id is 0 adds nothing.
            User selectedUser = usersFilter.getSelectedUser();

            if (selectedUser.getUserId() != 0) {
                filterObject.put(USERS_FILTER_KEY, selectedUser.getUserId());
            }

            // Each active commercial data filter is sent under its own response name as a
            // one-element array. Example: a filter named "brand" with value 7 selected adds
            // "brand":[7]. The -1 id marks the "no filter" item inserted in getSalesResult.
            for (CommDataFilter commDataFilter : salesData.getFilters()) {
                CommDataFilterItem commDataFilterItem = commDataFilter.getSelectedFilterItem();

                if (commDataFilterItem.getId() != -1) {
                    JSONArray itemValues = new JSONArray();

                    itemValues.put(commDataFilterItem.getValue());
                    filterObject.put(commDataFilter.getName(), itemValues);
                }
            }

            // Selected values are collected from every client type into one array, and values with
            // id 0 are left out. Example: values 4 and 9 selected in two different types give
            // "client_types_filter":[4,9].
            JSONArray clientTypesValues = new JSONArray();

            for (ClientType clientTypeFilter : salesData.getClientTypes()) {
                for (ClientTypeValue clientTypeValue : clientTypeFilter.getValues()) {
                    if (clientTypeValue.isSelected() && clientTypeValue.getClientTypeValueId() != 0) {
                        clientTypesValues.put(clientTypeValue.getClientTypeValueId());
                    }
                }
            }

            filterObject.put(CLIENT_TYPES_FILTER, clientTypesValues);

            // The name of each client type's selected item is matched, ignoring case, against the
            // items of the "zones_filter" filter. The matching item's value is sent as
            // group_id_filter. JSONObject.put replaces earlier values, so when several match, the
            // last one wins.
            for (ClientType clientType : salesData.getClientTypes()) {
                String selectedItemName = clientType.getSelectedFilterItemName();

                for (CommDataFilterItem commDataFilterItem : salesData.getFiltersByName("zones_filter").getItems()) {
                    if (selectedItemName.equalsIgnoreCase(commDataFilterItem.getName())) {
                        filterObject.put(GROUP_ID_FILTER_KEY, commDataFilterItem.getValue());
                    }
                }
            }

            // Set by selectDistributor. cancelButton resets it to a new ClientObject.
            if (clientSelected.getId() != 0) {
                filterObject.put(CLIENT_ID, clientSelected.getId());
            }
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, e.getMessage(), e);

            filterObject = new JSONObject();
        }

        return filterObject;
    }

    /**
     * This method and the selected state of the four period buttons are the only writers of
     * filterType. Exactly one button ends up selected.
     */
    private void updateFilterButtons(int selectedFilterType) {
        filterType = selectedFilterType;

        annualFilterButton.setSelected(false);
        quadrimestralFilterButton.setSelected(false);
        quarterlyFilterButton.setSelected(false);
        monthlyFilterButton.setSelected(false);

        switch (filterType) {
            case FILTER_TYPE_ANNUAL:
                annualFilterButton.setSelected(true);
                break;
            case FILTER_TYPE_QUADRIMESTRAL:
                quadrimestralFilterButton.setSelected(true);
                break;
            case FILTER_TYPE_QUARTERLY:
                quarterlyFilterButton.setSelected(true);
                break;
            case FILTER_TYPE_MONTHLY:
                monthlyFilterButton.setSelected(true);
                break;
            // An unknown value highlights the annual button but is still stored in filterType as
            // it was given.
            default:
                annualFilterButton.setSelected(true);
                break;
        }
    }

    /**
     * Runs for each sales result posted on the bus. It replaces the rows, fills the filter lists
     * only the first time, redraws everything, and then either ends the current request or starts
     * the pending one.
     */
    @Subscribe
    public void getSalesResult(Events.GetSalesResult salesResultEvent) {
        // The list the adapter was built with is cleared and refilled in place.
        salesData.getData().clear();
        salesData.getData().addAll(salesResultEvent.getSalesData().getData());

        // Example: 14 rows arrive. Row 0 becomes the header source and stays in the table, row 13
        // is removed and becomes the footer, and the table shows 13 rows. With no rows, the
        // previous header and footer are kept.
        if (!salesData.getData().isEmpty()) {
            headerSalesData = salesData.getData().get(0);
            footerSalesData = salesData.getData().remove(salesData.getData().size() - 1);
        }

        // Users are added only once and only when showUsersFilter allows it. A "no filter" user,
        // selected by default, is put first.
        if (usersFilter.getUsers().isEmpty() && showUsersFilter(salesResultEvent.getSalesData().getUsers())) {
            usersFilter.getUsers().addAll(salesResultEvent.getSalesData().getUsers());

            User noFilterUser = new User();

            noFilterUser.setName(getString(R.string.no_filter));
            noFilterUser.setSelected(true);

            usersFilter.getUsers().add(0, noFilterUser);
        }

        // Filters are taken from the response only while none are held. Filters with no items are
        // skipped. Each one kept gets a "no filter" item with id -1 at the front, selected, which
        // buildSalesFilter then ignores.
        if (salesData.getFilters().isEmpty()) {
            for (CommDataFilter commDataFilter : salesResultEvent.getSalesData().getFilters()) {
                if (!commDataFilter.getItems().isEmpty()) {
                    CommDataFilterItem noFilterItem = new CommDataFilterItem();

                    noFilterItem.setId(-1);
                    noFilterItem.setName(getString(R.string.no_filter));
                    commDataFilter.getItems().add(0, noFilterItem);
                    commDataFilter.setSelectedItem(noFilterItem);

                    salesData.getFilters().add(commDataFilter);
                }
            }
        }

        if (salesData.getClientTypes().isEmpty()) {
            // Client types flagged with "hiddenFilter" are dropped first. Each remaining type with
            // values gets a "no filter" value at the front, selected.
            for (ClientType clientType : ClientType.getClientTypesNotHidden(salesResultEvent.getSalesData().getClientTypes(), "hiddenFilter")) {
                if (!clientType.getValues().isEmpty()) {
                    ClientTypeValue clientTypeValue = new ClientTypeValue(getString(R.string.no_filter));

                    clientType.getValues().add(0, clientTypeValue);
                    clientType.setSelectedValue(clientTypeValue);

                    salesData.getClientTypes().add(clientType);
                }
            }
        }

        // The adapter learns the period the rows were requested with before it redraws.
        adapter.setFilterType(filterType);
        adapter.notifyDataSetChanged();

        // Because fillFiltersData rebuilds the chips here, the chip labels show the current
        // selections after every result.
        fillHeaderData(headerSalesData);
        fillFooterData(footerSalesData);
        fillFiltersData(salesData);
        setVisibilitiesFromFilterType(filterType);

        // The task is told it is no longer in progress once the result has been handled.
        if (getSalesAsyncTask != null) {
            getSalesAsyncTask.setTaskInProgress(false);
        }

        // The pending request is sent after this result has been drawn. The task field is cleared
        // first so that getSales starts a new task instead of checking the old one's status.
        if (salesRequestPending) {
            salesRequestPending = false;
            getSalesAsyncTask = null;
            getSales(filterType);
        }
    }

    /**
     * All three must hold: the response has users, the users filter section is not hidden in the
     * configuration, and the "dashboard_settings" preference for the users-filter privilege equals
     * "true" ignoring case. A missing preference counts as "false".
     */
    private boolean showUsersFilter(List<User> responseUsers) {
        return !responseUsers.isEmpty()
                && !commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_USERS.first,
                CommercialDataConfigurations.SALES_FILTER_USERS.second)
                && myActivity.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE).getString("dashboard_app_kpi_sales_users_filter_privileges", "false").equalsIgnoreCase("true");
    }

    /**
     * The header shows only the two years, with "-" for 0. The column widths are then matched
     * through a layout listener, and the period title is updated.
     */
    private void fillHeaderData(SalesDataRow salesDataRow) {
        String currentYear = salesDataRow.getYear() != 0 ? String.valueOf(salesDataRow.getYear()) : "-";
        String lastYear = salesDataRow.getYearLy() != 0 ? String.valueOf(salesDataRow.getYearLy()) : "-";

        ((TextView) headerView.findViewById(R.id.currentYearTextView)).setText(currentYear);
        ((TextView) headerView.findViewById(R.id.lastYearTextView)).setText(lastYear);

        // fillHeaderData runs on every result, so the previous listener is removed first. Without
        // this, listeners would pile up on the header's view tree.
        if (headerLayoutListener != null) {
            headerView.getViewTreeObserver().removeOnGlobalLayoutListener(headerLayoutListener);
        }

        // After each layout pass, the last-year title is made as wide as the four last-year
        // columns together, so it spans them. Columns set to GONE measure 0 and drop out of the
        // sum. Example: widths 80, 100, 90 and 110 give 380 px.
        headerLayoutListener = () -> {
            int lastYearTextWidth = headerView.findViewById(R.id.visitasLyTextView).getWidth() + headerView.findViewById(R.id.facturacionLyTextView).getWidth()
                    + headerView.findViewById(R.id.abonosLyTextView).getWidth() + headerView.findViewById(R.id.totalLyTextView).getWidth();

            // The listener stays registered, so the width is reset only when it differs. This
            // avoids asking for a new layout on every pass.
            if (headerView.findViewById(R.id.lastYearTextView).getLayoutParams().width != lastYearTextWidth)
                headerView.findViewById(R.id.lastYearTextView).setLayoutParams(new LinearLayout.LayoutParams(lastYearTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        };
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);

        fillFilterNameData();
    }

    /**
     * In monthly mode the title is the chosen month's name from filterMonth. Every other case uses
     * a fixed string, and unknown types fall back to the annual title.
     */
    private void fillFilterNameData() {
        switch (filterType) {
            case FILTER_TYPE_ANNUAL:
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
            case FILTER_TYPE_QUARTERLY:
                filterNameTextView.setText(getString(R.string.sales_filter_quarterly_full));
                break;
            case FILTER_TYPE_QUADRIMESTRAL:
                filterNameTextView.setText(getString(R.string.sales_filter_quadrimestral_full));
                break;
            case FILTER_TYPE_MONTHLY:
                filterNameTextView.setText(CpMonth.getStringMonth(filterMonth, myActivity));
                break;
            default:
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
        }
    }

    /**
     * Fills the footer totals for the current display unit. Only the task counts ignore the unit.
     * A zero value shows "-", and the two percentage columns add "%" after the formatted number.
     */
    private void fillFooterData(SalesDataRow salesDataRow) {
        ((TextView) footerView.findViewById(R.id.visitasLyTextView)).setText(salesDataRow.getVisitasLy() != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getVisitasLy()) : "-");
        ((TextView) footerView.findViewById(R.id.facturacionLyTextView)).setText(salesDataRow.getFacturacionLy(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getFacturacionLy(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.abonosLyTextView)).setText(salesDataRow.getAbonosLy(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getAbonosLy(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.totalLyTextView)).setText(salesDataRow.getTotalLy(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getTotalLy(displayUnitFilter)) : "-");

        ((TextView) footerView.findViewById(R.id.visitasTextView)).setText(salesDataRow.getVisitas() != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getVisitas()) : "-");
        ((TextView) footerView.findViewById(R.id.facturacionTextView)).setText(salesDataRow.getFacturacion(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getFacturacion(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.abonosTextView)).setText(salesDataRow.getAbonos(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getAbonos(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.restasTextView)).setText(salesDataRow.getRestas(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getRestas(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.sumasTextView)).setText(salesDataRow.getSumas(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getSumas(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.totalTextView)).setText(salesDataRow.getTotal(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getTotal(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.objetivosTextView)).setText(salesDataRow.getObjetivos(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getObjetivos(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.difTargetTextView)).setText(salesDataRow.getDifTarget(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifTarget(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.difLyTextView)).setText(salesDataRow.getDifLy(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifLy(displayUnitFilter)) : "-");
        ((TextView) footerView.findViewById(R.id.difPerTargetTextView)).setText(salesDataRow.getDifPerTarget(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifPerTarget(displayUnitFilter)) + "%" : "-");
        ((TextView) footerView.findViewById(R.id.difPerLyTextView)).setText(salesDataRow.getDifPerLy(displayUnitFilter) != 0 ? AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifPerLy(displayUnitFilter)) + "%" : "-");
    }

    /**
     * Every chip is removed and rebuilt in this order: users, commercial data filters, client
     * types, and then the client chip when its section is not hidden. Each chip gets width 0 and
     * weight 1, so the visible chips share the row equally.
     */
    private void fillFiltersData(SalesData salesData) {
        salesFiltersContainer.removeAllViews();

        fillUsersFilterData(usersFilter);
        fillSalesFiltersData(salesData.getFilters());
        fillClientTypeFiltersData(salesData.getClientTypes());

        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_CLIENT.first,
                CommercialDataConfigurations.SALES_FILTER_CLIENT.second)) {
            fillClientFilterData();
        }
    }

    /**
     * The client chip comes last and gets only a left margin. Its label is the selected client's
     * name.
     */
    private void fillClientFilterData() {
        ViewGroup salesFilterView = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1;
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0, 0, 0);
        salesFilterView.setLayoutParams(layoutParams);
        setSalesFilterXmlStyle(salesFilterView);

        ((TextView) salesFilterView.findViewById(R.id.nameTextView)).setText(clientSelected.getName());

        salesFilterView.setOnClickListener(v -> clientFilterClicked());

        salesFiltersContainer.addView(salesFilterView);
    }

    /**
     * The current client goes to the picker. The clear-filter label names its reset action, which
     * comes back through cancelButton.
     */
    private void clientFilterClicked() {
        clientsListFragment = DistributorListFragment.newInstance(myActivity.getXmlSkin(), clientSelected,
                myActivity.getResources().getString(R.string.clear_filter), false);
        clientsListFragment.show(getChildFragmentManager(), "clientsListFragment");
    }

    /**
     * No chip is drawn while the users list is empty, which is the case whenever showUsersFilter
     * refused it. The chip gets a right margin because it comes first.
     */
    private void fillUsersFilterData(UsersList usersList) {
        if (!usersList.getUsers().isEmpty()) {
            ViewGroup usersFilterView = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.weight = 1;
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
            usersFilterView.setLayoutParams(layoutParams);
            setSalesFilterXmlStyle(usersFilterView);

            ((TextView) usersFilterView.findViewById(R.id.nameTextView)).setText(usersList.getSelectedUserName());
            // The tag carries the list to the click handler, so the handler does not rely on the
            // field at click time.
            usersFilterView.setTag(usersList);

            usersFilterView.setOnClickListener(v -> usersFilterClicked((UsersList) v.getTag()));

            salesFiltersContainer.addView(usersFilterView);
        }
    }

    private void usersFilterClicked(UsersList usersList) {
        LogCp.d(LOG_TAG, "Users filter clicked");

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, usersList, SelectionListFragment.TYPE_USERS_LIST, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * Filters hidden by the configuration get no chip. The margin check below uses each filter's
     * position in the whole list, hidden entries included.
     */
    private void fillSalesFiltersData(List<CommDataFilter> salesFilters) {
        for (int i = 0; i < salesFilters.size(); ++i) {
            CommDataFilter commDataFilter = salesFilters.get(i);

            if (!commDataFilter.isHidden(commercialDataConfigurations, 0)) {
                ViewGroup salesFilterView = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.weight = 1;

                // Every chip except the one for the list's last entry gets a right margin as a gap
                // to the next chip.
                if (i != salesFilters.size() - 1) {
                    layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                }

                salesFilterView.setLayoutParams(layoutParams);
                setSalesFilterXmlStyle(salesFilterView);

                ((TextView) salesFilterView.findViewById(R.id.nameTextView)).setText(commDataFilter.getSelectedFilterItemName(myActivity));
                salesFilterView.setTag(commDataFilter);

                salesFilterView.setOnClickListener(v -> commDataFilterClicked((CommDataFilter) v.getTag()));

                salesFiltersContainer.addView(salesFilterView);
            }
        }
    }

    /**
     * The filter is stored before the picker opens, so the item picked later can be applied to it
     * in selectObject.
     */
    private void commDataFilterClicked(CommDataFilter commDataFilter) {
        LogCp.d(LOG_TAG, "CommData filter clicked: " + commDataFilter.getName());

        selectedCommDataFilter = commDataFilter;
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, commDataFilter, SelectionListFragment.TYPE_COMM_DATA_FILTER, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * Client-type chips are drawn for every held type, with no hidden check here, because hidden
     * types were already dropped in getSalesResult.
     */
    private void fillClientTypeFiltersData(List<ClientType> salesFilters) {
        for (int i = 0; i < salesFilters.size(); ++i) {
            ClientType clientType = salesFilters.get(i);
            ViewGroup salesFilterView = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.weight = 1;

            // With several types, the first gets left and right margins, the middle ones only a
            // right margin, and the last none. A single type gets no margins, because it is both
            // first and last and the outer check fails.
            if (i != salesFilters.size() - 1) {
                if (i == 0) {
                    layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0,
                            getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                } else {
                    layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                }
            }

            salesFilterView.setLayoutParams(layoutParams);
            setSalesFilterXmlStyle(salesFilterView);

            ((TextView) salesFilterView.findViewById(R.id.nameTextView)).setText(clientType.getSelectedFilterItemName());
            salesFilterView.setTag(clientType);

            salesFilterView.setOnClickListener(v -> clientTypeFilterClicked((ClientType) v.getTag()));

            salesFiltersContainer.addView(salesFilterView);
        }
    }

    /**
     * Same pattern as the commercial data chip: the type is stored first so the value chosen in
     * the picker can be applied to it.
     */
    private void clientTypeFilterClicked(ClientType clientType) {
        LogCp.d(LOG_TAG, "Client type filter clicked: " + clientType.getName());

        selectedClientTypeFilter = clientType;
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, clientType, SelectionListFragment.TYPE_CLIENT_TYPE, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * When the display-unit section is hidden, the buttons get no listeners and the unit stays at
     * its default of amount.
     */
    private void initDisplayUnitFilter() {
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_DISPLAY_UNIT.first,
                CommercialDataConfigurations.SALES_FILTER_DISPLAY_UNIT.second)) {
            displayUnitFilterLayout.setVisibility(View.VISIBLE);
            updateDisplayUnitFilterButtons(displayUnitFilter);

            amountButton.setOnClickListener(v -> filterDisplayUnit(1));
            quantityButton.setOnClickListener(v -> filterDisplayUnit(2));
        } else {
            displayUnitFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons are cleared first so that exactly one stays selected.
     */
    private void updateDisplayUnitFilterButtons(int displayUnitFilterToSelect) {
        amountButton.setSelected(false);
        quantityButton.setSelected(false);

        if (displayUnitFilterToSelect == 1) {
            amountButton.setSelected(true);
        } else {
            quantityButton.setSelected(true);
        }
    }

    /**
     * Choosing the unit that is already active does nothing.
     */
    private void filterDisplayUnit(int displayUnitFilterToApply) {
        if (displayUnitFilter != displayUnitFilterToApply) {
            updateDisplayUnitFilterButtons(displayUnitFilterToApply);

            performFilterDisplayUnit(displayUnitFilterToApply);
        }
    }

    /**
     * Changing the unit sends no request. The rows and footer already carry both units and are
     * only redrawn, and the header shows years only, so it is not refilled.
     */
    private void performFilterDisplayUnit(int displayUnitFilterToApply) {
        displayUnitFilter = displayUnitFilterToApply;
        adapter.setDisplayUnitFilter(displayUnitFilter);
        adapter.notifyDataSetChanged();

        fillFooterData(footerSalesData);
    }

    /**
     * Each column is shown or hidden the same way in the footer and in the header, so the two stay
     * aligned with the table.
     */
    private void setVisibilitiesFromConfig() {
        footerView.findViewById(R.id.visitasLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.facturacionLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.abonosLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.totalLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.visitasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.facturacionTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.abonosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes",
                "hiddenView") ? View.VISIBLE : View.GONE);
        // The subtraction and addition columns share the "dashboard_app_sales_sum" key, so they
        // are always shown or hidden together.
        footerView.findViewById(R.id.restasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.sumasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.totalTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total",
                "hiddenView") ? View.VISIBLE : View.GONE);
        // The target and target-difference columns share the "dashboard_app_sales_target" key.
        // setVisibilitiesFromFilterType later overrides both for the monthly view.
        footerView.findViewById(R.id.objetivosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.difTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.difLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.difPerTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.difPerLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);

        headerView.findViewById(R.id.visitasLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.facturacionLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.abonosLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.totalLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.visitasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.facturacionTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.abonosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.restasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.sumasTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.totalTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.objetivosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.difTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.difLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.difPerTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_target",
                "hiddenView") ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.difPerLyTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_ly",
                "hiddenView") ? View.VISIBLE : View.GONE);

        // Each period button is shown only when its section is not hidden.
        annualFilterButton.setVisibility(!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_ANNUAL.first,
                CommercialDataConfigurations.SALES_FILTER_ANNUAL.second) ? View.VISIBLE : View.GONE);
        quadrimestralFilterButton.setVisibility(!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_QUADRIMESTRAL.first,
                CommercialDataConfigurations.SALES_FILTER_QUADRIMESTRAL.second) ? View.VISIBLE : View.GONE);
        quarterlyFilterButton.setVisibility(!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_QUARTERLY.first,
                CommercialDataConfigurations.SALES_FILTER_QUARTERLY.second) ? View.VISIBLE : View.GONE);
        monthlyFilterButton.setVisibility(!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_MONTHLY.first,
                CommercialDataConfigurations.SALES_FILTER_MONTHLY.second) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each header label comes from the configuration, with a string resource as the fallback. The
     * column pairs that share a key pass different fallback strings.
     */
    private void setLabelsFromConfig() {
        ((TextView) headerView.findViewById(R.id.visitasLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_num_tasks_ly", getString(R.string.sales_data_visitas_ly)));
        ((TextView) headerView.findViewById(R.id.facturacionLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_billing_ly", getString(R.string.sales_data_facturacion_ly)));
        ((TextView) headerView.findViewById(R.id.abonosLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_credit_notes_ly", getString(R.string.sales_data_abonos_ly)));
        ((TextView) headerView.findViewById(R.id.totalLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_total_ly", getString(R.string.sales_data_total_ly)));
        ((TextView) headerView.findViewById(R.id.visitasTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_num_tasks", getString(R.string.sales_data_visitas)));
        ((TextView) headerView.findViewById(R.id.facturacionTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_billing", getString(R.string.sales_data_facturacion)));
        ((TextView) headerView.findViewById(R.id.abonosTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_credit_notes", getString(R.string.sales_data_abonos)));
        ((TextView) headerView.findViewById(R.id.restasTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_sum", getString(R.string.sales_data_restas)));
        ((TextView) headerView.findViewById(R.id.sumasTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_sum", getString(R.string.sales_data_sumas)));
        ((TextView) headerView.findViewById(R.id.totalTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_total", getString(R.string.sales_data_total)));
        ((TextView) headerView.findViewById(R.id.objetivosTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_target", getString(R.string.sales_data_objetivos)));
        ((TextView) headerView.findViewById(R.id.difTargetTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_target", getString(R.string.sales_data_dif_target)));
        ((TextView) headerView.findViewById(R.id.difLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_ly", getString(R.string.sales_data_dif_ly)));
        ((TextView) headerView.findViewById(R.id.difPerTargetTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_per_target", getString(R.string.sales_data_dif_per_target)));
        ((TextView) headerView.findViewById(R.id.difPerLyTextView)).setText(commercialDataConfigurations
                .getLabel("dashboard_app_sales_per_ly", getString(R.string.sales_data_dif_per_ly)));
    }

    /**
     * Target columns are always hidden in the monthly view. For other periods they go back to the
     * configuration setting, because setVisibilitiesFromConfig runs only once, when the view is
     * created.
     */
    private void setVisibilitiesFromFilterType(int selectedFilterType) {
        switch (selectedFilterType) {
            case FILTER_TYPE_MONTHLY:
                footerView.findViewById(R.id.objetivosTextView).setVisibility(View.GONE);
                footerView.findViewById(R.id.difTargetTextView).setVisibility(View.GONE);
                headerView.findViewById(R.id.objetivosTextView).setVisibility(View.GONE);
                headerView.findViewById(R.id.difTargetTextView).setVisibility(View.GONE);
                break;
            default:
                footerView.findViewById(R.id.objetivosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                        "hiddenView") ? View.VISIBLE : View.GONE);
                footerView.findViewById(R.id.difTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                        "hiddenView") ? View.VISIBLE : View.GONE);
                headerView.findViewById(R.id.objetivosTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                        "hiddenView") ? View.VISIBLE : View.GONE);
                headerView.findViewById(R.id.difTargetTextView).setVisibility(!commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target",
                        "hiddenView") ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * When the skin sets a module profile colour, it is used for the column-names background, the
     * footer and both year titles. The buttons use the colours worked out in onCreate, and the
     * period buttons pass true as the last argument, while the unit buttons pass false.
     */
    private void setXmlSkinStyles() {
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            headerView.findViewById(R.id.columnNamesLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            footerView.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));

            ((TextView) headerView.findViewById(R.id.currentYearTextView)).setTextColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            ((TextView) headerView.findViewById(R.id.lastYearTextView)).setTextColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
        myActivity.setTextViewStyles(headerView, false);
        myActivity.setTextViewStyles(footerView, true);

        StylingUtils.setFilterButtonStyle(myActivity, amountButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        StylingUtils.setFilterButtonStyle(myActivity, quantityButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        StylingUtils.setFilterButtonStyle(myActivity, annualFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quadrimestralFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quarterlyFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, monthlyFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);

        filterNameTextView.setTextColor(filterTextNormal);

        // A skin font family takes priority. Otherwise a bundled font file is applied to the
        // period title.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(filterNameTextView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(filterNameTextView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    /**
     * Applied to every chip. Without a profile colour, the chip keeps the background from its
     * layout.
     */
    private void setSalesFilterXmlStyle(ViewGroup salesFilterView) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            salesFilterView.setBackground(myActivity.createDrawableButton(AppUtils.getColor(xmlSkin.getModuleProfileColor()), AppUtils.getColor(xmlSkin.getModuleProfileColor())));
        }
    }

    /**
     * A refresh is sent at once only while the dialog is visible. Otherwise it is flagged and
     * handled by onActivityCreated.
     */
    @Subscribe
    public void getRefreshDashboardCommData(Events.RefreshDashboardCommData commDataEvent) {
        if (isVisible()) {
            getSales(filterType);
        } else {
            refreshData = true;
        }
    }

    @Override
    public void newElement() {

    }

    @Override
    public void newObject() {

    }

    /**
     * The picked object's type decides which filter changes. Each branch acts only while the
     * picker is still visible, dismisses it, updates the filter and requests the data again.
     */
    @Override
    public void selectObject(Object obj) {
        if (obj instanceof CpMonth) {
            CpMonth cpMonth = (CpMonth) obj;

            LogCp.d(LOG_TAG, "Month selected: " + cpMonth.getName());

            // If the picker is no longer visible, the pick is ignored and nothing changes.
            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                // The month has to be stored before getSales runs, because buildSalesFilter reads
                // filterMonth once the type is monthly.
                filterMonth = cpMonth.getId();

                getSales(FILTER_TYPE_MONTHLY);
            }
        } else if (obj instanceof User) {
            User user = (User) obj;

            LogCp.d(LOG_TAG, "User filter item selected: " + user.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                usersFilter.setSelectedItem(user);
                getSales(filterType);
            }
        } else if (obj instanceof CommDataFilterItem) {
            CommDataFilterItem commDataFilterItem = (CommDataFilterItem) obj;

            LogCp.d(LOG_TAG, "CommData filter item selected: " + commDataFilterItem.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                // The item is applied to the filter whose chip opened the picker.
                selectedCommDataFilter.setSelectedItem(commDataFilterItem);
                getSales(filterType);
            }
        } else if (obj instanceof ClientTypeValue) {
            ClientTypeValue clientTypeValue = (ClientTypeValue) obj;

            LogCp.d(LOG_TAG, "ClientType filter item selected: " + clientTypeValue.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                selectedClientTypeFilter.setSelectedValue(clientTypeValue);
                getSales(filterType);
            }
        }
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        return new ArrayList<>();
    }

    @Override
    public JSONObject getSalesFilter() {
        return buildSalesFilter(false);
    }

    /**
     * The chosen distributor becomes the client filter, and the request is sent whether or not the
     * picker was still visible.
     */
    @Override
    public void selectDistributor(Distributor distributor) {
        clientSelected.setName(distributor.getName());
        clientSelected.setId(distributor.getId());
        // The parent id is given the distributor's own id.
        clientSelected.setParentId(distributor.getId());

        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.dismiss();
        }

        getSales(filterType);
    }

    /**
     * Dismissing a selection picker changes nothing. Dismissing the client picker clears the
     * client filter and requests the data again.
     */
    @Override
    public void cancelButton() {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        } else if (clientsListFragment != null && clientsListFragment.isVisible()) {
            // A new empty ClientObject replaces the selection, so clientSelected is never null.
            clientSelected = new ClientObject();
            clientsListFragment.dismiss();

            getSales(filterType);
        }
    }

    /**
     * Parses the script's JSON into SalesData. The string is validated as a JSON object first, and
     * Gson uses the project's adapters for strings, numbers and booleans in both boxed and
     * primitive form.
     */
    public static SalesData parseSalesData(String json) {
        String cleanJson = GsonParser.validateJsonString(json, GsonParser.JSON_OBJECT_TYPE);
        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter());

        SalesData salesData = gsonBuilder.create().fromJson(cleanJson, SalesData.class);

        // Item ids are renumbered by position within each filter. Example: items a, b, c get ids
        // 0, 1 and 2. These ids can never equal the -1 of the "no filter" item added later.
        for (CommDataFilter commDataFilter : salesData.getFilters()) {
            for (int i = 0; i < commDataFilter.getItems().size(); ++i) {
                commDataFilter.getItems().get(i).setId(i);
            }
        }

        return salesData;
    }

    /**
     * The host, either the parent fragment or the activity, supplies the configuration that
     * onCreate reads for visibility, labels and filters.
     */
    public interface SalesFragmentListener {

        CommercialDataConfigurations getCommercialDataConfigurations();

    }

}
