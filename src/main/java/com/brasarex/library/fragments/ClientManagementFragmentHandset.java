/*
 * Handset variant that styles the tasks button as a tab in the profile colour; its one override is
 * called at the end of setXmlSkinStyles.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;

public class ClientManagementFragmentHandset extends ClientManagementFragment {

    @Override
    protected void setButtonStyles() {

        myActivity.paintTabStyle(tasksButton, profileColor);

        // Text uses the profile colour in every state but normal, which uses the tab text resource
        // colour.
        tasksButton.setTextColor(myActivity.setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));

        myActivity.paintStateListDrawableLeft(tasksButton, getResources().getDrawable(R.drawable.ic_list_small_active), getResources().getDrawable(R.drawable.ic_list_small_active),
                getResources().getDrawable(R.drawable.ic_list_small_active), profileColor, profileColor, profileColor);
    }
}
