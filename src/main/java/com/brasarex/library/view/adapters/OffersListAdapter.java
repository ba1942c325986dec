/*
 * Shows offer orders as rows of the sales_list_row layout, one row per element of the list handed
 * to the constructor. The ArrayAdapter superclass is given no items, so getCount and getItem read
 * the orders list directly and getView casts each element to Order; any element that is not an
 * Order makes that cast fail.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.model.Order;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OffersListAdapter extends ArrayAdapter<Order> {

    private final Context context;
    /**
     * Holds the caller's list reference itself, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<Object> orders;

    public OffersListAdapter(Context context, List<Object> orders) {
        super(context, R.layout.sales_list_row);
        this.context = context;
        this.orders = orders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout defaults.
        View rowView = inflater.inflate(R.layout.sales_list_row, parent, false);

        Order order = (Order) orders.get(position);

        TextView upperLeftTextView = rowView.findViewById(R.id.upperLeftTextView);
        upperLeftTextView.setText(order.getType());
        TextView bottomLeftTextView = rowView.findViewById(R.id.bottomLeftTextView);
        bottomLeftTextView.setText(String.valueOf(order.getOrderId()));
        TextView middleUpperLeftTextView = rowView.findViewById(R.id.middleUpperLeftTextView);
        middleUpperLeftTextView.setText(AppUtils.timestampToStringDate(order.getDate()));
        TextView middleBottomLeftTextView = rowView.findViewById(R.id.middleBottomLeftTextView);
        middleBottomLeftTextView.setText(String.valueOf(order.getStatusId()));
        TextView middleUpperRightTextView = rowView.findViewById(R.id.middleUpperRightTextView);
        middleUpperRightTextView.setText(String.valueOf(order.getClientId()));
        TextView middleBottomRightTextView = rowView.findViewById(R.id.middleBottomRightTextView);
        middleBottomRightTextView.setText(order.getType());
        TextView upperRightTextView =  rowView.findViewById(R.id.upperRightTextView);
        // Joins left symbol, formatted total and right symbol: with "$" on the left, nothing on
        // the right and a total formatted as 12.50, the row shows "$12.50".
        upperRightTextView.setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getPriceTotal()) + order.getSymbolRight());

        // The bottom-right area is hidden and the status icon shown for every offer; the icon
        // image is changed only for type 10, so other types keep the layout's drawable.
        rowView.findViewById(R.id.bottomRightLayout).setVisibility(View.GONE);
        ImageView statusImageView = rowView.findViewById(R.id.statusImageView);
        statusImageView.setVisibility(View.VISIBLE);
        // Type 10: rejected offer
        if (order.getTypeId() == 10) {
            statusImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rejected));
        }
        // The colour strip follows the order's status colour as the order resolves it with this
        // context.
        rowView.findViewById(R.id.statusColorView).setBackgroundColor(order.getStatusColor(context));

        return rowView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int i) {
        return (Order) orders.get(i);
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
