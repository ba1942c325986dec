/*
 * Edits the identification data of one client object on an Android form. Text watchers, toggles
 * and the score bar copy edits straight into the shared activeClient, and the save button
 * validates it and hands that same object to the host listener. The host is either a parent
 * fragment or the activity; it supplies the client in onCreate and receives save, cancel,
 * list-opening and segmentation requests. Order matters: onCreateView reads the skin and wires
 * listeners, onActivityCreated applies field configurations and then fills the views, and
 * setClientTypes or child-dialog callbacks rebuild segmentation rows later. Field visibility,
 * labels and required marks come from ClientConfigurations stored as JSON in the settings
 * preferences, keyed to the client's selected type value.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.azimolabs.maskformatter.MaskFormatter;
import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

import nl.garvelink.iban.IBAN;

/**
 * Implements both child-dialog listener interfaces, so the photo picker and the selection list
 * shown through getChildFragmentManager report back here. Several of their callbacks have empty
 * bodies.
 */
public class IdentificationClientFragment extends Fragment implements PickupPhotoFragment.PickupPhotoFragmentListener, SelectionListFragment.SelectionListFragmentListener {

    /**
     * Contract the host must implement. onAttach checks the parent fragment first and the context
     * second, so a nested instance reports to its parent even when the activity also implements
     * this interface.
     */
    public interface IdentificationClientFragmentListener {
        void cancelButton();
        void getClientSegmentation();
        void openDistributorListFragment();
        void openSelectionListFragment(final int listType, final int selectedPosition);
        /**
         * Called once from onCreate. The returned object becomes activeClient and the text
         * watchers mutate it in place, so the host's object holds edits before any save.
         */
        ClientObject getSelectedClient();
        /**
         * Receives the same activeClient instance, and only after checkFields has passed.
         */
        void saveClientForm(ClientObject client);
    }

    private static final String LOG_TAG = "IdentificationClientFr";

    /**
     * Argument key for whether the cancel button is shown. When the key is absent, onCreateView
     * keeps the default false and logs a warning.
     */
    public static final String INTENT_EXTRA_SHOW_ACTION_BUTTONS = "showActionButtons";

    /**
     * Layout handed to MaskFormatter in setListListeners for the IBAN field. checkFields later
     * trims the formatted text and parses it with IBAN.parse.
     */
    private static final String IBAN_MASK = "AA99 %%%% %%%% %%%% %%%% %%%% %%%% %%%%";

    /**
     * Set in onAttach to the parent fragment or the hosting activity; every save, cancel and list
     * request goes through it.
     */
    private IdentificationClientFragmentListener listener;
    /**
     * Last client-type dialog opened from a segmentation row. selectObject and cancelButton only
     * act on it while it is added or visible.
     */
    private SelectionListFragment selectionListFragment;
    /**
     * Kept so permissionGranted can forward permission results to the photo dialog while it is
     * visible.
     */
    private PickupPhotoFragment photoFragment;
    /**
     * Built from the attach context and used to inflate one row per client type in
     * inflateSegmentationTypes.
     */
    private LayoutInflater mInflater;
    private MyActivity myActivity;

    /**
     * Single object shared by the watchers, toggles and seek bar. Only updateClient replaces it.
     * The watchers read this field on each change, so after a replacement they write into the new
     * object.
     */
    private ClientObject activeClient;
    private Button saveButton;
    private Button cancelButton;
    private EditText clientEmailEditText;
    private android.widget.EditText clientBankDataIban;
    /**
     * Parsed in onCreate from the settings preferences. Drives the email input type, field
     * visibility, labels, required marks and validation.
     */
    private ClientConfigurations clientConfigurations;
    /**
     * Client type id of the segmentation row last clicked. clientTypeValueSelected uses it both to
     * clear the old selection and to find the row by its view id.
     */
    private int clientTypeIdTarget;
    private boolean showActionButtons;
    /**
     * Selected type value id of the client, or 0 when there is no client. Refreshed in refreshForm
     * and passed to the configuration lookups.
     */
    private int clientTypeType;

    /**
     * Skin colours resolved in setXmlSkinStyles; until then both hold the int default 0.
     */
    private int profileColor;
    private int disabledColor;
    /**
     * Read from the arguments in onCreateView. setRequiredVisualization, the child dialogs and the
     * style helpers all dereference it.
     */
    private XMLSkin xmlSkin;

    /**
     * Builds the fragment with its arguments bundle. showActionButtons is unboxed by putBoolean,
     * so passing null throws a NullPointerException.
     */
    public static IdentificationClientFragment newInstance(XMLSkin xmlSkin, Boolean showActionButtons) {
        IdentificationClientFragment fragment = new IdentificationClientFragment();
        Bundle args = new Bundle();
        args.putBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS, showActionButtons);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast throws ClassCastException unless the host activity is a MyActivity; many
        // helpers below call methods on it.
        this.myActivity = (MyActivity) context;

        // A parent fragment takes priority over the activity. Whichever is chosen must implement
        // the listener, or attaching fails with ClassCastException.
        if ((getParentFragment() != null)) {
            if (!(getParentFragment() instanceof IdentificationClientFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + IdentificationClientFragmentListener.class.toString());
            }

            listener = (IdentificationClientFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof IdentificationClientFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + IdentificationClientFragmentListener.class.toString());
            }

            listener = (IdentificationClientFragmentListener) context;
        }

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configurations are stored as JSON text. A missing key falls back to an empty JSON object
        // string, which is parsed the same way.
        SharedPreferences settings = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        clientConfigurations = Configurations.parseConfigurations(settings.getString("settings_configurations", "{}")).getClientConfigurations();
        // onAttach has already set listener, so the host can be asked for the client here, before
        // any view exists.
        activeClient = listener.getSelectedClient();
        // With no client, the type value used by the configuration lookups defaults to 0.
        clientTypeType = (activeClient != null) ? activeClient.getSelectedClientTypeTypeValueId() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identification_client_fragment, container, false);
        // Arguments are read first because xmlSkin is needed by the segmentation rows and style
        // helpers built further down this method.
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if (args.containsKey(INTENT_EXTRA_SHOW_ACTION_BUTTONS)) {
                showActionButtons = args.getBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS);
            } else {
                LogCp.w(LOG_TAG, "No extra buttons");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Identification Client Fragment List without arguments!");
        }

        // Kept as fields because setConfigurations, setDetailClient, checkFields and the style
        // pass use them outside this method.
        clientEmailEditText = view.findViewById(R.id.clientEmailEdit);
        clientBankDataIban = view.findViewById(R.id.fiscalBankDataIbanEditText);

        saveButton = view.findViewById(R.id.clientIdentificationSaveButton);
        cancelButton = view.findViewById(R.id.clientIdentificationCancelButton);

        // The mask watcher is attached to the IBAN field here. No watcher copies the IBAN into the
        // client; checkFields does that at save time.
        setListListeners(view);

        setEditTextListeners(view);

        setPhotoListener(view);

        // Hides the soft keyboard first, then saves only if the edit-permission check below
        // passes.
        saveButton.setOnClickListener(v -> {
            AppUtils.hideSoftKeyboard(v, myActivity);

            // Save proceeds when comments may be edited, or when canBeEdited allows it with its
            // second argument set to the negation of that flag. With comment editing allowed, the
            // whole expression is true whatever canBeEdited returns.
            if (ClientObject.canBeEdited(myActivity, !ClientObject.commentCanBeEdited(myActivity)) || ClientObject.commentCanBeEdited(myActivity)) {
                saveClientEvent();
            }
        });

        // Cancel is shown and wired only when the arguments asked for action buttons; otherwise
        // GONE also removes its space from the layout.
        if (showActionButtons) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> listener.cancelButton());
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // A client with id 0 has no segmentation rows yet, so the host is asked for client types
        // and answers later through setClientTypes. An existing client builds its rows right away
        // from the types it already holds.
        if (activeClient.getId() == 0){
            listener.getClientSegmentation();
        } else {
            initSegmentationLayout(view);
        }

        // Resolves profileColor and disabledColor from the skin, then paints the buttons, toggles,
        // seek bar, edit fields and field frames.
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so configurations and visibility are applied to the inflated
        // views before setDetailClient fills them.
        if (getView() != null) {
            setConfigurations();

            setViewsVisibilityClient((ViewGroup) getView());

            if (activeClient != null) {
                // Done after setViewsVisibilityClient, whose configuration pass may set matched
                // layouts VISIBLE, so a new client ends with no main address row.
                if (activeClient.getId() == 0) {
                    getView().findViewById(R.id.clientMainAddressLayout).setVisibility(View.GONE);
                }
                // Filling the EditTexts fires the text watchers, which write the trimmed text back
                // into activeClient. For example, a stored code of " A1 " becomes "A1" as soon as
                // the form loads.
                setDetailClient(getView());
            }
        }
    }

    /**
     * Switches the email field to the email keyboard when the configuration marks the email field
     * with the email format for the current type value. Nothing here switches it back when a
     * refresh selects another type.
     */
    private void setConfigurations() {
        if (clientConfigurations.isEmailField(getString(R.string.client_email_code), clientTypeType
                , getString(R.string.email_format_code))) {
            clientEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    private void setPhotoListener(View view) {
        // Tapping the photo opens the photo picker; pickupPhotoDone reloads the image when the
        // picker reports back.
        ImageView photo = view.findViewById(R.id.identificationClientImage);

        photo.setOnClickListener(v -> {
            showPickupPhotoFragment();
        });
    }

    /**
     * Shown through the child fragment manager, so the dialog belongs to this fragment. It gets
     * the activeClient reference, and the instance is kept for permission forwarding.
     */
    private void showPickupPhotoFragment() {
        photoFragment = PickupPhotoFragment.newInstance(xmlSkin, activeClient, 0);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        photoFragment.show(fragmentTransaction, "pickupPhotoFragment");
    }

    /**
     * Each watcher copies trimmed text into activeClient on every change, so saving needs no
     * read-back of these fields. Only onTextChanged does work.
     */
    private void setEditTextListeners(View view) {
        EditText code = view.findViewById(R.id.clientCodeEdit);
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing " C-12 " stores "C-12"; clearing the field stores the empty
                // string.
                activeClient.setCode(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText name = view.findViewById(R.id.clientNameEdit);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setName(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText alias = view.findViewById(R.id.clientAliasEdit);
        alias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setAlias(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText comments = view.findViewById(R.id.clientCommentsEditText);
        comments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setComments(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText phone = view.findViewById(R.id.clientPhoneEdit);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setTlf(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText phone2 = view.findViewById(R.id.clientPhone2Edit);
        phone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setTlf2(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Uses the field kept by onCreateView, which setConfigurations may have switched to the
        // email input type.
        clientEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setEmail(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText web = view.findViewById(R.id.clientWebEdit);
        web.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setHtml(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText fax = view.findViewById(R.id.clientFaxEdit);
        fax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setFax(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText aux = view.findViewById(R.id.clientAuxEdit);
        aux.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setAux(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText aux2 = view.findViewById(R.id.clientAux2Edit);
        aux2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setAux2(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText cif = view.findViewById(R.id.fiscalCif);
        cif.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setCif(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText razon = view.findViewById(R.id.fiscalBusinessName);
        razon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeClient.setBusinessName(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The isPressed check filters out the programmatic setChecked in setDetailClient, so
        // loading the form never alters parent data. Unchecking by hand clears the distributor id
        // to 0 and its name to empty, while checking only reveals the distributor row.
        ToggleButton indirectButton = view.findViewById(R.id.clientIndirectButton);
        indirectButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                view.findViewById(R.id.clientDistributorLayout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    activeClient.setParentId(0);
                    activeClient.setParent("");
                }
            }
        });

        ToggleButton active = view.findViewById(R.id.activeToggleButton);
        // Same pressed check, so only a user tap changes the active flag.
        active.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                activeClient.setActive(isChecked);
            }
        });
    }

    /**
     * Row taps defer to the host, which opens the list dialogs. The language, payment method and
     * group lists pass -1 as the selected position.
     */
    private void setListListeners(View view) {
        View language = view.findViewById(R.id.clientLanguageText);
        language.setOnClickListener(v -> listener.openSelectionListFragment(SelectionListFragment.TYPE_LANGUAGE, -1));

        View distributor = view.findViewById(R.id.clientDistributorText);
        distributor.setOnClickListener(v -> listener.openDistributorListFragment());

        View mainAddress = view.findViewById(R.id.clientMainAddress);
        // The position is the main address's index among the secondary addresses; indexOf gives -1
        // when it is not in that list.
        mainAddress.setOnClickListener(v -> listener.openSelectionListFragment(SelectionListFragment.TYPE_ADDRESS,
                activeClient.getSecondaryAddresses().indexOf(activeClient.getMainAddress())));

        View mainContact = view.findViewById(R.id.clientMainContact);
        // Same lookup for contacts, giving -1 when the main contact is not among the secondary
        // contacts.
        mainContact.setOnClickListener(v -> listener.openSelectionListFragment(SelectionListFragment.TYPE_CONTACT,
                activeClient.getSecondaryContacts().indexOf(activeClient.getMainContact())));

        View paymentMethod = view.findViewById(R.id.clientPaymentMethodText);
        paymentMethod.setOnClickListener(v -> listener.openSelectionListFragment(SelectionListFragment.TYPE_PAYMENT_METHOD, -1));

        View group = view.findViewById(R.id.clientGroupsText);
        group.setOnClickListener(v -> listener.openSelectionListFragment(SelectionListFragment.TYPE_USER_GROUP, -1));

        View priceList = view.findViewById(R.id.clientPriceListText);
        priceList.setOnClickListener(v -> {

        });

        // The formatter is itself a TextWatcher that reshapes the IBAN text to IBAN_MASK as the
        // user types.
        MaskFormatter maskFormatter = new MaskFormatter(IBAN_MASK, clientBankDataIban);
        clientBankDataIban.addTextChangedListener(maskFormatter);

    }

    /**
     * Copies activeClient into the views. Null or empty strings become empty text, so values left
     * from a previous client are cleared when updateClient calls this again.
     */
    private void setDetailClient(View view) {
        if (activeClient.getCode() != null && !activeClient.getCode().isEmpty()) {
            ((EditText)view.findViewById(R.id.clientCodeEdit)).setText(activeClient.getCode());
        } else {
            ((EditText)view.findViewById(R.id.clientCodeEdit)).setText("");
        }

        if (activeClient.getName() != null && !activeClient.getName().isEmpty()) {
            ((EditText)view.findViewById(R.id.clientNameEdit)).setText(activeClient.getName());
        } else {
            ((EditText)view.findViewById(R.id.clientNameEdit)).setText("");
        }

        if (activeClient.getAlias() != null && !activeClient.getAlias().isEmpty()) {
            ((EditText)view.findViewById(R.id.clientAliasEdit)).setText(activeClient.getAlias());
        } else {
            ((EditText)view.findViewById(R.id.clientAliasEdit)).setText("");
        }

        ((EditText)view.findViewById(R.id.clientCommentsEditText)).setText(activeClient.getComments());

        if (activeClient.getLanguage() != null && !activeClient.getLanguage().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientLanguageText)).setText(activeClient.getLanguage());
        } else {
            ((TextView)view.findViewById(R.id.clientLanguageText)).setText("");
        }

        if (!activeClient.getPaymentMethod().getName().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientPaymentMethodText)).setText(activeClient.getPaymentMethod().getName());
        } else {
            ((TextView)view.findViewById(R.id.clientPaymentMethodText)).setText("");
        }

        if (!activeClient.getPriceList().getName().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientPriceListText)).setText(activeClient.getPriceList().getName());
        } else {
            ((TextView)view.findViewById(R.id.clientPriceListText)).setText("");
        }

        if (activeClient.getTlf() != null && !activeClient.getTlf().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientPhoneEdit)).setText(activeClient.getTlf());
        } else {
            ((TextView)view.findViewById(R.id.clientPhoneEdit)).setText("");
        }

        if (activeClient.getTlf2() != null && !activeClient.getTlf2().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientPhone2Edit)).setText(activeClient.getTlf2());
        } else {
            ((TextView)view.findViewById(R.id.clientPhone2Edit)).setText("");
        }

        if (activeClient.getEmail() != null && !activeClient.getEmail().isEmpty()) {
            clientEmailEditText.setText(activeClient.getEmail());
        } else {
            clientEmailEditText.setText("");
        }

        if (activeClient.getHtml() != null && !activeClient.getHtml().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientWebEdit)).setText(activeClient.getHtml());
        } else {
            ((TextView)view.findViewById(R.id.clientWebEdit)).setText("");
        }

        if (activeClient.getCif() != null && !activeClient.getCif().isEmpty()) {
            ((TextView)view.findViewById(R.id.fiscalCif)).setText(activeClient.getCif());
        } else {
            ((TextView)view.findViewById(R.id.fiscalCif)).setText("");
        }

        if (activeClient.getBusinessName() != null && !activeClient.getBusinessName().isEmpty()) {
            ((TextView)view.findViewById(R.id.fiscalBusinessName)).setText(activeClient.getBusinessName());
        } else {
            ((TextView)view.findViewById(R.id.fiscalBusinessName)).setText("");
        }

        if (activeClient.getBankData() != null && !activeClient.getBankData().isEmpty()) {
            ((EditText) view.findViewById(R.id.fiscalBankDataIbanEditText)).setText(((BankData) activeClient.getBankData().get(0)).getIban());
        } else {
            ((EditText) view.findViewById(R.id.fiscalBankDataIbanEditText)).setText("");
        }

        // Each selected group overwrites the label, so the last selected one in list order wins.
        // With groups present but none selected, the label keeps whatever text it had.
        if (!activeClient.getGroups().isEmpty()) {
            for (UserGroup group : activeClient.getGroups()) {
                if (group.isSelected()) {
                    ((TextView)view.findViewById(R.id.clientGroupsText)).setText(group.getName());
                }
            }
        } else {
            ((TextView)view.findViewById(R.id.clientGroupsText)).setText("");
        }

        // Glide loads the photo asynchronously and crops it to a circle.
        setCirclePhoto((ImageView) view.findViewById(R.id.identificationClientImage), activeClient.getPhoto());

        ((ToggleButton) view.findViewById(R.id.clientIndirectButton)).setChecked(activeClient.isIndirect());
        // The distributor row follows the indirect flag just set. The toggle listener ignores this
        // change because the button is not pressed.
        view.findViewById(R.id.clientDistributorLayout).setVisibility(((ToggleButton) view.findViewById(R.id.clientIndirectButton)).isChecked() ? View.VISIBLE : View.GONE);

        ((ToggleButton) view.findViewById(R.id.activeToggleButton)).setChecked(activeClient.isActive());

        ((SeekBar)view.findViewById(R.id.clientScoreBar)).incrementProgressBy(1);
        ((SeekBar)view.findViewById(R.id.clientScoreBar)).setProgress(activeClient.getScore() == -1 ? 0 : activeClient.getScore());
        ((TextView)view.findViewById(R.id.clientScoreBarValue)).setText(String.valueOf( activeClient.getScore() == -1 ? "" : activeClient.getScore()));

        ((SeekBar)view.findViewById(R.id.clientScoreBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags and for programmatic changes alike. On the first fill this
            // listener is attached after setProgress; on later fills through updateClient it is
            // already present and fires if the value changes.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Above, a score of -1 is drawn as bar 0 with an empty label, while 7 gives bar 7
                // and label "7". Any change reported here stores the bar value, so -1 is replaced
                // by a real number.
                activeClient.setScore(progress);
                ((TextView)view.findViewById(R.id.clientScoreBarValue)).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (activeClient.getParent() != null && !activeClient.getParent().isEmpty()) {
            ((TextView)view.findViewById(R.id.clientDistributorText)).setText(activeClient.getParent());
        } else {
            ((TextView)view.findViewById(R.id.clientDistributorText)).setText("");
        }

        // The main address and main contact show their names; a missing object or an empty name
        // gives empty text.
        if (activeClient.getMainAddress() != null) {
            Address address = activeClient.getMainAddress();
            if (address.getName() != null && !address.getName().isEmpty()) {
                ((TextView)view.findViewById(R.id.clientMainAddress)).setText(activeClient.getMainAddress().getName());
            } else {
                ((TextView)view.findViewById(R.id.clientMainAddress)).setText("");
            }
        } else {
            ((TextView)view.findViewById(R.id.clientMainAddress)).setText("");
        }
        if (activeClient.getMainContact() != null) {
            Contact contact = activeClient.getMainContact();
            if (contact.getName() != null && !contact.getName().isEmpty()) {
                ((TextView)view.findViewById(R.id.clientMainContact)).setText(activeClient.getMainContact().getName());
            } else {
                ((TextView)view.findViewById(R.id.clientMainContact)).setText("");
            }
        } else {
            ((TextView)view.findViewById(R.id.clientMainContact)).setText("");
        }

        // For a client that cannot be edited, every view is disabled first. Comments and save are
        // then re-enabled when comments may still be edited, and cancel is always left usable.
        if (!ClientObject.canBeEdited(myActivity, false)) {
            myActivity.disableAllViews((ViewGroup) view);
            view.findViewById(R.id.clientCommentsEditText).setEnabled(ClientObject.commentCanBeEdited(myActivity));
            saveButton.setEnabled(ClientObject.commentCanBeEdited(myActivity));
            cancelButton.setEnabled(true);
        }
    }

    /**
     * The image path comes from the activity's getImagePath for the stored photo value.
     */
    private void setCirclePhoto(ImageView image, String photo) {
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(image);
    }

    /**
     * Public hook for the host that swaps the edited client and refills the form. The view must
     * exist; the watchers follow the new object because they read the field each time.
     */
    public void updateClient(ClientObject client) {
        activeClient = client;
        setDetailClient(getView());
    }

    /**
     * Only a client that passes checkFields reaches the host; on failure nothing is sent.
     */
    private void saveClientEvent() {
        LogCp.d(LOG_TAG, "Saving client!");
        if (checkFields(getView())) {
            listener.saveClientForm(activeClient);
        }
    }

    /**
     * Checks run in order and stop at the first failure: client types, then the IBAN, then every
     * field view in the tree. The IBAN is written into activeClient before the last check, so a
     * later failure still leaves the new IBAN in the client.
     */
    private boolean checkFields(View view) {
        if (!clientConfigurations.checkClientTypes(myActivity, activeClient, "hiddenEdit")) {
            return false;
        }

        // The IBAN block runs only when the resource flag show_client_detail_identification_fiscal
        // is false and the bank data field is not hidden for the current type value.
        if (!getResources().getBoolean(R.bool.show_client_detail_identification_fiscal) &&
                !clientConfigurations.isFieldHidden(getString(R.string.client_bank_data_code), "hiddenEdit", clientTypeType, true)) {
            if (!clientBankDataIban.getText().toString().trim().isEmpty()) {
                // IBAN.parse throws for text it rejects, and the catch below treats any exception
                // here as an invalid IBAN.
                try {
                    IBAN.parse(clientBankDataIban.getText().toString().trim());

                    // The first bank data entry holds the IBAN. One is created at index 0 when the
                    // list is empty; otherwise the existing entry's IBAN is overwritten.
                    if (activeClient.getBankData().isEmpty()) {
                        BankData bankData = new BankData();
                        bankData.setIban(clientBankDataIban.getText().toString().trim());
                        activeClient.getBankData().add(0, bankData);
                    } else {
                        ((BankData)activeClient.getBankData().get(0)).setIban(clientBankDataIban.getText().toString().trim());
                    }
                } catch (Exception e) {
                    LogCp.d(LOG_TAG, "Incorrect IBAN: " + e);
                    // Marks the field selected, focuses it and shows a toast, then blocks the
                    // save.
                    fieldErrorIban(((TextView) getView().findViewById(R.id.fiscalBankDataIbanTextView)).getText().toString(), clientBankDataIban);
                    return false;
                }
            } else {
                // A blank field stores an empty IBAN the same way, so clearing the field removes
                // the old value on save.
                if (activeClient.getBankData().isEmpty()) {
                    BankData bankData = new BankData();
                    bankData.setIban("");
                    activeClient.getBankData().add(0, bankData);
                } else {
                    ((BankData)activeClient.getBankData().get(0)).setIban("");
                }
            }
            // Clears the selected mark that a previous failed attempt may have set.
            clientBankDataIban.setSelected(false);
        }

        // Final pass in which the configurations run their own field check over the whole view
        // tree.
        if (!clientConfigurations.recursiveCheckFieldsView((ViewGroup) view, myActivity)) {
            return false;
        }

        return true;
    }

    /**
     * Resets every field through initFields, then applies each field configuration to the tree;
     * with no configurations at all, only the name is made required. The fiscal title is updated
     * last because it depends on the field visibility just set.
     */
    private void setViewsVisibilityClient(ViewGroup view) {
        initFields(view);

        // Loading field configurations
        if (!clientConfigurations.getFieldConfigurations().isEmpty()) {
            for (FieldConfiguration configuration : clientConfigurations.getFieldConfigurations()) {
                recursiveViewsVisibility(view, configuration, clientTypeType);
            }
        } else {
            View name = view.findViewById(R.id.clientNameEdit);
            TextView tagName = view.findViewById(R.id.clientTagName);

            initFieldRequired(name, tagName);
        }

        setTitlesVisibility(view);
    }

    /**
     * Passes each layout, its input view, its label and default label text to initField, with a
     * boolean that is false only for groups, fax, aux, aux2 and payment information. Runs on every
     * refresh, so each configuration pass starts from this state.
     */
    private void initFields(ViewGroup view) {
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientPhotoLayout), true, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientCodeLayout), true, view.findViewById(R.id.clientCodeEdit),
                (TextView) view.findViewById(R.id.clientTagCode), getString(R.string.code));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientNameLayout), true, view.findViewById(R.id.clientNameEdit),
                (TextView) view.findViewById(R.id.clientTagName), getString(R.string.name));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientAliasLayout), true, view.findViewById(R.id.clientAliasEdit),
                (TextView) view.findViewById(R.id.clientTagAlias), getString(R.string.alias));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientLanguageLayout), true, view.findViewById(R.id.clientLanguageText),
                (TextView) view.findViewById(R.id.clientTagLanguage), getString(R.string.language));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.activeLayout), true, null,
                (TextView) view.findViewById(R.id.activeText), getString(R.string.active));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientGroupsLayout), false, view.findViewById(R.id.clientGroupsText),
                (TextView) view.findViewById(R.id.clientGroupsTextView), getString(R.string.client_group));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientRelationDistributorLayout), true, null,
                (TextView) view.findViewById(R.id.clientTagDistributor), getString(R.string.client_detail_is_indirect));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientMainAddressLayout), true, view.findViewById(R.id.clientMainAddress),
                (TextView) view.findViewById(R.id.clientTagMainAddress), getString(R.string.main_address));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientMainContactLayout), true, view.findViewById(R.id.clientMainContact),
                (TextView) view.findViewById(R.id.clientTagMainContact), getString(R.string.main_contact));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientPhoneLayout), true, view.findViewById(R.id.clientPhoneEdit),
                (TextView) view.findViewById(R.id.clientTagPhone), getString(R.string.phone));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientPhone2Layout), true, view.findViewById(R.id.clientPhone2Edit),
                (TextView) view.findViewById(R.id.clientTagMobilePhone), getString(R.string.client_detail_mobile_phone));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientFaxLayout), false, view.findViewById(R.id.clientFaxEdit),
                (TextView) view.findViewById(R.id.clientTagFax), getString(R.string.fax));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientEmailLayout), true, view.findViewById(R.id.clientEmailEdit),
                (TextView) view.findViewById(R.id.clientTagEmail), getString(R.string.email));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientWebLayout), true, view.findViewById(R.id.clientWebEdit),
                (TextView) view.findViewById(R.id.clientTagWeb), getString(R.string.web));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientAuxLayout), false, view.findViewById(R.id.clientAuxEdit),
                (TextView) view.findViewById(R.id.clientTagAux), "Aux");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientAux2Layout), false, view.findViewById(R.id.clientAux2Edit),
                (TextView) view.findViewById(R.id.clientTagAux2), "Aux2");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.paymentInformationLayout), false, view.findViewById(R.id.clientPaymentMethodText),
                (TextView) view.findViewById(R.id.clientTagPaymentMethod), getString(R.string.payment_method));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientScoreLayout), true, null,
                (TextView) view.findViewById(R.id.clientScoreTag), getString(R.string.potential));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientCifLayout), true, view.findViewById(R.id.fiscalCif),
                (TextView) view.findViewById(R.id.clientTagCif), getString(R.string.fiscal_cif));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientFiscalLayout), true, view.findViewById(R.id.fiscalBusinessName),
                (TextView) view.findViewById(R.id.clientTagRazon), getString(R.string.business_name));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.fiscalBankDataIbanLayout), true, view.findViewById(R.id.fiscalBankDataIbanEditText),
                (TextView) view.findViewById(R.id.fiscalBankDataIbanTextView), getString(R.string.iban));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientCommentsLayout), true, view.findViewById(R.id.clientCommentsEditText),
                (TextView) view.findViewById(R.id.clientTagComments), getString(R.string.comments_client));
    }

    /**
     * Tags the name input as required and adds the coloured asterisk to its label.
     */
    private void initFieldRequired(View clientNameEdit, TextView clientName) {
        clientNameEdit.setTag(getString(R.string.value_required));
        setRequiredVisualization(clientName);
    }

    /**
     * Depth-first walk. A child whose tag is a String is matched against the configuration code
     * ignoring case and is not searched further; a ViewGroup without a String tag is searched
     * further. It is called once per configuration, so the tree is walked once for each.
     */
    private void recursiveViewsVisibility(ViewGroup parent, FieldConfiguration fieldConfiguration, int clientTypeValueSelected) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view.getTag() instanceof String) {
                if (fieldConfiguration.getCode().equalsIgnoreCase((String) view.getTag())) {
                    // The per-type lookup may return a configuration with an empty code, and then
                    // nothing is applied to this view.
                    FieldConfiguration newFieldConfiguration = clientConfigurations.fieldConfigurationByType(view, fieldConfiguration, clientTypeValueSelected);
                    if (!newFieldConfiguration.getCode().isEmpty()) {
                        setFieldConfiguration(view, newFieldConfiguration);
                    }
                }
            } else if (view instanceof ViewGroup) {
                recursiveViewsVisibility((ViewGroup) view, fieldConfiguration, clientTypeValueSelected);
            }
        }
    }

    /**
     * Hidden fields become GONE and the others VISIBLE. Label text and required marks are applied
     * only to visible fields, and only to direct children of the matched view.
     */
    private void setFieldConfiguration(View view, FieldConfiguration fieldConfiguration) {
        view.setVisibility(fieldConfiguration.isHiddenEdit() ? View.GONE : View.VISIBLE);

        if (!fieldConfiguration.isHiddenEdit()) {
            if (!fieldConfiguration.getLabel().isEmpty() && view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    // A child tagged with the label string gets the configured label when that
                    // label is non-empty.
                    if (childView.getTag() instanceof String && ((String) childView.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                        ((TextView) childView).setText(fieldConfiguration.getLabel());
                    }
                }
            }

            if (fieldConfiguration.isRequired() && view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    // For a required field, the value child's tag is switched to the required tag
                    // and the label child gets an asterisk.
                    if (childView.getTag() instanceof String && ((String) childView.getTag()).equalsIgnoreCase(getString(R.string.value))) {
                        childView.setTag(getString(R.string.value_required));
                    }
                    if (childView.getTag() instanceof String && ((String) childView.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                        setRequiredVisualization((TextView) childView);
                    }
                }
            }
        }
    }

    /**
     * Because of the short-circuit, layoutChildrenAreVisible runs only when the flag is false, so
     * only then is fiscalLayout itself shown or hidden.
     */
    private void setTitlesVisibility(ViewGroup view) {
        // Hide the FISCAL title if the parameter is true or no fiscal field is visible
        view.findViewById(R.id.clientFiscalTitleLayout).setVisibility(!getResources().getBoolean(R.bool.show_client_detail_identification_fiscal)
                && layoutChildrenAreVisible((ViewGroup) view.findViewById(R.id.fiscalLayout)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the layout and returns true at the first VISIBLE child. A layout with no children, or
     * with only INVISIBLE or GONE ones, is set GONE.
     */
    private boolean layoutChildrenAreVisible(final ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                return true;
            }
        }

        layout.setVisibility(View.GONE);
        return false;
    }

    /**
     * Appends a space and a coloured asterisk to the current label, so "Name" becomes "Name *".
     * Calling it twice on one label adds a second asterisk.
     */
    private void setRequiredVisualization(TextView view) {
        String string = view.getText().toString();

        Spannable asterisc = new SpannableString("*");

        // Uses the skin's profile colour through rgbaToColor, or red when the skin gives none.
        int profileColor = (!xmlSkin.getModuleProfileColor().isEmpty()) ? myActivity.rgbaToColor(xmlSkin.getModuleProfileColor()) : Color.RED;
        asterisc.setSpan(new ForegroundColorSpan(profileColor), 0, asterisc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // toString drops the spans of the existing text, so an earlier asterisk stays as a plain
        // character without its colour.
        view.setText(string);
        view.append(" ");
        view.append(asterisc);
    }

    /**
     * The field name is only logged; the toast always reads the IBAN string followed by the
     * incorrect string.
     */
    private void fieldErrorIban(String field, View view) {
        LogCp.d(LOG_TAG, field + " is incorrect");
        String message = getString(R.string.iban) + " " + getString(R.string.incorrect);
        view.setSelected(true);
        view.requestFocus();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Host callback after getClientSegmentation: hands the loaded types to the client and builds
     * the rows. The view must already exist.
     */
    public void setClientTypes(List<ClientType> clientTypes) {
        activeClient.initClientTypes(clientTypes);
        initSegmentationLayout(getView());
    }

    /**
     * Lets the client set up empty selections for its types under the hiddenEdit key before the
     * rows are inflated from them.
     */
    private void initSegmentationLayout(View view) {
        activeClient.initClientTypesEmptySelection("hiddenEdit");
        inflateSegmentationTypes(view.findViewById(R.id.clientSegmentationLayout));
    }

    /**
     * One row per client type that is not hidden under hiddenEdit; with none, the whole section is
     * GONE. Rows are appended without removing existing children.
     */
    private void inflateSegmentationTypes(ViewGroup parent) {
        if (!activeClient.getClientTypesNotHidden("hiddenEdit").isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            for (final ClientType clientType : activeClient.getClientTypesNotHidden("hiddenEdit")) {
                LinearLayout clientTypeInflate = (LinearLayout) mInflater.inflate(R.layout.client_type_to_inflate_list, null);
                // The row's view id is the client type id, so clientTypeValueSelected can find it
                // again with findViewById.
                clientTypeInflate.setId(clientType.getClientTypeId());

                TextView clientTypeTextView = clientTypeInflate.findViewById(R.id.clientTypeTextView);
                TextView clientTypeText = clientTypeInflate.findViewById(R.id.clientTypeText);
                clientTypeText.setText(clientType.getSelectedValueName());

                clientTypeTextView.setText(clientType.getName());
                // The asterisk is added after the name is set, because setRequiredVisualization
                // appends to the current text.
                if (clientType.isRequired()) {
                    setRequiredVisualization(clientTypeTextView);
                }

                // Remembers which type was tapped, then opens a child selection dialog
                // preselecting the current value position. The result arrives in selectObject.
                clientTypeInflate.setOnClickListener(view -> {
                    clientTypeIdTarget = clientType.getClientTypeId();
                    selectionListFragment = SelectionListFragment.newInstance(xmlSkin, clientType,
                            SelectionListFragment.TYPE_CLIENT_TYPE, clientType.getSelectedValuePosition(),
                            false, false, false);
                    selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
                });

                setParentStyle(clientTypeInflate.findViewById(R.id.clientTypeLayout));

                parent.addView(clientTypeInflate);
            }
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every value of the target type, marks the chosen one selected and shows its name in
     * the row found through the stored id.
     */
    private void clientTypeValueSelected(Object object) {
        ClientTypeValue clientTypeValue = (ClientTypeValue) object;
        resetClientTypeSelected(clientTypeIdTarget);
        clientTypeValue.setSelected(true);
        View segmentation = getView().findViewById(R.id.clientSegmentationLayout);
        ((TextView) segmentation.findViewById(clientTypeIdTarget).findViewById(R.id.clientTypeText)).setText(clientTypeValue.getName());

        // If is selected typeID 1 -> segmentation, update field configurations
        if (clientTypeIdTarget == 1) {
            refreshForm((ViewGroup) getView());
        }
    }

    /**
     * Rereads the type value id from the client, then reapplies the email input type, field
     * visibility, labels and required marks for it.
     */
    private void refreshForm(ViewGroup fragment) {
        clientTypeType = activeClient.getSelectedClientTypeTypeValueId();
        setConfigurations();
        setViewsVisibilityClient(fragment);
    }

    /**
     * Acts only while the dialog is attached. Objects that are not a ClientTypeValue are ignored,
     * but the dialog is still dismissed.
     */
    @Override
    public void selectObject(Object object) {
        if (selectionListFragment != null && selectionListFragment.isAdded()) {
            if (object instanceof ClientTypeValue) {
                clientTypeValueSelected(object);
            }

            selectionListFragment.dismiss();
        }
    }

    /**
     * Selection-list callback that shares its name with the host's cancel. It only dismisses a
     * visible dialog and does not call the host.
     */
    @Override
    public void cancelButton() {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    /**
     * Reloads the picture from activeClient after the photo dialog reports completion.
     */
    @Override
    public void pickupPhotoDone() {
        LogCp.d(LOG_TAG, "Refreshing photo...");
        setCirclePhoto((ImageView) getView().findViewById(R.id.identificationClientImage), activeClient.getPhoto());
    }

    @Override
    public void closePickupPhotoFragment() {

    }

    @Override
    public void selectionListFragmentCreated() {

    }

    @Override
    public void newObject() {

    }

    /**
     * Returns a new empty list for any list type.
     */
    @Override
    public List<BrasaRexObject> getListElements(int listType) {
        return new ArrayList<>();
    }

    /**
     * Public so the host activity can pass on permission results; ignored unless the photo dialog
     * is visible.
     */
    public void permissionGranted(String permission) {
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.permissionGranted(permission);
        }
    }

    /**
     * Searches only the types visible under hiddenEdit; an id that matches none changes nothing.
     */
    private void resetClientTypeSelected(int id) {
        for (ClientType clientType: activeClient.getClientTypesNotHidden("hiddenEdit")) {
            if (clientType.getClientTypeId() == id) {
                for (ClientTypeValue clientTypeValue: clientType.getValues()) {
                    clientTypeValue.setSelected(false);
                }
            }
        }
    }

    /**
     * profileColor and disabledColor come from the skin's colour string, or from resource colours
     * when that string is empty. Every later style helper reads these fields, so they are assigned
     * first. Text views are tinted with the fixed client_main_color resource, not the skin colour.
     */
    private void setXmlSkinStyles(View view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // generateDisabledColor derives the disabled shade from the same skin colour string.
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else  {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));

        setSeekBarStyle((SeekBar) view.findViewById(R.id.clientScoreBar));

        setButtonStyles();

        setToggleStyle((ToggleButton) view.findViewById(R.id.clientIndirectButton));
        setActiveToggleStyle((ToggleButton) view.findViewById(R.id.activeToggleButton));

        setEditTextStyle((EditText) view.findViewById(R.id.clientCodeEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientNameEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientAliasEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientCommentsEditText));
        setEditTextStyle((EditText) view.findViewById(R.id.clientPhoneEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientPhone2Edit));
        setEditTextStyle(clientEmailEditText);
        setEditTextStyle((EditText) view.findViewById(R.id.clientWebEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.fiscalBusinessName));
        setEditTextStyle((EditText) view.findViewById(R.id.fiscalCif));
        setEditTextStyle(clientBankDataIban);
        setEditTextStyle((EditText) view.findViewById(R.id.clientAuxEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientAux2Edit));
        setEditTextStyle((EditText) view.findViewById(R.id.clientFaxEdit));

        setParentStyle(view.findViewById(R.id.clientCodeLayout));
        setParentStyle(view.findViewById(R.id.clientNameLayout));
        setParentStyle(view.findViewById(R.id.clientAliasLayout));
        setParentStyle(view.findViewById(R.id.clientCommentsLayout));
        setParentStyle(view.findViewById(R.id.clientPhoneLayout));
        setParentStyle(view.findViewById(R.id.clientPhone2Layout));
        setParentStyle(view.findViewById(R.id.clientEmailLayout));
        setParentStyle(view.findViewById(R.id.clientWebLayout));
        setParentStyle(view.findViewById(R.id.clientFiscalLayout));
        setParentStyle(view.findViewById(R.id.clientCifLayout));
        setParentStyle(view.findViewById(R.id.fiscalBankDataIbanLayout));
        setParentStyle(view.findViewById(R.id.clientAuxLayout));
        setParentStyle(view.findViewById(R.id.clientAux2Layout));
        setParentStyle(view.findViewById(R.id.clientLanguageLayout));
        setParentStyle(view.findViewById(R.id.clientMainAddressLayout));
        setParentStyle(view.findViewById(R.id.clientMainContactLayout));
        setParentStyle(view.findViewById(R.id.clientPaymentMethodLayout));
        setParentStyle(view.findViewById(R.id.clientPriceListLayout));
    }

    /**
     * Builds three transparent-filled drawables with strokes in stroke_background_color, the
     * profile colour and ab_red, and lets the activity map them onto the frame's states.
     */
    private void setParentStyle(View view) {
        Drawable stroke = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color));
        Drawable strokeClient = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                profileColor);
        Drawable red = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red));
        myActivity.paintStateParentEditText(view, strokeClient, stroke, red);
    }

    /**
     * The indirect toggle uses the profile colour in both outer colour slots, with disabledColor
     * between them.
     */
    private void setToggleStyle(ToggleButton toggle) {
        myActivity.paintStateListDrawable(toggle, getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off), profileColor, disabledColor, profileColor);
    }

    /**
     * The active toggle uses the status_active and status_inactive colours instead of the profile
     * colour.
     */
    private void setActiveToggleStyle(ToggleButton toggle) {
        myActivity.paintStateListDrawable(toggle, getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off), getResources().getColor(R.color.status_active),
                disabledColor, getResources().getColor(R.color.status_inactive));
    }

    /**
     * mutate gives this seek bar its own progress drawable, so the colour filter does not spread
     * to other views sharing the same drawable state.
     */
    private void setSeekBarStyle(SeekBar seekBar) {
        seekBar.getProgressDrawable().mutate().setColorFilter(profileColor, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(profileColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Save and cancel receive the same drawables and text colours with the first two slots
     * swapped, so one is outlined where the other is filled. Both use disabledColor variants in
     * the last slot.
     */
    private void setButtonStyles() {
        Drawable transparent = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                profileColor);
        Drawable transparentAlpha = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                disabledColor);
        Drawable background = myActivity.createDrawableButton(profileColor,
                profileColor);

        saveButton.setBackground(myActivity.setStateListDrawable(transparent, background, background, transparentAlpha));
        cancelButton.setBackground(myActivity.setStateListDrawable(background, transparent, background, transparentAlpha));

        saveButton.setTextColor(myActivity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        cancelButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));

        // A skin font name takes precedence over the bundled regular font asset.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * Focus is mirrored onto the parent's activated state, so the parent frame's drawable state
     * follows the field's focus. The text selection highlight uses disabledColor.
     */
    private void setEditTextStyle(EditText view) {
        view.setOnFocusChangeListener((v, hasFocus) -> ((ViewGroup) v.getParent()).setActivated(hasFocus));
        view.setHighlightColor(disabledColor);
        myActivity.setEditTextDrawablesColor(view, profileColor);
    }

}
