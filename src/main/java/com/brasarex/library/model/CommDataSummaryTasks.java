package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.tasks" in the Commercial Data Reports model: visits_year,
 * visits_month, visited_customers_percent, top and last_visit.
 */
public class CommDataSummaryTasks extends BrasaRexObject {

    /**
     * visitsYear is a String, while the monthly and percent values are doubles. A missing key
     * leaves "" or 0.0.
     */
    @SerializedName("visits_year")
    @Expose
    private String visitsYear = "";
    @SerializedName("visits_month")
    @Expose
    private double visitsMonth = 0.0d;
    @SerializedName("visited_customers_percent")
    @Expose
    private double visitedCustomersPercent = 0.0d;

    /**
     * Defaults to new objects, so callers get a non-null value when the JSON omits "top" or
     * "last_visit".
     */
    @SerializedName("top")
    @Expose
    private CommDataTasksTopClient topClient = new CommDataTasksTopClient();

    @SerializedName("last_visit")
    @Expose
    private CommDataTasksLastVisit lastVisit = new CommDataTasksLastVisit();

    /**
     * @return Indicates if an object can be drawn on a layout based on their properties. This means
     * that if all properties are empty it shouldn't be drawn.
     */
    public boolean isEmpty() {
        // Only the monthly visits and the visited percent are checked, using exact comparison with
        // 0.0. visitsYear, topClient and lastVisit do not affect the result. For example,
        // visitsYear "12" with both doubles at 0.0 counts as empty.
        return visitsMonth == 0.0d && visitedCustomersPercent == 0.0d;
    }

    public String getVisitsYear() {
        return visitsYear;
    }

    public void setVisitsYear(String visitsYear) {
        this.visitsYear = visitsYear;
    }

    public double getVisitsMonth() {
        return visitsMonth;
    }

    public void setVisitsMonth(double visitsMonth) {
        this.visitsMonth = visitsMonth;
    }

    public double getVisitedCustomersPercent() {
        return visitedCustomersPercent;
    }

    public void setVisitedCustomersPercent(double visitedCustomersPercent) {
        this.visitedCustomersPercent = visitedCustomersPercent;
    }

    public CommDataTasksTopClient getTopClient() {
        return topClient;
    }

    public void setTopClient(CommDataTasksTopClient topClient) {
        this.topClient = topClient;
    }

    public CommDataTasksLastVisit getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(CommDataTasksLastVisit lastVisit) {
        this.lastVisit = lastVisit;
    }

}
