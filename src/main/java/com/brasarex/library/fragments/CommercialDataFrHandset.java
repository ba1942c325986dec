/*
 * Handset styling for the section dialog: each button is painted as a tab in the active color with
 * its icon on the left, and gets the skin font if one is set.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;

public class CommercialDataFrHandset extends CommercialDataFr {

    @Override
    protected void setSectionButtonStyle(Button buttonSection, Drawable buttonDrawable) {
        myActivity.paintTabStyle(buttonSection, bgActive);
        buttonSection.setTextColor(myActivity.setColorListState(bgActive, getResources().getColor(R.color.tab_text_color_normal), bgActive, bgActive));

        // When the skin's font family is empty, the bundled sf-ui-display font asset is used
        // instead.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(buttonSection, xmlSkin.getModuleProfileFontFamily());
        }
        else {
            AppUtils.setFont(buttonSection, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

        myActivity.paintStateListDrawableLeft(buttonSection, buttonDrawable, buttonDrawable, buttonDrawable,  bgActive, bgActive, bgActive);
    }

}
