/*
 * Shows a month planner dialog whose list holds one entry per day of the chosen month plus every
 * route dated in that month, sorted with Comparators.OrderByTimestamp. Routes are requested from
 * the listener when the activity is created and handed in through loadListElements, which keeps
 * the full list and filters it per month. loadNewMonth and scrollToDay change the month or the
 * position without a new fetch. Adapter callbacks open a RouteInfoFragment, a
 * RouteSelectorFragment or a delete confirmation, and pass drags through an ItemTouchHelper.
 * Generating, deleting or a RefreshRoutePlanner event posts RefreshDashboardCalendar and asks the
 * listener for routes again.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ItemTouchHelperCallback;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.RoutesPlannerAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RoutesPlannerFragment extends DialogFragment implements RoutesPlannerAdapter.RoutesPlannerAdapterListener,
        RouteSelectorFragment.RouteSelectorFragmentListener, RouteInfoFragment.RouteInfoFragmentListener {

    private static final String LOG_TAG = "RoutesPlannerFragment";

    private MyActivity myActivity;
    protected Unbinder unbinder;
    private RoutesPlannerFragmentListener listener;
    private RouteSelectorFragment routeSelectorFragment;
    private RouteInfoFragment routeInfoFragment;
    private XMLSkin xmlSkin;

    private RecyclerView listView;

    /**
     * Any instant inside the month to show. monthlyRoutes uses only its year and month.
     */
    private Date actualMonth;
    /**
     * What the adapter displays: day entries plus the month's routes, rebuilt in place so the
     * adapter keeps the same list object.
     */
    private ArrayList<BrasaRexObject> listElements;
    private RoutesPlannerAdapter listAdapter;
    /**
     * Every route last handed to loadListElements, across all months.
     */
    private List<BrasaRexObject> routes;
    private ItemTouchHelper itemTouchHelper;
    private LockableScrollLinearLayoutManager layoutManager;
    private LinearSmoothScroller smoothScroller;
    /**
     * Set to true each time the list is built, so the first load scrolls to today once and later
     * reloads keep the user's position.
     */
    private boolean firstTime;

    public static RoutesPlannerFragment newInstance(XMLSkin xmlSkin) {
        RoutesPlannerFragment fragment = new RoutesPlannerFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Chooses the listener the same way RouteSelectorFragment does: the parent fragment first,
     * otherwise the activity. It fails with a ClassCastException if that object lacks
     * RoutesPlannerFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        if(getParentFragment() != null) {
            if (!(getParentFragment() instanceof RoutesPlannerFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + RoutesPlannerFragmentListener.class.toString());
            }

            listener = (RoutesPlannerFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof RoutesPlannerFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + RoutesPlannerFragmentListener.class.toString());
            }

            listener = (RoutesPlannerFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");

        actualMonth = new Date();
        listElements = new ArrayList<>();
        routes = new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG,"onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (getActivity()).getLayoutInflater();
        View v = li.inflate(R.layout.routes_planner_fragment, null, false);

        //set semi-transparent background
        ColorDrawable transpBackof = new ColorDrawable(Color.GRAY);
        transpBackof.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(transpBackof);

        //use the inflated layout as the dialog view
        dialog.getWindow().setContentView(v);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wmlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wmlp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.routes_planner_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Registration follows the view lifecycle and is matched by the unregister in
        // onDestroyView, so bus events are handled only while the list exists.
        GlobalState.getBus().register(this);

        listView = view.findViewById(R.id.recyclerView);
        initListView();

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        unbinder.unbind();

        GlobalState.getBus().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Routes are not fetched here directly. The listener is asked, and loadListElements is the
        // public entry point for a route list.
        listener.getRoutes();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //List related methods
    private void initListView() {
        // The adapter holds listElements itself, so the methods below change that list in place
        // and then notify the adapter.
        listAdapter = new RoutesPlannerAdapter(myActivity, xmlSkin, listElements, this);
        firstTime = true;

        layoutManager = new LockableScrollLinearLayoutManager(myActivity, RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);

        // SNAP_TO_START puts the target row at the top rather than scrolling only until it becomes
        // visible.
        smoothScroller = new LinearSmoothScroller(myActivity) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // ItemTouchHelperCallback wraps the adapter. Drags start through onStartDrag and end in
        // onFinishDrag.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(listAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(listView);
    }

    /**
     * Copies the routes in rather than keeping the caller's list, then rebuilds the current month.
     */
    public void loadListElements(List<BrasaRexObject> routesList) {
        routes.clear();
        routes.addAll(routesList);

        monthlyRoutes();

        listAdapter.notifyDataSetChanged();

        // Index 0 needs no scroll because the list already starts at the top. For example, if
        // seven entries come before today's, the index is 7 and the list scrolls so that row is
        // first.
        if(getTodayTaskTime(AppUtils.todayTimestamp()) != 0 && firstTime) {
            firstTime = false;

            smoothScroller.setTargetPosition(getTodayTaskTime(AppUtils.todayTimestamp()));
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    private void monthlyRoutes() {
        listElements.clear();
        // Day entries are added first, built from the month instant in seconds. Routes are
        // appended next, and the sort at the end mixes them in among the days.
        listElements.addAll(TaskTime.getCurrentMonthDayTimes(actualMonth.getTime() / 1000));

        GregorianCalendar beginCalendar = new GregorianCalendar();
        beginCalendar.setTime(actualMonth);
        beginCalendar.set(beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH), 1, 0, 0, 0);
        // GregorianCalendar.set leaves the millisecond field as it was, but dividing by 1000 drops
        // it, so the bound falls on a whole second.
        long monthBeginTimestamp = beginCalendar.getTimeInMillis() / 1000;

        GregorianCalendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(actualMonth);
        // The month window includes dates from 00:00:00 on day 1 up to 23:59:00 on the last
        // day.
        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 0);
        long monthEndTimestamp = endCalendar.getTimeInMillis() / 1000;

        // Both ends are inclusive and compared in seconds, so a route at 23:59:30 on the last day
        // falls outside the month.
        for (BrasaRexObject brasaRexObject: routes) {
            if (monthBeginTimestamp <= brasaRexObject.getDate()
                    &&  monthEndTimestamp >= brasaRexObject.getDate()) {
                listElements.add(brasaRexObject);
            }
        }

        // Sorting after all additions places each route among its days.
        Collections.sort(listElements, Comparators.OrderByTimestamp);
    }

    /**
     * Reuses the routes already held, so nothing is fetched.
     */
    public void loadNewMonth(Date month) {
        actualMonth = month;
        monthlyRoutes();

        listAdapter.notifyDataSetChanged();
    }

    public void scrollToDay(Date day) {
        // Converts milliseconds to the seconds used by getDate().
        smoothScroller.setTargetPosition(getTodayTaskTime(day.getTime()/1000));
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Returns the index of the first entry on the same day as the given timestamp in seconds. When
     * no entry matches it returns the list size, which is 0 for an empty list.
     */
    private int getTodayTaskTime(long todayTimestamp) {

        int todayTaskTime = 0;

        for(BrasaRexObject brasaRexObject : listElements) {
            if(AppUtils.isSameDay(todayTimestamp, brasaRexObject.getDate())) {
                return todayTaskTime;
            }

            todayTaskTime++;
        }

        return todayTaskTime;
    }

    @Override
    public void showRoute(Route object) {
        // Shown through the child fragment manager, so this fragment is the info dialog's parent.
        routeInfoFragment = RouteInfoFragment.newInstance(xmlSkin, object);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        routeInfoFragment.show(ft, "routeInfoFragment");
    }

    @Override
    public void deleteRoute(Route object) {

        // A confirmation popup; deletion starts only from its yes button.
        final Dialog dialog = AppUtils.buildPopupDialog(myActivity, "", getString(R.string.are_you_sure),
                getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "Yes, delete");
            dialog.dismiss();

            // Uses the route's status history id, not its route id. The outcome arrives as a
            // DeleteRSHResult event.
            myActivity.getGlobalFunctions()
                    .callJSFunctionNew("TaskModule.ws.deleteRSH(" + object.getRouteStatusHistoryId() + ", 'brasaRex.deleteRSHResult');");
        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(view -> {
            LogCp.d(LOG_TAG,"No, do not delete");
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onFinishDrag(Route route) {
        listener.onFinishDrag(route);
    }

    @Override
    public void generateRSH(long timestamp) {
        // As a child, the selector's onAttach picks this fragment as its listener, so its result
        // reaches finishGenerateRSH below.
        routeSelectorFragment = RouteSelectorFragment.newInstance(xmlSkin, timestamp);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        routeSelectorFragment.show(ft, "routeSelectorFragment");
    }

    @Subscribe
    public void refreshRoutes(Events.RefreshRoutePlanner event) {
        refreshCalendarAndGetRoutes();
    }

    @Subscribe
    public void deleteRSHResult(Events.DeleteRSHResult event) {
        refreshCalendarAndGetRoutes();
    }

    @Override
    public void finishGenerateRSH() {
        refreshCalendarAndGetRoutes();
    }

    /**
     * Tells the dashboard calendar to refresh, then asks the listener for the route list again.
     */
    private void refreshCalendarAndGetRoutes() {
        GlobalState.getBus().post(new Events.RefreshDashboardCalendar(true));
        listener.getRoutes();
    }

    private void setXmlSkinStyles(View view) {

    }

    /**
     * getRoutes is called when the activity is created and after every refresh. onFinishDrag
     * receives the route the adapter reports at the end of a drag.
     */
    public interface RoutesPlannerFragmentListener {
        void getRoutes();
        void onFinishDrag(Route route);
    }
}
