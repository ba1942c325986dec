/*
 * Lets the user narrow a product catalog by family tree selection, by stock, new and reservable
 * toggles, and by per-attribute filters that are multi-select, single-value auto-complete or
 * numeric range. newInstance packs the family, skin and ProductsFilter into arguments. onAttach
 * resolves the host listener, onCreate unpacks the arguments, onCreateView builds and styles every
 * view, and onResume merges state saved in SharedPreferences. Toggle and tree clicks only change
 * views or Family objects, while attribute clicks mutate the shared attributeFilters entries.
 * filterEvent copies all of it into the ProductsFilter, saves it as JSON, asks the listener to
 * apply it and closes. Range bounds are edited through a child AggregatorFragment that reports
 * back through setNumber.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.ProductConfigurations;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.FamiliesFilterAdapter;
import com.brasarex.library.view.adapters.GenericArrayAdapter;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Works either as a dialog or embedded, depending on whether getDialog() returns null. It answers
 * callbacks from the catalog async task, the number aggregator and the families adapter, and
 * handles most of those it does not use with empty bodies at the end of the class.
 */
public class ProductAttributesFragment extends DialogFragment implements View.OnClickListener, CatalogAsyncTask.CatalogAsyncTaskListener, AggregatorFragment.AggregatorFragmentListener, FamiliesFilterAdapter.FamiliesFilterAdapterListener {
    private static final String LOG_TAG = "ProductAttributes";

    private static final String GROUPS_KEY = "familyGroupsKey";

    private Family mainFamily;
    private XMLSkin xmlSkin;
    private Button filterButton, restoreButton, restoreAndFilterButton;
    private ImageView productFilterHasStock, productFilterIsNew, productFilterIsReservable;
    /**
     * The attribute filters currently shown. setAttributeFilters replaces this reference
     * wholesale, while the click listeners built for each filter mutate its elements in place, so
     * filterEvent hands over whatever the user has toggled since the last rebuild.
     */
    List<AttributeFilter> attributeFilters;

    private FamiliesFilterAdapter mAdapter;
    private LockableScrollLinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private TextView headerCount, headerName;
    private ImageView headerImage;
    /**
     * Flattened subfamilies of mainFamily. They are the rows given to the families adapter and the
     * denominator of the header count, and getSelectedCount walks them.
     */
    private List<Family> indentedSubFamilies;
    private LayoutInflater mInflater;

    // Used for range filter type
    private EditText currentRangeMinEditText;
    /**
     * At most one of the two range fields is non-null at a time. A click on a "from" or "to" field
     * sets one and clears the other, and setNumber uses whichever is set, then nulls it, so a
     * stray aggregator callback changes nothing.
     */
    private EditText currentRangeMaxEditText;
    /**
     * True only while setAttributeFilters rebuilds the attribute views. updateRangeAttributeFilter
     * returns early while it is set, so building views never writes back into the model.
     */
    private boolean blockTextWatchers;

    /**
     * Tints for selector icons and arrows. They start from colour resources in onCreateView and
     * are replaced by the skin's colours when those strings are non-empty.
     */
    private int xmlSkinIconNormal, xmlSkinIconActive, xmlSkinIconArrowColor;

    /**
     * The system calls this when fragment is first attached to its context.
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // A parent fragment takes precedence over the activity as the listener. When nested, the
        // parent must implement the listener interface; otherwise the context must. Either
        // mismatch throws ClassCastException right away rather than failing later on first use.
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductAttributesFragmentListener) {
                listener = (ProductAttributesFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProductAttributesFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ProductAttributesFragmentListener) {
                listener = (ProductAttributesFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProductAttributesFragmentListener.class.toString());
            }
        }
        // The context must also be a MyActivity, or this cast throws. Many helpers below, such as
        // pintarRgba, paintIcon and getImagePath, come from it.
        activity = (MyActivity) context;
        // Fresh empty lists, so nothing reading these fields between attach and view creation sees
        // null.
        attributeFilters = new ArrayList<>();
        indentedSubFamilies = new ArrayList<>();
        blockTextWatchers = false;
        currentRangeMinEditText = null;
        currentRangeMaxEditText = null;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The system calls this to do initial creation of the fragment.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was built through newInstance. Without
        // that, args is null and the reads below fail.
        spCatalogSettings = activity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        mainFamily = (Family) args.getSerializable("familyIntentExtra");
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        productsFilter = (ProductsFilter) args.getSerializable("productsFilter");
        // Replaces the empty list from onAttach with the family's own indented subfamily list,
        // which later drives the adapter and the header count.
        indentedSubFamilies = (List) mainFamily.getIndentedSubFamilies();
        // Seeds the filter's backup family ids from the subfamily list before any view exists.
        // resetEvent later calls restoreFamilyIds on this same filter.
        productsFilter.initBackupFamilyIds(indentedSubFamilies);
    }

    /**
     * Implement it whenever you need to instantiate and configure the Dialog returned by onCreateDialog().
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a dialog with no title bar. Its window holds a separately inflated copy of the
        // layout, over a faint gray background, sized from dimension resources and centred.
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.product_attributes_fragment, null, false);

        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 is roughly 8% opacity, so only a light gray tint shows behind the
        // content.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.product_attributes_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.product_attributes_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        // Touching outside the dialog cancels it without applying anything.
        dialog.setCanceledOnTouchOutside(true);

        // Keeps the soft keyboard hidden when the dialog opens, even though the view contains text
        // fields.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Opened in onCreate under the "catalog_settings" name. saveOnSp and retrieveFromSp share it
     * through one key.
     */
    private SharedPreferences spCatalogSettings;
    private MyActivity activity;
    /**
     * The filter state read from the arguments. filterEvent writes the UI state into it before the
     * listener is asked to apply it, and retrieveFromSp merges saved JSON into it.
     */
    private ProductsFilter productsFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, wires clicks and shows the optional toggles. The order of the init calls at
        // the end matters. initFamiliesTreeFilterViews creates mAdapter and applies the family
        // selection, which initAttributeFilters needs, because
        // applyHideAttributesFilteringByAllFamiliesConfig counts selected subfamilies. Styling
        // runs last, over the views already built.
        View view = inflater.inflate(R.layout.product_attributes_fragment, container, false);

        headerName = (TextView)  view.findViewById(R.id.familyMainNameTextView);
        headerImage = (ImageView)  view.findViewById(R.id.selectorCategoryImage);
        headerCount = (TextView) view.findViewById(R.id.headerCountTextView);
        filterButton = (Button)    view.findViewById(R.id.filterButton);
        restoreButton = (Button)   view.findViewById(R.id.restoreButton);
        restoreAndFilterButton = (Button) view.findViewById(R.id.restoreAndFilterButton);
        productFilterIsNew = (ImageView) view.findViewById(R.id.productFilterIsNew);
        productFilterHasStock = (ImageView) view.findViewById(R.id.productFilterHasStock);
        productFilterIsReservable = (ImageView) view.findViewById(R.id.filterIsReservable);

        filterButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        // The combined reset-and-filter button gets its click listener only when configuration
        // shows it, so a hidden button never receives one.
        if(Configurations.getShowAdvancedFiltersResetAndFilterButton(activity)) {
            restoreAndFilterButton.setVisibility(View.VISIBLE);
            restoreAndFilterButton.setOnClickListener(this);
        } else {
            restoreAndFilterButton.setVisibility(View.GONE);
        }
        headerImage.setOnClickListener(this);

        xmlSkinIconNormal = getContext().getResources().getColor(R.color.product_attributes_default_icon_color);
        xmlSkinIconActive = getContext().getResources().getColor(R.color.product_attributes_default_icon_color_active);
        xmlSkinIconArrowColor = getContext().getResources().getColor(R.color.product_attributes_default_icon_arrow_color);
        // A non-empty skin colour string overrides the resource default through rgbaToColor; an
        // empty string keeps the default.
        if (!xmlSkin.getFilterBarIconColor().isEmpty()) {
            xmlSkinIconNormal = ((MyActivity) getActivity()).rgbaToColor(xmlSkin.getFilterBarIconColor());
        }
        if (!xmlSkin.getFilterBarIconActive().isEmpty()) {
            xmlSkinIconActive = ((MyActivity) getActivity()).rgbaToColor(xmlSkin.getFilterBarIconActive());
        }
        if (!xmlSkin.getFilterBarIconArrowColor().isEmpty()) {
            xmlSkinIconArrowColor = ((MyActivity) getActivity()).rgbaToColor(xmlSkin.getFilterBarIconArrowColor());
        }

        // The stock toggle needs all four conditions: the boolean resource, the STOCK module, the
        // listener's consent and the checkChromeVersion check. Its click listener is attached only
        // when it is shown.
        if (getActivity().getResources().getBoolean(R.bool.show_products_filter_only_stock) && activity.hasModule("STOCK") && listener.showProductsFilterOnlyStock() && AppUtils.checkChromeVersion(activity)) {
            view.findViewById(R.id.filterHasStockLayout).setVisibility(View.VISIBLE);
            productFilterHasStock.setOnClickListener(this);
        } else {
            view.findViewById(R.id.filterHasStockLayout).setVisibility(View.GONE);
        }
        if (getActivity().getResources().getBoolean(R.bool.show_products_filter_only_new) && listener.showProductsFilterOnlyNew()) {
            view.findViewById(R.id.filterIsNewLayout).setVisibility(View.VISIBLE);
            productFilterIsNew.setOnClickListener(this);
        } else {
            view.findViewById(R.id.filterIsNewLayout).setVisibility(View.GONE);
        }
        // Unlike the stock and new toggles, the reservable toggle gets its click listener
        // unconditionally below, whether or not its layout is visible.
        if (activity.hasModule("RESERVATION") && listener.showProductsFilterOnlyReservable()) {
            view.findViewById(R.id.filterIsReservableLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.filterIsReservableLayout).setVisibility(View.GONE);
        }

        // When an order is active, its reserve type overrides both the filter's reserve flag and
        // the toggle. initToggleButtons then reads the same value back from productsFilter, so the
        // two agree.
        if(((MyActivity)getContext()).getActiveOrder() != null) {
            productsFilter.setReserve(((MyActivity) getContext()).getActiveOrder().isTypeReserve());
            productFilterIsReservable.setSelected(((MyActivity) getContext()).getActiveOrder().isTypeReserve());
        }

        productFilterIsReservable.setOnClickListener(this);

        initToggleButtons();
        initFamiliesTreeFilterViews(view);
        initAttributeFilters(view);
        setXmlSkinStyles(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so state saved by another instance of this screen is merged in
        // each time the fragment comes back to the foreground.
        super.onResume();
        retrieveFromSp();
    }

    /**
     * Callbacks the host must supply. They decide which optional filters appear, provide the
     * initial attribute filters, and receive the apply, close, bubble and async-task requests that
     * this fragment raises.
     */
    public interface ProductAttributesFragmentListener {
        /**
         * Sets the visibility of the families tree layout in initFamiliesTreeFilterViews.
         */
        boolean showFamiliesTreeFilter();

        /**
         * Provides the first list of attribute filters, stored as is by initAttributeFilters with
         * no merging.
         */
        List<AttributeFilter> getAttributeFilters();

        boolean showProductsFilterOnlyStock();

        boolean showProductsFilterOnlyNew();

        boolean showProductsFilterOnlyReservable();

        /**
         * Called by filterEvent only after the ProductsFilter has been filled from the views and
         * saved.
         */
        void applyProductsFilter();

        /**
         * Called when the fragment has no dialog to dismiss, so the host can remove the embedded
         * fragment itself.
         */
        void closeProductAttributesFragment();

        /**
         * Receives productsFilter.isFiltered() after every resume, whether or not the saved state
         * changed anything.
         */
        void showFilterBubble(boolean show);

        /**
         * getFamilyFilters passes this fragment and the type string "getFamilyFilters".
         */
        void executeAsyncTask(Fragment fragment, String type);

        /**
         * The fragment's own isFieldHidden and getFieldFormat overrides forward to these two
         * methods unchanged.
         */
        boolean isFieldHidden(String tableName, String fieldName, boolean forList);

        String getFieldFormat(String tableName, String fieldName);
    }

    /**
     * Assigned in onAttach from either the parent fragment or the activity; read throughout once
     * the fragment is attached.
     */
    private ProductAttributesFragmentListener listener;

    /**
     * The only path that fills the three argument keys onCreate reads. Building the fragment any
     * other way leaves onCreate without its family, skin and filter.
     */
    public static ProductAttributesFragment newInstance (XMLSkin xmlSkin, Family mainFamily, ProductsFilter productsFilter) {
        ProductAttributesFragment fragment = new ProductAttributesFragment();
        Bundle args = new Bundle();
        args.putSerializable("familyIntentExtra", mainFamily);
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("productsFilter", productsFilter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the three flags of productsFilter into the selected state of the toggle images.
     * Called when the view is built and again after saved state has been merged.
     */
    private void initToggleButtons() {
        productFilterHasStock.setSelected(productsFilter.isHasStock());
        productFilterIsNew.setSelected(productsFilter.isNew());
        productFilterIsReservable.setSelected(productsFilter.isReserve());
    }

    /**
     * apply() writes asynchronously. retrieveFromSp reads the JSON back under the same
     * "catalogProductsFilterState" key.
     */
    private void saveOnSp() {
        SharedPreferences.Editor editor = spCatalogSettings.edit();
        editor.putString("catalogProductsFilterState", productsFilter.toJsonForSaveOnSp());
        editor.apply();
    }

    /**
     * Merges the saved JSON into productsFilter, with "{}" as the fallback when nothing has been
     * saved yet. Both ignore flags are passed as true.
     */
    private void retrieveFromSp() {
        boolean ignoreFilters = true;
        boolean ignoreFamilyIds = true;
        // Views are rebuilt only when update reports a change. The attribute views are rebuilt
        // with isUpdate false, so the filter's list replaces the current one directly instead of
        // being merged by attribute id.
        if (productsFilter.update(spCatalogSettings.getString("catalogProductsFilterState", "{}"), ignoreFilters, ignoreFamilyIds, false, CatalogActivity.isCleanAttributesComingFromCollections(activity))) {
            LogCp.d(LOG_TAG, "retrieveFromSp - productsFilter updated, updating views and performing filtering");
            setAttributeFilters(productsFilter.getAttributeFilters(), getView(), false);
            initToggleButtons();
            initFamiliesTreeFilter();
        } else {
            LogCp.d(LOG_TAG, "retrieveFromSp - productsFilter nothing to update");
        }
        listener.showFilterBubble(productsFilter.isFiltered());
    }

    @Override
    public void updateHeader()
    {
        headerImage.setImageDrawable(mainFamily.getSelectionIcon(getContext(), xmlSkin, true, true, true));
        headerCount.setText("("+getSelectedCount()+"/"+indentedSubFamilies.size()+")");
    }

    /**
     * Partly selected subfamilies are not counted; only those whose status equals Family.SELECTED
     * add one.
     */
    private int getSelectedCount()
    {
        int selected = 0;
        for (Family subFamily: indentedSubFamilies)
        {
            // 1: fully selected
            if (subFamily.getSelectionStatus(subFamily, true) == Family.SELECTED)
                selected++;
        }
        return selected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filterButton) {
            filterEvent();
        } else if (id == R.id.restoreButton) {
            resetEvent();
        } else if (id == R.id.restoreAndFilterButton) {
            resetAndFilterEvent();
        } else if (id == R.id.productFilterHasStock) {
            productFilterHasStock.setSelected(!productFilterHasStock.isSelected());
        } else if (id == R.id.productFilterIsNew) {
            productFilterIsNew.setSelected(!productFilterIsNew.isSelected());
        } else if (id == R.id.filterIsReservable) {
            productFilterIsReservable.setSelected(!productFilterIsReservable.isSelected());
        } else if (id == R.id.selectorCategoryImage) {
            // The header image flips its own selected state, and selectEvent pushes that state
            // down the whole family tree.
            if (v.isSelected()) v.setSelected(false);
            else v.setSelected(true);
            selectEvent(v.isSelected());
        }
    }

    /**
     * Selects or deselects every family under mainFamily recursively, then refreshes the header
     * count and the tree rows so both show the new state.
     */
    private void selectEvent(boolean selected) {
        LogCp.d(LOG_TAG, "Selector image pressed!");

        mainFamily.setSelectedRecursive(selected);
        updateHeader();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The order of steps matters. Family ids are rebuilt from the tree first, then the toggles and
     * attribute filters are copied, then the state is saved, so that the JSON retrieveFromSp later
     * reads matches what applyProductsFilter received.
     */
    private void filterEvent() {
        LogCp.d(LOG_TAG, "Filter event!");
        configFamiliesTreeFilter();
        productsFilter.setHasStock(productFilterHasStock.isSelected());
        productsFilter.setNew(productFilterIsNew.isSelected());
        productsFilter.setReserve(productFilterIsReservable.isSelected());
        productsFilter.setAttributeFilters(attributeFilters);
        saveOnSp();

        listener.applyProductsFilter();

        // As a dialog it dismisses itself; embedded, it asks the listener to close it.
        if(getDialog() != null) {
            dismiss();
        } else {
            listener.closeProductAttributesFragment();
        }
    }

    /**
     * Resets the family ids, tree selection, toggles and attribute values, and rebuilds the
     * attribute views. Nothing is saved or applied here; the reset takes effect only through
     * filterEvent.
     */
    private void resetEvent() {
        LogCp.d(LOG_TAG, "Reset event!");
        productsFilter.restoreFamilyIds();
        initFamiliesTreeFilter();
        resetButtons();
        restoreAttributeFilters();
    }

    private void resetButtons() {
        productFilterIsNew.setSelected(false);
        productsFilter.setNew(false);
        // The stock toggle goes back to the configured default rather than to false, so the view
        // and the filter agree on that default.
        productFilterHasStock.setSelected(ProductConfigurations.getDefaultHasStock(activity));
        productsFilter.setHasStock(ProductConfigurations.getDefaultHasStock(activity));
        productFilterIsReservable.setSelected(false);
        productsFilter.setReserve(false);
    }

    private void resetAndFilterEvent() {
        LogCp.d(LOG_TAG, "Reset and filter event!");
        // Reset must run first, because filterEvent reads the toggles and tree from the views,
        // which then already show the reset state.
        resetEvent();
        filterEvent();
    }

    /**
     * As a dialog it both dismisses and notifies the listener; embedded, it only notifies the
     * listener.
     */
    private void closeEvent() {
        if(getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
        }
        listener.closeProductAttributesFragment();
    }

    public void getFamilyFilters() {
        getFamilyFilters(mainFamily);
    }

    private void getFamilyFilters(Family family) {
        // The request is handed to the listener with this fragment as the target, so the task's
        // results come back through the task listener callbacks.
        listener.executeAsyncTask(this, "getFamilyFilters");
    }

    private void initFamiliesTreeFilterViews(View view) {
        // The tree layout is shown or hidden per the listener, but the recycler and adapter below
        // are built either way, because later code calls mAdapter regardless.
        view.findViewById(R.id.familiesTreeLayout).setVisibility(listener.showFamiliesTreeFilter()? View.VISIBLE: View.GONE);

        mRecyclerView = (RecyclerView)  view.findViewById(R.id.content_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        if (!xmlSkin.getFilterBarContentColor().isEmpty())
            ((MyActivity) getContext()).pintarRgba(mRecyclerView, xmlSkin.getFilterBarContentColor());

        mLayoutManager = new LockableScrollLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FamiliesFilterAdapter(getActivity(), this, xmlSkin, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the clicked row view back to its adapter position, then toggles both the
                // adapter's group state and the family's own expanded flag, so they stay in step.
                int clickedIndex = mRecyclerView.getChildAdapterPosition(v);
                Family anyFamily = (Family) mAdapter.getItemAt(clickedIndex);
                mAdapter.toggleGroup(clickedIndex);
                if (anyFamily.isExpanded())
                    anyFamily.setIsExpanded(false);
                else
                    anyFamily.setIsExpanded(true);
                mAdapter.notifyDataSetChanged();
            }
        },true, true, true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addAll(indentedSubFamilies);

        // Walks from the last index down, so that if collapsing a group changes the item count,
        // indexes not yet visited stay valid.
        for (int i = mAdapter.getItemCount() - 1; i >= 0; i--)
            mAdapter.collapseGroup(i);
        // Selection is applied only after the adapter holds the families, so the following
        // notifyDataSetChanged redraws rows that exist.
        initFamiliesTreeFilter();
    }

    /**
     * Always starts from a fully cleared tree. An empty id list means no family restriction, so
     * every family is selected. With ids such as [12, 40], only those families and their
     * descendants end up selected.
     */
    private void initFamiliesTreeFilter() {
        // Ensure that the main parent family is unselected
        mainFamily.setIsSelectedRecursive(false, true);
        // If filter fields are empty select all Families
        if (productsFilter.getFamilyIds().isEmpty()) {
            LogCp.d(LOG_TAG, "Selecting all families on tree");
            mainFamily.setIsSelectedRecursive(true, true);
        // Otherwise, select the Families filter ids and their children
        } else {
            LogCp.d(LOG_TAG, "Selecting families in productsFilter and its subfamilies");
            for (final int familyId: productsFilter.getFamilyIds()) {
                mainFamily.setIsSelectedRecursive(familyId, true, true);
            }
        }

        updateHeader();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Discards the old ids and rebuilds them from the tree as it now stands, so unchecked families
     * drop out.
     */
    private void configFamiliesTreeFilter() {
        productsFilter.clearFamilyIds();
        productsFilter.setFamiliesTreeFilter(mainFamily, false);
    }

    /**
     * Uses the listener's list as the first set, with isUpdate false, so the same list reference
     * becomes the field.
     */
    private void initAttributeFilters(View view) {
        setAttributeFilters(listener.getAttributeFilters(), view, false);
    }

    /**
     * Set attribute filters to the format required for this fragment
     * @param attributeFilters attributeFilters to be set
     */
    public void setAttributeFilters(List<AttributeFilter> attributeFilters) {
        setAttributeFilters(attributeFilters, getView(), true);
    }

    /**
     * Add dinamically attributeFilters to linear layout
     * @param attributeFilters attributeFilters to be set
     * @param view
     * @param isUpdate
     */
    private void setAttributeFilters(List<AttributeFilter> attributeFilters, View view, boolean isUpdate) {
        // Rebuilds the whole attribute container from the list. The field is assigned before the
        // hide check, because that check resets values on this.attributeFilters.
        LogCp.d(LOG_TAG, "Attribute filters received: " + attributeFilters.size() + "; updating views");
        if (isUpdate) this.attributeFilters = updateAttributeFilters(attributeFilters);
        else this.attributeFilters = attributeFilters;
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.attributeFiltersContainer);
        applyHideAttributesFilteringByAllFamiliesConfig(linearLayout);
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.contentScrollView);
        // Clears earlier rows so repeated calls, such as those after a reset or a resume, do not
        // stack duplicate headers.
        linearLayout.removeAllViews();

        // ic_arrow_collapse
        Drawable collapseIcon = getResources().getDrawable(R.drawable.ic_arrow_collapse);
        ((MyActivity) getActivity()).paintIcon(collapseIcon, xmlSkinIconArrowColor);
        // ic_arrow_expand
        Drawable expandIcon = getResources().getDrawable(R.drawable.ic_arrow_expand);
        ((MyActivity) getActivity()).paintIcon(expandIcon, xmlSkinIconArrowColor);

        // Blocks range write-back while views are created and filled, and is released after the
        // loop.
        blockTextWatchers = true;
        for (int i = 0; i < this.attributeFilters.size(); i++) {
            final AttributeFilter attributeFilter = this.attributeFilters.get(i);
            // Position is stored on the filter so the header click can tell whether it belongs to
            // the last filter.
            attributeFilter.setPosition(i);
            final ViewGroup attributeFilterToInflate = (ViewGroup) mInflater.inflate(R.layout.attribute_filter_to_inflate, null);

            if (attributeFilter.isGlobal())
                attributeFilterToInflate.findViewById(R.id.attributeFilterHeaderLayout).setBackgroundResource(R.drawable.attribute_filter_global_header_background);

            ((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView)).setText(AppUtils.capitalizeFirstLetter(attributeFilter.getName()));
            setAttributeHeaderStyle(attributeFilterToInflate);

            setAttributeValues(attributeFilter, attributeFilterToInflate);

            // Inflating with a null root leaves no layout params. addView supplies LinearLayout
            // params, so the margins can only be cast and set after this call.
            linearLayout.addView(attributeFilterToInflate);
            ((LinearLayout.LayoutParams)attributeFilterToInflate.getLayoutParams()).setMargins(0,0,0,getResources().getDimensionPixelSize(R.dimen.attribute_filter_margin));

            // The initial expand state and arrow come from the model, so rebuilding the list
            // preserves which filters were open.
            if (attributeFilter.isExpanded()) {
                attributeFilterToInflate.findViewById(R.id.attributeValuesContainer).setVisibility(View.VISIBLE);
                ((ImageView) attributeFilterToInflate.findViewById(R.id.attributeFilterToggleImageView)).setImageDrawable(collapseIcon);
            } else {
                attributeFilterToInflate.findViewById(R.id.attributeValuesContainer).setVisibility(View.GONE);
                ((ImageView) attributeFilterToInflate.findViewById(R.id.attributeFilterToggleImageView)).setImageDrawable(expandIcon);
            }

            attributeFilterToInflate.findViewById(R.id.attributeFilterHeaderLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attributeFilter.setExpanded(!attributeFilter.isExpanded());
                    if (attributeFilter.isExpanded()) {
                        attributeFilterToInflate.findViewById(R.id.attributeValuesContainer).setVisibility(View.VISIBLE);
                        ((ImageView) attributeFilterToInflate.findViewById(R.id.attributeFilterToggleImageView)).setImageDrawable(collapseIcon);
                        // If the last attribute filter has been expanded scroll to the bottom
                        if (attributeFilter.getPosition() == attributeFilters.size() - 1)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                    } else {
                        attributeFilterToInflate.findViewById(R.id.attributeValuesContainer).setVisibility(View.GONE);
                        ((ImageView) attributeFilterToInflate.findViewById(R.id.attributeFilterToggleImageView)).setImageDrawable(expandIcon);
                    }
                }
            });
            updateAttributeFilterHeaderCount(attributeFilter, attributeFilterToInflate);
        }
        blockTextWatchers = false;
    }

    private void applyHideAttributesFilteringByAllFamiliesConfig(LinearLayout linearLayout) {
        // With the option on, attribute filtering is hidden when none or all subfamilies are fully
        // selected, and every filter's values are reset at that moment. For example, 0 of 7 or 7
        // of 7 hides the container while 3 of 7 shows it; with the option off, visibility is left
        // untouched.
        if (CatalogActivity.isHideAttributesFilteringByAllFamilies(activity)) {
            int numberSelectedSubfamilies = getSelectedCount();
            if(numberSelectedSubfamilies == 0 || numberSelectedSubfamilies == indentedSubFamilies.size()) {
                linearLayout.setVisibility(View.GONE);
                for (AttributeFilter attributeFilter: attributeFilters) {
                    attributeFilter.initAttributeFilterValues(activity);
                }
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setAttributeValues(AttributeFilter attributeFilter, ViewGroup attributeFilterToInflate) {
        // Any filter type other than spinner or range, including unknown ones, gets the
        // multi-select layout.
        switch (attributeFilter.getFilterType()) {
            // Select
            case AttributeFilter.TYPE_SPINNER:
                setSpinnerAttributeValues(attributeFilter, attributeFilterToInflate);
                break;
            // Range
            case AttributeFilter.TYPE_RANGE:
                setRangeAttributeValues(attributeFilter, attributeFilterToInflate);
                break;
            // Checkbox and multi select
            case AttributeFilter.TYPE_MULTISELECT:
            default:
                setMultiSelectAttributeValues(attributeFilter, attributeFilterToInflate);
                break;
        }
    }

    /**
     * Inflate a similar layout to the one used for families tree view
     * @param attributeFilter the attribute to be set inflated
     */
    private void setMultiSelectAttributeValues(final AttributeFilter attributeFilter, final ViewGroup attributeFilterToInflate) {
        // Builds one row per value plus a trailing reset row. Both selector icons are tinted once
        // and shared by every row of this filter.
        final LinearLayout linearLayout = (LinearLayout) attributeFilterToInflate.findViewById(R.id.attributeValuesContainer);
        if (!xmlSkin.getFilterBarContentColor().isEmpty())
            ((MyActivity) getContext()).pintarRgba(linearLayout, xmlSkin.getFilterBarContentColor());

        // ic_families_filter_selected
        Drawable selectedIcon = getResources().getDrawable(R.drawable.ic_families_filter_selected);
        ((MyActivity) getActivity()).paintIcon(selectedIcon, xmlSkinIconActive);
        // ic_families_filter_unselected
        Drawable unselectedIcon = getResources().getDrawable(R.drawable.ic_families_filter_unselected);
        ((MyActivity) getActivity()).paintIcon(unselectedIcon, xmlSkinIconNormal);

        // Every attribute can have multiple values so we have to construct a view per value
        for (int j = 0; j < attributeFilter.getValues().size(); j++) {
            // Get current AttributeValue
            final AttributeValue attributeValue = attributeFilter.getValues(activity).get(j);
            // Inflate new layout for the current AttributeValue
            final ViewGroup attributeValueToInflate = (ViewGroup) mInflater.inflate(R.layout.attribute_value_to_inflate, null);

            // Set up name
            TextView attributeValueNameTV = (TextView) attributeValueToInflate.findViewById(R.id.attributeValueNameTextView);
            attributeValueNameTV.setText(AppUtils.capitalizeFirstLetter(attributeValue.getValue()));
            setFilterBarH2Style(attributeValueNameTV);

            // Set up image
            ImageView attributeValueImageView = (ImageView) attributeValueToInflate.findViewById(R.id.attributeValueImageView);
            // Rows whose value has no file hide the image. Otherwise Glide loads the path built by
            // the activity, showing the empty-photo drawable when loading fails.
            if (attributeValue.getFile().isEmpty()) {
                attributeValueImageView.setVisibility(View.GONE);
            } else {
                attributeValueImageView.setVisibility(View.VISIBLE);
                String thumbnailImageURL = activity.getImagePath(attributeValue.getFile());
                GlideApp.with(this)
                        .load(thumbnailImageURL)
                        .error(R.drawable.ic_empty_photo)
                        .into(attributeValueImageView);
            }

            // Set up selector icon
            ImageView selectorIconImageView = (ImageView) attributeValueToInflate.findViewById(R.id.selectorImageView);
            if (attributeValue.isSelected()) {
                selectorIconImageView.setImageDrawable(selectedIcon);
            } else {
                selectorIconImageView.setImageDrawable(unselectedIcon);
            }

            // Set OnClickListeners
            attributeValueToInflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attributeValue.setSelected(!attributeValue.isSelected());
                    if (attributeValue.isSelected()) {
                        ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(selectedIcon);
                    } else {
                        ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(unselectedIcon);
                    }
                    updateAttributeFilterHeaderCount(attributeFilter, attributeFilterToInflate);
                }
            });
            // Add the inflated view to the linear layout
            linearLayout.addView(attributeValueToInflate);
            ((LinearLayout.LayoutParams) attributeValueToInflate.getLayoutParams()).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.attribute_value_margin));
        }

        // Add at the end of the linear layout the reset button
        ViewGroup attributeValueReset = (ViewGroup) mInflater.inflate(R.layout.attribute_value_reset, null);
        ImageButton editButtonReset = (ImageButton) attributeValueReset.findViewById(R.id.attributeValueReset);
        // Resetting reinitialises the values, clears the container and rebuilds this same filter,
        // including a new reset row, then refreshes the count. The row and its button share this
        // listener, so either triggers it.
        View.OnClickListener attributeValueResetOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributeFilter.initAttributeFilterValues(activity);
                linearLayout.removeAllViews();
                setMultiSelectAttributeValues(attributeFilter, attributeFilterToInflate);
                updateAttributeFilterHeaderCount(attributeFilter, attributeFilterToInflate);
            }
        };
        editButtonReset.setOnClickListener(attributeValueResetOnClickListener);
        attributeValueReset.setOnClickListener(attributeValueResetOnClickListener);
        linearLayout.addView(attributeValueReset);
    }

    /**
     * Inflate an auto complete text view with a drop down of the attribute values
     * @param attributeFilter the attribute to be set inflated
     */
    private void setSpinnerAttributeValues(final AttributeFilter attributeFilter, final ViewGroup attributeFilterToInflate) {
        // Single-choice filters hide the header count, since at most one value is selected.
        attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView).setVisibility(View.GONE);
        final LinearLayout linearLayout = (LinearLayout) attributeFilterToInflate.findViewById(R.id.attributeValuesContainer);

        final RelativeLayout spinnerLayout = (RelativeLayout) mInflater.inflate(R.layout.filter_auto_complete_layout, null);
        final AutoCompleteTextView filterAutoComplete = (AutoCompleteTextView) spinnerLayout.findViewById(R.id.filterAutoCompleteTextView);
        // A threshold of 1 shows suggestions once one character has been typed.
        filterAutoComplete.setThreshold(1);
        setFilterBarH2Style(filterAutoComplete);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        spinnerLayout.setLayoutParams(layoutParams);
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAutoComplete.showDropDown();
            }
        });
        String noSelection = getString(R.string.no_filter);
        final List<String> autoCompleteStrings = new ArrayList<>();
        // The "no filter" label is the first entry, so the list holds one more item than there are
        // values.
        autoCompleteStrings.add(getString(R.string.no_filter));
        for (AttributeValue attributeValue : attributeFilter.getValues(activity)) {
            autoCompleteStrings.add(AppUtils.capitalizeFirstLetter(attributeValue.getValue()));
        }

        filterAutoComplete.setAdapter(new GenericArrayAdapter(activity, xmlSkin, autoCompleteStrings, 1));
        filterAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAutoComplete.showDropDown();
            }
        });
        filterAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    filterAutoComplete.showDropDown();
                }
            }
        });

        // Selection is exclusive: every value is cleared, then the first one whose text matches
        // the chosen item ignoring case is selected. Picking the "no filter" entry usually matches
        // nothing and so leaves all values cleared, since entries differ from values only by
        // capitalisation.
        filterAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Deselect all attribute values
                attributeFilter.selectAllValues(false);
                // Only one can be selected at a time
                String selectedString = (String) parent.getItemAtPosition(position);
                for (AttributeValue attributeValue : attributeFilter.getValues()) {
                    if (attributeValue.getValue().equalsIgnoreCase(selectedString)) {
                        LogCp.d(LOG_TAG, "Attribute value selected: " + attributeValue.getValue());
                        attributeValue.setSelected(true);
                        break;
                    }
                }
                AppUtils.hideSoftKeyboard(spinnerLayout, getContext());
            }
        });

        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-derives the selection. Empty text clears all values. Other text
                // selects only a whole case-insensitive match, so typing "re" selects nothing
                // until "red" is complete.
                if (s.length() == 0) {
                    LogCp.d(LOG_TAG, "Deselecting attribute values");
                    attributeFilter.selectAllValues(false);
                } else {
                    // Search in the list for the selected string
                    attributeFilter.selectAllValues(false);
                    for (AttributeValue attributeValue : attributeFilter.getValues()) {
                        if (attributeValue.getValue().equalsIgnoreCase(s.toString())) {
                            LogCp.d(LOG_TAG, "Attribute value selected: " + attributeValue.getValue());
                            attributeValue.setSelected(true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The watcher is attached before the first selected value is written back, so that setText
        // passes through it and reselects the same value, leaving exactly one selected. This
        // watcher does not check blockTextWatchers.
        filterAutoComplete.addTextChangedListener(textWatcher);
        filterAutoComplete.setHint(noSelection);
        for (AttributeValue attributeValue : attributeFilter.getValues()) {
            if (attributeValue.isSelected()) {
                filterAutoComplete.setText(AppUtils.capitalizeFirstLetter(attributeValue.getValue()));
                break;
            }
        }

        ImageButton attributeValueReset = (ImageButton) spinnerLayout.findViewById(R.id.attributeValueReset);
        // Reset reinitialises the values and rebuilds the auto-complete from scratch, so the text,
        // adapter and listeners start over.
        attributeValueReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributeFilter.initAttributeFilterValues(activity);
                linearLayout.removeAllViews();
                setSpinnerAttributeValues(attributeFilter, attributeFilterToInflate);
                updateAttributeFilterHeaderCount(attributeFilter, attributeFilterToInflate);
            }
        });

        linearLayout.addView(spinnerLayout);
    }

    /**
     * Inflate a "from" and "to" spinners
     * @param attributeFilter the attribute to be set inflated
     */
    private void setRangeAttributeValues(final AttributeFilter attributeFilter, final ViewGroup attributeFilterToInflate) {
        // A range needs exactly two values that both parse as numbers. Otherwise the filter header
        // still appears, but its value container stays empty.
        if (!checkRangeAttributeValues(attributeFilter)) {
            LogCp.w(LOG_TAG, attributeFilter.getName() + " does not meet range requirements; do not inflate it");
            return;
        }
        attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView).setVisibility(View.GONE);
        final LinearLayout linearLayout = (LinearLayout) attributeFilterToInflate.findViewById(R.id.attributeValuesContainer);

        final RelativeLayout rangeLayout = (RelativeLayout) mInflater.inflate(R.layout.attribute_range_to_inflate, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        rangeLayout.setLayoutParams(layoutParams);

        // "From" spinner
        EditText attributeFromDisplay = (EditText) rangeLayout.findViewById(R.id.attributeFromDisplay);
        // Index 0 holds the lower bound and index 1 the upper bound. TYPE_NULL keeps the keyboard
        // away, so the bounds change only through the aggregator dialog.
        attributeFromDisplay.setText(attributeFilter.getValues().get(0).getValue());
        attributeFromDisplay.setInputType(InputType.TYPE_NULL);
        attributeFromDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers which field opened the aggregator and stores the filter in its tag.
                // Clearing the other field tells setNumber which bound to write.
                currentRangeMinEditText = (EditText) v;
                currentRangeMinEditText.setTag(attributeFilter);
                currentRangeMaxEditText = null;
                // The field's current text is parsed and passed as the aggregator's starting
                // number.
                float currentValue = AppUtils.parseFloat(activity, ((TextView) v).getText().toString());
                AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, null, AggregatorFragment.NUMBER_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, currentValue, true);
                aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
            }
        });
        // "To" spinner
        EditText attributeToDisplay = (EditText) rangeLayout.findViewById(R.id.attributeToDisplay);
        attributeToDisplay.setText(attributeFilter.getValues().get(1).getValue());
        attributeToDisplay.setInputType(InputType.TYPE_NULL);
        attributeToDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRangeMaxEditText = (EditText) v;
                currentRangeMaxEditText.setTag(attributeFilter);
                currentRangeMinEditText = null;
                float currentValue = AppUtils.parseFloat(activity, ((TextView) v).getText().toString());
                AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, null, AggregatorFragment.NUMBER_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, currentValue, true);
                aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
            }
        });

        setFilterBarH2Style(attributeFromDisplay);
        setFilterBarH2Style((TextView) rangeLayout.findViewById(R.id.attributeFromTextView));
        setFilterBarH2Style(attributeToDisplay);
        setFilterBarH2Style((TextView) rangeLayout.findViewById(R.id.attributeToTextView));

        // With a skin background colour set, both fields get state drawables from that colour with
        // a fixed border colour, and a highlight derived from the same colour.
        if (!xmlSkin.getFilterBarBgColor().isEmpty()) {
            Drawable EdiTextBackground = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), AppUtils.getColor(xmlSkin.getFilterBarBgColor()));
            Drawable EdiTextBorder = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.product_list_unit_border));
            activity.paintStateEditText(attributeFromDisplay, EdiTextBackground, EdiTextBorder);
            attributeFromDisplay.setHighlightColor(AppUtils.generatePressedColor(xmlSkin.getFilterBarBgColor()));
            EdiTextBackground = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), AppUtils.getColor(xmlSkin.getFilterBarBgColor()));
            EdiTextBorder = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.product_list_unit_border));
            activity.paintStateEditText(attributeToDisplay, EdiTextBackground, EdiTextBorder);
            attributeToDisplay.setHighlightColor(AppUtils.generatePressedColor(xmlSkin.getFilterBarBgColor()));
        }


        ImageButton attributeValueReset = (ImageButton) rangeLayout.findViewById(R.id.attributeValueReset);
        // Reset reinitialises both bounds and rebuilds the range row from the restored values.
        attributeValueReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributeFilter.initAttributeFilterValues(activity);
                linearLayout.removeAllViews();
                setRangeAttributeValues(attributeFilter, attributeFilterToInflate);
                updateAttributeFilterHeaderCount(attributeFilter, attributeFilterToInflate);
            }
        });

        linearLayout.addView(rangeLayout);
    }

    /**
     * Writes one bound into the model and recomputes selection. An empty value falls back to the
     * no-filter bound. Both values count as selected unless they equal the min and max exactly.
     * For example, with min 0 and max 100, setting the lower bound to 10 selects both, and setting
     * it back to 0 deselects both.
     */
    private void updateRangeAttributeFilter(String newValue, AttributeFilter attributeFilter, AttributeValue attributeValue, float noFilterValue) {
        if (blockTextWatchers)
            return;
        if (newValue.isEmpty())
            attributeValue.setValue(AppUtils.toStringNumber(activity, noFilterValue));
        else
            attributeValue.setValue(newValue);
        try {
            if (AppUtils.parseFloat(activity, attributeFilter.getValues().get(0).getValue()) == attributeFilter.getMin() &&
                    AppUtils.parseFloat(activity, attributeFilter.getValues().get(1).getValue()) == attributeFilter.getMax()) {
                attributeFilter.getValues().get(0).setSelected(false);
                attributeFilter.getValues().get(1).setSelected(false);
            } else {
                attributeFilter.getValues().get(0).setSelected(true);
                attributeFilter.getValues().get(1).setSelected(true);
            }
        } catch (NumberFormatException e) {
            LogCp.w(LOG_TAG, "NumberFormatException - setting rangeValue as value");
            attributeValue.setValue(AppUtils.toStringNumber(activity, noFilterValue));
            attributeFilter.getValues().get(0).setSelected(false);
            attributeFilter.getValues().get(1).setSelected(false);
        }
    }

    private boolean checkRangeAttributeValues(AttributeFilter attributeFilter) {
        // The size check alone rejects both the empty case and any list other than two values.
        if (attributeFilter.getValues().isEmpty() || attributeFilter.getValues().size() != 2)
            return false;

        try {
            // These parses serve only as a check; a NumberFormatException from either makes the
            // range ineligible.
            AppUtils.parseFloat(activity, attributeFilter.getValues().get(0).getValue());
            AppUtils.parseFloat(activity, attributeFilter.getValues().get(1).getValue());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Shows selected over total values. For example, 2 selected out of 5 reads "(2/5)".
     */
    private void updateAttributeFilterHeaderCount(AttributeFilter attributeFilter, ViewGroup attributeFilterToInflate) {
        TextView attributeFilterCountTextView = (TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView);
        int totalAttributeValues = attributeFilter.getValues().size();
        attributeFilterCountTextView.setText("(" + attributeFilter.getSelectedAttributeValuesCount() + "/" + totalAttributeValues + ")");
    }

    /**
     * Restores every filter's values, then rebuilds. Passing the current list as the update keeps
     * the same objects, since each one matches itself by attribute id.
     */
    private void restoreAttributeFilters() {
        for (AttributeFilter attributeFilter: attributeFilters) {
            attributeFilter.initAttributeFilterValues(activity);
        }
        setAttributeFilters(attributeFilters, getView(), true);
    }

    /**
     * The result follows the order of the new list. Matches by attribute id keep the existing
     * object and receive the new values. Unmatched new filters are added as is, and existing
     * filters missing from the new list are dropped. For example, existing ids [3, 5] and new ids
     * [5, 8] give [existing 5 updated, new 8].
     */
    private List<AttributeFilter> updateAttributeFilters(List<AttributeFilter> newAttributeFilters) {
        List<AttributeFilter> updateAttributeFilters = new ArrayList<>();
        for (AttributeFilter newAttributeFilter: newAttributeFilters) {
            boolean updated = false;
            for (AttributeFilter existantAttributeFilter : this.attributeFilters) {
                if (existantAttributeFilter.getAttributeId() == newAttributeFilter.getAttributeId()) {
                    existantAttributeFilter.updateAttributeFilterValues(newAttributeFilter);
                    updateAttributeFilters.add(existantAttributeFilter);
                    updated = true;
                    break;
                }
            }
            if (!updated) updateAttributeFilters.add(newAttributeFilter);
        }
        return updateAttributeFilters;
    }

    /**
     * Applies the skin to the container, header, buttons and the three toggle icons after all
     * views exist.
     */
    private void setXmlSkinStyles(View view) {
        setLayoutStyle(view);
        setHeaderStyle(view);
        setButtonsStyle(view);
        setIconStyle(productFilterIsNew);
        setIconStyle(productFilterHasStock);
        setIconStyle(productFilterIsReservable);
    }

    private void setLayoutStyle(View view) {
        if (!xmlSkin.getFilterBarBgColor().isEmpty())
            ((MyActivity) getContext()).pintarRgba(view.findViewById(R.id.productAttributesLayout), xmlSkin.getFilterBarBgColor());
    }

    private void setButtonsStyle(View view) {
        // Button drawables are built only when both the button colour and the background colour
        // are set, because each drawable uses both.
        if (!xmlSkin.getFilterBarButtonColor().isEmpty() && !xmlSkin.getFilterBarBgColor().isEmpty()) {
            Drawable buttonBlueNormal   = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable buttonWhiteNormal   = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable buttonBluePressed  = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable buttonWhitePressed  = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable buttonBlueDisabled = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable buttonWhiteDisabled = ((MyActivity) getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());

            filterButton.setBackground(     ((MyActivity) getContext()).setStateListDrawable(buttonWhiteNormal, buttonBlueNormal, buttonWhiteNormal));
            restoreButton.setBackground(    ((MyActivity) getContext()).setStateListDrawable(buttonBluePressed, buttonWhitePressed, buttonWhiteNormal));
            restoreAndFilterButton.setBackground(((MyActivity) getContext()).setStateListDrawable(buttonWhiteDisabled, buttonBlueDisabled, buttonWhiteDisabled));
            filterButton.setTextColor(      ((MyActivity) getContext()).setColorListState(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor()));
            restoreButton.setTextColor(     ((MyActivity) getContext()).setColorListState(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor()));
            restoreAndFilterButton.setTextColor(((MyActivity) getContext()).setColorListState(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor()));
        }
        if (!xmlSkin.getFilterBarButtonFontSize().isEmpty()) {
            // The size string must parse as a float, or Float.parseFloat throws
            // NumberFormatException.
            filterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreAndFilterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
        }
        if (!xmlSkin.getFilterBarButtonFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(filterButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity) getContext()).canviarFont(restoreButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity) getContext()).canviarFont(restoreAndFilterButton, xmlSkin.getFilterBarButtonFontFamily());
        } else {
            // Without a skin font family, a bundled font asset is used instead.
            AppUtils.setFont(filterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreAndFilterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        // Uppercase is switched on only for the exact string "true"; any other value leaves the
        // buttons' caps setting untouched.
        if (xmlSkin.getFilterBarButtonFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(filterButton, true);
            AppUtils.setTextAllCaps(restoreButton, true);
            AppUtils.setTextAllCaps(restoreAndFilterButton, true);
        }
    }

    private void setHeaderStyle(View view) {
        // Applies the skin's H1 colour, size, font and uppercase settings to the header name and
        // count, with the same fallbacks as the buttons.
        if (!xmlSkin.getFilterBarHeaderColor().isEmpty())
            ((MyActivity) getContext()).pintarRgba(view.findViewById(R.id.headerLayout), xmlSkin.getFilterBarHeaderColor());
        if (!xmlSkin.getFilterBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(headerName, xmlSkin.getFilterBarH1Color());
            ((MyActivity) getContext()).pintarRgbaText(headerCount, xmlSkin.getFilterBarH1Color());
        }
        if (!xmlSkin.getFilterBarH1Size().isEmpty()) {
            headerName.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
            headerCount.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
        }
        if (!xmlSkin.getFilterBarH1Family().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(headerName, xmlSkin.getFilterBarH1Family());
            ((MyActivity) getContext()).canviarFont(headerCount, xmlSkin.getFilterBarH1Family());
        } else {
            AppUtils.setFont(headerName, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(headerCount, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        if (xmlSkin.getFilterBarH1Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(headerName, true);
            AppUtils.setTextAllCaps(headerCount, true);
        }
    }

    /**
     * Styles value texts and range labels. Unlike the header styles, any value other than "true"
     * explicitly turns all-caps off.
     */
    private void setFilterBarH2Style(TextView tv) {
        if (!xmlSkin.getFilterBarH2Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(tv, xmlSkin.getFilterBarH2Color());
        }
        if (!xmlSkin.getFilterBarH2Size().isEmpty()) {
            tv.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH2Size()));
        }
        if (!xmlSkin.getFilterBarH2Family().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(tv, xmlSkin.getFilterBarH2Family());
        } else {
            AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        if (xmlSkin.getFilterBarH2Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(tv, true);
        } else {
            AppUtils.setTextAllCaps(tv, false);
        }
    }

    /**
     * Gives each attribute filter header, its name and its count the same H1 styling as the main
     * header, so the headers look alike.
     */
    private void setAttributeHeaderStyle(View attributeFilterToInflate) {
        if (!xmlSkin.getFilterBarHeaderColor().isEmpty())
            ((MyActivity) getContext()).pintarRgba(attributeFilterToInflate.findViewById(R.id.attributeFilterHeaderLayout), xmlSkin.getFilterBarHeaderColor());
        if (!xmlSkin.getFilterBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView), xmlSkin.getFilterBarH1Color());
            ((MyActivity) getContext()).pintarRgbaText((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView), xmlSkin.getFilterBarH1Color());
        }
        if (!xmlSkin.getFilterBarH1Size().isEmpty()) {
            ((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
            ((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
        }
        if (!xmlSkin.getFilterBarH1Family().isEmpty()) {
            ((MyActivity) getContext()).canviarFont((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView), xmlSkin.getFilterBarH1Family());
            ((MyActivity) getContext()).canviarFont((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView), xmlSkin.getFilterBarH1Family());
        } else {
            AppUtils.setFont((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        if (xmlSkin.getFilterBarH1Uppercase().equals("true")) {
            AppUtils.setTextAllCaps((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterNameTextView), true);
            AppUtils.setTextAllCaps((TextView) attributeFilterToInflate.findViewById(R.id.attributeFilterCountTextView), true);
        }
    }

    private void setIconStyle(ImageView icon) {
        // Tint comes from the skin button colour, or white when it is unset. The same colour is
        // used for all three states, so the states differ only by drawable.
        int defaultColor = !xmlSkin.getFilterBarButtonColor().isEmpty() ? AppUtils.getColor(xmlSkin.getFilterBarButtonColor()) : getResources().getColor(R.color.white);
        activity.paintStateListDrawable(icon,
                getResources().getDrawable(R.drawable.ic_families_filter_selected),
                getResources().getDrawable(R.drawable.ic_families_filter_selected),
                getResources().getDrawable(R.drawable.ic_families_filter_unselected),
                defaultColor,defaultColor,defaultColor);
    }

    @Override
    public void setNumber(float number) {
        String result = AppUtils.toStringNumber(activity, number);
        if (currentRangeMinEditText != null) {
            currentRangeMinEditText.setText(result);
            AttributeFilter attributeFilter = (AttributeFilter) currentRangeMinEditText.getTag();
            updateRangeAttributeFilter(result, attributeFilter, attributeFilter.getValues().get(0), attributeFilter.getMin());
            currentRangeMinEditText = null;
        }  else if (currentRangeMaxEditText != null) {
            currentRangeMaxEditText.setText(result);
            AttributeFilter attributeFilter = (AttributeFilter) currentRangeMaxEditText.getTag();
            updateRangeAttributeFilter(result, attributeFilter, attributeFilter.getValues().get(1), attributeFilter.getMax());
            currentRangeMaxEditText = null;
        }
    }

    /**
     * The callbacks from here on have empty bodies; this fragment does not use them.
     */
    @Override
    public void updateModel() {

    }

    @Override
    public void unSelectAllFamilies() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void setDiscount(float discount, int elementPosition) {

    }

    @Override
    public void setUnits(float discount) {

    }

    @Override
    public boolean isFieldHidden(String tableName, String fieldName, boolean isList) {
        return this.listener.isFieldHidden(tableName, fieldName, isList);
    }

    @Override
    public String getFieldFormat(String tableName, String fieldName) {
        return this.listener.getFieldFormat(tableName, fieldName);
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }
}
