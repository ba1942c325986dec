/*
 * Turns each page of a ViewPager into a dot-indicator tab: after the base setup binds the pager,
 * the generated tabs are removed and replaced by tabs holding an ImageView whose drawables are
 * tinted with one colour, the skin's profile colour when it is non-empty and the product main
 * colour otherwise.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.google.android.material.tabs.TabLayout;

public class DotTabLayout extends TabLayout {
    public DotTabLayout(Context context) {
        super(context);
    }

    public DotTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        super.setupWithViewPager(viewPager);

        // Iterate over all tabs and set the custom view

        removeAllTabs();

        // The adapter is not checked for null here, so the pager must already have one.
        int length = viewPager.getAdapter().getCount();
        for (int i = 0; i < length; ++i) {
            Tab tabDot = newTab();
            addTab(tabDot);

            ImageView imageView = new ImageView(myActivity);
            imageView.setBackgroundResource(0);

            int color;
            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
            } else {
                color = getResources().getColor(R.color.product_main_color);
            }

            // All three states get the same colour, so selected and unselected dots differ only
            // through the active and inactive selector drawables.
            myActivity.paintStateListDrawable(imageView,
                    getResources().getDrawable(R.drawable.ic_selector_active),
                    getResources().getDrawable(R.drawable.ic_selector_active),
                    getResources().getDrawable(R.drawable.ic_selector_inactive),
                    color,
                    color,
                    color);
            tabDot.setCustomView(imageView);
        }
    }
}
