/*
 * Shows one "related of related" step of a portfolio wizard: it adds a child product list for the
 * current relation type, attribute filter pickers and a header message. The step index into
 * portfolio.typeIds is always position minus PortfolioManagerFragment.portfolioSteps. onAttach
 * resolves the listener, onCreate reads the portfolio and step attributes, and onViewCreated does
 * the first draw. Each redraw runs removeFragments and then drawRelatedRelatedProducts, either
 * when setUserVisibleHint finds the data already loaded or when resultGetRelatedRelatedProducts
 * delivers new attributes. Selection state lives on the shared portfolio and AttributeValue
 * objects, so child fragments and pickers act on the same data.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.AttributeValue
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.PortfolioSpinnerMultiAdapter

/**
 * Also acts as the listener of its child PortfolioRelatedProductFragments, which report selections
 * back through relatedProductSelect and selectUngrouped.
 */
class PortfolioRelatedRelatedFragment : PortfolioStepFragment(),
        PortfolioRelatedProductFragment.PortfolioRelatedProductFragmentListener {

    /**
     * The host activity, which supplies layout inflation, the skin colours and the drawable
     * helpers used for styling.
     */
    private lateinit var myActivity: MyActivity
    /**
     * Taken from the parent fragment when there is one, otherwise from the activity. It must be
     * set before onCreate calls getStepAttributes.
     */
    private lateinit var listener: PortfolioRelatedRelatedFragmentListener
    /**
     * Every attribute for this step. configSpinners and getAttributes narrow it down to the values
     * that occur on the shown products.
     */
    private lateinit var attributes: List<Attribute>
    /**
     * The narrowed attribute list last built by configSpinners. performSearch hands it to each
     * child fragment.
     */
    private lateinit var attributesFiltered: List<Attribute>

    override lateinit var portfolio: Portfolio

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The unchecked cast throws ClassCastException if the hosting activity is not a
        // MyActivity.
        myActivity = context as MyActivity
        // A parent fragment takes priority over the activity, so a nested step reports to its
        // parent fragment even when the activity also implements the interface.
        if (parentFragment != null) {
            if (parentFragment is PortfolioRelatedRelatedFragmentListener) {
                listener = parentFragment as PortfolioRelatedRelatedFragmentListener
            } else {
                throw ClassCastException(parentFragment!!.javaClass.toString()
                        + " must implement "
                        + PortfolioRelatedRelatedFragmentListener::class.java.toString())
            }
        } else {
            if (context is PortfolioRelatedRelatedFragmentListener) {
                listener = context
            } else {
                throw ClassCastException(myActivity.javaClass.toString()
                        + " must implement "
                        + PortfolioRelatedRelatedFragmentListener::class.java.toString())
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are read on first creation and on a recreation with saved state.
        if(savedInstanceState == null || !::portfolio.isInitialized){
            // The portfolio arrives as a Serializable argument, so this fragment works on its own
            // deserialized instance rather than one shared by reference with the caller.
            portfolio = arguments?.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            // The key literal must match the one written in newInstance. position is inherited,
            // and every portfolio lookup in this class subtracts portfolioSteps from it.
            position = arguments!!.getInt("intentExtraPosition")
        }

        // The listener receives the raw position, not the offset step index used elsewhere in this
        // class.
        attributes = listener.getStepAttributes(position)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_related_related_fragment, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // firstDraw is true here, so the empty-view message stays hidden even if this first pass
        // adds no product list.
        drawRelatedRelatedProducts(true)

        requireView().findViewById<ToggleButton>(R.id.hideToggle).setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        // Turning the toggle off first clears every selection in the child lists
                        // and then hides both the products and the attribute pickers, so hidden
                        // products do not stay chosen.
                        if (!isChecked)
                            deselectAllProducts()
                        requireView().findViewById<LinearLayout>(R.id.portfolioRelatedRelatedContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
                        requireView().findViewById<LinearLayout>(R.id.attributesContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
                    }
                })
        // Shown as a one-based number, so position 0 reads as the step label followed by 1.
        requireView().findViewById<TextView>(R.id.stepText).text = (resources.getText(R.string.step).toString() + " " + (position + 1))

        // Visible only on the last relation step. For example, if typeIds has 3 entries, only step
        // index 2 (position equal to portfolioSteps + 2) shows the save button.
        requireView().findViewById<Button>(R.id.saveButton).visibility = if (portfolio.typeIds.size - 1 == position - PortfolioManagerFragment.portfolioSteps) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.savePortfolio()
            }
        })

        setXmlSkinStyles(view)

    }

    /**
     * Once visible, the fragment asks the listener to load any missing data. If the data is
     * already there and the view exists, it removes the existing children before redrawing, so the
     * same products are not added twice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogCp.d(LOG_TAG, "setUserVisibleHint: $isVisibleToUser")
        if (isVisibleToUser) {
            if (!portfolio.hasAllRelatedRelatedInfo(position - PortfolioManagerFragment.portfolioSteps)) {
                LogCp.d(LOG_TAG, "Asking JS for related related info")
                listener.getRelatedRelatedProducts(position - PortfolioManagerFragment.portfolioSteps)
            } else if (view != null) {
                LogCp.d(LOG_TAG, "Not visible or related related already loaded")
                removeFragments()
                drawRelatedRelatedProducts(false)
            }
        }
    }

    /**
     * Replaces the step attributes with the delivered list and redraws with firstDraw false. An
     * empty result therefore shows the no-content message.
     */
    fun resultGetRelatedRelatedProducts(attributeList: List<Attribute>) {
        LogCp.d(LOG_TAG, "resultGetRelatedRelatedProducts and view is created")
        // Old child lists are removed first; otherwise the redraw would add a second fragment for
        // each product.
        removeFragments()

        attributes = attributeList

        drawRelatedRelatedProducts(false)
    }

    /**
     * Rebuilds the pickers, then adds child product lists to portfolioRelatedRelatedContainer. If
     * the current type id is in typeIdsUngrouped, it adds one merged list; otherwise it adds one
     * list per product. Each child is tagged with its productId string. Afterwards it refreshes
     * the header and the empty view.
     */
    private fun drawRelatedRelatedProducts(firstDraw: Boolean) {
        configSpinners()
        var notEmpty = false
        var isHideSwitch = false
        // Scans the whole list, so a type id listed more than once gives the same result.
        for (disabledStep in portfolio.typeIdsUngrouped) {
            if (portfolio.typeIds[position - PortfolioManagerFragment.portfolioSteps] == disabledStep.toLong()) {
                isHideSwitch = true
            }
        }
        if (isHideSwitch) {
            // In ungrouped mode every matching related product is merged into a single
            // ProductPrimary, and its list is created with step -1 instead of the real step index.
            val rr = ungroupAllRelatedRelatedToShow(portfolio.getRelatedRelatedToShow(position - PortfolioManagerFragment.portfolioSteps))
            if (rr.relatedProducts.isNotEmpty()) {
                childFragmentManager
                        .beginTransaction()
                        .add(requireView().findViewById<LinearLayout>(R.id.portfolioRelatedRelatedContainer).id,
                                PortfolioRelatedProductFragment.newInstance(rr, -1, isHideSwitch), rr.productId.toString())
                        .commit()
                notEmpty = true
            }
        } else {
            for (rr in portfolio.getRelatedRelatedToShow(position - PortfolioManagerFragment.portfolioSteps)) {
                // A product gets its own list only if at least one of its related products has the
                // current relation type; products with none are skipped.
                if (rr.relatedProducts.any { it.relationType == portfolio.typeIds[position - PortfolioManagerFragment.portfolioSteps].toLong() }) {
                    childFragmentManager
                            .beginTransaction()
                            .add(requireView().findViewById<LinearLayout>(R.id.portfolioRelatedRelatedContainer).id,
                                    PortfolioRelatedProductFragment.newInstance(rr, position - PortfolioManagerFragment.portfolioSteps, isHideSwitch), rr.productId.toString())
                            .commit()
                    notEmpty = true
                }
            }
        }

        setHeaderText(position - PortfolioManagerFragment.portfolioSteps)
        setEmptyViewText(firstDraw, notEmpty, position - PortfolioManagerFragment.portfolioSteps)
    }

    private fun setEmptyViewText(firstDraw: Boolean, notEmpty: Boolean, currentStep: Int) {
        // The no-content message appears only on a redraw that added no child fragment. On the
        // first draw it is always hidden.
        if ((firstDraw || notEmpty)) {
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.emptyView).text = getString(R.string.no_content_step)
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        }

    }

    private fun deselectAllProducts() {
        try {
            // Every child fragment is cast to PortfolioRelatedProductFragment. Any failure,
            // including a wrong type, is caught and printed, and the remaining children in that
            // pass are not handled.
            for (i in 0 until childFragmentManager.fragments.size) {
                if (childFragmentManager.fragments[i] != null) {
                    (childFragmentManager.fragments[i] as PortfolioRelatedProductFragment).deselectAll(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Collects the related products of the current step into one product, skipping repeated productPrimaryIds
    private fun ungroupAllRelatedRelatedToShow(relatedRelatedToShow: List<ProductPrimary>): ProductPrimary {

        val pp = ProductPrimary()
        val productPrimaries = ArrayList<ProductPrimary>()
        for (rr in relatedRelatedToShow) {
            // Only related products whose relationType equals the current step's type id are
            // collected.
            val goodRRs = rr.relatedProducts.filter { it.relationType == portfolio.typeIds[position - PortfolioManagerFragment.portfolioSteps].toLong() }
            for (ppGood in goodRRs) {
                // Deduplication is by productPrimaryId, and the first occurrence wins. For
                // example, lists with ids {7, 8} and {8, 9} merge to [7, 8, 9].
                if (productPrimaries.none { it.productPrimaryId == ppGood.productPrimaryId }) {
                    productPrimaries.add(ppGood)
                }
            }
        }
        pp.relatedProducts.addAll(productPrimaries)
        return pp
    }

    private fun removeFragments() {
        try {
            // Each child is removed in its own transaction. commit() only schedules the removal,
            // so the list indexed here is not shortened while the loop runs.
            for (i in 0 until childFragmentManager.fragments.size) {
                if (childFragmentManager.fragments[i] != null) {
                    childFragmentManager
                            .beginTransaction()
                            .remove(childFragmentManager.fragments[i])
                            .commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun relatedProductSelect(relatedProduct: ProductPrimary) {
        // Selection from a child list is stored straight on the shared portfolio.
        portfolio.setRelatedProductSelect(relatedProduct)

    }

    /**
     * Builds the step message from the distinct relationName values of second-level related
     * products that match the current type id, across all main families. HashSet gives no fixed
     * order for the names.
     */
    private fun setHeaderText(currentStep: Int) {
        val relatedResult = HashSet<String>()
        for (mainFamily in portfolio.getMainFamilies()) {
            if (mainFamily.products != null) {
                for (mainProducts in mainFamily.products!!) {
                    if (mainProducts.relatedProducts.size != 0) {
                        for (relatedProducts in mainProducts.relatedProducts) {
                            for (relatedRelatedProducts in relatedProducts.relatedProducts) {
                                if (relatedRelatedProducts.relationType == portfolio.typeIds[currentStep].toLong()) {
                                    relatedResult.add(relatedRelatedProducts.relationName)
                                }
                            }
                        }
                    }
                }
            }
        }

        val textToShow = StringBuilder()

        var isHideSwitch = false
        // This check uses typeIdsHiddenSwitch, while drawRelatedRelatedProducts decides ungrouped
        // mode from typeIdsUngrouped. The header mode and the list layout are therefore chosen
        // independently.
        for (disabledStep in portfolio.typeIdsHiddenSwitch) {
            if (disabledStep.toLong() == portfolio.typeIds[currentStep].toLong()) {
                isHideSwitch = true
            }
        }

        if (relatedResult.isNotEmpty()) {
            if (isHideSwitch) {
                textToShow.append(resources.getString(R.string.portfolio_main_product_select))
                textToShow.append(" ")
                // Joins the names as "A, B or C": a comma after each name up to the
                // third-from-last, the "or" string after the second-to-last, and nothing after the
                // last. A single name is appended alone, since size - 2 is then -1.
                var i = 0
                for (relatedProduct in relatedResult) {
                    textToShow.append(relatedProduct)
                    if (i == relatedResult.size - 2) {
                        textToShow.append(" ")
                        textToShow.append(resources.getString(R.string.or))
                        textToShow.append(" ")
                    } else if (i < relatedResult.size - 2) {
                        textToShow.append(", ")
                    }
                    i++
                }
                requireView().findViewById<TextView>(R.id.stepMessageText).text = textToShow
                // In this mode the message is plain text and the toggle row is hidden, so the user
                // cannot hide this step.
                requireView().findViewById<LinearLayout>(R.id.hideToggleLayout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.stepMessageText).visibility = View.VISIBLE
            } else {
                // Same joining rule, but prefixed with the toggle prompt and ended with a question
                // mark. The text goes into the toggle row's label rather than stepMessageText.
                textToShow.append(resources.getString(R.string.portfolio_step_message_toggle))
                textToShow.append(" ")
                var i = 0
                for (relatedProduct in relatedResult) {
                    textToShow.append(relatedProduct)
                    if (i == relatedResult.size - 2) {
                        textToShow.append(" ")
                        textToShow.append(resources.getString(R.string.or))
                        textToShow.append(" ")
                    } else if (i < relatedResult.size - 2) {
                        textToShow.append(", ")
                    }
                    i++
                }
                textToShow.append("?")
                requireView().findViewById<TextView>(R.id.hideToggleMessage).text = textToShow
                requireView().findViewById<LinearLayout>(R.id.hideToggleLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.stepMessageText).visibility = View.VISIBLE
            }
        } else {
            // With no matching relation names, both the message and the toggle row are hidden.
            requireView().findViewById<TextView>(R.id.stepMessageText).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.hideToggleLayout).visibility = View.GONE
        }
    }

    /**
     * Copies the selected flag of each given item onto every related product with the same
     * productPrimaryId and the current relation type, but only under parent products that are
     * themselves selected. Each element must be a ProductPrimary, or the cast throws
     * ClassCastException.
     */
    override fun selectUngrouped(productPrimaries: List<Any>) {
        for (productPrimary in productPrimaries) {
            for (rr in portfolio.getRelatedRelatedToShow(position - PortfolioManagerFragment.portfolioSteps)) {
                if (rr.isSelected) {
                    val goodRRs = rr.relatedProducts.filter { it.relationType == portfolio.typeIds[position - PortfolioManagerFragment.portfolioSteps].toLong() }
                    for (ppGood in goodRRs) {
                        if ((productPrimary as ProductPrimary).productPrimaryId == ppGood.productPrimaryId) {
                            ppGood.setSelected(productPrimary.isSelected)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the position argument directly as the step index for the product list. The relation
     * type used for matching still comes from this fragment's own step.
     */
    override fun getAttributes(position: Int): List<Attribute> {

        val filteredProducts = portfolio.getRelatedRelatedToShow(position)
        return filterAttributesByProduct(filteredProducts, attributes)
    }

    /**
     * Clears the attributes container and inflates one picker per filtered attribute, up to
     * MAX_ATTRIBUTES. The limit is checked before each insert, so at most five pickers exist at
     * once. Example: with seven filtered attributes, the sixth iteration sees childCount 5 and
     * stops.
     */
    private fun configSpinners() {
        if (requireView().findViewById<LinearLayout>(R.id.attributesContainer) != null) {
            requireView().findViewById<LinearLayout>(R.id.attributesContainer).removeAllViews()
        }

        val filteredProducts = portfolio.getRelatedRelatedToShow(position - PortfolioManagerFragment.portfolioSteps)
        attributesFiltered = filterAttributesByProduct(filteredProducts, attributes)
        for (attribute in attributesFiltered) {
            if (MAX_ATTRIBUTES <= requireView().findViewById<LinearLayout>(R.id.attributesContainer)?.childCount ?: 0) {
                break
            }
            val pickerView = myActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val pickerLayout = pickerView.inflate(R.layout.portfolio_attribute_spinner, null) as RelativeLayout
            val pickerTextView = pickerLayout.findViewById<TextView>(R.id.portfolioSingleSpinnerText)

            // Fixed 400-pixel width with small margins; the popup later takes its width from this
            // picker's measured width.
            val spinnerRecycler = LinearLayout.LayoutParams(400, FrameLayout.LayoutParams.MATCH_PARENT)
            spinnerRecycler.setMargins(0, 5, 10, 5)
            spinnerRecycler.gravity = Gravity.LEFT
            spinnerRecycler.gravity = Gravity.CENTER_VERTICAL
            pickerLayout.layoutParams = spinnerRecycler

            val attributeName = attribute.name
            // A single adapter per attribute outlives the popups. Reopening the picker therefore
            // shows the same AttributeValue objects with their current selection.
            val adapter = PortfolioSpinnerMultiAdapter(myActivity, attribute.values)


            pickerLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val layoutInflaterPopUp = myActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val layoutPopUp = layoutInflaterPopUp.inflate(R.layout.spinner_recycler_drop_down_list,
                            myActivity.findViewById<View>(R.id.PopUpView) as ViewGroup) as LinearLayout


                    // Focusable popup sized to the picker's width and to its content's height,
                    // dropped down under the picker.
                    val popUp = PopupWindow(layoutPopUp, pickerLayout.measuredWidth, FrameLayout.LayoutParams.WRAP_CONTENT, true)

                    popUp.setBackgroundDrawable(BitmapDrawable())
                    popUp.isTouchable = true
                    popUp.isOutsideTouchable = true

                    popUp.setTouchInterceptor(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            // Taps outside the popup dismiss it and consume the event; every other
                            // touch passes through to the popup content.
                            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                                popUp.dismiss()
                                return true
                            }
                            return false
                        }
                    })


                    popUp.contentView = layoutPopUp
                    popUp.showAsDropDown(pickerLayout)


                    val spinnerListRecycler = layoutPopUp.findViewById<View>(R.id.spinnerRecyclerList) as RecyclerView
                    spinnerListRecycler.setLayoutManager(LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.VERTICAL, false))
                    spinnerListRecycler.adapter = adapter

                    adapter.setOnItemClickListener(object : PortfolioSpinnerMultiAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, attributeValue: AttributeValue) {
                            // The flag is flipped on the AttributeValue object itself.
                            // filterAttributesByProduct copies these same objects into
                            // attributesFiltered, so the filter passed on by performSearch sees
                            // the change at once.
                            attributeValue.isSelected = !attributeValue.isSelected
                            performSearch()
                        }
                    })
                }
            })




            pickerTextView.text = attributeName
            requireView().findViewById<LinearLayout>(R.id.attributesContainer).addView(pickerLayout)
        }
    }


    /**
     * Does nothing once the view is gone. Otherwise it makes each child list refilter itself
     * against attributesFiltered, catching and printing any failure such as a child of another
     * type.
     */
    internal fun performSearch() {
        if (view != null) {
            try {
                for (i in 0 until childFragmentManager.fragments.size) {
                    if (childFragmentManager.fragments[i] != null) {
                        val fragment = childFragmentManager.fragments[i] as PortfolioRelatedProductFragment
                        fragment.filterProducts(attributesFiltered)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns fresh Attribute objects carrying only id, name and the values found on the products'
     * matching related products. Attributes left with no values are dropped. Example: colour {red,
     * blue} where only blue occurs gives colour {blue}.
     */
    private fun filterAttributesByProduct(relatedRelatedProducts: List<ProductPrimary>, relatedRelatedAttributes: List<Attribute>): List<Attribute> {
        val attributesFiltered = ArrayList<Attribute>()
        for (attribute in relatedRelatedAttributes) {
            val itemFiltered = Attribute()
            itemFiltered.id = attribute.id
            itemFiltered.name = attribute.name

            for (attributeValue in attribute.values) {
                if (findRelatedAttribute(attributeValue, relatedRelatedProducts)) {
                    itemFiltered.values.add(attributeValue)
                }
            }
            if (itemFiltered.values.isNotEmpty()) {
                attributesFiltered.add(itemFiltered)
            }
        }
        return attributesFiltered
    }

    private fun findRelatedAttribute(relatedAttributeValue: AttributeValue, relatedRelatedProducts: List<ProductPrimary>): Boolean {
        for (relatedRelatedProduct in relatedRelatedProducts) {
            // Only related products of the current step's relation type count, and it returns true
            // on the first value whose id matches.
            for (relatedPrimary in relatedRelatedProduct.relatedProducts.filter { it.relationType == portfolio.typeIds[position - PortfolioManagerFragment.portfolioSteps].toLong() }) {
                for (proAtt in relatedPrimary.attributes) {
                    for (attributeValue in proAtt.values) {
                        if (attributeValue.id == relatedAttributeValue.id) return true
                    }
                }
            }
        }
        return false
    }


    companion object {

        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"
        const val LOG_TAG = "PortfolioRelRelFr"

        /**
         * Upper bound on how many attribute pickers configSpinners adds.
         */
        const val MAX_ATTRIBUTES = 5


        /**
         * Packs the portfolio and the raw pager position into the arguments that onCreate reads
         * back.
         */
        fun newInstance(portfolio: Portfolio, position: Int): PortfolioRelatedRelatedFragment {
            val fragment = PortfolioRelatedRelatedFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            args.putInt("intentExtraPosition", position)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setXmlSkinStyles(view: View) {
        // Applies the main portfolio colour to the text views of the inflated layout. The step
        // number label is then coloured explicitly.
        myActivity.setTextViewStyles(view as ViewGroup, resources.getColor(R.color.portfolios_main_color))
        view.findViewById<TextView>(R.id.stepText).setTextColor(resources.getColor(R.color.portfolios_main_color))


        setToggleStyle(requireView().findViewById<ToggleButton>(R.id.hideToggle))

        val saveButton = requireView().findViewById<Button>(R.id.saveButton)
        setButtonStyle(saveButton)
    }

    private fun setToggleStyle(toggleButton: ToggleButton) {
        myActivity.paintStateListDrawable(toggleButton, resources.getDrawable(R.drawable.ic_toggle_on), resources.getDrawable(R.drawable.ic_toggle_off),
                resources.getColor(R.color.white), resources.getColor(R.color.white_alpha3), resources.getColor(R.color.white))
    }

    private fun setButtonStyle(button: Button) {
        var colorPrimaryDark: Int
        var colorPrimaryDarkAlpha3: Int
        val xmlSkin = myActivity.xmlSkin
        // A non-empty skin colour overrides the resource colours. The dimmed variant is generated
        // from the same skin colour string, so both stay matched.
        if (xmlSkin.moduleProfileColor.length > 0) {
            colorPrimaryDark = AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)
            colorPrimaryDarkAlpha3 = AppUtils.generateDisabledColor(myActivity.xmlSkin.moduleProfileColor)
        } else {
            colorPrimaryDark = resources.getColor(R.color.portfolios_main_color)
            colorPrimaryDarkAlpha3 = resources.getColor(R.color.portfolios_main_color_alpha3)
        }

        var colorAccent = colorPrimaryDark
        var transparent = resources.getColor(android.R.color.transparent)

        // Three backgrounds are built from the chosen colours: filled, outlined on transparent,
        // and filled with the dimmed colour. They are then combined by the activity into one
        // state-dependent background.
        val solidDrawable = myActivity.createDrawableButton(colorAccent, colorAccent)

        val strokeDrawable = myActivity.createDrawableButton(transparent, colorAccent)

        val noFoncDrawable = myActivity.createDrawableButton(colorPrimaryDarkAlpha3, colorPrimaryDarkAlpha3)

        button.background = myActivity.setStateListDrawable(strokeDrawable, solidDrawable, strokeDrawable, noFoncDrawable)


        val textColor = resources.getColor(R.color.white)


        button.setTextColor(myActivity.setColorListState(colorPrimaryDark, textColor, colorPrimaryDark, colorPrimaryDarkAlpha3))
    }

    /**
     * This step always reports itself as complete, so it never blocks moving on.
     */
    override fun checkStep(): Boolean {
        return true
    }

    /**
     * Implemented by the parent fragment or the activity. It receives the load request with the
     * step index, the attribute request with the raw position, and the save request from the last
     * step's button.
     */
    interface PortfolioRelatedRelatedFragmentListener {
        fun getRelatedRelatedProducts(position: Int)
        fun getStepAttributes(position: Int): List<Attribute>
        fun savePortfolio()
    }
}
