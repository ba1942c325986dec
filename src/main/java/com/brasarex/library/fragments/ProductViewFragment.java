/*
 * Shows one product as a dialog. Arguments supply the product, the skin type and the initial
 * section, module and item ids, and a bus subscriber is registered on create. setProductContents
 * may first have the host preload the product and may call JS for related products. It then runs
 * LoadContentsAsyncTask, which takes sections from the product or parses them from XML files,
 * sorts them, can parse each section's modules, and passes them to loadSections on the main
 * thread, or waits until onResume if the state was already saved. Subclasses change behaviour
 * through the hook methods that return defaults here, and static helpers style section tabs from
 * skin and section files.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.ProductViewFragmented;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.ParserSectionsSax;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base product screen whose hooks (getProductViewType, the two preload flags,
 * loadContentsWithSectionModules, loadSections) do nothing or return defaults, so the base alone
 * only loads sections; getProductPrimary is the override that hands the product to the documents
 * and vCard child popups.
 */
public class ProductViewFragment extends DialogFragment implements DocumentsFragment.DocumentsFragmentListener,
        VCardFragment.VCardFragmentListener {

    private static final String LOG_TAG = "ProductViewFragment";

    /**
     * Slide directions; SLIDE_NONE is -1 so it cannot collide with the 0 and 1 directions.
     */
    public static final int SLIDE_TO_NEXT = 0;
    public static final int SLIDE_TO_PREVIOUS = 1;
    public static final int SLIDE_NONE = -1;
    public static final int PRODUCT_TYPE_9 = 9;
    public static final int PRODUCT_TYPE_DYNAMIC = 2;
    public static final int PRODUCT_TYPE_VERTICAL = 3;
    public static final int PRODUCT_TYPE_HORIZONTAL = 4;
    public static final int PRODUCT_TYPE_LIBRARY = 5;
    public static final int PRODUCT_TYPE_MULTIMEDIA = 6;

    protected static final String TAB_NORMAL = "normal";
    protected static final String TAB_HOVER = "hover";

    protected static final String ALIGNMENT_TOP = "top";
    protected static final String ALIGNMENT_BOTTOM = "bottom";
    protected static final String ALIGNMENT_LEFT = "left";
    protected static final String ALIGNMENT_RIGHT = "right";


    /**
     * Set in onAttach by a plain cast, so a host that is not a MyActivity fails there with
     * ClassCastException before the listener check runs.
     */
    protected MyActivity activity;
    /**
     * Kept in a field so that the very same object registered with the bus in onCreate can be
     * unregistered in onDestroy.
     */
    protected Object busEventListener;
    protected ProductViewFrListener listener;

    public static final String PATH_TO_NO_PHOTO = "media/img/b_nophoto.jpg";

    protected XMLSkin xmlSkin;
    protected XMLProductSkin xmlProductSkin;
    protected LayoutInflater inflater;
    protected ProductPrimary productPrimary;
    /**
     * The three initial ids default to 0 when their argument keys are absent.
     */
    protected int initialSectionId;
    protected int initialModuleId;
    protected int initialItemId;
    /**
     * Starts empty in onCreate and is replaced by getSections on the worker thread; if it is still
     * empty when loading ends, the host's deprecated product view is launched instead.
     */
    protected List<XMLSection> sections;
    /**
     * Not assigned in this class: it must be set before onViewCreated runs, because
     * setProductViewStyle reads its progress bar, and it is also handed to the JS call task as its
     * loading view.
     */
    protected ViewGroup loadingLayout;
    /**
     * Relative path of the form "/brasaRex/<code>/" with no files root in front of it.
     */
    protected String pathToCode;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is kept both as MyActivity, for catalog and skin data, and below as the
        // listener, for loading and navigation callbacks.
        this.activity = (MyActivity) context;
        if (context instanceof ProductViewFrListener) {
            this.listener = (ProductViewFrListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + ProductViewFrListener.class.toString());
        }
        // The inflater comes from the attached context, so it is only available once onAttach has
        // run.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Otto finds the @Subscribe method on this anonymous object when it is registered, so the
        // handler can reach the fragment's fields and methods.
        busEventListener = new Object() {
            @Subscribe
            public void getRelatedProductsResult(Events.PreloadRelatedProductsResult event) {
                // Results are posted on a global bus, so only a result for this fragment's own
                // activity starts the content load; the task's in-progress flag is cleared in
                // either case.
                if (event.getMyActivity().equals(activity)) {
                    relatedProductsPreloadedFromJS(event.getRelatedProducts());
                }
                if (getRelatedProductsAsyncTask != null) {
                    getRelatedProductsAsyncTask.setTaskInProgress(false);
                }
            }
        };
        GlobalState.getBus().register(busEventListener);

        this.xmlSkin = activity.getXmlSkin();
        // The arguments must carry the product under this key; without it the next line fails on a
        // null product.
        this.productPrimary = (ProductPrimary) getArguments().getSerializable("product_primary_intent_extra");
        LogCp.d(LOG_TAG, "Product ID: " + this.productPrimary.getProductPrimaryId());
        int productSkinType = getArguments().getInt("xmlProductSkinType", 0);
        // The product skin is chosen from the skin type argument (default 0) together with the
        // view type that a subclass reports.
        this.xmlProductSkin = xmlSkin.getProductSkin(productSkinType, getProductViewType());
        this.initialSectionId = getArguments().getInt("intentExtraInitialSection", 0);
        this.initialModuleId = getArguments().getInt("intentExtraInitialModule", 0);
        this.initialItemId = getArguments().getInt("intentExtraInitialITEM", 0);

        pathToCode = "/brasaRex/" + activity.getCode() + "/";
        sections = new ArrayList<>();
    }

    /**
     * Hook for subclasses; the base view type 0 is passed to getProductSkin in onCreate.
     */
    protected int getProductViewType(){
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so loadingLayout has to be assigned by then.
        setProductViewStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contents that finished loading while the screen was stopped are built now.
        if (loadContentsPending) {
            loadContentsPending = false;
            loadContentsFinished();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        // Unregistering stops related-product results from reaching a destroyed fragment.
        GlobalState.getBus().unregister(busEventListener);

        // Cancelling with interruption keeps the load tasks from building sections after the
        // fragment is gone.
        if (loadContentsAsyncTask != null){
            loadContentsAsyncTask.cancel(true);
        }
        if (getRelatedProductsAsyncTask != null){
            getRelatedProductsAsyncTask.cancel(true);
        }
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return productPrimary;
    }


    private CallJSAsyncTask getRelatedProductsAsyncTask;
    private LoadContentsAsyncTask loadContentsAsyncTask;
    /**
     * Set by onPostExecute when the state was already saved, and consumed exactly once in
     * onResume.
     */
    private boolean loadContentsPending;

    /**
     * Chooses one of three starts: a host product preload, a JS related-products call, or the
     * content load directly; with both hooks false, as in the base, the load task starts at once.
     */
    protected void setProductContents() {
        //Preload product primary from JS?
        if (preloadProductFromJS()) {
            // The caller id tells the host that this request is a preload, as opposed to the cart
            // and popup requests made by showProductInfo.
            listener.getPrimaryProductAsyncTask(productPrimary.getProductPrimaryId(), ProductViewFragmented.TYPE_GET_PP_PRELOAD); //This will do the next steps
        }
        else {
            if (preloadRelatedProductsFromJS()) {
                executePreloadRelatedProductFromJS();
            } else {
                loadContentsAsyncTask = new LoadContentsAsyncTask();
                loadContentsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    //Populate productPrimary with new data from JS.
    public void productPreloadedFromJS(ProductPrimary productPrimary){
        // After the product is refreshed, this repeats the else branch of setProductContents, so
        // the related-products step and the content load run the same way whether or not a preload
        // took place.
        this.updatePreloadedProductPrimary(productPrimary);

        //Preload related products from JS?
        if (preloadRelatedProductsFromJS()) {
            executePreloadRelatedProductFromJS();
        }
        else {
            loadContentsAsyncTask = new LoadContentsAsyncTask();
            loadContentsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    private void updatePreloadedProductPrimary(ProductPrimary productPrimary){}
    /**
     * Hook for subclasses; false skips the host product preload.
     */
    protected boolean preloadProductFromJS(){
        return false;
    }


    /**
     * Hook for subclasses; false skips the JS related-products call.
     */
    protected boolean preloadRelatedProductsFromJS(){
        return false;
    }

    private void executePreloadRelatedProductFromJS() {
        int primaryProductId = productPrimary.getProductPrimaryId();
        // For portfolio 12 and product 345 this builds
        // "PortFolioModule.ws.getRelatedProductsPP(12, 345,
        // 'brasaRex.resultPreloadRelatedProducts');", whose last argument names the JS callback
        // for the result.
        String jsFunction = "PortFolioModule.ws.getRelatedProductsPP(" + activity.getActivePortfolio().getCpObjectId() + ", " +
                primaryProductId + ", 'brasaRex.resultPreloadRelatedProducts');";
        // The task only sends the call; loading continues when the bus subscriber from onCreate
        // receives the related products.
        getRelatedProductsAsyncTask = new CallJSAsyncTask(loadingLayout, activity, jsFunction);
        getRelatedProductsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void relatedProductsPreloadedFromJS(List<RelationType> relations) {
        // Relations are stored on the product before the load starts, so the sections built later
        // can use them.
        productPrimary.setRelationTypes(relations);
        loadContentsAsyncTask = new LoadContentsAsyncTask();
        loadContentsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadContentsFinished() {
        // getView must still be a ViewGroup here, since the task is only cancelled at destroy.
        loadSections((ViewGroup) getView());
    }

    protected void loadSections(ViewGroup container) {
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around file parsing in doInBackground,
     * so the UI does not block while XML is read.
     */
    private class LoadContentsAsyncTask extends AsyncTask<Object, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.showLoading();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Writes the sections field from the worker thread; it is read on the main thread only
            // after onPostExecute.
            getSections();
            if (loadContentsWithSectionModules()) {
                getAllSectionModules();
            }
            // The result value carries no information; onPostExecute decides only from sections
            // and the fragment state.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer exec) {
            super.onPostExecute(exec);
            // The loading indicator is dismissed before any other check in this method.
            listener.dismissLoading();
            if (isCancelled()) {
                return;
            }
            if (!sections.isEmpty()) {
                // Once the state is saved, the sections' fragment transactions would fail, so
                // they are built when the screen resumes.
                if (isStateSaved()) {
                    loadContentsPending = true;
                } else {
                    loadContentsFinished();
                }
            } else {
                // No sections at all means this view has nothing to show, so the host switches to
                // its deprecated product view.
                listener.launchDeprecatedProductView();
            }
        }
    }

    /**
     * Hook; when true, every section's modules are parsed in the background before loadSections
     * runs.
     */
    protected boolean loadContentsWithSectionModules() {
        return false;
    }

    /**
     * Uses the product's own sections when they are already loaded; otherwise it scans the
     * catalog's modules folder for XML files belonging to this product and then sorts them by
     * position.
     */
    private void getSections() {
        if (productPrimary.isSectionsLoaded()) {
            LogCp.d(LOG_TAG, "Sections obtained from product");
            sections = productPrimary.getSections();
        } else {
            LogCp.d(LOG_TAG, "Sections obtained from section files");
            // Get sections from files
            String auxPath = "/brasaRex/" + activity.getCode() + "/xmls/" + activity.getCatalog() + "/";
            File folder = new File(activity.getFilesPath() + auxPath + "modules");
            if (folder.isDirectory()) {
                // The listing order is not defined, which is why the sections are sorted by
                // position afterwards.
                String[] sFile = folder.list();
                for (int i = 0; i < sFile.length; i++) {
                    String fileName = sFile[i];
                    if (fileName.endsWith(".xml")) {
                        // A file named "345_7.xml" splits into "345" and "7.xml": the first part
                        // is matched against the product id, and the second part, with its
                        // extension, is passed to the section parser.
                        String[] splitFileName = fileName.split("_");
                        if (Integer.parseInt(splitFileName[0]) == productPrimary.getProductPrimaryId()) {
                            ParserSectionsSax sax = new ParserSectionsSax();
                            XMLSection section = sax.parseSection(activity, splitFileName[1], activity.getCode(), activity.getCatalog());
                            sections.add(section);
                        }
                    }
                }
            }
            //Order sections by their positions attribute
            List<XMLSection> sectionsOrdered = new ArrayList<>();
            // Sorts only the position values and then, for each one, appends the first section
            // with that position that is not in the list yet. For example, positions 5, 2, 9 give
            // the sections in the order 2, 5, 9.
            int[] positions = new int[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                positions[i] = sections.get(i).getPosition();
            }
            //Order the array.
            Arrays.sort(positions);
            //Populate list of sections with the right order
            for (int position : positions) {
                for (XMLSection section : sections) {
                    // The contains check lets duplicate positions work: for positions 3 and 3, the
                    // first pass takes the first section at 3 and the second pass skips it and
                    // takes the next one.
                    if (section.getPosition() == position && !sectionsOrdered.contains(section)) {
                        // Adding at index size() appends, keeping the sorted order.
                        sectionsOrdered.add(sectionsOrdered.size(), section);
                        break;
                    }
                }
            }
            sections = sectionsOrdered;
        }

        // Logs section ids in final order to show the result of either source.
        LogCp.d(LOG_TAG, "Sections in order:");
        for (int i = 0; i < sections.size(); i++) {
            LogCp.d(LOG_TAG, "" + sections.get(i).getIdSection());
        }
    }

    /**
     * Replaces each section's modules with those parsed from its file; it runs only when
     * loadContentsWithSectionModules returns true.
     */
    private void getAllSectionModules() {
        for (XMLSection section : sections) {
            section.setModules(getSectionModules(section.getIdSection()));
        }
    }

    protected Map<Integer, XMLModule> getSectionModules(int idSection) {
        // Product 345 and section 7 give "345_7", the same name scheme that getSections matches,
        // with ".xml" appended for the parser.
        String paramFNS = productPrimary.getProductPrimaryId() + "_" + idSection;
        LogCp.d(LOG_TAG, "Parsing module: " + paramFNS);
        ParserModulesSax sax = new ParserModulesSax();
        return sax.parseModule(activity, paramFNS + ".xml", activity.getCode(), activity.getCatalog(), true);
    }


    /**
     * The product id may differ from this view's product, so related products can be opened or
     * added to the cart.
     */
    protected void showProductInfo(int productPrimaryId, boolean addToCart) {
        LogCp.d(LOG_TAG, "Getting ProductPrimary info from JS...");
        // addToCart true asks the listener to add the product to the cart, false to show its popup.
        listener.getPrimaryProductAsyncTask(productPrimaryId, addToCart ? ProductViewFragmented.TYPE_GET_PP_ADD_TO_CART : ProductViewFragmented.TYPE_GET_PP_SHOW_POPUP);
    }

    protected void loadDocumentsSectionPopup(XMLSection section) {
        // The modules map must be a HashMap at run time for this cast; fewer than two entries, or
        // a hidden or document-less module at key 1, shows the no-info toast.
        HashMap<Integer, XMLModule> modules = (HashMap<Integer, XMLModule>) section.getModules();
        if (modules.size() < 2 || modules.get(1).isHidden() || modules.get(1).getDocuments().isEmpty()) {
            Log.d(LOG_TAG, "Documents Module is hidden or empty! do nothing");
            Toast.makeText(activity, R.string.no_info, Toast.LENGTH_LONG).show();
        } else {
            // Sections displayed as "advanced_docs" open the activity's advanced search for this
            // product instead of the documents popup.
            if (section.getDisplay().equalsIgnoreCase("advanced_docs")) {
                activity.goToAdvancedSearch(productPrimary);
            } else {
                DocumentsFragment df = DocumentsFragment.newInstance(xmlProductSkin, activity.getCode(), modules.get(1));
                // The child fragment manager ties the popup to this dialog rather than to the
                // activity.
                df.show(getChildFragmentManager(), df.getClass().toString());
            }
        }
    }

    protected void loadVcardSectionPopup(XMLSection section) {
        // Same rule as the documents popup: at least two modules and a visible module at key 1,
        // but no emptiness check on the vCard itself.
        if (section.getModules().size() < 2 || section.getModules().get(1).isHidden()) {
            Log.d(LOG_TAG, "Documents Module is hidden or empty! do nothing");
            Toast.makeText(activity, R.string.no_info, Toast.LENGTH_LONG).show();
        } else {
            VCardFragment vCardFragment = VCardFragment.newInstance(xmlSkin, section.getModules().get(1).getVcard());
            vCardFragment.show(getChildFragmentManager(), vCardFragment.getClass().toString());
        }
    }

    /**
     * Types 11 and 9 have their own checks; types 3, 4, 5, 8 and 15 always count as having
     * content, and any other type needs more than one module, so type 7 with modules {0, 1} is
     * true and with only {0} is false.
     */
    protected boolean hasContent(XMLSection section, Map<Integer, XMLModule> modules) {
        LogCp.d(LOG_TAG, "Checking content for section: " + section.getName() + " with type: " + section.getSectionType());
        if (section.getSectionType() == 11) {
            return hasContentSectionIcons(modules);
        } else if (section.getSectionType() == 9) {
            return hasContentRelatedProducts(section, modules);
        } else {
            return section.getSectionType() == 4 ||
                    section.getSectionType() == 3 ||
                    section.getSectionType() == 5 ||
                    section.getSectionType() == 8 ||
                    section.getSectionType() == 15 ||
                    modules.size() > 1;
        }
    }

    protected boolean hasContentSectionIcons(Map<Integer, XMLModule> modules) {
        // Icons need a second module and at least one product icon in the module at key 1.
        return modules.size() > 1 && modules.get(1).getIconesProducte().size() > 0;
    }

    protected boolean hasContentRelatedProducts(XMLSection section, Map<Integer, XMLModule> modules) {
        // Only the module count matters here; the section argument is left for subclasses that
        // override this.
        return modules.size() > 1;
    }

    protected void setProductViewStyle() {
        // Throws if loadingLayout is still null, so subclasses must assign it first.
        ProgressBar pb = loadingLayout.findViewById(R.id.progressBar);
        activity.setProgressBarColor(pb);
    }

    // Applies the skin's photo/content width percentages as layout weights
    protected void setLayoutDimensions(ViewGroup photoLayout, ViewGroup contentLayout, boolean isLinearLayout) {
        // An empty photo width leaves the weights as they are; when it is set, the content width
        // must also parse, so "40%" and "60%" become weights 40 and 60, a 40/60 split.
        if (!xmlProductSkin.getLayoutDimensionPhotoWidth().equals("")) {
            LogCp.d(LOG_TAG, "Layout left dimensions: " + xmlProductSkin.getLayoutDimensionPhotoWidth());
            LogCp.d(LOG_TAG, "Layout right dimensions: " + xmlProductSkin.getLayoutDimensionContentWidth());
            float photoWeight = Float.parseFloat(xmlProductSkin.getLayoutDimensionPhotoWidth().replace("%", ""));
            float contentWeight = Float.parseFloat(xmlProductSkin.getLayoutDimensionContentWidth().replace("%", ""));
            // The flag must match the real parent: LinearLayout params get weight,
            // ConstraintLayout params get horizontalWeight, and a wrong flag fails the cast.
            if (isLinearLayout) {
                ((LinearLayout.LayoutParams) photoLayout.getLayoutParams()).weight = photoWeight;
                ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).weight = contentWeight;
            } else {
                ((ConstraintLayout.LayoutParams) photoLayout.getLayoutParams()).horizontalWeight = photoWeight;
                ((ConstraintLayout.LayoutParams) contentLayout.getLayoutParams()).horizontalWeight = contentWeight;
            }
        } else {
            LogCp.w(LOG_TAG, "No style for layout dimensions");
        }
    }

    public static void setTabBgStyle(MyActivity activity, XMLSection section, RelativeLayout hLayout, int dimension) {
        // Files are looked up with keys 0 to size()-1, so the map is expected to use consecutive
        // keys from 0; a later file of the same type replaces an earlier one.
        HashMap<Integer, BrasaRexFile> bgFiles = section.getFilesPestanyes();
        String bgNormal = "";
        String bgSelected = "";

        //Search for the files in the xml object
        for (int i = 0; i < bgFiles.size(); i++) {
            String src = bgFiles.get(i).getSrc();
            String attribute = bgFiles.get(i).getType();

            if (attribute.equals("normal")) {
                bgNormal = src;
            } else if (attribute.equals("hover")) {
                bgSelected = src;
            }
        }

        // Convert images to Bitmap
        try {
            // Both images are read as file URIs under the activity's code path and scaled to the
            // pixel height of the given dimension resource.
            Bitmap bmapNormal = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getPathToCode() + bgNormal));
            bmapNormal = BitmapHelper.scaleToFitHeight(bmapNormal, activity.getResources().getDimensionPixelSize(dimension), true);
            Bitmap bmapPressed = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file://" + activity.getPathToCode() + bgSelected));
            bmapPressed = BitmapHelper.scaleToFitHeight(bmapPressed, activity.getResources().getDimensionPixelSize(dimension), true);

            //Set tab background
            activity.paintStateListBackground(hLayout,
                    new BitmapDrawable(activity.getResources(), bmapPressed),
                    new BitmapDrawable(activity.getResources(), bmapNormal));

            // The tab width follows the scaled normal image so the background is not stretched.
            hLayout.getLayoutParams().width = bmapNormal.getWidth();
        } catch (IOException e) {
            LogCp.e(LOG_TAG, "setTabBgStyle: Error loading background images " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Colours fall back to black when the skin leaves H2 or H3 empty; the normal and selected
     * states share the H2 colour, and only the third colour comes from H3.
     */
    public static void setTabTextStyle(MyActivity activity, XMLProductSkin xmlProductSkin, TextView headerText) {
        int normal, selected, selectedText;

        if (xmlProductSkin.getDefaultH2Color().isEmpty()) {
            normal = activity.getResources().getColor(R.color.black);
        } else {
            normal = activity.rgbaToColor(xmlProductSkin.getDefaultH2Color());
        }

        selected = normal;

        if (xmlProductSkin.getDefaultH3Color().isEmpty()) {
            selectedText = activity.getResources().getColor(R.color.black);
        } else {
            selectedText = activity.rgbaToColor(xmlProductSkin.getDefaultH3Color());
        }


        activity.paintStateListTextView(headerText, normal, selected, selectedText);
        // Font
        if (!xmlProductSkin.getDefaultH3FontFamily().isEmpty()) {
            activity.canviarFont(headerText, xmlProductSkin.getDefaultH3FontFamily());
        } else {
            // Without a skin font family, a bundled font asset is used.
            AppUtils.setFont(headerText, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        }

        if (!xmlProductSkin.getDefaultH3FontSize().isEmpty()) {
            // The skin's size is parsed as a float, which TextView.setTextSize reads in sp units.
            headerText.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH3FontSize()));
        }

        // Only the exact string "true" turns on all caps.
        AppUtils.setTextAllCaps(headerText, xmlProductSkin.getDefaultH3UpperCase().equals("true"));
    }

    public static void setTabIcon(MyActivity activity, XMLSection section, RelativeLayout hLayout) {
        // Uses the same key rule as setTabBgStyle: keys 0 to size()-1, and the last normal or
        // hover entry wins.
        HashMap<Integer, BrasaRexFile> bgFiles = section.getFilesIcoEntradaMenu();
        String bgNormal = "";
        String bgSelected = "";

        //Search for the files in the xml object
        for (int i = 0; i < bgFiles.size(); i++) {
            String src = bgFiles.get(i).getSrc();
            String attribute = bgFiles.get(i).getType();

            if (attribute.equals("normal")) {
                bgNormal = src;
            } else if (attribute.equals("hover")) {
                bgSelected = src;
            }
        }

        // The icon is shown only when both the normal and the hover file names are non-blank;
        // otherwise it is removed from the layout.
        if (!bgNormal.trim().isEmpty() && !bgSelected.trim().isEmpty()) {
            hLayout.findViewById(R.id.tabIcon).setVisibility(View.VISIBLE);


            int tabWidthPx = 0;
            int tabHeightPx = 0;

            // Both icons are requested at the fixed tab icon size from dimension resources.
            tabWidthPx = activity.getResources().getDimensionPixelSize(R.dimen.tab_icon_width);
            tabHeightPx = activity.getResources().getDimensionPixelSize(R.dimen.tab_icon_height);

            ImageView tabIcon = hLayout.findViewById(R.id.tabIcon);
            loadTabIcons(activity, tabIcon, tabWidthPx, tabHeightPx, bgNormal, bgSelected);

        } else {
            //Hide tab icon
            hLayout.findViewById(R.id.tabIcon).setVisibility(View.GONE);
        }


    }


    //Tab icon as a StateListDrawable to allow tab selection feedback
    private static void loadTabIcons(MyActivity activity, ImageView view, int tabWidthPx, int tabHeightPx, String bgNormal, String bgSelected) {
        // Slot 0 holds the normal icon and slot 1 the selected one; the loads are chained, so slot
        // 0 is filled before the second load starts and the state list is built only after both.
        Drawable[] bgSelector = new Drawable[]{null, null};

        // A failed load goes on with the error image in its slot.
        GlideApp.with(activity)
                .load(activity.getPathToCode() + bgNormal)
                .error(R.drawable.no_photo)
                .into(new SimpleTarget<Drawable>(tabWidthPx, tabHeightPx) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        bgSelector[0] = resource;

                        // The second load starts from either callback, so a failed normal icon
                        // still leads to a full state list.
                        loadTabIconSelected(activity, view, tabWidthPx, tabHeightPx, bgSelector, bgSelected);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        bgSelector[0] = errorDrawable;

                        loadTabIconSelected(activity, view, tabWidthPx, tabHeightPx, bgSelector, bgSelected);
                    }
                });

    }

    private static void loadTabIconSelected(MyActivity activity, ImageView view, int tabWidthPx, int tabHeightPx, Drawable[] bgSelector, String bgSelected) {
        GlideApp.with(activity)
                .load(activity.getPathToCode() + bgSelected)
                .error(R.drawable.no_photo)
                .into(new SimpleTarget<Drawable>(tabWidthPx, tabHeightPx) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        bgSelector[1] = resource;

                        // The selected and normal drawables alternate through the four state
                        // positions.
                        view.setImageDrawable(activity.setStateListDrawable(bgSelector[1], bgSelector[0], bgSelector[1], bgSelector[0]));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The error drawable fills the selected slot, so the state list is still
                        // built.
                        bgSelector[1] = errorDrawable;

                        view.setImageDrawable(activity.setStateListDrawable(bgSelector[1], bgSelector[0], bgSelector[1], bgSelector[0]));
                    }
                });
    }

    /**
     * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface ProductViewFrListener {

        /**
         * callerId is one of the ProductViewFragmented TYPE_GET_PP_* values and tells the host why
         * the product is being fetched.
         */
        void getPrimaryProductAsyncTask(int productId, int callerId);

        void callJSFunction(String jsFunction);

        String getFieldFormat(String moduleType, String fieldName);

        boolean isFieldHidden(String moduleType, String fieldName, boolean defaultHiddenValue);

        void showLoading();

        void dismissLoading();

        void startPhotoGalleryActivity(List<String> photosList, String selectedPhoto, String layoutStyleBorder);

        void launchDeprecatedProductView();

        void showRelatedProduct(ProductPrimary productPrimary, int direction);

        void showSharePopup(ProductPrimary productPrimary);
    }
}
