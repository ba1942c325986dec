/*
 * Carries the totals of a whole order as read from JSON: amount, line and item counts, points,
 * delivery date and payment terms. Only the order total has a setter. The constructor's zeros and
 * empty payterms list remain for any key the JSON lacks.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderTotals extends BrasaRexObject {

	@SerializedName("total_pedido")
	private double totalOrder;
	
	@SerializedName("total_lines")
	private long totalLines;

	@SerializedName("total_items")
	private double totalItems;
	
	@SerializedName("spent_points")
	private double spentPoints;
	
	@SerializedName("available_points")
	private double availablePoints;
	
	@SerializedName("delivery_at")
	private long deliveryDate;
	
	/**
	 * Has no JSON key annotation, so Gson matches it by the field name "payterms".
	 */
	private List<Payterm> payterms;
	
	
	public OrderTotals() {
		this.totalOrder = 0.0;
		this.totalLines = 0;
		this.totalItems = 0.0;
		this.spentPoints = 0.0;
		this.availablePoints = 0.0;
		this.deliveryDate = 0;
		this.payterms = new ArrayList<Payterm>();
	}


	public double getTotalOrder() {
		return totalOrder;
	}


	public void setTotalOrder(double totalOrder) {
		this.totalOrder = totalOrder;
	}


	public long getTotalLines() {
		return totalLines;
	}


	public double getTotalItems() {
		return totalItems;
	}


	public double getSpentPoints() {
		return spentPoints;
	}


	public double getAvailablePoints() {
		return availablePoints;
	}


	public long getDeliveryDate() {
		return deliveryDate;
	}


	public List<Payterm> getPayterms() {
		return payterms;
	}
}
