/*
 * Adds nothing to the base related-products adapter: it forwards its activity, skin, element list
 * and click listener unchanged, so list screens get the base class's own view holders and binding.
 */
package com.brasarex.library.view.adapters;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.parsersXML.XMLSkin;

import java.util.List;

public class RelatedProductsListAdapter extends RelatedProductsAdapter{

    public  RelatedProductsListAdapter(MyActivity myActivity,XMLSkin xmlSkin, List<BrasaRexObject> elements,RelatedProductsAdapterListener onItemClickListener){
        super(myActivity,xmlSkin,elements,onItemClickListener);
    }
}
