/*
 * Holds one task dashboard response: three lists that Gson fills from the JSON members data,
 * filters and client_types, plus a period selection and a relation filter that live only in the
 * object. filterType and filterMonth start at 0, which is FILTER_TYPE_ANNUAL and month 0. isEmpty
 * is true only when all three mapped lists are empty, so a response with filters but no rows still
 * counts as having content.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommDataTask implements Serializable {

	
	/**
	 * The period codes run from 0 to 3 as plain ints, and setFilterType stores any value without
	 * checking it against them.
	 */
	public final static int FILTER_TYPE_ANNUAL = 0;
	public final static int FILTER_TYPE_QUARTERLY = 1;
	public final static int FILTER_TYPE_QUADRIMESTRAL = 2;
	public final static int FILTER_TYPE_MONTHLY = 3;

	@Expose(deserialize = true)
	@SerializedName("data")
	private List<CommDataTaskRow> data = new ArrayList<>();

	@Expose(deserialize = true)
	@SerializedName("filters")
	private List<CommDataFilter> filters = new ArrayList<>();

	@Expose(deserialize = true)
	@SerializedName("client_types")
	private List<ClientType> clientTypes = new ArrayList<>();
	
	private int filterType;
	private int filterMonth;
	/**
	 * Starts as a new instance, so getRelationFilter returns a non-null filter until
	 * setRelationFilter replaces it.
	 */
	private CommDataFilter relationFilter = new CommDataFilter();

	
	public List<CommDataTaskRow> getData() {
		return data;
	}

	public void setData(List<CommDataTaskRow> data) {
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
	
	public int getFilterType() {
		return filterType;
	}
	
	public void setFilterType(int  filterType) {
		this.filterType = filterType;
	}
	
	public int getFilterMonth() {
		return filterMonth;
	}
	
	public void setFilterMonth(int  filterMonth) {
		this.filterMonth = filterMonth;
	}

	public boolean isEmpty() {
		return data.isEmpty() && filters.isEmpty() && clientTypes.isEmpty();
	}

	public CommDataFilter getRelationFilter() {
		return relationFilter;
	}

	public void setRelationFilter(CommDataFilter relationFilter) {
		this.relationFilter = relationFilter;
	}
}
