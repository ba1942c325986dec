/*
 * Styles the same four client identification tabs for tablets through the setButtonStyles hook.
 * Instead of a tab style, each button gets a background state list and a text colour list from the
 * private setButtonStyle helper, and then a left icon state list. Compared with the handset
 * variant, white takes the place of profileColor in the first two colour slots of the icon call
 * and in the first and third slots of the text list.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.brasarex.library.R;

public class ClientIdentificationFragmentTablet extends ClientIdentificationFragment {
    @Override
    protected void setButtonStyles() {
        // Backgrounds and text colours are set for every button before the icons that follow.
        setButtonStyle(clientButton);
        setButtonStyle(addressesButton);
        setButtonStyle(contactsButton);
        setButtonStyle(fiscalButton);

        // The icon order matches the handset call, with the active icon twice and the normal icon
        // once. Here the colours are white, white and profileColor, so only the last entry uses
        // the profile colour.
        activity.paintStateListDrawableLeft(clientButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_normal),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(addressesButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_normal),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(contactsButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_normal),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(fiscalButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_normal),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);
    }

    /**
     * Builds three drawables with createDrawableButton, passing transparent or profileColor as the
     * first colour and profileColor or disabledColor as the second. It then combines them into one
     * state list for the button's background.
     */
    private void setButtonStyle(Button button) {
        Drawable defaultDrawable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable pressedDrawable = activity.createDrawableButton(profileColor, profileColor);
        Drawable disabledDrawable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        // The pressed drawable fills the first and third slots and the default drawable the
        // second. This mirrors the repeated first and third entries in the colour list below.
        button.setBackground(activity.setStateListDrawable(pressedDrawable, defaultDrawable, pressedDrawable, disabledDrawable));
        // White goes in the first and third positions, profileColor second and disabledColor last.
        button.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
    }
}
