/*
 * Turns the promotion answer JSON into one object through Gson with the library's type adapters
 * for every primitive, boxed and String type, and guarantees that callers get a non-null object
 * whose gift list is never null. Each gift is a PromotionBenefit whose products the gift picker
 * marks.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of OrderCartModule.setPromotion: a result code and, when promotions give gifts, the
 * gifts to choose.
 */
public class PromotionCallback extends BrasaRexObject {

    /**
     * Stays 0 when the JSON has no "code" key, because Gson builds the object through its field
     * defaults.
     */
    private int code = 0;
    private List<PromotionBenefit> gifts = new ArrayList<>();

    /**
     * Empty or missing input gives code 0 and no gifts.
     */
    public static PromotionCallback parsePromotionGifts(String json) {
        // A null argument becomes "" before validation, and JSON_OBJECT_TYPE asks the validator to
        // check the text as a single object rather than an array.
        PromotionCallback promotionCallback = new GsonBuilder()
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
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_OBJECT_TYPE), PromotionCallback.class);
        // Gson yields null for input that holds no JSON value, so a fresh default object replaces
        // it.
        if (promotionCallback == null) {
            promotionCallback = new PromotionCallback();
        }
        // An explicit "gifts": null in the JSON overwrites the default list with null, so an empty
        // list is put back for callers that iterate it.
        if (promotionCallback.gifts == null) {
            promotionCallback.gifts = new ArrayList<>();
        }
        return promotionCallback;
    }

    public int getCode() {
        return code;
    }

    public List<PromotionBenefit> getGifts() {
        return gifts;
    }
}
