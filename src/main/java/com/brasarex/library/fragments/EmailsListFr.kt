/*
 * Shows a dialog listing every entry of a client that has a non-blank email, filters it from a
 * search bar, and hands the tapped entry to a listener as a Contact. The listener comes from the
 * parent fragment or, failing that, the host activity in onAttach. onCreate then reads the skin
 * from the arguments, derives the colours and builds the list from the listener's client.
 * onViewCreated wires the list, then the search bar, then the skin styling. Those three steps rely
 * on the adapter and colours already set up by the earlier steps.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Address
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Contact
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.DividerItemDecoration
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.EmailsListAdapter

class EmailsListFr : DialogFragment(), EmailsListAdapter.EmailsListAdapterListener {

    /**
     * Set by casting the context in onAttach, so a host that is not a MyActivity throws
     * ClassCastException on attach; it supplies the styling helpers and the adapter's context.
     */
    private lateinit var myActivity: MyActivity
    /**
     * Stays 0 until onCreate runs; setXmlSkinStyles reads it, so styling only works after
     * onCreate.
     */
    private var profileColor:Int = 0
    private var disabledColor:Int = 0
    /**
     * Holds the client first, then its secondary contacts, then its secondary addresses. It is
     * filled only when savedInstanceState is null, and the adapter is given this same list.
     */
    private var emailElements:MutableList<BrasaRexObject> = mutableListOf()
    /**
     * Resolved in onAttach. getClient is read in onCreate and cancelEvent and emailSelected are
     * called from the UI.
     */
    private lateinit var listener:EmailsListFrListener
    private lateinit var xmlSkin:XMLSkin
    /**
     * Assigned in initRecyclerView; every search listener reads it, so it must exist before any of
     * them fires.
     */
    private lateinit var adapter : EmailsListAdapter


    override fun onAttach(context: Context) {
        super.onAttach(context)

        myActivity = context as MyActivity

        // A parent fragment takes priority: if one exists but does not implement the interface,
        // this throws even when the activity would qualify.
        if (parentFragment != null) {
            if (parentFragment is EmailsListFrListener) {
                listener = parentFragment as EmailsListFrListener
            } else {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + EmailsListFrListener::class.java.toString())
            }
        } else if (context is EmailsListFrListener) {
            listener = context
        } else {
            throw ClassCastException(context.javaClass.toString() + " must implement " + EmailsListFrListener::class.java.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! requires creation through newInstance; without arguments this throws
        // NullPointerException.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin
        // A blank skin colour falls back to the cyan resources for both the normal and the
        // disabled colour.
        if (!xmlSkin.moduleProfileColor.isBlank()) {
            profileColor = AppUtils.getColor(xmlSkin.moduleProfileColor)
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.moduleProfileColor)
        } else {
            profileColor = resources.getColor(R.color.strong_cyan)
            disabledColor = resources.getColor(R.color.strong_cyan_alpha3)
        }
        // Filling only on first creation keeps the client's entries from being added a second time
        // when onCreate runs again with saved state.
        if (savedInstanceState == null) {
            fillEmailElements(listener.getClient())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // onCreateView inflates the same layout, and DialogFragment puts the view returned there
        // into the dialog, so the fragment's view property is what the other findViewById calls
        // search.
        val customTitle = activity!!.layoutInflater.inflate(R.layout.emails_list_fr, null, false)
        val colorDrawable = ColorDrawable(Color.GRAY)
        // Alpha 20 of 255 leaves the gray background almost transparent.
        colorDrawable.alpha = 20

        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setContentView(customTitle)
        val lp = dialog.window!!.attributes
        //set width and height from the XML template
        lp.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        lp.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        lp.gravity = Gravity.CENTER
        // A touch outside cancels the dialog, while the hidden soft-input state keeps the keyboard
        // closed when it opens.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog
    }

    companion object {
        private val LOG_TAG = "EmailsListFr"

        /**
         * Stores the skin under the "xmlSkin" key that onCreate reads back.
         */
        fun newInstance (xmlSkin: XMLSkin) : EmailsListFr {
            val fr = EmailsListFr()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            fr.arguments = args
            return fr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.emails_list_fr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cancel handler hides the keyboard and notifies the listener but does not dismiss the
        // dialog itself.
        view.findViewById<Button>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppUtils.hideSoftKeyboard(view, activity)
                listener.cancelEvent()
            }

        })
        // The adapter must be built before the search listeners and styling touch it, because
        // reading an unset lateinit throws.
        initRecyclerView()
        initSearchBar()
        setXmlSkinStyles()

    }


    /**
     * Entries with a blank email are skipped. For example, a client with an email, two contacts of
     * which one is blank, and one address with an email yields three elements.
     */
    private fun fillEmailElements (clientObject: ClientObject) {
        if (!clientObject.email.isBlank()) {
            emailElements.add(clientObject)
        }

        // This unchecked cast assumes the collection holds only Contact objects; any other element
        // fails when the loop reads it.
        for (contact in clientObject.secondaryContacts as List<Contact>) {
            if (!contact.email.isBlank()) {
                emailElements.add(contact)
            }
        }

        for (address in clientObject.secondaryAddresses as List<Address>) {
            if (!address.email.isBlank()) {
                emailElements.add(address)
            }
        }
    }

    private fun initSearchBar() {

        // The IME Done action filters with the current text and hides the keyboard. It returns
        // true to consume the action, while any other action returns false.
        view!!.findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                this@EmailsListFr.adapter.filter.filter((view as TextView).text);
                AppUtils.hideSoftKeyboard(view, context)
                true
            } else {
                false
            }
        }
        // On Enter key-up the list is filtered again and the key is consumed; every other key or
        // action returns false so normal editing continues.
        view!!.findViewById<EditText>(R.id.searchEditText).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            this@EmailsListFr.adapter.filter.filter((v as EditText).text)
                            return true
                        }
                    }
                }
                return false
            }
        })
        view!!.findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            // The list is filtered on every edit, so typing "a" narrows it at once and shows the
            // clear button, while deleting back to empty hides the button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                adapter.filter.filter(s);

                //Pintamos el botón de borrado
                val buttonClear:ImageButton = view!!.findViewById<ImageButton>(R.id.searchClear)
                buttonClear.visibility = if (s.length == 0) View.GONE else View.VISIBLE;

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Setting empty text fires onTextChanged, which resets the filter and hides this button.
        view!!.findViewById<ImageButton>(R.id.searchClear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view!!.findViewById<EditText>(R.id.searchEditText).setText("");
            }

        })
    }

    private fun initRecyclerView() {

        val layoutManager = LockableScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        val itemDecoder = DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoder)
        // The adapter receives the backing list and this fragment as its click listener, so taps
        // arrive in emailClicked.
        adapter = EmailsListAdapter(myActivity, xmlSkin, this, emailElements)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * A Contact is passed through as it is, while an Address or ClientObject is converted with
     * toContactEmail; any other BrasaRexObject is ignored.
     */
    override fun emailClicked(emailElement: BrasaRexObject) {
        AppUtils.hideSoftKeyboard(view!!.findViewById<RecyclerView>(R.id.recyclerView), activity)
        when (emailElement) {
            is Contact -> listener.emailSelected(emailElement)
            is Address -> listener.emailSelected(emailElement.toContactEmail())
            is ClientObject -> listener.emailSelected(emailElement.toContactEmail())
        }
    }

    /**
     * This uses profileColor and disabledColor from onCreate and the views from onCreateView, so
     * it runs last in onViewCreated.
     */
    private fun setXmlSkinStyles () {

        //Search Styles

        myActivity.paintStateListDrawableLeft(view!!.findViewById(R.id.searchEditText),
                resources.getDrawable(R.drawable.ic_product_search_active),
                resources.getDrawable(R.drawable.ic_product_search_active),
                resources.getDrawable(R.drawable.ic_product_search_normal),
                profileColor,
                profileColor,
                disabledColor)

        val buttonBackground = myActivity.createDrawableButton(myActivity.resources.getColor(android.R.color.transparent),
                profileColor)
        // The same drawable is passed for both arguments, so the search bar background looks the
        // same in both of those states.
        myActivity.paintStateEditText(view!!.findViewById<RelativeLayout>(R.id.searchBarLayout),
                buttonBackground,
                buttonBackground)

        view!!.findViewById<EditText>(R.id.searchEditText).setHighlightColor(profileColor)
        view!!.findViewById<EditText>(R.id.searchEditText).setHintTextColor(profileColor);
        view!!.findViewById<EditText>(R.id.searchEditText).setTextColor(profileColor);
        myActivity.setProfileFontFamily(
                view!!.findViewById<EditText>(R.id.searchEditText),
                "fonts/sf-ui-display-regular-webfont.ttf")
        myActivity.setEditTextDrawablesColor(view!!.findViewById(R.id.searchEditText), profileColor)
        view!!.findViewById<EditText>(R.id.searchEditText).setHighlightColor(profileColor)

        //Cancel button
        val buttonCancel = view!!.findViewById<Button>(R.id.cancelButton);

        // Only the last of the four drawables uses disabledColor; the others combine profileColor
        // with either itself or transparency.
        val stateDrawable = myActivity.setStateListDrawable(myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(resources.getColor(android.R.color.transparent), profileColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(resources.getColor(android.R.color.transparent), disabledColor))

        buttonCancel.setBackgroundDrawable(stateDrawable);

        // Text colours follow the same four-entry pattern as the background: white first, then
        // profileColor twice, then disabledColor.
        buttonCancel.setTextColor(myActivity.setColorListState(resources.getColor(R.color.white), profileColor, profileColor, disabledColor));

        myActivity.setProfileFontFamily(
                view!!.findViewById<Button>(R.id.cancelButton),
                "fonts/sf-ui-display-regular-webfont.ttf")
    }

    /**
     * The host implements this. getClient is called only in onCreate on first creation, and
     * emailSelected always receives a Contact.
     */
    public interface EmailsListFrListener {
        fun cancelEvent()
        fun emailSelected (contact:Contact)
        fun getClient(): ClientObject
    }
}
