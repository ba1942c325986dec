/*
 * Shows a centred popup with one cover per family in a horizontal row, and reports a tapped
 * cover's index to a listener. newInstance puts the skin into the arguments bundle and copies the
 * family list. onAttach picks the listener: the parent fragment if there is one, otherwise the
 * host activity. onCreate works out the name-bar colours from the skin, and onCreateDialog sets up
 * the window. onViewCreated then runs init, which adds one cover per family, sized by
 * calculateCoverFamilySize and styled with the colours from onCreate.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Family
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp
import com.brasarex.library.utils.LogCp

class FamiliesHorizontalFr: DialogFragment() {

    /**
     * Only newInstance fills this list; it is not put in the arguments bundle, so an instance
     * created another way starts with it empty.
     */
    private var families: MutableList<Family> = ArrayList()
    private lateinit var xmlSkin: XMLSkin

    /**
     * Resolved in onAttach and called by every cover's click handler with that cover's position in
     * families.
     */
    private lateinit var listener: FamiliesHorizontalFrListener
    private lateinit var myActivity: MyActivity

    private var nameLayoutColorNormal: Int = 0
    private var nameLayoutColorPressed: Int = 0

    interface FamiliesHorizontalFrListener {
        fun clickOnFamily(position: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must be a MyActivity; any other context makes this cast throw before the
        // listener is resolved.
        myActivity = context as MyActivity

        // A parent fragment takes priority, so when the popup is shown from a fragment, the
        // activity is never asked to implement the listener.
        val parentFragment = parentFragment
        if (parentFragment != null) {
            try {
                this.listener = parentFragment as FamiliesHorizontalFrListener
            } catch (e: ClassCastException) {
                // Rethrown with the offending class name, so the error says which class lacks the
                // interface.
                throw ClassCastException(parentFragment.javaClass.toString() + " must implement " + FamiliesHorizontalFrListener::class.java.toString())
            }

        } else {
            try {
                this.listener = context as FamiliesHorizontalFrListener
            } catch (e: ClassCastException) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + FamiliesHorizontalFrListener::class.java.toString())
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires arguments containing "xmlSkin", as newInstance sets up; without them this
        // throws.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin

        // With a skin colour, the normal state uses that colour with factor 0.7 and the pressed
        // state uses it unchanged; with a blank colour, both come from colour resources.
        if (xmlSkin.moduleProfileColor.isNotBlank()) {
            nameLayoutColorNormal = AppUtils.getColorWithAlphaFactor(xmlSkin.moduleProfileColor, 0.7f)
            nameLayoutColorPressed = AppUtils.getColor(xmlSkin.moduleProfileColor)
        } else {
            nameLayoutColorNormal = ContextCompat.getColor(myActivity, R.color.profile_color_alpha7)
            nameLayoutColorPressed = ContextCompat.getColor(myActivity, R.color.profile_color)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        LogCp.d(LOG_TAG, "onCreateDialog called!")

        val dialogBuilder = Dialog(activity!!)
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val inflater = activity!!.layoutInflater
        val rootFrameLayout = inflater.inflate(R.layout.families_horizontal_fr, null)
        val dialogColor = ColorDrawable(Color.GRAY)
        // An alpha of 20 out of 255 leaves the grey window background nearly transparent.
        dialogColor.alpha = 20

        dialogBuilder.window!!.setBackgroundDrawable(dialogColor)
        dialogBuilder.window!!.setContentView(rootFrameLayout)

        // Popup size comes from dimension resources
        val wmlp = dialogBuilder.window!!.attributes
        // Width and height are fixed pixel sizes, so the popup does not grow with the number of
        // covers.
        wmlp.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        wmlp.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        wmlp.gravity = Gravity.CENTER
        dialogBuilder.setCanceledOnTouchOutside(true)

        dialogBuilder.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialogBuilder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.families_horizontal_fr, container, false)

    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setXmlSkinStyles()
    }

    private fun init() {
        // Clears earlier children so that calling init again does not duplicate the covers.
        view!!.findViewById<LinearLayout>(R.id.coversLayout).removeAllViews()

        // One width is computed for the whole row and shared by every cover.
        val coverFamilySize = calculateCoverFamilySize(families.size)

        var i = 0
        val familiesCount = families.size
        while (i < familiesCount) {
            val coverViewLayout = setCover(families[i], i, coverFamilySize)
            view!!.findViewById<LinearLayout>(R.id.coversLayout).addView(coverViewLayout)
            i++
        }

        i = 0
        val coversCount = view!!.findViewById<LinearLayout>(R.id.coversLayout).childCount
        // Walks the children just added; because each child has an animation from setCover, they
        // enter in turn.
        while (i < coversCount) {
            val cover = view!!.findViewById<LinearLayout>(R.id.coversLayout).getChildAt(i)
            cover.animate()
            i++
        }
    }

    private fun setCover(coverFamily: Family, position: Int, coverFamilySize: Int): LinearLayout {

        val inflater = myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val coverLayout = inflater.inflate(R.layout.families_horizontal_item, null) as LinearLayout
        val nameTextView = coverLayout.findViewById<TextView>(R.id.familyName)

        //NAME
        if (coverFamily.name.isNotBlank()) {
            nameTextView.visibility = View.VISIBLE
            nameTextView.text = coverFamily.name
        } else {
            // GONE rather than INVISIBLE, so a blank name takes up no space in the cover.
            nameTextView.visibility = View.GONE
        }

        //ICON
        val iconImageView = coverLayout.findViewById<ImageView>(R.id.familyIcon)
        if (coverFamily.fileIcon.isNotBlank()) {
            iconImageView.visibility = View.VISIBLE

            GlideApp.with(this)
                    .load(myActivity.getImagePath(coverFamily.fileIcon))
                    .error(R.drawable.no_photo)
                    .into(iconImageView)
        } else {
            iconImageView.visibility = View.GONE
        }

        //BG
        val bgImageView = coverLayout.findViewById<ImageView>(R.id.familyBg)

        // The background is always loaded, even when fileBg is blank; a failed load shows the
        // no_photo drawable.
        GlideApp.with(this)
                .load(myActivity.getImagePath(coverFamily.fileBg))
                .error(R.drawable.no_photo)
                .into(bgImageView)

        val layoutParams = LinearLayout.LayoutParams(coverFamilySize, LinearLayout.LayoutParams.MATCH_PARENT)

        coverLayout.layoutParams = layoutParams

        //ANIMATION
        val anim = AnimationUtils.loadAnimation(myActivity.applicationContext, R.anim.families_horizontal_in_animation)
        coverLayout.animation = anim
        // The delay grows with position, for example cover 2 starts after 2*300+200 = 800 ms, so
        // covers appear left to right.
        anim.startOffset = (position * ANIMATION_OFFSET + ANIMATION_START).toLong()

        //CLICK
        coverLayout.setOnClickListener { listener.clickOnFamily(position) }

        setNameStyle(nameTextView)
        val nameLayout = coverLayout.findViewById<ViewGroup>(R.id.familyNameLayout)
        setNameLayoutStyle(nameLayout)

        return coverLayout
    }

    private fun setNameStyle(nameTextView: TextView) {
        myActivity.setProfileBoldFontFamily(nameTextView, "fonts/sf-ui-display-bold-webfont.ttf")
    }

    private fun setNameLayoutStyle(nameLayout: ViewGroup) {
        // The pressed colour is passed for the first two state arguments and the normal colour
        // last.
        myActivity.paintStateListBackground(nameLayout, nameLayoutColorPressed, nameLayoutColorPressed, nameLayoutColorNormal)
    }

    /**
     * Returns a cover width in pixels. It splits the display width in dp evenly among the covers,
     * but never below COVER_FAMILY_MINIMUM_SIZE dp. Example: 1080 px at density 3 is 360 dp; one
     * cover gets 360 dp, which is 1080 px; two covers would get 180 dp each, under 250, so each
     * gets 250*3 = 750 px.
     */
    private fun calculateCoverFamilySize(coversFamilyCount: Int): Int {

        val displayMetrics = DisplayMetrics()
        myActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val scale = resources.displayMetrics.density
        var dpWidth = displayMetrics.widthPixels / scale

        // Zero covers or a zero width skips the division and falls back to the minimum size.
        if (coversFamilyCount > 0 && dpWidth > 0) {
            val coverFamilyDpSize = dpWidth / coversFamilyCount
            if (coverFamilyDpSize > COVER_FAMILY_MINIMUM_SIZE) {
                return (coverFamilyDpSize * scale).toInt()
            }
        }

        return (COVER_FAMILY_MINIMUM_SIZE * scale).toInt()
    }

    private fun setXmlSkinStyles() {

    }

    companion object {

        private const val LOG_TAG = "FamiliesHorizontalFr"
        private const val ANIMATION_OFFSET = 300

        private const val ANIMATION_START = 200
        /**
         * Measured in dp; calculateCoverFamilySize converts it to pixels with the display density.
         */
        private const val COVER_FAMILY_MINIMUM_SIZE = 250

        /**
         * Adds all families to the new fragment's list rather than keeping the caller's list, so
         * later changes to the caller's list do not reach the fragment.
         */
        fun newInstance(xmlSkin: XMLSkin, families: List<Family>): FamiliesHorizontalFr {

            val familiesHorizontalFr = FamiliesHorizontalFr()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            familiesHorizontalFr.arguments = args
            familiesHorizontalFr.families.addAll(families)

            return familiesHorizontalFr
        }
    }

}
