/*
 * Shows a centred, untitled dialog built from the template layout, whose only interaction is a
 * close button, and which can also be embedded. It reads an XMLSkin from its arguments and
 * requires its host (the parent fragment if present, otherwise the activity) to implement an empty
 * listener interface. Saving and restoring state only log.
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

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;

public class OrderBillingFragment extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = "OrderBillingFragment";

    private XMLSkin xmlSkin;

    // Interfaces
    private OrderBillingFragmentListener listener;

    /**
     * Has no methods; onAttach still requires the host to implement it.
     */
    public interface OrderBillingFragmentListener {
    }

    /**
     * The literal key "xmlSkin" has to match the key read back in onCreate.
     */
    public static OrderBillingFragment newInstance(XMLSkin xmlSkin) {
        OrderBillingFragment fragment = new OrderBillingFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Resolves the listener the same way in both cases, parent fragment first, and throws
     * ClassCastException if the host does not implement the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Check the parent to check casting correctly
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof OrderBillingFragmentListener))
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + OrderBillingFragmentListener.class.toString());

            listener = (OrderBillingFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof OrderBillingFragmentListener))
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + OrderBillingFragmentListener.class.toString());
            listener = (OrderBillingFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // If the key is missing, getSerializable returns null and xmlSkin stays null.
            this.xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        // Must be requested before the content view is set on the window below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.template_fragment, null, false);

        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(dialogView);

        // Set the size
        WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();

        lpWindow.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lpWindow.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        // Centred, with its size taken from the template popup dimension resources; touching
        // outside cancels it.
        lpWindow.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.template_fragment, container, false);

        rootView.findViewById(R.id.closeButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only logs, because onSaveInstanceState stores nothing beyond what the superclass saves.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            closeEvent();
        }
    }

    /**
     * Dismisses only in dialog mode; when embedded it only logs and the view stays.
     */
    private void closeEvent() {
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
        }
    }
}
