/*
 * Shows related products as a slide of images. Relation rows keep the base RelationViewHolder and
 * its binding, while product rows use a holder holding only a photo, which Glide loads at the big
 * size. The type from getItemViewType picks the layout in onCreateViewHolder and the matching cast
 * in onBindViewHolder, so both methods rely on type 3 meaning a relation row. A tap on a product
 * photo goes to the shared listener together with the tapped element.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class RelatedProductsSlideAdapter extends RelatedProductsAdapter {

    public RelatedProductsSlideAdapter(MyActivity myActivity,XMLSkin xmlSkin, List<BrasaRexObject> elements,RelatedProductsAdapterListener onItemClickListener){
        super(myActivity,xmlSkin,elements,onItemClickListener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 3 is a relation header row
        if (viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_relation_slide,parent,false);
            return new RelationViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_product_slide,parent,false);
            return new ProductViewSlideHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below assume type 3 entries are RelationType and all other entries are
        // ProductPrimary.
        BrasaRexObject element = elements.get(position);

        if (getItemViewType(position) == 3){
            bindRelationRowData((RelationViewHolder) holder,(RelationType)element);
        }else{
            bindProductSlideRowData((ProductViewSlideHolder) holder,(ProductPrimary) element);
        }
    }

    /**
     * Only the photo is bound. The activity supplies the big-size photo path, and Glide shows the
     * no_photo drawable when loading fails.
     */
    private void bindProductSlideRowData(ProductViewSlideHolder holder, ProductPrimary product) {
        GlideApp
                .with(myActivity)
                .load(myActivity.getPhotoBig(product.getPhoto()))
                .error(R.drawable.no_photo)
                .into(holder.photoImageView);
    }



    // region view holders
    protected class ProductViewSlideHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photoImageView;


        /**
         * Registering the holder as the click listener of the whole row makes any tap on the slide
         * item arrive in onClick.
         */
        public ProductViewSlideHolder(View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photoImageView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The adapter position is NO_POSITION while the row is being removed or before layout
            // settles, so the click is dropped rather than reading the list at -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            onItemClickListener.onItemClick(view,getAdapterPosition(),elements.get(getAdapterPosition()));
        }
    }
    // endregion
}
