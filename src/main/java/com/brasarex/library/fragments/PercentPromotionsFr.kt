/*
 * Shows a centred popup listing percent promotions in a three-column grid and reports choices to a
 * listener. The listener is a parent fragment if one exists, otherwise the activity. newInstance
 * packs the skin and list into the arguments; onCreate reads them back and derives the colours.
 * onViewCreated wires the Done button, the adapter and the styles. Item clicks are forwarded
 * unchanged, while Done sends the first selected promotion.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brasarex.library.R
import com.brasarex.library.model.Promotion
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.view.GridRecyclerView
import com.brasarex.library.view.GridSpacingItemDecoration
import com.brasarex.library.view.LockableGridLayoutManager
import com.brasarex.library.view.adapters.PercentPromotionsAdapter

/**
 * Fragment that shows a list of percent Promotions.
 */
class PercentPromotionsFr : DialogFragment(), PercentPromotionsAdapter.PercentPromotionsAdapterListener {

    /**
     * Resolved in onAttach: a parent fragment is used when there is one, otherwise the hosting
     * activity.
     */
    private lateinit var listener: PercentPromotionsFrListener
    private lateinit var myActivity: MyActivity
    private lateinit var adapter: PercentPromotionsAdapter
    /**
     * Filled from the arguments in onCreate and handed to the adapter; doneEvent scans it for the
     * selected entry.
     */
    private val promotions = mutableListOf<Promotion>()
    /**
     * Holds the colours for the Done button's states, set in onCreate.
     */
    private var profileColor = 0
    private var disabledColor = 0
    private lateinit var xmlSkin: XMLSkin

    /**
     * Listener to communicate outside this fragment.
     */
    interface PercentPromotionsFrListener {
        fun percentPromotionApply(promotion: Promotion)
        /**
         * Called for each item click that the adapter reports through percentPromotionClicked.
         */
        fun percentPromotionClicked(promotion: Promotion)
    }

    /**
     * Throws ClassCastException if the context is not a MyActivity or no listener is found. When a
     * parent fragment exists, it must implement the listener itself, even if the activity does.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity

        if (parentFragment != null) {
            val parentFr = parentFragment
            listener = if (parentFr is PercentPromotionsFrListener) {
                parentFr
            } else {
                throw ClassCastException("${parentFr!!.javaClass} must implement ${PercentPromotionsFrListener::class.java}")
            }
        } else if (context is PercentPromotionsFrListener) {
            listener = context
        } else {
            throw ClassCastException("${myActivity.javaClass} must implement ${PercentPromotionsFrListener::class.java}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from newInstance; without them this throws before any state is set.
        val bundle  = arguments!!
        // Both colours below fall back to cyan resources when moduleProfileColor is blank (spaces
        // only, for example); otherwise they are derived from the skin value.
        xmlSkin = bundle.getSerializable("xmlSkin") as XMLSkin

        // Set the color theme
        profileColor = if (xmlSkin.moduleProfileColor.isNotBlank()) {
            AppUtils.getColor(xmlSkin.moduleProfileColor)
        } else {
            resources.getColor(R.color.strong_cyan)
        }

        disabledColor = if (xmlSkin.moduleProfileColor.isNotBlank()) {
            AppUtils.generateDisabledColor(xmlSkin.moduleProfileColor)
        } else {
            resources.getColor(R.color.strong_cyan_alpha3)
        }

        // Unchecked cast of the serialized ArrayList stored by newInstance.
        promotions.addAll(bundle.getSerializable(INTENT_EXTRA_PROMOTIONS) as List<Promotion>)
    }

    /**
     * Builds a title-less dialog with a faint gray window background, a fixed popup size from
     * dimension resources and centred gravity. It cancels on an outside touch and keeps the soft
     * keyboard hidden.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val builder = Dialog(activity!!)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.percent_promotions_fr, null, false)

        val backgroundDrawable = ColorDrawable(Color.GRAY)
        // Alpha runs from 0 to 255, so 20 makes the background about 8% opaque.
        backgroundDrawable.alpha = 20

        builder.window!!.setBackgroundDrawable(backgroundDrawable)
        builder.window!!.setContentView(view)
        builder.window!!.attributes.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        builder.window!!.attributes.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        builder.window!!.attributes.gravity = Gravity.CENTER

        builder.setCanceledOnTouchOutside(true)
        builder.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return builder
    }

    /**
     * This inflated view is what requireView returns in onViewCreated and in the setup methods it
     * calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.percent_promotions_fr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener { doneEvent() }

        initRecyclerView()
        setXmlSkinStyles()
    }

    /**
     * Sets a three-column grid, an adapter over promotions with this fragment as its listener, and
     * spacing decoration.
     */
    private fun initRecyclerView() {
        val layoutManager = LockableGridLayoutManager(context, NUM_COLUMNS)
        requireView().findViewById<GridRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        adapter = PercentPromotionsAdapter(myActivity, xmlSkin, this, promotions)
        requireView().findViewById<GridRecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<GridRecyclerView>(R.id.recyclerView)
            .addItemDecoration(GridSpacingItemDecoration(NUM_COLUMNS, 5, true))
    }

    override fun percentPromotionClicked(promotion: Promotion) {
        listener.percentPromotionClicked(promotion)
    }

    /**
     * Only the first promotion with isSelected is sent. If none is selected, the listener is not
     * called.
     */
    private fun doneEvent() {
        // Find the first selected Item
        for (promotion in promotions) {
            if (promotion.isSelected) {
                listener.percentPromotionApply(promotion)
                break
            }
        }
    }

    /**
     * Needs adapter, which exists only after onViewCreated has run initRecyclerView; calling this
     * earlier throws UninitializedPropertyAccessException.
     */
    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Styles the Done button from profileColor and disabledColor through the activity's drawable
     * and colour-state helpers. It then applies the skin font family to the title and button, or a
     * bundled regular font when the family is empty.
     */
    private fun setXmlSkinStyles() {
        // Done Button
        val colorAClicMold = resources.getColor(android.R.color.transparent)
        val colorSClicMold = profileColor
        val colorNoActiuMold = profileColor
        val colorDisabledMold = resources.getColor(android.R.color.transparent)
        val sttAColicMold = myActivity.createDrawableButton(colorAClicMold, colorSClicMold)
        val sttSClicMold = myActivity.createDrawableButton(colorSClicMold, colorSClicMold)
        val sttNoActiuMold = myActivity.createDrawableButton(colorNoActiuMold, colorNoActiuMold)
        val sttDisabledMold = myActivity.createDrawableButton(colorDisabledMold, disabledColor)

        requireView().findViewById<Button>(R.id.doneButton).background = myActivity.setStateListDrawable(sttAColicMold,
            sttSClicMold, sttNoActiuMold, sttDisabledMold)

        val colorTAColicMold = profileColor
        val colorTSClicMold = resources.getColor(R.color.white)
        val colorTNoActiuMold = profileColor
        val colorTDisabledMold = disabledColor
        requireView().findViewById<Button>(R.id.doneButton).setTextColor(myActivity.setColorListState(colorTAColicMold,
            colorTSClicMold, colorTNoActiuMold, colorTDisabledMold))

        // Font styles
        if (xmlSkin.moduleProfileFontFamily.isNotEmpty()) {
            myActivity.canviarFont(requireView().findViewById<TextView>(R.id.titleTextView), xmlSkin.moduleProfileFontFamily)
            myActivity.canviarFont(requireView().findViewById<Button>(R.id.doneButton), xmlSkin.moduleProfileFontFamily)
        } else {
            AppUtils.setFont(requireView().findViewById<TextView>(R.id.titleTextView), "fonts/sf-ui-display-regular-webfont.ttf", context)
            AppUtils.setFont(requireView().findViewById<Button>(R.id.doneButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
        }
    }


    companion object {
        private const val LOG_TAG = "PercentPromotionsFr"
        private const val INTENT_EXTRA_PROMOTIONS = "intentExtraPromotions"
        private const val NUM_COLUMNS = 3

        /**
         * The promotions list must be a java.util.ArrayList (as mutableListOf produces), or the
         * cast throws ClassCastException.
         */
        fun newInstance(xmlSkin: XMLSkin, promotions: List<Promotion>): PercentPromotionsFr {
            val fragment = PercentPromotionsFr()
            val bundle = Bundle()
            bundle.putSerializable("xmlSkin", xmlSkin)
            bundle.putSerializable(INTENT_EXTRA_PROMOTIONS, promotions as ArrayList)
            fragment.arguments = bundle
            return fragment
        }
    }
}
