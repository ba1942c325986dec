/*
 * Shows order groups in a non-clickable list using the sales_list_row layout. getView inflates a
 * new row on every call without reusing convertView. It fills the row from the OrderGroup at that
 * position with the name, the type and order id, the date, the total with currency symbols and the
 * item count, and hides the arrow as INVISIBLE so its space is kept. getCount and getItem read the
 * same list that the constructor also passes to ArrayAdapter.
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

public class OrdersByProductPrimaryListAdapter extends ArrayAdapter<OrderGroup> {
    private final Context context;
    private List<OrderGroup> orderGroups;

    public OrdersByProductPrimaryListAdapter(Context context, List<OrderGroup> orderGroups) {
        super(context, R.layout.sales_list_row, orderGroups);
        this.context = context;
        this.orderGroups = orderGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because convertView is ignored, each row gets fresh views and no text from an earlier
        // row can leak into it.
        View rowView = inflater.inflate(R.layout.sales_list_row, parent, false);

        final OrderGroup orderGroup = orderGroups.get(position);

        ((TextView) rowView.findViewById(R.id.upperLeftTextView)).setText(orderGroup.getName());
        ((TextView) rowView.findViewById(R.id.bottomLeftTextView))
                .setText(orderGroup.getTypeName() + " " + orderGroup.getOrderId());
        ((TextView) rowView.findViewById(R.id.middleUpperRightTextView)).setText(AppUtils.timestampToStringDate(orderGroup.getDate()));
        ((TextView) rowView.findViewById(R.id.upperRightTextView))
                .setText(orderGroup.getSymbolLeft() + AppUtils.toStringPrice(context, orderGroup.getTotal()) + orderGroup.getSymbolRight());
        ((TextView) rowView.findViewById(R.id.bottomRight2TextView))
                .setText(orderGroup.getItems() + " " + context.getString(R.string.sales_items));
        (rowView.findViewById(R.id.rightArrowImageView)).setVisibility(View.INVISIBLE);

        return rowView;
    }

    @Override
    public int getCount() {
        // The count is read from the stored list, so changes to that list appear after
        // notifyDataSetChanged.
        return orderGroups.size();
    }

    @Override
    public OrderGroup getItem(int position) {
        return orderGroups.get(position);
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returning false for every position makes the list treat each row as disabled, so item click
     * listeners never fire for them.
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable
        return false;
    }
}
