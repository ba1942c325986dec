/*
 * Groups the lists that come back with sales product data: data parents, filters, client types and
 * users, each starting as an empty list so the getters return an empty list until a list is
 * assigned. getFiltersByName looks up one filter by its name.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SalesProductsData extends BrasaRexObject {
  @Expose
  @SerializedName("data")
  private List<SalesDataParent> data = new ArrayList<>();
  @Expose
  @SerializedName("filters")
  private List<CommDataFilter> filters = new ArrayList<>();

  public List<SalesDataParent> getData() {
    return data;
  }

  public void setData(List<SalesDataParent> data) {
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

  @Expose
  @SerializedName("client_types")
  private List<ClientType> clientTypes = new ArrayList<>();

  public List<User> getUsers() {
    return users;
  }

  public void setUsers(List<User> users) {
    this.users = users;
  }

  @Expose
  @SerializedName("users")
  private List<User> users = new ArrayList<>();

  /**
   * Scans the filters in order and returns the first whose name equals the argument; when none
   * matches it returns a new CommDataFilter instead of null, so callers can chain calls without a
   * null check.
   */
  public CommDataFilter getFiltersByName(String name) {
    for (CommDataFilter filter : filters) {
      if (filter.getName().equals(name)) {
        return filter;
      }
    }
    return new CommDataFilter();
  }
}
