/*
 * Supplies landscape layouts for the related-products list. It keeps the base adapter's data,
 * binding and click listener, and replaces only the inflation step, which picks the relation
 * layout or the product layout by view type.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.parsersXML.XMLSkin;

import java.util.List;

public class RelatedProductsLandscapeAdapter extends RelatedProductsAdapter{

    public  RelatedProductsLandscapeAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<BrasaRexObject> elements, RelatedProductsAdapterListener onItemClickListener){
        super(myActivity,xmlSkin,elements,onItemClickListener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 3 is a relation header row
        if (viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_relation_landscape,parent,false);
            return new RelationViewHolder(view);
        }else {
            // Any view type other than 3 falls through to the landscape product layout. Passing
            // false leaves the inflated row unattached so the RecyclerView can add it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_product_landscape,parent,false);
            return new ProductViewHolder(view);
        }
    }
}
