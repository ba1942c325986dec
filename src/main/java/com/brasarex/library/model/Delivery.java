/*
 * Holds delivery conditions for a route and day as read from JSON, with allowed interval hours and
 * a start and an end restriction hour.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Delivery implements Serializable {
    /**
     * The JSON key "delivery_conditions_id" fills id.
     */
    @SerializedName("delivery_conditions_id")
    private long id;
    private long day;
    @SerializedName("route_id")
    private long routeId;

    /**
     * Intervals arrive in two forms under separate keys: plain integers under "interval_hours" and
     * DeliveryHour objects under "en_interval_hours"; the two lists are set and read
     * independently.
     */
    @SerializedName("interval_hours")
    private List<Integer> intervalHours;

    @SerializedName("en_interval_hours")
    private List<DeliveryHour> deliveryHourList;

    @SerializedName("start_restriction_hour")
    private long startRestrictionHour;

    @SerializedName("end_restriction_hour")
    private long endRestrictionHour;

    /**
     * Every number starts at 0 and both lists start empty, so values missing from the JSON read as
     * 0 or an empty list.
     */
    public Delivery() {
        id = 0;
        day = 0;
        routeId = 0;
        intervalHours = new ArrayList<>();
        deliveryHourList = new ArrayList<>();
        startRestrictionHour = 0;
        endRestrictionHour = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public List<Integer> getIntervalHours() {
        return intervalHours;
    }

    /**
     * Stores the given list itself, so later addIntervalHour calls append to the caller's list.
     */
    public void setIntervalHours(List<Integer> intervalHours) {
        this.intervalHours = intervalHours;
    }

    public List<DeliveryHour> getDeliveryHourList() {
        return deliveryHourList;
    }

    public void setDeliveryHourList(List<DeliveryHour> deliveryHourList) {
        this.deliveryHourList = deliveryHourList;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    /**
     * Appends without checking for duplicates or order, so adding 9 twice leaves two entries.
     */
    public void addIntervalHour(Integer intervalHour) {
        this.intervalHours.add(intervalHour);
    }

    public long getStartRestrictionHour() {
        return startRestrictionHour;
    }

    public void setStartRestrictionHour(long startRestrictionHour) {
        this.startRestrictionHour = startRestrictionHour;
    }

    public long getEndRestrictionHour() {
        return endRestrictionHour;
    }

    public void setEndRestrictionHour(long endRestrictionHour) {
        this.endRestrictionHour = endRestrictionHour;
    }
}
