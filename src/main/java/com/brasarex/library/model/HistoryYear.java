package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Items bought and their total in one year of a family's or product's history.
 */
public class HistoryYear extends BrasaRexObject {

    private int year = 0;
    private int items = 0;
    private double total = 0;
    @SerializedName("symbol_left")
    private String symbolLeft = "";
    @SerializedName("symbol_right")
    private String symbolRight = "";

    public int getYear() {
        return year;
    }

    public int getItems() {
        return items;
    }

    public double getTotal() {
        return total;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }
}
