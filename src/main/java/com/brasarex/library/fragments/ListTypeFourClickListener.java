/*
 * Popup entry that switches the orders list to type 4. It reloads the list adapter and reruns the
 * current search text, then closes the popup.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.PopupWindow;

class ListTypeFourClickListener implements View.OnClickListener {
    final OrdersListFragment.ListTypeNewClickListener parent;
    final PopupWindow popupWindow;

    public void onClick(View v)
    {
        // Picking the type already shown skips both the reload and the search, and the popup is
        // dismissed either way.
        if(parent.listFragment.listType != 4)
        {
            parent.listFragment.listType = 4;
            parent.listFragment.loadListAdapter();
            parent.listFragment.performSearch(parent.listFragment.searchEditText);
        }
        popupWindow.dismiss();
    }

    ListTypeFourClickListener(OrdersListFragment.ListTypeNewClickListener listtypenewclicklistener, PopupWindow popupwindow)
    {
        parent = listtypenewclicklistener;
        popupWindow = popupwindow;
    }
}
