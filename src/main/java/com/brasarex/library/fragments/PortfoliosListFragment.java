/*
 * Shows a searchable, sortable list of portfolios that is fetched fifty rows at a time through
 * JavaScript calls and can be shown as a dialog. Every search, sort, profile-tab or client change
 * is written into the shared PortfoliosFilter and then goes through performSearch, which resets
 * paging state and calls getPortfolios. getPortfolios locks scrolling and runs a CallJSAsyncTask;
 * rows and the total count come back as separate event-bus events, which append rows, unlock
 * scrolling and set the paging limit. Scrolling to the last row loads the next page while fewer
 * rows than the total are loaded. Row actions from the adapter go to the listener, or start
 * inactivate and duplicate calls whose result events trigger a delayed fresh search.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfoliosFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.PortfoliosListFragmentAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's listener so that row actions (view, edit, duplicate, delete, info popup
 * and field-visibility checks) arrive at this fragment.
 */
public class PortfoliosListFragment extends DialogFragment implements PortfoliosListFragmentAdapter.PortfoliosListFragmentAdapterListener {
    private static final String LOG_TAG = "PortfoliosListFragment";
    /**
     * getPortfolios turns the page number into an offset with this size: page 0 starts at 0, and
     * page 2 starts at 100 with a limit of 50.
     */
    private static final int PORTFOLIOS_PAGE_SIZE = 50;
    /**
     * Set in onAttach to the parent fragment when there is one, otherwise to the activity.
     */
    private PortfoliosListFragmentListener listener;
    private MyActivity activity;
    private XMLSkin xmlSkin;
    private LockableScrollLinearLayoutManager layoutManager;
    private RecyclerView listView;
    private PortfoliosListFragmentAdapter listAdapter;
    /**
     * Created in onAttach and handed to the adapter constructor; afterwards it is only changed in
     * place (clear, addAll) and followed by notifyDataSetChanged.
     */
    private List<Portfolio> listElements;

    private LinearLayout clientLayout;
    private TextView clientName;
    private ImageView newPortfolioImage;

    private RelativeLayout portfoliosListSearchBarLayout;
    private EditText searchEditText;
    private TextView deleteTextView, infoTextView, applyTextView;
    private TextView emptyListText;
    private ImageButton searchClear;

    private ViewGroup loadingLayout;
    /**
     * Kept so that onDestroy can cancel them and the result handlers can call
     * setTaskInProgress(false) on them.
     */
    private CallJSAsyncTask getPortfoliosAsyncTask, inactivateAsyncTask, duplicateAsyncTask;
    /**
     * Zero-based page index: clearSearchData sets it to 0 and paginate increments it.
     */
    private int currentPage;
    /**
     * True from paginate until loadNextPageList runs; loadList uses it to choose between the
     * fresh-list path and the next-page path.
     */
    private boolean isPagination;
    /**
     * Set to 0 by clearSearchData and to the reported total by setPortfoliosCount;
     * checkPaginationFinished compares the loaded size against it.
     */
    private int totalSearchResults;
    /**
     * Read from the arguments and changed in place by the search text, the sort headers, the
     * profile tabs and refreshPortfoliosList; it is serialized to JSON on every fetch.
     */
    private PortfoliosFilter portfoliosFilter;

    /**
     * initModeTypeView handles only 0 and 1; any other value leaves the action labels as the
     * layout defines them.
     */
    private int modeType; // 0 -> edit mode | 1 -> selection mode
    private TextView orderByName, orderByDescription, orderByLanguage, orderByDate;

    private LinearLayout portfoliosPublicProfile, portfoliosPrivateProfile;

    /**
     * Implemented by the parent fragment or the activity; onAttach rejects a host that does not
     * implement it.
     */
    public interface PortfoliosListFragmentListener {
        void newPortfolioEvent(int mode);

        void viewEvent(Portfolio portfolio);

        void editEvent(Portfolio portfolio);

        boolean isFieldHidden(String parameterName, String property, boolean defaultValue);
    }

    /**
     * The bundle keys written here must match the keys onCreate reads back; both objects travel as
     * Serializable values.
     */
    public static PortfoliosListFragment newInstance(XMLSkin xmlSkin, PortfoliosFilter portfoliosFilter, int modeType) {
        PortfoliosListFragment fragment = new PortfoliosListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("portfoliosFilter", portfoliosFilter);
        args.putInt("modeType", modeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a MyActivity, or this cast throws a ClassCastException.
        activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as the listener; whichever one is
        // chosen must implement the interface, otherwise a ClassCastException naming its class is
        // thrown.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PortfoliosListFragmentListener) {
                listener = (PortfoliosListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + PortfoliosListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof PortfoliosListFragmentListener) {
                listener = (PortfoliosListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + PortfoliosListFragmentListener.class.toString());
            }
        }
        // A new empty list on every attach makes onActivityCreated start the initial search.
        listElements = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe methods below receive result events; onDestroy
        // unregisters.
        GlobalState.getBus().register(this);

        // Requires the arguments set by newInstance; without them the bundle is null and the reads
        // below would throw.
        Bundle bundle = this.getArguments();
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        portfoliosFilter = (PortfoliosFilter) bundle.getSerializable("portfoliosFilter");
        // Falls back to 0 (edit mode) when the key is missing.
        modeType = bundle.getInt("modeType");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds an untitled dialog on the activity, with a size taken from dimension resources
        // and centered on screen.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.portfolios_list_fragment, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives the gray background about 8% opacity.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;
        // A touch outside the dialog dismisses it, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.portfolios_list_fragment, container, false);
        // The fields must be bound before the init calls below, because each of those calls reads
        // them.
        listView = view.findViewById(R.id.listView);
        clientLayout = view.findViewById(R.id.clientLayout);
        clientName = view.findViewById(R.id.clientNameText);
        newPortfolioImage = view.findViewById(R.id.newPortfolioImage);
        deleteTextView = view.findViewById(R.id.deleteTextView);
        infoTextView = view.findViewById(R.id.infoTextView);
        applyTextView = view.findViewById(R.id.applyTextView);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        emptyListText = view.findViewById(R.id.emptyListText);
        orderByName = view.findViewById(R.id.nameTextView);
        orderByDescription = view.findViewById(R.id.descriptionTextView);
        orderByLanguage = view.findViewById(R.id.languageTextView);
        orderByDate = view.findViewById(R.id.dateTextView);
        portfoliosPublicProfile = view.findViewById(R.id.portfoliosPublicProfile);
        portfoliosPrivateProfile = view.findViewById(R.id.portfoliosPrivateProfile);

        // Order matters: initListView creates the adapter that clearSearchData notifies, and
        // configSearchEvent binds searchEditText and searchClear, which setXmlSkinStyles styles at
        // the end.
        initConfigurationVisibilities();
        initListView();
        configSearchEvent(view);
        initClientView();
        initModeTypeView();
        initOrderBy();
        initProfiles(view);

        // Forwards the current mode, so the listener knows whether the new portfolio is being
        // created in edit or selection mode.
        view.findViewById(R.id.newPortfolioLayout).setOnClickListener(v -> newPortfolioEvent(modeType));

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the first search with the text that configSearchEvent restored from the filter; a
        // list that is already filled is not fetched again.
        if (listElements.isEmpty()) {
            performSearch(searchEditText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery first, then cancels any running JavaScript tasks with interruption.
        GlobalState.getBus().unregister(this);

        if (getPortfoliosAsyncTask != null)
            getPortfoliosAsyncTask.cancel(true);
        if (inactivateAsyncTask != null)
            inactivateAsyncTask.cancel(true);
        if (duplicateAsyncTask != null)
            duplicateAsyncTask.cancel(true);
    }

    private void initConfigurationVisibilities() {
        // The language sort header is shown unless the listener marks the language field hidden
        // for the "hiddenList" property; the default is shown.
        if (listener.isFieldHidden(activity.getResources().getString(R.string.portfolio_language_code), "hiddenList", false)) {
            orderByLanguage.setVisibility(View.GONE);
        } else {
            orderByLanguage.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        // use a linear layout manager
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(getResources().getDrawable(R.drawable.portfolios_list_divider));
        listView.addItemDecoration(dividerItemDecoration);

        listAdapter = new PortfoliosListFragmentAdapter(activity, xmlSkin, this, listElements, modeType);
        LogCp.d(LOG_TAG, "Loading list adapter...");
        listView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener((view, position) -> {
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Detects the end of the list: with 50 rows loaded, 8 visible and the first
                // visible at 42, 8 + 42 equals 50. If the total is 120, paging is not finished, so
                // the next page is requested; if no count has arrived yet, the total is 0 and no
                // page is requested.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    // Pagination stops when the loaded count reaches
                    // totalSearchResults. That total comes from a separate count event, so the two
                    // results can arrive in either order.
                    if (!checkPaginationFinished(listElements, totalSearchResults)) {
                        // Pagination - cal init amb un nou currentPage
                        recyclerView.stopScroll();
                        // Scrolling is also locked by getPortfolios until the page arrives.
                        paginate();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void configSearchEvent(View view) {
        // Binds the search widgets and wires search triggers for the soft keyboard, the hardware
        // Enter key and the clear button.
        portfoliosListSearchBarLayout = view.findViewById(R.id.portfoliosListSearchBarLayout);
        searchEditText = view.findViewById(R.id.portfoliosListSearch);
        searchClear = view.findViewById(R.id.searchClear);

        // A tap anywhere on the bar, not only on the text field, focuses the field and opens the
        // keyboard.
        portfoliosListSearchBarLayout.setOnClickListener(v -> {
            searchEditText.requestFocus();
            AppUtils.showSoftKeyboard(searchEditText, activity);
        });

        // Prefills the field from the filter so that the initial search reuses the stored search
        // value.
        searchEditText.setText(portfoliosFilter.getSearchValue());
        searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                    // Identifier of the action. This will be either the identifier you supplied, or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        // Only the soft keyboard's search action with no KeyEvent reaches here; a
                        // hardware Enter is left to the key listener below.
                        performSearch(v);
                        return true;
                    }
                    // Return true if you have consumed the action, else false.
                    return false;
                }
        );
        // Enable search event for hardware keyboards
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            // Reacting only to ACTION_UP gives one search per Enter press instead of one on key
            // down and another on key up.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                LogCp.d(LOG_TAG, "performSearch with hardware keyboard!");
                performSearch((EditText) v);
                return true;
            }
            return false;
        });
        // Only toggles the clear button; INVISIBLE keeps its space in the bar so the layout does
        // not shift.
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    searchClear.setVisibility(View.INVISIBLE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clearing the field does not search, so the current rows stay until the next search.
        searchClear.setOnClickListener(v -> resetSearch());
    }

    /**
     * Empties the field and reopens the keyboard; the filter and the list keep their previous
     * state.
     */
    public void resetSearch() {
        searchEditText.setText("");
        AppUtils.showSoftKeyboard(searchEditText, activity);
    }

    /**
     * Every filter change funnels here: hide the keyboard, reset the list and paging, copy the
     * text into the filter, then fetch page 0.
     */
    private void performSearch(TextView v) {
        AppUtils.hideSoftKeyboard(v, activity);
        clearSearchData();
        LogCp.d(LOG_TAG, "Searching for: " + v.getText().toString());
        portfoliosFilter.setSearchValue(v.getText().toString());
        getPortfolios();
    }

    /**
     * Resets the paging state so that the next results are treated as a fresh list; notifying
     * right away shows the emptied list, and the empty message stays hidden until results decide
     * it.
     */
    private void clearSearchData() {
        if (!listElements.isEmpty()) {
            listElements.clear();
        }
        isPagination = false;
        currentPage = 0;
        totalSearchResults = 0;
        listAdapter.notifyDataSetChanged();
        emptyListText.setVisibility(View.GONE);
    }

    /**
     * The flag is set before fetching so that loadList takes the next-page path when the rows
     * arrive.
     */
    private void paginate() {
        isPagination = true;
        currentPage++;
        getPortfolios();
    }

    /**
     * Called with false by getPortfolios and with true by setPortfolios; the profile tabs are
     * disabled together with scrolling.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(scrollEnabled);
        }
        listView.stopScroll();
        //disallow user to change profile while loading
        portfoliosPublicProfile.setEnabled(scrollEnabled);
        portfoliosPrivateProfile.setEnabled(scrollEnabled);
    }

    /**
     * Each header sets its column and flips a single shared sort direction. For example, after
     * sorting by name ASC, tapping the date header gives date_update DESC, not ASC. Any sort value
     * other than "ASC" flips to "ASC", and getSort must not return null.
     */
    private void initOrderBy() {
        orderByName.setOnClickListener(v -> {
            portfoliosFilter.setOrderBy("name");
            if (portfoliosFilter.getSort().equals("ASC")) {
                portfoliosFilter.setSort("DESC");
            } else {
                portfoliosFilter.setSort("ASC");
            }
            performSearch(searchEditText);
        });
        orderByDescription.setOnClickListener(v -> {
            portfoliosFilter.setOrderBy("description");
            if (portfoliosFilter.getSort().equals("ASC")) {
                portfoliosFilter.setSort("DESC");
            } else {
                portfoliosFilter.setSort("ASC");
            }
            performSearch(searchEditText);
        });
        orderByLanguage.setOnClickListener(v -> {
            portfoliosFilter.setOrderBy("language");
            if (portfoliosFilter.getSort().equals("ASC")) {
                portfoliosFilter.setSort("DESC");
            } else {
                portfoliosFilter.setSort("ASC");
            }
            performSearch(searchEditText);
        });
        orderByDate.setOnClickListener(v -> {
            portfoliosFilter.setOrderBy("date_update");
            if (portfoliosFilter.getSort().equals("ASC")) {
                portfoliosFilter.setSort("DESC");
            } else {
                portfoliosFilter.setSort("ASC");
            }
            performSearch(searchEditText);
        });
    }

    /**
     * The bars under the tabs mark the active profile; tapping the tab that is already active does
     * nothing, while switching updates the filter, swaps the bars and searches again.
     */
    private void initProfiles(View view) {
        // Profile title bottom bar
        view.findViewById(R.id.publicProfileBottomView).setVisibility(portfoliosFilter.isPrivate() ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.privateProfileBottomView).setVisibility(portfoliosFilter.isPrivate() ? View.VISIBLE : View.INVISIBLE);

        portfoliosPrivateProfile.setOnClickListener(v -> {
            if (!portfoliosFilter.isPrivate()) {
                portfoliosFilter.setPrivate(true);
                view.findViewById(R.id.publicProfileBottomView).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.privateProfileBottomView).setVisibility(View.VISIBLE);
                performSearch(searchEditText);
            }
        });

        portfoliosPublicProfile.setOnClickListener(v -> {
            if (portfoliosFilter.isPrivate()) {
                portfoliosFilter.setPrivate(false);
                view.findViewById(R.id.publicProfileBottomView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.privateProfileBottomView).setVisibility(View.INVISIBLE);
                performSearch(searchEditText);
            }
        });
    }

    /**
     * Selection mode shows only the apply label, and edit mode shows the delete and info labels.
     */
    private void initModeTypeView() {
        if (modeType == 1) {
            applyTextView.setVisibility(View.VISIBLE);
            deleteTextView.setVisibility(View.GONE);
            infoTextView.setVisibility(View.GONE);
        } else if (modeType == 0) {
            applyTextView.setVisibility(View.GONE);
            deleteTextView.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A client whose object id is 0 counts as no client, and the header is hidden; getClient must
     * not return null.
     */
    private void initClientView() {
        if (portfoliosFilter.getClient().getCpObjectId() != 0) {
            clientName.setText(portfoliosFilter.getClient().getName());
            clientLayout.setVisibility(View.VISIBLE);
        } else {
            clientLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listElements parameter shadows the field. Pagination is finished once the loaded size
     * reaches or exceeds count.
     */
    private boolean checkPaginationFinished(List<Portfolio> listElements, int count) {
        // 100 rows against a count of 100 gives true. A count of 0, before any count event
        // arrives, also gives true, which stops paging.
        return (listElements.size() >= count);
    }

    /**
     * Lets the host swap the client filter: it updates the header and restarts the search from
     * page 0.
     */
    public void refreshPortfoliosList(ClientObject client) {
        portfoliosFilter.setClient(client);
        initClientView();
        performSearch(searchEditText);
    }

    /**
     * Decides how the rows just appended by setPortfolios are shown.
     */
    private void loadList() {
        if (!isPagination) {
            loadNewList();
        } else {
            loadNextPageList();
        }
    }

    /**
     * The empty message is decided only here, so a page load never shows or hides it.
     */
    private void loadNewList() {
        listAdapter.notifyDataSetChanged();
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the flag so that the next result is treated as a fresh list unless paginate sets the
     * flag again.
     */
    private void loadNextPageList() {
        LogCp.d(LOG_TAG, "Loading next page list...");
        listAdapter.notifyDataSetChanged();
        isPagination = false;
    }

    @Override
    public void showInfoPopup(Portfolio portfolio) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.portfolio_list_info_popup, null, false);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) activity.getResources().getDimension(R.dimen.portfolio_list_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        ((TextView) (popupView.findViewById(R.id.portfolioCreatedAt))).setText(AppUtils.timestampToStringDateTime(portfolio.getCreatedAt()));
        ((TextView) (popupView.findViewById(R.id.portfolioSharesCount))).setText(Integer.toString(portfolio.getShares()));
        ((TextView) (popupView.findViewById(R.id.portfolioEntityCount))).setText(Integer.toString(portfolio.entityCount()));
        ((TextView) (popupView.findViewById(R.id.productListDescription))).setText(portfolio.getDescription().isEmpty() ? "-" : portfolio.getDescription());

        // Assumes the popup layout's root is a ViewGroup so that the styling can walk its text
        // views.
        final ViewGroup popupViewLayout = (ViewGroup) popupView;
        activity.setTextViewStyles(popupViewLayout, Color.TRANSPARENT);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        popupWindow.showAtLocation(getView().getRootView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean isFieldHidden(String parameterName, String property, boolean defaultValue) {
        return listener.isFieldHidden(parameterName, property, defaultValue);
    }

    /*
     * CONFIRMATION POPUPS
     */
    private void newPortfolioEvent(int modeType) {
        listener.newPortfolioEvent(modeType);
    }

    @Override
    public void editEvent(Portfolio portfolio) {
        if (portfolio.canBeEdited(activity.getUserID())) {
            listener.editEvent(portfolio);
        } else {
            Dialog general = AppUtils.buildPopupDialog(activity, getResources().getString(R.string.edit_item),
                    getResources().getString(R.string.disabled_edit_clients_message),
                    getResources().getString(R.string.accept), "", R.drawable.ic_popup_alert,
                    true, true, false, false);
            (general.findViewById(R.id.but_ok)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Ok");
                general.dismiss();
            });
            general.show();
        }
    }

    @Override
    public void duplicateEvent(Portfolio portfolio) {
        if (portfolio.canBeCopied(activity)) {
            duplicate(portfolio);
        } else {
            Dialog general = AppUtils.buildPopupDialog(activity, getResources().getString(R.string.copy_item),
                    getResources().getString(R.string.disabled_edit_clients_message),
                    getResources().getString(R.string.accept), "", R.drawable.ic_popup_alert,
                    true, true, false, false);
            (general.findViewById(R.id.but_ok)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Ok");
                general.dismiss();
            });
            general.show();
        }
    }

    @Override
    public void viewEvent(Portfolio Portfolio) {
        listener.viewEvent(Portfolio);
    }

    @Override
    public void deleteEvent(final Portfolio portfolio) {
        if (portfolio.canBeInactivated(activity.getUserID())) {
            Dialog general = AppUtils.buildPopupDialog(activity, "", getString(R.string.are_you_sure_delete_portfolio),
                    getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
            (general.findViewById(R.id.but_ok)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Yes, delete");
                general.dismiss();
                inactivate(portfolio);
            });
            (general.findViewById(R.id.but_cancel)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "No, do not delete");
                general.dismiss();
            });
            general.show();
        } else {
            Dialog general = AppUtils.buildPopupDialog(activity, getResources().getString(R.string.delete_item),
                    getResources().getString(R.string.disabled_edit_clients_message),
                    getResources().getString(R.string.accept), "", R.drawable.ic_popup_alert,
                    true, true, false, false);
            (general.findViewById(R.id.but_ok)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Ok");
                general.dismiss();
            });
            general.show();
        }
    }

    /**
     * Builds a JavaScript call with the object id and a callback name and runs it on the thread
     * pool; its result comes back to portfolioInactivated.
     */
    private void inactivate(Portfolio Portfolio) {
        String function = "PortFolioModule.ws.inactivatePortfolio(" + Portfolio.getCpObjectId() + ", 'brasaRex.resultInactivatePortfolio');";
        inactivateAsyncTask = new CallJSAsyncTask(loadingLayout, activity, function);
        inactivateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void portfolioInactivated(Events.InactivatePortfolioResult event) {
        if (activity == event.getMyActivity()) {
            // Deleted successfully
            // Wait 200ms before refreshing the list
            Handler handler = new Handler();
            handler.postDelayed(() -> performSearch(searchEditText), 200);
        }
        if (inactivateAsyncTask != null)
            inactivateAsyncTask.setTaskInProgress(false);
    }

    /**
     * Same pattern as inactivate, with the result handled by portfolioDuplicated.
     */
    private void duplicate(Portfolio portfolio) {
        String function = "PortFolioModule.ws.duplicatePortfolio(" + portfolio.getCpObjectId() + ", 'brasaRex.resultDuplicatePortfolio');";
        duplicateAsyncTask = new CallJSAsyncTask(loadingLayout, activity, function);
        duplicateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void portfolioDuplicated(Events.DuplicatePortfolioResult event) {
        if (activity == event.getMyActivity()) {
            // Duplicated successfully
            Toast.makeText(activity, getResources().getString(R.string.portfolio_copied), Toast.LENGTH_SHORT).show();

            // Wait 200ms before refreshing the list
            Handler handler = new Handler();
            handler.postDelayed(() -> performSearch(searchEditText), 200);
        }
        if (duplicateAsyncTask != null)
            duplicateAsyncTask.setTaskInProgress(false);
    }

    /**
     * Page 3 gives offset 150 and limit 50. Backslashes are escaped before quotes, so that the
     * backslashes added for quotes are not doubled: a'b becomes a\'b. A null JSON string is
     * concatenated as the text null.
     */
    private void getPortfolios() {
        int pageOffset = currentPage * PORTFOLIOS_PAGE_SIZE;
        int limit = PORTFOLIOS_PAGE_SIZE;
        LogCp.d(LOG_TAG, "Getting Portfolios with offset: " + pageOffset);
        String filterJsonString = portfoliosFilter.toJsonString();
        // Escape for embedding in a single-quoted JS string literal
        if (filterJsonString != null) {
            filterJsonString = filterJsonString.replace("\\", "\\\\").replace("'", "\\'");
        }
        // Scrolling is locked before the task starts and is unlocked only by setPortfolios for
        // this activity's result.
        setScrollEnabled(false);
        // Two callback names are passed, one for the rows and one for the count.
        String function = "PortFolioModule.ws.getPortfolios('" + filterJsonString + "'," + pageOffset + "," + limit
                + ", 'brasaRex.resultGetPortfolios','brasaRex.resultPortfoliosCount');";
        getPortfoliosAsyncTask = new CallJSAsyncTask(loadingLayout, activity, function);
        getPortfoliosAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void setPortfolios(Events.GetPortfoliosResult event) {
        if (activity == event.getMyActivity()) {
            LogCp.d(LOG_TAG, "Adding " + event.getPortfolios().size() + " portfolios to the list");
            listElements.addAll(event.getPortfolios());
            loadList();
            setScrollEnabled(true);
        }
        // Runs even for events from another activity, clearing this fragment's task flag.
        if (getPortfoliosAsyncTask != null)
            getPortfoliosAsyncTask.setTaskInProgress(false);
    }

    @Subscribe
    public void setPortfoliosCount(Events.GetPortfoliosCountResult event) {
        // Count events from other MyActivity instances are ignored.
        if (activity == event.getMyActivity()) {
            // This total drives checkPaginationFinished. It stays at the value set by
            // clearSearchData until a count for this activity arrives.
            totalSearchResults = event.getCount();
        }
    }

    /**
     * Applies the skin: progress bar color, text styles in the portfolios main color, a bold
     * client name, tinted state lists for the new-portfolio and clear icons, the header
     * background, white tab bars, and finally the search bar.
     */
    private void setXmlSkinStyles(View view) {
        activity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));

        // White is the pressed and selected tint, and the alpha white is the first tint given to
        // paintStateListDrawable.
        int colorWhite = getResources().getColor(R.color.white);
        int colorWhiteAlpha = getResources().getColor(R.color.white_alpha3);

        activity.setTextViewStyles((ViewGroup) view, activity.getResources().getColor(R.color.portfolios_main_color));

        //Client name
        clientName.setTypeface(Typeface.DEFAULT_BOLD);

        /*
         * NEW PORTFOLIO ICON
         */
        activity.paintStateListDrawable(newPortfolioImage, getResources().getDrawable(R.drawable.ic_portfolios_new),
                getResources().getDrawable(R.drawable.ic_portfolios_new),
                getResources().getDrawable(R.drawable.ic_portfolios_new), colorWhiteAlpha, colorWhite, colorWhite);

        /*
         * SEARCH CLEAR ICON
         */
        activity.paintStateListDrawable(searchClear,
                getResources().getDrawable(R.drawable.ic_search_delete_pressed),
                getResources().getDrawable(R.drawable.ic_search_delete_pressed),
                getResources().getDrawable(R.drawable.ic_search_delete_normal),
                colorWhiteAlpha, colorWhite, colorWhite);

        //Background
        int mainColor = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.getColor(xmlSkin.getModuleProfileColor()) : getResources().getColor(R.color.portfolios_main_color);

        // The skin's module color, parsed by AppUtils.getColor, is used when it is non-empty;
        // otherwise the portfolios main color resource is used.
        view.findViewById(R.id.portfoliosHeaderLayout).setBackgroundColor(mainColor);

        // Profile title bottom bar
        view.findViewById(R.id.publicProfileBottomView).setBackgroundColor(colorWhite);
        view.findViewById(R.id.privateProfileBottomView).setBackgroundColor(colorWhite);
        // Runs last so that the search field's skin overrides the generic text styling applied
        // above.
        setSearchBarStyle(searchEditText);
    }

    /**
     * Each skin attribute is applied only when it is non-empty. Because H1Color sets the hint
     * color before FontColorHint does, a FontColorHint overrides it. Uppercase is enabled only for
     * the exact text "true".
     */
    private void setSearchBarStyle(EditText editText) {
        //Color search text
        if (!xmlSkin.getSearchBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(editText, xmlSkin.getSearchBarH1Color());
        }

        //Color search hint text
        if (!xmlSkin.getSearchBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaHintText(editText, xmlSkin.getSearchBarH1Color());
        }

        // Font Size search bar
        if (!xmlSkin.getSearchBarH1FontSize().isEmpty()) {
            // The size is parsed as a float, so non-numeric text throws NumberFormatException.
            editText.setTextSize(Float.parseFloat(xmlSkin.getSearchBarH1FontSize()));
        }

        // Add Font Family
        if (!xmlSkin.getSearchBarH1FontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(editText, xmlSkin.getSearchBarH1FontFamily());
        } else {
            // Without a skin font family, the bundled font asset is used.
            AppUtils.setFont(editText, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // Text Uppercase
        if (xmlSkin.getSearchBarH1FontUppercase().equals("true")) {
            // Any other value leaves the field's caps setting unchanged.
            AppUtils.setTextAllCaps(editText, true);
        }

        // Font Color Hint
        if (!xmlSkin.getSearchBarH1FontColorHint().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaHintText(editText, xmlSkin.getSearchBarH1FontColorHint());
        }
        // Font Color Highlight
        if (!xmlSkin.getSearchBarH1FontColorHighlight().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaHighlightText(editText, xmlSkin.getSearchBarH1FontColorHighlight());
        }

        // The search icon is tinted white and placed at the start of the field, and then the
        // field's drawables are colored white as well.
        Drawable icSearch = activity.getResources().getDrawable(R.drawable.ic_search);
        DrawableCompat.setTint(icSearch, activity.getResources().getColor(R.color.white));
        editText.setCompoundDrawablesWithIntrinsicBounds(icSearch, null, null, null);
        activity.setEditTextDrawablesColor(editText, activity.getResources().getColor(R.color.white));

    }

}
