/*
 * Shows a promotion's gift products as selectable rows, each with a price label and a units
 * stepper that is visible only while the item is selected. A row tap first clears that item's
 * units if it was selected, then hands the item to the OnItemClickListener and redraws the row, so
 * setOnItemClickListener must be called before rows can be tapped. The more and less buttons
 * change each product's order items and also a running total shared by all rows, and that total is
 * capped at maxQuantity. swap replaces the list contents and resets both the total and the cap.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class PromotionGiftFragmentAdapter extends RecyclerView.Adapter<PromotionGiftFragmentAdapter.ViewHolder> {

    /**
     * Holds one row's views, applies the skin styling once when the holder is created, and
     * registers itself as the row's click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView objectSelector;
        private ImageView objectImage;
        private TextView objectNameText;
        private TextView objectReferenceText;
        public LinearLayout productListUnitsLayout;
        public ImageButton productListLess;
        public TextView productListNum;
        public ImageButton productListMore;
        public TextView priceText;


        public ViewHolder(View v) {
            super(v);
            objectSelector = v.findViewById(R.id.selectionListSelector);
            objectImage = v.findViewById(R.id.selectionListImage);
            objectNameText = v.findViewById(R.id.name);
            objectReferenceText = v.findViewById(R.id.reference);
            productListUnitsLayout = v.findViewById(R.id.productListUnitsLayout);
            productListLess = v.findViewById(R.id.productListLess);
            productListNum = v.findViewById(R.id.productListNum);
            productListMore = v.findViewById(R.id.productListMore);
            priceText = v.findViewById(R.id.priceText);
            setStyleFromXmlSkin(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder has no adapter position while it is being removed or before pending
            // updates are laid out; returning here avoids indexing objects with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            //Clear the units of an already selected item before notifying the click
            if (objects.get(getAdapterPosition()).isSelected()) {
                // Deselecting frees this item's units from the shared total; for example a total
                // of 3 with 2 units on this item drops to 1. The clamp keeps the total at zero if
                // it was already lower than the item's units.
                productsQuantity -= objects.get(getAdapterPosition()).getOrderItems();
                if (productsQuantity < 0)
                    productsQuantity = 0;
                objects.get(getAdapterPosition()).setOrderItems(0);
            }

            onItemClickListener.onItemClick(v, objects.get(getAdapterPosition()));

            // Redrawn after the listener runs, so the stepper visibility and selector show the
            // item's selected flag as it is at that point.
            notifyItemChanged(getAdapterPosition());
        }

    }

    private MyActivity myActivity;

    private List<ProductReference> objects;

    private PromotionGiftFragmentAdapterListener listener;

    private OnItemClickListener onItemClickListener;

    private boolean hiddenMainReference;

    private XMLSkin xmlSkin;

    /**
     * When false, onBindViewHolder disables each row's item view.
     */
    private boolean orderIsOpen;

    /**
     * Units added across all rows since construction or the last swap. Only the more button raises
     * it, while the less button and deselecting a row lower it, and it never goes below zero.
     */
    private int productsQuantity;

    /**
     * Upper bound on productsQuantity; the more button does nothing once the total reaches it.
     */
    private int maxQuantity;

    public PromotionGiftFragmentAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<ProductReference> objects, int maxQuantity, boolean orderIsOpen,
                                        PromotionGiftFragmentAdapterListener listener) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.objects = objects;
        this.orderIsOpen = orderIsOpen;
        this.productsQuantity = 0;
        this.maxQuantity = maxQuantity;
        this.listener = listener;
        // Asks the listener whether the main reference field is hidden in lists, defaulting to
        // shown, so the listener must be non-null at construction.
        hiddenMainReference = listener.isFieldHidden(myActivity.getResources().getString(R.string.product_main_ref_code),
                "hiddenList", false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_gift_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductReference pr = objects.get(position);
        holder.itemView.setEnabled(orderIsOpen);
        holder.itemView.setSelected(pr.isSelected());
        holder.objectSelector.setSelected(pr.isSelected());

        // Alternating background: even positions use the first list color, odd positions the
        // second.
        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        else
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));

        holder.objectNameText.setText(pr.getName());
        if (!hiddenMainReference) {
            holder.objectReferenceText.setText(pr.getReference());
            holder.objectReferenceText.setVisibility(View.VISIBLE);
        }
        else
            holder.objectReferenceText.setVisibility(View.GONE);
        GlideApp.with(myActivity)
                .load(myActivity.getPhotoMedium(pr.getPhoto()))
                .error(R.drawable.ic_empty_photo)
                .into(holder.objectImage);

        // INVISIBLE rather than GONE keeps the stepper's space, so a row has the same layout
        // whether or not its item is selected.
        holder.productListUnitsLayout.setVisibility(pr.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // Rebound on every bind so the lambdas capture the product now shown by this recycled
        // holder, together with its own count view.
        holder.productListLess.setOnClickListener(view -> clickOnLessButton(pr, holder.productListNum));
        holder.productListMore.setOnClickListener(view -> clickOnMoreButton(pr, holder.productListNum));
        holder.productListNum.setText(AppUtils.toStringNumber(myActivity, pr.getOrderItems()));

        // Any other benefit type clears priceText.
        switch (pr.getBenefitType()) {
            case "Gift":
                holder.priceText.setText( myActivity.getString(R.string.gift) );
                break;
            // The price text is symbolLeft, price and symbolRight joined with no spaces.
            case "Price Gift":
                holder.priceText.setText( pr.getSymbolLeft() + pr.getPrice() + pr.getSymbolRight() );
                break;
            // Points are formatted as a price and followed only by the right symbol.
            case "Gift Points":
                holder.priceText.setText( AppUtils.toStringPrice(myActivity, pr.getPoints()) + pr.getSymbolRight() );
                break;
            default:
                holder.priceText.setText("");
                break;
        }
    }



    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProductReference productReference);
    }

    /**
     * Clears and refills the list held since construction instead of replacing the reference, so
     * that list must be non-null and changes for anyone else holding it. The total resets to zero
     * because units counted against the old items no longer apply.
     */
    public void swap(List<ProductReference> datas, int maxQuantityGiven){
        objects.clear();
        objects.addAll(datas);
        this.productsQuantity = 0;
        this.maxQuantity = maxQuantityGiven;
        notifyDataSetChanged();
    }

    //more button clicks
    private void clickOnMoreButton(ProductReference product, TextView unitsTV) {
        // Adds one unit and truncates to int, so 2 becomes 3. The positive check passes for any
        // non-negative start, which leaves the cap to decide: with maxQuantity 3 and
        // productsQuantity 3 the tap does nothing. Only the count view is refreshed, not the whole
        // row.
        float unitsTemp = product.getOrderItems();
        unitsTemp++;
        int unitsInt = (int) unitsTemp;
        if (unitsInt > 0 && this.maxQuantity > this.productsQuantity) {
            this.productsQuantity++;
            product.setOrderItems(unitsInt);
            unitsTV.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));

        }
    }

    //less button clicks
    private void clickOnLessButton(ProductReference product, TextView unitsTV) {
        // Removes one unit unless that would go below zero: 1 becomes 0 and a total of 2 becomes
        // 1, while a tap at 0 does nothing. The total is lowered only while it is positive.
        float unitsTemp = product.getOrderItems();
        unitsTemp--;
        int unitsInt = (int) unitsTemp;
        if (unitsInt >= 0) {
            if (this.productsQuantity > 0)
                this.productsQuantity--;
            product.setOrderItems(unitsInt);
            unitsTV.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
        }
    }

    private void setStyleFromXmlSkin(ViewHolder viewHolder) {
        // Casts the row root to ViewGroup, so the inflated layout's root must be one, and styles
        // its text with the product name color.
        myActivity.setTextViewStyles((ViewGroup) viewHolder.itemView,
                myActivity.getResources().getColor(R.color.product_name_color));
        setIconStyle(viewHolder);
    }

    private void setIconStyle(ViewHolder viewHolder) {
        int iconColor;
        // The skin's module profile color is used when non-empty, otherwise the product name
        // color. The same color is passed for every state of the selector and the more button.
        if (!xmlSkin.getModuleProfileColor().isEmpty())
            iconColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        else
            iconColor = myActivity.getResources().getColor(R.color.product_name_color);
        myActivity.paintStateListDrawable(viewHolder.objectSelector,
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_normal),
                iconColor, iconColor, iconColor);
        myActivity.paintStateListDrawable(viewHolder.productListMore,
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_press),
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_button_more_normal),
                iconColor, iconColor, iconColor);
    }

    public interface PromotionGiftFragmentAdapterListener {
        boolean isFieldHidden(String fieldName, String xmlSkinAttribute, boolean defaultValue);
    }
}
