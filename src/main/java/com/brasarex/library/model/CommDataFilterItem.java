package com.brasarex.library.model;

import com.google.gson.annotations.Expose;

/**
 * Option of a Commercial Data filter: its name, the value sent to the core and whether it is the
 * chosen one. Id -1 is the "no filter" option.
 */
public class CommDataFilterItem extends BrasaRexObject {

    @Expose
    private int id = 0;
    @Expose
    private String name = "";
    @Expose
    private String value = "";
    @Expose
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
