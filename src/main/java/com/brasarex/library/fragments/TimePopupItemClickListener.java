/*
 * Handles a pick in the time-frame popup. It closes the popup and forwards the chosen label and
 * its position to OrdersListFragment.onTimeFrameSelected.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.brasarex.library.utils.LogCp;

class TimePopupItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final OrdersListFragment.OrderTimeFrameClickListener parent;
    final PopupWindow popupWindow;

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        String timeItem = (String)adapterView.getItemAtPosition(position);
        LogCp.d("OrdersListFragment", (new StringBuilder()).append("Time clicked: ").append(timeItem).toString());
        popupWindow.dismiss();
        // Unlike the status and sort pickers, this handler sets no text and runs no search itself.
        // Both the label and its list index are passed on.
        OrdersListFragment.onTimeFrameSelected(parent.listFragment, timeItem, position);
    }

    TimePopupItemClickListener(OrdersListFragment.OrderTimeFrameClickListener ordertimeframeclicklistener, PopupWindow popupwindow)
    {
        parent = ordertimeframeclicklistener;
        popupWindow = popupwindow;
    }
}
