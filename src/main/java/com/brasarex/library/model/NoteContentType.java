/*
 * Holds a read-only note content type read by Gson from note_type_content_id and name. It defaults
 * to id 0 and an empty name, and the id serves as the list identifier.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content type a note can be given (note_type_content_id, name).
 */
public class NoteContentType extends BrasaRexObject {

    @SerializedName("note_type_content_id")
    private long noteTypeContentId = 0;
    private String name = "";

    public long getNoteTypeContentId() {
        return noteTypeContentId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getCpObjectId() {
        return noteTypeContentId;
    }
}
