/*
 * Base RecyclerView adapter for order lines, with swipe support, text and type filtering,
 * selection counting and an animated width helper. It keeps two lists: orderLinesListComplete
 * holds every line and orderLinesList holds the lines shown; both start as the same list object
 * and diverge once OrderLinesFilter publishes a result. Insertion and removal update both lists
 * under orderLinesListLock, while the filter copies the full list under that lock before scanning
 * it. At this level onCreateViewHolder returns null and onBindViewHolder does nothing, and the
 * protected helpers for names, images, prices and quantity steps are not called from within this
 * class.
 */
package com.brasarex.library.view.adapters;

import android.animation.ValueAnimator;
import android.os.Handler;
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
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderLinesListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    protected MyActivity myActivity;
    protected RecyclerView recyclerView;
    protected boolean orderIsOpen;
    protected OrderLinesListAdapterListener listener;
    protected OrderLinesFilter orderLinesListFilter;
    protected List<OrderLine> orderLinesList;
    protected List<OrderLine> orderLinesListComplete;
    protected XMLSkin xmlSkin;
    /**
     * Position of the expanded row, or -1 when none is expanded; entering selector mode resets it
     * to -1.
     */
    protected int mExpandedPosition;
    protected long orderDeliveryDate;
    protected int orderType;
    protected ProductsFilter productsFilter;
    /**
     * Type flags read by OrderLinesFilter; their setters only store the value, so a new filter
     * call is needed before the shown list reflects them.
     */
    protected boolean isFilterPoints;
    protected boolean isFilterDefault;
    protected boolean isFilterReserve;
    protected boolean selectorMode;
    /**
     * Resolved once in the constructor from the skin, falling back to an app colour resource when
     * the skin value is empty.
     */
    protected final int profileColor;
    protected final int bubbleColor;
    protected boolean hiddenMainReference;
    String bubbleTextColorString;
    /**
     * Delay in milliseconds, passed to postDelayed, between the last quantity tap and the posted
     * runnable.
     */
    private int addUnitsDelay;
    /**
     * Guards structural changes to both lists against the filter's copy of the full list.
     */
    private final Object orderLinesListLock = new Object();

    /**
     * The listener must be non-null here because isFieldHidden is called on it;
     * hiddenMainReference is fixed at this point, and a later setOnItemClickListener does not
     * recompute it.
     */
    protected OrderLinesListAdapter(RecyclerView recyclerView, MyActivity myActivity, List<OrderLine> orderLinesList,
                                 OrderLinesListAdapterListener listener, boolean orderIsOpen, XMLSkin xmlSkin, int orderType, long orderDeliveryDate) {
        this.recyclerView = recyclerView;
        this.myActivity = myActivity;
        this.orderLinesList = orderLinesList;
        // Both fields point at the same object until a filter result is published, which is why
        // insert and remove compare the two lists by identity before touching the second one.
        this.orderLinesListComplete = orderLinesList;
        this.orderLinesListFilter = new OrderLinesFilter();
        this.listener = listener;
        this.orderIsOpen = orderIsOpen;
        this.xmlSkin = xmlSkin;
        this.orderType = orderType;
        this.orderDeliveryDate = orderDeliveryDate;
        this.mExpandedPosition = -1;
        this.addUnitsDelay = OrdersActivity.getAddUnitsDelay(myActivity);
        this.hiddenMainReference = listener.isFieldHidden(myActivity.getResources().getString(R.string.product_main_ref_code), "hiddenList", false);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = this.myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = this.myActivity.getResources().getColor(R.color.main_color);
        }
        if (!xmlSkin.getBubbleColor().isEmpty()) {
            bubbleColor = this.myActivity.rgbaToColor(xmlSkin.getBubbleColor());
        } else {
            bubbleColor = this.myActivity.getResources().getColor(R.color.count_bubble_background_color_normal);
        }
        if (!xmlSkin.getBubbleTextColor().isEmpty()) {
            bubbleTextColorString = xmlSkin.getBubbleTextColor();
        } else {
            // An empty string stands for no skin bubble text colour.
            bubbleTextColorString = "";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    protected void setOrderLineName(TextView textView, final OrderLine orderLine) {
        textView.setText(orderLine.getName());
    }

    protected void setOrderLineImage(final ImageView img, final OrderLine orderLine) {
        GlideApp.with(myActivity)
                .load(myActivity.getPhotoMedium(orderLine.getPhoto()))
                .error(R.drawable.ic_empty_photo)
                .into(img);
    }

    /**
     * Taps are ignored while the line is being added. A new quantity is applied only when it
     * differs and is not negative; the pending runnable is then removed and posted again, so taps
     * merge: three taps 100 ms apart with a 500 ms delay run it once, 500 ms after the third tap,
     * while the quantity text updates at once.
     */
    protected void clickOnMoreButton(OrderLine orderLine, TextView quantityString, Handler h, Runnable runnable) {
        if (orderLine.isAdding()) {
            return;
        }
        float newItems = orderLine.incrementCartItems(myActivity);
        if (orderLine.getOrderItems() != newItems && newItems >= 0) {
            orderLine.setOrderItems(newItems);
            h.removeCallbacks(runnable);
            h.postDelayed(runnable, addUnitsDelay);
            quantityString.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()));
        }
    }

    protected void clickOnLessButton(OrderLine orderLine, TextView quantityString, Handler h, Runnable runnable) {
        if (orderLine.isAdding()) {
            return;
        }
        // Uses the same debounce as the more button; a negative result from the subtraction is
        // rejected, leaving both quantity and text unchanged.
        float newItems = orderLine.subtractCartItems(myActivity);
        if (orderLine.getOrderItems() != newItems && newItems >= 0) {
            orderLine.setOrderItems(newItems);
            h.removeCallbacks(runnable);
            h.postDelayed(runnable, addUnitsDelay);
            quantityString.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()));
        }
    }

    protected void showPrice(TextView priceTextView, OrderLine orderLine, double priceRate) {
        // Only writes "-" when the price may not be shown; otherwise the text is left as the
        // caller set it.
        if (!orderLine.showPrice(priceRate)) {
            priceTextView.setText("-");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orderLinesList == null ? 0 : orderLinesList.size();
    }

    public void setSelectorMode(boolean selectorMode) {
        this.selectorMode = selectorMode;
        // Entering selector mode collapses any expanded row; leaving it keeps the expanded
        // position. Both cases redraw every row.
        this.mExpandedPosition = selectorMode ? -1 : this.mExpandedPosition;
        notifyDataSetChanged();
    }

    public boolean isSelectorMode() {
        return selectorMode;
    }

    public void setOnItemClickListener(OrderLinesListAdapterListener listener) {
        this.listener = listener;
    }

    public static interface OrderLinesListAdapterListener {
        public void showProductInfo(OrderLine orderLine);

        public void setProductUnits(OrderLine orderLine);

        public void setComment(OrderLine orderLine);

        public void setDiscount(OrderLine orderLine);

        public void updateOrderLineUnits(OrderLine orderLine);

        public void selectorMode(boolean area);

        public boolean isFieldHidden(String fieldName, String view, boolean isEditing);

        public void updateSelectedCount();

        public void editBundle(OrderLine orderLine);

        public void changePromotion(OrderLine orderLine);
    }

    public boolean isFilterPoints() {
        return isFilterPoints;
    }

    public void setFilterPoints(boolean filterPoints) {
        isFilterPoints = filterPoints;
    }

    public void setFilterReserve(boolean filterReserve) {
        this.isFilterReserve = filterReserve;
    }

    public boolean isFilterDefault() {
        return isFilterDefault;
    }

    public void setFilterDefault(boolean filterDefault) {
        this.isFilterDefault = filterDefault;
    }

    /**
     * Opening makes the view visible and enabled before growing its width from 0 to width; closing
     * hides and disables it at once, so the width shrinks while it is invisible. Each 200 ms frame
     * writes the animated value into the layout params and requests layout.
     */
    public void animations(final LinearLayout view, final int width, boolean open) {
        ValueAnimator slideAnimator;

        if (open) {
            view.setVisibility(View.VISIBLE);
            slideAnimator = ValueAnimator.ofInt(0, width);
            view.setEnabled(true);

        } else {
            slideAnimator = ValueAnimator.ofInt(width, 0);
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);
        }

        slideAnimator.setDuration(200);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().width = value.intValue();
                view.requestLayout();
            }
        });
        slideAnimator.start();
    }

    protected boolean canBeSelected(OrderLine orderLine) {
        // Gifts and line types 3, 4 and 6 can never be selected, and in order type 13 only the
        // current user's lines can: a type-1 line owned by user 7 is refused when user 5 is signed
        // in, but accepted in an order of type 1.
        return (!orderLine.isGift()) && (orderLine.getOrderLineTypeId() != 3)
                && (orderLine.getOrderLineTypeId() != 4)
                && (orderType != 13 || orderLine.getOrderLineUserId() == myActivity.getUserID())
                && (orderLine.getOrderLineTypeId() != 6);
    }

    public int getSelectableOrderLinesSize() {
        int selectableOrderLinesSize = 0;
        // Counts over the shown list only, so lines hidden by the filter are left out.
        for (OrderLine orderLine : orderLinesList) {
            if (canBeSelected(orderLine) ) {
                selectableOrderLinesSize++;
            }
        }
        return selectableOrderLinesSize;
    }

    /**
     * Counts the selected flag whether or not canBeSelected would allow the line.
     */
    public int getSelectedOrderLinesCount() {
        int selectedOrderLinesCount = 0;
        for (OrderLine orderLine : orderLinesList) {
            if (orderLine.isSelected()) {
                selectedOrderLinesCount++;
            }
        }
        return selectedOrderLinesCount;
    }

    /**
     * Marks selectable shown lines without clearing other lines and without notifying the adapter
     * or listener; the returned count equals getSelectableOrderLinesSize for the same list.
     */
    public int selectAllOrderLines() {
        int selectedOrderLines = 0;
        for (OrderLine orderLine : orderLinesList) {
            if (canBeSelected(orderLine) ) {
                orderLine.setSelected(true);
                selectedOrderLines++;
            }
        }
        return selectedOrderLines;
    }

    public void setProductsFilter(ProductsFilter productsFilter) {
        // Only stored; the family ids take effect on the next filter pass.
        this.productsFilter = productsFilter;
    }

    @Override
    public Filter getFilter() {
        return orderLinesListFilter;
    }

    private class OrderLinesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased, trimmed, stripped of accents and split on whitespace, and
            // every word must appear in the name, alias or reference: "blue shirt" keeps "Shirt
            // Blue" but drops "Blue Cap". An empty query yields one empty word, which every line
            // contains, so all lines pass this step.
            String filterString = AppUtils.removeAccentMarks(constraint.toString().toLowerCase().trim());
            List<String> words = new ArrayList<>(Arrays.asList(filterString.split("\\s+")));
            FilterResults results = new FilterResults();
            final List<OrderLine> list;
            synchronized (orderLinesListLock) {
                // performFiltering runs on a worker thread, so the scan works on a copy taken
                // under the lock while insertions and removals may change the full list.
                list = new ArrayList<OrderLine>(orderLinesListComplete);
            }
            final List<OrderLine> nlist = new ArrayList<OrderLine>();
            for (OrderLine item : list) {
                String itemName = AppUtils.removeAccentMarks(item.getName());
                String itemAlias = AppUtils.removeAccentMarks(item.getAlias());
                String itemReference = AppUtils.removeAccentMarks(item.getReference());
                boolean matches = true;
                for (String word : words) {
                    if (!itemName.toLowerCase().contains(word) && !itemAlias.toLowerCase().contains(word) && !itemReference.toLowerCase().contains(word)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    nlist.add(item);
                }
            }

            // Filter by order line type according to the active type filters
            List<OrderLine> nlistFiltered = new ArrayList<OrderLine>();
            // No flags or all three flags keep every line. Points and default drop types 5 and 6.
            // Default and reserve drop types 3 and 4 and gifts. Points alone keeps types 3 and 4
            // and gifts. Reserve alone keeps types 5 and 6. Default alone keeps non-gift type 1.
            // Points and reserve drop non-gift type 1.
            for (OrderLine orderLine : nlist) {
                if (!isFilterPoints && !isFilterDefault && !isFilterReserve) {
                    nlistFiltered.add(orderLine);
                } else if (isFilterPoints && isFilterDefault && isFilterReserve) {
                    nlistFiltered.add(orderLine);
                } else if ((isFilterPoints && isFilterDefault && orderLine.getOrderLineTypeId() != 6 && orderLine.getOrderLineTypeId() != 5) ||
                        (isFilterDefault && isFilterReserve && (orderLine.getOrderLineTypeId() != 3 && orderLine.getOrderLineTypeId() != 4 && !orderLine.isGift())) ||
                        (isFilterPoints && isFilterReserve && (orderLine.getOrderLineTypeId() != 1 || orderLine.isGift()))) {
                    nlistFiltered.add(orderLine);
                } else if (isFilterPoints) {
                    if (orderLine.getOrderLineTypeId() == 3 || orderLine.getOrderLineTypeId() == 4 || orderLine.isGift()) {
                        nlistFiltered.add(orderLine);
                    }
                } else if (isFilterReserve) {
                    if (orderLine.getOrderLineTypeId() == 6 || orderLine.getOrderLineTypeId() == 5) {
                        nlistFiltered.add(orderLine);
                    }
                } else if (isFilterDefault && (orderLine.getOrderLineTypeId() == 1) && !orderLine.isGift()) {
                    nlistFiltered.add(orderLine);
                }
            }
            List<OrderLine> nlistFilteredFamily = new ArrayList<OrderLine>();
            for (OrderLine orderLine : nlistFiltered) {
                // A null filter or an empty id list keeps every line; otherwise a line is kept
                // when its family id equals one in the list.
                if (productsFilter == null || productsFilter.getFamilyIds().isEmpty()) {
                    nlistFilteredFamily.add(orderLine);
                } else {
                    for (Integer familyId : productsFilter.getFamilyIds()) {
                        if (familyId == orderLine.getFamilyId()) {
                            nlistFilteredFamily.add(orderLine);
                        }
                    }
                }
            }
            results.values = nlistFilteredFamily;
            results.count = nlistFilteredFamily.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes a new list object, so from now on insertions and removals
            // update both lists separately.
            orderLinesList = (List<OrderLine>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Searches the shown list by id and rebinds the first match; a line hidden by the filter is
     * not found and nothing is redrawn.
     */
    public void updateObject(final OrderLine orderLineUpdated) {
        for (int i=0; i < orderLinesList.size(); i++) {
            if (orderLinesList.get(i).getOrderLineId() == orderLineUpdated.getOrderLineId()) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes by index from the shown list and by object from the full list, then rebinds from the
     * removed position to the end: removing index 2 of 5 leaves 4 lines and rebinds range (2, 2).
     * A line not in the shown list is not found, so neither list changes.
     */
    public void notifyItemRemoved(final OrderLine orderLine) {
        for (int i=0; i < orderLinesList.size(); i++) {
            OrderLine orderLineOfList = orderLinesList.get(i);
            if (orderLine.getOrderLineId() == orderLineOfList.getOrderLineId()) {
                synchronized (orderLinesListLock) {
                    orderLinesList.remove(i);
                    if (orderLinesListComplete != orderLinesList) {
                        orderLinesListComplete.remove(orderLineOfList);
                    }
                }
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, orderLinesList.size() - i);
                listener.updateSelectedCount();
                // The full list loses the same line, so lines hidden by a filter stay in it.
                break;
            }
        }
    }

    /**
     * Appends to the end of the shown list even when the line would not match the current filter;
     * the position comes from indexOf, so with 4 lines already shown the new one is reported at
     * position 4.
     */
    public void notifyItemInserted(final OrderLine orderLine) {
        synchronized (orderLinesListLock) {
            orderLinesList.add(orderLine);
            if (orderLinesListComplete != orderLinesList) {
                orderLinesListComplete.add(orderLine);
            }
        }
        notifyItemInserted(orderLinesList.indexOf(orderLine));
        notifyItemChanged(orderLinesList.indexOf(orderLine));
        listener.updateSelectedCount();
        // As with removal, the full list gets the same line.
    }

    public void setOrderDeliveryDate(long orderDeliveryDate) {
        // Only stored; no row is redrawn.
        this.orderDeliveryDate = orderDeliveryDate;
    }

    protected void setStyleFromXmlSkin(RecyclerView.ViewHolder holder) {
        // Applies the activity's text styles to every view in the row, using the product name
        // colour.
        myActivity.setTextViewStyles((ViewGroup)holder.itemView, myActivity.getResources().getColor(R.color.product_name_color));
    }
}
