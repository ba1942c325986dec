package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stock lot of a product: its code, the units in it and the date it is delivered.
 */
public class Lot extends BrasaRexObject {

    @SerializedName("lot_code")
    private String lotCode = "";
    private float units = 0;
    @SerializedName("delivery_date")
    private long deliveryDate = 0;

    public String getLotCode() {
        return lotCode;
    }

    public float getUnits() {
        return units;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }
}
