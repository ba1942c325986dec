/*
 * Shows a popup dialog listing the products that can be taken with points for an order, with a
 * search box, paged loading, a footer with available and spent points, and an optional campaign
 * picker. A search or a page request only sets the shared state (productsFilter, currentPage) and
 * asks the listener to run the "getReferenceProducts" task. Results come back through
 * setTotalSearchResults and addListElements, which fill the shared list and the embedded
 * ProductsListFragment. The lifecycle order matters: onAttach resolves the activity and listener,
 * onCreate reads the arguments, onCreateView builds the views and filter, and onActivityCreated
 * adds the list fragment that later searches use. While the dialog is resumed, the
 * "orders_point_mode" preference is true and sending the order is disabled.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Campaign;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for both the embedded product list and the campaign selection list, which
 * are shown as child fragments of this dialog.
 */
public class OrderPointsFragment extends DialogFragment implements ProductsListFragmentListener, SelectionListFragment.SelectionListFragmentListener {

    public final static int PAGE_SIZE = 25;
    private final static String LOG_TAG = "OrderPointsFragment";

    /**
     * Set in onAttach by casting the context, so the hosting activity must be a MyActivity or
     * attaching fails with ClassCastException.
     */
    private MyActivity activity;
    private ProductsFilter productsFilter;
    private ProductsListFragment listFragment;
    private SelectionListFragment selectionListFragment;
    private EditText searchEditText;
    private ImageButton searchClear;
    private RelativeLayout footerArrowLayout;
    private LinearLayout footerExpand;
    private TextView orderPointsAvailable;
    private TextView orderPointsExpended;
    private TextView campaignTag;
    private TextView campaignName;
    private Button campaignButton;

    private String searchValue;
    /**
     * Resolved in onAttach from the parent fragment when there is one, otherwise from the
     * activity; every data request and host notification goes through it.
     */
    private OrderPointsFragmentListener listener;
    /**
     * Zero-based page index: performSearch resets it to 0 through clearSearchData and paginate
     * increments it, so the first paginate after a search asks for page 1.
     */
    private int currentPage;
    /**
     * Total reported for the current search; checkPaginationFinished compares it with the size of
     * list.
     */
    private int totalProductCount;
    private XMLSkin xmlSkin;
    private ClientObject client;
    private Order order;
    /**
     * Accumulates the products of every page loaded for the current search and is emptied on each
     * new search; updateOrderLine casts every element to ProductReference.
     */
    private ArrayList<Object> list;

    /**
     * Contract the host must implement, covering async loading, field visibility and format
     * lookups, order line refresh, enabling order sending and campaign selection.
     */
    public interface OrderPointsFragmentListener {
        void executeAsyncTask(Fragment srcFragment, String typeCall, boolean showSpinner);
        boolean isFieldHidden(String section, String field, boolean isNew);
        String getFieldFormat(String section, String field);
        void setRefreshOrderLines(boolean refreshOrderLines);
        void enableSendOrderFromPoints(boolean enabled);
        void selectCampaign(Campaign campaign);
    }

    /**
     * Builds the popup for a given order and client. Only with an open order can its products be
     * added.
     */
    public static OrderPointsFragment newInstance(XMLSkin xmlSkin, Order order, ClientObject client) {
        // The three values are stored as serializable arguments under the keys that onCreate reads
        // back, so they are restored when the fragment is recreated.
        OrderPointsFragment fragment = new OrderPointsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putSerializable("order", order);
        arguments.putSerializable("client", client);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Create new instance of OrderPointsFragment
     */
    public static OrderPointsFragment newInstance(XMLSkin xmlSkin) {
        // With this variant order and client stay null, so the footer is left unfilled, the
        // campaign layout is hidden, the list opens non-editable and the filter is not set to
        // reserve.
        OrderPointsFragment fragment = new OrderPointsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // A parent fragment takes precedence: when nested, the parent must implement the listener
        // even if the activity does, or a ClassCastException is thrown.
        super.onAttach(context);
        this.activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OrderPointsFragmentListener) {
                listener = (OrderPointsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderPointsFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OrderPointsFragmentListener) {
                listener = (OrderPointsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderPointsFragmentListener.class.toString());
            }
        }
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     *
     * @param savedInstanceState containing saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any key missing from the bundle leaves its field null, which the rest of the class
        // treats as "no order" or "no client".
        Bundle bun = getArguments();
        if (bun != null) {
            this.xmlSkin = (XMLSkin) bun.getSerializable("xmlSkin");
            this.order = (Order) bun.getSerializable("order");
            this.client = (ClientObject) bun.getSerializable("client");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     *
     * @param savedInstanceState containing saved state
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a title-less dialog over a faint gray backdrop (alpha 20 out of 255) and sizes it
        // from the popup width and height dimensions, centered.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.template_fragment, null, false);
        ColorDrawable backgroundColor = new ColorDrawable(Color.GRAY);
        int alpha = 20;
        backgroundColor.setAlpha(alpha);
        dialog.getWindow().setBackgroundDrawable(backgroundColor);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        // Touching outside the popup cancels it, which pauses the fragment and resets the points
        // mode in onPause.
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the popup opens, so it appears only when the search
        // box is used.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     *
     * @param savedInstanceState containing saved state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_points_fragment, container, false);

        searchEditText = (EditText) v.findViewById(R.id.pointsListSearch);
        searchClear = (ImageButton) v.findViewById(R.id.searchClear);

        footerExpand = (LinearLayout) v.findViewById(R.id.footerExpand);
        footerArrowLayout = (RelativeLayout) v.findViewById(R.id.footerArrowLayout);
        orderPointsAvailable = v.findViewById(R.id.orderPointsAvailable);
        orderPointsExpended = v.findViewById(R.id.orderPointsExpended);
        campaignButton = v.findViewById(R.id.campaignButton);
        campaignTag = v.findViewById(R.id.campaignTag);
        campaignName = v.findViewById(R.id.campaignName);

        // Appends a colon to whatever text the layout gives the tag, once for each time the view
        // is created.
        campaignTag.setText(campaignTag.getText() + ":");

        list = new ArrayList<>();

        // Every filter is for points products; the reserve flag follows the order type.
        productsFilter = new ProductsFilter(1, getContext());
        productsFilter.setPoints(true);
        // Without an order (the factory that passes only the skin) the list is not of reserve products.
        productsFilter.setReserve(order != null && order.isTypeReserve());

        // The keyboard's search action and a hardware Enter both run performSearch; the key
        // listener reacts only to ACTION_UP, so one Enter press searches once.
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

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text hides the clear button through the watcher but does not run a
                // new search; the keyboard is shown again for typing.
                searchEditText.setText("");
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        // The footer starts expanded, and its height is pinned to its measured value so the expand
        // animation has a fixed height to work from.
        footerArrowLayout.setSelected(true);
        footerExpand.getLayoutParams().height = AppUtils.getViewHeight(footerExpand);
        footerArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animations.animationExpand(footerExpand, footerArrowLayout);
            }
        });

        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new selection list is created on each click and kept in selectionListFragment,
                // which selectObject and cancelButton check before acting.
                selectionListFragment = SelectionListFragment.newInstance(xmlSkin, client, SelectionListFragment.TYPE_CAMPAIGN, -1, false, true, true);
                selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
            }
        });

        // Fills the points labels before the campaign check; with no order they keep their layout
        // text.
        refreshFooter();

        // The null check comes first, so getCampaigns is never called on a missing client; the
        // campaign row appears only with a client, at least one campaign and the "CAMPAIGN_POINTS"
        // module, and then the points labels switch to their campaign wording.
        if (client == null || client.getCampaigns().isEmpty() || !activity.hasModule("CAMPAIGN_POINTS")) {
            v.findViewById(R.id.campaignLayout).setVisibility(View.GONE);
        } else {
            refreshCampaignName();
            ((TextView)v.findViewById(R.id.pointsSpentTag)).setText(activity.getResources().getString(R.string.points_expended_campaign));
            ((TextView)v.findViewById(R.id.pointsAvailableTag)).setText(activity.getResources().getString(R.string.points_available_campaign));
        }

        setXmlSkinStyles(v);

        return v;
    }

    /**
     * Assumes a client with a selected campaign, since the name is read straight from
     * getSelectedCampaign.
     */
    private void refreshCampaignName() {
        Campaign selectedCampaign = client.getSelectedCampaign();
        campaignName.setText(selectedCampaign.getName());
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list fragment is added here, once the dialog's view with its pointsListContainer
        // exists.
        initListFragment();
    }

    private void initListFragment() {
        // Products can be added only when there is an order and isOpen reports it open for this
        // activity.
        listFragment = ProductsListFragment.newInstance(xmlSkin, true, ProductsListFragment.POINTS_LIST_VIEW_TYPE, order != null && order.isOpen(activity));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace with a tag taken from the class name means a recreated view swaps in the new
        // list fragment rather than stacking a second one.
        transaction.replace(R.id.pointsListContainer, listFragment, listFragment.getClass().toString());
        transaction.commit();
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     *
     * @param outState containing saved state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Mode points activated
        activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("orders_point_mode", true).commit();
        listener.enableSendOrderFromPoints(false);
    }

    /**
     * Standard {@link DialogFragment} lifecycle.
     */
    @Override
    public void onPause() {
        //Mode points deactivated
        activity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("orders_point_mode", false).commit();
        // Mirrors onResume: clears the flag and re-enables sending before the pause completes.
        listener.enableSendOrderFromPoints(true);
        super.onPause();
    }

    /**
     * Hides the keyboard, resets the paging state, then stores the trimmed and escaped search text
     * in the filter and requests page 0 with a spinner; for example "  bolt  " is trimmed to
     * "bolt" before escaping.
     */
    public void performSearch() {
        AppUtils.hideSoftKeyboard(searchEditText, activity);

        // Resetting first keeps the new results from being appended to those of the previous
        // search.
        clearSearchData();

        LogCp.d(LOG_TAG, "Searching for: " + searchEditText.getText().toString());
        LogCp.d(LOG_TAG, "List type: " + "getReferenceProducts");
        searchValue = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(searchEditText.getText().toString().trim());
        productsFilter.setProductSearch(searchValue);
        listener.executeAsyncTask(this, "getReferenceProducts", true);
    }

    private void clearSearchData() {
        list.clear();
        listFragment.clearProducts();
        currentPage = 0;
    }

    /**
     * Returns a new empty list on every call, and the list type argument is not used.
     */
    public List<BrasaRexObject> getListElements(int typeList) {
        return new ArrayList<>();
    }

    /**
     * Pagination is finished when the number of loaded items equals the reported total; with a
     * total of 60 delivered as 25, 25 and 10, the size reaches 60 and this returns true.
     */
    public boolean checkPaginationFinished() {
        return checkPaginationFinished(list, totalProductCount);
    }

    private boolean checkPaginationFinished(List<Object> list, int total) {
        return list.size() == total;
    }

    /**
     * Formats each points value with the "pts" suffix; nothing is updated when there is no order.
     */
    public void refreshFooter() {

        if (order != null) {
            orderPointsAvailable.setText(AppUtils.toStringNumber(activity, order.getAvailablePoints()) + getString(R.string.pts));
            orderPointsExpended.setText(AppUtils.toStringNumber(activity, order.getSpentPoints()) + getString(R.string.pts));
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns a new empty ProductPrimary on each call.
     */
    public ProductPrimary getProductPrimary() {
        return new ProductPrimary();
    }

    public ProductsFilter getProductsFilter() {
        return productsFilter;
    }

    /**
     * The page is advanced before the request, and scrolling stays disabled until addListElements
     * re-enables it, so scrolling cannot fire another page request meanwhile.
     */
    public void paginate() {
        currentPage++;
        listFragment.enableScroll(false);
        listener.executeAsyncTask(this, "getReferenceProducts", true);
    }

    /**
     * Stored for checkPaginationFinished; the size of list is compared against it.
     */
    public void setTotalSearchResults(int totalProductCount) {
        this.totalProductCount = totalProductCount;
    }

    @Override
    public void newObject() {

    }

    /**
     * A non-empty page is appended to list and to the list fragment; an empty page turns on the
     * no-products view. In both cases scrolling is re-enabled to end the wait started by paginate.
     */
    public void addListElements(List<BrasaRexObject> productListSection) {
        if (!productListSection.isEmpty()) {
            this.list.addAll(productListSection);
            listFragment.setNoProductsView(false);
            listFragment.addProducts(productListSection, false);
        } else {
            listFragment.setNoProductsView(true);
        }

        listFragment.enableScroll(true);
    }

    /**
     * Runs the first search; listFragment must already be assigned, because clearSearchData calls
     * it.
     */
    public void fragmentCreated() {
        performSearch();
    }

    /**
     * Delegates to the host, which owns the field visibility rules.
     */
    public boolean isFieldHidden(String fieldLabel, String fieldName, boolean checkGetNewField) {
        return listener.isFieldHidden(fieldLabel, fieldName, checkGetNewField);
    }

    /**
     * Delegates to the host, which owns the field formats.
     */
    public String getFieldFormat(String gridName, String fieldName) {
        return listener.getFieldFormat(gridName, fieldName);
    }

    /**
     * Marks the host's order lines for refresh and copies the new point totals into the order,
     * which must be non-null. It then offers every order line to every loaded product, so 50
     * products and 2 lines give 100 updateProductUnits calls.
     */
    public void updateOrderLine(List<OrderLine> orderLines, OrderTotals orderTotals) {
        listener.setRefreshOrderLines(true);
        order.setAvailablePoints(orderTotals.getAvailablePoints());
        order.setSpentPoints(orderTotals.getSpentPoints());

        boolean productFound = false;
        for (Object obj : list) {
            for (OrderLine orderLine : orderLines) {
                if (((ProductReference)obj).updateProductUnits(orderLine)) {
                    productFound = true;
                }
            }
        }

        // The list is redrawn only if at least one product took units from a line.
        if (productFound) {
            listFragment.notifyItemChanged(orderLines);
        } else {
            LogCp.d(LOG_TAG, "Product not found");
        }

        // Shows the totals just copied into the order.
        refreshFooter();
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    /**
     * Closes the selection list, refreshes the footer and the campaign name, then searches again
     * so the list is reloaded after the campaign change.
     */
    public void resultSelectCampaign() {
        cancelButton();
        refreshFooter();
        refreshCampaignName();
        performSearch();
    }

    /**
     * Takes the primary, disabled and pressed colors from the skin's module color when it is set,
     * otherwise from resources, where the disabled and pressed colors share one resource.
     */
    private void setXmlSkinStyles(View view) {
        int mainPrimaryColor;
        int mainPrimaryColorDisabled;
        int mainPrimaryColorPressed;
        //Primary colors
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            mainPrimaryColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            mainPrimaryColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            mainPrimaryColorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            mainPrimaryColor = getResources().getColor(R.color.orders_main_color);
            mainPrimaryColorDisabled = getResources().getColor(R.color.orders_main_color_alpha3);
            mainPrimaryColorPressed = getResources().getColor(R.color.orders_main_color_alpha3);
        }

        // Text styling always uses the resource color, even when the skin sets a module color.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.orders_main_color));

        activity.paintStateListDrawableLeft((EditText) view.findViewById(R.id.pointsListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_normal),
                mainPrimaryColor, mainPrimaryColor, mainPrimaryColorDisabled);

        // One drawable serves both states of the search layout, so its look does not change with
        // state.
        Drawable searchlayoutrDrawable = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), mainPrimaryColor);
        activity.paintStateEditText(view.findViewById(R.id.pointsListSearchLayout), searchlayoutrDrawable, searchlayoutrDrawable);

        ((EditText) view.findViewById(R.id.pointsListSearch)).setHighlightColor(mainPrimaryColor);
        ((EditText) view.findViewById(R.id.pointsListSearch)).setHintTextColor(mainPrimaryColor);

        // The campaign button background is a state list built from the pressed, primary and
        // disabled colors.
        campaignButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(mainPrimaryColorPressed, mainPrimaryColorPressed),
                activity.createDrawableButton(mainPrimaryColor, mainPrimaryColor),
                activity.createDrawableButton(mainPrimaryColorDisabled, mainPrimaryColorDisabled)));
    }

    @Override
    public void selectObject(Object object) {
        // Acts only while the campaign list is showing. It clears the selected flag on all of the
        // client's campaigns and then sets it to 1 on the chosen one, so at most one stays marked
        // before the host is told.
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            if (object instanceof Campaign) {
                for (Campaign campaign : client.getCampaigns()) {
                    campaign.setSelected(0);
                }
                Campaign campaignSelected = (Campaign) object;
                campaignSelected.setSelected(1);

                listener.selectCampaign(campaignSelected);
            }
        }
    }

    @Override
    public void cancelButton() {
        // Does nothing when the selection list was never opened or is already hidden, so
        // resultSelectCampaign can call it without a check.
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }
}
