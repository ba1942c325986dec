/*
 * Shows product photos in a RecyclerView with one highlighted row at selectedItem. The highlight
 * moves on a row tap or on a D-pad up or down key press, and each move redraws the old and new
 * positions. products is what is displayed and productsComplete is the unfiltered source. Both
 * point at the constructor's list until the filter publishes a result, which replaces products
 * with a new list. add and remove compare the two references to decide whether the source list
 * needs the change as well.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> implements Filterable {

    private static final String LOG_TAG = "RecyclerViewAdapter";

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.productSingleRecyclerViewImage);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the adapter position before the highlight moves, so it must be set
            // with SetOnItemClickListener first. The old row is redrawn before selectedItem
            // changes and the new row after it. The new highlight uses the layout position, which
            // can differ from the adapter position while updates are pending.
            listener.onItemClick(v, getAdapterPosition());
            notifyItemChanged(selectedItem);
            setSelectedItem(getLayoutPosition());
            notifyItemChanged(selectedItem);
        }
    }

    private MyActivity myActivity;
    private List<BrasaRexObject> products;
    /**
     * Unfiltered source that every filter pass searches.
     */
    private List<BrasaRexObject> productsComplete;
    private XMLSkin xmlSkin;

    private OnItemClickListener listener;

    private ProductsFilter productsFilter;

    /**
     * Index into products of the highlighted row, starting at the first row.
     */
    private int selectedItem = 0;

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public RecyclerViewAdapter(MyActivity myActivity, List<BrasaRexObject> products, XMLSkin xmlSkin) {
        this.products = products;
        this.productsComplete = products;
        this.myActivity = myActivity;
        productsFilter = new ProductsFilter();
        this.xmlSkin = xmlSkin;
    }

    public void add(int position, ProductPrimary product) {
        // When both fields are the same list, this insert already covers the source, and adding
        // again would duplicate the item. After filtering, the source gets the item appended at
        // its end rather than at position.
        products.add(position, product);
        if (products != productsComplete) {
            productsComplete.add(product);
        }
        notifyItemInserted(position);
    }

    public void remove(ProductPrimary product) {
        // The source loses the product even when the current filter hides it. Only after that does
        // an absent product end the method, leaving the displayed list untouched.
        int position = products.indexOf(product);
        if (products != productsComplete) {
            productsComplete.remove(product);
        }
        if (position < 0) {
            return;
        }
        products.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_recycler_view_item, parent, false);

        // A custom state background is built only when the skin gives a content icon color. The
        // three rectangles differ only in their second color: the skin color for normal, a
        // generated disabled color for disabled, and white for selected.
        if (!xmlSkin.getContentIconColor().isEmpty()) {
            int contentIconColor = AppUtils.getColor(xmlSkin.getContentIconColor());
            int contentDisabledIconColor = AppUtils.generateDisabledColor(xmlSkin.getContentIconColor());
            int whiteColor = myActivity.getResources().getColor(R.color.white);
            Drawable normalDrawable = myActivity.createRectDrawable(
                    whiteColor, contentIconColor, R.dimen.button_stroke_width);
            Drawable disabledDrawable = myActivity.createRectDrawable(
                    whiteColor, contentDisabledIconColor, R.dimen.button_stroke_width);
            Drawable selectedDrawable = myActivity.createRectDrawable(
                    whiteColor, myActivity.getResources().getColor(R.color.white), R.dimen.button_stroke_width);
            v.setBackground(myActivity.setStateListDrawable(
                    normalDrawable, selectedDrawable, normalDrawable, disabledDrawable));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 10 pixels on each side, not density-independent units.
        params.setMargins(10, 10, 10, 10);
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Elements must be Product here, while the filter casts them to ProductReference.
        Product pr = ((Product) products.get(position));
        holder.itemView.setSelected(selectedItem == position);

        GlideApp.with(myActivity).load(myActivity.getPhotoMedium(pr.getPhoto())).error(R.drawable.nofoto).into(holder.imageView);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Handles only key-down presses of D-pad up and down. Returning false for any other key,
        // or for a move past either end, leaves the event to default handling.
        recyclerView.setOnKeyListener((v, keyCode, event) -> {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return tryMoveSelection(layoutManager, 1);
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return tryMoveSelection(layoutManager, -1);
                }
            }
            return false;
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        // With selectedItem 0, up gives -1 and is refused, and at the last row down is refused. An
        // accepted move redraws both rows and scrolls the new one into view.
        int tryItem = selectedItem + direction;

        if (tryItem >= 0 && tryItem < getItemCount()) {
            notifyItemChanged(selectedItem);
            setSelectedItem(tryItem);
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    public void SetOnItemClickListener(@NonNull OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return productsFilter;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * performFiltering runs on a background thread and publishResults on the main thread, as
     * Filter arranges. An empty constraint keeps every item because any name contains the empty
     * string.
     */
    private class ProductsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            LogCp.d(LOG_TAG, "Performing filtering!");

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Searching the source rather than products lets a wider constraint bring back items a
            // narrower one removed, such as going from "ab" back to "a".
            final List<BrasaRexObject> list = productsComplete;

            final List<BrasaRexObject> filteredList = new ArrayList<>();

            for (BrasaRexObject product : list) {
                ProductReference pr = (ProductReference) product;
                if (pr.getName().toLowerCase().contains(filterString)) {
                    filteredList.add(product);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, products is a separate list from productsComplete. A highlight past
            // the end is reset, so selected 7 with 3 matches becomes 0, and with no matches it is
            // also 0.
            products = (ArrayList<BrasaRexObject>) results.values;
            if (selectedItem >= products.size()) {
                setSelectedItem(0);
            }
            notifyDataSetChanged();
        }
    }
}
