/*
 * Holds the dashboard summary read from JSON: per-year chart data, a task summary, and an outbox
 * summary stored under the JSON name "docorders". All three start empty, and isEmpty reports true
 * only when every one of them is empty.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DashboardSummaryData extends BrasaRexObject {

    @SerializedName("years_data_list")
    private List<ChartSummaryData> yearDataList;
    private CommDataSummaryTasks tasks;
    @SerializedName("docorders")
    private CommDataSummaryOutboxes outboxes;


    public DashboardSummaryData() {
        yearDataList = new ArrayList<>();
        tasks = new CommDataSummaryTasks();
        outboxes = new CommDataSummaryOutboxes();
    }

    /**
     * For example, one year entry with no tasks and no outboxes makes this false.
     */
    public boolean isEmpty() {
        return getYearDataList().isEmpty() && tasks.isEmpty() && outboxes.isEmpty();
    }

    public List<ChartSummaryData> getYearDataList() {
        return yearDataList;
    }

    public void setYearDataList(List<ChartSummaryData> yearDataList) {
        this.yearDataList = yearDataList;
    }

    public CommDataSummaryTasks getTasks() {
        return tasks;
    }

    public void setTasks(CommDataSummaryTasks tasks) {
        this.tasks = tasks;
    }

    public CommDataSummaryOutboxes getOutboxes() {
        return outboxes;
    }

    public void setOutboxes(CommDataSummaryOutboxes outboxes) {
        this.outboxes = outboxes;
    }
}
