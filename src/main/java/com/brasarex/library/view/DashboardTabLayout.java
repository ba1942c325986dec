/*
 * Replaces a ViewPager's tabs with inflated custom views that pair the page title with an icon
 * chosen by matching that title, tinting background, text and icon from resource colours or, when
 * the skin has a profile colour, from that colour. setupWithViewPager must run before
 * customTabView, because it stores the activity and skin and fills the four colour fields that
 * customTabView and setTabTextStyle read. The base setup binds the pager first, then its tabs are
 * removed and rebuilt, one per adapter page, in page order.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class DashboardTabLayout extends TabLayout {

    /**
     * Background and icon/text colours for the normal and selected states; they stay zero until
     * setupWithViewPager fills them.
     */
    int bgActive, bgNormal, iconTextNormal, iconTextActive;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    public DashboardTabLayout(Context context) {
        super(context);
    }

    public DashboardTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        super.setupWithViewPager(viewPager);

        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;

        bgNormal = myActivity.getResources().getColor(R.color.dashboard_tab_bg_color_normal);
        bgActive = myActivity.getResources().getColor(R.color.dashboard_tab_bg_color_selected);
        iconTextNormal = myActivity.getResources().getColor(R.color.dashboard_tab_icon_color_normal);
        iconTextActive = myActivity.getResources().getColor(R.color.dashboard_tab_icon_color_selected);

        // A non-empty skin colour overrides three of the four colours: the normal background uses
        // it with factor 0.10f, and the active background and normal icon/text use it directly,
        // while iconTextActive keeps its resource value.
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            bgNormal = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.10f);
            bgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            iconTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // Iterate over all tabs and set the custom view
        removeAllTabs();

        // Without an adapter the bar is left empty, since the tabs were already removed above.
        PagerAdapter adapter = viewPager.getAdapter();

        if(adapter != null) {
            int length = adapter.getCount();
            for (int i = 0; i < length; i++) {
                Tab tabGeneric = newTab();
                // String.valueOf turns a null page title into the text "null", which matches no
                // section name and so gets the statistics icon.
                View v = customTabView(String.valueOf(adapter.getPageTitle(i)));
                // Match-parent params make the custom view fill the whole tab.
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabGeneric.setCustomView(v);
                addTab(tabGeneric);
            }
        }
    }

    /**
     * Reads myActivity, xmlSkin and the colour fields, so it needs setupWithViewPager to have run;
     * otherwise myActivity is null and the paint call throws a NullPointerException.
     */
    public View customTabView(String title) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_tab, null);

        // bg background customization
        myActivity.paintStateListBackground(v, bgActive, bgActive, bgNormal);

        AppCompatTextView tabTextView = (AppCompatTextView) v.findViewById(R.id.tabTextView);
        tabTextView.setText(title);
        setTabTextStyle(myActivity, tabTextView, xmlSkin, iconTextNormal, iconTextActive);

        ImageView tabImageView = (ImageView) v.findViewById(R.id.tabImageView);
        Drawable icon;
        // The title is compared, ignoring case, with the localized calendar and commercial-data
        // section names; any other title falls back to the statistics icon.
        if (title.equalsIgnoreCase(myActivity.getString(R.string.dashboard_section_calendar))) {
            icon = myActivity.getResources().getDrawable(R.drawable.ic_dashboard_calendar);
        } else if (title.equalsIgnoreCase(myActivity.getString(R.string.dashboard_section_commercial_data))) {
            icon = myActivity.getResources().getDrawable(R.drawable.ic_dashboard_commercial_data);

        } else {
            icon = myActivity.getResources().getDrawable(R.drawable.ic_dashboard_statistics);
        }
        // One drawable fills all three icon slots, so only the tint varies: the active colour for
        // the first two states and the normal colour for the last.
        myActivity.paintStateListDrawable(tabImageView, icon, icon, icon, iconTextActive, iconTextActive, iconTextNormal);
        return v;
    }

    /**
     * Uses the skin's font family when set, otherwise the bundled regular font asset, then applies
     * text colours in the same active, active, normal order as the icon.
     */
    private void setTabTextStyle(MyActivity myActivity, AppCompatTextView textView, XMLSkin xmlSkin, int normalTextColor, int activeTextColor){
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(textView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

        myActivity.paintStateListTextView(textView, activeTextColor, activeTextColor, normalTextColor);
    }
}
