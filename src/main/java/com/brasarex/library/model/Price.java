package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Additional price of a product in another price list: its name, the base price, the discount
 * percent and the final value, as the core formats them.
 */
public class Price extends BrasaRexObject {

    @SerializedName("name")
    private String namePrice = "";
    private String base = "";
    @SerializedName("discount_percent")
    private String discountPercent = "";
    private String value = "";
    private String reference = "";
    private String photo = "";

    public String getNamePrice() {
        return namePrice;
    }

    public String getBase() {
        return base;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getValue() {
        return value;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String getPhoto() {
        return photo;
    }
}
