/*
 * Shows a dialog that builds one tab per XMLSection and puts a ContentSectionFragment for the
 * chosen section into a content container. onAttach resolves the host (parent fragment first, else
 * the activity) as SectionsFrListener and keeps the activity as MyActivity. onCreate reads the
 * section list and tab flag from the arguments. onViewCreated then builds the tabs, shows the
 * first section and tints the content area. The fragment also serves as
 * ContentSectionFragmentListener for its child fragments, passing most of their calls on to its
 * own listener.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SectionsFr extends DialogFragment implements ContentSectionFragment.ContentSectionFragmentListener{

    private static final String LOG_TAG = "SectionsFr";
    private static final String INTENT_EXTRA_SECTIONS = "intentExtraSections";
    private static final String INTENT_EXTRA_SHOW_TABS = "intentExtraShowTabs";

    private XMLProductSkin xmlProductSkin;
    private XMLSkin xmlSkin;
    private SectionsFrListener listener;
    private boolean showTabs;
    private List<XMLSection> sections;
    private XMLSection currentSection;
    private MyActivity myActivity;
    protected LayoutInflater inflater;
    /**
     * Filled by the ButterKnife binding made in onCreateView and reset to null in onDestroyView,
     * so it is usable only between those two calls.
     */
    @BindView(R.id.tabsContainer)
    LinearLayout tabsContainer;
    @BindView(R.id.sectionContentContainer)
    FrameLayout sectionContentContainer;
    protected Unbinder unbinder;

    public SectionsFr() {
    }

    /**
     * The cast to Serializable throws ClassCastException when the list's class does not implement
     * Serializable; an ArrayList passes.
     */
    public static SectionsFr newInstance(List<XMLSection> sections, boolean showTabs) {
        SectionsFr f = new SectionsFr();

        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_SECTIONS, (Serializable) sections);
        args.putBoolean(INTENT_EXTRA_SHOW_TABS, showTabs);
        f.setArguments(args);

        return f;
    }

    // Parent fragment or container activity must implement this interface
    public interface SectionsFrListener {
        XMLProductSkin getXmlProductSkin();
        void startPhotoGalleryActivity(List<String> urls, String title, String description);
        ProductPrimary getProductPrimary();
        List<RelationType> getRelationTypes();
        boolean isFieldHidden(@NonNull String tabName, @NonNull String fieldName, boolean subForm);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity is not a MyActivity, before the
        // listener is checked.
        myActivity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener, even if the activity
        // also implements the interface.
        if (this.getParentFragment() != null) {
            if (!(this.getParentFragment() instanceof SectionsFrListener)) {
                throw new ClassCastException(this.getParentFragment().getClass().toString() + " must implement " + SectionsFrListener.class.toString());
            }
            listener = (SectionsFrListener) this.getParentFragment();
        } else {
            if (!(context instanceof SectionsFrListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + SectionsFrListener.class.toString());
            }
            listener = (SectionsFrListener) context;
        }
        // Kept for loadTabSection, which inflates one tab layout per section.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having set myActivity and listener, which the lifecycle guarantees
        // runs first.
        xmlSkin = myActivity.getXmlSkin();
        xmlProductSkin = listener.getXmlProductSkin();
        Bundle extras = this.getArguments();
        sections = (List<XMLSection>) extras.getSerializable(INTENT_EXTRA_SECTIONS);
        showTabs = extras.getBoolean(INTENT_EXTRA_SHOW_TABS);
        // An empty section stands in until the first one is shown, so showSection never compares
        // against null.
        currentSection = new XMLSection();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dv = getActivity().getLayoutInflater().inflate(R.layout.sections_fr, null, false);
        Drawable 	d = new ColorDrawable(Color.GRAY);
        // Alpha runs from 0 to 255, so 20 leaves the gray background almost fully transparent.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView (dv);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Both sizes come from dimension resources in pixels, so the popup keeps a fixed size and
        // is centred rather than filling the screen.
        wmlp.width = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wmlp.height = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wmlp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sections_fr, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs are still built when hidden, since loadSections runs either way.
        tabsContainer.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        // Tabs must exist before the first section is shown, because showSection marks the
        // selected tab among tabsContainer's children.
        loadSections();
        showInitialSection();
        setXmlSkinStyles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSections() {
        for(XMLSection section : sections) {
            loadTabSection(section);
        }
        // Runs after every tab is added, because it only styles the children present at that
        // moment.
        setTabsContainerStyle();
    }

    private void loadTabSection(XMLSection section) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.pestanya_per_inflar, tabsContainer, false);
        ((TextView) layout.findViewById(R.id.titlePestanya)).setText(section.getName());
        // Each listener captures its own section, so a click needs no lookup by index.
        layout.setOnClickListener((v) -> sectionClicked(section));
        setSectionStyle(section, layout);
        tabsContainer.addView(layout);
    }

    private void sectionClicked(XMLSection section) {
        showSection(section);
    }

    private void showSection(XMLSection newSection) {
        // Clicking the tab that is already shown does nothing, which avoids replacing the fragment
        // with an identical one.
        if(newSection.getIdSection() != currentSection.getIdSection()) {
            selectTab(newSection);
            currentSection = newSection;
            ContentSectionFragment contentSectionFragment =
                    ContentSectionFragment.newInstance(xmlSkin, xmlProductSkin, newSection);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // replace removes any content fragment already in the container, so only one section's
            // content is attached at a time.
            ft.replace(sectionContentContainer.getId(), contentSectionFragment, contentSectionFragment.getClass().toString());
            ft.commit();
        }
    }

    private void selectTab(XMLSection newSection) {
        for(int i = 0; i < tabsContainer.getChildCount(); i++){
            // Assumes tab i was built from sections.get(i), which loadSections guarantees by
            // adding tabs in list order. With sections A, B, C and B chosen, indexOf gives 1, so
            // only child 1 is selected. A section missing from the list gives -1 and clears every
            // tab.
            tabsContainer.getChildAt(i).setSelected(i == sections.indexOf(newSection));
        }
    }

    private void showInitialSection() {
        // Throws IndexOutOfBoundsException when the section list is empty.
        showSection(sections.get(0));
    }

    private void setXmlSkinStyles() {
        setContentStyle();
    }

    private void setContentStyle() {
        // An empty colour string means no tint; a null one would throw NullPointerException here.
        if(!xmlProductSkin.getContentBgColor().equals("")) {
            myActivity.pintarRgba(sectionContentContainer, xmlProductSkin.getContentBgColor());
        }
    }

    private void setTabsContainerStyle() {
        // Zero width with weight 1 gives each tab an equal share of the row: with 4 tabs, each
        // gets a quarter. One params object is shared by all tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        for(int i = 0; i < tabsContainer.getChildCount(); i++){
            tabsContainer.getChildAt(i).setLayoutParams(params);
        }
    }

    private void setSectionStyle(XMLSection section, RelativeLayout layout){
        // Background, text and icon styling are shared with ProductViewFragment so the tabs match
        // that screen.
        ProductViewFragment.setTabBgStyle(myActivity, section, layout, R.dimen.tab_top_container_height);
        ProductViewFragment.setTabTextStyle(myActivity, xmlProductSkin, (TextView) layout.findViewById(R.id.titlePestanya));
        ProductViewFragment.setTabIcon(myActivity, section, layout);
    }

    @Override
    public Map<Integer, XMLModule> getSectionModules(int idSection) {
        return this.currentSection.getModules();
    }

    @Override
    public void startPhotoGalleryActivity(List<String> images, String dir, String imagePrefix) {
        // This and the three methods below pass the child fragment's calls on to the listener
        // resolved in onAttach.
        listener.startPhotoGalleryActivity(images, dir, imagePrefix);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return listener.getProductPrimary();
    }

    @Override
    public List<RelationType> getRelationTypes() {
        return listener.getRelationTypes();
    }

    @Override
    public boolean isFieldHidden(@NonNull String tabName, @NonNull String fieldName, boolean subForm) {
        return listener.isFieldHidden(tabName, fieldName, subForm);
    }
}
