/*
 * Parses timeline entries from a JSON array with Gson and the library's lenient type adapters,
 * then serves each one to the screen. The label and the icon are chosen from typeId, and update
 * merges the edited task or note back into the entry.
 */
package com.brasarex.library.model;

import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the activity timeline: a task (type 1) or a note (type 2) with its date, its text and
 * the client it concerns.
 */
public class TimelineItem extends BrasaRexObject {

    /**
     * These match the type_id the core sends, and getTypeName and getTypeImage branch on them.
     */
    public static final int TYPE_TASK = 1;
    public static final int TYPE_NOTE = 2;

    private long id = 0;
    @SerializedName("type_id")
    private int typeId = 0;
    @SerializedName("type_name")
    private String typeName = "";
    private String name = "";
    /**
     * 0 means no date, and update treats it as no change.
     */
    private long date = 0;
    private ClientObject client = new ClientObject();

    /**
     * Parses the array of ConfigModule.loads.getTimeline. Empty input gives an empty list.
     */
    public static List<TimelineItem> parseTimelines(String json) {
        // A null argument becomes "" before validation as an array. No Float adapter is registered
        // because no float field is declared here.
        List<TimelineItem> items = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_LIST_TYPE_ARRAY), new TypeToken<List<TimelineItem>>() {
                }.getType());
        // Gson gives null when there is no JSON value, so callers get an empty list.
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Known types get a localized label, so typeId 1 gives the "task" string resource. Any other
     * id, 0 included, falls back to the server's type_name.
     */
    public String getTypeName(MyActivity activity) {
        switch (typeId) {
            case TYPE_TASK:
                return activity.getString(R.string.task);
            case TYPE_NOTE:
                return activity.getString(R.string.client_note_title);
            default:
                return typeName;
        }
    }

    /**
     * Only a note (typeId 2) gets the note icon, and every other id, unknown ones included, shows
     * the task icon.
     */
    public Drawable getTypeImage(MyActivity activity) {
        return activity.getResources().getDrawable(typeId == TYPE_NOTE ? R.drawable.ic_new_note : R.drawable.ic_new_task);
    }

    /**
     * Takes the text and date of the task or note it shows after that one was edited.
     */
    @Override
    public void update(BrasaRexObject object) {
        // Only a non-empty name overwrites the current one, so an edit object with an empty name
        // keeps the old text.
        if (object.getName() != null && !object.getName().isEmpty()) {
            this.name = object.getName();
        }
        // A date of 0 from the edited object leaves the existing date in place.
        if (object.getDate() != 0) {
            this.date = object.getDate();
        }
    }

    public long getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getDate() {
        return date;
    }

    public ClientObject getClient() {
        // A JSON null client gives a fresh empty ClientObject on each call, and it is not stored
        // back.
        return client == null ? new ClientObject() : client;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
