package com.brasarex.library.myclass;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel out to the left, or back in, by animating its left margin between 0 and minus
 * its width. A shown panel is hidden and a hidden one shown; it is GONE while folded away.
 */
public class ExpandAnimationHorizontal extends Animation {

    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final boolean wasVisible;

    public ExpandAnimationHorizontal(View view, int duration) {
        setDuration(duration);
        this.view = view;
        this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        wasVisible = view.getVisibility() == View.VISIBLE;
        marginStart = layoutParams.leftMargin;
        marginEnd = marginStart == 0 ? -view.getWidth() : 0;

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            layoutParams.leftMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            view.requestLayout();
        } else {
            layoutParams.leftMargin = marginEnd;
            view.requestLayout();
            if (wasVisible && marginEnd != 0) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
