/*
 * Runs one of several server operations through JavaScript calls and keeps a worker thread waiting
 * until the Outbox activity reports that the call is done. onPreExecute clears the activity's
 * finished flag and may show a loading indicator through the listener. It then builds a JS call
 * from taskType, the outbox id, a page offset or a routes filter, naming brasaRex callback
 * functions for the results. doInBackground polls activity.isTaskFinished() until it returns true,
 * and onPostExecute or onCancelled then hides the loading indicator.
 */
package com.brasarex.library.view.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.fragments.OutboxListFragment;
import com.brasarex.library.fragments.RoutesListFragment;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.utils.LogCp;

public class OutboxAsyncTask extends AsyncTask<String, String, String> {
    private static final String LOG_TAG = "OutboxAsyncTask";

    /**
     * This is the activity itself, assigned in the constructor, so showLoading and dismissLoading
     * go to the Outbox.
     */
    private OutboxAsyncTaskListener listener;

    private GlobalFunctions globalFunctions;
    private Outbox activity;
    private Fragment fragment;
    private ClientObject client;
    private OutboxObject outboxObject;
    /**
     * Chooses the JS call in onPreExecute: one of the constants below, "0" for a client lookup, or
     * the route strings "getRoutes" and "getRoutesStatusHistory".
     */
    private String taskType;

    public static final String GET_OUTBOX_ITEMS = "getOutboxItems";
    public static final String DELETE_ALL_OUTBOX_ITEMS = "deleteAllOutboxItems";
    public static final String SUBMIT_OUTBOX = "submitOutbox";
    public static final String DELETE_OUTBOX = "deleteOutbox";

    public final static String DELETE_OUTBOX_ITEM = "deleteOutboxItem";

    /**
     * Local copy of the activity's flag, refreshed by each poll in doInBackground.
     */
    private boolean isFinished;


    public OutboxAsyncTask(Outbox activity, Fragment fragment, GlobalFunctions globalFunctions, ClientObject client, OutboxObject outbox, String taskType) {
        this.activity = activity;
        listener = activity;
        this.globalFunctions = globalFunctions;
        this.fragment = fragment;
        this.client = client;
        this.outboxObject = outbox;
        this.taskType = taskType;
        isFinished = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This must come before the call is fired and before polling starts, because a flag left
        // true by an earlier task would end doInBackground at once.
        activity.setTaskFinished(false);

        // Submit and delete run without showing the loading indicator, although onPostExecute
        // still calls dismissLoading for them.
        if (!(taskType.equals(SUBMIT_OUTBOX) || taskType.equals(DELETE_OUTBOX)))
            listener.showLoading();
        // The string "0" selects a client lookup by id, so client must be non-null on this branch.
        if (taskType.equals(String.valueOf(0))) {
            LogCp.d(LOG_TAG,"Getting info for client: " + client.getId());
            globalFunctions.callJSFunctionNew("ClientModule.ws.getClient('" + client.getId() + "', 'brasaRex.resultClient');");

        } else if (taskType.equals(GET_OUTBOX_ITEMS)) {
            // Pages hold 25 items, so page 2 gives offset 50; the fragment must be an
            // OutboxListFragment on this branch.
            int newOffset = (((OutboxListFragment)fragment).getCurrentPage()*25);
            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.getDocLines(" + outboxObject.getId() + "," + newOffset
                    + ", 25, 'brasaRex.resultGetOutboxItems', 'brasaRex.resultGetOutboxItemsCount');");
        } else if (taskType.equals(DELETE_ALL_OUTBOX_ITEMS)) {
            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.delDocLines(" + outboxObject.getId()
                + "," + "'brasaRex.resultDeleteAllOutboxItems', 'brasaRex.resultOutboxItemsCount');");
        } else if (taskType.equals(SUBMIT_OUTBOX)) {
            LogCp.d(LOG_TAG,"Submitting Outbox");

            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docsend.submit(" + outboxObject.getId() + ","
                                    + "'true','brasaRex.resultSendOutboxObject');");

        } else if (taskType.equals("getRoutesStatusHistory")) {
            // Uses the same 25-per-page offset, and unlike getRoutes below, the filter gets the
            // current user id before it is serialized.
            int newOffset = (((RoutesListFragment) fragment).getCurrentPage() * 25);
            LogCp.d(LOG_TAG, "Getting Routes Status History with offset: " + newOffset);
            ((RoutesListFragment) fragment).getRoutesFilter().setUserId(activity.getUserID());
            String filter = ((RoutesListFragment) fragment).getRoutesFilter().toJsonString();
            globalFunctions.callJSFunctionNew("TaskModule.ws.getRoutesStatusHistory('" + filter + "'," + newOffset
                    + ",25, 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');");
        } else if (taskType.equals("getRoutes")) {
            int newOffset = (((RoutesListFragment) fragment).getCurrentPage() * 25);
            LogCp.d(LOG_TAG, "Getting Routes with offset: " + newOffset);
            // The filter's JSON is placed inside single quotes in the JS call string.
            String filter = ((RoutesListFragment) fragment).getRoutesFilter().toJsonString();
            globalFunctions.callJSFunctionNew("TaskModule.ws.getRoutes('" + filter + "'," + newOffset
                    + ",25, 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');");
        } else if (taskType.equals(DELETE_OUTBOX)) {
            LogCp.d(LOG_TAG,"Deleting Outbox");
            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.deleteDocOrder(" + outboxObject.getId()
                + ",'brasaRex.resultDeleteOutboxObject');");

        } else {
            // An unknown type fires no JS call and only hides the loading indicator.
            LogCp.e(LOG_TAG,"Error: unknown task type: " + taskType);
            listener.dismissLoading();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Waits until the activity reports that the JS call has finished
        while (!isFinished) {
            // The flag is read before sleeping, so a call that has already finished ends the loop
            // after one 200 ms pause.
            isFinished = activity.isTaskFinished();
            try {
                // Checks every 200 ms. The loop ends when the flag turns true or an interrupt from
                // cancel(true) comes.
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
        LogCp.d(LOG_TAG, "Async Task finished");
        // Runs on the UI thread once polling ends; s is always null here.
        listener.dismissLoading();
    }

    @Override
    protected void onCancelled() {
        // Sets the shared flag to finished so the activity is not left marked busy after a cancel.
        activity.setTaskFinished(true);
        listener.dismissLoading();
        super.onCancelled();
    }

    /**
     * Implemented by Outbox, since the constructor assigns the activity to this type.
     */
    public interface OutboxAsyncTaskListener {
        public void dismissLoading();

        public void showLoading();
    }
}
