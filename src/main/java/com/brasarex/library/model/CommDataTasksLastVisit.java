package com.brasarex.library.model;

import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.tasks.last_visit" in the Commercial Data Reports
 * model: date and client_name of the last visit.
 */
public class CommDataTasksLastVisit extends BrasaRexObject {

    @Expose
    private long date = 0L;

    @SerializedName("client_name")
    @Expose
    private String clientName = "";

    /**
     * "date - client", only the date when the client is empty, and "" when there is no date.
     */
    public String getInfo() {
        if (date == 0L) {
            return "";
        }
        StringBuilder info = new StringBuilder(AppUtils.timestampToStringDate(date));
        if (clientName != null && !clientName.isEmpty()) {
            info.append(" - ").append(clientName);
        }
        return info.toString();
    }

    @Override
    public long getDate() {
        return date;
    }

    public String getClientName() {
        return clientName;
    }
}
