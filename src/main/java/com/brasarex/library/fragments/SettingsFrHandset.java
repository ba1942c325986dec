/*
 * Handset variant of the settings fragment. It always opens on section 0 and shows one section at
 * a time by replacing the container's content. Each switch is pushed on the back stack, so Back
 * returns to the previous section. keepSectionsSelected returns false.
 */
package com.brasarex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.utils.LogCp;

/**
 * For handset devices
 */
public class SettingsFrHandset extends SettingsFragment {

    private static final String LOG_TAG = "SettingsFrHandset";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void initComponents() {
        super.initComponents();
    }

    @Override
    protected int getInitialSection() {
        // Fixed at 0 on every start; unlike the tablet variant, nothing is read from saved state.
        int initialSection = 0;
        return initialSection;
    }

    @Override
    public void loadSection(int sectionIndex) {
        // Builds a new section fragment on every call; earlier instances are not looked up or
        // reused.
        activeSectionFragment = getSectionFragment(sectionIndex);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Replace fragment whatever it is
        transaction.replace(settingsContainer.getId(), activeSectionFragment);
        // Put the fragment in the backstack
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }


    @Override
    public boolean keepSectionsSelected() {
        return false;
    }

}
