/*
 * Binds BrasaRexDocument entries to gallery tiles, loads each tile's picture with Glide and
 * reports taps through OnItemClickListener. Each source path is prefixed with the path returned by
 * the hosting MyActivity, so the Context must be a MyActivity. The ViewHolder is an inner class,
 * so its click handler can read the adapter's list and listener directly. A listener must be set
 * before any tile is tapped, because onClick calls it without a check.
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
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.GlideApp;

import java.util.ArrayList;

public class GalleryFragmentAdapter extends RecyclerView.Adapter<GalleryFragmentAdapter.ViewHolder> {
    private final ArrayList<BrasaRexDocument> brasaRexDocumentList;
    private final Context context;
    private OnItemClickListener onItemClickListener;
    private final XMLSkin xmlSkin;

    public GalleryFragmentAdapter(Context context, XMLSkin xmlSkin, ArrayList<BrasaRexDocument> galleryItemList) {
        this.brasaRexDocumentList = galleryItemList;
        this.context = context;
        this.xmlSkin = xmlSkin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_fragment_item, parent, false);
        return new ViewHolder(view, xmlSkin);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrasaRexDocument galleryItem = brasaRexDocumentList.get(position);
        String pathToCode = ((MyActivity)context).getPathToCode();
        String imgSrc;

        // Image documents load their own path and all other documents load their thumbnail. For
        // example, a non-image entry shows pathToCode followed by getThumb().
        if(galleryItem.isImage()){
            imgSrc = pathToCode + galleryItem.getPath();
        }else{
            imgSrc = pathToCode + galleryItem.getThumb();
        }

        // If the load fails, Glide shows ic_empty_photo instead.
        GlideApp.with(context)
                .load(imgSrc)
                .error(R.drawable.ic_empty_photo)
                .into(holder.galleryImage);
    }

    @Override
    public int getItemCount() {
        return brasaRexDocumentList.size();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BrasaRexDocument galleryItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView galleryImage;
        public TextView galleryName;
        public XMLSkin xmlSkin;

        public ViewHolder(View itemView, XMLSkin xmlSkin) {
            super(itemView);
            galleryImage = itemView.findViewById(R.id.galleryItemImage);
            galleryName = itemView.findViewById(R.id.galleryItemName);

            this.xmlSkin = xmlSkin;
            // Skin text styles are applied once, when the holder is created, not on each bind.
            setStyles(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder whose item was removed, or is pending layout, has no adapter position;
            // returning here avoids indexing the list with NO_POSITION.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            onItemClickListener.onItemClick(v, brasaRexDocumentList.get(this.getAdapterPosition()));
        }

        private void setStyles(View v) {
            // The product main color is handed to setTextViewStyles as the default.
            int color = context.getResources().getColor(R.color.product_main_color);
            //Se aplican los estilos desde el skin
            ((MyActivity) context).setTextViewStyles((ViewGroup) v, color);
        }
    }
}
