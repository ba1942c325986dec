/*
 * Drives a clients screen that pairs a searchable list of clients, addresses, contacts or routes
 * with a ViewFlipper of three sections: map (child 0), detail forms (child 1) and dashboard (child
 * 2). It also hosts a bottom bar and a sliding filters panel. List and map fragments report
 * selections and clicks through the listener interfaces, and the activity keeps the current pick
 * in selectedItem, selectedRoute or clickedAddress. It then pushes that pick to whichever detail
 * fragment infoFragment holds. Reads and saves go out as JavaScript calls through
 * getGlobalFunctions, and the result methods pass the returned lists to the new client dialog, the
 * filters panel or the list when those are showing. In landscape the list sits beside the flipper;
 * in portrait the list and the main block swap visibility, and a fourth top-bar button selects the
 * list.
 */
package com.brasarex.library.activities.clients;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.AddressInfoFragment;
import com.brasarex.library.fragments.ChartsFragment;
import com.brasarex.library.fragments.ClientFiltersFragment;
import com.brasarex.library.fragments.ClientInfoFragment;
import com.brasarex.library.fragments.ClientsBottomBarFragment;
import com.brasarex.library.fragments.ClientsListFragment;
import com.brasarex.library.fragments.ClientsMapFragment;
import com.brasarex.library.fragments.ContactInfoFragment;
import com.brasarex.library.fragments.NewClientAndAddressFragment;
import com.brasarex.library.fragments.RouteAddressPlannerFr;
import com.brasarex.library.fragments.RouteFragment;
import com.brasarex.library.fragments.RoutesListFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.ClientAsyncTask;
import com.brasarex.library.view.asynctasks.GeocodeAsyncTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ClientsActivity
 */
public class Client extends ClientsActivity implements RoutesListFragment.RoutesListFragmentListener,
        ClientsListFragment.ClientsListFragmentListener,
        ClientInfoFragment.ClientInfoFragmentListener, AddressInfoFragment.AddressInfoFragmentListener, ContactInfoFragment.ContactInfoFragmentListener,
        NewClientAndAddressFragment.NewClientAndAddressFragmentListener, ChartsFragment.ChartsFragmentListener, ClientFiltersFragment.ClientFiltersFragmentListener,
        ClientsMapFragment.ClientsMapFragmentListener, ClientsBottomBarFragment.ClientsBottomBarFragmentListener, RouteFragment.RouteFragmentListener,
        RouteAddressPlannerFr.RouteAddressPlannerFrListener {

    private static final String LOG_TAG = "Client";
    /**
     * Read in onCreate; the screen opens in routes mode only when this extra equals "route",
     * ignoring case, while any other value or a missing extra leaves showRoutes false.
     */
    public final static String INTENT_EXTRA_SHOW_ROUTES = "showRoutes";
    /**
     * Boolean extra read from the client detail result in onActivityResult; when true, the list is
     * refreshed once on the next onResume.
     */
    public final static String INTENT_EXTRA_REFRESH_CLIENTS = "refreshClients";

    //Lateral fragment

    private ClientsListFragment clientsListFragment;
    /**
     * Holds only the most recently started task, which onStop cancels if it is still running;
     * starting a new task replaces the reference to the previous one.
     */
    protected ClientAsyncTask clientAsyncTask;

    private ClientsBottomBarFragment bottomBarFragment;
    private ClientFiltersFragment clientFiltersFragment;
    /**
     * Whatever fragment currently fills the forms section: a client, address or contact info
     * fragment, the route address planner or the route editor. Methods check its runtime type with
     * instanceof and replace it only when they need a different type, so one instance is reused
     * across searches of the same kind.
     */
    private Fragment infoFragment;
    /**
     * Set each time the new client dialog is shown and kept afterwards; the result handlers check
     * isVisible or isAdded before forwarding to it.
     */
    private NewClientAndAddressFragment newClientAndAddressFragment;

    /**********************
     * Variables
     **********************/

    private Button clientsListButton, clientInfoClient, clientInfoMap, clientDashboard;
    /**
     * Children are indexed 0 for map, 1 for forms and 2 for dashboard; flipTo, clientsDefaultView
     * and updateTopBarButtons all share these indices.
     */
    private ViewFlipper viewFlipper;

    /**
     * Configured landscape start section, as a flipper index; it is re-read from
     * ClientConfigurations in onCreate and on each new intent.
     */
    private int clientsDefaultView;
    /**
     * When set, a newly created client is returned to the caller with setResult and the activity
     * finishes, instead of opening the client detail.
     */
    private boolean finishOnNewClient;
    /**
     * One-shot flag: set from the client detail result and cleared in onResume once it has
     * triggered a list refresh.
     */
    private boolean performSearchOnResume;
    protected boolean goToRoute;
    protected boolean changeRouteStatus;
    private boolean showRoutes;
    /**
     * Derived from the skin in setXmlSkinStyles and used for the section buttons' backgrounds,
     * text colours and icons.
     */
    private int profileColor, pressedColor, disabledColor;

    /**
     * Address of the map marker tapped last; mapClicked resets it to null, and goToButtonEvent
     * acts on it.
     */
    protected Address clickedAddress;
    /**
     * Route picked in the routes list; the planner reads it through getActiveRoute, and setRoutes
     * re-points it at the reloaded object with the same id.
     */
    protected Route selectedRoute;

    //Map fragment

    private ClientsMapFragment mapFragment;
    /**
     * Around-me toggle: performAroundMe flips it, clearSearchData resets it, and a newly created
     * map fragment is built with its current value.
     */
    private boolean aroundMe;
    /**
     * Created lazily, only when the dashboard is first opened or is the landscape default view.
     */
    private Fragment chartFragment;

    /**********************
     * Main Client events
     **********************/

    /**
     * First time we initialize views and set the content view as portrait or landscape.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.client);

        // Every flag is reset before the views are built, so a recreated activity starts from a
        // clean state.
        aroundMe = false;
        finishOnNewClient = false;
        performSearchOnResume = false;
        goToRoute = false;
        changeRouteStatus = false;

        // Read before initDefaultView, which uses it to choose the starting section in landscape.
        clientsDefaultView = ClientConfigurations.getClientsDefaultView(this);

        showRoutes = "route".equalsIgnoreCase(getIntent().getStringExtra(INTENT_EXTRA_SHOW_ROUTES));
        // No section starts selected; in portrait initViews marks only the list button as
        // selected.
        initViews(false, false, false);

        // In landscape this flips to the configured section, creating the map or chart first if
        // that section needs one; in portrait it shows the list and hides the main block.
        initDefaultView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The default view is re-read from configuration; in landscape the section switches if the
        // configured one differs from the one showing.
        super.onNewIntent(intent);
        if (updateViewFromConfigurations()){
            LogCp.d(LOG_TAG,"onNewIntent - View changed from configurations");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    private void initViews(boolean infoSelected, boolean mapSelected, boolean dashboardSelected){
        // The fields are fetched again on every call because performOrientationChanged sets a new
        // content view, which replaces all of these views.
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflip_maps);

        clientsListButton = findViewById(R.id.clientsListButton);
        clientInfoMap = findViewById(R.id.clientInfoMap);
        clientInfoClient = findViewById(R.id.clientInfoClient);
        clientDashboard = findViewById(R.id.clientInfoDashboard);

        // INVISIBLE rather than GONE keeps the list button's space in landscape, where the list is
        // always on screen beside the flipper.
        clientsListButton.setVisibility(isOrientationLandscape() ? View.INVISIBLE : View.VISIBLE);
        // The dashboard button is removed entirely when the configuration hides the
        // clients_dashboard section; it is shown by default.
        clientDashboard.setVisibility(clientConfigurations.isSectionHidden("clients_dashboard", false) ? View.GONE : View.VISIBLE );

        // In portrait the list is shown first, so its button starts selected. The other three take
        // the states passed in, which after a rotation are the ones read from the old buttons.
        clientsListButton.setSelected(!isOrientationLandscape());
        clientInfoClient.setSelected(infoSelected);
        clientInfoMap.setSelected(mapSelected);
        clientDashboard.setSelected(dashboardSelected);

        initListenersButtonBar();
        // Skin colours and fonts are applied after the buttons are found, because
        // setSectionButtonsStyles styles these four fields.
        setXmlSkinStyles((ViewGroup) findViewById(R.id.main_content));
    }

    /*********************
     * Buttons bar events
     *********************/

    /**
     * Set onClick listeners to buttons in buttons bar.
     */
    private void initListenersButtonBar(){
        clientInfoMap.setOnClickListener((View view) -> {
            mapButtonEvent();
        });

        clientDashboard.setOnClickListener((View view) -> {
            dashboardButtonEvent();
        });


        clientsListButton.setOnClickListener((View view) -> {
            listButtonEvent();
        });

        clientInfoClient.setOnClickListener((View view) -> {
            formsButtonEvent();
        });
    }

    /**
     * Works the same in Landscape and Portrait
     *
     */
    private void mapButtonEvent(){
        // In portrait the list and the main block take turns on screen, so the main block has to
        // be brought forward before any section can be seen.
        if (!isOrientationLandscape()) {
            switchPortraitViews(false);
        }
        // The map fragment is created only on first use and added to the map placeholder before
        // the flip to child 0.
        if (mapFragment == null) initMap();
        flipTo(0, true);
    }

    /**
     * Works the same in Landscape and Portrait
     *
     */
    private void formsButtonEvent(){
        if (!isOrientationLandscape()){
            switchPortraitViews(false);
        }
        flipTo(1, true);

        // This relies on infoFragment matching the type of selectedItem, which searchClients,
        // searchAddresses and searchContacts keep in step. A mismatch, such as an open route
        // editor, is skipped, as loadItemAnalysis does with its instanceof guards.
        if (infoFragment instanceof RouteAddressPlannerFr){
            ((RouteAddressPlannerFr) infoFragment).updateRoute(selectedRoute);
        } else {
            if (getSelectedItem() != null) {
                if (getSelectedItem() instanceof ClientObject && infoFragment instanceof ClientInfoFragment)
                    ((ClientInfoFragment) infoFragment).updateClient((ClientObject) selectedItem);
                if (getSelectedItem() instanceof Address && infoFragment instanceof AddressInfoFragment)
                    ((AddressInfoFragment) infoFragment).updateAddress((Address) selectedItem);
                if (getSelectedItem() instanceof Contact && infoFragment instanceof ContactInfoFragment){
                    ((ContactInfoFragment) infoFragment).updateContact((Contact) selectedItem);
                }
            }
        }
    }

    /**
     * Works the same in Landscape and Portrait
     *
     */
    private void dashboardButtonEvent(){
        if (!isOrientationLandscape()){
            switchPortraitViews(false);
        }

        flipTo(2, true);

        // The chart fragment is built once; later visits only flip to child 2 and reuse it.
        if (chartFragment == null) {
            chartFragment = initChartFragment();
        }
    }

    /**
     * Returns if view has changed
     * @return
     */
    private boolean updateViewFromConfigurations(){
        clientsDefaultView = ClientConfigurations.getClientsDefaultView(this);
        // Only landscape switches here; portrait keeps whatever is on screen. Falling through to
        // formsButtonEvent covers a configured forms view, and also a configured map or dashboard
        // whose button is disabled. Example: with default view 2 while the address list is active,
        // the dashboard button is disabled, so child 1 is shown and true is returned.
        if (isOrientationLandscape() && viewFlipper.getDisplayedChild() != clientsDefaultView) {
            if (clientsDefaultView == 0 && clientInfoMap.isEnabled()) {
                mapButtonEvent();
            } else if (clientsDefaultView == 2 && clientDashboard.isEnabled()) {
                dashboardButtonEvent();
            } else {
                formsButtonEvent();
            }
            return true;
        } else {
            return false;
        }
    }

    /** Statistics */

    @Override
    public void resultGetAnalyticsDate(List<String> dateRanges) {
        super.resultGetAnalyticsDate(dateRanges);

        // Date ranges reach the charts only once the chart fragment exists; until the dashboard is
        // first opened, only the base class receives them.
        if (chartFragment != null) {
            ((ChartsFragment) chartFragment).resultGetAnalyticsDate(dateRanges);
        }
    }

    /**
     * List button click event only works on Portrait
     *
     */
    private void listButtonEvent(){
        // Landscape ignores this click because the list is already visible there. Index 3 is the
        // top-bar slot for the list button and is not a flipper child.
        if (!isOrientationLandscape()){
            updateTopBarButtons(3);
            switchPortraitViews(true);
        }
    }

    /**
     * We handle only portrait event.
     *
     * @param showList
     */
    private void switchPortraitViews(boolean showList) {
        // The list placeholder and the main block are shown one at a time, so exactly one of them
        // is visible after each call.
        if (showList) {
            findViewById(R.id.lateral_block_fragment_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.mainBlockLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lateral_block_fragment_placeholder).setVisibility(View.GONE);
            findViewById(R.id.mainBlockLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depending on selected section button we set which view we go to.
     *
     */
    private void initSectionToShow(){
        // Relies on the selected states carried over by initViews. After rotating from portrait
        // with the list showing, none of the three section buttons is selected, so the default
        // view is used.
        if (isOrientationLandscape()){
            if (clientInfoClient.isSelected()) {
                formsButtonEvent();
            } else if (clientInfoMap.isSelected()) {
                mapButtonEvent();
            } else if (clientDashboard.isSelected()) {
                dashboardButtonEvent();
            } else {
                initDefaultView();
            }
        } else {
            // Portrait always reopens on the list after a rotation, whatever section was showing
            // before.
            listButtonEvent();
        }
    }

    /**
     * We handle differently default view depending on device orientation.
     *
     */
    private void initDefaultView(){

        if (isOrientationLandscape()){
            // Only the fragment that the default section needs is created; the forms section uses
            // infoFragment, which initFragments already builds.
            if ((clientsDefaultView == 0) && (mapFragment == null)) {
                initMap();
            }
            if ((clientsDefaultView == 2) && (chartFragment == null)) {
                chartFragment = initChartFragment();
            }

            flipTo(clientsDefaultView, true);
        } else {
            updateTopBarButtons(3);
            switchPortraitViews(true);
        }
    }

    /**
     * Initialize fragments
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        LogCp.d(LOG_TAG, "Init fragments");
        //Fragments
        initFragments(savedInstanceState);
    }

    /**
     * Mainly, perform search to refresh data
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so the refresh runs once per return from client
        // detail. If the list is not visible, the refresh is skipped but the flag is still
        // cleared.
        if (performSearchOnResume) {
            performSearchOnResume = !performSearchOnResume;
            if (clientsListFragment != null && clientsListFragment.isVisible()) clientsListFragment.refreshList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * We recreate views, fragments and set current view.
     *
     */
    @Override
    protected void performOrientationChanged() {
        // The arguments to initViews are read from the button fields before initViews reassigns
        // them. They therefore carry the old layout's selection into the new one, even though
        // setContentView has already run.
        setContentView(R.layout.client);
        initViews(clientInfoClient.isSelected(), clientInfoMap.isSelected(), clientDashboard.isSelected());
        // Fragments are reattached to the new layout before initSectionToShow picks a section,
        // which may itself add a map or chart fragment.
        reconfigureFragments();
        initSectionToShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Load client detail data, when returning from client detail.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 1013 is handled; the refresh itself waits for
        // onResume, which the platform calls after this callback.
        if (resultCode == RESULT_OK && requestCode == 1013){
            LogCp.d(LOG_TAG,"Returning from Client Detail!");
            performSearchOnResume = data.getBooleanExtra(Client.INTENT_EXTRA_REFRESH_CLIENTS,false);
        }
    }

    /*******************************
     * Main Methods
     *******************************/

    /**
     * Init fragments after we set layout.
     * Initialize Info detail, clients list, bottom bar and Client Filters
     *
     * @param savedInstanceState
     */
    private void initFragments(Bundle savedInstanceState){
        LogCp.d(LOG_TAG,"initFragments - Creating fragments");

        infoFragment = initInfoFragment(null, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The list and bottom bar go into one transaction so both placeholders are filled
        // together; the bottom bar is seeded with the current selectedItem.
        clientsListFragment = ClientsListFragment.newInstance(xmlSkin, true, false, aroundMe, showRoutes);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.lateral_block_fragment_placeholder, clientsListFragment);


        bottomBarFragment = ClientsBottomBarFragment.newInstance(xmlSkin, selectedItem);
        ft.replace(R.id.main_bottom_placeholder, bottomBarFragment);
        fragmentTransactionCommit(ft);

        // The filters panel gets its own transaction, into the right sliding menu frame.
        initClientFiltersFragment(savedInstanceState);
    }

    /**
     * Reattach fragments after rotation.
     */
    private void reconfigureFragments() {
        // Detaching and then attaching each fragment in one transaction makes it drop its view and
        // build a new one in the freshly set layout. The list fragment adds its own fragments to
        // the same transaction before the commit. The filters panel and the new client dialog are
        // not part of this.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (clientsListFragment != null) {
            ft.detach(clientsListFragment);
            ft.attach(clientsListFragment);
            clientsListFragment.reconfigureFragments(ft);
        }

        if (infoFragment != null){
            ft.detach(infoFragment);
            ft.attach(infoFragment);
        }

        if (chartFragment != null){
            ft.detach(chartFragment);
            ft.attach(chartFragment);
        }

        if (bottomBarFragment != null) {
            ft.detach(bottomBarFragment);
            ft.attach(bottomBarFragment);
        }

        if (mapFragment != null) {
            ft.detach(mapFragment);
            ft.attach(mapFragment);
        }
        ft.commit();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Init Client filters fragment which is on the right side of the screen on sliding menu.
     *
     * @param savedInstanceState
     */
    private void initClientFiltersFragment(Bundle savedInstanceState){
        // Each call builds a new filters fragment that replaces any previous one in the frame.
        clientFiltersFragment = ClientFiltersFragment.newInstance(xmlSkin);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.sliding_menu_frame_right, clientFiltersFragment);
        fragmentTransactionCommit(ft);
    }

    @Override
    protected void configureSecondarySlidingMenu(){
        actionBarHandler.configureSecondarySlidingMenu();
    }

    @Override
    public boolean hasMoreButtonEnabled() {
        // The More button, which toggles the filters menu, is offered unless the advanced_filters
        // section is hidden.
        return !clientConfigurations.isSectionHidden("advanced_filters", false);
    }

    @Override
    public boolean areFiltersApplied() {
        // Reads the flag that applyClientFilters stores in preferences, so the filtered state
        // outlives the activity.
        return spClientsSettings.getBoolean("clients_filter_is_filtered", false);
    }

    /**
     * When we click More in action bar, we toggle secondary menu.
     *
     * @param ibActionsMenu
     */
    @Override
    public void moreButtonEvent(ImageButton ibActionsMenu) {
        super.moreButtonEvent(ibActionsMenu);
        actionBarHandler.toggleSecondaryMenu();
    }

    /**
     * Execute Async task
     *
     * @param fragmentReference
     * @param type
     * @param setListElements
     * @param refreshViewAfterTask
     */
    @Override
    public void executeClientAsyncTask(Fragment fragmentReference, String type, boolean setListElements, boolean refreshViewAfterTask){
        // A finishing activity starts no task.
        if (!isFinishing()) {
            // Kept in the field so onStop can cancel it.
            clientAsyncTask = new ClientAsyncTask(fragmentReference, this, getGlobalFunctions(), type, setListElements, refreshViewAfterTask);
            clientAsyncTask.execute();
        } else {
            LogCp.d(LOG_TAG,"executeClientAsyncTask not done - Activity is finishing");
        }
    }


    /**
     * Cancel async task
     */
    @Override
    protected void onStop() {
        // Only a task in the RUNNING state is cancelled, with interruption allowed; pending and
        // finished tasks are left as they are. This happens before super.onStop.
        if (clientAsyncTask != null && clientAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)){
            clientAsyncTask.cancel(true);
        }

        super.onStop();
    }

    /**
     * Get address zones to fill our new address form.
     */
    @Override
    public void getAddressZones(){
        // Each of these requests passes a JavaScript call as a string, and its last argument names
        // the callback for the answer. Those callback names mirror the result methods further
        // down, such as resultGetZones.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getZones('brasaRex.resultGetZones');");
    }

    /**
     * Get languages list to fill our new client and new address form.
     */
    @Override
    public void getLanguageList(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')");
    }

    /**
     * Get user groups to fill our new client and new address form.
     */
    @Override
    public void getClientUserGroups(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')");
    }

    /**
     * Get payment methods to fill our new client and new address form.
     */
    @Override
    public void getPaymentMethods(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')");
    }

    /**
     * Get contact title to fill our new contact form.
     */
    @Override
    public void getContactTitle(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')");
    }

    /**
     * Get contact roles to fill our new contact form.
     */
    @Override
    public void getContactRoles(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')");
    }

    /**
     * Get departments to fill our contact information fragment.
     */
    @Override
    public void getDepartments(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')");
    }

    /**
     * Get countries to fill our new address form.
     */
    @Override
    public void getCountries(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getCountries('brasaRex.resultCountryList')");
    }

    /**
     * Get client price lists.
     */
    @Override
    public void getClientPriceLists(){
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')");
    }

    /** List Interface **/

    public void refreshAfterDelete() {
        if (clientsListFragment != null && clientsListFragment.isVisible()) clientsListFragment.refreshList();
    }

    public void loadItemAnalysis(){
        // Each branch runs only when the item and infoFragment are of the same kind, so a selected
        // item whose matching info fragment is not in place is passed over.
        if (selectedItem != null){
            if (selectedItem instanceof ClientObject && infoFragment instanceof ClientInfoFragment) {
                ((ClientInfoFragment) infoFragment).updateClient((ClientObject) selectedItem);
            }

            if (selectedItem instanceof Address && infoFragment instanceof AddressInfoFragment) {
                ((AddressInfoFragment) infoFragment).updateAddress((Address) selectedItem);
            }

            if (selectedItem instanceof Contact && infoFragment instanceof ContactInfoFragment) {
                ((ContactInfoFragment) infoFragment).updateContact((Contact) selectedItem);
            }
        }

        //Update Go To button
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.updateGoToButtonVisibility(false);
    }

    public void loadNewClientInfo(long clientId) {
        // With finishOnNewClient set, the new id goes back to the caller in the client_id extra.
        // Otherwise the detail opens for a client object that holds only the id and an empty name.
        if (finishOnNewClient) {
            LogCp.d(LOG_TAG, "Setting Result OK and finishing activity");
            Intent intent = new Intent();
            intent.putExtra("client_id", clientId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            goToClientDetail(new ClientObject(clientId, ""), -1, true);
        }
    }

    public void selectClientEvent() {
        LogCp.d(LOG_TAG, "Client Select button clicked!");

        // An open portfolio session blocks selection and shows the deactivate popup instead.
        if (isPortfolioSessionOpen()) {
            showDeactivatePortfolioPopup();
        } else {
            // An address or contact becomes a client object built from its client id and client
            // name, so selecting any row selects its owning client. With nothing selected, the
            // client stays null.
            ClientObject selectedClient = null;

            if (selectedItem != null && selectedItem instanceof ClientObject){
                selectedClient = (ClientObject) selectedItem;
            }else if (selectedItem != null && selectedItem instanceof Address){
                selectedClient = new ClientObject(((Address) selectedItem).getClientId(), ((Address) selectedItem).getClientName());
            }else if (selectedItem != null && selectedItem instanceof Contact){
                selectedClient = new ClientObject(((Contact) selectedItem).getClientId(), ((Contact) selectedItem).getClientName());
            }

            // Whether a live price list is requested first depends on the same derived client,
            // computed again in shouldRequestLivePriceList.
            if (!shouldRequestLivePriceList()) {
                selectClient(selectedClient);
            } else {
                requestLivePriceListEvent(selectedClient);
            }
        }
    }

    @Override
    public boolean shouldRequestLivePriceList() {
        // Mirrors the client derivation in selectClientEvent and clientDetailEvent. The three must
        // stay in step, or the price list check would look at a different client from the one
        // selected.
        ClientObject selectedClient = null;

        if (selectedItem != null && selectedItem instanceof ClientObject){
            selectedClient = (ClientObject) selectedItem;
        }else if (selectedItem != null && selectedItem instanceof Address){
            selectedClient = new ClientObject(((Address) selectedItem).getClientId(), ((Address) selectedItem).getClientName());
        }else if (selectedItem != null && selectedItem instanceof Contact){
            selectedClient = new ClientObject(((Contact) selectedItem).getClientId(), ((Contact) selectedItem).getClientName());
        }

        return shouldRequestLivePriceList(selectedClient);
    }

    public void newClientEvent() {
        LogCp.d(LOG_TAG, "New Client button clicked!");
        // Returns early when ClientObject.canBeCreated refuses creation.
        if (!ClientObject.canBeCreated(this, true)) return;

        if (clientsListFragment != null) clientsListFragment.unselectItem();

        LogCp.d(LOG_TAG,"Creating new instance of NewClientAndAddressFragment");
        // A fresh dialog is created on every click, with null for its three item arguments; the
        // field keeps the latest one so the save and result callbacks can reach it.
        newClientAndAddressFragment = NewClientAndAddressFragment.newInstance(xmlSkin, null, null, null, true, true);
        newClientAndAddressFragment.show(getSupportFragmentManager(),"newClientAndAddressFragmentDialog");
    }

    public void clientDetailEvent(){
        LogCp.d(LOG_TAG, "Client Detail button clicked!");

        ClientObject selectedClient = null;

        if (selectedItem != null && selectedItem instanceof ClientObject){
            selectedClient = (ClientObject) selectedItem;
        }else if (selectedItem != null && selectedItem instanceof Address){
            selectedClient = new ClientObject(((Address) selectedItem).getClientId(), ((Address) selectedItem).getClientName());
        }else if (selectedItem != null && selectedItem instanceof Contact){
            selectedClient = new ClientObject(((Contact) selectedItem).getClientId(), ((Contact) selectedItem).getClientName());
        }

        // Opens the detail with -1 as the section, as loadNewClientInfo does; a null client is
        // passed through when nothing is selected.
        goToClientDetail(selectedClient, -1, true);
    }

    public void goToButtonEvent() {
        // Uses the address from the last map marker tap, which is null after a tap on an empty
        // part of the map.
        goTo(clickedAddress);
    }

    public void addListElements(final ArrayList<BrasaRexObject> newListElements) {
        // The list is fed only while it is visible; loadList then redraws it with the appended
        // elements.
        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            LogCp.d(LOG_TAG,"Sending elements to list fragment");
            clientsListFragment.addListElements(newListElements);
            clientsListFragment.loadList();
        }

        // Contacts are kept off the map; getMapListElements applies the same rule when the map
        // asks for its data.
        if (!getListType().equals("contacts") && mapFragment != null) {
            mapFragment.addBrasaRexObjects(newListElements);
        }
    }

    public void setTotalSearchResults(int totalSearchResults) {
        if (clientsListFragment != null) clientsListFragment.setTotalSearchResults(totalSearchResults);
    }

    public void refreshDataSet() {
        if (clientsListFragment != null && clientsListFragment.isVisible()) clientsListFragment.refreshDataSet();
    }

    @Override
    public boolean clientSaved(ClientObject newClient) {
        // When the base class does not report the save as handled, nothing is shown or updated and
        // false is returned.
        if (super.clientSaved(newClient)) {
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();

            // The list row is replaced only while the list shows clients, since a saved client has
            // no row in the address or contact lists.
            if (clientsListFragment != null && clientsListFragment.isVisible() && clientsListFragment.getListType().equals("clients"))
                clientsListFragment.updateElement(newClient);

            if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.clientSaved(newClient);

            return true;
        }

        return false;
    }

    @Override
    public void addressSaved(Address newAddress) {
        super.addressSaved(newAddress);
        Toast.makeText(this, R.string.address_saved_message, Toast.LENGTH_LONG).show();

        // Same pattern as clientSaved, keyed on the addresses list type.
        if (clientsListFragment != null && clientsListFragment.isVisible() && clientsListFragment.getListType().equals("addresses"))
            clientsListFragment.updateElement(newAddress);

        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()){
            newClientAndAddressFragment.addressSaved(newAddress);
        }
    }

    /**
     * Receive this call as result from saving or updating a contact.
     * @param newContact
     */
    @Override
    public void contactSaved(Contact newContact) {
        super.contactSaved(newContact);
        Toast.makeText(this, R.string.contact_saved_message, Toast.LENGTH_LONG).show();

        if (clientsListFragment != null && clientsListFragment.isVisible()  && clientsListFragment.getListType().equals("contacts"))
            clientsListFragment.updateElement(newContact);

        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.contactSaved(newContact);
    }

    @Override
    public boolean isGeolocationEnabled() {
       // While the filters panel is on screen, its own geolocation setting takes precedence over
       // the base class value.
       if (clientFiltersFragment != null && clientFiltersFragment.isVisible()){
           return clientFiltersFragment.isGeolocationEnabled();
       } else {
           return super.isGeolocationEnabled();
       }
    }

    /*#######################################
    ####               Helpers              #
    #######################################*/

    /**
     * We handle clicks on tabs/section buttons.
     *
     * @param childIndex
     * @param updateTapListLayouts
     */
    private void flipTo(int childIndex, boolean updateTapListLayouts) {
        // Passing false flips without moving the top-bar highlight, as tabRoutesEvent and
        // searchContacts do in portrait, where the list button keeps its highlight.
        if (updateTapListLayouts){
            updateTopBarButtons(childIndex);
        }
        // Animations are set only when the child actually changes, so flipping to the child
        // already shown changes nothing but the highlight.
        if (viewFlipper.getDisplayedChild() != childIndex) {
            viewFlipper.setInAnimation(this, android.R.anim.slide_in_left);
            viewFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
            viewFlipper.setDisplayedChild(childIndex);
        }
    }

    /**
     * Update buttons when view changes.
     *
     * @param childIndex
     */
    private void updateTopBarButtons(int childIndex){
        // All four are cleared first, so exactly one stays selected for indices 0 to 3, and any
        // other value leaves none selected.
        clientsListButton.setSelected(false);
        clientInfoMap.setSelected(false);
        clientInfoClient.setSelected(false);
        clientDashboard.setSelected(false);

        switch (childIndex){
            case 0: // Map
                clientInfoMap.setSelected(true);
                break;
            case 1: // Forms
                clientInfoClient.setSelected(true);
                break;
            case 2: // Dashboard
                clientDashboard.setSelected(true);
                break;
            case 3: // List
                clientsListButton.setSelected(true);
                break;
        }
    }

    @Override
    public void tabClientsEvent() {
        LogCp.d(LOG_TAG, "Clients/Addresses/Contacts tab clicked, updating views...");
        // The bottom bar hidden by tabRoutesEvent is shown again and flipped to its first page.
        findViewById(R.id.main_bottom_placeholder).setVisibility(View.VISIBLE);

        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.bottomBarFlipTo(0);


        // Map and dashboard buttons disabled by tabRoutesEvent are re-enabled by list type: both
        // for clients, the map only for addresses, and neither for contacts, where searchContacts
        // disables the map. An empty or unknown list type runs no search.
        if (getListType().equals("clients")){
            searchClients();
            //Enable services buttons
            clientInfoMap.setEnabled(true);
            clientDashboard.setEnabled(true);
        } else if (getListType().equals("addresses")) {
            searchAddresses();
            //Enable services buttons
            clientInfoMap.setEnabled(true);
        } else if (getListType().equals("contacts")) {
            searchContacts();
        }
    }

    @Override
    public void tabRoutesEvent() {
        LogCp.d(LOG_TAG, "Routes tab clicked, updating views...");

        // The route planner takes over the forms section unless a planner is already there, so a
        // route editor that was showing is replaced as well.
        if (!(infoFragment instanceof RouteAddressPlannerFr)){
            infoFragment = initRouteAddressPlannerFragment();
        }

        // The routes tab uses no bottom bar, map or dashboard, so those are hidden or disabled and
        // the forms section is shown.
        findViewById(R.id.main_bottom_placeholder).setVisibility(View.GONE);

        // Disable services buttons
        clientInfoMap.setEnabled(false);
        clientDashboard.setEnabled(false);

        // The highlight moves only in landscape; in portrait the list stays on screen and keeps
        // its button selected.
        flipTo(1, isOrientationLandscape());
    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean defaultValue) {
        return clientConfigurations.isFieldHidden(section, field, defaultValue);
    }

    /**
     * Close secondary menu
     */
    @Override
    public void closeClientFiltersFragment() {
        actionBarHandler.closeSecondaryMenu();
    }

    /**
     * Apply filters
     *
     * @param filtered
     * @param applyFilters
     * @param customFiltersList
     * @param clientTypes
     */
    @Override
    public void applyClientFilters(boolean filtered, boolean applyFilters, List<BrasaRexObject> customFiltersList, List<ClientType> clientTypes) {
        // Filters reach the list only while it is on screen, but the filtered flag is saved and
        // the bubble updated either way.
        if (clientsListFragment != null && clientsListFragment.isVisible()){
            clientsListFragment.applyAdvancedFilters(applyFilters, customFiltersList, clientTypes);
            clientsListFragment.refreshList();
        }
        spClientsSettings.edit().putBoolean("clients_filter_is_filtered", filtered).apply();
        showFilterBubble(filtered);
    }

    /*#######################################
    #### ClientsActivity search Interface  #
    #######################################*/

    @Override
    public void clientSelected(ClientObject selectedClient) {
        // The three selection callbacks share one pattern: store the item, hand it to a visible
        // bottom bar and, in portrait, open the forms section, where formsButtonEvent fills the
        // matching info fragment.
        this.selectedItem = selectedClient;
        LogCp.d(LOG_TAG, "Selected item is a client");

        //Pass selected item to bottombar so elements which depend on seleted item can update.
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.setSelectedItem(selectedClient);

        if (!isOrientationLandscape()) formsButtonEvent();
    }

    @Override
    public void addressSelected(Address selectedAddress) {
        this.selectedItem = selectedAddress;
        LogCp.d(LOG_TAG, "Selected item is an address");

        //Pass selected item to bottombar so elements which depend on seleted item can update.
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.setSelectedItem(selectedAddress);

        if (!isOrientationLandscape()) formsButtonEvent();
    }

    @Override
    public void contactSelected(Contact selectedContact) {
        this.selectedItem = selectedContact;
        LogCp.d(LOG_TAG, "Selected item is a contact");

        //Pass selected item to bottombar so elements which depend on seleted item can update.
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.setSelectedItem(selectedContact);

        if (!isOrientationLandscape()) formsButtonEvent();
    }

    @Override
    public void executeAsyncTask(Fragment fragment, String type, boolean clear) {
        // Search tasks never set list elements; clear is passed on as refreshViewAfterTask.
        executeClientAsyncTask(fragment, type, false, clear);
    }

    @Override
    public void clearSearchData() {
        // Only the list is told that around-me is off; the map fragment is not notified here.
        aroundMe = false;

        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.updateAroundMeSelection(aroundMe);
            clientsListFragment.notifyDataSetChanged(aroundMe);
        }
    }

    @Override
    public void itemUnselected() {
        // Clears the selection everywhere it was pushed: the field, the bottom bar and whichever
        // info fragment is current, which receives null.
        this.selectedItem = null;
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.setSelectedItem(null);

        if (infoFragment instanceof ClientInfoFragment) ((ClientInfoFragment) infoFragment).updateClient(null);
        if (infoFragment instanceof AddressInfoFragment) ((AddressInfoFragment) infoFragment).updateAddress(null);
        if (infoFragment instanceof ContactInfoFragment) ((ContactInfoFragment) infoFragment).updateContact(null);
    }


    @Override
    public void performSearchStarted() {
       // Markers are cleared at the start of each search, and addListElements adds the new results
       // as they arrive.
       if (mapFragment != null) mapFragment.clearMap();
    }

    @Override
    public void loadNextPageList() {
        //Update Go To button
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.updateGoToButtonVisibility(false);
    }

    @Override
    public void searchClients() {
        // An existing client info fragment is kept; otherwise a new one is built with the selected
        // item if it is a client, or with null.
        if (!(infoFragment instanceof ClientInfoFragment)){
            infoFragment = initInfoFragment(selectedItem instanceof ClientObject ? (ClientObject) selectedItem : null, false);
        }

        // Enables the map button and the list's around-me control together.
        enableMapButtons(true);

        clientDashboard.setEnabled(true);
    }

    @Override
    public void searchAddresses() {
        if (!(infoFragment instanceof AddressInfoFragment)){
            infoFragment = initAddressInfoFragment(selectedItem instanceof Address ? (Address) selectedItem : null);
        }

        enableMapButtons(true);

        clientDashboard.setEnabled(false);

        //If we were in Dashboard button let's go to the default screen.
        if (viewFlipper.getDisplayedChild() == 2){
            flipTo(clientsDefaultView, true);
        }
    }

    @Override
    public void searchContacts() {
        if (!(infoFragment instanceof ContactInfoFragment)){
            infoFragment = initContactInfoFragment(selectedItem instanceof Contact ? (Contact) selectedItem : null);
        }

        enableMapButtons(false);

        clientDashboard.setEnabled(false);

        // With map and dashboard disabled, forms is the only section left, so it is shown whatever
        // was on screen.
        flipTo(1, isOrientationLandscape());
    }

    @Override
    public void itemClicked() {
        // The info fragment is refreshed only while the forms section is showing; formsButtonEvent
        // refreshes it when that section is opened later.
        if (viewFlipper.getDisplayedChild() == 1){
            loadItemAnalysis();
        }

        // The map, once created, centres on the clicked item whichever section is visible.
        if (selectedItem != null && mapFragment != null){
            mapFragment.moveCameraTo(selectedItem);
        }
    }

    @Override
    public void clientsListCreated() {
        // Icons are tinted once the list reports that it has been created, starting from the main
        // content view.
        paintIcons((ViewGroup) findViewById(R.id.main_content));
    }

    /*#######################################
    ####            Saving Section          #
    #######################################*/

    /**
     * Escapes a value so it can be embedded in a single-quoted JS string literal.
     */
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would itself be doubled, so the JavaScript string would end
        // early. Example: it's becomes it\'s, and a\b becomes a\\b. A null value returns null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void saveClient(ClientObject newClient) {
        // The JSON is escaped and placed inside a single-quoted JavaScript string, so an
        // apostrophe in any field does not end the literal. saveAddress, saveContact and
        // routeChecker follow the same pattern.
        LogCp.d(LOG_TAG, "Saving Client with name: " + newClient.getName());
        // Clients are serialised with ClientsJSONParser and the context; addresses and contacts
        // below use ClientsGsonParser with the owning client id.
        String clientJSON = ClientsJSONParser.clientToJSON(newClient, this);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient('" + escapeJsString(clientJSON)
                + "','brasaRex.resultSaveClient');");
    }

    @Override
    public void saveAddress(Address newAddress, long clientId) {
        LogCp.d(LOG_TAG, "Saving Address with name: " + newAddress.getName() + " for client "+clientId);
        String addressJSON = ClientsGsonParser.addressToJSON(newAddress, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setAddress('" + escapeJsString(addressJSON)
                + "','brasaRex.resultSaveAddress');");
    }

    /**
     * Call to create a contact.
     * @param newContact
     * @param clientId
     */
    @Override
    public void saveContact(Contact newContact, long clientId) {
        LogCp.d(LOG_TAG, "Saving Contact with name: " + newContact.getName() + " for client "+clientId);
        String contactJSON = ClientsGsonParser.contactToJSON(newContact, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setContact('" + escapeJsString(contactJSON)
                + "','brasaRex.resultSaveContact');");
    }

    /**
     * We called save something and it has finished.
     *
     * @param savedClient
     */
    @Override
    public void saveFinished(ClientObject savedClient) {
        LogCp.d(LOG_TAG,"Saving finished");

        // A boolean resource decides the flow: either open the saved client's detail at its forms
        // section, or just refresh a visible list.
        if(getResources().getBoolean(R.bool.new_client_go_to_client_detail_forms)) {
            goToClientDetail(savedClient, ClientDetail.SECTION_FORMS, true);
        }else{
            if (clientsListFragment != null && clientsListFragment.isVisible()) clientsListFragment.refreshList();
        }
    }

    @Override
    public void routeChecker(Address address) {
        // Sends the address's delivery route fields for checking; the named callback mirrors
        // resultRouteChecker below.
        String addressJSON = ClientsJSONParser.addressDeliveryRouteInfoToJSON(address);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.routeChecker('" + escapeJsString(addressJSON)
                + "','brasaRex.resultRouteChecker');");
    }

    /**
     * Receive the confirmation of an address query.
     *
     * @param isValid
     */
    @Override
    public void resultRouteChecker(boolean isValid) {
        super.resultRouteChecker(isValid);

        // Only a visible new client dialog receives the result.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.resultRouteChecker(isValid);
        }
    }

    /**
     * Get client segmentation to fill our client filters or new client form.
     */
    @Override
    public void getClientSegmentation() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");
    }

    /**
     * Receive all Client Types and pass them to the new client fragment if it is added,
     * otherwise to the filters fragment if it is visible.
     *
     * @param clientTypesList
     */
    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypesList) {
        // The dialog wins whenever it is added, even if it is not visible; in that case a filters
        // panel open at the same time gets no types from this call.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()){
            newClientAndAddressFragment.setClientTypes(clientTypesList);
        } else if (clientFiltersFragment != null && clientFiltersFragment.isVisible()) {
            clientFiltersFragment.setClientTypes(clientTypesList);
        }
    }

    /**
     * Add language list to new client and new address fragments, if they exist and are visible.
     * @param languageList
     */
    @Override
    public void addLanguageList(List<BrasaRexObject> languageList) {
        // These list results reach the new client dialog only while it is visible; a list that
        // arrives after the dialog has closed goes nowhere.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()){
            newClientAndAddressFragment.updateLanguageList(languageList);
        }
    }

    /**
     * Receive zone list and pass it to New Client and Address Fragment if it exists and is visible.
     * @param zonesList
     */
    @Override
    public void resultGetZones(List<BrasaRexObject> zonesList){
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setAddressZones(zonesList);
    }


    /**
     * Receive contact title list and pass it to New Client and Address Fragment if it exists and is visible.
     * @param contactTitleList
     */
    @Override
    public void resultContactTitles(List<BrasaRexObject> contactTitleList) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setContactTitles(contactTitleList);
    }

    /**
     * Receive contact role list and pass it to New Client and Address Fragment if it exists and is visible.
     * @param contactRolesList
     */
    @Override
    public void resultContactRoles(List<BrasaRexObject> contactRolesList) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setContactRoleList(contactRolesList);
    }

    /**
     * Receive department list and pass it to New Client and Address Fragment if it exists and is visible.
     * @param departmentList
     */
    @Override
    public void resultDepartments(List<BrasaRexObject> departmentList) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setDepartmentList(departmentList);
    }

    /**
     * Receive country list and pass it to New Client and Address Fragment only if it's visible.
     * @param countriesList
     */
    @Override
    public void resultCountries(List<BrasaRexObject> countriesList) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setCountryList(countriesList);
    }

    @Override
    public void resultGetClientUserGroups(List<UserGroup> userGroupsList) {
        // Checks isAdded, as resultGetClientSegmentation does, whereas most other list results
        // require the dialog to be visible.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()){
            newClientAndAddressFragment.setUserGroups(userGroupsList);
        }
    }

    @Override
    public void resultPaymentMethods(List<PaymentMethod> paymentList) {
        // The base class receives the list first, then a visible dialog.
        super.resultPaymentMethods(paymentList);
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setPaymentMethods(paymentList);
    }

    @Override
    public void resultClientPriceLists(List<PriceList> clientPriceLists) {
        super.resultClientPriceLists(clientPriceLists);
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) newClientAndAddressFragment.setClientPriceLists(clientPriceLists);
    }

    @Override
    protected void permissionGranted(String permission){
        // Only the camera permission is forwarded, and only to a visible new client dialog.
        switch (permission){
            case Manifest.permission.CAMERA:
                if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()){
                    newClientAndAddressFragment.permissionGranted(permission);
                }
                break;
        }
    }

    @Override
    public void executeAsyncTask(Fragment fragmentReference, String type, String message, int requestType, boolean inOrder, boolean clear) {
        // Forwards fragmentReference and type, passes inOrder on as refreshViewAfterTask and fixes
        // setListElements at false.
        executeClientAsyncTask(fragmentReference, type, false, inOrder);
    }

    /******************************
     **** RoutesListFragment *****
     ******************************/

    @Override
    public void routesListLoaded() {
    }

    @Override
    public void getRoutesStarted(boolean firstRun) {
    }

    @Override
    public void routeSelected(Route route) {
        // Stores the route and shows it in the planner, creating a planner if another fragment
        // holds the forms section.
        this.selectedRoute = route;
        updateRouteAddressPlanner();
    }

    @Override
    public void routeUnselected(Route route) {
        // The list highlight and the field are cleared before the planner is refreshed, so it
        // receives null.
        unselectRoute();
        updateRouteAddressPlanner();
    }

    private void updateRouteAddressPlanner(){
        // A planner already in place is updated with selectedRoute; any other fragment is replaced
        // by a new planner.
        if (infoFragment != null && infoFragment instanceof RouteAddressPlannerFr){
            ((RouteAddressPlannerFr) infoFragment).updateRoute(selectedRoute);
        }else{
            infoFragment = initRouteAddressPlannerFragment();
        }
    }

    @Override
    public void newRouteEvent() {
        // Clears the route selection first, so getActiveRoute returns null while the editor opened
        // with true is showing.
        unselectRoute();
        infoFragment = initRouteFragment(true);
    }

    private void unselectRoute(){
        // Clears the list highlight and the field together so the two never disagree; it expects
        // clientsListFragment to be set, as it is after initFragments.
        clientsListFragment.unselectRoute();
        selectedRoute = null;
    }

    @Override
    public void editRouteEvent(Route route) {
        // Routes are compared by reference, so a different object, even one with the same id,
        // moves both the list highlight and the field to it.
        if (route != selectedRoute){
            clientsListFragment.setSelectedRoute(route);
            selectedRoute = route;
        }

        // An open route editor is updated in place; otherwise a new editor replaces whatever holds
        // the forms section.
        if (infoFragment != null && infoFragment instanceof RouteFragment){
            ((RouteFragment) infoFragment).updateRoute(selectedRoute, false);
        }else{
            infoFragment = initRouteFragment(false);
        }
    }

    @Override
    public void mainAddressHeaderEvent(Address address) {
    }

    @Override
    public void mainContactHeaderEvent(Contact main) {
    }

    /*****************************************
     **** RouteAddressPlannerFr Interface *****
     *****************************************/

    @Override
    public void selectAddress() {
    }

    @Override
    public void newAddress() {
    }

    @Override
    public void newClientButtonPressed() {
        newClientEvent();
    }

    @Override
    public void selectClientButtonPressed() {
        selectClientEvent();
    }

    @Override
    public void clientDetailButtonPressed() {
        clientDetailEvent();
    }

    @Override
    public void goToButtonPressed() {
        goToButtonEvent();
    }

    @Override
    public Route getActiveRoute() {
        // Gives the planner the route chosen in the list, or null when none is selected or a new
        // route is being created.
        return selectedRoute;
    }

    @Override
    public void editAddress(Address address) {
    }

    /******************************
     **** Map Fragment Interface *****
     ******************************/

    @Override
    public List<BrasaRexObject> getMapListElements() {
        // Contacts are not mapped, so the map receives an empty list while the contacts list is
        // active.
        if (!getListType().equals("contacts")) {
            return getListElements();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void mapInitialized() {
    }

    @Override
    public void mapElementClicked(BrasaRexObject clickedElement) {
        // Keeps the tapped element's address for goToButtonEvent and shows the go-to button;
        // mapClicked undoes both.
        clickedAddress = clickedElement.getAddressObject();

        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.updateGoToButtonVisibility(true);
    }

    @Override
    public void mapClicked(LatLng location) {
        clickedAddress = null;

        if (bottomBarFragment != null && bottomBarFragment.isVisible()) bottomBarFragment.updateGoToButtonVisibility(false);
    }

    @Override
    public void mapElementEdited(BrasaRexObject editedElement, LatLng oldLatLng) {
    }

    /*************************************
     **** ClientDialogFragment Interface *
     *************************************/

    @Override
    public void clickOnClientMapInfoWindow(ClientObject selectedClient) {
        // Picking from a map info window follows the list path: store the selection, highlight the
        // row, show forms and fill the info fragment. In portrait clientSelected has already
        // opened forms, so this flip only changes the highlight.
        clientSelected(selectedClient);

        if (clientsListFragment != null) clientsListFragment.selectItem(selectedClient, true);

        flipTo(1, true);
        loadItemAnalysis();
    }

    @Override
    public void clickOnAddressMapInfoWindow(Address selectedAddress) {
        addressSelected(selectedAddress);

        if (clientsListFragment != null) clientsListFragment.selectItem(selectedAddress, true);

        flipTo(1, true);
        loadItemAnalysis();
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return clientConfigurations;
    }

    /**
     * Pass received routes to the new client fragment if visible, otherwise to the clients list.
     */
    @Override
    public void setRoutes(List<BrasaRexObject> routesList) {
        // The dialog takes precedence; the list, and the route reselection below, are handled only
        // when no visible dialog is open.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible() ){
            newClientAndAddressFragment.setRoutes(routesList);
        } else if (clientsListFragment != null && clientsListFragment.isVisible()){
            clientsListFragment.setRoutes(routesList);


            // After a reload the held route is an old object, so it is matched by id against the
            // new list; the first match becomes selectedRoute, updates the planner and is
            // highlighted. Example: with route id 7 selected and a reload holding id 7 at index 3,
            // that element replaces the old object. Each element is cast to Route.
            if (selectedRoute != null){
                for (int i = 0; i < routesList.size(); i++) {
                    Route route = (Route) routesList.get(i);
                    if (route.getRouteId() == selectedRoute.getRouteId()){
                        routeSelected(route);
                        clientsListFragment.setSelectedRoute(route);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setRoutesCount(int routesCount) {
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible() ) {
            newClientAndAddressFragment.setTotalRoutesResults(routesCount);
        } else if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.setTotalRoutesResults(routesCount);
        }
    }

    @Override
    public void setRoutesFilter(List<BrasaRexObject> routesList) {
        // Route lists for filtering go only to a visible filters panel.
        if (clientFiltersFragment != null && clientFiltersFragment.isVisible()){
            clientFiltersFragment.setRoutesFilter(routesList);
        }
    }

    @Override
    public void setRoutesCountFilter(int routesCount) {
        if (clientFiltersFragment != null && clientFiltersFragment.isVisible()){
            clientFiltersFragment.setRoutesCountFilter(routesCount);
        }
    }

    /**
     * Receive this call as result from saving or updating a route.
     */
    @Override
    public void createEditRoute(Route newRoute) {
        // The saved route becomes the selection before the routes list reloads, so setRoutes can
        // match it by id and highlight it again; the editor is then closed back to the planner.
        this.selectedRoute = newRoute;
        if (clientsListFragment != null && clientsListFragment.isVisible()){
            clientsListFragment.refreshRoutesList();
        }
        cancelRouteButton();
    }

    @Override
    public void cancelRouteButton() {
        // A route editor is dismissed first; a new planner is created in every case, even when a
        // planner was already showing.
        if (infoFragment instanceof RouteFragment){
            ((RouteFragment) infoFragment).dismiss();
        }
        infoFragment = initRouteAddressPlannerFragment();
    }

    /**
     * Receive this call as a result from deleting an element from options list.
     * @param route
     */
    @Override
    public void removeOptionSelected(BrasaRexObject route) {
        // Runs the task again for the current list type, with list elements set and the view
        // refreshed; without a selected item it only logs a warning.
        if (selectedItem != null) {
            executeClientAsyncTask(null, getListType(), true, true);
        } else{
            LogCp.w(LOG_TAG,"No selectedItem");
        }
    }

    @Override
    public void editOptionSelected(BrasaRexObject route) {
        LogCp.d(LOG_TAG,"Edit Option selected!");
        // Only Route elements open the editor; anything else is ignored.
        if (route instanceof Route) editRouteEvent((Route) route);
    }

    /**
     * Initialize and add map fragment with the current aroundMe state.
     */
    private void initMap() {

        // Callers create the map only while mapFragment is null, because this adds a fragment
        // rather than replacing one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The map starts with the current aroundMe value, which is how performAroundMe hands a
        // toggle to a map that does not exist yet.
        mapFragment = ClientsMapFragment.newInstance(aroundMe);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.mapPlaceholder, mapFragment);
        fragmentTransactionCommit(ft);
    }

    /**
     * Geocode for addresses with no lat/lon set finished; pass results to the map fragment.
     *
     * @param elements
     * @param geocodeAsyncTask
     */
    public void geocodeFinished(final List<BrasaRexObject> elements, final GeocodeAsyncTask geocodeAsyncTask){
        // Geocode results are dropped when no map has been created.
        if (mapFragment != null) mapFragment.geocodeFinished(elements, geocodeAsyncTask);
    }

    /**
     * AroundMe button event.
     */
    @Override
    public void aroundMeEvent() {
        LogCp.d(LOG_TAG, "Around Me button clicked!");
        // The map is shown before the location check, so the map section opens even when no
        // location is available and around-me is not toggled.
        if (!isOrientationLandscape()) switchPortraitViews(false);
        flipTo(0, true);
        if (getLocation() != null) {
            performAroundMe();
        } else {
            LogCp.d(LOG_TAG, "Current location is null - do not perform AroundMe");
            Toast.makeText(this, getString(R.string.gps_lost),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Perform the aroundMe
     */
    private void performAroundMe(){
        // A first call turns around-me on and a second call turns it off.
        aroundMe = !aroundMe;

        // The list's around-me control is updated and its selection cleared before the map is
        // involved.
        if (clientsListFragment != null && clientsListFragment.isVisible()) {
            clientsListFragment.updateAroundMeSelection(aroundMe);
            clientsListFragment.unselectItem();
        }

        // A new map picks up the toggled value through newInstance; an existing map is told
        // directly.
        if (mapFragment == null){
            initMap();
        } else {
            mapFragment.performAroundMe(aroundMe);
        }
    }

    /**
     * AroundMe finished
     *
     * @param aroundMeElements
     */
    @Override
    public void aroundMeDone(List<BrasaRexObject> aroundMeElements) {
        // Results go to the list with the current flag even when the list is not visible, unlike
        // most forwards in this class.
        if (clientsListFragment != null) clientsListFragment.aroundMeDone(aroundMeElements, aroundMe);
    }

    @Override
    public void aroundMeFinished() {
        if (clientsListFragment != null) clientsListFragment.aroundMeFinished(aroundMe);
    }

    /*************************************
     ************** Helpers  *************
     *************************************/

    /**
     * @param enable
     */
    private void enableMapButtons(boolean enable){
        // The list's around-me control follows the map button, since aroundMeEvent opens the map;
        // the list is updated only while visible.
        if (clientsListFragment != null && clientsListFragment.isVisible()) clientsListFragment.updateAroundMeEnabled(enable);

        clientInfoMap.setEnabled(enable);

    }

    @Override
    protected void paintIcons(ViewGroup view){

        int iconsColor = getResources().getColor(R.color.icons_color);
        // The unsigned shift keeps alpha in 0 to 255: for 0x80112233 it gives 128, where a signed
        // shift would give a negative number.
        int alpha = iconsColor >>> 24;

        // A fully transparent icon colour leaves the icons untinted rather than making them
        // invisible.
        if (alpha == 0) {
            LogCp.d(LOG_TAG,"Icons color is transparent; skip paintIcons");
            return;
        }

        LogCp.d(LOG_TAG,"Painting icons...");
        int red = (iconsColor & 0x00FF0000) / 0xFFFF;
        int green = (iconsColor & 0x0000FF00) / 0xFF;
        // The low byte is the blue channel, in 0 to 255.
        int blue = iconsColor & 0x000000FF;

        // Each row of the 4x5 matrix is R' = a*R + b*G + c*B + d*A + e. The first four columns of
        // the colour rows are zero, so every pixel's RGB is replaced by the constant in the fifth
        // column. The alpha row scales the source alpha by the icon colour's alpha, so the
        // icon's shape is preserved while its colour is flattened.
        float[] matrix = { 0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, alpha / 255f, 0
        };

        // One filter instance is applied to all four list icon drawables taken from resources.
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        getResources().getDrawable(R.drawable.ic_search).setColorFilter(colorFilter);
        getResources().getDrawable(R.drawable.ic_clients_list).setColorFilter(colorFilter);
        getResources().getDrawable(R.drawable.ic_addresses_list).setColorFilter(colorFilter);
        getResources().getDrawable(R.drawable.ic_contacts_list).setColorFilter(colorFilter);
    }

    private void setXmlSkinStyles(ViewGroup _vg){

        // A non-empty skin colour string drives all three colours; otherwise they come from the
        // client colour resources, with the pressed and disabled colours sharing one resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()){
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        }else{
            profileColor = getResources().getColor(R.color.client_main_color);
            pressedColor = getResources().getColor(R.color.client_main_color_alpha3);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Text views under the root get the resource colour, not the skin's profile colour.
        setTextViewStyles(_vg, getResources().getColor(R.color.client_main_color));
        setSectionButtonsStyles();
    }

    private void setSectionButtonsStyles() {
        // All four section buttons get identical backgrounds, text colours, fonts and icon
        // styling, so a styling change must be repeated for each one.
        clientsListButton.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        clientInfoClient.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        clientInfoMap.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        clientDashboard.setBackground(setStateListDrawable(createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                createDrawableButton(profileColor, profileColor),
                createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));

        clientsListButton.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        clientInfoClient.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        clientInfoMap.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
        clientDashboard.setTextColor(setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));


        // A skin font family takes precedence; otherwise the bundled font asset is used.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            canviarFont(clientsListButton, xmlSkin.getModuleProfileFontFamily());
            canviarFont(clientInfoClient, xmlSkin.getModuleProfileFontFamily());
            canviarFont(clientInfoMap, xmlSkin.getModuleProfileFontFamily());
            canviarFont(clientDashboard, xmlSkin.getModuleProfileFontFamily());
        }else{
            AppUtils.setFont(clientsListButton,"fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(clientInfoClient,"fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(clientInfoMap,"fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(clientDashboard,"fonts/sf-ui-display-regular-webfont.ttf", this);
        }

        setSectionIconStyle(clientsListButton, getResources().getDrawable(R.drawable.ic_task_list_port));
        setSectionIconStyle(clientInfoClient, getResources().getDrawable(R.drawable.ic_task_form_port));
        setSectionIconStyle(clientInfoMap, getResources().getDrawable(R.drawable.ic_task_map_port));
        setSectionIconStyle(clientDashboard, getResources().getDrawable(R.drawable.ic_task_dashboard));
    }

    private void setSectionIconStyle(Button button, Drawable icon){
        // Handsets draw the icon above the label with four state colours; other devices draw it to
        // the left with three. In both cases the last state colour is the profile colour.
        if (isHandset()) {
            paintStateListDrawableTop(button,
                    icon, icon, icon, icon,
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.white), profileColor);
        }else {
            paintStateListDrawableLeft(button,
                    icon, icon, icon,
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white),  profileColor);
        }
    }

    @Override
    public String getListType(){
        // Returns an empty string before the list exists, so the equals checks on the list type
        // match nothing.
        return clientsListFragment == null ? "" : clientsListFragment.getListType();
    }


    public ArrayList<BrasaRexObject> getListElements(){
        // Returns a new empty list when the list fragment is absent, so callers can iterate
        // without a null check.
        return clientsListFragment == null ? new ArrayList<>() : clientsListFragment.getListElements();
    }

    public void setListElements(ArrayList<BrasaRexObject> elements){
        clientsListFragment.setListElements(elements);
    }


    @Override
    public ClientObject getSelectedClient() {
        // Always returns null here; this class keeps its selection in selectedItem.
        return null;
    }

    @Override
    public void getAllOrders() {
    }

    @Override
    public boolean showSaveLoading() {
        return true;
    }

    @Override
    public boolean dismissSaveLoading() {
        return true;
    }

    @Override
    public void listLoaded() {
    }
}
