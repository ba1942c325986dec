/*
 * Shows a searchable, date-filterable, paged list of routes in a dialog fragment, and passes
 * selection, creation, edit and delete actions on to a host listener. A search resets paging and
 * writes the trimmed, escaped text into routesFilter. It then asks the listener to run the
 * GET_ROUTES task. The host hands each batch back through loadListElements, which appends it to
 * listElements and either builds a fresh adapter (new search) or only notifies the existing one
 * (next page). A scroll listener asks for the next page when the last row is visible and fewer
 * than totalResults rows are loaded. Bus events reach the fragment only between onStart and
 * onStop.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.RoutesListAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes callbacks from its own clicks, from the adapter's edit and delete actions, and from the
 * child date picker, and reports to a RoutesListFragmentListener resolved in onAttach.
 */
public class RoutesListFragment extends DialogFragment implements View.OnClickListener, RoutesListAdapter.RoutesListAdapterListener, DatePickerFragment.DatePickerFragmentListener {

    private static final String LOG_TAG = "RoutesListFragment";

    /**
     * Argument keys used by newInstance; onCreateView reads back the routes filter and the skin
     * under the literal key "xmlSkin".
     */
    public static final String INTENT_EXTRA_ROUTES_FILTER = "intentExtraRoutesFilter";
    public static final String INTENT_EXTRA_FILTER_TYPE = "intentExtraFilterType";

    public static final int PAGE_SIZE = 25;

    /**
     * Task name passed to the listener's executeAsyncTask for both first-page and next-page
     * requests.
     */
    public static final String GET_ROUTES = "getRoutes";
    public static final String GET_ROUTES_STATUS_HISTORY = "getRoutesStatusHistory";

    /**
     * Set in onAttach by casting the context, so the hosting activity must be a MyActivity or
     * attaching throws ClassCastException.
     */
    private MyActivity activity;
    /**
     * The parent fragment when there is one, otherwise the activity; each must implement the
     * listener interface or onAttach throws.
     */
    private RoutesListFragmentListener listener;
    private RoutesListAdapter listAdapter;
    private LockableScrollLinearLayoutManager layoutManager;

    private RecyclerView listView;
    private EditText searchEditText;
    private ImageButton searchClear;

    /**
     * Read from the arguments and then changed in place: the user id and type in onCreateView, the
     * name on each search, and the date bounds from the picker.
     */
    private RoutesFilter routesFilter;

    //Data management
    private ArrayList<BrasaRexObject> listElements;
    /**
     * True while a page request is in flight, so repeated scroll callbacks cannot queue several
     * page requests. loadListElements and performSearch clear it.
     */
    private boolean blockPagination;
    /**
     * Chooses between a full adapter rebuild and a plain notify in loadList; loadNextPageList sets
     * it back to false.
     */
    private boolean isPagination;//Will be false if it is a new list
    /**
     * Set from outside via setTotalResults. Paging stops once listElements.size() equals this
     * value.
     */
    private int totalResults;
    /**
     * 0 for a new search and incremented by one per paginate call; sent as the page number of
     * next-page requests.
     */
    private int currentPage;
    /**
     * Adapter position of the highlighted row, or -1 when none is selected.
     */
    private int selectedIndex;
    private List<Integer> selectedIndexes;
    /**
     * Route chosen for deletion; routeDeleted consumes it and resets it to null.
     */
    private Route toDelete;
    /**
     * Date shown in the date field; an empty string means no date has been picked.
     */
    private String filterStringDate;

    /**
     * Kept as a field so the enter animation can remove it while rows slide in and add it back
     * when the animation ends.
     */
    private DividerItemDecoration itemDecoration;

    // Skin customization variables
    private XMLSkin xmlSkin;

    private TextView emptyListText;

    private TextView routePlannerButton;
    private View newRouteButton;

    /**
     * Packs the filter, the filter type and the skin into the fragment arguments, so they are
     * still there when the fragment is re-created from its arguments.
     */
    public static RoutesListFragment newInstance(XMLSkin pXmlSkin, RoutesFilter routesFilter, int pFilterType) {
        RoutesListFragment routesListFragment = new RoutesListFragment();
        Bundle args = new Bundle();

        args.putSerializable(INTENT_EXTRA_ROUTES_FILTER, routesFilter);
        args.putInt(INTENT_EXTRA_FILTER_TYPE, pFilterType);
        args.putSerializable("xmlSkin", pXmlSkin);

        routesListFragment.setArguments(args);
        return routesListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before listener resolution, so even a fragment hosted in another fragment
        // needs a MyActivity as its context.
        activity = (MyActivity) context;

        // A parent fragment takes precedence over the activity as listener.
        if (this.getParentFragment() != null){
            if (!(this.getParentFragment() instanceof RoutesListFragmentListener)) {
                throw new ClassCastException(this.getParentFragment().getClass().toString()
                        + " must implement " + RoutesListFragmentListener.class.toString());
            }
            this.listener = (RoutesListFragmentListener) this.getParentFragment();
        }
        else{
            if (!(context instanceof RoutesListFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + RoutesListFragmentListener.class.toString());
            }
            this.listener = (RoutesListFragmentListener) context;
        }

        // Resets list and selection state on every attach. A non-empty list in onActivityCreated
        // therefore means the view was re-created without a new attach.
        listElements = new ArrayList<>();
        selectedIndex = -1;
        selectedIndexes = new ArrayList<>();
        filterStringDate = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "Inflating layout for manager");
        View view = inflater.inflate(R.layout.routes_list_fragment, container, false);

        // Arguments are required in practice: configSearchEvent reads routesFilter and
        // setStyleFromXmlSkin reads xmlSkin, and both are assigned only here.
        Bundle arguments = getArguments();
        if(arguments != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            routesFilter = (RoutesFilter) arguments.getSerializable(RoutesListFragment.INTENT_EXTRA_ROUTES_FILTER);
            // Each time the view is created, the filter gets the current user's id and type 1 is
            // added to it.
            routesFilter.setUserId(this.activity.getUserID());
            routesFilter.addType(1);
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "No arguments!");
        }

        LinearLayout linearLayoutSearchLayout = view.findViewById(R.id.routesListSearchLayout);
        AppBarLayout.LayoutParams paramsSearch = (AppBarLayout.LayoutParams) linearLayoutSearchLayout.getLayoutParams();
        // The search bar scrolls off with the list and comes back as soon as the user scrolls back
        // up, because the enter-always flag is set.
        paramsSearch.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        linearLayoutSearchLayout.setLayoutParams(paramsSearch);

        // Must run before setStyleFromXmlSkin, which styles searchEditText, and before
        // onActivityCreated, which may search using that field.
        configSearchEvent(view);

        listView = view.findViewById(R.id.routesListView);
        emptyListText = view.findViewById(R.id.emptyView);
        routePlannerButton = view.findViewById(R.id.routePlanner);
        newRouteButton = view.findViewById(R.id.newRouteButton);
        // The 1 is passed to DividerItemDecoration as given.
        itemDecoration = new DividerItemDecoration(getContext(), 1);
        listView.addItemDecoration(itemDecoration);

        view.findViewById(R.id.dateTextView).setOnClickListener(this);
        view.findViewById(R.id.dateButton).setOnClickListener(this);
        routePlannerButton.setOnClickListener(view1 -> routePlannerEvent());
        // Creating a route is left entirely to the listener.
        newRouteButton.setOnClickListener(view1 -> listener.newRouteEvent());

        setStyleFromXmlSkin(view);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title bar and a hidden soft keyboard when the fragment is shown as a dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on a fresh creation, not on restore from saved state.
        if(savedInstanceState == null) {
            if(listElements != null && !listElements.isEmpty()){
                LogCp.d(LOG_TAG, "List has elements, loading list...");
                // isPagination is false at this point, so loadList builds a new adapter over the
                // kept elements, and the previous selection is highlighted again.
                loadList();
                listAdapter.setSelectedItem(selectedIndex);
                listAdapter.notifyItemChanged(selectedIndex);
            } else {
                LogCp.d(LOG_TAG, "List is null or empty, performing search...");
                // First display, or a list with no rows: start a search with whatever text the
                // field was prefilled with.
                performSearch(searchEditText);
            }
        }

        // Puts back the picked date text, since the view may have been re-created.
        TextView searchDate = getView().findViewById(R.id.dateTextView);
        searchDate.setText(filterStringDate);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so resultDeleteRoute receives events only while the
        // fragment is started.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dateTextView || id == R.id.dateButton) {
            openDatePickerEvent();
        }
    }

    private void configSearchEvent(View v) {

        // Tapping anywhere on the search bar focuses the text field and opens the keyboard.
        v.findViewById(R.id.routesListSearchBarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.requestFocus();
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        searchEditText = v.findViewById(R.id.routesListSearch);
        searchClear = v.findViewById(R.id.searchClear);
        // Prefills the field from the filter name passed in, so the first search uses it.
        searchEditText.setText(routesFilter.getName());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the keyboard's search action; returning true consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch((EditText) v);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A hardware Enter key searches once per press, because only the key-up action is
                // handled.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch((EditText) v);
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field holds text.
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing only empties the field; no new search runs until the user submits one.
                updateSearchValue("");
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

    }

    /**
     * Each new search replaces the element list and resets paging to page 0 before the request, so
     * old pages are never mixed with new results.
     */
    private void performSearch(EditText searchTextO) {
        AppUtils.hideSoftKeyboard(searchTextO, activity);

        //Clear isPagination and list if changing search
        listElements = new ArrayList<>();
        isPagination = false;
        blockPagination = false;
        currentPage = 0;

        LogCp.d(LOG_TAG, "Searching for: " + searchTextO.getText().toString());
        // Trims the text, then escapes special characters, newlines and quotes; for example "
        // depot  " is sent as "depot".
        String text = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(searchTextO.getText().toString().trim());
        routesFilter.setName(text);

        performGetRoutes(isPagination);
    }

    /**
     * Always passes an empty search text, since the name travels in routesFilter, which is
     * available through getRoutesFilter. A first-page request asks for page 0; a next-page request
     * asks for currentPage.
     */
    private void performGetRoutes(boolean pagination) {
        listener.getRoutesStarted(pagination);

        if (!pagination){
            listener.executeAsyncTask(RoutesListFragment.this, GET_ROUTES, "", 0, true, false);
        }
        else{
            listener.executeAsyncTask(RoutesListFragment.this, GET_ROUTES, "", currentPage, true, false);
        }
    }

    public void refreshList() {
        performSearch(searchEditText);
    }

    public void updateSearchValue(String search) {
        searchEditText.setText(search);
    }

    public void routesSaved(){
        LogCp.d(LOG_TAG, "Routes saved! refreshing list...");
        performSearch(searchEditText);
    }

    /**
     * Sets blockPagination before the request, so further scroll events at the bottom do nothing
     * until loadListElements clears it.
     */
    private void paginate(){
        this.isPagination = true;
        blockPagination = true;
        currentPage++;
        LogCp.d(LOG_TAG, "Performing pagination!");
        performGetRoutes(isPagination);
    }

    /**
     * Equality means every result is loaded. For example, 25 loaded of 60 keeps paging, and 0 of 0
     * counts as finished.
     */
    private boolean checkPaginationFinished(ArrayList<BrasaRexObject> pListElements, int pTotalResultSize){
        return pListElements.size() == pTotalResultSize;
    }

    /**
     * Appends rather than replaces; performSearch has already swapped in an empty list for a new
     * search.
     */
    public void loadListElements(List<BrasaRexObject> newListNotes) {
        LogCp.d(LOG_TAG, "Setting " + newListNotes.size() +  " elements");
        listElements.addAll(newListNotes);
        blockPagination = false;

        loadList();
    }

    /**
     * After either branch, the count label and the listener are updated, so the host learns of
     * every completed load.
     */
    private void loadList() {
        if(!isPagination) {
            loadNewList();
        } else {
            loadNextPageList();
        }

        refreshResultsCount(listElements.size(), totalResults);

        listener.routesListLoaded();
    }

    private void loadNewList() {
        // Each new search gets a new adapter and layout manager, so earlier selection state on the
        // adapter is dropped.
        listAdapter = new RoutesListAdapter(activity, xmlSkin, listElements, this);
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LockableScrollLinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        LogCp.d(LOG_TAG, "Loading list adapter...");
        listView.setAdapter(listAdapter);
        listAdapter.SetOnItemClickListener(new RoutesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogCp.d(LOG_TAG, "onItemClick list position: " + position);
                // Ignores negative positions, such as an item that is no longer bound.
                if (position < 0) return;

                Route route = (Route) listElements.get(position);

                // Clicking an unselected row selects it. Clicking the selected row again clears
                // the selection and tells the listener it was unselected.
                if (position != listAdapter.getSelectedItem()) {
                    listAdapter.setSelectedItem(position);
                    selectedIndex = position;
                    listAdapter.notifyDataSetChanged();
                    listener.routeSelected(route);
                } else {
                    listAdapter.setSelectedItem(-1);
                    selectedIndex = -1;
                    listAdapter.notifyItemChanged(position);
                    listener.routeUnselected(route);
                }
            }
        });
        // Removes the previous page listener first, so rebuilding the list does not stack one
        // scroll listener per search.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // True when the last row is on screen; for example, 5 visible rows starting at
                // position 20 of 25 gives 5 + 20 == 25.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    if (!blockPagination && !checkPaginationFinished(listElements, totalResults)) {
                        // Stops the fling before requesting the next page.
                        recyclerView.stopScroll();
                        paginate();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //Run enter animation
        runLayoutEnterAnimation(listView, itemDecoration);
        // The empty-state text is shown only when the new list has no rows.
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing before the first list load, when there is no adapter yet.
     */
    public void unselectRoute(){
        LogCp.d(LOG_TAG, "Unselecting route");

        if(listAdapter != null){
            selectedIndex = -1;
            listAdapter.setSelectedItem(selectedIndex);
            listAdapter.notifyDataSetChanged();
        }
    }

    //Slides items from bottom to top
    private void runLayoutEnterAnimation(RecyclerView recyclerView, DividerItemDecoration itemDecoration) {

        final Context context = recyclerView.getContext();
        // Loads the bottom-to-top slide animation, forces a rebind, and schedules it so it plays
        // on the next layout pass.
        final LayoutAnimationController controller =
        AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        // The divider decoration is left off while rows slide in and added back in onAnimationEnd.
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

    private void loadNextPageList() {
        LogCp.d(LOG_TAG, "Loading next page list...");
        listAdapter.notifyDataSetChanged();
        // Resets the flag so the next loadList builds a new list unless paginate runs first.
        isPagination = false;
    }

    /**
     * Writes a label such as "(25 of 60)", with the localized "of" string in the middle; skipped
     * when there is no view.
     */
    private void refreshResultsCount(int listSize, int totalResults) {
        if(getView() != null) {
            ((TextView) getView().findViewById(R.id.routesListCount)).setText(
                    "(" + listSize + " "
                            + getString(R.string.of)
                            + " " + totalResults + ")");
        }
    }

    /**
     * Requires a loaded list; listAdapter is null until the first loadNewList.
     */
    public void notifyDataSetChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Long press offers the context dialog only when the route can be deleted or edited by the
     * current user, and remembers it in toDelete. Otherwise it shows a toast. Either way the press
     * counts as handled.
     */
    private boolean longClickOnItem(BrasaRexObject item) {
        if (item.canBeDeleted(activity) || item.canBeEdited(activity.getUserID())) {
            LogCp.d(LOG_TAG, "Item can be deleted or edited, selecting item and showing context dialog");
            toDelete = (Route) item;
            activity.showContextDialog(item);
        }
        else {
            LogCp.d(LOG_TAG, "Item could not be deleted, showing toast");
            Toast.makeText(this.activity, R.string.no_actions, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    /**
     * Removes the route locally, then reloads the whole list from page 0 with refreshList.
     */
    public void routeDeleted() {
        if(toDelete != null) {
            LogCp.d(LOG_TAG, "Route has been deleted: " + toDelete.getRouteId());
            listAdapter.remove(toDelete);
            listAdapter.notifyDataSetChanged();
            toDelete = null;
        } else {
            LogCp.w(LOG_TAG, "Unknown route has been deleted");
        }

        refreshList();
    }

    /**
     * Inserts the route into the adapter one slot before its last item and appends it to
     * listElements, then reloads the whole list with a new search.
     */
    public void routeAdded(Route newRoute) {
        LogCp.d(LOG_TAG, "Adding element: " + newRoute.getName());

            LogCp.d(LOG_TAG, "Adding element with medium/low priority");
            listAdapter.add(listAdapter.getItemCount()-1, newRoute);
            listElements.add(newRoute);
            refreshList();
    }

    /**
     * Safe to call before the first load; it does nothing until a layout manager exists.
     */
    public void setScrollEnabled(boolean enabled) {
        if (this.layoutManager != null) {
            this.layoutManager.setScrollEnabled(enabled);
        }
    }

    private void openDatePickerEvent(){

        // Timestamps are in seconds. The picker opens on today unless the date field already holds
        // a date, in which case that date is parsed back.
        Long timestamp = System.currentTimeMillis() / 1000;

        if(!((TextView)getView().findViewById(R.id.dateTextView)).getText().toString().isEmpty()){
            timestamp = AppUtils.stringDateToTimestamp(((TextView)getView().findViewById(R.id.dateTextView)).getText().toString());
        }

        LogCp.d(LOG_TAG, "Date clicked! open date picker dialog with timestamp: " + timestamp);
        DialogFragment newFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("timestamp", timestamp);
        // The reset flag is passed to the picker along with the starting timestamp.
        bundle.putBoolean("reset", true);

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    @Override
    public void updateDate(String stringdate, long timestamp) {
        // Ignores picker results while detached or during a configuration change.
        if (getActivity() == null || getActivity().isChangingConfigurations()){
            return;
        }

        LogCp.d(LOG_TAG,"Updating date..." + stringdate);
        filterStringDate = stringdate;
        ((TextView)getView().findViewById(R.id.dateTextView)).setText(filterStringDate);

        // Turns the picked date string into two timestamps through AppUtils helpers and stores
        // them as the filter's date and end date before searching again.
        routesFilter.setDate(AppUtils.stringDateTimeToTimestampINITIME(filterStringDate));
        routesFilter.setDateEnd(AppUtils.stringDateTimeToTimestampFITIME(filterStringDate));

        performSearch(searchEditText);
    }

    @Override
    public void updateDate(String stringdate, long startTimestamp , long endTimestamp ) {

    }

    @Override
    public void resetDate() {
        // Same guard as updateDate; afterwards both date bounds become 0, the field is emptied and
        // the list is searched again.
        if (getActivity() == null || getActivity().isChangingConfigurations()){
            return;
        }

        LogCp.d(LOG_TAG,"Date reset");
        filterStringDate = "";

        ((TextView)getView().findViewById(R.id.dateTextView)).setText(filterStringDate);
        routesFilter.setDate(0);
        routesFilter.setDateEnd(0);
        performSearch(searchEditText);
    }

    @Override
    public void cancelDate() {
        LogCp.d(LOG_TAG,"Date cancel");
    }

    /**
     * Contract the host must fulfil: run list tasks, react to load start and end, and handle route
     * creation, editing and selection changes.
     */
    public interface RoutesListFragmentListener {
        /**
         * Called with this fragment as caller, the task name, an empty search text, the page
         * number and the fixed flags true and false.
         */
        void executeAsyncTask(Fragment caller, String nameTask, String searchText, int page, boolean refresh, boolean directNotification);
        void getRoutesStarted(boolean pagination);
        void routesListLoaded();
        void newRouteEvent();
        void routeSelected(Route item);
        void routeUnselected(Route item);
        void editRouteEvent(Route item);
    }

    public List<BrasaRexObject> getListElements() {
        return listElements;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setBlockPagination(boolean blockPagination) {
        this.blockPagination = blockPagination;
    }

    public Route getToDelete() {
        return toDelete;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public RoutesFilter getRoutesFilter() {
        return routesFilter;
    }

    /**
     * Finds the route's position by id and highlights it. A route that is not in the list gives
     * -1, which clears the highlight. The adapter is redrawn only when the position changes.
     */
    public void setSelectedRoute(Route selectedRoute) {
        int selectedIndex = selectedRoutePosition(selectedRoute);

        if (listAdapter.getSelectedItem() != selectedIndex) {
            this.selectedIndex = selectedIndex;
            listAdapter.setSelectedItem(selectedIndex);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first row whose object id matches the route id, or -1.
     */
    private int selectedRoutePosition(Route selectedRoute) {
        int res = -1;

        for (int i = 0; i < listElements.size(); i++) {

            if(listElements.get(i).getCpObjectId() == selectedRoute.getRouteId()){
                res = i;
                break;
            }
        }

        return res;
    }

    /**
     * Forwards the adapter's edit request unchanged to the host listener.
     */
    @Override
    public void editRouteEvent(Route route) {

        this.listener.editRouteEvent(route);
    }

    @Override
    public void deleteRouteEvent(Route route) {

        // Asks for confirmation before deleting; "No" only closes the dialog.
        final Dialog dialog = AppUtils.buildPopupDialog(activity, "", getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

        //Yes listener
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "Yes, delete");
            dialog.dismiss();

            // Deletion goes through a script call built from the route id and a callback name; the
            // list itself is not changed here.
            activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.deleteRoute(" + route.getRouteId() + ",'brasaRex.resultDeleteRoute')");
        });

        //No listener
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "No, do not delete");
            dialog.dismiss();
        });
        dialog.show();
    }

    @Subscribe
    public void resultDeleteRoute(Events.ResultDeleteRoute event){
        // Clears the host's selection with a null route, then reloads the list from page 0.
        listener.routeUnselected(null);
        performSearch(searchEditText);
    }

    private void routePlannerEvent() {
        // Opens the planner through an implicit action built from the package name. The flags
        // bring an existing planner activity to the front rather than stacking a new one.
        Intent intent = new Intent(GlobalState.getPackageNameString() + ".ROUTES_PLANNER_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void setStyleFromXmlSkin(View v){
        int colorPrimary;
        int colorLight;
        // Uses the skin's module color when one is set, with a lighter pressed variant; otherwise
        // it uses the task color resources.
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorPrimary = this.activity.rgbaToColor(xmlSkin.getModuleProfileColor());
            colorLight = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            colorPrimary = getResources().getColor(R.color.task_main_color);
            colorLight = getResources().getColor(R.color.task_main_color_alpha3);
        }

        // Text views get the default task color, not the skin color.
        int colorDefaultPrimary = getResources().getColor(R.color.task_main_color);

        activity.setTextViewStyles((ViewGroup) v, colorDefaultPrimary);

        int searchbarIconColor;
        if(!xmlSkin.getSearchBarIconColor().isEmpty()) {
            searchbarIconColor = this.activity.rgbaToColor(xmlSkin.getSearchBarIconColor());
        } else {
            searchbarIconColor = this.activity.getResources().getColor(R.color.product_search_bar_default_icon_color);
        }

        // Tints the search icon with the skin's search-bar icon color, or the default search-bar
        // color when the skin sets none.
        activity.paintStateListDrawableLeft(searchEditText,
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                colorPrimary, colorPrimary,
                searchbarIconColor
        );

        // Transparent fill with the primary color, used for every state of the search bar
        // background.
        Drawable shapeInactiveDrawable = this.activity.createDrawableButton(
                this.activity.getResources().getColor(android.R.color.transparent),
                colorPrimary
        );

        activity.paintStateEditText(v.findViewById(R.id.routesListSearchBarLayout), shapeInactiveDrawable,shapeInactiveDrawable);

        searchEditText.setHighlightColor(colorLight);
        searchEditText.setHintTextColor(colorPrimary);

        setDateStyle(v, colorPrimary, colorLight);

        activity.paintIcon(((ImageView) v.findViewById(R.id.newRouteImage)).getDrawable(), colorPrimary);
        activity.paintStateListDrawable(((ImageView) v.findViewById(R.id.newRouteImage)),
                activity.getResources().getDrawable(R.drawable.ic_new_note),
                activity.getResources().getDrawable(R.drawable.ic_new_note),
                activity.getResources().getDrawable(R.drawable.ic_new_note),
                colorPrimary, colorPrimary, colorPrimary);

        // The planner button shows outlined white shapes for its inactive and pressed states and a
        // filled primary shape for its active state. Its text goes from primary to white to match.
        Drawable shapeInactiveOLDrawable = activity.createRectDrawable(ContextCompat.getColor(activity, R.color.white), colorPrimary, R.dimen.button_stroke_width);
        Drawable shapePressedOLDrawable = activity.createRectDrawable(ContextCompat.getColor(activity, R.color.white), colorPrimary, R.dimen.button_stroke_width);
        Drawable shapeActiveDrawable = activity.createRectDrawable(colorPrimary, colorPrimary, R.dimen.button_stroke_width);
        routePlannerButton.setBackground(activity.setStateListDrawable(shapeInactiveOLDrawable, shapeActiveDrawable, shapeInactiveOLDrawable, shapePressedOLDrawable));

        activity.paintStateListTextView(routePlannerButton, colorPrimary,
                ContextCompat.getColor(activity, R.color.white),
                ContextCompat.getColor(activity, R.color.white));

    }

    /**
     * Expects the date button background to be a StateListDrawable with at least four
     * GradientDrawable children. The first three get the light color and the fourth the primary
     * color; any other layout throws a ClassCastException or an index error.
     */
    private void setDateStyle(View v, int colorPrimary, int colorShadow) {
        StateListDrawable buttonDates = (StateListDrawable) v.findViewById(R.id.dateButton).getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) buttonDates.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable enabledDrawable = (GradientDrawable) children[0];
        enabledDrawable.setColor(colorShadow);

        GradientDrawable pressedDrawable = (GradientDrawable) children[1];
        pressedDrawable.setColor(colorShadow);

        GradientDrawable pressedFocusDrawable = (GradientDrawable) children[2];
        pressedFocusDrawable.setColor(colorShadow);

        GradientDrawable defaultDrawable = (GradientDrawable) children[3];
        defaultDrawable.setColor(colorPrimary);
    }
}
