/*
 * Represents one line of the task table. It holds visit counts for clients and for prospects, the
 * period the line covers (month, day, cuatrimestre or trimestre index) and a row type. Each string
 * helper builds a display label from a localized resource text, a space and the matching period
 * number.
 */
package com.brasarex.library.model;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

import java.io.Serializable;

public class CommDataTaskRow implements Serializable {

	/**
	 * rowType starts at 0, so a row is treated as a footer only after setRowType(ROW_TYPE_FOOTER)
	 * is called.
	 */
	public final static int ROW_TYPE_FOOTER = 1;

	private CommDataTaskItem client;
	private CommDataTaskItem prospectus;

	private int month;
	private int rowType;
	
	private int day;
	private int cuatrimestre;
	private int trimestre;
	

	/**
	 * Returns the field client even though the accessor name is plural.
	 */
	public CommDataTaskItem getClients() {
		return client;
	}

	public void setClients(CommDataTaskItem client) {
		this.client = client;
	}

	public CommDataTaskItem getProspectus() {
		return prospectus;
	}

	public void setProspectus(CommDataTaskItem prospectus) {
		this.prospectus = prospectus;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getRowType() {
		return rowType;
	}

	public void setRowType(int rowType) {
		this.rowType = rowType;
	}
	public int getDay() {
	return day;
}

	public void setDay(int day) {
		this.day = day;
	}

	public int getCuatrimestre() {
		return cuatrimestre;
	}

	public void setCuatrimestre(int cuatrimestre) {
		this.cuatrimestre = cuatrimestre;
	}
	public int getTrimestre() {
		return trimestre;
	}

	public void setTrimestre(int trimestre) {
		this.trimestre = trimestre;
	}


	public String getStringFourMonth(MyActivity activity) {
		return activity.getString(R.string.four_month) + " " + cuatrimestre;
	}

	/**
	 * With trimestre 2 and a resource text T, this gives "T 2". The number is printed unchanged,
	 * so a period that was never set shows as 0.
	 */
	public String getStringQuarter(MyActivity activity) {
		return activity.getString(R.string.quarter) + " " + trimestre;
	}

	public String getStringDay(MyActivity activity) {
		return activity.getString(R.string.sales_day_prefix) + " " + day;
	}
}
