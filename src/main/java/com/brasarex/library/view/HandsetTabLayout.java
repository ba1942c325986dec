/*
 * Binds a ViewPager with plain text tabs, colours the indicator with the skin's profile colour or
 * the product main colour, and restyles each tab's title font by reaching into the TabLayout's own
 * child views instead of supplying custom views.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class HandsetTabLayout extends TabLayout {

    public HandsetTabLayout(Context context) {
        super(context);
    }

    public HandsetTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandsetTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        super.setupWithViewPager(viewPager);

        int color = myActivity.getResources().getColor(R.color.product_main_color);
        int colorProfile = color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorProfile = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        setSelectedTabIndicatorColor(colorProfile);

        removeAllTabs();

        // The first child of the TabLayout holds one view per tab; the loop relies on each tab
        // view keeping its title TextView at child index 1 and on it being an AppCompatTextView.
        ViewGroup slideTabs = (ViewGroup) getChildAt(0);

        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter is not checked for null here, so the pager must already have one.
        int length = adapter.getCount();

        // Iterate over all tabs
        for (int i = 0; i < length; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));

            // The tab view is read right after addTab, so index i is the tab just added.
            ViewGroup slideTab = (ViewGroup) slideTabs.getChildAt(i);
            TextView slideTabText = (TextView) slideTab.getChildAt(1);

            setTabTextStyle(myActivity, (AppCompatTextView) slideTabText, xmlSkin);
        }
    }

    /**
     * Skin font family when set, otherwise the bundled regular font asset; text colours are left
     * to the TabLayout.
     */
    private void setTabTextStyle(MyActivity myActivity, AppCompatTextView textView, XMLSkin xmlSkin) {
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(textView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }
}
