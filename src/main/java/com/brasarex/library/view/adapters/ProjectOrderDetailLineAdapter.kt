/*
 * Lists the lines of an order by name. Fonts and the profile color are applied once when a row
 * holder is created, and binding only sets the line's name text.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.OrderLine
import com.brasarex.library.parsersXML.XMLSkin

class ProjectOrderDetailLineAdapter(private val context: MyActivity, private val xmlSkin: XMLSkin,
                                    private val listElements: List<OrderLine>) : RecyclerView.Adapter<ProjectOrderDetailLineAdapter.ViewHolder>() {
    private val LOG_TAG = "ProjectOrderDetailLineAdapter"

    /**
     * Styling is done here rather than in onBindViewHolder, so it runs once per holder and not
     * again each time the holder is recycled.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.project_order_detail_line_row, parent, false)
        val viewHolder = ViewHolder(v)
        setStyleFromXmlSkin(viewHolder)
        return viewHolder
    }

    private fun setStyleFromXmlSkin(view: ViewHolder) {
        context.setProfileFontFamily(view.name, "fonts/sf-ui-display-regular-webfont.ttf")
        context.setProfileFontFamily(view.tagText, "fonts/sf-ui-display-regular-webfont.ttf")
        // Only tagText gets the profile color. The name keeps its layout color.
        context.setProfileColor(view.tagText)
    }

    /**
     * tagText is styled but never given text here, so it shows whatever the layout defines.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = holder.name
        name.text = listElements[position].name
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Looks up the two text views once, when the holder is built.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val tagText: TextView = view.findViewById(R.id.tagText)

    }

}
