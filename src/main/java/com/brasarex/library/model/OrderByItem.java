/*
 * Turns the catalog sort setting into a list of sort options, each with a fixed numeric id, a code
 * and a localized label. getOrderByItems splits the comma-separated "catalog_products_order_by"
 * preference and trims each entry. It then matches each entry case-insensitively against the four
 * known codes, keeping the setting's order and any repeats and dropping unknown entries.
 * getOrderByItemsStrings maps that list to its labels, and getProductsDefaultOrderByName gives the
 * label for the default product sort.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderByItem extends BrasaRexObject {
	/**
	 * Codes accepted in the catalog setting; "standard" pairs with ORDER_BY_DEFAULT_ID and the
	 * default label, not with a code of "default".
	 */
	public static final String PRODUCTS_ORDER_BY_STANDARD = "standard";
	public static final String PRODUCTS_ORDER_BY_NAME = "name";
	public static final String PRODUCTS_ORDER_BY_REFERENCE = "reference";
	public static final String PRODUCTS_ORDER_BY_PRICE = "price";
	public static final String LIST_ORDER_DEFAULT = "default";
	/**
	 * Ids given to the built items and returned by getCpObjectId.
	 */
	public static final int ORDER_BY_DEFAULT_ID = 1;
	public static final String LIST_ORDER_NAME = "name";
	public static final int ORDER_BY_NAME_ID = 2;
	public static final String LIST_ORDER_REFERENCE = "reference";
	public static final int ORDER_BY_REFERENCE_ID = 3;
	public static final String LIST_ORDER_PRICE = "price";
	public static final int ORDER_BY_PRICE_ID = 4;	


	private int id;
	private String code;
	
	private String name;
	
	public OrderByItem() {
		this.id = 0;
		this.code = "";		
		this.name = "";
	}
	
	/**
	 * Any code from ProductConfigurations.getDefaultOrderBy other than name, reference or price,
	 * including "standard", gets the default label.
	 */
	public static String getProductsDefaultOrderByName(Context context) {
		switch (ProductConfigurations.getDefaultOrderBy(context)) {		
			case PRODUCTS_ORDER_BY_NAME:
				return context.getString(R.string.order_by_name);
			case PRODUCTS_ORDER_BY_REFERENCE:
				return context.getString(R.string.order_by_reference);
			case PRODUCTS_ORDER_BY_PRICE:
				return context.getString(R.string.order_by_price);
			default:
				return context.getString(R.string.order_by_default);
		}
	}
	
	public static List<OrderByItem> getOrderByItems(MyActivity activity) {
		List<OrderByItem> listOrderBy = new ArrayList<OrderByItem>();
		// Example: a setting of "Name, price,foo" splits into "Name", " price" and "foo". The
		// first two match after trimming and case folding and give items with ids 2 and 4, while
		// "foo" adds nothing.
		String[] orders = activity.getSharedPreferences("catalog_settings",
				Context.MODE_PRIVATE).getString(
				"catalog_products_order_by",
				"").split(",");

		// An empty setting gives an empty list. The check is on the untrimmed value, so a value of
		// only spaces passes it but still matches no code.
		if (!activity.getSharedPreferences("catalog_settings",
				Context.MODE_PRIVATE).getString(
				"catalog_products_order_by",
				"").isEmpty()) {

			for (int i = 0; i < orders.length; i++) {
				if (orders[i].trim().equalsIgnoreCase(PRODUCTS_ORDER_BY_STANDARD)) {
					OrderByItem orderByDefault = new OrderByItem();
					orderByDefault.setId(ORDER_BY_DEFAULT_ID);
					orderByDefault.setCode(PRODUCTS_ORDER_BY_STANDARD);
					orderByDefault.setName(activity.getString(R.string.order_by_default));
					listOrderBy.add(orderByDefault);
				} else if (orders[i].trim().equalsIgnoreCase(PRODUCTS_ORDER_BY_NAME)) {
					OrderByItem orderByName = new OrderByItem();
					orderByName.setId(ORDER_BY_NAME_ID);
					orderByName.setCode(PRODUCTS_ORDER_BY_NAME);
					orderByName.setName(activity.getString(R.string.order_by_name));
					listOrderBy.add(orderByName);
				} else if (orders[i].trim().equalsIgnoreCase(PRODUCTS_ORDER_BY_REFERENCE)) {
					OrderByItem orderByReference = new OrderByItem();
					orderByReference.setId(ORDER_BY_REFERENCE_ID);
					orderByReference.setCode(PRODUCTS_ORDER_BY_REFERENCE);
					orderByReference.setName(activity.getString(R.string.order_by_reference));
					listOrderBy.add(orderByReference);
				} else if (orders[i].trim().equalsIgnoreCase(PRODUCTS_ORDER_BY_PRICE)) {
					OrderByItem orderByPrice = new OrderByItem();
					orderByPrice.setId(ORDER_BY_PRICE_ID);
					orderByPrice.setCode(PRODUCTS_ORDER_BY_PRICE);
					orderByPrice.setName(activity.getString(R.string.order_by_price));
					listOrderBy.add(orderByPrice);
				}
			}		
		}	
		
		return listOrderBy;
	}
	
	public static List<String> getOrderByItemsStrings(MyActivity activity) {
		List<String> itemsOrderByStrings = new ArrayList<String>();
		// Labels keep the same order as the items, so index i here refers to item i of
		// getOrderByItems.
		List<OrderByItem> itemsOrderBy = getOrderByItems(activity);		
		for (OrderByItem orderByItem : itemsOrderBy) {
			itemsOrderByStrings.add(orderByItem.getName());
		}
		
		return itemsOrderByStrings;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * The sort id doubles as the object id.
	 */
	@Override
	public long getCpObjectId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
