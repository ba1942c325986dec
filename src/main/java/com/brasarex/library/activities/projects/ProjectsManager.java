/*
 * Shows a project list beside a collapsible panel listing the selected project's orders, and runs
 * server operations as JavaScript calls. Each operation builds a call string and starts a
 * ProjectsManagerAsyncTask. That task shows a loading overlay and polls until an Otto @Subscribe
 * handler clears its in-progress flag, then hides the overlay. The handlers update activeProject
 * and the fragments, and animate the width of the order panel. Bus registration in onCreate and
 * unregistration in onDestroy bracket those handlers, and onDestroy also cancels any task still
 * polling.
 */
package com.brasarex.library.activities.projects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ProjectOrderListFr;
import com.brasarex.library.fragments.ProjectsListFr;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.squareup.otto.Subscribe;

/**
 * Gestor de proyectos
 * <p/>
 */
public class ProjectsManager extends ProjectsActivity
        implements ProjectsListFr.ProjectsListFrListener, ProjectOrderListFr.ProjectOrderListFrListener {

    private static final String LOG_TAG = "ProjectsManager";
    /**
     * Replaced in onCreate by the "type" intent extra and used only to build tasksFilter.
     */
    private int filterProfile = TasksFilter.ALL_PROFILE;
    /**
     * Passed to the project list fragment in initFragments.
     */
    private TasksFilter tasksFilter;

    private FrameLayout projectsListContainer;
    private FrameLayout projectOrderListContainer;

    private ProjectsListFr projectsListFr;
    private ProjectOrderListFr projectOrderListFr;

    /**
     * Set by addProjectOrder. GetProjectOrderResponses reads it to decide whether the first
     * response becomes a new order or an alternative request.
     */
    private boolean isNewAlternative;

    /**
     * Project whose orders the panel shows, or null when none is selected. projectSelected,
     * addProjectOrder, projectSelectedAfterLoadList and the GetTaskOrders handler set it;
     * projectUnselected clears it.
     */
    private Task activeProject;

    /**
     * Project whose orders were last requested. The GetTaskOrders handler writes the received
     * orders into it, so it must be assigned before the request starts.
     */
    private Task getOrdersProject;
    /**
     * Each field holds the latest task of its kind, so its result handler can clear that task's
     * flag and onDestroy can cancel it. Starting another task of the same kind overwrites the
     * reference.
     */
    private ProjectsManagerAsyncTask getResponsesAsyncTask;
    private ProjectsManagerAsyncTask newOrderAsyncTask;
    private ProjectsManagerAsyncTask deleteOrderAsyncTask;
    private ProjectsManagerAsyncTask newAlternativeAsyncTask;
    private ProjectsManagerAsyncTask getTaskOrdersAsyncTask;

    /**
     * Callers check isRunning on the latest animation so they do not start a second one on top of
     * it.
     */
    private AnimatorSet toggleAnimator;
    /**
     * Set by onAnimationCancel so the start and end listeners skip their width and visibility
     * changes. It is reset before each start.
     */
    private boolean toggleAnimationCancelled;

    private View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projects_manager);
        // Without this registration the @Subscribe handlers below receive no events.
        GlobalState.getBus().register(this);

        isNewAlternative = false;

        // Falls back to TasksFilter.ALL_PROFILE when the extra is absent. It must be read before
        // TasksFilter is built.
        filterProfile = getIntent().getIntExtra("type", TasksFilter.ALL_PROFILE);

        tasksFilter = new TasksFilter(this, filterProfile);

        projectsListContainer = findViewById(R.id.projectsListContainer);
        projectOrderListContainer = findViewById(R.id.projectOrderListContainer);
        loadingLayout = findViewById(R.id.loadingLayout);

        // Clears any pending refresh request, since the list is built fresh here.
        gs.setRefreshProjectsList(false);

        // Needs loadingLayout, so it must run after the findViewById calls above.
        setStyleFromXmlSkin();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        initFragments();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent called!");
        // Copies the entry-point marker into the incoming intent so the marker survives if
        // setIntent replaces the current intent below.
        if(isEntryPoint()){
            LogCp.d(LOG_TAG, "onNewIntent adding ENTRY_POINT_INTENT_EXTRA...");
            intent.putExtra("ENTRY_POINT_INTENT_EXTRA", true);
        }
        // Only intents carrying refreshOnNewIntent=true replace the current intent and refresh the
        // activity; any other intent is only logged.
        if (intent.getBooleanExtra("refreshOnNewIntent", false)) {
            LogCp.d(LOG_TAG, "Refreshing activity...");
            setIntent(intent);
            refreshActivity();
        }else{
            LogCp.d(LOG_TAG, "Not refreshing activity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the active project to the order panel again on every resume.
        if(projectOrderListFr != null && activeProject != null)
            projectOrderListFr.updateProjectOrder(activeProject);

        // The shared refreshProjectsList flag asks for a list reload. It is cleared right after
        // use so it triggers only once.
        if(gs.isRefreshProjectsList() && projectsListFr != null){
            projectsListFr.setRefreshProjects(true);
        }

        gs.setRefreshProjectsList(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalState.getBus().unregister(this);

        // cancel(true) interrupts the polling thread and makes isCancelled true, so the
        // doInBackground loop ends.
        if (getResponsesAsyncTask != null) getResponsesAsyncTask.cancel(true);
        if (newOrderAsyncTask != null) newOrderAsyncTask.cancel(true);
        if (deleteOrderAsyncTask != null) deleteOrderAsyncTask.cancel(true);
        if (newAlternativeAsyncTask != null) newAlternativeAsyncTask.cancel(true);
        if (getTaskOrdersAsyncTask != null) getTaskOrdersAsyncTask.cancel(true);
    }

    /**
     * Inicializa los fragments de la activity
     */
    private void initFragments() {
        ProjectsListFr oldList = projectsListFr;
        projectsListFr = ProjectsListFr.newInstance(tasksFilter, xmlSkin, false);

        // Both fragment replacements share one transaction, so the two panes change together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(projectsListContainer.getId(), projectsListFr);

        ProjectOrderListFr oldOrderList = projectOrderListFr;
        projectOrderListFr = ProjectOrderListFr.newInstance(xmlSkin);
        transaction.replace(projectOrderListContainer.getId(), projectOrderListFr);

        fragmentTransactionCommit(transaction);
    }

    @Override
    public void resultInsertNewOrder(boolean success, Order order){
        // The base class handles the insert first; the list is searched again only on success.
        super.resultInsertNewOrder(success, order);
        updateProjectsList(success);
    }

    @Override
    public void resultInsertNewOrderJoint(boolean success, Order insertedOrder){
        super.resultInsertNewOrderJoint(success, insertedOrder);
        updateProjectsList(success);
    }

    private void updateProjectsList(boolean inserted){
        // The list is refreshed only after a successful insert, and only while the fragment is
        // attached.
        if(inserted && projectsListFr!= null && projectsListFr.isAdded())
            projectsListFr.performSearch();
    }

    /**
     * Animates the width of parentView between 0 and half the screen width over the platform
     * medium animation time. For example, on a 1080 px screen expanding runs 0→540 and collapsing
     * runs 540→0. An expand makes the view visible at start; a collapse sets it to GONE at the
     * end.
     */
    public void startToggleAnimation(final boolean isExpand, final ViewGroup parentView) {
        // The later int casts truncate, so a 1081 px screen gives 540.5, which becomes 540.
        final float expandValue = (float) AppUtils.getScreenWidth(this) / 2;
        ValueAnimator descriptionAnimator;

        if (isExpand)
            descriptionAnimator = ValueAnimator.ofInt(0, (int) expandValue);
        else
            descriptionAnimator = ValueAnimator.ofInt((int) expandValue, 0);

        // Each frame writes the width into the layout params, and requestLayout applies it.
        descriptionAnimator.addUpdateListener(valueAnimator -> {
            parentView.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
            parentView.requestLayout();
        });

        toggleAnimator = new AnimatorSet();
        toggleAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        toggleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toggleAnimator.playTogether(descriptionAnimator);
        toggleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // After a cancel these listeners leave the width and visibility as they are.
                if (!toggleAnimationCancelled) {
                    if (isExpand) {
                        parentView.getLayoutParams().width = 0;
                        parentView.setVisibility(View.VISIBLE);

                    } else {
                        parentView.getLayoutParams().width = (int) expandValue;
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!toggleAnimationCancelled) {
                    if (isExpand) {
                        parentView.getLayoutParams().width = (int) expandValue;
                    } else {
                        parentView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                toggleAnimationCancelled = true;
            }
        });
        // The reset comes before start because the listener's onAnimationStart runs during start()
        // and reads the flag.
        toggleAnimationCancelled = false;
        toggleAnimator.start();
    }

    @Override
    public void projectSelected(Task task, Task expandedTask) {
        // Open projects navigate to the project screen and hide the panel. Reported or closed
        // projects fetch their orders to show in the panel instead.
        if (!task.isReportedOrClosed()) {
            goToProject(task);
            projectOrderListContainer.setVisibility(View.GONE);
            activeProject = task;
        } else {
            getTaskOrders(task);
        }
    }

    /**
     * Obtener los orders de una tarea.
     *
     * @param task Tarea.
     */
    private void getTaskOrders(Task task) {
        // Assigned before execute because the GetTaskOrders handler reads it.
        getOrdersProject = task;
        getTaskOrdersAsyncTask = new ProjectsManagerAsyncTask(this,
                "PortFolioModule.ws.getOrdersByTaskId('" + task.getTaskId()
                + "', 'brasaRex.resultGetTaskOrders');");
        getTaskOrdersAsyncTask.execute();
    }

    @Override
    public void projectUnselected(Task task) {
        // Collapses only when no animation is running, so an expand in progress is not cut off;
        // activeProject is cleared either way.
        if (toggleAnimator == null || !toggleAnimator.isRunning()) {
            startToggleAnimation(false, projectOrderListContainer);
        }

        activeProject = null;
    }

    @Override
    public void projectSelectedAfterLoadList(Task task){
        Task previousProject = activeProject;
        activeProject = task;

        // Acts only when the selection changed: a null task, no previous project, or a different
        // cpObjectId. For example, previous id 5 and new id 5 does nothing. A null task collapses
        // the panel, a reported or closed project expands it, and an open project leaves it alone.
        if(task==null || previousProject == null || (previousProject.getCpObjectId() != task.getCpObjectId())){
            if(activeProject==null){
                if (toggleAnimator == null || !toggleAnimator.isRunning())
                    startToggleAnimation(false, projectOrderListContainer);
            }else{
                if(activeProject.isReportedOrClosed()){
                    if (toggleAnimator == null || !toggleAnimator.isRunning())
                        startToggleAnimation(true, projectOrderListContainer);
                }
            }
        }
    }

    @Override
    public void addProjectOrder(Task task, boolean isNewAlternative) {
        // Both values are read by GetProjectOrderResponses once the responses arrive.
        this.isNewAlternative = isNewAlternative;
        activeProject = task;
        // The JSON argument is assembled by hand, with the task id as an unquoted number.
        getResponsesAsyncTask = new ProjectsManagerAsyncTask(this,
                "TaskModule.ws.getResponsesPro('{\"task_id\":" + task.getTaskId()
                + "}', 'brasaRex.resultGetProjectOrderResponses', 'brasaRex.resultGetResponsesProCount');");
        getResponsesAsyncTask.execute();
    }

    @Subscribe
    public void GetProjectOrderResponses(final Events.GetProjectOrderResponses event) {
        // Clearing the flag ends the polling loop, so that task's onPostExecute hides the overlay.
        if (getResponsesAsyncTask != null) {
            getResponsesAsyncTask.setTaskInProgress(false);
        }
        // Only the first response is used. An empty list shows an error toast and sends nothing.
        if (!event.getResponses().isEmpty()) {
            Response response = event.getResponses().get(0);
            if (!isNewAlternative) {
                Order order = new Order();
                // Builds a TYPE_ORDER order from the active project and the response, then
                // serializes it into the setOrder call.
                order.setDefaultsFromTaskReport(Order.TYPE_ORDER, getUserID(), activeProject, response, this);
                order.setAcceptanceId(3);
                String orderJSON = OrdersJSONParser.orderToJSON(order);
                newOrderAsyncTask = new ProjectsManagerAsyncTask(this,
                        "OrderModule.ws.setOrder('" + orderJSON + "', 'brasaRex.resultProjectNewOrder');");
                newOrderAsyncTask.execute();
            } else {
                if(AppUtils.checkConnectionWithPopup(this)) {
                    newAlternativeAsyncTask = new ProjectsManagerAsyncTask(this,
                            "TaskModule.ws.refreshNotificationTSH('" + response.getToken()
                            + "', 'brasaRex.resultProjectNewAlternative');");
                    // The pool executor starts polling without waiting in the default serial queue
                    // behind the responses task, whose loop may still be sleeping.
                    newAlternativeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.new_project_order_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void newProjectOrder(Events.NewProjectOrder event) {
        if (newOrderAsyncTask != null) {
            newOrderAsyncTask.setTaskInProgress(false);
        }
        // Relies on activeProject set by addProjectOrder. It appends the new order, refreshes the
        // selected row, then opens the order.
        activeProject.getOrders().add(event.getOrder());
        projectsListFr.updateSelectedProject();
        goToOrders(event.getOrder());
    }

    @Subscribe
    public void newProjectAlternative(Events.NewProjectAlternative event) {
        if (newAlternativeAsyncTask != null) {
            newAlternativeAsyncTask.setTaskInProgress(false);
        }
        // Picks the success or error message from event.isSuccess().
        Toast.makeText(this, getString(event.isSuccess() ? R.string.new_project_order_alternative_success : R.string.new_project_order_alternative_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void deleteProjectOrder(Order order) {
        LogCp.d(LOG_TAG, "Deleting Order: " + order.getOrderId());
        deleteOrderAsyncTask = new ProjectsManagerAsyncTask(this,
                "OrderModule.ws.deleteOrder('" + order.getOrderId() + "', 'brasaRex.resultDeleteProjectOrder');");
        deleteOrderAsyncTask.execute();
    }

    @Subscribe
    public void removeProjectOrder(Events.RemoveProjectOrder event) {
        if (deleteOrderAsyncTask != null) {
            deleteOrderAsyncTask.setTaskInProgress(false);
        }

        // The list is searched again only while the activity is resumed and the fragment is
        // attached.
        if (isActivityResumed()) {
            if(projectsListFr!=null && projectsListFr.isAdded())
                projectsListFr.performSearch();
        }
    }

    @Subscribe
    public void getTaskOrders(final Events.GetTaskOrders event) {
        if (getTaskOrdersAsyncTask != null) {
            getTaskOrdersAsyncTask.setTaskInProgress(false);
        }
        // The received orders go into the requested project before the panel shows it.
        getOrdersProject.setOrders(event.getOrders());
        projectOrderListFr.updateProjectOrder(getOrdersProject);
        // With an open active project, the panel expands unless an animation is running. With no
        // active project, any running animation is cancelled and the panel expands. With a
        // reported or closed active project, no animation starts.
        if (activeProject != null ) {
            if (!activeProject.isReportedOrClosed()) {
                if (toggleAnimator == null || !toggleAnimator.isRunning())
                    startToggleAnimation(true, projectOrderListContainer);
            }
        } else {
            if (toggleAnimator != null && toggleAnimator.isRunning())
                toggleAnimator.cancel();
            startToggleAnimation(true, projectOrderListContainer);
        }
        // The fetched project becomes active only after the panel decision above, which reads the
        // previous value.
        activeProject = getOrdersProject;
    }

    @Override
    public void goToOrders(Order order) {
        // Stores the order as active, then uses the base class's no-argument navigation.
        setActiveOrder(order);
        goToOrders();
    }

    /**
     * Lanza una llamada JS y muestra la carga hasta que se marca la respuesta como recibida.
     */
    private class ProjectsManagerAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "GetProjectsAsyncTask";
        private final String call;
        /**
         * Written on the UI thread by the result handlers and read by the background loop;
         * volatile makes that write visible to the loop.
         */
        private volatile boolean taskInProgress;
        GlobalFunctions globalFunctions;

        public ProjectsManagerAsyncTask(ProjectsManager projectsManager, String call) {
            this.globalFunctions = projectsManager.getGlobalFunctions();
            this.taskInProgress = false;
            this.call = call;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // The flag is set before the call, so a result that clears it straight away is not
            // overwritten afterwards.
            taskInProgress = true;
            globalFunctions.callJSFunctionNew(call);
        }

        @Override
        protected String doInBackground(String... params) {

            // Polls every 200 ms until a handler clears the flag or the task is cancelled; the
            // result is always null.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs only after the loop ends without cancellation.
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

        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    /**
     * Actualiza las vistas con los estilos del XMLSkin personalizado.
     */
    private void setStyleFromXmlSkin() {
        // Tints the overlay's progress bar using the skin.
        ProgressBar pbHeaderProgress = loadingLayout.findViewById(R.id.progressBar);
        setProgressBarColor(pbHeaderProgress);
    }
}
