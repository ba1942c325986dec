/*
 * Turns the JSON answer of a cart update into the changed order lines, the new totals, an error
 * code and the campaigns. parseOrderUpdate builds a Gson instance with the project's lenient
 * adapters and validates the text as a JSON object. It then replaces a null result, null lists or
 * null totals with empty ones, so callers can read every getter without null checks. Finally it
 * runs each line's post-processing before returning. Field initialisers give the defaults for keys
 * that are absent, and the re-checks after parsing cover keys that are present with a JSON null.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the cart requests (units, discounts, lines, campaign): the order lines that changed,
 * the new order totals, an error code (0 when none) and the campaigns.
 */
public class OrderUpdateCallback extends BrasaRexObject {

    /**
     * Starts as an empty list so an answer without "lines" still iterates cleanly; Gson can
     * overwrite it with null when the key holds null, which parseOrderUpdate repairs.
     */
    private List<OrderLine> lines = new ArrayList<>();
    private OrderTotals totals = new OrderTotals();
    /**
     * Stays 0 when the key is missing, which the class treats as no error.
     */
    @SerializedName("error_code")
    private int errorCode = 0;
    private List<Campaign> campaigns = new ArrayList<>();

    /**
     * The lines are finished as OrdersGsonParser finishes parsed lines. Missing parts stay empty.
     */
    public static OrderUpdateCallback parseOrderUpdate(String json) {
        // Each adapter is registered for both the primitive and the boxed type, because Gson
        // matches adapters by exact type; registering only Integer.class would leave int fields
        // such as errorCode on the default adapter. A null input is passed on as an empty string.
        OrderUpdateCallback orderUpdate = new GsonBuilder()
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
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_OBJECT_TYPE), OrderUpdateCallback.class);
        // fromJson can return null, as Gson does for empty input. In that case the caller still
        // gets an answer with no lines, fresh totals and error code 0.
        if (orderUpdate == null) {
            orderUpdate = new OrderUpdateCallback();
        }
        if (orderUpdate.lines == null) {
            orderUpdate.lines = new ArrayList<>();
        }
        if (orderUpdate.totals == null) {
            orderUpdate.totals = new OrderTotals();
        }
        if (orderUpdate.campaigns == null) {
            orderUpdate.campaigns = new ArrayList<>();
        }
        // Runs only after the null checks above, because the loop needs a non-null list; an empty
        // list simply skips it.
        for (OrderLine line : orderUpdate.lines) {
            line.parseOrderLinePostProcess();
        }
        return orderUpdate;
    }

    public List<OrderLine> getLines() {
        return lines;
    }

    public OrderTotals getTotals() {
        return totals;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
