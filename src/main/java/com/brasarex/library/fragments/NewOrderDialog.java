/*
 * Shows a dialog announcing one order: the order's task name and token, its date when there is
 * one, and two buttons. The close button only dismisses; goToOrder dismisses, makes the order
 * active in the host activity and opens the carrito screen. newInstance packs the skin and order
 * into the arguments bundle, onCreate reads them back, and onCreateView builds the content from
 * them, so the fragment must be created through newInstance. The host must be a MyActivity,
 * because onAttach casts the context to it and all navigation and styling calls go through it.
 * Colors and fonts come from XMLSkin, with app resource colors used when the skin gives none.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class NewOrderDialog extends AppCompatDialogFragment {
    private static final String LOG_TAG = "NewOrderDialog";

    /**
     * Host activity, set in onAttach, which runs before onCreateDialog and onCreateView; both of
     * those and every styling helper depend on it.
     */
    private MyActivity myActivity;

    private XMLSkin xmlSkin;
    private Order order;

    private TextView title;
    private TextView taskTag;
    private TextView orderTag;
    private TextView taskName;
    private TextView orderName;
    private TextView date;

    public NewOrderDialog() {
    }

    /**
     * Stores both values in the arguments bundle, which the framework keeps and restores when it
     * recreates the fragment through the empty constructor.
     */
    public static NewOrderDialog newInstance(XMLSkin xmlSkin, Order order) {
        NewOrderDialog newOrderDialogFragment = new NewOrderDialog();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("order", order);
        newOrderDialogFragment.setArguments(args);
        return newOrderDialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException when the hosting activity is not a MyActivity.
        myActivity = (MyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; without them the bundle is null and the next
        // line throws.
        Bundle bundle = getArguments();

        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        order = (Order) bundle.getSerializable("order");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_order_dialog, container, false);

        view.findViewById(R.id.closeButton).setOnClickListener((View v) -> NewOrderDialog.this.dismiss());

        // Dismisses first, then passes the order read from the arguments to the activity before
        // switching screens.
        view.findViewById(R.id.goToOrder).setOnClickListener((View v) -> {
            NewOrderDialog.this.dismiss();
            myActivity.setActiveOrder(order);
            myActivity.goToCarrito();
        });

        title = view.findViewById(R.id.title);
        taskTag = view.findViewById(R.id.taskTag);
        orderTag = view.findViewById(R.id.orderTag);
        taskName = view.findViewById(R.id.taskName);
        orderName = view.findViewById(R.id.orderName);
        date = view.findViewById(R.id.date);

        taskName.setText(order.getTaskName());
        orderName.setText(order.getToken());

        // A date of 0 means no date, and the line is removed from the layout (GONE) rather than
        // left blank. Any other value is formatted as day/month/year, a middle dot and 24-hour
        // time, with "h" appended.
        if(order.getDate() != 0) {
            date.setVisibility(View.VISIBLE);
            date.setText(AppUtils.timestampToStringDate(order.getDate(), "dd/MM/yyyy \u00b7 HH:mm") + "h");
        } else {
            date.setVisibility(View.GONE);
        }

        // Runs after the TextView fields are assigned, because the styling helpers reach the views
        // through those fields.
        setXmlSkinStyles(view);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog d = new Dialog(myActivity, R.style.transparentDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater vi = myActivity.getLayoutInflater();

        // Inflated with a null parent, so the XML root's layout params are not applied; the window
        // size set below decides the dialog's dimensions.
        @SuppressLint("InflateParams") View v = vi.inflate(R.layout.new_order_dialog, null, false);
        d.getWindow().setContentView(v);

        // lp is the window's own attribute object, so the width, height and gravity set below are
        // edited in place.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();

        // The width is the fixed dimension unless the screen is narrower. For example, with a 600
        // px screen and an 800 px dimension, 600 < 800 gives MATCH_PARENT. On a 1080 px screen the
        // dialog is 800 px wide.
        lp.width = AppUtils.getScreenWidth(myActivity) < getResources().getDimensionPixelSize(R.dimen.new_order_dialog_width) ?
                WindowManager.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.new_order_dialog_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        d.setCanceledOnTouchOutside(true);

        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return d;
    }

    private void setXmlSkinStyles(View view) {
        myActivity.setProfileBoldFontFamily(title, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(title);
        myActivity.setProfileBoldFontFamily(taskName, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(taskName);
        myActivity.setProfileBoldFontFamily(orderName, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(orderName);
        myActivity.setProfileFontFamily(taskTag, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(orderTag, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(date, "fonts/sf-ui-display-regular-webfont.ttf");

        setButtonStyles(view);
    }

    private void setButtonStyles(View view) {
        int profileColor;
        int disabledColor;
        // An empty module color in the skin selects the two resource colors. Otherwise the skin's
        // color string is parsed, and a disabled variant is derived from the same string.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        Button closeButton = view.findViewById(R.id.closeButton);
        // Each button gets a four-entry state list from setStateListDrawable. The last entry uses
        // disabledColor in both cases, while the first three combine profileColor and transparent
        // differently for each button.
        Drawable bField = myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, getResources().getColor(android.R.color.transparent)),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor));
        closeButton.setBackground(bField);

        Button goToOrder = view.findViewById(R.id.goToOrder);
        Drawable fDrawable = myActivity.setStateListDrawable(
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor));
        goToOrder.setBackground(fDrawable);

        // followButton and like look up closeButton and goToOrder again. Their text color lists
        // put white where the other button uses profileColor, except for the disabled entry.
        Button followButton = view.findViewById(R.id.closeButton);
        followButton.setTextColor(myActivity.setColorListState(
                getResources().getColor(R.color.white), profileColor,
                getResources().getColor(R.color.white), disabledColor));

        Button like = view.findViewById(R.id.goToOrder);
        like.setTextColor(myActivity.setColorListState(profileColor, getResources().getColor(R.color.white),
                profileColor, disabledColor));

        // Only the close button gets the skin font or the regular fallback font; goToOrder keeps
        // the font from its layout.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont((TextView) view.findViewById(R.id.closeButton), xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont((TextView) view.findViewById(R.id.closeButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
