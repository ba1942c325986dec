/*
 * Popup entry that switches the orders list to type 1. It reloads the list adapter without
 * rerunning the search, then closes the popup.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.PopupWindow;

class ListTypeOneClickListener implements View.OnClickListener {
    final OrdersListFragment.ListTypeClickListener parent;
    final PopupWindow popupWindow;

    public void onClick(View v)
    {
        // Picking the type already shown skips the reload, and the popup is dismissed either way.
        if(parent.listFragment.listType != 1)
        {
            parent.listFragment.listType = 1;
            parent.listFragment.loadListAdapter();
        }
        popupWindow.dismiss();
    }

    ListTypeOneClickListener(OrdersListFragment.ListTypeClickListener listtypeclicklistener, PopupWindow popupwindow)
    {
        parent = listtypeclicklistener;
        popupWindow = popupwindow;
    }
}
