/*
 * Lists portfolios in a RecyclerView and passes per-row actions to a host listener. modeType picks
 * the row layout once for all rows: 1 uses the visit layout, which adds a select text, and any
 * other value uses the standard layout. Each ViewHolder finds and styles its views when it is
 * created, through MyActivity, so the context must be a MyActivity. onBindViewHolder fills in the
 * name, description, language and update date, hides the language when the host reports that field
 * as hidden, and wires the edit, duplicate, view, delete, share and info icons to the bound
 * portfolio. Taps on the whole row go by position to a separate OnItemClickListener.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class PortfoliosListFragmentAdapter extends RecyclerView.Adapter<PortfoliosListFragmentAdapter.ViewHolder> {

	private final Context context;
	private final XMLSkin xmlSkin;
	private final List<Portfolio> listElements;
	/**
	 * Fixed at construction. 1 selects the visit layout and the extra selectPortfolioText, and
	 * every other value selects the standard row.
	 */
	private final int modeType;
	private PortfoliosListFragmentAdapterListener listener;

	private OnItemClickListener onItemClickListener;

	public PortfoliosListFragmentAdapter(Context context, XMLSkin xmlSkin, PortfoliosListFragmentAdapterListener listener, List<Portfolio> listElements, int modeType) {
		this.context = context;
		this.xmlSkin = xmlSkin;
		this.listElements = listElements;
		this.modeType = modeType;
		this.listener = listener;
	}

	@Override
	public PortfoliosListFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// -1 and 0 sit beside default and share the standard layout with any unknown mode.
		switch (modeType) {
			case -1:
			case 0:
			default:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.portfolio_list_row, parent, false);
				break;
			case 1:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.portfolio_list_visit_row, parent, false);
				break;
		}

		return new PortfoliosListFragmentAdapter.ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView name;
		public TextView description;
		public TextView language;

		public ImageView editView;
		public ImageView duplicateView;
		public ImageView viewView;
		public ImageView deleteView;

		public TextView date;

		public ImageView shareButton;
		public ImageView infoButton;

		public TextView selectPortfolioText;

		public ViewHolder(View v) {
			super(v);
			name = v.findViewById(R.id.name);
			description = v.findViewById(R.id.description);
			language = v.findViewById(R.id.language);

			editView = v.findViewById(R.id.editView);
			duplicateView = v.findViewById(R.id.duplicateView);
			viewView = v.findViewById(R.id.viewView);
			deleteView = v.findViewById(R.id.deleteView);

			date = v.findViewById(R.id.date);

			shareButton = v.findViewById(R.id.shareButton);
			infoButton = v.findViewById(R.id.infoButton);

			// Only the visit layout has this view, so in other modes the field stays null, and
			// onBindViewHolder checks modeType again before it touches it.
			if (modeType == 1)
				selectPortfolioText = v.findViewById(R.id.selectPortfolioText);

			itemView.setOnClickListener((View.OnClickListener) this);

			// Styling is done once per holder, since the colors and icons do not depend on which
			// portfolio is bound.
			setStyleFromXmlSkin(this);
		}

		@Override  // onClick Listener for view
		public void onClick(View v) {
			// The position is read at click time. NO_POSITION means the item was removed or the
			// adapter is mid-update, so the click is dropped. onItemClickListener is called
			// directly, so it has to be set through setOnItemClickListener before rows can be
			// tapped.
			if (getAdapterPosition() != RecyclerView.NO_POSITION)
				onItemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		final Portfolio portfolio = listElements.get(position);
		viewHolder.name.setText(portfolio.getName());
		viewHolder.description.setText(portfolio.getDescription());

		// Asks the host whether the language field is hidden in list view ("hiddenList", not
		// editing); the language code is shown only when it is not hidden.
		boolean isFieldEnabled = !listener.isFieldHidden(context.getResources().getString(R.string.portfolio_language_code), "hiddenList", false);

		if (isFieldEnabled) {
			viewHolder.language.setText(portfolio.getLanguage().getCode());
			viewHolder.language.setVisibility(View.VISIBLE);
		} else
			viewHolder.language.setVisibility(View.GONE);

		// The update timestamp is formatted with a short year by AppUtils.
		viewHolder.date.setText(AppUtils.timestampToStringDateShortYear(portfolio.getUpdatedAt()));

		// Listeners are replaced on every bind, so a recycled holder always acts on the portfolio
		// it currently shows, which is captured as the final local.
		viewHolder.editView.setOnClickListener(v -> listener.editEvent(portfolio));

		viewHolder.duplicateView.setOnClickListener(v -> listener.duplicateEvent(portfolio));

		viewHolder.viewView.setOnClickListener(v -> listener.viewEvent(portfolio));

		viewHolder.deleteView.setOnClickListener(v -> listener.deleteEvent(portfolio));

		// The portfolio shares itself and needs the context as a MyActivity to do it.
		viewHolder.shareButton.setOnClickListener(v -> portfolio.share((MyActivity) context));

		if (modeType == 1)
			viewHolder.selectPortfolioText.setOnClickListener(v -> listener.viewEvent(portfolio));

		viewHolder.infoButton.setOnClickListener(v -> listener.showInfoPopup(portfolio));


	}

	@Override
	public int getItemCount() {
		return (listElements == null) ? 0 : listElements.size();
	}

	public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Paints every text view in the row with the portfolios main color, then builds a state
	 * drawable for each of the six action icons. The same drawable is used for all three states,
	 * with the alpha white as normalAlphaColor and plain white for the other two colors.
	 */
	private void setStyleFromXmlSkin(ViewHolder holder) {
		((MyActivity) context).setTextViewStyles((ViewGroup) holder.itemView, context.getResources().getColor(R.color.portfolios_main_color));

		int normalColor = context.getResources().getColor(R.color.white);
		int normalAlphaColor = context.getResources().getColor(R.color.white_alpha3);
		// pressedColor is the same white as normalColor, so those two states draw the icon
		// identically.
		int pressedColor = normalColor;

		((MyActivity) context).paintStateListDrawable(holder.editView, context.getResources().getDrawable(R.drawable.ic_portfolios_edit), context.getResources().getDrawable(R.drawable.ic_portfolios_edit), context.getResources().getDrawable(R.drawable.ic_portfolios_edit), normalAlphaColor, normalColor, pressedColor);

		((MyActivity) context).paintStateListDrawable(holder.duplicateView, context.getResources().getDrawable(R.drawable.ic_portfolios_duplicate), context.getResources().getDrawable(R.drawable.ic_portfolios_duplicate), context.getResources().getDrawable(R.drawable.ic_portfolios_duplicate), normalAlphaColor, normalColor, pressedColor);

		((MyActivity) context).paintStateListDrawable(holder.viewView, context.getResources().getDrawable(R.drawable.ic_portfolios_view), context.getResources().getDrawable(R.drawable.ic_portfolios_view), context.getResources().getDrawable(R.drawable.ic_portfolios_view), normalAlphaColor, normalColor, pressedColor);

		((MyActivity) context).paintStateListDrawable(holder.deleteView, context.getResources().getDrawable(R.drawable.ic_portfolios_delete), context.getResources().getDrawable(R.drawable.ic_portfolios_delete), context.getResources().getDrawable(R.drawable.ic_portfolios_delete), normalAlphaColor, normalColor, pressedColor);

		((MyActivity) context).paintStateListDrawable(holder.shareButton, context.getResources().getDrawable(R.drawable.ic_portfolios_share), context.getResources().getDrawable(R.drawable.ic_portfolios_share), context.getResources().getDrawable(R.drawable.ic_portfolios_share), normalAlphaColor, normalColor, pressedColor);

		((MyActivity) context).paintStateListDrawable(holder.infoButton, context.getResources().getDrawable(R.drawable.ic_portfolios_info), context.getResources().getDrawable(R.drawable.ic_portfolios_info), context.getResources().getDrawable(R.drawable.ic_portfolios_info), normalAlphaColor, normalColor, pressedColor);
	}

	/**
	 * Implemented by the host screen. The five event methods receive the bound portfolio, and
	 * isFieldHidden decides a field's visibility from its configuration code, the list-or-detail
	 * context and the edit flag.
	 */
	public interface PortfoliosListFragmentAdapterListener {
		void editEvent(Portfolio portfolio);

		void duplicateEvent(Portfolio portfolio);

		void viewEvent(Portfolio portfolio);

		void deleteEvent(Portfolio portfolio);

		void showInfoPopup(Portfolio portfolio);

		boolean isFieldHidden(String configurationCode, String listOrDetail, boolean isEdit);
	}
}
