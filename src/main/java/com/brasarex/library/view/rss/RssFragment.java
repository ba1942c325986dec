package com.brasarex.library.view.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Panel of a product section's RSS module, placed in the section's rssContent container. Its
 * callers hand it only the product skin ("xmlProductSkin"), no feed, so it shows an empty panel
 * that holds the RSS module's place in the section.
 */
public class RssFragment extends Fragment {

    /**
     * Implemented by the activities that show product sections with RSS modules.
     */
    public interface RssFragmentListener {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
