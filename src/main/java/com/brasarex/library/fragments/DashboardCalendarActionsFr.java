/*
 * Shows a small centred dialog with four calendar actions: new task, route planner, go to the
 * active route and close the active route. onAttach binds the host MyActivity and resolves the
 * listener, taking the parent fragment first and the activity otherwise. onCreate reads the skin
 * from the arguments and derives the two button colours. onCreateView wires the buttons and styles
 * them, and onResume sets which route buttons are shown from the activity's modules and active
 * route. The new-task press goes to the listener; the other buttons call into MyActivity or start
 * an activity.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class DashboardCalendarActionsFr extends DialogFragment {
    private static final String LOG_TAG = "DashboardCalendarActionsFr";
    private Button routePlanner;
    private Button goToRouteButton;
    private Button closeRouteButton;
    private Button newTaskButton;
    private XMLSkin xmlSkin;
    /**
     * Never null after onAttach returns, because onAttach throws instead of leaving it unset.
     */
    private DashboardCalendarActionsFrListener listener;
    private MyActivity myActivity;
    /**
     * Both colours are set once in onCreate and shared by every button's background and text
     * colour in setXmlSkinStyles.
     */
    private int profileColor;
    private int disabledColor;

    /**
     * Implemented by the parent fragment when the dialog is nested, otherwise by the host
     * activity; onAttach enforces this.
     */
    public interface DashboardCalendarActionsFrListener {
        void newTaskButtonPressed();
    }

    public DashboardCalendarActionsFr() { }

    /**
     * The dialog should be created through this factory, because onCreate reads the skin from the
     * arguments and has no fallback when they are absent. Arguments are kept across fragment
     * recreation, so the skin survives it; XMLSkin must be Serializable for putSerializable.
     */
    public static DashboardCalendarActionsFr newInstance(final XMLSkin xmlSkin) {
        final DashboardCalendarActionsFr fragment = new DashboardCalendarActionsFr();
        final Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that is not a MyActivity throws ClassCastException here, before
        // any listener check.
        myActivity = (MyActivity) context;

        // A parent fragment takes priority; when one exists the activity is not consulted, even if
        // the activity implements the listener.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof DashboardCalendarActionsFrListener)
                listener = (DashboardCalendarActionsFrListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DashboardCalendarActionsFrListener.class.toString());
        } else {
            // With no parent fragment the host context itself must implement the listener,
            // otherwise the attach fails with a ClassCastException naming both classes.
            if (context instanceof DashboardCalendarActionsFrListener)
                listener = (DashboardCalendarActionsFrListener) context;
            else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DashboardCalendarActionsFrListener.class.toString());
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so a fragment built with the bare constructor
        // fails here.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // An empty skin colour string falls back to the strong_cyan resource pair; otherwise both
        // colours come from the same skin value, the disabled one derived by AppUtils.
        if(!xmlSkin.getModuleProfileColor().isEmpty()){
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }else {
            profileColor = getResources().getColor(R.color.strong_cyan);
            disabledColor = getResources().getColor(R.color.strong_cyan_alpha3);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Builds a plain Dialog rather than the DialogFragment default, so the window size,
        // background and gravity can be set below.
        Dialog dialog = new Dialog(getActivity());

        // requestWindowFeature must be called before any content is set on the window, which is
        // why it comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dashboard_calendar_actions_fr, null, false);

        // Alpha 20 out of 255 makes the gray about 8% opaque, so the window background is nearly
        // see-through.
        final Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        // Width, height and gravity are written onto the window's current attribute object, with
        // sizes taken from dimension resources.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return (dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dashboard_calendar_actions_fr, container, false);

        // All four buttons must exist in the layout; a missing id would make the
        // setOnClickListener calls below throw.
        goToRouteButton = rootView.findViewById(R.id.goToRouteButton);
        closeRouteButton = rootView.findViewById(R.id.closeRouteButton);
        newTaskButton = rootView.findViewById(R.id.newTaskButton);
        routePlanner = rootView.findViewById(R.id.routePlannerButton);

        newTaskButton.setOnClickListener(view -> newTaskEvent());

        routePlanner.setOnClickListener(view -> routePlannerEvent());

        goToRouteButton.setOnClickListener(view -> goToRoute());

        closeRouteButton.setOnClickListener(view -> deactivateRoute());

        // Must run after the buttons are looked up, because the styling dereferences all four
        // fields.
        setXmlSkinStyles();

        return rootView;
    }

    /**
     * Hides both route buttons immediately so the dialog reflects the closed route without waiting
     * for the next onResume, then lets the activity end the route.
     */
    private void deactivateRoute(){
        goToRouteButton.setVisibility(View.GONE);
        closeRouteButton.setVisibility(View.GONE);
        myActivity.deactivateRoute();
    }

    private void goToRoute() {
        // Hands the activity's current active route to the tasks manager with the ALL_PROFILE
        // filter.
        myActivity.goToTasksManager(null, myActivity.getActiveRoute(), TasksFilter.ALL_PROFILE, true);
    }

    private void routePlannerEvent() {
        // Implicit intent whose action is the app package name plus a fixed suffix, so the
        // route-planner activity is resolved per package.
        Intent intent = new Intent(GlobalState.getPackageNameString()+".ROUTES_PLANNER_ACTION");
        // REORDER_TO_FRONT brings an already running route-planner activity forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void newTaskEvent() {
        // Delegates to whichever listener onAttach resolved; the dialog itself does nothing else
        // on this press.
        listener.newTaskButtonPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onResume(){
        super.onResume();
        // Visibility is recomputed on every resume, so changes to modules or to the active route
        // made elsewhere show up when the dialog comes back.
        routePlanner.setVisibility(myActivity.hasModule("ROUTES") ? View.VISIBLE : View.GONE);

        // The go-to and close buttons share one rule: both are visible exactly when the activity
        // has an active route.
        goToRouteButton.setVisibility(myActivity.getActiveRoute() != null ? View.VISIBLE : View.GONE);
        closeRouteButton.setVisibility(myActivity.getActiveRoute() != null ? View.VISIBLE : View.GONE);
    }

    private void setXmlSkinStyles(){
        // Each of the four buttons gets the same four-state background built from profileColor,
        // transparent and disabledColor, plus a text colour list of white, profile, profile and
        // disabled.
        newTaskButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        newTaskButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
        routePlanner.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        routePlanner.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
        goToRouteButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        goToRouteButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
        closeRouteButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        closeRouteButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));

        // A non-empty skin font family is applied through MyActivity.canviarFont; otherwise every
        // button gets the bundled regular font asset through AppUtils.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(newTaskButton, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(routePlanner, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(goToRouteButton, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(closeRouteButton, xmlSkin.getModuleProfileFontFamily());
        }else {
            AppUtils.setFont(newTaskButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(routePlanner, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(goToRouteButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(closeRouteButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

}
