/*
 * Holds location-request settings (a priority code, minimum update time and minimum distance) with
 * defaults that can be overridden from JSON. createLocationCriteria maps the priority to a
 * Criteria's accuracy and power, and getBestProvider uses the same priority to choose a provider.
 * Callers normally build the Criteria first and pass it to getBestProvider. For the no-power
 * priority, the Criteria stays unset and the passive provider is chosen directly.
 */
package com.brasarex.library.model;

import android.location.Criteria;
import android.location.LocationManager;

import com.brasarex.library.utils.FloatTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LocationConfiguration {
    /**
     * Priority codes as they appear in the priority field and in parsed JSON; any other value is
     * treated as balanced.
     */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 0;
    private static final int PRIORITY_HIGH_ACCURACY = 1;
    private static final int PRIORITY_LOW_POWER = 2;
    private static final int PRIORITY_NO_POWER = 3;

    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 2; // 2 minutes

    private int priority;
    private long minTime;
    private float minDistance;

    /**
     * Gson builds instances through this no-argument constructor, so keys missing from parsed JSON
     * keep these defaults.
     */
    public LocationConfiguration() {
        this.priority = PRIORITY_BALANCED_POWER_ACCURACY;
        this.minTime = MIN_TIME_BW_UPDATES;
        this.minDistance = MIN_DISTANCE_CHANGE_FOR_UPDATES;
    }

    public Criteria createLocationCriteria() {
        final Criteria criteria = new Criteria();

        // Coarse accuracy is used for both balanced and low-power, which differ only in power
        // requirement; only high accuracy asks for fine accuracy with high power.
        switch (priority) {
            case PRIORITY_BALANCED_POWER_ACCURACY:
                setPriorityBalancedPowerAccuracy(criteria);
                break;
            case PRIORITY_HIGH_ACCURACY:
                setPriorityHighAccuracy(criteria);
                break;
            case PRIORITY_LOW_POWER:
                setPriorityLowPower(criteria);
                break;
            case PRIORITY_NO_POWER:
                // Leaves the Criteria at its construction defaults, since getBestProvider bypasses
                // it for this priority.
                setPriorityNoPower();
                break;
            default:
                setPriorityBalancedPowerAccuracy(criteria);
        }

        return criteria;
    }

    private void setPriorityBalancedPowerAccuracy(Criteria criteria) {
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
    }

    private void setPriorityHighAccuracy(Criteria criteria) {
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
    }

    private void setPriorityLowPower(Criteria criteria) {
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
    }

    private void setPriorityNoPower() {
    }

    /**
     * For any priority except no-power, asks LocationManager for the best provider that matches
     * the criteria, limited to enabled providers (the true argument). For no-power it returns
     * PASSIVE_PROVIDER, which only receives fixes requested by other apps.
     */
    public String getBestProvider(LocationManager locationManager, Criteria criteria) {
        String provider;

        if(priority != PRIORITY_NO_POWER) {
            provider = locationManager.getBestProvider(criteria, true);
        }
        else {
             provider = LocationManager.PASSIVE_PROVIDER;
        }
        return provider;
    }

    public long getMinTime() {
        return minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    /**
     * The JSON is first passed through GsonParser.validateJsonString as an object, then mapped by
     * field name onto priority, minTime and minDistance. The project's adapters are registered for
     * both the boxed and primitive forms of int, long and float, since Gson looks up primitive
     * fields by the primitive type.
     */
    public static LocationConfiguration parseLocationConfiguration (String json) {
        String validateJson = GsonParser.validateJsonString(json, GsonParser.JSON_OBJECT_TYPE);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .create();
        LocationConfiguration localizoConf = gson.fromJson(validateJson,
                LocationConfiguration.class);

        return localizoConf;
    }
}
