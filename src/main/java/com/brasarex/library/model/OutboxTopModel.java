/*
 * Pairs a list of family filters with the top sent and read data. parse builds the model from a
 * JSON object string using custom type adapters. updateData refreshes only the data part, so the
 * filters and their selection survive a reload. The selected filter is tracked by each Family's
 * selected flag and not by a separate field.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OutboxTopModel extends BrasaRexObject {
	@Expose
	@SerializedName(value = "families")
	private List<Family> familiesFilter;

	@Expose
	@SerializedName(value = "data")
	private OutboxTopData topData;

	public OutboxTopModel() {
		this.familiesFilter = new ArrayList<>();
		this.topData = new OutboxTopData();
	}

	/**
	 * Only topData is refreshed; familiesFilter and its selection flags stay as they were.
	 */
	public void updateData(OutboxTopModel data) {
		this.topData.updateData(data.getTopData());
	}

	public boolean isEmpty() {
		return this.topData.isEmpty();
	}

	/**
	 * Matches on id, so the selected argument may be a separate instance. For example, with
	 * filters of ids 3, 5 and 8 and a selection of id 5, only the family with id 5 ends up
	 * selected and the other two are cleared.
	 */
	public void setSelectedFamilyFilterItem(Family selected) {
		for (Family family : familiesFilter) {
			if (family.getId() == selected.getId())
				family.setIsSelectedRecursive(true, false);
			else
				family.setIsSelectedRecursive(false, false);
		}
	}

	/**
	 * Returns the first family whose flag is set. When none is set, it returns a new Family
	 * instead of null.
	 */
	public Family getSelectedFamilyFilter() {
		for (Family family : familiesFilter) {
			if (family.isSelected())
				return family;
		}
		return new Family();
	}

	public List<OutboxTopDataRow> getTopSent() {
		return this.topData.getTopSent();
	}

	public List<OutboxTopDataRow> getTopRead() {
		return this.topData.getTopRead();
	}

	public List<Family> getFamiliesFilter() {
		return familiesFilter;
	}

	public OutboxTopData getTopData() {
		return topData;
	}

	/**
	 * Validates the text as a JSON object string before parsing. Adapters are registered for both
	 * boxed and primitive forms because Gson looks up adapters by exact type, and an int field
	 * would not use an Integer adapter.
	 */
	public static OutboxTopModel parse(String jsonData) {
		final String jsonString = GsonParser.validateJsonString(jsonData, GsonParser.JSON_OBJECT_TYPE);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringTypeAdapter());
		gsonBuilder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
		gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
		gsonBuilder.registerTypeAdapter(Long.class, new LongTypeAdapter());
		gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter());
		gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
		gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
		Gson gson = gsonBuilder.create();

		return gson.fromJson(jsonString, OutboxTopModel.class);
	}
}
