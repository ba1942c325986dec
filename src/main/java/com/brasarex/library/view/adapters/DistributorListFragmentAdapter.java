/*
 * Shows distributors in a RecyclerView as alternating-colour rows with an avatar, name, contact
 * and phone, and tracks one selected row. Each row shows a circle-cropped photo when the
 * distributor has one, or otherwise a letter badge from the name. Clicking a row reports the
 * distributor to the OnItemClickListener. It then moves the selection and refreshes the old and
 * new rows so their selected state is rebound. Skin styling is applied once per view holder when
 * it is created.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class DistributorListFragmentAdapter extends RecyclerView.Adapter<DistributorListFragmentAdapter.ViewHolder> {
    private MyActivity myActivity;
    /**
     * Holds the caller's list by reference. Every element must be a Distributor, since binding
     * casts it.
     */
    private List<Object> objects;
    /**
     * Adapter position of the selected row, or -1 for none.
     */
    private int selectedItem;
    private OnItemClickListener listener;

    private final XMLSkin xmlSkin;

    public DistributorListFragmentAdapter(MyActivity activity, XMLSkin xmlSkin, ArrayList<? extends Object> itemsIn) {
        this.myActivity = activity;
        this.objects = (List<Object>) itemsIn;
        this.selectedItem = -1;
        this.xmlSkin = xmlSkin;
    }

    @Override
    public DistributorListFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup
                                                                                   parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.distributor_list_item, parent, false);
        return new ViewHolder(
                row);
    }

    @Override
    public void onBindViewHolder(DistributorListFragmentAdapter.ViewHolder holder, int position) {
        Distributor distributor = (Distributor) objects.get(position);
        // The selected state is reapplied on every bind because holders are recycled.
        holder.itemView.setSelected(selectedItem == position);
        // Even positions use the first background colour and odd positions the second.
        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        else
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));

        if (distributor.getPhoto() != null && !distributor.getPhoto().isEmpty()) {
            holder.objectImage.setVisibility(View.VISIBLE);
            holder.objectCircleText.setVisibility(View.GONE);
            setCirclePhoto(holder.objectImage, distributor.getPhoto());
        }
        else {
            holder.objectImage.setVisibility(View.GONE);
            holder.objectCircleText.setVisibility(View.VISIBLE);
            // The badge is the uppercase first character of the name, so a name starting with a
            // lower-case m gives M. A null or empty name leaves the badge blank.
            if (distributor.getName() != null && !distributor.getName().isEmpty())
                holder.objectCircleText.setText((distributor.getName().substring(0, 1)).toUpperCase());
            else
                holder.objectCircleText.setText("");
        }
        // A missing name or contact shows a dash. The phone line always carries the tel_tag
        // prefix, followed by the number or a dash.
        holder.objectNameText.setText((distributor.getName() != null && !distributor.getName().isEmpty()) ? distributor.getName() : "-");
        holder.objectInfoText.setText((distributor.getContactName() != null && !distributor.getContactName().isEmpty()) ? distributor.getContactName() : "-");
        holder.objectInfoText2.setText((distributor.getPhone() != null && !distributor.getPhone().isEmpty()) ? (myActivity.getResources().getString(R.string.tel_tag) + " " + distributor.getPhone()) : (myActivity.getResources().getString(R.string.tel_tag) + " -"));
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }


    /**
     * Does not notify the adapter, so rows show the new selection only when they are next bound.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, Object clickedObject);
    }

    public void setOnItemClickListener(final OnItemClickListener selectionListFragmentAdapterListener) {
        this.listener = selectionListFragmentAdapterListener;
    }

    /**
     * Photo paths go through the activity's getImagePath before Glide loads them.
     */
    private void setCirclePhoto(ImageView imageView, String photoUrl) {
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photoUrl))
                .circleCrop()
                .into(imageView);
    }

    private void setStyleFromXmlSkin(@NonNull ViewHolder viewHolder) {
        myActivity.setTextViewStyles((ViewGroup) viewHolder.itemView, myActivity.getResources().getColor(R.color.client_main_color));
        setIconStyle(viewHolder);
    }

    private void setIconStyle(@NonNull ViewHolder viewHolder) {
        // The skin's module profile colour is used when set, otherwise client_main_color. The same
        // colour is passed for all three states.
        int color = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.getColor(xmlSkin.getModuleProfileColor()) : myActivity.getResources().getColor(R.color.client_main_color);
        myActivity.paintStateListDrawable(viewHolder.objectSelector,
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_normal),
                color, color, color);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView objectSelector;
        public ImageView objectImage;
        public TextView objectCircleText;
        public TextView objectNameText;
        public TextView objectInfoText;
        public TextView objectInfoText2;

        public ViewHolder(View view) {
            super(view);
            objectSelector = (ImageView) view.findViewById(R.id.selectionListSelector);
            objectImage = (ImageView) view.findViewById(R.id.selectionListImage);
            objectCircleText = (TextView) view.findViewById(R.id.selectionListCircleText);
            objectNameText = (TextView) view.findViewById(R.id.selectionListNameText);
            objectInfoText = (TextView) view.findViewById(R.id.selectionListInfoText);
            objectInfoText2 = (TextView) view.findViewById(R.id.selectionListInfoText2);

            setStyleFromXmlSkin(this);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks during a pending data change have no position and are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener must be registered before the first click. The old row is refreshed
            // before selectedItem changes and the new one after, so both rebind with the correct
            // state.
            listener.onItemClick(v, objects.get(getAdapterPosition()));
            notifyItemChanged(selectedItem);
            selectedItem = getLayoutPosition();
            notifyItemChanged(selectedItem);
        }
    }
}
