/*
 * Shows one route's summary (name, status, user, date, task counts and address list), either as a
 * popup dialog or embedded in a parent, and lets the user start, finish or reopen that route. User
 * actions are passed to the hosting MyActivity or sent as JavaScript calls with escaped JSON, and
 * the results arrive as events on the GlobalState bus, which this fragment listens to only between
 * onStart and onStop. Starting a route can take two steps: activate it, then on success set its
 * status to in progress. The flags changeRouteStatus and goToRoute carry that sequence across the
 * asynchronous results. The same event flow opens a TaskFormNativeFragment for route start and end
 * task forms, using activeTask, activeResponse and activeFragment as shared state.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.ResponsesJSONParser;
import com.brasarex.library.utils.RoutesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.AddressesListAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own task-form listener and address-list listener. Many of those callbacks are empty
 * or return fixed values, because this screen only needs saving, transmitting and reporting a
 * single task form.
 */
public class RouteInfoFragment extends DialogFragment
        implements TaskFormNativeFragment.TaskFormNativeFragmentListener, AddressesListAdapter.AddressesListAdapterListener {

    private static final String LOG_TAG = "RouteInfoFragment";

    /**
     * Marker interface with no methods; onAttach fails unless the parent fragment or, when there
     * is none, the context implements it.
     */
    public interface RouteInfoFragmentListener {
    }

    /**
     * Set after a successful activation that still needs its status change;
     * routeStatusHistoryUpdated reads it, clears it and opens the tasks manager.
     */
    protected boolean goToRoute;
    /**
     * Set just before activateRoute when the route must also move to in progress; read and cleared
     * in resultActivateRouteSuccess, and also cleared on activation failure.
     */
    protected boolean changeRouteStatus;

    private MyActivity activity;
    private RouteInfoFragmentListener listener;
    /**
     * Saved-state key, kept separate from the "route" argument key so a route changed in place
     * wins over the original argument after recreation.
     */
    private static final String ROUTE_KEY = "routeKey";

    private AddressesListAdapter listAdapter;
    private LockableScrollLinearLayoutManager layoutManager;

    private RelativeLayout routeInfoEmpty;
    private RecyclerView addressesContainer;
    private Button startRoute, cancelButton, reopenRoute;

    private XMLSkin xmlSkin;
    /**
     * Shared by every handler and changed in place through setStatusId, so the displayed status,
     * the saved state and the JSON sent all follow the latest local change.
     */
    private Route route;
    /**
     * Created once and handed to the adapter; setRouteInfo refills this same list instead of
     * replacing it, so the adapter keeps seeing current data.
     */
    private List<Address> addresses;

    /**
     * State of the task-form flow: the form dialog being shown, the task it edits and the last
     * response reported back through setResponse.
     */
    private TaskFormNativeFragment activeFragment;
    private Task activeTask;
    private Response activeResponse;

    /**
     * Both objects are stored as Serializable arguments under "route" and "xmlSkin", and onCreate
     * reads them back under the same keys.
     */
    public static RouteInfoFragment newInstance(XMLSkin skin, Route route) {
        RouteInfoFragment fragment = new RouteInfoFragment();
        Bundle b = new Bundle();
        b.putSerializable("route", route);
        b.putSerializable("xmlSkin", skin);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (MyActivity) context;

        // A parent fragment, when present, takes precedence over the activity as listener; a host
        // that lacks the interface fails at once with ClassCastException instead of later.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof RouteInfoFragmentListener)
                listener = (RouteInfoFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + RouteInfoFragmentListener.class.toString());
        } else {
            if (context instanceof RouteInfoFragmentListener)
                listener = (RouteInfoFragmentListener) context;
            else
                throw new ClassCastException(context.getClass().toString() + " must implement " + RouteInfoFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Without a "route" argument, route stays null and onCreateView shows the empty state
            // with no action buttons.
            if (args.containsKey("route")) {
                route = (Route) args.getSerializable("route");
            } else
                LogCp.w(LOG_TAG, "No selected route");
        } else
            LogCp.w(LOG_TAG, "Entering Route Info Fragment without arguments!");

        // Built here so the list exists before onCreateView creates the adapter around it.
        addresses = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.route_info_fragment, container, false);

        routeInfoEmpty = rootView.findViewById(R.id.routeInfoEmpty);
        addressesContainer = rootView.findViewById(R.id.addressesContainer);
        startRoute = rootView.findViewById(R.id.routeInfoStartRoute);
        reopenRoute = rootView.findViewById(R.id.routeInfoReopenRoute);
        cancelButton = rootView.findViewById(R.id.routeInfoCancel);

        // A saved route replaces the argument one, so status changes made in place before
        // recreation are kept.
        if (savedInstanceState != null) {
            route = (Route) savedInstanceState.getSerializable(ROUTE_KEY);
        }

        cancelButton.setOnClickListener(v -> dismiss());

        startRoute.setOnClickListener(v -> openRouteEvent());

        reopenRoute.setOnClickListener(v -> closeReopenRouteEvent());

        // Runs before setRouteInfo, so the adapter already wraps the addresses list when
        // setRouteInfo fills it and calls notifyDataSetChanged.
        initAddressesList();

        // The start button is shown here, but onViewCreated runs afterwards and hides it again
        // when there is no dialog.
        if (route != null) {
            setRouteInfo(rootView, route);
            startRoute.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.routeInfoEmpty).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.routeInfoEmpty).setVisibility(View.VISIBLE);
            startRoute.setVisibility(View.GONE);
            reopenRoute.setVisibility(View.GONE);
        }

        setStyleFromXmlSkin(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to the started state; results that arrive while stopped are not
        // delivered to this fragment.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(this);
    }

    /**
     * One button serves both actions: a reported route gets the reopen confirmation, and every
     * other status gets the finish confirmation. A null route does nothing.
     */
    private void closeReopenRouteEvent() {
        if (route != null) {
            if (route.getStatusId() != Route.STATUS_REPORTED) {
                showFinishRouteConfirmationDialog();
            } else {
                showReopenRouteConfirmationDialog();
            }
        }
    }

    /**
     * Picks among three paths. If another route is active (different routeStatusHistoryId), the
     * user is asked first. A reported route is only activated, so changeRouteStatus stays false
     * and the success handler navigates directly. Any other status is activated and then set to in
     * progress.
     */
    private void openRouteEvent() {
        if (route != null) {
            if (activity.getActiveRoute() != null && activity.getActiveRoute().getRouteStatusHistoryId() != route.getRouteStatusHistoryId()) {
                showChangeRouteConfirmationDialog();
            } else if (route.getStatusId() == Route.STATUS_REPORTED) {
                activateRoute(route);
            } else {
                changeRouteStatusToInProgressAndGoToRoute();
            }
        } else {
            LogCp.e(LOG_TAG, "selected route is null");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is embedded rather than shown as a dialog. In that
        // case start and cancel are hidden, which overrides what onCreateView set.
        startRoute.setVisibility(getDialog() == null ? View.GONE : View.VISIBLE);

        cancelButton.setVisibility(getDialog() == null ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Uses the activity as context with no title bar; the gray background has alpha 20 out of
        // 255, so it is almost transparent.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = activity.getLayoutInflater().inflate(R.layout.route_info_fragment, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(v);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is the popup dimension unless the screen is narrower. With a screen 720 px wide
        // and a dimension of 900 px the width is MATCH_PARENT; with a screen 1200 px wide it is
        // 900 px.
        lp.width = AppUtils.getScreenWidth(activity) < getResources().getDimensionPixelSize(R.dimen.route_info_popup_width) ? WindowManager.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.route_info_popup_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Route status is changed in place, so the current route is saved rather than the original
        // argument.
        outState.putSerializable(ROUTE_KEY, route);
        super.onSaveInstanceState(outState);
    }

    private void setRouteInfo(View rootView, Route route) {
        TextView routeName = rootView.findViewById(R.id.routeInfoName);
        // An empty name is skipped, which also keeps substring(0, 1) from running on an empty
        // string; the circle shows the name's first character in upper case.
        if (!route.getName().isEmpty()) {
            routeName.setText(route.getName());

            TextView routeInfoCircleName = rootView.findViewById(R.id.routeInfoCircleName);
            routeInfoCircleName.setText(route.getName().substring(0, 1).toUpperCase());
        }

        TextView status = rootView.findViewById(R.id.routeInfoStatusText);
        // Status, user and date are written only when they have a value, otherwise the layout's
        // default text stays; a date of zero or less counts as missing.
        if (route.getStatusName(activity) != null && !route.getStatusName(activity).isEmpty())
            status.setText(route.getStatusName(activity));

        TextView username = rootView.findViewById(R.id.routeInfoUsername);
        if (route.getUserName() != null && !route.getUserName().isEmpty())
            username.setText(route.getUserName());

        TextView routeDate = rootView.findViewById(R.id.routeInfoDate);
        if (route.getDate() > 0)
            routeDate.setText(AppUtils.timestampToStringDate(route.getDate()));

        TextView tasksCount = rootView.findViewById(R.id.routeInfoTaskCount);
        tasksCount.setText(Integer.toString(route.getTasksCount()));

        TextView tasksCountTodo = rootView.findViewById(R.id.routeInfoTaskCountTodo);
        tasksCountTodo.setText(Integer.toString(route.getTasksCountTodo()));

        TextView tasksCountInProgress = rootView.findViewById(R.id.routeInfoTaskCountInProgress);
        tasksCountInProgress.setText(Integer.toString(route.getTasksCountInProgress()));

        TextView tasksCountReported = rootView.findViewById(R.id.routeInfoTaskCountReported);
        tasksCountReported.setText(Integer.toString(route.getTasksCountReported()));

        // The contents are replaced in place and the adapter is notified only if it exists, so
        // this method can be called before the list is set up.
        addresses.clear();
        addresses.addAll(route.getAddresses());
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        startRoute.setText(route.getStatusButtonText(activity));

        // The second button means "finish" while the route is in progress and "reopen" once it is
        // reported; for any other status it is hidden.
        if (route.getStatusId() == Route.STATUS_IN_PROGRESS) {
            reopenRoute.setText(getString(R.string.finish_route));
            reopenRoute.setVisibility(View.VISIBLE);
        } else if (route.getStatusId() == Route.STATUS_REPORTED) {
            reopenRoute.setText(getString(R.string.reopen_route));
            reopenRoute.setVisibility(View.VISIBLE);
        } else {
            reopenRoute.setVisibility(View.GONE);
        }
    }

    private void initAddressesList() {
        // Passes this fragment as the adapter listener; selectAddress is empty, so tapping an
        // address has no effect here.
        listAdapter = new AddressesListAdapter(activity, this, xmlSkin, addresses, false);

        layoutManager = new LockableScrollLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        addressesContainer.addItemDecoration(dividerItemDecoration);

        addressesContainer.setLayoutManager(layoutManager);
        addressesContainer.setAdapter(listAdapter);
    }

    /**
     * The flag must be set before activating, because resultActivateRouteSuccess reads it to
     * decide between navigating and changing the status first.
     */
    private void changeRouteStatusToInProgressAndGoToRoute() {
        changeRouteStatus = true;
        activateRoute(route); // the status is changed once the activation succeeds
    }

    /**
     * Shown when a different route is already active. Confirming repeats the reported-or-other
     * branch of openRouteEvent without checking the active route again; declining only closes the
     * popup.
     */
    private void showChangeRouteConfirmationDialog() {
        LogCp.d(LOG_TAG, "Change route, showing confirmation popup");

        final Dialog dialog = AppUtils.buildPopupDialog(activity, getString(R.string.route_message_change_title),
                getString(R.string.route_message_change_message), getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);

        Button confirm = dialog.findViewById(R.id.but_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "Yes, change route");
                dialog.dismiss();

                if (route.getStatusId() == Route.STATUS_REPORTED) {

                    activateRoute(route);

                } else {

                    changeRouteStatusToInProgressAndGoToRoute();

                }
            }
        });

        Button cancel = dialog.findViewById(R.id.but_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "No, do not change route");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming sets the status to reported; routeStatusHistoryUpdated then closes this fragment
     * and deactivates the route in the activity.
     */
    private void showFinishRouteConfirmationDialog() {
        LogCp.d(LOG_TAG, "Finishing route, showing confirmation popup");

        final Dialog dialog = AppUtils.buildPopupDialog(activity, getString(R.string.finish_route),
                getString(R.string.route_finish_message), getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);

        Button confirm = dialog.findViewById(R.id.but_ok);
        confirm.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "Yes, finish route");
            dialog.dismiss();

            updateRouteStatus(Route.STATUS_REPORTED);

        });

        Button cancel = dialog.findViewById(R.id.but_cancel);
        cancel.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "No, do not finish route");
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Reopening uses the full start flow: activation, then a status change to in progress, then
     * the tasks manager once the status update is handled.
     */
    private void showReopenRouteConfirmationDialog() {
        LogCp.d(LOG_TAG, "Reopening route, showing confirmation popup");

        final Dialog dialog = AppUtils.buildPopupDialog(activity, getString(R.string.route_reopen_title),
                getString(R.string.route_reopen_message), getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);

        Button confirm = dialog.findViewById(R.id.but_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "Yes, reopen route");
                dialog.dismiss();

                changeRouteStatusToInProgressAndGoToRoute();

            }
        });

        Button cancel = dialog.findViewById(R.id.but_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogCp.d(LOG_TAG, "No, do not reopen route");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void activateRoute(Route route) {
        activity.activateRoute(route);
    }

    /**
     * The new status is set on the route before the JavaScript call, so the JSON already carries
     * it. If the status is already the requested one, no call is made and the update handler runs
     * at once with a null event, which it does not read.
     */
    protected void updateRouteStatus(int statusId) {
        if (route.getStatusId() != statusId) {
            route.setStatusId(statusId);

            String data = RoutesGsonParser.routeStatusHistoryToJSON(route);
            LogCp.d(LOG_TAG, "JSON string RouteStatusHistory: " + data);

            // The second argument names 'brasaRex.resultUpdateRouteStatusHistory' as the callback
            // for the result of setRSH.
            activity.getGlobalFunctions()
                    .callJSFunctionNew("TaskModule.ws.setRSH('" + escapeJsString(data) + "','brasaRex.resultUpdateRouteStatusHistory');");
        } else {

            LogCp.w(LOG_TAG, "updateRouteStatus - status not changed - do not call JS");
            routeStatusHistoryUpdated(null);

        }
    }

    /**
     * Handles both finishing and starting. It first refreshes the activity and the view, then a
     * reported route closes and is deactivated, and a pending goToRoute opens the tasks manager.
     * The two checks are independent of each other.
     */
    @Subscribe
    public void routeStatusHistoryUpdated(Events.RouteStatusHistoryUpdated event) {
        activity.routeStatusHistoryUpdated();
        setRouteInfo(getView(), route);

        // if deactivating a route (does not go to tasks manager)
        if (route.getStatusId() == Route.STATUS_REPORTED) {
            dismiss();
            activity.deactivateRoute();
        }

        // if going to tasks manager after activating a route (status was changed to in progress)
        if (goToRoute) {
            goToRoute = false;
            LogCp.d(LOG_TAG, "Going to TasksManager with active route");
            dismiss();
            activity.goToTasksManager(null, route, TasksFilter.ALL_PROFILE, true);
        }
    }

    /**
     * Without a pending status change the user goes straight to the tasks manager. Otherwise the
     * flags are switched and navigation waits until routeStatusHistoryUpdated sees goToRoute after
     * the status becomes in progress.
     */
    @Subscribe
    public void resultActivateRouteSuccess(Events.ResultActivateRouteSuccess event) {
        activity.resultActivateRouteSuccess(event.getRoute());

        if (!changeRouteStatus) {
            // route selected to be started, now may go to tasks manager
            LogCp.d(LOG_TAG, "Going to TasksManager with active route");
            dismiss();
            activity.goToTasksManager(null, route, TasksFilter.ALL_PROFILE, true);
        } else {
            // status must be changed to in progress before going to the route
            changeRouteStatus = false;
            goToRoute = true;
            updateRouteStatus(Route.STATUS_IN_PROGRESS);
        }
    }

    @Subscribe
    public void resultActivateRouteFailed(Events.ResultActivateRouteFailed event) {
        activity.resultDeactivateRouteFailed(event.getErrorCode(), event.getErrorMessage());
        // Clearing the flag keeps a later start attempt from inheriting a status change that was
        // never applied.
        changeRouteStatus = false;
    }

    @Override
    public void selectAddress(Address address) {

    }

    /**
     * Builds a payload like {"task_form_id":5,"task_id":42}; put with an int or long does not
     * throw, so the catch only logs.
     */
    private void requestTaskFormFields(int taskFormId, long taskId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_form_id", taskFormId);
            jsonObject.put("task_id", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.getGlobalFunctions().callJSFunctionNew("FieldModule.ws.getFields('" + escapeJsString(jsonObject.toString()) + "', " +
                "'brasaRex.resultGetFields');");
    }

    /**
     * Makes a value safe to place inside a single-quoted JavaScript string literal: backslashes
     * and both quote kinds are escaped, CR, LF and U+2028/U+2029 become escape sequences, and null
     * becomes an empty string. For example, it's "x" turns into it\'s \"x\".
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Acts only on events meant for this activity. Setting the route to-do here means taskSaved
     * later moves it to in progress; the task is kept because resultTaskFormFields fills its form.
     */
    @Subscribe
    public void resultInitRouteTask(Events.InitRouteTask event) {
        if (activity.equals(event.getMyActivity())) {
            route.setStatusId(Route.STATUS_TO_DO);

            activeTask = event.getTask();
            requestTaskFormFields(event.getTask().getTaskFormId(), event.getTask().getTaskId());
        }
    }

    /**
     * Mirror of the start case: with the route set to in progress, a saved end form later moves it
     * to reported.
     */
    @Subscribe
    public void resultEndRouteTask(Events.EndRouteTask event) {
        if (activity.equals(event.getMyActivity())) {
            route.setStatusId(Route.STATUS_IN_PROGRESS);

            activeTask = event.getTask();
            requestTaskFormFields(event.getTask().getTaskFormId(), event.getTask().getTaskId());
        }
    }

    /**
     * Depends on activeTask having been set by an earlier InitRouteTask or EndRouteTask event; the
     * fields are attached to that task's form, and the form opens with a new empty Response.
     */
    @Subscribe
    public void resultTaskFormFields(Events.ResultGetFields event) {
        activeTask.getTaskForm().setFields(event.getFields());
        startTaskFormNativeFragment(activeTask, new Response());
    }

    /**
     * Refreshes the summary first, then shows the form as a child dialog, so its callbacks reach
     * this fragment as listener.
     */
    private void startTaskFormNativeFragment(Task task, Response activeResponse) {
        activeTask = task;

        setRouteInfo(getView(), route);

        activeFragment = TaskFormNativeFragment.newInstance(
                xmlSkin, activeTask, activeResponse, false, true, 0, false);

        activeFragment.show(getChildFragmentManager(), "TaskFormNativeFragment");
    }

    /**
     * The response is always cached for createActiveResponseTransmission, but it is passed to the
     * form only while the form is visible.
     */
    @Subscribe
    public void setResponse(Events.ResultSetResponse event) {
        activeResponse = event.getResponse();
        if (activeFragment != null && activeFragment.isVisible())
            activeFragment.setActiveResponse(event.getResponse());
    }

    /**
     * Does nothing but log a warning when there is no active task or its status already matches;
     * otherwise it changes the status in memory and sends the whole task through setTask.
     */
    private void updateTaskStatus(int statusId) {
        if (activeTask != null && activeTask.getStatusId() != statusId) {
            LogCp.d(LOG_TAG, "Changing task status to: " + statusId);
            activeTask.setStatusId(statusId);

            String json = TasksGsonParser.taskToJSON(activeTask);

            activity.getGlobalFunctions()
                    .callJSFunctionNew("TaskModule.ws.setTask('" + escapeJsString(json) + "', 'brasaRex.resultSetTask');");
        } else {
            LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
        }
    }

    /**
     * Only results for this activity are passed on, and only to a form that is visible.
     */
    @Subscribe
    public void resultSetTask(Events.SaveTaskResult event) {
        if (activity.equals(event.getMyActivity())) {
            if (activeFragment != null && activeFragment.isVisible()) {
                activeFragment.taskSaved();
            }
        }
    }

    /**
     * Closes the form and then advances the route by one step: to-do becomes in progress and in
     * progress becomes reported. Any other status is left as it is.
     */
    @Override
    public void taskSaved() {
        if (activeFragment != null && activeFragment.isVisible()) {
            activeFragment.dismiss();
        }

        if (route.getStatusId() == Route.STATUS_TO_DO) // On route started
            updateRouteStatus(Route.STATUS_IN_PROGRESS);
        else if (route.getStatusId() == Route.STATUS_IN_PROGRESS) // On route finished
            updateRouteStatus(Route.STATUS_REPORTED);
    }

    /**
     * Fixed replies for this screen: no back button, not a project task, no client object and no
     * regular-report exception; the empty callbacks below are likewise not used here.
     */
    @Override
    public boolean showBackButton(TaskForm taskForm) {
        return false;
    }

    @Override
    public void previousTaskForm(TaskForm taskForm) {

    }

    @Override
    public void taskFormReported(TaskForm taskForm) {

    }

    /**
     * Serializes the response together with activeTask; the named callback
     * 'brasaRex.resultSetResponse' answers the same result that setResponse handles.
     */
    @Override
    public void saveActiveResponse(Response response) {
        LogCp.d(LOG_TAG, "Saving active response: " + response.getTaskStatusHistoryId());

        String json = ResponsesJSONParser.responseToJSON(response, activeTask);

        activity.getGlobalFunctions()
                .callJSFunctionNew("TaskModule.ws.setResponse('" + escapeJsString(json) + "', 'brasaRex.resultSetResponse');");
    }

    @Override
    public String getPositionForResponse() {
        LogCp.d(LOG_TAG, "Getting position for response...");
        return activity.getPosition();
    }

    /**
     * Uses the cached activeResponse from setResponse, not a parameter, so a response must have
     * been stored first.
     */
    @Override
    public void createActiveResponseTransmission() {
        LogCp.d(LOG_TAG, "Creating transmission for: " + activeResponse.getTaskStatusHistoryId());

        String json = ResponsesJSONParser.responseToJSON(activeResponse, activeTask);
        LogCp.d(LOG_TAG, "Parsed response " + json);
        activity.getGlobalFunctions()
                .callJSFunctionNew("TaskModule.sincro.createTransmissionTSH('" + escapeJsString(json) + "', 'brasaRex.resultCreateTransmission');");
    }

    @Override
    public void deleteActiveResponse(Response response) {

    }

    @Subscribe
    public void resultCreateTransmission(Events.ResultCreateTransmission event) {
        if (activeFragment != null && activeFragment.isVisible())
            activeFragment.transmissionCreated();
    }

    /**
     * The reportable object must be a Task, or the cast throws. It becomes the active task before
     * its status is set to reported.
     */
    @Override
    public void updateTaskStatusToReported(CpReportableObject reportableObject) {
        activeTask = (Task) reportableObject;
        updateTaskStatus(Task.STATUS_REPORTED);
    }

    @Override
    public void initTaskFormsForReport(CpReportableObject reportableObject) {

    }

    @Override
    public void resetTaskForms(CpReportableObject reportableObject) {

    }

    @Override
    public void newResponseCreated(Response response) {

    }

    @Override
    public boolean isProjectTask() {
        return false;
    }

    @Override
    public void goToDecisionHomeCatalog() {

    }

    @Override
    public void goToDecisionNewOrder() {

    }

    @Override
    public void goToDecisionTaskForm(Decision decision) {

    }

    @Override
    public ClientObject getClientObject() {
        return null;
    }

    @Override
    public boolean isClientNotRegularReport() {
        return false;
    }

    @Override
    public void executeAsyncTask(Fragment fragment, String jsFunctionName, boolean showWaitFragment) {

    }

    @Override
    public void executeAsyncTask(String jsFunctionName) {

    }

    /**
     * Button colors come from the skin's module profile color when it is set, otherwise from app
     * resources. color1 is the main color, color2 the disabled color and color3 the pressed color.
     */
    private void setStyleFromXmlSkin(View rootView) {
        activity.setTextViewStyles((ViewGroup) rootView, getResources().getColor(R.color.client_main_color));
        int color1;
        int color2;
        int color3;

        if (xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty()) {
            color1 = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            color2 = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            color3 = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            color1 = getResources().getColor(R.color.client_main_color);
            color2 = getResources().getColor(R.color.client_button_disabled_color);
            color3 = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Start and reopen get the same state lists; cancel swaps the first two drawables and the
        // first two text colors, so its look is reversed against the others.
        startRoute.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color1),
                        activity.createDrawableButton(color1, color1),
                        activity.createDrawableButton(color3, color3),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color2)
                )
        );

        cancelButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(color1, color1),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color1),
                        activity.createDrawableButton(color3, color3),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color2)
                )
        );

        reopenRoute.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color1),
                        activity.createDrawableButton(color1, color1),
                        activity.createDrawableButton(color3, color3),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color2)
                )
        );

        startRoute.setTextColor(activity.setColorListState(
                color1,
                getResources().getColor(R.color.white),
                color1,
                color2
        ));

        cancelButton.setTextColor(activity.setColorListState(
                getResources().getColor(R.color.white),
                color1,
                color1,
                color2
        ));

        reopenRoute.setTextColor(activity.setColorListState(
                color1,
                getResources().getColor(R.color.white),
                color1,
                color2
        ));

        // A skin font family, when set, is applied to all three buttons; otherwise the bundled
        // asset font is used.
        if (xmlSkin != null && !xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            activity.canviarFont(startRoute, xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont(reopenRoute, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(startRoute, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(reopenRoute, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
