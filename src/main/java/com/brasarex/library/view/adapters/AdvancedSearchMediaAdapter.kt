/*
 * Lists BrasaRexDocument media files in a RecyclerView. Each row shows a thumbnail, name, update
 * date, size and type, along with share, view and download buttons. Each holder is styled once
 * when it is created, using the activity's text styles and the listener's setActionIconStyle for
 * the three buttons. On bind, the share and download buttons are shown or hidden from the file's
 * flags. Clicks are passed to the listener's matching action, and a tap on the row itself counts
 * as view. Swiping is switched off on every row.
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

class AdvancedSearchMediaAdapter(private val myActivity: MyActivity, fragment: Fragment, private val xmlSkin: XMLSkin, private val listener: AdvancedSearchMediaAdapterListener, private var mediaFiles: List<BrasaRexDocument>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * Stored as nullable but always set from the non-null constructor argument in init, which is
     * what lets onBindViewHolder use "!!" on it.
     */
    private var fragment: Fragment? = null

    /**
     * The first three methods handle user actions on a row. setActionIconStyle is called by each
     * new holder, once for each of its three buttons.
     */
    interface AdvancedSearchMediaAdapterListener {
        fun downloadMediaFileEvent(mediaFile: BrasaRexDocument)
        fun shareMediaFile(mediaFile: BrasaRexDocument)
        fun showMediaFile(mediaFile: BrasaRexDocument)

        fun setActionIconStyle(imageButton: ImageButton)
    }

    init {
        this.fragment = fragment
    }

    /**
     * This is an inner class so that its init can reach myActivity and listener for styling.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var swipeLayout: SwipeLayout
        var rowLayout: ViewGroup

        var mediaFileImageView: ImageView

        var name: TextView
        var date: TextView
        var size: TextView
        var type: TextView

        var share: ImageButton
        var view: ImageButton
        var download: ImageButton

        init {
            swipeLayout = v.findViewById(R.id.swipeLayout)
            rowLayout = v.findViewById(R.id.rowLayout)
            mediaFileImageView = v.findViewById(R.id.image)

            name = v.findViewById(R.id.name)
            date = v.findViewById(R.id.date)
            size = v.findViewById(R.id.size)
            type = v.findViewById(R.id.type)

            share = v.findViewById(R.id.share)
            view = v.findViewById(R.id.view)
            download = v.findViewById(R.id.download)

            // Must come after all the field assignments above, since the styling reads itemView
            // and the three button fields.
            setStyleFromXmlSkin(this)
        }

        private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
            myActivity.setTextViewStyles(viewHolder.itemView as ViewGroup, false)

            listener.setActionIconStyle(viewHolder.share)
            listener.setActionIconStyle(viewHolder.view)
            listener.setActionIconStyle(viewHolder.download)
        }
    }

    // Create new views. This is invoked by the layout manager.
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Inflate the layout, initialize the View Holder
        val v: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.advanced_search_media_row, viewGroup, false)
        return ViewHolder(v)
    }

    // Replace the contents of a view. This is invoked by the layout manager.
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        // This cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val viewItem = viewHolder as ViewHolder

        val mediaFile = mediaFiles[i]

        // Set again on every bind, so swiping stays off whatever state a recycled holder had
        // before.
        viewItem.swipeLayout.isSwipeEnabled = false

        viewItem.name.text = mediaFile.name

        // An updatedAt of 0 is treated as having no date and is shown as "-".
        if (mediaFile.updatedAt != 0L) {
            viewItem.date.text = AppUtils.timestampToStringDate(mediaFile.updatedAt)
        } else {
            viewItem.date.text = "-"
        }

        // The formatted number and the mega_bytes string are joined with no separator added here.
        viewItem.size.text = AppUtils.toStringNumber(myActivity, mediaFile.size) + myActivity.getString(R.string.mega_bytes)

        var mediaFileTypeString = mediaFile.getTypeString(myActivity)
        // isBlank catches both empty and whitespace-only type strings, and both are shown as "-".
        if (mediaFileTypeString.isBlank()) {
            mediaFileTypeString = "-"
        }

        viewItem.type.text = mediaFileTypeString

        // Glide loads through the fragment, so the request follows that fragment's lifecycle. If
        // loading fails, no_photo is shown instead.
        GlideApp.with(fragment!!)
                .load(myActivity.getPhotoMedium(mediaFile.photo))
                .error(R.drawable.no_photo)
                .into(viewItem.mediaFileImageView)

        // Visibility is set in both branches because holders are recycled. Without the else
        // branch, a button shown for an earlier file could stay visible on a row that should hide
        // it.
        if (mediaFile.isShare) {
            viewItem.share.visibility = View.VISIBLE

            viewItem.share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.shareMediaFile(mediaFile)
                }
            })

        } else {
            viewItem.share.visibility = View.GONE
        }

        // The view button and the row tap below both call showMediaFile, so either one opens the
        // file.
        viewItem.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.showMediaFile(mediaFile)
            }
        })

        // row click event
        viewItem.rowLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                listener.showMediaFile(mediaFile)
            }
        })

        // The download button follows the same show-or-hide rule as share. Its listener is only
        // attached when the button is visible.
        if (mediaFile.isDownloadable) {
            viewItem.download.visibility = View.VISIBLE

            viewItem.download.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.downloadMediaFileEvent(mediaFile)
                }
            })
        } else {
            viewItem.download.visibility = View.GONE
        }
    }

    /**
     * Returns 0 for every position, so all rows give the same value here.
     */
    override fun getSwipeLayoutResourceId(i: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return mediaFiles.size
    }
}
