/*
 * Shows a tree of product families as an indented, expandable list built on
 * MultiLevelExpIndListAdapter, where each row's depth sets its left padding and text size. Tapping
 * a family that has subfamilies collapses other expanded families at the same depth, toggles this
 * one and reports the path of expanded families to the fragment. Tapping a leaf reports the path
 * ending in that leaf, then asks the fragment to open its products. The fragment must implement
 * SubCategoriesFamiliesAdapterListener and the context must be a MyActivity, since both are cast.
 * Skin values set colors, fonts, capitalization and the arrow icon, with resource fallbacks when
 * empty.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.daimajia.swipe.SwipeLayout;
import com.oissela.software.multilevelexpindlistview.MultiLevelExpIndListAdapter;
import com.oissela.software.multilevelexpindlistview.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesFamiliesAdapter extends MultiLevelExpIndListAdapter {

    /**
     * Left padding per depth level, in dp, converted to pixels for each row.
     */
    private final int mPaddingDP = 15;
    /**
     * Text size in sp by depth: depth 0 gets 16, depth 1 gets 14, depth 2 gets 12, and depth 3 and
     * deeper get 10.
     */
    private static final float[] indTextSizes = new float[] { 16, 14, 12, 10, 10, 10 };

    private Context context;
    private SubCategoriesFamiliesAdapterListener listener;
    private XMLSkin xmlSkin;

    public SubCategoriesFamiliesAdapter(Context context, XMLSkin xmlSkin, Fragment fragment) {
        this.context = context;
        // The cast throws ClassCastException at construction if the fragment does not implement
        // the listener interface.
        listener = (SubCategoriesFamiliesAdapterListener) fragment;
        this.xmlSkin = xmlSkin;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategories_list_fragment_item, parent, false);
        return new SubCategoriesFamiliesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Family family = (Family) getItemAt(position);

        SubCategoriesFamiliesAdapter.ViewHolder h = (SubCategoriesFamiliesAdapter.ViewHolder) holder;

        h.name.setText(family.getName());

        //Evidenciar família seleccionada
        h.itemView.setSelected(family.isExpanded());

        // Size is set on every bind because recycled holders may have shown a family at another
        // depth.
        h.setFamilyTextSize(family.getIndentation());

        // The click handler is replaced on each bind, so it always acts on the family currently
        // shown in this holder.
        h.itemView.findViewById(R.id.rowLayout).setOnClickListener(v -> {

            if (!family.getSubFamilies().isEmpty()) {

                if (h.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Other open families at this depth are closed first, so only one branch per level
                // stays expanded.
                collapseSameIndentationGroup(family);

                toggleGroup(h.getAdapterPosition());
                // The flag is flipped after toggling and before the path is built, so the path
                // includes this family when it opens and drops it when it closes.
                family.setIsExpanded(!family.isExpanded());
                listener.setFamilyPath(getExpandedFamilies(family));
            } else {
                // For a leaf, the path is reported before the products are opened.
                listener.setFamilyPath(getExpandedFamilies(family));
                listener.goToProducts(family);
            }
        });

        // INVISIBLE keeps the arrow's space, so leaf and branch names line up at the same depth.
        if (family.getSubFamilies() != null && !family.getSubFamilies().isEmpty()) {
            h.arrow.setVisibility(View.VISIBLE);
        } else {
            h.arrow.setVisibility(View.INVISIBLE);
        }

        // All four branches apply the same H2 style. Padding is depth times 15 dp in pixels, so
        // depth 2 gets 30 dp and depth 0 gets none.
        if (family.getIndentation() == 0) {
            h.setPaddingLeft(0);
            setFamilyBarH2Style(h.name);
        } else if (family.getIndentation() == 1) {
            h.setPaddingLeft(Utils.getPaddingPixels(context, mPaddingDP) * family.getIndentation());
            setFamilyBarH2Style(h.name);
        } else if (family.getIndentation() == 2) {
            h.setPaddingLeft(Utils.getPaddingPixels(context, mPaddingDP) * family.getIndentation());
            setFamilyBarH2Style(h.name);
        } else {
            h.setPaddingLeft(Utils.getPaddingPixels(context, mPaddingDP) * family.getIndentation());
            setFamilyBarH2Style(h.name);
        }

        // Sharing is offered only when the family allows it; after sending, the row's swipe layout
        // closes with animation.
        if(family.canBeShared(((MyActivity)context))) {
            h.share.setVisibility(View.VISIBLE);
            h.share.setOnClickListener(v -> {
                family.send(((MyActivity)context));
                h.swipeLayout.close(true);
            });
        } else {
            h.share.setVisibility(View.GONE);
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public ImageView arrow;
        public TextView name;
        public ImageButton share;

        public ViewHolder(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipeLayout);
            arrow = view.findViewById(R.id.familyArrowImage);
            name = view.findViewById(R.id.familyNameText);
            share = view.findViewById(R.id.share);

            setStylesFromXmlSkin(this);
        }

        public void setFamilyTextSize(int ind) {
            // Deeper levels reuse the smallest size
            float textSize = indTextSizes[Math.min(ind, indTextSizes.length - 1)];
            name.setTextSize(textSize);
        }

        public void setPaddingLeft(int padding) {
            // Top, right and bottom padding are reset to 0 along with the new left padding.
            itemView.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * Matching uses the id, so the tapped family is left for toggleGroup to handle. Each other
     * match also loses its selected flag and is collapsed by its index f in the data list.
     */
    private void collapseSameIndentationGroup(Family family) {
        // Collapse the other expanded families at the same indentation level
        for (int f = 0; f < getmData().size(); f++) {
            Family otherFamily = (Family) getmData().get(f);
            if (otherFamily.getIndentation() == family.getIndentation()) {
                if (otherFamily.isExpanded() && (otherFamily.getId() != family.getId())) {
                    otherFamily.setIsSelected(false);
                    otherFamily.setIsExpanded(false);
                    collapseGroup(f);
                }
            }
        }
    }

    /**
     * Collects every expanded family that has subfamilies, in data-list order, and appends
     * currentFamily when it is a leaf. With Drinks and Wine expanded, tapping the leaf Red gives
     * [Drinks, Wine, Red].
     */
    private List<Family> getExpandedFamilies(Family currentFamily) {
        List<Family> families = new ArrayList<>();

        for (int f = 0; f < getmData().size(); f++) {
            Family family = (Family) getmData().get(f);
            if (family.isExpanded() && !family.getSubFamilies().isEmpty()) {
                families.add(family);
            }
        }

        if (currentFamily.getSubFamilies().isEmpty()) {
            families.add(currentFamily);
        }

        return families;
    }

    /**
     * The same H2 style is used at every depth. Color is applied only when the skin gives one,
     * font falls back to the bundled regular face, and all caps is on only for the exact string
     * "true".
     */
    private void setFamilyBarH2Style(TextView textView) {

        if (!xmlSkin.getFamilyBarH2Color().isEmpty()) {
            ((MyActivity)context).pintarRgbaText(textView, xmlSkin.getFamilyBarH2Color());
        }

        if (!xmlSkin.getFamilyBarH2FontFamily().isEmpty()) {
            ((MyActivity)context).canviarFont(textView, xmlSkin.getFamilyBarH2FontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", context);
        }

        if (xmlSkin.getFamilyBarH2Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(textView, true);
        } else {
            AppUtils.setTextAllCaps(textView, false);
        }
    }

    /**
     * Active and normal colors come from the skin, or from resources when the skin value is empty.
     * They are passed with the right-arrow, expand-arrow and right-arrow drawables, the active
     * color twice and the normal color last.
     */
    private void paintArrowIcon(ImageView arrow) {

        int focusedColor;
        if (!xmlSkin.getFamilyBarIconBgActive().isEmpty()) {
            focusedColor = ((MyActivity)context).rgbaToColor(xmlSkin.getFamilyBarIconBgActive());
        } else {
            focusedColor = context.getResources().getColor(R.color.family_bar_icon_background_color_selected);
        }

        int notFocusedColor;
        if (!xmlSkin.getFamilyBarIconBgColor().isEmpty()) {
            notFocusedColor = ((MyActivity)context).rgbaToColor(xmlSkin.getFamilyBarIconBgColor());
        } else {
            notFocusedColor = context.getResources().getColor(R.color.family_bar_icon_background_color_normal);
        }

        //Set fondos y colores de flechita
        ((MyActivity)context).paintStateListDrawable(arrow,
                context.getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                context.getResources().getDrawable(R.drawable.ic_arrow_expand),
                context.getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                focusedColor, focusedColor, notFocusedColor);
    }

    /**
     * Runs once per holder at creation. The swipe button background is colored only when the skin
     * has a module profile color; otherwise the layout keeps its own background.
     */
    private void setStylesFromXmlSkin(SubCategoriesFamiliesAdapter.ViewHolder holder) {

        //Set icono
        paintArrowIcon(holder.arrow);

        //Try to set background color to the swipe button layout
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            holder.itemView.findViewById(R.id.swipeButtonLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

    }

    /**
     * Implemented by the fragment given to the constructor; setFamilyPath receives the current
     * open path and goToProducts receives the tapped leaf.
     */
    public interface SubCategoriesFamiliesAdapterListener {
        void goToProducts(Family family);
        void setFamilyPath(List<Family> selectedFamilies);
    }
}
