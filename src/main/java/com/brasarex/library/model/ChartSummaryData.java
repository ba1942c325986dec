/*
 * Holds one month's chart summary, filled by Gson from the JSON keys named in the SerializedName
 * annotations. Most measures are stored twice, once as an amount and once as an item count. Each
 * getter that takes a displayUnit returns the amount field when the unit equals
 * CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT, and the items field for any other value.
 * Callers must pass the same unit to every getter to get one consistent view. Month, year, order
 * and payment totals and visits do not depend on the unit.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

public class ChartSummaryData extends BrasaRexObject {

    private double accumulated;
    @SerializedName("accumulated_items")
    private double accumulatedItems;
    private double average;
    @SerializedName("average_items")
    private double averageItems;
    private int month;
    @SerializedName("order_invoicing")
    private double orderInvoicing;
    @SerializedName("order_invoicing_items")
    private double orderInvoicingItems;
    private double payments;
    @SerializedName("payments_items")
    private double paymentsItems;
    @SerializedName("symbol_left")
    private String symbolLeft;
    @SerializedName("symbol_right")
    private String symbolRight;
    @SerializedName("total_invoicing")
    private double totalInvoicing;
    @SerializedName("total_invoicing_items")
    private double totalInvoicingItems;
    @SerializedName("total_orders")
    private int totalOrders;
    @SerializedName("total_payments")
    private int totalPayments;
    private int visits;
    private int year;

    public double getAverage(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return average;
        else return averageItems;
    }

    public int getMonth() {
        return month;
    }

    public double getOrderInvoicing(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return orderInvoicing;
        else return orderInvoicingItems;
    }

    public double getPayments(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return payments;
        else return paymentsItems;
    }

    /**
     * In item mode no currency sign goes on the left, so an empty string is returned instead of
     * symbolLeft.
     */
    public String getSymbolLeft(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return symbolLeft;
        else return "";
    }

    /**
     * In item mode the caller's currency argument is returned in place of symbolRight, so the
     * caller picks the unit label shown after item counts.
     */
    public String getSymbolRight(int displayUnit, String currency) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return symbolRight;
        else return currency;
    }

    public double getTotalInvoicing(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return totalInvoicing;
        else return totalInvoicingItems;
    }

    public int getTotalOrders() {
        return totalOrders;
    }

    public int getTotalPayments() {
        return totalPayments;
    }

    public int getVisits() {
        return visits;
    }

    public int getYear() {
        return year;
    }

    public double getAccumulated(int displayUnit) {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return accumulated;
        else return accumulatedItems;
    }


}
