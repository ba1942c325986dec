/*
 * Supplies the pages of a step-by-step portfolio editor to a ViewPager, choosing each step's
 * fragment by position and by whether the portfolio has corporated products. The page count is the
 * portfolio's type id count plus a fixed step count from PortfolioManagerFragment. instantiateItem
 * and destroyItem keep a map from position to the pages that currently exist, so callers can reach
 * a live step through getRegisteredFragment.
 */
package com.brasarex.library.view.adapters

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brasarex.library.fragments.PortfolioCorporatedProductsFr
import com.brasarex.library.fragments.PortfolioMainInfoFragment
import com.brasarex.library.fragments.PortfolioMainProductsFragment
import com.brasarex.library.fragments.PortfolioMainRelatedFragment
import com.brasarex.library.fragments.PortfolioManagerFragment
import com.brasarex.library.fragments.PortfolioRelatedRelatedFragment
import com.brasarex.library.fragments.PortfolioStepFragment
import com.brasarex.library.model.Portfolio

class PortfolioManagerStepsAdapter(fm: FragmentManager, private val portfolio: Portfolio) : FragmentPagerAdapter(fm) {

    private var registeredFragments = SparseArray<PortfolioStepFragment>()
    /**
     * Read once at construction; changing the portfolio's flag afterwards does not change the page
     * order.
     */
    private var hasCorporatedProducts: Boolean = portfolio.hasCorporatedProducts

    /**
     * With corporated products the order is info, corporated products, main products, main
     * related, then related-related. Without them the corporated page is skipped and the rest move
     * up one, so related-related starts at position 3 instead of 4, and every later position gets
     * a related-related page.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0  -> { return PortfolioMainInfoFragment.newInstance(portfolio, position)
            }

            1  -> {
                return if (hasCorporatedProducts) PortfolioCorporatedProductsFr.newInstance(portfolio, position) else PortfolioMainProductsFragment.newInstance(portfolio, position)
            }

            2  -> {
                return if (hasCorporatedProducts) PortfolioMainProductsFragment.newInstance(portfolio, position) else PortfolioMainRelatedFragment.newInstance(portfolio, position)
            }

            3  -> {
                return if (hasCorporatedProducts) PortfolioMainRelatedFragment.newInstance(portfolio, position) else PortfolioRelatedRelatedFragment.newInstance(portfolio, position)
            }
        }

        return PortfolioRelatedRelatedFragment.newInstance(portfolio, position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may hand back an already existing fragment instead of calling getItem, so
        // registering here covers both new and restored pages. The cast requires every step to be
        // a PortfolioStepFragment.
        val fragment = super.instantiateItem(container, position) as PortfolioStepFragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /**
     * Only positions that have passed instantiateItem and not yet destroyItem are present in the
     * map.
     */
    fun getRegisteredFragment(position: Int): PortfolioStepFragment {
        return registeredFragments.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }

    override fun getCount(): Int {
        return portfolio.typeIds.size + PortfolioManagerFragment.portfolioSteps
    }
}
