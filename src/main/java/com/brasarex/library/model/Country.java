package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Country of an address (country_id, name, code). The code may be empty; lists then match by id.
 */
public class Country extends BrasaRexObject {

    @SerializedName("country_id")
    private int id = 0;
    private String name = "";
    private String code = "";

    public Country() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }

    /**
     * The name, so an address text built with the country (for geocoding) reads naturally.
     */
    @Override
    public String toString() {
        return name;
    }
}
