/*
 * Shows favorite lists as RecyclerView rows, each with a name and a selector icon, and tracks at
 * most one selected row in selectedItem. Taps are handled in the view holder. When items are
 * enabled, the row's icon is toggled and OnItemClickListener gets the position and new state. The
 * previous and new selected rows are then rebound, so only one row shows as selected. Skin styling
 * comes from XMLSkin through the hosting MyActivity, so the Context must be a MyActivity.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class FavoriteListsAdapter extends RecyclerView.Adapter<FavoriteListsAdapter.ViewHolder> {

    private List<Object> favoriteListsComplete;
    /**
     * -1 means no row is selected; onBindViewHolder compares each position against this value to
     * set the selector state.
     */
    private int selectedItem = -1;
    private List<Object> favoriteLists;
    private boolean itemsEnabled;
    private Context context;
    private XMLSkin xmlSkin;
    private Fragment fragment;
    private OnItemClickListener onItemClickListener;

    public FavoriteListsAdapter(Context context, XMLSkin xmlSkin, Fragment fragment, List<?extends Object> list, boolean itemsEnabled) {
        // Both list fields hold the same instance the caller passed, not a copy, so swap changes
        // the caller's list and favoriteListsComplete too.
        this.favoriteLists = (List<Object>) list;
        this.xmlSkin = xmlSkin;
        this.context = context;
        this.fragment = fragment;
        this.favoriteListsComplete = (List<Object>) list;
        this.itemsEnabled = itemsEnabled;
    }

    @Override
    public FavoriteListsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_list_row, parent, false);
        FavoriteListsAdapter.ViewHolder viewHolder = new FavoriteListsAdapter.ViewHolder(view);

        return viewHolder;
    }




    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FavoriteList favoriteList = (FavoriteList) favoriteLists.get(position);
        holder.name.setText(favoriteList.getName());
        holder.selectorImage.setSelected(selectedItem == position);
    }

    public void swap(List<Object> list) {
        // When the caller passes the list already held, clearing it first would empty it before
        // addAll copies from it, so only the refresh runs in that case.
        if (list != favoriteLists) {
            favoriteLists.clear();
            favoriteLists.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return favoriteLists == null ? 0 : favoriteLists.size();
    }

    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean selected);
    }

    /**
     * The position is ignored; every row shares the single itemsEnabled flag.
     */
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public ImageView selectorImage;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.favoriteListName);
            selectorImage = (ImageView) itemView.findViewById(R.id.selectorImageView);
            itemView.setOnClickListener(this);

            // Styling runs in the constructor, so it is applied once per created holder and not
            // again when a recycled holder is rebound.
            setStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View v) {
            // Example: with selectedItem 2, tapping row 5 rebinds row 2 as unselected, sets
            // selectedItem to 5 and rebinds row 5. Tapping row 5 again sets selectedItem back to
            // -1. The listener must already be set, since it is called without a check.
            if (isItemsEnabled()) {
                selectorImage.setSelected(!selectorImage.isSelected());
                onItemClickListener.onItemClick(v, getAdapterPosition(), selectorImage.isSelected());
                notifyItemChanged(selectedItem);
                if (selectedItem == getLayoutPosition()) {
                    selectedItem = -1;
                } else {
                    selectedItem = getLayoutPosition();
                }
                notifyItemChanged(selectedItem);
            }

        }
    }

    private void setStyleFromXmlSkin(ViewHolder holder){
        ((MyActivity)context).setTextViewStyles((ViewGroup)holder.itemView, context.getResources().getColor(R.color.favorites_manager_background_color));
        setIconStyle(holder);


    }

    private void setIconStyle(ViewHolder holder){
        //Se pinta el icono dinamicamente
        int defaultIconColor = context.getResources().getColor(R.color.favorites_manager_background_color);
        // A non-empty module profile color from the skin replaces the resource default.
        String color = xmlSkin.getModuleProfileColor();
        if(!color.isEmpty()){
            defaultIconColor = AppUtils.getColor(color);
        }

        ((MyActivity) context).paintStateListDrawable(holder.selectorImage, context.getResources().getDrawable(R.drawable.ic_selection_list_selected), context.getResources().getDrawable(R.drawable.ic_selection_list_selected), context.getResources().getDrawable(R.drawable.ic_selection_list_normal), defaultIconColor, defaultIconColor, defaultIconColor);
    }



    public boolean isItemsEnabled() {
        return itemsEnabled;
    }

    public void setItemsEnabled(boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
    }

    /**
     * Only the given position is rebound here.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyItemChanged(selectedItem);
    }
}
