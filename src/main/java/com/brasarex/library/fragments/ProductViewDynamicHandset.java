/*
 * Shows one product as a centred popup dialog with a tab strip over a ViewPager, one page per kind
 * of product content. Arguments set in newInstance are read in onCreate, and the product skin is
 * resolved from them. Once a ProductPrimary is available, either from the arguments or through
 * setPrimaryProduct after the listener's async load, initContent filters the sections, builds the
 * pages and binds the tabs. Child pages call back into this class for modules, field rules and
 * navigation, and most of those calls are passed on to the host listener. Order-line changes and
 * refreshes are forwarded to the pages already built.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.ProductViewFragmented;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.ParserSectionsSax;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.HandsetTabLayout;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;
import com.brasarex.library.view.asynctasks.CatalogAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProductViewDynamicHandset extends DialogFragment implements View.OnClickListener, ProductViewDynamicInformation.ProductViewDynamicInformationListener, ContentSectionFragment.ContentSectionFragmentListener, CatalogAsyncTask.CatalogAsyncTaskListener, ProductSheetReferencesFragment.ProductsSheetReferencesFragmentListener, RelatedProductsFr.RelatedProductsFrListener {

    private static final String LOG_TAG = "ProductViewDynamicHandset";

    //region traits
    private XMLSkin xmlSkin;
    /**
     * Resolved in onCreate from the skin-type argument and the dynamic product type, then handed
     * to every page this class creates.
     */
    private XMLProductSkin xmlProductSkin;
    /**
     * Either the parent fragment or the host activity, whichever is present, as chosen in
     * onAttach.
     */
    private ProductViewDynamicHandsetListener listener;
    private MyActivity activity;

    private int productId;
    /**
     * Stays null until it is passed in the arguments or supplied through setPrimaryProduct;
     * initContent and the section logic dereference it.
     */
    private ProductPrimary productPrimary;
    /**
     * Only the value 8 has an effect here: goToInitialSection then opens the references page.
     */
    private int initialSection;
    /**
     * Set by refresh so that the next setPrimaryProduct only updates the existing pages instead of
     * building them again.
     */
    private boolean isRefresh;

    /**
     * Created once per initContent call; refreshContent, goToReferences and the notify methods all
     * need it to exist already.
     */
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private HandsetTabLayout tabLayout;

    /**
     * Filled by getContentSections and read by setupViewPager, so it must be built first; it holds
     * one entry per middle tab.
     */
    private List<XMLSection> contentSections;


    //endregion

    //region fragment lifecycle - constructor - newInstance
    public ProductViewDynamicHandset() {
        // Required empty public constructor
    }

    /**
     * The argument keys must match the ones onCreate reads. productPrimary may be null, in which
     * case the product is fetched after the view is created.
     */
    public static ProductViewDynamicHandset newInstance(XMLSkin xmlSkin, int xmlProductSkinType, int productId, ProductPrimary productPrimary, int intentExtraInitialSection) {
        ProductViewDynamicHandset fragment = new ProductViewDynamicHandset();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putInt("xmlProductSkinType", xmlProductSkinType);
        args.putInt("id_product", productId);
        args.putSerializable("product_primary_intent_extra", productPrimary);
        args.putInt("intentExtraInitialSection", intentExtraInitialSection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity, otherwise the cast throws.
        activity = (MyActivity) context;
        // A parent fragment takes priority over the activity as listener. Whichever one is chosen
        // must implement the listener interface, or attaching fails with a ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductViewDynamicHandsetListener) {
                listener = (ProductViewDynamicHandsetListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductViewDynamicHandsetListener.class.toString());
            }
        } else {
            if (context instanceof ProductViewDynamicHandsetListener) {
                listener = (ProductViewDynamicHandsetListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProductViewDynamicHandsetListener.class.toString());
            }
        }
        // These defaults are set before onCreate overwrites them from the arguments;
        // initialSection stays 0 when that key is absent.
        productId = 0;
        productPrimary = null;
        initialSection = 0;
        isRefresh = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        productId = bundle.getInt("id_product");
        productPrimary = (ProductPrimary) bundle.getSerializable("product_primary_intent_extra");
        initialSection = bundle.getInt("intentExtraInitialSection", initialSection);

        int xmlProductSkinType = bundle.getInt("xmlProductSkinType", 0);
        // Needs xmlSkin to be non-null, so the skin argument is required.
        xmlProductSkin = xmlSkin.getProductSkin(xmlProductSkinType, ProductViewFragment.PRODUCT_TYPE_DYNAMIC);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.product_view_dynamic_handset, null, false);

        //Translucent gray background behind the dialog
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the grey background nearly transparent.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);


        // Size and position are written into the window's attribute object taken from the dialog;
        // the popup dimensions come from resources.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        int width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        // Touching outside closes the popup, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.product_view_dynamic_handset, container, false);
        viewPager = v.findViewById(R.id.viewpager);
        tabLayout = v.findViewById(R.id.tabs);
        // Currently a no-op hook.
        setXmlSkinStyles();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is built only on a fresh creation; on a restore this method builds nothing.
        if (savedInstanceState == null) {
            if (productPrimary == null) {
                // No product yet, so the listener is asked to load it; setPrimaryProduct then
                // builds the content once a product is supplied.
                listener.getPrimaryProductAsyncTask(productId, ProductViewFragmented.TYPE_GET_PP_HANDSET);
            } else {
                initContent();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

    public void setPrimaryProduct(ProductPrimary primaryProduct) {
        // With isRefresh set, the pages already exist and only get the new product; otherwise the
        // tabs are built for the first time.
        this.productPrimary = primaryProduct;
        if (isRefresh) {
            isRefresh = false;
            refreshContent();
        } else
            initContent();
    }

    /**
     * Order matters: the sections must be filtered before the adapter is created, the adapter must
     * be set before the tabs bind to the pager, and the initial jump needs the final page list.
     */
    private void initContent() {

        getContentSections();

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(activity, viewPager, xmlSkin);

        goToInitialSection();

    }

    private void refreshContent() {
        // Assumes initContent has already run, since adapter is only created there.
        adapter.refreshData(productPrimary);
    }

    private void goToInitialSection() {
        // Any other value leaves the pager on its first page, Information.
        if (initialSection == 8) {
            goToReferences();
        }
    }

    /**
     * A section becomes a tab only if its type is none of 3, 4, 5, 8 or 15 and hasContent accepts
     * it. Type 3 is logged and dropped first. The other four types pass hasContent but are then
     * excluded by the type check. For example, a type-2 section with a single parsed module is
     * dropped, while the same section with two modules is kept.
     */
    private void getContentSections() {

        //first of all get the sections, either from the product or from the device
        List<XMLSection> sections = getSortedXmlSections();

        contentSections = new ArrayList<>();
        XMLSection section;


        //for every section get the content in its modules
        for (int i = 0; i < sections.size(); i++) {
            section = sections.get(i);

            if (section.getSectionType() == 3) {
                LogCp.d(LOG_TAG, "More products section");
            } else {
                if (hasContent(section)) {
                    if (section.getSectionType() != 4
                            && section.getSectionType() != 3
                            && section.getSectionType() != 5
                            && section.getSectionType() != 15
                            && section.getSectionType() != 8) {
                        contentSections.add(section);
                    }
                }
            }

        }
    }

    //region get sections
    private List<XMLSection> getSortedXmlSections() {
        //gets the sections already stored in the product, otherwise parses them from the device
        List<XMLSection> sortedSections;
        // Sections already attached to the product are used as they are, without sorting; only
        // sections parsed from files are sorted by position.
        if (!productPrimary.getSections().isEmpty()) {
            sortedSections = productPrimary.getSections();
        } else {
            List<XMLSection> sections = new ArrayList<>();
            List<String> xmlFilenames = getSectionXmlFiles();
            // Filenames look like productId_sectionId.xml, so for "42_7.xml" the split gives
            // ["42", "7.xml"] and "7.xml" is what gets passed to the section parser.
            for (int i = 0; i < xmlFilenames.size(); i++) {
                // get the id section
                String[] splitFileName = xmlFilenames.get(i).split("_");
                //parse and save the section
                sections.add(new ParserSectionsSax().parseSection(activity, splitFileName[1], activity.getCode(), activity.getCatalog()));
            }
            LogCp.d(LOG_TAG, "All sections:");
            for (int i = 0; i < sections.size(); i++) {
                LogCp.d(LOG_TAG, sections.get(i).getName());
            }
            //sort the list of sections
            Collections.sort(sections, Comparators.SectionPositionComparator);
            sortedSections = sections;
        }
        LogCp.d(LOG_TAG, "All sorted sections:");
        for (int i = 0; i < sortedSections.size(); i++) {
            LogCp.d(LOG_TAG, sortedSections.get(i).getName());
        }
        return sortedSections;
    }

    private List<String> getSectionXmlFiles() {
        List<String> xmlFilenames = new ArrayList<>();
        // The path is built from the activity code and catalog, and the module files sit in its
        // "modules" subfolder.
        String path = "/brasaRex/" + activity.getCode() + File.separator + "xmls" + File.separator + activity.getCatalog() + "/";
        File dirAll = new File(activity.getFilesPath() + path + "modules");
        if (dirAll.isDirectory()) {
            for (String xmlFilename : dirAll.list()) {
                if (xmlFilename.endsWith(".xml")) {
                    // The text before the first underscore must be an integer, or parseInt throws
                    // a NumberFormatException. Only files whose prefix equals this productId are
                    // kept.
                    int idProductInFile = Integer.parseInt(xmlFilename.split("_")[0]);
                    //This file belongs to this product file
                    if (idProductInFile == productId) {
                        xmlFilenames.add(xmlFilename);
                    }
                }
            }
        }
        LogCp.d(LOG_TAG, "All XML Sections:");
        for (int i = 0; i < xmlFilenames.size(); i++) {
            LogCp.d(LOG_TAG, xmlFilenames.get(i));
        }
        return xmlFilenames;
    }
    //endregion

    //region check content

    // checks if the selected section has modules with content
    private boolean hasContent(XMLSection section) {
        boolean hasContent;
        LogCp.d(LOG_TAG, "Checking content for section: " + section.getName() + " with type: " + section.getSectionType());
        // Modules are parsed from disk on every call, so each candidate section costs one file
        // parse.
        Map<Integer, XMLModule> modules = getSectionModules(section.getIdSection());
        // Type 11 needs icons in module 1. For the other types, any one of the listed types or
        // more than one module counts as content, so a section with only one module is treated as
        // empty.
        if (section.getSectionType() == 11) {
            hasContent = hasContentSectionIcons(modules);
        } else {
            hasContent = section.getSectionType() == 4 ||
                    section.getSectionType() == 3 ||
                    section.getSectionType() == 5 ||
                    section.getSectionType() == 8 ||
                    section.getSectionType() == 15 ||
                    modules.size() > 1;
        }
        return hasContent;
    }

    private boolean hasContentSectionIcons(Map<Integer, XMLModule> modules) {
        boolean hasContent;
        // Short-circuit evaluation means module 1 is looked up only when there are at least two
        // modules; a map with two entries but no key 1 would make get return null.
        hasContent = modules.size() > 1 && modules.get(1).getIconesProducte().size() > 0;
        return hasContent;
    }

    @Override
    public Map<Integer, XMLModule> getSectionModules(int idSection) {
        Map<Integer, XMLModule> map;
        String moduleFileName;
        String idSectionId = String.valueOf(idSection);
        // The module file name pairs product and section ids, for example product 42 and section 7
        // give "42_7.xml".
        String productIdSection = productId + "_" + idSectionId;
        LogCp.d(LOG_TAG, "Parsing module: " + productIdSection);
        moduleFileName = productIdSection + ".xml";
        map = new ParserModulesSax().parseModule(activity, moduleFileName, activity.getCode(), activity.getCatalog(), true);
        return map;
    }
    //endregion

    //region implements ProductViewDynamicInformationListener contentSectionFragment
    @Override
    public void startPhotoGalleryActivity(List<String> picSourcesFileNameList, String selectedPicSourceFilename, String layoutStyleBorder) {
        // The following callbacks from child pages are passed through to the host listener
        // unchanged.
        listener.startPhotoGalleryActivity(picSourcesFileNameList, selectedPicSourceFilename, layoutStyleBorder);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return productPrimary;
    }

    @Override
    public boolean isFieldHidden(String documentName, String fieldName, boolean defaultValue) {
        return listener.isFieldHidden(documentName, fieldName, defaultValue);
    }

    @Override
    public String getFieldFormat(String documentName, String fieldName) {
        return listener.getFieldFormat(documentName, fieldName);
    }

    //endregion

    //region view pager adapter

    private void setupViewPager(ViewPager viewPager) {

        // The child fragment manager owns the pages, so they belong to this dialog rather than to
        // the activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Information is always page 0. Content sections follow in sorted order, and references
        // come last when present.
        adapter.addFragment(ProductViewDynamicInformation.newInstance(xmlSkin, xmlProductSkin, productPrimary), getString(R.string.information));

        //Loops through the content sections in order to set their instances:
        for (XMLSection section: contentSections ) {
            // Type 9 sections get the related-products page, which also needs the product id;
            // every other section gets the generic content page.
            if(section.getSectionType() == 9){
                adapter.addFragment(RelatedProductsFr.newInstance(xmlSkin, xmlProductSkin, productId, section), section.getName());
            }else{
                adapter.addFragment(ContentSectionFragment.newInstance(xmlSkin, xmlProductSkin, section), section.getName());
            }
        }

        // The references page is added only for more than one reference. For example, two content
        // sections and three references give four pages, with references at index 3.
        if(productPrimary.getProductReferences().size() > 1)
            adapter.addFragment(ProductSheetReferencesFragment.newInstance(productPrimary, null, xmlSkin, true, ProductsListFragmentAdapter.SELECTOR_MODE_NONE), getString(R.string.references));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    //endregion

    //region implements ContentSectionFragmentListener
    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }
    //endregion

    @Override
    public void updateProductUnits(Product product) {
        listener.updateProductUnits(product);
    }

    @Override
    public void goToReferences() {
        // Every matching page is visited, so the last ProductSheetReferencesFragment wins. With no
        // references page the current item does not change.
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment myFragment = adapter.getFragmentList().get(i);
            if( myFragment instanceof ProductSheetReferencesFragment){
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public List<RelationType> getRelationTypes() {
        return null;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void goToOrderLines() {

    }

    @Override
    public void productReferenceSelected(ProductReference reference, ProductPrimary productPrimary) {

    }

    /**
     * Every reference is matched against every order line, and productFound becomes true if any
     * updateProductUnits call reports a change. Only then are the pages told to redraw.
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {
        boolean productFound = false;

        for (ProductReference productReference : productPrimary.getProductReferences()) {
            for (OrderLine orderLine : orderLines) {
                boolean isUpdatedLine = productReference.updateProductUnits(orderLine);
                if (isUpdatedLine) productFound = true;
            }
        }

        if (productFound) {
            notifyFragmentDataSetChanged(orderLines);
        } else {
            LogCp.d(LOG_TAG, "Product not found");
        }
    }

    public void notifyFragmentDataSetChanged(List<OrderLine> orderLines) {
        // Only visible pages are updated, and only the Information and References page types react
        // to order lines.
        for (Fragment fragment : adapter.getFragmentList()) {
            if (fragment.isVisible()) {
                if (fragment instanceof ProductViewDynamicInformation) {
                    ((ProductViewDynamicInformation) fragment).notifyDataSetChanged(orderLines);
                } else if (fragment instanceof ProductSheetReferencesFragment) {
                    ((ProductSheetReferencesFragment) fragment).notifyDataSetChanged(orderLines);
                }
            }
        }
    }

    public void refresh() {
        // The flag must be set before the reload request so that the resulting setPrimaryProduct
        // takes the refresh path.
        isRefresh = true;
        listener.getPrimaryProductAsyncTask(productId, ProductViewFragmented.TYPE_GET_PP_HANDSET);
    }

    public void clientDeactivated() {
        refresh();
    }

    public void orderDeactivated() {
        // Order items are reset on the shared product object, then the adapter is notified;
        // because getItemPosition returns POSITION_NONE, every page is treated as changed.
        productPrimary.resetOrderItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds two parallel lists, pages and titles, which addFragment keeps at the same index;
     * getItem and getPageTitle read them by position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        private List<Fragment> getFragmentList() {
            return mFragmentList;
        }

        /**
         * Pushes the new product into the Information and References pages, then notifies the
         * pager so those pages redraw.
         */
        public void refreshData(ProductPrimary productPrimary) {
            for (Fragment fragment : mFragmentList) {
                if (fragment instanceof ProductViewDynamicInformation) {
                    ((ProductViewDynamicInformation) fragment).setProduct(productPrimary);
                } else if (fragment instanceof ProductSheetReferencesFragment) {
                    ((ProductSheetReferencesFragment) fragment).setProductPrimary(productPrimary);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every object makes the ViewPager discard and re-query
            // all pages on each notifyDataSetChanged, instead of keeping their positions.
            return PagerAdapter.POSITION_NONE;
        }
    }
    //endregion

    private void setXmlSkinStyles() {
    }

    //region interfaces
    public interface ProductViewDynamicHandsetListener {
        /**
         * callerId tells the implementer which screen asked for the product; this class always
         * passes TYPE_GET_PP_HANDSET.
         */
        void getPrimaryProductAsyncTask(int productId, int callerId);

        void startPhotoGalleryActivity(List<String> dbProductSheetPhotoNameList, String photo, String layoutStyleBorder);

        void updateProductUnits(Product product);

        boolean isFieldHidden(String documentName, String fieldName, boolean defaultValue);

        String getFieldFormat(String documentName, String fieldName);
    }
    //endregion

    @Override
    public void showLoading() {
        // The null and isShowing checks avoid a crash when no progress dialog exists and avoid
        // showing it twice; dismissLoading mirrors this.
        if (activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing())
            activity.getProgressDialog().show();
    }

    @Override
    public void dismissLoading() {
        if (activity.getProgressDialog() != null && activity.getProgressDialog().isShowing())
            activity.getProgressDialog().dismiss();
    }
}
