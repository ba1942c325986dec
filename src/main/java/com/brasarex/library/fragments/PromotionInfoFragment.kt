/*
 * Shows one promotion in a centered dialog with its name, description, date range and image, and
 * opens a full-screen gallery when the image is tapped. newInstance stores the XMLSkin and
 * Promotion in the arguments, and onCreate reads them back, so instances must be built through the
 * factory. onAttach requires the host to be a MyActivity and requires the parent fragment, or the
 * activity when there is no parent, to implement the listener interface. onViewCreated fills the
 * views and embeds a PhotoSliderFr child, whose clickOnImage callback starts the gallery activity.
 * Both image routines use a locally stored copy when one exists and fall back to the remote path
 * otherwise.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brasarex.library.R
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Promotion
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp

/**
 * Fragment to show the promotion information.
 */
class PromotionInfoFragment : DialogFragment(), PhotoSliderFr.PhotoSliderFrListener {

    // host changes listener
    private var listener: PromotionInfoFragmentListener? = null

    // callback methods to the host
    interface PromotionInfoFragmentListener

    // Data
    private lateinit var xmlSkin: XMLSkin
    private lateinit var promotion: Promotion

    // Utils
    private lateinit var myActivity: MyActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This cast runs before the listener checks, so any host activity that is not a MyActivity
        // throws ClassCastException even when a parent fragment supplies the listener.
        this.myActivity = context as MyActivity

        // check if the parent fragment implements this listener
        if (parentFragment != null) {
            // A parent fragment takes precedence, and the activity is not checked at all when this
            // fragment is nested.
            if (parentFragment !is PromotionInfoFragmentListener) {
                val errorMessage = parentFragment!!::class.java.toString() + " must implement " + PromotionInfoFragmentListener::class.java.toString()
                throw ClassCastException(errorMessage)
            }
            listener = parentFragment as PromotionInfoFragmentListener
        } else {    // check if the activity implements this listener
            if (context !is PromotionInfoFragmentListener) {
                val errorMessage = context::class.java.toString() + " must implement " + PromotionInfoFragmentListener::class.java.toString()
                throw ClassCastException(errorMessage)
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // retrieve input data
        this.xmlSkin = arguments!!.getSerializable(INTENT_EXTRA_XMLSKIN) as XMLSkin
        // Both keys must match the ones newInstance writes, and arguments!! throws if the fragment
        // was created without the factory.
        this.promotion = arguments!!.getSerializable(INTENT_EXTRA_PROMOTION) as Promotion
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        // The title feature is removed before any content is set, because requestWindowFeature
        // must be called before setContentView.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // onCreateView inflates this same layout again, and only that second inflation is reached
        // through requireView() and filled in onViewCreated.
        val fragmentLayout = myActivity.layoutInflater.inflate(R.layout.promotion_info_fragment, null, false)
        dialog.window!!.setContentView(fragmentLayout)

        val layoutParams = dialog.window!!.attributes
        // Only the height and gravity are changed, so the width keeps the dialog window's default.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER

        // A tap outside the dialog cancels it, in the same way as the close button.
        dialog.setCanceledOnTouchOutside(true)

        // Keep the keyboard hidden
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.promotion_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize the components of the fragment
        initGallery()

        // Promotion name
        requireView().findViewById<TextView>(R.id.promotionName).text = this.promotion.name

        // Promotion description
        requireView().findViewById<TextView>(R.id.promotionDescription).text = this.promotion.description
        // GONE rather than INVISIBLE frees the space when the description is empty or only
        // whitespace.
        requireView().findViewById<TextView>(R.id.promotionDescription).visibility = if (this.promotion.description.isNotBlank()) View.VISIBLE else View.GONE

        // Promotion date range
        if (promotion.activationAt != 0L && promotion.expirationAt != 0L) {
            // The date range is shown only when both timestamps are nonzero, so a zero in either
            // one hides the whole line instead of printing a partial range.
            requireView().findViewById<TextView>(R.id.promotionDate).text = getString(R.string.promotion_date, AppUtils.timestampToStringDate(promotion.activationAt), AppUtils.timestampToStringDate(promotion.expirationAt))
            requireView().findViewById<TextView>(R.id.promotionDate).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.promotionDate).visibility = View.GONE
        }

        // Hide gallery if not needed
        requireView().findViewById<FrameLayout>(R.id.promoGallery).visibility = if (this.promotion.file.isNotBlank()) View.VISIBLE else View.GONE

        // Close button
        requireView().findViewById<ImageButton>(R.id.promotionInfoCloseButton).setOnClickListener {
            dismiss()
        }

        // The styles are applied last, so they reach every TextView that was set above.
        setXmlSkinStyles()
    }

    /**
     * The slider gets a one-item list. By default it holds the remote path with flag 2; if the
     * image path for "b_" plus the file name exists, it holds the bare file name with flag 1
     * instead. For file "a.jpg", the code checks getImagePath("b_a.jpg").
     */
    private fun initGallery() {
        if (this.promotion.file.isNotBlank()) {
            var galleryImages = arrayListOf(AppUtils.getFileRemotePath(activity, promotion.fileId, this.promotion.file))
            var errorTypeLocalRemote = 2

            // use the local image when it has already been downloaded
            if (AppUtils.fileExists(myActivity.getImagePath("b_" + this.promotion.file))) {
                galleryImages = arrayListOf(this.promotion.file)
                errorTypeLocalRemote = 1
            }

            // replace, rather than add, keeps a second slider from stacking in promoGallery if
            // this runs again, and the class name serves as the tag.
            val ft = childFragmentManager.beginTransaction()
            val fr =  PhotoSliderFr.newInstance(xmlSkin, galleryImages, "", errorTypeLocalRemote)
            ft.replace(R.id.promoGallery, fr, fr.javaClass.toString())
            ft.commit()
        }
    }

    /**
     * The local-or-remote choice matches initGallery, but the images are put in an array for the
     * intent extra.
     */
    private fun openGallery(initialPhoto: String) {
        if (this.promotion.file.isNotBlank()) {
            var galleryImages = arrayOf(AppUtils.getFileRemotePath(activity, promotion.fileId, this.promotion.file))
            var errorTypeLocalRemote = 2

            // use the local image when it has already been downloaded
            if (AppUtils.fileExists(myActivity.getImagePath("b_" + this.promotion.file))) {
                galleryImages = arrayOf(this.promotion.file)
                errorTypeLocalRemote = 1
            }

            // The target is resolved only by this implicit action string built from the package
            // name, so some activity must declare a matching intent filter or startActivity
            // throws.
            val photoGalleryIntent = Intent(GlobalState.getPackageNameString() + ".POPUP_PHOTO_GALLERY_ACTION")
            photoGalleryIntent.putExtra("imatgeActual", initialPhoto)
            photoGalleryIntent.putExtra("imatges", galleryImages)
            photoGalleryIntent.putExtra("typeLocalRemote", errorTypeLocalRemote)
            startActivity(photoGalleryIntent)
        }
    }

    /**
     * PhotoSliderFr calls this when an image is tapped, passing the string of the photo that
     * should open first.
     */
    override fun clickOnImage(photoString: String) {
        openGallery(photoString)
    }

    // apply the styles that are defined in the xmlSkin to the view
    private fun setXmlSkinStyles() {
        // This runs from onViewCreated, so view is non-null at that point; the cyan color is
        // passed to setTextViewStyles as a color argument.
        myActivity.setTextViewStyles(view as ViewGroup, myActivity.resources.getColor(R.color.strong_cyan))
    }

    companion object {
        private const val LOG_TAG = "PromotionInfoFragment"

        // Bundle keys
        private const val INTENT_EXTRA_XMLSKIN = "xmlSkin"
        private const val INTENT_EXTRA_PROMOTION = "promotion"

        // factory method
        fun newInstance(xmlSkin: XMLSkin, promotion: Promotion):PromotionInfoFragment {
            // The factory is the only place that fills the argument keys onCreate depends on.
            val frag = PromotionInfoFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_XMLSKIN, xmlSkin)
            args.putSerializable(INTENT_EXTRA_PROMOTION, promotion)
            frag.arguments = args
            return frag
        }
    }
}
