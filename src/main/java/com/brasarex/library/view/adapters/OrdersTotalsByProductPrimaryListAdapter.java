/*
 * Feeds a list of OrderGroup summaries into the shared sales list row, one row per group showing
 * its name, id, formatted total and item count. The rows are display-only, since isEnabled returns
 * false for every position.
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

public class OrdersTotalsByProductPrimaryListAdapter extends ArrayAdapter<OrderGroup> {

    private final Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass; getView, getCount and getItem
     * read it directly.
     */
    private List<OrderGroup> orderGroups;

    public OrdersTotalsByProductPrimaryListAdapter(Context context, List<OrderGroup> orderGroups) {
        super(context, R.layout.sales_list_row, orderGroups);
        this.context = context;
        this.orderGroups = orderGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, and convertView is not read.
        View rowView = inflater.inflate(R.layout.sales_list_row, parent, false);

        TextView upperLeftTextView = rowView.findViewById(R.id.upperLeftTextView);
        TextView bottomLeftTextView = rowView.findViewById(R.id.bottomLeftTextView);
        TextView upperRightTextView = rowView.findViewById(R.id.upperRightTextView);
        TextView bottomRight2TextView = rowView.findViewById(R.id.bottomRight2TextView);

        OrderGroup orderGroup = orderGroups.get(position);

        //Nombre - Id - Importe - Items
        upperLeftTextView.setText(orderGroup.getName());
        bottomLeftTextView.setText(context.getString(R.string.id_tag) + " " + orderGroup.getId());
        upperRightTextView.setText(orderGroup.getSymbolLeft() + AppUtils.toStringPrice(context, orderGroup.getTotal()) + orderGroup.getSymbolRight());
        // The item count comes first; for example, 12 items becomes "12 " plus the sales items
        // label.
        bottomRight2TextView.setText(orderGroup.getItems() + " " + context.getString(R.string.sales_items));

        // INVISIBLE rather than GONE keeps the arrow's space, so this row lines up with rows that
        // show the arrow.
        rowView.findViewById(R.id.rightArrowImageView).setVisibility(View.INVISIBLE);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows cannot be clicked or selected in the list.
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
