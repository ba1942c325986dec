/*
 * Hosts the main dashboard as a pager of tabs that cannot be swiped: one calendar tab and one
 * commercial data (KPI) tab, each added only when its module is enabled. It opens on a section
 * chosen by an intent extra or a saved preference, and on creation it may run a JavaScript routes
 * query whose bus result pops up how many routes fall on today. Lookup results and save callbacks
 * from the base activity are passed on to the calendar fragment when it is present. KPI queue
 * results and calendar refresh events arrive over the event bus, which is registered in onCreate
 * and released in onDestroy, and a calendar refresh flagged while in the background runs on the
 * next resume.
 */
package com.brasarex.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.CommercialDataFr;
import com.brasarex.library.fragments.DashboardCalendarFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.DashboardTabLayout;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both fragment listener interfaces so the calendar and commercial data fragments can
 * call back into this activity.
 */
public class Dashboard extends MyActivity implements CommercialDataFr.CommercialDataFrListener, DashboardCalendarFragment.DashboardCalendarFragmentListener {

    private static final String LOG_TAG = "Dashboard";
    /**
     * Intent extra key whose string value is one of the SECTION_ values below; when the extra is
     * absent, SECTION_DEFAULT is used.
     */
    public static final String INTENT_EXTRA_INITIAL_SECTION = "intentExtraInitialSection";
    public static final String SECTION_CALENDAR = "calendar";
    /**
     * Empty value meaning the saved dashboard_app_default_view preference decides, and that
     * preference itself defaults to the calendar.
     */
    public static final String SECTION_DEFAULT = "";
    public static final String SECTION_COMMERCIAL_DATA = "kpi_sales";
    public static final String SECTION_RANKING = "ranking";

    /**
     * Pager positions returned by getInitialSectionPage; they index the adapter's fragment list in
     * the order fragments were added.
     */
    private static final int SECTION_CALENDAR_PAGE = 0;
    private static final int SECTION_COMMERCIAL_DATA_PAGE = 1;
    private static final int SECTION_RANKING_PAGE = 2;
    /**
     * Milliseconds a KPI queue result waits before refreshing the commercial data tab, restarted
     * by each new qualifying event.
     */
    private static final int DELAY_RESULT_QUEUE = 200;

    protected ViewPagerAdapter adapter;

    /**
     * Routes check task kept so its in-progress flag can be cleared when the result arrives and so
     * it can be cancelled in onDestroy.
     */
    private CallJSAsyncTask getCheckRoutes;

    // Configurations
    private Configurations configurations;
    private ModuleConfigurations clientConfigurations;

    //Views
    private LockableViewPager viewPager;
    private DashboardTabLayout tabLayout;


    // Initial section to activate from main menu
    private String initialSection;


    //Operations
    private Handler handlerQueue;
    private Runnable runnableFinalizedQueue;
    /**
     * Set by RefreshDashboardCalendar events and acted on and cleared in onPostResume; while it is
     * true, onActivityResult leaves the refresh to onPostResume.
     */
    private boolean refreshCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // Registered early so the subscriber methods below receive events; the matching unregister
        // is in onDestroy.
        GlobalState.getBus().register(this);




        // On recreation, the initial section is read here before refreshActivity runs; the
        // configurations are read when first asked for.
        if (savedInstanceState != null) {
            initialSection = getIntent().hasExtra(INTENT_EXTRA_INITIAL_SECTION)
                    ? getIntent().getStringExtra(INTENT_EXTRA_INITIAL_SECTION) : SECTION_DEFAULT;

            refreshActivity();

        } else {
            // Restore configurations
            configurations = Configurations.parseConfigurations(spSettings.getString("settings_configurations", "{}"));

            clientConfigurations = Configurations.newInstance(this, "CLIENTS");

            refreshCalendar = false;

            if (getIntent().hasExtra(INTENT_EXTRA_INITIAL_SECTION))
                initialSection = getIntent().getStringExtra(INTENT_EXTRA_INITIAL_SECTION);
            else
                initialSection = SECTION_DEFAULT;
        }

        // Initialize handler
        handlerQueue = new Handler();

        // A single runnable instance, built on both creation paths, so getResultQueueEvent and
        // onDestroy can remove a pending post by reference.
        runnableFinalizedQueue = () -> {
            // Only refresh the commercial data once the JS web view is loaded
            if (isJsWebViewLoaded())

                refreshCommDataFr();
        };
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The pager is built on every creation; the routes query runs only when the ROUTES module
        // is enabled.
        initDashboard();

        if (hasModule("ROUTES"))
            checkRoutes();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (refreshCalendar) {
            LogCp.d(LOG_TAG, "onPostResume - dashboard calendar updated while activity on background - refreshing...");
            // Cleared before refreshing so that one event leads to one refresh, not one on every
            // resume.
            refreshCalendar = false;
            refreshCalendarFr();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Be sure the activity is releasing the bus
        GlobalState.getBus().unregister(this);
        // Drops a pending KPI refresh so it cannot run after the activity is destroyed.
        handlerQueue.removeCallbacks(runnableFinalizedQueue);

        // Null when the ROUTES module is disabled, because checkRoutes never ran.
        if (getCheckRoutes != null)
            getCheckRoutes.cancel(true);
    }


    /*
    --------------------------------
    UI METHODS
    ---------------------------------
    */

    private void initDashboard() {

        // Initializing the view pager
        viewPager = (LockableViewPager) findViewById(R.id.viewPager);
        tabLayout = (DashboardTabLayout) findViewById(R.id.tabs);

        setupViewPager(viewPager);

    }

    /**
     * Fragments are added before setAdapter so the adapter count is final when the pager first
     * asks. With both modules enabled the calendar is position 0 and commercial data position 1;
     * with only one enabled, that fragment alone is position 0.
     */
    private void setupViewPager(LockableViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());


        if (hasModule("DASHBOARD_APP_CALENDAR"))
            adapter.addFragment(DashboardCalendarFragment.newInstance(this, xmlSkin), getString(R.string.dashboard_section_calendar));

        if (hasModule("DASHBOARD_APP_KPI_SALES"))
            adapter.addFragment(CommercialDataFr.newInstance(this, xmlSkin), getString(R.string.dashboard_section_commercial_data));

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(this, viewPager, xmlSkin);

        //We disable paging to make tabs non swipeable
        viewPager.setPagingEnabled(false);

        //Initial section selection by user config or parameter selector
        viewPager.setCurrentItem(getInitialSectionPage(), false);
    }



    // Returns the section index based on our custom section
    private int getInitialSectionPage() {
        // Example: an empty initialSection with no stored preference becomes "calendar" and
        // returns 0, while "kpi_sales" returns 1. The switch is case-sensitive, so "Calendar"
        // matches no case and falls back to 0.
        String section = initialSection;

        // Set user config if necessary
        if (section.equalsIgnoreCase(SECTION_DEFAULT))
            section = getSharedPreferences("dashboard_settings", MODE_PRIVATE).getString(
                    "dashboard_app_default_view", SECTION_CALENDAR);

        switch (section) {
            case SECTION_CALENDAR:
                return SECTION_CALENDAR_PAGE;
            case SECTION_COMMERCIAL_DATA:
                return SECTION_COMMERCIAL_DATA_PAGE;
            case SECTION_RANKING:
                return SECTION_RANKING_PAGE;

        }
        return SECTION_CALENDAR_PAGE;    // Unknown section: fall back to the calendar
    }


    /*
    --------------------------------
    BrasaRex WEBSERVICES REQUEST
    --------------------------------
    */

    private void checkRoutes() {
        ViewGroup layoutLoading = (ViewGroup) findViewById(R.id.loadingLayout);

        // Builds a JavaScript call that asks for route status history using the default
        // RoutesFilter as JSON, offset 0 and a limit of Integer.MAX_VALUE, and names two
        // JavaScript callbacks, one for the routes and one for their count.
        String scriptCheckRoutes = "TaskModule.ws.getRoutesStatusHistory('" + new RoutesFilter().toJsonString() + "',0,2147483647, '" +
                "brasaRex.resultGetCheckRoutes" + "','" + "brasaRex.resultRoutesCount" + "');";

        getCheckRoutes = new CallJSAsyncTask(layoutLoading, this, scriptCheckRoutes);
        // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        getCheckRoutes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }




    // -> WebServices results

    @Subscribe
    public void getCheckRoutes(Events.GetCheckRoutes ev) {
        // Clears the in-progress flag on the stored task; this step is skipped when no check was
        // started from this activity.
        if(getCheckRoutes != null)
            getCheckRoutes.setTaskInProgress(false);

        // We check the available routes for today:
        int todaysRoutes = 0;
        // Counts routes whose date falls on the current day; for example, three routes today and
        // two tomorrow give 3.
        for (BrasaRexObject r : ev.getRoutes())
            if (AppUtils.isSameDay(r.getDate(), AppUtils.todayTimestamp()))
                todaysRoutes++;

        if (todaysRoutes>0) {

            // The message is the first text, the count and the second text joined by spaces, for
            // example "message1 3 message2".
            Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.route_planned),
                    getString(R.string.route_planned_message1) + " " + todaysRoutes + " " + getString(R.string.route_planned_message2), getString(R.string.accept), "",
                    R.drawable.ic_popup_alert, true, true, false, false);

            // The OK button only dismisses the popup; the dialog is shown after its listener is
            // set.
            Button butOk = (Button) dialog.findViewById(R.id.but_ok);
            butOk.setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Ok, closing popup");
                dialog.dismiss();
            });

            dialog.show();
        } else {
            // When no route falls on today, only a long toast is shown.
            Toast.makeText(this, getString(R.string.route_planned_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like the other result callbacks below, this runs the base handling first and then passes the
     * data to the calendar fragment, doing nothing more when the calendar module is disabled.
     */
    @Override
    public void resultGetClientSegmentation(List<ClientType> clientSegmentation) {
        super.resultGetClientSegmentation(clientSegmentation);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();

        if (fragment != null)
            fragment.setClientTypes(clientSegmentation);
    }


    @Override
    public void addLanguageList(List<BrasaRexObject> languages) {
        super.addLanguageList(languages);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.updateLanguageList(languages);

    }

    @Override
    public void resultGetZones(List<BrasaRexObject> zones) {
        super.resultGetZones(zones);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setAddressZones(zones);
    }

    @Override
    public void resultContactTitles(List<BrasaRexObject> contactTitles) {
        super.resultContactTitles(contactTitles);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setContactTitles(contactTitles);
    }

    @Override
    public void resultDepartments(List<BrasaRexObject> departments) {
        super.resultDepartments(departments);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setDepartments(departments);
    }

    @Override
    public void resultCountries(List<BrasaRexObject> contries) {
        super.resultCountries(contries);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setCountries(contries);
    }

    @Override
    public void resultContactRoles(List<BrasaRexObject> contactRoles) {
        super.resultContactRoles(contactRoles);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setContactRoles(contactRoles);
    }


    @Override
    public void resultGetClientUserGroups(List<UserGroup> clientUserGroups) {
        super.resultGetClientUserGroups(clientUserGroups);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setClientUserGroups(clientUserGroups);
    }

    @Override
    public void resultPaymentMethods(List<PaymentMethod> paymentMethods) {
        super.resultPaymentMethods(paymentMethods);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setPaymentMethods(paymentMethods);
    }

    @Override
    public void resultClientPriceLists(List<PriceList> clientPriceLists) {
        super.resultClientPriceLists(clientPriceLists);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setClientPriceLists(clientPriceLists);
    }

    /**
     * Same forwarding, here for the route checker's boolean result.
     */
    @Override
    public void resultRouteChecker(boolean result) {
        super.resultRouteChecker(result);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.resultRouteChecker(result);
    }

    @Override
    public void setRoutes(List<BrasaRexObject> items) {
        super.setRoutes(items);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setRoutes(items);
    }

    @Override
    public void setRoutesCount(int routesCount) {
        super.setRoutesCount(routesCount);
        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.setRoutesCount(routesCount);
    }

    /**
     * The toast and the fragment update happen only when the base class accepts the save, and its
     * result is returned unchanged.
     */
    @Override
    public boolean clientSaved(ClientObject client) {
        if (super.clientSaved(client)) {
            // Show message: CLIENT ADDED
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();

            DashboardCalendarFragment fragment = getDashboardCalendarFragment();
            if (fragment != null)
                fragment.clientSaved(client);
            return true;
        } else return false;
    }




    /**
     * Unlike clientSaved, the toast and the fragment update follow super with no check of its
     * outcome.
     */
    @Override
    public void addressSaved(Address address) {
        super.addressSaved(address);

        // Show message: ADDRESS SAVED
        Toast.makeText(this, R.string.address_saved_message, Toast.LENGTH_LONG).show();

        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.addressSaved(address);
    }

    @Override
    public void contactSaved(Contact contact) {
        super.contactSaved(contact);

        // Show message: CONTACT SAVED
        Toast.makeText(this, R.string.contact_saved_message, Toast.LENGTH_LONG).show();

        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null)
            fragment.contactSaved(contact);
    }

    /**
     * Returns the first DashboardCalendarFragment in the adapter's list, or null when the calendar
     * module is disabled and none was added.
     */
    private DashboardCalendarFragment getDashboardCalendarFragment() {
        //We need to get the fragment
        DashboardCalendarFragment fragment = null;
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment f = adapter.getFragmentList().get(i);
            if (f instanceof DashboardCalendarFragment) {
                fragment = (DashboardCalendarFragment) f;
                break;
            }
        }
        return fragment;
    }


    // -> Intent Operations
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogCp.d(LOG_TAG, "resultCode: " + resultCode + ", requestCode: " + requestCode);

        // Only successful results are handled, and only for request code 1014, which carries a
        // task.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1014:
                    LogCp.d(LOG_TAG, "Returning activity with task");
                    Task task = (Task) data.getSerializableExtra("task");

                    //New refresh dashboard calendar
                    DashboardCalendarFragment fragment = getDashboardCalendarFragment();
                    if (fragment != null) {
                        // The decision extra chooses between a new task event and a plain refresh;
                        // any other decision refreshes the calendar unless a refresh is already
                        // pending.
                        String decision = data.getStringExtra("intentExtraDecisionAction");
                        if (decision.equals("CreateNewTask"))
                            fragment.newTaskEvent(true, 0);
                        else if (decision.equals("CreateNewTaskAndAssign"))
                            fragment.newTaskEvent(true, 0);
                        else {
                            // onActivityResult runs before onResume, so a pending flag means
                            // onPostResume will refresh; skipping here avoids a second refresh.
                            if(!refreshCalendar)
                                fragment.refreshData();
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Same lookup as getDashboardCalendarFragment, but for CommercialDataFr; does nothing when the
     * KPI module is disabled.
     */
    private void refreshCommDataFr() {
        //We need to get the fragment
        CommercialDataFr fragment = null;
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment f = adapter.getFragmentList().get(i);
            if (f instanceof CommercialDataFr) {
                fragment = (CommercialDataFr) f;
                break;
            }
        }
        if (fragment != null)
            fragment.refreshData();

    }

    @Subscribe
    public void getResultQueueEvent(Events.ResultQueueEvent ev) {
        // Only queue results that have finished updating and are of the KPIs type trigger a refresh.
        // Removing the pending runnable before posting restarts the wait: events at 0 ms and 150
        // ms lead to one refresh at about 350 ms.
        if (!ev.isUpdating() && ev.getQueueResult().getType() == QueueResult.TYPE_KPIS_ID) {
            handlerQueue.removeCallbacks(runnableFinalizedQueue);
            handlerQueue.postDelayed(runnableFinalizedQueue, DELAY_RESULT_QUEUE);
        }
    }


    /**
     * Called from onPostResume, with the same lookup and null handling as refreshCommDataFr.
     */
    private void refreshCalendarFr() {
        //We need to get the fragment
        DashboardCalendarFragment fragment = null;
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment f = adapter.getFragmentList().get(i);
            if (f instanceof DashboardCalendarFragment) {
                fragment = (DashboardCalendarFragment) f;
                break;
            }
        }
        if (fragment != null)
            fragment.refreshData();

    }



    // -> Events
    @Subscribe
    public void refreshCalendar(Events.RefreshDashboardCalendar ev){
        LogCp.d(LOG_TAG, "refreshCalendar received: "+ev.isRefresh());
        // Only records the request, so a later false value cancels a pending refresh; the refresh
        // itself waits for onPostResume.
        refreshCalendar = ev.isRefresh();
    }



    // -> Interfaces implementations

    @Override
    public CommercialDataConfigurations getCommercialDataConfigurations() {
        // Reads the configurations parsed in onCreate. Restored fragments ask during
        // super.onCreate, before that, so they are parsed here then.
        if (configurations == null)
            configurations = Configurations.parseConfigurations(getSharedPreferences("settings", MODE_PRIVATE).getString("settings_configurations", "{}"));
        return configurations.getCommercialDataConfigurations();
    }

    @Override
    public void removeOptionSelected(BrasaRexObject obj) {
        super.removeOptionSelected(obj);

        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        // Only Task objects reach the calendar fragment; other types get just the base handling.
        if (fragment != null && obj instanceof Task)
            fragment.deleteTask((Task) obj);
    }

    @Override
    public void editOptionSelected(BrasaRexObject obj) {
        super.editOptionSelected(obj);

        DashboardCalendarFragment fragment = getDashboardCalendarFragment();
        if (fragment != null && obj instanceof Task)
            fragment.editTask((Task) obj);
    }

    @Override
    public boolean isFieldHidden(String moduleId, String fieldId, boolean defaultValue) {
        // Goes through getCommercialDataConfigurations so the lazy parse also applies when a
        // fragment asks here first.
        return getCommercialDataConfigurations().isFieldHidden(moduleId, fieldId, defaultValue);
    }

    /*
    --------------------------------
    PRIVATE CLASSES
    ---------------------------------
    */

    // VIEW PAGER ADAPTER

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: the title at index i belongs to the fragment at index i, so addFragment
         * adds to both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Serves the instance added in setupViewPager for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


        public List<Fragment> getFragmentList() {
            // Returns the live list rather than a copy; the lookup methods in the activity only
            // read it.
            return mFragmentList;
        }

    }


}
