/*
 * Runs the detail screen for one client. A menu of section buttons chooses which section fragment
 * fills the detail container, and an info fragment shows the client header. On creation it works
 * out which buttons may show from module checks, resource flags and the client configuration, then
 * loads the client through ClientDetailAsyncTask. resultClient receives the loaded client, builds
 * the header and opens the first section. Most later results, from the async task or from
 * JavaScript requests sent through getGlobalFunctions, reach activeRightFragment after an
 * instanceof test, so that field is the state the whole class turns on. Back unwinds fragment back
 * stacks before the activity finishes with a result saying whether the client list needs
 * refreshing.
 */
package com.brasarex.library.activities.clients;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ClientDashBoardFragment;
import com.brasarex.library.fragments.ClientFormsFragment;
import com.brasarex.library.fragments.ClientIdentificationFragment;
import com.brasarex.library.fragments.ClientInfoFragment;
import com.brasarex.library.fragments.ClientManagementFragment;
import com.brasarex.library.fragments.ClientNegotiationFragment;
import com.brasarex.library.fragments.ClientNotesFragment;
import com.brasarex.library.fragments.ClientOutboxFragment;
import com.brasarex.library.fragments.ClientSalesFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderByItem;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.ClientDetailAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the listener interface of every section fragment, so each fragment reports back to
 * this one activity. Members such as selectedItem, clientConfigurations, xmlSkin and
 * getGlobalFunctions are inherited rather than declared here.
 */
public class ClientDetail extends ClientsActivity implements ClientIdentificationFragment.ClientIdentificationFragmentListener, ClientNotesFragment.ClientNotesFragmentListener, ClientSalesFragment.ClientSalesFragmentListener, ClientNegotiationFragment.ClientNegotiationFragmentListener, ClientDashBoardFragment.ClientDashBoardFragmentListener, ClientFormsFragment.ClientFormsFragmentListener, ClientManagementFragment.ClientManagementFragmentListener, ClientOutboxFragment.ClientOutboxFragmentListener {

    private static final String LOG_TAG = "ClientDetail";

    /**
     * Optional int extra holding one of the SECTION_ codes. onCreate reads it once to choose the
     * section opened after the client loads.
     */
    public static final String INTENT_EXTRA_INITIAL_SECTION = "initialSectionIntentExtra";

    //Async Tasks sub-routines
    public static final int GET_CLIENT_INFO = 0;
    /**
     * Each sub-routine code is passed unchanged to ClientDetailAsyncTask to name one operation.
     * The values are not consecutive, but each must differ from every other one.
     */
    public static final int GET_ORDERS = 2;
    public static final int NEW_OFFER = 3;
    public static final int NEW_ORDER = 4;
    public static final int GET_NOTES = 5;
    public static final int SAVE_NOTE = 9;
    public static final int DELETE_NOTE = 10;
    public static final int DELETE_ORDER = 11;
    public static final int DELETE_CONTACT = 12;
    public static final int DELETE_ADDRESS = 13;
    public static final int COPY_ORDER = 14;
    public static final int GET_REFERENCE_PRODUCTS = 16;
    public static final int CONVERT_TO_ORDER = 19;
    public static final int REOPEN_ORDER = 18;
    public static final int GET_RESPONSES = 21;
    public static final int SET_TASK = 22;
    public static final int NEW_TASK = 23;
    public static final int DELETE_TASK = 24;
    public static final int NEW_JOINT_ORDER = 25;
    public static final int CONVERT_TO_JOINT = 26;
    public static final int NEW_RESERVE_ORDER = 27;
    public static final int GET_RESERVE = 28;
    public static final int GET_PAYMENTS = 29;
    public static final int NEW_OUTBOX = 30;
    public static final int GET_OUTBOX_ITEMS = 31;
    public static final int GET_PORTFOLIO_TRACKING_INFO = 32;

    //Refresh Status on ClientsView
    protected boolean refreshClientsView;

    //Init section
    public static final int SECTION_NONE = -1, SECTION_DASHBOARD = 0, SECTION_IDENTIFICATION = 1, SECTION_NEGOTIATION = 2,
            SECTION_SALES = 3, SECTION_MANAGEMENT = 4, SECTION_NOTES = 6, SECTION_FORMS = 7, SECTION_CLIENT = 8;
    /**
     * Private, unlike the other section codes, yet sectionIsVisible, updateMenu and changeFragment
     * all handle it like any other section.
     */
    private static final int SECTION_OUTBOX = 9;
    /**
     * The section asked for at start. It is used only if sectionIsVisible accepts it once the
     * client has loaded; otherwise identification opens.
     */
    private int initialSection;

    //Buttons
    private Button clientDetailClient, clientDetailDashboard, clientDetailIdentification, clientDetailNegotiation, clientDetailSales
            , clientDetailManagement, clientDetailNotes, clientDetailForms, clientDetailOutbox;

    //isVisible - Controls
    private boolean clientDetailClientVisible, clientDetailDashboardVisible, clientDetailIdentificationVisible, clientDetailNegotiationVisible, clientDetailSalesVisible
            , clientDetailManagementVisible, clientDetailNotesVisible, clientDetailFormsVisible, clientDetailOutboxVisible;

    /**
     * The fragment currently held in clientDetailContainer. Result callbacks test its runtime type
     * to decide who receives data, so it must be reassigned whenever the container's content
     * changes, as changeFragment and onBackPressed do.
     */
    private Fragment activeRightFragment;
    /**
     * When true, resultClient stores the loaded client as the active client and finishes with
     * RESULT_OK instead of building the screen. onCreate starts it false.
     */
    private boolean finishOnNewAddress;
    private ClientInfoFragment clientInfoFragment;
    /**
     * The client this screen shows. It is taken from the intent or the active client, then
     * replaced by the loaded copy in resultClient and by saved copies in clientSaved. Each async
     * task is built with the value it holds at call time.
     */
    private ClientObject selectedClient;
    /**
     * Decides what resultClient does with a reload. REFRESH_DEFAULT rebuilds the header and the
     * first section; the two delete values only update the existing header and identification
     * fragment.
     */
    private int refreshOption;
    private static final int REFRESH_ADDRESS_DELETED = 0, REFRESH_CONTACT_DELETED = 1, REFRESH_DEFAULT = -1;
    private String jsonStringNote;
    /**
     * One filter instance, built in onCreate, is handed to both the negotiation and the sales
     * fragments and returned by getOrdersFilter, so all three share the same object.
     */
    private OrdersFilter ordersFilter;

    /**
     * initialSection comes from the intent extra when present and otherwise from the
     * client_detail_default_section integer resource; for example, an extra of 3 gives
     * SECTION_SALES. The visibility flags must be set before initViews, which copies them onto the
     * buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_detail);

        /*****************************************
         * data initialization
         * **********************************************/

        initialSection = getIntent().getExtras() != null && getIntent().getExtras().containsKey(INTENT_EXTRA_INITIAL_SECTION) ? getIntent().getExtras().getInt(INTENT_EXTRA_INITIAL_SECTION) : getResources().getInteger(R.integer.client_detail_default_section);
        refreshClientsView = false;
        finishOnNewAddress = false;
        refreshOption = REFRESH_DEFAULT;
        ordersFilter = new OrdersFilter(OrdersFilter.PROFILE_DEFAULT,this);
        /***************************************
         * visibility initialization
         * ***************************************/
        clientDetailClientVisible = true;
        clientDetailDashboardVisible = true;
        clientDetailIdentificationVisible = true;
        // Negotiation needs the ORDERS module, and sales shows with either ORDERS or
        // DASHBOARD_APP. Management needs TASKS and outbox needs DOCS. Forms starts hidden and
        // only showHideMenuClientOptions can show it, once the client is known.
        clientDetailNegotiationVisible = hasModule("ORDERS");
        clientDetailSalesVisible = hasModule("ORDERS")
                || hasModule("DASHBOARD_APP");
        clientDetailManagementVisible = hasModule("TASKS");
        clientDetailNotesVisible = true;
        clientDetailFormsVisible = false;
        clientDetailOutboxVisible = hasModule("DOCS");

        // All false: no button is selected until changeFragment runs after the client has loaded.
        initViews(false, false, false, false, false, false, false, false, false);
    }

    /**
     * Starts loading the client through initClientInfo after the base class's own setup.
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        initClientInfo();
    }

    /**
     * Only logs. Re-inflating the layout for a new orientation is done in
     * performOrientationChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    /**
     * setContentView replaces every view, but the isSelected() arguments are evaluated before
     * initViews reassigns the button fields. They therefore still read the old buttons, carrying
     * the current selection onto the new layout; for example, Sales selected before rotation
     * arrives as salesSelected true. The menu then scrolls to that button, and the fragments are
     * detached and reattached so their views are rebuilt into the new containers.
     */
    @Override
    protected void performOrientationChanged() {
        setContentView(R.layout.client_detail);
        initViews(clientDetailClient.isSelected(), clientDetailDashboard.isSelected(), clientDetailIdentification.isSelected(), clientDetailNegotiation.isSelected(), clientDetailSales.isSelected(), clientDetailManagement.isSelected(), clientDetailNotes.isSelected(), clientDetailForms.isSelected(), clientDetailOutbox.isSelected());
        scrollOptionsMenuToSelected();
        reconfigureFragments();
    }

    /**
     * Must run after every setContentView, because it rebinds all nine button fields. The order
     * matters. Selection and flag-based visibility come first, then the orientation rule for the
     * Client button, then listeners, then configuration hiding, which can only lower flags, and
     * the skin colours last.
     */
    private void initViews(boolean clientSelected, boolean dashboardSelected, boolean identificationSelected, boolean negotiationSelected
            , boolean salesSelected, boolean managementSelected
            , boolean notesSelected, boolean formsSelected, boolean outboxSelected) {
        //Connect layout buttons
        clientDetailClient = findViewById(R.id.clientDetailClientButton);
        clientDetailDashboard = findViewById(R.id.clientDetailDashboard);
        clientDetailIdentification = findViewById(R.id.clientDetailIdentification);
        clientDetailNegotiation = findViewById(R.id.clientDetailNegotiation);
        clientDetailSales = findViewById(R.id.clientDetailSales);
        clientDetailManagement = findViewById(R.id.clientDetailManagement);
        clientDetailNotes = findViewById(R.id.clientDetailNotes);
        clientDetailForms = findViewById(R.id.clientDetailForms);
        clientDetailOutbox = findViewById(R.id.clientDetailOutbox);

        //Set isSelected
        clientDetailClient.setSelected(clientSelected);
        clientDetailDashboard.setSelected(dashboardSelected);
        clientDetailIdentification.setSelected(identificationSelected);
        clientDetailNegotiation.setSelected(negotiationSelected);
        clientDetailSales.setSelected(salesSelected);
        clientDetailManagement.setSelected(managementSelected);
        clientDetailNotes.setSelected(notesSelected);
        clientDetailForms.setSelected(formsSelected);
        clientDetailOutbox.setSelected(outboxSelected);

        //isVisible
        clientDetailClient.setVisibility(clientDetailClientVisible ? View.VISIBLE : View.GONE);
        clientDetailDashboard.setVisibility(clientDetailDashboardVisible ? View.VISIBLE : View.GONE);
        clientDetailIdentification.setVisibility(clientDetailIdentificationVisible ? View.VISIBLE : View.GONE);
        clientDetailNegotiation.setVisibility(clientDetailNegotiationVisible ? View.VISIBLE : View.GONE);
        clientDetailSales.setVisibility(clientDetailSalesVisible ? View.VISIBLE : View.GONE);
        clientDetailManagement.setVisibility(clientDetailManagementVisible ? View.VISIBLE : View.GONE);
        clientDetailNotes.setVisibility(clientDetailNotesVisible ? View.VISIBLE : View.GONE);
        clientDetailForms.setVisibility(clientDetailFormsVisible ? View.VISIBLE : View.GONE);
        clientDetailOutbox.setVisibility(clientDetailOutboxVisible ? View.VISIBLE : View.GONE);

        //Hide/Invisible items
        if (isOrientationLandscape()) {
            clientDetailClient.setVisibility(View.GONE);
            clientDetailClientVisible = false;
        } else {
            clientDetailClient.setVisibility(View.VISIBLE);
            clientDetailClientVisible = true;
        }

        // Rotating to landscape while Client was selected would leave no visible button selected,
        // so selection moves to the section of the fragment already in the container. Example:
        // portrait with Client chosen while a ClientNotesFragment is held gives
        // updateMenu(SECTION_NOTES).
        if (isOrientationLandscape() && clientDetailClient.isSelected()) {
            if (activeRightFragment != null) {
                if (activeRightFragment instanceof ClientDashBoardFragment) {
                    updateMenu(SECTION_DASHBOARD);
                } else if (activeRightFragment instanceof ClientIdentificationFragment) {
                    updateMenu(SECTION_IDENTIFICATION);
                } else if (activeRightFragment instanceof ClientNegotiationFragment) {
                    updateMenu(SECTION_NEGOTIATION);
                } else if (activeRightFragment instanceof ClientSalesFragment) {
                    updateMenu(SECTION_SALES);
                } else if (activeRightFragment instanceof ClientManagementFragment) {
                    updateMenu(SECTION_MANAGEMENT);
                } else if (activeRightFragment instanceof ClientNotesFragment) {
                    updateMenu(SECTION_NOTES);
                } else if (activeRightFragment instanceof ClientFormsFragment) {
                    updateMenu(SECTION_FORMS);
                } else if (activeRightFragment instanceof ClientOutboxFragment) {
                    updateMenu(SECTION_OUTBOX);
                }
            }
        }

        //Menu listeners
        initMenuListeners();

        //Hide menu options from configuration
        hideMenuOptionsFromAppConfiguration();

        //set the xml styles
        setXmlSkinStyles();
    }

    /**
     * After the base handling, analytics dates go only to a dashboard fragment; any other section
     * ignores them.
     */
    @Override
    public void resultGetAnalyticsDate(List<String> data) {
        super.resultGetAnalyticsDate(data);
        if (activeRightFragment != null && activeRightFragment instanceof ClientDashBoardFragment) {
            ((ClientDashBoardFragment) activeRightFragment).resultGetAnalyticsDate(data);
        }
    }

    /**
     * Scrolls the menu scrollView to show the selected element
     */
    private void scrollOptionsMenuToSelected(){
        // Takes the first selected child of menuLayout; with none selected, nothing scrolls. The
        // scroll is posted so it runs after layout, when getTop and getLeft hold real positions.
        // Landscape scrolls the vertical ScrollView and portrait the horizontal one, each stopping
        // an offset short of the button. Example: a button at top 480 px with a 40 px offset
        // scrolls to y = 440.
        ViewGroup menu = findViewById(R.id.menuLayout);
        View selectedView = null;
        for(int i=0; i < menu.getChildCount(); i++){
            View child = menu.getChildAt(i);
            if(child.isSelected()){
                selectedView = child;
                break;
            }
        }

        if(selectedView != null){
            if(isOrientationLandscape()) {
                ScrollView scrollView = findViewById(R.id.menuScrollView);
                // The lambda needs an effectively final copy, because selectedView is reassigned
                // in the loop above.
                View finalSelectedView = selectedView;
                scrollView.post(
                        () -> scrollView.scrollTo(0, finalSelectedView.getTop() - getResources().getDimensionPixelSize(R.dimen.sections_menu_scroll_offset)));
            }else{
                HorizontalScrollView horizontalScrollView = findViewById(R.id.menuHorizontalScrollView);
                View finalSelectedView1 = selectedView;
                horizontalScrollView.post(
                        () -> horizontalScrollView
                            .scrollTo(finalSelectedView1.getLeft() - getResources().getDimensionPixelSize(R.dimen.sections_menu_scroll_offset), 0));
            }
        }
    }

    /**
     * Detaching and re-attaching in one transaction makes the fragment manager destroy and
     * recreate each fragment's view, while the fragment instances stay the same. The info header
     * and the active section then inflate into the containers of the new layout. Either fragment
     * may still be null if the client has not loaded, hence the checks.
     */
    private void reconfigureFragments() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (activeRightFragment != null) {
            fragmentTransaction.detach(activeRightFragment);
            fragmentTransaction.attach(activeRightFragment);
        }
        if (clientInfoFragment != null) {
            fragmentTransaction.detach(clientInfoFragment);
            fragmentTransaction.attach(clientInfoFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Saves nothing of its own. A recreated activity derives the section and the client again from
     * its intent in onCreate and initClientInfo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * setIntent must come first so initClientInfo reads the new extras rather than those that
     * started the activity. When the JavaScript web view is loaded, the client is reloaded in
     * place; otherwise the whole activity is refreshed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogCp.d(LOG_TAG, "New Intent received");
        super.onNewIntent(intent);
        setIntent(intent);

        if (isJsWebViewLoaded()) {
            LogCp.d(LOG_TAG, "jsWebView is loaded, getting client info");
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole activity
            // back stack, so back cannot reach a screen left from the previous client.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            initClientInfo();
        } else {
            LogCp.d(LOG_TAG, "jsWebView is NOT loaded, reloading activity");
            refreshActivity();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When the screen comes back, the negotiation, sales or outbox list is reloaded, but only if
     * that fragment is visible. The else-if chain allows at most one refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(activeRightFragment != null && activeRightFragment instanceof ClientNegotiationFragment
                && activeRightFragment.isVisible()){
            LogCp.d(LOG_TAG,"Refreshing Negotiation...");
            ((ClientNegotiationFragment)activeRightFragment).refreshList();
        }else if(activeRightFragment != null && activeRightFragment instanceof ClientSalesFragment
                && activeRightFragment.isVisible()){
            LogCp.d(LOG_TAG,"Refreshing Sales...");
            ((ClientSalesFragment) activeRightFragment).refreshList();
        }else if(activeRightFragment != null && activeRightFragment instanceof ClientOutboxFragment
                && activeRightFragment.isVisible()) {
            LogCp.d(LOG_TAG,"Refreshing outboxes list...");
            ((ClientOutboxFragment) activeRightFragment).refreshList();
        }
    }

    /**
     * Unwinds in three steps. A back stack inside the section fragment goes first, then the
     * activity's own back stack, and only when both are empty does the activity finish. The result
     * always carries refreshClients, which is true once addresses or contacts were refreshed, a
     * client, address or contact was saved, or the client status changed.
     */
    @Override
    public void onBackPressed() {
        LogCp.d(LOG_TAG, "onBackPressed");
        if (activeRightFragment != null && activeRightFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            activeRightFragment.getChildFragmentManager().popBackStackImmediate();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            // popBackStackImmediate runs synchronously, so the container already holds the
            // restored fragment when it is looked up here. The menu selection is then matched to
            // that fragment.
            activeRightFragment = getSupportFragmentManager().findFragmentById(R.id.clientDetailContainer);
            updateActiveFragmentMenu();
        } else {
            LogCp.d(LOG_TAG, "super.onBackPressed - setting result OK and setting refresh or not in result intent");
            Intent resultIntent = new Intent();
            resultIntent.putExtra ("refreshClients", refreshClientsView);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Only RESULT_OK with request code 1014 is handled, and only while the management section is
     * active. The actions CreateNewTask and CreateNewTaskAndAssign both call createTask(true);
     * other action values refresh the list with the task read from the task extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogCp.d(LOG_TAG, "resultCode: " + resultCode + ", requestCode: " + requestCode);

        if (resultCode == Activity.RESULT_OK && requestCode == 1014) {
            LogCp.d(LOG_TAG, "Returning activity with task");
            Task taskReturned = (Task) data.getSerializableExtra("task");
            if (activeRightFragment instanceof ClientManagementFragment) {
                String intentDecisionAction = data.getStringExtra("intentExtraDecisionAction");
                if (intentDecisionAction.equals("CreateNewTask")) {
                    ((ClientManagementFragment) activeRightFragment).createTask(true);
                } else if (intentDecisionAction.equals("CreateNewTaskAndAssign")) {
                    ((ClientManagementFragment) activeRightFragment).createTask(true);
                } else {
                    ((ClientManagementFragment) activeRightFragment).refreshList(taskReturned);
                }
            }
        }
    }

    /**
     * Used when coming back from a addOnBackStack situation, to update the active menu
     */
    private void updateActiveFragmentMenu() {
        // Maps the fragment's type back to its section code. A type not listed here leaves the
        // buttons as they were.
        if (activeRightFragment instanceof ClientDashBoardFragment) {
            updateMenu(SECTION_DASHBOARD);
        } else if (activeRightFragment instanceof ClientIdentificationFragment) {
            updateMenu(SECTION_IDENTIFICATION);
        } else if (activeRightFragment instanceof ClientNegotiationFragment) {
            updateMenu(SECTION_NEGOTIATION);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            updateMenu(SECTION_SALES);
        } else if (activeRightFragment instanceof ClientManagementFragment) {
            updateMenu(SECTION_MANAGEMENT);
        } else if (activeRightFragment instanceof ClientNotesFragment) {
            updateMenu(SECTION_NOTES);
        } else if (activeRightFragment instanceof ClientOutboxFragment) {
            updateMenu(SECTION_OUTBOX);
        }
    }

    /**
     * ClientInfoFragment result
     *
     * @param client - ClientObject
     */
    public void resultClient(ClientObject client) {
        // An id of 0 is treated as a failed load: a long toast shows and the activity finishes
        // before anything else reads the client.
        if(client.getId() == 0){
            LogCp.e(LOG_TAG,"Error getting client detail info; finishing activity");
            Toast.makeText(ClientDetail.this, getString(R.string.error_client_detail_info), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (finishOnNewAddress) {
            LogCp.d(LOG_TAG, "Address created from another activity - Refreshing active client info, return with result OK and finish");
            setActiveClient(client);
            //Return Activity Result - OK and finish
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            // showHideMenuClientOptions must see the new client before initFirstRightFragment
            // runs. The Forms flag it sets decides whether SECTION_FORMS is allowed as the first
            // section.
            selectedClient = client;
            showHideMenuClientOptions();//Show the Forms option if it has forms
            // REFRESH_DEFAULT builds the info header and opens the first section. After an address
            // or contact delete, the existing header and identification fragment are updated in
            // place, so the user stays in the same section.
            if(refreshOption == REFRESH_DEFAULT){
                clientInfoFragment = (ClientInfoFragment) initInfoFragment(client,true);//Set the client Info header
                initFirstRightFragment();
            }else if(refreshOption == REFRESH_ADDRESS_DELETED || refreshOption == REFRESH_CONTACT_DELETED){
                clientInfoFragment.updateClient(client);
                ((ClientIdentificationFragment)activeRightFragment).updateClient(client);
            }
        }
    }


    /**
     * After the base handling, the yes/no dialog appears only when ClientObject.canBeEdited(this,
     * true) returns true. Its message asks to deactivate an active client or to activate an
     * inactive one, and Cancel only closes it.
     */
    @Override
    public void changeClientStatus(final ClientObject mClientObject) {
        super.changeClientStatus(mClientObject);

        if (ClientObject.canBeEdited(this, true)) {
            final Dialog d = AppUtils.buildPopupDialog(this, "", getString(mClientObject.isActive() ? R.string.client_status_to_deactivated_message : R.string.client_status_to_activated_message), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

            Button bOk = d.findViewById(R.id.but_ok);
            // On Yes, the flag is flipped on the object itself before it is serialized, so the
            // JSON sent carries the new state. The answer comes back later through the named
            // result callback, not from this call.
            bOk.setOnClickListener((View v) -> {
                d.dismiss();
                mClientObject.setActive(!mClientObject.isActive());
                LogCp.d(LOG_TAG, "Changing active to: " + mClientObject.isActive());
                // The escape below doubles backslashes before it escapes quotes; reversing the
                // order would double the backslash just added before each quote. Example: O'Hara
                // becomes O\'Hara and a\b becomes a\\b.
                String jsonStringClient = ClientsJSONParser.clientStatusToJSON(mClientObject);
                // Escape the JSON so it stays inside the single-quoted JS string literal
                String escapedJsonStringClient = jsonStringClient.replace("\\", "\\\\").replace("'", "\\'");
                getGlobalFunctions().callJSFunctionNew("javascript:ClientModule.ws.setClient('" + escapedJsonStringClient + "','brasaRex.resultSetClientStatus');");
            });

            Button bCancel = d.findViewById(R.id.but_cancel);
            bCancel.setOnClickListener((View v) -> d.dismiss());

            d.show();
        }
    }

    /**
     * Marks the client list for refresh and reloads the client with REFRESH_ADDRESS_DELETED.
     * resultClient then updates the header and identification fragment instead of rebuilding the
     * screen.
     */
    public void refreshAddresses(){
        refreshClientsView = true;
        refreshOption = REFRESH_ADDRESS_DELETED;
        executeClientDetailAsyncTask(null, GET_CLIENT_INFO, true);
    }

    /**
     * Same as refreshAddresses, but tagged REFRESH_CONTACT_DELETED, which resultClient handles the
     * same way.
     */
    public void refreshContacts(){
        refreshClientsView = true;
        refreshOption = REFRESH_CONTACT_DELETED;
        executeClientDetailAsyncTask(null, GET_CLIENT_INFO, true);
    }

    /**
     * A client in the intent's client extra wins over the active client. refreshOption is reset to
     * REFRESH_DEFAULT so the reload rebuilds the header and opens the first section, which
     * onNewIntent relies on after clearing the back stack.
     */
    private void initClientInfo() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("client")) {
            LogCp.d(LOG_TAG, "Getting client from Intent...");
            selectedClient = (ClientObject) getIntent().getSerializableExtra("client");
        } else {
            LogCp.d(LOG_TAG, "Getting client from Active Client...");
            selectedClient = getActiveClient();
        }
        refreshOption = REFRESH_DEFAULT;
        executeClientDetailAsyncTask(null, GET_CLIENT_INFO, true);
    }

    /**
     * A null order gets an error toast instead of navigation.
     */
    @Override
    public void openOrder(Order order) {
        if (order != null) {
            LogCp.d(LOG_TAG, "Opening order: " + order.getOrderId());
            goToOrderDetail(order);
        } else {
            LogCp.e(LOG_TAG, "Order is null");
            Toast.makeText(ClientDetail.this, R.string.create_error_order, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void goToTaskReport(Task mTask, Response mResponse) {
        super.goToTaskReport(mTask, mResponse);
    }

    @Override
    public void goToTasksManager(Task task, Route route, int type, boolean refreshView) {
        super.goToTasksManager(task, route, type, refreshView);
    }

    /**
     * Each type test is separate, and selectedItem is stored before any task starts. Orders are
     * deleted whatever section is shown, with no fragment passed. Notes, addresses, contacts and
     * tasks need their own section to be active, and that fragment becomes the task's target.
     * Otherwise selectedItem is set but nothing runs.
     */
    @Override
    public void removeOptionSelected(BrasaRexObject catalogObject) {
        super.removeOptionSelected(catalogObject);

        if (catalogObject != null) {
            if (catalogObject instanceof Order) {
                LogCp.d(LOG_TAG, "Deleting Order...");
                selectedItem = catalogObject;
                executeClientDetailAsyncTask(null, DELETE_ORDER, true);
            }

            if (catalogObject instanceof Note) {
                LogCp.d(LOG_TAG, "Deleting Note...");
                selectedItem = catalogObject;
                if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
                    executeClientDetailAsyncTask(activeRightFragment, DELETE_NOTE, true);
                }
            }

            if (catalogObject instanceof Address) {
                LogCp.d(LOG_TAG, "Deleting Address...");
                selectedItem = catalogObject;
                if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
                    executeClientDetailAsyncTask(activeRightFragment, DELETE_ADDRESS, true);
                }
            }

            if (catalogObject instanceof Contact) {
                LogCp.d(LOG_TAG, "Deleting Contact...");
                selectedItem = catalogObject;
                if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
                    executeClientDetailAsyncTask(activeRightFragment, DELETE_CONTACT, true);
                }
            }

            if (catalogObject instanceof Task) {
                LogCp.d(LOG_TAG, "Deleting Task...");
                selectedItem = catalogObject;
                if (activeRightFragment != null && activeRightFragment instanceof ClientManagementFragment) {
                    executeClientDetailAsyncTask(activeRightFragment, DELETE_TASK, true);
                }
            }
        } else {
            LogCp.w(LOG_TAG, "BrasaRexObject to remove is null");
        }
    }

    /**
     * Only tasks are handled here, and only while the management section is active; the edit then
     * runs inside that fragment.
     */
    @Override
    public void editOptionSelected(BrasaRexObject catalogObject) {
        super.editOptionSelected(catalogObject);

        if (catalogObject instanceof Task) {
            if (activeRightFragment != null && activeRightFragment instanceof ClientManagementFragment) {
                Task task = (Task) catalogObject;
                ((ClientManagementFragment) activeRightFragment).editTaskEvent(task);
            }
        }
    }

    /**
     * Copies only Order objects, through COPY_ORDER with retry on. The object is kept in
     * selectedItem, which orderCopied clears when given result 1.
     */
    @Override
    public void copyOptionSelected(BrasaRexObject brasaRexObject) {
        super.copyOptionSelected(brasaRexObject);

        if (brasaRexObject != null) {
            if (brasaRexObject instanceof Order) {
                LogCp.d(LOG_TAG, "Copying Order...");
                selectedItem = brasaRexObject;
                executeClientDetailAsyncTask(null, COPY_ORDER, true);
            }
        } else {
            LogCp.w(LOG_TAG, "BrasaRexObject to remove is null");
        }
    }

    /**
     * Converts only Order objects, with retry on and no fragment target. A null object only logs a
     * warning.
     */
    @Override
    public void convertToOrderOptionSelected(BrasaRexObject brasaRexObject) {
        super.convertToOrderOptionSelected(brasaRexObject);

        if (brasaRexObject != null) {
            if (brasaRexObject instanceof Order) {
                LogCp.d(LOG_TAG, "Converting to Order...");
                selectedItem = brasaRexObject;
                executeClientDetailAsyncTask(null, CONVERT_TO_ORDER, true);
            }
        } else {
            LogCp.w(LOG_TAG, "BrasaRexObject to convert to Order is null");
        }
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject brasaRexObject) {
        super.convertToJointOptionSelected(brasaRexObject);

        // Unlike the other conversions, this one first requires a connection and is not retried
        // after a time-out. If either check fails, only a warning is logged.
        if (brasaRexObject != null && brasaRexObject instanceof Order && AppUtils.checkConnection(this)) {
            LogCp.d(LOG_TAG, "Converting to Joint Order element: " + ((Order) brasaRexObject).getOrderId());

            selectedItem = brasaRexObject;
            executeClientDetailAsyncTask(null, CONVERT_TO_JOINT, false);
        } else {
            LogCp.w(LOG_TAG, "Converting to Joint failed");
        }
    }

    /**
     * Reopens only Order objects, with retry on. Anything else, null included, only logs an error.
     */
    @Override
    public void reopenOptionSelected(BrasaRexObject brasaRexObject) {
        super.reopenOptionSelected(brasaRexObject);

        if (brasaRexObject != null && brasaRexObject instanceof Order) {
            LogCp.d(LOG_TAG, "Reopening element: " + ((Order) brasaRexObject).getOrderId());
            selectedItem = brasaRexObject;
            executeClientDetailAsyncTask(null, REOPEN_ORDER, true);
        } else {
            LogCp.e(LOG_TAG, "There is no connection or BrasaRexObject to reopen is null");
        }
    }

    /**
     * A new ClientDetailAsyncTask is built for every request with the selectedClient of that
     * moment. The fragment may be null when the result is not tied to one section, as for client
     * reloads and order actions.
     */
    @Override
    public void executeClientDetailAsyncTask(Fragment fragment, int subRoutine, boolean retry) {
        new ClientDetailAsyncTask(fragment, this, getGlobalFunctions(), selectedClient, subRoutine, retry).execute();
    }

    /**
     * All nine buttons are cleared before one is selected, so at most one stays selected.
     * SECTION_NONE or any unknown code leaves none selected.
     */
    private void updateMenu(int position) {
        clientDetailClient.setSelected(false);
        clientDetailDashboard.setSelected(false);
        clientDetailIdentification.setSelected(false);
        clientDetailNegotiation.setSelected(false);
        clientDetailSales.setSelected(false);
        clientDetailManagement.setSelected(false);
        clientDetailNotes.setSelected(false);
        clientDetailForms.setSelected(false);
        clientDetailOutbox.setSelected(false);

        switch (position) {
            case SECTION_CLIENT:
                clientDetailClient.setSelected(true);
                break;

            case SECTION_DASHBOARD:
                clientDetailDashboard.setSelected(true);
                break;

            case SECTION_IDENTIFICATION:
                clientDetailIdentification.setSelected(true);
                break;

            case SECTION_NEGOTIATION:
                clientDetailNegotiation.setSelected(true);
                break;

            case SECTION_SALES:
                clientDetailSales.setSelected(true);
                break;

            case SECTION_MANAGEMENT:
                clientDetailManagement.setSelected(true);
                break;

            case SECTION_NOTES:
                clientDetailNotes.setSelected(true);
                break;

            case SECTION_FORMS:
                clientDetailForms.setSelected(true);
                break;

            case SECTION_OUTBOX:
                clientDetailOutbox.setSelected(true);
                break;
            default:
                break;
        }

    }

    /**
     * Can only hide buttons and clear flags, never show them, so a flag cleared here stays cleared
     * for later initViews calls. A section visible after onCreate therefore needs both its module
     * check and this method to allow it. Dashboard and sales ask the client configuration, passing
     * the negated resource flag as the default; for example, show_client_detail_sales false passes
     * true. The other sections follow their resource flag alone.
     */
    private void hideMenuOptionsFromAppConfiguration(){
        if(clientConfigurations.isSectionHidden("clients_dashboard",!getResources().getBoolean(R.bool.show_client_detail_dashboard))){
            clientDetailDashboard.setVisibility(View.GONE);
            clientDetailDashboardVisible = false;
        }
        if(!getResources().getBoolean(R.bool.show_client_detail_identification)){
            clientDetailIdentification.setVisibility(View.GONE);
            clientDetailIdentificationVisible = false;
        }
        if(!getResources().getBoolean(R.bool.show_client_detail_forms)){
            clientDetailForms.setVisibility(View.GONE);
            clientDetailFormsVisible = false;
        }
        if(!getResources().getBoolean(R.bool.show_client_detail_negotiation)){
            clientDetailNegotiation.setVisibility(View.GONE);
            clientDetailNegotiationVisible = false;
        }
        if(clientConfigurations.isSectionHidden("clients_sales", !getResources().getBoolean(R.bool.show_client_detail_sales))){
            clientDetailSales.setVisibility(View.GONE);
            clientDetailSalesVisible = false;
        }
        if(!getResources().getBoolean(R.bool.show_client_detail_management)){
            clientDetailManagement.setVisibility(View.GONE);
            clientDetailManagementVisible = false;
        }
        if(!getResources().getBoolean(R.bool.show_client_detail_notes)){
            clientDetailNotes.setVisibility(View.GONE);
            clientDetailNotesVisible = false;
        }
        if (!getResources().getBoolean(R.bool.show_client_detail_outbox)) {
            clientDetailOutbox.setVisibility(View.GONE);
            clientDetailOutboxVisible = false;
        }
    }

    /**
     * Forms shows only for a client whose task form list is non-null and non-empty. A null client,
     * a null list or an empty list all hide it. Flag and visibility are set together so
     * sectionIsVisible agrees with the screen.
     */
    private void showHideMenuClientOptions() {
        if(selectedClient != null){
            boolean hasForms = selectedClient.getTaskForms() != null;
            clientDetailForms.setVisibility(hasForms ? selectedClient.getTaskForms().isEmpty() ? View.GONE : View.VISIBLE : View.GONE);
            clientDetailFormsVisible = selectedClient.getTaskForms() != null && !selectedClient.getTaskForms().isEmpty();

        }else{
            clientDetailForms.setVisibility(View.GONE);
            clientDetailFormsVisible = false;
        }
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return clientConfigurations;
    }

    /**
     * Example: initialSection SECTION_MANAGEMENT without the TASKS module fails sectionIsVisible,
     * so identification opens instead. The scroll afterwards brings the chosen button into view.
     */
    private void initFirstRightFragment() {
        int section = sectionIsVisible(initialSection) ? initialSection : SECTION_IDENTIFICATION;
        changeFragment(section, 0);
        scrollOptionsMenuToSelected();
    }

    /**
     * Reads the flags, not the buttons' real visibility. SECTION_CLIENT, SECTION_NONE and unknown
     * codes give false, so such an initial section always falls back in initFirstRightFragment.
     */
    private boolean sectionIsVisible(int section) {
        boolean visible;
        switch (section) {
            case SECTION_DASHBOARD:
                visible = clientDetailDashboardVisible;
                break;
            case SECTION_IDENTIFICATION:
                visible = clientDetailIdentificationVisible;
                break;
            case SECTION_NEGOTIATION:
                visible = clientDetailNegotiationVisible;
                break;
            case SECTION_SALES:
                visible = clientDetailSalesVisible;
                break;
            case SECTION_MANAGEMENT:
                visible = clientDetailManagementVisible;
                break;
            case SECTION_NOTES:
                visible = clientDetailNotesVisible;
                break;
            case SECTION_FORMS:
                visible = clientDetailFormsVisible;
                break;
            case SECTION_OUTBOX:
                visible = clientDetailOutboxVisible;
                break;
            default:
                visible = false;
        }
        return visible;
    }

    /**
     * Selects the button first, then replaces whatever is in clientDetailContainer with a fresh
     * fragment instance, tagged by its class's toString. This method adds no back-stack entry.
     * identificationTarget reaches only the identification fragment: menu clicks pass 0, the
     * address header 1 and the contact header 2. In portrait the detail container is then shown in
     * place of the info container.
     */
    private void changeFragment(int position, int identificationTarget) {
        // set menu
        updateMenu(position);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (position) {
            case SECTION_NEGOTIATION:
                activeRightFragment = ClientNegotiationFragment.newInstance(this, xmlSkin, ordersFilter, (ArrayList) OrderByItem.getOrderByItemsStrings(this));
                break;

            case SECTION_IDENTIFICATION:
                activeRightFragment = ClientIdentificationFragment.newInstance(this, xmlSkin, identificationTarget);
                break;

            case SECTION_DASHBOARD:
                activeRightFragment = ClientDashBoardFragment.newInstance(xmlSkin);
                break;

            case SECTION_SALES:
                activeRightFragment = ClientSalesFragment.newInstance(this, xmlSkin, ordersFilter);
                break;

            case SECTION_MANAGEMENT:
                activeRightFragment = ClientManagementFragment.newInstance(this, xmlSkin);
                break;

            case SECTION_NOTES:
                activeRightFragment = ClientNotesFragment.newInstance(xmlSkin);
                break;

            case SECTION_FORMS:
                activeRightFragment = ClientFormsFragment.newInstance(this, xmlSkin);
                break;

            case SECTION_OUTBOX:
                activeRightFragment = ClientOutboxFragment.newInstance(xmlSkin, selectedClient);
                break;
        }

        transaction.replace(R.id.clientDetailContainer, activeRightFragment, activeRightFragment.getClass().toString());
        transaction.commit();

        if (!isOrientationLandscape()) {
            switchPortraitViews(false);
        }
    }

    /**
     * After the base handling, prices are refreshed unless orders are disabled. The header's
     * selected button is then updated, which needs clientInfoFragment to exist.
     */
    @Override
    public void clientActivated() {
        super.clientActivated();
        if (!ordersDisabled()) {
            livePriceListUpdated();
        }
        updateSelectedButton();
    }

    /**
     * Delegates to the info header. clientInfoFragment is set only once resultClient has run with
     * REFRESH_DEFAULT.
     */
    @Override
    protected void updateSelectedButton() {
        clientInfoFragment.updateSelectedButton();
    }

    /**
     * Refreshes prices only when orders are disabled, the opposite test to clientActivated.
     */
    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        if (ordersDisabled()) {
            livePriceListUpdated();
        }
    }

    /**
     * After the base handling, only a negotiation fragment is told that the order was deactivated.
     */
    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).orderDeactivated();
        }
    }

    /**
     * Only negotiation and sales receive the price update; other sections get nothing beyond the
     * base handling.
     */
    @Override
    public void livePriceListUpdated() {
        super.livePriceListUpdated();
        LogCp.d(LOG_TAG, "Live price list updated, updating products");
        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).livePriceListUpdated();
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).livePriceListUpdated();
        }
    }

    /**
     * Warehouse activation is passed on only to a negotiation fragment.
     */
    @Override
    public void resultActivateWarehouse(List<Warehouse> warehouses) {
        super.resultActivateWarehouse(warehouses);
        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).resultActivateWarehouse();
        }
    }

    @Override
    public boolean showActionButtons() {
        return true;
    }

    /****************************************************************************************************
     *
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     *
     * @methods handling the menu navigation
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************/

    public void initMenuListeners() {
        // A click on a button that is already selected is ignored, so tapping the current section
        // does not replace its fragment with a new instance. The Client button goes through
        // clientDetailClientButtonEvent, which does nothing in landscape.
        clientDetailClient.setOnClickListener(v -> clientDetailClientButtonEvent());

        clientDetailDashboard.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_DASHBOARD, 0);
            }
        });

        clientDetailIdentification.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_IDENTIFICATION, 0);
            }
        });

        clientDetailNegotiation.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_NEGOTIATION, 0);
            }
        });

        clientDetailSales.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_SALES, 0);
            }
        });

        clientDetailManagement.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_MANAGEMENT, 0);
            }
        });

        clientDetailNotes.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_NOTES, 0);
            }
        });

        clientDetailForms.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_FORMS, 0);
            }
        });

        clientDetailOutbox.setOnClickListener(v -> {
            if (!v.isSelected()) {
                changeFragment(SECTION_OUTBOX, 0);
            }
        });

    }

    /**
     * Portrait only: selects the Client button and swaps the info container into view, leaving
     * activeRightFragment as it is. Because updateMenu clears the section button, tapping that
     * section again builds a new fragment.
     */
    private void clientDetailClientButtonEvent() {
        if (!clientDetailClient.isSelected()) {
            if (!isOrientationLandscape()) {
                updateMenu(SECTION_CLIENT);
                switchPortraitViews(true);
            }
        }
    }

    /**
     * In portrait exactly one of the two containers is visible: true shows the client info, false
     * shows the section.
     */
    private void switchPortraitViews(boolean isClientInfo) {
        if (isClientInfo) {
            findViewById(R.id.clientInfoFragmentContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.clientDetailContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.clientInfoFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.clientDetailContainer).setVisibility(View.VISIBLE);
        }
    }

    /****************************************************************************************************
     *
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     *
     * @methods passing on the javascript calls to the active fragment
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************/

    /* Forms */
    @Override
    public void setResponses(List<Response> mResponseList) {
        // Form responses go to the forms section if it is visible, otherwise to the management
        // section if that is visible. A hidden fragment gets nothing.
        super.setResponses(mResponseList);
        if (activeRightFragment != null && activeRightFragment instanceof ClientFormsFragment
                && activeRightFragment.isVisible()) {
            ((ClientFormsFragment) activeRightFragment).setResponses(mResponseList);
        } else if (activeRightFragment != null && activeRightFragment instanceof ClientManagementFragment
                && activeRightFragment.isVisible()) {
            ((ClientManagementFragment) activeRightFragment).setResponses(mResponseList);
        }
    }

    @Override
    public void setResponse(Response mResponse) {
        // The saved toast appears whatever section is active; the response itself goes only to a
        // visible forms fragment.
        super.setResponse(mResponse);
        Toast.makeText(this, getResources().getString(R.string.saved_correctly), Toast.LENGTH_SHORT).show();
        if (activeRightFragment != null && activeRightFragment instanceof ClientFormsFragment
                && activeRightFragment.isVisible()) {
            ((ClientFormsFragment) activeRightFragment).setResponse(mResponse);
        }
    }

    @Override
    public void transmissionCreated() {
        super.transmissionCreated();
        if (activeRightFragment != null && activeRightFragment instanceof ClientFormsFragment
                && activeRightFragment.isVisible()) {
            ((ClientFormsFragment) activeRightFragment).transmissionCreated();
        }
    }

    @Override
    public void setTaskFormFields(List<Field> formFields) {
        // Like the other forms callbacks here, the fields are dropped unless the forms fragment is
        // visible.
        super.setTaskFormFields(formFields);
        if (activeRightFragment != null && activeRightFragment instanceof ClientFormsFragment
                && activeRightFragment.isVisible()) {
            ((ClientFormsFragment) activeRightFragment).setTaskFormFields(formFields);
        }
    }

    @Override
    public void resultDeleteResponse() {
        super.resultDeleteResponse();

        if (activeRightFragment != null && activeRightFragment instanceof ClientFormsFragment
                && activeRightFragment.isVisible()) {
            ((ClientFormsFragment) activeRightFragment).resultDeleteResponse();
        }
    }

    @Override
    public void getClientSegmentation() {
        // Results come back asynchronously through the named brasaRex callback, not as a
        // return value. The other JavaScript requests below follow the same pattern.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");
    }

    @Override
    public void getLanguageList()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')");
    }

    /* ClientNotesFragmentListener methods */
    @Override
    public void executeAsyncTask(Fragment targetFragment, int subRoutine, boolean retry) {
        // Lets a fragment start a ClientDetailAsyncTask with itself or another fragment as target,
        // using this activity's current selectedClient.
        executeClientDetailAsyncTask(targetFragment, subRoutine, retry);
    }

    @Override
    public void saveNote() {

        // Runs only while notes is the active section, with that fragment as the result target.
        // Calls at other times are dropped.
        if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
            executeClientDetailAsyncTask(activeRightFragment, SAVE_NOTE, true);
        }
    }

    @Override
    public void getNotesList() {
        // Same guard as saveNote: the note list is fetched only for an active notes section.
        if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
            executeClientDetailAsyncTask(activeRightFragment, GET_NOTES, true);
        }
    }

    @Override
    public void getContentTypeNotes() {

        getGlobalFunctions().callJSFunctionNew("NoteModule.ws.getContentTypeNotes('brasaRex.resultContentTypeNotes')");
    }

    @Override
    public void getContactTitle() {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')");
    }

    /* CataloguePlayerActivityData methods */
    @Override
    public void getClientUserGroups() {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')");
    }

    @Override
    public void getPaymentMethods()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')");
    }

    @Override
    public void getContactRoles()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')");
    }

    @Override
    public void getDepartments()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')");
    }

    @Override
    public void getCountries()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getCountries('brasaRex.resultCountryList')");
    }

    @Override
    public void getClientPriceLists()  {

        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')");
    }

    @Override
    protected void permissionGranted(String permission) {
        // Permission results reach only the identification fragment; no base call is made here.
        if (activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).permissionGranted(permission);
        }
    }

    @Override
    public void mainContactHeaderEvent(Contact contact) {
        // Opens identification with target 2. The address header uses 1 and menu clicks use 0.
        changeFragment(SECTION_IDENTIFICATION, 2);
    }

    @Override
    public void mainAddressHeaderEvent(Address address) {
        changeFragment(SECTION_IDENTIFICATION, 1);
    }


    @Override
    public boolean clientSaved(ClientObject client) {
        // Only when the base accepts the save does the saved copy replace selectedClient. The
        // client list is then marked for refresh and the header and identification fragment are
        // updated, the header only while visible. The base's answer is returned unchanged.
        if(super.clientSaved(client)){
            selectedClient = client;
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();
            refreshClientsView = true;
            if(clientInfoFragment != null && clientInfoFragment.isVisible()) {
                clientInfoFragment.updateClient(selectedClient);
            }
            if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
                ((ClientIdentificationFragment) activeRightFragment).updateClient(client);
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void addressSaved(Address address) {
        super.addressSaved(address);

        // The header is redrawn from selectedClient rather than from the saved address. The
        // identification fragment gets the address itself.
        Toast.makeText(this, R.string.address_saved_message, Toast.LENGTH_LONG).show();
        refreshClientsView = true;
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).addressSaved(address);
        }
        if(clientInfoFragment != null && clientInfoFragment.isVisible()) {
            clientInfoFragment.updateClient(selectedClient);
        }
    }

    @Override
    public void contactSaved(Contact contact) {
        super.contactSaved(contact);

        // Same pattern as addressSaved, with the contact going to the identification fragment.
        Toast.makeText(this, R.string.contact_saved_message, Toast.LENGTH_LONG).show();
        refreshClientsView = true;
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).contactSaved(contact);
        }
        if(clientInfoFragment != null && clientInfoFragment.isVisible()) {
            clientInfoFragment.updateClient(selectedClient);
        }
    }

    @Override
    public void noteSaved() {
        // setTaskFinished(true) is called before the notes fragment hears of the save, whichever
        // section is active.
        super.noteSaved();

        setTaskFinished(true);
        if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
            ((ClientNotesFragment) activeRightFragment).noteSaved();
        }
    }

    public void refreshNotes() {
        if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
            ((ClientNotesFragment) activeRightFragment).refreshNotes();
        }
    }

    public void clientStatusChanged(ClientObject mClientObject){
        // Marks the client list for refresh. The header gets the changed object only while
        // visible.
        refreshClientsView = true;
        if(clientInfoFragment != null && clientInfoFragment.isVisible()) {
            clientInfoFragment.updateClient(mClientObject);
        }
    }

    /* END CataloguePlayerActivityData methods */

    /* Negotiation */
    public void setOrders(List<BrasaRexObject> orders, List<BrasaRexObject> managementOrders, HashMap<String, Double> statusCount, String statusFilter, String languageModifier) {
        // Negotiation receives orders only while visible, while sales receives them regardless.
        // Any other section drops them.
        if (activeRightFragment instanceof ClientNegotiationFragment) {

            if(activeRightFragment.isVisible()){
                ((ClientNegotiationFragment) activeRightFragment).setOrders(orders, managementOrders, statusCount, statusFilter, languageModifier);
            }

        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).setOrders(orders, managementOrders, statusCount, statusFilter, languageModifier);
        }
    }

    public void setOrdersCount(int count) {
        // The count follows the same rule as setOrders: visible negotiation, or sales
        // unconditionally.
        if (activeRightFragment instanceof ClientNegotiationFragment) {

            if(activeRightFragment.isVisible()){
                ((ClientNegotiationFragment) activeRightFragment).setTotalSearchResults(count);
            }

        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).setTotalSearchResults(count);
        }
    }

    @Override
    public void resultDeleteOrder() {
        super.resultDeleteOrder();

        // If the deleted order is the active order, matched by order id, it is deactivated before
        // selectedItem is cleared. The order of steps matters because the check reads
        // selectedItem. The negotiation or sales list is then told of the deletion.
        if (getActiveOrder() != null && selectedItem != null && selectedItem instanceof Order && ((Order) selectedItem).getOrderId() == getActiveOrder().getOrderId()) {
            deactivateActiveOrder();
        }

        selectedItem = null;

        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).orderDeleted();
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).orderDeleted();
        }
    }

    public void orderCopied(int result) {
        // Result 1 clears selectedItem and notifies the negotiation or sales fragment. Result 2
        // shows an error dialog whose accept button only dismisses it. Any other value does
        // nothing.
        switch (result) {
            case 1:
                selectedItem = null;

                if (activeRightFragment instanceof ClientNegotiationFragment) {
                    ((ClientNegotiationFragment) activeRightFragment).orderCopied();
                } else if (activeRightFragment instanceof ClientSalesFragment) {
                    ((ClientSalesFragment) activeRightFragment).orderCopied();
                }

                break;
            case 2:
                Dialog connectionDialog = AppUtils.buildPopupDialog(this, "", getString(R.string.order_copy_error_message), getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);

                Button bOkGenDialog = connectionDialog.findViewById(R.id.but_ok);
                bOkGenDialog.setOnClickListener((View v) -> connectionDialog.dismiss());
                connectionDialog.show();

                break;
        }
    }

    @Override
    public void resultConvertToOrder(Order order) {
        super.resultConvertToOrder(order);

        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).convertedToOrder(order);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).convertedToOrder(order);
        }
    }

    @Override
    public void resultConvertToJoint(Order order) {
        super.resultConvertToJoint(order);

        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).convertedToJoint(order);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).convertedToJoint(order);
        }
    }

    @Override
    public void resultReopenOrderSuccess(Order order) {
        super.resultReopenOrderSuccess(order);

        // selectedItem is cleared only on a successful reopen. On failure only the base handles
        // it, and selectedItem stays set.
        selectedItem = null;

        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).orderReopened(order);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).orderReopened(order);
        }
    }

    @Override
    public void resultReopenOrderFailed(int error, String errorMessage) {
        super.resultReopenOrderFailed(error, errorMessage);
    }

    @Override
    public void addLanguageList(List<BrasaRexObject> languageList) {
        // Languages go only to the identification fragment, with no base call.
        if (activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).updateLanguageList(languageList);
        }
    }

    /*RefProducts*/
    public void addListElements(List<BrasaRexObject> elements) {
        // One entry point for result lists: the elements go to whichever list section is active,
        // and outbox receives them as outbox items. Identification, dashboard and forms ignore
        // them.
        LogCp.d(LOG_TAG, "Sending reference products to list fragment from ClientDetail");
        if (activeRightFragment instanceof ClientNotesFragment) {
            ((ClientNotesFragment) activeRightFragment).addListElements(elements);
        } else if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).addListElements(elements);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).addListElements(elements);
        } else if (activeRightFragment instanceof ClientManagementFragment) {
            ((ClientManagementFragment) activeRightFragment).addListElements(elements);
        } else if (activeRightFragment instanceof ClientOutboxFragment) {
            ((ClientOutboxFragment) activeRightFragment).addOutboxItems(elements);
        }
    }

    /**
     * Unlike setOrdersCount, there is no visibility check here, and outbox is included.
     */
    public void setTotalSearchResults(int count) {
        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).setTotalSearchResults(count);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).setTotalSearchResults(count);
        } else if (activeRightFragment instanceof ClientOutboxFragment) {
            ((ClientOutboxFragment) activeRightFragment).setTotalSearchResults(count);
        }
    }

    public void updateSetDefault() {

        if (activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).updateSetDefault();
        }
    }

    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypesList) {
        super.resultGetClientSegmentation(clientTypesList);

        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setClientTypes(clientTypesList);
        }
    }

    @Override
    public void addContentTypeNotes(List<NoteContentType> noteContentTypes) {
        super.addContentTypeNotes(noteContentTypes);

        if (activeRightFragment != null && activeRightFragment instanceof ClientNotesFragment) {
            ((ClientNotesFragment) activeRightFragment).addContentTypeNotes(noteContentTypes);
        }
    }

    @Override
    public void resultContactTitles(List<BrasaRexObject> contactTitles) {
        // These lookup results fill lists in the identification fragment only while it is the
        // active section. Results that arrive after a switch to another section are dropped.
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setContactTitles(contactTitles);
        }
    }

    @Override
    public void resultPaymentMethods(List<PaymentMethod> paymentMethods) {
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setPaymentMethods(paymentMethods);
        }
    }

    @Override
    public void resultContactRoles(List<BrasaRexObject> contactRoles) {
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setContactRoles(contactRoles);
        }
    }

    @Override
    public void resultDepartments(List<BrasaRexObject> departments) {
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setDepartmentList(departments);
        }
    }

    @Override
    public void resultCountries(List<BrasaRexObject> countries) {
        if (activeRightFragment != null && activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).setCountryList(countries);
        }
    }

    @Override
    public void resultGetClientUserGroups(List<UserGroup> clientUserGroupList) {

        if (activeRightFragment instanceof ClientIdentificationFragment) {
            ((ClientIdentificationFragment) activeRightFragment).resultSetClientUserGroups(clientUserGroupList);
        }
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> orderLines, OrderTotals orderTotals, int errorCode) {
        // Updated lines go to negotiation or sales. Totals and the error code are left to the base
        // handling.
        super.resultUpdateProductUnits(orderLines, orderTotals, errorCode);

        if (activeRightFragment instanceof ClientNegotiationFragment) {
            ((ClientNegotiationFragment) activeRightFragment).updateOrderLine(orderLines);
        } else if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).updateOrderLine(orderLines);
        }
    }

    @Override
    public void resultUpdateProductUnitsFailed(int error) {
        // A failed unit update reaches only the sales fragment; negotiation hears nothing from
        // here.
        super.resultUpdateProductUnitsFailed(error);
        if (activeRightFragment instanceof ClientSalesFragment) {
            ((ClientSalesFragment) activeRightFragment).updateProductUnitsFailed();
        }
    }

    /* TasksManager */
    public void setTasksCount(int tasksCount) {
        // The task count reaches only the management section.
        if (activeRightFragment instanceof ClientManagementFragment) {
            ((ClientManagementFragment) activeRightFragment).setTasksCount(tasksCount);
        }
    }

    @Override
    public void resultNewTask(Task task) {
        super.resultNewTask(task);

        // After the base handling, the new task goes to the management fragment if it is the
        // active section.
        if (activeRightFragment instanceof ClientManagementFragment) {
            ((ClientManagementFragment) activeRightFragment).newTaskResult(task);
        }
    }

    @Override
    public void resultDeleteTask() {
        super.resultDeleteTask();

        if (activeRightFragment != null && activeRightFragment instanceof ClientManagementFragment) {
            ((ClientManagementFragment) activeRightFragment).taskDeleted();
        }
    }

    @Override
    public void taskSaved(Task task) {
        super.taskSaved(task);

        // A saved task reaches the management fragment only while it is visible.
        if (activeRightFragment != null && activeRightFragment instanceof ClientManagementFragment && activeRightFragment.isVisible()) {
            ((ClientManagementFragment) activeRightFragment).taskSaved(task);
        }
    }

    @Override
    public void resultInsertNewOrder(boolean success, Order order) {
        super.resultInsertNewOrder(success, order);
        // Only a successful insert refreshes the list, and only when sales is active; negotiation
        // is not refreshed from here.
        updateOrderList(success);
    }

    @Override
    public void resultInsertNewOrderJoint(boolean success, Order order) {
        super.resultInsertNewOrderJoint(success, order);
        updateOrderList(success);
    }

    public void updateOrderList(boolean refresh){
        if(activeRightFragment instanceof ClientSalesFragment && refresh){
            ((ClientSalesFragment)activeRightFragment).updateOrderList();
        }
    }

    public void resultCancelReserve(OrderLine reserveLine) {
        // Reserve cancellations reach only the sales fragment.
        if(activeRightFragment instanceof ClientSalesFragment) ((ClientSalesFragment) activeRightFragment).resultCancelReserve(reserveLine);
    }

    /* End TasksManager */
    public void setGetOutboxItemsCount(int count) {
        // Same target as setTotalSearchResults for outbox, but routed only to the outbox section.
        if (activeRightFragment instanceof ClientOutboxFragment) {
            ((ClientOutboxFragment) activeRightFragment).setTotalSearchResults(count);
        }
    }

    public void resultNewOutbox(OutboxObject outbox) {
        // The RefreshOutboxes event is posted on the shared bus before navigating, so its
        // subscribers hear of the new outbox before the outbox screen opens.
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
        goToOutbox(outbox);
    }


    @Override
    public void resultGetPortfolioTrackingInfo(PortfolioTrackingInfo trackingInfo) {
        // Tracking info reaches only the outbox section.
        if (activeRightFragment instanceof ClientOutboxFragment) {
            ((ClientOutboxFragment) activeRightFragment).resultGetPortfolioTrackingInfo(trackingInfo);
        }
    }

    /****************************************************************************************************
     *
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     *
     * @methods getter and setter for access from inner fragments or classes
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************/

    private void menuFonts() {
        // The same font file is applied to all nine buttons. It is called from
        // setMenuStyleFromXmlSkin after the colours are painted.
        AppUtils.setFont(clientDetailClient, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailDashboard, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailIdentification, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailNegotiation, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailSales, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailManagement, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailNotes, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailForms, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(clientDetailOutbox, "fonts/dincond-medium-webfont.ttf", this);
    }

    /****************************************************************************************************
     *
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     *
     * @methods handling the xml styles
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************/

    private void setXmlSkinStyles() {
        setMenuStyleFromXmlSkin();
    }

    private void setMenuStyleFromXmlSkin() {

        // The module profile colour from the skin replaces the resource colour only when it is
        // non-empty.
        int colorWhite = getResources().getColor(R.color.white);
        int colorClientMain = getResources().getColor(R.color.client_main_color);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorClientMain = rgbaToColor(xmlSkin.getModuleProfileColor());
        }

        if (colorClientMain != 0 || colorWhite != 0) {

            // Each button's text is painted with the main colour twice and white last. Its top
            // icon gets four drawables in the order active, active, disabled, normal, with
            // matching tints; the Client button reuses its normal icon in the disabled slot. The
            // menu background is painted last in the main colour.
            paintStateListTextView(clientDetailClient, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailClient, getResources().getDrawable(R.drawable.ic_task_info_active), getResources().getDrawable(R.drawable.ic_task_info_active), getResources().getDrawable(R.drawable.ic_task_info_normal), getResources().getDrawable(R.drawable.ic_task_info_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailDashboard, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailDashboard, getResources().getDrawable(R.drawable.ic_client_dashboard_active), getResources().getDrawable(R.drawable.ic_client_dashboard_active), getResources().getDrawable(R.drawable.ic_client_dashboard_disabled), getResources().getDrawable(R.drawable.ic_client_dashboard_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailIdentification, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailIdentification, getResources().getDrawable(R.drawable.ic_client_identification_active), getResources().getDrawable(R.drawable.ic_client_identification_active), getResources().getDrawable(R.drawable.ic_client_identification_disabled), getResources().getDrawable(R.drawable.ic_client_identification_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailNegotiation, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailNegotiation, getResources().getDrawable(R.drawable.ic_client_negotiation_active), getResources().getDrawable(R.drawable.ic_client_negotiation_active), getResources().getDrawable(R.drawable.ic_client_negotiation_disabled), getResources().getDrawable(R.drawable.ic_client_negotiation_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailSales, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailSales, getResources().getDrawable(R.drawable.ic_client_sales_active), getResources().getDrawable(R.drawable.ic_client_sales_active), getResources().getDrawable(R.drawable.ic_client_sales_disabled), getResources().getDrawable(R.drawable.ic_client_sales_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailManagement, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailManagement, getResources().getDrawable(R.drawable.ic_client_gestion_active), getResources().getDrawable(R.drawable.ic_client_gestion_active), getResources().getDrawable(R.drawable.ic_client_gestion_disabled), getResources().getDrawable(R.drawable.ic_client_gestion_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailNotes, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailNotes, getResources().getDrawable(R.drawable.ic_client_notes_active), getResources().getDrawable(R.drawable.ic_client_notes_active), getResources().getDrawable(R.drawable.ic_client_notes_disabled), getResources().getDrawable(R.drawable.ic_client_notes_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailForms, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailForms, getResources().getDrawable(R.drawable.ic_task_report_form_active), getResources().getDrawable(R.drawable.ic_task_report_form_active), getResources().getDrawable(R.drawable.ic_task_report_form_disabled), getResources().getDrawable(R.drawable.ic_task_report_form_normal), colorClientMain, colorClientMain, 0, colorWhite);

            paintStateListTextView(clientDetailOutbox, colorClientMain, colorClientMain, colorWhite);
            paintStateListDrawableTop(clientDetailOutbox, getResources().getDrawable(R.drawable.ic_task_report_outbox_active), getResources().getDrawable(R.drawable.ic_task_report_outbox_active), getResources().getDrawable(R.drawable.ic_task_report_outbox_disabled), getResources().getDrawable(R.drawable.ic_task_report_outbox_normal), colorClientMain, colorClientMain, 0, colorWhite);

            menuFonts();

            findViewById(R.id.menuLayout).setBackgroundColor(colorClientMain);
        }
    }

    @Override
    public ClientObject getSelectedClient() {
        return selectedClient;
    }

    /**
     * The field and section queries all delegate to clientConfigurations, the same object
     * getModuleConfigurations returns, so fragments and this activity read one configuration.
     */
    @Override
    public boolean isFieldHidden(String sectionId, String fieldId, boolean defaultValue){
        return clientConfigurations.isFieldHidden(sectionId,fieldId,defaultValue);
    }

    @Override
    public String getFieldFormat(String sectionId, String fieldId){
        return clientConfigurations.getFieldFormat(sectionId, fieldId);
    }

    @Override
    public boolean isSectionHidden(String sectionId, boolean defaultValue){
        return clientConfigurations.isSectionHidden(sectionId,defaultValue);
    }

    @Override
    public String getSectionLabel(String sectionId, String defaultLabelResourceId){
        return clientConfigurations.getSectionLabel(sectionId, defaultLabelResourceId);
    }

    public void setSelectedClient(ClientObject selectedClient) {
        // Replaces the client used by later async tasks and returned by getSelectedClient. It does
        // not reload the header or the section.
        this.selectedClient = selectedClient;
    }

    public String getJsonStringNote() {
        return jsonStringNote;
    }

    /**
     * Returns the same filter instance that changeFragment hands to the negotiation and sales
     * fragments.
     */
    public OrdersFilter getOrdersFilter() {
        return ordersFilter;
    }

}
