/*
 * Fragments are kept in a list filled by addFragment, and getItem and getCount both read that
 * list. Page positions follow the order the fragments were added.
 */
package com.brasarex.library.view.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.fragments.TourPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the app tour, in the order they are added.
 */
public class TourFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<TourPageFragment> pages = new ArrayList<>();

    public TourFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(TourPageFragment fragment) {
        pages.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position that was never added.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
