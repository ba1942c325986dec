/*
 * Hosts a bundle-building fragment for an order and order line passed in through the launching
 * intent. onCreate reads both extras and finishes the activity when the intent carries no extras
 * at all. onCreateActivity then places one BundleAssistantFragment in the placeholder. The
 * fragment's requests for group types, group products and saving are started by name through
 * executeAsyncTask. The result methods hand each answer back to that fragment only while it is
 * visible, and resultSaveBundle returns the saved order to the caller with RESULT_OK.
 */
package com.brasarex.library.activities.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.BundleAssistantFragment;
import com.brasarex.library.fragments.BundleAssistantStepFragment;
import com.brasarex.library.fragments.ProductGroupedTypeFragment;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class BundleAssistant extends OrdersActivity implements BundleAssistantFragment.BundleAssistantFragmentListener {

    private static final String LOG_TAG = "BundleAssistant";

    /**
     * Extra keys; INTENT_EXTRA_ORDER is used both to read the incoming order and to put the saved
     * order on the result intent.
     */
    public static final String INTENT_EXTRA_ORDER = "intentExtraOrder";
    public static final String INTENT_EXTRA_ORDER_LINE = "intentExtraOrderLine";

    private Order order;
    private OrderLine orderLine;

    private BundleAssistantFragment bundleAssistantFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bundle_assistant);

        LogCp.d(LOG_TAG, "onCreate - getting elements...");
        // Only a missing extras bundle finishes the activity; if the bundle exists but lacks a
        // key, get returns null and the field stays null.
        if(getIntent().getExtras() != null) {
            order = (Order) getIntent().getExtras().get(INTENT_EXTRA_ORDER);
            orderLine = (OrderLine) getIntent().getExtras().get(INTENT_EXTRA_ORDER_LINE);
        } else {
            LogCp.e(LOG_TAG, "Entering activity with no order");
            finish();
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        initBundleAssistant();
    }

    private void initBundleAssistant() {
        // The null check stops a second call from building a new fragment and replacing the one
        // already shown.
        if(bundleAssistantFragment == null) {
            bundleAssistantFragment = BundleAssistantFragment.newInstance(xmlSkin);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_placeholder, bundleAssistantFragment);
            fragmentTransactionCommit(fragmentTransaction);
        }
    }

    public void resultGetProductGroupedTypes(List<ProductGroupedType> productGroupedTypes) {
        // The first group type starts expanded. An empty list has no group type to expand.
        if(!productGroupedTypes.isEmpty()) {
            productGroupedTypes.get(0).setExpanded(true);
        }
        order.getBundleAssistantSteps().add(productGroupedTypes);
        // The step is stored on the order even when the fragment is hidden, but only a visible
        // fragment is told that it arrived.
        if(bundleAssistantFragment != null && bundleAssistantFragment.isVisible()) {
            bundleAssistantFragment.resultGetProductGroupedTypes();
        }
    }

    public void resultGetProductGroupedTypeProducts(ProductGroupedType productGroupedType) {
        if(bundleAssistantFragment != null && bundleAssistantFragment.isVisible()) {
            bundleAssistantFragment.resultGetProductGroupedTypeProducts(productGroupedType);
        }
    }

    public void resultAddProductToBundleAssistant(long productId, int quantity) {
        if(bundleAssistantFragment != null && bundleAssistantFragment.isVisible()) {
            bundleAssistantFragment.resultAddProductToBundleAssistant(productId, quantity);
        }
    }

    /**
     * The parameter shadows the field, so the order put on the result intent is the one handed
     * back by the save task.
     */
    public void resultSaveBundle(Order order) {
        LogCp.d(LOG_TAG, "Setting Result OK and setting Order on result intent");
        Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_ORDER, order);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void getProductGroupedTypes(BundleAssistantStepFragment bundleAssistantStepFragment) {
        // The string names the task to run, and the requesting step fragment is passed along with
        // it; the fragment-based requests below follow the same pattern.
        executeAsyncTask(bundleAssistantStepFragment, "getProductGroupedTypes", false);
    }

    @Override
    public void saveBundle(BundleAssistantFragment bundleAssistantFragment) {
        executeAsyncTask(bundleAssistantFragment, "saveBundle", false);
    }

    @Override
    public void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment) {
        executeAsyncTask(productGroupedTypeFragment, "getProductGroupedTypeProducts", false);
    }

    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean defaultValue) {
        // Field visibility and formats come from the inherited orderConfigurations.
        return orderConfigurations.isFieldHidden(sectionName, fieldName, defaultValue);
    }

    @Override
    public String getFieldFormat(String sectionName, String fieldName) {
        return orderConfigurations.getFieldFormat(sectionName, fieldName);
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public OrderLine getOrderLine() {
        return orderLine;
    }
}
