/*
 * Shows a contact card in a centered popup dialog: name, address, phone, mobile, email and web
 * fields, plus either a live map with a marker or a static map image. newInstance packs the
 * XMLSkin and VCard into the arguments, and onCreate unpacks them. onCreateView keeps the two map
 * views, and onViewCreated then adds the map fragment, fills the text fields and applies styles
 * through the MyActivity host. onMapReady decides which map view is visible, based on whether the
 * card has coordinates.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.VCard;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class VCardFragment extends DialogFragment implements
        OnMapReadyCallback {

    private static final String LOG_TAG = "VCardFragment";

    /**
     * Tag used to find an existing map child fragment before a new one is added.
     */
    private static final String MAP_FRAGMENT_TAG = "mapFragment";

    private static final String INTENT_EXTRA_VCARD = "intentExtraVcard";

    private GoogleMap map;

    private VCardFragmentListener listener;
    /**
     * Host activity, cast in onAttach; it resolves image paths and applies text styles.
     */
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private VCard vCard;
    /**
     * Static map image, shown when the card has no coordinates or until onMapReady runs.
     */
    private ImageView mapImage;
    /**
     * Container for the live map; its id is the target of the map fragment transaction in
     * initMapFragment.
     */
    private View mapView;


    // Parent fragment or activity implements this
    public interface VCardFragmentListener {
    }

    public VCardFragment() {
        // Required empty public constructor
    }

    /**
     * Both objects go in as Serializable arguments under the keys that onCreate reads back.
     */
    public static VCardFragment newInstance(XMLSkin xmlSkin, VCard vCard) {

        VCardFragment fragment = new VCardFragment();

        Bundle extras = new Bundle();

        extras.putSerializable("xmlSkin", xmlSkin);
        extras.putSerializable(INTENT_EXTRA_VCARD, vCard);

        // Set arguments
        fragment.setArguments(extras);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is unconditional, so a host that is not a MyActivity fails here with
        // ClassCastException before the listener check runs.
        myActivity = (MyActivity)context;
        // If the parent is another fragment,
        if(this.getParentFragment()!=null) {

            // A parent fragment, when present, must implement VCardFragmentListener; otherwise the
            // activity must.
            if (getParentFragment() instanceof VCardFragmentListener) {
                listener = (VCardFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + VCardFragmentListener.class.toString());
            }
        }

        // otherwise is probably an activity who knows what to do
        else
        {
            if (context instanceof VCardFragmentListener) {
                listener = (VCardFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + VCardFragmentListener.class.toString());
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Expects the arguments written by newInstance; the keys must match exactly.
        xmlSkin = (XMLSkin)bundle.getSerializable("xmlSkin");
        vCard = (VCard)bundle.getSerializable(INTENT_EXTRA_VCARD);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before content is set on the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.vcard_fragment, null, false);

        // it is ugly yes, but works, making the background transparent
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves a faint gray backdrop behind the card.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.getWindow().setContentView(contentView);

        // Ponemos el tamaño

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The popup size comes from the template dimension resources, converted to whole pixels.
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;

        // Si tocas el fondo se cierra
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the card opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView;

        contentView = inflater.inflate(R.layout.vcard_fragment, container, false);

        // Get the xml components from contentView
        mapImage = (ImageView)contentView.findViewById(R.id.mapImage);
        // Must be found here, because initMapFragment runs later from onViewCreated and uses this
        // view's id as the map container.
        mapView = contentView.findViewById(R.id.mapView);

        return contentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has set mapView. The map callback may arrive later, after the
        // fields below are filled.
        this.initMapFragment();

        // Set the VCard details
        this.setVCardDetail(view);

        // Set styles
        this.setXmlSkinStyles(view);
    }

    // Initialize the Google Map fragment manager
    private void initMapFragment() {

        // Try to obtain the map from the SupportMapFragment.
        FragmentManager fm = getChildFragmentManager();
        // Reusing a fragment already registered under the tag avoids adding a second map when the
        // view is created again.
        SupportMapFragment mapFragment = (SupportMapFragment)fm.findFragmentByTag(MAP_FRAGMENT_TAG);

        if (mapFragment == null) {

            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mapView.getId(), mapFragment, MAP_FRAGMENT_TAG);
            ft.commit();
            // Runs the add at once, so the map fragment is attached before getMapAsync is
            // requested.
            fm.executePendingTransactions();
        }

        // onMapReady on this fragment receives the map once it is ready.
        mapFragment.getMapAsync(this);

    }

    /**
     * Fills the six text fields from vCard, then loads the static map image from the path that
     * MyActivity resolves, with Glide showing no_photo if the load fails. The image is loaded even
     * when onMapReady will hide it later.
     */
    private void setVCardDetail(View contentView) {


        // Name
        TextView nameTextView = (TextView)contentView.findViewById(R.id.vCardName);
        // Each field follows the same rule: an empty string hides its TextView with GONE so that
        // it takes no space, and otherwise the text is set and the view shown.
        if (!vCard.getName().isEmpty()) {
            nameTextView.setText(vCard.getName());
            nameTextView.setVisibility(View.VISIBLE);
        } else {
            nameTextView.setVisibility(View.GONE);
        }

        // Address
        TextView AddressTextView = (TextView)contentView.findViewById(R.id.vCardAddress);
        if (!vCard.getAddress().isEmpty()) {
            AddressTextView.setText(vCard.getAddress());
            AddressTextView.setVisibility(View.VISIBLE);
        } else {
            AddressTextView.setVisibility(View.GONE);
        }

        // Phone
        TextView PhoneTextView = (TextView)contentView.findViewById(R.id.vCardPhone);
        if (!vCard.getPhone().isEmpty()) {
            PhoneTextView.setText(vCard.getPhone());
            PhoneTextView.setVisibility(View.VISIBLE);
        } else {
            PhoneTextView.setVisibility(View.GONE);
        }

        // Mobile
        TextView mobileTextView = (TextView)contentView.findViewById(R.id.vCardMobile);
        if (!vCard.getMobile().isEmpty()) {
            mobileTextView.setText(vCard.getMobile());
            mobileTextView.setVisibility(View.VISIBLE);
        } else {
            mobileTextView.setVisibility(View.GONE);
        }

        // Email
        TextView emailTextView = (TextView)contentView.findViewById(R.id.vCardEmail);
        if (!vCard.getEmail().isEmpty()) {
            emailTextView.setText(vCard.getEmail());
            emailTextView.setVisibility(View.VISIBLE);
        } else {
            emailTextView.setVisibility(View.GONE);
        }

        // Web
        TextView webTextView = (TextView)contentView.findViewById(R.id.vCardWeb);
        if (!vCard.getWeb().isEmpty()) {
            webTextView.setText(vCard.getWeb());
            webTextView.setVisibility(View.VISIBLE);
        } else {
            webTextView.setVisibility(View.GONE);
        }


        // Map image
        GlideApp.with(this)
                .load(myActivity.getImagePath(vCard.getMap()))
                .error(R.drawable.no_photo)
                .into(mapImage);


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;

        // With coordinates, clear() removes earlier markers, the camera zooms to level 10 over
        // 2000 ms, a single marker is added, and the live map replaces the static image. Without
        // coordinates, the map is cleared and hidden and the static image is shown.
        if (vCard.getLatLng() != null) {

            map.clear();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(vCard.getLatLng(), 10), 2000, null);
            map.addMarker(new MarkerOptions().position(vCard.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vcard_marker)));

            mapView.setVisibility(View.VISIBLE);
            mapImage.setVisibility(View.GONE);

        } else {

            map.clear();
            mapView.setVisibility(View.GONE);
            mapImage.setVisibility(View.VISIBLE);

        }
    }

    private void setXmlSkinStyles(View contentView) {

        // Hands the root view and the product main color to the activity's text styling, then
        // gives the name field the bold face.
        myActivity.setTextViewStyles((ViewGroup) contentView,
                getResources().getColor(R.color.product_main_color));

        myActivity.setProfileBoldFontFamily((TextView)contentView.findViewById(R.id.vCardName),
                "fonts/sf-ui-display-bold-webfont.ttf");


    }
}
