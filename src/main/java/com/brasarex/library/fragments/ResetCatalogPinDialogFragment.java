/*
 * Asks for a PIN in a popup and, when the typed text matches, passes the catalog to the listener's
 * performResetCatalog and closes. The listener is the parent fragment if there is one, otherwise
 * the host activity, and the host must also be a MyActivity, which supplies the expected PIN
 * during onCreate. The entry is checked from the Enter button, the keyboard Done action and a
 * hardware Enter key-up; an empty or wrong entry only shows a toast. The typed text is saved in
 * onSaveInstanceState and put back in onActivityCreated.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * Dialog that asks for the PIN before resetting a catalog
 */
public class ResetCatalogPinDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "ResetCatalogPinFragment";

    /**
     * Arguments key for the catalog; newInstance and onCreate must use the same key.
     */
    private static final String INTENT_EXTRA_CATALOG = "intentExtraCatalog";
    /**
     * Passed to getResetCatalogPin when reading the expected PIN, and public so other classes can
     * refer to it.
     */
    public static final int PIN_DEFAULT = 1234;

    private XMLSkin xmlSkin;
    /**
     * Compared as its decimal string with the typed text.
     */
    private int pin;
    private Catalog catalog;

    private EditText editText;
    private Button enterButton;
    private ImageButton closeButton;
    private ImageView pinReset;
    private MyActivity activity;

    private ResetCatalogPinDialogFragmentListener listener;

    public interface ResetCatalogPinDialogFragmentListener {
        void performResetCatalog(Catalog catalog);
    }

    public static ResetCatalogPinDialogFragment newInstance(Catalog catalog, XMLSkin xmlSkin) {
        ResetCatalogPinDialogFragment fragment = new ResetCatalogPinDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putSerializable(INTENT_EXTRA_CATALOG, catalog);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * As in the other list fragments, the context must be a MyActivity, and a parent fragment
     * takes priority over the activity as the listener.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MyActivity) context;

        // get parent from parameters fragment
        // have permitted Activity or Fragment as parent
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ResetCatalogPinDialogFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ResetCatalogPinDialogFragmentListener.class.toString());
            } else {
                this.listener = (ResetCatalogPinDialogFragmentListener) getParentFragment();
            }
        } else {
            if (!(context instanceof ResetCatalogPinDialogFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ResetCatalogPinDialogFragmentListener.class.toString());
            } else {
                this.listener = (ResetCatalogPinDialogFragmentListener) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            catalog = (Catalog) bundle.getSerializable(INTENT_EXTRA_CATALOG);
        } else
            LogCp.w(LOG_TAG, "Entering without arguments!");

        // This uses the activity set in onAttach, which the fragment lifecycle always runs before
        // onCreate.
        pin = activity.getResetCatalogPin(PIN_DEFAULT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.reset_catalog_pin_fragment, null, false);

        // set background behind dialog (dim)
        final Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives a faint gray behind the popup.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.reset_catalog_pin_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.reset_catalog_pin_fragment_popup_height);
        params.gravity = Gravity.CENTER;

        // Tapping outside the popup closes it without any reset.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.reset_catalog_pin_fragment, container, false);

        editText = view.findViewById(R.id.editText);
        closeButton = view.findViewById(R.id.closeButton);
        enterButton = view.findViewById(R.id.enterButton);
        // The view with id searchReset acts as the clear button for the PIN field.
        pinReset = view.findViewById(R.id.searchReset);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEvent();
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performEnter();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; other actions return false so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performEnter();
                    handled = true;
                }
                return handled;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    performEnter();
                    // Acting only on key-up means one Enter press checks the PIN once, not on both
                    // key-down and key-up.
                    return true;
                }
                return false;
            }
        });

        pinReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        return view;
    }

    private void performEnter() {
        // The comparison is on exact text, not numeric value: with a PIN of 42, "42" passes, while
        // "042" and an empty field fail.
        if (editText != null && editText.getText().toString().length() > 0 && editText.getText().toString().equals(String.valueOf(pin))) {
            listener.performResetCatalog(catalog);

            // Closing follows the reset call, so the dialog stays open on a wrong PIN for another
            // try.
            closeEvent();
        } else
            Toast.makeText(activity, R.string.reset_catalog_pin_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
            // Runs after onCreateView, so editText is already bound when the saved text is
            // restored.
            editText.setText(savedInstanceState.getString("editText"));
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

        // Keeping the typed text means a rotation does not clear a partly entered PIN.
        outState.putString("editText", editText.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Only a fragment shown as a dialog is dismissed, after hiding the keyboard; when embedded, it
     * only logs.
     */
    private void closeEvent() {
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            AppUtils.hideSoftKeyboard(getView(), activity);
            dismiss();
        } else
            LogCp.d(LOG_TAG, "Back for embedded");
    }
}
