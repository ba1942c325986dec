/*
 * Holds two ranked row lists from JSON: "dispatch" for most sent and "readed" for most read.
 * updateData refills both lists in place from another instance.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OutboxTopData extends BrasaRexObject {
	@Expose
	@SerializedName(value = "dispatch")
	private List<OutboxTopDataRow> topSent;

	@Expose
	@SerializedName(value = "readed")
	private List<OutboxTopDataRow> topRead;

	public OutboxTopData() {
		this.topSent = new ArrayList<>();
		this.topRead = new ArrayList<>();
	}

	/**
	 * Clears and refills the existing lists rather than replacing them, so lists already returned
	 * by the getters see the new rows.
	 */
	public void updateData(OutboxTopData data) {
		topSent.clear();
		topSent.addAll(data.getTopSent());
		topRead.clear();
		topRead.addAll(data.getTopRead());
	}

	/**
	 * Counts as empty only when both lists are empty.
	 */
	public boolean isEmpty() {
		return this.topSent.isEmpty() && this.topRead.isEmpty();
	}

	public List<OutboxTopDataRow> getTopSent() {
		return topSent;
	}

	public List<OutboxTopDataRow> getTopRead() {
		return topRead;
	}

}
