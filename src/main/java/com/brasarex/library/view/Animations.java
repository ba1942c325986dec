package com.brasarex.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;

/**
 * View animations of the screens: search bars that grow sideways, sliding panels and lists whose
 * rows come in one after another.
 */
public final class Animations {

    private static final int DURATION = 300;

    private Animations() {}

    /**
     * Animates the layout's width from one value to another. Growing ends with the keyboard open on
     * the edit text and the button shown; shrinking hides the keyboard and the button first.
     */
    public static void expandWidthAndKeyboard(final MyActivity activity, final View layout, final EditText editText, final ImageButton button, int fromWidth, int toWidth) {
        final boolean expanding = toWidth > fromWidth;
        if (!expanding) {
            AppUtils.hideSoftKeyboard(editText, activity);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            layout.getLayoutParams().width = (Integer) animation.getAnimatedValue();
            layout.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expanding) {
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                    }
                    AppUtils.showSoftKeyboard(editText, activity);
                }
            }
        });
        animator.start();
    }

    /**
     * Rows fade and slide in from above, each starting half a row's time after the previous one.
     */
    public static void setListViewStepsAnimation(ListView listView) {
        AnimationSet set = new AnimationSet(true);

        Animation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(DURATION);
        set.addAnimation(fade);

        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(DURATION);
        set.addAnimation(slide);

        listView.setLayoutAnimation(new LayoutAnimationController(set, 0.5f));
    }

    /**
     * Folds the layout up towards its top edge. The view stays as it is; the caller hides it when
     * the animation (left on the view) ends.
     */
    public static void slideUp(FragmentActivity activity, LinearLayout layout) {
        layout.startAnimation(verticalScale(activity, 1.0f, 0.0f));
    }

    /**
     * Unfolds the layout downwards from its top edge.
     */
    public static void slideDown(FragmentActivity activity, LinearLayout layout) {
        layout.startAnimation(verticalScale(activity, 0.0f, 1.0f));
    }

    private static Animation verticalScale(FragmentActivity activity, float from, float to) {
        Animation animation = new ScaleAnimation(1.0f, 1.0f, from, to,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return animation;
    }
}
