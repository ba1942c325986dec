/*
 * Shows sales rows grouped under parent names, with period buttons (annual, quarterly,
 * quadrimestral, monthly), an amount/quantity toggle, and tappable filter chips for users,
 * commercial data filters, client types and one client. getSalesProducts turns the current filter
 * state into a JSON parameter object and runs a JavaScript call through CallJSAsyncTask.
 * getSalesResult receives the answer as an Otto bus event. It flattens the rows into salesData,
 * which is the list the adapter shows, fills the filter lists from the first answer, and redraws
 * the header and chips. Picks made in child list dialogs come back through selectObject,
 * cancelButton and selectDistributor, which change the filter state and send a new request. The
 * bus registration made in onCreate is removed in onDestroy, so results are delivered between
 * those two calls.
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
import com.brasarex.library.model.SalesDataParent;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.SalesProductsData;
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
import com.brasarex.library.view.adapters.SalesProductsDataAdapter;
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
 * Works as a popup dialog and as an embedded fragment, because the same layout is inflated in
 * onCreateDialog and onCreateView. It also acts as the listener for the child list fragments it
 * opens, so their selections are sent back to the methods near the end of this class.
 */
public class SalesProductsFragment extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener, DistributorListFragment.DistributorListFragmentListener {

    private static final String LOG_TAG = "SalesProductsFragment";

    /**
     * Key of the JSON array holding the selected client type value ids; it is always added to the
     * request, even when the array is empty.
     */
    private static final String CLIENT_TYPES_FILTER = "client_types_filter";
    /**
     * Key for the selected client's id; it is added only when that id is not 0.
     */
    private static final String CLIENT_ID = "client_id";
    /**
     * Key for one of the FILTER_TYPE_* values below; it is sent with every request.
     */
    private static final String FILTER_TYPE_KEY = "filter_type";
    private static final String FILTER_MONTH_KEY = "month";
    /**
     * Key for a zone value, taken from the "zones_filter" items whose name matches a client type's
     * selected item name.
     */
    private static final String GROUP_ID_FILTER_KEY = "group_id_filter";
    /**
     * Key for the selected user's id; it is sent only when that id is not 0.
     */
    private static final String USERS_FILTER_KEY = "user_id";
    /**
     * These four values are sent as filter_type, passed to the adapter, and used to choose which
     * period button shows as selected and which full name the filter label shows.
     */
    public static final int FILTER_TYPE_ANNUAL = 0;
    public static final int FILTER_TYPE_QUARTERLY = 1;
    public static final int FILTER_TYPE_QUADRIMESTRAL = 2;
    public static final int FILTER_TYPE_MONTHLY = 3;

    private MyActivity myActivity;
    private SalesProductsFragmentListener listener;
    private XMLSkin xmlSkin;
    private LayoutInflater mInflater;
    private CommercialDataConfigurations commercialDataConfigurations;

    /**
     * The amount button is selected when this is 1, and the quantity button for any other value;
     * the adapter receives the same number.
     */
    private int displayUnitFilter; //1 - Amount; 2 - Quantity
    private int filterType; //0 - Annual; 1 - Quarterly; 2 - Quadrimestral; 3 - Monthly
    /**
     * Starts at -1. It is set from a picked CpMonth id or from the month of a row tapped in the
     * annual view, and it is added to the request only for FILTER_TYPE_MONTHLY.
     */
    private int filterMonth; //Used with the monthly filter type

    /**
     * Holds the filter and client type lists built from the first result, each with an added "no
     * filter" entry; its rows are not used, because rows go into salesData.
     */
    private SalesProductsData salesProductsData;
    /**
     * Starts empty with a title string and is filled once, on the first result that passes
     * showUsersFilter.
     */
    private UsersList usersFilter;
    /**
     * The adapter is given this same list object. mapSalesParentsToSalesData clears and refills it
     * in place, so the field must not be replaced with a new list, or the adapter would keep
     * showing the old one.
     */
    private List<SalesDataRow> salesData;
    /**
     * Source of the two year labels in the header: the first row of the first parent in the latest
     * result, or an empty row before any result.
     */
    private SalesDataRow headerSalesData;
    /**
     * A fresh ClientObject stands for "no client chosen". Its id is compared against 0 before
     * client_id is sent.
     */
    private ClientObject clientSelected;
    /**
     * Set when a refresh event arrives while the fragment is not visible; onActivityCreated reads
     * it and clears it.
     */
    private boolean refreshData;
    /**
     * Colors for the normal and active states of the filter buttons, read in onCreate and
     * overridden by the skin's module color when that color is set.
     */
    int filterTextNormal, filterTextActive, filterBgNormal, filterBgActive;

    //Components
    private RecyclerView recyclerView;
    private TextView filterNameTextView;
    private ViewGroup headerView, salesFiltersContainer, loadingLayout, displayUnitFilterLayout;
    private Button annualFilterButton, quadrimestralFilterButton, quarterlyFilterButton, monthlyFilterButton, amountButton, quantityButton;
    private SalesProductsDataAdapter adapter;
    /**
     * The most recent request task. getSalesProducts checks its status to avoid starting a second
     * request while one is running, and onDestroy cancels it.
     */
    private CallJSAsyncTask getSalesProductsAsyncTask;
    /**
     * One field shared by the month, users, comm data and client type pickers; selectObject and
     * cancelButton act only while the picker held here is visible.
     */
    private SelectionListFragment selectionListFragment;
    LockableScrollLinearLayoutManager layoutManager;
    private CommDataFilter selectedCommDataFilter; //Keeps track of the spinner clicked to create the dialog
    private ClientType selectedClientTypeFilter; //Keeps track of the spinner clicked to create the dialog
    private DistributorListFragment clientsListFragment;
    /**
     * Kept so that the next call to fillHeaderData can remove this listener before adding a new
     * one; without that, each refresh would add another listener to the same view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener;

    /**
     * Takes no arguments; all state is set up in onCreate and filled from the bus results.
     */
    public static SalesProductsFragment newInstance() {
        return new SalesProductsFragment();
    }

    /**
     * Must run before onCreate, because onCreate reads the configuration through the listener set
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MyActivity, so this fragment can
        // only be hosted by one.
        myActivity = (MyActivity) context;
        xmlSkin = myActivity.getXmlSkin();

        // When this is a child fragment, the parent fragment must implement the listener;
        // otherwise the activity must. Either way, a missing implementation fails at attach time
        // with a ClassCastException naming the class.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SalesProductsFragmentListener) {
                listener = (SalesProductsFragmentListener) getParentFragment();
            } else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + SalesProductsFragment.SalesProductsFragmentListener.class.toString());
        } else {
            if (context instanceof SalesProductsFragmentListener) {
                listener = (SalesProductsFragmentListener) context;
            } else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + SalesProductsFragment.SalesProductsFragmentListener.class.toString());
        }

        mInflater = LayoutInflater.from(myActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the starting state: annual period, amount unit (1), no month (-1), empty row and
        // filter lists, and no client.
        super.onCreate(savedInstanceState);

        //Register the fragment to the bus.
        GlobalState.getBus().register(this);

        // The configuration is fetched only while the field is still null, so a value already held
        // is kept.
        if(commercialDataConfigurations == null){
            commercialDataConfigurations = listener.getCommercialDataConfigurations();
        }
        displayUnitFilter = 1;
        filterType = FILTER_TYPE_ANNUAL;
        filterMonth = -1;
        salesProductsData = new SalesProductsData();
        salesData = new ArrayList<>();
        headerSalesData = new SalesDataRow();
        // The string resource gives the list its title; users are added later in getSalesResult.
        usersFilter = new UsersList(myActivity.getString(R.string.sales_filter_users));
        clientSelected = new ClientObject();

        //Get the colors for the selected filter (active / normal)
        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);
        filterTextActive = myActivity.getResources().getColor(R.color.sales_filter_text_color_selected);

        //Modified color based on the XMLSkin
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a dialog without a title bar, with a fixed size from dimension resources,
        // centered on screen.
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sales_products_fragment, null, false);

        //To darken background.
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 makes the gray window background almost transparent.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);

        //Adjust the dialog size:
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The values are written into the window's attributes object; width and height come from
        // the popup dimension resources.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and wires the period buttons, then draws everything from the current
        // fields. Because the fields outlive the view, a recreated view shows the previous filters
        // and rows again.
        View view = inflater.inflate(R.layout.sales_products_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        filterNameTextView = (TextView) view.findViewById(R.id.filterNameTextView);
        headerView = (ViewGroup) view.findViewById(R.id.headerView);
        annualFilterButton = (Button) view.findViewById(R.id.annualFilterButton);
        quadrimestralFilterButton = (Button) view.findViewById(R.id.quadrimestralFilterButton);
        quarterlyFilterButton = (Button) view.findViewById(R.id.quarterlyFilterButton);
        monthlyFilterButton = (Button) view.findViewById(R.id.monthlyFilterButton);
        salesFiltersContainer = (ViewGroup) view.findViewById(R.id.salesFiltersContainer);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
        displayUnitFilterLayout = (ViewGroup) view.findViewById(R.id.displayUnitFilterLayout);
        amountButton = (Button) view.findViewById(R.id.amountButton);
        quantityButton = (Button) view.findViewById(R.id.quantityButton);

        // Tapping the period that is already active does nothing. Any other period starts a new
        // request, which also switches the highlighted button.
        annualFilterButton.setOnClickListener(view1 -> {
            if (filterType != FILTER_TYPE_ANNUAL) {
                getSalesProducts(FILTER_TYPE_ANNUAL);
            }
        });
        quadrimestralFilterButton.setOnClickListener(view1 -> {
            if (filterType != FILTER_TYPE_QUADRIMESTRAL) {
                getSalesProducts(FILTER_TYPE_QUADRIMESTRAL);
            }
        });
        quarterlyFilterButton.setOnClickListener(view1 -> {
            if (filterType != FILTER_TYPE_QUARTERLY) {
                getSalesProducts(FILTER_TYPE_QUARTERLY);
            }
        });
        // The monthly button always opens the month picker, passing the current filterMonth. The
        // request is sent later, from selectObject, once a month is picked.
        monthlyFilterButton.setOnClickListener(view1 -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_MONTH, filterMonth, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        // The unit toggle and the period buttons are set before initRecyclerView, so the adapter
        // is built with the same filterType and displayUnitFilter that the buttons show.
        initDisplayUnitFilter();
        updateFilterButtons(filterType);
        initRecyclerView();
        setVisibilitiesFromConfig();
        setLabelsFromConfig();
        setVisibilitiesFromFilterType(filterType);
        fillHeaderData(headerSalesData);
        fillFiltersData(salesProductsData);
        setXmlSkinStyles();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requests data when there are no rows yet, or when a refresh event arrived while the
        // fragment was hidden. The flag is cleared afterwards even if getSalesProducts skipped the
        // request because one was already running.
        super.onActivityCreated(savedInstanceState);
        if (salesData.isEmpty() || refreshData) {
            getSalesProducts(filterType);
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

    @Override
    public void onDestroy() {
        // Unregistering here stops bus results and refresh events from reaching a destroyed
        // fragment.
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");

        //Unregister the fragment from the bus.
        GlobalState.getBus().unregister(this);

        // cancel(true) also interrupts the task's thread if its work is still running.
        if (getSalesProductsAsyncTask != null)
            getSalesProductsAsyncTask.cancel(true);


    }

    /**
     * RecyclerView initializer.
     */
    private void initRecyclerView() {
        // The adapter receives the salesData list itself, plus the current filter type and unit,
        // which are later updated through its setters.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SalesProductsDataAdapter(myActivity, xmlSkin, commercialDataConfigurations, salesData, filterType, displayUnitFilter);
        recyclerView.setAdapter(adapter);

        //Events
        adapter.setOnItemClickListener((view, position, data) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);

            if (filterType == FILTER_TYPE_ANNUAL) {
                filterMonth = data.getMonth();
                getSalesProducts(FILTER_TYPE_MONTHLY);
            }
        });
    }

    /**
     * Collects all active filters into one JSON object. For example, a monthly request for month
     * 5, user 12, client type values 4 and 9 and client 7 becomes
     * {"filter_type":3,"month":5,"user_id":12,"client_types_filter":[4,9],"client_id":7}, plus one
     * single-value array for each commercial data filter, keyed by that filter's name.
     */
    private void getSalesProducts(int filterType) {
        // A new request is sent only when none is running. filterType and the highlighted button
        // change only when a request is sent, so a click during a running request changes nothing.
        if (getSalesProductsAsyncTask == null || getSalesProductsAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // updateFilterButtons also writes the filterType field, so this is the point where the
            // fragment's active period changes.
            updateFilterButtons(filterType);
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put(FILTER_TYPE_KEY, filterType);

                // The month key is added only for monthly requests; for other periods filterMonth
                // is not sent, even when it holds a value.
                if (filterType == FILTER_TYPE_MONTHLY) {
                    jsonParams.put(FILTER_MONTH_KEY, filterMonth);
                }

                //We need to add the user selected in the users filter.
                User selectedUser = usersFilter.getSelectedUser();
                // A user id of 0 adds no user key, so the request is not restricted to one user.
                if (selectedUser.getUserId() != 0) {
                    jsonParams.put(USERS_FILTER_KEY, selectedUser.getUserId());
                }

                //Generate Json for the selected commData filters
                for (CommDataFilter filter : salesProductsData.getFilters()) {
                    CommDataFilterItem item = filter.getSelectedFilterItem();
                    // An id of -1 marks the "no filter" item that getSalesResult adds, so filters
                    // left on that item are not sent. Parsed items get ids 0 and up in
                    // parseSalesProductsData, so every real selection is sent.
                    if (item.getId() != -1) {
                        JSONArray jsonFilterValue = new JSONArray();
                        jsonFilterValue.put(item.getValue());
                        jsonParams.put(filter.getName(), jsonFilterValue);
                    }
                }

                //We need to add the user selected in the client types filters.
                JSONArray jsonClientTypes = new JSONArray();
                for (ClientType clientType : salesProductsData.getClientTypes()) {
                    for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                        // Values whose id is 0 are skipped even when selected.
                        if (clientTypeValue.isSelected() && clientTypeValue.getClientTypeValueId() != 0) {
                            jsonClientTypes.put(clientTypeValue.getClientTypeValueId());
                        }
                    }
                }
                //This only works if we have one Zone filter. If we have more than one, it would sent
                // the last group_id_filter searched.
                for (ClientType clientType : salesProductsData.getClientTypes()) {
                    String filterItemName = clientType.getSelectedFilterItemName();
                    // Each client type's selected item name is compared with every zone name,
                    // ignoring case; a match writes that zone's value under group_id_filter, and a
                    // later match overwrites an earlier one.
                    for (CommDataFilterItem zone : salesProductsData.getFiltersByName("zones_filter").getItems()) {
                        if (filterItemName.equalsIgnoreCase(zone.getName())) {
                            jsonParams.put(GROUP_ID_FILTER_KEY, zone.getValue());
                        }
                    }
                }
                // Always present: with nothing selected the script receives an empty array.
                jsonParams.put(CLIENT_TYPES_FILTER, jsonClientTypes);

                if (clientSelected.getId() != 0) {
                    jsonParams.put(CLIENT_ID, clientSelected.getId());
                }

            } catch (JSONException e) {
                LogCp.e(LOG_TAG, e.getMessage(), e);
            }

            //We execute the query
            String jsFunction = "OrderModule.ws.combinedSales(" + jsonParams.toString() + ",'brasaRex.resultGetSalesProducts');";
            // A new task is created for every request because an AsyncTask instance can execute
            // only once.
            getSalesProductsAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, jsFunction);
            getSalesProductsAsyncTask.execute();
        }
    }

    /**
     * This method updates the filter buttons, in order to show which option is selected.
     */
    private void updateFilterButtons(int filterType) {
        // Exactly one button ends up selected. An unknown value highlights the annual button, but
        // the field keeps the unknown value.
        this.filterType = filterType;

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
            default:
                annualFilterButton.setSelected(true);
                break;
        }
    }

    /**
     * Called with the result of the sales products request.
     *
     * @param event is the result of the AsyncTask.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void getSalesResult(Events.GetSalesProductsResult event) {
        // Rows are rebuilt on every result. The filter lists below are filled only while they are
        // still empty, so choices made on the existing filter objects survive later results.
        mapSalesParentsToSalesData(event.getSalesProductsData().getData());

        //We add a New No filter item to the CommDataFilters
        if (salesProductsData.getFilters().isEmpty()) {
            for (CommDataFilter commDataFilter : event.getSalesProductsData().getFilters()) {
                if (!commDataFilter.getItems().isEmpty()) {
                    CommDataFilterItem noFilter = new CommDataFilterItem();
                    noFilter.setId(-1);
                    noFilter.setName(getString(R.string.no_filter));

                    commDataFilter.getItems().add(0, noFilter);
                    commDataFilter.setSelectedItem(noFilter);

                    salesProductsData.getFilters().add(commDataFilter);
                }
            }
        }
        //We have to do the same for UserFilters.
        if (usersFilter.getUsers().isEmpty() && showUsersFilter(event.getSalesProductsData().getUsers())) {
            usersFilter.getUsers().addAll(event.getSalesProductsData().getUsers());
            User noUser = new User();
            noUser.setName(getString(R.string.no_filter));
            noUser.setSelected(true);

            usersFilter.getUsers().add(0, noUser);
        }
        //Same for ClientTypes
        if (salesProductsData.getClientTypes().isEmpty()) {
            // Client types marked "hiddenFilter" are left out, and so are those without values.
            // Each one kept gets a selected "no filter" value at index 0.
            for (ClientType clientType : ClientType.getClientTypesNotHidden(event.getSalesProductsData().getClientTypes(), "hiddenFilter")) {
                if (!clientType.getValues().isEmpty()) {
                    ClientTypeValue noClientTypeValue = new ClientTypeValue(getString(R.string.no_filter));

                    clientType.getValues().add(0, noClientTypeValue);
                    clientType.setSelectedValue(noClientTypeValue);

                    salesProductsData.getClientTypes().add(clientType);
                }
            }
        }


        // The adapter is told the period in effect for this result and is notified because
        // salesData was refilled in place.
        adapter.setFilterType(filterType);
        adapter.notifyDataSetChanged();
        fillHeaderData(headerSalesData);
        fillFiltersData(salesProductsData);
        setVisibilitiesFromFilterType(filterType);

        // Clears the task's in-progress flag once the result has been applied to the views.
        if (getSalesProductsAsyncTask != null)
            getSalesProductsAsyncTask.setTaskInProgress(false);
    }

    /**
     * Checks whether or not the filter is not hidden AND if there are any users available
     * AND if the SharedPreferences value "dashboard_app_kpi_sales_users_filter_privileges" is true.
     * Returns true only if all three are true.
     *
     * @param users is the list of users fetched from the event.
     * @return false if any check fails.
     */
    private boolean showUsersFilter(List<User> users) {
        // An empty users list is checked first, so the configuration and preferences are not read
        // when there is nothing to show.
        if (!users.isEmpty()) {
            if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_USERS.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_USERS.second)) {
                // The privilege is stored as a string in the "dashboard_settings" preferences,
                // with "false" as the default. The case-insensitive comparison means "TRUE" also
                // passes.
                String usersPrivileges = myActivity.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE)
                        .getString("dashboard_app_kpi_sales_users_filter_privileges", "false");

                return usersPrivileges.equalsIgnoreCase("true");
            }
        }
        return false;
    }

    /**
     * Flattens the groups into one list: a name row with row type 1 for each parent, followed by
     * its rows, with the last added row set to row type 2. For example, parents A with rows a1 and
     * a2 and B with row b1 give [A, a1, a2, B, b1], where a2 and b1 are type 2. For a parent with
     * no rows, its own name row becomes type 2.
     */
    private void mapSalesParentsToSalesData(List<SalesDataParent> salesDataParents) {
        salesData.clear();
        for (SalesDataParent parent : salesDataParents) {
            SalesDataRow salesDataRow = new SalesDataRow();
            salesDataRow.setName(parent.getName());
            salesDataRow.setRowType(1);
            salesData.add(salesDataRow);
            salesData.addAll(parent.getData());
            salesData.get(salesData.size() - 1).setRowType(2); //Last one is rebranded
        }
        // The header takes the first row of the first parent; when there is none, the previous
        // header row is kept.
        if (!salesDataParents.isEmpty() && !salesDataParents.get(0).getData().isEmpty()) {
            headerSalesData = salesDataParents.get(0).getData().get(0);
        }
    }

    /**
     * A year of 0, as in the empty row set up in onCreate, is shown as "-".
     */
    private void fillHeaderData(SalesDataRow headerData) {
        String currentYear = headerData.getYear() != 0 ? String.valueOf(headerData.getYear()) : "-";
        String lastYear = headerData.getYearLy() != 0 ? String.valueOf(headerData.getYearLy()) : "-";

        ((TextView) headerView.findViewById(R.id.currentYearTextView)).setText(currentYear);
        ((TextView) headerView.findViewById(R.id.lastYearTextView)).setText(lastYear);

        //The last year label spans the width of all the last year columns
        headerView.getViewTreeObserver().removeOnGlobalLayoutListener(headerLayoutListener);
        // Runs after each layout pass and adds up the current widths of the four last-year
        // columns; for example, 100 + 120 + 90 + 110 gives 420 pixels for the last-year label.
        headerLayoutListener = () -> {
            int lyWidth = 0;
            lyWidth = lyWidth + headerView.findViewById(R.id.visitasLyTextView).getWidth();
            lyWidth = lyWidth + headerView.findViewById(R.id.facturacionLyTextView).getWidth();
            lyWidth = lyWidth + headerView.findViewById(R.id.abonosLyTextView).getWidth();
            lyWidth = lyWidth + headerView.findViewById(R.id.totalLyTextView).getWidth();

            // New layout params are set only when the width has changed. Setting them requests
            // another layout, which would run this listener again and loop if it were done every
            // time.
            if (headerView.findViewById(R.id.lastYearTextView).getLayoutParams().width != lyWidth)
                headerView.findViewById(R.id.lastYearTextView).setLayoutParams(new LinearLayout.LayoutParams(lyWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        };
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);

        fillFilterNameData();
    }

    private void fillFilterNameData() {
        // Reads the filterType field, which getSalesProducts has already updated, so the label
        // matches the period sent with the last request.
        switch (filterType) {
            case FILTER_TYPE_ANNUAL: {
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
            }
            case FILTER_TYPE_QUADRIMESTRAL: {
                filterNameTextView.setText(getString(R.string.sales_filter_quadrimestral_full));
                break;
            }
            case FILTER_TYPE_QUARTERLY: {
                filterNameTextView.setText(getString(R.string.sales_filter_quarterly_full));
                break;
            }
            case FILTER_TYPE_MONTHLY: {
                // The monthly label is the month name for filterMonth, provided by CpMonth.
                filterNameTextView.setText(CpMonth.getStringMonth(filterMonth, myActivity));
                break;
            }
            default: {
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
            }
        }
    }

    /**
     * Rebuilds every chip from scratch, in order: users, commercial data filters, client types,
     * and then the client. Picking a value does not redraw a chip at once; the chips change when
     * the next result arrives.
     */
    private void fillFiltersData(SalesProductsData salesProductsData) {
        //Remove all previous views;
        salesFiltersContainer.removeAllViews();

        //Initialize the users filter
        fillUsersFilterData(this.usersFilter);

        //Initialize the sales filters
        fillSalesFiltersData(salesProductsData.getFilters());

        //Initialize the client type filters
        fillClientTypeFiltersData(salesProductsData.getClientTypes());

        //Initialize the Client filter. This filter should always be the last one.
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_CLIENT.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_CLIENT.second)) {
            fillClientFilterData();
        }
    }

    private void fillClientFilterData() {
        // Every chip uses weight 1 with a width of 0, so the visible chips share the row evenly.
        ViewGroup filterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // The client chip comes after the others, so its spacing goes on the left instead of the
        // right.
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0, 0, 0);
        filterLayout.setLayoutParams(params);

        setSalesFilterXmlStyle(filterLayout);

        //Get the selected name.
        TextView filterNameTextView = (TextView) filterLayout.findViewById(R.id.nameTextView);
        // Shows the selected client's name; a fresh ClientObject supplies the text shown when no
        // client is chosen.
        String selectedClient = clientSelected.getName();

        filterNameTextView.setText(selectedClient);

        //Click listener;
        filterLayout.setOnClickListener(view -> clientFilterClicked());

        salesFiltersContainer.addView(filterLayout);
    }

    /**
     * Displays the clients in a listFragment
     */
    private void clientFilterClicked() {
        // Opens the client list with the current client and the clear_filter string. Its callbacks
        // are selectDistributor for a pick and cancelButton for the cancel action.
        clientsListFragment = DistributorListFragment.newInstance(myActivity.getXmlSkin(), clientSelected, myActivity.getResources().getString(R.string.clear_filter), false);
        clientsListFragment.show(getChildFragmentManager(), "clientsListFragment");
    }

    /**
     * This method initializes the users filter.
     */
    private void fillUsersFilterData(UsersList usersList) {
        // Nothing is drawn until getSalesResult has filled the users list.
        if (!usersList.getUsers().isEmpty()) {
            ViewGroup userFilterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
            userFilterLayout.setLayoutParams(params);

            setSalesFilterXmlStyle(userFilterLayout);

            //Get the selected name.
            TextView filterNameTextView = (TextView) userFilterLayout.findViewById(R.id.nameTextView);
            String selectedUser = usersList.getSelectedUserName();

            filterNameTextView.setText(selectedUser);

            //Click listener;
            userFilterLayout.setTag(usersList);
            userFilterLayout.setOnClickListener(v -> usersFilterClicked((UsersList) v.getTag()));

            salesFiltersContainer.addView(userFilterLayout);
        }
    }

    /**
     * Display the listFragment for users
     */
    private void usersFilterClicked(UsersList tag) {
        LogCp.d(LOG_TAG, "Users filter clicked");

        // Opens the users picker over the same UsersList object, so the selection made there is
        // the one getSalesProducts reads; 0 is passed where the month picker gets filterMonth.
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, tag, SelectionListFragment.TYPE_USERS_LIST, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * Initializes each of the sales filters.
     *
     * @param commDataFilters List of SalesFilter
     */
    private void fillSalesFiltersData(List<CommDataFilter> commDataFilters) {
        for (int i = 0; i < commDataFilters.size(); i++) {

            CommDataFilter filter = commDataFilters.get(i);

            // Filters that the configuration hides get no chip, but they stay in the list and
            // their selected item is still sent by getSalesProducts.
            if (!filter.isHidden(commercialDataConfigurations, 1)) {
                ViewGroup filterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                // The margin check uses the position in the full list, including hidden filters.
                if (i != commDataFilters.size() - 1)
                    params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                filterLayout.setLayoutParams(params);

                setSalesFilterXmlStyle(filterLayout);

                TextView filterNameTextView = (TextView) filterLayout.findViewById(R.id.nameTextView);
                String selectedFilter = filter.getSelectedFilterItemName(myActivity);

                filterNameTextView.setText(selectedFilter);

                //Click listener;
                filterLayout.setTag(filter);
                filterLayout.setOnClickListener(v -> commDataFilterClicked((CommDataFilter) v.getTag()));

                salesFiltersContainer.addView(filterLayout);
            }
        }
    }

    /**
     * Display the listFragment for CommData Filters.
     */
    private void commDataFilterClicked(CommDataFilter tag) {
        LogCp.d(LOG_TAG, "Sales filter clicked: " + tag.getName());
        // Remembered so that selectObject knows which filter the picked item belongs to.
        this.selectedCommDataFilter = tag;

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, tag, SelectionListFragment.TYPE_COMM_DATA_FILTER, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * This method initializes all the Client types filters.
     *
     * @param clientTypes The client types to show as filters
     */
    private void fillClientTypeFiltersData(List<ClientType> clientTypes) {

        for (int i = 0; i < clientTypes.size(); i++) {
            ClientType clientType = clientTypes.get(i);

            ViewGroup filterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // For three types: the first gets margins on both sides, the second a right margin,
            // and the last none. A single type gets no margins, because it is both first and last.
            if (i != clientTypes.size() - 1) {
                if (i == 0) {
                    params.setMargins(getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0,
                            getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                } else {
                    params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.sales_data_filters_margin_right), 0);
                }
            }
            filterLayout.setLayoutParams(params);

            setSalesFilterXmlStyle(filterLayout);

            //Get the selected name.
            TextView filterNameTextView = (TextView) filterLayout.findViewById(R.id.nameTextView);
            String selectedClientType = clientType.getSelectedFilterItemName();

            filterNameTextView.setText(selectedClientType);

            //Click listener;
            filterLayout.setTag(clientType);
            filterLayout.setOnClickListener(v -> clientTypeFilterClicked((ClientType) v.getTag()));

            salesFiltersContainer.addView(filterLayout);
        }
    }

    /**
     * Display the listFragment for ClientType filters.
     */
    private void clientTypeFilterClicked(ClientType tag) {
        LogCp.d(LOG_TAG, "Client type filter clicked: " + tag.getName());
        // Remembered so that selectObject can set the picked value on this client type.
        this.selectedClientTypeFilter = tag;

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, tag, SelectionListFragment.TYPE_CLIENT_TYPE, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * Initialize the unit filters in the same fashion as the Filter Type
     */
    private void initDisplayUnitFilter() {
        // When the configuration hides the unit section, the layout is gone and the buttons get no
        // listeners, so displayUnitFilter stays at 1.
        if (!commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_DISPLAY_UNIT.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_DISPLAY_UNIT.second)) {
            this.displayUnitFilterLayout.setVisibility(View.VISIBLE);

            updateDisplayUnitFilterButtons(displayUnitFilter);

            amountButton.setOnClickListener(view -> filterDisplayUnit(1));
            quantityButton.setOnClickListener(view -> filterDisplayUnit(2));
        } else {
            this.displayUnitFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method updates the filter buttons, in order to show which option is selected.
     */
    private void updateDisplayUnitFilterButtons(int displayUnitFilter) {
        amountButton.setSelected(false);
        quantityButton.setSelected(false);

        // Any value other than 1 selects the quantity button.
        if (displayUnitFilter == 1) {
            amountButton.setSelected(true);
        } else {
            quantityButton.setSelected(true);
        }
    }

    /**
     * Handles the filtering between Amount and Quantity
     */
    private void filterDisplayUnit(int displayUnitFilter) {
        // Tapping the unit that is already active does nothing.
        if (this.displayUnitFilter != displayUnitFilter) {
            updateDisplayUnitFilterButtons(displayUnitFilter);
            performFilterDisplayUnit(displayUnitFilter);
        }
    }

    private void performFilterDisplayUnit(int displayUnitFilter) {
        // Switching units only redraws the current rows through the adapter; no new request is
        // sent.
        this.displayUnitFilter = displayUnitFilter;
        this.displayUnitFilter = displayUnitFilter;
        adapter.setDisplayUnitFilter(this.displayUnitFilter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides or show the columns that need to be hidden or shown
     */
    private void setVisibilitiesFromConfig() {
        // Shows or hides each header column from the configuration. Some columns are looked up by
        // a literal key, others by a key pair from CommercialDataConfigurations, always with
        // "hiddenView" as the attribute.
        headerView.findViewById(R.id.visitasLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.facturacionLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.abonosLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.totalLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.visitasTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.facturacionTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.abonosTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.restasTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.sumasTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.totalTextView).setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.second) ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.objetivosTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.difTargetTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.difLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.difPerTargetTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_target", "hiddenView") ? View.GONE : View.VISIBLE);
        headerView.findViewById(R.id.difPerLyTextView).setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_ly", "hiddenView") ? View.GONE : View.VISIBLE);


        // Each period button can be hidden separately through its section in the configuration;
        // hiding one does not change the filterType in effect.
        annualFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_ANNUAL.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_ANNUAL.second) ? View.GONE : View.VISIBLE);
        quadrimestralFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_QUADRIMESTRAL.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_QUADRIMESTRAL.second) ? View.GONE : View.VISIBLE);
        quarterlyFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_QUARTERLY.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_QUARTERLY.second) ? View.GONE : View.VISIBLE);
        monthlyFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_MONTHLY.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_MONTHLY.second) ? View.GONE : View.VISIBLE);
    }

    private void setVisibilitiesFromFilterType(int filterType) {
    }

    /**
     * This method sets the Headers to the labels defined in the CommercialDataConfigurations
     */
    private void setLabelsFromConfig() {
        ((TextView) headerView.findViewById(R.id.visitasLyTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_num_tasks_ly", getString(R.string.sales_data_visitas_ly)));
        ((TextView) headerView.findViewById(R.id.facturacionLyTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.first, getString(R.string.sales_data_facturacion_ly)));
        ((TextView) headerView.findViewById(R.id.abonosLyTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.first, getString(R.string.sales_data_abonos_ly)));
        ((TextView) headerView.findViewById(R.id.totalLyTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.first, getString(R.string.sales_data_total_ly)));
        ((TextView) headerView.findViewById(R.id.visitasTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_num_tasks", getString(R.string.sales_data_visitas)));
        ((TextView) headerView.findViewById(R.id.facturacionTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.first, getString(R.string.sales_data_facturacion)));
        ((TextView) headerView.findViewById(R.id.abonosTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.first, getString(R.string.sales_data_abonos)));
        ((TextView) headerView.findViewById(R.id.restasTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.first, getString(R.string.sales_data_restas)));
        ((TextView) headerView.findViewById(R.id.sumasTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.first, getString(R.string.sales_data_sumas)));
        ((TextView) headerView.findViewById(R.id.totalTextView)).setText(commercialDataConfigurations.getLabel(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.first, getString(R.string.sales_data_total)));
        ((TextView) headerView.findViewById(R.id.objetivosTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_target", getString(R.string.sales_data_objetivos)));
        ((TextView) headerView.findViewById(R.id.difTargetTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_target", getString(R.string.sales_data_dif_target)));
        ((TextView) headerView.findViewById(R.id.difLyTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_ly", getString(R.string.sales_data_dif_ly)));
        ((TextView) headerView.findViewById(R.id.difPerTargetTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_per_target", getString(R.string.sales_data_dif_per_target)));
        ((TextView) headerView.findViewById(R.id.difPerLyTextView)).setText(commercialDataConfigurations.getLabel("dashboard_app_sales_products_per_ly", getString(R.string.sales_data_dif_per_ly)));
    }

    //Styles
    private void setXmlSkinStyles() {
        //Progress bar color
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

        //Style Headers
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // With a skin color, the column name strip takes it as its background, and the two
            // year labels take it as their text color.
            headerView.findViewById(R.id.columnNamesLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));

            ((TextView) headerView.findViewById(R.id.currentYearTextView)).setTextColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            ((TextView) headerView.findViewById(R.id.lastYearTextView)).setTextColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
        // Applies the activity's text styles to every text view in the header.
        myActivity.setTextViewStyles(headerView, false);

        //Style Filter buttons
        StylingUtils.setFilterButtonStyle(myActivity, amountButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        // The unit buttons and the period buttons get the same colors and differ only in the last
        // argument.
        StylingUtils.setFilterButtonStyle(myActivity, quantityButton, filterBgActive, filterBgNormal, filterTextNormal, false);

        StylingUtils.setFilterButtonStyle(myActivity, annualFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quadrimestralFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quarterlyFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, monthlyFilterButton, filterBgActive, filterBgNormal, filterTextNormal, true);

        // Uses filterTextNormal, which follows the skin color when one is set, then the skin font
        // if given, or the bundled font file otherwise.
        filterNameTextView.setTextColor(filterTextNormal);
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty())
            myActivity.canviarFont(filterNameTextView, xmlSkin.getModuleProfileFontFamily());
        else
            AppUtils.setFont(filterNameTextView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }

    /**
     * Sets the styles for the filters of the xmlSkin
     *
     * @param filterLayout is the layout we are styling
     */
    private void setSalesFilterXmlStyle(ViewGroup filterLayout) {
        // Without a skin color, the chip keeps the background from its inflated layout.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterLayout.setBackground(myActivity.createDrawableButton(AppUtils.getColor(xmlSkin.getModuleProfileColor()), AppUtils.getColor(xmlSkin.getModuleProfileColor())));
        }
    }

    /**
     * Reloads the sales data, or marks it to be reloaded if the fragment is not visible.
     */
    @Subscribe
    public void getRefreshDashboardCommData(Events.RefreshDashboardCommData event) {
        // A visible fragment reloads at once with the current period. Otherwise the reload waits
        // in refreshData until onActivityCreated runs again.
        if (this.isVisible()) {
            getSalesProducts(filterType);
        } else {
            refreshData = true;
        }
    }

    /**
     * Method used by all listFragments in order to get the selected object from each listener
     *
     * @param object The object selected in each listFragment.
     */
    @Override
    public void selectObject(Object object) {
        // Handles each picked type the same way: act only if the shared picker is visible, dismiss
        // it, store the choice, and request again. For example, a CpMonth with id 7 sets
        // filterMonth to 7 and requests FILTER_TYPE_MONTHLY; the other types keep the current
        // period.
        if (object instanceof CpMonth) {
            CpMonth month = (CpMonth) object;
            LogCp.d(LOG_TAG, "Month selected: " + month.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                this.filterMonth = month.getId();
                getSalesProducts(FILTER_TYPE_MONTHLY);
            }
        } else if (object instanceof User) {
            User selectedUser = (User) object;
            LogCp.d(LOG_TAG, "User filter item selected: " + selectedUser.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                // The users list marks the picked user as selected, and getSalesProducts then
                // sends that user's id.
                usersFilter.setSelectedItem(selectedUser);
                getSalesProducts(filterType);
            }
        } else if (object instanceof CommDataFilterItem) {
            CommDataFilterItem selectedCommDataFilterItem = (CommDataFilterItem) object;
            LogCp.d(LOG_TAG, "CommData filter item selected: " + selectedCommDataFilterItem.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                // Uses the filter remembered in commDataFilterClicked; the item's id is what
                // getSalesProducts compares with -1.
                selectedCommDataFilter.setSelectedItem(selectedCommDataFilterItem);
                getSalesProducts(filterType);
            }
        } else if (object instanceof ClientTypeValue) {
            ClientTypeValue selectedClientTypeFilterItem = (ClientTypeValue) object;
            LogCp.d(LOG_TAG, "ClientType filter item selected: " + selectedClientTypeFilterItem.getName());

            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                // Uses the client type remembered in clientTypeFilterClicked; getSalesProducts
                // then sends the selected value ids and looks up the matching zone.
                selectedClientTypeFilter.setSelectedValue(selectedClientTypeFilterItem);
                getSalesProducts(filterType);
            }
        }


    }

    /**
     * Cancelling a picker just closes it and keeps the filters as they were. Cancelling the client
     * list clears the client by replacing it with a fresh ClientObject, then requests again so the
     * data no longer depends on a client.
     */
    @Override
    public void cancelButton() {
        //Delete the filter
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
            //No need to call getSales again CommDataFilters, since we did not select any.
        } else if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientSelected = new ClientObject();
            clientsListFragment.dismiss();
            getSalesProducts(filterType);
        }
    }

    @Override
    public void newObject() {
        //Nothing to do here, since we don't create new users, CommDataFilters or ClientTypes.
    }

    @Override
    public void newElement() {
        //Nothing to do here, since we don't create new filters or clientTypes
    }

    @Override
    public void selectionListFragmentCreated() {
        //Nothing to do

    }

    /**
     * Returns an empty list for every list type.
     */
    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        return new ArrayList<>();
    }

    @Override
    public void selectDistributor(Distributor distributor) {
        // The parent id is set to the distributor's own id as well. getSalesProducts then sends
        // the id as client_id.
        clientSelected.setName(distributor.getName());
        clientSelected.setId(distributor.getId());
        clientSelected.setParentId(distributor.getId());

        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.dismiss();
        }
        // The request is sent even when the client list is not visible.
        getSalesProducts(filterType);
    }

    /**
     * This method is used to parse a JSON received from the JS.
     *
     * @param data String containing the sales products data in JSON format
     * @return a SalesProductsData.
     */
    public static SalesProductsData parseSalesProductsData(String data) {
        // Static, so it can parse the script's result without a fragment instance. The registered
        // adapters handle each String, Integer, Double and Boolean field, boxed or primitive,
        // during parsing.
        String jsonSalesProductsData = GsonParser.validateJsonString(data, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();

        SalesProductsData salesProductsData = gson.fromJson(jsonSalesProductsData, SalesProductsData.class);

        // Numbers each filter's items by position, so items x, y, z get ids 0, 1, 2. The "no
        // filter" entry added later at index 0 has id -1, so these ids stay distinct from it.
        for (CommDataFilter commDataFilter : salesProductsData.getFilters()) {
            for (int i = 0; i < commDataFilter.getItems().size(); i++) {
                //Each item's id is set to its position in the list
                commDataFilter.getItems().get(i).setId(i);
            }
        }

        return salesProductsData;
    }

    /**
     * Implemented by the parent fragment or, when there is none, by the activity, as checked in
     * onAttach. It supplies the configuration that decides which columns, filters and labels are
     * shown.
     */
    public interface SalesProductsFragmentListener {

        CommercialDataConfigurations getCommercialDataConfigurations();

    }
}
