/*
 * Holds one cell of the grid calculator. A cell is created with its identifier and then filled
 * through setters: the product behind it, its price text with currency symbols, whether it is
 * enabled, and the quantity entered. A new cell is enabled, has quantity 0 and has empty strings.
 * productId stays 0 until setProductId, and getCpObjectId reports that id.
 */
package com.brasarex.library.model;

/**
 * Cell of the grid calculator: the product of one combination of two attribute values (value1 is
 * the column, value2 the row), its price and the units chosen for it.
 */
public class GridAggregator extends BrasaRexObject {

    /**
     * Fixed at construction; there is no setter.
     */
    private String identifier;
    private int productId;
    /**
     * Price kept as display text, not as a number; symbolLeft and symbolRight go around it.
     */
    private String price;
    private boolean enabled;
    /**
     * Held as a float, so fractional units can be stored.
     */
    private float quantity;
    private String symbolLeft;
    private String symbolRight;
    private String value1;
    private String value2;

    /**
     * Only the identifier is taken here; every other value comes from the setters.
     */
    public GridAggregator(String identifier) {
        this.identifier = identifier;
        this.productId = 0;
        this.price = "";
        this.enabled = true;
        this.quantity = 0;
        this.symbolLeft = "";
        this.symbolRight = "";
        this.value1 = "";
        this.value2 = "";
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public void setSymbolLeft(String symbolLeft) {
        this.symbolLeft = symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }

    public void setSymbolRight(String symbolRight) {
        this.symbolRight = symbolRight;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    @Override
    public long getCpObjectId() {
        return productId;
    }
}
