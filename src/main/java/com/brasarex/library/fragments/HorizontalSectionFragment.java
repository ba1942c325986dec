/*
 * Shows one product section as a centered popup dialog, with an auto-scrolling image gallery on
 * top and a child ContentSectionFragment below. The section's modules are parsed from an XML file
 * named after the product id and the section id. Modules of type 2 feed the gallery, and the rest
 * reach the child through getSectionModules. The fragment also sits between the child and its own
 * host: the child's requests for product data, hidden fields and the photo viewer are forwarded to
 * the listener resolved in onAttach.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.AutoScrollingViewPager;
import com.brasarex.library.view.DotTabLayout;
import com.brasarex.library.view.adapters.GalleryPageAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalSectionFragment extends DialogFragment implements ContentSectionFragment.ContentSectionFragmentListener, GalleryPageAdapter.GalleryPageAdapterListener {

    private static final String LOG_TAG = HorizontalSectionFragment.class.getSimpleName();
    /**
     * Bundle key for the section. The other arguments use inline literal keys, which newInstance
     * and onCreate must keep identical.
     */
    private static final String INTENT_EXTRA_SECTION = "xmlSection";

    private XMLSkin xmlSkin;
    private XMLProductSkin xmlProductSkin;
    private XMLSection xmlSection;
    /**
     * Joined with the section id to build the module file name in getXMLModules.
     */
    private int productId;

    /**
     * Either the parent fragment or the host activity, chosen in onAttach. Every forwarded
     * callback goes through it.
     */
    private HorizontalSectionFragmentListener listener;
    /**
     * Modules of this section keyed by position, filled in onCreateView. Both the gallery loop and
     * getSectionModules read keys 0 to size-1 in order, so the parser is expected to number them
     * without gaps.
     */
    private Map<Integer, XMLModule> xmlModules;
    private MyActivity myActivity;

    //Modules
    private XMLModule galleryModule;

    //Views
    private AutoScrollingViewPager galleryViewPager;
    /**
     * Gallery page indicator, bound to the pager in loadGalleryModule.
     */
    private DotTabLayout dotTabsLayout;

    /**
     * Packs every input into the arguments bundle so the framework can recreate the fragment with
     * them. onCreate unpacks them under the same keys.
     */
    public static HorizontalSectionFragment newInstance(XMLSkin xmlSkin, XMLProductSkin xmlProductSkin, XMLSection xmlSection, int productId) {
        HorizontalSectionFragment fragment = new HorizontalSectionFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putSerializable("xmlProductSkin", xmlProductSkin);
        arguments.putSerializable(INTENT_EXTRA_SECTION, xmlSection);
        arguments.putInt("id_product", productId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast without a check, so the fragment can only be attached to a MyActivity. Any other
        // host fails here with a ClassCastException.
        myActivity = (MyActivity) context;

        // A parent fragment takes priority as the listener, and the activity is used only when
        // there is no parent. A candidate that does not implement the interface fails fast with a
        // ClassCastException naming both types.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof HorizontalSectionFragmentListener) {
                listener = (HorizontalSectionFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + HorizontalSectionFragmentListener.class.toString());
            }
        } else {
            if (context instanceof HorizontalSectionFragmentListener) {
                listener = (HorizontalSectionFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + HorizontalSectionFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, because the reads below do not check
        // for missing arguments.
        Bundle arguments = getArguments();
        xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        xmlProductSkin = (XMLProductSkin) arguments.getSerializable("xmlProductSkin");
        xmlSection = (XMLSection) arguments.getSerializable(INTENT_EXTRA_SECTION);
        productId = arguments.getInt("id_product");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Builds a plain untitled Dialog and gives its window its own copy of the same layout that
        // onCreateView inflates.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.horizontal_section_fragment, null, false);

        Drawable dialogColor = new ColorDrawable(Color.GRAY);
        // Alpha 20 on the 0 to 255 scale makes the window background a faint, mostly transparent
        // gray.
        dialogColor.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(dialogColor);
        // Inflate and set the layout for the dialog
        dialog.getWindow().setContentView(view);

        // The size comes from dimension resources and the window is centered. Touching outside the
        // popup dismisses it, and the soft keyboard starts hidden.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horizontal_section_fragment, container, false);
        galleryViewPager = rootView.findViewById(R.id.galleryViewPager);
        dotTabsLayout = rootView.findViewById(R.id.tabDots);

        // Order matters here: the module map must exist before the gallery is built and before the
        // content fragment is added, since initViewPagerGallery and getSectionModules both read
        // it.
        xmlModules = getXMLModules(xmlSection.getIdSection());
        initViewPagerGallery();
        initContentSection();
        setXmlSkinStyles(rootView);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    private void loadGalleryModule(@NonNull XMLModule xmlModule) {
        // Copies the gallery documents by keys 0 to size-1 into a list for the adapter, preserving
        // the map's numbering as page order.
        List<Object> galleryDocuments = new ArrayList<>();
        Map<Integer, BrasaRexDocument> xmlDocuments = xmlModule.getGalleryImages();
        for (int i = 0; i < xmlDocuments.size(); i++) {
            galleryDocuments.add(xmlDocuments.get(i));
        }
        // Passes this fragment as the adapter's GalleryPageAdapterListener and crops images to
        // fill each page.
        GalleryPageAdapter adapter = new GalleryPageAdapter(this, myActivity, galleryDocuments, ImageView.ScaleType.CENTER_CROP);
        galleryViewPager.setAdapter(adapter);

        dotTabsLayout.setupWithViewPager(myActivity, galleryViewPager, xmlSkin);
        // Dots are hidden for 0 or 1 images. Above 15 the tabs scroll, otherwise they are fixed,
        // so 20 images give a scrollable strip and 15 a fixed one.
        if (galleryDocuments.size() <= 1) {
            dotTabsLayout.setVisibility(View.GONE);
        }
        if (galleryDocuments.size() > 15) {
            dotTabsLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            dotTabsLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Scans the modules in key order. If several have type 2, each is loaded in turn, and the last
     * becomes galleryModule and the pager's adapter. With none, galleryModule stays null and the
     * pager gets no adapter.
     */
    private void initViewPagerGallery() {
        //Load modules
        for (int i = 0; i < xmlModules.size(); i++) {
            XMLModule module = xmlModules.get(i);
            // Type 2 is the gallery module
            if (module.getType() == 2) {
                galleryModule = module;
                //Load Gallery Module
                loadGalleryModule(module);
            }
        }
    }

    private void initContentSection() {
        // Nested through the child fragment manager. Using replace keeps a single content fragment
        // in the container, tagged with its class name.
        ContentSectionFragment sectionFragment = ContentSectionFragment.newInstance(xmlSkin, xmlProductSkin, xmlSection);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.contentSectionContainer, sectionFragment, sectionFragment.getClass().toString());
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the pager field is only assigned in onCreateView.
        if (galleryViewPager != null) {
            galleryViewPager.pauseAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (galleryViewPager != null) {
            galleryViewPager.resumeAutoScroll();
        }
    }

    /**
     * Applies the activity's scroll bar color to the view with id content in this layout.
     */
    private void setXmlSkinStyles(View view) {
        //SCROLL BAR COLOR
        myActivity.setScrollBarColor(view.findViewById(R.id.content));
    }

    @NonNull
    @Override
    public Map<Integer, XMLModule> getSectionModules(int xmlSectionId) {
        // Builds a new map of every non-gallery module, renumbered from 0 so the receiver sees
        // contiguous keys. For example, {0: type 1, 1: type 2, 2: type 3} becomes {0: type 1, 1:
        // type 3}.
        Map<Integer, XMLModule> xmlModules = new HashMap<>();
        for (int position = 0, modulePosition = 0; position < this.xmlModules.size(); position++) {
            XMLModule xmlModule = this.xmlModules.get(position);
            if (xmlModule.getType() != 2) {
                xmlModules.put(modulePosition, xmlModule);
                modulePosition++;
            }
        }
        return xmlModules;
    }

    public Map<Integer, XMLModule> getXMLModules(int sectionId) {
        //Get id of xml module
        String modulePosition = productId + "_" + sectionId;

        LogCp.d(LOG_TAG, "Parsing module: " + modulePosition);
        return new ParserModulesSax().parseModule(myActivity, modulePosition + ".xml", myActivity.getCode(), myActivity.getCatalog(), true);
    }

    @Override
    public void startPhotoGalleryActivity(List<String> urls, String startingUrl, String mainPhotoBorderType) {
        // Passed to the host listener unchanged.
        listener.startPhotoGalleryActivity(urls, startingUrl, mainPhotoBorderType);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return listener.getProductPrimary();
    }

    @Override
    public boolean isFieldHidden(String tag, String idField, boolean showSheet) {
        // Hidden-field rules come entirely from the host; this fragment adds none.
        return listener.isFieldHidden(tag, idField, showSheet);
    }

    @Override
    public void showGallery(String url) {
        // Turns the gallery module's documents into full image paths by prefixing the activity's
        // code path, skipping non-image documents. This requires initViewPagerGallery to have
        // found a type 2 module.
        List<String> imageStrings = new ArrayList<>();
        List<BrasaRexDocument> documentList;
        List<BrasaRexDocument> xmlModuleDocumentsList = new ArrayList<>();
        for (int index = 0; index < galleryModule.getGalleryImages().size(); index++) {
            xmlModuleDocumentsList.add(galleryModule.getGalleryImages().get(index));
        }
        documentList = xmlModuleDocumentsList;

        for (BrasaRexDocument document : documentList) {
            if (document.isImage()) {
                imageStrings.add(myActivity.getPathToCode() + document.getPath());
            }
        }

        // An empty border setting in the product skin falls back to shadow.
        String mainPhotoBorderType = !xmlProductSkin.getLeftLayoutStyleMainPhotoBorder().isEmpty() ? xmlProductSkin.getLeftLayoutStyleMainPhotoBorder() : "shadow";
        listener.startPhotoGalleryActivity(imageStrings, url, mainPhotoBorderType);
    }

    @Override
    public List<RelationType> getRelationTypes() {
        // Supplies no relation types, so callers receive null.
        return null;
    }

    /**
     * Contract the parent fragment or host activity must implement, checked in onAttach.
     */
    public interface HorizontalSectionFragmentListener {
        ProductPrimary getProductPrimary();

        boolean isFieldHidden(String tag, String idField, boolean showSheet);

        void startPhotoGalleryActivity(List<String> images, String startingUrl, String mainPhotoBorderStyle);
    }
}
