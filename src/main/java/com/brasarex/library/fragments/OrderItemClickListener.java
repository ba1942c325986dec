/*
 * Tap handler for the orders list adapter. In list type 1 it looks up the tapped row and hands it
 * to the fragment listener's orderSelected.
 */
package com.brasarex.library.fragments;

import android.view.View;

import com.brasarex.library.model.Order;
import com.brasarex.library.utils.LogCp;

class OrderItemClickListener implements com.brasarex.library.view.adapters.OrdersListFragmentAdapter.OnItemClickListener {
    final OrdersListFragment listFragment;

    public void onItemClick(View view, int position)
    {
        // Taps in any other list type are ignored here. The position indexes the fragment's list
        // items, and the entry there is cast to Order.
        if(listFragment.listType == 1)
        {
            LogCp.d("OrdersListFragment", (new StringBuilder()).append("onItemClick list position: ").append(position).toString());
            Order order = (Order)OrdersListFragment.getListItems(listFragment).get(position);
            OrdersListFragment.getListener(listFragment).orderSelected(order);
        }
    }

    OrderItemClickListener(OrdersListFragment orderslistfragment)
    {
        listFragment = orderslistfragment;
    }
}
