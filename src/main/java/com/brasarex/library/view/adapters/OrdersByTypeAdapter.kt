/*
 * Shows orders as striped rows, each with an initials circle, customer name, bill token, date,
 * total price and item count. The constructor settles the row colours once. A non-empty skin
 * module profile colour replaces the second stripe colour and the circle colour. Each view holder
 * applies its fonts and circle colour once, when it is created. Binding fills the texts, turns
 * swiping off and sends a tapped row's order to the listener.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Order
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class OrdersByTypeAdapter(private val myActivity: MyActivity, xmlSkin: XMLSkin, private val listener: OrdersByTypeAdapterListener, private var orders: List<Order>) :  RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    interface OrdersByTypeAdapterListener {
        fun orderClicked(order: Order)
    }

    private val backgroundColor1: Int = ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_1)
    /**
     * This is a var so the init block can replace it with a skin colour. backgroundColor1 has no
     * such override, so even rows always keep the resource colour.
     */
    private var backgroundColor2: Int = ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_2)
    private var profileColor: Int = ContextCompat.getColor(myActivity, R.color.sales_data_row_first_column_color)

    init {
        if(xmlSkin.moduleProfileColor.isNotEmpty()) {
            // Odd rows get the skin colour with a 0.1 alpha factor, while the circle below uses
            // the plain skin colour.
            backgroundColor2 = AppUtils.getColorWithAlphaFactor(xmlSkin.moduleProfileColor, 0.1f)
            profileColor = AppUtils.getColor(xmlSkin.moduleProfileColor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orders_by_type_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder

        // The stripe follows position parity: positions 0, 2, 4 get backgroundColor1 and positions
        // 1, 3, 5 get backgroundColor2. The colour is set on every bind because a recycled row
        // keeps its previous colour.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(this.backgroundColor1)
        } else {
            holder.itemView.setBackgroundColor(this.backgroundColor2)
        }

        val order = orders[position]

        // This is cleared on every bind, so no row can be swiped open.
        holder.swipeLayout.isSwipeEnabled = false

        holder.circleText.text = AppUtils.getCircleText(order.clientName)
        // A blank name, a blank token or a zero timestamp shows "-" instead of empty text.
        holder.customerName.text = if(order.clientName.isNotBlank()) order.clientName else "-"
        holder.billNumber.text = if(order.token.isNotBlank()) order.token else "-"
        holder.date.text = if(order.date != 0L) AppUtils.timestampToStringDate(order.date) else "-"
        // The text is symbolLeft, then the formatted total, then symbolRight. With "€" on the left
        // and an empty right symbol, the currency comes before the number.
        holder.price.text = StringBuilder(order.symbolLeft).append(AppUtils.toStringPrice(myActivity, order.priceTotal)).append(order.symbolRight)
        holder.items.text = AppUtils.toStringNumber(myActivity, order.items)

        // A fresh listener is attached on each bind, so a recycled row reports the order bound at
        // its current position.
        holder.rowLayout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                listener.orderClicked(order)
            }
        })

    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * This returns the same 0 for every position, and swiping is also switched off per row in
     * onBindViewHolder.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return 0
    }

    /**
     * The class is inner so its init can reach the adapter's myActivity and profileColor. Styling
     * runs once per created holder, not on each bind.
     */
    inner class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var swipeLayout: SwipeLayout = v.findViewById(R.id.swipeLayout)
        var rowLayout: ViewGroup = v.findViewById(R.id.rowLayout)
        var circleText: TextView = v.findViewById(R.id.circleText)
        var customerName: TextView = v.findViewById(R.id.customerNameTextView)
        var billNumber: TextView = v.findViewById(R.id.billNumberTextView)
        var date: TextView = v.findViewById(R.id.dateTextView)
        var items: TextView = v.findViewById(R.id.itemsTextView)
        var price: TextView = v.findViewById(R.id.priceTextView)

        init {
            setStyleFromXmlSkin(this)
        }

        private fun setStyleFromXmlSkin(holder: ViewHolder) {
            myActivity.setProfileColor(holder.customerName)

            // profileColor is already settled here, because the adapter's init block finishes
            // before any holder is created.
            val shapeDrawable = myActivity.createOvalDrawable(profileColor, profileColor, 0)
            holder.circleText.background = shapeDrawable

            myActivity.setProfileFontFamily(holder.circleText, "fonts/sf-ui-display-regular-webfont.ttf")
            myActivity.setProfileFontFamily(holder.customerName, "fonts/sf-ui-display-regular-webfont.ttf")
            myActivity.setProfileFontFamily(holder.date, "fonts/sf-ui-display-regular-webfont.ttf")
            myActivity.setProfileFontFamily(holder.price, "fonts/sf-ui-display-regular-webfont.ttf")

            myActivity.setProfileBoldFontFamily(holder.billNumber, "fonts/sf-ui-display-bold-webfont.ttf")
            myActivity.setProfileBoldFontFamily(holder.items, "fonts/sf-ui-display-bold-webfont.ttf")
        }
    }

}
