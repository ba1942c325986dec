/*
 * Shows one chapter's media files or documents in a vertical list inside a dialog fragment.
 * newInstance stores the skin and the list type in the arguments. onAttach finds the listener that
 * supplies the lists, and onCreate copies the matching list into mediaFiles. onCreateView builds
 * the RecyclerView, whose adapter receives that same list. Item actions come back through
 * showMediaFile and shareMediaFile, and update swaps the list contents in place.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.DividerItemDecoration
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.BookChapterMediaFilesAdapter

class BookChapterMediaFr : DialogFragment(), BookChapterMediaFilesAdapter.BookChapterMediaFilesAdapterListener {

    private lateinit var xmlSkin: XMLSkin
    private var type: Int = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BookChapterMediaFilesAdapter
    /**
     * Created in onAttach and filled in onCreate. This instance is handed to the adapter, so
     * update changes its contents rather than assigning a new list.
     */
    private lateinit var mediaFiles: MutableList<BrasaRexDocument>
    private var listener: BookChapterMediaFrListener? = null
    private lateinit var myActivity: MyActivity

    interface BookChapterMediaFrListener {
        val chapterMedia: List<BrasaRexDocument?>
        val chapterDocuments: List<BrasaRexDocument?>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        
        // A nested fragment takes its lists from the parent fragment; otherwise the host activity
        // supplies them. Whichever is chosen must implement BookChapterMediaFrListener, or
        // attaching throws ClassCastException.
        listener = if (parentFragment != null) {
            if (parentFragment !is BookChapterMediaFrListener) {
                throw ClassCastException("${parentFragment!!.javaClass} must implement ${BookChapterMediaFrListener::class.java}")
            }
            parentFragment as BookChapterMediaFrListener?
        } else {
            if (context !is BookChapterMediaFrListener) {
                throw ClassCastException("${context.javaClass} must implement ${BookChapterMediaFrListener::class.java}")
            }
            context
        }
        // A fresh list on every attach, so each attach starts empty until onCreate fills it.
        mediaFiles = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments must have been set by newInstance; without them this throws.
        val arguments = arguments!!
        xmlSkin = arguments.getSerializable("xmlSkin") as XMLSkin
        type = arguments.getInt(INTENT_EXTRA_TYPE)
        // Any failure while reading the listener's list, such as a null listener, is only logged
        // as a warning, and the list stays as it was.
        try {
            // Only TYPE_MEDIA reads chapterMedia; every other value, including TYPE_DOCUMENTS,
            // reads chapterDocuments.
            if (type == TYPE_MEDIA) {
                this.mediaFiles.addAll(listener!!.chapterMedia as Collection<BrasaRexDocument>)
            } else {
                this.mediaFiles.addAll(listener!!.chapterDocuments as Collection<BrasaRexDocument>)
            }
        } catch (e: Exception) {
            LogCp.w(LOG_TAG, "Controlled exception needed because this fragment is used inside a FragmentStatePagerAdapter and needs to be closed" + "when app is killed by the system")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.book_chapter_media_fr, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)

        initRecyclerView()

        return view
    }

    private fun initRecyclerView() {
        val layoutManager = LockableScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)

        adapter = BookChapterMediaFilesAdapter(
            myActivity,
            this,
            xmlSkin,
            this,
            mediaFiles
        )
        recyclerView.adapter = adapter
    }

    /**
     * Does nothing while the fragment is not added. Otherwise it replaces the items in place and
     * tells the adapter to redraw all rows.
     */
    fun update(mediaFiles: List<BrasaRexDocument>) {
        if (isAdded) {
            this.mediaFiles.clear()
            this.mediaFiles.addAll(mediaFiles)
            adapter.notifyDataSetChanged()
        }
    }

    override fun showMediaFile(mediaFile: BrasaRexDocument) {
        LogCp.d(LOG_TAG, "showMediaFile " + mediaFile.name)
        // An image opens in the photo gallery as a one-item list that starts on that file. Any
        // other file opens through openWithFile with a new ProductPrimary.
        if (mediaFile.isImage) {
            val photos = listOf(mediaFile.file)
            myActivity.openPhotoGallery(photos, mediaFile.file, "none")
        } else {
            mediaFile.openWithFile(myActivity, ProductPrimary())
        }
    }

    /**
     * Sharing is handed entirely to the document's send method.
     */
    override fun shareMediaFile(mediaFile: BrasaRexDocument) {
        LogCp.d(LOG_TAG, "shareMediaFile " + mediaFile.name)
        mediaFile.send(myActivity)
    }

    companion object {
        private const val INTENT_EXTRA_TYPE = "mediaFilesTypeIntentExtra"
        const val TYPE_MEDIA = 0
        const val TYPE_DOCUMENTS = 1
        private const val LOG_TAG = "BookChapterMediaFr"

        /**
         * The skin and type go into the arguments so onCreate can read them again when the
         * fragment is recreated. The type is expected to be TYPE_MEDIA or TYPE_DOCUMENTS.
         */
        fun newInstance(xmlSkin: XMLSkin, type: Int): BookChapterMediaFr {
            val fragment = BookChapterMediaFr()
            val args = Bundle().apply {
                putSerializable("xmlSkin", xmlSkin)
                putInt(INTENT_EXTRA_TYPE, type)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
