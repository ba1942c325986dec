/*
 * Describes a payment term: an id, a name and its limits on term length, grace days and amounts.
 * The limits are set to 0 by the constructors and have no setters, so only Gson deserialization
 * fills them.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

public class Payterm extends BrasaRexObject {
	
	/**
	 * Read from the JSON key "payment_terms_id" instead of "id".
	 */
	@SerializedName(value = "payment_terms_id")
	private long    id;
	/**
	 * Has no annotation, so Gson uses the JSON key "name".
	 */
	private String  name;

	@SerializedName(value = "max_term")
	private int maxTerm;

	@SerializedName(value = "maximum_grace")
	private int maxGraceDays;

	@SerializedName(value = "terms_grace_days")
	private int termsGraceDays;

	@SerializedName(value = "maximum_amount")
	private int maxAmount;

	@SerializedName(value = "minimum_amount")
	private int minAmount;

	public Payterm(long id, String name) {
		this.id     = id;
		this.name   = name;

		this.maxTerm = 0;
		this.maxGraceDays = 0;
		this.termsGraceDays = 0;
		this.maxAmount = 0;
		this.minAmount = 0;
	}

	public Payterm(long id) {
		this(id, "");
	}
	
	public Payterm() {
		this(0, "");
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public int getMaxTerm() {
		return maxTerm;
	}

	public int getMaxGraceDays() {
		return maxGraceDays;
	}

	public int getTermsGraceDays() {
		return termsGraceDays;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public int getMinAmount() {
		return minAmount;
	}
}
