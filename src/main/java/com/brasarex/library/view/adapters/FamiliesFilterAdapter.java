package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.oissela.software.multilevelexpindlistview.MultiLevelExpIndListAdapter;
import com.oissela.software.multilevelexpindlistview.Utils;

public class FamiliesFilterAdapter extends MultiLevelExpIndListAdapter {
    /** The view type of the generic item */
    public static final int VIEW_TYPE_ITEM = 0;
    /** Left padding in dp applied per indentation level */
    private final int mPaddingDP = 15;
    private static final String LOG_TAG = "FamiliesFilterAdapter";
    /** The view type of the content */
    private static final int VIEW_TYPE_CONTENT = 1;
    private final Context mContext;
    private final View.OnClickListener mListener;
    private FamiliesFilterAdapterListener familiesFilterAdapterListener;
    private XMLSkin xmlSkin;
    private boolean filterBarSkin;

    //defines that this filter option allows to select more than one
    private boolean multiselect;

    //defines if changes on the selection can be saved. If false the components are disabled.
    private boolean isEditable;

    //defines that the selection is recursive
    private boolean isRecursive;


    /**
     * dialogFragment must implement FamiliesFilterAdapterListener, or the cast throws
     * ClassCastException. context must be a MyActivity, because the styling helpers cast it.
     */
    public FamiliesFilterAdapter(final Context context, DialogFragment dialogFragment, XMLSkin xmlSkin, boolean filterBarSkin, final View.OnClickListener listener, boolean multiselect, boolean editable, boolean recursive) {
        mContext = context;
        mListener = listener;
        familiesFilterAdapterListener = (FamiliesFilterAdapterListener) dialogFragment;
        this.xmlSkin = xmlSkin;
        this.filterBarSkin = filterBarSkin;
        this.multiselect = multiselect;
        this.isEditable = editable;
        this.isRecursive = recursive;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.families_filter_item, parent, false);
                viewHolder = new FamilyViewHolder(v);
                v.setOnClickListener(mListener);
                break;
            }
            case VIEW_TYPE_CONTENT: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.families_filter_item, parent, false);
                viewHolder = new ContentViewHolder(v);
                v.setOnClickListener(mListener);
                break;
            }
            default: {
                throw new IllegalStateException("unknown viewType");
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only the generic item view type is used
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // getItemViewType always returns VIEW_TYPE_ITEM, so every holder here is a
        // FamilyViewHolder and the cast below holds.
        final int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_ITEM: {
                final FamilyViewHolder itemViewHolder = (FamilyViewHolder) viewHolder;
                final Family family = (Family) getItemAt(position);


                itemViewHolder.familyTextView.setText(family.getName());
                // The depth-based size is set first, so a non-empty H2/H3/H4 size from the skin
                // overrides it. The module profile style leaves it in place.
                itemViewHolder.setFamilyTextSize(family.getIndentation());

                //get the icon depending on the selection state of the family
                itemViewHolder.selectorImageView.setImageDrawable(family.getSelectionIcon(mContext, xmlSkin, filterBarSkin, multiselect,isRecursive));
                // When not editable, the selector is disabled, so the click handler below cannot
                // change the selection.
                itemViewHolder.selectorImageView.setEnabled(isEditable);
                itemViewHolder.selectorImageView.setOnClickListener(view -> {
                    LogCp.d(LOG_TAG,"Click on family: " + family.getName());

                    //change the selection state of the family
                    if(multiselect){
                        if(isRecursive){ //recursive multiselect
                            // The toggled state goes through setSelectedRecursive rather than
                            // setIsSelected, so the change can reach beyond this family.
                            family.setSelectedRecursive(!family.isSelected());
                        }else{ //not recursive multiselect
                            family.setIsSelected(!family.isSelected());
                        }
                    }else{ //single select
                        // Single select only clears the others when turning a family on. Clicking
                        // the already selected family just turns it off and leaves nothing
                        // selected.
                        boolean isSelected = !family.isSelected();
                        if(isSelected){
                            // This must run before setIsSelected below, or clearing all families
                            // would also undo the family just clicked.
                            familiesFilterAdapterListener.unSelectAllFamilies(); //we unselect previous selected
                        }
                        family.setIsSelected(isSelected);
                    }

                    // update the header with the selected families
                    familiesFilterAdapterListener.updateHeader();

                    //update the model with the new selection
                    familiesFilterAdapterListener.updateModel();

                    //updating the family list for the new status
                    notifyDataSetChanged();

                });

                if (family.getSubFamilies() == null || family.getSubFamilies().isEmpty()) {
                    itemViewHolder.expandableImage.setVisibility(View.GONE);
                } else {
                    itemViewHolder.expandableImage.setVisibility(View.VISIBLE);
                    // The selected state of the row drives the arrow drawable, so an expanded
                    // family shows the other arrow state. Rows without subfamilies hide the arrow
                    // instead.
                    itemViewHolder.itemView.setSelected(family.isExpanded());
                }

                if(family.getIndentation() == 0){
                    itemViewHolder.setPaddingLeft(0);
                    if(filterBarSkin) {
                        setFilterBarH2Style(itemViewHolder.familyTextView);
                    }else{
                        setModuleProfileStyle(itemViewHolder.familyTextView);
                    }
                }else if(family.getIndentation() == 1){
                    // Padding grows linearly with depth: the 15 dp step converted to pixels, times
                    // the level. Level 2 gets twice the level 1 padding. Level 0 gets none.
                    itemViewHolder.setPaddingLeft(Utils.getPaddingPixels(mContext, mPaddingDP) * family.getIndentation());
                    if(filterBarSkin) {
                        setFilterBarH3Style(itemViewHolder.familyTextView);
                    }else{
                        setModuleProfileStyle(itemViewHolder.familyTextView);
                    }
                }else if(family.getIndentation() == 2) {
                    itemViewHolder.setPaddingLeft(Utils.getPaddingPixels(mContext, mPaddingDP) * family.getIndentation());
                    if(filterBarSkin) {
                        setFilterBarH4Style(itemViewHolder.familyTextView);
                    }else{
                        setModuleProfileStyle(itemViewHolder.familyTextView);
                    }
                }else{
                    itemViewHolder.setPaddingLeft(Utils.getPaddingPixels(mContext, mPaddingDP) * family.getIndentation());
                    if(filterBarSkin) {
                        setFilterBarH4Style(itemViewHolder.familyTextView);
                    }else{
                        setModuleProfileStyle(itemViewHolder.familyTextView);
                    }
                }

                paintArrowIcon(itemViewHolder.expandableImage);

                break;
            }
            case VIEW_TYPE_CONTENT: {
                break;
            }
            default: {
                throw new IllegalStateException("unknown viewType");
            }
        }
    }

    /**
     * Set the text style of a textView
     * corresponding the H4 style defined in the filter bar skin section of the xml Skin
     *
     * @param textView the textView to be modified
     */
    private void setFilterBarH4Style(TextView textView) {

        //text color
        if(!xmlSkin.getFilterBarH4Color().isEmpty())
            ((MyActivity) mContext).pintarRgbaText(textView, xmlSkin.getFilterBarH4Color());

        //text size
        if(!xmlSkin.getFilterBarH4Size().isEmpty())
            textView.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH4Size()));

        //font family
        if(!xmlSkin.getFilterBarH4Family().isEmpty()){
            ((MyActivity) mContext).canviarFont(textView, xmlSkin.getFilterBarH4Family());
        }else{
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", mContext);
        }

        //set all caps if necessary
        if(xmlSkin.getFilterBarH4Uppercase().equals("true"))
            AppUtils.setTextAllCaps(textView,true);
        else
            AppUtils.setTextAllCaps(textView, false);

    }

    /**
     * Set the text style of a textView
     * corresponding the H3 style defined in the filter bar skin section of the xml Skin
     *
     * @param textView the textView to be modified
     */
    private void setFilterBarH3Style(TextView textView) {

        //text color
        if(!xmlSkin.getFilterBarH3Color().isEmpty())
            ((MyActivity) mContext).pintarRgbaText(textView, xmlSkin.getFilterBarH3Color());

        //text size
        if(!xmlSkin.getFilterBarH3Size().isEmpty())
            textView.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH3Size()));

        //font family
        if(!xmlSkin.getFilterBarH3Family().isEmpty()){
            ((MyActivity) mContext).canviarFont(textView, xmlSkin.getFilterBarH3Family());
        }else{
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", mContext);
        }

        //set all caps if necessary
        if(xmlSkin.getFilterBarH3Uppercase().equals("true"))
            AppUtils.setTextAllCaps(textView,true);
        else
            AppUtils.setTextAllCaps(textView, false);

    }

    /**
     * Set the text style of a textView
     * corresponding the H2 style defined in the filter bar skin section of the xml Skin
     *
     * @param textView the textView to be modified
     */
    private void setFilterBarH2Style(TextView textView) {

        //text color
        if(!xmlSkin.getFilterBarH2Color().isEmpty())
            ((MyActivity) mContext).pintarRgbaText(textView, xmlSkin.getFilterBarH2Color());

        //text size
        if(!xmlSkin.getFilterBarH2Size().isEmpty())
            textView.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH2Size()));

        //font family
        if(!xmlSkin.getFilterBarH2Family().isEmpty()){
            ((MyActivity) mContext).canviarFont(textView, xmlSkin.getFilterBarH2Family());
        }else{
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", mContext);
        }

        //set all caps if necessary
        if(xmlSkin.getFilterBarH2Uppercase().equals("true"))
            AppUtils.setTextAllCaps(textView,true);
        else
            AppUtils.setTextAllCaps(textView, false);

    }

    /**
     * Set the styles according to the module profile section of the Skin
     *
     * @param textView The {@link TextView} to be styled
     */
    private void setModuleProfileStyle(TextView textView) {

        //Font family
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) mContext).canviarFont(textView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", mContext);
        }
    }

    /**
     * Paints the expand arrow icon with the ic_arrow_expand_right/ic_arrow_expand drawables,
     * and dynamically changes its color depending on the skin configuration.
     */
    private void paintArrowIcon(ImageView imageView) {
        // Color priority: the filter bar or module profile skin color when set, else the resource
        // default. The same color is used for all three states.
        int defaultIcon = mContext.getResources().getColor(R.color.product_attributes_default_icon_arrow_color);

        if(filterBarSkin){
            if(!xmlSkin.getFilterBarIconArrowColor().isEmpty())
                defaultIcon = ((MyActivity) mContext).rgbaToColor(xmlSkin.getFilterBarIconArrowColor());
        }else{
            if(!xmlSkin.getModuleProfileColor().isEmpty())
                defaultIcon = ((MyActivity) mContext).rgbaToColor(xmlSkin.getModuleProfileColor());
        }

        ((MyActivity) mContext).paintStateListDrawable(imageView, mContext.getResources().getDrawable(R.drawable.ic_arrow_expand_right), mContext.getResources().getDrawable(R.drawable.ic_arrow_expand), mContext.getResources().getDrawable(R.drawable.ic_arrow_expand_right), defaultIcon, defaultIcon, defaultIcon);
    }

    /**
     * A container for the generic content.
     * This is necessary because every {@link RecyclerView.ViewHolder} has to have a
     * reference for every subview which is used in {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView contentTextView;


        public ContentViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public static class FamilyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Sizes are in sp (TextView.setTextSize(float)): 16 at the root, 14 and 12 for the next
         * levels, then 10 for levels 3 to 5.
         */
        private final static float[] indTextSizes = {16, 14, 12, 10,10,10}; //text sizes in depth order


        private View view;
        public TextView familyTextView;
        public TextView hiddenFamiliesCountTextView;
        private ImageView expandableImage;
        private ImageView selectorImageView;


        public FamilyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            familyTextView = itemView.findViewById(R.id.familyNameTextView);
            hiddenFamiliesCountTextView = itemView.findViewById(R.id.hiddenFamiliesCountTextView);
            selectorImageView = itemView.findViewById(R.id.selectorImageView);
            expandableImage = itemView.findViewById(R.id.expandableImage);
        }


        /**
         * Sets the text size according to the indentation level (depth in the families tree)
         *
         * @param indentation the indentation level (depth in the families tree).
         */
        public void setFamilyTextSize(int indentation) {
            // Indentation must be between 0 and 5, since the table has six entries; a deeper
            // family would throw ArrayIndexOutOfBoundsException while binding.
            float textSize = indTextSizes[indentation];
            familyTextView.setTextSize(textSize);
        }

        /**
         * Sets the left padding of the current view.
         *
         * @param padding the left padding
         */
        public void setPaddingLeft(int padding) {
            view.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * Interface that family fragment needs to comunicate with the adapter
     */
    public interface FamiliesFilterAdapterListener {

        /**
         * Unselect previous selected families if the selection if not multiselect
         */
        public void unSelectAllFamilies();

        /**
         * Update the header of the families filter with the info of the selected families
         */
        public void updateHeader();

        /**
         * Update the model with the actual selection status of the families
         */
        public void updateModel();

    }
}
