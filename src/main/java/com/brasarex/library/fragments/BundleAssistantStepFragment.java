/*
 * Shows one page of the bundle assistant: the grouped types stored in the Order under its step
 * index, each drawn by a ProductGroupedTypeFragment child tagged with its grouped type id. The
 * first page requests its data as soon as its view exists, and later pages request it when shown
 * with nothing stored. In both cases the listener is asked and the answer returns through
 * resultGetProductGroupedTypes. Selection counts reported back are written onto the stored grouped
 * types, and checkStep reads them to block moving on while a required type has none. Product
 * additions and removals are sent to a JavaScript function together with the one-based step
 * number.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleAssistantStepFragment extends DialogFragment implements View.OnClickListener, ProductGroupedTypeFragment.ProductGroupedTypeFragmentListener {

    private static final String LOG_TAG = "BundleAssistantStepFr";

    /**
     * Argument key holding the zero-based step index.
     */
    private static final String INTENT_EXTRA_STEP = "intentExtraStep";

    //Bundle Step
    private LinearLayout productGroupedTypesContainer;
    private TextView bundleAssistantStepTitle;

    /**
     * Host activity, used for the skinning helpers and for reaching the JavaScript bridge.
     */
    private MyActivity activity;
    private BundleAssistantStepFragmentListener listener;
    private XMLSkin xmlSkin;
    /**
     * Zero-based step index and key into the order's bundle assistant steps; 0 marks the first
     * step.
     */
    private int step;

    private Order order;
    private OrderLine orderLine;

    public static BundleAssistantStepFragment newInstance(int step, XMLSkin xmlSkin) {
        BundleAssistantStepFragment fragment = new BundleAssistantStepFragment();
        LogCp.d(LOG_TAG, "newInstance!");

        Bundle args = new Bundle();
        args.putInt(INTENT_EXTRA_STEP, step);
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hard cast: the host activity must be a MyActivity even when the listener turns out to be
        // the parent fragment.
        activity = (MyActivity) context;

        // The parent fragment, normally the assistant hosting the pager, takes precedence over the
        // activity as listener.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof BundleAssistantStepFragmentListener)
                listener = (BundleAssistantStepFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BundleAssistantStepFragmentListener.class.toString());
        } else {
            if (activity instanceof BundleAssistantStepFragmentListener) {
                listener = (BundleAssistantStepFragmentListener) activity;
            } else {
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + BundleAssistantStepFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order = listener.getOrder();
        orderLine = listener.getOrderLine();

        Bundle args = getArguments();
        // getInt yields 0 when the key is absent, which would make this page behave as the first
        // step.
        step = args.getInt(INTENT_EXTRA_STEP);
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateView step: " + step);
        final View v = inflater.inflate(R.layout.bundle_assistant_step_fragment, container, false);

        productGroupedTypesContainer = v.findViewById(R.id.productGroupedTypesContainer);
        bundleAssistantStepTitle = v.findViewById(R.id.bundleAssistantStepTitle);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Just for the first step, not waiting the fragment to be visible
        if (isFirstStep()) {
            // The first page has to check stored data here, because setUserVisibleHint never
            // fetches for it.
            if (!order.hasBundleAssistantStep(step)) {
                LogCp.d(LOG_TAG, "onActivityCreated - first step with no data; getting it from JS");
                listener.getProductGroupedTypes(this);
            } else {
                // Order already has first step loaded
                drawProductGroupedTypes();
            }
        } else {
            // The other steps are loaded from JS once visible to the user
            drawProductGroupedTypes();
        }

        // Styling needs the view inflated in onCreateView, so it runs here rather than in
        // onCreate.
        setXmlSkinStyles(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogCp.d(LOG_TAG, "setUserVisibleHint: " + isVisibleToUser);

        // Fetches only when all three hold: not the first page, visible now, and no stored data.
        // Coming back after the host removed this page's data therefore triggers a fresh request.
        if (!isFirstStep() && isVisibleToUser && !order.hasBundleAssistantStep(step)) {
            // Get it from JS
            LogCp.d(LOG_TAG, "Asking JS for current step info: " + step);
            listener.getProductGroupedTypes(this);
        } else {
            LogCp.d(LOG_TAG, "First step or Not visible to user or Currrent step info already loaded");
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void resultGetProductGroupedTypes() {
        // Results can arrive before the view exists; they are then ignored here, and the stored
        // data is drawn once onActivityCreated runs.
        if (getView() != null) {
            LogCp.d(LOG_TAG, "resultGetProductGroupedTypes and view is created");
            drawProductGroupedTypes();
        } else {
            LogCp.d(LOG_TAG, "resultGetProductGroupedTypes but view is NOT created");
        }
    }

    private void drawProductGroupedTypes() {
        // Nothing is drawn until the order holds data for this step.
        if (order.hasBundleAssistantStep(step)) {

            // Clears earlier children first, so a redraw after new data does not leave old grouped
            // type views in the container.
            removeAllFragments();

            List<ProductGroupedType> amountGroupedTypes = order.getBundleAssistantSteps().get(step);
            // An empty stored list is shown as a no-results title instead of an empty page.
            if (!amountGroupedTypes.isEmpty()) {
                // Show the step name
                bundleAssistantStepTitle.setText(amountGroupedTypes.get(0).getName());

                for (ProductGroupedType productGroupedType : amountGroupedTypes) {
                    // The tag is the grouped type id as text, which is how
                    // resultGetProductGroupedTypeProducts and productGroupedTypeExpanded find the
                    // child later. The lookup also skips repeated ids: two entries with id 7 give
                    // one child.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(productGroupedType.getProductGroupedTypeId()));
                    if (fragment == null) {
                        // commitNow makes the new child findable by tag before the next pass of
                        // the loop.
                        getChildFragmentManager().beginTransaction().add(productGroupedTypesContainer.getId(),
                                ProductGroupedTypeFragment.newInstance(xmlSkin, productGroupedType),
                                String.valueOf(productGroupedType.getProductGroupedTypeId())).commitNow();
                    }
                }
            } else {
                bundleAssistantStepTitle.setText(getString(R.string.no_results_found));
            }
        }
    }

    private void removeAllFragments() {
        // Without a view there is nothing to clear. Any failure during removal is only logged, and
        // it ends the loop with the later children still attached.
        if (getView() != null) {
            try {
                if (getChildFragmentManager().getFragments() != null) {
                    // Iterate from the end, as each removal shrinks the fragment list
                    for (int i = getChildFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                        if (getChildFragmentManager().getFragments().get(i) != null) {
                            //remove fragment
                            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().getFragments().get(i)).commitNow();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resultAddProductToBundleAssistant(long productGroupedTypeId, int selectedItems) {
        // Only the first grouped type with a matching id is updated, and an id not in this step's
        // list changes nothing. The count set here is what checkStep compares with zero.
        List<ProductGroupedType> amountGroupedTypes = order.getBundleAssistantSteps().get(step);
        for (ProductGroupedType productGroupedType : amountGroupedTypes) {
            if (productGroupedType.getProductGroupedTypeId() == productGroupedTypeId) {
                productGroupedType.setSelectedItems(selectedItems);

                LogCp.d(LOG_TAG, productGroupedType.getProductGroupedTypeId() + " updated with selectedItems = " + productGroupedType.getSelectedItems());

                break;
            }
        }
    }

    public void resultGetProductGroupedTypeProducts(ProductGroupedType productGroupedType) {
        // The child is found by the same id tag it was added with in drawProductGroupedTypes.
        ProductGroupedTypeFragment fragment = (ProductGroupedTypeFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(productGroupedType.getProductGroupedTypeId()));

        fragment.resultGetProductGroupedTypeProducts(productGroupedType);
    }

    /**
     * Stops at the first required grouped type with zero selections, shows one popup titled with
     * its name and returns false, leaving the remaining types unchecked. A required type with
     * selectedItems 0 blocks the move, while an optional one with 0 or a required one with 2
     * passes. An empty list passes.
     */
    public boolean checkStep() {
        List<ProductGroupedType> amountGroupedTypes = order.getBundleAssistantSteps().get(step);
        for (ProductGroupedType productGroupedType : amountGroupedTypes) {
            if (productGroupedType.isRequired() && productGroupedType.getSelectedItems() == 0) {
                final String title = productGroupedType.getName();
                String message = productGroupedType.getFamilyName() + " " + getString(R.string.bundle_assistant_step_error_message);
                // The popup's OK button is wired below just to dismiss it.
                final Dialog dialog = AppUtils.buildPopupDialog(getContext(), title, message, getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);

                Button butOk = (Button) dialog.findViewById(R.id.but_ok);
                butOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return false;
            }
        }

        return true;
    }

    private boolean isFirstStep() {
        // Step 0 is the page loaded eagerly in onActivityCreated.
        return step == 0;
    }

    private void setXmlSkinStyles(View view) {
        // The main colour goes to every text view in the page through the activity helper, and
        // then to the title directly.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.bundle_assistant_main_color));
        bundleAssistantStepTitle.setTextColor(getResources().getColor(R.color.bundle_assistant_main_color));
    }

    /**
     * Keeps at most one grouped type expanded. When one reports being expanded, every other
     * expanded type in this step is collapsed through its child fragment, found by id tag; a
     * collapse report changes nothing.
     */
    @Override
    public void productGroupedTypeExpanded(ProductGroupedType pgtExpanded) {
        // When a pgt is expanded, we should close the others
        if (pgtExpanded.isExpanded()) {
            List<ProductGroupedType> amountGroupedTypes = order.getBundleAssistantSteps().get(step);
            for (ProductGroupedType productGroupedType : amountGroupedTypes) {
                if (productGroupedType.getProductGroupedTypeId() != pgtExpanded.getProductGroupedTypeId() &&
                        productGroupedType.isExpanded()) {
                    // Collapse
                    ProductGroupedTypeFragment fragment = (ProductGroupedTypeFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(productGroupedType.getProductGroupedTypeId()));
                    fragment.setExpanded(false);
                }
            }
        }
    }

    @Override
    public void addRemoveBundleAssistantProduct(ProductPrimary productPrimary, ProductReference productReference, final ProductGroupedType productGroupedType) {
        // Builds the request for the JavaScript module, with multiple_items sent as 1 or 0 rather
        // than as a boolean.
        JSONObject productData = new JSONObject();
        try {
            productData.put("product_primary_id", productPrimary.getProductPrimaryId());
            productData.put("product_id", productReference.getProductId());
            productData.put("order_items", productReference.getOrderItems());
            productData.put("multiple_items", productGroupedType.isMultipleItems() ? 1 : 0);
            productData.put("product_grouped_type_id", productGroupedType.getProductGroupedTypeId());

            // The step goes out one-based, so index 1 is sent as 2, followed by the name of a
            // result function passed as a string.
            activity.getGlobalFunctions().callJSFunctionNew("ProductListModule.loads.addProductToOrderWizard(" + productData.toString() + ", " + (step + 1) + ", 'brasaRex.resultAddProductToOrderWizard')");

        } catch (JSONException e) {
            // If building the JSON fails, the error is only logged and no JavaScript call is made.
            e.printStackTrace();
        }
    }

    /*
     * A step may have only one PGT.
     * Then the GridViews inside TableLayout inside PGT fragment must match the parent.
     */
    @Override
    public boolean canGridViewMatchParent() {
        // True only when this step holds exactly one grouped type, which lets that type's grids
        // fill the parent.
        if (order.getBundleAssistantSteps().size() >= step) {
            if (order.getBundleAssistantSteps().get(step).size() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Product loading requested by a child is passed up to the assistant, which hands it to the
     * outer listener.
     */
    @Override
    public void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment) {
        listener.getProductGroupedTypeProducts(productGroupedTypeFragment);
    }

    @Override
    public int getStep() {
        return step;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public OrderLine getOrderLine() {
        return orderLine;
    }

    @Override
    public void showProductInfoPopup(ProductPrimary product, FragmentManager manager, int fragmentNumber) {
        listener.showProductInfoPopup(product, manager, fragmentNumber);
    }

    @Override
    public boolean isFieldHidden(String modelName, String fieldName, boolean isFixedPartHidden) {
        return listener.isFieldHidden(modelName, fieldName, isFixedPartHidden);
    }

    @Override
    public String getFieldFormat(String modelName, String fieldName) {
        return listener.getFieldFormat(modelName, fieldName);
    }

    /**
     * What this page needs from its parent; the assistant fragment provides it by relaying to its
     * own listener.
     */
    public interface BundleAssistantStepFragmentListener {
        void getProductGroupedTypes(BundleAssistantStepFragment productGroupedTypeFragment);

        void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment);

        Order getOrder();

        OrderLine getOrderLine();

        void showProductInfoPopup(final ProductPrimary product, FragmentManager manager, int currentPosition);

        boolean isFieldHidden(String modelName, String fieldName, boolean isFixedPartHidden);

        String getFieldFormat(String modelName, String fieldName);
    }
}
