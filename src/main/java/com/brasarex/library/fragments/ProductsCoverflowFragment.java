/*
 * Shows catalog products as a horizontally paging coverflow and asks its host for more products as
 * the user nears the end. The host is either the parent fragment or the activity, and must
 * implement ProductCoverflowFragmentListener; onAttach resolves which one. onCreateView builds a
 * CoverflowPagerAdapter over the shared products list, and onActivityCreated asks the host to
 * start loading. The host then drives the fragment through showLoading, addProducts and
 * dismissLoading, and isLoading holds back further page requests while a load runs. Callbacks from
 * item and sheet fragments go to the activity or host, and activeProduct records the product the
 * user last acted on so those fragments can read it back.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.VelocityViewPager;
import com.brasarex.library.view.adapters.CoverflowPagerAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductsCoverflowFragment extends Fragment
        implements ProductsCoverflowFragmentItem.ProductsCoverflowFragmentItemListener, ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener, ProductsSheetFragment.ProductsSheetFragmentListener {

    private static final String LOG_TAG = "ProductsCoverflowFragment";

    private static final int PAGE_MARGIN_NOT_FULL = 1;

    private CatalogActivity activity;
    private ProductCoverflowFragmentListener listener;

    private EditText searchEditText;
    private VelocityViewPager coverflowViewPager;
    private CoverflowPagerAdapter coverflowAdapter;
    private TextView emptyCoverflowView;
    private RelativeLayout loadingLayout;

    /**
     * Shared with the adapter, which receives this same instance, so items are appended or cleared
     * in place and then the adapter is notified. Entries are cast to ProductPrimary when read, so
     * only ProductPrimary objects may be added.
     */
    private ArrayList<BrasaRexObject> products;
    /**
     * True between showLoading and dismissLoading; while it is set the scroll listener never calls
     * paginate.
     */
    private boolean isLoading;
    private boolean blockPagination;
    private ProductsSheetFragment productsSheetFragment;
    private XMLSkin xmlSkin;

    /**
     * When true the narrower products_coverflow_margin_not_full dimension is used as the page gap;
     * otherwise products_coverflow_margin_full is used.
     */
    private boolean pageMarginLayout;

    private int totalResults;
    private int currentPage;
    /**
     * Product the user last acted on, set by goToProduct, showProductInfo, showProductInfoPopup
     * and multi-reference addToCartProduct. It stays null until one of those runs, so the getters
     * that read it return null or fail before then.
     */
    private ProductPrimary activeProduct;

    /**
     * Arguments are kept in the Bundle so they survive re-creation of the fragment; onCreateView
     * reads them back under the same keys.
     */
    public static ProductsCoverflowFragment newInstance(XMLSkin xmlSkin, boolean pageMarginLayout) {
        ProductsCoverflowFragment fragment = new ProductsCoverflowFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        // The key name does not describe the value it holds, but it must stay identical to the key
        // read in onCreateView.
        args.putBoolean("intentExtraIsFavoriteFragmentManager", pageMarginLayout);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so setup is done
     * through arguments instead.
     */
    public ProductsCoverflowFragment() {
    }

    /**
     * Inner interface to handle the products from the parent Fragment
     */
    public interface ProductCoverflowFragmentListener {
        void fragmentCreated();

        /**
         * Called by this fragment's scroll listener once the user is within five pages of the end,
         * only when not loading and checkPaginationFinished returns false.
         */
        void paginate();

        void goToProduct(ProductPrimary product, FragmentManager ft);

        boolean checkPaginationFinished();

        void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager ft, int position);

        boolean isHideActions();

        boolean isHideReference();

        boolean isHidePrice();

        boolean isHideAttributes();

        boolean isHideName();

        boolean isFieldHidden(String section, String field, boolean isPortrait);

        String getFieldFormat(String section, String field);

        /**
         * Receives true when the activity has no active order; the second argument is always false
         * here.
         */
        void setActionButtonSelected(boolean isVisible, boolean hasAnimation);
    }

    /**
     * Item and sheet callbacks that need no action in the coverflow are left empty.
     */
    @Override
    public void fragmentCreated() {

    }

    @Override
    public void fragmentDismissed(ProductPrimary productPrimary) {

    }

    /**
     * activeProduct is stored before forwarding so fragments opened by the host can read it
     * through getActiveProduct.
     */
    @Override
    public void goToProduct(ProductPrimary product) {
        LogCp.d(LOG_TAG, "Going to product: " + product.getName());
        activeProduct = product;
        listener.goToProduct(product, getChildFragmentManager());
    }

    @Override
    public void productReferenceSelected(ProductReference currentProductReference, ProductPrimary productPrimary) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is always cast to CatalogActivity, so attaching to any other activity throws
        // ClassCastException here.
        activity = (CatalogActivity) context;
        // A parent fragment takes priority as the listener; the activity is used only when the
        // fragment is not nested. Either way, failing to implement the interface throws at attach
        // time, not at the first callback.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ProductCoverflowFragmentListener))
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductCoverflowFragmentListener.class.toString());
            listener = (ProductCoverflowFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ProductCoverflowFragmentListener))
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProductCoverflowFragmentListener.class.toString());
            listener = (ProductCoverflowFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_coverflow_fragment, container, false);

        Bundle arguments = getArguments();
        // Without arguments xmlSkin stays null and pageMarginLayout stays false, so the full-width
        // margin is applied.
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            pageMarginLayout = arguments.getBoolean("intentExtraIsFavoriteFragmentManager");
        } else {
            LogCp.w(LOG_TAG, "Entering Products Coverflow Fragment without arguments!");
        }

        // A new list is created on each view creation, so products added to an earlier view are
        // not kept.
        products = new ArrayList<>();

        searchEditText = view.findViewById(R.id.productListSearch);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        emptyCoverflowView = view.findViewById(R.id.emptyView);

        coverflowViewPager = view.findViewById(R.id.myviewpager);
        // Must run after the pager is found, because the adapter is built with a reference to the
        // pager.
        loadCoverflow();
        // Keeps three pages on each side of the current one alive, so nearby items are not rebuilt
        // while swiping.
        coverflowViewPager.setOffscreenPageLimit(3);

        LogCp.d(LOG_TAG, "Setting page margin with page margin: " + pageMarginLayout);
        if (pageMarginLayout) {
            coverflowViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.products_coverflow_margin_not_full));
        } else {
            coverflowViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.products_coverflow_margin_full));
        }

        // Relies on loadingLayout already being found above.
        setXmlSkinStyles();

        return view;
    }

    private void loadCoverflow() {
        coverflowAdapter = new CoverflowPagerAdapter(getChildFragmentManager(), coverflowViewPager, products);
        coverflowViewPager.setAdapter(coverflowAdapter);
        coverflowViewPager.setOnPageChangeListener(new VelocityViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int currentPos, float arg1, int arg2) {
                coverflowAdapter.onPageScrolled(currentPos, arg1, arg2);
                // Example with 20 products: the threshold is 15, so scrolling at positions 15 to
                // 19 requests the next page. With an empty list the threshold is -5, so position 0
                // already qualifies. onPageScrolled fires many times during one swipe, so only
                // isLoading, set through showLoading, prevents repeated requests.
                if (currentPos >= products.size() - 5 && !isLoading && !listener.checkPaginationFinished()) {
                    LogCp.d(LOG_TAG, "Coverflow - onPageScrolled - PAGINATE! " + currentPos);
                    listener.paginate();
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // products was just created empty in onCreateView, so normally the else branch runs and
        // fragmentCreated tells the host to start its first search.
        if (products != null && !products.isEmpty()) {
            addProducts(products);
            LogCp.d(LOG_TAG, "List has elements, loading list...");
        } else {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            listener.fragmentCreated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears in place so the adapter keeps the same list reference. It needs the view to exist,
     * because coverflowAdapter is only created in onCreateView.
     */
    public void clearProducts() {
        LogCp.d(LOG_TAG, "Clearing products coverflow...");
        products.clear();
        coverflowAdapter.notifyDataSetChanged(products);
    }

    public void setNoProductsView(boolean isVisible) {
        emptyCoverflowView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        // Set together with the visible spinner so that paging from the scroll listener pauses
        // until dismissLoading clears it.
        isLoading = true;
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Method to add the products to the list
     */
    public void addProducts(List<BrasaRexObject> products) {
        LogCp.d(LOG_TAG, "Adding " + products.size() + " products to the cover");
        // Appends rather than replaces, so each page the host delivers is added after the pages
        // already shown.
        this.products.addAll(products);

        // When this resource is true the action button is left as it is; otherwise its selected
        // state follows whether the activity has no active order.
        if (activity.getResources().getBoolean(R.bool.products_show_actions_when_no_active_order)) {
            //do nothing
        } else {
            listener.setActionButtonSelected(activity.getActiveOrder() == null, false);
        }

        coverflowAdapter.notifyDataSetChanged(this.products);
    }

    /**
     * Refreshes the coverflow items affected by the given order lines
     *
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {
        // An open reference sheet is refreshed first, so the quantities in it match the same order
        // lines.
        if (productsSheetFragment != null && productsSheetFragment.isVisible()) {
            productsSheetFragment.notifyDataSetChanged(orderLines);
        }

        if (activity.getResources().getBoolean(R.bool.products_show_actions_when_no_active_order)) {
            //do nothing
        } else {
            listener.setActionButtonSelected(activity.getActiveOrder() == null, false);
        }

        // A null list, or the RESERVATION module, refreshes every page. Otherwise only pages whose
        // product matches an order line are refreshed.
        if (orderLines != null) {
            if (!activity.hasModule("RESERVATION")) {
                for (OrderLine orderLine : orderLines) {
                    for (int i = 0; i < products.size(); i++) {
                        ProductPrimary prd = (ProductPrimary) products.get(i);
                        // Grouped products match on the primary product id
                        if (prd.isGrouped() && orderLine.getProductId() == prd.getProductId()) {
                            coverflowAdapter.notifyItemChanged(i);
                            // For a grouped match the scan moves on to the next order line. The
                            // break in the reference loop only leaves that loop, so later products
                            // are still checked. Example: line product id 42 matching a reference
                            // of the product at index 3 refreshes page 3 and then keeps scanning
                            // from index 4.
                            break;
                        } else {
                            for (ProductReference productReference : prd.getProductReferences()) {
                                if (orderLine.getProductId() == productReference.getProductId()) {
                                    coverflowAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                coverflowAdapter.notifyDataSetChanged();
            }
        } else {
            coverflowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ********************************UPDATE LIST DISPLAY*************************************
     */

    public void hideActions(boolean ignore, boolean isHide) {
        // Nothing happens before the view exists. Only hiding triggers a refresh; passing isHide
        // false leaves the pages as they are.
        if (coverflowAdapter != null && coverflowViewPager != null) {
            if (isHide) {
                coverflowAdapter.notifyDataSetChanged();
            }
        }
    }

    public void hideReference(boolean ignore, boolean isHide) {
        if (coverflowAdapter != null && coverflowViewPager != null) {
            if (isHide) {
                coverflowAdapter.notifyDataSetChanged();
            }
        }
    }

    public void hidePrice(boolean ignore, boolean isHide) {
        if (coverflowAdapter != null && coverflowViewPager != null) {
            if (isHide) {
                coverflowAdapter.notifyDataSetChanged();
            }
        }
    }

    public void hideAttributes(boolean ignore, boolean isHide) {
        if (coverflowAdapter != null && coverflowViewPager != null) {
            if (isHide) {
                coverflowAdapter.notifyDataSetChanged();
            }
        }
    }

    public void hideName(boolean ignore, boolean isHide) {
        if (coverflowAdapter != null && coverflowViewPager != null) {
            if (isHide) {
                // Unlike the other hide methods, this one passes the current list to the adapter
                // along with the refresh.
                coverflowAdapter.notifyDataSetChanged(products);
            }
        }
    }

    /**
     * ********************************SETTING VIEWS*************************************
     */

    /**
     * Method to apply the skin colour to the loading progress bar
     */
    private void setXmlSkinStyles() {
        // The activity applies its own progress colour to the spinner inside loadingLayout.
        activity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
    }

    /**
     * ********************************LISTENERS*************************************
     */

    @Override
    public void updateProductUnits(Product product, boolean isAddition) {
        activity.updateProductUnits(product);
    }

    @Override
    public void sendProduct(ProductPrimary productPrimary) {
        productPrimary.send(activity);
    }

    @Override
    public void addToCartProduct(ProductPrimary productPrimary) {
        // A single reference or a grouped product goes straight to the cart. Several references
        // open a sheet to choose one, and zero references on a non-grouped product only logs an
        // error.
        if (productPrimary.getProductReferences().size() == 1 || productPrimary.isGrouped()) {
            activity.addToCartProductPrimary(productPrimary, getChildFragmentManager());
        } else if (productPrimary.getProductReferences().size() > 1) {
            LogCp.d(LOG_TAG, "Showing product primary info dialog");
            // Set before the sheet is shown so the sheet can fetch the product through
            // getProductPrimary or getActiveProduct.
            activeProduct = productPrimary;
            // The sheet is kept in a field so notifyDataSetChanged can forward order-line updates
            // to it while it is visible.
            productsSheetFragment = ProductsSheetFragment.newInstance(xmlSkin, true, true, false, ProductsListFragmentAdapter.SELECTOR_MODE_NONE);
            productsSheetFragment.show(getChildFragmentManager(), "ProductsSheetFragment");
        } else {
            LogCp.e(LOG_TAG, "This product has no references!");
        }
    }

    @Override
    public void addToFavorites(ProductPrimary productPrimary) {
        productPrimary.addToFavorites(activity);
    }

    @Override
    public void removeFromFavorites(ProductPrimary productPrimary) {
        productPrimary.removeFromFavorites(activity);
    }

    @Override
    public void showProductInfo(ProductPrimary productPrimary) {
        activeProduct = productPrimary;
        // Uses this fragment's child manager and always position 0.
        listener.showProductInfoPopup(productPrimary, getChildFragmentManager(), 0);
    }

    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }

    @Override
    public boolean hasModule(String module) {
        return activity.hasModule(module);
    }

    @Override
    public Product getProductReference(int position) {
        // Resolved from activeProduct, so a product must have been made active first or this
        // throws NullPointerException.
        return activeProduct.getProductReference();
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    @Override
    public ProductPrimary getProductPrimary(int position) {
        // products is only null before onCreateView, so the empty ProductPrimary is returned only
        // then. A position outside the list throws IndexOutOfBoundsException.
        return (products != null) ? (ProductPrimary) products.get(position) : new ProductPrimary();
    }

    @Override
    public boolean isHideActions() {
        // Visibility flags come from the host so the coverflow pages and the host use the same
        // settings.
        return listener.isHideActions();
    }

    @Override
    public boolean isHideAttributes() {
        return listener.isHideAttributes();
    }

    @Override
    public boolean isHideName() {
        return listener.isHideName();
    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean isPortrait) {
        return listener.isFieldHidden(section, field, isPortrait);
    }

    @Override
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section, field);
    }

    @Override
    public boolean isHideReference() {
        return listener.isHideReference();
    }

    @Override
    public boolean isHidePrice() {
        return listener.isHidePrice();
    }

    /**
     * ********************************OVERRIDE SCROLL FUNCTIONALITY*************************************
     */

    @Override
    public void paginate() {
        //Nothing for this case
    }

    /**
     * The answer comes from the host, which alone knows whether more pages exist.
     */
    @Override
    public boolean checkPaginationFinished() {
        return listener.checkPaginationFinished();
    }

    @Override
    public void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager fragmentManager, int position) {
        // Unlike showProductInfo, the caller's fragment manager and position are passed on
        // unchanged.
        activeProduct = productPrimary;
        listener.showProductInfoPopup(productPrimary, fragmentManager, position);
    }


}
