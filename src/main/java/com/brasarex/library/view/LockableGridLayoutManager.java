/*
 * Scrolling is gated by one flag that both canScroll checks read. While the flag is false, both
 * axes report no scroll, so the RecyclerView takes no drag or fling. While it is true,
 * GridLayoutManager's own orientation decides.
 */
package com.brasarex.library.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose scrolling can be switched off. While locked the RecyclerView
 * neither drags nor flings.
 */
public class LockableGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public LockableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public LockableGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag is checked first, so super is asked only while scrolling is enabled.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
