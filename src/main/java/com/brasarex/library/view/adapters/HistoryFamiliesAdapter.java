/*
 * Fills a RecyclerView with one row per Family, showing the family name and a column for each
 * history year that is built in code on every bind. The colours come from resources unless the
 * skin defines a module profile colour. In that case the name uses that colour, and the selected
 * background uses it with a 0.1 alpha factor. A row tap sends the position and Family to the
 * listener set through setOnItemClickListener, which must be set before any tap.
 */
package com.brasarex.library.view.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.HistoryYear;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class HistoryFamiliesAdapter extends RecyclerView.Adapter<HistoryFamiliesAdapter.HistoryFamiliesRowViewHolder> {

	private List<Family> items;
	private OnItemClickListener listener;
	MyActivity myActivity;
	XMLSkin xmlSkin;
	int nameTextColor;
	int bgSelectedColor;

	public HistoryFamiliesAdapter(final MyActivity myActivity,
								  final XMLSkin xmlSkin,
								  final List<Family> items) {
		super();
		this.myActivity = myActivity;
		this.xmlSkin = xmlSkin;
		this.items = items;

		this.nameTextColor = myActivity.getResources().getColor(R.color.history_families_name_text_color);
		this.bgSelectedColor = myActivity.getResources().getColor(R.color.history_row_bg_selected_color);

		// An empty skin colour keeps the resource colours loaded just above.
		if (!xmlSkin.getModuleProfileColor().isEmpty()){
			this.nameTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
			this.bgSelectedColor = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
		}
	}

	@Override
	public HistoryFamiliesAdapter.HistoryFamiliesRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View row = LayoutInflater.from(parent.getContext())
								 .inflate(R.layout.history_families_row, parent, false);
		HistoryFamiliesRowViewHolder historyRowViewHolder = new HistoryFamiliesRowViewHolder(row);
		return historyRowViewHolder;

	}

	@Override
	public void onBindViewHolder(HistoryFamiliesAdapter.HistoryFamiliesRowViewHolder holder, int position) {

		Family family = items.get(position);
		holder.name.setText(family.getName());

		inflateYears(holder.yearsContainer, family);

	}

	/**
	 * Programmatically create layouts with the content of family.getHistoryYears()
	 * @param yearsContainer
	 * @param family
	 */
	private void inflateYears(ViewGroup yearsContainer, Family family) {

		// Recycled rows still hold the previous family's columns, so they are cleared before the
		// new ones are added.
		yearsContainer.removeAllViews();
		for (HistoryYear year : family.getHistoryYears()) {

			// Each year gets a fixed-width vertical column with two lines: the item count followed
			// by the display unit, and the total price.
			LinearLayout yearItemLayout = new LinearLayout(myActivity);
			yearItemLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					myActivity.getResources().getDimensionPixelSize(R.dimen.history_year_date_width),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			yearItemLayout.setLayoutParams(layoutParams);

			TextView textView = new TextView(new ContextThemeWrapper(myActivity, R.style.historyRowTextStyle_value), null, 0);
			textView.setText(
					new StringBuilder().append(year.getItems()).append(CommercialDataConfigurations.getItemsDisplayUnit(myActivity)));
			yearItemLayout.addView(textView);

			textView = new TextView(new ContextThemeWrapper(myActivity, R.style.historyRowTextStyle_value), null, 0);
			// A total of exactly 0 is shown as "-" instead of a formatted zero price.
			if(year.getTotal() != 0)
				textView.setText(new StringBuilder()
					.append(year.getSymbolLeft()).append(AppUtils.toStringPrice(myActivity, year.getTotal())).append(year.getSymbolRight()));
			else
				textView.setText("-");
			LinearLayout.LayoutParams layoutParamsCurrency = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsCurrency.setMargins(0, myActivity.getResources().getDimensionPixelSize(R.dimen.history_middle_margin_height), 0, 0);
			layoutParamsCurrency.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutParamsCurrency);
			yearItemLayout.addView(textView);

			yearsContainer.addView(yearItemLayout);

		}
		// Runs after all year columns are added, so the styling applied to the container covers
		// the newly built text views.
		myActivity.setTextViewStyles(yearsContainer, false);

	}

	@Override
	public int getItemCount() {
		// A null list shows an empty view instead of throwing.
		return items == null? 0 : items.size();
	}

	public void setOnItemClickListener(OnItemClickListener l){
		listener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position, Family family);
	}

	public class HistoryFamiliesRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private TextView name;
		private ViewGroup yearsContainer;

		public HistoryFamiliesRowViewHolder(View itemView) {

			super(itemView);

			name = (TextView) itemView.findViewById(R.id.nameTextView);
			yearsContainer = (ViewGroup) itemView.findViewById(R.id.yearsContainer);
			itemView.setOnClickListener(this);

			// Styling runs once per holder at creation, not on each bind, because the colours are
			// fixed when the adapter is built.
			setStyleFromXmlSkin(this);

		}

		private void setStyleFromXmlSkin(HistoryFamiliesAdapter.HistoryFamiliesRowViewHolder holder) {

			myActivity.setTextViewStyles((ViewGroup)holder.itemView, false);
			holder.name.setTextColor(nameTextColor);

			myActivity.paintStateListBackground(holder.itemView,
					bgSelectedColor, bgSelectedColor, myActivity.getResources().getColor(R.color.white));

		}

		@Override
		public void onClick(View v) {
			// A holder whose row has been removed or is waiting for a layout pass reports
			// NO_POSITION, and its tap is ignored.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			// Throws NullPointerException if no listener was set.
			listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
		}

	}

}
