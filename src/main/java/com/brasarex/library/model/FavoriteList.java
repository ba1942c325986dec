/*
 * Describes a user's favourite list, identified by a numeric favorite_id that is also its shared
 * object id, with a separate string id, name, comments, token, status and an item count. Edit and
 * delete rights rest on the inherited ownerId matching the current user. Sending queues the list
 * in the outbox when the DOCS module is active.
 */
package com.brasarex.library.model;

import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FavoriteList extends BrasaRexObject {

    private static final String LOG_TAG = "FavoriteList";

    @SerializedName("favorite_id")
    private long favoriteListId;
    private String name;
    private String comments;
    private String token;
    @SerializedName("status_id")
    private int statusId;
    private String id;
    private double items;

    /**
     * Creates a new, unsaved list owned by userId: favoriteListId is 0 and all text fields are
     * empty.
     */
    public FavoriteList(String name, int userId) {
        this.favoriteListId = 0;
        this.name = name;
        this.comments = "";
        this.token = "";
        this.statusId = 0;
        this.ownerId = userId;
        this.id = "";
        this.items = 0;
    }

    /**
     * Refers to an existing list by id with ownerId 0, so the ownership checks below pass only for
     * user id 0.
     */
    public FavoriteList(long id) {
        this.favoriteListId = id;
        this.name = "";
        this.comments = "";
        this.token = "";
        this.statusId = 0;
        this.ownerId = 0;
        this.id = "";
        this.items = 0;

    }
    @Override
    public boolean canBeEdited(int userId) {
        return this.ownerId == userId;
    }
    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return this.ownerId == activity.getUserID();
    }

    @Override
    public void send(MyActivity activity) {
        if (activity.hasModule("DOCS")) {
            LogCp.d(LOG_TAG, "Sending with DOCS MODULE active");
            List<OutboxItem> selectedItems = new ArrayList<OutboxItem>();
            selectedItems.add(new OutboxItem(this.favoriteListId, OutboxItem.TYPE_ID_OUTBOX_ITEM_FAVORITE));
            activity.addToOutbox(selectedItems);
        } else {
            LogCp.d(LOG_TAG, "Sending document via popup");
            Toast.makeText(activity, activity.getString(R.string.element_to_outbox_can_not_be_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public long getCpObjectId() {
        return favoriteListId;
    }

    public long getFavoriteListId() {
        return favoriteListId;
    }

    public void setFavoriteListId(long incremental) {
        this.favoriteListId = incremental;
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
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getItems() {
        return items;
    }

    public void setItems(double items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return name;
    }

}
