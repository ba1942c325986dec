package com.brasarex.library.view.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * List adapter with one selected index (selectedIndex, -1 for none), kept by GenericListAdapter.
 */
public class GenericSingleChoiceListAdapter extends GenericListAdapter {

	public GenericSingleChoiceListAdapter(final Context context,
			int resource, ArrayList<Object> items) {
		super(context, resource, items);
	}
}
