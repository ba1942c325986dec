/*
 * Shows a dialog that either displays a stored signature image or lets the user draw a new one on
 * a gesture pad, then reports a file name back to a listener. The factory packs the skin, id, file
 * name and editable flag into the arguments, and onCreate unpacks them into fields. onCreateView
 * picks the image view when a file name was given and the pad otherwise, and wires the Save, Reset
 * and Cancel buttons. Save renders the pad to a PNG and reports its generated name, or an empty
 * string when nothing new counts. The clearedSign flag, set by Reset and cleared when a stroke
 * starts, makes that choice.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class SignatureFragment extends DialogFragment {
    private static final String LOG_TAG = "SignatureFragment";
    private MyActivity activity;
    /**
     * Argument keys shared by newInstance and onCreate; the file name and skin use literal keys
     * that must match in both places too.
     */
    private static final String INTENT_EXTRA_CPO_ID = "cpoId";
    private static final String INTENT_EXTRA_SIGNATURE_EDITABLE = "editable";

    private static final String SIGNATURE_PREFIX = "signature-";
    private static final String SIGNATURE_EXTENSION = ".png";
    private long cpoId;
    /**
     * Starts as the stored name from the arguments and is overwritten with the generated name on
     * Save; an empty value selects the drawing pad in onCreateView.
     */
    private String signatureFileName;
    /**
     * True from a Reset press until the next stroke starts on the pad; while true, Save reports an
     * empty name even though it still writes a file.
     */
    private boolean clearedSign;
    private boolean editable;
    /**
     * Resolved in onAttach, and receives the result of every Save press that does not fail.
     */
    private SignatureFragmentListener listener;
    private XMLSkin xmlSkin;
    private ImageView signatureImageView;
    private GestureOverlayView signaturePad;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param xmlSkin       Skin used to style the fragment
     * @param cpoId         cpoId parameter
     * @param signatureFile Signature file to display
     * @param editable      Editable flag
     * @return A new instance of fragment SignatureFragment.
     */
    public static SignatureFragment newInstance(XMLSkin xmlSkin, long cpoId, String signatureFile, boolean editable) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putLong(INTENT_EXTRA_CPO_ID, cpoId);
        args.putString("signatureFileName", signatureFile);
        args.putBoolean(INTENT_EXTRA_SIGNATURE_EDITABLE, editable);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    public SignatureFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SignatureFragmentListener) {
                listener = (SignatureFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(
                        getParentFragment().getClass().toString() + " must implement " + SignatureFragmentListener.class.toString());
            }
        } else {
            if (context instanceof SignatureFragmentListener) {
                listener = (SignatureFragmentListener) context;
            } else {
                throw new ClassCastException(
                        context.getClass().toString() + " must implement " + SignatureFragmentListener.class.toString());
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.order_popup_width);
        layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.order_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("signatureFileName"))
                signatureFileName = args.getString("signatureFileName", "");
            else
                LogCp.e(LOG_TAG, "Entering signature file");
            if (args.containsKey(INTENT_EXTRA_CPO_ID))
                cpoId = args.getLong(INTENT_EXTRA_CPO_ID);
            else
                LogCp.e(LOG_TAG, "Entering signature file");

            if (args.containsKey(INTENT_EXTRA_SIGNATURE_EDITABLE))
                editable = args.getBoolean(INTENT_EXTRA_SIGNATURE_EDITABLE);
            else
                LogCp.e(LOG_TAG, "Entering signature file");
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        } else {
            LogCp.e(LOG_TAG, "Entering without arguments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.signature_fragment, container, false);
        signaturePad = (GestureOverlayView) rootView.findViewById(R.id.signaturePad);
        signatureImageView = (ImageView) rootView.findViewById(R.id.signatureImageView);
        rootView.findViewById(R.id.signatureSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignEvent();
            }
        });
        rootView.findViewById(R.id.signatureReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSignEvent();
            }
        });
        rootView.findViewById(R.id.signatureCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignatureFragment.this.dismiss();
            }
        });
        // A non-empty stored name shows the saved image and hides the pad; otherwise the empty pad
        // is shown for drawing.
        if (!signatureFileName.isEmpty()) {
            LogCp.d(LOG_TAG, "Showing signature image view");
            signatureImageView.setVisibility(View.VISIBLE);
            signaturePad.setVisibility(View.GONE);
            // Load the stored signature once the image view has been measured
            signatureImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Width and height are only non-zero after layout, which is why decoding waits
                    // for this callback; they are passed as the target size for the decoded
                    // bitmap.
                    String path = activity.getImagePath(signatureFileName);
                    signatureImageView.setImageBitmap(BitmapHelper.decodeFile(getActivity(), path, signatureImageView.getWidth(), signatureImageView.getHeight(), R.drawable.file));
                    // Global layout fires on every layout pass, so the listener removes itself to
                    // decode the file only once.
                    signatureImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            LogCp.d(LOG_TAG, "Showing signature pad");
            signatureImageView.setVisibility(View.GONE);
            signaturePad.setVisibility(View.VISIBLE);
        }
        // Only the start of a stroke matters: drawing anything after Reset clears the flag, so the
        // next Save reports the new file name.
        signaturePad.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                clearedSign = false;
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            }
        });
        if (!editable) {
            LogCp.d(LOG_TAG, "Not editable - Disabling needed views");
        }
        setXmlSkinStyles(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void saveSignEvent() {
        LogCp.d(LOG_TAG, "Done button pressed!");
        // isShown is true only while the pad is visible. In that case its content is captured;
        // otherwise the stored image is unchanged and an empty name is reported.
        if (signaturePad.isShown()) {
            LogCp.d(LOG_TAG, "Signature has been done. Creating bitmap.");
            try {
                // Enabling the drawing cache makes getDrawingCache return a bitmap of the pad's
                // current strokes, which createBitmap copies before it is written.
                signaturePad.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(signaturePad.getDrawingCache());
                // The random part is 0 to 9999 and is appended straight after the id, e.g. cpoId
                // 42 and random 7 give "signature-427.png".
                int random = new Random().nextInt(10000);
                signatureFileName = SIGNATURE_PREFIX + cpoId + random + SIGNATURE_EXTENSION;
                LogCp.d(LOG_TAG, "Signature name: " + signatureFileName);
                // AppUtils.saveImage supplies the target File; the bitmap is then compressed into
                // it as PNG at quality 100, and try-with-resources closes the stream even if
                // compression throws.
                File storageFile = AppUtils.saveImage(activity, bitmap, signatureFileName);
                try (FileOutputStream fos = new FileOutputStream(storageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                // Example: a stored signature is shown, Reset is pressed, then Save with no
                // stroke. The pad is now showing, so a file is written, but clearedSign is still
                // true and the listener gets "".
                if (clearedSign) signatureFileName = "";
                listener.signatureDone(signatureFileName);
            } catch (Exception e) {
                LogCp.d(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogCp.d(LOG_TAG, "Signature has not been changed. Do not save it.");
            listener.signatureDone("");
        }
    }

    /**
     * Marks the signature as cleared, then either wipes the visible pad or swaps the stored image
     * for an empty pad. Either way, the next Save takes the capture path.
     */
    private void clearSignEvent() {
        LogCp.d(LOG_TAG, "Clear button pressed!");
        clearedSign = true;
        if (signaturePad.isShown()) {
            LogCp.d(LOG_TAG, "Signature pad is showing, clearing it");
            // Stops any clear animation already running before starting a new animated clear of
            // the strokes.
            signaturePad.cancelClearAnimation();
            signaturePad.clear(true);
        } else {
            LogCp.d(LOG_TAG, "Signature image view is showing, showing signature pad");
            signaturePad.setVisibility(View.VISIBLE);
            signatureImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the client main colour to the text views under the root first, then styles the three
     * buttons.
     */
    private void setXmlSkinStyles(View view) {
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));
        setButtonStyles(view);

    }

    /**
     * Uses the skin's module profile colour and a derived disabled colour when the skin sets one,
     * and the client colour resources otherwise. Save and Reset get identical backgrounds and text
     * colours. Cancel swaps the first two background drawables and the first two text colours, so
     * it is drawn inverted relative to the other two.
     */
    private void setButtonStyles(View rootView) {
        int mainColour;
        int grayishColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColour = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            grayishColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColour = getResources().getColor(R.color.client_main_color);
            grayishColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        View button = rootView.findViewById(R.id.signatureSave);
        button.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColour),
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), grayishColor)));
        button = rootView.findViewById(R.id.signatureReset);
        button.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColour),
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), grayishColor)));
        button = rootView.findViewById(R.id.signatureCancel);
        button.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColour),
                activity.createDrawableButton(mainColour, mainColour),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), grayishColor)));
        ((Button) rootView.findViewById(R.id.signatureSave)).setTextColor(activity.setColorListState(mainColour, getResources().getColor(R.color.white), mainColour, grayishColor));
        ((Button) rootView.findViewById(R.id.signatureReset)).setTextColor(activity.setColorListState(mainColour, getResources().getColor(R.color.white), mainColour, grayishColor));
        ((Button) rootView.findViewById(R.id.signatureCancel)).setTextColor(activity.setColorListState(getResources().getColor(R.color.white), mainColour, mainColour, grayishColor));

        // A skin font family is applied through canviarFont; without one, the bundled regular font
        // asset is used for all three buttons.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont((Button) rootView.findViewById(R.id.signatureSave), xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont((Button) rootView.findViewById(R.id.signatureReset), xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont((Button) rootView.findViewById(R.id.signatureCancel), xmlSkin.getModuleProfileFontFamily());

        } else {
            AppUtils.setFont((Button) rootView.findViewById(R.id.signatureSave), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((Button) rootView.findViewById(R.id.signatureReset), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((Button) rootView.findViewById(R.id.signatureCancel), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * signatureDone receives either the generated PNG file name or an empty string when no new
     * signature should be kept.
     */
    public interface SignatureFragmentListener {
        void signatureDone(String signatureFileName);
    }
}
