/*
 * Binds a list of products into rows that show the name, alias, a history date, one column per
 * history year (item count and price total) and an optional add-to-cart button. Colors are worked
 * out once in the constructor, from the skin's module profile color when it is non-empty or from
 * app resources otherwise, and every view holder reuses them when it styles itself. Row taps and
 * cart taps both go to the single OnItemClickListener, which must be set before any tap because
 * neither path checks it for null. Row taps pass 0 as the product id and cart taps pass the
 * product's real id, so the listener can tell them apart.
 */
package com.brasarex.library.view.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.HistoryYear;
import com.brasarex.library.model.Product;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class HistoryProductsAdapter extends RecyclerView.Adapter<HistoryProductsAdapter.HistoryProductsRowViewHolder> {
    private List<Product> items;
    private OnItemClickListener listener;
    MyActivity myActivity;
    XMLSkin xmlSkin;
    /**
     * These are set once in the constructor and read by every holder in setStyleFromXmlSkin, so
     * changing the skin later does not restyle existing rows.
     */
    int nameTextColor, bgSelectedColor, normalColor, pressedColor;


    public HistoryProductsAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<Product> items) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.items = items;

        this.nameTextColor = myActivity.getResources().getColor(R.color.history_families_name_text_color);
        this.bgSelectedColor = myActivity.getResources().getColor(R.color.history_row_bg_selected_color);
        // A non-empty skin color overrides the resource colors, and the selected background uses
        // that color at a 0.1 alpha factor so it stays a light tint.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.nameTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.bgSelectedColor = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
            normalColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        }
        else {
            // With no skin color, the cart icon uses a cyan pair for its normal and pressed
            // states.
            normalColor = myActivity.getResources().getColor(R.color.strong_cyan);
            pressedColor = myActivity.getResources().getColor(R.color.strong_cyan_alpha10);
        }

    }

    @Override
    public HistoryProductsRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_products_row, parent, false);
        return new HistoryProductsRowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HistoryProductsRowViewHolder viewHolder, int position) {

        final Product product = items.get(position);

        viewHolder.name.setText(product.getName());
        viewHolder.alias.setText(product.getAlias());
        viewHolder.date.setText(product.getHistoryDateString());

        // The button shows only when the ORDERS module is present and orders are not disabled;
        // otherwise it is set to GONE so a recycled row cannot keep a visible button from an
        // earlier bind.
        if (myActivity.hasModule("ORDERS") && !myActivity.ordersDisabled()){
            viewHolder.addToCartImageButton.setVisibility(View.VISIBLE);
            viewHolder.addToCartImageButton.setOnClickListener(view -> {
                // The position sent is the one captured at bind time, not read again from the
                // holder as onClick does.
                int position1 = position;
                addToCartEvent(viewHolder.itemView, position1, product);
            });
        }else {
            viewHolder.addToCartImageButton.setVisibility(View.GONE);
        }
        inflateYears(viewHolder.yearsContainer, product);
    }

    private void addToCartEvent(View v, int position, Product p) {
        listener.onItemClick(v, position, p, p.getProductId());
    }

    private void inflateYears(ViewGroup container, Product p) {
        // Holders are recycled, so earlier year columns must be cleared first; otherwise each bind
        // would append another set of columns.
        container.removeAllViews();

        for (HistoryYear date : p.getHistoryYears()) {
            // item Layout
            LinearLayout layout = new LinearLayout(myActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    myActivity.getResources().getDimensionPixelSize(R.dimen.history_year_date_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);

            //Value
            TextView value = new TextView(new ContextThemeWrapper(myActivity, R.style.historyRowTextStyle_value), null, 0);
            // The item count is followed by the configured unit, e.g. 12 items gives "12" followed
            // by that unit text.
            value.setText(date.getItems() + CommercialDataConfigurations.getItemsDisplayUnit(myActivity));
            layout.addView(value);

            //Foot Value
            TextView footValue = new TextView(new ContextThemeWrapper(myActivity, R.style.historyRowTextStyle_value), null, 0);
            // A total of exactly 0 shows "-"; any other total is formatted as a price and wrapped
            // in the year's left and right currency symbols.
            if (date.getTotal() != 0) {
                footValue.setText(date.getSymbolLeft() + AppUtils.toStringPrice(myActivity, date.getTotal()) + date.getSymbolRight());
            } else {
                footValue.setText("-");
            }
            LinearLayout.LayoutParams paramsFootValue = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            paramsFootValue.setMargins(0, myActivity.getResources().getDimensionPixelSize(R.dimen.history_middle_margin_height), 0, 0);
            paramsFootValue.gravity = Gravity.CENTER;

            footValue.setLayoutParams(paramsFootValue);
            layout.addView(footValue);

            container.addView(layout);
        }

        // The text views created above did not exist when the holder styled itself, so the
        // container's text styles are applied again here.
        myActivity.setTextViewStyles(container, false);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Product p, int productId);
    }

    public class HistoryProductsRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView alias;
        private TextView date;
        private ImageButton addToCartImageButton;
        private ViewGroup yearsContainer;

        public HistoryProductsRowViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.nameTextView);
            this.alias = (TextView) v.findViewById(R.id.aliasTextView);
            this.date = (TextView) v.findViewById(R.id.dateTextView);
            this.addToCartImageButton = (ImageButton) v.findViewById(R.id.addToCartImageButton);
            this.yearsContainer = (ViewGroup) v.findViewById(R.id.yearsContainer);
            v.setOnClickListener(this);
            // Styling happens once per holder at creation, not on each bind.
            setStyleFromXmlSkin(this);
        }

        private void setStyleFromXmlSkin(HistoryProductsRowViewHolder vH) {
            myActivity.setTextViewStyles((ViewGroup) vH.itemView,false);

            vH.name.setTextColor(nameTextColor);
            // bgSelectedColor is passed for the first two states and white for the last, giving
            // the row background a state list.
            myActivity.paintStateListBackground(vH.itemView, bgSelectedColor, bgSelectedColor, myActivity.getResources().getColor(R.color.white));

            // The same cart drawable is used for all three states, so only the tint changes:
            // pressedColor first, then normalColor twice.
            myActivity.paintStateListDrawable(vH.addToCartImageButton,
                    myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
                    myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
                    myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal), pressedColor, normalColor, normalColor);
        }

        public void onClick(View v) {
            // A click that arrives when the holder has no valid adapter position is ignored, which
            // avoids reading items with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The product id is passed as 0 here; the cart button path passes the product's actual
            // id instead.
            listener.onItemClick(v, this.getAdapterPosition(), items.get(this.getAdapterPosition()), 0);
        }
    }


}
