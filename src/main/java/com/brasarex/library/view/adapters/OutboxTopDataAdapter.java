/*
 * Shows a ranked table of OutboxTopDataRow entries, one RecyclerView row each, numbered from 1 by
 * position, with name, value and date. The constructor picks the colours once, either from
 * resources or from the skin's module profile colour. Each new ViewHolder then applies the
 * first-column colour, and each bind applies the alternating background. Row taps go through the
 * holder to the OnItemClickListener together with the position and the item.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OutboxTopDataRow;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class OutboxTopDataAdapter extends RecyclerView.Adapter<OutboxTopDataAdapter.OutboxTopDataRowViewHolder> {
    private MyActivity myActivity;
    //Cambian en funcion de si se dibuja con el color global del skin o con el color de la sección (outboxes)
    int firstColumnTextColor, backgroundColor1, backgroundColor2;
    private OnItemClickListener listener;
    private XMLSkin xmlSkin;
    private List<OutboxTopDataRow> items;


    @Override
    public OutboxTopDataRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outbox_top_data_row, parent, false);
        return new OutboxTopDataRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutboxTopDataRowViewHolder holder, int position) {

        // Even positions use backgroundColor1 and odd positions use backgroundColor2. Setting the
        // colour on each bind keeps recycled rows correct.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(this.backgroundColor1);
        } else {
            holder.itemView.setBackgroundColor(this.backgroundColor2);
        }
        final OutboxTopDataRow item = items.get(position);

        // The rank is derived from the position rather than read from the row, so position 0 shows
        // 1.
        holder.firstColumn.setText(String.valueOf(position + 1));
        holder.nameTextView.setText(item.getName());
        // A value of 0 and a date of 0 are both shown as "-" instead of a number or the epoch
        // date.
        holder.valueTextView.setText(item.getValue() != 0 ? String.valueOf(item.getValue()) : "-");
        holder.lastDateTextView.setText(item.getDate() != 0 ? AppUtils.timestampToStringDate(item.getDate()) : "-");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // Constuctor
    public OutboxTopDataAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<OutboxTopDataRow> items) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.items = items;

        //Colores por defecto (si no utilizamos el skin global)
        backgroundColor1 = myActivity.getResources().getColor(R.color.outbox_top_data_row_bg_color_1);
        backgroundColor2 = myActivity.getResources().getColor(R.color.outbox_top_data_row_bg_color_2);
        firstColumnTextColor = myActivity.getResources().getColor(R.color.outbox_top_data_row_first_column_color);


        //Colores usando el color del skin
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            backgroundColor2 = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
            firstColumnTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    public class OutboxTopDataRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView firstColumn, nameTextView, valueTextView, lastDateTextView;

        public OutboxTopDataRowViewHolder(View view) {
            super(view);
            this.firstColumn = (TextView) view.findViewById(R.id.firstColumnTextView);
            this.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            this.valueTextView = (TextView) view.findViewById(R.id.valueTextView);
            this.lastDateTextView = (TextView) view.findViewById(R.id.lastDateTextView);

            // The whole row is clickable. Styling runs here once per holder and reads
            // firstColumnTextColor, which the constructor has already set.
            view.setOnClickListener(this);
            setStyleFromXmlSkin(this);
        }

        private void setStyleFromXmlSkin(OutboxTopDataRowViewHolder holder) {
            // The general text styling runs first, so the rank colour set after it is the one that
            // remains.
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);

            holder.firstColumn.setTextColor(firstColumnTextColor);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // setOnItemClickListener must be called before any tap, since listener is used here
            // without a check.
            listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }

    // Define el listener
    public interface OnItemClickListener {
        void onItemClick(View view, int pos, OutboxTopDataRow item);
    }

    // Definimos el metodo para asignar el listener
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }
}
