/*
 * Holds the zone an address belongs to. Gson fills it from zone_id, name and token, and
 * getCpObjectId() exposes the numeric zone id as the object id.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Zone of an address (zone_id, name, token). An id of 0 means no zone.
 */
public class AddressZone extends BrasaRexObject {

    @SerializedName("zone_id")
    private long addressZoneId = 0;
    /**
     * A text id kept separately from the numeric zone id. getCpObjectId() does not use it.
     */
    private String id = "";
    private String name = "";
    private String token = "";

    public AddressZone() {
    }

    public long getAddressZoneId() {
        return addressZoneId;
    }

    public void setAddressZoneId(long addressZoneId) {
        this.addressZoneId = addressZoneId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public long getCpObjectId() {
        return addressZoneId;
    }
}
