/*
 * Pages through products with one ProductsInfoDialogFragment per position. Each fragment is built
 * from the grouping and action-button flags, the activity's skin and the page index, not from the
 * Product itself. instantiateItem and destroyItem keep a SparseArray of the fragments that are
 * currently live, so callers can reach the page on screen. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged, such as the one in refreshLayout, makes the pager
 * remove and re-instantiate its pages.
 */
package com.brasarex.library.view.adapters

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brasarex.library.controller.MyActivity
import com.brasarex.library.fragments.ProductsInfoDialogFragment
import com.brasarex.library.model.Product

class ProductsGalleryInfoAdapter(fm: FragmentManager, private val myActivity: MyActivity, private val products: List<Product>, private val isGrouped: Boolean,
                                 private val showActionButtons: Boolean, public var photoLayout: Boolean) : FragmentPagerAdapter(fm) {

    /**
     * Holds only pages the pager has instantiated and not yet destroyed, keyed by position.
     */
    var registeredFragments: SparseArray<ProductsInfoDialogFragment> = SparseArray()

    override fun getItem(position: Int): Fragment {
        return ProductsInfoDialogFragment.newInstance(isGrouped, showActionButtons, myActivity.getXmlSkin(), position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as ProductsInfoDialogFragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        // The entry is removed before the superclass detaches the fragment, so lookups never
        // return a page that is being torn down.
        super.destroyItem(container, position, obj)
    }

    fun getRegisteredFragment(position: Int): ProductsInfoDialogFragment {
        return registeredFragments.get(position)
    }

    /**
     * Every page gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }

    override fun getCount(): Int {
        return products.size
    }

    fun refreshLayout(isPhoto: Boolean) {
        photoLayout = isPhoto
        notifyDataSetChanged()
    }

    /**
     * Tells the pager that no existing page keeps its position, so all pages are rebuilt on a
     * data-set change.
     */
    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }
}
