/*
 * Shows a dialog that gets an XMLSkin through its argument bundle and requires its host to
 * implement TemplateFragmentKtListener. The parent fragment is checked first, then the activity.
 * Calls run in fragment lifecycle order: newInstance stores the skin, onAttach resolves the host
 * and listener, onCreate reads the skin back, onCreateDialog builds a centered, fixed-size window
 * with no title, and onViewCreated runs the styling hook. The host, the listener and the skin are
 * kept in nullable fields that these callbacks fill.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.LogCp

class TemplateFragmentKt : DialogFragment(){

    /**
     * Set in onAttach by casting the context, so a host that is not a MyActivity throws there,
     * before the listener check runs.
     */
    private var myActivity: MyActivity? = null
    /**
     * Hosts must implement this, or onAttach throws ClassCastException.
     */
    interface TemplateFragmentKtListener {

    }

    companion object {

        private const val LOG_TAG = "TemplateFragmentKt"
        /**
         * Puts the skin in the arguments bundle under "xmlSkin", so it survives recreation;
         * onCreate reads it back under the same key.
         */
        fun newInstance(xmlSkin: XMLSkin): TemplateFragmentKt {
            val newFrag = TemplateFragmentKt()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            newFrag.arguments = args
            return newFrag
        }

    }

    private var listener: TemplateFragmentKtListener? = null
    private var xmlSkin: XMLSkin? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity?
        val parentFragment = parentFragment
        // A parent fragment takes precedence: if one exists, the activity is never checked for the
        // interface.
        if (parentFragment != null) {
            if (parentFragment is TemplateFragmentKtListener) {
                listener = parentFragment
            } else {
                throw ClassCastException(parentFragment.javaClass.toString() + " must implement " + TemplateFragmentKtListener::class.java.toString())
            }
        } else {
            if (context is TemplateFragmentKtListener) {
                listener = context
            } else {
                // The message names the class of myActivity, which is the same object as context
                // here.
                throw ClassCastException(myActivity!!.javaClass.toString() + " must implement " + TemplateFragmentKtListener::class.java.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-null assertion: the fragment must be made through newInstance, or this throws when
        // the arguments are missing.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG,"onCreateDialog called!")
        val activity = activity
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.template_fragment, null, false)
        // The alpha set on the next line replaces the literal's own alpha, leaving a faint tint of
        // its RGB.
        val colorDrawable = ColorDrawable(-0x777778)
        colorDrawable.alpha = 20
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setContentView(view)
        val layoutParams = dialog.window!!.attributes
        // Dimension resources are converted to whole pixels for the current screen density.
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        layoutParams.gravity = Gravity.CENTER
        // A tap outside the popup closes it.
        dialog.setCanceledOnTouchOutside(true)
        // Keeps the soft keyboard hidden when the dialog first appears.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.template_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only once the view is inflated, so styling can reach the layout's child views.
        setXmlSkinStyles()
    }

    private fun setXmlSkinStyles() {

    }

}
