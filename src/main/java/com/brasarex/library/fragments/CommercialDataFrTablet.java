/*
 * Tablet styling for the section dialog: each button gets state-list background, text and top-icon
 * colors built from the base class's active and normal colors, and the skin font if one is set.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.brasarex.library.utils.AppUtils;

public class CommercialDataFrTablet extends CommercialDataFr {

    @Override
    protected void setSectionButtonStyle(Button buttonSection, Drawable buttonDrawable) {
        myActivity.paintStateListBackground(buttonSection, bgActive, bgActive, bgNormal);
        myActivity.paintStateListTextView(buttonSection, iconTextActive, iconTextActive, iconTextNormal);

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(buttonSection, xmlSkin.getModuleProfileFontFamily());
        }
        else {
            AppUtils.setFont(buttonSection, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

        // The icon goes above the text and is tinted with the icon/text colors, so it follows the
        // same normal and active colors as the label.
        myActivity.paintStateListDrawableTop(buttonSection, buttonDrawable, buttonDrawable, buttonDrawable, buttonDrawable, iconTextActive, iconTextActive, iconTextNormal, iconTextNormal);
    }
}
