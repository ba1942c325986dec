/*
 * Handles a pick in the status popup. It reads the chosen label, closes the popup, shows the label
 * in the parent's status spinner, sets it as the status on the fragment's filter and reruns the
 * search.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.brasarex.library.utils.LogCp;

class StatusPopupItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final OrdersListFragment.OrderStatusClickListener parent;
    final PopupWindow popupWindow;

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The adapter items are cast to String. The label is both shown and passed with the
        // activity to setStatusValue.
        String statusItem = (String)adapterView.getItemAtPosition(position);
        LogCp.d("OrdersListFragment", (new StringBuilder()).append("Status clicked: ").append(statusItem).toString());
        popupWindow.dismiss();
        parent.statusSpinner.setText(statusItem);
        // The filter is updated before performSearch, so the new search uses the chosen status.
        OrdersListFragment.getOrdersFilter(parent.listFragment).setStatusValue(parent.listFragment.getActivity(), statusItem);
        parent.listFragment.performSearch(parent.listFragment.searchEditText);
    }

    StatusPopupItemClickListener(OrdersListFragment.OrderStatusClickListener orderstatusclicklistener, PopupWindow popupwindow)
    {
        parent = orderstatusclicklistener;
        popupWindow = popupwindow;
    }
}
