/*
 * Shows a centered, title-less dialog with tracking figures for a portfolio: an optional total
 * open count summed over an outbox's recipients, a numbered list of products with their view
 * counts, and a numbered list of documents with their type and view counts. newInstance packs the
 * data into serializable arguments, onCreate reads them back, and onViewCreated fills the inflated
 * layout from them. Every row comes from the same item layout and is styled by the hosting
 * MyActivity with its skin color. onAttach runs first and stores the activity, which
 * onCreateDialog and the row builders then use.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.model.OutboxObject
import com.brasarex.library.model.PortfolioTrackingInfo
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.LogCp

/**
 * Covers the deprecated calls used below: Bundle.getSerializable, View.setBackgroundDrawable, and
 * Resources.getDrawable and getColor.
 */
@Suppress("DEPRECATION")
/**
 * A simple [DialogFragment] subclass.
 * Use the [PortfolioTrackingInfoFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PortfolioTrackingInfoFragment : DialogFragment() {
    /**
     * Set in onAttach by casting the host, so a host that is not a MyActivity fails there with
     * ClassCastException.
     */
    private lateinit var myActivity: MyActivity
    /**
     * Resolved in onAttach, where a parent fragment takes precedence over the activity.
     */
    private var listener: PortfolioTrackingInfoFragmentListener? = null

    private lateinit var portfolioTrackingInfo: PortfolioTrackingInfo

    /**
     * Stays null when no outbox is known, and the open count row is then hidden.
     */
    private var outboxObject: OutboxObject? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        myActivity = activity as MyActivity
        val parentFragment = parentFragment
        // When a parent fragment exists it must implement the listener itself; this throws even if
        // the activity would qualify.
        if (parentFragment != null) {
            if (parentFragment is PortfolioTrackingInfoFragmentListener) {
                listener = parentFragment
            } else {
                throw ClassCastException("${parentFragment.javaClass} must implement ${PortfolioTrackingInfoFragmentListener::class.java}")
            }
        } else {
            // The activity is checked only when the fragment is not nested in another fragment.
            if (myActivity is PortfolioTrackingInfoFragmentListener) {
                listener = myActivity as PortfolioTrackingInfoFragmentListener
            } else {
                throw ClassCastException("${myActivity.javaClass} must implement ${PortfolioTrackingInfoFragmentListener::class.java}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // Without arguments only a log entry is written, so the lateinit field stays unset and
            // the first read in setTrackingServices throws.
            portfolioTrackingInfo = arguments.getSerializable(INTENT_EXTRA_PORTFOLIO_TRACKING_INFO) as PortfolioTrackingInfo
            // The non-null cast makes a missing entry throw rather than leave null; newInstance
            // always stores one under this same literal key.
            outboxObject = arguments.getSerializable("outboxObject") as OutboxObject
        } else {
            LogCp.e(LOG_TAG, "Entering without arguments")
        }
    }

    /**
     * attachToRoot is false because the dialog, not the container, takes ownership of the inflated
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.portfolio_tracking_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set close button
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {  dismiss()  }

        // set numOpened
        outboxObject?.let { outboxObject ->
            var numOpened = 0
            // Totals the opens over all recipients, e.g. recipients with 2, 0 and 3 opens give 5.
            for (trackingRecipientInfo in outboxObject.recipients) {
                numOpened += trackingRecipientInfo.numOpened
            }
            // Appends a space and the total to the label text from the layout, so the label is
            // followed by " 5"; a freshly inflated view starts from the layout text again.
            requireView().findViewById<TextView>(R.id.numOpened).text = requireView().findViewById<TextView>(R.id.numOpened).text.toString() + " " + numOpened
            requireView().findViewById<TextView>(R.id.numOpened).visibility = View.VISIBLE
        } ?: kotlin.run {
            // Reached only when outboxObject is null, since the let block always returns the
            // assignment's Unit.
            requireView().findViewById<TextView>(R.id.numOpened).visibility = View.GONE
        }

        // set services
        setTrackingServices()

        // set contents
        setTrackingContents()

        // set styles
        setXmlSkinStyles(view)
    }

    /**
     * Builds the dialog on the stored activity, with its size taken from dimension resources
     * converted to pixels and truncated by toInt.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = Dialog(myActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = myActivity.resources.getDimension(R.dimen.portfolio_tracking_info_fragment_width).toInt()
        layoutParams.height = myActivity.resources.getDimension(R.dimen.portfolio_tracking_info_fragment_height).toInt()
        layoutParams.gravity = Gravity.CENTER
        // Tapping outside the dialog dismisses it, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    // INTERNAL METHODS
    private fun setTrackingServices () {
        // With no products the layout's own content is left in place; otherwise it is cleared and
        // one row per product is added, numbered from 1.
        if(portfolioTrackingInfo.products.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.topServicesLayout).removeAllViews()
            var position = 1
            for(productPrimary in portfolioTrackingInfo.products) {
                requireView().findViewById<LinearLayout>(R.id.topServicesLayout).addView(addTrackingService(productPrimary, position++))
            }
        }
    }

    /**
     * Same clear-and-fill rule as setTrackingServices, applied to documents in the contents
     * layout.
     */
    private fun setTrackingContents() {
        if(portfolioTrackingInfo.documents.isNotEmpty()) {
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.topContentsLayout)
            linearLayout.removeAllViews()
            var position = 1
            for(brasaRexDocument in portfolioTrackingInfo.documents) {
                linearLayout.addView(addTrackingContent(brasaRexDocument, position++))
            }
        }

    }

    /**
     * Inflates with a null parent, so the item root's layout attributes are not applied until
     * addView gives it default params.
     */
    private fun addTrackingService(productPrimary: ProductPrimary, position: Int): View {
        val inflater = myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val serviceItem = inflater.inflate(R.layout.portfolio_tracking_info_item, null) as RelativeLayout

        (serviceItem.findViewById<View>(R.id.name) as TextView).text = productPrimary.name
        (serviceItem.findViewById<View>(R.id.numViews) as TextView).text = productPrimary.numViews.toString()
        (serviceItem.findViewById<View>(R.id.position) as TextView).text = position.toString()

        // Applies the activity's text styling to every text view in the row before the skin color
        // overrides some of them.
        myActivity.setTextViewStyles(serviceItem, 0)

        // Only when a skin color is set do the position badge and the name take it; otherwise the
        // layout colors remain.
        if (myActivity.xmlSkin.moduleProfileColor.isNotEmpty()) {
            serviceItem.findViewById<View>(R.id.position).setBackgroundDrawable(myActivity.createOvalDrawable(myActivity.rgbaToColor(myActivity.xmlSkin.moduleProfileColor), 0, 0))
            val serviceName = serviceItem.findViewById<View>(R.id.name) as TextView
            myActivity.pintarRgbaText(serviceName, myActivity.xmlSkin.moduleProfileColor)
        }

        return serviceItem
    }

    /**
     * Builds a document row the same way as addTrackingService, and also fills in the type field.
     */
    private fun addTrackingContent(brasaRexDocument: BrasaRexDocument, position: Int): View {
        val inflater = myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentItem = inflater.inflate(R.layout.portfolio_tracking_info_item, null) as RelativeLayout

        // Only document rows reveal the type field; product rows leave it at the layout's default
        // visibility.
        contentItem.findViewById<View>(R.id.type).visibility = View.VISIBLE
        (contentItem.findViewById<View>(R.id.name) as TextView).text = brasaRexDocument.name
        (contentItem.findViewById<View>(R.id.numViews) as TextView).text = brasaRexDocument.numViews.toString()
        (contentItem.findViewById<View>(R.id.type) as TextView).text = brasaRexDocument.getTypeString(activity)
        (contentItem.findViewById<View>(R.id.position) as TextView).text = position.toString()

        myActivity.setTextViewStyles(contentItem, 0)

        if (myActivity.xmlSkin.moduleProfileColor.isNotEmpty()) {
            contentItem.findViewById<View>(R.id.position).setBackgroundDrawable(myActivity.createOvalDrawable(myActivity.rgbaToColor(myActivity.xmlSkin.moduleProfileColor), 0, 0))
            val contentName = contentItem.findViewById<View>(R.id.name) as TextView
            myActivity.pintarRgbaText(contentName, myActivity.xmlSkin.moduleProfileColor)
        }

        return contentItem
    }

    /**
     * The root of the inflated layout is cast to ViewGroup so that styling reaches all of its
     * child text views.
     */
    private fun setXmlSkinStyles(view: View) {
        myActivity.setTextViewStyles(view as ViewGroup, 0)

        setIconStyles(view)
    }

    /**
     * Colors the two section titles with the skin color, when one is set, and gives the close
     * button a state list built from one icon and three colors.
     */
    private fun setIconStyles(v: View) {

        // Colors
        if (myActivity.xmlSkin!!.moduleProfileColor.isNotEmpty()) {
            myActivity.pintarRgba(v.findViewById<TextView>(R.id.titleServices), myActivity.xmlSkin.moduleProfileColor)

            myActivity.pintarRgba(v.findViewById<TextView>(R.id.titleContents), myActivity.xmlSkin.moduleProfileColor)
        }

        val closeButton = v.findViewById<View>(R.id.closeButton) as ImageView

        myActivity.paintStateListDrawable(closeButton , resources.getDrawable(R.drawable.ic_pdf_close), resources.getDrawable(R.drawable.ic_pdf_close), resources.getDrawable(R.drawable.ic_pdf_close), resources.getColor(R.color.black_alpha7), resources.getColor(R.color.black), resources.getColor(R.color.black))
    }

    /**
     * Must be implemented by the parent fragment or, when there is none,
     * by the activity that contains this fragment.
     */
    interface PortfolioTrackingInfoFragmentListener

    /**
     * The argument keys live here so that newInstance and onCreate agree on them.
     */
    companion object {
        const val LOG_TAG = "PortfolioTrackingInfoFr"

        const val INTENT_EXTRA_PORTFOLIO_TRACKING_INFO = "PortfolioTrackingInfo"

        /**
         * Arguments survive fragment recreation, which is why the data goes into the Bundle
         * instead of constructor parameters; both objects must be Serializable.
         */
        fun newInstance(portfolioTrackingInfo: PortfolioTrackingInfo, outboxObject: OutboxObject): PortfolioTrackingInfoFragment {
            val portfolioTrackingInfoFragment = PortfolioTrackingInfoFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO_TRACKING_INFO, portfolioTrackingInfo)
            args.putSerializable("outboxObject", outboxObject)
            portfolioTrackingInfoFragment.arguments = args
            return portfolioTrackingInfoFragment
        }
    }
}
