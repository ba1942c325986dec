/*
 * Holds a contact department read by Gson from client_contact_department_id and from name or
 * department_name. It defaults to id 0 and an empty name, and getCpObjectId reports the id for
 * lists.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Department of a contact (client_contact_department_id, name).
 */
public class Department extends BrasaRexObject {

    @SerializedName("client_contact_department_id")
    private int id = 0;
    @SerializedName(value = "name", alternate = "department_name")
    private String name = "";

    public Department() {
    }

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

    @Override
    public long getCpObjectId() {
        return id;
    }
}
