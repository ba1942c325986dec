/*
 * Shows a searchable, paginated list of orders, or of the products in those orders, and drives
 * each fetch through its host listener. Every search goes through performSearch. It clears the
 * current rows, copies the search text and the checked type items into the shared OrdersFilter,
 * and asks the listener to run a named task. Results come back through setOrders or
 * setOrdersByProduct, which append to listElements and refresh the adapter, the result counter and
 * the footer totals. listType picks both the adapter built in loadListAdapter and the task name,
 * while tabs, popup menus, filter toggles and dropdown spinners change listType or the filter and
 * search again. Scrolling to the end asks for the next page by setting isPagination and
 * currentPage before the same task runs.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.SpinnerItem;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GenericArrayAdapter;
import com.brasarex.library.view.adapters.GenericMultiSelectionSpinnerAdapter;
import com.brasarex.library.view.adapters.OrdersListFragmentAdapter;
import com.brasarex.library.view.adapters.OrdersListFragmentAdapterHandset;
import com.brasarex.library.view.adapters.OrdersListFragmentAdapterTablet;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapterTablet;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides its own lifecycle, the fragment acts as the callback target for the order and product
 * adapters, the date picker, the multi-selection type spinner, the aggregator dialog and the
 * product info dialog. Several of the product callbacks are empty or return fixed values, so only
 * the ones with bodies below affect this screen.
 */
public class OrdersListFragment extends Fragment
        implements
        OrdersListFragmentAdapter.OrdersListFragmentAdapterListener,
        DatePickerFragment.DatePickerFragmentListener,
        GenericMultiSelectionSpinnerAdapter.GenericMultiSelectionSpinnerAdapterListener,
        ProductsListFragmentAdapter.ProductsListFragmentAdapterListener,
        AggregatorFragment.AggregatorFragmentListener,
        ProductsInfoDialogFragment.ProductInfoFragmentListener {

    /**
     * Argument keys are public so other classes can refer to them. onCreate reads the list type
     * back with LIST_TYPE_ORDERS as its default, and the filter with no default.
     */
    public static final String EXTRA_ORDERS_FILTER = "extraOrdersFilter";
    public static final String EXTRA_ORDERS_LIST_TYPE = "extraOrdersListType";
    /**
     * Private argument keys written by newInstance and read in onCreate. A missing boolean key
     * reads as false.
     */
    private static final String INTENT_EXTRA_SHOW_FILTER_BUTTONS = "showFilterButtons",
            INTENT_EXTRA_SHOW_TABS = "showTabs", INTENT_EXTRA_SHOW_NEW_ORDER = "showNewOrder",
            INTENT_EXTRA_NEW_ORDER_TEXT = "showNewOrderText", INTENT_EXTRA_SHOW_NEW_JOINT_ORDER = "showNewJointOrder",
            INTENT_EXTRA_SHOW_SPINNER_STATUS = "showSpinnerStatus", INTENT_EXTRA_SHOW_SPINNER_TIME = "showSpinnerTime",
            INTENT_EXTRA_SHOW_ADVANCED_FILTERS = "showAdvancedFilters",
            INTENT_EXTRA_SPINNER_TIME_DEFAULT_BY_CONFIG = "spinnerTimeDefaultByConfig";
    /**
     * listType takes one of these six codes. Values 1 and 2 use the order adapters and the
     * "getOrders" task. Values 3 to 6 use the product adapter and "getOrdersByProduct", with
     * different productPrimary and group flags set on the filter.
     */
    public static final int LIST_TYPE_ORDERS = 1;
    public static final int LIST_TYPE_ORDERS_GROUP = 2;
    public static final int LIST_TYPE_PRODUCTS = 3;
    private static final int LIST_TYPE_PRODUCTS_PRIMARY = 4, LIST_TYPE_PRODUCTS_GROUP = 5,
            LIST_TYPE_PRODUCTS_PRIMARY_GROUP = 6;
    private static final String LOG_TAG = "OrdersListFragment";
    /**
     * Stored in currentTime so that updateDate knows whether the picked date is the start or the
     * end of the range. DATE_START is 0, which is also currentTime's initial value.
     */
    private static final int DATE_START = 0, DATE_END = 1, DATE_TODAY = 2;
    /**
     * Passed to initTypeItems to choose which type entries go into the type spinner: order types,
     * offer types, or both.
     */
    public static final int ORDER_TYPE_FILTER_ALL = 1, ORDER_TYPE_FILTER_ORDER = 2, ORDER_TYPE_FILTER_OFFER = 3;
    private static final int DATE_PICKER_FRAGMENT = 1;

    private MyActivity activity;
    private OrdersFilter ordersFilter;
    private OrdersListFragmentListener listener;
    private LockableScrollLinearLayoutManager layoutManager;
    private RecyclerView listView;
    private OrdersListFragmentAdapter listAdapter;
    private ProductsListFragmentAdapter listProductAdapter;
    /**
     * listElements holds the rows of the ungrouped orders list and of every product list.
     * ordersTotalsByType holds the grouped orders rows, and setOrders adds to it only for a first
     * page. Both lists are cleared and refilled in place by each search.
     */
    private List<BrasaRexObject> listElements, ordersTotalsByType;
    /**
     * currentPage goes back to 0 in clearSearchData and is incremented in paginate.
     * totalSearchResults is set from outside through setTotalSearchResults and is compared with
     * listElements.size() to decide when pagination stops.
     */
    private int currentPage, totalSearchResults, currentTime;
    int listType;
    /**
     * blockPagination is true only for the grouped orders list, so scrolling there never requests
     * more pages. isPagination is true from paginate until loadNextPageList runs, and tells
     * setOrders and loadList that the incoming rows are an extra page.
     */
    private boolean blockPagination, isPagination, ordersDayFilter, showFilterButtons,
            showTabs, showSpinnerStatus, showSpinnerTime, showNewOrders, showNewJointOrder;
    private ImageView ordersFilterCheck, budgetsFilterCheck, sentFilterCheck, draftFilterCheck,
            ordersListLeftTabMore, ordersListRightTabMore;
    private ViewGroup ordersFilterButton, budgetsFilterButton, sentFilterButton,
            draftFilterButton, ordersListLeftTab, ordersListRightTab;
    private Order selectedItem;
    private Product selectedProduct;
    private View newOrderLayout, newJointOrderLayout, newReserveOrderLayout;
    EditText searchEditText;
    private TextView emptyListText, ordersOrderSentDay, ordersOrderArchivedDay, orderTotalFirm,
            orderTotalPending, orderTotalDay, orderTotalWeek, orderTotalMonth, orderTotalOrders,
            orderTotalOrdersSentDay, orderTotalOrdersArchivedDay;
    private ImageButton searchClear;
    private String totalsSymbolLeft, totalsSymbolRight, newOrderText;
    DividerItemDecoration itemDecoration;
    private XMLSkin xmlSkin;
    private LinearLayout footer, footerExpand;
    private RelativeLayout footerArrowLayout;
    /**
     * Boxed footer totals. onAttach sets them to 0 so that the first updateFooterLayout has values
     * to format, and refreshFooter replaces them from the totals map.
     */
    private Double totalPending, totalFirm, ordersSentDay, ordersArchivedDay, totalDay, totalWeek,
            totalMonth, totalOrders, totalOrdersSentDay, totalOrdersArchivedDay;
    /**
     * timeItems positions are fixed at all, today, start, end: updateTimeValue branches on them
     * and updateDate overwrites entries 2 and 3.
     */
    private List<String> statusItems, orderByItems, timeItems;
    private List<SpinnerItem> typeItems;

    /**
     * Packs every option into the fragment arguments so they survive recreation. showAllTime is
     * stored under INTENT_EXTRA_SPINNER_TIME_DEFAULT_BY_CONFIG, and onCreate uses it, together
     * with showSpinnerTime, to decide whether to read the saved day filter preference.
     */
    public static final OrdersListFragment newInstance(
            XMLSkin xmlSkin, int listType, OrdersFilter ordersFilter, boolean showFilterButtons,
            boolean showTabs, boolean showNewOrdersButton, String newOrderText, boolean showSpinnerStatus,
            boolean showSpinnerTime, boolean showAllTime, boolean showNewJointOrder) {

        OrdersListFragment fragment = new OrdersListFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putInt(EXTRA_ORDERS_LIST_TYPE, listType);
        arguments.putSerializable(EXTRA_ORDERS_FILTER, ordersFilter);
        arguments.putBoolean(INTENT_EXTRA_SHOW_FILTER_BUTTONS, showFilterButtons);
        arguments.putBoolean(INTENT_EXTRA_SHOW_TABS, showTabs);
        arguments.putBoolean(INTENT_EXTRA_SHOW_NEW_ORDER, showNewOrdersButton);
        arguments.putString(INTENT_EXTRA_NEW_ORDER_TEXT, newOrderText);
        arguments.putBoolean(INTENT_EXTRA_SHOW_SPINNER_STATUS, showSpinnerStatus);
        arguments.putBoolean(INTENT_EXTRA_SHOW_SPINNER_TIME, showSpinnerTime);
        arguments.putBoolean(INTENT_EXTRA_SPINNER_TIME_DEFAULT_BY_CONFIG, showAllTime);
        arguments.putBoolean(INTENT_EXTRA_SHOW_NEW_JOINT_ORDER, showNewJointOrder);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Resolves the listener from the parent fragment when one exists, otherwise from the hosting
     * activity. The one chosen must implement OrdersListFragmentListener, or a ClassCastException
     * naming its class is thrown. The context is also cast to MyActivity without a check.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof OrdersListFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + OrdersListFragmentListener.class.toString());
            }
            listener = (OrdersListFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof OrdersListFragmentListener)) {
                throw new ClassCastException(
                        context.getClass().toString() + " must implement "
                                + OrdersListFragmentListener.class.toString());
            }
            listener = (OrdersListFragmentListener) context;
        }
        // The lists and zero totals are created here, before onCreateView. updateFooterLayout
        // formats the totals while the view is built, and onActivityCreated checks listElements
        // for emptiness.
        listElements = new ArrayList<>();
        ordersTotalsByType = new ArrayList<>();
        totalsSymbolLeft = "";
        totalsSymbolRight = "";
        totalPending = (double) 0;
        totalFirm = (double) 0;
        totalDay = (double) 0;
        totalWeek = (double) 0;
        totalMonth = (double) 0;
        totalOrders = (double) 0;
        totalOrdersSentDay = (double) 0;
        totalOrdersArchivedDay = (double) 0;
        ordersSentDay = (double) 0;
        ordersArchivedDay = (double) 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are absent, every flag keeps its false default, ordersFilter stays null
        // and listType stays 0, which matches none of the LIST_TYPE codes.
        Bundle arguments = getArguments();
        boolean showAllTime = false;
        if (arguments != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            listType = arguments.getInt(EXTRA_ORDERS_LIST_TYPE, LIST_TYPE_ORDERS);
            ordersFilter = (OrdersFilter) arguments.getSerializable(EXTRA_ORDERS_FILTER);
            showFilterButtons = arguments.getBoolean(INTENT_EXTRA_SHOW_FILTER_BUTTONS);
            showTabs = arguments.getBoolean(INTENT_EXTRA_SHOW_TABS);
            showNewOrders = arguments.getBoolean(INTENT_EXTRA_SHOW_NEW_ORDER);
            newOrderText = arguments.getString(INTENT_EXTRA_NEW_ORDER_TEXT);
            showSpinnerStatus = arguments.getBoolean(INTENT_EXTRA_SHOW_SPINNER_STATUS);
            showSpinnerTime = arguments.getBoolean(INTENT_EXTRA_SHOW_SPINNER_TIME);
            showAllTime = arguments.getBoolean(INTENT_EXTRA_SPINNER_TIME_DEFAULT_BY_CONFIG);
            showNewJointOrder = arguments.getBoolean(INTENT_EXTRA_SHOW_NEW_JOINT_ORDER);
        }

        // The saved preference is a string compared with "true", so any other stored text, or no
        // entry at all, leaves ordersDayFilter false. When it is true, the filter is narrowed to
        // today's start and end timestamps, and this path needs ordersFilter to be non-null.
        if (showSpinnerTime && showAllTime) {
            ordersDayFilter = activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
                    .getString("orders_list_day_filter", "false")
                    .equals("true");
            if (ordersDayFilter) {
                ordersFilter.setDate(AppUtils.todayInitTimestamp());
                ordersFilter.setDateEnd(AppUtils.todayEndTimestamp());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.orders_list_fragment, container, false);
        LinearLayout appBarLayout = rootView.findViewById(R.id.ordersListSearchLayout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBarLayout.getLayoutParams();
        // SCROLL together with ENTER_ALWAYS makes the search bar scroll out with the list and come
        // back as soon as the user scrolls the other way.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        appBarLayout.setLayoutParams(params);

        listView = rootView.findViewById(R.id.ordersListView);
        emptyListText = rootView.findViewById(R.id.emptyView);

        // initListView must come first because loadListAdapter attaches the adapter to listView.
        // At this point getView() is still null, so the result count set inside loadListAdapter is
        // not written yet.
        initListView();
        loadListAdapter();

        // configSearchEvent assigns the tab and checkbox fields, and setStyles paints
        // ordersListLeftTab and ordersListRightTab, so setStyles must stay after it.
        configSearchEvent(rootView);

        initFooter(rootView);
        setStyles(rootView);

        newOrderLayout = rootView.findViewById(R.id.newOrderLayout);
        newJointOrderLayout = rootView.findViewById(R.id.newJointOrderLayout);
        newReserveOrderLayout = rootView.findViewById(R.id.newReserveOrderLayout);

        // On handsets the filter header and the tabs are hidden whatever the flags say.
        rootView.findViewById(R.id.ordersListHeaderLayout).setVisibility(
                (showFilterButtons && !activity.isHandset()) ? View.VISIBLE : View.GONE
        );
        rootView.findViewById(R.id.ordersListTab).setVisibility(
                (showTabs && !activity.isHandset()) ? View.VISIBLE : View.GONE
        );
        ((TextView) rootView.findViewById(R.id.addNewTextView)).setText(newOrderText);
        // The status and time selectors stay gone unless their flags were passed. In that case
        // initSpinners also skips wiring them, and statusItems and timeItems remain null.
        rootView.findViewById(R.id.statusSpinnerSelectBox).setVisibility(
                showSpinnerStatus ? View.VISIBLE : View.GONE
        );
        rootView.findViewById(R.id.timeSpinnerSelectBox).setVisibility(
                showSpinnerTime ? View.VISIBLE : View.GONE
        );

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a first creation the list is empty, so a search starts. If the fields survived a view
        // rebuild and rows are still held, they are shown again without fetching.
        if (listElements == null || listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch(searchEditText);
        } else {
            LogCp.d(LOG_TAG, "List has elements, loading list...");
            loadList();
        }
        // Tells the host that the list screen is ready after the first search or reload has been
        // started.
        listener.ordersListCreated();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the visibility of the new-order buttons each time the fragment resumes,
        // because it depends on activity state that may change while the fragment is paused.
        livePriceListUpdated();
    }

    private void initFooter(final View rootView) {
        this.footer = rootView.findViewById(R.id.footer);
        this.footerArrowLayout = rootView.findViewById(R.id.footerArrowLayout);
        this.footerExpand = rootView.findViewById(R.id.footerExpand);

        // footerExpand gets its measured height written as an explicit layout height. The arrow
        // below toggles it through Animations.animationExpand.
        int footerHeight = AppUtils.getViewHeight(footerExpand);
        footerExpand.getLayoutParams().height = footerHeight;

        this.footerArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.animationExpand(footerExpand, footerArrowLayout);
            }
        });

        this.orderTotalFirm = rootView.findViewById(R.id.orderTotalFirm);

        this.orderTotalPending = rootView.findViewById(R.id.orderTotalPending);

        this.orderTotalDay = rootView.findViewById(R.id.orderTotalDay);

        this.orderTotalWeek = rootView.findViewById(R.id.orderTotalWeek);

        this.orderTotalMonth = rootView.findViewById(R.id.orderTotalMonth);

        this.orderTotalOrders = rootView.findViewById(R.id.orderTotalOrders);

        this.orderTotalOrdersSentDay = rootView.findViewById(R.id.orderTotalOrdersSentDay);

        this.orderTotalOrdersArchivedDay = rootView.findViewById(R.id.orderTotalOrdersArchivedDay);

        this.ordersOrderArchivedDay = rootView.findViewById(R.id.ordersOrderArchivedDay);

        this.ordersOrderSentDay = rootView.findViewById(R.id.ordersOrderSentDay);

        // Renders the initial totals right away: zero amounts with empty currency symbols until
        // refreshFooter is called.
        updateFooterLayout();
    }

    private void refreshFooter(HashMap<String, Double> totals, String totalsSymbolLeft, String totalsSymbolRight) {
        this.totalsSymbolLeft = totalsSymbolLeft;
        this.totalsSymbolRight = totalsSymbolRight;

        // "2" holds the pending total and "1" the firm total
        this.totalPending = totals.get("2");
        // Both the "1" and "2" entries must be present in the map, because their sum unboxes them
        // and a missing key throws a NullPointerException. For example, 150.0 pending plus 350.0
        // firm gives totalOrders 500.0.
        this.totalFirm = totals.get("1");
        this.totalOrders = totalPending + totalFirm;

        this.totalDay = totals.get("totals_day");
        this.totalWeek = totals.get("totals_week");
        this.totalMonth = totals.get("totals_month");
        this.totalOrdersSentDay = totals.get("total_orders_sent_day");
        this.totalOrdersArchivedDay = totals.get("total_orders_archived_day");

        // These two are counts, not amounts. updateFooterLayout formats them with toStringNumber
        // and without currency symbols.
        this.ordersSentDay = totals.get("orders_sent_day");
        this.ordersArchivedDay = totals.get("orders_archived_day");

        updateFooterLayout();
    }

    private void updateFooterLayout() {
        // Each amount is printed as left symbol, formatted price, right symbol. With an empty left
        // symbol and a right symbol "€", a total of 500.0 shows as the toStringPrice text followed
        // by "€".
        this.orderTotalFirm.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalFirm) + totalsSymbolRight);
        this.orderTotalPending.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalPending) + totalsSymbolRight);

        this.orderTotalDay.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalDay) + totalsSymbolRight);
        this.orderTotalWeek.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalWeek) + totalsSymbolRight);
        this.orderTotalMonth.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalMonth) + totalsSymbolRight);
        this.orderTotalOrders.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalOrders) + totalsSymbolRight);

        this.orderTotalOrdersSentDay.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalOrdersSentDay) + totalsSymbolRight);
        this.orderTotalOrdersArchivedDay.setText(totalsSymbolLeft + AppUtils.toStringPrice(getContext(), totalOrdersArchivedDay) + totalsSymbolRight);

        this.ordersOrderSentDay.setText(AppUtils.toStringNumber(activity, ordersSentDay));
        this.ordersOrderArchivedDay.setText(AppUtils.toStringNumber(activity, ordersArchivedDay));
    }

    private void configSearchEvent(View rootView) {
        // Tapping anywhere on the search bar layout focuses the text field and opens the keyboard,
        // so the whole bar acts as the input target.
        rootView.findViewById(R.id.ordersListSearchBarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.requestFocus();
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        searchEditText = rootView.findViewById(R.id.ordersListSearch);
        searchClear = rootView.findViewById(R.id.searchClear);
        // The field starts with the filter's stored search value. That value was escaped by
        // performSearch, so it is shown as stored.
        searchEditText.setText(ordersFilter.getSearchValue());
        // The keyboard's search action runs a search and consumes the event. Other editor actions
        // fall through to default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hardware Enter is handled on key up only, so one press starts a single search
                // instead of one for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch((EditText) v);
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the field holds text. Clearing the text
                // does not start a search by itself.
                if (charSequence.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        ordersFilterCheck = rootView.findViewById(R.id.ordersListCheckOrders);
        budgetsFilterCheck = rootView.findViewById(R.id.ordersListCheckBudgets);
        sentFilterCheck = rootView.findViewById(R.id.ordersListCheckSent);
        draftFilterCheck = rootView.findViewById(R.id.ordersListCheckDraft);

        // Initial toggle states: orders, sent and draft are checked and budgets is not.
        // ordersEvent, budgetsEvent, sentEvent and draftEvent reason from these states, and at
        // least one of each pair must stay checked.
        ordersFilterCheck.setSelected(true);
        budgetsFilterCheck.setSelected(false);
        sentFilterCheck.setSelected(true);
        draftFilterCheck.setSelected(true);

        ordersFilterButton = rootView.findViewById(R.id.ordersListOrdersLayout);
        budgetsFilterButton = rootView.findViewById(R.id.ordersListBudgetsLayout);
        sentFilterButton = rootView.findViewById(R.id.ordersListSentLayout);
        draftFilterButton = rootView.findViewById(R.id.ordersListDraftLayout);

        ordersListLeftTab = rootView.findViewById(R.id.ordersListLeftTab);
        ordersListRightTab = rootView.findViewById(R.id.ordersListRightTab);

        this.ordersListRightTabMore = rootView.findViewById(R.id.ordersListRightTabMore);
        this.ordersListLeftTabMore = rootView.findViewById(R.id.ordersListLeftTabMore);
        // Both tabs are reset first. Then exactly one is selected from listType, and its "more"
        // button is enabled so only the active tab's popup can open.
        ordersListLeftTab.setSelected(false);
        ordersListRightTab.setSelected(false);
        ordersListLeftTabMore.setEnabled(false);
        ordersListRightTabMore.setEnabled(false);

        if (listType == LIST_TYPE_ORDERS || listType == LIST_TYPE_ORDERS_GROUP) {
            ordersListLeftTab.setSelected(true);
            ordersListLeftTabMore.setEnabled(true);
        } else {
            ordersListRightTab.setSelected(true);
            ordersListRightTabMore.setEnabled(true);
        }

        // The popup listeners are attached before the tab click listeners. Each popup offers the
        // variants of its own tab: grouped or not, and reference or primary on the right side.
        configPopupMenu();

        ordersListLeftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing. Otherwise the left tab
                // always returns to the plain orders list, even if the grouped variant was active
                // before.
                if (!ordersListLeftTab.isSelected()) {
                    LogCp.d(LOG_TAG, "Left tab clicked!");
                    listType = LIST_TYPE_ORDERS;
                    ordersListLeftTab.setSelected(true);
                    ordersListLeftTabMore.setEnabled(true);
                    ordersListRightTab.setSelected(false);
                    ordersListRightTabMore.setEnabled(false);
                    loadListAdapter();
                    performSearch(searchEditText);
                }
            }
        });
        configPopupMenuRight();

        ordersListRightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ordersListRightTab.isSelected()) {
                    LogCp.d(LOG_TAG, "Right tab clicked!");
                    // Switching to the right tab always starts with the ungrouped product
                    // reference list. The other product variants come from the right popup menu.
                    listType = LIST_TYPE_PRODUCTS;
                    ordersListLeftTab.setSelected(false);
                    ordersListLeftTabMore.setEnabled(false);
                    ordersListRightTab.setSelected(true);
                    ordersListRightTabMore.setEnabled(true);
                    loadListAdapter();
                    performSearch(searchEditText);
                }
            }
        });

        ordersFilterButton.setOnClickListener(v -> ordersEvent());

        budgetsFilterButton.setOnClickListener(v -> budgetsEvent());

        sentFilterButton.setOnClickListener(v -> sentEvent());

        draftFilterButton.setOnClickListener(v -> draftEvent());

        // initSpinners reads listType, ordersFilter and the listener, so it runs only after those
        // and the tab state are set.
        initSpinners(rootView);

        rootView.findViewById(R.id.newOrderLayout).setOnClickListener(v -> newOrderEvent());

        rootView.findViewById(R.id.newJointOrderLayout).setOnClickListener(v -> newJointOrderEvent());

        rootView.findViewById(R.id.newReserveOrderLayout).setOnClickListener(v -> newReserveOrderEvent());
    }

    private void initSpinners(View rootView) {
        initOrderBySpinner(rootView);
        // The type spinner starts with offer types when the host lists offers, and with order
        // types otherwise. The orders and budgets toggles later rebuild it.
        if (listener.isOffersList()) {
            initTypeItems(ORDER_TYPE_FILTER_OFFER, rootView);
        } else {
            initTypeItems(ORDER_TYPE_FILTER_ORDER, rootView);
        }
        if (showSpinnerStatus) {
            initStatusSpinner(rootView);
        }
        if (showSpinnerTime) {
            initTimeSpinner(rootView);
        }
    }

    /**
     * The order matters only for the initial label, which is entry 0. Selection is mapped back to
     * a sort value by its text through OrdersFilter.setOrderByValue, not by its position.
     */
    private List<String> initOrderByItems() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.order_by_default));
        items.add(getString(R.string.orders_order_by_amount));
        items.add(getString(R.string.orders_order_by_type));
        return items;
    }

    private void initOrderBySpinner(View rootView) {
        this.orderByItems = initOrderByItems();
        // One adapter is built per spinner and reused each time its popup opens, while the
        // PopupWindow and its list view are created again on every click.
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, orderByItems, 0);
        final RelativeLayout orderBySpinner = rootView.findViewById(R.id.orderBySpinner);
        final TextView spinnerText = orderBySpinner.findViewById(R.id.orderBySpinnerSelectBox);
        orderBySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on order by spinner!");
                LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.order_lists_spinner_drop_down_list,
                        (ViewGroup) getActivity().findViewById(R.id.PopUpView)
                );

                // The popup is as wide as the spinner, measured at click time, and is focusable so
                // it takes key and touch input while open.
                final PopupWindow orderListsPopupWindow = new PopupWindow(
                        layout,
                        orderBySpinner.getMeasuredWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        true
                );
                // The background drawable, outside-touchable mode and the interceptor below
                // together close the popup on a touch outside it, so no extra dismissal handling
                // is needed.
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(layout);
                orderListsPopupWindow.showAsDropDown(orderBySpinner);
                final ListView listView = layout.findViewById(R.id.orderListsSpinnerDropDownList);
                listView.setAdapter(spinnerAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String text = (String) parent.getItemAtPosition(position);
                        LogCp.d(LOG_TAG, "Order list clicked: " + text);
                        orderListsPopupWindow.dismiss();
                        spinnerText.setText(text);
                        // The chosen label becomes the sort key through setOrderByValue, and a new
                        // search starts so the list is refetched in that order.
                        ordersFilter.setOrderBy(OrdersFilter.setOrderByValue(getActivity(), text));

                        performSearch(searchEditText);
                    }
                });
            }
        });
        // The spinner starts on the default ordering label, which matches the filter only if the
        // filter's own default is that ordering.
        spinnerText.setText(orderByItems.get(0));
    }

    private List<String> initStatusItems() {
        List<String> statusItems = new ArrayList<>();
        statusItems.add(getString(R.string.status_all));
        statusItems.add(getString(R.string.status_pending));
        statusItems.add(getString(R.string.status_sent));
        // The exported status appears only when the "show_orders_exported_app" preference is the
        // string "true", so the positions of later entries shift. That is why status is applied by
        // its text, not by its index.
        String showOrdersExported = getActivity().getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
                .getString("show_orders_exported_app", "false");
        if (showOrdersExported.equals("true")) {
            LogCp.d(LOG_TAG, "Showing Exported Orders in status spinner due to SP value");
            statusItems.add(getString(R.string.status_exported));
        }
        statusItems.add(getString(R.string.status_realized));
        statusItems.add(getString(R.string.status_synchronized));
        return statusItems;
    }

    private void initStatusSpinner(final View rootView) {
        statusItems = initStatusItems();
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, statusItems, 0);
        final TextView statusSpinner = rootView.findViewById(R.id.statusSpinnerSelectBox);
        statusSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on status spinner!");
                LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.order_lists_spinner_drop_down_list,
                        (ViewGroup) getActivity().findViewById(R.id.PopUpView)
                );

                final PopupWindow orderListsPopupWindow = new PopupWindow(
                        layout,
                        statusSpinner.getMeasuredWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        true
                );
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(layout);
                orderListsPopupWindow.showAsDropDown(statusSpinner);
                final ListView listView = layout.findViewById(R.id.orderListsSpinnerDropDownList);
                listView.setAdapter(spinnerAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String text = (String) parent.getItemAtPosition(position);
                        LogCp.d(LOG_TAG, "Status clicked: " + text);
                        orderListsPopupWindow.dismiss();
                        statusSpinner.setText(text);
                        // The filter maps the label text to a status, so labels in this list must
                        // match what setStatusValue recognises.
                        ordersFilter.setStatusValue(getActivity(), text);

                        performSearch(searchEditText);
                    }
                });

            }
        });
        // The status spinner starts on "all" whatever status the filter already holds.
        statusSpinner.setText(statusItems.get(0));
    }

    /**
     * updateTimeValue branches on positions 0 to 3 of this list, and updateDate replaces entries 2
     * and 3 with formatted dates, so the order must not change.
     */
    private List<String> initTimeItems() {
        List<String> timeItems = new ArrayList<>();
        timeItems.add(getString(R.string.date_all));
        timeItems.add(getString(R.string.today));
        timeItems.add(getString(R.string.date_start));
        timeItems.add(getString(R.string.date_end));
        return timeItems;
    }

    /**
     * Rebuilds the four default labels inside the existing list object instead of creating a new
     * one, so timeItems stays the same list that was handed to the time spinner's adapter. This
     * removes any dates written by updateDate.
     */
    private void resetTimeItems() {
        this.timeItems.clear();
        this.timeItems.add(getString(R.string.date_all));
        this.timeItems.add(getString(R.string.today));
        this.timeItems.add(getString(R.string.date_start));
        this.timeItems.add(getString(R.string.date_end));
    }

    private void initTimeSpinner(View rootView) {
        timeItems = initTimeItems();
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, timeItems, 0);
        final TextView timeSpinner = rootView.findViewById(R.id.timeSpinnerSelectBox);
        timeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on time spinner!");
                LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.order_lists_spinner_drop_down_list,
                        (ViewGroup) getActivity().findViewById(R.id.PopUpView)
                );

                final PopupWindow orderListsPopupWindow = new PopupWindow(
                        layout,
                        timeSpinner.getMeasuredWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        true
                );
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(layout);
                orderListsPopupWindow.showAsDropDown(timeSpinner);
                final ListView listView = layout.findViewById(R.id.orderListsSpinnerDropDownList);
                listView.setAdapter(spinnerAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectedTime = (String) parent.getItemAtPosition(position);
                        LogCp.d(LOG_TAG, "Time clicked: " + selectedTime);
                        orderListsPopupWindow.dismiss();
                        updateTimeValue(selectedTime, position);
                    }
                });

            }
        });

        // When the saved day filter was applied in onCreate, the label shows "today" to match the
        // range already set on the filter.
        timeSpinner.setText(
                ordersDayFilter ? getString(R.string.today) : timeItems.get(0)
        );
    }

    // position follows the time items: all, today, start date, end date
    private void updateTimeValue(String selectedTime, int position) {
        // The spinner label is set to the all-dates text before branching. Only the today branch
        // then replaces it.
        if (getView() != null) {
            ((TextView)getView().findViewById(R.id.timeSpinnerSelectBox)).setText(getString(R.string.date_all));
        }
        // Position 0 clears both ends of the range to 0 and restores the labels, then searches at
        // once.
        if (position == 0) {
            ordersFilter.setDate(0);
            ordersFilter.setDateEnd(0);
            resetTimeItems();
            performSearch(searchEditText);
        } else if (position == 1) {
            // Today sets both ends from AppUtils and searches immediately, without opening a
            // picker.
            currentTime = DATE_TODAY;
            if (getView() != null) {
                ((TextView)getView().findViewById(R.id.timeSpinnerSelectBox)).setText(getString(R.string.today));
            }
            ordersFilter.setDate(AppUtils.todayInitTimestamp());
            ordersFilter.setDateEnd(AppUtils.todayEndTimestamp());
            performSearch(searchEditText);

        } else if (position == 2) {
            // Start and end open a date picker seeded with the current bound and do not search
            // here. The search happens in updateDate, which reads currentTime to know which bound
            // was picked.
            currentTime = DATE_START;
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("timestamp", ordersFilter.getDate());
            datePickerFragment.setArguments(args);
            datePickerFragment.show(getChildFragmentManager(), "datePicker");

        } else if (position == 3) {
            currentTime = DATE_END;
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("timestamp", ordersFilter.getDateEnd());
            datePickerFragment.setArguments(args);
            datePickerFragment.show(getChildFragmentManager(), "datePicker");
        }
    }

    private void initTypeSpinner(View rootView) {
        final RelativeLayout typeSpinner = rootView.findViewById(R.id.typeFilterSpinner);
        TextView text = typeSpinner.findViewById(R.id.typeFilterSpinnerText);

        // The spinner adapter gets this fragment as its listener, so toggling an item calls
        // itemClicked. The SpinnerItem objects are the ones setTypeFilterValues later reads from
        // typeItems.
        GenericMultiSelectionSpinnerAdapter adapter = new GenericMultiSelectionSpinnerAdapter(getContext(), this, typeItems);

        // Each call to initTypeSpinner replaces the click listener and the adapter, so rebuilding
        // typeItems through initTypeItems also updates what the popup shows.
        typeSpinner.setOnClickListener(clicked -> {
            LogCp.d(LOG_TAG, "Click on type spinner!");
            LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.order_lists_spinner_drop_down_list,
                    (ViewGroup) getActivity().findViewById(R.id.PopUpView)
            );

            final PopupWindow orderListsPopupWindow = new PopupWindow(
                    layout,
                    activity.getResources().getDimensionPixelSize(R.dimen.spinner_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true
            );
            // A fully transparent ColorDrawable is used here so that outside touches are delivered
            // while the popup keeps no visible background of its own.
            orderListsPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            orderListsPopupWindow.setTouchable(true);
            orderListsPopupWindow.setOutsideTouchable(true);
            orderListsPopupWindow.setTouchInterceptor((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    orderListsPopupWindow.dismiss();
                    return true;
                }
                return false;
            });
            // For the centring offset below: with a popup 300 px wide and a spinner 200 px wide,
            // the x offset is -((300 - 200) / 2) = -50, so the popup extends 50 px past each side.
            orderListsPopupWindow.setContentView(layout);
            // Centers the popup horizontally under the spinner
            orderListsPopupWindow.showAsDropDown(
                    typeSpinner,
                    -((orderListsPopupWindow.getWidth() - typeSpinner.getWidth()) / 2),
                    0);

            final ListView listView = layout.findViewById(R.id.orderListsSpinnerDropDownList);
            listView.setAdapter(adapter);
        });
        // The label is fixed to the "by type" text whatever is checked.
        text.setText(getString(R.string.orders_order_by_type));
    }

    private void initTypeItems(int typeCondition, View rootView) {
        // Builds a fresh list for each call. An ORDER_TYPE_FILTER value that matches no case
        // leaves it empty except for the "all" entry added below.
        List<SpinnerItem> typeItems = new ArrayList<>();
        switch (typeCondition) {
            case ORDER_TYPE_FILTER_ALL:
                addOrderTypeFilterOrder(typeItems);
                addOrderTypeFilterOffer(typeItems);
                break;
            case ORDER_TYPE_FILTER_ORDER:
                addOrderTypeFilterOrder(typeItems);
                break;
            case ORDER_TYPE_FILTER_OFFER:
                addOrderTypeFilterOffer(typeItems);
                break;
        }
        // The "all" entry goes at index 0 and is checked only when every other item is checked.
        // For an empty list the loop finds nothing unchecked, so "all" comes out checked.
        typeItems.add(0, new SpinnerItem(getString(R.string.orders_type_all), areAllTypeItemsSelected(typeItems)));
        this.typeItems = typeItems;
        // Rebuilding the spinner here is what makes changes to typeItems visible. The caller must
        // pass the root view, which ordersEvent and budgetsEvent get from getView().
        initTypeSpinner(rootView);
    }

    private void addOrderTypeFilterOrder(List<SpinnerItem> typeItems) {
        // Each entry appears only if the filter allows its numeric type, and starts checked if the
        // filter already contains it. The codes used here must match the ones setTypeFilterValues
        // writes back for the same labels.
        if (ordersFilter.showType(1)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_order),
                    ordersFilter.containsType(1)));
        }
        // Types 13 and 14 are also gated on the activity having the "JOINT_ORDERS" and
        // "RESERVATION" modules.
        if (activity.hasModule("JOINT_ORDERS")) {
            if (ordersFilter.showType(13)) {
                typeItems.add(new SpinnerItem(getString(R.string.orders_type_order_joint),
                        ordersFilter.containsType(13)));
            }
        }
        if (ordersFilter.showType(3)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_order_bill),
                    ordersFilter.containsType(3)));
        }
        if (ordersFilter.showType(4)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_order_request),
                    ordersFilter.containsType(4)));
        }
        if (ordersFilter.showType(5)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_order_return),
                    ordersFilter.containsType(5)));
        }
        if (ordersFilter.showType(11)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_order_pending),
                    ordersFilter.containsType(11)));
        }
        if (ordersFilter.showType(6)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_deposit_refund),
                    ordersFilter.containsType(6)));
        }
        if (ordersFilter.showType(7)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_deposit_transfer),
                    ordersFilter.containsType(7)));
        }
        if (activity.hasModule("RESERVATION")) {
            if (ordersFilter.showType(14)) {
                typeItems.add(new SpinnerItem(getString(R.string.reserve_orders),
                        ordersFilter.containsType(14)));
            }
        }
        if (ordersFilter.showType(18)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_proof_delivery),
                    ordersFilter.containsType(18)));
        }
    }

    /**
     * Offer types 8, 9 and 10 follow the same show and contains checks on the filter.
     */
    private void addOrderTypeFilterOffer(List<SpinnerItem> typeItems) {
        if (ordersFilter.showType(8)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_offer),
                    ordersFilter.containsType(8)));
        }
        if (ordersFilter.showType(9)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_offer_accepted),
                    ordersFilter.containsType(9)));
        }

        if (ordersFilter.showType(10)) {
            typeItems.add(new SpinnerItem(getString(R.string.orders_type_offer_rejected),
                    ordersFilter.containsType(10)));
        }
    }

    /**
     * Returns true for an empty list because no item fails the check.
     */
    private boolean areAllTypeItemsSelected(List<SpinnerItem> items) {
        for (SpinnerItem item : items) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void setTypeFilterValues() {
        // All types are cleared first, so the filter ends up holding exactly the checked entries.
        // If nothing is checked, it holds no types.
        ordersFilter.delAllTypes();
        for (SpinnerItem item : typeItems) {
            // Entries are matched by their localised label, and each label maps to the same type
            // code used in addOrderTypeFilterOrder and addOrderTypeFilterOffer. The "all" entry
            // matches no branch and adds nothing.
            if (item.getName().equals(getString(R.string.orders_type_order)) && item.isChecked()) {
                ordersFilter.addType(1);
            } else if (item.getName().equals(getString(R.string.orders_type_order_bill)) && item.isChecked()) {
                ordersFilter.addType(3);
            } else if (item.getName().equals(getString(R.string.orders_type_order_request)) && item.isChecked()) {
                ordersFilter.addType(4);
            } else if (item.getName().equals(getString(R.string.orders_type_order_return)) && item.isChecked()) {
                ordersFilter.addType(5);
            } else if (item.getName().equals(getString(R.string.orders_type_order_pending)) && item.isChecked()) {
                ordersFilter.addType(11);
            } else if (item.getName().equals(getString(R.string.orders_type_deposit_refund)) && item.isChecked()) {
                ordersFilter.addType(6);
            } else if (item.getName().equals(getString(R.string.orders_type_deposit_transfer)) && item.isChecked()) {
                ordersFilter.addType(7);
            } else if (item.getName().equals(getString(R.string.orders_type_offer)) && item.isChecked()) {
                ordersFilter.addType(8);
            } else if (item.getName().equals(getString(R.string.orders_type_offer_accepted)) && item.isChecked()) {
                ordersFilter.addType(9);
            } else if (item.getName().equals(getString(R.string.orders_type_offer_rejected)) && item.isChecked()) {
                ordersFilter.addType(10);
            } else if (item.getName().equals(getString(R.string.orders_type_order_joint)) && item.isChecked()) {
                ordersFilter.addType(13);
            } else if (item.getName().equals(getString(R.string.reserve_orders)) && item.isChecked()) {
                ordersFilter.addType(14);
            } else if (item.getName().equals(getString(R.string.orders_type_proof_delivery)) && item.isChecked()) {
                ordersFilter.addType(18);
            }
        }
    }

    /**
     * Any toggle in the type spinner starts a new search. performSearch then rereads the checked
     * items through setTypeFilterValues.
     */
    @Override
    public void itemClicked(String type) {
        performSearch(searchEditText);
    }

    /**
     * The task name depends on whether the host lists offers. The listener runs the task with this
     * fragment and false as its last argument.
     */
    private void newOrderEvent() {
        String taskString;
        if (isOffersList()) {
            taskString = "newOffer";
        } else {
            taskString = "newOrder";
        }
        listener.executeAsyncTask(this, taskString, false);
    }

    private boolean isOffersList() {
        return listener.isOffersList();
    }

    private void newJointOrderEvent() {
        // The joint-order task starts only when AppUtils.checkConnection reports a connection.
        // Otherwise nothing happens here.
        if (AppUtils.checkConnection(activity)) {
            listener.executeAsyncTask(this, "newJointOrder", false);
        }
    }

    private void newReserveOrderEvent() {
        listener.executeAsyncTask(this, "newReserveOrder", false);
    }

    /**
     * If none of the five actions is possible, a toast appears. If any is, the activity's context
     * dialog is shown for the object. The method always returns true.
     */
    private boolean longClickOnItem(BrasaRexObject orderObject) {
        if (!orderObject.canBeDeleted(activity)
                && !orderObject.canBeEdited(activity.getUserID())
                && !orderObject.canBeCopied(activity)
                && !orderObject.canBeReopened(activity.getUserID())
                && !orderObject.canBeConvertedToOrder()) {
            LogCp.d(LOG_TAG, "Item could not be deleted, edited, copied or reopened, showing toast");
            Toast.makeText(activity, R.string.no_actions, Toast.LENGTH_LONG).show();
        } else {
            LogCp.d(LOG_TAG, "Item can be deleted, edited, copied, reopened or converted to Order; selecting item and showing context dialog");
            activity.showContextDialog(orderObject);
        }
        return true;
    }

    /**
     * After a delete, copy, conversion or explicit update, the whole list is searched again from
     * page 0 instead of being patched row by row.
     */
    public void orderDeleted() {
        LogCp.d(LOG_TAG, "Order deleted, refreshing list");
        performSearch(searchEditText);
    }

    public void orderCopied() {
        LogCp.d(LOG_TAG, "Order copied, refreshing list");
        performSearch(searchEditText);
    }

    public void convertedToOrder(Order orderResultObject) {
        LogCp.d(LOG_TAG, "Converted to Order, refreshing list");
        performSearch(searchEditText);
    }

    public void convertedToJoint(Order orderResultObject) {
        LogCp.d(LOG_TAG, "Converted to Joint Order, refreshing list");
        performSearch(searchEditText);
    }

    public void updateOrderList() {
        LogCp.d(LOG_TAG, "Refreshing list");
        performSearch(searchEditText);
    }

    /**
     * Used only for the plain orders list. The reopened order replaces the row with the same id,
     * only that row is redrawn, and the search stops at the first match. The order is then passed
     * to the listener as selected even if no row matched.
     */
    public void orderReopened(Order orderResultObject) {
        if (listType == LIST_TYPE_ORDERS) {
            for (int i = 0; i < listElements.size(); i++) {
                if (((Order) listElements.get(i)).getOrderId() == orderResultObject.getOrderId()) {
                    listElements.set(i, orderResultObject);
                    listAdapter.notifyItemChanged(i);
                    break;
                }
            }
            listener.orderSelected(orderResultObject);
        }
    }

    /**
     * These overrides forward adapter queries to the activity or the listener without adding
     * logic.
     */
    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }

    @Override
    public boolean isFieldHidden(String object, String field, boolean rename) {
        return listener.isFieldHidden(object, field, rename);
    }

    @Override
    public String getFieldFormat(String object, String field) {
        return listener.getFieldFormat(object, field);
    }

    /**
     * The product is kept in selectedProduct because the dialog gets no product argument here.
     * getProductReference below returns this stored product whatever position is asked for.
     */
    @Override
    public void showProductInfo(Product product) {
        LogCp.d(LOG_TAG, "Showing product reference info dialog");
        selectedProduct = product;
        ProductsInfoDialogFragment dialog = ProductsInfoDialogFragment.newInstance(
                false, false, xmlSkin, 0);
        dialog.show(getChildFragmentManager(), "ProductsInfoDialogFragment");
    }

    @Override
    public void setProductUnits(Product product, boolean forceCalculator) {
        LogCp.d(LOG_TAG, "Set units for product: " + product.getName());
        selectedProduct = product;
        // When forceCalculator is false and the activity allows it, the product is added directly.
        // Otherwise an AggregatorFragment opens, and its setUnits callback applies to the same
        // selectedProduct.
        if (!forceCalculator && activity.isAddProductWithoutCalculator()) {
            activity.addProductWithoutCalculator(selectedProduct);
        } else {
            AggregatorFragment fragment = AggregatorFragment.newInstance(
                    xmlSkin,
                    product,
                    AggregatorFragment.NORMAL_TYPE,
                    AggregatorFragment.SET_UNITS_FUNCTION,
                    product.getInitialAggregatorOrderItems(activity),
                    false);
            fragment.show(getChildFragmentManager(), fragment.getClass().toString());
        }
    }

    @Override
    public void updateProductUnits(Product product, boolean updateProductAggregator) {
        activity.updateProductUnits(product);
        if (updateProductAggregator) {
            // The product adapter is refreshed only on request. It must already exist, which holds
            // after loadListAdapter has run for a product list type.
            listProductAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasModule(String module) {
        return activity.hasModule(module);
    }

    /**
     * Fixed answers for the product adapter: no photo layout, and requests to change it are
     * ignored.
     */
    @Override
    public boolean getPhotoLayout() {
        return false;
    }

    @Override
    public void setPhotoLayout(boolean photoLayout) {

    }

    @Override
    public void productSelected(Product product) {

    }

    @Override
    public Product getProductReference(int position) {
        return selectedProduct;
    }

    /**
     * Returns a new empty ProductPrimary on each call and no XMLProduct, since this screen has no
     * primary product context.
     */
    @Override
    public ProductPrimary getProductPrimary() {
        return new ProductPrimary();
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    /**
     * Units from the aggregator apply to the product stored by setProductUnits or showProductInfo.
     * Without one, an error is logged and nothing changes.
     */
    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);
        if (selectedProduct != null) {
            activity.setUnits(selectedProduct, units);
        } else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    /**
     * Discount and number inputs from the aggregator have no effect on this screen.
     */
    @Override
    public void setDiscount(float discount, int discountPosition) {

    }

    @Override
    public void setNumber(float number) {

    }

    @Override
    public void orderSelected(Order object) {
        listener.orderSelected(object);
    }

    /**
     * Asks for confirmation first. Only the Yes button forwards the removal to the listener, and
     * both buttons dismiss the dialog.
     */
    @Override
    public void removeOptionSelected(final BrasaRexObject object) {
        Dialog dialog = AppUtils.buildPopupDialog(getActivity(), "", getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "Yes, delete");
                dialog.dismiss();
                listener.removeOptionSelected(object);
            }
        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "No, do not delete");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void copyOptionSelected(BrasaRexObject object) {
        listener.copyOptionSelected(object);
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject object) {
        listener.convertToOrderOptionSelected(object);
    }

    /**
     * Same confirmation pattern as removal: the conversion reaches the listener only after Yes.
     */
    @Override
    public void convertToJointOptionSelected(final BrasaRexObject object) {
        Dialog dialog = AppUtils.buildPopupDialog(getContext(), "", getString(R.string.convert_to_joint_message),
                getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "Yes, convert to joint");
                dialog.dismiss();
                listener.convertToJointOptionSelected(object);
            }
        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "No, do not delete");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject object) {
        listener.reopenOptionSelected(object);
    }

    private void configPopupMenu() {
        ordersListLeftTabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = li.inflate(R.layout.list_popup, null, false);
                final PopupWindow pw = new PopupWindow(popupView,
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_width),
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_height_2), true);
                TextView tvOpt1 = popupView.findViewById(R.id.popupTextView1);
                tvOpt1.setText(activity.getResources().getString(R.string.no_group));
                popupView.findViewById(R.id.popupTextView1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Switching between grouped and ungrouped orders only swaps the adapter
                        // without a new search, because both views are fed by data the last orders
                        // search already loaded.
                        if (listType != LIST_TYPE_ORDERS) {
                            listType = LIST_TYPE_ORDERS;
                            loadListAdapter();
                        }
                        pw.dismiss();
                    }
                });
                TextView tvOpt2 = popupView.findViewById(R.id.popupTextView2);
                tvOpt2.setText(activity.getResources().getString(R.string.group));
                popupView.findViewById(R.id.popupTextView2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listType != LIST_TYPE_ORDERS_GROUP) {
                            listType = LIST_TYPE_ORDERS_GROUP;
                            loadListAdapter();
                        }
                        pw.dismiss();
                    }
                });
                // The shared popup layout has four options, and the orders menu hides the third
                // and fourth with their separators so only two remain.
                popupView.findViewById(R.id.popupTextView3).setVisibility(View.GONE);
                popupView.findViewById(R.id.separator2).setVisibility(View.GONE);
                popupView.findViewById(R.id.popupTextView4).setVisibility(View.GONE);
                popupView.findViewById(R.id.separator3).setVisibility(View.GONE);
                setPopupFonts(popupView);
                pw.setFocusable(true);
                pw.setTouchable(true);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
                pw.showAsDropDown(ordersListLeftTabMore, (int) getContext().getResources().getDimension(R.dimen.client_list_popup_location_xoff), 0);
            }
        });
    }

    private void configPopupMenuRight() {
        ordersListRightTabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = li.inflate(R.layout.list_popup, null, false);
                final PopupWindow pw = new PopupWindow(popupView,
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_width_2),
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_height_3), true);
                TextView tvOpt1 = popupView.findViewById(R.id.popupTextView1);
                tvOpt1.setText(activity.getResources().getString(R.string.product_reference_no_group));
                popupView.findViewById(R.id.popupTextView1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Each product variant needs different productPrimary and group flags on
                        // the filter, so unlike the orders menu a change here also runs a new
                        // search.
                        if (listType != LIST_TYPE_PRODUCTS) {
                            listType = LIST_TYPE_PRODUCTS;
                            loadListAdapter();
                            performSearch(searchEditText);
                        }
                        pw.dismiss();
                    }
                });
                TextView tvOpt2 = popupView.findViewById(R.id.popupTextView2);
                tvOpt2.setText(activity.getResources().getString(R.string.product_reference_group));
                popupView.findViewById(R.id.popupTextView2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listType != LIST_TYPE_PRODUCTS_GROUP) {
                            listType = LIST_TYPE_PRODUCTS_GROUP;
                            loadListAdapter();
                            performSearch(searchEditText);
                        }
                        pw.dismiss();
                    }
                });
                TextView tvOpt3 = popupView.findViewById(R.id.popupTextView3);
                tvOpt3.setText(activity.getResources().getString(R.string.product_primary_no_group));
                popupView.findViewById(R.id.popupTextView3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listType != LIST_TYPE_PRODUCTS_PRIMARY) {
                            listType = LIST_TYPE_PRODUCTS_PRIMARY;
                            loadListAdapter();
                            performSearch(searchEditText);
                        }
                        pw.dismiss();
                    }
                });
                TextView tvOpt4 = popupView.findViewById(R.id.popupTextView4);
                tvOpt4.setText(activity.getResources().getString(R.string.product_primary_group));
                popupView.findViewById(R.id.popupTextView4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listType != LIST_TYPE_PRODUCTS_PRIMARY_GROUP) {
                            listType = LIST_TYPE_PRODUCTS_PRIMARY_GROUP;
                            loadListAdapter();
                            performSearch(searchEditText);
                        }
                        pw.dismiss();
                    }
                });
                setPopupFonts(popupView);
                pw.setFocusable(true);
                pw.setTouchable(true);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
                pw.showAsDropDown(ordersListRightTabMore, (int) getContext().getResources().getDimension(R.dimen.client_list_popup_location_xoff_2), 0);
            }
        });
    }

    /**
     * Sets the font on all four options, including any that the caller has hidden.
     */
    private void setPopupFonts(View popupView) {
        activity.setProfileFontFamily((TextView) popupView.findViewById(R.id.popupTextView1), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileFontFamily((TextView) popupView.findViewById(R.id.popupTextView2), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileFontFamily((TextView) popupView.findViewById(R.id.popupTextView3), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileFontFamily((TextView) popupView.findViewById(R.id.popupTextView4), "fonts/sf-ui-display-semibold-webfont.ttf");
    }

    /**
     * Only clears the text and reopens the keyboard. The list keeps its current results until the
     * next search is started.
     */
    public void resetSearch() {
        searchEditText.setText("");
        AppUtils.showSoftKeyboard(searchEditText, getActivity());
    }

    final void performSearch(TextView view) {
        AppUtils.hideSoftKeyboard(view, activity);

        // Clearing resets the page to 0 and empties both row lists, so the task's results start a
        // fresh list instead of being appended to old ones.
        clearSearchData();
        LogCp.d(LOG_TAG, "Searching for: " + view.getText().toString());
        LogCp.d(LOG_TAG, "List type: " + listType);

        // The trimmed text is escaped before it is stored. For example, "  abc " is stored as the
        // escaped form of "abc".
        ordersFilter.setSearchValue(
                AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(
                        view.getText().toString().trim()));
        // Type selections are copied from the spinner items into the filter before every search,
        // so the task reads the current checkboxes.
        setTypeFilterValues();

        switch (listType) {
            case LIST_TYPE_ORDERS:
            case LIST_TYPE_ORDERS_GROUP:
                listener.executeAsyncTask(this, "getOrders", false);
                break;
            case LIST_TYPE_PRODUCTS:
                ordersFilter.setProductPrimary(false);
                ordersFilter.setGroup(false);
                // For each product variant, productPrimary and group are set together before the
                // task runs, so the flags from an earlier variant do not carry over.
                listener.executeAsyncTask(this, "getOrdersByProduct", true);
                break;
            case LIST_TYPE_PRODUCTS_GROUP:
                ordersFilter.setProductPrimary(false);
                ordersFilter.setGroup(true);
                listener.executeAsyncTask(this, "getOrdersByProduct", true);
                break;
            case LIST_TYPE_PRODUCTS_PRIMARY:
                ordersFilter.setProductPrimary(true);
                ordersFilter.setGroup(false);
                listener.executeAsyncTask(this, "getOrdersByProduct", true);
                break;
            case LIST_TYPE_PRODUCTS_PRIMARY_GROUP:
                ordersFilter.setProductPrimary(true);
                ordersFilter.setGroup(true);
                listener.executeAsyncTask(this, "getOrdersByProduct", true);
                break;
            // An unknown listType runs the product task without changing the productPrimary and
            // group flags.
            default:
                listener.executeAsyncTask(this, "getOrdersByProduct", true);
                break;
        }
    }

    /**
     * Same as a new search with the current text: the page goes back to 0 and every row is fetched
     * again.
     */
    public void refreshList() {
        LogCp.d(LOG_TAG, "Refreshing list...");
        performSearch(searchEditText);
    }

    /**
     * Called at the start of every search so the list, the grouped totals, the pagination state
     * and the selection are reset together.
     */
    private void clearSearchData() {
        listElements.clear();
        ordersTotalsByType.clear();
        isPagination = false;
        currentPage = 0;
        unselectItem();
    }

    public void setOrders(List<BrasaRexObject> orders, List<BrasaRexObject> ordersTotalsByType,
                          HashMap<String, Double> totals, String totalsSymbolLeft, String totalsSymbolRight) {
        this.listElements.addAll(orders);
        // Grouped totals come only with a first page. On a paginated call they are skipped, so
        // page totals are not added twice to ordersTotalsByType.
        if (!isPagination) {
            this.ordersTotalsByType.addAll(ordersTotalsByType);
        }
        // The rows are shown before the footer is refreshed, and the footer then follows the rules
        // of refreshFooter for the totals map.
        loadList();
        refreshFooter(totals, totalsSymbolLeft, totalsSymbolRight);
    }

    public void setOrdersByProduct(List<BrasaRexObject> list) {
        this.listElements.addAll(list);
        loadList();
    }

    /**
     * Chooses between a full redraw with the enter animation and a plain refresh for an added
     * page, then updates the "(n of total)" counter and notifies the listener.
     */
    private void loadList() {
        if (!isPagination) {
            loadNewList();
        } else {
            loadNextPageList();
        }
        refreshResultsCount(listElements.size(), totalSearchResults);
        listener.listLoaded();
    }

    private void initListView() {
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        itemDecoration = new DividerItemDecoration(getContext(), 1);
        listView.addItemDecoration(itemDecoration);
        // Removing earlier scroll listeners keeps paginate from being triggered twice if the list
        // view is set up again.
        listView.clearOnScrollListeners();
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            // Loads the next page once the last item becomes visible
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A page is requested when the visible child count plus the first visible position
                // reaches the item count. For example, 10 visible children from position 40 out of
                // 50 items gives 50 == 50. It is skipped once the list holds totalSearchResults
                // rows or pagination is blocked.
                if ((recyclerView.getLayoutManager().getChildCount() +
                        ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) == recyclerView.getLayoutManager().getItemCount() &&
                        !checkPaginationFinished(listElements, totalSearchResults)) {
                    // Scrolling stops before the page is requested, so the user does not scroll
                    // past the end while it loads.
                    recyclerView.stopScroll();
                    paginate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        listView.addOnScrollListener(onScrollListener);
    }

    final void loadListAdapter() {
        if (listType == LIST_TYPE_ORDERS) {
            blockPagination = false;
            // Tablets get the tablet adapter, which also receives listType. Handsets get the
            // handset adapter for the plain orders list.
            if (!activity.isHandset()) {
                listAdapter = new OrdersListFragmentAdapterTablet(xmlSkin, activity, this, listElements, listType);
            } else {
                listAdapter = new OrdersListFragmentAdapterHandset(xmlSkin, activity, this, listElements);
            }
            refreshResultsCount(listElements.size(), totalSearchResults);
            initOrderAdapter();
        } else if (listType == LIST_TYPE_ORDERS_GROUP) {
            // The grouped list shows ordersTotalsByType, which comes complete with the first page,
            // so pagination is blocked and the counter shows that list's size as both values.
            blockPagination = true;
            listAdapter = new OrdersListFragmentAdapterTablet(xmlSkin, activity, this, ordersTotalsByType, listType);
            refreshResultsCount(ordersTotalsByType.size(), ordersTotalsByType.size());
            initOrderAdapter();
        } else if (listType == LIST_TYPE_PRODUCTS || listType == LIST_TYPE_PRODUCTS_GROUP) {
            // Reference and primary product lists share listElements. They differ only in the
            // number passed to the adapter: 3 for reference lists and 4 for primary lists.
            listProductAdapter = new ProductsListFragmentAdapterTablet(activity, xmlSkin, this, listElements,
                    this, 3, false, false, false, 0);
            blockPagination = false;
            refreshResultsCount(listElements.size(), totalSearchResults);
            initProductAdapter();
        } else if (listType == LIST_TYPE_PRODUCTS_PRIMARY || listType == LIST_TYPE_PRODUCTS_PRIMARY_GROUP) {
            listProductAdapter = new ProductsListFragmentAdapterTablet(activity, xmlSkin, this, listElements,
                    this, 4, false, false, false, 0);
            blockPagination = false;
            refreshResultsCount(listElements.size(), totalSearchResults);
            initProductAdapter();
        }
    }

    private void loadNewList() {
        if (listType == LIST_TYPE_ORDERS || listType == LIST_TYPE_ORDERS_GROUP) {
            listAdapter.notifyDataSetChanged();
        } else {
            listProductAdapter.notifyDataSetChanged();
        }
        // Starts the enter animation for the new rows. The adapter notified above is the one
        // attached to listView.
        runLayoutEnterAnimation(listView, itemDecoration);

        // The empty message follows listElements, including for the grouped orders view, whose
        // rows come from ordersTotalsByType.
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void runLayoutEnterAnimation(final RecyclerView recyclerView, final DividerItemDecoration itemDecoration) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.slide_from_bottom_animation_layout));
        // The adapter is notified again so the layout animation runs on a fresh layout pass
        // started by scheduleLayoutAnimation.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        // The divider decoration is removed while the rows slide in and added back when the
        // animation ends, so dividers do not appear before their rows.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initProductAdapter() {
        LogCp.d(LOG_TAG, "Loading order list adapter...");
        listView.setAdapter(listProductAdapter);
        listProductAdapter.SetOnItemClickListener(new ProductsListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogCp.d(LOG_TAG, "onItemClick list position: " + position);
                // The cast depends on listType. Reference lists must hold ProductReference rows
                // and primary lists ProductPrimary rows, otherwise the click throws a
                // ClassCastException.
                if (listType == LIST_TYPE_PRODUCTS || listType == LIST_TYPE_PRODUCTS_GROUP) {
                    ProductReference productReference = (ProductReference) listElements.get(position);
                    showProductInfo(productReference);
                } else if (listType == LIST_TYPE_PRODUCTS_PRIMARY || listType == LIST_TYPE_PRODUCTS_PRIMARY_GROUP) {
                    ProductPrimary productPrimary = (ProductPrimary) listElements.get(position);
                    listener.goToProduct(productPrimary, getChildFragmentManager());
                }
            }
        });
    }

    private void removeOrderAdapter() {
        if (listAdapter != null) {
            listAdapter.SetOnItemClickListener(null);
            listAdapter.SetOnItemLongClickListener(null);
            listAdapter = null;
        }
    }

    private void initOrderAdapter() {
        LogCp.d(LOG_TAG, "Loading order list adapter...");
        listView.setAdapter(listAdapter);
        listAdapter.SetOnItemClickListener(new OrdersListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks and long clicks act only in the plain orders list. In the grouped view
                // the positions index ordersTotalsByType, not listElements.
                if (listType == LIST_TYPE_ORDERS) {
                    LogCp.d(LOG_TAG, "onItemClick list position: " + position);
                    Order order = (Order) listElements.get(position);
                    listener.orderSelected(order);
                }
            }
        });
        listAdapter.SetOnItemLongClickListener(new OrdersListFragmentAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (listType == LIST_TYPE_ORDERS) {
                    LogCp.d(LOG_TAG, "Item long clicked!");
                    BrasaRexObject object = listElements.get(position);
                    longClickOnItem(object);
                }
            }
        });
    }

    /**
     * Marks the request as a page load and moves to the next page before the task runs. The task's
     * results are then appended, and loadNextPageList clears the flag.
     */
    private void paginate() {
        isPagination = true;
        ++currentPage;
        if (listType == LIST_TYPE_ORDERS || listType == LIST_TYPE_ORDERS_GROUP) {
            listener.executeAsyncTask(this, "getOrders", false);
        } else {
            listener.executeAsyncTask(this, "getOrdersByProduct", true);
        }
    }

    /**
     * True once every result is loaded or pagination is blocked. For example, 40 rows with a total
     * of 40 ends pagination, and 40 with a total of 57 does not.
     */
    private boolean checkPaginationFinished(List<BrasaRexObject> listElements, int totalSearchResults) {
        return listElements.size() == totalSearchResults || blockPagination;
    }

    /**
     * Refreshes without the enter animation, then resets isPagination so the next setOrders call
     * counts as a first page unless paginate runs again.
     */
    private void loadNextPageList() {
        LogCp.d(LOG_TAG, "Loading next page list: " + listType);
        if (listType == LIST_TYPE_ORDERS || listType == LIST_TYPE_ORDERS_GROUP) {
            listAdapter.notifyDataSetChanged();
        } else {
            listProductAdapter.notifyDataSetChanged();
        }
        isPagination = false;
    }

    /**
     * Trace from the initial state, with orders checked and budgets unchecked: clicking orders
     * unchecks it and sets budget types. Since budgets is also unchecked, budgetsEvent checks it
     * and searches, and this method returns without a second search. The net effect is budgets
     * only.
     */
    private void ordersEvent() {
        LogCp.d(LOG_TAG, "Orders filter button pressed");
        ordersFilterCheck.setSelected(!ordersFilterCheck.isSelected());
        if (ordersFilterCheck.isSelected()) {
            if (budgetsFilterCheck.isSelected()) { // Both Orders and Budgets checked
                ordersFilter.setOrderAndBudgetTypes();
                initTypeItems(ORDER_TYPE_FILTER_ALL, getView());
            } else { // Only Orders is checked
                ordersFilter.setOrderTypes();
                initTypeItems(ORDER_TYPE_FILTER_ORDER, getView());
            }
        } else {
            ordersFilter.setBudgetTypes();
            initTypeItems(ORDER_TYPE_FILTER_OFFER, getView());
            // The early return keeps the search from running twice, because the other event method
            // already runs one after restoring a checked toggle.
            if (!budgetsFilterCheck.isSelected()) { // Both Orders and Budgets are unchecked, we can't do this
                budgetsEvent();
                return;
            }
        }
        performSearch(searchEditText);
    }

    /**
     * Mirrors ordersEvent with the roles swapped, so at least one of orders and budgets stays
     * checked and the type spinner matches the types set on the filter.
     */
    private void budgetsEvent() {
        LogCp.d(LOG_TAG, "Budgets filter button pressed");
        budgetsFilterCheck.setSelected(!budgetsFilterCheck.isSelected());
        if (budgetsFilterCheck.isSelected()) {
            if (ordersFilterCheck.isSelected()) { // Both Orders and Budgets are checked
                ordersFilter.setOrderAndBudgetTypes();
                initTypeItems(ORDER_TYPE_FILTER_ALL, getView());
            } else {
                ordersFilter.setBudgetTypes();
                initTypeItems(ORDER_TYPE_FILTER_OFFER, getView());
            }
        } else {
            ordersFilter.setOrderTypes();
            initTypeItems(ORDER_TYPE_FILTER_ORDER, getView());
            if (!ordersFilterCheck.isSelected()) { // Both Orders and Budgets are unchecked, we can't do this
                ordersEvent();
                return;
            }
        }
        performSearch(searchEditText);
    }

    /**
     * Same pattern for the status pair: sent and draft together set all statuses, a single one
     * sets its own status, and unchecking the last one rechecks the other.
     */
    private void sentEvent() {
        LogCp.d(LOG_TAG, "Sent filter button pressed");
        sentFilterCheck.setSelected(!sentFilterCheck.isSelected());
        if (sentFilterCheck.isSelected()) {
            if (draftFilterCheck.isSelected()) { // Both Sent and Draft are checked
                ordersFilter.setAllStatus();
            } else { // Only Sent is checked
                ordersFilter.setSentStatus();
            }
        } else {
            ordersFilter.setDraftStatus();
            if (!draftFilterCheck.isSelected()) { // Both Sent and Draft are unchecked, we can't do this
                draftEvent();
                return;
            }
        }
        performSearch(searchEditText);
    }

    /**
     * Mirror of sentEvent for the draft toggle.
     */
    private void draftEvent() {
        LogCp.d(LOG_TAG, "Draft filter button pressed");
        draftFilterCheck.setSelected(!draftFilterCheck.isSelected());
        if (draftFilterCheck.isSelected()) {
            if (sentFilterCheck.isSelected()) { // Both Sent and Draft are checked
                ordersFilter.setAllStatus();
            } else {
                ordersFilter.setDraftStatus();
            }
        } else {
            ordersFilter.setSentStatus();
            if (!sentFilterCheck.isSelected()) { // Both Sent and Draft are unchecked, we can't do this
                sentEvent();
                return;
            }
        }
        performSearch(searchEditText);
    }

    private void selectItem(Object orderObject) {
        selectedItem = (Order) orderObject;
    }

    /**
     * Only logs. clearSearchData calls it at the start of every search.
     */
    public void unselectItem() {
        LogCp.d(LOG_TAG, "Unselecting item");
    }

    /**
     * Writes "(shown of total)", for example "(20 of 57)", into the counter. Before the view
     * exists, as during onCreateView, nothing is written.
     */
    public void refreshResultsCount(int results, int totalSearchResults) {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.ordersListCount)).setText(
                    "(" + results + " " + getString(R.string.of) + " " + totalSearchResults + ")");
        }
    }

    /**
     * Refreshes only the orders adapter, which must already exist.
     */
    public void refreshDataSet() {
        listAdapter.notifyDataSetChanged();
    }

    public void updateElement(BrasaRexObject element) {
        if (element == null) {
            LogCp.e(LOG_TAG, "Element to update is null...");
        }
    }

    /**
     * Has no effect before initListView has created the layout manager.
     */
    public void setScrollEnabled(boolean enabled) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(enabled);
        }
    }

    /**
     * The views are null before onCreateView, so each one is checked. Every button also needs
     * orders not disabled by the activity.
     */
    public void livePriceListUpdated() {
        if (newOrderLayout != null) {
            newOrderLayout.setVisibility(showNewOrders && !activity.ordersDisabled()
                    ? View.VISIBLE : View.GONE);
        }
        if (newReserveOrderLayout != null) {
            // The reserve button also needs the "RESERVATION" module and a new-order text equal to
            // the new_order string. newOrderText must therefore be non-null when showNewOrders is
            // true.
            newReserveOrderLayout.setVisibility(showNewOrders && !activity.ordersDisabled()
                    && activity.hasModule("RESERVATION")
                    && (newOrderText.equals(getString(R.string.new_order)))
                    ? View.VISIBLE : View.GONE);
        }
        if (newJointOrderLayout != null) {
            newJointOrderLayout.setVisibility(showNewJointOrder && !activity.ordersDisabled()
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void setStyles(View view) {
        setFontFamilyStyles(view);
        setButtonStyles(view);
    }

    private void setButtonStyles(View view) {
        int colorStateList, primaryColorAlpha, colorPressedState;
        Drawable drawableStateList, disabled, pressed;

        // A non-empty skin colour drives every state colour, with pressed and disabled shades
        // derived from it. Otherwise fixed resource colours are used and colorPressedState is 0.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorStateList = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
            drawableStateList = activity.createDrawableButton(xmlSkin.getModuleProfileColor(), xmlSkin.getModuleProfileColor());
            pressed = activity.createDrawableButton(colorPressedState = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor()), colorPressedState);
            disabled = activity.createDrawableButton(primaryColorAlpha = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor()), primaryColorAlpha);
        } else {
            colorStateList = getResources().getColor(R.color.orders_main_color);
            drawableStateList = activity.createDrawableButton(getResources().getColor(R.color.orders_main_color), getResources().getColor(R.color.orders_main_color));
            pressed = activity.createDrawableButton(getResources().getColor(R.color.orders_main_color_alpha3), getResources().getColor(R.color.orders_main_color_alpha3));
            disabled = activity.createDrawableButton(getResources().getColor(R.color.orders_main_color_alpha3), getResources().getColor(R.color.orders_main_color_alpha3));
            colorPressedState = 0;
        }
        // The four filter buttons share the same pressed, normal and disabled drawables, each
        // passed to its own state list built here.
        StateListDrawable stateListDrawableOrdersListOrdersLayout = activity.setStateListDrawable(pressed, drawableStateList, disabled);
        view.findViewById(R.id.ordersListOrdersLayout).setBackground(stateListDrawableOrdersListOrdersLayout);

        StateListDrawable stateListDrawableBudgetsLayout = activity.setStateListDrawable(pressed, drawableStateList, disabled);
        view.findViewById(R.id.ordersListBudgetsLayout).setBackground(stateListDrawableBudgetsLayout);

        StateListDrawable stateListDrawableSentLayout = activity.setStateListDrawable(pressed, drawableStateList, disabled);
        view.findViewById(R.id.ordersListSentLayout).setBackground(stateListDrawableSentLayout);

        StateListDrawable stateListDrawableDraftLayout = activity.setStateListDrawable(pressed, drawableStateList, disabled);
        view.findViewById(R.id.ordersListDraftLayout).setBackground(stateListDrawableDraftLayout);

        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.ordersListCheckOrders),
                getResources().getDrawable(R.drawable.ic_list_selector_active), getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive), colorStateList, colorStateList, colorStateList);

        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.ordersListCheckBudgets),
                getResources().getDrawable(R.drawable.ic_list_selector_active), getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive), colorStateList, colorStateList, colorStateList);

        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.ordersListCheckSent),
                getResources().getDrawable(R.drawable.ic_list_selector_active), getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive), colorStateList, colorStateList, colorStateList);

        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.ordersListCheckDraft),
                getResources().getDrawable(R.drawable.ic_list_selector_active), getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive), colorStateList, colorStateList, colorStateList);

        // Search bar icons colors
        int colorSearchBarIcon;
        if (!xmlSkin.getSearchBarIconColor().isEmpty()) {
            colorSearchBarIcon = activity.rgbaToColor(xmlSkin.getSearchBarIconColor());
        } else {
            colorSearchBarIcon = this.activity.getResources().getColor(R.color.product_search_bar_default_icon_color);
        }
        activity.paintStateListDrawableLeft((EditText) view.findViewById(R.id.ordersListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active), getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active), colorStateList, colorStateList, colorSearchBarIcon);

        // Search bar background color
        Drawable drawableTransparent = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), colorStateList);
        activity.paintStateEditText(view.findViewById(R.id.ordersListSearchBarLayout), drawableTransparent, drawableTransparent);

        // Highlight colour is set only in the skin branch, where colorPressedState is a derived
        // colour. The default branch leaves the field's own highlight.
        if (colorPressedState != 0) {
            ((EditText) view.findViewById(R.id.ordersListSearch)).setHighlightColor(colorPressedState);
        }
        ((EditText) view.findViewById(R.id.ordersListSearch)).setHintTextColor(colorStateList);

        // Tabs colors
        activity.paintTabStyle(ordersListLeftTab, colorStateList);
        activity.paintTabStyle(view.findViewById(R.id.ordersListLeftTabText), colorStateList);
        activity.paintTabStyle(ordersListRightTab, colorStateList);
        activity.paintTabStyle(view.findViewById(R.id.ordersListRightTabText), colorStateList);

        // Add layouts
        ((GradientDrawable)
                ((DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) view.findViewById(R.id.newOrderLayout).getBackground())
                                .getConstantState()).getChildren()[0]).setColor(colorStateList);
        // The colour change just above needs newOrderLayout's background to be a StateListDrawable
        // whose first child is a GradientDrawable, or the casts throw. The same applies to the
        // joint and reserve layouts below.
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.addNewTextView),
                "fonts/sf-ui-display-regular-webfont.ttf");

        ((GradientDrawable)
                ((DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) view.findViewById(R.id.newJointOrderLayout).getBackground())
                                .getConstantState()).getChildren()[0]).setColor(colorStateList);
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.addNewJointOrderTextView),
                "fonts/sf-ui-display-regular-webfont.ttf");

        ((GradientDrawable)
                ((DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) view.findViewById(R.id.newReserveOrderLayout).getBackground())
                                .getConstantState()).getChildren()[0]).setColor(colorStateList);
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.addNewReserveOrderTextView),
                "fonts/sf-ui-display-regular-webfont.ttf");
    }

    /**
     * A default text colour and fonts are applied to the whole tree first. Then the tab,
     * select-all and counter texts get the semibold font.
     */
    private void setFontFamilyStyles(View view) {
        this.activity.setTextViewStyles((ViewGroup) view, activity.getResources().getColor(R.color.orders_main_color));
        setSpecificXmlSkinFonts(view);
    }

    private void setSpecificXmlSkinFonts(View view) {
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.ordersListLeftTabText), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.ordersListRightTabText), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.ordersListSelectAllText), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.ordersListCount), "fonts/sf-ui-display-semibold-webfont.ttf");
    }

    @Override
    public void updateDate(String date, long timestamp) {
        // currentTime was set by updateTimeValue when the picker opened. The chosen bound is
        // stored, its label entry 2 or 3 is replaced by the formatted date, and a search runs.
        // With DATE_TODAY no bound changes, but the search still runs.
        if (currentTime == DATE_START) {
            ordersFilter.setDate(timestamp);
            timeItems.set(2, AppUtils.timestampToStringDate(timestamp));
        } else if (currentTime == DATE_END) {
            ordersFilter.setDateEnd(timestamp);
            timeItems.set(3, AppUtils.timestampToStringDate(timestamp));
        }
        performSearch(searchEditText);
    }

    /**
     * The three-argument date callback, cancel and reset do nothing here, so cancelling a picker
     * leaves the filter and labels as they were.
     */
    @Override
    public void updateDate(String date, long timestamp, long addedTimestamp) {

    }

    @Override
    public void cancelDate() {

    }

    @Override
    public void resetDate() {

    }

    /**
     * Sets the total that the counter and pagination compare against. It needs to be set for the
     * current search for pagination to stop at the right row count.
     */
    public void setTotalSearchResults(int totalSearchResults) {
        this.totalSearchResults = totalSearchResults;
    }

    public int getTotalSearchResults() {
        return totalSearchResults;
    }

    /**
     * Reports the page the next task should fetch: 0 after a new search, one more after each
     * paginate.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the live filter object, not a copy, so changes made through it affect later
     * searches.
     */
    public OrdersFilter getOrdersFilter() {
        return ordersFilter;
    }

    /**
     * Returns the live row list. setListElements swaps the reference that later searches clear and
     * append to.
     */
    public List<BrasaRexObject> getListElements() {
        return listElements;
    }

    public void setListElements(List<BrasaRexObject> listElements) {
        this.listElements = listElements;
    }

    public void setOrdersFilter(OrdersFilter ordersFilter) {
        this.ordersFilter = ordersFilter;
    }

    /**
     * Contract the host must meet, checked in onAttach. It runs the named tasks, handles selection
     * and product navigation, supplies field visibility and format, and carries out the order
     * actions confirmed here.
     */
    public interface OrdersListFragmentListener {
        boolean isFieldHidden(String object, String field, boolean rename);

        String getFieldFormat(String object, String field);

        void orderSelected(Order order);

        /**
         * Receives task names such as "getOrders", "getOrdersByProduct", "newOrder", "newOffer",
         * "newJointOrder" and "newReserveOrder", together with this fragment and a flag that this
         * fragment sets to true for the product tasks.
         */
        void executeAsyncTask(Fragment fragment, String taskString, boolean ignoreContainer);

        /**
         * Called after every loadList, for first pages as well as added pages.
         */
        void listLoaded();

        void goToProduct(ProductPrimary product, FragmentManager fragmentManager);

        void itemUnselected();

        boolean isOffersList();

        void removeOptionSelected(BrasaRexObject object);

        void copyOptionSelected(BrasaRexObject object);

        void convertToOrderOptionSelected(BrasaRexObject object);

        void convertToJointOptionSelected(BrasaRexObject object);

        void reopenOptionSelected(BrasaRexObject object);

        /**
         * Called from onActivityCreated after the first search or reload has been started.
         */
        void ordersListCreated();
    }
}
