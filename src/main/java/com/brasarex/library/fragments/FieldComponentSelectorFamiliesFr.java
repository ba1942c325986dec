/*
 * Shows a family tree in a dialog and lets the user pick one family or several, and stores the
 * chosen family ids in a field. newInstance packs the skin, the field and the editable flag into
 * arguments, and onCreate reads them back. onCreate also builds the root family from the
 * application's main families. onCreateView fills the adapter, clears every selection, then marks
 * the families whose ids are stored in the field. The adapter calls back updateHeader and
 * updateModel, and updateModel rebuilds the field's value from the tree's current selection.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Field;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.FamiliesFilterAdapter;

import java.util.List;

public class FieldComponentSelectorFamiliesFr extends DialogFragment implements View.OnClickListener, FamiliesFilterAdapter.FamiliesFilterAdapterListener {

    /**
     * Declares no methods, yet onAttach still requires the parent fragment or activity to
     * implement it.
     */
    public interface FieldComponentSelectorFamiliesListener{

    }

    private static final String LOG_TAG = "FieldComponentSelectorFamilies";

    /**
     * Bundle keys written by newInstance and read in onCreate; the skin uses the inline key
     * "xmlSkin" in both places.
     */
    private static final String INTENT_EXTRA_FIELD = "intentExtraField";
    private static final String INTENT_EXTRA_IS_EDITABLE = "isEditableIntentExtraField";

    private FieldComponentSelectorFamiliesListener listener;
    private MyActivity activity;

    /**
     * Root of the family tree; its recursive selection flags drive the header, the adapter rows
     * and the value written back to the field.
     */
    private Family mainFamily;
    /**
     * Flat list of the root's subfamilies; its size is the denominator of the header count.
     */
    private List<Family> indentedSubFamilies;

    //Views
    private TextView headerName;
    private ImageView headerImage;
    private TextView headerCount;

    private XMLSkin xmlSkin;
    private Field field;
    private boolean isEditable;

    private FamiliesFilterAdapter mAdapter;

    /**
     * Creates the dialog through arguments, so the values come back from the Bundle in onCreate
     * and are not held in constructor fields.
     */
    public static FieldComponentSelectorFamiliesFr newInstance(XMLSkin xmlSkin, Field field, boolean isEditable){
        FieldComponentSelectorFamiliesFr fieldComponentSelector = new FieldComponentSelectorFamiliesFr();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_FIELD, field);
        args.putBoolean(INTENT_EXTRA_IS_EDITABLE, isEditable);
        fieldComponentSelector.setArguments(args);
        return fieldComponentSelector;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a MyActivity or this cast throws; onCreate needs this activity to
        // reach the application state.
        activity = (MyActivity)context;
        // Save listener as a fragment when fragment is attached inside a fragment
        if(getParentFragment()!=null){
            if(!(getParentFragment() instanceof FieldComponentSelectorFamiliesListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + FieldComponentSelectorFamiliesListener.class.toString());
            }
            listener = (FieldComponentSelectorFamiliesListener) getParentFragment();
        }
        // Save listener as an activity when fragment is attached directly to activity
        else{
            if(!(context instanceof FieldComponentSelectorFamiliesListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + FieldComponentSelectorFamiliesListener.class.toString());
            }
            listener = (FieldComponentSelectorFamiliesListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When creating fragments without using newInstance pattern
        isEditable = true;

        final Bundle arguments = getArguments();
        if(arguments != null){
            // Should always have values
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            field = (Field) arguments.getSerializable(INTENT_EXTRA_FIELD);
            isEditable = arguments.getBoolean(INTENT_EXTRA_IS_EDITABLE);
        }
        else{
            LogCp.w(LOG_TAG, "Entering without arguments!");

        }

        // Needs onAttach to have run first, and the application context must be a GlobalState or
        // the cast throws.
        mainFamily = FamilyParser.parseParentFamilyFromObjCategories(((GlobalState) activity.getApplicationContext()).getMainFamilies(), true);
        indentedSubFamilies = mainFamily.getIndentedSubFamilies();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Initializing the dialogFragment
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflating view
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.field_component_selector_families_fr, null, false);

        // Creating the background with grey transparent color
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the grey background about 8% opaque.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        // Initializing layout
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Popup size in pixels comes from dimension resources; the dialog is centred and closes on
        // an outside touch.
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.field_component_selector_families_fr, container, false);

        // Take reference of views
        headerName = (TextView) view.findViewById(R.id.familyMainNameTextView);
        headerImage = (ImageView) view.findViewById(R.id.selectorCategoryImage);
        headerCount = (TextView) view.findViewById(R.id.headerCountTextView);

        // The header image toggles the selection of all families
        final boolean addClickListener = field.isMultiple() && isEditable;
        if(addClickListener) {
            headerImage.setOnClickListener(this);
        }

        // In single choice mode a select all action and an x/y count have no meaning, so both
        // header views are hidden.
        if(!field.isMultiple()){
            headerImage.setVisibility(View.GONE);
            headerCount.setVisibility(View.GONE);
        }

        // Needs field and xmlSkin from onCreate; the header views must be looked up first because
        // the filter setup calls updateHeader.
        initFamiliesTreeFilterViews(view);

        setHeaderStyle();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Flips the header image's selected state, then applies it to the whole tree and writes it
        // back to the field.
        if(v.getId() == headerImage.getId()){
            if(v.isSelected()){
                v.setSelected(false);
            }
            else{
                v.setSelected(true);
            }
            selectEvent(v.isSelected());
        }
    }

    private void initFamiliesTreeFilterViews(View v){
        RecyclerView familiesTreeRecyclerView = (RecyclerView) v.findViewById(R.id.content_recyclerview);

        familiesTreeRecyclerView.setHasFixedSize(true);
        familiesTreeRecyclerView.setLayoutManager(new LockableScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        boolean isIcon = false;

        // Group click: finds the adapter position of the tapped row, toggles that group in the
        // adapter, flips the family's own expanded flag, then redraws every row.
        mAdapter = new FamiliesFilterAdapter(getActivity(), FieldComponentSelectorFamiliesFr.this, xmlSkin, isIcon, itemView -> {
            int groupIndex = familiesTreeRecyclerView.getChildAdapterPosition(itemView);
            Family model = (Family) mAdapter.getItemAt(groupIndex);
            mAdapter.toggleGroup(groupIndex);
            if(model.isExpanded()){
                model.setIsExpanded(false);
            }
            else{
                model.setIsExpanded(true);
            }
            mAdapter.notifyDataSetChanged();
        }, field.isMultiple(), isEditable, true);

        familiesTreeRecyclerView.setAdapter(mAdapter);

        // Reads the indented list again, replacing the one from onCreate, so the header count and
        // the rows come from the same list.
        indentedSubFamilies = mainFamily.getIndentedSubFamilies();
        mAdapter.addAll(indentedSubFamilies);

        // Collapse all
        for(int i = mAdapter.getItemCount() - 1; i >= 0; i--){
            mAdapter.collapseGroup(i);
        }

        initFamiliesTreeFilter();
    }

    private void initFamiliesTreeFilter(){
        // Clears every selection first, so only the ids stored in the field end up marked.
        mainFamily.setIsSelectedRecursive(false, true);

        // Filter values
        if(field.isMultiple()){
            for(String fieldValue : field.getValueOptions()){
                // Each stored option must be an integer id, otherwise Integer.valueOf throws
                // NumberFormatException; for options "3" and "7", families 3 and 7 are marked.
                int id = Integer.valueOf(fieldValue);
                mainFamily.setIsSelectedRecursive(id, true, false);
            }
        }
        else{

            // An empty single value means nothing is chosen; the check keeps Integer.valueOf from
            // being called on an empty string.
            if(!field.getValue().isEmpty()){
                int id = Integer.valueOf(field.getValue());
                mainFamily.setIsSelectedRecursive(id, true, false);
            }
        }

        updateHeader();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateHeader() {
        // Update header
        headerImage.setImageDrawable(mainFamily.getSelectionIcon(getContext(), xmlSkin, false, field.isMultiple(),true));
        // For example, 2 of 5 indented subfamilies with selection status 1 shows "(2/5)".
        headerCount.setText("("+getSelectedCount()+"/" +indentedSubFamilies.size()+")");
    }

    @Override
    public void updateModel() {
        updateFieldValue();
    }

    @Override
    public void unSelectAllFamilies() {
        mainFamily.setIsSelectedRecursive(false, true);
    }

    private void selectEvent(boolean isSelected){
        mainFamily.setSelectedRecursive(isSelected);
        updateHeader();
        mAdapter.notifyDataSetChanged();
        updateModel();
    }

    /**
     * Counts only rows whose selection status is 1; any other status value is not counted.
     */
    private int getSelectedCount(){
        int counter = 0;
        for(Family f : indentedSubFamilies){
            int selectionStatus = f.getSelectionStatus(f, field.isMultiple());
            if(selectionStatus == 1){
                counter++;
            }

        }
        return counter;
    }

    private void updateFieldValue() {
        // Empties both stores before the tree walk, so families that are no longer selected drop
        // out of the field.
        field.getValueOptions().clear();
        field.setValue("");

        List<Family> allFamilies = mainFamily.getSubFamilies();
        for(Family f : allFamilies) {
            // Starts from the root's direct subfamilies, so the root family's own id is never
            // written.
            updateFieldValueRecursive(f);
        }
    }

    private void updateFieldValueRecursive(Family f){

        // In single mode each selected family overwrites the value, so the last one met in
        // depth-first order wins; if families 4 and then 9 are visited selected, the value ends as
        // "9".
        if(f.isSelected()){
            if(field.isMultiple()){
                field.addValueOption(String.valueOf(f.getId()));
            }
            else{
                field.setValue(String.valueOf(f.getId()));
            }
        }

        List<Family> allFamilies = f.getSubFamilies();
        for(Family inner_f : allFamilies) {
            updateFieldValueRecursive(inner_f);
        }
    }

    private void setHeaderStyle() {
        // Obtaining the style from the XMLSkin
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity)getContext()).canviarFont(headerName, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(headerCount, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(headerName, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(headerCount, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
