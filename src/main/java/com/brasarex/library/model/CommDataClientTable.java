package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking table of the Commercial Data clients report (id, name and its rows; the last row is the
 * total).
 */
public class CommDataClientTable extends BrasaRexObject {

    private int id = 0;
    private String name = "";
    private List<CommDataClientRow> data = new ArrayList<>();

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<CommDataClientRow> getData() {
        return data;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
