/*
 * Converts between the server's order JSON and the app's order model. Parsing methods take a
 * response string, pick out one named section, and either build OrderGroup or GridAggregator
 * objects themselves or hand the section's text to OrdersGsonParser or CatalogGsonParser.
 * Serialising methods do the reverse: orderToJSON writes a whole Order, and most of the others
 * write only the order or line id plus one field, returning "{}" when that id is 0. Most methods
 * catch JSONException and print or log it, so callers usually get an empty or partly filled result
 * instead of an exception. The class holds no state beyond key-name constants and has no
 * instances.
 */
package com.brasarex.library.utils;

import android.text.Html;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Delivery;
import com.brasarex.library.model.GridAggregator;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderGroup;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.PromotionBenefit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrdersJSONParser {

	/**
	 * Tag passed to every LogCp call in this class.
	 */
	private final static String LOG_TAG = "OrdersJSONParser";
	
	/**
	 * These two keys are read from the nested "totals" object and are also the map keys under
	 * which parseOrdersTotals returns those values.
	 */
	public static final String TOTALS_FIRME = "1";
	public static final String TOTALS_DEPOSITO = "2";
	/**
	 * JSON field names shared by the parsing and serialising methods, so renaming one changes the
	 * wire format of every method that uses it.
	 */
	private static final String ORDERS = "orders";
	private static final String ORDERS_TOTALS_BY_TYPE = "orders_total_by_type";
	private static final String PRODUCTS = "products";
	private static final String TOTAL_FAMILIES = "total_families";
	private static final String TOTALS = "totals";
	private static final String SYMBOL_LEFT = "symbol_left";
	private static final String SYMBOL_RIGHT = "symbol_right";
	private static final String ALIAS = "alias";
	private static final String ENABLED = "enabled";
	private static final String VALUE_1 = "value_1";
    private static final String VALUE_2 = "value_2";
    private static final String DATE_AT = "date_at";
    private static final String DELIVERY_AT = "delivery_at";
    private static final String STATUS_NAME = "status_name";
    private static final String STATUS_ID = "status_id";
    private static final String TYPE_NAME = "type_name";
    private static final String TYPE_ID = "type_id";
    private static final String ADDRESS_ID = "address_id";
    private static final String BILLING_ADDRESS_ID = "billing_address_id";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String CODE = "code";
    private static final String COMMENT = "comment";
    private static final String CONDITIONS = "conditions";
    private static final String CONTACT_PERSON = "contact_person";
    private static final String CONTACT_ID = "contact_id";
    private static final String EMAIL = "email";
    private static final String INNER_NOTES = "inner_notes";
    private static final String MODE_ID = "mode_id";
    private static final String ID = "id";
    private static final String CLIENT_NAME = "client_name";
    private static final String CLIENT_ID = "client_id";
    private static final String USER_ID = "user_id";
    private static final String PARENT_ID = "parent_id";
    private static final String PRODUCT_ORDER_ID = "product_order_id";
    private static final String PRICE_TOTAL = "price_total";
    private static final String PAYTERM_ID = "payment_terms_id";
    private static final String PRICE_LIST_ID = "pricelist_id";
    private static final String PROVIDER_ID = "provider_id";
    private static final String TOTAL = "total";
    private static final String SEND_ADDRESS_ID = "send_address_id";
    private static final String IS_UPDATED = "is_updated";
    public static final String PRODUCT_ID = "product_id";

    private static final String PRICE = "price";
    public static final String CANTIDAD = "cantidad";
    private static final String CANTIDAD_ACTUAL = "cantidad_actual";
    private static final String QUANTITY = "quantity";

    public static final String MESSAGE = "message";
    public static final String PRODUCT_PRIMARY_ID = "product_primary_id";
    public static final String TOTAL_LINE = "total_line";
    private static final String TOTAL_PRODUCT_PRIMARIES = "total_product_primaries";
    private static final String TOKEN = "token";
    private static final String NAME = "name";
    private static final String REFERENCE = "reference";

    private static final String NOTIFY_TO_COMPANY = "notify_to_company";
    private static final String NOTIFY_TO_PROVIDER = "notify_to_provider";
    private static final String NOTIFY_TO_USER = "notify_to_user";
    private static final String COMMENTS = "comments";
    private static final String DATE_AUX_1 = "date_aux1";
    private static final String DATE_AUX_2 = "date_aux2";
    private static final String TEXT_AUX_1 = "text_aux1";
    private static final String TEXT_AUX_2 = "text_aux2";
    private static final String TEXT_AUX_3 = "text_aux3";
    private static final String TASK_STATUS_HISTORY_ID = "task_status_history_id";
    private static final String CREATION_TYPE = "creation_type";
    private static final String PAYMENT_METHOD_ID = "payment_method_id";
    private static final String DATE_DELIVERY_FROM = "date_delivery_from";
    private static final String DATE_DELIVERY_TO = "date_delivery_to";
    private static final String RECIPIENTS = "recipients";
    public static final String PARENT_PRODUCT_ORDER_LINE_ID = "parent_product_order_line_id";
    private static final String PRODUCT_ORDER_LINE_ID = "product_order_line_id";
    /**
     * Literal text compared against getString results, because reading a JSON null as a string
     * yields the text "null" rather than a Java null.
     */
    private static final String NULL = "null";
    private static final String SIGNATURE = "signature";
    private static final String DATE_DELIVERY_FROM_EXTRA = "date_delivery_from_extra";
    private static final String DATE_DELIVERY_TO_EXTRA = "date_delivery_to_extra";
    private static final String DELIVERY_CONDITIONS_ID = "delivery_conditions_id";
    private static final String ROUTE_DELIVERY = "route_delivery";
    public static final String ORDER = "order";
    public static final String TOTAL_ORDERS_SENT_DAY = "total_orders_sent_day";
    public static final String TOTAL_ORDERS_ARCHIVED_DAY = "total_orders_archived_day";
    public static final String ORDERS_SENT_DAY = "orders_sent_day";
    public static final String ORDERS_ARCHIVED_DAY = "orders_archived_day";
    public static final String TOTALS_DAY = "totals_day";
    public static final String TOTALS_WEEK = "totals_week";
    public static final String TOTALS_MONTH = "totals_month";
    public static final String ERROR_CODE = "error_code";
    private static final String TYPE = "type";
    public static final String PROMOTIONLIST_ID = "promotionlist_id";
    private static final String BENEFIT_TYPE = "benefit_type";
    private static final String PROMOTION_MIN_QUANTITY = "promotion_min_quantity";
    private static final String PROMOTION_QUANTITY = "promotion_quantity";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String LINE = "line";

    /**
     * Private so the class is used only through its static methods.
     */
    private OrdersJSONParser() {
	}

	/**
	 * Expects an object with an "orders" key. getString returns the value as text, so an array
	 * value arrives as its JSON text and is passed on to OrdersGsonParser. A missing key or
	 * malformed input prints the exception and returns an empty list.
	 */
	public static List<BrasaRexObject> parseOrdersList(String orders) {
        LogCp.d(LOG_TAG, "Parsing Orders...");

		List<BrasaRexObject> ordersList = new ArrayList<>();

		try {
			JSONObject object = new JSONObject(orders);
            orders = object.getString(ORDERS);
            ordersList.addAll(OrdersGsonParser.parseOrdersList(orders));
        } catch (JSONException e) {
			e.printStackTrace();
		}

		return ordersList;
	}

    /**
     * Returns the raw "delivery_at" number, or 0 when the key is missing, empty or "null" in any
     * letter case. getLong also accepts numeric strings, so "12345" gives 12345. Non-numeric text
     * throws inside the try and also yields 0.
     */
    public static long parseOrderDeliveryDate(String order) {
        // An empty string is not valid JSON, so it becomes "{}" and the method returns 0 instead
        // of reaching the catch.
        if (order.isEmpty()) {
            order = "{}";
        }
        long deliveryDate = 0;
        try {
            JSONObject object = new JSONObject(order);
            if (object.has(DELIVERY_AT)
                    && !object.getString(DELIVERY_AT).equals("")
                    && !object.getString(DELIVERY_AT).equalsIgnoreCase(NULL))
                deliveryDate = object.getLong(DELIVERY_AT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deliveryDate;
    }

	/**
	 * Reads the nested "totals" object and returns twelve named values, each 0 when missing or
	 * exactly "null". Unlike the other parsers, this "null" check is case-sensitive. The puts run
	 * in order, so a non-numeric value stops the sequence at that key. For example,
	 * {"totals":{"1":"abc"}} throws on the first put, the error is logged, and an empty map is
	 * returned.
	 */
	public static HashMap<String, Double> parseOrdersTotals(String totals){
		HashMap<String, Double> ordersTotals = new HashMap<>();
        LogCp.d(LOG_TAG, "Parsing Order Totals: " + totals);

		try {
			JSONObject object = new JSONObject(totals);
            // Serialising the nested object and parsing it again gives the same content as using
            // it directly. A missing or non-object "totals" throws here, and the map stays empty.
            totals = object.getJSONObject(TOTALS).toString();
            object = new JSONObject(totals);
            LogCp.d(LOG_TAG, "Order Totals: " + object);
            ordersTotals.put(TOTALS_FIRME,
                    object.has(TOTALS_FIRME) && !object.getString(TOTALS_FIRME).equals(NULL) ? object.getDouble(TOTALS_FIRME) : 0d);
            ordersTotals.put(TOTALS_DEPOSITO,
                    object.has(TOTALS_DEPOSITO) && !object.getString(TOTALS_DEPOSITO).equals(NULL) ? object.getDouble(TOTALS_DEPOSITO) : 0d);
            ordersTotals.put(TOTALS_DAY,
                    object.has(TOTALS_DAY) && !object.getString(TOTALS_DAY).equals(NULL) ? object.getDouble(TOTALS_DAY) : 0d);
            ordersTotals.put(TOTALS_WEEK,
                    object.has(TOTALS_WEEK) && !object.getString(TOTALS_WEEK).equals(NULL) ? object.getDouble(TOTALS_WEEK) : 0d);
            ordersTotals.put(TOTALS_MONTH,
                    object.has(TOTALS_MONTH) && !object.getString(TOTALS_MONTH).equals(NULL) ? object.getDouble(TOTALS_MONTH) : 0d);
            ordersTotals.put(TOTAL_LINE,
                    object.has(TOTAL_LINE) && !object.getString(TOTAL_LINE).equals(NULL) ? object.getDouble(TOTAL_LINE) : 0d);
            ordersTotals.put(TOTAL_PRODUCT_PRIMARIES,
                    object.has(TOTAL_PRODUCT_PRIMARIES) && !object.getString(TOTAL_PRODUCT_PRIMARIES).equals(NULL) ? object.getDouble(TOTAL_PRODUCT_PRIMARIES) : 0d);
            ordersTotals.put(TOTAL_FAMILIES,
                    object.has(TOTAL_FAMILIES) && !object.getString(TOTAL_FAMILIES).equals(NULL) ? object.getDouble(TOTAL_FAMILIES) : 0d);
            ordersTotals.put(TOTAL_ORDERS_SENT_DAY,
                    object.has(TOTAL_ORDERS_SENT_DAY) && !object.getString(TOTAL_ORDERS_SENT_DAY).equals(NULL) ? object.getDouble(TOTAL_ORDERS_SENT_DAY) : 0d);
            ordersTotals.put(TOTAL_ORDERS_ARCHIVED_DAY,
                    object.has(TOTAL_ORDERS_ARCHIVED_DAY) && !object.getString(TOTAL_ORDERS_ARCHIVED_DAY).equals(NULL) ? object.getDouble(TOTAL_ORDERS_ARCHIVED_DAY) : 0d);
            ordersTotals.put(ORDERS_SENT_DAY,
                    object.has(ORDERS_SENT_DAY) && !object.getString(ORDERS_SENT_DAY).equals(NULL) ? object.getDouble(ORDERS_SENT_DAY) : 0d);
            ordersTotals.put(ORDERS_ARCHIVED_DAY,
                    object.has(ORDERS_ARCHIVED_DAY) && !object.getString(ORDERS_ARCHIVED_DAY).equals(NULL) ? object.getDouble(ORDERS_ARCHIVED_DAY) : 0d);
		} catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error on parseOrdersTotals", e);
		}
		
		return ordersTotals;
	}
	
	/**
	 * Writes every order field the server expects and returns it as text. Notify flags are written
	 * as 1/0, while is_updated is written as a boolean. The "id" key carries the order name, not
	 * the numeric id. If a put throws part way through, the exception is printed and the fields
	 * written so far are returned.
	 */
	public static String orderToJSON(Order order) {
		JSONObject o = new JSONObject();

		try {
            // A zero id marks an order that has not been saved yet, so the product_order_id key is
            // left out entirely.
            if (order.getOrderId() != 0) {
                o.put(PRODUCT_ORDER_ID, order.getOrderId());
            } else {
                LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            }
			o.put(USER_ID, order.getUserId());
			o.put(CLIENT_ID, order.getClientId());
            o.put(CLIENT_NAME, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(order.getClientName()));
            o.put(TYPE_ID, order.getTypeId());
            o.put(TYPE_NAME, order.getType());
			o.put(DATE_AT, order.getDate());
            o.put(DELIVERY_AT, order.getDeliveryDate());
            o.put(STATUS_ID, order.getStatusId());
            o.put(STATUS_NAME, order.getStatus());
			o.put(ADDRESS_ID, order.getAddressId());
			o.put(BILLING_ADDRESS_ID, order.getBillingAddressId());
			o.put(CAMPAIGN_ID, order.getCampaignId());
			o.put(CODE, order.getCode());
            o.put(COMMENT, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(order.getComment()));
            o.put(CONDITIONS, order.getConditions());
            o.put(CONTACT_PERSON, order.getContact());
            o.put(CONTACT_ID, order.getContactId());
			o.put(MODE_ID, order.getModeId());
			o.put(ID, order.getOrderName());
			o.put(PARENT_ID, order.getParentId());
			o.put(PRICE_TOTAL, order.getPriceTotal());
			o.put(PROVIDER_ID, order.getProviderId());
            o.put(SEND_ADDRESS_ID, order.getSendAddressId());
            o.put(IS_UPDATED, order.isUpdated());
            o.put(NOTIFY_TO_COMPANY, order.isNotifyToCompany() ? 1 : 0);
            o.put(NOTIFY_TO_PROVIDER, order.isNotifyToProvider() ? 1 : 0);
            o.put(NOTIFY_TO_USER, order.isNotifyToUser() ? 1 : 0);
            o.put(DATE_AUX_1, order.getDateAux1());
            o.put(DATE_AUX_2, order.getDateAux2());
            o.put(TEXT_AUX_1, order.getTextAux1());
            o.put(TEXT_AUX_2, order.getTextAux2());
            o.put(TEXT_AUX_3, order.getTextAux3());
            o.put(TASK_STATUS_HISTORY_ID, order.getTaskStatusHistoryId());
            o.put(CREATION_TYPE, order.getCreationType());
            o.put(PAYMENT_METHOD_ID, order.getPaymentMethodId());
            o.put(PAYTERM_ID, order.getPaytermId());
            // pricelist_id is omitted when it is 0, so the key is either a real id or absent.
            if (order.getPriceListId() != 0)
                o.put(PRICE_LIST_ID, order.getPriceListId());
            o.put(DATE_DELIVERY_FROM, order.getDateDeliveryFrom());
            o.put(DATE_DELIVERY_TO, order.getDateDeliveryTo());
            // Holds at most four recipients; see parseEmailsToJSon.
            o.put(RECIPIENTS, parseEmailsToJSon(order.getEmails()));
            // Requires the order to have a billing type. Only JSONException is caught here.
            o.put("billing_type_id", order.getBillingType().getId());
            o.put("serie_id", order.getSerieId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after JSON escaping on the whole text, so a comment such as it's appears as it\'s
		// in the result. Key names are affected too if they ever contain an apostrophe.
		return o.toString().replace("'", "\\'");		
	}
	
	/**
	 * Returns one OrderGroup per key of "orders_total_by_type", where each key is a type id and
	 * each value must be an object. An empty input or a missing section returns an empty list
	 * before any group is built. The list follows the key iteration order of JSONObject.
	 */
	public static List<BrasaRexObject> parseOrdersTotalsByTypeList(String orders) {
        LogCp.d(LOG_TAG, "Parsing Orders Totals By Type...");

		List<BrasaRexObject> ordersList = new ArrayList<>();
        if (orders.isEmpty()) return ordersList;

		try{

			JSONObject object = new JSONObject(orders);
            if (!object.has(ORDERS_TOTALS_BY_TYPE)) {
                LogCp.d(LOG_TAG, "No Orders Totals By Type");
                return ordersList;
            }
            // The top-level currency symbols are read from the same text, parsed again, and used
            // only for groups that have no symbol of their own. They are not HTML-decoded, unlike
            // the per-group symbols.
            String symbolLeft = parseSymbolLeft(orders);
            String symbolRight = parseSymbolRight(orders);
            OrderGroup orderGroup;
            orders = object.getJSONObject(ORDERS_TOTALS_BY_TYPE).toString();
			object = new JSONObject(orders);
            LogCp.d(LOG_TAG, "Number of items: " + object.length());
			Iterator<?> jsonIterator = object.keys();
            String typeId;
            JSONObject item;
			while(jsonIterator.hasNext()) {
                typeId = (String) jsonIterator.next();
                // A value that is not an object fails this cast with a ClassCastException, which
                // the JSONException catch does not handle.
                item = (JSONObject) object.get(typeId);
                LogCp.d(LOG_TAG, "Parsing item: " + item);
                orderGroup = parseTotalByType(item, typeId);
                // Fallback example: a group with symbol_left "" and a top-level symbol_left "$"
                // ends up with "$". A group whose own symbol is non-empty keeps it.
                if (orderGroup.getSymbolLeft().isEmpty())
                    orderGroup.setSymbolLeft(symbolLeft);
                if (orderGroup.getSymbolRight().isEmpty())
                    orderGroup.setSymbolRight(symbolRight);
				ordersList.add(orderGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ordersList;
	}

    /**
     * Each field falls back to an empty string or 0 when it is missing or holds "null" in any
     * letter case. Currency symbols are HTML-decoded, so an entity such as &euro; becomes the
     * character it names.
     */
    private static OrderGroup parseTotalByType(JSONObject object, String typeId) throws JSONException
    {
        OrderGroup ordergroup = new OrderGroup(typeId);
        ordergroup.setTypeName(object.has(TYPE_NAME) && !object.getString(TYPE_NAME).equalsIgnoreCase(NULL) ? object.getString(TYPE_NAME) : "");
        // getInt accepts numbers or numeric strings and truncates fractions, so "3.7" becomes 3.
        // Text that is not a number throws to the caller, which stops the loop there.
        ordergroup.setOrders(object.has(ORDERS) && !object.getString(ORDERS).equalsIgnoreCase(NULL) ? object.getInt(ORDERS) : 0);
        ordergroup.setTotal(object.has(TOTAL) && !object.getString(TOTAL).equalsIgnoreCase(NULL) ? object.getDouble(TOTAL) : 0d);
        ordergroup.setSymbolLeft(object.has(SYMBOL_LEFT) && !object.getString(SYMBOL_LEFT).equalsIgnoreCase(NULL) ? Html.fromHtml(object.getString(SYMBOL_LEFT)).toString() : "");
        ordergroup.setSymbolRight(object.has(SYMBOL_RIGHT) && !object.getString(SYMBOL_RIGHT).equalsIgnoreCase(NULL) ? Html.fromHtml(object.getString(SYMBOL_RIGHT)).toString() : "");
        return ordergroup;
    }

	/**
	 * "products" must be an array. Its JSON text goes to CatalogGsonParser.parseProductReferences,
	 * and the results are copied into a new list. A missing key or malformed input gives an empty
	 * list.
	 */
	public static List<BrasaRexObject> parseOrdersByProductList(String products) {
        LogCp.d(LOG_TAG, "Parsing Orders By Product Primary...");

		List<BrasaRexObject> productsList = new ArrayList<>();

		try {
			JSONObject object = new JSONObject(products);
            products = object.getJSONArray(PRODUCTS).toString();
            productsList.addAll(CatalogGsonParser.parseProductReferences(products));
        } catch (JSONException e) {
			e.printStackTrace();
		}

		return productsList;
	}

    /**
     * Reads a two-level object: each top-level key gives one row, and each row holds the
     * GridAggregator entries of the object under that key. Rows follow key iteration order.
     * Entries whose values are not objects fail the cast with an uncaught ClassCastException.
     */
    public static List<List<Object>> parseGridAggregator(String products) {
        LogCp.d(LOG_TAG, "Parsing GridAggregator List...");
        List<List<Object>> productsList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(products);
            Iterator<?> jsonIterator = object.keys();
            while(jsonIterator.hasNext()) {
                String identifier = (String) jsonIterator.next();
                JSONObject item = (JSONObject) object.get(identifier);
                productsList.add(parseGridAggregatorList(item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return productsList;
    }

    /**
     * Builds one GridAggregator per key of the given object, using the key as its identifier. A
     * JSONException from any entry ends the loop, and the entries parsed before it are still
     * returned.
     */
    public static ArrayList<Object> parseGridAggregatorList(JSONObject products) {
        LogCp.d(LOG_TAG, "Parsing GridAggregator...");

        ArrayList<Object> productsList = new ArrayList<>();

        try {
            Iterator<?> jsonIterator = products.keys();
            while(jsonIterator.hasNext()) {
                String identifier = (String) jsonIterator.next();
                JSONObject item = (JSONObject) products.get(identifier);
                LogCp.d(LOG_TAG, "Parsing item: " + item);
                productsList.add(parseGridAggregator(item, identifier));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return productsList;
    }

    /**
     * product_id, price, enabled, cantidad_actual, value_1 and value_2 are read with plain getters
     * and so are required. A missing one throws, which the caller catches. The symbols are
     * optional and HTML-decoded.
     */
    private static GridAggregator parseGridAggregator(JSONObject object, String identifier) throws JSONException
    {
        LogCp.d(LOG_TAG, "Parsing GridAggregator: "+object.toString());

        GridAggregator gridAggregator = new GridAggregator(identifier);
        gridAggregator.setProductId(object.getInt(PRODUCT_ID));
        gridAggregator.setPrice(object.getString(PRICE));

        String enabled = object.getString(ENABLED);
        // Only the exact texts "false", "0" and "" mean disabled. Any other value, including
        // "False", "null" or "no", counts as enabled.
        boolean isEnabled = !enabled.equals("false") && !enabled.isEmpty() && !enabled.equals("0");

        gridAggregator.setEnabled(isEnabled);
        // The quantity comes from cantidad_actual, not from the "quantity" or "cantidad" keys.
        gridAggregator.setQuantity(object.getInt(CANTIDAD_ACTUAL));
        gridAggregator.setSymbolLeft(object.has(SYMBOL_LEFT) && !object.getString(SYMBOL_LEFT).equalsIgnoreCase(NULL) ? Html.fromHtml(object.getString(SYMBOL_LEFT)).toString() : "");
        gridAggregator.setSymbolRight(object.has(SYMBOL_RIGHT) && !object.getString(SYMBOL_RIGHT).equalsIgnoreCase(NULL) ? Html.fromHtml(object.getString(SYMBOL_RIGHT)).toString() : "");
        gridAggregator.setValue1(object.getString(VALUE_1));
        gridAggregator.setValue2(object.getString(VALUE_2));
        return gridAggregator;
    }

    /**
     * Sends only the order id and its escaped inner note. For an unsaved order (id 0), the result
     * is "{}". Apostrophes are backslash-escaped as in orderToJSON.
     */
    public static String orderInnerNoteToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            // Replaces the still-empty object with another empty one, so the returned text is
            // "{}".
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(INNER_NOTES, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(order.getInnerNote()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString().replace("'", "\\'");
    }

    /**
     * Same shape as orderInnerNoteToJSON, carrying the escaped order comment under "comment".
     */
    public static String orderCommentToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(COMMENT, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(order.getComment()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString().replace("'", "\\'");
    }

    /**
     * Sends the order id with the recipient array, which is capped at four contacts. An unsaved
     * order gives "{}".
     */
    public static String orderEmailsToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(RECIPIENTS, parseEmailsToJSon(order.getEmails()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString().replace("'", "\\'");
    }

    /**
     * Returns as soon as the index passes 3, so only the first four contacts (indices 0 to 3) are
     * written. A list of six gives four entries. The list must not be null.
     */
    private static JSONArray parseEmailsToJSon(List<Contact> emails){
        JSONArray jsonArray = new JSONArray();
        for (int i=0;i<emails.size();++i){
            if (i>3) return jsonArray;
            jsonArray.put(emailToJson(emails.get(i)));
        }
        return jsonArray;
    }

    /**
     * The contact id is always written. A null name or email becomes "", and non-null values are
     * escaped with the same helper used for order comments.
     */
    private static JSONObject emailToJson (Contact contact){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CONTACT_ID,contact.getContactId());
            jsonObject.put(CONTACT_PERSON, contact.getName()!=null ? AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contact.getName()) : "");
            jsonObject.put(EMAIL, contact.getEmail()!=null ? AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(contact.getEmail()) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Targets an order line rather than an order. It uses the product_order_line_id key and the
     * plural "comments" field, and returns "{}" when the line id is 0.
     */
    public static String orderLineCommentToJSON(OrderLine orderLine) throws JSONException {
        JSONObject o = new JSONObject();
        if (orderLine.getOrderLineId() == 0) {
            LogCp.d(LOG_TAG, "New Order line, do not set product_order_line_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_LINE_ID, orderLine.getOrderLineId());
            try {
                o.put(COMMENTS, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(orderLine.getComments()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString().replace("'", "\\'");
    }

    /**
     * Writes the flag as a JSON boolean (true/false), whereas orderToJSON writes the same key as
     * 1/0. No apostrophe escaping is applied.
     */
    public static String orderNotifyToCompanyToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(NOTIFY_TO_COMPANY, order.isNotifyToCompany());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Same as orderNotifyToCompanyToJSON for the notify_to_user flag, also written as a boolean.
     */
    public static String orderNotifyToUserToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(NOTIFY_TO_USER, order.isNotifyToUser());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Sends the order id with its date_at value, or "{}" for an unsaved order.
     */
    public static String orderDateToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(DATE_AT, order.getDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Sends the order id with its delivery_at value, or "{}" for an unsaved order.
     */
    public static String orderDeliveryDateToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(DELIVERY_AT, order.getDeliveryDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Sends the order id with the signature value as returned by the order, or "{}" for an unsaved
     * order.
     */
    public static String orderSignatureToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(SIGNATURE, order.getSignature());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Produces an array of one-key objects such as
     * [{"product_order_line_id":5},{"product_order_line_id":7}]. An empty list gives "[]". Lines
     * with id 0 are included as they are.
     */
    public static String orderLineIdToJSON(List<OrderLine> orderLines) {
        JSONArray jsonParam = new JSONArray();

        try {
            for (OrderLine orderLine: orderLines) {
                jsonParam.put(new JSONObject().put(PRODUCT_ORDER_LINE_ID, orderLine.getOrderLineId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParam.toString();
    }

    /**
     * Produces a flat array of bare line ids such as [5,7]. No comment text is written, and an
     * empty list gives "[]".
     */
    public static String orderLinesCommentsToJSON(List<OrderLine> orderLines) {
        JSONArray jsonParam = new JSONArray();

        for (OrderLine orderLine: orderLines) {
            jsonParam.put(orderLine.getOrderLineId());
        }

        return jsonParam.toString();
    }

    /**
     * Sends the order id with product_order_acceptance_id, or "{}" for an unsaved order.
     */
    public static String acceptanceToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put("product_order_acceptance_id", order.getAcceptanceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * For a saved order, always writes the delivery condition id and route. isToday then chooses
     * the pair of dates: the *_extra from/to dates when true, the regular from/to dates when
     * false. Only one pair is ever present. delivery must be non-null once the order id is
     * non-zero.
     */
    public static String orderDeliveryDatesToJSON(Order order, Delivery delivery, boolean isToday) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(DELIVERY_CONDITIONS_ID, delivery.getId());
                o.put(ROUTE_DELIVERY, delivery.getRouteId());
                if (!isToday) {
                    o.put(DATE_DELIVERY_FROM, order.getDateDeliveryFrom());
                    o.put(DATE_DELIVERY_TO, order.getDateDeliveryTo());
                } else {
                    o.put(DATE_DELIVERY_FROM_EXTRA, order.getDateDeliveryFromExtra());
                    o.put(DATE_DELIVERY_TO_EXTRA, order.getDateDeliveryToExtra());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Sends the order id with its creation type, or "{}" for an unsaved order.
     */
    public static String orderCreationTypeToJSON(Order order) throws JSONException {
        JSONObject o = new JSONObject();
        if (order.getOrderId() == 0) {
            LogCp.d(LOG_TAG, "New Order, do not set product_order_id");
            o = new JSONObject();
        } else {
            o.put(PRODUCT_ORDER_ID, order.getOrderId());
            try {
                o.put(CREATION_TYPE, order.getCreationType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    /**
     * Like parseOrdersByProductList, but uses CatalogGsonParser.parsePrimaryProducts with the
     * activity and returns that parser's list object directly instead of copying it.
     */
    public static List<BrasaRexObject> parseOrdersByProductPrimaryList(String products, MyActivity activity) {
        LogCp.d(LOG_TAG, "Parsing Primary Products...");

        List<BrasaRexObject> productsList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(products);
            products = object.getJSONArray(PRODUCTS).toString();
            productsList = CatalogGsonParser.parsePrimaryProducts(products, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return productsList;
    }

    /**
     * Parses the whole text again and returns symbol_left exactly as sent, with no HTML decoding.
     * It returns "" when the key is missing, the value is "null" in any letter case, or the text
     * is not valid JSON.
     */
    public static String parseSymbolLeft(String products) {
        try {
            JSONObject object = new JSONObject(products);
            return object.has(SYMBOL_LEFT) && !object.getString(SYMBOL_LEFT).equalsIgnoreCase(NULL) ? object.getString(SYMBOL_LEFT) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mirror of parseSymbolLeft for symbol_right, with the same fallbacks.
     */
    public static String parseSymbolRight(String products) {
        try {
            JSONObject object = new JSONObject(products);
            return object.has(SYMBOL_RIGHT) && !object.getString(SYMBOL_RIGHT).equalsIgnoreCase(NULL) ? object.getString(SYMBOL_RIGHT) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds one gift entry from the product reference and the benefit's type. Putting a null
     * value with org.json removes the key, so promotionlist_id does not appear in the result. A
     * put that throws leaves the entry partly filled.
     */
    public static JSONObject parsePromotionGift(Order order, ProductReference reference, PromotionBenefit promotionBenefit) {
        JSONObject giftJ = new JSONObject();
        try {
            giftJ.put(PRODUCT_ID, reference.getProductId());
            giftJ.put(PROMOTIONLIST_ID, null);
            giftJ.put(BENEFIT_TYPE, promotionBenefit.getType());
            giftJ.put(QUANTITY, reference.getOrderItems());
            giftJ.put(TOKEN, reference.getToken());
            giftJ.put(REFERENCE, reference.getReference());
            giftJ.put(ALIAS, reference.getAlias());
            giftJ.put(NAME, reference.getName());
            giftJ.put(PROMOTION_MIN_QUANTITY, reference.getPromotionMinQuantity());
            giftJ.put(PROMOTION_QUANTITY, reference.getPromotionQuantity());
            giftJ.put(PROMOTION_ID, reference.getPromotionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftJ;
    }

    /**
     * Produces one gift object per selected product, in the benefit's list order. An empty
     * selection gives an empty array.
     */
    public static JSONArray parsePromotionGifts(Order order, PromotionBenefit promotionBenefit) {
        JSONArray giftsJ = new JSONArray();
        for (ProductReference reference: promotionBenefit.getSelectedProducts()) {
            giftsJ.put(parsePromotionGift(order, reference, promotionBenefit));
        }
        return giftsJ;
    }
}
