/*
 * Stores decimal display settings and turns the display choice into a number formatter for a fixed
 * locale or the app locale.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class to decimals configuration
 */
public class DecimalsConfiguration {
    /**
     * The choice fixes the decimal separator: DISPLAY_COMMA uses the Spain Spanish locale with a
     * comma, DISPLAY_POINT the US locale with a point, and DISPLAY_DEFAULT_LOCALE follows the app
     * locale.
     */
    public static final int DISPLAY_COMMA = 0;
    public static final int DISPLAY_POINT = 1;
    public static final int DISPLAY_DEFAULT_LOCALE = 2;
    public static final int MIN_DEFAULT = 0;
    public static final int MAX_DEFAULT = 2;
    private int min = MIN_DEFAULT;
    private int max = MAX_DEFAULT;
    private int display = DISPLAY_COMMA;

    /**
     * Returns the DecimalFormat object
     *
     * @param context The context
     * @return Returns the DecimalFormat object
     */
    public DecimalFormat getDecimalFormat(Context context) {
        DecimalFormat decimalFormat;
        // Any unknown display value falls back to the same Spain Spanish formatter as
        // DISPLAY_COMMA. A new formatter is built on every call, so changing the returned one does
        // not affect later calls.
        switch (display) {
            case DISPLAY_COMMA:
                decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("es", "ES"));
                break;
            case DISPLAY_POINT:
                decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                break;
            case DISPLAY_DEFAULT_LOCALE:
                decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(AppUtils.getLocale(context));
                break;
            default:
                decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("es", "ES"));
                break;
        }
        return decimalFormat;
    }

    public char getDecimalSeparator(Context context) {
        // Builds a formatter and reads its separator, giving ',' for DISPLAY_COMMA and '.' for
        // DISPLAY_POINT.
        return getDecimalFormat(context).getDecimalFormatSymbols().getDecimalSeparator();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
