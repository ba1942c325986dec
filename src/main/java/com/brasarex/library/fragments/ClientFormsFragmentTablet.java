/*
 * Tablet variant that gives each tab button a state list of drawables made from transparent,
 * profile and disabled colors, with white or profile-colored text.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.brasarex.library.R;

public class ClientFormsFragmentTablet extends ClientFormsFragment {

    @Override
    protected void setButtonStyle(Button button) {
        Drawable normal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable pressed = activity.createDrawableButton(profileColor, profileColor);
        Drawable disabled = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        // The pressed drawable fills the first and third slots here, which match the white text in
        // the same slots of the color list.
        button.setBackground(activity.setStateListDrawable(pressed, normal, pressed, disabled));
        button.setTextColor(activity.setColorListState(getResources().getColor(R.color.white) , profileColor, getResources().getColor(R.color.white), disabledColor));
    }

}
