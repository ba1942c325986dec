package com.brasarex.library.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.azimolabs.maskformatter.MaskFormatter;
import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.AddressZone;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ContactRole;
import com.brasarex.library.model.ContactTitle;
import com.brasarex.library.model.Country;
import com.brasarex.library.model.Department;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.RoutesFilter;
import com.brasarex.library.model.UserGroup;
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

import nl.garvelink.iban.IBAN;

/**
 * Implementing every child dialog's listener here lets results from the selection list, time and
 * date pickers, distributor list and photo picker come back to this one object. The map callbacks
 * also land here, and all of them act on the shared fields client, contact, address and
 * addressBilling.
 */
public class NewClientAndAddressFragment extends DialogFragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        SelectionListFragment.SelectionListFragmentListener, TimePickerFragment.TimePickerFragmentListener,
        DatePickerFragment.DatePickerFragmentListener, DistributorListFragment.DistributorListFragmentListener,
        PickupPhotoFragment.PickupPhotoFragmentListener {
    /**
     * Contract with the host, which is the parent fragment when one exists and otherwise the
     * activity (see onAttach). The save chain only moves forward when the host answers the save
     * calls by calling clientSaved, addressSaved or contactSaved, and the route check goes on
     * through resultRouteChecker.
     */
    public interface NewClientAndAddressFragmentListener {
        /**
         * First step of saving a new client; the chain goes on only once the host calls
         * clientSaved with the stored client, which carries its id.
         */
        void saveClient(ClientObject client);

        /**
         * Called for the main address and again for the billing address when one is pending; each
         * call should be answered through addressSaved.
         */
        void saveAddress(Address address, long clientId);

        /**
         * Last save step, reached only when the contact name field is not blank; it should be
         * answered through contactSaved.
         */
        void saveContact(Contact contact, long clientId);

        /**
         * Told once the whole chain is done, with the client that holds any main address and main
         * contact set during the chain.
         */
        void saveFinished(ClientObject client);

        /**
         * Used only when checkRoute is true; the host's answer is expected through
         * resultRouteChecker.
         */
        void routeChecker(Address address);

        /**
         * Decides whether this fragment shows its own loadingSave overlay while saving.
         */
        boolean showSaveLoading();

        /**
         * Decides whether saveFinished hides the loadingSave overlay again.
         */
        boolean dismissSaveLoading();

        /**
         * Asked only for a new client (id 0) in onCreateView; the client types arrive later
         * through setClientTypes.
         */
        void getClientSegmentation();

        /**
         * This and the other get methods below are triggered from getListElements when a selection
         * list opens; their data comes back through the matching set or update method, which
         * passes it to the open list.
         */
        void getLanguageList();

        void getContactTitle();

        void getClientUserGroups();

        void getPaymentMethods();

        void getContactRoles();

        void getDepartments();

        void getCountries();

        void getAddressZones();

        void getClientPriceLists();

        void executeClientAsyncTask(Fragment fragment, String nameAsyncTask, boolean returnError, boolean isNewAsyncTask);
    }


    /**
     * Tag passed to every LogCp call in this class and its inner tasks.
     */
    private static final String LOG_TAG = "NewClientAndAddress";

    /**
     * Marks that no result is pending; languageTarget and photoTarget are set back to this once
     * their result has been handled.
     */
    private static final int TARGET_NONE = 0;
    /**
     * Used by languageTarget and photoTarget to send a result to the client.
     */
    private static final int TARGET_CLIENT = 1;
    /**
     * Used by languageTarget and photoTarget to send a result to the contact.
     */
    private static final int TARGET_CONTACT = 2;
    /**
     * Means the main address form; selectObject, updateTime and pickupPhotoDone send every other
     * value of addressTarget to the billing address.
     */
    private static final int TARGET_ADDRESS = 3;
    /**
     * Passed to the billing form's setup so its listeners store this value in addressTarget.
     */
    private static final int TARGET_ADDRESS_BILLING = 4;
    /**
     * Set from the context in onAttach; a context that is not a MyActivity fails there with
     * ClassCastException.
     */
    private MyActivity activity;
    /**
     * Chosen in onAttach: the parent fragment when there is one, otherwise the activity.
     */
    private NewClientAndAddressFragmentListener listener;
    /**
     * Null until onMapReady, and it stays null when Google Play Services is unavailable because
     * initMap then returns early.
     */
    private GoogleMap map;
    /**
     * Created in every onCreateView and placed into addressMapView through the child fragment
     * manager.
     */
    private SupportMapFragment mapFragment;
    /**
     * Set by a country, zone, route, visit time or address photo handler just before its dialog
     * opens, so that the result lands on the same Address whose form was tapped.
     */
    private int addressTarget;
    /**
     * Tells selectObject whether a chosen Language belongs to the client or the contact; it is
     * reset to TARGET_NONE after each language result.
     */
    private int languageTarget;
    /**
     * Id of the client type whose row was tapped last; it is also the view id of that row, so
     * clientTypeValueSelected can find the row again.
     */
    private int clientTypeIdTarget;
    /**
     * addressMarker is created in locateAddress and stands for the main address;
     * currentLocationMarker is created once from the activity location and then only moved.
     */
    private Marker addressMarker, currentLocationMarker;

    /**
     * Overlay shown while saving when the host agrees through showSaveLoading.
     */
    private RelativeLayout loadingSave;
    /**
     * Computed once in onCreate by setXmlSkinColors and used by all the style helpers at the end
     * of the class.
     */
    private int disabledColor, profileColor;
    /**
     * Taken in onAttach and used to inflate one row per client type in inflateSegmentationTypes.
     */
    private LayoutInflater mInflater;
    //Views for Client
    private EditText clientNameEditText;
    private EditText clientCodeEditText;
    private EditText clientAliasEditText;
    private EditText clientPhoneEditText;
    private EditText clientCommentsEditText;
    // contact data
    private EditText clientContactEditView;
    private EditText contactSurnameEditText;
    private EditText contactPhoneEditText;
    private EditText contactEmailEditText;
    private EditText contactDniEditText;
    private EditText contactAliasEditText;
    private ToggleButton contactMainToggleButton;
    private ToggleButton contactBillingToggleButton;
    private ToggleButton contactSalesToggleButton;
    private ToggleButton contactTechnicalToggleButton;
    private ToggleButton contactAdminToggleButton;
    //other fields
    private EditText clientPhone2EditText;
    private EditText clientCifEditText;
    private EditText clientRazonEditText;
    private ToggleButton clientDistributorToggleButton;
    private EditText clientEmailEditText;
    private EditText clientWebEditText;
    private EditText clientFaxEditText;
    private EditText clientAuxEditText;
    private EditText clientAux2EditText;
    private SeekBar clientScoreBar;
    // other contact fields
    private EditText contactFaxEditText;
    private EditText contactCommentsEditText;
    private EditText contactMobileEditText;
    private EditText contactPhoneExtEditText;
    private EditText contactCargoEditText;
    private EditText contactSkypeEditText;
    private EditText clientBankDataIban;
    private ViewGroup clientPaymentMethodLayout;
    //ADDRESS VARIABLES
    private LinearLayout addressForm;
    /**
     * Second copy of the address layout, bound to addressBilling; it is hidden while the main
     * address also serves as billing.
     */
    private LinearLayout addressAsBillingForm;

    /**
     * addressBilling is always created fresh in onCreate and is never read from the arguments;
     * address comes from the arguments or gets a default.
     */
    private Address addressBilling, address;
    /**
     * True while the billing form is in use and its address still has to be saved. addressSaved
     * clears it before asking for the billing save, so the next addressSaved call moves on to the
     * contact.
     */
    private boolean addressBillingToSave;
    /**
     * Receives the contact edits; it is saved only when the contact name field is not blank.
     */
    private Contact contact;
    /**
     * A client id of 0 means a new client, which changes the name field's visibility, the
     * segmentation setup and the first save step.
     */
    private ClientObject client;
    /**
     * Holds the one selection list currently open; the set and update forwarders and selectObject
     * only act while it is added.
     */
    private SelectionListFragment selectionListFragment;
    /**
     * Parsed in onCreate; every visibility, required, format and size lookup in this class goes
     * through it.
     */
    private ClientConfigurations clientConfigurations;
    /**
     * Id of the selected value of the client type that drives the configuration; it is passed to
     * every configuration lookup. It is set from defaults only when no client was passed in, and
     * refreshForm updates it.
     */
    private int clientTypeType;
    /**
     * Fragment tag shared by every selection list opened here.
     */
    private final static String SELECTION_LIST_FRAGMENT = "selectionListFragment";

    /**
     * Kept so that permissionGranted can forward a permission result to the photo picker while it
     * is visible.
     */
    private PickupPhotoFragment photoFragment;
    /**
     * Tells pickupPhotoDone which image to reload; TARGET_ADDRESS also relies on addressTarget to
     * choose the form.
     */
    private int photoTarget;

    /**
     * Argument keys shared by newInstance and onCreate; a changed key makes onCreate read null for
     * it.
     */
    private static final String INTENT_EXTRA_CLIENT = "client";
    private static final String INTENT_EXTRA_ADDRESS = "address";
    private static final String INTENT_EXTRA_CONTACT = "contact";
    private static final String INTENT_EXTRA_SHOW_MAP = "showMap";
    private static final String INTENT_EXTRA_SHOW_BOTTOM_BUTTONS = "showBottomButtons";

    private XMLSkin xmlSkin;
    /**
     * Set to "hiddenNew" in onCreate and passed to the configuration lookups, which matches the
     * isHiddenNew check in setFieldConfiguration.
     */
    private String clientConfigurationType;
    /**
     * getListElements returns a copy of this list for delivery routes and asks for routes while it
     * is empty.
     */
    private ArrayList<BrasaRexObject> routes;
    private boolean showMap;
    private boolean showBottomButtons;
    /**
     * Log message written each time the fragment dismisses itself because it is shown as a dialog.
     */
    private static final String BACK_FOR_DIALOG = "Back for dialog";
    /**
     * Kept so that cancelEvent can cancel a running forward geocode.
     */
    private GeocodeAsyncTask geocode;
    /**
     * Kept so that cancelEvent can cancel a running reverse geocode.
     */
    private InverseGeocodeAsyncTask inverseGeocode;
    /**
     * Set when the distributor list opens, and cleared by selectDistributor or cancelButton once
     * that list is dismissed.
     */
    private DistributorListFragment distributorListFragment;

    /**
     * Puts all inputs into the arguments bundle under the keys read back in onCreate. Passing null
     * for the client, address or contact makes onCreate build defaults; the two flags decide
     * whether the map and the bottom buttons are shown.
     */
    public static NewClientAndAddressFragment newInstance(XMLSkin xmlSkin, ClientObject client,
                                                          Address address,
                                                          Contact contact,
                                                          boolean showMap,
                                                          boolean showBottomButtons) {
        NewClientAndAddressFragment fragment = new NewClientAndAddressFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_CLIENT, client);
        args.putSerializable(INTENT_EXTRA_ADDRESS, address);
        args.putSerializable(INTENT_EXTRA_CONTACT, contact);
        args.putBoolean(INTENT_EXTRA_SHOW_MAP, showMap);
        args.putBoolean(INTENT_EXTRA_SHOW_BOTTOM_BUTTONS, showBottomButtons);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the listener before anything else runs, checking the parent fragment first and then
     * the context, and throws ClassCastException when the one checked does not implement it. The
     * defaults set here (map and bottom buttons shown, clientTypeType 0) are the values onCreate
     * falls back to when the arguments lack the flags.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof NewClientAndAddressFragment.NewClientAndAddressFragmentListener) {
                listener = (NewClientAndAddressFragment.NewClientAndAddressFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + NewClientAndAddressFragment.NewClientAndAddressFragmentListener.class.toString());
            }
        } else if (context instanceof NewClientAndAddressFragment.NewClientAndAddressFragmentListener) {
            listener = (NewClientAndAddressFragment.NewClientAndAddressFragmentListener) context;

        } else {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + NewClientAndAddressFragment.NewClientAndAddressFragmentListener.class.toString());
        }
        // These defaults are passed as fallbacks to getBoolean in onCreate, so a bundle without
        // the flags keeps both true.
        showMap = true;
        showBottomButtons = true;
        clientTypeType = 0;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Restores the model objects and creates a default for each missing one, then parses the
     * client configurations and the skin colors. When the arguments are missing, only the
     * configurations, the routes list, the billing address and the colors get set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            client = (ClientObject) args.getSerializable(INTENT_EXTRA_CLIENT);
            address = (Address) args.getSerializable(INTENT_EXTRA_ADDRESS);
            contact = (Contact) args.getSerializable(INTENT_EXTRA_CONTACT);
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // A new client takes its default values from the activity, and clientTypeType follows
            // the default client type value. An existing client keeps clientTypeType at 0.
            if (client == null) {
                LogCp.d(LOG_TAG, "Entering without client - creating it");
                client = new ClientObject();
                client.setDefaultValues(activity);
                clientTypeType = client.getSelectedClientTypeTypeValueId();
            }
            if (address == null) {
                LogCp.d(LOG_TAG, "Entering without address - creating it");
                // The default address copies the client's address-as-billing flag as its first
                // constructor argument, so the billing state stays the same between client and
                // address.
                address = new Address(client.isAddressAsBilling(), true, true);
            }
            if (contact == null) {
                LogCp.d(LOG_TAG, "Entering without contact - creating it");
                // The default contact is built with its first flag true and the other four false.
                contact = new Contact(true, false, false, false, false);
            }
            LogCp.d(LOG_TAG, "Entering with client: " + client.getName());

            showMap = args.getBoolean(INTENT_EXTRA_SHOW_MAP, showMap);
            showBottomButtons = args.getBoolean(INTENT_EXTRA_SHOW_BOTTOM_BUTTONS, showBottomButtons);
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
        }
        // Settings come from the "settings" preferences under "settings_configurations"; a missing
        // value parses as the empty JSON object "{}".
        clientConfigurations = Configurations.parseConfigurations(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).
                getString("settings_configurations", "{}")).getClientConfigurations();
        clientConfigurationType = "hiddenNew";
        routes = new ArrayList<>();
        // The billing address always starts empty with its first flag true, whatever address was
        // passed in.
        addressBilling = new Address(true, false, false);
        // This must run after the arguments are read because the colors come from xmlSkin.
        setXmlSkinColors();
    }

    /**
     * Builds the window used when the fragment is shown as a dialog: no title, a gray background
     * with alpha 20 out of 255 so it is almost transparent, and the keyboard hidden at start.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_client_and_address_fragment, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        // Touching outside the dialog cancels it, and no field values are saved.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * The setup steps here depend on their order. Views are bound first; configurations then set
     * input types and defaults before visibility is applied. Address forms are filled before the
     * listeners are attached, so filling does not trigger the model updates, and styling runs last
     * once every view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.new_client_and_address_fragment, container, false);
        loadingSave = v.findViewById(R.id.loadingSave);
        clientNameEditText = v.findViewById(R.id.clientNameEditText);
        clientCodeEditText = v.findViewById(R.id.clientCodeEditText);
        clientAliasEditText = v.findViewById(R.id.clientAliasEditText);
        clientPhoneEditText = v.findViewById(R.id.clientPhoneEditText);
        clientCommentsEditText = v.findViewById(R.id.clientCommentsEditText);
        clientContactEditView = v.findViewById(R.id.clientContactEditView);
        contactSurnameEditText = v.findViewById(R.id.contactSurnameEditText);
        contactPhoneEditText = v.findViewById(R.id.contactPhoneEditText);
        contactEmailEditText = v.findViewById(R.id.contactEmailEditText);
        contactDniEditText = v.findViewById(R.id.contactDniEditText);
        contactMainToggleButton = v.findViewById(R.id.contactMainToggleButton);
        contactBillingToggleButton = v.findViewById(R.id.contactBillingToggleButton);
        contactSalesToggleButton = v.findViewById(R.id.contactSalesToggleButton);
        contactTechnicalToggleButton = v.findViewById(R.id.contactTechnicalToggleButton);
        contactAdminToggleButton = v.findViewById(R.id.contactAdminToggleButton);
        clientPhone2EditText = v.findViewById(R.id.clientPhone2EditText);
        clientCifEditText = v.findViewById(R.id.clientCifEditText);
        clientRazonEditText = v.findViewById(R.id.clientRazonEditText);
        clientEmailEditText = v.findViewById(R.id.clientEmailEditText);
        clientWebEditText = v.findViewById(R.id.clientWebEditText);
        clientFaxEditText = v.findViewById(R.id.clientFaxEditText);
        clientAuxEditText = v.findViewById(R.id.clientAuxEditText);
        clientAux2EditText = v.findViewById(R.id.clientAux2EditText);
        clientScoreBar = v.findViewById(R.id.clientScoreBar);
        clientDistributorToggleButton = v.findViewById(R.id.clientDistributorToggleButton);
        contactFaxEditText = v.findViewById(R.id.contactFaxEditText);
        contactCommentsEditText = v.findViewById(R.id.contactCommentsEditText);
        contactCargoEditText = v.findViewById(R.id.contactCargoEditText);
        contactSkypeEditText = v.findViewById(R.id.contactSkypeEditText);
        contactMobileEditText = v.findViewById(R.id.contactMobileEditText);
        contactPhoneExtEditText = v.findViewById(R.id.contactPhoneExtEditText);
        clientPaymentMethodLayout = v.findViewById(R.id.clientPaymentMethodLayout);
        contactMainToggleButton = v.findViewById(R.id.contactMainToggleButton);
        contactBillingToggleButton = v.findViewById(R.id.contactBillingToggleButton);
        clientBankDataIban = v.findViewById(R.id.clientBankDataIbanEditText);
        contactAliasEditText = v.findViewById(R.id.contactAliasEditText);

        addressForm = v.findViewById(R.id.addressForm);
        addressAsBillingForm = v.findViewById(R.id.addressAsBillingForm);
        // Initialize & setup the map
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.addressMapView, mapFragment);
        fragmentTransaction.commit();
        initMap();

        // An existing client only gets a new address, so its name row is hidden.
        if (client.getId() != 0) {
            v.findViewById(R.id.clientNameLayout).setVisibility(View.GONE);
        }

        if (!showMap) {
            v.findViewById(R.id.mapLayout).setVisibility(View.GONE);
            v.findViewById(R.id.refreshLocalizationButton).setVisibility(View.GONE);
        }
        v.findViewById(R.id.bottomButtonsLayout).setVisibility(showBottomButtons ? View.VISIBLE : View.GONE);

        // A new client needs its client types from the host, and they come back through
        // setClientTypes. An existing client already has them, so its segmentation rows are built
        // at once.
        if (client.getId() == 0) {
            listener.getClientSegmentation();
        } else {
            initSegmentationLayout(v);
        }

        // Must come before setViewsVisibilityClient, because it sets the client defaults and the
        // input types that the visibility pass leaves alone.
        setConfigurations();

        setViewsVisibilityClient((ViewGroup) v);

        // Both address forms are filled and wired here, after the field configurations are
        // applied, so setAddressVisibility sees the final visibility of each row.
        initAddresses(v);

        fillClientValues(v);
        fillContactValues(v);
        //Set listeners
        setListeners(v);

        setXmlSkinStyles(v);

        return v;
    }

    /**
     * Section titles are updated once the view exists, because layoutChildrenAreVisible reads the
     * row visibilities set in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            setTitlesVisibility(getView());
        }
    }

    /**
     * Places or moves the current location marker each time the fragment resumes; this does
     * nothing until the map is ready.
     */
    @Override
    public void onResume() {
        super.onResume();

        initCurrentLocation();
    }

    /**
     * Dispatches clicks from the buttons wired in setListeners. The two contact toggles are
     * compared by their field ids because they are not fixed button ids in this switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refreshLocalizationButton) {
            refreshGeopositionEvent(v);
        } else if (id == R.id.currentPositionButton) {
            currentPositionEvent(v);
        } else if (id == R.id.saveButton) {
            saveAndExitEvent();
        } else if (id == R.id.cancelButton) {
            cancelEvent();
        } else if (id == R.id.addressMapSatelliteButton) {
            toggleSatelliteEvent(v);
        } else if (id == contactMainToggleButton.getId()) {
            toggleContactMain(v);
        } else if (id == contactBillingToggleButton.getId()) {
            toggleContactBilling(v);
        }
    }

    /**
     * Both forms share the same layout ids, so each is set up with its own Address object and
     * target. The label of the address-as-billing toggle is built from the two section names.
     */
    private void initAddresses(View v) {
        setAddress(addressForm, address, TARGET_ADDRESS);
        setAddress(addressAsBillingForm, addressBilling, TARGET_ADDRESS_BILLING);
        ((TextView) v.findViewById(R.id.addressAsBillingTextView)).
                setText(getString(R.string.address_as_billing,
                        getString(R.string.client_address_data), getString(R.string.client_address_billing_data)));
        setAddressAsBilling(v);
    }

    /**
     * Applies the client's address-as-billing flag only when that field is visible. When the flag
     * is true, the toggle is checked, the billing form is hidden, the main address becomes billing
     * and addressBillingToSave is false. When the field is hidden, no billing address is saved.
     */
    private void setAddressAsBilling(View v){
        if (!clientConfigurations.isFieldHidden(getString(R.string.address_as_billing_code),
                clientConfigurationType, clientTypeType, true)) {
            // Example: isAddressAsBilling false gives addressBillingToSave true, so checkFields
            // also validates the billing form and addressSaved asks for a second address save.
            addressBillingToSave = !client.isAddressAsBilling();
            ((ToggleButton) v.findViewById(R.id.addressAsBillingButton)).setChecked(client.isAddressAsBilling());
            addressAsBillingForm.setVisibility(client.isAddressAsBilling() ? View.GONE : View.VISIBLE);
            ((ToggleButton) addressForm.findViewById(R.id.billingToggleButton)).setChecked(client.isAddressAsBilling());
            address.setBilling(client.isAddressAsBilling());
        } else {
            addressBillingToSave = false;
        }
    }
    /**
     * Applies the billing state and address row visibility again after a client type change, since
     * the field configurations may have changed.
     */
    private void updateAddresses(View v) {
        setAddressAsBilling(v);
        setAddressVisibility(addressForm, TARGET_ADDRESS);
        setAddressVisibility(addressAsBillingForm, TARGET_ADDRESS_BILLING);
    }

    /**
     * Runs the full setup for one form: values first, then listeners, input configuration, route
     * and visit time pickers, row visibility and styles.
     */
    private void setAddress(View v, Address address, int target) {
        fillAddressValues(v, address, target);
        setAddressListeners(v, address, target);
        setAddressConfigurations(v);
        setAddressRoute(v, target);
        setAddressVisitTime(v, target);
        setAddressVisibility(v, target);
        setXmlSkinStylesAddress(v);
    }

    /**
     * Map buttons only belong to the main address form. Its address block is hidden when none of
     * its direct children is visible, and layoutChildrenAreVisible sets that block's visibility
     * too.
     */
    private void setAddressVisibility(View parent, int target) {
        parent.findViewById(R.id.mapButtonsLayout).setVisibility(target == TARGET_ADDRESS ? View.VISIBLE : View.GONE);
        if (target == TARGET_ADDRESS) {
            parent.findViewById(R.id.addressLayout).
                    setVisibility(layoutChildrenAreVisible((ViewGroup) parent.findViewById(R.id.addressLayout)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each listener captures the Address passed in, so edits in the billing form go to
     * addressBilling and never to address. Most watchers only write while their field has focus,
     * which keeps setText calls (for example the refill after reverse geocoding) from writing back
     * into the model.
     */
    private void setAddressListeners(View parent, Address address, int target) {
        ((EditText) parent.findViewById(R.id.addressAddressEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressAddressEditText).isFocused()) {
                    address.setAddress(s.toString().trim());
                    // When the address name field is hidden by configuration, the name follows the
                    // street text, so a name is still stored.
                    if(clientConfigurations.isFieldHidden(getString(R.string.address_name_code),
                            clientConfigurationType, clientTypeType, false)) {
                        address.setName(s.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // addressTarget is recorded before opening the country list, so selectObject writes the
        // country into the same form's Address.
        parent.findViewById(R.id.addressCountryEditText).setOnClickListener(v -> {
            addressTarget = target;
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, address,
                    SelectionListFragment.TYPE_ADDRESS_COUNTRY, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        // The photo picker opens only when getPermission returns false. photoTarget and
        // addressTarget tell pickupPhotoDone which image to refresh afterwards.
        parent.findViewById(R.id.addressImage).setOnClickListener(view -> {
            if (!activity.getPermission(Manifest.permission.CAMERA, 6004)) {
                photoTarget = TARGET_ADDRESS;
                addressTarget = target;
                showPickupPhotoFragment(address);
            }
        });
        ((EditText) parent.findViewById(R.id.addressNumEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressNumEditText).isFocused()) {
                    address.setAddressNum(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressFloorEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressFloorEditText).isFocused()) {
                    address.setFloorLevel(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressCityEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressCityEditText).isFocused()) {
                    address.setCity(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The postal code field is capped at the configured length; checkAddress later requires
        // exactly that length when it is non-zero.
        Configurations.setMaxSizeField(((EditText) parent.findViewById(R.id.addressCpEditText)), Address.postalCodeLength(activity));
        ((EditText) parent.findViewById(R.id.addressCpEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressCpEditText).isFocused()) {
                    address.setCp(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressNameEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressNameEditText).isFocused()) {
                    address.setName(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.phoneEditText).isFocused()) {
                    address.setPhone(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressEmailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressEmailEditText).isFocused()) {
                    address.setEmail(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressGeopositionEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressGeopositionEditText).isFocused()) {
                    address.setGeoposition(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressStateEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher writes on every change, focused or not, so filling the state field
                // in fillAddressValues also writes that value back into the Address.
                address.setState(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressFaxEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressFaxEditText).isFocused()) {
                    address.setFax(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressRegionEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressRegionEditText).isFocused()) {
                    address.setRegion(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressWebEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressWebEditText).isFocused()) {
                    address.setWeb(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressPhoneExtEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressPhoneExtEditText).isFocused()) {
                    address.setPhoneExtension(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) parent.findViewById(R.id.addressCommentsEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parent.findViewById(R.id.addressCommentsEditText).isFocused()) {
                    address.setComments(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((ToggleButton) parent.findViewById(R.id.addressActiveToggleButton)).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // isPressed separates a user tap from setChecked calls made while filling the
                    // form, so only taps change the model.
                    if (buttonView.isPressed()) {
                        address.setActive(isChecked);
                    }
                });

        // Click listeners run after the toggle has flipped, so each handler reads the new checked
        // state.
        parent.findViewById(R.id.billingToggleButton).setOnClickListener(v -> toggleBilling(v, address));
        parent.findViewById(R.id.sendToggleButton).setOnClickListener(v -> toggleSend(v, address));
        parent.findViewById(R.id.checkedToggleButton).setOnClickListener(v -> toggleChecked(v, address));
        parent.findViewById(R.id.mainToggleButton).setOnClickListener(v -> toggleMain(v, address));
    }

    /**
     * Start and end share one handler; the tapped view's id goes to the time picker and comes back
     * in updateTime to tell which hour was set.
     */
    private void setAddressVisitTime(View parent, int target) {
        parent.findViewById(R.id.visitEndEditText).setOnClickListener(w -> {
            addressTarget = target;
            initTimePicker(w.getId());
        });
        parent.findViewById(R.id.visitStartEditText).setOnClickListener(w -> {
            addressTarget = target;
            initTimePicker(w.getId());
        });
    }

    /**
     * With the DELIVERY_SCHEDULE module, a delivery route is required and so is a zone, unless the
     * activity allows delivery without a zone. Without the module the whole route and zone block
     * is hidden and checkAddress skips those checks.
     */
    private void setAddressRoute(View parent, int target) {
        if (activity.hasModule("DELIVERY_SCHEDULE")) {
            parent.findViewById(R.id.addressRouteZoneLayout).setVisibility(View.VISIBLE);
            setRequiredVisualization(parent.findViewById(R.id.addressDeliveryRouteTagTextView));
            if (!OrdersActivity.isDeliveryWithoutZone(activity)) {
                setRequiredVisualization(parent.findViewById(R.id.addressZoneTag));
            }
            initRouteLayout(parent, target);
        } else {
            parent.findViewById(R.id.addressRouteZoneLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Applies per-field input rules to one address form: a numeric keyboard for the street number
     * when it is configured as a number, a length cap on the floor field, and an email keyboard
     * for the address email.
     */
    private void setAddressConfigurations(View parent) {
        if (clientConfigurations.isNumberField(getString(R.string.address_num_code),
                clientTypeType, activity.getString(R.string.address_num_format))) {
            ((EditText) parent.findViewById(R.id.addressNumEditText)).setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The floor length comes from a resource default overridden by configuration; the result
        // is then passed as the default to a second lookup with the same code and type.
        int defaultMaxSizeFloorField = activity.getResources().getInteger(R.integer.address_floor_max_size);
        int maxSizeFloorField = clientConfigurations.getMaxSizeField(getString(R.string.address_floor_code),
                clientTypeType, defaultMaxSizeFloorField);
        Configurations.setMaxSizeField(((EditText) parent.findViewById(R.id.addressFloorEditText)),
                clientConfigurations.getMaxSizeField(getString(R.string.address_floor_code),
                        clientTypeType, maxSizeFloorField));
        if (clientConfigurations.isEmailField(getString(R.string.address_email_code),
                clientTypeType, activity.getString(R.string.email_format_code))) {
            ((EditText) parent.findViewById(R.id.addressEmailEditText)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Applies the client-level settings tied to clientTypeType. refreshForm calls it again when
     * the type changes; it sets default client values, the surname length cap, the email keyboards
     * and the read-only state of the payment method.
     */
    private void setConfigurations() {
        client.setDefaultValuesFromConfigurations(clientConfigurations, clientConfigurationType);

        int defaultMaxSizeName = activity.getResources().getInteger(R.integer.contact_surname_max_size);
        int maxSizeSurname = clientConfigurations.getMaxSizeField(getString(R.string.contact_surname_code),
                clientTypeType, defaultMaxSizeName);
        Configurations.setMaxSizeField(contactSurnameEditText, maxSizeSurname);

        if (clientConfigurations.isEmailField(getString(R.string.client_email_code),
                clientTypeType, activity.getString(R.string.email_format_code))) {
            clientEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (clientConfigurations.isEmailField(getString(R.string.contact_email_code),
                clientTypeType, activity.getString(R.string.email_format_code))) {
            contactEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        // A read-only payment method disables its text view and hides its arrow. The click
        // listener is still attached, but a disabled view does not deliver clicks.
        if (clientConfigurations.isReadOnly(getString(R.string.client_payment_method_code),
                clientTypeType, activity.getResources().getBoolean(R.bool.read_only_client_payment_method))) {
            clientPaymentMethodLayout.findViewById(R.id.clientPaymentMethodText).setEnabled(false);
            clientPaymentMethodLayout.findViewById(R.id.clientPaymentMethodArrow).setVisibility(View.GONE);
        }
    }

    /**
     * Prepares every field row and then applies each field configuration over the whole view tree.
     * When there are no configurations at all, only the client name and both address names are
     * marked required.
     */
    private void setViewsVisibilityClient(ViewGroup v) {
        initFields(v);
        if (!clientConfigurations.getFieldConfigurations().isEmpty()) {
            for (FieldConfiguration fieldC : clientConfigurations.getFieldConfigurations()) {
                recursiveViewsVisibility(v, fieldC, clientTypeType);
            }
        } else {
            // Without field configurations, client and address names are required
            initFieldRequired(clientNameEditText, v.findViewById(R.id.clientNameTextView));
            initFieldRequired(addressForm.findViewById(R.id.addressNameEditText),
                    addressForm.findViewById(R.id.addressNameTextView));
            initFieldRequired(addressAsBillingForm.findViewById(R.id.addressNameEditText),
                    addressAsBillingForm.findViewById(R.id.addressNameTextView));
        }
    }

    /**
     * Prepares the client, contact and both address sections in that order before the
     * configurations are matched against them.
     */
    private void initFields(ViewGroup v) {
        initClientFields(v);
        initContactFields(v);
        initAddressesFields(v);
    }

    /**
     * Each call passes ClientConfigurations.initField a row layout, a boolean, the value view, the
     * label view and the label's default text; rows without a value or label pass null and an
     * empty text.
     */
    private void initClientFields(ViewGroup v) {
        clientConfigurations.initField(activity, v.findViewById(R.id.clientPhotoLayout), false, null,
                null, "");
        clientConfigurations.initField(activity, v.findViewById(R.id.clientCodeLayout), false,
                clientCodeEditText, v.findViewById(R.id.clientCodeTextView), getString(R.string.code));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientNameLayout), true,
                clientNameEditText, v.findViewById(R.id.clientNameTextView), getString(R.string.client_name));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientAliasLayout), true,
                clientAliasEditText, v.findViewById(R.id.clientAliasTextView), getString(R.string.alias_client));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientPhoneLayout), true,
                clientPhoneEditText, v.findViewById(R.id.clientPhoneTextView), getString(R.string.client_phone));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientPhone2Layout), false,
                clientPhone2EditText, v.findViewById(R.id.clientPhone2TextView), getString(R.string.client_phone2));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientFaxLayout), false,
                clientFaxEditText, v.findViewById(R.id.clientFaxTextView), getString(R.string.client_fax));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientLanguageLayout), true,
                v.findViewById(R.id.clientLanguageText), v.findViewById(R.id.clientLanguageTextView), getString(R.string.language));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientGroupsLayout), false,
                v.findViewById(R.id.clientGroupsText), v.findViewById(R.id.clientGroupsTextView), getString(R.string.client_group));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientPaymentMethodLayout),
                true, v.findViewById(R.id.clientPaymentMethodText),
                v.findViewById(R.id.clientPaymentMethodTextView), getString(R.string.payment_method));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientPriceListLayout), false,
                v.findViewById(R.id.clientPriceListText),
                v.findViewById(R.id.clientPriceListTextView), getString(R.string.price_list));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientEmailLayout), false,
                clientEmailEditText, v.findViewById(R.id.clientEmailTextView), getString(R.string.email));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientWebLayout), false,
                clientWebEditText, v.findViewById(R.id.clientWebTextView), getString(R.string.web));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientScoreLayout), false,
                null, v.findViewById(R.id.clientScoreBarTextTitle), getString(R.string.score));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientDistributorLayout), false,
                null, null, "");
        clientConfigurations.initField(activity, v.findViewById(R.id.clientActiveLayout), false,
                null, v.findViewById(R.id.clientActiveTextView), getString(R.string.active));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientAuxLayout), false,
                clientAuxEditText, v.findViewById(R.id.clientAuxTextView), getString(R.string.client_aux));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientAux2Layout), false,
                clientAux2EditText, v.findViewById(R.id.clientAux2TextView), getString(R.string.client_aux2));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientCifLayout), false,
                clientCifEditText, v.findViewById(R.id.clientCifTextView), getString(R.string.fiscal_cif));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientRazonLayout), false,
                clientRazonEditText, v.findViewById(R.id.clientRazonTextView), getString(R.string.business_name));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientBankDataIbanLayout), false,
                clientBankDataIban, v.findViewById(R.id.clientBankDataIbanTextView), getString(R.string.iban));
        clientConfigurations.initField(activity, v.findViewById(R.id.clientCommentsLayout), true,
                clientCommentsEditText, v.findViewById(R.id.clientCommentsTextView), getString(R.string.comments_client));
    }

    /**
     * Same pattern as the client rows, for every contact field including title, role, language,
     * department and birth date.
     */
    private void initContactFields(ViewGroup v) {
        clientConfigurations.initField(activity, v.findViewById(R.id.contactPhotoLayout), false, null,
                null, "");
        clientConfigurations.initField(activity, v.findViewById(R.id.contactTitle), true,
                v.findViewById(R.id.contactTitleText), v.findViewById(R.id.contactTitleTextView), getString(R.string.contact_title));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactRoleLayout), false,
                v.findViewById(R.id.contactRoleText), v.findViewById(R.id.contactRoleTextView), getString(R.string.contact_role));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactNameLayout), true,
                clientContactEditView, v.findViewById(R.id.contactNameTextView), getString(R.string.contact_name));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactSurnameLayout), true,
                contactSurnameEditText, v.findViewById(R.id.contactSurnameTextView), getString(R.string.contact_surname));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactAliasLayout), false,
                contactAliasEditText, v.findViewById(R.id.contactAliasTextView), getString(R.string.contact_alias));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactDniLayout), false,
                contactDniEditText, v.findViewById(R.id.contactDniTextView), getString(R.string.contact_dni));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactPhoneExtLayout), false,
                contactPhoneExtEditText, v.findViewById(R.id.contactPhoneExtTextView), getString(R.string.contact_phone_ext));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactPhoneLayout), true,
                contactPhoneEditText, v.findViewById(R.id.contactPhoneTextView), getString(R.string.contact_phone));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactMobileLayout), false,
                contactMobileEditText, v.findViewById(R.id.contactMobileTextView), getString(R.string.contact_mobile));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactFaxLayout), false,
                contactFaxEditText, v.findViewById(R.id.contactFaxTextView), getString(R.string.fax));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactEmailLayout), true,
                contactEmailEditText, v.findViewById(R.id.contactEmailTextView), getString(R.string.contact_email));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactActiveLayout), false,
                null, v.findViewById(R.id.contactActiveTextView), getString(R.string.active));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactBirthDateLayout), true,
                v.findViewById(R.id.contactBirthDate), v.findViewById(R.id.contactBirthDateTextView), getString(R.string.contact_birth_date));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactLanguageLayout), false,
                v.findViewById(R.id.contactLanguageText),
                v.findViewById(R.id.contactLanguageTextView), getString(R.string.contact_language));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactDepartmentLayout), false,
                v.findViewById(R.id.contactDepartmentText), v.findViewById(R.id.contactDepartmentTextView), getString(R.string.contact_department));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactCargoLayout), false,
                contactCargoEditText, v.findViewById(R.id.contactCargoTextView), getString(R.string.contact_job_position));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactSkypeLayout), false,
                contactSkypeEditText, v.findViewById(R.id.contactSkypeTextView), getString(R.string.contact_skype));
        clientConfigurations.initField(activity, v.findViewById(R.id.contactCommentsLayout), false,
                contactCommentsEditText, v.findViewById(R.id.contactCommentsTextView), getString(R.string.contact_comments));
    }

    /**
     * The address-as-billing toggle row and the whole billing form are prepared as plain rows,
     * then each address form gets its field rows.
     */
    private void initAddressesFields(ViewGroup v) {
        clientConfigurations.initField(activity, v.findViewById(R.id.addressAsBillingLayout), false,
                null, null, "");
        clientConfigurations.initField(activity, v.findViewById(R.id.addressAsBillingForm), false,
                null, null, "");
        initAddressFields(addressForm);
        initAddressFields(addressAsBillingForm);
    }

    /**
     * Called once for each address form; the ids are the same in both forms because they come from
     * the same layout.
     */
    private void initAddressFields(ViewGroup v) {
        clientConfigurations.initField(activity, v.findViewById(R.id.addressPhotoLayout), false, null, null , "");
        clientConfigurations.initField(activity, v.findViewById(R.id.addressNameLayout), true,
                v.findViewById(R.id.addressNameEditText), v.findViewById(R.id.addressNameTextView), getString(R.string.alias_address));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressAddressLayout), true,
                v.findViewById(R.id.addressAddressEditText), v.findViewById(R.id.addressAddressTextView), getString(R.string.address));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressNumLayout), true,
                v.findViewById(R.id.addressNumEditText), v.findViewById(R.id.addressNumTextView), getString(R.string.address_number));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressFloorLayout), true,
                v.findViewById(R.id.addressFloorEditText), v.findViewById(R.id.addressFloorTextView), getString(R.string.address_floor_level));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressCityLayout), true,
                v.findViewById(R.id.addressCityEditText), v.findViewById(R.id.addressCityTextView), getString(R.string.city));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressCpLayout), true,
                v.findViewById(R.id.addressCpEditText), v.findViewById(R.id.addressCpTextView), getString(R.string.postal_code));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressStateLayout), false,
                v.findViewById(R.id.addressStateEditText), v.findViewById(R.id.addressStateTextView), getString(R.string.client_detail_state));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressRegionLayout), false,
                v.findViewById(R.id.addressRegionEditText), v.findViewById(R.id.addressRegionTextView), getString(R.string.client_detail_region));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressCountryLayout), true,
                v.findViewById(R.id.addressCountryEditText), v.findViewById(R.id.addressCountryTextView), getString(R.string.country));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressGeopositionLayout), false,
                v.findViewById(R.id.addressGeopositionEditText),
                v.findViewById(R.id.addressGeopositionTextView), getString(R.string.address_geoposition));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressPhoneExtLayout), false,
                v.findViewById(R.id.addressPhoneExtEditText), v.findViewById(R.id.addressPhoneExtTextView), getString(R.string.phone_ext));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressPhoneLayout), true,
                v.findViewById(R.id.phoneEditText), v.findViewById(R.id.addressPhoneTextView), getString(R.string.phone));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressFaxLayout), false,
                v.findViewById(R.id.addressFaxEditText), v.findViewById(R.id.addressFaxTextView), getString(R.string.fax));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressEmailLayout), true,
                v.findViewById(R.id.addressEmailEditText), v.findViewById(R.id.addressEmailTextView), getString(R.string.address_email));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressWebLayout), false,
                v.findViewById(R.id.addressWebEditText), v.findViewById(R.id.addressWebTextView), getString(R.string.address_web));
        clientConfigurations.initField(activity, v.findViewById(R.id.visitStartLayout), true,
                v.findViewById(R.id.visitStartEditText), v.findViewById(R.id.visitStartTextView), getString(R.string.visit_start));
        clientConfigurations.initField(activity, v.findViewById(R.id.visitEndLayout), true,
                v.findViewById(R.id.visitEndEditText), v.findViewById(R.id.visitEndTextView), getString(R.string.visit_end));
        clientConfigurations.initField(activity, v.findViewById(R.id.addressActiveLayout), false,
                null, v.findViewById(R.id.addressActiveTextView), getString(R.string.active));
        clientConfigurations.initField(activity, v.findViewById(R.id.mapButtonsLayout), true, null, null, "");
        clientConfigurations.initField(activity, v.findViewById(R.id.addressCommentsLayout), true,
                v.findViewById(R.id.addressCommentsEditText), v.findViewById(R.id.addressCommentsTextView), getString(R.string.comments_address));
        clientConfigurations.initField(activity, v.findViewById(R.id.mainAddressLayout), true, null,
                v.findViewById(R.id.addressMainTextView), getString(R.string.main_address));
        clientConfigurations.initField(activity, v.findViewById(R.id.billingAddressLayout), true, null,
                v.findViewById(R.id.addressBillingTextView), getString(R.string.billing_address));
        clientConfigurations.initField(activity, v.findViewById(R.id.sendAddressLayout), true, null,
                v.findViewById(R.id.addressSendTextView), getString(R.string.send_address));
        clientConfigurations.initField(activity, v.findViewById(R.id.checkedAddressLayout), true, null,
                v.findViewById(R.id.addressCheckedTextView), getString(R.string.checked_address));
    }

    /**
     * The value_required tag marks a value view as required, and setRequiredVisualization adds the
     * marker to its label.
     */
    private void initFieldRequired(View editText, View textView) {
        editText.setTag(getString(R.string.value_required));
        setRequiredVisualization(textView);
    }

    /**
     * Walks the tree depth first. A view whose tag is a String is checked against the field code
     * (ignoring case) and is not searched further, while untagged groups are searched.
     * fieldConfigurationByType picks the variant for the client type, and an empty code leaves the
     * row as it is.
     */
    private void recursiveViewsVisibility(ViewGroup v, FieldConfiguration fieldConfiguration, int clientTypeType) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child.getTag() instanceof String) {
                if (fieldConfiguration.getCode().equalsIgnoreCase((String) child.getTag())) {
                    FieldConfiguration fcType = clientConfigurations.fieldConfigurationByType(child, fieldConfiguration, clientTypeType);
                    if (!fcType.getCode().isEmpty()) {
                        setFieldConfiguration(child, fcType);
                    }
                }
            } else if (child instanceof ViewGroup) {
                recursiveViewsVisibility((ViewGroup) child, fieldConfiguration, clientTypeType);
            }
        }
    }

    /**
     * Applies one configuration to a matched row. A hidden row is simply set to GONE. A visible
     * row takes the configured label, if one is given, on each direct child tagged "label".
     * Required swaps the "value" tag to value_required and marks the label; not required swaps it
     * back.
     */
    private void setFieldConfiguration(View child, FieldConfiguration fc) {
        child.setVisibility(fc.isHiddenNew() ? View.GONE : View.VISIBLE);
        if (!fc.isHiddenNew()) {
            if (!fc.getLabel().isEmpty() && child instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                    View childComponent = ((ViewGroup) child).getChildAt(i);
                    if (childComponent.getTag() instanceof String && ((String) childComponent.getTag()).
                            equalsIgnoreCase(getString(R.string.label))) {
                        ((TextView) childComponent).setText(fc.getLabel());
                    }
                }
            }
            if (fc.isRequired()) {
                if (child instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                        View childComponent = ((ViewGroup) child).getChildAt(i);
                        if (childComponent.getTag() instanceof String && ((String) childComponent.getTag()).
                                equalsIgnoreCase(getString(R.string.value))) {
                            // Swapping the tag, rather than keeping a separate flag, is what
                            // records requiredness for the rest of this class.
                            childComponent.setTag(getString(R.string.value_required));
                        }
                        if (childComponent.getTag() instanceof String && ((String) childComponent.getTag()).
                                equalsIgnoreCase(getString(R.string.label))) {
                            setRequiredVisualization((TextView) childComponent);
                        }
                    }
                }
            } else {
                // Undoes a required mark left by an earlier type's configuration, so a refresh
                // after a type change can make a field optional again.
                if (child instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                        View childComponent = ((ViewGroup) child).getChildAt(i);
                        if (childComponent.getTag() instanceof String && ((String) childComponent.getTag()).
                                equalsIgnoreCase(getString(R.string.value_required))) {
                            childComponent.setTag(getString(R.string.value));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides each section title when none of the rows directly inside its section is visible; the
     * section layout itself is hidden as a side effect.
     */
    private void setTitlesVisibility(View v) {
        v.findViewById(R.id.clientTitleLayout).setVisibility(layoutChildrenAreVisible((ViewGroup) v.findViewById(R.id.clientLayout)) ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.contactTitleLayout).setVisibility(layoutChildrenAreVisible((ViewGroup) v.findViewById(R.id.contactLayout)) ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.clientFiscalTitleLayout).setVisibility(layoutChildrenAreVisible((ViewGroup) v.findViewById(R.id.clientFiscalLayout)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks only at direct children and returns at the first visible one. It also sets the group's
     * own visibility to match, so an empty group comes out GONE and false.
     */
    private boolean layoutChildrenAreVisible(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                group.setVisibility(View.VISIBLE);
                return true;
            }
        }
        group.setVisibility(View.GONE);
        return false;
    }

    /**
     * Wires every client and contact input to the model. Most watchers check focus first so that
     * programmatic setText does not write into the model. Contact name, surname and phone also
     * fill the client's name, alias or phone when those client fields are hidden.
     */
    private void setListeners(View v) {
        v.findViewById(R.id.refreshLocalizationButton).setOnClickListener(this);
        v.findViewById(R.id.currentPositionButton).setOnClickListener(this);
        v.findViewById(R.id.saveButton).setOnClickListener(this);
        v.findViewById(R.id.cancelButton).setOnClickListener(this);
        v.findViewById(R.id.addressMapSatelliteButton).setOnClickListener(this);
        contactMainToggleButton.setOnClickListener(this);
        contactBillingToggleButton.setOnClickListener(this);
        clientNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientNameEditText.isFocused()) {
                    client.setName(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientCodeEditText.isFocused()) {
                    client.setCode(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientAliasEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientAliasEditText.isFocused()) {
                    client.setAlias(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientPhoneEditText.isFocused()) {
                    client.setTlf(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientCommentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientCommentsEditText.isFocused()) {
                    client.setComments(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientPhone2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher has no focus check, so the second phone also changes whenever its
                // text is set from code.
                client.setTlf2(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientFaxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientFaxEditText.isFocused()) {
                    client.setFax(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientAuxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientAuxEditText.isFocused()) {
                    client.setAux(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientAux2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientAux2EditText.isFocused()) {
                    client.setAux2(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientCifEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                client.setCif(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clientRazonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                client.setBusinessName(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The mask formatter is itself a TextWatcher and reshapes the IBAN text to its pattern
        // while typing; checkFields reads the value from the field's text.
        MaskFormatter maskIbanEdit = new MaskFormatter("AA99 %%%% %%%% %%%% %%%% %%%% %%%% %%%%", clientBankDataIban);
        clientBankDataIban.addTextChangedListener(maskIbanEdit);
        clientContactEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the client name is hidden, it is built from the contact: name "Ana" with
                // surname "" gives "Ana", and with surname "Ruiz" gives "Ana Ruiz". The outer trim
                // removes the space when one part is empty.
                if (clientContactEditView.isFocused()) {
                    contact.setName(s.toString().trim());
                    if (clientConfigurations.isFieldHidden(getString(R.string.client_name_code),
                            clientConfigurationType, clientTypeType, false)) {
                        client.setName(
                                (s.toString().trim() + " " + contact.getSurname().trim())
                                        .trim());
                    }
                    // A hidden client alias takes the contact's first name only, not the surname.
                    if (clientConfigurations.isFieldHidden(getString(R.string.client_alias_code),
                            clientConfigurationType, clientTypeType, false)) {
                        client.setAlias(s.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactSurnameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactSurnameEditText.isFocused()) {
                    contact.setSurname(s.toString().trim());
                    // Keeps the derived client name in step when only the surname changes, using
                    // the name already stored in the contact.
                    if (clientConfigurations.isFieldHidden(getString(R.string.client_name_code),
                            clientConfigurationType, clientTypeType, false)) {
                        client.setName(
                                (contact.getName().trim() + " " + s.toString().trim())
                                        .trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactPhoneEditText.isFocused()) {
                    contact.setPhone(s.toString().trim());
                    // A hidden client phone takes the contact phone, so the client still gets a
                    // phone number.
                    if (clientConfigurations.isFieldHidden(getString(R.string.client_phone_code),
                            clientConfigurationType, clientTypeType, false)) {
                        client.setTlf(s.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactEmailEditText.isFocused()) {
                    contact.setEmail(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactMobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactMobileEditText.isFocused()) {
                    contact.setMobile(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactCargoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactCargoEditText.isFocused()) {
                    contact.setJobPosition(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactSkypeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactSkypeEditText.isFocused()) {
                    contact.setSkype(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactPhoneExtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactPhoneExtEditText.isFocused()) {
                    contact.setPhoneExtension(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactDniEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactDniEditText.isFocused()) {
                    contact.setDni(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // languageTarget separates this contact language list from the client language list, since
        // both return a Language to selectObject.
        v.findViewById(R.id.contactLanguageText).setOnClickListener(view -> {
            languageTarget = TARGET_CONTACT;
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, contact,
                    SelectionListFragment.TYPE_LANGUAGE, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.contactDepartmentText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, contact,
                    SelectionListFragment.TYPE_CONTACT_DEPARTMENT, -1,
                    false, true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        // The row and its button both open the same date picker; the date comes back through
        // updateDate.
        v.findViewById(R.id.contactBirthDateLayout).setOnClickListener(view -> openDatePickerFragment());
        v.findViewById(R.id.contactBirthDateButton).setOnClickListener(view -> openDatePickerFragment());
        v.findViewById(R.id.contactRoleText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, contact,
                    SelectionListFragment.TYPE_CONTACT_ROLE, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.contactTitleText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(
                    xmlSkin,
                    contact,
                    SelectionListFragment.TYPE_CONTACT_TITLE,
                    -1,
                    false,
                    true,
                    true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.clientLanguageText).setOnClickListener(view -> {
            languageTarget = TARGET_CLIENT;
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, client,
                    SelectionListFragment.TYPE_LANGUAGE, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.clientGroupsText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, client,
                    SelectionListFragment.TYPE_USER_GROUP, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.clientPaymentMethodText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, client,
                    SelectionListFragment.TYPE_PAYMENT_METHOD, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        v.findViewById(R.id.clientPriceListText).setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, client,
                    SelectionListFragment.TYPE_CLIENT_PRICE_LISTS, -1, false,
                    true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });

        clientPhone2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientPhone2EditText.isFocused()) {
                    client.setTlf2(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientCifEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientCifEditText.isFocused()) {
                    client.setCif(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientRazonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientRazonEditText.isFocused()) {
                    client.setBusinessName(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientEmailEditText.isFocused()) {
                    client.setEmail(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clientWebEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clientWebEditText.isFocused()) {
                    client.setHtml(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A score of -1 means no score: the bar starts at 0 and the value text stays empty
        clientScoreBar.incrementProgressBy(1);
        // Setting the progress here happens before the change listener is attached, so a client
        // score of -1 stays -1 until the user moves the bar.
        clientScoreBar.setProgress((client.getScore() == -1 ?
                0 : client.getScore()));
        ((TextView) v.findViewById(R.id.clientScoreBarValue)).
                setText(String.valueOf((client.getScore() == -1 ?
                        "" : client.getScore())));
        // Once attached, any progress change, by the user or from code, writes the score into the
        // client and shows it.
        clientScoreBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                client.setScore(progress);
                ((TextView) v.findViewById(R.id.clientScoreBarValue)).setText(String.valueOf(progress));
            }
        });
        contactAliasEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactAliasEditText.isFocused()) {
                    contact.setAlias(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactCommentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactCommentsEditText.isFocused()) {
                    contact.setComments(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactFaxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactFaxEditText.isFocused()) {
                    contact.setFax(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each contact flag changes only on a real press, so setChecked during fillContactValues
        // leaves the model unchanged.
        contactMainToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                contact.setDefault(isChecked);
            }
        });
        contactBillingToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                contact.setBilling(isChecked);
            }
        });
        contactSalesToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                contact.setSales(isChecked);
            }
        });
        contactTechnicalToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                contact.setTechnical(isChecked);
            }
        });
        contactAdminToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                contact.setAdmin(isChecked);
            }
        });

        // The toggle only shows or hides the distributor picker; the distributor itself is stored
        // in selectDistributor as the client's parent id.
        clientDistributorToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                v.findViewById(R.id.clientDistributorPickerLayout).setVisibility(isChecked ?
                        View.VISIBLE : View.GONE);
            }
        });
        v.findViewById(R.id.clientDistributorText).setOnClickListener(view -> {
            distributorListFragment = DistributorListFragment.newInstance(xmlSkin, client, "", false);
            distributorListFragment.show(getChildFragmentManager(), "DistributorListFragment");
        });
        ((ToggleButton) v.findViewById(R.id.contactActiveToggleButton)).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView.isPressed()) {
                        contact.setActive(isChecked);
                    }
                });
        ((ToggleButton) v.findViewById(R.id.clientActiveToggleButton)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                client.setActive(isChecked);
            }
        });

        // Same permission gate as the address photo; photoTarget tells pickupPhotoDone to reload
        // the client image.
        v.findViewById(R.id.clientImage).setOnClickListener(view -> {
            if (!activity.getPermission(Manifest.permission.CAMERA, 6004)) {
                photoTarget = TARGET_CLIENT;
                showPickupPhotoFragment(client);
            }
        });
        v.findViewById(R.id.contactImage).setOnClickListener(view -> {
            if (!activity.getPermission(Manifest.permission.CAMERA, 6004)) {
                photoTarget = TARGET_CONTACT;
                showPickupPhotoFragment(contact);
            }
        });
        ((ToggleButton) v.findViewById(R.id.addressAsBillingButton)).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Only a real press scrolls the view. The rest of this listener also runs for
                    // setChecked calls, so checking the toggle from code keeps the billing form,
                    // the main address billing flag and the client flag in step.
                    if (buttonView.isPressed()) {
                        scrollToPosition(v);
                    }
                    // Checked means the main address also serves as billing, so the billing form
                    // is hidden and not saved. Unchecked shows the form and queues its save.
                    addressBillingToSave = !isChecked;
                    addressAsBillingForm.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    ((ToggleButton) addressForm.findViewById(R.id.billingToggleButton)).setChecked(isChecked);
                    address.setBilling(isChecked);
                    client.setAddressAsBilling(isChecked);
                });
        ((ToggleButton) v.findViewById(R.id.addressAsBillingButton)).setChecked(client.isAddressAsBilling());
    }

    /**
     * The scroll is posted so that it runs after the next layout, once the billing form's
     * visibility change has moved the rows.
     */
    private void scrollToPosition(View v) {
        v.findViewById(R.id.scrollView).post(() ->
                v.findViewById(R.id.scrollView).scrollTo(0, v.findViewById(R.id.addressAsBillingLayout).getTop()));

    }

    /**
     * The picker gets the object whose photo it changes; when it is done it calls pickupPhotoDone.
     */
    private void showPickupPhotoFragment(BrasaRexObject brasaRexObject) {
        photoFragment = PickupPhotoFragment.newInstance(xmlSkin, brasaRexObject, PickupPhotoFragment.OPEN_DEFAULT_NONE);
        photoFragment.show(getChildFragmentManager().beginTransaction(), "pickupPhotoFragment");
    }

    /**
     * The picker starts from timestamp 0 and reports back through updateDate.
     */
    private void openDatePickerFragment() {
        DialogFragment datePickerDialog = DatePickerFragment.newInstance(0L);
        datePickerDialog.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Rebuilds the label as its current text plus " *", with the asterisk in the skin profile
     * color or red when there is none. Example: "Phone" becomes "Phone *".
     */
    private void setRequiredVisualization(View textView) {
        String text = ((TextView) textView).getText().toString();
        Spannable cast = new SpannableString("*");
        int color = Color.RED;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        cast.setSpan(new ForegroundColorSpan(color), 0, cast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) textView).setText(text);
        ((TextView) textView).append(" ");
        ((TextView) textView).append(cast);
    }

    /**
     * Only the client photo is loaded here; the client's text fields start empty in this form.
     */
    private void fillClientValues(View v) {
        setCirclePhoto(v.findViewById(R.id.clientImage), client.getPhoto());
    }

    /**
     * Sets the two contact toggles from the model; their listeners check isPressed, so the model
     * does not change.
     */
    private void fillContactValues(View v) {
        ((ToggleButton) v.findViewById(R.id.contactMainToggleButton)).setChecked(contact.isDefault());
        ((ToggleButton) v.findViewById(R.id.contactBillingToggleButton)).setChecked(contact.isBilling());
        setCirclePhoto(v.findViewById(R.id.contactImage), contact.getPhoto());
    }

    /**
     * Copies an Address into one form. It is also used after reverse geocoding to show the new
     * street data. Visit hours appear only when above 0, the zone only when set, and the last
     * delivery route in the list wins. The title names the main or the billing section from the
     * target.
     */
    private void fillAddressValues(View v, Address address, int target) {
        ((EditText) v.findViewById(R.id.addressAddressEditText)).setText(address.getAddress());
        ((EditText) v.findViewById(R.id.addressNumEditText)).setText(address.getAddressNum());
        ((EditText) v.findViewById(R.id.addressFloorEditText)).setText(address.getFloorLevel());
        ((EditText) v.findViewById(R.id.addressCityEditText)).setText(address.getCity());
        ((EditText) v.findViewById(R.id.addressCpEditText)).setText(address.getCp());
        ((TextView) v.findViewById(R.id.addressCountryEditText)).setText(address.getCountry().getName());
        ((EditText) v.findViewById(R.id.addressNameEditText)).setText(address.getName());
        ((EditText) v.findViewById(R.id.addressGeopositionEditText)).setText(address.getGeoposition());
        ((EditText) v.findViewById(R.id.addressRegionEditText)).setText(address.getRegion());
        ((EditText) v.findViewById(R.id.addressStateEditText)).setText(address.getState());
        ((EditText) v.findViewById(R.id.phoneEditText)).setText(address.getPhone());
        ((EditText) v.findViewById(R.id.addressEmailEditText)).setText(address.getEmail());
        ((ToggleButton) v.findViewById(R.id.mainToggleButton)).setChecked(address.isDefault());
        ((ToggleButton) v.findViewById(R.id.billingToggleButton)).setChecked(address.isBilling());
        ((ToggleButton) v.findViewById(R.id.sendToggleButton)).setChecked(address.isSend());
        ((ToggleButton) v.findViewById(R.id.checkedToggleButton)).setChecked(address.isChecked());
        ((EditText) v.findViewById(R.id.addressWebEditText)).setText(address.getWeb());
        ((EditText) v.findViewById(R.id.addressPhoneExtEditText)).setText(address.getPhoneExtension());
        ((EditText) v.findViewById(R.id.addressCommentsEditText)).setText(address.getComments());
        if (address.getVisitHourStart() > 0) {
            ((TextView) v.findViewById(R.id.visitStartEditText)).setText(AppUtils.timestampToStringTime(address.getVisitHourStart()));
        }
        if (address.getVisitHourEnd() > 0) {
            ((TextView) v.findViewById(R.id.visitEndEditText)).setText(AppUtils.timestampToStringTime(address.getVisitHourEnd()));
        }
        if (address.getAddressZone() != null) {
            ((TextView) v.findViewById(R.id.addressZoneTextView)).setText(address.getAddressZone().getName());
        }
        for (Route route : address.getRoutes()) {
            if (route.isDeliveryRoute()) {
                ((TextView) v.findViewById(R.id.addressDeliveryRouteTextView)).
                        setText(route.getName());
            }
        }
        setCirclePhoto(v.findViewById(R.id.addressImage), address.getPhoto());
        if (target == TARGET_ADDRESS) {
            ((TextView) v.findViewById(R.id.addressTitleLayout)).
                    setText(getString(R.string.client_data, getString(R.string.client_address_data)));
        } else {
            ((TextView) v.findViewById(R.id.addressTitleLayout)).
                    setText(getString(R.string.client_data, getString(R.string.client_address_billing_data)));
        }
    }

    /**
     * Clearing the stored geoposition makes the forward geocoder look the address up from its
     * text, because it skips addresses that already have a geoposition.
     */
    private void refreshGeopositionEvent(View v) {
        AppUtils.hideSoftKeyboard(v, getActivity());
        address.resetGeopositionValues();
        List<Object> toGeocode = new ArrayList<>();
        toGeocode.add(address);
        performGeocode(toGeocode);
    }

    /**
     * Moves the address marker onto the device location and stores that position in the address,
     * which starts a reverse geocode. Without a current location marker it only shows a toast.
     */
    private void currentPositionEvent(View v) {
        if (currentLocationMarker != null) {
            AppUtils.hideSoftKeyboard(v, getActivity());
            LogCp.d(LOG_TAG, "Setting marker on current location");
            addressMarker.setPosition(currentLocationMarker.getPosition());
            addressMarker.setVisible(true);
            moveCameraTo(true);
            mapElementEdited(address, addressMarker.getPosition());

            Toast.makeText(getActivity(), getString(R.string.move_address_marker),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, getString(R.string.source_unreachable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Validates first. When the route check applies, the host decides through resultRouteChecker
     * whether saving goes on; otherwise saving starts at once.
     */
    public void saveAndExitEvent() {
        LogCp.d(LOG_TAG, "Save and exit button clicked");
        if (checkFields()) {
            if (checkRoute()) {
                listener.routeChecker(address);
            } else {
                startSaveProcess();
            }
        }
    }

    /**
     * The host's answer to routeChecker; an address outside the zone stops the save with a message
     * and leaves the form open.
     */
    public void resultRouteChecker(boolean isInZone) {
        if (isInZone) {
            startSaveProcess();
        } else {
            Toast.makeText(getActivity(), R.string.route_checker_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An existing client goes straight to saving the address. A new client is saved first, and its
     * address follows in clientSaved once the client has an id.
     */
    private void startSaveProcess() {
        if (listener.showSaveLoading()) {
            loadingSave.setVisibility(View.VISIBLE);
        }
        if (client.getId() != 0) { //save as new address of existing client
            listener.saveAddress(address, client.getId());
        } else { //save as new client
            listener.saveClient(client);
        }
    }

    /**
     * True only with the DELIVERY_SCHEDULE module, a delivery route and a non-zero zone id;
     * otherwise no zone check is asked of the host.
     */
    private boolean checkRoute() {
        return (activity.hasModule("DELIVERY_SCHEDULE") &&
                address.hasDeliveryRoute() && address.getAddressZone().getAddressZoneId() != 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: client types, required fields in
     * the view tree, client email format, IBAN, the main address, then the billing address when it
     * is pending. The IBAN step writes into the client's first bank data entry even when a later
     * step fails.
     */
    private boolean checkFields() {
        if (!clientConfigurations.checkClientTypes(activity, client, clientConfigurationType)) {
            return false;
        }
        if (!clientConfigurations.recursiveCheckFieldsView((ViewGroup) getView(), activity)) {
            return false;
        }
        if (!clientConfigurations.isFieldHidden(getString(R.string.client_email_code),
                clientConfigurationType, clientTypeType, true)) {
            if (clientConfigurations.isEmailField(getString(R.string.client_email_code),
                    clientTypeType, activity.getString(R.string.email_format_code)) &&
                    !Configurations.checkIsEmail(clientEmailEditText.getText().toString(), false)) {
                fieldFormatError(((TextView) getView().findViewById(R.id.clientEmailTextView)).getText().toString(),
                        clientEmailEditText);
                return false;
            }
            clientEmailEditText.setSelected(false);
        }
        if (!clientConfigurations.isFieldHidden(getString(R.string.client_bank_data_code),
                clientConfigurationType, clientTypeType, true)) {
            if (!clientBankDataIban.getText().toString().trim().isEmpty()) {
                // IBAN.parse throws on an invalid value, and the catch shows the error. A valid
                // value replaces the IBAN of the first bank entry, or a new first entry is added
                // when the list is empty.
                try {
                    IBAN.parse(clientBankDataIban.getText().toString().trim());
                    if (client.getBankData().isEmpty()) {
                        BankData bankData = new BankData();
                        bankData.setIban(clientBankDataIban.getText().toString().trim());
                        client.getBankData().add(0, bankData);
                    } else {
                        client.getBankData().get(0).setIban(clientBankDataIban.getText().toString().trim());
                    }
                } catch (Exception exception) {
                    LogCp.d(LOG_TAG, "Incorrect IBAN: " + exception);
                    fieldErrorIban(((TextView) getView().findViewById(R.id.clientBankDataIbanTextView)).getText().toString(),
                            clientBankDataIban);
                    return false;
                }
            } else {
                // An empty IBAN field still leaves a first bank entry, with an empty IBAN.
                if (client.getBankData().isEmpty()){
                    BankData bankData = new BankData();
                    bankData.setIban("");
                    client.getBankData().add(0, bankData);
                } else {
                    client.getBankData().get(0).setIban("");
                }
            }
            clientBankDataIban.setSelected(false);
        }
        if(checkAddress(addressForm, address)) {
            // Example: with the main address passing and addressBillingToSave false, the result is
            // true without the billing form being checked.
            return !addressBillingToSave || checkAddress(addressAsBillingForm, addressBilling);
        } else {
            return false;
        }
    }

    /**
     * Validates one address form against its own Address. The number format is checked only when
     * the number field is visible. The postal code must have exactly the configured length when
     * that length is non-zero and the field is enabled and non-empty. Route and zone are checked
     * under the delivery module.
     */
    private boolean checkAddress(View v, Address address){
        if (!clientConfigurations.isFieldHidden(getString(R.string.address_num_code),
                clientConfigurationType, clientTypeType, false)) {
            if (clientConfigurations.isNumberField(getString(R.string.address_num_code),
                    clientTypeType, activity.getString(R.string.address_num_format)) &&
                    !Configurations.checkIsNumber(((EditText) v.findViewById(R.id.addressNumEditText)).getText().toString())) {
                fieldFormatError(((TextView) v.findViewById(R.id.addressNumTextView)).getText().toString(),
                        v.findViewById(R.id.addressNumEditText));
                return false;
            }
            v.findViewById(R.id.addressNumEditText).setSelected(false);
        }
        EditText editText = v.findViewById(R.id.addressCpEditText);
        // An empty postal code passes here; any required check for it is left to the earlier
        // required-field pass.
        if (editText.isEnabled() && editText.getText().length() != 0
                && Address.postalCodeLength(activity) != 0) {
            // Example: with a configured length of 5, "0800" fails and the message states 5
            // digits, while "08001" passes and its error mark is cleared.
            if (editText.getText().length() != Address.postalCodeLength(activity)) {
                LogCp.d(LOG_TAG, "Address postal code wrong length");
                String message = getString(R.string.postal_code_error_lenght) + " "
                        + Address.postalCodeLength(activity) + " " + getString(R.string.postal_code_digit);
                editText.setSelected(true);
                editText.requestFocus();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                editText.setSelected(false);
            }
        }
        // Under the delivery module a delivery route is required, and a zone too unless delivery
        // without a zone is allowed; each failure marks the matching view and stops.
        if (activity.hasModule("DELIVERY_SCHEDULE")) {
            if (!address.hasDeliveryRoute()) {
                requiredFieldError(((TextView) v.findViewById(R.id.addressDeliveryRouteTagTextView)).getText().toString(),
                        v.findViewById(R.id.addressDeliveryRouteTextView));
                return false;
            } else {
                v.findViewById(R.id.addressDeliveryRouteTextView).setSelected(false);
            }
            if (!OrdersActivity.isDeliveryWithoutZone(activity) &&
                    address.getAddressZone().getAddressZoneId() == 0) {
                requiredFieldError(((TextView) v.findViewById(R.id.addressZoneTag)).getText().toString(),
                        v.findViewById(R.id.addressZoneTextView));
                return false;
            } else {
                v.findViewById(R.id.addressZoneTextView).setSelected(false);
            }
        }
        return true;
    }
    /**
     * Marks the failing view as selected, moves focus to it and shows a toast naming the field;
     * each check clears the mark when its field passes.
     */
    private void requiredFieldError(String field, View view) {
        LogCp.d(LOG_TAG, field + " is empty");
        String message = getString(R.string.required_field_message_1) + " " + field + " "
                + getString(R.string.required_field_message_2);
        view.setSelected(true);
        view.requestFocus();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same marking as the other error helpers, but the message always names the IBAN and ignores
     * the field text passed in.
     */
    private void fieldErrorIban(String field, View view) {
        LogCp.d(LOG_TAG, field + " is incorrect");
        String message = getString(R.string.iban) + " "
                + getString(R.string.incorrect);
        view.setSelected(true);
        view.requestFocus();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a format error built from the field's label text; the selected state stays on until
     * that field passes a later check.
     */
    private void fieldFormatError(String field, View view) {
        LogCp.d(LOG_TAG, field + " format error");
        String message = getString(R.string.field_format_error_message_1) + " " + field + " " + getString(R.string.field_format_error_message_2);
        view.setSelected(true);
        view.requestFocus();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host's answer to saveClient. The stored client replaces the local one so the address is
     * saved under the new id.
     */
    public void clientSaved(ClientObject client) {
        LogCp.d(LOG_TAG, "Client saved with ID: " + client.getId() + ". Saving address");
        this.client = client;
        listener.saveAddress(address, client.getId());
    }

    /**
     * Called after each address save. The first call goes on to the billing address when one is
     * pending and clears the flag, so the next call goes on. A contact is saved only when its name
     * field is not blank; otherwise the chain ends here and a dialog closes itself.
     */
    public void addressSaved(Address address) {
        LogCp.d(LOG_TAG, "Address saved with ID: " + address.getAddressId());
        this.address = address;
        // A main address is linked to the client so that the client passed to saveFinished carries
        // it.
        if (this.address.isDefault()) {
            client.setMainAddress(address);
        }
        if (addressBillingToSave) {
            addressBillingToSave = false;
            listener.saveAddress(addressBilling, client.getId());
        } else if (!((EditText) getView().findViewById(R.id.clientContactEditView)).getText().toString().trim().isEmpty()) {
            LogCp.d(LOG_TAG, "Saving contact...");
            listener.saveContact(contact, client.getId());
        } else {
            LogCp.d(LOG_TAG, "No contact to save...");
            saveFinished(client);
            if (getDialog() != null) {
                LogCp.d(LOG_TAG, BACK_FOR_DIALOG);
                dismiss();
            }
        }
    }

    /**
     * Final step after the contact save. A main contact is linked to the client, the host is told
     * the save finished, and a dialog closes itself.
     */
    public void contactSaved(Contact contact) {
        LogCp.d(LOG_TAG, "Contact saved with ID: " + contact.getContactId());
        this.contact = contact;
        if (this.contact.isDefault()) {
            client.setMainContact(contact);
        }
        saveFinished(client);
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, BACK_FOR_DIALOG);
            dismiss();
        }
    }

    /**
     * Hides the overlay only when the host agrees, then passes the client to the host.
     */
    private void saveFinished(ClientObject client) {
        if (listener.dismissSaveLoading()) {
            loadingSave.setVisibility(View.GONE);
        }
        listener.saveFinished(client);
    }

    /**
     * Stops any running geocode task before closing. The tasks' own onCancelled handlers also
     * dismiss the fragment, and no data is saved.
     */
    private void cancelEvent() {
        LogCp.d(LOG_TAG, "Cancel button clicked");
        if (geocode != null && geocode.getStatus() == AsyncTask.Status.RUNNING) {
            geocode.cancel(true);
        }
        if (inverseGeocode != null && inverseGeocode.getStatus() == AsyncTask.Status.RUNNING) {
            inverseGeocode.cancel(true);
        }
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, BACK_FOR_DIALOG);
            dismiss();
        }
    }

    /**
     * Switches between hybrid and normal map types, and the button's selected state shows which
     * one is on; nothing happens before the map is ready.
     */
    private void toggleSatelliteEvent(View v) {
        LogCp.d(LOG_TAG, "Satellite button clicked");
        if (null != map) {
            if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                v.setSelected(false);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                v.setSelected(true);
            }
        }
    }

    /**
     * Shown in both forms; the handler gets the form's own Address, so each form sets only its own
     * address's flag.
     */
    private void toggleBilling(View button, Address address) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle billing address pressed! " + on);
        address.setBilling(on);
    }

    private void toggleSend(View button, Address address) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle send address pressed! " + on);
        address.setSend(on);
    }

    private void toggleMain(View button, Address address) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle main address pressed! " + on);
        address.setDefault(on);
    }

    /**
     * The checked flag also picks the marker icon, so the icon is swapped at once; this needs
     * addressMarker from onMapReady.
     */
    private void toggleChecked(View button, Address address) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle checked address pressed! " + on);
        address.setChecked(on);
        updateMarkerIcon();
    }

    /**
     * Runs from onClick after the toggle has flipped; the toggle's change listener also sets the
     * same flag on a press.
     */
    private void toggleContactMain(View button) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle main contact pressed! " + on);
        contact.setDefault(on);
    }

    private void toggleContactBilling(View button) {
        boolean on = ((ToggleButton) button).isChecked();
        LogCp.d(LOG_TAG, "Toggle billing contact pressed! " + on);
        contact.setBilling(on);
    }

    /**
     * Opens the delivery route list with no object attached. The zone picker is shown and wired
     * only when delivery needs a zone.
     */
    private void initRouteLayout(View parent, int target) {
        parent.findViewById(R.id.addressDeliveryRouteTextView).setOnClickListener(v -> {
            addressTarget = target;
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null,
                    SelectionListFragment.TYPE_ROUTES_DELIVERY, -1,
                    false, true, true);
            selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
        });
        if (!OrdersActivity.isDeliveryWithoutZone(activity)) {
            parent.findViewById(R.id.addressZoneLayout).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.addressZoneTextView).setOnClickListener(v -> {
                addressTarget = target;
                selectionListFragment = SelectionListFragment.newInstance(xmlSkin, address,
                        SelectionListFragment.TYPE_ADDRESS_ZONE, -1, false, true, true);
                selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
            });
        } else {
            parent.findViewById(R.id.addressZoneLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Route results are passed to the list only while one is open; otherwise they are dropped.
     */
    public void setRoutes(List<BrasaRexObject> routes) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
             selectionListFragment.updateRoutes(routes);
        }

    }

    /**
     * Part of the route result path; the total count is not used here.
     */
    public void setTotalRoutesResults(int totalRoutes) {
        // do nothing
    }

    /**
     * The host's answer to getClientSegmentation for a new client; the types are stored in the
     * client and their rows are built.
     */
    public void setClientTypes(List<ClientType> clientTypes) {
        client.initClientTypes(clientTypes);
        initSegmentationLayout(getView());
    }

    /**
     * Clears the selections in the client types for this configuration type, then inflates a row
     * for each type that is not hidden.
     */
    private void initSegmentationLayout(View v) {
        client.initClientTypesEmptySelection(clientConfigurationType);
        inflateSegmentationTypes((ViewGroup) v.findViewById(R.id.clientSegmentationLayout));
    }

    /**
     * One row per visible client type, with its id set to the type id so it can be found again
     * later. Required types get the asterisk. Tapping a row opens the list at the current selected
     * position, and the result comes back through selectObject as a ClientTypeValue.
     */
    private void inflateSegmentationTypes(ViewGroup v) {
        if (!client.getClientTypesNotHidden(clientConfigurationType).isEmpty()) {
            v.setVisibility(View.VISIBLE);
            for (ClientType clientType : client.getClientTypesNotHidden(clientConfigurationType)) {
                LinearLayout element = (LinearLayout) mInflater.inflate(R.layout.client_type_to_inflate_list, null);
                element.setId(clientType.getClientTypeId());
                TextView name = element.findViewById(R.id.clientTypeTextView);
                TextView value = element.findViewById(R.id.clientTypeText);
                value.setText(clientType.getSelectedValueName());
                name.setText(clientType.getName());
                if (clientType.isRequired()) {
                    setRequiredVisualization(name);
                }
                element.setOnClickListener(v1 -> {
                    clientTypeIdTarget = clientType.getClientTypeId();
                    selectionListFragment = SelectionListFragment.newInstance(xmlSkin,
                            clientType, SelectionListFragment.TYPE_CLIENT_TYPE,
                            clientType.getSelectedValuePosition(), false, true, true);
                    selectionListFragment.show(getChildFragmentManager(), SELECTION_LIST_FRAGMENT);
                });
                activity.setProfileFontFamily(name, "fonts/sf-ui-display-regular-webfont.ttf");
                activity.setProfileFontFamily(value, "fonts/sf-ui-display-regular-webfont.ttf");
                setParentStyle(element.findViewById(R.id.clientTypeLayout));
                v.addView(element);
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a single selection per type: every value of the tapped type is cleared, then the
     * chosen one is marked and its name shown in that type's row.
     */
    private void clientTypeValueSelected(ClientTypeValue value) {
        resetClientTypeSelected(clientTypeIdTarget);
        value.setSelected(true);
        TextView name = getView().findViewById(R.id.clientSegmentationLayout).
                findViewById(clientTypeIdTarget).findViewById(R.id.clientTypeText);
        name.setText(value.getName());
        // Client type 1 drives the form configuration; refresh it when its value changes
        if (clientTypeIdTarget == 1 && value.getClientTypeValueId() != clientTypeType) {
            // Because clientTypeType changes inside refreshForm, a second pick of the same value
            // finds them equal and does not refresh again.
            refreshForm((ViewGroup) getView());
        }
    }

    /**
     * clientTypeType is read again first, because every configuration lookup in the following
     * steps uses it.
     */
    private void refreshForm(ViewGroup v) {
        clientTypeType = client.getSelectedClientTypeTypeValueId();
        setConfigurations();
        setViewsVisibilityClient(v);
        setTitlesVisibility(v);
        updateAddresses(v);
    }

    /**
     * Only types not hidden for this configuration are searched; the one whose id matches gets all
     * its values unselected.
     */
    private void resetClientTypeSelected(int idElement) {
        for (ClientType clientType : client.getClientTypesNotHidden(clientConfigurationType)) {
            if (clientType.getClientTypeId() == idElement) {
                for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                    clientTypeValue.setSelected(false);
                }
            }
        }
    }

    /**
     * Without Google Play Services the map is never requested, so map and addressMarker stay null.
     */
    private void initMap() {
        if (!AppUtils.checkGooglePlayServices(activity)) {
            return;
        }
        if (map == null) {
            mapFragment.getMapAsync(this);
        } else {
            LogCp.d(LOG_TAG, "Map already initialized");
        }
    }

    /**
     * Stores the map, clears any old markers and places the current location. The marker listeners
     * are attached, and the address marker is rebuilt from scratch in locateAddress.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.clear();
        initCurrentLocation();
        this.map.setOnMarkerDragListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnMapClickListener(this);
        addressMarker = null;
        locateAddress();
    }

    /**
     * A missing position counts as (0, 0), which means unknown here. The marker is then hidden and
     * not draggable, and a forward geocode starts. A known position shows a draggable marker and
     * zooms to level 10 over 2000 ms.
     */
    private void locateAddress() {
        LogCp.d(LOG_TAG, "Locating " + address.getAddress());
        LatLng coord = address.getLatLng();
        if (coord == null) {
            coord = new LatLng(0.0, 0.0);
        }
        Bitmap bitmap;
        if (address.isChecked()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_checked);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked);
        }
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        addressMarker = map.addMarker(new MarkerOptions()
                .position(coord)
                .icon(bitmapDescriptor));
        addressMarker.setDraggable(false);
        if (coord.latitude == 0.0 && coord.longitude == 0.0) {
            LogCp.d(LOG_TAG, "latLong undefined - Setting marker invisible");
            addressMarker.setVisible(false);
            LogCp.d(LOG_TAG, "Performing geolocalization");
            List<Object> toGeocode = new ArrayList<>();
            toGeocode.add(address);
            performGeocode(toGeocode);
        } else {
            LogCp.d(LOG_TAG, "LatLong defined - Setting marker visible");
            addressMarker.setVisible(true);
            addressMarker.setDraggable(true);
            map.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(addressMarker.getPosition(), 10), 2000, null);
            if (showMap) {
                Toast.makeText(getActivity(), getString(R.string.move_address_marker),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called with the geocoded address. An unchanged position only moves the camera. A new
     * position shows the marker only when it is not (0, 0), and the marker is made draggable
     * either way. When the map is shown, the toast asks the user to place the marker if it is
     * hidden, or to move it if not.
     */
    public void localizeAddress(Address address) {
        if (address.isSamePosition(addressMarker.getPosition())) {
            LogCp.d(LOG_TAG, "Localize - geoposition does not changed!");
            moveCameraTo(false);
        } else {
            LogCp.d(LOG_TAG, "Localize - geoposition changed!");
            LatLng coord = address.getLatLng();
            if (coord != null && (coord.latitude != 0.0 || coord.longitude != 0.0)) {
                LogCp.d(LOG_TAG, "Updating marker position...");
                addressMarker.setPosition(coord);
                addressMarker.setVisible(true);
                moveCameraTo(false);
            } else {
                LogCp.d(LOG_TAG, "Localize - New position has no geolocalization");
                addressMarker.setVisible(false);
            }
        }
        editMarker(address);
        if (!addressMarker.isVisible() && showMap) {
            Toast.makeText(getActivity(), R.string.place_address_marker,
                    Toast.LENGTH_LONG).show();
        } else if (showMap) {
                Toast.makeText(getActivity(), R.string.move_address_marker,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the marker draggable so the user can correct the position; the address passed in is
     * not read.
     */
    public void editMarker(Address address) {
        LogCp.d(LOG_TAG, "Setting marker draggable...");
        addressMarker.setDraggable(true);
    }

    /**
     * Skips the move for (0, 0). With re true it zooms to level 10 over 2000 ms; with false it
     * pans and keeps the current zoom.
     */
    private void moveCameraTo(boolean re) {
        if (addressMarker.getPosition().latitude == 0.0 && addressMarker.getPosition().longitude == 0.0) {
            return;
        }
        LogCp.d(LOG_TAG, "Zoom on item");
        if (!re) {
            map.animateCamera(CameraUpdateFactory.newLatLng(addressMarker.getPosition()));
        } else {
            map.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(addressMarker.getPosition(), 10), 2000, null);
        }
    }

    /**
     * The task is kept in geocode so cancelEvent can stop it; the result comes back through
     * geocodeFinished.
     */
    private void performGeocode(List<Object> toGeocode) {
        LogCp.d(LOG_TAG, "Starting geocode.");
        geocode = new GeocodeAsyncTask(getActivity(), toGeocode);
        geocode.execute();
    }

    /**
     * The task changes the objects in the list it was given. With exactly one entry, that Address
     * becomes the current address and the marker follows it.
     */
    public void geocodeFinished(List<Object> objects) {
        LogCp.d(LOG_TAG, "Geocode finished.");
        if (objects.size() == 1) {
            address = (Address) objects.get(0);
            localizeAddress(address);
        }
    }

    /**
     * Swaps the marker bitmap to match the address's checked flag, as locateAddress does when it
     * creates the marker.
     */
    private void updateMarkerIcon() {
        Bitmap bitmap;
        if (address.isChecked()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_checked);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked);
        }
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        addressMarker.setIcon(bitmapDescriptor);
    }

    /**
     * Needs both the map and a known activity location; otherwise nothing happens, and onResume or
     * onMapReady tries again later.
     */
    private void initCurrentLocation() {
        if (map != null && activity.getLocation() != null) {
            locateCurrentLocationMarker();
        }
    }

    /**
     * The marker is created once with its anchor at its center, then only moved. The camera zooms
     * to the location at level 10 over 2000 ms.
     */
    private void locateCurrentLocationMarker() {
        LatLng coord = new LatLng(activity.getLocation().getLatitude(),
                activity.getLocation().getLongitude());
        if (currentLocationMarker == null) {
            LogCp.d(LOG_TAG, "Creating current location marker: " + coord.toString());
            currentLocationMarker = map.addMarker(new MarkerOptions()
                    .position(coord).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            currentLocationMarker.setDraggable(false);
        } else {
            LogCp.d(LOG_TAG, "Updating current location marker: " + coord.toString());
            currentLocationMarker.setPosition(coord);
        }
        LogCp.d(LOG_TAG, "Zoom on current location");
        map.animateCamera(CameraUpdateFactory
                .newLatLngZoom(coord, 10), 2000, null);
    }

    /**
     * Returning false lets the map run its default marker click behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * A map tap places the marker only while it is hidden, which is when the address has no
     * position yet; after that the position changes by dragging.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        LogCp.d(LOG_TAG, "Map clicked on " + latLng.latitude + ", " + latLng.longitude);
        if (!addressMarker.isVisible()) {
            LogCp.d(LOG_TAG, "Setting marker on clicked map position");
            addressMarker.setPosition(latLng);
            addressMarker.setVisible(true);
            moveCameraTo(true);
            mapElementEdited(address, addressMarker.getPosition());

            Toast.makeText(getActivity(), getString(R.string.move_address_marker),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * Example: a marker at 41.5, 2.1 is stored as the geoposition "41.5,2.1", then setLatLng is
     * called and a reverse geocode fills the street fields. An unchanged position starts no
     * geocode.
     */
    public void mapElementEdited(Address address, LatLng latLng) {
        LogCp.d(LOG_TAG, "Map Marker has been moved!");
        LogCp.d(LOG_TAG, latLng.toString());
        LogCp.d(LOG_TAG, address.getLatitude() + "," + address.getLongitude());
        if (address.isSamePosition(latLng)) {
            LogCp.d(LOG_TAG, "Position has not changed!");
        } else {
            LogCp.d(LOG_TAG, "Saving new position & performing inverse geocode!");
            address.setGeoposition(latLng.latitude + "," + latLng.longitude);
            address.setLatLng();
            performInverseGeocode(address);
        }
    }

    /**
     * The task is built for the current address field and kept in inverseGeocode so cancelEvent
     * can stop it.
     */
    protected void performInverseGeocode(Object toGeocode) {
        LogCp.d(LOG_TAG, "Starting ivnerse geocode.");
        inverseGeocode = new InverseGeocodeAsyncTask(getActivity(), address);
        inverseGeocode.execute();
    }

    /**
     * Dropping the marker centers the camera on it and stores the new position.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LogCp.d(LOG_TAG, "Drag element ended on: " + addressMarker.getPosition().toString());
        moveCameraTo(false);
        mapElementEdited(address, addressMarker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        LogCp.d(LOG_TAG, "Drag element started on: " + addressMarker.getPosition().toString());
    }

    @Override
    public void selectionListFragmentCreated() {
        // do nothing
    }

    @Override
    public void newElement() {

    }

    @Override
    public void newObject() {

    }

    /**
     * Zone results are passed to the list only while one is open.
     */
    public void setAddressZones(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateZoneList(list);
        }
    }

    /**
     * Handles a pick from the open selection list by the object's runtime type. Zone, country and
     * route results go to the main or billing address according to addressTarget. Language results
     * go to the client or contact according to languageTarget. The list is dismissed after any
     * pick, including an unknown type.
     */
    @Override
    public void selectObject(Object object) {
        if ((selectionListFragment != null && selectionListFragment.isAdded())) {
            if (object instanceof AddressZone) {
                if (addressTarget == TARGET_ADDRESS) {
                    address.setAddressZone((AddressZone) object);
                    ((TextView) addressForm.findViewById(R.id.addressZoneTextView)).
                            setText(address.getAddressZone().getName());
                } else {
                    addressBilling.setAddressZone((AddressZone) object);
                    ((TextView) addressAsBillingForm.findViewById(R.id.addressZoneTextView)).
                            setText(addressBilling.getAddressZone().getName());
                }
            } else if (object instanceof Language) {
                if (languageTarget == TARGET_CLIENT){
                    client.setLanguage(((Language)object).getLanguage());
                    client.setLanguageId(((Language)object).getId());
                    ((TextView) getView().findViewById(R.id.clientLanguageText)).
                            setText(client.getLanguage());
                } else if (languageTarget == TARGET_CONTACT) {
                    contact.setLanguage((Language) object);
                    ((TextView) getView().findViewById(R.id.contactLanguageText)).
                            setText(contact.getLanguage().getLanguage());
                }
                // Reset so a later language result is not sent to a stale target.
                languageTarget = TARGET_NONE;
            } else if (object instanceof ContactTitle) {
                contact.setContactTitle((ContactTitle) object);
                ((TextView) getView().findViewById(R.id.contactTitleText)).
                        setText(contact.getContactTitle().getTitle());
            }  else if (object instanceof UserGroup) {
                client.setGroup((UserGroup) object);
                ((TextView) getView().findViewById(R.id.clientGroupsText)).
                        setText(((UserGroup) object).getName());
            } else if (object instanceof PaymentMethod) {
                client.setPaymentMethodId(((PaymentMethod) object).getId());
                ((TextView) getView().findViewById(R.id.clientPaymentMethodText)).
                        setText(((PaymentMethod) object).getName());
            } else if (object instanceof ContactRole) {
                contact.setContactRole((ContactRole) object);
                ((TextView) getView().findViewById(R.id.contactRoleText)).
                        setText(contact.getContactRole().getName());
            } else if (object instanceof Department) {
                contact.setDepartment((Department) object);
                ((TextView) getView().findViewById(R.id.contactDepartmentText)).
                        setText(contact.getDepartment().getName());
            } else if (object instanceof Country) {
                if (addressTarget == TARGET_ADDRESS) {
                    address.setCountry((Country) object);
                    ((TextView) addressForm.findViewById(R.id.addressCountryEditText)).
                            setText(address.getCountry().getName());
                } else {
                    addressBilling.setCountry((Country) object);
                    ((TextView) addressAsBillingForm.findViewById(R.id.addressCountryEditText)).
                            setText(addressBilling.getCountry().getName());
                }
            } else if (object instanceof ClientTypeValue) {
                clientTypeValueSelected((ClientTypeValue) object);
            } else if (object instanceof PriceList) {
                    client.setPriceList((PriceList) object);
                    ((TextView) getView().findViewById(R.id.clientPriceListText)).
                            setText(client.getPriceList().getName());
            } else if (object instanceof Route) {
                if (addressTarget == TARGET_ADDRESS) {
                    selectedRoute(object, addressForm, address);
                } else {
                    selectedRoute(object, addressAsBillingForm, addressBilling);
                }
            }
            selectionListFragment.dismiss();
        }
    }

    /**
     * Only delivery routes are stored on the address and shown; any other route type is logged,
     * and selectObject still dismisses the list.
     */
    private void selectedRoute(Object object, LinearLayout form, Address address) {
        if (((Route) object).isDeliveryRoute()) {
            address.setRouteByType((Route) object);
            ((TextView) form.findViewById(R.id.addressDeliveryRouteTextView)).
                    setText(((Route) object).getName());
        } else {
            LogCp.e(LOG_TAG, "Invalid route type; do nothing");
        }
    }

    /**
     * Loads the stored photo file through Glide, cropped into a circle, into the given ImageView.
     */
    private void setCirclePhoto(View view, String photoName) {
        GlideApp.with(activity)
                .load(activity.getImagePath(photoName))
                .circleCrop()
                .into((ImageView) view);
    }

    /**
     * Called by the selection list to fill itself. Delivery routes return a copy of the cached
     * list and request routes while it is empty. Every other known type returns an empty list and
     * asks the host, whose answer reaches the list through the matching set or update method. User
     * groups and client types share the same host request.
     */
    @Override
    public List<BrasaRexObject> getListElements(int type) {
        switch (type) {
            case SelectionListFragment.TYPE_ROUTES_DELIVERY: {
                if (routes.isEmpty()) {
                    getRoutes(type);
                }
                return new ArrayList<>(routes);
            }
            case SelectionListFragment.TYPE_ADDRESS_ZONE: {
                listener.getAddressZones();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_ADDRESS_COUNTRY: {
                listener.getCountries();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_LANGUAGE: {
                listener.getLanguageList();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_CONTACT_TITLE: {
                listener.getContactTitle();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_USER_GROUP:
            case SelectionListFragment.TYPE_CLIENT_TYPE: {
                listener.getClientUserGroups();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_PAYMENT_METHOD: {
                listener.getPaymentMethods();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_CONTACT_ROLE: {
                listener.getContactRoles();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_CONTACT_DEPARTMENT: {
                listener.getDepartments();
                return new ArrayList<>();
            }
            case SelectionListFragment.TYPE_CLIENT_PRICE_LISTS: {
                listener.getClientPriceLists();
                return new ArrayList<>();
            }
            default: {
                return new ArrayList<>();
            }
        }
    }


    /**
     * Builds the filter for the current user and asks the JS layer for routes. The results are
     * delivered through the named brasaRex callbacks, not returned here.
     */
    private void getRoutes(int type) {

        // The commercial route profile is the default, and a delivery list request switches to the
        // delivery profile.
        RoutesFilter filter = new RoutesFilter(RoutesFilter.COMMERCIAL_TYPE_PROFILE);
        if (type == SelectionListFragment.TYPE_ROUTES_DELIVERY) {
            filter = new RoutesFilter(RoutesFilter.DELIVERY_TYPE_PROFILE);
        }
        filter.setUserId(activity.getUserID());
        String filterString = filter.toJsonString();
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.getRoutes('" + filterString +
                "',0,1000, 'brasaRex.resultGetRoutes','brasaRex.resultRoutesCount');");

    }

    /**
     * Language results are passed to the list only while one is open.
     */
    public void updateLanguageList(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateLanguageList(list);
        }

    }

    public void setContactTitles(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateContactTitleList(list);
        }

    }

    public void setUserGroups(List<UserGroup> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateUserGroups(list);
        }
    }

    public void setPaymentMethods(List<PaymentMethod> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updatePaymentMethods(list);
        }
    }

    public void setClientPriceLists(List<PriceList> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateClientPriceLists(list);
        }
    }

    public void setContactRoleList(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateContactRoleList(list);
        }
    }

    public void setDepartmentList(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            selectionListFragment.updateDepartmentList(list);
        }
    }

    /**
     * Unlike the other forwarders, this one passes countries only while the list is visible, not
     * merely added.
     */
    public void setCountryList(List<BrasaRexObject> list) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateCountryList(list);
        }
    }

    /**
     * The tapped field's id goes in under "fieldId" so updateTime can tell start from end; the
     * picker starts from timestamp 0.
     */
    private void initTimePicker(int fieldId) {
        Bundle args = new Bundle();
        args.putLong("TIMESTAMP", 0L);
        args.putLong("fieldId", fieldId);
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setArguments(args);
        timePickerFragment.show(getChildFragmentManager(), "timePicker");
    }

    /**
     * Forward geocoding off the main thread. Each Address without a geoposition is searched by its
     * text, and its latitude and longitude are set in place. onPostExecute then hands the same
     * list to geocodeFinished. A cancelable progress dialog runs for the whole lookup.
     */
    private class GeocodeAsyncTask extends AsyncTask<String, String, String> {

        Geocoder geocoder;
        Context context;
        List<Object> toGeocode;
        ProgressDialog dialogLoading;

        public GeocodeAsyncTask(Context context, List<Object> toGeocode) {
            this.context = context;
            this.toGeocode = toGeocode;
            dialogLoading = new ProgressDialogGeneralIndeterminate(context, xmlSkin);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only while the activity is not finishing.
            if (dialogLoading != null && !activity.isFinishing()) {
                dialogLoading.setTitle(context.getString(R.string.loading));
                dialogLoading.setCancelable(true);
                dialogLoading.setMessage(context.getString(R.string.loading_geocode));
                dialogLoading.show();
            }
        }

        /**
         * Without a network connection, no lookup runs and a toast is posted to the UI thread,
         * since this method runs off the main thread. Cancellation is checked once, before the
         * lookups start.
         */
        @Override
        protected String doInBackground(String... params) {
            if (AppUtils.checkConnectionWithoutToast(context)) {
                if (isCancelled()) {
                    return null;
                }
                geocoder = new Geocoder(context);
                addressesGeocode();
            } else {
                LogCp.d(LOG_TAG, "Geocode cancelled: No internet connection");
                ((Activity) context).runOnUiThread(() ->
                        Toast.makeText(context, context.getString(R.string.gps_no_internet_connection),
                                Toast.LENGTH_SHORT).show()
                );
            }
            return null;
        }

        /**
         * geocodeFinished still runs when there was no connection, with the list unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            geocodeFinished(toGeocode);
            if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
                dialogLoading.dismiss();
            }
        }

        /**
         * AsyncTask skips onPostExecute after cancel, so this path marks the activity task
         * finished and closes the whole fragment.
         */
        @Override
        protected void onCancelled(String result) {
            LogCp.w(LOG_TAG, "Async task geocode cancelled!");
            activity.setTaskFinished(true);
            dismiss();
            super.onCancelled(result);
        }

        /**
         * The unchecked cast means the list given to the task must hold only Address objects.
         */
        protected void addressesGeocode() {
            for (Address address : (List<Address>) (List) toGeocode) {
                addressGeocode(address);
            }
        }

        /**
         * An address with a stored geoposition is left alone. Otherwise the query is "number
         * street city country", for example "5 Elm Street Springfield Spain", and only the first
         * match is used. No match or an IOException leaves the coordinates unchanged.
         */
        private void addressGeocode(Address address) {
            if (address == null) {
                LogCp.w(LOG_TAG, "NULL address; aborting geocode...");
                return;
            }
            if (!address.getGeoposition().isEmpty()) {
                LogCp.d(LOG_TAG, "Geoposition already defined: " +  address.getGeoposition());
            } else{
                String strAddress = address.getAddressNum() + " " + address.getAddress() + " "
                        + address.getCity()+ " " + address.getCountry().getName();
                if (strAddress.trim().isEmpty()) {
                    LogCp.d(LOG_TAG, "Address to locate is empty");
                } else {
                    LogCp.d(LOG_TAG, "Searching by address: " + strAddress);
                    try {
                        List<android.location.Address> addresses = geocoder.getFromLocationName(strAddress, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            address.setLatitude(addresses.get(0).getLatitude());
                            address.setLongitude(addresses.get(0).getLongitude());
                        } else {
                            LogCp.d(LOG_TAG, "Address not found by geocode: " + strAddress);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogCp.d(LOG_TAG, "Problems loading geocoder" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Reverse geocoding of the current address's coordinates. The street fields are overwritten
     * with the first result, or cleared when nothing is found. The main form is then filled again;
     * the dialog cannot be canceled while this runs.
     */
    private class InverseGeocodeAsyncTask extends AsyncTask<String, String, Integer> {

        private static final int INVERSE_GEOCODE_OK = 0;
        private static final int INVERSE_GEOCODE_NO_CONNECTION = 1;
        private static final int INVERSE_GEOCODE_CANCELLED = 2;
        private Geocoder geocoder;
        private Object toGeocode;
        private Activity activity;
        private ProgressDialog dialogLoading;

        public InverseGeocodeAsyncTask(Activity act, Object toGeocode) {
            this.activity = act;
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

        /**
         * The lookup runs first and cancellation is checked afterwards, so a cancelled task still
         * changes the address before returning INVERSE_GEOCODE_CANCELLED.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (AppUtils.checkConnectionWithoutToast(activity)) {
                geocoder = new Geocoder(activity);
                inverseGeocode();
                if (isCancelled()) {
                    return INVERSE_GEOCODE_CANCELLED;
                }
                return INVERSE_GEOCODE_OK;
            } else {
                LogCp.w(LOG_TAG, "Inverse Geocode cancelled: No internet connection");
                return INVERSE_GEOCODE_NO_CONNECTION;
            }
        }

        /**
         * Runs instead of onPostExecute after cancel and closes the whole fragment.
         */
        @Override
        protected void onCancelled(Integer integer) {
            LogCp.w(LOG_TAG, "Async task inverse geocode cancelled!");
            dismiss();
            super.onCancelled(integer);
        }

        /**
         * No connection gives a toast. Success fills the main form from the updated address. The
         * progress dialog is dismissed in both cases.
         */
        @Override
        protected void onPostExecute(Integer resultState) {
            super.onPostExecute(resultState);
            if (resultState.equals(INVERSE_GEOCODE_NO_CONNECTION)) {
                Toast.makeText(activity, activity.getString(R.string.gps_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            if (resultState.equals(INVERSE_GEOCODE_OK)) {
                inverseGeocodeFinished();
            }

            if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
                dialogLoading.dismiss();
            }
        }

        /**
         * Refills only the main address form, and only while the fragment still has a view.
         */
        private void inverseGeocodeFinished() {
            if (getView() != null) {
                fillAddressValues(addressForm, address, TARGET_ADDRESS);
            }

        }

        protected void inverseGeocode() {
            addressGeocode((Address) toGeocode);
        }

        /**
         * Maps the first result onto the address, with each null part becoming "". A thoroughfare
         * equal to "Unnamed Rd" is ignored. The feature name counts as the number only when it
         * differs from "Unnamed Rd", the thoroughfare and the postal code. Example: thoroughfare
         * "Elm Street" with feature name "Elm Street" gives an empty number.
         */
        private void addressGeocode(Address address) {
            if (address == null) {
                LogCp.w(LOG_TAG, "NULL address; aborting geocode...");
                return;
            }
            try {
                List<android.location.Address> addresses = geocoder.getFromLocation(
                        address.getLatitude(), address.getLongitude(), 1);

                if (addresses != null && !addresses.isEmpty()) {
                    LogCp.d(LOG_TAG, "Address Name found by geocode");
                    LogCp.d(LOG_TAG, addresses.get(0).toString());
                    LogCp.d(LOG_TAG, "Street: " + addresses.get(0).getThoroughfare());
                    LogCp.d(LOG_TAG, "Num: " + addresses.get(0).getFeatureName());
                    LogCp.d(LOG_TAG, "Locality: " + addresses.get(0).getLocality());
                    LogCp.d(LOG_TAG, "CP: " + addresses.get(0).getPostalCode());
                    LogCp.d(LOG_TAG, "Country Name: " + addresses.get(0).getCountryName());
                    LogCp.d(LOG_TAG, "Country Code: " + addresses.get(0).getCountryCode());
                    LogCp.d(LOG_TAG, "Admin area: " + addresses.get(0).getAdminArea());
                    LogCp.d(LOG_TAG, "Sub admin area: " + addresses.get(0).getSubAdminArea());

                    android.location.Address addressBrasaRexFormat = addresses.get(0);

                    LogCp.d(LOG_TAG, "Parsing result...");
                    String street = "";
                    if ((addressBrasaRexFormat.getThoroughfare() != null)
                            && !addressBrasaRexFormat.getThoroughfare().equalsIgnoreCase("Unnamed Rd")) {
                        street = addressBrasaRexFormat.getThoroughfare();
                    }
                    String num = "";
                    if ((addressBrasaRexFormat.getFeatureName() != null)
                            && (!addressBrasaRexFormat.getFeatureName().equalsIgnoreCase("Unnamed Rd")
                            && !addressBrasaRexFormat.getFeatureName().equals(addressBrasaRexFormat.getThoroughfare())
                            && !addressBrasaRexFormat.getFeatureName().equals(addressBrasaRexFormat.getPostalCode()))) {
                        num = addressBrasaRexFormat.getFeatureName();
                    }
                    String city = "";
                    if (addressBrasaRexFormat.getLocality() != null) {
                        city = addressBrasaRexFormat.getLocality();
                    }
                    String cp = "";
                    if (addressBrasaRexFormat.getPostalCode() != null) {
                        cp = addressBrasaRexFormat.getPostalCode();
                    }
                    String country = "";
                    if (addressBrasaRexFormat.getCountryName() != null) {
                        country = addressBrasaRexFormat.getCountryName();
                    }
                    String countryCode = "";
                    if (addressBrasaRexFormat.getCountryCode() != null) {
                        countryCode = addressBrasaRexFormat.getCountryCode();
                    }
                    String region = "";
                    if (addressBrasaRexFormat.getSubAdminArea() != null) {
                        region = addressBrasaRexFormat.getSubAdminArea();
                    }
                    String state = "";
                    if (addressBrasaRexFormat.getAdminArea() != null) {
                        state = addressBrasaRexFormat.getAdminArea();
                    }
                    LogCp.d(LOG_TAG, "Setting values on Address Object");
                    address.setAddressValues(
                            street,
                            num,
                            city,
                            cp,
                            country,
                            countryCode,
                            state,
                            region);
                } else {
                    // No result clears the address fields, so the form shows empty street data for
                    // the new position.
                    LogCp.d(LOG_TAG, "Address NOT found by Inverse Geocode");
                    LogCp.d(LOG_TAG, "Clearing values on Task Object");
                    address.clearAddress();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogCp.e(LOG_TAG, "Problems loading geocoder", e);
            }
        }

    }

    /**
     * A skin profile color gives the main color and a derived disabled color; without one, the
     * resource colors are used.
     */
    private void setXmlSkinColors() {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
    }

    /**
     * Matches the returned field id against the start and end views to pick the visit hour, then
     * stores the timestamp on the main or billing address according to addressTarget and shows the
     * time text.
     */
    @Override
    public void updateTime(String time, long timestamp, long fieldId) {
        if (getView() != null) {
            int startId = getView().findViewById(R.id.visitStartEditText).getId();
            int endId = getView().findViewById(R.id.visitEndEditText).getId();
            int id = (int) fieldId;
            if (startId == id) {
                if (addressTarget == TARGET_ADDRESS) {
                    address.setVisitHourStart(timestamp);
                    ((TextView) addressForm.findViewById(R.id.visitStartEditText)).setText(time);
                } else {
                    addressBilling.setVisitHourStart(timestamp);
                    ((TextView) addressAsBillingForm.findViewById(R.id.visitStartEditText)).setText(time);
                }
            } else if (endId == id) {
                if (addressTarget == TARGET_ADDRESS) {
                    address.setVisitHourEnd(timestamp);
                    ((TextView) getView().findViewById(R.id.visitEndEditText)).setText(time);
                } else {
                    addressBilling.setVisitHourEnd(timestamp);
                    ((TextView) addressAsBillingForm.findViewById(R.id.visitEndEditText)).setText(time);
                }

            }

        }
    }

    @Override
    public void updateTime(String time, long timestamp) {
        // do nothing
    }

    /**
     * Stores the birth date on the contact and shows it, but only while the view exists.
     */
    @Override
    public void updateDate(String date, long timestamp) {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.contactBirthDate)).setText(date);
            contact.setBirthDate(timestamp);
        }
    }

    @Override
    public void resetDate() {
        // do nothing
    }

    @Override
    public void updateDate(String date, long timestamp, long whoIsAskingId) {

    }

    @Override
    public void cancelTime() {

    }

    @Override
    public void cancelDate() {

    }

    /**
     * The chosen distributor becomes the client's parent id and is shown; the list is closed and
     * forgotten only while it is visible.
     */
    @Override
    public void selectDistributor(Distributor distributor) {
        client.setParentId(distributor.getId());
        ((TextView) getView().findViewById(R.id.clientDistributorText)).setText(distributor.getName());
        if (distributorListFragment != null && distributorListFragment.isVisible()) {
            distributorListFragment.dismiss();
            distributorListFragment = null;
        }
    }

    /**
     * A cancel from either list closes the distributor list first when it is visible, otherwise
     * the selection list.
     */
    @Override
    public void cancelButton() {
        if (distributorListFragment != null && distributorListFragment.isVisible()) {
            distributorListFragment.dismiss();
            distributorListFragment = null;
        }else if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    /**
     * Reloads the image of whichever object was photographed, using addressTarget to pick the form
     * for an address photo, and then clears photoTarget.
     */
    @Override
    public void pickupPhotoDone() {
        LogCp.d(LOG_TAG, "Refreshing photo...");
        switch (photoTarget) {
            case TARGET_CLIENT:
                setCirclePhoto(getView().findViewById(R.id.clientImage), client.getPhoto());
                break;
            case TARGET_CONTACT:
                setCirclePhoto(getView().findViewById(R.id.contactImage), contact.getPhoto());
                break;
            case TARGET_ADDRESS:
                if (addressTarget == TARGET_ADDRESS) {
                    setCirclePhoto(addressForm.findViewById(R.id.addressImage), address.getPhoto());
                } else {
                    setCirclePhoto(addressAsBillingForm.findViewById(R.id.addressImage), addressBilling.getPhoto());
                }
                break;
            default:
                break;
        }
        photoTarget = TARGET_NONE;
    }

    @Override
    public void closePickupPhotoFragment() {
        // do nothing
    }

    /**
     * Passes a permission grant on to the photo picker while it is visible; otherwise the grant is
     * ignored here.
     */
    public void permissionGranted(String permission) {
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.permissionGranted(permission);
        }
    }

    /**
     * Styles the main form with the skin colors and fonts; each address form is styled separately
     * in setXmlSkinStylesAddress during setAddress.
     */
    private void setXmlSkinStyles(View v) {
        activity.setTextViewStyles((ViewGroup) v, getResources().getColor(R.color.favorites_manager_background_color));
        setDateStyle(v);
        setButtonStyles(v);
        setSeekBarStyle(clientScoreBar);
        setEditTextStyle(clientCodeEditText);
        setEditTextStyle(clientNameEditText);
        setEditTextStyle(clientAliasEditText);
        setEditTextStyle(clientPhoneEditText);
        setEditTextStyle(clientContactEditView);
        setEditTextStyle(contactSurnameEditText);
        setEditTextStyle(contactPhoneEditText);
        setEditTextStyle(contactEmailEditText);
        setEditTextStyle(clientCommentsEditText);
        setEditTextStyle(clientPhone2EditText);
        setEditTextStyle(clientCifEditText);
        setEditTextStyle(clientRazonEditText);
        setEditTextStyle(clientEmailEditText);
        setEditTextStyle(clientWebEditText);
        setEditTextStyle(clientFaxEditText);
        setEditTextStyle(clientAuxEditText);
        setEditTextStyle(clientAux2EditText);
        setEditTextStyle(contactFaxEditText);
        setEditTextStyle(contactCommentsEditText);
        setEditTextStyle(contactMobileEditText);
        setEditTextStyle(contactCargoEditText);
        setEditTextStyle(contactSkypeEditText);
        setEditTextStyle(contactPhoneExtEditText);
        setEditTextStyle(contactDniEditText);
        setEditTextStyle((EditText) v.findViewById(R.id.clientBankDataIbanEditText));
        setEditTextStyle(contactAliasEditText);

        setParentStyle(v.findViewById(R.id.visitStartLayout));
        setParentStyle(v.findViewById(R.id.visitEndLayout));
        setParentStyle(v.findViewById(R.id.clientLanguageLayout));
        setParentStyle(v.findViewById(R.id.clientGroupsLayout));
        setParentStyle(v.findViewById(R.id.clientPriceListLayout));
        setParentStyle(v.findViewById(R.id.clientPaymentMethodLayout));
        setParentStyle(v.findViewById(R.id.contactTitle));
        setParentStyle(v.findViewById(R.id.contactRoleLayout));
        setParentStyle(v.findViewById(R.id.contactBirthDateLayout));
        setParentStyle(v.findViewById(R.id.clientDistributorPickerLayout));
        setParentStyle(v.findViewById(R.id.contactDepartmentLayout));
        setParentStyle(v.findViewById(R.id.contactLanguageLayout));
        setParentStyle(v.findViewById(R.id.clientCodeLayout));
        setParentStyle(v.findViewById(R.id.clientNameLayout));
        setParentStyle(v.findViewById(R.id.clientAliasLayout));
        setParentStyle(v.findViewById(R.id.clientPhoneLayout));
        setParentStyle(v.findViewById(R.id.contactNameLayout));
        setParentStyle(v.findViewById(R.id.contactSurnameLayout));
        setParentStyle(v.findViewById(R.id.contactPhoneLayout));
        setParentStyle(v.findViewById(R.id.contactEmailLayout));
        setParentStyle(v.findViewById(R.id.clientCommentsEditText));
        setParentStyle(v.findViewById(R.id.clientPhone2Layout));
        setParentStyle(v.findViewById(R.id.clientCifLayout));
        setParentStyle(v.findViewById(R.id.clientRazonLayout));
        setParentStyle(v.findViewById(R.id.clientEmailLayout));
        setParentStyle(v.findViewById(R.id.clientWebLayout));
        setParentStyle(v.findViewById(R.id.clientFaxLayout));
        setParentStyle(v.findViewById(R.id.clientAuxLayout));
        setParentStyle(v.findViewById(R.id.clientAux2Layout));
        setParentStyle(v.findViewById(R.id.contactFaxLayout));
        setParentStyle(v.findViewById(R.id.contactCommentsEditText));
        setParentStyle(v.findViewById(R.id.contactMobileLayout));
        setParentStyle(v.findViewById(R.id.contactCargoLayout));
        setParentStyle(v.findViewById(R.id.contactSkypeLayout));
        setParentStyle(v.findViewById(R.id.contactPhoneExtLayout));
        setParentStyle(v.findViewById(R.id.contactDniLayout));
        setParentStyle(v.findViewById(R.id.clientBankDataIbanLayout));
        setParentStyle(v.findViewById(R.id.contactAliasLayout));
        activity.setProgressBarColor((ProgressBar) v.findViewById(R.id.progressBarFragment));
    }

    private void setXmlSkinStylesAddress(View v) {
        setEditTextStyle(((EditText) v.findViewById(R.id.addressNameEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressAddressEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressNumEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressFloorEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressCityEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressCpEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressEmailEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressFaxEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressGeopositionEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressRegionEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressStateEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressCommentsEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressPhoneExtEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.addressWebEditText)));
        setEditTextStyle(((EditText) v.findViewById(R.id.phoneEditText)));

        setParentStyle(v.findViewById(R.id.addressCountryLayout));
        setParentStyle(v.findViewById(R.id.addressDeliveryRouteLayout));
        setParentStyle(v.findViewById(R.id.addressZoneLayout));
        setParentStyle(v.findViewById(R.id.addressNameLayout));
        setParentStyle(v.findViewById(R.id.addressAddressLayout));
        setParentStyle(v.findViewById(R.id.addressNumLayout));
        setParentStyle(v.findViewById(R.id.addressFloorLayout));
        setParentStyle(v.findViewById(R.id.addressCityLayout));
        setParentStyle(v.findViewById(R.id.addressCpLayout));
        setParentStyle(v.findViewById(R.id.addressPhoneLayout));
        setParentStyle(v.findViewById(R.id.addressEmailLayout));
        setParentStyle(v.findViewById(R.id.addressFaxLayout));
        setParentStyle(v.findViewById(R.id.addressGeopositionLayout));
        setParentStyle(v.findViewById(R.id.addressRegionLayout));
        setParentStyle(v.findViewById(R.id.addressStateLayout));
        setParentStyle(v.findViewById(R.id.addressCommentsEditText));
        setParentStyle(v.findViewById(R.id.addressPhoneExtLayout));
        setParentStyle(v.findViewById(R.id.addressWebLayout));
        setToggleStyle(((ToggleButton) v.findViewById(R.id.mainToggleButton)));
        setToggleStyle(((ToggleButton) v.findViewById(R.id.billingToggleButton)));
        setToggleStyle(((ToggleButton) v.findViewById(R.id.sendToggleButton)));
        setToggleStyle(((ToggleButton) v.findViewById(R.id.checkedToggleButton)));
        setActiveToggleStyle(((ToggleButton) v.findViewById(R.id.addressActiveToggleButton)));

    }

    /**
     * mutate() gives this bar its own progress drawable, so the tint does not spread to other
     * views sharing that drawable's state.
     */
    private void setSeekBarStyle(SeekBar seekBar) {
        seekBar.getProgressDrawable().mutate().setColorFilter(profileColor, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(profileColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The text highlight uses the disabled color and the drawables use the profile color.
     */
    private void setEditTextStyle(EditText editText) {
        editText.setHighlightColor(disabledColor);
        activity.setEditTextDrawablesColor(editText, profileColor);
    }

    /**
     * Uses the skin's font family when one is set, otherwise the bundled SF UI font, then styles
     * every toggle; the active toggles use the status colors.
     */
    private void setButtonStyles(View v) {
        setButtonStyle(v.findViewById(R.id.saveButton));
        setButtonStyle(v.findViewById(R.id.refreshLocalizationButton));
        setButtonStyle(v.findViewById(R.id.currentPositionButton));
        setButtonStyleReversed(v.findViewById(R.id.cancelButton));
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont((TextView) v.findViewById(R.id.saveButton),
                    xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont((TextView) v.findViewById(R.id.refreshLocalizationButton),
                    xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont((TextView) v.findViewById(R.id.currentPositionButton),
                    xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont((TextView) v.findViewById(R.id.cancelButton),
                    xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont((TextView) v.findViewById(R.id.saveButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) v.findViewById(R.id.refreshLocalizationButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) v.findViewById(R.id.currentPositionButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) v.findViewById(R.id.cancelButton), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        setToggleStyle(contactMainToggleButton);
        setToggleStyle(contactBillingToggleButton);
        setToggleStyle(contactSalesToggleButton);
        setToggleStyle(contactTechnicalToggleButton);
        setToggleStyle(contactAdminToggleButton);
        setToggleStyle(clientDistributorToggleButton);
        setToggleStyle(((ToggleButton) v.findViewById(R.id.addressAsBillingButton)));
        setActiveToggleStyle(((ToggleButton) v.findViewById(R.id.clientActiveToggleButton)));
        setActiveToggleStyle(((ToggleButton) v.findViewById(R.id.contactActiveToggleButton)));
    }

    /**
     * Normal is an outline in the profile color and selected and focused are filled; the text
     * colors follow the same states.
     */
    private void setButtonStyle(Button button) {
        Drawable normal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable selected = activity.createDrawableButton(profileColor, profileColor);
        Drawable focused = activity.createDrawableButton(profileColor, profileColor);
        Drawable active = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        button.setBackground(activity.setStateListDrawable(normal, selected, focused, active));
        button.setTextColor(activity.setColorListState(
                profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
    }

    /**
     * Row backgrounds get the stroke color normally, the profile color when selected and the red
     * resource color when focused.
     */
    private void setParentStyle(View v) {
        Drawable normal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color));
        Drawable selected = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable focused = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red));
        activity.paintStateParentEditText(v, selected, normal, focused);
    }

    /**
     * The reverse of setButtonStyle: filled in the normal state and outlined when selected.
     */
    private void setButtonStyleReversed(Button button) {
        Drawable normal = activity.createDrawableButton(profileColor, profileColor);
        Drawable selected = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable focused = activity.createDrawableButton(profileColor, profileColor);
        Drawable active = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        button.setBackground(activity.setStateListDrawable(normal, selected, focused, active));
        button.setTextColor(activity.setColorListState(
                getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
    }

    /**
     * Assumes the birth date button background is a StateListDrawable with at least four
     * GradientDrawable children. The radii pairs run top-left, top-right, bottom-right,
     * bottom-left, so the left corners are square and the right corners rounded. The fourth state
     * gets the profile color and the first three the disabled color.
     */
    private void setDateStyle(View v) {
        float[] outerRadii = new float[]{
                0, 0,
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                0, 0};
        StateListDrawable drawables = (StateListDrawable) v.findViewById(R.id.contactBirthDateButton).getBackground();
        Drawable.ConstantState state2 = drawables.getConstantState();
        DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) state2;
        Drawable[] children = state.getChildren();
        GradientDrawable shape = (GradientDrawable) children[0];
        shape.setCornerRadii(outerRadii);
        shape.setColor(disabledColor);
        shape = (GradientDrawable) children[1];
        shape.setCornerRadii(outerRadii);
        shape.setColor(disabledColor);
        shape = (GradientDrawable) children[2];
        shape.setCornerRadii(outerRadii);
        shape.setColor(disabledColor);
        shape = (GradientDrawable) children[3];
        shape.setCornerRadii(outerRadii);
        shape.setColor(profileColor);
    }

    /**
     * On state in the profile color and off state in the disabled color.
     */
    private void setToggleStyle(ToggleButton toggleButton) {
        Drawable on = getResources().getDrawable(R.drawable.ic_toggle_on);
        Drawable off = getResources().getDrawable(R.drawable.ic_toggle_off);
        activity.paintStateListDrawable(toggleButton, on, off, profileColor, disabledColor, profileColor);
    }

    /**
     * Uses the active and inactive status colors instead of the profile color, so active flags
     * look the same whatever the skin.
     */
    private void setActiveToggleStyle(ToggleButton toggleButton) {
        Drawable on = getResources().getDrawable(R.drawable.ic_toggle_on);
        Drawable off = getResources().getDrawable(R.drawable.ic_toggle_off);
        activity.paintStateListDrawable(toggleButton, on, off,
                getResources().getColor(R.color.status_active), disabledColor, getResources().getColor(R.color.status_inactive));
    }

}
