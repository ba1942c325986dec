/*
 * Shows the user's favorite lists and the products in the active list, with a right-hand sliding
 * panel for attribute filters. onCreateActivity calls getFavorites, which starts an async task.
 * Its result arrives in setFavoriteLists, which stores the lists, picks the active one and then
 * calls initFragments to build or refresh the fragments. Tablets show the product fragment at
 * once. Handsets first show the list manager and push the product fragment from viewFavoriteList.
 * The shared productsFilter drives every product search, and results of list create, save and
 * delete reach the fragments as bus events.
 */
package com.brasarex.library.activities.catalog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.FavoritesManagerFragment;
import com.brasarex.library.fragments.ProductAttributesFragment;
import com.brasarex.library.fragments.ProductFragment;
import com.brasarex.library.fragments.ProductFragmentHandset;
import com.brasarex.library.fragments.ProductFragmentTablet;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OrderByItem;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends CatalogActivity implements ProductFragment.ProductFragmentListener, ProductAttributesFragment.ProductAttributesFragmentListener, FavoritesManagerFragment.FavoritesManagerFragmentListener {
    private static final String LOG_TAG = "Favorites";

    /**
     * Replaced by reference in each setFavoriteLists call. It starts as an empty list, so it is
     * never null when handed to fragments or bus events.
     */
    private List<FavoriteList> favoriteLists;
    /**
     * Holds the list passed to saveFavoriteList while that request is pending and is exposed
     * through getToSave. It is reset to null when a save or new-list result arrives.
     */
    private FavoriteList toSave;

    /**
     * Created in initFragments on tablets, or lazily in viewFavoriteList on handsets. Every
     * callback checks that it is non-null and visible before forwarding to it.
     */
    private ProductFragment productFragment;
    private ProductAttributesFragment productAttributesFragment;
    private FavoritesManagerFragment favoritesManagerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        // Without this extra, listView keeps the value inherited from the parent activity.
        if (getIntent() != null && getIntent().hasExtra("intentExtraListView")) {
            listView = getIntent().getStringExtra("intentExtraListView");
            LogCp.d(LOG_TAG, "Entering with listView type: " + listView);
        }

        // Clearing both flags here means the first onPostResume refreshes only if something sets
        // them after creation. The initial load already comes from onCreateActivity.
        gs.setRefreshFavoritesList(false);
        gs.setRefreshFavoritesManager(false);

        favoriteLists = new ArrayList<>();
    }

    @Override
    protected ModuleConfigurations initModuleConfigurations() {
        return Configurations.newInstance(this, "FAVORITES");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // At most one refresh runs per resume, in priority order. Reloading the lists also
        // reselects the active list and searches again, so it covers a filter change. After the
        // chain, all three flags are reset, including those of branches that were skipped.
        if (gs.isRefreshFavoritesManager()) {
            LogCp.d(LOG_TAG, "onPostResume - active favorite list created while activity on background - refreshing favorites...");
            getFavorites();
        } else if (productsFilter.isHasChanged()) {
            LogCp.d(LOG_TAG, "onPostResume - filters updated while activity on background - refreshing products...");
            applyProductsFilter();
        } else if (gs.isRefreshFavoritesList()) {
            // On handsets, while the manager fragment is shown, the product fragment is not
            // visible, so no search runs.
            if (productFragment != null && productFragment.isVisible()) {
                LogCp.d(LOG_TAG, "onPostResume - favorite list updated while activity on background - refreshing...");
                productFragment.performSearch();
            }
        }
        gs.setRefreshFavoritesManager(false);
        gs.setRefreshFavoritesList(false);
        productsFilter.setHasChanged(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        // Fragments are not built here; they are built only once the async result reaches
        // setFavoriteLists.
        getFavorites();
    }

    /**
     * Runs after every favorites load. The first call creates the fragments and adds them to the
     * transaction. Later calls post the new lists on the bus to the existing fragment instead. The
     * attribute fragment is created only once, from the logical family parsed out of the main
     * families. The transaction is committed even when nothing was added to it.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (productAttributesFragment == null) {
            Family logicalFamily = FamilyParser.parseParentFamilyFromObjCategories(gs.getMainFamilies(), true);
            productAttributesFragment = ProductAttributesFragment.newInstance(xmlSkin, logicalFamily, productsFilter);
            ft.replace(R.id.sliding_menu_frame_right, productAttributesFragment);
        }

        if (!isHandset()) {
            if (productFragment == null) {
                // On tablets the product fragment receives the favorite lists directly and fills
                // the main container.
                productFragment = ProductFragmentTablet.newInstance(xmlSkin, productsFilter, OrderByItem.getOrderByItemsStrings(this), listView, favoriteLists);
                ft.replace(R.id.productContainerFragment, productFragment);
            } else {
                GlobalState.getBus().post(new Events.UpdateFavoriteListsListResult(favoriteLists));
            }
        } else {
            if (favoritesManagerFragment == null) {
                // On handsets the main container first holds the list manager, and products appear
                // only after viewFavoriteList.
                favoritesManagerFragment = FavoritesManagerFragment.newInstance(xmlSkin, favoriteLists, false);
                ft.replace(R.id.productContainerFragment, favoritesManagerFragment);
            } else {
                GlobalState.getBus().post(new Events.UpdateFavoriteListsListResult(favoriteLists));
            }
        }

        fragmentTransactionCommit(ft);
    }

    public void getFavorites() {
        LogCp.d(LOG_TAG, "Getting favorites...");
        // A null fragment and the operation name select the task. The loaded lists come back
        // through setFavoriteLists.
        executeAsyncTask(null, "getFavorites");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void configureSecondarySlidingMenu() {
        actionBarHandler.configureSecondarySlidingMenu();
    }

    @Override
    public boolean hasMoreButtonEnabled() {
        // The "more" button is enabled unless the module configuration hides the
        // "advanced_filters" section.
        return !moduleConfigurations.isSectionHidden("advanced_filters", false);
    }

    @Override
    public boolean areFiltersApplied() {
        return productsFilter.isFiltered();
    }

    @Override
    public void moreButtonEvent(ImageButton moreButton) {
        super.moreButtonEvent(moreButton);
        // Toggles the right sliding menu, which holds the attribute filter fragment.
        actionBarHandler.toggleSecondaryMenu();
    }

    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "Order deactivated, updating products");
        if (productFragment != null && productFragment.isVisible())
            productFragment.resetProductOrderUnits();
    }

    @Override
    public void resultActivatePriceList(boolean priceListChanged) {
        super.resultActivatePriceList(priceListChanged);

        // The product search runs again only when the active price list actually changed.
        if (priceListChanged) {
            LogCp.d(LOG_TAG, "Active price list changed manually, updating products");
            if (productFragment != null && productFragment.isVisible())
                productFragment.performSearch();
        }
    }

    @Override
    public void resultActivateWarehouse(List<Warehouse> results) {
        super.resultActivateWarehouse(results);
        if (productFragment != null && productFragment.isVisible())
            productFragment.performSearch();
    }

    @Override
    public void clientActivated() {
        super.clientActivated();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "Client deactivated, updating favorites");
        // Reloading the lists reselects the active list and reruns the product search through
        // setFavoriteLists.
        getFavorites();
    }

    @Override
    public void getProductsList(Fragment fragment, String what) {
        // Fragments request products through their listener. The operation name and the requesting
        // fragment go straight to the async task.
        executeAsyncTask(fragment, what);
    }

    @Override
    public void setPrimaryProducts(List<BrasaRexObject> catalogObjects) {
        super.setPrimaryProducts(catalogObjects);
        if (productFragment != null && productFragment.isVisible()) {
            // Attribute filters are reloaded only for a fresh result set, not a later page, and
            // only while the side panel is visible. Then the products are loaded.
            if (!productFragment.isPagination() && (productAttributesFragment != null && productAttributesFragment.isVisible())) {
                productAttributesFragment.getFamilyFilters();
            }
            productFragment.loadList(catalogObjects);
        }
    }

    @Override
    public void setTotalPrimaryProductsResult(int totalResults) {
        super.setTotalPrimaryProductsResult(totalResults);
        LogCp.d(LOG_TAG, "Total results: " + totalResults);
        if (productFragment != null && productFragment.isVisible())
            productFragment.setTotalProductsResult(totalResults);
    }

    @Override
    public void setReferenceProducts(List<BrasaRexObject> catalogObjects) {
        super.setReferenceProducts(catalogObjects);
        if (productFragment != null && productFragment.isVisible()) {
            // Same rule as for primary products: filters are refreshed only for non-paginated
            // results while the panel is visible.
            if (!productFragment.isPagination() && (productAttributesFragment != null && productAttributesFragment.isVisible())) {
                productAttributesFragment.getFamilyFilters();
            }
            productFragment.loadList(catalogObjects);
        }
    }

    @Override
    public void setTotalReferenceProductsResult(int totalResults) {
        super.setTotalReferenceProductsResult(totalResults);
        LogCp.d(LOG_TAG, "Total results: " + totalResults);
        if (productFragment != null && productFragment.isVisible())
            productFragment.setTotalProductsResult(totalResults);
    }

    @Override
    public void setAttributeFilters(List<AttributeFilter> filters) {
        super.setAttributeFilters(filters);
        // Filters are forwarded only while the panel is visible, after the parent handles them.
        if (productAttributesFragment != null && productAttributesFragment.isVisible())
            productAttributesFragment.setAttributeFilters(filters);
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> savedOrderLines, OrderTotals orderTotals, int errorCode) {
        super.resultUpdateProductUnits(savedOrderLines, orderTotals, errorCode);
        if (productFragment != null && productFragment.isVisible())
            productFragment.updateProductUnits(savedOrderLines);
    }

    @Override
    public void resultUpdateProductUnitsFailed(int errorCode) {
        super.resultUpdateProductUnitsFailed(errorCode);
        if (productFragment != null && productFragment.isVisible())
            productFragment.updateProductUnitsFailed();
    }

    @Override
    public void setFavoriteLists(List<FavoriteList> results, long activeFavoriteListId) {
        super.setFavoriteLists(results, activeFavoriteListId);
        favoriteLists = results;
        if (activeFavoriteListId != 0) {
            for (FavoriteList favoriteList : favoriteLists)
                if (favoriteList.getFavoriteListId() == activeFavoriteListId) {
                    LogCp.d(LOG_TAG, "Setting Active Favorite list: " + activeFavoriteListId);
                    setFavoriteList(favoriteList);
                    break;
                }
        } else {
            LogCp.d(LOG_TAG, "No Active Favorite list");
            setFavoriteList(null);
        }
        initFragments();
    }

    @Override
    public void newFavoriteListResult(FavoriteList favoriteList) {
        super.newFavoriteListResult(favoriteList);

        // The pending save is finished, so the held list is dropped. The bus event lets the
        // manager fragment show the new list.
        toSave = null;
        GlobalState.getBus().post(new Events.NewFavoriteListResult(favoriteList));
    }

    @Override
    public void saveFavoriteListResult(FavoriteList favoriteList) {
        super.saveFavoriteListResult(favoriteList);

        toSave = null;
        GlobalState.getBus().post(new Events.SaveFavoriteListResult(favoriteList));
    }

    @Override
    public void deleteFavoriteListResult() {
        super.deleteFavoriteListResult();
        // The result is relayed over the bus with no payload. toSave is not touched because
        // deletion never sets it.
        GlobalState.getBus().post(new Events.DeleteFavoriteListResult());
    }

    @Override
    public List<AttributeFilter> getAttributeFilters() {
        // Exposes the shared productsFilter's attribute filters to the attribute fragment.
        return productsFilter.getAttributeFilters();
    }

    @Override
    public void closeProductAttributesFragment() {
        actionBarHandler.closeSecondaryMenu();
    }

    @Override
    public void applyProductsFilter() {
        // The search runs first. Then the filtered state is recomputed so the bubble shows whether
        // any filter is still active.
        if (productFragment != null && productFragment.isVisible())
            productFragment.performSearch();

        productsFilter.checkIsFiltered();
        showFilterBubble(productsFilter.isFiltered());
    }

    @Override
    public boolean showFamiliesTreeFilter() {
        // Together with the next three overrides, enables the family tree and the new, stock and
        // reservable filters on this screen.
        return true;
    }

    @Override
    public boolean showProductsFilterOnlyNew() {
        return true;
    }

    @Override
    public boolean showProductsFilterOnlyStock() {
        return true;
    }

    @Override
    public boolean showProductsFilterOnlyReservable() {
        return true;
    }

    @Override
    public void showFilterBubble(boolean visible) {
        super.showFilterBubble(visible);
    }

    @Override
    public boolean performSearchOnFragmentCreated() {
        return true;
    }

    @Override
    public void goToProduct(ProductPrimary productPrimary, FragmentManager supportFragmentManager) {
        // Adapts the two-argument listener call to the parent's three-argument form by passing 0.
        super.goToProduct(productPrimary, supportFragmentManager, 0);
    }

    @Override
    public void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager supportFragmentManager, int position) {
        super.showProductInfoPopup(productPrimary, supportFragmentManager, position);
    }

    @Override
    public void listViewChanged(String listView) {
        // Stored so that a product fragment created later starts in this list mode.
        this.listView = listView;
    }

    @Override
    public void setRgbaColor(View view, String rgbaColor) {
        pintarRgba(view, rgbaColor);
    }

    @Override
    public void setFavoriteList(FavoriteList favoriteList) {
        setActiveFavoriteList(favoriteList);
        // A null list is stored in the filter as id -1, and the next search uses the new id.
        productsFilter.setFavoriteListId(favoriteList == null ? -1L : favoriteList.getFavoriteListId());
        if (productFragment != null && productFragment.isVisible())
            productFragment.performSearch();
    }

    @Override
    public void saveFavoriteList(FavoriteList favoriteList) {
        LogCp.d(LOG_TAG, "Saving favorite list: " + favoriteList.getName());
        // Stored before the task starts, so it can be read through getToSave until a result clears
        // it.
        toSave = favoriteList;
        executeAsyncTask(null, "saveFavoriteList");
    }

    @Override
    public void deleteFavoriteList(FavoriteList favoriteList) {
        LogCp.d(LOG_TAG, "Deleting favorite list: " + favoriteList.getName());
        // The list argument is used only in the log. The result arrives in
        // deleteFavoriteListResult.
        executeAsyncTask(null, "deleteFavoriteList");
    }

    @Override
    public void shareFavoriteList(FavoriteList favoriteList) {
        favoriteList.send(this);
    }

    @Override
    public void viewFavoriteList(FavoriteList favoriteList) {
        // Only handsets react; on tablets the product fragment is already in the container. The
        // same fragment instance is reused for every list. The back-stack entry makes Back return
        // to the manager with the reverse animations.
        if (isHandset()) {
            if (productFragment == null)
                productFragment = ProductFragmentHandset.newInstance(xmlSkin, productsFilter, listView);
            getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out).
                    replace(R.id.productContainerFragment, productFragment).
                    addToBackStack(ProductFragmentHandset.class.getName()).
                    commit();
        }
    }

    public FavoriteList getToSave() {
        return toSave;
    }
}
