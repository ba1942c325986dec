/*
 * Base activity for the task screens that holds the active task, route and response, the task and
 * response filters, and the task forms. Methods such as createTask, getTask, updateTaskStatus and
 * getResponses first set activeTask or a filter and then call executeTasksAsyncTask with an action
 * string; results come back through the listener methods, most of which are empty hooks for
 * subclasses. Geocode jobs are kept in a list so onDestroy can cancel those still running, and
 * geocodeFinished removes each one when it ends. onCreate must run before any of these methods,
 * because it creates the filters and lists they use.
 */
package com.brasarex.library.activities.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.ResponsesFilter;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.GeocodeAsyncTask;
import com.brasarex.library.view.asynctasks.InverseGeocodeAsyncTask;
import com.brasarex.library.view.asynctasks.TasksAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class TasksActivity extends MyActivity implements TasksAsyncTask.TasksAsyncTaskListener {

	private static final String LOG_TAG = "TasksActivity";

	public static final int PAGE_SIZE = 50;

	public static final String INTENT_EXTRA_TASKS_FILTER = "tasksFilter";

	public static final String INTENT_EXTRA_FILTER_TYPE = "type";

	/**
	 * Action names passed as the action argument of TasksAsyncTask to pick which operation it
	 * runs.
	 */
	public static final String NEW_TASK = "newTask";
	public static final String SAVE_TASKS = "saveTasks";
	public static final String SYNCHRO_TASKS = "synchroTasks";
	public static final String GET_TASKS = "getTasks";
	public static final String GET_TASK = "getTask";
	public static final String GET_TASK_CLIENT = "getTaskClient";
	public static final String SET_TASK = "setTask";
	public static final String GET_RESPONSES = "getResponses";
	public static final String DEL_RESPONSE = "removeResponse";
	public static final String SET_SIGNATURE = "setSignature";
	public static final String DEL_TASK = "delTask";
	public static final String INTENT_EXTRA_RESPONSE = "response";
	public static final String INTENT_EXTRA_QR_RESULT = "qrResult";
	public static final String INTENT_EXTRA_FIELD_ID = "fieldId";
	public static final String INTENT_EXTRA_NEW_SUB_TASK = "newSubTask";
	public static final String INTENT_EXTRA_TASK = "task";
	public static final String INTENT_EXTRA_DECISION_ACTION = "intentExtraDecisionAction";
	public static final String INTENT_EXTRA_ROUTE = "intentExtraRoute";
	public static final String INTENT_EXTRA_TASK_FORMS = "taskForms";
	public static final String INTENT_EXTRA_REFRESH_ON_NEW_INTENT = "refreshOnNewIntent";

	// Fragment TAGs
	public static final String FORM_FRAGMENT_TAG = "formFragment";
	public static final String MAP_FRAGMENT_TAG = "mapFragment";
	public static final String CHARTS_FRAGMENT_TAG = "chartsFragment";

	/**
	 * Passed to Task.setDefaultValues when createTask builds a new task.
	 */
	protected List<TaskForm> taskForms;

	protected Task activeTask;
	protected Route activeRoute;
	protected Response activeResponse;

	protected TasksFilter tasksFilter;
	protected ResponsesFilter responsesFilter;

	/**
	 * Holds only the most recently started task; each call to executeTasksAsyncTask overwrites the
	 * earlier reference.
	 */
	protected TasksAsyncTask asyncTask;

	// Geocode async tasks
	protected List<GeocodeAsyncTask> geocodeAsyncTasks;
	private String fileId;
	private Field field;
	private String typeId;
	private String id_2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filters and lists are built here; methods called before onCreate would find them null.
		tasksFilter = new TasksFilter(this);
		responsesFilter = new ResponsesFilter(ResponsesFilter.PROFILE_DEFAULT);
		taskForms = new ArrayList<TaskForm>();

		// Init geocode async tasks
		geocodeAsyncTasks = new ArrayList<GeocodeAsyncTask>();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel geocode async tasks (if running)
		for (GeocodeAsyncTask geocodeAsyncTask : geocodeAsyncTasks) {
			// Only jobs in the RUNNING state are cancelled; PENDING or FINISHED ones are left
			// untouched, and cancel(true) may interrupt the worker thread.
			if (geocodeAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				geocodeAsyncTask.cancel(true);
			}
		}
	}

	@Override
	protected boolean hasChangeOrientationEnabled() {
		return isConfigScreenOrientationSensor();
	}

	@Override
	protected int getModuleCurrentOrientation(int initOrientation) {
		// Reads the saved orientation from the "tasks_settings" file and falls back to
		// initOrientation when the key has never been written.
		SharedPreferences prefs = getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);
		return prefs.getInt("tasks_current_orientation", initOrientation);
	}

	protected void createTask(ClientObject client) {
		// Both the PORTFOLIO module and the resource flag must be true; in that case no Task is
		// created, and the client is only made active before going to portfolios.
		if (hasModule("PORTFOLIO") && getResources().getBoolean(R.bool.create_portfolio_business_visit_task)) {
			// Activate client and go to Portfolios
			setActiveClient(client);
			goToPortfolios(1);
		} else {
			// Create new Task
			activeTask = new Task();
			activeTask.setDefaultValues(this, getUserID(), client, getActiveRoute(), getPosition(), taskForms, 0);
			// No fragment, an empty actionPerformed and page 0; the progress dialog is shown, and
			// the task is not cancelable.
			executeTasksAsyncTask(null, NEW_TASK, "", 0, true, false);
		}
	}

	protected void getTask(int taskId) {
		LogCp.d(LOG_TAG, "Getting task with ID: " + taskId);
		// Only the ID is set here; the GET_TASK action is left to fill in the rest.
		activeTask = new Task(taskId);
		executeTasksAsyncTask(null, GET_TASK, "", 0, true, false);
	}

	protected boolean updateTaskStatus(int taskStatusTypeId, boolean persistChanges, boolean saveNewAddressFromResponse) {

		boolean taskUpdated = false;

		// Returns false with nothing changed when there is no task or the status is already the
		// requested one, e.g. asking for status 3 on a task already at 3.
		if (activeTask == null || activeTask.getStatusId() == taskStatusTypeId) {
			LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
		} else {

			LogCp.d(LOG_TAG, "Changing task status to: " + taskStatusTypeId);
			activeTask.setStatusId(taskStatusTypeId);

			// With persistChanges false, the status changes only in memory, yet the method still
			// returns true.
			if (persistChanges) {
				// saveNewAddressFromResponse is passed in the position of the cancelable parameter
				// of executeTasksAsyncTask.
				executeTasksAsyncTask(null, SET_TASK, "", 0, true, saveNewAddressFromResponse);
			}

			taskUpdated = true;
		}

		return taskUpdated;
	}

	protected void getResponses() {

		if (activeTask != null) {
			LogCp.d(LOG_TAG, "Getting active task responses...");
			// The task ID is written into the shared responsesFilter before the async task starts.
			responsesFilter.setTaskId(activeTask.getTaskId());
			executeTasksAsyncTask(null, GET_RESPONSES, "", 0, true, false);
		} else {
			LogCp.w(LOG_TAG, "No activeTask to get responses!");
		}
	}

	public void executeTasksAsyncTask(Fragment fragmentForProgressDialog, String action, String actionPerformed, int page, boolean showProgressDialog, boolean cancelable) {
		// When the activity is finishing, nothing is started and no callback will follow.
		if (!isFinishing()) {
			// The current activeTask, activeResponse and active client references are captured at
			// construction, so reassigning those fields later does not change what this task
			// holds.
			asyncTask = new TasksAsyncTask(fragmentForProgressDialog, this, getGlobalFunctions(), activeTask, activeResponse, getActiveClient(), action, actionPerformed, page, showProgressDialog, cancelable);
			// AsyncTask.execute runs tasks one after another on the serial executor, unlike the
			// geocode jobs below, which use the thread pool.
			asyncTask.execute();
		} else {
			LogCp.d(LOG_TAG, "executeTasksAsyncTask not done - Activity is finishing");
		}
	}

	@Override
	public void taskSaved(Task taskUpdated) {
		// activeTask must be non-null here, because update is called on it without a check.
		super.taskSaved(taskUpdated);
		// Refresh default route planner
		GlobalState.getBus().post(new Events.RefreshRoutePlanner(true));
		// Update local task - now the task id should be defined
		activeTask.update(taskUpdated);
		// Notify user
		Toast.makeText(this, getResources().getString(R.string.task_saved_message), Toast.LENGTH_SHORT).show();
	}

	public void updateTaskForm(TaskForm taskForm) {
		if (activeTask != null) {
			// Replaces the form at index 0 only.
			activeTask.setTaskForm(0, taskForm);
		} else {
			LogCp.w(LOG_TAG, "activeTask is null!");
		}
	}

	public void updateTaskStatusHistoryId(long taskStatusHistoryId) {
		// Does nothing when there is no active response.
		if (activeResponse != null) {
			activeResponse.setTaskStatusHistoryId(taskStatusHistoryId);
		}
	}

	public void setTasks(ArrayList<BrasaRexObject> cpObjects) {
		// Override
	}

	public void setTasksCount(int tasksCount) {
		// Override
	}

	public void setResponsesCount(int responsesCount) {
		// Override
	}

	public void setResponses(List<Response> responses) {
		// Override
	}

	public void tasksSaved() {
		// Override
	}

	public void tasksSynchronized(boolean showProgressDialog) {
		// Override
	}

	@Override
	public void asyncTaskFinished(String action) {
		// Override
	}

	@Override
	public void asyncTaskCanceled(String action) {
		// Override
	}

	public void signatureSetted() {
		// Override
	}

	/**
	 * Delegates to setActiveResponse, so subclasses overriding this keep the same effect only if
	 * they call super.
	 */
	public void setResponse(Response response) {
		setActiveResponse(response);
	}

	public void transmissionCreated() {
		// Override
	}

	public void taskReported(final long taskReportId) {
		// Override
	}

	public void previousReportClicked(final Long taskReportId) {
		// Override
	}

	protected void qrReadResponse(final String qrCodeData, final String qrCodeType) {
		// Override
	}

	public void openQrReader(final String decisionAction) {
		// Override
	}

	public void confirmTaskReport() {
		// Override
	}

	/**
	 * Returns null unless a subclass overrides it, so callers must handle null.
	 */
	public WebView getPhotoWebView() {
		// Override
		return null;
	}

	public void setTaskFormFields(List<Field> taskFormFields) {
		// Override
	}

	/**
	 * The field is cleared and then replaced with an empty Response, so activeResponse is never
	 * left null afterwards.
	 */
	public void resultDeleteResponse() {
		this.activeResponse = null;
		// Reset activeResponse
		setActiveResponse(new Response());
		// Only non-recurrent, non-regular tasks go back to in-progress, and that change is
		// persisted through SET_TASK.
		if (activeTask != null && !activeTask.isRecurrent() && !activeTask.isRegular()) {
			updateTaskStatus(Task.STATUS_IN_PROGRESS, true, false);
		}
	}

	public void resultClient(ClientObject client) {
		//override
	}

	@Override
	public boolean clientSaved(ClientObject clientUpdated) {
		// The toast shows only when the parent reports a save; the parent's result is returned
		// unchanged.
		if (super.clientSaved(clientUpdated)) {
			Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void addressSaved(Address addressUpdated) {
		super.addressSaved(addressUpdated);
		// Shown after every call to the parent, with no check of its outcome.
		Toast.makeText(this, R.string.address_saved_message, Toast.LENGTH_LONG).show();
	}

	protected void performGeocode(List<BrasaRexObject> dbObjectsToGeocode) {
		LogCp.d(LOG_TAG, "Starting geocode...");
		GeocodeAsyncTask geocodeAsyncTask = new GeocodeAsyncTask(this, getGlobalFunctions(), dbObjectsToGeocode);
		// executeOnExecutor returns the same task, which is stored so onDestroy can cancel it; the
		// thread pool lets several geocode jobs run in parallel.
		geocodeAsyncTasks.add((GeocodeAsyncTask) geocodeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
	}

	public void geocodeFinished(List<BrasaRexObject> geocodedElements, GeocodeAsyncTask geocodeAsyncTask) {
		LogCp.d(LOG_TAG, "Geocode finished.");
		// Remove current geocodeAsyncTask
		geocodeAsyncTasks.remove(geocodeAsyncTask);
	}

	protected void performInverseGeocode(Object object) {
		LogCp.d(LOG_TAG, "Starting geocode.");
		// Inverse geocode jobs are not tracked, so onDestroy does not cancel them.
		new InverseGeocodeAsyncTask(this, object).execute();
	}

	public void inverseGeocodeFinished(Object object) {
		LogCp.d(LOG_TAG, "Inverse Geocode finished.");
	}

	/**********************************************************************************************************************************************************************/
	/* Getters & Setters */
	/**********************************************************************************************************************************************************************/

	public TasksFilter getTasksFilter() {
		return tasksFilter;
	}

	public void setTasksFilter(TasksFilter tasksFilter) {
		this.tasksFilter = tasksFilter;
	}

	public ResponsesFilter getResponsesFilter() {
		return responsesFilter;
	}

	public void setResponsesFilter(ResponsesFilter responsesFilter) {
		this.responsesFilter = responsesFilter;
	}
}
