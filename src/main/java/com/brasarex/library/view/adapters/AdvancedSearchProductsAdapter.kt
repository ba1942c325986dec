/*
 * Binds a list of ProductPrimary items to swipe-layout rows that show each product's name, family
 * and medium photo. Each ViewHolder looks up its child views once when created and styles them
 * right away, using the activity's text styles and the listener's action-icon styling.
 * onBindViewHolder then fills a row for its position and attaches two click handlers. A tap on the
 * share button calls product.send, and a tap on the row calls listener.showProductInfo.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.GlideApp
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class AdvancedSearchProductsAdapter(
    private val myActivity: MyActivity,
    private val fragment: Fragment,
    private val xmlSkin: XMLSkin,
    private val listener: AdvancedSearchProductsAdapterListener,
    private var products: List<ProductPrimary>
): RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    interface AdvancedSearchProductsAdapterListener {
        fun showProductInfo(product: ProductPrimary)
        fun setActionIconStyle(actionImageButton: ImageButton)
    }

    /**
     * Finds the child views once per inflated row, so binding does not repeat findViewById.
     * Styling is applied here at creation and is not redone when the holder is recycled.
     */
    inner class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var swipeLayout: SwipeLayout
        var rowLayout: ViewGroup
        var name: TextView
        var family: TextView
        var productImageView: ImageView
        var share: ImageButton

        init {
            swipeLayout = v.findViewById(R.id.swipeLayout)
            rowLayout = v.findViewById(R.id.rowLayout)
            productImageView = v.findViewById(R.id.image)
            name = v.findViewById(R.id.name)
            family = v.findViewById(R.id.family)

            share = v.findViewById(R.id.share)
            setStyleFromXmlSkin(this)
        }

        /**
         * The styling depends only on the activity and the listener, not on any product, so
         * running it once per holder is enough.
         */
        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            val v = viewHolder.itemView

            myActivity.setTextViewStyles(v as ViewGroup, false)

            listener.setActionIconStyle(viewHolder.share)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.advanced_search_products_row, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        val holder = viewHolder as ViewHolder
        val product = products[position]
        // Swiping is switched off again on every bind, so a recycled row stays a plain,
        // non-swipeable list item.
        holder.swipeLayout.setSwipeEnabled(false)

        holder.name.text = product.name
        // A blank family name such as "" or "  " is shown as "-", so the field is never left
        // empty.
        holder.family.text = if (product.familyName.isNotBlank()) product.familyName else "-"

        // The load is tied to the fragment's lifecycle and uses the activity's medium photo for
        // the product. The no_photo drawable is shown if the load fails.
        GlideApp.with(fragment)
            .load(myActivity.getPhotoMedium(product.photo))
            .error(R.drawable.no_photo)
            .into(holder.productImageView)

        // Listeners are set again on each bind, so they capture this position's product and not
        // one left from an earlier use of the recycled holder.
        holder.share.setOnClickListener {
            product.send(myActivity)
        }

        holder.rowLayout.setOnClickListener {
            listener.showProductInfo(product)
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return 0
    }
}
