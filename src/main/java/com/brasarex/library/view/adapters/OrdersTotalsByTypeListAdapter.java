/*
 * Feeds OrderGroup totals per order type into the shared sales list row, showing the type label,
 * the number of orders and the formatted total. Unused parts of the row are hidden, and the rows
 * are display-only because isEnabled returns false for every position.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.model.OrderGroup;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OrdersTotalsByTypeListAdapter extends ArrayAdapter<OrderGroup> {

    private final Context context;
    /**
     * This is the same list passed to the superclass; getView, getCount and getItem read it
     * directly.
     */
    private List<OrderGroup> orderGroups;

    public OrdersTotalsByTypeListAdapter(Context context, List<OrderGroup> orderGroups) {
        super(context, R.layout.sales_list_row, orderGroups);
        this.context = context;
        this.orderGroups = orderGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, and convertView is not read.
        View rowView = inflater.inflate(R.layout.sales_list_row, parent, false);

        TextView upperLeftTextView = rowView.findViewById(R.id.upperLeftTextView);
        TextView bottomLeftTextView = rowView.findViewById(R.id.bottomLeftTextView);
        TextView upperRightTextView = rowView.findViewById(R.id.upperRightTextView);

        OrderGroup orderGroup = orderGroups.get(position);

        //Tipo del pedido - Cantidad Pedidos - Importe
        upperLeftTextView.setText(context.getString(R.string.sales_total_type) + " " + orderGroup.getTypeName());
        bottomLeftTextView.setText(context.getString(R.string.sales_orders) + " " + String.valueOf(orderGroup.getOrders()));
        upperRightTextView.setText(orderGroup.getSymbolLeft() + AppUtils.toStringPrice(context, orderGroup.getTotal()) + orderGroup.getSymbolRight());

        // Only three text fields are filled, so the middle and bottom-right blocks of the shared
        // row are removed with GONE. The arrow stays INVISIBLE to hold its space.
        rowView.findViewById(R.id.middleLayout).setVisibility(View.GONE);
        rowView.findViewById(R.id.bottomRightLayout).setVisibility(View.GONE);
        rowView.findViewById(R.id.rightArrowImageView).setVisibility(View.INVISIBLE);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // This keeps every row non-clickable and non-selectable.
        return false;
    }

    @Override
    public int getCount() {
        return orderGroups.size();
    }

    @Override
    public OrderGroup getItem(int position) {
        return orderGroups.get(position);
    }

    /**
     * This override and notifyDataSetChanged only delegate to ArrayAdapter.
     */
    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
