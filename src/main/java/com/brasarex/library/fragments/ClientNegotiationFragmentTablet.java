/*
 * Gives the three negotiation tab buttons their tablet look by overriding the styling hook that
 * the base fragment calls at the end of onCreateView, after profileColor and disabledColor are
 * set. It builds three drawables from those colours and transparency, and combines them into a
 * state-list background for each button. It then sets a text colour list and left icon colours on
 * each button. All three buttons receive the same drawables and colours; only their icons differ.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

public class ClientNegotiationFragmentTablet extends ClientNegotiationFragment {

    @Override
    protected void setButtonStyles() {

        // One drawable for each of the four slots passed to setStateListDrawable below.
        Drawable stateListDrawableActive, stateListDrawableNormal, stateListDrawableOn,
                stateListDrawableDisabled;

        // Transparent as the first colour and the profile colour as the second, for the normal
        // slot.
        stateListDrawableNormal = ((MyActivity)context).createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                profileColor);
        // The profile colour in both arguments, used for the On slot.
        stateListDrawableOn = ((MyActivity)context).createDrawableButton(
                profileColor,
                profileColor);
        // Same shape as the normal drawable but with disabledColor in place of the profile colour.
        stateListDrawableDisabled = ((MyActivity)context).createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                disabledColor);

        // Active reuses the On drawable, so the first and third slots share a single drawable
        // instance.
        stateListDrawableActive = stateListDrawableOn;

        // The same four drawable objects are passed for every button, in the order On, Normal,
        // Active, Disabled.
        offersButton.setBackground(((MyActivity)context).setStateListDrawable(
                stateListDrawableOn, stateListDrawableNormal, stateListDrawableActive,
                stateListDrawableDisabled));
        pricesButton.setBackground(((MyActivity)context).setStateListDrawable(
                stateListDrawableOn, stateListDrawableNormal, stateListDrawableActive,
                stateListDrawableDisabled));
        conditionsButton.setBackground(((MyActivity)context).setStateListDrawable(
                stateListDrawableOn, stateListDrawableNormal, stateListDrawableActive,
                stateListDrawableDisabled));


        // By position, white goes in the first and third slots, where the backgrounds use the
        // filled On and Active drawables. The profile colour goes in the second slot, paired with
        // the transparent Normal background, and disabledColor in the last.
        offersButton.setTextColor(((MyActivity) context).setColorListState(
                getResources().getColor(R.color.white),
                profileColor,
                getResources().getColor(R.color.white),
                disabledColor));
        pricesButton.setTextColor(((MyActivity) context).setColorListState(
                getResources().getColor(R.color.white),
                profileColor,
                getResources().getColor(R.color.white),
                disabledColor));
        conditionsButton.setTextColor(((MyActivity) context).setColorListState(
                getResources().getColor(R.color.white),
                profileColor,
                getResources().getColor(R.color.white),
                disabledColor));

        ((MyActivity) context).paintStateListDrawableLeft(offersButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);
        ((MyActivity) context).paintStateListDrawableLeft(pricesButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor );
        ((MyActivity) context).paintStateListDrawableLeft(conditionsButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor );
    }
}
