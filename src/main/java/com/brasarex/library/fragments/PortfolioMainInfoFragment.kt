/*
 * Edits the first step of a portfolio form: its name, its description, a custom flag with a chosen
 * client, and its language. The Portfolio comes in through the fragment arguments, and each field
 * writes straight back into that same object as the user edits it. Whether the client and language
 * sections appear is decided by the listener's isFieldHidden, and the set of rules it uses depends
 * on whether the portfolio already has an id. Language items are built from a list that is cached
 * in the fragment or requested through the listener. Clients are picked in a ClientsListFragment
 * dialog whose callbacks and paged data pass through this fragment.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Address
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Contact
import com.brasarex.library.model.Language
import com.brasarex.library.model.Portfolio
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp

import java.util.ArrayList

class PortfolioMainInfoFragment : PortfolioStepFragment(), ClientsListFragment.ClientsListFragmentListener {

    /**
     * Contract for the host, which is the parent fragment when nested and the activity otherwise;
     * it runs list loads, supplies languages and decides field visibility.
     */
    interface PortfolioMainInfoFragmentListener {
        fun executeAsyncTask(fragment: Fragment, listType: String, retry: Boolean)
        fun getLanguageList()
        fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean
    }

    private lateinit var portfolio: Portfolio
    /**
     * Cached copy of the languages, filled only by addLanguageList; while null, each
     * initLanguageList asks the listener again.
     */
    private var languages: List<BrasaRexObject>? = null
    /**
     * Either "hiddenEdit" or "hiddenNew", passed as the hiddenType to every isFieldHidden call.
     */
    private lateinit var hiddenConfigurationType: String
    /**
     * Default visibility answers passed to isFieldHidden; onCreate sets both to false, so these
     * fields show unless the listener says otherwise.
     */
    private var hiddenPortfolioLanguage: Boolean = false
    private var hiddenPortfolioClient: Boolean = false
    private lateinit var listener: PortfolioMainInfoFragmentListener
    private lateinit var myActivity: MyActivity
    /**
     * Set only when the client layout is clicked; the methods that read it expect the picker to
     * have been opened at least once.
     */
    private lateinit var clientsListFragment: ClientsListFragment


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be a MyActivity, or this cast throws; its skin, image paths and
        // styling helpers are used throughout.
        myActivity = context as MyActivity

        // A parent fragment takes priority as the listener, so the activity is only consulted for
        // a fragment hosted directly.
        if (this.parentFragment != null) {
            if (this.parentFragment !is PortfolioMainInfoFragmentListener) {
                throw ClassCastException(this.parentFragment!!.javaClass.toString()
                        + " must implement " + PortfolioMainInfoFragmentListener::class.java.toString())
            }
            listener = this.parentFragment as PortfolioMainInfoFragmentListener
        } else {
            if (context !is PortfolioMainInfoFragmentListener) {
                throw ClassCastException(context.javaClass.toString()
                        + " must implement " + PortfolioMainInfoFragmentListener::class.java.toString())
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // portfolio and position are read from the arguments on first creation and on a
        // recreation with saved state. The keys must match the ones written in newInstance.
        if (savedInstanceState == null || !::portfolio.isInitialized) {
            portfolio = arguments?.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            // position is inherited from PortfolioStepFragment; the key is a literal and must stay
            // equal to the one used in newInstance.
            position = arguments!!.getInt("intentExtraPosition")
        }

        // An unsaved portfolio has id 0, so it gets "hiddenNew"; any other id, for example 42,
        // gets "hiddenEdit".
        hiddenConfigurationType = when {
            portfolio.id != 0L -> "hiddenEdit"
            else -> "hiddenNew"
        }
        hiddenPortfolioLanguage = false
        hiddenPortfolioClient = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_main_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The watcher writes on every keystroke, so portfolio always holds the current field text,
        // trimmed: "  Spring  " is stored as "Spring".
        requireView().findViewById<EditText>(R.id.nameEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                portfolio.name = s.toString().trim()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        requireView().findViewById<EditText>(R.id.descriptionEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                portfolio.description = s.toString().trim()
            }

            override fun afterTextChanged(s: Editable) {}
        })


        // isPressed limits this to user taps; setting isChecked in fillPortfolioData also fires
        // the listener but does not change portfolio or the layout here.
        requireView().findViewById<ToggleButton>(R.id.customToggleButton).setOnCheckedChangeListener { compoundButton, isToggled ->
            if (compoundButton.isPressed) {
                portfolio.custom = isToggled
                if (isToggled) {
                    requireView().findViewById<LinearLayout>(R.id.customClientLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.customClientLayout).visibility = View.GONE
                }
            }
        }

        // Each click creates and shows a new picker and replaces the field, so later callbacks
        // reach the most recently opened picker.
        requireView().findViewById<LinearLayout>(R.id.customClientLayout).setOnClickListener {
            clientsListFragment = ClientsListFragment.newInstance(myActivity.xmlSkin, false, false, false, false)
            clientsListFragment.show(childFragmentManager, "clientsListFragment")
        }

        val portfolioClientCode = resources.getString(R.string.portfolio_client_code)
        // The client toggle label and the client row are shown or hidden together.
        if (listener.isFieldHidden(portfolioClientCode, hiddenConfigurationType, hiddenPortfolioClient)) {
            requireView().findViewById<LinearLayout>(R.id.portfolioClientLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.customText).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.portfolioClientLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.customText).visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pan mode keeps the focused EditText visible above the keyboard without resizing the
        // layout.
        myActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // This runs after onViewCreated has attached the text watchers, so setText triggers them
        // and writes the trimmed text back into portfolio.
        fillPortfolioData()

        val portfolioLanguageCode = resources.getString(R.string.portfolio_language_code)
        // Languages are fetched or laid out only when the language field is visible, so a hidden
        // field never starts a language request.
        if (!listener.isFieldHidden(portfolioLanguageCode, hiddenConfigurationType, hiddenPortfolioLanguage)) {
            initLanguageList()
        }
        setXmlSkinStyles(requireView())
    }

    /**
     * Copies the portfolio's current values into the views; the custom client row follows the
     * custom flag here just as it does in the toggle listener.
     */
    private fun fillPortfolioData() {
        requireView().findViewById<EditText>(R.id.nameEditText).setText(portfolio.name)
        requireView().findViewById<EditText>(R.id.descriptionEditText).setText(portfolio.description)
        requireView().findViewById<ToggleButton>(R.id.customToggleButton).isChecked = portfolio.custom

        if (portfolio.custom) {
            requireView().findViewById<LinearLayout>(R.id.customClientLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.customClientLayout).visibility = View.GONE
        }

        // The client name must be non-null; an empty name is shown as "-".
        if (portfolio.getCustomClientName()!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.customClientLayout).findViewById<TextView>(R.id.customClientTextView)
                    .text = portfolio.getCustomClientName()
        } else {
            requireView().findViewById<LinearLayout>(R.id.customClientLayout).findViewById<TextView>(R.id.customClientTextView)
                    .text = "-"
        }
    }

    fun blockPagination(): Boolean {
        return false
    }

    /**
     * Keeps its own ArrayList copy so later rebuilds, for example after the view is recreated, can
     * reuse it without another request.
     */
    fun addLanguageList(parsedLanguages: List<BrasaRexObject>) {
        this.languages = ArrayList(parsedLanguages)
        setLanguageLayout(parsedLanguages)
    }

    private fun initLanguageList() {
        if (languages == null) {
            listener.getLanguageList()
        } else {
            setLanguageLayout(languages!!)
        }
    }

    /**
     * Rebuilds the language row from scratch; removeAllViews stops a repeated call from adding
     * each item twice.
     */
    private fun setLanguageLayout(parsedLanguages: List<BrasaRexObject>) {
        requireView().findViewById<LinearLayout>(R.id.languagesContainer).removeAllViews()

        if (parsedLanguages.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.portfolioLanguageLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.portfolioLanguageLayout).visibility = View.VISIBLE

            for (o in parsedLanguages) {
                requireView().findViewById<LinearLayout>(R.id.languagesContainer)
                        .addView(setLanguageItem(o as Language))
            }

            // A single available language is selected automatically
            if (parsedLanguages.size == 1 && requireView().findViewById<LinearLayout>(R.id.languagesContainer).childCount == 1) {
                // The click runs the item's own listener, so portfolio.language is also set to
                // that single language.
                requireView().findViewById<LinearLayout>(R.id.languagesContainer).getChildAt(0).performClick()
            }
        }
    }

    /**
     * Builds one selectable row with a flag and a name, and marks it selected when it matches the
     * portfolio's current language by id. portfolio.language must be non-null here.
     */
    private fun setLanguageItem(language: Language): LinearLayout {
        val inflater = myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent; setLanguageLayout adds it to the container afterwards.
        val languageItem = inflater.inflate(R.layout.portfolio_main_info_language_item, null) as LinearLayout

        val languageFlag = languageItem.findViewById<ImageView>(R.id.languageFlag)
        val languageName = languageItem.findViewById<TextView>(R.id.languageName)

        languageName.text = AppUtils.capitalizeFirstLetter(language.language)
        AppUtils.setTextAllCaps(languageName, false)

        if (portfolio.language!!.id == language.id) {
            languageItem.isSelected = true
        }

        // Clearing every sibling before selecting this item keeps exactly one language selected at
        // a time.
        languageItem.setOnClickListener {

            val languagesContainer = requireView().findViewById<LinearLayout>(R.id.languagesContainer)
            val nLanguages = languagesContainer.childCount
            for (i in 0 until nLanguages) {
                val v = requireView().findViewById<LinearLayout>(R.id.languagesContainer).getChildAt(i)
                v.isSelected = false
            }

            it.isSelected = true
            portfolio.language = language
        }

        // If the flag image cannot be loaded, the no_photo drawable is shown instead.
        GlideApp.with(this)
                .load(myActivity.getImagePath(language.file))
                .error(R.drawable.no_photo).into(languageFlag)

        myActivity.setTextViewStyles(languageItem, resources.getColor(R.color.portfolios_main_color))

        return languageItem
    }

    /**
     * Paged client results are passed on only while the picker is visible; results that arrive
     * after it closes are dropped.
     */
    fun addClientsListElements(parsedElements: List<BrasaRexObject>) {
        if (clientsListFragment.isVisible) {
            clientsListFragment.addListElements(parsedElements)
            clientsListFragment.loadList()
        }
    }

    fun setTotalClientsSearchResults(totalSearchResults: Int) {
        if (clientsListFragment.isVisible) {
            clientsListFragment.setTotalSearchResults(totalSearchResults)
        }
    }

    /**
     * The child picker's load requests are passed up unchanged, so the host runs them.
     */
    override fun executeAsyncTask(fragment: Fragment, listType: String, retry: Boolean) {
        listener.executeAsyncTask(fragment, listType, retry)
    }

    /**
     * Null codes or types throw here.
     */
    override fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean {
        return listener.isFieldHidden(fieldCode!!, hiddenType!!, defaultValue)
    }

    override fun clientsListCreated() {}

    override fun listLoaded() {}

    override fun loadNextPageList() {}

    /**
     * Stores the chosen client, shows its name in the client row and closes the picker.
     */
    override fun clientSelected(client: ClientObject) {
        portfolio.setCustomClient(client)
        requireView().findViewById<LinearLayout>(R.id.customClientLayout).findViewById<TextView>(R.id.customClientTextView).text = portfolio.getCustomClientName()
        if (clientsListFragment.isVisible) {
            clientsListFragment.dismiss()
        }
    }

    /**
     * Contact, address, search, tab and order events from the picker need no action on this
     * screen.
     */
    override fun contactSelected(contact: Contact) {}

    override fun addressSelected(address: Address) {}

    override fun performSearchStarted() {}

    override fun tabRoutesEvent() {}

    override fun tabClientsEvent() {}

    override fun aroundMeEvent() {}

    override fun searchClients() {}

    override fun searchContacts() {}

    override fun searchAddresses() {}

    override fun clearSearchData() {}

    override fun itemClicked() {}

    override fun itemUnselected() {}

    override fun getAllOrders() {}

    /**
     * Lets the step container block moving on: portfolio.checkStepMainInfo decides validity, and
     * on failure an alert with a single accept button is shown and false is returned.
     */
    override fun checkStep(): Boolean {
        if (portfolio.checkStepMainInfo()) {
            return true
        } else {
            val dialog = AppUtils.buildPopupDialog(myActivity, getString(R.string.portfolio_manager_step_1),
                    getString(R.string.portfolio_step_1_error_message),
                    getString(R.string.accept), "",
                    R.drawable.ic_popup_alert, true, true, false, false)

            dialog.findViewById<Button>(R.id.but_ok).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
            return false
        }
    }


    /**
     * The root view must be a ViewGroup so the text styles can be applied to all of its text
     * views; the step label and the toggle then get the portfolio colours.
     */
    private fun setXmlSkinStyles(view: View) {
        myActivity.setTextViewStyles((view as ViewGroup), resources.getColor(R.color.portfolios_main_color))
        view.findViewById<TextView>(R.id.stepText).setTextColor(resources.getColor(R.color.portfolios_main_color))
        setToggleStyle(requireView().findViewById<ToggleButton>(R.id.customToggleButton))
    }

    /**
     * Gives the toggle separate on and off drawables, with white for each of the three colour
     * arguments.
     */
    private fun setToggleStyle(toggleButton: ToggleButton) {
        myActivity.paintStateListDrawable(toggleButton,
                resources.getDrawable(R.drawable.ic_toggle_on),
                resources.getDrawable(R.drawable.ic_toggle_off),
                resources.getColor(R.color.white),
                resources.getColor(R.color.white),
                resources.getColor(R.color.white))
    }

    companion object {
        const val LOG_TAG = "PortfolioMainInfoFr"
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"


        /**
         * Packs the portfolio and its position into the arguments, which onCreate reads back under
         * the same keys.
         */
        fun newInstance(portfolio: Portfolio, position: Int): PortfolioMainInfoFragment {
            val bundle = Bundle()
            val fragment = PortfolioMainInfoFragment()

            bundle.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            bundle.putInt("intentExtraPosition", position)
            fragment.arguments = bundle

            return fragment
        }
    }


}
