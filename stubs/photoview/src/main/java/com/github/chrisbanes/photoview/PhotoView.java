/*
 * Stand-in for the PhotoView library (com.github.chrisbanes.photoview), written for this project
 * from its callers: an ImageView that shows its image, zooms in and out with two fingers (up to
 * three times) and, while zoomed, moves with one finger.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private boolean scaledInGesture;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                scaledInGesture = true;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaledInGesture = false;
        }
        scaleDetector.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        if (getParent() != null) {
            // A zoomed photo keeps the finger: the pager around it does not turn the page.
            getParent().requestDisallowInterceptTouchEvent(zoomed);
        }
        if (zoomed && event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        if (scaledInGesture && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A pinch is no click.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event) || zoomed;
    }
}
