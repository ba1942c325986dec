package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * One value of a client type group (client_type_id, name, level, hidden). selected is the choice
 * made on the client or in a filter; id 0 is the "no value" entry.
 */
public class ClientTypeValue extends BrasaRexObject {

    @SerializedName("client_type_id")
    private int clientTypeValueId;
    private String name;
    private int level;
    private boolean hidden;
    private boolean selected;

    public ClientTypeValue() {
        this("");
    }

    public ClientTypeValue(String name) {
        this.clientTypeValueId = 0;
        this.name = name;
        this.level = 0;
        this.hidden = false;
        this.selected = false;
    }

    public int getClientTypeValueId() {
        return clientTypeValueId;
    }

    public void setClientTypeValueId(int clientTypeValueId) {
        this.clientTypeValueId = clientTypeValueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getCpObjectId() {
        return clientTypeValueId;
    }
}
