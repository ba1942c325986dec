/*
 * Stand-in for the MultiLevelExpIndListView library's Utils
 * (com.oissela.software.multilevelexpindlistview), written for this project from its callers.
 */
package com.oissela.software.multilevelexpindlistview;

import android.content.Context;

public class Utils {

    /** The indentation padding of dp density-independent pixels, in pixels. */
    public static int getPaddingPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
