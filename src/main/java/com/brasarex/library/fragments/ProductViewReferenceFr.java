/*
 * Shows one catalog product in a popup dialog whose ViewPager holds an information tab and a
 * general tab, plus a characteristics tab when XML attributes exist and an order lines tab when
 * the product is a reference and the ORDERS_MULTILINE module is on. onAttach resolves the
 * listener, and onCreate reads the skin, product and start section from the arguments, then asks
 * that listener to load the primary product. The loaded primary comes back through
 * setPrimaryProduct, which swaps in the matching reference and pushes it to every tab through the
 * adapter. Order changes arrive through notifyItemChanged, which updates the product's quantities,
 * stocks and reference order lines, then refreshes the visible tabs.
 */
package com.brasarex.library.fragments;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.HandsetTabLayout;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ProductViewReferenceFr extends DialogFragment implements ProductViewDynamicInformation.ProductViewDynamicInformationListener, CatalogAsyncTask.CatalogAsyncTaskListener,
        ProductReferenceOrderLinesFr.ProductReferenceOrderLinesFrListener, ProductInfoGeneralFragment.ProductInfoGeneralFragmentListener {

    private static final String LOG_TAG = "ProductViewReferenceFr";
    private Product product;
    /**
     * Starts as an empty object so getProductPrimary never returns null before setPrimaryProduct
     * has run.
     */
    private ProductPrimary productPrimary = new ProductPrimary();
    private MyActivity activity;
    private ViewPagerAdapter adapter;
    private XMLSkin xmlSkin;
    /**
     * Value 16 opens the order lines tab; any other value keeps the first tab.
     */
    private int initialSection;
    private ProductViewReferenceFrListener listener;

    private ViewPager viewPager;
    private HandsetTabLayout tabLayout;

    /**
     * Implemented by the parent fragment when nested, otherwise by the host activity; field
     * visibility, formats, unit updates and primary loading are all delegated to it.
     */
    public interface ProductViewReferenceFrListener{
        boolean isFieldHidden(String tabId, String fieldId, boolean defaultValue);
        String getFieldFormat(String tabId, String fieldId);
        void updateProductUnits(Product product);
        void getPrimaryProductAsyncTask(int productPrimaryId);
    }


    /**
     * All three values travel as arguments, so they survive the fragment being recreated; onCreate
     * reads them back under the same keys.
     */
    public static ProductViewReferenceFr newInstance(XMLSkin xmlSkin, Product product, int initialSection) {
        ProductViewReferenceFr fragment = new ProductViewReferenceFr();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putSerializable("product", product);
        arguments.putInt("intentExtraInitialSection", initialSection);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity, which later calls
        // such as hasModule, getCode and getProgressDialog depend on.
        this.activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener, and whichever one is
        // chosen must implement the interface or attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductViewReferenceFrListener) {
                listener = (ProductViewReferenceFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProductViewReferenceFrListener.class.toString());
            }
        } else {
            if (context instanceof ProductViewReferenceFrListener) {
                listener = (ProductViewReferenceFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProductViewReferenceFrListener.class.toString());
            }
        }
        // Resetting to 0 makes 0 the default used by getInt in onCreate when the argument is
        // missing.
        initialSection = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        this.product = (Product) arguments.getSerializable("product");
        initialSection = arguments.getInt("intentExtraInitialSection", initialSection);
        // the primary product (series, prices for the active client) arrives in setPrimaryProduct
        refresh();
    }

    /**
     * Builds a title-less dialog on a grey background with alpha 20 out of 255, centred and sized
     * from the popup width and height dimensions; touching outside closes it and the soft keyboard
     * starts hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.product_view_reference_fr, null, false);
        ColorDrawable backgroundColor = new ColorDrawable(Color.GRAY);
        backgroundColor.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(backgroundColor);
        dialog.getWindow().setContentView(rootView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Order matters: the XML attributes must be resolved before setupViewPager, which adds the
     * characteristics tab only when they are non-empty; the adapter must exist before the tab
     * layout links to the pager and before goToInitialSection looks for a tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_view_reference_fr, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (HandsetTabLayout) view.findViewById(R.id.tabs);
        initAttributesFromXml();
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(activity, viewPager, xmlSkin);
        goToInitialSection();
        return view;
    }

    /**
     * Has no effect when no order lines tab was added, since goToOrderLines finds nothing to
     * select.
     */
    private void goToInitialSection() {
        // 16: open directly on the order lines tab
        if(initialSection == 16) {
            goToOrderLines();
        }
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

    /**
     * Parses the file named after the primary id, for example primary 42 gives "42.xml", for the
     * activity's code and catalog. Only when the product has no attributes yet does it take the
     * attributes of the reference with the same product id and append the primary-level
     * attributes. If no reference matches, the list stays empty and the characteristics tab is not
     * added.
     */
    private void initAttributesFromXml() {
        ParserProductSax parserProductSax = new ParserProductSax();
        XMLProduct parsedProduct = parserProductSax.parseProduct(activity, product.getProductPrimaryId() + ".xml", activity.getCode(), activity.getCatalog());
        if(product.getAttributesXML().isEmpty()) {
            for(ProductReference productReference : parsedProduct.getProductReferences()) {
                if(productReference.getProductId() == product.getProductId()) {
                    product.setAttributesXML(productReference.getAttributes());
                    product.getAttributesXML().addAll(parsedProduct.getAttributes());
                    break;
                }
            }
        }

    }

    /**
     * Tabs are added in a fixed order, but their indices shift when optional tabs are left out,
     * for example order lines sits at index 2 when characteristics is missing; this is why
     * goToOrderLines searches by type.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(ProductViewDynamicInformation.newInstance(xmlSkin, new XMLProductSkin(), product), getString(R.string.information));
        adapter.addFragment(ProductInfoGeneralFragment.newInstance(product, xmlSkin), getString(R.string.product_info_left_tab));
        if (!product.getAttributesXML().isEmpty()) {
            adapter.addFragment(ProductInfoCharacteristicsFragment.newInstance(product, xmlSkin), getString(R.string.product_info_right_tab));
        }

        if(product.isReference() && activity.hasModule("ORDERS_MULTILINE")) {
            adapter.addFragment(ProductReferenceOrderLinesFr.newInstance(xmlSkin, product), getString(R.string.order_lines));
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * For each incoming line with this product's id, copies the order item count, stock quantity
     * and stocks onto the product. Visible tabs are notified even when no line matched.
     */
    public void notifyItemChanged(List<OrderLine> orderLines) {
        for(OrderLine orderLine : orderLines) {
            if(product.getProductId() == orderLine.getProductId()) {
                product.setOrderItems(orderLine.getOrderItems());
                if(product.isReference() && activity.hasModule("ORDERS_MULTILINE")) {
                    // The cast relies on isReference() being true only for ProductReference
                    // instances.
                    updateProductReferenceOrderLine(orderLine, (ProductReference) product);
                }
                product.setStockQuantity(orderLine.getStockQuantity());
                product.setStocks(orderLine.getStocks());
            }
        }
        notifyFragmentDataSetChanged(orderLines);
    }

    private void updateProductReferenceOrderLine(OrderLine orderLine, ProductReference product) {
        if (orderLine.getOrderLineId() != 0) {
            List<OrderLine> outdatedOrderLines = new ArrayList<>();
            boolean exists = false;
            for(OrderLine currentOrderLine : product.getOrderLines()) {
                if(currentOrderLine.getOrderLineId() == orderLine.getOrderLineId()) {
                    exists = true;
                    if(orderLine.getOrderItems() != 0) {
                        currentOrderLine.setOrderItems(orderLine.getOrderItems());
                    } else {
                        outdatedOrderLines.add(currentOrderLine);
                    }
                }
            }
            if(!exists) {
                product.getOrderLines().add(orderLine);
            }
            // Removal happens after the loop so the list is not changed while it is being
            // iterated, which would throw ConcurrentModificationException.
            if(!outdatedOrderLines.isEmpty()) {
                product.getOrderLines().removeAll(outdatedOrderLines);
            }
        }
    }

    /**
     * Only visible tabs are updated here, and the characteristics tab is not handled, so hidden
     * tabs keep their old data until refreshData or a recreation.
     */
    public void notifyFragmentDataSetChanged(List<OrderLine> orderLines) {
        for(Fragment fragment : adapter.getFragmentList()) {
            if(fragment.isVisible() && fragment instanceof ProductViewDynamicInformation) {
                ((ProductViewDynamicInformation)fragment).notifyDataSetChanged(orderLines);
            } else if(fragment.isVisible() && fragment instanceof ProductInfoGeneralFragment) {
                ((ProductInfoGeneralFragment)fragment).updateProductInfo();
            } else if(fragment.isVisible() && fragment instanceof ProductReferenceOrderLinesFr) {
                ((ProductReferenceOrderLinesFr)fragment).updateProductInfo();
            }
        }
    }

    /**
     * The primary is stored even when no reference matches, but the product and the tabs change
     * only on a match. The matching instance replaces the current product and takes over its XML
     * attributes, so the characteristics parsed in initAttributesFromXml are kept.
     */
    public void setPrimaryProduct(ProductPrimary productPrimary) {
        this.productPrimary = productPrimary;
        for(Product product : productPrimary.getProductReferences()) {
            if(product.getProductId() == this.product.getProductId()) {
                List<Attribute> attributesXML = this.product.getAttributesXML();
                this.product = product;
                this.product.setAttributesXML(attributesXML);
                refreshContent();
                break;
            }
        }
    }

    private void refreshContent() {
        adapter.refreshData(product);
    }

    @Override
    public void goToReferences() {

    }

    /**
     * Asynchronous: the result comes back later through setPrimaryProduct. The listener must
     * already be set by onAttach.
     */
    public void refresh() {
        listener.getPrimaryProductAsyncTask(product.getProductPrimaryId());
    }


    @Override
    public ProductPrimary getProductPrimary() {
        return productPrimary;
    }

    /**
     * Does nothing if the activity has no progress dialog or it is already showing; dismissLoading
     * guards the opposite case the same way.
     */
    @Override
    public void showLoading() {
        if(activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing()) {
            activity.getProgressDialog().show();
        }
    }

    @Override
    public void dismissLoading() {
        if(activity.getProgressDialog() != null && activity.getProgressDialog().isShowing()) {
            activity.getProgressDialog().dismiss();
        }
    }

    /**
     * Always reports page 0, whichever tab is selected.
     */
    @Override
    public int getCurrentPage() {
        return 0;
    }

    /**
     * Reloads the primary product, so prices and series follow the client change.
     */
    public void clientDeactivated() {
        refresh();
    }

    /**
     * Clears the order item count and rebuilds the pages; because getItemPosition returns
     * POSITION_NONE, every page is treated as changed.
     */
    public void orderDeactivated() {
        product.setOrderItems(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateProductUnits(Product product) {
        listener.updateProductUnits(product);
    }

    /**
     * Selects the last order lines tab found in the list; if none exists, the current page stays.
     */
    @Override
    public void goToOrderLines() {
        for(int i = 0; i < adapter.getFragmentList().size(); i++) {
            if(adapter.getFragmentList().get(i) instanceof ProductReferenceOrderLinesFr) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public boolean isFieldHidden(String tabId, String fieldId, boolean defaultValue) {
        return listener.isFieldHidden(tabId, fieldId, defaultValue);
    }

    @Override
    public String getFieldFormat(String tabId, String fieldId) {
        return listener.getFieldFormat(tabId, fieldId);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in one always matches index i
     * in the other; addFragment is the only place that grows them.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged treat every page as changed rather
         * than keeping cached positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        private List<Fragment> getFragmentList() {
            return mFragmentList;
        }

        /**
         * Unlike notifyFragmentDataSetChanged, this pushes the product to every tab by type
         * whether or not it is visible, then forces the pages to refresh.
         */
        public void refreshData(Product product) {
            for (Fragment fragment : mFragmentList) {
                if (fragment instanceof ProductViewDynamicInformation) {
                    ((ProductViewDynamicInformation) fragment).setProduct(product);
                } else if (fragment instanceof ProductInfoGeneralFragment) {
                    ((ProductInfoGeneralFragment) fragment).updateProductInfo(product);
                } else if(fragment instanceof ProductInfoCharacteristicsFragment) {
                    ((ProductInfoCharacteristicsFragment) fragment).setProduct(product);
                } else if(fragment instanceof ProductReferenceOrderLinesFr) {
                    ((ProductReferenceOrderLinesFr)fragment).updateOrderLines(product);
                }
            }
            notifyDataSetChanged();
        }
    }
}
