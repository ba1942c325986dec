/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written for this project
 * from its callers. The screen's content slides aside to show a menu lying behind it: the menu
 * on the left, or on the right (mode RIGHT), and in mode LEFT_RIGHT a secondary menu on the right.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Three full-size frames are stacked: the left menu, the right menu, and the opaque content on
 * top. open makes one menu frame visible, hides the other and slides the content by that frame's
 * width, or by the whole width when no width is set. showContent slides the content back and hides
 * both frames afterwards. The showing field records which menu is out and drives touch handling.
 * In the library the content follows the finger, but here a qualifying swipe opens the menu at
 * once with a fixed 250 ms animation. While a menu shows, no drag closes it; only a tap on the
 * content or a call does.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Swiping from the screen's edge opens a menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Swiping anywhere on the content opens a menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Menus open only through code. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int CLOSED = 0;
    private static final int MENU = 1;
    private static final int SECONDARY = 2;
    private static final int DURATION_MS = 250;
    private static final int MARGIN_DP = 32;

    private final FrameLayout leftFrame;
    private final FrameLayout rightFrame;
    private final FrameLayout contentFrame;
    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private int showing = CLOSED;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private OnOpenListener onOpenListener;
    private OnOpenListener secondaryOnOpenListener;
    private OnCloseListener onCloseListener;
    private final int touchSlop;
    private final int margin;
    private float downX;
    private float downY;
    private boolean closeOnUp;

    public SlidingMenu(Context context) {
        super(context);
        leftFrame = new FrameLayout(context);
        rightFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(leftFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(rightFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftFrame.setVisibility(INVISIBLE);
        rightFrame.setVisibility(INVISIBLE);
        // The content is opaque like the window, so the menus never show through it.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        contentFrame.setBackground(a.getDrawable(0));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Puts the view that slides (the activity's window content) above the menus; null takes it out. */
    public void setContent(View content) {
        contentFrame.removeAllViews();
        if (content != null) {
            contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(int layoutResId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, leftFrame, false);
        placeMenus();
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutResId, rightFrame, false);
        placeMenus();
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeMenus();
    }

    private void placeMenus() {
        leftFrame.removeAllViews();
        rightFrame.removeAllViews();
        if (menu != null) {
            (mode == RIGHT ? rightFrame : leftFrame).addView(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (secondaryMenu != null && mode == LEFT_RIGHT) {
            rightFrame.addView(secondaryMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /** Widths of the menus on the left and on the right side, from dimension resources. */
    public void setBehindWidthRes(int leftWidthRes, int rightWidthRes) {
        leftFrame.getLayoutParams().width = getResources().getDimensionPixelSize(leftWidthRes);
        rightFrame.getLayoutParams().width = getResources().getDimensionPixelSize(rightWidthRes);
        requestLayout();
    }

    /** How faded (0..1) a menu starts when it slides in. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** False stops swipes from opening the menus. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return showing != CLOSED;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SECONDARY;
    }

    public void showMenu(boolean animate) {
        if (menu != null) {
            open(MENU, animate);
        }
    }

    /** Shows the menu on the right side: the secondary one, or in mode RIGHT the menu itself. */
    public void showSecondaryMenu(boolean animate) {
        int right = rightSide();
        if (right != CLOSED) {
            open(right, animate);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (showing == CLOSED) {
            return;
        }
        showing = CLOSED;
        slideContent(0, animate, () -> {
            if (showing == CLOSED) {
                leftFrame.setVisibility(INVISIBLE);
                rightFrame.setVisibility(INVISIBLE);
            }
        });
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    private int leftSide() {
        return mode != RIGHT && menu != null ? MENU : CLOSED;
    }

    private int rightSide() {
        if (mode == RIGHT) {
            return menu != null ? MENU : CLOSED;
        }
        return mode == LEFT_RIGHT && secondaryMenu != null ? SECONDARY : CLOSED;
    }

    private void open(int which, boolean animate) {
        boolean onRight = which == SECONDARY || mode == RIGHT;
        FrameLayout frame = onRight ? rightFrame : leftFrame;
        (onRight ? leftFrame : rightFrame).setVisibility(INVISIBLE);
        frame.setVisibility(VISIBLE);
        int width = frame.getLayoutParams().width > 0 ? frame.getLayoutParams().width : getWidth();
        int previous = showing;
        showing = which;
        slideContent(onRight ? -width : width, animate, null);
        if (animate && fadeDegree > 0) {
            frame.setAlpha(1 - fadeDegree);
            frame.animate().alpha(1).setDuration(DURATION_MS);
        } else {
            frame.setAlpha(1);
        }
        if (previous != which) {
            OnOpenListener listener = which == SECONDARY ? secondaryOnOpenListener : onOpenListener;
            if (listener != null) {
                listener.onOpen();
            }
        }
    }

    private void slideContent(float x, boolean animate, Runnable endAction) {
        contentFrame.animate().cancel();
        if (animate) {
            contentFrame.animate().translationX(x).setDuration(DURATION_MS)
                    .withEndAction(endAction != null ? endAction : () -> { });
        } else {
            contentFrame.setTranslationX(x);
            if (endAction != null) {
                endAction.run();
            }
        }
    }

    private boolean onContent(float x) {
        float shift = contentFrame.getTranslationX();
        return shift >= 0 ? x >= shift : x < getWidth() + shift;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While a menu shows, a touch on the content beside it closes the menu.
                closeOnUp = showing != CLOSED && onContent(downX);
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (showing != CLOSED || !slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (Math.abs(dx) < touchSlop || Math.abs(dx) < 2 * Math.abs(ev.getY() - downY)) {
                    return false;
                }
                if (touchModeAbove == TOUCHMODE_MARGIN && downX > margin && downX < getWidth() - margin) {
                    return false;
                }
                int target = dx > 0 ? leftSide() : rightSide();
                if (target == CLOSED) {
                    return false;
                }
                open(target, true);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
            closeOnUp = false;
            showContent(true);
        }
        return true;
    }
}
