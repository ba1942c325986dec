/*
 * Adds a list of selected row indexes to GenericListAdapter so that several rows can be chosen at
 * once.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GenericMultipleChoiceListAdapter extends GenericListAdapter {

	protected List<Integer> selectedIndexes;
	
	public GenericMultipleChoiceListAdapter(final Context context,
			int resource, ArrayList<Object> items) {
		super(context, resource, items);
		this.selectedIndexes = new ArrayList<Integer>();
	}
	
	public void addSelectedIndex(final Integer selectedIndex) {
		// Duplicates are not checked, so adding the same index twice stores it twice.
		this.selectedIndexes.add(selectedIndex);
	}

	/**
	 * Because the parameter is an Integer, List.remove(Object) runs and removes by value, not by
	 * position. For example, [5, 2] minus 2 leaves [5]. Only the first occurrence goes, and an
	 * absent value is ignored.
	 */
	public void removeSelectedIndex(final Integer selectedIndex) {
		this.selectedIndexes.remove(selectedIndex);
	}
	
	public List<Integer> getSelectedIndexes() {
		return selectedIndexes;
	}
	
	/**
	 * The given list is kept by reference, so later changes the caller makes to it change the
	 * selection.
	 */
	public void setSelectedIndexes(List<Integer> selectedIndexes) {
		this.selectedIndexes = selectedIndexes;
	}
}
