package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.R2;
import com.brasarex.library.controller.MyWebView;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.CatalogParser;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.MoreProductsAdapter;
import com.brasarex.library.view.adapters.ProductViewIconsAdapter;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;
import com.brasarex.library.view.asynctasks.DownloadDocumentAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the more-products handles, the play/pause and share buttons
 * and the miniature arrows. It is also the callback target for the gallery child fragment
 * (showGallery, isFieldHidden), the related-products fragment and the document download and
 * catalog tasks.
 */
public class ProductViewDynamicFragment extends ProductViewFragment
        implements View.OnClickListener, DownloadDocumentAsyncTask.DownloadDocumentAsyncTaskListener,
        CatalogAsyncTask.CatalogAsyncTaskListener, GalleryFragment.GalleryFragmentListener,
        RelatedProductsFr.RelatedProductsFrListener {

    private static final int DOCUMENT_DIALOG_FRAGMENT = 1;
    private static final String LOG_TAG = "ProductViewDynamic";
    private static final String MP4_EXTENSION = ".mp4";

    protected Unbinder unbinder;
    @BindView(R2.id.variableContent)
    LinearLayout variableContent;
    @BindView(R2.id.variableContentContainer)
    ViewGroup variableContentContainer;
    @BindView(R2.id.variableContentScrollView)
    NestedScrollView variableContentScrollView;
    @BindView(R2.id.relatedProductsContainer)
    View relatedProductsContainer;
    /**
     * Modules of the most recently looked-up section, keyed by position from 0. loadSections
     * overwrites it for every section it inspects and sectionClicked overwrites it for the clicked
     * tab. loadSectionContent reads this field instead of taking a parameter, so sectionClicked
     * must set it before content is loaded.
     */
    private Map<Integer, XMLModule> modules;
    /**
     * Tab view last clicked. It is null until the first content tab opens, which is how
     * sectionClicked tells the first selection (loaded at once, no fade) from later ones.
     */
    private View tabSelected;
    /**
     * Set for later tab selections unless module 1 carries a javascript: URL; loadSectionContent
     * plays the fade-in only while it is true. It starts false, so the first selection never
     * fades.
     */
    private boolean tabSelectionAnimation;
    /**
     * Per section id, the full map of tab background files (entries typed normal or hover) stored
     * by setSectionStyle. sectionTouched and clearAllTabs look it up through the Integer tag that
     * loadTabSection puts on each tab.
     */
    private HashMap<Integer, HashMap<Integer, BrasaRexFile>> tabBackgroundController;
    /**
     * Per section id, the map of tab icon files stored by setTabIcon, looked up the same way as
     * the background map to swap icons between normal and hover.
     */
    private HashMap<Integer, HashMap<Integer, BrasaRexFile>> tabIconController;
    private HashMap<String, BrasaRexDocument> galleryVideoUrls;
    private HashMap<Integer, ArrayList<String>> activeGalleries;
    /**
     * alignIcons takes the skin value as is, and an empty value means the bottom icon container.
     * The three style fields below keep their onAttach defaults unless the skin gives a non-empty
     * value.
     */
    private String alignIcons;
    private String layoutStyleBorder;
    private String leftLayoutStyleMainPhoto;
    private String leftLayoutStyleGalleryPhoto;
    private ImageButton playPhotoButton, sharePhotoButton;
    private ImageView leftImageView;
    /**
     * Index into leftImages of the photo shown in the main image view. Miniature taps, swipes,
     * arrow buttons and the auto-scroll timer change it, and it selects the highlighted miniature
     * and the image that the share button sends.
     */
    private int currentLeftImage;
    private LinearLayout miniatures;
    /**
     * Left-panel photos keyed by position. They are read with get(i) for i from 0 to size-1, so
     * keys are expected to run contiguously from 0; a key outside that range returns null.
     */
    private HashMap<Integer, BrasaRexDocument> leftImages;
    private ImageButton scrollViewMiniaturesBack, scrollViewMiniaturesNext;
    private HorizontalScrollView scrollViewMiniatures;
    private LinearLayout scrollViewMiniaturesLayout;
    /**
     * Guards loadLeftLayoutContent so the left panel, title and price are filled only once per
     * attach, even though every tab with a type -1 module offers them again. onAttach resets it to
     * false.
     */
    private boolean isLeftLayoutLoaded;
    /**
     * Whether the timer actually advances images. It is loaded from and saved to the catalog
     * SharedPreferences, so the choice outlasts this fragment. While it is false the timer keeps
     * rescheduling itself and only skips the image change.
     */
    private boolean autoScrollingRunning;
    /**
     * Becomes true once a left-layout module supplies a name; after that a later module without a
     * name no longer hides the title view.
     */
    private boolean showTitle;
    private AutoScrollingLeftImages autoScrollingLeftImages;
    /**
     * Wall-clock times of the two latest ACTION_DOWN events on the main photo. When they are less
     * than 300 ms apart, the following ACTION_UP counts as a double touch and does not swipe.
     */
    private long currentTime, previousTime;
    /**
     * Raw screen X of the last ACTION_DOWN (previousX) and ACTION_UP (currentX) on the main photo;
     * their difference decides the swipe direction.
     */
    private int currentX, previousX;
    /**
     * Layout variant from the skin, read in onCreateView; setLeftImage uses it to choose which
     * ImageView shows the main photo.
     */
    private int layoutType;
    /**
     * Most recently created CMS WebView. The fragment's pause and resume are forwarded to it, and
     * it is paused whenever another content tab is clicked. Only the latest one is tracked.
     */
    private WebView mWebView;
    /**
     * Neighbours of the current product in the related list, wrapping at both ends;
     * configPreviousNextProducts sets them. They stay null when the current product is not found
     * in the list.
     */
    private ProductPrimary previousProduct;
    private ProductPrimary nextProduct;
    /**
     * Child fragment for related-products sections. It is reused through update() while still
     * added, instead of adding a second instance each time such a tab opens.
     */
    private RelatedProductsFr relatedProductsFr;
    /**
     * Toggled by showMoreProducts: it is set true as soon as the panel starts opening, and set
     * false only when the closing animation ends.
     */
    private boolean areRelatedProductsShowing;

    /**
     * Packs the product, stored with putSerializable so it must be Serializable, and the skin type
     * into the arguments bundle under the keys product_primary_intent_extra and
     * xmlProductSkinType. Arguments set this way survive fragment re-creation, unlike constructor
     * parameters.
     */
    public static ProductViewDynamicFragment newInstance(ProductPrimary productPrimary, int xmlProductSkinType) {
        ProductViewDynamicFragment fragment = new ProductViewDynamicFragment();
        Bundle args = new Bundle();
        args.putSerializable("product_primary_intent_extra", productPrimary);
        args.putInt("xmlProductSkinType", xmlProductSkinType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets per-attach state before onCreateView reads the skin: fresh tab file maps, default
     * border and photo styles, the default layout type, an empty left-image map and
     * isLeftLayoutLoaded false, so a re-attached fragment rebuilds its left panel.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabBackgroundController = new HashMap<>();
        tabIconController = new HashMap<>();
        activeGalleries = new HashMap<>();
        alignIcons = "";
        layoutStyleBorder = "normal";
        leftLayoutStyleMainPhoto = "shadow";
        leftLayoutStyleGalleryPhoto = "shadow";
        layoutType = XMLProductSkin.LAYOUT_TYPE_DEFAULT;
        leftImages = new HashMap<>();
        isLeftLayoutLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_view_dynamic_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        loadingLayout = (ViewGroup) rootView.findViewById(R.id.loadingLayout);

        alignIcons = xmlProductSkin.getiIconsAlign();
        if (!xmlProductSkin.getLayoutStyleBorder().isEmpty()) {
            layoutStyleBorder = xmlProductSkin.getLayoutStyleBorder();
        }
        if (!xmlProductSkin.getLeftLayoutStyleMainPhotoBorder().isEmpty()) {
            leftLayoutStyleMainPhoto = xmlProductSkin.getLeftLayoutStyleMainPhotoBorder();
        }
        if (!xmlProductSkin.getLeftLayoutStyleGalleryPhotoBorder().isEmpty()) {
            leftLayoutStyleGalleryPhoto = xmlProductSkin.getLeftLayoutStyleGalleryPhotoBorder();
        }
        // Used later by setLeftImage when the left panel loads.
        layoutType = xmlProductSkin.getLayoutType();

        // left image
        playPhotoButton = (ImageButton) rootView.findViewById(R.id.playPhotoButton);
        sharePhotoButton = (ImageButton) rootView.findViewById(R.id.sharePhotoButton);
        scrollViewMiniaturesBack = (ImageButton) rootView.findViewById(R.id.scrollViewMiniaturesBack);
        scrollViewMiniaturesNext = (ImageButton) rootView.findViewById(R.id.scrollViewMiniaturesNext);
        scrollViewMiniatures = (HorizontalScrollView) rootView.findViewById(R.id.scrollViewMiniatures);
        scrollViewMiniaturesLayout = (LinearLayout) rootView.findViewById(R.id.scrollViewMiniaturesLayout);

        miniatures = (LinearLayout) rootView.findViewById(R.id.miniatures);

        leftImageView = (ImageView) rootView.findViewById(R.id.imageView1);

        // Auto-scrolling is on unless it was explicitly turned off.
        SharedPreferences preferences = activity.getSharedPreferences("catalog", Context.MODE_PRIVATE);
        // The preference file name and key are the same ones that playPauseAutoScrollingEvent
        // writes, so a toggle persists to the next product view.
        autoScrollingRunning = preferences.getBoolean("catalog_product_view_auto_scroll_images", true);

        // listeners
        rootView.findViewById(R.id.handle).setOnClickListener(this);
        rootView.findViewById(R.id.handle2).setOnClickListener(this);
        playPhotoButton.setOnClickListener(this);
        sharePhotoButton.setOnClickListener(this);
        scrollViewMiniaturesBack.setOnClickListener(this);
        scrollViewMiniaturesNext.setOnClickListener(this);

        LogCp.d(LOG_TAG, "Config reference");
        // configReference changes the layout only for a bottom reference position. configPrice
        // sets price layout, gravity and styles here, before setPrice decides later whether any
        // price is shown.
        configReference(rootView);

        LogCp.d(LOG_TAG, "Config price");
        configPrice(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setProductContents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Stops the timer so it posts no image changes while the fragment is paused, and pauses the
     * current CMS WebView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (autoScrollingLeftImages != null) {
            autoScrollingLeftImages.stop();
        }

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * startWithReset restarts the full ten-second countdown instead of advancing the image at
     * once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoScrollingLeftImages != null) {
            autoScrollingLeftImages.startWithReset();
        }

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // After unbind the @BindView fields no longer refer to views of the destroyed hierarchy.
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Dispatches clicks from the views registered in onCreateView. The back arrow passes
     * orientation 1 (previous image) and the next arrow 0 (next image) to showNextImage, both
     * without fade.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.handle) {
            showMoreProducts(v);

        } else if (id == R.id.handle2) {
            showMoreProducts(v);

        } else if (id == playPhotoButton.getId()) {
            playPauseAutoScrollingEvent(v);

        } else if (id == sharePhotoButton.getId()) {
            shareLeftPhotoEvent(v);

        } else if (id == scrollViewMiniaturesBack.getId()) {
            showNextImage(1, false);

        } else if (id == scrollViewMiniaturesNext.getId()) {
            showNextImage(0, false);

        }
    }

    /**
     * Walks sections in list order. Type 3 builds the related-products side panel; every other
     * type gets a tab only when hasContent returns true for its modules. Container styles run
     * after all tabs exist because they depend on child counts, and then the initial tab is
     * opened. The modules field is left holding the last inspected section's modules until a tab
     * click replaces it.
     */
    @Override
    protected void loadSections(ViewGroup rootView) {
        for (int i = 0; i < sections.size(); i++) {
            XMLSection xmlSection = sections.get(i);
            if (xmlSection.getSectionType() == 3) {
                LogCp.d(LOG_TAG, "Related products section");
                loadMoreProductsSection(rootView);
            } else {
                LogCp.d(LOG_TAG, "Tab section");
                modules = getSectionModules(xmlSection.getIdSection());
                if (hasContent(xmlSection, modules)) {
                    loadTabSection(rootView, xmlSection);
                }
            }
        }

        setTabContainersStyle(rootView);
        showInitialSection(rootView);
    }

    /**
     * Checks the containers in the order top, right, bottom-right, then
     * contenidorPestanyesEsquerra, and opens a tab in the first non-empty one: its first tab with
     * left-layout content, or its first tab otherwise. If all four are empty, no tab is opened.
     */
    private void showInitialSection(View rootView) {
        LinearLayout tabContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyes);
        if (tabContainer.getChildCount() > 0) {
            LogCp.d(LOG_TAG, "Initial section is TOP");
            int i = findFirstSectionWithLeftContent(tabContainer);
            // performClick runs sectionClicked; the synthetic ACTION_UP then reaches the tab's
            // touch listener, if it has one, to give it the selected hover look.
            tabContainer.getChildAt(i).performClick();
            forceTouchEvent(tabContainer.getChildAt(i));
        } else {
            tabContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesDreta);
            if (tabContainer.getChildCount() > 0) {
                LogCp.d(LOG_TAG, "Initial section is RIGHT");
                int i = findFirstSectionWithLeftContent(tabContainer);
                tabContainer.getChildAt(i).performClick();
                forceTouchEvent(tabContainer.getChildAt(i));
            } else {
                tabContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesAbaixDreta);
                if (tabContainer.getChildCount() > 0) {
                    LogCp.d(LOG_TAG, "Initial section is BOTTOM RIGHT");
                    int i = findFirstSectionWithLeftContent(tabContainer);
                    tabContainer.getChildAt(i).performClick();
                    forceTouchEvent(tabContainer.getChildAt(i));
                } else {
                    tabContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesEsquerra);
                    if (tabContainer.getChildCount() > 0) {
                        LogCp.d(LOG_TAG, "Initial section is BOTTOM LEFT");
                        int i = findFirstSectionWithLeftContent(tabContainer);
                        tabContainer.getChildAt(i).performClick();
                        forceTouchEvent(tabContainer.getChildAt(i));
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first child whose Integer tag matches a section with left-layout
     * content; children without an Integer tag are skipped. Example: for tabs A, B, C where only
     * C's section has left content the result is 2, and with none it is 0.
     */
    private int findFirstSectionWithLeftContent(LinearLayout tabContainer) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabContainer.getChildAt(i).getTag() != null && tabContainer.getChildAt(i).getTag() instanceof Integer) {
                Integer tag = (Integer) tabContainer.getChildAt(i).getTag();
                for (XMLSection xmlSection : sections) {
                    if (xmlSection.getIdSection() == tag && xmlSection.hasLeftLayoutContent()) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Linear search of sections by id. When nothing matches it returns a new default XMLSection,
     * never null.
     */
    private XMLSection getSection(int idSection) {
        for (XMLSection xmlSection : sections) {
            if (xmlSection.getIdSection() == idSection) {
                return xmlSection;
            }
        }

        return new XMLSection();
    }

    /**
     * Applies the rules for all four tab containers. It must run after every tab has been added,
     * since several rules depend on how many tabs each container holds.
     */
    protected void setTabContainersStyle(View rootView) {
        setTabsTopContainerStyle(rootView);
        setTabsRightContainerStyle(rootView);
        setTabsBottomRightContainerStyle(rootView);
        setTabsBottomLeftContainerStyle(rootView);
    }

    /**
     * Each top tab gets wrap-content width when the alignment is start (any case); otherwise it
     * gets width 0 with weight 1, so tabs share the row equally, for example three tabs each
     * taking a third. Tabs after the first get a 10 px left gap when the skin enables the margin.
     */
    private void setTabsTopContainerStyle(View rootView) {
        LinearLayout tabsTopContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyes);

        for (int i = 0; i < tabsTopContainer.getChildCount(); i++) {
            LinearLayout.LayoutParams params;
            if (xmlProductSkin.getTabsTopAlignment().equalsIgnoreCase("start")) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }
            if (i != 0) {
                if (xmlProductSkin.isTabsTopMargin()) {
                    params.setMargins(10, 0, 0, 0);
                }
            }
            tabsTopContainer.getChildAt(i).setLayoutParams(params);
        }

        int tabsTopMarginRight = 0;
        if (xmlProductSkin.isTabsTopMarginRight()) {
            tabsTopMarginRight = getResources().getDimensionPixelSize(R.dimen.right_layout_margin_right);
        }
        int tabsTopMarginTop = 0;
        if (xmlProductSkin.isTabsTopMarginTop()) {
            tabsTopMarginTop = getResources().getDimensionPixelSize(R.dimen.right_layout_margin_top);
        }
        LinearLayout topTabsLayout = (LinearLayout) rootView.findViewById(R.id.topTabs);
        // The top row's right and top margins come from dimension resources only when the matching
        // skin flags are set, otherwise they are 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topTabsLayout.getLayoutParams();
        params.setMargins(0, tabsTopMarginTop, tabsTopMarginRight, 0);


        // Both colours must be set for either to apply. The casts require the container background
        // to be a StateListDrawable whose first child is a LayerDrawable with
        // separatorBottomDrawable and gradientDrawable layers; any other drawable shape throws
        // ClassCastException.
        if (!xmlProductSkin.getTabsTopBgColor().isEmpty() && !xmlProductSkin.getTabsTopSeparatorEndColor().isEmpty()) {
            StateListDrawable stateListDrawable = (StateListDrawable) tabsTopContainer.getBackground();
            DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            LayerDrawable layer = (LayerDrawable) state.getChildren()[0];

            GradientDrawable shape1 = (GradientDrawable) layer.findDrawableByLayerId(R.id.separatorBottomDrawable);
            shape1.setColor(activity.rgbaToColor(xmlProductSkin.getTabsTopSeparatorEndColor()));

            GradientDrawable shape2 = (GradientDrawable) layer.findDrawableByLayerId(R.id.gradientDrawable);
            shape2.setColor(activity.rgbaToColor(xmlProductSkin.getTabsTopBgColor()));

            tabsTopContainer.setBackground(stateListDrawable);
        }
    }

    /**
     * Only when right tabs exist is the right column's right margin set, from the dimension
     * resource if the skin asks for it, otherwise 0.
     */
    private void setTabsRightContainerStyle(View rootView) {
        LinearLayout tabsRightContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesDreta);

        if (tabsRightContainer.getChildCount() > 0) {
            int tabsRightMarginRight = 0;
            if (xmlProductSkin.isTabsRightMarginRight()) {
                tabsRightMarginRight = getResources().getDimensionPixelSize(R.dimen.right_layout_margin_right);
            }
            LinearLayout tabSRightLayout = (LinearLayout) rootView.findViewById(R.id.rightTabs);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabSRightLayout.getLayoutParams();
            params.setMargins(0, 0, tabsRightMarginRight, 0);
        }
    }

    /**
     * Child sizing applies only with two or more tabs; a single tab keeps the params from
     * inflation. Alignment end gives wrap-content tabs and anything else equal-weight tabs. The
     * optional margin puts 10 px on the left of every tab, the first included.
     */
    private void setTabsBottomRightContainerStyle(View rootView) {
        LinearLayout tabsBottomRightContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesAbaixDreta);

        if (tabsBottomRightContainer.getChildCount() > 1) {
            for (int i = 0; i < tabsBottomRightContainer.getChildCount(); i++) {
                LinearLayout.LayoutParams params;
                if (xmlProductSkin.getTabsBottomRightAlignment().equalsIgnoreCase("end")) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                }
                if (xmlProductSkin.isTabsBottomRightMargin()) {
                    params.setMargins(10, 0, 0, 0);
                }

                tabsBottomRightContainer.getChildAt(i).setLayoutParams(params);
            }
            // With no right tabs, the LEFT_OF rule of the bottom row is cleared (anchor 0), so the
            // row is no longer positioned to the left of another view.
            LinearLayout tabsRightContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesDreta);
            if (tabsRightContainer.getChildCount() == 0) {
                View bottomTabsLayout = rootView.findViewById(R.id.bottomTabs);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTabsLayout.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, 0);
            }
        }
        int tabsBottomRightMarginRight = 0;
        if (xmlProductSkin.isTabsBottomRightMarginRight()) {
            tabsBottomRightMarginRight = getResources().getDimensionPixelSize(R.dimen.right_layout_margin_right);
        }
        // The container's own right margin is applied whatever its tab count.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsBottomRightContainer.getLayoutParams();
        params.setMargins(0, 0, tabsBottomRightMarginRight, 0);

        // The divider keeps its layout colour unless the skin gives a middle separator colour.
        if (!xmlProductSkin.getTabsBottomRightSeparatorMiddleColor().isEmpty()) {
            View bottomTabsDivider = (View) rootView.findViewById(R.id.bottomTabsMiddleDivider);
            bottomTabsDivider.setBackgroundColor(activity.rgbaToColor(xmlProductSkin.getTabsBottomRightSeparatorMiddleColor()));
        }
    }

    /**
     * Mirrors the bottom-right sizing: alignment start gives wrap-content tabs, anything else
     * equal weights. The optional 10 px gap sits on the right of each tab, and sizing is again
     * skipped for fewer than two tabs.
     */
    private void setTabsBottomLeftContainerStyle(View rootView) {
        LinearLayout tabsBottomLeftContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesEsquerra);

        if (tabsBottomLeftContainer.getChildCount() > 1) {
            for (int i = 0; i < tabsBottomLeftContainer.getChildCount(); i++) {
                LinearLayout.LayoutParams params;
                if (xmlProductSkin.getTabsBottomLeftAlignment().equalsIgnoreCase("start")) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                }
                if (xmlProductSkin.isTabsBottomLeftMargin()) {
                    params.setMargins(0, 0, 10, 0);
                }

                tabsBottomLeftContainer.getChildAt(i).setLayoutParams(params);
            }
        }

        if (!xmlProductSkin.getTabsBottomRightSeparatorMiddleColor().isEmpty()) {
            View bottomTabsDivider = (View) rootView.findViewById(R.id.bottomTabsMiddleDivider);
            bottomTabsDivider.setBackgroundColor(activity.rgbaToColor(xmlProductSkin.getTabsBottomRightSeparatorMiddleColor()));
        }
    }

    /**
     * Inflates one tab for the section into the container named by its align value (top, left,
     * bottom or right) and tags it with the section id, which later links the view back to its
     * files and modules. Any other align value is logged and the section gets no tab. Right tabs
     * get fixed dimensions and make the right column visible.
     */
    private void loadTabSection(final View rootView, final XMLSection xmlSection) {
        RelativeLayout tabContent = null;

        LinearLayout tabsTopContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyes);
        LinearLayout tabsLeftContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesEsquerra);
        LinearLayout tabsBottomRightContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesAbaixDreta);
        LinearLayout tabsRightContainer = (LinearLayout) rootView.findViewById(R.id.contenidorPestanyesDreta);

        if (xmlSection.getAlign().equals("top")) {
            LogCp.d(LOG_TAG, "Top Section");
            // Inflating against the target container with attachToRoot false gives the tab layout
            // params of that container's type without adding it yet; it is added below, once title
            // and tag are set.
            tabContent = (RelativeLayout) inflater.inflate(R.layout.pestanya_per_inflar, tabsTopContainer, false);

        } else if (xmlSection.getAlign().equals("left")) {
            LogCp.d(LOG_TAG, "Left Section");
            tabContent = (RelativeLayout) inflater.inflate(R.layout.pestanya_per_inflar, tabsLeftContainer, false);
        } else if (xmlSection.getAlign().equals("bottom")) {
            LogCp.d(LOG_TAG, "Bottom Section");
            tabContent = (RelativeLayout) inflater.inflate(R.layout.pestanya_per_inflar, tabsBottomRightContainer, false);
        } else if (xmlSection.getAlign().equals("right")) {
            LogCp.d(LOG_TAG, "Right Section");
            tabContent = (RelativeLayout) inflater.inflate(R.layout.pestanya_per_inflar, tabsRightContainer, false);
            settingTabDimensionRight(tabContent);
            rootView.findViewById(R.id.rightTabs).setVisibility(View.VISIBLE);
        }

        if (tabContent == null) {
            LogCp.e(LOG_TAG, "Invalid Tab alignment: " + xmlSection.getAlign() + " for section " + xmlSection.getName());
            return;
        }
        TextView tabTitle = (TextView) tabContent.findViewById(R.id.titlePestanya);
        LogCp.d(LOG_TAG, "Setting tab title and id: " + xmlSection.getName() + ", " + xmlSection.getIdSection());
        tabTitle.setText(xmlSection.getName());
        // This Integer tag is what sectionClicked, sectionTouched, clearAllTabs and
        // findFirstSectionWithLeftContent read back, and sectionClicked casts it to int, so it
        // must stay an Integer.
        tabContent.setTag(xmlSection.getIdSection());

        if (xmlSection.getAlign().equals("top")) {
            tabsTopContainer.addView(tabContent);

        } else if (xmlSection.getAlign().equals("left")) {
            tabsLeftContainer.addView(tabContent);
            // Left and bottom containers take the fixed bottom-container height once they hold a
            // tab.
            tabsLeftContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tab_bottom_container_height);

        } else if (xmlSection.getAlign().equals("bottom")) {
            tabsBottomRightContainer.addView(tabContent);
            tabsBottomRightContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tab_bottom_container_height);

        } else if (xmlSection.getAlign().equals("right")) {
            tabsRightContainer.addView(tabContent);
        }

        // Stores the section's background and icon files in the controller maps that the touch
        // listener below relies on, and sizes the tab to its background image.
        setSectionStyle(xmlSection, tabContent);

        // Section types 5, 4, 8 and 15 get no touch highlight
        if (xmlSection.getSectionType() != 5 &&
                xmlSection.getSectionType() != 4 &&
                xmlSection.getSectionType() != 8 &&
                xmlSection.getSectionType() != 15) {


            // sectionTouched returns false in every case, so the touch is not consumed and the
            // click listener still fires on release.
            tabContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return sectionTouched(rootView, v, motionEvent);
                }
            });
        }

        tabContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sectionClicked(xmlSection, rootView, v);

            }
        });
    }

    /**
     * Runs before the tab is added, changing in place the params created by inflation: width,
     * height and a bottom gap come from dimension resources, and the title wraps its height. The
     * (int) casts truncate, so a 52.5 px dimension becomes 52.
     */
    private void settingTabDimensionRight(RelativeLayout tabContent) {
        tabContent.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tab_right_container_width);
        tabContent.getLayoutParams().height = (int) getResources().getDimension(R.dimen.tab_right_container_height);

        RelativeLayout tabRightLayout = (RelativeLayout) tabContent.findViewById(R.id.pestanyaPerInflar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabRightLayout.getLayoutParams();
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.tab_right_bottom_margin));
        tabRightLayout.setLayoutParams(params);

        TextView tabRightTitle = (TextView) tabRightLayout.findViewById(R.id.titlePestanya);
        ViewGroup.LayoutParams layoutParams = tabRightTitle.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Action tabs return without touching the content area: types 5 and 8 open the product info
     * popup (passing true for type 5), 15 opens the share popup, 4 sends the product parsed from
     * module 0, and 13 calls the JavaScript in module 1's URL. Every other type loads the tab's
     * content, fading the old content out first except on the first selection. An empty module map
     * stops everything except types 5 and 8.
     */
    private void sectionClicked(final XMLSection xmlSection, final View rootView, final View clickedTab) {
        if (xmlSection.getSectionType() == 5 ||
                xmlSection.getSectionType() == 8) {
            LogCp.d(LOG_TAG, "Showing product info popup for carrito...");
            showProductInfo(productPrimary.getProductPrimaryId(),
                    (xmlSection.getSectionType() == 5));

        } else {
            // The previous CMS page is paused before its content may be replaced.
            if (mWebView != null) {
                mWebView.onPause();
            }
            int sectionId = (int) clickedTab.getTag();
            // Writing the modules field is how the module map reaches loadSectionContent, which
            // reads the field directly.
            modules = getSectionModules(sectionId);

            if (modules.isEmpty()) {
                LogCp.e(LOG_TAG, "Section with ID " + sectionId + " contains no modules (is empty)");
                return;
            }

            if (xmlSection.getSectionType() == 15) {
                LogCp.d(LOG_TAG, "Showing SharePopup");
                ProductPrimary productPrimary = CatalogParser.parseProductPrimaryFromXmlModule(modules.get(0));
                listener.showSharePopup(productPrimary);
                return;
            }

            if (xmlSection.getSectionType() == 4) {
                CatalogParser.parseProductPrimaryFromXmlModule(modules.get(0)).send(activity);
                return;
            }

            if (xmlSection.getSectionType() == 13) {
                LogCp.d(LOG_TAG, "Changing product!");
                listener.callJSFunction(modules.get(1).getUrl());
                return;
            }

            if (tabSelected == null) {
                LogCp.d(LOG_TAG, "First tab selected, play no animation!");
                // First tab selected
                tabSelected = clickedTab;
                // No animation
                loadSectionContent(xmlSection, rootView, tabSelected);
            } else {
                LogCp.d(LOG_TAG, "Tab selected, play animation!");
                // Another tab selected, do animation
                tabSelected = clickedTab;
                tabSelectionAnimation = true;
                // loadCmsModule hands a javascript: URL to callJSFunction instead of showing a
                // page, so no fade is played for such a tab.
                if (modules.get(1) != null && modules.get(1).getUrl() != null && modules.get(1).getUrl().startsWith("javascript:")) {
                    tabSelectionAnimation = false;
                }

                if (tabSelectionAnimation) {
                    Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                            R.anim.fadeout
                    );
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Content is swapped only after the fade-out has finished;
                            // loadSectionContent then plays the matching fade-in.
                            loadSectionContent(xmlSection, rootView, tabSelected);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    variableContentContainer.startAnimation(animation);

                } else {
                    loadSectionContent(xmlSection, rootView, tabSelected);
                }
            }
        }
    }

    /**
     * Clears the content area and its gallery and documents fragments, then fills it by section
     * type: 11 shows module 1's icons or a no-content text, 9 shows the related-products fragment
     * in its own container, and any other type adds a view or child fragment per module in key
     * order. A map with only one module gets the no-content text, but that module is still
     * processed, so a lone left-layout module still fills the left panel.
     */
    private void loadSectionContent(XMLSection xmlSection, View rootView, View tabSelected) {
        cleanVariableContent();

        if (xmlSection.getSectionType() == 11) {
            if (hasContentSectionIcons(modules)) {
                loadIconsModule(variableContent, modules.get(1));
            } else {
                LogCp.w(LOG_TAG, "No icons for this product");
                loadNoContentsModule(variableContent);
            }
        } else if (xmlSection.getSectionType() == 9) {
            loadRelatedProductsSection(relatedProductsContainer, variableContent, xmlSection);
        } else {
            if (modules.size() == 1) {
                LogCp.w(LOG_TAG, "No content for the selected section");
                loadNoContentsModule(variableContent);
            }
            galleryVideoUrls = new HashMap<>();
            // Modules are read with get(i) for i from 0 to size-1, so their keys are expected to
            // be contiguous from 0.
            for (int i = 0; i < modules.size(); i++) {
                XMLModule xmlModule = modules.get(i);
                switch (xmlModule.getType()) {
                    case -1:
                        LogCp.d(LOG_TAG, "Module type: Left Layout content");
                        // The left panel is filled only once per attach; later tabs carrying a
                        // type -1 module leave it as it is.
                        if (!isLeftLayoutLoaded) {
                            loadLeftLayoutContent(rootView, xmlModule);
                        }
                        break;
                    case 3:
                        LogCp.d(LOG_TAG, "Module type: Documents");
                        loadDocumentsModule(variableContent, xmlModule);
                        break;
                    case 1:
                        LogCp.d(LOG_TAG, "Module type: CMS");
                        loadCmsModule(variableContent, xmlModule, false);
                        break;
                    case 2:
                        LogCp.d(LOG_TAG, "Module type: Gallery");
                        loadGalleryModule(variableContent, xmlModule);
                        break;
                    case 4:
                        LogCp.d(LOG_TAG, "Module type: VCARD");
                        loadVcardModule(variableContent, xmlModule);
                        break;
                    default:
                        LogCp.e(LOG_TAG, "Unknown Module type!");
                }
            }
        }

        // Pairs with the fade-out started in sectionClicked, so the new content fades in.
        if (tabSelectionAnimation) {
            // Play animation fadein
            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                    R.anim.fadein
            );
            variableContentContainer.startAnimation(animation);
        }
    }

    /**
     * Chooses one of three price displays from activity flags: unit price only, full price plus
     * unit price, or plain price. In each, the values on productPrimary take precedence over the
     * module's XML strings, and the whole price layout is hidden when neither source has a value.
     */
    private void setPrice(View rootView, XMLModule xmlModule) {
        ViewGroup priceLayout = (ViewGroup) rootView.findViewById(R.id.priceLayout);
        TextView priceTextView = (TextView) rootView.findViewById(R.id.priceTextView);
        TextView priceTextViewUnits = (TextView) rootView.findViewById(R.id.unitsTextView);

        if (activity.isUnitsPriceView()) {
            setPriceUnits(priceLayout, priceTextView, priceTextViewUnits, xmlModule.getUnitPrice(), xmlModule.getUnitsName());
        } else if (activity.isUnitsPriceViewAll()) {
            setPriceUnitsAll(priceLayout, priceTextView, priceTextViewUnits, xmlModule.getPrice(), xmlModule.getUnitPrice(), xmlModule.getUnitsName());
        } else {
            priceTextViewUnits.setVisibility(View.GONE);
            setPriceNormal(priceLayout, priceTextView, xmlModule.getPrice());
        }
    }

    /**
     * A non-zero units price on productPrimary wins and is shown with its currency symbols and
     * units name. Otherwise a non-empty XML unit price is shown without symbols, for example
     * unitPrice "3,20" and unitsName "kg" give "3,20/kg". The separate units line stays hidden in
     * this mode.
     */
    private void setPriceUnits(ViewGroup priceLayout, TextView priceTextView, TextView priceTextViewUnits, String unitPrice, String unitsName) {
        if (productPrimary.getUnitsPrice() != 0) {
            //Price of a product, comes from js, fields unitName, unitPrice
            priceLayout.setVisibility(View.VISIBLE);
            priceTextView.setText(productPrimary.getSymbolLeft() +
                    AppUtils.toStringPrice(activity, productPrimary.getUnitsPrice()) +
                    productPrimary.getSymbolRight() + "/" + productPrimary.getUnitsName());
            priceTextViewUnits.setVisibility(View.GONE);
        } else {
            if (!unitPrice.isEmpty()) {
                //Price of a product, comes from xml, fields unit price, units name
                priceLayout.setVisibility(View.VISIBLE);
                priceTextView.setText(unitPrice + "/" + unitsName);
                priceTextViewUnits.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both values must come from one source: productPrimary needs a non-empty price and a non-zero
     * units price, otherwise the XML price and unit price must both be non-empty. The main line
     * shows the price and the units line the unit price per unit name. If either value is absent
     * from both sources, the layout is hidden even when the other exists.
     */
    private void setPriceUnitsAll(ViewGroup priceLayout, TextView priceTextView, TextView priceTextViewUnits, String price, String unitPrice, String unitsName) {
        if (!productPrimary.getPrice().isEmpty() && productPrimary.getUnitsPrice() != 0) {
            //Price of a product, comes from js, fields unitName, unitPrice 		    and field labeled as Price
            priceLayout.setVisibility(View.VISIBLE);
            priceTextView.setText(productPrimary.getSymbolLeft() +
                    productPrimary.getPrice() + productPrimary.getSymbolRight());
            priceTextViewUnits.setText(productPrimary.getSymbolLeft() +
                    AppUtils.toStringPrice(activity, productPrimary.getUnitsPrice()) +
                    productPrimary.getSymbolRight() + "/" + productPrimary.getUnitsName());
            priceTextViewUnits.setVisibility(View.VISIBLE);
        } else {
            if (!unitPrice.isEmpty() && !price.isEmpty()) {
                //Price of a product, comes from xml, fields unit price, units name and price
                priceLayout.setVisibility(View.VISIBLE);
                priceTextView.setText(price);
                priceTextViewUnits.setText(unitPrice + "/" + unitsName);
                priceTextViewUnits.setVisibility(View.VISIBLE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * productPrimary's price, wrapped in its currency symbols, takes precedence; the module's XML
     * price is shown verbatim only when that price is empty.
     */
    private void setPriceNormal(ViewGroup priceLayout, TextView priceTextView, String price) {
        if (!productPrimary.getPrice().isEmpty()) {
            setPriceNormalFromJs(priceLayout, priceTextView);
        } else {
            if (!price.isEmpty()) {
                setPriceNormalFromXml(priceLayout, priceTextView, price);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setPriceNormalFromJs(ViewGroup priceLayout, TextView priceTextView) {
        priceLayout.setVisibility(View.VISIBLE);
        priceTextView.setText(productPrimary.getSymbolLeft() +
                productPrimary.getPrice() + productPrimary.getSymbolRight());
    }

    private void setPriceNormalFromXml(ViewGroup priceLayout, TextView priceTextView, String price) {
        priceLayout.setVisibility(View.VISIBLE);
        priceTextView.setText(price);
    }

    /**
     * A null module name keeps the title's current text and hides the title only if no earlier
     * module set one. The reference view is made visible even when the reference is null, and then
     * keeps its current text.
     */
    protected void setTopRightInfo(View rootView, XMLModule xmlModule) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        if (xmlModule.getName() != null) {
            titleTextView.setText(xmlModule.getName());
            showTitle = true;
        } else {
            if (!showTitle) {
                titleTextView.setVisibility(View.GONE);
            }
        }

        rootView.findViewById(R.id.topReferencia).setVisibility(View.VISIBLE);
        if (xmlModule.getReference() != null) {
            ((TextView) rootView.findViewById(R.id.topReferencia)).setText(xmlModule.getReference());
        }
    }

    /**
     * Adds a centred, full-size text with the no-content string, styled with the skin's default
     * text settings.
     */
    private void loadNoContentsModule(LinearLayout vContent) {
        TextView noContentText = new TextView(activity);
        noContentText.setText(getString(R.string.no_content_section));
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noContentText.setLayoutParams(params);
        noContentText.setGravity(Gravity.CENTER);

        setNoContentsStyle(noContentText);
        vContent.addView(noContentText);
    }

    /**
     * A javascript: URL is passed to listener.callJSFunction and nothing is added. Otherwise the
     * WebView returned by MyWebView._clientSettings, given a fresh WebView and the activity's
     * progress dialog, shows either the asset page named by the URL or the module's inline HTML.
     * It then becomes mWebView, so lifecycle pause and resume reach it.
     */
    private void loadCmsModule(LinearLayout vContent, XMLModule xmlModule, boolean showCmsName) {
        if (xmlModule.getUrl() != null && xmlModule.getUrl().startsWith("javascript:")) {
            listener.callJSFunction(xmlModule.getUrl());
            return;
        }

        // Optional heading above the page in the fixed colour 0xFF069DB2, at 15 sp with an 8 px
        // left margin.
        if (showCmsName) {
            TextView cmsNameTextView = new TextView(activity);
            cmsNameTextView.setText(xmlModule.getName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(8, 0, 0, 0);
            cmsNameTextView.setTextColor(0xFF069DB2);
            cmsNameTextView.setTextSize(15);
            cmsNameTextView.setLayoutParams(layoutParams);
            vContent.addView(cmsNameTextView);
        }

        WebView webView = new WebView(activity);
        WebView myWebView = new MyWebView(activity)
                ._clientSettings(
                        webView,
                        activity.getProgressDialog()
                );

        if (xmlModule.getUrl() != null && !xmlModule.getUrl().isEmpty()) {
            // CMS page bundled in the app assets
            myWebView.loadUrl("file:///android_asset/" + xmlModule.getUrl());
        } else {
            myWebView.loadDataWithBaseURL(
                    "",
                    xmlModule.getContent().replace("#pathmedia#", "file://" + activity.getFilesPath() + pathToCode),
                    "text/html",
                    "utf-8",
                    ""
            );
        }

        mWebView = myWebView;
        // The transparent background lets the content container's skin colour show through. The
        // content description cms_id_<module id> marks the page, and a hidden module's view is
        // still added but set to gone.
        myWebView.setBackgroundColor(0x00000000);
        myWebView.setContentDescription("cms_id_" + xmlModule.getIdModule());
        if (xmlModule.isHidden()) {
            myWebView.setVisibility(View.GONE);
        }

        vContent.addView(myWebView);
        vContent.invalidate();
    }

    /**
     * Skips hidden or empty galleries. Otherwise it copies the images into a list in key order 0
     * to size-1 and adds a GalleryFragment, tagged with its class name, as a child of this
     * fragment inside the content area. cleanVariableContent removes it again on the next tab
     * change.
     */
    private void loadGalleryModule(LinearLayout vContent, XMLModule xmlModule) {
        if (xmlModule.isHidden() || xmlModule.getGalleryImages().isEmpty()) {
            LogCp.d(LOG_TAG, "Gallery Module is hidden or empty! do nothing");
            return;
        }
        HashMap<Integer, BrasaRexDocument> galleryImages = xmlModule.getGalleryImages();
        ArrayList<BrasaRexDocument> brasaRexDocumentArrayList = new ArrayList<>();
        for (int i = 0; i < galleryImages.size(); i++) {
            brasaRexDocumentArrayList.add(galleryImages.get(i));
        }

        GalleryFragment fragment = GalleryFragment.newInstance(this.xmlSkin, brasaRexDocumentArrayList, xmlModule, xmlProductSkin);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(vContent.getId(), fragment, fragment.getClass().toString());
        fragmentTransaction.commit();
    }

    @Override
    public void showGallery(List<String> paths, String pathCurrentImage, String stylePhotoGallery) {
        // Forwards GalleryFragment's request to the host listener, which opens the photo gallery
        // activity.
        listener.startPhotoGalleryActivity(paths, pathCurrentImage, stylePhotoGallery);
    }

    @Override
    public boolean isFieldHidden(String moduleName, String fieldName, boolean defaultValue) {
        return listener.isFieldHidden(moduleName, fieldName, defaultValue);
    }

    /**
     * Collects the non-null paths in key order and opens the gallery at the first left image, not
     * the one currently shown, using the main-photo border style. Paths are passed as stored,
     * without the files-path prefix added when loading them into views. Nothing opens when there
     * are no left images.
     */
    protected void showLeftImagesGallery() {
        ArrayList<String> simpleImagesUrls = new ArrayList<>();
        for (int i = 0; i < leftImages.size(); i++) {
            if (leftImages.get(i).getPath() != null) {
                simpleImagesUrls.add(leftImages.get(i).getPath());
            }
        }

        if (!leftImages.isEmpty()) {
            listener.startPhotoGalleryActivity(simpleImagesUrls, leftImages.get(0).getPath(), leftLayoutStyleMainPhoto);
        }
    }

    /**
     * Skips hidden or empty document modules; otherwise it adds a DocumentsFragment as an untagged
     * child in the content area, which cleanVariableContent removes on the next tab change.
     */
    private void loadDocumentsModule(LinearLayout vContent, XMLModule xmlModule) {
        if (xmlModule.isHidden() || xmlModule.getDocuments().isEmpty()) {
            LogCp.d(LOG_TAG, "Documents Module is hidden or empty! do nothing");
            return;
        }

        DocumentsFragment documentsFragment = DocumentsFragment.newInstance(xmlProductSkin, activity.getCode(), xmlModule);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(vContent.getId(), documentsFragment);
        fragmentTransaction.commit();
    }

    private void loadVcardModule(LinearLayout vContent, XMLModule xmlModule) {
    }

    /**
     * Inflated with a null parent, so the root's layout_ attributes are ignored and vContent gives
     * it default params on addView. The header appears only when the module has a list name, and
     * the list adapter receives the module's icons, the skin and pathToCode.
     */
    private void loadIconsModule(LinearLayout vContent, XMLModule xmlModule) {
        LogCp.d(LOG_TAG, "Loading Icons module...");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.product_view_icons_layout, null);
        ViewGroup iconsHeader = (ViewGroup) rootView.findViewById(R.id.iconsHeader);
        if (!xmlModule.getIconsListName().isEmpty()) {
            iconsHeader.setVisibility(View.VISIBLE);
            TextView iconsListName = (TextView) iconsHeader.findViewById(R.id.iconsListName);
            iconsListName.setText(xmlModule.getIconsListName());
        } else {
            iconsHeader.setVisibility(View.GONE);
        }
        ListView listView = (ListView) rootView.findViewById(R.id.iconsListView);
        listView.setAdapter(new ProductViewIconsAdapter(activity, xmlModule.getIconesProducte(), xmlProductSkin, pathToCode));

        vContent.addView(rootView);
        vContent.invalidate();
    }

    /**
     * Reuses the existing RelatedProductsFr through update while it is still added; otherwise it
     * creates one for this product and section inside relatedProductsContainer. The related
     * container then replaces the scrolling content area until the next cleanVariableContent swaps
     * them back.
     */
    private void loadRelatedProductsSection(View relatedProductsContainer, LinearLayout vContent, XMLSection xmlSection) {
        LogCp.d(LOG_TAG, "Loading Related Products section: " + xmlSection.getIdSection());

        if (relatedProductsFr != null && relatedProductsFr.isAdded()) {
            relatedProductsFr.update(xmlSection);
        } else {
            relatedProductsFr = RelatedProductsFr.newInstance(xmlSkin, xmlProductSkin, productPrimary.getProductPrimaryId(), xmlSection);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(relatedProductsContainer.getId(), relatedProductsFr)
                    .commit();
        }

        relatedProductsContainer.setVisibility(View.VISIBLE);
        variableContentScrollView.setVisibility(View.GONE);
    }

    @Override
    public List<RelationType> getRelationTypes() {
        // Returns null, not an empty list, so callers must handle null.
        return null;
    }

    /**
     * Empties the content area and removes every GalleryFragment or DocumentsFragment child in a
     * single transaction. Transactions run in commit order, so this removal happens before any
     * fragment added for the new section. RelatedProductsFr is kept attached and only its
     * container is hidden, which lets loadRelatedProductsSection reuse it.
     */
    private void cleanVariableContent() {
        variableContent.removeAllViews();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof GalleryFragment || fragment instanceof DocumentsFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();

        variableContentScrollView.setVisibility(View.VISIBLE);
        relatedProductsContainer.setVisibility(View.GONE);
    }


    /**
     * Miniatures Gallery
     */

    private void loadLeftLayoutContent(View rootView, XMLModule xmlModule) {
        // Fills the left panel from a type -1 module: title, reference and price, the main photo,
        // product icons in the container chosen by alignIcons, one miniature per left image, swipe
        // and tap handling on the main photo, then the auto-scroll timer and share button. The
        // flag is set first so later sections skip this method.
        isLeftLayoutLoaded = true;
        setTopRightInfo(rootView, xmlModule);

        setPrice(rootView, xmlModule);

        leftImages = xmlModule.getImatgesEsquerraProduct();
        HashMap<Integer, BrasaRexDocument> iconsHashMap = xmlModule.getIconesProducte();

        // The left image map is replaced by the module's, and the shown index starts again at the
        // first photo.
        currentLeftImage = 0;
        leftImageView = setLeftImage(rootView);
        // With no images, a placeholder file under media/img in the catalog folder is loaded,
        // falling back to the no_photo drawable, and the miniature strip is hidden. A single image
        // also hides the strip because there is nothing to switch to.
        if (leftImages.isEmpty()) {
            LogCp.w(LOG_TAG, "No left images available");
            GlideApp.with(this).load(activity.getFilesPath() + pathToCode + "media" + File.separator + "img" + File.separator + "b_nophoto.jpg")
                    .error(R.drawable.no_photo)
                    .into(leftImageView);
            scrollViewMiniaturesLayout.setVisibility(View.GONE);
        }

        if (leftImages.size() == 1) {
            scrollViewMiniaturesLayout.setVisibility(View.GONE);
        }

        // The bottom container is the default. alignIcons values left, top and right pick another
        // container, and any other value falls back to the bottom one. All four containers are
        // emptied before filling, so icons from an earlier fill do not remain.
        LinearLayout containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIcones);
        if (!alignIcons.equals("")) {
            if (alignIcons.equals("left")) {
                containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIconesLeft);
            } else if (alignIcons.equals("bottom")) {
                containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIcones);
            } else if (alignIcons.equals("top")) {
                containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIconesTop);
            } else if (alignIcons.equals("right")) {
                containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIconesRight);
            } else {
                // default
                containerIcones = (LinearLayout) rootView.findViewById(R.id.containerIcones);
            }
        }

        ((LinearLayout) rootView.findViewById(R.id.containerIconesLeft)).removeAllViews();

        ((LinearLayout) rootView.findViewById(R.id.containerIcones)).removeAllViews();

        ((LinearLayout) rootView.findViewById(R.id.containerIconesTop)).removeAllViews();

        ((LinearLayout) rootView.findViewById(R.id.containerIconesRight)).removeAllViews();

        // Icons are read with get(i) for i from 0 to size-1. Each gets a fixed-size image from
        // dimension resources. A non-empty name becomes the caption, the content description and a
        // click that opens showIconDialog. The caption is added only when the skin's icon show
        // value is exactly "true". An exception for one icon is printed and that icon is skipped,
        // since it is added to its container last.
        for (int i = 0; i < iconsHashMap.size(); i++) {
            LinearLayout iconContainer = new LinearLayout(activity);
            iconContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconContainer.setLayoutParams(layoutParams);

            try {
                ImageView imageView = new ImageView(activity);
                imageView.setPadding(0, 0, 3, 3);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                int imageWidth = getResources().getDimensionPixelSize(R.dimen.icon_width);

                int imageHeight = getResources().getDimensionPixelSize(R.dimen.icon_height);

                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        imageWidth, imageHeight
                ));

                final String iconPath = activity.getFilesPath() + pathToCode + iconsHashMap.get(i).getPath();

                GlideApp.with(this).load(iconPath)
                        .error(R.drawable.no_photo)
                        .into(imageView);

                TextView textView = new TextView(activity);
                setTextIconStyle(textView);
                if (!iconsHashMap.get(i).getName().isEmpty()) {
                    String iconName = iconsHashMap.get(i).getName();
                    textView.setText(iconName);
                    imageView.setContentDescription(iconName);
                    imageView.setOnClickListener(view -> showIconDialog(iconName, iconPath));
                }

                iconContainer.addView(imageView);

                if (!xmlProductSkin.getIconShow().isEmpty() && xmlProductSkin.getIconShow().equals("true")) {
                    iconContainer.addView(textView);
                }

                containerIcones.addView(iconContainer);

            } catch (Exception e) {
                // for debug
                e.printStackTrace();
            }
        }

        // One bordered thumbnail per left image. Its state-list background is built by
        // activity.setStateListDrawable from rectangles in the main, transparent and disabled
        // colours; a skin profile colour replaces main_color, and the disabled colour generated
        // from it replaces disabled_color.
        miniatures.removeAllViews();
        for (int i = 0; i < leftImages.size(); i++) {
            ImageView imageView = new ImageView(activity);

            int colorTrans = getResources().getColor(android.R.color.transparent);
            int main_color = getResources().getColor(R.color.main_color);
            int disabled_color = getResources().getColor(R.color.disabled_color);

            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                main_color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
                disabled_color = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            }

            Drawable pressed = activity.createRectDrawable(getResources().getColor(android.R.color.transparent), main_color, R.dimen.button_stroke_width);
            Drawable unablePressed = activity.createRectDrawable(getResources().getColor(android.R.color.transparent), disabled_color, R.dimen.button_stroke_width);
            Drawable unableselected = activity.createRectDrawable(getResources().getColor(android.R.color.transparent), colorTrans, R.dimen.button_stroke_width);


            imageView.setBackground(activity.setStateListDrawable(pressed, unableselected, pressed, unablePressed));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.miniature_gallery_photo_height)
            );

            // Only the first thumbnail gets a 10 px left margin, so the strip starts inset; every
            // thumbnail has 10 px on its right.
            if (i == 0) {
                layoutParams.setMargins(10, 0, 10, 0);
            } else {
                layoutParams.setMargins(0, 0, 10, 0);
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(10, 10, 10, 10);
            String imagePath = activity.getFilesPath() + pathToCode + leftImages.get(i).getPath();

            GlideApp.with(this).load(imagePath)
                    .error(R.drawable.no_photo)
                    .into(imageView);

            // The index is stored as the content description and parsed back by
            // setLeftImageViewFromBottomGallery to find which image was tapped, so it must stay a
            // plain integer string.
            imageView.setContentDescription(i + "");
            imageView.setOnClickListener(view -> setLeftImageViewFromBottomGallery(view));
            miniatures.addView(imageView);
        }

        try {
            if (!leftImages.isEmpty()) {
                GlideApp.with(this).load(activity.getFilesPath() + pathToCode + leftImages.get(0).getPath())
                        .error(R.drawable.no_photo)
                        .into(leftImageView);
                // Returning true consumes a long press, so it does not also count as a click.
                leftImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });

                // The detector opens the full gallery on a single tap-up; the touch listener below
                // forwards every event to it and returns its result.
                final GestureDetector gesture_detector1 = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        LogCp.d(LOG_TAG, "Double tap on left image");
                        showLeftImagesGallery();
                        return super.onSingleTapUp(e);
                    }
                });
                //left image touch listener
                leftImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //Code for swtching images

                        int x = (int) motionEvent.getRawX();

                        // ACTION_DOWN records the time and X, and ACTION_UP compares them. For
                        // example, down at x=400 and up at x=350 is a 50 px move left, more than
                        // 10, so the next image shows; up at x=405 moves only 5 px and changes
                        // nothing. A down within 300 ms of the previous down suppresses the swipe.
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                previousTime = currentTime;
                                currentTime = System.currentTimeMillis();

                                previousX = x;
                                break;
                            case MotionEvent.ACTION_UP:
                                currentX = x;

                                if (currentTime - previousTime < 300) {
                                    LogCp.d(LOG_TAG, "Double touch!");
                                } else {
                                    LogCp.d(LOG_TAG, currentX + "_" + previousX);
                                    //Swaping images here
                                    if (currentX < previousX && (previousX - currentX) > 10) {
                                        LogCp.d(LOG_TAG, "Next image!");
                                        showNextImage(0, false);

                                    } else if (previousX < currentX && (currentX - previousX) > 10) {
                                        LogCp.d(LOG_TAG, "Previous image!");
                                        showNextImage(1, false);
                                    }
                                }
                        }

                        return gesture_detector1.onTouchEvent(motionEvent);
                    }
                });
                // Selects the first miniature, matching the photo just loaded.
                highlightCurrentImageOnLeftGallery();
            }
        } catch (Exception e) {
            // for debug
            e.printStackTrace();

        }

        //config autoscrolling between left images
        configLeftImagesAutoScrolling();
        // The share button is shown only when the DOCS module is available and there is at least
        // one left image.
        configSharePhotoButton();
    }

    /**
     * Returns the view for the main photo: imageView1 for the default layout, with a scale type
     * from the gallery_photo field format (defaulting to "fit"). The horizontal photo layout hides
     * imageView1 and uses photoHorizontalImageView instead, and any other layout type uses
     * imageView1 unchanged.
     */
    private ImageView setLeftImage(View rootView) {
        ImageView imageView1 = null;
        LogCp.d(LOG_TAG, "Layout type: " + layoutType);
        switch (layoutType) {
            case XMLProductSkin.LAYOUT_TYPE_DEFAULT:
                imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
                imageView1.setScaleType(FieldConfiguration.getImageFormat(listener.getFieldFormat("gallery_photo", "fit")));
                imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
                break;
            case XMLProductSkin.LAYOUT_TYPE_PHOTO_HORIZONTAL:
                rootView.findViewById(R.id.imageView1).setVisibility(View.GONE);
                imageView1 = (ImageView) rootView.findViewById(R.id.photoHorizontalImageView);
                break;
            default:
                imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        }

        return imageView1;
    }

    /**
     * Jumps to the tapped miniature's index and restarts the auto-scroll countdown, so the chosen
     * image stays for a full ten seconds before the timer advances it.
     */
    private void setLeftImageViewFromBottomGallery(View view) {
        currentLeftImage = Integer.parseInt(view.getContentDescription().toString());

        String imagePath = activity.getFilesPath() + pathToCode + leftImages.get(currentLeftImage).getPath();
        GlideApp.with(this).load(imagePath)
                .error(R.drawable.no_photo)
                .into(leftImageView);

        if (autoScrollingLeftImages != null) {
            autoScrollingLeftImages.startWithReset();
        }

        highlightCurrentImageOnLeftGallery();
    }

    /**
     * Orientation 0 moves forward and any other value backward, wrapping at the ends. A key
     * outside the map yields a null document, and the resulting exception sends forward moves to
     * index 0 and backward moves to the last index. With 3 images, forward from 2 tries 3 and
     * wraps to 0, and backward from 0 tries -1 and wraps to 2.
     */
    protected void showNextImage(int orientation, boolean fadeAnimation) {
        String imagePath = null;
        try {
            if (orientation == 0 /* forward */) {
                currentLeftImage++;
            } else {
                currentLeftImage--;
            }

            imagePath = activity.getFilesPath() + pathToCode + leftImages.get(currentLeftImage).getPath();

        } catch (Exception e) {
            LogCp.d(LOG_TAG, "leftImages array limits reached!");
            if (orientation == 0) {
                currentLeftImage = 0;
            } else {
                currentLeftImage = leftImages.size() - 1;
            }

            try {
                // try again
                imagePath = activity.getFilesPath() + pathToCode + leftImages.get(currentLeftImage).getPath();
            } catch (Exception e1) {
                LogCp.d(LOG_TAG, "leftImages array limits reached!");

                if (orientation == 1/* backward */) {
                    currentLeftImage = 0;

                    try {
                        // try again
                        imagePath = activity.getFilesPath() + pathToCode + leftImages.get(currentLeftImage).getPath();
                    } catch (Exception e2) {
                        LogCp.e(LOG_TAG, "error on slide left image!", e);
                    }
                }
            }
        } finally {
            // The finally block always loads the chosen path, directly or after a fade-out,
            // restarts the timer and moves the miniature highlight.
            String finalImagePath = imagePath;
            if (!fadeAnimation) {
                GlideApp.with(this).load(finalImagePath)
                        .error(R.drawable.no_photo)
                        .into(leftImageView);

            } else {
                Animation animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
                // In fade mode the new image is loaded only when the fade-out ends, and then faded
                // in.
                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein);
                        GlideApp.with(activity).load(finalImagePath)
                                .error(R.drawable.no_photo)
                                .into(leftImageView);
                        leftImageView.startAnimation(animationFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                leftImageView.startAnimation(animationFadeOut);
            }

            if (autoScrollingLeftImages != null) {
                autoScrollingLeftImages.startWithReset();
            }

            highlightCurrentImageOnLeftGallery();
        }
    }

    /**
     * Marks only the miniature at currentLeftImage as selected and scrolls the strip so its left
     * edge is at the start. The scroll is posted so that it runs after the pending layout pass.
     */
    private void highlightCurrentImageOnLeftGallery() {
        for (int j = 0; j < miniatures.getChildCount(); j++) {
            ImageView miniature = (ImageView) miniatures.getChildAt(j);
            if (j == currentLeftImage) {
                miniature.setSelected(true);
                scrollViewMiniatures.post(new Runnable() {
                    public void run() {
                        scrollViewMiniatures.smoothScrollTo(miniature.getLeft(), 0);
                    }
                });
            } else {
                miniature.setSelected(false);
            }
        }
    }

    /**
     * AutoScrolling between left images
     */

    private void configLeftImagesAutoScrolling() {
        // Auto-scroll and its play button exist only with two or more left images. The timer
        // object is created once per fragment instance and is only restarted after that. The
        // button's selected state mirrors the saved preference, which is the same state
        // playPauseAutoScrollingEvent toggles.
        LogCp.d(LOG_TAG, "Configuring autoscrolling on left images");
        if (leftImages.size() > 1) {
            // more than 1 left image available
            playPhotoButton.setVisibility(View.VISIBLE);

            if (autoScrollingLeftImages == null) {
                autoScrollingLeftImages = new AutoScrollingLeftImages();
                autoScrollingLeftImages.startWithReset();
            }

            // Set Button status
            playPhotoButton.setSelected(autoScrollingRunning);

        } else {
            playPhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the button's selected state, derives autoScrollingRunning from it and saves it with a
     * synchronous commit. The timer stays scheduled; its runnable checks the flag on each tick.
     */
    private void playPauseAutoScrollingEvent(View view) {
        view.setSelected(!view.isSelected());

        if (view.isSelected()) {
            LogCp.d(LOG_TAG, "Resuming auto scrolling...");
            autoScrollingRunning = true;

        } else {
            LogCp.d(LOG_TAG, "pausing auto scrolling...");
            autoScrollingRunning = false;
        }

        // Saving
        SharedPreferences preferences = activity.getSharedPreferences("catalog", Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean("catalog_product_view_auto_scroll_images", autoScrollingRunning)
                .commit();
    }


    /**
     * A Handler-based repeating timer. startWithReset cancels any pending tick and schedules one
     * SCROLL_TIME later. Each tick advances the left photo with a fade when autoScrollingRunning
     * is true and always reschedules itself, so it keeps running until stop removes the callback.
     * The no-argument Handler binds to the Looper of the thread that creates it, here the one
     * setting up the view.
     */
    class AutoScrollingLeftImages {

        /**
         * 10 * 1000 ms, so ten seconds between images.
         */
        private static final int SCROLL_TIME = 10 * 1000;
        private Handler handler = new Handler();

        public AutoScrollingLeftImages() {
        }

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (autoScrollingRunning) {
                    LogCp.d(LOG_TAG, "AutoScrollingLeftImages - Auto Scrolling Image...");
                    showNextImage(0, true);
                } else {
                    LogCp.d(LOG_TAG, "AutoScrollingLeftImages - Auto Scrolling is paused!");
                }
                // Rescheduling happens even while paused, so turning scrolling back on takes
                // effect at the next tick rather than at once.
                handler.postDelayed(this, SCROLL_TIME);
            }
        };

        public void startWithReset() {
            LogCp.d(LOG_TAG, "AutoScrollingLeftImages - Starting...");
            // Removing first keeps at most one tick pending, so repeated calls never stack into
            // faster advancing.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, SCROLL_TIME);
        }

        public void stop() {
            LogCp.d(LOG_TAG, "AutoScrollingLeftImages - Stopping...");
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * SHARE PHOTO
     */

    private void configSharePhotoButton() {
        if (activity.hasModule("DOCS") && !leftImages.isEmpty()) {
            sharePhotoButton.setVisibility(View.VISIBLE);

        } else {
            sharePhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the currently shown left image together with the product through
     * BrasaRexDocument.send. An index with no entry yields null, and then nothing is sent.
     */
    private void shareLeftPhotoEvent(View view) {
        if (!leftImages.isEmpty()) {
            BrasaRexDocument image = leftImages.get(currentLeftImage);
            if (image != null) {
                image.send(activity, productPrimary);
            }
        }
    }


    /**
     * More Products
     */

    private void loadMoreProductsSection(View rootView) {
        // Builds the sliding list of related products, shows the handle that opens it, sets up the
        // back and forward product buttons and fills a vertical RecyclerView. With no related
        // products it returns before showing the handle, so the panel cannot be opened.
        LogCp.d(LOG_TAG, "loadMoreProducts");
        // Family id of the related products, from SharedPreferences.
        ProductPrimary pp = new ProductPrimary();
        SharedPreferences spTempRelatedProducts = activity.getSharedPreferences("spTempRelatedProducts", Context.MODE_PRIVATE);
        // getInt falls back to family id 0 when none has been saved.
        pp.setFamilyId(spTempRelatedProducts.getInt("spTempRelatedProductsFamilyId", 0));
        List<ProductPrimary> relatedProducts = activity.getRelatedProducts(pp, activity.getMainFamilies());

        if (relatedProducts.isEmpty()) {
            LogCp.w(LOG_TAG, "More products section is present, but relatedProducts is empty");
            return;
        }

        LogCp.d(LOG_TAG, "Number of related products: " + relatedProducts.size());

        View handle2 = rootView.findViewById(R.id.handle2);
        handle2.setVisibility(View.VISIBLE);


        //configure back forward buttons for next and previous products
        configPreviousNextProducts(rootView, relatedProducts);

        RecyclerView rv_moreProducts = (RecyclerView) rootView.findViewById(R.id.LstMoreProducts);
        rv_moreProducts.setLayoutManager(new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST);
        rv_moreProducts.addItemDecoration(itemDecoration);

        MoreProductsAdapter moreProductsAdapter = new MoreProductsAdapter(activity, relatedProducts);
        rv_moreProducts.setAdapter(moreProductsAdapter);

        // Any running fade on the content container is cleared before the listener is asked to
        // show the tapped product with SLIDE_TO_NEXT.
        moreProductsAdapter.setOnItemClickListener((itemView, product) -> {
            if (variableContentContainer != null) {
                if (variableContentContainer.getAnimation() != null) {
                    variableContentContainer.clearAnimation();
                }
            }

            LogCp.d(LOG_TAG, "Related product clicked: " + product.getName());

            listener.showRelatedProduct(product, SLIDE_TO_NEXT);
        });
    }

    /**
     * Finds the current product by id and takes its neighbours, wrapping around. In a list A, B, C
     * with current A, previous is C and next is B; with current C, next is A. With one related
     * product or none, both buttons are hidden. If the current product is absent, previous and
     * next keep their earlier values, null on a fresh fragment, and the buttons then only log.
     */
    private void configPreviousNextProducts(View rootView, List<ProductPrimary> relatedProducts) {
        if (relatedProducts.size() <= 1) {
            LogCp.d(LOG_TAG, "configPreviousNextProducts No more products, disabling next/forward buttons");
            rootView.findViewById(R.id.productBackButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.productForwardButton).setVisibility(View.GONE);

        } else {
            LogCp.d(LOG_TAG, "configPreviousNextProducts enabling next/forward buttons");
            rootView.findViewById(R.id.productBackButton).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.productForwardButton).setVisibility(View.VISIBLE);

            // Get previous/next product
            for (int i = 0; i < relatedProducts.size(); i++) {
                if (productPrimary.getProductPrimaryId() == relatedProducts.get(i).getProductPrimaryId()) {
                    if ((i - 1) >= 0) {
                        // previous ok
                        previousProduct = relatedProducts.get(i - 1);
                    } else {
                        // prev index not found, get last product
                        previousProduct = relatedProducts.get(relatedProducts.size() - 1);
                    }

                    if ((i + 1) < relatedProducts.size()) {
                        // next ok
                        nextProduct = relatedProducts.get(i + 1);
                    } else {
                        // next index not found, get first product
                        nextProduct = relatedProducts.get(0);
                    }


                    // end loop
                    break;
                }
            }


            if (previousProduct != null && nextProduct != null) {
                LogCp.d(LOG_TAG, "configPreviousNextProducts Previous product: " + previousProduct.getProductPrimaryId());
                LogCp.d(LOG_TAG, "configPreviousNextProducts Next product: " + nextProduct.getProductPrimaryId());
            }


            // Both buttons read the neighbour fields when pressed, not when this method ran.
            rootView.findViewById(R.id.productBackButton).setOnClickListener(view -> productBackPressed());
            rootView.findViewById(R.id.productForwardButton).setOnClickListener(view -> productForwardPressed());
        }
    }

    /**
     * Clears any running content fade and asks the listener for the previous product with
     * SLIDE_TO_PREVIOUS; a null neighbour only logs. productForwardPressed does the same with the
     * next product and SLIDE_TO_NEXT.
     */
    private void productBackPressed() {
        if (previousProduct != null) {
            if (variableContentContainer != null) {
                if (variableContentContainer.getAnimation() != null) {
                    variableContentContainer.clearAnimation();
                }
            }

            LogCp.d(LOG_TAG, "Previous product: " + previousProduct.getProductPrimaryId());

            listener.showRelatedProduct(previousProduct, SLIDE_TO_PREVIOUS);
        } else {
            LogCp.e(LOG_TAG, "Previous product is null!");
        }
    }

    private void productForwardPressed() {
        if (nextProduct != null) {
            if (variableContentContainer != null) {
                if (variableContentContainer.getAnimation() != null) {
                    variableContentContainer.clearAnimation();
                }
            }

            LogCp.d(LOG_TAG, "Next product: " + nextProduct.getProductPrimaryId());

            listener.showRelatedProduct(nextProduct, SLIDE_TO_NEXT);
        } else {
            LogCp.e(LOG_TAG, "Next product is null!");
        }
    }

    /**
     * More products methods
     */

    public void showMoreProducts(View view) {
        // Toggles the related-products panel. Opening makes it visible at once and slides it in
        // with the platform slide_in_left; closing plays the app's slide_out_left and only when
        // that ends hides the panel, restores handle2 and clears the flag. handle2 is hidden at
        // the start of both. It needs getView() to be non-null.
        final RelativeLayout moreProducts = (RelativeLayout) getView().findViewById(R.id.moreProducts);

        final RelativeLayout handle2 = (RelativeLayout) getView().findViewById(R.id.handle2);

        Animation animationSlideIn;
        if (areRelatedProductsShowing) {
            //Close panel
            LogCp.d(LOG_TAG, "Hidding related products!");
            animationSlideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
            animationSlideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    handle2.setVisibility(View.VISIBLE);
                    moreProducts.setVisibility(View.GONE);
                    areRelatedProductsShowing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            //Show panel
            LogCp.d(LOG_TAG, "Showing related products!");
            moreProducts.setVisibility(View.VISIBLE);
            animationSlideIn = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            areRelatedProductsShowing = true;
        }

        moreProducts.startAnimation(animationSlideIn);
        handle2.setVisibility(View.GONE);

    }

    /**
     * Sends the view a synthetic ACTION_UP at (0,0), timed 100 ms after its down time, with no
     * preceding ACTION_DOWN. For tabs with a touch listener this runs sectionTouched's ACTION_UP
     * branch, which resets all tabs and gives this one its hover background and selected title
     * style.
     */
    private void forceTouchEvent(View view) {

        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int x = 0;
        int y = 0;
        int metaState = 0;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        view.dispatchTouchEvent(motionEvent);
    }

    /**
     * Shows a dialog without a title bar, with the icon on the left and its name to its right,
     * both centred vertically. The icon needs the fixed id icon_image so the text's RIGHT_OF rule
     * can refer to it. Background colour, text colour, size and font come from the skin's popup
     * and icon H2 settings.
     */
    private void showIconDialog(String iconName, String path) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView textView = new TextView(activity);
        textView.setText(iconName);

        ImageView iconImage = new ImageView(activity);
        GlideApp.with(this).load(path)
                .error(R.drawable.no_photo)
                .into(iconImage);
        iconImage.setId(R.id.icon_image);
        iconImage.setPadding(0, 0, 15, 0);

        RelativeLayout dialogRelativeLayout = new RelativeLayout(activity);
        dialogRelativeLayout.setPadding(10, 10, 10, 10);

        RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.icon_width);

        int imageHeight = getResources().getDimensionPixelSize(R.dimen.icon_height);

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                imageWidth, imageHeight
        );
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconImage.setLayoutParams(iconLayoutParams);
        dialogRelativeLayout.addView(iconImage);

        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        textView.setLayoutParams(textViewLayoutParams);

        setIconsDialogStyle(dialogRelativeLayout, textView);

        dialogRelativeLayout.addView(textView);
        dialog.setContentView(dialogRelativeLayout, dialogLayoutParams);
        dialog.show();
    }

    /**
     * Shows the activity's shared progress dialog only if it exists and is not already showing;
     * dismissLoading mirrors this check before dismissing.
     */
    @Override
    public void showLoading() {
        if (activity.getProgressDialog() != null) {
            if (!activity.getProgressDialog().isShowing()) {
                activity.getProgressDialog().show();
            }
        }
    }

    @Override
    public void dismissLoading() {
        if (activity.getProgressDialog() != null) {
            if (activity.getProgressDialog().isShowing()) {
                activity.getProgressDialog().dismiss();
            }
        }
    }

    /**
     * Applies skin styles to the whole view after the base style: background, title, reference,
     * content area, left and right layout sizes, miniature strip, rounded borders, more-products
     * list colour and the play and share button icons. It uses getView(), so it must run after
     * onCreateView has returned.
     */
    @Override
    protected void setProductViewStyle() {
        super.setProductViewStyle();
        setBackgroundColor(getView());
        setTitleStyle(getView());
        setTopReferenceStyle((ViewGroup) getView());
        setContentStyle((ViewGroup) getView());

        setLayoutDimensions(
                (ViewGroup) getView().findViewById(R.id.leftLayout),
                (ViewGroup) getView().findViewById(R.id.rightLayout), true
        );

        setMiniaturesGalleryStyle(getView());
        setLayoutStyleProductTypeDynamic(getView());
        setMoreProductsBackgroundStyle(getView());
        setIconsStyle();
    }

    /**
     * Both buttons are painted in one colour: the skin's profile colour if set, otherwise
     * product_main_color.
     */
    private void setIconsStyle() {
        int color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            color = getResources().getColor(R.color.product_main_color);
        }

        activity.paintStateListDrawable(
                playPhotoButton, //Button
                getResources().getDrawable(R.drawable.ic_play), //Drawable 1
                getResources().getDrawable(R.drawable.ic_pause), //Drawable 2
                getResources().getDrawable(R.drawable.ic_play), //Drawable 3
                color, //color 1
                color, //color 2
                color  //color 3
        );

        activity.paintStateListDrawable(
                sharePhotoButton, //Button
                getResources().getDrawable(R.drawable.ic_product_single_send_press), //Drawable 1
                getResources().getDrawable(R.drawable.ic_product_single_send_press), //Drawable 2
                getResources().getDrawable(R.drawable.ic_product_single_send_normal), //Drawable 3
                color, //color 1
                color, //color 2
                color  //color 3
        );
    }

    /**
     * The more-products list takes the skin's search bar background colour when one is given.
     */
    private void setMoreProductsBackgroundStyle(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.LstMoreProducts);
        if (!xmlSkin.getSearchBarBgColor().equals("")) {
            activity.pintarRgba(recyclerView, xmlSkin.getSearchBarBgColor());
        }
    }

    /**
     * Each reference setting applies only when its skin string is non-empty. The size string is
     * parsed as a float in sp, so "14.5" gives 14.5 sp, and a non-numeric value throws
     * NumberFormatException. All-caps is switched on only for exactly "true". These run after
     * setTitleStyle, so they override its H2 values.
     */
    private void setTopReferenceStyle(ViewGroup rootView) {
        LinearLayout llTopRefenrence = (LinearLayout) rootView.findViewById(R.id.topReferenciaLayout);
        TextView tvTopRefenrence = (TextView) rootView.findViewById(R.id.topReferencia);

        if (!xmlProductSkin.getReferenceBgColor().equals("")) {
            activity.pintarRgba(llTopRefenrence, xmlProductSkin.getReferenceBgColor());
        }

        if (!xmlProductSkin.getReferenceTextColor().equals("")) {
            activity.pintarRgbaText(tvTopRefenrence, xmlProductSkin.getReferenceTextColor());
        }

        if (!xmlProductSkin.getReferenceTextFontFamily().equals("")) {
            activity.canviarFont(tvTopRefenrence, xmlProductSkin.getReferenceTextFontFamily());
        }

        if (!xmlProductSkin.getReferenceTextFontSize().equals("")) {
            tvTopRefenrence.setTextSize(Float.parseFloat(xmlProductSkin.getReferenceTextFontSize()));
        }

        if (xmlProductSkin.getReferenceTextUppercase().equals("true")) {
			AppUtils.setTextAllCaps(tvTopRefenrence, true);
        }
    }

    /**
     * Only the bottom position changes anything: the title stops being placed left of the
     * reference, the reference moves below the title, and its separators get their colours. Any
     * other value keeps the layout's default placement.
     */
    private void configReference(View rootView) {
        RelativeLayout titleLayout;
        if (xmlProductSkin.getReferencePosition().equals("bottom")) {
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.topTitle);
            configTitleTextView(titleLayout);
            //configure reference text view too
            configTopReferenciaBottom(titleLayout);
            configReferenceSeparator(titleLayout);

        }
    }

    /**
     * addRule with anchor 0 clears a rule, so the reference loses its right alignment and vertical
     * centring, is placed under titleTextView, and gets 10 px margins on left, top and bottom. The
     * inner text's margins are zeroed.
     */
    private void configTopReferenciaBottom(RelativeLayout titleLayout) {
        LinearLayout topReferenciaLayout = (LinearLayout) titleLayout.findViewById(R.id.topReferenciaLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topReferenciaLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.titleTextView);
        layoutParams.setMargins(10, 10, 0, 10);
        topReferenciaLayout.setLayoutParams(layoutParams);

        TextView textView = (TextView) topReferenciaLayout.findViewById(R.id.topReferencia);
        LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textViewLayoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(textViewLayoutParams);
    }

    /**
     * Each separator is coloured and shown only when the skin gives its colour; otherwise it keeps
     * the layout's visibility.
     */
    private void configReferenceSeparator(RelativeLayout titleLayout) {
        LinearLayout topReferenciaLayout = (LinearLayout) titleLayout.findViewById(R.id.topReferenciaLayout);
        View topRefSeparator = topReferenciaLayout.findViewById(R.id.topReferenciaSeparator);
        View bottomRefSeparator = topReferenciaLayout.findViewById(R.id.bottomReferenciaSeparator);
        if (!xmlProductSkin.getReferenceSeparatorBottomColor().equals("")) {
            activity.pintarRgba(bottomRefSeparator, xmlProductSkin.getReferenceSeparatorBottomColor());
            bottomRefSeparator.setVisibility(View.VISIBLE);
        }

        if (!xmlProductSkin.getReferenceSeparatorTopColor().equals("")) {
            activity.pintarRgba(topRefSeparator, xmlProductSkin.getReferenceSeparatorTopColor());
            topRefSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing LEFT_OF and CENTER_VERTICAL lets the title sit at the top left with 10 px left and
     * top margins, above the moved reference.
     */
    private void configTitleTextView(RelativeLayout titleLayout) {
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.titleTextView);
        RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        textViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        textViewLayoutParams.setMargins(10, 10, 0, 0);
        titleTextView.setLayoutParams(textViewLayoutParams);
    }

    private void configPrice(View rootView) {
        // Applies layout and separators once here; setPrice decides later whether the layout stays
        // visible.
        LinearLayout priceLayout = (LinearLayout) rootView.findViewById(R.id.priceLayout);

        configPriceLayout(priceLayout);
        configPriceSeparator(priceLayout);

    }

    private void configPriceSeparator(LinearLayout priceLayout) {
        // findViewById also matches the view it is called on, so when priceLayout already has this
        // id the lookup returns priceLayout itself.
        LinearLayout priceValueLayout = (LinearLayout) priceLayout.findViewById(R.id.priceLayout);
        View topPriceSeparator = priceValueLayout.findViewById(R.id.topPriceSeparator);
        View bottomPriceSeparator = priceValueLayout.findViewById(R.id.bottomPriceSeparator);
        if (!xmlProductSkin.getPriceSeparatorBottomColor().equals("")) {
            activity.pintarRgba(bottomPriceSeparator, xmlProductSkin.getPriceSeparatorBottomColor());
            bottomPriceSeparator.setVisibility(View.VISIBLE);
        }

        if (!xmlProductSkin.getPriceSeparatorTopColor().equals("")) {
            activity.pintarRgba(topPriceSeparator, xmlProductSkin.getPriceSeparatorTopColor());
            topPriceSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the price layout visible (setPrice hides it later when there is no price), sets
     * priceValueLayout's gravity for start, center or end in any case (other values keep the
     * layout's gravity), and shows priceInfoTextView only when the
     * product_view_dynamic_show_price_info boolean resource is true.
     */
    private void configPriceLayout(LinearLayout priceLayout) {
        LinearLayout priceValueLayout = (LinearLayout) priceLayout.findViewById(R.id.priceLayout);
        priceValueLayout.setVisibility(View.VISIBLE);

        //Gravity
        LinearLayout priceValueLinearLayout = (LinearLayout) priceValueLayout.findViewById(R.id.priceValueLayout);
        LinearLayout.LayoutParams priceValueLinearLayoutParams = (LinearLayout.LayoutParams) priceValueLinearLayout.getLayoutParams();

        if (!xmlProductSkin.getPriceLayoutGravity().isEmpty()) {
            if (xmlProductSkin.getPriceLayoutGravity().equalsIgnoreCase("start")) {
                priceValueLinearLayoutParams.gravity = Gravity.LEFT;
            } else if (xmlProductSkin.getPriceLayoutGravity().equalsIgnoreCase("center")) {
                priceValueLinearLayoutParams.gravity = Gravity.CENTER;
            } else if (xmlProductSkin.getPriceLayoutGravity().equalsIgnoreCase("end")) {
                priceValueLinearLayoutParams.gravity = Gravity.RIGHT;
            }
        }

        //hide or show the price info message based on a resource value
        int visibility = View.VISIBLE;
        if (!getResources().getBoolean(R.bool.product_view_dynamic_show_price_info)) {
            visibility = View.GONE;
        }

        priceValueLinearLayout.findViewById(R.id.priceInfoTextView).setVisibility(visibility);

        configPriceStyles(priceValueLayout);

    }

    /**
     * Each price setting applies only when its skin string is non-empty; without a skin font
     * family the price uses a fixed font path through setProfileFontFamily. The size string is
     * parsed as a float in sp.
     */
    private void configPriceStyles(LinearLayout priceView) {
        TextView priceTextView = (TextView) priceView.findViewById(R.id.priceTextView);

        if (!xmlProductSkin.getPriceBgColor().equals("")) {
            activity.pintarRgba(priceView, xmlProductSkin.getPriceBgColor());
        }

        if (!xmlProductSkin.getPriceTextColor().equals("")) {
            activity.pintarRgbaText(priceTextView, xmlProductSkin.getPriceTextColor());
        }

        if (!xmlProductSkin.getPriceTextFontFamily().equals("")) {
            activity.canviarFont(priceTextView, xmlProductSkin.getPriceTextFontFamily());
        } else {
            activity.setProfileFontFamily(priceTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        }

        if (!xmlProductSkin.getPriceTextFontSize().equals("")) {
            priceTextView.setTextSize(Float.parseFloat(xmlProductSkin.getPriceTextFontSize()));
        }

        if (xmlProductSkin.getPriceTextUppercase().equals("true")) {
			AppUtils.setTextAllCaps(priceTextView, true);
        }
    }

    /**
     * The miniature strip keeps its layout background unless the skin gives a gallery colour.
     */
    private void setMiniaturesGalleryStyle(View rootView) {
        if (!xmlProductSkin.getGalleryBgColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting miniatures gallery background color");
            scrollViewMiniatures.setBackgroundColor(AppUtils.getColor(xmlProductSkin.getGalleryBgColor()));

        } else {
            LogCp.w(LOG_TAG, "No style for miniature gallery background");
        }
    }

    /**
     * The root view's background is set only when the skin gives a default colour.
     */
    private void setBackgroundColor(View rootView) {
        if (!xmlProductSkin.getDefaultBgColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting background color");
            rootView.setBackgroundColor(AppUtils.getColor(xmlProductSkin.getDefaultBgColor()));

        } else {
            LogCp.w(LOG_TAG, "No style for background");
        }
    }

    /**
     * The title uses the skin's H1 settings and the reference text its H2 settings, each only when
     * non-empty, with sizes parsed as sp floats. setProductViewStyle calls this before
     * setTopReferenceStyle, so reference-specific settings override these H2 values.
     */
    private void setTitleStyle(View rootView) {
        if (!xmlProductSkin.getTopBgColor().equals("")) {
            RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.topTitle);
            activity.pintarRgba(titleLayout, xmlProductSkin.getTopBgColor());
        }

        TextView tvTitle = (TextView) rootView.findViewById(R.id.titleTextView);
        if (!xmlProductSkin.getDefaultH1Color().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting Title color");
            activity.pintarRgbaText(tvTitle, xmlProductSkin.getDefaultH1Color());
        }

        if (!xmlProductSkin.getDefaultH1FontSize().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting Title font size");
            tvTitle.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH1FontSize()));
        }

        if (!xmlProductSkin.getDefaultH1FontFamily().equals("")) {
            LogCp.d(LOG_TAG, "Setting Title font");
            activity.canviarFont(tvTitle, xmlProductSkin.getDefaultH1FontFamily());
        }

        TextView tvReferencia = (TextView) rootView.findViewById(R.id.topReferencia);
        if (!xmlProductSkin.getDefaultH2Color().equals("")) {
            activity.pintarRgbaText(tvReferencia, xmlProductSkin.getDefaultH2Color());
        }

        if (!xmlProductSkin.getDefaultH2FontSize().equals("")) {
            tvReferencia.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH2FontSize()));
        }

        if (!xmlProductSkin.getDefaultH2FontFamily().equals("")) {
            activity.canviarFont(tvReferencia, xmlProductSkin.getDefaultH2FontFamily());
        }

        configTopSeparator(rootView);
    }

    /**
     * Each title separator is coloured and shown only when the skin gives its colour.
     */
    private void configTopSeparator(View rootView) {
        LinearLayout llTopTitle = (LinearLayout) rootView.findViewById(R.id.topTitleLayout);
        View titleBottomSeparator = llTopTitle.findViewById(R.id.titleBottomSeparator);
        View titleTopSeparator = llTopTitle.findViewById(R.id.titleTopSeparator);
        if (!xmlProductSkin.getTitleSeparatorBottomColor().equals("")) {
            activity.pintarRgba(titleBottomSeparator, xmlProductSkin.getTitleSeparatorBottomColor());
            titleBottomSeparator.setVisibility(View.VISIBLE);
        }

        if (!xmlProductSkin.getTitleSeparatorTopColor().equals("")) {
            activity.pintarRgba(titleTopSeparator, xmlProductSkin.getTitleSeparatorTopColor());
            titleTopSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the content container only when the skin gives a content background colour.
     */
    private void setContentStyle(View rootView) {
        if (!xmlProductSkin.getContentBgColor().equals("")) {
            View variableContentContainer = rootView.findViewById(R.id.variableContentContainer);
            activity.pintarRgba(variableContentContainer, xmlProductSkin.getContentBgColor());
        }
    }

    /**
     * For each tab file, stores the section's whole file map under its id in
     * tabBackgroundController. Each entry typed normal is decoded from the catalog folder, scaled
     * to the top-tab height and used as the tab background, and the tab's width is set to the
     * scaled width. A failed decode is printed and the tab keeps its layout background. A section
     * with no files stores nothing, so sectionTouched later only logs for it.
     */
    private void setSectionStyle(XMLSection xmlSection, RelativeLayout rlContent) {
        HashMap<Integer, BrasaRexFile> files = xmlSection.getFilesPestanyes();
        for (int i = 0; i < files.size(); i++) {
            String filePath = files.get(i).getSrc();
            String type = files.get(i).getType();
            tabBackgroundController.put(xmlSection.getIdSection(), files);

            if (type.equals("normal")) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + filePath));
                    Bitmap newTabSize = BitmapHelper.scaleToFitHeight(
                            bitmap,
                            getResources().getDimensionPixelSize(R.dimen.tab_top_container_height),
                            true
                    );

                    rlContent.setBackground(new BitmapDrawable(newTabSize));
                    rlContent.getLayoutParams().width = newTabSize.getWidth();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setTabIcon(xmlSection, rlContent);

        TextView tvTitle = (TextView) rlContent.findViewById(R.id.titlePestanya);
        setTabTextStyle(tvTitle, false);
    }

    /**
     * Stores the section's icon map for the touch handlers; each normal entry is loaded into
     * tabIcon and makes it visible, so tabs without a normal icon keep the layout's icon
     * visibility.
     */
    private void setTabIcon(XMLSection xmlSection, ViewGroup rlContent) {
        HashMap<Integer, BrasaRexFile> files = xmlSection.getFilesIcoEntradaMenu();

        for (int i = 0; i < files.size(); i++) {
            String src = files.get(i).getSrc();
            String type = files.get(i).getType();
            tabIconController.put(xmlSection.getIdSection(), files);

            if (type.equals("normal")) {
                String imagePath = activity.getFilesPath() + pathToCode + src;

                GlideApp.with(this).load(imagePath)
                        .into((ImageView) rlContent.findViewById(R.id.tabIcon));
                ((ImageView) rlContent.findViewById(R.id.tabIcon)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps a tab's images with the touch. DOWN shows the hover background and icon. UP resets
     * every tab, then gives this one the hover background and icon and the selected (H2) title
     * style. CANCEL restores the normal images. It returns false in every case, so the click still
     * runs, and tabs without stored background files only log.
     */
    private boolean sectionTouched(View rootView, View view, MotionEvent motionEvent) {
        TextView titlePestanya = (TextView) view.findViewById(R.id.titlePestanya);
        String tabTitle = titlePestanya.getText().toString();
        HashMap<Integer, BrasaRexFile> filesPestanyaTab = tabBackgroundController.get(view.getTag());
        HashMap<Integer, BrasaRexFile> filesIcoTab = tabIconController.get(view.getTag());

        if (filesPestanyaTab == null) {
            LogCp.w(LOG_TAG, "Tab " + tabTitle + " has no background images");
            return false;
        }

        try {
            String imagePathNormal = null;
            String imagePathHover = null;

            // When several entries share a type, the last one wins here, while clearAllTabs takes
            // the first normal entry.
            for (int i = 0; i < filesPestanyaTab.size(); i++) {
                if (filesPestanyaTab.get(i).getType().equals("hover")) {
                    imagePathHover = filesPestanyaTab.get(i).getSrc();
                }

                if (filesPestanyaTab.get(i).getType().equals("normal")) {
                    imagePathNormal = filesPestanyaTab.get(i).getSrc();
                }
            }

            String icoPathNormal = "";
            String icoPathHover = "";
            if (filesIcoTab != null) {
                for (int i = 0; i < filesIcoTab.size(); i++) {
                    if (filesIcoTab.get(i).getType().equals("hover")) {
                        icoPathHover = filesIcoTab.get(i).getSrc();
                    }

                    if (filesIcoTab.get(i).getType().equals("normal")) {
                        icoPathNormal = filesIcoTab.get(i).getSrc();
                    }
                }
            }

            String currentImgPath = activity.getFilesPath() + pathToCode;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //Tab is being pressed
                    LogCp.d(LOG_TAG, "Setting clicked tab to hover (DOWN)");
                    try {
                        // Concatenation turns a null hover path into the text "null", so the
                        // decode then fails with an IOException unless such a file exists, and the
                        // background stays as it was.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + imagePathHover));
                        Bitmap newSize = BitmapHelper.scaleToFitHeight(
                                bitmap,
                                getResources().getDimensionPixelSize(R.dimen.tab_top_container_height),
                                true
                        );

                        view.setBackground(new BitmapDrawable(getResources(), newSize));
                        view.getLayoutParams().width = newSize.getWidth();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (!icoPathHover.isEmpty()) {
                        GlideApp.with(this).load(currentImgPath + icoPathHover)
                                .into((ImageView) view.findViewById(R.id.tabIcon));
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    //Tab has been pressed
                    LogCp.d(LOG_TAG, "Clearing all tabs");
                    // Resetting all tabs before highlighting this one leaves only one tab looking
                    // selected.
                    clearAllTabs(rootView);

                    LogCp.d(LOG_TAG, "Setting clicked tab to hover (UP)");
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + imagePathHover));
                        Bitmap newSize = BitmapHelper.scaleToFitHeight(
                                bitmap,
                                getResources().getDimensionPixelSize(R.dimen.tab_top_container_height),
                                true
                        );

                        view.setBackground(new BitmapDrawable(getResources(), newSize));
                        view.getLayoutParams().width = newSize.getWidth();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    TextView tvTitle = (TextView) view.findViewById(R.id.titlePestanya);
                    setTabTextStyle(tvTitle, true);

                    if (!icoPathHover.isEmpty()) {
                        GlideApp.with(this).load(currentImgPath + icoPathHover)
                                .into((ImageView) view.findViewById(R.id.tabIcon));
                    }

                    tvTitle.setSelected(true);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    //Touch has been stopped(on cancel) this is because the user stoped pressing tab or closed the application
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + imagePathNormal));
                        Bitmap newSize = BitmapHelper.scaleToFitHeight(
                                bitmap,
                                getResources().getDimensionPixelSize(R.dimen.tab_top_container_height),
                                true
                        );

                        view.setBackground(new BitmapDrawable(getResources(), newSize));
                        view.getLayoutParams().width = newSize.getWidth();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (!icoPathNormal.isEmpty()) {
                        GlideApp.with(this).load(currentImgPath + icoPathNormal)
                                .into((ImageView) view.findViewById(R.id.tabIcon));
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resets every tab in all four containers to its unselected look; sectionTouched runs it on
     * ACTION_UP before highlighting the touched tab.
     */
    private void clearAllTabs(View rootView) {
        clearAllTabs((LinearLayout) rootView.findViewById(R.id.contenidorPestanyes));
        clearAllTabs((LinearLayout) rootView.findViewById(R.id.contenidorPestanyesAbaixDreta));
        clearAllTabs((LinearLayout) rootView.findViewById(R.id.contenidorPestanyesEsquerra));
        clearAllTabs((LinearLayout) rootView.findViewById(R.id.contenidorPestanyesDreta));
    }

    /**
     * Each child is cast to RelativeLayout outside the try. For each tab the title loses selection
     * and gets H3 styling, the first normal background is reloaded at top-tab height, and the
     * first normal icon is reloaded. An error for one tab is logged and the loop goes on to the
     * next.
     */
    private void clearAllTabs(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            RelativeLayout rlTab = (RelativeLayout) linearLayout.getChildAt(i);
            TextView tabTitle = (TextView) rlTab.findViewById(R.id.titlePestanya);
            tabTitle.setSelected(false);

            setTabTextStyle(tabTitle, false);

            try {
                String title = tabTitle.getText().toString();
                HashMap<Integer, BrasaRexFile> filesPestanyaTab = tabBackgroundController.get(rlTab.getTag());
                HashMap<Integer, BrasaRexFile> filesIcoTab = tabIconController.get(rlTab.getTag());

                String currentImgPath = activity.getFilesPath() + pathToCode;

                if (filesPestanyaTab != null) {
                    String normalbackground = null;
                    for (int j = 0; j < filesPestanyaTab.size(); j++) {
                        if (normalbackground != null) {
                            break;
                        }

                        if (filesPestanyaTab.get(j).getType().equals("normal")) {
                            normalbackground = filesPestanyaTab.get(j).getSrc();
                        }
                    }

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + normalbackground));
                        Bitmap newSize = BitmapHelper.scaleToFitHeight(
                                bitmap,
                                getResources().getDimensionPixelSize(R.dimen.tab_top_container_height),
                                true
                        );

                        rlTab.setBackground(new BitmapDrawable(newSize));
                        rlTab.getLayoutParams().width = newSize.getWidth();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogCp.w(LOG_TAG, "clearAllTabs: Tab " + title + " has no background images");
                }

                if (filesIcoTab != null) {
                    String normalIco = "";
                    for (int j = 0; j < filesIcoTab.size(); j++) {
                        if (!normalIco.isEmpty()) {
                            break;
                        }

                        if (filesIcoTab.get(j).getType().equals("normal")) {
                            normalIco = filesIcoTab.get(j).getSrc();
                        }
                    }
                    GlideApp.with(this).load(currentImgPath + normalIco)
                            .into((ImageView) rlTab.findViewById(R.id.tabIcon));
                    rlTab.findViewById(R.id.tabIcon).setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Error clearing tab", e);
            }
        }
    }

    /**
     * Applies the skin's default text colour, size (sp float) and font to the no-content text,
     * each only when non-empty.
     */
    private void setNoContentsStyle(TextView tvNoContents) {
        if (! xmlProductSkin.getDefaultTextColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting no content color");
            activity.pintarRgbaText(tvNoContents, xmlProductSkin.getDefaultTextColor());
        }

        if (! xmlProductSkin.getDefaultTextFontSize().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting no contents font size");
            tvNoContents.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultTextFontSize()));
        }

        if (! xmlProductSkin.getDefaultTextFontFamily().equals("")) {
            LogCp.d(LOG_TAG, "Setting no contents font");
            activity.canviarFont(tvNoContents, xmlProductSkin.getDefaultTextFontFamily());
        }
    }

    /**
     * Each icon popup setting applies only when non-empty, with the size parsed as an sp float.
     * setLineSpacing(5, 1) adds 5 px between lines and keeps the multiplier at 1.
     */
    private void setIconsDialogStyle(View rlImages, TextView textView) {
        if (!xmlProductSkin.getPopupIconBgColor().equals("")) {
            activity.pintarRgba(rlImages, xmlProductSkin.getPopupIconBgColor());
        }

        if (!xmlProductSkin.getIconH2Color().equals("")) {
            activity.pintarRgbaText(textView, xmlProductSkin.getIconH2Color());
        }

        if (!xmlProductSkin.getIconH2Size().equals("")) {
            textView.setTextSize(Float.parseFloat(xmlProductSkin.getIconH2Size()));
        }

        if (!xmlProductSkin.getIconH2Family().equals("")) {
            activity.canviarFont(textView, xmlProductSkin.getIconH2Family());
        }

        textView.setLineSpacing(5, 1);
    }

    /**
     * Only the rounded border style changes anything: the left photo and right middle layouts get
     * the rounded background drawable. Any other value keeps the layouts' own backgrounds.
     */
    private void setLayoutStyleProductTypeDynamic(View rootView) {
        View mainLeftLayout;
        View rightMiddleLayout;
        if (layoutStyleBorder.equals("rounded")) {
            mainLeftLayout = rootView.findViewById(R.id.leftPhotoLayout);
            mainLeftLayout.setBackground(getResources().getDrawable(R.drawable.product_view_rounded_background));

            rightMiddleLayout = rootView.findViewById(R.id.rightMiddleLayout);
            rightMiddleLayout.setBackground(getResources().getDrawable(R.drawable.product_view_rounded_background));
        }
    }

    /**
     * Selected tabs use the H2 settings and others the H3 settings. Colour, font and size apply
     * only when non-empty, so a value the skin leaves empty for H3 keeps whatever the title had
     * before. All-caps is always set, and on only when the value is exactly "true".
     */
    private void setTabTextStyle(TextView tvText, boolean selected) {
        String color = selected ? xmlProductSkin.getDefaultH2Color() : xmlProductSkin.getDefaultH3Color();
        String family = selected ? xmlProductSkin.getDefaultH2FontFamily() : xmlProductSkin.getDefaultH3FontFamily();
        String size = selected ? xmlProductSkin.getDefaultH2FontSize() : xmlProductSkin.getDefaultH3FontSize();
        String uppercase = selected ? xmlProductSkin.getDefaultH2UpperCase() : xmlProductSkin.getDefaultH3UpperCase();

        if (!color.isEmpty()) {
            LogCp.d(LOG_TAG, "XML Skin tab text color: " + xmlProductSkin.getDefaultTextColor());
            activity.pintarRgbaText(tvText, color);
        }

        if (!family.isEmpty()) {
            activity.canviarFont(tvText, family);
        }

        if (!size.equals("")) {
            tvText.setTextSize(Float.parseFloat(size));
        }

        if (uppercase.equals("true")) {
			AppUtils.setTextAllCaps(tvText, true);
        } else {
			AppUtils.setTextAllCaps(tvText, false);
        }
    }

    /**
     * Applies the skin's icon H1 colour, size (sp float) and font to an icon caption, each only
     * when non-empty.
     */
    public void setTextIconStyle(TextView tvText) {
        if (!xmlProductSkin.getIconH1Color().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting icon text color");
            activity.pintarRgbaText(tvText, xmlProductSkin.getIconH1Color());
        }

        if (!xmlProductSkin.getIconH1Size().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting icon text font size");
            tvText.setTextSize(Float.parseFloat(xmlProductSkin.getIconH1Size()));
        }

        if (!xmlProductSkin.getIconH1Family().equals("")) {
            LogCp.d(LOG_TAG, "Setting icon text font");
            activity.canviarFont(tvText, xmlProductSkin.getIconH1Family());
        }
    }

    @Override
    protected int getProductViewType() {
        return PRODUCT_TYPE_DYNAMIC;
    }

	@Override
	public void downloadDocumentStarted() {

	}

	@Override
	public void downloadDocumentProgress() {

	}

	@Override
	public void downloadDocumentFinished() {

	}

    @Override
    public void downloadDocumentCancelled() {

    }

    @Override
    public int getCurrentPage() {
        return 0;
    }
}
