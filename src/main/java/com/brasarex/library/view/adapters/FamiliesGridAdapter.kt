/*
 * Shows a grid of families in a RecyclerView, each cell with a name and an image loaded through
 * Glide, and reports taps to a listener. The display value passed in is returned as the view type
 * for every position, so that one value picks both the inflated layout and the styling applied in
 * the view holder. The listener supplies a fixed cell height and receives the tapped position and
 * family.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Family
import com.brasarex.library.utils.GlideApp

class FamiliesGridAdapter(private val myActivity: MyActivity,
                          private val fragment: Fragment,
                          private val listener: FamiliesGridAdapterListener,
                          private var families: List<Family>,
                          private var display: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return families.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View

        // Display mode 4 uses the 3x2 grid item layout
        if (viewType != 4) {
            // Every display value other than 4 falls back to the standard grid item layout.
            v = LayoutInflater.from(parent.context).inflate(R.layout.families_grid_item, parent, false)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.families_grid_item_3x2, parent, false)
        }

        // Overrides the inflated height so every cell takes the listener's height, whatever the
        // layout declares.
        v.layoutParams.height = listener.height

        return ViewHolder(v)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = vh as ViewHolder
        val family = families[position]
        viewHolder.name.text = family.name
        // If the image path fails to load, the no_photo drawable is shown instead.
        GlideApp.with(fragment)
            .load(myActivity.getImagePath(family.file))
            .error(R.drawable.no_photo)
            .into(viewHolder.image)

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The position is captured when the row is bound and stays that value until the
                // row is bound again.
                listener.clickOnFamily(position, family)
            }
        })
    }


    /**
     * Returns the same display value for every position, so all rows share one view type and one
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return display
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var image: ImageView = v.findViewById(R.id.familyImage)
        var name: TextView = v.findViewById(R.id.familyName)

        init {
            // Styling runs once when the holder is created, not on each bind, so it uses display
            // as it is at creation.
            setStyleFromXmlSkin(this)
        }

        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            myActivity.setTextViewStyles(viewHolder.itemView as ViewGroup, display == 4)
            // Mode 4 keeps its own text colours, and the other modes apply the profile colour to
            // the name.
            if (display != 4) {
                myActivity.setProfileColor(viewHolder.name)
            }
        }
    }

    interface FamiliesGridAdapterListener {
        val height: Int

        fun clickOnFamily(position: Int, family: Family)
    }
}
