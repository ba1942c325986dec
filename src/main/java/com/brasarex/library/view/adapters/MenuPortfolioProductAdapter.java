/*
 * Lists products by name and passes the tapped product object, not its position, to a listener.
 * listElements is the caller's list and sortProducts reorders it in place. listElementsBackup is a
 * copy taken at construction and is used to restore the original order. Every sort ends with
 * notifyDataSetChanged so all visible rows are rebound.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ProductPrimary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuPortfolioProductAdapter extends RecyclerView.Adapter<MenuPortfolioProductAdapter.ViewHolder> {

    private List<ProductPrimary> listElements;
    /**
     * A snapshot of the order at construction. Later changes to the caller's list do not reach it,
     * so a reset restores the constructor-time contents.
     */
    private List<ProductPrimary> listElementsBackup;

    private OnItemClickListener listener;
    private MyActivity myActivity;

    public MenuPortfolioProductAdapter(MyActivity myActivity, List<ProductPrimary> objects) {
        this.myActivity = myActivity;
        this.listElements = objects;
        this.listElementsBackup = new ArrayList<>(objects);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_portfolio_product_adapter_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ProductPrimary product = listElements.get(i);
        viewHolder.spinnerText.setText(product.getName());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return listElements == null ? 0 : listElements.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, ProductPrimary object);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView spinnerText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            spinnerText = itemView.findViewById(R.id.spinnerText);
            setFonts(this);
            itemView.setOnClickListener(this);
        }

        private void setFonts(ViewHolder viewHolder) {
            // Runs once per created row, with main_color.
            myActivity.setTextViewStyles((ViewGroup) viewHolder.itemView,
                    myActivity.getResources().getColor(R.color.main_color));
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) is returned while a row is being removed or data is changing.
            // Returning early avoids listElements.get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The product is read from the current list, so after a sort the listener gets the
            // product shown in that row.
            listener.onItemClick(v, listElements.get(getAdapterPosition()));
        }
    }

    /**
     * 1 sorts by name ignoring case, 2 reverses the current order, and any other value restores
     * the backup. For example, [b, A, c] with 1 becomes [A, b, c], and then 2 gives [c, b, A].
     * Applying 2 to an unsorted list only reverses it.
     */
    public void sortProducts(int ordenacion) {
        switch (ordenacion) {
            case 1:
                // A-Z
                Collections.sort(listElements, (o1, o2) -> (o1.getName().toLowerCase()).compareTo(o2.getName().toLowerCase()));
                break;
            case 2:
                // Z-A
                Collections.reverse(listElements);
                break;
            default:
                // clear plus addAll keeps the same list object, so the caller's reference sees the
                // reset too.
                listElements.clear();
                listElements.addAll(listElementsBackup);
        }
        notifyDataSetChanged();
    }
}
