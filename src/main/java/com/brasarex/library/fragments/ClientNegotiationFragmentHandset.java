/*
 * Styles the three negotiation tab buttons (offers, prices, conditions) for the handset layout by
 * overriding the styling hook that the base fragment calls at the end of onCreateView. By then the
 * base class has set context in onAttach, found the buttons and worked out profileColor and
 * disabledColor from the skin or fallback resources. Each button gets the same tab style, text
 * colour list and icon colours; only the icon drawables differ.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

public class ClientNegotiationFragmentHandset extends ClientNegotiationFragment {

    /**
     * The buttons are not null here because the hook runs only from setXmlSkinStyles after
     * findViewById. The casts of context and getContext() to MyActivity assume the fragment is
     * hosted by that activity.
     */
    @Override
    protected void setButtonStyles() {

        // Painting tabStyle for buttons
        ((MyActivity)context).paintTabStyle(offersButton, profileColor);
        ((MyActivity)context).paintTabStyle(pricesButton, profileColor);
        ((MyActivity)context).paintTabStyle(conditionsButton, profileColor);

        // The colour list takes four colours by position: the profile colour in the first and
        // third slots, the normal tab text colour in the second and disabledColor in the fourth.
        offersButton.setTextColor(((MyActivity) getContext()).setColorListState(
                profileColor,
                getResources().getColor(R.color.tab_text_color_normal),
                profileColor,
                disabledColor));
        pricesButton.setTextColor(((MyActivity) getContext()).setColorListState(
                profileColor,
                getResources().getColor(R.color.tab_text_color_normal),
                profileColor,
                disabledColor));
        conditionsButton.setTextColor(((MyActivity) getContext()).setColorListState(
                profileColor,
                getResources().getColor(R.color.tab_text_color_normal),
                profileColor,
                disabledColor));

        // DETAIL TOP BAR
        ((MyActivity) context).paintStateListDrawableLeft(offersButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_budgets_normal),
                profileColor, profileColor, profileColor);
        ((MyActivity) context).paintStateListDrawableLeft(pricesButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_prices_normal),
                profileColor, profileColor, profileColor );
        ((MyActivity) context).paintStateListDrawableLeft(conditionsButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal),
                profileColor, profileColor, profileColor );
    }
}
