/*
 * Turns server JSON into order models with Gson and builds small JSON request bodies from orders
 * and products. Each parse method first passes the raw text through GsonParser.validateJsonString,
 * asking for an array or an object shape. It then builds a fresh Gson with custom adapters for
 * boxed and primitive types and deserializes. Order and order-line results then get a
 * post-processing pass over their lines. Each serialize method registers one private
 * JsonSerializer for the model type, so only a few chosen keys are written. Nothing is cached
 * between calls, and the string constants are JSON key names shared with other code.
 */
package com.brasarex.library.utils;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.DeliveryHour;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderFamily;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderType;
import com.brasarex.library.model.PaymentDue;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.Warehouse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class OrdersGsonParser {
    /**
     * JSON key names. Inside this class only a few are used when writing request bodies. The
     * serializers also write "account_id", "units_id" and "comments" as literals, so changing a
     * constant here does not change those keys.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String TERMS = "terms";
    private static final String LOG_TAG = OrdersGsonParser.class.getSimpleName();

    public static final String STATUS_NAME = "status_name";
    public static final String PRODUCT_UNITS = "product_units";
    public static final String PROVIDER_ID = "provider_id";
    public static final String INTERVAL_HOURS = "interval_hours";
    public static final String RECIPIENTS = "recipients";
    public static final String NULL = "null";
    public static final String TOKEN = "token";
    public static final String UNITS = "units";
    public static final String UNITS_PRICE = "units_price";
    public static final String UNIT_POINTS = "unit_points";
    public static final String AVAILABLE_POINTS = "available_points";
    public static final String SPENT_POINTS = "spent_points";
    public static final String CONDITIONS = "conditions";
    public static final String DELIVERY_AT = "delivery_at";
    public static final String ACTIVATION_AT = "activation_at";
    public static final String EXPIRATION_AT = "expiration_at";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String DESCRIPTION = "descr";
    public static final String INNER_NOTES = "inner_notes";
    public static final String STATUS_RESERVABLE = "status_reservable";
    public static final String NOTIFY_TO_PROVIDER = "notify_to_provider";
    public static final String NOTIFY_TO_COMPANY = "notify_to_company";
    public static final String NOTIFY_TO_USER = "notify_to_user";
    public static final String BILLING_COMPANY_ID = "billing_company_id";
    public static final String BILLING_ADDRESS_ID = "billing_address_id";
    public static final String CONTACT_PERSON = "contact_person";
    public static final String EN_INTERVAL_HOURS = "en_interval_hours";
    public static final String DELIVERY_DELTA = "delivery_delta";
    public static final String FAMILY_SEARCHABLE = "family_searchable";
    public static final String FAMILY_HIDDEN = "family_hidden";
    public static final String FAMILY_SELLABLE = "family_sellable";
    public static final String PRODUCT_TOKEN = "product_token";
    public static final String SEARCH = "search";
    public static final String PRODUCT_UNITS_NAME = "product_units_name";
    public static final String CANTIDAD = "cantidad";
    public static final String PRICE = "price";
    public static final String PRICE_TOTAL = "price_total";
    public static final String PRECIO = "precio";
    public static final String LINE_PRICE = "line_price";
    public static final String LINE_TYPE_ID = "line_type_id";
    public static final String GIFT = "gift";
    public static final String TOTAL = "total";
    public static final String TOTAL_DISCOUNT = "total_discount";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_ORDER_LINE_ID = "product_order_line_id";
    public static final String DELIVERY_SCHEDULE = "delivery_schedule";
    public static final String TERM_DATE = "term_date";
    public static final String POSITION = "position";
    public static final String NO_PRICED = "no_priced";
    public static final String USER_ID = "user_id";
    public static final String DATE_AT = "date_at";
    public static final String PROMOTIONLIST_ID = "promotionlist_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String OWNER_NAME = "owner_name";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_NAME = "client_name";
    public static final String BASE = "base";
    public static final String CODE = "code";
    public static final String REFERENCE = "reference";
    public static final String TOTAL_FAMILIES = "total_families";
    public static final String TOTAL_OTHER = "total_other";
    public static final String MINIMUM_AMOUNT = "minimum_amount";
    public static final String OTHER_FAMILIES = "other_families";
    public static final String PAYTERM_ID = "payment_terms_id";
    public static final String PAYTERMS = "payterms";
    public static final String ROUTE_ID = "route_id";
    public static final String PAYMENT_METHOD_ID = "payment_method_id";
    public static final String DELIVERY_CONDITIONS_ID = "delivery_conditions_id";
    public static final String BILLING_TYPE_ID = "billing_type_id";
    public static final String STATUS_ID = "status_id";
    public static final String PRICE_LIST_ID = "pricelist_id";
    public static final String WAREHOUSE_ID = "warehouse_id";
    public static final String DATE_AUX_1 = "date_aux1";
    public static final String DATE_AUX_2 = "date_aux2";
    public static final String TEXT_AUX_1 = "text_aux1";
    public static final String TEXT_AUX_2 = "text_aux2";
    public static final String TEXT_AUX_3 = "text_aux3";
    public static final String CREATION_TYPE = "creation_type";
    public static final String SERIE_ID = "serie_id";
    public static final String DATE_FROM = "date_from";
    public static final String DAY = "day";
    public static final String FAMILY_NAME = "family_name";
    public static final String TERMS_GRACE_DAYS = "terms_grace_days";
    public static final String PRICE_PVD = "price_pvd";
    public static final String PRICE_PVD_ID = "price_pvd_id";
    public static final String PROMOTION_ORDER_LINE_TOKEN = "promotion_order_line_token";
    public static final String PRODUCT_ORDER_LINE_EXTERNAL_TOKEN = "product_order_line_external_token";
    public static final String LINE = "line";
    public static final String APPLICABLE = "cumplido";
    public static final String DISCOUNT_ID = "discount_id";
    public static final String DISCOUNT_TYPE_ID = "discount_type_id";
    public static final String MODE_ID = "mode_id";
    public static final String TOTALS = "totals";
    public static final String VALUES = "values";
    public static final String SELECTED = "selected";
    public static final String BILLING_TYPES = "billing_types";
    public static final String TAXES = "taxes";
    public static final String DATE_DELIVERY_FROM = "date_delivery_from";
    public static final String DATE_DELIVERY_FROM_EXTRA = "date_delivery_from_extra";
    public static final String DATE_DELIVERY_TO = "date_delivery_to";
    public static final String DATE_DELIVERY_TO_EXTRA = "date_delivery_to_extra";
    public static final String FAMILY_ID = "family_id";
    public static final String TYPE_NAME = "type_name";
    public static final String TYPE = "type";
    public static final String LINES = "lines";
    public static final String PAYMENTDUES = "paymentdues";
    public static final String MAXIMUM_AMOUNT = "maximum_amount";
    public static final String MAXIMUM_GRACE = "maximum_grace";
    public static final String MAX_TERM = "max_term";
    public static final String IS_UPDATED = "is_updated";
    public static final String TO_REVIEW = "to_review";
    public static final String GROUPED = "is_grouped";
    public static final String ITEMS = "items";
    public static final String LOTS = "lots";
    public static final String PRODUCTS = "products";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String FILE = "file";
    public static final String ORDER = "order";
    public static final String ORDERS = "orders";
    public static final String PRODUCT_ORDER_ACCEPTANCE_ID = "product_order_acceptance_id";
    public static final String PRODUCT_PRICE = "product_price";
    public static final String UNITARY_DISCOUNT = "unitary_discount";
    public static final String PARENT_PRODUCT_ORDER_LINE_ID = "parent_product_order_line_id";
    public static final String SEND_ADDRESS_ID = "send_address_id";
    public static final String START_RESTRICTION_HOUR = "start_restriction_hour";
    public static final String END_RESTRICTION_HOUR = "end_restriction_hour";
    public static final String PRODUCT_ORDER_ID = "product_order_id";

    /**
     * All members are static, so the private constructor only stops instances from being created.
     */
    private OrdersGsonParser() {
    }

    /**
     * The input must have the list shape. Adapters are registered for Boolean, String and Integer
     * only, so any other field types in OrderType use Gson's own handling. A new Gson is built on
     * every call.
     */
    public static List<OrderType> parseOrderTypes(String result) {
        // validateJsonString is told to expect an array, so its result is what Gson reads, not the
        // raw string.
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);
        return (List<OrderType>) new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .create()
                .fromJson(newResult, new TypeToken<List<OrderType>>() {
                }.getType());
    }

    /**
     * Registers String, Integer and Long adapters but none for Boolean or Double, so those fields
     * in Payterm use Gson's default conversion.
     */
    public static List<Payterm> parsePayterms(String result) {
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);
        return (List<Payterm>) new GsonBuilder().registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .create()
                .fromJson(newResult, new TypeToken<List<Payterm>>() {
                }.getType());
    }

    /**
     * The JSON is read as a list of PaymentDue and returned as BrasaRexObject. The unchecked
     * cast works because generic types are erased at runtime.
     */
    public static List<BrasaRexObject> parsePaymentDues(String result) {
        // Unlike parsePayterms, this also registers the Double adapters, so decimal fields in
        // PaymentDue go through DoubleTypeAdapter.
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);
        return (List<BrasaRexObject>) new GsonBuilder().registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .create()
                .fromJson(newResult, new TypeToken<List<PaymentDue>>() {
                }.getType());
    }

    /**
     * Reads a JSON array of orders and runs the same line post-processing as parseOrder on each
     * one. The returned list is the one Gson built, with its elements changed in place.
     */
    public static List<BrasaRexObject> parseOrdersList(String result) {
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);
        // The adapter set matches parseOrder. If one changes, the other needs the same change, or
        // a single order and a list of orders would parse differently.
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter());
        // DeliveryHour values are read by the deserializer that DeliveryHour exposes as a static
        // field, not by reflection.
        builder.registerTypeAdapter(DeliveryHour.class, DeliveryHour.DeliveryHourDeserializer);
        // Gson creates Order instances because the TypeToken names List<Order>. That is what lets
        // parseOrdersPostProcess cast each element back to Order.
        return parseOrdersPostProcess((List<BrasaRexObject>) builder.create().fromJson(newResult, new TypeToken<List<Order>>() {
        }.getType()));
    }

    /**
     * Casts each element to Order, so any list holding another BrasaRexObject subtype would throw
     * ClassCastException. The list must be non-null, and it is returned as the same instance.
     */
    private static List<BrasaRexObject> parseOrdersPostProcess(List<BrasaRexObject> orders) {
        for (BrasaRexObject order : orders) {
            parseOrderPostProcess((Order) order);
        }
        return orders;
    }

    /**
     * Reads a single order object and post-processes its lines before returning it.
     */
    public static Order parseOrder(String result) {
        // Here the validator is asked for an object shape rather than an array.
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_OBJECT_TYPE);
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter());
        // Registered last, after the primitive adapters. Order does not matter for distinct types,
        // but it keeps this method aligned with parseOrdersList.
        builder.registerTypeAdapter(DeliveryHour.class, DeliveryHour.DeliveryHourDeserializer);
        return parseOrderPostProcess(builder.create().fromJson(newResult, Order.class));
    }

    /**
     * Lines are reached through one of two paths. If the order has any families, only the lines
     * inside families are processed and order.getLines() is not touched. Otherwise only the
     * top-level lines are processed. For example, two families of three lines each give six calls
     * even if top-level lines also exist. getFamilies() must not return null.
     */
    private static Order parseOrderPostProcess(Order order) {
        if (!order.getFamilies().isEmpty()) {
            for (OrderFamily family : order.getFamilies()) {
                for (OrderLine line : family.getLines()) {
                    line.parseOrderLinePostProcess();
                }
            }
        } else {
            for (OrderLine line : order.getLines()) {
                line.parseOrderLinePostProcess();
            }
        }
        return order;
    }

    /**
     * Parses one order line and runs its own post-processing. Unlike the order parsers, no
     * DeliveryHour deserializer is registered here. Double.TYPE is the same Class object as
     * double.class used elsewhere.
     */
    public static OrderLine parseOrderLine(String result) {
        String newResult = GsonParser.validateJsonString(result, GsonParser.JSON_OBJECT_TYPE);
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter());
        OrderLine line = builder.create().fromJson(newResult, OrderLine.class);
        // The post-processing step runs before the line is handed out, so callers get the same
        // line state that order parsing gives.
        line.parseOrderLinePostProcess();
        return line;
    }

    /**
     * Only OrderAccountSerializer decides the output. The Long adapters apply to any Long that the
     * serializer passes through context.serialize.
     */
    public static String orderAccountToJSON(Order order) {
        Gson g = new GsonBuilder().registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Order.class, new OrderAccountSerializer())
                .create();
        return g.toJson(order);
    }

    /**
     * Gson's toJson(Object) looks up the adapter by the runtime class. That is why the same
     * serializer is registered for Product and each listed class: whichever of these types is
     * passed, AddLineSerializer runs. isArray false selects the single-line body.
     */
    public static String addLineToJSON(Product product, MyActivity activity) {
        Gson g = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Product.class, new AddLineSerializer(activity, false))
                .registerTypeAdapter(ProductPrimary.class, new AddLineSerializer(activity, false))
                .registerTypeAdapter(ProductReference.class, new AddLineSerializer(activity, false))
                .registerTypeAdapter(OrderLine.class, new AddLineSerializer(activity, false))
                .create();
        return g.toJson(product);
    }

    /**
     * Builds the bulk body. Every element is written by AddLineSerializer with isArray true, which
     * adds product_id, units and line_type_id to each entry.
     */
    public static String addLineToJSONArray(List<Product> products, MyActivity activity) {
        Gson g = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Product.class, new AddLineSerializer(activity, true))
                .registerTypeAdapter(ProductPrimary.class, new AddLineSerializer(activity, true))
                .registerTypeAdapter(ProductReference.class, new AddLineSerializer(activity, true))
                .registerTypeAdapter(OrderLine.class, new AddLineSerializer(activity, true))
                .create();
        // The explicit List<Product> type tells Gson to use its collection handling. Each element
        // then goes through the per-class registrations above.
        Type listType = new TypeToken<List<Product>>() {
        }.getType();
        return g.toJson(products, listType);
    }

    /**
     * Writes only the order id, if set, and the chosen billing type id.
     */
    public static String orderBillingTypeToJSON(Order order) {
        Gson g = new GsonBuilder()
                .registerTypeAdapter(Order.class, new OrderBillingTypeSerializer())
                .create();
        return g.toJson(order);
    }

    /**
     * Writes only the order id, if set, and the selected series id.
     */
    public static String orderSeriesToJSON(Order order) {
        Gson g = new GsonBuilder()
                .registerTypeAdapter(Order.class, new OrderSeriesSerializer())
                .create();
        return g.toJson(order);
    }

    /**
     * Writes an order-to-account body. It holds no state, so one instance per Gson is enough.
     */
    private static class OrderAccountSerializer implements JsonSerializer<Order> {
        public OrderAccountSerializer() {
        }

        @Override
        public JsonElement serialize(Order src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject ret = new JsonObject();
            // The order id key is left out when getCpObjectId() is zero, so the body can be built
            // for an order with no id.
            if (src.getCpObjectId() != 0) {
                ret.add(PRODUCT_ORDER_ID, context.serialize(src.getCpObjectId()));
            }
            // getSelectedAccount() must be non-null, or this throws before any JSON is returned.
            ret.add("account_id", context.serialize(src.getSelectedAccount().getCpObjectId()));

            return ret;
        }
    }

    /**
     * Builds the body for adding a product or order line. The activity's mode and modules decide
     * which keys appear. isArray switches between the single-line shape and the per-element shape
     * of a bulk request.
     */
    private static class AddLineSerializer implements JsonSerializer<Product> {
        boolean isArray;
        MyActivity myActivity;

        private AddLineSerializer(MyActivity myActivity, boolean isArray) {
            this.isArray = isArray;
            this.myActivity = myActivity;
        }

        @Override
        public JsonElement serialize(Product src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject ret = new JsonObject();
            // lineType is fixed at 3 in points mode. Otherwise it starts at 1 and is replaced by
            // the product's own type at the next step.
            int lineType;
            // Line type 3 in points mode, 1 otherwise
            if (myActivity.getOrdersPointMode()) {
                lineType = 3;
            } else {
                lineType = 1;
            }
            // Checks the value set just above, so the whole block runs only outside points mode.
            // In points mode no no_priced, promotion or unit key is written, even if the product
            // has them.
            if (lineType == 1) {
                // From here lineType is the product's type. That is the value written as
                // line_type_id in the array branch at the end.
                lineType = src.getToAddOrderLineTypeId();
                // The parent line id is sent only for OrderLine sources with the RESERVATION
                // module and line type 6 or 4. For example, a type 4 line with that module gets
                // parent_product_order_line_id; a type 1 line does not.
                if (src instanceof OrderLine && myActivity.hasModule("RESERVATION")) {
                    if (lineType == 6 || lineType == 4) {
                        ret.add(OrdersGsonParser.PARENT_PRODUCT_ORDER_LINE_ID, context.serialize(((OrderLine) src).getParentProductOrderLineId()));
                    }
                }
                // no_priced is written for every line outside points mode, true or false.
                ret.add(OrdersGsonParser.NO_PRICED, context.serialize(src.isNoPriced()));
                // promotion_id is written only when the promotion list is non-empty.
                // getPromotionSelected(false) must then return non-null.
                if (!src.getPromotions(false).isEmpty()) {
                    ret.add(OrdersGsonParser.PROMOTION_ID, context.serialize(src.getPromotionSelected(false).getId()));
                }
                // units_id is sent only for single-line requests and only when the selected unit
                // is not the default. Bulk entries never carry it.
                if (!isArray && !src.getSelectedProductUnit().isDefault()) {
                    ret.add("units_id", context.serialize(src.getSelectedProductUnit().getUnitsId()));
                }
            }
            // With the ORDERS_MULTILINE module the line id is always included, whatever value
            // getOrderLineId() returns. This is independent of points mode.
            if (myActivity.hasModule("ORDERS_MULTILINE")) {
                ret.add(OrdersGsonParser.PRODUCT_ORDER_LINE_ID, context.serialize(src.getOrderLineId()));
            }
            // The warehouse is sent only when both the STOCK module and the multi- or
            // user-warehouse check pass. A zero warehouse id is left out.
            if (myActivity.hasModule("STOCK") && Warehouse.Companion.hasModuleMultiOrUserWarehouses(myActivity)) {
                final long warehouse_id = src.getSelectedStockWarehouseId();
                if (warehouse_id != 0) {
                    ret.add(OrdersGsonParser.WAREHOUSE_ID, context.serialize(warehouse_id));
                }
            }
            // Single-line bodies get a comments key holding the selected attribute's token when
            // its id is non-zero. getAttributeSelectorSelected() must be non-null.
            if (!isArray) {
                if (src.getAttributeSelectorSelected().getId() != 0) {
                    ret.add("comments", context.serialize(src.getAttributeSelectorSelected().getToken()));
                }
            } else {
                // Bulk entries identify the product and quantity inside each element. In points
                // mode line_type_id is 3; otherwise it is the product's own type id.
                ret.add(PRODUCT_ID, context.serialize(src.getProductId()));
                ret.add(UNITS, context.serialize(src.getOrderItems()));
                ret.add(LINE_TYPE_ID, context.serialize(lineType));
            }
            return ret;
        }
    }

    /**
     * Serializes an order into a billing type update body with at most two keys.
     */
    private static class OrderBillingTypeSerializer implements JsonSerializer<Order> {
        public OrderBillingTypeSerializer() {
        }

        @Override
        public JsonElement serialize(Order src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject ret = new JsonObject();
            if (src.getCpObjectId() != 0) {
                ret.add(PRODUCT_ORDER_ID, context.serialize(src.getCpObjectId()));
            }

            // getBillingType() must be non-null; its id is written even if it is zero.
            ret.add(OrdersGsonParser.BILLING_TYPE_ID, context.serialize(src.getBillingType().getId()));
            return ret;
        }
    }

    /**
     * Serializes an order into a series selection body with at most two keys.
     */
    private static class OrderSeriesSerializer implements JsonSerializer<Order> {
        public OrderSeriesSerializer() {
        }

        @Override
        public JsonElement serialize(Order src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject ret = new JsonObject();
            if (src.getCpObjectId() != 0) {
                ret.add(PRODUCT_ORDER_ID, context.serialize(src.getCpObjectId()));
            }

            // getSerieSelected() must be non-null. Its object id, not a name, is sent under
            // serie_id.
            ret.add(OrdersGsonParser.SERIE_ID, context.serialize(src.getSerieSelected().getCpObjectId()));
            return ret;
        }
    }
}
