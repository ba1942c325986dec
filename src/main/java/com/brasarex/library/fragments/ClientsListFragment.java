/*
 * Shows a searchable, paged list of clients, addresses or contacts, plus a second tab that hosts a
 * RoutesListFragment, and works as a plain or a dialog fragment. It does not fetch data itself:
 * performSearch and paginate update the ClientsFilter and the page counter, then ask the listener
 * (the parent fragment if there is one, else the host activity) to run executeAsyncTask. Results
 * come back in through addListElements and setTotalSearchResults, and loadList then redraws the
 * RecyclerView and the count label. listElements is the same object the ClientsListAdapter was
 * built with, so rows are changed in place and followed by a notify call. Around-me mode swaps in
 * a nearby subset and keeps a backup to restore, and selectedIndex tracks the highlighted row
 * alongside the adapter.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.ClientsFilter;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ClientsListAdapter;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's listener so ClientsListAdapter can ask isFieldHidden; the question is
 * passed on unchanged to this fragment's own listener.
 */
public class ClientsListFragment extends DialogFragment implements ClientsListAdapter.ClientsListAdapterListener {

    private static final String LOG_TAG = "ClientsListFragment";

    /**
     * Argument keys read in onCreate. newInstance never writes the footer key, so showFooter keeps
     * its onAttach value of false unless other code adds it to the arguments.
     */
    private static final String INTENT_EXTRA_SHOW_FOOTER = "showFooter";
    private static final String INTENT_EXTRA_SHOW_HEADER = "showHeader";
    private static final String INTENT_EXTRA_SHOW_SELECTION_LIST = "isSelectionList";
    private static final String INTENT_EXTRA_AROUND_ME = "intentExtraAroundMe";

    /**
     * Host activity, cast in onAttach; a host that is not a MyActivity throws ClassCastException
     * there. Used for styling, fonts, module checks and inflaters.
     */
    private MyActivity activity;

    private LockableScrollLinearLayoutManager layoutManager;
    protected ClientsListAdapter listAdapter;
    private RecyclerView listView;

    /**
     * Rows on screen. initListView hands this same list object to the adapter, so every change
     * uses clear/addAll on it and is followed by a notify call.
     */
    protected ArrayList<BrasaRexObject> listElements;
    /**
     * Full result rows copied when around-me mode turns on, so aroundMeFinished can put them back.
     */
    protected ArrayList<BrasaRexObject> listElementsBackup;
    /**
     * Total matching results as set through setTotalSearchResults; it is compared with
     * listElements.size() to decide whether another page exists and is shown in the count label.
     */
    protected int totalSearchResults;
    protected int totalSearchResultsBackup;

    /**
     * Index of the selected row, or -1 for none; kept equal to the adapter's selected item by
     * selectItem and unselectItem.
     */
    private int selectedIndex;
    /**
     * Zero-based page number: set to 0 by clearSearchData on each new search and raised by one in
     * paginate, and read back through getCurrentPage.
     */
    private int currentPage;

    private EditText searchEditText;
    private ImageButton searchClear;

    /**
     * Labels for the order-by drop-down: name, code and score always, and city only while the list
     * type is clients.
     */
    private ArrayList<String> orderByItems;

    private ClientsListFragmentListener listener;

    private ClientsFilter clientsFilter;

    /**
     * Mirrors of the three filter check icons. clientsEvent and prospectusEvent keep clients and
     * prospectus from both being false.
     */
    private boolean clients;
    private boolean prospectus;
    private boolean indirectClients;

    private boolean showFooter;
    private boolean showHeader;
    private boolean aroundMe;
    private boolean isSelectionList;

    /**
     * True from paginate until loadNextPageList runs; loadList uses it to choose between appending
     * a page and redrawing a new list.
     */
    private boolean isPagination;
    /**
     * Set when a requested page comes back empty, which ends paging until the next search resets
     * it.
     */
    private boolean lastPageEmpty;
    /**
     * When true the fragment opens on the routes tab instead of the list tab.
     */
    private boolean showRoutes;

    private ViewGroup loadingLayout;

    private ViewGroup leftTab;
    /**
     * Tab selection kept across onConfigurationChanged and applied to the tab views in
     * onCreateView.
     */
    private boolean leftTabSelected;
    private TextView rightTab;
    private boolean rightTabSelected;

    /**
     * Created the first time the routes tab is shown and reused after that; null until then, which
     * turns the route methods below into no-ops.
     */
    private RoutesListFragment routesListFragment;

    /**
     * One of "clients", "addresses" or "contacts"; it picks the tab label, the order-by items, the
     * cast used in updateElement and the type sent with each search.
     */
    private String listType;
    /**
     * Read from the arguments in onCreate (default 0) and only handed out through getClientId.
     */
    private long clientId;

    private XMLSkin xmlSkin;

    private DividerItemDecoration itemDecoration;

    /**
     * Skin module colour when the skin defines one, else the default client colour; set in
     * setXmlSkinStyles and used for the tabs and search bar.
     */
    private int profileColor;

    /**
     * Packs the display options and the skin into the arguments. The list type and client id are
     * not set here, so onCreate falls back to "clients" and 0 for them.
     */
    public static ClientsListFragment newInstance(XMLSkin xmlSkin, boolean showHeader, boolean isSelectionList, boolean aroundMe, boolean showRoutes) {
        ClientsListFragment fragment = new ClientsListFragment();

        Bundle args = new Bundle();
        args.putBoolean("showRoutes", showRoutes);
        args.putBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
        args.putBoolean(INTENT_EXTRA_SHOW_SELECTION_LIST, isSelectionList);
        args.putBoolean(INTENT_EXTRA_AROUND_ME, aroundMe);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Finds the listener: a parent fragment when nested, otherwise the host context, throwing
     * ClassCastException when it does not implement ClientsListFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ClientsListFragmentListener))
                throw new ClassCastException(getParentFragment().getClass()
                        .toString() + " must implement " + ClientsListFragmentListener.class.toString());
            this.listener = (ClientsListFragmentListener) getParentFragment();

        } else {
            if (!(context instanceof ClientsListFragmentListener))
                throw new ClassCastException(context.getClass()
                        .toString() + " must implement " + ClientsListFragmentListener.class.toString());
            this.listener = (ClientsListFragmentListener) context;
        }

        // Defaults applied on every attach, before onCreate reads the arguments over them. New
        // empty lists mean onActivityCreated normally starts with a fresh search.
        showFooter = false;
        showHeader = true;
        aroundMe = false;
        listElements = new ArrayList<>();
        listElementsBackup = new ArrayList<>();
        selectedIndex = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any key missing from the arguments keeps the onAttach default for that field; with no
        // arguments at all, listType stays null and onCreateView's equals call would throw.
        super.onCreate(savedInstanceState);

        //Getting args
        Bundle args = getArguments();
        if (args != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            listType = args.getString("clientsListType", "clients");
            clientId = args.getLong("client_id", 0L);
            showFooter = args.getBoolean(INTENT_EXTRA_SHOW_FOOTER, showFooter);
            showHeader = args.getBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
            isSelectionList = args.getBoolean(INTENT_EXTRA_SHOW_SELECTION_LIST, isSelectionList);
            aroundMe = args.getBoolean(INTENT_EXTRA_AROUND_ME, aroundMe);
            showRoutes = args.getBoolean("showRoutes", showRoutes);
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        }

        // Restore the filters
        clientsFilter = new ClientsFilter(0);
        // The filter is rebuilt and filled from saved client settings; configSearchEvent and
        // configSpinner later copy its search value and order-by name into the views.
        clientsFilter.restoreClientFiltersFromSpClientsSettings(getContext());

        // Exactly one tab starts selected; onCreateView reads these flags and fires the matching
        // tab event.
        leftTabSelected = !showRoutes;
        rightTabSelected = showRoutes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order of the calls below matters: initListView creates listAdapter, which the search
        // and tab events use, and initOrderByItems must run before configSpinner builds its
        // adapter from orderByItems.
        final View view = inflater.inflate(R.layout.clients_list_fragment, container, false);

        loadingLayout = view.findViewById(R.id.loadingLayout);

        leftTab = view.findViewById(R.id.clientListLeftTab);
        rightTab = view.findViewById(R.id.clientListRightTab);

        leftTab.setSelected(leftTabSelected);
        rightTab.setSelected(rightTabSelected);

        // Any list type other than the three known ones shows the clients label.
        if (listType.equals("clients")) {
            ((TextView)leftTab.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.clients));
        } else if (listType.equals("addresses")) {
            ((TextView)leftTab.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.addresses));
        } else if (listType.equals("contacts")) {
            ((TextView)leftTab.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.contacts));
        } else {
            ((TextView)leftTab.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.clients));
        }

        leftTab.setOnClickListener(v -> leftTabEvent(view));

        // Without the ROUTES module the right tab has no click listener and is hidden with
        // INVISIBLE, so it keeps its space in the layout.
        if (activity.hasModule("ROUTES")) {
            rightTab.setOnClickListener(v -> rightTabEvent(view));
        } else {
            rightTab.setVisibility(View.INVISIBLE);
        }

        // Hiding the header also hides the tab strip, leaving only the list and its controls.
        if (!showHeader) {
            view.findViewById(R.id.clientListHeaderLayout)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.clientListTab)
                    .setVisibility(View.GONE);
        }

        listView = view.findViewById(R.id.clientListView);
        initListView();

        configSearchEvent(view);

        configPopupMenu(view);

        initOrderByItems(listType);
        configSpinner(view);

        setXmlSkinStyles(view);

        // Fires the event for whichever tab is already selected so its content is shown and the
        // listener is told; on the routes tab this also creates the RoutesListFragment.
        if (rightTab.isSelected()) {
            rightTabEvent(view);
        } else {
            leftTabEvent(view);
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Applies only when the fragment is shown as a dialog: the title bar is removed and the
        // soft keyboard stays hidden when it opens.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With rows already present they are redrawn, the stored selection is applied again and
        // the listener is asked for all orders; otherwise a first search runs using the search
        // text restored from the filter.
        if (listElements != null && !listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List has elements, loading list...");
            loadList();
            listAdapter.setSelectedItem(selectedIndex);
            listAdapter.notifyItemChanged(selectedIndex);
            listener.getAllOrders();
        } else {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch(searchEditText);
        }

        // Called after either path, so the listener learns the list exists whether or not a search
        // was started.
        listener.clientsListCreated();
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

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LogCp.d(LOG_TAG, "onConfigurationChanged called!");

        // Saves the current tab selection so a view rebuilt later shows the same tab.
        leftTabSelected = leftTab.isSelected();
        rightTabSelected = rightTab.isSelected();
    }

    /**
     * Detaching and then attaching the routes fragment in one transaction makes it rebuild its
     * view; nothing happens when the routes tab was never opened.
     */
    public void reconfigureFragments(FragmentTransaction transaction) {
        if (routesListFragment != null) {
            transaction.detach(routesListFragment);
            transaction.attach(routesListFragment);
        }
    }

    private void configSearchEvent(final View view) {
        // All three type filters start on, matching the check icons selected further down.
        clients = true;
        prospectus = true;
        indirectClients = true;

        // A tap anywhere on the search bar focuses the text field and opens the keyboard, not just
        // a tap on the field itself.
        view.findViewById(R.id.clientListSearchBarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.requestFocus();
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        searchEditText = view.findViewById(R.id.clientListSearch);
        searchClear = view.findViewById(R.id.searchClear);

        // This text is set before the TextWatcher below is added, so it does not change the clear
        // button's visibility.
        searchEditText.setText(clientsFilter.getSearchValue());

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions are left
                // to the default handling by returning false.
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
                // Handles Enter from a hardware keyboard on key up, so one press triggers one
                // search rather than one per down and up event.
                if ((event.getAction() == KeyEvent.ACTION_UP)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    LogCp.d(LOG_TAG, "performSearch with hardware keyboard!");
                    performSearch((EditText) v);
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
                // The clear button is shown only while the field has text; an empty field hides
                // it.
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

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not start a search; the next search action or filter
                // change uses the empty text.
                resetSearch();
            }
        });

        view.findViewById(R.id.clientListCheckClient).setSelected(true);
        view.findViewById(R.id.clientListCheckProspect).setSelected(true);
        view.findViewById(R.id.clientListCheckIndirect).setSelected(true);

        view.findViewById(R.id.clientListClientLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientsEvent(view.findViewById(R.id.clientListCheckClient));
            }
        });

        view.findViewById(R.id.clientListProspectLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prospectusEvent(view.findViewById(R.id.clientListCheckProspect));
            }
        });

        // The around-me layout only tells the listener; its check icon is changed through
        // updateAroundMeSelection, not here.
        view.findViewById(R.id.clientListAroundLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.aroundMeEvent();
            }
        });

        view.findViewById(R.id.clientListIndirectLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indirectEvent(view.findViewById(R.id.clientListCheckIndirect));
            }
        });

    }

    /**
     * The popup is built anew on each tap. Its first three entries switch the list type and its
     * fourth entry and separator are hidden.
     */
    private void configPopupMenu(View view) {
        ImageView moreImage = view.findViewById(R.id.clientListMore);
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.list_popup, null, false);
                final PopupWindow pw = new PopupWindow(popupView,
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_width),
                        (int) getContext().getResources().getDimension(R.dimen.list_popup_height), true);

                // The label is set on the list tab's text view, then the search for the new type
                // runs and the popup closes.
                popupView.findViewById(R.id.popupTextView1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView)view.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.clients));
                        searchClientsEvent();
                        pw.dismiss();
                    }
                });

                popupView.findViewById(R.id.popupTextView2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView)view.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.addresses));
                        searchAddressesEvent();
                        pw.dismiss();
                    }
                });
                popupView.findViewById(R.id.popupTextView3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView)view.findViewById(R.id.clientListLeftTabText)).setText(getString(R.string.contacts));
                        searchContactsEvent();
                        pw.dismiss();
                    }
                });
                popupView.findViewById(R.id.popupTextView4).setVisibility(View.GONE);
                popupView.findViewById(R.id.separator3).setVisibility(View.GONE);

                setPopupFonts(popupView);

                // Focusable and outside-touchable together with a background drawable let a touch
                // outside the popup close it.
                pw.setFocusable(true);
                pw.setTouchable(true);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
                pw.showAsDropDown(moreImage, (int) getContext().getResources().getDimension(R.dimen.client_list_popup_location_xoff), 0);
            }
        });
    }

    private void setPopupFonts(View view) {
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.popupTextView1), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.popupTextView2), "fonts/sf-ui-display-semibold-webfont.ttf");
        activity.setProfileFontFamily((TextView) view.findViewById(R.id.popupTextView3), "fonts/sf-ui-display-semibold-webfont.ttf");
    }

    /**
     * The city option is added only for the clients type; the three list-type events later add it
     * back or remove it when the type changes.
     */
    private void initOrderByItems(String listType) {
        orderByItems = new ArrayList<>();
        orderByItems.add(getContext().getResources().getString(R.string.order_by_name));
        orderByItems.add(getContext().getResources().getString(R.string.order_by_code));
        orderByItems.add(getContext().getResources().getString(R.string.order_by_score));
        if (listType.equals("clients")) {
            orderByItems.add(getContext().getResources().getString(R.string.city));
        }
    }

    private void configSpinner(final View view) {
        // The TextView acts as a spinner: each tap opens a popup list the width of the label,
        // filled from orderByItems through this one adapter.
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, orderByItems, 0);

        final TextView orderBySpinner = view.findViewById(R.id.clientListSpinner);
        orderBySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on order by spinner!");

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.order_lists_spinner_drop_down_list,
                        (ViewGroup)getActivity().findViewById(R.id.PopUpView));

                final PopupWindow orderListsPopupWindow = new PopupWindow(layout, orderBySpinner.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);

                // ACTION_OUTSIDE arrives because the popup is outside-touchable; the interceptor
                // closes the popup and consumes that touch.
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                orderListsPopupWindow.setContentView(layout);
                orderListsPopupWindow.showAsDropDown(orderBySpinner);

                final ListView orderListsSpinnerDropDownList = layout.findViewById(R.id.orderListsSpinnerDropDownList);
                orderListsSpinnerDropDownList.setAdapter(spinnerAdapter);
                orderListsSpinnerDropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the label changes here; performSearch reads the label back and
                        // turns it into an order value through ClientsFilter.setOrderByValue.
                        String orderListSelected = (String) parent.getItemAtPosition(position);
                        LogCp.d(LOG_TAG, "Order list clicked: " + orderListSelected);

                        orderListsPopupWindow.dismiss();
                        orderBySpinner.setText(orderListSelected);

                        performSearch(searchEditText);
                    }
                });
            }
        });

        // Shows the saved order-by name, so the first search uses the saved order.
        orderBySpinner.setText(clientsFilter.getOrderByName(getActivity()));
    }

    /**
     * Every search first clears the old rows, page counter and selection, then stores order and
     * text in the filter and asks the listener to run the request for the current list type.
     */
    private void performSearch(TextView editText) {
        AppUtils.hideSoftKeyboard(editText, activity);
        clearSearchData();

        LogCp.d(LOG_TAG, "Searching for: " + editText.getText().toString());
        LogCp.d(LOG_TAG, "List type: " + listType);

        // The chosen order is kept only as the label text of the spinner view, so getView must not
        // be null when a search runs.
        String orderBy = ((TextView)getView().findViewById(R.id.clientListSpinner)).getText().toString();
        clientsFilter.setOrderBy(ClientsFilter.setOrderByValue(getContext(), orderBy, listType));

        // The text is trimmed and then escaped for special characters, new lines and quotes before
        // being stored in the filter.
        clientsFilter.setSearchValue(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(editText.getText().toString().trim()));

        listener.performSearchStarted();
        // Passes true for the interface's includeNearCoordinates parameter; the listener decides
        // how the request runs and when results arrive.
        listener.executeAsyncTask(this, listType, true);
    }

    public void refreshList() {
        LogCp.d(LOG_TAG, "Refreshing list...");

        performSearch(searchEditText);
    }

    /**
     * Only updates the filter: showOnlyActive is the inverse of excludeInactive, and routes and
     * client types are replaced. A later search, such as refreshList, applies them.
     */
    public void applyAdvancedFilters(boolean excludeInactive, List<BrasaRexObject> selectedRoute, List<ClientType> selectedClientType) {
        clientsFilter.setShowOnlyActive(!excludeInactive);
        clientsFilter.updateRoutes(selectedRoute);

        clientsFilter.updateClientTypes(selectedClientType);
    }

    private void clearSearchData() {

        // Clearing the shared list empties the adapter's data too, since both refer to the same
        // object.
        if (listElements != null && !listElements.isEmpty()) {
            listElements.clear();
        }

        // Turning aroundMe off means the next aroundMeDone takes a fresh backup of the new results
        // instead of keeping one from an older search.
        aroundMe = false;
        isPagination = false;
        lastPageEmpty = false;
        currentPage = 0;
        // unselectItem tells the listener itemUnselected before clearSearchData is sent to it.
        unselectItem();
        listener.clearSearchData();
    }

    public void resetSearch() {
        // The TextWatcher hides the clear button once the text is empty; the keyboard is opened so
        // a new search can be typed at once.
        searchEditText.setText("");
        AppUtils.showSoftKeyboard(searchEditText, getActivity());
    }

    /**
     * Called after results are added. A pending page is appended without the enter animation;
     * otherwise the whole list is redrawn with it. With 20 rows loaded of 45, the label reads "(20
     * of 45)".
     */
    public void loadList() {
        if (!isPagination)
            loadNewList();
        else
            loadNextPageList();

        refreshResultsCount(listElements.size(), totalSearchResults);

        listener.listLoaded();
    }

    public void updateAroundMeSelection(boolean isSelected) {
        // Needs the fragment's view to exist; getView returns null before onCreateView and after
        // the view is destroyed.
        getView().findViewById(R.id.clientListCheckAround).setSelected(isSelected);
    }

    public void updateAroundMeEnabled(boolean enabled) {
        getView().findViewById(R.id.clientListAroundLayout).setEnabled(enabled);
    }

    /**
     * Replaces the shown rows with the nearby subset, keeping a copy of the full rows and total so
     * aroundMeFinished can restore them. The copy has to be taken before clear(), because clear()
     * empties the same list object the adapter shows. A repeated call while around-me is on (the
     * map reports again after a geocode) keeps the first copy.
     */
    public void aroundMeDone(List<BrasaRexObject> near, boolean aroundMe) {
        if (!this.aroundMe) {
            listElementsBackup = new ArrayList<BrasaRexObject>(listElements);
            totalSearchResultsBackup = totalSearchResults;
        }
        this.aroundMe = aroundMe;

        listElements.clear();
        listElements.addAll(near);
        // The adapter is told about around-me mode before the redraw so rows can be bound for that
        // mode.
        listAdapter.setAroundMe(aroundMe);
        listAdapter.notifyDataSetChanged();

        // The total becomes the backup's row count instead of the search total: with 20 of 45
        // loaded and 3 rows nearby, the label reads "(3 of 20)".
        totalSearchResults = listElementsBackup.size();
        refreshResultsCount(listElements.size(), totalSearchResults);
    }

    /**
     * Expects an earlier aroundMeDone; without one the backup is the empty list from onAttach or
     * an older copy, and the shown rows are replaced by that.
     */
    public void aroundMeFinished(boolean aroundMe) {
        this.aroundMe = aroundMe;

        listElements.clear();
        listElements.addAll(listElementsBackup);
        // Restores the search total saved by aroundMeDone, so paging can resume from the full
        // list.
        totalSearchResults = totalSearchResultsBackup;

        listAdapter.setAroundMe(aroundMe);
        listAdapter.notifyDataSetChanged();

        refreshResultsCount(listElements.size(), totalSearchResults);
    }

    private void initListView() {
        // A layout manager that can block scrolling, used by showLoading and dismissLoading
        // through setScrollEnabled.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        itemDecoration = new DividerItemDecoration(getContext(), 1);
        listView.addItemDecoration(itemDecoration);

        // The adapter gets the shared listElements list and this fragment as its listener; the
        // selection-list flag comes from the arguments.
        listAdapter = new ClientsListAdapter(this, activity, xmlSkin, listElements, false, isSelectionList);
        LogCp.d(LOG_TAG, "Loading list adapter...");
        listView.setAdapter(listAdapter);

        // Taps go to itemClicked with the adapter position.
        listAdapter.setOnItemClickListener((view, position) -> itemClicked(position));

        listAdapter.setOnItemLongClickListener((view, position) -> {
            LogCp.d(LOG_TAG, "Item long clicked!");
            // Long presses go to ClientsActivity when that is the host; under any other host the
            // long press is only consumed by returning true.
            if (getActivity() instanceof ClientsActivity)
                return ((ClientsActivity)getActivity()).longClickOnItem(listElements.get(position));
            else
                return true;
        });

        // Removes older scroll listeners first, so calling initListView again does not stack up
        // paging triggers.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Pages only when the last loaded row is visible and the loaded count is below
                // the total. Around-me mode never pages. With 20 of 45 loaded, reaching row 20
                // asks for page 1.
                if (firstVisibleItemPosition + visibleItemCount == totalItemCount
                        && !checkPaginationFinished(listElements, totalSearchResults)) {
                    // Scrolling stops before the next page is requested.
                    recyclerView.stopScroll();
                    paginate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void loadNewList() {

        // Notify data set changed
        listAdapter.notifyDataSetChanged();
        // runLayoutEnterAnimation also notifies the adapter and runs the slide-in for the rows.
        runLayoutEnterAnimation(listView, itemDecoration);
    }

    private void runLayoutEnterAnimation(final RecyclerView recyclerView, DividerItemDecoration divider) {

        // A layout animation applies to the next layout pass, so it is set first, then the data
        // change and scheduleLayoutAnimation start that pass.
        recyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.slide_from_bottom_animation_layout));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        // Hide divider before animation
        recyclerView.removeItemDecoration(divider);
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Show divider after animation
                recyclerView.addItemDecoration(divider);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * The page number rises before the request, so getCurrentPage returns the page to fetch: after
     * a new search it is 0, and the first scroll to the end asks for page 1.
     */
    private void paginate() {
        isPagination = true;
        currentPage = currentPage + 1;

        listener.executeAsyncTask(this, listType, true);
    }

    /**
     * Paging continues while the loaded count is below the total and the last page was not empty.
     */
    private boolean checkPaginationFinished(ArrayList<BrasaRexObject> listElements, int totalSearchResults) {
        // With 45 total: 45 loaded returns true, 40 loaded returns false, and 40 loaded after an
        // empty page returns true through lastPageEmpty.
        return listElements.size() >= totalSearchResults || aroundMe || lastPageEmpty;
    }

    private void loadNextPageList() {
        LogCp.d(LOG_TAG, "Loading next page list...");

        listAdapter.notifyDataSetChanged();
        // Clearing isPagination here makes the next loadList a full redraw unless paginate runs
        // again first.
        isPagination = false;

        listener.loadNextPageList();
    }

    /**
     * Toggles the clients filter. Turning it off while prospects are also off turns prospects back
     * on, so at least one of the two always stays on.
     */
    private void clientsEvent(View clientCheck) {
        clients = !clients;
        if (clients) {
            clientCheck.setSelected(true);
        } else {
            clientCheck.setSelected(false);

            // Example: clients on and prospects off, tap clients: clients go off, prospects go on
            // and the search runs for prospects.
            if (!prospectus) {
                prospectus = !prospectus;
                getView().findViewById(R.id.clientListCheckProspect).setSelected(true);
            }
        }

        setClientTypeTypeFilter();

        performSearch(searchEditText);
    }

    /**
     * Mirror of clientsEvent: turning prospects off while clients are off turns clients back on.
     */
    private void prospectusEvent(View prospectusCheck) {
        prospectus = !prospectus;
        if (prospectus) {
            prospectusCheck.setSelected(true);
        } else {
            prospectusCheck.setSelected(false);

            if (!clients) {
                clients = !clients;
                getView().findViewById(R.id.clientListCheckClient).setSelected(true);
            }
        }

        setClientTypeTypeFilter();

        performSearch(searchEditText);
    }

    /**
     * The indirect filter toggles on its own with no guard, and the filter flag follows the icon.
     */
    private void indirectEvent(View indirectCheck) {
        indirectClients = !indirectClients;
        indirectCheck.setSelected(indirectClients);
        clientsFilter.setShowIndirect(indirectClients);

        performSearch(searchEditText);
    }

    /**
     * Builds client type 1 with value 1 when clients is on and value 2 when prospectus is on; with
     * both on the values are [1, 2]. Until the first toggle the filter keeps the client types
     * restored in onCreate.
     */
    private void setClientTypeTypeFilter() {
        ClientType clientType = new ClientType();
        clientType.setClientTypeId(1);
        if (clients) {
            ClientTypeValue clientTypeValue = new ClientTypeValue();
            clientTypeValue.setClientTypeValueId(1);
            clientTypeValue.setSelected(true);
            clientType.getValues().add(clientTypeValue);
        }
        if (prospectus) {
            ClientTypeValue clientTypeValue = new ClientTypeValue();
            clientTypeValue.setClientTypeValueId(2);
            clientTypeValue.setSelected(true);
            clientType.getValues().add(clientTypeValue);
        }
        clientsFilter.setClientTypeType(clientType);
    }

    private void searchClientsEvent() {
        LogCp.d(LOG_TAG, "Search clients clicked!");

        listType = "clients";
        // City returns to the order-by options for clients; contains prevents a second copy.
        if (!orderByItems.contains(getContext().getResources().getString(R.string.city)))
            orderByItems.add(getContext().getResources().getString(R.string.city));

        // The search runs before listener.searchClients, so the request is already started when
        // the listener is told.
        performSearch(searchEditText);

        listener.searchClients();
    }

    private void searchAddressesEvent() {
        LogCp.d(LOG_TAG, "Search addresses clicked!");

        listType = "addresses";
        // A visible city order is switched to order by name before city is removed, so
        // performSearch never reads an option the new type no longer offers.
        if (orderByItems.contains(getContext().getResources().getString(R.string.city))) {
            if (((TextView)getView().findViewById(R.id.clientListSpinner)).getText().toString()
                    .equalsIgnoreCase(getContext().getResources().getString(R.string.city))){
                String orderByNameText = getContext().getResources().getString(R.string.order_by_name);
                ((TextView)getView().findViewById(R.id.clientListSpinner)).setText(orderByNameText);
            }
            orderByItems.remove(getContext().getResources().getString(R.string.city));
        }

        performSearch(searchEditText);

        listener.searchAddresses();
    }

    private void searchContactsEvent() {
        LogCp.d(LOG_TAG, "Search contacts clicked!");

        listType = "contacts";
        // Same city handling as searchAddressesEvent, since the contacts type offers no city order
        // either.
        if (orderByItems.contains(getContext().getResources().getString(R.string.city))) {
            if (((TextView)getView().findViewById(R.id.clientListSpinner)).getText().toString()
                    .equalsIgnoreCase(getContext().getResources().getString(R.string.city))){
                String orderByNameText = getContext().getResources().getString(R.string.order_by_name);
                ((TextView)getView().findViewById(R.id.clientListSpinner)).setText(orderByNameText);
            }
            orderByItems.remove(getContext().getResources().getString(R.string.city));
        }

        performSearch(searchEditText);

        listener.searchContacts();
    }

    private void itemClicked(int position) {
        // Negative positions, such as a row with no adapter position, are ignored.
        if (position < 0) {
            return;
        }

        BrasaRexObject object = listElements.get(position);
        // Tapping the selected row unselects it; any other row becomes selected. The adapter's
        // highlight itself is set only by selectItem and unselectItem.
        if (position != listAdapter.getSelectedItem()) {
            selectedIndex = position;
            itemSelected(object);
        } else {
            itemUnselected();
        }

        listener.itemClicked();
    }

    private void itemSelected(BrasaRexObject object) {
        // Rows that are neither ClientObject nor Address are cast to Contact; any other type would
        // throw ClassCastException here.
        if (object instanceof ClientObject) {
            LogCp.d(LOG_TAG, "Selected item is a client");
            listener.clientSelected((ClientObject) object);
        } else if (object instanceof Address){
            LogCp.d(LOG_TAG, "Selected item is an address");
            listener.addressSelected((Address) object);
        } else {
            LogCp.d(LOG_TAG, "Selected item is a contact");
            listener.contactSelected((Contact) object);
        }
    }

    private void itemUnselected() {
        unselectItem();
    }

    /**
     * Selects the first row whose getCpObjectId matches the given object; when no row matches, the
     * selection is left as it was.
     */
    public void selectItem(BrasaRexObject object, boolean updateList) {
        for (final BrasaRexObject c : listElements) {
            if (c.getCpObjectId() == object.getCpObjectId()) {
                listAdapter.setSelectedItem(listElements.indexOf(c));
                selectedIndex = listAdapter.getSelectedItem();
                listAdapter.notifyItemChanged(listElements.indexOf(c));
                if (updateList) {
                    // The scroll is posted so it runs after the row change above has been laid
                    // out.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            getListView().smoothScrollToPosition(selectedIndex);
                        }
                    });
                }
                break;
            }
        }
    }

    public void unselectItem() {
        LogCp.d(LOG_TAG, "Unselecting item");
        // listAdapter is null before initListView; the listener is still told itemUnselected in
        // that case.
        if (listAdapter != null) {
            selectedIndex = -1;
            listAdapter.setSelectedItem(selectedIndex);
            listAdapter.notifyDataSetChanged();
        }
        listener.itemUnselected();
    }

    public void notifyDataSetChanged(boolean aroundMe) {
        // Sets the adapter's around-me flag without touching rows, then redraws all of them.
        listAdapter.setAroundMe(aroundMe);
        listAdapter.notifyDataSetChanged();
    }

    public void refreshResultsCount(int numResultsShown, int numResultsTotal) {
        // Skipped when the view does not exist, so results can arrive before or after the view is
        // built without a crash.
        if (getView() != null) {
            ((TextView)getView().findViewById(R.id.clientListCount))
                    .setText("(" + numResultsShown + " " + getString(R.string.of) + " " + numResultsTotal + ")");
        }
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        // Does nothing before initListView has created the layout manager.
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(isScrollEnabled);
        }
    }

    public void refreshDataSet() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the row by the id field of the current list type and updates it in place through
     * update; at most one row changes, and a missing row only logs a warning.
     */
    public void updateElement(BrasaRexObject updated) {
        if (updated == null) {
            LogCp.e(LOG_TAG, "Element to update is null...");
        } else if (listType.equals("clients")) {
            LogCp.d(LOG_TAG, "Updating client...");
            for (BrasaRexObject c : listElements) {
                // Every row and the updated object are cast to ClientObject, so this branch relies
                // on the list holding only clients while the type is "clients".
                if (((ClientObject) c).getId() == ((ClientObject) updated).getId()) {
                    c.update(updated);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
            LogCp.w(LOG_TAG, "Client to update not found in the list: " + ((ClientObject)updated).getName());
        } else if (listType.equals("addresses")) {
            LogCp.d(LOG_TAG, "Updating address...");
            for (BrasaRexObject c : listElements) {
                if (((Address) c).getAddressId() == ((Address) updated).getAddressId()) {
                    c.update(updated);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
            LogCp.w(LOG_TAG, "Address to update not found in the list: " + ((Address)updated).getAddress());
        } else if (listType.equals("contacts")) {
            LogCp.d(LOG_TAG, "Updating contact...");
            for (BrasaRexObject c : listElements) {
                if (((Contact) c).getContactId() == ((Contact) updated).getContactId()) {
                    c.update(updated);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
            LogCp.w(LOG_TAG, "Conctact to update not found in the list: " + ((Contact)updated).getName());
        } else {
            LogCp.w(LOG_TAG, "Unknown element type to update");
        }
    }

    /**
     * Shows the loading overlay and blocks taps and scrolling on the list until dismissLoading
     * runs.
     */
    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        setScrollEnabled(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        setScrollEnabled(true);
    }

    /**
     * Shows the list content and enables the more menu. The around-me button that rightTabEvent
     * disables is left to updateAroundMeEnabled.
     */
    private void leftTabEvent(View view) {
        LogCp.d(LOG_TAG, "Left tab event!");

        leftTab.setSelected(true);
        rightTab.setSelected(false);

        view.findViewById(R.id.leftTabContent).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rightTabPlaceholder).setVisibility(View.GONE);

        view.findViewById(R.id.clientListMore).setEnabled(true);

        listener.tabClientsEvent();
    }

    private void rightTabEvent(View view) {
        LogCp.d(LOG_TAG, "Right tab event!");

        leftTab.setSelected(false);
        rightTab.setSelected(true);

        view.findViewById(R.id.leftTabContent).setVisibility(View.GONE);
        view.findViewById(R.id.rightTabPlaceholder).setVisibility(View.VISIBLE);

        view.findViewById(R.id.clientListMore).setEnabled(false);
        view.findViewById(R.id.clientListAroundLayout).setEnabled(false);

        // The routes fragment is created and committed once, into the placeholder, through the
        // fragment manager this fragment belongs to; later visits only show the placeholder again.
        if (routesListFragment == null) {
            routesListFragment = RoutesListFragment.newInstance(this.xmlSkin, new RoutesFilter(3), 3);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.rightTabPlaceholder, routesListFragment, routesListFragment.getClass().toString());
            transaction.commit();
        }

        listener.tabRoutesEvent();
    }

    /**
     * This method and the four below forward to the routes fragment and do nothing until the
     * routes tab has been opened.
     */
    public void setRoutes(List<BrasaRexObject> listElements) {
        if (routesListFragment != null) {
            routesListFragment.loadListElements(listElements);
        }
    }

    public void setTotalRoutesResults(int totalRoutesResults) {
        if (routesListFragment != null) {
            routesListFragment.setTotalResults(totalRoutesResults);
        }
    }

    public void setSelectedRoute(Route route) {
        if (routesListFragment != null) {
            routesListFragment.setSelectedRoute(route);
        }
    }

    public void refreshRoutesList() {
        if (routesListFragment != null) {
            routesListFragment.refreshList();
        }
    }

    public void unselectRoute() {
        if (routesListFragment != null) {
            routesListFragment.unselectRoute();
        }
    }

    private void setXmlSkinStyles(View view) {
        // Styling runs after the list, search and spinner views are set up, since it paints those
        // views.
        activity.setProgressBarColor((ProgressBar)loadingLayout.findViewById(R.id.progressBar));

        // An empty skin colour string falls back to the default client colour resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
        }

        // Text views are styled with the default client colour even when the skin defines its own.
        activity.setTextViewStyles((ViewGroup) view, activity.getResources().getColor(R.color.client_main_color));
        setButtonStyles(view);
        setTabsStyles(view);
    }

    private void setTabsStyles(View view) {
        activity.paintTabStyle(leftTab, profileColor);
        activity.paintTabStyle(view.findViewById(R.id.clientListLeftTabText), profileColor);
        activity.paintTabStyle(rightTab, profileColor);
    }

    /**
     * Builds the normal, pressed and disabled backgrounds for the four filter buttons from the
     * skin colour when one is set, else from the default client colour resources.
     */
    private void setButtonStyles(View view) {
        Drawable buttonBackground, buttonAlpha3Background, buttonDisableBackground;
        int buttonColor, search, profileColorAlpha3, profileColorAlpha40;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            buttonColor = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
            buttonBackground = activity.createDrawableButton(xmlSkin.getModuleProfileColor(),
                    xmlSkin.getModuleProfileColor());

            profileColorAlpha3 = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            profileColorAlpha40 = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            buttonAlpha3Background = activity.createDrawableButton(profileColorAlpha3, profileColorAlpha3);
            buttonDisableBackground = activity.createDrawableButton(profileColorAlpha40, profileColorAlpha40);

        } else {
            buttonColor = getResources().getColor(R.color.client_main_color);

            buttonBackground = activity.createDrawableButton(getResources().getColor(R.color.client_main_color),
                    getResources().getColor(R.color.client_main_color));
            buttonAlpha3Background = activity.createDrawableButton(getResources().getColor(R.color.client_main_color_alpha3),
                    getResources().getColor(R.color.client_main_color_alpha3));
            buttonDisableBackground = activity.createDrawableButton(getResources().getColor(R.color.client_main_color_alpha3),
                    getResources().getColor(R.color.client_main_color_alpha3));

            // Zero marks that no skin colour was found, and the highlight colour below is set only
            // when it is not zero.
            profileColorAlpha3 = 0;
        }

        // The search icon colour comes from the skin when set, else from a default resource.
        if (!xmlSkin.getSearchBarIconColor().isEmpty()) {
            search = activity.rgbaToColor(xmlSkin.getSearchBarIconColor());
        } else {
            search = activity.getResources().getColor(R.color.product_search_bar_default_icon_color);
        }

        view.findViewById(R.id.clientListClientLayout).setBackground(
                activity.setStateListDrawable(buttonAlpha3Background, buttonBackground, buttonDisableBackground));
        view.findViewById(R.id.clientListProspectLayout).setBackground(
                activity.setStateListDrawable(buttonAlpha3Background, buttonBackground, buttonDisableBackground));
        view.findViewById(R.id.clientListAroundLayout).setBackground(
                activity.setStateListDrawable(buttonAlpha3Background, buttonBackground, buttonDisableBackground));
        view.findViewById(R.id.clientListIndirectLayout).setBackground(
                activity.setStateListDrawable(buttonAlpha3Background, buttonBackground, buttonDisableBackground));

        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientListCheckAround),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive),
                buttonColor, buttonColor, buttonColor);
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientListCheckIndirect),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive),
                buttonColor, buttonColor, buttonColor);
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientListCheckProspect),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive),
                buttonColor, buttonColor, buttonColor);
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientListCheckClient),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_active),
                getResources().getDrawable(R.drawable.ic_list_selector_inactive),
                buttonColor, buttonColor, buttonColor);
        activity.paintStateListDrawableLeft((EditText) view.findViewById(R.id.clientListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                buttonColor, buttonColor, search);

        // The search bar outline uses a transparent fill with profileColor as its second colour.
        Drawable searchBar = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), profileColor);
        activity.paintStateEditText(view.findViewById(R.id.clientListSearchBarLayout), searchBar, searchBar);

        if (profileColorAlpha3 != 0) {
            ((EditText) view.findViewById(R.id.clientListSearch)).setHighlightColor(profileColorAlpha3);
        }
        ((EditText) view.findViewById(R.id.clientListSearch)).setHintTextColor(buttonColor);
    }

    @Override
    public boolean isFieldHidden(String label, String label2, boolean applyFilter) {
        return listener.isFieldHidden(label, label2, applyFilter);
    }

    /**
     * Appends the rows to the shared list. An empty page while paginating sets lastPageEmpty,
     * which stops further paging until the next search.
     */
    public void addListElements(List<BrasaRexObject> listElements) {
        if (isPagination && listElements.isEmpty()) {
            lastPageEmpty = true;
        }
        this.listElements.addAll(listElements);
    }

    public void setTotalSearchResults(int totalSearchResults) {
        this.totalSearchResults = totalSearchResults;
    }

    public int getTotalSearchResults() {
        return totalSearchResults;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getListType() {
        return listType;
    }

    public long getClientId() {
        return clientId;
    }

    /**
     * Returns the live list the adapter shows; changes made by the caller change the rows on
     * screen once the adapter is notified.
     */
    public ArrayList<BrasaRexObject> getListElements() {
        return listElements;
    }

    public RecyclerView getListView() {
        return listView;
    }

    /**
     * Replaces only this field; the adapter keeps the list it was given in initListView.
     */
    public void setListElements(ArrayList<BrasaRexObject> listElements) {
        this.listElements = listElements;
    }

    public ClientsFilter getClientsFilter() {
        return clientsFilter;
    }

    /**
     * Callbacks the parent fragment or host activity must implement; onAttach throws
     * ClassCastException when neither does.
     */
    public interface ClientsListFragmentListener {
        void clearSearchData();
        void performSearchStarted();

        void executeAsyncTask(Fragment fragment, String listType, boolean includeNearCoordinates);

        void searchClients();
        void searchAddresses();
        void searchContacts();

        void loadNextPageList();
        void listLoaded();

        void itemClicked();
        void clientSelected(ClientObject client);
        void addressSelected(Address address);
        void contactSelected(Contact contact);
        void itemUnselected();

        boolean isFieldHidden(String label, String label2, boolean applyFilter);
        void getAllOrders();

        void tabClientsEvent();
        void tabRoutesEvent();

        void aroundMeEvent();

        void clientsListCreated();
    }
}
