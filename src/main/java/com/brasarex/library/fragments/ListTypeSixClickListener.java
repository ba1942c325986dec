/*
 * Popup entry that switches the orders list to type 6. It reloads the list adapter and reruns the
 * current search text, then closes the popup.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.PopupWindow;

class ListTypeSixClickListener implements View.OnClickListener {
    final OrdersListFragment.ListTypeNewClickListener parent;
    final PopupWindow popupWindow;

    public void onClick(View v)
    {
        // Picking the type already shown skips both the reload and the search, and the popup is
        // dismissed either way.
        if(parent.listFragment.listType != 6)
        {
            parent.listFragment.listType = 6;
            parent.listFragment.loadListAdapter();
            parent.listFragment.performSearch(parent.listFragment.searchEditText);
        }
        popupWindow.dismiss();
    }

    ListTypeSixClickListener(OrdersListFragment.ListTypeNewClickListener listtypenewclicklistener, PopupWindow popupwindow)
    {
        parent = listtypenewclicklistener;
        popupWindow = popupwindow;
    }
}
