/*
 * Shows a product's order lines as a dialog of rows, each with a units label, a price, an optional
 * cart button and a divider, all styled from an XMLSkin. newInstance puts the skin and product in
 * the arguments, onAttach finds the host listener, and onCreate reads the arguments back before
 * onCreateView builds the rows. Tapping the multiline icon or a row opens an AggregatorFragment as
 * a child to pick units. Its setUnits callback checks the units against the fragment's product and
 * passes the picked item to the host. updateOrderLines and updateProductInfo rebuild the rows in
 * place.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * Implements the AggregatorFragment listener, so the overridden setUnits, isFieldHidden,
 * getFieldFormat, setNumber and setDiscount are this class's side of that interface.
 */
public class ProductReferenceOrderLinesFr extends DialogFragment implements AggregatorFragment.AggregatorFragmentListener {
    private static final String LOG_TAG = "TemplateFragment";
    private static final String INTENT_EXTRA_PRODUCT = "IntentExtraProduct";

    /**
     * The parent fragment or the activity must implement this. updateProductUnits receives
     * whichever item got its units accepted in setUnits, and the other two methods answer the
     * field queries passed through from the aggregator.
     */
    public interface ProductReferenceOrderLinesFrListener{
        void updateProductUnits(Product product);
        boolean isFieldHidden(String section, String field, boolean defaultValue);
        String getFieldFormat(String section, String field);
    }
    private ImageView multiline;
    private XMLSkin xmlSkin;
    private Product product;
    /**
     * Holds the last item passed to setProductUnits, which is either the whole product or one of
     * its order lines; setUnits writes the chosen units into it.
     */
    private Product productToAdd;
    private ViewGroup multilineLayout;
    private MyActivity myActivity;
    private ProductReferenceOrderLinesFrListener listener;
    /**
     * activeColor and normalColor are worked out in setXmlSkinStyles and reused to tint the
     * multiline icon and each row's cart button.
     */
    private int activeColor;
    private int normalColor;
    /**
     * Computed in onCreateView before the rows are built, because setOrderLines reads it to decide
     * whether rows are clickable.
     */
    private boolean canBeAddedToCart;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment ProductReferenceOrderLinesFr.
     */
    public static ProductReferenceOrderLinesFr newInstance(XMLSkin xmlSkin, Product product) {
        ProductReferenceOrderLinesFr fr = new ProductReferenceOrderLinesFr();
        Bundle args = new Bundle();

        // Both values go through the arguments bundle, so XMLSkin and Product must be Serializable
        // for putSerializable to accept them.
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_PRODUCT, product);

        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is a MyActivity.
        this.myActivity = (MyActivity) context;

        // A parent fragment takes precedence. When this fragment is nested, the parent must
        // implement the listener even if the activity also does, or attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductReferenceOrderLinesFrListener) {
                listener = (ProductReferenceOrderLinesFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProductReferenceOrderLinesFrListener.class.toString());
            }

        } else if (context instanceof ProductReferenceOrderLinesFrListener) {
            listener = (ProductReferenceOrderLinesFrListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString() + " must implement " + ProductReferenceOrderLinesFrListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Assumes the arguments were set by newInstance; without them getArguments returns null
        // and this line throws.
        xmlSkin = (XMLSkin)arguments.getSerializable("xmlSkin");
        product = (Product) arguments.getSerializable(INTENT_EXTRA_PRODUCT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        // The dialog has no title bar and a gray background at alpha 20 of 255, so it is nearly
        // transparent. It is sized from dimension resources and dismisses when touched outside.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.template_fragment, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.product_reference_order_lines_fr, container, false);

        multiline = (ImageView) view.findViewById(R.id.multiline);
        multilineLayout = (ViewGroup)view.findViewById(R.id.multilineLayout);

        // Cart actions need all three of a non-empty price, orders not disabled and the ORDERS
        // module. When any is missing, the multiline icon and every row's cart button are hidden
        // and no row click listeners are set.
        canBeAddedToCart = !product.getPrice().isEmpty() && !myActivity.ordersDisabled() && myActivity.hasModule("ORDERS");

        if(!canBeAddedToCart) multiline.setVisibility(View.GONE);

        multiline.setOnClickListener(view1 -> setProductUnits(product));

        setMultilines();

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setMultilines() {

        // Clearing first makes repeated calls replace the rows instead of appending duplicates; an
        // empty order line list leaves the layout empty.
        multilineLayout.removeAllViews();

        if(! (product.getOrderLines().isEmpty())){
            setOrderLines(multilineLayout, product);
        }
    }


    private void setOrderLines(ViewGroup orderLayout, Product productToAdd) {

        int count = 0;

        // Each order line gets one inflated row. An OrderLine is passed where setProductUnits
        // expects a Product, so it is a Product subtype.
        for(OrderLine orderLine : productToAdd.getOrderLines()){

            LinearLayout unLayout = (LinearLayout) ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_list_reference_handset_row, null);

            TextView orderLinePrice           = (TextView) unLayout.findViewById(R.id.orderLinePrice);
            TextView orderLineUnits           = (TextView) unLayout.findViewById(R.id.orderLineUnits);
            ImageButton orderLineCartButton   = (ImageButton) unLayout.findViewById(R.id.orderLineCartButton);

            // Uses the singular tag only when the item count equals 1. For example 1 gets the
            // singular tag, while 6 and 0 get the plural tag.
            orderLineUnits.setText(AppUtils.toStringNumber(myActivity,orderLine.getOrderItems()) + (orderLine.getOrderItems() == 1 ? myActivity.getString(R.string.product_units_item_tag) : myActivity.getString(R.string.product_units_items_tag)));

            if(canBeAddedToCart) {
                orderLineCartButton.setOnClickListener(view -> setProductUnits(orderLine));

                unLayout.findViewById(R.id.orderLineRowLayout).setOnClickListener(v -> setProductUnits(orderLine));

            }else{
                orderLineCartButton.setVisibility(View.GONE);
            }

            // The line's unit price is formatted by AppUtils and placed between the product's left
            // and right currency symbols.
            orderLinePrice.setText(productToAdd.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitsPrice()) + productToAdd.getSymbolRight());

            count += 1;
            // count is the 1-based position, so only the last row hides its separator. With three
            // lines, rows 1 and 2 show it and row 3 hides it.
            unLayout.findViewById(R.id.listSeparator).setVisibility(count==productToAdd.getOrderLines().size()?View.GONE:View.VISIBLE);

            // Styling runs after the texts are set, so skin fonts and colors apply to the final
            // content.
            setStyleFromXmlSkinOrderLine(unLayout);


            orderLayout.addView(unLayout);
        }
    }

    public void updateProductInfo() {
        setMultilines();
    }

    /**
     * productToAdd is stored before the id check, so it changes even when no chooser opens. An id
     * of 0 is treated as undefined: the method logs an error and opens nothing. Otherwise the
     * aggregator opens with the item's initial order items and reports back through setUnits.
     */
    public void setProductUnits(Product productToAdd) {
        this.productToAdd = productToAdd;

        if (productToAdd.getIdToAddToCart() != 0) {
            LogCp.d(LOG_TAG, "Set units for product: " + productToAdd.getName());

            AggregatorFragment mFragment = AggregatorFragment.newInstance(
                    xmlSkin, productToAdd,
                    AggregatorFragment.NORMAL_TYPE,
                    AggregatorFragment.SET_UNITS_FUNCTION, productToAdd.getInitialAggregatorOrderItems(myActivity), false);
            mFragment.show(getChildFragmentManager(), mFragment.getClass().toString());

        } else {
            LogCp.e(LOG_TAG, "updateProductUnits failed: productId is not defined");
        }
    }

    /**
     * Validation runs on the fragment's product, not on the chosen line. Only when
     * setOrderItemsWithCheck accepts the units are they copied into productToAdd and forwarded to
     * the host; a rejected value changes nothing else.
     */
    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);

        if(product != null){

            if(product.setOrderItemsWithCheck(units,myActivity)) {

                productToAdd.setOrderItems(units);

                listener.updateProductUnits(productToAdd);
            }
        }else {
            LogCp.e(LOG_TAG, "product is null");
        }

    }


    /**
     * Both field queries are forwarded unchanged to the host listener.
     */
    @Override
    public boolean isFieldHidden(String name, String fieldName, boolean defaultValue) {
        return listener.isFieldHidden(name, fieldName, defaultValue);
    }
    @Override
    public String getFieldFormat(String name, String fieldName) {
        return listener.getFieldFormat(name, fieldName);
    }

    private void setXmlSkinStyles(View view) {

        // Skin colors are converted with rgbaToColor; an empty skin value falls back to the
        // default color resources.
        if(!xmlSkin.getContentIconActive().isEmpty()) {
            activeColor = myActivity.rgbaToColor(xmlSkin.getContentIconActive());
        }else{
            activeColor = myActivity.getResources().getColor(R.color.product_list_default_icon_color_active);
        }

        if(!xmlSkin.getContentIconColor().isEmpty()){
            normalColor = myActivity.rgbaToColor(xmlSkin.getContentIconColor());
        }else{
            normalColor = myActivity.getResources().getColor(R.color.product_list_default_icon_color);
        }

        // The multiline icon uses the same drawable for all three states, with activeColor for the
        // first two and normalColor for the third.
        myActivity.paintStateListDrawable(multiline, myActivity.getResources().getDrawable(R.drawable.ic_multiline),
                myActivity.getResources().getDrawable(R.drawable.ic_multiline),
                myActivity.getResources().getDrawable(R.drawable.ic_multiline),
                activeColor,activeColor,normalColor);

    }

    private void setStyleFromXmlSkinOrderLine( LinearLayout view) {
        ImageView orderLineArrow            = (ImageView) view.findViewById(R.id.orderLineArrow);
        TextView orderLinePrice             = (TextView) view.findViewById(R.id.orderLinePrice);
        TextView orderLineUnits             = (TextView) view.findViewById(R.id.orderLineUnits);
        ImageButton orderLineCartButton     = (ImageButton) view.findViewById(R.id.orderLineCartButton);


        if(!xmlSkin.getModuleProfileColor().isEmpty()){

            // Row background is the module profile color with its alpha scaled by 0.05, giving a
            // faint tint.
            view.setBackgroundColor(AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(),0.05f));
        }

        setH3TextStyle(orderLinePrice);

        setH4TextStyle(orderLineUnits);

        if (!xmlSkin.getContentActionsBgColor().isEmpty()) {
            // Only the action area behind the cart button takes the actions background color.
            view.findViewById(R.id.swipeButtonLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getContentActionsBgColor()));
        }

        // The cart button uses the pressed drawable tinted activeColor, and the normal drawable
        // tinted activeColor and white.
        myActivity.paintStateListDrawable(orderLineCartButton, myActivity.getResources().getDrawable(R.drawable.ic_product_cart_press),
                myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
                activeColor,activeColor,myActivity.getResources().getColor(R.color.white));


        setArrowStyle(orderLineArrow);

    }

    private void setArrowStyle(ImageView view){

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            // The arrow drawable is tinted only when a profile color exists; otherwise it keeps
            // its own color.
            myActivity.paintIcon(view.getDrawable(),AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
    }

    /**
     * H3 color falls back to the H1 color when H3 is empty. The font size is parsed with
     * Float.parseFloat, which throws NumberFormatException on non-numeric skin text. Without a
     * skin font family the bundled regular font is used, and text is uppercased only when the flag
     * is exactly "true".
     */
    protected void setH3TextStyle(TextView view){

        if(!xmlSkin.getContentH3Color().isEmpty()) {
            myActivity.pintarRgbaText(view, xmlSkin.getContentH3Color());
        }else if (!xmlSkin.getContentH1Color().isEmpty()) {
            myActivity.pintarRgbaText(view, xmlSkin.getContentH1Color());
        }

        if(!xmlSkin.getContentH3FontSize().isEmpty()) {
            view.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));
        }

        if(!xmlSkin.getContentH3FontFamily().isEmpty()) {
            myActivity.canviarFont(view, xmlSkin.getContentH3FontFamily());
        }else{
            AppUtils.setFont(view, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }



        if(xmlSkin.getContentH3FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(view, true);
        }

    }


    /**
     * Follows the same order as setH3TextStyle, except that an empty H4 color leaves the text
     * color unchanged with no fallback.
     */
    protected void setH4TextStyle(TextView view){

        if(!xmlSkin.getContentH4Color().isEmpty()) {
            myActivity.pintarRgbaText(view, xmlSkin.getContentH4Color());
        }

        if(!xmlSkin.getContentH4FontSize().isEmpty()) {
            view.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
        }

        if(!xmlSkin.getContentH4FontFamily().isEmpty()) {
            myActivity.canviarFont(view, xmlSkin.getContentH4FontFamily());
        }else{
            AppUtils.setFont(view,"fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }


        if(xmlSkin.getContentH4FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(view, true);
        }

    }

    /**
     * When no view exists yet, the new product is simply stored, and onCreateView builds rows from
     * it later. canBeAddedToCart is not recomputed here.
     */
    public void updateOrderLines(Product productToUpdate) {
        product = productToUpdate;
        if (getView() != null) setMultilines();
    }

    /**
     * The aggregator's number and discount callbacks are ignored; only setUnits has an effect in
     * this dialog.
     */
    @Override
    public void setNumber(float number) {

    }

    @Override
    public void setDiscount(float discount, int RATECODE_OR_GLOBALDISCOUNT) {

    }
}
