/*
 * Lists payments due in two alternating background colours, showing bill token, term date, payment
 * date, amount and pending amount wrapped in the adapter's currency symbols. A tapped row hands
 * its payment to the listener. Styling runs once per holder at creation and needs the context to
 * be a MyActivity. Binding fills only PaymentDue elements, so other BrasaRexObject entries still
 * take a row and a stripe but keep whatever text and click listener that row held before.
 */
package com.brasarex.library.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.PaymentDue
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils

class PaymentsListFragmentAdapter(private val context: Context, private val xmlSkin: XMLSkin, private val listElements: ArrayList<BrasaRexObject>, private val listener: PaymentsListFragmentAdapterListener, private val symbolLeft: String, private val symbolRight: String) : RecyclerView.Adapter<PaymentsListFragmentAdapter.ViewHolder>(){

    private val LOG_TAG = "PaymentsListFragmentAdapter"

    interface PaymentsListFragmentAdapterListener {
        fun showPaymentDue(paymentDue: PaymentDue)
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val bill = view.findViewById<TextView>(R.id.billText)
        val dateText = view.findViewById<TextView>(R.id.dateText)
        val dueText = view.findViewById<TextView>(R.id.dueText)
        val importText = view.findViewById<TextView>(R.id.importText)
        val pendingText = view.findViewById<TextView>(R.id.pendingText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payments_list_fragment_item, parent, false)
        val viewHolder = ViewHolder(view)

        setStyleFromXmlSkin(viewHolder)
        return viewHolder
    }

    /**
     * Casting context to MyActivity throws ClassCastException on the first holder if the adapter
     * was given any other Context. Text view styles are applied to the whole row tree with the
     * argument 0, and the profile colour goes to billTag, which the ViewHolder does not keep a
     * reference to.
     */
    private fun setStyleFromXmlSkin(view: ViewHolder) {
        (context as MyActivity).setTextViewStyles(view.itemView as ViewGroup, 0)
        (context as MyActivity).setProfileColor(view.itemView.findViewById(R.id.billTag))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both colours are looked up again on every bind. Even positions take
        // product_list_background_color and odd positions take product_list_background_color2.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.product_list_background_color))
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.product_list_background_color2))
        }

        val o = listElements[position]
        // Only PaymentDue elements get texts and a click listener, so a recycled row showing
        // another element type keeps its old content.
        if(o is PaymentDue){
            val paymentDue: PaymentDue = o
            holder.itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    listener.showPaymentDue(paymentDue)
                }

            })
            holder.bill.text = paymentDue.token
            holder.dateText.text = AppUtils.timestampToStringDate(paymentDue.termDate)
            holder.dueText.text = AppUtils.timestampToStringDate(paymentDue.paymentAt)
            // The symbols are joined with no spacing, so an empty symbolRight leaves only
            // symbolLeft in front of the formatted amount.
            holder.importText.text = symbolLeft + AppUtils.toStringPrice(context, paymentDue.amount) + symbolRight
            holder.pendingText.text = symbolLeft + AppUtils.toStringPrice(context, paymentDue.pending) + symbolRight
        }
    }

    /**
     * The count includes every element, not only the PaymentDue ones.
     */
    override fun getItemCount(): Int {
        return listElements.size
    }

}
