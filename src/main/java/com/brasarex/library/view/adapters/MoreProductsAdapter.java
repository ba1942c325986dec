/*
 * Shows products as rows, each with a name and a medium-size photo, and passes the tapped
 * ProductPrimary to a listener. Each bind resolves the photo through myActivity.getPhotoMedium and
 * lets Glide load it, showing no_photo if the load fails.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class MoreProductsAdapter extends RecyclerView.Adapter<MoreProductsAdapter.MoreProductsViewHolder> {

    private OnItemClickListener listener;

    private MyActivity myActivity;
    /**
     * Held by reference: the adapter reads the caller's list directly.
     */
    private List<ProductPrimary> datos;

    public MoreProductsAdapter(MyActivity myActivity, List<ProductPrimary> datos) {
        this.myActivity = myActivity;
        this.datos = datos;
    }

    @Override
    public MoreProductsAdapter.MoreProductsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreProductsAdapter.MoreProductsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.moreproducts_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MoreProductsViewHolder holder, int position) {
        ProductPrimary productPrimary = datos.get(position);
        holder.name.setText(productPrimary.getName());
        String myPhoto = myActivity.getPhotoMedium(productPrimary.getPhoto());
        // Glide loads asynchronously and ties the request to the activity's lifecycle. A new load
        // into the same ImageView replaces the earlier request for a recycled row.
        GlideApp.with(myActivity)
                .load(myPhoto)
                .error(R.drawable.no_photo)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return datos == null ? 0 : datos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProductPrimary product);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class MoreProductsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView name;

        public MoreProductsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iconPestanya);
            name = (TextView) itemView.findViewById(R.id.nom_product);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is leaving or data is changing, so the tap is ignored
            // instead of indexing with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Passes the element itself, read at tap time from the current list.
            listener.onItemClick(v, datos.get(getAdapterPosition()));
        }
    }
}
