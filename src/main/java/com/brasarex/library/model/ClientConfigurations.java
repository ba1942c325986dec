/*
 * Client-module settings. Constants say which client and address fields are hidden on the new and
 * view screens. checkClientTypes tests that a client has a real value for every visible required
 * client type. A get/set pair stores the clients list default view in SharedPreferences. The
 * default view is read as a string from the "clients_settings" file, and an int in the "sessio"
 * file takes precedence once setClientsDefaultView has written one.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class ClientConfigurations extends ModuleConfigurations {
    private static final String LOG_TAG = "ClientConfigurations";

    public static final String CLIENTS_ADDRESS_AS_BILLING = "address_as_billing";
    public static final boolean HIDDEN_NEW_CLIENT_BANK_DATA = true;
    public static final boolean HIDDEN_NEW_CLIENT_PHONE = false;
    public static final boolean HIDDEN_NEW_CLIENT_EMAIL = true;
    public static final boolean HIDDEN_NEW_CLIENT_NAME = false;
    public static final boolean HIDDEN_NEW_CLIENT_ALIAS = false;
    public static final boolean HIDDEN_NEW_ADDRESS_ALIAS = false;
    public static final boolean HIDDEN_NEW_ADDRESS_NUM = false;
    public static final boolean HIDDEN_VIEW_CLIENT_MAIN_CONTACT = false;
    public static final boolean HIDDEN_NEW_ADDRESS_AS_BILLING = true;
    public static final boolean HIDDEN_VIEW_ADDRESS_ADDRESS = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_NUM = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_CITY = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_SEND = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_BILLING = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_MAIN = false;
    public static final boolean HIDDEN_VIEW_ADDRESS_CHECKED = false;
    public static final boolean HIDDEN_CLIENTS_DASHBOARD = false;
    public static final String CLIENTS_DASHBOARD = "clients_dashboard";
    public static final String CLIENTS_SALES = "clients_sales";

    /**
     * Check that all mandatory Client Types exists and have a correct value selected
     *
     * @return true if is correct, false if not
     */
    public boolean checkClientTypes(Context context, ClientObject client, String visibility) {
        // Only types visible for the given visibility key are checked, so a required type that is
        // hidden there never blocks the check.
        List<ClientType> mandatoryClientTypes = client.getClientTypesNotHidden(visibility);
        for (ClientType clientType : mandatoryClientTypes) {

            if (clientType.isRequired()) {
                //Is mandatory
                boolean valueFound = false;
                for (ClientTypeValue typeValue : clientType.getValues()) {
                    if (typeValue.isSelected()) {
                        //is selected and is different from default value (empty)
                        if (typeValue.getClientTypeValueId() != 0) {
                            valueFound = true;
                        }
                    }
                }
                if (valueFound) {
                    //is fine, lets continue with the other client types
                } else {
                    // The first required type without a real selection ends the check: one toast
                    // names it and false is returned, so later missing types are not reported. A
                    // selected value with id 0 counts as no value.
                    requiredFieldErrorToast(context, clientType.getName());
                    return false;
                }
            }
        }
        return true;
    }

    public static int getClientsDefaultView(Context context) {
        //Retrieve SharedPreferences ClientsSettings
        SharedPreferences clientsSettings = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        // The settings value is kept as a string and parsed here; an absent key gives "0", which
        // becomes 0. A non-numeric stored string makes Integer.parseInt throw
        // NumberFormatException.
        int defaultView = Integer.parseInt(clientsSettings.getString("clients_default_view", Integer.toString(0)));
        //Retrieve configured override
        SharedPreferences session = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // The session int wins when present; without it the parsed settings value is returned.
        return session.getInt("clients_default_view", defaultView);
    }

    public static void setClientsDefaultView(Context context, int clientsDefaultView) {
        SharedPreferences session = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = session.edit();
        edit.putInt("clients_default_view", clientsDefaultView);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getClientsDefaultView already sees the new value.
        edit.apply();
    }


}
