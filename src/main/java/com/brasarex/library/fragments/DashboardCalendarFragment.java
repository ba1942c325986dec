/*
 * Hosts a calendar dashboard as a dialog or an embedded fragment. It loads calendar points and a
 * task list, and it drives the create, edit, save, report and delete flows for tasks through
 * JavaScript calls whose results come back as Otto bus events. Each request is tracked by an
 * AsyncTask that shows a loading view and polls a volatile flag. The matching bus handler clears
 * that flag, which lets the task finish and hide the loading view. State shared across flows lives
 * in activeTask, tasksFilter and the pending-flow fields, and the adapter's page list is searched
 * to reach the tasks list and notes pages.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.ResponsesFilter;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.DashboardCalendarTabLayout;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its child calendar, template, task list, client, task, notes and
 * actions fragments, and routes their callbacks into the JavaScript request and bus-result cycle.
 */
public class DashboardCalendarFragment extends DialogFragment implements CalendarFragment.CalendarFragmentListener,
        TemplateFragment.TemplateFragmentListener, TasksListFragment.TasksListFragmentListener,
        ClientFragment.ClientFragmentListener, TaskFragment.TaskFragmentListener,
        DashboardCalendarNotesFr.DashboardCalendarNotesFrListener,
        DashboardCalendarActionsFr.DashboardCalendarActionsFrListener {

    private static final String LOG_TAG = "DashboardCalendarFragment";
    private static final String FILTER_DATE = "date";
    private static final String FILTER_DATE_END = "date_end";
    /**
     * Resolved in onAttach from the parent fragment or the host activity; isFieldHidden forwards
     * to it.
     */
    private DashboardCalendarFragmentListener listener;
    private LockableViewPager viewPager;
    private DashboardCalendarTabLayout tabLayout;
    /**
     * Task currently being created, edited or reported. It is replaced by taskSelected, editTask,
     * createTask and newTaskResult, set to null by newTaskEvent, and read by the save, response
     * and portfolio result handlers.
     */
    private Task activeTask;
    /**
     * Set in setupViewPager; getTasksListFragment, goToTasksPage and notifyNoteLists read its page
     * list, so they need initComponents to have run first.
     */
    protected ViewPagerAdapter adapter;
    private ViewGroup loadingLayout;
    private FrameLayout actionsContainer;
    private DashboardCalendarActionsFr actionsFr;
    /**
     * Each request task is kept in a field so its result handler can clear its in-progress flag
     * and onDestroy can cancel it; a newer request of the same kind replaces the reference.
     */
    private CallJSAsyncTask getCalendarPointsAsyncTask;
    private GetTasksAsyncTask getTasksAsyncTask;
    protected TasksFilter tasksFilter;
    private ClientFragment clientFragment;
    private TaskFragment taskFragment;
    private GetClientsAsyncTask getClientsAsyncTask;
    private SaveTaskAsyncTask saveTaskAsyncTask;
    private CallJSAsyncTask deleteTaskAsyncTask;
    private CallJSAsyncTask getResponsesAsyncTask;
    private CallJSAsyncTask getPortfolioAsyncTask;
    /**
     * When true, the next new-task save result shows an info popup before opening the task form;
     * newTaskResult resets it to false after one use.
     */
    private boolean decisionActionNewTask;
    /**
     * Start time supplied by a timeline slot; 0 means none, and createTask then takes the date
     * from the calendar filter instead.
     */
    private long dateStartTimestamp;

    // Listener de eventos del bus Otto
    protected Object busEventListener;

    /**
     * Returns the handset subclass when the activity reports a handset and the tablet subclass
     * otherwise; the skin travels in the arguments bundle so onCreate can read it back.
     */
    public static DashboardCalendarFragment newInstance(MyActivity myActivity, XMLSkin xmlSkin) {

        DashboardCalendarFragment dashboardCalendarFragment;

        if (myActivity.isHandset()) {
            dashboardCalendarFragment = new DashboardCalendarFrHandset();
        } else {
            dashboardCalendarFragment = new DashboardCalendarFrTablet();
        }

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        dashboardCalendarFragment.setArguments(args);
        return dashboardCalendarFragment;
    }

    protected MyActivity myActivity;
    protected XMLSkin xmlSkin;

    /**
     * Requires the context to be a MyActivity, otherwise the cast throws ClassCastException. The
     * listener is taken from the parent fragment when one exists, else from the activity, and it
     * throws if that object does not implement DashboardCalendarFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof DashboardCalendarFragmentListener) {
                listener = (DashboardCalendarFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DashboardCalendarFragmentListener.class.toString());
            }
        } else {
            if (context instanceof DashboardCalendarFragmentListener) {
                listener = (DashboardCalendarFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DashboardCalendarFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Otto only delivers events to @Subscribe methods of a registered object, so all result
        // handlers sit on this one anonymous object that is registered below and unregistered in
        // onDestroy.
        busEventListener = new Object() {

            @Subscribe
            public void getCalendarPointsResult(Events.GetCalendarPointsResult event) {
                setCalendarPoints(event.getCalendarEvents());
            }

            @Subscribe
            public void getDashboardTasksResult(Events.GetDashboardTasksResult event) {
                setTasks(event.getTasks());
            }

            @Subscribe
            public void getDashboardTasksCount(Events.GetDashboardTasksCountResult event) {
                setTasksCount(event.getCount());
            }

            @Subscribe
            public void getDashboardClientsResult(Events.GetDashboardClientsResult event) {
                setClients(event.getClients());
            }

            @Subscribe
            public void getDashboardClientsCount(Events.GetDashboardClientsCountResult event) {
                setClientsCount(event.getCount());
            }

            // The event carries the activity that issued the save; taskSaved ignores events from
            // any other activity.
            @Subscribe
            public void saveTaskResult(Events.SaveTaskResult event) {
                taskSaved(event.getMyActivity(), event.getTask());
            }

            @Subscribe
            public void deleteDashboardTaskResult(Events.DeleteDashboardTaskResult event) {
                taskDeleted();
            }

            @Subscribe
            public void getDashboardResponsesResult(Events.GetDashboardResponsesResult event) {
                setResponses(event.getResponses());
            }

            @Subscribe
            public void getDashboardResponsesCount(Events.GetDashboardResponsesCountResult event) {
            }

            @Subscribe
            public void getPortfolioResultEvent(Events.GetPortfolioResult event) {
                getPortfolioResult(event.getMyActivity(), event.getPortfolio());
            }
        };

        // Registering here, before any request is sent, means no result event can arrive while the
        // fragment is not subscribed.
        GlobalState.getBus().register(busEventListener);

        // Requires arguments holding a "xmlSkin" entry, as newInstance sets; without them
        // getArguments() returns null and this line fails.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // The filter starts scoped to the current user with route id -1 and no dates; dateClicked
        // later narrows it to one day.
        tasksFilter = new TasksFilter(myActivity, 0);
        tasksFilter.setUserId(myActivity.getUserID());
        tasksFilter.setRouteId(-1);

        dateStartTimestamp = 0;
        decisionActionNewTask = false;
    }

    /**
     * Used only when the fragment is shown as a dialog: the dialog has no title bar, a grey
     * background with alpha 20 out of 255, a fixed popup size from dimension resources, is
     * centred, and closes on an outside touch.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dashboard_calendar_fragment, null, false);

        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);

        // Mutates the window's attribute object in place, so the size and gravity are taken from
        // it without a setAttributes call.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);

        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Looks up the pager, tabs, loading overlay and actions container that later steps need;
     * onActivityCreated runs after this, so these fields are set before initComponents reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_calendar_fragment, container, false);

        viewPager = (LockableViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (DashboardCalendarTabLayout) view.findViewById(R.id.tabs);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
        actionsContainer = (FrameLayout) view.findViewById(R.id.actionsContainer);

        // Needs loadingLayout to be set, which the line above does, because it searches that view
        // for the progress bar.
        setXmlSkinStyles();

        return view;
    }

    /**
     * Builds the pages first and then asks for calendar points, so the adapter exists before any
     * result handler searches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initComponents();
        getCalendarPoints();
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogCp.d(LOG_TAG, "onDestroy");

        // Unregistering first stops late bus results from touching this fragment while the
        // in-flight tasks are being cancelled.
        GlobalState.getBus().unregister(busEventListener);

        // cancel(true) interrupts the worker thread, which wakes the 200 ms poll sleep; the loop
        // then sees isCancelled and ends.
        if (getCalendarPointsAsyncTask != null) {
            getCalendarPointsAsyncTask.cancel(true);
        }

        if (getTasksAsyncTask != null) {
            getTasksAsyncTask.cancel(true);
        }
        if (getClientsAsyncTask != null) {
            getClientsAsyncTask.cancel(true);
        }
        if (saveTaskAsyncTask != null) {
            saveTaskAsyncTask.cancel(true);
        }
        if (deleteTaskAsyncTask != null) {
            deleteTaskAsyncTask.cancel(true);
        }
        if (getResponsesAsyncTask != null) {
            getResponsesAsyncTask.cancel(true);
        }
        if (getPortfolioAsyncTask != null) {
            getPortfolioAsyncTask.cancel(true);
        }
    }

    /**
     * Adds the actions child fragment into its container, then builds the pager; commit is
     * asynchronous, so the actions fragment is attached on a later frame.
     */
    protected void initComponents() {

        actionsFr = DashboardCalendarActionsFr.newInstance(xmlSkin);
        getChildFragmentManager().beginTransaction().add(actionsContainer.getId(), actionsFr).commit();

        setupViewPager(viewPager);
    }

    /**
     * Pages are added before setAdapter so the adapter reports the full count on its first layout;
     * swiping is then turned off, so pages change only through code or tabs.
     */
    private void setupViewPager(LockableViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        setViewPagerPages(adapter);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(myActivity, viewPager, xmlSkin);
        viewPager.setPagingEnabled(false);
    }

    /**
     * Adds no pages here, so with this body getTasksListFragment returns null and the task-list
     * requests do nothing; an overriding class supplies the real pages.
     */
    protected void setViewPagerPages(ViewPagerAdapter adapter) {
    }

    /**
     * Sends {"date":0,"date_end":0} as the filter and names the JavaScript callback for the
     * result; the answer arrives as a GetCalendarPointsResult event handled by setCalendarPoints.
     */
    private void getCalendarPoints() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(FILTER_DATE, 0);
            jsonObject.put(FILTER_DATE_END, 0);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, e.getMessage(), e);
        }

        String function = "TaskModule.ws.getCalendarPoints(" + jsonObject.toString()
                + ",'brasaRex.resultGetCalendarPoints');";

        // CallJSAsyncTask receives the loading overlay, so the overlay's visibility is tied to
        // this request.
        getCalendarPointsAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, function);
        getCalendarPointsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads both the day's task list and the calendar markers, for example after outside
     * changes.
     */
    public void refreshData() {
        refreshTasksList();
        getCalendarPoints();
    }

    @Override
    public void showMapEvent(Task task) {
    }

    /**
     * Starts a task with no follow-up popup and no timeline start time, so createTask falls back
     * to the calendar date.
     */
    @Override
    public void newTaskButtonPressed() {
        newTaskEvent(false, 0);
    }

    // Se ejecuta al cambiar de mes
    @Override
    public void onMonthScroll(Date date) {
    }

    // Se ejecuta al clickear un dia
    @Override
    public void dateClicked(Date date) {

        // Actualizamos el tasksFilter para recibir desde el WS las nuevas tasks
        // con esta fecha
        tasksFilter.setDate(AppUtils.stringDateTimeToTimestampINITIME(AppUtils.timestampToStringDate(date.getTime() / 1000)));
        // Divides the click time by 1000 to get seconds, formats it as a date string, and converts
        // that string to the start and end timestamps of the same day; both bounds therefore come
        // from one calendar day, for example 1,700,000,000,000 ms becomes 1,700,000,000 s before
        // formatting.
        tasksFilter.setDateEnd(AppUtils.stringDateTimeToTimestampFITIME(AppUtils.timestampToStringDate(date.getTime() / 1000)));

        refreshTasksList();

        // After the filter change triggers a task reload, the notes pages scroll to the same day.
        notifyNoteLists(date);
    }

    /**
     * Only the "getTasks" type is handled; the page, filter and search arguments are ignored
     * because the request always uses tasksFilter.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String type, String filter, int page, boolean isSearching, boolean loadMoreList) {
        if (type.equalsIgnoreCase("getTasks")) {
            getDashboardTasks();
        }
    }

    /**
     * Does nothing when no TasksListFragment page exists, because the task needs that fragment to
     * show and hide its loading state.
     */
    private void getDashboardTasks() {
        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            getTasksAsyncTask = new GetTasksAsyncTask(myActivity, tasksListFragment, tasksFilter);
            getTasksAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void tasksListLoaded() {
    }

    /**
     * Reported or closed tasks go to the report flow; any other task opens the edit form.
     */
    @Override
    public void taskSelected(Task task) {
        activeTask = task;

        if (task.isReportedOrClosed()) {
            startTaskEvent(task);
        } else {
            editTask(task);
        }
    }

    @Override
    public void getTasksStarted(boolean started) {
    }

    @Override
    public void taskUnselected(Task task, boolean setSelected) {
        LogCp.d("taskUnselected", "unselected");
    }

    @Override
    public void localize(Task task) {
    }

    @Override
    public void quickReport(Task task, Route route, Field field, Decision decision) {
    }

    /**
     * Called when the client picker returns. With no active task it creates a new one for that
     * client; otherwise it copies the client onto the active task and pushes the change to the
     * open form and the list.
     */
    @Override
    public void returnClient(ClientObject client) {

        // Si no existe una activeTask, creamos una
        if (activeTask == null) {
            LogCp.d(LOG_TAG, "Creating task...");
            createTask(client);
        } else {
            // Update client info to activeTask
            LogCp.d(LOG_TAG, "Assign client to activeTask");
            activeTask.setClientValues(client);

            // isVisible guards against updating a form that was dismissed or never shown.
            if (taskFragment != null && taskFragment.isVisible()) {
                taskFragment.setActiveTask(activeTask);
            }
            // Even the current page is not TaskFragment we have to update data
            TasksListFragment tasksListFragment = getTasksListFragment();
            if (tasksListFragment != null) {
                LogCp.d(LOG_TAG, "Updating and selecting task on TasksListFragment");
                tasksListFragment.selectTask(activeTask);
            }
        }
    }

    /**
     * Clears activeTask first so returnClient takes the create path. The flags stored here are
     * read later by createTask and newTaskResult, after the client picker or the save result
     * returns.
     */
    public void newTaskEvent(boolean showDecisionActionPopup, long startDate) {
        activeTask = null; // Este codigo se ejecuta para crear un task de 0 y asegurarnos de no tener un activeTask creado.
        decisionActionNewTask = showDecisionActionPopup;
        dateStartTimestamp = startDate;

        // With an active client the task is created and saved at once; otherwise the client picker
        // opens and returnClient continues the flow.
        if (myActivity.getActiveClient() != null) {
            // Create task
            createTask(myActivity.getActiveClient());
        } else {
            // Add client from ClientFragment
            clientFragment = ClientFragment.newInstance(xmlSkin, ClientFragment.VIEW_NEW_CLIENT, getString(R.string.create_task));
            clientFragment.show(getChildFragmentManager(), clientFragment.getClass().getName());
        }
    }

    /**
     * Fills defaults from the activity's user, route, position and forms, sets the date, then
     * saves as a new task; the save result later reaches newTaskResult, which opens the form.
     */
    private void createTask(ClientObject client) {
        activeTask = new Task();
        activeTask.setDefaultValues(myActivity, myActivity.getUserID(), client, myActivity.getActiveRoute(),
                myActivity.getPosition(), myActivity.getTaskForms(), 0);

        // If user is using TimeLine add the start date to task creation
        if (dateStartTimestamp != 0) {
            // A timeline slot time takes priority over the calendar filter date.
            activeTask.updateDate(dateStartTimestamp);
        } else {
            // Setting task date from calendar
            setCalendarDate(activeTask, tasksFilter);
        }

        // Arguments mean: new task, refresh the list when done, not from the task form, user
        // action.
        executeSaveTask(activeTask, true, true, false, true);

    }

    /**
     * Leaves the default date when the filter's start date is today and otherwise moves the task
     * to the filter's day.
     */
    private void setCalendarDate(Task task, TasksFilter tasksFilter) {
        if (!AppUtils.isToday(tasksFilter.getDate())) {
            task.updateDate(tasksFilter.getDate());
        }
    }

    /**
     * The portfolio branch reads activeTask rather than the task argument, so callers need
     * activeTask to be the same task; taskSelected and reportTask ensure this.
     */
    private void startTaskEvent(Task task) {

        // Si es una tarea de visita pendiente se continua el flujo hacia el portfolio,
        // si no, primero se piden sus respuestas

        if (myActivity.hasModule("PORTFOLIO") && activeTask.isToDo()) {
            if (taskFragment != null && taskFragment.isVisible()) {
                taskFragment.dismiss();
            }
            startBusinessVisitTask();
        } else {
            // Primero pedimos las respuestas para ver si tiene alguna o no
            ResponsesFilter responsesFilter = new ResponsesFilter(0);
            // Responses are requested for this single task; the result returns through
            // setResponses.
            responsesFilter.setTaskId(task.getTaskId());

            // The filter JSON is escaped because it is placed inside a single-quoted JavaScript
            // string in the call text.
            String function = "TaskModule.ws.getResponsesPro('" + escapeJsString(responsesFilter.toJsonString())
                    + "', 'brasaRex.resultGetResponsesPro', 'brasaRex.resultGetResponsesProCount');";

            getResponsesAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, function);
            getResponsesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stores the task's client as the active client before opening portfolios, because the
     * portfolio screens read the activity's active client.
     */
    private void startBusinessVisitTask() {
        if (activeTask != null) {
            ClientObject client = new ClientObject(activeTask.getClientId(), activeTask.getClientName());
            myActivity.setActiveClient(client);
            myActivity.goToPortfolios(1, activeTask);
        }
    }

    /**
     * Closes the task form and waits 500 ms on the main thread before requesting the portfolio, so
     * the request runs after the dismissal has been posted; the result arrives as
     * GetPortfolioResult.
     */
    private void continueBusinessVisitTask() {
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.dismiss();
        }

        // The delayed lambda reads activeTask when it runs, not when it is posted, so a change to
        // activeTask within those 500 ms changes which portfolio is requested.
        new Handler().postDelayed(() -> {
            String function = "PortFolioModule.ws.getPortfolio(" + activeTask.getPortfolioLite().getCpObjectId()
                    + ", 'brasaRex.resultGetPortfolio');";
            getPortfolioAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, function);
            getPortfolioAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }, 500);
    }

    /**
     * Acts only on results for this fragment's activity, but clears the in-progress flag in every
     * case so the polling task can end.
     */
    private void getPortfolioResult(MyActivity myActivity, Portfolio portfolio) {
        if (this.myActivity.equals(myActivity)) {
            // Links the portfolio to the active task and sets mode 1 before the splash screen
            // receives it.
            portfolio.setBusinessVisitTask(activeTask);
            portfolio.setMode(1);

            ClientObject client = new ClientObject(activeTask.getClientId(), activeTask.getClientName());
            // Vamos a almacenar un client activo
            myActivity.setActiveClient(client);
            myActivity.goToPortfolioSplash(portfolio);
        }
        if (getPortfolioAsyncTask != null) {
            getPortfolioAsyncTask.setTaskInProgress(false);
        }
    }


    /**
     * Clears the request flag first so the loading overlay is hidden whichever branch follows.
     */
    private void setResponses(List<Response> responses) {
        if (getResponsesAsyncTask != null) {
            getResponsesAsyncTask.setTaskInProgress(false);
        }

        LogCp.d(LOG_TAG, "Number of Responses: " + responses.size());

        Response response = null;

        // A recurrent task always gets the response list and opens the report with a null
        // response, which starts a new one.
        if (activeTask.isRecurrent()) {
            LogCp.d(LOG_TAG, "Task is recurrent, entering with a new response!");
            activeTask.setResponses(0, responses);
        } else {
            // Non-recurrent cases: no responses saves the status change to 2; exactly one response
            // is reopened; more than one is logged and the report opens with a null response.
            if (responses.isEmpty()) {
                LogCp.d(LOG_TAG, "Given task has no responses!");
                // si no hay respuestas se cambia el estado de la tarea
                updateTaskStatus(2, true, false);
            } else if (responses.size() == 1) {
                // si hay solo 1 se continua por ese flujo de quickReport
                LogCp.d(LOG_TAG, "Opening TaskReport with response: " + responses.get(0).getTaskStatusHistoryId());
                activeTask.setResponses(0, responses);
                response = responses.get(0);
            } else {
                LogCp.e(LOG_TAG, "A non regular task, nor recurrent could not have more than one response!");
            }
        }

        // In-progress portfolio tasks continue into the portfolio flow, or into a popup when a
        // portfolio session is already open; every other task opens the task report.
        if (myActivity.hasModule("PORTFOLIO") && activeTask.isPortfolioTask() && activeTask.isInProgress()) {
            if (myActivity.isPortfolioSessionOpen()) {
                myActivity.showDeactivatePortfolioPopup();
            } else {
                // pedir porfolioPlan
                continueBusinessVisitTask();
            }
        } else {
            // va al flujo de quick report como el comportamiento predeterminado
            goToTaskReport(activeTask, response);
        }
    }

    /**
     * Dismisses the task form first if it is showing, so the report screen is not opened
     * underneath it.
     */
    private void goToTaskReport(Task task, Response response) {
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.dismiss();
        }

        myActivity.goToTaskReport(task, response);
    }

    /**
     * No-op when there is no active task or the status is unchanged, which avoids a needless save.
     * The new status is saved only when the second argument is true; the save refreshes the list
     * and is marked as not a user action.
     */
    protected void updateTaskStatus(int statusId, boolean activeTaskTaskReferenceChanges, boolean invalidateCache) {
        if (activeTask == null || activeTask.getStatusId() == statusId) {
            LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
        } else {
            LogCp.d(LOG_TAG, "Changing task status to: " + statusId);

            activeTask.setStatusId(statusId);

            if (activeTaskTaskReferenceChanges) {
                executeSaveTask(activeTask, false, true, false, false);
            }
        }
    }

    /**
     * Stores the flags on the task object so taskSaved can read them when the result event
     * arrives. Only the latest save is tracked, so a result for an earlier save is read with the
     * latest save's flags.
     */
    private void executeSaveTask(Task task, boolean isNewTask, boolean refreshTasksListOnFinish, boolean fromTaskFragment, boolean userAction) {
        saveTaskAsyncTask = new SaveTaskAsyncTask(myActivity, task, isNewTask, refreshTasksListOnFinish, fromTaskFragment, userAction);
        saveTaskAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ignores results from other activities. UI follow-up only runs while the fragment is resumed;
     * otherwise only the flag is cleared.
     */
    private void taskSaved(MyActivity myActivity, Task task) {
        if (this.myActivity.equals(myActivity)) {
            if (saveTaskAsyncTask != null) {
                saveTaskAsyncTask.setTaskInProgress(false);
            }

            if (isResumed()) {
                // Uses the flags recorded by executeSaveTask: refresh the list, open the form for
                // a new task, or tell an open task form that its own save finished.
                if (saveTaskAsyncTask.isRefreshTasksListOnFinish()) {
                    refreshTasksList();
                }

                if (saveTaskAsyncTask.isNewTask()) {
                    newTaskResult(task);
                } else {
                    if (saveTaskAsyncTask.isFromTaskFragment()) {
                        if (taskFragment != null && taskFragment.isVisible()) {
                            taskFragment.taskSaved(saveTaskAsyncTask.isUserAction());
                        }
                    }
                }

                // Update calendar points
                getCalendarPoints();
            }
        }
    }

    /**
     * Makes the saved task, as returned by the save, the active one, then either shows the
     * one-time info popup whose OK button opens the form, or opens the form at once.
     */
    private void newTaskResult(Task task) {
        activeTask = task;

        if (decisionActionNewTask) {
            decisionActionNewTask = false;
            Dialog alertDialog = AppUtils.buildPopupDialog(getActivity(), getString(R.string.task_created_message),
                    getString(R.string.decision_action_new_task_message),
                    getString(R.string.accept), "", R.drawable.ic_popup_info, true, true, false, false);

            // The popup's layout must contain a view with id but_ok; the listener replaces its
            // click action so closing the popup also opens the task form.
            Button okButton = (Button) alertDialog.findViewById(R.id.but_ok);
            okButton.setOnClickListener(view -> {
                alertDialog.dismiss();

                showTaskFragment();
            });

            alertDialog.show();
        } else {
            showTaskFragment();
        }
    }

    /**
     * Opens the task form for activeTask as a child dialog; the tag is the class name, and the
     * reference is kept so later results can update or dismiss it.
     */
    private void showTaskFragment() {
        taskFragment = TaskFragment.newInstance(xmlSkin, activeTask, false, true, true, true, false, myActivity.getTaskForms());
        taskFragment.show(getChildFragmentManager(), taskFragment.getClass().toString());
    }

    /**
     * Called from the task form; it reports the current active task through the same responses and
     * portfolio flow as selecting a closed task.
     */
    @Override
    public void reportTask() {
        LogCp.d(LOG_TAG, "reportTask");
        startTaskEvent(activeTask);
    }

    @Override
    public void showTaskFragment(boolean isTaskDisabled) {
    }

    @Override
    public void assignAddressToTask() {
    }


    @Override
    public void assignContactToTask() {
    }

    /**
     * Opens the client picker in assign mode; the chosen client comes back through returnClient,
     * which sets it on the existing active task.
     */
    @Override
    public void assignClientToTask() {
        clientFragment = ClientFragment.newInstance(xmlSkin, ClientFragment.VIEW_NEW_CLIENT, getString(R.string.assign_to_task));
        clientFragment.show(getChildFragmentManager(), clientFragment.getClass().getName());
    }

    /**
     * Only "setTask" is handled. It saves activeTask from the form and passes isFromTaskFragment
     * as the user-action flag that taskSaved hands back to the form.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String actionMode, int page, boolean isSendingTask, boolean isLoadingList, boolean isFromTaskFragment) {
        if (actionMode.equalsIgnoreCase("setTask")) {
            executeSaveTask(activeTask, false, true, true, isFromTaskFragment);
        }
    }

    /**
     * The result arrives as DeleteDashboardTaskResult and is handled by taskDeleted.
     */
    public void deleteTask(Task task) {

        String function = "TaskModule.ws.deleteTask('" + task.getTaskId() + "', 'brasaRex.resultDeleteTask');";
        deleteTaskAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, function);
        deleteTaskAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the delete flag, lets the list page update itself, and reloads calendar markers so
     * the deleted task's day marker is updated.
     */
    private void taskDeleted() {
        if (deleteTaskAsyncTask != null) {
            deleteTaskAsyncTask.setTaskInProgress(false);
        }

        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            tasksListFragment.taskDeleted();
        }

        getCalendarPoints();
    }

    /**
     * Sets the task as active and opens its edit form.
     */
    public void editTask(Task task) {
        activeTask = task;
        showTaskFragment();
    }

    @Override
    public void orderSelected(Order order) {
    }

    @Override
    public void taskDataChanged() {
        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            tasksListFragment.notifyDataSetChanged();
        }
    }

    /**
     * Returns null here, so prevDayEvent and nextDayEvent do nothing and getCurrentDate returns
     * the current time unless this method is overridden.
     */
    protected CalendarFragment getCalendarFragment() {
        return null;
    }

    /**
     * Saves the dragged task without refreshing the list and marks it as a user action; taskSaved
     * still reloads calendar markers afterwards.
     */
    @Override
    public void onFinishDrag(Task task) {
        executeSaveTask(task, false, false, false, true);
    }

    @Override
    public void prevDayEvent() {
        CalendarFragment calendarFragment = getCalendarFragment();
        if (calendarFragment != null) {
            calendarFragment.goToPrevDay();
        }
    }

    @Override
    public void nextDayEvent() {
        CalendarFragment calendarFragment = getCalendarFragment();

        if (calendarFragment != null) {
            calendarFragment.goToNextDay();
        }
    }

    private void refreshTasksList() {
        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            LogCp.d(LOG_TAG, "Refreshing TasksListFragment");
            tasksListFragment.refreshList(false);
        }
    }

    /**
     * Returns the first page that is a TasksListFragment, or null when there is none; it needs the
     * adapter to exist, which initComponents ensures.
     */
    private TasksListFragment getTasksListFragment() {
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragment = adapter.getFragmentList().get(i);

            if (fragment instanceof TasksListFragment) {
                return (TasksListFragment) fragment;
            }
        }

        return null;
    }

    /**
     * Sets the current item for each matching page, so if several match the last one is shown.
     */
    protected void goToTasksPage() {
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragment = adapter.getFragmentList().get(i);

            if (fragment instanceof TasksListFragment) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * A timeline slot starts a new task whose start date is the slot's timestamp, passed on to
     * createTask through dateStartTimestamp.
     */
    @Override
    public void taskTimeClicked(TaskTime taskTime) {
        newTaskEvent(false, taskTime.getTimestamp());
    }

    /**
     * A new note changes the day markers, so the calendar points are requested again.
     */
    @Override
    public void noteCreated() {
        getCalendarPoints();
    }

    /**
     * Prefers the calendar page's selected day and falls back to the current time when no calendar
     * page is available.
     */
    @Override
    public Date getCurrentDate() {
        CalendarFragment calendarFragment = getCalendarFragment();
        if (calendarFragment != null) {
            return calendarFragment.getDaySelected();
        } else {
            return new Date();
        }
    }

    /**
     * Scrolls every notes page to the given day, not just the first one found.
     */
    private void notifyNoteLists(Date date) {
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragment = adapter.getFragmentList().get(i);

            if (fragment instanceof DashboardCalendarNotesFr) {
                DashboardCalendarNotesFr notesLists = (DashboardCalendarNotesFr) fragment;
                notesLists.scrollToDate(date);
            }
        }
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject cpObject) {
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject cpObject) {
    }

    @Override
    public void copyOptionSelected(BrasaRexObject cpObject) {
    }

    @Override
    public void removeOptionSelected(BrasaRexObject cpObject) {
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject cpObject) {
    }

    /* FORM OF POPUP */

    public void setClientTypes(List<ClientType> clientTypes) {
        // These setters forward catalog data loaded elsewhere to the client picker. Each one does
        // nothing when the picker has never been created; a dismissed picker is still referenced
        // and still receives the data.
        if (clientFragment != null) {
            clientFragment.setClientTypes(clientTypes);
        }
    }

    public void setClientUserGroups(List<UserGroup> clientUserGroups) {
        if (clientFragment != null) {
            clientFragment.setClientUserGroups(clientUserGroups);
        }
    }

    public void setClientPriceLists(List<PriceList> priceLists) {
        if (clientFragment != null) {
            clientFragment.setClientPriceLists(priceLists);
        }
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        if (clientFragment != null) {
            clientFragment.setPaymentMethods(paymentMethods);
        }
    }

    public void setAddressZones(List<BrasaRexObject> addressZoneList) {
        if (clientFragment != null) {
            clientFragment.setAddressZones(addressZoneList);
        }
    }

    public void setContactTitles(List<BrasaRexObject> contactTitleList) {
        if (clientFragment != null) {
            clientFragment.setContactTitles(contactTitleList);
        }
    }

    public void setCountries(List<BrasaRexObject> countryList) {
        if (clientFragment != null) {
            clientFragment.setCountryList(countryList);
        }
    }

    public void setDepartments(List<BrasaRexObject> departmentList) {
        if (clientFragment != null) {
            clientFragment.setDepartmentList(departmentList);
        }
    }

    public void setContactRoles(List<BrasaRexObject> contactRoleList) {
        if (clientFragment != null) {
            clientFragment.setContactRoles(contactRoleList);
        }
    }

    public void setRoutesCount(int count) {
        if (clientFragment != null) {
            clientFragment.setRoutesCount(count);
        }
    }

    public void setRoutes(List<BrasaRexObject> routeList) {
        if (clientFragment != null) {
            clientFragment.setRoutes(routeList);
        }
    }

    public void resultRouteChecker(boolean success) {
        if (clientFragment != null) {
            clientFragment.resultRouteChecker(success);
        }
    }

    public void updateLanguageList(List<BrasaRexObject> languageList) {
        if (clientFragment != null) {
            clientFragment.updateLanguageList(languageList);
        }
    }

    public void clientSaved(ClientObject client) {
        if (clientFragment != null) {
            clientFragment.clientSaved(client);
        }
    }

    public void addressSaved(Address address) {
        if (clientFragment != null) {
            clientFragment.addressSaved(address);
        }
    }

    public void contactSaved(Contact contact) {
        if (clientFragment != null) {
            clientFragment.contactSaved(contact);
        }
    }

    /**
     * These catalog requests are fire-and-forget JavaScript calls with no tracking task or loading
     * overlay; their results reach the setters above through code outside this class.
     */
    @Override
    public void getClientSegmentation() {
        String function = "ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getAddressZones() {
        myActivity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getZones('brasaRex.resultGetZones');");
    }

    @Override
    public void getLanguageList() {
        String function = "ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getContactTitle() {
        String function = "ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getPaymentMethods() {
        String function = "ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getContactRoles() {
        String function = "ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getDepartments() {
        String function = "ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getCountries() {
        String function = "ClientModule.ws.getCountries('brasaRex.resultCountryList')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getClientUserGroups() {
        String function = "ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    @Override
    public void getPriceLists() {
        String function = "ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')";
        myActivity.getGlobalFunctions().callJSFunctionNew(function);
    }

    /**
     * Requires onAttach to have run, since the listener is set there.
     */
    @Override
    public boolean isFieldHidden(String formGroup, String name, boolean isFocused) {
        return listener.isFieldHidden(formGroup, name, isFocused);
    }

    /**
     * Only the "clients" type starts a request, and the fragment must be a ClientsListFragment or
     * the cast throws.
     */
    @Override
    public void executeTasksAsyncTask(Fragment fragment, String type, String filter, int page, boolean isSearching, boolean loadMoreList) {
        LogCp.d(LOG_TAG, "ClientFragment - executeAsyncTask: " + type);
        if ("clients".equals(type)) {
            getClientsAsyncTask = new GetClientsAsyncTask(myActivity, (ClientsListFragment) fragment);
            getClientsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears the flag so the polling task ends and hides the list's loading state. The cast
     * requires the event to carry an ArrayList.
     */
    private void setTasks(List<BrasaRexObject> tasks) {
        if (getTasksAsyncTask != null) {
            getTasksAsyncTask.setTaskInProgress(false);
        }

        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            LogCp.d(LOG_TAG, "Sending tasks to TasksListFragment: " + tasks.size());
            tasksListFragment.loadListElements((ArrayList<BrasaRexObject>) tasks);
        }
    }

    /**
     * Passes the total count to the list for its result summary or paging; does nothing without a
     * list page.
     */
    private void setTasksCount(int count) {
        TasksListFragment tasksListFragment = getTasksListFragment();
        if (tasksListFragment != null) {
            LogCp.d(LOG_TAG, "Sending tasks count to TasksListFragment: " + count);
            tasksListFragment.setTotalResults(count);
        }
    }

    /**
     * Results are delivered only while the picker is visible, but the flag is cleared in every
     * case so polling stops.
     */
    private void setClients(List<BrasaRexObject> clients) {
        if (getClientsAsyncTask != null) {
            getClientsAsyncTask.setTaskInProgress(false);
        }

        if (clientFragment != null && clientFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Sending clients to ClientFragment: " + clients.size());
            clientFragment.addClientsListElements(clients);
        }
    }

    /**
     * Count results are dropped when the picker is not visible.
     */
    private void setClientsCount(int count) {
        if (clientFragment != null && clientFragment.isVisible()) {
            clientFragment.setTotalClientsSearchResults(count);
        }
    }

    // Set here the data retrieved from JavaScript
    protected void setCalendarPoints(List<CalendarEvent> points) {
        // Only releases the polling task here; an overriding method can draw the points and should
        // keep this step.
        if (getCalendarPointsAsyncTask != null) {
            getCalendarPointsAsyncTask.setTaskInProgress(false);
        }
    }

    /**
     * Applies the activity's progress bar colour to the spinner in the loading overlay.
     */
    private void setXmlSkinStyles() {
        ProgressBar progressBar = loadingLayout.findViewById(R.id.progressBar);

        myActivity.setProgressBarColor(progressBar);
    }

    // Escapes a value to be placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // For null input returns the four letters null, which inside the quotes becomes the string
        // 'null' in JavaScript rather than a null value.
        if (value == null) {
            return "null";
        }
        // Reserves 16 extra characters because escaping makes the output longer than the input.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character is handled on its own, for example a'b plus a newline becomes a\'b\n,
            // so quotes and line breaks cannot end the single-quoted literal early.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                case '<':
                    sb.append("\\u003C");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps pages and titles in two parallel lists; index i in one matches index i in the other
     * because addFragment appends to both together.
     */
    protected class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages must be added before the adapter is set on the pager, because pages added later
         * are not reported to the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Returns the live list, not a copy; the lookup helpers read it without changing it.
         */
        public List<Fragment> getFragmentList() {
            return mFragmentList;
        }
    }

    /**
     * Implemented by the parent fragment or the activity that hosts this fragment.
     */
    public interface DashboardCalendarFragmentListener {
        boolean isFieldHidden(String formGroup, String name, boolean isFocused);
    }

    // Guarda y envia una task por el MW
    private class SaveTaskAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Saves a task through JavaScript and holds the loading overlay until the SaveTaskResult
         * handler clears the flag. It also carries the flags that decide what taskSaved does next.
         */
        private static final String LOG_TAG = "SaveTaskAsyncTask";
        GlobalFunctions globalFunctions;
        /**
         * Written on the main thread by the bus handler and read by the worker loop, so volatile
         * makes the change visible to the loop.
         */
        private volatile boolean taskInProgress;
        private Task task;
        private boolean isNewTask;
        private boolean refreshTasksListOnFinish;
        private boolean fromTaskFragment;
        private boolean userAction;


        /**
         * Only stores its inputs; the JavaScript call is made in onPreExecute on the main thread
         * when the task is executed.
         */
        public SaveTaskAsyncTask(MyActivity myActivity, Task task, boolean isNewTask, boolean refreshTasksListOnFinish, boolean fromTaskFragment, boolean userAction) {
            globalFunctions = myActivity.getGlobalFunctions();
            taskInProgress = false;
            this.task = task;
            this.isNewTask = isNewTask;
            this.refreshTasksListOnFinish = refreshTasksListOnFinish;
            this.fromTaskFragment = fromTaskFragment;
            this.userAction = userAction;
        }

        /**
         * The flag is set before the call so a result delivered soon after cannot be overwritten
         * with true. The task is serialised to JSON and escaped into a single-quoted argument.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
            taskInProgress = true;

            LogCp.d(LOG_TAG, "Saving task: " + task.getTaskId() + " for client: " + task.getClientId());

            String taskString = TasksGsonParser.taskToJSON(task);
            globalFunctions.callJSFunctionNew("TaskModule.ws.setTask('" + escapeJsString(taskString) + "', 'brasaRex.resultSetTask');");
        }

        /**
         * Polls every 200 ms until the result handler clears the flag or the task is cancelled;
         * the return value is not used.
         */
        @Override
        protected String doInBackground(String... strings) {

            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    // An interrupt from cancel(true) is caught here, and the loop condition then
                    // sees isCancelled and stops.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs only when the poll ends normally, so the overlay is hidden after the result is
         * handled.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Called by taskSaved with false to end the poll.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }

        /**
         * Flag read by taskSaved to choose between opening the form for a new task and notifying
         * an open form.
         */
        public boolean isNewTask() {
            return isNewTask;
        }

        public boolean isRefreshTasksListOnFinish() {
            return refreshTasksListOnFinish;
        }

        public boolean isFromTaskFragment() {
            return fromTaskFragment;
        }

        public boolean isUserAction() {
            return userAction;
        }
    }

    /**
     * Requests the task list for the current filter and shows the list page's own loading state
     * instead of the shared overlay until setTasks clears the flag.
     */
    private class GetTasksAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "GetTasksAsyncTask";
        private GlobalFunctions globalFunctions;
        private volatile boolean taskInProgress;
        private TasksListFragment tasksListFragment;
        private TasksFilter tasksFilter;

        /**
         * Keeps a reference to the shared filter, not a copy; the JSON is built in onPreExecute,
         * so later filter changes do not affect a request already sent.
         */
        public GetTasksAsyncTask(MyActivity myActivity, TasksListFragment tasksListFragment, TasksFilter tasksFilter) {
            globalFunctions = myActivity.getGlobalFunctions();
            this.tasksFilter = tasksFilter;
            this.taskInProgress = false;
            this.tasksListFragment = tasksListFragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
            taskInProgress = true;

            String function = tasksFilter.toJsonString();
            // Asks for rows from offset 0 with a limit of Integer.MAX_VALUE, so all matching tasks
            // arrive in one result.
            globalFunctions.callJSFunctionNew("TaskModule.ws.getTasks('" + escapeJsString(function)
                    + "'," + 0 + "," + Integer.MAX_VALUE
                    + ", 'brasaRex.resultGetTasks','brasaRex.resultTasksCount');");
        }

        /**
         * Same 200 ms polling as the save task; it ends when setTasks clears the flag or on
         * cancel.
         */
        @Override
        protected String doInBackground(String... strings) {

            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        /**
         * Loading state is drawn by the list fragment passed in, which must stay the one on screen
         * until the request finishes.
         */
        private void showLoading() {
            tasksListFragment.showLoading();
        }

        private void dismissLoading() {
            tasksListFragment.dismissLoading();
        }


        /**
         * Called by setTasks with false so the poll can end.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    // Obtiene un listado de clientes
    private class GetClientsAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Loads one page of clients for the picker's list and shows that list's loading state
         * until setClients clears the flag.
         */
        private static final String LOG_TAG = "GetClientsAsyncTask";
        private GlobalFunctions globalFunctions;
        private volatile boolean taskInProgress;
        private ClientsListFragment clientsListFragment;

        /**
         * The list fragment passed in supplies the filter and page number in onPreExecute.
         */
        public GetClientsAsyncTask(MyActivity myActivity, ClientsListFragment clientsListFragment) {
            globalFunctions = myActivity.getGlobalFunctions();
            taskInProgress = false;
            this.clientsListFragment = clientsListFragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
            taskInProgress = true;

            // The filter and page are read at send time, so the request matches the list's state
            // when the task is executed.
            String filter = clientsListFragment.getClientsFilter().toJsonString();
            LogCp.d(LOG_TAG, "Searching for: " + clientsListFragment.getClientsFilter().getSearchValue());
            LogCp.d(LOG_TAG, "With Client Type: " + clientsListFragment.getClientsFilter().getClientTypes());
            // Offset is page number times the page size constant, for example page 2 gives two
            // pages' worth of rows to skip, while the limit sent is 25.
            int offset = clientsListFragment.getCurrentPage() * AppConstants.CLIENTS_PAGE_SIZE;
            LogCp.d(LOG_TAG, "Getting Clients with offset: " + offset);

            // Sets the catalog selection for the client view before the client query; the two
            // calls are made in this order.
            globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','client');");
            globalFunctions.callJSFunctionNew("ClientModule.ws.getClients('" + escapeJsString(filter)
                    + "'," + offset + ", 25, 'brasaRex.resultDashboardClients', 'brasaRex.resultDashboardClientsCount');");
        }

        @Override
        protected String doInBackground(String... strings) {

            // Polls until setClients clears the flag or the task is cancelled, checking every 200
            // ms.
            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        /**
         * Loading state is shown inside the clients list rather than on this fragment's overlay.
         */
        private void showLoading() {
            clientsListFragment.showLoading();
        }

        private void dismissLoading() {
            clientsListFragment.dismissLoading();
        }

        /**
         * Called by setClients with false to end the poll.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }
}
