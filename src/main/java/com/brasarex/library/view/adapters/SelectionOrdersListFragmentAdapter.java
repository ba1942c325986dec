/*
 * Shows orders in a RecyclerView where rows can be ticked, either several at once or one at a
 * time, depending on isMultiple. Selection is kept in each Order's own selected flag rather than
 * in the adapter, so it survives rebinding and can be read back from the same list by whoever
 * passed it in. Each row shows a type icon on a status background, the token, date, item count,
 * status, client and total price. Every element of the list must be an Order, since binding and
 * resetAllOrders both cast to it.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;

public class SelectionOrdersListFragmentAdapter extends RecyclerView.Adapter<SelectionOrdersListFragmentAdapter.ViewHolder> {

    private final XMLSkin xmlSkin;
    private final Context context;
    /**
     * The caller's list itself is kept, so selection flags set here are written into the caller's
     * Order objects.
     */
    private final ArrayList<BrasaRexObject> listElements;
    private final boolean isMultiple;

    /**
     * Font and icon styling run once, when the holder is created; context must be a MyActivity,
     * because both helpers cast to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView orderSelector;
        public ImageView orderImageView;
        public TextView orderTypeTextView;
        public TextView orderIdTextView;
        public TextView dateTextView;
        public TextView numTextView;
        public TextView statusTextView;
        public TextView clientNameTextView;
        public TextView priceTextView;

        public ViewHolder(View v) {
            super(v);
            orderSelector = v.findViewById(R.id.orderSelector);
            orderImageView = v.findViewById(R.id.orderImageView);
            orderTypeTextView = v.findViewById(R.id.orderTypeTextView);
            orderIdTextView = v.findViewById(R.id.orderIdTextView);
            dateTextView = v.findViewById(R.id.dateTextView);
            numTextView = v.findViewById(R.id.numTextView);
            statusTextView = v.findViewById(R.id.statusTextView);
            clientNameTextView = v.findViewById(R.id.clientNameTextView);
            priceTextView = v.findViewById(R.id.priceTextView);

            setFonts(this);
            setIconStyle(this);
        }

        private void setFonts(ViewHolder h) {
            ((MyActivity)context).setTextViewStyles((ViewGroup) h.itemView, context.getResources().getColor(R.color.orders_main_color));
        }

        private void setIconStyle(ViewHolder h) {
            int color = context.getResources().getColor(R.color.orders_main_color);

            // A non-empty skin profile colour overrides the orders main colour; both selected
            // drawables and the normal drawable are tinted with that one colour.
            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            }

            ((MyActivity)context).paintStateListDrawable(h.orderSelector,
                    context.getResources().getDrawable(R.drawable.ic_selection_list_selected), context.getResources().getDrawable(R.drawable.ic_selection_list_selected), context.getResources().getDrawable(R.drawable.ic_selection_list_normal),
                    color, color, color);
        }
    }

    public SelectionOrdersListFragmentAdapter(XMLSkin xmlSkin, Context context, ArrayList<BrasaRexObject> orders, boolean multiple) {
        this.xmlSkin = xmlSkin;
        this.context = context;
        this.listElements = orders;
        this.isMultiple = multiple;
    }

    @Override
    public SelectionOrdersListFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_list_order_row, parent, false);

        return new SelectionOrdersListFragmentAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listElements == null ? 0 : listElements.size();
    }

    @Override
    public void onBindViewHolder(SelectionOrdersListFragmentAdapter.ViewHolder holder, int position) {
        // Even and odd rows alternate between two background colours.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.product_list_background_color2));
        }

        final Order order = (Order)listElements.get(position);

        // Whether a row is highlighted comes only from the order's own selected flag.
        holder.itemView.setSelected(order.isSelected());

        holder.orderImageView.setImageDrawable(order.getOrderTypeIcon(context));
        holder.orderImageView.setBackground(order.getOrderStatusBackground(context));
        holder.orderTypeTextView.setText(order.getType());
        holder.orderIdTextView.setText(order.getToken());
        // For reserve orders the reserve label replaces the type text; it is set after the type so
        // it takes precedence.
        if (order.isTypeReserve()) {
            holder.orderTypeTextView.setText(context.getString(R.string.orders_type_reserve));
        }

        String date = AppUtils.timestampToStringDateTime(order.getDate());
        holder.dateTextView.setText(date);

        holder.numTextView.setText(AppUtils.toStringNumber(context, order.getItems()) + " " + context.getString(R.string.products));
        holder.statusTextView.setText(order.getStatusName(context));

        // A client id of 0 means the order has no client, and the row shows the "without client"
        // text in bold yellow. Colour and typeface are set in both branches, because a recycled
        // row may still carry the other style.
        if (order.getClientId() != 0) {
            // An empty client name clears the text.
            if (!order.getClientName().isEmpty()) {
                holder.clientNameTextView.setText(order.getClientName());
            } else {
                holder.clientNameTextView.setText("");
            }
            holder.clientNameTextView.setTextColor(context.getResources().getColor(R.color.product_text_color));
            holder.clientNameTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.clientNameTextView.setText(R.string.without_client);
            holder.clientNameTextView.setTextColor(context.getResources().getColor(R.color.yellow_unchecked));
            holder.clientNameTextView.setTypeface(null, Typeface.BOLD);
        }

        // Symbols wrap the formatted total: left symbol "$", empty right symbol and formatted
        // total "12.50" give "$12.50".
        holder.priceTextView.setText(order.getSymbolLeft() + AppUtils.toStringPrice(context, order.getPriceTotal()) + order.getSymbolRight());

        // A new listener is made on each bind, capturing this row's order and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In multiple mode a click toggles only this order and redraws its row. In single
                // mode every flag is cleared first, so clicking an unselected order leaves it as
                // the only selected one, and clicking the selected one leaves none selected. The
                // full redraw is needed because the previously selected row can be anywhere in the
                // list.
                if (isMultiple) {
                    order.setSelected(!order.isSelected());
                    notifyItemChanged(position);
                } else {
                    if (!order.isSelected()) {
                        resetAllOrders();
                        order.setSelected(true);
                        notifyDataSetChanged();
                    } else {
                        resetAllOrders();
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Clears the selected flag on every order; the double cast only changes the compile-time type,
     * so a non-Order element throws ClassCastException during the loop.
     */
    private void resetAllOrders() {
        for (Order order : (ArrayList<Order>) (ArrayList) listElements) {
            if (order.isSelected()) {
                order.setSelected(false);
            }
        }
    }

}
