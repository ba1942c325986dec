/*
 * Models a product attribute and its values. parseAttributes() turns a JSON array into attributes:
 * it checks the string with GsonParser.validateJsonString() as an array, then parses it with a
 * Gson that uses custom adapters for strings, ints, longs and booleans. getValues(MyActivity)
 * hands the values to AttributeValue.sort() so they come out in the catalog's configured order.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute of a product (from the product XML or the core's JSON) with its values. A filterable
 * attribute lets the references of a product be filtered by its values.
 */
public class Attribute extends BrasaRexObject {

    /**
     * An int id. getCpObjectId() widens it to long.
     */
    @SerializedName("attribute_id")
    private int id = 0;
    private String name = "";
    private String description = "";
    private String format = "";
    private String type = "";
    /**
     * There is no setter, so this flag is set only by parsing.
     */
    @SerializedName("is_filterable")
    private boolean filterable = false;
    /**
     * Starts as an empty list. setValues() stores whatever list it is given as is.
     */
    private List<AttributeValue> values = new ArrayList<>();

    /**
     * Parses a JSON array of attributes with their values. Empty input gives an empty list.
     */
    public static List<Attribute> parseAttributes(String json) {
        // Each adapter is registered for both the boxed and the primitive type, because Gson looks
        // adapters up by exact type. An int field, for example, only uses the one registered for
        // int.class.
        List<Attribute> attributes = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_LIST_TYPE_ARRAY), new TypeToken<List<Attribute>>() {
                }.getType());
        // Gson's fromJson can return null, as it does for empty input. That result becomes a new
        // empty list so callers can iterate without a null check.
        return attributes == null ? new ArrayList<>() : attributes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public List<AttributeValue> getValues() {
        return values;
    }

    /**
     * Sorts the values in place as the catalog settings ask, so plain getValues() sees the same
     * order.
     */
    public List<AttributeValue> getValues(MyActivity myActivity) {
        // Returns whatever AttributeValue.sort() gives back for this attribute's own list.
        return AttributeValue.sort(values, myActivity);
    }

    public void setValues(List<AttributeValue> values) {
        this.values = values;
    }

    @Override
    public long getCpObjectId() {
        // Widens the int attribute id to the long object id.
        return id;
    }
}
