/*
 * Builds the filter for client, address and contact lists: search text, an order key, indirect and
 * active flags, the selected "type" ClientType, extra client types and route ids. toJsonString
 * turns it into one JSON object. Build it with a profile to get defaults, then refine it through
 * the setters, updateClientTypes, updateRoutes or restoreClientFiltersFromSpClientsSettings, which
 * reads saved choices from the "clients_settings" preferences. setOrderByValue and getOrderByName
 * translate between a localised label and the order key, which differs by list type. copy returns
 * a filter with its own lists that still shares the ClientType objects.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.R;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.RoutesGsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientsFilter implements Filter {
    private static final String LOG_TAG = "ClientsFilter";
    public static final String LIST_TYPE_CLIENTS = "clients";
    public static final String LIST_TYPE_ADDRESSES = "addresses";
    public static final String LIST_TYPE_CONTACTS = "contacts";
    private static final String SEARCH = "search";
    private static final String CLIENT_TYPES = "client_types";
    private static final String ORDER_BY = "order";
    private static final String SHOW_INDIRECT = "show_indirect";
    private static final String LIST_ORDER_BY_DEFAULT = "name";
    public static final String LIST_ORDER_BY_DEFAULT_ADDRESSESS_CONTACTS = "nombre"; //Default for order by in addresses and contacts
    private static final String LIST_ORDER_BY_CODE = "code";
    private static final String LIST_ORDER_BY_CODE_ADDRESSES_CONTACTS = "codi";
    private static final String LIST_ORDER_BY_SCORE = "score";
    private static final String LIST_ORDER_BY_CITY = "city";
    private static final String TYPE_ID = "type_id";
    private static final String SHOW_ONLY_ACTIVE = "show_only_active";
    private static final String ROUTES = "route_id";

    /**
     * The only profile applyProfile fills in.
     */
    public static final int PROFILE_DEFAULT = 0;

    /**
     * The constructor does not store its profile argument here; only setProfile and copy write
     * this field.
     */
    private int profile;

    private String searchValue;
    private ClientType clientTypeType;
    private List<ClientType> clientTypes;
    private String orderBy;
    private boolean showIndirect = true;
    private boolean showOnlyActive;
    private List<Long> routes;


    /**
     * routes is created before applyProfile. Only PROFILE_DEFAULT fills the other fields; with any
     * other profile searchValue, orderBy, clientTypeType and clientTypes stay null, and
     * toJsonString needs clientTypeType and clientTypes to be non-null.
     */
    public ClientsFilter(int profile) {
        this.routes = new ArrayList<>();
        applyProfile(profile);
    }

    /**
     * Used by copy, which sets every field itself.
     */
    private ClientsFilter() {
    }


    private void applyProfile(int profile) {
        switch (profile) {
            case PROFILE_DEFAULT:
                this.searchValue = "";
                this.orderBy = LIST_ORDER_BY_DEFAULT;
                this.showIndirect = true;
                this.clientTypeType = new ClientType();
                this.clientTypes = new ArrayList<>();
                this.showOnlyActive = true;
                break;
        }
    }

    /**
     * Merges by clientTypeId: each incoming type replaces the stored type with the same id or is
     * appended. Stored types absent from the input are kept.
     */
    public void updateClientTypes(List<ClientType> newClientTypes) {
        for (ClientType clientType : newClientTypes) {
            updateClientType(clientType);
        }
    }

    /**
     * Example: stored ids [2, 5]; an incoming id 5 replaces index 1, and an incoming id 7 is
     * appended, giving [2, 5, 7]. Only the first match is replaced.
     */
    private void updateClientType(ClientType newClientType) {
        boolean alreadyExists = false;
        for (int i = 0; i < clientTypes.size(); i++) {
            //Search if exists
            if (clientTypes.get(i).getClientTypeId() == newClientType.getClientTypeId()) {
                //Update
                alreadyExists = true;
                clientTypes.set(i, newClientType);
                break;
            }
        }
        if (!alreadyExists) {
            //Add
            clientTypes.add(newClientType);
        }
    }

    @Override
    public String toJsonString() {

        // For a default-profile filter with nothing chosen, the result has only search "", order
        // "name", show_indirect 1 and show_only_active 1.
        JSONObject filterJsonObject = new JSONObject();
        JSONArray jRoutes = new JSONArray(routes);

        try {
            filterJsonObject.put(SEARCH, searchValue);
            filterJsonObject.put(ORDER_BY, orderBy);
            // Booleans go out as 1 or 0, not true or false.
            filterJsonObject.put(SHOW_INDIRECT, showIndirect ? 1 : 0);

            //id client_type
            JSONArray typeIds = new JSONArray();
            // Collects the ids of the selected values in the type group. type_id is left out when
            // none is selected, so no type restriction is sent.
            for (ClientTypeValue clientTypeValue : clientTypeType.getValues()) {
                if (clientTypeValue.isSelected()) {
                    typeIds.put(clientTypeValue.getClientTypeValueId());
                }
            }
            if (typeIds.length() > 0) {
                filterJsonObject.put(TYPE_ID, typeIds);
            }
            //additional filters of client_types
            if (!clientTypes.isEmpty()) {
                // Serialising each client type is left to ClientsJSONParser; the key is left out
                // when it yields an empty array.
                JSONArray clientTypeJsonArray = ClientsJSONParser.clientTypesFilterToJson(clientTypes);
                if (clientTypeJsonArray.length() > 0) {
                    filterJsonObject.put(CLIENT_TYPES, clientTypeJsonArray);
                }
            }

            //Show deactivated clients or not
            filterJsonObject.put(SHOW_ONLY_ACTIVE, showOnlyActive ? 1 : 0);

            //Routes selection
            if (!routes.isEmpty()) {
                // route_id is sent only when at least one route is chosen.
                filterJsonObject.put(ROUTES, jRoutes);
            }


        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error creating JSON", e);
            // A JSON error gives an empty string rather than a partial object.
            return "";
        }

        LogCp.d(LOG_TAG, "JSON String filter: " + filterJsonObject.toString());

        return filterJsonObject.toString();
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isShowIndirect() {
        return showIndirect;
    }

    public void setShowIndirect(boolean showIndirect) {
        this.showIndirect = showIndirect;
    }

    public ClientType getClientTypeType() {
        return clientTypeType;
    }

    public void setClientTypeType(ClientType clientTypeType) {
        this.clientTypeType = clientTypeType;
    }

    public List<ClientType> getClientTypes() {
        return clientTypes;
    }

    public void setClientTypes(List<ClientType> clientTypes) {
        this.clientTypes = clientTypes;
    }

    public boolean isShowOnlyActive() {
        return showOnlyActive;
    }

    public void setShowOnlyActive(boolean showOnlyActive) {
        this.showOnlyActive = showOnlyActive;
    }

    public List<Long> getRoutes() {
        return routes;
    }

    public void setRoutes(List<Long> routes) {
        this.routes = routes;
    }

    /**
     * A null argument leaves routes unchanged. Otherwise the list is replaced by the ids of the
     * selected routes only, cleared in place, so a list set through setRoutes must allow changes.
     */
    public void updateRoutes(List<BrasaRexObject> newRoutes) {
        if (newRoutes != null) {
            //For this object we need to save only the selected ones.
            this.routes.clear();
            // The double cast reads the list as routes without checking; a non-Route element
            // throws ClassCastException here.
            for (Route route : (List<Route>) (List<?>) newRoutes) {
                if (route.isSelected()) {
                    this.routes.add(Long.valueOf(route.getRouteId()));
                }
            }
        }
    }

    @Override
    public ClientsFilter copy(Context context) {
        ClientsFilter filter = new ClientsFilter();
        filter.profile = this.profile;
        filter.searchValue = this.searchValue;
        filter.orderBy = this.orderBy;
        filter.showIndirect = this.showIndirect;
        // The same ClientType object is shared, so selections made on it show in both filters.
        filter.clientTypeType = this.clientTypeType;
        filter.clientTypes = new ArrayList<>();
        // New list, same ClientType objects: adding or removing types stays separate, but changing
        // a type's selected values shows in both filters.
        for (ClientType clientType : this.clientTypes) {
            filter.clientTypes.add(clientType);
        }
        filter.showOnlyActive = showOnlyActive;
        // Long values cannot change, so the copied route list is fully independent.
        filter.routes = new ArrayList<>();
        for (Long routeId : this.routes) {
            filter.routes.add(routeId);
        }
        return filter;
    }

    /**
     * Turns a localised label into the key the server expects. For name and code the key depends
     * on the list type: addresses and contacts use "nombre" and "codi", clients use "name" and
     * "code". Score and city are the same for all lists. An unknown label, or an unknown list type
     * for name or code, gives "". Example: the code label with "contacts" gives "codi".
     */
    public static String setOrderByValue(Context context, String selectValue, String list_type) {
        String requestedValue = "";
        if (selectValue.equals(context.getResources().getString(R.string.order_by_name))) {
            if (list_type.equals(ClientsFilter.LIST_TYPE_ADDRESSES) || list_type.equals(ClientsFilter.LIST_TYPE_CONTACTS)) {
                requestedValue = ClientsFilter.LIST_ORDER_BY_DEFAULT_ADDRESSESS_CONTACTS;
            } else if (list_type.equals(ClientsFilter.LIST_TYPE_CLIENTS)) {
                requestedValue = ClientsFilter.LIST_ORDER_BY_DEFAULT;
            }

        } else if (selectValue.equals(context.getResources().getString(R.string.order_by_code))) {
            if (list_type.equals(ClientsFilter.LIST_TYPE_ADDRESSES) || list_type.equals(ClientsFilter.LIST_TYPE_CONTACTS)) {
                requestedValue = ClientsFilter.LIST_ORDER_BY_CODE_ADDRESSES_CONTACTS;
            } else if (list_type.equals(ClientsFilter.LIST_TYPE_CLIENTS)) {
                requestedValue = ClientsFilter.LIST_ORDER_BY_CODE;
            }

        } else if (selectValue.equals(context.getResources().getString(R.string.order_by_score))) {
            requestedValue = ClientsFilter.LIST_ORDER_BY_SCORE;
        } else if (selectValue.equals(context.getResources().getString(R.string.city))) {
            requestedValue = ClientsFilter.LIST_ORDER_BY_CITY;
        }
        return requestedValue;
    }

    /**
     * Reverse of setOrderByValue: both name keys and both code keys map to one label each, and any
     * unknown key shows the name label. orderBy must not be null.
     */
    public String getOrderByName(Context context) {
        String orderByName;
        if (this.orderBy.equals(LIST_ORDER_BY_DEFAULT)) {
            orderByName = context.getResources().getString(R.string.order_by_name);
        } else if (this.orderBy.equals(LIST_ORDER_BY_DEFAULT_ADDRESSESS_CONTACTS)) {
            orderByName = context.getResources().getString(R.string.order_by_name);
        } else if (this.orderBy.equals(LIST_ORDER_BY_CODE)) {
            orderByName = context.getResources().getString(R.string.order_by_code);
        } else if (this.orderBy.equals(LIST_ORDER_BY_CODE_ADDRESSES_CONTACTS)) {
            orderByName = context.getResources().getString(R.string.order_by_code);
        } else if (this.orderBy.equals(LIST_ORDER_BY_SCORE)) {
            orderByName = context.getResources().getString(R.string.order_by_score);
        } else if (this.orderBy.equals(LIST_ORDER_BY_CITY)) {
            orderByName = context.getResources().getString(R.string.city);
        } else {
            orderByName = context.getResources().getString(R.string.order_by_name);
        }
        return orderByName;
    }

    /**
     * Loads saved choices. The show-deactivated boolean falls back to a stored string default that
     * counts only when it equals "true". Client types and routes are replaced only when their
     * saved JSON is not empty; otherwise the current values are kept.
     */
    public void restoreClientFiltersFromSpClientsSettings(Context context) {
        //Retrieve SharedPreferences ClientsSettings
        SharedPreferences clientsSettings = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);

        //Show deactivated or not
        boolean showDeactivated = clientsSettings.getBoolean("clients_filter_show_deactivated",
                clientsSettings.getString("clients_filter_show_deactivated_default", "false").equals("true"));
        // Inverted: showing deactivated clients means not limiting the list to active ones.
        this.showOnlyActive = !showDeactivated;


        //Restore Client Types
        String clientTypesJSON = clientsSettings.getString("clients_filter_client_types", "");
        if (!clientTypesJSON.isEmpty()) {
            LogCp.d(LOG_TAG, "Retrieving clientTypes from SP_CLIENTS_SETTINGS");
            // The whole list is replaced by the parsed one, not merged as updateClientTypes does.
            this.clientTypes = ClientsGsonParser.parseClientTypes(clientTypesJSON);
        }
        //Restore Routes
        String routesJSON = clientsSettings.getString("clients_filter_routes", "");
        if (!routesJSON.isEmpty()) {
            LogCp.d(LOG_TAG, "Retrieving routes from SP_CLIENTS_SETTINGS");
            List<BrasaRexObject> newRoutes = RoutesGsonParser.parseRoutesList(routesJSON);
            // Same rule as updateRoutes: only the ids of selected routes are kept.
            this.routes.clear();
            for (int i = 0; i < newRoutes.size(); i++) {
                Route route = (Route) newRoutes.get(i);
                if (route.isSelected()) {
                    this.routes.add(Long.valueOf(route.getRouteId()));
                }
            }
        }

    }


}
