/*
 * Tablet variant of the settings fragment. It saves the last chosen section index in the "sessio"
 * preferences under "settingsCurrentSection" and restores it on the next start. It keeps one child
 * fragment per section, tagged with its index, and switches by detaching the active fragment and
 * then attaching the existing one or adding a new one. Revisited sections are therefore reused
 * rather than rebuilt. onCreateView must run before loadSection, because loadSection uses the
 * container found there.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.utils.LogCp;

/**
 * For tablet mode devices
 */
public class SettingsFrTablet extends SettingsFragment{

    private static final String LOG_TAG = "SettingsFrTablet";

    /**
     * Assigned in onCreateView from the inflated root; its id is the parent for every section
     * fragment that is added.
     */
    private FrameLayout activeSectionContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        activeSectionContainer = root.findViewById(R.id.activeSectionContainer);

        return root;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
    }

    @Override
    protected int getInitialSection() {
        SharedPreferences prefs = myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // Returns the index last stored by loadSection, or 5 when nothing has been saved yet.
        int initialSection = prefs.getInt("settingsCurrentSection", 5);
        return initialSection;
    }

    @Override
    public void loadSection(int sectionIndex) {
        // Save the currentSection
        SharedPreferences prefs = myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        // The index is saved before the transaction, so it is stored even if the switch is not
        // completed. apply writes to disk asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("settingsCurrentSection", sectionIndex);
        editor.apply();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Check if that fragment was added before
        Fragment sectionFragmentTmp = getChildFragmentManager().findFragmentByTag(String.valueOf(sectionIndex));
        if (sectionFragmentTmp == null) {
            // Detach fragment -> if exists
            if (activeSectionFragment != null) {
                // Detached rather than removed, so the fragment stays in the manager under its tag
                // and can be attached again later.
                transaction.detach(activeSectionFragment);
            }

            // Create the fragment
            activeSectionFragment = getSectionFragment(sectionIndex);

            // Add it tagged with the section index
            transaction.add(activeSectionContainer.getId(), activeSectionFragment, String.valueOf(sectionIndex));
        } else {
            // Detach fragment -> if exists
            if (activeSectionFragment != null) {
                transaction.detach(activeSectionFragment);
            }
            // Attach fragment -> if fragment exists
            activeSectionFragment = getChildFragmentManager().findFragmentByTag(String.valueOf(sectionIndex));
            transaction.attach(activeSectionFragment);
        }

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public boolean keepSectionsSelected() {
        return true;
    }

}
