/*
 * Renders a multi-select list of Family entries, each a name and a checkbox image whose selected
 * state follows Family.isSelected. One view type is fixed for the whole adapter at construction.
 * TYPE_BUNDLE_ASSISTANT inflates family_spinner_multi and adds skin-coloured text styling; any
 * other value uses product_spinner_multi. A tap first calls the listener, then copies the Family's
 * selection state onto the row. A tap on a first entry with id 0 copies that state to every family
 * and rebinds all rows.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class MultiSelectionSpinnerAdapter extends RecyclerView.Adapter<MultiSelectionSpinnerAdapter.ViewHolder> {

    /**
     * Elements are cast to Family in binding and click handling, so every element must be a
     * Family.
     */
    private List<? extends Object> familiesList;
    private Context context;
    private OnItemClickListener listener;

    private final XMLSkin xmlSkin;
    private final int viewType;

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_BUNDLE_ASSISTANT = 2;

    public MultiSelectionSpinnerAdapter(Context context, List<? extends Object> familiesList, XMLSkin xmlSkin, int viewType) {
        this.context = context;
        this.familiesList = familiesList;
        this.viewType = viewType;
        this.xmlSkin = xmlSkin;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all rows share one layout and one recycle pool.
        return viewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The default layout is inflated first and replaced when the type is
        // TYPE_BUNDLE_ASSISTANT.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_spinner_multi, viewGroup, false);

        if (viewType == TYPE_BUNDLE_ASSISTANT) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.family_spinner_multi, viewGroup, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Family family = (Family) familiesList.get(i);
        if (family.getName() != null && !family.getName().isEmpty()) {
            viewHolder.objectNameText.setText(family.getName());
        }

        // setSelected switches the state of the views' state-list drawables; the selected look
        // follows the Family flag.
        viewHolder.objectCheckbox.setSelected(family.isSelected());
        viewHolder.objectNameText.setSelected(family.isSelected());
    }

    @Override
    public int getItemCount() {
        return familiesList == null ? 0 : familiesList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, Object object);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView objectNameText;
        public ImageView objectCheckbox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            objectNameText = itemView.findViewById(R.id.productSpinnerMultiText);
            objectCheckbox = itemView.findViewById(R.id.productSpinnerMultiCheckbox);
            setFonts();

            // This is the adapter's viewType field, not the onCreateViewHolder parameter. The two
            // always match because getItemViewType returns the field.
            if (viewType == TYPE_BUNDLE_ASSISTANT) setXmlSkinTextViewStyle(objectNameText);
            paintSelectorGrid(objectCheckbox);
            itemView.setOnClickListener(this);
        }

        private void setFonts() {
            ((MyActivity) context).setTextViewStyles((ViewGroup) itemView,
                    context.getResources().getColor(R.color.main_color));
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the raw list element and runs before the row is repainted.
            listener.onItemClick(v, familiesList.get(getAdapterPosition()));

            // The state is read after the listener returns, so any change the listener made to the
            // Family shows immediately on this row.
            objectCheckbox.setSelected(((Family) familiesList.get(getAdapterPosition())).isSelected());
            objectNameText.setSelected(((Family) familiesList.get(getAdapterPosition())).isSelected());

            // The first entry with id 0 toggles every family at once
            if (getAdapterPosition() == 0 && ((Family) familiesList.get(getAdapterPosition())).getId() == 0) {
                // Every family, including the first, takes the first entry's state. With the first
                // entry selected, all entries become selected; notifyDataSetChanged then rebinds
                // the other rows so they show it.
                for (Object o : familiesList) {
                    ((Family) o).setIsSelected(((Family) familiesList.get(getAdapterPosition())).isSelected());
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * The text uses white, white and black as its three state colours. The background uses the
     * skin colour, or bundle_assistant_main_color when the skin colour is empty.
     */
    private void setXmlSkinTextViewStyle (TextView textView) {
        ((MyActivity) context).paintStateListTextView(textView, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.black));

        int formatedColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            formatedColor = ((MyActivity) context).rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            formatedColor = context.getResources().getColor(R.color.bundle_assistant_main_color);
        }

        ((MyActivity) context).paintStateListBackground(textView, formatedColor, formatedColor, context.getResources().getColor(R.color.white));
    }

    /**
     * The view's background must be a StateListDrawable whose first three children are
     * GradientDrawables. Children 0 and 1 get a fill plus a 2-pixel stroke in the skin colour;
     * child 2 gets only the stroke. The skin is read through the activity, not from the xmlSkin
     * field.
     */
    private void paintSelectorGrid(View rootview) {
        StateListDrawable v = (StateListDrawable) rootview.getBackground();

        int color;
        if (!((MyActivity) context).getXmlSkin().getModuleProfileColor().isEmpty()) {
            // Here the colour is parsed with AppUtils.getColor, while setXmlSkinTextViewStyle uses
            // rgbaToColor.
            color = AppUtils.getColor(((MyActivity) context).getXmlSkin().getModuleProfileColor());
        } else {
            color = context.getResources().getColor(R.color.product_main_color);
        }

        for (int i = 0; i < 3; i++) {
            // selectDrawable makes child i current, so getCurrent returns that child for painting.
            v.selectDrawable(i);
            GradientDrawable gr = (GradientDrawable) v.getCurrent();
            if (gr != null) {
                if (i == 2) {
                    gr.setStroke(2, color);
                } else {
                    gr.setColor(color);
                    gr.setStroke(2, color);

                }

            }
        }
    }
}
