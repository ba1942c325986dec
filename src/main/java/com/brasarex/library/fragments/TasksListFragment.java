/*
 * Shows a searchable, sortable, paged list of tasks, optionally mixed with the time slots of the
 * filter day, and reports selection, paging and route actions to a host listener. A search clears
 * the shared list and asks the listener for page 0 through executeAsyncTask with mode "getTasks".
 * Results are appended by loadListElements, and scrolling to the end requests the next page until
 * the task count reaches totalResults. The host is the parent fragment if there is one, otherwise
 * the activity. Route and task status changes go out as JavaScript calls through the activity.
 * Their results come back through public methods and Otto bus events, which arrive only between
 * onStart and onStop.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.ItemTouchHelperCallback;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.ResponsesJSONParser;
import com.brasarex.library.utils.RoutesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GenericMultiSelectionSpinnerAdapter;
import com.brasarex.library.view.adapters.TasksListAdapter;
import com.brasarex.library.view.adapters.TasksListAdapterHandset;
import com.brasarex.library.view.adapters.TasksListAdapterTablet;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener for clicks, long clicks and drags, and as the listener of the
 * native task form it opens for route tasks; most form callbacks are empty here.
 */
public class TasksListFragment extends Fragment implements TasksListAdapter.TasksListAdapterListener, GenericMultiSelectionSpinnerAdapter.GenericMultiSelectionSpinnerAdapterListener, TaskFormNativeFragment.TaskFormNativeFragmentListener {

    private static final String LOG_TAG = "TasksListFragment";
    /**
     * Argument key for keepItemsSelected; onCreate reads it with a default of true, so leaving it
     * out keeps selection enabled.
     */
    public static final String INTENT_EXTRA_KEEP_ITEMS_SELECTED = "keepItemsSelected";

    /**
     * Search state sent with each request: name, orderBy code 1 to 6, sort direction, day in
     * seconds and route history id. It is changed in place by search, sort clicks and
     * routeDeactivated.
     */
    private TasksFilter tasksFilter;
    /**
     * Position of the selected task in listElements, or -1 for none; kept equal to the adapter's
     * selected item when keepItemsSelected is true.
     */
    private int selectedIndex;
    private EditText searchEditText;
    private ImageButton searchClear;
    private ImageView orderByCode;
    private ImageView orderByAddress;
    private ImageView orderByName;
    private ImageView orderByCity;
    private ImageView orderById;
    private ImageView orderByDate;
    private ImageButton prevDay;
    private ImageButton nextDay;
    private RecyclerView listView;
    private TextView emptyListText;
    /**
     * Kept so showLoading and dismissLoading can lock and unlock scrolling.
     */
    private LockableScrollLinearLayoutManager layoutManager;
    private TasksListAdapter listAdapter;
    /**
     * Zero-based page index; performSearch sets it to 0 and each paginate call adds 1.
     */
    private int currentPage;
    /**
     * Shared by this fragment and the adapter, holding Task items and, with showTaskTime, TaskTime
     * slots; positions in it are the adapter positions.
     */
    private ArrayList<BrasaRexObject> listElements;
    private RelativeLayout newTaskLayout;
    private XMLSkin xmlSkin;

    static final private String INTENT_EXTRA_SHOW_NEW_TASK = "showNewTask";
    static final private String INTENT_EXTRA_SHOW_SEARCH_LAYOUT = "showSearchLayout";
    static final private String INTENT_EXTRA_SHOW_FILTERS_LAYOUT = "showFiltersLayout";
    static final private String INTENT_EXTRA_SHOW_TASKS_COUNT = "showTasksCount";
    static final private String INTENT_EXTRA_SHOW_DAY_HEADER = "showDayHeader";
    static final private String INTENT_EXTRA_SHOW_TASK_TIME = "showTaskTime";
    static final private String INTENT_EXTRA_DRAG_AND_DROP_ENABLED = "dragAndDropEnabled";
    static final private String INTENT_EXTRA_SHOW_DATE_TIME = "showDateTime";

    private boolean showNewTask;
    private boolean showSearchLayout;
    private boolean showFiltersLayout;
    private boolean showTasksCount;
    private boolean showDayHeader;
    private boolean showTaskTime;
    private boolean dragAndDropEnabled;
    private boolean showDateTime;

    private Route route;
    private TextView tasksListSelectedDay;
    private ViewGroup selectedDayHeader;
    /**
     * Task chosen by a long click, kept so taskDeleted knows which row to remove once deletion is
     * confirmed.
     */
    private Task toDelete;
    /**
     * Task whose form or status is being reported; it must be set before resultTaskFormFields,
     * saveActiveResponse or updateTaskStatus run.
     */
    private Task activeTask;
    /**
     * Response given by setResponse; createActiveResponseTransmission reads it, so setResponse
     * must be called first.
     */
    private Response activeResponse;
    private TaskFormNativeFragment taskFormNativeFragment;
    /**
     * Set through setTasksSynchronized; after a "synchroTasks" job ends, asyncTaskFinished
     * searches again only if it is true and then clears it.
     */
    private boolean tasksSynchronized;
    private MyActivity activity;
    /**
     * Total matching tasks on the server, set through setTotalResults; paging stops when the
     * loaded task count equals it.
     */
    private int totalResults;
    private boolean keepItemsSelected;
    private TasksListFragmentListener listener;
    private DividerItemDecoration dividerItemDecoration;
    private ItemTouchHelper mItemTouchHelper;
    private ViewGroup loadingLayout;
    /**
     * True while a next-page request is pending; it blocks new page requests from the scroll
     * listener and makes loadListElements skip time slots. loadNextPageList resets it.
     */
    private boolean isPagination;
    /**
     * Set by the host to stop scroll-triggered paging, for example while another request is
     * running.
     */
    private boolean blockPagination;
    private List<Integer> selectedIndexes;


    /**
     * Packs every option into the arguments bundle so onCreate can restore it after the fragment
     * is recreated. The literal keys "tasksFilter", "intentExtraRoute" and "xmlSkin" must match
     * the ones onCreate reads.
     */
    public static TasksListFragment newInstance(TasksFilter tasksFilter, XMLSkin xmlSkin, Route route, boolean keepItemsSelected, boolean showNewTask, boolean showSearchLayout, boolean showFiltersLayout, boolean showTasksCount, boolean showDayHeader, boolean showTaskTime, boolean dragAndDropEnabled, boolean showDateTime) {
        TasksListFragment fragment = new TasksListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tasksFilter", tasksFilter);
        args.putSerializable("intentExtraRoute", route);
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean(INTENT_EXTRA_KEEP_ITEMS_SELECTED, keepItemsSelected);
        args.putBoolean(INTENT_EXTRA_SHOW_NEW_TASK, showNewTask);
        args.putBoolean(INTENT_EXTRA_SHOW_SEARCH_LAYOUT, showSearchLayout);
        args.putBoolean(INTENT_EXTRA_SHOW_FILTERS_LAYOUT, showFiltersLayout);
        args.putBoolean(INTENT_EXTRA_SHOW_TASKS_COUNT, showTasksCount);
        args.putBoolean(INTENT_EXTRA_SHOW_DAY_HEADER, showDayHeader);
        args.putBoolean(INTENT_EXTRA_SHOW_TASK_TIME, showTaskTime);
        args.putBoolean(INTENT_EXTRA_DRAG_AND_DROP_ENABLED, dragAndDropEnabled);
        args.putBoolean(INTENT_EXTRA_SHOW_DATE_TIME, showDateTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MyActivity) context;
        // A parent fragment, when present, is used as the listener instead of the activity, so a
        // nested list reports to its container.
        if (this.getParentFragment() != null) {
            if (this.getParentFragment() instanceof TasksListFragmentListener) {
                this.listener = (TasksListFragmentListener) this.getParentFragment();
            } else {
                throw new ClassCastException(this.getParentFragment().getClass().toString()
                        + " must implement "
                        + TasksListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof TasksListFragmentListener) {
                this.listener = (TasksListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + TasksListFragmentListener.class.toString());
            }
        }
        // Selection and list state are reset on every attach, so a re-attached fragment starts
        // empty and onActivityCreated performs a new search.
        this.tasksSynchronized = false;
        this.selectedIndex = -1;
        this.selectedIndexes = new ArrayList<>();
        // set by default to true
        this.keepItemsSelected = true;
        listElements = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get extras from arguments bundle
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            // Defaults to true when the key is missing, matching the value set in onAttach.
            this.keepItemsSelected = arguments.getBoolean(INTENT_EXTRA_KEEP_ITEMS_SELECTED, true);
            // The filter must be present: configSearchEvent and initViewsFromData read it without
            // a null check.
            this.tasksFilter = (TasksFilter) arguments.getSerializable("tasksFilter");
            this.showNewTask = arguments.getBoolean(INTENT_EXTRA_SHOW_NEW_TASK);
            this.route = (Route) arguments.getSerializable("intentExtraRoute");
            this.xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            this.showSearchLayout = arguments.getBoolean(INTENT_EXTRA_SHOW_SEARCH_LAYOUT);
            this.showFiltersLayout = arguments.getBoolean(INTENT_EXTRA_SHOW_FILTERS_LAYOUT);
            this.showTasksCount = arguments.getBoolean(INTENT_EXTRA_SHOW_TASKS_COUNT);
            this.showDayHeader = arguments.getBoolean(INTENT_EXTRA_SHOW_DAY_HEADER);
            this.showTaskTime = arguments.getBoolean(INTENT_EXTRA_SHOW_TASK_TIME);
            this.dragAndDropEnabled = arguments.getBoolean(INTENT_EXTRA_DRAG_AND_DROP_ENABLED);
            this.showDateTime = arguments.getBoolean(INTENT_EXTRA_SHOW_DATE_TIME);
        } else {
            LogCp.w(LOG_TAG, "No arguments!");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LogCp.d(LOG_TAG, "Inflating layout for manager");
        View view = inflater.inflate(R.layout.tasks_list_fragment, container, false);

        loadingLayout = view.findViewById(R.id.loadingLayout);

        LinearLayout linearLayout = view.findViewById(R.id.tasksListSearchLayout);
        // The search bar scrolls off with the list and comes back on any downward scroll. This
        // needs the layout to sit inside an AppBarLayout, or the cast fails.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) linearLayout.getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        linearLayout.setLayoutParams(lp);

        // configSearchEvent must run before initListView and setStyleFromXmlSkin, because both use
        // searchEditText.
        this.configSearchEvent(view);
        this.configRoute(view);
        this.setFonts(view);
        this.listView = view.findViewById(R.id.tasksListView);
        this.emptyListText = view.findViewById(R.id.emptyView);
        // Builds the adapter on listElements, so the list from onAttach must already exist.
        this.initListView();

        this.newTaskLayout = view.findViewById(R.id.newTaskLayout);
        this.newTaskLayout.setVisibility(this.showNewTask ? View.VISIBLE : View.GONE);

        this.orderByName = view.findViewById(R.id.orderByName);
        // The codes 1 to 6 given here must match the switch in initViewsFromData and the checks in
        // setOrderByFilterValues, otherwise the highlighted button and the sent order would
        // differ.
        this.orderByName.setOnClickListener((View v) -> orderByButtonEvent(v, 1));

        this.orderByAddress = view.findViewById(R.id.orderByAddress);
        this.orderByAddress.setOnClickListener((View v) -> orderByButtonEvent(v, 2));

        this.orderByCity = view.findViewById(R.id.orderByCity);
        this.orderByCity.setOnClickListener((View v) -> orderByButtonEvent(v, 3));

        this.orderByCode = view.findViewById(R.id.orderByCode);
        this.orderByCode.setOnClickListener((View v) -> orderByButtonEvent(v, 4));

        this.orderById = view.findViewById(R.id.orderById);
        this.orderById.setOnClickListener((View v) -> orderByButtonEvent(v, 5));

        this.orderByDate = view.findViewById(R.id.orderByDate);
        this.orderByDate.setOnClickListener((View v) -> orderByButtonEvent(v, 6));

        // The button is always wired but only visible when showNewTask is true.
        this.newTaskLayout.setOnClickListener((View v) -> listener.newTaskButtonPressed());

        // filters orderBy
        int orderByVisibility = this.showFiltersLayout ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.orderByLayout).setVisibility(orderByVisibility);
        // search layout
        int searchLayoutVisibility = this.showSearchLayout ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.tasksListSearchLayout).setVisibility(searchLayoutVisibility);
        // tasks count title
        view.findViewById(R.id.tasksListCount).setVisibility(this.showTasksCount ? View.VISIBLE : View.GONE);
        // day header
        this.initSelectedDayHeader(view);
        // initialize views with data
        this.initViewsFromData();
        // set view style from xml skin
        this.setStyleFromXmlSkin(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is non-empty here only when the view is rebuilt on an instance that already
        // loaded results since its last onAttach. In that case the rows are shown again and the
        // old selection is restored instead of searching again.
        if (this.listElements != null && !this.listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List is not null nor empty, loading list...");
            this.loadList();
            if (this.keepItemsSelected) {
                // Restores the saved selectedIndex on the new adapter; -1 leaves nothing selected.
                this.listAdapter.setSelectedItem(this.selectedIndex);
                this.listAdapter.notifyItemChanged(this.selectedIndex);
            }
            this.listener.tasksListLoaded();
        } else {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            this.performSearch(this.searchEditText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts only Task items, so time slots never inflate the "(loaded of total)" text.
        this.refreshResultsCount(this.getTaskElements(this.listElements).size(), this.totalResults);
    }

    private void configSearchEvent(View view) {
        // set event on search bar click
        view.findViewById(R.id.tasksListSearchBarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TasksListFragment.this.searchEditText.requestFocus();
                AppUtils.showSoftKeyboard(TasksListFragment.this.searchEditText, TasksListFragment.this.getActivity());
            }
        });
        // get views from layout
        this.searchEditText = view.findViewById(R.id.tasksListSearch);
        this.searchClear = view.findViewById(R.id.searchClear);
        // set values on listSearchEditText
        this.searchEditText.setText(tasksFilter.getName());

        // set event on listSearchEditText: perform search
        this.searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the keyboard's search action starts a search; other IME actions are passed on
            // by returning false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch((EditText) v);
                return true;
            }
            return false;
        });
        this.searchEditText.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            // Hardware Enter searches on key up only, so one press triggers one search rather than
            // one per down and up event.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                performSearch((EditText) v);
                return true;
            }
            return false;
        });

        // set event on listSearchEditText: check if content is not empty to get search clear visible
        this.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear button only while there is text; empty text hides it.
                if (charSequence.length() == 0) {
                    // If the text is cleared, hide the search clear button
                    TasksListFragment.this.searchClear.setVisibility(View.GONE);
                } else {
                    // otherwise show the search clear button
                    TasksListFragment.this.searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing only empties the field, which hides the clear button through the watcher; no
        // search is run until the user submits.
        this.searchClear.setOnClickListener((View v) -> {
            // If clear button is clicked, clear the text
            updateSearchValue("");
            // Show the soft keyboard
            AppUtils.showSoftKeyboard(this.searchEditText, this.getActivity());
        });
    }

    /**
     * Starts a new search from page 0: it clears the list and selection, rebuilds the filter from
     * the text and the selected order button, and asks the host to fetch. Every refresh path in
     * this class ends here.
     */
    public void performSearch(EditText editText) {
        AppUtils.hideSoftKeyboard(editText, this.activity);
        // Clearing here is what lets loadListElements append without duplicating old rows.
        this.listElements.clear();
        this.listAdapter.setSelectedItem(-1);
        this.listAdapter.notifyDataSetChanged();

        LogCp.d(LOG_TAG, "Resetting selected Index...");
        this.selectedIndex = -1;
        this.isPagination = false;
        this.currentPage = 0;

        LogCp.d(LOG_TAG, "Searching for: " + editText.getText().toString());
        // The text is trimmed and escaped before it goes into the filter. For example "  abc  "
        // becomes "abc" before escaping.
        String name = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(editText.getText().toString().trim());

        this.tasksFilter.setName(name);
        // Re-reads the order from the highlighted button, so the filter always matches what the
        // user sees.
        this.setOrderByFilterValues();
        this.performGetTasks(this.isPagination);
    }

    private void initSelectedDayHeader(View view) {
        this.selectedDayHeader = view.findViewById(R.id.selectedDayHeader);
        this.tasksListSelectedDay = view.findViewById(R.id.tasksListSelectedDay);
        this.prevDay = view.findViewById(R.id.prevDay);
        this.nextDay = view.findViewById(R.id.nextDay);

        // The arrows only forward to the listener; the host is expected to change the day and
        // refresh the list.
        this.selectedDayHeader.setVisibility(this.showDayHeader ? View.VISIBLE : View.GONE);

        this.prevDay.setOnClickListener((View v) -> listener.prevDayEvent());
        this.nextDay.setOnClickListener((View v) -> listener.nextDayEvent());
    }

    /**
     * Highlights the button for the filter's orderBy code; any code outside 1 to 6 falls back to
     * the date button, as setOrderByFilterValues does.
     */
    private void initViewsFromData() {
        // set orderBy
        switch (this.tasksFilter.getOrderBy()) {
            case 1:
                this.updateOrderByButton(this.orderByName);
                break;
            case 2:
                this.updateOrderByButton(this.orderByAddress);
                break;
            case 3:
                this.updateOrderByButton(this.orderByCity);
                break;
            case 4:
                this.updateOrderByButton(this.orderByCode);
                break;
            case 5:
                this.updateOrderByButton(this.orderById);
                break;
            case 6:
                this.updateOrderByButton(this.orderByDate);
                break;
            default:
                this.updateOrderByButton(this.orderByDate);
                break;
        }
    }

    private void orderByButtonEvent(View view, int orderBy) {
        // Tapping the active order button only flips the sort direction. Tapping another one
        // switches the field, resets the sort and moves the highlight, and either case searches
        // again.
        if (this.tasksFilter.getOrderBy() == orderBy) {   // if the orderBy is the same, change the sort
            this.tasksFilter.changeSort();
        } else {  // otherwise set the new orderBy and sort by default
            this.tasksFilter.setOrderBy(orderBy);
            this.tasksFilter.setDefaultSort();
            this.updateOrderByButton(view);
        }
        this.performSearch(this.searchEditText);
    }

    /**
     * Sets the filter orderBy from the selected button, has to be in sync with updateOrderByButton
     */
    private void setOrderByFilterValues() {
        // Since updateOrderByButton leaves exactly one button selected, the order of these checks
        // does not change the result.
        if (this.orderByAddress.isSelected()) { // orderBy address
            this.tasksFilter.setOrderBy(2);
        } else if (this.orderByCity.isSelected()) { // orderBy city
            this.tasksFilter.setOrderBy(3);
        } else if (this.orderById.isSelected()) { // orderBy id
            this.tasksFilter.setOrderBy(5);
        } else if (this.orderByCode.isSelected()) { // orderBy code
            this.tasksFilter.setOrderBy(4);
        } else if (this.orderByDate.isSelected()) { // orderBy date
            this.tasksFilter.setOrderBy(6);
        } else if (this.orderByName.isSelected()) { // orderBy name
            this.tasksFilter.setOrderBy(1);
        } else { // default - orderBy date
            this.tasksFilter.setOrderBy(6);
        }
    }

    private void setDayHeader() {
        // now set selected day text
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        // The filter date is in seconds and Date needs milliseconds. For example 86400 becomes
        // 86,400,000 ms, which is one day after the epoch.
        Date d = new Date(this.tasksFilter.getDate() * 1000L);
        this.tasksListSelectedDay.setText(sdf.format(d).toString());
    }

    /**
     * Selects only the given orderBy button, has to be in sync with setOrderByFilterValues
     */
    private void updateOrderByButton(View view) {
        // Clears all six buttons before selecting one, so only one order button is ever
        // highlighted.
        this.orderByCode.setSelected(false);
        this.orderByAddress.setSelected(false);
        this.orderByCity.setSelected(false);
        this.orderByDate.setSelected(false);
        this.orderById.setSelected(false);
        this.orderByName.setSelected(false);
        view.setSelected(true);
    }

    private void performGetTasks(boolean isPagination) {
        // The host is told first so it can react, for example by showing a loading state, before
        // the request starts.
        this.listener.getTasksStarted(isPagination);
        if (!isPagination) {
            // A new search always asks for page 0, whatever currentPage holds. Both calls request
            // a loading animation and are not cancelable.
            this.listener.executeAsyncTask(this, "getTasks", "", 0, true, false);
        } else {
            this.listener.executeAsyncTask(this, "getTasks", "", this.currentPage, true, false);
        }
    }

    public void refreshList(boolean scrollToSelectedTask) {
        // saveTaskPositions always returns false, so both cases end in a full search. The
        // short-circuit skips saving when scrollToSelectedTask is false.
        if (!scrollToSelectedTask || !this.saveTaskPositions()) {
            this.performSearch(this.searchEditText);
        }
    }

    public void updateSearchValue(String value) {
        this.searchEditText.setText(value);
    }

    public void tasksSaved() {
        LogCp.d(LOG_TAG, "Tasks saved! refreshing list...");
        this.performSearch(this.searchEditText);
    }

    private void paginate() {
        // isPagination is set before the request so the scroll listener stops asking for more
        // pages until loadNextPageList resets it.
        this.isPagination = true;
        this.currentPage++;

        LogCp.d(LOG_TAG, "Performing pagination!");
        this.performGetTasks(this.isPagination);
    }

    private boolean checkPaginationFinished(ArrayList<BrasaRexObject> list, int totalResults) {
        // Compares task rows only, ignoring time slots. For example 20 tasks loaded of
        // totalResults 50 means not finished, while 50 of 50 means finished.
        return getTaskElements(list).size() == totalResults;
    }

    /**
     * Appends without clearing; clearing happens in performSearch. With showTaskTime, the time
     * slots for the filter day are added with the first page, and the whole list is sorted by timestamp so slots
     * and tasks interleave.
     */
    public void loadListElements(ArrayList<BrasaRexObject> list) {
        LogCp.d(LOG_TAG, "Setting " + list.size() + " elements");
        if (this.showTaskTime) {
            if (!this.isPagination) {
                // Slots are added only with the first page; later pages would add the same slots
                // again.
                this.listElements.addAll(TaskTime.getCurrentDayTimes(this.tasksFilter.getDate()));
            }
            this.listElements.addAll(list);
            // Re-sorting the whole list on each page keeps slots and tasks of every page in time
            // order.
            Collections.sort(this.listElements, Comparators.OrderByTimestamp);
        } else {
            this.listElements.addAll(list);
        }
        this.loadList();
    }

    private void loadList() {
        // A new search runs the enter animation and updates the empty text and day header, while a
        // next page only refreshes the rows.
        if (!this.isPagination) {
            this.loadNewList();
        } else {
            this.loadNextPageList();
        }
        this.refreshResultsCount(this.getTaskElements(listElements).size(), this.totalResults);
        // The host is notified after every load, first page or next page.
        listener.tasksListLoaded();
    }

    private List<Task> getTaskElements(List<BrasaRexObject> list) {
        List<Task> taskList = new ArrayList<>();
        for (BrasaRexObject object : list) {
            // Items of list type 0 are treated as tasks and cast to Task; all other types, such as
            // time slots, are skipped.
            if (object.getListItemType() == 0) {
                taskList.add((Task) object);
            }
        }
        return taskList;
    }

    private void initListView() {
        this.layoutManager = new LockableScrollLinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.listView.setLayoutManager(this.layoutManager);

        this.dividerItemDecoration = new DividerItemDecoration(this.getContext(), 1);
        this.listView.addItemDecoration(this.dividerItemDecoration);

        // Handset and tablet adapters get the same arguments and differ only in the class used.
        if (activity.isHandset()) {
            this.listAdapter = new TasksListAdapterHandset(this.activity, this.xmlSkin, this, this.listElements, this.route, this, true, this.keepItemsSelected, this.dragAndDropEnabled, this.showDateTime);
        } else {
            this.listAdapter = new TasksListAdapterTablet(this.activity, this.xmlSkin, this, this.listElements, this.route, this, true, this.keepItemsSelected, this.dragAndDropEnabled, this.showDateTime);
        }

        LogCp.d(LOG_TAG, "Loading list adapter...");
        this.listView.setAdapter(this.listAdapter);

        // Removes any earlier listener so a repeated setup does not add a second pagination
        // trigger.
        this.listView.clearOnScrollListeners();
        this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItems = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // True when the last item is on screen. For example, with the first visible
                // position 15 and 5 visible children in 20 items, 15 + 5 equals 20. Paging is also
                // skipped while blocked by the host or while a page is already pending.
                if ((firstVisibleItems + childCount) == totalItemCount && !TasksListFragment.this.blockPagination && !TasksListFragment.this.isPagination) {
                    if (!checkPaginationFinished(TasksListFragment.this.listElements, TasksListFragment.this.totalResults)) {
                        // Stops the fling before loading, so the list does not keep moving while
                        // the page request is sent.
                        recyclerView.stopScroll();
                        paginate();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The touch helper exists only when drag-and-drop is on, so onStartDrag can only be used
        // in that mode.
        if (dragAndDropEnabled) {
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(this.listAdapter);
            this.mItemTouchHelper = new ItemTouchHelper(callback);
            this.mItemTouchHelper.attachToRecyclerView(this.listView);
        }
    }

    private void loadNewList() {
        this.listAdapter.notifyDataSetChanged();
        this.runLayoutEnterAnimation(this.listView, this.dividerItemDecoration);

        // The empty text depends on listElements, which can hold time slots; a day with slots but
        // no tasks still shows rows instead of the empty text.
        this.emptyListText.setVisibility(this.listElements.isEmpty() ? View.VISIBLE : View.GONE);
        this.setDayHeader();
    }

    private void runLayoutEnterAnimation(final RecyclerView listView, final DividerItemDecoration dividerItemDecoration) {
        Context context = listView.getContext();
        // The layout animation applies to the rows created by the data change that follows, then
        // scheduleLayoutAnimation starts it.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        listView.setLayoutAnimation(controller);
        listView.getAdapter().notifyDataSetChanged();
        listView.scheduleLayoutAnimation();

        // the divider is added back once the animation ends
        listView.removeItemDecoration(dividerItemDecoration);
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.addItemDecoration(dividerItemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void loadNextPageList() {
        LogCp.d(LOG_TAG, "Loading next page list...");
        this.listAdapter.notifyDataSetChanged();
        // Resetting here allows the scroll listener to request the next page again.
        this.isPagination = false;
    }

    private void refreshResultsCount(int listElementsSize, int totalResults) {
        // set tasks count text
        if (this.getView() != null) {
            TextView tasksListCount = this.getView().findViewById(R.id.tasksListCount);
            // Shows loaded and total task counts in parentheses with the R.string.of text between
            // them, for example "(20 ... 50)".
            tasksListCount.setText("(" + listElementsSize + " " + getString(R.string.of) + " " + totalResults + ")");
        }
    }

    public void taskTimeClicked(TaskTime taskTime) {
        LogCp.d(LOG_TAG, "taskTime clicked: " + taskTime.getTimestamp());
        this.listener.taskTimeClicked(taskTime);
    }

    /**
     * Selects the task at index, or deselects it when it is already selected and
     * performUnselection is true. Any previous selection is reported to the listener as unselected
     * before the new one is reported as selected.
     */
    public void taskClicked(int index, boolean performUnselection) {
        // if index is less than 0, nothing to do
        if (index < 0) {
            return;
        }
        // proceed with method call
        Task task = (Task) this.listElements.get(index);
        if (index != this.listAdapter.getSelectedItem()) {
            Task auxPreviousTask = null;
            // -1 from the adapter means nothing was selected before, so there is no task to
            // unselect.
            if (this.listAdapter.getSelectedItem() != -1) {
                auxPreviousTask = (Task) this.listElements.get(this.listAdapter.getSelectedItem());
            }
            // if there is a previous selected item, must be set to unselected state
            Task finalAuxPreviousTask = auxPreviousTask;

            if (finalAuxPreviousTask != null) {
                LogCp.d(LOG_TAG, "Unselecting previous task with id: " + finalAuxPreviousTask.getTaskId());
                // get index
                int selectedIndexPrevious = this.listElements.indexOf(finalAuxPreviousTask);
                // reset selection header
                this.listAdapter.notifyItemChanged(selectedIndexPrevious);
                // notify selection to the list activity
                this.listener.taskUnselected(finalAuxPreviousTask, true);
            } else {
                LogCp.d(LOG_TAG, "No previous task to unselect");
            }

            // now set the index of selected task
            if (this.keepItemsSelected) {
                this.listAdapter.setSelectedItem(index);
                this.selectedIndex = index;
                // set the selection header
                this.listAdapter.notifyItemChanged(selectedIndex);
                // notify selection to the list activity
                this.listener.taskSelected(task);
            } else {
                this.listener.taskSelected(task);
            }

        } else { // if the item was already selected, deselect it
            // quickReportEvent passes false so a second tap on a selected task never clears it.
            if (performUnselection) {
                this.listAdapter.setSelectedItem(-1);
                this.selectedIndex = -1;
                // notify selection to the list activity
                listener.taskUnselected(task, true);
            }
            // The row is redrawn in both cases so its look matches the adapter's selected item.
            this.listAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Matches by task id, replaces the row with the given instance, and highlights it. It returns
     * false when keepItemsSelected is false or no loaded task has that id.
     */
    public boolean selectTask(Task taskToSelect) {
        // only if we wanted to keep it selected
        if (this.keepItemsSelected) {
            // iterate the current tasks and compare with the given one
            List<Task> taskList = this.getTaskElements(this.listElements);
            for (Task task : taskList) {
                // check if the task is in the current list
                if (task.getTaskId() == taskToSelect.getTaskId()) {
                    LogCp.d(LOG_TAG, "Task is in the list! selecting it... " + task.getTaskId());
                    // After the replacement, indexOf(taskToSelect) finds the row where the
                    // matching task was, because that entry is now the same object.
                    this.listElements.set(listElements.indexOf(task), taskToSelect);
                    this.listAdapter.setSelectedItem(this.listElements.indexOf(taskToSelect));
                    LogCp.d(LOG_TAG, "Saving selected Index...");
                    this.selectedIndex = this.listAdapter.getSelectedItem();
                    this.listAdapter.notifyItemChanged(this.listElements.indexOf(taskToSelect));
                    // return selection status
                    return true;
                }
            }
            LogCp.w(LOG_TAG, "Task to select not found: " + taskToSelect.getName());
        }
        return false;
    }

    /**
     * Only checks that a loaded task has the same id. If one exists, the whole selection is
     * cleared, whichever row was highlighted.
     */
    public void unselectTask(Task task) {
        boolean found = false;

        // iterate the current tasks and compare with the given one
        List<Task> taskList = this.getTaskElements(this.listElements);
        for (Task auxTask : taskList) {
            // check if the task is in the current list
            if (auxTask.getTaskId() == task.getTaskId()) {
                found = true;
                break;
            }
        }
        if (found) {
            LogCp.d(LOG_TAG, " Task is in the list! unselecting it... (single choice)" + task.getTaskId());
            this.listAdapter.setSelectedItem(-1);
            this.listAdapter.notifyDataSetChanged();
            LogCp.d(LOG_TAG, "Resetting selected Index...");
            this.selectedIndex = -1;
        } else {
            LogCp.w(LOG_TAG, "Task to unselect not found: " + task.getName());
        }
    }

    // EVENTS

    public void notifyDataSetChanged() {
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Decides what a long press on a row does: a toast when the item can be neither deleted nor
     * edited, a portfolio popup when the task is the open portfolio's business visit, and
     * otherwise the context dialog.
     */
    public boolean longClickOnItem(int position) {
        // get task for position and check if must delete it or not
        BrasaRexObject object = this.listElements.get(position);
        if (!object.canBeDeleted(this.activity) && !object.canBeEdited(this.activity.getUserID())) {
            LogCp.d(LOG_TAG, "Item could not be deleted, showing toast");
            Toast.makeText(this.activity, R.string.no_actions, Toast.LENGTH_LONG).show();
        } else if (activity.isPortfolioSessionOpen() && this.activity.getActivePortfolio().getBusinessVisitTask().getTaskId() == ((Task) object).getTaskId()) {
            LogCp.d(LOG_TAG, "Task to remove is currently in portfolio business visit");
            this.activity.showDeactivatePortfolioPopup();
        } else { // otherwise keep the task and show the context dialog
            LogCp.d(LOG_TAG, "Item can be deleted or edited, selecting item and showing context dialog");
            this.toDelete = (Task) object;
            this.activity.showContextDialog(object);
        }
        // Always true, so the long press is consumed in every case.
        return true;
    }

    /**
     * Called once deletion is confirmed. It removes the row chosen by the last long press, then
     * refreshList(true) runs a full search to resync with the server.
     */
    public void taskDeleted() {
        if (this.toDelete != null) {
            LogCp.d(LOG_TAG, "Task has been deleted: " + this.toDelete.getTaskId());
            this.listAdapter.remove(this.toDelete);
            this.listAdapter.notifyDataSetChanged();
            this.toDelete = null;
        } else {
            LogCp.w(LOG_TAG, "Unknown task has been deleted");
        }
        refreshList(true);
    }

    public void asyncTaskFinished(String asyncTaskId) {
        switch (asyncTaskId) {
            case "synchroTasks":
                LogCp.d(LOG_TAG, "Comming from tasks synchro - stopping refresh!");
                // Only a "synchroTasks" job with pending updates starts a new search. The flag is
                // cleared first so one synchro causes one search.
                if (this.tasksSynchronized) {
                    LogCp.d(LOG_TAG, "There are task updates, perform search!");
                    this.tasksSynchronized = false;
                    this.performSearch(this.searchEditText);
                }
                break;
            default:
                break;
        }
    }

    public void asyncTaskCanceled(String asyncTaskId) {
    }

    /**
     * True only when the list is non-empty, every page is loaded and each task has
     * STATUS_REPORTED. Time slots are ignored; for example 49 of 50 loaded gives false even if all
     * 49 are reported.
     */
    public boolean allTasksReported() {
        if (this.listElements.isEmpty() || !this.checkPaginationFinished(this.listElements, this.totalResults)) {
            return false;
        } else {
            List<Task> taskList = this.getTaskElements(this.listElements);
            for (Task task : taskList) {
                if (task.getStatusId() != Task.STATUS_REPORTED) {
                    return false;
                }
            }
            return true;
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        // The layout manager exists only after initListView, so calls before the view is built are
        // ignored.
        if (this.layoutManager != null) {
            this.layoutManager.setScrollEnabled(scrollEnabled);
        }
    }

    private void setFonts(View view) {
        AppUtils.setFont((TextView) view.findViewById(R.id.tasksListSelectAllText), "fonts/sf-ui-display-semibold-webfont.ttf", this.getContext());
        AppUtils.setFont((TextView) view.findViewById(R.id.tasksListCount), "fonts/sf-ui-display-semibold-webfont.ttf", this.getContext());
        AppUtils.setFont((TextView) view.findViewById(R.id.tasksListSearch), "fonts/sf-ui-display-light-webfont.ttf", this.getContext());
        AppUtils.setFont((TextView) view.findViewById(R.id.routeNameTextView), "fonts/sf-ui-display-light-webfont.ttf", this.getContext());
    }

    // INTERFACES

    @Override
    public void itemClicked(String itemId) {
        this.performSearch(this.searchEditText);
    }

    public void swipeOpenSelectedItem() {
        // The view holder is null when the selected row is scrolled off screen, and then nothing
        // opens.
        if (this.selectedIndex != -1) {
            TasksListAdapter.TaskViewHolder taskViewHolder = (TasksListAdapter.TaskViewHolder) this.listView.findViewHolderForAdapterPosition(this.selectedIndex);
            if (taskViewHolder != null) {
                taskViewHolder.swipeOpen();
            }
        }
    }

    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        // Shows the overlay, disables the list and locks scrolling; dismissLoading undoes exactly
        // these three steps.
        this.loadingLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        this.setScrollEnabled(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        this.setScrollEnabled(true);
    }

    private void configRoute(View view) {
        // The route block is only shown when the fragment was created with a route.
        if (this.route == null) {
            // hide route layout if there is no route associated
            view.findViewById(R.id.routeLayout).setVisibility(View.GONE);
        } else {
            // set route name (if present)
            LogCp.d(LOG_TAG, "Route is present on tasks list, configuring views and actions...");
            // A route with an empty name shows "-" instead of a blank label.
            if (!this.route.getName().isEmpty()) {
                ((TextView) view.findViewById(R.id.routeNameTextView)).setText(this.route.getName());
            } else {
                // route without name
                ((TextView) view.findViewById(R.id.routeNameTextView)).setText("-");
            }
            view.findViewById(R.id.routeLayout).setVisibility(View.VISIBLE);

            // set route actions
            view.findViewById(R.id.finishRouteButton).setOnClickListener(view1 -> showFinishRouteConfirmationDialog());
            view.findViewById(R.id.closeRouteButton).setOnClickListener(view1 -> deactivateRouteEvent());
            // The finish button is hidden once the route is reported, so it cannot be finished
            // twice.
            view.findViewById(R.id.finishRouteButton).setVisibility(this.route.getStatusId() == Route.STATUS_REPORTED ? View.GONE : View.VISIBLE);
        }
    }

    private void deactivateRouteEvent() {
        LogCp.d(LOG_TAG, "Deactivating route...");
        this.activity.deactivateRoute();
    }

    /**
     * Called after the route is deactivated. It hides the route block, clears the route in the
     * adapter and the filter (history id 0), and searches again without the route.
     */
    public void routeDeactivated() {
        // hide route layout
        getView().findViewById(R.id.routeLayout).setVisibility(View.GONE);
        // hide route from adapter
        this.route = null;
        this.listAdapter.setRoute(this.route);
        // update filter and refresh list properly
        this.tasksFilter.setRouteStatusHistoryId((long) 0);
        this.performSearch(this.searchEditText);
    }

    public void quickReportEvent(int position, Field field, Decision decision) {
        // Selects the row without toggling it off, then sends its task and the current route to
        // the host for a quick report.
        this.taskClicked(position, false);
        Task task = (Task) this.listElements.get(position);
        this.listener.quickReport(task, this.route, field, decision);
    }

    private void showFinishRouteConfirmationDialog() {
        LogCp.d(LOG_TAG, "Finishing route, showing confirmation popup");
        // Only "yes" changes the route status; "no" just closes the dialog.
        final Dialog dialog = AppUtils.buildPopupDialog(this.activity, getString(R.string.finish_route), getString(R.string.route_finish_message), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        Button confirmButton = dialog.findViewById(R.id.but_ok);
        confirmButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, finish route");
            dialog.dismiss();
            updateRouteStatus(Route.STATUS_REPORTED);
        });
        Button deleteCancel = dialog.findViewById(R.id.but_cancel);
        deleteCancel.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not finish route");
            dialog.dismiss();
        });
        dialog.show();
    }

    // RESPONSES FROM JAVA COMMUNICATION SERVICES

    // route services

    protected void updateRouteStatus(int statusId) {
        if (this.route.getStatusId() != statusId) {
            this.route.setStatusId(statusId);
            String jsonBody = RoutesGsonParser.routeStatusHistoryToJSON(this.route);
            LogCp.d(LOG_TAG, "JSON string RouteStatusHistory: " + jsonBody);
            // The JSON is placed inside single quotes in the script text, and the script is told
            // to answer through brasaRex.resultUpdateRouteStatusHistory.
            this.activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setRSH('" + jsonBody + "'," + "'brasaRex.resultUpdateRouteStatusHistory');");
        } else {
            LogCp.w(LOG_TAG, "updateRouteStatus - status not changed - do not call JS");
            this.activity.deactivateRoute();
        }
    }

    /**
     * Runs only while the fragment is registered on the bus (onStart to onStop). When the route
     * has become reported, it asks the route planner to refresh and deactivates the route.
     */
    @Subscribe
    public void routeStatusHistoryUpdated(Events.RouteStatusHistoryUpdated routeStatusHistoryUpdated) {
        this.activity.routeStatusHistoryUpdated();
        if (this.route.getStatusId() == Route.STATUS_REPORTED) {
            GlobalState.getBus().post(new Events.RefreshRoutePlanner(true));
            this.activity.deactivateRoute();
        }
    }

    @Subscribe
    public void resultInitRouteTask(Events.InitRouteTask event) {
        // The bus is shared, so only events for this fragment's own activity are handled.
        if (this.activity.equals(event.getMyActivity())) {
            // Sets route status 1, keeps the event task as activeTask and requests its form
            // fields. The end-task handler below does the same with status 2.
            this.route.setStatusId(1);
            this.activeTask = event.getTask();
            this.requestTaskFormFields(event.getTask().getTaskFormId(), event.getTask().getTaskId());
        }
    }

    @Subscribe
    public void resultEndRouteTask(Events.EndRouteTask event) {
        if (this.activity.equals(event.getMyActivity())) {
            this.route.setStatusId(2);
            this.activeTask = event.getTask();
            this.requestTaskFormFields(event.getTask().getTaskFormId(), event.getTask().getTaskId());
        }
    }

    private void requestTaskFormFields(int formId, long taskId) {
        // Builds a body with task_form_id and task_id and asks JavaScript for the fields, naming
        // brasaRex.resultGetFields for the answer.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("task_form_id", formId);
            jsonBody.put("task_id", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.getGlobalFunctions().callJSFunctionNew("FieldModule.ws.getFields('" + jsonBody.toString() + "', 'brasaRex.resultGetFields');");
    }

    /**
     * Puts the received fields on activeTask's form and opens the form with a new Response, so
     * activeTask must already be set by one of the route-task handlers.
     */
    public void resultTaskFormFields(List<Field> fields) {
        this.activeTask.getTaskForm().setFields(fields);
        this.startTaskFormNativeFragment(this.activeTask, new Response());
    }

    @Override
    public void taskFormReported(TaskForm taskForm) {

    }

    @Override
    public void previousTaskForm(TaskForm taskForm) {

    }

    @Override
    public void saveActiveResponse(Response response) {
        // Serializes the response together with activeTask and sends it to JavaScript, naming
        // brasaRex.resultSetResponse for the answer.
        LogCp.d(LOG_TAG, "Saving active response: " + response.getTaskStatusHistoryId());
        String jsonBody = ResponsesJSONParser.responseToJSON(response, this.activeTask);
        this.activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setResponse('" + jsonBody + "', 'brasaRex.resultSetResponse');");
    }

    @Override
    public void deleteActiveResponse(Response response) {
    }

    @Override
    public void newResponseCreated(Response response) {
    }

    @Override
    public ClientObject getClientObject() {
        // No client is attached to forms opened from this list, so null is returned.
        return null;
    }

    @Override
    public String getPositionForResponse() {
        LogCp.d(LOG_TAG, "Getting position for response...");
        return this.activity.getPosition();
    }

    @Override
    public void createActiveResponseTransmission() {
        // Uses activeResponse, which only setResponse assigns, and asks JavaScript to create its
        // transmission with brasaRex.resultCreateTransmission as the answer.
        LogCp.d(LOG_TAG, "Creating transmission for: " + this.activeResponse.getTaskStatusHistoryId());
        String jsonBody = ResponsesJSONParser.responseToJSON(this.activeResponse, this.activeTask);
        LogCp.d(LOG_TAG, "Parsed response " + jsonBody);
        this.activity.getGlobalFunctions().callJSFunctionNew("TaskModule.sincro.createTransmissionTSH('" + jsonBody + "', 'brasaRex.resultCreateTransmission');");
    }

    public void setResponse(Response response) {
        // The response is stored even when the form is not visible; it is passed on to the form
        // only while the form is visible.
        this.activeResponse = response;
        if ((this.taskFormNativeFragment != null) && this.taskFormNativeFragment.isVisible()) {
            this.taskFormNativeFragment.setActiveResponse(response);
        }
    }

    @Override
    public void resetTaskForms(CpReportableObject CpReportableObject) {

    }

    public void resultCreateTransmission() {
        // Forwards the transmission result only to a form that is still visible.
        if ((this.taskFormNativeFragment != null) && this.taskFormNativeFragment.isVisible()) {
            this.taskFormNativeFragment.transmissionCreated();
        }
    }

    @Override
    public void initTaskFormsForReport(CpReportableObject CpReportableObject) {

    }

    @Override
    public void updateTaskStatusToReported(CpReportableObject report) {
        // Makes the reported object the active task before changing its status, so the status
        // update applies to that task.
        this.activeTask = (Task) report;
        this.updateTaskStatus(Task.STATUS_REPORTED);
    }

    private void startTaskFormNativeFragment(Task currentTask, Response responseToEdit) {
        this.activeTask = currentTask;
        // Shows the form as a dialog in the child fragment manager; the reference is kept so later
        // results can reach it or dismiss it.
        this.taskFormNativeFragment = TaskFormNativeFragment.newInstance(this.xmlSkin, currentTask, responseToEdit, false, true, 0, false);
        this.taskFormNativeFragment.show(this.getChildFragmentManager(), "TaskFormNativeFragment");
    }

    @Override
    public void taskSaved() {
        // Closes the form, then moves the route one step forward: to-do becomes in progress, and
        // in progress becomes reported. Any other status is left unchanged.
        if ((this.taskFormNativeFragment != null) && this.taskFormNativeFragment.isVisible()) {
            this.taskFormNativeFragment.dismiss();
        }
        if (this.route.getStatusId() == Route.STATUS_TO_DO) {
            this.updateRouteStatus(Route.STATUS_IN_PROGRESS);
        } else if (this.route.getStatusId() == Route.STATUS_IN_PROGRESS) {
            this.updateRouteStatus(Route.STATUS_REPORTED);
        }
    }

    @Override
    public void goToDecisionTaskForm(Decision decision) {

    }

    @Override
    public void goToDecisionNewOrder() {

    }

    @Override
    public void goToDecisionHomeCatalog() {

    }

    @Override
    public boolean showBackButton(TaskForm taskForm) {
        return false;
    }

    @Override
    public boolean isClientNotRegularReport() {
        return false;
    }

    @Override
    public boolean isProjectTask() {
        return false;
    }

    @Override
    public void executeAsyncTask(Fragment fragment, String mode, boolean showLoadingAnimation) {
    }

    @Override
    public void executeAsyncTask(String mode) {
    }

    public boolean isTaskFormVisible() {
        return (this.taskFormNativeFragment != null) && this.taskFormNativeFragment.isVisible();
    }

    private void updateTaskStatus(int statusId) {
        // Skips the call when there is no active task or its status is already statusId, which
        // avoids a repeat update.
        if ((this.activeTask != null) && (this.activeTask.getStatusId() != statusId)) {
            LogCp.d(LOG_TAG, "Changing task status to: " + statusId);
            this.activeTask.setStatusId(statusId);
            String jsonBody = TasksGsonParser.taskToJSON(this.activeTask);
            // JSONObject.quote turns the JSON into a double-quoted, escaped string literal for the
            // script text.
            this.activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setTask(" + JSONObject.quote(jsonBody) + ", 'brasaRex.resultSetTask');");
        } else {
            LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
        }
    }

    // listeners

    public interface TasksListFragmentListener {
        void nextDayEvent();

        void prevDayEvent();

        /**
         * Called before every fetch with true for a next page and false for a new search.
         */
        void getTasksStarted(boolean isPagination);

        /**
         * Runs the named job for this fragment. The page argument is 0 for a new search and
         * currentPage when paging.
         */
        void executeAsyncTask(Fragment fragment, String mode, String params, int page, boolean showLoadingAnimation, boolean cancelable);

        void quickReport(Task task, Route route, Field field, Decision decision);

        void onFinishDrag(Task task);

        void taskTimeClicked(TaskTime taskTime);

        void taskSelected(Task task);

        void taskUnselected(Task task, boolean single);

        void tasksListLoaded();

        void newTaskButtonPressed();

    }

    /**
     * Returns the live list shared with the adapter, so changes made by callers show in the rows
     * after a notify.
     */
    public List<BrasaRexObject> getListElements() {
        return listElements;
    }

    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Must be set after each fetch, because paging and allTasksReported compare the loaded count
     * with it.
     */
    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setBlockPagination(boolean blockPagination) {
        this.blockPagination = blockPagination;
    }

    public Task getToDelete() {
        return toDelete;
    }

    public void setTasksSynchronized(boolean tasksSynchronized) {
        this.tasksSynchronized = tasksSynchronized;
    }

    /**
     * Only replaces the filter; the list changes at the next search.
     */
    public void setTasksFilter(TasksFilter tasksFilter) {
        this.tasksFilter = tasksFilter;
    }

    public int getRecyclerViewWidth() {
        // Returns 0 before the list view exists or before it has been laid out.
        int width = 0;
        if (this.listView != null) {
            width = this.listView.getWidth();
        }
        return width;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits the @Subscribe handlers to the
        // started state.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Only valid when drag-and-drop was enabled, because mItemTouchHelper is created only
        // then.
        this.mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onFinishDrag(Task task) {
        this.listener.onFinishDrag(task);
    }

    public boolean saveTaskPositions() {
        LogCp.w(LOG_TAG, "Saving task positions temporary disabled (till drag&drop implemented again)...");
        // Always returns false, so refreshList and taskDeleted always fall back to a full search.
        return false;
    }

    /**
     * Applies the colors of the xmlSkin to the views of the fragment.
     *
     * @param view the view present in the fragment
     */
    private void setStyleFromXmlSkin(View view) {
        // retrieve all the elements for the style
        this.activity.setProgressBarColor((ProgressBar) this.loadingLayout.findViewById(R.id.progressBar));

        // get the main color for module
        int moduleColor, pressedColor;
        // An empty skin color falls back to the task colors from resources; otherwise the pressed
        // color is derived from the skin color.
        if (!this.xmlSkin.getModuleProfileColor().isEmpty()) {
            moduleColor = this.activity.rgbaToColor(this.xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(this.xmlSkin.getModuleProfileColor());
        } else {
            moduleColor = this.getResources().getColor(R.color.task_main_color);
            pressedColor = this.getResources().getColor(R.color.task_main_color_alpha3);
        }
        // apply text view styles of the layout
        this.activity.setTextViewStyles((ViewGroup) view, this.getResources().getColor(R.color.task_main_color));

        // ************************************************************************************************************* search bar and order by layout from xml_skin

        // color icon (search_bar_icon_color) and underline (module color) of search edit text
        int searchBarIconColor;
        // An empty skin value uses the default search icon color from resources.
        if (!this.xmlSkin.getSearchBarIconColor().isEmpty()) {
            searchBarIconColor = this.activity.rgbaToColor(this.xmlSkin.getSearchBarIconColor());
        } else {
            searchBarIconColor = this.activity.getResources().getColor(R.color.product_search_bar_default_icon_color);
        }
        // The icon takes the module color in its active states and the search bar icon color
        // otherwise; the bar layout gets a transparent background with a module-color line.
        this.activity.paintStateListDrawableLeft(this.searchEditText, this.getResources().getDrawable(R.drawable.ic_product_search_active), this.getResources().getDrawable(R.drawable.ic_product_search_active), this.getResources().getDrawable(R.drawable.ic_product_search_active), moduleColor, moduleColor, searchBarIconColor);
        Drawable drawableNormal = this.activity.createDrawableButton(this.activity.getResources().getColor(android.R.color.transparent), moduleColor);
        this.activity.paintStateEditText(view.findViewById(R.id.tasksListSearchBarLayout), drawableNormal, drawableNormal);

        // highlight and hint colors of search edit text
        this.searchEditText.setHighlightColor(pressedColor);
        this.searchEditText.setHintTextColor(moduleColor);

        // all the drawable buttons (module color)
        this.activity.paintStateListDrawable(this.orderByName, this.getResources().getDrawable(R.drawable.ic_order_by_name_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_name_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_name), moduleColor, moduleColor, moduleColor);
        this.activity.paintStateListDrawable(this.orderByAddress, this.getResources().getDrawable(R.drawable.ic_order_by_address_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_address_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_address), moduleColor, moduleColor, moduleColor);
        this.activity.paintStateListDrawable(this.orderByCity, this.getResources().getDrawable(R.drawable.ic_order_by_city_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_city_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_city), moduleColor, moduleColor, moduleColor);
        this.activity.paintStateListDrawable(this.orderByCode, this.getResources().getDrawable(R.drawable.ic_order_by_code_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_code_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_code), moduleColor, moduleColor, moduleColor);
        this.activity.paintStateListDrawable(this.orderById, this.getResources().getDrawable(R.drawable.ic_order_by_id_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_id_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_id), moduleColor, moduleColor, moduleColor);
        this.activity.paintStateListDrawable(this.orderByDate, this.getResources().getDrawable(R.drawable.ic_order_by_date_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_date_pressed), this.getResources().getDrawable(R.drawable.ic_order_by_date), moduleColor, moduleColor, moduleColor);
        // ************************************************************************************************************* search bar and order by layout from xml_skin

        // color new task button (module color)
        StateListDrawable stateListDrawable = ((StateListDrawable) this.newTaskLayout.getBackground());
        // Requires the new task background to be a StateListDrawable whose first child is a
        // GradientDrawable; that child is recolored to the module color.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable gradientDrawable = (GradientDrawable) children[0];
        gradientDrawable.setColor(moduleColor);

        // drawable button with transparent background  and button text
        drawableNormal = this.activity.createDrawableButton(this.getResources().getColor(android.R.color.transparent), moduleColor);
        Drawable drawablePressed = this.activity.createDrawableButton(this.getResources().getColor(android.R.color.transparent), moduleColor);
        Drawable drawablePressedColored = this.activity.createDrawableButton(pressedColor, pressedColor);
        // Both route buttons share the same states: a transparent background with a module-color
        // line normally, and a pressed-color fill in their pressed and selected states.
        view.findViewById(R.id.finishRouteButton).setBackground(this.activity.setStateListDrawable(drawablePressedColored, drawableNormal, drawablePressedColored, drawablePressed));
        view.findViewById(R.id.closeRouteButton).setBackground(this.activity.setStateListDrawable(drawablePressedColored, drawableNormal, drawablePressedColored, drawablePressed));

        // text color for the buttons
        int whiteColor = this.getResources().getColor(R.color.white);
        // Builds the text colors for the route buttons from white and the module color, using the
        // activity's state-list helper.
        ColorStateList colorStateList = this.activity.setColorListState(whiteColor, moduleColor, moduleColor, moduleColor);
        ((TextView) view.findViewById(R.id.finishRouteButton)).setTextColor(colorStateList);
        ((TextView) view.findViewById(R.id.closeRouteButton)).setTextColor(colorStateList);


        // set the font family of the route buttons
        this.activity.setProfileFontFamily((TextView) view.findViewById(R.id.closeRouteButton), "fonts/sf-ui-display-regular-webfont.ttf");
        // Both route buttons use the same regular font through the activity's profile font helper.
        this.activity.setProfileFontFamily((TextView) view.findViewById(R.id.finishRouteButton), "fonts/sf-ui-display-regular-webfont.ttf");
    }
}
