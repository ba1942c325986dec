/*
 * Handles a pick in the sort-order popup. It reads the chosen label, closes the popup, shows the
 * label in the parent's spinner text, maps it to an order-by value on the fragment's filter and
 * reruns the search.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.utils.LogCp;

class OrdersListPopupItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final OrdersListFragment.OrderDropdownClickListener parent;
    final PopupWindow popupWindow;

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The adapter items are cast to String. The same label serves as display text and as input
        // to OrdersFilter.setOrderByValue.
        String orderItem = (String)adapterView.getItemAtPosition(position);
        LogCp.d("OrdersListFragment", (new StringBuilder()).append("Order list clicked: ").append(orderItem).toString());
        popupWindow.dismiss();
        parent.spinnerText.setText(orderItem);
        // The filter is updated before performSearch, so the new search uses the new ordering.
        OrdersListFragment.getOrdersFilter(parent.listFragment).setOrderBy(OrdersFilter.setOrderByValue(parent.listFragment.getActivity(), orderItem));
        parent.listFragment.performSearch(parent.listFragment.searchEditText);
    }

    OrdersListPopupItemClickListener(OrdersListFragment.OrderDropdownClickListener orderdropdownclicklistener, PopupWindow popupwindow)
    {
        parent = orderdropdownclicklistener;
        popupWindow = popupwindow;
    }
}
