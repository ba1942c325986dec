/*
 * Edits a single Address through a form with an embedded Google map. Text watchers and toggle
 * listeners write every widget change into the shared activeAddress, and setActiveAddress copies
 * that address back into the widgets once the activity exists. Client configurations read from
 * shared preferences in onCreate decide field visibility, labels, required markers and input
 * types. Saving checks the view tree through ClientConfigurations and then hands the address to
 * the host listener. On the map, a background geocode derives coordinates from the typed street
 * when none are stored, while dragging or placing the marker runs an inverse geocode that rewrites
 * the address fields.
 */
package com.brasarex.library.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Country;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.ProgressDialogGeneralIndeterminate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for the photo picker, time picker, selection list and map it
 * creates. Its host, either the parent fragment or else the activity, must implement
 * IdentificationNewAddressFragmentListener, which onAttach enforces.
 */
public class IdentificationNewAddressFragment extends Fragment implements PickupPhotoFragment.PickupPhotoFragmentListener, TimePickerFragment.TimePickerFragmentListener, SelectionListFragment.SelectionListFragmentListener, OnMapReadyCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    private static final String LOG_TAG = "IdentificationNewAddressFr";
    private static final String CLIENT_CONFIGURATIONS_KEY = "clientConfigurationsKey";

    /**
     * Set in onAttach by casting the context. It supplies preferences, styling helpers, image
     * paths, the device location and view disabling, so every use assumes onAttach has already
     * run.
     */
    private MyActivity activity;
    /**
     * Taken from the parent fragment when one exists, otherwise from the activity. onCreate needs
     * it for the client type id, so it must be assigned before onCreate runs.
     */
    private IdentificationNewAddressFragmentListener listener;
    private View view;
    private Button cancelButton, saveButton, refreshGeoposition;
    /**
     * Forced to true in onCreateView. It selects between hiding the map layout and initialising
     * it, and it gates the marker hint toasts.
     */
    private boolean showMap;
    private EditText addressFloorEditText, addressNumEditText, addressEmailEditText;
    private TextView visitStart, visitEnd;
    /**
     * The one Address object that all field watchers, toggles, time pickers, country selection and
     * both geocode tasks read and mutate. geocodeFinished reassigns it to the element the geocode
     * list held, which is this same object.
     */
    private Address activeAddress;
    private PickupPhotoFragment photoFragment;
    private SelectionListFragment selectionListFragment;
    private XMLSkin xmlSkin;
    private ClientConfigurations clientConfigurations;
    /**
     * clientTypeType is read from the listener in onCreate and passed to every configuration
     * lookup. profileColor and disabledColor stay 0 until setXmlSkinStyles assigns them, so any
     * styling that reads them must run after that method.
     */
    private int clientTypeType, profileColor, disabledColor;

    public IdentificationNewAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle, so the "address" key is present even when the
     * address passed in is null. In that case onCreateView reads null rather than creating a new
     * Address, and onActivityCreated then skips filling the form.
     */
    public static IdentificationNewAddressFragment newInstance(final XMLSkin xmlSkin, final Address address) {
        IdentificationNewAddressFragment fragment = new IdentificationNewAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the listener with the parent fragment taking priority over the activity. A host
     * that does not implement the interface fails here with a ClassCastException naming the host
     * class, before any other lifecycle callback can use the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if(getParentFragment() != null){
            if (!(getParentFragment() instanceof IdentificationNewAddressFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + IdentificationNewAddressFragmentListener.class.toString());
            }
            listener = (IdentificationNewAddressFragmentListener) getParentFragment();
        }else {
            if (!(context instanceof IdentificationNewAddressFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + IdentificationNewAddressFragmentListener.class.toString());
            }
            listener = (IdentificationNewAddressFragmentListener) context;
        }
    }

    /**
     * Loads the stored configuration JSON, falling back to "{}" when the key is missing so the
     * parser still gets an object. This also fetches the client type id that setConfigurations and
     * the visibility walk use, which is why onAttach must have set the listener first.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final String settingsStr = prefs.getString("settings_configurations", "{}");
        final Configurations settings = Configurations.parseConfigurations(settingsStr);
        this.clientConfigurations = settings.getClientConfigurations();
        clientTypeType = listener.getClientTypeTypeValueId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null) {
            // A view cached from an earlier onCreateView is detached from its old parent first. If
            // inflation then throws, that old view can be returned to the new container without
            // still belonging to the previous one.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.identification_addresses_fragment, container, false);
        } catch (InflateException e) {
            /* keep the existing view */
        }

        // Without arguments both xmlSkin and activeAddress stay unset. The later styling calls
        // read xmlSkin, so this fragment expects to be built through newInstance.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            if (bundle.containsKey("address"))
                activeAddress = (Address) bundle.getSerializable("address");
            else {
                LogCp.d(LOG_TAG, "No address - Creating a new one");
                activeAddress = new Address(false, true, false);
            }
        }
        else
            LogCp.w(LOG_TAG, "Entering Identification New Address Fragment without arguments!");

        // Saving is allowed when two checks both pass. An address whose isNotEmpty() is true needs
        // canBeEdited, and one whose isNotEmpty() is false needs canBeCreated. For example, a
        // freshly created address with isNotEmpty() false passes the first clause through the
        // negation and then depends only on canBeCreated. Otherwise a toast explains that editing
        // is disabled.
        saveButton = (Button) view.findViewById(R.id.clientIdentificationSaveButton);
        saveButton.setOnClickListener(v -> {
            AppUtils.hideSoftKeyboard(v, activity);
            if ((ClientObject.canBeEdited(activity,false) || !activeAddress.isNotEmpty())
                    && (ClientObject.canBeCreated(activity,false) || activeAddress.isNotEmpty())) {
                saveAddress(view);
            } else
                Toast.makeText(activity, activity.getString(R.string.disabled_edit_clients_message), Toast.LENGTH_LONG).show();
        });

        cancelButton = (Button) view.findViewById(R.id.clientIdentificationCancelButton);
        // Delegates to the host listener's cancelButton, not to this fragment's own cancelButton,
        // which only closes the selection list.
        cancelButton.setOnClickListener(v -> listener.cancelButton());

        refreshGeoposition = (Button) view.findViewById(R.id.refreshGeoposition);
        refreshGeoposition.setOnClickListener(v -> refreshGeopositionEvent());

        // These widgets are cached in fields because setConfigurations, setEditTextListeners,
        // setActiveAddress and fillAddressValues all reach them directly. The lookups must
        // therefore happen before those calls.
        addressNumEditText = (EditText) view.findViewById(R.id.addressNumEditText);
        addressFloorEditText = (EditText) view.findViewById(R.id.addressFloorEditText);
        addressEmailEditText = (EditText) view.findViewById(R.id.addressEmailEditText);
        visitStart = (TextView) view.findViewById(R.id.visitStartEditText);
        visitEnd = (TextView) view.findViewById(R.id.visitEndEditText);

        // With showMap true the else branch always runs. It fetches the map fragment from the
        // child fragment manager and casts it to CustomMapFragment, so the layout's addressMapView
        // must be that class.
        showMap = true;
        if(!showMap) //don't show Map fragment
            view.findViewById(R.id.mapLayout).setVisibility(View.GONE);
        else {
            mapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.addressMapView);
            initMap(view);
        }

        // Order matters here. Configuration retags views and may append required markers before
        // listeners are attached. setXmlSkinStyles computes profileColor and disabledColor before
        // its nested button, toggle and edit text styling reads them.
        setConfigurations(view);
        setEditTextListeners(view);
        setPhotoListener(view);
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The form is filled only after onCreateView has attached the text watchers. Each setText
        // in setActiveAddress therefore fires a watcher that writes the same value, trimmed, back
        // into activeAddress.
        super.onActivityCreated(savedInstanceState);
        if(getView()!=null && activeAddress!=null)
            setActiveAddress(getView());
    }

    /**
     * The number and email input types are switched on only when the configuration says so for
     * this client type. The floor field's maximum length comes from the configuration, with the
     * integer resource address_floor_max_size as the default.
     */
    private void setConfigurations(View view){
        setViewsVisibilityClient((ViewGroup) view);

        if(clientConfigurations.isNumberField(getString(R.string.address_num_code), clientTypeType, activity.getString(R.string.address_num_format)))
            addressNumEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        final int addressFloorMaxSize = clientConfigurations.getMaxSizeField(getString(R.string.address_floor_code), clientTypeType, activity.getResources().getInteger(R.integer.address_floor_max_size));
        Configurations.setMaxSizeField(addressFloorEditText, addressFloorMaxSize);

        if(clientConfigurations.isEmailField(getString(R.string.address_email_code),clientTypeType, activity.getString(R.string.email_format_code)))
            addressEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * When field configurations exist, the alias input is tagged with the "value" string so the
     * required-field retagging can find it. Each configuration is then matched against the whole
     * tree. With no configurations, only the alias label gets the required asterisk.
     */
    private void setViewsVisibilityClient(ViewGroup view){
        final TextView titleTextView;
        if(!clientConfigurations.getFieldConfigurations().isEmpty()){
            view.findViewById(R.id.addressAliasEditText).setTag(getString(R.string.value));
            for (FieldConfiguration fieldConfig : clientConfigurations.getFieldConfigurations())
                recursiveViewsVisibility(view, fieldConfig, clientTypeType);
        }else {
            titleTextView = (TextView) view.findViewById(R.id.addressAliasText);
            setRequiredVisualization(titleTextView);
        }
    }
    /**
     * Walks the tree depth first, matching each string tag against the configuration code ignoring
     * case. A view that carries a string tag is never descended into, even when it is a ViewGroup,
     * so nested tagged views under a tagged container are not matched. A configuration whose
     * resolved code is empty means there is nothing for this type, and the view is left unchanged.
     */
    private void recursiveViewsVisibility(ViewGroup parentView, FieldConfiguration fieldConfiguration, int type){
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View viewItem = parentView.getChildAt(i);
            if(viewItem.getTag() instanceof String){
                if(fieldConfiguration.getCode().equalsIgnoreCase((String) viewItem.getTag())){
                    FieldConfiguration fieldConf = clientConfigurations.fieldConfigurationByType(viewItem, fieldConfiguration, type);
                    if(!fieldConf.getCode().isEmpty())
                        setFieldConfiguration(viewItem, fieldConf);
                }
            }else if(viewItem instanceof ViewGroup){
                recursiveViewsVisibility((ViewGroup)viewItem, fieldConfiguration, type);
            }
        }
    }

    /**
     * Hidden fields become GONE and skip everything else. Only the direct children of a field
     * container are inspected. A child tagged "label" receives the configured label when one is
     * set. For required fields, a child tagged "value" is retagged "value_required" and the label
     * child gets the asterisk, so that tag is the only mark of a required input left in the view
     * tree.
     */
    private void setFieldConfiguration(View viewItem, FieldConfiguration fieldConfiguration) {
        viewItem.setVisibility(fieldConfiguration.isHiddenEdit() == false ? View.VISIBLE : View.GONE);
        if (!fieldConfiguration.isHiddenEdit()){
            if(!fieldConfiguration.getLabel().isEmpty() && viewItem instanceof ViewGroup){
                for(int i=0; i < ((ViewGroup) viewItem).getChildCount(); i++){
                    final View viewValue = ((ViewGroup)viewItem).getChildAt(i);
                    // The tag comparison uses the localised string resource for "label", so the
                    // layout tags and the resource must agree, ignoring case.
                    if(viewValue.getTag() instanceof String && ((String) viewValue.getTag()).equalsIgnoreCase(getString(R.string.label))){
                        final TextView textView = (TextView) viewValue;
                        textView.setText(fieldConfiguration.getLabel());
                    }
                }
            }
            if(fieldConfiguration.isRequired() && viewItem instanceof ViewGroup){
                for(int i=0; i < ((ViewGroup) viewItem).getChildCount(); i++){
                    final View viewValue1 = ((ViewGroup)viewItem).getChildAt(i);
                    if(viewValue1.getTag() instanceof String && ((String) viewValue1.getTag()).equalsIgnoreCase(getString(R.string.value)))
                        viewValue1.setTag(getString(R.string.value_required));
                    if(viewValue1.getTag() instanceof String && ((String) viewValue1.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                        setRequiredVisualization((TextView) viewValue1);
                    }
                }
            }
        }
    }

    private void setPhotoListener(View view){
        ImageView imageView = (ImageView) view.findViewById(R.id.identificationAddressImage);
        imageView.setOnClickListener(view1 -> showPickupPhotoFragment());
    }
    /**
     * The dialog instance is kept so that permissionGranted can forward permission results to it
     * while it is visible. It is shown in the child fragment manager, so its callbacks arrive
     * through this fragment's listener methods.
     */
    private void showPickupPhotoFragment(){
        photoFragment = PickupPhotoFragment.newInstance(xmlSkin, activeAddress, 0);
        photoFragment.show(getChildFragmentManager().beginTransaction(), "pickupPhotoFragment");
    }

    /**
     * Every watcher copies the trimmed text into activeAddress on each change, including changes
     * made by setText. Typing "  Home " therefore stores "Home" while the field still shows the
     * spaces.
     */
    private void setEditTextListeners(View view){
        EditText aliasEditText = (EditText) view.findViewById(R.id.addressAliasEditText);
        aliasEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setName(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The chosen country comes back through selectObject, and the list contents arrive later
        // through getListElements and setCountryList.
        view.findViewById(R.id.addressCountryText).setOnClickListener(view12 -> {
            // The type passed here must match the type checked in getListElements, which
            // fetches countries for it.
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeAddress, SelectionListFragment.TYPE_ADDRESS_COUNTRY, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        EditText regionEditText = (EditText) view.findViewById(R.id.addressRegionText);
        regionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setRegion(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText stateEditText = (EditText) view.findViewById(R.id.addressStateText);
        stateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setState(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText cityEditText = (EditText) view.findViewById(R.id.addressCityText);
        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setCity(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText addressEditText = (EditText) view.findViewById(R.id.addressEditText);
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setAddress(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText cpEditText = (EditText) view.findViewById(R.id.addressPostalCodeEditText);
        // The postal code field's length limit is taken from Address.postalCodeLength for this
        // activity before the watcher is attached.
        Configurations.setMaxSizeField(cpEditText, Address.postalCodeLength(activity));
        cpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setCp(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText phoneEditText = (EditText) view.findViewById(R.id.addressPhoneEditText);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setPhone(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText faxEditText = (EditText) view.findViewById(R.id.addressFaxEditText);
        faxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setFax(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText mobileEditText = (EditText) view.findViewById(R.id.addressMobileEditText);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setMobilePhone(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText emailEditText = (EditText) view.findViewById(R.id.addressEmailEditText);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setEmail(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText webEditText = (EditText) view.findViewById(R.id.addressWebEditText);
        webEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setWeb(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText phoneExtEditText = (EditText) view.findViewById(R.id.addressPhoneExtEditText);
        phoneExtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setPhoneExtension(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText commentLogisticEditText = (EditText) view.findViewById(R.id.addressCommentsEditText);
        commentLogisticEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setComments(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        EditText geopositionEditText = (EditText) view.findViewById(R.id.addressGeopositionEditText);
        geopositionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setGeoposition((s.toString().trim()));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        addressNumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setAddressNum(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        addressFloorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeAddress.setFloorLevel(s.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Each toggle writes straight into its matching boolean on activeAddress. setActiveAddress
        // later calls setChecked, which also fires these listeners with the stored values.
        ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.mainToggleButton);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> activeAddress.setDefault(isChecked));
        toggleButton = (ToggleButton)view.findViewById(R.id.billingToggleButton);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> activeAddress.setBilling(isChecked));
        toggleButton = (ToggleButton)view.findViewById(R.id.sendToggleButton);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> activeAddress.setSend(isChecked));
        toggleButton = (ToggleButton)view.findViewById(R.id.checkedToggleButton);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> activeAddress.setChecked(isChecked));
        toggleButton = (ToggleButton)view.findViewById(R.id.activeToggleButton);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> activeAddress.setActive(isChecked));

        // Both visit fields open the same picker and pass their own view id. updateTime uses that
        // id to decide which field and which timestamp to update.
        visitStart.setOnClickListener(view13 -> initTimePicker(view13.getId()));
        visitEnd.setOnClickListener(view13 -> initTimePicker(view13.getId()));
    }

    /**
     * Copies every stored value into its widget. This runs from onActivityCreated, after the
     * watchers exist, so each setText also writes the trimmed value back into activeAddress.
     */
    private void setActiveAddress(View view){
        EditText editText = (EditText) view.findViewById(R.id.addressAliasEditText);
        editText.setText(activeAddress.getName());
        addressEmailEditText.setText(activeAddress.getEmail());

        TextView countryText = (TextView) view.findViewById(R.id.addressCountryText);
        // Country is read through getCountry().getName(), so the address must always carry a
        // non-null Country.
        countryText.setText(activeAddress.getCountry().getName());

        editText = (EditText) view.findViewById(R.id.addressRegionText);
        editText.setText(activeAddress.getRegion());
        editText = (EditText) view.findViewById(R.id.addressStateText);
        editText.setText(activeAddress.getState());
        editText = (EditText) view.findViewById(R.id.addressFaxEditText);
        editText.setText(activeAddress.getFax());
        editText = (EditText) view.findViewById(R.id.addressPhoneEditText);
        editText.setText(activeAddress.getPhone());
        editText = (EditText) view.findViewById(R.id.addressMobileEditText);
        editText.setText(activeAddress.getMobilePhone());

        editText = (EditText) view.findViewById(R.id.addressCityText);
        editText.setText(activeAddress.getCity());
        editText = (EditText) view.findViewById(R.id.addressEditText);
        editText.setText(activeAddress.getAddress());
        editText = (EditText) view.findViewById(R.id.addressPostalCodeEditText);
        editText.setText(activeAddress.getCp());
        editText = (EditText) view.findViewById(R.id.addressWebEditText);
        editText.setText(activeAddress.getWeb());
        editText = (EditText) view.findViewById(R.id.addressPhoneExtEditText);
        editText.setText(activeAddress.getPhoneExtension());
        editText = (EditText) view.findViewById(R.id.addressCommentsEditText);
        editText.setText(activeAddress.getComments());
        editText = (EditText) view.findViewById(R.id.addressGeopositionEditText);
        editText.setText(activeAddress.getGeoposition());
        addressNumEditText.setText(activeAddress.getAddressNum());

        ImageView addressImage = (ImageView) view.findViewById(R.id.identificationAddressImage);
        // The image is loaded through Glide from the path that the activity resolves for the
        // stored photo name.
        setCirclePhoto(addressImage, activeAddress.getPhoto());

        ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.mainToggleButton);
        toggleButton.setChecked(activeAddress.isDefault());
        toggleButton = (ToggleButton)view.findViewById(R.id.billingToggleButton);
        toggleButton.setChecked(activeAddress.isBilling());
        toggleButton = (ToggleButton)view.findViewById(R.id.sendToggleButton);
        toggleButton.setChecked(activeAddress.isSend());
        toggleButton = (ToggleButton)view.findViewById(R.id.checkedToggleButton);
        toggleButton.setChecked(activeAddress.isChecked());
        toggleButton = (ToggleButton)view.findViewById(R.id.activeToggleButton);
        toggleButton.setChecked(activeAddress.isActive());

        // This is the exact negation of the save button's condition. When saving would be refused,
        // every view is disabled and only the cancel button is re-enabled, so the user can still
        // leave the form.
        if (!(ClientObject.canBeEdited(activity,false) || !activeAddress.isNotEmpty())
                 || !(ClientObject.canBeCreated(activity,false) || activeAddress.isNotEmpty())) {
            activity.disableAllViews((ViewGroup) view);
            cancelButton.setEnabled(true);
        }

        // A visit hour of 0 or less is treated as unset, which leaves the field's hint or its
        // previous text in place. Positive values are formatted with
        // AppUtils.timestampToStringTime.
        if(activeAddress.getVisitHourStart() > 0) {
            final TextView visitHourStart = (TextView) view.findViewById(R.id.visitStartEditText);
            visitHourStart.setText(AppUtils.timestampToStringTime(activeAddress.getVisitHourStart()));
        }
        if(activeAddress.getVisitHourEnd() > 0) {
            final TextView visitHourEnd = (TextView) view.findViewById(R.id.visitEndEditText);
            visitHourEnd.setText(AppUtils.timestampToStringTime(activeAddress.getVisitHourEnd()));
        }

        addressNumEditText.setText(activeAddress.getAddressNum());
        // The floor value is set last, after the disabling step. Its watcher writes it back into
        // activeAddress even when the views are disabled.
        addressFloorEditText.setText(activeAddress.getFloorLevel());
    }
    /**
     * Loads the resolved image path into the view with a circular crop, replacing any image shown
     * before.
     */
    private void setCirclePhoto(ImageView view, String photo){
        GlideApp.with(activity)
                .load(activity.getImagePath(photo))
                .circleCrop()
                .into(view);
    }

    /**
     * The listener receives the live activeAddress object only when the configuration check over
     * the whole view tree passes. Otherwise nothing is sent.
     */
    private void saveAddress(View view){
        LogCp.d(LOG_TAG,"Saving address");
        if(checkFields((ViewGroup) view)) {
            listener.saveAddressForm(activeAddress);
        }
    }

    /**
     * Delegates validation of the entire form tree to ClientConfigurations, which receives the
     * activity along with the views.
     */
    private boolean checkFields(ViewGroup view){
        return clientConfigurations.recursiveCheckFieldsView(view, activity);
    }

    /**
     * The picker receives a TIMESTAMP of 0 and the caller's view id, widened to long. The id comes
     * back through updateTime(String, long, long).
     */
    private void initTimePicker(Integer fieldId) {
        final Bundle args = new Bundle();
        args.putLong("TIMESTAMP", 0);
        args.putLong("fieldId", fieldId);

        final TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setArguments(args);
        newFragment.show(getChildFragmentManager(), "timePicker");
    }

    /**
     * Permission results are forwarded only while the photo dialog is showing. A result that
     * arrives when it is closed or was never opened is dropped.
     */
    public void permissionGranted(final String permission){
        if(photoFragment !=null && photoFragment.isVisible())
            photoFragment.permissionGranted(permission);
    }

    @Override
    public void closePickupPhotoFragment() {

    }

    /**
     * Reloads the image from whatever photo name activeAddress now holds. It uses getView()
     * without a check, so it assumes the view still exists when the photo dialog reports
     * completion.
     */
    @Override
    public void pickupPhotoDone() {
        LogCp.d(LOG_TAG,"Refreshing photo...");
        ImageView addressImage = (ImageView) getView().findViewById(R.id.identificationAddressImage);
        setCirclePhoto(addressImage, activeAddress.getPhoto());
    }

    @Override
    public void cancelTime() {

    }

    @Override
    public void updateTime(String time, long timestamp) {

    }
    /**
     * The long id is cast back to int and compared with both visit fields. For example, an id
     * equal to visitEnd's id stores the timestamp as the end hour and shows the formatted time. An
     * id that matches neither field is ignored.
     */
    @Override
    public void updateTime(String time, long timestamp, long fieldId) {
        if(visitStart.getId()==(int)fieldId){
            activeAddress.setVisitHourStart(timestamp);
            visitStart.setText(time);
        }else if(visitEnd.getId()==(int)fieldId){
            activeAddress.setVisitHourEnd(timestamp);
            visitEnd.setText(time);
        }
    }

    @Override
    public void newObject() {
    }
    @Override
    public void selectionListFragmentCreated() {

    }
    /**
     * Acts only while the selection dialog is added and this fragment has a view. The dialog is
     * dismissed for any object, but only a Country updates the address and the country label.
     */
    @Override
    public void selectObject(Object object) {
        if(selectionListFragment!=null && selectionListFragment.isAdded() && getView()!=null) {
            selectionListFragment.dismiss();
            if(object instanceof Country){
                activeAddress.setCountry((Country) object);
                final TextView countryText = (TextView) getView().findViewById(R.id.addressCountryText);
                countryText.setText(activeAddress.getCountry().getName());
            }
        }
    }
    /**
     * This is the selection list's cancel callback. It closes the dialog and leaves the chosen
     * country unchanged.
     */
    @Override
    public void cancelButton() {
        selectionListFragment.dismiss();
    }
    /**
     * Returns an empty list at once. For the country type, it asks the host to fetch countries,
     * and the real list reaches the open dialog later through setCountryList.
     */
    @Override
    public List<BrasaRexObject> getListElements(int type) {
        if(type == SelectionListFragment.TYPE_ADDRESS_COUNTRY){
            listener.getCountries();
        }
        return new ArrayList<>();
    }
    /**
     * Pushes the fetched countries into the selection dialog only while it is added. If the dialog
     * has already closed, the list is discarded.
     */
    public void setCountryList(List<BrasaRexObject> countries) {
        if(selectionListFragment!=null && selectionListFragment.isAdded()){
            selectionListFragment.updateCountryList(countries);
        }
    }

    /**
     * Google Maps methods
     */
    private GoogleMap map;
    /**
     * Holds the map fragment taken from the layout in onCreateView. initMap and its touch listener
     * rely on it.
     */
    private CustomMapFragment mapFragment;
    /**
     * addressMarker is the marker for the edited address, created in locateAddress and moved by
     * geocoding, clicks and drags. currentLocationMarker shows the device position and is created
     * once, then moved.
     */
    private Marker currentLocationMarker,addressMarker;
    private GeocodeAsyncTask geocode;
    private InverseGeocodeAsyncTask inverseGeocode;

    /**
     * Does nothing when Google Play services are unavailable, which leaves map null and skips the
     * touch listener. Otherwise it requests the map asynchronously, and every touch on the map
     * tells the enclosing ScrollView not to intercept, so map gestures are not taken over by
     * scrolling.
     */
    private void initMap(View view){
        if(!AppUtils.checkGooglePlayServices(activity))
            return;
        if(map == null) {
            //The Google Map Object has not been initialized & set up yet
            mapFragment.getMapAsync(this);
        }else{
            LogCp.d(LOG_TAG, "Map already initialized");
        }
        mapFragment.setListener(() -> ((ScrollView) view.findViewById(R.id.identificationAddressScroll))
                .requestDisallowInterceptTouchEvent(true));
    }
    /**
     * Wires the map in a fixed order. It clears old overlays, draws the device marker, registers
     * the drag, click and map-click listeners, drops any stale marker reference, and then places
     * the address marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.clear(); //Map cleaning
        initCurrentLocation();
        map.setOnMarkerDragListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        addressMarker = null;
        locateAddress();
    }
    /**
     * Treats exactly (0, 0), like a missing LatLng, as having no position. In that case the marker
     * is added hidden and not draggable, and a geocode of the typed address is started. Otherwise
     * the marker is shown, made draggable, and the camera zooms to level 10 over 2000 ms. The
     * marker icon reflects isChecked.
     */
    private void locateAddress(){
        LogCp.d(LOG_TAG, "Locating " + activeAddress.getAddress());
        LatLng latLong = activeAddress.getLatLng();
        if(latLong == null)
            latLong = new LatLng(0, 0);

        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(activeAddress.isChecked() ?
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_checked) :
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked));
        addressMarker = map.addMarker(new MarkerOptions().position(latLong).icon(markerIcon));
        addressMarker.setDraggable(false);

        if (latLong.latitude == 0 && latLong.longitude == 0) {
            LogCp.d(LOG_TAG, "latLong undefined - Setting marker invisible");
            addressMarker.setVisible(false);
            LogCp.d(LOG_TAG, "Performing geolocalization");
            List<Object> list = new ArrayList<>();
            list.add(activeAddress);
            performGeocode(list);
        } else {
            LogCp.d(LOG_TAG, "LatLong defined - Setting marker visible");
            addressMarker.setVisible(true);
            addressMarker.setDraggable(true);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(addressMarker.getPosition(), 10.0f), 2000, null);
            if(showMap) Toast.makeText(getActivity(), getString(R.string.move_address_marker), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called after a forward geocode. If the address matches the marker's position, the camera
     * simply recenters. A new non-zero position moves and reveals the marker, while a missing or
     * (0, 0) result hides it. In every case the marker becomes draggable, and a toast asks the
     * user either to place the marker by tapping or to move it.
     */
    public void localizeAddress(Address address) {
        if (address.isSamePosition((addressMarker.getPosition()))) {
            LogCp.d(LOG_TAG, "Localize - geoposition does not changed!");
            moveCameraTo(address, false);
        } else {
            LogCp.d(LOG_TAG, "Localize - geoposition changed!");
            LatLng latLong = address.getLatLng();
            if (latLong != null && (latLong.latitude != 0 || latLong.longitude != 0)) {
                LogCp.d(LOG_TAG, "Updating marker position...");
                addressMarker.setPosition(latLong);
                addressMarker.setVisible(true);
                moveCameraTo(address, false);
            } else {
                LogCp.d(LOG_TAG, "Localize - New position has no geolocalization");
                addressMarker.setVisible(false);
            }
        }
        editMarker(address);
        if (!addressMarker.isVisible() && showMap)
            Toast.makeText(getActivity(), R.string.place_address_marker, Toast.LENGTH_LONG).show();
        else if (showMap)
            Toast.makeText(getActivity(), R.string.move_address_marker, Toast.LENGTH_LONG).show();
    }

    /**
     * Only makes the address marker draggable. The address argument is not read.
     */
    public void editMarker(Address address) {
        LogCp.d(LOG_TAG, "Setting marker draggable...");
        addressMarker.setDraggable(true);
    }
    /**
     * Returns early while the marker sits at (0, 0), so a hidden or unlocated marker never moves
     * the camera. With fixedZoom false the camera pans and keeps the current zoom. With true it
     * zooms to level 10 over 2000 ms.
     */
    private void moveCameraTo(Address address, boolean fixedZoom) {
        if (addressMarker.getPosition().latitude == 0 && addressMarker.getPosition().longitude == 0)
            return;

        LogCp.d(LOG_TAG, "Zoom on item");
        if (!fixedZoom)
            map.animateCamera(CameraUpdateFactory.newLatLng(addressMarker.getPosition()));
        else
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(addressMarker.getPosition(), 10.0f), 2000, null);
    }

    /**
     * Starts the forward geocode on a background task. Its result comes back through
     * geocodeFinished on the UI thread.
     */
    private void performGeocode(List<Object> list){
        LogCp.d(LOG_TAG, "Starting geocode.");
        geocode = new GeocodeAsyncTask(getActivity(), list);
        geocode.execute();
    }
    /**
     * Handles only single-element lists. The element is the activeAddress that was queued, updated
     * in place, so the marker and camera follow whatever coordinates the task stored.
     */
    public void geocodeFinished(List<Object> list) {
        LogCp.d(LOG_TAG, "Geocode finished.");
        if(list.size() == 1) {
            activeAddress = (Address) list.get(0);
            localizeAddress(activeAddress);
        }
    }

    /**
     * Skips drawing when the map is not ready or the activity has no location yet. The device
     * marker then stays absent until this runs again.
     */
    private void initCurrentLocation(){
        if(map != null) {
            if (activity.getLocation() != null)
                locateCurrentLocationMarker();
        }
    }

    /**
     * Reuses the marker if it already exists, so repeated calls move a single marker. The marker
     * is anchored at its centre. The camera zooms to the device at level 10, and locateAddress may
     * then animate the camera again toward the address.
     */
    private void locateCurrentLocationMarker(){
        LatLng deviceLocation = new LatLng(activity.getLocation().getLatitude(), activity.getLocation().getLongitude());
        if(currentLocationMarker ==null){
            LogCp.d(LOG_TAG, "Creating current location marker: " + deviceLocation.toString());
            currentLocationMarker = map.addMarker(new MarkerOptions()
                    .position(deviceLocation)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            currentLocationMarker.setDraggable(false);
        }else {
            LogCp.d(LOG_TAG, "Updating current location marker: " + deviceLocation.toString());
            currentLocationMarker.setPosition(deviceLocation);
        }
        // For zooming automatically to the location of the marker
        LogCp.d(LOG_TAG, "Zoom on current location");
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(deviceLocation, 10.0f),2000, null);
    }

    /**
     * A tap places the marker only while it is hidden, meaning the address has no position yet.
     * Once the marker is visible, taps do nothing and the marker must be dragged. After placement,
     * the new position is stored and reverse geocoded.
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        LogCp.d(LOG_TAG, "Map clicked on " + latLng.latitude + ", " + latLng.longitude);
        if(!addressMarker.isVisible()){
            LogCp.d(LOG_TAG, "Setting marker on clicked map position");
            addressMarker.setPosition(latLng);
            addressMarker.setVisible(true);
            moveCameraTo(activeAddress, true);
            mapElementEdited(activeAddress, addressMarker.getPosition());
            Toast.makeText(getActivity(), getString(R.string.move_address_marker), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Ignores positions the address already holds. Otherwise it stores the position as "lat,lng"
     * text, so a drop at 40.5 and -3.7 gives "40.5,-3.7". It then calls setLatLng and runs an
     * inverse geocode that reads the address's latitude and longitude.
     */
    public void mapElementEdited(Address address, final LatLng latLng){
        LogCp.d(LOG_TAG, "Map Marker has been moved!");
        LogCp.d(LOG_TAG, latLng.toString());
        LogCp.d(LOG_TAG, address.getLatitude() + "," + address.getLongitude());
        if(address.isSamePosition(latLng))
            LogCp.d(LOG_TAG,"Position has not changed!");
        else{
            LogCp.d(LOG_TAG,"Saving new position & performing inverse geocode!");
            address.setGeoposition(String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude));
            address.setLatLng();
            performInverseGeocode();
        }
    }
    /**
     * Always reverse geocodes activeAddress, whichever address was passed to mapElementEdited.
     */
    protected void performInverseGeocode(){
        LogCp.d(LOG_TAG, "Starting inverse geocode.");
        inverseGeocode = new InverseGeocodeAsyncTask(getActivity(), activeAddress);
        inverseGeocode.execute();
    }
    /**
     * Refreshes the form only while the fragment still has a view. If the view is gone, the
     * address object still holds the new values.
     */
    private void inverseGeocodeFinished(){
        if(getView() != null)
            fillAddressValues(getView());
    }
    /**
     * Rewrites only the fields that a reverse geocode can change: street, number, floor, city,
     * postal code, country, geoposition, region and state. Each setText also triggers the matching
     * watcher.
     */
    private void fillAddressValues(View view){
        final TextView address = (TextView) view.findViewById(R.id.addressEditText);
        address.setText(activeAddress.getAddress());
        addressNumEditText.setText(activeAddress.getAddressNum());
        addressFloorEditText.setText(activeAddress.getFloorLevel());

        final TextView city = (TextView) view.findViewById(R.id.addressCityText);
        city.setText(activeAddress.getCity());
        final TextView cp = (TextView) view.findViewById(R.id.addressPostalCodeEditText);
        cp.setText(activeAddress.getCp());
        final TextView country = (TextView) view.findViewById(R.id.addressCountryText);
        country.setText(activeAddress.getCountry().getName());
        final TextView geoposition = (TextView) view.findViewById(R.id.addressGeopositionEditText);
        geoposition.setText(activeAddress.getGeoposition());
        final TextView region = (TextView) view.findViewById(R.id.addressRegionText);
        region.setText(activeAddress.getRegion());
        final TextView state = (TextView) view.findViewById(R.id.addressStateText);
        state.setText(activeAddress.getState());
    }

    /**
     * Returning false lets the map run its default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
    @Override
    public void onMarkerDragStart(Marker marker) {
        LogCp.d(LOG_TAG, "Drag element started on: " + addressMarker.getPosition().toString());
    }
    @Override
    public void onMarkerDrag(Marker marker) {

    }
    /**
     * After a drag, the camera recenters on the marker without changing zoom. The new position is
     * then saved and reverse geocoded if it differs from the stored one.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LogCp.d(LOG_TAG, "Drag element ended on: " + addressMarker.getPosition().toString());
        moveCameraTo(activeAddress, false);
        mapElementEdited(activeAddress, addressMarker.getPosition());
    }

    /**
     * addressGeocode only queries when getGeoposition() is empty, so the reset has to come before
     * queuing the address for a fresh lookup. The scroll to the bottom happens right after the
     * task starts, not after it finishes.
     */
    private void refreshGeopositionEvent(){
        AppUtils.hideSoftKeyboard(getView(), getActivity());
        activeAddress.resetGeopositionValues();
        List<Object> list = new ArrayList<>();
        list.add(activeAddress);
        performGeocode(list);
        ((ScrollView)getView().findViewById(R.id.identificationAddressScroll)).fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * The skin's profile colour, when it is non-empty, sets both the main colour and a derived
     * disabled colour. Otherwise both come from the client colour resources. General text views
     * always use the resource colour, whatever the skin says.
     */
    private void setXmlSkinStyles(final View view){
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));
        setButtonStyles(view);
    }
    /**
     * Save and refresh share one four-state background built from the profile colour. Cancel swaps
     * the fill of its first two states, so it looks filled where save looks outlined. Text colours
     * are swapped the same way. The skin's font is used when it is set, otherwise the bundled
     * regular font asset.
     */
    private void setButtonStyles(View view){
        saveButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        refreshGeoposition.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        cancelButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        saveButton.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        refreshGeoposition.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        cancelButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));

        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            activity.canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont(refreshGeoposition, xmlSkin.getModuleProfileFontFamily());
        }else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", activity);
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", activity);
            AppUtils.setFont(refreshGeoposition, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }

        ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.mainToggleButton);
        setToggleStyle(toggleButton);

        toggleButton = (ToggleButton)view.findViewById(R.id.billingToggleButton);
        setToggleStyle(toggleButton);

        toggleButton = (ToggleButton)view.findViewById(R.id.sendToggleButton);
        setToggleStyle(toggleButton);

        toggleButton = (ToggleButton)view.findViewById(R.id.checkedToggleButton);
        setToggleStyle(toggleButton);

        toggleButton = (ToggleButton)view.findViewById(R.id.activeToggleButton);
        // The active toggle alone uses the fixed active and inactive status colours instead of the
        // profile colour.
        setActiveToggleStyle(toggleButton);

        EditText editText = (EditText) view.findViewById(R.id.addressAliasEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressRegionText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressStateText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressCityText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressPostalCodeEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressPhoneEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressFaxEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressMobileEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressEmailEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressWebEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressPhoneExtEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressCommentsEditText);
        setEditTextStyle(editText);
        editText = (EditText) view.findViewById(R.id.addressGeopositionEditText);
        setEditTextStyle(editText);
        setEditTextStyle(addressNumEditText);
        setEditTextStyle(addressFloorEditText);

        // Each container gets three state backgrounds. paintStateParentEditText combines them with
        // the activation that setEditTextStyle toggles on focus.
        setParentStyle(view.findViewById(R.id.addressCommentsEditText));
        setParentStyle(view.findViewById(R.id.addressAliasLayout));
        setParentStyle(view.findViewById(R.id.addressCountryLayout));
        setParentStyle(view.findViewById(R.id.addressVisitStartLayout));
        setParentStyle(view.findViewById(R.id.addressVisitEndLayout));
        setParentStyle(view.findViewById(R.id.addressRegionLayout));
        setParentStyle(view.findViewById(R.id.addressStateLayout));
        setParentStyle(view.findViewById(R.id.addressCityLayout));
        setParentStyle(view.findViewById(R.id.addressAddressLayout));
        setParentStyle(view.findViewById(R.id.addressPostalCodeLayout));
        setParentStyle(view.findViewById(R.id.addressPhoneLayout));
        setParentStyle(view.findViewById(R.id.addressFaxLayout));
        setParentStyle(view.findViewById(R.id.addressMobileLayout));
        setParentStyle(view.findViewById(R.id.addressEmailLayout));
        setParentStyle(view.findViewById(R.id.addressWebLayout));
        setParentStyle(view.findViewById(R.id.addressPhoneExtLayout));
        setParentStyle(view.findViewById(R.id.addressGeopositionLayout));
        setParentStyle(view.findViewById(R.id.addressNumberLayout));
        setParentStyle(view.findViewById(R.id.addressFloorLayout));
    }
    /**
     * Builds neutral, profile-coloured and red stroked backgrounds on a transparent fill, then
     * hands them to the activity as active, normal and error states for the container.
     */
    private void setParentStyle(View view){
        final Drawable transparent = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color));
        final Drawable active = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                profileColor);
        final Drawable error = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red));

        activity.paintStateParentEditText(view, active, transparent, error);
    }
    private void setToggleStyle(ToggleButton view){
        activity.paintStateListDrawable(view, getResources().getDrawable(R.drawable.ic_toggle_on), getResources().getDrawable(R.drawable.ic_toggle_off), profileColor, disabledColor, profileColor);
    }
    private void setActiveToggleStyle(ToggleButton view){
        activity.paintStateListDrawable(view, getResources().getDrawable(R.drawable.ic_toggle_on), getResources().getDrawable(R.drawable.ic_toggle_off), getResources().getColor(R.color.status_active), disabledColor, getResources().getColor(R.color.status_inactive));
    }
    /**
     * Focus toggles the parent's activated state, so the parent background from setParentStyle
     * marks the focused field. The cast requires every styled EditText to sit directly inside a
     * ViewGroup.
     */
    private void setEditTextStyle(EditText view){
        view.setOnFocusChangeListener((v, hasFocus) -> ((ViewGroup)v.getParent()).setActivated(hasFocus));
        view.setHighlightColor(disabledColor);
        activity.setEditTextDrawablesColor(view, profileColor);
    }
    /**
     * Appends a space and a coloured asterisk to the label's current text, so "Alias" becomes
     * "Alias *". The colour comes from the skin when it is set, otherwise red. Calling it twice on
     * one label appends a second asterisk.
     */
    private void setRequiredVisualization(TextView textView){
        String stringText = textView.getText().toString();
        final Spannable spannableString = new SpannableString("*");
        final int color = !xmlSkin.getModuleProfileColor().isEmpty() ? activity.rgbaToColor(xmlSkin.getModuleProfileColor()) : Color.RED;
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stringText);
        textView.append(" ");
        textView.append(spannableString);
    }

    /**
     * Listener interfaces
     */
    public interface IdentificationNewAddressFragmentListener {
        /**
         * Called by the form's cancel button. It is separate from the selection list's
         * cancelButton, which this fragment handles itself.
         */
        void cancelButton();
        void saveAddressForm(Address address);
        /**
         * Requested by getListElements for the country list. This fragment updates the open
         * country dialog only through setCountryList.
         */
        void getCountries();
        /**
         * Read once in onCreate. It selects the per-type field configuration for every lookup.
         */
        int getClientTypeTypeValueId();
    }

    /**
     * Forward geocoding on a background thread for a list of Address objects. It shows a
     * cancelable progress dialog and always reports back through geocodeFinished.
     */
    private class GeocodeAsyncTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialogLoading;
        List<Object> toGeocode;
        Geocoder geocoder;

        public GeocodeAsyncTask(Context context, List<Object> toGeocode) {
            this.context = context;
            this.toGeocode = toGeocode;
            dialogLoading = new ProgressDialogGeneralIndeterminate(context, xmlSkin);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only while the outer activity is not finishing. This avoids
            // showing a window on an activity that is being torn down.
            if (dialogLoading != null && !activity.isFinishing()) {
                dialogLoading.setTitle(context.getString(R.string.loading));
                dialogLoading.setCancelable(true);
                dialogLoading.setMessage(context.getString(R.string.loading_geocode));
                dialogLoading.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Cancellation is checked once before the lookups begin. Without a connection, nothing
            // is geocoded, and the toast is posted to the UI thread because this method runs off
            // it, which also needs the context to be an Activity.
            if (AppUtils.checkConnectionWithoutToast(context)) {
                if (isCancelled()) {
                    return null;
                }
                geocoder = new Geocoder(context);
                addressesGeocode();
            } else {
                LogCp.d(LOG_TAG, "Geocode cancelled: No internet connection");
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.gps_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Always returns null. onPostExecute therefore calls geocodeFinished whether or not
            // coordinates were found, and localizeAddress then works with whatever the address
            // already held.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            geocodeFinished(toGeocode);
            if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing())
                dialogLoading.dismiss();
        }
        /**
         * On cancellation the activity is told its task has finished. geocodeFinished is not
         * called, and the dialog is left to the activity.
         */
        @Override
        protected void onCancelled(String result) {
            LogCp.w(LOG_TAG, "Async task geocode cancelled!");
            activity.setTaskFinished(true);
            super.onCancelled(result);
        }

        protected void addressesGeocode(){
            // Casts the raw list to a list of Address. A non-Address element fails with
            // ClassCastException only when the loop reaches it.
            for(Address address : (List<Address>)(List<?>) toGeocode){
                addressGeocode(address);
            }
        }
        /**
         * Skips null addresses and any address whose geoposition text is already set. Otherwise it
         * searches for "number street city country", for example "5 Main St Town Land". If every
         * part is empty the string is just three spaces, trims to empty, and no query is made.
         * Only the first match's latitude and longitude are stored.
         */
        private void addressGeocode(Address address){
            if(address == null) {
                LogCp.w(LOG_TAG, "NULL address; aborting geocode...");
                return;
            }

            if (address.getGeoposition().isEmpty()) {
                //Create a complete address string to geocode
                StringBuilder streetAddress = new StringBuilder();
                streetAddress.append(address.getAddressNum());
                streetAddress.append(" ");
                streetAddress.append(address.getAddress());
                streetAddress.append(" ");
                streetAddress.append(address.getCity());
                streetAddress.append(" ");
                streetAddress.append(address.getCountry().getName());

                String actualStreetAddress = streetAddress.toString();
                if(actualStreetAddress.trim().isEmpty()) {
                    LogCp.d(LOG_TAG, "Address to locate is empty");
                    return;
                }
                LogCp.d(LOG_TAG, "Searching by address: " + actualStreetAddress);
                try {
                    final List<android.location.Address> geocodedAddresses = geocoder.getFromLocationName(actualStreetAddress, 1);
                    if (geocodedAddresses != null && !geocodedAddresses.isEmpty()) {
                        address.setLatitude(geocodedAddresses.get(0).getLatitude());
                        address.setLongitude(geocodedAddresses.get(0).getLongitude());
                    } else
                        LogCp.d(LOG_TAG, "Address not found by geocode: " + actualStreetAddress);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogCp.d(LOG_TAG, "Problems loading geocoder" + e.getMessage());
                }
            } else {
                LogCp.d(LOG_TAG, "Geoposition already defined: " + address.getGeoposition());
            }
        }
    }
    /**
     * Reverse geocoding of one Address on a background thread, with a non-cancelable progress
     * dialog. Its integer result codes let onPostExecute tell success from a missing connection.
     */
    private class InverseGeocodeAsyncTask extends AsyncTask<String, String, Integer> {
        private final Integer INVERSE_GEOCODE_OK = 0;
        private final Integer INVERSE_GEOCODE_NO_CONNECTION = 1;
        private final Integer INVERSE_GEOCODE_CANCELLED = 2;

        Activity activity;
        ProgressDialog dialogLoading;
        Object toGeocode;
        Geocoder geocoder;

        public InverseGeocodeAsyncTask(Activity activity, Object toGeocode) {
            this.activity = activity;
            this.toGeocode = toGeocode;
            dialogLoading = new ProgressDialogGeneralIndeterminate(activity, xmlSkin);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogLoading != null && !activity.isFinishing()) {
                dialogLoading.setTitle(activity.getString(R.string.loading));
                dialogLoading.setCancelable(false);
                dialogLoading.setMessage(activity.getString(R.string.loading_geocode));
                dialogLoading.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Without a connection no lookup is made and code 1 is returned, so the toast is shown
            // later on the UI thread. Cancellation is checked only after the lookup, by which time
            // the address may already have been rewritten.
            if (AppUtils.checkConnectionWithoutToast(activity)) {
                geocoder = new Geocoder(activity);
                inverseGeocode();

                if (isCancelled())
                    return INVERSE_GEOCODE_CANCELLED;
                else
                    return INVERSE_GEOCODE_OK;
            } else {
                LogCp.w(LOG_TAG, "Inverse Geocode cancelled: No internet connection");
                return INVERSE_GEOCODE_NO_CONNECTION;
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            LogCp.w(LOG_TAG, "Async task inverse geocode cancelled!");
            super.onCancelled(result);
        }

        /**
         * When the task was cancelled, AsyncTask calls onCancelled instead of this method. In
         * practice this method therefore sees OK or NO_CONNECTION, and only OK refreshes the form.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result.equals(INVERSE_GEOCODE_NO_CONNECTION))
                Toast.makeText(activity, activity.getString(R.string.gps_no_internet_connection), Toast.LENGTH_SHORT).show();
            if (result.equals(INVERSE_GEOCODE_OK))
                inverseGeocodeFinished();
            if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing())
                dialogLoading.dismiss();
        }

        protected void inverseGeocode(){
            addressGeocode((Address) toGeocode);
        }

        /**
         * Uses the first result for the address's latitude and longitude. Street names equal to
         * "Unnamed Rd" are dropped. The feature name counts as the house number only when it is
         * neither that text, the street name nor the postal code, so a result whose feature name
         * is "Main St", the same as its street, leaves the number empty. Missing parts become
         * empty strings.
         */
        private void addressGeocode(Address address){
            if(address == null) {
                LogCp.w(LOG_TAG, "NULL address; aborting geocode...");
                return;
            }

            try {
                final List<android.location.Address> geocodedAddresses = geocoder.getFromLocation(address.getLatitude(), address.getLongitude(), 1);
                if (geocodedAddresses != null && !geocodedAddresses.isEmpty()) {
                    LogCp.d(LOG_TAG, "Address Name found by geocode");
                    LogCp.d(LOG_TAG, geocodedAddresses.get(0).toString());

                    LogCp.d(LOG_TAG, "Street: " + geocodedAddresses.get(0).getThoroughfare());
                    LogCp.d(LOG_TAG, "Num: " + geocodedAddresses.get(0).getFeatureName());
                    LogCp.d(LOG_TAG, "Locality: " + geocodedAddresses.get(0).getLocality());
                    LogCp.d(LOG_TAG, "CP: " + geocodedAddresses.get(0).getPostalCode());
                    LogCp.d(LOG_TAG, "Country Name: " + geocodedAddresses.get(0).getCountryName());
                    LogCp.d(LOG_TAG, "Country Code: " + geocodedAddresses.get(0).getCountryCode());
                    LogCp.d(LOG_TAG, "Admin area: " + geocodedAddresses.get(0).getAdminArea());
                    LogCp.d(LOG_TAG, "Sub admin area: " + geocodedAddresses.get(0).getSubAdminArea());

                    android.location.Address geocodedAddress = geocodedAddresses.get(0);

                    LogCp.d(LOG_TAG, "Parsing result...");
                    String streetAddress = "";
                    String numAddress = "";
                    String city = "";
                    String country = "";
                    String countryCode = "";
                    String subAdminArea = "";
                    String adminArea = "";
                    String cp = "";

                    //Thoroughfare is the street name.
                    if (geocodedAddress.getThoroughfare() != null && !geocodedAddress.getThoroughfare().equalsIgnoreCase("Unnamed Rd"))
                        streetAddress = geocodedAddress.getThoroughfare();

                    //This is the street number
                    if (geocodedAddress.getFeatureName() != null && !geocodedAddress.getFeatureName().equalsIgnoreCase("Unnamed Rd") && !geocodedAddress.getFeatureName().equals(geocodedAddress.getThoroughfare()) && !geocodedAddress.getFeatureName().equals(geocodedAddress.getPostalCode()))
                        numAddress = geocodedAddress.getFeatureName();

                    if (geocodedAddress.getLocality() != null)
                        city = geocodedAddress.getLocality();

                    if (geocodedAddress.getPostalCode() != null)
                        cp = geocodedAddress.getPostalCode();

                    if (geocodedAddress.getCountryName() != null)
                        country = geocodedAddress.getCountryName();

                    if (geocodedAddress.getCountryCode() != null)
                        countryCode = geocodedAddress.getCountryCode();

                    if (geocodedAddress.getSubAdminArea() != null)
                        subAdminArea = geocodedAddress.getSubAdminArea();

                    if (geocodedAddress.getAdminArea() != null)
                        adminArea = geocodedAddress.getAdminArea();

                    LogCp.d(LOG_TAG, "Setting values on Address Object");
                    address.setAddressValues(streetAddress, numAddress, city, cp, country, countryCode, adminArea, subAdminArea);
                } else {
                    LogCp.d(LOG_TAG, "Address NOT found by Inverse Geocode");
                    LogCp.d(LOG_TAG, "Clearing values on Task Object");
                    address.clearAddress();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                LogCp.e(LOG_TAG, "Problems loading geocoder", e1);
            }
        }
    }

    /**
     * A map fragment that lays a transparent full-size overlay on top of the map view. Touches
     * pass through it, but the registered listener is told about them first.
     */
    public static class CustomMapFragment extends SupportMapFragment {
        private OnTouchListener mListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View layout = super.onCreateView(inflater, parent, savedInstanceState);

            // The overlay is added last, so it sits above the map and sees every touch event
            // before the map does.
            TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
            frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((ViewGroup) layout).addView(frameLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            return layout;
        }

        /**
         * dispatchTouchEvent calls this listener without a null check, so it must be set before
         * the map receives a press or release.
         */
        public void setListener(OnTouchListener listener) {
            mListener = listener;
        }

        public class TouchableWrapper extends FrameLayout {
            public TouchableWrapper(Context context) {
                super(context);
            }

            /**
             * Only presses and releases notify the listener, not moves. The event is always passed
             * on to the normal dispatch, so the map keeps handling the gesture.
             */
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mListener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        mListener.onTouch();
                        break;
                }
                return super.dispatchTouchEvent(event);
            }
        }

        // Map touch listener interface
        public interface OnTouchListener {
            /**
             * Invoked on each press and release over the map. In this fragment it asks the
             * ScrollView not to intercept the gesture.
             */
            void onTouch();
        }
    }
}
