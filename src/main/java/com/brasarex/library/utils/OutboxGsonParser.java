/*
 * Converts outbox data between JSON and the model. The parse methods first pass the raw string
 * through GsonParser.validateJsonString with the expected top-level shape. They then parse it with
 * a Gson that holds the shared scalar adapters and, for outboxes, OutboxObjectDeserializer, which
 * reads each known key only when it is present. Each ...ToJSON method builds a fresh Gson whose
 * OutboxObject serializer writes either the whole outbox or docorder_id plus one field, so callers
 * pick the method for the field they changed. Recipients are always written as five numbered
 * entries through recipientsToJsonArray.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxRecipient;
import com.brasarex.library.model.PortfolioLite;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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

public class OutboxGsonParser {

    private static final String RECIPIENTS = "recipients";

    /**
     * These public key names are shared by the serializers and by the deserializer below, so
     * changing one here changes both the written and the read JSON.
     */
    public static final String OPENED_AT = "opened_at";
    public static final String USER_CC = "user_cc";
    public static final String ORDERDATE = "orderdate";
    public static final String MESSAGE = "message";
    public static final String INNER_NOTES = "inner_notes";
    public static final String EXPIRATION_DATE = "expiration_date";
    private static final String DOCORDER_ID = "docorder_id";
    private static final String CLIENT_NAME = "client_name";
    private static final String CLIENT_ID = "client_id";
    private static final String _ID = "_id";
    public static final String NUM_FILES = "num_files";
    public static final String NUM_OPENED = "num_opened";
    public static final String CONTACT_ID = "contact_id";
    public static final String DOCLINE_ID = "docline_id";
    public static final String ELEMENT_ID = "element_id";
    public static final String PORTFOLIO = "portfolio";
    public static final String TIPO = "tipo";

    /**
     * The private constructor leaves only the static methods for callers.
     */
    private OutboxGsonParser() {
    }

    private static final String LOG_TAG = "OutboxGsonParser";
    public static final String NUM_CLICKS = "num_clicks";
    public static final String SUBJECT = "subject";
    public static final String ERROR_CODE = "error_code";

    /**
     * Parses one outbox. The value returned by validateJsonString with JSON_OBJECT_TYPE is what
     * gets parsed, not the caller's original string.
     */
    public static OutboxObject parseOutboxObject(String stringToConvert) {

        Gson gson;

        stringToConvert = GsonParser.validateJsonString(stringToConvert, GsonParser.JSON_OBJECT_TYPE);

        // Gson matches registered adapters by exact type, so each scalar is registered for both
        // its wrapper class and its primitive TYPE. Without both, fields declared as boolean, long
        // or int would fall back to Gson's defaults. The OutboxObject entry sends every outbox
        // through OutboxObjectDeserializer instead of field reflection.
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, OutboxObjectDeserializer)

                .create();

        return gson.fromJson(stringToConvert, OutboxObject.class);

    }

    /**
     * Uses the same adapter set as parseOutboxObject, but the input is validated as an array and
     * each element goes through OutboxObjectDeserializer.
     */
    public static List<OutboxObject> parseOutboxes(String stringToConvert) {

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
                .registerTypeAdapter(OutboxObject.class, OutboxObjectDeserializer)
                .create();

        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds OutboxObject elements rather than plain maps.
        Type type = new TypeToken<List<OutboxObject>>() {
        }.getType();

        return gson.fromJson(stringToConvert, type);
    }

    /**
     * Builds OutboxItem elements by reflection. Only the String and Long adapters are registered
     * here, so boolean and int fields use Gson's built-in handling.
     */
    public static ArrayList<BrasaRexObject> parseOutboxItems(String outboxJsonString) {

        Gson gson;

        outboxJsonString = GsonParser.validateJsonString(outboxJsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .create();

        Type type = new TypeToken<List<OutboxItem>>() {
        }.getType();

        return gson.fromJson(outboxJsonString, type);
    }

    /**
     * Writes the whole outbox. The OutboxItem registration is what makes the "lines" array,
     * serialized through the context in OutboxObjectSerializer, use OutboxItemSerializer for each
     * item.
     */
    public static String outboxObjectToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxObjectSerializer())
                .registerTypeAdapter(OutboxItem.class, new OutboxItemSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * Sends only the outbox id and its message, for updating that single field.
     */
    public static String outboxMessageToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxMessageSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * This method and the single-field methods after it differ only in which OutboxObject
     * serializer they register and which scalar adapters come with it.
     */
    public static String outboxInternalNotesToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxInternalNotesSerializer())
                .create()
                .toJson(outboxObject);

    }

    public static String outboxExpirationToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxExpirationSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * Unlike its neighbours, this method registers StringTypeAdapter for String instead of the
     * Boolean adapters.
     */
    public static String outboxSubjectToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxSubjectSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * Sends the id with the escaped client name only. outboxClientToJSON below adds the client id
     * as well.
     */
    public static String outboxClientNameToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxClientNameSerializer())
                .create()
                .toJson(outboxObject);

    }

    public static String outboxClientToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxClientSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * Sends the id and the recipients array, which always holds five padded or truncated entries.
     */
    public static String outboxReceiversToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxReceiversSerializer())
                .create()
                .toJson(outboxObject);

    }

    public static String outboxInCopyToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxInCopySerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * Serializes a list of items. Gson picks each element's adapter by its runtime class, so every
     * OutboxItem goes through OutboxItemSerializer.
     */
    public static String addToOutboxItemsToJSON(final List<OutboxItem> outboxItems) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxItem.class, new OutboxItemSerializer())
                .create()
                .toJson(outboxItems);

    }

    /**
     * Sends a single item in the same per-item shape used inside the list form.
     */
    public static String addToOutboxItemToJSON(final OutboxItem outboxItem) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxItem.class, new OutboxItemSerializer())
                .create()
                .toJson(outboxItem);

    }

    /**
     * Sends only the id and the without_prices flag.
     */
    public static String outboxWithoutPricesToJSON(final OutboxObject outboxObject) {

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
                .registerTypeAdapter(OutboxObject.class, new OutboxWithoutPricesSerializer())
                .create()
                .toJson(outboxObject);

    }

    /**
     * JsonSerializer especial para OutboxObject
     */
    private static class OutboxObjectSerializer implements JsonSerializer<OutboxObject> {

        /**
         * Builds the full outbox payload. getClient() must be non-null, because its id and name
         * are read directly. The message and internal notes pass through
         * AppUtils.escapeSpecialCharsAndNewLinesAndQuotes before Gson's own string escaping, while
         * the client name here and the subject are written unescaped. The message is sent under
         * "comments" and the status id under "status", the same keys the deserializer reads.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(OutboxGsonParser.CLIENT_ID, context.serialize(outboxObject.getClient().getId()));
            outboxJsonObject.add(OutboxGsonParser.CLIENT_NAME, context.serialize(outboxObject.getClient().getName()));
            outboxJsonObject.add(OutboxGsonParser.DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(OutboxGsonParser.RECIPIENTS, recipientsToJsonArray(outboxObject, context));
            outboxJsonObject.add(OutboxGsonParser.EXPIRATION_DATE, context.serialize(outboxObject.getExpiration()));
            outboxJsonObject.add("comments", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getMessage())));
            outboxJsonObject.add(OutboxGsonParser.INNER_NOTES, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getInternalNotes())));
            outboxJsonObject.add("status", context.serialize(outboxObject.getStatusId()));
            outboxJsonObject.add(OutboxGsonParser.USER_CC, context.serialize(outboxObject.isInCopy()));
            // Items are serialized through the context, so their shape depends on the OutboxItem
            // adapter registered on the calling Gson.
            outboxJsonObject.add("lines", context.serialize(outboxObject.getItems()));
            outboxJsonObject.add(SUBJECT, context.serialize(outboxObject.getSubject()));
            return outboxJsonObject;

        }
    }

    private static class OutboxMessageSerializer implements JsonSerializer<OutboxObject> {

        /**
         * After the shared escaping, each single quote is replaced by a backslash and a quote, a
         * step the full serializer does not take. For example, the message it's becomes it\'s
         * before Gson writes it.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add("comments", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getMessage()).replace("'", "\\'")));
            return outboxJsonObject;
        }
    }

    private static class OutboxInternalNotesSerializer implements JsonSerializer<OutboxObject> {

        /**
         * Applies the same escaping and quote replacement as OutboxMessageSerializer, here to the
         * internal notes under inner_notes.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(INNER_NOTES, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getInternalNotes()).replace("'", "\\'")));
            return outboxJsonObject;
        }
    }

    private static class OutboxExpirationSerializer implements JsonSerializer<OutboxObject> {

        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(EXPIRATION_DATE, context.serialize(outboxObject.getExpiration()));
            return outboxJsonObject;
        }
    }

    private static class OutboxSubjectSerializer implements JsonSerializer<OutboxObject> {

        /**
         * The subject is written as stored, without the escaping applied to the message and notes.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(SUBJECT, context.serialize(outboxObject.getSubject()));
            return outboxJsonObject;
        }
    }

    private static class OutboxClientNameSerializer implements JsonSerializer<OutboxObject> {

        /**
         * The client name is escaped here, unlike in the full serializer. getClient() must not be
         * null.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(CLIENT_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getClient().getName())));
            return outboxJsonObject;
        }
    }

    private static class OutboxClientSerializer implements JsonSerializer<OutboxObject> {

        /**
         * Writes the client id as is and escapes the client name.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(CLIENT_ID, context.serialize(outboxObject.getClient().getId()));
            outboxJsonObject.add(CLIENT_NAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(outboxObject.getClient().getName())));
            return outboxJsonObject;
        }
    }

    private static class OutboxReceiversSerializer implements JsonSerializer<OutboxObject> {

        /**
         * The recipients array comes from the same helper the full serializer uses, so both
         * produce five entries.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(RECIPIENTS, recipientsToJsonArray(outboxObject, context));
            return outboxJsonObject;
        }
    }

    private static class OutboxInCopySerializer implements JsonSerializer<OutboxObject> {

        /**
         * Only the in-copy flag is sent, under user_cc.
         */
        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(USER_CC, context.serialize(outboxObject.isInCopy()));
            return outboxJsonObject;
        }
    }

    /**
     * Writes the item as "<type>_id", plus its file id when it has one and is not a primary product.
     */
    private static class OutboxItemSerializer implements JsonSerializer<OutboxItem> {

        /**
         * Consider an item of type product with element 42: it yields {"product_id":42}. If the
         * same item is of type document with file id 7, the result is
         * {"document_id":42,"file_id":7}.
         */
        @Override
        public JsonElement serialize(OutboxItem outboxItem, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject itemJsonObject = new JsonObject();
            itemJsonObject.add(outboxItem.getType() + _ID, context.serialize(outboxItem.getElementId()));
            // A file id of zero or below counts as no file. When the file id is positive,
            // getType() must not be null, because equals is called on it.
            if (outboxItem.getFileId() > 0L && !outboxItem.getType().equals("product_primary")) {
                itemJsonObject.add("file_id", context.serialize(outboxItem.getFileId()));
            }
            return itemJsonObject;
        }
    }

    private static class OutboxWithoutPricesSerializer implements JsonSerializer<OutboxObject> {

        @Override
        public JsonElement serialize(OutboxObject outboxObject, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject outboxJsonObject = new JsonObject();
            outboxJsonObject.add(DOCORDER_ID, context.serialize(outboxObject.getId()));
            outboxJsonObject.add(WITHOUT_PRICES, context.serialize(outboxObject.isWithoutPrices()));
            return outboxJsonObject;
        }
    }

    /**
     * Returns five objects, one per padded recipient. Each object holds three keys suffixed with
     * the recipient's 1-based position, so the second entry is {"contact_id2":..., "name2":...,
     * "email2":...}. Names and emails are escaped, and contact ids are written as they are.
     * Padding contacts still produce their three keys, holding a new Contact's values.
     */
    private static JsonArray recipientsToJsonArray(final OutboxObject outboxObject, final JsonSerializationContext context) {

        List<Contact> contacts = outboxRecipientsFill(outboxObject);

        JsonObject contactsJsonObject;
        JsonArray contactsJsonArray = new JsonArray();
        for (int index = 0; index < contacts.size(); index++) {
            Contact contact = contacts.get(index);
            contactsJsonObject = new JsonObject();
            // The index + 1 suffix makes the numbering start at 1, not 0.
            contactsJsonObject.add(CONTACT_ID + (index + 1), context.serialize(contact.getContactId()));
            contactsJsonObject.add("name" + (index + 1), context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contact.getName())));
            contactsJsonObject.add("email" + (index + 1), context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contact.getEmail())));
            contactsJsonArray.add(contactsJsonObject);
        }

        return contactsJsonArray;

    }

    // Always returns five recipients, padding with empty contacts
    private static List<Contact> outboxRecipientsFill(OutboxObject outboxObject) {
        // With three recipients, indexes 0 to 2 copy them and indexes 3 and 4 get a new Contact().
        // With seven recipients, only the first five are kept. getRecipients() must not be null,
        // since size() is called on it.
        List<Contact> filledOutboxRecipients = new ArrayList<>();
        int outboxRecipientsSize = outboxObject.getRecipients().size();
        for (int index = 0; index < 5; index++) {
            if (index >= outboxRecipientsSize){
                filledOutboxRecipients.add(new Contact());
                continue;
            }
            filledOutboxRecipients.add(outboxObject.getRecipients().get(index));
        }
        return filledOutboxRecipients;
    }

    /**
     * JsonDeserializer especial para Outbox
     */
    public static JsonDeserializer<OutboxObject> OutboxObjectDeserializer = new JsonDeserializer<OutboxObject>() {

        // Reads an outbox from JSON. Values are read through the context, so the scalar adapters
        // registered on the calling Gson decide how strings, numbers and booleans are converted.
        @Override
        public OutboxObject deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            // getAsJsonObject requires a JSON object. Gson throws if the element is an array or a
            // primitive.
            JsonObject jsonObject = json.getAsJsonObject();


            // Client fields are collected into a separate ClientObject and attached at the end. As
            // a result, the outbox always gets a client, which is empty when neither client key is
            // present.
            ClientObject clientObject = new ClientObject();
            if (jsonObject.has(CLIENT_ID)) {
                long clientId = context.deserialize(jsonObject.get(CLIENT_ID), Long.class);
                clientObject.setId(clientId);
            }
            if (jsonObject.has(CLIENT_NAME)) {
                String clientName = context.deserialize(jsonObject.get(CLIENT_NAME), String.class);
                clientObject.setName(clientName);
            }

            OutboxObject outboxObject = new OutboxObject();

            // Every key is optional. A missing key leaves that field at whatever OutboxObject's
            // constructor sets.
            if (jsonObject.has(RECIPIENTS)) {
                // The TypeToken keeps the element type, so recipients are built as OutboxRecipient
                // instances.
                List<OutboxRecipient> recipients = context.deserialize(jsonObject.get(RECIPIENTS), new TypeToken<List<OutboxRecipient>>() {
                }.getType());
                outboxObject.setRecipients(recipients);
            }
            if (jsonObject.has(DOCORDER_ID)) {
                // The result is unboxed into a primitive, so a null from the adapter would throw
                // NullPointerException here. The same holds for the other long, int and boolean
                // keys below.
                long id = context.deserialize(jsonObject.get(DOCORDER_ID), Long.class);
                outboxObject.setId(id);
            }
            if (jsonObject.has(EXPIRATION_DATE)) {
                long outboxExpiration = context.deserialize(jsonObject.get(EXPIRATION_DATE), Long.class);
                outboxObject.setExpiration(outboxExpiration);
            }
            // The message is read from "comments", the key the serializers write it to.
            if (jsonObject.has("comments")) {
                String outboxMessage = context.deserialize(jsonObject.get("comments"), String.class);
                outboxObject.setMessage(outboxMessage);
            }
            if (jsonObject.has(INNER_NOTES)) {
                String outboxInternalNotes = context.deserialize(jsonObject.get(INNER_NOTES), String.class);
                outboxObject.setInternalNotes(outboxInternalNotes);
            }
            if (jsonObject.has("status")) {
                int outboxStatusId = context.deserialize(jsonObject.get("status"), Integer.class);
                outboxObject.setStatusId(outboxStatusId);
            }
            if (jsonObject.has(USER_CC)) {
                boolean outboxInCopy = context.deserialize(jsonObject.get(USER_CC), Boolean.class);
                outboxObject.setInCopy(outboxInCopy);
            }
            // task_status_history_id is read here but is never written by any serializer in this
            // class.
            if (jsonObject.has("task_status_history_id")) {
                long taskStatusHistoryId = context.deserialize(jsonObject.get("task_status_history_id"), Long.class);
                outboxObject.setTaskStatusHistoryId(taskStatusHistoryId);
            }
            if (jsonObject.has(NUM_FILES)) {
                int numFiles = context.deserialize(jsonObject.get(NUM_FILES), Integer.class);
                outboxObject.setNumFiles(numFiles);
            }
            // orderdate is stored as the outbox's sent date.
            if (jsonObject.has(ORDERDATE)) {
                long sentDate = context.deserialize(jsonObject.get(ORDERDATE), Long.class);
                outboxObject.setSentDate(sentDate);
            }
            if (jsonObject.has(NUM_OPENED)) {
                int numOpened = context.deserialize(jsonObject.get(NUM_OPENED), Integer.class);
                outboxObject.setNumOpened(numOpened);
            }
            if (jsonObject.has(OPENED_AT)) {
                long openedAt = context.deserialize(jsonObject.get(OPENED_AT), Long.class);
                outboxObject.setOpenedAt(openedAt);
            }

            if (jsonObject.has(SUBJECT)) {
                String outboxSubject = context.deserialize(jsonObject.get(SUBJECT), String.class);
                outboxObject.setSubject(outboxSubject);
            }

            // No adapter is registered for PortfolioLite in this class, so it is built by whatever
            // the calling Gson uses for that type, which is reflection for the parsers here.
            if (jsonObject.has(PORTFOLIO)) {
                PortfolioLite portfolio = context.deserialize(jsonObject.get(PORTFOLIO), PortfolioLite.class);
                outboxObject.setPortfolioLite(portfolio);
            }

            if (jsonObject.has(WITHOUT_PRICES)) {
                boolean withoutPrices = context.deserialize(jsonObject.get(WITHOUT_PRICES), Boolean.class);
                outboxObject.setWithoutPrices(withoutPrices);
            }
            // The client is attached last, after every outbox field has been read.
            outboxObject.setClient(clientObject);
            return outboxObject;
        }
    };

    /**
     * Although declared after its uses, this static final String is a compile-time constant and is
     * inlined where it is used, so its position does not matter.
     */
    public static final String WITHOUT_PRICES = "without_prices";
}
