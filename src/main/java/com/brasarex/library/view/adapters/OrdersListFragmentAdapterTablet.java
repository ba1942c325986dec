/*
 * Binds rows for the tablet orders list in one of two modes fixed at construction: MODE_ORDERS
 * fills each row from an Order, and MODE_ORDER_GROUP fills it from an OrderGroup summary.
 * onCreateViewHolder inflates the row. The ViewHolder looks up its views, registers click and
 * long-click forwarding, and applies the font styling once. onBindViewHolder then writes the row
 * for the chosen mode, hiding the date, id, status and arrow views in group mode.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OrdersListFragmentAdapterTablet extends OrdersListFragmentAdapter {

    // Modos del Adapter
    public static final int MODE_ORDERS = 1;
    /**
     * The mode constant passed as listType selects which branch of onBindViewHolder runs and which
     * cast it applies to the list items.
     */
    public static final int MODE_ORDER_GROUP = 2;

    /**
     * The mode is final, so every row of one adapter is bound the same way. A value other than
     * MODE_ORDERS or MODE_ORDER_GROUP matches no case, and rows then get only their alternating
     * background.
     */
    private final int listType;

    public OrdersListFragmentAdapterTablet(XMLSkin xmlSkin, MyActivity myActivity, Fragment ordersListFragment, List<? extends BrasaRexObject> orders, int listType) {

        super(xmlSkin, myActivity, ordersListFragment, orders);

        this.listType = listType;
    }

    // Create new views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orders_list_fragment_row, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderB, int position) {

        // The cast holds since onCreateViewHolder returns only this class's ViewHolder.
        ViewHolder holder = (ViewHolder) holderB;

        //Implemento odd even rows (Impar)
        if ((position % 2) == 0) {
            // Even positions use the first list color and odd positions the second; for example,
            // position 5 gets the second.
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        Order order;
        OrderGroup orderGroup;

        switch (listType) {
            case MODE_ORDERS:
                // In MODE_ORDERS every list element must be an Order, and anything else fails this
                // cast.
                order = (Order) orders.get(position);
                holder.orderImageView.setImageDrawable(order.getOrderTypeIcon(myActivity));
                holder.orderImageView.setBackground(order.getOrderStatusBackground(myActivity));
                holder.orderTypeTextView.setText(order.getType());
                // A code that is empty or exactly "0" counts as missing, and the numeric order id
                // is shown instead; for example, code "0" with order id 57 shows 57.
                if (!order.getCode().isEmpty() && !order.getCode().equals("0")) {
                    holder.orderIdTextView.setText(order.getCode());
                } else {
                    holder.orderIdTextView.setText(String.valueOf(order.getOrderId()));
                }
                // This runs after the raw type was written, so reserve orders end up showing the
                // localized reserve label instead.
                if (order.isTypeReserve())
                    holder.orderTypeTextView.setText(myActivity.getString(R.string.orders_type_reserve));
                String timestampText = AppUtils.timestampToStringDateTime(order.getDate());
                holder.dateTextView.setText(timestampText);
                holder.numTextView.setText(AppUtils.toStringNumber(myActivity, order.getItems()) + " " + myActivity.getString(R.string.products));
                holder.statusTextView.setText(order.getStatusName(myActivity));
                // Rows with a client (nonzero id) get the activity's profile color handling, even
                // when the name is empty and the text is blank. Rows without one get the
                // without-client label in yellow, so both branches style the text, which a
                // recycled row needs.
                if (order.getClientId() != 0) {
                    if (!order.getClientName().isEmpty()) {
                        holder.clientNameTextView.setText(order.getClientName());
                    } else {
                        holder.clientNameTextView.setText("");
                    }
                    myActivity.setProfileColor(holder.clientNameTextView);
                } else {
                    holder.clientNameTextView.setText(R.string.without_client);
                    holder.clientNameTextView.setTextColor(myActivity.getResources().getColor(R.color.yellow_unchecked));
                }
                // The font is applied on every bind, after the color, in both client cases.
                myActivity.setProfileFontFamily(holder.clientNameTextView, "fonts/sf-ui-display-regular-webfont.ttf");

                // The price text is symbolLeft, the formatted total and symbolRight joined with no
                // spaces between them.
                holder.priceTextView.setText(order.getSymbolLeft() + AppUtils.toStringPrice(myActivity, order.getPriceTotal()) + order.getSymbolRight());
                break;
            case MODE_ORDER_GROUP:
                // In MODE_ORDER_GROUP every element must be an OrderGroup, and the row summarizes
                // it with the type name, the order count and the total.
                orderGroup = (OrderGroup) orders.get(position);
                holder.orderImageView.setImageDrawable(orderGroup.getOrderGroupIcon(myActivity));
                holder.orderImageView.setBackground(myActivity.getResources().getDrawable(R.drawable.order_group_status_background));
                holder.orderTypeTextView.setText(orderGroup.getTypeName());
                // The count is the group's number of orders; for example, 3 becomes "3 " followed
                // by the orders label.
                holder.numTextView.setText(Integer.toString(orderGroup.getOrders()) + " " + myActivity.getString(R.string.orders));
                //Ocultamos la columna no utilizada
                holder.dateTextView.setVisibility(View.GONE);
                //Datos opcionales de la vista
                String symbolLeft = orderGroup.getSymbolLeft();
                holder.priceTextView.setText(symbolLeft + AppUtils.toStringPrice(myActivity, orderGroup.getTotal()) + orderGroup.getSymbolRight());
                //Ocultamos la columna no utilizada
                holder.orderIdTextView.setVisibility(View.GONE);
                //Ocultamos el statusTextView y ArrowImageView
                holder.itemView.findViewById(R.id.statusTextView).setVisibility(View.GONE);
                // Views hidden here are never set back to VISIBLE; since listType is final, no row
                // of this adapter needs them back.
                holder.itemView.findViewById(R.id.arrowImageView).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Whole-row clicks and long clicks are forwarded to the inherited listeners along with the
     * adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView orderImageView;
        public TextView orderTypeTextView;
        public TextView orderIdTextView;
        public TextView dateTextView;
        public TextView numTextView;
        public TextView statusTextView;
        public TextView clientNameTextView;
        public TextView priceTextView;

        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);

            orderImageView = itemLayoutView.findViewById(R.id.orderImageView);
            orderTypeTextView = itemLayoutView.findViewById(R.id.orderTypeTextView);
            orderIdTextView = itemLayoutView.findViewById(R.id.orderIdTextView);
            dateTextView = itemLayoutView.findViewById(R.id.dateTextView);
            numTextView = itemLayoutView.findViewById(R.id.numTextView);
            statusTextView = itemLayoutView.findViewById(R.id.statusTextView);
            clientNameTextView = itemLayoutView.findViewById(R.id.clientNameTextView);
            priceTextView = itemLayoutView.findViewById(R.id.priceTextView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            setFonts(this);
        }

        // click listener event
        @Override
        public void onClick(View v) {
            // The current adapter position is passed through unchanged, and a null listener makes
            // the click a no-op.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        // Long Click
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null)
                onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no normal click follows it, even when no
            // long-click listener is registered.
            return true;
        }

        /**
         * Passes the row as a ViewGroup, with the orders main color, to the activity's text
         * styling; this is called once, from the constructor.
         */
        private void setFonts(ViewHolder holder) {

            //Fuentes dentro del Holder
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.orders_main_color));
        }
    }
}
