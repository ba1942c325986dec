/*
 * Shows a small popup where the user types a product code. The enter button, the keyboard's search
 * action and a hardware Enter key all lead to performEnter. performEnter ignores empty text,
 * passes the code to the listener, and closes the popup. The typed text is saved in
 * onSaveInstanceState and put back in onActivityCreated when the fragment is recreated. The
 * button, edit field and fonts are styled from the skin, with app resources used when the skin
 * leaves them empty.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * ReadProductDialogFragment to open a popup with text edit
 */
public class ReadProductDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "ReadProductDialogFr";

    private MyActivity activity;

    // XML Skin
    private XMLSkin xmlSkin;

    // Interfaz section
    private EditText editText;
    private ImageButton closeButton;
    private Button enterButton;
    private ImageView searchReset;
    /**
     * Resolved in onAttach to the parent fragment if one exists, otherwise to the activity, and
     * that target must implement the interface.
     */
    private ReadProductDialogFragmentListener listener;

    public ReadProductDialogFragment() {}

    public static ReadProductDialogFragment newInstance(XMLSkin xmlSkin) {

        ReadProductDialogFragment fragment = new ReadProductDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be a MyActivity; the keyboard type below and the styling both depend on
        // it.
        activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ReadProductDialogFragmentListener) {
                listener = (ReadProductDialogFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ReadProductDialogFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ReadProductDialogFragmentListener) {
                listener = (ReadProductDialogFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ReadProductDialogFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Built directly so that the window's title, background and size can be set here.
        final Dialog builder = new Dialog(getActivity());

        // Remove default title
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View v = getActivity().getLayoutInflater().inflate(R.layout.read_product_fragment, null, false);

        // Making possible show interfaz underlying
        ColorDrawable colour = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 keeps the gray almost transparent over the screen underneath.
        colour.setAlpha(20);
        builder.getWindow().setBackgroundDrawable(colour);

        builder.getWindow().setContentView(v); // set the custom dialog components - text, image and button;

        // Width falls back to MATCH_PARENT on screens narrower than the configured dimension,
        // while height is always the fixed dimension whatever the screen size.
        WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();

        //set width of popup
        layoutParams.width = (AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.read_product_fragment_popup_width))
                ? WindowManager.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.read_product_fragment_popup_width);

        //set height of popup
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.read_product_fragment_popup_height);

        layoutParams.gravity = Gravity.CENTER;

        // Tapping outside dismisses this popup without calling the listener.
        builder.setCanceledOnTouchOutside(true);

        return builder;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.read_product_fragment, container, false);

        editText = (EditText) v.findViewById(R.id.editText);
        closeButton = (ImageButton) v.findViewById(R.id.closeButton);
        enterButton = (Button) v.findViewById(R.id.enterButton);
        searchReset = (ImageView) v.findViewById(R.id.searchReset);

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

        searchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the field but keeps the popup open.
                editText.setText("");
            }
        });

        // The activity's flag picks a numeric or text keyboard for the code.
        editText.setRawInputType(activity.isReadProductNumeric() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action submits; any other action returns false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performEnter();
                    return true;
                }
                return false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one Enter press, which sends both down and up
                // events, submit once.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performEnter();
                    return true;
                }
                return false;
            }
        });

        setXmlSkinStyles(v);

        return v;
    }

    private void performEnter() {
        // Empty input is ignored. A single space has length 1 and is still sent.
        if (editText != null && editText.getText().toString().length() > 0) {
            // The listener is called before closing, while the fragment is still attached.
            listener.readProduct(editText.getText().toString());
            closeEvent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
            // Restores the text saved under the "editText" key.
            editText.setText(savedInstanceState.getString("editText"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        outState.putString("editText", editText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * getDialog is null when the fragment is embedded; then it only logs and leaves the fragment
     * shown.
     */
    private void closeEvent() {
        // Dismiss method has to be called from within the same DialogFragment that called show
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");

            // Hacemos cierre de teclado si procede
            AppUtils.hideSoftKeyboard(getView(), activity);

            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
        }
    }

    /**
     * Applies the client color to every TextView under the root, then styles the enter button and
     * the edit field.
     */
    private void setXmlSkinStyles(View v) {
        activity.setTextViewStyles((ViewGroup) v, getResources().getColor(R.color.client_main_color));
        setButtonStyles();
    }

    private void setButtonStyles() {
        int colorMain;
        int colorPressed;
        int colorDisabled;

        // The skin path derives pressed and disabled shades from the profile color, while the
        // fallback uses a single resource for both.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorMain = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            colorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            colorMain = getResources().getColor(R.color.product_main_color);
            colorPressed = getResources().getColor(R.color.orders_main_color_alpha3);
            colorDisabled = getResources().getColor(R.color.orders_main_color_alpha3);
        }

        // The four drawables use the same arguments as the save button of the promotion dialog, so
        // both dialogs share that look.
        enterButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorMain), activity.createDrawableButton(colorMain, colorMain), activity.createDrawableButton(colorMain, colorMain), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisabled)));
        enterButton.setTextColor(activity.setColorListState(colorMain, getResources().getColor(R.color.white), colorMain, colorDisabled));

        // The skin's font family is used when it is set; otherwise a bundled asset font is
        // applied.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(enterButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(enterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        Drawable editextDrawable = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), colorMain);
        // The same drawable is passed for both edit-text states, so the field looks the same in
        // either state.
        activity.paintStateEditText(editText, editextDrawable, editextDrawable);

        // Selected text is highlighted with the pressed color, and the hint uses the main color.
        editText.setHighlightColor(colorPressed);
        editText.setHintTextColor(colorMain);
    }

    /**
     * Receives the code once per accepted entry, before the popup closes.
     */
    public interface ReadProductDialogFragmentListener {
        void readProduct(String code);
    }
}
