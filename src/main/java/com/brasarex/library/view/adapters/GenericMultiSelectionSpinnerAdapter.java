/*
 * Shows a list of SpinnerItems as rows with a checkbox image. Tapping a row flips its checked
 * flag, redraws the list and reports the row's name to the fragment listener. The row whose name
 * equals the task_all string instead sets every item, itself included, to the opposite of its own
 * state. Checkbox backgrounds are tinted with the skin's module profile colour, or with a resource
 * colour when the skin gives none.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.SpinnerItem;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class GenericMultiSelectionSpinnerAdapter extends BaseAdapter {

	public interface GenericMultiSelectionSpinnerAdapterListener {
		void itemClicked(final String name);
	}

	private List<SpinnerItem> listValues;
	private GenericMultiSelectionSpinnerAdapterListener listener;

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Kept as a field but reassigned on every getView call, so it is only meaningful within that
	 * call.
	 */
	private ViewHolder holder;

	public GenericMultiSelectionSpinnerAdapter(final Context context,
			final Fragment fragment, List<SpinnerItem> listValues) {
		// A fragment that does not implement the listener throws ClassCastException here, and a
		// null fragment throws NullPointerException from getClass.
		if (fragment instanceof GenericMultiSelectionSpinnerAdapterListener)
			this.listener = (GenericMultiSelectionSpinnerAdapterListener) fragment;
		else
			throw new ClassCastException(fragment.getClass().toString()
					+ " must implement "
					+ GenericMultiSelectionSpinnerAdapterListener.class
							.toString());

		this.context = context;
		this.listValues = listValues;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listValues.size();
	}

	// FIXME esto no va bien
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_spinner_multi,
					null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.productSpinnerMultiLayout);
			holder.tv = (TextView) convertView
					.findViewById(R.id.productSpinnerMultiText);
			holder.chkbox = (ImageView) convertView
					.findViewById(R.id.productSpinnerMultiCheckbox);
			((MyActivity)this.context).setProfileFontFamily(holder.tv,
					"fonts/sf-ui-display-regular-webfont.ttf");
			// The tint is applied only when a row is first inflated, because recycled rows keep
			// their background.
			paintSelectorGrid(holder.chkbox);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SpinnerItem spinnerItem = this.listValues.get(position);
		holder.tv.setText(spinnerItem.getName());
		holder.chkbox.setSelected(spinnerItem.isChecked());
		// The click listener is set again on every bind so that a recycled row acts on its current
		// item, not the one it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String name = spinnerItem.getName();
				boolean checked = spinnerItem.isChecked();
				// If "All" is unchecked, every item becomes checked, and if it is checked, every
				// item becomes unchecked, even items whose state differed before.
				if (name.equals(context.getString(R.string.task_all))) {
					for (SpinnerItem item : listValues) {
						item.setChecked(!checked);
					}
				} else {
					spinnerItem.setChecked(!checked);
				}
				notifyDataSetChanged();
				listener.itemClicked(name);
			}
		});
		return convertView;
	}

	private void paintSelectorGrid(final View v) {
		int color;
		if(!((MyActivity)this.context).getXmlSkin().getModuleProfileColor().isEmpty()) {
			color = AppUtils.getColor(((MyActivity)this.context).getXmlSkin().getModuleProfileColor());
		} else {
			Resources res = this.context.getResources();
			color = res.getColor(R.color.product_main_color);
		}

		// The checkbox background must be a StateListDrawable whose first three states are
		// GradientDrawables. States 0 and 1 get a fill and a 2 px stroke in the colour, and state
		// 2 gets only the stroke.
		StateListDrawable drawable = (StateListDrawable) v.getBackground();
		GradientDrawable sd = null;
		for (int i = 0; i < 3; i++) {
			drawable.selectDrawable(i);
			sd = (GradientDrawable) drawable.getCurrent();
			if (sd != null) {
				switch (i) {
				case 2:
					sd.setStroke(2, color);
					break;
				default:
					sd.setColor(color);
					sd.setStroke(2, color);
					break;
				}
			}
		}
	}

	private class ViewHolder {
		RelativeLayout layout;
		TextView tv;
		ImageView chkbox;
	}
}
