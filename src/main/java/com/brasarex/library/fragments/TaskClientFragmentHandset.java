/*
 * Gives the handset tabs their look once the base class has set profileColor and disabledColor: a
 * colour state list for text, a painted tab style and left-side state icons, all tinted with the
 * profile colour.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;

public class TaskClientFragmentHandset extends TaskClientFragment {
    @Override
    protected void setButtonStyles(){
        // Every button gets the same four colours: profile, the normal tab text colour, profile
        // again and the disabled colour.
        infoButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));
        historicButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));
        pendingButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));
        returnButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));
        reserveButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));
        conditionsButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.tab_text_color_normal), profileColor,disabledColor));

        // Paints the tab style of all six buttons in the profile colour.
        activity.paintTabStyle(infoButton, profileColor);
        activity.paintTabStyle(historicButton, profileColor);
        activity.paintTabStyle(pendingButton, profileColor);
        activity.paintTabStyle(returnButton, profileColor);
        activity.paintTabStyle(reserveButton, profileColor);
        activity.paintTabStyle(conditionsButton, profileColor);
        // Passes two active drawables and one normal drawable, with the profile colour used for
        // all three tints.
        activity.paintStateListDrawableLeft(infoButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_normal),profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(historicButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),profileColor, profileColor, profileColor);
        // The pending and return tabs reuse the historic icons.
        activity.paintStateListDrawableLeft(pendingButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(returnButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(conditionsButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal),profileColor, profileColor, profileColor);
        // The reservation tab passes the same drawable in all three slots, so its icon is
        // identical in every state.
        activity.paintStateListDrawableLeft(reserveButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve), getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),profileColor, profileColor, profileColor);

    }
}
