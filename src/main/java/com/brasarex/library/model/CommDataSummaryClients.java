/*
 * Carries three client counts (customers, prospects and indirect clients), each starting at zero.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.clients" in the Commercial Data Reports model: num_customers,
 * num_prospectus, and num_indirects.
 */
public class CommDataSummaryClients extends BrasaRexObject {

    /**
     * The default of 0 keeps isEmpty true until a customer count is set.
     */
    @Expose
    @SerializedName("num_customers")
    private int numCustomers = 0;

    @Expose
    @SerializedName("num_prospectus")
    private int numProspectus = 0;

    @Expose
    @SerializedName("num_indirects")
    private int numIndirects = 0;

    /**
     * Looks only at numCustomers, so a record with 0 customers and 5 prospects still counts as
     * empty, while 1 customer and nothing else does not.
     */
    public boolean isEmpty() {
        return numCustomers == 0;
    }

    public int getNumCustomers() {
        return numCustomers;
    }

    public void setNumCustomers(int numCustomers) {
        this.numCustomers = numCustomers;
    }

    public int getNumProspectus() {
        return numProspectus;
    }

    public void setNumProspectus(int numProspectus) {
        this.numProspectus = numProspectus;
    }

    public int getNumIndirects() {
        return numIndirects;
    }

    public void setNumIndirects(int numIndirects) {
        this.numIndirects = numIndirects;
    }

}
