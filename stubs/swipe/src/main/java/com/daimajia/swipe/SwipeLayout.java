/*
 * Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), written for this project from
 * its callers. A row whose last child (the surface) is swiped sideways to reveal its first child
 * (the bottom view) at the right edge, or at the left edge when the bottom view's layout_gravity
 * says left.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface's translationX is the only position state. setOffset moves the surface, shows the
 * bottom view only away from zero, and in PullOut drags the bottom view along. settle animates or
 * jumps the surface to zero or openOffset and records whether the row is open. A touch that moves
 * past the slop, more sideways than vertical, becomes a drag clamped between closed and open, and
 * release settles by the halfway rule. Unlike the library, release ignores fling speed. Listeners
 * hear only onOpen, and they hear it as settle begins rather than once the row has reached its
 * open position.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view lies still and the surface slides off it. */
        LayDown,
        /** The bottom view is pulled in beside the surface. */
        PullOut
    }

    private final List<SimpleSwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        setOffset(open ? openOffset() : 0);
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /** False stops the user from swiping the row; open() and close() still work. */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void open() {
        settle(true, true);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private boolean leftEdge() {
        int gravity = ((LayoutParams) bottom().getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY
                && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    /** Where the surface stands when the row is open. */
    private float openOffset() {
        View bottom = bottom();
        if (bottom == null) {
            return 0;
        }
        return leftEdge() ? bottom.getWidth() : -bottom.getWidth();
    }

    private void setOffset(float offset) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        View bottom = bottom();
        surface.setTranslationX(offset);
        bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? offset - openOffset() : 0);
    }

    private void settle(boolean toOpen, boolean smooth) {
        boolean opened = toOpen && !open;
        open = toOpen;
        if (animator != null) {
            animator.cancel();
        }
        View surface = surface();
        float target = toOpen ? openOffset() : 0;
        if (smooth && surface != null) {
            animator = ValueAnimator.ofFloat(surface.getTranslationX(), target);
            animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
            animator.start();
        } else {
            setOffset(target);
        }
        if (opened) {
            for (SimpleSwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onOpen(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = bottom();
        if (bottomView == null) {
            return;
        }
        // The bottom view stands at its edge, whatever the layout put it.
        if (leftEdge()) {
            bottomView.offsetLeftAndRight(getPaddingLeft() - bottomView.getLeft());
        } else {
            bottomView.offsetLeftAndRight(getWidth() - getPaddingRight() - bottomView.getRight());
        }
        if (!dragging && (animator == null || !animator.isRunning())) {
            setOffset(open ? openOffset() : 0);
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downOffset = surface().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && startsDrag(ev)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = surface().getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    float openOffset = openOffset();
                    float offset = downOffset + ev.getX() - downX;
                    setOffset(Math.max(Math.min(offset, Math.max(0, openOffset)), Math.min(0, openOffset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half way the row opens, short of it the row closes.
                    settle(Math.abs(surface().getTranslationX()) > Math.abs(openOffset()) / 2, true);
                }
                return true;
            default:
                return true;
        }
    }
}
