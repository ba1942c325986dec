/*
 * Names a client payment method, identified by payment_method_id. The no-argument constructor
 * delegates to id 0 with an empty name, so a Gson-built or blank instance starts at id 0.
 * getCpObjectId returns that same id.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payment method of a client (payment_method_id, name).
 */
public class PaymentMethod extends BrasaRexObject {

    @SerializedName("payment_method_id")
    private long id;
    private String name;

    public PaymentMethod() {
        this(0);
    }

    /**
     * Takes an int but stores it in the long field, so the widening is lossless.
     */
    public PaymentMethod(int id) {
        this.id = id;
        this.name = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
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
    public long getCpObjectId() {
        return id;
    }
}
