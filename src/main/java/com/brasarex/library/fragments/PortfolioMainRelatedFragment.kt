/*
 * Shows one wizard step that lists, for each selected main product with related products, a child
 * PortfolioRelatedProductFragment. It also shows a header naming the relation types and an
 * empty-state message. On attach it binds a listener, preferring the parent fragment and falling
 * back to the host activity. When the step becomes visible and the portfolio lacks main related
 * info, it asks that listener to fetch it, and resultGetMainRelatedProducts later clears and
 * redraws the children. checkStep lets the wizard leave the step only when the portfolio's
 * related-product check passes; otherwise it shows an alert dialog.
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

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp

class PortfolioMainRelatedFragment : PortfolioStepFragment(), PortfolioRelatedProductFragment.PortfolioRelatedProductFragmentListener {
    /**
     * Assigned in onAttach, so any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: PortfolioMainRelatedFragmentListener

    /**
     * Assigned in onCreate from the arguments; drawing, the visibility hint and checkStep all read
     * it, so it must be set before they run.
     */
    override lateinit var portfolio: Portfolio

    /**
     * Set in onAttach by a plain cast, so a host activity that is not a MyActivity throws
     * ClassCastException there.
     */
    private lateinit var myActivity: MyActivity

    /**
     * Called when the step becomes visible without all main related info; this fragment redraws
     * only when resultGetMainRelatedProducts is later called on it.
     */
    interface PortfolioMainRelatedFragmentListener {
        fun getMainRelatedProducts()
    }

    /**
     * No-op: this step has no ungrouped selection to handle.
     */
    override fun selectUngrouped(productPrimaries: List<Any>): Unit = Unit

    override fun onAttach(context: Context) {
        super.onAttach(context)

        myActivity = context as MyActivity
        val parentFragment = this.parentFragment

        // A parent fragment, when present, must implement the listener and the activity is not
        // consulted; either failing check throws ClassCastException naming the offending class.
        if (parentFragment != null) {
            if (parentFragment !is PortfolioMainRelatedFragmentListener) {
                throw ClassCastException(parentFragment.javaClass.toString() + " must implement " + PortfolioMainRelatedFragmentListener::class.java.toString())
            } else {
                listener = parentFragment
            }
        } else {
            if (context !is PortfolioMainRelatedFragmentListener) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + PortfolioMainRelatedFragmentListener::class.java.toString())
            } else {
                listener = context
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null || !::portfolio.isInitialized) {
            // Arguments are read on first creation and on a recreation with saved state, so the
            // keys here must match those written in newInstance.
            portfolio = arguments!!.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            // position belongs to the step base class and is zero-based, so index 0 is shown as
            // Step 1 in the label and dialog title.
            position = arguments!!.getInt("intentExtraPosition")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_main_related_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<View>(R.id.stepText) as TextView).text = this.resources.getText(R.string.step).toString() + " " + (position + 1)

        // Passing true keeps the empty view hidden on this draw even if nothing is added; only
        // later redraws with false can show it.
        drawMainRelatedProducts(true)

        // Styling runs after drawing and colours the step label with the portfolio main colour.
        setXmlSkinStyles(view)
    }

    /**
     * Called when the fragment comes to the foreground (visible) or leaves it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        LogCp.d(LOG_TAG, "setUserVisibleHint: $isVisibleToUser")

        // With info missing, nothing is drawn here and the redraw waits for
        // resultGetMainRelatedProducts. With info present but no view yet, onViewCreated will draw
        // instead.
        if (isVisibleToUser) {
            if (!portfolio.hasAllMainRelatedInfo()) {
                LogCp.d(LOG_TAG, "Asking JS for main related info")
                listener.getMainRelatedProducts()
            } else if (this.view != null) {
                // Old children are removed first so the same product tags are not added twice.
                removeFragments()
                drawMainRelatedProducts(false)
            }
        }
    }

    /**
     * Callback for the data requested through the listener; with no view yet it does nothing,
     * because onViewCreated will draw from the updated portfolio.
     */
    fun resultGetMainRelatedProducts() {
        if (this.view != null) {
            LogCp.d(LOG_TAG, "resultGetMainRelatedProducts and view is created")
            // The removals are committed before the new adds and executed in that order by
            // executePendingTransactions inside the draw.
            removeFragments()
            drawMainRelatedProducts(false)
        } else {
            LogCp.d(LOG_TAG, "resultGetMainRelatedProducts but view is NOT created")
        }
    }

    /**
     * The empty view becomes visible only when firstDraw is false and no selected main product had
     * a non-empty related list.
     */
    private fun drawMainRelatedProducts(firstDraw: Boolean) {
        var hasRelatedProducts = false

        // For each main products which have related
        for (family in portfolio.getMainFamilies()) {
            if (family.products != null) {
                for (productPrimary in family.products!!) {
                    // Unselected products and products with null or empty related lists get no
                    // child fragment.
                    if (productPrimary.relatedProducts != null && productPrimary.isSelected) {
                        val relatedProducts = productPrimary.relatedProducts

                        if (relatedProducts.isNotEmpty()) {
                            // One fragment per selected main product, tagged with its product id
                            val transaction = this.childFragmentManager.beginTransaction()
                            // The same container is looked up on each pass; every child is
                            // appended to it in family and product order.
                            val container = this.requireView().findViewById<View>(R.id.portfolioMainRelatedContainer) as LinearLayout
                            // Add the fragment
                            transaction.add(container.id, PortfolioRelatedProductFragment.newInstance(productPrimary, -1, false), productPrimary.productId.toString()).commit()

                            hasRelatedProducts = true
                        }
                    }
                }
            }
        }

        (this.childFragmentManager).executePendingTransactions()

        // The header is built from all main products, selected or not, so it can name relations
        // whose fragments are not shown.
        setHeaderText()

        // The empty view is hidden on the first draw or when there are related products
        (requireView().findViewById<View>(R.id.emptyView) as TextView).visibility = if (firstDraw || hasRelatedProducts) View.GONE else View.VISIBLE
    }

    /**
     * Each child is removed in its own transaction; commit only schedules it, so the list being
     * indexed does not shrink during the loop. Any exception is printed and swallowed.
     */
    private fun removeFragments() {
        if (this.view != null) {
            try {
                val fragmentManager = this.childFragmentManager

                for (i in fragmentManager.fragments.indices) {
                    if (fragmentManager.fragments[i] != null) {
                        fragmentManager
                                .beginTransaction()
                                .remove(fragmentManager.fragments[i])
                                .commit()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Selection of a related product needs no action in this step.
     */
    override fun relatedProductSelect(relatedProduct: ProductPrimary) { }

    /**
     * Related products have no attributes, so an empty list is returned.
     */
    override fun getAttributes(position: Int): MutableList<Attribute>  {
        return ArrayList()
    }

    /**
     * With no relation names the header is set to empty text.
     */
    private fun setHeaderText() {
        // Get all possible relation names of the related products of the main products
        val possibleRelatedNames = HashSet<String>()
        for (family in portfolio.getMainFamilies()) {
            if (family.products != null) {
                for (productPrimary in family.products!!) {
                    // Names go into a HashSet, so duplicates collapse and their order in the
                    // sentence is not fixed.
                    if (productPrimary.relatedProducts != null && productPrimary.relatedProducts.size != 0) {
                        for (relatedProduct in productPrimary.relatedProducts) {
                            possibleRelatedNames.add(relatedProduct.relationName)
                        }
                    }
                }
            }
        }

        val messageBuilder = StringBuilder()

        if (possibleRelatedNames.isNotEmpty()) {
            messageBuilder.append(this.resources.getString(R.string.portfolio_main_product_select))
            messageBuilder.append(" ")
            var i = 0
            for (relationName in possibleRelatedNames) {
                messageBuilder.append(relationName)

                // Joins names as a list: for A, B and C it gives "A, B" followed by the "or"
                // string and "C"; for two names only the "or" separator is used; a single name
                // gets no separator.
                if (i == possibleRelatedNames.size - 2 && possibleRelatedNames.size > 1) {
                    messageBuilder.append(" ")
                    messageBuilder.append(this.resources.getString(R.string.or))
                    messageBuilder.append(" ")
                } else if (i != possibleRelatedNames.size - 1) {
                    messageBuilder.append(", ")
                }

                i++
            }
        }

        val stepMessageText = this.requireView().findViewById<View>(R.id.stepMessageText) as TextView

        stepMessageText.text = messageBuilder
    }

    /**
     * Check if current step has all necessary fields filled and it is ready to finish it.
     *
     * @return Allows change the step: true if step is completed.
     */
    override fun checkStep(): Boolean {
        // The portfolio decides completeness; this method only reports it and shows the error
        // dialog.
        if (portfolio.checkStepRelatedProduct()) {
            return true
        } else {
            // Titled with the step label, so position 2 shows Step 3.
            val dialog = AppUtils.buildPopupDialog(myActivity,
                    resources.getText(R.string.step).toString() + " " + (position + 1),
                    getString(R.string.portfolio_step_error_message),
                    getString(R.string.accept),
                    "",
                    R.drawable.ic_popup_alert,
                    true,
                    true,
                    false,
                    false)

            val okButton = dialog.findViewById<View>(R.id.but_ok) as Button

            // The button only dismisses the dialog; the step stays put because false is returned.
            okButton.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()

            // Returned at once, without waiting for the dialog to close.
            return false
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////       SETTINGS METHODS       /////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    private fun setXmlSkinStyles(actualView: View) {
        // Set standard xml styles which are different between skins
        myActivity.setTextViewStyles(actualView as ViewGroup, this.resources.getColor(R.color.portfolios_main_color))
        (actualView.findViewById<View>(R.id.stepText) as TextView).setTextColor(this.resources.getColor(R.color.portfolios_main_color))
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////// STATIC METHODS /////////////////////////////////
    companion object {
        const val LOG_TAG = "PortfolioMainRelatedFr"

        /**
         * Key shared by newInstance and onCreate for the serialized portfolio.
         */
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"

        /**
         * Create a new instance of this fragment, providing the Portfolio and
         * the position of the step as arguments.
         */
        fun newInstance(portfolio: Portfolio, position: Int): PortfolioMainRelatedFragment {
            val fragment = PortfolioMainRelatedFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            // This key is a literal and must match the one read in onCreate.
            args.putInt("intentExtraPosition", position)
            fragment.arguments = args
            return fragment
        }
    }
}
