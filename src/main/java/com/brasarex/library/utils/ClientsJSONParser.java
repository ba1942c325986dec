/*
 * Converts client-related data between JSON text and the library's model objects, in both
 * directions. Reading a client detail hands the whole text to ClientsGsonParser for the flat
 * fields, then walks the addresses, contacts, payterms, delivery_schedule and delivery_delta keys
 * here, feeding each piece to the Gson or order parsers or to the private schedule reader. Zones,
 * price lists and payments due are read key by key with org.json. Each key is guarded against
 * absence, empty text and the literal word null before it is converted. The writers build
 * JSONObjects and JSONArrays for a client, its status, an address's delivery routes, price lists
 * and a client type filter, leaving out ids that are 0. Every method is static and keeps no state,
 * and each public method except parseClient catches JSONException and returns null, an empty
 * result or a partial result instead of throwing.
 */
package com.brasarex.library.utils;

import android.content.Context;

import com.brasarex.library.model.Address;
import com.brasarex.library.model.AddressZone;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Delivery;
import com.brasarex.library.model.DeliveryHour;
import com.brasarex.library.model.PaymentDue;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder: the private constructor below blocks instances. The string constants are
 * JSON key names shared by the reading and writing code, so changing one changes both the key that
 * is parsed and the key that is emitted.
 */
public final class ClientsJSONParser {

    /**
     * Tag passed to every LogCp call in this class.
     */
    private static final String LOG_TAG = "ClientsJSONParser";

    // Client
    private static final String ID = "id";
    /**
     * Several keys serve more than one shape. NAME is read for zones, price lists and payments due
     * and written for clients and price lists. TOKEN and COMMENTS appear both in client output and
     * payment due input, so renaming one of them affects each of those paths at once.
     */
    private static final String NAME = "name";
    private static final String ACTIVE = "active";
    private static final String ALIAS = "alias";
    private static final String TOKEN = "token";
    private static final String CODE = "code";
    private static final String EMAIL = "email";
    private static final String CIF = "cif";
    private static final String COMMENTS = "comments";
    private static final String LANGUAGE = "language";
    private static final String IBAN = "iban";
    private static final String BANK_DATA_ID = "bank_data_id";
    private static final String SWIFT_BIC = "swift_bic";
    private static final String RAZON = "razon";
    private static final String TLF = "telefon1";
    private static final String TLF2 = "telefon2";
    private static final String TELEFONO = "telefono";
    private static final String WEB = "web";
    private static final String PHOTO = "photo";
    private static final String FILE_ID = "file_id";
    private static final String LANGUAGE_ID = "language_id";
    private static final String PAYMENT_METHOD_ID = "payment_method_id";
    private static final String PAYTERMS = "payterms";
    private static final String PARENT = "parent";
    private static final String PARENT_ID = "parent_id";

    // Delivery
    private static final String DELIVERY_CONDITIONS_ID = "delivery_conditions_id";
    private static final String DAY = "day";
    private static final String INTERVAL_HOURS = "interval_hours";
    private static final String EN_INTERVAL_HOURS = "en_interval_hours";
    /**
     * Used two ways: written as an array of ids by addressDeliveryRouteInfoToJSON, and read as a
     * single long from each delivery schedule entry.
     */
    private static final String ROUTE_ID = "route_id";

    // Client Type
    private static final String TYPES = "types";

    // Client Group
    private static final String GROUPS = "groups";

    private static final String SCORE = "score";

    private static final String DEFAULT_PRICE_LIST_ID = "default_pricelist_id";

    private static final String DECODED_BANK_DATA = "decoded_bank_data";

    /**
     * On Android's org.json, getString renders an explicit JSON null as this text, so comparing
     * against it is how the readers tell a null value apart from a real one.
     */
    private static final String NULL = "null";

    /*		Payment Due 	*/
    private static final String PAYMENT_DUE_ID = "payment_due_id";

    private static final String ZONE_ID = "zone_id";

    private static final String AMOUNT = "amount";
    private static final String STATUS = "status";
    private static final String ADDRESSES = "addresses";
    private static final String SELECTED = "selected";
    private static final String CONTACTS = "contacts";
    private static final String CONTACTO = "contacto";
    private static final String TERM_DATE = "term_date";
    private static final String AMOUNT_PAID = "amount_paid";
    private static final String PENDING = "pending";
    private static final String TERMS = "terms";
    private static final String FORMS = "forms";
    private static final String STATUS_ID = "status_id";
    private static final String PAYMENT_AT = "payment_at";
    private static final String NEW_TERM_DATE = "new_term_date";
    private static final String SHIPPING_FEES = "shipping_fees";
    private static final String CONSIGNMENT_ID = "consignment_id";
    private static final String PAYMENT_TERMS_NAME = "payment_terms_name";

    private static final String CLIENT_NAME = "client_name";
    private static final String TASK_TASKFORMS = "task_taskforms";
    private static final String FILE = "file";

    /* 		Payment Due		*/
    private static final String PAYMENTDUE_STATUS_ID = "paymentdue_status_id";
    private static final String PAYMENTDUE_STATUS_NAME = "paymentdue_status_name";
    private static final String PAYMENTDUE_MODE_NAME = "paymentdue_mode_name";

    /* Delivery Schedule Constants*/
    private static final String DELIVERY_SCHEDULE = "delivery_schedule";
    private static final String DELIVERY_DELTA = "delivery_delta";

    private static final String PAYMENT_METHOD_NAME = "payment_method_name";
    private static final String PAYMENTDUE_MODE_ID = "paymentdue_mode_id";

    private static final String PRICELIST_ID = "pricelist_id";

    /**
     * The only public key, so other classes can refer to the same name. Written by clientToJSON
     * and clientStatusToJSON only for a nonzero id, and read back from payment due entries.
     */
    public static final String CLIENT_ID = "client_id";
    private static final String OWNER_ID = "owner_id";

    private static final String FALSE = "false";


    /** Private class constructor */
    private ClientsJSONParser(){}

    //************* Public methods ****************//

    /**
     * Parses a client in JSON format and converts it into an Object
     * @param clientJSON Client in JSON format
     * @return Parsed client as an Object
     */
    public static Object parseClient(String clientJSON) {

        LogCp.d(LOG_TAG, "Parsing Client...");

        // Check dummy JSON parameter
        if(clientJSON.isEmpty()) clientJSON = "{}";

        // The empty text has already been replaced with "{}", so the Gson parser receives an empty
        // object rather than blank input. The result is handed back as a plain Object. clientJSON
        // must not be null, because isEmpty is called on it first.
        return ClientsGsonParser.parseClient(clientJSON);
    }

    /**
     * Parses a client detail in JSON format
     * @param clientDetailJSON Client detail in JSON format
     * @return Parsed client detail
     */
    public static ClientObject parseClientDetail(String clientDetailJSON) {

        LogCp.d(LOG_TAG, "parsing detailed client info...");

        // Unlike parseClient, empty text yields null here rather than an empty client, so callers
        // must handle a null result.
        if (clientDetailJSON.isEmpty()) return null;

        JSONObject jsonClientDetail;
        ClientObject client = null;
        try {
            // The text is parsed twice: into this JSONObject for the nested arrays below, and by
            // the Gson parser for the flat fields. If this constructor throws, the catch at the
            // end leaves client null.
            jsonClientDetail = new JSONObject(clientDetailJSON);

            // Parse the rest of the info
            client = ClientsGsonParser.parseClient(clientDetailJSON);

            // Addresses
            client.setSecondaryAddresses(new ArrayList<>());
            // The address list has just been replaced with an empty one, so without an addresses
            // key the client ends up with no secondary addresses, whatever the Gson parser
            // produced.
            if(jsonClientDetail.has(ADDRESSES)) {
                JSONArray jsonAddresses = jsonClientDetail.getJSONArray(ADDRESSES);

                LogCp.d(LOG_TAG, "Number of addresses: " + jsonAddresses.length());
                for( int i = 0; i < jsonAddresses.length(); i++ ) {
                    // getString on an array element turns an object element back into its JSON
                    // text, which is the form parseAddress takes. Every address, including the
                    // default one, is added to the secondary list.
                    String currentAddress = jsonAddresses.getString(i);
                    LogCp.d(LOG_TAG, "Adding address: " + currentAddress);
                    Address address = ClientsGsonParser.parseAddress(currentAddress);
                    client.getSecondaryAddresses().add(address);

                    // if current address is the default address...
                    if(address.isDefault()) {
                        // Called for each entry flagged as default, in array order, so with two
                        // defaults the later one is set last. With none, the main address is not
                        // touched here.
                        client.setMainAddress(address);
                    }
                }
            } else {
                LogCp.d(LOG_TAG, "No addresses for this client");
            }

            // Contacts
            client.setSecondaryContacts(new ArrayList<>());
            if(jsonClientDetail.has(CONTACTS)) {
                JSONArray jsonContacts = jsonClientDetail.getJSONArray(CONTACTS);

                LogCp.d(LOG_TAG, "Number of contacts: " + jsonContacts.length());
                for( int i = 0; i < jsonContacts.length(); i++ ) {
                    // Same re-serialisation as for addresses: each contact object becomes text for
                    // parseContact, and all contacts go into the secondary list.
                    String currentContact = jsonContacts.getString(i);
                    LogCp.d(LOG_TAG, "Adding contact: " + currentContact);
                    Contact contact = ClientsGsonParser.parseContact(currentContact);
                    client.getSecondaryContacts().add(contact);

                    // if current contact is the default contact...
                    if(contact.isDefault()) {
                        // As with addresses, every default-flagged contact is passed to
                        // setMainContact in array order.
                        client.setMainContact(contact);
                    }
                }
            } else {
                LogCp.d(LOG_TAG, "No contacts for this client");
            }

            // PayTerms
            client.setPayterms(new ArrayList<>());
            if(jsonClientDetail.has(PAYTERMS)) {
                JSONArray jsonPayterms = jsonClientDetail.getJSONArray(PAYTERMS);
                // Unlike addresses and contacts, the whole payterms array is turned back into text
                // and parsed in a single call by OrdersGsonParser.
                String currentPayterms = jsonPayterms.toString();
                client.setPayterms(
                        OrdersGsonParser.parsePayterms(currentPayterms)
                );
            } else {
                LogCp.d(LOG_TAG, "No contacts for this client");
            }

            // Without the key, the date delivery list is left as the Gson parser set it. A
            // JSONException inside parseDeliverySchedule, such as an entry lacking day, jumps to
            // the catch below. delivery_delta is then never set, and the partly filled client is
            // returned.
            if(jsonClientDetail.has(DELIVERY_SCHEDULE)){
                JSONArray jsonSchedule = jsonClientDetail.getJSONArray(DELIVERY_SCHEDULE);
                LogCp.d(LOG_TAG, "Parsing Delivery Schedule: " + jsonClientDetail.getJSONArray(DELIVERY_SCHEDULE).toString());
                List<Delivery> deliveryScheduleList = parseDeliverySchedule(jsonSchedule);
                client.setDateDeliveryList(deliveryScheduleList);
            } else {
                LogCp.d(LOG_TAG, "No delivery schedule to parse");
            }

            // getString also renders a numeric value, so 3 and "3" both arrive as "3" and parse to
            // 3. "3.5" or "abc" make parseInt throw, and the inner catch stores 0. A missing key,
            // empty text or null also stores 0 after the warning.
            if(jsonClientDetail.has(DELIVERY_DELTA) && !jsonClientDetail.getString(DELIVERY_DELTA).isEmpty() &&
                    !jsonClientDetail.getString(DELIVERY_DELTA).equals(NULL)){

                try{
                    client.setDeliveryDelta(Integer.parseInt(jsonClientDetail.getString(DELIVERY_DELTA)));
                }catch (Exception e){
                    client.setDeliveryDelta(0);
                }
            } else {
                LogCp.w(LOG_TAG, "delivery_delta format incorrect. Must be a valid int");
                client.setDeliveryDelta(0);
            }
        } catch (JSONException e) {
            // Errors are only printed. The returned client is null when the text itself is not an
            // object, and partly filled when a later step fails.
            e.printStackTrace();
        }

        return client;
    }

    /**
     * Parses an address to its JSON representation only including routes and zone ids
     * @param address The address to get the routes & zones from
     * @return JSON representation of the received address with info related to routes & zones
     */
    public static String addressDeliveryRouteInfoToJSON(Address address){
        JSONObject jsonClientInfo = new JSONObject();
        JSONArray jsonRouteIds;
        try {

            // Only routes flagged as delivery routes contribute their ids. route_id is written
            // even as an empty array, so the key is always present. Example: routes 3 (delivery)
            // and 7 (not) with zone 0 give {"route_id":[3]}.
            jsonRouteIds = new JSONArray();
            for(Route route: address.getRoutes()) {
                if(route.isDeliveryRoute()) {
                    jsonRouteIds.put(route.getRouteId());
                }
            }
            jsonClientInfo.put(ROUTE_ID, jsonRouteIds);

            // A zone id of 0 is treated as no zone, and the key is left out.
            if(address.getAddressZone().getAddressZoneId() != 0) {
                jsonClientInfo.put(ZONE_ID, address.getAddressZone().getAddressZoneId());
            }

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error on addressDeliveryRouteInfoToJSON", e);
            // Callers receive null rather than partial JSON on failure.
            return null;
        }

        return jsonClientInfo.toString();
    }

    /**
     * Parses a given client to JSON format
     * @param client Client to parse
     * @return Given client in JSON format
     */
    public static String clientToJSON(ClientObject client, Context context) {

        JSONObject jsonClientInfo = new JSONObject();

        try {
            // A client whose id is 0 is serialised without client_id at all.
            if (client.getId() != 0){
                jsonClientInfo.put(CLIENT_ID, client.getId());
            }

            // With org.json, passing a null value to put removes the key instead of writing JSON
            // null. Null text fields from the getters below therefore drop out of the payload.
            jsonClientInfo.put(OWNER_ID, client.getOwnerId());
            // Name and comments are the only text fields passed through AppUtils helpers before
            // being stored. The other strings go in as the getters return them.
            jsonClientInfo.put(NAME, AppUtils.quitSpecialCharacters(client.getName()));
            // The active flag is sent as the integer 1 or 0, the same encoding clientStatusToJSON
            // uses.
            jsonClientInfo.put(ACTIVE, client.isActive()?1:0);
            jsonClientInfo.put(ALIAS, client.getAlias());
            jsonClientInfo.put(TOKEN, client.getToken());
            jsonClientInfo.put(CODE, client.getCode());
            jsonClientInfo.put(EMAIL, client.getEmail());
            jsonClientInfo.put(CIF, client.getCif());
            jsonClientInfo.put(COMMENTS,
                    AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(
                            client.getComments()));

            jsonClientInfo.put(LANGUAGE, client.getLanguage());
            jsonClientInfo.put(TLF, client.getTlf());
            jsonClientInfo.put(TLF2, client.getTlf2());

            // Price list id 0 means no default list, so the key is omitted.
            if (client.getPriceList().getPriceListId() != 0){
                jsonClientInfo.put(DEFAULT_PRICE_LIST_ID, client.getPriceList().getPriceListId());
            }

            // decoded_bank_data is written only when the client has bank entries, and can still be
            // an empty array if every entry is skipped below.
            if(!client.getBankData().isEmpty()){
                // Iban and swift bic
                JSONArray jsonDecodedBankData = new JSONArray();

                for(BankData bankData : client.getBankData()){

                    // An entry is skipped only when it has both no id and no info. Example:
                    // entries {id 0, no info} and {id 5, no info} produce one object carrying
                    // bank_data_id 5.
                    if (bankData.getBankDataId() == 0 && !bankData.hasInfo()) continue;

                    JSONObject bankDataObj = new JSONObject();

                    if(bankData.getBankDataId() != 0){
                        bankDataObj.put(BANK_DATA_ID, bankData.getBankDataId());
                    }

                    bankDataObj.put(IBAN, bankData.getIban());
                    bankDataObj.put(SWIFT_BIC, bankData.getSwiftBic());
                    jsonDecodedBankData.put(bankDataObj);
                }

                jsonClientInfo.put(DECODED_BANK_DATA, jsonDecodedBankData);
            }

            jsonClientInfo.put(SCORE, client.getScore());
            jsonClientInfo.put(FILE_ID, client.getFileId());

            jsonClientInfo.put(RAZON, client.getBusinessName());
            jsonClientInfo.put(WEB, client.getHtml());

            // Without a custom photo an empty string is sent, so the photo key is always present.
            if(client.hasCustomPhoto()) {
                jsonClientInfo.put(PHOTO, client.getPhoto());
            } else {
                jsonClientInfo.put(PHOTO, "");
            }

            jsonClientInfo.put(LANGUAGE_ID, client.getLanguageId());
            jsonClientInfo.put(PAYMENT_METHOD_ID, client.getPaymentMethodId());
            jsonClientInfo.put(PARENT_ID, client.getParentId());
            // After these, the types and groups text built by ClientsGsonParser is parsed into
            // JSONArrays. They are nested as arrays rather than quoted strings.
            jsonClientInfo.put(PARENT, client.getParent());

            // Types
            jsonClientInfo.put(ClientsJSONParser.TYPES,
                    new JSONArray(ClientsGsonParser.selectedClientTypesToJson(client)));
            // Groups
            jsonClientInfo.put(ClientsJSONParser.GROUPS,
                    new JSONArray(ClientsGsonParser.userGroupsToJson(client)));

        } catch (JSONException e) {
            // Any failure ends here, including types or groups text that is not a valid JSON
            // array, and the whole payload becomes null.
            LogCp.e(LOG_TAG, "Error on clientToJSON", e);
            return null;
        }

        return jsonClientInfo.toString();
    }

    public static String clientStatusToJSON(ClientObject client){

        // Minimal status payload: a client with id 0 yields only {"active":1} or {"active":0}.
        JSONObject jsonClientInfo = new JSONObject();

        try {

            if (client.getId() != 0){
                jsonClientInfo.put(CLIENT_ID, client.getId());
            }

            jsonClientInfo.put(ACTIVE, client.isActive()?1:0);

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error on clientStatusToJSON", e);
            return null;
        }

        return jsonClientInfo.toString();
    }

    /**
     * Parses a delivery schedule in JSON format into a list of deliveries
     * @param jsonSchedule Schedule to parse
     * @return Parsed deliveries
     */
    private static List<Delivery> parseDeliverySchedule(JSONArray jsonSchedule) throws JSONException {

        // Builds one Delivery per array element, in array order. Each element must be a JSON
        // object for the cast below.
        List<Delivery> deliveryList = new ArrayList<>();

        // Iterate the schedule
        for( int i = 0; i < jsonSchedule.length(); i++ ) {
            JSONObject currentSchedule = (JSONObject) jsonSchedule.get(i);

            Delivery delivery = new Delivery();

            // delivery_conditions_id and day are read without a has() check, so a missing key
            // throws JSONException and aborts the whole schedule. Empty text or null stores 0. A
            // non-numeric value also throws from getLong.
            if(!currentSchedule.getString(DELIVERY_CONDITIONS_ID).isEmpty() &&
                    !currentSchedule.getString(DELIVERY_CONDITIONS_ID).equals(NULL)){
                delivery.setId( currentSchedule.getLong(DELIVERY_CONDITIONS_ID) );
            } else {
                LogCp.w(LOG_TAG, "delivery_conditions_id format incorrect. Must be a valid long");
                delivery.setId(0L);
            }


            if(!currentSchedule.getString(DAY).isEmpty() &&
                    !currentSchedule.getString(DAY).equals(NULL)) {
                delivery.setDay(currentSchedule.getLong(DAY));
            } else {
                LogCp.w(LOG_TAG, "day format incorrect. Must be a valid long");
                delivery.setDay(0L);
            }

            // Each element is cast to Integer, so the values must be plain JSON integers; a quoted
            // or fractional hour fails the cast.
            if(currentSchedule.has(INTERVAL_HOURS)) {
                JSONArray deliveryHourList = currentSchedule.getJSONArray(INTERVAL_HOURS);
                for(int j=0; j<deliveryHourList.length();j++){
                    delivery.addIntervalHour(((Integer)
                    currentSchedule.getJSONArray(INTERVAL_HOURS).get(j)).intValue());
                }
            } else {
                LogCp.d(LOG_TAG, "No  to parse");
            }

            if(currentSchedule.has(EN_INTERVAL_HOURS)){
                JSONArray deliveryHourList = currentSchedule.getJSONArray(EN_INTERVAL_HOURS);
                ArrayList<DeliveryHour> deliveryHours = new ArrayList<>();

                JSONObject jsonDeliveryHour;

                // Each object maps start hours to end hours. Example: [{"9":"13","16":"20"}] gives
                // two DeliveryHour entries, 9 to 13 and 16 to 20. Both sides must be whole numbers
                // for Long.parseLong. Its NumberFormatException is not a JSONException, so
                // parseClientDetail's catch does not handle it.
                for (int j = 0; j < deliveryHourList.length(); j++) {
                    jsonDeliveryHour = (JSONObject) deliveryHourList.get(j);
                    // Each key is a start hour and its value the end hour
                    Iterator<String> it = jsonDeliveryHour.keys();
                    while(it.hasNext()){

                        String keyFrom = it.next();
                        String keyTo = jsonDeliveryHour.get(keyFrom).toString();
                        DeliveryHour deliveryHour = new DeliveryHour();
                        deliveryHour.setDeliveryFromHour(Long.parseLong(keyFrom));
                        deliveryHour.setDeliveryToHour(Long.parseLong(keyTo));
                        deliveryHours.add(deliveryHour);
                    }
                }

                // The list is set only when en_interval_hours exists; otherwise the Delivery keeps
                // whatever its constructor gives.
                delivery.setDeliveryHourList(deliveryHours);
            }

            // Route and the two restriction hours are optional. Each is set only when present,
            // non-empty and not null, and left at the Delivery default otherwise.
            if(currentSchedule.has(ROUTE_ID) && !currentSchedule.getString(ROUTE_ID).isEmpty()
                    && !currentSchedule.getString(ROUTE_ID).equals(NULL)){
                delivery.setRouteId(currentSchedule.getLong(ROUTE_ID));
            }

            if(currentSchedule.has("start_restriction_hour") && !currentSchedule.getString("start_restriction_hour").isEmpty()
                    && !currentSchedule.getString("start_restriction_hour").equals(NULL)){
                delivery.setStartRestrictionHour(currentSchedule.getLong("start_restriction_hour"));
            }

            if(currentSchedule.has("end_restriction_hour") && !currentSchedule.getString("end_restriction_hour").isEmpty()
                    && !currentSchedule.getString("end_restriction_hour").equals(NULL)){
                delivery.setEndRestrictionHour(currentSchedule.getLong("end_restriction_hour"));
            }

            // Add schedule to list
            deliveryList.add(delivery);
        }

        return deliveryList;
    }

    public static List<BrasaRexObject> parseZones(String zonesJSON){
        // Zones are appended as they are read. On a JSON error the zones read before it are still
        // returned, and invalid text gives an empty list.
        List<BrasaRexObject> addressZoneList = new ArrayList<>();

        try {
            JSONArray specialRoutes = new JSONArray(zonesJSON);

            for(int i=0; i < specialRoutes.length(); i++){
                JSONObject jsonZone = specialRoutes.getJSONObject(i);

                AddressZone addressZone = new AddressZone();

                // zone_id is read without a has() check, so a missing key throws and ends the
                // loop. Empty text or null stores 0.
                if(!jsonZone.getString(ZONE_ID).isEmpty() &&
                        !jsonZone.getString(ZONE_ID).equals(NULL)){
                    addressZone.setAddressZoneId(jsonZone.getLong(ZONE_ID));
                } else {
                    LogCp.w(LOG_TAG, "zone_id format incorrect. Must be a valid long");
                    addressZone.setAddressZoneId(0L);
                }

                // Name, id and token fall back to "" when missing or null, but empty text is kept
                // as it is. The id is stored as text, not as a number.
                if(jsonZone.has(NAME) && !jsonZone.getString(NAME).equals(NULL)){
                    addressZone.setName(jsonZone.getString(NAME));
                } else {
                    addressZone.setName("");
                }

                if(jsonZone.has(ID) && !jsonZone.getString(ID).equals(NULL)){
                    addressZone.setId(jsonZone.getString(ID));
                } else {
                    addressZone.setId("");
                }

                if(jsonZone.has(TOKEN) && !jsonZone.getString(TOKEN).equals(NULL)){
                    addressZone.setToken(jsonZone.getString(TOKEN));
                } else {
                    addressZone.setToken("");
                }

                addressZoneList.add(addressZone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addressZoneList;
    }

    /**
     * Parses a JSON array into a PriceList array
     * @param jsonPriceListArray JSON array to parse
     * @return Parsed PriceLists
     */
    public static List<PriceList> parsePriceLists(String jsonPriceListArray) {

        // Reading stops at the first element that is not an object or fails to parse, and the
        // lists before it are kept. Text that is not an array gives an empty list.
        List<PriceList> parsedPriceLists = new ArrayList<>();

        JSONArray priceListsJSON;
        try {
            priceListsJSON = new JSONArray(jsonPriceListArray);
            for(int i=0; i<priceListsJSON.length(); i++) {
                JSONObject priceListJSON = priceListsJSON.getJSONObject(i);

                PriceList priceList = parsePriceList(priceListJSON);
                parsedPriceLists.add(priceList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedPriceLists;
    }

    /**
     * Parses a JSON string into a PriceList object
     * @param jsonPriceList Price List to parse
     * @return Parsed PriceList
     */
    public static PriceList parsePriceList(String jsonPriceList) {

        // Never null: text that is not a valid object yields this blank PriceList.
        PriceList parsedPriceList = new PriceList();

        try {
            JSONObject priceListJSON = new JSONObject(jsonPriceList);
            parsedPriceList = parsePriceList(priceListJSON);
        } catch (JSONException e) {
            // Nothing to do
        }

        return parsedPriceList;
    }

    /**
     * Parses a JSONObject into a PriceList object
     * @param priceListJSON PriceList JSON to parse
     * @return Parsed PriceList
     * @throws JSONException
     */
    private static PriceList parsePriceList(JSONObject priceListJSON) throws JSONException {

        // Shared by both public readers. Each field is set only when present and not null, so a
        // missing id leaves the PriceList default.
        PriceList parsedPriceList = new PriceList();

        // PriceList ID
        if(priceListJSON.has(ClientsJSONParser.PRICELIST_ID)
                && !priceListJSON.getString(ClientsJSONParser.PRICELIST_ID).equals(NULL)) {
            parsedPriceList.setPriceListId(
                    priceListJSON.getLong(PRICELIST_ID)
            );
        }

        // Name
        if(priceListJSON.has(ClientsJSONParser.NAME) && !priceListJSON.getString(ClientsJSONParser.NAME).equals(NULL)) {
            parsedPriceList.setName(
                    priceListJSON.getString(NAME)
            );
        }

        //Selected
        if(priceListJSON.has(ClientsJSONParser.SELECTED)
                && priceListJSON.getString(ClientsJSONParser.SELECTED).trim().equals("1")) {
            // True only when the trimmed text is exactly "1". Numeric 1 and " 1 " both count;
            // "true", 0 and "1.0" do not, and leave the default.
            parsedPriceList.setSelected(true);
        }

        return parsedPriceList;
    }

    public static JSONArray priceListsToJSON(List<PriceList> pricelists){
        JSONArray jsonPricelists = new JSONArray();

        for(PriceList pricelist: pricelists){
            try{
                // The try is per item, so a list that fails is logged and skipped while the rest
                // are still written.
                jsonPricelists.put(priceListToJSON(pricelist));
            }
            catch (JSONException e){
                LogCp.e(LOG_TAG, "Error priceListsToJSON",e);
            }
        }

        return jsonPricelists;
    }

    private static JSONObject priceListToJSON(PriceList priceList) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(PRICELIST_ID, priceList.getPriceListId());
        jsonObject.put(NAME, priceList.getName());
        // Selected is written as the text "1" or "0", which parsePriceList reads back to the same
        // flag, so a round trip keeps it.
        jsonObject.put(SELECTED, priceList.isSelected()?"1":"0");

        return jsonObject;
    }

    /******* Payment Due ******/

    /**
     * Parses a JSON array of payments due
     * @param paymentsDueJSON Payments due in JSON format
     * @return Parsed payments due, empty if the input is empty or malformed
     * @throws JSONException
     */
    public static ArrayList<BrasaRexObject> parsePaymentsDue(String paymentsDueJSON) throws JSONException {

        // Empty text returns an empty list. Although JSONException is declared, it is caught here:
        // text that is not an array gives an empty list, and a bad element ends the loop with the
        // entries parsed so far.
        ArrayList<BrasaRexObject> listPaymentDues = new ArrayList<>();
        try {
            if(paymentsDueJSON.isEmpty()){
                return listPaymentDues; //Empty list
            }

            JSONArray jsonPaymentsDue = new JSONArray(paymentsDueJSON);
            for (int i = 0; i < jsonPaymentsDue.length(); i++) {
                listPaymentDues.add(parsePaymentDue(jsonPaymentsDue.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listPaymentDues;
    }

    /**
     * Parses a single payment due
     * @param jsonPaymentDue Payment due in JSON format
     * @return Parsed payment due
     * @throws JSONException
     */
    private static PaymentDue parsePaymentDue(JSONObject jsonPaymentDue) throws JSONException {
        // Every field uses the same guard: present, non-empty and not the text null. Otherwise the
        // PaymentDue default stays. Numeric getters accept numeric text, for example "12.50"
        // becomes 12.5. Non-numeric text throws, which ends the list in parsePaymentsDue.
        PaymentDue paymentDue = new PaymentDue();

        if(jsonPaymentDue.has(PAYMENT_DUE_ID) && !jsonPaymentDue.getString(PAYMENT_DUE_ID).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENT_DUE_ID).equals(NULL)){
            paymentDue.setId(jsonPaymentDue.getLong(PAYMENT_DUE_ID));
        }

        if(jsonPaymentDue.has(TERMS) && !jsonPaymentDue.getString(TERMS).isEmpty() &&
                !jsonPaymentDue.getString(TERMS).equals(NULL)){
            // The term count goes through AppUtils.parseInt on the text, not through getInt.
            paymentDue.setTerm(AppUtils.parseInt(jsonPaymentDue.getString(TERMS)));
        }

        if(jsonPaymentDue.has(AMOUNT_PAID) && !jsonPaymentDue.getString(AMOUNT_PAID).isEmpty() &&
                !jsonPaymentDue.getString(AMOUNT_PAID).equals(NULL)){
            paymentDue.setAmountPaid(jsonPaymentDue.getDouble(AMOUNT_PAID));
        }

        // Only this field trims before comparing with null, so " null " is skipped here. Other
        // fields would pass padded text to their getter.
        if(jsonPaymentDue.has(PENDING) && !jsonPaymentDue.getString(PENDING).isEmpty() &&
                !jsonPaymentDue.getString(PENDING).trim().equals(NULL)){
            paymentDue.setPending(jsonPaymentDue.getDouble(PENDING));
        }

        if(jsonPaymentDue.has(AMOUNT) && !jsonPaymentDue.getString(AMOUNT).isEmpty() &&
                !jsonPaymentDue.getString(AMOUNT).equals(NULL)){
            paymentDue.setAmount(jsonPaymentDue.getDouble(AMOUNT));
        }

        if(jsonPaymentDue.has(STATUS) && !jsonPaymentDue.getString(STATUS).isEmpty() &&
                !jsonPaymentDue.getString(STATUS).equals(NULL)){
            paymentDue.setStatus(jsonPaymentDue.getString(STATUS));
        }

        if(jsonPaymentDue.has(PAYMENTDUE_STATUS_ID) && !jsonPaymentDue.getString(PAYMENTDUE_STATUS_ID).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENTDUE_STATUS_ID).equals(NULL)){
            paymentDue.setPaymentDueStatusId(jsonPaymentDue.getLong(PAYMENTDUE_STATUS_ID));
        }

        if(jsonPaymentDue.has(PAYMENT_AT) && !jsonPaymentDue.getString(PAYMENT_AT).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENT_AT).equals(NULL)){
            // payment_at, new_term_date and term_date are all read as long numbers. A value given
            // as text must be a whole number.
            paymentDue.setPaymentAt(jsonPaymentDue.getLong(PAYMENT_AT));
        }

        if(jsonPaymentDue.has(NEW_TERM_DATE) && !jsonPaymentDue.getString(NEW_TERM_DATE).isEmpty() &&
                !jsonPaymentDue.getString(NEW_TERM_DATE).equals(NULL)){
            paymentDue.setNewTermDate(jsonPaymentDue.getLong(NEW_TERM_DATE));
        }

        if(jsonPaymentDue.has(SHIPPING_FEES) && !jsonPaymentDue.getString(SHIPPING_FEES).isEmpty() &&
                !jsonPaymentDue.getString(SHIPPING_FEES).equals(NULL)){
            paymentDue.setShippingFees(jsonPaymentDue.getDouble(SHIPPING_FEES));
        }

        if(jsonPaymentDue.has(COMMENTS) && !jsonPaymentDue.getString(COMMENTS).isEmpty() &&
                !jsonPaymentDue.getString(COMMENTS).equals(NULL)){
            paymentDue.setComments(jsonPaymentDue.getString(COMMENTS));
        }

        if(jsonPaymentDue.has(CONSIGNMENT_ID) && !jsonPaymentDue.getString(CONSIGNMENT_ID).isEmpty() &&
                !jsonPaymentDue.getString(CONSIGNMENT_ID).equals(NULL)){
            paymentDue.setConsignmentId(jsonPaymentDue.getLong(CONSIGNMENT_ID));
        }

        if(jsonPaymentDue.has(TOKEN) && !jsonPaymentDue.getString(TOKEN).isEmpty() &&
                !jsonPaymentDue.getString(TOKEN).equals(NULL)){
            paymentDue.setToken(jsonPaymentDue.getString(TOKEN));
        }

        if(jsonPaymentDue.has(PAYMENT_METHOD_NAME) && !jsonPaymentDue.getString(PAYMENT_METHOD_NAME).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENT_METHOD_NAME).equals(NULL)){
            paymentDue.setPaymentMethodName(jsonPaymentDue.getString(PAYMENT_METHOD_NAME));
        }

        if(jsonPaymentDue.has(PAYMENT_TERMS_NAME) && !jsonPaymentDue.getString(PAYMENT_TERMS_NAME).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENT_TERMS_NAME).equals(NULL)){
            paymentDue.setPaymentTermsName(jsonPaymentDue.getString(PAYMENT_TERMS_NAME));
        }

        if(jsonPaymentDue.has(PAYMENTDUE_MODE_NAME) && !jsonPaymentDue.getString(PAYMENTDUE_MODE_NAME).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENTDUE_MODE_NAME).equals(NULL)){
            paymentDue.setPaymentDueModeName(jsonPaymentDue.getString(PAYMENTDUE_MODE_NAME));
        }

        if(jsonPaymentDue.has(PAYMENTDUE_STATUS_NAME) && !jsonPaymentDue.getString(PAYMENTDUE_STATUS_NAME).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENTDUE_STATUS_NAME).equals(NULL)){
            paymentDue.setPaymentDueStatusName(jsonPaymentDue.getString(PAYMENTDUE_STATUS_NAME));
        }

        if(jsonPaymentDue.has(CLIENT_ID) && !jsonPaymentDue.getString(CLIENT_ID).isEmpty() &&
                !jsonPaymentDue.getString(CLIENT_ID).equals(NULL)){
            // The client id uses the public CLIENT_ID key shared with the client writers.
            paymentDue.setClientId(jsonPaymentDue.getLong(CLIENT_ID));
        }

        if(jsonPaymentDue.has(CLIENT_NAME) && !jsonPaymentDue.getString(CLIENT_NAME).isEmpty() &&
                !jsonPaymentDue.getString(CLIENT_NAME).equals(NULL)){
            paymentDue.setClientName(jsonPaymentDue.getString(CLIENT_NAME));
        }

        if(jsonPaymentDue.has(FILE) && !jsonPaymentDue.getString(FILE).isEmpty() &&
                !jsonPaymentDue.getString(FILE).equals(NULL)){
            paymentDue.setFile(jsonPaymentDue.getString(FILE));
        }

        if(jsonPaymentDue.has(TERM_DATE) && !jsonPaymentDue.getString(TERM_DATE).isEmpty() &&
                !jsonPaymentDue.getString(TERM_DATE).equals(NULL)){
            paymentDue.setTermDate(jsonPaymentDue.getLong(TERM_DATE));
        }

        if(jsonPaymentDue.has(NAME) && !jsonPaymentDue.getString(NAME).isEmpty() &&
                !jsonPaymentDue.getString(NAME).equals(NULL)){
            paymentDue.setName(jsonPaymentDue.getString(NAME));
        }

        if(jsonPaymentDue.has(PAYMENTDUE_MODE_ID) && !jsonPaymentDue.getString(PAYMENTDUE_MODE_ID).isEmpty() &&
                !jsonPaymentDue.getString(PAYMENTDUE_MODE_ID).equals(NULL)){
            paymentDue.setPaymentDueModeId(jsonPaymentDue.getLong(PAYMENTDUE_MODE_ID));
        }

        return paymentDue;
    }

    public static JSONArray clientTypesFilterToJson(List<ClientType> clientTypes) {

        // Only selected values are sent. Example: type 4 with values 10 (selected) and 11 (not)
        // gives [{"client_type_id":4,"values":[10]}].
        JSONArray jsonFilter = new JSONArray();
        try {
            for (ClientType clientType : clientTypes) {
                JSONObject jsonType = new JSONObject();
                jsonType.put("client_type_id", clientType.getClientTypeId());

                JSONArray jsonValues = new JSONArray();
                for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                    if (clientTypeValue.isSelected()) {
                        jsonValues.put(clientTypeValue.getClientTypeValueId());
                    }
                }

                // A type with no selected value is left out entirely, so an empty input or nothing
                // selected yields [].
                if (jsonValues.length() > 0) {
                    jsonType.put("values", jsonValues);
                    jsonFilter.put(jsonType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the whole filter is replaced by an empty array rather than the types
            // built so far.
            return new JSONArray();
        }

        return jsonFilter;
    }

}
