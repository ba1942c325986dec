/*
 * Handset variant of the client sales fragment that paints its six tab buttons in the skin's
 * profile color once the base class has worked out the colors. It supplies tab backgrounds, text
 * color state lists and left icons through MyActivity helpers, and the rest of the tab switching
 * and forwarding comes from the base class.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

/**
 * Relies on the protected button and color fields that the base class fills in during onCreateView
 * and setXmlSkinStyles.
 */
public class ClientSalesFragmentHandset extends ClientSalesFragment {

    /**
     * Called from setXmlSkinStyles after profileColor and disabledColor are set. The pending and
     * return tabs reuse the historic icons, and the reserve and payments tabs pass the same
     * drawable in all three icon slots. Every paintStateListDrawableLeft call gets profileColor
     * for all three of its color arguments.
     */
    @Override
    protected void setButtonStyles() {
        ((MyActivity)context).paintTabStyle(ordersButton, profileColor);
        ((MyActivity)context).paintTabStyle(historicButton, profileColor);
        ((MyActivity)context).paintTabStyle(pendingButton, profileColor);
        ((MyActivity)context).paintTabStyle(returnButton, profileColor);
        ((MyActivity)context).paintTabStyle(reserveButton, profileColor);
        ((MyActivity)context).paintTabStyle(paymentsListButton, profileColor);

        // Each tab gets the same four colors: the profile color, the tab_text_color_normal
        // resource, the profile color again, and disabledColor.
        ordersButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));
        historicButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));
        pendingButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));
        returnButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));
        reserveButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));
        paymentsListButton.setTextColor(((MyActivity)context).setColorListState(
                profileColor, getResources().getColor(R.color.tab_text_color_normal),
                profileColor, disabledColor));

        ((MyActivity)context).paintStateListDrawableLeft(ordersButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_orders_normal),
                profileColor, profileColor, profileColor);
        ((MyActivity)context).paintStateListDrawableLeft(historicButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                profileColor, profileColor, profileColor);
        ((MyActivity)context).paintStateListDrawableLeft(pendingButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                profileColor, profileColor, profileColor);
        ((MyActivity)context).paintStateListDrawableLeft(returnButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal),
                profileColor, profileColor, profileColor);
        ((MyActivity)context).paintStateListDrawableLeft(reserveButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),
                profileColor, profileColor, profileColor);
        ((MyActivity)context).paintStateListDrawableLeft(paymentsListButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_payments),
                profileColor, profileColor, profileColor);
    }
}
