/*
 * Runs one project, held as a Task, from creation or loading through to finishing. With no project
 * in the intent it builds a default project and client and shows ProjectInfoFragment. With a
 * project it requests the customer and then the responses through JavaScript calls, receives each
 * result as an Otto bus event, and shows ProjectDataFr. Task forms open on top of the container
 * with back-stack entries. Saving sends the serialized Response to JavaScript; a finishing save
 * goes on to create a transmission, and transmissionCreated syncs, notifies the user and returns
 * to the projects list. Fragments reach the shared project, client and response through the
 * listener methods.
 */
package com.brasarex.library.activities.projects;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ProjectDataFr;
import com.brasarex.library.fragments.ProjectInfoFragment;
import com.brasarex.library.fragments.ProjectTaskFormsFr;
import com.brasarex.library.fragments.TaskFormNativeFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.ResponsesFilter;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskFormList;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.ResponsesJSONParser;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProjectActivity extends ProjectsActivity implements
        ProjectInfoFragment.ProjectInfoFragmentListener, ProjectDataFr.ProjectDataFrListener, TaskFormNativeFragment.TaskFormNativeFragmentListener {

    private static final String LOG_TAG = "ProjectActivity";
    private Task project;
    private ClientObject client;
    private FrameLayout mainContainer;
    private ProjectInfoFragment projectInfoFragment;
    private ProjectDataFr projectDataFr;
    private TaskFormNativeFragment taskFormFragment;
    private ViewGroup loadingLayout; //LinearLayout de loading
    /**
     * Both tasks are kept so their result handlers can clear the in-progress flag and onDestroy
     * can cancel them.
     */
    private CallJSAsyncTask getCustomerAsyncTask;
    private CallJSAsyncTask getResponsesAsyncTask;
    /**
     * Shared with the data and task form fragments through getResponse; it is set by setResponses,
     * by createNewResponse or by a save result.
     */
    private Response response;
    /**
     * Set by setResponse and read when the save result arrives, to decide whether a transmission
     * follows; transmissionCreated resets it.
     */
    private boolean isFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any JavaScript request so the @Subscribe handlers below can receive
        // their results; onDestroy unregisters.
        GlobalState.getBus().register(this);

        setContentView(R.layout.project_activity);

        // Null when the activity is opened without this extra, which makes initProject create a
        // new project.
        project = (Task) getIntent().getSerializableExtra("projectIntentExtra");

        mainContainer = findViewById(R.id.mainContainer);
        loadingLayout = findViewById(R.id.loadingLayout);

        isFinish = false;
        // Must come after loadingLayout is found, since it styles the progress bar inside it.
        setXmlSkinStyles();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        initProject();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling stop late results from reaching this activity after it is
        // destroyed.
        GlobalState.getBus().unregister(this);
        if (getCustomerAsyncTask != null) {
            getCustomerAsyncTask.cancel(true);
        }
        if (getResponsesAsyncTask != null) {
            getResponsesAsyncTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Entries exist while a form added by showTaskForm is open; before it is popped, the title
        // goes back to the tab shown by ProjectDataFr, because showTaskForm had set it to the
        // form's name.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0) {
            if (projectDataFr != null) {
                Fragment fragment = projectDataFr.getSelectedProjectDataFr();
                projectDataFrSelected(fragment);
            }
        }
        super.onBackPressed();
    }

    /**
     * Metodo para obtener y pintar la información del proyecto si existe, o crearlo si no.
     * Crea el cliente y la respuesta correspondientes.
     */
    private void initProject() {
        // New project: defaults use the user id, the current position and the task forms, a
        // default client is built, and a ProjectInfoFragment fills the container; it reports back
        // through projectCreated.
        if (project == null) {
            LogCp.d(LOG_TAG, "Entering without project");
            project = new Task();
            project.setDefaultValues(this, getUserID(), null, null, getPosition(), getTaskForms(), 0);

            client = new ClientObject();
            client.setDefaultValues(this);

            projectInfoFragment = ProjectInfoFragment.newInstance(xmlSkin, false, true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(mainContainer.getId(), projectInfoFragment);
            fragmentTransactionCommit(fragmentTransaction);

            setActionBarTitle(getString(R.string.project_data_section_client));
        } else {
            LogCp.d(LOG_TAG, "Entering with project");
            // Existing project: task forms are attached first, then the chain customer → responses
            // → data fragment starts; mainContainer gets nothing from here until setResponses
            // runs.
            initProjectTaskForms(project);

            getCustomer(project);
        }
    }

    /**
     * Also stores the title in the inherited actionBarTitle field; the action bar must have a
     * custom view containing titleTextView.
     */
    public void setActionBarTitle(String title) {
        LogCp.d(LOG_TAG, "setActionBarTitle " + title);
        actionBarTitle = title;
        ActionBar actionBar = getSupportActionBar();
        View customView = actionBar.getCustomView();
        TextView actionBarTitle = customView.findViewById(R.id.titleTextView);
        actionBarTitle.setText(title);
    }

    private void getCustomer(Task project) {
        // The second argument names the JavaScript result callback; the reply is handled by
        // setCustomer.
        String script = "ClientModule.ws.getClient('" + project.getClientId()
                + "', 'brasaRex.resultProjectCustomer');";

        getCustomerAsyncTask = new CallJSAsyncTask(loadingLayout, this, script);
        getCustomerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the loading flag and only then requests the responses, so the responses always load
     * after the customer.
     */
    @Subscribe
    public void setCustomer(Events.GetProjectCustomerResult event) {
        client = event.getCustomer();
        if (getCustomerAsyncTask != null) {
            getCustomerAsyncTask.setTaskInProgress(false);
        }
        getResponses();
    }

    private void getResponses() {
        ResponsesFilter filter = new ResponsesFilter(ResponsesFilter.PROFILE_DEFAULT);
        filter.setTaskId(project.getCpObjectId());

        // The filter JSON is escaped by toJsStringContent because it is placed inside a
        // single-quoted JavaScript literal; two result names are passed, one for the list and one
        // for the count.
        String script = "TaskModule.ws.getResponsesPro('" + toJsStringContent(filter.toJsonString())
                + "', 'brasaRex.resultGetProjectResponses"
                + "', 'brasaRex.resultGetProjectResponsesCount');";

        getResponsesAsyncTask = new CallJSAsyncTask(loadingLayout, this, script);
        getResponsesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void setResponses(Events.GetProjectResponsesResult event) {
        if (getResponsesAsyncTask != null) {
            getResponsesAsyncTask.setTaskInProgress(false);
        }

        // With no stored response a new one is built in memory; otherwise the first response
        // returned is used and any others are ignored.
        if (event.getResponses().isEmpty()) {
            createNewResponse(project);
        } else {
            response = event.getResponses().get(0);
        }

        showProjectData();
    }

    @Override
    public boolean clientSaved(ClientObject clientObject) {
        // Forwards only when the superclass accepts the save; the info fragment gets it if it is
        // visible, otherwise the data fragment does, and never both.
        if (super.clientSaved(clientObject)) {
            if (projectInfoFragment != null && projectInfoFragment.isVisible()) {
                projectInfoFragment.clientSaved(clientObject);
            } else if (projectDataFr != null && projectDataFr.isVisible()) {
                projectDataFr.clientSaved(clientObject);
            }

            return true;
        }

        return false;
    }

    @Override
    public void addressSaved(Address address) {
        super.addressSaved(address);

        if (projectInfoFragment != null && projectInfoFragment.isVisible()) {
            projectInfoFragment.addressSaved(address);
        } else if (projectDataFr != null && projectDataFr.isVisible()) {
            projectDataFr.addressSaved(address);
        }
    }

    @Override
    public void contactSaved(Contact contact) {
        super.contactSaved(contact);

        if (projectInfoFragment != null && projectInfoFragment.isVisible()) {
            projectInfoFragment.contactSaved(contact);
        } else if (projectDataFr != null && projectDataFr.isVisible()) {
            projectDataFr.contactSaved(contact);
        }
    }

    private void createNewResponse(Task task) {
        // The response starts with 0 and reported status at the current position; nothing is sent
        // to JavaScript until setResponse.
        response = new Response(this, task, 0, Task.STATUS_REPORTED, getPosition());
    }

    private void showProjectData() {
        // A new fragment replaces whatever fills mainContainer, including the ProjectInfoFragment
        // of a new project.
        projectDataFr = ProjectDataFr.newInstance(xmlSkin);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(mainContainer.getId(), projectDataFr);
        fragmentTransactionCommit(fragmentTransaction);
    }

    private void showTaskForm(TaskForm taskForm, boolean readOnly) {
        taskFormFragment = TaskFormNativeFragment.newInstance(
                xmlSkin,
                project,
                response,
                false,
                readOnly,
                getProjectTaskFormPosition(project, taskForm),
                true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added rather than replaced, and put on the back stack, so Back removes the form and
        // shows the data fragment underneath again.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(mainContainer.getId(), taskFormFragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransactionCommit(fragmentTransaction);

        setActionBarTitle(taskForm.getName());
    }

    private void initProjectTaskForms(Task project) {
        // Slot i of the project receives the i-th form from getTaskForms, overwriting what that
        // slot held.
        List<TaskForm> taskForms = getTaskForms();

        for (int i = 0; i < taskForms.size(); i++) {
            project.setTaskForm(i, taskForms.get(i));
        }
    }

    private int getProjectTaskFormPosition(Task project, TaskForm taskForm) {
        int position = 0;

        // Returns the index of the first form list whose first entry has the same form id; empty
        // lists are skipped and 0 is returned when none matches. Example: lists [A], [], [B]
        // searched for B gives 2.
        for (int i = 0; i < project.getTaskForms().size(); i++) {
            TaskFormList taskFormList = project.getTaskForms(i);

            if (!taskFormList.isEmpty() && taskFormList.get(0).getTaskFormId() == taskForm.getTaskFormId()) {
                position = i;
                break;
            }
        }

        return position;
    }

    private void setResponse(Response response, boolean finish) {
        isFinish = finish;
        // A finishing save marks the response reported before it is serialized, and isFinish keeps
        // that choice for the save result.
        if (finish) {
            LogCp.d(LOG_TAG, "Project is finishing, setting response to reported");
            response.setReported(true);
        }

        String jsonResponse = ResponsesJSONParser.responseToJSON(response, project);
        getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setResponse('" + toJsStringContent(jsonResponse) + "', 'brasaRex.resultSetProjectResponse');");
    }

    private static String toJsStringContent(String value) {
        // Escapes text for use inside a single-quoted JavaScript literal: backslash is doubled,
        // the quote gets a backslash, and CR, LF, U+2028 and U+2029, which would end the literal
        // if left raw, become escape sequences. Example: a'b followed by a newline becomes a\'b\n
        // with a real backslash before n. Null input gives null.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Subscribe
    public void setResponseResult(Events.SetProjectResponseResult event) {
        // Marks the projects list for reload and keeps the response returned by the save, so later
        // saves and the transmission use it.
        gs.setRefreshProjectsList(true);
        this.response = event.getResponse();

        // Only a finishing save goes on to create the transmission, whose result callback is
        // resultCreateTransmission.
        if (isFinish) {
            String json = ResponsesJSONParser.responseToJSON(response, project);
            getGlobalFunctions().callJSFunctionNew("TaskModule.sincro.createTransmissionTSH('" + toJsStringContent(json) + "', 'brasaRex.resultCreateTransmission');");
        }
    }

    /**
     * Tras haber creado la transmisión al finalizar proyecto, mostramos alerta de finalización correcta,
     * enviamos datos al servidor y volvemos a la lista de proyectos.
     */
    public void transmissionCreated() {
        // Reset first so that a later save result does not create the transmission again.
        isFinish = false;
        performToServer("webservice.sincro.toServer(true, false);", false);

        String message = getString(R.string.project_finished_message_1) + " "
                + AppUtils.getUserName(this) + " "
                + getString(R.string.project_finished_message_2);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        // The refresh event and the navigation happen before finish, so the projects list reloads
        // and opens; finish then closes this screen.
        GlobalState.getBus().post(new Events.RefreshProjects(true));
        goToProjectsManager(TasksFilter.ALL_PROFILE, false);
        finish();
    }

    private void setXmlSkinStyles() {
        ProgressBar progressBar = loadingLayout.findViewById(R.id.progressBar);
        setProgressBarColor(progressBar);
    }

    /** ProjectInfoFragment & DataFr listeners **/

    @Override
    public Task getProject() {
        return project;
    }

    @Override
    public ClientObject getClientObject() {
        return client;
    }

    @Override
    public void projectCreated(Task project) {
        // Called once the info fragment has created the project: attaches the task forms, starts a
        // new unsaved response and switches to the data fragment.
        this.project = project;
        initProjectTaskForms(this.project);
        createNewResponse(project);
        showProjectData();
    }

    @Override
    public void projectEdited(Task project, boolean finish) {
        this.project = project;
        // Saves the current response; finish decides whether it is marked reported and followed by
        // a transmission.
        setResponse(response, finish);
    }

    @Override
    public boolean projectHasData() {
        // The response must be non-null here; the result is true only when it has a status history
        // id other than 0 and at least one field result.
        return response.getTaskStatusHistoryId() != 0 && !response.getFieldResults().isEmpty();
    }

    /** ProjectDataFr listener **/

    @Override
    public void projectDataFrSelected(Fragment fragment) {
        // Fragments of any other type leave the title unchanged.
        if (fragment instanceof ProjectInfoFragment) {
            if (((ProjectInfoFragment) fragment).isFinish()) {
                setActionBarTitle(getString(R.string.project_data_section_finish));
            } else {
                setActionBarTitle(getString(R.string.project_data_section_client));
            }
        } else if (fragment instanceof ProjectTaskFormsFr) {
            setActionBarTitle(getString(R.string.project_data_section_data_collection));
        }
    }

    /** TaskFormNativeFragment listener **/

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public void taskFormClicked(TaskForm taskForm, boolean readOnly) {
        showTaskForm(taskForm, readOnly);
    }

    @Override
    public void taskFormReported(TaskForm taskForm) {
        // Pops the form and restores the title first, then saves the response without finishing.
        onBackPressed();
        setResponse(response, false);
    }

    /** Empty interface implementations **/

    @Override
    public void executeAsyncTask(String script) {

    }

    /**
     * A fixed true, given to fragments that ask whether they serve a project.
     */
    @Override
    public boolean isProjectTask() {
        return true;
    }

    @Override
    public void executeAsyncTask(Fragment fragment, String script, boolean newShowReportsButton) {

    }

    /**
     * Accepts the count event that getResponses asks for and does nothing with it.
     */
    @Subscribe
    public void setResponsesCount(Events.GetProjectResponsesCountResult count) {

    }

    @Override
    public void initTaskFormsForReport(CpReportableObject cpReportableObject) {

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
    public void createActiveResponseTransmission() {

    }

    @Override
    public void previousTaskForm(TaskForm taskForm) {

    }

    @Override
    public String getPositionForResponse() {
        return null;
    }

    @Override
    public void newResponseCreated(Response response) {

    }

    @Override
    public void resetTaskForms(CpReportableObject visit) {

    }

    @Override
    public void updateTaskStatusToReported(CpReportableObject visit){

    }

    @Override
    public void saveActiveResponse(Response activeResponse) {

    }

    @Override
    public void deleteActiveResponse(Response activeResponse) {

    }

    @Override
    public void taskSaved() {

    }

    @Override
    public void goToDecisionHomeCatalog() {

    }

    @Override
    public void goToDecisionNewOrder() {

    }

    @Override
    public void goToDecisionTaskForm(Decision decision) {

    }

}
