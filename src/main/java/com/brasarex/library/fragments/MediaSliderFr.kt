/*
 * Shows a list of documents in a dialog as a cyclic, auto-scrolling pager with one indicator dot
 * per document. newInstance packs the list into the arguments. onAttach picks the listener, and
 * onCreate reads the tint colour and the list back. onViewCreated then builds the dots, the pager
 * and the icon tint, in that order. Each page change sets currentIndex, which drives the dots, the
 * play button and the tap handlers. Taps either play a video or hand the image paths to the
 * listener, and pause and resume switch the pager's auto-scroll.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.AutoScrollingViewPager
import com.brasarex.library.view.adapters.CyclicPagerAdapter

class MediaSliderFr : DialogFragment(), CyclicPagerAdapter.CyclicPagerAdapterListener {
    private lateinit var myActivity: MyActivity
    /**
     * Index into documents, not a pager position; selectPage and both tap handlers read it, so it
     * must stay in 0 until documents.size.
     */
    private var currentIndex = 0
    /**
     * ARGB colour used to tint the dots and the play button; set once in onCreate before any view
     * exists.
     */
    private var mainColor = 0
    /**
     * One ImageView per document, in document order; selectDot indexes it by document position, so
     * addDots must run before the first selectPage.
     */
    private val dotsImage = arrayListOf<ImageView>()

    private lateinit var documents: MutableList<BrasaRexDocument>
    private lateinit var xmlSkin: XMLSkin

    private lateinit var listener: MediaSliderFrListener

    interface MediaSliderFrListener {
        fun startPhotoGalleryActivity(galleryFileUrls: List<String>, urlDocument: String, layoutStyleBorder: String)
        fun getFieldFormat(fieldCode: String, defaultValue: String): String
    }

    companion object {
        private const val LOG_TAG = "MediaSliderFr"
        private const val INTENT_EXTRA_DOCUMENTS = "intentExtraDocuments"

        /**
         * The list goes into the arguments Bundle as a Serializable, so it is restored from there
         * when the fragment is recreated.
         */
        fun newInstance(documents: List<BrasaRexDocument>): MediaSliderFr {
            val fragment = MediaSliderFr()
            val args = Bundle()
            // The documents are copied into an ArrayList, so any List type can be passed.
            args.putSerializable(INTENT_EXTRA_DOCUMENTS, ArrayList(documents))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails with ClassCastException if the host activity is not a MyActivity; onCreate and
        // every styling helper depend on myActivity.
        myActivity = context as MyActivity

        // A parent fragment takes priority: when one exists, the activity is never checked, even
        // if it implements the listener.
        if (parentFragment != null) {
            if (parentFragment !is MediaSliderFrListener) {
                throw ClassCastException("${parentFragment!!.javaClass} must implement ${MediaSliderFrListener::class.java}")
            } else
                listener = parentFragment as MediaSliderFrListener
        } else {
            if (context !is MediaSliderFrListener)
                throw ClassCastException("${context.javaClass} must implement ${MediaSliderFrListener::class.java}")
            else
                listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        xmlSkin = myActivity.getXmlSkin()
        // A blank skin colour falls back to the product colour resource; otherwise the skin's RGBA
        // string is converted.
        mainColor = if (xmlSkin.getModuleProfileColor().isBlank())
            ContextCompat.getColor(myActivity, R.color.product_main_color)
        else
            myActivity.rgbaToColor(xmlSkin.getModuleProfileColor())

        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        documents = arguments!!.getSerializable(INTENT_EXTRA_DOCUMENTS) as MutableList<BrasaRexDocument>
        // An empty list gets one BrasaRexDocument(1), so index 0 always exists for the dots, the
        // pager and the tap handlers.
        if (documents.isEmpty()) documents.add(BrasaRexDocument(1))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = Dialog(activity!!)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layout = activity!!.layoutInflater.inflate(R.layout.media_slider_fr, null, false)

        // Alpha 20 of 255 gives a faint grey window background behind the popup.
        val backgroundColor = ColorDrawable(Color.GRAY)
        backgroundColor.alpha = 20
        dialog.window!!.setBackgroundDrawable(backgroundColor)
        dialog.window!!.setContentView(layout)

        val windowParams = dialog.window!!.attributes
        // Width and height come from dimension resources, and the popup is centred and closes on
        // an outside touch.
        windowParams.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        windowParams.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        windowParams.gravity = Gravity.CENTER
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.media_slider_fr, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addDots()
        initViewPagerGallery()
        setXmlStyles()
    }

    override fun onPause() {
        super.onPause()

        // Auto-scroll stops while the fragment is paused and restarts in onResume.
        var gallery = view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager)
        if(gallery != null)
            gallery!!.pauseAutoScroll()
    }

    override fun onResume() {
        super.onResume()

        var gallery = view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager)
        if(gallery != null)
            gallery!!.resumeAutoScroll()
    }


    override fun onDestroyView() {
        // The adapter is detached and the pager is emptied and disabled before the view is
        // released.
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).adapter = null
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).removeAllViews()
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).isEnabled = false

        super.onDestroyView()
    }

    private fun addDots() {
        for (i in 0 until documents.size) {
            val dot = ImageView(myActivity)
            // The first dot starts active, matching currentIndex = 0 before any page is selected.
            if (i==0) {
                dot.setImageDrawable(activeDotStyled())
            } else {
                dot.setImageDrawable(inactiveDotStyled())
            }

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // 15 px right margin between dots.
            params.setMargins(0, 0, 15, 0)

            view!!.findViewById<LinearLayout>(R.id.dotsLayout).addView(dot, params)
            dotsImage.add(dot)
        }

        // With fewer than two documents, including the placeholder case, the dots are hidden.
        if (documents.size < 2)
            view!!.findViewById<LinearLayout>(R.id.dotsLayout).visibility = View.GONE
        else
            view!!.findViewById<LinearLayout>(R.id.dotsLayout).visibility = View.VISIBLE
    }

    private fun initViewPagerGallery() {
        // finishAdding is called before the adapter is attached to the pager.
        var cyclicPagerAdapter = CyclicPagerAdapter(this, myActivity, documents).apply {
            finishAdding()
        }

        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).setPageTransformer(false, FadePageTransformer())
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).adapter = cyclicPagerAdapter
        // The pager starts at the adapter's start index rather than 0, and later positions are
        // turned back into document indexes through getRealPagePosition.
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).setCurrentItem(cyclicPagerAdapter.getStartIndex(), false)
        // Auto-scroll is enabled only when there is more than one document.
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).setAutoScrollEnabled(documents.size>1)

        //Listener
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Holds a pager position, not a document index, because stopVideo is given pager
            // positions.
            private var oldPosition: Int = cyclicPagerAdapter.getStartIndex()

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The pager position is mapped to a document index before the dots and play button
                // are updated.
                currentIndex = cyclicPagerAdapter.getRealPagePosition(position)
                selectPage()

                // The video on the page being left is stopped, then the new position is stored for
                // the next change.
                view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).stopVideo(oldPosition)
                oldPosition = position
            }
        })

        // Sets the dots and play button for the first document, since no onPageSelected fires for
        // the initial page.
        selectPage()

        //Gestures
        val gestureDetector = GestureDetector(myActivity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                doubleTapEvent(documents[currentIndex])
                return false
            }

            // Called only once the double-tap timeout has passed, so a double tap does not also
            // trigger the single-tap action.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                singleTapEvent(documents[currentIndex])
                return false
            }
        })
        // Every touch on the pager is fed to the gesture detector, and its result is returned as
        // this listener's result.
        view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })
    }

    private fun selectPage() {
        selectDot(currentIndex)
        // The play button is shown only for video documents.
        if(documents[currentIndex].isVideo()) {
            view!!.findViewById<ImageView>(R.id.playVideoButton).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.playVideoButton).visibility = View.GONE
        }
    }

    private fun selectDot(idx: Int) {
        // Loops over documents.size and indexes dotsImage, relying on both having the same length
        // from addDots.
        for (i in 0 until documents.size) {
            if (i == idx) {
                dotsImage[i].setImageDrawable(activeDotStyled())
            } else {
                dotsImage[i].setImageDrawable(inactiveDotStyled())
            }
        }
    }

    private fun doubleTapEvent(brasaRexDocument: BrasaRexDocument) {
        LogCp.d(LOG_TAG, "Double tap on left image")
        // A double tap acts only on videos; images ignore it.
        if (brasaRexDocument.isVideo())
            brasaRexDocument.openCheckingAvailable(myActivity)
    }

    fun singleTapEvent(brasaRexDocument: BrasaRexDocument) {
        Log.d(LOG_TAG, "Single tap on left image")
        if (brasaRexDocument.isVideo()) {
            // A single tap on a video starts playback, with the play button passed in; any other
            // document opens the image gallery.
            view!!.findViewById<AutoScrollingViewPager>(R.id.galleryViewPager).startVideo(view!!.findViewById<ImageView>(R.id.playVideoButton))
        } else
            showLeftImagesGallery(documents[currentIndex])
    }

    private fun showLeftImagesGallery(currentImage: BrasaRexDocument) {
        val galleryUrls = ArrayList<String>()
        // Collects only image documents with a non-blank path, in list order, so the gallery skips
        // videos and empty entries.
        for (i in documents.indices) {
            if (documents[i].isImage() && documents[i].getPath().isNotBlank())
                galleryUrls.add(documents[i].getPath())
        }

        // Nothing is started when no image path qualifies; the current document's path is passed
        // so the gallery can open on it.
        if (galleryUrls.isNotEmpty())
            listener.startPhotoGalleryActivity(
                    galleryFileUrls = galleryUrls,
                    urlDocument = currentImage.getPath(),
                    layoutStyleBorder = "none"
            )
    }

    //region ICONS STYLE
    private fun inactiveDotStyled(): Drawable {
        var iconDrawable = ContextCompat.getDrawable(myActivity, R.drawable.ic_selector_inactive)!!
        // mutate() gives this drawable its own state, so tinting it does not recolour other
        // drawables loaded from the same resource.
        myActivity.paintIcon(iconDrawable.mutate(), mainColor)
        return iconDrawable
    }

    private fun activeDotStyled(): Drawable {
        var iconDrawable = ContextCompat.getDrawable(myActivity, R.drawable.ic_selector_active)!!
        myActivity.paintIcon(iconDrawable.mutate(), mainColor)
        return iconDrawable
    }

    private fun setXmlStyles() {
        // Tints the play button's existing drawable in place, without mutate().
        myActivity.paintIcon(view!!.findViewById<ImageView>(R.id.playVideoButton).drawable, mainColor)
    }
    //endregion

    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        // Implements the CyclicPagerAdapter callback by passing it on to this fragment's own
        // listener.
        return listener.getFieldFormat(fieldCode, defaultValue)
    }

    // Classes

    private inner class FadePageTransformer : ViewPager.PageTransformer {
        /**
         * Pages at or beyond one page width are made invisible. Between them, the page is shifted
         * by -position × width to cancel its slide and faded by its distance from the centre. For
         * example, position 0.5 on a 400 px page gives translationX -200 and alpha 0.5; position 0
         * gives translationX 0 and alpha 1.
         */
        override fun transformPage(view: View, position: Float) {
            if (position <= -1.0f || position >= 1.0f) {
                view.translationX = view.width * position
                view.alpha = 0.0f
            } else if (position == 0.0f) {
                view.translationX = view.width * position
                view.alpha = 1.0f
            } else {
                view.translationX = view.width * -position
                view.alpha = 1.0f - Math.abs(position)
            }
        }
    }
}
