/*
 * Sends a client, address, contact or route request to the JavaScript layer, shows a
 * non-cancelable progress dialog, and waits in the background until the Client activity's
 * task-finished flag turns true. onPreExecute arms a 20-second watchdog on a Handler, clears the
 * flag, then picks a delete or load call from isDeleteTask and taskType. If the watchdog finds the
 * task still running, it cancels it. onCancelled then sets the flag, closes the dialog and, when
 * retry was requested, starts one fresh task with retry off. onPostExecute removes the watchdog
 * and closes the dialog.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.fragments.ClientsListFragment;
import com.brasarex.library.fragments.RoutesListFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.utils.LogCp;

import org.json.JSONObject;

public class ClientAsyncTask extends AsyncTask<String, String, String> {

    private static final String LOG_TAG = "ClientAsyncTask";

    /**
     * Watchdog delay in milliseconds, as passed to Handler.postDelayed; 20000 is 20 seconds.
     */
    private static final int ASYNC_TASK_TIME_OUT = 20000;

    Client activity;
    Fragment fragment;
    GlobalFunctions globalFunctions;
    String taskType;
    ProgressDialog dialogLoading;
    boolean isDeleteTask;
    boolean retry;
    private Handler handler;
    private Runnable runnable;
    private boolean retryOnCancelled;
    /**
     * Refers to this task from inside the anonymous watchdog Runnable.
     */
    ClientAsyncTask task = this;

    public ClientAsyncTask(Fragment fragment, Client activity, GlobalFunctions globalFunctions, String taskType, boolean isDeleteTask, boolean retry){
        this.fragment = fragment;
        this.activity = activity;
        this.globalFunctions = globalFunctions;
        this.taskType = taskType;
        // The dialog belongs to the activity. This task only sets its message, shows it and
        // dismisses it.
        this.dialogLoading = this.activity.getProgressDialog();
        this.isDeleteTask = isDeleteTask;
        this.retry  = retry;
        // A Handler built with no arguments binds to the Looper of the thread running the
        // constructor, so the watchdog runs on that thread.
        handler = new Handler();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        runnable= new Runnable() {
            @Override
            public void run() {

                // Cancels only while the task has not finished; once onPostExecute has run, the
                // status is FINISHED and nothing happens. With retry on, the timeout is silent and
                // onCancelled starts the replacement; with retry off, a timeout toast is shown.
                if ( task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                    if(retry){
                        LogCp.w(LOG_TAG, "Load clients failed after " + ASYNC_TASK_TIME_OUT + " secs; retrying...");
                        retryOnCancelled = true;
                    }else{
                        Toast.makeText(activity, activity.getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        };
        handler.postDelayed(runnable, ASYNC_TASK_TIME_OUT);

        // Resetting the flag before sending makes doInBackground wait for this request's
        // completion, not an earlier one.
        activity.setTaskFinished(false);
        dialogLoading.setCancelable(false);

        // Delete calls take the id of the activity's selected item, cast to ClientObject, Address
        // or Contact according to taskType, so an item of another type throws ClassCastException.
        // All three deletes report to brasaRex.deleteItemFromClient.
        if(isDeleteTask) {
            dialogLoading.setMessage(activity.getString(R.string.deleting_item));
            if(taskType.equals("clients")){
                String functionToCall = "ClientModule.ws.deleteClient('"+ ((ClientObject)activity.getSelectedItem()).getId() + "','brasaRex.deleteItemFromClient');";
                globalFunctions.callJSFunctionNew(functionToCall);
            }else if(taskType.equals("addresses")){
                String functionToCall = "ClientModule.ws.deleteClientAddress('"+ ((Address)activity.getSelectedItem()).getAddressId() + "','brasaRex.deleteItemFromClient');";
                globalFunctions.callJSFunctionNew(functionToCall);
            }else if(taskType.equals("contacts")){
                String functionToCall = "ClientModule.ws.deleteClientContact('"+ ((Contact)activity.getSelectedItem()).getContactId() + "','brasaRex.deleteItemFromClient');";
                globalFunctions.callJSFunctionNew(functionToCall);
            }
        }else{

            // Route loads require the fragment to be a RoutesListFragment and use a fixed page
            // size of 25, so page 3 gives offset 75.
            if(taskType.equals("getRoutesStatusHistory")){
                dialogLoading.setMessage(activity.getString(R.string.loading_routes));
                int limit = 25;
                int offset = ((RoutesListFragment) fragment).getCurrentPage() * limit;
                LogCp.d(LOG_TAG, "Getting Routes Status History with offset: " + offset);
                ((RoutesListFragment) fragment).getRoutesFilter().setUserId(activity.getUserID());
                String routesFilters = ((RoutesListFragment) fragment).getRoutesFilter().toJsonString();
                String functionToCall = "TaskModule.ws.getRoutesStatusHistory("+ JSONObject.quote(routesFilters) +","+offset+","+limit+", 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');";
                globalFunctions.callJSFunctionNew(functionToCall);

            }else if(taskType.equals("getRoutes")){
                dialogLoading.setMessage(activity.getString(R.string.loading_routes));
                int limit = 25;
                int offset = ((RoutesListFragment) fragment).getCurrentPage() * limit;
                LogCp.d(LOG_TAG, "Getting Routes with offset: " + offset);
                String routesFilters = ((RoutesListFragment) fragment).getRoutesFilter().toJsonString();
                String functionToCall = "TaskModule.ws.getRoutes("+ JSONObject.quote(routesFilters) +","+offset+","+limit+", 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');";
                globalFunctions.callJSFunctionNew(functionToCall);

            }else{
                // Any other non-delete type assumes a ClientsListFragment. The filter is
                // serialized once and shared by the three list queries, and a type matching none
                // of them sends nothing.
                String clientsFilters = ((ClientsListFragment)fragment).getClientsFilter().toJsonString();
                LogCp.d(LOG_TAG, "Searching for: " + ((ClientsListFragment)fragment).getClientsFilter().getSearchValue());
                LogCp.d(LOG_TAG, "With Client Type: " + ((ClientsListFragment)fragment).getClientsFilter().getClientTypes());
                int limit = AppConstants.CLIENTS_PAGE_SIZE;
                int offset = ((ClientsListFragment)fragment).getCurrentPage() * limit;
                if(taskType.equals("clients")){
                    dialogLoading.setMessage(activity.getString(R.string.loading_clients));
                    ((ClientsListFragment)fragment).setScrollEnabled(false);
                    LogCp.d(LOG_TAG, "Getting Clients with offset: " + offset);
                    // Sets the client_vista selection before the list query is sent.
                    globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','client');");
                    String functionToCall = "ClientModule.ws.getClients("+ JSONObject.quote(clientsFilters) +","+offset+", "+limit+", 'brasaRex.resultClients', 'brasaRex.resultClientsCount');";
                    globalFunctions.callJSFunctionNew(functionToCall);
                }else if(taskType.equals("addresses")){
                    dialogLoading.setMessage(activity.getString(R.string.loading_addresses));
                    ((ClientsListFragment)fragment).setScrollEnabled(false);
                    LogCp.d(LOG_TAG, "Getting Addresses with offset: " + offset);
                    globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','address');");
                    String functionToCall = "ClientModule.ws.getClientsAddress("+ JSONObject.quote(clientsFilters) +","+offset+", "+limit+", 'brasaRex.resultAddresses', 'brasaRex.resultClientsCount');";
                    globalFunctions.callJSFunctionNew(functionToCall);
                }else if(taskType.equals("contacts")){
                    dialogLoading.setMessage(activity.getString(R.string.loading_contacts));
                    ((ClientsListFragment)fragment).setScrollEnabled(false);
                    LogCp.d(LOG_TAG, "Getting Contacts with offset: " + offset);
                    globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','contact');");
                    String functionToCall = "ClientModule.ws.getClientsContact("+ JSONObject.quote(clientsFilters) +","+offset+", "+limit+", 'brasaRex.resultContacts', 'brasaRex.resultClientsCount');";
                    globalFunctions.callJSFunctionNew(functionToCall);
                }

            }
        }
        // The dialog is shown only while the activity is not finishing.
        if (dialogLoading != null && !activity.isFinishing()) {
            dialogLoading.show();
        }

    }

    @Override
    protected String doInBackground(String... params) {

        // Polls the activity flag every 200 ms. The watchdog's cancel(true) interrupts the sleep
        // and ends the loop.
        while (!activity.isTaskFinished()) {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LogCp.d(LOG_TAG, "Task finished, removing callbacks...");
        // Removing the pending watchdog keeps it from firing after a normal finish.
        handler.removeCallbacks(runnable);
        dismiss();
    }

    @Override
    protected void onCancelled() {
        // Marks the shared flag done so that any loop still polling it can exit.
        activity.setTaskFinished(true);
        dismiss();
        super.onCancelled();
        // retryOnCancelled is set only by the watchdog, and the replacement task is created with
        // retry false, so a timed-out task is retried at most once.
        if(retryOnCancelled)
            activity.executeClientAsyncTask(fragment, taskType, isDeleteTask, false);

    }

    private void dismiss(){
        // Dismisses only a dialog that is showing in a live activity; otherwise it just logs.
        if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
            dialogLoading.dismiss();
        }else{
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
        }

        // Re-enables scrolling for the three client list types, undoing the disable made in
        // onPreExecute.
        if(fragment instanceof ClientsListFragment) {
                if (taskType.equals("clients") || taskType.equals("addresses") || taskType.equals("contacts")) {
                    ((ClientsListFragment) fragment).setScrollEnabled(true);
                }
        }
    }

}
