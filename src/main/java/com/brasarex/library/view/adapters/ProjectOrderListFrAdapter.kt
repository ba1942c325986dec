/*
 * Shows project orders as swipeable rows that list the order id, the date, an acceptance icon and
 * three totals with currency symbols. Rows are styled once, when their holder is created. Order
 * data, the click handlers and the swipe state are set on every bind, because holders are reused
 * across orders. A tap on the row goes to the listener's showProjectOrder. The delete button goes
 * to deleteProjectOrder, and it is only shown, with swiping only enabled, when the order reports
 * it can be deleted. getSwipeLayoutResourceId tells RecyclerSwipeAdapter which child view is the
 * swipe layout.
 */
package com.brasarex.library.view.adapters

import android.annotation.SuppressLint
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
import com.brasarex.library.model.Order
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

import java.util.ArrayList

/**
 * Adaptador para la lista de pedidos de proyecto.
 */
class ProjectOrderListFrAdapter(private val myActivity: MyActivity, private val xmlSkin: XMLSkin,
                                private val listElements: ArrayList<Order>, private val listener: ProjectOrderListFrAdapterListener) :
    RecyclerSwipeAdapter<ProjectOrderListFrAdapter.ViewHolder>() {
    private val LOG_TAG = "ProjectOrderListFrAdapter"

    /**
     * The adapter only reports the tapped or deleted order. Any change to listElements and any
     * refresh are left to the implementer.
     */
    interface ProjectOrderListFrAdapterListener {
        fun showProjectOrder(order: Order)
        fun deleteProjectOrder(order: Order)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.project_order_list_fr_item, parent, false)
        val viewHolder = ViewHolder(v)
        setStyleFromXmlSkin(viewHolder)
        return viewHolder
    }

    private fun setStyleFromXmlSkin(view: ViewHolder) {
        // Passes 0 as the color to the activity's generic text styling, then overrides four fields
        // with the bold font.
        myActivity.setTextViewStyles(view.itemView as ViewGroup, 0)
        myActivity.setProfileBoldFontFamily(view.itemView.findViewById(R.id.orderId), "fonts/sf-ui-display-bold-webfont.ttf")
        myActivity.setProfileBoldFontFamily(view.itemView.findViewById(R.id.totalTotal), "fonts/sf-ui-display-bold-webfont.ttf")
        myActivity.setProfileBoldFontFamily(view.itemView.findViewById(R.id.optionalTotal), "fonts/sf-ui-display-bold-webfont.ttf")
        myActivity.setProfileBoldFontFamily(view.itemView.findViewById(R.id.projectTotal), "fonts/sf-ui-display-bold-webfont.ttf")
        // These calls tint the arrow, accepted and denied icon drawables with grays. They load
        // drawables from resources and do not touch this holder's views.
        myActivity.paintIcon(myActivity.resources.getDrawable(R.drawable.ic_project_order_arrow), myActivity.resources.getColor(R.color.gray69))
        myActivity.paintIcon(myActivity.resources.getDrawable(R.drawable.ic_project_order_accepted), myActivity.resources.getColor(R.color.gray60))
        myActivity.paintIcon(myActivity.resources.getDrawable(R.drawable.ic_project_order_denied), myActivity.resources.getColor(R.color.gray60))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry binds nothing, so the recycled row keeps its previous contents.
        val order = listElements[position] as? Order
        if (order != null) {

            val linearLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.projectOrderRow)
            // The click handler is replaced on every bind so that it captures the order now shown
            // in this row.
            linearLayout.setOnClickListener { view -> listener.showProjectOrder(order) }

            val orderId = holder.orderId
            orderId.text = order.orderId.toString()

            val orderDate = holder.orderDate
            // The pattern gives day/month/year, a middle dot and 24-hour time, and " h." is
            // appended after it.
            orderDate.text = AppUtils.timestampToStringDate(order.date, "dd/MM/yyyy \u00b7 HH:mm") + " h."

            // acceptanceId 1 selects the accepted icon and 2 the denied icon. Any other value, 0
            // included, keeps the not-accepted icon.
            var drawable = myActivity.resources.getDrawable(R.drawable.ic_project_order_no_accepted)
            if (order.acceptanceId == 1) {
                drawable = myActivity.resources.getDrawable(R.drawable.ic_project_order_accepted)
            } else if (order.acceptanceId == 2) {
                drawable = myActivity.resources.getDrawable(R.drawable.ic_project_order_denied)
            }
            val projectOrderStatus = holder.acceptedStatus
            projectOrderStatus.setImageDrawable(drawable)

            val totalTotal = holder.totalTotal
            // Each total is the left symbol, the price formatted by AppUtils and the right symbol
            // joined together. priceTotal feeds the overall total, totalOther the optional total
            // and totalFamilies the project total.
            totalTotal.setText(order.symbolLeft.toString() + AppUtils.toStringPrice(
                myActivity, order.priceTotal) + order.symbolRight)

            val optionalTotal = holder.optionalTotal
            optionalTotal.setText(order.symbolLeft.toString() + AppUtils.toStringPrice(
                myActivity, order.totalOther) + order.symbolRight)

            val projectTotal = holder.projectTotal
            projectTotal.setText(order.symbolLeft.toString() + AppUtils.toStringPrice(
                myActivity, order.totalFamilies) + order.symbolRight)


            // Swipe
            val layout = holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
            // Swiping is enabled per bind because a recycled row may come from an order with a
            // different deletable state.
            layout.isSwipeEnabled = order.canBeDeleted(myActivity)
            val delete = holder.delete
            // The delete button's visibility follows the same canBeDeleted check as swiping, so a
            // row that can't be swiped also hides its delete action.
            delete.setVisibility(if (order.canBeDeleted(myActivity)) View.VISIBLE else View.GONE)
            // Reassigned on every bind so that the delete button reports the order now in this
            // row.
            holder.delete.setOnClickListener {
                listener.deleteProjectOrder(order)
            }
        }
    }

    /**
     * Every row uses the same swipe layout id, whatever its position.
     */
    override fun getSwipeLayoutResourceId(position: Int) = R.id.swipeLayout

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Looks up all row views once, at construction, so that binding does no further view searches
     * for them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val orderId: TextView = view.findViewById(R.id.orderId)

        val orderDate: TextView = view.findViewById(R.id.orderDate)

        val acceptedStatus: ImageView = view.findViewById(R.id.acceptedStatus)

        val totalTotal: TextView = view.findViewById(R.id.totalTotal)

        val optionalTotal: TextView = view.findViewById(R.id.optionalTotal)

        val projectTotal: TextView = view.findViewById(R.id.projectTotal)

        val delete: ImageButton = view.findViewById<ImageButton>(R.id.delete)
    }

}
