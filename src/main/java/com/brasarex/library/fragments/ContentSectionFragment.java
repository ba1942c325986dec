/*
 * Shows one product section, either as a popup dialog or as an embedded fragment, built from the
 * skin and section objects passed in its arguments. It asks its listener for the section's module
 * map and fills the screen according to the section type. Type 11 shows an icon list taken from
 * module key 1. Type 9 hides the scroll area and shows a related-products child fragment instead.
 * Any other type adds one gallery, documents or CMS child fragment per visible module into a
 * vertical container. Child fragments call back through the listener interfaces this class
 * implements, and most of those calls are forwarded unchanged to ContentSectionFragmentListener.
 * onAttach must run before onCreateView, because loading content needs myActivity, inflater and
 * listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.ProductViewIconsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentSectionFragment extends DialogFragment implements CmsFragment.CmsFragmentListener, GalleryFragment.GalleryFragmentListener, DocumentsFragment.DocumentsFragmentListener, RelatedProductsFr.RelatedProductsFrListener {
    private static final String LOG_TAG = "ContentSectionFragment";
    private static final String INTENT_EXTRA_SECTION = "intentExtraSection";

    /**
     * Set to false on attach and updated by setUserVisibleHint. showLoading returns it, so child
     * CMS fragments are told to show loading only while this page is marked visible.
     */
    private boolean isVisibleToUser;
    private MyActivity myActivity;
    // XML
    private XMLSkin xmlSkin;
    private XMLProductSkin xmlProductSkin;
    private XMLSection xmlSection;
    /**
     * Module map for the current section, keyed by position, as returned by the listener. It is
     * replaced on every loadSectionContent call.
     */
    private Map<Integer, XMLModule> xmlModules;
    // Misc
    private String pathToCode;
    /**
     * Either the parent fragment or the host activity, chosen in onAttach. Section modules,
     * gallery launches and related-product data all come through it.
     */
    private ContentSectionFragmentListener listener;
    // View
    private ScrollView variableContentScrollView;
    private LinearLayout variableContent;
    private View relatedProductsContainer;
    /**
     * Taken from the activity in onAttach and used by loadIconsModule. It is separate from the
     * inflater parameter that onCreateView receives.
     */
    LayoutInflater inflater;

    /**
     * The three objects go into the arguments bundle as Serializable values, so they survive
     * fragment recreation. onCreate reads them back under the same keys, so the keys here and
     * there must match.
     */
    public static ContentSectionFragment newInstance(XMLSkin xmlSkin, XMLProductSkin xmlProductSkin, XMLSection xmlSection) {
        ContentSectionFragment fr = new ContentSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("xmlProductSkin", xmlProductSkin);
        args.putSerializable(INTENT_EXTRA_SECTION, xmlSection);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MyActivity, and the rest of the
        // class relies on its getCode and styling helpers.
        myActivity = (MyActivity) context;
        inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent fragment takes precedence. When this fragment is nested, the parent must
        // implement the listener even if the activity also does. Failing the check on whichever
        // host applies throws at attach time rather than later.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ContentSectionFragmentListener) {
                listener = (ContentSectionFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ContentSectionFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ContentSectionFragmentListener) {
                listener = (ContentSectionFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ContentSectionFragmentListener.class.toString());
            }
        }

        isVisibleToUser = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve data from the fragment arguments
        Bundle args = getArguments();
        // Assumes non-null arguments, which holds when the fragment is created through
        // newInstance.
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        xmlProductSkin = (XMLProductSkin) args.getSerializable("xmlProductSkin");
        xmlSection = (XMLSection) args.getSerializable(INTENT_EXTRA_SECTION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Only used when shown as a dialog: the window has no title and a faint gray background,
        // fixed popup dimensions from resources, is centered, closes on an outside touch and keeps
        // the soft keyboard hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.content_section_fragment, null, false);

        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 makes the gray about 8% opaque.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // getAttributes returns the window's own parameters, which are edited in place here.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_section_fragment, container, false);
        LogCp.d(LOG_TAG, "Childs " + getChildFragmentManager().getFragments().size());

        // These three views must be found before content is loaded, because cleanVariableContent
        // and every loader write to them.
        variableContentScrollView = rootView.findViewById(R.id.variableContentScrollView);
        variableContent = rootView.findViewById(R.id.variableContent);
        relatedProductsContainer = rootView.findViewById(R.id.relatedProductsContainer);
        // Parse the localPathToCode
        pathToCode = "/brasaRex/" + myActivity.getCode() + "/";
        // Load section content
        loadSectionContent();
        // Runs after content loading and only recolours the scroll view's scrollbar through the
        // activity.
        setXmlSkinStyles(rootView);


        return rootView;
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept so that showLoading can answer child fragments later.
        this.isVisibleToUser = isVisibleToUser;
    }

    private void loadSectionContent() {
        // Clearing first means a reload never stacks old views under new ones, and it resets any
        // earlier related-products layout back to the scroll view.
        cleanVariableContent();

        // Section types 11 and 9 are tested before the empty check. Type 9 never reads the module
        // map, and type 11 has its own empty handling.
        xmlModules = listener.getSectionModules(xmlSection.getIdSection());
        // Section type 11: icons, 9: related products
        if (xmlSection.getSectionType() == 11) {
            // Icons are read from key 1, not key 0, so the section's icon module is expected at
            // that key.
            if (hasContentSectionIcons(xmlModules)) {
                loadIconsModule(variableContent, xmlModules.get(1));
            } else {
                LogCp.w(LOG_TAG, "No icons for this product");
                loadNoContentsModule();
            }

        } else if (xmlSection.getSectionType() == 9) {
            loadRelatedProductsSection(xmlSection);

        } else if (xmlModules.isEmpty()) {
            LogCp.w(LOG_TAG, "No content for the selected section");
            loadNoContentsModule();

        } else {
            // Modules are read by keys 0 to size-1 in order, so the map's keys are expected to run
            // consecutively from 0. Display order follows key order. A hidden module is skipped
            // but still uses up its index in the tags.
            for (int j = 0; j < xmlModules.size(); j++) {
                XMLModule module = xmlModules.get(j);
                // Check if the Module is hidden or not
                if (module.isHidden()) {
                    Log.d(LOG_TAG, "Hidden module: " + module.getName());
                    continue;
                }
                // Check the Module type and display it
                switch (module.getType()) {
                    // 2 is a gallery, 3 a documents list and 1 a CMS page. Types -1 and 4 add
                    // nothing and log nothing, and any other value is only logged as an error.
                    case 2:
                        loadGalleryModule(module, j);
                        break;
                    case 3:
                        loadDocumentsModule(module, j);
                        break;
                    case 1:
                        loadCmsModule(module, j, false);
                        break;
                    case -1:
                        break;
                    case 4:
                        break;
                    default:
                        LogCp.e(LOG_TAG, "Unknown Module type! " + module.getType());
                        break;
                }
            }
        }
    }

    private void cleanVariableContent() {
        // Returns the layout to scroll mode: it empties the module container, shows the scroll
        // view and hides the related-products container that type 9 may have shown.
        variableContent.removeAllViews();
        variableContentScrollView.setVisibility(View.VISIBLE);
        relatedProductsContainer.setVisibility(View.GONE);
    }

    private boolean hasContentSectionIcons(Map<Integer, XMLModule> modules) {
        // Needs at least two entries, since it reads key 1. With the map {0: a, 1: module with 3
        // icons}, size 2 > 1 and 3 > 0, so the result is true. With only key 0, the size test
        // fails and get(1) is never called.
        return modules.size() > 1 && modules.get(1).getIconesProducte().size() > 0;
    }

    private void loadGalleryModule(XMLModule module, int pos) {
        // Tag is the module id and the position as text, joined by an underscore. For example,
        // id 12 at position 3 gives "12_3".
        String tag = "" + module.getIdModule() + "_" + pos;
        // Check if fragment is already set on Manager
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            // Check if gallery has images
            if (!module.getGalleryImages().isEmpty()) {
                // Get ArrayList with the gallery
                HashMap<Integer, BrasaRexDocument> galleryImages = module.getGalleryImages();
                // The gallery map is copied into a list by keys 0 to size-1, with the same
                // consecutive-key expectation. For example, keys {0,1,2} give a three-item list in
                // key order.
                ArrayList<BrasaRexDocument> galleryImagesArrayList = new ArrayList<>();
                for (int i = 0; i < galleryImages.size(); i++) {
                    galleryImagesArrayList.add(galleryImages.get(i));
                }
                // Create fragment
                GalleryFragment galleryFragment = GalleryFragment.newInstance(xmlSkin, galleryImagesArrayList, module, xmlProductSkin);
                // Add fragment to screen
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Added into variableContent by its view id, so child fragments stack in the
                // LinearLayout in commit order. The findFragmentByTag check above stops a
                // duplicate when the child manager has already restored one with the same tag.
                ft.add(variableContent.getId(), galleryFragment, tag);
                ft.commit();
            } else {
                // An empty gallery still adds the placeholder text, so a section can show real
                // modules and the placeholder together.
                LogCp.d(LOG_TAG, "Gallery Module is empty");
                loadNoContentsModule();
            }
        }
    }

    private void loadDocumentsModule(XMLModule module, int pos) {
        // Uses the same id_position tag and restore check as the gallery loader, and passes the
        // activity code to the documents fragment.
        String tag = "" + module.getIdModule() + "_" + pos;
        // Check if fragment is already set on Manager
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            // Check that the module has documents
            if (!module.getDocuments().isEmpty()) {
                // Create fragment
                DocumentsFragment documentsFragment = DocumentsFragment.newInstance(xmlProductSkin, myActivity.getCode(), module);
                // Add fragment to screen
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(variableContent.getId(), documentsFragment, tag);
                ft.commit();
            } else {
                LogCp.d(LOG_TAG, "Documents Module is empty");
                loadNoContentsModule();
            }
        }
    }

    private void loadCmsModule(XMLModule module, int pos, boolean hideTitle) {
        // Unlike the gallery and documents loaders, this one adds a CMS fragment without checking
        // for content first. hideTitle is not passed on.
        String tag = "" + module.getIdModule() + "_" + pos;
        // Check if fragment is already set on Manager
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            // Create fragment
            CmsFragment cmsFragment = CmsFragment.newInstance(module, pathToCode);
            // Add fragment to screen
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(variableContent.getId(), cmsFragment, tag);
            ft.commit();
        }
    }

    private void loadIconsModule(LinearLayout container, XMLModule iconsModule) {
        LogCp.d(LOG_TAG, "Loading Icons module...");
        // Inflate the layout
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.product_view_icons_layout, null);
        // Set custom ListName
        ViewGroup iconsHeader = layout.findViewById(R.id.iconsHeader);
        // The header row is shown only when the module supplies a list name. Otherwise it is
        // removed from the layout.
        if (!iconsModule.getIconsListName().isEmpty()) {
            iconsHeader.setVisibility(View.VISIBLE);
            TextView iconsListName = iconsHeader.findViewById(R.id.iconsListName);
            iconsListName.setText(iconsModule.getIconsListName());
        } else {
            iconsHeader.setVisibility(View.GONE);
        }
        // Set ListView
        ListView iconsListView = layout.findViewById(R.id.iconsListView);
        // The adapter gets the icon list itself, plus the product skin and local path used to
        // style and locate each icon.
        ProductViewIconsAdapter adapter = new ProductViewIconsAdapter(myActivity, iconsModule.getIconesProducte(), xmlProductSkin, pathToCode);
        iconsListView.setAdapter(adapter);
        // Add it to the container
        container.addView(layout);
        container.invalidate();
    }

    private void loadRelatedProductsSection(XMLSection relatedProductsSection) {
        LogCp.d(LOG_TAG, "Loading Related Products section: " + relatedProductsSection.getIdSection());
        // A single fixed tag means at most one related-products child exists, however often this
        // runs. The visibility swap below still happens when that child already exists.
        if (getChildFragmentManager().findFragmentByTag("relatedProducts") == null) {
            // The primary product id comes from the listener, so the listener must already have a
            // product when this section loads.
            RelatedProductsFr relatedProductsFragment = RelatedProductsFr.newInstance(xmlSkin, xmlProductSkin, listener.getProductPrimary().getProductPrimaryId(), relatedProductsSection);
            getChildFragmentManager().beginTransaction().add(relatedProductsContainer.getId(), relatedProductsFragment, "relatedProducts").commit();
        }
        relatedProductsContainer.setVisibility(View.VISIBLE);
        variableContentScrollView.setVisibility(View.GONE);
    }

    private void loadNoContentsModule() {
        // Create the TextView
        TextView noContentsTextView = new TextView(myActivity);
        noContentsTextView.setText(getString(R.string.no_content_section));
        // Set layout params
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        noContentsTextView.setLayoutParams(layoutParams);
        noContentsTextView.setGravity(Gravity.CENTER);
        // Set typography
        setNoContentsStyle(noContentsTextView);
        // Add the TextView to the container
        variableContent.addView(noContentsTextView);
    }

    private void setNoContentsStyle(TextView noContentsTV) {
        // Set text color
        if (!xmlProductSkin.getDefaultTextColor().isEmpty()) {
            myActivity.pintarRgbaText(noContentsTV, xmlProductSkin.getDefaultTextColor());
        } else {
            noContentsTV.setTextColor(getResources().getColor(R.color.black));
        }
        // Typography
        if (!xmlProductSkin.getDefaultTextFontFamily().equals("")) {
            myActivity.canviarFont(noContentsTV, xmlProductSkin.getDefaultTextFontFamily());
        } else {
            myActivity.canviarFont(noContentsTV, "fonts/sf-ui-display-regular-webfont.ttf");
        }
    }

    private void setXmlSkinStyles(View fragmentLayout) {
        // ScrollBar of ScrollView
        myActivity.setScrollBarColor(fragmentLayout.findViewById(R.id.variableContentScrollView));
    }



    //////// CmsFragment.CmsFragmentListener ////////

    @Override
    public void errorLoadingCms() {
        // Only logs. The CMS child stays where it is, and no placeholder is added.
        LogCp.w(LOG_TAG, "Error loading CMS fragment...");
    }

    @Override
    public boolean showLoading() {
        // Reports the visibility recorded by setUserVisibleHint, which starts as false after
        // attach.
        return isVisibleToUser;
    }



    //////// GalleryFragment.GalleryFragmentListener ////////

    @Override
    public void showGallery(List<String> galleryFilenames, String galleryFolderRemotePath, String galleryFolderLocalPath) {
        // The gallery file list and both folder paths are passed on in the same order.
        listener.startPhotoGalleryActivity(galleryFilenames, galleryFolderRemotePath, galleryFolderLocalPath);
    }



    //////// RelatedProductsFr.RelatedProductsFrListener ////////

    @Override
    public List<RelationType> getRelationTypes() {
        // All three related-products callbacks are answered by the outer listener, so this
        // fragment holds no product data of its own.
        return listener.getRelationTypes();
    }

    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean isTitle) {
        return listener.isFieldHidden(sectionName, fieldName, isTitle);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return listener.getProductPrimary();
    }



    /**
     * Implemented by the parent fragment or, when not nested, by the host activity. onAttach
     * enforces this.
     */
    public interface ContentSectionFragmentListener {
        Map<Integer, XMLModule> getSectionModules(int idSection);
        void startPhotoGalleryActivity(List<String> galleryImages, String title, String directoryPath);
        List<RelationType> getRelationTypes();
        boolean isFieldHidden(String sectionName, String fieldName, boolean isTitle);
        ProductPrimary getProductPrimary();
    }

}
