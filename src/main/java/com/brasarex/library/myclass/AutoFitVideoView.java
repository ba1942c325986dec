package com.brasarex.library.myclass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes all the room its parent gives it instead of shrinking to the video's
 * aspect ratio, so a gallery video fills its page like the images beside it.
 */
public class AutoFitVideoView extends VideoView {

    public AutoFitVideoView(Context context) {
        super(context);
    }

    public AutoFitVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
