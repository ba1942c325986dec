package com.brasarex.library.model;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.tasks.top" in the Commercial Data Reports model: the
 * most visited client (client_name) and its number of visits (visits).
 */
public class CommDataTasksTopClient extends BrasaRexObject {

    @SerializedName("client_name")
    @Expose
    private String clientName = "";

    @Expose
    private int visits = 0;

    /**
     * "client (n visits)", only the client when it has no visits, and "" without a client.
     */
    public String getInfo(MyActivity myActivity) {
        if (clientName == null || clientName.isEmpty()) {
            return "";
        }
        StringBuilder info = new StringBuilder(clientName);
        if (visits != 0) {
            info.append(" (").append(visits).append(" ")
                    .append(myActivity.getString(R.string.comm_data_summary_visitas)).append(")");
        }
        return info.toString();
    }

    public String getClientName() {
        return clientName;
    }

    public int getVisits() {
        return visits;
    }
}
