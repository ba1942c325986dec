/*
 * Shows order lines as handset-sized, swipeable RecyclerView rows, reusing the image, name and
 * skin helpers inherited from OrderLinesListAdapter. onCreateViewHolder inflates the handset row,
 * and the ViewHolder constructor looks up every child view and applies skin styling once per
 * holder. onBindViewHolder then fills the row from the OrderLine at that position and sends taps
 * to the inherited listener. The inherited orderIsOpen flag, myActivity.ordersDisabled() and
 * OrdersActivity.showDiscountCalculator decide which editing actions appear. Deleting a line means
 * setting its units to zero and reporting that through updateOrderLineUnits.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.OrderLinesListFragment;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class OrderLinesListAdapterHandset extends OrderLinesListAdapter {

    public OrderLinesListAdapterHandset(RecyclerView recyclerView, MyActivity myActivity, List<OrderLine> mOrderLines, OrderLinesListFragment orderLinesListFragment, boolean isOpenOrder, XMLSkin xmlSkin, int orderTypeId, long orderStatusId) {
        super(recyclerView, myActivity, mOrderLines, orderLinesListFragment, isOpenOrder, xmlSkin, orderTypeId, orderStatusId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself;
        // attaching here as well would make it fail.
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_lines_list_item_handset, parent, false);
        return new ViewHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder orderRowHolder = (ViewHolder) holder;

        // Get the element
        final OrderLine orderLine = orderLinesList.get(position);

        // Set the odd/even backgrounds
        if (position % 2 == 0) {
            // Even positions get the first colour and odd positions the second, so rows 0, 2, 4
            // share one stripe. Both branches set a colour, so a recycled row never keeps the
            // stripe of the position it showed before.
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        // Picture
        setOrderLineImage(orderRowHolder.productImageView, orderLine);
        // The lambda captures the OrderLine bound here, so a tap on the picture sends this row's
        // current line to showProductInfo.
        orderRowHolder.productImageView.setOnClickListener(view -> listener.showProductInfo(orderLine));

        // Product name
        setOrderLineName(orderRowHolder.name, orderLine);

        // Reference
        orderRowHolder.reference.setText(orderLine.getReference());

        // Price
        orderRowHolder.price.setVisibility(View.VISIBLE);
        // The line price wrapped in its currency symbols is the default text, and the two
        // unit-price modes below overwrite it. For example, units-price view shows the unit price,
        // then "/", then the unit name. View-all shows the line price followed by the unit price
        // in parentheses.
        orderRowHolder.price.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getLinePrice()) + orderLine.getSymbolRight());
        if (myActivity.isUnitsPriceView()) {
            orderRowHolder.price.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitsPrice()) + orderLine.getSymbolRight() + "/" + orderLine.getUnitsName());
        } else if (myActivity.isUnitsPriceViewAll()) {
            orderRowHolder.price.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getLinePrice()) + orderLine.getSymbolRight() + " (" + orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitsPrice()) + orderLine.getSymbolRight() + "/" + orderLine.getUnitsName() + ")");
        }

        // Units
        orderRowHolder.units.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()) + (orderLine.getOrderItems() == 1 ? myActivity.getString(R.string.product_units_item_tag) : myActivity.getString(R.string.product_units_items_tag)));

        // The value comes from ordersDisabled(). The cart button and the whole-row tap are enabled
        // only when the order is open and that call returns false.
        boolean quickOrdersActive = myActivity.ordersDisabled();
        if (orderIsOpen && !quickOrdersActive) {
            // Quick add button
            orderRowHolder.orderLineCartButton.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.orderLineRowLayout).setOnClickListener(view -> listener.setProductUnits(orderLine));
        } else {
            orderRowHolder.orderLineCartButton.setVisibility(View.GONE);
            // Rows are recycled, so the click listener must be cleared here. Otherwise a row first
            // bound for an editable line would still call setProductUnits.
            holder.itemView.findViewById(R.id.orderLineRowLayout).setOnClickListener(null);
        }

        // Bottom swipe buttons
        orderRowHolder.orderLineCartButton.setOnClickListener(view -> {
            // This listener is attached even when the button is GONE, so visibility alone decides
            // whether the button can be tapped.
            listener.setProductUnits(orderLine);
        });

        orderRowHolder.orderLineDeleteButton.setOnClickListener(view -> {
            // Deleting changes the shared OrderLine object to zero units before the listener hears
            // of it. What a zero-unit line then becomes is left to updateOrderLineUnits.
            orderLine.setOrderItems(0);
            listener.updateOrderLineUnits(orderLine);
        });

        orderRowHolder.orderLineDiscountButton.setOnClickListener(view -> listener.setDiscount(orderLine));

        orderRowHolder.orderLineCommentButton.setOnClickListener(view -> listener.setComment(orderLine));

        // The discount button and its separator use the same condition, so the separator never
        // shows without the button.
        orderRowHolder.orderLineDiscountButton.setVisibility(orderIsOpen && OrdersActivity.showDiscountCalculator(myActivity) ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.separatorDiscount).setVisibility(orderIsOpen && OrdersActivity.showDiscountCalculator(myActivity) ? View.VISIBLE : View.GONE);

        // Units visibility
        if (orderLine.getOrderItems() == 0) {
            // A line with zero units shows no units text at all. The singular tag set above is
            // used only when the count is exactly 1.
            orderRowHolder.units.setVisibility(View.GONE);
        } else {
            orderRowHolder.units.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is an inner class and not a static one, because its constructor calls the outer
     * adapter's styling method and so needs its skin and activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView productImageView;
        public TextView name;
        public TextView reference;
        public TextView price;
        public TextView units;
        public ImageButton orderLineCartButton;
        public ImageButton orderLineDeleteButton;
        public ImageButton orderLineDiscountButton;
        public ImageButton orderLineCommentButton;
        public SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            productImageView = itemView.findViewById(R.id.orderLineImage);
            name = itemView.findViewById(R.id.orderLineName);
            reference = itemView.findViewById(R.id.orderLineRef);
            price = itemView.findViewById(R.id.orderLinePrice);
            units = itemView.findViewById(R.id.orderLineUnits);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            orderLineCartButton = itemView.findViewById(R.id.orderLineCartButton);
            orderLineDeleteButton = itemView.findViewById(R.id.orderLineDeleteButton);
            orderLineDiscountButton = itemView.findViewById(R.id.orderLineDiscountButton);
            orderLineCommentButton = itemView.findViewById(R.id.orderLineCommentButton);

            // Styling runs once when the holder is created and not on every bind, because the skin
            // colours do not depend on which line is shown.
            setStyleFromXmlSkinHandset(this);
        }
    }

    /**
     * The base skin style is applied first. The swipe button strip then takes the module profile
     * colour only if the skin defines one; an empty value keeps the layout's own colour.
     */
    private void setStyleFromXmlSkinHandset(ViewHolder holder) {
        setStyleFromXmlSkin(holder);

        // Swipe buttons layout color
        if (!this.xmlSkin.getModuleProfileColor().isEmpty()) {
            holder.itemView.findViewById(R.id.swipeButtonLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

        this.setIconsStyle(holder);
    }

    /**
     * Each of the four buttons gets the same drawable for all three states, and white for both the
     * default and selected colours. The icons therefore look the same in every state.
     */
    private void setIconsStyle(ViewHolder holder) {
        int defaultIconColor = myActivity.getResources().getColor(R.color.white);
        int selectedIconColor = myActivity.getResources().getColor(R.color.white);
        myActivity.paintStateListDrawable(holder.orderLineDiscountButton, myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_handset), myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_handset), myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_handset), defaultIconColor, selectedIconColor, selectedIconColor);
        myActivity.paintStateListDrawable(holder.orderLineCommentButton, myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_notes_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_notes_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_notes_normal), defaultIconColor, selectedIconColor, selectedIconColor);
        myActivity.paintStateListDrawable(holder.orderLineDeleteButton, myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal), defaultIconColor, selectedIconColor, selectedIconColor);
        myActivity.paintStateListDrawable(holder.orderLineCartButton, myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_calc_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_calc_normal), myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_calc_normal), defaultIconColor, selectedIconColor, selectedIconColor);
    }
}
