/*
 * Turns JSON text from the catalog into model objects with Gson, then fixes up the parsed objects
 * in place. Each public parse method passes its input through GsonParser.validateJsonString with
 * the shape it expects, either an object or an array. It then builds a fresh Gson with the
 * project's scalar type adapters, deserializes, and hands the result to a post-process step.
 * Post-processing runs top-down: grouped types visit their primary products and attribute filters,
 * primaries fill gaps in their references, and each reference ends by running
 * parseOrderLinePostProcess on its order lines. No Gson instance or parsed data is kept between
 * calls.
 */
package com.brasarex.library.utils;

import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.DecimalsConfiguration;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Price;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static parse methods; every call builds its own Gson, so calls share nothing
 * and can be made in any order.
 */
public class CatalogGsonParser {

    /**
     * Tag passed to LogCp.d when a range filter's values are rebuilt in
     * parseAttributeFilterPostProcess.
     */
    public static final String LOG_TAG = "CatalogGsonParser";

    /**
     * Key strings exposed for other code; a constant's name does not always match its value
     * (STOCK_MEDIUM holds units_init_orange, PREU_FINAL holds preu_final), so refer to these by
     * constant rather than by literal.
     */
    public static final String PARENT_PRODUCT_PRIMARY_ID = "main_product_primary_id";
    public static final String PORTFOLIO_FAMILY_ID = "portfolio_family_id";
    public static final String DESCRIPTION = "descr";
    public static final String RELATION_TYPE = "relation_type";
    public static final String RELATED = "related";
    public static final String APPLY_TO_ALL = "apply_to_all";
    public static final String TYPE_ID = "type_id";
    public static final String QTY = "qty";
    public static final String ALIAS_NAME = "alias_name";
    public static final String REFERENCES = "references";
    public static final String PRODUCT_UNITS_LIST = "product_units_list";
    public static final String PRODUCT_TOTALS = "product_totals";
    public static final String STOCK_QUANTITY = "stock_quantity";
    public static final String PRICING_MODE = "pricing_mode";
    public static final String GROUPED = "is_grouped";
    public static final String STOCK_ENABLED = "stock_enabled";
    public static final String STOCK_MEDIUM = "units_init_orange";
    public static final String STOCK_LOW = "units_init_red";
    public static final String UNIT_PRICE = "unit_price";
    public static final String FILES = "files";
    public static final String OPEN_QUANTITY = "open_quantity";
    public static final String PP_UNITS_NAME = "pp_units_name";
    public static final String UNITS_ID = "units_id";
    public static final String UNIT_NAME = "unit_name";
    public static final String PRODUCT_GROUPED_QUANTITY = "product_grouped_quantity";
    public static final String PRODUCT_GROUPED_TYPE_ID = "product_grouped_type_id";
    public static final String GROUPED_REFERENCE_ID = "grouped_reference";
    public static final String FAMILY_NAME = "family_name";
    public static final String IS_NEW = "is_new";
    public static final String IS_REQUIRED = "is_required";
    public static final String IS_FILTERABLE = "is_filterable";
    public static final String ATTRIBUTE_ID = "attribute_id";
    public static final String IS_HIGHLIGHTED = "is_highlighted";
    public static final String PROMOTION_MIN_QUANTITY = "promotion_min_quantity";
    public static final String PROMOTION_QUANTITY = "promotion_quantity";
    public static final String IS_OFFER = "is_offer";
    public static final String SHOW_FILTER_ATTRIBUTES = "show_filter_attributes";
    public static final String SHOW_FILTER_COLLECTIONS = "show_filter_collections";
    public static final String FAMILIES_FILTER = "families_filter";
    public static final String FAMILY_ID = "family_id";
    public static final String ATTRIBUTES_FILTER = "attributes_filter";
    public static final String HIDDEN_XML_VIEW = "hidden_xml_view";
    public static final String RELATION_NAME = "relation_name";
    public static final String MULTIPLE_ITEMS = "multiple_items";
    public static final String ATTRIBUTE_VALUE_ID = "attribute_value_id";
    public static final String FILTERS = "filters";
    public static final String SHOW_SEARCH = "show_search";
    public static final String ORDER_ITEMS = "order_items";
    public static final String SELECTED = "selected";
    public static final String SELECTED_ITEMS = "selected_items";
    public static final String PRODUCT_ORDER_LINE_ID = "product_order_line_id";
    public static final String PRODUCT_PRIMARY_ID = "product_primary_id";
    public static final String PRODUCT_PRODUCT_PRIMARY_ID = "product_product_primary_id";
    public static final String PRODUCTS = "products";
    public static final String STOCK_DATE = "stock_date";
    public static final String STOCK_COMMENT = "stock_comment";
    public static final String ONLY_SELECTED = "only_selected";
    public static final String SYMBOL_CATALOG_LEFT = "catalog_symbol_left";
    public static final String SYMBOL_CATALOG_RIGHT = "catalog_symbol_right";
    public static final String MIN_QUANTITY = "min_quantity";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String IS_SHARED = "is_shared";
    public static final String PRODUCT_MINIINFO = "product_miniinfo";
    public static final String LOT_ID = "lot_id";
    public static final String BREAK_STOCK = "break_stock";
    public static final String PRODUCT_ITEMS = "product_items";
    public static final String DELIVERY_DATE = "delivery_date";
    public static final String MANUFACTURING_DATE = "manufacturing_date";
    public static final String EXPIRATION_DATE = "expiration_date";
    public static final String SERIE = "serie";
    public static final String LOT_CODE = "lot_code";
    public static final String PRODUCT_ID = "product_id";
    public static final String UNITS_NAME = "units_name";
    public static final String FORMERLY_BOUGHT = "has_formerly_bought";
    public static final String FAV = "fav";
    public static final String PREU_ORIGINAL = "preu_original";
    public static final String PREU_FINAL = "preu_final";
    public static final String PRICELIST = "pricelist";

    /**
     * Reads one JSON object into DecimalsConfiguration, with no post-processing.
     */
    public static DecimalsConfiguration parseDecimalsConfiguration(String jsonString) {
        // Gson parses the value returned by validateJsonString, not the raw argument.
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        // Only the Integer adapter is registered here, so fields of any other type go through
        // Gson's default conversion.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .create();

        return gson.fromJson(response, DecimalsConfiguration.class);
    }

    /**
     * Reads a JSON array of Price objects and returns them as parsed, with no post-processing;
     * adapters cover only String, Long and Double fields.
     */
    public static List<Price> parseAdditionalPrices(String jsonString) {
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .create();

        // The anonymous TypeToken subclass keeps the generic element type at runtime; parsing
        // against a raw List would give Gson no element class, and the elements would not be Price
        // objects.
        TypeToken<List<Price>> typeToken = new TypeToken<List<Price>>() {
        };

        return gson.fromJson(response, typeToken.getType());
    }


    // ################ PRODUCT REFERENCE ###################################################################

    public static List<BrasaRexObject> parseProductReferences(String jsonString) {
        // The trace starts before validation and is stopped after post-processing, so the measured
        // time covers validation, deserialization and the order-line pass together.
        Trace parseProductReferencesTrace = FirebasePerformance.startTrace("parseProductReferences");

        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        TypeToken<List<ProductReference>> typeToken = new TypeToken<List<ProductReference>>() {
        };

        // Erasure lets Gson fill this with ProductReference instances under a BrasaRexObject
        // list type. The cast in parseProductReferencesPostProcess depends on that element type.
        List<BrasaRexObject> productReferenceList = gson.fromJson(response, typeToken.getType());

        // Post-processing mutates the elements and returns the same list object, so this
        // reassignment does not swap in a new list.
        productReferenceList = parseProductReferencesPostProcess(productReferenceList);

        parseProductReferencesTrace.stop();

        return productReferenceList;
    }

    /**
     * Every element must really be a ProductReference, or the cast throws ClassCastException; an
     * empty list is returned untouched.
     */
    private static List<BrasaRexObject> parseProductReferencesPostProcess(List<BrasaRexObject> list) {
        for (BrasaRexObject object : list) {
            ProductReference productReference = (ProductReference) object;

            referenceOrderLinePostProcess(productReference);
        }

        return list;
    }


    // ################ PRODUCT PRIMARY ###################################################################

    public static List<BrasaRexObject> parsePrimaryProducts(String jsonString, MyActivity activity) {
        // Same trace pattern as parseProductReferences, covering validation, parsing and the
        // reference fix-ups.
        Trace parsePrimaryProductsTrace = FirebasePerformance.startTrace("parsePrimaryProducts");

        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        TypeToken<List<ProductPrimary>> typeToken = new TypeToken<List<ProductPrimary>>() {
        };

        // As with references, the elements are ProductPrimary instances behind the
        // BrasaRexObject type, which the post-process cast requires.
        List<BrasaRexObject> productPrimaryList = gson.fromJson(response, typeToken.getType());

        // The activity is passed down because whether references inherit a description depends on
        // CatalogActivity.isReferenceDescriptionFromPrimary(activity).
        productPrimaryList = parsePrimaryProductsPostProcess(productPrimaryList, activity);

        parsePrimaryProductsTrace.stop();

        return productPrimaryList;
    }

    /**
     * Single-object form of parsePrimaryProducts: it uses the same adapters and applies the same
     * per-primary fix-ups, but has no performance trace.
     */
    public static ProductPrimary parseProductPrimary(String jsonString, MyActivity activity) {
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        ProductPrimary product = gson.fromJson(response, ProductPrimary.class);

        parseProductPrimaryPostProcess(product, activity);

        return product;
    }

    /**
     * Public list form of the primary fix-up; every element must be a ProductPrimary or the cast
     * throws, and the same list is returned after its elements are changed in place.
     */
    public static List<BrasaRexObject> parsePrimaryProductsPostProcess(List<BrasaRexObject> list, MyActivity activity) {
        for (BrasaRexObject object : list) {
            ProductPrimary displayableRoot = (ProductPrimary) object;
            parseProductPrimaryPostProcess(displayableRoot, activity);
        }

        return list;
    }

    /**
     * Fills blank fields of each reference from its parent primary. Because isEmpty is called on
     * them, getProductReferences, getDescription, getAlias, getPhotoList and getPhoto must not
     * return null. Example: a reference with alias "" under a primary with alias "A1" gets "A1",
     * while a reference that already has alias "B2" keeps it.
     */
    private static void parseProductPrimaryPostProcess(ProductPrimary displayableRoot, MyActivity activity) {
        for (ProductReference productReference : displayableRoot.getProductReferences()) {
            // Both conditions must hold: the activity-level setting must be on and the reference's
            // own description must be empty. The setting is re-read for each reference.
            if (CatalogActivity.isReferenceDescriptionFromPrimary(activity) && productReference.getDescription().isEmpty()) {
                productReference.setDescription(displayableRoot.getMiniinfo());
            }

            if (productReference.getAlias().isEmpty()) {
                productReference.setAlias(displayableRoot.getAlias());
            }

            // Photos are inherited only when the reference has neither a photo list nor a single
            // photo, and only when the primary is not multireference; under a multireference
            // primary, photo-less references stay without photos.
            if (productReference.getPhotoList().isEmpty() && productReference.getPhoto().isEmpty() && !displayableRoot.isMultireference()) {
                productReference.setPhotoList(displayableRoot.getPhotoList());
            }

            // Order lines are processed after the field inheritance above, for every reference,
            // whether or not any field was filled in.
            referenceOrderLinePostProcess(productReference);
        }
    }

    /**
     * Lets each order line finish its own setup; a reference with no order lines is left
     * unchanged. Shared by both the reference path and the primary path.
     */
    private static void referenceOrderLinePostProcess(ProductReference productReference) {
        for (OrderLine orderLine : productReference.getOrderLines()) {
            orderLine.parseOrderLinePostProcess();
        }
    }

    //attributeFilters
    public static List<AttributeFilter> parseAttributeFilters(String jsonString, MyActivity activity) {
        // The expected payload is an array of arrays of filters, validated here only as an array
        // at the top level.
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        // The nested TypeToken gives Gson both levels of element type, so the inner items become
        // AttributeFilter objects.
        TypeToken<List<List<AttributeFilter>>> typeToken = new TypeToken<List<List<AttributeFilter>>>() {
        };

        List<List<AttributeFilter>> list = gson.fromJson(response, typeToken.getType());

        // Only the first inner array survives; see parseAttributeFiltersPostProcess.
        return parseAttributeFiltersPostProcess(list, activity);

    }

    /**
     * Returns the first inner list and ignores any later ones. Example: [[a, b], [c]] returns [a,
     * b], and c is neither returned nor post-processed. An empty outer list yields a new, empty
     * ArrayList.
     */
    private static List<AttributeFilter> parseAttributeFiltersPostProcess(List<List<AttributeFilter>> list, MyActivity activity) {
        List<AttributeFilter> attributeFilterList = new ArrayList<>();

        if (!list.isEmpty()) {
            // The returned list is the Gson-built inner list itself, and its filters are changed
            // in place.
            attributeFilterList = list.get(0);

            for (AttributeFilter attributeFilter : attributeFilterList) {
                parseAttributeFilterPostProcess(attributeFilter, activity);
            }
        }

        return attributeFilterList;
    }

    /**
     * Only filters whose type is 4 are changed; others keep their parsed values. After the
     * rebuild, values holds exactly two entries: index 0 is the formatted min and index 1 is the
     * formatted max. Both are formatted by AppUtils.toStringNumber using the activity.
     */
    private static void parseAttributeFilterPostProcess(AttributeFilter attributeFilter, MyActivity activity) {
        // if is Range type, set the min and max into values array
        if (attributeFilter.getFilterType() == 4) {
            LogCp.d(LOG_TAG, "Range filter, setting attribute values min and max");
            // Clearing first is what guarantees the two-entry layout; without it, min and max
            // would be appended after whatever values the JSON carried, and code reading indices 0
            // and 1 would see the wrong entries.
            attributeFilter.getValues().clear();

            AttributeValue minAttributeValue = new AttributeValue();
            minAttributeValue.setValue(AppUtils.toStringNumber(activity, attributeFilter.getMin()));
            attributeFilter.getValues().add(minAttributeValue);

            AttributeValue maxAttributeValue = new AttributeValue();
            maxAttributeValue.setValue(AppUtils.toStringNumber(activity, attributeFilter.getMax()));
            attributeFilter.getValues().add(maxAttributeValue);
        }
    }


    // ################ PRODUCT GROUPED TYPE ###################################################################

    public static List<ProductGroupedType> parseProductGroupedTypes(String jsonString, MyActivity activity) {
        // Reads a JSON array of grouped types and runs the grouped-type fix-up on each one; the
        // list is returned in the order Gson produced it.
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_LIST_TYPE_ARRAY);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        TypeToken<List<ProductGroupedType>> typeToken = new TypeToken<List<ProductGroupedType>>() {
        };

        List<ProductGroupedType> productGroupedTypeList = gson.fromJson(response, typeToken.getType());

        return parseProductGroupedTypesPostProcess(productGroupedTypeList, activity);
    }

    /**
     * Single-object form of parseProductGroupedTypes, using the same adapters and the same fix-up.
     */
    public static ProductGroupedType parseProductGroupedType(String jsonString, MyActivity activity) {
        String response = GsonParser.validateJsonString(jsonString, GsonParser.JSON_OBJECT_TYPE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .create();

        ProductGroupedType productGroupedType = gson.fromJson(response, ProductGroupedType.class);

        parseProductGroupedTypePostProcess(productGroupedType, activity);

        return productGroupedType;
    }

    /**
     * Mutates each element in place and returns the same list; an empty list passes through
     * untouched.
     */
    private static List<ProductGroupedType> parseProductGroupedTypesPostProcess(List<ProductGroupedType> productGroupedTypeList, MyActivity activity) {
        for (ProductGroupedType productGroupedType : productGroupedTypeList) {
            parseProductGroupedTypePostProcess(productGroupedType, activity);
        }

        return productGroupedTypeList;
    }

    /**
     * Nested primaries get the same reference fix-ups as top-level primaries, including
     * description, alias, photos and order lines. Every attribute filter here gets the range
     * handling, unlike parseAttributeFilters, which processes only the first inner list. Both
     * getProducts and getAttributeFilters must be non-null for the loops to run.
     */
    private static void parseProductGroupedTypePostProcess(ProductGroupedType productGroupedType, MyActivity activity) {
        for (ProductPrimary productPrimary : productGroupedType.getProducts()) {
            parseProductPrimaryPostProcess(productPrimary, activity);
        }

        for (AttributeFilter attributeFilter : productGroupedType.getAttributeFilters()) {
            parseAttributeFilterPostProcess(attributeFilter, activity);
        }
    }
}
