/*
 * Shows orders in a list using the sales_list_row layout. getView casts each element to Order, so
 * the list may hold only Order objects despite its Object type. Each row shows the type, id, date,
 * status name, client, provider id and total, with a colour strip for the status. The bottom-right
 * section is hidden.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.model.Order;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OrdersListAdapter extends ArrayAdapter<Object> {
    private final Context context;
    private List<Object> orders;

    public OrdersListAdapter(Context context, List<Object> orders) {
        // The list is not given to ArrayAdapter, so the overridden getCount and getItem are what
        // expose the stored list to the list view.
        super(context, R.layout.sales_list_row);
        this.context = context;
        this.orders = orders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.sales_list_row, parent, false);

        Order order = (Order) orders.get(position);

        TextView upperLeftTextView = rowView.findViewById(R.id.upperLeftTextView);
        // An empty type falls back to the generic order label.
        if (!order.getType().isEmpty()) {
            upperLeftTextView.setText(order.getType());
        } else {
            upperLeftTextView.setText(R.string.orders_type_order);
        }
        ((TextView) rowView.findViewById(R.id.bottomLeftTextView)).setText(context.getString(R.string.id_tag) + " " + order.getOrderId());
        ((TextView) rowView.findViewById(R.id.middleUpperLeftTextView)).setText(AppUtils.timestampToStringDate(order.getDate()));
        ((TextView) rowView.findViewById(R.id.middleBottomLeftTextView)).setText(order.getStatusName(context));
        TextView middleUpperRightTextView = rowView.findViewById(R.id.middleUpperRightTextView);
        // A client id of 0 means the order has no client, and the row shows a bold yellow "without
        // client" label. A non-zero id with an empty name leaves this text view as it was
        // inflated.
        if (order.getClientId() == 0) {
            middleUpperRightTextView.setText(R.string.without_client);
            middleUpperRightTextView.setTextColor(context.getResources().getColor(R.color.yellow_unchecked));
            middleUpperRightTextView.setTypeface(null, Typeface.BOLD);
        } else {
            if (!order.getClientName().isEmpty()) {
                middleUpperRightTextView.setText(context.getString(R.string.client_tag) + " " + order.getClientName());
            }
        }
        ((TextView) rowView.findViewById(R.id.middleBottomRightTextView)).setText(String.valueOf(order.getProviderId()));
        ((TextView) rowView.findViewById(R.id.upperRightTextView))
                .setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getPriceTotal()) + order.getSymbolRight());
        rowView.findViewById(R.id.bottomRightLayout).setVisibility(View.GONE);
        // The strip colour comes from the order's status, so orders with the same status share a
        // colour.
        rowView.findViewById(R.id.statusColorView).setBackgroundColor(order.getStatusColor(context));

        return rowView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int position) {
        // This cast throws ClassCastException if the list holds anything other than an Order.
        return (Order) orders.get(position);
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
