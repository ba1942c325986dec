package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client negotiation screen with three tabs (offers, prices, conditions), each shown as a child
 * fragment in clientNegotiationContainer. Events from the children are passed up to the host
 * listener, and results from the host are passed down to the child currently shown.
 */
public class ClientNegotiationFragment  extends Fragment implements OrdersListFragment.OrdersListFragmentListener,
        ConditionsFragment.ConditionsFragmentListener, PricesFragment.PricesFragmentListener{

    /**
     * To communicate with parent fragment/activity.
     */
    public interface ClientNegotiationFragmentListener {
        /**
         * Executes AsyncTask to the parent fragment/activity.
         */
        void executeClientDetailAsyncTask(Fragment callbackFragment, int action, boolean showToast);

        /**
         * <p>
         * Gets the selected client.
         * </p>
         *
         * @return the selected client.
         */
        ClientObject getSelectedClient();

        /**
         * <p>
         * Method called when a order is selected in the order list fragment
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void openOrder(Order order);

        /**
         * <p>
         * Method called when remove option is selected in the context menu
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void removeOptionSelected(BrasaRexObject order);

        /**
         * <p>
         * Method called when copy option is selected in the context menu
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void copyOptionSelected(BrasaRexObject order);

        /**
         * <p>
         * Method called when convert to order option is selected in the context menu
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void convertToOrderOptionSelected(BrasaRexObject order);

        /**
         * <p>
         * Method called when convert to joint option is selected in the context menu
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void convertToJointOptionSelected(BrasaRexObject order);

        /**
         * <p>
         * Method called when reopen option is selected in the context menu
         * </p>
         *
         * @param order
         *          The selected offer
         */
        void reopenOptionSelected(BrasaRexObject order);

        /**
         * <p>
         * Method called to know if is visible a field.
         * </p>
         *
         * @param componentName
         *          the name of the field.
         * @param section
         *          the section of this field.
         * @param hiddenDefault
         *          the default visibility of the field.
         * @return {@code true} if this field must be hidden otherwise {@code false}.
         */
        boolean isFieldHidden(String componentName, String section, boolean hiddenDefault);

        /**
         * <p>
         * Method called to know the format of one field.
         * </p>
         *
         * @param componentName
         *          the name of the field.
         * @param section
         *          the section of this field.
         *
         * @return the format of the field .
         */
        String getFieldFormat(String componentName, String section);

        /**
         * <p>
         * Method called to know if action buttons must be shown
         * </p>
         *
         * @return {@code true} if the actions buttons must be shown, otherwise {@code false}.
         */
        boolean showActionButtons();
    }

    /**
     * Tab indices used by changeFragment and updateTopBar. NO_ACTIVE_FRAGMENT is a sentinel
     * meaning no child has been shown yet, and it selects no tab button.
     */
    private static final String LOG_TAG = "ClientNegotiationFr";
    private static final String INTENT_EXTRA_ORDERS_FILTER = "intentExtraOrdersFilter";
    private static final int NO_ACTIVE_FRAGMENT = -1;
    private static final int NEGOTIATION_OFFERS = 0;
    private static final int NEGOTIATION_PRICES = 1;
    private static final int NEGOTIATION_CONDITIONS = 2;

    /**
     * Set in onAttach and used by the Handset and Tablet subclasses when they style the buttons.
     */
    protected Context context;
    protected Button offersButton, pricesButton, conditionsButton;
    /**
     * Filled by setXmlSkinStyles before setButtonStyles runs, so subclasses can rely on them
     * there.
     */
    protected int profileColor, disabledColor;
    protected XMLSkin xmlSkin;

    /**
     * Holds one of the tab constants, or NO_ACTIVE_FRAGMENT. changeFragment compares against it to
     * avoid replacing a child with another of the same kind.
     */
    private int currentActiveFragment;
    private Fragment activeFragment;
    private ArrayList<String> orderByItems;
    private OrdersFilter ordersFilter;
    private ClientObject activeClient;
    private ClientNegotiationFragmentListener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Create
     * instances through newInstance so the arguments are set.
     */
    public ClientNegotiationFragment() { }

    /**
     * Returns the handset or tablet subclass according to activity.isHandset(). The two subclasses
     * differ only in how the tab buttons are styled.
     */
    public static ClientNegotiationFragment newInstance(MyActivity activity, XMLSkin xmlSkin, OrdersFilter ordersFilter,
                                                ArrayList<String> orderByItems) {
        ClientNegotiationFragment fragment;
        if (activity.isHandset()) {
            fragment = new ClientNegotiationFragmentHandset();
        } else {
            fragment = new ClientNegotiationFragmentTablet();
        }
        Bundle arguments = new Bundle();
        // These keys must match the ones read in onCreate. The "orderByItems" and "xmlSkin"
        // literals appear in both places.
        arguments.putSerializable(INTENT_EXTRA_ORDERS_FILTER, ordersFilter);
        arguments.putStringArrayList("orderByItems", orderByItems);
        arguments.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A parent fragment, when there is one, takes precedence over the activity as listener.
     * Whichever host applies must implement ClientNegotiationFragmentListener, otherwise attaching
     * fails with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientNegotiationFragmentListener) {
                listener = (ClientNegotiationFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ClientNegotiationFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientNegotiationFragmentListener) {
                listener = (ClientNegotiationFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ClientNegotiationFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");

            // When the key is absent, orderByItems stays null and is passed to PricesFragment as
            // null.
            if (arguments.containsKey("orderByItems")) {
                LogCp.d(LOG_TAG, "Entering WITH orderByItems!");
                orderByItems = arguments.getStringArrayList("orderByItems");
            } else {
                LogCp.w(LOG_TAG, "Entering WITHOUT orderByItems!");
            }
            // Getting attributes
            ordersFilter = (OrdersFilter) arguments.getSerializable(INTENT_EXTRA_ORDERS_FILTER);
        } else {
            LogCp.w(LOG_TAG, "Entering Fragment without arguments!");
        }

        // The client is read from the listener, and the filter narrowed to that client, only on
        // first creation. onAttach has already set listener by this point.
        if (savedInstanceState == null){
            activeClient = listener.getSelectedClient();
            //Filter Offers by Client
            ordersFilter.setClientId(activeClient.getId());
        }

        ordersFilter.setBudgetTypes();
        // Reset on every creation, so initFragments always starts from the "nothing shown" case.
        currentActiveFragment = NO_ACTIVE_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.client_negotiation_fragment, container, false);
        offersButton = (Button) view.findViewById(R.id.clientNegotiationTopBarOffers);
        pricesButton = (Button) view.findViewById(R.id.clientNegotiationTopBarPrices);
        conditionsButton = (Button) view.findViewById(R.id.clientNegotiationTopBarConditions);

        offersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the visible child is
                // not rebuilt.
                if (!v.isSelected()) changeFragment(NEGOTIATION_OFFERS);
            }
        });

        pricesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) changeFragment(NEGOTIATION_PRICES);
            }
        });

        conditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) changeFragment(NEGOTIATION_CONDITIONS);
            }
        });

        // Needs the three buttons found above, because the skin styles are applied to them.
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragments();
    }

    /**
     * The first changeFragment call with NO_ACTIVE_FRAGMENT only clears every tab, because the
     * mode equals currentActiveFragment. The offers list is then shown directly and recorded as
     * active.
     */
    private void initFragments() {
        changeFragment(currentActiveFragment);

        switch (currentActiveFragment) {
            case NO_ACTIVE_FRAGMENT:
                updateTopBar(NEGOTIATION_OFFERS);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                activeFragment = OrdersListFragment.newInstance(xmlSkin, 1,
                        ordersFilter, false, false, true, getString(R.string.new_offer),
                        true, true,false, false );
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.clientNegotiationContainer, activeFragment, activeFragment.getClass().toString());
                ft.commit();
                currentActiveFragment = NEGOTIATION_OFFERS;
                break;
            // Reached only if currentActiveFragment already holds a tab index. changeFragment then
            // just re-marks that tab, since the mode is unchanged.
            default:
                changeFragment(currentActiveFragment);
                break;
        }
    }

    /**
     * The tab bar is always updated. A new child is created and swapped in only when the mode
     * differs from the current one, and the class name is used as the fragment tag.
     */
    private void changeFragment(int fragmentMode) {
        updateTopBar(fragmentMode);

        if (fragmentMode != currentActiveFragment) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            switch (fragmentMode) {
                case NEGOTIATION_OFFERS:
                    activeFragment = OrdersListFragment.newInstance(xmlSkin, 1,
                            ordersFilter, false, false, true, getString(R.string.new_offer), true,
                            true,false, false );
                    break;
                case NEGOTIATION_PRICES:
                    activeFragment = PricesFragment.newInstance(activeClient, xmlSkin, orderByItems);
                    break;
                case NEGOTIATION_CONDITIONS:
                    activeFragment = ConditionsFragment.newInstance(xmlSkin, activeClient);
                    break;
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.clientNegotiationContainer, activeFragment, activeFragment.getClass().toString());
            ft.commit();
            currentActiveFragment = fragmentMode;
        }
    }

    /**
     * Clears all three buttons before selecting one, so at most one is ever selected. Any other
     * value, such as NO_ACTIVE_FRAGMENT, leaves none selected.
     */
    private void updateTopBar(int selectedTopBar) {
        offersButton.setSelected(false);
        pricesButton.setSelected(false);
        conditionsButton.setSelected(false);

        switch (selectedTopBar) {
            case NEGOTIATION_OFFERS:
                offersButton.setSelected(true);
                break;
            case NEGOTIATION_PRICES:
                pricesButton.setSelected(true);
                break;
            case NEGOTIATION_CONDITIONS:
                conditionsButton.setSelected(true);
                break;
        }
    }

    /**
     * The callbacks below from the child fragments need no action here.
     */
    @Override
    public void canviarFont(TextView component, String fontFamily) {

    }

    @Override
    public void listLoaded() {

    }


    @Override
    public void itemUnselected() {

    }

    @Override
    public void goToProduct(ProductPrimary product, FragmentManager fragmentManager) {

    }

    /**
     * The list in this container always shows offers.
     */
    @Override
    public boolean isOffersList() {
        return true;
    }

    @Override
    public void ordersListCreated() {

    }

    @Override
    public boolean isFieldHidden(String componentName, String section, boolean hiddenDefault) {
        return listener.isFieldHidden(componentName, section, hiddenDefault);
    }

    @Override
    public String getFieldFormat(String componentName, String section) {
        return listener.getFieldFormat(componentName, section);
    }

    @Override
    public boolean showActionsButton() {
        return listener.showActionButtons();
    }

    /**
     * Delivered only when the active child is an OrdersListFragment that is visible. Otherwise the
     * data is dropped and an error is logged.
     */
    public void setOrders(List<BrasaRexObject> offers, List<BrasaRexObject> contents,
                          HashMap<String, Double> orderValorizations, String responseTaskMethod,
                          String queryName){

        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).setOrders(offers, contents, orderValorizations,
                    responseTaskMethod, queryName);
        else LogCp.e(LOG_TAG, "Error setOrders to OrdersListFragment");
    }

    /**
     * <p>
     * Method called when a order is selected in the order list fragment
     * </p>
     *
     * @param order
     *          The selected offer
     */
    @Override
    public void orderSelected(Order order){
        LogCp.d(LOG_TAG, "Order selected: " + order.getOrderId());
        listener.openOrder(order);
    }

    /**
     * <p>
     * Refreshes the list to reflect the new changes.
     * </p>
     */
    public void refreshList() {
        // Goes to whichever child supports refreshing. If there is none, or it is not visible,
        // nothing happens.
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).refreshList();
        else if(activeFragment != null && (activeFragment instanceof PricesFragment) && activeFragment.isVisible())
            ((PricesFragment)activeFragment).refreshList();
    }

    /**
     * Method called when an order is removed.
     * Forwards it to the visible orders list fragment
     */
    public void orderDeleted(){
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).orderDeleted();
    }

    /**
     * Method called when an order is copied.
     * Forwards it to the visible orders list fragment
     */
    public void orderCopied(){
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).orderCopied();
    }

    /**
     * Method called when an order is converted to real order
     * Forwards it to the visible orders list fragment
     */
    public void convertedToOrder(Order order){
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).convertedToOrder(order);
    }

    /**
     * Method called when an order is converted to a Joint Order
     * Forwards it to the visible orders list fragment
     */
    public void convertedToJoint(Order order){
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).convertedToJoint(order);
    }

    /**
     * Method called when a Joint Order is reopened
     * Forwards it to the visible orders list fragment
     * @param order The order that has to be reopened
     */
    public void orderReopened(Order order){
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).orderReopened(order);
    }

    /**
     * Method called in order to set number of orders search results
     * Forwards it to the active child fragment
     */
    public void setTotalSearchResults(int totalSearchResults){
        // Unlike the orders branch, the PricesFragment branch does not check visibility.
        if(activeFragment != null && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible())
            ((OrdersListFragment)activeFragment).setTotalSearchResults(totalSearchResults);
        else if(activeFragment instanceof PricesFragment)
            ((PricesFragment)activeFragment).setTotalSearchResults(totalSearchResults);
        else LogCp.e(LOG_TAG, "Error setTotalSearchResults to OrdersListFragment");
    }

    @Override
    public void removeOptionSelected(BrasaRexObject item) {
        listener.removeOptionSelected(item);
    }

    /**
     * <p>
     * Method called when copy option is selected at the context menu
     * </p>
     *
     * @param item
     *          Selected item from context menu
     */
    @Override
    public void copyOptionSelected(BrasaRexObject item) {
        listener.copyOptionSelected(item);
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject item) {
        listener.convertToOrderOptionSelected(item);
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject item) {
        listener.convertToJointOptionSelected(item);
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject item) {
        listener.reopenOptionSelected(item);
    }

    /**
     * Execute an AsyncTask in the parent fragment
     *
     * @param callbackFragment fragment that calls the AsyncTask
     * @param taskMethod Name of method that makes the AsyncTask call
     */
    @Override
    public void executeAsyncTask(Fragment callbackFragment, String taskMethod, boolean showToast) {
        // Turns the child's task name into the request code the host expects. Any other name gives
        // 0. taskMethod must not be null, because equals is called on it.
        int clientNegotiationFragmentRequestCode;

        if (taskMethod.equals("getOrders"))
            clientNegotiationFragmentRequestCode = 2;
        else if (taskMethod.equals("newOffer")) {
            clientNegotiationFragmentRequestCode = 3;
        } else if (taskMethod.equals("getReferenceProducts")) {
            clientNegotiationFragmentRequestCode = 16;
        }
        else clientNegotiationFragmentRequestCode = 0;

        listener.executeClientDetailAsyncTask(callbackFragment, clientNegotiationFragmentRequestCode, showToast);
    }

    public void addListElements(List<BrasaRexObject> list) {
        // Looks up the fragment actually in the container rather than trusting the field, and
        // overwrites the field with the result. A replace that has been committed but not yet
        // executed still returns the previous child here.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientNegotiationContainer);
        if((activeFragment instanceof PricesFragment)){
            LogCp.d(LOG_TAG, "Sending reference products to list fragment from ClientNegotiationFragment");
            ((PricesFragment) activeFragment).addListElements(list);
        }
    }

    /**
     * Calls updateOrderLine in child list view fragment.
     *
     * @param orderLines Updated orderLines.
     */
    public void updateOrderLine(List<OrderLine> orderLines) {
        // Same lookup as addListElements, so the lines reach the PricesFragment actually in the
        // container.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientNegotiationContainer);
        if((activeFragment instanceof PricesFragment)){
            ((PricesFragment) activeFragment).updateOrderLine(orderLines);
        }
    }

    /**
     * <p>
     * Notifies the active child fragment that the live price list has been updated.
     * </p>
     */
    public void livePriceListUpdated() {
        // No visibility check here: the active child gets the update even while hidden.
        if(activeFragment instanceof OrdersListFragment)
            ((OrdersListFragment)activeFragment).livePriceListUpdated();
        else if(activeFragment instanceof PricesFragment)
            ((PricesFragment)activeFragment).livePriceListUpdated();
    }

    public void resultActivateWarehouse() {
        if(activeFragment instanceof PricesFragment)
            ((PricesFragment) activeFragment).refreshList();
    }

    public void orderDeactivated() {
        if(activeFragment instanceof PricesFragment)
            ((PricesFragment) activeFragment).orderDeactivated();
    }

    /**
     * <p>
     * Sets the component styles using the skin colors.
     * </p>
     *
     * @param view
     *           the root view to set the styles.
     */
    private void setXmlSkinStyles(View view){

        // Setting the components colors
        if(!xmlSkin.getModuleProfileColor().isEmpty()){
            profileColor    = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor   = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor    = getResources().getColor(R.color.client_main_color);
            disabledColor   = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // An empty font family falls back to the bundled regular typeface for all three buttons.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(offersButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(pricesButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(conditionsButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(offersButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(pricesButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(conditionsButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // Must come last, because subclass styling uses profileColor and disabledColor set above.
        setButtonStyles();

    }

    /**
     * Hook for the device-specific button styling. The base class applies none.
     */
    protected void setButtonStyles() { }
}
