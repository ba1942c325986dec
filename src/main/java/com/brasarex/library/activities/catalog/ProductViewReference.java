/*
 * Shows one product's reference view in a single fragment, built from the serialized "product"
 * intent extra and an initial section id. Order, client and primary-product results reach the
 * fragment only while it is non-null and visible. Primary-product lookups are requested by the
 * fragment through this activity, and their results come back as Otto bus events, which this
 * activity receives only between onStart and onStop. A shared refresh flag in gs lets changes made
 * while the activity was in the background trigger one refresh on the next resume.
 */
package com.brasarex.library.activities.catalog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ProductViewReferenceFr;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.Product;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProductViewReference extends CatalogActivity implements ProductViewReferenceFr.ProductViewReferenceFrListener{

    private final static String LOG_TAG = "ProductViewReference";
    private Product product;
    private ProductViewReferenceFr productViewReferenceFr;
    /**
     * Section the fragment opens on; 0 when the intent carries no "intentExtraInitialSection"
     * extra.
     */
    private int initialSectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_view_reference);

        product = (Product)getIntent().getSerializableExtra("product");
        initialSectionId = getIntent().getIntExtra("intentExtraInitialSection", 0);

        // The flag is cleared at creation so that a change flagged before this activity existed
        // does not cause a refresh on its first onResume.
        gs.setRefreshProductViewReference(false);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        initFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Product newProduct = (Product) intent.getSerializableExtra("product");
        // A new intent for the same product id is ignored and the current state kept; a different
        // product replaces the stored intent before refreshActivity, so the rebuild reads the new
        // product.
        if(product.getProductId() != newProduct.getProductId()) {
            setIntent(intent);
            refreshActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the active element is updated while on background
        if(gs.isRefreshProductViewReference()) {
            // The flag is cleared before the visibility check, so if the fragment is not visible
            // the refresh is dropped rather than deferred to a later resume.
            gs.setRefreshProductViewReference(false);
            if (productViewReferenceFr != null && productViewReferenceFr.isVisible()) {
                LogCp.d(LOG_TAG, "onResume - active element updated while activity on background - refreshing product...");
                productViewReferenceFr.refresh();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with unregister in onStop, so bus events are only delivered
        // while the activity is started.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GlobalState.getBus().unregister(this);
    }

    private void initFragments() {
        productViewReferenceFr = ProductViewReferenceFr.newInstance(xmlSkin, product, initialSectionId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace rather than add, so the container holds only this fragment even if one is
        // already present.
        fragmentTransaction.replace(R.id.containerFragment, productViewReferenceFr);
        fragmentTransaction.commit();
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> orderLine, OrderTotals orderTotals, int errorCode) {
        super.resultUpdateProductUnits(orderLine, orderTotals, errorCode);
        if(productViewReferenceFr!=null && productViewReferenceFr.isVisible()) {
            productViewReferenceFr.notifyItemChanged(orderLine);
        }
    }

    @Subscribe public void getProductPrimaryResult(Events.GetProductPrimaryResult event) {
        // Results travel on the shared bus, so only events whose activity equals this instance are
        // applied; results requested by other screens are ignored.
        if(equals(event.getMyActivity()) && productViewReferenceFr != null && productViewReferenceFr.isVisible()) {
            productViewReferenceFr.setPrimaryProduct(event.getProductPrimary());
        }
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "clientDeactivated");
        if(productViewReferenceFr != null && productViewReferenceFr.isVisible()) {
            productViewReferenceFr.clientDeactivated();
        }
    }

    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "orderDeactivated");
        if(productViewReferenceFr != null && productViewReferenceFr.isVisible()) {
            productViewReferenceFr.orderDeactivated();
        }
    }

    @Override
    public void getPrimaryProductAsyncTask(int productId) {
        // Starts the lookup for the product id the fragment asks for; getProductPrimaryResult
        // passes the resulting primary product back to the fragment.
        executeGetProductPrimaryAsyncTask(productId);
    }

}
