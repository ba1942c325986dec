/*
 * Lists delivery hours as single-text rows in a RecyclerView used as a spinner, showing each
 * entry's start time. Each holder forwards a tap to an OnItemClickListener along with the tapped
 * DeliveryHour. The context passed in must be a MyActivity, because every holder casts it to style
 * its text.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.DeliveryHour;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class SpinnerDeliveryHourAdapter extends RecyclerView.Adapter<SpinnerDeliveryHourAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private List<DeliveryHour> deliveryHourList;
    private Context context;

    public SpinnerDeliveryHourAdapter(Context context, List<DeliveryHour> deliveryHourList) {
        this.context = context;
        this.deliveryHourList = deliveryHourList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_recycler_item, parent, false);
        return new SpinnerDeliveryHourAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeliveryHour deliveryHour = deliveryHourList.get(position);
        // Only the from-hour is shown, formatted by timestampToStringTime.
        holder.spinnerText.setText(AppUtils.timestampToStringTime(deliveryHour.getDeliveryFromHour()));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return deliveryHourList == null ? 0 : deliveryHourList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView spinnerText;

        public ViewHolder(View view) {
            super(view);

            spinnerText = view.findViewById(R.id.spinnerText);

            setFonts(this);

            itemView.setOnClickListener(this);
        }

        /**
         * Applies main_color through MyActivity to the text views in the row; a context that is
         * not a MyActivity throws ClassCastException here.
         */
        private void setFonts(ViewHolder holder) {
            ((MyActivity)(context)).setTextViewStyles((ViewGroup) holder.itemView, context.getResources().getColor(R.color.main_color));
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is no longer bound to an entry, so the tap is dropped. The
            // listener must already be set, or the call below throws.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(v, deliveryHourList.get(getAdapterPosition()));
        }
    }

    public void setOnItemClickListener(SpinnerDeliveryHourAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DeliveryHour deliveryHour);
    }
}
