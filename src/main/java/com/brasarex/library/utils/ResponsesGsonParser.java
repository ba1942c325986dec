/*
 * Parses server responses into Response objects, either one or a list. Each method passes the raw
 * string through GsonParser.validateJsonString with the expected top-level shape. It then parses
 * the result with a Gson that holds the wrapper and primitive scalar adapters, plus
 * FieldGsonParser.FieldResultDeserializer for FieldResult values. The methods share no state, and
 * each call builds a new Gson.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ResponsesGsonParser {

    private ResponsesGsonParser() {
    }

    private static final String LOG_TAG = "ResponsesGsonParser";

    /**
     * These key names are exposed for other code; the parse methods in this class do not reference
     * them.
     */
    public static final String TASK_STATUS_HISTORY_ID = "task_status_history_id";
    public static final String CREATED_AT = "created_at";
    public static final String TASK_FORM_ID = "task_form_id";
    public static final String FRONTEND_EVENT_ID = "frontend_event_id";
    public static final String SIGNATURE_FILE = "signature_file";
    public static final String FIELDS = "fields";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String TASK_STATUS_HISTORY_TOKEN = "task_status_history_token";
    public static final String REPORTED = "reported";
    public static final String TASK_STATUS_ID = "task_status_id";
    public static final String CLIENT_STATUS_HISTORY_ID = "client_status_history_id";

    public static Response parseResponse(String stringToConvert) {

        Gson gson;

        stringToConvert = GsonParser.validateJsonString(stringToConvert, GsonParser.JSON_OBJECT_TYPE);

        // FieldResult values anywhere inside a Response are handed to FieldResultDeserializer.
        // Apart from the registered scalars, every other type is read by reflection.
        gson = new GsonBuilder()

                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(FieldResult.class, FieldGsonParser.FieldResultDeserializer)
                .create();

        return gson.fromJson(stringToConvert, Response.class);

    }

    /**
     * The input is validated as an array type instead of an object. The TypeToken keeps the
     * element type, so each element is built as a Response with the same adapters as
     * parseResponse.
     */
    public static List<Response> parseResponses(String stringToConvert) {

        Gson gson;

        stringToConvert = GsonParser.validateJsonString(stringToConvert, GsonParser.JSON_LIST_TYPE_ARRAY);

        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(FieldResult.class, FieldGsonParser.FieldResultDeserializer)
                .create();

        Type type = new TypeToken<List<Response>>() {
        }.getType();

        return gson.fromJson(stringToConvert, type);
    }
}
