/*
 * Holds a campaign record filled by Gson and exposes its JSON fields read-only, except the
 * selected state, which callers set to UNSELECTED or SELECTED.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

public class Campaign extends BrasaRexObject {

    /**
     * These are the values for the int selected field, whose default of 0 equals UNSELECTED.
     */
    public static final int UNSELECTED = 0, SELECTED = 1;

    @SerializedName("campaign_id") private long campaignId;
    /**
     * The string id maps to the JSON key "id" and is separate from campaignId, which is what
     * getCpObjectId returns.
     */
    private String token = "", name = "", id = "";
    private int selected;
    @SerializedName("start_at") private long startAt;
    @SerializedName("end_at") private long endAt;
    @SerializedName("is_current") private boolean isCurrent;
    private double points = 0;

    public Campaign() {
    }

    public long getCampaignId() {
        return campaignId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public double getPoints() {
        return points;
    }

    @Override
    public long getCpObjectId() {
        return campaignId;
    }
}
