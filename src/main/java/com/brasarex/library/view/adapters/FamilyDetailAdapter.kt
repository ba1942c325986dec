/*
 * Lists the order lines of one family in a RecyclerView whose rows can be swiped to show delete
 * and discount buttons. One listener lookup at construction decides whether the main reference is
 * shown. Fonts are applied once for each new holder. Each bind fills in the name, reference and
 * price, plus the image of the attribute value chosen by getAttributeWithImage. Whether the order
 * is open decides, for every row, if swiping is enabled and if the delete and discount buttons
 * show. Row taps, deletes and discounts are passed to the listener with the row's order line.
 */
package com.brasarex.library.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.AttributeValue
import com.brasarex.library.model.OrderLine
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class FamilyDetailAdapter(private val context: Context,
                          private val xmlSkin: XMLSkin,
                          private val listElements: List<OrderLine>,
                          private val orderIsOpen: Boolean,
                          private val listener: FamilyDetailAdapterListener)
    : RecyclerSwipeAdapter<FamilyDetailAdapter.ViewHolder>() {
    private val LOG_TAG: String = "FamilyDetailAdapter"

    /**
     * This is read once in init, so a change to the hidden fields only takes effect in a newly
     * built adapter.
     */
    private val hiddenMainReference: Boolean


    init {

        // Asks the listener whether the main reference field is in the hidden list, passing false
        // as the default value.
        this.hiddenMainReference = listener.isFieldHidden(context.resources.getString(R.string.product_main_ref_code), "hiddenList", false)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.family_detail_row, parent, false)
        val vh = ViewHolder(v)

        setStyleFromXmlSkin(vh)

        return vh
    }

    /**
     * The context must be a MyActivity, or the cast fails. Fonts are set here rather than in
     * onBindViewHolder because they do not depend on the row.
     */
    private fun setStyleFromXmlSkin(view: ViewHolder) {
        (context as MyActivity).setProfileFontFamily(view.name, "fonts/sf-ui-display-regular-webfont.ttf")
        context.setProfileFontFamily(view.reference, "fonts/sf-ui-display-regular-webfont.ttf")
        context.setProfileBoldFontFamily(view.price, "fonts/sf-ui-display-bold-webfont.ttf")
        context.setProfileBoldFontFamily(view.attribute, "fonts/sf-ui-display-bold-webfont.ttf")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderLine = listElements[position]
        holder.name.text = orderLine.name

        if (!hiddenMainReference) {
            holder.reference.visibility = View.VISIBLE
            holder.reference.text = orderLine.reference
        } else
            holder.reference.visibility = View.GONE

        holder.reference.text = orderLine.reference
        // Builds the price as left symbol, formatted line price, then right symbol. For example, a
        // left symbol "$" and an empty right symbol give "$" followed by the formatted price.
        holder.price.text = orderLine.symbolLeft + AppUtils.toStringPrice(context, orderLine.linePrice) + orderLine.symbolRight

        val attributeWithImage = getAttributeWithImage(orderLine.attributesXML)

        // Shows "-" when the chosen value is empty. The value must not be null, or the !! throws.
        holder.attribute.text = if (attributeWithImage.value!!.length > 0) attributeWithImage.value else "-"

        // The image path is pathToCode followed by the chosen value's file name.
        GlideApp.with(context)
                .load((context as MyActivity).pathToCode + attributeWithImage.file)
                .into(holder.image)

        holder.itemView.findViewById<ConstraintLayout>(R.id.familyDetailRow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.showProductXml(orderLine)
            }
        })

        // Closed orders cannot be swiped and hide both action buttons, so a line can only be
        // deleted or discounted while the order is open.
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setSwipeEnabled(orderIsOpen)
        holder.delete.visibility = if (orderIsOpen) View.VISIBLE else View.GONE

        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Closes the swipe with animation before notifying the listener, so the row does
                // not stay open after the action.
                holder.swipeLayout.close(true)
                listener.deleteLine(orderLine)
            }
        })

        holder.discount.visibility = if (orderIsOpen) View.VISIBLE else View.GONE

        holder.discount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                holder.swipeLayout.close(true)

                listener.discountLine(orderLine)
            }
        })

    }

    // Picks a value with an image file from each attribute; the last attribute that has one wins
    private fun getAttributeWithImage(attributesXML: List<Attribute>): AttributeValue {
        // This empty value is returned unchanged when no attribute has a value with a file.
        var attrVal = AttributeValue()
        for (attribute in attributesXML) {
            for (attributeValue in attribute.values) {
                // The file must not be null. The break leaves only the inner loop, so within one
                // attribute the first value with a file is taken. For example, attributes A [v1
                // without a file, v2 with one] and B [v3 with one] return v3.
                if (attributeValue.file!!.length > 0) {
                    attrVal = attributeValue
                    break
                }
            }
        }
        return attrVal
    }

    /**
     * Every row gives the same id, which RecyclerSwipeAdapter uses to find that row's SwipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Looks up each row view once, so later binds reuse the same views.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout: SwipeLayout = view.findViewById<View>(R.id.swipeLayout) as SwipeLayout
        val image: ImageView = view.findViewById<View>(R.id.image) as ImageView
        val attribute: TextView = view.findViewById<View>(R.id.attribute) as TextView
        val name: TextView = view.findViewById<View>(R.id.name) as TextView
        val reference: TextView = view.findViewById<View>(R.id.reference) as TextView
        val price: TextView = view.findViewById<View>(R.id.price) as TextView
        val delete: ImageButton = view.findViewById<View>(R.id.delete) as ImageButton
        val discount: ImageButton = view.findViewById<View>(R.id.discount) as ImageButton
    }

    /**
     * isFieldHidden is called once per adapter, and the other methods are called on taps with the
     * tapped order line.
     */
    interface FamilyDetailAdapterListener {

        fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean

        fun showProductXml(orderLine: OrderLine?)

        fun deleteLine(orderLine: OrderLine?)

        fun discountLine(orderLine: OrderLine?)
    }


}
