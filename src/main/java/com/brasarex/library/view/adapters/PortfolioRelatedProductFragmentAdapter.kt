/*
 * Displays related products as a selectable grid and narrows them by attribute values chosen
 * elsewhere. The full list from the constructor is kept in relatedProductsComplete, while
 * relatedProducts is what the RecyclerView shows. The filter reads the complete list and
 * attributeList, writes its result back to relatedProducts, redraws, and then calls
 * selectAllToggle. Tapping a cell toggles the product's isSelected and reports it to the listener.
 * Holder views are styled once on creation, including recoloring the selector image's state
 * drawables.
 */
package com.brasarex.library.view.adapters

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.AttributeValue
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp

import java.util.ArrayList

class PortfolioRelatedProductFragmentAdapter(private val myActivity: MyActivity, private val listener: PortfolioRelatedProductFragmentAdapterListener, relatedProducts : ArrayList<out Any>) : RecyclerView.Adapter<PortfolioRelatedProductFragmentAdapter.ViewHolder>(), Filterable {

    interface PortfolioRelatedProductFragmentAdapterListener {
        fun relatedProductSelect(relatedProduct: ProductPrimary)
        fun selectAllToggle()
    }

    /**
     * Never reassigned, so every filter pass starts from the full product list whatever earlier
     * passes removed.
     */
    private val relatedProductsComplete: List<Any> = relatedProducts

    var relatedProducts: List<Any> = relatedProductsComplete

    private val productAttributesFilter: ProductAttributesFilter = ProductAttributesFilter()
    /**
     * Must be set before filtering; the isSelected flags on its attribute values decide which
     * products survive.
     */
    var attributeList: List<Attribute> = ArrayList<Attribute>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.portfolio_related_product_fragment_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Every element is cast to ProductPrimary, so the list must hold only that type despite
        // its Any element type.
        val relatedProduct = relatedProducts[position] as ProductPrimary

        // A missing or failing image shows the no_photo drawable instead.
        GlideApp
            .with(myActivity as FragmentActivity)
            .load(myActivity.getPhotoMedium(relatedProduct.photo))
            .error(R.drawable.no_photo)
            .into(holder.imageView)

        holder.name.text = relatedProduct.name
        // Selection lives on the product object, so a recycled view shows the right state and the
        // choice survives refiltering.
        holder.itemView.isSelected = relatedProduct.isSelected
        holder.itemView.setOnClickListener {
            // The toggle runs only when the view reports itself pressed at click time; the view's
            // new selected state is copied to the model before the listener is told.
            if(holder.itemView.isPressed){
                it.isSelected = !it.isSelected
                relatedProduct.isSelected = it.isSelected
                listener.relatedProductSelect(relatedProduct)
            }

        }
    }

    override fun getItemCount(): Int {
        return relatedProducts.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val name: TextView = itemView.findViewById(R.id.name)
        init {
            setStylesFromXmlSkin(itemView)
        }
    }

    override fun getFilter(): Filter {
        return productAttributesFilter
    }

    private fun setStylesFromXmlSkin(view: View){
        myActivity.setTextViewStyles(view as ViewGroup, myActivity.resources.getColor(R.color.portfolios_main_color))
        paintSelectorGrid(view)
    }

    private fun paintSelectorGrid(view: View) {
        val imagen = view.findViewById<View>(R.id.selectorImage)
        val sld = imagen.background as StateListDrawable
        val color : Int

        // A non-empty skin profile color overrides the app's portfolio color.
        color = if(myActivity.xmlSkin.moduleProfileColor.isNotEmpty()) AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor) else ContextCompat.getColor(myActivity, R.color.portfolios_main_color)

        // Paint the first three states; the third one only gets the stroke
        for (i in 0..2) {
            // selectDrawable makes state i current so it can be reached through current. The cast
            // requires GradientDrawable children, and null ones are skipped.
            sld.selectDrawable(i)
            val drawable = sld.current as GradientDrawable?
            drawable?.let {
                if(i != 2){
                    drawable.setColor(color)
                    drawable.setStroke(2, color)
                }
                else{
                    drawable.setStroke(2, color)
                }

            }
        }
    }

    private inner class ProductAttributesFilter : Filter() {

        /**
         * The constraint is never read; the result depends only on the attributeList selections
         * and the complete list.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {

            val results = FilterResults()

            val list: List<Any> = relatedProductsComplete
            //El que retorna
            val finalList = ArrayList<Any>()

            val intersections = ArrayList<ArrayList<Any>>()
            //1. Recojo los listados por atributo
            for (attribute in attributeList){
                val partial = ArrayList<Any>()
                // An attribute with nothing selected contributes the whole list, so it does not
                // narrow the result.
                if(isAnyAttributeValueSelected(attribute)){
                    // Within one attribute the selected values are alternatives. A product is
                    // added once, however many selected values it carries.
                    for (attributeValue in attribute.values as Iterable<AttributeValue>){
                        for (product in list){
                            for (prodAtt in (product as ProductPrimary).attributes){
                                for (prodAttVal in prodAtt.values){
                                    if(attributeValue.isSelected){
                                        if(attributeValue.id == prodAttVal.id){
                                            if(!partial.contains(product)) partial.add(product)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //4. Contiene todos los productos que cumplen con los atributos de un atributo.
                    intersections.add(partial)
                }else{
                    partial.addAll(list)
                    intersections.add(partial)
                }
            }

            //5. Look for intersections
            if(intersections.isNotEmpty()){
                // A product is kept if it is in the first partial list and its productPrimaryId
                // occurs in every other one, so attributes combine as AND. Example: Color with Red
                // selected gives {A, B} and Size with nothing selected gives {A, B, C}, so A and B
                // reach count 2 and are kept, while C is never checked.
                val firstList: ArrayList<Any> = intersections[0]
                for (item1 in firstList){
                    var count = 1
                    for ( index in 1 until intersections.size) {
                        for (item2 in intersections[index]){
                            if((item2 as ProductPrimary).productPrimaryId == (item1 as ProductPrimary).productPrimaryId){
                                // break stops at the first match, so each list adds at most 1 to
                                // count.
                                count++
                                break
                            }
                        }
                    }
                    if(count == intersections.size)
                        finalList.add(item1)
                }
            }else{
                // With no attributes at all, the full list is returned.
                finalList.addAll(list)
            }

            results.values = finalList
            results.count = finalList.size
            return results
        }


        private fun isAnyAttributeValueSelected(attribute: Attribute): Boolean{
            for (value in attribute.values)
                if(value.isSelected)
                    return true
            return false
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // relatedProducts is replaced before notifyDataSetChanged, so the redraw uses the
            // filtered list.
            relatedProducts = results.values as List<Any>

            notifyDataSetChanged()

            listener.selectAllToggle()

        }


    }
}
