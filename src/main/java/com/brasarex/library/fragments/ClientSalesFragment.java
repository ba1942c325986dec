/*
 * Shows a client's sales area as a top bar of six tab buttons and a container that holds one child
 * fragment at a time. The child is an orders list, one of three HistoryFragment views, a reserve
 * list or a payments list. newInstance picks a handset or tablet subclass and packs the skin and
 * orders filter into the arguments. onAttach finds the listener, onCreate reads the arguments and
 * the client, onCreateView wires and shows or hides the tabs, and onActivityCreated opens the
 * first tab. Host results reach activeFragment only when it has the matching type, and child
 * callbacks are passed up to the listener.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

import java.util.HashMap;
import java.util.List;

/**
 * Implements the listener interface of each child type it creates, so it receives their callbacks
 * and either passes them to its own listener or ignores them.
 */
public class ClientSalesFragment extends Fragment implements OrdersListFragment.OrdersListFragmentListener,
        ReserveListFragment.ReserveListFragmentListener, PaymentsListFragment.PaymentsListFragmentListener, HistoryFragment.HistoryFragmentListener {

    private static final String LOG_TAG = "ClientSalesFr";

    /**
     * Key for the orders filter in the arguments bundle; the skin is stored under the literal key
     * "xmlSkin".
     */
    private static final String INTENT_EXTRA_ORDERS_FILTER = "intentExtraOrdersFilter";

    /**
     * Marks that no child has been built yet, so the first changeFragment call never matches
     * currentActiveFragment and always creates a fragment.
     */
    private static final int NO_ACTIVE_FRAGMENT = -1;
    private static final int SALES_ORDERS = 0;
    private static final int SALES_HISTORIC = 1;
    private static final int PENDING_ORDERS = 3;
    private static final int RETURN_ORDERS = 4;
    private static final int RESERVE_PRODUCTS = 5;
    private static final int PAYMENTS_LIST = 6;

    /**
     * Set in onAttach and cast to MyActivity throughout, so the host context must be a MyActivity.
     */
    protected Context context;
    protected XMLSkin xmlSkin;
    /**
     * Both colors are filled in by setXmlSkinStyles just before setButtonStyles runs, so
     * subclasses can read them there.
     */
    protected int profileColor;
    protected int disabledColor;

    /**
     * The child last built by changeFragment or looked up by addListElements; it stays null until
     * the first tab opens.
     */
    private Fragment activeFragment;
    private ClientSalesFragmentListener listener;
    /**
     * Tab code of the child now in the container, compared by changeFragment to skip rebuilding
     * the same tab.
     */
    private int currentActiveFragment;
    protected Button historicButton;
    protected Button pendingButton;
    protected Button returnButton;
    protected Button ordersButton;
    protected Button reserveButton;
    protected Button paymentsListButton;
    private OrdersFilter ordersFilter;
    /**
     * Assigned only in onCreate on a fresh start, from the listener's selected client.
     */
    private ClientObject activeClient;

    public ClientSalesFragment() {
    }

    /**
     * Handset devices get ClientSalesFragmentHandset and all others get ClientSalesFragmentTablet.
     * Both values are serialized into the arguments so onCreate can read them back.
     */
    public static ClientSalesFragment newInstance(MyActivity context, XMLSkin xmlSkin, OrdersFilter ordersFilter) {
        ClientSalesFragment fragment;

        if (context.isHandset()) {
            fragment = new ClientSalesFragmentHandset();
        } else {
            fragment = new ClientSalesFragmentTablet();
        }

        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_ORDERS_FILTER, ordersFilter);
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ClientSalesFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ClientSalesFragmentListener.class.toString());
            }
            listener = (ClientSalesFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ClientSalesFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ClientSalesFragmentListener.class.toString());
            }
            listener = (ClientSalesFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            ordersFilter = (OrdersFilter) args.getSerializable(INTENT_EXTRA_ORDERS_FILTER);
        } else {
            LogCp.w(LOG_TAG, "Entering Sales Client Fragment List without arguments!");
        }
        if (savedInstanceState == null) {
            activeClient = listener.getSelectedClient();
            ordersFilter.setClientId(activeClient.getId());
        }
        ordersFilter.setAllOrderTypes();
        // Reset so that onActivityCreated always commits a child, whatever tab was shown before.
        currentActiveFragment = NO_ACTIVE_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_sales_fragment, container, false);

        ordersButton = (Button) v.findViewById(R.id.clientSalesTopBarOrders);
        historicButton = (Button) v.findViewById(R.id.clientSalesTopBarHistoric);
        pendingButton = (Button) v.findViewById(R.id.clientSalesTopBarPending);
        returnButton = (Button) v.findViewById(R.id.clientSalesTopBarReturn);
        reserveButton = (Button) v.findViewById(R.id.clientSalesTopBarReserve);
        paymentsListButton = (Button) v.findViewById(R.id.clientSalesTopBarPaymentsList);

        ordersButton.setOnClickListener((view)->{
            if (!view.isSelected()) {
                changeFragment(SALES_ORDERS);
            }
        });
        historicButton.setOnClickListener((view)->{
            if (!view.isSelected()) {
                changeFragment(SALES_HISTORIC);
            }
        });
        pendingButton.setOnClickListener((view)->{
            if (!view.isSelected()) {
                changeFragment(PENDING_ORDERS);
            }
        });
        returnButton.setOnClickListener((view)->{
            if (!view.isSelected()) {
                changeFragment(RETURN_ORDERS);
            }
        });
        reserveButton.setOnClickListener((view)->{
            if (!view.isSelected()) {
                changeFragment(RESERVE_PRODUCTS);
            }
        });
        paymentsListButton.setOnClickListener((view)->{
            if (!view.isSelected())
                changeFragment(PAYMENTS_LIST);
        });

        initSectionVisibilities();

        setXmlSkinStyles(v);

        return v;
    }

    /**
     * The ORDERS module gates the orders, pending, return and payments tabs. Historic also shows
     * with DASHBOARD_APP, and reserve needs RESERVATION. Payments additionally needs the
     * show_client_detail_payments_list resource flag. Pending, return, historic and payments can
     * also be hidden through listener.isSectionHidden. For example, with only DASHBOARD_APP
     * active, historic is the only tab that can be visible.
     */
    private void initSectionVisibilities() {
        ordersButton.setVisibility(((MyActivity)context).hasModule("ORDERS") ?
            View.VISIBLE : View.GONE);
        historicButton.setVisibility(((((MyActivity)context).hasModule("ORDERS")
                || ((MyActivity)context).hasModule("DASHBOARD_APP"))
                && !listener.isSectionHidden("sales_historic", false))?
            View.VISIBLE : View.GONE);
        pendingButton.setVisibility(((MyActivity)context).hasModule("ORDERS")
                && !listener.isSectionHidden("sales_pending", false) ?
            View.VISIBLE : View.GONE);
        returnButton.setVisibility(((MyActivity)context).hasModule("ORDERS")
                && !listener.isSectionHidden("sales_return", false) ?
            View.VISIBLE : View.GONE);
        reserveButton.setVisibility(((MyActivity)context).hasModule("RESERVATION") ?
            View.VISIBLE : View.GONE);
        paymentsListButton.setVisibility(context.getResources()
                .getBoolean(R.bool.show_client_detail_payments_list) &&
                ((MyActivity)context).hasModule("ORDERS")
                && !listener.isSectionHidden("sales_payments", false) ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragments();
    }

    /**
     * Opens the orders tab when it is visible. Otherwise it opens historic, whatever visibility
     * that tab has.
     */
    private void initFragments() {
        if (ordersButton.getVisibility() == View.VISIBLE) {
            changeFragment(SALES_ORDERS);
        } else {
            changeFragment(SALES_HISTORIC);
        }
    }

    /**
     * Tab selection is refreshed on every call, but a new child is built only when the code
     * differs from currentActiveFragment.
     */
    private void changeFragment(int typeZone) {
        updateTopBar(typeZone);

        if (typeZone != currentActiveFragment) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            switch (typeZone) {
                case SALES_ORDERS:
                    // Joint orders require the JOINT_ORDERS module and that the active client
                    // lacks client type 2.
                    boolean jointsAllowed = ((MyActivity)context).hasModule("JOINT_ORDERS") &&
                            !activeClient.hasClientType(2);

                    activeFragment = OrdersListFragment.newInstance(xmlSkin, 1, ordersFilter,
                                    false, false, true, getString(R.string.new_order), true, true,
                                    false, jointsAllowed);
                    break;

                case SALES_HISTORIC:
                    activeFragment = HistoryFragment.newInstance(xmlSkin, activeClient, 1);
                    break;

                case PENDING_ORDERS:
                    activeFragment = HistoryFragment.newInstance(xmlSkin, activeClient, 11);
                    break;

                case RETURN_ORDERS:
                    activeFragment = HistoryFragment.newInstance(xmlSkin, activeClient, 5);
                    break;

                case RESERVE_PRODUCTS:
                    boolean newReserveOrder;
                    // A new reserve order is requested unless the activity already has an active
                    // order of reserve type. For example, with no active order, or an active order
                    // that is not a reserve, newReserveOrder is true.
                    if (((MyActivity)context).getActiveOrder() != null) {
                        newReserveOrder = !((MyActivity)context).getActiveOrder().isTypeReserve();
                    } else {
                        newReserveOrder = true;
                    }
                    activeFragment = ReserveListFragment.newInstance(xmlSkin, newReserveOrder, activeClient);
                    break;

                case PAYMENTS_LIST:
                    activeFragment = PaymentsListFragment.newInstance(xmlSkin, activeClient);
                    break;
                default:
                    break;
            }

            // replace removes the previous child from the container. commit only schedules the
            // transaction, so the new child is not yet visible when this method returns.
            // Forwarding methods that check isVisible drop calls made before then.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The tag is the class name, so the three HistoryFragment tabs share one tag.
            transaction.replace(R.id.clientSalesContainer, activeFragment, activeFragment.getClass().toString());
            transaction.commit();

            // Recorded only when a child was actually replaced.
            currentActiveFragment = typeZone;
        }
    }

    /**
     * Clears all six tabs and then selects at most one. An unknown code leaves none selected. The
     * selected state is what the click listeners test.
     */
    private void updateTopBar(int typeZone) {
        ordersButton.setSelected(false);
        historicButton.setSelected(false);
        pendingButton.setSelected(false);
        returnButton.setSelected(false);
        reserveButton.setSelected(false);
        paymentsListButton.setSelected(false);

        switch (typeZone) {
            case SALES_ORDERS:
                ordersButton.setSelected(true);
                break;

            case SALES_HISTORIC:
                historicButton.setSelected(true);
                break;

            case PENDING_ORDERS:
                pendingButton.setSelected(true);
                break;

            case RETURN_ORDERS:
                returnButton.setSelected(true);
                break;

            case RESERVE_PRODUCTS:
                reserveButton.setSelected(true);
                break;

            case PAYMENTS_LIST:
                paymentsListButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Data is handed on only to a visible OrdersListFragment. Otherwise it is dropped and an error
     * is logged.
     */
    public void setOrders(List<BrasaRexObject> filteredOrders, List<BrasaRexObject> filteredJointOrders,
                          HashMap<String, Double> totalSums, String rObject, String rObjectImportant) {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).setOrders(filteredOrders, filteredJointOrders, totalSums, rObject, rObjectImportant);
        } else {
            LogCp.e(LOG_TAG, "Error setOrders to OrdersListFragment");
        }
    }

    protected void setButtonStyles() {
        // overriden
    }

    @Override
    public boolean isOffersList() {
        return false;
    }

    /**
     * OrdersListFragment is refreshed directly, while a HistoryFragment gets livePriceListUpdated
     * instead. Any other child ignores the call.
     */
    public void refreshList() {
        if ((activeFragment != null) && activeFragment.isVisible()) {
            if (activeFragment instanceof OrdersListFragment) {
                ((OrdersListFragment)activeFragment).refreshList();
            } else if (activeFragment instanceof HistoryFragment) {
                ((HistoryFragment)activeFragment).livePriceListUpdated();
            }
        }
    }

    /**
     * This method and the ones that follow pass the event on only to a visible OrdersListFragment.
     * With any other child, or none, the event is ignored without a log line.
     */
    public void orderDeleted() {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).orderDeleted();
        }
    }

    public void orderCopied() {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).orderCopied();
        }
    }

    public void convertedToOrder(Order order) {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).convertedToOrder(order);
        }
    }

    public void convertedToJoint(Order order) {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).convertedToJoint(order);
        }
    }

    public void orderReopened(Order order) {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).orderReopened(order);
        }
    }

    @Override
    public void listLoaded() {
        // Do nothing
    }

    /**
     * Tries the orders, reserve and payments list types in that order. A HistoryFragment, or a
     * child that is not yet visible, falls through to the error log.
     */
    public void setTotalSearchResults(int totalSearchResults) {
        if ((activeFragment != null) && (activeFragment instanceof OrdersListFragment) && activeFragment.isVisible()) {
            ((OrdersListFragment)activeFragment).setTotalSearchResults(totalSearchResults);
        } else if ((activeFragment != null) && (activeFragment instanceof ReserveListFragment) && activeFragment.isVisible()) {
            ((ReserveListFragment)activeFragment).setTotalSearchResults(totalSearchResults);
        } else if ((activeFragment != null) && (activeFragment instanceof PaymentsListFragment) && activeFragment.isVisible()) {
            ((PaymentsListFragment)activeFragment).setTotalSearchResults(totalSearchResults);
        } else {
            LogCp.e(LOG_TAG, "Error setTotalSearchResults to ClientSalesFragments");
        }
    }

    @Override
    public void itemUnselected() {
        // Do nothing
    }

    @Override
    public void goToProduct(ProductPrimary product, FragmentManager fragmentManager) {
        // Do nothing
    }

    /**
     * Unlike most forwarders, this has no visibility check. It reaches a ReserveListFragment as
     * soon as one is assigned.
     */
    public void updateOrderLine(List<OrderLine> orderLines) {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).updateOrderLine(orderLines);
        }
    }

    /**
     * order must be non-null, because its id is read for the debug log before the listener opens
     * it.
     */
    @Override
    public void orderSelected(Order order) {
        LogCp.d(LOG_TAG, "Order selected: " + order.getOrderId());
        listener.openOrder(order);
    }

    @Override
    public void ordersListCreated() {
        // Do nothing
    }

    /**
     * Maps the child's method name to the numeric task code the listener expects. For example,
     * "newJointOrder" becomes 25, and any unmatched name is sent as 0.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String method, boolean doDialog) {
        int asyncTask = 0;
        if (method.equals("getOrders")) {
            asyncTask = 2;
        } else if (method.equals("newOrder")) {
            asyncTask = 4;
        } else if (method.equals("newJointOrder")) {
            asyncTask = 25;
        } else if (method.equals("newReserveOrder")) {
            asyncTask = 27;
        } else if (method.equals("getReserve")) {
            asyncTask = 28;
        }
        listener.executeClientDetailAsyncTask(fragment, asyncTask, doDialog);
    }

    @Override
    public void removeOptionSelected(BrasaRexObject order) {
        listener.removeOptionSelected(order);
    }

    @Override
    public void copyOptionSelected(BrasaRexObject order) {
        listener.copyOptionSelected(order);
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject order) {
        listener.convertToOrderOptionSelected(order);
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject order) {
        listener.convertToJointOptionSelected(order);
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject order) {
        listener.reopenOptionSelected(order);
    }

    /**
     * Looks the child up in the container instead of trusting the stored field, and keeps the
     * result in activeFragment. Orders and history children ignore the elements.
     */
    public void addListElements(List<BrasaRexObject> orderLines) {
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientSalesContainer);
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).addListElements(orderLines);
        } else if (activeFragment instanceof PaymentsListFragment) {
            ((PaymentsListFragment)activeFragment).addListElements(orderLines);
        }
    }

    /**
     * Has no visibility check, so a child that is attached but not yet visible is still notified.
     */
    public void livePriceListUpdated() {
        if (activeFragment instanceof OrdersListFragment) {
            ((OrdersListFragment)activeFragment).livePriceListUpdated();
        } else if (activeFragment instanceof HistoryFragment) {
            ((HistoryFragment)activeFragment).livePriceListUpdated();
        }
    }

    public void updateOrderList() {
        if (activeFragment instanceof OrdersListFragment) {
            ((OrdersListFragment)activeFragment).updateOrderList();
        }
    }

    /**
     * Only a visible ReserveListFragment receives the cancel result.
     */
    public void resultCancelReserve(OrderLine reserveOrderLine) {
        if ((activeFragment != null) && (activeFragment instanceof ReserveListFragment) && activeFragment.isVisible()) {
            ((ReserveListFragment)activeFragment).resultCancelReserve(reserveOrderLine);
        }
    }

    public void updateProductUnitsFailed() {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).updateProductUnitsFailed();
        }
    }

    /**
     * Passes a child's request, which already carries a numeric code, straight to the host.
     */
    @Override
    public void executeClientDetailAsyncTask(Fragment fragment, int asyncTask, boolean doDialog) {
        listener.executeClientDetailAsyncTask(fragment, asyncTask, doDialog);
    }

    /**
     * A non-empty skin color sets profileColor and a generated disabled variant. An empty one
     * falls back to the client_main_color resources. Fonts likewise come from the skin's font
     * family or from the bundled asset font. setButtonStyles is called last so subclasses see the
     * final colors and fonts.
     */
    private void setXmlSkinStyles(View v) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            this.profileColor = getResources().getColor(R.color.client_main_color);
            this.disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        //Customized font
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(ordersButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(historicButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(pendingButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(returnButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(reserveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(paymentsListButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(ordersButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(historicButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(pendingButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(returnButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(reserveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(paymentsListButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        setButtonStyles();
    }

    /**
     * This method and the three after it answer the children's layout queries by asking the host
     * listener, with the arguments unchanged.
     */
    @Override
    public boolean isFieldHidden(String section, String field, boolean isWebViewXML) {
        return listener.isFieldHidden(section, field, isWebViewXML);
    }

    @Override
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section, field);
    }

    @Override
    public boolean isSectionHidden(String section, boolean isWebViewXML) {
        return listener.isSectionHidden(section, isWebViewXML);
    }

    @Override
    public String getSectionLabel(String section, String defaultLabel) {
        return listener.getSectionLabel(section, defaultLabel);
    }

    /**
     * Contract for the parent fragment or activity. getSelectedClient is called during onCreate,
     * so it must be ready at that point.
     */
    public interface ClientSalesFragmentListener {
        ClientObject getSelectedClient();
        void executeClientDetailAsyncTask(Fragment fragment, int asyncTask, boolean doDialog);
        void openOrder(Order order);
        void removeOptionSelected(BrasaRexObject brasaRexObject);
        void copyOptionSelected(BrasaRexObject brasaRexObject);
        void convertToOrderOptionSelected(BrasaRexObject brasaRexObject);
        void convertToJointOptionSelected(BrasaRexObject brasaRexObject);
        void reopenOptionSelected(BrasaRexObject brasaRexObject);

        boolean isFieldHidden(String section, String field, boolean isWebViewXML);
        String getFieldFormat(String section, String field);
        boolean isSectionHidden(String section, boolean isWebViewXML);
        String getSectionLabel(String section, String defaultLabel);
    }

}
