/*
 * Shows a calendar beside a list of routes and loads the routes through a script call, not a
 * direct request. The calendar goes in the left frame and the route list in the right frame, and
 * both talk back through this activity's listener methods. getRoutes starts a
 * RoutesPlannerAsyncTask, which shows the loading layout and sends the script call. It then polls
 * a flag until setRoutes hands the results to the list fragment and clears the flag. Calendar taps
 * and month changes are passed on to the list fragment, and a drag sends the route's new date back
 * through the same script bridge.
 */
package com.brasarex.library.activities;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.CalendarFragment;
import com.brasarex.library.fragments.RoutesPlannerFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.Date;
import java.util.List;

public class RoutesPlanner extends MyActivity implements CalendarFragment.CalendarFragmentListener, RoutesPlannerFragment.RoutesPlannerFragmentListener {

    private TextView newRouteButton;

    private View loadingLayout;

    private RoutesPlannerFragment routesPlannerFragment;

    /**
     * Replaced on every getRoutes call, so setRoutes only ever clears the flag of the most recent
     * task.
     */
    private RoutesPlannerAsyncTask getRoutesAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.routes_planner);

        // Both views must be found before setXmlSkinStyles below, which uses them.
        this.newRouteButton = findViewById(R.id.newRouteButton);
        this.loadingLayout = findViewById(R.id.loadingLayout);

        this.newRouteButton.setOnClickListener(view -> goToClients("route"));

        setXmlSkinStyles();
    }

    @Override
    protected void onCreateActivity(Bundle bundle) {
        super.onCreateActivity(bundle);

        // The fragments are built here rather than in onCreate, and each one is handed the
        // xmlSkin.
        initRoutesPlanner();
    }

    /**
     * Inicialitza tots els components de l'Activity.
     */
    private void initRoutesPlanner() {
        initDashboardCalendarFragment();
        initTaskListFragment();
    }

    private void initDashboardCalendarFragment() {
        CalendarFragment newFragment = CalendarFragment.newInstance(xmlSkin);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace, not add, so running this again still leaves a single fragment in the frame.
        ft.replace(R.id.leftFrameLayout, newFragment);
        ft.commit();
    }

    private void initTaskListFragment() {
        // The reference is kept so the callbacks can reach the list; their null checks cover calls
        // that arrive before this has run.
        this.routesPlannerFragment = RoutesPlannerFragment.newInstance(xmlSkin);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.rightFrameLayout, this.routesPlannerFragment);
        ft.commit();
    }

    @Override
    public void getRoutes() {

        // A filter built with its default constructor; no criteria are set on it here.
        RoutesFilter routesFilter = new RoutesFilter();
        // The filter JSON is placed inside single quotes in the script, followed by 0 and
        // Integer.MAX_VALUE; the results come back through the two named brasaRex callbacks.
        this.getRoutesAsyncTask = new RoutesPlannerAsyncTask(
                        this, "TaskModule.ws.getRoutesStatusHistory('" + routesFilter.toJsonString()
                        + "',0,2147483647, 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');"
        );

        // THREAD_POOL_EXECUTOR keeps this long polling loop from queuing behind other AsyncTasks
        // on the default serial executor.
        this.getRoutesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFinishDrag(Route route) {
        // Sends the dropped route's new date for its status-history id. The date goes into the
        // script as-is, without quotes. The reply goes to brasaRex.updateRSHResult.
        this.getGlobalFunctions().callJSFunctionNew(
                "TaskModule.ws.setPlanification(" + route.getRouteStatusHistoryId() + ", "
                        + route.getDate() + ", 'brasaRex.updateRSHResult');"
        );
    }

    /**
     * Loads the list first, then clears the flag; the polling loop then ends within about 200 ms
     * and onPostExecute hides the loader.
     */
    @Override
    public void setRoutes(List<BrasaRexObject> routes) {
        if (this.routesPlannerFragment != null) {
            this.routesPlannerFragment.loadListElements(routes);
        }
        if (this.getRoutesAsyncTask != null) {
            this.getRoutesAsyncTask.setTaskInProgress(false);
        }
    }

    @Override
    public void dateClicked(Date dateClicked) {
        if (this.routesPlannerFragment != null) {
            this.routesPlannerFragment.scrollToDay(dateClicked);
        }
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        if (this.routesPlannerFragment != null) {
            this.routesPlannerFragment.loadNewMonth(firstDayOfNewMonth);
        }
    }

    /**
     * Uses the skin's module colour, or strong_cyan when there is no skin or its colour string is
     * empty; the same rule picks the font.
     */
    private void setXmlSkinStyles() {

        int color;
        if (xmlSkin == null || xmlSkin.getModuleProfileColor().isEmpty()) {
            color = this.getResources().getColor(R.color.strong_cyan);
        } else {
            color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // Two white-filled drawables with a stroke in the skin colour and one filled with the skin
        // colour; noResultsDrawable fills two of the four state slots.
        Drawable noResultsDrawable = createRectDrawable(ContextCompat.getColor(this,  R.color.white),
                color, R.dimen.button_stroke_width);
        Drawable disabledDrawable = createRectDrawable(ContextCompat.getColor(this, R.color.white),
                color, R.dimen.button_stroke_width);
        Drawable backgroundDrawable = createRectDrawable(color, color, R.dimen.button_stroke_width);
        Drawable stateListDrawable = setStateListDrawable(noResultsDrawable,
                backgroundDrawable, noResultsDrawable, disabledDrawable);

        this.newRouteButton.setBackground(stateListDrawable);

        // The text colours follow the same states: the skin colour, then white twice.
        paintStateListTextView(newRouteButton, color,
                ContextCompat.getColor(this,R.color.white),
                ContextCompat.getColor(this,R.color.white));

        ProgressBar progressBar = this.loadingLayout.findViewById(R.id.progressBar);
        setProgressBarColor(progressBar);

        if (xmlSkin == null || xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            AppUtils.setFont(this.newRouteButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
        } else {
            this.canviarFont(this.newRouteButton, xmlSkin.getModuleProfileFontFamily());
        }
    }


    /**
     * A non-static inner class, so it can show and hide the activity's loadingLayout directly.
     */
    private class RoutesPlannerAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "RoutesPlannerAsyncTask";
        GlobalFunctions globalFunctions;
        private final String call;
        /**
         * volatile because setRoutes writes it on the UI thread while doInBackground reads it on a
         * worker thread.
         */
        private volatile boolean taskInProgress;

        public RoutesPlannerAsyncTask(RoutesPlanner routesPlanner, String call) {
            this.globalFunctions = routesPlanner.getGlobalFunctions();
            this.taskInProgress = false;
            this.call = call;
        }

        /**
         * Runs on the UI thread before doInBackground, so the flag is already true when the loop
         * first checks it; if it were set later, the loop could exit at once.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.showLoading();
            this.taskInProgress = true;
            globalFunctions.callJSFunctionNew(call);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Wakes every 200 ms; for example, a reply that takes one second means about five
            // passes. An interrupt is printed and the loop tests again, so only the flag or a
            // cancel ends it.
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
         * AsyncTask calls this only when the task was not cancelled; after a cancel, onCancelled
         * runs instead and the loader is not hidden here.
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

        /**
         * Called from setRoutes once the routes have arrived.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }


    }

}
