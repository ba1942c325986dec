/*
 * Handset version of the product list adapter: each row shows the product photo, name, reference,
 * price and unit count, plus order controls whose visibility depends on the price, grouping, open
 * order, disabled orders and the ORDERS and ORDERS_MULTILINE modules. With multiline orders, one
 * child row per OrderLine is inflated into a container inside the row, and each child has its own
 * cart button. Skin styles are applied once per ViewHolder when it is created, while order-line
 * rows are styled each time they are built during binding. Taps on the units, the row, the cart,
 * info and order-line buttons are passed to the ProductsListFragmentAdapterListener.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class ProductsListFragmentAdapterHandset extends ProductsListFragmentAdapter {

    private static final String LOG_TAG = "ProductsListFragmentAdapterHandset";

    public ProductsListFragmentAdapterHandset(MyActivity myActivity, XMLSkin xmlSkin, Fragment fragment, List<? extends BrasaRexObject> dataSet,
        ProductsListFragmentAdapterListener productsListFragmentAdapterListener, boolean showActionButtons, boolean orderIsOpen,
        boolean isGrouped) {
        super(myActivity, xmlSkin, fragment, dataSet, productsListFragmentAdapterListener, showActionButtons, orderIsOpen, isGrouped);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout parameters resolve.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_fragment_row_handset, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder fHolder, int position) {
        // Items at bound positions are cast to Product, so the visible list must contain Product
        // instances.
        final Product selectedProduct = (Product) products.get(position);
        final ViewHolder holder = (ViewHolder) fHolder;
        // Alternating backgrounds: positions 0, 2 and 4 use the first color, and positions 1, 3
        // and 5 use the second. Both branches set a color so that a recycled row never keeps its
        // previous one.
        if (position % 2 == 0) {
            fHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            fHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        String imageSrc = myActivity.getPhotoMedium(selectedProduct.getPhoto());
        // Loads the medium-size photo through Glide, bound to the fragment's lifecycle, and shows
        // the empty-photo drawable if loading fails.
        GlideApp.with(fragment).load(imageSrc).error(R.drawable.ic_empty_photo).into(holder.productImageView);

        holder.name.setText(selectedProduct.getName());

        // The reference is shown only when it is non-empty and not hidden by configuration.
        // Otherwise it is set to GONE, so a recycled row does not show a previous product's
        // reference.
        if (!selectedProduct.getReference().isEmpty() && !hiddenMainReference) {
            holder.reference.setVisibility(View.VISIBLE);
            holder.reference.setText(selectedProduct.getReference());
        } else {
            holder.reference.setVisibility(View.GONE);
        }

        if (!selectedProduct.getPrice().isEmpty()) {
            holder.price.setVisibility(View.VISIBLE);
            // The plain price text is set first, and either units-price mode overwrites it. For
            // example, with the right symbol "€", price "10", a unit price that toStringPrice
            // formats as "2.50" and unit name "kg", the view-all mode shows "10€ (2.50€/kg)" and
            // the units-price mode shows "2.50€/kg".
            holder.price.setText(selectedProduct.getSymbolLeft() + selectedProduct.getPrice() + selectedProduct.getSymbolRight());
            if (myActivity.isUnitsPriceView())
                holder.price.setText(selectedProduct.getSymbolLeft() + AppUtils.toStringPrice(myActivity, selectedProduct.getUnitsPrice()) + selectedProduct.getSymbolRight() + "/" + selectedProduct.getUnitsName());
            else if (myActivity.isUnitsPriceViewAll())
                holder.price.setText(selectedProduct.getSymbolLeft() + selectedProduct.getPrice() + selectedProduct.getSymbolRight() + " (" + selectedProduct.getSymbolLeft() + AppUtils.toStringPrice(myActivity, selectedProduct.getUnitsPrice()) + selectedProduct.getSymbolRight() + "/" + selectedProduct.getUnitsName() + ")");
        } else
            holder.price.setVisibility(View.GONE);
	    
        // The singular tag is used only for exactly 1 item; 0 and any other count take the plural
        // tag.
        holder.units.setText(AppUtils.toStringNumber(myActivity, selectedProduct.getOrderItems()) + (selectedProduct.getOrderItems() == 1 ? myActivity.getString(R.string.product_units_item_tag) : myActivity.getString(R.string.product_units_items_tag)));

        boolean hasOrderlines = myActivity.hasModule("ORDERS_MULTILINE");
        final boolean ordersDisabled = myActivity.ordersDisabled();
        // Ordering is offered only when all five conditions hold. In that case a tap on the units
        // or anywhere on the row opens the unit selector with product_selector true. With
        // multiline orders, the cart button and unit count give way to the multiline button.
        if (!selectedProduct.getPrice().isEmpty() && !this.isGrouped && this.orderIsOpen && !ordersDisabled && productsListFragmentAdapterListener.hasModule("ORDERS")) {
            holder.productListCartButton.setVisibility(View.VISIBLE);

            holder.units.setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(selectedProduct, true));

            holder.itemView.findViewById(R.id.productListRowLayout)
                          .setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(selectedProduct, true));
            if (hasOrderlines) {
                holder.productListCartButton.setVisibility(View.GONE);
                holder.units.setVisibility(View.GONE);
                holder.multiline.setVisibility(View.VISIBLE);
            } else {
                holder.multiline.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.GONE);
            }
        } else {
            // Clears the listeners set by a previous binding, so a recycled row for a
            // non-orderable product does not open the unit selector.
            holder.units.setOnClickListener(null);
            holder.itemView.findViewById(R.id.productListRowLayout).setOnClickListener(null);
            holder.productListCartButton.setVisibility(View.GONE);
            holder.multiline.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.GONE);
        }

        // The cart listener is set on every bind, but the button is only visible when the ordering
        // branch above leaves it visible; it opens the selector with product_selector false.
        holder.productListCartButton.setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(selectedProduct, false));

        holder.productListShareButton.setOnClickListener(view -> selectedProduct.send(myActivity));

        // The separator and info button are hidden unless action buttons are enabled and the
        // listener reports info as enabled. Only then do the info button, photo and name open the
        // product info.
        if (!showActionButtons || !productsListFragmentAdapterListener.hasInfoEnabled()) {
            holder.itemView.findViewById(R.id.separatorShare).setVisibility(View.GONE);
            holder.productListInfoButton.setVisibility(View.GONE);
        } else {
            holder.productListInfoButton.setOnClickListener(view -> productsListFragmentAdapterListener.showProductInfo((ProductReference) selectedProduct));
            holder.productImageView.setOnClickListener(view -> productsListFragmentAdapterListener.showProductInfo((ProductReference) selectedProduct));
            holder.name.setOnClickListener(view -> productsListFragmentAdapterListener.showProductInfo((ProductReference) selectedProduct));
        }

        // This runs after the ordering branch and decides the final visibility of the unit count:
        // it is shown only for a non-zero count without multiline orders, even when ordering is
        // unavailable.
        if (selectedProduct.getOrderItems() != 0 && !hasOrderlines) {
            holder.units.setVisibility(View.VISIBLE);
        } else {
            holder.units.setVisibility(View.GONE);
        }

        // Because this comes after the ordering branch, with the multiline module the lines
        // container is shown again even when that branch hid it.
        if (hasOrderlines) {
            ViewGroup productListLines = (ViewGroup) holder.itemView.findViewById(R.id.productListLinesLayout);
            // Recycled rows still hold the order-line views of their earlier product, so they are
            // removed before new ones are added.
            productListLines.removeAllViews();
            holder.multiline.setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(selectedProduct, false));
            holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.VISIBLE);
            if (!selectedProduct.getOrderLines().isEmpty()) {
                setOrderLines(productListLines, selectedProduct);
            }
        }

        holder.productListFavoriteButton.setOnClickListener(view -> {

        });
    }

    /**
     * Adds one inflated row per OrderLine to container, showing that line's unit count and unit
     * price. The counter i is advanced by the separator check, so only the final line hides its
     * separator; with two lines, i becomes 1 and then 2, and 2 equals the size.
     */
    private void setOrderLines(ViewGroup container, Product selectedProduct) {
        int i = 0;
        for (OrderLine orderLine : selectedProduct.getOrderLines()) {
            LayoutInflater layoutInflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; container.addView attaches it after styling.
            LinearLayout orderLineLayout = (LinearLayout) layoutInflater.inflate(R.layout.product_list_reference_handset_row, null);

            TextView reference = (TextView) orderLineLayout.findViewById(R.id.orderLinePrice);
            TextView units = (TextView) orderLineLayout.findViewById(R.id.orderLineUnits);
            ImageButton button = (ImageButton) orderLineLayout.findViewById(R.id.orderLineCartButton);

            units.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()) + (orderLine.getOrderItems() == 1 ? myActivity.getString(R.string.product_units_item_tag) : myActivity.getString(R.string.product_units_items_tag)));
            reference.setText(selectedProduct.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + selectedProduct.getSymbolRight());
            // Unlike the row-level check, this one asks myActivity, not the listener, whether the
            // ORDERS module is present.
            boolean hasPrice = !selectedProduct.getPrice().isEmpty() && !myActivity.ordersDisabled() && myActivity.hasModule("ORDERS");
            if (hasPrice) {
                // The OrderLine itself is passed to setProductUnits, so units are chosen per line
                // rather than for the whole product.
                button.setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(orderLine, true));

                orderLineLayout.findViewById(R.id.orderLineRowLayout)
                               .setOnClickListener(view -> productsListFragmentAdapterListener.setProductUnits(orderLine, true));
            } else {
                button.setVisibility(View.GONE);
            }
            boolean ordersDisabled = myActivity.ordersDisabled();
            // This comes after the hasPrice branch, so it decides the button's final visibility
            // from hasPrice, grouping, the open order and the disabled flag.
            button.setVisibility((hasPrice && !this.isGrouped && this.orderIsOpen && !ordersDisabled) ? View.VISIBLE : View.GONE);

            // The last order line has no separator below it
            orderLineLayout.findViewById(R.id.listSeparator).setVisibility(++i == selectedProduct.getOrderLines().size()?View.GONE:View.VISIBLE);
            // Styling runs on each bind because these line views are newly inflated every time.
            setStyleFromXmlSkinOrderLine(orderLineLayout);
            container.addView(orderLineLayout);
        }
    }

    /**
     * Called from the ViewHolder constructor, so skin styles are applied once per created holder
     * rather than on each bind. Name, reference, price and units map to the H1, H2, H3 and H4
     * styles in that order.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        setH1TextStyle(holder.name);
        setH2TextStyle(holder.reference);
        setH3TextStyle(holder.price);
        setH4TextStyle(holder.units);

        if (!xmlSkin.getContentActionsBgColor().isEmpty()) {
            View buttonLayout = holder.itemView.findViewById(R.id.swipeButtonLayout);
            buttonLayout.setBackgroundColor(AppUtils.getColor(xmlSkin.getContentActionsBgColor()));
        }

        setIconInfoColorStyle(holder);
    }

    /**
     * The icon color comes from the skin when set, otherwise from the default color resource, and
     * is applied to the info, cart, share and multiline buttons.
     */
    private void setIconInfoColorStyle(ViewHolder holder) {
        int iconColor, activeIconColor;

        if (!xmlSkin.getContentActionsIconActive().isEmpty())
            activeIconColor = myActivity.rgbaToColor(xmlSkin.getContentActionsIconActive());
        else
            activeIconColor = myActivity.getResources().getColor(R.color.product_actions_icon_default_active);

        if (!xmlSkin.getContentActionsIconColor().isEmpty())
            iconColor = myActivity.rgbaToColor(xmlSkin.getContentActionsIconColor());
        else
            iconColor = myActivity.getResources().getColor(R.color.product_actions_icon_default_color);

        myActivity.paintStateListDrawableAlpha(holder.productListInfoButton, holder.productListInfoButton.getDrawable(), iconColor);
        myActivity.paintStateListDrawableAlpha(holder.productListCartButton, holder.productListCartButton.getDrawable(), iconColor);
        myActivity.paintStateListDrawableAlpha(holder.productListShareButton, holder.productListShareButton.getDrawable(), iconColor);
        myActivity.paintStateListDrawableAlpha(holder.multiline, holder.multiline.getDrawable(), iconColor);
    }

    /**
     * Styles one order-line row: a background of the profile color with alpha factor 0.05, H3 for
     * the price and H4 for the units. The cart button uses the pressed drawable in the active
     * color and the normal drawable in the plain icon color.
     */
    private void setStyleFromXmlSkinOrderLine(LinearLayout orderLineLayout) {
        ImageView arrowIcon = (ImageView) orderLineLayout.findViewById(R.id.orderLineArrow);
        TextView reference = (TextView) orderLineLayout.findViewById(R.id.orderLinePrice);
        TextView units = (TextView) orderLineLayout.findViewById(R.id.orderLineUnits);
        ImageButton button = (ImageButton) orderLineLayout.findViewById(R.id.orderLineCartButton);
        int iconActiveColor;
        int iconColor;

        if (!xmlSkin.getContentActionsIconActive().isEmpty())
            iconActiveColor = myActivity.rgbaToColor(xmlSkin.getContentActionsIconActive());
        else
            iconActiveColor = myActivity.getResources().getColor(R.color.product_actions_icon_default_active);

        if (!xmlSkin.getContentActionsIconColor().isEmpty())
            iconColor = myActivity.rgbaToColor(xmlSkin.getContentActionsIconColor());
        else
            iconColor = myActivity.getResources().getColor(R.color.product_actions_icon_default_color);

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            orderLineLayout.setBackgroundColor(AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.05f));
        }

        setH3TextStyle(reference);
        setH4TextStyle(units);

        if (!xmlSkin.getContentActionsBgColor().isEmpty()) {
            View buttonLayout = orderLineLayout.findViewById(R.id.swipeButtonLayout);
            buttonLayout.setBackgroundColor(AppUtils.getColor(xmlSkin.getContentActionsBgColor()));
        }

        myActivity.paintStateListDrawable(button, myActivity.getResources().getDrawable(R.drawable.ic_product_cart_press),
            myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
            myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal), iconActiveColor, iconColor, iconColor);

        setArrowStyle(arrowIcon);
    }

    /**
     * The arrow is tinted only when a profile color is configured; otherwise it keeps its
     * drawable's own color.
     */
    private void setArrowStyle(ImageView arrowIcon) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            myActivity.paintIcon(arrowIcon.getDrawable(), AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
    }

    /**
     * Returns 0 as the swipe layout id for every position, like the base adapter.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    /**
     * Inner, not static, because it reads the adapter's scaleType and calls setStyleFromXmlSkin,
     * which uses the adapter's skin. View lookups happen once here instead of on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView productImageView;
        public TextView name, reference, price, units;
        public SwipeLayout swipeLayout;
        public ImageButton productListFavoriteButton;
        public ImageButton productListCartButton;
        public ImageButton productListShareButton;
        public ImageButton productListInfoButton;
        public ImageButton multiline;

        public ViewHolder(View view) {
            super(view);
            this.productImageView = (ImageView) view.findViewById(R.id.productListImage);
            this.name = (TextView) view.findViewById(R.id.productListName);
            this.reference = (TextView) view.findViewById(R.id.productListRef);
            this.price = (TextView) view.findViewById(R.id.productListPrice);
            this.units = (TextView) view.findViewById(R.id.productListUnits);
            this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            this.productListFavoriteButton = (ImageButton) view.findViewById(R.id.productListFavoriteButton);
            this.productListCartButton = (ImageButton) view.findViewById(R.id.productListCartButton);
            this.productListShareButton = (ImageButton) view.findViewById(R.id.productListShareButton);
            this.productListInfoButton = (ImageButton) view.findViewById(R.id.productListInfoButton);
            this.multiline = (ImageButton) view.findViewById(R.id.multiline);

            // Uses the scale type the base constructor derived from the "list_photo" field format.
            this.productImageView.setScaleType(scaleType);

            setStyleFromXmlSkin(this);
        }
    }
}
