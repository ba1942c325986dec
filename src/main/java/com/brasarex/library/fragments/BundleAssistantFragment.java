/*
 * Hosts a four-page bundle assistant dialog in a LockableViewPager with swiping turned off, so the
 * back and forward arrows and buttons are the only way to move between pages. Each click goes
 * through stepEvent. On a forward move it validates the current page, and on a back move it
 * discards the stored grouped types of the page being left; either way it then asks the pager for
 * the neighbouring page. The pager's page-selected callback then updates currentStep and the step
 * indicators. Results from the outer listener are routed to the step fragment at currentStep, and
 * calls from step fragments are relayed back to that listener, with the shared Order and OrderLine
 * read once in onCreate.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.adapters.BundleAssistantStepsAdapter;

public class BundleAssistantFragment extends DialogFragment implements View.OnClickListener, BundleAssistantStepFragment.BundleAssistantStepFragmentListener {

    private static final String LOG_TAG = "BundleAssistantFr";

    /**
     * The step constants are used directly as zero-based pager positions and as keys into the
     * order's bundle assistant steps, so STEP_1 is page 0 and STEP_4 is page 3.
     */
    private static final int STEP_1 = 0;
    private static final int STEP_2 = 1;
    private static final int STEP_3 = 2;
    private static final int STEP_4 = 3;

    /**
     * Zero-based index of the page shown. After onCreate it changes only in the pager's
     * onPageSelected callback, not in stepEvent itself, so it always matches the page actually
     * displayed.
     */
    private int currentStep;

    // Order Bundle Assistant creation Main GUI Components
    private Button stepBackButton;
    private ImageButton stepBackArrow;
    private Button stepForwardButton;
    private ImageButton stepForwardArrow;
    private ImageView step1;
    private ImageView step2;
    private ImageView step3;
    private ImageView step4;
    private LockableViewPager stepsPager;
    private BundleAssistantStepsAdapter stepsAdapter;

    /**
     * Either the parent fragment or the host activity, chosen in onAttach; everything this class
     * needs from outside goes through it.
     */
    private BundleAssistantFragmentListener listener;
    private Order order;
    private OrderLine orderLine;
    private XMLSkin xmlSkin;

    /**
     * The skin travels in the arguments bundle because onCreate reads it from there; a fragment
     * built with the plain constructor has null arguments and onCreate would fail.
     */
    public static BundleAssistantFragment newInstance(XMLSkin xmlSkin) {
        BundleAssistantFragment fragment = new BundleAssistantFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // A parent fragment takes precedence over the activity as listener; whichever is chosen
        // must implement BundleAssistantFragmentListener or a ClassCastException stops the attach.
        super.onAttach(context);

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof BundleAssistantFragmentListener)
                listener = (BundleAssistantFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BundleAssistantFragmentListener.class.toString());
        } else {
            if (context instanceof BundleAssistantFragmentListener) {
                listener = (BundleAssistantFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + BundleAssistantFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onAttach having set listener; the Order and OrderLine read here are the same
        // references handed on to the step fragments through getOrder and getOrderLine.
        order = listener.getOrder();
        orderLine = listener.getOrderLine();
        // Saved instance state is never read, so a recreated assistant always restarts at STEP_1.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // Start at Step 1
        currentStep = STEP_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bundle_assistant_fragment, container, false);

        stepBackArrow = v.findViewById(R.id.stepBackArrow);
        stepForwardArrow = v.findViewById(R.id.stepForwardArrow);
        stepBackButton = v.findViewById(R.id.stepBackButton);
        stepForwardButton = v.findViewById(R.id.stepForwardButton);
        stepsPager = v.findViewById(R.id.bundleAssistantViewPager);
        step1 = v.findViewById(R.id.step1);
        step2 = v.findViewById(R.id.step2);
        step3 = v.findViewById(R.id.step3);
        step4 = v.findViewById(R.id.step4);

        // Init the listeners
        stepBackArrow.setOnClickListener(this);
        stepForwardArrow.setOnClickListener(this);
        stepBackButton.setOnClickListener(this);
        stepForwardButton.setOnClickListener(this);

        // Create and change the current step
        initSteps();

        // Styling runs after the views above are found, since it paints those same fields.
        setXmlSkinStyles(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only logs; onSaveInstanceState writes nothing of its own, so there is nothing to restore
        // here.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }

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
    public void onClick(View v) {
        // All four navigation views share this handler, and the arrow and button on each side do
        // the same thing.
        int vId = v.getId();

        if (vId == stepBackArrow.getId() || vId == stepBackButton.getId())
            stepEvent(false);
        else if (vId == stepForwardArrow.getId() || vId == stepForwardButton.getId()) {
            stepEvent(true);
        }
    }

    private void initSteps() {
        // The child fragment manager nests the step fragments inside this one, so their onAttach
        // finds this fragment as parent and uses it as their listener.
        stepsAdapter = new BundleAssistantStepsAdapter(getChildFragmentManager(), xmlSkin);

        // With swiping off, a page can only be left through stepEvent, so forward validation
        // cannot be skipped by dragging.
        stepsPager.setPagingEnabled(false);
        stepsPager.setAdapter(stepsAdapter);
        stepsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentStep = position;
                selectCurrentStep();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        stepsPager.setCurrentItem(currentStep, false);
        // Called directly so indicators and buttons match the starting step even if no
        // page-selected callback fires for the initial page.
        selectCurrentStep();
    }

    private void selectCurrentStep() {
        // First remove all selections
        step1.setSelected(false);
        step2.setSelected(false);
        step3.setSelected(false);
        step4.setSelected(false);

        // Each branch changes only the controls that differ from its neighbours: STEP_1 and STEP_2
        // toggle the back controls, STEP_3 and STEP_4 the forward arrow and label. Because
        // stepEvent moves one page at a time, going back from STEP_4 to STEP_3 restores the
        // forward arrow and the forward text.
        if (currentStep == STEP_1) {
            step1.setSelected(true);
            stepBackArrow.setVisibility(View.INVISIBLE);
            stepBackButton.setVisibility(View.GONE);
        } else if (STEP_2 == currentStep) {
            step2.setSelected(true);
            stepBackArrow.setVisibility(View.VISIBLE);
            stepBackButton.setVisibility(View.VISIBLE);
        } else if (STEP_3 == currentStep) {
            step3.setSelected(true);
            stepForwardArrow.setVisibility(View.VISIBLE);
            stepForwardButton.setText(R.string.bundle_assistant_forward);
        } else if (STEP_4 == currentStep) {
            step4.setSelected(true);
            stepForwardArrow.setVisibility(View.INVISIBLE);
            stepForwardButton.setText(R.string.bundle_assistant_finish);
        }
    }

    /**
     * Handles one click: validation, data cleanup and the page request. The page change itself
     * reaches currentStep later, through onPageSelected.
     */
    private void stepEvent(boolean isForward) {

        // First remove the bundle products if any from the current step
        if (!isForward && currentStep != STEP_1) {       // Can't go back from the first step
            LogCp.d(LOG_TAG, "Going back, deleting PGT's from current step: " + currentStep);
            // Removing the page's grouped types means its step fragment finds no stored data on
            // the next visit and asks the listener to load it again. This runs before the switch,
            // so going from STEP_2 back to STEP_1 discards the data under index 1.
            order.getBundleAssistantSteps().remove(currentStep);
        }

        // Check if everything for this step is set
        if (isForward) {
            // A forward move stops here when the current page reports a missing required
            // selection; the page shows its own message.
            if (!checkStep(currentStep))
                return;
        }

        switch (currentStep) {
            case STEP_1:
                if (isForward) {
                    stepsPager.setCurrentItem(STEP_2, true);
                    // The soft keyboard is hidden only when leaving the first page.
                    AppUtils.hideSoftKeyboard(getView(), getActivity());
                }
                // Don't care previous step
                break;
            case STEP_2:
                if (isForward) {
                    stepsPager.setCurrentItem(STEP_3, true);
                } else {
                    stepsPager.setCurrentItem(STEP_1, true);
                }
                break;
            case STEP_3:
                if (isForward) {
                    stepsPager.setCurrentItem(STEP_4, true);
                } else {
                    stepsPager.setCurrentItem(STEP_2, true);
                }
                break;
            case STEP_4:
                // Last step: going forward saves the bundle
                if (isForward) {
                    // Saving is handed to the listener along with this fragment; the pager stays
                    // on the last page.
                    listener.saveBundle(this);
                } else {
                    stepsPager.setCurrentItem(STEP_3, true);
                }
                break;
        }

    }

    private boolean checkStep(int currentStep) {
        // When no fragment is registered for the position, the step counts as valid, so navigation
        // is not blocked.
        Fragment fragment = stepsAdapter.getRegisteredFragment(currentStep);
        if (fragment != null) {
            return ((BundleAssistantStepFragment) fragment).checkStep();
        }

        return true;
    }

    public void resultGetProductGroupedTypes() {
        // Results from the outer listener go to whichever page currentStep points at; if no
        // fragment is registered there, the result is dropped.
        Fragment fragment = stepsAdapter.getRegisteredFragment(currentStep);
        if (fragment != null) {
            ((BundleAssistantStepFragment) fragment).resultGetProductGroupedTypes();
        }
    }

    public void resultGetProductGroupedTypeProducts(ProductGroupedType productGroupedType) {
        Fragment fragment = stepsAdapter.getRegisteredFragment(currentStep);
        if (fragment != null) {
            ((BundleAssistantStepFragment) fragment).resultGetProductGroupedTypeProducts(productGroupedType);
        }
    }

    /*
     * @param productGroupedTypeId: The product grouped type id
     * @param selectedItems: The number of selected items
     */
    public void resultAddProductToBundleAssistant(long productGroupedTypeId, int selectedItems) {
        // Passes the new selection count to the current page, where checkStep later tests it for
        // that grouped type id.
        Fragment fragment = stepsAdapter.getRegisteredFragment(currentStep);
        if (fragment != null) {
            ((BundleAssistantStepFragment) fragment).resultAddProductToBundleAssistant(productGroupedTypeId, selectedItems);
        }
    }

    private void setXmlSkinStyles(View view) {
        //Set skin
        int color = getResources().getColor(R.color.bundle_assistant_main_color);
        // Colours come from fixed resources, and the drawing is done by MyActivity helpers, so the
        // host activity must be a MyActivity or the casts below fail. Each arrow and button gets a
        // state list built from the main colour and its alpha variant.
        int colorAlpha3 = getResources().getColor(R.color.bundle_assistant_main_color_alpha3);

        ((MyActivity) getActivity()).paintStateListDrawable(stepForwardArrow, getResources().getDrawable(R.drawable.ic_bundle_assistant_forward_pressed),
                getResources().getDrawable(R.drawable.ic_bundle_assistant_forward_pressed),
                getResources().getDrawable(R.drawable.ic_bundle_assistant_forward_normal),
                colorAlpha3, color, color);

        ((MyActivity) getActivity()).paintStateListDrawable(stepBackArrow, getResources().getDrawable(R.drawable.ic_bundle_assistant_back_pressed),
                getResources().getDrawable(R.drawable.ic_bundle_assistant_back_pressed),
                getResources().getDrawable(R.drawable.ic_bundle_assistant_back_normal),
                colorAlpha3, color, color);

        stepBackButton.setBackground(((MyActivity) getActivity()).setStateListDrawable(
                ((MyActivity) getActivity()).createDrawableButton(colorAlpha3, colorAlpha3),
                ((MyActivity) getActivity()).createDrawableButton(color, color),
                ((MyActivity) getActivity()).createDrawableButton(colorAlpha3, colorAlpha3))
        );

        stepForwardButton.setBackground(((MyActivity) getActivity()).setStateListDrawable(
                ((MyActivity) getActivity()).createDrawableButton(colorAlpha3, colorAlpha3),
                ((MyActivity) getActivity()).createDrawableButton(color, color),
                ((MyActivity) getActivity()).createDrawableButton(colorAlpha3, colorAlpha3))
        );
    }

    @Override
    public void getProductGroupedTypes(BundleAssistantStepFragment productGroupedTypeFragment) {
        // Relay from step fragments to the outer listener, so the pages never deal with whoever
        // hosts the assistant.
        listener.getProductGroupedTypes(productGroupedTypeFragment);
    }

    @Override
    public void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment) {
        listener.getProductGroupedTypeProducts(productGroupedTypeFragment);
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
     * Outer contract: it loads grouped types and their products and saves the finished bundle. It
     * also supplies the shared order data and the field display rules used by this fragment and
     * its pages.
     */
    public interface BundleAssistantFragmentListener {
        void getProductGroupedTypes(BundleAssistantStepFragment productGroupedTypeFragment);

        void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment);

        void saveBundle(BundleAssistantFragment bundleAssistantFragment);

        Order getOrder();

        OrderLine getOrderLine();

        void showProductInfoPopup(final ProductPrimary product, FragmentManager manager, int currentPosition);

        boolean isFieldHidden(String modelName, String fieldName, boolean isFixedPartHidden);

        String getFieldFormat(String modelName, String fieldName);
    }
}
