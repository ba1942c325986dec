/*
 * Shows one product as a single page of a coverflow, built from a position, a scale and a
 * hide-actions flag stored in the fragment arguments. onAttach picks the listener, which is the
 * parent fragment if there is one and otherwise the host activity. onCreate then asks that
 * listener for the product at the stored position, so onAttach must run first. onCreateView fills
 * in name, reference, cart badge, status markers, image, attribute icons and price or unit price,
 * wires the action buttons back to the listener and finally applies skin styles. notifyItemChanged
 * later refreshes only the cart badge on the existing view.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.CoverflowPageLayout;

/**
 * A single coverflow page; all product data and every user action go through
 * ProductsCoverflowFragmentItemListener rather than through this class.
 */
public class ProductsCoverflowFragmentItem extends Fragment {

    private static final String LOG_TAG = "ProductsCoverflowFrItem";
    /**
     * Keys into the arguments bundle; newInstance writes them and onCreate and onCreateView read
     * them back, so both sides must use the same key.
     */
    private static final String ARGUMENT_SCALE = "scale";
    private static final String ARGUMENT_POSITION = "position";
    private static final String HIDE_ACTIONS = "hideActions";

    /**
     * Set by casting the attaching context, so the host must be a MyActivity or onAttach throws
     * ClassCastException.
     */
    private MyActivity activity;
    private XMLSkin xmlSkin;
    /**
     * Built once in onCreate from the skin and reused as the loading placeholder for the main
     * product image.
     */
    private CircularProgressDrawable circularProgressDrawable;
    private ProductsCoverflowFragmentItemListener listener;
    /**
     * Starts as an empty product in onAttach and is replaced in onCreate; click handlers pass this
     * same object to the listener, and notifyItemChanged re-reads it, so changes made to it
     * elsewhere show after a refresh.
     */
    ProductPrimary productPrimary;
    private int position;

    /**
     * Values go into the arguments bundle instead of fields so they survive the framework
     * recreating the fragment through its no-argument constructor.
     */
    public static ProductsCoverflowFragmentItem newInstance(int position, float scale, boolean hideActions) {
        ProductsCoverflowFragmentItem fragment = new ProductsCoverflowFragmentItem();

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_POSITION, position);
        args.putFloat(ARGUMENT_SCALE, scale);
        args.putBoolean(HIDE_ACTIONS, hideActions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity)context;
        // A parent fragment takes priority: when the page is nested, only the parent is checked
        // and the activity is ignored even if it implements the listener.
        if (getParentFragment() != null){
            if (getParentFragment() instanceof ProductsCoverflowFragmentItemListener) {
                this.listener = (ProductsCoverflowFragmentItemListener)getParentFragment();
            } else {
                // Throws during attach so a host without the listener fails at once instead of at
                // the first click.
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductsCoverflowFragmentItemListener.class.toString());
            }
        } else {
            if (context instanceof ProductsCoverflowFragmentItemListener) {
                this.listener = (ProductsCoverflowFragmentItemListener)context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProductsCoverflowFragmentItemListener.class.toString());
            }
        }
        // Keeps the field non-null between attach and onCreate, which swaps in the real product.
        productPrimary = new ProductPrimary();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built by newInstance; without arguments
        // getArguments() returns null here.
        position = getArguments().getInt(ARGUMENT_POSITION);
        // The product is fetched once per creation, so a different product at this position is not
        // seen until the fragment is recreated.
        productPrimary = listener.getProductPrimary(position);
        xmlSkin = activity.getXmlSkin();
        circularProgressDrawable = AppUtils.generateCircularProgressDrawable(activity, xmlSkin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // With no parent to inflate into, no view is built at all.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.product_coverflow_fragment_item, container, false);
        CoverflowPageLayout root = (CoverflowPageLayout) view.findViewById(R.id.root);
        // The same scale from the arguments is applied to both axes by the custom page layout.
        root.setScaleBoth(getArguments().getFloat(ARGUMENT_SCALE));

        TextView name = (TextView) view.findViewById(R.id.productName);
        name.setVisibility(listener.isHideName() ? View.GONE : View.VISIBLE);
        name.setText(productPrimary.getName());
        // The name and the image both open the product through goToProduct.
        name.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Product name clicked! " + productPrimary.getName() + " at position: " + position);
            listener.goToProduct(productPrimary);
        });
        TextView ref = (TextView) view.findViewById(R.id.productRef);
        // The block below sets the reference visibility again in every case, so this check decides
        // only whether the reference text is assigned.
        if (!productPrimary.getReference().isEmpty()) {
            ref.setVisibility(View.VISIBLE);
            ref.setText(productPrimary.getReference());
        } else {
            ref.setVisibility(View.INVISIBLE);
        }

        // The field's label string, the list name "hiddenList" and false (not required) are passed
        // to the listener; a hidden field wins over isHideReference.
        if (listener.isFieldHidden(activity.getResources().getString(R.string.product_main_ref_code), "hiddenList", false)) {
            ref.setVisibility(View.GONE);
        } else {
            if (listener.isHideReference()) {
                ref.setVisibility(View.GONE);
            } else {
                ref.setVisibility(View.VISIBLE);
            }
        }

        // The badge shows when either count is non-zero. The number chosen is the order items for
        // a grouped product, otherwise the reference order-line count if ORDERS_MULTILINE is
        // present, else the reference order items. For example, a non-grouped product with 0 order
        // items and 3 reference order items, without ORDERS_MULTILINE, shows 3.
        // updateProductCoverflow repeats this logic, so the two must be kept in step.
        if (productPrimary.getOrderItems() == 0f &&
                productPrimary.getReferenceOrderItems() == 0) {
            view.findViewById(R.id.productCart).setVisibility(View.GONE);
            view.findViewById(R.id.productCartBubble).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.productCart).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productCartBubble).setVisibility(View.VISIBLE);
            if (productPrimary.isGrouped()) {
                ((TextView)view.findViewById(R.id.productCartBubble)).setText(AppUtils.toStringNumber(activity, productPrimary.getOrderItems()));
            } else {
                if (activity.hasModule("ORDERS_MULTILINE")) {
                    ((TextView)view.findViewById(R.id.productCartBubble)).
                            setText(AppUtils.toStringNumber(activity, productPrimary.getReferenceOrderLinesItems()));
                } else {
                    ((TextView)view.findViewById(R.id.productCartBubble)).
                            setText(AppUtils.toStringNumber(activity, productPrimary.getReferenceOrderItems()));
                }
            }
        }

        // Marks a product already sent; the send button in configDocsViews can turn this marker on
        // later.
        if (productPrimary.isShared()) {
            view.findViewById(R.id.productShare).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.productShare).setVisibility(View.GONE);
        }

        if (productPrimary.isAddedToFavorites()) {
            view.findViewById(R.id.productFavorite).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.productFavorite).setVisibility(View.GONE);
        }

        // Oferta
        if (productPrimary.isOffer()) {
            view.findViewById(R.id.productDiscImage).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.productDiscImage).setVisibility(View.GONE);
        }

        // Resalt
        if (productPrimary.isHighlight()) {
            view.findViewById(R.id.productHighlight).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.productHighlight).setVisibility(View.GONE);
        }

        // Nou estat
        if (productPrimary.isNewProduct()) {
            view.findViewById(R.id.productNew).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.productNew).setVisibility(View.GONE);
        }

        // Shows the spinner while the large photo loads and a fixed empty-photo drawable if
        // loading fails.
        ImageView image = (ImageView) view.findViewById(R.id.productImage);
        GlideApp.with(this)
                .load(activity.getPhotoBig(productPrimary.getPhoto()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.ic_empty_photo)
                .into(image);

        image.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Product image clicked! " + productPrimary.getName() + " at position: " + position);
            listener.goToProduct(productPrimary);
        });

        // Either the listener setting or the per-page flag from newInstance is enough to hide the
        // whole action row.
        root.findViewById(R.id.productActionsLayout).setVisibility((listener.isHideActions()
                || getArguments().getBoolean(HIDE_ACTIONS)) ? View.GONE : View.VISIBLE);

        // Attributes
        LinearLayout attributesLayout = root.findViewById(R.id.productAttributesLayout);
        // With no attributes the row is INVISIBLE, so it keeps its space; GONE from the listener
        // removes it entirely and skips the loop.
        attributesLayout.setVisibility(productPrimary.getAttributes().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (listener.isHideAttributes()) {
            attributesLayout.setVisibility(View.GONE);
        } else {
            // One icon is added for every attribute value that has a file, in attribute then value
            // order, each sized by that value's own width and height. The layout is freshly
            // inflated on each onCreateView, so icons do not pile up.
            for (Attribute attribute: productPrimary.getAttributes()) {
                for (AttributeValue value : attribute.getValues()) {
                    if (!value.getFile().isEmpty()) {
                        ImageView imageAttr = new ImageView(activity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                value.getAttributeIcoWidth(activity),
                                value.getAttributeIcoHeight(activity));
                        imageAttr.setLayoutParams(lp);
                        String pathFile;
                        if (value.getFile().isEmpty()) {
                            pathFile = activity.getImagePath("m_nophoto.jpg");
                        } else {
                            pathFile = activity.getImagePath(value.getFile());
                        }

                        GlideApp.with(this)
                                .load(pathFile)
                                .error(R.drawable.ic_empty_photo)
                                .into(imageAttr);

                        if (attributesLayout.getVisibility() == View.GONE) {
                            if (!listener.isHideAttributes()) {
                                attributesLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        attributesLayout.addView(imageAttr);
                    }
                }
            }
        }

        TextView price = (TextView) view.findViewById(R.id.productPrice);
        // Text is left symbol, price and right symbol joined with nothing between them, e.g. "" +
        // "12,50" + " €" gives "12,50 €". An empty price keeps its space as INVISIBLE, and
        // isHidePrice removes it as GONE.
        if (!productPrimary.getPrice().isEmpty()) {
            price.setText(productPrimary.getSymbolLeft() + productPrimary.getPrice() + productPrimary.getSymbolRight());
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.INVISIBLE);
        }
        if (listener.isHidePrice()) {
            price.setVisibility(View.GONE);
        }

        TextView units = (TextView) view.findViewById(R.id.productUnits);
        // Unit price appears only with the ORDERS module. isUnitsPriceView shows it in place of
        // the price, which becomes GONE even when isHidePrice is false, while isUnitsPriceViewAll
        // shows it alongside the price. Its text is the formatted unit price between the symbols
        // followed by "/" and the unit name.
        if (activity.hasModule("ORDERS")) {
            if (activity.isUnitsPriceView()) {
                units.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);
                units.setText(productPrimary.getSymbolLeft() + AppUtils.toStringPrice(activity, productPrimary.getUnitsPrice()) + productPrimary.getSymbolRight() + "/" + productPrimary.getUnitsName());
            } else if (activity.isUnitsPriceViewAll()) {
                units.setVisibility(View.VISIBLE);
                units.setText(productPrimary.getSymbolLeft() + AppUtils.toStringPrice(activity, productPrimary.getUnitsPrice()) + productPrimary.getSymbolRight() + "/" + productPrimary.getUnitsName());
            } else {
                units.setVisibility(View.GONE);
            }
        } else {
            units.setVisibility(View.GONE);
        }

        // Runs after both price and units have their final visibility; the reference is centred
        // only when neither of them takes space.
        if (view.findViewById(R.id.productPrice).getVisibility() == View.GONE && view.findViewById(R.id.productUnits).getVisibility() == View.GONE) {
            ((TextView) view.findViewById(R.id.productRef)).setGravity(Gravity.CENTER);
        } else {
            ((TextView) view.findViewById(R.id.productRef)).setGravity(Gravity.START);
        }

        // These calls only set up the action buttons and their listeners; styling comes last so it
        // also covers icons they make visible.
        configOrderViews(productPrimary, (ViewGroup)view);
        configFavoritesViews(productPrimary, (ViewGroup)view);
        configDocsViews(productPrimary, (ViewGroup) view);
        configInfoViews(productPrimary, (ViewGroup) view);

        setStylesFromXmlSkin(view);

        return view;
    }

    /**
     * Refreshes only the cart badge from the current product; the view must still exist, that is,
     * between onCreateView and onDestroyView.
     */
    public void notifyItemChanged(){
        updateProductCoverflow(getView());
    }

    /**
     * Same badge rules as in onCreateView: shown if either count is non-zero, with the number
     * chosen by grouped state and ORDERS_MULTILINE.
     */
    private void updateProductCoverflow(View view){
        if (productPrimary.getOrderItems() == 0f &&  productPrimary.getReferenceOrderItems() == 0) {
            view.findViewById(R.id.productCart).setVisibility(View.GONE);
            view.findViewById(R.id.productCartBubble).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.productCart).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productCartBubble).setVisibility(View.VISIBLE);
            if (productPrimary.isGrouped()) {
                ((TextView)view.findViewById(R.id.productCartBubble)).setText(AppUtils.toStringNumber(activity, productPrimary.getOrderItems()));
            } else {
                if (activity.hasModule("ORDERS_MULTILINE")) {
                    ((TextView)view.findViewById(R.id.productCartBubble)).
                            setText(AppUtils.toStringNumber(activity, productPrimary.getReferenceOrderLinesItems()));
                } else {
                    ((TextView)view.findViewById(R.id.productCartBubble)).
                            setText(AppUtils.toStringNumber(activity, productPrimary.getReferenceOrderItems()));
                }
            }
        }
    }

    /**
     * Add-to-cart needs ORDERS, reference prices and either a price or a non-grouped product. It
     * is then still hidden if orders are disabled or the product is not sellable. The click stores
     * TYPE_DEFAULT on the shared product object before handing it to the listener.
     */
    private void configOrderViews(final ProductPrimary productPrimary, final ViewGroup view){
        if (listener.hasModule("ORDERS") && productPrimary.hasReferencesPrice() && (!productPrimary.getPrice().isEmpty()
                || !productPrimary.isGrouped())) {
            view.findViewById(R.id.productToCart).setVisibility(activity.ordersDisabled() || !productPrimary.isSellable() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.productToCart).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Product add to cart clicked! " + productPrimary.getName());
                productPrimary.setToAddOrderLineTypeId(OrderLine.TYPE_DEFAULT);
                listener.addToCartProduct(productPrimary);});
        } else {
            view.findViewById(R.id.productToCart).setVisibility(View.GONE);
        }

        // Reserve needs both ORDERS and RESERVATION and either a price or reference prices; it is
        // hidden if orders are disabled or the product is not reservable. The click stores
        // TYPE_RESERVE_PETITION on the product, so the same addToCartProduct call carries the line
        // type.
        if (listener.hasModule("ORDERS") && listener.hasModule("RESERVATION") && (!productPrimary.getPrice().isEmpty() || productPrimary.hasReferencesPrice())) {
            view.findViewById(R.id.productReserve).setVisibility((activity.ordersDisabled() || !productPrimary.isReservable()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.productReserve).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Reserve add to cart clicked! " + productPrimary.getName());
                productPrimary.setToAddOrderLineTypeId(OrderLine.TYPE_RESERVE_PETITION);
                listener.addToCartProduct(productPrimary);});
        } else {
            view.findViewById(R.id.productReserve).setVisibility(View.GONE);
        }

        // An active reserve order disables add-to-cart, and any other active order disables
        // reserve; both buttons stay visible. With no active order both stay enabled.
        if (activity.getActiveOrder() != null) {
            if (activity.getActiveOrder().isTypeReserve()) {
                view.findViewById(R.id.productToCart).setEnabled(false);
            } else {
                view.findViewById(R.id.productReserve).setEnabled(false);
            }
        }
    }

    /**
     * Send is always shown. A click marks the product shared and shows the share marker at once,
     * before the listener is called.
     */
    private void configDocsViews(final ProductPrimary productPrimary, final ViewGroup view){
        view.findViewById(R.id.productSend).setVisibility(View.VISIBLE);
        view.findViewById(R.id.productSend).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Product send clicked! " + productPrimary.getName());
            view.findViewById(R.id.productShare).setVisibility(View.VISIBLE);
            productPrimary.setShared(true);
            listener.sendProduct(productPrimary);
        });
    }

    /**
     * The toggle reads isAddedToFavorites at click time and flips only the marker here. This
     * method does not change that flag itself, so the next click's direction depends on the
     * listener updating the product.
     */
    private void configFavoritesViews(final ProductPrimary productPrimary, final ViewGroup view){
        if (listener.hasModule("FAVORITES")){
            view.findViewById(R.id.productFavorites).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productFavorites).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Add to favorites clicked! " + productPrimary.getName());
                if(productPrimary.isAddedToFavorites()){
                    view.findViewById(R.id.productFavorite).setVisibility(View.GONE);
                    listener.removeFromFavorites(productPrimary);
                } else {
                    view.findViewById(R.id.productFavorite).setVisibility(View.VISIBLE);
                    listener.addToFavorites(productPrimary);}
            });
        } else {
            view.findViewById(R.id.productFavorites).setVisibility(View.GONE);
        }
    }

    /**
     * The info button appears only when the listener reports info as enabled, and opens the
     * product info through it.
     */
    private void configInfoViews(final ProductPrimary productPrimary, final ViewGroup view){
        if (listener.hasInfoEnabled()) {
            view.findViewById(R.id.productInfo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productInfo).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Info clicked! " + productPrimary.getName());
                listener.showProductInfo(productPrimary);
            });
        } else {
            view.findViewById(R.id.productInfo).setVisibility(View.GONE);
        }
    }

    /**
     * Skin levels map to fields in this order: H1 to the name, H2 to the reference, H3 to the
     * price and H4 to the unit price.
     */
    private void setStylesFromXmlSkin(View view) {
        setActionsStyle(view);
        setH1TextStyle((TextView) view.findViewById(R.id.productName));
        setH2TextStyle((TextView) view.findViewById(R.id.productRef));
        setH3TextStyle((TextView) view.findViewById(R.id.productPrice));
        setH4TextStyle((TextView) view.findViewById(R.id.productUnits));
    }

    /**
     * Uses the skin's module profile colour when it is set, otherwise the resource colour. All
     * eleven action and marker images are painted with it, whatever their visibility.
     */
    private void setActionsStyle(View view) {
        int color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            color = activity.getResources().getColor(R.color.product_actions_background_color);
        }

        //Actions
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productDiscImage)),  ((ImageView) view.findViewById(R.id.productDiscImage)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productNew)),  ((ImageView) view.findViewById(R.id.productNew)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productHighlight)),  ((ImageView) view.findViewById(R.id.productHighlight)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productCart)),  ((ImageView) view.findViewById(R.id.productCart)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productShare)),  ((ImageView) view.findViewById(R.id.productShare)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productFavorites)),  ((ImageView) view.findViewById(R.id.productFavorites)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productToCart)),  ((ImageView) view.findViewById(R.id.productToCart)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productReserve)),  ((ImageView) view.findViewById(R.id.productReserve)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productFavorite)),  ((ImageView) view.findViewById(R.id.productFavorite)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productSend)),  ((ImageView) view.findViewById(R.id.productSend)).getDrawable(), color);
        activity.paintStateListDrawableAlpha(((ImageView) view.findViewById(R.id.productInfo)),  ((ImageView) view.findViewById(R.id.productInfo)).getDrawable(), color);
    }

    /**
     * Each skin value is applied only when it is non-empty. The font size is parsed with
     * Float.parseFloat, which throws NumberFormatException on non-numeric text. With no skin font
     * family, a bundled font asset is used. Uppercase applies only when the value is exactly
     * "true".
     */
    private void setH1TextStyle(TextView h1){
        if (!xmlSkin.getContentH1Color().isEmpty()) {
            activity.pintarRgbaText(h1, xmlSkin.getContentH1Color());
        }
        if (!xmlSkin.getContentH1FontSize().isEmpty()) {
            h1.setTextSize(Float.parseFloat(xmlSkin.getContentH1FontSize()));
        }
        if (!xmlSkin.getContentH1FontFamily().isEmpty()) {
            activity.canviarFont(h1, xmlSkin.getContentH1FontFamily());
        } else {
            AppUtils.setFont(h1, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }
        if (xmlSkin.getContentH1FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(h1, true);
        }
    }

    /**
     * Same rules as the H1 style, driven by the skin's H2 values.
     */
    private void setH2TextStyle(TextView h2){
        if (!xmlSkin.getContentH2Color().isEmpty()) {
            activity.pintarRgbaText(h2, xmlSkin.getContentH2Color());
        }
        if (!xmlSkin.getContentH2FontSize().isEmpty()) {
            h2.setTextSize(Float.parseFloat(xmlSkin.getContentH2FontSize()));
        }
        if (!xmlSkin.getContentH2FontFamily().isEmpty()) {
            activity.canviarFont(h2, xmlSkin.getContentH2FontFamily());
        } else {
            AppUtils.setFont(h2, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }
        if (xmlSkin.getContentH2FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(h2, true);
        }
    }

    /**
     * Same rules as the H1 style, driven by the skin's H3 values.
     */
    private void setH3TextStyle(TextView h3){
        if (!xmlSkin.getContentH3Color().isEmpty()) {
            activity.pintarRgbaText(h3, xmlSkin.getContentH3Color());
        }
        if (!xmlSkin.getContentH3FontSize().isEmpty()) {
            h3.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));
        }
        if (!xmlSkin.getContentH3FontFamily().isEmpty()) {
            activity.canviarFont(h3, xmlSkin.getContentH3FontFamily());
        } else {
            AppUtils.setFont(h3, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }
        if (xmlSkin.getContentH3FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(h3, true);
        }
    }

    /**
     * Same rules as the H1 style, driven by the skin's H4 values.
     */
    private void setH4TextStyle(TextView h4){
        if (!xmlSkin.getContentH4Color().isEmpty()) {
            activity.pintarRgbaText(h4, xmlSkin.getContentH4Color());
        }
        if (!xmlSkin.getContentH4FontSize().isEmpty()) {
            h4.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
        }
        if (!xmlSkin.getContentH4FontFamily().isEmpty()) {
            activity.canviarFont(h4, xmlSkin.getContentH4FontFamily());
        } else {
            AppUtils.setFont(h4, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }
        if (xmlSkin.getContentH4FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(h4, true);
        }
    }

    /**
     * Implemented by the parent fragment or, when there is none, the host activity; it supplies
     * the product and visibility settings and receives every action.
     */
    public interface ProductsCoverflowFragmentItemListener {

        /**
         * Called once in onCreate with the position stored by newInstance.
         */
        ProductPrimary getProductPrimary(int position);
        boolean hasModule(String module);
        boolean hasInfoEnabled();

        /**
         * Called here with the reference label string, "hiddenList" and false.
         */
        boolean isFieldHidden(String labelItem, String listName, boolean isRequired);
        boolean isHideName();
        boolean isHideReference();
        boolean isHideActions();
        boolean isHidePrice();
        boolean isHideAttributes();

        void showProductInfo(ProductPrimary selectedProduct);
        void addToFavorites(ProductPrimary selectedProduct);
        void removeFromFavorites(ProductPrimary selectedProduct);
        /**
         * Used by both cart and reserve; the line type set on the product tells the two apart.
         */
        void addToCartProduct(ProductPrimary selectedProduct);
        void goToProduct(ProductPrimary selectedProduct);
        /**
         * Called after the product has already been marked shared.
         */
        void sendProduct(ProductPrimary selectedProduct);
    }
}
