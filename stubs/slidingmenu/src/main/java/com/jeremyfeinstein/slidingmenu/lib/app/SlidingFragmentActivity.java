/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this project from
 * its callers: an AppCompatActivity whose content lies above a SlidingMenu, so that the menu set
 * with setBehindContentView shows when the content slides aside. With a sliding action bar (the
 * default) the whole window slides; without, only the content below the action bar.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {

    private SlidingMenu slidingMenu;
    /**
     * What slides over the menu once it is in place: the window's content root, or a holder of
     * the content view's children.
     */
    private View slidingView;
    private boolean slidingActionBar = true;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(layoutResId);
        attachSlidingMenu();
    }

    /** True slides the action bar together with the content, false leaves it in place. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        if (enabled == slidingActionBar) {
            return;
        }
        boolean attached = slidingView != null;
        if (attached) {
            detachSlidingMenu();
        }
        slidingActionBar = enabled;
        if (attached) {
            attachSlidingMenu();
        }
    }

    /** Shows the menu, or the content again when a menu shows. */
    public void toggle() {
        SlidingMenu menu = getSlidingMenu();
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            menu.showMenu(true);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView put the new content in the menu's place: it goes above the menu again.
        if (slidingView != null && !slidingActionBar && slidingMenu.getParent() == null) {
            ViewGroup content = findViewById(android.R.id.content);
            ((ViewGroup) slidingView).removeAllViews();
            moveChildren(content, (ViewGroup) slidingView);
            content.addView(slidingMenu);
        }
    }

    private void attachSlidingMenu() {
        if (slidingView != null) {
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        if (slidingActionBar) {
            View view = content;
            View decor = getWindow().getDecorView();
            while (view.getParent() != decor) {
                view = (View) view.getParent();
            }
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeViewAt(index);
            getSlidingMenu().setContent(view);
            parent.addView(slidingMenu, index, params);
            slidingView = view;
        } else {
            FrameLayout holder = new FrameLayout(this);
            moveChildren(content, holder);
            getSlidingMenu().setContent(holder);
            content.addView(slidingMenu);
            slidingView = holder;
        }
    }

    private void detachSlidingMenu() {
        ViewGroup parent = (ViewGroup) slidingMenu.getParent();
        if (slidingActionBar) {
            int index = parent.indexOfChild(slidingMenu);
            ViewGroup.LayoutParams params = slidingMenu.getLayoutParams();
            parent.removeViewAt(index);
            slidingMenu.setContent(null);
            parent.addView(slidingView, index, params);
        } else {
            parent.removeView(slidingMenu);
            slidingMenu.setContent(null);
            moveChildren((ViewGroup) slidingView, parent);
        }
        slidingView = null;
    }

    private static void moveChildren(ViewGroup from, ViewGroup to) {
        while (from.getChildCount() > 0) {
            View child = from.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            from.removeViewAt(0);
            to.addView(child, params);
        }
    }
}
