/*
 * Collects the criteria used to filter the outbox list and serializes them to a JSON object
 * string. Most optional criteria are left out while they are empty or zero. The four date bounds
 * and the sort order are always written. Client types can be merged one by one by id or replaced
 * wholesale from the "outbox_settings" preferences. The class implements Serializable, so its
 * field types must stay serializable too.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutboxesFilter implements Serializable {

	private static final String LOG_TAG = "OutboxesFilter";

    /**
     * With READ_STATUS_ALL, toJsonString writes no is_read key at all.
     */
    public static final int READ_STATUS_ALL = 0;
    public static final int READ_STATUS_READ = 1;
    public static final int READ_STATUS_UNREAD = 2;

    /**
     * JSON keys written by toJsonString.
     */
    private static final String ORDER_BY        = "order";
    private static final String USER_ID     = "user_id";
    private static final String CLIENT_ID   = "client_id";
    private static final String CLIENT_TYPES   = "client_types";
    private static final String CONTACT_ID  = "contact_id";
    private static final String EMAIL       = "email";
    private static final String STATUS      = "status";
    private static final String EXPIRATION_DATE     = "expiration_date";
    private static final String EXPIRATION_DATE_END = "expiration_date_end";
    private static final String DATE                = "order_date";
    private static final String DATE_END            = "order_date_end";
    private static final String SORT        = "sort";
    private static final String SEARCH      = "search";
    private static final String PORTFOLIOS      = "portfolios";
    private static final String IS_READ      = "is_read";

    public static final String  ORDER_ASC    = "ASC";
    public static final String  ORDER_DESC   = "DESC";

    private String              searchValue;
    private String              orderBy;
    private long                clientId;
    private long                contactId;
    private String              email;
    private List<Integer>       status;
    private long                expirationDate;
    private long                expirationDateEnd;
    private long                date;
    private long                dateEnd;
    private boolean             sort;
    private int                 userId;
    private List<ClientType>    clientTypes;
    private int                 readStatus;

    /**
     * A null client gives clientId 0, which toJsonString treats as no client filter because it
     * sends only positive ids. contactId and the date bounds keep their default of 0.
     */
    public OutboxesFilter(int userId, ClientObject client, boolean sort) {
        this.userId         = userId;
        this.clientId       = (client == null) ? 0 : client.getId();
        this.searchValue    = "";
        this.orderBy        = "";
        this.email          = "";
        this.sort           = sort;
        this.status         = new ArrayList<>();
        this.clientTypes    = new ArrayList<>();
        this.readStatus     = READ_STATUS_ALL;
    }

    /**
     * Merges by client type id and keeps the existing order. For example, existing types [1, 2]
     * merged with incoming [2', 3] give [1, 2', 3].
     */
    public void updateClientTypes(List<ClientType> clientTypes) {
        for (ClientType clientType : clientTypes) {
            updateClientType(clientType);
        }
    }

    /**
     * Replaces the first entry with the same id in place; if none matches, the type is appended at
     * the end.
     */
    private void updateClientType(ClientType clientType) {
        boolean found = false;
        for (int i = 0; i < this.clientTypes.size(); i++) {
            if (this.clientTypes.get(i).getClientTypeId() == clientType.getClientTypeId()) {
                this.clientTypes.set(i, clientType);
                found = true;
                break;
            }
        }
        if (!found)
            this.clientTypes.add(clientType);
    }

    /**
     * Replaces the whole client type list only when a non-empty value is stored; otherwise the
     * current list is kept.
     */
    public void restoreFiltersFromSpOutboxSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outbox_settings", Context.MODE_PRIVATE);
        String clientTypesData = sp.getString("outbox_filter_client_types", "");
        if (!clientTypesData.isEmpty()) {
            LogCp.d(LOG_TAG, "Retrieving clientTypes from SP_OUTBOX_SETTINGS");
            this.clientTypes = ClientsGsonParser.parseClientTypes(clientTypesData);
        }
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

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<Integer> getStatus() {
        return status;
    }

    public void setStatus(List<Integer> status) {
        this.status = status;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public long getExpirationDateEnd() {
        return expirationDateEnd;
    }

    public void setExpirationDateEnd(long expirationDateEnd) {
        this.expirationDateEnd = expirationDateEnd;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Returns an empty string if building the JSON fails.
     */
    public String toJsonString() {
        JSONObject jsonFilters = new JSONObject();
        try {

            // A userId of 0 is left out, while any non-zero value, including a negative one, is
            // sent.
            if (userId != 0) {
                jsonFilters.put(USER_ID, this.userId);
            }
            if (!searchValue.isEmpty()) {
                jsonFilters.put(SEARCH, this.searchValue);
            }
            if (!orderBy.isEmpty()) {
                jsonFilters.put(ORDER_BY, this.orderBy);
            }
            // Ids are sent only when positive, so 0 and negative values mean no filter.
            if (clientId > 0) {
                jsonFilters.put(CLIENT_ID, this.clientId);
            }
            if (contactId > 0) {
                jsonFilters.put(CONTACT_ID, this.contactId);
            }
            if (!email.isEmpty()) {
                jsonFilters.put(EMAIL, this.email);
            }
            if (!status.isEmpty()) {
                jsonFilters.put(STATUS, this.status);
            }

            // The date bounds are always written, even when 0, unlike the optional keys above.
            jsonFilters.put(EXPIRATION_DATE, this.expirationDate);
            jsonFilters.put(EXPIRATION_DATE_END, this.expirationDateEnd);
            jsonFilters.put(DATE, this.date);
            jsonFilters.put(DATE_END, this.dateEnd);
            // A true sort flag gives "ASC" and false gives "DESC".
            jsonFilters.put(SORT, this.sort ? ORDER_ASC : ORDER_DESC);

            if (!clientTypes.isEmpty()) {
                JSONArray clientTypesFilter = ClientsJSONParser.clientTypesFilterToJson(clientTypes);
                // The converted array can still be empty, and then the key is left out.
                if (clientTypesFilter.length() > 0)
                    jsonFilters.put(CLIENT_TYPES, clientTypesFilter);
            }

            if (readStatus != READ_STATUS_ALL) {
                // READ_STATUS_READ is sent as 1; any other value that is not READ_STATUS_ALL, such
                // as READ_STATUS_UNREAD, is sent as 0.
                jsonFilters.put(IS_READ, readStatus == READ_STATUS_READ ? 1 : 0);
            }

        } catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error creating JSON", e);
            return "";
        }

		LogCp.d(LOG_TAG, "JSON String filter: " + jsonFilters.toString());
        return jsonFilters.toString();
    }

    /**
     * Appends without checking, so the same status can end up in the list twice.
     */
    public void addStatus(int status_id){
        this.status.add(status_id);
    }

    public void delAllStatus(){
        this.status.clear();
    }
}
