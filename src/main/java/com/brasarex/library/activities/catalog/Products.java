/*
 * Lists catalog products, pairing a product list fragment (handset or tablet variant) with an
 * attribute filter fragment in the right sliding menu, both built on the inherited productsFilter.
 * onCreate builds the family tree, preselects any family passed in the intent and can override the
 * list view type; onCreateActivity then creates the fragments. Search results, totals and
 * attribute filters arrive through overridden callbacks and are forwarded to whichever fragment is
 * visible, while client, warehouse and price list changes rerun the search. A new intent either
 * rebuilds the activity or changes list view and ordering in place, leaving the list refresh to
 * onPostResume through the gs refresh flag.
 */
package com.brasarex.library.activities.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.ProductAttributesFragment;
import com.brasarex.library.fragments.ProductFragment;
import com.brasarex.library.fragments.ProductFragmentHandset;
import com.brasarex.library.fragments.ProductFragmentTablet;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.OrderByItem;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.ProductConfigurations;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductsListViewType;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class Products extends CatalogActivity implements ProductFragment.ProductFragmentListener,
        ProductAttributesFragment.ProductAttributesFragmentListener{

    private final static String LOG_TAG = "Products";
    /**
     * Holds the intent family's name, or the default products string when no family is passed.
     */
    protected String familyName;
    private Family mainFamily;
    private ProductFragment productFragment;
    private ProductAttributesFragment productAttributesFragment;

    /**
     * Title captured at creation; applyProductsFilter restores it whenever no family filter is
     * active.
     */
    private String initialActionBarTitle;

    /**
     * Set while a list view change from a new intent or configuration is in progress and cleared
     * when product results arrive; while true, performSearchOnFragmentCreated returns false so the
     * newly created view fragment does not start a search of its own.
     */
    private boolean changingListViewFromNewIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.products);
        initialActionBarTitle = actionBarTitle;

        // A fresh start parses the family tree from gs; after recreation an empty Family is used
        // instead.
        if (savedInstanceState == null) {
            mainFamily = FamilyParser.parseParentFamilyFromObjCategories(gs.getMainFamilies(), true);
        } else {
            mainFamily = new Family();
        }

        if( getIntent() != null && getIntent().hasExtra("familyIntentExtra")) {
            Family family = (Family) getIntent().getSerializableExtra("familyIntentExtra");
            String familyId  = String.valueOf(family.getId());
            familyName  = family.getName();

            // A blank display type keeps the inherited listView; otherwise the family's own
            // display type wins.
            if(!family.getDisplayProducts().trim().isEmpty()) {
                listView = family.getDisplayProducts();
            }

            LogCp.d(LOG_TAG, "Entering with family_id: " + familyId + ". Updating productsFilter");
            // The id goes through String and back to Integer, e.g. id 12 becomes "12" and then 12,
            // and marks that family as selected in the tree before the tree becomes the family
            // filter.
            mainFamily.setIsSelectedRecursive(Integer.valueOf(familyId), true, true);
            productsFilter.setFamilyFilter(mainFamily);
        }
        else {
            familyName = getString(R.string.sliding_menu_products);
        }

        gs.setRefreshProductsList(false);
        changingListViewFromNewIntent = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Moving from a family-specific intent to one without a family rebuilds the activity so
        // the family preselection is dropped; otherwise list view and order-by are adjusted in
        // place and, if anything changed, a list refresh is flagged for onPostResume.
        if(getIntent().hasExtra("familyIntentExtra") && !intent.hasExtra("familyIntentExtra")) {
            setIntent(intent);
            LogCp.d(LOG_TAG, "Refreshing activity...");
            refreshActivity();
        }
        else {
            if (updateOnNewIntent(intent)) {
                gs.setRefreshProductsList(true);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // A pending filter change takes precedence because applyProductsFilter already reruns the
        // search; the refresh flag is cleared afterwards in every case so the refresh happens
        // once.
        if (productsFilter.isHasChanged()) {
            productsFilter.setHasChanged(false);
            LogCp.d(LOG_TAG, "onPostResume - filters updated while activity on background - refreshing products...");
            applyProductsFilter();
        } else if (gs.isRefreshProductsList()) {
            if (productFragment != null && productFragment.isVisible()) {
                LogCp.d(LOG_TAG, "onPostResume - active element updated while activity on background - refreshing products...");
                productFragment.performSearch();
            }
        }

        gs.setRefreshProductsList(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        LogCp.d(LOG_TAG, "Init fragments");
        initFragments();
    }

    private void initFragments() {

        productAttributesFragment = ProductAttributesFragment.newInstance(xmlSkin, mainFamily, productsFilter);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.sliding_menu_frame_right, productAttributesFragment);

        // The handset fragment gets only filter and view type; the tablet fragment also receives
        // the order-by option strings and a null final argument.
        if(isHandset()) {
            productFragment = ProductFragmentHandset.newInstance(xmlSkin, productsFilter, listView);
        } else {
            productFragment = ProductFragmentTablet.newInstance(xmlSkin, productsFilter, OrderByItem.getOrderByItemsStrings(this), listView, null);
        }

        fragmentTransaction.replace(R.id.productContainerFragment, productFragment);
        // Both replacements go into one transaction, so the filter menu and product list are
        // installed together.
        fragmentTransactionCommit(fragmentTransaction);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void configureSecondarySlidingMenu() {
        actionBarHandler.configureSecondarySlidingMenu();
    }

    @Override
    public boolean hasMoreButtonEnabled() {
        // The more button is enabled unless the "advanced_filters" section is configured as
        // hidden.
        return !moduleConfigurations.isSectionHidden("advanced_filters", false);
    }

    @Override
    public boolean areFiltersApplied() {
        return productsFilter.isFiltered();
    }

    @Override
    public void moreButtonEvent(ImageButton buttonMore) {
        super.moreButtonEvent(buttonMore);
        actionBarHandler.toggleSecondaryMenu();
    }

    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "Order deactivated, updating products");
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.resetProductOrderUnits();
        }
    }

    @Override
    public void resultActivatePriceList(boolean isManual) {
        super.resultActivatePriceList(isManual);
        // Only a manual price list change reruns the search; other activations just run the base
        // handling.
        if(isManual) {
            LogCp.d(LOG_TAG, "Active price list changed manually, updating products");
            if (productFragment != null && productFragment.isVisible()) {
                productFragment.performSearch();
            }
        }
    }

    @Override
    public void resultActivateWarehouse(List<Warehouse> list) {
        // A warehouse activation reruns the search so the list reflects the new warehouse.
        super.resultActivateWarehouse(list);
        LogCp.d(LOG_TAG, "Order deactivated, updating products");
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.performSearch();
        }
    }

    @Override
    public void clientActivated() {
        super.clientActivated();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "Client deactivated, updating products");
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.performSearch();
        }
    }

    @Override
    protected void livePriceListUpdated() {
        super.livePriceListUpdated();
        LogCp.d(LOG_TAG, "Live price list updated, updating products");
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.performSearch();
        }
    }

    /**
     * Returns true when either the list view or the order-by changed. Example: extra "grid" while
     * listView is "list" switches the view; an empty extra falls back to the configured default
     * view; a non-empty extra equal to listView changes nothing. Order-by is checked in every
     * case. listView itself is not assigned here, only in onCreate and listViewChanged.
     */
    private boolean updateOnNewIntent(Intent intent) {
        boolean updatedListViewFromNewIntent = false;
        boolean updatedListViewFromConfigurations = false;
        boolean updatedOrderBy = false;
        if(!intent.getStringExtra("intentExtraListView").isEmpty() &&
                !listView.equalsIgnoreCase(intent.getStringExtra("intentExtraListView"))) {
            changeListView(intent.getStringExtra("intentExtraListView"));
            updatedListViewFromNewIntent = true;
        }
        else if(intent.getStringExtra("intentExtraListView").isEmpty()) {
            updatedListViewFromConfigurations = updateListViewFromConfigurations();
        }

        updatedOrderBy = updateOrderByFromConfigurations();

        return updatedListViewFromNewIntent || updatedListViewFromConfigurations || updatedOrderBy;
    }

    /**
     * Grid types are matched first via ProductsListViewType.isGrid; the other names are compared
     * case-insensitively, and any unrecognised name falls back to the list fragment.
     */
    private void changeListView(String newListView) {
        changingListViewFromNewIntent = true;
        if(ProductsListViewType.isGrid(newListView)) {
            productFragment.changeFragment(ProductFragment.PRODUCT_GRID_FRAGMENT);
        }
        else if(newListView.equalsIgnoreCase("list")){
            productFragment.changeFragment(ProductFragment.PRODUCT_LIST_FRAGMENT);
        }
        else if(newListView.equalsIgnoreCase("coverflow")){
            productFragment.changeFragment(ProductFragment.PRODUCT_COVERFLOW_FRAGMENT);
        }
        else if(newListView.equalsIgnoreCase("sheet")){
            productFragment.changeFragment(ProductFragment.PRODUCT_SINGLE_FRAGMENT);
        }else{
            productFragment.changeFragment(ProductFragment.PRODUCT_LIST_FRAGMENT);
        }
    }

    private boolean updateListViewFromConfigurations() {
        // Example: a default of "list" while listView is "LIST" counts as unchanged, because the
        // comparison ignores case.
        String defaultViewType = ProductConfigurations.getDefaultViewType(this);

        if(!listView.equalsIgnoreCase(defaultViewType)) {
            changeListView(defaultViewType);
            return true;
        }
        else {
            return false;
        }
    }

    private boolean updateOrderByFromConfigurations() {
        String oldOrderBy = productsFilter.getOrderBy();
        String newOrderBy = productsFilter.getOrderByFromConfig(this);
        // Only a case-insensitive difference between the filter's current order-by and the
        // configured one pushes a new order to the fragment.
        if(!oldOrderBy.equalsIgnoreCase(newOrderBy)) {
            changeOrderBy(newOrderBy);
            return true;
        }
        else {
            return false;
        }
    }

    private void changeOrderBy(String orderBy) {
        productFragment.updateOrderBy(orderBy);

    }

    @Override
    public void setPrimaryProducts(List<BrasaRexObject> resultList) {
        super.setPrimaryProducts(resultList);
        // Results have arrived, so any pending view change is over and later fragment creations
        // may search again.
        changingListViewFromNewIntent = false;

        if(productFragment!=null && productFragment.isVisible()) {
            // Family attribute filters are only reloaded for a non-paginated load; pagination
            // results only extend the list.
            if(!productFragment.isPagination()) {
                if (productAttributesFragment != null && productAttributesFragment.isVisible()) {
                    productAttributesFragment.getFamilyFilters();
                }
            }
            productFragment.loadList(resultList);
        }
    }

    @Override
    public void setTotalPrimaryProductsResult(int totalResults) {
        super.setTotalPrimaryProductsResult(totalResults);
        LogCp.d(LOG_TAG, "Total results: " + totalResults);
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.setTotalProductsResult(totalResults);
        }
    }

    @Override
    public void setReferenceProducts(List<BrasaRexObject> resultList) {
        super.setReferenceProducts(resultList);
        // Same handling as setPrimaryProducts, for reference-level results.
        changingListViewFromNewIntent = false;
        if(productFragment!=null && productFragment.isVisible()) {
            if(!productFragment.isPagination()) {
                if (productAttributesFragment != null && productAttributesFragment.isVisible()) {
                    productAttributesFragment.getFamilyFilters();
                }
            }
            productFragment.loadList(resultList);
        }
    }

    @Override
    public void setTotalReferenceProductsResult(int totalResults) {
        super.setTotalReferenceProductsResult(totalResults);
        LogCp.d(LOG_TAG, "Total results: " + totalResults);
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.setTotalProductsResult(totalResults);
        }
    }

    @Override
    public void setAttributeFilters(List<AttributeFilter> attributeFilterList) {
        super.setAttributeFilters(attributeFilterList);
        if(productAttributesFragment!=null && productAttributesFragment.isVisible()) {
            productAttributesFragment.setAttributeFilters(attributeFilterList);
        }
    }

    /**
     * All four filter options (stock, new, reservable, family tree) are offered on this screen.
     */
    @Override
    public boolean showProductsFilterOnlyStock() {
        return true;
    }

    @Override
    public boolean showProductsFilterOnlyNew() {
        return true;
    }

    @Override
    public boolean showProductsFilterOnlyReservable() {
        return true;
    }

    @Override
    public boolean showFamiliesTreeFilter() {
        return true;
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> orderLine, OrderTotals orderTotals, int errorCode){
        super.resultUpdateProductUnits(orderLine, orderTotals, errorCode);
        if (productFragment != null && productFragment.isVisible()) {
            productFragment.updateProductUnits(orderLine);
        }
    }

    @Override
    public void resultUpdateProductUnitsFailed(int errorCode) {
        super.resultUpdateProductUnitsFailed(errorCode);
        if(productFragment!=null && productFragment.isVisible()) {
            productFragment.updateProductUnitsFailed();
        }
    }

    @Override
    public List<AttributeFilter> getAttributeFilters() {
        return productsFilter.getAttributeFilters();
    }

    @Override
    public void closeProductAttributesFragment() {
        actionBarHandler.closeSecondaryMenu();
    }

    @Override
    public void applyProductsFilter() {
        // The search runs first; filtered state, bubble and title are then recomputed from
        // productsFilter.
        if (productFragment != null && productFragment.isVisible()) {
            productFragment.performSearch();
        }

        productsFilter.checkIsFiltered();
        showFilterBubble(productsFilter.isFiltered());

        // With a family filter active the title is blanked; otherwise the title captured at
        // creation is restored.
        if(productsFilter.isFilteredFamilies()) {
            actionBarTitle = "";
        } else {
            actionBarTitle = initialActionBarTitle;
        }
        setTitle(actionBarHandler.getTitleTextView());
    }

    @Override
    public void showFilterBubble(boolean filtered) {
        super.showFilterBubble(filtered);
    }

    @Override
    public void showProductInfoPopup(ProductPrimary product, FragmentManager fm, int index) {
        super.showProductInfoPopup(product, fm, index);
    }

    @Override
    public void goToProduct(ProductPrimary product, FragmentManager fm) {
        // The fragment gives no index, so navigation always starts at 0.
        super.goToProduct(product, fm, 0);
    }

    @Override
    public void getProductsList(Fragment callerFragment, String functionName) {
        // Fragment requests are routed to the base async task with the caller and function name,
        // so results return through the set*Products callbacks above.
        executeAsyncTask(callerFragment, functionName);
    }

    @Override
    public void listViewChanged(String listView) {
        // Keeps listView in step with the fragment, so the next new intent compares against the
        // view actually shown.
        this.listView = listView;
    }

    @Override
    public boolean performSearchOnFragmentCreated() {
        return !changingListViewFromNewIntent;
    }

}
