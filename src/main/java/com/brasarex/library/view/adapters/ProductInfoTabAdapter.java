/*
 * Supplies the two tabs of a product info screen: a general fragment at position 0 and a
 * characteristics fragment at position 1, with titles from string resources. Live fragments are
 * tracked in registeredFragments as the pager instantiates and destroys them.
 * getRegisteredFragment therefore returns the fragment for a position only while it exists, and
 * null otherwise.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.fragments.ProductInfoCharacteristicsFragment;
import com.brasarex.library.fragments.ProductInfoGeneralFragment;
import com.brasarex.library.model.Product;
import com.brasarex.library.parsersXML.XMLSkin;

public class ProductInfoTabAdapter extends FragmentPagerAdapter
{
	/**
	 * Keyed by tab position, filled in instantiateItem and cleared in destroyItem.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<>();

	private Context       context;
	private Product       product;
	private XMLSkin xmlSkin;

	public ProductInfoTabAdapter(Context context, FragmentManager fm, Product product, XMLSkin xmlSkin)
	{
		super(fm);

		this.context = context;
		this.product = product;
		this.xmlSkin = xmlSkin;
	}

	@Override
	public Fragment getItem(int position)
	{
		// getCount is 2, so the pager asks only for positions 0 and 1.
		switch (position) {
			case 0:
				return ProductInfoGeneralFragment.newInstance(product, xmlSkin);
			case 1:
				return ProductInfoCharacteristicsFragment.newInstance(product, xmlSkin);
		}

		return null;
	}

	@Override
	public java.lang.Object instantiateItem(ViewGroup container, int position)
	{
		// The base class may hand back a fragment the FragmentManager already holds instead of
		// calling getItem, so registering here covers both new and restored fragments.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, java.lang.Object object)
	{
		// Removed before the base class detaches it, so getRegisteredFragment stops returning the
		// fragment at once.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position)
	{
		return registeredFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position) {
			case 0:
				return context.getResources().getString(R.string.product_info_left_tab);
			case 1:
				return context.getResources().getString(R.string.product_info_right_tab);
		}

		return null;
	}

	@Override
	public int getCount()
	{
		return 2;
	}
}
