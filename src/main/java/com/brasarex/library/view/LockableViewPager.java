package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so pages change only through setCurrentItem.
 */
public class LockableViewPager extends ViewPager {

    /**
     * Gets the left and right arrow keys instead of the pager, which then leaves the page change
     * to the listener.
     */
    public interface onKeyArrowPressed {
        void keyArrowPressed(boolean forward);
    }

    private boolean pagingEnabled = true;
    private boolean canParentScroll = false;
    private onKeyArrowPressed keyArrowListener;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * With paging off, true lets a scrolling parent (e.g. an outer pager) take the horizontal
     * swipes this pager does not use.
     */
    public void setCanParentScroll(boolean canParentScroll) {
        this.canParentScroll = canParentScroll;
    }

    public void setOnKeyArrowPressed(onKeyArrowPressed keyArrowListener) {
        this.keyArrowListener = keyArrowListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!pagingEnabled && canParentScroll) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (keyArrowListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keyArrowListener.keyArrowPressed(true);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyArrowListener.keyArrowPressed(false);
                return true;
            }
        }
        return super.executeKeyEvent(event);
    }
}
