/*
 * Click listener that stores an adapter, an order line, a position, a text view, a view holder and
 * a runnable when it is built. On each click it passes all of them, plus the clicked view, to the
 * adapter's matching method, which does the actual work.
 */
package com.brasarex.library.view.adapters;

import android.view.View;
import android.widget.TextView;

import com.brasarex.library.model.OrderLine;

public final class _$$Lambda$ProductsListFragmentAdapterTablet$gAjvCL4jekGGYqU4rzwwXP_gODA implements View.OnClickListener {
    private final ProductsListFragmentAdapterTablet adapter;
    private final OrderLine orderLine;
    private final int position;
    private final TextView textView;
    private final ProductsListFragmentAdapterTablet.ViewHolder viewHolder;
    private final Runnable runnable;

    public _$$Lambda$ProductsListFragmentAdapterTablet$gAjvCL4jekGGYqU4rzwwXP_gODA(ProductsListFragmentAdapterTablet productsListFragmentAdapterTablet, OrderLine orderLine, int i, TextView textView, ProductsListFragmentAdapterTablet.ViewHolder viewHolder, Runnable runnable) {
        this.adapter = productsListFragmentAdapterTablet;
        this.orderLine = orderLine;
        this.position = i;
        this.textView = textView;
        this.viewHolder = viewHolder;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View view) {
        // The forwarded values are fixed at construction, so the position is the one captured when
        // the listener was made, not the row's position at click time.
        this.adapter._lambda$setOrderLines$16$ProductsListFragmentAdapterTablet(this.orderLine, this.position, this.textView, this.viewHolder, this.runnable, view);
    }
}
