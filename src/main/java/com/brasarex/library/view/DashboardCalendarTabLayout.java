/*
 * Builds custom tabs for a dashboard calendar ViewPager. Each tab shows its title and, on every
 * tab except the calendar section, a small coloured oval dot. The custom setupWithViewPager must
 * run first, because customTabView reads the activity, skin and colours it stores. A skin module
 * profile colour replaces the indicator, the selected text colour and the tasks dot colour. The
 * activity and notes dots always use resource colours.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class DashboardCalendarTabLayout extends TabLayout {
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    int indicator;
    int bgActive;
    int bgNormal;
    int textActive;
    int textNormal;
    /**
     * Colour of the tasks dot. It is the only dot colour the skin can change.
     */
    int tasksPointColor;

    public DashboardCalendarTabLayout(Context context) {
        super(context);
    }

    public DashboardCalendarTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardCalendarTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        // The superclass call links the tabs to the pager and creates default tabs, which
        // removeAllTabs below clears.
        super.setupWithViewPager(viewPager);
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        indicator = myActivity.getResources().getColor(R.color.dashboard_calendar_tab_indicator_color);
        bgNormal = myActivity.getResources().getColor(R.color.dashboard_calendar_tab_bg_color_normal);
        bgActive = myActivity.getResources().getColor(R.color.dashboard_calendar_tab_bg_color_active);
        textNormal = myActivity.getResources().getColor(R.color.dashboard_calendar_tab_text_color_normal);
        textActive = myActivity.getResources().getColor(R.color.dashboard_calendar_tab_text_color_selected);
        tasksPointColor = myActivity.getResources().getColor(R.color.dashboard_calendar_point_tasks);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            indicator = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            textActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            tasksPointColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        setSelectedTabIndicatorColor(indicator);
        removeAllTabs();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null){
            int tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                Tab tab = newTab();
                View customView = customTabView(String.valueOf(adapter.getPageTitle(i)));
                // MATCH_PARENT lets the state-list background cover the whole tab.
                customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.setCustomView(customView);
                addTab(tab);
            }
        }
    }

    public View customTabView(String title){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dashboard_calendar_tab, null, false);

        myActivity.paintStateListBackground(view, bgActive, bgActive, bgNormal);

        AppCompatTextView tabText = view.findViewById(R.id.tabTextView);
        tabText.setText(title);
        setTabTextStyle(myActivity, tabText, xmlSkin, textNormal, textActive);
        ImageView tabImage = view.findViewById(R.id.tabImageView);
        // The calendar section tab gets no dot. GONE also removes the image's space from the
        // layout.
        if(title.equalsIgnoreCase(myActivity.getString(R.string.dashboard_section_calendar))) {
            tabImage.setVisibility(GONE);
        } else {
            tabImage.setVisibility(VISIBLE);
            // The oval's intrinsic size comes from dimension resources. The dot is drawn at that
            // size because it has no bounds of its own.
            ShapeDrawable pointDrawable = new ShapeDrawable();
            pointDrawable.setShape(new OvalShape());
            pointDrawable.setIntrinsicHeight(getResources().getDimensionPixelSize(R.dimen.dashboard_calendar_tab_point_height));
            pointDrawable.setIntrinsicWidth(getResources().getDimensionPixelSize(R.dimen.dashboard_calendar_tab_point_width));
            int colorFill;
            // Tasks use the possibly skinned colour and activity uses its resource colour. Any
            // other title falls through to the notes colour.
            if(title.equalsIgnoreCase(myActivity.getString(R.string.dashboard_calendar_section_tasks))){
                colorFill = tasksPointColor;
            } else if(title.equalsIgnoreCase(myActivity.getString(R.string.dashboard_calendar_section_activity))){
                colorFill = getResources().getColor(R.color.dashboard_calendar_point_activity);
            } else colorFill = getResources().getColor(R.color.dashboard_calendar_point_notes);
            pointDrawable.getPaint().setColor(colorFill);
            tabImage.setImageDrawable(pointDrawable);
        }
        return view;
    }

    private void setTabTextStyle(MyActivity myActivity, AppCompatTextView tabText, XMLSkin xmlSkin, int textNormal, int textActive){
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(tabText, xmlSkin.getModuleProfileFontFamily());
        }else AppUtils.setFont(tabText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        // Applied after the font so selected and unselected tabs show different text colours.
        myActivity.paintStateListTextView(tabText, textActive, textActive, textNormal);
    }
}
