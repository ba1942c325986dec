/*
 * Runs the client side of an order screen: a top bar of tab buttons, one container that swaps
 * child fragments (client card, client list, history-style lists, reservations, selection and
 * distributor pickers, client editor), and a footer with the order's line count, item count and
 * total price. The host activity or parent fragment, cast to OrderClientFragmentListener in
 * onAttach, supplies the current client and the configuration lookups, and takes every fetch and
 * save request. When results arrive, the host calls this class's public set, result and update
 * methods, which forward them to whichever child is showing. The activeFragment field tracks the
 * container's child, and newClientAndAddressFragment tracks the creation dialog, so incoming data
 * is routed by checking their types and whether the dialog is added. onAttach must run before
 * onCreateView, and onCreateView before onActivityCreated, because the listener and the view
 * fields are used from then on.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.ClientsListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interface of each child it can host, so child callbacks land here and
 * are either forwarded to listener, turned into a container change, or ignored through an empty
 * body.
 */
public class OrderClientFragment extends Fragment implements ClientInfoFragment.ClientInfoFragmentListener, ClientsListFragment.ClientsListFragmentListener, IdentificationClientFragment.IdentificationClientFragmentListener, SelectionListFragment.SelectionListFragmentListener, DistributorListFragment.DistributorListFragmentListener, HistoryFragment.HistoryFragmentListener, NoteFragment.NoteFragmentListener, NewClientAndAddressFragment.NewClientAndAddressFragmentListener, ReserveListFragment.ReserveListFragmentListener {

    private static final String LOG_TAG = "OrderClientFragment";
    /**
     * Tab identifiers shared by changeFragment and updateHeader; they only need to be distinct
     * inside those switches, and the value 1 is not among them.
     */
    private static final int CLIENT_CARD = 0;
    private static final int CLIENT_HISTORIC = 2;
    private static final int CLIENT_CONDITIONS = 3;
    private static final int CLIENT_IDENTIFICATION = 4;
    private static final int SELECTION_LIST_FRAGMENT = 5;
    private static final int DISTRIBUTOR_LIST = 6;
    private static final int PENDING_ORDERS = 7;
    private static final int RETURN_ORDERS =  8;
    private static final int RESERVE_ORDERS = 9;

    private Button cardButton;
    private Button historicButton;
    private Button conditionsButton;
    private LinearLayout addClientLayout;
    private TextView orderItems;
    private TextView orderTotalPrice;
    private TextView orderLines;
    private Button pendingButton;
    private Button returnButton;
    private Button reserveButton;

    /**
     * Set by setXmlSkinStyles, either from the skin's module colour or from resource defaults, and
     * read only by setButtonStyles.
     */
    private int profileColor;
    private int disabledColor;

    /**
     * A numbering separate from the tab constants: CLIENT_INFO_FRAGMENT shares 0 with CLIENT_CARD
     * and NEW_CLIENT_AND_ADDRESS_FRAGMENT shares 2 with CLIENT_HISTORIC, so the two sets must
     * never be mixed in one switch.
     */
    private static final int CLIENT_INFO_FRAGMENT = 0;
    private static final int CLIENT_LIST_FRAGMENT = 1;
    private static final int NEW_CLIENT_AND_ADDRESS_FRAGMENT = 2;

    private Order order;
    /**
     * The child this class believes is in orderClientContainer. It is assigned whenever a
     * transaction is built, and is re-read from the child FragmentManager after back navigation,
     * because popping the back stack changes the container without touching this field.
     */
    private Fragment activeFragment;
    private Context context;
    /**
     * client is the order's client, or the one being edited; newClient is the target that the
     * language and distributor pickers write to while isNewClient is true.
     */
    private ClientObject client;
    private ClientObject newClient;

    private OrderClientFragmentListener listener;
    private RelativeLayout footerArrowLayout;
    private LinearLayout footerExpand;
    private LinearLayout footer;
    private MyActivity activity;
    /**
     * Chooses between client and newClient in openSelectionListFragment,
     * openDistributorListFragment, selectObject and selectDistributor; it is cleared on save,
     * cancel and updateClient.
     */
    private boolean isNewClient;

    private LinearLayout topBar;
    private XMLSkin xmlSkin;
    /**
     * Both dialogs are kept in fields so that results arriving later can reach them, but only
     * while they are visible or added.
     */
    private NoteFragment noteFragment;
    private NewClientAndAddressFragment newClientAndAddressFragment;

    /**
     * Puts the order and the skin into the arguments bundle as Serializable values under the keys
     * "order" and "xmlSkin", so they come back from getArguments in onCreateView even if the
     * fragment is recreated.
     */
    public static OrderClientFragment newInstance(XMLSkin xmlSkin, Order order) {
        OrderClientFragment fragment = new OrderClientFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host. The String and boolean methods answer configuration questions per
     * section and field, while the void get methods return nothing; the lists they concern are
     * taken in through this class's public setters, such as updateLanguageList and setCountryList.
     */
    public interface OrderClientFragmentListener {
        String getFieldFormat(String sectionName, String fieldName);
        String getSectionLabel(String section, String defaultValue);
        boolean isFieldHidden(String sectionName, String fieldName, boolean defaultIfNotFound);
        boolean isSectionHidden(String sectionName, boolean defaultIfNotFound);
        void setClient(ClientObject client);
        ClientObject getClient();
        void setRefreshOrderLines(boolean refreshOrderLines);
        void routeChecker(Address address);
        void saveClient(ClientObject clientObject);
        void updateMainAddress(Address mainAddress);
        void updateMainContact(Contact contact);
        void getCountries();
        void getDepartments();
        void getContactRoles();
        void getContactTitle();
        void getAddressZones();
        void getContentTypeNotes();
        void saveNote(Note note, long clientId, String clientToken);
        void getClientUserGroups();
        void getLanguageList();
        void saveAddress(Address address, long clientId);
        void saveContactForm(Contact contact, long clientId);
        void getClientPriceLists();
        void getPaymentMethods();
        void getClientSegmentation();

        /**
         * Reached from the new-client dialog through this class's saveFinished override.
         */
        void saveFinished(ClientObject clientObject);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // The context must be a MyActivity; any other type fails with a ClassCastException here,
        // before the listener is looked up.
        activity = (MyActivity) context;

        // Este try/catch sirve para poder utilizar la interficie desde una activity o desde una fragment
        if (getParentFragment() != null) {
            // A parent fragment takes priority: when this fragment is nested, the parent becomes
            // the listener even if the activity also implements the interface. The rethrow names
            // the class that failed the cast.
            try {
                listener = (OrderClientFragmentListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderClientFragmentListener.class.toString());
            }
        } else {
            try {
                listener = (OrderClientFragmentListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderClientFragmentListener.class.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.order_client_fragment, container, false);

        // We get the Bundle of arguments passed when creating this Fragment
        Bundle bundle = getArguments();

        if (bundle != null) {

            // The skin is read even when the order key is missing, because setXmlSkinStyles calls
            // methods on it at the end of this method.
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");

            if(bundle.containsKey("order")) {
                order = (Order) bundle.getSerializable("order");
            }
            else LogCp.w(LOG_TAG, "No order");
        } else LogCp.w(LOG_TAG,"Entering Order Info Fragment without arguments!");

        // initTopBar and initFooter must run before refreshFooter and the conditionsButton line,
        // since those use the views they look up.
        initTopBar(view);
        initFooter(view);

        // Counts the order's lines for the footer; for example, an order with 3 lines shows "3",
        // and a null line list shows 0.
        refreshFooter((order.getLines() != null) ? order.getLines().size() : 0);
        // Runs after initSectionVisibilities inside initTopBar, so the conditions tab stays hidden
        // whatever the visibility rules decided.
        conditionsButton.setVisibility(View.GONE);

        // Must be looked up here, because showHeaderFooter, which toggles this row, first runs
        // from onActivityCreated.
        addClientLayout = (LinearLayout) view.findViewById(R.id.newElementLayout);
        addClientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClientObject.canBeCreated rejects the request, the click returns before any
                // dialog is shown.
                if(!ClientObject.canBeCreated(getActivity(), true)) return;

                newClientEvent();
            }
        });
        // Runs last because setButtonStyles needs all six buttons and the skin read above.
        setXmlSkinStyles(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onCreateView has run, so showHeaderFooter can use the view fields. A
        // client taken from the host opens the card; without one, the client list is shown.
        client = listener.getClient();
        // If there's a client, we load its data sheet. If not, we load the ClientList directly
        if(client != null)
            initClientInfoFragment(client);
        else
            initClientListFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved: the order and skin come back from the arguments, and the client
        // comes from listener.getClient in onActivityCreated.
        super.onSaveInstanceState(outState);
    }

    private void initFooter(View viewGroup) {
        footer = (LinearLayout) viewGroup.findViewById(R.id.footer);
        footerArrowLayout = (RelativeLayout) viewGroup.findViewById(R.id.footerArrowLayout);
        footerExpand = (LinearLayout) viewGroup.findViewById(R.id.footerExpand);
        // Sets footerExpand's layout height to the value AppUtils.getViewHeight returns for it,
        // replacing the height from the layout file.
        footerExpand.getLayoutParams().height = AppUtils.getViewHeight(footerExpand);
        footerArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the arrow row hands both the expanding panel and the arrow row to
                // Animations.animationExpand.
                Animations.animationExpand(footerExpand, footerArrowLayout);
            }
        });

        orderLines = (TextView) viewGroup.findViewById(R.id.orderLines);
        orderItems = (TextView) viewGroup.findViewById(R.id.orderItems);
        orderTotalPrice = (TextView) viewGroup.findViewById(R.id.orderTotalPrice);
    }

    /**
     * The line count is passed in rather than read from order, so each caller picks its source:
     * onCreateView and updateOrderClientFragment count order.getLines(), while updateOrderLine
     * passes orderTotals.getTotalLines(). Nothing changes when order is null. The price text is
     * the left symbol, then the formatted total, then the right symbol; for example, a left symbol
     * of "$" and an empty right symbol give "$" followed by the formatted price.
     */
    public void refreshFooter(long linesSize) {
        if(order != null) {
            orderLines.setText(String.valueOf(linesSize));
            orderItems.setText(AppUtils.toStringNumber(activity, order.getItems()));
            orderTotalPrice.setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getPriceTotal()) + order.getSymbolRight());
        }
    }

    // On start the client card tab is selected
    private void initTopBar(View viewGroup) {
        topBar = (LinearLayout) viewGroup.findViewById(R.id.topBar);
        cardButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarClient);
        conditionsButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarConditions);
        historicButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarHistoric);
        pendingButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarPending);
        returnButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarReturn);
        reserveButton = (Button) viewGroup.findViewById(R.id.clientIdentificationTopBarReserve);

        // Needs the listener from onAttach and the buttons found just above.
        initSectionVisibilities();

        // Every tab ignores clicks while it is already selected, because updateHeader marks the
        // current tab; re-tapping the current tab therefore does not rebuild its child.
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected())  changeFragment(CLIENT_CARD);
            }
        });
        conditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected())  changeFragment(CLIENT_CONDITIONS);
            }
        });
        historicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) changeFragment(CLIENT_HISTORIC);
            }
        });
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) changeFragment(PENDING_ORDERS);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) changeFragment(RETURN_ORDERS);
            }
        });
        reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) changeFragment(RESERVE_ORDERS);
            }
        });

        // Marks the card tab selected at start, whether the card or the client list ends up shown.
        updateHeader(CLIENT_CARD);
    }

    private void initSectionVisibilities() {
        // Because && binds tighter than ?:, the history tab is visible when either the ORDERS or
        // the DASHBOARD_APP module is present and the "sales_historic" section is not hidden; a
        // section missing from the configuration counts as not hidden. For example, a setup with
        // only DASHBOARD_APP and no hidden flag shows the tab.
        historicButton.setVisibility(  ((((MyActivity)context).hasModule("ORDERS")) || (((MyActivity)context).hasModule("DASHBOARD_APP")))
                && !listener.isSectionHidden("sales_historic", false) ? View.VISIBLE : View.GONE);

        // The pending and return tabs need the ORDERS module plus their own section flags.
        pendingButton.setVisibility(  ((MyActivity)context).hasModule("ORDERS")
                && !listener.isSectionHidden("sales_pending", false) ? View.VISIBLE : View.GONE);

        returnButton.setVisibility(  ((MyActivity)context).hasModule("ORDERS")
                && !listener.isSectionHidden("sales_return", false) ? View.VISIBLE : View.GONE);

        // The reserve tab depends only on the RESERVATION module and has no section flag.
        reserveButton.setVisibility( ((MyActivity)context).hasModule("RESERVATION") ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the container without adding to the back stack, so Back does not return to the
     * previous child. The two computed flags are true only when the order is neither assigned to a
     * task status history nor of type TYPE_JOINT; for example, a TYPE_JOINT order passes false for
     * both. The last argument is the "change" string resource.
     */
    public void initClientInfoFragment(ClientObject client) {
        this.client = client;
        activeFragment = ClientInfoFragment.newInstance(xmlSkin, client,
                (!order.isAssignedToTaskStatusHistoryId() && order.getTypeId() != Order.TYPE_JOINT),
                true, (!order.isAssignedToTaskStatusHistoryId() && order.getTypeId() != Order.TYPE_JOINT), true,order.isOpen(activity), context.getResources().getString(R.string.change));

        // Called after activeFragment is assigned, because it branches on that field's type, and
        // before the commit, so the header and footer switch at once.
        showHeaderFooter();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.orderClientContainer, activeFragment);

        // Make changes visible
        transaction.commit();
    }

    /**
     * Three layouts. The card shows the top bar and the collapsed footer and hides the add row.
     * The client list shows the add row and the footer and hides the top bar. Any other child
     * hides the top bar, the add row and the collapsed footer, and shows footerExpand instead.
     */
    public void showHeaderFooter(){
        if (activeFragment instanceof ClientInfoFragment) {
            footerExpand.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            addClientLayout.setVisibility(View.GONE);
        } else if (activeFragment instanceof ClientsListFragment) {
            addClientLayout.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            footerExpand.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        } else {
            footerExpand.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            addClientLayout.setVisibility(View.GONE);

        }
    }


    private void initClientListFragment() {
        // Uses the same arguments as the list that changeFragment builds for the card tab when
        // there is no client.
        activeFragment = ClientsListFragment.newInstance(xmlSkin, false,true, false, false);
        showHeaderFooter();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Si venim de clicar un client, l afragamnt resultant ja tindra maybe el client associat, per tant volen que el boto "enrere" torni a la llista.
        if (client != null){
            transaction.addToBackStack(null);
        }

        transaction.replace(R.id.orderClientContainer, activeFragment);
        transaction.commit();
    }

    /**
     * The creation form opens as a dialog through the child FragmentManager, not in the container,
     * so activeFragment is unchanged. This is why the routing methods below check
     * newClientAndAddressFragment.isAdded() before they check activeFragment.
     */
    public void newClientEvent() {
        LogCp.d(LOG_TAG, "new client event!");
        LogCp.d(LOG_TAG, "Creating new instance of NewClientAndAddressFragment");
        newClientAndAddressFragment = NewClientAndAddressFragment.newInstance(xmlSkin, null, null, null, true, true);
        newClientAndAddressFragment.show(getChildFragmentManager(), "newClientAndAddressFragmentDialog");
    }

    /**
     * The editor goes on the back stack, so Back returns to the card. editClient stores the client
     * before it calls this method.
     */
    public void editClientEvent(ClientObject clientObject) {
        // Edit the client
        activeFragment = IdentificationClientFragment.newInstance(xmlSkin, true);
        showHeaderFooter();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.orderClientContainer, activeFragment).addToBackStack(null);

        // Make changes visible
        transaction.commit();
    }

    /**
     * Only a client list or a reserve list takes new elements; any other child ignores them. After
     * a client list loads, if the order already has a client id above 0, the first element with
     * that id is highlighted by its index in the fragment's element list, and the method returns.
     * For example, with order client id 42 and the matching object third in the element list,
     * setSelectedItem(2) is called. Each element is cast to ClientObject, so a client list must
     * only receive clients.
     */
    public void addListElements(List<BrasaRexObject> listObjects) {

        if(activeFragment instanceof ClientsListFragment) {
            ((ClientsListFragment) activeFragment).addListElements(listObjects);
            ((ClientsListFragment)activeFragment).loadList();

            // Mark the order's client as selected in the adapter
            if(order.getClientId() > 0){
                for(BrasaRexObject object : listObjects){
                    if(((ClientObject)object).getId() == order.getClientId()){
                        ((ClientsListAdapter)(((ClientsListFragment)activeFragment).getListView().getAdapter())).setSelectedItem(((ClientsListFragment)activeFragment).getListElements().indexOf(object));
                        ((ClientsListFragment)activeFragment).notifyDataSetChanged(false);
                        return;
                    }
                }
            }
        } else if(activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).addListElements(listObjects);
        }
    }

    /**
     * Forwarded only to a client list or a reserve list; for other children the count is dropped.
     */
    public void setTotalSearchResults(int totatlSearchResults){
        if(activeFragment instanceof ClientsListFragment) {
            ((ClientsListFragment)activeFragment).setTotalSearchResults(totatlSearchResults);
        } else if(activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).setTotalSearchResults(totatlSearchResults);
        }
    }
    /**
     * updateHeader runs first so the tab highlight follows the press. The chosen child replaces
     * the container without the back stack, so switching tabs does not pile up entries.
     * CLIENT_CONDITIONS builds nothing, so activeFragment keeps its previous value.
     */
    public void changeFragment(int buttonPressed) {
        // Update the icon of the Button
        updateHeader(buttonPressed);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        switch (buttonPressed) {
            case CLIENT_CARD: //0
                // Without a client, the card tab falls back to the client list.
                if (client != null) {
                    activeFragment = ClientInfoFragment.newInstance(xmlSkin, client,
                            (!order.isAssignedToTaskStatusHistoryId() && order.getTypeId() != Order.TYPE_JOINT),
                            true, (!order.isAssignedToTaskStatusHistoryId() && order.getTypeId() != Order.TYPE_JOINT), true, order.isOpen(activity), context.getResources().getString(R.string.change));

                } else activeFragment = ClientsListFragment.newInstance(xmlSkin, false, true, false, false);

                break;
            case CLIENT_HISTORIC: //2
                // The history-based tabs use the stored client, or else the activity's active
                // client; each tab passes its own mode number (1, 11 or 5) to HistoryFragment.
                activeFragment = HistoryFragment.newInstance(xmlSkin, (client != null) ? client : activity.getActiveClient(), 1);
                break;
            case CLIENT_CONDITIONS: //3
                break;
            case PENDING_ORDERS: //7
                activeFragment = HistoryFragment.newInstance(xmlSkin, (client != null) ? client : activity.getActiveClient(), 11);
                break;
            case RETURN_ORDERS: //8
                activeFragment = HistoryFragment.newInstance(xmlSkin, (client != null) ? client : activity.getActiveClient(), 5);
                break;
            case RESERVE_ORDERS:
                // The reserve flag is true only for an open order that is not of reserve type; for
                // example, an open order of reserve type passes false.
                activeFragment = ReserveListFragment.newInstance(xmlSkin, order.isOpen(activity) && !order.isTypeReserve(), client == null ? ((MyActivity) getActivity()).getActiveClient() : client);
                break;
        }
        // Animamos el desplazamiento de los fragmentos
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // The tag is the child's class name, so the child can be found by that tag later.
        transaction.replace(R.id.orderClientContainer, activeFragment, activeFragment.getClass().toString());
        transaction.commit();
    }

    /**
     * Re-syncs activeFragment with the container, for example after a back-stack pop. The header
     * and footer are restored only when the card or the list is back; any other child leaves them
     * as they are.
     */
    public void updateBack() {
        activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        if (activeFragment instanceof ClientInfoFragment || activeFragment instanceof ClientsListFragment) {
            showHeaderFooter();
        }
    }

    /**
     * All six tabs are cleared before one is selected, so a value matching no case leaves every
     * tab unselected.
     */
    private void updateHeader(int buttonPressed) {
        cardButton.setSelected(false);
        historicButton.setSelected(false);
        conditionsButton.setSelected(false);
        pendingButton.setSelected(false);
        returnButton.setSelected(false);
        reserveButton.setSelected(false);

        switch (buttonPressed) {
            case CLIENT_CARD:
                cardButton.setSelected(true);
                break;

            case CLIENT_HISTORIC:
                historicButton.setSelected(true);
                break;

            case CLIENT_CONDITIONS:
                conditionsButton.setSelected(true);
                pendingButton.setSelected(true);
                break;

            case PENDING_ORDERS:
                pendingButton.setSelected(true);
                break;
            case RETURN_ORDERS:
                returnButton.setSelected(true);
                break;
            case RESERVE_ORDERS:
                reserveButton.setSelected(true);
                break;
        }
    }

    /**
     * Replaces the whole order and recounts its lines, unlike updateOrderLine, which only copies
     * totals into the current order.
     */
    public void updateOrderClientFragment(Order order){
        this.order = order;
        refreshFooter((order.getLines() != null) ? order.getLines().size() : 0);
    }

    // Goes back from the selection or distributor list once the client has been updated
    public void updateClient(ClientObject clientObject){
        // When a selection or distributor picker is showing, it is closed through
        // OrderDetail.onBackPressed and the container is read again. The context must therefore be
        // an OrderDetail. isNewClient is cleared in every case.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        if (activeFragment instanceof SelectionListFragment || activeFragment instanceof DistributorListFragment) {
            ((OrderDetail)context).onBackPressed();
            activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        }
        isNewClient = false;
    }

    @Override
    public void clientSelected(ClientObject clientObject) {
        // The confirmation popup appears only when the client's price list differs from the
        // order's and the order already has lines; with an empty order the client is switched at
        // once. For example, a client on price list 7 and an order on list 5 with 2 lines shows
        // the popup. order.getLines() must be non-null here.
        if(clientObject.getPriceList().getPriceListId() != order.getPriceListId() && !order.getLines().isEmpty()){
            // Pop up to confirm change pricelist
            showPriceListPopup(clientObject);
        }else{
            // Updates the local field first and then the host, so getSelectedClient and the host
            // agree.
            setClient(clientObject);
            listener.setClient(clientObject);
        }
    }

    /**
     * Accept applies the new client both locally and on the host; Cancel only dismisses the popup
     * and keeps the current client. The final local copy lets the anonymous click listener capture
     * the client.
     */
    private void showPriceListPopup(ClientObject clientObject){
        final Dialog dialog = AppUtils.buildPopupDialog(context, getString(R.string.different_pricelist_title), getString(R.string.different_pricelist_message), getString(R.string.accept), getString(R.string.cancel),R.drawable.ic_popup_question, false, true, false, false);
        final ClientObject client = clientObject;

        Button playButton = (Button) dialog.findViewById(R.id.but_ok);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClient(client);
                listener.setClient(client);
                dialog.dismiss();
            }
        });

        Button pauseButton = (Button) dialog.findViewById(R.id.but_cancel);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * These configuration lookups pass straight through to the host, so children nested here see
     * the same section and field rules as the host.
     */
    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean defaultIfNotFound) {
        return listener.isFieldHidden(sectionName, fieldName,defaultIfNotFound);
    }

    @Override
    public String getFieldFormat(String sectionName, String fieldName) {
        return listener.getFieldFormat(sectionName, fieldName);
    }

    @Override
    public boolean isSectionHidden(String sectionName, boolean defaultIfNotFound) {
        return listener.isSectionHidden(sectionName, defaultIfNotFound);
    }

    @Override
    public String getSectionLabel(String section, String defaultValue) {
        return listener.getSectionLabel(section, defaultValue);
    }

    /**
     * A fixed policy for the client list: no live price list is requested, and the save loading
     * indicator is both shown and dismissed.
     */
    @Override
    public boolean shouldRequestLivePriceList(ClientObject clientObject) {
        return false;
    }

    @Override
    public boolean showSaveLoading() {
        return true;
    }

    @Override
    public boolean dismissSaveLoading() {
        return true;
    }

    /**
     * The parameter named context is a Fragment and hides the field, so this.context is needed to
     * reach the host, which must be an OrderDetail.
     */
    @Override
    public void executeAsyncTask(Fragment context, String endpoint, boolean showDialog) {
        ((OrderDetail)this.context).executeAsyncTask(context, endpoint, showDialog);
    }

    @Override
    public void changeClient(ClientObject client) {
        //Before proceeding to the client list, we check whether or not we can change client
        if (OrdersActivity.orderClientCanBeChanged(activity)) {
            initClientListFragment();
        } else {
            Toast.makeText(context, getString(R.string.order_disabled_change_client_message),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void editClient(ClientObject client) {
        // Stores the client before it opens the editor.
        this.client = client;
        editClientEvent(client);
    }

    /**
     * The empty callbacks from here on make those child events no-ops on this screen.
     */
    @Override
    public void getAllOrders() {

    }

    @Override
    public void performSearchStarted() {

    }

    @Override
    public void clientsListCreated() {

    }

    @Override
    public void clearSearchData() {

    }

    @Override
    public void listLoaded() {

    }

    @Override
    public void loadNextPageList() {

    }

    @Override
    public void selectClient(ClientObject clientObject) {

    }

    @Override
    public void showNewNote() {
        // Falls back to 0 when there is no order. The note dialog title is the order_note string,
        // a space and the id; for example, order 1234 gives the label followed by " 1234".
        long orderId = (this.order != null) ? this.order.getOrderId() : 0;
        noteFragment = NoteFragment.newInstance(xmlSkin, new Note("", 1), getActivity().getResources().getString(R.string.order_note) + " " + orderId);
        noteFragment.show(getChildFragmentManager(), noteFragment.getClass().toString());
    }

    @Override
    public void searchClients() {

    }

    @Override
    public void newClient() {
        // Before proceeding to the client list, we check whether or not we can change client
        if (OrdersActivity.orderClientCanBeChanged(activity)) {
            newClientEvent();
        } else {
            Toast.makeText(context, getString(R.string.order_disabled_change_client_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void newElement() {
        newClientEvent();
    }

    @Override
    public void itemClicked() {

    }

    @Override
    public void itemUnselected() {

    }

    @Override
    public void requestLivePriceList(ClientObject selectedClient) {

    }

    @Override
    public void mainAddressHeaderEvent(Address addresses) {

    }

    @Override
    public void mainContactHeaderEvent(Contact contacts) {
    }

    @Override
    public void searchAddresses() {

    }

    @Override
    public void searchContacts() {

    }

    @Override
    public void aroundMeEvent() {

    }

    @Override
    public void changeClientStatus(ClientObject clientObject) {

    }

    @Override
    public void newObject() {

    }

    @Override
    public void openSelectionListFragment(int listType, int selectedPosition) {
        // We must know if the Client is a New one, or it already exists
        activeFragment = SelectionListFragment.newInstance(xmlSkin, client, listType, selectedPosition,false,true, true);
        // newClient replaces client only for list type 0 while a new client is being created.
        // Every other type, and any existing client, uses client.
        if (listType == SelectionListFragment.TYPE_LANGUAGE && isNewClient) {
            activeFragment = SelectionListFragment.newInstance(xmlSkin, newClient, listType, selectedPosition, false, true, true);
        }

        // The picker is neither the card nor the list, so the top bar is hidden. It goes on the
        // back stack so selectObject, updateSetDefault and updateClient can pop back to the
        // previous child.
        showHeaderFooter();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.orderClientContainer, activeFragment).addToBackStack(null);
        // Make changes visible
        transaction.commit();
    }

    @Override
    public void openDistributorListFragment() {
        // Open the DistributorListFragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Picks the client being created or the stored one, following the same isNewClient rule as
        // the selection list; the back stack entry lets selectDistributor return.
        if (isNewClient) {
            activeFragment = DistributorListFragment.newInstance(xmlSkin, newClient, "", false);
        } else activeFragment = DistributorListFragment.newInstance(xmlSkin, client, "", false);

        showHeaderFooter();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.orderClientContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void getClientSegmentation() {
        listener.getClientSegmentation();
    }

    @Override
    public void tabClientsEvent() {

    }

    @Override
    public void tabRoutesEvent() {

    }

    @Override
    public ClientObject getSelectedClient() {
        // Returns the stored client, which may be null before one is picked.
        return client;
    }

    @Override
    public void addressSelected(Address address) {

    }

    @Override
    public void contactSelected(Contact contact) {

    }

    @Override
    public void selectionListFragmentCreated() {

    }

    public void setClientTypes(List<ClientType> listClientTypes) {
        // The creation dialog takes priority over an identification editor in the container; when
        // neither is present, the types are dropped.
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setClientTypes(listClientTypes);
        } else if (activeFragment != null && activeFragment instanceof IdentificationClientFragment) {
            ((IdentificationClientFragment) activeFragment).setClientTypes(listClientTypes);
        }
    }

    @Override
    public void saveClientForm(ClientObject clientObject) {
        ((OrderDetail) context).onBackPressed();
        isNewClient = false;
        listener.saveClient(clientObject);
    }

    @Override
    public void selectObject(Object object) {
        // In the case we select a new Language, or Address, or Contact as the default
        if (object != null && object instanceof Address) {
            ((Address) object).setDefault(true);
            this.client.setMainAddress((Address) object);
            listener.updateMainAddress((Address) object);
        }
        if (object != null && object instanceof Contact) {
            ((Contact) object).setDefault(true);
            this.client.setMainContact((Contact) object);
            listener.updateMainContact((Contact) object);
        }
        // A language is written to newClient or to client following isNewClient, and then the
        // picker is closed and activeFragment re-read.
        if (object != null && object instanceof Language) {
            if (isNewClient) {
                this.newClient.setLanguage(((Language) object).getLanguage());
                this.newClient.setLanguageId(((Language) object).getId());
            } else {
                this.client.setLanguage(((Language) object).getLanguage());
                this.client.setLanguageId(((Language) object).getId());
            }
            ((OrderDetail) context).onBackPressed();
            activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        }
    }

    @Override
    public void selectDistributor(Distributor distributor) {
        // A null distributor changes nothing and keeps the list open.
        if (distributor != null) {
            if (isNewClient) {
                newClient.setParent(distributor.getName());
                newClient.setParentId(distributor.getId());
            } else {
                client.setParent(distributor.getName());
                client.setParentId(distributor.getId());
            }

            ((OrderDetail) context).onBackPressed();
            activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        }
    }

    @Override
    public void saveNote(Note note) {
        // Needs a non-null client, because its id and token go to the host together with the note.
        listener.saveNote(note, client.getId(), client.getToken());
    }

    @Override
    public void cancelButton() {
        ((OrderDetail)context).onBackPressed();
        isNewClient =false;
    }

    @Override
    public void cancelNote() {
        // The dialog is dismissed only while visible, so a second cancel does nothing.
        if( this.noteFragment != null && this.noteFragment.isVisible()) {
            this.noteFragment.dismiss();
        }
    }

    @Override
    public void getContentTypeNotes() {
        listener.getContentTypeNotes();
    }

    public void addContentTypeNotes(List<NoteContentType> listTypes) {
        // Note content types that arrive while the note dialog is not visible are dropped.
        if( this.noteFragment != null && this.noteFragment.isVisible()) {
            this.noteFragment.addContentTypeNotes(listTypes);
        }
    }

    @Override
    public void getAddressZones() {
        // These fetch requests pass straight to the host; the results come back through this
        // class's public setters.
        listener.getAddressZones();
    }

    @Override
    public void getLanguageList() {
        listener.getLanguageList();
    }

    @Override
    public void getContactTitle() {
        listener.getContactTitle();
    }

    @Override
    public void getContactRoles() {
        listener.getContactRoles();
    }

    @Override
    public void getDepartments() {
        listener.getDepartments();
    }

    @Override
    public void getCountries() {
        listener.getCountries();
    }

    @Override
    public void getClientUserGroups() {
        listener.getClientUserGroups();
    }

    @Override
    public void getClientPriceLists() {
        listener.getClientPriceLists();
    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        // Starts a fetch for user groups, payment methods or languages and returns an empty list
        // at once. The real elements arrive later through resultGetClientUserGroups,
        // resultPaymentMethods or updateLanguageList; other list types get the empty list and no
        // fetch.
        if (typeList == SelectionListFragment.TYPE_USER_GROUP) {
            listener.getClientUserGroups();
        } else if (typeList == SelectionListFragment.TYPE_PAYMENT_METHOD) {
            listener.getPaymentMethods();
        } else if (typeList == SelectionListFragment.TYPE_LANGUAGE) { // Where 0 is the Language tag
            listener.getLanguageList();
        }
        return new ArrayList<>();
    }

    @Override
    public void getPaymentMethods() {
        listener.getPaymentMethods();
    }

    public ClientObject getClient() {
        return client;
    }

    public void setClient(ClientObject clientObject) {
        // Only replaces the field; neither the host nor the showing child is told.
        this.client = clientObject;
    }

    /**
     * Receives the language list
     */
    public void updateLanguageList(List<BrasaRexObject> listElements) {
        // The creation dialog takes priority over a selection list in the container; when neither
        // is present, the list is dropped. The three result methods below follow the same rule.
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.updateLanguageList(listElements);
        } else if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updateLanguageList(listElements);
        }
    }

    public void resultGetClientUserGroups(List<UserGroup> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setUserGroups(listElements);
        } else if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updateUserGroups(listElements);
        }
    }

    public void resultPaymentMethods(List<PaymentMethod> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setPaymentMethods(listElements);
        } else if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updatePaymentMethods(listElements);
        }
    }

    public void resultClientPriceLists(List<PriceList> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setClientPriceLists(listElements);
        } else if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updateClientPriceLists(listElements);
        }
    }

    public void resultRouteChecker(boolean listElements) {
        // Only the creation dialog takes route-check results; with no dialog added, the result is
        // dropped. The department, country, zone, contact and route setters below follow the same
        // rule.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            this.newClientAndAddressFragment.resultRouteChecker(listElements);
        }
    }

    public void setDepartmentList(List<BrasaRexObject> listDepartments) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setDepartmentList(listDepartments);
        }
    }

    public void setCountryList(List<BrasaRexObject> listCountries) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setCountryList(listCountries);
        }
    }

    public void updateSetDefault() {
        // Closes the selection list after a default is set and re-reads the container; with any
        // other child, nothing happens.
        if(activeFragment instanceof SelectionListFragment) {
            ((OrderDetail)context).onBackPressed();
            activeFragment = getChildFragmentManager().findFragmentById(R.id.orderClientContainer);
        }    }

    public void updateOrderLine(List<OrderLine> orderLines, OrderTotals orderTotals){
        // Flags the host to refresh its order lines, passes the lines to a showing reserve list,
        // and then copies the totals into the order. For example, totals of 4 lines, 10 items and
        // 99.5 show 4 and 10 in the footer, and 99.5 in its price format. order must be non-null
        // for these setters.
        listener.setRefreshOrderLines(true);
        if(activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).updateOrderLine(orderLines);
        }
        order.setPriceTotal(orderTotals.getTotalOrder());
        order.setItems(orderTotals.getTotalItems());
        order.setSpentPoints(orderTotals.getSpentPoints());
        order.setAvailablePoints(orderTotals.getAvailablePoints());
        refreshFooter(orderTotals.getTotalLines());
    }

    public void setAddressZones(List<BrasaRexObject> listZones) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setAddressZones(listZones);
        }
    }

    public void setContactTitles(List<BrasaRexObject> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setContactTitles(listElements);
        }
    }

    public void setContactRoles(List<BrasaRexObject> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setContactRoleList(listElements);
        }
    }

    public void setRoutes(List<BrasaRexObject> listElements) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setRoutes(listElements);
        }
    }

    public void setRoutesCount(int routesCount) {
        if(newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setTotalRoutesResults(routesCount);
        }
    }

    @Override
    public void saveClient(ClientObject clientObject) {

        // Logs the name and forwards the client to the host. The address and contact saves below
        // do the same, the contact going to the host's saveContactForm.
        LogCp.d(LOG_TAG, "Saving Client with name: " + clientObject.getName());
        listener.saveClient(clientObject);
    }

    @Override
    public void saveAddress(Address address, long clientId) {
        LogCp.d(LOG_TAG, "Saving Address with name: " + address.getName() +" for client " + clientId);
        listener.saveAddress(address, clientId);
    }

    @Override
    public void saveContact(Contact contact, long clientId) {
        LogCp.d(LOG_TAG, "Saving Contact with name: " + contact.getName() + " for client " + clientId);
        listener.saveContactForm(contact, clientId);
    }

    @Override
    public void saveFinished(ClientObject clientObject) {
        LogCp.d(LOG_TAG, "Saving finished");
        listener.saveFinished(clientObject);
    }

    @Override
    public void routeChecker(Address address) {
        listener.routeChecker(address);
    }

    public boolean isNewClientAndAddressVisible() {
        // True only when the dialog exists and is added; this is the same test as
        // newClientAndAddressFragment != null && isAdded().
        return !(this.newClientAndAddressFragment == null || !this.newClientAndAddressFragment.isAdded());
    }

    public void clientSaved(ClientObject clientObject) {
        // Save confirmations reach the dialog only while it is added; otherwise they are dropped.
        if (isNewClientAndAddressVisible()) {
            this.newClientAndAddressFragment.clientSaved(clientObject);
        }
    }

    public void addressSaved(Address address) {
        if (isNewClientAndAddressVisible()) {
            this.newClientAndAddressFragment.addressSaved(address);
        }
    }

    public void contactSaved(Contact contact) {
        if (isNewClientAndAddressVisible()) {
            this.newClientAndAddressFragment.contactSaved(contact);
        }
    }

    @Override
    public void executeClientAsyncTask(Fragment fragment, String endpoint, boolean showLoading, boolean isRefresh) {
        // isRefresh is not passed on; only the fragment, the endpoint and the loading flag reach
        // OrderDetail.
        executeAsyncTask(fragment, endpoint, showLoading);
    }

    public void resultCancelReserve(OrderLine orderLine) {
        // The reserve list must also still be added before it is told about a cancelled
        // reservation.
        if(activeFragment != null && activeFragment instanceof ReserveListFragment && activeFragment.isAdded()) {
            ((ReserveListFragment)activeFragment).resultCancelReserve(orderLine);
        }
    }

    public void updateProductUnitsFailed(){
        if(activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment)activeFragment).updateProductUnitsFailed();
        }
    }

    private void setXmlSkinStyles(View rootView){
        // An empty skin colour falls back to the client resource colours; otherwise the disabled
        // colour is generated from the same skin string.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }else{
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor =  getResources().getColor(R.color.client_main_color_alpha3);
        }
        setButtonStyles();
    }

    private void setButtonStyles(){
        // All six tabs get identical state backgrounds built from profileColor, transparency and
        // disabledColor, so only their icons set them apart.
        cardButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        historicButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        conditionsButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        pendingButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        returnButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        reserveButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        // Text colours use the same four-state pattern: white, profileColor, white and
        // disabledColor.
        cardButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        historicButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        conditionsButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        pendingButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        returnButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        reserveButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));

        // Uses the skin's font family when set; otherwise each tab loads the font file bundled
        // under fonts.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(cardButton,xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(historicButton,xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(conditionsButton,xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(pendingButton,xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(returnButton,xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(reserveButton,xmlSkin.getModuleProfileFontFamily());
        }else{
            AppUtils.setFont(cardButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(historicButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(conditionsButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(pendingButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(returnButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(reserveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // The pending and return tabs reuse the history icons, and the reserve tab uses one
        // drawable for all three states.
        activity.paintStateListDrawableLeft(cardButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_client_normal), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(historicButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(pendingButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(returnButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_historic_normal), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(reserveButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_reserve), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableLeft(conditionsButton, getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal), getResources().getColor(R.color.white),getResources().getColor(R.color.white), profileColor);
    }
}
