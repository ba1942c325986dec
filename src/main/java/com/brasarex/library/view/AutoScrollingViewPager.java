/*
 * Extends ViewPager so it moves forward one page every five seconds, going from the last page back
 * to the first, and can play or pause a video on the current page. A Handler posts one Runnable
 * that moves the pager and posts itself again while autoScrollEnabled is true. Each page scroll
 * removes and reposts that Runnable, so the five-second wait starts over after every swipe or
 * automatic move. Pages are found with findViewWithTag using their position, so the adapter must
 * tag each page root with its position. The private scroller is swapped by reflection so that
 * every page change animates over one second.
 */
package com.brasarex.library.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.myclass.AutoFitVideoView;
import com.brasarex.library.utils.LogCp;

import java.lang.reflect.Field;

public class AutoScrollingViewPager extends ViewPager implements ViewPager.OnPageChangeListener {

    private static final String LOG_TAG = "AutoScrollingViewPager";

    /**
     * Read only when the Runnable fires. Setting it to false does not remove a post that is
     * already queued. The next run logs instead of scrolling and does not post again, so the loop
     * stops after one more tick.
     */
    private boolean autoScrollEnabled;
    /**
     * Delay in milliseconds between automatic page moves, and also the wait after a reset, pause
     * or resume.
     */
    private static final int SCROLL_TIMER = 5000;
    private Handler handler;
    private Runnable runnable;

    /**
     * Drops the duration that ViewPager asks for and always uses 1000 ms with a decelerating
     * curve. Both swipes and setCurrentItem animations take this fixed time.
     */
    private class MyScroller extends Scroller {
        public MyScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 1000);
        }
    }

    // Replaces ViewPager's private scroller so page changes use a fixed duration
    private void setMyScroller(){
        try{
            // Looks up ViewPager's private field by name. If the lookup or the set fails, the
            // exception is printed and the default scroller stays, so paging still works with
            // normal timing.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new MyScroller(getContext()));
        }catch (Exception e) { e.printStackTrace(); }
    }

    public AutoScrollingViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor so the replacement scroller is in place before any scroll can
        // happen.
        setMyScroller();
        autoScrollEnabled = true;
        // The no-argument Handler binds to the looper of the thread that builds the view, so
        // runnable runs there.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (autoScrollEnabled) {
                    LogCp.d(LOG_TAG, "Autoscrolling ViewPager...");
                    ((Activity) context).runOnUiThread(() -> {
                        if (getAdapter() != null) {
                            // Wraps around at the end. With 4 pages the current item 3 equals 4 -
                            // 1, so the pager goes to 0; from item 1 it goes to 2.
                            if (getCurrentItem() == getAdapter().getCount() - 1) {
                                setCurrentItem(0, true);
                            }else setCurrentItem(getCurrentItem() + 1, true);
                        }
                    });
                    // Posts again whether or not an adapter is set, so the loop keeps ticking
                    // until it is disabled or paused.
                    handler.postDelayed(this, SCROLL_TIMER);
                }else LogCp.d(LOG_TAG, "Autoscrolling disabled...");
            }
        };
    }

    public void setAutoScrollEnabled(boolean autoScrollEnabled) {
        this.autoScrollEnabled = autoScrollEnabled;
    }

    /**
     * Removing before posting keeps at most one pending run that this method adds. The timer
     * always restarts from zero.
     */
    private void resetAutoScroll(){
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, SCROLL_TIMER);
    }

    public void pauseAutoScroll(){
        LogCp.d(LOG_TAG, "Autoscrolling Pause!");
        // Only clears the pending run. autoScrollEnabled stays unchanged, so resumeAutoScroll can
        // start the loop again.
        handler.removeCallbacks(runnable);
    }

    public void resumeAutoScroll(){
        LogCp.d(LOG_TAG, "Autoscrolling Resume!");
        // Posts without removing first, so it expects pauseAutoScroll to have cleared any pending
        // run.
        handler.postDelayed(runnable, SCROLL_TIMER);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // ViewPager calls this on every frame of a scroll, so the five-second countdown only
        // begins once the movement stops.
        resetAutoScroll();
    }

    public void startVideo(View v) {
        // Tags are compared with equals, so the boxed current position must match the tag the
        // adapter stored. The page root must be a RelativeLayout that holds the galleryVideo and
        // galleryImage views.
        AutoFitVideoView video = (AutoFitVideoView) (((RelativeLayout) findViewWithTag(getCurrentItem())).findViewById(R.id.galleryVideo));
        View thumbnail = ((RelativeLayout) findViewWithTag(getCurrentItem())).findViewById(R.id.galleryImage);
        // Acts as a toggle. Pausing restarts the timer and shows the thumbnail and the view passed
        // in as v. Starting stops auto-scroll so the pager cannot move away while the video plays.
        if (video.isPlaying()) {
            resetAutoScroll();
            video.pause();
            thumbnail.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        } else {
            pauseAutoScroll();
            video.start();
            thumbnail.setVisibility(View.INVISIBLE);
            v.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every call. When playback ends it shows the thumbnail and v
        // again and restarts auto-scroll.
        video.setOnCompletionListener(mediaPlayer -> {
            resetAutoScroll();
            thumbnail.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        });
    }

    public void stopVideo(int position) {
        ViewGroup page = (ViewGroup) findViewWithTag(position);
        AutoFitVideoView video = page.findViewById(R.id.galleryVideo);
        // Pages without a galleryVideo view are skipped. A playing video is paused and its
        // thumbnail shown, but the auto-scroll timer is left as it is.
        if (video!=null) {
            View thumbnail = page.findViewById(R.id.galleryImage);
            if (video.isPlaying()) {
                video.pause();
                thumbnail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
