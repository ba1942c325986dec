/*
 * Shows one delivery address: a photo or initial, its default, billing and send flags, contact
 * fields and a map. The arguments carry the skin, the address and whether the order is open.
 * onCreateView reads them, wires the buttons, fills the fields and shows the action buttons only
 * for an open order. setAddressInfo asks the embedded map fragment for its map, and onMapReady
 * then places a marker on the address or on the device location. updateSendAddress swaps the
 * address, writes it back to the arguments so a rebuilt view shows it, and refills the current
 * view.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class OrderSendAddressInfoFragment extends Fragment implements OnMapReadyCallback {
    private final static String LOG_TAG = "OrderSendAddressInfoFr";

    private XMLSkin xmlSkin;
    private OrderSendAddressInfoFragmentListener listener;
    private MyActivity activity;
    private Context context;

    private Address address;
    private GoogleMap map;

    /**
     * Kept across onCreateView calls; it is detached from its old parent before being inflated
     * again.
     */
    private View view;

    /**
     * Both colours are set in setXmlSkinStyles before setButtonStyles reads them.
     */
    private int profileColor;
    private int pressedColor;
    /**
     * Stays false when the argument is missing, which hides the edit, select and new buttons.
     */
    private boolean orderIsOpen;

    /**
     * Interface for activities to communicate with this Fragment
     */
    public interface OrderSendAddressInfoFragmentListener {
        void selectAddress();
        void newAddress();
        void editAddress(Address address);
    }

    public OrderSendAddressInfoFragment() {
        // Required empty public constructor
    }

    public static OrderSendAddressInfoFragment newInstance(XMLSkin xmlSkin, Address address, boolean orderIsOpen) {
        OrderSendAddressInfoFragment fragment = new OrderSendAddressInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putSerializable("address", address);
        arguments.putBoolean("orderIsOpen", orderIsOpen);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be a MyActivity, both here and in onMapReady, otherwise the cast throws
        // ClassCastException.
        activity = (MyActivity) context;
        // A parent fragment takes priority over the activity; one that does not implement the
        // interface makes attaching fail with ClassCastException.
        if(getParentFragment() != null) {
            if (getParentFragment() instanceof OrderSendAddressInfoFragmentListener)
                listener = (OrderSendAddressInfoFragmentListener) getParentFragment();
            else throw new ClassCastException(getParentFragment().getClass().toString()
                    + " must implement " + OrderSendAddressInfoFragmentListener.class.toString());
        }else{
            if (context instanceof OrderSendAddressInfoFragmentListener)
                listener = (OrderSendAddressInfoFragmentListener) context;
            else throw new ClassCastException(context.getClass().toString()
                    + " must implement " + OrderSendAddressInfoFragmentListener.class.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached to its old container would fail to attach again, so it is removed
        // from that parent first.
        if(view!=null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, the view from the previous call is reused.
        try {
            view = inflater.inflate(R.layout.order_send_address_info_fragment, container,false);
        } catch (InflateException ignored) { }

        // The arguments are read again on every view creation, so an address stored by
        // updateSendAddress shows up after a rebuild.
        Bundle arguments=getArguments();
        if( arguments != null ) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            if( arguments.containsKey("address") ) {
                address = (Address) arguments.getSerializable("address");
            } else {
                LogCp.w(LOG_TAG, "No address");
            }
            if( arguments.containsKey("orderIsOpen") ) {
                orderIsOpen = arguments.getBoolean("orderIsOpen");
            } else {
                LogCp.w(LOG_TAG, "No orderIsOpen");
            }
        }else{
            LogCp.w(LOG_TAG, "Entering Identification Client Fragment List without arguments!");
        }
        // The click handlers read the address field at click time, so later calls to
        // updateSendAddress are seen without rewiring.
        initActionButtonsListeners(view);

        // Without an address, the fields keep their layout defaults.
        if( address!=null ) {
            setAddressInfo(view);
        }

        view.findViewById(R.id.addressInfoEdit).setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.addressInfoSelect).setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.addressInfoNew).setVisibility(orderIsOpen ? View.VISIBLE : View.GONE);

        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Needs a non-null address and a non-empty name; the circle shows its first letter in upper
     * case, so "home" gives "H", and an empty name throws StringIndexOutOfBoundsException.
     */
    private void setAddressInfo(View view){
        if (address.getPhoto() != null) {
            view.findViewById(R.id.addressInfoImage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.addressInfoCircleText).setVisibility(View.GONE);
            setCirclePhoto((ImageView) view.findViewById(R.id.addressInfoImage), address.getPhoto());
        } else {
            view.findViewById(R.id.addressInfoImage).setVisibility(View.GONE);
            view.findViewById(R.id.addressInfoCircleText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.addressInfoCircleText)).setText(address.getName().substring(0, 1).toUpperCase());
        }

        ((TextView) view.findViewById(R.id.addressInfoAlias)).setText(address.getName());

        // Each flag label is shown only when the address has that role.
        view.findViewById(R.id.addressMainText).setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.addressBillingText).setVisibility(address.isBilling() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.addressSendText).setVisibility(address.isSend() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(R.id.addressInfoTown)).setText(address.getCity());
        ((TextView) view.findViewById(R.id.addressInfoAddress)).setText(address.getAddress());
        ((TextView) view.findViewById(R.id.addressInfoPostalCode)).setText(address.getCp());
        ((TextView) view.findViewById(R.id.addressInfoTelephone)).setText(address.getPhone());
        ((TextView) view.findViewById(R.id.addressInfoFax)).setText(address.getFax());
        ((TextView) view.findViewById(R.id.addressInfoMobile)).setText(address.getMobilePhone());
        ((TextView) view.findViewById(R.id.addressInfoEmail)).setText(address.getEmail());

        ((TextView) view.findViewById(R.id.mapAddressText)).setText(address.getAddress());
        ((TextView) view.findViewById(R.id.mapAddressInfoText)).setText(address.getCp()+" "+address.getCity());

        // The layout must contain a SupportMapFragment with id mapView in the child manager; each
        // call queues another onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is cleared first so repeated calls leave only one marker; the camera zooms to
        // level 10 over 2000 ms.
        map = googleMap;
        if(address.getLatLng()!=null){
            map.clear();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(address.getLatLng(),10),2000, null);
            map.addMarker(new MarkerOptions().position(address.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_client_marker_checked)));
        } else {
            map.clear();
            // Without coordinates it falls back to the activity's location; if that is null, the
            // map stays empty.
            Location loc = ((MyActivity)context).getLocation();
            if (loc != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 10), 2000, null);
                map.addMarker(new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            }
        }
    }

    /**
     * Needs a created view, because getView() is passed straight to setAddressInfo.
     */
    public void updateSendAddress(Address address){
        this.address = address;
        if (getArguments() != null)
            getArguments().putSerializable("address", address);
        setAddressInfo(getView());
    }

    private void initActionButtonsListeners(View view){
        view.findViewById(R.id.addressInfoEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is ignored when there is no address or when ClientObject.canBeEdited
                // refuses it.
                if(address == null || !ClientObject.canBeEdited(context,true))
                    return;
                listener.editAddress(address);
            }
        });
        view.findViewById(R.id.addressInfoSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectAddress();
            }
        });
        view.findViewById(R.id.addressInfoNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New addresses are refused when ClientObject.canBeCreated returns false;
                // selecting one has no such check.
                if(!ClientObject.canBeCreated(getActivity(),true))
                    return;
                listener.newAddress();
            }
        });
    }

    private void setCirclePhoto(ImageView imageView, String photoFile ) {
        // Loads the file at the path the activity resolves, cropped to a circle by Glide.
        GlideApp.with(activity)
                .load(activity.getImagePath(photoFile))
                .circleCrop()
                .into(imageView);
    }

    private void setXmlSkinStyles(View view){
        // xmlSkin must be non-null. A non-empty module colour is parsed and a pressed variant
        // derived from it; otherwise the client colour resources are used.
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        }else{
            profileColor = getResources().getColor(R.color.client_main_color);
            pressedColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.orders_main_color));
        setButtonStyles(view);
    }

    private void setButtonStyles(View view){
        // The first drawable uses pressedColor and the other two use profileColor.
        view.findViewById(R.id.addressInfoSelect).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(pressedColor, pressedColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor))
        );

        view.findViewById(R.id.addressInfoNew).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(pressedColor, pressedColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor))
        );
        // The edit icon gets the same drawable in all three states, each tinted with profileColor.
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.addressInfoEdit),
                getResources().getDrawable(R.drawable.ic_client_edit_normal),
                getResources().getDrawable(R.drawable.ic_client_edit_normal),
                getResources().getDrawable(R.drawable.ic_client_edit_normal),
                profileColor, profileColor, profileColor);
    }
}
