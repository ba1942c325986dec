/*
 * Runs a step-by-step wizard in a dialog for editing a Portfolio, using a lockable ViewPager of
 * step fragments and a header row of step icons and labels. The step count is a fixed three or
 * four steps (four when the portfolio has corporated products), followed by one extra step for
 * each entry in portfolio.typeIds. The host implements PortfolioManagerFragmentListener, and
 * requests from the child step fragments pass through this class to that host. Results coming back
 * from the host are sent to whichever step fragment is at currentStep. Moving forward past the
 * last step saves the portfolio.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.view.LockableViewPager
import com.brasarex.library.view.adapters.PortfolioManagerStepsAdapter

import java.util.ArrayList

/**
 * The step fragments report to this dialog through their listener interfaces, and it forwards
 * their data requests to its own listener. Indexes in the steps list match ViewPager positions.
 */
class PortfolioManagerFragment : DialogFragment(), View.OnClickListener,
    PortfolioMainInfoFragment.PortfolioMainInfoFragmentListener,
    PortfolioMainProductsFragment.PortfolioMainProductsFragmentListener,
    PortfolioMainRelatedFragment.PortfolioMainRelatedFragmentListener,
    PortfolioRelatedRelatedFragment.PortfolioRelatedRelatedFragmentListener,
    PortfolioCorporatedProductsFr.PortfolioCorporatedProductsFrListener {
    private lateinit var stepsAdapter: PortfolioManagerStepsAdapter
    private lateinit var portfolio: Portfolio
    /**
     * Pager position of the visible step; it is kept in saved state so the wizard comes back on
     * the same page.
     */
    private var currentStep = 0
    private lateinit var listener: PortfolioManagerFragmentListener
    private lateinit var myActivity: MyActivity

    /**
     * Header views in pager order: the fixed step icons first, then one inflated step_view per
     * typeId.
     */
    private lateinit var steps: MutableList<View>
    /**
     * Attribute lists for the typeId steps, indexed by currentStep - portfolioSteps, so the first
     * typeId step uses index 0.
     */
    private lateinit var stepAttributesList: MutableList<List<Attribute>>

    /**
     * The context is cast to MyActivity first, so attaching to any other activity throws. The
     * listener is the parent fragment when nested, otherwise the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity

        val frag: Fragment? = parentFragment
        if (frag != null) {
            if (frag is PortfolioManagerFragmentListener)
                listener = frag
            else {
                throw ClassCastException(frag.javaClass.toString() + " must implement " +
                        PortfolioManagerFragmentListener::class.java.toString())
            }
        } else {
            if (context is PortfolioManagerFragmentListener) {
                listener = context
            } else {
                throw ClassCastException(context.javaClass.toString() + " must implement " +
                        PortfolioManagerFragmentListener::class.java.toString())
            }
        }

        // Both lists are rebuilt on every attach so re-created views don't append duplicate steps.
        steps = ArrayList()
        stepAttributesList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the portfolio comes from the newInstance arguments. After re-creation
        // it comes from the saved state, which also restores currentStep.
        if (savedInstanceState == null) {
            portfolio = arguments?.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            currentStep = 0
        } else {
            portfolio = savedInstanceState.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP)
        }

        // Sets the number of fixed steps. It is stored in the companion, so the value written here
        // is what every step index calculation in this class uses.
        portfolioSteps = when {
            portfolio.hasCorporatedProducts -> 4
            else -> 3
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
        outState.putInt(STATE_CURRENT_STEP, currentStep)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_manager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arrow keys on the pager use the same checked navigation as the buttons.
        view.findViewById<LockableViewPager>(R.id.portfolioViewPager).setOnKeyArrowPressed(object : LockableViewPager.onKeyArrowPressed {
            override fun keyArrowPressed(forward: Boolean) {
                stepEvent(forward)
            }
        })

        view.findViewById<ImageButton>(R.id.stepBackButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.stepForwardButton).setOnClickListener(this)

        // The order matters. Fixed steps must enter the steps list before the typeId steps so that
        // list indexes match pager positions, and initSteps reads steps through selectCurrentStep.
        initFixedSteps(view)
        drawTypeIdsSteps(view)
        initSteps()
        setXmlSkinStyles()
    }

    private fun initFixedSteps(view: View) {
        // Steps 1 to 3 always exist. The fourth header slot is only shown and added when the
        // portfolio has corporated products.
        steps.add(view.findViewById(R.id.step1))
        steps.add(view.findViewById(R.id.step2))
        steps.add(view.findViewById(R.id.step3))

        if (portfolio.hasCorporatedProducts) {
            view.findViewById<RelativeLayout>(R.id.step4Layout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.step4TextView).visibility = View.VISIBLE
            steps.add(view.findViewById(R.id.step4))
        }
    }

    private fun drawTypeIdsSteps(view: View) {
        // count starts at 1 so addStepView can spot the last typeId and number the labels after
        // the fixed steps.
        var i = 1
        for (typeId in portfolio.typeIds) {
            addStepView(view, i, typeId)
            i++
        }
    }

    /**
     * Inflates one header icon for a typeId, tags it with that typeId, and adds a matching label
     * to the text row.
     */
    private fun addStepView(view: View, count: Int, typeId: Long) {
        val inflater = myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val stepLayout = inflater.inflate(
            R.layout.step_view, view.findViewById<View>(R.id.stepsImageViews) as ViewGroup, false
        )

        // The last typeId step gets a transparent right connector, so no dash trails after the
        // final icon.
        if (portfolio.typeIds.size == count) {
            val rightDashes = stepLayout.findViewById<View>(R.id.rightDashes)
            rightDashes.setBackgroundColor(ContextCompat.getColor(myActivity, android.R.color.transparent))
        }
        (view.findViewById<View>(R.id.stepsImageViews) as ViewGroup).addView(stepLayout)
        stepLayout.tag = typeId
        val imageStep = stepLayout.findViewById<ImageView>(R.id.stepImage)
        paintStepIcon(imageStep)
        steps.add(stepLayout)

        val textView = TextView(myActivity)
        TextViewCompat.setTextAppearance(textView, R.style.portfolioManagerStepTextViewStyle)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        // A zero width with weight 1 makes all labels share the row width equally.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        textView.layoutParams = params
        // The label number continues after the fixed steps. For example, with 4 fixed steps the
        // first typeId (count 1) is labelled "Step 5".
        textView.text = myActivity.resources.getString(R.string.step) + " " + (count + portfolioSteps).toString()

        (view.findViewById<View>(R.id.stepsTextViews) as ViewGroup).addView(textView)
    }

    /**
     * Colours the second state drawable of the icon's StateListDrawable (selectDrawable(1)) with
     * the skin colour and gives it a 1px white stroke.
     */
    private fun paintStepIcon(imageView: ImageView) {
        val background = imageView.background as StateListDrawable
        // An empty skin colour string falls back to the default portfolio colour resource.
        // Otherwise the string is converted by AppUtils.getColor.
        val color: Int = when (myActivity.xmlSkin.moduleProfileColor.length) {
            0 -> ContextCompat.getColor(myActivity, R.color.portfolios_main_color)
            else -> AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)
        }

        background.selectDrawable(1)
        val shape = background.current as GradientDrawable?
        shape?.setColor(color)
        shape?.setStroke(1, ContextCompat.getColor(myActivity, R.color.white))
    }

    /**
     * Only the products step responds to an orientation change. For any other current page this
     * does nothing.
     */
    fun performOrientationChanged() {
        if (stepsAdapter.getRegisteredFragment(currentStep) is PortfolioMainProductsFragment) {
            (stepsAdapter.getRegisteredFragment(currentStep) as PortfolioMainProductsFragment).performOrientationChanged()
        }
    }

    override fun onClick(view: View) {
        val id = view.id

        if (id == requireView().findViewById<ImageButton>(R.id.stepBackButton).id) {
            stepEvent(false)
        } else if (id == requireView().findViewById<ImageButton>(R.id.stepForwardButton).id) {
            stepEvent(true)
        }
    }

    /**
     * Paging is turned off, so a swipe can't skip a step's validation. Pages change only through
     * stepEvent.
     */
    private fun initSteps() {
        paintIcons()

        stepsAdapter = PortfolioManagerStepsAdapter(childFragmentManager, portfolio)

        requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).setPagingEnabled(false)
        requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).adapter = stepsAdapter
        requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // Keeps currentStep in sync with the pager and moves the header highlight to
                    // match.
                    currentStep = position
                    selectCurrentStep()
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }
            })

        // Restores the saved page without animation. selectCurrentStep is also called directly so
        // the highlight is set even if no page-change callback runs.
        requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).setCurrentItem(currentStep, false)
        selectCurrentStep()
    }

    /**
     * Clears every header step, then selects only the one at currentStep.
     */
    private fun selectCurrentStep() {
        for (step in steps) {
            step.isSelected = false
        }

        steps[currentStep].isSelected = true
    }

    /**
     * Forward moves only happen when the current step fragment's checkStep() returns true.
     * Backward moves need no check and stop at position 0.
     */
    private fun stepEvent(forward: Boolean) {
        if (forward) {
            if (stepsAdapter.getRegisteredFragment(currentStep).checkStep()) {
                currentStep++

                // Moving past the last step saves the portfolio
                when {
                    // The last position is typeIds.size - 1 + portfolioSteps. For example, with 2
                    // typeIds and 4 fixed steps, moving forward from 5 to 6 triggers the save.
                    currentStep > (portfolio.typeIds.size - 1 + portfolioSteps) -> savePortfolio()
                }

                requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).setCurrentItem(
                    currentStep,
                    true
                )

                AppUtils.hideSoftKeyboard(requireView(), myActivity)
            }
        } else {
            // Already on the first step, so there is nothing to go back to.
            if (currentStep <= 0) {
                return
            }

            currentStep--
            requireView().findViewById<LockableViewPager>(R.id.portfolioViewPager).setCurrentItem(
                currentStep,
                true
            )
        }
    }

    /**
     * These result methods cast the current page to the step type they expect, so they must only
     * be called while that step is showing.
     */
    fun resultGetMainProducts() {
        (stepsAdapter.getRegisteredFragment(currentStep) as PortfolioMainProductsFragment).resultGetMainProducts()
    }

    fun resultGetMainRelatedProducts() {
        (stepsAdapter.getRegisteredFragment(currentStep) as PortfolioMainRelatedFragment).resultGetMainRelatedProducts()
    }

    fun resultGetCorporatedProducts() {
        (stepsAdapter.getRegisteredFragment(currentStep) as PortfolioCorporatedProductsFr).resultGetCorporatedProducts()
    }

    /**
     * Results for a typeId step. Any position inside the fixed steps is ignored, because its
     * offset would be negative.
     */
    fun resultGetRelatedRelatedProducts(relatedRelatedProducts: List<ProductPrimary>, relatedRelatedAttributes: List<Attribute>) {
        if ((currentStep - portfolioSteps) < 0) {
            return
        }

        // Example: with 4 fixed steps and currentStep 5, the index is 1. If the list is empty, the
        // loop below pads it to size 2, and index 1 gets the attributes while index 0 stays empty.
        portfolio.updateRelatedRelatedProducts(relatedRelatedProducts, currentStep - portfolioSteps)
        // Replaces the entry at this index, padding earlier missing steps with empty lists.
        while (stepAttributesList.size <= currentStep - portfolioSteps) {
            stepAttributesList.add(ArrayList())
        }
        stepAttributesList[currentStep - portfolioSteps] = relatedRelatedAttributes
        (stepsAdapter.getRegisteredFragment(currentStep) as PortfolioRelatedRelatedFragment).resultGetRelatedRelatedProducts(relatedRelatedAttributes)
    }

    /**
     * Language and client data always go to pager position 0, the main info step. The language and
     * total-results calls do nothing if that fragment is not a PortfolioMainInfoFragment.
     */
    fun addLanguageList(parsedLanguages: List<BrasaRexObject>) {
        val fragment = stepsAdapter.getRegisteredFragment(STEP_1)
        if (fragment is PortfolioMainInfoFragment) {
            fragment.addLanguageList(parsedLanguages)
        }
    }

    fun addClientsListElements(parsedElements: List<BrasaRexObject>) {
        (stepsAdapter.getRegisteredFragment(STEP_1) as PortfolioMainInfoFragment).addClientsListElements(
            parsedElements
        )
    }

    fun setTotalClientsSearchResults(totalSearchResults: Int) {
        val fragment = stepsAdapter.getRegisteredFragment(STEP_1)
        if (fragment is PortfolioMainInfoFragment) {
            fragment.setTotalClientsSearchResults(totalSearchResults)
        }
    }

    /**
     * Paints the header bar with the same skin colour rule as the step icons.
     */
    private fun setXmlSkinStyles() {
        val color: Int = when (myActivity.xmlSkin.moduleProfileColor.length) {
            0 -> ContextCompat.getColor(myActivity, R.color.portfolios_main_color)
            else -> AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)
        }

        requireView().findViewById<RelativeLayout>(R.id.stepsLayout).setBackgroundColor(color)
    }

    /**
     * All four fixed icons are painted, including step 4 while its layout is still hidden.
     */
    private fun paintIcons() {
        paintStepIcon(requireView().findViewById(R.id.step1))
        paintStepIcon(requireView().findViewById(R.id.step2))
        paintStepIcon(requireView().findViewById(R.id.step3))
        paintStepIcon(requireView().findViewById(R.id.step4))
    }

    /**
     * Looks up a typeId step's attributes by pager position, offset by the fixed step count. It
     * returns an empty list when no results have been stored for that step yet.
     */
    override fun getStepAttributes(position: Int): List<Attribute> {
        return if (stepAttributesList.size > (position - portfolioSteps)) {
            stepAttributesList[position - portfolioSteps]
        } else ArrayList()
    }

    /**
     * The child-listener methods below pass each call straight through to this dialog's own
     * listener.
     */
    override fun getMainProducts() {
        listener.getMainProducts()
    }

    override fun getCorporatedProducts() {
        listener.getCorporatedProducts()
    }

    override fun getMainRelatedProducts() {
        listener.getMainRelatedProducts()
    }

    override fun getRelatedRelatedProducts(position: Int) {
        listener.getRelatedRelatedProducts(position)
    }

    override fun savePortfolio() {
        listener.savePortfolio()
    }

    override fun executeAsyncTask(fragment: Fragment, listType: String, retry: Boolean) {
        listener.executeAsyncTask(fragment, listType, retry)
    }

    override fun getLanguageList() {
        listener.getLanguageList()
    }

    override fun isFieldHidden(
        fieldCode: String?,
        hiddenType: String?,
        defaultValue: Boolean
    ): Boolean {
        return listener.isFieldHidden(fieldCode, hiddenType, defaultValue)
    }

    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        return listener.getFieldFormat(fieldCode, defaultValue)
    }

    /**
     * Implemented by the parent fragment or, when there is none, by the activity, as checked in
     * onAttach. The step data requests end up here, and the results come back through the result
     * methods above.
     */
    interface PortfolioManagerFragmentListener {
        fun getMainProducts()
        fun getMainRelatedProducts()
        fun getCorporatedProducts()
        fun getRelatedRelatedProducts(typeIdPosition: Int)
        fun savePortfolio()
        fun executeAsyncTask(fragment: Fragment, listType: String, retry: Boolean)
        fun getLanguageList()
        fun getAdditionalFamilies()
        fun getAdditionalSections()
        fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean
        fun getFieldFormat(fieldCode: String, defaultValue: String): String
    }

    companion object {
        const val LOG_TAG = "PortfolioManagerFr"
        /**
         * The same key is used for the newInstance arguments and for the saved instance state.
         */
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"
        private const val STATE_CURRENT_STEP = "stateCurrentStep"

        /**
         * Fixed step count shared by every instance: 3, or 4 with corporated products, as set in
         * onCreate.
         */
        var portfolioSteps = 3
        /**
         * Pager positions of the fixed steps.
         */
        const val STEP_1 = 0
        const val STEP_2 = 1
        const val STEP_3 = 2
        const val STEP_4 = 3

        /**
         * Passes the portfolio in the arguments so it is still there when the fragment is
         * re-created.
         */
        fun newInstance(portfolio: Portfolio): PortfolioManagerFragment {
            val fragment = PortfolioManagerFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            fragment.arguments = args

            return fragment
        }
    }
}
