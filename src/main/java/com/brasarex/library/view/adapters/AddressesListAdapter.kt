/*
 * Shows a list of Address rows in a RecyclerView, with each row's look set up once when its holder
 * is created and its text refilled on every bind. The context must be a MyActivity and each row's
 * root view must be a SwipeLayout, because both are cast without checks. The swipe flag from the
 * constructor switches swiping on or off for every row. Tapping a row passes that row's Address to
 * the listener.
 */
package com.brasarex.library.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Address
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.SwipeLayout

class AddressesListAdapter(private val context: Context, private val listener: AddressesListAdapterListener, private val xmlSkin: XMLSkin, private val listElements: List<Address>, isSwipe: Boolean) : RecyclerView.Adapter<AddressesListAdapter.ViewHolder>() {

    companion object {
        private val LOG_TAG = AddressesListAdapter::class.java.simpleName
    }

    /**
     * Copied from the constructor parameter in init and read only in onCreateViewHolder, so every
     * holder gets the same swipe setting.
     */
    private var isSwipe: Boolean = false

    /**
     * The parameter is nullable, but this adapter only ever passes the non-null element bound to
     * the clicked row.
     */
    interface AddressesListAdapterListener {
        fun selectAddress(address: Address?)
    }

    init {
        this.isSwipe = isSwipe
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * All these ids must exist in the inflated row layout, since the lookups run once in the
         * constructor and the results are kept for every later bind.
         */
        val circleText: TextView = view.findViewById(R.id.circleText)
        val address: TextView = view.findViewById(R.id.address)
        val name: TextView = view.findViewById(R.id.name)
        val date: TextView = view.findViewById(R.id.date)
        val code: TextView = view.findViewById(R.id.code)
        val addressDelete: ImageButton = view.findViewById(R.id.addressDelete)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.addresses_list_adapter_item, parent, false)

        // The root of the row layout is cast to SwipeLayout below; any other root type throws
        // ClassCastException.
        val vh = ViewHolder(v)

        (vh.itemView as SwipeLayout).setSwipeEnabled(isSwipe)

        // Styling happens here and not in onBindViewHolder, so it runs once per holder instead of
        // on every scroll.
        setStyleFromXmlSkin(vh)

        return vh
    }

    /**
     * The casts and fonts only need doing once per holder. The circle color comes from the skin
     * when moduleProfileColor is a non-empty string, and otherwise from the client_main_color
     * resource. The chosen color is passed as both of the first two arguments of
     * createOvalDrawable.
     */
    private fun setStyleFromXmlSkin(view: ViewHolder) {
        val activity = this.context as MyActivity
        val circleTextBackgroundColor: Int

        if (xmlSkin.moduleProfileColor.isNotEmpty()) {
            circleTextBackgroundColor = AppUtils.getColor(xmlSkin.moduleProfileColor)
        } else {
            circleTextBackgroundColor = ContextCompat.getColor(activity, R.color.client_main_color)
        }

        activity.setProfileFontFamily(view.address, "fonts/sf-ui-display-regular-webfont.ttf")
        activity.setProfileFontFamily(view.circleText, "fonts/sf-ui-display-regular-webfont.ttf")

        activity.setProfileFontFamily(view.date, "fonts/sf-ui-display-regular-webfont.ttf")
        activity.setProfileFontFamily(view.code, "fonts/sf-ui-display-regular-webfont.ttf")

        activity.setProfileBoldFontFamily(view.name, "fonts/sf-ui-display-bold-webfont.ttf")
        activity.setProfileColor(view.name)

        view.circleText.setBackgroundDrawable(activity.createOvalDrawable(circleTextBackgroundColor, circleTextBackgroundColor, 0))

        // These two icons are not held as fields, so they are looked up directly in the row view
        // and painted black.
        activity.paintIcon(view.itemView.findViewById<ImageView>(R.id.addressImage).drawable, ContextCompat.getColor(activity, R.color.black))
        activity.paintIcon(view.itemView.findViewById<ImageView>(R.id.dateImage).drawable, ContextCompat.getColor(activity, R.color.black))
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = listElements[position]

        holder.name.text = address.name
        // Joins street, postcode and city as "street cp - city"; for example "A", "B", "C" gives
        // "A B - C".
        holder.address.text = address.address + " " + address.cp + " - " + address.city

        val dateStart = AppUtils.timestampToStringTime(address.visitHourStart)
        val dateEnd = AppUtils.timestampToStringTime(address.visitHourEnd)

        // If the visit starts and ends at the same time, only one time is shown. For example,
        // 09:00 and 09:00 gives "09:00", while 09:00 and 13:00 gives "09:00 - 13:00".
        if (dateStart == dateEnd) {
            holder.date.text = dateStart
        } else {
            holder.date.text = String.format(dateStart + " - " + dateEnd)
        }

        holder.code.text = context.getString(R.string.login_code_tag) + " " + address.addressId
        holder.circleText.text = AppUtils.getCircleText(address.name)

        // The listener is replaced on every bind so that a recycled holder reports the address it
        // now shows, not the one it showed before.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.selectAddress(address)
            }
        })
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return listElements.size
    }
}
