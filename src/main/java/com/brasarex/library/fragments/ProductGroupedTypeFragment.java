/*
 * Shows one grouped product type as a collapsible panel: a grid of products with an optional
 * search box, attribute filter button, family filter popup and a "see selected" toggle. Every
 * change to search, toggle or filters resets paging and asks the host listener for products
 * through getProductGroupedTypeProducts(this). Results arrive in
 * resultGetProductGroupedTypeProducts, which replaces the product list or, while paginating,
 * appends to it. The list held by productGroupedType is changed in place and the grid adapter is
 * then notified. Selecting a product either marks its single reference directly or opens a
 * ProductsSheetFragment, and each change is reported with addRemoveBundleAssistantProduct.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.MultiSelectionSpinnerAdapter;
import com.brasarex.library.view.adapters.ProductsGridFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for the grid adapter, the products sheet, the info dialog and the attribute
 * filter dialog. Several of those callbacks are empty or return fixed values, so those features
 * stay off in this panel.
 */
public class ProductGroupedTypeFragment extends DialogFragment implements ProductsGridFragmentAdapter.ProductsGridFragmentAdapterListener,
            ProductsSheetFragment.ProductsSheetFragmentListener, ProductsInfoDialogFragment.ProductInfoFragmentListener,
            ProductAttributesFragment.ProductAttributesFragmentListener {

    private static final String LOG_TAG = "ProductGroupedTypeFr";

    /**
     * Grid columns in landscape. Together with PRODUCTS_ROW_SIZE_PORTRAIT it is also the threshold
     * initGridView uses to decide whether all products fit in one row.
     */
    private static final int PRODUCTS_ROW_SIZE = 5;
    private static final int PRODUCTS_ROW_SIZE_PORTRAIT = 4;

    /**
     * Set in onAttach. The parent fragment is used when there is one, otherwise the activity.
     */
    private ProductGroupedTypeFragmentListener listener;
    
    private XMLSkin xmlSkin;

    /**
     * Cast in onAttach, so a host context that is not a MyActivity fails with ClassCastException
     * before the listener check runs.
     */
    private MyActivity activity;
    
    // Views
    private TextView nameTextView;
    
    private RecyclerView productsGridView;
    private RelativeLayout productsGridLayout;
    private TextView emptyGridText;

    private ViewGroup seeSelectedLayout;
    private ToggleButton seeSelectedToggle;

    private ImageView arrowImageView;

    private ViewGroup headerLayout;

    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private ImageButton searchClear;

    private ViewGroup filterButtonLayout;
    private ImageButton filterButton;
    private TextView filterButtonBubble;

    private RelativeLayout familyFilterSpinner;

    // Vars
    private ProductGroupedType productGroupedType;
    private ProductsGridFragmentAdapter gridAdapter;
    private ProductsFilter productsFilter;

    /**
     * Page index that the host can read through getCurrentPage. It is 0 after each new search and
     * increases by one on each pagination.
     */
    private int currentPage;
    /**
     * True from paginateProducts until the next result arrives. While it is set, scroll events
     * cannot start another page request, and the result is appended rather than replacing the
     * list.
     */
    private boolean isPagination;  // Pagination flag


    /**
     * Product most recently opened in the info popup or selected for the sheet. It stays null
     * until one of those happens, and getProductReference needs it to be set.
     */
    private ProductPrimary activeProduct;
    /**
     * Replaced in initGridView and performOrientationChanged. setScrollEnabled checks it for null
     * because it only exists after the grid is initialised.
     */
    private LockableGridLayoutManager layoutManager;

    private CompoundButton.OnCheckedChangeListener seeSelectedListener;

    private static final String INTENT_EXTRA_PRODUCT_GROUPED_TYPE = "productGroupedTypeIntentExtra";


    /**
     * Both values go into the arguments bundle as Serializable so the framework can restore them
     * when it recreates the fragment. onCreate reads them back under the same keys.
     */
    public static ProductGroupedTypeFragment newInstance(XMLSkin xmlSkin, ProductGroupedType productGroupedType) {

        ProductGroupedTypeFragment fragment = new ProductGroupedTypeFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_PRODUCT_GROUPED_TYPE, productGroupedType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A nested instance requires its parent fragment to implement the listener; a top-level
     * instance requires the activity to. Either case throws ClassCastException naming the
     * offending class, so a wrong host fails at attach time rather than at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MyActivity) context;

        if(getParentFragment() != null) {

            if(getParentFragment() instanceof ProductGroupedTypeFragmentListener) {
                listener = (ProductGroupedTypeFragmentListener) getParentFragment();
            }
            else {
                throw new ClassCastException(
                    getParentFragment().getClass().toString() + " must implement " + ProductGroupedTypeFragmentListener.class.toString());
            }
        }
        else {

            if(activity instanceof ProductGroupedTypeFragmentListener) {
                listener = (ProductGroupedTypeFragmentListener) activity;
            }
            else {
                throw new ClassCastException(
                    activity.getClass().toString() + " must implement " + ProductGroupedTypeFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires the arguments set by newInstance, because args is dereferenced without a null
        // check.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        productGroupedType = (ProductGroupedType) args.getSerializable(INTENT_EXTRA_PRODUCT_GROUPED_TYPE);

        // Each creation starts from a new default-profile filter, so search text and family or
        // attribute choices are not kept across recreation.
        productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, activity);
    }

    /**
     * Builds a dialog with no title, centred, with a popup size taken from dimension resources. It
     * can be cancelled by touching outside, and the soft keyboard starts hidden so the search box
     * does not open it immediately.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.product_grouped_type_fragment, null, false);

        // Set transparent background
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives roughly 8 percent opacity, so the grey is only a faint
        // tint.
        colorDrawable.setAlpha(20);    // min 0 (trans), max 255 (opaque)

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);

        // Set popout size
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Binds every view used later, then runs the init helpers. initGridView must run before
        // anything can trigger a search, because resultGetProductGroupedTypeProducts notifies
        // gridAdapter.
        final View view = inflater.inflate(R.layout.product_grouped_type_fragment, container, false);

        nameTextView = view.findViewById(R.id.nameTextView);

        productsGridView = view.findViewById(R.id.productsGridView);
        productsGridLayout = view.findViewById(R.id.productsGridLayout);
        emptyGridText = view.findViewById(R.id.emptyView);
        
        seeSelectedLayout = view.findViewById(R.id.seeSelectedLayout);
        seeSelectedToggle = view.findViewById(R.id.seeSelectedToggle);

        arrowImageView = view.findViewById(R.id.arrowImageView);

        headerLayout = view.findViewById(R.id.headerLayout);

        searchLayout = view.findViewById(R.id.searchLayout);
        searchEditText = view.findViewById(R.id.searchEditText);
        searchClear = view.findViewById(R.id.searchClear);

        filterButtonLayout = view.findViewById(R.id.filterButtonLayout);
        filterButton = view.findViewById(R.id.filterButton);
        filterButtonBubble = view.findViewById(R.id.filterButtonBubble);

        familyFilterSpinner = view.findViewById(R.id.familyFilterSpinner);

        // Init views
        nameTextView.setText(productGroupedType.getFamilyName());

        // The whole header row toggles the panel, not just the arrow icon.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseEvent(arrowImageView);
            }
        });

        initFilterButtonLayout();

        initSeeSelectedLayout();

        initSearchLayout();

        // Applies the expanded state stored in the model, so a recreated view opens in the same
        // state the user left it.
        setExpandedCollapsedViews();

        initGridView();

        initFamilyFilterCollections();

        // Runs last so the skin styles apply to views whose visibility the init helpers have
        // already set.
        setXmlSkinStyles(view);

        return view;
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets the grid layout manager for the current screen orientation.
     */
    public void performOrientationChanged() {

        // We check the screen orientation to configure the layout manager.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Creates a new manager for the new column count. If the orientation is neither
            // landscape nor portrait, the previous manager is set again. The wrap-content height
            // chosen in initGridView is not re-evaluated here.
            layoutManager = new LockableGridLayoutManager(getContext(), PRODUCTS_ROW_SIZE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LockableGridLayoutManager(getContext(), PRODUCTS_ROW_SIZE_PORTRAIT);
        }

        productsGridView.setLayoutManager(layoutManager);
    }

    private void initSeeSelectedLayout() {

        // The checked state is restored before the listener is attached, so restoring it does not
        // start a search.
        seeSelectedToggle.setChecked(productGroupedType.isOnlySelected());

        seeSelectedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performSearch();
            }
        };

        seeSelectedToggle.setOnCheckedChangeListener(seeSelectedListener);

        // Tapping anywhere on the row goes through performClick, which flips the toggle and so
        // fires seeSelectedListener and a new search.
        seeSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seeSelectedToggle.performClick();
            }
        });
    }

    private void initFamilyFilterCollections() {

        // When collection filtering is off the popup listener is never installed, so the hidden
        // spinner has no click handling.
        if(productGroupedType.isShowFilterCollections()) {

            familyFilterSpinner.setVisibility(View.VISIBLE);

            initFamiliesSpinner();
        }
        else {
            familyFilterSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * A selected arrow means collapsed. Example: on an expanded panel, a click makes the arrow
     * selected, hides the grid, stores expanded=false and reports the change to the host.
     */
    private void expandCollapseEvent(ImageView expandImageView) {

        expandImageView.setSelected(!expandImageView.isSelected());

        productsGridLayout.setVisibility(expandImageView.isSelected() ? View.GONE : View.VISIBLE);

        productGroupedType.setExpanded(!expandImageView.isSelected());
        listener.productGroupedTypeExpanded(productGroupedType);
    }

    private void setExpandedCollapsedViews() {

        // Inverse of the mapping in expandCollapseEvent: not expanded means the arrow is selected
        // and the grid is hidden.
        if(!productGroupedType.isExpanded()) {
            arrowImageView.setSelected(true);
            productsGridLayout.setVisibility(View.GONE);
        }
        else {
            arrowImageView.setSelected(false);
            productsGridLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initGridView() {

        // Create and set new adapter
        gridAdapter = new ProductsGridFragmentAdapter(activity, xmlSkin, this, (ArrayList<ProductPrimary>) productGroupedType.getProducts(), this,
            false, ProductsGridFragment.PRODUCTS_GRID_TYPE_BUNDLE_ASSISTANT);
        gridAdapter.setSelectorMode(true);
        gridAdapter.setMultiselect(productGroupedType.isMultipleItems());

        // Starts at the landscape column count and switches to the portrait count only in
        // portrait.
        int rowSize = PRODUCTS_ROW_SIZE;

        // We check the screen orientation to configure the layout manager.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new LockableGridLayoutManager(getContext(), rowSize);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            rowSize = PRODUCTS_ROW_SIZE_PORTRAIT;
            layoutManager = new LockableGridLayoutManager(getContext(), rowSize);
        }

        // The grid shrinks to its content when the host does not allow full height and every
        // product fits in one row. Example: in portrait with 3 products, 4 >= 3 so it wraps; with
        // 5 products, 4 < 5 and the layout height is kept.
        if(!listener.canGridViewMatchParent() && rowSize >= productGroupedType.getProducts().size()) {
            // Adapt height to wrap content
            productsGridView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        productsGridView.setLayoutManager(layoutManager);
        productsGridView.setAdapter(gridAdapter);

        // Set pagination
        productsGridView.clearOnScrollListeners();

        productsGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LockableGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // The end of the list is reached when the visible rows plus the index of the first
                // visible item equal the item count. Example: 20 items loaded, 8 visible, first
                // visible 12, so 8 + 12 = 20 and the next page is requested unless 20 already
                // equals the server count.
                if(!isPagination && visibleItemCount + pastVisibleItems == totalItemCount && !checkPaginationFinished(productGroupedType.getProducts(), productGroupedType.getCount())) {

                    // Scrolling stops before the request so the same end position does not keep
                    // firing onScrolled while the page loads.
                    recyclerView.stopScroll();
                    paginateProducts();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Unlike a header click, this updates the model and views without notifying the listener.
     */
    public void setExpanded(boolean expanded) {
        productGroupedType.setExpanded(expanded);
        setExpandedCollapsedViews();
    }

    /**
     * getStep, getOrder and getOrderLine pass straight through to the host listener, so they are
     * only valid while the fragment is attached.
     */
    public int getStep() {
        return listener.getStep();
    }

    public Order getOrder() {
        return listener.getOrder();
    }

    public OrderLine getOrderLine() {
        return listener.getOrderLine();
    }

    public ProductGroupedType getProductGroupedType() {
        return productGroupedType;
    }

    /**
     * Reads the live toggle, so it requires the view to have been created.
     */
    public boolean isSeeSelected() {
        return seeSelectedToggle.isChecked();
    }

    public ProductsFilter getProductsFilter() {
        return productsFilter;
    }

    private void initSearchLayout() {

        // A search only starts on the keyboard search action, on Enter, or when the toggle or
        // filters change. Typing alone only updates the filter text.
        if (productGroupedType.isShowSearch()) {

            searchLayout.setVisibility(View.VISIBLE);

            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    searchEditText.requestFocus();
                    AppUtils.showSoftKeyboard(searchEditText, getActivity());
                }
            });

            // Set action done listener
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        performSearch();
                        return true;
                    }
                    return false;
                }
            });

            // Set enter listener
            searchEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Reacting only to ACTION_UP makes one Enter press search once instead of on
                    // both key down and key up.
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        performSearch();
                        return true;
                    }
                    return false;
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each keystroke stores the new text in productsFilter, so the next search
                    // from any trigger uses the current text.
                    searchValueChanged(s);

                    if (s.length() == 0) {
                        searchClear.setVisibility(View.GONE);
                    }
                    else {
                        searchClear.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Set clear listener
            searchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Emptying the text goes through the watcher, which clears the filter text and
                    // hides this button. It does not start a search.
                    searchEditText.setText("");
                    AppUtils.showSoftKeyboard(searchEditText, getActivity());
                }
            });
        }
        else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets paging so the result replaces the list instead of being appended. The request carries
     * this fragment, which exposes getCurrentPage, getProductsFilter and isSeeSelected for
     * building it.
     */
    private void performSearch() {

        currentPage = 0;
        isPagination = false;

        // Hide keyboard first
        AppUtils.hideSoftKeyboard(getView(), getActivity());

        listener.getProductGroupedTypeProducts(this);
    }

    private void searchValueChanged(CharSequence search) {
        // The text is trimmed before escaping. Example: "  chair " is stored as the escaped form
        // of "chair".
        productsFilter.setProductSearch(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(search.toString().trim()));
    }

    public void resultGetProductGroupedTypeProducts(ProductGroupedType result) {

        // Count, selection and filter lists are taken from every result, both first pages and
        // paginated pages.
        productGroupedType.setCount(result.getCount());
        productGroupedType.setSelectedItems(result.getSelectedItems());
        productGroupedType.setOnlySelected(result.isOnlySelected());

        productGroupedType.setAttributeFilters(result.getAttributeFilters());
        productGroupedType.setFamilyFilters(result.getFamilyFilters());

        // On a new search, the empty-text view is updated from the new result and the old products
        // are cleared. On a pagination result, only the pagination flag is reset, so the next
        // end-of-list scroll can request another page.
        if (!isPagination) {

            // If it's not pagination, we delete old results
            LogCp.d(LOG_TAG, "Loading new list...");

            // Check if list is not empty and show text
            setNoProductsView(result.getProducts().isEmpty());

            currentPage = 0;

            productGroupedType.getProducts().clear();
        }
        else {
            LogCp.d(LOG_TAG, "Loading pagination...");
            isPagination = false;
        }

        // We add all the new products
        productGroupedType.getProducts().addAll(result.getProducts());
        // The list was changed in place, so the whole adapter is refreshed.
        gridAdapter.notifyDataSetChanged();
    }

    private void setNoProductsView(boolean noProducts) {
        emptyGridText.setVisibility(noProducts ? View.VISIBLE : View.GONE);
    }

    /**
     * Method that handles the pagination event: it moves to the next page and
     * requests its products from the listener.
     */
    private void paginateProducts() {
        // The flag is set before the request so scroll events during the wait do not send a second
        // request. The first pagination moves currentPage from 0 to 1.
        isPagination = true;
        currentPage++;

        LogCp.d(LOG_TAG, "Performing pagination!");
        listener.getProductGroupedTypeProducts(this);
    }

    private boolean checkPaginationFinished(List<ProductPrimary> products, int count) {
        // Loading is finished only when the loaded size exactly equals the server count. Example:
        // 40 of 40 is finished, 39 of 40 is not.
        return products.size() == count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void initFilterButtonLayout() {

        // The click listener is attached even when the layout is hidden, but a hidden button
        // cannot be tapped.
        filterButtonLayout.setVisibility(productGroupedType.isShowFilterAttributes() ? View.VISIBLE : View.GONE);

        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                filterButtonEvent();
            }
        });
    }

    private void filterButtonEvent() {

        // Opens the attribute dialog as a child fragment with a new empty Family and this
        // fragment's own productsFilter. It reports back through this class's
        // ProductAttributesFragmentListener methods, such as applyProductsFilter. The tag is the
        // group id.
        ProductAttributesFragment fragment = ProductAttributesFragment.newInstance(xmlSkin,
                new Family(), productsFilter);

        fragment.show(getChildFragmentManager(), String.valueOf(productGroupedType.getProductGroupedTypeId()));
    }

    private void initFamiliesSpinner() {

        // Each popup opened from this spinner gets an adapter over the current family filters.
        familyFilterSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogCp.d(LOG_TAG, "Click on family spinner!");

                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.spinner_recycler_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

                // A new popup is built on every click. It matches the spinner's measured width and
                // is focusable, and a touch outside it dismisses it through the interceptor below.
                final PopupWindow familyFilterPopupWindow = new PopupWindow(view, familyFilterSpinner.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

                familyFilterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                familyFilterPopupWindow.setTouchable(true);
                familyFilterPopupWindow.setOutsideTouchable(true);
                familyFilterPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            familyFilterPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                familyFilterPopupWindow.setContentView(view);
                familyFilterPopupWindow.showAsDropDown(familyFilterSpinner);

                RecyclerView familyListRecyclerView = view.findViewById(R.id.spinnerRecyclerList);

                LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(),
                        RecyclerView.VERTICAL, false);

                familyListRecyclerView.setLayoutManager(layoutManager);

                // Captures the family list as it was when the popup opened. A search run from a
                // click can replace productGroupedType's list while the popup is still showing.
                final List<Family> shownFamilies = productGroupedType.getFamilyFilters();
                final MultiSelectionSpinnerAdapter adapter = new MultiSelectionSpinnerAdapter(getContext(), shownFamilies, xmlSkin,
                MultiSelectionSpinnerAdapter.TYPE_BUNDLE_ASSISTANT);

                familyListRecyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new MultiSelectionSpinnerAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, Object object) {

                        Family family = (Family) object;

                        // Selection is stored on the Family object itself. The choices shown in
                        // this popup are copied onto the current family filters, which a search
                        // result may have replaced.
                        family.setIsSelected(!family.isSelected());

                        for(Family current : productGroupedType.getFamilyFilters()) {
                            for(Family shown : shownFamilies) {
                                // Families are matched by id, not by reference, because the shown
                                // and current lists can hold different objects for the same
                                // family.
                                if(shown.getId() == current.getId()) {
                                    current.setIsSelected(shown.isSelected());
                                }
                            }
                        }

                        // The family ids must be rebuilt before the search, since the search reads
                        // them from productsFilter.
                        setSelectedFamiliesValues();

                        performSearch();
                    }
                });
            }
        });
    }

    private void setSelectedFamiliesValues() {

        // The id list is rebuilt from scratch on every call. Example: families with ids 0 and 5
        // selected and 7 not selected give the ids [5]; a family with id 0 is never added.
        productsFilter.getFamilyIds().clear();

        for(Family family : productGroupedType.getFamilyFilters()) {

            if(family.getId() != 0) {

                if(family.isSelected()) {
                    productsFilter.addFamilyId(family.getId());
                }
            }
        }
    }

    @Override
    public void showProductInfo(ProductPrimary product) {
        // Info from the grid always reports position 0 to the host.
        listener.showProductInfoPopup(product, getChildFragmentManager(), 0);
    }

    @Override
    public boolean hasModule(String module) {
        return activity.hasModule(module);
    }

    @Override
    public void closeProductAttributesFragment() {
        // NOP
    }

    @Override
    public Product getProductReference(int orderLineId) {
        // Returns activeProduct's reference, so it requires showProductInfoPopup or
        // productSelected to have run first.
        return activeProduct.getProductReference();
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public void sendProduct(ProductPrimary productPrimary) {
        // NOP
    }

    @Override
    public boolean getPhotoLayout() {
        return false;
    }

    @Override
    public void paginate() {
        // NOP
    }

    @Override
    public void fragmentCreated() {
        // NOP
    }

    @Override
    public void goToProduct(ProductPrimary productPrimary) {
        // NOP
    }

    @Override
    public int getHeight() {
        // Grid cell height comes from a dimension resource, converted from float to int by
        // truncation.
        return (int) getResources().getDimension(R.dimen.product_grouped_type_product_height);
    }

    @Override
    public void addToCartProduct(ProductPrimary productPrimary) {
        // NOP
    }

    @Override
    public void addToFavorites(ProductPrimary productPrimary) {
        // NOP
    }

    @Override
    public void executeAsyncTask(Fragment productAttributesFragment, String attributesGroups) {
        // NOP
    }

    @Override
    public void removeFromFavorites(ProductPrimary productPrimary) {
        // NOP
    }

    @Override
    public void setPhotoLayout(boolean photoLayout) {
        // NOP
    }

    @Override
    public boolean isHideName() {
        return false;
    }

    @Override
    public boolean isHideReference() {
        return false;
    }

    @Override
    public boolean isHideAttributes() {
        return false;
    }

    @Override
    public boolean isHidePrice() {
        return false;
    }

    @Override
    public boolean hasInfoEnabled() {
        // Info is always available in this panel, unlike the hide flags below, which all return
        // false.
        return true;
    }

    @Override
    public boolean showFamiliesTreeFilter() {
        return false;
    }

    @Override
    public boolean showProductsFilterOnlyNew() {
        return false;
    }

    @Override
    public boolean showProductsFilterOnlyStock() {
        return false;
    }

    @Override
    public boolean showProductsFilterOnlyReservable() {
        return false;
    }

    @Override
    public void showFilterBubble(boolean isReset) {
        // NOP
    }

    @Override
    public boolean isHideActions() {
        return false;
    }

    @Override
    public boolean isFieldHidden(String screenName, String attrName, boolean defaultHidden) {
        // isFieldHidden and getFieldFormat defer field visibility and formatting to the host.
        return listener.isFieldHidden(screenName, attrName, defaultHidden);
    }

    @Override
    public String getFieldFormat(String screen, String code) {
        return listener.getFieldFormat(screen, code);
    }

    @Override
    public void productReferenceSelected(ProductReference productReference, ProductPrimary productPrimary) {
        // The primary's selected flag mirrors the reference that was just toggled, and the host is
        // told which reference changed.
        productPrimary.setSelected(productReference.isSelected());

        listener.addRemoveBundleAssistantProduct(productPrimary, productReference, productGroupedType);
    }

    /**
     * Function that expects the dismissal of the fragment and updates the selected status
     * of the product and its grid item accordingly.
     */
    @Override
    public void fragmentDismissed(ProductPrimary activeProduct) {

        // A product counts as selected if any of its references is selected. Example: references
        // [false, true] give true, and all false gives false.
        boolean isSelected = false;

        // We check again the new product to see if it has to be marked as selected.
        for(ProductReference reference : activeProduct.getProductReferences()) {
            if (reference.isSelected()) {
                isSelected = true;
                break;
            }
        }

        activeProduct.setSelected(isSelected);

        // Mark grid product
        for (ProductPrimary product : productGroupedType.getProducts()) {
            // Products are matched by id, so the grid cell is refreshed even if the dismissed
            // dialog held a different instance of the same product.
            if (product.getProductPrimaryId() == activeProduct.getProductPrimaryId()) {
                // indexOf is called with the instance taken from the list itself, so it finds that
                // element's index.
                gridAdapter.notifyItemChanged(productGroupedType.getProducts().indexOf(product));
                break;
            }
        }
    }

    @Override
    public List<AttributeFilter> getAttributeFilters() {
        return productGroupedType.getAttributeFilters();
    }

    @Override
    public void applyProductsFilter() {

        // The search runs first. The bubble then shows whether the filter now has any active
        // criteria.
        performSearch();

        filterButtonBubble.setVisibility(productsFilter.isFiltered() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager childFragmentManager, int position) {

        // Stored so the info dialog's callbacks, such as getProductPrimary and getActiveProduct,
        // refer to this product.
        activeProduct = productPrimary;

        listener.showProductInfoPopup(productPrimary, childFragmentManager, position);
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    @Override
    public boolean checkPaginationFinished() {
        // No-argument form for the adapter, using the same exact-count check as the scroll
        // listener.
        return checkPaginationFinished(productGroupedType.getProducts(), productGroupedType.getCount());
    }

    @Override
    public void productSelected(ProductPrimary productPrimary) {

        // A product without references cannot be selected or cleared, so it is only logged and
        // ignored.
        if(productPrimary.getProductReferences().isEmpty()) {
            LogCp.e(LOG_TAG, "productSelected error: selected product primary has no references...");
            return;
        }

        // Product deselected: clear its first selected reference
        if(!productPrimary.isSelected()) {

            for(ProductReference reference : productPrimary.getProductReferences()) {

                if(reference.isSelected()) {

                    reference.setOrderItems(0);
                    reference.setSelected(false);

                    listener.addRemoveBundleAssistantProduct(productPrimary, reference, productGroupedType);

                    break;
                }
            }
        }
        else {

            activeProduct = productPrimary;

            // Multiple-item groups always open the sheet in multi-unit mode. Single-item groups
            // select a sole reference directly with one unit, and otherwise open the sheet in
            // single-unit mode.
            if(productGroupedType.isMultipleItems()) {

                ProductsSheetFragment
                        .newInstance(xmlSkin, true, true, false, ProductsListFragmentAdapter.SELECTOR_MODE_MULTI_UNITS)
                        .show(getChildFragmentManager(), "ProductsSheetFragment");
            }
            else {

                // If it's just 1 reference, we add the unit directly
                if(productPrimary.getProductReferences().size() == 1) {

                    productPrimary.getProductReferences().get(0).setSelected(true);
                    productPrimary.getProductReferences().get(0).setOrderItems(1);

                    listener.addRemoveBundleAssistantProduct(productPrimary, productPrimary.getProductReferences().get(0), productGroupedType);
                }
                else {

                    ProductsSheetFragment
                            .newInstance(xmlSkin, true, true, false, ProductsListFragmentAdapter.SELECTOR_MODE_SINGLE_UNIT)
                            .show(getChildFragmentManager(), "ProductsSheetFragment");
                }
            }
        }
    }

    @Override
    public void updateProductUnits(Product product, boolean updateProduct) {
        // Forwards the product to the activity.
        activity.updateProductUnits(product);
    }

    public void setScrollEnabled(boolean scrollEnabled) {

        // Does nothing before initGridView has created a layout manager.
        if(layoutManager != null) {
            layoutManager.setScrollEnabled(scrollEnabled);
        }
    }

    private void setXmlSkinStyles(View rootView) {

        // Applies the bundle assistant colour to every text view under the root through the
        // activity, before the individual widgets are styled.
        activity.setTextViewStyles((ViewGroup) rootView, activity.getResources().getColor(R.color.bundle_assistant_main_color));

        setToggleStyle(seeSelectedToggle);

        setArrowImage(arrowImageView);

        setSearchLayoutStyle(searchLayout);

        setFilterButtonStyle(filterButtonLayout);
    }

    private void setSearchLayoutStyle(RelativeLayout searchLayout) {

        // Styles the search field only when it is shown. The skin colour is applied to text and
        // hint only if it is non-empty. The font comes from the skin, or from the bundled font
        // file when the skin has none.
        if(productGroupedType.isShowSearch()) {

            if(!xmlSkin.getModuleProfileColor().isEmpty()) {

                activity.pintarRgbaText(searchEditText, xmlSkin.getModuleProfileColor());

                activity.pintarRgbaHintText(searchEditText, xmlSkin.getModuleProfileColor());
            }

            if(!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
                activity.canviarFont(searchEditText, xmlSkin.getModuleProfileFontFamily());
            }
            else {
                AppUtils.setFont(searchEditText, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            }
        }
    }

    private void setArrowImage(ImageView arrowImageView) {

        // Expanded and collapsed arrow drawables are tinted white in every state.
        activity.paintStateListDrawable(arrowImageView, getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                getResources().getDrawable(R.drawable.ic_arrow_expand_right), getResources().getDrawable(R.drawable.ic_arrow_expand),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.white));
    }

    private void setToggleStyle(ToggleButton actionToggle) {

        // On and off toggle drawables. The second colour is the semi-transparent white.
        activity.paintStateListDrawable(actionToggle, getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white_alpha3), getResources().getColor(R.color.white));
    }

    private void setFilterButtonStyle(ViewGroup filterButtonLayout) {

        // Uses the same drawable for every state; only the first tint colour differs from the
        // rest.
        activity.paintStateListDrawable(filterButton, activity.getResources().getDrawable(R.drawable.ab_more_normal),
                activity.getResources().getDrawable(R.drawable.ab_more_normal), activity.getResources().getDrawable(R.drawable.ab_more_normal),
                getResources().getColor(R.color.white_alpha3), getResources().getColor(R.color.white), getResources().getColor(R.color.white));
    }

    /**
     * Listener to communicate the parent fragment or associated Activity to this fragment.
     */
    public interface ProductGroupedTypeFragmentListener {

        void productGroupedTypeExpanded(ProductGroupedType productGroupedType);

        int getStep();

        boolean isFieldHidden(String screenName, String attrName, boolean defaultHidden);

        String getFieldFormat(String screenName, String attrName);

        Order getOrder();

        OrderLine getOrderLine();

        /**
         * Called for new searches and for pagination alike; the fragment's currentPage is 0 for a
         * new search and above 0 when paginating.
         */
        void getProductGroupedTypeProducts(ProductGroupedTypeFragment productGroupedTypeFragment);

        /**
         * Called whenever a reference is selected or cleared, with the group it belongs to.
         */
        void addRemoveBundleAssistantProduct(ProductPrimary productPrimary, ProductReference productReference, ProductGroupedType productGroupedType);

        void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager fragmentManager, int position);

        /**
         * When this returns false and every product fits in one row, initGridView makes the grid
         * wrap its content.
         */
        boolean canGridViewMatchParent();
    }
}
