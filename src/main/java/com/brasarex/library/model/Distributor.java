/*
 * Reads distributor entries from a JSON array and exposes them read-only. parseDistributors treats
 * a null input as "" and first passes the text through GsonParser.validateJsonString as an array.
 * It then deserializes the result with a Gson whose adapters cover String, long, int and boolean,
 * and turns a null result into an empty list, so callers always receive a list. The alternate keys
 * id and telefon1 let the same class read payloads that name the id and phone differently.
 */
package com.brasarex.library.model;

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
 * A client picked as distributor (the light client list: client_id, name, contact_name, phone,
 * photo).
 */
public class Distributor extends BrasaRexObject {

    @SerializedName(value = "client_id", alternate = "id")
    private long id = 0;
    private String name = "";
    @SerializedName("contact_name")
    private String contactName = "";
    @SerializedName(value = "phone", alternate = "telefon1")
    private String phone = "";
    private String photo = "";

    /**
     * Parses the array of light clients of resultDistributors. Empty input gives an empty list.
     */
    public static List<Distributor> parseDistributors(String json) {
        // Each adapter is registered for both the boxed and the primitive type because Gson looks
        // adapters up by exact type. A long field uses the long.class entry, not Long.class.
        List<Distributor> distributors = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_LIST_TYPE_ARRAY), new TypeToken<List<Distributor>>() {
                }.getType());
        // Gson's fromJson returns null when the text holds no JSON value. This line keeps the
        // result non-null in that case.
        return distributors == null ? new ArrayList<>() : distributors;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
