/*
 * Shows named values as card rows in a RecyclerView. The card colour and name colour are fixed
 * when the adapter is created, and the row width is fixed when each holder is created. Each bind
 * writes the row's name and a value text chosen from the row's string or numeric value. A tap
 * reports the position and its CommDataRow to the listener.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommDataRow;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class CommDataSummaryAdapter  extends RecyclerView.Adapter<CommDataSummaryAdapter.CommDataRowViewHolder> {

    private List<CommDataRow> items;

    /**
     * Card colour: the skin's module profile colour when it is set, otherwise the resource
     * default. It is applied to every card on bind.
     */
    int backgroundColor;
    int nameTextColor;
    /**
     * Chosen per adapter. Each new holder's layout width becomes wrap-content when true and
     * match-parent when false.
     */
    private boolean wrapContentWidth;
    XMLSkin xmlSkin;
    MyActivity myActivity;

    public CommDataSummaryAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<CommDataRow> items, boolean wrapContentWidth) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.items = items;
        backgroundColor = myActivity.getResources().getColor(R.color.comm_data_row_bg_color);
        nameTextColor = myActivity.getResources().getColor(R.color.comm_data_row_name_color);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            backgroundColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        this.wrapContentWidth = wrapContentWidth;
    }

    @Override
    public CommDataRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.comm_data_summary_row, viewGroup, false);
        CommDataRowViewHolder holder = new CommDataRowViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommDataRowViewHolder holder, int position) {
        ((CardView)holder.itemView).setCardBackgroundColor(backgroundColor);
        CommDataRow tempItem = items.get(position);

        holder.name.setText(tempItem.getName());

        // A non-empty value string takes priority. Otherwise a non-zero number is rounded and
        // wrapped in its left and right symbols. A zero number with an empty string shows "-", so
        // 0 is never printed as a number.
        String value = "-";
        if (!tempItem.getValueString().isEmpty())
            value = tempItem.getValueString();
        else if (tempItem.getValue() != 0.0)
            value = tempItem.getSymbolLeft() + AppUtils.toStringNumberRounded(this.myActivity, tempItem.getValue()) + tempItem.getSymbolRight();
        holder.value.setText(value);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CommDataRow item);
    }

    public class CommDataRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView value;

        public CommDataRowViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.nameTextView);
            value = itemView.findViewById(R.id.valueTextView);
            if (wrapContentWidth) {
                // Setting the width here, once per holder, works because the inflated view already
                // has layout params from its parent.
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else {
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            itemView.setOnClickListener(this);
            setStyleFromXmlSkin(this);
        }

        private void setStyleFromXmlSkin(CommDataRowViewHolder holder){
            // The name colour is set after the general text styling, so it is the last colour
            // applied to the name.
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);
            holder.name.setTextColor(nameTextColor);
        }

        @Override
        public void onClick(View v) {
            // Needs a listener set first, and does nothing without a valid position. It passes the
            // item at the holder's current adapter position.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            listener.onItemClick(v, position, items.get(position));
        }
    }

}
