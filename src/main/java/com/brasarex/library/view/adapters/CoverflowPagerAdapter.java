/*
 * Supplies product pages to a coverflow ViewPager as fragments. It keeps a map from each position
 * to that page's live fragment so that scrolling can reach the page's view. instantiateItem and
 * getItem add to the map, and destroyItem removes from it. While the pager scrolls, onPageScrolled
 * shrinks the current page and enlarges the next one. Saved state is emptied and every item
 * reports POSITION_NONE, so pages are rebuilt instead of restored.
 */
package com.brasarex.library.view.adapters;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.fragments.ProductsCoverflowFragmentItem;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.view.CoverflowPageLayout;
import com.brasarex.library.view.VelocityViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoverflowPagerAdapter extends FragmentStatePagerAdapter
{

    private VelocityViewPager pager;
    private float scale;
    private CoverflowPageLayout cur = null;
    private CoverflowPageLayout next = null;

    protected ArrayList<BrasaRexObject> elements = new ArrayList<>();

    /**
     * Holds only pages that are between instantiateItem and destroyItem.
     */
    private Map<Integer, Fragment> pageReferenceMap;

    private boolean hideName;
    private boolean hideReference;
    private boolean hidePrice;
    private boolean hideAttributes;
    private boolean hideActions;

    public CoverflowPagerAdapter(FragmentManager fm, VelocityViewPager pager, ArrayList<BrasaRexObject> productsList) {

        super(fm);
        this.pager = pager;
        this.elements = productsList;
        this.pageReferenceMap = new HashMap<>();
        this.pager.setCurrentItem(0);
    }

    @Override
    public Fragment getItem(int i) {

        // 0.75 matches the scale onPageScrolled gives a page that has not yet moved to the front.
        scale = (float) 0.75;
        Fragment fragment;
        if(pageReferenceMap.get(i)!=null){
            fragment=pageReferenceMap.get(i);
        } else {
            fragment = ProductsCoverflowFragmentItem.newInstance(i, scale, hideActions);
            pageReferenceMap.put(i, fragment);
        }
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        android.os.Bundle state = (android.os.Bundle) super.saveState();
        if (state != null) {
            state.clear(); // Remove the Fragments and other values
            state.putParcelableArray("states", null); // make sure that the pager adapter won't try to restore the saved fragment states
        }
        return state;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pageReferenceMap.remove(position);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    /**
     * Takes the arguments of ViewPager's onPageScrolled callback. As positionOffset goes from 0 to
     * 1, the current page scales from 1 down to 0.75 and the next page from 0.75 up to 1. For
     * example, an offset of 0.4 gives 0.9 and 0.85. Pages without a fragment or view are skipped.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {
            cur = getRootView(position);
            next = getRootView(position + 1);
            if (cur != null) cur.setScaleBoth(1f - 0.25f*positionOffset);
            if (next != null) next.setScaleBoth(0.75f + 0.25f*positionOffset);
        }
    }

    /**
     * Expects the fragment's view to contain a CoverflowPageLayout with the id root.
     */
    private CoverflowPageLayout getRootView(int position) {
        Fragment fragment =  getFragment(position);
        if (fragment != null && fragment.getView() != null) {
            CoverflowPageLayout root = (CoverflowPageLayout) fragment.getView().findViewById(R.id.root);
            return root;
        }
        else {
            return null;
        }
    }

    public Fragment getFragment(int position) {
        return pageReferenceMap.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f= (Fragment) super.instantiateItem(container,position);
        pageReferenceMap.put(position,f);
        return f;
    }

    /**
     * Replaces the list before notifying. Because getItemPosition returns POSITION_NONE, every
     * page is then rebuilt from the new list.
     */
    public void notifyDataSetChanged(ArrayList<BrasaRexObject> elements) {
        this.elements = elements;
        this.notifyDataSetChanged();
    }

    public void notifyItemChanged(int positionToShow) {
        // Only a page whose view exists is refreshed; a page built later shows the current cart.
        Fragment fragment = getFragment(positionToShow);
        if (fragment != null && fragment.getView() != null) {
            ((ProductsCoverflowFragmentItem) fragment).notifyItemChanged();
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
