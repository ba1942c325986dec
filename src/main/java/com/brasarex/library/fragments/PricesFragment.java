/*
 * Shows a searchable, sortable price list for one client inside a child ProductsListFragment, and
 * asks its host (a parent fragment or the activity, through PricesFragmentListener) to run the
 * "getReferenceProducts" task. The search text, the order-by choice and the "all / different only"
 * client-price filter are all written into one ProductsFilter, and every change goes through
 * performSearch, which drops the loaded results and resets the page before asking the host again.
 * Results come back through setTotalSearchResults and addListElements, paginate asks for the next
 * page, and checkPaginationFinished compares the loaded count with the total. The first search
 * waits for fragmentCreated, because clearing results calls into the child fragment.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class PricesFragment extends Fragment implements ProductsListFragmentListener {
    private static final String LOG_TAG = "PricesFragment";

    private Context context;
    private PricesFragmentListener listener;
    private ClientObject client;
    private ProductsListFragment listFragment;
    private ProductsFilter productsFilter;
    /**
     * Every result loaded across all pages of the current search; its size against
     * totalProductCount decides when paging stops.
     */
    private List<BrasaRexObject> list;
    /**
     * Set by the host through setTotalSearchResults; it starts at 0 and clearSearchData does not
     * reset it.
     */
    private int totalProductCount;
    private EditText searchEditText;
    private ImageButton searchClear;
    /**
     * Zero-based page index, reset to 0 by each new search and raised by paginate; readable
     * through getCurrentPage.
     */
    private int currentPage;
    private ArrayList<String> orderByItems;
    private XMLSkin xmlSkin;
    private int colorPressed;
    private int profileColor;

    /**
     * Puts the constructor data into the arguments bundle so it survives fragment recreation;
     * onCreate reads it back with the same keys.
     */
    public static PricesFragment newInstance(ClientObject client, XMLSkin xmlSkin, ArrayList<String> orderByItems) {
        PricesFragment fragment = new PricesFragment();
        Bundle args = new Bundle();
        args.putSerializable("client", client);
        args.putStringArrayList("orderByItems", orderByItems);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A parent fragment takes priority: when nested, the listener must be the parent even if
        // the activity also implements the interface, and a ClassCastException is thrown if the
        // chosen host does not implement it.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PricesFragmentListener) {
                listener = (PricesFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + PricesFragmentListener.class.toString());
            }
        } else {
            if (context instanceof PricesFragmentListener) {
                listener = (PricesFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + PricesFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes non-null arguments, so the fragment must be created through newInstance.
        client = (ClientObject) args.getSerializable("client");
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        orderByItems = args.getStringArrayList("orderByItems");
        list = new ArrayList<>();
        // Uses the context stored in onAttach, which runs before onCreate.
        productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prices_fragment, container, false);

        searchEditText = (EditText) view.findViewById(R.id.pricesListSearch);
        searchEditText.setText(productsFilter.getProductSearch());

        searchClear = (ImageButton) view.findViewById(R.id.searchClear);

        // Both the keyboard search action and a hardware Enter key start a search.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            } else {
                return false;
            }
        });
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            // Reacting only to ACTION_UP means one Enter press searches once rather than on both
            // key down and key up.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing does not search again; the filter keeps the old term until the next
        // performSearch.
        searchClear.setOnClickListener(v -> {
            searchEditText.setText("");
            AppUtils.showSoftKeyboard(searchEditText, getActivity());
        });

        // Both selectors and the styles read productsFilter and xmlSkin, so onCreate must already
        // have set them.
        initOrderBySpinner(view);

        initOrderFilterClientPricesSpinner(view);

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check in initListFragment keeps the child from being added twice for one
        // fragment instance.
        initListFragment();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initListFragment() {
        if (listFragment == null) {
            // The host's showActionsButton decides whether list rows show actions, and
            // PRICES_LIST_VIEW_TYPE selects the price layout.
            listFragment = ProductsListFragment.newInstance(xmlSkin, listener.showActionsButton(), ProductsListFragment.PRICES_LIST_VIEW_TYPE, true);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.priceListContainer, listFragment, listFragment.getClass().toString());
            transaction.commit();
        }
    }

    private void performSearch() {
        // Order matters: the old results and page are cleared before the new term is stored and
        // the request is sent, so the first page of the new search never lands on old rows.
        AppUtils.hideSoftKeyboard(searchEditText, context);

        // Calls into listFragment, so it needs the child to exist.
        clearSearchData();

        LogCp.d(LOG_TAG, "Searching for: " + searchEditText.getText().toString());
        LogCp.d(LOG_TAG, "List type: 16");

        // The trimmed, escaped text is what gets stored in the filter, not the raw field text.
        productsFilter.setProductSearch(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(searchEditText.getText().toString().trim()));

        // Requests page 0 with a progress indicator; the results come back through
        // setTotalSearchResults and addListElements.
        listener.executeAsyncTask(this, "getReferenceProducts", true);
    }

    private void initOrderBySpinner(View view) {
        // One adapter is built here and reused each time the drop-down opens.
        GenericArrayAdapter adapter = new GenericArrayAdapter(getContext(), xmlSkin, orderByItems, 0);
        TextView orderFilterSpinner = (TextView) view.findViewById(R.id.orderBySpinnerSelectBox);
        orderFilterSpinner.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Click on order by spinner!");
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates the drop-down layout into the activity's PopUpView root.
            View spinnerContent = layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // Creating the PopupWindow
            final PopupWindow popup = new PopupWindow(spinnerContent, orderFilterSpinner.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
            // A background drawable lets the popup receive outside touches, which the interceptor
            // below uses to dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            // Only ACTION_OUTSIDE is consumed; other touches pass through to the list inside the
            // popup.
            popup.setTouchInterceptor((View v1, MotionEvent event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }
                return false;
            });

            popup.setContentView(spinnerContent);

            // Displaying the popup below the spinner
            popup.showAsDropDown(orderFilterSpinner);

            // Getting a reference to the drop-down list
            ListView spinnerDropDownList = (ListView) spinnerContent.findViewById(R.id.orderListsSpinnerDropDownList);
            spinnerDropDownList.setAdapter(adapter);
            // Picking an entry closes the popup, shows the name, turns the display name into an
            // order value with ProductsFilter.setListOrderValue, and starts a fresh search from
            // page 0.
            spinnerDropDownList.setOnItemClickListener((parent, view1, position, id) -> {
                String orderName = (String) parent.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Order list clicked: " + orderName);
                popup.dismiss();
                orderFilterSpinner.setText(orderName);
                productsFilter.setOrderBy(ProductsFilter.setListOrderValue(getActivity(), orderName));
                performSearch();
            });
        });

        // The first label comes from the filter's current order, so it matches the filter before
        // any choice is made.
        orderFilterSpinner.setText(productsFilter.getOrderByString(getActivity()));
    }

    /**
     * Same popup pattern as the order-by selector, but the choice toggles the client-price filter.
     */
    private void initOrderFilterClientPricesSpinner(View view) {
        GenericArrayAdapter adapter = new GenericArrayAdapter(getContext(), xmlSkin, initOrderFilterClientPrices(), 0);
        TextView orderFilterClientPricesSpinner = (TextView) view.findViewById(R.id.orderFilterClientSpinner);
        orderFilterClientPricesSpinner.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Click on order by spinner!");
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View spinnerContent = layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // Creating the PopupWindow
            final PopupWindow popup = new PopupWindow(spinnerContent, orderFilterClientPricesSpinner.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            popup.setTouchInterceptor((View v1, MotionEvent event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }
                return false;
            });

            popup.setContentView(spinnerContent);

            // Displaying the popup below the spinner
            popup.showAsDropDown(orderFilterClientPricesSpinner);

            // Getting a reference to the drop-down list
            ListView spinnerDropDownList = (ListView) spinnerContent.findViewById(R.id.orderListsSpinnerDropDownList);
            spinnerDropDownList.setAdapter(adapter);
            spinnerDropDownList.setOnItemClickListener((parent, view1, position, id) -> {
                String orderName = (String) parent.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Order client price list clicked: " + orderName);
                popup.dismiss();
                orderFilterClientPricesSpinner.setText(orderName);

                // The flag is true only when the chosen label equals the different_only string;
                // the "all" entry sets it to false.
                productsFilter.setOnlyDifferentClientPrices(orderName.equals(getResources().getString(R.string.different_only)));

                performSearch();
            });
        });

        // The initial label follows the filter's flag, so the label and the filter start out in
        // agreement.
        if (productsFilter.isOnlyDifferentClientPrices()) {
            orderFilterClientPricesSpinner.setText(getString(R.string.different_only));
        } else {
            orderFilterClientPricesSpinner.setText(getString(R.string.all));
        }
    }

    /**
     * Index 0 is "all" and index 1 is "different only"; the click handler compares text, not
     * position.
     */
    private List<String> initOrderFilterClientPrices() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.all));
        list.add(getString(R.string.different_only));
        return list;
    }

    private void clearSearchData() {
        list.clear();
        listFragment.clearProducts();
        currentPage = 0;
    }

    /**
     * Finished once the count reaches or passes the total. An empty list with a total of 0 reads
     * as finished.
     */
    private boolean checkPaginationFinished(List<BrasaRexObject> list, int total) {
        // Example: with a total of 45, a list of 40 returns false and a list of 45 returns true.
        return list.size() >= total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ProductsFilter getProductsFilter() {
        return productsFilter;
    }

    public ClientObject getClient() {
        return client;
    }

    /**
     * Uses the skin's profile color when one is given and otherwise falls back to resource colors;
     * setEditTextStyle reads profileColor and colorPressed, so they must be set first.
     */
    private void setXmlSkinStyles(View view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor     = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorPressed     = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            colorPressed = getResources().getColor(R.color.client_main_color_alpha3);
        }

        ((MyActivity) context).setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));

        setEditTextStyle(view);
    }

    private void setEditTextStyle(View view) {
        MyActivity activity = (MyActivity) context;

        TextView productListSearchTextView = (TextView) view.findViewById(R.id.pricesListSearch);
        // The same icon is used for all three states; only the tints differ, with profileColor for
        // normal and pressed and the default icon color for disabled.
        Drawable drawableBrasaRex = getResources().getDrawable(R.drawable.ic_product_search_active);
        Drawable drawablePressedBrasaRex = getResources().getDrawable(R.drawable.ic_product_search_active);
        Drawable drawableDisabledBrasaRex = getResources().getDrawable(R.drawable.ic_product_search_active);
        activity.paintStateListDrawableLeft(productListSearchTextView,
                drawableBrasaRex, drawablePressedBrasaRex, drawableDisabledBrasaRex,
                profileColor, profileColor, getResources().getColor(R.color.product_search_bar_default_icon_color));

        // The search layout gets a transparent fill with the profile color, used for both EditText
        // states.
        Drawable productListButtonDrawable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        activity.paintStateEditText(view.findViewById(R.id.pricesListSearchLayout), productListButtonDrawable, productListButtonDrawable);

        ((EditText) (view.findViewById(R.id.pricesListSearch))).setHighlightColor(colorPressed);
        ((EditText) (view.findViewById(R.id.pricesListSearch))).setHintTextColor(profileColor);
    }

    /*********************
     * Callbacks to activity*
     *********************/

    public void setTotalSearchResults(int totalSearchResults) {
        // Until this is called the total is 0, so checkPaginationFinished reports finished.
        this.totalProductCount = totalSearchResults;
    }

    public void addListElements(List<BrasaRexObject> list) {
        // Appends to the accumulated results; inside this method, list is the parameter, so the
        // no-products view follows the page just received.
        this.list.addAll(list);
        listFragment.addProducts(list, false);
        listFragment.setNoProductsView(list.isEmpty());
        // Turns scrolling back on after paginate turned it off, allowing the next page request.
        listFragment.enableScroll(true);
    }

    /**
     * Checks every loaded item against every order line and casts each item to ProductReference;
     * the child is refreshed only when at least one item took new units.
     */
    public void updateOrderLine(List<OrderLine> orderLineList) {
        boolean productFound = false;
        for (Object object : list) {
            for (OrderLine orderLine : orderLineList) {
                ProductReference productReference = (ProductReference) object;
                if (productReference.updateProductUnits(orderLine)) {
                    productFound = true;
                }
            }
        }
        if (productFound) {
            listFragment.notifyItemChanged(orderLineList);
        } else {
            LogCp.d(LOG_TAG, "Product not found");
        }
    }

    /**
     * The null check lets the host call this before the child fragment exists.
     */
    public void livePriceListUpdated() {
        if (listFragment != null) {
            listFragment.notifyDataSetChanged();
        }
    }

    /**
     * Casts every loaded item to Product, clears its order items, then redraws the list.
     */
    public void orderDeactivated() {
        for (BrasaRexObject brasaRexObject : list)
            ((Product) brasaRexObject).resetOrderItems();
        livePriceListUpdated();
    }

    /***********************************
     * Callbacks to ProductListFragment*
     ***********************************/

    @Override
    public void paginate() {
        // The page is raised before the request; scrolling stays off until addListElements turns
        // it back on, so no second page request starts while one is running.
        currentPage++;
        listFragment.enableScroll(false);

        listener.executeAsyncTask(this, "getReferenceProducts", true);
    }

    @Override
    public void fragmentCreated() {
        // The first search waits for the child to report creation, because performSearch calls
        // clearProducts on it.
        performSearch();
    }

    /**
     * Lets the host rerun the current search, which starts again from page 0.
     */
    public void refreshList() {
        performSearch();
    }

    @Override
    public boolean checkPaginationFinished() {
        // Compares against the total last reported by the host.
        return checkPaginationFinished(list, totalProductCount);
    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean defaultHidden) {
        // Field visibility and format questions go straight to the host.
        return listener.isFieldHidden(section, field, defaultHidden);
    }

    @Override
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section, field);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        // Returns a new empty ProductPrimary on each call.
        return new ProductPrimary();
    }

/****************************************
 * Activity and fragment interconnectors*
 ****************************************/

    public interface PricesFragmentListener {
        /**
         * Runs the named function for the given fragment; this fragment only ever asks for
         * "getReferenceProducts" with progress shown.
         */
        void executeAsyncTask(Fragment fragment, String function, boolean showProgress);

        boolean showActionsButton();

        boolean isFieldHidden(String section, String field, boolean defaultHidden);

        String getFieldFormat(String section, String field);
    }
}
