/*
 * A dialog fragment that lets the user pick client-type values that filter outboxes, and keeps
 * that choice in the "outbox_settings" SharedPreferences. newInstance puts the skin and the filter
 * into the arguments. onAttach finds the listener, onCreate reads the arguments and tints the
 * icons, and onViewCreated loads the saved selection, or else asks the listener for the
 * segmentation. Each client type becomes a collapsible section whose click handlers flip the
 * isSelected flags on the shared clientTypes list. Filter pushes that list into outboxesFilter and
 * the listener, and onDestroyView writes it back to preferences.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brasarex.library.R
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.ClientType
import com.brasarex.library.model.ClientTypeValue
import com.brasarex.library.model.Configurations
import com.brasarex.library.model.OutboxesFilter
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.ClientsGsonParser
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.adapters.GenericArrayAdapter
import java.util.ArrayList

class OutboxesFiltersFr : DialogFragment(), SelectionListFragment.SelectionListFragmentListener {

    /**
     * Callbacks to the host. applyOutboxesFilters receives the computed filtered flag with the
     * same list the user edited, and closeOutboxesFiltersFragment is called right after it.
     * getClientSegmentation is called only when no client types are stored.
     */
    interface OutboxesFiltersFrListener {
        fun applyOutboxesFilters(isFiltered: Boolean, clientTypes: List<ClientType>)
        fun closeOutboxesFiltersFragment()
        fun getClientSegmentation()
    }

    private lateinit var myActivity: MyActivity
    private lateinit var mInflater: LayoutInflater

    private lateinit var xmlSkin: XMLSkin
    private lateinit var outboxesFilter: OutboxesFilter
    /**
     * Shared by every section header, so it is built once in initXmlSkin before any view exists.
     */
    internal lateinit var arrowCollapse: Drawable
    internal lateinit var arrowExpand: Drawable
    private lateinit var iconActive: Drawable
    private lateinit var iconNormal: Drawable
    private lateinit var listener: OutboxesFiltersFrListener
    /**
     * Never assigned in this class, so cancelButton only dismisses a fragment if one is set from
     * outside.
     */
    private var selectionListFragment: SelectionListFragment? = null

    /**
     * Last applied state: it is read from preferences, changed only by filterEvent and
     * setDefaultValues, and decides in saveOutboxesFiltersOnSpOutboxSettings whether selections
     * are kept.
     */
    private var isFiltered = false
    /**
     * Working model for the dialog; click handlers mutate its ClientTypeValue objects in place,
     * and filterEvent hands this same list to outboxesFilter and the listener.
     */
    internal var clientTypes: List<ClientType> = ArrayList()

    /**
     * A parent fragment takes priority over the activity as listener; if whichever one is checked
     * does not implement the interface, attaching throws ClassCastException. The context is cast
     * to MyActivity first, so any other activity fails here too.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity

        if (parentFragment != null) {
            if (parentFragment !is OutboxesFiltersFrListener) {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + OutboxesFiltersFrListener::class.java.toString())
            } else {
                listener = parentFragment as OutboxesFiltersFrListener
            }
        } else {
            if (context !is OutboxesFiltersFrListener) {
                throw ClassCastException(myActivity.javaClass.toString() + " must implement " + OutboxesFiltersFrListener::class.java.toString())
            } else {
                listener = context
            }
        }
        mInflater = LayoutInflater.from(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy, so the bus registration spans the whole
        // fragment lifetime, not just the view's.
        GlobalState.getBus().register(this)

        // arguments!! means the fragment must be created through newInstance, or with both keys
        // set; otherwise this throws.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin
        outboxesFilter = arguments!!.getSerializable(INTENT_EXTRA_OUTBOXES_FILTER) as OutboxesFilter

        // Builds the tinted drawables before onViewCreated, because initFilterValues may draw
        // sections that use them.
        initXmlSkin()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.outboxes_filters_fr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after the view exists: initClientTypeFilters reaches the layout through view!!.
        initFilterValues()
        initBottomButtons()

        setXmlSkinStyles(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saving here runs on every view teardown, whether the dialog is dismissed or only
        // recreated, so the stored state follows the last in-memory selection.
        saveOutboxesFiltersOnSpOutboxSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)
    }

    /**
     * Stored JSON wins over asking the listener. With no stored list (blank or missing), nothing
     * is drawn here, and the sections stay hidden until setClientTypes supplies data.
     */
    private fun initFilterValues() {
        val sp = myActivity.getSharedPreferences("outbox_settings", Context.MODE_PRIVATE)

        isFiltered = sp.getBoolean("outbox_filter_is_filtered", false)
        val clientTypesString = sp.getString("outbox_filter_client_types", "")

        if (clientTypesString.isNotBlank()) {
            LogCp.d(LOG_TAG, "Retrieving clientTypes from SP_OUTBOX_SETTINGS")
            // The stored list is used as parsed; getClientTypesForAdvancedFilters is applied only
            // to lists that come through setClientTypes.
            clientTypes = ClientsGsonParser.parseClientTypes(clientTypesString)
            initClientTypeFilters()
        } else {
            listener.getClientSegmentation()
        }
    }

    /**
     * Entry point for fresh segmentation data; it rebuilds the sections immediately, so it may
     * only be called while this fragment's view exists.
     */
    fun setClientTypes(clientTypes: List<ClientType>) {
        this.clientTypes = ClientType.getClientTypesForAdvancedFilters(clientTypes)
        initClientTypeFilters()
    }

    /**
     * Rebuilds every section from scratch (removeAllViews first), so it can be called again after
     * a reset without duplicating rows. Expanded state lives in each ClientType, so it survives
     * the rebuild. An empty list hides the whole filter block.
     */
    private fun initClientTypeFilters() {
        if (clientTypes.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.clientTypeFiltersLayout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.clientTypesFiltersContainer).removeAllViews()

            for (i in clientTypes.indices) {
                val clientType = clientTypes[i]
                // Records each type's index in the current list, so the order shown matches the
                // positions stored on the models.
                clientType.filterPosition = i

                val clientTypeFilterLayout = mInflater.inflate(R.layout.client_type_filter_to_inflate,
                        null) as ViewGroup

                clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView).
                        text = (AppUtils.capitalizeFirstLetter(clientType.name))

                setClientTypeFilterHeaderStyle(clientTypeFilterLayout)

                setClientTypeValues(clientType, clientTypeFilterLayout)

                view!!.findViewById<LinearLayout>(R.id.clientTypesFiltersContainer).addView(clientTypeFilterLayout)
                // The cast works only after addView: a view inflated with a null parent gets its
                // LinearLayout.LayoutParams from the container when it is added, and the margin is
                // then set on that object.
                val params = clientTypeFilterLayout.layoutParams as LinearLayout.LayoutParams
                val margin = resources.getDimensionPixelSize(R.dimen.attribute_filter_margin)
                params.setMargins(0, 0, 0, margin)

                // Show each filter expanded or collapsed as it was before
                if (clientType.isExpanded()) {
                    clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                            .visibility = View.VISIBLE
                    clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
                            .setImageDrawable(arrowCollapse)

                } else {
                    clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                            .visibility = View.GONE
                    clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
                            .setImageDrawable(arrowExpand)
                }

                // Toggles the model first, then makes the values container and arrow match it, so
                // a later rebuild shows the same state.
                clientTypeFilterLayout.findViewById<RelativeLayout>(R.id.clientTypeFilterHeaderLayout).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            clientType.setExpanded(!clientType.isExpanded())
                            if (clientType.isExpanded()) {
                                clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                                        .visibility = View.VISIBLE
                                clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
                                        .setImageDrawable(arrowCollapse)
                            } else {
                                clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                                        .visibility = View.GONE
                                clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
                                        .setImageDrawable(arrowExpand)
                            }
                        }
                    }
                )

                // Sets the initial "(selected/total)" text; value clicks and resets refresh it
                // later through the same method.
                updateClientTypeFilterHeaderCount(clientType, clientTypeFilterLayout)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.clientTypeFiltersLayout).visibility = View.GONE
        }
    }

    /**
     * Example: a type with 5 values, 2 of them selected, shows "(2/5)". The total is the size of
     * values, not a count of visible rows.
     */
    private fun updateClientTypeFilterHeaderCount(clientType: ClientType, clientTypeFilterLayout: ViewGroup) {
        val maxCount = clientType.values.size
        val selectedCount = clientType.getSelectedClientTypesValuesCount()

        clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView)
                .text = ("($selectedCount/$maxCount)")
    }

    /**
     * Filter type 1 gets the autocomplete single-choice widget, type 4 adds no value views, and 2
     * or any other value falls back to the multi-select rows.
     */
    private fun setClientTypeValues(clientType: ClientType, clientTypeFilterLayout: ViewGroup) {
        when (clientType.getFilterType()) {
            1 -> setSpinnerClientTypeValues(clientType, clientTypeFilterLayout)
            2 -> setMultiSelectClientTypeValues(clientType, clientTypeFilterLayout)
            4 -> setRangeClientTypeValues(clientType, clientTypeFilterLayout)
            else -> setMultiSelectClientTypeValues(clientType, clientTypeFilterLayout)
        }
    }

    private fun setRangeClientTypeValues(clientType: ClientType, clientTypeFilterLayout: ViewGroup) {
        // Range filters are not supported
    }

    /**
     * One row per value, each flipping its own isSelected, followed by a reset row. Rebuilding
     * through setClientTypeValues adds a fresh reset row each time, because the container is
     * emptied first.
     */
    private fun setMultiSelectClientTypeValues(clientType: ClientType, clientTypeFilterLayout: ViewGroup) {
        if (xmlSkin.filterBarContentColor.isNotEmpty()) {
            (context as MyActivity).pintarRgba(
                    clientTypeFilterLayout.findViewById(R.id.clientTypeValuesContainer),
                    xmlSkin.filterBarContentColor)
        }

        for (i in 0 until clientType.values.size) {
            val clientTypeValue: ClientTypeValue = clientType.getValues()[i]

            val clientTypeValueLayout = mInflater.inflate(R.layout.client_type_value_to_inflate,
                    null) as ViewGroup

            clientTypeValueLayout.findViewById<TextView>(R.id.clientTypeValueNameTextView).text =
                    AppUtils.capitalizeFirstLetter(clientTypeValue.name)

            setFilterBarH2Style(clientTypeValueLayout.findViewById(R.id.clientTypeValueNameTextView))

            if (clientTypeValue.isSelected) {
                clientTypeValueLayout.findViewById<ImageView>(R.id.selectorImageView).setImageDrawable(iconActive)

            } else {
                clientTypeValueLayout.findViewById<ImageView>(R.id.selectorImageView).setImageDrawable(iconNormal)
            }

            clientTypeValueLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The handler's view parameter is the clicked row itself, so the selector icon
                    // is found inside that row and not in the section.
                    clientTypeValue.isSelected = !clientTypeValue.isSelected
                    if (clientTypeValue.isSelected) {
                        view.findViewById<ImageView>(R.id.selectorImageView).setImageDrawable(iconActive)
                    } else {
                        view.findViewById<ImageView>(R.id.selectorImageView).setImageDrawable(iconNormal)
                    }

                    // Keeps the header counter in step with every toggle; the selection is not
                    // applied until Filter is pressed.
                    updateClientTypeFilterHeaderCount(clientType, clientTypeFilterLayout)
                }
            })

            clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                    .addView(clientTypeValueLayout)
            val params = clientTypeValueLayout.layoutParams as LinearLayout.LayoutParams
            val margin = resources.getDimensionPixelSize(R.dimen.attribute_value_margin)
            params.setMargins(0, 0, 0, margin)
        }

        val resetLayout = mInflater.inflate(R.layout.client_type_reset_to_inflate,
                null) as ViewGroup
        // Shared by the reset button and its surrounding row, so a tap on either does the same
        // thing.
        val listener = object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Calls clientType.initFilterValues, then rebuilds the rows from the model, so the
                // icons show whatever state that call left rather than the old views.
                clientType.initFilterValues()
                clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer).removeAllViews()
                setClientTypeValues(clientType, clientTypeFilterLayout)
                updateClientTypeFilterHeaderCount(clientType, clientTypeFilterLayout)
            }
        }
        resetLayout.findViewById<ImageButton>(R.id.clientTypeReset).setOnClickListener(listener)
        resetLayout.setOnClickListener(listener)
        clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer).addView(resetLayout)
    }

    /**
     * Single-choice variant: the counter is hidden, and choosing an entry clears every value of
     * the type before selecting the one whose name matches.
     */
    private fun setSpinnerClientTypeValues(clientType: ClientType, clientTypeFilterLayout: ViewGroup) {
        clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView).visibility = View.GONE

        if (xmlSkin.filterBarContentColor.isNotEmpty()) {
            (context as MyActivity).pintarRgba(
                    clientTypeFilterLayout.findViewById(R.id.clientTypeValuesContainer),
                    xmlSkin.filterBarContentColor)
        }

        val autoCompleteTextLayout = mInflater.inflate(R.layout.filter_auto_complete_layout, null)
                as RelativeLayout
        // Threshold 1 starts suggestions after one typed character; the click and focus handlers
        // below also open the full list with no typing.
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).threshold = 1

        setSpinnerStyle(autoCompleteTextLayout)
        setFilterBarH2Style(autoCompleteTextLayout.findViewById(R.id.filterAutoCompleteTextView))

        val spinnerLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        spinnerLayoutParams.setMargins(5, 5, 5, 5)
        spinnerLayoutParams.gravity = Gravity.LEFT
        spinnerLayoutParams.gravity = Gravity.CENTER_VERTICAL

        autoCompleteTextLayout.layoutParams = spinnerLayoutParams

        val autoCompleteLayout = autoCompleteTextLayout
        autoCompleteTextLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                autoCompleteLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).showDropDown()
            }
        })
        val hint = getString(R.string.no_filter)

        // The first entry is the no-filter label and the others are the capitalized value names.
        // Picking the label matches no value (unless one shares that name), so the type ends up
        // with nothing selected.
        val ssAdapterValues = ArrayList<String>()
        ssAdapterValues.add(getString(R.string.no_filter))

        for (clientTypeValue in clientType.values) {
            ssAdapterValues.add(AppUtils.capitalizeFirstLetter(clientTypeValue.name))
        }

        val ssArrayAdapter = GenericArrayAdapter(activity, xmlSkin, ssAdapterValues, 1)
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).setAdapter(ssArrayAdapter)
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                autoCompleteLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).showDropDown()
            }
        })
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    autoCompleteLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).showDropDown()
                }
            }
        }
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Clears all values first, so at most one value of this type is selected after a
                // pick, even if several were selected before.
                clientType.selectAllValues(false)
                val clientTypeValueName = parent.getItemAtPosition(position) as String
                for (clientTypeValue in clientType.values) {
                    // Case-insensitive match against the raw names, because the list shows
                    // capitalized copies. Example: the entry "North" selects a value stored as
                    // "north".
                    if (clientTypeValue.name.equals(clientTypeValueName, true)) {
                        LogCp.d(LOG_TAG, "onItemClick Client type value selected: ${clientTypeValue.name}")
                        clientTypeValue.isSelected = true
                        break
                    }
                }
                AppUtils.hideSoftKeyboard(autoCompleteLayout, context)
            }
        }
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Clearing the text removes the selected value
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    clientType.selectAllValues(false)
                }
            }
        })
        autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView).hint = hint

        // The watcher is already attached, but this text is non-empty, so filling it in does not
        // clear the selection. When several values are selected, only the first one is shown.
        for (clientTypeValue in clientType.values) {
            if (clientTypeValue.isSelected) {
                autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView)
                        .setText(AppUtils.capitalizeFirstLetter(clientTypeValue.name))
                break
            }
        }

        // Same reset path as the multi-select rows: the container is emptied and this widget is
        // built again from the model.
        autoCompleteTextLayout.findViewById<ImageButton>(R.id.attributeValueReset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clientType.initFilterValues()
                clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer).removeAllViews()
                setClientTypeValues(clientType, clientTypeFilterLayout)
                updateClientTypeFilterHeaderCount(clientType, clientTypeFilterLayout)
            }
        })

        clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
                .addView(autoCompleteTextLayout)

    }

    private fun setSpinnerStyle(autoCompleteTextLayout: RelativeLayout) {
        // The profile color from the skin, when set, overrides the default client color. That
        // color goes into the focused-state drawable and the field's drawables.
        val mainColor: Int = if (xmlSkin.moduleProfileColor.isNotEmpty()) {
            AppUtils.getColor(xmlSkin.moduleProfileColor)
        } else {
            resources.getColor(R.color.client_main_color)
        }

        val state1 = myActivity.createDrawableButton(resources.getColor(R.color.product_spinner_background),
                resources.getColor(R.color.product_spinner_background))

        // The three drawables share the spinner background color and differ only in the second
        // color: the same background, mainColor, or ab_red.
        val state2 = myActivity.createDrawableButton(resources.getColor(R.color.product_spinner_background), mainColor)

        val error = myActivity.createDrawableButton(resources.getColor(R.color.product_spinner_background),
                resources.getColor(R.color.ab_red))

        myActivity.paintStateEditText(autoCompleteTextLayout.findViewById<RelativeLayout>(R.id.autoCompleteTextLayout), state2, state1, error)
        myActivity.setEditTextDrawablesColor(autoCompleteTextLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView), mainColor)
    }

    /**
     * Filter and restore always get handlers; the combined button is shown and wired only when
     * Configurations enables it.
     */
    private fun initBottomButtons() {
        view!!.findViewById<Button>(R.id.filterButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                filterEvent()
            }
        })

        view!!.findViewById<Button>(R.id.restoreButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                resetEvent()
            }
        })

        if (Configurations.getShowAdvancedFiltersResetAndFilterButton(activity)) {
            view!!.findViewById<Button>(R.id.restoreAndFilterButton).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.restoreAndFilterButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    resetAndFilterEvent()
                }
            })
        } else {
            view!!.findViewById<Button>(R.id.restoreAndFilterButton).visibility = View.GONE
        }
    }

    /**
     * The order matters: isFiltered is computed before outboxesFilter and the listener get the
     * list, and the listener is asked to close last, which later triggers the save in
     * onDestroyView.
     */
    private fun filterEvent() {
        LogCp.d(LOG_TAG, "Filter event!")
        isFiltered = setIsFiltered()
        outboxesFilter.updateClientTypes(clientTypes)
        listener.applyOutboxesFilters(isFiltered, clientTypes)
        listener.closeOutboxesFiltersFragment()
    }

    /**
     * Clears selections and redraws without telling the listener; the previous filter stays
     * applied until Filter is pressed.
     */
    private fun resetEvent() {
        LogCp.d(LOG_TAG, "Reset event!")
        setDefaultValues()
    }

    /**
     * Reset runs first, so the listener receives isFiltered false and a list with nothing
     * selected.
     */
    private fun resetAndFilterEvent() {
        LogCp.d(LOG_TAG, "Reset and filter event!")
        resetEvent()
        filterEvent()
    }

    /**
     * Returns true as soon as any value of any type is selected. Example: one value chosen in the
     * third type gives true, and no selections or an empty list give false.
     */
    private fun setIsFiltered(): Boolean {
        for (clientType in clientTypes) {
            for (clientTypesValue in clientType.values) {
                if (clientTypesValue.isSelected) {
                    return true
                }
            }
        }
        return false
    }

    private fun setDefaultValues() {
        restoreClientTypes()
        isFiltered = false
    }

    /**
     * Clears every flag, including types whose sections are collapsed, then rebuilds all sections
     * so icons, counters and autocomplete text match.
     */
    private fun restoreClientTypes() {
        for (clientType in clientTypes) {
            for (clientTypeValue in clientType.values) {
                clientTypeValue.isSelected = false
            }
        }
        initClientTypeFilters()
    }

    /**
     * The flag is always written, but the JSON is written only for a non-empty list, so an empty
     * list leaves the previously stored types untouched.
     */
    private fun saveOutboxesFiltersOnSpOutboxSettings() {
        val editor = myActivity.getSharedPreferences("outbox_settings", Context.MODE_PRIVATE).edit()
        editor.putBoolean("outbox_filter_is_filtered", isFiltered)

        if (clientTypes.isNotEmpty()) {
            // Change isSelected value from each value of each clientType to false if filter not active
            if (!isFiltered) {
                for (clientType in clientTypes) {
                    for (clientTypesValue in clientType.values) {
                        clientTypesValue.isSelected = false
                    }
                }
            }
            val clientTypesJs: String = ClientsGsonParser.clientTypesToJson(clientTypes)
            LogCp.d(LOG_TAG, "Saving client types filter on SharedPreferences: $clientTypesJs")
            editor.putString("outbox_filter_client_types", clientTypesJs.toString())
        }
        editor.apply()
    }

    /**
     * Each skin property is applied only when it is set. Sizes must be numeric text, because
     * toFloat throws otherwise, and there is no else for uppercase, so the header keeps its layout
     * default.
     */
    private fun setClientTypeFilterHeaderStyle(clientTypeFilterLayout: ViewGroup) {
        if (xmlSkin.filterBarHeaderColor.isNotEmpty()) {
            myActivity.pintarRgba(clientTypeFilterLayout.findViewById<RelativeLayout>(R.id.clientTypeFilterHeaderLayout), xmlSkin.filterBarHeaderColor)
        }

        if (xmlSkin.filterBarH1Color.isNotEmpty()) {
            myActivity.pintarRgbaText(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView),
                    xmlSkin.filterBarH1Color)

            myActivity.pintarRgbaText(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView),
                    xmlSkin.filterBarH1Color)
        }

        if (xmlSkin.filterBarH1Size.isNotEmpty()) {
            clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView)
                    .textSize = xmlSkin.filterBarH1Size.toFloat()

            clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView)
                    .textSize = xmlSkin.filterBarH1Size.toFloat()
        }

        if (xmlSkin.filterBarH1Family.isNotEmpty()) {
            myActivity.canviarFont(
                    clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView),
                    xmlSkin.filterBarH1Family)

            myActivity.canviarFont(
                    clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView),
                    xmlSkin.filterBarH1Family)

        } else {
            AppUtils.setFont(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView),
                    "fonts/sf-ui-display-regular-webfont.ttf", context)

            AppUtils.setFont(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView),
                    "fonts/sf-ui-display-regular-webfont.ttf", context)
        }

        // Only the exact string "true" turns uppercase on.
        if ("true" == xmlSkin.filterBarH1Uppercase) {
            AppUtils.setTextAllCaps(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterNameTextView), true)
            AppUtils.setTextAllCaps(clientTypeFilterLayout.findViewById<TextView>(R.id.clientTypeFilterCountTextView), true)
        }
    }

    /**
     * Unlike the header style, case is always set explicitly here, so only "true" gives uppercase
     * and any other value turns it off.
     */
    private fun setFilterBarH2Style(textView: TextView) {
        if (xmlSkin.filterBarH2Color.isNotEmpty()) {
            myActivity.pintarRgbaText(textView, xmlSkin.filterBarH2Color)
        }
        if (xmlSkin.filterBarH2Size.isNotEmpty()) {
            textView.textSize = xmlSkin.filterBarH2Size.toFloat()
        }
        if (xmlSkin.filterBarH2Family.isNotEmpty()) {
            myActivity.canviarFont(textView, xmlSkin.filterBarH2Family)
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", context)
        }

        if ("true" == xmlSkin.filterBarH2Uppercase) {
            AppUtils.setTextAllCaps(textView, true)
        } else {
            AppUtils.setTextAllCaps(textView, false)
        }
    }

    /**
     * Returns a new empty list for every type.
     */
    override fun getListElements(type: Int): List<BrasaRexObject> {
        return ArrayList()
    }

    override fun cancelButton() {
        selectionListFragment?.dismiss()
    }

    override fun newObject() {

    }

    override fun selectObject(selectedObject: Any?) {

    }

    override fun selectionListFragmentCreated() {

    }

    // Set skin initial values
    private fun initXmlSkin() {
        // Resource defaults that each non-empty skin color replaces. The arrow color is checked
        // with isNotBlank, so a whitespace-only value keeps the default.
        var iconColor = myActivity.resources.getColor(R.color.product_attributes_default_icon_color)
        var iconActiveColor = myActivity.resources.getColor(R.color.product_attributes_default_icon_color_active)
        var iconArrowColor = myActivity.resources.getColor(R.color.product_attributes_default_icon_arrow_color)

        if (xmlSkin.filterBarIconColor.isNotEmpty()) {
            iconColor = myActivity.rgbaToColor(xmlSkin.filterBarIconColor)
        }

        if (xmlSkin.filterBarIconActive.isNotEmpty()) {
            iconActiveColor = myActivity.rgbaToColor(xmlSkin.filterBarIconActive)
        }

        if (xmlSkin.filterBarIconArrowColor.isNotBlank()) {
            iconArrowColor = myActivity.rgbaToColor(xmlSkin.filterBarIconArrowColor)
        }

        // Each drawable is created once and reused by every row and header, so all of them share
        // the same instance and its tint.
        arrowCollapse = resources.getDrawable(R.drawable.ic_arrow_collapse)
        myActivity.paintIcon(arrowCollapse, iconArrowColor)
        arrowExpand = resources.getDrawable(R.drawable.ic_arrow_expand)
        myActivity.paintIcon(arrowExpand, iconArrowColor)
        iconActive = resources.getDrawable(R.drawable.ic_families_filter_selected)
        myActivity.paintIcon(iconActive, iconActiveColor)
        iconNormal = resources.getDrawable(R.drawable.ic_families_filter_unselected)
        myActivity.paintIcon(iconNormal, iconColor)
    }

    // Set skin styles
    private fun setXmlSkinStyles(view: View) {
        // Text styles with the profile color as fallback come first; the background and the
        // button-specific styles run after them.
        myActivity.setTextViewStyles(view as ViewGroup, resources.getColor(R.color.profile_color) /* default */)
        setLayoutStyle()
        setButtonsStyle()
    }

    // Set background layout color
    private fun setLayoutStyle() {
        if (xmlSkin.filterBarBgColor.isNotBlank()) {
            myActivity.pintarRgba(view!!.findViewById<RelativeLayout>(R.id.mainLayout), xmlSkin.filterBarBgColor)
        }
    }

    private fun setButtonsStyle() {
        // Both colors are needed, because each button drawable combines the bar background with
        // the button color. Filter and restore-and-filter get the reversed scheme, and restore
        // gets the normal one.
        if (xmlSkin.filterBarButtonColor.isNotBlank() && xmlSkin.filterBarBgColor.isNotBlank()) {
            setButtonStyleReverse(view!!.findViewById(R.id.filterButton))
            setButtonStyle(view!!.findViewById(R.id.restoreButton))
            setButtonStyleReverse(view!!.findViewById(R.id.restoreAndFilterButton))
        }

        if (xmlSkin.filterBarButtonFontSize.isNotBlank()) {
            view!!.findViewById<Button>(R.id.filterButton).textSize = xmlSkin.filterBarButtonFontSize.toFloat()
            view!!.findViewById<Button>(R.id.restoreButton).textSize = xmlSkin.filterBarButtonFontSize.toFloat()
            view!!.findViewById<Button>(R.id.restoreAndFilterButton).textSize = xmlSkin.filterBarButtonFontSize.toFloat()
        }

        if (xmlSkin.filterBarButtonFontFamily.isNotBlank()) {
            myActivity.canviarFont(view!!.findViewById<Button>(R.id.filterButton), xmlSkin.filterBarButtonFontFamily)
            myActivity.canviarFont(view!!.findViewById<Button>(R.id.restoreButton), xmlSkin.filterBarButtonFontFamily)
            myActivity.canviarFont(view!!.findViewById<Button>(R.id.restoreAndFilterButton), xmlSkin.filterBarButtonFontFamily)
        } else {
            AppUtils.setFont(view!!.findViewById<Button>(R.id.filterButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
            AppUtils.setFont(view!!.findViewById<Button>(R.id.restoreButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
            AppUtils.setFont(view!!.findViewById<Button>(R.id.restoreAndFilterButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
        }

        if ("true" == xmlSkin.filterBarButtonFontUppercase) {
            AppUtils.setTextAllCaps(view!!.findViewById<Button>(R.id.filterButton), true)
            AppUtils.setTextAllCaps(view!!.findViewById<Button>(R.id.restoreButton), true)
            AppUtils.setTextAllCaps(view!!.findViewById<Button>(R.id.restoreAndFilterButton), true)
        }
    }

    /**
     * Normal state is the background color with the button color, active is the button color on
     * both, and the text colors are passed in the matching order.
     */
    private fun setButtonStyle(button: Button) {
        val normal = myActivity.createDrawableButton(xmlSkin.filterBarBgColor, xmlSkin.filterBarButtonColor)
        val active = myActivity.createDrawableButton(xmlSkin.filterBarButtonColor, xmlSkin.filterBarButtonColor)
        button.setBackgroundDrawable(myActivity.setStateListDrawable(active, normal, active, normal))
        button.setTextColor(myActivity.setColorListState(xmlSkin.filterBarBgColor, xmlSkin.filterBarButtonColor,
                xmlSkin.filterBarBgColor, xmlSkin.filterBarButtonColor))
    }

    /**
     * Reversed scheme: normal is filled with the button color and active uses the background. Only
     * three drawables are passed here, against four in setButtonStyle.
     */
    private fun setButtonStyleReverse(button: Button) {
        val normal = myActivity.createDrawableButton(xmlSkin.filterBarButtonColor, xmlSkin.filterBarButtonColor)
        val active = myActivity.createDrawableButton(xmlSkin.filterBarBgColor, xmlSkin.filterBarButtonColor)
        button.setBackgroundDrawable(myActivity.setStateListDrawable(active, normal, active))
        button.setTextColor(myActivity.setColorListState(xmlSkin.filterBarButtonColor, xmlSkin.filterBarBgColor,
                xmlSkin.filterBarBgColor, xmlSkin.filterBarBgColor))
    }

    companion object {
        private const val LOG_TAG = "OutboxesFiltersFr"
        private const val INTENT_EXTRA_OUTBOXES_FILTER = "outboxesFilterIntentExtra"

        /**
         * Both objects must be Serializable, since onCreate reads them back with getSerializable
         * under these same keys.
         */
        fun newInstance(xmlSkin: XMLSkin, outboxesFilter: OutboxesFilter): OutboxesFiltersFr {
            val fragment: OutboxesFiltersFr = OutboxesFiltersFr()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            args.putSerializable(INTENT_EXTRA_OUTBOXES_FILTER, outboxesFilter)
            fragment.arguments = args
            return fragment
        }
    }

}
