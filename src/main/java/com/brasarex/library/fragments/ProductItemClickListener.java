/*
 * Tap handler for product rows in the orders list fragment. The current list type decides which
 * action runs.
 */
package com.brasarex.library.fragments;

import android.view.View;

import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.utils.LogCp;

class ProductItemClickListener implements com.brasarex.library.view.adapters.ProductsListFragmentAdapter.OnItemClickListener {
    final OrdersListFragment listFragment;

    public void onItemClick(View view, int position)
    {
        LogCp.d("OrdersListFragment", (new StringBuilder()).append("onItemClick list position: ").append(position).toString());
        // Types 3 and 5 cast the row to ProductReference and show product info in the fragment.
        // Types 4 and 6 cast it to ProductPrimary and go to the product through the listener,
        // using the child fragment manager. Any other type only logs.
        if(listFragment.listType == 3 || listFragment.listType == 5)
            listFragment.showProductInfo((ProductReference)OrdersListFragment.getListItems(listFragment).get(position));
        else
        if(listFragment.listType == 4 || listFragment.listType == 6)
            OrdersListFragment.getListener(listFragment).goToProduct((ProductPrimary)OrdersListFragment.getListItems(listFragment).get(position), listFragment.getChildFragmentManager());
    }

    ProductItemClickListener(OrdersListFragment orderslistfragment)
    {
        listFragment = orderslistfragment;
    }
}
