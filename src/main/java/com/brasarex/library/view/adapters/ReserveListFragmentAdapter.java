/*
 * Lists the lines of a reservation order as rows with name, reference, prices, delivery date,
 * status, units and a photo, and lets the user expand one row at a time to reveal action buttons.
 * A single position field tracks the expanded row; tapping the more or less icon updates it and
 * redraws every row, and each bind animates the right-hand action panel open or shut from that
 * field. Actions never remove rows themselves: they set the line's unit count or request
 * cancellation, then hand the line to the listener supplied by the caller. Rows with a parent
 * order line get a grey background and only a delete action, while top-level rows show close and,
 * under some conditions, move-to-cart.
 */
package com.brasarex.library.view.adapters;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;

import java.util.ArrayList;

public class ReserveListFragmentAdapter extends RecyclerView.Adapter<ReserveListFragmentAdapter.ViewHolder> implements Filterable {
    private final XMLSkin xmlSkin;

    /**
     * Callbacks through which the rows report their actions; the adapter leaves any change to the
     * list itself to the implementer.
     */
    public interface ReserveListFragmentAdapterListener {
        void cancelReserve(final OrderLine orderLine);

        void setProductUnits(OrderLine orderLine);
    }

    /**
     * Held as plain Objects, but each element is cast to OrderLine on bind. The reference is the
     * caller's own list.
     */
    private final ArrayList<Object> listElements;
    private final MyActivity myActivity;
    /**
     * Position of the expanded row, or -1 when none is open; only one row can be open because a
     * single int holds it.
     */
    private int mExpandedPosition = -1;
    private ReserveListFragmentAdapterListener reserveListFragmentAdapterListener;
    /**
     * When false, the more icon is hidden, so rows cannot be expanded and the action panel stays
     * out of reach.
     */
    private final boolean orderIsOpen;

    public ReserveListFragmentAdapter(final XMLSkin xmlSkin, final MyActivity myActivity, ReserveListFragmentAdapterListener reserveListFragmentAdapterListener, final ArrayList<Object> listElements, final boolean orderIsOpen) {
        this.listElements = listElements;
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.reserveListFragmentAdapterListener = reserveListFragmentAdapterListener;
        this.orderIsOpen = orderIsOpen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.reserve_list_fragment_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OrderLine orderLine = (OrderLine) listElements.get(position);

        holder.name.setText(orderLine.getName());
        holder.reference.setText(orderLine.getReference());
        // The price text joins the left symbol, the formatted amount and the right symbol with no
        // spaces. It is replaced by a dash at the end of the bind when the price must not be
        // shown.
        holder.unitPrice.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + orderLine.getSymbolRight());
        holder.date.setText(AppUtils.timestampToStringDate(orderLine.getDeliveryDate()));
        holder.status.setText(orderLine.getStatusName(myActivity));
        holder.statusCode.setText(orderLine.getExternalToken());
        holder.units.setText(AppUtils.toStringNumber(myActivity, orderLine.getParentOrderItems()));
        holder.total.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getLinePrice()) + orderLine.getSymbolRight());
        // The photo is decoded at the order_line_image_size dimension in both width and height,
        // with ic_empty_photo passed as the fallback drawable.
        holder.reserveImageView.setImageBitmap(BitmapHelper.decodeFile(myActivity, myActivity.getPhotoMedium(orderLine.getPhoto()),
                myActivity.getResources().getDimensionPixelSize(R.dimen.order_line_image_size),
                myActivity.getResources().getDimensionPixelSize(R.dimen.order_line_image_size),
                R.drawable.ic_empty_photo));

        // isExpanded is captured at bind time, so the more and less listeners below toggle against
        // the state the row had when it was last bound. notifyDataSetChanged rebinds every row,
        // which refreshes all of these captures.
        final boolean isExpanded = position == mExpandedPosition;
        animations((LinearLayout) holder.itemView.findViewById(R.id.rightLayout), 200, isExpanded);

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 open, tapping row 2 sets -1 and closes it. Tapping row 5
                // sets 5, and the rebind then closes row 2, since only one position is stored.
                mExpandedPosition = isExpanded ? -1 : holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
        holder.viewLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpandedPosition = isExpanded ? -1 : holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete collapses the row, sets the line's units to 0, and hands the changed line
                // to the listener.
                mExpandedPosition = -1;
                orderLine.setOrderItems(0);
                reserveListFragmentAdapterListener.setProductUnits(orderLine);
            }
        });
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reserveListFragmentAdapterListener.cancelReserve(orderLine);
            }
        });

        // The more icon becomes INVISIBLE rather than GONE, so the row keeps its space. A product
        // id of 0 also blocks expansion.
        holder.viewMore.setVisibility(orderIsOpen && orderLine.getProductId() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.toCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpandedPosition = -1;
                // Move-to-cart sets the line's units to its parent order item count, the same
                // value shown in the units column.
                orderLine.setOrderItems(orderLine.getParentOrderItems());
                reserveListFragmentAdapterListener.setProductUnits(orderLine);
            }
        });

        // A nonzero parent order line id marks a child line, which gets a grey background and the
        // delete button only.
        if (orderLine.getParentProductOrderLineId() != 0) {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.gray90));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.toCart.setVisibility(View.GONE);
            holder.closeButton.setVisibility(View.GONE);
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.white));
            holder.deleteButton.setVisibility(View.GONE);
            // Top-level lines show move-to-cart only when the status is reservable and the
            // delivery date is at or after today's start, or is 0. Example: a date at yesterday's
            // midnight is below todayInitTimestamp, so the button is hidden.
            if (orderLine.isStatusReservable() && (orderLine.getDeliveryDate() >= AppUtils.todayInitTimestamp() || orderLine.getDeliveryDate() == 0))
                holder.toCart.setVisibility(View.VISIBLE);
            else
                holder.toCart.setVisibility(View.GONE);
            holder.closeButton.setVisibility(View.VISIBLE);
        }

        // This runs last so that it overrides both price texts set above.
        if (!orderLine.showPrice(orderLine.getUnitPrice())) {
            holder.unitPrice.setText("-");
            holder.total.setText("-");
        }
    }

    /**
     * Both branches animate the width from 0 to targetWidth over 200 ms. Expanding shows and
     * enables the panel, collapsing hides and disables it, and each frame writes the animated
     * value into the layout params and requests a new layout.
     */
    public void animations(final LinearLayout toExpand, final int targetWidth, final boolean expanded) {
        ValueAnimator va;
        if (expanded) {
            toExpand.setVisibility(View.VISIBLE);
            va = ValueAnimator.ofInt(0, targetWidth);
            toExpand.setEnabled(true);
        } else {
            va = ValueAnimator.ofInt(0, targetWidth);
            toExpand.setVisibility(View.INVISIBLE);
            toExpand.setEnabled(false);
        }

        va.setDuration(200);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                toExpand.getLayoutParams().width = value;
                toExpand.requestLayout();
            }
        });
        va.start();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return listElements != null ? listElements.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return null;
    }


    /**
     * Built once per inflated row. View lookups and skin colouring happen here in the constructor,
     * not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, reference, status, statusCode, unitPrice, date, units, total;

        public ImageView reserveImageView;
        public ImageView viewMore, viewLess;
        private ImageView deleteButton;
        private ImageView toCart;
        private ImageView closeButton;

        public ViewHolder(View itemView) {
            super(itemView);

            reserveImageView = (ImageView) itemView.findViewById(R.id.reserveImageView);
            name = itemView.findViewById(R.id.reserveName);
            reference = itemView.findViewById(R.id.reserveReference);
            unitPrice = itemView.findViewById(R.id.reserveUnitPrice);
            date = itemView.findViewById(R.id.reserveDate);
            status = itemView.findViewById(R.id.reserveStatus);
            statusCode = itemView.findViewById(R.id.reserveStatusCode);
            units = itemView.findViewById(R.id.reserveUnits);
            total = itemView.findViewById(R.id.reserveTotal);
            viewMore = (ImageView) itemView.findViewById(R.id.orderLineViewMore);
            viewLess = (ImageView) itemView.findViewById(R.id.orderLineViewLess);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteButton);
            toCart = (ImageView) itemView.findViewById(R.id.cartButton);
            closeButton = (ImageView) itemView.findViewById(R.id.closeButton);

            setFonts(ViewHolder.this);
        }

        /**
         * Each icon gets the same colour for all three drawable states, so the tint does not
         * change on press. The close icon is always tinted ab_red, and the row's text takes
         * orders_main_color.
         */
        private void setFonts(ViewHolder holder) {
            int color;

            // The skin's module profile colour is used when it is non-empty; otherwise the default
            // active icon colour is used.
            if (!xmlSkin.getModuleProfileColor().isEmpty())
                color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
            else
                color = myActivity.getResources().getColor(R.color.product_list_default_icon_color_active);

            myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.orders_main_color));
            myActivity.paintStateListDrawable(holder.viewMore, myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                    myActivity.getResources().getDrawable(R.drawable.ic_more_info_active), myActivity.getResources().getDrawable(R.drawable.ic_more_info_active), color, color, color);
            myActivity.paintStateListDrawable(holder.viewLess, myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                    myActivity.getResources().getDrawable(R.drawable.ic_more_info_active), myActivity.getResources().getDrawable(R.drawable.ic_more_info_active), color, color, color);
            myActivity.paintStateListDrawable(holder.deleteButton, myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_pressed),
                    myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_normal),
                    myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_normal), color, color, color);
            myActivity.paintStateListDrawable(holder.toCart, myActivity.getResources().getDrawable(R.drawable.ic_order_line_buy_pressed),
                    myActivity.getResources().getDrawable(R.drawable.ic_order_line_buy), myActivity.getResources().getDrawable(R.drawable.ic_order_line_buy), color, color, color);
            myActivity.paintStateListDrawable(holder.closeButton, myActivity.getResources().getDrawable(R.drawable.ic_close_normal), myActivity.getResources().getDrawable(R.drawable.ic_close_normal),
                    myActivity.getResources().getDrawable(R.drawable.ic_close_normal), myActivity.getResources().getColor(R.color.ab_red), myActivity.getResources().getColor(R.color.ab_red), myActivity.getResources().getColor(R.color.ab_red));
        }

        @Override
        public void onClick(View view) {

        }
    }
}
