/*
 * Shows a fixed-size dialog for mailing a set of products and documents. The title lists their
 * names, three text fields supply the recipient, sender and message, and the send button passes
 * everything to a listener before closing. The listener is the parent fragment when nested,
 * otherwise the host activity, and it must implement SharePopupListener. The lists and skin come
 * from the bundle built by newInstance. Styling first computes profileColor and disabledColor,
 * which the button and edit-text styling then read.
 */
package com.brasarex.library.fragments;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharePopup extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "SharePopup";

    /**
     * Bundle keys used by newInstance to store the lists and by onCreate to read them back.
     */
    private static final String INTENT_EXTRA_DOCUMENTS_TO_SHARE = "documentsToShare";
    private static final String INTENT_EXTRA_PRODUCTS_TO_SHARE = "productsToShare";

    private MyActivity activity;

    private List<BrasaRexDocument> documentsToShare;
    private List<ProductPrimary> productsToShare;

    private XMLSkin xmlSkin;
    private SharePopup.SharePopupListener listener;
    /**
     * Both colours are assigned in setXmlSkinStyles before setButtonsStyle and setEditTextStyle
     * read them.
     */
    private int profileColor;
    private int disabledColor;

    /**
     * sendEvent receives the trimmed field texts. cancelEvent is called after the dialog has been
     * dismissed.
     */
    public interface SharePopupListener {
        void sendEvent(List<BrasaRexDocument> documentsToShare, List<ProductPrimary> productsToShare, String toMail, String fromMail, String message);
        void cancelEvent();
    }

    /**
     * Both lists must be Serializable List implementations, or the casts throw ClassCastException.
     */
    public static SharePopup newInstance(XMLSkin xmlSkin, List<BrasaRexDocument> documentsToShare, List<ProductPrimary> productsToShare) {
        SharePopup fragment = new SharePopup();

        Bundle args = new Bundle();

        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_DOCUMENTS_TO_SHARE, (Serializable) documentsToShare);
        args.putSerializable(INTENT_EXTRA_PRODUCTS_TO_SHARE, (Serializable) productsToShare);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires a MyActivity host. The listener is taken from the parent fragment when nested,
     * otherwise from the context; if it does not implement the interface, a ClassCastException
     * names the class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SharePopupListener)
                listener = (SharePopupListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + SharePopupListener.class.toString());
        } else {
            if (context instanceof SharePopupListener)
                listener = (SharePopupListener) context;
            else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + SharePopupListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, both lists default to empty so setTitle and send still have lists to
        // read; xmlSkin is left unassigned.
        if (args != null) {
            documentsToShare = (List<BrasaRexDocument>) args.getSerializable(INTENT_EXTRA_DOCUMENTS_TO_SHARE);
            productsToShare = (List<ProductPrimary>) args.getSerializable(INTENT_EXTRA_PRODUCTS_TO_SHARE);
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Logging the sizes expects both lists to have been stored as non-null values.
            LogCp.d(LOG_TAG, "Number of documents to share: " + documentsToShare.size());
            LogCp.d(LOG_TAG, "Number of products to share: " + productsToShare.size());
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
            documentsToShare = new ArrayList<>();
            productsToShare = new ArrayList<>();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Built on the attached activity, which onAttach has stored before this lifecycle step.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.share_popup, null, false);

        // getWindow can return null, in which case the content and sizing steps are skipped.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(dialogView);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            // Example: on a screen narrower than share_popup_width, the dialog fills the width;
            // otherwise it uses that fixed width. The height is always the fixed dimension.
            layoutParams.width = AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.share_popup_width) ?
                    ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.share_popup_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.share_popup_height);
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.share_popup, container, false);

        // Both buttons share onClick, which dispatches on the view id.
        layout.findViewById(R.id.shareCancelButton).setOnClickListener(this);
        layout.findViewById(R.id.shareSendButton).setOnClickListener(this);

        // Reads the lists set in onCreate.
        setTitle(layout);

        setXmlSkinStyles(layout);

        return layout;
    }

    /**
     * Lists products first, then documents, separated by commas after the localised share word and
     * a space. Example: products A and B with document D give "<share> A, B, D". With no items,
     * the title is the share word followed by a trailing space.
     */
    private void setTitle(View layout) {
        StringBuilder titleString = new StringBuilder();
        titleString.append(getString(R.string.share)).append(" ");
        boolean firstItem = true;
        for (ProductPrimary product : productsToShare) {
            if (firstItem) {
                titleString.append(product.getName());
                firstItem = false;
            } else {
                titleString.append(", ").append(product.getName());
            }
        }
        for (BrasaRexDocument document : documentsToShare) {
            if (firstItem) {
                titleString.append(document.getName());
                firstItem = false;
            } else {
                titleString.append(", ").append(document.getName());
            }
        }
        ((TextView) layout.findViewById(R.id.titleTextView)).setText(titleString);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.shareCancelButton) {
            cancel();
        } else if (viewId == R.id.shareSendButton) {
            // getView returns the layout built in onCreateView, which holds the edit texts send
            // reads.
            send(getView());
        }
    }

    private void send(View layout) {
        // All three fields are trimmed, so input made only of whitespace counts as empty.
        String toMail = ((EditText) layout.findViewById(R.id.shareMailToEditText)).getText().toString().trim();
        String fromMail = ((EditText) layout.findViewById(R.id.shareMailFromEditText)).getText().toString().trim();
        String message = ((EditText) layout.findViewById(R.id.shareCommentsEditText)).getText().toString().trim();

        // Only the recipient is required; the sender and the message may be empty.
        if (toMail.isEmpty()) {
            LogCp.d(LOG_TAG, "toMail is empty, showing toast...");
            Toast.makeText(getActivity(), R.string.share_to_email_empty_message, Toast.LENGTH_LONG).show();
        } else {
            listener.sendEvent(documentsToShare, productsToShare, toMail, fromMail, message);
            // Dismiss the popup
            this.dismiss();
        }
    }

    private void cancel() {
        // Dismisses before notifying the listener, whereas send notifies first and then dismisses.
        this.dismiss();
        listener.cancelEvent();
    }

    private void setXmlSkinStyles(View layout) {
        // When the skin gives no module colour, the orders colour resources are used; otherwise
        // disabledColor is derived from the skin value.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.orders_main_color);
            disabledColor = getResources().getColor(R.color.orders_main_color_alpha3);
        }

        // Set MainColor
        activity.setTextViewStyles((ViewGroup) layout, getResources().getColor(R.color.orders_main_color));
        // Must follow the colour assignments above, because the button and edit-text styling read
        // profileColor and disabledColor.
        setButtonsStyle(layout);

        // EditTexts
        setEditTextStyle((EditText) layout.findViewById(R.id.shareMailFromEditText));
        setEditTextStyle((EditText) layout.findViewById(R.id.shareMailToEditText));
        setEditTextStyle((EditText) layout.findViewById(R.id.shareSubjectEditText));
        setEditTextStyle((EditText) layout.findViewById(R.id.shareCommentsEditText));

    }

    private void setButtonsStyle(View layout) {
        // Use the method "setStateListDrawable" to create a drawable for each button state
        View shareSendButton = layout.findViewById(R.id.shareSendButton);
        shareSendButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        View shareCancelButton = layout.findViewById(R.id.shareCancelButton);
        shareCancelButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        ((Button) layout.findViewById(R.id.shareSendButton)).setTextColor(
                activity.setColorListState(profileColor, getResources().getColor(R.color.white),
                profileColor, disabledColor));

        ((Button) layout.findViewById(R.id.shareCancelButton)).setTextColor(
                activity.setColorListState(getResources().getColor(R.color.white), profileColor,
                        profileColor, disabledColor));

        // A font family from the skin replaces the bundled regular font on both buttons.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            activity.canviarFont((Button) layout.findViewById(R.id.shareSendButton), xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont((Button) layout.findViewById(R.id.shareCancelButton), xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont((Button) layout.findViewById(R.id.shareSendButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((Button) layout.findViewById(R.id.shareCancelButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * Builds three transparent-fill drawables, with a neutral, profile-coloured and red stroke.
     * They are passed to paintStateEditText in the order selected, default, error.
     */
    private void setEditTextStyle(EditText editText) {
        Drawable drawableDefault = activity.createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color));
        Drawable drawableSelected = activity.createDrawableButton(
                getResources().getColor(android.R.color.transparent), profileColor);
        Drawable drawableError = activity.createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red));

        activity.paintStateEditText(editText, drawableSelected, drawableDefault, drawableError);

        // Uses the lighter disabled colour for the text selection highlight.
        editText.setHighlightColor(disabledColor);

        activity.setEditTextDrawablesColor(editText, profileColor);
    }
}
