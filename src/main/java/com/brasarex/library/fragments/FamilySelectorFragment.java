/*
 * Shows one family's subfamily tree in a centered dialog where rows can be checked, and reports
 * the checked families to a listener. The family JSON from the arguments is parsed once in
 * onCreate into mainFamily plus a flat, indented copy of its subfamilies, which onCreateView and
 * the adapter then read. Selection is stored on the Family objects, so the header image, the
 * adapter and getSelectedFamilies all see the same state. The header count is refreshed after
 * every selection change, and pressing share hands the checked families to the listener and closes
 * the dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.FamiliesFilterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that shows a family and its subfamilies as a tree with check marks, and hands the
 * families checked when share is pressed to the listener (the host activity, or the parent
 * fragment when there is one).
 */
public class FamilySelectorFragment extends DialogFragment implements View.OnClickListener, FamiliesFilterAdapter.FamiliesFilterAdapterListener {

    public interface FamilySelectorFragmentListener {
        void familiesSelected(List<Family> selectedFamilies);
    }

    private static final String LOG_TAG = "FamilySelectorFragment";

    private static final String INTENT_EXTRA_FAMILIES = "intentExtraFamilies";

    private FamilySelectorFragmentListener listener;
    /**
     * Set in onAttach; onCreate needs it to build the parser, so onAttach must run first, which
     * the fragment lifecycle guarantees.
     */
    private MyActivity activity;

    private Family mainFamily;
    /**
     * Flat list in tree order, fixed at creation; its size is the denominator of the header count.
     */
    private List<Family> indentedSubFamilies;

    //Views
    private TextView headerName;
    private ImageView headerImage;
    private TextView headerCount;

    private XMLSkin xmlSkin;
    private String familiesString;

    private FamiliesFilterAdapter mAdapter;

    /**
     * @param familiesString JSON of the family (family_id, name, subfamilies...) whose tree is shown
     */
    public static FamilySelectorFragment newInstance(XMLSkin xmlSkin, String familiesString) {
        FamilySelectorFragment familySelectorFragment = new FamilySelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putString(INTENT_EXTRA_FAMILIES, familiesString);
        familySelectorFragment.setArguments(args);
        return familySelectorFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity even when the listener is a parent fragment, or this cast
        // throws.
        activity = (MyActivity) context;
        // Save listener as a fragment when fragment is attached inside a fragment
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof FamilySelectorFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + FamilySelectorFragmentListener.class.toString());
            }
            listener = (FamilySelectorFragmentListener) getParentFragment();
        }
        // Save listener as an activity when fragment is attached directly to activity
        else {
            if (!(context instanceof FamilySelectorFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + FamilySelectorFragmentListener.class.toString());
            }
            listener = (FamilySelectorFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default used when there are no arguments, so the parser always receives a JSON object.
        familiesString = "{}";
        final Bundle arguments = getArguments();
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            familiesString = arguments.getString(INTENT_EXTRA_FAMILIES, "{}");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }

        // Nothing is selected at first.
        mainFamily = new FamilyParser(activity).parseFamily(familiesString);
        // Clears any selection carried in the parsed data before the tree is shown.
        mainFamily.setIsSelectedRecursive(false, true);
        indentedSubFamilies = new ArrayList<>();
        // The subfamilies come back as plain objects, so each one is cast while it is copied into
        // a typed list.
        for (Object family : mainFamily.getIndentedSubFamilies()) {
            indentedSubFamilies.add((Family) family);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        final Dialog dialog = new Dialog(getActivity());
        // Must be called before any content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Creating the background with grey transparent color
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha is out of 255, so 20 leaves the grey about 8% opaque.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The popup size comes from dimension resources, not from the content.
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.family_selector_fragment, container, false);

        headerName = view.findViewById(R.id.familyMainNameTextView);
        headerImage = view.findViewById(R.id.selectorCategoryImage);
        headerCount = view.findViewById(R.id.headerCountTextView);
        Button shareButton = view.findViewById(R.id.familySelectorShareButton);

        // mainFamily is built in onCreate, which always runs before onCreateView.
        headerName.setText(mainFamily.getName());
        // The header image toggles the selection of all families
        headerImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        initFamiliesTreeViews(view);

        setHeaderStyle();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selectorCategoryImage) {
            // The header view's own selected flag holds the select-all state, so each click flips
            // between selecting all and selecting none.
            v.setSelected(!v.isSelected());
            // Pushes the new state down to every family in the tree, then the count and the rows
            // are redrawn.
            mainFamily.setSelectedRecursive(v.isSelected());
            updateHeader();
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.familySelectorShareButton) {
            // The list is built at click time, so it reflects the check marks as they are when
            // share is pressed.
            listener.familiesSelected(getSelectedFamilies());
            dismiss();
        }
    }

    /**
     * Sets up the recycler with the tree adapter, loads the flat family list, and starts with
     * every group collapsed.
     */
    private void initFamiliesTreeViews(View v) {
        RecyclerView familiesTreeRecyclerView = v.findViewById(R.id.content_recyclerview);

        familiesTreeRecyclerView.setHasFixedSize(true);
        familiesTreeRecyclerView.setLayoutManager(new LockableScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // A click on a group row toggles the adapter's group and the model's expanded flag together.
        mAdapter = new FamiliesFilterAdapter(getActivity(), FamilySelectorFragment.this, xmlSkin, false, itemView -> {
            // The clicked row's adapter position is also its group index in the adapter.
            int groupIndex = familiesTreeRecyclerView.getChildAdapterPosition(itemView);
            Family model = (Family) mAdapter.getItemAt(groupIndex);
            mAdapter.toggleGroup(groupIndex);
            model.setIsExpanded(!model.isExpanded());
            mAdapter.notifyDataSetChanged();
        }, true, true, true);

        familiesTreeRecyclerView.setAdapter(mAdapter);
        mAdapter.addAll(mainFamily.getIndentedSubFamilies());

        // Collapse all
        for (int i = mAdapter.getItemCount() - 1; i >= 0; i--) {
            mAdapter.collapseGroup(i);
        }

        // Shows the initial count once the adapter holds the rows.
        updateHeader();
    }

    /**
     * Also invoked by the adapter after a row's check mark changes, which keeps the icon and count
     * in step with the tree.
     */
    @Override
    public void updateHeader() {
        headerImage.setImageDrawable(mainFamily.getSelectionIcon(getContext(), xmlSkin, false, true, true));
        // Shows checked over total; for example, two checked out of five subfamilies gives
        // "(2/5)".
        headerCount.setText("(" + getSelectedFamilies().size() + "/" + indentedSubFamilies.size() + ")");
    }

    @Override
    public void updateModel() {
        // The selection lives in the families themselves and is read when share is pressed.
    }

    @Override
    public void unSelectAllFamilies() {
        // Only changes the model; the header and rows are redrawn only when updateHeader or the
        // adapter is refreshed.
        mainFamily.setIsSelectedRecursive(false, true);
    }

    /**
     * Every checked family of the tree, each parent before its children.
     */
    private List<Family> getSelectedFamilies() {
        List<Family> selected = new ArrayList<>();
        // Walking the indented list keeps the result in the same order as the rows on screen.
        for (Family family : indentedSubFamilies) {
            if (family.isSelected()) {
                selected.add(family);
            }
        }
        return selected;
    }

    /**
     * Uses the skin's profile font when the skin names one, otherwise the font bundled in the
     * app's assets.
     */
    private void setHeaderStyle() {
        if (xmlSkin != null && !xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            activity.canviarFont(headerName, xmlSkin.getModuleProfileFontFamily());
            activity.canviarFont(headerCount, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(headerName, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(headerCount, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
