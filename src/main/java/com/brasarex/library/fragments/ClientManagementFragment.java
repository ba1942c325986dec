/*
 * Shows one client's task list in a child container and routes task actions between that list, a
 * task dialog, the host listener and the hosting activity. The host is taken from the parent
 * fragment or the activity in onAttach. onCreate registers a bus subscriber for portfolio results
 * and builds the task filter from the selected client. onActivityCreated puts the task list on
 * screen. Data requests are turned from source names into numeric actions for
 * listener.executeClientDetailAsyncTask, and public methods such as addListElements, setResponses,
 * taskSaved and newTaskResult accept results and update the list or move to the next screen.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.ResponsesFilter;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both child listener interfaces so the task list and task dialog can call back here;
 * many of those callbacks are left empty.
 */
public class ClientManagementFragment extends Fragment implements TasksListFragment.TasksListFragmentListener, TaskFragment.TaskFragmentListener {

    private static final String LOG_TAG = "ClientManagementFragment";

    /**
     * Only tab position; changeFragment and updateTopBar compare the requested position against
     * it.
     */
    private static final int TASKS_FRAGMENT = 0;

    protected MyActivity myActivity;
    private ClientManagementFragmentListener listener;
    /**
     * Kept in a field so the same subscriber object can be unregistered in onDestroy.
     */
    protected Object busEventListener;

    /**
     * Held so onDestroy can cancel it and getPortfolioResult can clear its in-progress flag.
     */
    private CallJSAsyncTask getPortfolioAsyncTask;

    private ClientObject activeClient;
    private TaskFragment taskFragment;

    protected Button tasksButton;

    private Fragment activeFragment;
    private TasksFilter tasksFilter;
    private ResponsesFilter responsesFilter;
    private Task activeTask;
    private Response activeResponse;
    private List<TaskForm> taskForms;
    /**
     * Set by createTask and read then cleared by newTaskResult to decide whether an info popup
     * comes before opening the new task.
     */
    private boolean decisionActionNewTask;

    private ViewGroup loadingLayout;

    private XMLSkin xmlSkin;
    protected int profileColor;
    protected int disabledColor;

    /**
     * Picks the handset or tablet subclass so the matching setButtonStyles override is used; the
     * skin goes into the arguments bundle so it can be read again in onCreate.
     */
    public static ClientManagementFragment newInstance(MyActivity myActivity, XMLSkin xmlSkin) {
        ClientManagementFragment clientManagementFragment;
        if (myActivity.isHandset()) {
            clientManagementFragment = new ClientManagementFragmentHandset();
        } else {
            clientManagementFragment = new ClientManagementFragmentTablet();
        }

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        clientManagementFragment.setArguments(args);

        return clientManagementFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Assumes the host context is a MyActivity; any other context throws ClassCastException
        // here.
        this.myActivity = (MyActivity)context;

        // A parent fragment takes priority as listener when nested, otherwise the activity is
        // used; whichever is chosen must implement the interface or attaching fails with
        // ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientManagementFragmentListener) {
                listener = (ClientManagementFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ClientManagementFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientManagementFragmentListener) {
                listener = (ClientManagementFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ClientManagementFragmentListener.class.toString());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //otto event
        busEventListener = new Object() {
            @Subscribe
            public void getPortfolioResultEvent(Events.GetPortfolioResult event) {
                getPortfolioResult(event.getMyActivity(), event.getPortfolio());
            }
        };
        GlobalState.getBus().register(busEventListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering Fragment without arguments!");
        }

        // Client and task filter are built only on first creation, with the filter scoped to the
        // selected client's id.
        if (savedInstanceState == null) {
            activeClient = listener.getSelectedClient();
            tasksFilter = new TasksFilter(getActivity(), 3);
            tasksFilter.setClientId(activeClient.getId());
        }

        // Rebuilt on every create; its task id is filled in later by startTaskEvent before
        // responses are requested.
        responsesFilter = new ResponsesFilter(0);
        taskForms = myActivity.getTaskForms();
        decisionActionNewTask = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_management_fragment, container, false);

        tasksButton = view.findViewById(R.id.clientManagementTasksButton);
        loadingLayout = view.findViewById(R.id.loadingLayout);

        // A click on the already selected tab does nothing, so the list is not replaced with
        // itself.
        tasksButton.setOnClickListener(view1 -> {
            if (!view1.isSelected()) {
                changeFragment(TASKS_FRAGMENT);
            }
        });

        // Must run after tasksButton and loadingLayout are looked up, since the styling uses both.
        setXmlSkinStyles();

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the activity is created, putting the tasks list into the container.
        changeFragment(TASKS_FRAGMENT);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        // Stops bus delivery to this fragment and cancels a portfolio call still running.
        GlobalState.getBus().unregister(busEventListener);
        if (getPortfolioAsyncTask != null) {
            getPortfolioAsyncTask.cancel(true);
        }
    }

    private void changeFragment(int position) {
        // Updates the tab selection before the transaction so the button state matches the shown
        // list.
        updateTopBar(position);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (position == TASKS_FRAGMENT) {
            // Reuses the current TasksListFragment instance; a new one is made only when there is
            // none or another fragment type is active.
            if (!(activeFragment instanceof TasksListFragment) || activeFragment == null) {
                activeFragment = TasksListFragment.newInstance(tasksFilter, xmlSkin, null, true, true, true, true, true, false, false, false, true);
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is tagged with its class name string.
        ft.replace(R.id.clientManagementContainer, activeFragment, activeFragment.getClass().toString());
        ft.commit();

    }

    /**
     * Clears and then sets selection so only the button for the requested position stays selected;
     * for position 0 the tasks button ends selected.
     */
    private void updateTopBar(int position) {
        tasksButton.setSelected(false);
        if (position == TASKS_FRAGMENT) {
            tasksButton.setSelected(true);
        }
    }

    /**
     * Stores the created task and refreshes the list only when it is visible; a task created from
     * a decision action first shows an info popup and opens only after OK, any other opens at
     * once.
     */
    public void newTaskResult(Task task) {
        activeTask = task;
        LogCp.d(LOG_TAG, "Refreshing tasks list...");
        if (activeFragment != null && activeFragment instanceof TasksListFragment && activeFragment.isVisible()) {
            ((TasksListFragment) activeFragment).refreshList(false);
        }
        if (decisionActionNewTask) {
            decisionActionNewTask = false;
            Dialog dialog = AppUtils.buildPopupDialog(getActivity(), getString(R.string.task_created_message), getString(R.string.decision_action_new_task_message), getString(R.string.accept), "", R.drawable.ic_popup_info, true, true, false, false);
            // The OK button is looked up inside the built dialog, then dismisses it before opening
            // the task.
            Button but_ok = dialog.findViewById(R.id.but_ok);
            but_ok.setOnClickListener(view -> {
                dialog.dismiss();
                goToNewTask();
            });
            dialog.show();
        } else {
            goToNewTask();
        }
    }

    private void goToNewTask() {
        // Tasks that should start directly go through startTaskEvent after a 500 ms delay; others
        // open in a TaskFragment dialog on the child fragment manager.
        if (activeTask.shouldBeStartedDirectly(myActivity, taskForms)) {
            new Handler().postDelayed(() -> startTaskEvent(), 500);
        } else {
            taskFragment = TaskFragment.newInstance(xmlSkin, activeTask, false, true, false, true, false, myActivity.getTaskForms());
            taskFragment.show(getChildFragmentManager(), taskFragment.getClass().toString());
        }
    }

    /**
     * Hands the task to the host's task manager with the active route and the ALL_PROFILE mode.
     */
    public void editTaskEvent(Task task) {
        activeTask = task;
        listener.goToTasksManager(this.activeTask, myActivity.getActiveRoute(), TasksFilter.ALL_PROFILE, true);
    }

    public void taskDeleted() {
        if (activeFragment instanceof TasksListFragment) {
            ((TasksListFragment) activeFragment).taskDeleted();
        }
    }

    private void goToTaskReport() {
        // A visible task dialog is dismissed before leaving for the report screen.
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.dismiss();
        }
        listener.goToTaskReport(this.activeTask, activeResponse);
    }

    @Override
    public void newTaskButtonPressed() {
        // With the PORTFOLIO module and the resource flag both on, a new task goes through
        // portfolios: with no open portfolio session the client is selected and the portfolios
        // screen opens in mode 1, otherwise the deactivate popup is shown; in every other case a
        // plain task is created.
        if (myActivity.hasModule("PORTFOLIO") && myActivity.getResources().getBoolean(R.bool.create_portfolio_business_visit_task )) {
            if (!myActivity.isPortfolioSessionOpen()) {
                listener.selectClient(activeClient);
                myActivity.goToPortfolios(1);
            } else {
                myActivity.showDeactivatePortfolioPopup();
            }
        } else {
            createTask(false);
        }
    }

    /**
     * Builds a task with default values for the active client, user and position, then requests
     * the "newTask" action (23).
     */
    public void createTask(boolean decisionAction) {
        decisionActionNewTask = decisionAction;
        activeTask = new Task();
        activeTask.setDefaultValues(myActivity, myActivity.getUserID(), activeClient, null, myActivity.getPosition(), taskForms, 0);
        executeAsyncTask(null, "newTask", "", 0, true, false);
    }

    protected void updateTaskStatus(int statusId, boolean saveTask, boolean advanced) {
        // Changes and optionally saves the status only when it differs from the current one;
        // saving sends "setTask" with advanced passed as strictMode.
        if (activeTask != null && activeTask.getStatusId() != statusId) {
            LogCp.d(LOG_TAG, "Changing task status to: " + statusId);
            activeTask.setStatusId(statusId);
            if (saveTask) {
                executeAsyncTask(null, "setTask", "", 0, true, advanced);
            }
        } else {
            LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
        }
    }

    /**
     * Maps the source name to a request code and then to a listener action: getTasks 20,
     * getResponses 21, setTask 22, newTask 23. For example "newTask" gives code 3 and action 23;
     * an unknown name leaves -1 and no call is made.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String source, String data, int methodOffset, boolean showTransitionLoading, boolean strictMode) {
        int requestCode = -1;
        switch (source) {
            case "getTasks":
                requestCode = 0;
                break;
            case "getResponses":
                requestCode = 1;
                break;
            case "setTask":
                requestCode = 2;
                break;
            case "newTask":
                requestCode = 3;
                break;
        }
        switch (requestCode) {
            case 0:
                listener.executeClientDetailAsyncTask(this, 20, showTransitionLoading);
                break;
            case 1:
                listener.executeClientDetailAsyncTask(this, 21, showTransitionLoading);
                break;
            case 2:
                listener.executeClientDetailAsyncTask(this, 22, showTransitionLoading);
                break;
            case 3:
                listener.executeClientDetailAsyncTask(this, 23, showTransitionLoading);
                break;
        }
    }


    //region Click events

    @Override
    public void taskSelected(Task task) {
        // Selecting a task in the list starts it straight away.
        activeTask = task;
        startTaskEvent();
    }

    private void startTaskEvent() {
        // With the PORTFOLIO module a to-do task goes into the business visit flow; otherwise the
        // responses filter is pointed at the task and responses are requested (action 21).
        if(myActivity.hasModule("PORTFOLIO") && activeTask != null && activeTask.isToDo()){
            startBusinessVisitTask();
        }
        else {
            if (activeTask != null) {
                LogCp.d(LOG_TAG, "Getting active task responses...");
                responsesFilter.setTaskId(activeTask.getTaskId());
                executeAsyncTask(null, "getResponses", "", 0, true, false);
            } else {
                LogCp.w(LOG_TAG, "No activeTask to get responses!");
            }
        }

    }
    //endregion

    //region Async activities results

    public void addListElements(List<BrasaRexObject> listElements) {
        // Re-reads the fragment actually in the container so results go to the list on screen, not
        // a stale field value.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientManagementContainer);
        if (activeFragment instanceof TasksListFragment) {
            ((TasksListFragment) activeFragment).loadListElements((ArrayList) listElements);
        }
    }

    public void setTasksCount(int totalResults) {
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientManagementContainer);
        if (activeFragment instanceof TasksListFragment) {
            ((TasksListFragment) activeFragment).setTotalResults(totalResults);
        }
    }

    public void taskSaved(Task task) {
        refreshList(task);
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.taskSaved(true);
        }
    }

    /**
     * Chooses the response to report: a recurrent task always gets a new one (null), a task with
     * none gets status 2 and is saved, exactly one response is used as is, and more than one is
     * logged as an error with null. Then an in-progress portfolio task either shows the deactivate
     * popup, when a session is open, or fetches its portfolio; any other task opens the report.
     */
    public void setResponses(List<Response> resultResponses) {
        LogCp.d(LOG_TAG, "Number of Responses: " + resultResponses.size());
        if (activeTask.isRecurrent()) {
            LogCp.d(LOG_TAG, "Task is recurrent, entering with a new response!");
            activeResponse = null;
            activeTask.setResponses(0, resultResponses);
        } else if (resultResponses.isEmpty()) {
            LogCp.d(LOG_TAG, "Given task has no responses!");
            activeResponse = null;
            updateTaskStatus(2, true, false);
        } else if (resultResponses.size() == 1) {
            LogCp.d(LOG_TAG, "Opening TaskReport with response: " + resultResponses.get(0).getTaskStatusHistoryId());
            activeTask.setResponses(0, resultResponses);
            activeResponse = resultResponses.get(0);
        } else {
            LogCp.e(LOG_TAG, "A non regular task, nor recurrent could not have more than one response!");
            activeResponse = null;
        }
        if(myActivity.hasModule("PORTFOLIO") && activeTask.isPortfolioTask() && activeTask.isInProgress()){
            if(myActivity.isPortfolioSessionOpen()) {
                myActivity.showDeactivatePortfolioPopup();
            } else {
                continueBusinessVisitTask();
            }
        }
        else {
            goToTaskReport();
        }
    }

    private void startBusinessVisitTask(){
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.dismiss();
        }
        // Closes a visible task dialog, selects the client and opens portfolios in mode 1 for this
        // task.
        listener.selectClient(activeClient);
        myActivity.goToPortfolios(1, activeTask);
    }

    private void continueBusinessVisitTask() {
        // Builds a JavaScript call with the task's portfolio object id and a callback name.
        String fName = "PortFolioModule.ws.getPortfolio(" + activeTask.getPortfolioLite().getCpObjectId() + ", 'brasaRex.resultGetPortfolio');";
        getPortfolioAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, fName);
        // THREAD_POOL_EXECUTOR lets this run in parallel instead of waiting behind other
        // AsyncTasks on the serial executor.
        getPortfolioAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void getPortfolioResult(MyActivity ma, Portfolio portfolio) {
        // Every registered subscriber gets the event, so only the fragment whose activity matches
        // acts; the in-progress flag is cleared in either case.
        if(myActivity.equals(ma)){
            portfolio.setBusinessVisitTask(activeTask);
            portfolio.setMode(1);
            listener.selectClient(activeClient);
            listener.goToPortfolioSplash(portfolio);
        }
        if(getPortfolioAsyncTask != null){
            getPortfolioAsyncTask.setTaskInProgress(false);
        }
    }
    //endregion

    //region Dialog events
    public void refreshList(Task task) {
        // Only acts while the task list is active, storing the task and re-running the list's
        // search with this fragment's search view; skipped once the view is gone.
        if (activeFragment instanceof TasksListFragment) {
            activeTask = task;

            if (getView() != null)
                ((TasksListFragment) activeFragment).performSearch(getView().findViewById(R.id.tasksListSearch));
        }
    }

    @Override
    public void reportTask() {
        // Reporting from the dialog follows the same path as selecting the task in the list.
        startTaskEvent();
    }

    @Override
    public void taskDataChanged() {
        if (activeFragment instanceof TasksListFragment && activeFragment.isVisible()) {
            ((TasksListFragment) activeFragment).notifyDataSetChanged();
        }
    }
    //endregion

    @Override
    public void executeAsyncTask(Fragment fragment, String source, int methodOffset, boolean showTransitionLoading, boolean fullUpdate, boolean animation) {
        // Forwards to the string-data overload with empty data, passing fullUpdate in the
        // strictMode position.
        executeAsyncTask(fragment, source, "", methodOffset, showTransitionLoading, fullUpdate);
    }

    /**
     * This and the callbacks below have empty bodies, so those events from the child fragments
     * cause no action here.
     */
    @Override
    public void showTaskFragment(boolean show) {

    }

    @Override
    public void taskTimeClicked(TaskTime taskTime) {

    }

    @Override
    public void reopenOptionSelected(BrasaRexObject clickedTask) {

    }

    @Override
    public void copyOptionSelected(BrasaRexObject clickedTask) {

    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject clickedTask) {

    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject clickedTask) {

    }

    @Override
    public void removeOptionSelected(BrasaRexObject clickedTask) {

    }

    @Override
    public void localize(Task currentTask) {

    }

    @Override
    public void taskUnselected(Task currentTask, boolean userEvent) {

    }

    @Override
    public void getTasksStarted(boolean showTransitionLoading) {

    }

    @Override
    public void tasksListLoaded() {

    }


    @Override
    public void prevDayEvent() {

    }

    @Override
    public void nextDayEvent() {

    }

    @Override
    public void showMapEvent(Task currentTask) {

    }

    @Override
    public void onFinishDrag(Task currentTask) {

    }

    @Override
    public void quickReport(Task task, Route route, Field field, Decision decision) {

    }

    @Override
    public void orderSelected(Order selectedOrder) {

    }

    @Override
    public void assignClientToTask() {

    }
    @Override
    public void assignAddressToTask() {

    }
    @Override
    public void assignContactToTask() {

    }

    public TasksFilter getTasksFilter() {
        return tasksFilter;
    }

    /**
     * Reads the page from the task list, and returns 0 when another fragment or none is active.
     */
    public int getCurrentPage() {
        if (activeFragment instanceof TasksListFragment) {
            return ((TasksListFragment) activeFragment).getCurrentPage();
        }
        return 0;
    }

    public ResponsesFilter getResponsesFilter() {
        return responsesFilter;
    }

    public Task getActiveTask() {
        return activeTask;
    }

    /**
     * Requires xmlSkin from the arguments. Skin colour and font are used when set, with resource
     * colours and a bundled font otherwise, and the disabled colour is derived from the skin
     * colour; setButtonStyles then applies them per device type.
     */
    private void setXmlSkinStyles() {
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(tasksButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(tasksButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        setButtonStyles();

    }

    /**
     * Empty in the base class; the handset and tablet subclasses override it.
     */
    protected void setButtonStyles() {
    }

    /**
     * The host must implement this; onAttach checks the parent fragment or activity for it.
     */
    public interface ClientManagementFragmentListener {

        ClientObject getSelectedClient();

        /**
         * Receives the action codes 20 to 23 produced by executeAsyncTask.
         */
        void executeClientDetailAsyncTask(Fragment fragment, int action, boolean showProgressLoading);

        void selectClient(ClientObject client);

        void goToTaskReport(Task task, Response response);

        void goToPortfolioSplash(Portfolio portfolio);

        void goToTasksManager(Task task, Route route, int taskMode, boolean newTask);
    }


}
