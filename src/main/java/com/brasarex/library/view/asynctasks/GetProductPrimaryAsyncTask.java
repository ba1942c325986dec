/*
 * Asks the web layer, through a JavaScript call, for the primary products of a category, and keeps
 * a background thread waiting until the activity's shared task-finished flag turns true, with the
 * activity's loading dialog shown meanwhile. onPreExecute clears the flag, shows the dialog and
 * issues the call with the client, document order and order ids. doInBackground polls the flag,
 * onPostExecute dismisses the dialog, and onCancelled sets the flag before dismissing. The task
 * ends only when setTaskFinished(true) is called, either by this task on cancel or by other code.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductPrimaryAsyncTask extends AsyncTask<String, String, String>
{
	private static final String LOG_TAG = "GetProductPrimaryAsyncTask";
	ProgressDialog dialogLoading;
	MyActivity activity;
	int productPrimaryId;
	
	public GetProductPrimaryAsyncTask(MyActivity activity, int productPrimaryId) 
	{
		this.productPrimaryId = productPrimaryId;
		this.activity = activity;
		dialogLoading = activity.getProgressDialog();
	}
	
	@Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The flag is cleared before the call is issued, so the polling loop waits for this
        // request instead of seeing a value left by an earlier task.
        activity.setTaskFinished(false);
        
        dialogLoading.setMessage(activity.getString(R.string.loading));
        showLoading();
        
        long clientId;
        // With no active client the request sends client id 0; likewise, with no active order it
        // sends order id 0 below.
        if (activity.getActiveClient() == null) clientId = 0;
        else clientId = activity.getActiveClient().getId();
        
        long docOrderId = activity.getActiveOutbox().getId();
        
        JSONObject params = new JSONObject();
		try 
		{
			params.put("client_id", clientId);
			params.put("docorder_id" , docOrderId);
		} 
		catch (JSONException e) 
		{
			// A put failure is only printed, and the call still goes out with whatever params
			// already hold.
			e.printStackTrace();
		}
		long orderId = 0;
		if(activity.getActiveOrder() != null)
    		orderId = activity.getActiveOrder().getOrderId();
		int categoryId = productPrimaryId;
        // The params go in as single-quoted JSON text, and the category id and order id as bare
        // numbers.
        activity.getGlobalFunctions().callJSFunctionNew("ProductListModule.loads.getProductPrimary('"+params.toString()+"',"+categoryId+","+orderId+",'brasaRex.resultCatalogPrimaryProduct');");
    }

	@Override
	protected String doInBackground(String... params)
	{
		// Polls every 200 ms with no timeout, until the flag is set or an interrupt from
		// cancel(true) ends the loop.
		while(!activity.isTaskFinished())
        {
            try 
		    { Thread.sleep(200); } 
		    catch (InterruptedException ex) 
            { LogCp.e(LOG_TAG,"Exception on asyncTask",ex); break; }
        }
		return null;
	}
	
	@Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        dismissLoading();
    }

    @Override
    protected void onCancelled()
    {
        // Setting the flag on cancel leaves the shared flag in the finished state for the activity
        // and any other code that reads it.
        activity.setTaskFinished(true);
        super.onCancelled();
        dismissLoading();
    }

    private void showLoading()
    {
        if (dialogLoading != null && !this.activity.isFinishing())
           dialogLoading.show();
    }

    private void dismissLoading()
    {
        if (dialogLoading != null && dialogLoading.isShowing() && !this.activity.isFinishing())
            this.dialogLoading.dismiss();
        else
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
    }

}
