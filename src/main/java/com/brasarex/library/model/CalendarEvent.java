/*
 * Parses a JSON array into CalendarEvent objects, each pairing a timestamp with four boolean flags
 * for reported tasks, pending tasks, notes and activity.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.LongTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CalendarEvent extends BrasaRexObject {

    private long timestamp = 0L;

    /**
     * These two flags come from the JSON keys task_todo and task_pending, while notes and activity
     * map by field name.
     */
    @SerializedName("task_todo") private boolean reportedTasks = false;
    @SerializedName("task_pending") private boolean pendingTasks = false;
    private boolean notes = false, activity = false;

    /**
     * Passes the response through GsonParser.validateJsonString with the array list type first,
     * then deserializes it with a Gson instance built on each call.
     */
    public static List<CalendarEvent> parseCalendarEvents(String response) {
        String responseParsed = GsonParser.validateJsonString(response, GsonParser.JSON_LIST_TYPE_ARRAY);

        // Gson looks up adapters by exact type, so primitive and boxed long and boolean are
        // registered separately. Without the primitive entries, the timestamp and flag fields
        // would bypass the custom adapters.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .create();

        return gson.fromJson(responseParsed, new TypeToken<List<CalendarEvent>>() {
        }.getType());
    }


    public CalendarEvent() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isReportedTasks() {
        return reportedTasks;
    }

    public void setReportedTasks(boolean reportedTasks) {
        this.reportedTasks = reportedTasks;
    }

    public boolean isPendingTasks() {
        return pendingTasks;
    }

    public void setPendingTasks(boolean pendingTasks) {
        this.pendingTasks = pendingTasks;
    }

    public boolean isNotes() {
        return notes;
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }


}
