/*
 * Holds a sales data response as Gson reads it: data rows, available filters, client types and
 * users, each under its JSON key and each starting as an empty list. getFiltersByName looks up one
 * filter in the filters list by name.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SalesData extends BrasaRexObject {
    @SerializedName("data")
    @Expose
    private List<SalesDataRow> data = new ArrayList<>();

    @SerializedName("filters")
    @Expose
    private List<CommDataFilter> filters = new ArrayList<>();

    @SerializedName("client_types")
    @Expose
    private List<ClientType> clientTypes = new ArrayList<>();

    @SerializedName("users")
    @Expose
    private List<User> users = new ArrayList<>();

    public List<SalesDataRow> getData() {
        return data;
    }

    public void setData(List<SalesDataRow> data) {
        this.data = data;
    }

    public List<CommDataFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<CommDataFilter> filters) {
        this.filters = filters;
    }

    public List<ClientType> getClientTypes() {
        return clientTypes;
    }

    public void setClientTypes(List<ClientType> clientTypes) {
        this.clientTypes = clientTypes;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Returns the first filter whose name equals filterName. When none matches, it returns a new
     * CommDataFilter rather than null, so callers always get an object back.
     */
    public CommDataFilter getFiltersByName(String filterName){
        for (CommDataFilter filter: filters) {
            if (filter.getName().equals(filterName)) return filter;
        }
        return new CommDataFilter();
    }
}
