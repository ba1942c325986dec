/*
 * Builds one custom tab for each page of a chapter-content ViewPager. Each tab has an icon and a
 * bubble that counts the chapter's products, media items or documents. The custom
 * setupWithViewPager must run before customTabView, because it stores the activity, the skin and
 * the resolved colours that customTabView reads. Colours come from resources unless the skin gives
 * a module profile colour. In that case the background and normal icon colours are derived from
 * the profile colour. The pager's adapter is cast to BookChapterContentViewPagerAdapter so the
 * tabs can reach the chapter.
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
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.BookChapterContentFr;
import com.brasarex.library.model.BookChapter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class BookChapterContentTabLayout extends TabLayout {
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    /**
     * Resolved colour ints filled by setupWithViewPager. Until it runs they are zero and
     * myActivity is null.
     */
    int bgActive;
    int bgNormal;
    int iconTextActive;
    int iconTextNormal;

    public BookChapterContentTabLayout(Context context) {
        super(context);
    }

    public BookChapterContentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookChapterContentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin) {
        // The superclass call links the tabs to the pager and creates default tabs. removeAllTabs
        // below clears those so only the custom views remain.
        super.setupWithViewPager(viewPager);
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        bgNormal = myActivity.getResources().getColor(R.color.book_chapter_content_tab_bg_color_normal);
        bgActive = myActivity.getResources().getColor(R.color.book_chapter_content_tab_bg_color_selected);
        iconTextNormal = myActivity.getResources().getColor(R.color.book_chapter_content_tab_icon_color_normal);
        iconTextActive = myActivity.getResources().getColor(R.color.book_chapter_content_tab_icon_color_selected);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // With a profile colour, the normal background is that colour at a 0.1 alpha factor,
            // and the active background and normal icon colour are the colour itself.
            // iconTextActive keeps its resource value.
            bgNormal = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
            bgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            iconTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        removeAllTabs();
        // Any other adapter type throws ClassCastException here. A null adapter leaves the layout
        // with no tabs.
        BookChapterContentFr.BookChapterContentViewPagerAdapter adapter = (BookChapterContentFr.BookChapterContentViewPagerAdapter) viewPager.getAdapter();
        if (adapter != null){
            int tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                Tab tab = newTab();
                // Every tab gets the same chapter. Only the page title decides which count and
                // icon the tab shows.
                View customView = customTabView(String.valueOf(adapter.getPageTitle(i)), adapter.getChapter());
                // MATCH_PARENT makes the custom view fill the whole tab area, so its state-list
                // background covers the tab.
                customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.setCustomView(customView);
                addTab(tab);
            }
        }
    }

    public View customTabView(String title, BookChapter chapter){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout params are set afterwards by the caller.
        View view = inflater.inflate(R.layout.book_chapter_content_tab, null, false);

        myActivity.paintStateListBackground(view, bgActive, bgActive, bgNormal);

        AppCompatTextView tabText = view.findViewById(R.id.tabBubbleTextView);
        setBubbleTextStyle(myActivity, tabText, xmlSkin);

        ImageView tabImage = view.findViewById(R.id.tabImageView);
        Drawable image;
        // Titles are matched case-insensitively against the localized section names. Any title
        // that is neither products nor media is treated as documents. For example, a chapter with
        // 3 products shows "3" on the products tab.
        if (title.equalsIgnoreCase(myActivity.getString(R.string.book_chapter_content_section_products))) {
            image = myActivity.getResources().getDrawable(R.drawable.ic_book_chapter_content_products);
            tabText.setText(String.valueOf(chapter.getProducts().size()));
        }else if (title.equalsIgnoreCase(myActivity.getString(R.string.book_chapter_content_section_media))) {
            image = myActivity.getResources().getDrawable(R.drawable.ic_book_chapter_content_media);
            tabText.setText(String.valueOf(chapter.getMedia().size()));
        }else {
            image = myActivity.getResources().getDrawable(R.drawable.ic_book_chapter_content_documents);
            tabText.setText(String.valueOf(chapter.getDocuments().size()));
        }
        // The same drawable is used for every state; only the tint changes between the active and
        // normal icon colours.
        myActivity.paintStateListDrawable(tabImage, image, image, image, iconTextActive, iconTextActive, iconTextNormal);
        return view;
    }

    private void setBubbleTextStyle(MyActivity myActivity, AppCompatTextView tabText, XMLSkin xmlSkin){
        // A skin font family takes priority. Otherwise the bundled asset font is applied.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(tabText, xmlSkin.getModuleProfileFontFamily());
        }else AppUtils.setFont(tabText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }
}
