/*
 * Shows the details of one address: the fragment reads a skin, an address and an action-button
 * flag from its arguments, and loads client field configurations from shared preferences. It then
 * inflates the layout, hides or relabels fields by those configurations, and fills text views, a
 * photo or initial, a grid of status badges and a map. onAttach resolves the listener, onCreate
 * reads arguments and configuration, and onCreateView builds the views, badges and styles.
 * onActivityCreated and updateAddress both call setSelectedAddress, which requests the map
 * asynchronously so that onMapReady later centres it on the address or the user's location. The
 * edit, select and new buttons only forward to the listener.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.FieldConfiguration;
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

/**
 * Needs a MyActivity host, because onAttach casts the context to it, and a listener that is either
 * the parent fragment or that host.
 */
public class AddressInfoFragment extends Fragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "AddressInfoFragment";

    //Parent view
    private View view;
    //Parent activity
    private MyActivity myActivity;
    //Listener to event for a address
    private AddressInfoFragmentListener listener;
    //Google map
    private GoogleMap map;
    //Selected address
    private Address selectedAddress;
    //Layout to set when address is empty
    private RelativeLayout addressInfoEmpty;
    //Flag to indicate if show action buttons
    private boolean showActionButtons;
    //xmlSkin
    private XMLSkin xmlSkin;
    //Main address layout
    private View mainAddressLayout;
    //Billing layout
    private View billingLayout;
    //Send address layout
    private View sendAddressLayout;
    //CheckedAddressLayout
    private View checkedLayout;
    //Current client configuration type
    private String clientConfigurationType;
    //Current client configurations
    private ClientConfigurations clientConfigurations;
    //current client type
    private int clientTypeType;

    /**
     * Static factory method for a new instance of this fragment
     *
     * @param xmlSkin           application skin
     * @param selectedAddress   first address that will be show
     * @param showActionButtons flag
     */
    public static AddressInfoFragment newInstance(XMLSkin xmlSkin, Address selectedAddress, boolean showActionButtons) {
        // The keys written here must match those read in onCreate. A null address is still stored
        // under "address", so onCreate sees the key and leaves selectedAddress null, which then
        // shows the empty overlay.
        AddressInfoFragment fragment = new AddressInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("address", selectedAddress);
        args.putBoolean("showActionButtons", showActionButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unconditional, so any host that is not a MyActivity throws
        // ClassCastException here. myActivity is used from onCreate onward for shared preferences,
        // image paths, inflation and skin helpers.
        this.myActivity = (MyActivity) context;
        // A parent fragment takes priority over the activity as the listener. Whichever one is
        // chosen must implement AddressInfoFragmentListener, or attaching fails at once with
        // ClassCastException rather than on the first button click.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof AddressInfoFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + AddressInfoFragmentListener.class.toString());
            }
            this.listener = (AddressInfoFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof AddressInfoFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + AddressInfoFragmentListener.class.toString());
            }
            this.listener = (AddressInfoFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //GET PARAMS
        Bundle args = getArguments();
        // Without arguments every field keeps its Java default: xmlSkin and selectedAddress are
        // null and showActionButtons is false.
        if (args != null) {
            this.xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if (args.containsKey("address")) {
                this.selectedAddress = (Address) args.getSerializable("address");
            } else {
                LogCp.w(LOG_TAG, "No selected address");
            }
            // getBoolean returns false when the key is absent.
            this.showActionButtons = args.getBoolean("showActionButtons");
        } else {
            LogCp.w(LOG_TAG, "Entering Address Info Fragment without arguments!");
        }
        // Configuration JSON is stored in the private "settings" preferences. When the key is
        // missing, "{}" is parsed instead, and its client configurations drive every visibility
        // and label decision below.
        final SharedPreferences settings = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Configurations mConfigurations = Configurations.parseConfigurations(settings.getString("settings_configurations", "{}"));
        // This type string and type number are fixed for the fragment and passed to every
        // isFieldHidden and fieldConfigurationByType call.
        this.clientConfigurationType = "hiddenView";
        this.clientConfigurations = mConfigurations.getClientConfigurations();
        this.clientTypeType = 0;

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Clean parent view from fragment stack
        if (view != null) {
            // A view kept from an earlier creation may still belong to an old container. A view
            // can have only one parent, so it is detached before being returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        //CONTENT
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.view = inflater.inflate(R.layout.address_info_fragment, container, false);
        } catch (InflateException e) {
            //The view is already here
        }
        //Empty address
        this.addressInfoEmpty = this.view.findViewById(R.id.addressInfoEmpty);
        // Click listeners are only wired when the buttons will be shown; the three visibility
        // lines below hide them otherwise.
        if (this.showActionButtons) {
            this.setActionButtonsListeners(this.view);
        }

        // These three rows are shown or hidden by static Address checks that take only the
        // context, independent of the selected address.
        this.view.findViewById(R.id.addressInfoWebLayout).setVisibility(Address.showAddressWebView(getContext()) ? View.VISIBLE : View.GONE);
        this.view.findViewById(R.id.addressInfoPhoneExtLayout).setVisibility(Address.showAddressPhoneExtView(getContext()) ? View.VISIBLE : View.GONE);
        this.view.findViewById(R.id.addressInfoCommentsLayout).setVisibility(Address.showAddressCommentsView(getContext()) ? View.VISIBLE : View.GONE);

        this.view.findViewById(R.id.addressInfoEdit).setVisibility(this.showActionButtons ? View.VISIBLE : View.GONE);
        this.view.findViewById(R.id.addressInfoSelect).setVisibility(this.showActionButtons ? View.VISIBLE : View.GONE);
        this.view.findViewById(R.id.addressInfoNew).setVisibility(this.showActionButtons ? View.VISIBLE : View.GONE);

        //Initiate all views with default icons
        this.mainAddressLayout = this.setGridItem(getContext().getResources().getString(R.string.main_address)
                , getContext().getResources().getDrawable(R.drawable.ic_default_list)
                , this.getString(R.string.address_main_code));

        // The four badge views are built once per view creation, each tagged with its field code.
        // They are kept in fields so setSelectedAddress can re-add them to the grid on each update
        // and setXmlSkinStyles can tint their icons.
        this.billingLayout = this.setGridItem(getContext().getResources().getString(R.string.billing_address)
                , getContext().getResources().getDrawable(R.drawable.ic_billing_list)
                , this.getString(R.string.address_billing_code));

        this.sendAddressLayout = this.setGridItem(getContext().getResources().getString(R.string.send_address)
                , getContext().getResources().getDrawable(R.drawable.ic_send_list)
                , this.getString(R.string.address_send_code));

        this.checkedLayout = this.setGridItem(getContext().getResources().getString(R.string.checked_address)
                , getContext().getResources().getDrawable(R.drawable.ic_tick_active)
                , this.getString(R.string.address_checked_code));

        //Layout fields
        this.setViewsVisibilityClient((ViewGroup) this.view);

        //Stylize
        this.setXmlSkinStyles(this.view);
        return this.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filling happens here rather than in onCreateView because setSelectedAddress uses
        // getView() and the child map fragment, both of which exist by now.
        if (this.selectedAddress != null) {
            this.setSelectedAddress(this.getView(), this.selectedAddress);
            this.addressInfoEmpty.setVisibility(View.GONE);
        } else {
            this.addressInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedAddress(View view, final Address selectedAddress) {
        // getMapAsync calls onMapReady later, which reads the selectedAddress field rather than
        // this parameter. Both callers assign the field first, so the map and the text always
        // describe the same address.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
        //Set info views
        view.findViewById(R.id.addressInfoStatus).setSelected(selectedAddress.isActive());
        ((TextView) view.findViewById(R.id.mapAddressText)).setText(selectedAddress.getAddress());
        ((TextView) view.findViewById(R.id.mapAddressInfoText)).setText(selectedAddress.getCp() + " " + selectedAddress.getCity());
        //Set name
        TextView name = view.findViewById(R.id.addressInfoName);
        // A null name leaves the previous text in place, so after updateAddress the old name can
        // remain.
        if (selectedAddress.getName() != null) {
            name.setText(selectedAddress.getName());
        }
        //Set state
        TextView state = view.findViewById(R.id.addressInfoState);
        // Empty values are shown as a dash placeholder. The same rule applies to country, town,
        // region, address, postal code, phone, fax, email, number and floor below.
        if (!selectedAddress.getState().isEmpty()) {
            state.setText(selectedAddress.getState());
        } else {
            state.setText("-");
        }
        //Set address complete
        ((TextView) view.findViewById(R.id.addressInfoAddressComplete)).setText("-");
        // Builds the one-line summary from configuration and data. With address "Main St", number
        // "12" and city "Lyon" all visible, it gives "Main St, 12. Lyon". A hidden or empty number
        // gives "Main St. Lyon", and a hidden city gives "Main St, 12. ". A hidden or empty
        // address gives just "Lyon", or the dash set above if the city is hidden too.
        if (!this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_address_code),
                this.clientConfigurationType,
                this.clientTypeType, false) && !selectedAddress.getAddress().isEmpty()) {

            // Default separator used when the number is hidden or empty.
            String addressNum = ". ";
            if (!this.clientConfigurations.isFieldHidden(
                    this.getString(R.string.address_num_code),
                    this.clientConfigurationType,
                    this.clientTypeType, false) && !selectedAddress.getAddressNum().isEmpty()) {
                // Example: number "12" makes the separator ", 12. ".
                addressNum = ", " + selectedAddress.getAddressNum() + ". ";
            }

            ((TextView) view.findViewById(R.id.addressInfoAddressComplete)).setText(selectedAddress.getAddress() + addressNum);
            // Overwrites the text set just above, appending the city when the city field is not
            // hidden.
            if (!this.clientConfigurations.isFieldHidden(
                    this.getString(R.string.address_city_code),
                    this.clientConfigurationType, this.clientTypeType, false)) {
                ((TextView) view.findViewById(R.id.addressInfoAddressComplete)).setText(selectedAddress.getAddress() + addressNum + selectedAddress.getCity());
            }
        } else if (!this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_city_code),
                this.clientConfigurationType, this.clientTypeType, false)) {
            ((TextView) view.findViewById(R.id.addressInfoAddressComplete)).setText(selectedAddress.getCity());
        }
        //Set country
        TextView country = view.findViewById(R.id.addressInfoCountry);
        if (!selectedAddress.getCountry().getName().isEmpty()) {
            country.setText(selectedAddress.getCountry().getName());
        } else {
            country.setText("-");
        }
        //Set town
        TextView town = view.findViewById(R.id.addressInfoTown);
        if (!selectedAddress.getCity().isEmpty()) {
            town.setText(selectedAddress.getCity());
        } else {
            town.setText("-");
        }
        //Set region
        TextView region = view.findViewById(R.id.addressInfoRegion);
        if (!selectedAddress.getRegion().isEmpty()) {
            region.setText(selectedAddress.getRegion());
        } else {
            region.setText("-");
        }
        //Set main address
        TextView mainAddress = view.findViewById(R.id.addressInfoMainAddress);
        if (!selectedAddress.getAddress().isEmpty()) {
            mainAddress.setText(selectedAddress.getAddress());
        } else {
            mainAddress.setText("-");
        }
        //Set postalCode
        TextView postalCode = view.findViewById(R.id.addressInfoPostalCode);
        if (!selectedAddress.getCp().isEmpty()) {
            postalCode.setText(selectedAddress.getCp());
        } else {
            postalCode.setText("-");
        }
        //Set phone number
        TextView phone = view.findViewById(R.id.addressInfoTelf);
        if (!selectedAddress.getPhone().isEmpty()) {
            phone.setText(selectedAddress.getPhone());
        } else {
            phone.setText("-");
        }
        //Set fax
        TextView fax = view.findViewById(R.id.addressInfoFax);
        if (!selectedAddress.getFax().isEmpty()) {
            fax.setText(selectedAddress.getFax());
        } else {
            fax.setText("-");
        }
        //Set email
        TextView email = view.findViewById(R.id.addressInfoEmail);
        if (!selectedAddress.getEmail().isEmpty()) {
            email.setText(selectedAddress.getEmail());
        } else {
            email.setText("-");
        }
        //Set visit start
        TextView visitStart = view.findViewById(R.id.addressVisitStart);
        // A visit hour counts as set only when it is positive; zero or a negative value shows a
        // dash. Set values go through AppUtils.timestampToStringTime and get an "H " suffix.
        if (selectedAddress.getVisitHourStart() > 0) {
            visitStart.setText(AppUtils.timestampToStringTime(selectedAddress.getVisitHourStart()) + "H ");
        } else {
            visitStart.setText("-");
        }
        //set visit end
        TextView visitEnd = view.findViewById(R.id.addressVisitEnd);
        if (selectedAddress.getVisitHourEnd() > 0) {
            visitEnd.setText(AppUtils.timestampToStringTime(selectedAddress.getVisitHourEnd()) + "H ");
        } else {
            visitEnd.setText("-");
        }
        //Set address num
        TextView addressNum = view.findViewById(R.id.addressNum);
        if (!selectedAddress.getAddressNum().isEmpty()) {
            addressNum.setText(selectedAddress.getAddressNum());
        } else {
            addressNum.setText("-");
        }
        //Set floor level
        TextView floorLevel = view.findViewById(R.id.addressFloorLevel);
        if (!selectedAddress.getFloorLevel().isEmpty()) {
            floorLevel.setText(selectedAddress.getFloorLevel());
        } else {
            floorLevel.setText("-");
        }
        //Check if address has an photo
        if (selectedAddress.hasCustomPhoto()) {
            view.findViewById(R.id.clientInfoImage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.clientInfoCircleText).setVisibility(View.GONE);
            this.setCirclePhoto((ImageView) view.findViewById(R.id.clientInfoImage), selectedAddress.getPhoto());
        } else {
            view.findViewById(R.id.clientInfoImage).setVisibility(View.GONE);
            view.findViewById(R.id.clientInfoCircleText).setVisibility(View.VISIBLE);
            // A null or empty name puts a dash in the circle, which keeps substring from failing
            // on an empty string.
            if (selectedAddress.getName() != null && !selectedAddress.getName().isEmpty()) {
                ((TextView) view.findViewById(R.id.clientInfoCircleText)).setText(selectedAddress.getName().substring(0, 1).toUpperCase());
            } else {
                ((TextView) view.findViewById(R.id.clientInfoCircleText)).setText("-");
            }
        }

        //Set web
        TextView web = view.findViewById(R.id.addressInfoWeb);
        // Web, phone extension and comments are checked for null as well as empty before display.
        if (selectedAddress.getWeb() != null && !selectedAddress.getWeb().isEmpty()) {
            web.setText(selectedAddress.getWeb());
        } else {
            web.setText("-");
        }
        TextView phoneExtension = view.findViewById(R.id.addressInfoPhoneExt);
        if (selectedAddress.getPhoneExtension() != null && !selectedAddress.getPhoneExtension().isEmpty()) {
            phoneExtension.setText(selectedAddress.getPhoneExtension());
        } else {
            phoneExtension.setText("-");
        }
        //Set comments
        TextView comments = view.findViewById(R.id.addressInfoComments);
        if (selectedAddress.getComments() != null && !selectedAddress.getComments().isEmpty()) {
            comments.setText(selectedAddress.getComments());
        } else {
            comments.setText("-");
        }
        //Prepare extraButtons info
        if (!(selectedAddress.isDefault() || selectedAddress.isBilling() || selectedAddress.isSend() || selectedAddress.isChecked())) {
            view.findViewById(R.id.addressInfoExtraInfo).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.addressInfoExtraInfo).setVisibility(View.VISIBLE);
        }
        //Remove all views, and introduce again the rendered views
        ((GridLayout) view.findViewById(R.id.addressInfoExtraInfo)).removeAllViews();
        //Prepare main address layout
        if (selectedAddress.isDefault() && !this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_main_code),
                this.clientConfigurationType,
                this.clientTypeType, false)) {
            ((GridLayout) view.findViewById(R.id.addressInfoExtraInfo)).addView(this.mainAddressLayout);
        }
        //Prepare billing layout
        if (selectedAddress.isBilling() && !this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_billing_code),
                this.clientConfigurationType,
                this.clientTypeType, false)) {
            ((GridLayout) view.findViewById(R.id.addressInfoExtraInfo)).addView(this.billingLayout);
        }
        //Prepare send address layout
        if (selectedAddress.isSend() && !this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_send_code),
                this.clientConfigurationType,
                this.clientTypeType, false)) {
            ((GridLayout) view.findViewById(R.id.addressInfoExtraInfo)).addView(this.sendAddressLayout);
        }
        //Prepare checked address layout
        if (selectedAddress.isChecked() && !this.clientConfigurations.isFieldHidden(
                this.getString(R.string.address_checked_code),
                this.clientConfigurationType,
                this.clientTypeType, false)) {
            ((GridLayout) view.findViewById(R.id.addressInfoExtraInfo)).addView(this.checkedLayout);
        }
        //Check if has some children visible
        layoutChildrenAreVisible((ViewGroup) view.findViewById(R.id.addressInfoExtraInfo));
    }

    private void setCirclePhoto(ImageView view, String photo) {
        // Glide is tied to the activity's lifecycle, resolves the stored photo name through
        // MyActivity.getImagePath, and crops the image to a circle.
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(view);
    }

    //Sets a new address
    public void updateAddress(Address newAddress) {
        // The field is set before setSelectedAddress so that the asynchronous onMapReady sees the
        // new address. This relies on getView() and addressInfoEmpty, so it must only be called
        // after onCreateView has run.
        this.selectedAddress = newAddress;
        if (this.selectedAddress != null) {
            this.setSelectedAddress(this.getView(), this.selectedAddress);
            this.addressInfoEmpty.setVisibility(View.GONE);
        } else {
            this.addressInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    //Set grid item
    private View setGridItem(String text, Drawable drawable, String tag) {
        // Inflated with a null root, so the item is not attached anywhere until setSelectedAddress
        // adds it to the grid. The tag goes on the inner gridInfoLayout, not on the returned root.
        @SuppressLint("InflateParams") LinearLayout view1 = (LinearLayout) LayoutInflater.from(myActivity).inflate(R.layout.grid_info_item, null);
        view1.findViewById(R.id.gridInfoLayout).setTag(tag);
        ((ImageView) view1.findViewById(R.id.gridInfoImage)).setImageDrawable(drawable);
        ((TextView) view1.findViewById(R.id.gridInfoText)).setText(text);
        return view1;
    }

    //Prepare all views depending of the configurations
    private void setViewsVisibilityClient(ViewGroup view) {
        //Prepare all views
        for (FieldConfiguration fieldConfiguration : this.clientConfigurations.getFieldConfigurations()) {
            // Each field configuration walks the whole view tree. The cost grows with the number
            // of configurations times the number of views.
            this.recursiveViewsVisibility(view, fieldConfiguration, this.clientTypeType);
        }
        //Once all are rendered as visible or hidden, proceed to get its parent and check if have some children visible or not
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoVisitHourLayout));
        // After the visibility pass, each row container is hidden when none of its children
        // remained visible. This keeps empty rows from taking up space.
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoTelephonesLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoTownStateLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoRegionCountryLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoPostalCodeMainAddressLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.addressInfoNumberFloorLayout));
        //Change weight of visible children when some of them are hidden
        try {
            // changeWeight throws on an unexpected child type. The catch prints the stack trace,
            // and any rows after the failing one in this block keep their original weights.
            changeWeight(view.findViewById(R.id.addressInfoVisitHourLayout));
            changeWeight(view.findViewById(R.id.addressInfoTelephonesLayout));
            changeWeight(view.findViewById(R.id.addressInfoTownStateLayout));
            changeWeight(view.findViewById(R.id.addressInfoRegionCountryLayout));
            changeWeight(view.findViewById(R.id.addressInfoPostalCodeMainAddressLayout));
            changeWeight(view.findViewById(R.id.addressInfoNumberFloorLayout));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A child with a String tag is treated as a field and is never descended into, even if it is a
     * ViewGroup; untagged ViewGroups are searched recursively. Codes match without regard to case.
     * When the configuration chosen by fieldConfigurationByType has an empty code, the view is
     * left untouched.
     */
    private void recursiveViewsVisibility(ViewGroup container, FieldConfiguration fieldConfiguration, int clientTypeType) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View element = container.getChildAt(i);
            if (element.getTag() instanceof String) {
                if (fieldConfiguration.getCode().equalsIgnoreCase((String) element.getTag())) {
                    FieldConfiguration fieldConfigurationSelected = this.clientConfigurations.fieldConfigurationByType(element, fieldConfiguration, clientTypeType);
                    if (!fieldConfigurationSelected.getCode().isEmpty()) {
                        this.setFieldConfiguration(element, fieldConfigurationSelected);
                    }
                }
            } else if (element instanceof ViewGroup) { //Have children
                this.recursiveViewsVisibility((ViewGroup) element, fieldConfiguration, clientTypeType);
            }
        }
    }

    /**
     * Visibility comes straight from isHiddenView. A non-empty label replaces the text of direct
     * children tagged with the label string, followed by a colon, so "Phone" becomes "Phone:".
     * Label views nested deeper are not reached.
     */
    private void setFieldConfiguration(View fieldView, FieldConfiguration fieldConfigurationSelected) {
        //First set view visible or gone based on hiddenView parameter
        fieldView.setVisibility(fieldConfigurationSelected.isHiddenView() ? View.GONE : View.VISIBLE);
        //Get the label and set it based on the label parameter
        if (!fieldConfigurationSelected.getLabel().isEmpty()) {
            if (fieldView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) fieldView).getChildCount(); i++) {
                    View fieldElement = ((ViewGroup) fieldView).getChildAt(i);
                    if (fieldElement.getTag() instanceof String) {
                        if (((String) fieldElement.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                            ((TextView) fieldElement).setText(fieldConfigurationSelected.getLabel() + ":");
                        }
                    }
                }
            }
        }
    }

    /**
     * The group stays visible as soon as one child is VISIBLE. INVISIBLE children count as not
     * visible, and a group with no children becomes GONE.
     */
    private void layoutChildrenAreVisible(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                viewGroup.setVisibility(View.VISIBLE);
                return;
            }
        }
        viewGroup.setVisibility(View.GONE);
    }

    /**
     * Weights change only when some but not all children are visible. Then the first child of each
     * visible child gets weight 0.333f, so with three children and two visible, both visible ones
     * get 0.333f. When all or none are visible, the row is left unchanged. Children must be
     * ViewGroups whose first child has LinearLayout params, or a ClassCastException reaches the
     * caller.
     */
    private void changeWeight(ViewGroup viewGroup) throws Exception {
        int visibleChildren = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE)
                visibleChildren++;
        }
        if (visibleChildren != 0 && visibleChildren < viewGroup.getChildCount()) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) viewGroup.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    ((LinearLayout.LayoutParams) child.getChildAt(0).getLayoutParams()).weight = 0.333f;
                }
            }
        }
    }

    //Google maps
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom controls are enabled and scroll gestures disabled, so the map can be zoomed but not
        // dragged.
        this.map = googleMap;
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setScrollGesturesEnabled(false);

        //Find address and set in the map
        if (this.selectedAddress.getLatLng() != null) {
            // Clearing removes the marker of a previous address when updateAddress triggers a new
            // map callback.
            this.map.clear();
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.selectedAddress.getLatLng(), 10), 2000, null);
            this.map.addMarker(new MarkerOptions()
                    .position(this.selectedAddress.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_client_marker_checked)));
        } else {
            this.map.clear();
            Location userLocation = this.myActivity.getLocation();
            if (userLocation != null) {
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 10), 2000, null);
                this.map.addMarker(new MarkerOptions()
                        .position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            }
        }
    }

    //Set action buttons actions
    private void setActionButtonsListeners(View parentView) {
        // Editing is gated by ClientObject.canBeEdited, and the click returns early when it
        // refuses. The field is read at click time, so after updateAddress the listener receives
        // the new address.
        parentView.findViewById(R.id.addressInfoEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClientObject.canBeEdited(myActivity, true)) {
                    return;
                }
                listener.editAddress(selectedAddress);
            }
        });
        parentView.findViewById(R.id.addressInfoSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting another address has no permission check and passes no address.
                listener.selectAddress();
            }
        });
        parentView.findViewById(R.id.addressInfoNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a new address is gated by ClientObject.canBeCreated, and the click
                // returns early when it refuses.
                if (!ClientObject.canBeCreated(getActivity(), true)) {
                    return;
                }
                listener.newAddress();
            }
        });
    }

    //Set xmlSkin
    private void setXmlSkinStyles(View containerView) {
        int mainColor;
        int normalColor;
        //If moduleProfileColor is set, apply it
        if (!this.xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            normalColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColor = this.getResources().getColor(R.color.client_main_color);
            normalColor = this.getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Text styles use the fixed client resource colour even when the skin provides its own
        // colour.
        this.myActivity.setTextViewStyles((ViewGroup) containerView, this.getResources().getColor(R.color.client_main_color));
        this.setSpecificXmlSkinFonts(containerView);

        /* Set backgrounds buttons */
        Drawable selectState = this.myActivity.setStateListDrawable(this.myActivity.createDrawableButton(normalColor, normalColor),
                this.myActivity.createDrawableButton(mainColor, mainColor),
                this.myActivity.createDrawableButton(mainColor, mainColor));
        // Each button gets its own state-list drawable. The first state is built from normalColor
        // and the other two from mainColor.
        containerView.findViewById(R.id.addressInfoSelect).setBackground(selectState);
        Drawable addState = this.myActivity.setStateListDrawable(this.myActivity.createDrawableButton(normalColor, normalColor),
                this.myActivity.createDrawableButton(mainColor, mainColor),
                this.myActivity.createDrawableButton(mainColor, mainColor));
        containerView.findViewById(R.id.addressInfoNew).setBackground(addState);

        /* Edit button */
        //Edit icons
        Drawable editNormal = this.getResources().getDrawable(R.drawable.ic_client_edit_normal);
        // All three edit states use the same icon. paintStateListDrawable tints every state with
        // mainColor.
        Drawable editActive = this.getResources().getDrawable(R.drawable.ic_client_edit_normal);
        Drawable editClicked = this.getResources().getDrawable(R.drawable.ic_client_edit_normal);
        this.myActivity.paintStateListDrawable(
                (ImageView) containerView.findViewById(R.id.addressInfoEdit),
                editNormal, editActive, editClicked,
                mainColor, mainColor, mainColor
        );
        //Extra layouts
        this.myActivity.paintIcon(((ImageView) this.mainAddressLayout.findViewById(R.id.gridInfoImage)).getDrawable(), mainColor);
        // These tint the drawables held by the badge image views. The badge views must already
        // exist, which holds because onCreateView builds them before styling.
        this.myActivity.paintIcon(((ImageView) this.billingLayout.findViewById(R.id.gridInfoImage)).getDrawable(), mainColor);
        this.myActivity.paintIcon(((ImageView) this.sendAddressLayout.findViewById(R.id.gridInfoImage)).getDrawable(), mainColor);
        this.myActivity.paintIcon(((ImageView) this.checkedLayout.findViewById(R.id.gridInfoImage)).getDrawable(), mainColor);
    }

    private void setSpecificXmlSkinFonts(View containerView) {
        //Most important info about address
        this.myActivity.setProfileLightFontFamily((TextView) containerView.findViewById(R.id.addressInfoName), "fonts/sf-ui-display-ultralight-webfont.ttf");
        // The name uses an ultra-light asset font and the summary line a bold one. Both are
        // applied through MyActivity helpers.
        this.myActivity.setProfileBoldFontFamily((TextView) containerView.findViewById(R.id.addressInfoAddressComplete), "fonts/sf-ui-display-bold-webfont.ttf");
    }

    /**
     * Implemented by the parent fragment or the host activity, as resolved in onAttach, and called
     * only from the three action buttons.
     */
    public interface AddressInfoFragmentListener {
        void selectAddress();
        void editAddress(Address address);
        void newAddress();
    }

}
