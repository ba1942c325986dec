/*
 * Runs the send-address step of an order inside a child container, switching between an address
 * info view, an address selection list and an address form. The client, order and skin travel in
 * the arguments Bundle, are read in onCreateView, and then style a two-button top bar.
 * onActivityCreated picks the first child screen. Child fragments call back through the three
 * implemented listener interfaces, and this fragment either swaps children itself or passes the
 * request up to its own listener. activeFragment records the shown child, and showHeader uses it
 * so the top bar is visible only while the info view is active.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of its three child fragments, so each child reports user
 * actions back here instead of to the activity.
 */
public class OrderSendFragment extends Fragment implements SelectionListFragment.SelectionListFragmentListener, OrderSendAddressInfoFragment.OrderSendAddressInfoFragmentListener,
        IdentificationNewAddressFragment.IdentificationNewAddressFragmentListener {
    private static final String LOG_TAG = "OrderSendFragment";

    private XMLSkin xmlSkin;
    private ClientObject client;
    private Order order;
    private Address sendAddress;

    private Context context;
    private MyActivity activity;
    private OrderSendFragmentListener listener;

    /**
     * The last child placed in orderSendContainer, or the one read back from the child manager in
     * updateBack; showHeader decides the top bar's visibility from its type.
     */
    private Fragment activeFragment;

    // ViewGroup
    private LinearLayout topBar;
    private Button addressButton;
    private Button conditionsButton;

    // colors
    private int pressedColor;
    private int disabledColor;
    private int profileColor;

    private static final int SEND_ADDRESS_INFO = 0;
    private static final int SEND_ADDRESSES_LIST = 1;
    private static final int NEW_ADDRESS = 2;

    /**
     * Values are stored as Serializable under the keys "client", "order" and "xmlSkin", and
     * onCreateView reads them back under those same keys, so both sides must change together.
     */
    public static OrderSendFragment newInstance(XMLSkin xmlSkin, Order order, ClientObject client) {
        OrderSendFragment orderSendFragment = new OrderSendFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("client", client);
        arguments.putSerializable("order", order);
        arguments.putSerializable("xmlSkin", xmlSkin);
        orderSendFragment.setArguments(arguments);

        return orderSendFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException when the host is not a MyActivity; the field is later
        // used for the styling helpers and for order.isOpen.
        this.activity = (MyActivity) context;

        // This makes sure that the parent fragment or the container activity has implemented the callback interface.
        // If not, it throws an exception.
        if (getParentFragment() != null) {
            // A parent fragment takes precedence, so when this fragment is nested the activity is
            // never checked, even if it implements the interface.
            if (getParentFragment() instanceof OrderSendFragmentListener) {
                listener = (OrderSendFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderSendFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OrderSendFragmentListener) {
                listener = (OrderSendFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderSendFragmentListener.class.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_send_fragment, container, false);

        // Missing keys are only logged and leave the matching field null; xmlSkin has no
        // containsKey check, so it simply reads as null when absent.
        Bundle arguments = getArguments();
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");

            if (arguments.containsKey("client")) {
                client = (ClientObject) arguments.getSerializable("client");
            } else {
                LogCp.w(LOG_TAG, "No client");
            }

            if (arguments.containsKey("order")) {
                order = (Order) arguments.getSerializable("order");
            } else {
                LogCp.w(LOG_TAG, "No order");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Order Info Fragment without arguments!");
        }

        // initTopBar must run first because setXmlSkinStyles styles the addressButton and
        // conditionsButton fields that it assigns.
        initTopBar(view);

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a client no child fragment is added at all and the container stays empty.
        if (client != null) {
            sendAddress = order.getSendAddress(client);
            // After recreation the child manager restores its own fragments and back stack, so
            // only activeFragment and the header are resynced rather than adding children again.
            if (savedInstanceState != null) {
                updateBack();
            } else if (sendAddress.getAddressId() > 0) {
                initSendAddressInfo();
            } else {
                // The info view starts without an address, as the base that the list pops back to.
                sendAddress = null;
                initSendAddressInfo();
                // The list goes on the back stack above the info view, so cancelling or
                // reselecting the same address pops back to the info view.
                initSendAddressesList();
            }
        }
    }

    private void initTopBar(View view) {
        topBar = (LinearLayout)view.findViewById(R.id.topBar);

        addressButton = (Button)view.findViewById(R.id.orderSendTopBarAddress);
        conditionsButton = (Button)view.findViewById(R.id.orderSendTopBarConditions);

        // The address tab starts selected and the conditions tab disabled; the state-list
        // drawables from setButtonStyles then pick the matching look.
        addressButton.setSelected(true);
        conditionsButton.setEnabled(false);
    }

    public void initSendAddressInfo() {
        // Added without a back-stack entry, so it becomes the base of the container; sendAddress
        // may be null here, as set in onActivityCreated.
        activeFragment = OrderSendAddressInfoFragment.newInstance(xmlSkin, sendAddress, order.isOpen(activity));

        // activeFragment is already assigned, so the top bar is toggled at once even though commit
        // only schedules the transaction.
        showHeader();

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
        childFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        childFragmentTransaction.replace(R.id.orderSendContainer, activeFragment);
        childFragmentTransaction.commit();
    }

    public void initSendAddressesList() {
        // 3: address selection mode
        activeFragment = SelectionListFragment.newInstance(xmlSkin, client, SelectionListFragment.TYPE_SEND_ADDRESS, findSendAddressPosition(), true, true, true);

        showHeader();

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
        childFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Recorded on the back stack so popBack can return to whatever was shown before the list.
        childFragmentTransaction.replace(R.id.orderSendContainer, activeFragment).addToBackStack(null);
        childFragmentTransaction.commit();
    }

    public void initNewAddressFragment(Address newSendAddress) {
        // Receives either an existing address from editAddress or a fresh one from newAddress; it
        // is recorded on the back stack like the list.
        activeFragment = IdentificationNewAddressFragment.newInstance(xmlSkin, newSendAddress);

        showHeader();

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
        childFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        childFragmentTransaction.replace(R.id.orderSendContainer, activeFragment).addToBackStack(null);
        childFragmentTransaction.commit();
    }

    /**
     * Replaces the stored order and client, derives the send address again, and rebuilds the info
     * view in the container.
     */
    public void updateSendAddress(Order order, ClientObject client) {
        this.order = order;
        this.client = client;
        this.sendAddress = order.getSendAddress(client);

        initSendAddressInfo();
    }

    /**
     * Scans the client's send addresses by id and returns the first match's index, or -1 when none
     * matches or the list is empty; with ids 5, 9, 12 and an order send address id of 9 it returns
     * 1.
     */
    public int findSendAddressPosition() {
        int selectedAddressPos = -1;

        for (int position = 0; position < client.getSendAddresses().size(); position++) {
            if (client.getSendAddresses().get(position).getAddressId() == order.getSendAddressId()) {
                selectedAddressPos = position;
                break;
            }
        }

        return selectedAddressPos;
    }

    public void updateBack() {
        // The fragment is read from the container rather than trusted from activeFragment, which
        // is stale after a pop or after recreation.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.orderSendContainer);

        showHeader();
    }

    public void showHeader() {
        if (activeFragment instanceof OrderSendAddressInfoFragment) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    private void popBack() {
        // The immediate pop runs synchronously, so updateBack's findFragmentById already sees the
        // fragment that was restored; with an empty back stack nothing is popped.
        getChildFragmentManager().popBackStackImmediate();
        updateBack();
    }

    /* listeners OrderSendAddressInfoFragment */

    @Override
    public void selectAddress() {
        initSendAddressesList();
    }

    /* listeners SelectionListFragment */

    @Override
    public void selectObject(Object selected) {
        // Null and non-Address selections are ignored and leave the list on screen.
        if (selected != null) {
            if (selected instanceof Address) {
                Address newAddress = (Address)selected;
                // A different address is handed to the listener and the list stays shown here;
                // choosing the current address just pops back to the info view.
                if (newAddress.getAddressId() != order.getSendAddressId()) {
                    listener.setSendAddress(newAddress);
                } else {
                    popBack();
                }
            }
        }
    }

    @Override
    public void cancelButton() {
        popBack();
    }

    @Override
    public void newObject() {
        // When ClientObject.canBeCreated refuses, the method returns early and the list stays
        // shown.
        if (!ClientObject.canBeCreated(getActivity(), true)) return;

        // Popping the list first puts the form directly above the info view, so leaving the form
        // returns to the info view, not the list.
        popBack();
        newAddress();
    }

    @Override
    public void selectionListFragmentCreated() {
    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        // Always returns a new empty list, whatever typeList is.
        return new ArrayList<>();
    }

    /* listeners IdentificationNewAddressFragment */

    @Override
    public void editAddress(Address address) {
        initNewAddressFragment(address);
    }

    @Override
    public void newAddress() {
        initNewAddressFragment(new Address(false, false, true));
    }

    @Override
    public void getCountries() {
        // The request is passed straight up to the listener.
        listener.getCountries();
    }

    @Override
    public int getClientTypeTypeValueId() {
        // the client is not mandatory
        int clientTypeTypeValueId = 0;

        // The result stays 0 when there is no client.
        if (client != null) clientTypeTypeValueId = client.getSelectedClientTypeTypeValueId();

        return clientTypeTypeValueId;
    }

    @Override
    public void saveAddressForm(Address address) {
        long clientId = 0; // client can be null
        if (client != null) clientId = client.getId();

        // With no client the address is forwarded with clientId 0.
        listener.saveAddress(address, clientId);
    }

    /* xml skin */

    private void setXmlSkinStyles(View view) {
        // A non-empty skin color yields the profile, pressed and disabled colors derived from it;
        // otherwise resource colors are used, with pressed and disabled sharing the same resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            pressedColor = getResources().getColor(R.color.client_main_color_alpha3);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Text views get the fixed resource color whatever the skin's profile color is.
        activity.setTextViewStyles((ViewGroup)view, getResources().getColor(R.color.client_main_color));

        setButtonStyles();
    }

    private void setButtonStyles() {
        // Three backgrounds are built from profileColor and disabledColor, which setXmlSkinStyles
        // must have set before this runs.
        Drawable normalBg = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable activeBg = activity.createDrawableButton(profileColor, profileColor);
        Drawable disabledBg = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);

        // Both buttons share the same four drawables, so their look differs only through the
        // states set in initTopBar.
        addressButton.setBackground(activity.setStateListDrawable(activeBg, normalBg, activeBg, disabledBg));
        conditionsButton.setBackground(activity.setStateListDrawable(activeBg, normalBg, activeBg, disabledBg));

        // Text colors follow the same four-state pattern as the backgrounds, using white in place
        // of the filled drawables.
        addressButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        conditionsButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));

        // A skin font family replaces the bundled font asset used in the else branch.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(addressButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(conditionsButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(addressButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(conditionsButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // The left icon of each button changes with its state and is tinted white twice and the
        // profile color once.
        this.activity.paintStateListDrawableLeft(addressButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_addresses_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);

        this.activity.paintStateListDrawableLeft(conditionsButton,
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_active),
                getResources().getDrawable(R.drawable.ic_client_detail_top_bar_conditions_normal),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                profileColor);
    }

    /**
     * Implemented by the parent fragment or the activity, as checked in onAttach; it receives a
     * newly chosen address, country requests from the form, and saved addresses with a client id
     * that is 0 when there is no client.
     */
    public interface OrderSendFragmentListener {
        void setSendAddress(Address address);
        void getCountries();
        void saveAddress(Address address, long clientId);
    }
}
