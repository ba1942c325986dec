/*
 * Runs a product catalogue screen: a top bar with a search field, a search-type popup, list/grid
 * switch buttons and toggles that show or hide actions, reference, price, attributes and name in
 * whichever child view fills the productsViewFragment container. All configuration and data
 * requests go through a ProductFragmentListener, taken from the parent fragment when there is one
 * and otherwise from the hosting MyActivity. A search clears the accumulated products, resets the
 * page to 0 and asks the listener for products. Results come back through loadList, which appends
 * them to listElements and forwards them to the visible child, while paginate requests the next
 * page. The lifecycle order matters: onAttach resolves the listener, onViewCreated computes the
 * hide flags and then wires the top bar, and onActivityCreated picks the first child view from
 * listView.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.model.ProductsListViewType;
import com.brasarex.library.model.SearchType;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.PerformanceUtils;
import com.brasarex.library.view.Animations;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.SelectionListFragmentAdapter;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of its list, grid, coverflow, sheet and aggregator children
 * and of the catalogue task, so those components call back into this fragment, which keeps shared
 * state or forwards the call to its own listener.
 */
public class ProductFragment extends Fragment implements ProductsListFragmentListener,
        ProductsGridFragment.ProductsGridFragmentListener, ProductsCoverflowFragment.ProductCoverflowFragmentListener,
        ProductsSheetFragment.ProductsSheetFragmentListener, AggregatorFragment.AggregatorFragmentListener, CatalogAsyncTask.CatalogAsyncTaskListener {

    /**
     * Public string keys for arguments or extras describing the list view, ordering, actions
     * button, zoom, grid type and default grid size.
     */
    public static final String INTENT_EXTRA_LIST_VIEW = "intentExtraListView";
    public static final String INTENT_EXTRA_ORDER_BY = "intentExtraOrderBy";
    public static final String INTENT_EXTRA_SHOW_ACTIONS_BUTTON = "showActionsButton";
    public static final String INTENT_EXTRA_CAN_ZOOM = "canZoom";
    public static final String INTENT_EXTRA_GRID_TYPE = "gridType";
    public static final String INTENT_EXTRA_DEFAULT_COLUMNS = "defaultColumns";
    public static final String INTENT_EXTRA_DEFAULT_ROWS = "defaultRows";
    public static final String INTENT_EXTRA_IS_FAVORITE_FRAGMENT_MANAGER = "intentExtraIsFavoriteFragmentManager";

    private static final String LOG_TAG = "ProductFragment";

    /**
     * View identifiers passed to changeFragment and updateTopButtons; initDefaultFragment chooses
     * only among 1 to 4, and 5 is never chosen by it.
     */
    public static final int PRODUCT_LIST_FRAGMENT = 1;
    public static final int PRODUCT_GRID_FRAGMENT = 2;
    public static final int PRODUCT_COVERFLOW_FRAGMENT = 3;
    public static final int PRODUCT_SINGLE_FRAGMENT = 4;
    public static final int PRODUCT_INFO_FRAGMENT = 5;

    /**
     * View-type string read in onActivityCreated. It has equals called on it unless
     * ProductsListViewType.isGrid already matched, so it must be set before then.
     */
    protected String listView;

    /**
     * True when the listener did not report the actions field as hidden with the "hiddenView"
     * property; recomputed in setConfigurationsVisibilities.
     */
    protected boolean showActionsButton;
    /**
     * Visibility state for each top-bar toggle, where true means hidden. The matching button is
     * drawn selected when the field is shown, and child views read these flags through the isHide
     * getters.
     */
    protected boolean hideActions;
    protected boolean hideReference;
    protected boolean hidePrice;
    protected boolean hideAttributes;
    protected boolean hideName;

    /**
     * Set in defaultVisibilities and controls the whole productSearchBarLayout.
     */
    protected boolean showProductSearchBar;

    /**
     * Child view currently displayed. The forwarding methods identify the child by the fragment
     * found in the container but call through this field, so the two must refer to the same
     * instance.
     */
    protected Fragment activeFragment;

    protected ImageButton productTopBarActions;
    protected ImageButton productTopBarRef;
    protected ImageButton productTopBarPrice;
    protected ImageButton productTopBarAttributes;
    protected ImageButton productTopBarName;
    protected ImageButton searchTypeButton;
    protected EditText searchEditText;
    protected ImageButton searchButton;
    protected ImageButton searchClear;
    protected RelativeLayout productListSearchLayout;
    protected RelativeLayout topBar;
    /**
     * Holds the search-type button. It is shown when the search bar opens and hidden once the
     * first layout pass has been measured.
     */
    protected View searchBarTypeLayout;

    /**
     * True from paginate until the next loadList; it tells loadList to append a page rather than
     * treat the data as a new result.
     */
    protected boolean isPagination;

    /**
     * Page index, reset to 0 by performSearch and incremented by paginate; children read it
     * through getCurrentPage.
     */
    protected int currentPage;
    protected ProductFragmentListener listener;

    /**
     * Products accumulated across pages. It must be non-null before loadList or performSearch, and
     * resetProductOrderUnits and updateProductUnitsProductId cast every element to Product.
     */
    protected List<Object> listElements;
    /**
     * Full width of the search layout, measured once after the first layout and used as the end
     * width of the expand animation.
     */
    protected int searchBarLayoutWidth;

    /**
     * Bound by ButterKnife; the binding is released through unbinder in onDestroyView.
     */
    @BindView(R.id.buttonTopBarGrid)
    protected ImageButton buttonTopBarGrid;
    @BindView(R.id.buttonTopBarList)
    protected ImageButton buttonTopBarList;

    /**
     * Holds the search text, ordering and search types. It is set through setProductsFilter and is
     * overwritten on every keystroke by searchValueChanged.
     */
    protected ProductsFilter productsFilter;
    /**
     * Server-reported total count, compared with listElements.size() to decide whether pagination
     * has finished.
     */
    protected int totalResults;
    protected Unbinder unbinder;
    protected XMLSkin xmlSkin;

    /**
     * Hosting activity; onAttach casts the context to MyActivity, so any other host fails with
     * ClassCastException.
     */
    protected MyActivity activity;

    /**
     * Search type chosen in the popup; its name is shown as the search field's hint.
     */
    private SearchType selectedSearchType;
    /**
     * Performance trace opened in getProducts and closed in loadList, so it spans one request and
     * its response.
     */
    private Trace getProductsTrace;

    /**
     * Contract the host must fulfil: navigation, product requests, and per-section and per-field
     * visibility, default and format settings.
     */
    public interface ProductFragmentListener {
        void goToProduct(ProductPrimary product, FragmentManager fragmentManager);
        void getProductsList(Fragment fragment, String idWebService);
        void showProductInfoPopup(ProductPrimary product, FragmentManager fragmentManager, int position);
        /**
         * Consulted in fragmentCreated to decide whether to search automatically once a child view
         * is ready.
         */
        boolean performSearchOnFragmentCreated();

        void listViewChanged(String listView);

        boolean isSectionHidden(String codeSection, boolean defaultValue);

        boolean isFieldHidden(String codeSection, String codeField, boolean defaultValue);

        String getFieldDefaultValue(String codeSection, String defaultValue);

        String getFieldFormat(String code, String property);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cast before choosing the listener, so a non-MyActivity host fails here even if it
        // implements the listener.
        activity = (MyActivity) context;

        // A parent fragment takes precedence. If a parent exists but does not implement the
        // listener, this throws even when the activity does implement it.
        if( getParentFragment() != null ) {
            if (!(getParentFragment() instanceof ProductFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductFragmentListener.class.toString());
            }
            listener = (ProductFragmentListener) getParentFragment();

        } else if(!(activity instanceof ProductFragmentListener)) {
            throw new ClassCastException(activity.getClass().toString()
                    + " must implement " + ProductFragmentListener.class.toString());
        } else {
            listener = (ProductFragmentListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setTopBarActions, which sets each button's selected state from the hide
        // flags computed here.
        defaultVisibilities(view);
        setTopBarActions();
    }

    @Override
    public void onDestroyView() {
        // Unbinding requires that unbinder was assigned when the view was bound; otherwise this
        // line throws NullPointerException.
        super.onDestroyView();
        // reset the Unbinder.
        this.unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so changeFragment can update the buttons and child views.
        initDefaultFragment(listView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume and again at the start of performSearch, so the hook must
        // tolerate repeated calls.
        livePriceListUpdated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty hook in this class.
     */
    protected void livePriceListUpdated() {

    }

    /**
     * Maps the view string to a child identifier. Whatever isGrid accepts maps to 2, "list" to 1,
     * "sheet" to 4, and "coverflow" or any unmatched string falls back to 3.
     */
    protected void initDefaultFragment(String listView) {

        int targetFragmentId = PRODUCT_COVERFLOW_FRAGMENT;
        if( ProductsListViewType.isGrid(listView) ) {
            targetFragmentId = PRODUCT_GRID_FRAGMENT;
        } else if( listView.equals("list") ) {
            targetFragmentId = PRODUCT_LIST_FRAGMENT;
        } else if( listView.equals("coverflow") ) {
            targetFragmentId = PRODUCT_COVERFLOW_FRAGMENT;
        } else if( listView.equals("sheet") ) {
            targetFragmentId = PRODUCT_SINGLE_FRAGMENT;
        }
        changeFragment(targetFragmentId);
    }

    /**
     * Shows each switch button only if its word appears anywhere in the stored
     * "catalog_products_views" string. For example, "grid,list" shows both, "grid" hides the list
     * button, and the empty default hides both.
     */
    protected void configProductsViewsButtons() {

        SharedPreferences settings = getActivity().getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        String productsViews = settings.getString("catalog_products_views", "");

        if( productsViews.contains("grid") ) {
            buttonTopBarGrid.setVisibility(View.VISIBLE);
        } else {
            buttonTopBarGrid.setVisibility(View.GONE);
        }

        if( productsViews.contains("list") ) {
            buttonTopBarList.setVisibility(View.VISIBLE);
        } else {
            buttonTopBarList.setVisibility(View.GONE);
        }
    }

    /**
     * Here this only refreshes the top buttons; swapping the child view is left to
     * updateTopButtons or an override.
     */
    public void changeFragment(int targetFragmentId) {

        updateTopButtons(targetFragmentId);
    }

    /**
     * Empty hook in this class.
     */
    protected void updateTopButtons(int targetFragmentId) {

    }

    /**
     * Gets number of columns and rows for grid
     *
     * @param gridLayoutType
     * @return final pair (columns, rows)
     */
    protected Pair<Integer, Integer> getGridColumnsAndRows(String gridLayoutType, FavoritesManagerFragment favoritesFavoritesManagerFragment) {

        int numColumnsGrid;
        int numRowsGrid;

        // Two layouts are matched case-insensitively, so "GRID_3x2" gives (3, 2). Any other
        // string, such as "grid_4x4", uses the integer resources, picking the favorites values
        // when a favorites manager is passed. A null type throws NullPointerException.
        if (gridLayoutType.equalsIgnoreCase("grid_3x1")) {
            numColumnsGrid = 3;
            numRowsGrid = 1;
        } else if (gridLayoutType.equalsIgnoreCase("grid_3x2")) {
            numColumnsGrid = 3;
            numRowsGrid = 2;
        } else {
            numColumnsGrid = activity.getResources().getInteger(favoritesFavoritesManagerFragment != null ?
                    R.integer.product_grid_num_columns_favorites : R.integer.product_grid_num_columns_default);
            numRowsGrid = activity.getResources().getInteger(favoritesFavoritesManagerFragment != null ?
                    R.integer.product_grid_num_rows_favorites : R.integer.product_grid_num_rows_default);
        }

        return new Pair<>(numColumnsGrid, numRowsGrid);
    }

    protected void setConfigurationsVisibilities() {

        // Each button is visible unless the listener reports its field hidden via "hiddenView".
        // Attributes is the only one whose default is hidden (true), so it stays gone unless
        // configured otherwise.
        showActionsButton = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_actions_code), "hiddenView", false);

        boolean showReference = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_reference_code), "hiddenView", false);
        boolean showPrice = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_price_code), "hiddenView", false);
        boolean showAttributes = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_attributes_code), "hiddenView", true);
        boolean showName = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_name_code), "hiddenView", false);

        productTopBarActions.setVisibility(showActionsButton ? View.VISIBLE : View.GONE);
        productTopBarRef.setVisibility(showReference ? View.VISIBLE : View.GONE);
        productTopBarPrice.setVisibility(showPrice ?  View.VISIBLE : View.GONE);
        productTopBarAttributes.setVisibility(showAttributes ? View.VISIBLE : View.GONE);
        productTopBarName.setVisibility(showName ? View.VISIBLE : View.GONE);

    }

    private void defaultVisibilities(View rootView) {
        // A field starts shown only when its default value equals "true", ignoring case. Actions,
        // reference, price and name default to "true"; attributes defaults to "false", so it
        // starts hidden.
        hideActions = !listener.getFieldDefaultValue(activity.getResources().getString(R.string.products_top_bar_action_actions_code), "true").equalsIgnoreCase("true");

        // When the resource forbids actions without an active order, the configured default is
        // discarded and hideActions depends only on whether the activity has an active order.
        boolean showActionsWhenNoActiveOrder = getResources().getBoolean(R.bool.products_show_actions_when_no_active_order);
        if( !showActionsWhenNoActiveOrder )
            hideActions = activity.getActiveOrder() == null;

        hideReference= !listener.getFieldDefaultValue(activity.getResources().getString(R.string.products_top_bar_action_reference_code), "true").equalsIgnoreCase("true");
        hidePrice= !listener.getFieldDefaultValue(activity.getResources().getString(R.string.products_top_bar_action_price_code), "true").equalsIgnoreCase("true");
        hideAttributes= !listener.getFieldDefaultValue(activity.getResources().getString(R.string.products_top_bar_action_attributes_code), "false").equalsIgnoreCase("true");
        hideName= !listener.getFieldDefaultValue(activity.getResources().getString(R.string.products_top_bar_action_name_code), "true").equalsIgnoreCase("true");

        // Hides the entire top bar when the section "products_top_bar" is reported hidden; the
        // default is visible.
        boolean productsTopBarSectionHidden = listener.isSectionHidden("products_top_bar", false);
        topBar.setVisibility(productsTopBarSectionHidden ? View.GONE : View.VISIBLE);

        showProductSearchBar = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_search_bar_code), "hiddenView", false);
        rootView.findViewById(R.id.productSearchBarLayout).setVisibility(showProductSearchBar ? View.VISIBLE : View.GONE);
    }

    protected void setTopBarActions() {

        // The keyboard's search action starts a search and returning true consumes the event;
        // other actions fall through.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        // Reacts to Enter only on key release, so one key press triggers a single search from this
        // listener.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch();
                    return true;
                }
            }

            return false;
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit writes the trimmed, escaped text into the filter; the clear button is
            // visible only while the field is non-empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchValueChanged(s);
                if(s.length()==0) {
                    searchClear.setVisibility(View.GONE);
                }else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting empty text triggers onTextChanged, which also empties the filter's search text
        // and hides this button; the keyboard is then reopened.
        searchClear.setOnClickListener(v -> {
            searchEditText.setText("");
            AppUtils.showSoftKeyboard(searchEditText, activity);
        });

        // Passing the current selected state as hide makes each click toggle. For example, a
        // selected (shown) reference button gives setRefButtonSelected(true, true), which
        // deselects it and sets hideReference to true.
        productTopBarActions.setOnClickListener(view -> setActionButtonSelected(view.isSelected(), true));
        productTopBarActions.setSelected(!hideActions);

        productTopBarRef.setOnClickListener(view -> setRefButtonSelected(view.isSelected(), true));
        productTopBarRef.setSelected(!hideReference);

        productTopBarPrice.setOnClickListener(view -> setPriceButtonSelected(view.isSelected(), true));
        productTopBarPrice.setSelected(!hidePrice);

        productTopBarAttributes.setOnClickListener(view -> setAttributesButtonSelected(view.isSelected(), true));
        productTopBarAttributes.setSelected(!hideAttributes);

        productTopBarName.setOnClickListener(view -> setNameButtonSelected(view.isSelected(), true));
        productTopBarName.setSelected(!hideName);

        // Posted so it runs after layout, when the measured width is non-zero; the type selector
        // is then collapsed until the search opens.
        productListSearchLayout.post(() -> {
            searchBarLayoutWidth = productListSearchLayout.getMeasuredWidth();
            searchBarTypeLayout.setVisibility(View.GONE);
        });

        searchButton.setOnClickListener(view -> {
            // The edit text's selected state records whether the search bar is open. Opening
            // animates from 0 to the measured width and closing animates back to 0.
            searchEditText.setSelected(!searchEditText.isSelected());
            if(searchEditText.isSelected()) {
                searchBarTypeLayout.setVisibility(View.VISIBLE);
                Animations.expandWidthAndKeyboard(activity, productListSearchLayout, searchEditText, searchTypeButton, 0, searchBarLayoutWidth);
            } else {
                Animations.expandWidthAndKeyboard(activity, productListSearchLayout, searchEditText, searchTypeButton, searchBarLayoutWidth, 0);
            }
        });
    }

    @OnClick(R.id.buttonTopBarList)
    void clickOnListButton() {
        // Annotated with @OnClick, so it only works while the ButterKnife binding is active.
        changeFragment(PRODUCT_LIST_FRAGMENT);
    }

    @OnClick(R.id.buttonTopBarGrid)
    void clickOnGridButton() {
        changeFragment(PRODUCT_GRID_FRAGMENT);
    }

    @Override
    public void setActionButtonSelected(boolean hide, boolean imageShouldBeVisible) {
        // The grid child receives only imageShouldBeVisible, while coverflow also gets the new
        // hide value. List and sheet children are not notified here and read isHideActions when
        // they need it.
        productTopBarActions.setSelected(!hide);
        hideActions = hide;

        // update fragment data
        if (activeFragment instanceof ProductsGridFragment) {
            ((ProductsGridFragment) activeFragment).hideActions(imageShouldBeVisible);
        }

        if( activeFragment instanceof ProductsCoverflowFragment ) {
            ((ProductsCoverflowFragment) activeFragment).hideActions(hide, imageShouldBeVisible);
        }
    }

    private void setRefButtonSelected(boolean hide, boolean imageShouldBeVisible ) {
        // Same toggle pattern as the actions button: update the button, store the flag, then push
        // the change to a grid or coverflow child.
        productTopBarRef.setSelected(!hide);
        hideReference = hide;

        if (activeFragment instanceof ProductsGridFragment) {
            ((ProductsGridFragment) activeFragment).hideReference(imageShouldBeVisible);
        }

        if( activeFragment instanceof ProductsCoverflowFragment ) {
            ((ProductsCoverflowFragment) activeFragment).hideReference(hide, imageShouldBeVisible);
        }
    }

    private void setPriceButtonSelected(boolean hide, boolean imageShouldBeVisible ) {
        // Price toggle; only grid and coverflow children are notified immediately.
        productTopBarPrice.setSelected(!hide);
        hidePrice = hide;

        if (activeFragment instanceof ProductsGridFragment) {
            ((ProductsGridFragment) activeFragment).hidePrice(imageShouldBeVisible);
        }

        if( activeFragment instanceof ProductsCoverflowFragment ) {
            ((ProductsCoverflowFragment) activeFragment).hidePrice(hide, imageShouldBeVisible);
        }
    }

    private void setAttributesButtonSelected(boolean hide, boolean imageShouldBeVisible ) {
        // Attributes toggle; only grid and coverflow children are notified immediately.
        productTopBarAttributes.setSelected(!hide);
        hideAttributes = hide;

        if (activeFragment instanceof ProductsGridFragment) {
            ((ProductsGridFragment) activeFragment).hideAttributes(imageShouldBeVisible);
        }

        if( activeFragment instanceof ProductsCoverflowFragment ) {
            ((ProductsCoverflowFragment) activeFragment).hideAttributes(hide, imageShouldBeVisible);
        }
    }

    private void setNameButtonSelected(boolean hide, boolean imageShouldBeVisible ) {
        // Name toggle; only grid and coverflow children are notified immediately.
        productTopBarName.setSelected(!hide);
        hideName = hide;

        if (activeFragment instanceof ProductsGridFragment) {
            ((ProductsGridFragment) activeFragment).hideName(imageShouldBeVisible);
        }

        if( activeFragment instanceof ProductsCoverflowFragment ) {
            ((ProductsCoverflowFragment) activeFragment).hideName(hide, imageShouldBeVisible);
        }
    }

    /**
     * Children read this flag and the following ones when they bind items, so the flags stay the
     * single source of truth after a child view is replaced.
     */
    @Override
    public boolean isHideActions() {
        return hideActions;
    }

    @Override
    public boolean isHideReference() {
        return hideReference;
    }

    @Override
    public boolean isHidePrice() {
        return hidePrice;
    }

    @Override
    public boolean isHideAttributes() {
        return hideAttributes;
    }

    @Override
    public boolean isHideName() {
        return hideName;
    }

    protected void showHideButtons(boolean active) {
        // Inverted: passing true hides the visibility buttons. It needs a live view, because
        // getView() is dereferenced.
        getView().findViewById(R.id.visibilitiesButtonsLayout).setVisibility(active ? View.GONE : View.VISIBLE);
    }

    public void loadList(List<BrasaRexObject> newElements) {

        // Closes the trace that getProducts opened for this request.
        PerformanceUtils.Companion.stopTrace(getProductsTrace);

        LogCp.d(LOG_TAG, "Setting " + newElements.size() + " elements");
        // Captured before the flag is cleared below, so children still learn whether this batch
        // starts a fresh collection.
        boolean isFirstCollection = !isPagination;

        // A page of pagination leaves the no-products view alone. For a new result, an empty list
        // shows that view and adds nothing, while a non-empty list hides it.
        if( isPagination ) {
            LogCp.d(LOG_TAG, "Loading pagination...");
            isPagination = false;
        } else {
            setNoProductsView(newElements.isEmpty());
            if( !newElements.isEmpty() ) {
                LogCp.d(LOG_TAG, "Going to first page...");
            } else {
                LogCp.d(LOG_TAG, "Showing no results view");
            }
            LogCp.d(LOG_TAG, "Loading new list...");
        }

        // add products to lists
        addProducts(newElements, isFirstCollection);

        // refresh results count
        refreshResultsCount(listElements.size(), totalResults);
    }

    /**
     * Applies the no-results state to the child only when the container holds a visible fragment;
     * a hidden or absent child is skipped.
     */
    private void setNoProductsView(boolean noProductsFound) {

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {
            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).setNoProductsView(noProductsFound);
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).setNoProductsView(noProductsFound);
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).setNoProductsView(noProductsFound);
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).setNoProductsView(noProductsFound);
            }
        }
    }

    /**
     * listElements grows even if no child is visible. List and grid children receive the
     * first-collection flag, while coverflow and sheet only receive the new items.
     */
    private void addProducts(List<BrasaRexObject> newElements, boolean isFirstCollection) {

        listElements.addAll(newElements);

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {
            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).addProducts(newElements, isFirstCollection);
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).addProducts(newElements, isFirstCollection);
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).addProducts(newElements);
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).addProducts(newElements);
            }
        }
    }

    private void clearProducts() {

        // The shared list is emptied even when no child is visible, so the next loadList starts
        // from zero.
        listElements.clear();

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {
            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).clearProducts();
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).clearProducts();
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).clearProducts();
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).clearProducts();
            }
        }
    }

    public void resetProductOrderUnits() {

        // Raw cast over the shared list: each element is treated as a Product and its order items
        // reset, and an element of another type throws ClassCastException.
        for( Product product : (List<Product>) (List) listElements ) {
            product.resetOrderItems();
        }

        // update views
        notifyProductsChanged(null);

    }

    /**
     * Refreshes the visible child. A list child gets notifyItemChanged and the other three get
     * notifyDataSetChanged, each with the given order lines, which may be null.
     */
    private void notifyProductsChanged(List<OrderLine> orderLineList) {

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {

            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).notifyItemChanged(orderLineList);
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).notifyDataSetChanged(orderLineList);
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).notifyDataSetChanged(orderLineList);
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).notifyDataSetChanged(orderLineList);
            }
        }
    }

    /**
     * Only logs the loaded and total counts.
     */
    private void refreshResultsCount(int listNumberOfResults, int totalResults) {
        LogCp.d(LOG_TAG, "List page results: " + listNumberOfResults);
        LogCp.d(LOG_TAG, "List total results: " + totalResults);
    }

    @Override
    public void paginate() {

        // Set before the request so the answering loadList appends instead of replacing.
        isPagination = true;
        currentPage++;

        LogCp.d(LOG_TAG, "Performing pagination!");
        getProducts();
    }

    /**
     * Chooses the web-service id from the current child: a list child requests
     * "getReferenceProducts", and any other child, or none, requests "getPrimaryProducts".
     */
    private void getProducts() {

        getProductsTrace = PerformanceUtils.Companion.startTrace("getProducts");

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if( prodListFragment instanceof ProductsListFragment) {
            listener.getProductsList(this, "getReferenceProducts");
        } else {
            listener.getProductsList(this, "getPrimaryProducts");
        }
    }

    /**
     * Order matters: products are cleared and the page reset to 0 before the request, so the
     * results start a new collection in loadList.
     */
    public void performSearch() {

        livePriceListUpdated();

        // reset elements
        clearProducts();

        currentPage = 0;
        isPagination = false;
        AppUtils.hideSoftKeyboard(getView(), getActivity());
        getProducts();
    }

    private void searchValueChanged(CharSequence charSequence) {

        // Only the trimmed, escaped text is stored; the search itself runs on IME search, Enter or
        // fragmentCreated.
        String valueToSearch = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(charSequence.toString().trim());
        productsFilter.setProductSearch(valueToSearch);
    }

    /**
     * Finished only when the counts are exactly equal. For example, 40 loaded of 40 gives true and
     * 20 of 40 gives false, and with nothing loaded and a total of 0 it is also true.
     */
    private boolean checkPaginationFinished(List<? extends Object> listElements, int totalResults) {
        return listElements.size() == totalResults;
    }

    public void setTotalProductsResult(int totalResults) {
        this.totalResults = totalResults;
    }

    // ProductsListFragment listener/tasks

    @Override
    public boolean checkPaginationFinished() {
        return checkPaginationFinished(listElements, totalResults);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        // Returns a fresh empty ProductPrimary on each call.
        return new ProductPrimary();
    }

    @Override
    public boolean isFieldHidden(String codeSection, String codeField, boolean defaultHidden) {
        // Children query field visibility through this fragment, which forwards to its own
        // listener.
        return listener.isFieldHidden(codeSection, codeField, defaultHidden);
    }

    @Override
    public String getFieldFormat(String section, String fieldName) {

        return listener.getFieldFormat(section, fieldName);
    }

    public void updateProductUnits(List<OrderLine> orderLineList) {

        updateProductUnitsProductId(orderLineList);
    }

    /**
     * Every product is tested against every order line, so one line can update several products.
     * Any success sets the flag and causes a refresh with those order lines.
     */
    private void updateProductUnitsProductId(List<OrderLine> orderLineList) {

        boolean productUpdated = false;

        for (Object objectProduct : listElements) {
            for (OrderLine orderLine : orderLineList) {
                if (((Product) objectProduct).updateProductUnits(orderLine)) {
                    productUpdated = true;
                }
            }
        }

        if (productUpdated) {
            notifyProductsChanged(orderLineList);
        }
        else if( !activity.getReadProduct().isEmpty() && activity.hasModule("RESERVATION") ) {

            notifyProductsChanged(orderLineList);

            LogCp.w(LOG_TAG, "Update product units - Product not found, but added by reference; refreshing list");

        }
        else {
            LogCp.w(LOG_TAG, "Update product units - Product not found");
        }

        // reset read product
        if( !activity.getReadProduct().isEmpty() ) {
            activity.resetReadProduct();
        }
    }

    /**
     * On failure the read product is cleared unconditionally.
     */
    public void updateProductUnitsFailed() {

        // reset read product
        activity.resetReadProduct();
    }

    public void updateOrderBy(String orderBy) {

        // Stores the ordering only; it takes effect on the next request.
        productsFilter.setOrderBy(orderBy);
    }

    protected void setXmlSkinStyles(View rootView) {
        // Base text styles are applied first, and the top bar and search bar colours are then set
        // on top of them.
        activity.setTextViewStyles((ViewGroup) rootView, 0);

        setTopBarStyleFromXmlSkin(rootView);
        setSearchBarStyle(rootView);
    }

    protected void setTopBarStyleFromXmlSkin(View rootView) {

        int themeColor;

        // A non-empty skin colour sets the bar background and a derived pressed colour. Otherwise
        // both come from product colour resources.
        if( !xmlSkin.getModuleProfileColor().isEmpty() ) {
            topBar.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            themeColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            themeColor = activity.getResources().getColor(R.color.product_main_color_alpha3);
            topBar.setBackgroundColor(activity.getResources().getColor((R.color.product_main_color)));
        }

        int textIconColor = activity.getResources().getColor(R.color.white);

        // The same icon is used for all three states, and the states are distinguished only by
        // white icon colour versus the pressed theme colour.
        activity.paintStateListDrawable(buttonTopBarList, getResources().getDrawable(R.drawable.ic_list), getResources().getDrawable(R.drawable.ic_list), getResources().getDrawable(R.drawable.ic_list),
                textIconColor, textIconColor, themeColor);

        activity.paintStateListDrawable(buttonTopBarGrid, getResources().getDrawable(R.drawable.ic_grid), getResources().getDrawable(R.drawable.ic_grid), getResources().getDrawable(R.drawable.ic_grid),
                textIconColor, textIconColor, themeColor);

        activity.paintStateListDrawableAlpha(searchTypeButton, getResources().getDrawable(R.drawable.ic_more_info), textIconColor);
    }

    protected void setSearchBarStyle(View rootView) {

        int topBarColor;
        // Uses the same colour choice as setTopBarStyleFromXmlSkin, here applied to topBarLayout.
        if( !xmlSkin.getModuleProfileColor().isEmpty() ) {
            topBarColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            topBarColor = activity.getResources().getColor(R.color.product_main_color);
        }

        rootView.findViewById(R.id.topBarLayout).setBackgroundColor(topBarColor);

        // The search text, hint and drawables are painted white, with a translucent white
        // highlight.
        int textIconColor = activity.getResources().getColor(R.color.white);
        ((TextView) rootView.findViewById(R.id.productListSearch)).setTextColor(textIconColor);
        ((TextView) rootView.findViewById(R.id.productListSearch)).setHintTextColor(textIconColor);
        ((TextView) rootView.findViewById(R.id.productListSearch)).setHighlightColor(activity.getResources().getColor(R.color.white_alpha5));
        activity.setProfileFontFamily((TextView) rootView.findViewById(R.id.productListSearch), "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setEditTextDrawablesColor((EditText) rootView.findViewById(R.id.productListSearch), textIconColor);

        activity.paintStateListDrawableAlpha(searchClear, activity.getResources().getDrawable(R.drawable.ic_search_delete_normal), textIconColor);
    }

    private void setSelectedSearchType() {

        List<? extends Object> searchTypeList = productsFilter.getSearchTypes();
        for (Object object : searchTypeList)  {
            SearchType searchType = (SearchType) object;
            // Marks as selected exactly the search types whose id matches the chosen one and
            // clears the flag on all others.
            searchType.setSelected(selectedSearchType.getId() == searchType.getId());
        }
    }

    // spinner layout
    protected void initSearchTypeSpinner(View rootView, View spinnerViewForDropDownItemPosition) {

        // Needs productsFilter to be set already; the adapter below is built once and reused by
        // every popup opened from the button.
        selectedSearchType = productsFilter.getSelectedSearchType();
        searchEditText.setHint(selectedSearchType.getName());

        ArrayList searchTypesList = new ArrayList<>(productsFilter.getSearchTypes());

        SelectionListFragmentAdapter selectionListFragmentAdapter = new SelectionListFragmentAdapter(activity, xmlSkin, searchTypesList, 0, selectedSearchType);

        searchTypeButton.setOnClickListener(view -> {

            LogCp.d(LOG_TAG, "Click on family spinner!");
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popUpView = (LinearLayout) layoutInflater.inflate(R.layout.spinner_recycler_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));
            popUpView.setBackgroundColor(activity.getResources().getColor(R.color.background_color));

            // Popup width follows the given view's width. Focusable is true so the popup receives
            // touches while open.
            final PopupWindow popupWindow = new PopupWindow(popUpView, spinnerViewForDropDownItemPosition.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Drawable transparente, para que sea clickable fuera de la popUp
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Touches outside the popup close it and are consumed.
            popupWindow.setTouchInterceptor((view1, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            });

            // On API 24 and later the popup is placed manually just below the search layout. For
            // example, a layout at (0, 120) with height 56 shows at (0, 176).
            if(Build.VERSION.SDK_INT >= 24) {
                int[] location = new int[2];
                rootView.findViewById(R.id.productListSearchLayout).getLocationInWindow(location);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1]+rootView.findViewById(R.id.productListSearchLayout).getHeight());
            } else {
                popupWindow.showAsDropDown(rootView.findViewById(R.id.productListSearchLayout));
            }

            popupWindow.setContentView(popUpView);
            popupWindow.showAsDropDown(searchEditText);

            // The options list uses a vertical LockableScrollLinearLayoutManager backed by the
            // shared adapter.
            RecyclerView spinnerRecyclerList = (RecyclerView) popUpView.findViewById(R.id.spinnerRecyclerList);
            LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
            spinnerRecyclerList.setLayoutManager(layoutManager);
            spinnerRecyclerList.setAdapter(selectionListFragmentAdapter);
            selectionListFragmentAdapter.setOnItemClickListener((view1, object) -> {

                // Choosing an option updates the stored type, the selected flags and the hint,
                // then closes the popup.
                selectedSearchType = (SearchType) object;
                setSelectedSearchType();
                searchEditText.setHint(selectedSearchType.getName());

                popupWindow.dismiss();
            });
        });
    }

    @Override
    public int getCurrentPage() {
        // Zero-based page index that paginate advances.
        return currentPage;
    }

    public void setProductsFilter(ProductsFilter productsFilter) {
        // Must be called before the view is set up, since searching and the search-type popup
        // dereference the filter.
        this.productsFilter = productsFilter;
    }

    public boolean isPagination() {
        return isPagination;
    }

    @Override
    public void showLoading() {

        // The list/grid switch buttons are disabled while loading, so the view cannot change
        // mid-request.
        enableChangeView(false);

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {
            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).showLoading();
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).showLoading();
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).showLoading();
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).showLoading();
            }
        }
    }

    @Override
    public void dismissLoading() {

        // Returns early once the fragment is detached, so a late response does not touch the child
        // fragment manager.
        if( !isAdded() )
            return;

        enableChangeView(true);

        Fragment prodListFragment = getChildFragmentManager().findFragmentById(R.id.productsViewFragment);
        if (prodListFragment != null && prodListFragment.isVisible()) {
            if (prodListFragment instanceof ProductsListFragment) {
                ((ProductsListFragment) activeFragment).dismissLoading();
            }
            if (prodListFragment instanceof ProductsGridFragment) {
                ((ProductsGridFragment) activeFragment).dismissLoading();
            }
            if (prodListFragment instanceof ProductsCoverflowFragment) {
                ((ProductsCoverflowFragment) activeFragment).dismissLoading();
            }
            if (prodListFragment instanceof ProductsSheetFragment) {
                ((ProductsSheetFragment) activeFragment).dismissLoading();
            }
        }
    }

    protected void enableChangeView(boolean enable) {
        // Only the list and grid switch buttons are affected.
        buttonTopBarList.setEnabled(enable);
        buttonTopBarGrid.setEnabled(enable);
    }

    /**
     * Opens the aggregator in preset mode with no product, as a normal calculator that sets units.
     * The increment value comes from the activity.
     */
    protected void incUnitsEvent() {

        LogCp.d(LOG_TAG, "Inc units event - opening aggregator in mode preset");

        float incUnits = activity.getIncUnitsValue();

        // Shown through the child fragment manager, so the aggregator's callbacks reach this
        // fragment's AggregatorFragmentListener methods.
        AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, null, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, incUnits, true);
        aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
    }

    @Override
    public void fragmentCreated() {

        // Children call this when they are ready, and a search starts only if the listener asks
        // for it.
        if(listener.performSearchOnFragmentCreated()) {
            performSearch();
        }

    }

    /**
     * No-op in this class.
     */
    @Override
    public void fragmentDismissed(ProductPrimary product) {
    }

    @Override
    public void goToProduct(ProductPrimary product, FragmentManager fragmentManager) {
        // Navigation is delegated to the host listener.
        listener.goToProduct(product, fragmentManager);
    }

    @Override
    public void showProductInfoPopup(ProductPrimary product, FragmentManager fragmentManager, int position) {
        // The popup request is forwarded unchanged, including the item position.
        listener.showProductInfoPopup(product, fragmentManager, position);
    }

    /**
     * No-op here; the class is not final, so a subclass can override it.
     */
    @Override
    public void productReferenceSelected(ProductReference productReference, ProductPrimary productPrimary) {

    }

    @Override
    public ProductPrimary getActiveProduct() {
        // Always returns null in this class.
        return null;
    }

    /**
     * The aggregator callbacks for number, discount and units are no-ops here.
     */
    @Override
    public void setNumber(float totalNumber) {

    }

    @Override
    public void setDiscount(float discount, int entryType) {

    }

    @Override
    public void setUnits(float totalUnits) {

    }
}
