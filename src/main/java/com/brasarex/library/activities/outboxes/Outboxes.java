/*
 * Outboxes screen: it puts an outbox list fragment in the main container, a filters fragment in
 * the right sliding frame and a "DOCS" charts fragment in the detail container, all built around
 * one OutboxesFilter restored from "outbox_settings". The activity registers on the global event
 * bus in onCreate and unregisters in onDestroy; bus events deliver new-outbox results and refresh
 * requests. Creating an outbox calls a JS function and runs NewOutboxAsyncTask, which shows a
 * loading layout and polls until resultNewOutbox clears its flag or it is cancelled. Refresh
 * requests are only recorded and acted on in onPostResume.
 */
package com.brasarex.library.activities.outboxes;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.ChartsFragment;
import com.brasarex.library.fragments.OutboxesFiltersFr;
import com.brasarex.library.fragments.OutboxesListFragment;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxesFilter;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.List;

public class Outboxes extends OutboxesActivity implements OutboxesListFragment.OutboxesListFragmentListener,
        OutboxesFiltersFr.OutboxesFiltersFrListener, ChartsFragment.ChartsFragmentListener {

    private static final String LOG_TAG = "Outboxes";

    /**
     * Looked up in onCreate; initOutboxes uses their ids as fragment containers.
     */
    private FrameLayout outboxesContainer;
    private FrameLayout detailContainer;
    private ViewGroup loadingLayout;

    protected SharedPreferences spOutboxSettings;

    private OutboxesListFragment outboxesListFragment;
    private OutboxesFiltersFr outboxesFiltersFr;
    private ChartsFragment chartsFragment;

    /**
     * Passed to the list and filter fragments in initOutboxes; refreshOutboxesList sets its client
     * id before asking the list to refresh.
     */
    private OutboxesFilter outboxesFilter;

    /**
     * Indicates if the outboxes list must be refreshed when the module returns to foreground.
     */
    private boolean refreshOutboxes;

    /**
     * createOutbox cancels any earlier task before replacing this reference, and onDestroy cancels
     * the current one.
     */
    private NewOutboxAsyncTask newOutboxAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the @Subscribe handlers receive bus events; it is paired with the
        // unregister in onDestroy.
        GlobalState.getBus().register(this);

        setContentView(R.layout.outboxes);
        spOutboxSettings = getSharedPreferences("outbox_settings", MODE_PRIVATE);
        // Starts from the user and the active client, then the saved filter settings are applied
        // on top.
        outboxesFilter = new OutboxesFilter(this.getUserID(), getActiveClient(), false);
        outboxesFilter.restoreFiltersFromSpOutboxSettings(this);
        refreshOutboxes = false;

        // Get fragments container
        outboxesContainer = (FrameLayout)findViewById(R.id.outboxesContainer);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
        detailContainer = (FrameLayout)findViewById(R.id.detailContainer);

        // Must follow the loadingLayout lookup, because the styling reads the progress bar inside
        // it.
        setStyleFromXmlSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared before refreshing, so one recorded request gives one refresh.
        if (refreshOutboxes) {
            refreshOutboxes = false;
            LogCp.d(LOG_TAG, "onPostResume - outboxes updated while activity on background - " +
                    "refreshing outboxes list...");
            refreshOutboxesList(getActiveClient());
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // initOutboxes needs the containers and the filter that onCreate sets.
        initOutboxes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        if (newOutboxAsyncTask != null) {
            // cancel(true) interrupts the polling thread; isCancelled then turns true, so the loop
            // in doInBackground ends.
            newOutboxAsyncTask.cancel(true);
        }
    }

    // ! OUTBOXES LIST FRAGMENTS CONFIGURATION -----------------------------------------------------

    private void initOutboxes() {
        this.outboxesListFragment = OutboxesListFragment.newInstance(xmlSkin, outboxesFilter, true);
        this.outboxesFiltersFr = OutboxesFiltersFr.Companion.newInstance(xmlSkin, outboxesFilter);
        this.chartsFragment = ChartsFragment.newInstance(xmlSkin, "DOCS");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The three replacements go into one transaction and are committed together.
        ft.replace(outboxesContainer.getId(), outboxesListFragment);
        ft.replace(R.id.sliding_menu_frame_right, outboxesFiltersFr);
        ft.replace(detailContainer.getId(), chartsFragment);

        fragmentTransactionCommit(ft);
    }

    private void createOutbox() {
        // Cancelling the earlier task keeps at most one polling task referenced.
        if (this.newOutboxAsyncTask != null) {
            this.newOutboxAsyncTask.cancel(true);
        }
        this.newOutboxAsyncTask = new NewOutboxAsyncTask(this);
        // The thread pool executor lets the polling run beside other tasks instead of queuing
        // behind them.
        this.newOutboxAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    @SuppressWarnings("unchecked")
    public void resultNewOutbox(Events.NewOutboxResult event) {
        if (newOutboxAsyncTask != null) {
            // Clearing the flag lets doInBackground leave its loop within about 200 ms, after
            // which onPostExecute hides the loading layout.
            newOutboxAsyncTask.setTaskInProgress(false);
        }
        refreshOutboxesList(getActiveClient());
        goToOutbox(event.getOutbox());
    }

    @Subscribe
    public void refreshOutboxes(Events.RefreshOutboxes event) {
        LogCp.d(LOG_TAG, "refreshOutboxes received: " + event.isRefresh());
        // Only records the request; onPostResume performs it. A later event with false cancels a
        // pending refresh.
        refreshOutboxes = event.isRefresh();
    }

    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypes) {
        super.resultGetClientSegmentation(clientTypes);

        // The types are dropped when the filters fragment is missing or not visible.
        if (outboxesFiltersFr != null && outboxesFiltersFr.isVisible()) {
            outboxesFiltersFr.setClientTypes(clientTypes);
        }
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        // With a null client the filter's client id becomes 0.
        refreshOutboxesList(null);
    }

    private void refreshOutboxesList(ClientObject clientObject) {
        // The filter is always updated, but the list reloads only when its fragment is visible.
        outboxesFilter.setClientId(clientObject == null ? 0 : clientObject.getId());
        if (outboxesListFragment != null && outboxesListFragment.isVisible()) {
            outboxesListFragment.refreshList();
        }
    }

    @Override
    protected void configureSecondarySlidingMenu() {
        actionBarHandler.configureSecondarySlidingMenu();
    }

    @Override
    public boolean hasMoreButtonEnabled() {
        // Hides the 'more' button if the advanced filters section is hidden
        return !outboxConfigurations.isSectionHidden("advanced_filters",false);
    }

    @Override
    public boolean areFiltersApplied() {
        // Written by applyOutboxesFilters.
        return spOutboxSettings.getBoolean("outbox_filter_is_filtered", false);
    }

    @Override
    public void moreButtonEvent(ImageButton moreButton) {
        super.moreButtonEvent(moreButton);

        actionBarHandler.toggleSecondaryMenu();
    }

    @Override
    public void resultGetAnalyticsDate(List<String> analyticsData) {
        super.resultGetAnalyticsDate(analyticsData);
        // Null before initOutboxes has run, so the data is skipped then.
        if (chartsFragment != null)
            chartsFragment.resultGetAnalyticsDate(analyticsData);
    }

    @SuppressWarnings("deprecation")
    private void setStyleFromXmlSkin() {
        setProgressBarColor((ProgressBar)loadingLayout.findViewById(R.id.progressBar));
    }

    @Override
    public void executeAsyncTask(Fragment fragment, int action, boolean retry) {
        // Only ClientDetail.NEW_OUTBOX is handled; every other action, and retry, is ignored.
        if (action == ClientDetail.NEW_OUTBOX) {
            createOutbox();
        }
    }

    //<editor-fold desc="// ! OutboxesFiltersFrListener">
    @Override
    public void getClientSegmentation() {
        // JS answers by calling brasaRex.resultGetClientSegmentation, which passes the types
        // on only if the filter fragment is visible.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('" +
                        "brasaRex" + ".resultGetClientSegmentation')");
    }

    @Override
    public void applyOutboxesFilters(boolean filtered, List<? extends ClientType> clientTypes) {
        // The list reloads first, then the filtered flag is saved and the filter bubble updated to
        // match.
        refreshOutboxesList(getActiveClient());
        spOutboxSettings.edit().putBoolean("outbox_filter_is_filtered", filtered).apply();
        showFilterBubble(filtered);
    }

    @Override
    public void closeOutboxesFiltersFragment() {
        actionBarHandler.closeSecondaryMenu();
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return outboxConfigurations;
    }

    @Override
    public ClientObject getSelectedClient() {
        // The filters listener gets no selected client from this screen.
        return null;
    }
    //</editor-fold desc="// ! OutboxesFiltersFrListener">

    //<editor-fold desc="// ! AsyncTasks">

    private class NewOutboxAsyncTask extends AsyncTask<String, String, String> {
        private static final String LOG_TAG = "NewOutboxAsyncTask";
        /**
         * Volatile because onPreExecute and resultNewOutbox write it while the background loop
         * reads it.
         */
        private volatile boolean taskInProgress;
        GlobalFunctions globalFunctions;

        public NewOutboxAsyncTask(MyActivity activity) {
            globalFunctions = activity.getGlobalFunctions();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Set before the JS call, so a quick answer that clears the flag is not overwritten
            // afterwards.
            taskInProgress = true;
            // A missing active client is concatenated as the literal "null". JS reports back
            // through brasaRex.resultNewOutbox, which reaches resultNewOutbox through the
            // bus.
            globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder" + "" +
                        ".CreateNewDocorder" + "(" + (getActiveClient() != null ?
                    getActiveClient().getId() : null) + ", '" +
                    "brasaRex" + ".resultNewOutbox');");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Polls every 200 ms; an answer after about one second takes around five passes.
            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogCp.e(LOG_TAG, "InterruptedException: " + e.getMessage(), e);
                }
            }
            // Always null; the outcome arrives through the bus, not through this result.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // AsyncTask calls this only for a task that was not cancelled; a cancelled one gets
            // onCancelled instead.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading() { loadingLayout.setVisibility(View.VISIBLE); }

        private void dismissLoading() { loadingLayout.setVisibility(View.GONE); }

        public void setTaskInProgress(boolean taskInProgress) { this.taskInProgress = taskInProgress;}
    }

    //</editor-fold desc="// ! AsyncTasks">
}
