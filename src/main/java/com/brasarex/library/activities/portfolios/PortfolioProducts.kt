/*
 * Shows the products of one portfolio family inside a product list fragment. onCreate reads the
 * family from an intent extra and the portfolio from activePortfolio. onCreateActivity then places
 * a handset or tablet ProductFragment in the container. When the fragment asks for its list
 * through getProductsList, it gets back the family's products and their count, with no further
 * filtering in this class.
 */
package com.brasarex.library.activities.portfolios

import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.brasarex.library.R
import com.brasarex.library.fragments.ProductFragment
import com.brasarex.library.fragments.ProductFragmentHandset
import com.brasarex.library.fragments.ProductFragmentTablet
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.OrderByItem
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.PortfolioFamily
import com.brasarex.library.model.ProductPrimary

class PortfolioProducts : PortfoliosActivity(), ProductFragment.ProductFragmentListener {

    private lateinit var portfolio: Portfolio
    private var productFragment: ProductFragment? = null
    private lateinit var portfolioFamily: PortfolioFamily

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.portfolio_products)

        portfolio = activePortfolio
        val intent = intent
        // The intent must carry extras with a PortfolioFamily under this key; if there are no
        // extras or the value is missing, the !! or the cast throws.
        portfolioFamily = intent.extras!!.getSerializable("intentExtraPortfolioFamily") as PortfolioFamily
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        initPortfolioProducts()
    }

    override fun performOrientationChanged() {
        super.performOrientationChanged()
    }

    private fun initPortfolioProducts() {
        val ft = supportFragmentManager.beginTransaction()

        // The tablet variant also gets the order-by labels from OrderByItem and null as its last
        // argument, while the handset variant takes only the skin, filter and list view.
        if (isHandset()) {
            productFragment = ProductFragmentHandset.newInstance(
                xmlSkin,
                productsFilter,
                listView
            )
        } else {
            productFragment = ProductFragmentTablet.newInstance(
                xmlSkin,
                productsFilter,
                OrderByItem.getOrderByItemsStrings(this),
                listView,
                null
            )
        }

        // replace removes any fragment already in the container, so running this again leaves a
        // single product fragment.
        ft.replace(findViewById<LinearLayout>(R.id.productContainerFragment).id, productFragment!!)

        fragmentTransactionCommit(ft)
    }

    override fun clientDeactivated() {
        super.clientDeactivated()
    }

    override fun getProductsList(fragment: Fragment?, listType: String?) {
        val productsInFamily = ArrayList<BrasaRexObject>()
        // A null product list counts as empty, so the fragment gets an empty list and a total of
        // 0; the new ArrayList keeps the fragment from holding the family's own list.
        productsInFamily.addAll(portfolioFamily.products ?: emptyList())

        productFragment?.loadList(productsInFamily)
        productFragment?.setTotalProductsResult(productsInFamily.size)
    }

    override fun goToProduct(productPrimary: ProductPrimary, fm: FragmentManager) {
        super.goToProduct(productPrimary, fm, 0)
    }

    override fun listViewChanged(listView: String?) {
        // none
    }

    override fun performSearchOnFragmentCreated(): Boolean {
        return true
    }

    companion object {
        private const val LOG_TAG = "PortfolioProducts"
    }
}
