/*
 * Shows a table of visit counts for clients and prospects as a RecyclerView list, where each
 * CommDataTaskRow becomes one row. A row's rowType is also its view type: 1 selects the footer
 * (total) layout with FooterViewHolder, and any other value selects the default layout. Skin
 * styles and config-driven visibility are applied once, when a holder is created. Binding only
 * sets texts and the alternating background. The label in the first column depends on filterType,
 * which is read at bind time, so a new value from setFilterType shows only on rows bound after the
 * call.
 */
package com.brasarex.library.view.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.CommDataTaskRow
import com.brasarex.library.model.CommercialDataConfigurations
import com.brasarex.library.model.CpMonth
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils

/**
 * listElements is indexed directly by adapter position, so its order is the on-screen order, with
 * any footer row placed wherever it sits in the list.
 */
class CommDataTaskAdapter(
    private val myActivity: MyActivity,
    private val xmlSkin: XMLSkin,
    private val commercialDataConfigurations: CommercialDataConfigurations,
    private val listElements: List<CommDataTaskRow>,
    private var filterType: Int
) : RecyclerView.Adapter<CommDataTaskAdapter.ViewHolder>() {

    private val LOG_TAG: String = CommDataTaskAdapter::class.java.simpleName

    /**
     * Background for rows at even positions.
     */
    private val backgroundColor1: Int =
        ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_1)
    /**
     * Background for rows at odd positions; it is a var because init may replace the resource
     * color with one derived from the skin.
     */
    private var backgroundColor2: Int =
        ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_2)

    init {
        // When the skin gives a module profile color, odd rows use
        // AppUtils.getColorWithAlphaFactor of that color with factor 0.1 instead of the resource
        // color.
        if (!xmlSkin.moduleProfileColor.isEmpty()) {
            backgroundColor2 =
                    AppUtils.getColorWithAlphaFactor(xmlSkin.moduleProfileColor, 0.1f)
        }
    }

    /**
     * viewType is the rowType returned by getItemViewType, so only the value 1 gets the footer
     * layout and every other value gets the default one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        val viewHolder: ViewHolder
        when (viewType) {
            1 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.comm_data_task_footer_row,
                        parent, false
                    )
                // FooterViewHolder overrides the ViewHolder fields with footer view ids, so the
                // shared visibility and binding code can treat both kinds of row as a ViewHolder.
                viewHolder = FooterViewHolder(view)
                setStyleFromXmlSkinFooter(viewHolder)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.comm_data_task_row,
                        parent, false
                    )
                viewHolder = ViewHolder(view)
                setStyleFromXmlSkinDefault(viewHolder)
            }
        }
        // Visibility is fixed when the holder is created and is not refreshed on bind, so a config
        // change after creation does not reach holders that are recycled.
        setVisibilitiesFromConfig(viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The cast to FooterViewHolder below holds because getItemViewType returns this same
        // rowType, which made onCreateViewHolder build a FooterViewHolder for value 1.
        val aCommDataTaskRow = listElements[position]

        // Row title
        if (aCommDataTaskRow.rowType == 1) {
            (viewHolder as FooterViewHolder).firstColumn.text =
                    "${myActivity.resources.getString(R.string.total)}"
        } else {
            // Row style
            if (position % 2 == 0) {
                // Even positions, such as 0 and 2, get backgroundColor1, and odd positions, such
                // as 1 and 3, get backgroundColor2. Footer rows are never recolored, so they keep
                // their layout background.
                viewHolder.itemView.setBackgroundColor(backgroundColor1)
            } else {
                viewHolder.itemView.setBackgroundColor(backgroundColor2)
            }
            //First column title
            viewHolder.firstColumn.text = "${getFirstColumnTitle(aCommDataTaskRow)}"
        }

        // Both row kinds bind the same six counts, and the footer differs only in its fixed total
        // label and its styling.
        val client = aCommDataTaskRow.clients
        val prospectus = aCommDataTaskRow.prospectus

        // Client content
        viewHolder.clientVisited.text = "${client.visited}"
        viewHolder.clientUnvisited.text = "${client.unvisited}"
        viewHolder.clientVisits.text = "${client.visits}"

        // Prospectus content
        viewHolder.prospectusVisited.text = "${prospectus.visited}"
        viewHolder.prospectusUnvisited.text = "${prospectus.unvisited}"
        viewHolder.prospectusVisits.text = "${prospectus.visits}"
    }

    override fun getItemViewType(position: Int): Int {
        return listElements[position].rowType
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Each config key governs a pair of columns. For example, if "dashboard_app_tasks_visited" is
     * hidden with "hiddenView", both clientVisited and prospectusVisited become GONE.
     */
    private fun setVisibilitiesFromConfig(holder: ViewHolder) {
        holder.clientVisited.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_visited",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
        holder.clientUnvisited.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_unvisited",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
        holder.clientVisits.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_visits",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
        holder.prospectusVisited.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_visited",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
        holder.prospectusUnvisited.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_unvisited",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
        holder.prospectusVisits.visibility = if (commercialDataConfigurations.isFieldHidden(
                "dashboard_app_tasks_visits",
                "hiddenView"
            )
        ) View.GONE else View.VISIBLE
    }

    // 0: month, 1: quarter, 2: four months, 3: day, otherwise month
    private fun getFirstColumnTitle(commDataTaskRow: CommDataTaskRow): String {
        // Called on every bind, so it uses whatever filterType is current at that moment.
        return when (filterType) {
            3 -> commDataTaskRow.getStringDay(myActivity)
            0 -> CpMonth.getStringMonth(
                myActivity,
                commDataTaskRow.month
            )
            1 -> commDataTaskRow.getStringQuarter(
                myActivity
            )
            2 -> commDataTaskRow.getStringFourMonth(
                myActivity
            )
            else -> CpMonth.getStringMonth(myActivity, commDataTaskRow.month)
        }
    }

    /**
     * The adapter is not notified here, so rows already on screen keep their old label until they
     * are bound again.
     */
    fun setFilterType(filterType: Int) {
        this.filterType = filterType
    }

    /**
     * The item view is cast to ViewGroup, so both row layouts need a ViewGroup as their root, or
     * this throws ClassCastException.
     */
    private fun setStyleFromXmlSkin(view: ViewHolder) {
        // apply the skin text styles to every TextView of the row
        myActivity.setTextViewStyles(view.itemView as ViewGroup, 0)
    }

    /**
     * Skin styles are applied first, and the bold and all-caps settings after them, so the skin
     * pass cannot overwrite them.
     */
    private fun setStyleFromXmlSkinFooter(view: FooterViewHolder) {
        setStyleFromXmlSkin(view)
        // first column is all caps
        view.firstColumn.isAllCaps = true

        // Passing the current typeface keeps the family the skin set and only adds the bold style.
        view.firstColumn.setTypeface(view.firstColumn.typeface, Typeface.BOLD)
        view.clientVisited.setTypeface(view.clientVisited.typeface, Typeface.BOLD)
        view.clientUnvisited.setTypeface(view.clientUnvisited.typeface, Typeface.BOLD)
        view.clientVisits.setTypeface(view.clientVisits.typeface, Typeface.BOLD)
        view.prospectusVisited.setTypeface(view.prospectusVisited.typeface, Typeface.BOLD)
        view.prospectusUnvisited.setTypeface(view.prospectusUnvisited.typeface, Typeface.BOLD)
        view.prospectusVisits.setTypeface(view.prospectusVisits.typeface, Typeface.BOLD)
    }

    private fun setStyleFromXmlSkinDefault(view: ViewHolder) {
        setStyleFromXmlSkin(view)
        // Only default rows get the profile color on their label, while the footer label keeps its
        // skin style.
        myActivity.setProfileColor(view.firstColumn)
        // first columns are bold
        view.firstColumn.setTypeface(view.firstColumn.typeface, Typeface.BOLD)
        view.clientFirstColumn.setTypeface(view.clientFirstColumn.typeface, Typeface.BOLD)
        view.prospectusFirstColumn.setTypeface(view.prospectusFirstColumn.typeface, Typeface.BOLD)
    }

    /**
     * The fields are open so that FooterViewHolder can point each one at the view with the
     * matching footer id.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open val firstColumn: TextView = view.findViewById(R.id.firstColumn)
        open val clientFirstColumn: TextView = view.findViewById(R.id.clientFirstColumn)
        open val clientVisited: TextView = view.findViewById(R.id.clientVisited)
        open val clientUnvisited: TextView = view.findViewById(R.id.clientUnvisited)
        open val clientVisits: TextView = view.findViewById(R.id.clientVisits)
        open val prospectusFirstColumn: TextView = view.findViewById(R.id.prospectusFirstColumn)
        open val prospectusVisited: TextView = view.findViewById(R.id.prospectusVisited)
        open val prospectusUnvisited: TextView = view.findViewById(R.id.prospectusUnvisited)
        open val prospectusVisits: TextView = view.findViewById(R.id.prospectusVisits)
    }

    /**
     * Every field is overridden with a footer-prefixed id, which lets the adapter's
     * ViewHolder-typed code fill the footer layout too.
     */
    class FooterViewHolder(view: View) : ViewHolder(view) {
        override val firstColumn: TextView = view.findViewById(R.id.footerFirstColumn)
        override val clientFirstColumn: TextView = view.findViewById(R.id.footerClientFirstColumn)
        override val clientVisited: TextView = view.findViewById(R.id.footerClientVisited)
        override val clientUnvisited: TextView = view.findViewById(R.id.footerClientUnvisited)
        override val clientVisits: TextView = view.findViewById(R.id.footerClientVisits)
        override val prospectusFirstColumn: TextView = view.findViewById(R.id.footerProspectusFirstColumn)
        override val prospectusVisited: TextView = view.findViewById(R.id.footerProspectusVisited)
        override val prospectusUnvisited: TextView = view.findViewById(R.id.footerProspectusUnvisited)
        override val prospectusVisits: TextView = view.findViewById(R.id.footerProspectusVisits)
    }
}
