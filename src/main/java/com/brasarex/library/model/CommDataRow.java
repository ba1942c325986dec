package com.brasarex.library.model;

/**
 * Row of a Commercial Data summary card: a label with either a text value or a number shown
 * between its symbols. A non-empty valueString is shown instead of the number.
 */
public class CommDataRow extends BrasaRexObject {

    private String name;
    private double value;
    private String valueString;
    private String symbolLeft;
    private String symbolRight;

    public CommDataRow(String name, String valueString) {
        this.name = name;
        this.value = 0;
        this.valueString = valueString == null ? "" : valueString;
        this.symbolLeft = "";
        this.symbolRight = "";
    }

    public CommDataRow(String name, double value, String symbolLeft, String symbolRight) {
        this.name = name;
        this.value = value;
        this.valueString = "";
        this.symbolLeft = symbolLeft;
        this.symbolRight = symbolRight;
    }

    @Override
    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public String getValueString() {
        return valueString;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }
}
