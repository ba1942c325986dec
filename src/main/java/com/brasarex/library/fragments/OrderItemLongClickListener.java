/*
 * Long-press handler for the orders list adapter. In list type 1 it fetches the pressed row and
 * opens the fragment's item options dialog for it.
 */
package com.brasarex.library.fragments;

import android.view.View;

import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.utils.LogCp;

class OrderItemLongClickListener implements com.brasarex.library.view.adapters.OrdersListFragmentAdapter.OnItemLongClickListener {
    final OrdersListFragment listFragment;

    public void onItemLongClick(View view, int position)
    {
        // Long presses in other list types do nothing. The entry at the position is cast to
        // BrasaRexObject before the dialog is shown.
        if(listFragment.listType == 1)
        {
            LogCp.d("OrdersListFragment", "Item long clicked!");
            BrasaRexObject cpObject = (BrasaRexObject)OrdersListFragment.getListItems(listFragment).get(position);
            OrdersListFragment.showItemOptionsDialog(listFragment, cpObject);
        }
    }

    OrderItemLongClickListener(OrdersListFragment orderslistfragment)
    {
        listFragment = orderslistfragment;
    }
}
