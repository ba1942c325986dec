package com.brasarex.library.parsersXML;

import java.io.Serializable;

/**
 * One item of an XML list. filteredBy is the id of the filter option that shows it; logoSrc is
 * relative to the catalog's code folder.
 */
public class ListItem implements Serializable {

	private int id;
	private String name = "";
	private String description = "";
	private boolean detail;
	private int filteredBy;
	private String logoSrc = "";
	private String logoAlt = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDetail() {
		return detail;
	}

	public void setDetail(boolean detail) {
		this.detail = detail;
	}

	public int getFilteredBy() {
		return filteredBy;
	}

	public void setFilteredBy(int filteredBy) {
		this.filteredBy = filteredBy;
	}

	public String getLogoSrc() {
		return logoSrc;
	}

	public void setLogoSrc(String logoSrc) {
		this.logoSrc = logoSrc;
	}

	public void setLogoAlt(String logoAlt) {
		this.logoAlt = logoAlt;
	}
}
