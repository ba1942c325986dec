/*
 * Opens a dialog holding a ZXing camera scanner that reads one barcode and reports its text.
 * onCreateView creates the scanner view and adds it to the layout. onResume registers this
 * fragment as the result handler and starts the camera, and onPause stops it. The first decoded
 * result dismisses the dialog and passes the text to the listener, which is the parent fragment if
 * present, otherwise the host activity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * ReadProductCameraFragment to open a popup with camera
 */
public class ReadProductCameraFragment extends DialogFragment implements ZXingScannerView.ResultHandler {

    private static final String LOG_TAG = "ReadProductCameraFr";

    private MyActivity activity;

    // XML Skin
    private XMLSkin xmlSkin;

    // Interfaz section
    private ZXingScannerView scannerView;
    /**
     * Resolved in onAttach; a parent fragment must implement it if one exists, otherwise the
     * activity must.
     */
    private ReadProductCameraFragmentListener listener;

    public ReadProductCameraFragment() {}

    public static ReadProductCameraFragment newInstance(XMLSkin xmlSkin) {

        ReadProductCameraFragment fragment = new ReadProductCameraFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be a MyActivity, or the cast throws ClassCastException.
        activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ReadProductCameraFragmentListener) {
                listener = (ReadProductCameraFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ReadProductCameraFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ReadProductCameraFragmentListener) {
                listener = (ReadProductCameraFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ReadProductCameraFragmentListener.class.toString());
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

        // Set in onCreate so the dialog is built with no title and the DialogStyle theme.
        this.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.read_product_camera_fragment, container, false);

        LinearLayout scannerLayout = v.findViewById(R.id.scannerLayout);
        // The scanner is created in code and placed inside the layout's container, so the camera
        // preview fills that area.
        scannerView = new ZXingScannerView(activity);
        scannerView.setAutoFocus(true);
        scannerLayout.addView(scannerView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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
        // The handler is registered on every resume, and the camera is started here and stopped in
        // onPause, so it runs only while the dialog is in the foreground.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        LogCp.d("readProductCameraFr", result.getText());
        LogCp.d("readProductCameraFr", result.getBarcodeFormat().toString());

        // Dismisses before notifying, and the listener receives the raw decoded text with no
        // format check.
        dismiss();
        listener.readProduct(result.getText());
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    /**
     * getDialog returns null when the fragment is embedded rather than shown as a dialog; in that
     * case it only logs.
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
     * Receives the decoded barcode text once per successful scan.
     */
    public interface ReadProductCameraFragmentListener {
        void readProduct(String code);
    }
}
