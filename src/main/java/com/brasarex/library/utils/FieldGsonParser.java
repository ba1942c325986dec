/*
 * Turns JSON text into Field objects, from either a whole array or a single object, and also
 * provides a hand-written deserializer for FieldResult. Both parse methods first pass the text
 * through GsonParser.validateJsonString with the expected shape. They then build a Gson that
 * registers custom adapters for booleans, strings, longs and integers, plus FieldDeserializer for
 * Field. FieldDeserializer reads each known key only when it is present and hands the value to the
 * context, so those same adapters convert it. FieldResultDeserializer is not registered by either
 * parse method, so whoever needs it must register it on their own Gson.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.FieldOption;
import com.brasarex.library.model.FieldResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FieldGsonParser {


    /**
     * Public, unlike the other keys, so code outside this class can use the same JSON key names;
     * the rest are private to the deserializers below.
     */
    public static final String IBAN = "iban";
    private static final String MENU = "menu";
    private static final String ONLY_SHOW = "only_show";
    private static final String FIELD_ID = "field_id";
    private static final String FIELD_COMPONENT_ID = "field_component_id";
    private static final String FIELD_RESULT_ID = "field_result_id";
    private static final String REQUIRED = "required";
    private static final String HIDDEN = "hidden";
    private static final String NAME = "name";
    private static final String DEFAULT_VALUE = "default_value";
    private static final String NUMERIC = "numeric";
    private static final String READ_ONLY = "read_only";
    private static final String WITH_IMAGES = "with_images";
    private static final String OPTIONS = "options";
    private static final String OBJECT_RELATED = "object_related";
    private static final String FIELD_LIST_ID = "field_list_id";
    private static final String FIELD_LIST_NAME = "field_list_name";
    private static final String MULTIPLE = "multiple";
    private static final String CHECKED = "checked";
    private static final String FORMAT = "format";
    private static final String DISPLAY = "display";
    public static final String TASK_FORM_ID = "task_form_id";
    private static final String RESULT = "result";
    private static final String PRIORITY = "priority";
    private static final String CHART_TYPE = "chart_type";
    private static final String DECISIONS = "decisions";


    /**
     * Only static members are used, so instances are blocked.
     */
    private FieldGsonParser() {
    }

    /**
     * Parses a JSON array of fields into a list in array order. The string returned by
     * GsonParser.validateJsonString for the array type is what gets parsed, each element goes
     * through FieldDeserializer, and a new Gson is built on every call.
     */
    public static List<Field> parseFields(String jsonString) {
        List<Field> listResults;
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        // Gson matches registered adapters by exact type, so both the boxed and primitive forms
        // are registered; the context.deserialize calls in FieldDeserializer ask for the boxed
        // classes and reach these same adapters.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Field.class, FieldDeserializer)
                .create();

        // The anonymous TypeToken subclass keeps the generic List<Field> type at runtime, so Gson
        // builds Field elements through FieldDeserializer.
        listResults = gson.fromJson(jsonString, new TypeToken<List<Field>>() {
        }.getType());


        return listResults;


    }

    /**
     * Same pipeline as parseFields, but the string is validated as a single object and parsed
     * straight into one Field; the Gson setup must stay in step with parseFields so both produce
     * the same field values.
     */
    public static Field parseField(String jsonString) {
        Field field;
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Field.class, FieldDeserializer)
                .create();

        field = gson.fromJson(jsonString, Field.class);

        return field;


    }


    /**
     * Builds a Field key by key instead of by reflection, so only the listed keys are read and any
     * other key in the JSON is ignored. Each setter runs only when its key is present, which
     * leaves unset members at whatever a new Field starts with.
     */
    public static JsonDeserializer<Field> FieldDeserializer = (json, typeOfT, context) -> {

        JsonObject jsonObject = json.getAsJsonObject();

        Field field = new Field();
        if (jsonObject.has(FIELD_ID)) {
            field.setFieldId(context.deserialize(jsonObject.get(FIELD_ID), Long.class));
        }

        if (jsonObject.has(FIELD_COMPONENT_ID)) {
            field.setFieldComponentId(context.deserialize(jsonObject.get(FIELD_COMPONENT_ID), Integer.class));
        }

        if (jsonObject.has(REQUIRED)) {
            field.setRequired(context.deserialize(jsonObject.get(REQUIRED), Boolean.class));
        }

        if (jsonObject.has(HIDDEN)) {
            field.setHidden(context.deserialize(jsonObject.get(HIDDEN), Boolean.class));
        }

        if (jsonObject.has(NAME)) {
            field.setName(context.deserialize(jsonObject.get(NAME), String.class));
        }

        if (jsonObject.has("file")) {
            field.setFile(context.deserialize(jsonObject.get("file"), String.class));
        }

        if (jsonObject.has(DEFAULT_VALUE)) {
            field.setDefaultValue(context.deserialize(jsonObject.get(DEFAULT_VALUE), String.class));
        }

        if (jsonObject.has(NUMERIC)) {
            field.setNumeric(context.deserialize(jsonObject.get(NUMERIC), Boolean.class));
        }

        if (jsonObject.has(READ_ONLY)) {
            field.setReadOnly(context.deserialize(jsonObject.get(READ_ONLY), Boolean.class));
        }

        if (jsonObject.has(WITH_IMAGES)) {
            field.setWithImages(context.deserialize(jsonObject.get(WITH_IMAGES), Boolean.class));
        }

        // Options take one of two shapes. When with_images made isWithImages true, the array is
        // read directly as FieldOption objects. Otherwise a non-null array of strings is wrapped
        // one by one, so ["Yes","No"] gives two options with values Yes and No. This check depends
        // on with_images having been read above, so that block must stay before this one.
        if (jsonObject.has(OPTIONS) && field.isWithImages()) {

            TypeToken<List<FieldOption>> fieldWithImagesListToken = new TypeToken<List<FieldOption>>() {
            };
            field.setOptions(context.deserialize(jsonObject.get(OPTIONS), fieldWithImagesListToken.getType()));
        } else if (jsonObject.has(OPTIONS) && !jsonObject.get(OPTIONS).isJsonNull()) {

            TypeToken<List<String>> fieldListToken = new TypeToken<List<String>>() {
            };

            field.setOptions(parseFieldOptions(context.deserialize(jsonObject.get(OPTIONS), fieldListToken.getType())));

        }

        if (jsonObject.has(OBJECT_RELATED)) {
            field.setObjectRelated(context.deserialize(jsonObject.get(OBJECT_RELATED), String.class));
        }

        if (jsonObject.has(MULTIPLE)) {
            field.setMultiple(context.deserialize(jsonObject.get(MULTIPLE), Boolean.class));
        }

        if (jsonObject.has(FIELD_LIST_ID)) {
            field.setFieldListId(context.deserialize(jsonObject.get(FIELD_LIST_ID), Integer.class));
        }

        if (jsonObject.has(FIELD_LIST_NAME)) {
            field.setFieldListName(context.deserialize(jsonObject.get(FIELD_LIST_NAME), String.class));
        }

        if (jsonObject.has(CHECKED)) {
            field.setDefaultChecked(context.deserialize(jsonObject.get(CHECKED), Boolean.class));
        }

        if (jsonObject.has(FORMAT)) {
            field.setFormat(context.deserialize(jsonObject.get(FORMAT), String.class));
        }

        if (jsonObject.has(DISPLAY)) {
            field.setDisplay(context.deserialize(jsonObject.get(DISPLAY), String.class));
        }

        // Priority is read only when it is an array of strings; any other shape, such as a single
        // string or null, is skipped without error.
        if (jsonObject.has(PRIORITY) && jsonObject.get(PRIORITY).isJsonArray()) {

            TypeToken<List<String>> priorityList = new TypeToken<List<String>>() {
            };
            field.setPriority(context.deserialize(jsonObject.get(PRIORITY), priorityList.getType()));
        }

        if (jsonObject.has(ONLY_SHOW)) {
            field.setOnlyShow(context.deserialize(jsonObject.get(ONLY_SHOW), Boolean.class));
        }

        if (jsonObject.has(MENU)) {
            field.setMenu(context.deserialize(jsonObject.get(MENU), String.class));
        }

        if (jsonObject.has(CHART_TYPE)) {
            field.setChartType(context.deserialize(jsonObject.get(CHART_TYPE), String.class));
        }

        // The list element type comes from the TypeToken; the parse methods register no adapter
        // for Decision itself.
        if (jsonObject.has(DECISIONS)) {
            field.setDecisions(context.deserialize(jsonObject.get(DECISIONS), new TypeToken<List<Decision>>() {
            }.getType()));
        }

        if (jsonObject.has(IBAN)) {
            field.setIban(context.deserialize(jsonObject.get(IBAN), Boolean.class));
        }


        return field;

    };

    /**
     * Builds a FieldResult from the keys it knows, in the same present-only way as
     * FieldDeserializer. How each value is converted depends on the adapters registered on the
     * Gson that uses this deserializer.
     */
    public static JsonDeserializer<FieldResult> FieldResultDeserializer = new JsonDeserializer<FieldResult>() {
        @Override
        public FieldResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            FieldResult fieldResult = new FieldResult();
            if (jsonObject.has("task_status_history_id")) {
                fieldResult.setTaskStatusHistory(context.deserialize(jsonObject.get("task_status_history_id"), Long.class));
            }
            if (jsonObject.has("client_status_history_id")) {
                fieldResult.setClientStatusHistory(context.deserialize(jsonObject.get("client_status_history_id"), Long.class));
            }
            if (jsonObject.has(FIELD_RESULT_ID)) {
                fieldResult.setFieldResultId(context.deserialize(jsonObject.get(FIELD_RESULT_ID), Long.class));
            }
            if (jsonObject.has("task_status_history_token")) {
                fieldResult.setTaskStatusHistoryToken(context.deserialize(jsonObject.get("task_status_history_token"), String.class));
            }
            if (jsonObject.has(FIELD_ID)) {
                fieldResult.setFieldId(context.deserialize(jsonObject.get(FIELD_ID), Long.class));
            }
            if (jsonObject.has(FIELD_COMPONENT_ID)) {
                fieldResult.setComponentId(context.deserialize(jsonObject.get(FIELD_COMPONENT_ID), Integer.class));
            }
            if (jsonObject.has(TASK_FORM_ID)) {
                fieldResult.setTaskFormId(context.deserialize(jsonObject.get(TASK_FORM_ID), Integer.class));
            }
            if (jsonObject.has("user_id")) {
                fieldResult.setUserId(context.deserialize(jsonObject.get("user_id"), Integer.class));
            }
            if (jsonObject.has("frontend_event_id")) {
                fieldResult.setFrontendEventId(context.deserialize(jsonObject.get("frontend_event_id"), Integer.class));
            }
            if (jsonObject.has("campaign_id")) {
                fieldResult.setCampaignId(context.deserialize(jsonObject.get("campaign_id"), Integer.class));
            }
            if (jsonObject.has("created_at")) {
                fieldResult.setCreatedAt(context.deserialize(jsonObject.get("created_at"), Long.class));
            }
            if (jsonObject.has("token")) {
                fieldResult.setToken(context.deserialize(jsonObject.get("token"), String.class));
            }
            // The id key is read as a String, unlike field_result_id and the other numeric ids, so
            // its conversion depends on the String adapter in the caller's Gson.
            if (jsonObject.has("id")) {
                fieldResult.setId(context.deserialize(jsonObject.get("id"), String.class));
            }
            if (jsonObject.has(NAME)) {
                fieldResult.setName(context.deserialize(jsonObject.get(NAME), String.class));
            }
            if (jsonObject.has("task_status_id")) {
                fieldResult.setTaskStatusId(context.deserialize(jsonObject.get("task_status_id"), Integer.class));
            }
            if (jsonObject.has("reported")) {
                fieldResult.setReported(context.deserialize(jsonObject.get("reported"), Boolean.class));
            }
            if (jsonObject.has(HIDDEN)) {
                fieldResult.setHidden(context.deserialize(jsonObject.get(HIDDEN), Boolean.class));
            }
            if (jsonObject.has(WITH_IMAGES)) {
                fieldResult.setWithImages(context.deserialize(jsonObject.get(WITH_IMAGES), Boolean.class));
            }

            if (jsonObject.has(IBAN)) {
                fieldResult.setIban(context.deserialize(jsonObject.get(IBAN), Boolean.class));
            }


            if (jsonObject.has(OBJECT_RELATED)) {
                fieldResult.setObjectRelated(context.deserialize(jsonObject.get(OBJECT_RELATED), String.class));
            }

            if (jsonObject.has(DISPLAY)) {
                fieldResult.setDisplay(context.deserialize(jsonObject.get(DISPLAY), String.class));
            }

            // The result key holds either one value or a list. A primitive sets the single result
            // string, for example "Yes". An array sets resultOptions, for example ["a","b"]. A
            // JSON object or JSON null matches neither branch and leaves both unset.
            if (jsonObject.has(RESULT)) {
                JsonElement elementResult = jsonObject.get(RESULT);

                if (elementResult.isJsonPrimitive()) {
                    fieldResult.setResult(context.deserialize(jsonObject.get(RESULT), String.class));
                } else if (elementResult.isJsonArray()) {

                    fieldResult.setResultOptions(context.deserialize(jsonObject.get(RESULT), new TypeToken<List<String>>() {
                    }.getType()));
                }

            }

            return fieldResult;
        }
    };


    /**
     * Wraps each plain string in a FieldOption holding it as the value, keeping input order; an
     * empty list gives an empty list.
     */
    private static List<FieldOption> parseFieldOptions(List<String> options) {
        List<FieldOption> fieldWithImages = new ArrayList<>();

        for (String option : options) {
            FieldOption fieldOption = new FieldOption();
            fieldOption.setValue(option);
            fieldWithImages.add(fieldOption);
        }
        return fieldWithImages;
    }
}
