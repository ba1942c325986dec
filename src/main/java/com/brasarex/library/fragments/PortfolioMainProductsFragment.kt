package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.adapters.ProductsGridFragmentAdapter

/**
 * Fragment created for each portfolio wizard step that is used to select the main products
 * associated to a portfolio
 */
class PortfolioMainProductsFragment : PortfolioStepFragment(), ProductsGridFragmentAdapter.ProductsGridFragmentAdapterListener {
    private lateinit var portfolio: Portfolio
    private lateinit var myActivity: MyActivity
    private lateinit var listener: PortfolioMainProductsFragmentListener
    private lateinit var gridAdapter: ProductsGridFragmentAdapter
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Interface between the portfolio wizard activity and its fragments
     */
    interface PortfolioMainProductsFragmentListener {
        fun getMainProducts()
        fun getFieldFormat(fieldCode: String, defaultValue: String): String
        fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean
    }

    /**
     * Stores the hosting activity and resolves the listener, which is the parent fragment if there
     * is one or the activity otherwise
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a MyActivity even when a parent fragment acts as the listener, or this
        // cast throws ClassCastException.
        myActivity = context as MyActivity
        // A parent fragment takes precedence over the activity as the listener.
        val targetFragment = parentFragment
        if (targetFragment != null) {
            if (targetFragment is PortfolioMainProductsFragmentListener) {
                listener = targetFragment
            } else {
                throw ClassCastException(
                        targetFragment.javaClass.toString() + " must implement "
                        + PortfolioMainProductsFragmentListener::class.java.toString())
            }
        } else {
            if (context is PortfolioMainProductsFragmentListener) {
                listener = context
            } else {
                throw ClassCastException(myActivity.javaClass.toString() + " must implement "
                        + PortfolioMainProductsFragmentListener::class.java.toString())
            }
        }
    }

    /**
     * Reads the portfolio and the step position from the arguments
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read on a fresh creation and again on a recreation with saved state,
        // where portfolio and position start unassigned.
        if (savedInstanceState == null || !::portfolio.isInitialized) {
            portfolio = arguments!!.getSerializable(INTENT_EXTRA_PORTFOLIO) as Portfolio
            // This key must match the literal used in newInstance, because there is no shared
            // constant for it.
            position = arguments!!.getInt("intentExtraPosition")
        }
    }

    /**
     * Inflates the fragment layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.portfolio_main_products_fragment, container,
                false)
        return rootView
    }

    /**
     * To be called when a portfolio is shown in the screen
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stepText = requireView().findViewById<TextView>(R.id.stepText)
        // Position is zero-based, so the step at position 2 is shown as step 3.
        stepText.text = resources.getText(R.string.step).toString() + " " + (position + 1)
        // The grid is drawn before the skin styles are applied to the whole view.
        drawMainProducts()
        setXmlSkinStyles(view)
    }

    /**
     * Asks the listener for the main products when the fragment becomes visible and they are not loaded yet
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogCp.d(LOG_TAG, "setUserVisibleHint: $isVisibleToUser")
        if (isVisibleToUser) {
            // Products are requested only while this step is visible and the family info is
            // incomplete. Once the listener has them, resultGetMainProducts draws the grid.
            if (!portfolio.hasAllMainFamiliesInfo()) {
                LogCp.d(LOG_TAG, "Asking JS for main products info")
                listener.getMainProducts()
                return
            }
        }
        // This is logged both when the step is hidden and when every main family already has its
        // info.
        LogCp.d(LOG_TAG, "Not visible or Main products already loaded")
    }

    /**
     * It is used to perform a reload require when it is necessary to update new config values (landscape/portrait)
     */
    fun performOrientationChanged() {
        // Only the layout manager is swapped here; the existing adapter and its items are kept.
        // The view must already exist, or requireView throws.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //2a. Asignamos el grid manager
            layoutManager = GridLayoutManager(myActivity, PRODUCTS_ROW_SIZE)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //2b. Asignamos el grid manager
            layoutManager = GridLayoutManager(myActivity, PRODUCTS_ROW_SIZE_PORTRAIT)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.portfolioMainProductsGridView)
        recyclerView.layoutManager = layoutManager
    }

    /**
     * Called once the main products have been received, draws them
     */
    fun resultGetMainProducts() {
        LogCp.d(LOG_TAG, "resultGetMainProducts and view is created")
        drawMainProducts()
    }

    /**
     * Main products are painted using a grid and a grid adapter. The number of columns
     * depends on the screen orientation
     */
    private fun drawMainProducts() {
        // Until every main family has its info, nothing is drawn and the grid keeps its previous
        // state.
        if (portfolio.hasAllMainFamiliesInfo()) {
            setHeaderText()
            //1. Obtenemos el grid adapter
            val products: MutableList<ProductPrimary> = ArrayList()
            for (family in portfolio.getMainFamilies()) {
                val familyProductList = family.products
                // Families with a null product list are skipped, so they add nothing to the grid.
                if (familyProductList != null) {
                    products.addAll(familyProductList)
                }
            }
            val xmlSkin = myActivity.xmlSkin
            // The cast holds because products was built as an ArrayList just above. A new adapter
            // replaces the old one on every draw.
            gridAdapter = ProductsGridFragmentAdapter(myActivity, xmlSkin, this, products as ArrayList<ProductPrimary>, this,
                    false, ProductsGridFragment.PRODUCTS_GRID_TYPE_IMAGE)
            // Selector mode is on, and the click callbacks below do nothing, so this mode is the
            // only way to select products.
            gridAdapter.setSelectorMode(true)

            //2. Asignamos el grid manager
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //2a. Asignamos el grid manager
                layoutManager = GridLayoutManager(myActivity, PRODUCTS_ROW_SIZE)
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //2b. Asignamos el grid manager
                layoutManager = GridLayoutManager(myActivity, PRODUCTS_ROW_SIZE_PORTRAIT)
            }
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.portfolioMainProductsGridView)
            recyclerView.layoutManager = layoutManager

            //3. Asignamos el grid adapter
            val gridView = requireView().findViewById<RecyclerView>(R.id.portfolioMainProductsGridView)
            gridView.adapter = gridAdapter
        }
    }

    /**
     * Main products are shown using a header that lists the names of the portfolio main families
     */
    private fun setHeaderText() {
        val header = StringBuilder()
        // With no main families the header is set to empty text. With families named A and B it
        // reads as the select text followed by "A, B".
        if (portfolio.getMainFamilies().isNotEmpty()) {
            header.append(resources.getString(R.string.portfolio_main_product_select))
            header.append(" ")
            for (i in 0 until portfolio.getMainFamilies().size) {
                header.append(portfolio.getMainFamilies()[i].name)
                if (i != portfolio.getMainFamilies().size - 1) {
                    header.append(", ")
                }
            }
        }
        val portfolioStepHeader = requireView().findViewById<TextView>(R.id.portfolioMainProductHeader)
        portfolioStepHeader.text = header
    }

    /**
     * Portfolio main product fragment height is setup in the XML
     */
    override fun getHeight(): Int {
        // The dimension is truncated to whole pixels.
        return resources.getDimension(R.dimen.portfolio_main_product_height).toInt()
    }

    /**
     * On main products one or more products are required before swiping to the next portfolio step
     * If no main product is selected a popup is shown trying to warn the client that main products
     * are mandatory before swiping forward
     */
    override fun checkStep(): Boolean {
        // When the check fails, a popup is shown and false is returned. The OK button only
        // dismisses the popup, so the user stays on this step.
        if (this.portfolio.checkStepMainProducts()) return true
        else {
            val popup: Dialog = AppUtils.buildPopupDialog(
                    myActivity,
                    resources.getText(R.string.step).toString() + " " + (position + 1),
                    getString(R.string.portfolio_step_error_message),
                    getString(R.string.accept),
                    "",
                    R.drawable.ic_popup_alert,
                    true,
                    true,
                    false,
                    false)
            val okButton = popup.findViewById<View>(R.id.but_ok) as Button
            okButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    popup.dismiss()
                }
            })
            popup.show()
            return false
        }
    }

    /**
     * Portfolio main product screen is updated setting style in its xml view using xml skin settings
     * @param rootView
     */
    private fun setXmlSkinStyles(rootView: View) {
        myActivity.setTextViewStyles(rootView as ViewGroup, resources.getColor(R.color.portfolios_main_color))

        // general texts
        val stepText = rootView.findViewById<TextView>(R.id.stepText)
        // The step text is recolored after the shared styling, so it ends with this color.
        stepText.setTextColor(resources.getColor(R.color.portfolios_main_color))
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to select products
     * in this way. Portfolio selections are done using the checkbox, not a single click
     * @param productPrimary
     */
    override fun productSelected(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to mark any product
     * in this way. Portfolio selections are done using the checkbox, not a single click
     * @param productPrimary
     */
    override fun sendProduct(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to add products to favorites
     * @param productPrimary
     */
    override fun addToFavorites(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to remove products from favorites
     * @param productPrimary
     */
    override fun removeFromFavorites(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to show product info
     * @param productPrimary
     */
    override fun showProductInfo(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to add product to cart
     * @param productPrimary
     */
    override fun addToCartProduct(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener, it does nothing to avoid user to open the product
     * @param productPrimary
     */
    override fun goToProduct(productPrimary: ProductPrimary) {
        // Nothing to do
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun hasInfoEnabled(): Boolean {
        // This is a fixed answer that does not depend on the app settings.
        return false
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun isHideReference(): Boolean {
        // This is fixed to true no matter what the app settings say.
        return true
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun isHideName(): Boolean {
        return true
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun isHidePrice(): Boolean {
        return true
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun isHideActions(): Boolean {
        return true
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun hasModule(moduleName: String): Boolean {
        return false
    }

    /**
     * Method of the grid adapter listener required to know the values of the app settings
     */
    override fun isHideAttributes(): Boolean {
        return true
    }

    /**
     * This method is called to find out if a field should be hidden or not
     */
    override fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean {
        // The decision is delegated to the wizard listener resolved in onAttach.
        return listener.isFieldHidden(fieldCode, hiddenType, defaultValue)
    }

    /**
     * This method is called to find out how a field should be painted
     */
    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        // The format is delegated to the wizard listener resolved in onAttach.
        return listener.getFieldFormat(fieldCode, defaultValue)
    }

    companion object {
        const val LOG_TAG = "PortfolioMainProductsFr"
        /**
         * This is the number of grid columns in landscape.
         */
        const val PRODUCTS_ROW_SIZE = 6
        /**
         * This is the number of grid columns in portrait.
         */
        const val PRODUCTS_ROW_SIZE_PORTRAIT = 4
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"

        /**
         * To be called to create a new portfolio main products fragment
         */
        fun newInstance(portfolio: Portfolio, position: Int): PortfolioMainProductsFragment {
            val myFragment = PortfolioMainProductsFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_PORTFOLIO, portfolio)
            // This key must match the one read in onCreate.
            args.putInt("intentExtraPosition", position)
            myFragment.arguments = args
            return myFragment
        }
    }
}
