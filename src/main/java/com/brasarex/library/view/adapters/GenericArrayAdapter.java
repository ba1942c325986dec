/*
 * Backs a spinner or list of strings with one of three text styles and a case-insensitive
 * substring filter. listValuesComplete keeps the list given to the constructor. Filtering builds a
 * new list into listValues, leaves the full list untouched, and refreshes the views. The type
 * chosen at construction decides which style is applied to each newly inflated row.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericArrayAdapter extends BaseAdapter implements Filterable {

	public static final int DEFAULT = 0;
	public static final int FILTER_BAR = 1;
	public static final int SEARCH_BAR = 2;
	private List<String> listValues;
	private List<String> listValuesComplete;

	private Context context;

	private LayoutInflater inflater;
	private XMLSkin xmlSkin;

	/**
	 * Must be one of DEFAULT, FILTER_BAR or SEARCH_BAR; any other value is styled like DEFAULT.
	 */
	private final int type;

	private ArrayFilter arrayFilter;

	public GenericArrayAdapter(final Context context, final XMLSkin xmlSkin,
			List<String> listValues, final int type) {
		this.listValues = listValues;
		// Both fields start as the same list object, and filtering only ever replaces listValues.
		this.listValuesComplete = listValues;
		this.inflater = LayoutInflater.from(context);
		this.xmlSkin = xmlSkin;
		this.context = context;
		this.type = type;
		this.arrayFilter = new ArrayFilter();
	}

	@Override
	public int getCount() {
		return listValues != null ? listValues.size() : 0;
	}

	@Override
	public String getItem(final int position) {
		return this.listValues.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The style is applied only when a row is first inflated, because the type never
			// changes and a recycled row already carries it.
			convertView = inflater.inflate(R.layout.spinner_layout, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.spinnerText);
			setStyle(holder.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(this.listValues.get(position));
		return convertView;
	}

	private void setStyle(final TextView tv) {
		switch(this.type) {
		case DEFAULT:
			((MyActivity)this.context).setProfileFontFamily(tv, "fonts/sf-ui-display-regular-webfont.ttf");
			break;
		case FILTER_BAR:
			setFilterBarH2Style(tv);
			break;
		case SEARCH_BAR:
			setSearchBarH2Style(tv);
			break;
		default:
			((MyActivity)this.context).setProfileFontFamily(tv, "fonts/sf-ui-display-regular-webfont.ttf");
			break;
		}
	}

	private void setFilterBarH2Style(final TextView tv) {
		// An empty skin value leaves that attribute as it is. The size must parse as a float, or
		// parseFloat throws NumberFormatException.
		if (!this.xmlSkin.getFilterBarH2Color().isEmpty()) {
			((MyActivity) context).pintarRgbaText(
					tv,
					this.xmlSkin.getFilterBarH2Color());
		}
		if (!this.xmlSkin.getFilterBarH2Size().isEmpty()) {
			tv.setTextSize(Float.parseFloat(this.xmlSkin.getFilterBarH2Size()));
		}
		if (!this.xmlSkin.getFilterBarH2Family().isEmpty()) {
			((MyActivity) context).canviarFont(tv,
					this.xmlSkin.getFilterBarH2Family());
		} else {
			AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", context);
		}
		// Capitals are turned on only for the exact string "true"; "TRUE" or "1" turn them off.
		if (this.xmlSkin.getFilterBarH2Uppercase().equals("true")) {
			AppUtils.setTextAllCaps(tv, true);
		} else {
			AppUtils.setTextAllCaps(tv, false);
		}
	}

	private void setSearchBarH2Style(final TextView tv) {
		if (!this.xmlSkin.getSearchBarH2FontFamily().isEmpty()) {
			((MyActivity) context).canviarFont(tv,
					this.xmlSkin.getSearchBarH2FontFamily());
		} else {
			AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", context);
		}
	}

	private class ViewHolder {
		TextView tv;
	}

	@Override
	public Filter getFilter() {
		return this.arrayFilter;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(
				final CharSequence constraint) {
			FilterResults result = new FilterResults();
			// A null constraint publishes the full list unchanged.
			result.values = listValuesComplete;
			result.count = listValuesComplete.size();

			if (constraint != null) {

				// Both sides are lower-cased, so "Ab" matches "cab" and "ABC" but not "a-b".
				String constraintParam = constraint.toString().toLowerCase();
				List<String> listResults = new ArrayList<String>();

				for (String text : listValuesComplete) {
					if (text.toLowerCase().contains(constraintParam)) {
						listResults.add(text);
					}
				}
				result.values = listResults;
				result.count = listResults.size();
			}
			return result;
		}

		@Override
		protected void publishResults(final CharSequence constraint,
				final FilterResults results) {
			// The published list becomes the one that getCount, getItem and getView read.
			listValues = (ArrayList<String>) results.values;
			notifyDataSetChanged();
		}
	}
}
