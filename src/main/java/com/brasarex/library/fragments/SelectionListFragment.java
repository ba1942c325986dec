/*
 * A dialog fragment that shows a filterable, single-choice list of BrasaRexObject items, with the
 * kind of list picked by an integer type code. newInstance packs the options into arguments, and
 * onAttach finds the listener in the parent fragment or else the host activity. onCreateView reads
 * the arguments, wires the search, save, cancel and new-element controls, fills the list through
 * setList and binds it to the adapter. onActivityCreated then runs getList, which asks the
 * listener for items and passes them to the matching update method. The fields list,
 * defaultPosition and selectedObject are shared state: update methods set the preselection, and
 * updateList pushes the items and the selection into the adapter.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Account;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.AddressZone;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BillingType;
import com.brasarex.library.model.Campaign;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.CommDataFilter;
import com.brasarex.library.model.CommDataFilterItem;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ContactRole;
import com.brasarex.library.model.ContactTitle;
import com.brasarex.library.model.Country;
import com.brasarex.library.model.CpMonth;
import com.brasarex.library.model.Department;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.OrderByItem;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductConfigurations;
import com.brasarex.library.model.ProductUnit;
import com.brasarex.library.model.ProductsListViewType;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.SectionViewType;
import com.brasarex.library.model.Serie;
import com.brasarex.library.model.Stock;
import com.brasarex.library.model.TaskConfigurations;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.User;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.model.UsersList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.SelectionListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectionListFragment extends DialogFragment {

    private static final String LOG_TAG = "SelectionListFragment";

    /**
     * Argument keys. The keys "xmlSkin", "cpObject" and "typeList" are written as literals in both
     * newInstance and onCreateView, so a rename must change both places.
     */
    private static final String SHOW_NEW_LAYOUT = "showNewLayout";
    private static final String SHOW_SEARCH_LAYOUT = "showSearchLayout";
    private static final String SHOW_BOTTOM_BAR_LAYOUT = "showBottomBarLayout";
    private static final String DEFAULT_POSITION = "defaultPosition";

    /**
     * Each code picks a branch in setList, in getList, or in both, and is passed unchanged to
     * listener.getListElements. A code with no case in either switch leaves the list empty unless
     * the host calls a public update method.
     */
    public static final int TYPE_LANGUAGE = 0;
    public static final int TYPE_DISTRIBUTOR = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_SEND_ADDRESS = 3;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_ADDRESS_ZONE = 5;
    public static final int TYPE_CONTACT_TITLE = 6;
    public static final int TYPE_PAYMENT_METHOD = 7;
    public static final int TYPE_CONTACT_ROLE = 8;
    public static final int TYPE_USER_GROUP = 9;
    public static final int TYPE_CLIENT_PRICE_LISTS = 10;
    public static final int TYPE_CATALOG_PRICE_LISTS = 11;
    public static final int TYPE_CAMPAIGN = 12;
    public static final int TYPE_PRODUCT_UNIT = 13;
    public static final int TYPE_MONTH = 14;
    public static final int TYPE_COMM_DATA_FILTER = 15;
    public static final int TYPE_CLIENT_TYPE = 16;
    public static final int TYPE_CONTACT_DEPARTMENT = 17;

    public static final int TYPE_USERS_LIST = 18;
    public static final int TYPE_ADDRESS_COUNTRY = 19;
    public static final int TYPE_TASK_FORM = 20;
    public static final int TYPE_CONNECTION_TYPE = 21;
    public static final int TYPE_ACCOUNT_TYPE = 22;
    public static final int TYPE_ATTRIBUTE_SELECTOR = 23;
    public static final int TYPE_PRODUCTS_LIST_VIEWS = 24;
    public static final int TYPE_PRODUCTS_ORDER_BY = 25;
    public static final int TYPE_CLIENTS_VIEWS = 26;
    public static final int TYPE_TASKS_VIEWS = 27;
    public static final int TYPE_OUTBOX_TOP_FILTER = 28;
    public static final int TYPE_FAMILY = 29;
    public static final int TYPE_ROUTES_COMMERCIAL = 30;
    public static final int TYPE_ROUTES_DELIVERY = 31;
    public static final int TYPE_ROUTE_TASK = 32;
    public static final int TYPE_BILLING_TYPE = 33;
    public static final int TYPE_WAREHOUSE = 34;
    public static final int TYPE_STOCK = 35;
    public static final int TYPE_SERIES = 36;

    /**
     * Read from the arguments. They set the visibility of the search bar, the bottom bar and the
     * new-element row. When showNewLayout is true, the cancel button is also hidden.
     */
    private boolean showNewLayout, showSearchLayout, showBottomBarLayout;

    /**
     * typeList chooses which list to build. defaultPosition is the adapter index of the
     * preselected item. It stays 0 when the argument is missing, and update methods overwrite it
     * only when they find a match.
     */
    private int typeList, defaultPosition;
    /**
     * The same object as context, cast in onAttach. A host that is not a MyActivity fails there
     * with ClassCastException.
     */
    private MyActivity activity;
    /**
     * brasaRexObject comes from the "cpObject" argument. Some types read their items from it, and
     * others compare against it to preselect an item. selectedObject is the current choice, which
     * the save button reports to the listener.
     */
    private BrasaRexObject brasaRexObject, selectedObject;

    private RecyclerView listView;
    private EditText searchEditText;
    private ImageButton searchClear;
    private Button saveButton, cancelButton;
    /**
     * This instance is handed to the adapter. updateList appends to it and then notifies the
     * adapter, so setList must replace it before the adapter is built.
     */
    private List<BrasaRexObject> list;

    /**
     * Receives every outcome: a pick, a cancel, a new-element request and creation. Set in
     * onAttach.
     */
    private SelectionListFragmentListener listener;
    private SelectionListFragmentAdapter listAdapter;
    private XMLSkin xmlSkin;

    /**
     * Kept from onAttach for the search handlers, keyboard hiding and the configuration lookups in
     * the update methods.
     */
    private Context context;


    /**
     * Every option is stored in the arguments Bundle, so the fragment can be rebuilt with the same
     * settings. xmlSkin and cpObject go in with putSerializable.
     */
    public static SelectionListFragment newInstance(XMLSkin xmlSkin, BrasaRexObject cpObject, int typeList,
                                             int defaultPosition, boolean showNewLayout,
                                             boolean showSearchLayout, boolean showBottomBarLayout) {
        SelectionListFragment selectionListFragment = new SelectionListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("cpObject", cpObject);
        args.putInt("typeList", typeList);
        args.putInt(DEFAULT_POSITION, defaultPosition);
        args.putBoolean(SHOW_NEW_LAYOUT, showNewLayout);
        args.putBoolean(SHOW_SEARCH_LAYOUT, showSearchLayout);
        args.putBoolean(SHOW_BOTTOM_BAR_LAYOUT, showBottomBarLayout);

        selectionListFragment.setArguments(args);
        return selectionListFragment;
    }

    //****************************************************************************************
    //  Activity Life Cycle
    //****************************************************************************************

    @Override
    public void onAttach(Context context) {
        // context must be a MyActivity even when the listener is a parent fragment, because
        // styling and the adapter use activity.
        super.onAttach(context);
        this.context = context;
        activity = (MyActivity) context;

        // A parent fragment takes priority over the activity. If a parent exists but does not
        // implement the listener, attach fails even when the activity does implement it.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SelectionListFragmentListener) {
                listener = (SelectionListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " +
                        SelectionListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof SelectionListFragmentListener) {
                listener = (SelectionListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " +
                        SelectionListFragmentListener.class.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreate, so every field below is set before
        // setList and the adapter use it.
        View v = inflater.inflate(R.layout.selection_list_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Read without a containsKey check. setXmlSkinStyles calls methods on it at the end of
            // this method, so callers must supply a skin.
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

            // A missing key only logs a warning. The field keeps its Java default: 0, false or
            // null.
            if (args.containsKey("typeList")) {
                typeList = args.getInt("typeList");
            } else {
                LogCp.w(LOG_TAG, "No type list");
            }

            if (args.containsKey(DEFAULT_POSITION)) {
                defaultPosition = args.getInt(DEFAULT_POSITION);
            } else {
                LogCp.w(LOG_TAG, "No default position");
            }

            if (args.containsKey(SHOW_NEW_LAYOUT)) {
                showNewLayout = args.getBoolean(SHOW_NEW_LAYOUT);
            } else {
                LogCp.w(LOG_TAG, "No show new layout");
            }

            if (args.containsKey(SHOW_BOTTOM_BAR_LAYOUT)) {
                showBottomBarLayout = args.getBoolean(SHOW_BOTTOM_BAR_LAYOUT);
            } else {
                LogCp.w(LOG_TAG, "No show bottom bar layout");
            }

            if (args.containsKey(SHOW_SEARCH_LAYOUT)) {
                showSearchLayout = args.getBoolean(SHOW_SEARCH_LAYOUT);
            } else {
                LogCp.w(LOG_TAG, "No show search layout");
            }

            // Types handled in setList cast this object to a concrete class. A missing or wrong
            // object surfaces there, not here.
            if (args.containsKey("cpObject")) {
                brasaRexObject = (BrasaRexObject) args.getSerializable("cpObject");
            } else {
                LogCp.w(LOG_TAG, "No brasaRexObject");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Selection List Fragment without arguments!");
        }

        // The filter runs on three paths: the IME search action, an Enter key release, and every
        // text change. All three feed the adapter's filter.
        searchEditText = v.findViewById(R.id.selectionListSearch);
        searchClear = v.findViewById(R.id.searchClear);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {
                    // listAdapter is assigned later in this same method. These handlers only fire
                    // on user input, after the view is returned, so it is set by then.
                    listAdapter.getFilter().filter(v.getText());
                    // Hiding the keyboard only happens on the IME action. The Enter key path below
                    // leaves it open.
                    AppUtils.hideSoftKeyboard(v, context);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one Enter press filters once instead of on both
                // down and up. Returning true keeps the key from reaching the EditText.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    listAdapter.getFilter().filter(((EditText) v).getText());
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. For example, typing one letter
                // shows it, and deleting back to length 0 hides it.
                listAdapter.getFilter().filter(s);
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClear.setOnClickListener(view -> {
            // Setting the text to empty fires onTextChanged. That refilters with no text, which
            // restores the full list, and hides this button.
            searchEditText.setText("");
        });


        saveButton = v.findViewById(R.id.selectionListSave);
        cancelButton = v.findViewById(R.id.selectionListCancel);

        saveButton.setOnClickListener(view -> {
            // selectedObject may already hold a preselected item from setList or an update method.
            // Saving without tapping a row therefore returns that item. Only when nothing was
            // matched does save act as cancel.
            if (selectedObject != null) {
                listener.selectObject(selectedObject);
            } else {
                listener.cancelButton();
            }
        });

        cancelButton.setOnClickListener(view -> {
            // The keyboard is hidden before notifying the listener, while this view is still
            // attached.
            AppUtils.hideSoftKeyboard(view, activity);
            listener.cancelButton();
        });

        v.findViewById(R.id.selectionSearchBarLayout).setVisibility(showSearchLayout ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.selectionListBottomBar).setVisibility(showBottomBarLayout ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.newElementLayout).setVisibility(showNewLayout ? View.VISIBLE : View.GONE);
        // The new-element row and the cancel button never show together: showNewLayout true shows
        // the row and hides cancel.
        cancelButton.setVisibility(showNewLayout ? View.GONE : View.VISIBLE);

        v.findViewById(R.id.newElementLayout).setOnClickListener(view -> {
            listener.newObject();
        });


        // This must run before the adapter is constructed. It fills list and may set
        // selectedObject and defaultPosition, which the constructor takes as its initial
        // selection.
        list = setList(typeList);

        listView = v.findViewById(R.id.selectionListView);
        LockableScrollLinearLayoutManager llm = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);


        // The adapter receives the same list reference. Items appended later by updateList appear
        // after notifyDataSetChanged without a new adapter.
        listAdapter = new SelectionListFragmentAdapter(activity, xmlSkin, list, defaultPosition, selectedObject);

        // A tap stores the item and reports it to the listener at once, with no save needed. A
        // later save reports the same item again.
        listAdapter.setOnItemClickListener((view, cpObject) -> {
            LogCp.d(LOG_TAG, "Click list position: " + cpObject.toString());
            AppUtils.hideSoftKeyboard(view, context);
            selectedObject = cpObject;

            listener.selectObject(cpObject);
        });
        listView.setAdapter(listAdapter);


        // Runs last, because it needs saveButton and cancelButton, which are found above.
        setXmlSkinStyles(v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getList runs here rather than in onCreateView, because its update methods call
        // listAdapter and onCreateView creates the adapter. The listener hears
        // selectionListFragmentCreated only after that.
        super.onActivityCreated(savedInstanceState);

        getList();

        listener.selectionListFragmentCreated();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no title bar, and the soft keyboard starts hidden even though the search
        // field can take focus.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    //****************************************************************************************
    //  Set Data
    //****************************************************************************************

    private List<BrasaRexObject> setList(int typeList) {
        // Replaces the field, so the adapter built afterwards gets this new list.
        list = new ArrayList<>();

        // Each case casts brasaRexObject to the type that list needs: ClientObject, Product,
        // UsersList, ClientType or CommDataFilter. A different object throws ClassCastException.
        // Types without a case start empty and are filled in getList or by the listener.
        switch (typeList) {
            // Items are added only when the list is non-empty. setDefaultPosition then preselects
            // the item at the index passed in the arguments.
            case TYPE_SEND_ADDRESS:
                if (!((ClientObject) brasaRexObject).getSendAddresses().isEmpty()) {
                    list.addAll(((ClientObject) brasaRexObject).getSendAddresses());
                    setDefaultPosition();
                }
                break;

            // Secondary contacts are used only when non-null and non-empty. Otherwise the list
            // stays empty and no item is preselected.
            case TYPE_CONTACT:
                if (((ClientObject) brasaRexObject).getSecondaryContacts() != null &&
                        !((ClientObject) brasaRexObject).getSecondaryContacts().isEmpty()) {
                    list.addAll(((ClientObject) brasaRexObject).getSecondaryContacts());
                    setDefaultPosition();
                }
                break;

            // Same rule as contacts, applied to the client's secondary addresses.
            case TYPE_ADDRESS:
                if (((ClientObject) brasaRexObject).getSecondaryAddresses() != null &&
                        !((ClientObject) brasaRexObject).getSecondaryAddresses().isEmpty()) {
                    list.addAll(((ClientObject) brasaRexObject).getSecondaryAddresses());
                    setDefaultPosition();
                }
                break;

            case TYPE_USERS_LIST:
                // All users are added, then the first user flagged as selected becomes the
                // preselection and sets defaultPosition.
                list.addAll(((UsersList) brasaRexObject).getUsers());
                updateUsersList(((UsersList) brasaRexObject).getUsers());
                break;

            case TYPE_CLIENT_TYPE:
                // The ClientType values are added to the list inside setClientTypeValuesList, not
                // here.
                setClientTypeValuesList(((ClientType) brasaRexObject).getValues());
                break;

            case TYPE_ATTRIBUTE_SELECTOR:
                // The selector must be non-null and have values. The values are added before
                // updateAttributeSelector reads their selected flags.
                if (((Product) brasaRexObject).getAttributeSelector() != null &&
                        !((Product) brasaRexObject).getAttributeSelector().getValues().isEmpty()) {
                    list.addAll(((Product) brasaRexObject).getAttributeSelector().getValues());
                    updateAttributeSelector(((Product) brasaRexObject).getAttributeSelector().getValues());
                }
                break;

            case TYPE_CAMPAIGN:
                if (((ClientObject) brasaRexObject).getCampaigns() != null &&
                        !((ClientObject) brasaRexObject).getCampaigns().isEmpty()) {
                    list.addAll(((ClientObject) brasaRexObject).getCampaigns());
                    updateCampaign(((ClientObject) brasaRexObject).getCampaigns());
                }
                break;

            case TYPE_PRODUCT_UNIT:
                if (((Product) brasaRexObject).getProductUnitsList() != null &&
                        !((Product) brasaRexObject).getProductUnitsList().isEmpty()) {
                    list.addAll(((Product) brasaRexObject).getProductUnitsList());
                    updateProductUnit(((Product) brasaRexObject).getProductUnitsList());
                }
                break;

            case TYPE_COMM_DATA_FILTER:
                list.addAll(((CommDataFilter) brasaRexObject).getItems());
                updateSalesFilter(((CommDataFilter) brasaRexObject).getItems());
                break;

            case TYPE_MONTH:
                // updateMonth matches defaultPosition against each month's object id, not its
                // index. For example, defaultPosition 3 selects the month whose id is 3, while the
                // adapter still receives 3 as an index.
                list.addAll(CpMonth.getCpMonths(context));
                updateMonth(defaultPosition);
                break;

            case TYPE_STOCK:
                // Stocks are added unconditionally, then the first one whose getSelected is true
                // is preselected.
                list.addAll(((Product) brasaRexObject).getStocks());
                updateStock(((Product) brasaRexObject).getStocks());
                break;

            case TYPE_PRODUCTS_LIST_VIEWS:
                // Items come from context, not from brasaRexObject. The preselection follows the
                // configured default view code.
                list.addAll(ProductsListViewType.getProductsListViewTypes((MyActivity) context));
                updateProductListView();
                break;

            case TYPE_PRODUCTS_ORDER_BY:
                list.addAll(OrderByItem.getOrderByItems((MyActivity) context));
                updateProductsOrderBy();
                break;

            case TYPE_CLIENTS_VIEWS:
                // The preselection compares each section view's object id with the configured
                // clients default view.
                list.addAll(SectionViewType.Companion.getClientsSectionViews(context));
                updateClientsSectionViews();
                break;

            case TYPE_TASKS_VIEWS:
                // Same as the clients case, using the tasks default view setting.
                list.addAll(SectionViewType.Companion.getTasksSectionViews(context));
                updateTasksSectionViews();
                break;
        }

        return list;
    }


    /**
     * Handles the types whose items come from the listener. It runs from onActivityCreated, after
     * the adapter exists, so the update methods can notify it.
     */
    private void getList() {
        switch (typeList) {
            case TYPE_LANGUAGE:
                // An empty result leaves the list empty, with no adapter update and no
                // preselection.
                if (!listener.getListElements(TYPE_LANGUAGE).isEmpty()) {
                    updateLanguageList(listener.getListElements(TYPE_LANGUAGE));
                }
                break;

            case TYPE_ADDRESS_COUNTRY:
                // The returned list is not used here. These lists only appear if items are pushed
                // through a public update method such as updateCountryList or updateZoneList.
                listener.getListElements(TYPE_ADDRESS_COUNTRY);
                break;

            case TYPE_ADDRESS_ZONE:
                listener.getListElements(TYPE_ADDRESS_ZONE);
                break;

            case TYPE_PAYMENT_METHOD:
                listener.getListElements(TYPE_PAYMENT_METHOD);
                break;

            case TYPE_CONTACT_ROLE:
                listener.getListElements(TYPE_CONTACT_ROLE);
                break;

            case TYPE_CONTACT_DEPARTMENT:
                listener.getListElements(TYPE_CONTACT_DEPARTMENT);
                break;

            case TYPE_CONTACT_TITLE:
                listener.getListElements(TYPE_CONTACT_TITLE);
                break;

            case TYPE_CATALOG_PRICE_LISTS:
                updateCatalogPriceLists(listener.getListElements(TYPE_CATALOG_PRICE_LISTS));
                break;

            case TYPE_OUTBOX_TOP_FILTER:
                updateOutboxTopFilterList(listener.getListElements(TYPE_OUTBOX_TOP_FILTER));
                break;

            case TYPE_FAMILY:
                updateFamilyList(listener.getListElements(TYPE_FAMILY));
                break;

            case TYPE_ROUTES_COMMERCIAL:
                // Both route types share updateRoutes, so both must return Route items.
                updateRoutes(listener.getListElements(TYPE_ROUTES_COMMERCIAL));
                break;

            case TYPE_ROUTES_DELIVERY:
                updateRoutes(listener.getListElements(TYPE_ROUTES_DELIVERY));
                break;

            case TYPE_USER_GROUP:
                listener.getListElements(TYPE_USER_GROUP);
                break;

            case TYPE_CLIENT_PRICE_LISTS:
                listener.getListElements(TYPE_CLIENT_PRICE_LISTS);
                break;

            case TYPE_TASK_FORM:
                updateTaskForm(listener.getListElements(TYPE_TASK_FORM));
                break;

            case TYPE_ROUTE_TASK:
                // Route tasks reuse updateTaskForm, so the listener must return TaskForm items for
                // this type too.
                updateTaskForm(listener.getListElements(TYPE_ROUTE_TASK));
                break;

            case TYPE_CONNECTION_TYPE:
                updateConnectionsType(listener.getListElements(TYPE_CONNECTION_TYPE));
                break;

            case TYPE_ACCOUNT_TYPE:
                updateAccounts(listener.getListElements(TYPE_ACCOUNT_TYPE));
                break;

            case TYPE_BILLING_TYPE:
                updateBillingType(listener.getListElements(TYPE_BILLING_TYPE));
                break;

            case TYPE_WAREHOUSE:
                updateWarehouse(listener.getListElements(TYPE_WAREHOUSE));
                break;

            case TYPE_SERIES:
                updateSeries(listener.getListElements(TYPE_SERIES));
                break;

            // These types were already filled in setList from brasaRexObject, the context or
            // configuration.
            case TYPE_CLIENTS_VIEWS:
            case TYPE_PRODUCTS_LIST_VIEWS:
            case TYPE_PRODUCTS_ORDER_BY:
            case TYPE_MONTH:
            case TYPE_CAMPAIGN:
            case TYPE_PRODUCT_UNIT:
            case TYPE_COMM_DATA_FILTER:
            case TYPE_CLIENT_TYPE:
            case TYPE_CONTACT:
            case TYPE_SEND_ADDRESS:
            case TYPE_ADDRESS:
            case TYPE_USERS_LIST:
            case TYPE_ATTRIBUTE_SELECTOR:
                //No list to get
                break;
        }
    }

    /**
     * Bounds check on the index from the arguments. For example, defaultPosition 2 with 2 items
     * selects nothing, and a negative value is ignored.
     */
    private void setDefaultPosition() {
        if (defaultPosition >= 0 && list.size() > defaultPosition) {
            selectedObject = list.get(defaultPosition);
        }
    }

    /**
     * Appends rather than replaces, so calling an update method twice shows every item twice. The
     * adapter is notified first, then told the selected index and object.
     */
    private void updateList(List<BrasaRexObject> newList, int defaultPosition, BrasaRexObject defaultObject) {
        list.addAll(newList);
        listAdapter.notifyDataSetChanged();
        listAdapter.setSelectedItem(defaultPosition);
        listAdapter.setSelectedObject(defaultObject);
    }

    /**
     * With a host object, the target language id comes from a ClientObject or a Contact, and any
     * other type uses 0. Without one, the first language flagged as selected wins. With no match,
     * defaultPosition and selectedObject keep their earlier values.
     */
    public void updateLanguageList(List<BrasaRexObject> newList) {
        if (brasaRexObject != null) {
            for (int i = 0; i < newList.size(); i++) {
                Language language = (Language) newList.get(i);
                int languageId;
                if (brasaRexObject instanceof ClientObject) {
                    languageId = ((ClientObject) brasaRexObject).getLanguageId();
                } else if (brasaRexObject instanceof Contact) {
                    // A Contact must have a non-null language here, or this line throws.
                    languageId = ((Contact) brasaRexObject).getLanguage().getId();
                } else {
                    languageId = 0;
                }
                if (language.getId() == languageId) {
                    defaultPosition = i;
                    selectedObject = language;
                    break;
                }
            }
        } else {
            for (int i = 0; i < newList.size(); i++) {
                Language language = (Language) newList.get(i);
                if (language.isSelected()) {
                    defaultPosition = i;
                    selectedObject = language;
                    break;
                }
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    /**
     * Preselects the zone whose id matches the address's zone. A non-null brasaRexObject must
     * be an Address with a zone.
     */
    public void updateZoneList(List<BrasaRexObject> newList) {
        // The loop stops at the first matching zone. With a null brasaRexObject nothing matches,
        // and the list is shown with the earlier selection state.
        for (int i = 0; i < newList.size(); i++) {
            BrasaRexObject addressZone = newList.get(i);
            if (brasaRexObject != null &&
                    ((AddressZone) addressZone).getAddressZoneId() == ((Address) brasaRexObject).getAddressZone().getAddressZoneId()) {
                defaultPosition = i;
                selectedObject = addressZone;
                break;
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    /**
     * Preselects by title id; a non-null brasaRexObject must be a Contact with a title.
     */
    public void updateContactTitleList(List<BrasaRexObject> newList) {
        // The first title whose id matches is kept. No match leaves defaultPosition as read from
        // the arguments.
        for (int i = 0; i < newList.size(); i++) {
            BrasaRexObject contactTitle = newList.get(i);
            if (brasaRexObject != null &&
                    ((ContactTitle) contactTitle).getTitleId() == ((Contact) brasaRexObject).getContactTitle().getTitleId()) {
                defaultPosition = i;
                selectedObject = contactTitle;
                break;
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    public void updatePaymentMethods(List<PaymentMethod> newList) {
        // A non-null brasaRexObject must be a ClientObject. The preselection is the first method
        // whose id equals the client's payment method id.
        for (int i = 0; i < newList.size(); i++) {
            PaymentMethod paymentMethod = newList.get(i);
            if (brasaRexObject != null &&
                    paymentMethod.getId() == ((ClientObject) brasaRexObject).getPaymentMethodId()) {
                defaultPosition = i;
                selectedObject = paymentMethod;
                break;
            }
        }

        // The double-brace ArrayList copies a List<PaymentMethod> into a
        // List<BrasaRexObject>. Java generics are invariant, so the typed list cannot be
        // passed directly.
        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Preselects by role id; a non-null brasaRexObject must be a Contact with a role.
     */
    public void updateContactRoleList(List<BrasaRexObject> newList) {
        // The loop stops at the first role whose id matches the contact's role.
        for (int i = 0; i < newList.size(); i++) {
            BrasaRexObject contactRole = newList.get(i);
            if (brasaRexObject != null &&
                    ((ContactRole) contactRole).getRoleId() == (((Contact)brasaRexObject).getContactRole().getRoleId())) {
                defaultPosition = i;
                selectedObject = contactRole;
                break;
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    /**
     * Preselects by department id; a non-null brasaRexObject must be a Contact with a
     * department.
     */
    public void updateDepartmentList(List<BrasaRexObject> newList) {
        // The loop stops at the first department whose id matches the contact's department.
        for (int i = 0; i < newList.size(); i++) {
            BrasaRexObject department = newList.get(i);
            if (brasaRexObject != null &&
                    ((Department) department).getId() == (((Contact)brasaRexObject).getDepartment().getId())) {
                defaultPosition = i;
                selectedObject = department;
                break;
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    public void updateCountryList(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            // With a null brasaRexObject, every iteration is skipped and the list is shown with no
            // new selection.
            if (brasaRexObject != null) {
                Country country = (Country) newList.get(i);
                // A case-insensitive code match sets defaultPosition and selectedObject. The id
                // fallback is used when the address country has an empty
                // code. Each branch requires brasaRexObject to be an Address with a non-null
                // country.
                if (country.getCode().equalsIgnoreCase(((Address)brasaRexObject).getCountry().getCode())) {
                    defaultPosition = i;
                    selectedObject = country;
                    break;
                } else {
                    if (((Address) brasaRexObject).getCountry().getCode().isEmpty() &&
                            country.getId() == (((Address)brasaRexObject).getCountry().getId())) {
                        defaultPosition = i;
                        selectedObject = country;
                        break;
                    }
                }
            }
        }

        updateList(newList, defaultPosition, selectedObject);
    }

    public void updateUserGroups(List<UserGroup> newList) {
        if (brasaRexObject != null) {
            // The inner break leaves only the inner loop, so the outer loop keeps running. If the
            // client's selected groups match items at indexes 1 and 3, the later match wins and
            // defaultPosition ends at 3.
            for (UserGroup userGroup : ((ClientObject) brasaRexObject).getGroups()) {
                for (int i = 0; i < newList.size(); i++) {
                    UserGroup group = newList.get(i);
                    if (group.getUserGroupId() == userGroup.getUserGroupId() && userGroup.isSelected()) {
                        defaultPosition = i;
                        selectedObject = group;
                        break;
                    }
                }
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    public void updateClientPriceLists(List<PriceList> newList) {
        for (int i = 0; i < newList.size(); i++) {
            PriceList priceList = newList.get(i);
            // A non-null brasaRexObject must be a ClientObject with a non-null price list. The
            // match is on price list id.
            if (brasaRexObject != null &&
                    priceList.getPriceListId() == ((ClientObject) brasaRexObject).getPriceList().getPriceListId()) {
                defaultPosition = i;
                selectedObject = priceList;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    private void updateCatalogPriceLists(List<BrasaRexObject> newList) {
        // Every item must be a PriceList. The first one flagged as selected is preselected.
        for (int i = 0; i < newList.size(); i++) {
            PriceList priceList = (PriceList) newList.get(i);
            if (priceList.isSelected()) {
                defaultPosition = i;
                selectedObject = priceList;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    private void updateWarehouse(List<BrasaRexObject> newList) {
        // The host object itself becomes the selection, whatever the list holds. defaultPosition
        // is left as passed in the arguments.
        selectedObject = brasaRexObject;

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * The parameter shadows the field, hence this.list below. This runs inside setList before the
     * adapter exists, so it only fills the list and does not notify.
     */
    private void setClientTypeValuesList(List<ClientTypeValue> list) {
        for (int i = 0; i < list.size(); i++) {
            ClientTypeValue clientTypeValue = list.get(i);
            if (clientTypeValue.isSelected()) {
                defaultPosition = i;
                selectedObject = clientTypeValue;
                break;
            }
        }

        this.list.addAll(list);
    }

    /**
     * Only sets the preselection and does not add items or notify the adapter. setList adds the
     * campaigns first, and the adapter reads the selection when it is created. The flag is an int,
     * and only 1 counts as selected.
     */
    public void updateCampaign(List<Campaign> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Campaign campaign = newList.get(i);
            if (campaign.getSelected() == 1) {
                defaultPosition = i;
                selectedObject = campaign;
                break;
            }
        }
    }

    /**
     * Like updateCampaign, this only records the first selected unit. The items were already added
     * in setList.
     */
    public void updateProductUnit(List<ProductUnit> newList) {
        for (int i = 0; i < newList.size(); i++) {
            ProductUnit productUnit = newList.get(i);
            if (productUnit.isSelected()) {
                defaultPosition = i;
                selectedObject = productUnit;
                break;
            }
        }
    }

    /**
     * Records the first stock whose getSelected is true. The items are added by setList.
     */
    public void updateStock(List<Stock> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Stock stock = newList.get(i);
            if (stock.getSelected()) {
                defaultPosition = i;
                selectedObject = stock;
                break;
            }
        }
    }

    /**
     * Scans the field list, so it must run after the months are added. There is no break, so if
     * two months shared an id, the last one would win. defaultPosition is not changed.
     */
    public void updateMonth(int i) {
        for (int j = 0; j < list.size(); j++) {
            BrasaRexObject month = list.get(j);
            if (month.getCpObjectId() == i) {
                selectedObject = month;
            }
        }
    }

    /**
     * Records the first selected filter item. setList adds the items before this runs.
     */
    public void updateSalesFilter(List<CommDataFilterItem> newList) {
        for (int i = 0; i < newList.size(); i++) {
            CommDataFilterItem commDataFilterItem = newList.get(i);
            if (commDataFilterItem.isSelected()) {
                defaultPosition = i;
                selectedObject = commDataFilterItem;
                break;
            }
        }
    }

    /**
     * Records the first selected user. Called from setList after the users are added.
     */
    private void updateUsersList(List<User> newList) {
        for (int i = 0; i < newList.size(); i++) {
            User user = newList.get(i);
            if (user.isSelected()) {
                defaultPosition = i;
                selectedObject = user;
                break;
            }
        }
    }

    /**
     * Every item must be a TaskForm, or the cast throws ClassCastException.
     */
    private void updateTaskForm(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            TaskForm taskForm = (TaskForm) newList.get(i);
            if (taskForm.isSelected()) {
                defaultPosition = i;
                selectedObject = taskForm;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Items are matched by their displayed name against localized string resources. With mobile
     * data allowed, the item named for wifi-and-mobile is chosen, and otherwise the wifi-only one.
     * An item named differently is never preselected.
     */
    private void updateConnectionsType(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            BrasaRexObject o = newList.get(i);
            if (AppUtils.allowMobile(context) && o.getName().equals(context.getResources().getString(R.string.allow_wifi_and_mobile))) {
                defaultPosition = i;
                selectedObject = o;
                break;
            }
            if (!AppUtils.allowMobile(context) && o.getName().equals(context.getResources().getString(R.string.allow_wifi))) {
                defaultPosition = i;
                selectedObject = o;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Every item must be an Account. The first one flagged as selected is preselected.
     */
    private void updateAccounts(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Account account = (Account) newList.get(i);
            if (account.isSelected()) {
                defaultPosition = i;
                selectedObject = account;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Same items as the commercial data filter, but they arrive from the listener and are pushed
     * through updateList.
     */
    private void updateOutboxTopFilterList(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            CommDataFilterItem commDataFilterItem = (CommDataFilterItem) newList.get(i);
            if (commDataFilterItem.isSelected()) {
                defaultPosition = i;
                selectedObject = commDataFilterItem;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Every item must be a Family. The first one flagged as selected becomes the default.
     */
    private void updateFamilyList(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Family family = (Family) newList.get(i);
            if (family.isSelected()) {
                defaultPosition = i;
                selectedObject = family;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Only records the selection. The values are added to the list in setList.
     */
    public void updateAttributeSelector(List<AttributeValue> newList) {
        for (int i = 0; i < newList.size(); i++) {
            AttributeValue attributeValue = newList.get(i);
            if (attributeValue.isSelected()) {
                defaultPosition = i;
                selectedObject = attributeValue;
                break;
            }
        }
    }

    /**
     * Reads the configured view code and compares it case-insensitively with each item's code. The
     * list must hold only ProductsListViewType items, or the cast throws.
     */
    private void updateProductListView() {
        String defaultViewType = ProductConfigurations.getDefaultViewType(context);
        for (int i = 0; i < list.size(); i++) {
            ProductsListViewType productsListViewType = (ProductsListViewType) list.get(i);
            if (productsListViewType.getCode().equalsIgnoreCase(defaultViewType)) {
                defaultPosition = i;
                selectedObject = productsListViewType;
                break;
            }
        }
    }

    /**
     * Same pattern as the view types, using the configured default order-by code.
     */
    private void updateProductsOrderBy() {
        String defaultOrderBy = ProductConfigurations.getDefaultOrderBy(context);
        for (int i = 0; i < list.size(); i++) {
            OrderByItem orderByItem = (OrderByItem) list.get(i);
            if (orderByItem.getCode().equalsIgnoreCase(defaultOrderBy)) {
                defaultPosition = i;
                selectedObject = orderByItem;
                break;
            }
        }
    }

    /**
     * Matches the configured int view id against each item's object id, not its position.
     */
    private void updateClientsSectionViews() {
        int defaultView = ClientConfigurations.getClientsDefaultView(context);

        for (int i = 0; i < list.size(); i++) {
            SectionViewType sectionViewType = (SectionViewType) list.get(i);
            if (sectionViewType.getCpObjectId() == defaultView) {
                defaultPosition = i;
                selectedObject = sectionViewType;
                break;
            }
        }
    }

    /**
     * Same as the clients version, reading the tasks default view setting.
     */
    private void updateTasksSectionViews() {
        int defaultView = TaskConfigurations.getTasksDefaultView(context);

        for (int i = 0; i < list.size(); i++) {
            SectionViewType sectionViewType = (SectionViewType) list.get(i);
            if (sectionViewType.getCpObjectId() == defaultView) {
                defaultPosition = i;
                selectedObject = sectionViewType;
                break;
            }
        }
    }

    /**
     * Public, so a host can also push routes directly. Each call appends to whatever the list
     * already holds.
     */
    public void updateRoutes(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Route route = (Route) newList.get(i);
            if (route.isSelected()) {
                defaultPosition = i;
                selectedObject = route;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Every item must be a BillingType. The first with getSelected true is preselected.
     */
    public void updateBillingType(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            BillingType billingType = (BillingType) newList.get(i);
            if (billingType.getSelected()) {
                defaultPosition = i;
                selectedObject = billingType;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }

    /**
     * Every item must be a Serie. The first one flagged as selected is preselected.
     */
    public void updateSeries(List<BrasaRexObject> newList) {
        for (int i = 0; i < newList.size(); i++) {
            Serie serie = (Serie) newList.get(i);
            if (serie.isSelected()) {
                defaultPosition = i;
                selectedObject = serie;
                break;
            }
        }

        updateList(new ArrayList<BrasaRexObject>(){{ addAll(newList); }}, defaultPosition, selectedObject);
    }


    //****************************************************************************************
    //  Methods
    //****************************************************************************************

    private void setXmlSkinStyles(View v) {
        int cpProfileColor, cpProfileColorDisabled,  cpProfileButtonSelector;

        // A non-empty skin color drives all three colors: the main color, a derived disabled shade
        // and a derived pressed shade. Otherwise, fixed color resources are used.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            cpProfileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            cpProfileColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            cpProfileButtonSelector = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            cpProfileColor = getResources().getColor(R.color.client_main_color);
            cpProfileColorDisabled = getResources().getColor(R.color.client_button_disabled_color);
            cpProfileButtonSelector = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // The layout's text views always take the fixed client color resource, not the skin color.
        activity.setTextViewStyles((ViewGroup) v, activity.getResources().getColor(R.color.client_main_color));

        activity.paintStateListDrawableLeft((EditText) v.findViewById(R.id.selectionListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_normal),
                cpProfileColor, cpProfileColor, cpProfileColorDisabled);

        // The same drawable is passed for both states, so the search bar looks the same whether
        // focused or not.
        Drawable d = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), cpProfileColor);
        activity.paintStateEditText(v.findViewById(R.id.selectionSearchBarLayout), d, d);
        ((EditText) v.findViewById(R.id.selectionListSearch)).setHighlightColor(cpProfileColor);
        ((EditText) v.findViewById(R.id.selectionListSearch)).setHintTextColor(cpProfileColor);

        Drawable b1 = ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), cpProfileColor);
        Drawable b2 = ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), cpProfileColorDisabled);
        Drawable b3 = ((MyActivity) context).createDrawableButton(cpProfileButtonSelector, cpProfileButtonSelector);

        // Save and cancel get the same three drawables with the first two arguments swapped, so
        // each button is styled as the reverse of the other.
        saveButton.setBackground(((MyActivity) context).setStateListDrawable(b1, b3, b3, b2));
        cancelButton.setBackground(((MyActivity) context).setStateListDrawable(b3, b1, b3, b2));

        // The text colors swap the profile color and white in the same way, matching the swapped
        // backgrounds.
        saveButton.setTextColor(((MyActivity) context).setColorListState(cpProfileColor, getResources().getColor(R.color.white), cpProfileColor, cpProfileColorDisabled));
        cancelButton.setTextColor(((MyActivity) context).setColorListState(getResources().getColor(R.color.white), cpProfileColor, cpProfileColor, cpProfileColorDisabled));

        // A skin font is applied when given. Otherwise, a bundled asset font is loaded for both
        // buttons.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    //****************************************************************************************
    //  Interface
    //****************************************************************************************

    public interface SelectionListFragmentListener {
        /**
         * Called from getList with the fragment's own type code. The listener returns the items,
         * or pushes them back later through a public update method.
         */
        List<BrasaRexObject> getListElements(int typeList);
        /**
         * Called on a row tap, and on save when something is selected. Nothing in this fragment
         * calls dismiss, so closing the dialog is left to the listener.
         */
        void selectObject(Object object);
        /**
         * Called from the cancel button, and from save when no item is selected.
         */
        void cancelButton();
        void newObject();
        /**
         * Called once from onActivityCreated, after getList has run.
         */
        void selectionListFragmentCreated();
    }


    /**
     * Returns the type read in onCreateView. Before that it is 0, the same value as TYPE_LANGUAGE.
     */
    public int getTypeList() {
        return typeList;
    }
}
