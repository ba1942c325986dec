/*
 * Converts JSON text from the server into client, address and contact model objects, and turns
 * addresses, contacts, selected client types and user groups back into JSON. Each public method
 * builds its own Gson, registering the shared scalar adapters plus the custom deserializer or
 * serializer its target type needs. Nested objects reached through context.deserialize are handled
 * by the adapters of the Gson that started the parse. The list parsers take a responseType: 0
 * reads a JSON object whose values are the items, and 1 reads a JSON array. The serializers
 * flatten nested title, role, language, department, country and zone objects into flat keys and
 * write booleans as 1 or 0.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.Address;
import com.brasarex.library.model.AddressZone;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.Campaign;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ContactRole;
import com.brasarex.library.model.ContactTitle;
import com.brasarex.library.model.Country;
import com.brasarex.library.model.Department;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskFormList;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.model.Warehouse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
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
 * Holds only static members: key constants, three lambda deserializers stored in static fields,
 * two serializer classes that carry a client id, and the parse and to-JSON entry points that wire
 * them into Gson instances.
 */
public class ClientsGsonParser {

    /**
     * Tag passed to LogCp when a geoposition string cannot be split into a latitude and a
     * longitude in AddressDeserializer.
     */
    private static final String LOG_TAG = "ClientsGsonParser";

    /**
     * The private constructor means no instance is ever created, and every method is called
     * statically.
     */
    private ClientsGsonParser() {
    }

    /**
     * Each constant below holds a literal JSON key. The deserializers look fields up by these keys
     * and the serializers write them, so changing a value changes both what is read and what is
     * sent. Some keys are public and some private; the private ones are only used inside this
     * class.
     */
    public static final String TELEFONO = "telefono";
    private static final String FAX = "fax";
    private static final String TLF = "telefon1";
    private static final String TLF2 = "telefon2";
    private static final String CIF = "cif";
    private static final String RAZON = "razon";
    private static final String WEB = "web";
    private static final String CARGO = "cargo";
    private static final String CONDITIONS = "conditions";
    private static final String SCORE = "score";
    private static final String ORDERS_MIN_IMPORT = "orders_min_import";
    private static final String CURRENT_RISK = "current_risk";
    private static final String AVAILABLE_CREDIT = "available_credit";
    private static final String TOTAL_CREDIT = "total_credit";
    private static final String DISCOUNT_PERCENT = "discount_percent";
    private static final String LANGUAGE = "language";
    private static final String DEFAULT_PRICE_LIST_ID = "default_pricelist_id";
    private static final String DEFAULT_CATALOG_PRICE_LIST = "default_catalog_pricelist";
    private static final String DISCOUNTLIST_NAME = "discountlist_name";
    private static final String PARENT = "parent";
    private static final String PAYMENT_METHODS = "payment_methods";
    private static final String PAYMENT_CHANGE = "payment_change";
    private static final String PRICELIST_NAME = "pricelist_name";
    private static final String ROUTES = "routes";
    private static final String SPECIAL_PRICES = "special_prices";
    private static final String DEPARTMENT_NAME = "department_name";
    private static final String GROUPS = "groups";
    private static final String DNI = "dni";
    private static final String MOBILE = "mobile";
    private static final String SKYPE = "skype";
    public static final String IS_DEFAULT = "is_default";
    private static final String ADDRESS = "address";
    private static final String CONTACT = "contact";
    private static final String ACTIVE_RESERVATIONS = "active_reservations";
    private static final String POINTS = "points";
    private static final String DECODED_BANK_DATA = "decoded_bank_data";

    private static final String ACTIVE = "active";

    //-----------------------------
    //ADDRESS
    private static final String CP = "cp";
    private static final String NUM = "num";
    private static final String FLOOR_LEVEL = "floor_level";
    private static final String MOBILE_PHONE = "mobile_phone";
    private static final String IS_CHECKED = "is_checked";
    private static final String IS_BILLING_ADDRESS = "is_billing_address";
    private static final String IS_SEND_ADDRESS = "is_send_address";
    private static final String GEOPOSITION = "geoposition";
    private static final String CITY = "city";
    private static final String COUNTRY_ID = "country_id";
    private static final String COUNTRY = "country";
    private static final String REGION = "region";
    private static final String STATE = "state";
    private static final String PHONE_EXT = "phone_ext";
    private static final String VISIT_HOUR_START = "visit_hour_start";
    private static final String VISIT_HOUR_END = "visit_hour_end";
    private static final String ZONE_ID = "zone_id";
    private static final String ZONE_NAME = "zone_name";

    //CONTACT
    public static final String IS_CURRENT = "is_current";
    /**
     * Read as a Long by ContactDeserializer and written back unchanged by ContactSerializer, so
     * whatever numeric form the server sends is kept on the round trip.
     */
    public static final String BIRTH_DATE = "birth_date";
    public static final String IS_BILLING_CONTACT = "is_billing_contact";
    public static final String IS_ADMIN_CONTACT = "is_admin_contact";
    private static final String IS_TECHNICAL_CONTACT = "is_technical_contact";
    private static final String IS_SALES_CONTACT = "is_sales_contact";
    private static final String TITLE = "title";
    private static final String SURNAME = "surname";

    public static final String CLIENT_NAME = "client_name";
    /**
     * In selectedClientTypesToJson this key carries the id of a selected ClientTypeValue, not the
     * id of the ClientType that owns it.
     */
    public static final String CLIENT_TYPE_ID = "client_type_id";
    public static final String CLIENT_TYPE_GROUP_ID = "client_type_group_id";
    /**
     * Written per selected client type value next to CLIENT_TYPE_ID and client_id; it is never
     * read in this class.
     */
    private static final String LEVEL = "level";

    public static final String CLIENT_CONTACT_DEPARTMENT_ID = "client_contact_department_id";

    public static final String USER_GROUP_ID = "user_group_id";
    public static final String PAYMENT_METHOD_ID = "payment_method_id";

    /**
     * Id key for contacts. A missing key leaves the contact id at 0, which parseContact and the
     * client deserializer treat as no contact.
     */
    public static final String CLIENT_CONTACT_ID = "client_contact_id";
    public static final String CLIENT_CONTACT_TITLE_ID = "client_contact_title_id";
    public static final String PHONE = "phone";
    public static final String CONTACTO = "contacto";
    public static final String CAMPAIGNS = "campaigns";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String START_AT = "start_at";
    public static final String END_AT = "end_at";
    public static final String LANGUAGE_ID = "language_id";
    public static final String CLIENT_CONTACT_ROLE_ID = "client_contact_role_id";
    /**
     * Role name and role id are read into a ContactRole and written back from it, so a contact
     * always carries both keys on output.
     */
    private static final String ROLE = "role";
    private static final String ROLE_ID = "role_id";
    public static final String GROUP_ID = "group_id";
    public static final String SWIFT_BIC = "swift_bic";
    public static final String BANK_DATA_ID = "bank_data_id";
    /**
     * Id key for addresses, both when reading and when writing. It is written only for ids other
     * than 0, so a new address is sent without it.
     */
    private static final String CLIENT_ADDRESS_ID = "client_address_id";
    private static final String TASK_TASKFORMS = "task_taskforms";

    private static final String WAREHOUSES = "warehouses";

    //--------------------------------

    private static final String CODE = "code";

    /**
     * Read as an Integer into the contact and written back by ContactSerializer without any check
     * for 0.
     */
    private static final String OWNER_ID = "owner_id";

    /**
     * Client forms arrive as a flat array of TaskForm under this key and are regrouped into one
     * TaskFormList per form.
     */
    private static final String FORMS = "forms";

    /**
     * Client type definitions embedded in a client object. They are read with the
     * list-of-ClientType token and later filtered by selectedClientTypesToJson.
     */
    private static final String LIST_TYPES = "list_types";

    /**
     * Parses a client listing into BrasaRexObject items that are ClientObject instances built by
     * ClientDeserializer. responseType picks the outer shape: 0 for an object keyed by some id, 1
     * for a plain array. Any other value skips both branches and returns the empty list created at
     * the start.
     */
    public static ArrayList<BrasaRexObject> parseClients(String clientsJson,
                                                              int responseType) {
        ArrayList<BrasaRexObject> clientsList = new ArrayList<>();
        // The raw text goes through GsonParser.validateJsonString with the same responseType
        // before Gson sees it; the parse below uses only the validated string.
        String validatedJson = GsonParser.validateJsonString(clientsJson, responseType);
        // Gson matches registered adapters by exact type, so both the boxed and primitive classes
        // of Boolean, Integer, Long and Double are registered. Address and Contact get their own
        // deserializers here because ClientDeserializer parses the nested address and contact
        // through context.deserialize, which routes back into this Gson.
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Double.class,
                        new DoubleTypeAdapter())
                .registerTypeAdapter(double.class,
                        new DoubleTypeAdapter())
                .registerTypeAdapter(
                        ClientObject.class,
                        ClientDeserializer)
                .registerTypeAdapter(
                        Address.class,
                        AddressDeserializer)
                .registerTypeAdapter(
                        Contact.class,
                        ContactDeserializer).create();

        // Convert from JSON to Java model
        if (responseType == 0) {
            // For responseType 0 the top level is an object whose values are clients, for example
            // {"12": {...}, "15": {...}}. The keys are discarded and only the values are kept.
            Map<String, ClientObject> map = gson.fromJson(
                    validatedJson,
                    new TypeToken<Map<String, ClientObject>>() {
                    }.getType()
            );

            // Values are appended in the order the map yields them; each one was already built by
            // ClientDeserializer.
            for (Map.Entry<String, ClientObject> client : map.entrySet()) {
                clientsList.add(client.getValue());
            }
        } else if (responseType == 1) {
            // For responseType 1 the whole list produced by Gson replaces the empty list. The
            // declared ClientObject element type is what sends every element through
            // ClientDeserializer.
            clientsList = gson.fromJson(
                    validatedJson,
                    new TypeToken<List<ClientObject>>() {
                    }.getType()
            );
        }
        // Returns the map values, the array Gson built, or the untouched empty list when
        // responseType is neither 0 nor 1.
        return clientsList;
    }

    /**
     * Builds a ClientObject field by field from a JSON object. Each key is optional: a missing key
     * leaves the ClientObject default in place. Scalars go through context.deserialize, so the
     * registered Boolean, Integer, Long, Double and String adapters decide how loose values such
     * as strings holding numbers are read. Nested lists and the main address and contact are
     * delegated to whatever adapters the calling Gson has for those types.
     */
    private static final JsonDeserializer<ClientObject> ClientDeserializer =
            (json, typeOfT, context) -> {
                JsonObject jsonObject =
                        json.getAsJsonObject();
                // deserialize object
                long id = 0;
                // The id starts at 0 and is replaced only when client_id is present, so a client
                // object without the key still yields a ClientObject with id 0.
                if (jsonObject.has("client_id")) {
                    id =
                            context.deserialize(jsonObject.get("client_id"),
                                    Long.class);
                }
                ClientObject client = new ClientObject();
                client.setId(id);
                if (jsonObject.has("name")) {
                    client.setName(context.deserialize(jsonObject.get("name"),
                            String.class));
                }
                if (jsonObject.has("token")) {
                    client.setToken(context.deserialize(jsonObject.get("token"),
                            String.class));
                }
                if (jsonObject.has("alias")) {
                    client.setAlias(context.deserialize(jsonObject.get("alias"),
                            String.class));
                }
                if (jsonObject.has(ACTIVE)) {
                    client.setActive(context.deserialize(jsonObject.get(ACTIVE), Boolean.class));
                }
                if (jsonObject.has(CODE)) {
                    client.setCode(context.deserialize(jsonObject.get(CODE), String.class));
                }
                if (jsonObject.has("email")) {
                    client.setEmail(context.deserialize(jsonObject.get("email"),
                            String.class));
                }
                if (jsonObject.has(CIF)) {
                    client.setCif(context.deserialize(jsonObject.get(CIF),
                            String.class));
                }
                if (jsonObject.has("comments")) {
                    client.setComments(context.deserialize(jsonObject.get("comments"),
                            String.class));
                }
                if (jsonObject.has(LANGUAGE)) {
                    client.setLanguage(context.deserialize(jsonObject.get(LANGUAGE),
                            String.class));
                }
                if (jsonObject.has(TLF)) {
                    client.setTlf(context.deserialize(jsonObject.get(TLF),
                            String.class));
                }
                if (jsonObject.has(TLF2)) {
                    client.setTlf2(context.deserialize(jsonObject.get(TLF2),
                            String.class));
                }
                if (jsonObject.has("file_id")) {
                    client.setFileId(context.deserialize(jsonObject.get("file_id"),
                            Long.class));
                }
                if (jsonObject.has("photo")) {
                    client.setPhoto(context.deserialize(jsonObject.get("photo"),
                            String.class));
                }
                // The default price list id and its name are written into the object returned by
                // client.getPriceList() rather than into fields of the client itself. The two keys
                // fill the same price list object independently.
                if (jsonObject.has(DEFAULT_PRICE_LIST_ID)) {
                    client.getPriceList().setPriceListId(context.deserialize(jsonObject.get(DEFAULT_PRICE_LIST_ID),
                            Long.class));
                }
                if (jsonObject.has(DEFAULT_CATALOG_PRICE_LIST)) {
                    client.setDefaultCatalogPriceListId(
                            context.deserialize(jsonObject.get(DEFAULT_CATALOG_PRICE_LIST),
                                    Integer.class));
                }
                // Score has an explicit fallback: a JSON null, an empty string or the literal text
                // "null" all set -1. Otherwise the value goes through the Integer adapter, so
                // "score": "" gives -1 and "score": 7 gives 7. When the key is absent, setScore is
                // not called at all.
                if (jsonObject.has(SCORE)) {
                    if (!jsonObject.get(SCORE).isJsonNull() && !jsonObject.get(SCORE).getAsString().isEmpty()
                            && !jsonObject.get(SCORE).getAsString().equals(("null"))) {
                        client.setScore(context.deserialize(jsonObject.get(SCORE), Integer.class));
                    } else {
                        client.setScore(-1);
                    }
                }
                if (jsonObject.has(ORDERS_MIN_IMPORT)) {
                    client.setOrdersMinImport(context.deserialize(jsonObject.get(ORDERS_MIN_IMPORT),
                            Double.class));
                }
                if (jsonObject.has(CURRENT_RISK)) {
                    client.setCurrentRisk(context.deserialize(jsonObject.get(CURRENT_RISK),
                            Double.class));
                }
                if (jsonObject.has(AVAILABLE_CREDIT)) {
                    client.setAvailableCredit(context.deserialize(jsonObject.get(AVAILABLE_CREDIT),
                            Double.class));
                }
                if (jsonObject.has(TOTAL_CREDIT)) {
                    client.setTotalCredit(context.deserialize(jsonObject.get(TOTAL_CREDIT),
                            Double.class));
                }
                if (jsonObject.has(LANGUAGE_ID)) {
                    client.setLanguageId(context.deserialize(jsonObject.get(LANGUAGE_ID),
                            Integer.class));
                }
                if (jsonObject.has("parent_id")) {
                    client.setParentId(context.deserialize(jsonObject.get("parent_id"),
                            Long.class));
                }
                if (jsonObject.has(PARENT)) {
                    client.setParent(context.deserialize(jsonObject.get(PARENT),
                            String.class));
                }
                if (jsonObject.has(PAYMENT_METHOD_ID)) {
                    client.setPaymentMethodId(context.deserialize(jsonObject.get(PAYMENT_METHOD_ID),
                            Long.class));
                }
                // Payment methods, client types, user groups, bank data, campaigns, selectable
                // task forms and warehouses are read as whole lists through TypeTokens. Their
                // elements are parsed by reflection unless the calling Gson registers adapters for
                // those element types.
                if (jsonObject.has(PAYMENT_METHODS)) {
                    client.setPaymentMethods(context.deserialize(jsonObject.get(PAYMENT_METHODS),
                            new TypeToken<List<PaymentMethod>>() {
                            }.getType()));
                }
                // The payment_change flag is stored through setEnablePayterms; the JSON key and
                // the setter name differ.
                if (jsonObject.has(PAYMENT_CHANGE)) {
                    client.setEnablePayterms(context.deserialize(jsonObject.get(PAYMENT_CHANGE),
                            Boolean.class));
                }
                if (jsonObject.has(LIST_TYPES)) {
                    client.setClientTypes(context.deserialize(jsonObject.get(LIST_TYPES),
                            new TypeToken<List<ClientType>>() {
                            }.getType()));
                }
                if (jsonObject.has(PRICELIST_NAME)) {
                    client.getPriceList().setName(context.deserialize(jsonObject.get(PRICELIST_NAME),
                            String.class));
                }
                if (jsonObject.has(DISCOUNTLIST_NAME)) {
                    client.setDiscountListName(context.deserialize(jsonObject.get(DISCOUNTLIST_NAME),
                            String.class));
                }
                if (jsonObject.has(CONDITIONS)) {
                    client.setConditionsText(context.deserialize(jsonObject.get(CONDITIONS),
                            String.class));
                }
                if (jsonObject.has(RAZON)) {
                    client.setBusinessName(context.deserialize(jsonObject.get(RAZON),
                            String.class));
                }
                if (jsonObject.has("symbol_left")) {
                    client.setSymbolLeft(context.deserialize(jsonObject.get("symbol_left"),
                            String.class));
                }
                if (jsonObject.has("symbol_right")) {
                    client.setSymbolRight(context.deserialize(jsonObject.get("symbol_right"),
                            String.class));
                }
                if (jsonObject.has("route_id")) {
                    client.setRouteId(context.deserialize(jsonObject.get("route_id"),
                            Long.class));
                }
                if (jsonObject.has("route_name")) {
                    client.setRouteName(context.deserialize(jsonObject.get("route_name"),
                            String.class));
                }
                if (jsonObject.has(SPECIAL_PRICES)) {
                    client.setSpecialPrices(context.deserialize(jsonObject.get(SPECIAL_PRICES),
                            Boolean.class));
                }
                // The web key is stored through setHtml on the client, while AddressDeserializer
                // stores the same key through setWeb.
                if (jsonObject.has(WEB)) {
                    client.setHtml(context.deserialize(jsonObject.get(WEB),
                            String.class));
                }
                if (jsonObject.has(GROUPS)) {
                    client.setGroups(context.deserialize(jsonObject.get(GROUPS),
                            new TypeToken<List<UserGroup>>() {
                            }.getType()));
                }
                if (jsonObject.has(ACTIVE_RESERVATIONS)) {
                    client.setReservation(context.deserialize(jsonObject.get(ACTIVE_RESERVATIONS),
                            Boolean.class));
                }
                if (jsonObject.has(POINTS)) {
                    client.setPoints(context.deserialize(jsonObject.get(POINTS),
                            Double.class));
                }
                if (jsonObject.has(DECODED_BANK_DATA)) {
                    client.setBankData(context.deserialize(jsonObject.get(DECODED_BANK_DATA),
                            new TypeToken<List<BankData>>() {
                            }.getType()));
                }
                if (jsonObject.has(CAMPAIGNS)) {
                    client.setCampaigns(context.deserialize(jsonObject.get(CAMPAIGNS),
                            new TypeToken<List<Campaign>>() {
                            }.getType()));
                }
                // The nested address is parsed with the calling Gson's Address adapter, which is
                // AddressDeserializer in parseClients.
                if (jsonObject.has(ADDRESS)) {
                    Address address = context.deserialize(jsonObject.get(ADDRESS),
                            Address.class);
                    // A null result or an address whose id is 0 clears the main address instead of
                    // keeping an empty Address. For example, "address": {"name": "x"} with no
                    // client_address_id ends as null.
                    if (address == null || address.getAddressId() == 0) {
                        client.setMainAddress(null);
                    } else {
                        client.setMainAddress(address);
                    }
                }
                // Same rule as the address: the nested contact is parsed through the registered
                // Contact adapter, and a null result or contact id 0 leaves the main contact null.
                if (jsonObject.has(CONTACT)) {
                    Contact contact = context.deserialize(jsonObject.get(CONTACT),
                            Contact.class);
                    if (contact == null || contact.getContactId() == 0) {
                        client.setMainContact(null);
                    } else {
                        client.setMainContact(contact);
                    }
                }
                if (jsonObject.has(GROUP_ID)) {
                    client.setGroupId(context.deserialize(jsonObject.get(GROUP_ID),
                            Long.class));
                }
                if (jsonObject.has(DISCOUNT_PERCENT)) {
                    client.setDiscountPercent(context.deserialize(jsonObject.get(DISCOUNT_PERCENT),
                            String.class));
                }
                // Each TaskForm in the forms array is wrapped in its own single-item TaskFormList.
                // Three forms therefore produce three lists of one form each, in array order, and
                // that list of lists replaces the client's task forms.
                if (jsonObject.has(FORMS)) {
                    List<TaskForm> taskForms = context.deserialize(jsonObject.get(FORMS),
                            new TypeToken<List<TaskForm>>() {
                            }.getType());

                    List<TaskFormList> taskFormLists = new ArrayList<>();

                    for (TaskForm taskForm : taskForms) {
                        TaskFormList taskFormList = new TaskFormList();
                        taskFormList.add(taskForm);

                        taskFormLists.add(taskFormList);
                    }

                    client.setTaskForms(taskFormLists);
                }
                // task_taskforms is stored flat as a List<TaskForm>, unlike forms above, which is
                // regrouped per form.
                if (jsonObject.has(TASK_TASKFORMS)) {
                    client.setSelectableTaskForms(context.deserialize(jsonObject.get(TASK_TASKFORMS),
                            new TypeToken<List<TaskForm>>() {
                            }.getType()));
                }
                if (jsonObject.has(WAREHOUSES)) {
                    client.setWarehouses(context.deserialize(jsonObject.get(WAREHOUSES),
                            new TypeToken<List<Warehouse>>() {
                            }.getType()));
                }
                return client;
            };

    /**
     * Parses one client object straight from the given text, without validateJsonString, using
     * only the scalar adapters and ClientDeserializer. The result is returned as Gson produced it,
     * with no id check, unlike parseAddress and parseContact.
     */
    public static ClientObject parseClient(String client) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Double.class,
                        new DoubleTypeAdapter())
                .registerTypeAdapter(double.class,
                        new DoubleTypeAdapter())
                .registerTypeAdapter(
                        ClientObject.class,
                        ClientDeserializer).create();

        // Convert from JSON to Java model
        return gson.fromJson(client,
                ClientObject.class);
    }

    /**
     * Same two-shape contract as parseClients, but for addresses built by AddressDeserializer: 0
     * for an object of addresses, 1 for an array, and any other value returns the empty list.
     */
    public static ArrayList<BrasaRexObject> parseAddresses(String addressesJson,
                                                                int responseType) {
        ArrayList<BrasaRexObject> addressList = new ArrayList<>();
        String validatedJson = GsonParser.validateJsonString(addressesJson, responseType);
        // Double adapters are not registered here; the Double values AddressDeserializer sets come
        // from its own geoposition parsing rather than from context.deserialize.
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(
                        Address.class,
                        AddressDeserializer).create();

        // Convert from JSON to Java model
        if (responseType == 0) {
            // Object form: only the values become addresses, and the keys are dropped.
            Map<String, Address> map = gson.fromJson(
                    validatedJson,
                    new TypeToken<Map<String, Address>>() {
                    }.getType()
            );

            for (Map.Entry<String, Address> address : map.entrySet()) {
                addressList.add(address.getValue());
            }
        } else if (responseType == 1) {
            // Array form: Gson's list replaces the empty list created above.
            addressList = gson.fromJson(
                    validatedJson,
                    new TypeToken<List<Address>>() {
                    }.getType()
            );
        }

        return addressList;
    }

    /**
     * Parses a single address and returns null instead of an Address when Gson yields null or the
     * parsed id is 0. Callers must treat null as no address.
     */
    public static Address parseAddress(String address) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(
                        Address.class,
                        AddressDeserializer).create();


        Address addressObject = gson.fromJson(
                address,
                Address.class
        );
        // An object without client_address_id keeps the 0 set in AddressDeserializer, so it is
        // reported as absent even if other fields were filled.
        if (addressObject == null || addressObject.getAddressId() == 0) {
            return null;
        }
        return addressObject;
    }

    /**
     * Serializes one address for sending. AddressSerializer receives clientId so the output names
     * the owning client, and Route elements are reduced to their ids by AddressRouteSerializer.
     */
    public static String addressToJSON(Address address, long clientId) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Address.class,
                        new AddressSerializer(clientId))
                .registerTypeAdapter(Route.class,
                        new AddressRouteSerializer())
                .create();

        // Only the Address itself and its routes use custom serializers. Other values handed to
        // context.serialize, such as strings and longs, use Gson's defaults or the Boolean
        // adapter.
        return gson.toJson(address);
    }

    /**
     * Contact counterpart of parseAddresses: validateJsonString, then either the values of a JSON
     * object (0) or a JSON array (1). Any other responseType yields the empty list.
     */
    public static ArrayList<BrasaRexObject> parseContacts(String contactsJson,
                                                               int responseType) {
        ArrayList<BrasaRexObject> contactsList = new ArrayList<>();
        String validatedJson = GsonParser.validateJsonString(contactsJson, responseType);
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(
                        Contact.class,
                        ContactDeserializer).create();

        // Convert from JSON to Java model
        if (responseType == 0) {
            // Only map values are kept; each becomes a Contact through ContactDeserializer.
            Map<String, Contact> map = gson.fromJson(
                    validatedJson,
                    new TypeToken<Map<String, Contact>>() {
                    }.getType()
            );

            for (Map.Entry<String, Contact> contact : map.entrySet()) {
                contactsList.add(contact.getValue());
            }
        } else if (responseType == 1) {
            contactsList = gson.fromJson(
                    validatedJson,
                    new TypeToken<List<Contact>>() {
                    }.getType()
            );
        }
        return contactsList;
    }

    /**
     * Builds a Contact from a flat JSON object. Title, role, language and department fields arrive
     * as top-level keys, are gathered into their own small objects and are attached at the end.
     * Those four objects are created and attached even when none of their keys are present, so
     * callers get empty sub-objects rather than nulls.
     */
    private static JsonDeserializer<Contact> ContactDeserializer =
             (json, typeOfT, context) -> {
                JsonObject jsonObject =
                        json.getAsJsonObject();
                // deserialize object
                ContactTitle contactTitle = new ContactTitle();
                // client_contact_title_id and title fill one ContactTitle; each key is optional.
                if (jsonObject.has(CLIENT_CONTACT_TITLE_ID)) {
                    contactTitle.setTitleId(context.deserialize(jsonObject.get(CLIENT_CONTACT_TITLE_ID),
                            Long.class));
                }
                if (jsonObject.has(TITLE)) {
                    contactTitle.setTitle(context.deserialize(jsonObject.get(TITLE),
                            String.class));
                }
                ContactRole contactRole = new ContactRole();
                // role_id and role fill one ContactRole, which ContactSerializer later splits back
                // into the same two keys.
                if (jsonObject.has(ROLE_ID)) {
                    contactRole.setRoleId(context.deserialize(jsonObject.get(ROLE_ID),
                            Long.class));
                }
                if (jsonObject.has(ROLE)) {
                    contactRole.setName(context.deserialize(jsonObject.get(ROLE),
                            String.class));
                }
                // The id defaults to 0 and is passed to the Contact constructor, so a JSON object
                // without client_contact_id gives a contact that parseContact and
                // ClientDeserializer discard.
                long id = 0;
                if (jsonObject.has(CLIENT_CONTACT_ID)) {
                    id =
                            context.deserialize(jsonObject.get(CLIENT_CONTACT_ID),
                                    Long.class);
                }
                Contact contact = new Contact(id);
                if (jsonObject.has("name")) {
                    contact.setName(context.deserialize(jsonObject.get("name"),
                            String.class));
                }
                if (jsonObject.has(SURNAME)) {
                    contact.setSurname(context.deserialize(jsonObject.get(SURNAME),
                            String.class));
                }
                if (jsonObject.has(DNI)) {
                    contact.setDni(context.deserialize(jsonObject.get(DNI),
                            String.class));
                }
                if (jsonObject.has("alias")) {
                    contact.setAlias(context.deserialize(jsonObject.get("alias"),
                            String.class));
                }
                // language_id and language fill a separate Language object, which is attached to
                // the contact only after all other fields are read.
                Language language = new Language();
                if (jsonObject.has(LANGUAGE_ID)) {
                    language.setId(context.deserialize(jsonObject.get(LANGUAGE_ID),
                            Integer.class));
                }
                if (jsonObject.has(LANGUAGE)) {
                    language.setLanguage(context.deserialize(jsonObject.get(LANGUAGE),
                            String.class));
                }
                if (jsonObject.has("email")) {
                    contact.setEmail(context.deserialize(jsonObject.get("email"),
                            String.class));
                }
                if (jsonObject.has(PHONE)) {
                    contact.setPhone(context.deserialize(jsonObject.get(PHONE),
                            String.class));
                }
                if (jsonObject.has(PHONE_EXT)) {
                    contact.setPhoneExtension(context.deserialize(jsonObject.get(PHONE_EXT),
                            String.class));
                }
                // fax is read here and read again further down from the same key; the second read
                // sets the same value.
                if (jsonObject.has(FAX)) {
                    contact.setFax(context.deserialize(jsonObject.get(FAX),
                            String.class));
                }
                if (jsonObject.has("token")) {
                    contact.setToken(context.deserialize(jsonObject.get("token"),
                            String.class));
                }
                if (jsonObject.has("file_id")) {
                    contact.setFileId(context.deserialize(jsonObject.get("file_id"),
                            Long.class));
                }
                if (jsonObject.has("photo")) {
                    contact.setPhoto(context.deserialize(jsonObject.get("photo"),
                            String.class));
                }
                if (jsonObject.has("comments")) {
                    contact.setComments(context.deserialize(jsonObject.get("comments"),
                            String.class));
                }
                if (jsonObject.has(IS_DEFAULT)) {
                    contact.setDefault(context.deserialize(jsonObject.get(IS_DEFAULT),
                            Boolean.class));
                }
                if (jsonObject.has(IS_BILLING_CONTACT)) {
                    contact.setBilling(context.deserialize(jsonObject.get(IS_BILLING_CONTACT),
                            Boolean.class));
                }
                if (jsonObject.has(IS_ADMIN_CONTACT)) {
                    contact.setAdmin(context.deserialize(jsonObject.get(IS_ADMIN_CONTACT),
                            Boolean.class));
                }
                if (jsonObject.has(IS_TECHNICAL_CONTACT)) {
                    contact.setTechnical(context.deserialize(jsonObject.get(IS_TECHNICAL_CONTACT),
                            Boolean.class));
                }
                if (jsonObject.has(IS_SALES_CONTACT)) {
                    contact.setSales(context.deserialize(jsonObject.get(IS_SALES_CONTACT),
                            Boolean.class));
                }
                if (jsonObject.has("client_id")) {
                    contact.setClientId(context.deserialize(jsonObject.get("client_id"),
                            Long.class));
                }
                if (jsonObject.has(CLIENT_NAME)) {
                    contact.setClientName(context.deserialize(jsonObject.get(CLIENT_NAME),
                            String.class));
                }
                // The birth date is kept as the Long the adapter produces, with no date conversion
                // in this class.
                if (jsonObject.has(BIRTH_DATE)) {
                    contact.setBirthDate(context.deserialize(jsonObject.get(BIRTH_DATE),
                            Long.class));
                }
                if (jsonObject.has(MOBILE)) {
                    contact.setMobile(context.deserialize(jsonObject.get(MOBILE),
                            String.class));
                }
                if (jsonObject.has(SKYPE)) {
                    contact.setSkype(context.deserialize(jsonObject.get(SKYPE),
                            String.class));
                }
                if (jsonObject.has(FAX)) {
                    contact.setFax(context.deserialize(jsonObject.get(FAX),
                            String.class));
                }
                if (jsonObject.has(CARGO)) {
                    contact.setJobPosition(context.deserialize(jsonObject.get(CARGO),
                            String.class));
                }
                if (jsonObject.has(ACTIVE)) {
                    contact.setActive(context.deserialize(jsonObject.get(ACTIVE),
                            Boolean.class));
                }
                if (jsonObject.has(OWNER_ID)) {
                    contact.setOwnerId(context.deserialize(jsonObject.get(OWNER_ID),
                            Integer.class));
                }
                // The department id comes from client_contact_department_id and its name from
                // department_name, the same two keys ContactSerializer writes.
                Department department = new Department();
                if (jsonObject.has(CLIENT_CONTACT_DEPARTMENT_ID)) {
                    department.setId(context.deserialize(jsonObject.get(CLIENT_CONTACT_DEPARTMENT_ID),
                            Integer.class));
                }
                if (jsonObject.has(DEPARTMENT_NAME)) {
                    department.setName(context.deserialize(jsonObject.get(DEPARTMENT_NAME),
                            String.class));
                }
                // Attaching the four sub-objects last means they hold every key read above, and
                // they are set on the contact whatever the input contained.
                contact.setContactTitle(contactTitle);
                contact.setContactRole(contactRole);
                contact.setLanguage(language);
                contact.setDepartment(department);
                return contact;
            };

    /**
     * Parses one contact without validateJsonString. The result is null when Gson returns null or
     * the contact id is 0, the same rule ClientDeserializer applies to a client's main contact.
     */
    public static Contact parseContact(String contact) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(
                        Contact.class,
                        ContactDeserializer).create();

        // Convert from JSON to Java model

        Contact contactObject = gson.fromJson(contact,
                Contact.class);
        if (contactObject == null || contactObject.getContactId() == 0) {
            return null;
        }
        return contactObject;
    }

    /**
     * Serializes one contact through ContactSerializer, which receives clientId so the output
     * names the owning client when it is not 0.
     */
    public static String contactToJSON(Contact contact, long clientId) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Contact.class,
                        new ContactSerializer(clientId))
                .create();
        return gson.toJson(contact);
    }

    /**
     * Reads an array of contact titles by plain reflection; no custom deserializer and no
     * validateJsonString are involved. The TypeToken decides that the elements are ContactTitle,
     * although the list is declared with BrasaRexObject.
     */
    public static List<BrasaRexObject> parseContactTitles(String contactTitlesJson) {
        List<BrasaRexObject> contactTitlesList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model

        contactTitlesList =
                gson.fromJson(contactTitlesJson,
                        new TypeToken<List<ContactTitle>>() {
                        }.getType());

        return contactTitlesList;
    }

    /**
     * Same as parseContactTitles but for ContactRole: a reflection-based array parse with the
     * scalar adapters and no validation step.
     */
    public static List<BrasaRexObject> parseContactRoles(String contactRolesJson) {

        List<BrasaRexObject> contactRolesList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model

        contactRolesList =
                gson.fromJson(contactRolesJson,
                        new TypeToken<List<ContactRole>>() {
                        }.getType());

        return contactRolesList;
    }

    /**
     * Unlike the other array readers, this one first passes the text to validateJsonString with
     * GsonParser.JSON_LIST_TYPE_ARRAY, then reads a list of ClientType by reflection.
     */
    public static List<ClientType> parseClientTypes(String clientTypesJson) {

        List<ClientType> clientTypesList = new ArrayList<>();
        String validatedJson = GsonParser.validateJsonString(clientTypesJson, GsonParser.JSON_LIST_TYPE_ARRAY);
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter()).create();

        // Convert from JSON to Java model
        clientTypesList =
                gson.fromJson(validatedJson,
                        new TypeToken<List<ClientType>>() {
                        }.getType());

        return clientTypesList;
    }

    /**
     * Writes the whole client type list by reflection with the Boolean, Integer and String
     * adapters. Nothing is filtered, in contrast to selectedClientTypesToJson.
     */
    public static String clientTypesToJson(List<ClientType> clientTypes) {

        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter()).create();

        return gson.toJson(clientTypes);
    }

    /**
     * Emits only the values the user selected, as rows linking the value to the client. For
     * example, a client with id 40 whose type values 7 (level 1) and 9 (level 2) are selected,
     * plus an unselected value 11, gives
     * [{"client_type_id":7,"client_id":40,"level":1},{"client_type_id":9,"client_id":40,"level":2}].
     */
    public static String selectedClientTypesToJson(final ClientObject client) {

        List<ClientTypeValue> clientTypeValueList = new ArrayList<>();
        for (ClientType clientType : client.getClientTypes()) {
            for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                // Values with id 0 are skipped even when selected, so only values known by id
                // reach the output.
                if (clientTypeValue.getClientTypeValueId() != 0 && clientTypeValue.isSelected()) {
                    clientTypeValueList.add(clientTypeValue);
                }
            }
        }

        // The lambda captures the final client parameter, which is why client_id can be added to
        // every row without being stored in the ClientTypeValue.
        JsonSerializer<ClientTypeValue> clientTypeValueSerializer = (clientTypeValue, type, context) -> {
            JsonObject result = new JsonObject();
            result.addProperty(CLIENT_TYPE_ID, clientTypeValue.getClientTypeValueId());
            result.addProperty("client_id", client.getId());
            result.addProperty(LEVEL, clientTypeValue.getLevel());
            return result;
        };

        // Only ClientTypeValue has an adapter here; the list wrapper is handled by Gson's default
        // collection handling, which yields a JSON array of the rows.
        Gson gson = new GsonBuilder().registerTypeAdapter(ClientTypeValue.class, clientTypeValueSerializer)
                .create();
        return gson.toJson(clientTypeValueList);
    }

    /**
     * Reads an array of payment methods by reflection with the scalar adapters. No validation step
     * is applied, and the list built in the first line is replaced by Gson's result.
     */
    public static List<PaymentMethod> parsePaymentMethods(String paymentMethodsJson) {
        List<PaymentMethod> paymentMethodList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model
        paymentMethodList =
                gson.fromJson(paymentMethodsJson,
                        new TypeToken<List<PaymentMethod>>() {
                        }.getType());

        return paymentMethodList;
    }

    /**
     * Reads an array of user groups by reflection. The selected flag these objects carry is what
     * userGroupsToJson filters on later.
     */
    public static List<UserGroup> parseUserGroups(String userGroupsJson) {
        List<UserGroup> userGroupsList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model
        userGroupsList =
                gson.fromJson(userGroupsJson,
                        new TypeToken<List<UserGroup>>() {
                        }.getType());

        return userGroupsList;
    }

    /**
     * Sends the client's selected groups as id-only objects. Groups with id 0 or not selected are
     * skipped, so groups 3 (selected), 5 (not selected) and 0 (selected) give
     * [{"user_group_id":3}].
     */
    public static String userGroupsToJson(final ClientObject client) {

        List<UserGroup> userGroupsList = new ArrayList<>();
        for (UserGroup userGroup : client.getGroups()) {
            if (userGroup.getUserGroupId() != 0 && userGroup.isSelected()) {
                userGroupsList.add(userGroup);
            }
        }

        // Each group is reduced to a one-key object; no other group field is written.
        JsonSerializer<UserGroup> userGroupsSerializer = (userGroup, type, context) -> {
            JsonObject result = new JsonObject();
            result.addProperty(USER_GROUP_ID, userGroup.getUserGroupId());
            return result;
        };

        Gson gson = new GsonBuilder().registerTypeAdapter(UserGroup.class, userGroupsSerializer)
                .create();
        return gson.toJson(userGroupsList);
    }

    /**
     * Languages are read by reflection into a list of BrasaRexObject.
     */
    public static List<BrasaRexObject> parseLanguages(String languagesJson) {
        // The list created here is replaced by Gson's result; only the TypeToken decides that the
        // elements are Language.
        List<BrasaRexObject> languageList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model
        languageList =
                gson.fromJson(languagesJson,
                        new TypeToken<List<Language>>() {
                        }.getType());

        return languageList;
    }

    /**
     * Departments are read by reflection into a list of BrasaRexObject.
     */
    public static List<BrasaRexObject> parseDepartments(String departmentJson) {

        // The list created here is replaced by Gson's result; the elements are built as Department
        // because of the TypeToken.
        List<BrasaRexObject> departmentList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class,
                new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class,
                        new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter())
                .registerTypeAdapter(Long.class,
                        new LongTypeAdapter())
                .registerTypeAdapter(long.class,
                        new LongTypeAdapter()).create();

        // Convert from JSON to Java model
        departmentList =
                gson.fromJson(departmentJson,
                        new TypeToken<List<Department>>() {
                        }.getType());

        return departmentList;
    }

    /**
     * Reads an array of countries with only the Integer and String adapters registered; other
     * field types fall back to Gson's defaults.
     */
    public static List<BrasaRexObject> parseCountries(String countriesJson) {
        List<BrasaRexObject> countriesList = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class,
                new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,
                        new IntegerTypeAdapter())
                .registerTypeAdapter(String.class,
                        new StringTypeAdapter()).create();

        // Convert from JSON to Java model
        countriesList =
                gson.fromJson(countriesJson,
                        new TypeToken<List<Country>>() {
                        }.getType());

        return countriesList;
    }

    /**
     * Writes an Address as the flat object the server expects, adding the owning client id given
     * at construction. Text fields such as name, address, city, country, region and state pass
     * through AppUtils.escapeSpecialCharsAndNewLinesAndQuotes before serialization, while phone,
     * email and similar fields are written as they are.
     */
    private static class AddressSerializer implements JsonSerializer<Address> {

        /**
         * Set once in the constructor and used for every address this serializer writes within one
         * addressToJSON call.
         */
        long clientId;

        public AddressSerializer(long clientId) {
            this.clientId = clientId;
        }

        @Override
        public JsonElement serialize(Address addressSrc, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // client_id and client_address_id are written only when they are not 0, so a call with
            // clientId 0 for a new address sends neither key.
            if (clientId != 0) {
                jsonObject.add("client_id", context.serialize(clientId));
            }
            if (addressSrc.getAddressId() != 0) {
                jsonObject.add(CLIENT_ADDRESS_ID,
                        context.serialize(addressSrc.getAddressId()));
            }
            jsonObject.add("name", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getName())));
            jsonObject.add("token", context.serialize(addressSrc.getToken()));
            jsonObject.add(GEOPOSITION, context.serialize(addressSrc.getGeoposition()));
            jsonObject.add(ADDRESS, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getAddress())));
            jsonObject.add(PHONE, context.serialize(addressSrc.getPhone()));
            jsonObject.add(CITY, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getCity())));
            jsonObject.add(CP, context.serialize(addressSrc.getCp()));
            jsonObject.add(NUM, context.serialize(addressSrc.getAddressNum()));
            jsonObject.add(FLOOR_LEVEL, context.serialize(addressSrc.getFloorLevel()));
            jsonObject.add(FAX, context.serialize(addressSrc.getFax()));
            jsonObject.add("email", context.serialize(addressSrc.getEmail()));
            jsonObject.add(MOBILE_PHONE, context.serialize(addressSrc.getMobilePhone()));
            // Country is flattened into the country name and country_id. This reads
            // addressSrc.getCountry() directly, so the address must carry a Country object, as
            // AddressDeserializer always sets one.
            jsonObject.add(COUNTRY, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getCountry().getName())));
            jsonObject.add(COUNTRY_ID, context.serialize(addressSrc.getCountry().getId()));
            jsonObject.add(REGION, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getRegion())));
            jsonObject.add(STATE, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(addressSrc.getState())));
            // Booleans are sent as 1 or 0 rather than true or false; AddressDeserializer reads
            // these keys back through the Boolean adapter.
            jsonObject.add(IS_DEFAULT, context.serialize(addressSrc.isDefault() ? 1 : 0));
            jsonObject.add(IS_CHECKED, context.serialize(addressSrc.isChecked() ? 1 : 0));
            jsonObject.add(IS_BILLING_ADDRESS, context.serialize(addressSrc.isBilling() ? 1 : 0));
            jsonObject.add(IS_SEND_ADDRESS, context.serialize(addressSrc.isSend() ? 1 : 0));
            jsonObject.add(ACTIVE, context.serialize(addressSrc.isActive() ? 1 : 0));
            jsonObject.add("file_id", context.serialize(addressSrc.getFileId()));
            // Without a custom photo the key is still written, as an empty string, so the photo
            // field is always present in the output.
            if (addressSrc.hasCustomPhoto()) {
                jsonObject.add("photo", context.serialize(addressSrc.getPhoto()));
            } else {
                jsonObject.add("photo", context.serialize(""));
            }
            jsonObject.add(VISIT_HOUR_START, context.serialize(addressSrc.getVisitHourStart()));
            jsonObject.add(VISIT_HOUR_END, context.serialize(addressSrc.getVisitHourEnd()));
            // zone_id is added only for a zone id other than 0, and the zone name is never
            // written.
            if (addressSrc.getAddressZone().getAddressZoneId() != 0) {
                jsonObject.add(ZONE_ID,
                        context.serialize(addressSrc.getAddressZone().getAddressZoneId()));
            }
            // The routes list is written under route_id. Because addressToJSON registers
            // AddressRouteSerializer for Route, routes 3 and 8 come out as "route_id": [3, 8].
            jsonObject.add("route_id", context.serialize(addressSrc.getRoutes()));
            return jsonObject;
        }
    }

    /**
     * Reduces a Route to its id alone when it appears inside a serialized address.
     */
    private static class AddressRouteSerializer implements JsonSerializer<Route> {

        @Override
        public JsonElement serialize(Route routeSrc, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(routeSrc.getRouteId());
        }
    }

    /**
     * Builds an Address from a flat JSON object, mirroring the keys AddressSerializer writes and
     * adding read-only ones such as client_name, comments, web and zone_name. After the fields are
     * read, latitude and longitude are derived from the geoposition string.
     */
    public static JsonDeserializer<Address> AddressDeserializer =
            (json, typeOfT, context) -> {
                JsonObject jsonObject = json.getAsJsonObject();
                // deserialize object
                long id = 0;
                // The id defaults to 0 when client_address_id is missing, which parseAddress and
                // ClientDeserializer turn into no address.
                if (jsonObject.has(CLIENT_ADDRESS_ID)) {
                    id =
                            context.deserialize(jsonObject.get(CLIENT_ADDRESS_ID),
                                    Long.class);
                }
                Address address = new Address(id);
                if (jsonObject.has(ADDRESS)) {
                    address.setAddress(context.deserialize(jsonObject.get(ADDRESS),
                            String.class));
                }
                if (jsonObject.has("name")) {
                    address.setName(context.deserialize(jsonObject.get("name"),
                            String.class));
                }
                if (jsonObject.has("client_id")) {
                    address.setClientId(context.deserialize(jsonObject.get("client_id"),
                            Long.class));
                }
                if (jsonObject.has(CLIENT_NAME)) {
                    address.setClientName(context.deserialize(jsonObject.get(CLIENT_NAME),
                            String.class));
                }
                if (jsonObject.has(IS_CHECKED)) {
                    address.setChecked(context.deserialize(jsonObject.get(IS_CHECKED),
                            Boolean.class));
                }
                if (jsonObject.has(IS_BILLING_ADDRESS)) {
                    address.setBilling(context.deserialize(jsonObject.get(IS_BILLING_ADDRESS),
                            Boolean.class));
                }
                if (jsonObject.has(IS_SEND_ADDRESS)) {
                    address.setSend(context.deserialize(jsonObject.get(IS_SEND_ADDRESS),
                            Boolean.class));
                }
                if (jsonObject.has(IS_DEFAULT)) {
                    address.setDefault(context.deserialize(jsonObject.get(IS_DEFAULT),
                            Boolean.class));
                }
                if (jsonObject.has(ACTIVE)) {
                    address.setActive(context.deserialize(jsonObject.get(ACTIVE),
                            Boolean.class));
                }
                if (jsonObject.has(CITY)) {
                    address.setCity(context.deserialize(jsonObject.get(CITY),
                            String.class));
                }
                // A Country object is always attached, even without country or country_id, which
                // keeps getCountry() non-null for AddressSerializer.
                Country country = new Country();
                if (jsonObject.has(COUNTRY_ID)) {
                    country.setId(context.deserialize(jsonObject.get(COUNTRY_ID),
                            Integer.class));
                }
                if (jsonObject.has(COUNTRY)) {
                    country.setName(context.deserialize(jsonObject.get(COUNTRY),
                            String.class));
                }
                address.setCountry(country);
                if (jsonObject.has(REGION)) {
                    address.setRegion(context.deserialize(jsonObject.get(REGION),
                            String.class));
                }
                if (jsonObject.has(STATE)) {
                    address.setState(context.deserialize(jsonObject.get(STATE),
                            String.class));
                }
                if (jsonObject.has(CP)) {
                    address.setCp(context.deserialize(jsonObject.get(CP),
                            String.class));
                }
                if (jsonObject.has(NUM)) {
                    address.setAddressNum(context.deserialize(jsonObject.get(NUM),
                            String.class));
                }
                if (jsonObject.has(FLOOR_LEVEL)) {
                    address.setFloorLevel(context.deserialize(jsonObject.get(FLOOR_LEVEL),
                            String.class));
                }
                if (jsonObject.has("email")) {
                    address.setEmail(context.deserialize(jsonObject.get("email"),
                            String.class));
                }
                if (jsonObject.has(FAX)) {
                    address.setFax(context.deserialize(jsonObject.get(FAX),
                            String.class));
                }
                if (jsonObject.has(GEOPOSITION)) {
                    address.setGeoposition(context.deserialize(jsonObject.get(GEOPOSITION),
                            String.class));
                }
                if (jsonObject.has("comments")) {
                    address.setComments(context.deserialize(jsonObject.get("comments"),
                            String.class));
                }
                if (jsonObject.has(PHONE_EXT)) {
                    address.setPhoneExtension(context.deserialize(jsonObject.get(PHONE_EXT),
                            String.class));
                }
                if (jsonObject.has(WEB)) {
                    address.setWeb(context.deserialize(jsonObject.get(WEB),
                            String.class));
                }
                if (jsonObject.has(PHONE)) {
                    address.setPhone(context.deserialize(jsonObject.get(PHONE),
                            String.class));
                }
                if (jsonObject.has(MOBILE_PHONE)) {
                    address.setMobilePhone(context.deserialize(jsonObject.get(MOBILE_PHONE),
                            String.class));
                }
                if (jsonObject.has("token")) {
                    address.setToken(context.deserialize(jsonObject.get("token"),
                            String.class));
                }
                if (jsonObject.has("file_id")) {
                    address.setFileId(context.deserialize(jsonObject.get("file_id"),
                            Long.class));
                }
                if (jsonObject.has("photo")) {
                    address.setPhoto(context.deserialize(jsonObject.get("photo"),
                            String.class));
                }
                if (jsonObject.has(VISIT_HOUR_START)) {
                    address.setVisitHourStart(context.deserialize(jsonObject.get(VISIT_HOUR_START),
                            Long.class));
                }
                if (jsonObject.has(VISIT_HOUR_END)) {
                    address.setVisitHourEnd(context.deserialize(jsonObject.get(VISIT_HOUR_END),
                            Long.class));
                }
                // The zone is likewise always attached. Its id stays at the AddressZone default
                // when zone_id is absent, which decides whether AddressSerializer writes zone_id.
                AddressZone addressZone = new AddressZone();
                if (jsonObject.has(ZONE_ID)) {
                    addressZone.setAddressZoneId(context.deserialize(jsonObject.get(ZONE_ID),
                            Long.class));
                }
                if (jsonObject.has(ZONE_NAME)) {
                    addressZone.setName(context.deserialize(jsonObject.get(ZONE_NAME),
                            String.class));
                }
                address.setAddressZone(addressZone);
                // Routes are parsed as a list through the calling Gson; no Route deserializer is
                // registered in this class, so they are built by reflection.
                if (jsonObject.has(ROUTES)) {
                    address.setRoutes(context.deserialize(jsonObject.get(ROUTES),
                            new TypeToken<List<Route>>() {
                            }.getType()));
                }
                // Geoposition is "latitude,longitude"
                if (!address.getGeoposition().isEmpty()) {
                    // Splits on the comma. "41.38, 2.17" gives latitude 41.38 and longitude 2.17
                    // after trimming each part.
                    String[] latlon = address.getGeoposition().split(",");
                    try {
                        // A part that is not a number throws, and the catch logs the error and
                        // stores 0 for that coordinate only.
                        address.setLatitude(Double.parseDouble(latlon[0].trim()));
                    } catch (Exception e) {
                        LogCp.e(LOG_TAG, "Error setting latitude from geoposition: " + e.getMessage());
                        address.setLatitude(0);
                    }
                    try {
                        // With no comma, latlon has one element, so indexing latlon[1] throws and
                        // the longitude falls back to 0 while the latitude keeps its parsed value.
                        address.setLongitude(Double.parseDouble(latlon[1].trim()));
                    } catch (Exception e) {
                        LogCp.e(LOG_TAG, "Error setting longitude from geoposition: " + e.getMessage());
                        address.setLongitude(0);
                    }

                }
                return address;
            };

    /**
     * Writes a Contact as a flat object. Title, role, language and department are split back into
     * the separate keys ContactDeserializer reads, and the owning client id given at construction
     * is added.
     */
    private static class ContactSerializer implements JsonSerializer<Contact> {

        /**
         * Set once per contactToJSON call and written as client_id only when it is not 0.
         */
        long clientId;

        public ContactSerializer(long clientId) {
            this.clientId = clientId;
        }

        @Override
        public JsonElement serialize(Contact contactSrc, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            if (clientId != 0) {
                jsonObject.add("client_id", context.serialize(clientId));
            }
            // client_contact_id is left out for a contact whose id is 0, so a new contact is sent
            // without an id.
            if (contactSrc.getContactId() != 0) {
                jsonObject.add(CLIENT_CONTACT_ID,
                        context.serialize(contactSrc.getContactId()));
            }
            // Title text and title id come from contactSrc.getContactTitle(), which
            // ContactDeserializer always sets; a Contact built elsewhere must also have a title
            // object.
            jsonObject.add(TITLE, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getContactTitle().getTitle())));
            jsonObject.add(CLIENT_CONTACT_TITLE_ID, context.serialize(contactSrc.getContactTitle().getTitleId()));
            jsonObject.add("name", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getName())));
            jsonObject.add(SURNAME, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getSurname())));
            jsonObject.add("alias", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getAlias())));
            jsonObject.add(PHONE, context.serialize(contactSrc.getPhone()));
            jsonObject.add(FAX, context.serialize(contactSrc.getFax()));
            jsonObject.add("email", context.serialize(contactSrc.getEmail()));
            // Role flags, like active below, are written as 1 or 0 rather than JSON booleans.
            jsonObject.add(IS_DEFAULT, context.serialize(contactSrc.isDefault() ? 1 : 0));
            jsonObject.add(IS_ADMIN_CONTACT, context.serialize(contactSrc.isAdmin() ? 1 : 0));
            jsonObject.add(IS_BILLING_CONTACT, context.serialize(contactSrc.isBilling() ? 1 : 0));
            jsonObject.add("file_id", context.serialize(contactSrc.getFileId()));
            // Without a custom photo the key is sent as an empty string, so photo is always
            // present.
            if (contactSrc.hasCustomPhoto()) {
                jsonObject.add("photo", context.serialize(contactSrc.getPhoto()));
            } else {
                jsonObject.add("photo", context.serialize(""));
            }
            jsonObject.add("token", context.serialize(contactSrc.getToken()));
            jsonObject.add("comments", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getComments())));
            // Role name and id, language name and id, and department name and id are read from the
            // sub-objects that ContactDeserializer always attaches. Only the role name among them
            // is escaped.
            jsonObject.add(ROLE, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getContactRole().getName())));
            jsonObject.add(ROLE_ID, context.serialize(contactSrc.getContactRole().getRoleId()));
            jsonObject.add(LANGUAGE, context.serialize(contactSrc.getLanguage().getLanguage()));
            jsonObject.add(DNI, context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contactSrc.getDni())));
            jsonObject.add(BIRTH_DATE, context.serialize(contactSrc.getBirthDate()));
            jsonObject.add(LANGUAGE_ID, context.serialize(contactSrc.getLanguage().getId()));
            jsonObject.add(PHONE_EXT, context.serialize(contactSrc.getPhoneExtension()));
            jsonObject.add(FAX, context.serialize(contactSrc.getFax()));
            jsonObject.add(IS_TECHNICAL_CONTACT, context.serialize(contactSrc.isTechnical() ? 1 : 0));
            jsonObject.add(IS_SALES_CONTACT, context.serialize(contactSrc.isSales() ? 1 : 0));
            jsonObject.add(MOBILE, context.serialize(contactSrc.getMobile()));
            jsonObject.add(SKYPE, context.serialize(contactSrc.getSkype()));
            jsonObject.add(CARGO, context.serialize(contactSrc.getJobPosition()));
            jsonObject.add(ACTIVE, context.serialize(contactSrc.isActive() ? 1 : 0));
            jsonObject.add(OWNER_ID, context.serialize(contactSrc.getOwnerId()));
            // The department is sent as department_name and client_contact_department_id, the same
            // pair ContactDeserializer reads back.
            jsonObject.add(DEPARTMENT_NAME, context.serialize(contactSrc.getDepartment().getName()));
            jsonObject.add(CLIENT_CONTACT_DEPARTMENT_ID, context.serialize(contactSrc.getDepartment().getId()));
            return jsonObject;
        }
    }
}
