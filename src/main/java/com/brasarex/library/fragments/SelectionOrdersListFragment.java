/*
 * Shows a dialog that lists one client's orders with a search box, infinite-scroll paging and row
 * selection, and hands the chosen order tokens back to a host. The host is the parent fragment if
 * there is one, otherwise the activity, and implements SelectionOrdersListFragmentListener. It
 * supplies the client, runs the "getOrders" async task for this fragment and receives the saved
 * tokens. performSearch and paginate set currentPage and isPagination and then start that task.
 * Results come back through setTotalSearchResults and setOrders or addListElements, which read
 * isPagination to replace or append rows. onAttach must bind the listener before onCreateView, and
 * onCreate must read the arguments before the adapter and skin styling use them.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.SelectionOrdersListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Its view is built in onCreateView and its window is configured in onCreateDialog; selection is
 * committed only by the save button.
 */
public class SelectionOrdersListFragment extends DialogFragment {

    public static final String LOG_TAG = "SelectionOrdersListFr";
    private XMLSkin xmlSkin;

    private boolean isMultiple;
    /**
     * Tokens of the chosen orders, taken from the arguments. addListElements reads it to mark
     * rows, and saveSelectedOrders edits it in place and passes that same list to the listener.
     */
    private ArrayList<String> selectedOrders;

    private static final String INTENT_EXTRA_SELECTED_ORDERS = "selectedOrders";
    private static final String INTENT_EXTRA_IS_MULTIPLE = "isMultiple";

    /**
     * Zero-based page index. performSearch resets it to 0, paginate increments it before each
     * further request, and getCurrentPage exposes it.
     */
    private int currentPage;

    // Views
    private RecyclerView listView;
    private TextView emptyListText;
    private LockableScrollLinearLayoutManager layoutManager;
    private SelectionOrdersListFragmentAdapter listAdapter;
    /**
     * The adapter is built on this same instance in initListView, so it is only ever cleared and
     * refilled, never reassigned.
     */
    private ArrayList<BrasaRexObject> listElements;
    private EditText searchEditText;
    private ImageButton searchClear;
    private Button saveButton;
    private Button cancelButton;
    private MyActivity activity;

    // Search info
    private OrdersFilter ordersFilter;

    // Statistics info
    private boolean isPagination;
    /**
     * Total hit count reported for the whole search; paginate compares it with the loaded row
     * count to decide whether to stop.
     */
    private int totalSearchResults;

    private SelectionOrdersListFragment.SelectionOrdersListFragmentListener listener;

    /**
     * Packs the skin, the tokens and the mode into the arguments so onCreate can read them back,
     * also after the fragment is recreated. The skin key "xmlSkin" is a literal in both places, so
     * the two sites must be kept in sync.
     */
    public static SelectionOrdersListFragment newInstance(XMLSkin xmlSkin, ArrayList<String> selectedOrders, boolean isMultiple) {
        SelectionOrdersListFragment fragment = new SelectionOrdersListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putStringArrayList(INTENT_EXTRA_SELECTED_ORDERS, selectedOrders);
        args.putBoolean(INTENT_EXTRA_IS_MULTIPLE, isMultiple);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializing listener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MyActivity, because the styling code calls its paint and
        // font helpers.
        activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener. If the chosen host
        // does not implement the interface, attaching fails with ClassCastException before any
        // view exists.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SelectionOrdersListFragment.SelectionOrdersListFragmentListener) {
                listener = (SelectionOrdersListFragment.SelectionOrdersListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + SelectionOrdersListFragment.SelectionOrdersListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof SelectionOrdersListFragment.SelectionOrdersListFragmentListener) {
                listener = (SelectionOrdersListFragment.SelectionOrdersListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + SelectionOrdersListFragment.SelectionOrdersListFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults (xmlSkin and selectedOrders null,
        // isMultiple false), and only a warning is logged.
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // A missing key reads as false, which means single selection.
            isMultiple = args.getBoolean(INTENT_EXTRA_IS_MULTIPLE);
            selectedOrders = args.getStringArrayList(INTENT_EXTRA_SELECTED_ORDERS);
        } else {
            Log.w(LOG_TAG, "Entering without arguments!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.template_fragment, null, false);

        ColorDrawable dialogColor = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives a faint translucent gray behind the content.
        dialogColor.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(dialogColor);
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width and height come from dimension resources converted to pixels, and the dialog
        // is centered.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        // Tapping outside closes the dialog like Cancel, so nothing is saved.
        dialog.setCanceledOnTouchOutside(true);

        // Keeps the soft keyboard closed when the dialog first appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Generate view from inflater
        View view = inflater.inflate(R.layout.selection_orders_list_fragment, container, false);

        // References to view elements
        searchEditText = (EditText) view.findViewById(R.id.selectionListSearch);            // Search view
        searchClear = (ImageButton) view.findViewById(R.id.searchClear);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the query. Other actions return false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers, so one press runs one search. Consuming it
                // also stops Enter from inserting a newline.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update search value with new string
                searchValueChanged(s);
                // Hide or show icon
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // unused
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear searchEditText to default state
                searchEditText.setText("");
                // Reopens the keyboard so the user can type a new query straight away.
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        saveButton = (Button) view.findViewById(R.id.selectionListSave);
        cancelButton = (Button) view.findViewById(R.id.selectionListCancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving must happen before dismiss so the listener receives the tokens while the
                // fragment is still attached.
                saveSelectedOrders();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (RecyclerView) view.findViewById(R.id.selectionListView);
        emptyListText = (TextView) view.findViewById(R.id.emptyView);

        // Init Data && Init Orders results list
        listElements = new ArrayList<>();

        // Create search filter
        ordersFilter = new OrdersFilter(OrdersFilter.PROFILE_ORDER_TYPES, activity);
        // Relies on onAttach having bound the listener. If getClientObject returns null, getId
        // throws here.
        ordersFilter.setClientId(listener.getClientObject().getId());

        // Build our ListView
        initListView();

        // Must run after saveButton and cancelButton are looked up, since it restyles those
        // fields.
        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Every element must be an Order. The loaded rows set their own tokens in selectedOrders, so a
     * token that is not in listElements (a page not loaded, a row left out by the search) is kept;
     * in single mode a selected row replaces it.
     */
    private void saveSelectedOrders() {
        // Example in multiple mode: selectedOrders is [A, C], and the loaded rows are A
        // (unselected) and B (selected). A is removed, and B is removed then added, giving [C, B].
        // In single mode B's turn clears the list, giving [B].
        for(BrasaRexObject el : listElements) {
            Order order = (Order) el;
            // Removing first means a row that stays selected is re-added once rather than
            // duplicated.
            selectedOrders.remove(order.getToken());
            if (order.isSelected()) {
                if (!isMultiple) selectedOrders.clear();
                selectedOrders.add(order.getToken());
            }
        }

        listener.saveSelectedOrders(selectedOrders);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so the filter and adapter already exist. The
        // first search runs only while the list is empty.
        if (listElements == null || listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListView() {
        // ListView
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // LockableScrollLinearLayoutManager's position queries drive the paging checks below.
        listView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        listView.addItemDecoration(divider);

        // Add a infinite scroll listener to listView:
        listView.clearOnScrollListeners();
        // A page is requested when scrolling settles with the last row visible.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private boolean completed = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                currentVisibleItemCount = visibleItemCount;
                // Example: the first visible row is 12, 8 rows are visible and there are 20 items;
                // 12 + 8 = 20, so the end has been reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    completed = true;
                    LogCp.d(LOG_TAG, "Scroll COMPLETED!...");
                } else {
                    completed = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                this.currentScrollState = newState;
                // Resetting completed means one idle event at the bottom starts one page request.
                // Another needs a new scroll that reaches the end again.
                if (this.isScrollStopped() && completed) {
                    LogCp.d(LOG_TAG, "Scroll stopped & completed!...");
                    completed = false;
                    paginate();
                }
            }

            private boolean isScrollStopped() {
                // A visible count of zero (an empty list) never counts as stopped, so an empty
                // result does not trigger paging.
                return this.currentVisibleItemCount > 0 && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });

        // Load menu to list
        listAdapter = new SelectionOrdersListFragmentAdapter(xmlSkin, getContext(), listElements, isMultiple);
        // The adapter receives isMultiple so rows can enforce single or multiple selection.
        listView.setAdapter(listAdapter);
    }

    private void searchValueChanged(CharSequence s) {
        // The text is trimmed and escaped before it is stored. Whitespace-only input becomes an
        // empty search value.
        ordersFilter.setSearchValue(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(s.toString().trim()));
    }

    private boolean checkPaginationFinished(ArrayList<BrasaRexObject> searchResults, int totalSearchResults) {
        // Exact equality: 40 loaded of 40 stops paging. Before any total is set, an empty list and
        // a total of 0 also count as finished.
        return searchResults.size() == totalSearchResults;
    }

    private void paginate() {
        if (checkPaginationFinished(listElements, totalSearchResults)) {
            LogCp.d(LOG_TAG, "All elements loaded - pagination cancelled");
            return;
        }
        // Tells addListElements to append this page. It clears the flag again after each delivery.
        isPagination = true;
        currentPage++;
        // forceReload is false for both paging and new searches.
        listener.executeAsyncTask(SelectionOrdersListFragment.this, "getOrders", false);
    }


    /**
     * Launches the getOrders task with the current filter.
     */
    public void performSearch() {
        AppUtils.hideSoftKeyboard(getView(), getContext());
        // Starting again at page 0 with appending off makes the next delivery replace the list.
        currentPage = 0;
        isPagination = false;
        listener.executeAsyncTask(SelectionOrdersListFragment.this, "getOrders", false);
    }

    /**
     * On a new search the list is cleared and refilled in place rather than reassigned, because the
     * adapter holds this same list instance; a page loaded by pagination is appended instead. Rows
     * whose token is in selectedOrders are marked selected, so
     * earlier choices survive a reload.
     */
    public void addListElements(List<BrasaRexObject> elements) {
        if (!isPagination) {
            listElements.clear();
        }
        // The reset after every delivery means a later delivery without a new paginate call
        // replaces the list.
        isPagination = false;
        listElements.addAll(elements);
        // Every token is checked against every row, including rows loaded earlier. Rows are only
        // ever set to selected here, never cleared.
        for(String selected : selectedOrders) {
            for(BrasaRexObject el : listElements) {
                Order order = (Order) el;
                if (selected.equals(order.getToken())) {
                    order.setSelected(true);
                }
            }
        }
        // The whole data set is refreshed because rows may have been both replaced and re-marked.
        listAdapter.notifyDataSetChanged();
        // Hide/Show textView empty
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the orders are used; the expenses, stats and date range are ignored.
     */
    public void setOrders(List<BrasaRexObject> orders, List<BrasaRexObject> expensesList, Map<String, Double> stats, String startDate, String endDate) {
        addListElements(orders);
    }

    public OrdersFilter getOrdersFilter() {
        return ordersFilter;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Must be set for the current search before paging, because paginate compares against it.
     */
    public void setTotalSearchResults(int totalSearchResults) {
        this.totalSearchResults = totalSearchResults;
    }

    /**
     * SKIN METHODS
     **/
    private void setXmlSkinStyles(View view) {

        // These three colors come from the skin's profile color when it is set, otherwise from the
        // app's client color resources.
        int moduleColor;
        int buttonDisabled;
        int colorPressed;

        // Get Module Colors from XMLSkin
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // The disabled and pressed variants are derived from the same skin color string.
            moduleColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            buttonDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            colorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            moduleColor = getResources().getColor(R.color.client_main_color);
            buttonDisabled = getResources().getColor(R.color.client_button_disabled_color);
            colorPressed = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // TextViews
        activity.setTextViewStyles((ViewGroup) view, activity.getResources().getColor(R.color.client_main_color));

        // searchEditText:
        activity.paintStateListDrawableLeft((EditText) view.findViewById(R.id.selectionListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_normal),
                moduleColor, moduleColor, buttonDisabled);

        // Background of searchEditText
        Drawable searchBg = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), moduleColor);
        // The search bar uses the same drawable for both of its states: a transparent fill edged
        // in the module color.
        activity.paintStateEditText(view.findViewById(R.id.selectionSearchBarLayout), searchBg, searchBg);
        ((EditText) view.findViewById(R.id.selectionListSearch)).setHighlightColor(moduleColor);
        ((EditText) view.findViewById(R.id.selectionListSearch)).setHintTextColor(moduleColor);

        // Save Button:
        saveButton.setBackground(activity.setStateListDrawable(
                // Enabled state:
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleColor),
                // Pressed state:
                activity.createDrawableButton(moduleColor, moduleColor),
                // Focused state:
                activity.createDrawableButton(colorPressed, colorPressed),
                // Disabled state:
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), buttonDisabled)));

        // Cancel Button:
        cancelButton.setBackground(activity.setStateListDrawable(
                // Enabled state:
                activity.createDrawableButton(colorPressed, colorPressed),
                // Pressed state:
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleColor),
                // Focused state:
                activity.createDrawableButton(colorPressed, colorPressed),
                // Disabled state:
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), buttonDisabled)));


        // Save and Cancel get the same four text colors with the first two swapped, mirroring
        // their swapped enabled and pressed backgrounds.
        saveButton.setTextColor(activity.setColorListState(moduleColor, getResources().getColor(R.color.white), moduleColor, buttonDisabled));

        cancelButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), moduleColor, moduleColor, buttonDisabled));

        // The skin's font family is used when it is given. Otherwise both buttons load a bundled
        // TTF asset.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            // Font.TTF
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * Interface to be implemented by the parent fragment or activity
     */
    public interface SelectionOrdersListFragmentListener {
        /**
         * Its id becomes the client filter for every search.
         */
        ClientObject getClientObject();
        /**
         * Called with "getOrders" and this fragment for both new searches and further pages.
         */
        void executeAsyncTask(Fragment fragment, String asyncTaskName, boolean forceReload);
        /**
         * Receives the updated token list when Save is pressed.
         */
        void saveSelectedOrders(List<String> selectedOrders);
    }

}
