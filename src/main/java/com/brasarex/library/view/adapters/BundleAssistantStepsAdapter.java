/*
 * Provides the four pages of a step-by-step assistant for a ViewPager, each a
 * BundleAssistantStepFragment built from its page index and the skin. Overriding instantiateItem
 * and destroyItem keeps a position-keyed registry of the fragments currently attached, so the host
 * can reach a live step through getRegisteredFragment.
 */
package com.brasarex.library.view.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.fragments.BundleAssistantStepFragment;
import com.brasarex.library.parsersXML.XMLSkin;

public class BundleAssistantStepsAdapter extends FragmentPagerAdapter {

    /**
     * Filled in instantiateItem and emptied in destroyItem; because instantiateItem also returns
     * fragments the manager re-attaches, those are recorded too.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private static final int NUM_PAGES = 4;
    private XMLSkin xmlSkin;

    public BundleAssistantStepsAdapter(FragmentManager fm, XMLSkin xmlSkin) {
        super(fm);
        this.xmlSkin = xmlSkin;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 differ only in the index passed to the fragment; any other position
        // gives null, which getCount's limit of four keeps from being asked for.
        switch (position) {
            case 0:
                return BundleAssistantStepFragment.newInstance(position, xmlSkin);
            case 1:
                return BundleAssistantStepFragment.newInstance(position, xmlSkin);
            case 2:
                return BundleAssistantStepFragment.newInstance(position, xmlSkin);
            case 3:
                return BundleAssistantStepFragment.newInstance(position, xmlSkin);
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The four steps have empty titles; positions outside the range return null.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "";
            default:
                return null;
        }
    }
}
