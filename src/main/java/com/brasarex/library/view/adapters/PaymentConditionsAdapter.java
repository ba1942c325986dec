/*
 * Fills a RecyclerView with the names of Payterm entries, one spinner_recycler_item row each, and
 * reports the tapped row's Payterm to the OnItemClickListener. Each holder sets its font once when
 * it is created, using the Context passed to the constructor.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class PaymentConditionsAdapter extends RecyclerView.Adapter<PaymentConditionsAdapter.ViewHolder> {
    private PaymentConditionsAdapter.OnItemClickListener listener;
    private List<Payterm> payterms;
    private Context context;

    // Constructor
    public PaymentConditionsAdapter(Context context, List<Payterm> payterms) {
        // The list is stored as given, and a null list is reported as zero rows.
        this.context = context;
        this.payterms = payterms;
    }

    @Override
    public PaymentConditionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Infla el layout para nuestro adaptador
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_recycler_item, parent, false);
        return new PaymentConditionsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentConditionsAdapter.ViewHolder holder, int position) {
        // The item is held as Object and cast back to Payterm, which matches the list's element
        // type.
        final Object item = payterms.get(position);

        holder.objectNameText.setText(((Payterm) item).getName());

    }

    @Override
    public int getItemCount() {
        return payterms == null ? 0 : payterms.size();
    }

    // Define el listener
    public interface OnItemClickListener {
        void onItemClick(View itemView, Object item);
    }

    // Definimos el metodo para asignar el listener
    public void setOnItemClickListener(final PaymentConditionsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView objectNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            objectNameText = (TextView) itemView.findViewById(R.id.spinnerText);
            setFonts();
            itemView.setOnClickListener(this);
        }

        private void setFonts() {
            // The font is loaded from the app's assets once per holder, using the constructor's
            // Context rather than the parent's.
            AppUtils.setFont(objectNameText, "fonts/sf-ui-display-semibold-webfont.ttf", context);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is gone or not laid out yet, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // setOnItemClickListener must be called before any tap, since listener is used without
            // a check. The Payterm is passed typed as Object.
            listener.onItemClick(v, payterms.get(getAdapterPosition()));
        }
    }
}
