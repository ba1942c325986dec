/*
 * Restyles the six sales tab buttons of the client screen for the tablet layout by overriding
 * setButtonStyles from ClientSalesFragment. Each button gets a background built from four
 * drawables, a text color list of four colors, and a left icon set through
 * paintStateListDrawableLeft, all from helper methods on the hosting MyActivity. The colors come
 * from the inherited profileColor and disabledColor fields, so those must be set before this
 * method runs. Every call reaches the host by casting the inherited context to MyActivity and also
 * reads resources, so the fragment must be attached to a MyActivity when styling happens.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

/**
 * Only setButtonStyles is overridden; everything else the fragment does comes from
 * ClientSalesFragment.
 */
public class ClientSalesFragmentTablet extends ClientSalesFragment {
    /**
     * super.setButtonStyles is not called, so whatever the parent's version applies is not applied
     * on this path.
     */
    @Override
    protected void setButtonStyles() {
        // The four drawables keep one pattern on every button: the first and third use
        // profileColor for both arguments, the second takes the fully transparent platform color
        // first and profileColor second, and the last takes the transparent color first and
        // disabledColor second.
        ordersButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );
        // This button makes its own createDrawableButton calls rather than reusing the
        // ordersButton drawable, with the same four colors in the same positions.
        historicButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );
        // pendingButton, returnButton and reserveButton get the same four-state background, but
        // nothing is shared between the blocks, so a change to the look must be made in each block
        // separately.
        pendingButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );
        returnButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );
        reserveButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );

        // paymentsListButton is the sixth and last button here; the text color and icon steps
        // below handle the same six buttons in the same order.
        paymentsListButton.setBackground(((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                ((MyActivity) context).createDrawableButton(profileColor, profileColor),
                ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor))
        );

        // Text colors line up by position with the background drawables. White goes where the
        // drawable used profileColor twice, profileColor where the first argument was transparent
        // and the second profileColor, and disabledColor in the last position, matching the
        // drawable built with disabledColor. Keeping the two lists in the same order keeps text
        // and background paired for each state.
        ordersButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        // historicButton gets the same four text colors; R.color.white is read from the library's
        // own resources, not from android.R.
        historicButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        pendingButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        returnButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        reserveButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        // Next, paintStateListDrawableLeft sets each button's left icon from three drawables and
        // the colors white, white and profileColor. The orders and historic buttons switch between
        // an active and a normal image, and pendingButton and returnButton reuse the historic
        // images. reserveButton and paymentsListButton pass one image three times, so for them
        // only the colors change between states.
        paymentsListButton.setTextColor(
                ((MyActivity) context).setColorListState(
                        getResources().getColor(R.color.white),
                        profileColor,
                        getResources().getColor(R.color.white),
                        disabledColor));

        ((MyActivity) context).paintStateListDrawableLeft(
                ordersButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        ((MyActivity) context).paintStateListDrawableLeft(
                historicButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        ((MyActivity) context).paintStateListDrawableLeft(
                pendingButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        ((MyActivity) context).paintStateListDrawableLeft(
                returnButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        ((MyActivity) context).paintStateListDrawableLeft(
                reserveButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        ((MyActivity) context).paintStateListDrawableLeft(
                paymentsListButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

    }
}
