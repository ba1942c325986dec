/*
 * Stand-in for the barcodescanner library's ZXingScannerView (me.dm7.barcodescanner.zxing),
 * written for this project from its callers. The camera is a device this host does not have:
 * in its place the view holds a text field (id android:id/input) and a button
 * (id android:id/button1). While the "camera" runs, the code entered there is handed, as a
 * ZXing Result, to the same ResultHandler that a scan would reach.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends LinearLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final EditText input;
    private final Button button;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setId(android.R.id.input);
        input.setSingleLine(true);
        input.setHint("Barcode");
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            deliver();
            return true;
        });
        button = new Button(context);
        button.setId(android.R.id.button1);
        button.setText("Scan");
        button.setOnClickListener(v -> deliver());
        addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stopCamera();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** There is no lens to focus. */
    public void setAutoFocus(boolean autoFocus) {
    }

    public void startCamera() {
        input.setEnabled(true);
        button.setEnabled(true);
        input.requestFocus();
    }

    public void stopCamera() {
        input.setEnabled(false);
        button.setEnabled(false);
    }

    private void deliver() {
        String text = input.getText().toString().trim();
        if (!input.isEnabled() || resultHandler == null || text.isEmpty()) {
            return;
        }
        resultHandler.handleResult(new Result(text, null, null, formatOf(text)));
    }

    /** The usual retail formats by their length in digits; any other code as Code 128. */
    private static BarcodeFormat formatOf(String text) {
        if (text.matches("\\d+")) {
            switch (text.length()) {
                case 8:
                    return BarcodeFormat.EAN_8;
                case 12:
                    return BarcodeFormat.UPC_A;
                case 13:
                    return BarcodeFormat.EAN_13;
                default:
                    break;
            }
        }
        return BarcodeFormat.CODE_128;
    }
}
