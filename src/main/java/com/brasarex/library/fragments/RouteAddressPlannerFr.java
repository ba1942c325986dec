/*
 * Shows the active route's addresses in a dialog, mixed with the current day's task times and
 * sorted by timestamp, and lets the user drag to reorder, add an address chosen in a child list
 * fragment, or remove one after a confirmation popup. The route comes from the listener in
 * onCreate; if it has no addresses, GetRouteAddresses sends a JavaScript request and polls until
 * the Otto event handled by setAddresses clears its flag. Adding and removing also go out as
 * JavaScript calls whose results come back as bus events, and selectedAddress carries the chosen
 * address from request to result. Bus handlers only receive events between onStart and onStop.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientsFilter;
import com.brasarex.library.model.ItemTouchHelperCallback;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.RouteAddressPlannerAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteAddressPlannerFr extends DialogFragment implements
        RouteAddressPlannerAdapter.RouteAddressPlannerAdapterListener,
        RouteAddressListFragment.RouteAddressListFragmentListener {
    private static final String LOG_TAG = "RouteAddressPlannerFr";

    /**
     * Taken from the parent fragment when there is one, otherwise from the hosting activity;
     * supplies the active route and persists addresses after a drag.
     */
    private RouteAddressPlannerFrListener listener;

    private MyActivity myActivity;
    private Route activeRoute;

    private RecyclerView addressesList;
    private RouteAddressPlannerAdapter listAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Shared by reference with the adapter, so setListElements mutates it in place rather than
     * replacing it; holds both TaskTime and Address entries.
     */
    private List<BrasaRexObject> listElements;
    /**
     * Built in onCreate and ordered by "nombre"; its route list holds only the active route id, or
     * nothing when there is no route; serialized to JSON when addresses are loaded.
     */
    private ClientsFilter clientsFilter;
    private XMLSkin xmlSkin;

    //Layouts
    private View routeEmpty;
    private View loadingLayout;
    private TextView routeTitle;
    private TextView routeComment;
    private View newAddressLayout;

    //Route addresses loading task
    private GetRouteAddresses getRouteAddresses;

    //Other fields
    private RouteAddressListFragment routeAddressListFragment;
    /**
     * Address of the latest add or delete request; the result handlers act on it, so a second
     * request before the first result arrives overwrites it.
     */
    private Address selectedAddress;

    public interface RouteAddressPlannerFrListener {
        Route getActiveRoute();
        void saveAddress(Address address, long clientId);
    }

    /**
     * The skin travels in the arguments bundle under "xmlSkin", the same key onCreate reads it
     * back with.
     */
    public static RouteAddressPlannerFr newInstance(XMLSkin xmlSkin) {
        RouteAddressPlannerFr routeAddressPlannerFr = new RouteAddressPlannerFr();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        routeAddressPlannerFr.setArguments(args);
        return routeAddressPlannerFr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity, otherwise the cast throws ClassCastException.
        myActivity = (MyActivity) context;

        // A parent fragment takes precedence over the activity; whichever is chosen must implement
        // RouteAddressPlannerFrListener or attaching fails with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof RouteAddressPlannerFrListener)
                listener = (RouteAddressPlannerFrListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + RouteAddressPlannerFrListener.class.toString());
        }
        else {
            if (context instanceof RouteAddressPlannerFrListener)
                listener = (RouteAddressPlannerFrListener) context;
            else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + RouteAddressPlannerFrListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // Relies on onAttach having set the listener; the route may be null, in which case the
        // view later shows routeEmpty.
        activeRoute = listener.getActiveRoute();

        //Filter
        clientsFilter = new ClientsFilter(ClientsFilter.PROFILE_DEFAULT);
        clientsFilter.setOrderBy("nombre");
        addActiveRouteIdToFilter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog routePlannerInfoFrDialog = new Dialog(getActivity());
        routePlannerInfoFrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.route_address_planner_fr, null,false);

        ColorDrawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the gray background almost transparent.
        d.setAlpha(20);
        routePlannerInfoFrDialog.getWindow().setBackgroundDrawable(d);
        routePlannerInfoFrDialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams params = routePlannerInfoFrDialog.getWindow().getAttributes();
        // Popup width and height come from dimension resources, and the window is centered.
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;
        // Tapping outside the popup dismisses it.
        routePlannerInfoFrDialog.setCanceledOnTouchOutside(true);
        routePlannerInfoFrDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return routePlannerInfoFrDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_address_planner_fr, container, false);

        routeEmpty = view.findViewById(R.id.routeEmpty);
        routeTitle = (TextView) view.findViewById(R.id.routeTitle);
        routeComment = (TextView) view.findViewById(R.id.commentText);
        addressesList = (RecyclerView) view.findViewById(R.id.addressesList);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        newAddressLayout = view.findViewById(R.id.newAddressLayout);

        // Must exist before initListPlanner, because the adapter is handed this list reference.
        listElements = new ArrayList<>();

        newAddressLayout.setOnClickListener(view1 -> newRouteAddressEvent());

        initListPlanner();

        // activeRoute was fetched in onCreate; updateRoute either fills the list or starts loading
        // addresses.
        if (activeRoute != null)
            updateRoute(activeRoute);

        setStyleFromXmlSkin(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the Subscribe methods only get events
        // while the fragment is started.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) makes isCancelled true, which ends the polling loop; onCancelled then runs
        // instead of onPostExecute.
        if (getRouteAddresses != null) getRouteAddresses.cancel(true);
    }

    // OPERATIONS

    public void updateRoute(Route route) {

        // A route with addresses fills the list directly; a route with none triggers a load; a
        // null route only shows the empty view.
        activeRoute = route;

        if (activeRoute != null) {
            routeEmpty.setVisibility(View.GONE);
            routeTitle.setText(activeRoute.getName());
            routeComment.setText(activeRoute.getComments());

            // There are no route values
            if (activeRoute.getAddresses().isEmpty()) {
                // Refreshes the filter because this route may differ from the one seen in
                // onCreate.
                addActiveRouteIdToFilter();
                // Skips a new load while one is RUNNING; a new task is created only when none
                // exists or the previous one is pending or finished.
                if (getRouteAddresses == null || getRouteAddresses.getStatus() != AsyncTask.Status.RUNNING) {
                    getRouteAddresses = new GetRouteAddresses(myActivity);
                    getRouteAddresses.execute();
                }
            }

            // Update task list
            else
                setListElements(activeRoute.getAddresses());

        } else {
            routeEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void newRouteAddressEvent(){
        routeAddressListFragment = RouteAddressListFragment.newInstance();
        routeAddressListFragment.show(getChildFragmentManager(), "routeAddressListFragment");
    }
    private void addActiveRouteIdToFilter() {
        List<Long> l = new ArrayList<>();
        if (activeRoute != null)
            l.add(activeRoute.getRouteId());

        clientsFilter.setRoutes(l);
    }

    // LIST
    private void initListPlanner() {
        // RecyclerView
        LockableScrollLinearLayoutManager llm = new LockableScrollLinearLayoutManager(getContext(), LockableScrollLinearLayoutManager.VERTICAL, false);
        addressesList.setLayoutManager(llm);

        // Adding decorator
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL);
        addressesList.addItemDecoration(dividerItemDecoration);

        // The fragment is passed as listener, so drag start, drag finish and delete requests from
        // rows come back here.
        listAdapter = new RouteAddressPlannerAdapter(myActivity, xmlSkin, listElements, RouteAddressPlannerFr.this);
        LogCp.d(LOG_TAG, "Loading list adapter...");
        addressesList.setAdapter(listAdapter);

        // DRAG AND DROP
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(listAdapter);
        // The callback wraps the adapter, and onStartDrag forwards handle touches to this helper.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(addressesList);
    }

    // RESULT INFO
    @Subscribe
    public void setAddresses(Events.ResultGetRouteAddresses resultGetRouteAddresses) {
        // Clearing the flag ends the loop in doInBackground, whose onPostExecute hides the loading
        // layout; the null check lets an event arriving with no task still update the list.
        if (getRouteAddresses != null) getRouteAddresses.setTaskInProgress(false);

        // Storing the addresses on the route makes a later updateRoute fill the list directly
        // instead of loading again.
        activeRoute.setAddresses(resultGetRouteAddresses.getAddresses());
        setListElements(resultGetRouteAddresses.getAddresses());
    }


    private void setListElements(List<Address> listAddresses) {
        // Rebuilds the whole list: today's TaskTime entries from todayInitTimestamp, then the
        // addresses, then a sort by timestamp. Three addresses and five day times give eight rows;
        // an empty address list shows only the times.
        listElements.clear();
        listElements.addAll(TaskTime.getCurrentDayTimes(AppUtils.todayInitTimestamp()));
        listElements.addAll(listAddresses);
        Collections.sort(listElements, Comparators.OrderByTimestamp);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The result arrives through the 'brasaRex.resultRouteAddresses' callback and the bus, not as
     * the task's return value, so the task only waits and toggles the loading view.
     */
    private class GetRouteAddresses extends AsyncTask<String, String, String> {
        private static final String LOG_TAG = "GetRouteAddresses";
        private GlobalFunctions globalFunctions;
        /**
         * Volatile because setTaskInProgress writes it on the main thread while the loop reads it
         * on the background thread.
         */
        private volatile boolean taskInProgress;

        public GetRouteAddresses(MyActivity myActivity) {
            this.globalFunctions = myActivity.getGlobalFunctions();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Set on the main thread before doInBackground starts, so the loop keeps waiting until
            // setAddresses clears it.
            taskInProgress = true;
            String filterString = clientsFilter.toJsonString();
            // Offset 0 with a limit of Integer.MAX_VALUE asks for every address matching the
            // filter; the filter JSON is placed inside single quotes.
            globalFunctions.callJSFunctionNew("ClientModule.ws.getClientsAddress('" + filterString + "',"+0+", " + Integer.MAX_VALUE + ", 'brasaRex.resultRouteAddresses', 'brasaRex.resultClientsCount');");
        }

        // Waits until the addresses result arrives or the task is cancelled
        @Override
        protected String doInBackground(String... strings) {
            // Checks every 200 ms and has no timeout; it ends only when the flag is cleared or the
            // task is cancelled.
            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interruption such as one from cancel(true) is logged and the loop
                    // condition is tested again, where isCancelled ends it.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs only when the loop ends without cancellation.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean inProgress) {
            taskInProgress = inProgress;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row's drag handle is touched.
        itemTouchHelper.startDrag(viewHolder);
    }

    //Update addresses once they have been reordered
    @Override
    public void onFinishDrag(Address address) {
        // Persists the dropped address with its client id, then rebuilds from the route's
        // addresses; since rows are re-sorted by timestamp, the shown order follows timestamps
        // rather than drop position.
        listener.saveAddress(address, address.getClientId());
        setListElements(activeRoute.getAddresses());
    }

    // SELECT AN ADDRESS TO ADD
    @Override
    public void selectRouteAddress(Address selectedAddress) {
        // Called by the child RouteAddressListFragment when the user picks an address.
        assignAddressToRoute(activeRoute, selectedAddress);
    }

    // ADD AN ADDRESS
    private void assignAddressToRoute(Route route, Address address) {
        // Only sends the assignment when no route address has the same cpObjectId; the address is
        // added locally only after ResultAssignAddressToRoute arrives.
        if (!isAddressPlanned(route, address)) {
            selectedAddress = address;
            myActivity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.assignRouteToAddress(" + route.getRouteId() + ", " + address.getAddressId() + ",'brasaRex.resultAssignAddressToRoute')");
        } else
            Toast.makeText(myActivity, R.string.route_address_already_planned_message, Toast.LENGTH_LONG).show();
    }

    private boolean isAddressPlanned(Route route, Address newAddress) {
        // Linear scan comparing each route address's cpObjectId with the new one; an empty route
        // returns false.
        for (Address routeAddress : route.getAddresses())
            if (routeAddress.getCpObjectId() == newAddress.getCpObjectId())
                return true;

        return false;
    }

    // RESULT ASSIGN TO ROUTE
    @Subscribe
    public void resultSelectRouteAddress(Events.ResultAssignAddressToRoute resultAssignAddressToRoute) {
        // Closes the picker opened by newRouteAddressEvent now that the assignment is confirmed.
        routeAddressListFragment.dismiss();
        activeRoute.getAddresses().add(selectedAddress);
        setListElements(activeRoute.getAddresses());
        // The sort may move the new address anywhere, so its position is looked up after
        // rebuilding before scrolling.
        addressesList.scrollToPosition(listElements.indexOf(selectedAddress));
    }

    // DELETE AN ADDRESS
    @Override
    public void deleteAddress(Address address) {
        // Remembered so resultDeassignRouteToAddress knows what to remove from the route.
        selectedAddress = address;
        final Dialog dialog = AppUtils.buildPopupDialog(myActivity, "", getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

        dialog.findViewById(R.id.but_ok).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, delete");
            dialog.dismiss();
            // The list is not changed here; removal waits for the ResultDeassignAddressToRoute
            // event.
            myActivity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.deassignRouteToAddress(" + activeRoute.getRouteId() + ", " + address.getAddressId() + ",'brasaRex.resultDeassignAddressToRoute')");

        });

        dialog.findViewById(R.id.but_cancel).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not delete");
            dialog.dismiss();
        });

        dialog.show();

    }

    @Subscribe
    public void resultDeassignRouteToAddress(Events.ResultDeassignAddressToRoute resultDeassignAddressToRoute) {
        // Removes the remembered address from the route's list by equality, then rebuilds the
        // rows.
        activeRoute.getAddresses().remove(selectedAddress);
        setListElements(activeRoute.getAddresses());
    }

    private void setStyleFromXmlSkin(View view) {
        // Defaults to task_main_color and is replaced by the skin's module profile color when one
        // is set; it paints only the location icon, since the texts use task_main_color.
        int color = getResources().getColor(R.color.task_main_color);
        if (xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty())
            color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());

        //Paint texts
        myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.task_main_color));

        //Location icon
        ImageView locationImage = view.findViewById(R.id.newAddressImage);
        myActivity.paintIcon(locationImage.getDrawable(), color);

        //Paint loading
        ProgressBar progressBar = loadingLayout.findViewById(R.id.progressBar);
        myActivity.setProgressBarColor(progressBar);
    }
}
