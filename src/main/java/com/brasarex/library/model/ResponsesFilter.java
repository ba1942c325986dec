/*
 * Builds the JSON filter for querying responses by date range, user, task, client and task form. A
 * profile chosen at construction or through applyProfile seeds the date range, and setters narrow
 * the query. toJsonString writes only the criteria that are set. copy produces an independent
 * filter with the same values.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponsesFilter implements Filter {
    private final static String LOG_TAG = "ResponsesFilter";

    private static final String DATE = "date";
    private static final String DATE_END = "date_end";
    private static final String CREATED_AT_ORDER = "created_at_order";
    private static final String USER_ID = "user_id";
    private static final String TASK_ID = "task_id";
    private static final String CLIENT_ID = "client_id";
    private static final String TASK_FORM_ID = "task_form_id";

    private static final String ORDER_ASC = "ASC";
    private static final String ORDER_DESC = "DESC";

    public static final int PROFILE_DEFAULT = 0;
    public static final int PROFILE_TODAY = 1;

    /**
     * An empty order makes toJsonString leave out created_at_order entirely.
     */
    private static final String CREATED_AT_DEFAULT_VALUE = "";

    private long date;
    private long dateEnd;
    private String createdAtOrder;

    private int userId;
    private long taskId;
    private long clientId;

    private int taskFormId;

    public ResponsesFilter (int profile) {
        applyProfile(profile);
    }

    public void applyProfile(int profile) {
        // PROFILE_TODAY sets the range from today's start timestamp to today's end timestamp; the
        // default profile leaves earlier dates in place, so they are 0 only on a new filter.
        switch (profile) {
            case PROFILE_TODAY:
                date = AppUtils.todayInitTimestamp();
                dateEnd = AppUtils.todayEndTimestamp();
                break;
            case PROFILE_DEFAULT:
            default:
                break;
        }
        // Every profile clears the ordering, including any order set before applyProfile is called
        // again.
        createdAtOrder = CREATED_AT_DEFAULT_VALUE;
    }

    @Override
    public String toJsonString () {
        JSONObject jObject = new JSONObject();
        try {
            // The date range is always written, even when it is 0, while the ids below go in only
            // when non-zero; a today filter with user 5 yields only date, date_end and user_id.
            jObject.put(DATE, date);
            jObject.put(DATE_END, dateEnd);
            if (userId != 0)
                jObject.put(USER_ID, userId);
            if (taskId != 0)
                jObject.put(TASK_ID, taskId);
            if (clientId != 0)
                jObject.put(CLIENT_ID, clientId);
            if (taskFormId != 0)
                jObject.put(TASK_FORM_ID, taskFormId);
            if (!createdAtOrder.isEmpty())
                jObject.put(CREATED_AT_ORDER, createdAtOrder);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error creating ResponsesFilter JSON", e);
            // An empty string tells the caller that building the JSON failed, instead of returning
            // a partial object.
            return "";
        }

        LogCp.d(LOG_TAG, "JSON String filter: " + jObject.toString());
        return jObject.toString();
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

    public String getCreatedAtOrder() {
        return createdAtOrder;
    }

    public void setCreatedAtOrder(String createdAtOrder) {
        this.createdAtOrder = createdAtOrder;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public int getTaskFormId() {
        return taskFormId;
    }

    public void setTaskFormId(int taskFormId) {
        this.taskFormId = taskFormId;
    }

    @Override
    public ResponsesFilter copy(Context context) {
        // Starting from the default profile and then overwriting every field makes the copy match
        // this filter exactly, createdAtOrder included.
        ResponsesFilter newFilter = new ResponsesFilter(PROFILE_DEFAULT);
        newFilter.date = this.date;
        newFilter.dateEnd = this.dateEnd;
        newFilter.createdAtOrder = this.createdAtOrder;
        newFilter.userId = this.userId;
        newFilter.taskId = this.taskId;
        newFilter.clientId = this.clientId;
        newFilter.taskFormId = this.taskFormId;
        return newFilter;
    }
}
