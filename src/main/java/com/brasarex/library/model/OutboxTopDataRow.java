package com.brasarex.library.model;

import com.google.gson.annotations.Expose;

/**
 * Row of the outbox top rankings: the element name, how many times it was sent or read (value)
 * and the last time it happened (date).
 */
public class OutboxTopDataRow extends BrasaRexObject {

    @Expose
    private String name = "";

    @Expose
    private int value = 0;

    @Expose
    private long date = 0L;

    @Override
    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public long getDate() {
        return date;
    }
}
