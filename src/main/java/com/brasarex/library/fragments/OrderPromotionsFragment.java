/*
 * Shows, in a dialog, the distinct promotions applied to the lines of the listener's order, and
 * hosts a ProductPromotionsListFragment as a child that calls back into this class. onAttach picks
 * the listener, onCreate reads the skin, onCreateDialog styles the window, and onCreateView builds
 * the promotion list before it commits the child. The child's callbacks are answered here:
 * getPromotions returns the built list, and product-info requests open a nested dialog or go to
 * the activity. Field visibility and format queries are passed through to the listener.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class OrderPromotionsFragment extends DialogFragment
    implements ProductPromotionsListFragment.ProductPromotionsListFragmentListener,
        ProductsInfoDialogFragment.ProductInfoFragmentListener
{
    private final static String LOG_TAG = "OrderPromotionsFragment";

    private XMLSkin xmlSkin;
    private OrderPromotionsFragmentListener listener;
    private MyActivity activity;

    /**
     * Empty after onCreate and replaced in onCreateView; getPromotions hands out this same list,
     * not a copy.
     */
    private List<Promotion> promotions;
    /**
     * Last product passed to showProductInfo, returned by getProductReference whatever id is asked
     * for.
     */
    private Product selectedProduct;
    private LinearLayout orderPromoContainer;

    /**
     * Interface for activities to communicate with this Dialog Fragment
     */
    public interface OrderPromotionsFragmentListener {
        /**
         * onCreateView iterates the lines of the returned order, so it must be non-null and have a
         * non-null line list.
         */
        Order getOrder();
        boolean isFieldHidden(String fieldName, String fieldValue, boolean isReadOnly);
        String getFieldFormat(String section, String field);
    }

    public OrderPromotionsFragment() {
        // Required empty public constructor
    }

    /**
     * The skin goes into the arguments so that an instance re-created through the empty
     * constructor still gets it in onCreate.
     */
    public static OrderPromotionsFragment newInstance(XMLSkin xmlSkin) {
        OrderPromotionsFragment fragment = new OrderPromotionsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MyActivity, otherwise this cast throws ClassCastException.
        activity = (MyActivity) context;
        // A parent fragment takes priority over the activity as listener; if the chosen one does
        // not implement the interface, attaching fails with ClassCastException.
        if(getParentFragment() != null) {
            if (getParentFragment() instanceof OrderPromotionsFragmentListener)
                listener = (OrderPromotionsFragmentListener) getParentFragment();
            else throw new ClassCastException(getParentFragment().getClass().toString()
                    + " must implement " + OrderPromotionsFragmentListener.class.toString());
        }else{
            if (context instanceof OrderPromotionsFragmentListener)
                listener = (OrderPromotionsFragmentListener) context;
            else throw new ClassCastException(context.getClass().toString()
                    + " must implement " + OrderPromotionsFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments=getArguments();

        if( arguments != null ) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        }else{
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
        // Before onCreateView runs, getPromotions returns this empty list rather than null.
        promotions = new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.order_promotions_fragment, null, false);

        ColorDrawable backGroundColor = new ColorDrawable(Color.GRAY);
        // Alpha runs from 0 to 255, so 20 gives a gray of about 8% opacity behind the content.
        backGroundColor.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(backGroundColor);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
        // Width and height come from dimension resources, and the window is centred.
        layoutParams.width=getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height=getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity= Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.order_promotions_fragment, container, false);

        orderPromoContainer = (LinearLayout) view.findViewById(R.id.orderPromoContainer);

        // Needs the listener set in onAttach; the list is rebuilt each time the view is created.
        promotions = selectedPromotionsFromOrderLines(listener.getOrder().getLines());

        // The empty view shows only when no order line has a selected promotion with a positive
        // id.
        view.findViewById(R.id.emptyView).setVisibility(promotions.size() > 0 ? View.GONE : View.VISIBLE);

        initPromoFragment();

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPromoFragment(){
        ProductPromotionsListFragment productPromotionsListFragment = ProductPromotionsListFragment.newInstance(xmlSkin, false, true, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace rather than add, so a re-created view holds a single list fragment in the
        // container.
        fragmentTransaction.replace(orderPromoContainer.getId(), productPromotionsListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public List<Promotion> getPromotions() {
        return promotions;
    }

    @Override
    public void setPhotoLayout(boolean typeLayout) {

    }

    @Override
    public boolean getPhotoLayout() {
        // This dialog has no photo layout and no primary product XML; both callbacks return fixed
        // values.
        return false;
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    /**
     * Copies each positive-id promotion once, matched by id, and attaches to it the order lines
     * that use it. A line is skipped if a product with the same product id and the same promotion
     * is already listed. For example, if the copies start with no selected products, lines A
     * (product 1, promo 5), B (product 2, promo 5) and C (product 1, promo 5) give one promotion 5
     * holding A and B. The order line itself is stored as a selected product.
     */
    private List<Promotion> selectedPromotionsFromOrderLines(List<OrderLine> orderLines){
        List<Promotion> promotions = new ArrayList<>();
        for(OrderLine orderLine : orderLines){
            // getPromotionSelected(false) must not return null; lines with an id of 0 or less
            // carry no promotion and are skipped.
            if(orderLine.getPromotionSelected(false).getId() > 0){
                Promotion promotion = new Promotion(orderLine.getPromotionSelected(false));
                boolean promotionIsInList = false;
                // Linear scan by id, so an order with n promoted lines costs up to n comparisons
                // per line.
                for(Promotion auxPromotion : promotions)
                    if(promotion.getId() == auxPromotion.getId())
                        promotionIsInList=true;
                if(!promotionIsInList)
                    promotions.add(promotion);
                boolean productIsInList=false;
                for(Promotion auxPromotion : promotions){
                    for(Product selectedProduct : auxPromotion.getSelectedProducts()){
                        if((selectedProduct.getProductId() == orderLine.getProductId()) &&
                                (promotion.getId() == selectedProduct.getPromotionSelected(false).getId()))
                            productIsInList=true;
                    }
                    // Only the promotion whose id matches this line's promotion receives the line.
                    if(!productIsInList && (auxPromotion.getId() == orderLine.getPromotionSelected(false).getId()))
                        auxPromotion.getSelectedProducts().add(orderLine);
                }
            }
        }
        return promotions ;
    }

    @Override
    public void selectedPromotion(Promotion selectedPromotion) {

    }

    @Override
    public void cancelSelectPromotion() {

    }

    @Override
    public void showProductInfo(Product product) {
        // Stored first so getProductReference can return it to the info dialog once it asks.
        selectedProduct = product;
        LogCp.d(LOG_TAG,"Showing product reference info dialog");
        // On a larger screen the info opens as a nested dialog in the child manager; on a handset
        // the activity navigates to the product reference.
        if( !activity.isHandset() ) {
            LogCp.d(LOG_TAG,"Showing product info: "+product.getName());
            ProductsInfoDialogFragment productInfoDialogFragment = ProductsInfoDialogFragment.newInstance(false, false, xmlSkin, 0);
            productInfoDialogFragment.show(getChildFragmentManager(), "ProductsInfoDialogFragment");
        }else{
            LogCp.d(LOG_TAG,"Showing product view reference: "+product.getName());
            activity.goToProductReference(product, 0);
        }
    }

    @Override
    public Product getProductReference(int productId) {
        return selectedProduct;
    }

    @Override
    public boolean hasModule(String moduleName) {
        return false;
    }

    @Override
    public void updateProductUnits(Product product, boolean isIncrement) {
    }

    @Override
    public ProductPrimary getProductPrimary() {
        // A new, empty ProductPrimary on every call.
        return new ProductPrimary();
    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean IsOrdersEdition) {
        // Delegated unchanged to the listener, so the host's field rules apply inside the
        // promotion list too.
        return listener.isFieldHidden(section, field, IsOrdersEdition);
    }

    @Override
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section,field);
    }

    private void setXmlSkinStyles(View view){
        // Only the orders main colour resource is applied; no skin values are read here.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.orders_main_color));
    }
}
