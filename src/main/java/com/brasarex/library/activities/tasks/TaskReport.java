/*
 * Hosts the screen for reporting one task: a menu of four buttons switches a right-hand pane
 * between the report form, the client view and the outbox, while a task info pane sits beside it
 * in landscape or swaps with it in portrait. Start-up is asynchronous: onCreateActivity either
 * looks up the task's client first or goes straight to requesting the first task form's fields,
 * and the first setTaskFormFields reply builds the fragments and unlocks orientation. Server work
 * goes out as JavaScript calls through getGlobalFunctions().callJSFunctionNew, with JSON payloads
 * passed through escapeJsString, and replies come back through the overridden callbacks. Those
 * callbacks mostly forward to activeFragment after an instanceof check, so each reply reaches only
 * the fragment type that can use it.
 */
package com.brasarex.library.activities.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.OutboxFragment;
import com.brasarex.library.fragments.TaskClientFragment;
import com.brasarex.library.fragments.TaskFormNativeFragment;
import com.brasarex.library.fragments.TaskFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.ResponsesJSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReport extends  TasksActivity implements TaskFragment.TaskFragmentListener,
        TaskFormNativeFragment.TaskFormNativeFragmentListener, TaskClientFragment.TaskClientFragmentListener, OutboxFragment.OutboxFragmentListener {

	private static final String LOG_TAG = "TaskReport";
	/**
	 * True from onCreate until the first setTaskFormFields reply; that first reply builds the
	 * fragments, and later replies only refresh the visible form.
	 */
	boolean initFragments;

    /**
     * Menu ids passed to changeFragment and updateMenu. TASK_FRAGMENT only selects the task
     * button, because the info pane is a separate fragment and not a right-pane fragment.
     */
    private static final int CLIENT_FRAGMENT 	= 0;
    private static final int REPORT_FRAGMENT = 3;
    private static final int TASK_FRAGMENT = 4;
    private static final int OUTBOX_FRAGMENT = 5;
    /**
     * The fragment currently shown in taskReportContainer; its type decides which callbacks get
     * forwarded and which menu button shows as selected.
     */
    private Fragment activeFragment;
    /**
     * Index into activeTask.getTaskForms(0) where the next fields reply is stored. Decision forms
     * raise it, going back lowers it, and resetTaskForms sets it to 0.
     */
    private int currentTaskFormPosition;
    private ModuleConfigurations taskConfigurations;
    private ClientObject client;
    private TaskFragment taskInfoFragment;

    private Button taskClientButton;
    /**
     * The button state flags are kept in fields so initMenu can apply them again after an
     * orientation change rebuilds the layout. taskClientButtonEnabled starts false and becomes
     * true only in resultClient.
     */
    private boolean taskClientButtonEnabled;
    private boolean taskClientButtonSelected;

    private Button taskReportButton;
    private boolean taskReportButtonEnabled;
    private boolean taskReportButtonVisibility;
    private boolean taskReportButtonSelected;

    private Button taskTaskButton;
    private boolean taskTaskButtonEnabled;
    private boolean taskTaskButtonSelected;

    private Button taskOutboxButton;
    private boolean taskOutboxButtonVisibility;
    private boolean taskOutboxButtonEnabled;
    private boolean taskOutboxButtonSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_report);

        LogCp.d(LOG_TAG, "Getting task from Intent");
        Intent intent = this.getIntent();

        // A missing "task" extra finishes the activity right away; returning stops the rest of
        // onCreate from reading a null activeTask.
        if(intent.getExtras() != null && intent.getExtras().containsKey("task")){
            activeTask = (Task) intent.getSerializableExtra("task");
            LogCp.d(LOG_TAG, "Active Task: "+activeTask.getTaskId());
            activeResponse = (Response) intent.getSerializableExtra("response");

        }
        else {
            LogCp.e(LOG_TAG, "Entering Activity without Task!");
            this.finish();
            return;
        }


        initViews();
        currentTaskFormPosition = 0;

        // Arms the one-time fragment build that setTaskFormFields performs when the first fields
        // reply arrives.
        initFragments = true;
        // Module settings for "TASKS", queried by the field and section visibility, format and
        // label methods used by the client fragment.
        taskConfigurations = Configurations.newInstance(this, "TASKS");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; the layout rebuild for an orientation change happens in
        // performOrientationChanged.
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");

    }

    @Override
    protected void performOrientationChanged() {
        // Inflates the layout again and rebinds the buttons, then reconfigureFragments makes the
        // existing fragments draw into the new containers.
        setContentView(R.layout.task_report);
        initViews();
        reconfigureFragments();
    }

    private void initViews() {
        initMenu();
        initMenuListeners();
        setXmlSkinStyles();
    }

    /**
     * Detaching and attaching in one transaction makes each fragment recreate its view against the
     * newly inflated layout, without creating new fragment instances.
     */
    private void reconfigureFragments(){
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        if(activeFragment != null) {
            fragTransaction.detach(activeFragment);
            fragTransaction.attach(activeFragment);
        }
        if(taskInfoFragment != null) {
            fragTransaction.detach(taskInfoFragment);
            fragTransaction.attach(taskInfoFragment);
        }
        fragTransaction.commit();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // A client-assigned task gets its client first, and resultClient then calls
        // getInitialTaskFormFields. So in both branches the form fields are requested before any
        // fragment is built.
        this.taskForms = getTaskForms();

        if (activeTask.isAssignedToClient()) {
            LogCp.d(LOG_TAG, "onActivityCreated -  getting task client: "+activeTask.getClientName());
            executeTasksAsyncTask(null, "getTaskClient", "", 0, false,false);
        } else {
            getInitialTaskFormFields();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * With a task present, back returns the possibly updated task and the decision action (or
     * "NO_DECISION_ACTION") to the caller as RESULT_OK, instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        if(activeTask!=null) {
                LogCp.d(LOG_TAG, "Setting Result OK and setting task in result intent");
                Intent data = new Intent();
                data.putExtra("task", activeTask);
                data.putExtra("intentExtraDecisionAction", getDecisionAction());
                setResult(RESULT_OK, data);
                finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent!");

        // An intent without extras is ignored; otherwise it replaces the current intent before the
        // screen is refreshed from it.
        if(intent.getExtras() != null) {
            setIntent(intent);
            refreshActivity();
        }
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden when the screen resumes.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onResume();
    }

    /* OVERRIDE TaskFragmentIterface ACTIONS */


    @Override
    public void taskDeactivated() {
        // Deactivating the task or its client ends this screen by the same result path as the back
        // button.
        super.taskDeactivated();
        LogCp.d(LOG_TAG, "Task deactivated, onBackPressed");
        onBackPressed();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "Client deactivated, onBackPressed");
        onBackPressed();
    }

    @Override
    public void resultClient(ClientObject clientObject) {
        super.resultClient(clientObject);
        // A null client or an id of 0 counts as a failed lookup: the user sees a toast, the
        // activity finishes, and the task is deactivated.
        if(clientObject !=null && clientObject.getId()!=0) {
            // Reported or closed tasks do not make the task, response and client active again; the
            // client is still stored for display.
            if (!activeTask.isReportedOrClosed()) {
                setActiveTaskAndResponse(activeTask, activeResponse);
                setActiveClient(clientObject);
            }
            // Stores the client before getInitialTaskFormFields, because the fragments built later
            // read it through changeFragment and getClientObject.
            this.client = clientObject;
            enablingClientButtons();
            getInitialTaskFormFields();
        }else{
            LogCp.e(LOG_TAG, "Error getting client detail info; finishing activity");
            Toast.makeText(this,getString(R.string.error_client_detail_info), Toast.LENGTH_LONG).show();
            this.finish();
            deactivateActiveTask();
        }
    }

    private void enablingClientButtons(){
        taskClientButtonEnabled = true;
        taskClientButton.setEnabled(taskClientButtonEnabled);
    }

    /**
     * Binds the menu buttons and applies the stored flags. The report button appears only if the
     * task has a form, and the outbox button only if it has an outbox object.
     */
    private void initMenu() {
        this.taskTaskButton = (Button) findViewById(R.id.taskTaskButton);
        this.taskReportButton = (Button) findViewById(R.id.taskReportButton);
        this.taskClientButton = (Button) findViewById(R.id.taskClientButton);
        this.taskOutboxButton = (Button) findViewById(R.id.taskOutboxButton);

        this.taskTaskButtonEnabled = true;
        this.taskReportButtonEnabled = true;
        this.taskReportButtonVisibility = activeTask.hasTaskForm();
        this.taskReportButton.setVisibility(taskReportButtonVisibility ? View.VISIBLE : View.GONE);
        // In landscape the info pane is always visible, so the task button is hidden and marked
        // selected. The selection for the right pane is recovered from activeFragment's type when
        // the layout is rebuilt.
        this.taskTaskButton.setVisibility(isOrientationLandscape() ? View.GONE : View.VISIBLE);

        this.taskTaskButtonSelected = isOrientationLandscape();
        if(isOrientationLandscape() && activeFragment!=null) {
            if(activeFragment instanceof TaskFormNativeFragment) {
                this.taskReportButtonSelected = true;
            }
            if(activeFragment instanceof TaskClientFragment){
                this.taskClientButtonSelected = true;
            }
            if(activeFragment instanceof OutboxFragment){
                this.taskOutboxButtonSelected = true;
            }
        }

        this.taskTaskButton.setSelected(taskTaskButtonSelected);
        this.taskReportButton.setSelected(taskReportButtonSelected);
        this.taskClientButton.setSelected(taskClientButtonSelected);
        this.taskOutboxButton.setSelected(taskOutboxButtonSelected);

        this.taskTaskButton.setEnabled(taskTaskButtonEnabled);
        this.taskReportButton.setEnabled(taskReportButtonEnabled);
        this.taskClientButton.setEnabled(taskClientButtonEnabled);

        this.taskOutboxButtonVisibility = activeTask.hasOutboxObject();
        this.taskOutboxButton.setVisibility(taskOutboxButtonVisibility ? View.VISIBLE : View.GONE);
        this.taskOutboxButtonEnabled = activeTask.hasOutboxObject();
        this.taskOutboxButton.setEnabled(taskOutboxButtonEnabled);
    }

    private void menuFonts(){
        AppUtils.setFont(taskTaskButton, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(taskReportButton, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(taskClientButton, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(taskOutboxButton, "fonts/dincond-medium-webfont.ttf", this);
    }

    /**
     * A form id of 0 means the task has no form, so there is no fields reply to wait for and the
     * fragments are built at once.
     */
    private void getInitialTaskFormFields() {
        LogCp.d(LOG_TAG, "getInitialTaskFormFields");
        if(activeTask.getTaskFormId() != 0) {
            requestTaskFormFields(activeTask.getTaskFormId(), activeTask.getTaskId());
        }
        else {
            LogCp.e(LOG_TAG, "activeTask has no task form associated");
            // First Task Form Empty! Continue init fragments and unlock screen orientation
            initFragments();
        }
    }

    private void initFragments() {
        LogCp.d(LOG_TAG, "initFragments...");

        initInfoFragment();
        initRightFragment();

        // Called only after both fragments have been committed, so a rotation cannot rebuild the
        // screen before fragments exist.
        unlockScreenOrientation();
    }


    private void initMenuListeners(){
        taskTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskTaskButtonEvent();
            }
        });

        taskClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the button already selected is ignored, because changeFragment would
                // replace the pane with a fresh fragment instance.
                if(!v.isSelected()) {
                    changeFragment(CLIENT_FRAGMENT);
                }
            }
        });

        taskReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    changeFragment(REPORT_FRAGMENT);
                }
            }
        });

        taskOutboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    changeFragment(OUTBOX_FRAGMENT);
                }
            }
        });
    }

    /**
     * In portrait this only swaps the visible container to the info pane; activeFragment stays in
     * place underneath. In landscape nothing happens because the info pane is already shown.
     */
    private void taskTaskButtonEvent(){
        if(!taskTaskButtonSelected) {
            if (!isOrientationLandscape()) {
                updateMenu(TASK_FRAGMENT);
                switchPortraitViews(true);
            }
        }
    }

    private void switchPortraitViews(boolean showInfo){
        if(showInfo) {
            findViewById(R.id.taskInfoContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.taskReportContainer).setVisibility(View.GONE);
        }else{
            findViewById(R.id.taskInfoContainer).setVisibility(View.GONE);
            findViewById(R.id.taskReportContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the first right-pane fragment in order of preference: report form, then outbox, then
     * client.
     */
    private void initRightFragment(){
        if(activeTask.hasTaskForm()) {
            changeFragment(REPORT_FRAGMENT);
        }else if (activeTask.hasOutboxObject()) {
            changeFragment(OUTBOX_FRAGMENT);
        }else {
            changeFragment(CLIENT_FRAGMENT);
        }
    }

    private void initInfoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Task info fragment for the left or top pane. It receives the full taskForms list loaded
        // in onCreateActivity.
        taskInfoFragment = TaskFragment.newInstance(xmlSkin, activeTask, true, false, false, false, false, taskForms);

        ft.replace(R.id.taskInfoContainer, taskInfoFragment);
        ft.commit();
    }

    /**
     * Updates the menu first, then puts a new fragment for the chosen id into taskReportContainer,
     * tagged with its class name. In portrait the report container is then brought to the front.
     */
    private void changeFragment(int buttonSelected){
        updateMenu(buttonSelected);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (buttonSelected){
            case CLIENT_FRAGMENT:
                activeFragment = TaskClientFragment.newInstance(this, xmlSkin, activeTask, activeResponse, client);
                break;
            case REPORT_FRAGMENT:
                // The report form starts from the current activeTask and activeResponse, so
                // responses loaded earlier through setResponses decide what it opens with.
                activeFragment = TaskFormNativeFragment.newInstance(xmlSkin, activeTask, activeResponse,false, true, 0, true);
                break;
            case OUTBOX_FRAGMENT:
                activeFragment = OutboxFragment.Companion.newInstance(activeTask);
                break;
            default:
                break;
        }

        ft.replace(R.id.taskReportContainer, activeFragment, activeFragment.getClass().toString());
        ft.commit();
        if(!isOrientationLandscape()) {
            switchPortraitViews(false);
        }
    }

    /**
     * Clears all four selections, then selects the one matching the id, so at most one button is
     * ever selected. An unknown id leaves none selected.
     */
    private void updateMenu(int buttonSelected){
        this.taskTaskButtonSelected = false;
        this.taskTaskButton.setSelected(taskTaskButtonSelected);
        this.taskReportButtonSelected = false;
        this.taskReportButton.setSelected(taskReportButtonSelected);
        this.taskClientButtonSelected = false;
        this.taskClientButton.setSelected(taskClientButtonSelected);
        this.taskOutboxButtonSelected = false;
        this.taskOutboxButton.setSelected(taskOutboxButtonSelected);

        switch (buttonSelected){
            case CLIENT_FRAGMENT:
                this.taskClientButtonSelected = true;
                this.taskClientButton.setSelected(taskClientButtonSelected);
                break;
            case TASK_FRAGMENT:
                this.taskTaskButtonSelected = true;
                this.taskTaskButton.setSelected(taskTaskButtonSelected);
                break;
            case REPORT_FRAGMENT:
                this.taskReportButtonSelected = true;
                this.taskReportButton.setSelected(taskReportButtonSelected);
                break;
            case OUTBOX_FRAGMENT:
                this.taskOutboxButtonSelected = true;
                this.taskOutboxButton.setSelected(taskOutboxButtonSelected);
                break;
        }
    }

    private void updateMenuFromActiveFragment(){
        if(activeFragment!= null) {
            if (activeFragment instanceof TaskFormNativeFragment) {
                updateMenu(REPORT_FRAGMENT);
            } else if (activeFragment instanceof TaskClientFragment) {
                updateMenu(CLIENT_FRAGMENT);
            } else if(activeFragment instanceof OutboxFragment){
                updateMenu(OUTBOX_FRAGMENT);
            }
        }
    }

    @Override
    protected void permissionGranted(String permission) {
        // Permission results matter only to the form fragment; any other pane ignores them.
        if(activeFragment instanceof TaskFormNativeFragment) {
            ((TaskFormNativeFragment) activeFragment).permissionGranted(permission);
        }
    }

    /**
     * A decision action is read from the form fragment only when it is active and the task has
     * reached STATUS_REPORTED; in every other case the "NO_DECISION_ACTION" sentinel is returned.
     */
    private String getDecisionAction(){
        if(activeFragment!= null && activeFragment instanceof TaskFormNativeFragment){
            if(activeTask.getStatusId()== Task.STATUS_REPORTED){
                return  ((TaskFormNativeFragment)activeFragment).getDecisionAction();
            }
        }
        return "NO_DECISION_ACTION";
    }

    /* OVERRIDE TaskFormNativeFragmentInterface ACTIONS */

    @Override
    public void executeAsyncTask(Fragment fragment, String taskName, int position, boolean gpsMap, boolean isDraft, boolean isRefreshing){
        // Forwards to the shared async runner with an empty extra-parameter string.
        executeTasksAsyncTask(fragment, taskName, "", position, gpsMap, isDraft);
    }

    @Override
    public void orderSelected(Order order) {
        LogCp.d(LOG_TAG, "Order selected: "+order.getOrderId());
        goToOrderDetail(order);
    }

    @Override
    public void taskFormReported(TaskForm taskForm) {
        // DECISION IF TASK FORMS HAS NEXT TASK FORM
        int taskFormIndex = activeTask.getTaskForms(0).indexOf(taskForm);
        // Worked case: with 3 forms and the reported form at index 1, the form at index 2 is
        // shown; at index 2 the summary is shown instead. If the form is not in the list, indexOf
        // gives -1 and the form at index 0 is shown.
        if ((taskFormIndex+1) < activeTask.getTaskForms(0).size()){
            // IF TASK FORM HAS NEXT, THEN UPDATE ACTIVE FRAGMENT
            if(activeFragment != null && activeFragment.isVisible()) {
                if (activeFragment instanceof TaskFormNativeFragment) {
                    ((TaskFormNativeFragment) activeFragment).updateTaskForm(activeTask.getTaskForms(0).get(taskFormIndex+1));
                }
            }
        } else {
            // IF NOT HAS NEXT TASK FORM, THEN SHOW SUMMARY OF TASK FORM
            if(activeFragment != null && activeFragment.isVisible()) {
                if (activeFragment instanceof TaskFormNativeFragment) {
                    ((TaskFormNativeFragment) activeFragment).summaryEvent(false);
                }
            }
        }
    }

    @Override
    public void newResponseCreated(Response response) {
        LogCp.d(LOG_TAG, "new Response has been created in TaskFormNativeFragment");
        // Keeps the response created by the form fragment so that later saves, transmissions and
        // the back result refer to it.
        activeResponse = response;
    }

    @Override
    public void previousTaskForm(TaskForm taskForm) {
        // DECISION IF TASK FORMS HAS PREVIOUS TASK FORM
        int taskFormIndex = activeTask.getTaskForms(0).indexOf(taskForm);
        // Worked case: with forms [A, B, C], going back from C removes C, the index becomes 1, the
        // position drops by one, and B is shown. Going back from A (index 0) removes nothing, and
        // the index of -1 leaves everything unchanged.
        if (taskFormIndex > 0){
            // REMOVE CURRENT TASK FORM FROM LIST
            activeTask.getTaskForms(0).remove(taskFormIndex);
        }
        taskFormIndex--;
        if (taskFormIndex >= 0){
            currentTaskFormPosition--;
            // IF TASK FORM HAS PREVIOUS, THEN UPDATE ACTIVE FRAGMENT
            if(activeFragment != null && activeFragment.isVisible()) {
                if (activeFragment instanceof TaskFormNativeFragment) {
                    ((TaskFormNativeFragment) activeFragment).updateTaskForm(activeTask.getTaskForms(0).get(taskFormIndex));
                }
            }
        }
    }

    @Override
    public boolean showBackButton(TaskForm taskForm) {
        int taskFormIndex = activeTask.getTaskForms(0).indexOf(taskForm);
        // The back button is offered for every form after the first; the first form and forms not
        // in the list get none.
        return taskFormIndex > 0;
    }

    @Override
    public void saveActiveResponse(Response response) {
        // Stores the response before serializing it together with the task and sending it to
        // setResponse, whose reply is named 'brasaRex.resultSetResponse'.
        this.activeResponse = response;
        LogCp.d(LOG_TAG, "Saving active response: " + activeResponse.getTaskStatusHistoryId());
        String inputParams = ResponsesJSONParser.responseToJSON(activeResponse,activeTask);
        getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setResponse('" + escapeJsString(inputParams) + "', 'brasaRex.resultSetResponse');");
    }

    @Override
    public String getPositionForResponse() {
        LogCp.d(LOG_TAG, "Getting position for response...");
        return getPosition();
    }

    @Override
    public void createActiveResponseTransmission() {
        // Queues the active response for transmission. It reads activeResponse, so a response must
        // already have been set or created.
        LogCp.d(LOG_TAG, "Creating transmission for: " + activeResponse.getTaskStatusHistoryId());
        String inputParams = ResponsesJSONParser.responseToJSON(activeResponse,activeTask);
        LogCp.d(LOG_TAG, "Parsed response "+inputParams);
        getGlobalFunctions().callJSFunctionNew("TaskModule.sincro.createTransmissionTSH('" + escapeJsString(inputParams) + "', 'brasaRex.resultCreateTransmission');");
    }

    @Override
    public void updateTaskStatusToReported(CpReportableObject cpReportableObject) {
        // Precondition: the reportable object must be a Task, or the cast throws. It replaces
        // activeTask before the status becomes STATUS_REPORTED.
        this.activeTask = (Task) cpReportableObject;
        updateTaskStatus(Task.STATUS_REPORTED, true, true);
    }

    @Override
    public void deleteActiveResponse(Response response) {
        this.activeResponse = response;
        LogCp.d(LOG_TAG, "Deleting active response: " + activeResponse.getTaskStatusHistoryId());
        // Only the response's history id is sent, not the full serialized response.
        getGlobalFunctions().callJSFunctionNew("TaskModule.ws.deleteResponse('" + activeResponse.getTaskStatusHistoryId() + "','brasaRex.resultDeleteResponse')");
    }

    @Override
    public void goToDecisionTaskForm(Decision decision) {
        // Decisions with a form id of 0 or less do not lead to another form.
        if (decision.getTaskFormId() > 0){
            getTaskFormAndRequestFields(decision.getTaskFormId());
        }
    }

    @Override
    public void goToDecisionNewOrder() {
        Order order = new Order();
        // The order's defaults come from the current user, task and response before it is
        // serialized and sent to OrderModule.
        order.setDefaultsFromTaskReport(Order.TYPE_ORDER, getUserID(), activeTask, activeResponse, this);
        final String inputParams = OrdersJSONParser.orderToJSON(order);
        getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder('" + escapeJsString(inputParams) + "', 'brasaRex.resultTaskNewOrder');");
    }

    @Override
    public void goToDecisionHomeCatalog() {
        goToCatalog();
    }

    @Override
    public void resetTaskForms(CpReportableObject cpReportableObject) {
        // Resets navigation to the first form and stores the object's first task form again
        // through setTaskForm(0, ...); a missing first form is only logged.
        currentTaskFormPosition = 0;
        TaskForm taskForm = cpReportableObject.getTaskForm(0);
        if(taskForm!=null) {
            cpReportableObject.setTaskForm(0, taskForm);
        }else {
            LogCp.e(LOG_TAG, "Error retrieving first task form");
        }
    }

    @Override
    public void initTaskFormsForReport(CpReportableObject cpReportableObject) {
        resetTaskForms(cpReportableObject);
    }

    @Override
    public void setResponses(List<Response> responses) {
        LogCp.d(LOG_TAG, "Number of Responses: " + responses.size());
        // Worked cases: a recurrent task keeps the list but always starts with a null response, so
        // a new one is created; 0 responses leave none active; exactly 1 becomes the active
        // response; 2 or more on a non-recurrent task leave none active and log an error.
        if(activeTask.isRecurrent()){
            LogCp.d(LOG_TAG, "Task is recurrent, entering with a new response!");
            this.activeResponse = null;
            activeTask.setResponses(0,responses);
        } else if (responses.isEmpty()) {
            LogCp.d(LOG_TAG, "Given task has no responses!");
            this.activeResponse = null;
        } else if(responses.size() == 1){
            LogCp.d(LOG_TAG, "Opening TaskFormFragment with response: " + responses.get(0).getTaskStatusHistoryId());
            activeTask.setResponses(0, responses);
            this.activeResponse = responses.get(0);
        } else {
            LogCp.e(LOG_TAG, "A non regular task, nor recurrent could not have more than one response!");
            this.activeResponse = null;
        }
    }

    @Override
    public void setResponse(Response response) {
        // After a successful save the stored response is refreshed and the user sees a toast; only
        // a visible form fragment receives the new response.
        super.setResponse(response);
        this.activeResponse = response;
        Toast.makeText(this, getResources().getString(R.string.saved_correctly), Toast.LENGTH_SHORT).show();
        if(activeFragment !=null && activeFragment.isVisible()) {
            if(activeFragment instanceof TaskFormNativeFragment) {
                ((TaskFormNativeFragment) activeFragment).setActiveResponse(response);
            }
        }
    }

    /**
     * Searches taskForms for the decision's form id and uses the first match. The position is
     * raised before the fields request because setTaskFormFields stores the reply at
     * currentTaskFormPosition.
     */
    private void getTaskFormAndRequestFields(long taskFormId) {
        LogCp.d(LOG_TAG, "Looking for task form: " + taskFormId);
        TaskForm taskForm = null;
        for (TaskForm item : taskForms) {
            if (item.getTaskFormId() == taskFormId) {
                taskForm = item;
                break;
            }
        }
        if(taskForm != null){
            LogCp.d(LOG_TAG, "Task form found: "+taskForm.getTaskFormId());
            currentTaskFormPosition++;
            activeTask.addTaskForm(0, taskForm);
            requestTaskFormFields(taskForm.getTaskFormId(),activeTask.getTaskId());
        } else {
            LogCp.e(LOG_TAG, "Decision task form not found");
        }
    }

    /**
     * Sends the form and task ids as JSON to FieldModule, whose reply is named
     * 'brasaRex.resultGetFields'. If put throws, the exception is printed and whatever was added
     * so far is sent.
     */
    private void requestTaskFormFields(int taskFormId, long taskId) {
        JSONObject datos = new JSONObject();
        try {
            datos.put("task_form_id", taskFormId);
            datos.put("task_id", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGlobalFunctions().callJSFunctionNew("FieldModule.ws.getFields('" + escapeJsString(datos.toString()) + "', 'brasaRex.resultGetFields');");
    }

    /**
     * Makes a value fit inside the single-quoted JavaScript literals built in this class.
     * Backslashes are doubled first so that the backslashes added by the later replacements are
     * not doubled again. Worked case: it's becomes it\'s. Line feeds, carriage returns and the
     * Unicode line and paragraph separators, all of which end a JavaScript string literal, become
     * escape sequences. Null is returned unchanged.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace(String.valueOf((char) 0x2028), "\\" + "u2028")
                .replace(String.valueOf((char) 0x2029), "\\" + "u2029");
    }

    @Override
    public void setTaskFormFields(List<Field> fields) {
        // Stores the fields on the form at currentTaskFormPosition, which earlier steps (onCreate
        // at 0, getTaskFormAndRequestFields raising it) have set to the form that was requested.
        activeTask.getTaskForms(0).get(currentTaskFormPosition).setFields(fields);
        if(initFragments) {
            initFragments = false;
            initFragments();
        } else {
            if(activeFragment !=null && activeFragment.isVisible()) {
                if(activeFragment instanceof TaskFormNativeFragment) {
                    ((TaskFormNativeFragment) activeFragment).updateTaskForm(activeTask.getTaskForms(0).get(currentTaskFormPosition));
                }
            }
        }
    }

    @Override
    public void resultDeleteResponse() {
        // The deletion result is passed only to a visible form fragment; otherwise it is logged as
        // an error.
        super.resultDeleteResponse();
        if(activeFragment !=null && activeFragment.isVisible()) {
            if(activeFragment instanceof TaskFormNativeFragment) {
                ((TaskFormNativeFragment) activeFragment).responseDeleted();
                return;
            }
        }
        LogCp.e(LOG_TAG, "taskFormNativeFragment is not visible or null");
    }

    @Override
    public void transmissionCreated(){
        // Same routing rule as resultDeleteResponse: only a visible form fragment receives the
        // transmission result.
        super.transmissionCreated();
        if(activeFragment !=null && activeFragment.isVisible()) {
            if(activeFragment instanceof TaskFormNativeFragment) {
                ((TaskFormNativeFragment) activeFragment).transmissionCreated();
                return;
            }
        }
        LogCp.e(LOG_TAG, "taskFormNativeFragment is not visible or null");
    }

    @Override
    public void taskSaved(Task task) {
        super.taskSaved(task);
        if(activeFragment !=null && activeFragment.isVisible()) {
            if(activeFragment instanceof TaskFormNativeFragment) {
                ((TaskFormNativeFragment) activeFragment).taskSaved();
            }
        }
        // Once the task is reported, a plain report deselects the client, and the log marks that
        // as where the activity finishes. A pending decision action leaves through onBackPressed
        // instead, so the action goes back to the caller.
        if(activeTask.getStatusId()==Task.STATUS_REPORTED){
            LogCp.d(LOG_TAG, "Task reported!");
            if(getDecisionAction()=="NO_DECISION_ACTION") {
                LogCp.d(LOG_TAG, "Finishing activity on deselecting client callback");
                unSelectClient();
            } else {
                LogCp.d(LOG_TAG, "Finishing activity without deselecting client due to decision action");
                onBackPressed();
            }
        }
    }

    @Override
    public ClientObject getClientObject() {
        // Null until resultClient receives a client with a non-zero id.
        return client;
    }


    /* PRIVATE METHODS */

    private void setXmlSkinStyles() {
        // set top bar background from xmlSkin
        setTopBarStyleFromXmlSkin();
    }

    /**
     * The profile colour from the skin becomes the button tint and the menu background. When the
     * skin has no profile colour, mainColor stays 0, and styling is skipped only when the white
     * resource is also 0.
     */
    private void setTopBarStyleFromXmlSkin() {
        int white = getResources().getColor(R.color.white);
        int mainColor = 0;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = rgbaToColor(xmlSkin.getModuleProfileColor());
        }

        if (mainColor != 0 || white != 0) {

            //            TASK
            paintStateListTextView(taskTaskButton, mainColor, mainColor, white);
            // Each button gets its active icon for the first two states, then a disabled and a
            // normal icon. The task button reuses its normal icon as the disabled one.
            paintStateListDrawableTop(taskTaskButton,
                    getResources().getDrawable(R.drawable.ic_task_info_active),
                    getResources().getDrawable(R.drawable.ic_task_info_active),
                    getResources().getDrawable(R.drawable.ic_task_info_normal),
                    getResources().getDrawable(R.drawable.ic_task_info_normal),
                    mainColor, mainColor, 0, white);
            //            CLIENT
            paintStateListTextView(taskClientButton, mainColor, mainColor, white);
            paintStateListDrawableTop(taskClientButton,
                    getResources().getDrawable(R.drawable.ic_client_identification_active),
                    getResources().getDrawable(R.drawable.ic_client_identification_active),
                    getResources().getDrawable(R.drawable.ic_client_identification_disabled),
                    getResources().getDrawable(R.drawable.ic_client_identification_normal),
                    mainColor, mainColor, 0, white);
            //            FORM
            paintStateListTextView(taskReportButton, mainColor, mainColor, white);
            paintStateListDrawableTop(taskReportButton,
                    getResources().getDrawable(R.drawable.ic_task_report_form_active),
                    getResources().getDrawable(R.drawable.ic_task_report_form_active),
                    getResources().getDrawable(R.drawable.ic_task_report_form_disabled),
                    getResources().getDrawable(R.drawable.ic_task_report_form_normal),
                    mainColor, mainColor, 0, white);
//            OUTBOX
            paintStateListTextView(taskOutboxButton, mainColor, mainColor, white);
            paintStateListDrawableTop(taskOutboxButton,
                    getResources().getDrawable(R.drawable.ic_task_report_outbox_active),
                    getResources().getDrawable(R.drawable.ic_task_report_outbox_active),
                    getResources().getDrawable(R.drawable.ic_task_report_outbox_disabled),
                    getResources().getDrawable(R.drawable.ic_task_report_outbox_normal),
                    mainColor, mainColor, 0, white
            );

            menuFonts();
            // The menu bar background uses the same profile colour as the button tints.
            findViewById(R.id.menuLayout).setBackgroundColor(mainColor);

        }
    }

    //    TASK CLIENT FRAGMENT =========================================================================
    @Override
    public void getContentTypeNotes(){
        getGlobalFunctions().callJSFunctionNew("NoteModule.ws.getContentTypeNotes('brasaRex.resultContentTypeNotes')");
    }

    @Override
    public void saveNote(Note note, String contentType, long contentId){
        // Serializes the note for the "client" context with the given content id and type before
        // sending it to NoteModule.
        String inputParams = NotesGsonParser.noteToJson("client", note, contentId, contentType);
        getGlobalFunctions().callJSFunctionNew("NoteModule.ws.setNoteClient('" + escapeJsString(inputParams) + "','brasaRex.resultNewClientNote');");
    }

    @Override
    public void addContentTypeNotes(List<NoteContentType> listNotes){
        super.addContentTypeNotes(listNotes);
        // The note content types are used only by the client pane; instanceof is false for a null
        // fragment, so no separate null check is needed.
        if(activeFragment!=null && activeFragment instanceof TaskClientFragment){
            ((TaskClientFragment)activeFragment).addContentTypeNotes(listNotes);
        }
    }

    @Override
    public void getClientSegmentation() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");
    }

    @Override
    public void saveClient(ClientObject client) {
        LogCp.d(LOG_TAG, "Saving Client with name: "+client.getName());
        String inputParams = ClientsJSONParser.clientToJSON(client, this);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient('" + escapeJsString(inputParams) + "','brasaRex.resultSaveClient');");
    }

    @Override
    public boolean isFieldHidden(String section, String fieldCode, boolean defaultValue) {
        // The visibility, format and label queries all delegate to the "TASKS" module
        // configuration loaded in onCreate.
        return taskConfigurations.isFieldHidden(section, fieldCode, defaultValue);
    }

    @Override
    public boolean isSectionHidden(String section, boolean defaultValue) {
        return taskConfigurations.isSectionHidden(section, defaultValue);
    }

    @Override
    public String getFieldFormat(String section, String fieldCode) {
        return taskConfigurations.getFieldFormat(section, fieldCode);
    }

    @Override
    public String getSectionLabel(String section, String defaultValue) {
        return taskConfigurations.getSectionLabel(section, defaultValue);
    }

    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypes) {
        super.resultGetClientSegmentation(clientTypes);
        if(activeFragment!=null && activeFragment instanceof TaskClientFragment){
            ((TaskClientFragment)activeFragment).setClientTypes(clientTypes);
        }
    }

    @Override
    public void executeAsyncTask(Fragment frag, String taskName, boolean gpsMap) {
        // The short overload always starts at position 0 and is never a draft.
        executeTasksAsyncTask(frag, taskName, "", 0, gpsMap,false);
    }

    /**
     * List results go to whichever of the client or outbox panes is active; any other pane ignores
     * them.
     */
    public void addListElements(ArrayList<BrasaRexObject> elementos) {
        if(activeFragment instanceof TaskClientFragment){
            ((TaskClientFragment)activeFragment).addListElements(elementos);
        } else if(activeFragment instanceof OutboxFragment) {
            ((OutboxFragment)activeFragment).addListElements(elementos);
        }
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> cpProductsObjectList, OrderTotals orderTotals, int errorCode) {
        super.resultUpdateProductUnits(cpProductsObjectList, orderTotals, errorCode);
        // Product unit updates reach only a visible client pane; the superclass handles them first
        // in every case.
        if(activeFragment!=null && activeFragment.isVisible()){
            if(activeFragment instanceof TaskClientFragment) {
                ((TaskClientFragment) activeFragment).updateProductUnits(cpProductsObjectList);
            }
        }
    }

    public void setTotalSearchResults(int totalSearchResults) {
        if(activeFragment!=null && activeFragment.isVisible()){
            if(activeFragment instanceof TaskClientFragment) {
                ((TaskClientFragment) activeFragment).setTotalSearchResults(totalSearchResults);
            }
        }
    }

    @Override
    public void setOutboxItemsCount(int outboxItemsCount) {
        // The outbox count and the portfolio tracking info are forwarded to the outbox pane even
        // when it is not visible.
        if(activeFragment instanceof OutboxFragment){
            ((OutboxFragment)activeFragment).setTotalOutboxItemsCount(outboxItemsCount);
        }
    }

    @Override
    public void resultGetPortfolioTrackingInfo(PortfolioTrackingInfo response) {
        if(activeFragment instanceof OutboxFragment){
            ((OutboxFragment)activeFragment).resultGetPortfolioTrackingInfo(response);
        }
    }

    public void resultCancelReserve(OrderLine orderLineCanceled) {
        if(activeFragment!=null && activeFragment.isVisible()) {
            if(activeFragment instanceof TaskClientFragment) {
                ((TaskClientFragment) activeFragment).resultCancelReserve(orderLineCanceled);
            }
        }
    }

    @Override
    public void resultUpdateProductUnitsFailed(int errorCode){
        if(activeFragment instanceof TaskClientFragment) {
            ((TaskClientFragment) activeFragment).updateProductUnitsFailed();
        }
    }

    public void setOrders(List<BrasaRexObject> listOrdersCommitted, List<BrasaRexObject> listOrdersServicing, Map<String, Double> mLegalApproved, String called4From, String thisMonth){
        // Order lists and counts are meant for the form fragment and are dropped while another
        // pane is active.
        if(activeFragment!=null && activeFragment instanceof TaskFormNativeFragment){
            ((TaskFormNativeFragment) activeFragment).setOrders(listOrdersCommitted, listOrdersServicing, mLegalApproved, called4From, thisMonth);
        }
    }

    public void setOrdersCount(int ordersCount){
        if(activeFragment!=null && activeFragment instanceof TaskFormNativeFragment){
            ((TaskFormNativeFragment) activeFragment).setTotalSearchResults(ordersCount);
        }
    }

    @Override
    public void taskDataChanged(){}

    @Override
    public boolean isClientNotRegularReport() {
        return false;
    }

    @Override
    public void reportTask(){}

    @Override
    public void localize(Task task){}

    @Override
    public void showMapEvent(Task task){}

    @Override
    public void showTaskFragment(boolean isScrolling){}

    @Override
    public void assignClientToTask() {}

    @Override
    public void assignAddressToTask() {}

    @Override
    public void assignContactToTask() {}

    @Override
    public void taskSaved(){}

    @Override
    public void executeAsyncTask(String taskName){
        //Do Nothing, not needed
    }

    @Override
    public boolean isProjectTask() {
        return false;
    }

}
