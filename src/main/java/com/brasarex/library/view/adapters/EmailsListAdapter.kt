/*
 * Shows a mixed list of clients, addresses and contacts as email rows in a RecyclerView and lets
 * the user search them. The constructor list is kept as the full set, while emailElements holds
 * what is currently shown. Typing goes through getFilter: EmailElementsFilter builds a new list
 * from the full set off the UI thread. publishResults then swaps in that list and rebinds, and
 * onBindViewHolder fills each row and reports taps to the listener.
 */
package com.brasarex.library.view.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Address
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Contact
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

/**
 * Swipe support comes from RecyclerSwipeAdapter, but each bound row turns swiping off.
 */
class EmailsListAdapter(
    private val myActivity: MyActivity,
    private val xmlSkin: XMLSkin,
    private val listener: EmailsListAdapterListener,
    private var emailElements: List<BrasaRexObject>
) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * One filter instance is shared, so every getFilter call returns the same object.
     */
    private val emailElementsFilter = EmailElementsFilter()
    /**
     * Keeps the constructor list for good; filtering always searches this list, never the already
     * filtered emailElements, so widening a search brings hidden rows back.
     */
    private val emailElementsComplete: List<BrasaRexObject> = emailElements

    interface EmailsListAdapterListener {
        fun emailClicked(emailElement: BrasaRexObject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.emails_list_row, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolderIn: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = viewHolderIn as ViewHolder
        // Set on every bind because recycled rows keep whatever state a previous bind left.
        viewHolder.swipeLayout.isSwipeEnabled = false
        // Rows alternate colours by adapter position: position 0 gets the first colour, position 1
        // the second, and so on.
        if (position % 2 == 0) {
            viewHolder.rowLayout.setBackgroundColor(
                myActivity.resources.getColor(
                    R.color.product_list_background_color
                )
            )
        } else {
            viewHolder.rowLayout.setBackgroundColor(
                myActivity.resources.getColor(
                    R.color.product_list_background_color2
                )
            )
        }
        val emailElement = emailElements[position]
        // Must run before setIconStyle, which tints the drawable set here.
        fillEmailElementInfo(emailElement, viewHolder)
        setIconStyle(viewHolder)
        // The lambda captures this bind's element, so a recycled row reports the item it now
        // shows.
        viewHolder.rowLayout.setOnClickListener { listener.emailClicked(emailElement) }
    }

    /**
     * Picks the name, email, extra line and icon by the element's runtime type; any other type
     * gets an empty email, no name and a null icon.
     */
    private fun fillEmailElementInfo(emailElement: BrasaRexObject, viewHolder: ViewHolder) {
        var name: String
        val email: String
        var imageDrawable: Drawable? = null
        var additionalInfo = ""
        name = ""
        when (emailElement) {
            is ClientObject -> {
                name = emailElement.name
                email = emailElement.email
                imageDrawable =
                    myActivity.resources.getDrawable(R.drawable.ic_client_identification_active)
            }
            is Address -> {
                name = emailElement.name
                email = emailElement.email
                // A blank street shows only the city; otherwise street and city are joined by a
                // space, e.g. "A" and "B" give "A B".
                additionalInfo = if (emailElement.address.isBlank()) {
                    emailElement.city
                } else {
                    emailElement.address + " " + emailElement.city
                }
                imageDrawable =
                    myActivity.resources.getDrawable(R.drawable.ic_task_report_address_active)
            }
            is Contact -> {
                // The space is always added, so a contact with only a surname still has a
                // non-blank name.
                name = emailElement.name + " " + emailElement.surname
                email = emailElement.email
                additionalInfo = emailElement.phone
                imageDrawable =
                    myActivity.resources.getDrawable(R.drawable.ic_task_report_contact_active)
            }
            else -> email = ""
        }
        viewHolder.image.setImageDrawable(imageDrawable)
        viewHolder.email.setText(email)
        // Both branches set visibility, since a recycled row may have been hidden by an earlier
        // bind.
        if (name.isBlank()) {
            viewHolder.name.visibility = View.GONE
        } else {
            viewHolder.name.visibility = View.VISIBLE
            viewHolder.name.setText(name)
        }
        if (additionalInfo.isBlank()) {
            viewHolder.additionalInfo.visibility = View.GONE
        } else {
            viewHolder.additionalInfo.visibility = View.VISIBLE
            viewHolder.additionalInfo.setText(additionalInfo)
        }
    }

    private fun setIconStyle(viewHolder: ViewHolder) {
        // mutate gives this row its own drawable state, so tinting does not reach other users of
        // the same resource; a null drawable skips tinting.
        val icon = viewHolder.image.drawable?.mutate() ?: return
        myActivity.paintIcon(
            icon, myActivity.resources.getColor(R.color.emails_list_image_color)
        )
    }

    override fun getItemCount(): Int = emailElements.size
    override fun getFilter(): Filter = emailElementsFilter
    /**
     * Returns 0 because swiping is turned off for every row in onBindViewHolder.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int = 0

    /**
     * Looks up the row's views once and styles them when the holder is created, not on each bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var swipeLayout: SwipeLayout = view.findViewById(R.id.swipeLayout)
        var rowLayout: ViewGroup = view.findViewById<LinearLayout>(R.id.rowLayout)
        var image: ImageView = view.findViewById(R.id.image)
        var name: TextView = view.findViewById(R.id.name)
        var email: TextView = view.findViewById(R.id.email)
        var additionalInfo: TextView = view.findViewById(R.id.additionalInfo)

        init {
            setStyleFromXmlSkin(this);
        }

        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            myActivity.setTextViewStyles(viewHolder.itemView as ViewGroup, false)
            // Runs after setTextViewStyles, so the skin colour is the last colour set on the name
            // view; a blank skin value leaves that styling in place.
            if (xmlSkin.moduleProfileColor.isNotBlank()) {
                viewHolder.name.setTextColor(
                    AppUtils.getColor(
                        xmlSkin.moduleProfileColor
                    )
                )
            }
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults touches adapter state.
     */
    private inner class EmailElementsFilter : Filter() {

        override fun performFiltering(constraint: CharSequence): FilterResults {
            // The terms are lowercased and passed through AppUtils.removeAccentMarks, and each
            // field gets the same two steps, so both sides are compared in the same form.
            val filterString = constraint.toString().toLowerCase()
            val str = filterString.trim { it <= ' ' }
            // "  ana  lo " trims to "ana  lo" and splits into ["ana", "lo"]. An empty query splits
            // to [""], which dropLastWhile empties. With no terms, every element of the three
            // handled types passes.
            val filterStringList = AppUtils.removeAccentMarks(str)
                .split("\\s+".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // An element is kept only if every search term matches at least one of its fields
            val results = FilterResults()
            val filteredList = ArrayList<BrasaRexObject>()
            for (filterableObject in emailElementsComplete) {
                // Elements of any other type match no branch and never appear in a filtered
                // result, even for an empty query.
                when (filterableObject) {
                    is Address -> {
                        filterAddress(filterableObject, filterStringList, filteredList)
                    }
                    is Contact -> {
                        filterContact(filterableObject, filterStringList, filteredList)
                    }
                    is ClientObject -> {
                        filterClientObject(filterableObject, filterStringList, filteredList)
                    }
                }
            }
            results.values = filteredList
            results.count = filteredList.size
            return results
        }

        /**
         * Keeps the address when each term is a substring of its name, street, city or email; the
         * loop stops at the first term that matches none of them.
         */
        private fun filterAddress(
            filterableObject: Address,
            filterStringList: Array<String>,
            filteredList: ArrayList<BrasaRexObject>
        ) {
            val name = AppUtils.removeAccentMarks(filterableObject.name)
            val address = AppUtils.removeAccentMarks(filterableObject.address)
            val city = AppUtils.removeAccentMarks(filterableObject.city)
            val email = AppUtils.removeAccentMarks(filterableObject.email)
            var found = true
            for (filterString in filterStringList) {
                if (!(name.toLowerCase().contains(filterString)
                            || address.toLowerCase().contains(filterString)
                            || city.toLowerCase().contains(filterString)
                            || email.toLowerCase().contains(filterString))
                ) {
                    found = false
                    break
                }
            }
            if (found) {
                filteredList.add(filterableObject)
            }
        }

        /**
         * Same rule as filterAddress, using name, surname, phone and email; name and surname are
         * tested separately, so a term spanning both, such as "a l" split apart, still works term
         * by term.
         */
        private fun filterContact(
            filterableObject: Contact,
            filterStringList: Array<String>,
            filteredList: ArrayList<BrasaRexObject>
        ) {
            val name =
                AppUtils.removeAccentMarks(filterableObject.name)
            val surname =
                AppUtils.removeAccentMarks(filterableObject.surname)
            val phone =
                AppUtils.removeAccentMarks(filterableObject.phone)
            val email =
                AppUtils.removeAccentMarks(filterableObject.email)
            var found = true
            for (filterString in filterStringList) {
                if (!(name.toLowerCase().contains(filterString)
                            || surname.toLowerCase().contains(filterString)
                            || phone.toLowerCase().contains(filterString)
                            || email.toLowerCase().contains(filterString))
                ) {
                    found = false
                    break
                }
            }
            if (found) {
                filteredList.add(filterableObject)
            }
        }

        /**
         * Only name and email are searched for clients, so a term found in neither drops the
         * client.
         */
        private fun filterClientObject(
            filterableObject: ClientObject,
            filterStringList: Array<String>,
            filteredList: ArrayList<BrasaRexObject>
        ) {
            val name =
                AppUtils.removeAccentMarks(filterableObject.name)
            val email =
                AppUtils.removeAccentMarks(filterableObject.email)
            var found = true
            for (filterString in filterStringList) {
                if (!(name.toLowerCase().contains(filterString)
                            || email.toLowerCase().contains(filterString))
                ) {
                    found = false
                    break
                }
            }
            if (found) {
                filteredList.add(filterableObject)
            }
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Replaces the shown list, and notifyDataSetChanged rebinds every row;
            // emailElementsComplete is left as it was.
            emailElements = results.values as List<BrasaRexObject>
            notifyDataSetChanged()
        }

    }
}
