/*
 * Shows a small dialog where the user picks one route and, on OK, asks the JavaScript layer to
 * generate a route status history for that route and the day timestamp given at creation. Routes
 * are requested through a JavaScript call when the activity is created, and they arrive later as a
 * GetRoutesPlanner bus event, which fills the route list and preselects the first route. Tapping
 * the route row opens a SelectionListFragment as a child, which reads the list through
 * getListElements and reports the choice through selectObject. The generation result also arrives
 * over the bus, after which the listener is told and the dialog closes.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RouteSelectorFragment extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "RouteSelectorFragment";
    private static final String INTENT_EXTRA_TIMESTAMP = "timestamp";

    private MyActivity myActivity;
    protected Unbinder unbinder;
    private RouteSelectorFragmentListener listener;
    private SelectionListFragment selectionListFragment;
    private XMLSkin xmlSkin;
    private ArrayList<Route> routes;
    /**
     * Day the history is generated for, read from the arguments in onCreate and passed unchanged
     * into the generateRSH call.
     */
    private long selectedDayTimestamp;

    private ViewGroup loadingLayout;
    private View routeLayout;
    private TextView routeText;
    private Route selectedRoute;

    private CallJSAsyncTask generateRSHAsyncTask;

    /**
     * Both values travel in the arguments bundle, and onCreate reads them back under the same
     * keys.
     */
    public static RouteSelectorFragment newInstance(XMLSkin xmlSkin, long timestamp) {
        RouteSelectorFragment fragment = new RouteSelectorFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putLong(INTENT_EXTRA_TIMESTAMP, timestamp);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host context must be a MyActivity. The listener is the parent fragment when one exists,
     * otherwise the activity, and it must implement RouteSelectorFragmentListener or a
     * ClassCastException is thrown here. When this dialog is shown from RoutesPlannerFragment's
     * child manager, that fragment becomes the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        if(getParentFragment() != null) {
            if (!(getParentFragment() instanceof RouteSelectorFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + RouteSelectorFragmentListener.class.toString());
            }

            listener = (RouteSelectorFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof RouteSelectorFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + RouteSelectorFragmentListener.class.toString());
            }

            listener = (RouteSelectorFragmentListener) context;
        }

        // Starting empty makes onActivityCreated request routes the first time.
        routes = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any view exists so the GetRoutesPlanner and GenerateRSHResult handlers
        // can receive events.
        GlobalState.getBus().register(this);

        Bundle bundle = getArguments();
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        selectedDayTimestamp = bundle.getLong(INTENT_EXTRA_TIMESTAMP);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG,"onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (getActivity()).getLayoutInflater();
        View v = li.inflate(R.layout.route_selector_fragment, null, false);

        //set semi-transparent background
        ColorDrawable transpBackof = new ColorDrawable(Color.GRAY);
        transpBackof.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(transpBackof);

        //use the inflated layout as the dialog view
        dialog.getWindow().setContentView(v);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_selector_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        routeLayout = view.findViewById(R.id.routeLayout);
        routeText = view.findViewById(R.id.routeText);
        loadingLayout = view.findViewById(R.id.loadingLayout);

        // Each tap creates a new selection list, and selectObject and cancelButton dismiss it
        // through this field.
        routeLayout.setOnClickListener(view1 -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null,
                    SelectionListFragment.TYPE_ROUTES_COMMERCIAL, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "SelectionListFragment");
        });

        // With no route chosen, for example when the fetch returned an empty list, OK just closes
        // the dialog. Otherwise the dialog stays open until the generation result event arrives.
        view.findViewById(R.id.but_ok).setOnClickListener(view1 -> {
            if (selectedRoute != null) {
                generateRSH(selectedRoute);
            } else {
                dismiss();
            }

        });

        view.findViewById(R.id.but_cancel).setOnClickListener(view1 -> dismiss());

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        unbinder.unbind();

        GlobalState.getBus().unregister(this);

        // Cancelling the running call stops it from working against the loading layout of a
        // destroyed view.
        if(generateRSHAsyncTask != null) {
            generateRSHAsyncTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches only when no routes are held. The request does not wait for an answer, and the
        // reply is handled in getRoutes.
        if (routes.isEmpty()) {
            RoutesFilter routesFilter = new RoutesFilter(RoutesFilter.COMMERCIAL_TYPE_PROFILE);
            routesFilter.setUserId(myActivity.getUserID());

            String jsonFilter = routesFilter.toJsonString();

            // The filter JSON is placed between single quotes, and the last two arguments name the
            // callbacks that receive the routes and their count.
            myActivity.getGlobalFunctions()
                    .callJSFunctionNew("TaskModule.ws.getRoutes('" + jsonFilter + "',0,2147483647, 'brasaRex.resultGetRoutesPlanner','" +
                            "brasaRex.resultRoutesCount');");
        }
    }

    @Override
    public void selectObject(Object object) {
        selectionListFragment.dismiss();

        // Objects that are not Route are ignored, so the current choice stays as it was after the
        // list closes.
        if (object instanceof  Route) {
            routeText.setText(((Route) object).getName());

            selectedRoute = (Route) object;

            // Keeps exactly one selected flag among the held routes, matched by id, so the next
            // list that opens can mark the current choice.
            for (Route route : routes) {
                route.setSelected(route.getRouteId() == selectedRoute.getRouteId());
            }
        }
    }

    @Override
    public void cancelButton() {
        selectionListFragment.dismiss();
    }

    @Override
    public void newObject() {
        // NO-OP
    }

    @Override
    public List<BrasaRexObject> getListElements(int listType) {
        switch (listType) {
            case SelectionListFragment.TYPE_ROUTES_COMMERCIAL:
                // Returns a copy so the child list cannot add or remove entries in routes. The
                // Route objects themselves are shared.
                return new ArrayList<>(routes);
            default:
                return new ArrayList<>();
        }
    }

    @Override
    public void selectionListFragmentCreated() {
        // NO-OP
    }

    @Subscribe
    public void getRoutes(Events.GetRoutesPlanner event) {

        // Replaces rather than appends, so a repeated event leaves a single copy of each route.
        // Every element is cast to Route, so the event must carry only routes.
        routes.clear();

        for (BrasaRexObject brasaRexObject: event.getRoutes()) {
            routes.add((Route) brasaRexObject);
        }

        // Preselects the first route so OK works without opening the list. An empty result leaves
        // selectedRoute unchanged.
        if (!routes.isEmpty()) {
            selectedRoute = routes.get(0);
            selectedRoute.setSelected(true);
            routeText.setText(selectedRoute.getName());

        }
    }

    /**
     * For route id 12 and day timestamp T, this builds TaskModule.ws.generateRSH(12, T,
     * 'brasaRex.generateRSHResult');, and the result comes back as a GenerateRSHResult event.
     */
    public void generateRSH(Route route) {
        String jsMethod = "TaskModule.ws.generateRSH(" + route.getRouteId() + ", " + selectedDayTimestamp +
                ", 'brasaRex.generateRSHResult');";

        generateRSHAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, jsMethod);
        // Runs on the thread pool executor, so the call does not wait behind other AsyncTasks on
        // the default serial executor.
        generateRSHAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void finishGenerateRSH(Events.GenerateRSHResult event) {
        // The task is null when the result arrives without this dialog having started a call.
        // Otherwise the running call is marked as no longer in progress.
        if(generateRSHAsyncTask != null) {
            generateRSHAsyncTask.setTaskInProgress(false);
        }

        // Notifies the listener first, then this dialog closes once per result event.
        listener.finishGenerateRSH();
        dismiss();
    }

    private void setXmlSkinStyles(View view) {

        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

        int profileColor;

        // Falls back to the strong_cyan resource when there is no skin or its profile color string
        // is empty.
        if(xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty()){
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }else {
            profileColor = myActivity.getResources().getColor(R.color.strong_cyan);
        }

        //FONT COLOR PROFILE
        myActivity.paintIcon(((ImageView) view.findViewById(R.id.image)).getDrawable(),profileColor);
        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.title),"fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.routeText),"fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.routeTextView),"fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileColor((TextView) view.findViewById(R.id.routeTextView));

        // OK button: transparent when normal or disabled, the profile color when pressed or
        // focused, so it fills on touch.
        Drawable drawableOkButtonNormal = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor);
        Drawable drawableOkButtonPressed = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable drawableOkButtonFocused = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable drawableOkButtonDisabled = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor);

        view.findViewById(R.id.but_ok).setBackground(myActivity.setStateListDrawable(drawableOkButtonNormal, drawableOkButtonPressed, drawableOkButtonFocused, drawableOkButtonDisabled));

        // Cancel reverses the OK scheme, filled with the profile color at rest and transparent
        // when pressed.
        Drawable drawableCancelButtonNormal = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable drawableCancelButtonPressed = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor);
        Drawable drawableCancelButtonFocused = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable drawableCancelButtonDisabled = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor);

        view.findViewById(R.id.but_cancel).setBackground(myActivity.setStateListDrawable(drawableCancelButtonNormal, drawableCancelButtonPressed, drawableCancelButtonFocused, drawableCancelButtonDisabled));

        Button okButton = view.findViewById(R.id.but_ok);
        // The two color lists swap their first two entries, matching how the buttons' normal and
        // pressed fills are swapped, so text keeps contrast against each fill.
        ColorStateList csl = myActivity.setColorListState(profileColor, myActivity.getResources().getColor(R.color.white), profileColor, profileColor);
        okButton.setTextColor(csl);

        Button cancelButton = view.findViewById(R.id.but_cancel);
        csl = myActivity.setColorListState(myActivity.getResources().getColor(R.color.white), profileColor, profileColor, profileColor);
        cancelButton.setTextColor(csl);

        // The skin font replaces the buttons' typeface only when one is set. The labels above
        // always use the bundled font file.
        if(xmlSkin != null && !xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont((TextView) view.findViewById(R.id.but_ok),xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont((TextView) view.findViewById(R.id.but_cancel),xmlSkin.getModuleProfileFontFamily());
        }
    }

    /**
     * Implemented by the parent fragment or activity chosen in onAttach. It is called once per
     * generation result, just before the dialog dismisses itself.
     */
    public interface RouteSelectorFragmentListener {
        void finishGenerateRSH();
    }
}
