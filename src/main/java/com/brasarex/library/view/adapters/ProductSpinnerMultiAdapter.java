/*
 * Lists attribute values as rows with a name and a checkbox image, for picking several values at
 * once. The adapter does not toggle selection itself. A tap is handed to the OnItemClickListener,
 * and the checkbox is then redrawn from the item's isSelected flag, so the listener has to update
 * that flag. Each new ViewHolder styles its text through MyActivity and tints the checkbox
 * background with the skin's profile color.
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
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class ProductSpinnerMultiAdapter extends RecyclerView.Adapter<ProductSpinnerMultiAdapter.ViewHolder> {

    /**
     * Must be a MyActivity, because both the text styling and the skin color lookup cast it.
     */
    private Context context;
    private List<AttributeValue> attributeValueList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, AttributeValue item);
    }

    public ProductSpinnerMultiAdapter(Context context, List<AttributeValue> attributeValueList) {
        this.context = context;
        this.attributeValueList = attributeValueList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView objectNameText;
        ImageView objectCheckbox;

        public ViewHolder(View v) {
            super(v);

            objectNameText = (TextView) v.findViewById(R.id.productSpinnerMultiText);
            objectCheckbox = (ImageView) v.findViewById(R.id.productSpinnerMultiCheckbox);

            // Runs from the constructor, so a recycled holder keeps the styling and tint it got
            // when it was created.
            setFonts();

            itemView.setOnClickListener(this);
        }

        private void setFonts() {

            ((MyActivity) context).setTextViewStyles((ViewGroup) itemView, context.getResources().getColor(R.color.main_color));
            paintSelectorGrid(objectCheckbox);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener is not null-checked, so setOnItemClickListener must be called before
            // rows can be tapped; getAdapterPosition is read again after the listener returns.
            listener.onItemClick(v, attributeValueList.get(getAdapterPosition()));

            // Shows the flag as the listener left it; if the listener does not change isSelected,
            // the checkbox stays as it was.
            objectCheckbox.setSelected(attributeValueList.get(getAdapterPosition()).isSelected());
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_spinner_multi, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final AttributeValue itemObject = attributeValueList.get(position);

        // A null or empty value clears the text view.
        if (itemObject.getValue() != null && !itemObject.getValue().isEmpty()) {
            holder.objectNameText.setText(itemObject.getValue());
        } else {
            holder.objectNameText.setText("");
        }

        // Rebinding restores the checkbox from the model, so a recycled row does not keep the
        // previous item's state.
        holder.objectCheckbox.setSelected(itemObject.isSelected());

    }

    @Override
    public int getItemCount() {
        return attributeValueList == null ? 0 : attributeValueList.size();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The view's background must be a StateListDrawable whose first three children are
     * GradientDrawables, or the casts throw ClassCastException. The tint comes from the skin's
     * module profile color when it is non-empty, otherwise from product_main_color.
     */
    private void paintSelectorGrid(View v) {

        StateListDrawable stateListDrawable = (StateListDrawable) v.getBackground();
        int colorTint;

        if (!((MyActivity) context).getXmlSkin().getModuleProfileColor().isEmpty()) {
            colorTint = AppUtils.getColor(((MyActivity) context).getXmlSkin().getModuleProfileColor());
        } else {
            colorTint = context.getResources().getColor(R.color.product_main_color);
        }
        // Children 0 and 1 are filled and outlined in the tint, while child 2 gets only a 2 px
        // outline and keeps its own fill.
        for (int i = 0; i < 3; i++) {
            // selectDrawable makes child i current, so getCurrent returns that child for painting.
            stateListDrawable.selectDrawable(i);
            GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
            if (gradientDrawable != null) {
                switch (i) {
                    case 2:
                        gradientDrawable.setStroke(2, colorTint);
                        break;
                    default:
                        gradientDrawable.setColor(colorTint);
                        gradientDrawable.setStroke(2, colorTint);
                        break;
                }
            }
        }
    }

}
