/*
 * Converts Route objects to and from JSON with Gson. RouteDeserializer reads each known key only
 * when it is present, leaving Route's own defaults for absent keys. It relies on the calling
 * GsonBuilder for how scalars, fields and addresses are read, and parseRoute and parseRoutesList
 * supply those adapters. For output, routeToJSON writes a full route through RouteSerializer,
 * which folds the three task forms into one "forms" array, while routeStatusHistoryToJSON writes
 * only the status history id and status id. Each public method builds its own Gson instance, so no
 * parser state is shared between calls.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.TaskForm;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RoutesGsonParser {

    /**
     * Key names shared by reading and writing; for each scalar value RouteDeserializer reads the
     * same key that RouteSerializer writes, so renaming a constant changes both directions at
     * once.
     */
    private static final String LOG_TAG = "RoutesGsonParser", ROUTE_STATUS_HISTORY_ID = "route_status_history_id",
            ROUTE_TYPE = "route_type", ROUTE_TYPE_ID = "route_type_id", DAY_DEFAULT = "day_default",
            SELECTED = "selected", ASSIGN_TYPE = "assign_type", USER_OWNER_ID = "user_owner_id",
            ACTIVE = "active", POSITION = "position", USER_ID = "user_id", DATE = "date",
            ADDRESSES = "addresses", TASK_COUNT_CLOSED = "task_count_closed", TASK_COUNT_SYNCHRO = "task_count_sincro",
            TASK_COUNT_IN_PROGRESS = "task_count_inprogress", TASK_COUNT_GOING = "task_count_going",
            TASK_COUNT_REPORTED = "task_count_reported", TASK_COUNT_TODO = "task_count_todo",
            TASK_COUNT = "task_count", FIELDS = "fields", START_TASk_FORM = "start_task_form",
            END_TASk_FORM = "end_task_form", MAIN_TASK_FORM = "main_task_form", MONTH_DEFAULT = "month_default",
            FORMS = "forms";

    public static final String ROUTE_ID = "route_id", ROUTE_NAME = "route_name", TASK_FORM_ID = "task_form_id";

    /**
     * EMPTY CONSTRUCTOR
     */
    private RoutesGsonParser() {
    }

    /**
     * Static instance registered by parseRoute and parseRoutesList. Each context.deserialize call
     * goes back through the Gson instance that invoked this deserializer, so the Integer, Long,
     * String and Boolean adapters registered there decide how each value is converted; this code
     * only checks which keys are present.
     */
    public static JsonDeserializer<Route> RouteDeserializer = new JsonDeserializer<Route>() {
        @Override
        public Route deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is not an object, such
            // as a bare string or array, so every route entry must be a JSON object.
            JsonObject jsonObject = json.getAsJsonObject();
            Route route = new Route();

            // has() is also true for a key whose value is JSON null, so such keys still reach the
            // registered adapters instead of being skipped.
            if (jsonObject.has(ROUTE_ID)) {
                route.setRouteId(context.<Long>deserialize(jsonObject.get(ROUTE_ID), Long.class));
            }

            if (jsonObject.has(ROUTE_STATUS_HISTORY_ID)) {
                route.setRouteStatusHistoryId(context.<Long>deserialize(jsonObject.get(ROUTE_STATUS_HISTORY_ID), Long.class));
            }

            if (jsonObject.has("status_id")) {
                route.setStatusId(context.<Integer>deserialize(jsonObject.get("status_id"), Integer.class));
            }

            if (jsonObject.has(ROUTE_TYPE_ID)) {
                route.setTypeId(context.<Integer>deserialize(jsonObject.get(ROUTE_TYPE_ID), Integer.class));
            }

            if (jsonObject.has(ROUTE_TYPE)) {
                route.setType(context.<String>deserialize(jsonObject.get(ROUTE_TYPE), String.class));
            }

            if (jsonObject.has("id")) {
                route.setId(context.<String>deserialize(jsonObject.get("id"), String.class));
            }

            if (jsonObject.has("name")) {
                route.setName(context.<String>deserialize(jsonObject.get("name"), String.class));
            }

            if (jsonObject.has("user_name")) {
                route.setUserName(context.<String>deserialize(jsonObject.get("user_name"), String.class));
            }

            if (jsonObject.has("token")) {
                route.setToken(context.<String>deserialize(jsonObject.get("token"), String.class));
            }

            if (jsonObject.has(DAY_DEFAULT)) {
                route.setDefaultDay(context.<String>deserialize(jsonObject.get(DAY_DEFAULT), String.class));
            }

            if (jsonObject.has(MONTH_DEFAULT)) {
                route.setDefaultMonth(context.<String>deserialize(jsonObject.get(MONTH_DEFAULT), String.class));
            }

            if (jsonObject.has(ASSIGN_TYPE)) {
                route.setAssignType(context.<String>deserialize(jsonObject.get(ASSIGN_TYPE), String.class));
            }

            if (jsonObject.has(ACTIVE)) {
                route.setActive(context.<Boolean>deserialize(jsonObject.get(ACTIVE), Boolean.class));
            }

            if (jsonObject.has(USER_OWNER_ID)) {
                route.setOwnerId(context.<Integer>deserialize(jsonObject.get(USER_OWNER_ID), Integer.class));
            }

            // task_form_id and, further down, fields are stored in the Route's existing task form
            // object rather than a new one, so a freshly constructed Route must already hold a
            // non-null task form.
            if (jsonObject.has(TASK_FORM_ID)) {
                route.getTaskForm().setTaskFormId(context.<Integer>deserialize(jsonObject.get(TASK_FORM_ID), Integer.class));
            }

            if (jsonObject.has(USER_ID)) {
                route.setUserId(context.<Integer>deserialize(jsonObject.get(USER_ID), Integer.class));
            }

            // isJsonNull is tested first because getAsString on JsonNull, or on an object or
            // array, throws UnsupportedOperationException. Example: "position": null, "" or "null"
            // each give Integer.MAX_VALUE, and "position": 4 goes through the Integer adapter and
            // gives 4. The "null" match is case-sensitive, so "NULL" is passed on to the Integer
            // adapter.
            if (jsonObject.has(POSITION)) {
                // Missing or empty positions sort last
                if (jsonObject.get(POSITION).isJsonNull() || jsonObject.get(POSITION).getAsString().isEmpty() || jsonObject.get(POSITION).getAsString().equals("null"))
                    route.setPosition(Integer.MAX_VALUE);
                else
                    route.setPosition(context.<Integer>deserialize(jsonObject.get(POSITION), Integer.class));
            }

            if (jsonObject.has(DATE)) {
                route.setDate(context.<Long>deserialize(jsonObject.get(DATE), Long.class));
            }

            if (jsonObject.has(TASK_COUNT)) {
                route.setTasksCount(context.<Integer>deserialize(jsonObject.get(TASK_COUNT), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_TODO)) {
                route.setTasksCountTodo(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_TODO), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_GOING)) {
                route.setTasksCountGoing(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_GOING), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_IN_PROGRESS)) {
                route.setTasksCountInProgress(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_IN_PROGRESS), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_REPORTED)) {
                route.setTasksCountReported(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_REPORTED), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_CLOSED)) {
                route.setTasksCountClosed(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_CLOSED), Integer.class));
            }

            if (jsonObject.has(TASK_COUNT_SYNCHRO)) {
                route.setTasksCountSynchro(context.<Integer>deserialize(jsonObject.get(TASK_COUNT_SYNCHRO), Integer.class));
            }

            if (jsonObject.has(SELECTED)) {
                route.setSelected(context.<Boolean>deserialize(jsonObject.get(SELECTED), Boolean.class));
            }

            // The TypeToken keeps the List<Address> element type so Gson builds Address objects.
            // Which Address adapter applies depends on the caller: parseRoutesList registers
            // ClientsGsonParser.AddressDeserializer, and parseRoute registers none, so there
            // Gson's reflective mapping is used.
            if (jsonObject.has(ADDRESSES)) {
                route.setAddresses(context.<List<Address>>deserialize(jsonObject.get(ADDRESSES), new TypeToken<List<Address>>() {
                }.getType()));
            }

            // Each Field element goes through FieldGsonParser.FieldDeserializer, which both parse
            // methods register.
            if (jsonObject.has(FIELDS)) {
                route.getTaskForm().setFields(context.<List<Field>>deserialize(jsonObject.get(FIELDS), new TypeToken<List<Field>>() {
                }.getType()));
            }

            if (jsonObject.has("comments")) {
                route.setComments(context.<String>deserialize(jsonObject.get("comments"), String.class));
            }

            // The three task forms are read from three separate keys as whole TaskForm objects;
            // RouteSerializer does not write these keys back and instead puts the forms into a
            // single "forms" array.
            if (jsonObject.has(MAIN_TASK_FORM)) {
                route.setMainTaskForm(context.<TaskForm>deserialize(jsonObject.get(MAIN_TASK_FORM), TaskForm.class));
            }

            if (jsonObject.has(START_TASk_FORM)) {
                route.setStartTaskForm(context.<TaskForm>deserialize(jsonObject.get(START_TASk_FORM), TaskForm.class));
            }

            if (jsonObject.has(END_TASk_FORM)) {
                route.setEndTaskForm(context.<TaskForm>deserialize(jsonObject.get(END_TASk_FORM), TaskForm.class));
            }

            return route;
        }
    };

    /**
     * The builder registers each scalar adapter for both the boxed and the primitive type because
     * Gson looks adapters up by exact type, so registering Integer.class alone would not cover int
     * members of nested objects.
     */
    public static Route parseRoute(String jsonString) {
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Route.class, RouteDeserializer)
                .registerTypeAdapter(Field.class, FieldGsonParser.FieldDeserializer)
                .create().fromJson(jsonString, Route.class);
    }

    /**
     * Gson expects a JSON array here; the TypeToken makes it apply RouteDeserializer to every
     * element, and the returned list holds Route instances under the BrasaRexObject element type.
     * An empty array gives an empty list.
     */
    public static List<BrasaRexObject> parseRoutesList(String jsonString) {
        jsonString = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Route.class, RouteDeserializer)
                .registerTypeAdapter(Field.class, FieldGsonParser.FieldDeserializer)
                .registerTypeAdapter(Address.class, ClientsGsonParser.AddressDeserializer)
                .create().fromJson(jsonString, new TypeToken<List<Route>>() {
                }.getType());

    }

    /**
     * Returns the route in JSON format
     *
     * @param route route to be serialized
     * @return string json
     */
    public static String routeToJSON(Route route) {

        // No Field or Address adapter is registered for writing: RouteSerializer writes neither
        // addresses nor fields, and the TaskForm objects inside "forms" are written by Gson's
        // reflective serialization, with the registered scalar adapters applied to their members.
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Route.class, new RouteSerializer())
                .create().toJson(route);
    }

    /**
     * Only the Boolean adapters are registered, so the two id values written by
     * RouteStatusHistorySerializer use Gson's built-in adapters.
     */
    public static String routeStatusHistoryToJSON(Route route) {
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Route.class, new RouteStatusHistorySerializer())
                .create().toJson(route);
    }

    /**
     * Writes every scalar property of a Route, plus the task forms that qualify, for routeToJSON.
     * Members that serialize to JSON null are dropped from the final text because the builder does
     * not enable serializeNulls, so a route whose comments are null produces no "comments" key.
     */
    private static class RouteSerializer implements JsonSerializer<Route> {

        public RouteSerializer() {
        }

        @Override
        public JsonElement serialize(Route route, Type typeOfT, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            // route_id is left out when it equals 0, so a route with id 0 produces no route_id
            // key; every other scalar key below is added whatever its value.
            if (route.getRouteId() != 0)
                jsonObject.add(ROUTE_ID, context.serialize(route.getRouteId()));
            jsonObject.add(ROUTE_STATUS_HISTORY_ID, context.serialize(route.getRouteStatusHistoryId()));
            jsonObject.add("status_id", context.serialize(route.getStatusId()));
            jsonObject.add(ROUTE_TYPE_ID, context.serialize(route.getTypeId()));
            jsonObject.add(ROUTE_TYPE, context.serialize(route.getType()));
            jsonObject.add("id", context.serialize(route.getId()));
            // Only name and user_name are passed through AppUtils.quitSpecialCharacters before
            // serialization; other strings, such as token and comments, are written as stored.
            jsonObject.add("name", context.serialize(AppUtils.quitSpecialCharacters(route.getName())));
            jsonObject.add("user_name", context.serialize(AppUtils.quitSpecialCharacters(route.getUserName())));
            jsonObject.add("token", context.serialize(route.getToken()));
            jsonObject.add(DAY_DEFAULT, context.serialize(route.getDefaultDay()));
            jsonObject.add(MONTH_DEFAULT, context.serialize(route.getDefaultMonth()));
            jsonObject.add(ASSIGN_TYPE, context.serialize(route.getAssignType()));
            jsonObject.add(USER_OWNER_ID, context.serialize(route.getOwnerId()));
            jsonObject.add(ACTIVE, context.serialize(route.isActive()));
            // The task form id is read from the route's task form object, the same place
            // RouteDeserializer stores it.
            jsonObject.add(TASK_FORM_ID, context.serialize(route.getTaskForm().getTaskFormId()));
            jsonObject.add(USER_ID, context.serialize(route.getUserId()));
            jsonObject.add(POSITION, context.serialize(route.getPosition()));
            jsonObject.add(DATE, context.serialize(route.getDate()));
            jsonObject.add(TASK_COUNT, context.serialize(route.getTasksCount()));
            jsonObject.add(TASK_COUNT_TODO, context.serialize(route.getTasksCountTodo()));
            jsonObject.add(TASK_COUNT_IN_PROGRESS, context.serialize(route.getTasksCountInProgress()));
            jsonObject.add(TASK_COUNT_GOING, context.serialize(route.getTasksCountGoing()));
            jsonObject.add(TASK_COUNT_REPORTED, context.serialize(route.getTasksCountReported()));
            jsonObject.add(TASK_COUNT_CLOSED, context.serialize(route.getTasksCountClosed()));
            jsonObject.add(TASK_COUNT_SYNCHRO, context.serialize(route.getTasksCountSynchro()));
            jsonObject.add(SELECTED, context.serialize(route.isSelected()));
            jsonObject.add("comments", context.serialize(route.getComments()));

            // Forms
            List<TaskForm> forms = new ArrayList<>();

            if (route.getMainTaskForm().getCpObjectId() != 0) {
                forms.add(route.getMainTaskForm());
            }

            if (route.getStartTaskForm().getCpObjectId() != 0) {
                forms.add(route.getStartTaskForm());
            }

            if (route.getEndTaskForm().getCpObjectId() != 0) {
                forms.add(route.getEndTaskForm());
            }

            jsonObject.add(FORMS, context.serialize(forms));

            return jsonObject;
        }
    }

    /**
     * Used only by routeStatusHistoryToJSON; it writes two keys and ignores every other Route
     * property.
     */
    private static class RouteStatusHistorySerializer implements JsonSerializer<Route> {

        @Override
        public JsonElement serialize(Route route, Type typeOfT, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.add(ROUTE_STATUS_HISTORY_ID, context.serialize(route.getRouteStatusHistoryId()));
            jsonObject.add("status_id", context.serialize(route.getStatusId()));

            return jsonObject;
        }
    }
}
