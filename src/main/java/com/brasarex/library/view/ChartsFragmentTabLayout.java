/*
 * Replaces the default tabs of a charts ViewPager with custom text tabs. Each tab has a state-list
 * background and text colour, and the indicator is tinted to match. The custom setupWithViewPager
 * must run first, because customTabView reads the activity, skin and colours it stores. A skin
 * module profile colour replaces only the indicator and the selected text colour; backgrounds and
 * normal text keep their resource values.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class ChartsFragmentTabLayout extends TabLayout {
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    /**
     * Resolved colour ints set in setupWithViewPager and read when each tab view is built.
     */
    int indicator;
    int bgActive;
    int bgNormal;
    int textActive;
    int textNormal;

    public ChartsFragmentTabLayout(Context context) {
        super(context);
    }

    public ChartsFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartsFragmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        // The superclass call links the tabs to the pager and creates default tabs. removeAllTabs
        // below discards those.
        super.setupWithViewPager(viewPager);
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        indicator = myActivity.getResources().getColor(R.color.charts_fragment_tab_indicator_color);
        bgNormal = myActivity.getResources().getColor(R.color.charts_fragment_tab_bg_color_normal);
        bgActive = myActivity.getResources().getColor(R.color.charts_fragment_tab_bg_color_active);
        textNormal = myActivity.getResources().getColor(R.color.charts_fragment_tab_text_color_normal);
        textActive = myActivity.getResources().getColor(R.color.charts_fragment_tab_text_color_selected);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            indicator = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            textActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        // The indicator colour is set before the tabs are rebuilt, so it applies to all of them.
        setSelectedTabIndicatorColor(indicator);
        removeAllTabs();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null){
            int tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                Tab tab = newTab();
                // String.valueOf turns the page title into a String before it is set on the tab
                // text.
                View customView = customTabView(String.valueOf(adapter.getPageTitle(i)));
                // MATCH_PARENT lets the state-list background fill the whole tab.
                customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.setCustomView(customView);
                addTab(tab);
            }
        }
    }

    public View customTabView(String title){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.charts_fragment_tab, null, false);

        // Passes the active background colour twice and the normal colour last, matching the text
        // colour pattern in setTabTextStyle.
        myActivity.paintStateListBackground(view, bgActive, bgActive, bgNormal);

        AppCompatTextView tabText = view.findViewById(R.id.tabTextView);
        tabText.setText(title);
        setTabTextStyle(myActivity, tabText, xmlSkin, textNormal, textActive);
        return view;
    }

    private void setTabTextStyle(MyActivity myActivity, AppCompatTextView tabText, XMLSkin xmlSkin, int textNormal, int textActive){
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(tabText, xmlSkin.getModuleProfileFontFamily());
        }else AppUtils.setFont(tabText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        // Applied after the font so the font change does not replace the state-based text colours.
        myActivity.paintStateListTextView(tabText, textActive, textActive, textNormal);
    }
}
