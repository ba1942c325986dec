/*
 * Serves as a base ArrayAdapter that keeps its items in its own list, datos, instead of
 * ArrayAdapter's internal storage, so count, lookup, insert and remove all go through that list.
 * Section indexing reads the sections array and alphaIndexer map. This class never fills them, so
 * sections must be set before the indexer is queried. selectedIndex holds one selected row, with
 * -1 meaning none.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.brasarex.library.controller.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericListAdapter extends ArrayAdapter<Object> implements
		SectionIndexer, Filterable {

	protected final MyActivity myActivity;
	protected List<Object> datos;
	protected List<Object> datosComplete;
	protected String[] sections;
	protected HashMap<String, Integer> alphaIndexer;
	protected int selectedIndex;

	public GenericListAdapter(final Context context, final int resource,
			final ArrayList<? extends Object> datos) {
		super(context, resource);
		this.myActivity = (MyActivity) context;
		// The caller's list is kept by reference, so later changes to it show up here, and insert
		// and remove change the caller's list.
		this.datos = (List<Object>) datos;
		this.datosComplete = (List<Object>) datos;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.selectedIndex = -1;
	}

	@Override
	public int getSectionForPosition(final int position) {
		// Every position is reported as section 1.
		return 1;
	}

	@Override
	public int getPositionForSection(final int section) {
		int ret = 0;
		// Section 0 and section 1 both map to sections[0], and section n maps to sections[n-1].
		// With {"A","B","C"}, section 2 returns the position stored for "B", and section 4 returns
		// 0. Every section name must have an entry in alphaIndexer, or unboxing the null throws
		// NullPointerException.
		if (section > this.sections.length) {
			ret = 0;
		} else if ((section - 1) < 0) {
			ret = this.alphaIndexer.get(this.sections[0]);
		} else {
			ret = this.alphaIndexer.get(this.sections[section - 1]);
		}
		return ret;
	}

	@Override
	public void insert(Object item, final int position) {
		this.datos.add(position, item);
		notifyDataSetChanged();
	}

	@Override
	public void remove(final Object object) {
		this.datos.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return this.sections;

	}

	@Override
	public int getCount() {
		return this.datos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datos.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(final int position) {
		this.selectedIndex = position;
	}

}
