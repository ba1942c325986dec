package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Unit a product can be ordered in (units_id, name, quantity of base units in it). The default
 * unit is the product's own base unit: flagged is_default, or the synthetic one with id -1 that
 * the calculator adds.
 */
public class ProductUnit extends BrasaRexObject {

    public static final int DEFAULT_UNITS_ID = -1;

    @SerializedName("units_id")
    private int unitsId = 0;
    @SerializedName(value = "name", alternate = "units_name")
    private String name = "";
    private float quantity = 1;
    @SerializedName("min_quantity")
    private float minQuantity = 0;
    @SerializedName("product_id")
    private int productId = 0;
    @SerializedName("is_default")
    private boolean defaultUnit = false;
    private boolean selected = false;

    public boolean isDefault() {
        return defaultUnit || unitsId == DEFAULT_UNITS_ID;
    }

    public int getUnitsId() {
        return unitsId;
    }

    public void setUnitsId(int unitsId) {
        this.unitsId = unitsId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(float minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getCpObjectId() {
        return unitsId;
    }
}
