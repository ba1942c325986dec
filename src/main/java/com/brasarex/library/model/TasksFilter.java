/*
 * Holds the criteria for a task list query: profile, date range, name, status and priority sets,
 * client, user and route ids, and sort column and direction. The constructor starts from all
 * statuses, all priorities and date ordering, with the sort direction read from string resources;
 * the profile constructor then narrows the dates or statuses. toJsonString writes the state under
 * fixed keys and leaves out zero ids and empty lists. parseTasksFilter reads that JSON back onto a
 * fresh default filter.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksFilter implements Filter {

    /**
     * Sort columns held in orderBy. setDefaultSort gives each one a direction from resources, and
     * any other value gets the date direction.
     */
    public static final int ORDER_BY_NAME = 1;
    public static final int ORDER_BY_ADDRESS = 2;
    public static final int ORDER_BY_CITY = 3;
    public static final int ORDER_BY_CODE = 4;
    public static final int ORDER_BY_ID = 5;
    public static final int ORDER_BY_DATE = 6;

    /**
     * The two directions that changeSort toggles between.
     */
    public static final String ORDER_ASC = "ASC";
    public static final String ORDER_DESC = "DESC";

    /**
     * In applyProfile, MY_DAY limits the dates to today, PENDING and RESOLVED narrow the statuses,
     * and ALL and CLIENT keep the defaults.
     */
    public static final int MY_DAY_PROFILE = 0;
    public static final int PENDING_PROFILE = 1;
    public static final int RESOLVED_PROFILE = 2;
    public static final int ALL_PROFILE = 3;
    public static final int CLIENT_PROFILE = 4;

    private static final String LOG_TAG = "TasksFilter";
    /**
     * JSON keys used by toJsonString and parseTasksFilter.
     */
    private static final String TASK_PROFILE = "profile";
    private static final String DATE = "date";
    private static final String DATE_END = "date_end";
    private static final String NAME = "name";
    private static final String STATUS_ID = "status_id";
    private static final String REGULAR = "regular";
    private static final String CLIENT_ID = "client_id";
    private static final String USER_ID = "user_id";
    private static final String ROUTE_ID = "route_id";
    private static final String ROUTE_STATUS_HISTORY_ID = "route_status_history_id";
    private static final String ORDER = "order";
    private static final String SORT = "sort";
    private static final String PRIORITY = "priority";

    /**
     * ALL_PROFILE unless the profile constructor, setProfile or parsing sets another value.
     */
    private int profile = ALL_PROFILE;
    private String name;
    /**
     * Start and end of the date range. Both are 0 by default, and the MY_DAY profile sets them
     * from today's date.
     */
    private long date;
    private long dateEnd;
    private List<Integer> statusIds;
    private boolean regular;
    private long clientId;
    private long routeId;
    private long routeStatusHistoryId;
    private int userId;
    private int orderBy;
    private String sort;
    private List<Integer> priorities = new ArrayList<>();

    /**
     * Default direction for each sort column, read from string resources once per instance so that
     * setDefaultSort needs no Context.
     */
    private String defaultSortOrderByName;
    private String defaultSortOrderByAddress;
    private String defaultSortOrderByCity;
    private String defaultSortOrderByCode;
    private String defaultSortOrderById;
    private String defaultSortOrderByDate;

    /**
     * Order matters here. The lists must exist before setAllPriorities and setAllStatus fill them,
     * and orderBy and the six resource strings must be set before setDefaultSort reads them.
     */
    public TasksFilter(Context context) {
        statusIds = new ArrayList<>();
        priorities = new ArrayList<>();
        name = "";
        setAllPriorities();
        setAllStatus();
        regular = false;
        routeStatusHistoryId = 0;
        date = 0;
        dateEnd = 0;
        clientId = 0;
        userId = 0;
        routeId = 0;
        orderBy = ORDER_BY_DATE;
        defaultSortOrderByName = context.getString(R.string.tasks_filter_default_sort_order_by_name);
        defaultSortOrderByAddress = context.getString(R.string.tasks_filter_default_sort_order_by_address);
        defaultSortOrderByCity = context.getString(R.string.tasks_filter_default_sort_order_by_city);
        defaultSortOrderByCode = context.getString(R.string.tasks_filter_default_sort_order_by_code);
        defaultSortOrderById = context.getString(R.string.tasks_filter_default_sort_order_by_id);
        defaultSortOrderByDate = context.getString(R.string.tasks_filter_default_sort_order_by_date);
        setDefaultSort();
    }

    /**
     * Runs the base setup first and then lets applyProfile narrow it. Profiles not handled there
     * keep every status and priority and no date range.
     */
    public TasksFilter(Context context, int profile) {
        this(context);
        this.profile = profile;
        applyProfile(profile);
    }

    private void applyProfile(int profile) {
        switch (profile) {
            case MY_DAY_PROFILE:
                // Today's timestamp is reduced to its date string, then converted back by two
                // AppUtils helpers, one giving date and the other dateEnd.
                date = AppUtils.stringDateTimeToTimestampINITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp()));
                dateEnd = AppUtils.stringDateTimeToTimestampFITIME(AppUtils.timestampToStringDate(AppUtils.todayTimestamp()));
                break;
            case PENDING_PROFILE:
                // Clearing first replaces the five default statuses with only the three pending
                // ones; RESOLVED below does the same with two.
                statusIds.clear();
                statusIds.add(Task.STATUS_TO_DO);
                statusIds.add(Task.STATUS_GOING);
                statusIds.add(Task.STATUS_IN_PROGRESS);
                break;
            case RESOLVED_PROFILE:
                statusIds.clear();
                statusIds.add(Task.STATUS_REPORTED);
                statusIds.add(Task.STATUS_CLOSED);
                break;
            default:
                break;
        }
    }

    /**
     * Resets sort to the default direction for the current orderBy. setOrderBy alone leaves sort
     * unchanged, so call this afterwards when the direction should follow the column.
     */
    public void setDefaultSort() {
        switch (orderBy) {
            case ORDER_BY_NAME:
                sort = defaultSortOrderByName;
                break;
            case ORDER_BY_ADDRESS:
                sort = defaultSortOrderByAddress;
                break;
            case ORDER_BY_CITY:
                sort = defaultSortOrderByCity;
                break;
            case ORDER_BY_CODE:
                sort = defaultSortOrderByCode;
                break;
            case ORDER_BY_ID:
                sort = defaultSortOrderById;
                break;
            case ORDER_BY_DATE:
                sort = defaultSortOrderByDate;
                break;
            default:
                sort = defaultSortOrderByDate;
                break;
        }
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        // An empty list yields an empty array, and that key is then left out of the JSON.
        JSONArray statusIdsJsonArray = new JSONArray(statusIds);
        JSONArray priorityJsonArray = new JSONArray(priorities);
        try {
            if (statusIdsJsonArray.length() != 0 )  jsonObject.put(STATUS_ID, statusIdsJsonArray);
            // regular is written as 1 or 0, and date, date_end, name, order, sort and profile are
            // always written.
            jsonObject.put(REGULAR, (regular ? 1 : 0));
            jsonObject.put(DATE, date);
            jsonObject.put(DATE_END, dateEnd);
            jsonObject.put(NAME, name);
            if (priorityJsonArray.length() != 0 )  jsonObject.put(PRIORITY, priorityJsonArray);
            // Ids of 0 count as unset and are omitted; parseTasksFilter keeps its default of 0
            // when such a key is absent.
            if (clientId != 0) jsonObject.put(CLIENT_ID, clientId);
            if (userId != 0) jsonObject.put(USER_ID, userId);
            if (routeStatusHistoryId != 0) jsonObject.put(ROUTE_STATUS_HISTORY_ID, routeStatusHistoryId);
            if (routeId != 0) jsonObject.put(ROUTE_ID, routeId);
            jsonObject.put(ORDER, orderBy);
            jsonObject.put(SORT, sort);
            jsonObject.put(TASK_PROFILE, profile);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error creating TasksFilter JSON", e);
            // A JSONException yields an empty string rather than partial JSON.
            return "";
        }
        LogCp.d(LOG_TAG, "JSON String filter: " + jsonObject.toString());
        return jsonObject.toString();
    }

    public static TasksFilter parseTasksFilter(String filterJSON, Context context) {
        // Starts from a default filter, so absent optional keys keep all statuses and priorities
        // and zero ids. profile, date, date_end, name, order and sort are required: a missing one
        // throws a JSONException, which is caught, so keys before it are applied and the rest stay
        // at their defaults.
        TasksFilter tasksFilter = new TasksFilter(context);
        try {
            JSONObject jsonObject = new JSONObject(filterJSON);
            // setProfile only stores the value and applyProfile is not run, so the dates and
            // statuses come from the JSON rather than from the profile.
            tasksFilter.setProfile(jsonObject.getInt(TASK_PROFILE));
            tasksFilter.setDate(jsonObject.getLong(DATE));
            tasksFilter.setDateEnd(jsonObject.getLong(DATE_END));
            tasksFilter.setName(jsonObject.getString(NAME));
            if (jsonObject.has(CLIENT_ID)) tasksFilter.setClientId(jsonObject.getLong(CLIENT_ID));
            if (jsonObject.has(USER_ID)) tasksFilter.setUserId(jsonObject.getInt(USER_ID));
            if (jsonObject.has(ROUTE_STATUS_HISTORY_ID)) tasksFilter.setRouteStatusHistoryId(jsonObject.getLong(ROUTE_STATUS_HISTORY_ID));
            if (jsonObject.has(ROUTE_ID)) tasksFilter.setRouteId(jsonObject.getLong(ROUTE_ID));
            // orderBy and sort are read separately, so the stored direction is kept instead of the
            // column's default.
            tasksFilter.setOrderBy(jsonObject.getInt(ORDER));
            tasksFilter.setSort(jsonObject.getString(SORT));
            if (jsonObject.has(PRIORITY)) {
                // Clearing first makes the JSON list replace the defaults rather than add to them.
                // An absent key keeps the defaults, so a filter written with an empty list comes
                // back with every value.
                tasksFilter.priorities.clear();
                JSONArray priorityArray = jsonObject.getJSONArray(PRIORITY);
                for (int i = 0; i < priorityArray.length(); i++) {
                    tasksFilter.priorities.add((Integer) priorityArray.get(i));
                }
            }
            if (jsonObject.has(STATUS_ID)) {
                tasksFilter.statusIds.clear();
                JSONArray statusArray = jsonObject.getJSONArray(STATUS_ID);
                for (int i = 0; i < statusArray.length(); i++) {
                    tasksFilter.statusIds.add((Integer) statusArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tasksFilter;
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

    public long getRouteStatusHistoryId() {
        return routeStatusHistoryId;
    }

    public void setRouteStatusHistoryId(long routeStatusHistoryId) {
        this.routeStatusHistoryId = routeStatusHistoryId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public List<Integer> getPriorities() {
        return priorities;
    }

    /**
     * Adds the value only if it is absent, which keeps the list free of duplicates.
     */
    public void addPriority(Integer priority) {
        if (!priorities.contains(priority)) priorities.add(priority);
    }

    public void delPriority(Integer priority) {
        // The Integer argument selects List.remove(Object), so this removes the value, not the
        // element at that index; an absent value is ignored.
        priorities.remove(priority);
    }

    public void delAllPriorities() {
        priorities.clear();
    }

    /**
     * Restores the three priorities that a new filter starts with.
     */
    public void setAllPriorities() {
        priorities.clear();
        priorities.add(Task.PRIORITY_HIGH);
        priorities.add(Task.PRIORITY_MEDIUM);
        priorities.add(Task.PRIORITY_LOW);
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void addStatus(Integer status) {
        if (!statusIds.contains(status)) statusIds.add(status);
    }

    public void delStatus(Integer status) {
        statusIds.remove(status);
    }

    public void delAllStatus() {
        statusIds.clear();
    }

    /**
     * The five statuses a new filter starts with; the PENDING and RESOLVED profiles replace this
     * set with a subset.
     */
    public void setAllStatus() {
        statusIds.clear();
        statusIds.add(Task.STATUS_TO_DO);
        statusIds.add(Task.STATUS_IN_PROGRESS);
        statusIds.add(Task.STATUS_REPORTED);
        statusIds.add(Task.STATUS_GOING);
        statusIds.add(Task.STATUS_CLOSED);
    }

    /**
     * Toggles between ASC and DESC; any other sort string becomes ASC.
     */
    public void changeSort() {
        switch (sort) {
            case ORDER_ASC: sort = ORDER_DESC; break;
            case ORDER_DESC: sort = ORDER_ASC; break;
            default: sort = ORDER_ASC; break;
        }
    }

    /**
     * Each of these checks scans its list for one value and returns false when the list is empty.
     */
    public boolean isPriorityHigh() {
        for (Integer priority : priorities) {
            if (priority == Task.PRIORITY_HIGH) return true;
        }
        return false;
    }

    public boolean isPriorityMedium() {
        for (Integer priority : priorities) {
            if (priority == Task.PRIORITY_MEDIUM) return true;
        }
        return false;
    }

    public boolean isPriorityLow() {
        for (Integer priority : priorities) {
            if (priority == Task.PRIORITY_LOW) return true;
        }
        return false;
    }

    public boolean isStatusToDo() {
        for (Integer status : statusIds) {
            if (status == Task.STATUS_TO_DO) return true;
        }
        return false;
    }

    public boolean isStatusGoing() {
        for (Integer status : statusIds) {
            if (status == Task.STATUS_GOING) return true;
        }
        return false;
    }

    public boolean isStatusInProgress() {
        for (Integer status : statusIds) {
            if (status == Task.STATUS_IN_PROGRESS) return true;
        }
        return false;
    }

    public boolean isStatusReported() {
        for (Integer status : statusIds) {
            if (status == Task.STATUS_REPORTED) return true;
        }
        return false;
    }

    public boolean isStatusClosed() {
        for (Integer status : statusIds) {
            if (status == Task.STATUS_CLOSED) return true;
        }
        return false;
    }

    @Override
    public TasksFilter copy(Context context) {
        // Starts from a new filter so the resource sort strings are loaded for the given context,
        // then overwrites every state field. Both lists are copied into new ones, so editing the
        // copy leaves this filter unchanged.
        TasksFilter tasksFilter = new TasksFilter(context);
        tasksFilter.profile = profile;
        tasksFilter.clientId = clientId;
        tasksFilter.userId = userId;
        tasksFilter.date = date;
        tasksFilter.dateEnd = dateEnd;
        tasksFilter.name = name;
        tasksFilter.regular = regular;
        tasksFilter.statusIds = new ArrayList<>();
        for (Integer statusId : statusIds) tasksFilter.statusIds.add(statusId);
        tasksFilter.priorities = new ArrayList<>();
        for (Integer priority : priorities) tasksFilter.priorities.add(priority);
        tasksFilter.routeStatusHistoryId = routeStatusHistoryId;
        tasksFilter.routeId = routeId;
        tasksFilter.orderBy = orderBy;
        tasksFilter.sort = sort;
        return tasksFilter;
    }
}
