/*
 * Base swipe-capable RecyclerView adapter for order lists. It holds the shared state (the shown
 * list, the full list, the skin, the activity, the fragment callbacks) and a filter on order
 * names. The constructor requires the fragment to implement OrdersListFragmentAdapterListener,
 * because it casts the fragment to that type. Filtering always reads ordersComplete, then replaces
 * orders with the matches and notifies the view.
 */
package com.brasarex.library.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrdersListFragmentAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String LOG_TAG = "OrdersListAdapter";

    protected final XMLSkin xmlSkin;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    /**
     * orders is what the adapter displays and ordersComplete is the unfiltered source. Both start
     * as the very list passed to the constructor.
     */
    protected List<BrasaRexObject> orders;
    protected List<BrasaRexObject> ordersComplete;
    protected MyActivity myActivity;
    protected Fragment fragment;
    protected OrdersListFragmentAdapterListener ordersListFragmentAdapterListener;
    protected OrdersFilter ordersFilter;

    /**
     * The wildcard list is cast without copying, so both fields refer to the caller's own list
     * object.
     */
    public OrdersListFragmentAdapter(XMLSkin xmlSkin, MyActivity myActivity, Fragment fragment, List<? extends BrasaRexObject> orders) {
        this.orders = (List<BrasaRexObject>) orders;
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.fragment = fragment;
        // Passing a fragment that does not implement the listener interface throws
        // ClassCastException here.
        this.ordersListFragmentAdapterListener = (OrdersListFragmentAdapterListener) fragment;
        ordersFilter = new OrdersFilter();
        this.ordersComplete = (List<BrasaRexObject>) orders;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return orders == null ? 0 : orders.size();
    }

    public void SetOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void SetOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return ordersFilter;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The fragment receives these callbacks for the per-order actions: select, copy, convert to
     * joint, convert to order, remove and reopen.
     */
    public interface OrdersListFragmentAdapterListener {
        void orderSelected(Order order);

        void copyOptionSelected(BrasaRexObject order);

        void convertToJointOptionSelected(BrasaRexObject order);

        void convertToOrderOptionSelected(BrasaRexObject order);

        void removeOptionSelected(BrasaRexObject order);

        void reopenOptionSelected(BrasaRexObject order);
    }

    private class OrdersFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence searchText) {
            LogCp.d(LOG_TAG, "Performing filtering!");
            // The query and each order name are both lower-cased, making the match a
            // case-insensitive substring test. For example, "ab" matches "Tab Order", and an empty
            // query matches every order.
            searchText = searchText.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // Filtering always starts from the full list. So after narrowing to "ab", a wider
            // query such as "a" searches all orders again instead of only the earlier matches.
            final List<BrasaRexObject> list = ordersComplete;
            final ArrayList<BrasaRexObject> nList = new ArrayList<>();
            for (BrasaRexObject orderCpo : list) {
                // Every element must be an Order; any other BrasaRexObject fails this cast.
                Order order = (Order) orderCpo;
                if (order.getOrderName().toLowerCase().contains(searchText)) {
                    nList.add(orderCpo);
                }
            }
            filterResults.values = nList;
            filterResults.count = nList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced; ordersComplete keeps every order, so later
            // filters still see all of them.
            orders = (ArrayList<BrasaRexObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
