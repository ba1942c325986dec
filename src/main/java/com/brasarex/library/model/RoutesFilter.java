/*
 * Collects route search criteria (status, type and priority id lists, a date range, a name, a
 * client, a user, a regular flag and a date order) and turns them into a JSON string with
 * toJsonString. A profile constant passed to the constructor presets some criteria through
 * applyProfile, and the setters and add/del methods adjust them afterwards. copy builds a filter
 * with its own lists holding the same values.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesFilter implements Filter {

    private static final String LOG_TAG = "RoutesFilter";

    /**
     * JSON keys written by toJsonString.
     */
    private static final String STATUS_ID = "status_id";
    private static final String TYPES = "types";
    private static final String REGULAR = "regular";
    private static final String DATE = "date";
    private static final String DATE_END = "date_end";
    private static final String NAME = "name";
    private static final String PRIORITY = "priority";
    private static final String CLIENT_ID = "client_id";
    private static final String USER_ID = "user_id";

    private static final String DATE_ORDER = "date_order";
    private static final String ORDER_ASC = "ASC";
    private static final String ORDER_DESC = "DESC";
    private static final String DATE_ORDER_DEFAULT_VALUE = "";

    /**
     * The profile is applied only by the constructor; setProfile stores a new value without
     * running applyProfile again.
     */
    public static final int MY_DAY_PROFILE = 0;
    public static final int PENDING_PROFILE = 1;
    public static final int RESOLVED_PROFILE = 2;
    public static final int ALL_PROFILE = 3;
    public static final int CLIENT_PROFILE = 4;
    public static final int COMMERCIAL_TYPE_PROFILE = 5;
    public static final int DELIVERY_TYPE_PROFILE = 6;

    private int profile;
    private long date;
    private long dateEnd;
    private String name;
    private long clientId;
    private int userId;
    private boolean regular;
    private String dateOrder;


    private List<Integer> statusIds;
    private List<Integer> typeIds;
    private List<Integer> priorities = new ArrayList<>();

    /**
     * Class constructor.
     */
    public RoutesFilter() {
        // The no-argument form starts from ALL_PROFILE; copy relies on this before it overwrites
        // every field.
        this(ALL_PROFILE);
    }

    /**
     * Class constructor.
     */
    public RoutesFilter(int profile) {
        this.profile = profile;
        statusIds = new ArrayList<>();
        typeIds = new ArrayList<>();
        priorities = new ArrayList<>();
        setAllPriorities();
        regular = false;
        dateOrder = DATE_ORDER_DEFAULT_VALUE;
        // Runs after the lists exist because the type profiles add to typeIds.
        applyProfile(profile);
    }

    public void setAllPriorities() {
    }

    public void setAllStatus() {
    }

    /**
     * Set filter parameters depending of the profile
     *
     * @param profile One of MY_DAY_PROFILE, PENDING_PROFILE, RESOLVED_PROFILE, ALL_PROFILE,
     *                CLIENT_PROFILE, COMMERCIAL_TYPE_PROFILE, DELIVERY_TYPE_PROFILE
     */
    private void applyProfile(int profile) {
        switch (profile) {
            case MY_DAY_PROFILE:
                // Both ends of today's range are built the same way: today's timestamp is
                // formatted as a date string and parsed back by the two AppUtils converters.
                date = AppUtils.stringDateTimeToTimestampINITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp()));
                dateEnd = AppUtils.stringDateTimeToTimestampFITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp()));
                setAllStatus();
                break;
            case PENDING_PROFILE:
            case RESOLVED_PROFILE:
                break;
            case ALL_PROFILE:
                setAllStatus();
                break;
            case CLIENT_PROFILE:
                setAllStatus();
                break;
            case COMMERCIAL_TYPE_PROFILE:
                // A filter made with this profile holds [1] in typeIds, so toJsonString writes a
                // "types" key.
                typeIds.add(Route.COMMERCIAL_TYPE);
                break;
            case DELIVERY_TYPE_PROFILE:
                typeIds.add(Route.DELIVERY_TYPE);
                break;
            default:
                setAllStatus();
                break;
        }
    }

    @Override
    public String toJsonString() {
        // status_id and priority are always written, even as empty arrays, while types is written
        // only when the list is non-empty.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArrayStatus = new JSONArray(statusIds);
        JSONArray jsonArrayTypes = new JSONArray(typeIds);
        JSONArray jsonArrayPriorities = new JSONArray(priorities);
        try {
            jsonObject.put(STATUS_ID, jsonArrayStatus);
            if (!typeIds.isEmpty()) {
                jsonObject.put(TYPES, jsonArrayTypes);
            }
            // The flag is sent as 1 or 0 rather than as a JSON boolean.
            jsonObject.put(REGULAR, regular ? 1 : 0);
            // date and date_end are written as stored, so they are 0 unless a profile or a setter
            // set them.
            jsonObject.put(DATE, date);
            jsonObject.put(DATE_END, dateEnd);
            // name is never set by the constructor, and org.json's put with a null value removes
            // the key, so "name" is absent until setName gives a value.
            jsonObject.put(NAME, name);
            jsonObject.put(PRIORITY, jsonArrayPriorities);
            // client_id and user_id are left out while they are 0.
            if (clientId != 0) {
                jsonObject.put(CLIENT_ID, clientId);
            }
            if (userId != 0) {
                jsonObject.put(USER_ID, userId);
            }
            // dateOrder defaults to an empty string and is then left out; it must not be set to
            // null, or isEmpty throws.
            if (!dateOrder.isEmpty()) {
                jsonObject.put(DATE_ORDER, dateOrder);
            }
        } catch (JSONException e) {
            // Logs the failure and returns an empty string instead of partial JSON.
            LogCp.e(LOG_TAG, "Error creating RoutesFilter JSON", e);
            return "";
        }

        LogCp.d(LOG_TAG, "JSON String filter: " + jsonObject.toString());
        // For example, new RoutesFilter(COMMERCIAL_TYPE_PROFILE) yields status_id [], types [1],
        // regular 0, date 0, date_end 0 and priority [], with no name, client, user or order keys.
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

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String dateOrder) {
        this.dateOrder = dateOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list, so callers can change the filter through it.
     */
    public List<Integer> getPrioritys() {
        return priorities;
    }

    public void addPriority(Integer priority) {
        priorities.add(priority);
    }

    /**
     * Taking an Integer selects List.remove(Object), which removes the first equal value rather
     * than an index: [1, 2, 3] with delPriority(1) becomes [2, 3]. A value that is absent leaves
     * the list unchanged. delStatus and delType work the same way.
     */
    public void delPriority(Integer priority) {
        priorities.remove(priority);
    }

    public void delAllPriorities() {
        priorities.clear();
    }

    public void addStatus(Integer status) {
        statusIds.add(status);
    }

    public void delStatus(Integer status) {
        statusIds.remove(status);
    }

    public void delAllStatus() {
        statusIds.clear();
    }

    /**
     * Duplicates are kept: setAllTypes on a COMMERCIAL_TYPE_PROFILE filter gives [1, 1, 2].
     */
    public void addType(Integer type) {
        typeIds.add(type);
    }

    public void delType(Integer type) {
        typeIds.remove(type);
    }

    public void delAllTypes() {
        typeIds.clear();
    }

    public void setAllTypes() {
        // Add all possible types
        typeIds.add(Route.COMMERCIAL_TYPE);
        typeIds.add(Route.DELIVERY_TYPE);
    }

    @Override
    public RoutesFilter copy(Context c) {
        // The copy starts from the ALL_PROFILE defaults. setProfile does not re-run applyProfile,
        // so the dates and lists come only from this filter's fields.
        RoutesFilter myFilterCopied = new RoutesFilter();

        myFilterCopied.setProfile(profile);
        myFilterCopied.setClientId(clientId);
        myFilterCopied.setUserId(userId);
        myFilterCopied.setDate(date);
        myFilterCopied.setDateEnd(dateEnd);
        myFilterCopied.setDateOrder(dateOrder);
        myFilterCopied.setName(name);
        myFilterCopied.regular = regular;

        // Fresh lists mean later add/del calls on the copy do not reach this filter, though the
        // Integer values themselves are the same objects.
        myFilterCopied.statusIds = new ArrayList<>();
        for (Integer statusId : statusIds) {
            myFilterCopied.addStatus(statusId);
        }

        myFilterCopied.typeIds = new ArrayList<>();
        for (Integer type : typeIds) {
            myFilterCopied.addType(type);
        }

        myFilterCopied.priorities = new ArrayList<>();
        for (Integer p : priorities) {
            myFilterCopied.addPriority(p);
        }

        return myFilterCopied;
    }
}
