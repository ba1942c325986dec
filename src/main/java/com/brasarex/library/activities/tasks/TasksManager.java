/*
 * Drives the task screens: a list pane, a main area that holds a map, a task form or charts, a
 * filter side menu and a bottom bar of task actions. The list fragment loads tasks and hands them
 * back through setTasks, which fans them out to the list, to geocoding for the map and, on the
 * first call, to a newly built bottom bar. Selection is shared state: activeTask holds the task
 * being worked on and toCheckSaveTask a copy taken at selection or save time, and any inequality
 * between them triggers a save prompt before leaving or switching. Starting, reporting, portfolio
 * visits and client lookups go through JavaScript calls whose results come back through the
 * overridden result callbacks or an Otto bus event.
 */
package com.brasarex.library.activities.tasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.ChartsFragment;
import com.brasarex.library.fragments.ClientFragment;
import com.brasarex.library.fragments.TaskFilterFragment;
import com.brasarex.library.fragments.TaskFragment;
import com.brasarex.library.fragments.TasksListFragment;
import com.brasarex.library.fragments.TasksManagerBottomBarFragment;
import com.brasarex.library.fragments.TasksMapFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskConfigurations;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.ResponsesJSONParser;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.brasarex.library.view.asynctasks.GeocodeAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for every hosted fragment, so fragments never talk to each other
 * directly; each callback here updates shared state and then forwards to whichever fragments exist
 * and, for most, are visible.
 */
public class TasksManager extends TasksActivity implements FragmentManager.OnBackStackChangedListener,
        TasksListFragment.TasksListFragmentListener,
        TasksManagerBottomBarFragment.TasksManagerBottomBarFragmentListener, TaskFilterFragment.TaskFilterFragmentListener,
        TasksMapFragment.TasksMapFragmentListener, TaskFragment.TaskFragmentListener, ClientFragment.ClientFragmentListener,
        ChartsFragment.ChartsFragmentListener {

    //region ATTRIBUTES

    private static final String LOG_TAG = "TasksManager";

    /**
     * Overlay passed to the portfolio CallJSAsyncTask; its progress bar is tinted in
     * setXmlSkinStyles.
     */
    private ViewGroup loadingLayout;

    /**
     * The three section buttons are looked up again in initViews after every setContentView, so
     * references from an earlier layout are replaced.
     */
    private Button tasksListButton;
    private Button taskFormButton;
    private Button taskMapButton;

    /**
     * Selection flags mirror the buttons' selected state as plain fields so initSectionToShow can
     * restore the section after performOrientationChanged rebuilds the layout.
     */
    private boolean tasksListButtonSelected;
    private boolean taskFormButtonSelected;
    private boolean taskMapButtonSelected;

    /**
     * Filled by setXmlSkinStyles from the skin's module colour, or from client_main_color
     * resources when the skin gives none.
     */
    private int profileColor;
    private int disabledColor;

    /**
     * Last list received in setTasks; taskMapButtonEvent geocodes it when the map fragment is
     * created for the first time.
     */
    private ArrayList<BrasaRexObject> tasks;

    /**
     * Fragments are created lazily; map, form and charts all live in main_placeholder under the
     * tags mapFragment, formFragment and chartsFragment, and only one of them is shown at a time.
     */
    private TasksListFragment tasksListFragment;
    private TaskFilterFragment taskFilterFragment;
    private TasksManagerBottomBarFragment bottomBarFragment;
    private TaskFragment taskFragment;
    private TasksMapFragment mapFragment;
    private ClientFragment clientFragment;
    private ChartsFragment chartsFragment;

    /**
     * Dialog-form instance shown by goToNewTask, separate from the embedded taskFragment;
     * goToTaskReport dismisses it and taskSaved refreshes it while visible.
     */
    private TaskFragment taskFragmentDialog;

    /**
     * Module settings loaded for "TASKS"; answers hidden-field queries and whether the
     * advanced_filters section, and so the more button, is available.
     */
    private ModuleConfigurations taskConfigurations;

    /**
     * Baseline copy of activeTask taken on selection, after a matching save and after some
     * activity results; activeTask no longer equal to it means unsaved edits.
     */
    private Task toCheckSaveTask;
    /**
     * Snapshot of activeTask taken just before saveDialog is built; the dialog text uses its name
     * and the Yes button saves it.
     */
    private Task toSaveTask;

    /**
     * Set when back was pressed and the list started saving task positions; tasksSaved then
     * finishes the activity instead of notifying the list.
     */
    private boolean backPressed;
    /**
     * Set only by onBackPressed when a save prompt is shown, so No, a completed save or
     * checkTaskChanges close the activity; the dialog's cancel listener clears it.
     */
    private boolean finishActivity;
    /**
     * Set when tasks arrive while the map is not visible, cleared when the first map creation
     * geocodes the stored tasks itself.
     */
    private boolean toPerformGeocode;

    /**
     * True while the new task being created came from an activity-result decision action;
     * resultNewTask then shows an extra popup before opening the task and resets it.
     */
    private boolean decisionActionNewTask;

    //Quick Report
    private Decision quickReportDecision;

    /**
     * Profile from the intent "type" extra; only checkNewTaskButtonEnabled reads it after
     * onCreate, since a stored filter replaces the filter built from it.
     */
    private int filterProfile = TasksFilter.ALL_PROFILE;
    /**
     * Stays true until the first setTasks call, which is where the bottom bar fragment is built.
     */
    private boolean isFirstCreated;

    /**
     * Holds the previously selected task while activeTask temporarily points at another one for a
     * delete or a save-dialog save; resultDeleteTask and taskSaved put it back.
     */
    private Task backupTask;

    /**
     * Set when setResponses started an in-progress status update for a task without responses, so
     * the report screen opens only after taskSaved confirms the save.
     */
    private boolean goToTaskReport;

    /**
     * Kept as a field because the same anonymous subscriber instance must be unregistered from the
     * bus in onDestroy.
     */
    private Object busEventListener;
    /**
     * Reported by the list at the start of each fetch; when true geocodeFinished adds markers
     * without clearing the map, so later pages extend the first.
     */
    private boolean isPaginationSearch;

    /**
     * Kept so onDestroy can cancel a pending portfolio request and getPortfolioResult can clear
     * its in-progress flag.
     */
    private CallJSAsyncTask getPortfolioAsyncTask;
    //endregion

    //region INITIALIZING
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Otto needs a public @Subscribe method on the registered object; the anonymous object
        // keeps that method off the activity's own API.
        super.onCreate(savedInstanceState);
        busEventListener = new Object() {
            @Subscribe
            public void getPortfolioResultEvent(Events.GetPortfolioResult event) {
                // The event carries the activity that asked, and getPortfolioResult compares it
                // with this one before acting on the portfolio.
                getPortfolioResult(event.getMyActivity(), event.getPortfolio());
            }
        };
        GlobalState.getBus().register(busEventListener);
        setContentView(R.layout.tasks_manager);
        taskConfigurations = Configurations.newInstance(this, "TASKS");
        // Clears the global refresh flag on creation; onResume only reacts to it once it has been
        // set again while this activity exists.
        gs.setRefreshTasksList(false);
        isFirstCreated = true;

        quickReportDecision = null;

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        LogCp.d(LOG_TAG, "Getting task from Intent, if any");
        Intent intent = getIntent();
        //An active task could be sent in the intent
        if (intent.getExtras() != null && intent.getExtras().containsKey("task")) {
            // A task passed in becomes the selection, and the copy made next becomes its baseline,
            // so edits made before any save are detected on back.
            activeTask = (Task) intent.getSerializableExtra("task");
            LogCp.d(LOG_TAG, "Active Task: " + activeTask.getTaskId());
            toCheckSaveTask = new Task(activeTask);
        } else {
            LogCp.d(LOG_TAG, "Entering Activity without Task!");
        }
        //A tasks filter profile could be sent in the intent
        filterProfile = TasksFilter.ALL_PROFILE;
        // The "type" extra overrides ALL_PROFILE; without it a warning is logged and every profile
        // is used.
        if (intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            filterProfile = intent.getIntExtra("type", filterProfile);
        } else {
            LogCp.w(LOG_TAG, "Entering Activity without Filter!");
        }
        //If a stored TasksFilter is available, we create it from this
        String filterText = getSharedPreferences("tasks_settings", MODE_PRIVATE).getString("tasks_filters", "");
        if (!filterText.isEmpty()) {
            tasksFilter = TasksFilter.parseTasksFilter(filterText, this);
        } else {
            tasksFilter = new TasksFilter(this, filterProfile);
        }
        //An active Route could be sent in the intent
        if (intent.getExtras() != null && intent.getExtras().containsKey("intentExtraRoute")) {
            activeRoute = (Route) intent.getSerializableExtra("intentExtraRoute");
            LogCp.d(LOG_TAG, "Entering Activity with Route with status history id: " + activeRoute.getRouteStatusHistoryId());
            tasksFilter.setRouteStatusHistoryId(activeRoute.getRouteStatusHistoryId());
        } else if (getActiveRoute() != null) {
            activeRoute = getActiveRoute();
            LogCp.d(LOG_TAG, "Getting route from active route. Route with status history id: " + activeRoute.getRouteStatusHistoryId());
            tasksFilter.setRouteStatusHistoryId(activeRoute.getRouteStatusHistoryId());
        } else {
            tasksFilter.setRouteStatusHistoryId(0L);
        }

        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    private void initViews() {

        // These flags are reset on every layout rebuild, so a back press or report pending across
        // an orientation change is dropped.
        backPressed = false;
        goToTaskReport = false;
        decisionActionNewTask = false;

        loadingLayout = findViewById(R.id.loadingLayout);

        tasksListButton = findViewById(R.id.tasksListButton);
        taskFormButton = findViewById(R.id.taskFormButton);
        taskMapButton = findViewById(R.id.taskMapButton);

        // Landscape hides the list button and leaves it unselected; portrait shows it selected,
        // matching the list being the portrait starting view.
        if (isOrientationLandscape()) {
            tasksListButton.setVisibility(View.INVISIBLE);
            tasksListButtonSelected = false;
        } else {
            tasksListButton.setVisibility(View.VISIBLE);
            tasksListButtonSelected = true;
        }
        tasksListButton.setSelected(tasksListButtonSelected);

        initListenersButtonBar();
        setXmlSkinStyles(findViewById(R.id.main_content));
    }

    /**
     * Runs after an orientation change; in landscape it re-opens the form or map section that was
     * selected before, otherwise the configured default, and portrait always returns to the list.
     */
    private void initSectionToShow() {
        if (isOrientationLandscape()) {
            if (taskFormButtonSelected) {
                taskFormButtonEvent();
            } else if (taskMapButtonSelected) {
                taskMapButtonEvent();
            } else {
                initDefaultFragmentView();
            }
        } else {
            tasksListButtonEvent();
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        //Init Fragments
        LogCp.d(LOG_TAG, "Init fragments");
        // The list and filter fragments are built here rather than in onCreate, after tasksFilter
        // and activeRoute have been set from the intent.
        initFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent called!");
        // The entry-point marker is copied onto the incoming intent so it is not lost when
        // setIntent replaces the current intent below.
        if (isEntryPoint()) {
            LogCp.d(LOG_TAG, "onNewIntent adding ENTRY_POINT_INTENT_EXTRA...");
            intent.putExtra("ENTRY_POINT_INTENT_EXTRA", true);
        }
        // Only intents that carry refreshOnNewIntent=true replace the intent and rebuild the
        // activity; others just re-check the configured landscape view.
        if (intent.getBooleanExtra("refreshOnNewIntent", false)) {
            LogCp.d(LOG_TAG, "Refreshing activity...");
            setIntent(intent);
            refreshActivity();
        } else {
            LogCp.d(LOG_TAG, "Not refreshing activity");
        }
        if (updateViewFromConfigurations()) {
            LogCp.d(LOG_TAG, "onNewIntent - View changed from configurations");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden when returning to the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The global flag is consumed even when the list is not visible, in which case no refresh
        // happens for that change.
        if (gs.isRefreshTasksList()) {
            gs.setRefreshTasksList(false);
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                LogCp.d(LOG_TAG, "onResume - tasks list updated while activity on background - refreshing list...");
                // the selected task may have changed too: its old copy and baseline are dropped
                if (activeTask != null) taskUnselected(activeTask, false);
                tasksListFragment.refreshList(false);
            }
        }
    }

    @Override
    protected void performOrientationChanged() {
        // Order matters: views and buttons must exist before the fragments are detached and
        // re-attached to rebuild their views in the new layout, and only then can the saved
        // section be restored.
        setContentView(R.layout.tasks_manager);
        initViews();
        reconfigureFragments();
        initSectionToShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in onCreate so a destroyed activity stops
        // receiving portfolio results.
        GlobalState.getBus().unregister(busEventListener);
        // Cancelling with interrupt stops a portfolio request whose result would otherwise reach a
        // destroyed activity.
        if (getPortfolioAsyncTask != null) {
            getPortfolioAsyncTask.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //endregion

    //region FUNCTIONAL
    @Override
    public void onBackStackChanged() {
        LogCp.d(LOG_TAG, "Back stack changed!");
    }

    @Override
    public void onBackPressed() {
        // Three outcomes: an edited task shows the save prompt with finishActivity set; a visible
        // list tries to save task positions first; anything else finishes at once.
        if (activeTask != null && toCheckSaveTask != null && !activeTask.equals(toCheckSaveTask)) {
            LogCp.d(LOG_TAG, "Task has been changed... showing dialog");
            finishActivity = true;
            toSaveTask = new Task(activeTask);
            saveDialog().show();
        } else if (tasksListFragment != null && tasksListFragment.isVisible()) {
            // A true result means a position save was started; tasksSaved finishes the activity
            // later because backPressed is set here.
            if (!tasksListFragment.saveTaskPositions()) {
                LogCp.d(LOG_TAG, "No tasks to save");
                finishActivityWithResult();
            } else {
                backPressed = true;
            }
        } else {
            LogCp.w(LOG_TAG, "tasksListFragment is null or not visible");
            finishActivityWithResult();
        }
    }

    private void finishActivityWithResult() {
        // A non-entry-point screen with a route returns that route to its caller with RESULT_OK;
        // otherwise normal back handling runs.
        if (activeRoute != null && !isEntryPoint()) {
            LogCp.d(LOG_TAG, "Setting Result OK and setting route in result intent");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("intentExtraRoute", activeRoute);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void initListenersButtonBar() {
        taskMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskMapButtonEvent();
            }
        });
        taskFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskFormButtonEvent();
            }
        });
        // Charts is the only section created from here directly: the first click builds it, later
        // clicks only re-show it when hidden.
        findViewById(R.id.taskChartsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonBar(3);
                if (chartsFragment == null) {
                    initChartsFragment();
                } else if (!chartsFragment.isVisible()) {
                    changeFragment("chartsFragment");
                }
            }
        });
        tasksListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tasksListButtonEvent();
            }
        });
    }

    private void taskFormButtonEvent() {
        updateButtonBar(1);
        // In portrait the main block replaces the list, so the list placeholder must be hidden
        // before the section appears.
        if (!isOrientationLandscape()) {
            switchPortraitViews(false);
        }
        if (taskFragment == null) {
            initTaskFormFragment();
        } else {
            changeFragment("formFragment");
        }
    }

    private void taskMapButtonEvent() {
        updateButtonBar(0);
        if (!isOrientationLandscape()) {
            switchPortraitViews(false);
        }
        // On first map creation the stored tasks are geocoded before the fragment is added;
        // initMap assigns mapFragment at once, so geocodeFinished finds it when results come back.
        if (mapFragment == null) {
            //Performing Geocode before initializing map
            if (tasks != null) {
                toPerformGeocode = false;
                performGeocode(tasks);
            }
            initMap();
        } else {
            changeFragment("mapFragment");
        }
    }

    private void tasksListButtonEvent() {
        // In landscape the list button is invisible and the list is always on screen, so there is
        // nothing to switch.
        if (!isOrientationLandscape()) {
            updateButtonBar(4);
            switchPortraitViews(true);
        }
    }

    /**
     * Enforces the configured landscape default: 0 opens the map, 1 the form, each only when not
     * already visible. Example: landscape, default 1, form hidden: taskFormButtonEvent runs and
     * true is returned; portrait always returns false.
     */
    private boolean updateViewFromConfigurations() {
        int defaultView = TaskConfigurations.getTasksDefaultView(this);
        if (isOrientationLandscape() && defaultView == 0 && (mapFragment == null || !mapFragment.isVisible())) {
            taskMapButtonEvent();
            return true;
        } else if (isOrientationLandscape() && defaultView == 1 && (taskFragment == null || !taskFragment.isVisible())) {
            taskFormButtonEvent();
            return true;
        }
        return false;
    }

    private void switchPortraitViews(boolean showList) {
        // Portrait shows either the list placeholder or the main block, never both.
        if (showList) {
            findViewById(R.id.lateral_main_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.mainBlockLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lateral_main_placeholder).setVisibility(View.GONE);
            findViewById(R.id.mainBlockLayout).setVisibility(View.VISIBLE);
        }
    }

    // 0: map, 1: form, 3: charts, 4: list
    private void updateButtonBar(int active) {
        // Every button is cleared first so exactly one ends up selected; any index other than 0,
        // 1, 3 or 4 leaves all of them unselected.
        taskMapButtonSelected = false;
        taskMapButton.setSelected(taskMapButtonSelected);
        findViewById(R.id.taskChartsButton).setSelected(false);
        taskFormButtonSelected = false;
        taskFormButton.setSelected(taskFormButtonSelected);
        tasksListButtonSelected = false;
        tasksListButton.setSelected(tasksListButtonSelected);
        switch (active) {
            case 0:
                taskMapButtonSelected = true;
                taskMapButton.setSelected(taskMapButtonSelected);
                break;
            case 1:
                taskFormButtonSelected = true;
                taskFormButton.setSelected(taskFormButtonSelected);
                break;
            case 3:
                findViewById(R.id.taskChartsButton).setSelected(true);
                break;
            case 4:
                tasksListButtonSelected = true;
                tasksListButton.setSelected(tasksListButtonSelected);
                break;
            default:
                break;
        }
    }

    private void initFragments() {
        // Task forms are loaded before any TaskFragment is built, because initDefaultFragmentView
        // may create the form fragment with them.
        taskForms = getTaskForms();
        LogCp.d(LOG_TAG, "initFragments - Creating fragments");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //Tasks List
        tasksListFragment = TasksListFragment.newInstance(tasksFilter, xmlSkin, activeRoute, true, false, true, true, true, false, false, false, true);
        ft.replace(R.id.lateral_main_placeholder, tasksListFragment);
        //Default Fragment
        initDefaultFragmentView();
        //Task Filter Fragment
        taskFilterFragment = TaskFilterFragment.newInstance(tasksFilter, xmlSkin, isSearchAdvancedFilterEnabled(), isPriorityAdvancedFilterEnabled(), isStatusAdvancedFilterEnabled());
        ft.replace(R.id.sliding_menu_frame_right, taskFilterFragment);
        fragmentTransactionCommit(ft);
    }

    private void reconfigureFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching and re-attaching in one transaction destroys and recreates each fragment's
        // view while keeping the fragment instance and its state.
        if (tasksListFragment != null) {
            ft.detach(tasksListFragment);
            ft.attach(tasksListFragment);
        }
        if (taskFragment != null) {
            ft.detach(taskFragment);
            ft.attach(taskFragment);
        }
        if (chartsFragment != null) {
            ft.detach(chartsFragment);
            ft.attach(chartsFragment);
        }
        if (bottomBarFragment != null) {
            ft.detach(bottomBarFragment);
            ft.attach(bottomBarFragment);
        }
        if (mapFragment != null) {
            ft.detach(mapFragment);
            ft.attach(mapFragment);
        }
        ft.commit();
    }

    private void initDefaultFragmentView() {
        // In landscape only defaults 0 and 1 create a section; any other value leaves the main
        // area empty until a button is pressed.
        if (isOrientationLandscape()) {
            int defaultView = TaskConfigurations.getTasksDefaultView(this);
            switch (defaultView) {
                case 0:
                    initMap();
                    break;
                case 1:
                    initTaskFormFragment();
                    break;
                default:
                    break;
            }
        } else {
            updateButtonBar(4);
            switchPortraitViews(true);
        }
    }

    @Override
    public void deactivateRoute() {
        super.deactivateRoute();
    }

    @Override
    public void resultDeactivateRouteSuccess() {
        super.resultDeactivateRouteSuccess();
        // Ending the route drops the selection without the change check, so unsaved edits are
        // discarded.
        if (activeTask != null) {
            taskUnselected(activeTask, false);
        }
        if (tasksListFragment != null) {
            tasksListFragment.routeDeactivated();
        }
        // The route is cleared before the new-task button is re-evaluated, since
        // checkNewTaskButtonEnabled reads activeRoute.
        activeRoute = null;
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
            bottomBarFragment.setNewTaskButtonEnabled(checkNewTaskButtonEnabled());
        }
    }

    @Override
    public void resultDeactivateRouteFailed(int result, String message) {
        super.resultDeactivateRouteFailed(result, message);
    }

    @Override
    public void tasksSaved() {
        LogCp.d(LOG_TAG, "Tasks saved!");
        // Distinguishes a position save started by onBackPressed, which exits, from one started by
        // the list, which is passed back to the list.
        if (backPressed) {
            LogCp.d(LOG_TAG, "exiting TasksManager - calling SUPER onBackPressed");
            backPressed = false;
            finishActivityWithResult();
        } else {
            LogCp.d(LOG_TAG, "delegating saved tasks to taskListFragment");
            tasksListFragment.tasksSaved();
        }
    }

    @Override
    public void tasksSynchronized(boolean withTaskFormEditing) {
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.setTasksSynchronized(withTaskFormEditing);
        }
    }

    @Override
    public void setTasks(ArrayList<BrasaRexObject> tasks) {
        this.tasks = tasks;
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Sending tasks to list fragment");
            tasksListFragment.loadListElements(tasks);
            // selectTask returns whether the active task is in the new list; only then are the
            // form and bottom bar refreshed with it.
            if (activeTask != null && tasksListFragment.selectTask(activeTask)) {
                if (taskFragment != null) {
                    LogCp.d(LOG_TAG, "Updating taskFragment");
                    taskFragment.setActiveTask(activeTask);
                }
                if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
                    LogCp.d(LOG_TAG, "Updating bottomBarFragment");
                    bottomBarFragment.setActiveTask(activeTask);
                }
            }
        }
        // With the map hidden, geocoding is only flagged; with it visible, geocoding runs 500 ms
        // later on the main thread's handler.
        if (mapFragment == null || !mapFragment.isVisible()) {
            toPerformGeocode = true;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGeocode(tasks);
                }
            }, 500);
        }
        // Runs once: the bottom bar is created only after the first tasks arrive, using the
        // current selection and new-task rule.
        if (isFirstCreated) {
            LogCp.d(LOG_TAG, "Activity is first created, init the rest of the fragments...");
            isFirstCreated = !isFirstCreated;
            //Bottom Bar Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            boolean newTaskButtonEnabled = checkNewTaskButtonEnabled();
            bottomBarFragment = TasksManagerBottomBarFragment.newInstance(xmlSkin, activeTask, newTaskButtonEnabled);
            ft.replace(R.id.main_bottom_placeholder, bottomBarFragment);
            fragmentTransactionCommit(ft);
        }
    }

    /**
     * The new-task button is always enabled while a task is selected. With no task selected, it is
     * disabled for TasksFilter.RESOLVED_PROFILE and for a route owned by another user.
     */
    private boolean checkNewTaskButtonEnabled() {
        if (activeTask == null) {
            if (filterProfile == TasksFilter.RESOLVED_PROFILE) {
                LogCp.d(LOG_TAG, "Disabling New Task Button on Bottom bar: Resolved profile");
                return false;
            } else if (activeRoute != null && activeRoute.getOwnerId() != getUserID()) {
                LogCp.d(LOG_TAG, "Disabling New Task Button on Bottom bar: Route with different owner");
                return false;
            }
        }
        return true;
    }

    @Override
    public void setTasksCount(int tasksCount) {
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Sending tasks count to list fragment");
            tasksListFragment.setTotalResults(tasksCount);
        }
    }

    @Override
    public void setResponses(List<Response> responses) {
        LogCp.d(LOG_TAG, "Number of Responses: " + responses.size());
        // Recurrent tasks always start a new response, so activeResponse is cleared and the
        // fetched list replaces response set 0 on both the task and its baseline.
        if (activeTask.isRecurrent()) {
            LogCp.d(LOG_TAG, "Task is recurrent, entering with a new response!");
            activeResponse = null;
            activeTask.setResponses(0, responses);
            if (toCheckSaveTask != null) {
                toCheckSaveTask.setResponses(0, responses);
            }
        } else if (responses.isEmpty()) {
            LogCp.d(LOG_TAG, "Given task has no responses!");
            activeResponse = null;
            if (updateTaskStatus(Task.STATUS_IN_PROGRESS, true, false)) {
                goToTaskReport = true;
                return;
            }
        } else if (responses.size() == 1) {
            LogCp.d(LOG_TAG, "Opening TaskFormFragment with response: " + responses.get(0).getTaskStatusHistoryId());
            activeTask.setResponses(0, responses);
            if (toCheckSaveTask != null) {
                toCheckSaveTask.setResponses(0, responses);
            }
            activeResponse = responses.get(0);
        } else {
            LogCp.e(LOG_TAG, "A non regular task, nor recurrent could not have more than one response!");
            activeResponse = null;
        }
        // The report opens directly unless the PORTFOLIO module is on and the task is an
        // in-progress portfolio task; then an open portfolio session must be closed first,
        // otherwise the portfolio visit continues.
        if (!hasModule("PORTFOLIO") || !activeTask.isPortfolioTask() || !activeTask.isInProgress()) {
            goToTaskReport();
        } else if (isPortfolioSessionOpen()) {
            showDeactivatePortfolioPopup();
        } else {
            continueBusinessVisitTask();
        }
    }

    @Override
    public void geocodeFinished(List<BrasaRexObject> CPObjects, GeocodeAsyncTask geocodeTask) {
        super.geocodeFinished(CPObjects, geocodeTask);
        // A single result for the active task comes from refreshing that task's position and only
        // moves the camera; any other result set replaces or extends the map markers.
        if (CPObjects.size() == 1 && activeTask != null && activeTask.getTaskId() == ((Task) CPObjects.get(0)).getTaskId()) {
            LogCp.d(LOG_TAG, "Comming from refresh geoposition, Moving camera to activeTask...");
            localize(activeTask);
        } else {
            LogCp.d(LOG_TAG, "Comming from list geoposition, Updating map fragment...");
            if (mapFragment != null) {
                LogCp.d(LOG_TAG, "Sending tasks to map fragment");
                if (!isPaginationSearch) {
                    LogCp.d(LOG_TAG, "Clearing map...");
                    mapFragment.clearMap();
                }
                mapFragment.setTasks(CPObjects);
            }
        }
    }

    @Override
    public void inverseGeocodeFinished(Object cpObject) {
        super.inverseGeocodeFinished(cpObject);
        // Only an inverse geocode of the selected task updates the form address and the list row.
        if (activeTask != null && activeTask.getTaskId() == ((Task) cpObject).getTaskId()) {
            LogCp.d(LOG_TAG, "Updating Task Form");
            if (taskFragment != null) {
                taskFragment.updateAddressInfo();
            }
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                tasksListFragment.notifyDataSetChanged();
            }
        }
    }

    private void startTaskEvent() {
        // With the PORTFOLIO module, a to-do task starts as a portfolio visit and the dialog form
        // is closed first; otherwise responses are fetched and handled in setResponses.
        if (hasModule("PORTFOLIO") && activeTask.isToDo()) {
            if (taskFragment != null && taskFragment.isVisible()) {
                taskFragment.dismiss();
            }
            startBusinessVisitTask();
        } else {
            getResponses();
        }
    }

    private void startBusinessVisitTask() {
        if (activeTask != null) {
            // The task's client becomes the active client before navigating, so the portfolio
            // screens open for that client.
            setActiveClient(new ClientObject(activeTask.getClientId(), activeTask.getClientName()));
            goToPortfolios(Portfolio.MODE_VISIT, activeTask);
        }
    }

    private void continueBusinessVisitTask() {
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.dismiss();
        }
        //Ask the JS layer for the task's portfolio
        new Handler().postDelayed(
                () -> {
                    String jsFunc = "PortFolioModule.ws.getPortfolio(" + activeTask.getPortfolioLite().getCpObjectId() + ", "
                            + "'brasaRex.resultGetPortfolio');";
                    getPortfolioAsyncTask = new CallJSAsyncTask(loadingLayout, this, jsFunc);
                    getPortfolioAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }, 500
        );
    }

    private void getPortfolioResult(MyActivity myActivity, Portfolio portfolio) {
        // Every registered activity receives the event; only the one that asked opens the
        // portfolio splash in visit mode, while the in-progress flag is cleared regardless.
        if (TasksManager.this.equals(myActivity)) {
            portfolio.setBusinessVisitTask(activeTask);
            portfolio.setMode(Portfolio.MODE_VISIT);
            myActivity.setActiveClient((new ClientObject(activeTask.getClientId(), activeTask.getClientName())));
            myActivity.goToPortfolioSplash(portfolio);
        }
        if (getPortfolioAsyncTask != null) {
            getPortfolioAsyncTask.setTaskInProgress(false);
        }
    }

    private void goToTaskReport() {
        // The dialog form is dismissed before navigating so it does not stay over the activity
        // when the user returns.
        if (taskFragmentDialog != null && taskFragmentDialog.isVisible()) {
            taskFragmentDialog.dismiss();
        }
        super.goToTaskReport(activeTask, activeResponse);
    }

    //endregion

    //region EXTERNAL
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only OK results for request 1014 are handled; the returned task becomes the selection.
        if (resultCode == RESULT_OK && requestCode == 1014) {
            LogCp.d(LOG_TAG, "Returning activity with task");
            activeTask = (Task) intent.getSerializableExtra("task");
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                LogCp.d(LOG_TAG, "Updating and selecting task on TasksListFragment");
                // Form and bottom bar receive the returned task either way, but the baseline is
                // reset only when the list finds the task, so an unlisted task keeps its old
                // baseline.
                if (activeTask != null && !tasksListFragment.selectTask(activeTask)) {
                    LogCp.d(LOG_TAG, "task is not in the tasksListFragment; updating other fragments");
                    if (taskFragment != null) {
                        LogCp.d(LOG_TAG, "Updating taskFragment");
                        taskFragment.setActiveTask(activeTask);
                    }
                    if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
                        LogCp.d(LOG_TAG, "Updating bottomBarFragment");
                        bottomBarFragment.setActiveTask(activeTask);
                    }
                } else {
                    LogCp.d(LOG_TAG, "task is in the tasksListFragment");
                    if (taskFragment != null) {
                        LogCp.d(LOG_TAG, "Updating taskFragment");
                        taskFragment.setActiveTask(activeTask);
                    }
                    if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
                        LogCp.d(LOG_TAG, "Updating bottomBarFragment");
                        bottomBarFragment.setActiveTask(activeTask);
                    }
                    toCheckSaveTask = new Task(activeTask);
                }
            }
            // Both decision actions, CreateNewTask and CreateNewTaskAndAssign, start the same
            // new-task flow with the extra popup enabled.
            String decisionAction = intent.getStringExtra("intentExtraDecisionAction");
            if (decisionAction.equals("CreateNewTask")) {
                newTaskEvent(true);
            } else if (decisionAction.equals("CreateNewTaskAndAssign")) {
                newTaskEvent(true);
            }
        }
    }

    private void changeFragment(String fragmentTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The visible section is hidden first; the commit happens only when a fragment carries the
        // tag, so with none found the hide is dropped too.
        hidingPreviousFragment(ft);
        switch (fragmentTag) {
            case "mapFragment":
                updateButtonBar(0);
                if (getSupportFragmentManager().findFragmentByTag("mapFragment") != null) {
                    ft.show(getSupportFragmentManager().findFragmentByTag("mapFragment")).commit();
                }
                break;

            case "formFragment":
                updateButtonBar(1);
                if (getSupportFragmentManager().findFragmentByTag("formFragment") != null) {
                    ft.show(getSupportFragmentManager().findFragmentByTag("formFragment")).commit();
                }
                break;

            case "chartsFragment":
                updateButtonBar(3);
                if (getSupportFragmentManager().findFragmentByTag("chartsFragment") != null) {
                    ft.show(getSupportFragmentManager().findFragmentByTag("chartsFragment")).commit();
                }
                break;
            default:
                break;
        }
    }

    private void hidingPreviousFragment(FragmentTransaction ft) {
        // Only the first visible section in the order map, form, charts is hidden, relying on at
        // most one being visible.
        if (mapFragment != null && mapFragment.isVisible()) {
            ft.hide(mapFragment);
        } else if (taskFragment != null && taskFragment.isVisible()) {
            ft.hide(taskFragment);
        } else if (chartsFragment != null && chartsFragment.isVisible()) {
            ft.hide(chartsFragment);
        }
    }

    private void initMap() {
        updateButtonBar(0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hidingPreviousFragment(ft);
        // Added, not replaced, into the shared placeholder with a tag, so changeFragment can later
        // show it again by tag.
        mapFragment = TasksMapFragment.newInstance(false, false, false, false);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.main_placeholder, mapFragment, "mapFragment");
        fragmentTransactionCommit(ft);
    }

    private void initTaskFormFragment() {
        updateButtonBar(1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hidingPreviousFragment(ft);
        // The form starts with whatever task is selected now, possibly none; later selections
        // reach it through setActiveTask.
        taskFragment = TaskFragment.newInstance(xmlSkin, activeTask, false, true, false, false, false, taskForms);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.main_placeholder, taskFragment, "formFragment");
        fragmentTransactionCommit(ft);
    }

    private void initChartsFragment() {
        updateButtonBar(3);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hidingPreviousFragment(ft);
        chartsFragment = ChartsFragment.newInstance(xmlSkin, "TASKS");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.main_placeholder, chartsFragment, "chartsFragment");
        ft.commit();
    }

    @Override
    public void resultGetAnalyticsDate(List<String> result) {
        super.resultGetAnalyticsDate(result);
        // Analytics dates are forwarded only when the charts fragment exists.
        if (chartsFragment != null) {
            chartsFragment.resultGetAnalyticsDate(result);
        }
    }

    @Override
    protected void configureSecondarySlidingMenu() {
        actionBarHandler.configureSecondarySlidingMenu();
    }

    @Override
    public boolean hasMoreButtonEnabled() {
        // The more button is available unless the module configuration hides the advanced_filters
        // section, defaulting to shown.
        return !taskConfigurations.isSectionHidden("advanced_filters", false);
    }

    @Override
    public boolean areFiltersApplied() {
        // Reads the flag stored with the filters under tasks_settings; showFilterButtonBubble
        // writes a separate key elsewhere.
        return getSharedPreferences("tasks_settings", MODE_PRIVATE).getBoolean("tasks_filter_is_filtered", false);
    }

    @Override
    public void moreButtonEvent(ImageButton buttonMore) {
        super.moreButtonEvent(buttonMore);
        actionBarHandler.toggleSecondaryMenu();
    }

    @Override
    public void removeOptionSelected(BrasaRexObject cpObject) {
        if (tasksListFragment != null && tasksListFragment.getToDelete() != null) {
            Task taskToDelete = tasksListFragment.getToDelete();
            // The task to delete becomes activeTask because the delTask action works on the active
            // task; a different current selection is kept in backupTask for resultDeleteTask.
            if (activeTask != null && activeTask.getTaskId() != taskToDelete.getTaskId()) {
                LogCp.d(LOG_TAG, "Saving activeTask for restoring it after delete...");
                backupTask = activeTask;
            }
            activeTask = taskToDelete;
            executeTasksAsyncTask(null, "delTask", "", 0, true, false);
        } else {
            LogCp.e(LOG_TAG, "tasksListFragment is Null || Task To delete is Null");
        }
    }

    @Override
    public void editOptionSelected(BrasaRexObject cpObject) {
        // Selecting a row for editing only toggles when it is not already the active task, so
        // editing the selected task keeps it selected.
        if (activeTask == null || activeTask.getCpObjectId() != cpObject.getCpObjectId()) {
            selectUnselectTask(cpObject);
        }
    }

    @Override
    public void resultDeleteTask() {
        super.resultDeleteTask();
        LogCp.d(LOG_TAG, "Task has been deleted - informing tasks list");
        // A selection saved before the delete is restored; otherwise the deleted task was the
        // selection and is unselected without a change check.
        if (backupTask != null) {
            LogCp.d(LOG_TAG, "Restoring activeTask: " + backupTask.getName());
            activeTask = backupTask;
            backupTask = null;
        } else {
            taskUnselected(activeTask, false);
        }
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.taskDeleted();
        }
    }

    //region INFO CLASSES
    @Override
    public boolean clientSaved(ClientObject clientDto) {
        // The toast and forwarding happen only when the base class accepts the client; the result
        // is passed back to the caller.
        if (super.clientSaved(clientDto)) {
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();
            if (clientFragment != null && clientFragment.isVisible()) {
                clientFragment.clientSaved(clientDto);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addressSaved(Address address) {
        super.addressSaved(address);
        Toast.makeText(this, R.string.address_saved_message, Toast.LENGTH_LONG).show();
        if (clientFragment != null && clientFragment.isVisible()) {
            clientFragment.addressSaved(address);
        }
    }

    @Override
    public void contactSaved(Contact contactDto) {
        super.contactSaved(contactDto);
        Toast.makeText(this, R.string.contact_saved_message, Toast.LENGTH_LONG).show();
        if (clientFragment != null && clientFragment.isVisible()) {
            clientFragment.contactSaved(contactDto);
        }
    }

    @Override
    public void addClientsListElements(List<BrasaRexObject> clientObjects) {
        if (clientFragment != null && clientFragment.isVisible()) {
            clientFragment.addClientsListElements(clientObjects);
        }
    }

    @Override
    public void setTotalClientsSearchResults(int totalClientsSearchResults) {
        if (clientFragment != null && clientFragment.isVisible()) {
            clientFragment.setTotalClientsSearchResults(totalClientsSearchResults);
        }
    }
    //endregion

    private void checkTaskChanges() {
        LogCp.d(LOG_TAG, "Checking task changes...");
        // Same comparison as onBackPressed but without setting finishActivity, so a pending exit
        // only happens if one was already requested.
        if (activeTask != null && toCheckSaveTask != null && !activeTask.equals(toCheckSaveTask)) {
            LogCp.d(LOG_TAG, "Task has been changed... showing dialog");
            toSaveTask = new Task(activeTask);
            saveDialog().show();
        } else {
            LogCp.d(LOG_TAG, "Task has not been changed... do nothing");
            if (finishActivity) {
                finishActivityWithResult();
            }
        }
    }

    /**
     * toSaveTask must be set before this is called, because the message is built from its name.
     */
    public Dialog saveDialog() {

        final Dialog dialog = AppUtils.buildPopupDialog(this, "", toSaveTask.getName() + " " + getString(R.string.task_changed_message),
                getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

        Button yesButton = dialog.findViewById(R.id.but_ok);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Yes button pressed: save task");
                // The current selection is parked in backupTask and the snapshot saved in its
                // place; taskSaved then either finishes the activity or restores the parked task.
                backupTask = activeTask;
                activeTask = toSaveTask;
                saveButtonPressed();
                dialog.dismiss();
            }
        });

        Button noButton = dialog.findViewById(R.id.but_cancel);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "No button pressed: do nothing");
                dialog.dismiss();
                if (finishActivity) {
                    finishActivityWithResult();
                }
            }
        });
        // Dismissing the dialog without choosing clears the exit request, so a later save or No
        // does not close the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogCp.d(LOG_TAG, "Save Task dialog cancelled");
                finishActivity = false;
            }
        });

        return dialog;
    }

    @Override
    public void taskSaved(Task task) {
        // A save made from the list's own embedded form is handed back to the list, skipping every
        // step below.
        if (tasksListFragment.isTaskFormVisible()) {
            tasksListFragment.taskSaved();
        }
        else {
            super.taskSaved(task);
            // A running quick report continues first, before any finish or restore decision.
            if (quickReportDecision != null) {
                continueQuickReport();
            }
            if (finishActivity) {
                finishActivityWithResult();
            } else if (backupTask != null) {
                LogCp.d(LOG_TAG, "Restoring active task");
                activeTask = backupTask;
                backupTask = null;
            } else if (activeTask.getTaskId() == toCheckSaveTask.getTaskId()) {
                LogCp.d(LOG_TAG, "Updating toCheckSaveTask with saved values");
                toCheckSaveTask = new Task(activeTask);
                if (goToTaskReport) {
                    goToTaskReport = false;
                    goToTaskReport();
                } else {
                    if (taskFragmentDialog != null && taskFragmentDialog.isVisible()) {
                        if (tasksListFragment != null && tasksListFragment.isVisible()) {
                            tasksListFragment.refreshList(false);
                        }
                        taskFragmentDialog.taskSaved(true);
                    } else if (taskFragment != null && taskFragment.isVisible()) {
                        taskFragment.taskSaved(true);
                    }
                }
            }
        }
    }

    @Override
    public void resultNewTask(Task task) {
        super.resultNewTask(task);
        Toast.makeText(this, getResources().getString(R.string.task_created_message), Toast.LENGTH_SHORT).show();
        // The new task is selected, which sets its baseline, before the list is refreshed so the
        // refresh can re-select it.
        taskSelected(task);
        LogCp.d(LOG_TAG, "Refreshing tasks list...");
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.refreshList(false);
        }
        if (decisionActionNewTask) {
            decisionActionNewTask = false;
            final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.task_created_message), getString(R.string.decision_action_new_task_message),
                    getString(R.string.accept), "", R.drawable.ic_popup_info, true, true, false, false);
            Button okButton = dialog.findViewById(R.id.but_ok);
            okButton.setOnClickListener(view -> {
                dialog.dismiss();
                goToNewTask();
            });
            dialog.show();
        } else {
            goToNewTask();
        }
    }

    private void goToNewTask() {
        // Tasks whose forms allow a direct start begin 500 ms later; others open in a dialog form
        // built with freshly loaded task forms.
        if (activeTask.shouldBeStartedDirectly(this, taskForms)) {
            new Handler().postDelayed(
                    this::startTaskEvent,
                    500);
        } else {
            taskFragmentDialog = TaskFragment.newInstance(xmlSkin, activeTask, false, true, false, true, false, getTaskForms());
            taskFragmentDialog.show(getSupportFragmentManager(), taskFragmentDialog.getClass().toString());
        }
    }

    private void performQuickReport(Decision decision) {
        LogCp.d(LOG_TAG, "Quick report!");
        // Non-quick-reportable decisions fall back to the normal start flow.
        if (decision.isQuickReportable()) {
            quickReportDecision = decision;
            // An in-progress-only decision just updates the status; its taskSaved callback then
            // runs continueQuickReport.
            if (decision.isStatusToInProgressType()) {
                LogCp.d(LOG_TAG, "Quick report - Status to In Progress!");
                updateTaskStatus(Task.STATUS_IN_PROGRESS, true, true);
            } else {
                // New-order decisions keep the task in progress and an unreported response; other
                // decisions report it. Example: a new-order decision gives status in progress and
                // reported false.
                int statusId = decision.isNewOrderType() ? Task.STATUS_IN_PROGRESS : Task.STATUS_REPORTED;
                boolean report = !decision.isNewOrderType();
                // Response threads are cleared and form 0 takes the route form's fields, so the
                // task carries only the response built here.
                activeTask.getResponseThreads().clear();
                activeTask.getTaskForm(0).setFields(activeRoute.getTaskForm().getFields());
                activeResponse = new Response(this, activeTask, 0, statusId, getPosition());
                FieldResult result = new FieldResult();
                // The decision value is written into the first field of the route's task form, so
                // the route must have a task form with at least one field.
                Field field = activeRoute.getTaskForm().getFields().get(0);
                result.setResult(decision.getValue());
                result.setFieldId(field.getFieldId());
                result.setName(field.getName());
                result.setTaskFormId(activeTask.getTaskForm(0).getTaskFormId());
                result.setTaskStatusHistory(activeResponse.getTaskStatusHistoryId());
                result.setTaskStatusHistoryToken(activeResponse.getToken());
                result.setCreatedAt(AppUtils.todayTimestamp());
                result.setUserId(getUserID());
                result.setComponentId(field.getFieldComponentId());
                result.setHidden(field.isHidden());
                result.setWithImages(field.isWithImages());
                result.setIban(field.isIban());
                result.setObjectRelated(field.getObjectRelated());
                activeResponse.addFieldResult(result);
                activeResponse.setReported(report);
                String sJSON = ResponsesJSONParser.responseToJSON(activeResponse, activeTask);
                // The response JSON is escaped into a single-quoted JS string; the result arrives
                // in setResponse, which creates a transmission, whose callback updates status,
                // whose save reaches continueQuickReport.
                getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setResponse('" + escapeForJsString(sJSON) + "', 'brasaRex.resultSetResponse');");
            }
        } else {
            LogCp.d(LOG_TAG, "Quick report - Unsupported decision - Going to TaskReport");
            startTaskEvent();
        }
    }

    @Override
    public void setResponse(Response response) {
        // The list's embedded form takes precedence; outside a quick report and with that form
        // hidden, the response is not handled here.
        if (tasksListFragment.isTaskFormVisible()) {
            tasksListFragment.setResponse(response);
        } else if (quickReportDecision != null) {
            super.setResponse(response);
            activeResponse = response;
            LogCp.d("TasksManager", "Quick report - Creating transmission for: " + activeResponse.getTaskStatusHistoryId());
            String sJSON = ResponsesJSONParser.responseToJSON(activeResponse, activeTask);
            getGlobalFunctions().callJSFunctionNew("TaskModule.sincro.createTransmissionTSH('" + escapeForJsString(sJSON) + "', 'brasaRex.resultCreateTransmission');");
        }
    }

    @Override
    public void transmissionCreated() {
        super.transmissionCreated();
        if (tasksListFragment.isTaskFormVisible()) {
            tasksListFragment.resultCreateTransmission();
        } else if (quickReportDecision != null) {
            LogCp.d("TasksManager", "Quick report - Transmission created, updating task status, saving and sending to server...");
            // After the transmission exists, new-order decisions keep the task in progress and
            // status-to-reported decisions report it; the following taskSaved continues the quick
            // report.
            if (quickReportDecision.isNewOrderType()) {
                updateTaskStatus(Task.STATUS_IN_PROGRESS, true, true);
            } else if (quickReportDecision.isStatusToReportedType()) {
                updateTaskStatus(Task.STATUS_REPORTED, true, true);
            }
        }
    }

    private void continueQuickReport() {
        LogCp.d(LOG_TAG, "Quick report - Task status saved!");
        // The freshly saved task is pushed to the list, form and bottom bar so they show its new
        // status.
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.selectTask(activeTask);
        }
        if (taskFragment != null) {
            LogCp.d(LOG_TAG, "Updating taskFragment");
            taskFragment.setActiveTask(activeTask);
        }
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Updating bottomBarFragment");
            bottomBarFragment.setActiveTask(activeTask);
        }
        // For new-order decisions an order built from the task and response is sent through the JS
        // layer, answered at resultTaskNewOrder.
        if (quickReportDecision.isNewOrderType()) {
            Order order = new Order();
            order.setDefaultsFromTaskReport(Order.TYPE_ORDER, getUserID(), activeTask, activeResponse, this);
            String sJSON = OrdersJSONParser.orderToJSON(order);
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder('" + escapeForJsString(sJSON) + "', " + "'brasaRex.resultTaskNewOrder');");
        }
        quickReportDecision = null;
    }

    /**
     * Makes a value safe inside a single-quoted JS literal; backslashes go first so escapes added
     * later are not doubled. Example: it's becomes it\'s; null is passed through as null.
     */
    private static String escapeForJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void setTaskFormFields(List<Field> fields) {
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.resultTaskFormFields(fields);
        }
    }

    @Override
    public void quickReport(Task task, Route route, Field field, Decision decision) {
        performQuickReport(decision);
    }

    @Override
    public void applyFilters() {
        LogCp.d(LOG_TAG, "Apply filters pressed!");
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.refreshList(false);
        }
    }

    @Override
    public void showFilterButtonBubble(boolean show) {
        // The bubble state is persisted under spTasksShowFiltersApplied before the bubble is
        // updated on screen.
        spSettings.edit().putBoolean("spTasksShowFiltersApplied", show).apply();
        showFilterBubble(show);
    }

    @Override
    public void closeFiltersFragment() {
        actionBarHandler.closeSecondaryMenu();
    }

    @Override
    public void searchTextChanged(String text) {
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.updateSearchValue(text);
        }
    }

    @Override
    public void executeAsyncTask(Fragment callbackFragment, String action, String extraInfo, int nextTransactionPendingForResult, boolean showProgressBar, boolean hideLoadingBackground) {
        executeTasksAsyncTask(callbackFragment, action, extraInfo, nextTransactionPendingForResult, showProgressBar, hideLoadingBackground);
    }

    @Override
    public void taskSelected(Task task) {
        LogCp.d(LOG_TAG, "Task has been selected");
        // The baseline copy is taken before the task becomes active so that later edits compare
        // against its selected state.
        toCheckSaveTask = new Task(task);
        this.activeTask = task;
        if (taskFragment != null) {
            LogCp.d(LOG_TAG, "Setting activeTask on taskFragment...");
            taskFragment.setActiveTask(activeTask);
        } else if (taskFormButtonSelected) {
            LogCp.w(LOG_TAG, "taskFragment is null, adding taskFragment");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            taskFragment = TaskFragment.newInstance(xmlSkin, this.activeTask, false, true, false, false, false, taskForms);
            ft.add(R.id.main_placeholder, taskFragment, "formFragment");
            ft.commit();
        } else {
            localize(activeTask);
        }
        // Not null-checked, so selection expects the bottom bar created by the first setTasks
        // call.
        bottomBarFragment.setActiveTask(this.activeTask);
    }

    @Override
    public void taskUnselected(Task task, boolean checkChanges) {
        LogCp.d(LOG_TAG, "Task has been unselected");
        // With checkChanges, unsaved edits trigger the save prompt before the selection is
        // cleared; the prompt's snapshot keeps the edited task.
        if (checkChanges) {
            checkTaskChanges();
        }
        if (mapFragment != null) {
            LogCp.d(LOG_TAG, "Inform Map - unselectMapItem");
            // The map is told to unselect the current activeTask, which must happen before the
            // field is cleared below.
            mapFragment.unselectMapItem(activeTask);
        }
        activeTask = null;
        if (taskFragment != null) {
            LogCp.d(LOG_TAG, "Inform task fragment - unselectActiveTask");
            taskFragment.setActiveTask(activeTask);
        }
        bottomBarFragment.setActiveTask(activeTask);
    }

    @Override
    public void reportTask() {
        startTaskEvent();
    }

    @Override
    public void taskDataChanged() {
        if (tasksListFragment != null && tasksListFragment.isVisible()) {
            tasksListFragment.notifyDataSetChanged();
        }
    }

    @Override
    public void assignClientToTask() {
        clientFragment = ClientFragment.newInstance(xmlSkin, ClientFragment.VIEW_NEW_CLIENT,
                getResources().getString(R.string.assign_to_task));
        clientFragment.show(getSupportFragmentManager(), "clientFragment");
    }

    @Override
    public void assignAddressToTask() {

    }

    @Override
    public void assignContactToTask() {

    }

    @Override
    public void localize(Task task) {
        // Localizing is skipped with only a warning when the map fragment has not been created.
        if (mapFragment != null) {
            mapFragment.askForLocalize(task);
        } else {
            LogCp.w(LOG_TAG, "Map Fragment is null or not visible!");
        }
    }

    @Override
    public void executeAsyncTask(Fragment callbackFragment, String action, int nextTransactionPendingForResult, boolean needsSincro, boolean showProgressBar,
                                 boolean hideLoadingBackground) {
        executeTasksAsyncTask(callbackFragment, action, "", nextTransactionPendingForResult, needsSincro, showProgressBar);
    }

    @Override
    public void orderSelected(Order order) {
        LogCp.d(LOG_TAG, "Order selected: " + order.getOrderId());
        goToOrderDetail(order);
    }

    @Override
    public void tasksListLoaded() {
        unlockScreenOrientation();
    }

    @Override
    public void getTasksStarted(boolean isPaginationSearch) {
        this.isPaginationSearch = isPaginationSearch;
    }

    @Override
    public void mapElementClicked(Object cpObject) {
        selectUnselectTask(cpObject);
    }

    private void selectUnselectTask(Object cpObject) {
        // Toggles selection: any current task is unselected with a change check, and the clicked
        // task is selected only if it is a different one. Example: active 7, click 7 leaves
        // nothing selected; click 9 unselects 7 and selects 9.
        long previousTaskId = 0;
        if (activeTask != null) {
            previousTaskId = activeTask.getTaskId();
            LogCp.d(LOG_TAG, "Unselecting task in manager");
            taskUnselected(activeTask, true);
            LogCp.d(LOG_TAG, "Unselecting task in list fragment");
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                tasksListFragment.unselectTask((Task) cpObject);
            }
        }
        if (previousTaskId != ((Task) cpObject).getTaskId()) {
            LogCp.d(LOG_TAG, "Selecting task in manager");
            taskSelected(((Task) cpObject));
            LogCp.d(LOG_TAG, "Selecting task in list fragment");
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                tasksListFragment.selectTask(((Task) cpObject));
            }
        }
    }

    @Override
    public void onFinishDrag(Task task) {

    }

    @Override
    public Location getLocation() {
        return super.getLocation();
    }

    @Override
    public void showTaskFragment(boolean removeFragmentFromBackStack) {

    }

    @Override
    public void showMapEvent(Task task) {

    }

    @Override
    public void taskTimeClicked(TaskTime taskTime) {

    }

    @Override
    public boolean showGetDirectionsDialog() {
        return false;
    }

    @Override
    public void mapInitialized() {

    }

    @Override
    public void prevDayEvent() {

    }

    @Override
    public void nextDayEvent() {

    }

    @Override
    public void mapElementsNear(List<Task> clustertedTasks) {

    }

    @Override
    public void taskMapFragmentViewCreated() {

    }

    @Override
    public void mapElementEdited(Object cpObject, LatLng newPosition) {
        LogCp.d(LOG_TAG, "Map Marker has been moved!");
        // Only a drag of the selected task's marker counts; a moved position is stored as
        // "lat,lng", the cached LatLng rebuilt, and an inverse geocode started for the address.
        if (activeTask != null && activeTask.getTaskId() == ((Task) cpObject).getTaskId()) {
            LogCp.d(LOG_TAG, newPosition.toString());
            LogCp.d(LOG_TAG, "" + activeTask.getLatitude() + "," + activeTask.getLongitude());
            if (activeTask.isSamePosition(newPosition)) {
                LogCp.d(LOG_TAG, "Position has not changed!");
            } else {
                LogCp.d(LOG_TAG, "Saving new position & performing inverse geocode!");
                activeTask.setGeoposition(newPosition.latitude + "," + newPosition.longitude);
                activeTask.setLatLng();
                performInverseGeocode(activeTask);
            }
        } else {
            LogCp.w(LOG_TAG, "Map elements edited does not correspond with active task!");
        }
    }

    @Override
    public void getCountries() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getCountries('brasaRex.resultCountryList')");
    }

    @Override
    public void saveButtonPressed() {
        // When a form exists it must pass field validation first; the setTask action then saves
        // activeTask.
        if (taskFragment == null || taskFragment.checkFields()) {
            if (activeTask != null) {
                LogCp.d(LOG_TAG, "Saving activeTask with ID: " + activeTask.getTaskId());
                executeTasksAsyncTask(null, "setTask", "", 0, true, false);
            } else {
                LogCp.w(LOG_TAG, "No activeTask to save!");
            }
        }
    }

    @Override
    public void newTaskButtonPressed() {
        // With portfolio visit tasks enabled and a portfolio session open, the session must be
        // closed before a new task can be created.
        if (hasModule("PORTFOLIO") && getResources().getBoolean(R.bool.create_portfolio_business_visit_task) && isPortfolioSessionOpen()) {
            showDeactivatePortfolioPopup();
        } else {
            newTaskEvent(false);
        }
    }

    private void newTaskEvent(boolean createDefaultTask) {
        // Remembers whether this creation came from a decision action; with no active client the
        // client picker opens and its choice arrives in returnClient.
        decisionActionNewTask = createDefaultTask;
        if (getActiveClient() != null) {
            createTask(getActiveClient());
        } else {
            clientFragment = ClientFragment.newInstance(xmlSkin, ClientFragment.VIEW_NEW_CLIENT, getResources().getString(R.string.create_task));
            clientFragment.show(getSupportFragmentManager(), "clientFragment");
        }
    }

    @Override
    public void goToClientButtonPressed() {
        if (activeTask != null) {
            ClientObject client = activeTask.getAssignedClientObject();
            // A client id of 0 is treated as no assigned client and only logged.
            if (client.getCpObjectId() != 0) {
                goToClientDetail(client, -1, false);
            } else {
                LogCp.e(LOG_TAG, "Task not assigned to client");
            }
        } else {
            LogCp.e(LOG_TAG, "No active task");
        }
    }

    @Override
    public void goToButtonPressed() {
        if (activeTask == null) {
            LogCp.w(LOG_TAG, "activeTask is null");
            return;
        }
        goToMapRoute(activeTask.getLatLng());
    }

    @Override
    public void startTaskButtonPressed() {
        startTaskEvent();
    }

    @Override
    public void returnClient(ClientObject clientDto) {
        // The picked client creates a new task when none is selected; otherwise it is assigned to
        // the selected task, pushed to the fragments and saved.
        if (activeTask == null) {
            LogCp.d(LOG_TAG, "Creating task...");
            createTask(clientDto);
        } else {
            LogCp.d(LOG_TAG, "Assign client to activeTask");
            activeTask.setClientValues(clientDto);
            if (tasksListFragment != null && tasksListFragment.isVisible()) {
                LogCp.d(LOG_TAG, "Updating and selecting task on TasksListFragment");
                tasksListFragment.selectTask(activeTask);
                LogCp.d(LOG_TAG, "task is in the tasksListFragment");
                if (taskFragment != null) {
                    LogCp.d(LOG_TAG, "Updating taskFragment");
                    taskFragment.setActiveTask(activeTask);
                }
                if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
                    LogCp.d(LOG_TAG, "Updating bottomBarFragment");
                    bottomBarFragment.setActiveTask(activeTask);
                }
            }
            LogCp.d(LOG_TAG, "Saving Task...");
            saveButtonPressed();
        }
    }

    @Override
    public void getClientSegmentation() {
        // These requests fill the client fragment's pickers; each answer arrives in the matching
        // result method below and is forwarded only if clientFragment exists.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");
    }

    @Override
    public void getLanguageList() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')");
    }

    @Override
    public void getAddressZones() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getZones('brasaRex.resultGetZones');");
    }

    @Override
    public void getContactTitle() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')");
    }

    @Override
    public void getContactRoles() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')");
    }

    @Override
    public void getPriceLists() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')");
    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean defaultValue) {
        return taskConfigurations.isFieldHidden(section, field, defaultValue);
    }

    @Override
    public void getClientUserGroups() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')");
    }

    @Override
    public void getPaymentMethods() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')");
    }

    @Override
    public void getDepartments() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')");
    }

    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypes) {
        super.resultGetClientSegmentation(clientTypes);
        if (clientFragment != null) {
            clientFragment.setClientTypes(clientTypes);
        }
    }

    @Override
    public void addLanguageList(List<BrasaRexObject> languageObjects) {
        if (clientFragment != null) {
            clientFragment.updateLanguageList(languageObjects);
        }
    }

    @Override
    public void resultGetZones(List<BrasaRexObject> zones) {
        if (clientFragment != null) {
            clientFragment.setAddressZones(zones);
        }
    }

    @Override
    public void resultContactTitles(List<BrasaRexObject> titles) {
        if (clientFragment != null) {
            clientFragment.setContactTitles(titles);
        }
    }

    @Override
    public void resultContactRoles(List<BrasaRexObject> roles) {
        if (clientFragment != null) {
            clientFragment.setContactRoles(roles);
        }
    }

    @Override
    public void resultDepartments(List<BrasaRexObject> departments) {
        if (clientFragment != null) {
            clientFragment.setDepartmentList(departments);
        }
    }

    @Override
    public void resultCountries(List<BrasaRexObject> countries) {
        if (clientFragment != null) {
            clientFragment.setCountryList(countries);
        }
    }

    @Override
    public void resultGetClientUserGroups(List<UserGroup> clientGroups) {
        super.resultGetClientUserGroups(clientGroups);
        if (clientFragment != null) {
            clientFragment.setClientUserGroups(clientGroups);
        }
    }

    @Override
    public void resultPaymentMethods(List<PaymentMethod> paymentMethods) {
        super.resultPaymentMethods(paymentMethods);
        if (clientFragment != null) {
            clientFragment.setPaymentMethods(paymentMethods);
        }
    }

    @Override
    public void resultClientPriceLists(List<PriceList> priceLists) {
        super.resultClientPriceLists(priceLists);
        if (clientFragment != null) {
            clientFragment.setClientPriceLists(priceLists);
        }
    }

    @Override
    public void resultRouteChecker(boolean routesCheck) {
        super.resultRouteChecker(routesCheck);
        if (clientFragment != null) {
            clientFragment.resultRouteChecker(routesCheck);
        }
    }

    @Override
    public void setRoutes(List<BrasaRexObject> routes) {
        super.setRoutes(routes);
        if (clientFragment != null) {
            clientFragment.setRoutes(routes);
        }
    }

    @Override
    public void setRoutesCount(int routesCount) {
        super.setRoutesCount(routesCount);
        if (clientFragment != null) {
            clientFragment.setRoutesCount(routesCount);
        }
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return taskConfigurations;
    }

    private void setXmlSkinStyles(ViewGroup mainContent) {
        // The loading spinner is tinted here, which needs loadingLayout already looked up by
        // initViews.
        setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
        // The module colour from the skin wins; the disabled colour is generated from the same
        // value, otherwise both come from fixed resources.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        setTextViewStyles(mainContent, getResources().getColor(R.color.client_main_color));
        setSectionButtonsStyle();
    }

    private void setSectionButtonsStyle() {
        // All three section buttons get the same four-state background built from the profile and
        // disabled colours.
        tasksListButton.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        taskFormButton.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        taskMapButton.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        tasksListButton.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor,
                getResources().getColor(R.color.white), disabledColor));

        taskFormButton.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor,
                getResources().getColor(R.color.white), disabledColor));

        taskMapButton.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor,
                getResources().getColor(R.color.white), disabledColor));

        // The skin's font family is applied when set; otherwise the bundled regular font is used.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            canviarFont(tasksListButton, xmlSkin.getModuleProfileFontFamily());
            canviarFont(taskFormButton, xmlSkin.getModuleProfileFontFamily());
            canviarFont(taskMapButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(tasksListButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(taskFormButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(taskMapButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
        }
        setSectionIconStyle(tasksListButton, getResources().getDrawable(R.drawable.ic_task_list_port));
        setSectionIconStyle(taskFormButton, getResources().getDrawable(R.drawable.ic_task_form_port));
        setSectionIconStyle(taskMapButton, getResources().getDrawable(R.drawable.ic_task_map_port));
    }

    private void setSectionIconStyle(Button sectionButton, Drawable stateDrawable) {
        // Handsets draw the section icon above the text, larger screens draw it to the left.
        if (isHandset()) {
            paintStateListDrawableTop(sectionButton, stateDrawable, stateDrawable, stateDrawable, stateDrawable,
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                    getResources().getColor(R.color.white), profileColor);
        } else {
            paintStateListDrawableLeft(sectionButton, stateDrawable, stateDrawable, stateDrawable, getResources().getColor(R.color.white),
                    getResources().getColor(R.color.white), profileColor);
        }
    }

    @Override
    public ClientObject getSelectedClient() {
        return null;
    }

    /**
     * These three protected hooks feed TaskFilterFragment.newInstance in initFragments, so
     * overriding them changes which advanced filters are offered.
     */
    protected boolean isStatusAdvancedFilterEnabled() {
        return true;
    }

    protected boolean isSearchAdvancedFilterEnabled() {
        return false;
    }

    protected boolean isPriorityAdvancedFilterEnabled() {
        return true;
    }
    //endregion
}
