/*
 * Hosts the tablet product catalog screen: it extends ProductFragment with coverflow and
 * single-sheet view modes, an order-by drop-down, a units calculator, a product-reading button and
 * an optional favorites manager panel. newInstance packs skin, filter, order-by labels, initial
 * view name and favorite lists into the arguments bundle. onCreateView unpacks them, finds the
 * views, wires listeners and applies skin styles; the favorites fragment it creates is attached
 * later in initDefaultFragment. changeFragment swaps the child fragment that renders products and
 * reports the chosen mode name to the listener. Choosing an order updates productsFilter and calls
 * performSearch.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductFragmentTablet extends ProductFragment {

    private static final String LOG_TAG = "ProductFragmentTablet";

    /**
     * Bundle key for the favorite lists; a non-null value under it is what turns the favorites
     * panel on.
     */
    private static final String INTENT_EXTRA_FAVORITE_LISTS = "intentExtraFavoriteLists";

    /**
     * Bound by ButterKnife in onCreateView, which also routes their clicks to
     * clickOnCoverflowButton and clickOnSingleButton.
     */
    @BindView(R.id.productTopBarCoverflow) ImageButton buttonTopBarCoverflow;
    @BindView(R.id.productTopBarSingle) ImageButton buttonTopBarSingle;
    /**
     * Looked up by hand in onCreateView rather than bound; taps on it and on the calculator layout
     * both call incUnitsEvent.
     */
    private ImageButton buttonTopBarCalc;

    /**
     * Its visibility is recomputed in livePriceListUpdated from module and order settings.
     */
    private ImageButton readProductButton;

    /**
     * A plain TextView acting as a drop-down: clicking it opens a PopupWindow list, and its text
     * shows the current order of productsFilter.
     */
    private TextView orderBySpinner;
    /**
     * Labels listed in the order-by popup; set to an empty list when the arguments lack them, so
     * the popup then shows no entries.
     */
    private List<String> orderByItems;

    // --- Favorites manager ---
    protected FavoritesManagerFragment favoritesManagerFragment;

    /**
     * orderBy and favoriteLists are cast to ArrayList, so callers must pass ArrayList instances or
     * null; a null favoriteLists leaves the favorites panel hidden. The keys written here must
     * match the ones onCreateView reads back.
     */
    public static ProductFragmentTablet newInstance(XMLSkin xmlSkin, ProductsFilter filter, List<String> orderBy,
                                                    String listView, List<FavoriteList> favoriteLists) {
        ProductFragmentTablet fragment = new ProductFragmentTablet();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("productsFilter", filter);
        args.putStringArrayList("intentExtraOrderBy", (ArrayList) orderBy);
        args.putString("intentExtraListView", listView);
        args.putSerializable(INTENT_EXTRA_FAVORITE_LISTS, (ArrayList) favoriteLists);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.product_fragment, container, false);
        // Binding fills buttonTopBarList, buttonTopBarGrid, buttonTopBarCoverflow and
        // buttonTopBarSingle and wires their clicks; the returned unbinder is kept so the bindings
        // can be cleared later.
        unbinder = ButterKnife.bind(this, layoutView);
        Bundle args = getArguments();
        // Without arguments, xmlSkin, productsFilter and listView keep their current values and no
        // favorites panel is set up.
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if (args.containsKey("productsFilter")) {
                productsFilter = (ProductsFilter) args.getSerializable("productsFilter");
            } else {
                LogCp.e(LOG_TAG, "No productsFilter");
            }
            if (args.containsKey("intentExtraOrderBy")) {
                orderByItems = args.getStringArrayList("intentExtraOrderBy");
            } else {
                LogCp.e(LOG_TAG, "No order by items!");
                orderByItems = new ArrayList<>();
            }
            if (args.containsKey("intentExtraListView") ) {
                listView = args.getString("intentExtraListView");
            } else {
                LogCp.e(LOG_TAG, "No order by items!");
            }
            List<FavoriteList> favoriteLists = (List<FavoriteList>) args.getSerializable(INTENT_EXTRA_FAVORITE_LISTS);
            // The fragment is only created here; initDefaultFragment places it in the placeholder.
            if (favoriteLists != null) {
                LogCp.d(LOG_TAG, "Entering with favorite lists; performing needed configuration...");
                layoutView.findViewById(R.id.favoritesManagerPlaceholder).setVisibility(View.VISIBLE);
                favoritesManagerFragment = FavoritesManagerFragment.newInstance(xmlSkin, favoriteLists, true);
            } else {
                layoutView.findViewById(R.id.favoritesManagerPlaceholder).setVisibility(View.GONE);
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Products Fragment without xmlSkin!");
        }
        // An existing list is kept, so elements already held survive the view being recreated.
        if (listElements == null) {
            listElements = new ArrayList<>();
        }
        // These lookups must come before setCalculator, setTopBarActionsTablet and
        // setXmlSkinStyles, which attach listeners and styles to the fields assigned here.
        topBar = (RelativeLayout) layoutView.findViewById(R.id.topBarLayout);
        buttonTopBarCalc = (ImageButton) layoutView.findViewById(R.id.productTopBarCalc);
        productTopBarActions = (ImageButton) layoutView.findViewById(R.id.productTopBarActions);
        productTopBarRef = (ImageButton) layoutView.findViewById(R.id.productTopBarRef);
        productTopBarPrice = (ImageButton) layoutView.findViewById(R.id.productTopBarPrice);
        productTopBarAttributes = (ImageButton) layoutView.findViewById(R.id.productTopBarAttributes);
        productTopBarName = (ImageButton) layoutView.findViewById(R.id.productTopBarName);
        searchBarTypeLayout = layoutView.findViewById(R.id.searchBarTypeLayout);
        searchEditText = layoutView.findViewById(R.id.productListSearch);
        searchButton = (ImageButton) layoutView.findViewById(R.id.productSearchButton);
        productListSearchLayout = layoutView.findViewById(R.id.productListSearchLayout);
        searchTypeButton = (ImageButton) layoutView.findViewById(R.id.searchTypeButton);
        searchClear = (ImageButton) layoutView.findViewById(R.id.productListSearchClear);
        orderBySpinner = (TextView) layoutView.findViewById(R.id.orderBySpinnerSelectBox);
        readProductButton = (ImageButton) layoutView.findViewById(R.id.readProductButton);
        // Tapping anywhere in the search area, not only the text field, focuses the field and
        // opens the soft keyboard.
        productListSearchLayout.setOnClickListener(v -> {
            searchEditText.requestFocus();
            AppUtils.showSoftKeyboard(searchEditText, getActivity());
        });

        setCalculator(layoutView);
        setTopBarActionsTablet(layoutView);

        initSearchTypeSpinner(layoutView, productListSearchLayout);

        // The calculator is shown only when the activity has the ORDERS module.
        layoutView.findViewById(R.id.calculatorLayout).setVisibility(activity.hasModule("ORDERS") ? View.VISIBLE : View.GONE);
        configProductsViewsButtonsTablet();
        setConfigurationsVisibilitiesTablet();
        // Styling runs last because it paints the buttons found above and reads xmlSkin for fonts
        // and colors.
        setXmlSkinStyles(layoutView);
        return layoutView;
    }

    /**
     * Runs the parent's default setup, then puts the favorites manager into its placeholder,
     * tagged with its class name. This goes through getFragmentManager, while changeFragment swaps
     * product views through the child fragment manager.
     */
    @Override
    protected void initDefaultFragment(String listView) {
        super.initDefaultFragment(listView);
        if (favoritesManagerFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.favoritesManagerPlaceholder, favoritesManagerFragment, favoritesManagerFragment.getClass().toString());
            transaction.commit();
        }
    }

    /**
     * Builds a new child fragment for the requested mode and replaces whatever sits in
     * productsViewFragment. Any unmatched id falls to the default branch, so an unknown id shows
     * the list view and reports "list" to the listener.
     */
    @Override
    public void changeFragment(int targetFragmentId) {
        super.changeFragment(targetFragmentId);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (targetFragmentId) {
            case PRODUCT_LIST_FRAGMENT:
            default:
                listener.listViewChanged("list");
                activeFragment = ProductsListFragment.newInstance(xmlSkin, showActionsButton, ProductsListFragment.DEFAULT_LIST_VIEW_TYPE, true);
                break;
            case PRODUCT_GRID_FRAGMENT:
                listener.listViewChanged("grid");
                // Grid size depends on the current listView value and on whether a favorites panel
                // exists, since favoritesManagerFragment is null without one.
                Pair<Integer, Integer> columnsAndRows = getGridColumnsAndRows(listView, favoritesManagerFragment);
                activeFragment = ProductsGridFragment.newInstance(xmlSkin, activity.getResources().getBoolean(R.bool.products_grid_can_zoom), columnsAndRows.first, columnsAndRows.second, true, activity.getResources().getInteger(R.integer.product_grid_type));
                break;
            case PRODUCT_COVERFLOW_FRAGMENT:
                listener.listViewChanged("coverflow");
                // The flag passed is true only when the favorites panel is present.
                activeFragment = ProductsCoverflowFragment.newInstance(xmlSkin, favoritesManagerFragment != null);
                break;
            case PRODUCT_SINGLE_FRAGMENT:
                listener.listViewChanged("sheet");
                // Single-sheet mode reuses the grid fragment with one column, one row and zoom
                // off, so each page shows one product.
                activeFragment = ProductsGridFragment.newInstance(xmlSkin, false, 1, 1, false, activity.getResources().getInteger(R.integer.product_grid_type));
                break;
        }
        // The tag is the fragment's class name, so each mode is registered under its own tag.
        transaction.replace(R.id.productsViewFragment, activeFragment, activeFragment.getClass().toString());
        transaction.commit();
    }

    /**
     * Adds the tablet read-product button and order-by drop-down to the parent's top bar actions.
     */
    private void setTopBarActionsTablet(View layoutView) {
        // -------- TOP BAR --------
        setTopBarActions();
        readProductButton.setOnClickListener(v -> activity.readProductEvent(readProductButton));
        initOrderBySpinner(layoutView);
    }

    // BUTTON ACTIONS
    // -- Views buttons --
    // Coverflow Button
    @OnClick(R.id.productTopBarCoverflow)
    void clickOnCoverflowButton() {
        changeFragment(PRODUCT_COVERFLOW_FRAGMENT);
    }
    // Single Button
    @OnClick(R.id.productTopBarSingle)
    void clickOnSingleButton() {
        changeFragment(PRODUCT_SINGLE_FRAGMENT);
    }


    /**
     * Both the calculator button and its whole surrounding layout call incUnitsEvent, which gives
     * a larger tap target.
     */
    private void setCalculator(View layoutView) {
        buttonTopBarCalc.setOnClickListener(view -> incUnitsEvent());
        activity.getIncUnitsValue();

        View calculatorLayout = layoutView.findViewById(R.id.calculatorLayout);

        calculatorLayout.setOnClickListener(view -> {
            incUnitsEvent();

        });
    }

    /**
     * The extra view buttons follow the "catalog_products_views" string in the "catalog_settings"
     * preferences, matched by substring. For example, "list,grid,coverflow" shows coverflow and
     * hides sheet. A missing value reads as empty and hides both.
     */
    private void configProductsViewsButtonsTablet() {
        super.configProductsViewsButtons();
        SharedPreferences prefs = getActivity().getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        String products_views = prefs.getString("catalog_products_views", "");

        if (products_views.contains("coverflow")) {
            buttonTopBarCoverflow.setVisibility(View.VISIBLE);
        } else {
            buttonTopBarCoverflow.setVisibility(View.GONE);
        }

        if (products_views.contains("sheet")) {
            buttonTopBarSingle.setVisibility(View.VISIBLE);
        } else {
            buttonTopBarSingle.setVisibility(View.GONE);
        }
    }

    /**
     * Marks only the button for the target mode as selected and deselects the other three;
     * showHideButtons gets true only for the list mode. An unmatched id leaves the buttons as they
     * were.
     */
    @Override
    protected void updateTopButtons(int targetFragmentId) {
        switch (targetFragmentId) {
            case PRODUCT_LIST_FRAGMENT:
                buttonTopBarList.setSelected(true);
                buttonTopBarGrid.setSelected(false);
                buttonTopBarCoverflow.setSelected(false);
                buttonTopBarSingle.setSelected(false);
                showHideButtons(true);
                break;
            case PRODUCT_GRID_FRAGMENT:
                buttonTopBarList.setSelected(false);
                buttonTopBarGrid.setSelected(true);
                buttonTopBarCoverflow.setSelected(false);
                buttonTopBarSingle.setSelected(false);
                showHideButtons(false);
                break;
            case PRODUCT_COVERFLOW_FRAGMENT:
                buttonTopBarList.setSelected(false);
                buttonTopBarGrid.setSelected(false);
                buttonTopBarCoverflow.setSelected(true);
                buttonTopBarSingle.setSelected(false);
                showHideButtons(false);
                break;
            case PRODUCT_SINGLE_FRAGMENT:
                buttonTopBarList.setSelected(false);
                buttonTopBarGrid.setSelected(false);
                buttonTopBarCoverflow.setSelected(false);
                buttonTopBarSingle.setSelected(true);
                showHideButtons(false);
                break;
        }
    }

    /**
     * First performs the parent's setConfigurationsVisibilities and then sets the order by filter visibility
     */
    private void setConfigurationsVisibilitiesTablet() {
        setConfigurationsVisibilities();
        // The order-by spinner is shown unless the listener reports the order-by filter code as
        // hidden, with false as the fallback.
        boolean hasOrderBy = !listener.isFieldHidden(activity.getResources().getString(R.string.products_top_bar_action_order_by_filter_code), "hiddenView", false);
        orderBySpinner.setVisibility(hasOrderBy ? View.VISIBLE : View.GONE);
    }

    /**
     * readProductButton is null until onCreateView assigns it, so calls before then do nothing.
     * The button is visible only when the ORDERS module is present, at least one read-product
     * option is available and orders are not disabled.
     */
    @Override
    public void livePriceListUpdated() {
        if (readProductButton != null) {
            readProductButton.setVisibility(activity.hasModule("ORDERS") && !OrdersActivity.getAvailableReadProductOptions(activity).isEmpty() && !activity.ordersDisabled() ? View.VISIBLE : View.GONE);
        }
    }

    private void initOrderBySpinner(View layoutView) {
        // The adapter is created once with orderByItems and reused by every popup opened from the
        // spinner.
        GenericArrayAdapter orderArrayAdapter = new GenericArrayAdapter(getContext(), xmlSkin, orderByItems, 2);
        orderBySpinner.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "Click on order by spinner!");
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout orderByLayout = (LinearLayout) layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // The popup is as wide as the spinner's measured width and is focusable, so it takes
            // input until dismissed.
            final PopupWindow popupWindow = new PopupWindow(orderByLayout, orderBySpinner.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // PopupWindow relies on a background drawable to dismiss on outside touches on older
            // Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Touches outside the popup dismiss it and are consumed; other touches pass through to
            // the list.
            popupWindow.setTouchInterceptor((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            });

            popupWindow.setContentView(orderByLayout);
            popupWindow.showAsDropDown(orderBySpinner);
            ListView orderListView = (ListView) orderByLayout.findViewById(R.id.orderListsSpinnerDropDownList);
            orderListView.setAdapter(orderArrayAdapter);

            // Selecting an entry closes the popup, shows the label on the spinner, converts the
            // label into the filter's order value and reruns the search with it.
            orderListView.setOnItemClickListener((adapterView, view1, position, id) -> {
                String order = (String) adapterView.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Order list clicked: " + order);
                popupWindow.dismiss();
                orderBySpinner.setText(order);
                productsFilter.setOrderBy(ProductsFilter.setListOrderValue(getActivity(), order));
                performSearch();
            });
        });
        // The initial label comes from productsFilter, so productsFilter must be set before the
        // view is created.
        orderBySpinner.setText(productsFilter.getOrderByString(getActivity()));
    }

    @Override
    public void updateOrderBy(String orderBy) {
        // The spinner label is refreshed after the parent applies the new order so the two stay in
        // step.
        super.updateOrderBy(orderBy);
        orderBySpinner.setText(productsFilter.getOrderByString(getActivity()));
    }

    @Override
    protected void enableChangeView(boolean enabled) {
        // All four view-mode buttons are enabled or disabled together.
        buttonTopBarList.setEnabled(enabled);
        buttonTopBarGrid.setEnabled(enabled);
        buttonTopBarCoverflow.setEnabled(enabled);
        buttonTopBarSingle.setEnabled(enabled);
    }

    @Override
    public void setUnits(float units) {
        // Stores units under "calculator_value" in the "catalog" preferences and passes it to the
        // JavaScript catalog as the 'inc_units' selection. The float is concatenated as text, so
        // 2.5 becomes catalog.selecteds.set('inc_units', '2.5' ); and 3 becomes '3.0'. apply saves
        // asynchronously.
        SharedPreferences prefs = getContext().getSharedPreferences("catalog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("calculator_value", units);
        activity.getGlobalFunctions().callJSFunctionNew("catalog.selecteds.set('inc_units', '" + units + "' );");
        editor.apply();
    }

    // SET XML SKIN
    @Override
    protected void setXmlSkinStyles(View layoutView) {
        setSearchBarStyle(layoutView);
        // -- TopBar styles --
        setTopBarStyleFromXmlSkin(layoutView);
        // Runs after the shared top bar styling and adds the tablet-only buttons.
        setTopBarStyleFromXmlSkinTablet(layoutView);

        setSpinnerFontStyle((TextView) layoutView.findViewById(R.id.orderBySpinnerSelectBox));
    }

    /**
     * Uses the skin's H2 search bar font when one is set, otherwise a bundled font file; the cast
     * requires the hosting context to be a MyActivity.
     */
    private void setSpinnerFontStyle(TextView spinner) {
        if (!xmlSkin.getSearchBarH2FontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(spinner, xmlSkin.getSearchBarH2FontFamily());
        } else {
            AppUtils.setFont(spinner, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * The pressed color comes from the skin's module profile color when one is set, otherwise from
     * a fallback color resource. The coverflow and sheet buttons use one icon for all three
     * states, with white for the first two colors and profileColor for the third. The
     * read-product, calculator and search buttons are tinted white.
     */
    private void setTopBarStyleFromXmlSkinTablet(View layoutView) {
        // -- Pressed color for the view buttons --
        int profileColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = activity.getResources().getColor(R.color.product_main_color_alpha3);
        }
        int topBarButtonsColor =  activity.getResources().getColor(R.color.white);
        activity.paintStateListDrawable(buttonTopBarCoverflow, getResources().getDrawable(R.drawable.ic_coverflow), getResources().getDrawable(R.drawable.ic_coverflow),
                getResources().getDrawable(R.drawable.ic_coverflow), topBarButtonsColor, topBarButtonsColor, profileColor);
        activity.paintStateListDrawable(buttonTopBarSingle, getResources().getDrawable(R.drawable.ic_sheet), getResources().getDrawable(R.drawable.ic_sheet),
                getResources().getDrawable(R.drawable.ic_sheet), topBarButtonsColor, topBarButtonsColor, profileColor);
        activity.paintStateListDrawableAlpha(readProductButton, getResources().getDrawable(R.drawable.ic_read_product), topBarButtonsColor);
        activity.paintStateListDrawableAlpha(buttonTopBarCalc, getResources().getDrawable(R.drawable.ic_calc), topBarButtonsColor);
        activity.paintStateListDrawableAlpha(searchButton, getResources().getDrawable(R.drawable.ic_product_search_bar), topBarButtonsColor);
    }

}
