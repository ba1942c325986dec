/*
 * The constructor takes the activity's shared progress dialog and a Handler. onPreExecute arms the
 * timeout, clears the activity's finished flag, sends the JS call for the action and shows the
 * dialog. doInBackground sleeps until that flag turns true. onPostExecute or onCancelled then
 * dismisses the dialog and reports the action to the listener. The flag lives on the activity, so
 * two tasks running at once would share it.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.ClientsListFragment;
import com.brasarex.library.fragments.OutboxListFragment;
import com.brasarex.library.fragments.ReserveListFragment;
import com.brasarex.library.fragments.SelectionOrdersListFragment;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.TasksGsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one JS call, chosen by the action, from onPreExecute, then polls activity.isTaskFinished()
 * in the background until the JS callback named in the call sets it. Serves the tasks screens
 * (TasksActivity and its fragments) and the client search of PortfolioManager. A delayed runnable
 * cancels the wait if the callback never comes.
 */
public class TasksAsyncTask extends AsyncTask<String, String, String> {
    private static final String LOG_TAG = "TasksAsyncTask";

    /**
     * In milliseconds, as used by postDelayed: 20000 ms is 20 seconds.
     */
    private static final int ASYNC_TASK_TIME_OUT = 20000;
    /**
     * Rows per page for the fragment lists. The offset is page × 25, so page 2 starts at row 50.
     * GET_TASKS uses TasksActivity.PAGE_SIZE instead.
     */
    private static final int LIST_PAGE_SIZE = 25;

    public interface TasksAsyncTaskListener {
        void asyncTaskFinished(String action);

        void asyncTaskCanceled(String action);
    }

    /**
     * The listener is the activity itself. It gets the action string back so it can tell which
     * request ended.
     */
    private TasksAsyncTaskListener listener;

    MyActivity activity;
    Fragment fragment;
    GlobalFunctions globalFunctions;
    Task task;
    Response response;
    ClientObject client;
    String action;
    String actionPerformed;
    /**
     * Only GET_TASKS reads this page number; the other list actions take the page from their
     * fragment.
     */
    int page;
    boolean showProgressDialog;
    boolean cancelable;
    /**
     * The activity's shared dialog, which may be null. Both showing and dismissing check for null.
     */
    ProgressDialog dialogLoading;
    private Handler handler;
    private Runnable runnable;
    /**
     * Self reference so the anonymous timeout Runnable can query and cancel this task.
     */
    TasksAsyncTask asyncTask = this;

    /**
     * The activity must implement TasksAsyncTaskListener, or this constructor throws
     * ClassCastException.
     */
    public TasksAsyncTask(Fragment fragment, MyActivity activity, GlobalFunctions globalFunctions, Task task, Response response, ClientObject client, String action, String actionPerformed, int page, boolean showProgressDialog, boolean cancelable) {
        if (activity instanceof TasksAsyncTaskListener) {
            listener = (TasksAsyncTaskListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().toString()
                    + " must implement " + TasksAsyncTaskListener.class.toString());
        }
        this.fragment = fragment;
        this.activity = activity;
        this.globalFunctions = globalFunctions;
        this.task = task;
        this.response = response;
        this.client = client;
        this.action = action;
        this.actionPerformed = actionPerformed;
        this.page = page;
        this.showProgressDialog = showProgressDialog;
        this.cancelable = cancelable;
        // The dialog is fetched once here, so a later change of the activity's dialog is not seen
        // by this task.
        this.dialogLoading = this.activity.getProgressDialog();
        // new Handler() binds to the looper of the thread running this constructor; the timeout
        // Runnable runs on that thread.
        handler = new Handler();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        runnable = () -> {
            // The timeout acts only while the task is still running. After a normal finish,
            // onPostExecute has already removed it.
            if (asyncTask.getStatus() == Status.RUNNING) {
                asyncTask.cancel(true);
                Toast.makeText(activity, activity.getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
            }
        };
        // The timeout is posted before any branch, including the unknown-action branch that
        // returns early. onPostExecute removes it in every finish path.
        handler.postDelayed(runnable, ASYNC_TASK_TIME_OUT);

        // The flag is reset before any JS call so that the poll waits for this call's result.
        activity.setTaskFinished(false);
        // This default message stays for the branches that set none: NEW_TASK, getReserve,
        // newReserveOrder, getOutboxItems and 32.
        String message = activity.getString(R.string.loading);

        if (action.equals(TasksActivity.GET_TASKS)) {
            message = activity.getString(R.string.loading_tasks);
            // The offset counts rows, not pages: page × PAGE_SIZE.
            int offset = page * TasksActivity.PAGE_SIZE;
            LogCp.d(LOG_TAG, "Getting tasks with offset: " + offset);
            String tasksFilter = ((TasksActivity) activity).getTasksFilter().toJsonString();
            // JSONObject.quote turns the filter JSON into a quoted, escaped JS string literal. The
            // two trailing names are the JS paths that receive the result list and the total
            // count.
            globalFunctions.callJSFunctionNew("TaskModule.ws.getTasks(" + JSONObject.quote(tasksFilter) + "," + offset + ","
                    + TasksActivity.PAGE_SIZE + ", 'brasaRex.resultGetTasks','brasaRex.resultTasksCount');");

        } else if (action.equals(TasksActivity.NEW_TASK)) {
            LogCp.d(LOG_TAG, "Creating Task!");
            String jsonString = TasksGsonParser.taskToJSON(task);
            globalFunctions.callJSFunctionNew("TaskModule.ws.setTask(" + JSONObject.quote(jsonString) + ",'brasaRex.resultNewTask');");

        } else if (action.equals(TasksActivity.SET_TASK)) {
            message = activity.getString(R.string.saving);
            LogCp.d(LOG_TAG, "Saving task: " + task.getTaskId());
            String jsonString = TasksGsonParser.taskToJSON(task);
            globalFunctions.callJSFunctionNew("TaskModule.ws.setTask(" + JSONObject.quote(jsonString) + ", 'brasaRex.resultSetTask');");

        } else if (action.equals(TasksActivity.DEL_TASK)) {
            message = activity.getString(R.string.deleting_item);
            globalFunctions.callJSFunctionNew("TaskModule.ws.deleteTask('" + task.getTaskId() + "', 'brasaRex.resultDeleteTask');");

        } else if (action.equals(TasksActivity.GET_RESPONSES)) {
            message = activity.getString(R.string.loading_responses);
            String responsesFilter = ((TasksActivity) activity).getResponsesFilter().toJsonString();
            globalFunctions.callJSFunctionNew("TaskModule.ws.getResponsesPro(" + JSONObject.quote(responsesFilter)
                    + ", 'brasaRex.resultGetResponsesPro', 'brasaRex.resultGetResponsesProCount');");

        } else if (action.equals(TasksActivity.GET_TASK_CLIENT)) {
            message = activity.getString(R.string.loading_client_info);
            LogCp.d(LOG_TAG, "Getting client of task: " + task.getClientId());
            globalFunctions.callJSFunctionNew("ClientModule.ws.getClient('" + task.getClientId() + "', 'brasaRex.resultTasksClient');");

        } else if (action.equals("clients") || action.equals("addresses") || action.equals("contacts")) {
            // Client search of the client selector (ClientsListFragment)
            String clientsFilters = ((ClientsListFragment) fragment).getClientsFilter().toJsonString();
            // The fragment's page is used here, and its list scrolling is locked until dismiss()
            // restores it.
            int offset = ((ClientsListFragment) fragment).getCurrentPage() * LIST_PAGE_SIZE;
            ((ClientsListFragment) fragment).setScrollEnabled(false);
            LogCp.d(LOG_TAG, "Getting " + action + " with offset: " + offset);
            String view = "client";
            String function = "getClients";
            String callback = "resultTasksClients";
            if (action.equals("addresses")) {
                message = activity.getString(R.string.loading_addresses);
                view = "address";
                function = "getClientsAddress";
                callback = "resultTasksAddresses";
            } else if (action.equals("contacts")) {
                message = activity.getString(R.string.loading_contacts);
                view = "contact";
                function = "getClientsContact";
                callback = "resultTasksContacts";
            } else {
                message = activity.getString(R.string.loading_clients);
            }
            // The view selection is issued before the query, so the core receives the
            // client/address/contact choice first.
            globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','" + view + "');");
            globalFunctions.callJSFunctionNew("ClientModule.ws." + function + "(" + JSONObject.quote(clientsFilters) + "," + offset + ", "
                    + LIST_PAGE_SIZE + ", 'brasaRex." + callback + "', 'brasaRex.resultTasksClientsCount');");

        } else if (action.equals("getReserve")) {
            globalFunctions.callJSFunctionNew("OrderModule.ws.getReservation(" +
                    ((ReserveListFragment) fragment).getClientId() + ", 'brasaRex.resultReserveProducts');");

        } else if (action.equals("newReserveOrder")) {
            Order order = new Order();
            // The order defaults are built from the task, its response and the user id.
            order.setDefaultsFromTaskReport(14, activity.getUserID(), task, response, activity);
            globalFunctions.callJSFunctionNew("OrderModule.ws.setOrder(" + JSONObject.quote(OrdersJSONParser.orderToJSON(order)) + ", 'brasaRex.resultTaskNewOrder');");
            // resultTaskNewOrder opens the orders screen and reports no finish.
            activity.setTaskFinished(true);

        } else if (action.equals("getOrders")) {
            message = activity.getString(R.string.loading_orders);
            int offset = ((SelectionOrdersListFragment) fragment).getCurrentPage() * LIST_PAGE_SIZE;
            String filterJson = ((SelectionOrdersListFragment) fragment).getOrdersFilter().toJsonString();
            // Unlike the other branches, the filter JSON is passed unquoted, as a JS object
            // literal.
            globalFunctions.callJSFunctionNew("OrderModule.ws.getOrdersWithPagination(" + filterJson + "," + offset + ","
                    + LIST_PAGE_SIZE + ", 'brasaRex.resultCarritoOrders','brasaRex.resultCarritoOrdersCount');");

        } else if (action.equals("getOutboxItems")) {
            int offset = ((OutboxListFragment) fragment).getCurrentPage() * LIST_PAGE_SIZE;
            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.getDocLines(" + ((OutboxListFragment) fragment).getOutboxObjectId()
                    + "," + offset + ", " + LIST_PAGE_SIZE + ", 'brasaRex.resultGetOutboxItems', 'brasaRex.resultOutboxItemsCount');");

        } else if (action.equals(String.valueOf(32))) {
            // 32: portfolio tracking info of an outbox item
            JSONObject filter = new JSONObject();
            // If a put fails, the stack trace is printed and the call still goes out with whatever
            // the filter holds.
            try {
                filter.put("portfolio_id", ((OutboxListFragment) fragment).getOutboxItemToTrackInfo().getElementId());
                filter.put("client_id", task.getClientId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            globalFunctions.callJSFunctionNew("PortFolioModule.ws.getStats(" + JSONObject.quote(filter.toString()) + ", 'brasaRex.resultGetPortfolioTrackingInfo');");

        } else {
            // Unknown actions make no JS call; the poll ends at once.
            LogCp.e(LOG_TAG, "Error: unknown action: " + action);
            // With the flag already true, doInBackground returns on its first check. The return
            // skips the progress dialog.
            activity.setTaskFinished(true);
            return;
        }

        // The dialog is shown only when requested, when one exists and while the activity is
        // alive. The branch above chose the message.
        if (showProgressDialog && dialogLoading != null && !activity.isFinishing()) {
            dialogLoading.setCancelable(cancelable);
            dialogLoading.setMessage(message);
            dialogLoading.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Polls every 200 ms, so the finish is seen up to 200 ms after the callback sets the flag.
        while (!activity.isTaskFinished()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // cancel(true) from the timeout interrupts this sleep. The loop then ends and
                // onCancelled runs instead of onPostExecute.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LogCp.d(LOG_TAG, "Async Task finished: " + action);
        // Removing the timeout keeps it from cancelling or toasting after a normal finish.
        handler.removeCallbacks(runnable);
        dismiss();
        listener.asyncTaskFinished(action);
    }

    @Override
    protected void onCancelled() {
        // Setting the flag lets the poll loop stop if it was not interrupted, for example after a
        // cancel without interrupt.
        activity.setTaskFinished(true);
        dismiss();
        listener.asyncTaskCanceled(action);
        super.onCancelled();
    }

    /**
     * Dismisses the dialog only when it is showing and the activity is not finishing, then
     * restores list scrolling for the client, address and contact searches.
     */
    private void dismiss() {
        // The checks avoid dismissing a dialog that is not showing or whose window belongs to a
        // finishing activity.
        if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
            dialogLoading.dismiss();
        }
        // This reverses the setScrollEnabled(false) of the client, address and contact branch,
        // after both success and cancel.
        if (fragment instanceof ClientsListFragment) {
            ((ClientsListFragment) fragment).setScrollEnabled(true);
        }
    }
}
