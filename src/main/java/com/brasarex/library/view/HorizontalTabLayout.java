/*
 * Builds image-and-text tabs for a ViewPager, where each page's icon pair comes from the
 * XMLSection at the same index and is loaded asynchronously with Glide. setupWithViewPager stores
 * the activity and skin, colours the indicator, then replaces the generated tabs with custom
 * views. customTabView picks the normal and hover icon paths from a section's file map;
 * loadTabImages loads the normal icon, and only then loadTabImageActive loads the hover one, both
 * writing into a shared two-slot array, so the state-list background is set once both results or
 * their error drawables are in.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalTabLayout extends TabLayout {

    /**
     * Set by setupWithViewPager and read by customTabView and the Glide targets, so customTabView
     * needs setupWithViewPager to have run first.
     */
    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    public HorizontalTabLayout(Context context) {
        super(context);
    }

    public HorizontalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(MyActivity myActivity, ViewPager viewPager, XMLSkin xmlSkin, List<XMLSection> xmlSections) {
        super.setupWithViewPager(viewPager);

        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;

        int color = myActivity.getResources().getColor(R.color.product_main_color);
        int colorProfile = color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorProfile = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        setSelectedTabIndicatorColor(colorProfile);

        // Iterate over all tabs and set the custom view

        removeAllTabs();

        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter != null) {
            int length = adapter.getCount();
            // xmlSections must have at least as many entries as the adapter has pages, since each
            // index is read with get(i).
            for (int i = 0; i < length; ++i) {
                Tab tabGeneric = newTab();

                XMLSection xmlSection = xmlSections.get(i);
                // An empty map leaves the tab with text only, because customTabView then finds no
                // paths and loadTabImages returns early.
                HashMap<Integer, BrasaRexFile> filesIcoMenu = new HashMap<>();

                if (!xmlSection.getFilesIcoEntradaMenu().isEmpty()) {
                    filesIcoMenu = xmlSection.getFilesIcoEntradaMenu();
                }

                tabGeneric.setCustomView(customTabView(String.valueOf(adapter.getPageTitle(i)), filesIcoMenu));

                addTab(tabGeneric);
            }
        }
    }

    /**
     * Inflates one tab view from the title and the section's icon files.
     */
    public View customTabView(String title, Map<Integer, BrasaRexFile> filesIcoMenu) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_custom_tab, null);

        AppCompatTextView tabTextView = (AppCompatTextView) v.findViewById(R.id.customTabTextView);
        tabTextView.setText(title);
        setTabTextStyle(myActivity, tabTextView, xmlSkin);

        ImageView tabImageView = (ImageView) v.findViewById(R.id.customTabImageView);

        String iconPathActive = "";
        String iconPathNormal = "";
        // Keys are looked up as 0 to size minus 1, so the map must use consecutive integer keys
        // from 0; a later file of the same type overwrites an earlier path, and types other than
        // hover and normal are ignored.
        for (int i = 0; i < filesIcoMenu.size(); i++) {
            BrasaRexFile brasaRexFile = filesIcoMenu.get(i);

            if (brasaRexFile.getType().equals("hover")) {
                iconPathActive = brasaRexFile.getSrc();
            } else if (brasaRexFile.getType().equals("normal")) {
                iconPathNormal = brasaRexFile.getSrc();
            }
        }

        loadTabImages(tabImageView, iconPathNormal, iconPathActive);

        return v;
    }

    private void loadTabImages(ImageView imageView, String iconPathNormal, String iconPathActive) {
        // A section that does not name both icons gets none.
        if (iconPathNormal.isEmpty() || iconPathActive.isEmpty())
            return;
        // Slot 0 holds the normal icon and slot 1 the hover icon; the array is final so the
        // anonymous Glide targets can write into it.
        final Drawable[] iconDrawables = new Drawable[2];

        // Paths are relative to getPathToCode(), and the view must live in a MyActivity for the
        // cast.
        String imageNormal = ((MyActivity) getContext()).getPathToCode() + iconPathNormal;

        // The target asks Glide for a drawable at the tab icon's width and height dimensions.
        GlideApp.with(this)
                .load(imageNormal)
                .error(R.drawable.ic_empty_photo)
                .into(new SimpleTarget<Drawable>(myActivity.getResources().getDimensionPixelSize(R.dimen.product_horizontal_handset_tab_icon_width), myActivity.getResources().getDimensionPixelSize(R.dimen.product_horizontal_handset_tab_icon_height)) {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        iconDrawables[0] = drawable;

                        // The hover load starts only after the normal one finishes, so slot 0 is
                        // filled when the state list is built.
                        loadTabImageActive(imageView, iconDrawables, iconPathActive);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure the callback gets the empty-photo drawable set with error(),
                        // and the chain still goes on so the tab gets a background.
                        iconDrawables[0] = errorDrawable;
                        loadTabImageActive(imageView, iconDrawables, iconPathActive);
                    }
                });
    }

    /**
     * Second step of the chain, called only from the normal icon's callbacks.
     */
    private void loadTabImageActive(ImageView imageView, Drawable[] iconDrawables, String iconPathActive) {
        String iconPath = ((MyActivity) getContext()).getPathToCode() + iconPathActive;

        GlideApp.with(this)
                .load(iconPath)
                .error(R.drawable.ic_empty_photo)
                .into(new SimpleTarget<Drawable>(myActivity.getResources().getDimensionPixelSize(R.dimen.product_horizontal_handset_tab_icon_width), myActivity.getResources().getDimensionPixelSize(R.dimen.product_horizontal_handset_tab_icon_height)) {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        iconDrawables[1] = drawable;

                        // The slots are passed as hover, normal, hover, normal, so the hover icon
                        // takes the first and third states and the normal icon the second and
                        // fourth; the result is set as the background, not as the image.
                        imageView.setBackground(((MyActivity) getContext()).setStateListDrawable(iconDrawables[1], iconDrawables[0], iconDrawables[1], iconDrawables[0]));

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        iconDrawables[1] = errorDrawable;
                        imageView.setBackground(((MyActivity) getContext()).setStateListDrawable(iconDrawables[1], iconDrawables[0], iconDrawables[1], iconDrawables[0]));
                    }
                });
    }

    /**
     * Skin font family when set, otherwise the bundled regular font asset.
     */
    private void setTabTextStyle(MyActivity myActivity, AppCompatTextView textView, XMLSkin xmlSkin) {
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(textView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

    }
}
