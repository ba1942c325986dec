/*
 * Hosts a dialog where the user either fills in a new-client form or picks an existing client from
 * a searchable list, then hands that client back to a listener. Two child fragments share one
 * placeholder. The tab buttons and the initial view choice show one child and hide the other in a
 * single transaction. Saves from the form become JavaScript calls, with escaped JSON, on the
 * activity's global functions, and the host later pushes results and lookup lists back through the
 * public setters, which forward them to the children. clientToReturn is the shared state: a list
 * selection or client save sets it, default address and contact saves update it, and Done or a
 * finished save hands it to the listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;

import java.util.List;

/**
 * Acts as the callback target for both child fragments, so every request they make passes through
 * here on its way to the ClientFragmentListener, or is answered locally.
 */
public class ClientFragment extends DialogFragment implements View.OnClickListener, NewClientAndAddressFragment.NewClientAndAddressFragmentListener,
                                                            ClientsListFragment.ClientsListFragmentListener{
    private static final String LOG_TAG = "ClientFragment";

    /**
     * Only VIEW_SEARCH_CLIENT is tested for, so any other value, including a missing argument read
     * as 0, leads to the new-client view when creation is allowed.
     */
    public static final int VIEW_NEW_CLIENT = 1;
    public static final int VIEW_SEARCH_CLIENT = 2;

    /**
     * Argument keys read back in onCreate; the skin uses the literal key "xmlSkin" in both places,
     * so those two strings must stay identical.
     */
    private static final String INTENT_EXTRA_DEFAULT_VIEW = "argumentDefaultView";
    private static final String INTENT_EXTRA_DONE_BUTTON_TEXT = "argumentDoneButtonText";

    private int defaultView;
    private ViewGroup requiredFieldsTextLayout;
    private TextView newClientButton;
    private TextView searchClientButton;
    private Button doneButton;
    private Button closeButton;

    private NewClientAndAddressFragment newClientFragment;
    private ClientsListFragment clientsListFragment;
    private ClientFragmentListener listener;

    private View loadingSave;
    /**
     * Client handed to the listener on Done or on a finished save; null means there is nothing to
     * return, and returnClient then only logs a warning.
     */
    private ClientObject clientToReturn;
    private String doneButtonText;
    private XMLSkin xmlSkin;
    private MyActivity activity;
    /**
     * Both colors are computed once in setButtonStyles and then reused for the tabs, both button
     * backgrounds and both text color lists.
     */
    private int profileColor;
    private int disabledColor;

    /**
     * Packs the skin, the starting view and the Done label into the arguments bundle so they
     * survive recreation; putSerializable requires the skin to be Serializable.
     */
    public static ClientFragment newInstance(XMLSkin xmlSkin, int defaultView, String doneButtonText) {

        ClientFragment fragment = new ClientFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putInt(INTENT_EXTRA_DEFAULT_VIEW, defaultView);
        args.putString(INTENT_EXTRA_DONE_BUTTON_TEXT, doneButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the listener: a parent fragment takes priority over the host activity, and
     * whichever is chosen must implement ClientFragmentListener or attaching fails with
     * ClassCastException. The context is also cast to MyActivity unconditionally, so any other
     * host fails here too.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientFragmentListener) {
                listener = (ClientFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ClientFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientFragmentListener) {
                listener = (ClientFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ClientFragmentListener.class.toString());
            }
        }
        // Each new attach starts with no client selected, so a stale client is not returned after
        // reattaching.
        clientToReturn = null;
    }

    /**
     * Restores the constructor arguments; without arguments it falls back to the new-client view
     * and an empty Done label, and xmlSkin stays unset in that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            defaultView = args.getInt(INTENT_EXTRA_DEFAULT_VIEW);
            doneButtonText = args.getString(INTENT_EXTRA_DONE_BUTTON_TEXT);
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
            defaultView = VIEW_NEW_CLIENT;
            doneButtonText = "";
        }
        LogCp.d(LOG_TAG, "Default View: " + defaultView);
        LogCp.d(LOG_TAG, "Done text button: " + doneButtonText);
    }

    /**
     * Builds a title-less dialog with fixed width and height from dimension resources, centred,
     * dismissible by touching outside, and with the soft keyboard hidden at start.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.client_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.client_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Wires the four buttons to onClick, picks the initial child fragment and then applies skin
     * styling; styling runs last because it needs the button fields assigned above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_fragment, container, false);
        this.requiredFieldsTextLayout = (ViewGroup) v.findViewById(R.id.requiredFieldsTextLayout);
        this.closeButton = (Button) v.findViewById(R.id.closeButton);
        this.closeButton.setOnClickListener(this);
        this.newClientButton = (TextView) v.findViewById(R.id.newClientButton);
        this.newClientButton.setOnClickListener(this);
        this.searchClientButton = (TextView) v.findViewById(R.id.searchClientButton);
        this.searchClientButton.setOnClickListener(this);
        this.doneButton = (Button) v.findViewById(R.id.doneButton);
        this.doneButton.setOnClickListener(this);
        this.loadingSave = v.findViewById(R.id.loadingSave);

        // The Done label is replaced only when a non-empty text was supplied; otherwise the
        // layout's own text stays.
        if (!this.doneButtonText.isEmpty()) {
            Button tb = (Button) v.findViewById(R.id.doneButton);
            tb.setText(doneButtonText);
        }

        // The required-fields hint is shown only on non-handset layouts.
        this.requiredFieldsTextLayout.setVisibility(activity.isHandset() ? View.GONE : View.VISIBLE);

        // Child fragments restored by the child manager are reused instead of added again.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Without this lookup the fields would be null after recreation, and the show methods
            // would add a second copy of a child that is already present.
            if (child instanceof NewClientAndAddressFragment) {
                newClientFragment = (NewClientAndAddressFragment) child;
            } else if (child instanceof ClientsListFragment) {
                clientsListFragment = (ClientsListFragment) child;
            }
        }

        // Example: defaultView 2 always opens the list; defaultView 1 opens the form only if
        // canBeCreated allows it, otherwise it also falls back to the list. The check passes false
        // here and true on the tab click.
        if (defaultView != VIEW_SEARCH_CLIENT && ClientObject.canBeCreated(getActivity(), false)) {
            showNewClientFragment(newClientButton,
                    searchClientButton,
                    (FrameLayout) v.findViewById(R.id.middlePlaceholder));
        } else {
            showClientsListFragment(newClientButton,
                    searchClientButton,
                    (FrameLayout) v.findViewById(R.id.middlePlaceholder));
        }

        setXmlSkinStyles(v);

        return v;
    }

    /**
     * Only logs when state is being restored; no fields are read back from the bundle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }
    }

    /**
     * Saves nothing of its own; the child fragments are brought back by the child fragment manager
     * and re-found in onCreateView.
     */
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on view id; the tab that was clicked is passed as the button to select, and the
     * other tab is passed as the one to clear.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeButton) {
            closeEvent();
        } else if (id == R.id.newClientButton) {
            // The new-client tab does nothing at all, not even a tab highlight change, when
            // canBeCreated refuses.
            if (ClientObject.canBeCreated(getActivity(), true)) {
                showNewClientFragment((TextView) v, searchClientButton,
                        (FrameLayout) getView().findViewById(R.id.middlePlaceholder));
            }
        } else if (id == R.id.searchClientButton) {
            showClientsListFragment(newClientButton, (TextView) v,
                        (FrameLayout) getView().findViewById(R.id.middlePlaceholder));
        } else if (id == R.id.doneButton) {
            doneEvent();
        }
    }


    /**
     * Three cases: first use adds the form to the placeholder; a hidden form is shown again; a
     * visible form is left alone. In the first two cases the list, if present and showing, is
     * hidden in the same transaction, so only one child is ever showing.
     */
    private void showNewClientFragment(TextView buttonToSelect, TextView buttonToUnselect, FrameLayout placeHolderFragment) {
        buttonToSelect.setSelected(true);
        buttonToUnselect.setSelected(false);
        if (newClientFragment == null) {
            LogCp.d(LOG_TAG, "Creating new instance of NewClientAndAddressFragment");
            // Created with a null client and related arguments, so the form starts empty for a
            // brand-new client.
            newClientFragment = NewClientAndAddressFragment.newInstance(xmlSkin, null, null,null, false, false);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(placeHolderFragment.getId(), newClientFragment);
            if (clientsListFragment != null && !clientsListFragment.isHidden()) {
                transaction.hide(clientsListFragment);
            }
            transaction.commit();
        } else if (!newClientFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Showing already existing instance of NewClientAndAddressFragment");
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(newClientFragment);
            if (clientsListFragment != null && !clientsListFragment.isHidden()) {
                transaction.hide(clientsListFragment);
            }
            transaction.commit();
        } else {
            //current newClientFragment is already visible
            LogCp.d(LOG_TAG, "NewClientAndAddressFragment is already visible - do nothing");
        }
    }

    /**
     * Mirrors showNewClientFragment, but its first parameter is the button to clear and its second
     * the button to select, the reverse of the form method's order.
     */
    private void showClientsListFragment(TextView buttonToUnselect, TextView buttonToSelect, FrameLayout placeHolderFragment) {
        buttonToSelect.setSelected(true);
        buttonToUnselect.setSelected(false);

        if (clientsListFragment == null) {
            LogCp.d(LOG_TAG, "Creating new instance of ClientsListFragment");
            clientsListFragment = ClientsListFragment.newInstance(xmlSkin,false, true, false, false);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The open transition is applied only when the list is first added, not when an
            // existing list is shown again.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(placeHolderFragment.getId(), clientsListFragment);
            if (newClientFragment != null && !newClientFragment.isHidden()) {
                transaction.hide(newClientFragment);
            }
            transaction.commit();
        } else if (!clientsListFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Showing already existing instance of ClientsListFragment");
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(clientsListFragment);
            if (newClientFragment != null && !newClientFragment.isHidden()) {
                transaction.hide(newClientFragment);
            }
            transaction.commit();
        } else {
            LogCp.d(LOG_TAG, "ClientsListFragment is already visible - do nothing");
        }
    }

    /**
     * Done acts on whichever child is visible. The form is asked to save and exit, while the list
     * returns the client last recorded by clientSelected. If neither child is visible, it only
     * logs.
     */
    private void doneEvent() {
        if (newClientFragment != null && newClientFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Done button pressed with newClientFragment!");
            newClientFragment.saveAndExitEvent();
        } else if (clientsListFragment != null && clientsListFragment.isVisible()) {
            returnClient();
        } else {
            LogCp.w(LOG_TAG, "No client to return");
        }

    }

    private void closeEvent() {
        getDialog().dismiss();
    }

    /**
     * Called with the host's save result; the saved client becomes the one to return, and the form
     * is told only while it is visible.
     */
    public void clientSaved(ClientObject clientObject) {
        clientToReturn = clientObject;
        if (newClientFragment != null && newClientFragment.isVisible())
            newClientFragment.clientSaved(clientObject);
    }

    public void addressSaved(Address address) {

        // Only a default address replaces the main address of the pending client, and only once a
        // client has been saved or selected.
        if (clientToReturn != null && address.isDefault()) {
            clientToReturn.setMainAddress(address);
        }

        if (newClientFragment != null && newClientFragment.isVisible())
            newClientFragment.addressSaved(address);
    }

    public void contactSaved(Contact contact) {
        // Same rule as addresses: a default contact becomes the pending client's main contact.
        if (clientToReturn != null && contact.isDefault()) {
            clientToReturn.setMainContact(contact);
        }

        if (newClientFragment != null && newClientFragment.isVisible())
            newClientFragment.contactSaved(contact);
    }

    /**
     * Search results are added and the list reloaded only while the list is visible; results that
     * arrive while the form is showing are dropped.
     */
    public void addClientsListElements(List<BrasaRexObject> filteredClients) {
        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.addListElements(filteredClients);
            clientsListFragment.loadList();
        }
    }

    public void setTotalClientsSearchResults(int numResults) {
        // Unlike adding elements, the total is stored whenever the list exists, even if it is
        // hidden.
        if (clientsListFragment != null) {
            clientsListFragment.setTotalSearchResults(numResults);
        }
    }

    /**
     * getDialog() is null when the fragment is used without its dialog, so dismiss is skipped in
     * that case.
     */
    private void returnClient() {
        if (clientToReturn != null) {
            listener.returnClient(clientToReturn);
            if (getDialog() != null) {
                dismiss();
            }
        } else {
            LogCp.w(LOG_TAG, "No client to return");
        }
    }

    /**
     * Lookup results from the host are forwarded only while the form is attached; if it has not
     * been created or has been removed, the data is dropped. The setters below follow the same
     * rule.
     */
    public void setClientTypes(List<ClientType> list) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setClientTypes(list);
        }
    }

    public void updateLanguageList(List<BrasaRexObject> languagesList) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.updateLanguageList(languagesList);
        }
    }

    public void setAddressZones(List<BrasaRexObject> addressZones) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setAddressZones(addressZones);
        }
    }

    public void setContactTitles(List<BrasaRexObject> contactTitles) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setContactTitles(contactTitles);
        }
    }

    public void setContactRoles(List<BrasaRexObject> contactRoles) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setContactRoleList(contactRoles);
        }
    }

    public void setDepartmentList(List<BrasaRexObject> departmentList) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setDepartmentList(departmentList);
        }
    }

    public void setCountryList(List<BrasaRexObject> countryList) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setCountryList(countryList);
        }
    }

    public void setClientUserGroups(List<UserGroup> clientUserGroups) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setUserGroups(clientUserGroups);
        }
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethodList) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setPaymentMethods(paymentMethodList);
        }
    }

    public void setClientPriceLists(List<PriceList> clientPriceLists) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setClientPriceLists(clientPriceLists);
        }
    }

    /**
     * Forwards the route check answer that the host receives after routeChecker sent its request.
     */
    public void resultRouteChecker(boolean found) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.resultRouteChecker(found);
        }
    }

    public void setRoutes(List<BrasaRexObject> routesResult) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setRoutes(routesResult);
        }
    }

    /**
     * Forwards the total route count, which the form stores as its total route results.
     */
    public void setRoutesCount(int countResults) {
        if (newClientFragment != null && newClientFragment.isAdded()) {
            newClientFragment.setTotalRoutesResults(countResults);
        }
    }

    /**
     * Builds a JavaScript call such as ClientModule.ws.setAddress('<escaped
     * JSON>','brasaRex.resultSaveAddress'); where the second argument names the callback that
     * receives the result.
     */
    @Override
    public void saveAddress(Address address, long clientId) {
        LogCp.d(LOG_TAG, "Saving Address with name: " + address.getName()
                + " for client " + clientId);

        String addressJSON = ClientsGsonParser.addressToJSON(address, clientId);
        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setAddress"
                + "('" + escapeJSString(addressJSON)
                + "','brasaRex.resultSaveAddress"
                + "');");
    }

    @Override
    public void saveClient(ClientObject clientObject) {
        LogCp.d(LOG_TAG, "Saving Client with name: " + clientObject.getName());
        // The client is serialized with ClientsJSONParser using the activity, whereas addresses
        // and contacts use ClientsGsonParser with the client id.
        String clientJSON = ClientsJSONParser.clientToJSON(clientObject, activity);
        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient"
                + "('" + escapeJSString(clientJSON)
                + "','brasaRex.resultSaveClient"
                + "');");
    }

    @Override
    public void saveContact(Contact contact, long clientId) {
        LogCp.d(LOG_TAG, "Saving Contact with name: " + contact.getName()
                + " for client " + clientId);

        String contactJSON = ClientsGsonParser.contactToJSON(contact, clientId);
        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setContact"
                + "('" + escapeJSString(contactJSON)
                + "','brasaRex.resultSaveContact"
                + "');");
    }

    /**
     * A finished save from the form returns the client recorded by clientSaved; if none was
     * recorded, nothing is returned and the dialog stays open.
     */
    @Override
    public void saveFinished(ClientObject clientObject) {
        returnClient();
    }

    /**
     * Sends the address's delivery route info and names brasaRex.resultRouteChecker as the result
     * callback; the answer comes back through resultRouteChecker.
     */
    @Override
    public void routeChecker(Address address) {
        String deliveryRouteJSON = ClientsJSONParser.addressDeliveryRouteInfoToJSON(address);

        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.routeChecker"
                + "('" + escapeJSString(deliveryRouteJSON)
                + "','brasaRex.resultRouteChecker"
                + "');");

    }

    private static String escapeJSString(String value) {
        if (value == null) {
            return null;
        }
        // The extra 16 chars of capacity only size the buffer for a few escapes; longer output
        // just grows it.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void getClientSegmentation() {
        listener.getClientSegmentation();
    }

    /**
     * Forwards with an empty param, position 0 and calledFromParser false; the saving flag is not
     * passed on.
     */
    @Override
    public void executeClientAsyncTask(Fragment fragment, String methodReturn, boolean saving, boolean expires) {
        listener.executeTasksAsyncTask(fragment, methodReturn, "", 0, expires, false);
    }

    @Override
    public void getAddressZones() {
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
    public void getPaymentMethods() {
        listener.getPaymentMethods();
    }

    @Override
    public void getClientPriceLists() {
        listener.getPriceLists();
    }

    /**
     * Shows the save overlay and always returns false, as dismissSaveLoading does after hiding it.
     */
    @Override
    public boolean showSaveLoading() {
        loadingSave.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean dismissSaveLoading() {
        loadingSave.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void addressSelected(Address address) {

    }


    //**************** CLIENTSLISTFRAGMENT CALLBACKS ****************//

    @Override
    public void clientSelected(ClientObject clientObject) {
        // Records the tapped client as the one Done will return; no dialog change happens until
        // Done is pressed.
        LogCp.d(LOG_TAG, "Client selected! " + clientObject.getId());
        clientToReturn = clientObject;
    }

    /**
     * This and the other empty callbacks below are list events that this dialog does not need to
     * handle.
     */
    @Override
    public void clearSearchData() {

    }

    @Override
    public void loadNextPageList() {

    }

    @Override
    public void performSearchStarted() {

    }

    @Override
    public void searchContacts() {

    }

    @Override
    public void getAllOrders() {

    }

    @Override
    public void clientsListCreated() {

    }

    /**
     * Clears the pending client, so a Done press in list mode afterwards only logs a warning.
     */
    @Override
    public void itemUnselected() {
        LogCp.d(LOG_TAG, "Client unselected!");
        clientToReturn = null;
    }

    @Override
    public void listLoaded() {

    }

    @Override
    public void itemClicked() {

    }

    @Override
    public void contactSelected(Contact contactSelected) {

    }

    /**
     * Same forwarding as executeClientAsyncTask: empty param, position 0, not called from the
     * parser.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String methodReturn, boolean expires) {
        listener.executeTasksAsyncTask(fragment, methodReturn, "", 0, expires, false);
    }

    @Override
    public void searchClients() {

    }

    @Override
    public void searchAddresses() {

    }

    @Override
    public void aroundMeEvent() {

    }

    @Override
    public void tabRoutesEvent() {

    }

    @Override
    public void tabClientsEvent() {

    }

    /**
     * Field visibility decisions are delegated to the listener so both children follow the host's
     * configuration.
     */
    @Override
    public boolean isFieldHidden(String fieldName, String listName, boolean byDefault) {
        return listener.isFieldHidden(fieldName, listName, byDefault);
    }

    /**
     * Contract for the parent fragment or activity: it receives the final client, runs async tasks
     * for the children and answers each lookup request, later pushing the results back through
     * this fragment's public setters.
     */
    public interface ClientFragmentListener {

        void returnClient(ClientObject clientToReturn);

        void executeTasksAsyncTask(Fragment fragment, String JSMetodo, String param, int position, boolean expires, boolean calledFromParser);

        void getPriceLists();

        void getPaymentMethods();

        void getClientUserGroups();

        void getCountries();

        void getDepartments();

        void getContactRoles();

        void getContactTitle();

        void getLanguageList();

        void getAddressZones();

        void getClientSegmentation();

        boolean isFieldHidden(String field, String listName, boolean byDefault);
    }

    /**
     * Applies the text styles over the whole inflated tree, tints the loading progress bar, and
     * then styles the buttons.
     */
    private void setXmlSkinStyles(View v) {
        activity.setTextViewStyles((ViewGroup) v, getResources().getColor(R.color.favorites_manager_background_color));

        // We customize loading progress bar color
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBarFragment);
        activity.setProgressBarColor(progressBar);

        setButtonStyles();
    }


    /**
     * With a skin profile color, both colors derive from that string; otherwise they come from the
     * client color resources.
     */
    private void setButtonStyles() {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        activity.paintTabStyle(newClientButton, profileColor);
        activity.paintTabStyle(searchClientButton, profileColor);

        //Done button
        doneButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        //Close Button
        closeButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));



        //Done button text color
        doneButton.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        //Close button
        closeButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));



        //Button fonts
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(newClientButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(searchClientButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(doneButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(closeButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            // The asset path must match a font shipped in the app's assets for this fallback to
            // apply.
            AppUtils.setFont(newClientButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(searchClientButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(doneButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(closeButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
