package com.brasarex.library.parsersXML;

import java.io.Serializable;

/**
 * One filter option of an XML list: its id, as the list items' value refers to it, and the text
 * shown in the filter spinner.
 */
public class FilterOption implements Serializable {

	private int id;
	private String description = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
