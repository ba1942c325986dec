/*
 * Shows promotion codes as a list of buttons in a RecyclerView; tapping one makes it the only
 * selected promotion and reports it to a listener. Colors are resolved once in the constructor,
 * from the skin's profile color when set or from app color resources otherwise. Each view holder
 * reads those colors when it is created to build its background and text color state lists.
 * Binding sets only the code text and selection state, while the click handler changes the shared
 * elements list and redraws it.
 */
package com.brasarex.library.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Promotion
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class PercentPromotionsAdapter(private val myActivity: MyActivity, private val xmlSkin: XMLSkin, private val listener: PercentPromotionsAdapterListener, private var elements: List<Promotion>) :
    RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * Color for the normal and selected states of fills, outlines and text; assigned in init,
     * before any holder reads it.
     */
    private var profileColor: Int = 0
    /**
     * Color for the disabled state, derived from the same skin string as profileColor or taken
     * from a second app color resource.
     */
    private var disabledColor: Int = 0

    init {
        // isBlank treats an empty or whitespace-only skin value as unset, and then both colors
        // fall back to resources together.
        if (!xmlSkin.moduleProfileColor.isBlank()) {
            this.profileColor = AppUtils.getColor(xmlSkin.moduleProfileColor)
            this.disabledColor = AppUtils.generateDisabledColor(xmlSkin.moduleProfileColor)
        } else {
            this.profileColor = myActivity.resources.getColor(R.color.strong_cyan)
            this.disabledColor = myActivity.resources.getColor(R.color.strong_cyan_alpha3)
        }
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.percent_promotion_item, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder
        // Set on every bind because holders are recycled, so no row can be swiped.
        holder.swipeLayout.isSwipeEnabled = false
        val model: Promotion = elements[position]
        holder.percentPromotionItem.text = model.code
        holder.percentPromotionItem.isSelected = model.isSelected
        // Single selection: the integer selected flag is cleared on every element and set only on
        // this model. All rows are then redrawn so each button rereads its state from its model,
        // and only after that is the listener told of the choice.
        holder.percentPromotionItem.setOnClickListener{
            for (promotion in elements)
                promotion.selected = 0
            model.selected = 1
            notifyDataSetChanged()
            listener.percentPromotionClicked(model)
        }
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    interface PercentPromotionsAdapterListener {
        fun percentPromotionClicked(promotion: Promotion)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipeLayout) as SwipeLayout
        var percentPromotionItem = itemView.findViewById<Button>(R.id.percentPromotionItem) as Button

        /**
         * Styling runs once per created holder, not per bind, since it depends only on the
         * adapter-wide colors and skin font.
         */
        init {
            setStyleFromXmlSkin(this)
        }

        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            viewHolder.percentPromotionItem.background = myActivity.setStateListDrawable(myActivity.createDrawableButton(profileColor, profileColor), myActivity.createDrawableButton(myActivity.resources.getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor), myActivity.createDrawableButton(myActivity.resources.getColor(android.R.color.transparent), disabledColor))
            viewHolder.percentPromotionItem.setTextColor(myActivity.setColorListState(myActivity.resources.getColor(R.color.white), profileColor, myActivity.resources.getColor(R.color.white), disabledColor))

            // An empty skin font family falls back to a font asset bundled with the app.
            if (xmlSkin.moduleProfileFontFamily.length != 0)
                myActivity.canviarFont(viewHolder.percentPromotionItem as TextView, xmlSkin.moduleProfileFontFamily)
            else AppUtils.setFont(viewHolder.percentPromotionItem as TextView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity as Context)
        }
    }

}
