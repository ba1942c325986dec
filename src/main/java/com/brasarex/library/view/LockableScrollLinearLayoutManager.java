package com.brasarex.library.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager whose scrolling can be switched off, e.g. while a list is loading its
 * next page. While locked the RecyclerView neither drags nor flings.
 */
public class LockableScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public LockableScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
