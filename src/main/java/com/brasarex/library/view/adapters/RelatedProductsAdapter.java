/*
 * Builds one list of relation header rows and product rows, choosing the row kind from each
 * element's getListItemType: type 3 is a header showing the relation name and any other type is a
 * product row. Product rows show a photo, a name, an optional reference and a send button, and a
 * row tap reports the position and element to the OnItemClickListener. The send icon colors come
 * from the skin's module profile color, or from fixed cyan resources when the skin has none. They
 * are worked out in the constructor, before any holder is styled.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class RelatedProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Product row holder that registers itself as the row click listener.
     */
    protected class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView photoImageView;
        private TextView nameTextView;
        private TextView referenceTextView;
        private ImageButton sendImageButton;

        public ProductViewHolder(View v) {
            super(v);
            photoImageView = v.findViewById(R.id.photoImageView);
            nameTextView = v.findViewById(R.id.nameTextView);
            referenceTextView = v.findViewById(R.id.refTextView);
            sendImageButton = v.findViewById(R.id.sendImageButton);

            // Styling runs once per holder at creation and reads the profileColor and pressedColor
            // set by the constructor.
            v.setOnClickListener(this);
            setProductStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener is called without a check, so setOnItemClickListener must be called
            // before rows are tapped.
            onItemClickListener.onItemClick(v, getAdapterPosition(), elements.get(getAdapterPosition()));
        }
    }

    protected class RelationViewHolder extends RecyclerView.ViewHolder {
        public TextView relationNameTextView;

        public RelationViewHolder(View v) {
            super(v);
            relationNameTextView = v.findViewById(R.id.nameTextView);

            setRelationStyleFromXmlSkin(this);
        }
    }

    protected final MyActivity myActivity;
    protected List<BrasaRexObject> elements;
    protected OnItemClickListener onItemClickListener;
    protected RelatedProductsAdapterListener listener;
    /**
     * Read once in the constructor from the listener; when true, the reference is hidden on every
     * product row.
     */
    private boolean hiddenMainReference;

    private int profileColor;
    private int pressedColor;

    public RelatedProductsAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<BrasaRexObject> elements, RelatedProductsAdapterListener listener) {
        this.myActivity = myActivity;
        this.elements = elements;
        this.listener = listener;
        hiddenMainReference = listener.isFieldHidden(myActivity.getResources().getString(R.string.product_main_ref_code),
                "hiddenList", false);

        // An empty skin color falls back to the strong cyan resources for both the profile and
        // pressed colors.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            this.profileColor = myActivity.getResources().getColor(R.color.strong_cyan);
            this.pressedColor = myActivity.getResources().getColor(R.color.strong_cyan_alpha10);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 3 is a relation header row; anything else is a product row
        if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_relation_row, parent, false);
            return new RelationViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_product_row, parent, false);
            return new ProductViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BrasaRexObject element = elements.get(position);

        // Uses the same view type as onCreateViewHolder, so the holder casts match; a type-3
        // element must be a RelationType and any other must be a ProductPrimary.
        if (getItemViewType(position) == 3) {
            bindRelationRowData((RelationViewHolder) holder, (RelationType) element);
        } else {
            bindProductRowData((ProductViewHolder) holder, (ProductPrimary) element);
        }
    }


    private void bindProductRowData(ProductViewHolder holder, ProductPrimary product) {
        GlideApp.with(myActivity)
                .load(myActivity.getPhotoMedium(product.getPhoto()))
                .error(R.drawable.no_photo)
                .into(holder.photoImageView);

        holder.nameTextView.setText(product.getName());
        // Both branches set visibility because holders are recycled, so a row reused after a
        // hidden reference must be shown again. GONE also removes the reference's space.
        if (!product.getReference().isEmpty() && !hiddenMainReference) {
            holder.referenceTextView.setVisibility(View.VISIBLE);
            holder.referenceTextView.setText(product.getReference());
        } else
            holder.referenceTextView.setVisibility(View.GONE);

        // Rebound on each bind so the button sends the product this holder now shows.
        holder.sendImageButton.setOnClickListener(v -> product.send(myActivity));
    }

    /**
     * Protected, so a subclass can change how header rows are filled.
     */
    protected void bindRelationRowData(RelationViewHolder holder, RelationType relationType) {
        holder.relationNameTextView.setText(relationType.getName());
    }


    @Override
    public int getItemViewType(int position) {
        // The element decides its own row kind, and 3 selects the header layout.
        return elements.get(position).getListItemType();
    }


    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return elements == null ? 0 : elements.size();
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BrasaRexObject element);
    }

    private void setProductStyleFromXmlSkin(ProductViewHolder viewHolder) {
        myActivity.setProfileColor(viewHolder.nameTextView);
        myActivity.setProfileBoldFontFamily(viewHolder.nameTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileFontFamily(viewHolder.referenceTextView, "fonts/sf-ui-display-regular-webfont.ttf");

        // The same send icon is passed for all three drawables, with pressedColor first and
        // profileColor for the remaining two.
        myActivity.paintStateListDrawable(viewHolder.sendImageButton,
                myActivity.getResources().getDrawable(R.drawable.ic_send),
                myActivity.getResources().getDrawable(R.drawable.ic_send),
                myActivity.getResources().getDrawable(R.drawable.ic_send),
                pressedColor, profileColor, profileColor);
    }

    private void setRelationStyleFromXmlSkin(RelationViewHolder viewHolder) {
        myActivity.setProfileBoldFontFamily(viewHolder.relationNameTextView, "fonts/sf-ui-display-bold-webfont.ttf");
    }

    public interface RelatedProductsAdapterListener {
        boolean isFieldHidden(String fieldName, String xmlSkinAttribute, boolean defaultValue);
    }
}
