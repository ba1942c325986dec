/*
 * Shows a list of BrasaRexDocument media files as rows, each with a name and a medium photo. Both
 * the share button and a row tap are passed to the listener. Each ViewHolder looks up its views
 * and styles them once when it is created. When the skin defines a module profile color, that
 * color tints the row background, the name text and the swipe button area. onBindViewHolder only
 * sets the per-item data and the click handlers for its position.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class BookChapterMediaFilesAdapter(
    private val myActivity: MyActivity,
    private val fragment: Fragment,
    private val xmlSkin: XMLSkin,
    private val listener: BookChapterMediaFilesAdapterListener,
    private var mediaFiles: List<BrasaRexDocument>
): RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    interface BookChapterMediaFilesAdapterListener {
        fun showMediaFile(mediaFile: BrasaRexDocument)
        fun shareMediaFile(mediaFile: BrasaRexDocument)
    }

    /**
     * The child views are cached once per inflated row, so binding avoids repeated lookups.
     */
    inner class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var name: TextView
        var mediaFileImageView: ImageView
        var swipeLayout: SwipeLayout
        var rowLayout: ViewGroup
        var share: ImageButton

        init {
            mediaFileImageView = v.findViewById(R.id.image)
            name = v.findViewById(R.id.name)
            swipeLayout = v.findViewById(R.id.swipeLayout)
            rowLayout = v.findViewById(R.id.rowLayout)
            share = v.findViewById(R.id.share)
            setStyleFromXmlSkin(this)
        }

        /**
         * Runs once per holder. The colors come only from the skin, not from any media file, so
         * recycled rows keep them.
         */
        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            val v = viewHolder.itemView

            myActivity.setTextViewStyles(v as ViewGroup, false)

            // Tint the row with the module profile color when the skin defines one
            if(xmlSkin.moduleProfileColor.isNotBlank()) {
                // The background passes an alpha factor of 0.5 to getColorWithAlphaFactor. The
                // name and the swipe button area use the plain profile color from getColor.
                viewHolder.rowLayout.setBackgroundColor(AppUtils.getColorWithAlphaFactor(xmlSkin.moduleProfileColor, 0.5f))
                viewHolder.name.setTextColor(AppUtils.getColor(xmlSkin.moduleProfileColor))
                // This view is not cached in the holder and its result is used directly. The row
                // layout must therefore contain swipeButtonLayout whenever a profile color is set.
                viewHolder.itemView.findViewById<View>(R.id.swipeButtonLayout)
                    .setBackgroundColor(AppUtils.getColor(xmlSkin.moduleProfileColor))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.book_chapter_media_row, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        val holder = viewHolder as ViewHolder
        val mediaFile = mediaFiles[position]

        holder.name.text = mediaFile.name

        // The image load follows the fragment's lifecycle and falls back to no_photo if it fails.
        GlideApp.with(fragment)
            .load(myActivity.getPhotoMedium(mediaFile.photo))
            .error(R.drawable.no_photo)
            .into(holder.mediaFileImageView)

        // The click handlers are replaced on every bind, so each captures the media file currently
        // at this position.
        holder.share.setOnClickListener {
            listener.shareMediaFile(mediaFile)
        }

        holder.rowLayout.setOnClickListener {
            listener.showMediaFile(mediaFile)
        }
    }

    override fun getItemCount(): Int {
        return mediaFiles.size
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return 0
    }
}
