/*
 * Converts between JSON text and the task models: it parses a TasksList, a single Task, a TaskForm
 * or a list of TaskForms, and turns a Task back into a JSON string. Each public method builds its
 * own Gson with the project's Boolean, Integer, String, Long, Double and Float adapters, plus the
 * nested-type deserializers that payload needs. Incoming strings first pass through
 * GsonParser.validateJsonString, tagged with the expected top-level shape (object or array), and
 * the returned string is what Gson reads. Parsed TasksList and Task objects then get a
 * post-process call. Output goes through the private TaskSerializer, which writes a flat object
 * whose keys come partly from the constants here and partly from literals.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.Field;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TasksList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds only static members, and the private constructor blocks instances, so callers use the
 * class name directly.
 */
public class TasksGsonParser {

    private static final String LOG_TAG = TasksGsonParser.class.getSimpleName();
    /**
     * JSON key names; the public ones can be used by other classes, while the private ones further
     * down serve only the serializer in this class.
     */
    public static final String TASKS = "tasks";
    public static final String TASK_ID = "task_id";
    public static final String TASK_NAME = "task_name";
    public static final String TASK_FORM = "task_form";
    public static final String TASK_FORM_ID = "task_form_id";
    public static final String TASK_FORM_TYPE_ID = "task_form_type_id";
    public static final String TASK_TASKFORMS = "task_taskforms";
    public static final String FORM_ID = "form_id";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String CLIENT_CODE = "client_code";
    public static final String CONTACT_PHONE = "contact_phone";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_EMAIL = "contact_email";
    public static final String CLIENT_PHONE = "client_phone";
    public static final String CLIENT_NAME = "client_name";
    public static final String ADDRESS_NAME = "address_name";
    public static final String REGULAR = "regular";
    public static final String RESPONSES = "responses";
    public static final String MESSAGE = "message";
    public static final String APPLY_TO = "apply_to";
    public static final String INTERNAL_DATA = "internal_data";
    public static final String CONTACT_DNI = "contact_dni";
    public static final String IS_REGULAR = "is_regular";
    public static final String IS_RECURRENT = "is_recurrent";
    public static final String IS_RESTRICTED = "is_restricted";
    public static final String IS_UPDATED = "is_updated";
    public static final String DESCRIPTION = "description";
    public static final String FILE_NAME = "file_name";
    public static final String ADDRESS = "address";
    public static final String PORTFOLIO = "portfolio";
    /**
     * Written only by TaskSerializer, and only when the task's portfolio object id is non-zero.
     */
    private static final String PORTFOLIO_ID = "portfolio_id";
    public static final String ERROR_CODE = "error_code";
    public static final String STATUS_NAME = "status_name";
    public static final String REPORT_NAME = "report_name";
    public static final String IS_PROGRAMMABLE = "is_programmable";
    public static final String NEED_PRINT = "need_print";
    public static final String ACTIVE_RESERVATIONS = "active_reservations";
    public static final String COUNTRY_STATE = "country_state";
    /**
     * The postal code travels under the short key "cp", matching the model's getCp getter.
     */
    public static final String POSTAL_CODE = "cp";
    private static final String CITY = "city";
    private static final String PRIORITY = "priority";
    private static final String POSITION = "position";
    private static final String CULTURE = "culture";
    private static final String GEO = "geoposition";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_ID = "country_id";
    public static final String DEPARTMENT_ID = "department_id";
    public static final String GROUP_NAME = "group_name";
    public static final String ROUTE_ID = "route_id";
    public static final String ROUTE_STATUS_HISTORY_ID = "route_status_history_id";

    private TasksGsonParser() {
        // declares constructor as private
    }

    /**
     * @param jsonString string to parse
     * @return TasksList
     */
    public static TasksList parseTasksList(String jsonString) {
        // The object-type tag tells the validator that a single JSON object is expected here, not
        // an array.
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        // Adapters are registered for both the boxed class and the primitive TYPE because Gson
        // matches adapters by exact type, so an int field would not use an adapter registered only
        // for Integer.class. The FieldResult and OutboxObject deserializers take over wherever
        // those types occur inside the parsed tasks.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .registerTypeAdapter(FieldResult.class, FieldGsonParser.FieldResultDeserializer)
                .registerTypeAdapter(OutboxObject.class, OutboxGsonParser.OutboxObjectDeserializer)
                .create();
        TasksList list;

        list = gson.fromJson(jsonString, TasksList.class);
        // Runs only after Gson has filled every field, so the post-processing works on the parsed
        // data rather than on defaults.
        list.parseTasksListPostProcess();

        return list;
    }

    /**
     * @param jsonString string to parse
     * @return Task
     */
    public static Task parseTask(String jsonString) {
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .registerTypeAdapter(FieldResult.class, FieldGsonParser.FieldResultDeserializer)
                .registerTypeAdapter(OutboxObject.class, OutboxGsonParser.OutboxObjectDeserializer)
                .create();
        Task task;
        task = gson.fromJson(jsonString, Task.class);
        // Same order as for the list: parse first, then let the Task finish its own set-up from
        // the filled fields.
        task.parseTaskPostProcess();
        return task;
    }


    /**
     * @param task task to serialize
     * @return complete json object
     */
    public static String taskToJSON(Task task) {
        // The adapters match the parsing methods, so values go out through the same type adapters
        // that read them. FieldResult and Outbox deserializers are left out because they only
        // affect reading.
        GsonBuilder gsonB = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter());


        //CURRENT COMPATIBLE KEYS FOR TASK OBJECT
        gsonB.registerTypeAdapter(Task.class, new TaskSerializer());

        // Adapters must be registered before create(); the built Gson does not see registrations
        // made on the builder afterwards.
        Gson gson = gsonB.create();

        // Because a Task serializer is registered, only the keys that TaskSerializer writes appear
        // in the output, not every field found by reflection.
        return gson.toJson(task);
    }


    /**
     * @param jsonString string to parse
     * @return Task Form List
     */
    public static List<TaskForm> parseTaskForms(String jsonString) {
        // This validation uses the array tag, since the payload is a top-level list of forms.
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        // Forms carry Field objects, so this Gson registers FieldGsonParser's Field deserializer
        // instead of the FieldResult and Outbox ones used for tasks.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .registerTypeAdapter(Field.class, FieldGsonParser.FieldDeserializer)
                .create();
        List<TaskForm> list = null;

        // The anonymous TypeToken subclass keeps the generic element type. With plain List.class,
        // Gson would not know the elements are TaskForm and would build generic maps.
        Type type = new TypeToken<List<TaskForm>>() {
        }.getType();
        list = gson.fromJson(jsonString, type);

        return list;
    }

    /**
     * @param jsonString string to parse
     * @return TaskForm
     */
    public static TaskForm parseTaskForm(String jsonString) {
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .registerTypeAdapter(Field.class, FieldGsonParser.FieldDeserializer)
                .create();
        TaskForm task = null;

        // Parses one form object with the same adapter set as the list version.
        task = gson.fromJson(jsonString, TaskForm.class);
        return task;
    }


    /**
     * Builds the outgoing Task object by hand, so adding a field to Task changes nothing in the
     * JSON until a line is added here.
     */
    private static class TaskSerializer implements JsonSerializer<Task> {

        public TaskSerializer() {
        }

        @Override
        public JsonElement serialize(Task src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            // the task_id is only sent when it is set
            if (src.getTaskId() != 0)
                json.add(TASK_ID, context.serialize(src.getTaskId()));

            // Unlike task_id, these keys are added unconditionally. A null getter yields a
            // JsonNull entry, which this Gson, built without serializeNulls, drops when writing
            // the text.
            json.add("parent_id", context.serialize(src.getParentId()));
            json.add("token", context.serialize(src.getToken()));
            json.add("date", context.serialize(src.getDate()));
            json.add("date_end", context.serialize(src.getDateEnd()));
            json.add("user_id", context.serialize(src.getUserId()));
            json.add("owner_id", context.serialize(src.getOwnerId()));
            json.add(DEPARTMENT_ID, context.serialize(src.getDepartmentId()));
            json.add("client_id", context.serialize(src.getClientId()));
            json.add("address_id", context.serialize(src.getAddressId()));
            json.add("contact_id", context.serialize(src.getContactId()));
            json.add(ROUTE_ID, context.serialize(src.getRouteId()));
            json.add(ROUTE_STATUS_HISTORY_ID, context.serialize(src.getRouteStatusHistoryId()));
            json.add("status_id", context.serialize(src.getStatusId()));
            // This key, "regular" and "is_updated" are literals that equal the TASK_FORM_ID,
            // REGULAR and IS_UPDATED constants, so renaming those constants does not change these
            // keys.
            json.add("task_form_id", context.serialize(src.getTaskFormId()));
            json.add("regular", context.serialize(src.isRegular()));
            json.add("is_updated", context.serialize(src.isUpdated()));
            json.add(PRIORITY, context.serialize(src.getPriority()));
            json.add("file", context.serialize(src.getFile()));
            json.add(FILE_NAME, context.serialize(src.getFileName()));
            // Free-text fields such as names, addresses, city, state, country and description pass
            // through AppUtils.escapeSpecialCharsAndNewLinesAndQuotes first. Gson's own JSON
            // string escaping is then applied to the returned text as well. Ids, phones, emails
            // and the postal code skip the helper.
            json.add(ADDRESS_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getAddressName())));
            json.add(ADDRESS, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getAddress())));
            json.add(POSTAL_CODE, context.serialize(src.getCp()));
            json.add(CITY, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getCity())));
            json.add(COUNTRY_STATE, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getCountryState())));
            json.add(COUNTRY_ID, context.serialize(src.getCountryId()));
            json.add(COUNTRY_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getCountryName())));
            // The geoposition value is written under the key "geoposition" through the private GEO
            // constant.
            json.add(GEO, context.serialize(src.getGeoposition()));
            json.add(POSITION, context.serialize(src.getPosition()));
            json.add(CONTACT_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getContactName())));
            json.add(CONTACT_PHONE, context.serialize(src.getContactPhone()));
            json.add(CONTACT_DNI, context.serialize(src.getContactDni()));
            json.add(CONTACT_EMAIL, context.serialize(src.getContactEmail()));
            json.add(CLIENT_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getClientName())));
            json.add(CAMPAIGN_ID, context.serialize(src.getCampaignId()));
            json.add("id", context.serialize(src.getId()));
            json.add(CULTURE, context.serialize(src.getCulture()));
            json.add(GROUP_NAME, context.serialize(src.getGroupName()));
            json.add("name", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getName())));
            json.add(DESCRIPTION, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(src.getDescription())));
            // getPortfolioLite() is dereferenced without a null check, so the task must always
            // carry that object. An id of 0L counts as no portfolio: for example, an id of 0
            // leaves portfolio_id out, while an id of 42 writes "portfolio_id": 42.
            if (src.getPortfolioLite().getCpObjectId() != 0L)
                json.add(PORTFOLIO_ID, context.serialize(src.getPortfolioLite().getCpObjectId()));

            // The tree is returned as is; Gson turns it into text in the toJson call of
            // taskToJSON.
            return json;
        }
    }


}
