package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of sales rows (for example a family) in the sales by products report.
 */
public class SalesDataParent extends BrasaRexObject {

    @Expose
    private String name = "";

    @Expose
    @SerializedName("data")
    private List<SalesDataRow> data = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public List<SalesDataRow> getData() {
        return data;
    }
}
