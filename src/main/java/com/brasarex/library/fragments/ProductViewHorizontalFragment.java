/*
 * Builds a horizontal product screen with a row of section buttons, a background area, one
 * auto-scrolling media pager and a content area filled with child fragments. onCreateView checks
 * the skin's layout type and hands off to launchDeprecatedProductView when it is not 1.
 * loadSection fills the maps created in onAttach, keyed by section title, so buttons must be built
 * before any click. A click resets every icon, sets the hover icon, repaints the background,
 * clears the previous section's fragments and pager, then adds one child per module by type. The
 * gallery collections filled during module loading are read back when the pager adapter calls
 * showGallery.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.AutoScrollingViewPager;
import com.brasarex.library.view.adapters.GalleryPageAdapter;
import com.brasarex.library.view.rss.RssFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>ProductViewHorizontalFragment</b> shows all product information on a screen.
 * If a layout type is not compatible, launchDeprecatedProductView() is executed.
 * In addition, this fragment extends from ProductViewFragment.
 */
public class ProductViewHorizontalFragment extends ProductViewFragment implements View.OnClickListener
        , CmsFragment.CmsFragmentListener, GalleryPageAdapter.GalleryPageAdapterListener {
    private static final String LOG_TAG = "ProductViewHorizontal";
    /**
     * Icon type values compared with BrasaRexFile.getType() to pick a section's resting icon
     * (normal) and its selected icon (hover).
     */
    private static final String ICON_NORMAL = "normal";
    private static final String ICON_HOVER = "hover";
    /**
     * Compared case-insensitively in setSectionStyle, so "TRUE" or "True" also turn on upper case.
     */
    private static final String TRUE = "true";
    private static final String MP4_EXTENSION = ".mp4";
    /**
     * Only skins whose layout type equals this value are drawn here; any other value makes
     * onCreateView call launchDeprecatedProductView.
     */
    private static final int LAYOUT_TYPE_GIRBAU = 1;
    /**
     * Substring searched in a CMS module name; a match makes loadCmsModule show an RssFragment in
     * rssContent instead of a CmsFragment.
     */
    private static final String RSS = "RSS";

    // Layout elements
    private AutoScrollingViewPager galleryViewPager;
    /**
     * Replaced by a new adapter each time a gallery module is loaded.
     */
    private GalleryPageAdapter galleryViewPagerAdapter;

    // Relacions Títol -> ID de les seccions (Controller)
    private HashMap<String, Integer> relacionsTitleIdSection;
    // Relacions ID -> Background de les seccions (Controller)
    private SparseArray<String> relacionsSectionBackground;
    // Relacions ID -> título de les seccions (Controller)
    private SparseArray<String> relacionsSectionTitle;

    // Fragments
    RssFragment rssFragment;

    // Colleccions
    // HashMap amb les icones de cada ítem de menú (Controller)
    private HashMap<String, HashMap<Integer, BrasaRexFile>> controllerIcos;
    /**
     * Each gallery module load adds its image path list under the next integer key, taken from the
     * current size, so keys run 0, 1, 2 in load order; showGallery scans these lists to find the
     * one that holds a tapped path.
     */
    private HashMap<Integer,ArrayList<String>> activeGalleries;

    // Gallery
    private List<String> galleryFileUrls;
    /**
     * Videos of the last loaded gallery, keyed by document id as a string; showGallery checks this
     * map first, so a value matching a video id opens the video instead of the photo gallery.
     */
    private HashMap<String, BrasaRexDocument> galleryVideoUrls;

    // Animation
    private boolean tabSelectionAnimation;
    private View tabSelected;

    private boolean showTitle;


    /*********************************************************************************/
    /******************************** Creation **************************************/
    /*********************************************************************************/
    public static ProductViewHorizontalFragment newInstance(ProductPrimary productPrimary,
                                                            int xmlProductSkinType) {
        // Packs the product and skin type into the argument Bundle under
        // product_primary_intent_extra and xmlProductSkinType so they survive fragment
        // re-creation.
        ProductViewHorizontalFragment myFragment = new ProductViewHorizontalFragment();

        Bundle args = new Bundle();
        args.putSerializable("product_primary_intent_extra", productPrimary);
        args.putInt("xmlProductSkinType", xmlProductSkinType);
        myFragment.setArguments(args);

        return myFragment;
    }





    /*************************************************************************/
    /******************************* Callbacks ******************************/
    /*************************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The controller maps are created on attach, before onCreateView, so they exist before
        // loadSection fills them; each new attach starts them empty.
        relacionsTitleIdSection = new HashMap<>();
        relacionsSectionBackground = new SparseArray<>();
        relacionsSectionTitle = new SparseArray<>();

        controllerIcos = new HashMap<>();
        activeGalleries = new HashMap<>();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.product_view_horizontal_fragment, container, false);

        // loadingLayout is looked up before the layout-type check, so it is set on both paths.
        loadingLayout = parentView.findViewById(R.id.loadingLayout);

        // xmlProductSkin is not assigned in this class and must already be non-null when the view
        // is created.
        if (xmlProductSkin.getLayoutType() != LAYOUT_TYPE_GIRBAU) {
            LogCp.d(LOG_TAG, "No compatible layout type;");

            // Indicate the activity product view fragment must be created
            listener.launchDeprecatedProductView();

            // On this path galleryViewPager stays null, which is why onPause and onResume test it
            // before use.
            return parentView;
        }else {
            LogCp.d(LOG_TAG, "Entering with layout type " + xmlProductSkin.getLayoutType());

            galleryViewPager = parentView.findViewById(R.id.multimediaContent);
        }

        return parentView;
    }




    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is filled only once the view hierarchy exists, since the loading code looks up
        // views such as sectionsContent and informationContent.
        setProductContents();
    }




    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onPause() {
        super.onPause();

        // Pausing and resuming tie the pager's auto-scroll to the fragment's visible lifetime.
        if (this.galleryViewPager != null) {
            galleryViewPager.pauseAutoScroll();
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        if (this.galleryViewPager != null) {
            galleryViewPager.resumeAutoScroll();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }






    /*********************************************************************************/
    /******************************* Product Contents ******************************/
    /*********************************************************************************/

    /***************************** Product modules ****************************/
    @Override
    protected void loadSections(ViewGroup parentView) {
        // The index is passed so loadSection can give the last button a right margin as well.
        for (int i = 0; i < sections.size(); i++) {
            loadSection(parentView, sections.get(i), i);
        }
        // With four or fewer sections the strip shrinks to wrap its buttons and is centred
        // horizontally; with five or more, the inflated layout params stay as they are.
        if (sections.size() <= 4) {
            LinearLayout sectionsContent = parentView.findViewById(R.id.sectionsContent);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            sectionsContent.setLayoutParams(params);
        }

        ViewGroup sectionsBg = parentView.findViewById(R.id.horizontalScrollView);
        setSectionBackgroundStyle(sectionsBg);
        // Simulate click on first section
        LinearLayout sectionsContent = parentView.findViewById(R.id.sectionsContent);
        // A programmatic click runs the same listener as a tap, so the first section's hover icon,
        // background and modules load at start; with no sections getChildAt(0) returns null, so
        // sections must not be empty here.
        sectionsContent.getChildAt(0).performClick();
    }





    private void loadSection(ViewGroup parentView, XMLSection section, int indexSection) {
        LogCp.d(LOG_TAG, "Loading section: " + section.getName());

        final ViewGroup sectionsContent = parentView.findViewById(R.id.sectionsContent);

        /* ****** Controller ****** */
        // Desar referència nom de la secció -> idSection
        relacionsTitleIdSection.put(section.getName(), section.getIdSection());

        // Desar referència idSection -> Path a la imatge de background del contingut
        if (!section.getBackgroundFiles().isEmpty()) {
            // Only the first background file is kept; a section without one has no entry, which
            // makes setSectionBackground fall back to the skin colour.
            relacionsSectionBackground.put(
                    section.getIdSection(),
                    section.getBackgroundFiles().get(0).getSrc());
        }

        // Desar referència idSection -> título de la secció
        relacionsSectionTitle.put(
                section.getIdSection(),
                section.getDescription());

        // Desar referència title -> Icones de la secció
        HashMap<Integer, BrasaRexFile> controllerIconsSection = section.getFilesIcoEntradaMenu();
        // All controller maps except the background and description ones use the section name as
        // key, so two sections with the same name share one entry and the later section wins.
        controllerIcos.put(section.getName(),controllerIconsSection);


        /* ****** Layout generator ****** */
        // Generar layout per item
        RelativeLayout sectionItem = (RelativeLayout) inflater.inflate(R.layout.horizontal_fragment_section_item, null, false);

        // Definir títol per client
        final TextView titleSectionText = sectionItem.findViewById(R.id.textView);
        final ImageView iconSection = sectionItem.findViewById(R.id.imageView);


        // The displayed text doubles as the lookup key: the click listener and clearAllSections
        // read it back to find icons and the section id, so it must stay equal to
        // section.getName().
        titleSectionText.setText(section.getName());

        // Carregar la icona normal de la secció
        for(int i=0;i<controllerIconsSection.size();i++)
        {
            // Icons are read by keys 0 to size-1, so the map must hold consecutive integer keys;
            // if several entries are of type normal, each is requested and the last request into
            // the view is the one shown.
            BrasaRexFile item= controllerIconsSection.get(i);
            if(item.getType().equals(ICON_NORMAL))
            {
                // Icon paths are the activity's files path plus pathToCode plus the file's src; a
                // failed load shows no_photo.
                GlideApp.with(this)
                        .load(activity.getFilesPath()+ pathToCode+item.getSrc())
                        .error(R.drawable.no_photo)
                        .into(iconSection);
            }
        }

        // Set margins
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Every button gets section_spacing on its left and only the last also gets it on its
        // right, giving equal gaps at both ends; with 3 sections, index 2 gets both margins.
        if (indexSection == sections.size()-1) {
            paramsItem.setMargins(getResources().getDimensionPixelSize(R.dimen.section_spacing), 0, getResources().getDimensionPixelSize(R.dimen.section_spacing), 0);

        } else {
            paramsItem.setMargins(getResources().getDimensionPixelSize(R.dimen.section_spacing), 0, 0, 0);
        }
        sectionItem.setLayoutParams(paramsItem);

        // Normal icons are restored on every button before the tapped one gets its hover icon, so
        // no other section keeps looking selected.
        sectionItem.setOnClickListener(v -> {
            // Restaurar les icones normals de totes les seccions
            clearAllSections(sectionsContent);
            String title=titleSectionText.getText().toString();
            LogCp.d(LOG_TAG, "Click on " + title);
            // S'activa el senyal de hover
            loadSectionHoverIcon(title, iconSection);
            loadSectionContent(titleSectionText, parentView);
        });

        // Set section button style
        setSectionStyle(titleSectionText);

        // add to view
        sectionsContent.addView(sectionItem);
    }



    /**
     * Sets the hover icon of the clicked section.
     */
    private void loadSectionHoverIcon(String title, ImageView imageView) {
        // title comes from a button's text, so it is a key stored by loadSection; if several
        // entries are hover icons, the last one found is used.
        HashMap<Integer, BrasaRexFile> controllerIcons = controllerIcos.get(title);

        // Comprovar si disposem d'icones hover
        String iconSrc = null;
        for(int i=0;i<controllerIcons.size();i++)
        {
            BrasaRexFile item= controllerIcons.get(i);
            if(item.getType().equals(ICON_HOVER))
            {
                iconSrc=item.getSrc();
            }
        }

        // Without a hover icon, the normal icon just set by clearAllSections stays visible.
        if (iconSrc != null) {
            GlideApp.with(this)
                    .load(activity.getFilesPath()+ pathToCode+ iconSrc)
                    .error(R.drawable.no_photo)
                    .into(imageView);

        } else {
            LogCp.w(LOG_TAG, "No hover icon!");
        }
    }



    /**
     * Load all the contents in the informationContent layout space.
     */
    private void loadSectionContent(TextView titleSectionText, ViewGroup parentView) {
        String title = titleSectionText.getText().toString();
        // Unboxing the Integer throws NullPointerException if the title has no entry in
        // relacionsTitleIdSection.
        int idSection = relacionsTitleIdSection.get(title);

        // SET BACKGROUND
        ViewGroup topLayout = parentView.findViewById(R.id.topLayout);
        setSectionBackground(idSection, topLayout);

        // GET MODULES
        LogCp.d(LOG_TAG, "Getting module: " + productPrimary.getProductPrimaryId() + "_" + idSection + ".xml");

        // Refer to the product modules
        Map<Integer, XMLModule> currentModules = getSectionModules(idSection);

        // Remove previous modules
        if (getView() != null) {
            // Old content is removed first, both views and every child fragment placed in
            // informationContent in one transaction, because the CMS and documents loaders add
            // fragments rather than replace them.
            ViewGroup contentLayout = getView().findViewById(R.id.informationContent);
            contentLayout.removeAllViews();
            FragmentTransaction removeTransaction = getChildFragmentManager().beginTransaction();
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child.getId() == R.id.informationContent) {
                    removeTransaction.remove(child);
                }
            }
            removeTransaction.commit();
        }
        // rssContent is cleared separately so that a section without an RSS module shows no
        // leftover feed.
        if (rssFragment != null) {
            LogCp.d(LOG_TAG, "Removing rss Fragment...");
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(rssFragment);
            transaction.commit();
            rssFragment = null;
        }
        // The pager is emptied and stopped; only loadGalleryModule sets a new adapter and resumes
        // scrolling.
        galleryViewPager.removeAllViews();
        galleryViewPager.pauseAutoScroll();

        // Load elements
        for (int i = 0; i < currentModules.size(); i++) {
            // Modules are read by keys 0 to size-1, and fragments are added to informationContent
            // in that order.
            XMLModule module = currentModules.get(i);

            // Module types: 1 CMS, 2 gallery, 3 documents, 5 RSS
            switch (module.getType()) {
                case 1:
                    LogCp.d(LOG_TAG, "Loading CMS module");
                    loadCmsModule(module);
                    break;
                // Type 5 only logs; RSS content is shown through a CMS module whose name contains
                // RSS.
                case 5:
                    LogCp.d(LOG_TAG, "Loading RSS module");
                    break;
                case 3:
                    loadDocumentsModule(module);
                    LogCp.d(LOG_TAG, "Loading Documents module");
                    break;
                case 2:
                    LogCp.d(LOG_TAG, "Loading Gallery module");
                    loadGalleryModule(module);
                    break;
                default:
                    LogCp.e(LOG_TAG, "Unknown Module type! " + module.getType());
                    break;
            }
        }
    }


    /**
     * Load general CMS module
     */
    private void loadCmsModule(XMLModule module) {
        // The RSS check comes first, so a module whose name contains RSS is shown even when
        // hidden, and replace keeps at most one RssFragment in rssContent.
        if (module.getModuleName() != null && module.getModuleName().contains(RSS)) {
            // RSS
            rssFragment = new RssFragment();
            Bundle args = new Bundle();
            args.putSerializable("xmlProductSkin", xmlProductSkin);
            rssFragment.setArguments(args);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.rssContent, rssFragment);
            transaction.commit();

        } else if (!module.isHidden()) {
            // CMS
            CmsFragment cmsFragment = CmsFragment.newInstance(module, pathToCode);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // add, not replace, so several CMS and documents modules stack in informationContent
            // in module order.
            transaction.add(R.id.informationContent, cmsFragment);
            transaction.commit();

        } else {
            LogCp.d(LOG_TAG, "CMS Module is hidden! do nothing");
        }
    }

    /**
     * Load documents module
     */
    private void loadDocumentsModule(XMLModule module) {
        // A documents module is shown only when it is visible and has at least one document.
        if (!module.isHidden() && !module.getDocuments().isEmpty()) {
            DocumentsFragment documentsFragment = DocumentsFragment.newInstance(xmlProductSkin, activity.getCode(), module);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.informationContent, documentsFragment);
            transaction.commit();

        } else {
            LogCp.d(LOG_TAG, "Documents Module is hidden or empty! do nothing");
        }
    }

    /**
     * Load gallery module
     */
    private void loadGalleryModule(XMLModule module) {
        HashMap<Integer, BrasaRexDocument> moduleGalleryImages=module.getGalleryImages();
        List<Object> galleryImages = new ArrayList<>();
        ArrayList<Uri> bdUrls = new ArrayList<>();

        // Both collections are replaced for each gallery module, so with two gallery modules in a
        // section only the last one's lists stay in these fields.
        galleryFileUrls = new ArrayList<>();
        galleryVideoUrls = new HashMap<>();

        // Images contribute their full path to galleryFileUrls, while videos contribute their
        // thumbnail URI and are stored by id in galleryVideoUrls, so only images reach the photo
        // gallery; entries are read by keys 0 to size-1.
        for(int i=0;i<moduleGalleryImages.size();i++)
        {
            if(moduleGalleryImages.get(i).isImage()) {
                BrasaRexDocument doc= moduleGalleryImages.get(i);
                Uri uri = Uri.parse(activity.getFilesPath()+ pathToCode+ doc.getPath());
                bdUrls.add(uri);
                galleryFileUrls.add(activity.getFilesPath()+ pathToCode+ doc.getPath());
            }else {
                BrasaRexDocument doc= moduleGalleryImages.get(i);
                Uri uri = Uri.parse(activity.getFilesPath()+ pathToCode+ doc.getThumb());
                bdUrls.add(uri);
                galleryVideoUrls.put(String.valueOf(doc.getId()), doc);
            }
            // The adapter receives the document objects themselves, images and videos mixed, in
            // module order.
            galleryImages.add(moduleGalleryImages.get(i));
        }

        LogCp.d(LOG_TAG, "Gallery image items: " + galleryFileUrls.size());
        LogCp.d(LOG_TAG, "Gallery video items: " + galleryVideoUrls.size());

        // The list is stored under the next free key, so the third gallery loaded gets key 2; the
        // stored list is the same object held in galleryFileUrls.
        activeGalleries.put(activeGalleries.size(),(ArrayList<String>)galleryFileUrls);

        // A new adapter on the single pager replaces the pages of any earlier gallery module in
        // the same section.
        galleryViewPagerAdapter = new GalleryPageAdapter(this, activity, galleryImages, ImageView.ScaleType.FIT_CENTER);
        galleryViewPager.setAdapter(galleryViewPagerAdapter);
        galleryViewPager.resumeAutoScroll();
    }





    /*********************************************************************************/
    /***************************** Gallery Adapter ********************************/
    /*********************************************************************************/
    @Override
    public void showGallery(String picUri) {
        // picUri is tried first as a video id key and only otherwise compared with stored image
        // paths.
        BrasaRexDocument video = galleryVideoUrls.get(picUri);

        if (video != null) {
            // Whether the video opens is decided inside openCheckingAvailable; the log line runs
            // only when it returns true.
            if (video.openCheckingAvailable(activity)) {
                LogCp.d(LOG_TAG, "Opening video...");
            }

        }else {
            // Look for the gallery
            int galleryKey = -1;
            // Every stored gallery is scanned, and the break leaves only the inner loop, so when a
            // path appears in several galleries the highest key containing it is chosen.
            for (int i = 0; i < activeGalleries.size(); i++) {
                ArrayList<String> gallery = activeGalleries.get(i);
                for(int j = 0; j < gallery.size();j++) {
                    if (gallery.get(j).equals(picUri)) {
                        galleryKey = i;
                        break;
                    }
                }
            }
            // A path found in no gallery opens nothing.
            if (galleryKey != -1) {
                ArrayList<String> gallery = activeGalleries.get(galleryKey);
                String[] galleryPhotoNamesArray = new String[gallery.size()];
                for (int i = 0; i < gallery.size(); i++) {
                    // Each path becomes its bare file name: ".../img/b_photo.jpg" splits on "/" to
                    // "b_photo.jpg", and dropping "b_", "s_" and "m_" gives "photo.jpg"; replace
                    // removes every occurrence, so "ab_c.jpg" becomes "ac.jpg".
                    String[] temp = gallery.get(i).split("/");
                    galleryPhotoNamesArray[i] = temp[temp.length - 1];
                    // Make a clean file name
                    galleryPhotoNamesArray[i] = galleryPhotoNamesArray[i].replace("b_", "");
                    galleryPhotoNamesArray[i] = galleryPhotoNamesArray[i].replace("s_", "");
                    galleryPhotoNamesArray[i] = galleryPhotoNamesArray[i].replace("m_", "");
                }

                // Launch photo gallery activity
                Intent galleryIntent = new Intent(GlobalState.getPackageNameString() + ".PHOTO_GALLERY_ACTION");
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // rather than starting another one.
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // photo_file carries the full tapped path while photos carries the cleaned names
                // of the whole gallery.
                galleryIntent.putExtra("photo_file", picUri);
                galleryIntent.putExtra("photos", galleryPhotoNamesArray);
                galleryIntent.putExtra("layoutStyleBorder", xmlProductSkin.getLayoutStyleBorder());

                // startActivity throws ActivityNotFoundException if no activity handles this
                // action.
                startActivity(galleryIntent);
            }
        }
    }




    /*********************************************************************************/
    /*********************************** Custom Methods ******************************/
    /*********************************************************************************/
    /**
     * Dependrà de si l'imatge de background està disponible o no.
     * @param idSection Secció del productPrimary dins del fitxer XML de productPrimary
     */
    private void setSectionBackground(int idSection, ViewGroup layout) {
        // Precedence is the section's first background file, then the skin's top colour, then no
        // background. If the bitmap fails to load, the exception is printed and the layout
        // background is cleared.
        String bgSrc = relacionsSectionBackground.get(idSection);

        if (bgSrc != null) {
            try {
                LogCp.d(LOG_TAG, "Setting section background from background images");
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getFilesPath() + pathToCode + bgSrc));
                layout.setBackground(new BitmapDrawable(getResources(), bitmap));
            } catch (Exception e) {
                e.printStackTrace();
                layout.setBackground(null);
            }

        } else if (!xmlProductSkin.getTopBgColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting section background from xml skim");
            activity.pintarRgba(layout, xmlProductSkin.getTopBgColor());

        } else {
            LogCp.d(LOG_TAG, "No section background defined");
            layout.setBackground(null);
        }
    }

    /**
     * Each child is cast to RelativeLayout, so the container must hold only section items inflated
     * by loadSection.
     */
    private void clearAllSections(ViewGroup layout) {
         for (int i = 0; i < layout.getChildCount(); i++) {
             final RelativeLayout sectionItem = (RelativeLayout) layout.getChildAt(i);

            // Definir títol per client
            final TextView titleSectionText = sectionItem.findViewById(R.id.textView);
            final ImageView iconSection = sectionItem.findViewById(R.id.imageView);
            String title = titleSectionText.getText().toString();

            // Es reescriu la icona amb la icona normal
            HashMap<Integer, BrasaRexFile> controllerIcons = controllerIcos.get(title);
            String iconSrc = null;
            // As in loadSection, if several entries are of type normal, the last one found is
            // used.
            for(int j=0;j<controllerIcons.size();j++)
            {
                BrasaRexFile item= controllerIcons.get(j);
                if(item.getType().equals(ICON_NORMAL))
                {
                    iconSrc=item.getSrc();
                }
            }

                // If a section has no normal icon, its current image, possibly a hover icon,
                // stays.
                if (iconSrc != null) {
                    GlideApp.with(this)
                            .load(activity.getFilesPath() + pathToCode + iconSrc)
                            .error(R.drawable.no_photo)
                            .into(iconSection);

                } else {
                    LogCp.w(LOG_TAG, "No normal icon!");
                }
        }
    }





    /*********************************************************************************/
    /****************************** CMS Fragment related ****************************/
    /*********************************************************************************/
    @Override
    public void errorLoadingCms() {
        // Only logs; content already added for the section stays as it is.
        LogCp.w(LOG_TAG, "Error loading CMS fragment...");
    }





    /*********************************************************************************/
    /********************************* Style Methods *****************************/
    /*********************************************************************************/
    @Override
    protected void setProductViewStyle() {
        super.setProductViewStyle();
    }


    /**
     * An empty colour string leaves the strip with its layout background.
     */
    private void setSectionBackgroundStyle(ViewGroup layout) {
        if (!xmlProductSkin.getMenuItemsBgColor().equals("")) {
            LogCp.d(LOG_TAG, "Setting sections background from xml skim");
            activity.pintarRgba(layout, xmlProductSkin.getMenuItemsBgColor());
        }
    }


    /**
     * Each skin value is applied only when non-empty; e.g. a font size of "18" becomes 18sp, since
     * setTextSize(float) uses sp, and a non-numeric size throws NumberFormatException.
     */
    private void setSectionStyle(TextView text) {
        if (!xmlProductSkin.getDefaultH2Color().equals("")) {
            activity.pintarRgbaText(text, xmlProductSkin.getDefaultH2Color());
        }

        if (!xmlProductSkin.getDefaultH2FontSize().equals("")) {
            text.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH2FontSize()));
        }

        if (!xmlProductSkin.getDefaultH2FontFamily().equals("")) {
            activity.canviarFont(text, xmlProductSkin.getDefaultH2FontFamily());
        }

        // Upper case is applied only for the value true in any letter case; other values leave the
        // text unchanged.
        if (!xmlProductSkin.getDefaultH2UpperCase().isEmpty() && xmlProductSkin.getDefaultH2UpperCase().equalsIgnoreCase(TRUE)) {
            AppUtils.setTextAllCaps(text, true);
        }
    }





    /*********************************************************************************/
    /***************************** Other critical methods ****************************/
    /*********************************************************************************/
    @Override
    protected int getProductViewType() {
        return PRODUCT_TYPE_HORIZONTAL;
    }



    @Override
    public boolean showLoading(){
        // Always returns true, whatever the product or state.
        return true;
    }
}
