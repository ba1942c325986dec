/*
 * Shows a portfolio's corporate families as child PortfolioFamilyProductsFragment instances inside
 * portfolioMainRelatedContainer, and checks the step before it is accepted. The Portfolio and step
 * position come from the arguments that newInstance builds, and the listener comes from the parent
 * fragment or the activity in onAttach. When the step becomes visible and family info is
 * incomplete, it is requested through the listener; resultGetCorporatedProducts then removes the
 * old children and redraws them. A toggle shows or hides the family container and clears the
 * selections when unchecked, and checkStep shows an error popup and returns false while the
 * portfolio reports incomplete corporate products.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.core.content.ContextCompat

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Portfolio
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp

class PortfolioCorporatedProductsFr : PortfolioStepFragment(), PortfolioFamilyProductsFragment.PortfolioFamilyProductsFragmentListener {
    private lateinit var portfolio: Portfolio
    private lateinit var myActivity : MyActivity
    /**
     * Receives the request for corporate product info; set in onAttach before any visible-hint
     * call can use it.
     */
    private lateinit var listener: PortfolioCorporatedProductsFrListener

    interface PortfolioCorporatedProductsFrListener {
        fun getCorporatedProducts()
    }

    /**
     * The parent fragment, when present, takes precedence over the activity as listener; whichever
     * is chosen must implement the interface or a ClassCastException is thrown, and a context that
     * is not a MyActivity also fails the cast.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        val parentFr = parentFragment
        if (parentFr != null) {
            if (parentFr is PortfolioCorporatedProductsFrListener) {
                listener = parentFr
            } else {
                throw ClassCastException(parentFr.javaClass.toString() + " must implement " + PortfolioCorporatedProductsFrListener::class.java.toString())
            }
        } else {
            if (context is PortfolioCorporatedProductsFrListener) {
                listener = context
            } else {
                throw ClassCastException(context.javaClass.toString() + " must implement " + PortfolioCorporatedProductsFrListener::class.java.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read on a fresh creation and whenever the portfolio is not yet set;
        // missing arguments throw a NullPointerException.
        if(savedInstanceState == null || !this::portfolio.isInitialized) {
            this.portfolio = arguments!!.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            position = arguments?.getInt("intentExtraPosition") ?: throw NullPointerException()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_main_related_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stepText : TextView = requireView().findViewById(R.id.stepText)
        // The stored position is zero-based, so position 2 shows the step string followed by 3.
        stepText.text = this.resources.getText(R.string.step).toString() + " " + (position + 1)

        val hideToggleContainer : LinearLayout = requireView().findViewById(R.id.hideToggleContainer)
        hideToggleContainer.visibility = View.VISIBLE
        val hideToggle : ToggleButton = requireView().findViewById(R.id.hideToggle)
        // Unchecking the toggle hides the families and clears their selection
        hideToggle.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked){
                deselectAllProducts()
            }
            val familyProductsContainer : LinearLayout = requireView().findViewById(R.id.portfolioMainRelatedContainer)
            familyProductsContainer.visibility = if(isChecked) View.VISIBLE else View.GONE
        }
        // The first draw passes true so the empty message stays hidden even when no family has
        // products yet, because the info may still arrive through the listener.
        drawCorporatedFamilies(true)
        setXmlSkinStyles(view)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogCp.d(LOG_TAG, "setUserVisibleHint: $isVisibleToUser")
        if (isVisibleToUser) {
            // Info is requested from the listener while incomplete; otherwise the families are
            // redrawn from the portfolio once the view exists.
            if (!portfolio.hasAllCorporatedFamiliesInfo()) {
                LogCp.d(LOG_TAG, "Asking JS for main related info")
                listener.getCorporatedProducts()
            } else if (view != null) {
                // Existing children are removed first so each family is not added a second time
                // under the same id tag.
                removeFragments()
                drawCorporatedFamilies(false)
            }
        }
    }

    /**
     * Redraws the families after portfolio data has changed; without a view nothing is drawn, and
     * a later visible-hint call redraws from the portfolio once info is complete.
     */
    fun resultGetCorporatedProducts() {
        if (view != null) {
            LogCp.d(LOG_TAG, "resultGetCorporatedProducts and view is created")
            removeFragments()
            drawCorporatedFamilies(false)
        } else {
            LogCp.d(LOG_TAG, "resultGetCorporatedProducts but view is NOT created")
        }
    }

    private fun drawCorporatedFamilies(firstDraw : Boolean) {
        var emptyView = true
        // Only families whose products list is non-null get a child fragment, tagged with the
        // family id; any such family also clears emptyView.
        for (family in portfolio.getCorporateFamilies()) {
            val familyProducts = family.products
            if(familyProducts != null) {
                emptyView = false
                childFragmentManager.beginTransaction().add(
                    requireView().findViewById<LinearLayout>(R.id.portfolioMainRelatedContainer).id,
                    PortfolioFamilyProductsFragment.newInstance(family),
                    "${family.id}"
                ).commit()
            }
        }
        // Runs the queued adds right away, so the children are attached before the header updates
        // and a later removeFragments finds them in fragments.
        childFragmentManager.executePendingTransactions()

        setHeaderText()
        // The empty message is only shown after a redraw that found no families with products
       requireView().findViewById<TextView>(R.id.emptyView).visibility = if(firstDraw || !emptyView) View.GONE else View.VISIBLE
    }


    /**
     * Casts every child to PortfolioFamilyProductsFragment; any exception is caught and printed,
     * which ends the loop for the remaining children.
     */
    private fun deselectAllProducts() {
        try {
            for (i in 0 until childFragmentManager.fragments.size) {
                if (childFragmentManager.fragments[i] != null) {
                    (childFragmentManager.fragments[i] as PortfolioFamilyProductsFragment).deselectAll(false)
                }
            }
        }catch (e : Exception) { e.printStackTrace() }
    }
    /**
     * Commits one remove transaction per child, and only while the fragment still has a view.
     */
    private fun removeFragments() {
        if (view != null) {
            try {
                for (i in 0 until childFragmentManager.fragments.size) {
                    if (childFragmentManager.fragments[i] != null) {
                        childFragmentManager.beginTransaction().remove(childFragmentManager.fragments[i]).commit()
                    }
                }
            }catch (e : Exception) { e.printStackTrace() }
        }
    }

    /**
     * Family names are deduplicated in a HashSet, so their order follows hashing rather than
     * portfolio order, and the text is rebuilt on every draw.
     */
    private fun setHeaderText() {
        val families = HashSet<String>()
        for (family in portfolio.getCorporateFamilies()) {
            families.add(family.name)
        }
        val messageBuilder = StringBuilder()
        // With no families the step message stays empty, and no prefix is added.
        val preFix = families.isNotEmpty()
        if (preFix) {
            messageBuilder.append(this.resources.getString(R.string.portfolio_main_product_select))
            messageBuilder.append(" ")
            var index = 0
            for (family in families) {
                messageBuilder.append(family)
                // Joins the names with ", " and puts the "or" string before the last one: for
                // three names A, B and C, index 0 gets ", ", index 1 equals size minus 2 and gets
                // " or ", and index 2 gets nothing, giving "A, B or C"; two names give "A or B"
                // and one gives "A".
                if (index == families.size - 2 && families.size > 1) {
                    messageBuilder.append(" ")
                    messageBuilder.append(this.resources.getString(R.string.or))
                    messageBuilder.append(" ")
                } else if (index != families.size - 1) {
                    messageBuilder.append(", ")
                }
                index ++
            }
        }
        val stepMessageText : TextView = requireView().findViewById(R.id.stepMessageText)
        stepMessageText.text = messageBuilder

        // The toggle question is built with the same joining but always gets its prefix, so with
        // no families it is the prefix, a space and "?".
        val messageToggleBuilder = StringBuilder()
        messageToggleBuilder.append(this.resources.getString(R.string.portfolio_step_message_toggle))
        messageToggleBuilder.append(" ")
        var index = 0
        for (family in families) {
            messageToggleBuilder.append(family)
            if (index == families.size - 2 && families.size > 1) {
                messageToggleBuilder.append(" ")
                messageToggleBuilder.append(this.resources.getString(R.string.or))
                messageToggleBuilder.append(" ")
            } else if (index != families.size - 1) {
                messageToggleBuilder.append(", ")
            }
            index ++
        }
        messageToggleBuilder.append("?")

        val hideToggleText : TextView = requireView().findViewById(R.id.hideToggleMessage)
        hideToggleText.text = messageToggleBuilder
    }

    /**
     * Validation is delegated to the portfolio; on failure a popup titled with the one-based step
     * number is shown, and its OK button only dismisses it.
     */
    override fun checkStep(): Boolean {
        if (portfolio.checkCorporatedProducts()) {
            return true
        } else {
            val dialog = AppUtils.buildPopupDialog(myActivity, "${this.resources.getText(R.string.step)} ${position + 1}", this.getString(R.string.portfolio_step_error_message), this.getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false)
            dialog.findViewById<Button>(R.id.but_ok).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
            return false
        }
    }

    /**
     * Applies the portfolio main color to the text views under the root, sets the step label to
     * the same color, then styles the toggle.
     */
    private fun setXmlSkinStyles(view : View) {
        val mainLayout = view as ViewGroup
        myActivity.setTextViewStyles(mainLayout, ContextCompat.getColor(myActivity, R.color.portfolios_main_color))
        view.findViewById<TextView>(R.id.stepText).setTextColor(ContextCompat.getColor(myActivity, R.color.portfolios_main_color))
        val hideToggle : ToggleButton = requireView().findViewById(R.id.hideToggle)
        setToggleStyle(hideToggle)
    }

    private fun setToggleStyle(toggleButton: ToggleButton) {
        // Passes the toggle's on and off drawables and three colors to the activity's state-list
        // painter.
        myActivity.paintStateListDrawable(toggleButton, this.resources.getDrawable(R.drawable.ic_toggle_on), this.resources.getDrawable(R.drawable.ic_toggle_off), resources.getColor(R.color.white), resources.getColor(R.color.white_alpha3), resources.getColor(R.color.white))
    }

    companion object {
        const val LOG_TAG = "PortfolioMainRelatedFr"
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"

        /**
         * Stores the portfolio as Serializable and the position under "intentExtraPosition", the
         * same keys onCreate reads back.
         */
        fun newInstance(portfolio: Portfolio, position : Int): PortfolioCorporatedProductsFr {
            val myFragment = PortfolioCorporatedProductsFr()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            args.putInt("intentExtraPosition", position)
            myFragment.arguments = args
            return myFragment
        }
    }
}
