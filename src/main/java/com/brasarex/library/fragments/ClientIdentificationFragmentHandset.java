/*
 * Styles the four tabs of the client identification screen (client, addresses, contacts, fiscal)
 * on handsets by overriding the base fragment's setButtonStyles hook. It uses the profileColor and
 * disabledColor fields from ClientIdentificationFragment and hands the drawing to helpers on the
 * activity field. Each button gets the same three treatments in order: a tab style, a text colour
 * list, then a left icon state list.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

public class ClientIdentificationFragmentHandset extends ClientIdentificationFragment {
    @Override
    protected void setButtonStyles() {
        // The tab style is applied to every button before its text colour and left icon are set
        // below.
        activity.paintTabStyle(clientButton, profileColor);
        activity.paintTabStyle(addressesButton, profileColor);
        activity.paintTabStyle(contactsButton, profileColor);
        activity.paintTabStyle(fiscalButton, profileColor);

        // Each button gets the same colour list: profileColor first and third, the normal tab text
        // colour second and disabledColor last. The list is rebuilt for each button. The context
        // is cast to MyActivity, so the fragment must be attached to one.
        clientButton.setTextColor(((MyActivity) getContext()).setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));
        addressesButton.setTextColor(((MyActivity) getContext()).setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));
        contactsButton.setTextColor(((MyActivity) getContext()).setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));
        fiscalButton.setTextColor(((MyActivity) getContext()).setColorListState(profileColor, getResources().getColor(R.color.tab_text_color_normal), profileColor, disabledColor));

        // The active icon is passed twice and the normal icon once. All three colour arguments are
        // profileColor, whereas the tablet variant passes white for the first two.
        activity.paintStateListDrawableLeft(clientButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_normal), profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(addressesButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_normal), profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(contactsButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_contacts_normal), profileColor, profileColor, profileColor);
        activity.paintStateListDrawableLeft(fiscalButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_fiscal_normal), profileColor, profileColor, profileColor);
    }
}
