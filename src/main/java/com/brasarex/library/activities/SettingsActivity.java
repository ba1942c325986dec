/*
 * Fetches the app settings through a script call and shows them in a SettingsFragment. Results
 * arrive as Events.GetSettingsResult on the Otto bus, which this activity joins in onCreate and
 * leaves in onDestroy. getSettings starts a GetSettingsAsyncTask unless one is already running;
 * that task shows the loader, sends the call and polls until setSettings clears its flag. The
 * first result creates the fragment, and later ones update it in place. The activity also passes
 * download progress and back presses on to the fragment, and it asks for confirmation before
 * logging out.
 */
package com.brasarex.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.SettingsFragment;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

public class SettingsActivity extends MyActivity implements SettingsFragment.SettingsFragmentListener {

    private static final String LOG_TAG = "SettingsActivity";
    private ViewGroup loadingLayout;
    /**
     * Starts as an empty model and is replaced by each settings event.
     */
    private SettingsModel settings;
    private GetSettingsAsyncTask getSettingsAsyncTask;

    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any request is made, so no result event is missed.
        GlobalState.getBus().register(this);

        setContentView(R.layout.settings_activity);

        settings = new SettingsModel();

        loadingLayout =  findViewById(R.id.loadingLayout);

        setXmlSkinStyles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches on resume only once the script web view has loaded; the first load is handled
        // in onCreateActivity.
        if (this.isJsWebViewLoaded()){
            this.getSettings();
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        this.getSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        // cancel(true) interrupts the worker's sleep, and isCancelled then ends the polling loop.
        if (this.getSettingsAsyncTask != null) {
            this.getSettingsAsyncTask.cancel(true);
        }
    }

    @Override
    protected boolean hasChangeOrientationEnabled () {
        return super.hasChangeOrientationEnabled();
    }

    @Override
    protected void performOrientationChanged() {
        LogCp.d(LOG_TAG, "performOrientationChanged called!");

        this.reconfigureFragments();
    }

    @Override
    public void onBackPressed() {
        // Back first unwinds the fragment's own child stack; the activity closes only when that
        // stack is empty.
        if (settingsFragment != null && settingsFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            settingsFragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only for non-handset layouts: detach then attach rebuilds the fragment's view for the new
     * orientation. When the fragment is null, an empty transaction is still committed.
     */
    private void reconfigureFragments(){
        if(!this.isHandset()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (this.settingsFragment != null) {
                ft.detach(this.settingsFragment);
                ft.attach(this.settingsFragment);
            }
            this.fragmentTransactionCommit(ft);
        }
    }

    @Override
    public void getSettings() {
        LogCp.d(LOG_TAG, "getSettings");
        // A task that is PENDING or FINISHED is replaced; a RUNNING one is reused, so overlapping
        // calls from onResume and onCreateActivity do not send two requests.
        if (getSettingsAsyncTask == null || getSettingsAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            getSettingsAsyncTask = new GetSettingsAsyncTask();
            getSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Otto calls this for each GetSettingsResult posted while the activity is registered.
     */
    @Subscribe
    public void setSettings(Events.GetSettingsResult event) {
        if (this.getSettingsAsyncTask != null) {
            // Clearing the flag first lets the loader hide even if building the fragment below
            // fails.
            this.getSettingsAsyncTask.setTaskInProgress(false);
        }
        this.settings = event.getSettings();
        LogCp.d(LOG_TAG,"Settings received");

        // Updating the existing fragment, rather than replacing it, keeps its child back stack and
        // any download progress it is showing.
        if (settingsFragment == null){
            settingsFragment = SettingsFragment.newInstance(this, xmlSkin, this.settings);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.settingsContainer, settingsFragment);
            this.fragmentTransactionCommit(ft);
        } else {
            settingsFragment.updateSettings(this.settings);
        }
    }

    private void setXmlSkinStyles() {
        // Only the progress bar takes the skin colour here.
        ProgressBar progressBar = this.loadingLayout.findViewById(R.id.progressBar);
        setProgressBarColor(progressBar);
    }

    /**
     * The dialog cannot be dismissed from outside; only its yes or no buttons close it.
     */
    @Override
    public void closeSessionEvent() {
        final Dialog alertDialog = AppUtils.buildPopupDialog(this, getString(R.string.settings_close_session_section),
                getString(R.string.settings_close_session_message),
                getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true,
                false, false);
        // Si cliquem a OK
        alertDialog.findViewById(R.id.but_ok).setOnClickListener(v -> {
            alertDialog.dismiss();
            // On confirmation the session is closed, then the app, and then the login screen is
            // started by the action string built from the package name.
            closeSession(false, false);
            closeApp();
            LogCp.d(LOG_TAG, "Launching FirstLogin with action: " + GlobalState.getPackageNameString() + ".LOGIN_ACTION");
            startActivity(new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION"));
            setResult(RESULT_OK, new Intent());
        });
        // Si cliquem a Cancel
        alertDialog.findViewById(R.id.but_cancel).setOnClickListener(v -> alertDialog.dismiss());
        // Mostrar cartel de avis
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void closeAppEvent() {
        super.closeApp();
    }

    @Override
    public void startAdditionalFilesDownload(String downloadType) {
        // Each download callback first runs the inherited handling, then forwards to the fragment
        // only while it is attached.
        super.startAdditionalFilesDownload(downloadType);
        if (settingsFragment != null && settingsFragment.isAdded()) {
            settingsFragment.startAdditionalFilesDownload(downloadType);
        }
    }

    @Override
    protected void additionalFilesProgressUpdate(int progress, int total, String downloadType) {
        super.additionalFilesProgressUpdate(progress, total, downloadType);
        if (settingsFragment != null && settingsFragment.isAdded()) {
            settingsFragment.additionalFilesProgressUpdate(progress, total, downloadType);
        }
    }

    @Override
    protected void additionalFilesDownloadCancelled(String downloadType) {
        super.additionalFilesDownloadCancelled(downloadType);
        if (settingsFragment != null && settingsFragment.isAdded()) {
            // The fragment's cancel handler takes no download type, unlike the start and progress
            // callbacks.
            settingsFragment.additionalFilesDownloadCancelled();
        }
    }

    @Override
    protected void additionalFilesDownloadFinished() {
        super.additionalFilesDownloadFinished();
        if (settingsFragment != null && settingsFragment.isAdded()) {
            settingsFragment.additionalFilesDownloadFinished();
        }
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Follows the same show, send, poll and hide cycle as the route loader. It reads
     * GlobalFunctions from the enclosing activity and uses a fixed script call.
     */
    private class GetSettingsAsyncTask extends AsyncTask<String, String, String> {
        private static final String LOG_TAG = "GetSettingsAsyncTask";

        GlobalFunctions globalFunctions;
        /**
         * volatile because setSettings clears it on the UI thread while the loop reads it on a
         * worker thread.
         */
        private volatile boolean taskInProgress;

        public GetSettingsAsyncTask() {
            this.globalFunctions = getGlobalFunctions();
            this.taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.showLoading();
            this.taskInProgress = true;
            // The reply goes to brasaRex.resultGetSettings and comes back to setSettings as an
            // event.
            globalFunctions.callJSFunctionNew("ConfigModule.loads.getSettings('brasaRex.resultGetSettings');");
        }

        @Override
        protected String doInBackground(String... strings) {

            // Polls every 200 ms until setSettings clears the flag or onDestroy cancels the task.
            while (taskInProgress && ! this.isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Hides the loader; this is skipped when the task was cancelled.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading(){
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading(){
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }

    }

}
