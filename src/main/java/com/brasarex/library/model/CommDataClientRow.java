/*
 * Holds one row of a clients table: a title, client and prospectus counts, their total and a row
 * type that marks it as a normal row or a footer. No accessor derives one value from another, so
 * total is whatever was stored, not numClients plus numProspectus.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model that represents a client row inside the Commercial Data - Summary - Clients section.
 */
public class CommDataClientRow extends BrasaRexObject {

    public static final int DEFAULT_ROW_TYPE = 0;
    public static final int FOOTER_ROW_TYPE = 1;

    private String title;
    @SerializedName("num_clients")
    private double numClients;
    @SerializedName("num_prospectus")
    private double numProspectus;
    private double total;
    /**
     * Starts as DEFAULT_ROW_TYPE (0); set FOOTER_ROW_TYPE (1) to mark a footer row.
     */
    private int rowType = DEFAULT_ROW_TYPE;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public double getNumClients() {
        return numClients;
    }

    public void setNumClients(double numClients) {
        this.numClients = numClients;
    }

    public double getNumProspectus() {
        return numProspectus;
    }

    public void setNumProspectus(double numProspectus) {
        this.numProspectus = numProspectus;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

}
