/*
 * Shows the product references of one primary product as a list, filtered live by free-text search
 * and by attribute values picked in a popup. newInstance packs the inputs into the arguments
 * bundle. onCreate unpacks them, and onCreateView builds the list and the search bar.
 * onActivityCreated then clears earlier attribute picks, attaches the adapter and wires the filter
 * button. performSearch rebuilds productsList in place; the adapter holds that same list, so a
 * notify is enough to refresh it. As the adapter, gallery and aggregator listener, the fragment
 * sends selection and field queries to its own listener and unit or info actions to the hosting
 * activity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.Animations;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProductSpinnerMultiAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapterHandset;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapterTablet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* non-grid products
    only show products matched by search
*/

public class ProductSheetReferencesFragment extends Fragment implements ProductsListFragmentAdapter.ProductsListFragmentAdapterListener, ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener, AggregatorFragment.AggregatorFragmentListener {
    private static final String LOG_TAG = "ProductSheetRefsFr";

    private ProductPrimary productPrimary;
    private XMLProduct xmlProductPrimary;
    private XMLSkin xmlSkin;
    private MyActivity activity;
    private RecyclerView productListView;
    private ProductsListFragmentAdapter productListAdapter;
    private EditText searchEditText;
    private ImageButton searchClear;
    private ImageView searchButton;
    private ImageButton filterButton;
    /**
     * Full width of the search layout, measured once after the first layout pass; it is the target
     * width when the bar is animated open and the start width when it is animated closed.
     */
    private int searchBarLayoutWidth;
    /**
     * Tint for the search bar, icons and popup titles, taken from the skin or from a resource
     * color when the skin gives none.
     */
    private int profileColor;
    private boolean showActions;
    /**
     * Set by setProductUnits and read later by setUnits, once the aggregator dialog reports a unit
     * count.
     */
    private Product selectedProduct;
    private ProductsSheetReferencesFragmentListener listener;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled, never
     * replaced.
     */
    private List<BrasaRexObject> productsList;
    private ProductsGalleryInfoFragment productsGalleryInfoFragment;
    /**
     * Reference shown by the gallery info dialog; getProductReference returns it whatever position
     * is asked for.
     */
    private Product activeProductReference;
    private int selectorMode;

    private final static String INTENT_EXTRA_SELECTOR_MODE = "selectorModeIntentExtra";
    private static final int MINIMUM_ATTRIBUTE_VALUES = 1;


    /**
     * Implemented by the parent fragment when there is one, otherwise by the hosting activity; see
     * onAttach.
     */
    public interface ProductsSheetReferencesFragmentListener {
        boolean hasInfoEnabled();

        void productReferenceSelected(ProductReference productReference, ProductPrimary productPrimary);

        boolean isFieldHidden(String module, String fieldName, boolean isForced);

        String getFieldFormat(String module, String fieldName);

    }

    public ProductSheetReferencesFragment() {
    }

    /**
     * The bundle keys written here must match the ones read back in onCreate.
     */
    public static ProductSheetReferencesFragment newInstance(ProductPrimary productReferences, XMLProduct xmlProductPrimary, XMLSkin xmlSkin, boolean showActions, int selectorMode) {
        ProductSheetReferencesFragment fragment = new ProductSheetReferencesFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", productReferences);
        args.putSerializable("xmlProduct", xmlProductPrimary);
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean("showActionsButton", showActions);
        args.putInt(INTENT_EXTRA_SELECTOR_MODE, selectorMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is cast to MyActivity without a check, so the host must be a MyActivity. A
     * parent fragment takes precedence as listener, and a host that doesn't implement the
     * interface throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if(getParentFragment() instanceof ProductsSheetReferencesFragmentListener) {
                listener = (ProductsSheetReferencesFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductsSheetReferencesFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ProductsSheetReferencesFragmentListener) {
                listener = (ProductsSheetReferencesFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProductsSheetReferencesFragmentListener.class.toString());
            }

        }

        // Defaults that onCreate uses as fallbacks when the arguments lack the matching keys.
        showActions = true;
        selectorMode = ProductsListFragmentAdapter.SELECTOR_MODE_NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            productPrimary = (ProductPrimary) getArguments().getSerializable("product");
            xmlProductPrimary = (XMLProduct) getArguments().getSerializable("xmlProduct");
            xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
            showActions = getArguments().getBoolean("showActionsButton", showActions);
            selectorMode = getArguments().getInt(INTENT_EXTRA_SELECTOR_MODE, selectorMode);
        }

        // xmlSkin is dereferenced here without a null check, so it must have come in through the
        // arguments. An empty module color string falls back to R.color.product_main_color.
        if (!xmlSkin.getModuleProfileColor().isEmpty())
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        else
            profileColor = activity.getResources().getColor(R.color.product_main_color);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_sheet_references_fragment, null);

        productListView = view.findViewById(R.id.productSingleListView);
        searchEditText = view.findViewById(R.id.productListSearch);
        searchButton = view.findViewById(R.id.productSearchButton);
        searchClear = view.findViewById(R.id.productListSearchClear);
        filterButton = view.findViewById(R.id.productFilterButton);

        // A change duration of 0 makes notifyItemChanged redraw rows at once, without the default
        // cross-fade.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        productListView.addItemDecoration(dividerItemDecoration);
        productListView.getItemAnimator().setChangeDuration(0);

        // Starts with every reference shown; performSearch narrows it later.
        productsList = new ArrayList<>();
        productsList.addAll(productPrimary.getProductReferences());

        view.findViewById(R.id.emptyView).setVisibility(productsList.isEmpty() ? View.VISIBLE : View.GONE);


        // The IME search action only hides the keyboard, because the text watcher already filters
        // on each keystroke.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // hide virtual keyboard
                AppUtils.hideSoftKeyboard(searchEditText, activity);
                return true;
            }
            return false;
        });
        // Covers a hardware Enter key, which may not raise an editor action.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // hide virtual keyboard
                AppUtils.hideSoftKeyboard(searchEditText, activity);
                return true;
            }
            return false;
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check keeps text set in code from searching while the field is
                // unfocused; resetSearch covers that case by calling performSearch itself.
                if (searchEditText.isFocused()) {
                    performSearch();

                    if (s.length() == 0)
                        searchClear.setVisibility(View.GONE);
                    else
                        searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClear.setOnClickListener(view1 -> {
            resetSearch();
        });

        // Posted so it runs after layout, when the measured width is no longer 0; the bar is then
        // hidden so it starts collapsed.
        view.findViewById(R.id.productListSearchLayout).post(() -> {
            searchBarLayoutWidth = view.findViewById(R.id.productListSearchLayout).getMeasuredWidth();
            view.findViewById(R.id.productListSearchLayout).setVisibility(View.GONE);
        });

        // The selected state of the search layout records whether the bar is open. Each tap flips
        // it and animates the width from 0 to searchBarLayoutWidth, or back again.
        searchButton.setOnClickListener(view12 -> {
            view.findViewById(R.id.productListSearchLayout).setSelected(!view.findViewById(R.id.productListSearchLayout).isSelected());
            if (view.findViewById(R.id.productListSearchLayout).isSelected()) {
                view.findViewById(R.id.productListSearchLayout).setVisibility(View.VISIBLE);
                Animations.expandWidthAndKeyboard(activity, view.findViewById(R.id.productListSearchLayout), searchEditText, null, 0, searchBarLayoutWidth);
            } else
                Animations.expandWidthAndKeyboard(activity, view.findViewById(R.id.productListSearchLayout), searchEditText, null, searchBarLayoutWidth, 0);
        });

        setXMLSkinStyle(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Selection flags live on the shared ProductPrimary attributes, so they are cleared before
        // the adapter and the filter popup read them.
        resetActiveProductAttributes();

        setListView();

        configSpinnerAttribute();

    }

    /**
     * Handset and tablet adapters both get the shared productsList; only the tablet one also takes
     * the default list view type and selectorMode.
     */
    private void setListView() {
        if (activity.isHandset()) {
            productListAdapter = new ProductsListFragmentAdapterHandset(activity, xmlSkin, this, productsList, this, showActions, true, productPrimary.isGrouped());
        } else {
            productListAdapter = new ProductsListFragmentAdapterTablet(activity, xmlSkin, this, productsList, this, ProductsListFragment.DEFAULT_LIST_VIEW_TYPE, showActions, true, productPrimary.isGrouped(), selectorMode);
        }
        productListAdapter.SetOnItemClickListener((view, position) -> LogCp.d(LOG_TAG, "onItemClick list position: " + position));
        LockableScrollLinearLayoutManager linearLayoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        productListView.setLayoutManager(linearLayoutManager);
        productListView.setAdapter(productListAdapter);
    }

    /**
     * Wires the filter button only when showFilterButton finds something to filter. The popup and
     * its attribute sections are rebuilt on every click, while the value selections live on the
     * attribute objects.
     */
    public void configSpinnerAttribute() {

        if (showFilterButton(filterButton)) {

            filterButton.setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Click on order by spinner!");

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll_popup = (LinearLayout) inflater.inflate(R.layout.spinner_product_sheet_layout, null);


                LinearLayout python = ll_popup.findViewById(R.id.container);
                // The last argument makes the popup focusable, so it takes input while shown.
                final PopupWindow popupWindow = new PopupWindow(python, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                // A background drawable goes with the outside-touchable setting so a touch outside
                // the popup can close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchInterceptor((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { // if we click outside the popup to dissmiss it
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                });

                // Same test as showFilterButton: one titled section per filterable attribute with
                // more than one value.
                for (Attribute attribute : productPrimary.getAttributes()) {
                    if (attribute.isFilterable() && attribute.getValues().size() > 1) {
                        LinearLayout ll_productList = (LinearLayout) inflater.inflate(R.layout.spinner_recycler_drop_down_list, null);
                        final ProductSpinnerMultiAdapter spinnerMultiAdapter = new ProductSpinnerMultiAdapter(activity, attribute.getValues(activity));

                        ll_productList.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        ll_productList.findViewById(R.id.title).setBackgroundColor(profileColor);
                        ((TextView) ll_productList.findViewById(R.id.title)).setText(attribute.getName());

                        RecyclerView spinnerRecyclerView = ll_productList.findViewById(R.id.spinnerRecyclerList);
                        spinnerRecyclerView.addItemDecoration(new DividerItemDecoration(activity, RecyclerView.VERTICAL));
                        spinnerRecyclerView.setLayoutManager(new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        spinnerRecyclerView.setAdapter(spinnerMultiAdapter);

                        // Toggling a value updates its selected flag on the header attribute and
                        // re-filters at once, so the list changes while the popup stays open.
                        spinnerMultiAdapter.setOnItemClickListener((view1, att) -> {
                            att.setSelected(!att.isSelected());

                            performSearch();
                        });

                        // Sections go into the inner container, and the root that holds it becomes
                        // the content below.
                        python.addView(ll_productList);
                    }
                }

                popupWindow.setContentView(ll_popup);

                popupWindow.showAsDropDown(filterButton);
            });
        }
    }

    /**
     * Shows or hides the button as a side effect and returns true when at least one filterable
     * attribute has more than one value.
     */
    private boolean showFilterButton(ImageButton filterButton) {
        boolean filterButton2Return = false;

        for (Attribute attribute : productPrimary.getAttributes()) {
            if (attribute.isFilterable() && attribute.getValues().size() > 1) {
                filterButton.setVisibility(View.VISIBLE);

                filterButton2Return = true;

                break;
            }
        }

        if (!filterButton2Return)
            filterButton.setVisibility(View.GONE);

        return filterButton2Return;
    }

    /**
     * A reference must pass two stages. Text stage: the query is lowercased, stripped of accents
     * and split on whitespace, and every word must occur in the name, alias or reference code.
     * With "red 42", a reference named "Red shirt" with code "SH-42" passes, but "red 43" rejects
     * it. Attribute stage: when any header attribute has a selected value, the reference needs one
     * match per selected attribute.
     */
    public void performSearch() {
        List<ProductReference> productReferenceList = new ArrayList<>();

        // With no primary product the list ends up empty.
        if (productPrimary != null)
            productReferenceList = productPrimary.getProductReferences();

        productsList.clear();

        // search by name, alias and reference
        String searchString = AppUtils.removeAccentMarks(searchEditText.getText().toString().toLowerCase().toLowerCase().trim());
        // An empty or blank query becomes a single empty word; contains("") is true, so every
        // reference passes the text stage.
        List<String> query = new ArrayList<String>(Arrays.asList(searchString.split("\\s+")));

        List<Attribute> selectedAttributes = selectedAttributes();

        for (ProductReference ref : productReferenceList) {
            // compare without accent marks
            String nameNoSpecialChars = AppUtils.removeAccentMarks(ref.getName());
            String aliasNoSpecialChars = AppUtils.removeAccentMarks(ref.getAlias());
            String referenceNoSpecialChars = AppUtils.removeAccentMarks(ref.getReference());

            boolean nameAliasReferenceMatch = true;

            for (String word : query) {
                if (nameNoSpecialChars.toLowerCase().contains(word) || aliasNoSpecialChars.toLowerCase().contains(word) || referenceNoSpecialChars.toLowerCase().contains(word)) {
                } else {
                    nameAliasReferenceMatch = false;
                    break;
                }
            }

            if (nameAliasReferenceMatch) {
                if (selectedAttributes.isEmpty()) {
                    productsList.add(ref); // no attribute selected only search by name, alias, reference
                } else {
                    // Counts selected attributes that this reference satisfies. With colour and
                    // size both selected, a reference having a chosen colour and a chosen size
                    // reaches 2 and is added once; if only its colour matches, it stays at 1 and
                    // is left out.
                    int matches = 0;
                    // Lets the inner break also end the outer loop, so a reference is added at
                    // most once.
                    boolean match = false;

                    for (Attribute attribute : ref.getAttributes()) {
                        for (int i = 0; i < selectedAttributes.size(); i++) {

                            if (isAttributeSelected(attribute, selectedAttributes.get(i)))
                                matches++;

                            if (matches == selectedAttributes.size()) {
                                productsList.add(ref);
                                match = true;
                                break;
                            }
                        }
                        if (match)
                            break;
                    }
                }
            }
        }

        // Redraws the adapter over the refilled list, then toggles the empty view on the result.
        productListAdapter.notifyDataSetChanged();
        getView().findViewById(R.id.emptyView).setVisibility(productsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when both attributes share an id and at least one value selected in the header also
     * appears among the reference's values, so values within one attribute act as alternatives.
     */
    private boolean isAttributeSelected(Attribute attributeRef, Attribute selectedAttribute) {
        if (attributeRef.getId() == selectedAttribute.getId()) {
            for (AttributeValue value : selectedAttribute.getValues()) {
                if (value.isSelected() && isAttributeValueSelected(attributeRef.getValues(), value.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear scan by value id; returns false for an empty list.
     */
    private boolean isAttributeValueSelected(List<AttributeValue> values, int id) {
        for (AttributeValue value : values) {
            if (id == value.getId())
                return true;
        }

        return false;
    }

    /**
     * Returns each filterable header attribute with at least one selected value; the break adds
     * each attribute only once.
     */
    private List<Attribute> selectedAttributes() {
        List<Attribute> selectedAttributes = new ArrayList<>();

        for (Attribute attribute : productPrimary.getAttributes()) { // attributes in product HEADER
            if (attribute.isFilterable()) {
                for (AttributeValue value : attribute.getValues()) {
                    if (value.isSelected()) {
                        selectedAttributes.add(attribute);
                        break;
                    }
                }
            }
        }

        return selectedAttributes;
    }

    /**
     * Clears the flags on all header attributes, filterable or not.
     */
    private void resetActiveProductAttributes() {
        for (Attribute attribute : productPrimary.getAttributes()) {
            for (AttributeValue value : attribute.getValues()) {
                value.setSelected(false);
            }
        }
    }

    /**
     * When the field is focused, setText("") fires the watcher, which searches and hides the clear
     * button. Otherwise this does both itself, so the search runs once on either path.
     */
    public void resetSearch() {
        searchEditText.setText("");
        if (!searchEditText.isFocused()) {
            performSearch();
            searchClear.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the reference; productsList is not rebuilt until performSearch runs.
     */
    public void setProductPrimary(ProductPrimary productPrimary) {
        this.productPrimary = productPrimary;
    }

    @Override
    public boolean hasInfoEnabled() {
        return listener.hasInfoEnabled();
    }


    /**
     * Three outcomes. If the activity prefers the XML product view and the reference has a primary
     * id, it opens that primary product. Otherwise a handset opens the reference view, and a
     * tablet shows the gallery info dialog.
     */
    @Override
    public void showProductInfo(Product productReference) {
        if (activity.getProductsReferenceShowXmlProductView() && productReference.getProductPrimaryId() != 0) {
            LogCp.d(LOG_TAG, "Showing product reference in xml productReference view: " + productReference.getName());
            ProductPrimary productPrimary = new ProductPrimary(productReference.getProductPrimaryId());
            productPrimary.setName(productReference.getName());
            activity.goToProduct(productPrimary, getChildFragmentManager(), 0);
        } else {
            if (activity.isHandset()) {
                LogCp.d(LOG_TAG, "Showing product view reference: " + productReference.getName());
                activity.goToProductReference(productReference, 0);
            } else {
                LogCp.d(LOG_TAG, "Showing product info: " + productReference.getName());
                // The dialog reads this back through getProductReference.
                activeProductReference = productReference; // set activeProductReference for fragment to know what to show
                productsGalleryInfoFragment = ProductsGalleryInfoFragment.Companion.newInstance(productPrimary.isGrouped(), true);
                productsGalleryInfoFragment.show(getChildFragmentManager(), "ProductsGalleryInfoFragment");
            }
        }
    }

    /**
     * With spinnerSelected false and the activity set to add without a calculator, the product is
     * added at once. Otherwise the aggregator dialog opens and reports back through setUnits.
     */
    @Override
    public void setProductUnits(Product productReference, boolean spinnerSelected) {
        LogCp.d(LOG_TAG, "Set units for product: " + productReference.getName());
        selectedProduct = productReference;

        if (!spinnerSelected && activity.isAddProductWithoutCalculator())
            activity.addProductWithoutCalculator(selectedProduct);
        else {
            AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, productReference, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, productReference.getInitialAggregatorOrderItems(activity), false);
            aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
        }
    }

    /**
     * Applies units to the product saved by setProductUnits; if none was saved, only an error is
     * logged.
     */
    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);

        if (selectedProduct != null)
            activity.setUnits(selectedProduct, units);
        else
            LogCp.e(LOG_TAG, "No product selected");
    }

    @Override
    public void setNumber(float number) {

    }

    @Override
    public void setDiscount(float discount, int discountGroup) {

    }

    /**
     * The full redraw happens only when the caller says the data set changed.
     */
    @Override
    public void updateProductUnits(Product product, boolean dataSetChanged) {
        activity.updateProductUnits(product);

        if (dataSetChanged)
            productListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasModule(String module) {
        return activity.hasModule(module);
    }

    /**
     * position is ignored; see activeProductReference.
     */
    @Override
    public Product getProductReference(int position) { // always returns the active product reference
        return activeProductReference;
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return productPrimary;
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return xmlProductPrimary;
    }

    /**
     * Items in this list come from getProductReferences, which is why the cast to ProductReference
     * is done.
     */
    @Override
    public void productSelected(Product product) {
        listener.productReferenceSelected((ProductReference) product, productPrimary);
    }

    @Override
    public boolean isFieldHidden(String module, String fieldName, boolean forceCache) {
        return listener.isFieldHidden(module, fieldName, forceCache);
    }

    @Override
    public String getFieldFormat(String module, String fieldName) {
        return listener.getFieldFormat(module, fieldName);
    }

    private void setXMLSkinStyle(View view) {
        setSearchBarStyle(view);
    }

    /**
     * The highlight uses profileColor at alpha 125 out of 255, just under half opacity.
     */
    protected void setSearchBarStyle(View view) {
        activity.getResources().getColor(R.color.white);

        ((TextView) view.findViewById(R.id.productListSearch)).setTextColor(profileColor);
        ((TextView) view.findViewById(R.id.productListSearch)).setHintTextColor(profileColor);
        ((TextView) view.findViewById(R.id.productListSearch)).setHighlightColor(ColorUtils.setAlphaComponent(profileColor, 125));
        activity.setProfileFontFamily(((TextView) view.findViewById(R.id.productListSearch)), "fonts/sf-ui-display-regular-webfont.ttf");

        activity.setEditTextDrawablesColor(((EditText) view.findViewById(R.id.productListSearch)), profileColor);

        setEditTextStyle(view.findViewById(R.id.productListSearchLayout));

        activity.paintStateListDrawableAlpha(searchClear, searchClear.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(searchButton, searchButton.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(filterButton, filterButton.getDrawable(), profileColor);
    }

    /**
     * Normal and selected states get identical drawables: transparent fill with profileColor.
     */
    private void setEditTextStyle(View editTextBackground) {
        Drawable backgroundNormal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable backgroundSelect = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        activity.paintStateEditText(editTextBackground, backgroundSelect, backgroundNormal);
    }


    /**
     * For each order line, only the first list row with the same product id gets
     * notifyItemChanged. A line matching no row changes nothing. A null list redraws the whole
     * list instead. Rows are cast to Product, so every element must be one.
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {
        if (orderLines != null) {
            for (OrderLine orderLine : orderLines) {
                for (int i = 0; i < productsList.size(); i++) {
                    Product productGroup = (Product) productsList.get(i);
                    if (orderLine.getProductId() == productGroup.getProductId()) {
                        productListAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            // The info dialog is updated only while it exists and is visible.
            if (productsGalleryInfoFragment != null && productsGalleryInfoFragment.isVisible())
                productsGalleryInfoFragment.notifyItemChanged(orderLines);
        } else
            productListAdapter.notifyDataSetChanged();
    }
}
