/*
 * Shows an advanced filter panel for tasks and turns its selections into a TasksFilter that the
 * host activity applies. The panel has a search box, date choices (today, tomorrow, a picked date,
 * plus previous and later extenders), priority toggles and status toggles. The host must be a
 * MyActivity that implements TaskFilterFragmentListener. newInstance packs the filter, skin and
 * section visibility flags into arguments, which onCreateView reads back before it builds and
 * restores the views. Apart from the search text, selections live only in the views' selected
 * flags until filterEvent calls updateFilter. When the view is destroyed, the filter JSON and the
 * date selector states are written to the "tasks_settings" preferences, and a child
 * DatePickerFragment reports picked or cancelled dates back through the DatePickerFragmentListener
 * methods.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * Lifecycle order is onAttach, which sets defaults and binds the listener, then onCreateView,
 * which overrides them from arguments and restores or initialises the views, then onDestroyView,
 * which persists. Every click goes through the single onClick below, which dispatches on the view
 * id.
 */
public class TaskFilterFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DatePickerFragmentListener {

    private static final String TAG = "TaskFilterFragment";

    /**
     * Argument keys for the three section visibility flags. newInstance writes them and
     * onCreateView reads them, so both must use these constants. The filter and skin use the
     * literal keys "tasksFilter" and "xmlSkin", which must match in the same way.
     */
    private static final String INTENT_EXTRA_SHOW_PRIORITY = "showPriority";
    private static final String INTENT_EXTRA_SHOW_SEARCH = "showSearch";
    private static final String INTENT_EXTRA_SHOW_STATUS = "showStatus";

    /**
     * Filter being edited. onCreateView replaces it with the argument copy, or with a new
     * ALL_PROFILE filter. Only the name is kept current while typing; dates, priorities and
     * statuses are copied in by updateFilter.
     */
    private TasksFilter filter;
    /**
     * Host activity cast to the callback interface in onAttach. Used by the search watcher and by
     * filterEvent.
     */
    private TaskFilterFragmentListener listener;

    private Button filterButton;
    private Button restoreButton;
    private Button restoreAndFilterButton;

    /**
     * Clickable section headers and date rows. Each one is registered with this fragment as its
     * click listener and matched in onClick against its own id.
     */
    private ViewGroup dateFilterHeaderLayout;
    private ViewGroup todayLayout;
    private ViewGroup tomorrowLayout;
    private ViewGroup specificDateLayout;
    private ViewGroup includedDatesHeaderLayout;
    private ViewGroup previousLayout;
    private ViewGroup laterLayout;
    private ViewGroup priorityHeaderLayout;
    private ViewGroup statusHeaderLayout;

    /**
     * Toggle buttons whose selected flag stands for a chosen priority or status until
     * updatePriority and updateStatus read them into the filter.
     */
    private Button highPriorityButton;
    private Button mediumPriorityButton;
    private Button lowPriorityButton;
    private Button toDoButton;
    private Button goingButton;
    private Button inProgressButton;
    private Button reportedButton;
    private Button closedButton;

    /**
     * Host context cast in onAttach. Its helpers supply preferences, colour parsing, fonts and
     * state-list painting.
     */
    private MyActivity activity;

    /**
     * Set to the chosen day as text when today, tomorrow or a picker date is chosen, and to ""
     * when the views are initialised from the profile.
     */
    private String filterDate;
    /**
     * Handle to the "tasks_settings" preferences, opened in onCreateView and read by
     * restoreTasksFilterFromSP.
     */
    private SharedPreferences spTasksSettings;

    /**
     * Becomes true as soon as any date, priority or status control is tapped, even if the tap is
     * undone later, and returns to false on a reset. It is persisted and passed to
     * showFilterButtonBubble.
     */
    private boolean isFiltered;

    /**
     * onAttach sets all three to true as defaults, and onCreateView replaces them from arguments
     * when present. Besides visibility, they decide which sections updateFilter copies into the
     * filter.
     */
    private boolean showPriority;
    private boolean showSearch;
    private boolean showStatus;

    /**
     * Read from arguments in onCreateView. Every styling method takes its colours, fonts and sizes
     * from it.
     */
    private XMLSkin xmlSkin;

    /**
     * Puts everything onCreateView needs into the arguments bundle, so a fragment recreated by the
     * framework gets the same filter, skin and flags. The filter and skin are stored as
     * Serializable values.
     */
    public static TaskFilterFragment newInstance(TasksFilter filter, XMLSkin xmlSkin, boolean showSearch, boolean showPriority, boolean showStatus) {
        TaskFilterFragment fragment = new TaskFilterFragment();

        Bundle args = new Bundle();
        args.putSerializable("tasksFilter", filter);
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean(INTENT_EXTRA_SHOW_PRIORITY, showPriority);
        args.putBoolean(INTENT_EXTRA_SHOW_SEARCH, showSearch);
        args.putBoolean(INTENT_EXTRA_SHOW_STATUS, showStatus);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces the edited filter. When the fragment has arguments, the next onCreateView
     * overwrites this field with the argument filter again.
     */
    public void setTasksFilter(TasksFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be a MyActivity; otherwise this cast throws ClassCastException before
        // the listener check below runs.
        activity = (MyActivity) context;

        // The explicit check throws a ClassCastException whose message names the interface the
        // activity is missing.
        if (activity instanceof TaskFilterFragmentListener) {
            listener = (TaskFilterFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().toString()
                    + " must implement " + TaskFilterFragmentListener.class.toString());
        }

        // These defaults are set before onCreateView, so its getBoolean calls can fall back to
        // them when a key is absent from the arguments.
        showPriority = true;
        showSearch = true;
        showStatus = true;
        isFiltered = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.task_filter_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // If already is a tasksFilter, set the saved one
            filter = (TasksFilter) args.getSerializable("tasksFilter");

            // Each flag keeps its onAttach default of true when its key is missing from the
            // bundle.
            showPriority = args.getBoolean(INTENT_EXTRA_SHOW_PRIORITY, showPriority);
            showSearch = args.getBoolean(INTENT_EXTRA_SHOW_SEARCH, showSearch);
            showStatus = args.getBoolean(INTENT_EXTRA_SHOW_STATUS, showStatus);

            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

        } else {
            // Create a new tasksFilter with default values
            LogCp.e(TAG, "Entering Fragment without Arguments!");
            filter = new TasksFilter(getActivity(), TasksFilter.ALL_PROFILE);
        }

        // Views are cached in fields so onClick, the toggles and the update methods can read their
        // selected state later.
        filterButton = (Button) view.findViewById(R.id.filterButton);
        restoreButton = (Button) view.findViewById(R.id.restoreButton);
        restoreAndFilterButton = (Button) view.findViewById(R.id.restoreAndFilterButton);

        dateFilterHeaderLayout = (ViewGroup) view.findViewById(R.id.dateFilterHeaderLayout);
        todayLayout = (ViewGroup) view.findViewById(R.id.todayLayout);
        tomorrowLayout = (ViewGroup) view.findViewById(R.id.tomorrowLayout);
        specificDateLayout = (ViewGroup) view.findViewById(R.id.specificDateLayout);
        includedDatesHeaderLayout = (ViewGroup) view.findViewById(R.id.includedDatesHeaderLayout);
        previousLayout = (ViewGroup) view.findViewById(R.id.previousLayout);
        laterLayout = (ViewGroup) view.findViewById(R.id.laterLayout);
        priorityHeaderLayout = (ViewGroup) view.findViewById(R.id.priorityHeaderLayout);
        statusHeaderLayout = (ViewGroup) view.findViewById(R.id.statusHeaderLayout);

        highPriorityButton = (Button) view.findViewById(R.id.highPriorityButton);
        mediumPriorityButton = (Button) view.findViewById(R.id.mediumPriorityButton);
        lowPriorityButton = (Button) view.findViewById(R.id.lowPriorityButton);
        toDoButton = (Button) view.findViewById(R.id.toDoButton);
        goingButton = (Button) view.findViewById(R.id.goingButton);
        inProgressButton = (Button) view.findViewById(R.id.inProgressButton);
        reportedButton = (Button) view.findViewById(R.id.reportedButton);
        closedButton = (Button) view.findViewById(R.id.closedButton);

        LogCp.d(TAG, "onCreateView -  creating elements...");

        // The file name must match the one used in saveTaskFiltersOnSpTasksSettings.
        spTasksSettings = activity.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);

        // Check if TaskFilter has values on Sharedpreferences
        String filtersSp = spTasksSettings.getString("tasks_filters", "");
        // Only whether the stored JSON is non-empty is checked here. The restored state comes from
        // the other preference keys and from the filter field; this JSON is not parsed.
        if (!filtersSp.isEmpty()) {
            restoreTasksFilterFromSP(view);
        } else {
            // First use with nothing stored: the views are set from the filter's profile.
            filterDate = "";
            initViewsFromFilter(view);
        }

        // Assign listeners
        filterButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // The reset-and-filter button is shown and wired only when the configuration enables it;
        // while hidden it gets no listener.
        if (Configurations.getShowAdvancedFiltersResetAndFilterButton(activity)) {
            // Display reset&Filter button
            restoreAndFilterButton.setVisibility(View.VISIBLE);
            restoreAndFilterButton.setOnClickListener(this);
        } else {
            // Hide reset&filter button
            restoreAndFilterButton.setVisibility(View.GONE);
        }

        dateFilterHeaderLayout.setOnClickListener(this);
        todayLayout.setOnClickListener(this);
        tomorrowLayout.setOnClickListener(this);
        specificDateLayout.setOnClickListener(this);
        includedDatesHeaderLayout.setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        laterLayout.setOnClickListener(this);
        priorityHeaderLayout.setOnClickListener(this);
        statusHeaderLayout.setOnClickListener(this);

        highPriorityButton.setOnClickListener(this);
        mediumPriorityButton.setOnClickListener(this);
        lowPriorityButton.setOnClickListener(this);
        toDoButton.setOnClickListener(this);
        goingButton.setOnClickListener(this);
        inProgressButton.setOnClickListener(this);
        reportedButton.setOnClickListener(this);
        closedButton.setOnClickListener(this);

        // The watcher is attached after the restore or init above, so their setText calls do not
        // notify the listener. Later calls do, such as a reset's setText("").
        EditText searchEditText = (EditText) view.findViewById(R.id.searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke writes the name into the filter at once and reports it to the
                // listener, without waiting for the filter button.
                filter.setName(s.toString());
                LogCp.d(TAG, "Search value: " + filter.getName());

                listener.searchTextChanged(filter.getName());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Hidden sections are only set to GONE. Their buttons still exist, are still styled, and
        // still hold their selected flags.
        view.findViewById(R.id.priorityLayout).setVisibility(showPriority ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.searchFilterLayout).setVisibility(showSearch ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.statusLayout).setVisibility(showStatus ? View.VISIBLE : View.GONE);

        // xmlSkin was taken from the arguments above, and all styling reads it.
        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Nothing extra goes into the bundle. State survives through the arguments and through the
     * preferences written in onDestroyView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    /**
     * Writes the flag, the filter as JSON and, while a view exists, the date label and the five
     * date selector states. Priority and status are stored only inside the filter JSON, as they
     * stood the last time updateFilter copied them.
     */
    private void saveTaskFiltersOnSpTasksSettings() {

        SharedPreferences.Editor editor  = activity.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE).edit();

        editor.putBoolean("tasks_filter_is_filtered", isFiltered);
        editor.putString("tasks_filters", filter.toJsonString());

        // Without a view, only the flag and the JSON are written, and the date keys keep their
        // previous values.
        if (getView() != null) {
            editor.putString("tasks_filter_date_text", ((TextView) getView().findViewById(R.id.dateValueNameTextView)).getText().toString());
            editor.putBoolean("tasks_filter_date", getView().findViewById(R.id.dateSelectorImageView).isSelected());
            editor.putBoolean("tasks_filter_tomorrow_date", getView().findViewById(R.id.tomorrowSelectorImageView).isSelected());
            editor.putBoolean("tasks_filter_today_date", getView().findViewById(R.id.todaySelectorImageView).isSelected());
            editor.putBoolean("tasks_filter_previous_date", getView().findViewById(R.id.previousDateSelectorImageView).isSelected());
            editor.putBoolean("tasks_filter_later_date", getView().findViewById(R.id.laterDateSelectorImageView).isSelected());
        }

        // Commit the edits!
        editor.commit();
    }

    /**
     * Rebuilds the selection on screen: date controls come from preferences, while search,
     * priority and status come from the filter field.
     */
    private void restoreTasksFilterFromSP(View view) {
        // Get is filtered
        isFiltered = spTasksSettings.getBoolean("tasks_filter_is_filtered", isFiltered);

        // Get the text of the date filter
        String dateFilterString = spTasksSettings.getString("tasks_filter_date_text", "");
        // An empty stored label leaves the layout's own text in place.
        if (!dateFilterString.isEmpty()) {
            ((TextView) view.findViewById(R.id.dateValueNameTextView)).setText(dateFilterString);
        }

        // Get date buttons selection
        view.findViewById(R.id.dateSelectorImageView).setSelected(spTasksSettings.getBoolean("tasks_filter_date", false));
        view.findViewById(R.id.tomorrowSelectorImageView).setSelected(spTasksSettings.getBoolean("tasks_filter_tomorrow_date", false));
        view.findViewById(R.id.todaySelectorImageView).setSelected(spTasksSettings.getBoolean("tasks_filter_today_date", false));

        // Previous and later are enabled only when one of the three day choices was restored as
        // selected.
        if (view.findViewById(R.id.todaySelectorImageView).isSelected() ||
                view.findViewById(R.id.tomorrowSelectorImageView).isSelected() ||
                view.findViewById(R.id.dateSelectorImageView).isSelected()) {

            enablePreviousLaterDateButtons(view, true);
        } else {

            enablePreviousLaterDateButtons(view, false);
        }
        // These two are restored after enablePreviousLaterDateButtons because that call clears
        // both selections. In the reverse order the restored values would be wiped.
        view.findViewById(R.id.previousDateSelectorImageView).setSelected(spTasksSettings.getBoolean("tasks_filter_previous_date", false));
        view.findViewById(R.id.laterDateSelectorImageView).setSelected(spTasksSettings.getBoolean("tasks_filter_later_date", false));

        // Set search text
        ((EditText) view.findViewById(R.id.searchEditText)).setText(filter.getName());

        // Set priority buttons
        highPriorityButton.setSelected(filter.isPriorityHigh());
        mediumPriorityButton.setSelected(filter.isPriorityMedium());
        lowPriorityButton.setSelected(filter.isPriorityLow());

        // If is all priority, set none as default to apply all without checking, as if none selected
        if (highPriorityButton.isSelected() &&
                mediumPriorityButton.isSelected() &&
                lowPriorityButton.isSelected()) {

            highPriorityButton.setSelected(false);
            mediumPriorityButton.setSelected(false);
            lowPriorityButton.setSelected(false);
        }

        // Set status buttons
        toDoButton.setSelected(filter.isStatusToDo());
        goingButton.setSelected(filter.isStatusGoing());
        inProgressButton.setSelected(filter.isStatusInProgress());
        reportedButton.setSelected(filter.isStatusReported());
        closedButton.setSelected(filter.isStatusClosed());

        // If is all status, set none as default to apply all without checking,
        // as if none selected
        if (toDoButton.isSelected() &&
                goingButton.isSelected() &&
                inProgressButton.isSelected() &&
                reportedButton.isSelected() &&
                closedButton.isSelected()) {

            toDoButton.setSelected(false);
            goingButton.setSelected(false);
            inProgressButton.setSelected(false);
            reportedButton.setSelected(false);
            closedButton.setSelected(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saving here means each view teardown stores the current selections for the next onCreateView
     * to restore.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs while the view is being destroyed; the save method writes the date keys only if
        // getView still returns a view.
        saveTaskFiltersOnSpTasksSettings();
    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by their fixed resource ids and layouts by the cached field's id;
        // both are plain view ids. The first matching branch wins, and unlisted ids are ignored.
        int id = v.getId();
        if (id == R.id.filterButton) {
            filterEvent();
        } else if (id == R.id.restoreButton) {
            resetEvent();
        } else if (id == R.id.restoreAndFilterButton) {
            resetAndFilterEvent();
        } else if (id == todayLayout.getId() || id == tomorrowLayout.getId() || id == specificDateLayout.getId()
                || id == previousLayout.getId() || id == laterLayout.getId()) {
            checkDateFilter(v);
        } else if (id == dateFilterHeaderLayout.getId()) {
            toggleDateLayout(v);
        } else if (id == includedDatesHeaderLayout.getId()) {
            toggleIncludedDatesLayout(v);
        } else if (id == R.id.highPriorityButton
                || id == R.id.mediumPriorityButton
                || id == R.id.lowPriorityButton) {
            checkPriorityFilter(v);
        } else if (id == R.id.toDoButton
                || id == R.id.goingButton
                || id == R.id.inProgressButton
                || id == R.id.reportedButton
                || id == R.id.closedButton) {
            checkStatusFilter(v);
        } else if (id == statusHeaderLayout.getId()) {
            toggleStatusLayout(v);
        } else if (id == priorityHeaderLayout.getId()) {
            togglePriorityLayout(v);
        }
    }

    /**
     * Order matters here. updateFilter copies the views into the filter before applyFilters uses
     * it; then the bubble follows isFiltered and the panel closes.
     */
    private void filterEvent() {
        LogCp.d(TAG, "Filter event!");

        updateFilter();

        listener.applyFilters();

        listener.showFilterButtonBubble(isFiltered);

        listener.closeFiltersFragment();
    }

    /**
     * Resets only the views to the profile defaults. The filter object keeps its old values until
     * the next filterEvent copies the cleared views in.
     */
    private void resetEvent() {
        LogCp.d(TAG, "Reset event!");

        clearFilter();
    }

    /**
     * resetEvent sets isFiltered to false through initViewsFromFilter. The following filterEvent
     * therefore applies the profile defaults and hides the filter bubble.
     */
    private void resetAndFilterEvent() {
        LogCp.d(TAG, "Reset and filter event!");

        resetEvent();

        filterEvent();
    }

    /**
     * Clears search, dates and the visible priority and status sections, then selects the defaults
     * for the filter's profile. For example, profile 1 ends with no date and only to do, going and
     * in progress selected.
     */
    private void initViewsFromFilter(View view) {

        // A fresh or reset view counts as not filtered until the user taps a control.
        isFiltered = false;

        // Reset the search editText
        if (showSearch) {
            ((EditText) view.findViewById(R.id.searchEditText)).setText("");
        }

        // Reset the date filters
        view.findViewById(R.id.todaySelectorImageView).setSelected(false);
        view.findViewById(R.id.tomorrowSelectorImageView).setSelected(false);
        view.findViewById(R.id.dateSelectorImageView).setSelected(false);
        ((TextView) view.findViewById(R.id.dateValueNameTextView)).setText(getString(R.string.date_tag));
        // Disabling the previous and later rows also clears their selection.
        enablePreviousLaterDateButtons(view, false);

        // Reset priority filters
        if (showPriority) {
            initPriority();
        }

        // Reset status filters
        if (showStatus) {
            initStatus();
        }

        // Init all the views depending of the profile
        switch (filter.getProfile()) {
            // Profile 0 selects today, every priority and every status, even when a section is
            // hidden. Previous and later end up enabled but unselected, because enabling clears
            // them.
            case 0:
                view.findViewById(R.id.todaySelectorImageView).setSelected(true);

                enablePreviousLaterDateButtons(view, true);

                view.findViewById(R.id.highPriorityButton).setSelected(true);
                view.findViewById(R.id.mediumPriorityButton).setSelected(true);
                view.findViewById(R.id.lowPriorityButton).setSelected(true);

                view.findViewById(R.id.toDoButton).setSelected(true);
                view.findViewById(R.id.goingButton).setSelected(true);
                view.findViewById(R.id.inProgressButton).setSelected(true);
                view.findViewById(R.id.reportedButton).setSelected(true);
                view.findViewById(R.id.closedButton).setSelected(true);

                break;
            // Profile 1 selects the to do, going and in progress statuses and leaves dates and
            // priorities cleared.
            case 1:
                view.findViewById(R.id.toDoButton).setSelected(true);
                view.findViewById(R.id.goingButton).setSelected(true);
                view.findViewById(R.id.inProgressButton).setSelected(true);

                break;
            // Profile 2 selects reported and closed. Any other profile value falls to default and
            // keeps everything cleared.
            case 2:
                view.findViewById(R.id.reportedButton).setSelected(true);
                view.findViewById(R.id.closedButton).setSelected(true);

                break;
            default:
                break;
        }
    }

    /**
     * Clears the three priority toggles. The filter itself changes only when updatePriority runs.
     */
    private void initPriority() {

        highPriorityButton.setSelected(false);
        mediumPriorityButton.setSelected(false);
        lowPriorityButton.setSelected(false);
    }

    /**
     * Clears the five status toggles. The filter itself changes only when updateStatus runs.
     */
    private void initStatus() {

        toDoButton.setSelected(false);
        goingButton.setSelected(false);
        inProgressButton.setSelected(false);
        reportedButton.setSelected(false);
        closedButton.setSelected(false);
    }

    /**
     * v is the tapped row, so v.findViewById finds that row's own selector, while getView()
     * reaches the other rows. Today, tomorrow and the picked date act as one exclusive choice,
     * while previous and later toggle on their own.
     */
    private void checkDateFilter(View v) {

        isFiltered = true;

        int id = v.getId();
        if (id == todayLayout.getId()) {

            // Tapping an already selected day clears it and disables the range extenders.
            if (v.findViewById(R.id.todaySelectorImageView).isSelected()) {
                // Day is selected, close it and disable the CHECKBOX of other days
                v.findViewById(R.id.todaySelectorImageView).setSelected(false);

                enablePreviousLaterDateButtons(getView(), false);
            } else {
                // Day is not-selected, open it and disable the CHECKBOX of other days
                v.findViewById(R.id.todaySelectorImageView).setSelected(true);
                // The day is stored as text through todayTimestamp and timestampToStringDate.
                filterDate = AppUtils.timestampToStringDate(AppUtils.todayTimestamp());

                enablePreviousLaterDateButtons(getView(), true);

                // Selecting today deselects the other two day choices, so at most one stays
                // selected.
                getView().findViewById(R.id.tomorrowSelectorImageView).setSelected(false);
                getView().findViewById(R.id.dateSelectorImageView).setSelected(false);
            }

        } else if (id == tomorrowLayout.getId()) {

            if (v.findViewById(R.id.tomorrowSelectorImageView).isSelected()) {
                // Day is selected, close it and disable the CHECKBOX of other days
                v.findViewById(R.id.tomorrowSelectorImageView).setSelected(false);

                enablePreviousLaterDateButtons(getView(), false);
            } else {
                // Day is not-selected, open it and disable the CHECKBOX of other days
                v.findViewById(R.id.tomorrowSelectorImageView).setSelected(true);

                enablePreviousLaterDateButtons(getView(), true);

                // Same conversion as for today, using tomorrowTimestamp.
                filterDate = AppUtils.timestampToStringDate(AppUtils.tomorrowTimestamp());

                // Selecting tomorrow deselects today and the picked date.
                getView().findViewById(R.id.todaySelectorImageView).setSelected(false);
                getView().findViewById(R.id.dateSelectorImageView).setSelected(false);
            }

        } else if (id == specificDateLayout.getId()) {

            if (v.findViewById(R.id.dateSelectorImageView).isSelected()) {
                // Day is selected, close it and disable the CHECKBOX of other days
                v.findViewById(R.id.dateSelectorImageView).setSelected(false);

                enablePreviousLaterDateButtons(getView(), false);
            } else {
                // Day is not-selected, open it and disable the CHECKBOX of other days
                // Open dialog to select a date
                openDatePickerEvent(v);

                // The picked-date selector is marked before the user picks. cancelDate unselects
                // it again if the label still shows the placeholder. openDatePickerEvent reads the
                // label from v, so the label must sit inside this row.
                v.findViewById(R.id.dateSelectorImageView).setSelected(true);
                getView().findViewById(R.id.todaySelectorImageView).setSelected(false);
                getView().findViewById(R.id.tomorrowSelectorImageView).setSelected(false);
            }

        } else if (id == previousLayout.getId()) {

            // These rows respond only while enabled, and they are enabled only while a day choice
            // is selected.
            if (v.findViewById(R.id.previousDateSelectorImageView).isSelected()) {
                v.findViewById(R.id.previousDateSelectorImageView).setSelected(false);
            } else {
                v.findViewById(R.id.previousDateSelectorImageView).setSelected(true);
            }

        } else if (id == laterLayout.getId()) {

            if (v.findViewById(R.id.laterDateSelectorImageView).isSelected()) {
                v.findViewById(R.id.laterDateSelectorImageView).setSelected(false);
            } else {
                v.findViewById(R.id.laterDateSelectorImageView).setSelected(true);
            }

        }
    }

    /**
     * Shows or hides the date section and swaps the arrow icon. The arrow is looked up inside the
     * tapped header v, so it must live in that header.
     */
    private void toggleDateLayout(View v) {

        if (getView().findViewById(R.id.dateFilterContentLayout).getVisibility() == View.GONE) {
            getView().findViewById(R.id.dateFilterContentLayout).setVisibility(View.VISIBLE);

            ((ImageView) v.findViewById(R.id.dateFilterToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_collapse));
        } else {
            getView().findViewById(R.id.dateFilterContentLayout).setVisibility(View.GONE);

            ((ImageView) v.findViewById(R.id.dateFilterToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_expand));
        }

    }

    /**
     * Same pattern for the included-dates section: visibility flips between GONE and VISIBLE, and
     * the header's arrow follows.
     */
    private void toggleIncludedDatesLayout(View v) {

        if (getView().findViewById(R.id.includedDatesContentLayout).getVisibility() == View.GONE) {
            getView().findViewById(R.id.includedDatesContentLayout).setVisibility(View.VISIBLE);

            ((ImageView) v.findViewById(R.id.includedDatesToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_collapse));
        } else {
            getView().findViewById(R.id.includedDatesContentLayout).setVisibility(View.GONE);

            ((ImageView) v.findViewById(R.id.includedDatesToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_expand));
        }

    }

    /**
     * Enables or disables the previous and later rows and their icons, and always deselects both
     * icons. Callers that restore those selections must do so after this call.
     */
    private void enablePreviousLaterDateButtons(View v, boolean status) {

        laterLayout.setEnabled(status);
        previousLayout.setEnabled(status);

        v.findViewById(R.id.laterDateSelectorImageView).setEnabled(status);
        v.findViewById(R.id.previousDateSelectorImageView).setEnabled(status);

        v.findViewById(R.id.laterDateSelectorImageView).setSelected(false);
        v.findViewById(R.id.previousDateSelectorImageView).setSelected(false);

    }

    /**
     * Each branch only flips the tapped button's selected flag. The id test limits flipping to the
     * three priority buttons.
     */
    private void checkPriorityFilter(View v) {

        LogCp.d(TAG, "Priority pressed: " + ((Button) v).getText());

        isFiltered = true;

        int id = v.getId();
        if (id == R.id.highPriorityButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.mediumPriorityButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.lowPriorityButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        }
    }

    /**
     * Same flip as for priorities, limited to the five status buttons; any tap marks the filter as
     * changed.
     */
    private void checkStatusFilter(View v) {

        LogCp.d(TAG, "Status pressed: " + ((Button) v).getText());

        isFiltered = true;

        int id = v.getId();
        if (id == R.id.toDoButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.goingButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.inProgressButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.reportedButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        } else if (id == R.id.closedButton) {

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        }
    }

    /**
     * The picker opens on the current time in seconds (for example, 5,250 ms gives 5 s). When the
     * label holds something other than the placeholder, that text is parsed back into a timestamp
     * instead.
     */
    private void openDatePickerEvent(View v) {

        // And open the dialog with the time selected
        Long timestamp = System.currentTimeMillis() / 1000L;

        // The placeholder comparison ignores case.
        if (!((TextView) v.findViewById(R.id.dateValueNameTextView)).getText().toString().equalsIgnoreCase(getString(R.string.date_tag))
                ) {
            timestamp = AppUtils.stringDateToTimestamp(((TextView) v.findViewById(R.id.dateValueNameTextView)).getText().toString());
        }

        LogCp.d(TAG, "Date clicked! open date picker dialog with timestamp: " + timestamp);

        DialogFragment newFragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putLong("timestamp", timestamp);
        newFragment.setArguments(args);

        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * This range form of the callback leaves the view unchanged; only the single-date form below
     * updates it.
     */
    @Override
    public void updateDate(String date, long timestampIniTime, long timestampFinTime) {

    }

    @Override
    public void updateDate(String date, long timestamp) {

        // Ignored when there is no activity or the activity is changing configuration. Otherwise
        // the label shows the picked date and the range extenders are enabled with their selection
        // cleared.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {

            LogCp.d(TAG, "Updating date..." + date);

            ((TextView) getView().findViewById(R.id.dateValueNameTextView)).setText(date);
            filterDate = date;

            enablePreviousLaterDateButtons(getView(), true);
        }

    }

    @Override
    public void resetDate() {

        // The reset callback leaves the label and selectors unchanged.
        LogCp.d(TAG, "Date reset - nothing to do");

        // Nothing to do

    }

    @Override
    public void cancelDate() {

        LogCp.d(TAG, "Date cancel");

        // A label still equal to the placeholder means no date was ever picked, so the selector
        // set in checkDateFilter is undone. Otherwise the earlier picked date stays selected.
        if (((TextView) getView().findViewById(R.id.dateValueNameTextView)).getText().toString()
                .equalsIgnoreCase(getString(R.string.date_tag))) {

            // Unselect checkboxes and radiobutton
            getView().findViewById(R.id.dateSelectorImageView).setSelected(false);
            // Disable previous and later filters
            enablePreviousLaterDateButtons(getView(), false);
        } else {
            // Enable previous and later filters
            enablePreviousLaterDateButtons(getView(), true);
        }
    }

    private void clearFilter() {

        // Passes getView() straight in, so it needs the view to exist.
        initViewsFromFilter(getView());
    }

    /**
     * Copies the visible sections into the filter. Hidden sections leave their filter values
     * untouched, but the date is always recomputed.
     */
    private void updateFilter() {

        LogCp.d(TAG, "Tasks filters are enabled");

        if (showSearch) {
            // Set name
            filter.setName(((EditText) getView().findViewById(R.id.searchEditText)).getText().toString());
        }

        updateDate();

        if (showPriority) {
            updatePriority();
        }

        if (showStatus) {
            updateStatus();
        }
    }

    /**
     * Sets a start and end timestamp for the chosen day from the INITIME and FITIME conversions of
     * the same date string, or 0 for both when no day is chosen. Previous then zeroes the start
     * and later zeroes the end, so today plus previous keeps only today's end.
     */
    private void updateDate() {

        if (getView().findViewById(R.id.todaySelectorImageView).isSelected()) {
            // Set date
            filter.setDate(AppUtils.stringDateTimeToTimestampINITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp())));
            filter.setDateEnd(AppUtils.stringDateTimeToTimestampFITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp())));
        } else if (getView().findViewById(R.id.tomorrowSelectorImageView).isSelected()) {
            // Set date
            filter.setDate(AppUtils.stringDateTimeToTimestampINITIME(AppUtils.timestampToStringDate(AppUtils.tomorrowTimestamp())));
            filter.setDateEnd(AppUtils.stringDateTimeToTimestampFITIME(AppUtils.timestampToStringDate(AppUtils.tomorrowTimestamp())));
        } else if (getView().findViewById(R.id.dateSelectorImageView).isSelected()) {
            // Set date
            filter.setDate(AppUtils.stringDateTimeToTimestampINITIME(((TextView) getView().findViewById(R.id.dateValueNameTextView)).getText().toString()));
            filter.setDateEnd(AppUtils.stringDateTimeToTimestampFITIME(((TextView) getView().findViewById(R.id.dateValueNameTextView)).getText().toString()));
        } else {
            // Reset date
            filter.setDate(0L);
            filter.setDateEnd(0L);
        }

        if (getView().findViewById(R.id.previousDateSelectorImageView).isSelected()) {
            // Reset date even if there is a date selected
            filter.setDate(0L);
        }

        if (getView().findViewById(R.id.laterDateSelectorImageView).isSelected()) {
            // Reset date end even if there is a date selected
            filter.setDateEnd(0L);
        }
    }

    /**
     * Rebuilds the priority set from scratch, so deselected buttons drop out. With none selected
     * the filter holds no priorities; restoreTasksFilterFromSP also shows an all-priorities filter
     * as none selected.
     */
    private void updatePriority() {
        filter.delAllPriorities();

        if (lowPriorityButton.isSelected()) {
            filter.addPriority(Task.PRIORITY_LOW);
        }

        if (mediumPriorityButton.isSelected()) {
            filter.addPriority(Task.PRIORITY_MEDIUM);
        }

        if (highPriorityButton.isSelected()) {
            filter.addPriority(Task.PRIORITY_HIGH);
        }
    }

    /**
     * Rebuilds the status set from scratch in the same way, adding one status per selected button.
     */
    private void updateStatus() {
        filter.delAllStatus();

        if (toDoButton.isSelected()) {
            filter.addStatus(Task.STATUS_TO_DO);
        }

        if (goingButton.isSelected()) {
            filter.addStatus(Task.STATUS_GOING);
        }

        if (inProgressButton.isSelected()) {
            filter.addStatus(Task.STATUS_IN_PROGRESS);
        }

        if (reportedButton.isSelected()) {
            filter.addStatus(Task.STATUS_REPORTED);
        }

        if (closedButton.isSelected()) {
            filter.addStatus(Task.STATUS_CLOSED);
        }
    }

    /**
     * Shows or hides the status section and swaps its arrow. Opening it also scrolls the panel to
     * the bottom so the section comes into view.
     */
    private void toggleStatusLayout(View v) {

        if (getView().findViewById(R.id.statusContentLayout).getVisibility() == View.GONE) {
            getView().findViewById(R.id.statusContentLayout).setVisibility(View.VISIBLE);

            ((ImageView) v.findViewById(R.id.statusToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_collapse));


            ScrollView scrollview = (ScrollView) getView().findViewById(R.id.filtersBody);
            // The scroll is posted so it runs after the newly visible section has been laid out.
            // Scrolling immediately would use the old height and stop short of the bottom.
            scrollview.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) getView().findViewById(R.id.filtersBody)).fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            getView().findViewById(R.id.statusContentLayout).setVisibility(View.GONE);

            ((ImageView) v.findViewById(R.id.statusToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_expand));
        }

    }

    /**
     * Shows or hides the priority section and swaps the arrow found inside the tapped header.
     */
    private void togglePriorityLayout(View v) {

        if (getView().findViewById(R.id.priorityContentLayout).getVisibility() == View.GONE) {
            getView().findViewById(R.id.priorityContentLayout).setVisibility(View.VISIBLE);

            ((ImageView) v.findViewById(R.id.priorityToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_collapse));
        } else {
            getView().findViewById(R.id.priorityContentLayout).setVisibility(View.GONE);

            ((ImageView) v.findViewById(R.id.priorityToggleImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_expand));
        }
    }

    /**
     * Sets the default text colour on all text views through the activity, then applies the skin's
     * background and button styles.
     */
    private void setXmlSkinStyles(View view) {
        ((MyActivity) getContext()).setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.task_main_color));
        setLayoutStyle(view);
        setButtonsStyle(view);
    }

    private void setLayoutStyle(View view) {
        // An empty colour string keeps the layout's own background.
        if (!xmlSkin.getFilterBarBgColor().isEmpty()) {
            ((MyActivity) getContext()).pintarRgba(view.findViewById(R.id.taskFilterLayout), xmlSkin.getFilterBarBgColor());
        }
    }

    private void setButtonsStyle(View view) {


        // Buttons are repainted only when both the button colour and the background colour are
        // set, because every drawable built below combines the two.
        if (!xmlSkin.getFilterBarButtonColor().isEmpty() && !xmlSkin.getFilterBarBgColor().isEmpty()) {
            // Paint buttons

            setButtonStyleReverse(filterButton);
            // The filter and reset-and-filter buttons use the reversed colours; reset and the
            // toggles use the normal ones.
            setButtonStyle(restoreButton);
            setButtonStyleReverse(restoreAndFilterButton);

            // Priority and Status
            setButtonStyle(highPriorityButton);
            setButtonStyle(mediumPriorityButton);
            setButtonStyle(lowPriorityButton);

            setButtonStyle(toDoButton);
            setButtonStyle(goingButton);
            setButtonStyle(inProgressButton);
            setButtonStyle(reportedButton);
            setButtonStyle(closedButton);

        }


        if (!xmlSkin.getFilterBarButtonFontSize().isEmpty()) {
            // The size string is parsed on each call; non-numeric text makes Float.parseFloat
            // throw NumberFormatException from onCreateView.
            filterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreAndFilterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
        }

        // A skin font family is applied through the activity; otherwise a bundled font asset is
        // set on the three action buttons.
        if (!xmlSkin.getFilterBarButtonFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(filterButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity) getContext()).canviarFont(restoreButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity) getContext()).canviarFont(restoreAndFilterButton, xmlSkin.getFilterBarButtonFontFamily());
        } else {
            AppUtils.setFont(filterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreAndFilterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // Only the exact lowercase text "true" turns on all caps; any other value leaves the
        // buttons as laid out.
        if (xmlSkin.getFilterBarButtonFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(filterButton, true);
            AppUtils.setTextAllCaps(restoreButton, true);
            AppUtils.setTextAllCaps(restoreAndFilterButton, true);
        }

        // All five date selectors get the same coloured state list.
        setRadioButtonStyles(((ImageView) view.findViewById(R.id.todaySelectorImageView)));
        setRadioButtonStyles(((ImageView) view.findViewById(R.id.tomorrowSelectorImageView)));
        setRadioButtonStyles(((ImageView) view.findViewById(R.id.dateSelectorImageView)));
        setRadioButtonStyles(((ImageView) view.findViewById(R.id.previousDateSelectorImageView)));
        setRadioButtonStyles(((ImageView) view.findViewById(R.id.laterDateSelectorImageView)));
    }

    /**
     * Builds two drawables from the skin colours: one pairs the background colour with the button
     * colour, the other uses the button colour twice. They alternate across the four states given
     * to setStateListDrawable, and the text colours alternate the same two colours.
     */
    private void setButtonStyle(Button button) {
        Drawable gd = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
        Drawable gd2 = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());

        button.setBackground(((MyActivity) getContext()).setStateListDrawable(gd2, gd, gd2, gd));
        button.setTextColor(((MyActivity) getContext()).setColorListState(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor()));
    }

    /**
     * Uses the same two drawables as setButtonStyle with their roles swapped, through the
     * three-argument setStateListDrawable. The text takes the button colour in the first state and
     * the background colour in the other three.
     */
    private void setButtonStyleReverse(Button button) {
        Drawable gd = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
        Drawable gd2 = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());

        button.setBackground(((MyActivity) getContext()).setStateListDrawable(gd2, gd, gd2));
        button.setTextColor(((MyActivity) getContext()).setColorListState(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor()));
    }

    /**
     * Starts from resource colours and overrides them from the skin. When both skin icon colours
     * are set, the disabled colour comes from the active one, because that assignment runs second.
     */
    private void setRadioButtonStyles(ImageView imageView) {
        int defaultBtnColor = getResources().getColor(R.color.product_attributes_default_icon_color);
        int defaultBtnColorActive = getResources().getColor(R.color.product_attributes_default_icon_color_active);
        int defaultBtnColorDisabled = getResources().getColor(R.color.orders_main_color_alpha3);


        if (!xmlSkin.getFilterBarIconColor().isEmpty()) {
            defaultBtnColor = activity.rgbaToColor(xmlSkin.getFilterBarIconColor());
            defaultBtnColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getFilterBarIconColor());
        }

        if (!xmlSkin.getFilterBarIconActive().isEmpty()) {
            defaultBtnColorActive = activity.rgbaToColor(xmlSkin.getFilterBarIconActive());
            defaultBtnColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getFilterBarIconActive());
        }

        // The checked, checked, disabled and normal drawables pair in order with the active,
        // active, disabled and default colours.
        activity.paintStateListDrawable(imageView,
                getResources().getDrawable(R.drawable.ic_radio_button_checked),
                getResources().getDrawable(R.drawable.ic_radio_button_checked),
                getResources().getDrawable(R.drawable.ic_radio_button_disabled),
                getResources().getDrawable(R.drawable.ic_radio_button_normal),
                defaultBtnColorActive, defaultBtnColorActive, defaultBtnColorDisabled, defaultBtnColor);
    }

    /**
     * Callbacks the host activity must implement, as enforced in onAttach. searchTextChanged fires
     * on every keystroke; the other three fire only from filterEvent, in the order applyFilters,
     * showFilterButtonBubble, closeFiltersFragment.
     */
    public interface TaskFilterFragmentListener {
        void applyFilters();

        void closeFiltersFragment();

        void searchTextChanged(String searchString);

        void showFilterButtonBubble(boolean show);
    }
}
