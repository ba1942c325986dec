/*
 * Holds a contact title read by Gson from client_contact_title_id and from title or name. Both
 * defaults are empty (id 0, title ""), and titleId is the identifier that getCpObjectId reports.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Title of a contact (client_contact_title_id, title). The list shows the title as its name.
 */
public class ContactTitle extends BrasaRexObject {

    @SerializedName("client_contact_title_id")
    private long titleId = 0;
    @SerializedName(value = "title", alternate = "name")
    private String title = "";

    public ContactTitle() {
    }

    public long getTitleId() {
        return titleId;
    }

    public void setTitleId(long titleId) {
        this.titleId = titleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return title;
    }

    /**
     * Writes the same field as setTitle, so generic code that sets names fills the title.
     */
    @Override
    public void setName(String name) {
        this.title = name;
    }

    @Override
    public long getCpObjectId() {
        return titleId;
    }
}
