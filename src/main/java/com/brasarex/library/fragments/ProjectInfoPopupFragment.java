/*
 * Shows a task's client name, address, city, email, document, phone and start and end dates in a
 * read-only popup dialog with a close button. newInstance places the skin and the task in the
 * arguments bundle, and onCreate reads them back. onCreateView fills the texts and applies styling
 * through helpers on the host activity, using colors from the skin. onCreateDialog sizes the
 * window so that it never exceeds the screen.
 */
package com.brasarex.library.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class ProjectInfoPopupFragment extends DialogFragment {
    private static final String LOG_TAG = "ProjectInfoPopupFragment";

    /**
     * Arguments key under which the task is stored and read back.
     */
    private static final String INTENT_EXTRA_TASK = "task";

    /**
     * Host activity, cast in onAttach; it builds the dialog and provides the styling helpers.
     */
    private MyActivity activity;

    private XMLSkin xmlSkin;
    private Task task;

    public static ProjectInfoPopupFragment newInstance(XMLSkin xmlSkin, Task task) {
        ProjectInfoPopupFragment fragment = new ProjectInfoPopupFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MyActivity.
        activity = (MyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing task are only logged, and the matching fields stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            if (arguments.containsKey(INTENT_EXTRA_TASK)) {
                task = (Task) arguments.getSerializable(INTENT_EXTRA_TASK);
            } else {
                LogCp.e(LOG_TAG, "No task active");
            }
        } else {
            LogCp.e(LOG_TAG, "Entering without arguments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.project_info_fragment_popup, container, false);

        // on click listeners
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());

        ((TextView) view.findViewById(R.id.nameText)).setText(task.getName());
        ((TextView) view.findViewById(R.id.addressText)).setText(task.getAddress());
        ((TextView) view.findViewById(R.id.locationText)).setText(task.getCity());
        ((TextView) view.findViewById(R.id.emailText)).setText(task.getContactEmail());
        ((TextView) view.findViewById(R.id.documentText)).setText(task.getContactDni());
        ((TextView) view.findViewById(R.id.telephoneText)).setText(task.getClientPhone());
        ((TextView) view.findViewById(R.id.dateStartText)).setText(AppUtils.timestampToStringDate(task.getDate()));
        ((TextView) view.findViewById(R.id.dateEndText)).setText(AppUtils.timestampToStringDate(task.getDateEnd()));
        ((TextView) view.findViewById(R.id.dateStartTextView)).setText(AppUtils.timestampToStringDate(task.getDate()));
        ((TextView) view.findViewById(R.id.dateEndTextView)).setText(AppUtils.timestampToStringDate(task.getDateEnd()));

        // Runs after the texts are set, and also styles the close button.
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Uses the activity stored in onAttach, so onAttach must have run first.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.project_info_fragment_popup, null, false);

        ColorDrawable transparentDrawer = new ColorDrawable(Color.GRAY);
        transparentDrawer.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(transparentDrawer);
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // Falls back to MATCH_PARENT when the screen is narrower than the resource width. For
        // example, with a 600 px screen and an 800 px resource the width becomes MATCH_PARENT,
        // while a 1200 px screen gets 800 px.
        lp.width = AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.project_info_popup_width)
                ? MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.project_info_popup_width);
        // Height follows the same rule, using the template popup height against the screen height.
        lp.height = AppUtils.getScreenHeight(getActivity()) < getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height)
                ? MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    private void setXmlSkinStyles(View view) {

        // Gives every text view the default client color first, so the calls below can override
        // single views.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));

        activity.setProfileColor((TextView) view.findViewById(R.id.projectInfoTitle));
        // Each label tag gets the same bold font asset, passed to the activity as an asset path.
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.endTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.visitTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.docTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.telephoneTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.emailTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.locationTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.nameTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.addressTag), "fonts/sf-ui-display-bold-webfont.ttf");

        // mutate gives this ImageView its own drawable state, so tinting it black does not recolor
        // other users of the same drawable resource.
        activity.paintIcon(((ImageView) view.findViewById(R.id.dateStartImageView)).getDrawable().mutate(), getResources().getColor(R.color.black));
        activity.paintIcon(((ImageView) view.findViewById(R.id.dateEndImageView)).getDrawable().mutate(), getResources().getColor(R.color.black));

        setButtonStyles(view);

    }

    /**
     * Uses the skin's module profile color when it is non-empty, deriving the disabled shade from
     * it; otherwise it uses the client color resources. It requires xmlSkin to be non-null.
     */
    private void setButtonStyles(View view) {
        int color;
        int colorDisabled;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            color = getResources().getColor(R.color.client_main_color);
            colorDisabled = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Passes four drawables to the activity's state-list helper. The first and last have a
        // transparent fill with the main or disabled color, and the middle two use the main color
        // for both arguments. Which states these map to is decided by setStateListDrawable.
        view.findViewById(R.id.closeButton).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), color),
                activity.createDrawableButton(color, color),
                activity.createDrawableButton(color, color),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisabled)
        ));
        ((Button) view.findViewById(R.id.closeButton)).setTextColor(activity.setColorListState(
                color,
                getResources().getColor(R.color.white),
                color,
                colorDisabled
        ));
    }

}
