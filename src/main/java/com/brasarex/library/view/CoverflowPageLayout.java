/*
 * LinearLayout that draws its content scaled around its centre by a factor set from outside. The
 * constants give a range from 0.75 up to 1.0. setScaleBoth stores the factor and invalidates the
 * view so the next onDraw applies it.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CoverflowPageLayout extends LinearLayout {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.75f;
    /**
     * Equals 0.25, the span between the full and reduced sizes.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    private float scale = BIG_SCALE;

    public CoverflowPageLayout(Context context) {
        super(context);
    }

    public CoverflowPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The pivot is the centre in whole pixels, because width / 2 and height / 2 are integer
        // divisions. A 301 px width gives a pivot x of 150.
        canvas.scale(this.scale, this.scale, width / 2, height / 2);

        super.onDraw(canvas);
    }
}
