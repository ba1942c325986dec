/*
 * Base activity for the clients module: it reads the "clients_settings" preferences and the client
 * configurations at creation, and builds the info, address, contact, chart and route fragments
 * into their layout containers. Selecting a client depends on the COMPANY_WAREHOUSES module: with
 * several warehouses the client is held in clientToSelect while a SelectionListFragment lists them
 * through getListElements, and selectObject then activates the client and the chosen warehouse.
 * Long clicks open a context dialog only for items the user may delete or edit. Many listener
 * callbacks are empty here and do nothing.
 */
package com.brasarex.library.activities.clients;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.controller.TrackingController;
import com.brasarex.library.fragments.AddressInfoFragment;
import com.brasarex.library.fragments.ChartsFragment;
import com.brasarex.library.fragments.ClientInfoFragment;
import com.brasarex.library.fragments.ContactInfoFragment;
import com.brasarex.library.fragments.RouteAddressPlannerFr;
import com.brasarex.library.fragments.RouteFragment;
import com.brasarex.library.fragments.SelectionListFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class ClientsActivity extends MyActivity implements ClientInfoFragment.ClientInfoFragmentListener, SelectionListFragment.SelectionListFragmentListener {

	private static final String LOG_TAG = "ClientsActivity";
	
	public static final String INTENT_EXTRA_SELECTED_ITEM = "intentExtraSelectedItem";
	public static final String INTENT_EXTRA_SELECTED_ROUTE = "intentExtraSelectedRoute";

	
	/**
	 * The warehouse picker, kept so selectObject and cancelButton can dismiss it; it stays null
	 * until changeActiveWarehouseEvent runs.
	 */
	private SelectionListFragment selectionListFragment;
	
	
	/**
	 * Set by longClickOnItem just before the context dialog is shown, and returned by
	 * getSelectedItem.
	 */
	protected BrasaRexObject selectedItem;
	
	protected SharedPreferences spClientsSettings;
	
	/** Object que defineix quins camps es poden canviar o mostrar als clients/prospects. */
	protected ClientConfigurations clientConfigurations;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same private preferences file is read again by getModuleCurrentOrientation and by
		// the static helpers below.
		spClientsSettings = getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
		
		// spSettings is inherited; when "settings_configurations" is missing the parser receives
		// "{}".
		clientConfigurations = Configurations.parseConfigurations(spSettings.getString("settings_configurations", "{}")).getClientConfigurations();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean hasChangeOrientationEnabled() {
		// Orientation changes are allowed only when the configuration asks for sensor orientation.
		return isConfigScreenOrientationSensor();
	}

	@Override
	protected int getModuleCurrentOrientation(int configurationsOrientation) {
		SharedPreferences spClientsSettings = getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
		// Falls back to the orientation passed in, so with no saved "clients_current_orientation"
		// the configuration value is returned unchanged.
		return spClientsSettings.getInt("clients_current_orientation", configurationsOrientation);
	}
	
	
	/**
	 * Opens the map route to the location of the given address.
	 * 
	 * @param mainAddress address to go to; nothing happens if null
	 */
	public void goTo(Address mainAddress){
		
		// A null address only logs a warning and returns, so no route is opened.
		if(mainAddress == null){
			LogCp.w(LOG_TAG, "Clicked address is null");
			return;
		}

		goToMapRoute(mainAddress.getLatLng());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCp.d(LOG_TAG, "onActivityResult requestCode: "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Initialize the info fragment of client with an xml skin specified.
	 *
	 * @param clientObject       of the client to parse
	 * @param editableSpecialPrices boolean to set if SpecialPrices has to appear enabled or disabled
	 * @return fragment initialized
	 */
	public Fragment initInfoFragment(ClientObject clientObject, boolean editableSpecialPrices) {
		
		// The button reads as the live price list request only when shouldRequestLivePriceList
		// holds for this client, and as the plain select label otherwise.
		String buttonText = shouldRequestLivePriceList(clientObject)? 
				getResources().getString(R.string.live_price_list_button):
				getResources().getString(R.string.select);
		
		ClientInfoFragment clientInfoFragment = ClientInfoFragment.newInstance(xmlSkin, clientObject, editableSpecialPrices, false, false, false, true, buttonText);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.clientInfoFragmentContainer, clientInfoFragment);

		// Committed through the inherited fragmentTransactionCommit helper, unlike the direct
		// commit() used by the other init methods.
		fragmentTransactionCommit(fragmentTransaction);

		return clientInfoFragment;
	}
	
	/**
	 * Charts Fragment
	 *
	 * @return fragment initialized
	 */
	public Fragment initChartFragment() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ChartsFragment chartFragment = ChartsFragment.newInstance(xmlSkin, "CLIENTS");
		// Charts use their own container, so they can be shown alongside whatever occupies
		// clientInfoFragmentContainer.
		fragmentTransaction.replace(R.id.chartFragmentContainer, chartFragment);
		fragmentTransaction.commit();

		return chartFragment;
	}

	/**
	 * Initialize the address info fragment.
	 *
	 * @param address of the client
	 * @return fragment initialized
	 */
	public Fragment initAddressInfoFragment(Address address) {
		AddressInfoFragment addressInfoFragment = AddressInfoFragment.newInstance(xmlSkin, address, false);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Address, contact, route planner and route fragments all replace the same container as
		// the client info fragment, so only the latest one called is shown there.
		fragmentTransaction.replace(R.id.clientInfoFragmentContainer, addressInfoFragment);

		fragmentTransaction.commit();

		return addressInfoFragment;
	}

	/**
	 * Initialize the contact info fragment.
	 *
	 * @param contact contact to show
	 * @return fragment initialized
	 */
	public Fragment initContactInfoFragment(Contact contact) {
		ContactInfoFragment contactInfoFragment = ContactInfoFragment.newInstance(xmlSkin, contact);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.clientInfoFragmentContainer, contactInfoFragment);

		fragmentTransaction.commit();

		return contactInfoFragment;
	}

	/**
	 * Initialize RouteAddressPlannerFr.
	 *
	 * @return RouteAddressPlannerFr object
	 */
	public Fragment initRouteAddressPlannerFragment() {
		LogCp.d("starting", "initRouteAddressPlannerFragment");
		RouteAddressPlannerFr routeAddressPlannerFragment = RouteAddressPlannerFr.newInstance(xmlSkin);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.clientInfoFragmentContainer, routeAddressPlannerFragment);

		fragmentTransaction.commit();

		return routeAddressPlannerFragment;
	}

	/**
	 * Initialize RouteFragment.
	 * @param showSalesRoutes show sales routes fragment
	 * @return RouteFragment object
	 */
	public Fragment initRouteFragment(boolean showSalesRoutes) {
		RouteFragment routeFragment = RouteFragment.Companion.newInstance(xmlSkin, showSalesRoutes);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.clientInfoFragmentContainer, routeFragment);

		fragmentTransaction.commit();

		return routeFragment;
	}

	/**
	 * If the object can be deleted or edited, selects it and calls showContextDialog(),
	 * otherwise shows a toast saying there are no actions.
	 *
	 * @param selectedObject The client or prospect previously chosen.
	 * @return always true
	 */
	public boolean longClickOnItem(BrasaRexObject selectedObject) {
		// Either permission is enough to open the context dialog; deletion is checked against this
		// activity and editing against the current user id.
		if (selectedObject.canBeDeleted(this) || selectedObject.canBeEdited(getUserID())) {
			LogCp.d(LOG_TAG, "Item can be deleted, selecting item and showing context dialog");
			selectedItem = selectedObject;
			showContextDialog(selectedObject);
		} else {
			LogCp.d(LOG_TAG, "Item could not be deleted, showing toast");
			Toast.makeText(this, R.string.no_actions, Toast.LENGTH_LONG)
					.show();
		}
		// Returned from both branches, whether the dialog or the toast was shown.
		return true;
	}

	@Override
	public boolean shouldRequestLivePriceList(ClientObject clientObject){
		// All three conditions must hold, and a null client gives false without checking the
		// configuration.
		return clientObject != null && getLivePriceListsFromConfig() && clientObject.isSpecialPrices();
	}
    
	/**
	 * These listener callbacks do nothing in this class.
	 */
	@Override
	public void newObject() {
	}
	
	@Override
	public void showNewNote() {
	}
	
	@Override
	public void newClient() {
	}
	
	@Override
	public void editClient(ClientObject c) {
	}
	
	@Override
	public void changeClient(ClientObject c) {
	}

	@Override
	public void changeClientStatus(ClientObject c) {
	}
	
	protected void requestLivePriceListEvent(ClientObject clientObject) {
		// The tracking event is recorded before the request task starts, and a new task is created
		// on every call.
		TrackingController.trackClientRequestSpecialPrice(this, clientObject);
		
		RequestLivePriceListAsyncTask task = new RequestLivePriceListAsyncTask(this, clientObject);
		task.execute();
	}
	
	
	public boolean isGeolocationEnabled() {
		return true;
	}
	
	public static int getClientsTypeDefaultFromConfig(Context context) {
		SharedPreferences spClientsSettings = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
		// A missing key yields "2", so the method returns 2; a stored value that is not an integer
		// makes parseInt throw NumberFormatException.
		String type = spClientsSettings.getString("clients_type_default", String.valueOf(2));
		return Integer.parseInt(type);
	}
	
	/**
	 * Get shared preference of whether clients needs to be generated sqlite by groups (group = zip)
	 * @param context context used to read the clients settings
	 * @return true if the setting is "true" (case insensitive)
	 */
	public static boolean areClientsGeneratedSqliteByGroups(Context context) {
		SharedPreferences spClientsSettings = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
		String generateSqliteByGroups = "false";
		generateSqliteByGroups = spClientsSettings.getString("clients_generate_sqlite_by_groups", generateSqliteByGroups);
		// Only the text "true" in any letter case enables it; for example "TRUE" gives true, while
		// "yes" or a missing key gives false.
		return generateSqliteByGroups.equalsIgnoreCase("true");
	}
	
	/**
	 * The client waiting for a warehouse choice; set in selectClient and read later by
	 * getListElements and selectObject.
	 */
	private ClientObject clientToSelect;
	
	protected void updateSelectedButton() {
	}
	
	private void changeActiveWarehouseEvent() {
		// The list id TYPE_WAREHOUSE must match the id answered in getListElements, or the dialog shows no
		// warehouses.
		selectionListFragment = SelectionListFragment.newInstance(xmlSkin,
				null, 
				SelectionListFragment.TYPE_WAREHOUSE,
				-1,
				false,
				true,
				true);
		// The picker asks this activity for its rows through getListElements and reports the pick
		// through selectObject or cancelButton.
		selectionListFragment.show(getSupportFragmentManager(), "selectionListFragment");
	}

	
	@Override
	public void selectionListFragmentCreated() {
		
	}

	@Override
	public void selectClient(ClientObject clientSelected) {
		if (hasModule("COMPANY_WAREHOUSES")) {
			clientToSelect = clientSelected;
			// With more than one warehouse, activation is deferred until the user picks one in the
			// dialog and selectObject runs.
			if (clientSelected.getWarehouses().size() > 1) {
				changeActiveWarehouseEvent();
			} else if (!clientSelected.getWarehouses().isEmpty()) {
				// Exactly one warehouse: the client is activated first, then its single warehouse.
				activateClient(clientSelected);
				activateWarehouse(clientSelected.getWarehouses().get(0));
			} else {
				// No warehouses: a new empty Warehouse is activated before the client.
				activateWarehouse(new Warehouse());
				activateClient(clientSelected);
			}

		} else {
			activateClient(clientSelected);
		}
	}
	
	private void activateClient(ClientObject clientSelected) {
		LogCp.d(LOG_TAG, "Setting client as active! " + clientSelected.getName());

		// The selection is tracked before the client becomes active and the confirmation toast is
		// shown.
		TrackingController.trackClientSelectedMovement(this, clientSelected);

		setActiveClient(clientSelected);
		Toast.makeText(this, R.string.client_selected_message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void requestLivePriceList(ClientObject clientObject) {
		requestLivePriceListEvent(clientObject);
	}
	
	@Override
	public void mainAddressHeaderEvent(Address address) {
	}

	@Override
	public void mainContactHeaderEvent(Contact contact) {
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void selectObject(Object hObject) {
		if(hObject instanceof Warehouse){
			// Activates the client stored by selectClient, then the picked warehouse, and closes
			// the picker; objects that are not a Warehouse are ignored.
			activateClient(clientToSelect);
			activateWarehouse((Warehouse)hObject);
			selectionListFragment.dismiss();
		}
	}

	@Override
	public void cancelButton() {
		// Dismisses only when the picker has been created and is on screen.
		if(selectionListFragment != null && selectionListFragment.isVisible()){
			selectionListFragment.dismiss();
		}
	}
	
	@Override
	public List<BrasaRexObject> getListElements(int listToShow) {
		// TYPE_WAREHOUSE is the list id passed in changeActiveWarehouseEvent; every other id gets an empty
		// list.
		if (listToShow == SelectionListFragment.TYPE_WAREHOUSE) {
			// The copy into a List<Warehouse> and the second copy into a new ArrayList give a list
			// typed as BrasaRexObject, which the return type requires; callers get a fresh list,
			// not the client's own.
			List<Warehouse> whList = new ArrayList<>(clientToSelect.getWarehouses());
			return new ArrayList<>(whList);
		}
		return new ArrayList<>();
	}

	/**
	 * These callbacks have empty bodies and ignore their arguments in this class.
	 */
	public void setResponse(Response response) {}

	public void setResponses(List<Response> responses) {}

	public void setResponsesCount(int count) {}

	public void transmissionCreated() {}

	public void setRoutesFilter(List<BrasaRexObject> routesFilter) {}

	public void setRoutesCountFilter(int routesCount) {}
	public void resultDeleteResponse() {}
	public void setTaskFormFields(List<Field> fields) {}
}
