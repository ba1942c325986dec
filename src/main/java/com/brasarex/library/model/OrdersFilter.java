/*
 * Builds the search filter for order lists and turns it into a JSON object string with
 * toJsonString. The public constructor first reads the "orders_settings" preferences for the
 * exported flag and the configured order types. applyProfile then resets every criterion and picks
 * a preset type list by profile id. Callers adjust single criteria through setters and the status
 * and type helpers, and copy makes an independent deep copy. The contents of the status and types
 * lists, not the profile number, decide what is sent.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFilter implements Filter {

    private static final String LOG_TAG = "OrdersFilter";

    public static final int PROFILE_DEFAULT = 0;
    public static final int PROFILE_ALL_TYPES = 1;
    /**
     * No constant has the value 2; any id not named in applyProfile's switch is treated like
     * PROFILE_DEFAULT.
     */
    public static final int PROFILE_ORDER_TYPES = 3;
    public static final int PROFILE_NO_TYPES = 4;

    public static final String LIST_ORDER_BY_DEFAULT = "default";
    public static final String LIST_ORDER_BY_AMOUNT = "importe";
    public static final String LIST_ORDER_BY_TYPE = "tipo";


    /**
     * Keys written by toJsonString; GROUP and PRODUCT_PRIMARY are written as 0 or 1, not as
     * booleans.
     */
    private static final String CLIENT_ID = "client_id";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String STATUS = "status";
    private static final String DATE = "date";
    private static final String DATE_END = "date_end";
    private static final String ORDER_BY = "order";
    private static final String SEARCH = "search";
    private static final String GROUP = "group";
    private static final String TYPES = "types";
    private static final String PRODUCT_PRIMARY = "product_primary";

    private int profile;
    private long clientId;
    private int campaignId;
    private List<Integer> status = new ArrayList<>();
    private List<Integer> types = new ArrayList<>();
    private long date;
    private long dateEnd;
    private String searchValue;
    private String orderBy;

    private boolean group;
    private boolean productPrimary;

    /**
     * Order types read from preferences; when this list is empty, containsType and showType fall
     * back to simple rules.
     */
    private List<OrderType> orderTypes;

    /**
     * Set once in the constructor; setAllStatus and setSentStatus add statuses 4 and 14 only while
     * it is true.
     */
    private boolean showExported;

    public OrdersFilter(int profile, MyActivity myActivity) {
        super();
        SharedPreferences settings = myActivity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        // Only the exact string "true" turns the flag on; a missing key yields "false", and a
        // value such as "TRUE" also counts as false.
        showExported = settings.getString("show_orders_exported_app", "false").equals("true");
        LogCp.d(LOG_TAG, "showExported flag: " + showExported);

        orderTypes = OrdersGsonParser.parseOrderTypes(settings.getString("orders_filters_type", "[]"));

        // showExported and orderTypes must be loaded before this call, because applyProfile calls
        // setAllStatus, which reads showExported.
        this.applyProfile(profile);
        this.profile = profile;
    }

    /**
     * Used only by copy, which fills the other fields itself; orderTypes is set here so the list
     * is never null.
     */
    private OrdersFilter() {
        orderTypes = new ArrayList<>();
    }

    /**
     * Resets client, campaign, dates, search, status and sort order, then chooses the type list;
     * group and productPrimary keep their values. For example, profile 3 gives types [1, 2, 13,
     * 14], while profile 0 or an unknown id such as 2 gives [1, 2, 13, 14, 8, 9, 10].
     */
    private void applyProfile(int profile) {
        clientId = 0L;
        campaignId = 0;
        date = 0L;
        dateEnd = 0L;
        searchValue = "";
        setAllStatus();
        orderBy = LIST_ORDER_BY_DEFAULT;
        switch (profile) {
            case PROFILE_ALL_TYPES:
                this.setAllTypes();
                break;
            case PROFILE_ORDER_TYPES:
                this.setOrderTypes();
                break;
            case PROFILE_DEFAULT:
                this.setOrderAndBudgetTypes();
                break;
            case PROFILE_NO_TYPES:
                types.clear();
                break;
            default:
                this.setOrderAndBudgetTypes();
                break;
        }
    }

    /**
     * Client and campaign are written only when non-zero; every other criterion is always written.
     * A fresh default profile with showExported false gives status [1,3,2,6,8], types
     * [1,2,13,14,8,9,10], date 0, date_end 0, search "", order "default", group 0 and
     * product_primary 0. A null searchValue or orderBy drops that key, because org.json put with a
     * null value removes the mapping. On a JSONException the error is logged and an empty string
     * is returned.
     */
    @Override
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray statusJsonArray = new JSONArray(status);
        JSONArray typesJsonArray = new JSONArray(types);
        try {
            if (clientId != 0) {
                jsonObject.put(CLIENT_ID, clientId);
            }
            if (campaignId != 0) {
                jsonObject.put(CAMPAIGN_ID, campaignId);
            }
            jsonObject.put(STATUS, statusJsonArray);
            jsonObject.put(TYPES, typesJsonArray);
            jsonObject.put(DATE, date);
            jsonObject.put(DATE_END, dateEnd);
            jsonObject.put(SEARCH, searchValue);
            jsonObject.put(ORDER_BY, orderBy);
            jsonObject.put(GROUP, group ? 1 : 0);
            jsonObject.put(PRODUCT_PRIMARY, productPrimary ? 1 : 0);
        }
        catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error creating OrdersFilter JSON", e);
            return "";
        }
        LogCp.d(LOG_TAG, "JSON String filter: " + jsonObject.toString());
        return jsonObject.toString();
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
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

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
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

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this filter directly.
     */
    public List<Integer> getTypes() {
        return types;
    }

    public void addType(Integer orderTypeId) {
        types.add(orderTypeId);
    }

    /**
     * Keep the parameter an Integer: it makes this call List.remove(Object), which removes the
     * first element equal to the id, where an int would remove by index. An absent id leaves the
     * list unchanged.
     */
    public void delType(Integer orderTypeId) {
        types.remove(orderTypeId);
    }

    public void delAllTypes() {
        types.clear();
    }

    /**
     * Replaces the list with thirteen fixed ids. addAllOrderTypes differs from it: it holds 13 and
     * lacks 8, 9 and 10.
     */
    public void setAllTypes() {
        types.clear();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(5);
        types.add(6);
        types.add(7);
        types.add(11);
        types.add(8);
        types.add(9);
        types.add(10);
        types.add(14);
        types.add(18);
    }

    /**
     * True when the list holds each of these eleven ids, in any order and alongside any extra ids;
     * ids 2 and 18 are not checked.
     */
    public boolean containsAllTypes() {
        return  getTypes().contains(1) &&
                getTypes().contains(3) &&
                getTypes().contains(4) &&
                getTypes().contains(5) &&
                getTypes().contains(6) &&
                getTypes().contains(7) &&
                getTypes().contains(11) &&
                getTypes().contains(8) &&
                getTypes().contains(9) &&
                getTypes().contains(10) &&
                getTypes().contains(14);
    }

    public void setDefaultOrderType(int defaultType) {
        types.clear();
        types.add(defaultType);
    }

    /**
     * With no configured order types this is plain list membership. Otherwise the first configured
     * type with this id decides: it must be selected and also be in the types list. An id missing
     * from the configuration returns false even when the list holds it.
     */
    public boolean containsType(int typeId) {
        if (orderTypes.isEmpty()) {
            return getTypes().contains(typeId);
        }
        for (OrderType orderType : orderTypes) {
            if (orderType.getId() == typeId) {
                return orderType.isSelected() && getTypes().contains(typeId);
            }
        }
        return false;
    }

    /**
     * Every id is shown when nothing is configured. Otherwise the hidden flag of the first
     * configured entry with this id decides, and ids missing from the configuration are not shown.
     */
    public boolean showType(int typeId) {
        if (orderTypes.isEmpty()) {
            return true;
        }
        for (OrderType orderType : orderTypes) {
            if (orderType.getId() == typeId) {
                return !orderType.isHidden();
            }
        }
        return false;
    }

    /**
     * Starting from an empty list this gives [1, 2, 13, 14, 8, 9, 10], the same list
     * PROFILE_DEFAULT uses.
     */
    public void setOrderAndBudgetTypes() {
        types.clear();
        addOrderTypes();
        addBudgetTypes();
    }

    public void setAllOrderTypes() {
        types.clear();
        addAllOrderTypes();
    }

    public void setOrderTypes() {
        types.clear();
        addOrderTypes();
    }

    public void setBudgetTypes() {
        types.clear();
        addBudgetTypes();
    }

    /**
     * The add helpers append without clearing, so their callers clear first; calling one twice
     * would leave duplicate ids.
     */
    private void addOrderTypes() {
        types.add(1);
        types.add(2);
        types.add(13);
        types.add(14);
    }

    private void addAllOrderTypes() {
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(5);
        types.add(6);
        types.add(7);
        types.add(11);
        types.add(13);
        types.add(14);
        types.add(18);
    }

    private void addBudgetTypes() {
        types.add(8);
        types.add(9);
        types.add(10);
    }

    public void addStatus(Integer orderStatusId) {
        status.add(orderStatusId);
    }

    /**
     * As in delType, the Integer parameter means removal by value, not by index.
     */
    public void delStatus(Integer orderStatusId) {
        status.remove(orderStatusId);
    }

    private void delAllStatus() {
        status.clear();
    }

    /**
     * Gives [1, 3, 2, 6, 8], or [1, 3, 2, 6, 8, 4, 14] when showExported is true.
     */
    public void setAllStatus() {
        status.clear();
        status.add(1);
        status.add(3);
        status.add(2);
        status.add(6);
        status.add(8);
        if (showExported) {
            LogCp.d(LOG_TAG, "Showing Exported Orders");
            status.add(4);
            status.add(14);
        }
    }

    /**
     * Like setAllStatus without status 1: [3, 2, 6], plus 4 and 14 when showExported is true.
     */
    public void setSentStatus() {
        status.clear();
        status.add(3);
        status.add(2);
        status.add(6);
        if (showExported) {
            LogCp.d(LOG_TAG, "Showing Exported Orders");
            status.add(4);
            status.add(14);
        }
    }

    public void setDraftStatus() {
        status.clear();
        status.add(1);
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isProductPrimary() {
        return productPrimary;
    }

    public void setProductPrimary(boolean productPrimary) {
        this.productPrimary = productPrimary;
    }

    /**
     * Deep copy: status and types go into new lists and each OrderType is copied through its own
     * copy method, so later changes to one filter do not reach the other.
     */
    @Override
    public OrdersFilter copy(Context context) {
        OrdersFilter orders = new OrdersFilter();

        orders.profile  = this.profile;
        orders.clientId = this.clientId;
        orders.campaignId = this.campaignId;
        orders.date = this.date;
        orders.dateEnd = this.dateEnd;
        orders.status = new ArrayList<>();
        for (Integer stat: status) {
            orders.status.add(stat);
        }
        orders.types = new ArrayList<>();
        for (Integer type: types) {
            orders.types.add(type);
        }
        orders.orderTypes = new ArrayList<>();
        for (OrderType orderType: orderTypes) {
            orders.orderTypes.add(orderType.copy());
        }

        orders.searchValue = this.searchValue;
        orders.orderBy = this.orderBy;
        orders.group = this.group;
        orders.productPrimary = this.productPrimary;
        return orders;
    }

    /**
     * Maps a localized sort label to the code sent under "order", comparing it with the current
     * string resources; an unmatched label falls back to "default". orderBy_String must not be
     * null, because equals is called on it.
     */
    public static String setOrderByValue(Context context, String orderBy_String) {
        String orderBy;
        if (orderBy_String.equals(context.getString(R.string.order_by_default))) {
            orderBy = LIST_ORDER_BY_DEFAULT;
        }
        else if (orderBy_String.equals(context.getString(R.string.orders_order_by_amount))) {
            orderBy = LIST_ORDER_BY_AMOUNT;
        }
        else if (orderBy_String.equals(context.getString(R.string.orders_order_by_type))) {
            orderBy = LIST_ORDER_BY_TYPE;
        }
        else {
            orderBy = LIST_ORDER_BY_DEFAULT;
        }
        return orderBy;
    }

    /**
     * Clears the status list first, then fills it from the localized label; the exported label
     * adds two statuses, and status_all goes through setAllStatus and so follows showExported. A
     * label that matches none of the resources leaves the list empty, and toJsonString then sends
     * an empty status array.
     */
    public void setStatusValue(Context context, String orderStatus_String) {
        this.delAllStatus();
        if (orderStatus_String.equals(context.getString(R.string.status_all))) {
            this.setAllStatus();
        }
        else if (orderStatus_String.equals(context.getString(R.string.status_pending))) {
            this.addStatus(Order.STATUS_PENDING);
        }
        else if (orderStatus_String.equals(context.getString(R.string.status_sent))) {
            this.addStatus(Order.STATUS_SENT);
        }
        else if (orderStatus_String.equals(context.getString(R.string.status_exported))) {
            this.addStatus(Order.STATUS_EXPORTED);
            this.addStatus(Order.STATUS_EXPORTED_2);
        }
        else if (orderStatus_String.equals(context.getString(R.string.status_realized))) {
            this.addStatus(Order.STATUS_REALIZED);
        }
        else if (orderStatus_String.equals(context.getString(R.string.status_synchronized))) {
            this.addStatus(Order.STATUS_SYNCHRONIZED);
        }
    }

}
