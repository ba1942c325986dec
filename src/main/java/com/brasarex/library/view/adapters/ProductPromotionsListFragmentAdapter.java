/*
 * Shows a list of Promotion rows in one of two modes fixed at construction. In selector mode one
 * row is highlighted and shows a check icon. In detail-list mode each row shows its description
 * and a nested vertical list of the promotion's selected products. Each ViewHolder, when created,
 * styles its row from the XMLSkin and stores the profile and highlight colors in adapter fields
 * that onBindViewHolder then reads. A row tap first reports the Promotion to the
 * OnItemClickListener and then moves the highlight, while the info button reports to the
 * ProductPromotionsListFragmentListener instead.
 */
package com.brasarex.library.view.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.ProductPromotionsListFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;

import java.util.List;

public class ProductPromotionsListFragmentAdapter extends RecyclerView.Adapter<ProductPromotionsListFragmentAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, BrasaRexObject item);
    }

    public interface ProductPromotionsListFragmentListener {
        void showPromotionInfo(Promotion promotion);
    }

    /**
     * Held by reference, so add and remove also change the caller's list; getItemCount treats null
     * as empty, but add and remove need a mutable, non-null list.
     */
    private List<Promotion> objects;
    /**
     * Index of the highlighted row; it starts at 0, so in selector mode the first row is
     * highlighted until a tap or setSelectedItem changes it.
     */
    private int selectedItem;
    private MyActivity context;
    private OnItemClickListener onItemClickListener;
    private XMLSkin xmlSkin;
    /**
     * Written by setStyleFromXmlSkin each time a ViewHolder is created, not by the constructor;
     * colorSelected is the profile color at alpha factor 0.1 and becomes the background of the
     * highlighted row.
     */
    private int profileColor, colorSelected;
    /**
     * Fixed at construction and read both when holders are styled and on every bind.
     */
    private boolean isSelector;
    private ProductPromotionsListFragmentListener listener;
    private Fragment fragment;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView objectSelector;
        private TextView objectNameText;
        private ImageButton objectInfo;
        private TextView objectDescription;
        private TextView productListTitle;
        private RecyclerView productList;

        public ViewHolder(View itemView) {
            super(itemView);

            objectSelector = (ImageView) itemView.findViewById(R.id.selectionListSelector);
            objectNameText = (TextView) itemView.findViewById(R.id.selectionListNameText);
            objectInfo = (ImageButton) itemView.findViewById(R.id.selectionObjectInfo);
            objectDescription = (TextView) itemView.findViewById(R.id.selectionListDescription);
            productListTitle = (TextView) itemView.findViewById(R.id.productListTitle);
            productList = (RecyclerView) itemView.findViewById(R.id.productList);

            // Runs inside the ViewHolder constructor, so xmlSkin and isSelector must already be
            // set; it also refreshes the adapter-wide profileColor and colorSelected.
            setStyleFromXmlSkin(ViewHolder.this);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A holder whose row was just removed or is not yet laid out has no position;
            // returning here keeps objects.get from being called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener runs before the highlight moves and is not null-checked, so
            // setOnItemClickListener must be called before rows can be tapped.
            onItemClickListener.onItemClick(v, objects.get(getAdapterPosition()));
            // The previous row is redrawn first so it loses its highlight, then the tapped one;
            // onBindViewHolder derives the highlight only from selectedItem.
            notifyItemChanged(selectedItem);
            selectedItem = getLayoutPosition();
            notifyItemChanged(selectedItem);

        }
    }

    public ProductPromotionsListFragmentAdapter(MyActivity ctx, XMLSkin xmlSkin,
                                      ProductPromotionsListFragmentListener listener,
                                      List<Promotion> listObjects, boolean isSelector, Fragment fragment) {
        this.context = ctx;
        this.xmlSkin = xmlSkin;
        this.objects = listObjects;
        this.listener = listener;
        this.isSelector = isSelector;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_list_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Get element from your dataset at this position and replace the contents of the view
        final Promotion itemObject = objects.get(position);

        if (isSelector) {

            // Marking both itemView and the selector image as selected lets their drawables show
            // the selected look; isSelected is then read back to pick the background.
            holder.itemView.setSelected(position == selectedItem);
            holder.objectSelector.setSelected(position == selectedItem);

            if (holder.itemView.isSelected()) {
                holder.itemView.setBackgroundColor(colorSelected);
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }


        // The info button appears only for promotions with a positive id; an id of 0 or below
        // hides it with GONE, so it takes no space.
        if (itemObject.getId() > 0) {
            holder.objectInfo.setVisibility(View.VISIBLE);
        } else {
            holder.objectInfo.setVisibility(View.GONE);
        }

        // The click listener is replaced on every bind, so a recycled row reports the promotion it
        // shows now rather than an earlier one.
        holder.objectInfo.setOnClickListener(v -> listener.showPromotionInfo(itemObject));

        holder.objectNameText.setText(itemObject.getName());
        holder.objectDescription.setText(itemObject.getDescription());

        holder.objectSelector.setVisibility(isSelector ? View.VISIBLE : View.GONE);
        holder.objectDescription.setVisibility(!isSelector ? View.VISIBLE : View.GONE);
        holder.productList.setVisibility(!isSelector ? View.VISIBLE : View.GONE);
        holder.productListTitle.setVisibility(!isSelector ? View.VISIBLE : View.GONE);

        // A new nested adapter is built on each bind from the promotion's selected products; the
        // fragment is cast to ProductPromotionsListFragment, so the fragment passed to the
        // constructor has to be of that type.
        ProductsListFragmentAdapterTablet productsListAdapter = new ProductsListFragmentAdapterTablet(context, xmlSkin, fragment,
                itemObject.getSelectedProducts(), (ProductPromotionsListFragment)fragment, 0, false, false, false, 0);

        LockableScrollLinearLayoutManager llm = new LockableScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL ,false);

        holder.productList.setLayoutManager(llm);
        holder.productList.setAdapter(productsListAdapter);
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    /**
     * Only stores the index and redraws nothing, so the caller must refresh the affected rows
     * itself.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * position must lie between 0 and the current list size; only the inserted row is announced to
     * the RecyclerView.
     */
    public void add(int position, Promotion item) {
        objects.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list: indexOf returns -1 otherwise, and objects.remove(-1) throws
     * IndexOutOfBoundsException. Which element matches depends on Promotion.equals.
     */
    public void remove(Promotion item) {
        int position = objects.indexOf(item);
        objects.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    /**
     * Takes the profile color from the skin's module profile color string when it is non-empty,
     * otherwise from client_main_color, and derives the highlight color from it at alpha factor
     * 0.1. In detail-list mode the name and the product-list title are painted in that color, and
     * the name is made bold and given 20 px of top padding.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        context.setTextViewStyles((ViewGroup) holder.itemView, context.getResources().getColor(R.color.client_main_color));

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorSelected = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
        } else {
            profileColor = context.getResources().getColor(R.color.client_main_color);
            colorSelected = AppUtils.getColorWithAlphaFactor(context.getResources().getColor(R.color.client_main_color), 0.1f);
        }

        if (!isSelector) {
            holder.objectNameText.setTextColor(profileColor);
            holder.objectNameText.setTextSize(context.getResources().getDimension(R.dimen.text_font_medium));
            holder.objectNameText.setTypeface(holder.objectNameText.getTypeface(), Typeface.BOLD);
            holder.productListTitle.setTextColor(profileColor);
            holder.objectNameText.setPadding(0,20,0,0);
        }

        setIconStyle(holder);
    }

    /**
     * Both icons are tinted with profileColor, so setStyleFromXmlSkin must compute it first. The
     * selector passes the selected icon twice and the normal icon once, while the info button
     * passes the pressed icon once and the normal icon twice.
     */
    private void setIconStyle(ViewHolder holder) {
        context.paintStateListDrawable(holder.objectSelector,
                context.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                context.getResources().getDrawable(R.drawable.ic_selection_list_selected),
                context.getResources().getDrawable(R.drawable.ic_selection_list_normal),
                profileColor, profileColor, profileColor);

        context.paintStateListDrawable(holder.objectInfo,
                context.getResources().getDrawable(R.drawable.ic_product_list_info_press),
                context.getResources().getDrawable(R.drawable.ic_product_list_info_normal),
                context.getResources().getDrawable(R.drawable.ic_product_list_info_normal),
                profileColor, profileColor, profileColor);

    }

}
