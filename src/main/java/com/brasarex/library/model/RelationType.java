/*
 * Reads the related-products answer, a JSON array of relation types that each carry their
 * products, through Gson with the library's type adapters. Each parsed entry is marked as a
 * relation-type row, so it can sit among product rows in one list.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.FloatTypeAdapter;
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
 * A kind of relation between products (accessories, spare parts...) with the products related
 * to a product that way. Lists of related products show it as a header row.
 */
public class RelationType extends BrasaRexObject {

    /**
     * Either "relation_type_id" or "id" fills this field.
     */
    @SerializedName(value = "relation_type_id", alternate = "id")
    private int id;
    private String name;
    private List<ProductPrimary> products;

    /**
     * Gson builds each parsed element through this constructor, so keys missing from the JSON keep
     * these defaults and the row type is always set.
     */
    public RelationType() {
        this.id = 0;
        this.name = "";
        this.products = new ArrayList<>();
        // listItemType is inherited, and this value tells list adapters to draw the object as a
        // relation header rather than a product row.
        this.listItemType = LIST_ITEM_TYPE_RELATION_TYPE;
    }

    /**
     * Parses the array of relation types, each with its products, of resultGetRelatedProducts.
     * Empty input gives an empty list.
     */
    public static List<RelationType> parseRelatedProducts(String json) {
        // A null argument becomes "" before validation, and JSON_LIST_TYPE_ARRAY asks the
        // validator to treat the text as an array. The TypeToken keeps the element type, so each
        // element becomes a RelationType with ProductPrimary products rather than a generic map.
        List<RelationType> relationTypes = new GsonBuilder()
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
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_LIST_TYPE_ARRAY), new TypeToken<List<RelationType>>() {
                }.getType());
        // Gson gives null when there is no JSON value, so callers get an empty list instead.
        return relationTypes == null ? new ArrayList<>() : relationTypes;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ProductPrimary> getProducts() {
        return products;
    }

    /**
     * The int id widens to long to serve as the shared object id.
     */
    @Override
    public long getCpObjectId() {
        return id;
    }
}
