/*
 * Gives six client tab buttons their tablet look: each button gets a four-slot background, a
 * four-slot text color list and a left icon tinted per state. All of it is built from the
 * inherited profileColor and disabledColor through drawing helpers on the host activity. Only
 * setButtonStyles is overridden, so everything else comes from TaskClientFragment. The inherited
 * button, color and activity fields must already be set when it runs, since each one is
 * dereferenced here.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;

public class TaskClientFragmentTablet extends TaskClientFragment {

    /**
     * The fragment framework needs this empty public no-argument constructor to recreate the
     * fragment after it is destroyed, for example on a configuration change.
     */
    public TaskClientFragmentTablet() {
    }

    /**
     * Replaces the parent's button styling. The same setStateListDrawable call is repeated for all
     * six buttons, so a change to one slot's look has to be made in every block.
     */
    @Override
    protected void setButtonStyles() {
        // The four drawables keep a fixed order for every button. The first and third are built
        // from profileColor alone. The second and fourth pair a transparent color with
        // profileColor and with disabledColor. The helper decides which view state each slot maps
        // to.
        infoButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        historicButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        conditionsButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        pendingButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        returnButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        // reserveButton shares the exact background of the other five buttons and differs only in
        // the icon painted below.
        reserveButton.setBackground(
                activity.setStateListDrawable(
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), //Not selected
                        activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
                )
        );

        // Text colors use the same four-slot order as the backgrounds. White sits in the first and
        // third slots, where the background is filled with profileColor. profileColor and
        // disabledColor sit in the second and fourth slots, where the background is transparent.
        infoButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        historicButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        pendingButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        returnButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        reserveButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        conditionsButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));

        // Paints the left drawable of each button
        activity.paintStateListDrawableLeft(
                infoButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );

        // The three icons and three tints line up slot by slot: the active icon tinted white
        // twice, then the normal icon tinted profileColor.
        activity.paintStateListDrawableLeft(
                historicButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );

        // pendingButton takes the historic icon set, so changing those drawables changes this
        // button as well.
        activity.paintStateListDrawableLeft(
                pendingButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );

        // returnButton also takes the historic icon set, with the same white, white, profileColor
        // tints.
        activity.paintStateListDrawableLeft(
                returnButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );

        // conditionsButton follows the same active, active, normal pattern with its own icons.
        activity.paintStateListDrawableLeft(
                conditionsButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );

        // One reserve icon fills all three slots, so between states only the tint changes, from
        // white to profileColor.
        activity.paintStateListDrawableLeft(
                reserveButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor
        );
    }
}
