/*
 * RecyclerView adapter that shows a table of client, prospect and total figures, with one extra
 * layout for rows whose rowType is 1. getItemViewType passes rowType to onCreateViewHolder, which
 * picks the row or footer layout and holder. It applies skin styling and configured column
 * visibility once, when each holder is created. onBindViewHolder then fills in the title and the
 * three rounded numbers, and shades non-footer rows in alternating colours.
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
import com.brasarex.library.model.CommDataClientRow
import com.brasarex.library.model.CommercialDataConfigurations
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils

class CommDataClientAdapter(private val myActivity: MyActivity, private val xmlSkin: XMLSkin, private val commercialDataConfigurations: CommercialDataConfigurations,private val listElements: List<CommDataClientRow>) : RecyclerView.Adapter<CommDataClientAdapter.ViewHolder>() {
    private val LOG_TAG: String = "CommDataClientAdapter"

    private val backgroundColor1 = ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_1)
    /**
     * Declared var because init swaps it for the skin's profile colour with an alpha factor of 0.1
     * when the skin defines one.
     */
    private var backgroundColor2 = ContextCompat.getColor(myActivity, R.color.sales_data_row_bg_color_2)

    init {
        if (xmlSkin.moduleProfileColor.isNotEmpty()) {
            backgroundColor2 =
                AppUtils.getColorWithAlphaFactor(xmlSkin.moduleProfileColor, 0.1f)
        }
    }

    /**
     * Returning rowType as the view type lets RecyclerView reuse holders only between rows of the
     * same type, so a footer holder is only ever bound to a footer row.
     */
    override fun getItemViewType(position: Int): Int {
        return listElements[position].rowType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        when (viewType) {
            // 1 is the footer row type
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.comm_data_client_footer_row, parent, false)
                viewHolder = FooterViewHolder(view)
                setStyleFromXmlSkinFooter(viewHolder)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.comm_data_client_row, parent, false)
                viewHolder = ViewHolder(view)
                setStyleFromXmlSkinDefault(viewHolder)
            }
        }
        // Visibility depends only on configuration, not on the row, so it is set once here and
        // kept when the holder is recycled.
        setVisibilitiesFromConfig(viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val row: CommDataClientRow = listElements[position]

        when (row.rowType) {
            1 -> {
                var footerViewHolder = viewHolder as FooterViewHolder
            }
            else -> {
                // Even positions get backgroundColor1 and odd ones backgroundColor2, so positions
                // 0, 1, 2 are shaded colour 1, colour 2, colour 1.
                if (position % 2 == 0)
                    viewHolder.itemView.setBackgroundColor(backgroundColor1)
                else
                    viewHolder.itemView.setBackgroundColor(backgroundColor2)
            }
        }

        viewHolder.title.text = commDataClientRowTitle(row.title)

        // A title containing "%" marks a percentage row, so each number gets a "%" suffix. For
        // example, a title "Share %" shows the rounded string from toStringNumberRounded followed
        // by "%".
        val stringHasPercentage = if (row.title.contains("%")) "%" else ""
        viewHolder.clients.setText(AppUtils.toStringNumberRounded(myActivity, row.numClients) + stringHasPercentage)
        viewHolder.prospectus.setText(AppUtils.toStringNumberRounded(myActivity, row.numProspectus) + stringHasPercentage)
        viewHolder.total.setText(AppUtils.toStringNumberRounded(myActivity, row.total) + stringHasPercentage)
    }

    /**
     * Only the exact keys "direct" and "indirect" are swapped for localized strings. Any other
     * title is shown unchanged.
     */
    private fun commDataClientRowTitle(strTitle: String): String {
        return when (strTitle) {
            "direct" -> myActivity.resources.getString(R.string.direct)

            "indirect" -> myActivity.resources.getString(R.string.indirect)

            else -> strTitle
        }
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Each column is hidden with GONE when the configuration reports its field as hidden for
     * "hiddenView". GONE removes the column from layout instead of leaving a blank space.
     */
    private fun setVisibilitiesFromConfig(holder: ViewHolder) {
        holder.clients.visibility = if (commercialDataConfigurations.isFieldHidden("dashboard_app_clients_clients", "hiddenView")) View.GONE else View.VISIBLE
        holder.prospectus.visibility = if (commercialDataConfigurations.isFieldHidden("dashboard_app_clients_prospectus", "hiddenView")) View.GONE else View.VISIBLE
        holder.total.visibility = if (commercialDataConfigurations.isFieldHidden("dashboard_app_clients_total", "hiddenView")) View.GONE else View.VISIBLE
    }

    private fun setStyleFromXmlSkin(view: ViewHolder) {
        myActivity.setTextViewStyles(view.itemView as ViewGroup, 0)
    }

    /**
     * Footer styling starts from the shared skin styles. It then uses a fixed colour for the
     * total, upper-cases the title and makes all four texts bold.
     */
    private fun setStyleFromXmlSkinFooter(view: FooterViewHolder) {
        setStyleFromXmlSkin(view)
        view.total.setTextColor(ContextCompat.getColor(myActivity, R.color.white_alpha7))
        view.title.isAllCaps = true
        view.title.setTypeface(view.title.typeface, Typeface.BOLD)
        view.clients.setTypeface(view.clients.typeface, Typeface.BOLD)
        view.prospectus.setTypeface(view.prospectus.typeface, Typeface.BOLD)
        view.total.setTypeface(view.total.typeface, Typeface.BOLD)
    }

    /**
     * Regular rows draw the title and total in the profile colour and make them bold. The clients
     * and prospectus columns keep the skin style.
     */
    private fun setStyleFromXmlSkinDefault(view: ViewHolder) {
        setStyleFromXmlSkin(view)
        myActivity.setProfileColor(view.title)
        myActivity.setProfileColor(view.total)

        view.title.setTypeface(view.title.typeface, Typeface.BOLD)
        view.total.setTypeface(view.total.typeface, Typeface.BOLD)
    }

    /**
     * Overrides the four views with the footer layout's IDs. The binding and visibility code can
     * then use the same property names for both layouts.
     */
    class FooterViewHolder(view: View) : ViewHolder(view) {
        override val title = view.findViewById<TextView>(R.id.footerTitle)
        override val clients = view.findViewById<TextView>(R.id.footerClients)
        override val prospectus = view.findViewById<TextView>(R.id.footerProspectus)
        override val total = view.findViewById<TextView>(R.id.footerTotal)
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open val title = view.findViewById<TextView>(R.id.title)
        open val clients = view.findViewById<TextView>(R.id.clients)
        open val prospectus = view.findViewById<TextView>(R.id.prospectus)
        open val total = view.findViewById<TextView>(R.id.total)
    }
}
