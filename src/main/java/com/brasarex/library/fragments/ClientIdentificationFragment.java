/*
 * Hosts a tab bar of client, addresses, contacts and fiscal buttons over one container, and swaps
 * child fragments into that container while acting as the listener for each child. Requests for
 * lookup data such as languages, titles, roles, countries or payment methods are forwarded to a
 * host listener, and the host later delivers the results through the public setters here, which
 * hand them to whichever child is active. Saves are serialized to JSON and passed into JavaScript
 * calls through the activity's global functions. The results come back through addressSaved,
 * contactSaved, updateClient and updateSetDefault, which patch the shared activeClient and pop the
 * child back stack. Create instances with newInstance so the skin and first section are in the
 * arguments before onCreateView runs.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment answers callbacks from eight kinds of child fragment, and activeFragment records
 * which child later results must be routed to.
 */
public class ClientIdentificationFragment extends Fragment implements IdentificationClientFragment.IdentificationClientFragmentListener,
        IdentificationAddressesFragment.IdentificationAddressesFragmentListener,
        IdentificationContactsFragment.IdentificationContactsFragmentListener,
        IdentificationFiscalFragment.IdentificationFiscalFragmentListener,
        IdentificationNewAddressFragment.IdentificationNewAddressFragmentListener,
        IdentificationNewContactFragment.IdentificationNewContactFragmentListener,
        SelectionListFragment.SelectionListFragmentListener,
        DistributorListFragment.DistributorListFragmentListener {
    /**
     * Section ids. In changeFragment only ids 0 to 3 create a child. In updateTopBar,
     * IDENTIFICATION_NEW_CONTACT also highlights the contacts tab, and any other id leaves every
     * tab deselected.
     */
    public final static int IDENTIFICATION_CLIENT = 0;
    public final static int IDENTIFICATION_ADDRESSES = 1;
    public final static int IDENTIFICATION_CONTACTS = 2;
    public final static int IDENTIFICATION_FISCAL = 3;
    public final static int IDENTIFICATION_NEW_ADDRESS = 4;
    public final static int IDENTIFICATION_NEW_CONTACT = 5;
    public final static int SELECTION_LIST = 6;
    private static final int DISTRIBUTOR_LIST = 7;
    /**
     * Argument key for the first section to show; it is written by newInstance and read back in
     * onCreateView.
     */
    protected static final String INTENT_EXTRA_FIRST_SECTION_ID = "intentExtraFirstSectionId";
    private static final String LOG_TAG = "ClientIdentificationFr";
    /**
     * Both colors stay 0 until setXmlSkinStyles fills them, either from the skin or from the
     * client color resources.
     */
    protected int profileColor = 0;
    protected int disabledColor = 0;
    /**
     * Set to IDENTIFICATION_CLIENT in onAttach and then overwritten from the arguments.
     * Bundle.getInt returns 0 for a missing key, which is also IDENTIFICATION_CLIENT.
     */
    private int firstSectionId;
    /**
     * Made visible by saveClientForm and hidden again only by updateClient, once the saved client
     * comes back.
     */
    private View loadingLayout;
    /**
     * A parent fragment takes priority over the activity when both could receive these callbacks.
     */
    private ClientIdentificationFragmentListener listener;
    /**
     * Must be re-read from the container after an immediate pop, because popping restores a
     * different child than the one last created here.
     */
    private Fragment activeFragment;
    /**
     * Taken from the listener in onCreate and replaced by updateClient. It is edited in place by
     * selectObject, selectDistributor, addressSaved and contactSaved.
     */
    private ClientObject activeClient;
    /**
     * The attached context, cast to MyActivity whenever a JavaScript call is made.
     */
    private Context context;
    protected XMLSkin xmlSkin;
    protected Button clientButton;
    protected Button addressesButton;
    protected Button contactsButton;
    protected Button fiscalButton;
    /**
     * The same object as context, already cast; used for serialization and progress bar tinting.
     */
    protected MyActivity activity;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; state travels
     * through the arguments set in newInstance.
     */
    public ClientIdentificationFragment() {
    }

    /**
     * Picks the handset or tablet subclass from activity.isHandset(). It stores the section id and
     * skin as arguments so both survive re-creation, which requires XMLSkin to be Serializable.
     */
    public static ClientIdentificationFragment newInstance(final MyActivity activity, XMLSkin xmlSkin, int firstSectionId) {
        ClientIdentificationFragment fragment;
        if (activity.isHandset()) {
            fragment = new ClientIdentificationFragmentHandset();
        } else {
            fragment = new ClientIdentificationFragmentTablet();
        }
        Bundle args = new Bundle();
        args.putInt(INTENT_EXTRA_FIRST_SECTION_ID, firstSectionId);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    /* ******************************** START FRAGMENT LIFECYCLE ********************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MyActivity) context;
        // The parent fragment is checked first, so a nested instance reports to its parent even
        // when the activity also implements the interface.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientIdentificationFragmentListener) {
                listener = (ClientIdentificationFragmentListener) getParentFragment();
            } else {
                // Fails fast at attach time rather than on the first forwarded request.
                throw new ClassCastException(getParentFragment().getClass().toString() + " must "
                        + "implement " + ClientIdentificationFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientIdentificationFragmentListener) {
                listener = (ClientIdentificationFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ClientIdentificationFragmentListener.class.toString());
            }
        }
        // Default section, used until onCreateView reads the argument.
        firstSectionId = IDENTIFICATION_CLIENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onAttach having run first in the lifecycle, because listener is set there.
        activeClient = listener.getSelectedClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_identification_fragment, container, false);
        // Without arguments, xmlSkin and firstSectionId keep whatever values they already hold,
        // and only a warning is logged.
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            firstSectionId = args.getInt(INTENT_EXTRA_FIRST_SECTION_ID);
        } else {
            LogCp.w(LOG_TAG, "Entering Identification Client Fragment List without arguments!");
        }

        loadingLayout = view.findViewById(R.id.loadingLayout);
        clientButton = (Button) view.findViewById(R.id.clientIdentificationTopBarClient);
        addressesButton = (Button) view.findViewById(R.id.clientIdentificationTopBarAddresses);
        contactsButton = (Button) view.findViewById(R.id.clientIdentificationTopBarContacts);
        fiscalButton = (Button) view.findViewById(R.id.clientIdentificationTopBarFiscal);

        // The fiscal tab is shown or hidden by a boolean resource, so builds can differ without
        // code changes.
        fiscalButton.setVisibility(getResources().getBoolean(R.bool.show_client_detail_identification_fiscal) ? View.VISIBLE : View.GONE);

        clientButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, so the current child is
                // not rebuilt and its entered data is kept.
                if (!view.isSelected()) {
                    changeFragment(IDENTIFICATION_CLIENT);
                }
            }
        });

        addressesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!view.isSelected()) {
                    changeFragment(IDENTIFICATION_ADDRESSES);
                }
            }
        });

        contactsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!view.isSelected()) {
                    changeFragment(IDENTIFICATION_CONTACTS);
                }
            }
        });

        fiscalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!view.isSelected()) {
                    changeFragment(IDENTIFICATION_FISCAL);
                }
            }
        });

        // Runs after all four buttons and loadingLayout are looked up, since the styling touches
        // each of them.
        setXmlSkinStyles();

        return view;
    }

    /**
     * Shows the first section when the fragment is created for the first time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation. After re-creation the child fragment manager restores the
        // previous child itself, and replacing it here would discard that state.
        if (savedInstanceState == null) {
            changeFragment(firstSectionId);
        }
    }

    /* ********************************* END FRAGMENT LIFECYCLE *********************************/


    public void changeFragment(int fragmentId) {
        // The tab highlight is updated before the child is swapped.
        updateTopBar(fragmentId);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (fragmentId) {
            case IDENTIFICATION_CLIENT:
                activeFragment = IdentificationClientFragment.newInstance(xmlSkin, false);
                break;
            case IDENTIFICATION_ADDRESSES:
                activeFragment = IdentificationAddressesFragment.newInstance(xmlSkin);
                break;
            case IDENTIFICATION_CONTACTS:
                activeFragment = IdentificationContactsFragment.newInstance(xmlSkin);
                break;
            case IDENTIFICATION_FISCAL:
                activeFragment = IdentificationFiscalFragment.newInstance(xmlSkin);
                break;
        }
        // Tab switches are not added to the back stack, so Back leaves this screen instead of
        // stepping through earlier tabs.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag is Class.toString(), for example "class
        // com.brasarex.library.fragments.IdentificationFiscalFragment".
        transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString());
        transaction.commit();
    }

    /**
     * All four tabs are cleared first, so at most one stays selected. For example, SELECTION_LIST
     * (6) leaves none selected.
     */
    private void updateTopBar(int fragmentId) {
        clientButton.setSelected(false);
        addressesButton.setSelected(false);
        contactsButton.setSelected(false);
        fiscalButton.setSelected(false);
        switch (fragmentId) {
            case IDENTIFICATION_CLIENT:
                clientButton.setSelected(true);
                break;
            case IDENTIFICATION_ADDRESSES:
                addressesButton.setSelected(true);
                break;
            case IDENTIFICATION_CONTACTS:
            case IDENTIFICATION_NEW_CONTACT:
                contactsButton.setSelected(true);
                break;
            case IDENTIFICATION_FISCAL:
                fiscalButton.setSelected(true);
                break;
        }
    }


    @Override
    public void initNewAddressFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The new-address form starts from a fresh Address built with the flags (false, true,
        // false).
        Address address = new Address(false, true, false);
        activeFragment = IdentificationNewAddressFragment.newInstance(xmlSkin, address);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added to the back stack so that cancelButton or addressSaved can pop back to the
        // addresses list.
        transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void initNewContactFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A fresh Contact is built with the flags (true, false, false, false, false) and pushed on
        // the back stack like the address form.
        activeFragment = IdentificationNewContactFragment.newInstance(xmlSkin, new Contact(true, false, false, false, false));
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void cancelButton() {
        // The pop is immediate so that findFragmentById already sees the restored list child. An
        // asynchronous pop would still find the form being closed.
        getChildFragmentManager().popBackStackImmediate();
        // After the pop, the restored list is refilled from activeClient so it reflects any saves
        // made while the form was open.
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientIdentificationContainer);
        if (activeFragment instanceof IdentificationAddressesFragment) {
            ((IdentificationAddressesFragment) activeFragment).updateList(activeClient.getSecondaryAddresses());
        } else if (activeFragment instanceof IdentificationContactsFragment) {
            ((IdentificationContactsFragment) activeFragment).updateList(activeClient.getSecondaryContacts());
        }
    }

    @Override
    public void openDistributorListFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Pushed on the back stack so that selectDistributor can pop back to the previous child.
        activeFragment = DistributorListFragment.newInstance(xmlSkin, activeClient, "", false);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void getClientSegmentation() {
        listener.getClientSegmentation();
    }

    @Override
    public ClientObject getSelectedClient() {
        return listener.getSelectedClient();
    }

    public void setClientTypes(List<ClientType> clientTypes) {
        // Client types are delivered only while the client tab is the active child; otherwise they
        // are dropped.
        if (activeFragment != null && activeFragment instanceof IdentificationClientFragment) {
            ((IdentificationClientFragment) activeFragment).setClientTypes(clientTypes);
        }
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

    // Requests the elements of the given selection list; results arrive asynchronously
    @Override
    public List<BrasaRexObject> getListElements(int id) {
        // Always returns an empty list, and ids not matched here send no request. The real
        // elements arrive later through resultSetClientUserGroups, setPaymentMethods or
        // updateLanguageList.
        if (id == SelectionListFragment.TYPE_USER_GROUP) {
            listener.getClientUserGroups();
        } else if (id == SelectionListFragment.TYPE_PAYMENT_METHOD) {
            listener.getPaymentMethods();
        } else if (id == SelectionListFragment.TYPE_CLIENT_PRICE_LISTS) {
            listener.getClientPriceLists();
        } else if (id == SelectionListFragment.TYPE_LANGUAGE) {
            listener.getLanguageList();
        }
        return new ArrayList<>();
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
    public void loadObject(Object o) {
        // A null object is ignored. An Address opens the address form for editing and a Contact
        // opens the contact form, each pushed on the back stack.
        if (o != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (o instanceof Address) {
                activeFragment = IdentificationNewAddressFragment.newInstance(xmlSkin, (Address) o);
            }
            if (o instanceof Contact) {
                activeFragment = IdentificationNewContactFragment.newInstance(xmlSkin, (Contact) o);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void deleteObject(Object o) {
        // Deletion is delegated to ClientsActivity's long-click handling, and happens only when
        // that activity is the host.
        if (context instanceof ClientsActivity) {
            ((ClientsActivity) context).longClickOnItem((BrasaRexObject) o);
        }
    }

    @Override
    public void openSelectionListFragment(int listType, int selectedPosition) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The list receives activeClient and the current selected position. It goes on the back
        // stack so that selection results can pop back to it.
        activeFragment = SelectionListFragment.newInstance(xmlSkin, activeClient, listType, selectedPosition, false, true, true);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.clientIdentificationContainer, activeFragment, activeFragment.getClass().toString()).addToBackStack(null);
        transaction.commit();
    }

    /**
     * Intentionally empty; nothing is created from this callback here.
     */
    @Override
    public void newObject() {
    }

    @Override
    public void selectObject(Object object) {
        // Address and Contact choices are marked default, set on activeClient and sent to
        // JavaScript. They do not pop here, because updateSetDefault pops once the JavaScript
        // result arrives.
        if (object instanceof Address) {
            Address address = (Address) object;
            address.setDefault(true);
            activeClient.setMainAddress(address);
            updateMainAddress(address);
        }
        if (object instanceof Contact) {
            Contact contact = (Contact) object;
            contact.setDefault(true);
            activeClient.setMainContact(contact);
            updateMainContact(contact);
        }
        // Language, payment method and user group choices pop the list asynchronously and change
        // activeClient only in memory, with no save call.
        if (object instanceof Language) {
            getChildFragmentManager().popBackStack();
            activeClient.setLanguage(((Language) object).getLanguage());
            activeClient.setLanguageId(((Language) object).getId());
        }
        if (object instanceof PaymentMethod) {
            getChildFragmentManager().popBackStack();
            activeClient.setPaymentMethodId(((PaymentMethod) object).getId());
        }
        if (object instanceof UserGroup) {
            getChildFragmentManager().popBackStack();
            activeClient.setGroup((UserGroup) object);
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void newElement() {
    }

    /**
     * Builds a JavaScript call from the contact id and client id and names the callback to invoke.
     * For contact 12 and client 7 the string is
     * ClientModule.ws.setDefaultContact(12,7,'brasaRex.resultSetDefault');
     */
    private void updateMainContact(Contact selectedContact) {
        LogCp.d(LOG_TAG, "Setting main Contact: " + selectedContact.getName());

        ((MyActivity) context).getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setDefaultContact(" + selectedContact.getContactId() +
                "," + activeClient.getId() + ",'brasaRex.resultSetDefault');");
    }

    /**
     * Same pattern as updateMainContact, using the address id with setDefaultAddr.
     */
    private void updateMainAddress(Address selectedAddress) {
        LogCp.d(LOG_TAG, "Setting main Address: " + selectedAddress.getName());
        ((MyActivity) context).getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setDefaultAddr(" + selectedAddress.getAddressId() +
                "," + activeClient.getId() + ",'brasaRex.resultSetDefault');");
    }

    @Override
    public void saveClientForm(ClientObject clientObject) {
        // The loading overlay stays up until the host calls updateClient with the saved client.
        loadingLayout.setVisibility(View.VISIBLE);
        LogCp.d(LOG_TAG, "Saving Client from form with name: " + clientObject.getName());
        // The JSON is escaped and wrapped in single quotes so it arrives in JavaScript as one
        // string argument.
        String client = ClientsJSONParser.clientToJSON(clientObject, activity);
        ((MyActivity) context).getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient('" + escapeJsString(client) + "','brasaRex.resultSaveClient');");
    }

    @Override
    public void saveAddressForm(Address address) {
        LogCp.d(LOG_TAG, "Saving Address from form with name: " + address.getName());
        // The address JSON also carries the owning client's id so the save can attach it to that
        // client.
        String addr = ClientsGsonParser.addressToJSON(address, activeClient.getId());
        ((MyActivity) context).getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setAddress('" + escapeJsString(addr) + "','brasaRex.resultSaveAddress');");
    }

    /**
     * Escapes a string for use inside a single-quoted JavaScript literal. Backslash, single quote,
     * CR, LF, U+2028 and U+2029 are escaped, and double quotes are left as they are. For example,
     * a'b\c becomes a\'b\\c. A null input returns null, which callers then concatenate as the text
     * null.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The 16 extra characters give room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Called with the saved address. The form is popped even when the address is null. Then an
     * entry with the same address id is replaced, or the address is appended, and the main address
     * is updated if this one is the default. For example, with list ids [3,5], id 5 replaces index
     * 1 while id 9 is appended.
     */
    public void addressSaved(Address address) {
        LogCp.d(LOG_TAG, "Address saved: " + (address != null ? address.getName() : null));
        getChildFragmentManager().popBackStack();
        if (address != null) {
            boolean existingAddress = false;
            for (int i = 0; i < activeClient.getSecondaryAddresses().size(); i++) {
                if (((Address) activeClient.getSecondaryAddresses().get(i)).getAddressId() == address.getAddressId()) {
                    LogCp.d(LOG_TAG, "Updating existing address");
                    activeClient.getSecondaryAddresses().set(i, address);
                    existingAddress = true;
                    if (address.isDefault()) {
                        LogCp.d(LOG_TAG, "Updating existing main address");
                        activeClient.setMainAddress(address);
                    }
                    // Stops at the first match, so only one entry with a given id is replaced.
                    break;
                }
            }
            if(!existingAddress){
                LogCp.d(LOG_TAG, "New address - adding it to the activeClient");
                activeClient.getSecondaryAddresses().add(address);
                if(address.isDefault()){
                    LogCp.d(LOG_TAG, "Updating new main address");
                    activeClient.setMainAddress(address);
                }
            }
        } else {
            LogCp.e(LOG_TAG,"addressSaved - error - address is null");
        }
    }

    @Override
    public int getClientTypeTypeValueId() {
        // Returns 0 when no client is loaded.
        return activeClient != null ? activeClient.getSelectedClientTypeTypeValueId() : 0;
    }

    @Override
    public void saveContactForm(Contact contact) {
        LogCp.d(LOG_TAG, "Saving Contact from form with name: " + contact.getName());
        // The contact JSON also carries the owning client's id, as for addresses.
        String cont = ClientsGsonParser.contactToJSON(contact, activeClient.getId());
        ((MyActivity) context).getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setContact('" + escapeJsString(cont) + "','brasaRex.resultSaveContact');");
    }

    /**
     * Same merge as addressSaved, but applied to the secondary contacts and the main contact.
     */
    public void contactSaved(Contact contact) {
        LogCp.d(LOG_TAG, "contact saved: " + (contact != null ? contact.getName() : null));
        getChildFragmentManager().popBackStack();
        if (contact != null) {
            boolean existingContact = false;
            for (int i = 0; i < activeClient.getSecondaryContacts().size(); i++) {
                if (((Contact) activeClient.getSecondaryContacts().get(i)).getContactId() == contact.getContactId()) {
                    LogCp.d(LOG_TAG, "Updating existing contact");
                    activeClient.getSecondaryContacts().set(i, contact);
                    existingContact = true;
                    if (contact.isDefault()) {
                        LogCp.d(LOG_TAG, "Updating existing main contact");
                        activeClient.setMainContact(contact);
                    }
                    break;
                }
            }
            if (!existingContact) {
                LogCp.d(LOG_TAG, "New contact - adding it to the activeClient");
                activeClient.getSecondaryContacts().add(contact);
                if (contact.isDefault()) {
                    LogCp.d(LOG_TAG, "Updating new main contact");
                    activeClient.setMainContact(contact);
                }
            }
        } else {
            LogCp.e(LOG_TAG, "contactSaved - error - contact is null");
        }
    }

    public void updateLanguageList(List<BrasaRexObject> languages) {
        // Languages go to an open selection list or to the contact form, whichever is active;
        // otherwise they are dropped.
        if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updateLanguageList(languages);
        } else if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).setLanguageList(languages);
        }
    }

    @Override
    public void selectDistributor(Distributor distributor) {
        // The distributor list is popped even when no distributor was chosen. A null distributor
        // leaves the client's parent unchanged.
        getChildFragmentManager().popBackStack();
        if (distributor != null) {
            activeClient.setParent(distributor.getName());
            activeClient.setParentId(distributor.getId());
        }
    }

    /**
     * Replaces the shared client and re-reads the child from the container, since activeFragment
     * may still point at a form that was popped. It then pushes the fresh data into that child and
     * hides the loading overlay started by saveClientForm.
     */
    public void updateClient(ClientObject clientObject) {
        activeClient = clientObject;
        activeFragment = getChildFragmentManager().findFragmentById(R.id.clientIdentificationContainer);
        if (activeFragment instanceof IdentificationAddressesFragment) {
            ((IdentificationAddressesFragment) activeFragment).updateList(clientObject.getSecondaryAddresses());
        } else if (activeFragment instanceof IdentificationContactsFragment) {
            ((IdentificationContactsFragment) activeFragment).updateList(clientObject.getSecondaryContacts());
        } else if (activeFragment instanceof IdentificationClientFragment) {
            ((IdentificationClientFragment) activeFragment).updateClient(clientObject);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void selectionListFragmentCreated() {
    }

    /**
     * Handles the result of the set-default JavaScript call. If a selection list is on top, it is
     * popped immediately and activeFragment is resynchronized with the child now in the container.
     */
    public void updateSetDefault() {
        if (activeFragment instanceof SelectionListFragment) {
            getChildFragmentManager().popBackStackImmediate();
            activeFragment = getChildFragmentManager().findFragmentById(R.id.clientIdentificationContainer);
        }
    }

    /**
     * Titles are delivered only to an open contact form.
     */
    public void setContactTitles(List<BrasaRexObject> contactTitles) {
        if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).setContactList(contactTitles);
        }
    }

    /**
     * Each method asks the host to load data. The host answers by calling this fragment's matching
     * public setter, not through a return value, except for getSelectedClient.
     */
    public interface ClientIdentificationFragmentListener {
        void getClientSegmentation();

        ClientObject getSelectedClient();

        void getLanguageList();

        void getContactTitle();

        void getContactRoles();

        void getClientUserGroups();

        void getClientPriceLists();

        void getPaymentMethods();

        void getDepartments();

        void getCountries();
    }

    /**
     * User groups reach the child only while a selection list is active.
     */
    public void resultSetClientUserGroups(List<UserGroup> groups) {
        if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updateUserGroups(groups);
        }
    }

    /**
     * Roles are delivered only to an open contact form.
     */
    public void setContactRoles(List<BrasaRexObject> contactRoles) {
        if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).setContactRoles(contactRoles);
        }
    }

    /**
     * Departments are delivered only to an open contact form.
     */
    public void setDepartmentList(List<BrasaRexObject> departments) {
        if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).setDepartmentList(departments);
        }
    }

    /**
     * Payment methods reach the child only while a selection list is active.
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        if (activeFragment instanceof SelectionListFragment) {
            ((SelectionListFragment) activeFragment).updatePaymentMethods(paymentMethods);
        }
    }

    public void setCountryList(List<BrasaRexObject> countries) {
        // Countries go to whichever of the two forms is open; otherwise they are dropped.
        if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).setCountryList(countries);
        } else if (activeFragment instanceof IdentificationNewAddressFragment) {
            ((IdentificationNewAddressFragment) activeFragment).setCountryList(countries);
        }
    }

    public void permissionGranted(String permission) {
        // A granted permission is passed on only to the children that handle permissions; other
        // children ignore it.
        if (activeFragment instanceof IdentificationClientFragment) {
            ((IdentificationClientFragment) activeFragment).permissionGranted(permission);
        } else if (activeFragment instanceof IdentificationNewAddressFragment) {
            ((IdentificationNewAddressFragment) activeFragment).permissionGranted(permission);
        } else if (activeFragment instanceof IdentificationNewContactFragment) {
            ((IdentificationNewContactFragment) activeFragment).permissionGranted(permission);
        }
    }

    /* ************************************** ESTILOS **************************************/
    private void setXmlSkinStyles() {
        // Uses the skin's profile color when it is set, and derives the disabled color from the
        // same string; otherwise it falls back to the client color resources.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        //Font Family
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) this.getContext()).canviarFont(clientButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) this.getContext()).canviarFont(addressesButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) this.getContext()).canviarFont(contactsButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) this.getContext()).canviarFont(fiscalButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            // With no skin font family, all four tabs get the bundled regular font asset.
            AppUtils.setFont(clientButton, "fonts/sf-ui-display-regular-webfont.ttf", this.getContext());
            AppUtils.setFont(addressesButton, "fonts/sf-ui-display-regular-webfont.ttf", this.getContext());
            AppUtils.setFont(contactsButton, "fonts/sf-ui-display-regular-webfont.ttf", this.getContext());
            AppUtils.setFont(fiscalButton, "fonts/sf-ui-display-regular-webfont.ttf", this.getContext());
        }
        // The progress bar inside loadingLayout is tinted by the activity.
        activity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
        // Called last, so overrides see the colors and fonts already applied.
        setButtonStyles();
    }

    /**
     * Empty hook that subclasses may override to style the tab buttons using profileColor and
     * disabledColor.
     */
    protected void setButtonStyles() {

    }
}
