/*
 * Shows one outbox item in a title-less dialog: two tabs switch a shared text field between the
 * message and the internal notes, and the rest shows the expiry state, the in-copy flag and one
 * row per recipient with open counts and last-opened date and time. newInstance puts the item into
 * the arguments, and onCreate reads it back. onCreate must run before any styling, since it also
 * resolves profileColor from the activity's skin. onViewCreated applies the skin colors to the
 * inflated layout, and onActivityCreated then fills in the data and rebuilds the recipient rows.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.DialogFragment

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.OutboxObject
import com.brasarex.library.model.OutboxRecipient
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp

class OutboxHeaderFragment : DialogFragment() {
    /**
     * Set only in onCreate, from the arguments; every later step dereferences it with !!, so all
     * of them rely on onCreate having run.
     */
    private var outboxObject: OutboxObject? = null
    private var myActivity: MyActivity? = null

    private var listener: OutboxHeaderFragmentListener? = null
    /**
     * Stays 0 until onCreate resolves it, and is then shared by the tab, date-button, toggle,
     * edit-text and recipient-icon painting.
     */
    private var profileColor = 0

    interface OutboxHeaderFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must be a MyActivity, or this cast throws and the fragment cannot
        // attach.
        myActivity = context as MyActivity

        // A parent fragment, when present, is the only candidate for the listener and the activity
        // is not checked. Without a parent the activity must implement the interface. A host that
        // does not implement it raises ClassCastException naming both classes.
        if (parentFragment != null) {
            if (parentFragment !is OutboxHeaderFragmentListener) {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + OutboxHeaderFragmentListener::class.java.toString())
            }
            listener = parentFragment as OutboxHeaderFragmentListener?
        } else {
            if (context !is OutboxHeaderFragmentListener) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + OutboxHeaderFragmentListener::class.java.toString())
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The object is read from the arguments set by newInstance whenever it is not yet set.
        if (outboxObject == null) {
            // Precondition: the fragment was created through newInstance, so that arguments is
            // non-null and holds an OutboxObject under OUTBOX_OBJECT.
            outboxObject = arguments!!.getSerializable(OUTBOX_OBJECT) as OutboxObject
        }

        // During a restore the activity has no skin yet; the default skin is used then.
        val xmlSkin = myActivity!!.xmlSkin ?: XMLSkin()
        // A non-empty skin color string is parsed by AppUtils.getColor, and an empty one falls
        // back to the task_main_color resource. A default XMLSkin() therefore yields the resource
        // color whenever its moduleProfileColor is empty.
        profileColor =
                if (xmlSkin.moduleProfileColor.length > 0) AppUtils.getColor(xmlSkin.moduleProfileColor) else resources.getColor(
                    R.color.task_main_color
                )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")

        // The dialog is built on the attached activity, so onAttach must have set myActivity
        // first.
        val dialog = Dialog(myActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.outbox_header_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // disableAllViews receives the whole root. The two tab views are then enabled explicitly,
        // so they stay clickable whatever that call leaves them as.
        myActivity!!.disableAllViews(view as ViewGroup?)

        requireView().findViewById<TextView>(R.id.outboxTabLeft).isEnabled = true
        requireView().findViewById<TextView>(R.id.outboxTabRight).isEnabled = true

        setXmlSkinStyles(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Data is filled in only when onCreateView produced a view, because every later lookup
        // uses requireView().
        if (view != null) {
            setOutboxDetail(view!!)
        }
    }

    private fun setOutboxDetail(view: View) {
        // The left tab starts selected to match the message text set below. The click handlers
        // rely on this pair staying mutually exclusive.
        view.findViewById<View>(R.id.outboxTabLeft).isSelected = true

        requireView().findViewById<EditText>(R.id.outboxTabsEdit).setText(outboxObject!!.message)

        // A click on the tab that is already selected does nothing. Otherwise the other tab is
        // deselected and the field's text is replaced, so anything typed into the field is
        // overwritten by the stored value on every switch.
        view.findViewById<View>(R.id.outboxTabLeft).setOnClickListener {
            if (!it.isSelected) {
                view.findViewById<View>(R.id.outboxTabRight).isSelected = false
                it.isSelected = true
                requireView().findViewById<EditText>(R.id.outboxTabsEdit).setText(outboxObject!!.message)
            }
        }

        view.findViewById<View>(R.id.outboxTabRight).setOnClickListener {
            if (!it.isSelected) {
                view.findViewById<View>(R.id.outboxTabLeft).isSelected = false
                it.isSelected = true
                requireView().findViewById<EditText>(R.id.outboxTabsEdit).setText(outboxObject!!.internalNotes)
            }
        }

        requireView().findViewById<TextView>(R.id.expiresDateText)
            .text = AppUtils.timestampToStringDate(outboxObject!!.expiration)

        // An expiration of 0 is treated as "no expiry" and leaves the toggle off. The date text
        // above is still formatted from that value.
        requireView().findViewById<ToggleButton>(R.id.expiresToggle).isChecked =
            outboxObject!!.expiration != 0L

        requireView().findViewById<ToggleButton>(R.id.inCopyToggle).isChecked =
            outboxObject!!.isInCopy

        setRecipientContainer()
    }

    private fun setRecipientContainer() {
        // Clearing the container first keeps repeated calls from stacking duplicate rows.
        requireView().findViewById<LinearLayout>(R.id.recipientContainer).removeAllViews()

        // recipients must be non-null. An empty list hides the whole receiver section instead of
        // showing an empty container.
        if (outboxObject!!.recipients!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.receiverLayout).visibility = View.VISIBLE
            for (outboxRecipient in outboxObject!!.recipients!!) {
                requireView().findViewById<LinearLayout>(R.id.recipientContainer).addView(addRecipient(outboxRecipient))
            }
            // Only the last row's separator is hidden, so separators appear only between rows.
            // With 3 recipients, rows 0 and 1 keep theirs and row 2 loses it.
            if (requireView().findViewById<LinearLayout>(R.id.recipientContainer).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.recipientContainer).getChildAt(requireView().findViewById<LinearLayout>(R.id.recipientContainer)!!.childCount-1)
                    .findViewById<View>(R.id.separator)
                    .visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.receiverLayout).visibility = View.GONE
        }
    }

    private fun addRecipient(outboxRecipient: OutboxRecipient): View {
        val inflater = myActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The container is passed so the row gets matching layout params, but attachToRoot is
        // false; setRecipientContainer adds the row itself.
        val layoutView = inflater.inflate(R.layout.outbox_recipient_item, requireView().findViewById<LinearLayout>(R.id.recipientContainer), false) as LinearLayout

        // A non-zero openedAt swaps in the "viewed" icon and tints it with profileColor. With 0,
        // the layout's own icon is left untinted.
        if (outboxRecipient.openedAt != 0L) {
            layoutView.findViewById<ImageView>(R.id.imageView)
                .setImageDrawable(
                    resources.getDrawable(R.drawable.ic_portfolios_view)
                )
            myActivity!!.paintIcon(layoutView.findViewById<ImageView>(R.id.imageView).drawable, profileColor)
        }

        // A numOpened of 4 shows as "4 " followed by the viewers string.
        layoutView.findViewById<TextView>(R.id.recipientNumOpened).text =
                (outboxRecipient.numOpened.toString() + " " + resources.getString(R.string.viewers))

        layoutView.findViewById<TextView>(R.id.recipientName).text = outboxRecipient.name
        layoutView.findViewById<TextView>(R.id.recipientEmail).text = outboxRecipient.email

        // Date, time and the date icon all depend on lastOpenedAt being non-zero. With 0, the icon
        // is hidden and both texts keep the layout's defaults.
        if (outboxRecipient.lastOpenedAt != 0L) {
            layoutView.findViewById<TextView>(R.id.recipientDate).text =
                    AppUtils.timestampToStringDate(outboxRecipient.lastOpenedAt)
            layoutView.findViewById<TextView>(R.id.recipientTime).text =
                    AppUtils.timestampToStringTime(outboxRecipient.lastOpenedAt)
        }
        layoutView.findViewById<View>(R.id.recipientDateImage).visibility =
            if (outboxRecipient.lastOpenedAt != 0L) View.VISIBLE else View.GONE

        // The row is styled with color 0, while the header passes task_main_color to the same
        // method.
        myActivity!!.setTextViewStyles(layoutView, 0)

        return layoutView
    }

    private fun setXmlSkinStyles(view: View) {
        // Text styles go over the whole tree first. The field-specific backgrounds and tab
        // painting that follow are applied after it.
        myActivity!!.setTextViewStyles(view as ViewGroup, resources.getColor(R.color.task_main_color))

        setEditTextStyle(requireView().findViewById(R.id.outboxTabsEdit))
        setTextViewStyle(requireView().findViewById<TextView>(R.id.expiresDateText))
        setTextViewStyle(requireView().findViewById<TextView>(R.id.sentDateText))

        myActivity!!.paintTabStyle(requireView().findViewById(R.id.outboxTabLeft), profileColor)
        myActivity!!.paintTabStyle(requireView().findViewById(R.id.outboxTabRight), profileColor)

        // The same color is passed as both the normal and the pressed color, so all four
        // background states of each date button end up in profileColor.
        setDateStyle(profileColor, profileColor, view.findViewById(R.id.dateSentButton))
        setDateStyle(profileColor, profileColor, view.findViewById(R.id.dateExpiresButton))

        // The on and off drawables and all three color arguments use profileColor for both
        // toggles.
        myActivity!!.paintStateListDrawable(
            requireView().findViewById<ToggleButton>(R.id.expiresToggle),
            resources.getDrawable(R.drawable.ic_toggle_on),
            resources.getDrawable(R.drawable.ic_toggle_off),
            profileColor,
            profileColor,
            profileColor
        )

        myActivity!!.paintStateListDrawable(
            requireView().findViewById<ToggleButton>(R.id.inCopyToggle),
            resources.getDrawable(R.drawable.ic_toggle_on),
            resources.getDrawable(R.drawable.ic_toggle_off),
            profileColor,
            profileColor,
            profileColor
        )
    }

    private fun setTextViewStyle(view: View) {
        view.setBackgroundDrawable(
            myActivity!!.createDrawableButton(
                resources.getColor(android.R.color.transparent),
                resources.getColor(R.color.background_color)
            )
        )
    }

    private fun setEditTextStyle(editText: EditText) {
        // The three backgrounds differ only in their second color: background_color for the normal
        // state, profileColor for focused and ab_red for selected. They are handed to
        // paintStateEditText in the order focused, normal, selected.
        val backgroundDrawable: Drawable
        val backgroundFocusedDrawable: Drawable
        val backgroundSelectedDrawable: Drawable
        backgroundDrawable =
                myActivity!!.createDrawableButton(
                    resources.getColor(android.R.color.transparent),
                    resources.getColor(R.color.background_color)
                )
        backgroundFocusedDrawable =
                myActivity!!.createDrawableButton(
                    resources.getColor(android.R.color.transparent),
                    profileColor
                )
        backgroundSelectedDrawable =
                myActivity!!.createDrawableButton(
                    resources.getColor(android.R.color.transparent),
                    resources.getColor(R.color.ab_red)
                )
        myActivity!!.paintStateEditText(
            editText,
            backgroundFocusedDrawable,
            backgroundDrawable,
            backgroundSelectedDrawable
        )
        editText.highlightColor = profileColor
        myActivity!!.setEditTextDrawablesColor(editText, profileColor)
    }

    /**
     * Recolors and reshapes the first four children of the button's StateListDrawable. The
     * button's background must be a StateListDrawable with at least four GradientDrawable
     * children, or the casts or the indexing fail. Children 0 to 2 get pressedColor and child 3
     * gets profileColor.
     */
    private fun setDateStyle(
        profileColor: Int,
        pressedColor: Int,
        button: View
    ) {
        val backgroundRadius = resources.getDimension(R.dimen.button_corner_radius)
        // Eight values as x/y radius pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the right-hand corners are rounded: a radius of 8px gives [0,0,8,8,8,8,0,0].
        val radiusArray = floatArrayOf(
            0f,
            0f,
            backgroundRadius,
            backgroundRadius,
            backgroundRadius,
            backgroundRadius,
            0f,
            0f
        )
        val background : StateListDrawable = button.background as StateListDrawable
        // The children are read from the container's constant state rather than queried by state,
        // so the state-to-index order is whatever the drawable resource declares.
        val dcs = background.constantState as DrawableContainer.DrawableContainerState
        val drawableItems = dcs.children

        val shapeDrawable1 = drawableItems[0] as GradientDrawable
        shapeDrawable1.cornerRadii = radiusArray
        shapeDrawable1.setColor(pressedColor)

        val shapeDrawable2 = drawableItems[1] as GradientDrawable
        shapeDrawable2.cornerRadii = radiusArray
        shapeDrawable2.setColor(pressedColor)

        val shapeDrawable3 = drawableItems[2] as GradientDrawable
        shapeDrawable3.cornerRadii = radiusArray
        shapeDrawable3.setColor(pressedColor)

        val shapeDrawable4 = drawableItems[3] as GradientDrawable
        shapeDrawable4.cornerRadii = radiusArray
        shapeDrawable4.setColor(profileColor)
    }

    companion object {
        const val LOG_TAG = "OutboxHeaderFragment"
        private const val OUTBOX_OBJECT = "outboxObject"

        /**
         * The item travels as a Serializable in the arguments Bundle under OUTBOX_OBJECT, which is
         * the key onCreate reads it back from.
         */
        fun newInstance(outboxObject: OutboxObject): OutboxHeaderFragment {
            val fragment = OutboxHeaderFragment()
            val args = Bundle()
            args.putSerializable(OUTBOX_OBJECT, outboxObject)
            fragment.arguments = args
            return fragment
        }
    }
}
