/*
 * Holds a contact role read by Gson, either as client_contact_role_id/name or as the flat
 * role_id/role keys. The fields default to 0 and "", and roleId doubles as the list identifier
 * through getCpObjectId.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Role of a contact (client_contact_role_id, name).
 */
public class ContactRole extends BrasaRexObject {

    @SerializedName(value = "client_contact_role_id", alternate = "role_id")
    private long roleId = 0;
    @SerializedName(value = "name", alternate = "role")
    private String name = "";

    public ContactRole() {
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getCpObjectId() {
        return roleId;
    }
}
