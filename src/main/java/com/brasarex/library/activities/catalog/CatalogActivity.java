/*
 * Base screen for the catalog module: on creation it reads the "catalog_settings" preferences,
 * then either restores the products filter and action bar title from saved state or builds them
 * fresh from preferences and the launching intent. Adding to the cart runs a chain of checks in
 * addToCartProductPrimary (orders enabled, ORDERS module, price, reservation compatibility) before
 * addProductUnits stores the product and opens an AggregatorFragment or adds it directly. The
 * setUnits and setDiscount callbacks read that stored product, so they depend on addProductUnits
 * having run first. Favorites, sharing and lookups run as JavaScript calls through
 * getGlobalFunctions(), and their results come back through named brasaRex.* callbacks. The async
 * task result methods are empty hooks for subclasses to fill in.
 */
package com.brasarex.library.activities.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.AggregatorFragment;
import com.brasarex.library.fragments.ProductPrimaryFragment;
import com.brasarex.library.fragments.SharePopup;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxRecipient;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductConfigurations;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OutboxGsonParser;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base class for Catalog Module classes
 *
 */
public class CatalogActivity extends MyActivity implements CatalogAsyncTask.CatalogAsyncTaskListener,
        ProductPrimaryFragment.ProductPrimaryFragmentListener, SharePopup.SharePopupListener,
        AggregatorFragment.AggregatorFragmentListener {
    private static final String LOG_TAG = "CatalogActivity";

    /**
     * Public intent extra key for the action bar title; onCreate reads it only on a fresh start,
     * never when saved state is present.
     */
    public static final String INTENT_EXTRA_CATALOG_AB_TITLE = "intent_extra_catalog_ab_title";
    /**
     * Bundle keys shared by onSaveInstanceState, onRestoreInstanceState and onCreate; changing one
     * without the others loses that value across recreation.
     */
    private static final String ACTION_BAR_TITLE_KEY = "actionBarTitle";
    private static final String PRODUCTS_FILTER_KEY = "productsFilter";
    private static final String PRODUCT_KEY = "productKey";

    /**
     * Separator used when joining family names into a path; protected so subclasses build paths
     * the same way.
     */
    protected static final String FAMILY_PATH_SEPARATOR = " / ";

    /**
     * Number of products requested per page; public so other catalog classes use the same size.
     */
    public static final int PAGE_SIZE = 25;

    /**
     * Each list order value is paired with a private index constant; setListOrderValue maps
     * localized labels to these string values.
     */
    public static final String LIST_ORDER_DEFAULT = "default";
    private static final int LIST_ORDER_DEFAULT_POS = 0;
    public static final String LIST_ORDER_NAME = "name";
    private static final int LIST_ORDER_NAME_POS = 1;
    public static final String LIST_ORDER_REFERENCE = "reference";
    private static final int LIST_ORDER_REFERENCE_POS = 2;
    public static final String LIST_ORDER_PRICE = "price";
    private static final int LIST_ORDER_PRICE_POS = 3;

    /**
     * JavaScript function names that callers pass as the javascriptFunction argument of
     * executeAsyncTask.
     */
    public static final String GET_PRIMARY_PRODUCTS = "getPrimaryProducts";
    public static final String GET_REFERENCE_PRODUCTS = "getReferenceProducts";
    public static final String GET_FAVORITES = "getFavorites";
    public static final String SAVE_FAVORITE_LIST = "saveFavoriteList";
    public static final String DELETE_FAVORITE_LIST = "deleteFavoriteList";
    public static final String GET_FAMILY_FILTERS = "getFamilyFilters";

    /**
     * Assigned in onCreate from the private "catalog_settings" file; the static helpers below read
     * the same file again through the Context they receive.
     */
    protected SharedPreferences spCatalogSettings;

    /**
     * List order of products to be shown. Values are: default, name, reference, price
     */
    protected String listOrder;

    /**
     * Filter of products to be shown filtered and ordered
     */

    protected ProductsFilter productsFilter;

    /**
     * Built by initModuleConfigurations in onCreate; isSectionHidden, isFieldHidden,
     * getFieldDefaultValue and getFieldFormat all delegate to it, so none of them may be called
     * before onCreate.
     */
    protected ModuleConfigurations moduleConfigurations;

    /**
     * List view of products list
     */
    protected String listView;

    /**
     * AsyncTask
     */
    protected CatalogAsyncTask asyncTask;

    /**
     * Product most recently passed to addProductUnits; it is saved and restored with the instance
     * state, and setUnits and setDiscount read it.
     */
    private Product product;

    /**
     * After a fresh start this is never null: it holds the intent title or an empty string.
     */
    protected String actionBarTitle;

    /**
     * Not assigned in this class; whatever value it holds is handed to every CatalogAsyncTask that
     * executeAsyncTask creates.
     */
    protected WebView catalogWebView;

    /**
     * On activity launch
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass setup runs first, so everything below can use the inherited helpers.
        super.onCreate(savedInstanceState);

        /*
         * Gets the shared preferences from file 'catalog_settings.xml'
         * with application data
         * */
        spCatalogSettings = getSharedPreferences("catalog_settings", MODE_PRIVATE);
        // Created before any other field because the configuration queries depend on it.
        moduleConfigurations = initModuleConfigurations();
        // The list order is not saved in the Bundle, so it goes back to "default" on every
        // creation, including after rotation.
        listOrder = LIST_ORDER_DEFAULT;

        // Gets saved activity instance data
        if (savedInstanceState != null) {
            // On recreation the filter and title come from the Bundle, and the preference state
            // and intent title are ignored.
            productsFilter = (ProductsFilter) savedInstanceState.getSerializable(PRODUCTS_FILTER_KEY);
            actionBarTitle = savedInstanceState.getString(ACTION_BAR_TITLE_KEY);
        } else {
            /*
             * Variables initialization
             */
            productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, this);
            // Loads the persisted filter state, a JSON string that falls back to "{}" when the key
            // is absent; the last flag comes from
            // catalog_clean_attributes_coming_from_collections.
            productsFilter.update(spCatalogSettings.getString("catalogProductsFilterState", "{}"),
                    false, false, true,
                    isCleanAttributesComingFromCollections(this));

            // The title comes from the intent extra when present; otherwise it is an empty string,
            // so setTitle keeps the default text.
            if (getIntent().hasExtra(INTENT_EXTRA_CATALOG_AB_TITLE)) {
                actionBarTitle = getIntent().getStringExtra(INTENT_EXTRA_CATALOG_AB_TITLE);
            } else {
                actionBarTitle = "";
            }
        }

        /*
         * Gets data from intent that has called the activity
         */
        if (getIntent() != null && getIntent().hasExtra("intentExtraListView")
                && !getIntent().getStringExtra("intentExtraListView").isEmpty()) {
            // The intent's list view is used only when the extra exists and is non-empty; an empty
            // extra falls through to the product configuration default. This is read on every
            // creation because listView is not saved.
            listView = getIntent().getStringExtra("intentExtraListView");
            LogCp.d(LOG_TAG, "Entering with listView type: " + listView);
        } else {
            // Default listView from the products configuration
            listView = ProductConfigurations.getDefaultViewType(this);
        }
    }

    /**
     * Overridable hook; the base version loads the "PRODUCTS" module configuration.
     */
    protected ModuleConfigurations initModuleConfigurations() {
        return Configurations.newInstance(this, "PRODUCTS");
    }

    /**
     * On activity instance saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter, the pending product and the title; listOrder and listView are not
        // saved and are rebuilt in onCreate.
        outState.putSerializable(PRODUCTS_FILTER_KEY, productsFilter);
        outState.putSerializable(PRODUCT_KEY, product);
        outState.putString(ACTION_BAR_TITLE_KEY, actionBarTitle);
        super.onSaveInstanceState(outState);
    }

    /**
     * On saved activity instance restored
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Sets the filter again, although onCreate already restored it; it also restores the
        // pending product, which onCreate does not read.
        productsFilter = (ProductsFilter) savedInstanceState.getSerializable(PRODUCTS_FILTER_KEY);
        product = (Product) savedInstanceState.getSerializable(PRODUCT_KEY);
    }

    /**
     * If orientation changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing to do
    }

    @Override
    protected int getModuleCurrentOrientation(int systemCurrentOrietation) {
        // Uses the catalog's stored orientation when one exists; otherwise it returns the system
        // orientation passed in unchanged.
        return getSharedPreferences("catalog_settings", MODE_PRIVATE)
                .getInt("catalog_current_orientation", systemCurrentOrietation);
    }

    @Override
    public void setTitle(TextView textView) {
        super.setTitle(textView);
        // An empty title leaves whatever text super.setTitle wrote; only a non-empty title
        // replaces it.
        if (!actionBarTitle.isEmpty()) {
            textView.setText(actionBarTitle);
        }
    }
    //endregion

    //region -----------------------------JAVASCRIPT RESULTS------------------------------------------

    /**
     * Used to initialize the catalog module
     */
    protected void initCatalog() {
        // Favorites are requested only when the FAVORITES module is present. The result arrives
        // through the brasaRex.resultInitFavorites callback.
        if (hasModule("FAVORITES")) {
            LogCp.d(LOG_TAG, "Getting Favorites for initialization");
            // Gets the favorites in order to set the default favoriteList in the next step
            getGlobalFunctions().callJSFunctionNew("FavoriteModule.ws.getFavorites('','brasaRex.resultInitFavorites');");
        }
    }

    /**
     * Used to differentiate between editable and non editable favorites
     *
     * @return Whether the favorites are editable
     */
    public boolean isFavoritesModuleEditable() {
        // Favorites are editable unless the stored string is exactly "true"; a missing key or any
        // other value counts as editable.
        return !getSharedPreferences("favorites_settings", MODE_PRIVATE)
                .getString("disabled_create_favorites", "false")
                .equals("true");
    }

    /**
     * @param context to get the preferences config file associated with the launch
     * @return boolean value to use the description coming from reference or primary
     */
    public static boolean isReferenceDescriptionFromPrimary(Context context) {
        // The stored flag is negated: when the key is missing, getBoolean gives false, so the
        // method returns true.
        return !context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE)
                .getBoolean("catalog_products_ref_desc_not_primary", false);
    }

    /**
     * Converts the given list order name to its listOrder value
     *
     * @param listOrderName Name of the selected way to order: default, name, reference or price
     * @return listOrder value matching the given name, default if none matches
     */
    protected String setListOrderValue(String listOrderName) {
        String listOrder;

        // Compares against localized string resources, so the match follows the device language;
        // for example, a label equal to R.string.order_by_price gives "price", and any unknown
        // label gives "default".
        if (listOrderName.equals(getString(R.string.order_by_default))) {
            listOrder = LIST_ORDER_DEFAULT;
        } else if (listOrderName.equals(getString(R.string.order_by_name))) {
            listOrder = LIST_ORDER_NAME;
        } else if (listOrderName.equals(getString(R.string.order_by_reference))) {
            listOrder = LIST_ORDER_REFERENCE;
        } else if (listOrderName.equals(getString(R.string.order_by_price))) {
            listOrder = LIST_ORDER_PRICE;
        } else {
            listOrder = LIST_ORDER_DEFAULT;
        }

        return listOrder;
    }
    //endregion

    //region --------------------------------------ADD TO CART----------------------------------------
    public void addToCartProductPrimary(ProductPrimary product, FragmentManager fragmentManager) {


        // When orders are disabled, the client selection popup is shown instead and none of the
        // checks below run.
        if (!ordersDisabled()) {
            if (!hasModule("ORDERS")) {
                LogCp.d(LOG_TAG, "No orders module - addToCartProductPrimary cancelled");
                return;
            }
            // The product passes only if it is grouped with a non-empty price, or if its
            // references carry a price; for example, a non-grouped product with no reference price
            // shows the no-price popup and stops.
            if ((!product.isGrouped() || product.getPrice().isEmpty())
                    && !product.hasReferencesPrice()) {
                LogCp.d(LOG_TAG, "Product has no price - addToCartProductPrimary cancelled");
                showNoPricePopup(product);
                return;
            }
            // Reservation rules apply only with an active order and the RESERVATION module: a
            // product that is reservable but not sellable is refused for a non-reserve order, and
            // a non-reservable product is refused for a reserve order.
            if (getActiveOrder() != null && hasModule("RESERVATION")) {
                if (product.isReservable() && !product.isSellable() && !getActiveOrder().isTypeReserve()) {
                    LogCp.d(LOG_TAG, "Product is reservable, but the order isn't - addToCartProductPrimary cancelled");
                    showReservableProductPopup(product);
                    return;
                } else if (!product.isReservable() && getActiveOrder().isTypeReserve()) {
                    LogCp.d(LOG_TAG, "Order is reservable, but the product isn't - addToCartProductPrimary cancelled");
                    showReservableOrderPopup(product);
                    return;
                }
            }
            // Grouped products are added as a whole, and multireference products open the info
            // popup with the value 8. Any other product adds its first reference.
            if (product.isGrouped()) {
                LogCp.d(LOG_TAG, "Adding grouped product to Order...");
                addProductUnits(product);
            } else if (product.isMultireference()) {
                showProductInfoPopup(product, fragmentManager, 8);
            } else {
                LogCp.d(LOG_TAG, "Adding single reference product to Order...");
                if (product.getProductReferences().size() > 0) {
                    if (hasModule("RESERVATION")) {
                        // With reservations enabled, the primary's order line type is copied onto
                        // the reference, so the line type carries over to the reference that is
                        // actually added.
                        product.getProductReferences().get(0)
                                .setToAddOrderLineTypeId(product.getToAddOrderLineTypeId());
                    }
                    // Only the first reference is used; a product with no references logs an error
                    // and adds nothing.
                    addProductUnits(product.getProductReferences().get(0));
                } else {
                    LogCp.e(LOG_TAG, "The given product primary has no reference");
                }
            }
        } else {
            ordersSelectClientPopup();
        }

    }

    /**
     * Info popup with a single accept button whose only action is to dismiss the dialog.
     */
    private void showNoPricePopup(final Product product) {
        final Dialog dialog = AppUtils.buildPopupDialog(this,
                getString(R.string.order_cart_no_price_title), getString(R.string.order_cart_no_price_message),
                getString(R.string.accept), "", R.drawable.ic_popup_info,
                true, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showReservableProductPopup(final Product product) {
        // Alert popup that shows the product name as its message; the close button only dismisses
        // it.
        final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.cart_message_error_adding_product_reservable),
                product.getName(), getString(R.string.close), "", R.drawable.ic_popup_alert,
                true, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Ok, closing popup");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showReservableOrderPopup(final Product product) {
        // Same alert as showReservableProductPopup, but with the order-side error title.
        final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.cart_message_error_adding_order_reservable),
                product.getName(), getString(R.string.close), "", R.drawable.ic_popup_alert,
                true, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Ok, closing popup");
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    //endregion

    public static boolean isHideAttributesFilteringByAllFamilies(Context context) {
        // Static so other classes can read these catalog flags from any Context; both default to
        // false when the key is absent.
        return context.getSharedPreferences("catalog_settings", MODE_PRIVATE)
                .getBoolean("catalog_hide_attributes_filtering_by_all_families", false);
    }

    public static boolean isCleanAttributesComingFromCollections(Context context) {
        return context.getSharedPreferences("catalog_settings", MODE_PRIVATE)
                .getBoolean("catalog_clean_attributes_coming_from_collections", false);
    }

    //region --------------------------------MODULE CONFIGURATIONS-----------------------------------
    public boolean isSectionHidden(String sectionId, boolean defaultHiddenValue) {
        // Each passes its default through, so the configuration decides whether to use it.
        return moduleConfigurations.isSectionHidden(sectionId, defaultHiddenValue);
    }

    @Override
    public boolean isFieldHidden(String sectionId, String fieldId, boolean defaultHiddenValue) {
        return moduleConfigurations.isFieldHidden(sectionId, fieldId, defaultHiddenValue);
    }


    public String getFieldDefaultValue(String sectionId, String fieldId) {
        return moduleConfigurations.getDefaultValue(sectionId, fieldId);
    }

    @Override
    public String getFieldFormat(String sectionId, String fieldId) {
        return moduleConfigurations.getFieldFormat(sectionId, fieldId);
    }
    //endregion

    //region -----------------------------------ORDERS---------------------------------------------

    /**
     * Adds the given product to the active order, through the aggregator unless it is added without calculator.
     */
    public void addProductUnits(Product product) {
        // An id of 0 means the product has no id to add; the method only logs an error and changes
        // no state.
        if (product.getIdToAddToCart() != 0) {

            // Stored before the reservation checks, so the field is updated even when a check then
            // refuses the product.
            this.product = product;

            // Repeats the reservation rules because addProductUnits is public and can be reached
            // without going through addToCartProductPrimary.
            if (getActiveOrder() != null && hasModule("RESERVATION")) {
                if (product.isReservable() && !product.isSellable() && !getActiveOrder().isTypeReserve()) {
                    LogCp.d(LOG_TAG, "Product is reservable, but the order isn't - addToCartProductPrimary cancelled");
                    showReservableProductPopup(product);
                    return;
                } else if (!product.isReservable() && getActiveOrder().isTypeReserve()) {
                    LogCp.d(LOG_TAG, "Order is reservable, but the product isn't - addToCartProductPrimary cancelled");
                    showReservableOrderPopup(product);
                    return;
                }
            }

            // With the calculator, the AggregatorFragment is built with SET_UNITS_FUNCTION, and
            // its result comes back through setUnits using the stored product.
            if (!isAddProductWithoutCalculator()) {

                AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, product, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, product.getInitialAggregatorOrderItems(this), false);
                aggregatorFragment.show(getSupportFragmentManager(), aggregatorFragment.getClass().toString());

            } else {
                addProductWithoutCalculator(product);
            }
        } else {
            LogCp.e(LOG_TAG, "addProductUnits failed: productId is not defined");
        }
    }
    //endregion

    //region -------------------------------------FAVORITES-----------------------------------------

    /**
     * Function to init the favorites module, where the lists can be editable or not
     *
     * @param myFavorites      To get the first favoriteList
     * @param activeFavoriteListId Not used
     */
    public void initFavorites(List<FavoriteList> myFavorites, long activeFavoriteListId) {

        // In editable mode the lists received are ignored: the active list is cleared and the
        // JavaScript default is set to null.
        if (isFavoritesModuleEditable()) {

            LogCp.d(LOG_TAG, "Editable Favorites Module");
            setActiveFavoriteList(null);
            getGlobalFunctions().callJSFunctionNew(
                    "FavoriteModule.ws.setDefaultFavorite"
                            + "(null,'brasaRex.resultSetActiveFavoriteList');");

        } else {

            LogCp.d(LOG_TAG, "Non editable Favorites Module");
            // In non-editable mode the first list always becomes active; having more than one only
            // adds a warning log.
            if (!myFavorites.isEmpty()) {
                if (myFavorites.size() > 1) {
                    LogCp.w(LOG_TAG, "Favorite lists no editable - More than 1 favorite lists, setting as active the first one");
                } else {
                    LogCp.d(LOG_TAG, "Favorite lists no editable - Setting default favorite list as active");
                }

                setActiveFavoriteList(myFavorites.get(0));
                // The list id is concatenated into the JavaScript call, and the result is reported
                // to brasaRex.resultSetActiveFavoriteList.
                getGlobalFunctions().callJSFunctionNew(
                        "FavoriteModule.ws.setDefaultFavorite"
                                + "(" + myFavorites.get(0).getFavoriteListId() + ","
                                + "'brasaRex.resultSetActiveFavoriteList');");
            } else {
                LogCp.w(LOG_TAG, "Favorite lists no editable - There is no favorite list to set as active");
                // With no lists, this does the same as editable mode: it clears the active list
                // and sends a null default.
                setActiveFavoriteList(null);
                getGlobalFunctions().callJSFunctionNew(
                        "FavoriteModule.ws.setDefaultFavorite"
                                + "(null,'brasaRex.resultSetActiveFavoriteList');");
            }

        }
    }

    //endregion

    /**
     * Opens the product primary details
     */
    public void showProductPrimaryInfo(int productPrimaryId) {

        // Opens the details as a dialog fragment under the fixed tag "productPrimaryFragment".
        ProductPrimaryFragment productPrimaryFragment = ProductPrimaryFragment.newInstance(productPrimaryId);

        productPrimaryFragment.show(getSupportFragmentManager(), "productPrimaryFragment");
    }

    //region -------------------------------------FAVORITES-----------------------------------------

    public void newFavoriteListResult(FavoriteList list) {
        // The favorite result handlers only show a toast; the list argument is not read.
        Toast.makeText(this, getString(R.string.favorite_list_created_message), Toast.LENGTH_SHORT).show();
    }

    public void saveFavoriteListResult(FavoriteList list) {
        Toast.makeText(this, getString(R.string.favorite_list_saved_message), Toast.LENGTH_SHORT).show();
    }

    public void deleteFavoriteListResult() {
        Toast.makeText(this, getString(R.string.favorite_list_deleted_message), Toast.LENGTH_SHORT).show();
    }

    //endregion

    //region --------------------------------------ASYNC TASK-----------------------------------------

    @Override
    public boolean hasAdvancedSearchButtonEnabled() {
        // The base catalog always reports the advanced search button as enabled.
        return true;
    }

    /**
     * Result hooks with empty bodies; subclasses override the ones whose data they display.
     */
    public void setReferenceProducts(List<BrasaRexObject> referenceProducts) {
        // Override if needed
    }

    public void setPrimaryProducts(List<BrasaRexObject> primaryProducts) {
        // Override if needed
    }

    public void setTotalReferenceProductsResult(int total) {
        // Override if needed
    }

    public void setTotalPrimaryProductsResult(int total) {
        // Override if needed
    }

    public void setFavoriteLists(List<FavoriteList> favoriteLists, long activeFavoriteListId) {
        // Override if needed
    }

    public void setAttributeFilters(List<AttributeFilter> attributeFilters) {
        // Override if needed
    }

    public void filtersReseted() {
        // Override if needed
    }

    public void filtersActivated(boolean active) {
        // Override if needed
    }

    public void showAttributes(boolean attributesPanel) {
        // Override if needed
    }

    /**
     * The base class always reports page 0.
     */
    @Override
    public int getCurrentPage() {
        // Override if needed
        return 0;
    }
    //endregion

    public void executeAsyncTask(final Fragment currentFragment, final String javascriptFunction) {
        // Nothing runs while the activity is finishing; otherwise a new task is created each time,
        // and the asyncTask field points to the latest one.
        if (!isFinishing()) {
            LogCp.d(LOG_TAG, "Executing async task: " + javascriptFunction);
            // The active client and order are captured when the task is built; the final argument
            // is passed as 0.
            asyncTask = new CatalogAsyncTask(
                    this,
                    currentFragment,
                    catalogWebView,
                    getGlobalFunctions(),
                    getActiveClient(),
                    getActiveOrder(),
                    javascriptFunction,
                    0);
            asyncTask.execute();
        } else {
            LogCp.d(LOG_TAG, "executeAsyncTask not done - Activity is finishing");
        }
    }

    //region-------------------------------------OUTBOX/SHARE---------------------------------------

    @Override
    public void sendEvent(List<BrasaRexDocument> selectedDocuments, List<ProductPrimary> selectedProducts, String email, String subject, String body) {
        LogCp.d(LOG_TAG, "Send received from SharePopup with message: " + body);

        OutboxObject outboxObject = new OutboxObject();
        List<OutboxItem> items = new ArrayList<>();

        // Item types: 2 for products, 1 for documents
        if (!selectedProducts.isEmpty()) {
            // Products take precedence: documents are sent only when no product is selected, and
            // with neither selected the method returns without calling JavaScript.
            for (Product product : selectedProducts) {
                items.add(new OutboxItem(product.getProductPrimaryId(), OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY));
            }
        } else if (!selectedDocuments.isEmpty()) {
            for (BrasaRexDocument selectedDocument : selectedDocuments) {
                items.add(new OutboxItem(selectedDocument.getId(), OutboxItem.TYPE_ID_OUTBOX_ITEM_FILE));
            }
        } else {
            LogCp.e(LOG_TAG, "Nothing to send received from SharePopup");
            return;
        }

        OutboxRecipient outboxRecipient = new OutboxRecipient();
        // Exactly one recipient is built from the given email address.
        outboxRecipient.setEmail(email);

        ArrayList<OutboxRecipient> listRecipient = new ArrayList<>();
        listRecipient.add(outboxRecipient);

        outboxObject.setItems(items);
        outboxObject.setRecipients(listRecipient);
        outboxObject.setMessage(body);

        // The Gson JSON is escaped before being placed inside single quotes in the JavaScript
        // call, so quotes and line breaks in the message cannot end the literal early.
        String outboxObjectParam = OutboxGsonParser.outboxObjectToJSON(outboxObject);
        getGlobalFunctions().callJSFunctionNew("ProductViewModule.clicks.docorder.sendDocOrder" + "('" + escapeJsString(outboxObjectParam) + "','" + "brasaRex.resultSendOutboxPopup" + "');");

    }

    private static String escapeJsString(String value) {
        // A null value becomes an empty string instead of failing.
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        // Each character is escaped separately, so the order of the cases does not matter. U+2028
        // and U+2029 are escaped because they end a JavaScript string literal; for example, O'Neil
        // followed by a newline becomes O\'Neil\n.
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void cancelEvent() {
        // Cancelling the share popup only logs.
        LogCp.d(LOG_TAG, "Cancel received from SharePopup");
    }

    //endregion---------------------------------ADD PRODUCT AND CALCULATOR--------------------------------------------------------------------------

    @Override
    public void setDiscount(float discount, int discountType) {

        // The discount is only logged, with the stored product's id; it is not applied to the
        // order.
        LogCp.d(LOG_TAG, "Adding to order discount " + discount + " discount type: " + discountType + " for product: " + product.getProductId());

    }

    @Override
    public void setUnits(float units) {
        // Forwards to the two-argument setUnits with the product stored by addProductUnits.
        setUnits(product, units);
    }

    /**
     * Empty handler: the number value from the callback is ignored.
     */
    @Override
    public void setNumber(float number) {
    }
    //endregion

    @Override
    public void showLoading() {
        // Shows the inherited progress dialog only when it exists, is not already showing and the
        // activity is not finishing, so repeated calls are harmless.
        if (progressDialog != null && !progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Mirrors showLoading: it dismisses only a dialog that is currently showing, and never
        // while finishing.
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /*GETTERS AND SETTERS----------------------------------------------------------------*/
    public ProductsFilter getProductsFilter() {
        return productsFilter;
    }

    public void setProductsFilter(ProductsFilter productsFilter) {
        // Replaces the filter reference, which is what onSaveInstanceState will store next.
        this.productsFilter = productsFilter;
    }

    public String getListView() {
        // May be the intent value or the product configuration default chosen in onCreate.
        return listView;
    }
    //endregion---------------------------------------------------------------------------------------------------------------------------------------

}
