/*
 * Shows the lines of an order in a RecyclerView using tablet row layouts, picking one of three row
 * shapes from each line's type id: 8 gives a bundle header row, 9 and 11 give a bundle item row,
 * and every other id gives the full row. onCreateViewHolder inflates the layout and
 * onBindViewHolder sets the shared row state, then hands off to one bind method per shape. The
 * full row reads flags and colours inherited from OrderLinesListAdapter, such as orderIsOpen,
 * selectorMode, mExpandedPosition and profileColor, and passes each user action to the
 * OrderLinesListFragment listener. Each holder applies its skin colours once, in its constructor,
 * so binding only changes content and visibility.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.OrderLinesListFragment;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

/**
 * Tablet variant of the order line adapter: it reuses the superclass state and helpers and adds
 * its own holders and skin styling.
 */
public class OrderLinesListAdapterTablet extends OrderLinesListAdapter {

    /**
     * Passes every argument to the superclass, then clears selectorMode so a new adapter always
     * starts with rows outside selection mode, whatever the superclass set.
     */
    public OrderLinesListAdapterTablet(RecyclerView recyclerView, MyActivity myActivity, List<OrderLine> orderLinesList, OrderLinesListFragment listener, boolean orderIsOpen, XMLSkin xmlSkin, int orderType, long orderDeliveryDate) {
        super(recyclerView, myActivity, orderLinesList, listener, orderIsOpen, xmlSkin, orderType, orderDeliveryDate);
        selectorMode = false;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the line's own type id, so the case values in onCreateViewHolder and
        // onBindViewHolder must stay in step; for example a line of type 3 matches no case and
        // gets the default full row.
        return orderLinesList.get(position).getOrderLineTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Each branch inflates against the parent without attaching, since RecyclerView attaches
        // the row itself.
        switch (viewType) {
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_lines_list_item_bundle, parent, false);
                viewHolder = new ViewHolderBundle(view);
                break;
            case 9:
            // Types 9 and 11 share one layout and one holder class, so they are drawn the same
            // way.
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_lines_list_item_bundle_item, parent, false);
                viewHolder = new ViewHolderBundleItem(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_lines_list_item, parent, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final OrderLine orderLine = orderLinesList.get(position);

        // Alternating row background colors
        if (position % 2 == 0) {
            // Holders are recycled, so the colour is reset on every bind: positions 0, 2, 4 get
            // the first colour and 1, 3, 5 the second.
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        // Copied from the model on every bind so a recycled view never keeps the selected state of
        // the row it showed before.
        holder.itemView.setSelected(orderLine.isSelected());
        // The holder's view type is the one it was created with, which is what makes the casts in
        // the three bind methods valid.
        switch (holder.getItemViewType()) {
            case 8:
                onBindBundleHolder(holder, orderLine);
                break;
            case 9:
            case 11:
                onBindBundleItemHolder(holder, orderLine);
                break;
            default:
                onBindDefaultHolder(holder, orderLine, position);
                break;
        }
    }

    /**
     * Binds a read-only bundle item row: name, image, reference, unit price, units and line total,
     * with no click handlers.
     */
    private void onBindBundleItemHolder(RecyclerView.ViewHolder holder, OrderLine orderLine) {
        final ViewHolderBundleItem viewHolderBundleItem = (ViewHolderBundleItem) holder;

        setOrderLineName(viewHolderBundleItem.orderLineName, orderLine);

        setOrderLineImage(viewHolderBundleItem.orderLineImage, orderLine);

        // When hiddenMainReference is set the reference view is hidden; otherwise only its text is
        // filled in.
        if (hiddenMainReference) {
            viewHolderBundleItem.orderLineRef.setVisibility(View.GONE);
        } else {
            viewHolderBundleItem.orderLineRef.setText(orderLine.getReference());
        }

        // Prices are built as left symbol, formatted amount, right symbol; with a left symbol "$",
        // an empty right symbol and a formatted amount "12.50", the text is "$12.50".
        viewHolderBundleItem.priceText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + orderLine.getSymbolRight());
        viewHolderBundleItem.orderLineUnits.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()));
        viewHolderBundleItem.orderLineTotalText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getLinePrice()) + orderLine.getSymbolRight());

        // showPrice runs last, after the text is filled, and gets the same amount that was
        // formatted into each view.
        showPrice(viewHolderBundleItem.priceText, orderLine, orderLine.getUnitPrice());
        showPrice(viewHolderBundleItem.orderLineTotalText, orderLine, orderLine.getLinePrice());

    }

    /**
     * Binds a bundle header row: name, image and the edit action; the edit button's visibility was
     * fixed in the holder constructor.
     */
    private void onBindBundleHolder(RecyclerView.ViewHolder holder, final OrderLine orderLine) {
        final ViewHolderBundle viewHolderBundle = (ViewHolderBundle) holder;

        setOrderLineName(viewHolderBundle.orderLineName, orderLine);

        setOrderLineImage(viewHolderBundle.orderLineImage, orderLine);

        // Set again on every bind so the click captures the line now shown by this recycled
        // holder, not an earlier one.
        viewHolderBundle.editBundle.setOnClickListener(v -> listener.editBundle(orderLine));
    }

    /**
     * Binds the full row. The steps run in a set order: a general setup first makes controls
     * visible, then later checks for gift lines, types 3, 4 and 6, order type 13 and selector mode
     * hide some of them again. A check moved above the general setup would have its changes
     * undone.
     */
    private void onBindDefaultHolder(final RecyclerView.ViewHolder holder, final OrderLine orderLine, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Closed orders lose the editing controls; plus and minus use INVISIBLE rather than GONE
        // so they keep their space and the row layout does not shift.
        viewHolder.calcButton.setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        viewHolder.discountButton.setVisibility(orderIsOpen && OrdersActivity.showDiscountCalculator(myActivity) ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        viewHolder.orderLineMore.setVisibility(orderIsOpen ? View.VISIBLE : View.INVISIBLE);
        viewHolder.orderLineLess.setVisibility(orderIsOpen ? View.VISIBLE : View.INVISIBLE);
        viewHolder.orderLineUnits.setEnabled(orderIsOpen);

        setOrderLineName(viewHolder.orderLineName, orderLine);

        // The name column is reset to zero width with weight 0.9, and the three expand areas are
        // made visible, because the type 3 and 4 branch below hides them and a recycled row would
        // otherwise stay hidden.
        viewHolder.itemView.findViewById(R.id.orderLineListNameLayout).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f));
        viewHolder.itemView.findViewById(R.id.expandRightLayout).setVisibility(View.VISIBLE);
        viewHolder.itemView.findViewById(R.id.expandTopLeft).setVisibility(View.VISIBLE);
        viewHolder.itemView.findViewById(R.id.expandMiddleLeft).setVisibility(View.VISIBLE);
        // The bubble on the view-more control shows only when
        // isDeliveryDateExceeded(orderDeliveryDate) is true for this line.
        if (orderLine.isDeliveryDateExceeded(orderDeliveryDate)) {
            viewHolder.viewMoreBubble.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewMoreBubble.setVisibility(View.GONE);
        }

        setOrderLineImage(viewHolder.orderLineImage, orderLine);

        if (hiddenMainReference) {
            viewHolder.orderLineRef.setVisibility(View.GONE);
        } else {
            viewHolder.orderLineRef.setText(orderLine.getReference());
        }

        // The comment icon is enabled only for a non-null, non-empty comment; setIconsStyle gave
        // it a drawable that draws the disabled state in gray.
        viewHolder.commentImage.setEnabled(orderLine.getComments() != null && !orderLine.getComments().isEmpty());

        // Enables or tints the promotion icon; the rules are in setPromoFlag.
        setPromoFlag(orderLine, viewHolder.promoImage);

        // Lines of type 3 or 4 show points unless the activity shows points with prices; for
        // example 250 unit points shows as the formatted number followed by the R.string.pts text.
        if (orderLine.getOrderLineTypeId() == 3 ||
                orderLine.getOrderLineTypeId() == 4) {
            if (myActivity.isPointsWithPrices()) {
                viewHolder.priceText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + orderLine.getSymbolRight());
            } else {
                viewHolder.priceText.setText(AppUtils.toStringNumber(myActivity, orderLine.getUnitsPoints()) + myActivity.getString(R.string.pts));
            }
        } else {
            viewHolder.priceText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + orderLine.getSymbolRight());
        }

        // The per-unit price appends "/" and the units name, so "$2.00" per unit named "kg" shows
        // as "$2.00/kg".
        if (myActivity.isUnitsPriceView() || myActivity.isUnitsPriceViewAll()) {
            viewHolder.unitPriceText.setVisibility(View.VISIBLE);
            viewHolder.unitPriceText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitsPrice()) + orderLine.getSymbolRight() + "/" + orderLine.getUnitsName());
        } else {
            viewHolder.unitPriceText.setVisibility(View.GONE);
        }

        // The percent text is always filled first, for example a discount of 10 gives "10" plus
        // "%" once formatted; the next check may hide it.
        viewHolder.discountText.setText(AppUtils.toStringNumber(myActivity, orderLine.getDiscount()) + "%");

        // A line with a price discount, while the setting says not to show price discounts, hides
        // the percent and shows "-" for both the unit and total discount amounts.
        if (orderLine.hasPriceDiscount() && !AppUtils.isOrdersShowPriceDiscounts(myActivity)) {
            viewHolder.discountText.setVisibility(View.INVISIBLE);
            viewHolder.discountUnitText.setText("-");
            viewHolder.discountTotalText.setText("-");
        } else {
            viewHolder.discountText.setVisibility(View.VISIBLE);
            viewHolder.discountUnitText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitaryDiscount()) + orderLine.getSymbolRight());
            viewHolder.discountTotalText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getTotalDiscount()) + orderLine.getSymbolRight());
        }

        //Sends the new units to the listener unless an update is already running
        viewHolder.unitsRunnable = () -> {
            // isAdding is the guard: it is set before the listener call, so a second run of this
            // runnable while an update is pending does nothing, and the rebind from
            // notifyItemChanged then disables plus and minus below.
            if (!orderLine.isAdding()) {
                orderLine.setAdding(true);
                listener.updateOrderLineUnits(orderLine);
                // Uses the position captured when this row was bound, so only that row is redrawn.
                notifyItemChanged(position);
            }
        };

        // While an update is pending plus and minus are disabled; the loading view is only shown
        // or hidden when showAddUnitsLoadingDiscountCalculator allows it, and left alone
        // otherwise.
        if (orderLine.isAdding()) {
            if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                viewHolder.loadingUnits.setVisibility(View.VISIBLE);
            }
            viewHolder.orderLineMore.setEnabled(false);
            viewHolder.orderLineLess.setEnabled(false);
        } else {
            if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                viewHolder.loadingUnits.setVisibility(View.GONE);
            }
            viewHolder.orderLineMore.setEnabled(true);
            viewHolder.orderLineLess.setEnabled(true);
        }

        // The lambda reads viewHolder.unitsRunnable when the tap happens, so it always hands over
        // the runnable built by the latest bind, together with this holder's own Handler.
        viewHolder.orderLineLess.setOnClickListener(v -> clickOnLessButton(orderLine, viewHolder.orderLineUnits, viewHolder.unitsHandler, viewHolder.unitsRunnable));

        viewHolder.orderLineMore.setOnClickListener(v -> clickOnMoreButton(orderLine, viewHolder.orderLineUnits, viewHolder.unitsHandler, viewHolder.unitsRunnable));

        // The total is filled from the line price, and may be replaced just below.
        viewHolder.orderLineTotalText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getLinePrice()) + orderLine.getSymbolRight());

        // A gift whose line price is exactly 0 shows the gift text instead of a zero amount.
        if (orderLine.isGift() && orderLine.getLinePrice() == 0) {
            viewHolder.orderLineTotalText.setText(myActivity.getString(R.string.gift));
        }

        // Units are shown as a formatted number of order items.
        viewHolder.orderLineUnits.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()));

        // Tapping the units value and tapping the calculator button both open the same units entry
        // through setProductUnits.
        viewHolder.orderLineUnits.setOnClickListener(v -> listener.setProductUnits(orderLine));

        viewHolder.calcButton.setOnClickListener(v -> listener.setProductUnits(orderLine));

        viewHolder.discountButton.setOnClickListener(v -> listener.setDiscount(orderLine));

        viewHolder.commentButton.setOnClickListener(v -> listener.setComment(orderLine));

        // Delete sets the units to 0 on the model and then sends the line through the same
        // updateOrderLineUnits call used for unit changes; the model is changed before the
        // listener runs.
        viewHolder.deleteButton.setOnClickListener(v -> {
            orderLine.setOrderItems(0);
            listener.updateOrderLineUnits(orderLine);
        });

        // The base price uses the product price, not the line's unit price.
        viewHolder.basePriceText.setText(orderLine.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getProductPrice()) + orderLine.getSymbolRight());

        setOrderLineStock(orderLine, viewHolder);

        // Shows the name of the promotion returned by getPromotionSelected(false).
        viewHolder.promotionsText.setText(orderLine.getPromotionSelected(false).getName());

        //Change promo
        viewHolder.changePromotion.setVisibility(!orderLine.getPromotions().isEmpty() && !orderLine.isReservable() && orderIsOpen && Promotion.canApplyPromotion(myActivity) ? View.VISIBLE : View.GONE);
        // The change button shows only when the line has promotions, is not reservable, the order
        // is open and Promotion.canApplyPromotion allows it.
        viewHolder.changePromotion.setOnClickListener(v -> listener.changePromotion(orderLine));

        viewHolder.commentsText.setText(orderLine.getComments());

        //Init expand
        final boolean isExpanded = position == mExpandedPosition;
        // At most one row is expanded: the one whose position equals mExpandedPosition; a value of
        // -1 matches no row.
        viewHolder.itemView.findViewById(R.id.expandableLayout).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // Passes the right layout, the expanded width dimension and the expanded flag to the
        // superclass animations helper.
        animations((LinearLayout) viewHolder.itemView.findViewById(R.id.rightLayout), (int) myActivity.getResources().getDimension(R.dimen.order_line_list_width_expand), isExpanded);
        viewHolder.itemView.setActivated(isExpanded);
        viewHolder.viewMore.setOnClickListener(v -> {
            // Tapping an expanded row stores -1 and collapses it; tapping any other row stores its
            // position. notifyDataSetChanged rebinds every row, so with row 2 expanded, a tap on
            // row 5 sets 5 and row 2 is redrawn collapsed.
            mExpandedPosition = isExpanded ? -1 : position;
            notifyDataSetChanged();
        });

        //Init collapse
        viewHolder.viewLess.setOnClickListener(view -> {
            // Same toggle as the view-more control.
            mExpandedPosition = isExpanded ? -1 : position;
            notifyDataSetChanged();
        });

        viewHolder.orderLineInfo.setOnClickListener(v -> {
            // The info icon does the same toggle as the view-more control.
            mExpandedPosition = isExpanded ? -1 : position;
            notifyDataSetChanged();
        });

        //Attributes
        viewHolder.attributesGrid.removeAllViews();
        // The grid is emptied first because holders are reused; without that, attribute cells
        // would pile up across binds. Each attribute value adds at most one cell.
        if (orderLine.getAttributes() != null && !orderLine.getAttributes().isEmpty()) {
            for (Attribute attribute : orderLine.getAttributes()) {
                for (AttributeValue attributeValue : attribute.getValues()) {
                    View file;
                    // A file takes precedence: a value with both a file and a text shows only the
                    // image, and a value with neither adds no cell.
                    if (!attributeValue.getFile().isEmpty()) {
                        file = new LinearLayout(myActivity);
                        file.setLayoutParams(new LinearLayout.LayoutParams((int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_width), (int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_height)));
                        ImageView imageView = new ImageView(myActivity);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_size), (int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_size)));
                        // The image is loaded by Glide from the activity's image path, with
                        // no_photo shown if loading fails.
                        GlideApp.with(myActivity).load(myActivity.getImagePath(attributeValue.getFile())).error(R.drawable.no_photo).into(imageView);
                        ((ViewGroup) file).addView(imageView);
                        viewHolder.attributesGrid.addView(file);
                    } else if (!attributeValue.getValue().isEmpty()) {
                        // Text cells are single line in a fixed width and height box, so long
                        // values are cut to that size.
                        file = new TextView(myActivity);
                        ((TextView) file).setTextColor(myActivity.getResources().getColor(R.color.order_line_text_expand_color));
                        ((TextView) file).setSingleLine(true);
                        file.setLayoutParams(new LinearLayout.LayoutParams((int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_width), (int) myActivity.getResources().getDimension(R.dimen.order_line_attribute_height)));
                        ((TextView) file).setText(attributeValue.getValue());
                        viewHolder.attributesGrid.addView(file);
                    }
                }
            }
        }

        // In selector mode a selectable line shows the selector overlay and fades its image to
        // half opacity; the else branch restores full opacity so a recycled row is not left faded.
        if (selectorMode && canBeSelected(orderLine)) {
            viewHolder.orderLineSelectorLayout.setVisibility(View.VISIBLE);
            viewHolder.orderLineImage.setAlpha(0.5f);
        } else {
            viewHolder.orderLineSelectorLayout.setVisibility(View.GONE);
            viewHolder.orderLineImage.setAlpha(1f);
        }
        // The selector image follows the model's selected flag.
        viewHolder.orderLineSelectorLayout.setSelected(orderLine.isSelected());

        // Regular lines (not gifts and not type 3 or 4) show icons, price, discount, units and
        // view-more; the others hide them and remove the right layout.
        if (!orderLine.isGift() && orderLine.getOrderLineTypeId() != 3 && orderLine.getOrderLineTypeId() != 4) {
            viewHolder.itemView.findViewById(R.id.orderLineListIcons).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineListPriceLayout).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineDiscountLayout).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineListUnitsLayout).setVisibility(View.VISIBLE);
            viewHolder.viewMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.findViewById(R.id.orderLineListUnitsLayout).setVisibility(View.INVISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineListIcons).setVisibility(View.INVISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineDiscountLayout).setVisibility(View.INVISIBLE);
            viewHolder.viewMore.setVisibility(View.INVISIBLE);
            viewHolder.itemView.findViewById(R.id.rightLayout).setVisibility(View.GONE);
        }

        // Types 3 and 4 bring back the units and price areas hidden just above, but hide plus,
        // minus, calculator, delete and the expand areas.
        if (orderLine.getOrderLineTypeId() == 3 || orderLine.getOrderLineTypeId() == 4) {
            viewHolder.itemView.findViewById(R.id.orderLineListUnitsLayout).setVisibility(View.VISIBLE);
            hideAddLineViews(viewHolder);
            viewHolder.calcButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.orderLineListPriceLayout).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.expandRightLayout).setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.expandTopLeft).setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.expandMiddleLeft).setVisibility(View.GONE);
        }

        // In order type 13, lines whose user id differs from the current user lose calculator,
        // delete, plus and minus.
        if (orderType == 13 && orderLine.getOrderLineUserId() != myActivity.getUserID()) {
            viewHolder.calcButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            hideAddLineViews(viewHolder);
        }

        // Order type 13 shows the owner area with each line's owner name; other types hide it.
        if (orderType == 13) {
            viewHolder.itemView.findViewById(R.id.ownerLayout).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.itemView.findViewById(R.id.orderLineOwnerName)).setText(orderLine.getOrderLineOwnerName());
        } else {
            viewHolder.itemView.findViewById(R.id.ownerLayout).setVisibility(View.GONE);
        }

        //Reserve icon
        viewHolder.itemView.findViewById(R.id.orderLineReserve).setVisibility(orderLine.getOrderLineTypeId() == 5 || orderLine.getOrderLineTypeId() == 6 ? View.VISIBLE : View.GONE);

        //Points
        viewHolder.itemView.findViewById(R.id.orderLinePoints).setVisibility(orderLine.isGift() ? View.VISIBLE : View.GONE);

        //Lots
        if (orderLine.getDeliveryDate() != 0) {
            // A delivery date of 0 means no lot box; otherwise the formatted date is shown, with a
            // different background when the date exceeds the order's delivery date.
            viewHolder.lotInfoLayout.setVisibility(View.VISIBLE);
            ((TextView) viewHolder.lotInfoLayout.findViewById(R.id.lotDeliveryDateTextView)).setText(AppUtils.timestampToStringDate(orderLine.getDeliveryDate()));
            if (orderLine.isDeliveryDateExceeded(orderDeliveryDate)) {
                viewHolder.lotInfoLayout.setBackgroundColor(myActivity.getResources().getColor(R.color.order_line_delivery_date_exceeded_color));
            } else {
                viewHolder.lotInfoLayout.setBackgroundColor(myActivity.getResources().getColor(R.color.order_line_expand_background));
            }
        } else {
            viewHolder.lotInfoLayout.setVisibility(View.GONE);
        }

        // Gifts show price and units but hide discount, view-more, plus and minus, overriding the
        // earlier visibility setup.
        if (orderLine.isGift()) {
            viewHolder.itemView.findViewById(R.id.orderLineListPriceLayout).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineListUnitsLayout).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.orderLineDiscountLayout).setVisibility(View.INVISIBLE);
            viewHolder.viewMore.setVisibility(View.INVISIBLE);
            hideAddLineViews(viewHolder);
        }

        // Type 6 lines lose the calculator and the plus and minus controls.
        if (orderLine.getOrderLineTypeId() == 6) {
            viewHolder.calcButton.setVisibility(View.GONE);
            hideAddLineViews(viewHolder);
        }

        // Selectable rows in selector mode hide view-more and plus and minus, leaving row taps for
        // selection.
        if (selectorMode && canBeSelected(orderLine)) {
            viewHolder.viewMore.setVisibility(View.INVISIBLE);
            hideAddLineViews(viewHolder);
        }

        // The series box appears only when hasSerie is true and then shows the series name.
        if (orderLine.hasSerie()) {
            viewHolder.serieInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.serieInfoText.setText(orderLine.getSerie().getSerieName());
        } else {
            viewHolder.serieInfoLayout.setVisibility(View.GONE);
        }

        // Run last, after every text and visibility change above, with the amount that matches
        // each view.
        showPrice(viewHolder.priceText, orderLine, orderLine.getUnitPrice());
        showPrice(viewHolder.orderLineTotalText, orderLine, orderLine.getLinePrice());
        showPrice(viewHolder.basePriceText, orderLine, orderLine.getProductPrice());
    }

    /**
     * Stock appears only when isStockVisible allows it; the number becomes "-" when the stock
     * display is hidden, while the title and colour icon still show.
     */
    private void setOrderLineStock(OrderLine orderLine, ViewHolder viewHolder) {
        if (orderLine.isStockVisible(myActivity)) {
            viewHolder.stockTitle.setText(orderLine.getStockTitle(myActivity, false));
            viewHolder.stockLayout.setVisibility(View.VISIBLE);
            viewHolder.stockImageView.setImageDrawable(orderLine.getStockColor(myActivity));
            viewHolder.stockText.setText(!myActivity.isStockDisplayHidden() ? AppUtils.toStringNumber(myActivity, orderLine.getStockQuantity(myActivity)) : "-");
        } else {
            viewHolder.stockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the promotion icon state. A selected promotion with id above 0 enables it. Otherwise,
     * a discount id other than -1 or an empty getPromotions(true) disables it. Otherwise it is
     * enabled, and tinted with the unsatisfied colour when getPromotionSelected(true) has an id of
     * 0 or less. For example, no selected promotion, discount id -1 and one available promotion
     * whose selected id is 0 gives an enabled icon in the unsatisfied colour.
     */
    private void setPromoFlag(OrderLine orderLine, ImageView promoImage) {
        int color = profileColor;
        if (orderLine.getPromotionSelected(false).getId() > 0) {
            promoImage.setEnabled(true);
        } else if (orderLine.getDiscountId() != -1 || orderLine.getPromotions(true).isEmpty()) {
            promoImage.setEnabled(false);
        } else {
            promoImage.setEnabled(true);
            if (orderLine.getPromotionSelected(true).getId() <= 0) {
                color = myActivity.getResources().getColor(R.color.order_line_promo_unsatisfied);
            }
        }
        // The disabled state is drawn gray and the enabled state in the colour chosen above.
        myActivity.paintStateListDrawableEnabled(promoImage,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_list_promotion_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_list_promotion_active),
                myActivity.getResources().getColor(R.color.disabled_color_gray),
                color);

    }

    /**
     * Plus and minus become INVISIBLE so the row keeps its width, and the units view is disabled
     * so a tap on it no longer reaches its click listener.
     */
    private void hideAddLineViews(ViewHolder viewHolder) {
        viewHolder.orderLineMore.setVisibility(View.INVISIBLE);
        viewHolder.orderLineLess.setVisibility(View.INVISIBLE);
        viewHolder.orderLineUnits.setEnabled(false);
    }

    /**
     * Holder for the full row. It looks up every view once, handles row taps and long taps itself,
     * and keeps a Handler and Runnable for unit changes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView orderLineName;
        private TextView orderLineRef;
        private ViewGroup viewMore;
        private ImageView viewMoreIcon;
        private TextView viewMoreBubble;
        private ImageView viewLess;
        private ImageView orderLineImage;
        private ImageView commentImage;
        private ImageView promoImage;
        private TextView priceText;
        private TextView unitPriceText;
        private TextView discountText;
        private ImageButton orderLineLess;
        private TextView orderLineUnits;
        private ViewGroup loadingUnits;
        private ImageButton orderLineMore;
        private TextView orderLineTotalText;
        private ImageView calcButton;
        private ImageView discountButton;
        private ImageView commentButton;
        private ImageView promoButton;
        private ImageView deleteButton;
        private ImageView orderLineInfo;
        private TextView basePriceText;
        private TextView stockText;
        private LinearLayout stockLayout;
        private ImageView stockImageView;
        private TextView stockTitle;
        private TextView promotionsText;
        private TextView commentsText;
        private TextView discountUnitText;
        private TextView discountTotalText;
        private GridLayout attributesGrid;
        private ImageView orderLineSelectorImage;
        private LinearLayout orderLineSelectorLayout;
        private ViewGroup lotInfoLayout;
        private Button changePromotion;
        private ViewGroup serieInfoLayout;
        private TextView serieInfoText;
        /**
         * Replaced on every bind with a runnable that captures the current line.
         */
        public Runnable unitsRunnable;
        /**
         * One per holder, passed to the plus and minus click helpers.
         */
        public Handler unitsHandler;

        public ViewHolder(View itemView) {
            super(itemView);
            orderLineName = itemView.findViewById(R.id.orderLineListName);
            orderLineRef = itemView.findViewById(R.id.orderLineListRef);
            viewMore = itemView.findViewById(R.id.orderLineViewMore);
            viewMoreIcon = itemView.findViewById(R.id.orderLineViewMoreIcon);
            viewMoreBubble = itemView.findViewById(R.id.orderLineViewMoreBubble);
            viewLess = itemView.findViewById(R.id.orderLineViewLess);
            orderLineImage = itemView.findViewById(R.id.orderLineImage);
            commentImage = itemView.findViewById(R.id.commentImage);
            promoImage = itemView.findViewById(R.id.promoImage);
            priceText = itemView.findViewById(R.id.priceText);
            unitPriceText = itemView.findViewById(R.id.unitPriceText);
            discountText = itemView.findViewById(R.id.discountText);
            orderLineLess = itemView.findViewById(R.id.orderLineLess);
            orderLineUnits = itemView.findViewById(R.id.orderLineUnits);
            loadingUnits = itemView.findViewById(R.id.loadingUnitsLayout);
            orderLineMore = itemView.findViewById(R.id.orderLineMore);
            orderLineTotalText = itemView.findViewById(R.id.orderLineTotalText);
            calcButton = itemView.findViewById(R.id.calcButton);
            discountButton = itemView.findViewById(R.id.discountButton);
            commentButton = itemView.findViewById(R.id.commentButton);
            promoButton = itemView.findViewById(R.id.promoButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            orderLineInfo = itemView.findViewById(R.id.orderLineInfo);
            basePriceText = itemView.findViewById(R.id.basePriceText);
            stockText = itemView.findViewById(R.id.stockText);
            stockLayout = itemView.findViewById(R.id.stockLayout);
            stockImageView = itemView.findViewById(R.id.stockImageView);
            stockTitle = itemView.findViewById(R.id.stockTitle);
            promotionsText = itemView.findViewById(R.id.promotionsText);
            commentsText = itemView.findViewById(R.id.commentsText);
            discountUnitText = itemView.findViewById(R.id.discountUnitText);
            discountTotalText = itemView.findViewById(R.id.discountTotalText);
            attributesGrid = itemView.findViewById(R.id.attributesGrid);
            orderLineSelectorImage = itemView.findViewById(R.id.orderLineSelectorImage);
            orderLineSelectorLayout = itemView.findViewById(R.id.orderLineSelectorLayout);
            lotInfoLayout = itemView.findViewById(R.id.lotInfoLayout);
            changePromotion = itemView.findViewById(R.id.changePromotion);
            serieInfoLayout = itemView.findViewById(R.id.serieInfoLayout);
            serieInfoText = itemView.findViewById(R.id.serieInfoText);
            // Handler() binds to the looper of the thread that creates the holder.
            unitsHandler = new Handler();

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // Skin styling runs once per holder here, not on each bind.
            setStyleFromXmlSkinTablet(this);
        }

        @Override
        public void onClick(View view) {
            // A holder with no adapter position, such as one whose row is being removed, ignores
            // the tap.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // In selector mode a tap on a selectable line toggles its selection; any other tap
            // opens the product info for the line.
            if (selectorMode && canBeSelected(orderLinesList.get(getAdapterPosition()))) {
                selectOrderLine(view);
            } else {
                listener.showProductInfo(orderLinesList.get(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            // Works only on open orders and selectable lines. If selector mode is on, a long tap
            // turns it off; otherwise it selects this row and turns the mode on, and the listener
            // is told the new mode.
            if (orderIsOpen && canBeSelected(orderLinesList.get(getAdapterPosition()))) {
                if (isSelectorMode()) {
                    setSelectorMode(false);
                } else {
                    selectOrderLine(v);
                    setSelectorMode(true);
                }

                listener.selectorMode(isSelectorMode());
            }
            // Returns true even when nothing changed, so the long tap is consumed and no plain tap
            // follows it.
            return true;
        }

        /**
         * The view is the row itself; its selected flag is toggled and copied to the model, then
         * the listener recounts the selected lines.
         */
        private void selectOrderLine(View view) {
            view.setSelected(!view.isSelected());
            orderLinesList.get(getAdapterPosition()).setSelected(view.isSelected());
            listener.updateSelectedCount();
        }
    }

    /**
     * Holder for bundle item rows; it looks up its views and applies the skin once, and sets no
     * click handlers.
     */
    public class ViewHolderBundleItem extends RecyclerView.ViewHolder {

        private TextView orderLineName;
        private TextView orderLineRef;
        private ImageView orderLineImage;
        private TextView priceText;
        private TextView orderLineUnits;
        private TextView orderLineTotalText;
        private ImageView orderLineBundleArrow;

        public ViewHolderBundleItem(View itemView) {
            super(itemView);
            orderLineName = itemView.findViewById(R.id.orderLineListName);
            orderLineRef = itemView.findViewById(R.id.orderLineListRef);
            orderLineImage = itemView.findViewById(R.id.orderLineImage);
            priceText = itemView.findViewById(R.id.priceText);
            orderLineUnits = itemView.findViewById(R.id.orderLineUnits);
            orderLineTotalText = itemView.findViewById(R.id.orderLineTotalText);
            orderLineBundleArrow = itemView.findViewById(R.id.orderLineBundleArrow);

            setStyleFromXmlSkinBundleItem(this);
        }

    }

    /**
     * Holder for bundle header rows. The edit button's visibility is set here once from
     * orderIsOpen, not at bind time.
     */
    public class ViewHolderBundle extends RecyclerView.ViewHolder {

        private TextView orderLineName;
        private ImageView orderLineImage;
        private ImageView editBundle;
        private ImageView reorderBundle;

        public ViewHolderBundle(View itemView) {
            super(itemView);
            orderLineName = itemView.findViewById(R.id.orderLineListName);
            orderLineImage = itemView.findViewById(R.id.orderLineImage);
            editBundle = itemView.findViewById(R.id.editBundle);
            reorderBundle = itemView.findViewById(R.id.reorderBundle);

            editBundle.setVisibility(orderIsOpen ? View.VISIBLE : View.INVISIBLE);

            setStyleFromXmlSkinBundle(this);
        }

    }

    // --------------------------------------------------------------------------------------------
    // Visual customize
    // --------------------------------------------------------------------------------------------
    protected void setStyleFromXmlSkinTablet(ViewHolder holder) {

        // Colours the progress bar inside the loading view, then applies the superclass skin, the
        // icon tints and the button styles.
        myActivity.setProgressBarColor((ProgressBar) holder.loadingUnits.findViewById(R.id.progressBar));

        setStyleFromXmlSkin(holder);

        setIconsStyle(holder);

        // Overloads are chosen by the declared type: orderLineMore is an ImageButton and gets the
        // drawable overload, while changePromotion is a Button and gets the background and text
        // overload.
        setButtonStyle(holder.orderLineMore);
        setButtonStyle(holder.changePromotion);

    }

    /**
     * Text takes the product name colour, and the bundle arrow is tinted with profileColor in all
     * three states.
     */
    protected void setStyleFromXmlSkinBundleItem(ViewHolderBundleItem holder) {
        myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.product_name_color));

        myActivity.paintStateListDrawable(holder.orderLineBundleArrow,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_arrow_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_arrow_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_arrow_bundle),
                profileColor,
                profileColor,
                profileColor);
    }

    /**
     * Same text colour as the bundle item row; the edit and reorder icons use one drawable each,
     * tinted with profileColor in every state.
     */
    protected void setStyleFromXmlSkinBundle(ViewHolderBundle holder) {
        myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.product_name_color));

        myActivity.paintStateListDrawable(holder.editBundle,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_edit_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_edit_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_edit_bundle),
                profileColor,
                profileColor,
                profileColor);

        myActivity.paintStateListDrawable(holder.reorderBundle,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_reorder_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_reorder_bundle),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_reorder_bundle),
                profileColor,
                profileColor,
                profileColor);
    }

    /**
     * Builds a three-state background in which only the second state fills with profileColor and
     * the other two use a transparent fill, plus a matching text colour list that switches to
     * white in the second state.
     */
    private void setButtonStyle(Button button) {
        button.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor)));
        button.setTextColor(myActivity.setColorListState(profileColor, myActivity.getResources().getColor(R.color.white), profileColor, profileColor));
    }

    /**
     * The pressed drawable is passed first and the normal drawable for the other two states, all
     * tinted with profileColor.
     */
    private void setButtonStyle(ImageButton imageButton) {
        myActivity.paintStateListDrawable(imageButton,
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_press),
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_normal),
                profileColor,
                profileColor,
                profileColor);
    }

    /**
     * Paints every icon of the full row with its pressed or active variant and profileColor;
     * view-more and view-less share the same icon.
     */
    private void setIconsStyle(ViewHolder holder) {
        myActivity.paintStateListDrawable(holder.orderLineInfo,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_info_expand_pressed),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_info_expand_active),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_info_expand_active),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable(holder.deleteButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_pressed),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_delete_expand_normal),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable(holder.promoButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_promotion_expand_active),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_promotion_expand_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_promotion_expand_normal),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable(holder.commentButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_notes_expand_pressed),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_notes_expand_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_notes_expand_normal),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable(holder.discountButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_expand_pressed),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_expand_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_discount_expand_normal),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable(holder.calcButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_calc_expand_pressed),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_calc_expand_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_calc_expand_normal),
                profileColor,
                profileColor,
                profileColor);

        myActivity.paintStateListDrawable(holder.viewMoreIcon,
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                profileColor,
                profileColor,
                profileColor);

        // The bubble is an oval filled and edged in bubbleColor.
        Drawable bubbleDrawable = myActivity.createOvalDrawable(bubbleColor, bubbleColor, 0);
        holder.viewMoreBubble.setBackground(bubbleDrawable);
        // A custom bubble text colour is applied only when the string is not empty; otherwise the
        // layout's text colour stays.
        if (!bubbleTextColorString.isEmpty()) {
            myActivity.pintarRgbaText(holder.viewMoreBubble, bubbleTextColorString);
        }

        myActivity.paintStateListDrawable(holder.viewLess,
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                myActivity.getResources().getDrawable(R.drawable.ic_more_info_active),
                profileColor,
                profileColor,
                profileColor);
        // Uses the enabled-state variant so the setEnabled call in the bind method switches the
        // comment icon between gray and profileColor.
        myActivity.paintStateListDrawableEnabled(holder.commentImage,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_list_note_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_list_note_active),
                myActivity.getResources().getColor(R.color.disabled_color_gray),
                profileColor);

        //Selector
        myActivity.paintStateListDrawable(holder.orderLineSelectorImage,
                myActivity.getResources().getDrawable(R.drawable.ic_client_list_row_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_client_list_row_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_client_list_row_normal),
                profileColor,
                profileColor,
                profileColor);

        // The reserve and points icons are not holder fields, so they are looked up by id here.
        myActivity.paintStateListDrawable((ImageView) holder.itemView.findViewById(R.id.orderLineReserve),
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                profileColor,
                profileColor,
                profileColor);
        myActivity.paintStateListDrawable((ImageView) holder.itemView.findViewById(R.id.orderLinePoints),
                myActivity.getResources().getDrawable(R.drawable.ic_order_points_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_points_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_points_normal),
                profileColor,
                profileColor,
                profileColor);
    }


}
