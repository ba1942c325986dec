/*
 * Styles a filter button with MyActivity helpers: a four-drawable state background, a text color
 * list that alternates white and the body color, a font from the skin or a bundled file, and
 * optionally a width kept equal to its height.
 */
package com.brasarex.library.utils;

import android.view.ViewTreeObserver;
import android.widget.Button;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

public final class StylingUtils {

    private static final String LOG_TAG = "StylingUtils";

    /**
     * EMPTY CONSTRUCTOR
     */
    private StylingUtils() {
    }

    public static void setFilterButtonStyle(MyActivity activity, Button button, int buttonColor, int strokeColor, int bodyFontColor, boolean square) {
        // The second and fourth drawables take a transparent first argument, paired with
        // buttonColor and strokeColor respectively.
        button.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(buttonColor, buttonColor),
                activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), buttonColor),
                activity.createDrawableButton(buttonColor, buttonColor),
                activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), strokeColor)));
        button.setTextColor(activity.setColorListState(activity.getResources().getColor(R.color.white),
                bodyFontColor, activity.getResources().getColor(R.color.white), bodyFontColor));
        // getModuleProfileFontFamily must return non-null; an empty family falls back to the font
        // file bundled under fonts/.
        if (!activity.getXmlSkin().getModuleProfileFontFamily().isEmpty()) {
            activity.canviarFont(button, activity.getXmlSkin().getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(button, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }

        if (square) {
            // Width follows the measured height once laid out
            ViewTreeObserver viewTreeObserver = button.getViewTreeObserver();
            // The listener is never removed, so the width follows the height on every global
            // layout pass where the height changed.
            viewTreeObserver.addOnGlobalLayoutListener(() -> {
                // TextView.setWidth also sets the minimum width, so after one call getMinWidth
                // equals the height and later passes skip setWidth.
                if (button.getMinWidth() != button.getHeight())
                    button.setWidth(button.getHeight());
            });
        }
    }
}
