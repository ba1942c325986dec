/*
 * Builds a small popup menu of actions for one object passed in through the arguments bundle.
 * onCreateView checks the object's permission methods against the current user or activity, then
 * shows or hides each action row with its separator and wires the click handler. Edit, copy,
 * convert-to-order and reopen close the menu and call the listener. Delete first opens a yes/no
 * confirmation, and share sends the object directly. The host activity must be a MyActivity that
 * implements ContextDialogFragmentListener, which onAttach checks.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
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
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * Context menu for a BrasaRexObject. Each action is shown only when the object permits it,
 * and every selection is passed to the host activity.
 */
public class ContextDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "ContextDialogFragment";

    private MyActivity myActivity;
    /**
     * Read from the arguments in onCreateView and captured by the click handlers and the
     * confirmation dialog. When it is null, every action row is hidden.
     */
    private BrasaRexObject cpObject;
    // XML
    private XMLSkin xmlSkin;
    // Listener
    private ContextDialogFragmentListener listener;

    /**
     * The object and skin are stored as Serializable arguments, so they survive recreation and are
     * read back under the same keys in onCreateView.
     */
    public static ContextDialogFragment newInstance(XMLSkin xmlSkin, BrasaRexObject cpObject) {
        ContextDialogFragment fr = new ContextDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("cpObject", cpObject);
        args.putSerializable("xmlSkin", xmlSkin);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity is considered, never a parent fragment. A host that is not a
        // MyActivity, or that lacks the listener, fails here with ClassCastException.
        myActivity = (MyActivity) context;
        if (context instanceof ContextDialogFragmentListener) {
            listener = (ContextDialogFragmentListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement " + ContextDialogFragmentListener.class.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.context_dialog_layout, container, false);
        // The rounded dialog background is set on the inflated layout itself, so it shows through
        // the transparent window set in onCreateDialog.
        fragmentLayout.setBackground(getResources().getDrawable(R.drawable.dialog_background));
        // Get object
        cpObject = (BrasaRexObject) getArguments().getSerializable("cpObject");
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // Edit option
        if (cpObject != null && cpObject.canBeEdited(myActivity.getUserID())) {
            LogCp.d(LOG_TAG, "Showing edit option");
            // Each shown row gets its handler here. Each hidden row also loses its separator, so
            // no stray divider line is left.
            fragmentLayout.findViewById(R.id.editItemTextView).setVisibility(View.VISIBLE);
            fragmentLayout.findViewById(R.id.editItemTextView).setOnClickListener(view -> editOptionSelected(cpObject));
        } else {
            LogCp.d(LOG_TAG, "Hiding edit option");
            fragmentLayout.findViewById(R.id.editItemTextView).setVisibility(View.GONE);
            fragmentLayout.findViewById(R.id.editItemSeparator).setVisibility(View.GONE);
        }

        // Copy option
        if (cpObject != null && cpObject.canBeCopied(myActivity)) {
            LogCp.d(LOG_TAG, "Showing copy option");
            fragmentLayout.findViewById(R.id.copyItemTextView).setVisibility(View.VISIBLE);
            fragmentLayout.findViewById(R.id.copyItemTextView).setOnClickListener(view -> copyOptionSelected(cpObject));
        } else {
            LogCp.d(LOG_TAG, "Hiding copy option");
            fragmentLayout.findViewById(R.id.copyItemTextView).setVisibility(View.GONE);
            fragmentLayout.findViewById(R.id.copyItemSeparator).setVisibility(View.GONE);
        }

        // Convert to order option
        if (cpObject != null && cpObject.canBeConvertedToOrder()) {
            LogCp.d(LOG_TAG, "Showing convertToOrder option");
            fragmentLayout.findViewById(R.id.convertToOrderItemTextView).setVisibility(View.VISIBLE);
            fragmentLayout.findViewById(R.id.convertToOrderItemTextView).setOnClickListener(view -> convertToOrderOptionSelected(cpObject));
        } else {
            LogCp.d(LOG_TAG, "Hiding convertToOrder option");
            fragmentLayout.findViewById(R.id.convertToOrderItemTextView).setVisibility(View.GONE);
            fragmentLayout.findViewById(R.id.convertToOrderItemSeparator).setVisibility(View.GONE);
        }

        // Delete option
        if (cpObject != null && cpObject.canBeDeleted(myActivity)) {
            LogCp.d(LOG_TAG, "Showing delete option");
            fragmentLayout.findViewById(R.id.deleteItemTextView).setVisibility(View.VISIBLE);
            // Delete does not act directly. It builds and shows a confirmation popup, and the
            // listener is called only on yes.
            fragmentLayout.findViewById(R.id.deleteItemTextView).setOnClickListener(view -> confirmationDialog().show());
        } else {
            LogCp.d(LOG_TAG, "Hiding delete option");
            fragmentLayout.findViewById(R.id.deleteItemTextView).setVisibility(View.GONE);
            fragmentLayout.findViewById(R.id.deleteItemSeparator).setVisibility(View.GONE);
        }

        // Share option
        if (cpObject != null && cpObject.canBeShared(myActivity)) {
            LogCp.d(LOG_TAG, "Showing share option");
            fragmentLayout.findViewById(R.id.shareItemTextView).setVisibility(View.VISIBLE);
            fragmentLayout.findViewById(R.id.shareItemTextView).setOnClickListener(view -> {
                // Share is the one action handled here rather than by the listener: the object
                // sends itself, then the menu closes.
                cpObject.send(myActivity);
                dismiss();
            });
        } else {
            LogCp.d(LOG_TAG, "Hiding share option");
            fragmentLayout.findViewById(R.id.shareItemTextView).setVisibility(View.GONE);
            fragmentLayout.findViewById(R.id.shareItemSeparator).setVisibility(View.GONE);
        }

        // Reopen option
        if (cpObject != null && cpObject.canBeReopened(myActivity.getUserID())) {
            LogCp.d(LOG_TAG, "Showing reopen option");
            fragmentLayout.findViewById(R.id.reopenItemTextView).setVisibility(View.VISIBLE);
            fragmentLayout.findViewById(R.id.reopenItemTextView).setOnClickListener(v -> reopenOptionSelected(cpObject));
        } else {
            // When reopen is hidden, exactly one more separator is hidden: the first of delete,
            // copy, edit or share whose row is shown, tested in that order. For example, an object
            // that can be copied but not deleted loses copyItemSeparator. If none of them is
            // shown, nothing more changes.
            LogCp.d(LOG_TAG, "Hiding reopen option");
            fragmentLayout.findViewById(R.id.reopenItemTextView).setVisibility(View.GONE);
            if (cpObject != null && cpObject.canBeDeleted(myActivity)) {
                fragmentLayout.findViewById(R.id.deleteItemSeparator).setVisibility(View.GONE);
            } else if (cpObject != null && cpObject.canBeCopied(myActivity)) {
                fragmentLayout.findViewById(R.id.copyItemSeparator).setVisibility(View.GONE);
            } else if (cpObject != null && cpObject.canBeEdited(myActivity.getUserID())) {
                fragmentLayout.findViewById(R.id.editItemSeparator).setVisibility(View.GONE);
            } else if (cpObject != null && cpObject.canBeShared(myActivity)) {
                fragmentLayout.findViewById(R.id.shareItemSeparator).setVisibility(View.GONE);
            }
        }

        // Styling runs after all visibility changes and colours every text view with the popup
        // button colour.
        setStyleFromXmlSkin(fragmentLayout);

        return fragmentLayout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is title-less, transparent and full-screen-flagged. Its width is a fixed
        // dimension and its height wraps the content.
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // Remove title
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set fragment
        LayoutInflater inflater = myActivity.getLayoutInflater();
        View fragmentLayout = inflater.inflate(R.layout.context_dialog_layout, null, false);
        fragmentLayout.setBackground(getResources().getDrawable(R.drawable.dialog_background));
        mDialog.getWindow().setContentView(fragmentLayout);
        // Style the dialog
        mDialog.getWindow().setBackgroundDrawable(myActivity.getResources().getDrawable(android.R.color.transparent));
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set size
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // getDimension returns a float that the cast truncates. For example, 300.7 pixels becomes
        // 300.
        layoutParams.width = (int) getResources().getDimension(R.dimen.context_dialog_width);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        return mDialog;
    }

    public Dialog confirmationDialog() {
        // Returns the popup without showing it, so the caller must call show. Its yes and no
        // buttons are looked up by id inside the popup that AppUtils builds.
        Dialog dialog = AppUtils.buildPopupDialog(myActivity, "", getString(R.string.are_you_sure), getString(R.string.yes),
                getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        Button positiveButton = dialog.findViewById(R.id.but_ok);
        positiveButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, delete");
            dialog.dismiss();
            // Yes closes the popup first, then removeOptionSelected closes the menu and notifies
            // the listener.
            removeOptionSelected(cpObject);
        });
        Button negativeButton = dialog.findViewById(R.id.but_cancel);
        negativeButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not delete");
            dialog.dismiss();
        });

        return dialog;
    }

    private void removeOptionSelected(BrasaRexObject cpObject) {
        // Each handler dismisses the menu before notifying the listener, so the menu is already
        // closing when the host reacts.
        dismiss();
        listener.removeOptionSelected(cpObject);
    }

    private void editOptionSelected(BrasaRexObject cpObject) {
        dismiss();
        listener.editOptionSelected(cpObject);
    }

    private void copyOptionSelected(BrasaRexObject cpObject) {
        dismiss();
        listener.copyOptionSelected(cpObject);
    }

    private void convertToOrderOptionSelected(BrasaRexObject cpObject) {
        dismiss();
        listener.convertToOrderOptionSelected(cpObject);
    }

    private void convertToJointOptionSelected(BrasaRexObject cpObject) {
        // The menu is dismissed before the confirmation appears, so the listener call on yes
        // happens from the popup alone.
        dismiss();
        Dialog dialog = AppUtils.buildPopupDialog(myActivity, "", getString(R.string.convert_to_joint_message), getString(R.string.yes),
                getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        Button positiveButton = dialog.findViewById(R.id.but_ok);
        positiveButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, convert to joint");
            dialog.dismiss();
            listener.convertToJointOptionSelected(cpObject);
        });
        Button negativeButton = dialog.findViewById(R.id.but_cancel);
        negativeButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not delete");
            dialog.dismiss();
        });
        dialog.show();
    }

    private void reopenOptionSelected(BrasaRexObject cpObject) {
        // Reopen is only offered when canBeReopened accepts the current user id.
        dismiss();
        listener.reopenOptionSelected(cpObject);
    }

    private void setStyleFromXmlSkin(View fragmentLayout) {
        // Typography
        myActivity.setTextViewStyles((ViewGroup) fragmentLayout, getResources().getColor(R.color.popup_button_color));
    }



    /**
     * Every callback receives the object this menu was opened for, unchanged.
     */
    public interface ContextDialogFragmentListener {
        void removeOptionSelected(BrasaRexObject cpObject);
        void editOptionSelected(BrasaRexObject cpObject);
        void copyOptionSelected(BrasaRexObject cpObject);
        void convertToOrderOptionSelected(BrasaRexObject cpObject);
        void convertToJointOptionSelected(BrasaRexObject cpObject);
        void reopenOptionSelected(BrasaRexObject cpObject);
        void pintarRgbaText(TextView tv, String rgba);
    }
}
