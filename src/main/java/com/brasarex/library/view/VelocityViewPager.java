/*
 * Every touch event goes into a VelocityTracker. When a gesture ends, its horizontal speed is
 * read, ViewPager handles the release as usual, and the pager then jumps further by extra pages
 * that grow with the speed. The tracker lives from a gesture's first event until its UP or CANCEL,
 * when it is recycled; the next gesture obtains a new one.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager (coverflow) whose fling moves as many pages as its speed gives, instead of one: each
 * FLING_DP_PER_PAGE dp/s beyond the first page adds one more.
 */
public class VelocityViewPager extends ViewPager {

    /**
     * Example: at density 2, one extra page costs 5000 px/s, so a fling at -12000 px/s gives 2
     * extra pages forward.
     */
    private static final int FLING_DP_PER_PAGE = 2500;

    private VelocityTracker velocityTracker;

    public VelocityViewPager(Context context) {
        super(context);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(event);
        }

        // Units of 1000 give pixels per second. The speed must be read before recycle, because the
        // tracker cannot be used afterwards.
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        velocityTracker.recycle();
        velocityTracker = null;

        boolean handled = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP && getAdapter() != null) {
            float pixelsPerPage = FLING_DP_PER_PAGE * getResources().getDisplayMetrics().density;
            // Truncates toward zero, so any speed below pixelsPerPage adds nothing.
            int extraPages = (int) (Math.abs(velocityX) / pixelsPerPage);
            if (extraPages > 0) {
                // ViewPager has already settled one page in the fling's direction.
                int target = getCurrentItem() + (velocityX < 0 ? extraPages : -extraPages);
                // A negative velocity (finger moving left) moves forward. The target is clamped to
                // the adapter's range: item 8 of 10 plus 3 gives 11, clamped to 9.
                target = Math.max(0, Math.min(getAdapter().getCount() - 1, target));
                setCurrentItem(target, true);
            }
        }
        return handled;
    }
}
