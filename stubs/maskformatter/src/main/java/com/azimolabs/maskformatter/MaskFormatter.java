/*
 * Stand-in for the MaskFormatter library (com.azimolabs.maskformatter), written for this project
 * from its callers: a TextWatcher that keeps an EditText's text in the shape of a mask. In the
 * mask 'A' takes a letter, '9' a digit, '%' a letter or a digit; any other character is put in
 * by the formatter itself, as soon as text follows it. Typed characters that fit no place are
 * dropped, and text beyond the mask is cut.
 */
package com.azimolabs.maskformatter;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskFormatter implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean formatting;

    public MaskFormatter(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s);
        if (!formatted.contentEquals(s)) {
            boolean cursorAtEnd = Selection.getSelectionEnd(s) == s.length();
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            if (cursorAtEnd) {
                editText.setSelection(s.length());
            }
        }
    }

    private String format(CharSequence text) {
        StringBuilder out = new StringBuilder();
        StringBuilder literals = new StringBuilder();
        int i = 0;
        for (int m = 0; m < mask.length(); m++) {
            char place = mask.charAt(m);
            if (place != 'A' && place != '9' && place != '%') {
                literals.append(place);
                continue;
            }
            while (i < text.length() && !fits(place, text.charAt(i))) {
                i++;
            }
            if (i == text.length()) {
                break;
            }
            out.append(literals).append(text.charAt(i++));
            literals.setLength(0);
        }
        return out.toString();
    }

    private static boolean fits(char place, char c) {
        switch (place) {
            case 'A':
                return Character.isLetter(c);
            case '9':
                return Character.isDigit(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }
}
