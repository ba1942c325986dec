/*
 * Shows one comment in a dialog, where it can be read or edited, and hands the saved text back to
 * whichever host implements CommentFragmentListener. newInstance packs the skin, the comment and
 * two flags into the arguments, and onCreate unpacks them into fields. onCreateView and
 * onCreateDialog read those fields to pick which buttons appear, whether save is enabled, and
 * whether back or an outside touch may close the dialog. onAttach stores the listener and the
 * MyActivity used for styling, and the lifecycle runs it before either builder. Button colors and
 * fonts come from the skin's module profile values, with resource fallbacks when they are empty.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class CommentFragment extends DialogFragment {

    private static final String LOG_TAG = "CommentFragment";

    /**
     * Key for the comment text; the skin and orderIsOpen keys are plain literals written in
     * newInstance and read in onCreate, so both places must change together.
     */
    private static final String INTENT_EXTRA_COMMENT = "comment";
    private static final String INTENT_EXTRA_COMMENT_IS_REQUIRED = "isRequired";

    private String comment;
    /**
     * Set in onAttach; called when save is pressed and once each time the view is built.
     */
    private CommentFragmentListener listener;
    /**
     * Its module profile color and font strings decide how setButtonStyles styles the three
     * buttons.
     */
    private XMLSkin xmlSkin;
    private boolean orderIsOpen; // If true is able to edit and create comment, if false only can read comment.
    private boolean isRequired; // Indicates if the comment read just now is mandatory (true) or not (false, default).
                                // In case of mandatory we can't hide the dialog before comment is complete.

    private MyActivity activity;

    /**
     * Arguments set here are kept by the framework when the fragment is recreated, so all four
     * values outlive a configuration change; the skin travels as a Serializable.
     */
    public static CommentFragment newInstance(final XMLSkin xmlSkin, String comment, final boolean
            orderIsOpen, final boolean isRequired) {
        CommentFragment commentFragment = new CommentFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putString(INTENT_EXTRA_COMMENT, comment);
        bundle.putBoolean("orderIsOpen", orderIsOpen);
        bundle.putBoolean(INTENT_EXTRA_COMMENT_IS_REQUIRED, isRequired);
        commentFragment.setArguments(bundle);

        return commentFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity.
        activity = (MyActivity) context;

        // Catch parent listener
        if (getParentFragment() != null) {
            // A parent fragment takes priority even when the activity also implements the
            // interface, and a parent that does not implement it fails here instead of falling
            // back to the activity.
            if (getParentFragment() instanceof CommentFragmentListener) {
                listener = (CommentFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + CommentFragmentListener.class.toString());
            }
        } else {
            if (context instanceof CommentFragmentListener) {
                listener = (CommentFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + CommentFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read arguments
        Bundle args = getArguments();

        // A missing key is only logged, so its field keeps the Java default: null for comment and
        // the skin, false for both flags.
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if (args.containsKey(INTENT_EXTRA_COMMENT)) {
                // Bundle.getString with a default also returns the default when the stored value
                // is null, so a null comment given to newInstance arrives here as "".
                comment = args.getString(INTENT_EXTRA_COMMENT, "");
            } else {
                LogCp.e(LOG_TAG, "No comment");
            }

            if (args.containsKey("orderIsOpen")) {
                orderIsOpen = args.getBoolean("orderIsOpen", false);
            } else {
                LogCp.e(LOG_TAG, "No flag for orderIsOpen");
            }

            if (args.containsKey(INTENT_EXTRA_COMMENT_IS_REQUIRED)) {
                isRequired = args.getBoolean(INTENT_EXTRA_COMMENT_IS_REQUIRED, false);
            } else {
                LogCp.e(LOG_TAG, "No flag for isRequired");
            }
        } else {
            LogCp.e(LOG_TAG, "Entering without arguments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        // The text as it was when the view was built; reset restores it, and edits in the EditText
        // never change it because Strings are immutable.
        final String commentBackup = comment;

        // Set Comment View
        ((EditText)view.findViewById(R.id.commentEdit)).setText(comment);
        ((EditText)view.findViewById(R.id.commentEdit)).setSelection(comment.length());// Move cursor to the right

        // Define action on saved button
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read new comment from edit text before informing parent
                listener.commentDone( ((EditText)view.findViewById(R.id.commentEdit)).getText().toString() );
                // commentDone has already received the current EditText text; the comment field
                // itself is never updated with it.
                AppUtils.hideSoftKeyboard(v, getContext());
                dismiss();
            }
        });

        // Define action on reset button
        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)view.findViewById(R.id.commentEdit)).setText(commentBackup);
                ((EditText)view.findViewById(R.id.commentEdit)).setSelection(commentBackup.length());// Move cursor to the end
            }
        });

        // Define action on cancel button
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so the host keeps its previous comment.
                dismiss();
            }
        });

        // Enable save button only while the required comment is not empty
        if (isRequired) {
            // The starting state must be set here because the TextWatcher reacts only to later
            // edits; for example, a comment of "   " trims to empty, so save starts disabled.
            view.findViewById(R.id.save).setEnabled(!comment.trim().isEmpty());

            ((EditText)view.findViewById(R.id.commentEdit)).addTextChangedListener(new
                    TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The whole text is checked again on every change, so typing "a" into an empty
                    // field enables save and deleting it disables save again.
                    view.findViewById(R.id.save).setEnabled(!s.toString().trim().isEmpty());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Nothing
                }
            });
        }

        // Hide cancel button if comment is required
        view.findViewById(R.id.cancel).setVisibility(!(isRequired && orderIsOpen) ? View.VISIBLE : View.GONE);
        // Only show the reset button if order is open
        view.findViewById(R.id.reset).setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        // field editable only when order is open
        view.findViewById(R.id.save).setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        // With orderIsOpen false, the field is disabled and save and reset are gone, so the dialog
        // only displays the text; cancel is hidden only when isRequired and orderIsOpen are both
        // true, so a required read-only comment still shows it.
        view.findViewById(R.id.commentEdit).setEnabled(orderIsOpen);

        // Lets the host configure the comment field, such as its maximum length, each time a view
        // is created.
        listener.commentsMaxLengthEditText((EditText)view.findViewById(R.id.commentEdit));

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Back is ignored whenever isRequired is true, whatever orderIsOpen is; only the save
        // button then dismisses the dialog, or cancel where it is visible.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (!isRequired) {
                    // back is blocked while the comment is required
                    super.onBackPressed();
                }
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.comment_fragment, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // The parameter is an alpha value from 0 to 255
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // Width is the full screen when the screen is narrower than the popup dimension and
        // exactly that dimension otherwise; for example, a 600 px screen with a 720 px dimension
        // gives MATCH_PARENT. Height is always the fixed popup height.
        if (AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.order_popup_width)) {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.order_popup_width);
        }

        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.order_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        // Touch outside is allowed only if comment is not required
        dialog.setCanceledOnTouchOutside(!isRequired);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        // Keeps the keyboard closed when the dialog opens; it appears only once the user taps the
        // field.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    private void setXmlSkinStyles(View viewDestination) {
        // Text views always get the resource main color, whatever the skin says; only the buttons
        // use the skin color.
        int color = getResources().getColor(R.color.client_main_color);
        activity.setTextViewStyles((ViewGroup) viewDestination, color);
        setButtonStyles(viewDestination);
    }

    private void setButtonStyles(View viewDestination) {
        int colorEnable;
        int colorDisable;

        // A non-empty skin color string gives both the enabled color and, through AppUtils, a
        // derived disabled color; an empty one falls back to two fixed resource colors.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorEnable = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorDisable= AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            colorEnable = getResources().getColor(R.color.client_main_color);
            colorDisable = getResources().getColor(R.color.client_main_color_alpha3);
        }
        // Save and reset get identical four-drawable state lists, and the disabled slot uses
        // colorDisable so a disabled save button looks dimmed.
        viewDestination.findViewById(R.id.save).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorEnable),
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisable)));
        viewDestination.findViewById(R.id.reset).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorEnable),
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisable)));
        // Cancel swaps the first two drawables that save and reset use, so it gets the opposite
        // filled and transparent look in those two states.
        viewDestination.findViewById(R.id.cancel).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorEnable),
                activity.createDrawableButton(colorEnable, colorEnable),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisable)));

        ((Button) viewDestination.findViewById(R.id.save)).setTextColor(
                activity.setColorListState(colorEnable, getResources().getColor(R.color.white), colorEnable,
                        colorDisable));

        ((Button) viewDestination.findViewById(R.id.reset)).setTextColor(
                activity.setColorListState(colorEnable, getResources().getColor(R.color.white), colorEnable,
                        colorDisable));

        ((Button) viewDestination.findViewById(R.id.cancel)).setTextColor(
                activity.setColorListState(getResources().getColor(R.color.white), colorEnable, colorEnable, colorDisable));

        // A skin font name goes through the activity's canviarFont; without one, every button gets
        // the bundled regular font from assets.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity)getContext()).canviarFont((Button) viewDestination.findViewById(R.id.save),
                    xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont((Button) viewDestination.findViewById(R.id.reset),
                    xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont((Button) viewDestination.findViewById(R.id.cancel),
                    xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont((Button) viewDestination.findViewById(R.id.save),
                    "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((Button) viewDestination.findViewById(R.id.reset),
                    "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((Button) viewDestination.findViewById(R.id.cancel),
                    "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * Host contract: commentDone receives the text only when save is pressed, never on cancel,
     * back or an outside touch, and commentsMaxLengthEditText receives the comment field once per
     * view creation.
     */
    public interface CommentFragmentListener {

        void commentDone(String newComment);

        void commentsMaxLengthEditText(EditText editTextComment);
    }
}
