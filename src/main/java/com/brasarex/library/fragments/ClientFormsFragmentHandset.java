/*
 * Handset variant that styles each tab button with the activity's tab style and a text color state
 * list built from the profile colors.
 */
package com.brasarex.library.fragments;

import android.widget.Button;

import com.brasarex.library.R;

public class ClientFormsFragmentHandset extends ClientFormsFragment {

    @Override
    protected void setButtonStyle(Button button) {
        activity.paintTabStyle(button, profileColor);
        button.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));
    }
}
