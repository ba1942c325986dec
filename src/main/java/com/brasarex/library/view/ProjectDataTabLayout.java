package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tabs of the project data pager (client, data collection, finish): the plain text tabs of
 * HandsetTabLayout, set up with setupWithViewPager(MyActivity, ViewPager, XMLSkin).
 */
public class ProjectDataTabLayout extends HandsetTabLayout {

    public ProjectDataTabLayout(Context context) {
        super(context);
    }

    public ProjectDataTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectDataTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
