/*
 * Shows one catalog product by loading its XML description off the main thread and then placing a
 * fragment that matches the product type, and whether the device is a handset, into the main
 * placeholder. The product id and any starting section, module and item come from the launching
 * intent. Product primary data requested by the hosted fragments comes back as bus events, and
 * getPPActionType tells setProductPrimary what to do with each one. The activity also relays
 * order, client and unit-count changes to the handset dynamic fragment, and it swaps fragments
 * with a slide animation when a related product is opened.
 */
package com.brasarex.library.activities.catalog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ProductView9Fr;
import com.brasarex.library.fragments.ProductViewDynamicFragment;
import com.brasarex.library.fragments.ProductViewDynamicHandset;
import com.brasarex.library.fragments.ProductViewFragment;
import com.brasarex.library.fragments.ProductViewHorizontalFragment;
import com.brasarex.library.fragments.ProductViewHorizontalHandset;
import com.brasarex.library.fragments.ProductViewVerticalFragment;
import com.brasarex.library.fragments.ProductsGalleryInfoFragment;
import com.brasarex.library.fragments.ProductsSheetFragment;
import com.brasarex.library.fragments.SharePopup;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.rss.RssFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the host for several product fragments at once, so every listener call from them
 * arrives here and acts on the one fragment held in productViewFragment.
 */
public class ProductViewFragmented extends CatalogActivity implements
        ProductViewFragment.ProductViewFrListener,
        ProductViewDynamicHandset.ProductViewDynamicHandsetListener,
        ProductViewHorizontalHandset.ProductViewHorizontalHandsetListener,
        RssFragment.RssFragmentListener,
        ProductsSheetFragment.ProductsSheetFragmentListener,
        ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener {

    /**
     * Tag for every LogCp message this activity writes.
     */
    private static final String LOG_TAG = "ProductViewFragmented";
    /**
     * Extra keys for the initial position. onCreateActivity reads them with a default of 0, and
     * changeProduct writes them when it starts a new product view.
     */
    public static final String INTENT_EXTRA_INITIAL_SECTION = "intentExtraInitialSection";
    public static final String INTENT_EXTRA_INITIAL_MODULE = "intentExtraInitialModule";
    public static final String INTENT_EXTRA_INITIAL_ITEM = "intentExtraInitialITEM";

    /**
     * Session values read from the "sessio" preferences in onCreate, with an empty string as the
     * default. They are passed to each ParserProductSax.parseProduct call.
     */
    private String code;
    private String catalog;

    /**
     * The fragment now in R.id.main_placeholder. Every show method and showRelatedProduct
     * overwrites it before committing the replace, so the instanceof checks elsewhere always test
     * the visible view.
     */
    private Fragment productViewFragment;
    /**
     * Set only by setProductPrimary when a GetProductPrimaryResult event for this activity
     * arrives. It stays null until then.
     */
    private ProductPrimary activeProduct;

    /**
     * A new anonymous subscriber is created on each onStart. onStop unregisters it, so product
     * primary results are only received while the activity is started.
     */
    protected Object busEventListener;
    /**
     * Holds the pending action for the next product primary result. It is set by
     * getPrimaryProductAsyncTask and reset to TYPE_GET_PP_SHOW_POPUP after each result is handled.
     */
    int getPPActionType;

    /**
     * Values for getPPActionType. Callers pass one of them as callerId to
     * getPrimaryProductAsyncTask, and setProductPrimary picks its branch by comparing against
     * them.
     */
    public static final int TYPE_GET_PP_SHOW_POPUP = 0;
    public static final int TYPE_GET_PP_ADD_TO_CART = 1;
    public static final int TYPE_GET_PP_HANDSET = 2;
    public static final int TYPE_GET_PP_PRELOAD = 3;

    // Loading layout
    private ViewGroup loadingLayout;

    //region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before findViewById, and loadingLayout must be assigned
        // before setXmlSkinStyles, which looks up the progress bar inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_view_fragmented);
        loadingLayout = findViewById(R.id.loadingLayout);
        setXmlSkinStyles();

        // Reads the catalog and code used to find the product XML files on disk.
        SharedPreferences prefs = getSharedPreferences("sessio", Context.MODE_PRIVATE);

        // Getting Globals
        catalog = prefs.getString("catalog", "");
        code = prefs.getString("code", "");
        // Starts in popup mode and clears the global refresh flag, so a flag left over from
        // earlier screens does not trigger a refresh in the first onResume.
        getPPActionType = TYPE_GET_PP_SHOW_POPUP;
        gs.setRefreshProductViewPrimary(false);

    }

    /**
     * Builds the hash string for the global functions and reads the initial position from the
     * intent. It then starts the background product load, which finishes in initProductView.
     */
    @Override
    protected void onCreateActivity(Bundle savedState) {
        super.onCreateActivity(savedState);

        Intent intent = getIntent();
        int initialSection = 0, initialModule = 0, initialITEM = 0;
        String productId = "";
        if (intent != null) {
            // With id 42, an active order 7 and an active client 3, the hashes become
            // "product_primary_id=42&order_id=7&client_id=3". The order and client parts are each
            // added only when the matching getter is non-null.
            if (getIntent().hasExtra("id_product")) {
                productId = getIntent().getStringExtra("id_product");
                LogCp.d(LOG_TAG, "Setting hashes for Product ID: " + productId);
                // Setting hashes
                String hashes = "product_primary_id=" + productId;
                if (getActiveOrder() != null) {
                    hashes += "&order_id=" + getActiveOrder().getOrderId();
                }
                if (getActiveClient() != null) {
                    hashes += "&client_id=" + getActiveClient().getId();
                }
                getGlobalFunctions().setHashes(hashes);
            } else {
                LogCp.w(LOG_TAG, "Unknown Product ID");
            }

            // Missing extras fall back to 0, the same value changeProduct uses for a null section,
            // module or item.
            initialSection = getIntent().getIntExtra(INTENT_EXTRA_INITIAL_SECTION, 0);
            initialModule = getIntent().getIntExtra(INTENT_EXTRA_INITIAL_MODULE, 0);
            initialITEM = getIntent().getIntExtra(INTENT_EXTRA_INITIAL_ITEM, 0);

        } else {
            // With no intent, the activity is finished.
            LogCp.e(LOG_TAG, "Entering without intent extras");
            finish();
        }

        // Asynchronously getting product from file system
        new LoadProductAsyncTask(productId, initialSection, initialModule, initialITEM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Another screen can set the global refresh flag while this activity is paused. Only a
     * ProductViewDynamicHandset is refreshed in that case, and the flag is cleared even when no
     * such fragment is shown.
     */
    @Override
    protected void onResume()  {
        super.onResume();

        if(gs.isRefreshProductViewPrimary()){
            gs.setRefreshProductViewPrimary(false);
            // The active element was updated while the activity was in the background, so the product is refreshed
            if(productViewFragment != null && productViewFragment instanceof ProductViewDynamicHandset){
                LogCp.d(LOG_TAG, "onResume - active element updated while activity on background - refreshing product...");
                ((ProductViewDynamicHandset) productViewFragment).refresh();
            }
        }
    }

    /**
     * Replaces the stored intent before refreshActivity, so the recreated view reads the new
     * product id and position extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent!");
        // With this set, getIntent() from onResume() will return the right value
        setIntent(intent);

        // Recreating the activity
        refreshActivity();
    }

    /**
     * Registers a subscriber for product primary results. Events carry their source activity, and
     * any event whose activity is not this instance is ignored, so other open product views do not
     * react to our requests.
     */
    @Override
    public void onStart() {
        super.onStart();
        busEventListener = new Object() {
            @Subscribe
            public void getProductPrimaryResult(Events.GetProductPrimaryResult event) {
                if (ProductViewFragmented.this.equals(event.getMyActivity())) {
                    setProductPrimary(event.getProductPrimary());
                }
            }
        };
        GlobalState.getBus().register(busEventListener);
    }

    /**
     * Unregisters the listener created in onStart. Otto only delivers to registered subscribers,
     * so results posted while the activity is stopped are not handled here.
     */
    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(busEventListener);
    }
    //endregion

    //region Private methods

    /**
     * Initializes the product view, launching the correct fragment based on the product type.
     *
     * @param productPrimary Primary product
     * @param productType Main type of the product
     * @param productSkinType Skin type for the product
     * @param intentExtraProductId Product ID passed in the intent
     */
    private void initProductView(ProductPrimary productPrimary,
                                 int productType,
                                 int productSkinType,
                                 @Nullable String intentExtraProductId,
                                 int initialSection,
                                 int initialModule,
                                 int initialItem)
    {
        // Type to view: 2 is dynamic, 4 is horizontal, 3, 5 and 6 are vertical, and 9 is
        // ProductView9. Any other value, including the task's default of 0 when parsing yields no
        // type, goes to launchDefaultProductView.
        switch (productType) {

            // Launching ProductViewDynamic fragment
            case 2:
                LogCp.d(LOG_TAG, "Starting ProductViewDynamic");
                showProductViewDynamicFragment(productPrimary, intentExtraProductId, productSkinType, initialSection, initialModule, initialItem);
                break;

            // Launching ProductViewHorizontal fragment
            case 4:
                LogCp.d(LOG_TAG, "Starting ProductViewHorizontal");
                showProductViewHorizontalFragment(productPrimary, productSkinType, initialSection, initialModule, initialItem);
                break;

            // Launching product vertical fragment
            case 3:
            case 5:
            case 6:
                if(productType == 3) {
                    LogCp.d(LOG_TAG, "Starting ProductViewVertical");
                }
                else if(productType == 5) {
                    LogCp.d(LOG_TAG, "Product type library - TEMP Starting ProductViewVertical");
                }
                else{
                    LogCp.d(LOG_TAG, "Product type multimedia - TEMP Starting ProductViewVertical");
                }

                showProductViewVerticalFragment(productPrimary, productSkinType, initialSection, initialModule, initialItem);
                break;

            // Launching ProductView9 fragment
            case 9:
                LogCp.d(LOG_TAG, "Starting ProductView9");
                // Direction -1 commits without an animation. initialSection is used as the page
                // id, and module and item are not passed on.
                showProductView9(-1,productPrimary, productSkinType, initialSection);
                break;

            default:
                // As last fallback, launching the default product view
                this.launchDefaultProductView(intentExtraProductId);
        }
    }

    /**
     * Shared by the initial load (direction -1) and by related products. Direction 0 slides in
     * from the left, and any other value except -1 slides in from the right.
     */
    private void showProductView9(int direction, ProductPrimary active, int productSkinType, int pageId){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        productViewFragment = ProductView9Fr.Companion.newInstance(active, productSkinType, pageId);

        if (direction == -1){

        }
        else if(direction == 0){
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        }
        else{
            ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        }

        ft.replace(R.id.main_placeholder, productViewFragment);
        ft.commit();
    }

    /**
     *
     * @param productPrimary Primary product
     * @param productId Product ID object passed in the intent
     * @param productSkinType App skin to use in the fragment
     * @param initialSection Section ID
     * @param initialModule ID of module
     * @param initialITEM ID of ITEM in the module
     */
    protected void showProductViewDynamicFragment(ProductPrimary productPrimary,
                                               @Nullable String productId,
                                                  int productSkinType,
                                               int initialSection,
                                               int initialModule,
                                               int initialITEM)
    {
        // Tablets get ProductViewDynamicFragment with only the product and skin type. Handsets get
        // ProductViewDynamicHandset, which also takes the skin, the numeric product id and the
        // initial section.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (!isHandset()){
            productViewFragment = ProductViewDynamicFragment.newInstance(productPrimary, productSkinType);
        }
        else{
            // On handsets productId must hold a decimal integer, because Integer.parseInt throws
            // NumberFormatException otherwise. For example, "42" becomes 42.
            productViewFragment = ProductViewDynamicHandset.newInstance(xmlSkin, productSkinType, Integer.parseInt(productId), productPrimary, initialSection);
        }

        ft.replace(R.id.main_placeholder, productViewFragment);
        ft.commit();
    }

    /**
     *
     * @param productPrimary Primary product
     * @param prodcutSkinType App skin to use in this product
     */
    private void showProductViewHorizontalFragment(ProductPrimary productPrimary,
                                                   int prodcutSkinType,
                                                   int initialSection,
                                                   int initialModule,
                                                   int initialITEM)
    {
        // Chooses the tablet or handset horizontal fragment. The initial section, module and item
        // are not passed to either one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(!isHandset()){
            productViewFragment = ProductViewHorizontalFragment.newInstance(productPrimary, prodcutSkinType);
        }
        else{
            productViewFragment = ProductViewHorizontalHandset.newInstance(xmlSkin, prodcutSkinType, productPrimary);
        }


        ft.replace(R.id.main_placeholder, productViewFragment);
        ft.commit();
    }

    private void showProductViewVerticalFragment(ProductPrimary productPrimary,
                                                 int prodcutSkinType,
                                                 int initialSection,
                                                 int initialModule,
                                                 int initialITEM)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the vertical fragment receives all three initial positions.
        productViewFragment = ProductViewVerticalFragment.newInstance(productPrimary, prodcutSkinType, initialSection, initialModule, initialITEM);
        ft.replace(R.id.main_placeholder, productViewFragment);
        ft.commit();
    }


    private void launchDefaultProductView(@Nullable String productId){
        // Tablets, and handsets without a product id, show a toast and close the activity. Other
        // handsets open the dynamic handset view with no product primary and skin type 0.
        if(!isHandset() || productId == null || productId.isEmpty()) {
            LogCp.d(LOG_TAG, "launchDefaultProductView: Showing no info and finishing");
            Toast.makeText(this, R.string.product_view_no_info, Toast.LENGTH_SHORT).show();
            finish();
        }
        else{
            showProductViewDynamicFragment(null, productId, 0, 0,0, 0);
        }
    }
    //endregion

    //region Callbacks
    public void changeProduct(String fromProductId, String fromSectionId, String productId, String section, String module, String item) {

        // Each id that is null stays 0, and any non-null value must parse as an integer. For
        // example, productId "42" with section "3" and module and item null gives 42, 3, 0, 0.
        int productIdInt = 0, sectionIdInt = 0, moduleIdInt = 0, ITEMIdInt = 0;
        if(productId != null){productIdInt = Integer.parseInt(productId);}
        if(section != null){
            sectionIdInt = Integer.parseInt(section);
        }
        if(module != null){
            moduleIdInt = Integer.parseInt(module);
        }
        if(item != null){
            ITEMIdInt = Integer.parseInt(item);
        }

        LogCp.d(LOG_TAG, "To product: " + productIdInt);
        LogCp.d(LOG_TAG, "To section: " + sectionIdInt);
        LogCp.d(LOG_TAG, "To module: " + moduleIdInt);
        LogCp.d(LOG_TAG, "To item: " + ITEMIdInt);
        // A product id of 0 means there is no target, so nothing is started. Otherwise an activity
        // is started for the package's PRODUCT_VIEW_ACTION with the id as a string and the three
        // positions as ints.
        if (productIdInt != 0) {

            // Start correct product activity
            Intent intent = new Intent(GlobalState.getPackageNameString() + ".PRODUCT_VIEW_ACTION");
            intent.putExtra("id_product", productIdInt+"");
            intent.putExtra(INTENT_EXTRA_INITIAL_SECTION, sectionIdInt);
            intent.putExtra(INTENT_EXTRA_INITIAL_MODULE, moduleIdInt);
            intent.putExtra(INTENT_EXTRA_INITIAL_ITEM, ITEMIdInt);
            intent.putExtra("intent_extra_catalog_ab_title", "");
            startActivity(intent);
        }
    }

    /**
     * Called from the bus listener on the main thread. It stores the product, then acts on the
     * pending getPPActionType.
     */
    private void setProductPrimary(ProductPrimary productPrimary) {
        this.activeProduct = productPrimary;

        // Calling fragment's initialization
        if(getPPActionType == TYPE_GET_PP_HANDSET && productViewFragment != null && productViewFragment instanceof ProductViewDynamicHandset){
            ((ProductViewDynamicHandset) productViewFragment).setPrimaryProduct(productPrimary);
        }
        else if(getPPActionType == TYPE_GET_PP_ADD_TO_CART){
            this.addToCartProductPrimary(productPrimary, getSupportFragmentManager());
        }
        else if(getPPActionType == TYPE_GET_PP_SHOW_POPUP){
            this.showProductInfoPopup(productPrimary, getSupportFragmentManager(), 0);
        }
        else if(getPPActionType == TYPE_GET_PP_PRELOAD){
            if(productViewFragment != null && productViewFragment instanceof ProductViewFragment)
            ((ProductViewFragment) productViewFragment).productPreloadedFromJS(productPrimary);
        }
        // Resetting here means a result that no getPrimaryProductAsyncTask call asked for is shown
        // as a product info popup.
        getPPActionType = TYPE_GET_PP_SHOW_POPUP;
    }
    //endregion

    @Override
    @Nullable
    public Product getProductReference(int index) {
        // Every index gives the same reference, the one on the active product.
        return activeProduct.getProductReference();
    }

    @Override
    public void resultUpdateProductUnits(final List<OrderLine> orderLines, OrderTotals orderTotals, int errorCode) {
        // The parent class handles the result first. On handsets the updated order lines are then
        // forwarded so the dynamic handset fragment can redraw its unit counts.
        super.resultUpdateProductUnits(orderLines, orderTotals, errorCode);

        if(isHandset()) {
            if (productViewFragment != null && productViewFragment instanceof ProductViewDynamicHandset) {
                ((ProductViewDynamicHandset) productViewFragment).notifyDataSetChanged(orderLines);
            }
        }
    }

    @Override
    public void updateProductUnits(Product productReference, boolean showQuantityEditDialog) {
        // showQuantityEditDialog is dropped, and the one-argument parent method is called.
        super.updateProductUnits(productReference);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    /**
     * Lets the parent clear its client state, then tells a dynamic handset fragment, if one is
     * shown. Other fragments are not notified.
     */
    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "clientDeactivated");
        if(productViewFragment != null && productViewFragment instanceof ProductViewDynamicHandset){
            ((ProductViewDynamicHandset) productViewFragment).clientDeactivated();
        }
    }

    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "orderDeactivated");
        if(productViewFragment != null && productViewFragment instanceof ProductViewDynamicHandset){
            ((ProductViewDynamicHandset) productViewFragment).orderDeactivated();
        }
    }

    /**
     * Tints the loading overlay's progress bar. This needs loadingLayout to be set already, as
     * done in onCreate.
     */
    private void setXmlSkinStyles(){
        // p-bar
        setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
    }

    /**
     * callerId is stored before the request starts, so the later bus result takes that action.
     * Only one action is tracked, so a second request made before the first result arrives
     * overwrites it.
     */
    @Override
    public void getPrimaryProductAsyncTask(int productId, int callerId) {
        this.getPPActionType = callerId;
        executeGetProductPrimaryAsyncTask(productId);
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    //region Catalog acitivity callbacks
    @Override
    public void showSharePopup(ProductPrimary pp) {
        // Shares a single product with an empty document list.
        LogCp.d(LOG_TAG, "Showing SharePopup for product: " + pp.getName());
        List<ProductPrimary> pps = new ArrayList<>();
        pps.add(pp);
        ArrayList<BrasaRexDocument> docs = new ArrayList<>();
        SharePopup sp = SharePopup.newInstance(xmlSkin, docs, pps);
        sp.show(getSupportFragmentManager(), "sharePopup");
    }

    /**
     *
     * @param actualProductPrimary Product primary actually shown in the product view (before setting the new values)
     * @param direction 0 to animate backward, any other value to animate forward
     */
    @Override
    public void showRelatedProduct(ProductPrimary actualProductPrimary, int direction) {

        // The product shown next is the one passed in. Its id is written into the current intent
        // and the hashes so that a later getIntent(), for example after onNewIntent or a refresh,
        // points to it.
        String pProductId = String.valueOf(actualProductPrimary.getProductPrimaryId());

        LogCp.d(LOG_TAG, "Launching related product with ID: " + pProductId);

        // SETTING GLOBAL VARIABLES
        getIntent().putExtra("id_product", pProductId);
        getIntent().putExtra("intent_extra_catalog_ab_title", actualProductPrimary.getName());
        getGlobalFunctions().setHashes("product_primary_id=" + pProductId);

        // Unlike the initial load, this parse runs on the calling thread before the fragment is
        // swapped. Its name also becomes the action bar title.
        ParserProductSax productParser = new ParserProductSax();
        XMLProduct xmlProduct = productParser.parseProduct(this, pProductId + ".xml", code, catalog);
        int type = xmlProduct.getType();
        LogCp.d(LOG_TAG, "Product type: " + type);
        LogCp.d(LOG_TAG, "Product name: " + xmlProduct.getName());
        int skinType = xmlProduct.getProductType();
        LogCp.d(LOG_TAG, "Product skin type: " + skinType);
        actionBarTitle = xmlProduct.getName();
        setTitle(actionBarHandler.getTitleTextView());

        int pageId = 0;
        // Only types 2, 4 and 9 have a related-product view. Type 2 always uses the tablet
        // ProductViewDynamicFragment, whatever the device, and direction picks the slide animation
        // just as in showProductView9.
        switch (type)
        {
            // ProductViewDynamic Product
            case 2:
                LogCp.d(LOG_TAG,"Starting ProductViewDynamic from related products");

                actualProductPrimary.setXmlProductInfo(xmlProduct);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                productViewFragment = ProductViewDynamicFragment.newInstance(actualProductPrimary, skinType);

                if(direction == 0) {
                    ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                }
                else{
                    ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                }

                ft.replace(R.id.main_placeholder, productViewFragment);
                ft.commit();
                break;

            // ProductViewHorizontal Product
            case 4:
                LogCp.d(LOG_TAG,"Starting ProductViewHorizontal from related products");
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                productViewFragment = ProductViewHorizontalFragment.newInstance(actualProductPrimary, skinType);

                if(direction == 0) {
                    ft2.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                }
                else{
                    ft2.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                }

                ft2.replace(R.id.main_placeholder, productViewFragment);
                ft2.commit();
                break;

            // ProductView9 Product
            case 9:
                LogCp.d(LOG_TAG, "Starting ProductView9 from related products");
                actualProductPrimary.setXmlProductInfo(xmlProduct);
                // ProductView9 starts on page 0 here, not on an intent section.
                showProductView9(direction, actualProductPrimary, skinType, pageId);
                break;

            // Any other product type shows no info
            case 3:
            case 5:
            case 6:
            // Types 3, 5 and 6, which open a vertical view on first load, only show the no-info
            // toast here, and the current fragment stays in place.
            default:
                LogCp.d(LOG_TAG,"No product type from related products: Showing no info");
                Toast.makeText(this, R.string.product_view_no_info, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startPhotoGalleryActivity(List<String> oneColumnImages, String photoFile, String layoutStyleBorder) {
        // Each entry keeps only its last path segment, and every "b_" and "m_" in that name is
        // removed. For example, "img/p/b_123.jpg" becomes "123.jpg".
        String[] photoNames = new String[oneColumnImages.size()];
        for (int i = 0; i < oneColumnImages.size(); i++) {
            String[] photoPath = oneColumnImages.get(i).split("/");
            photoNames[i] = photoPath[photoPath.length - 1];
            photoNames[i] = photoNames[i].replace("b_", "");
            photoNames[i] = photoNames[i].replace("m_", "");
        }

        // The gallery activity gets the photo file, the bare file names and the border style as
        // extras.
        Intent intent = new Intent(GlobalState.getPackageNameString() + ".PHOTO_GALLERY_ACTION");
        intent.putExtra("photo_file", photoFile);
        intent.putExtra("photos", photoNames);
        intent.putExtra("layoutStyleBorder", layoutStyleBorder);
        startActivity(intent);
    }

    @Override
    public void callJSFunction(String functionName) {
        // Passes the function name unchanged to the global functions.
        getGlobalFunctions().callJSFunctionNew(functionName);
    }

    /**
     * An empty id makes launchDefaultProductView show the no-info toast and finish on any device.
     */
    @Override
    public void launchDeprecatedProductView() {
        launchDefaultProductView("");
    }
    //endregion

    //region Base Fragment Callbacks
    @Override
    public void productReferenceSelected(ProductReference pr, ProductPrimary pp) {

    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        // Always returns null, so callers get no XMLProduct from this activity.
        return null;
    }

    @Override
    public void fragmentDismissed(ProductPrimary activeProductPrimary) {

    }
    //endregion

    //region Pagination callbacks
    @Override
    public void paginate() {

    }

    /**
     * Always reports that pagination has not finished.
     */
    @Override
    public boolean checkPaginationFinished() {
        return false;
    }
    //endregion

    //region Menu InfografíaFragment and ProductsSheetFragment callbacks
    @Override
    public void fragmentCreated() {

    }

    //endregion

    @Override
    public void showLoading() {
        // Uses the same overlay that LoadProductAsyncTask shows and hides.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the product XML off the main thread. Results go back through the task's own fields
     * rather than the return value, and onPostExecute uses them on the main thread.
     */
    public class LoadProductAsyncTask extends AsyncTask<Object, String, XMLProduct> {

        private String productId;
        /**
         * The type and skin type start at 0 so that, if they are never replaced, initProductView
         * takes its default branch.
         */
        int initialSectionId, initialModuleId, initialItemId, productType, productSkinType;
        ProductPrimary productPrimary;

        public LoadProductAsyncTask(String productId, int initialSection, int initialModule, int initialITEM) {
            this.productId = productId;
            initialSectionId = initialSection;
            initialModuleId = initialModule;
            initialItemId = initialITEM;

            // An empty ProductPrimary that is replaced only when the intent carries a serialized
            // one.
            productPrimary = new ProductPrimary();
            productType = 0;
            productSkinType = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the parse, so the overlay covers the screen until
            // onPostExecute hides it.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected XMLProduct doInBackground(Object... params) {
            ParserProductSax productParser = new ParserProductSax();
            // The file name is the product id plus ".xml". For example, "42" reads "42.xml",
            // looked up with the session code and catalog.
            XMLProduct xmlProduct = productParser.parseProduct(ProductViewFragmented.this ,this.productId+".xml",code, catalog);
            // getType decides which view initProductView opens, and getProductType is passed on as
            // the skin type.
            productType = xmlProduct.getType();
            LogCp.d(LOG_TAG, "Product type: " + productType);
            LogCp.d(LOG_TAG, "Product name: " + xmlProduct.getName());
            productSkinType = xmlProduct.getProductType();
            LogCp.d(LOG_TAG, "Product skin type: " + productSkinType);

            // Getting Product Primary intent extra, keeping the empty one when the intent has none
            ProductPrimary intentProductPrimary = (ProductPrimary) getIntent().getSerializableExtra("product_primary_intent_extra");
            if (intentProductPrimary != null) {
                productPrimary = intentProductPrimary;
            }
            // The parsed XML is attached to whichever product primary is kept, whether it came
            // from the intent or is the empty one.
            productPrimary.setXmlProductInfo(xmlProduct);
            // Returns null because the results are kept in the fields above.
            return null;
        }

        @Override
        protected void onPostExecute(XMLProduct result) {
            // Runs on the main thread, where the fragment transactions in initProductView are
            // allowed. The overlay is hidden only after the view has been chosen.
            super.onPostExecute(result);

            // Init product view
            initProductView(productPrimary,productType, productSkinType, productId, initialSectionId, initialModuleId, initialItemId);
            // Remove loading layout
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
