/*
 * Tablet variant that styles the tasks button as a filled or outlined button in the profile
 * colour; its one override is called at the end of setXmlSkinStyles.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;

import com.brasarex.library.R;

public class ClientManagementFragmentTablet extends ClientManagementFragment {

    @Override
    protected void setButtonStyles() {
        // Unselected uses a transparent fill, selected a profile-colour fill and disabled a
        // transparent fill with the disabled colour; the three are combined into one state list.
        Drawable background = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable selectedBackground = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable disabledBackground = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        tasksButton.setBackground(myActivity.setStateListDrawable(selectedBackground, background, selectedBackground, disabledBackground));

        // White text on the filled states and profile-colour text on the normal state keep the
        // label readable against each background.
        tasksButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));

        myActivity.paintStateListDrawableLeft(tasksButton, getResources().getDrawable(R.drawable.ic_list_small_active), getResources().getDrawable(R.drawable.ic_list_small_active),
                getResources().getDrawable(R.drawable.ic_list_small_active), getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);

    }
}
