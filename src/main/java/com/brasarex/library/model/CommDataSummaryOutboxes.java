/*
 * Groups the yearly sent and opened outbox counts, which are kept as strings, with the last
 * dispatch and last read events. Both events start as blank CommDataOutboxesLastEvent objects, so
 * their getInfo gives an empty string until real dates arrive.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.outboxes" in the Commercial Data Reports model: docorders_total_ytd (sent_year),
 * num_opened_ytd, last_dispatch and last_read.
 */
public class CommDataSummaryOutboxes extends BrasaRexObject {

    @Expose
    @SerializedName("docorders_total_ytd")
    private String sentYear = "";
    @Expose
    @SerializedName("num_opened_ytd")
    private String numOpenedYear = "";

    @Expose
    @SerializedName("last_dispatch")
    private CommDataOutboxesLastEvent lastSent = new CommDataOutboxesLastEvent();

    @Expose
    @SerializedName("last_read")
    private CommDataOutboxesLastEvent lastOpened = new CommDataOutboxesLastEvent();

    /**
     * True only when both counts are empty strings, so a sent count of "0" is not empty. Both
     * fields must stay non-null, since a null value here makes isEmpty throw NullPointerException.
     */
    public boolean isEmpty() {
        return sentYear.isEmpty() && numOpenedYear.isEmpty();
    }

    public String getSentYear() {
        return sentYear;
    }

    public void setSentYear(String sentYear) {
        this.sentYear = sentYear;
    }

    public String getNumOpenedYear() {
        return numOpenedYear;
    }

    public void setNumOpenedYear(String numOpenedYear) {
        this.numOpenedYear = numOpenedYear;
    }

    public CommDataOutboxesLastEvent getLastSent() {
        return lastSent;
    }

    public void setLastSent(CommDataOutboxesLastEvent lastSent) {
        this.lastSent = lastSent;
    }

    public CommDataOutboxesLastEvent getLastOpened() {
        return lastOpened;
    }

    public void setLastOpened(CommDataOutboxesLastEvent lastOpened) {
        this.lastOpened = lastOpened;
    }
}
