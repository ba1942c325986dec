package com.brasarex.library.utils;

import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class providing methods for GSON parsing from/to Java Objects from Notes module
 * Not instantiable
 */
public class NotesGsonParser {
    //<editor-fold desc="Private constants">

    /**
     * TAG for logging purposes
     */
    private static final String LOG_TAG = "NotesGsonParser";
    /**
     * Client Token constant to provide unique identifier for a Client
     */
    private static final String CLIENT_TOKEN = "client_token";
    /**
     * Fields used in a Notes request
     */
    public static final String MESSAGE = "message";
    public static final String NOTE_ID = "note_id";
    public static final String NOTE_TYPE_CONTENT_ID = "note_type_content_id";
    public static final String NOTE_TYPE_CONTENT_NAME = "note_type_content_name";
    public static final String READ = "readed";

    //</editor-fold>

    //<editor-fold desc="Logic">

    /**
     * Private constructor for non instantiable class
     */
    private NotesGsonParser() {

    }

    /**
     * Parses a Note JSON String to a Note Object
     *
     * @param jsonNote to parse
     * @return Note Object
     */
    public static Note parseNote(String jsonNote) {
        // Blank or "null" input becomes "{}", so the result is a Note with default field values,
        // not null.
        String jsontoParse = GsonParser.validateJsonString(jsonNote, GsonParser.JSON_OBJECT_TYPE);
        // Adapters go on both the boxed and primitive classes because Gson matches them by exact
        // type; a long field would not use an adapter registered only for Long.
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .create();
        Note notes = gson.fromJson(jsontoParse, Note.class);
        return notes;
    }

    /**
     * Parses a Note JSON String to an ArrayList of Note
     *
     * @param notesJson to parse
     * @return ArrayList<Notes>
     */
    public static ArrayList<BrasaRexObject> parseNotes(String notesJson) {
        ArrayList<BrasaRexObject> taskList = new ArrayList<>();
        // The list arrives as an object keyed by code, not an array; blank input becomes "{}" and
        // yields an empty list.
        String jsontoParse = GsonParser.validateJsonString(notesJson, GsonParser.JSON_LIST_TYPE_ASSOCIATIVE);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class,new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class,new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,new IntegerTypeAdapter())
                .create();

        Type collectionType = new TypeToken<Map<String, Note>>() {
        }.getType();
        Map<String, Note> notesFromJson = gson.fromJson(jsontoParse, collectionType);
        // Keys are discarded; notes come out in the map's iteration order.
        for (Map.Entry<String, Note> entry : notesFromJson.entrySet()) {
            Note nota = entry.getValue();
            // Notes with an empty id are left out.
            if (!nota.getNoteId().isEmpty()) {
                taskList.add(nota);
            }
        }
        return taskList;
    }

    /**
     * Parses a Note JSON String to a List of NoteContentType
     *
     * @param contentTypeNotesJson to parse
     * @return List of NoteContentType
     */
    public static List<NoteContentType> parseContentTypeNotes(String contentTypeNotesJson) {
        // Input goes straight to Gson without validateJsonString and must be a JSON array of
        // content types.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .create();
        Type contentTypeListType = new TypeToken<List<NoteContentType>>() {
        }.getType();
        List<NoteContentType> contentTypes = gson.fromJson(contentTypeNotesJson, contentTypeListType);
        return contentTypes;
    }

    //</editor-fold>

    //<editor-fold desc="CRUD methods">

    /**
     * Generates the Json to send to create/update a Note
     *
     * @param typeNotes accepts "user", "client" or "group"
     * @param notes     which will be modified or create
     * @param Id        related to the notes, depending on the typeNotes
     * @return the Json well formatted for the CRUD operation
     */

    public static String noteToJson(String typeNotes, Note notes, long Id, String clientToken) {
        // The serializer captures this call's type, id and token, so a new Gson is built each
        // time.
        Gson gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(Note.class, new NoteSerializer(typeNotes, Id, clientToken))
                .create();

        return gsonBuilder.toJson(notes);
    }

    /**
     * Implementation of {@link JsonSerializer} to implement Gson customization
     */
    private static class NoteSerializer implements JsonSerializer<Note> {
        String typeNote;
        long id;
        String clientToken;

        /**
         * Instantiates a new {@link NoteSerializer}.
         *
         * @param typeNote    "user", "client" or "group"
         * @param id          the id of the user, client or group, depending on the typeNote
         * @param clientToken the client token, sent only for "client"
         */
        public NoteSerializer(String typeNote, long id, String clientToken) {
            this.typeNote = typeNote;
            this.id = id;
            this.clientToken = clientToken;
        }

        @Override
        public JsonElement serialize(Note src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonNote = new JsonObject();
            // typeNote is matched ignoring case; any other value is logged and treated as "user".
            // Every id is sent as a string.
            if (typeNote.equalsIgnoreCase("user")) {
                jsonNote.addProperty(GsonParser.USER_ID, String.valueOf(id));
            } else if (typeNote.equalsIgnoreCase("client")) {
                jsonNote.addProperty(GsonParser.CLIENT_ID, String.valueOf(id));
                // Only client notes carry the client token.
                jsonNote.addProperty(CLIENT_TOKEN, clientToken);
            } else if (typeNote.equalsIgnoreCase("group")) {
                jsonNote.addProperty(GsonParser.GROUP_ID, String.valueOf(id));
            } else {
                LogCp.d(LOG_TAG, "Wrong typeNote; setting user as default");
                jsonNote.addProperty(GsonParser.USER_ID, String.valueOf(id));
            }
            jsonNote.addProperty(GsonParser.NAME, src.getName());
            jsonNote.addProperty(MESSAGE, src.getMessage());
            jsonNote.addProperty(GsonParser.DATE, src.getDate());
            jsonNote.addProperty(GsonParser.TYPE_ID, String.valueOf(src.getTypeId()));
            // The read flag goes out as the string "1" or "0", not a JSON boolean.
            if (src.isRead()) {
                jsonNote.addProperty(READ, String.valueOf(1));
            } else {
                jsonNote.addProperty(READ, String.valueOf(0));
            }
            // A note with an empty id is sent without note_id.
            if (!src.getNoteId().isEmpty()) {
                jsonNote.addProperty(NOTE_ID, src.getNoteId());
            }
            jsonNote.addProperty(NOTE_TYPE_CONTENT_ID, src.getContentTypeId());
            return jsonNote;
        }

    }

    //</editor-fold>
}
