/*
 * Defines the product list view modes (string codes and numeric ids) and builds the modes offered
 * to the user from the comma-free or delimited string stored under "catalog_products_views" in
 * catalog_settings. getDefaultListViewName turns the configured default view into a display label,
 * and isGrid groups the three plain grid codes.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductsListViewType extends BrasaRexObject {
	/**
	 * Matched case-insensitively in isGrid and getDefaultListViewName, but by substring in
	 * getProductsListViewTypes.
	 */
	public final static String PRODUCTS_LIST_VIEW_GRID = "grid";
	public final static String PRODUCTS_LIST_VIEW_GRID_3x1 = "grid_3x1";
	public final static String PRODUCTS_LIST_VIEW_GRID_3x2 = "grid_3x2";
	public final static String PRODUCTS_LIST_VIEW_ROUNDS_GRID = "rounds_grid";
	public final static String PRODUCTS_LIST_VIEW_COVERFLOW = "coverflow";
	public final static String PRODUCTS_LIST_VIEW_LIST = "list";
	public final static String PRODUCTS_LIST_VIEW_QUICK = "quick";
	public final static String PRODUCTS_LIST_VIEW_SHEET = "sheet";

	/**
	 * Consecutive ids 1 to 4; only grid, list, coverflow and sheet have ids.
	 */
	public final static int PRODUCTS_LIST_VIEW_GRID_ID = 1;
	public final static int PRODUCTS_LIST_VIEW_LIST_ID = PRODUCTS_LIST_VIEW_GRID_ID+1;
	public final static int PRODUCTS_LIST_VIEW_COVERFLOW_ID = PRODUCTS_LIST_VIEW_GRID_ID+2;
	public final static int PRODUCTS_LIST_VIEW_SHEET_ID = PRODUCTS_LIST_VIEW_GRID_ID+3;

	
	private int id = 0;
	private String code = "";
	private String name = "";
	
	
	
	/**
	 * Case-insensitive; rounds_grid is not counted as a grid.
	 */
	public static boolean isGrid(String viewType) {
		if (viewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_GRID))
			return true;
		
		if (viewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_GRID_3x1))
			return true;
		
		if (viewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_GRID_3x2))
			return true;
		
		return false;
	}
	
	
	/**
	 * Any code other than list, coverflow or sheet, grid variants and quick included, gets the
	 * grid label.
	 */
	public static String getDefaultListViewName(MyActivity activity) {
		String defaultViewType = ProductConfigurations.getDefaultViewType(activity);
		
		if (defaultViewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_LIST)) {
			return activity.getString(R.string.products_list_view_list);
		}
		else if (defaultViewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_COVERFLOW)) {
			return activity.getString(R.string.products_list_view_coverflow);
		}		
		else if (defaultViewType.equalsIgnoreCase(PRODUCTS_LIST_VIEW_SHEET)) {
			return activity.getString(R.string.products_list_view_sheet);
		}		
		else {
			return activity.getString(R.string.products_list_view_grid);
		}
		
	}
	
	/**
	 * Uses substring checks, so a stored value holding only "grid_3x1" or "rounds_grid" still adds
	 * the grid entry; an empty stored value yields an empty list. Entries always come in the order
	 * grid, list, coverflow, sheet, and coverflow and sheet are left out on handsets.
	 */
	public static List<ProductsListViewType> getProductsListViewTypes(MyActivity myActivity) {
		
		List<ProductsListViewType> result = new ArrayList<ProductsListViewType>();
		SharedPreferences settings = myActivity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);      		
		String productsViews = settings.getString("catalog_products_views", "");
		
		if (productsViews.contains(PRODUCTS_LIST_VIEW_GRID)) {
			ProductsListViewType plvtGrid = new ProductsListViewType();
			plvtGrid.setId(PRODUCTS_LIST_VIEW_GRID_ID);
			plvtGrid.setCode(PRODUCTS_LIST_VIEW_GRID);
			plvtGrid.setName(myActivity.getString(R.string.products_list_view_grid));
			result.add(plvtGrid);
		}
		
		if (productsViews.contains(PRODUCTS_LIST_VIEW_LIST)) {
			ProductsListViewType plvtList = new ProductsListViewType();
			plvtList.setId(PRODUCTS_LIST_VIEW_LIST_ID);
			plvtList.setCode(PRODUCTS_LIST_VIEW_LIST);
			plvtList.setName(myActivity.getString(R.string.products_list_view_list));
			result.add(plvtList);
		}
			
		if (productsViews.contains(PRODUCTS_LIST_VIEW_COVERFLOW)) {
			if (!myActivity.isHandset()) {
				ProductsListViewType plvtCoverFlow = new ProductsListViewType();
				plvtCoverFlow.setId(PRODUCTS_LIST_VIEW_COVERFLOW_ID);
				plvtCoverFlow.setCode(PRODUCTS_LIST_VIEW_COVERFLOW);
				plvtCoverFlow.setName(myActivity.getString(R.string.products_list_view_coverflow));
				result.add(plvtCoverFlow);
			}
		}
		if (productsViews.contains(PRODUCTS_LIST_VIEW_SHEET)) {
			if (!myActivity.isHandset()) {
				ProductsListViewType productsListViewType = new ProductsListViewType();
				productsListViewType.setId(PRODUCTS_LIST_VIEW_SHEET_ID);
				productsListViewType.setCode(PRODUCTS_LIST_VIEW_SHEET);
				productsListViewType.setName(myActivity.getString(R.string.products_list_view_sheet));
				result.add(productsListViewType);
			}
		}
		

		
		return result;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Exposes the view id as the object id, widened to long.
	 */
	@Override
	public long getCpObjectId() {
		return this.id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	
}
