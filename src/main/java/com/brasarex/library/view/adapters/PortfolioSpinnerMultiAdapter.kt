/*
 * Shows a list of attribute values as rows with a label and a checkbox, and reports taps to a
 * registered listener. The list is the only record of the checked state. Binding copies each
 * value's isSelected flag into its checkbox. A tap hands the value to the listener first, then
 * reads the flag back into the checkbox, so the listener is the part expected to change selection
 * on the model.
 */
package com.brasarex.library.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.AttributeValue

/**
 * A null list is accepted and shows no rows.
 */
class PortfolioSpinnerMultiAdapter(private val context: Context, private val attributeValueList: List<AttributeValue>?) : RecyclerView.Adapter<PortfolioSpinnerMultiAdapter.ViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before any row is tapped, because onClick
     * dereferences it with !!.
     */
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, attributeValue: AttributeValue)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        internal var objectNameText: TextView
        internal var objectCheckbox: CheckBox

        init {
            objectNameText = v.findViewById<View>(R.id.portfolioSpinnerMultiText) as TextView
            objectCheckbox = v.findViewById<View>(R.id.portfolioSpinnerMultiCheckbox) as CheckBox
            setFonts()
            itemView.setOnClickListener(this)
        }

        /**
         * The context must be a MyActivity or this cast throws when the holder is created. It
         * styles every text view in the row with the main color.
         */
        private fun setFonts() {
            (context as MyActivity).setTextViewStyles(itemView as ViewGroup, context.resources.getColor(R.color.main_color))
        }

        override fun onClick(v: View) {
            // A row that is being removed or is not yet laid out reports NO_POSITION, which is not
            // a valid index into the list.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener!!.onItemClick(v, attributeValueList!![adapterPosition])
            // Runs after the listener, so the checkbox shows whatever selection the listener left
            // on the value.
            objectCheckbox.isChecked = attributeValueList[adapterPosition].isSelected
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortfolioSpinnerMultiAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.portfolio_spinner_multi, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: PortfolioSpinnerMultiAdapter.ViewHolder, position: Int) {
        val element = attributeValueList!![position]
        // A non-empty value sets the row text; otherwise the row text is cleared.
        if (element.value != null && element.value!!.isNotEmpty()) holder.objectNameText.text = element.value
        else holder.objectNameText.text = ""
        holder.objectCheckbox.isChecked = element.isSelected
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Returns 0 for a null list, so onBindViewHolder's !! is never reached in that case.
     */
    override fun getItemCount(): Int = attributeValueList?.size ?: 0
}
