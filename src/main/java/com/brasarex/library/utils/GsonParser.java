package com.brasarex.library.utils;

/**
 * Class providing constants for GSON parsing from/to Java Objects
 * Not instantiable
 */
@SuppressWarnings("WeakerAccess")
public final class GsonParser {
    //<editor-fold desc="Private constants">
    /**
     * TAG for logging purposes
     */
    private static final String LOG_TAG = "GsonParser";
    /**
     * Value to represent an empty Json List
     */
    private static final String EMPTY_JSON_LIST_TYPE_ARRAY = "[]";
    /**
     * An associative list is a JSON object keyed by code, so its empty form is braces, the same
     * text as an empty object.
     */
    private static final String EMPTY_JSON_LIST_TYPE_ASSOCIATIVE = "{}";
    /**
     * Value to represent an empty Json Object
     */
    private static final String EMPTY_JSON_OBJECT_TYPE = "{}";
    /**
     * Values to represent the structure of a Json to create
     * #JSON_LIST_TYPE_ARRAY to represent a list in form of Array [{"example1":1}, {"example2":"2"}]
     * #JSON_LIST_TYPE_ASSOCIATIVE  as a list in an associative way {"code1":{"example1":1, other_data:"1_1"}, "code2":{"example2":"2", other_data:"2_1"}}
     * #JSON_OBJECT_TYPE in the form of an Object {"example":"example1"}
     */
    public static final int JSON_LIST_TYPE_ARRAY = 1;
    /**
     * These values are switch labels in validateJsonString and must stay distinct; any other value
     * falls back to the associative empty form.
     */
    public static final int JSON_LIST_TYPE_ASSOCIATIVE = 0;
    public static final int JSON_OBJECT_TYPE = 2;

    //</editor-fold>

    //<editor-fold desc="Json fields">

    /**
     * Json field names
     */

    public static final String ID = "id";
    public static final String OWNER_ID = "owner_id";
    public static final String NAME = "name";
    public static final String VALUES = "values";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String TOKEN = "token";
    public static final String GROUP_ID = "group_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String COMMENTS = "comments";
    public static final String LINES = "lines";
    public static final String NUM_VIEWS = "num_views";
    public static final String STATUS = "status";
    public static final String TASK_STATUS_HISTORY_ID = "task_status_history_id";
    public static final String STATUS_ID = "status_id";
    public static final String DOCORDER = "docorder";
    public static final String DATE = "date";
    public static final String PARENT_ID = "parent_id";
    public static final String DATE_END = "date_end";
    public static final String TYPE_ID = "type_id";
    public static final String FILE = "file";
    public static final String FILE_ID = "file_id";
    public static final String PHOTO = "photo";
    public static final String CLIENT_ID = "client_id";
    public static final String ADDRESS_ID = "address_id";
    public static final String ALIAS = "alias";
    public static final String CONTACT_ID = "contact_id";
    public static final String PRICELIST_ID = "pricelist_id";
    public static final String SYMBOL_LEFT = "symbol_left";
    public static final String SYMBOL_RIGHT = "symbol_right";
    public static final String EMAIL = "email";
    public static final String NAN = "NaN";

    //</editor-fold>

    //<editor-fold desc="Logic">

    /**
     * Validates emptiness in the passed string of a Json, returning if necessary a valid predetermined empty String
     * If is rightly formed (not empty content and/or null String), returns the same passed string
     * It is necessary to add this constant when string empty is not formed correctly to avoid errors in parsing Json
     *
     * @return validated Json to parse
     */
    public static String validateJsonString(String jsonData, int jsonParseType) {
        // The starting value is also the result for an unknown parse type, e.g.
        // validateJsonString("", 7) returns "{}".
        String jsontoValidate = EMPTY_JSON_LIST_TYPE_ASSOCIATIVE;
        // Trimmed text that is empty or the word null in any case, e.g. "  NULL ", is replaced.
        // jsonData must be non-null, since trim is called on it.
        if (jsonData.trim().isEmpty()||jsonData.trim().equalsIgnoreCase(NULL)) {
            LogCp.w(LOG_TAG, "Invalid JSON String");
            switch (jsonParseType){
                // E.g. " null" with JSON_LIST_TYPE_ARRAY gives "[]".
                case JSON_LIST_TYPE_ARRAY:
                    jsontoValidate=EMPTY_JSON_LIST_TYPE_ARRAY;
                    break;
                case JSON_LIST_TYPE_ASSOCIATIVE:
                    jsontoValidate=EMPTY_JSON_LIST_TYPE_ASSOCIATIVE;
                    break;
                case JSON_OBJECT_TYPE:
                    jsontoValidate=EMPTY_JSON_OBJECT_TYPE;
                    break;
            }

        } else {
            // Other input is returned as passed, untrimmed, with no check that it is well-formed
            // JSON.
            jsontoValidate = jsonData;
        }
        return jsontoValidate;
    }

    /**
     * String to represents the value passed as null parenthesis
     */
    public static final String NULL_PARENTHESIS = "(null)";
    /**
     * String to represents the value passed as null string
     */
    public static final String NULL = "null";

    /**
     * Private constructor for non instantiable class
     */
    private GsonParser() {

    }

    //</editor-fold>

}
