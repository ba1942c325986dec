/*
 * Builds the phone version of the product fragment: it inflates the handset layout, reads the
 * skin, the filter and the list-view mode from its arguments, and binds the views into fields
 * inherited from ProductFragment before running the shared setup. It adds a bottom button bar
 * colored with the skin's profile color. When the user switches view mode, it swaps a list or grid
 * child fragment into the productsViewFragment container and updates the selected state of the top
 * buttons.
 */
package com.brasarex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.brasarex.library.R;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class ProductFragmentHandset extends ProductFragment {
    private static final String LOG_TAG = "ProductFragmentHandset";

    private ViewGroup bottomBar;
    private List<String> orderByItems;

    public static ProductFragmentHandset newInstance(XMLSkin xmlSkin, ProductsFilter productsFilter, String listView) {
        ProductFragmentHandset fragment = new ProductFragmentHandset();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("productsFilter", productsFilter);
        args.putString("intentExtraListView", listView);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_fragment_handset, container, false);
        // The binding handle goes into the inherited unbinder field.
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // A missing argument bundle or a missing key is only logged, and the field keeps whatever
        // value it already had.
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if (args.containsKey("productsFilter")) {
                productsFilter = (ProductsFilter) args.getSerializable("productsFilter");
            } else {
                LogCp.e(LOG_TAG, "No productsFilter");
            }
            if (args.containsKey("intentExtraListView")) {
                listView = args.getString("intentExtraListView");
            } else {
                LogCp.e(LOG_TAG, "No order by items!");
            }

        } else {
            LogCp.w(LOG_TAG, "Entering Products Fragment without xmlSkin!");
        }

        // Keeps elements that are already loaded when the view is built again.
        if (listElements == null) {
            listElements = new ArrayList<>();
        }
        // Always true on handset, and passed on to any list fragment created in changeFragment.
        showActionsButton = true;

        topBar = (RelativeLayout) view.findViewById(R.id.topBarLayout);

        searchEditText = (EditText) view.findViewById(R.id.productListSearch);
        searchTypeButton = (ImageButton) view.findViewById(R.id.searchTypeButton);
        searchClear = (ImageButton) view.findViewById(R.id.productListSearchClear);
        bottomBar = (ViewGroup) view.findViewById(R.id.productListButtonsLayout);
        productTopBarActions = (ImageButton) view.findViewById(R.id.productTopBarActions);
        productTopBarRef = (ImageButton) view.findViewById(R.id.productTopBarRef);
        productTopBarPrice = (ImageButton) view.findViewById(R.id.productTopBarPrice);
        productTopBarAttributes = (ImageButton) view.findViewById(R.id.productTopBarAttributes);
        productTopBarName = (ImageButton) view.findViewById(R.id.productTopBarName);
        searchBarTypeLayout = view.findViewById(R.id.searchBarTypeLayout);
        searchButton = (ImageButton) view.findViewById(R.id.productSearchButton);
        productListSearchLayout = (RelativeLayout) view.findViewById(R.id.productListSearchLayout);

        // These calls use the views found above, so they must run after the lookups.
        setTopBarActions();
        initSearchTypeSpinner(view, topBar);

        configProductsViewsButtons();
        setConfigurationsVisibilities();
        setXmlSkinStylesHandset(view);

        return view;
    }

    private void setXmlSkinStylesHandset(View view) {
        // Shared styles are applied first, and then the handset bottom bar is colored.
        setXmlSkinStyles(view);

        // Uses the skin's profile color when one is set, and otherwise the product_main_color
        // resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            int profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            bottomBar.setBackgroundColor(profileColor);
        } else {
            bottomBar.setBackgroundColor(activity.getResources().getColor(R.color.product_main_color));
        }
    }

    /************************************************
     * Methods to change between product List types *
     ************************************************/
    @Override
    public void changeFragment(int targetFragmentId) {
        // The base class handles the switch first; this override then replaces the child fragment.
        super.changeFragment(targetFragmentId);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        switch (targetFragmentId) {
            // The grid's columns and rows come from the listView mode read from the arguments, and
            // zoom and grid type come from resources.
            case PRODUCT_GRID_FRAGMENT:
                // Create grid list with selected columns mode
                listener.listViewChanged("grid");
                Pair<Integer, Integer> columnsAndRows = getGridColumnsAndRows(listView, null);
                activeFragment = ProductsGridFragment.newInstance(xmlSkin, activity.getResources().getBoolean(R.bool.products_grid_can_zoom), columnsAndRows.first, columnsAndRows.second, true, activity.getResources().getInteger(R.integer.product_grid_type));
                break;
            case PRODUCT_LIST_FRAGMENT:
                listener.listViewChanged("list");
                activeFragment = ProductsListFragment.newInstance(xmlSkin, showActionsButton, ProductsListFragment.DEFAULT_LIST_VIEW_TYPE, true);
                break;
            // Any other id falls back to the default list.
            default:
                listener.listViewChanged("list");
                activeFragment = ProductsListFragment.newInstance(xmlSkin, showActionsButton, ProductsListFragment.DEFAULT_LIST_VIEW_TYPE, true);

        }
        // Replace keeps exactly one child in the container, tagged with its class name.
        transaction.replace(R.id.productsViewFragment, activeFragment, activeFragment.getClass().toString());
        transaction.commit();
    }

    @Override
    protected void updateTopButtons(int targetFragmentId) {
        // Both buttons are cleared first so that only one ends up selected.
        buttonTopBarList.setSelected(false);
        buttonTopBarGrid.setSelected(false);

        switch (targetFragmentId) {
            case PRODUCT_LIST_FRAGMENT:
                buttonTopBarList.setSelected(true);
                // The list mode shows the extra buttons and the grid mode hides them; the default
                // case selects list without changing their visibility.
                showHideButtons(true);
                break;
            case PRODUCT_GRID_FRAGMENT:
                buttonTopBarGrid.setSelected(true);
                showHideButtons(false);
                break;
            default:
                buttonTopBarList.setSelected(true);
        }
    }
}
