/*
 * Binds each Order of the inherited orders list into a handset RecyclerView row. The row shows a
 * type-and-client title, the date, the item count and a colored status, plus six action buttons
 * that report the bound order to the inherited ordersListFragmentAdapterListener.
 * onCreateViewHolder inflates the row, and the ViewHolder constructor looks up the views and
 * applies the skin styling once. onBindViewHolder then fills the recycled holder, sets every
 * button and separator to VISIBLE or GONE from the order's own checks, and replaces all click
 * listeners, so no state from a previously shown order survives a rebind.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OrdersListFragmentAdapterHandset extends OrdersListFragmentAdapter {

    public OrdersListFragmentAdapterHandset(XMLSkin xmlSkin, MyActivity myActivity, Fragment ordersListFragment, List<? extends BrasaRexObject> orders) {
        super(xmlSkin, myActivity, ordersListFragment, orders);
    }

    // Create new views
    @Override
    public OrdersListFragmentAdapterHandset.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while
        // passing parent still applies the layout params of the row root.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orders_list_fragment_handset_row, parent, false);
        return new OrdersListFragmentAdapterHandset.ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderB, int position) {

        // The cast holds because onCreateViewHolder only ever returns this adapter's own
        // ViewHolder.
        final ViewHolder holder = (ViewHolder) holderB;
        // Every element of orders must be an Order here. Any other BrasaRexObject throws
        // ClassCastException.
        final Order order = (Order) orders.get(position);

        //Implemento odd even rows (Impar)
        if ((position % 2) == 0) {
            // Even positions get the first background color and odd ones the second, so positions
            // 0 and 2 share one color and 1 and 3 the other. Both branches set a color, so a
            // recycled row never keeps its previous background.
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        // Starts from the order's raw type text; reserve orders swap it for the localized reserve
        // label, which then prefixes the title.
        String typeString = order.getType();
        if (order.isTypeReserve())
            typeString = myActivity.getString(R.string.orders_type_reserve);

        //Cliente
        if (order.getClientId() != 0) {
            // A client id of 0 means no client and shows the without-client label. With a nonzero
            // id but an empty name, the title becomes the type text followed by ": -".
            if (!order.getClientName().isEmpty()) {
                holder.orderName.setText(typeString + ": " + order.getClientName());
            } else {
                holder.orderName.setText(typeString + ": -");
            }
        } else {
            holder.orderName.setText(typeString + ": " + myActivity.getString(R.string.without_client));
        }

        //Fecha
        holder.date.setText(AppUtils.timestampToStringDateTime(order.getDate()));

        //Items
        holder.items.setText(AppUtils.toStringNumber(myActivity, order.getItems()) + " " + myActivity.getString(R.string.products));

        //Status
        holder.status.setText(order.getStatus());
        // The status text color comes from the order itself and is set on every bind, so a
        // recycled row takes the color of the order it now shows.
        holder.status.setTextColor(order.getStatusColor(myActivity));

        //Listeners
        holder.orderDetailButton.setOnClickListener(v -> ordersListFragmentAdapterListener.orderSelected(order));
        // Each lambda captures the order bound in this call. Because the listeners are set again
        // on every bind, a recycled row's buttons report the order it currently shows.
        holder.orderDeleteButton.setOnClickListener(v -> ordersListFragmentAdapterListener.removeOptionSelected(order));
        holder.orderCopyButton.setOnClickListener(v -> ordersListFragmentAdapterListener.copyOptionSelected(order));
        holder.orderReopenButton.setOnClickListener(v -> ordersListFragmentAdapterListener.reopenOptionSelected(order));
        holder.orderConvertToOrderButton.setOnClickListener(v -> ordersListFragmentAdapterListener.convertToOrderOptionSelected(order));
        holder.orderConvertToJointButton.setOnClickListener(v -> ordersListFragmentAdapterListener.convertToJointOptionSelected(order));

        //Icons
        holder.orderDeleteButton.setVisibility(order.canBeDeleted(myActivity) ? View.VISIBLE : View.GONE);
        // Visibility is set both ways on every bind, since a recycled holder may still carry the
        // state chosen for another order.
        holder.orderCopyButton.setVisibility(order.canBeCopied(myActivity) ? View.VISIBLE : View.GONE);
        // Unlike the other checks, the reopen check takes the current user id from the activity
        // rather than the activity itself.
        holder.orderReopenButton.setVisibility(order.canBeReopened(myActivity.getUserID()) ? View.VISIBLE : View.GONE);
        holder.orderConvertToOrderButton.setVisibility(order.canBeConvertedToOrder() ? View.VISIBLE : View.GONE);
        holder.orderConvertToJointButton.setVisibility(order.canBeConvertedToJoint(myActivity) ? View.VISIBLE : View.GONE);

        //Separators
        holder.itemView.findViewById(R.id.separatorCart).setVisibility(order.canBeDeleted(myActivity) ? View.VISIBLE : View.GONE);
        // Each separator is driven by the same check as its button, so a separator shows only
        // beside a visible button; the checks are evaluated a second time here.
        holder.itemView.findViewById(R.id.separatorCopy).setVisibility(order.canBeCopied(myActivity) ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.separatorReopen).setVisibility(order.canBeReopened(myActivity.getUserID()) ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.separatorConvertToOrder).setVisibility(order.canBeConvertedToOrder() ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.separatorConvertToJoint).setVisibility(order.canBeConvertedToJoint(myActivity) ? View.VISIBLE : View.GONE);
    }

    /**
     * Styles one holder and runs once per holder, from the ViewHolder constructor. It passes the
     * row as a ViewGroup with the product main color to the activity's text styling, applies the
     * skin's module profile color to the swipe button layout, and then sets the icon colors.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {

        //Fonts
        myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.product_main_color));

        //Colors
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // Only a non-empty skin color is parsed and applied; an empty one leaves the layout's
            // own background untouched.
            View buttonLayout = holder.itemView.findViewById(R.id.swipeButtonLayout);
            buttonLayout.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

        //Icon Info
        setIconInfoColorStyle(holder);
    }

    /**
     * Gives each of the six action buttons its icon, passing the same drawable for all three
     * drawable arguments. Since iconColor and iconColorCheck resolve to the same resource, white
     * is also passed for all three color arguments.
     */
    private void setIconInfoColorStyle(ViewHolder holder){

        int iconColor = this.myActivity.getResources().getColor(R.color.white);
        int iconColorCheck = this.myActivity.getResources().getColor(R.color.white);

        myActivity.paintStateListDrawable(holder.orderDetailButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_view), this.myActivity.getResources().getDrawable(R.drawable.ic_order_view), this.myActivity.getResources().getDrawable(R.drawable.ic_order_view), iconColor, iconColorCheck, iconColorCheck);
        myActivity.paintStateListDrawable(holder.orderDeleteButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), this.myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), this.myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), iconColor, iconColorCheck, iconColorCheck);
        myActivity.paintStateListDrawable(holder.orderCopyButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_copy), this.myActivity.getResources().getDrawable(R.drawable.ic_order_copy), this.myActivity.getResources().getDrawable(R.drawable.ic_order_copy), iconColor, iconColorCheck, iconColorCheck);
        myActivity.paintStateListDrawable(holder.orderReopenButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_reopen), this.myActivity.getResources().getDrawable(R.drawable.ic_order_reopen), this.myActivity.getResources().getDrawable(R.drawable.ic_order_reopen), iconColor, iconColorCheck, iconColorCheck);
        myActivity.paintStateListDrawable(holder.orderConvertToOrderButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_convert_to_order), this.myActivity.getResources().getDrawable(R.drawable.ic_order_convert_to_order), this.myActivity.getResources().getDrawable(R.drawable.ic_order_convert_to_order), iconColor, iconColorCheck, iconColorCheck);
        myActivity.paintStateListDrawable(holder.orderConvertToJointButton, this.myActivity.getResources().getDrawable(R.drawable.ic_order_type_joint), this.myActivity.getResources().getDrawable(R.drawable.ic_order_type_joint), this.myActivity.getResources().getDrawable(R.drawable.ic_order_type_joint), iconColor, iconColorCheck, iconColorCheck);
    }

    /**
     * This is an inner, non-static class, so it can reach the adapter's myActivity,
     * setStyleFromXmlSkin and the inherited onItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These private fields stay readable from onBindViewHolder because an enclosing class can
         * access its nested class's private members.
         */
        private TextView orderName;
        public TextView date;
        public TextView items;
        public TextView status;

        private ImageButton orderDetailButton;
        private ImageButton orderDeleteButton;
        private ImageButton orderCopyButton;
        private ImageButton orderReopenButton;
        private ImageButton orderConvertToOrderButton;
        private ImageButton orderConvertToJointButton;

        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);

            orderName = itemLayoutView.findViewById(R.id.orderName);
            date = itemLayoutView.findViewById(R.id.orderDate);
            items = itemLayoutView.findViewById(R.id.orderItems);
            status = itemLayoutView.findViewById(R.id.orderStatus);

            orderDetailButton = itemLayoutView.findViewById(R.id.orderDetailButton);
            orderDeleteButton = itemLayoutView.findViewById(R.id.orderDeleteButton);
            orderCopyButton = itemLayoutView.findViewById(R.id.orderCopyButton);
            orderReopenButton = itemLayoutView.findViewById(R.id.orderReopenButton);
            orderConvertToOrderButton = itemLayoutView.findViewById(R.id.orderConvertToOrderButton);
            orderConvertToJointButton = itemLayoutView.findViewById(R.id.orderConvertToJointButton);

            // Only the orderRowLayout view forwards row clicks through onClick; the action buttons
            // get their own listeners in onBindViewHolder.
            itemView.findViewById(R.id.orderRowLayout).setOnClickListener(this);
            // Styling runs here, once per created holder, because none of it depends on the bound
            // order.
            setStyleFromXmlSkin(this);
        }

        // click listener event
        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed; such a click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // When no item click listener is registered, a row click does nothing.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
