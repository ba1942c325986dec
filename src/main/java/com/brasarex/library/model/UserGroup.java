/*
 * Holds a user group that Gson fills from user_group_id and name, with a selected flag for
 * pickers, and uses the group id as its shared object id.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Group of users a client is assigned to (user_group_id, name, selected).
 */
public class UserGroup extends BrasaRexObject {

    @SerializedName("user_group_id")
    private long userGroupId = 0;
    private String name = "";
    private boolean selected = false;

    /**
     * Gson builds objects through this no-arg constructor, so keys missing from the JSON keep the
     * field defaults.
     */
    public UserGroup() {
    }

    public long getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(long userGroupId) {
        this.userGroupId = userGroupId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The long group id is returned as it is, with no narrowing.
     */
    @Override
    public long getCpObjectId() {
        return userGroupId;
    }
}
