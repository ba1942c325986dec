/*
 * Shows a small dialog with details of one outbox: the name of its portfolio, shown only when the
 * outbox has one, and how many times it was opened. newInstance puts the skin and the outbox into
 * the fragment arguments, onAttach keeps the host as MyActivity, and onCreate reads the arguments
 * back, so all three must have run before onCreateView fills the texts. onCreateDialog builds the
 * title-less, faintly tinted window and picks its width. setXmlSkinStyles and setButtonStyles then
 * recolor the view with the skin's profile color or a default color.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class OutboxInfoFr extends DialogFragment {

    private static final String LOG_TAG = "OutboxInfoFr";

    // Intent extras
    private static final String INTENT_EXTRA_OUTBOX = "outbox";

    //use this constructor
    public static OutboxInfoFr newInstance(XMLSkin xmlSkin, OutboxObject outbox) {
        // Both values go into the fragment arguments as Serializable, which the fragment manager
        // restores when the fragment is recreated, so onCreate reads them from there rather than
        // from fields.
        OutboxInfoFr fragment = new OutboxInfoFr();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_OUTBOX, outbox);
        fragment.setArguments(args);
        return fragment;
    }

    // Globale elements
    private MyActivity activity;
    private XMLSkin xmlSkin;
    private OutboxObject outbox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MyActivity; the dialog
        // construction and every style helper below use this reference.
        activity = (MyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting extras
        Bundle args = getArguments();
        // The arguments hold these keys only when the fragment was built through newInstance, and
        // the keys here must match the ones written there.
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        outbox = (OutboxObject) args.getSerializable(INTENT_EXTRA_OUTBOX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // inflate layout
        final View v = inflater.inflate(R.layout.outbox_info_fragment, container, false);

        v.findViewById(R.id.closeButton).setOnClickListener(view -> dismiss());

        // Label and value are hidden together, so a missing portfolio leaves no orphan tag.
        v.findViewById(R.id.portfolioText).setVisibility(outbox.hasPortfolio() ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.portfolioTag).setVisibility(outbox.hasPortfolio() ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.portfolioText)).setText(outbox.getPortfolioLite().getName());
        ((TextView) v.findViewById(R.id.visualizationsText)).setText(String.valueOf(outbox.getNumOpened()));
        ((TextView) v.findViewById(R.id.visualizationsTag)).append(":");

        // set styles by xmlSkin
        setXmlSkinStyles(v);

        // return view
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.outbox_info_fragment, null, false);
        ColorDrawable buttonDrawable = new ColorDrawable(Color.GRAY);
        // Alpha is on a 0 to 255 scale, so 20 gives a faint gray tint behind the content instead
        // of an opaque background.
        buttonDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(buttonDrawable);
        dialog.getWindow().setContentView(rootView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Falls back to full width on narrow screens: with a 600 px screen and a 720 px dimension
        // the window uses MATCH_PARENT, while on a 1080 px screen it is exactly 720 px wide.
        lp.width = AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.outbox_info_fr_width)
                ? WindowManager.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.outbox_info_fr_width);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    // Set xmlSkin styles on fragment layout elements
    private void setXmlSkinStyles(View v) {

        ViewGroup viewGroup = (ViewGroup) v;
        // The whole tree gets the default text style first; the profile color and bold font calls
        // run afterwards so they are the last settings applied to the title and the two tags.
        activity.setTextViewStyles(viewGroup, getResources().getColor(R.color.outbox_main_color));

        //profile color styles
        activity.setProfileColor((TextView) v.findViewById(R.id.outboxInfoTitle));
        activity.setProfileColor((TextView) v.findViewById(R.id.portfolioTag));
        activity.setProfileColor((TextView) v.findViewById(R.id.visualizationsTag));
        //profile font styles
        activity.setProfileBoldFontFamily((TextView) v.findViewById(R.id.outboxInfoTitle), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) v.findViewById(R.id.portfolioTag), "fonts/sf-ui-display-bold-webfont.ttf");
        activity.setProfileBoldFontFamily((TextView) v.findViewById(R.id.visualizationsTag), "fonts/sf-ui-display-bold-webfont.ttf");

        setButtonStyles(v);
    }

    private void setButtonStyles(View v) {
        int profileColor;
        int disabledColor;
        // An empty skin color selects the client resource colors; otherwise both colors come from
        // the skin string, the disabled one derived from it by AppUtils.generateDisabledColor.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        //button styles
        View closeButton = v.findViewById(R.id.closeButton);
        // Four drawables go to the activity's state-list helper: the first and last use
        // transparent as first color with the profile or disabled color as second, the middle two
        // use the profile color for both. The text colors pass profile, white, profile and
        // disabled in the same four slots.
        closeButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
        ));
        ((Button) v.findViewById(R.id.closeButton)).setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.white), profileColor, disabledColor));
    }

}
