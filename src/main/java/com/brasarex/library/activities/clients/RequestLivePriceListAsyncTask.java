/*
 * Shows the activity's loading dialog while a JavaScript call asks for a client's live price list,
 * and holds it until the activity's shared finished flag turns true. onPreExecute clears the flag,
 * sends the request and shows the dialog. doInBackground polls the flag every 200 ms.
 * onPostExecute and onCancelled close the dialog, and cancelling also sets the flag.
 */
package com.brasarex.library.activities.clients;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brasarex.library.R;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.utils.LogCp;

/**
 * Asks the backend, through the core, for the live (special) price list of a client, then polls
 * activity.isTaskFinished() until JavaScriptComm.resultRequestLivePriceList sets it. The prices
 * themselves arrive later by push.
 */
public class RequestLivePriceListAsyncTask extends AsyncTask<String, String, String> {

    private static final String LOG_TAG = "RequestLivePriceListAT";

    /**
     * The finished flag lives on this activity, and the dialog is the activity's own, so the task
     * and the JavaScript callback share both.
     */
    ClientsActivity activity;
    ClientObject client;
    ProgressDialog dialogLoading;

    public RequestLivePriceListAsyncTask(ClientsActivity activity, ClientObject client) {
        this.activity = activity;
        this.client = client;
        this.dialogLoading = this.activity.getProgressDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The flag is reset before the JS call so that the poll waits for this call's result.
        activity.setTaskFinished(false);
        LogCp.d(LOG_TAG, "Requesting live price list for client: " + client.getId());
        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.requestLivePriceList(" + client.getId() + ", 'brasaRex.resultRequestLivePriceList');");
        if (dialogLoading != null && !activity.isFinishing()) {
            dialogLoading.setCancelable(false);
            dialogLoading.setMessage(activity.getString(R.string.loading));
            dialogLoading.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The loop ends only when something outside sets the flag. For example, an answer after 3
        // s means about 15 sleeps of 200 ms.
        while (!activity.isTaskFinished()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt status is restored before the early return, and onPostExecute
                // still closes the dialog.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LogCp.d(LOG_TAG, "Async Task finished");
        dismiss();
    }

    @Override
    protected void onCancelled() {
        // Setting the flag on cancel ends any loop still polling this activity's flag, so a later
        // poll does not wait on a request that was dropped.
        activity.setTaskFinished(true);
        dismiss();
        super.onCancelled();
    }

    private void dismiss() {
        // A dialog that was never shown or is already closed, or a finishing window, is left alone
        // and only logged.
        if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
            dialogLoading.dismiss();
        } else {
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
        }
    }
}
