/*
 * Binds a list of ProductReference items to swipeable rows for a book chapter. Which controls
 * appear depends on the activity's modules (STOCK, ORDERS, FAVORITES), on whether orders are
 * disabled and on the price being non-empty. Taps that need the host, such as showing product info
 * or setting units, go through the listener interface, while favourites and sharing are handled
 * directly on the product. The listener is also asked once, in the constructor, whether the main
 * reference field is hidden, and each ViewHolder styles itself from the skin when it is created.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

public class BookChapterProductsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private MyActivity myActivity;
    private Fragment fragment;
    private XMLSkin xmlSkin;
    /**
     * Read once in the constructor for the product_main_ref_code field under "hiddenList", with
     * false as the default; later changes are not seen by this adapter.
     */
    private boolean hiddenMainReference;
    private List<ProductReference> products;
    private BookChapterProductsAdapterListener listener;

    /**
     * The listener must be non-null because the constructor calls it straight away.
     */
    public BookChapterProductsAdapter(MyActivity myActivity, Fragment fragment, XMLSkin xmlSkin, BookChapterProductsAdapterListener listener, List<ProductReference> products) {
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.xmlSkin = xmlSkin;
        this.products = products;
        this.listener = listener;
        hiddenMainReference = listener.isFieldHidden(myActivity.getResources().getString(R.string.product_main_ref_code), "hiddenList", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_chapter_products_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder)holder;

        final ProductReference product = products.get(position);
        viewHolder.name.setText(product.getName());

        // The reference shows only when it is non-empty and the main reference field is not
        // hidden; otherwise it is GONE.
        if (!product.getReference().isEmpty() && !hiddenMainReference) {
            viewHolder.reference.setVisibility(View.VISIBLE);
            viewHolder.reference.setText(product.getReference());
        } else {
            viewHolder.reference.setVisibility(View.GONE);
        }

        if (!product.getPrice().isEmpty()) {
            viewHolder.price.setVisibility(View.VISIBLE);
            // The currency symbols surround the price, e.g. left "$", price "12.50" and empty
            // right give "$12.50".
            viewHolder.price.setText(product.getSymbolLeft() + product.getPrice() + product.getSymbolRight());
        } else {
            viewHolder.price.setVisibility(View.GONE);
        }

        // Without the STOCK module the icon is GONE; with it, a product with no price or no
        // visible stock gets INVISIBLE, which keeps the icon's space so rows stay aligned.
        if (myActivity.hasModule("STOCK")) {
            if (!product.getPrice().isEmpty() && product.isStockVisible(myActivity)) {
                viewHolder.stock.setVisibility(View.VISIBLE);
                viewHolder.stock.setImageDrawable(product.getStockColor(myActivity));
            } else {
                viewHolder.stock.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.stock.setVisibility(View.GONE);
        }

        // Glide is tied to the fragment's lifecycle, and the no_photo drawable shows if the medium
        // photo fails to load.
        GlideApp
                .with(fragment)
                .load(myActivity.getPhotoMedium(product.getPhoto()))
                .error(R.drawable.no_photo)
                .into(viewHolder.productImageView);

        boolean ordersDisabled = myActivity.ordersDisabled();

        // The cart is offered only for priced products when orders are enabled and the ORDERS
        // module is present; then tapping the row, the cart or the price all open the units entry,
        // otherwise tapping the price opens the product info.
        if (!product.getPrice().isEmpty() && !ordersDisabled && myActivity.hasModule("ORDERS")) {
            viewHolder.itemView.findViewById(R.id.separatorCart).setVisibility(View.VISIBLE);
            viewHolder.cart.setVisibility(View.VISIBLE);
            viewHolder.cart.setOnClickListener(v -> listener.setProductUnits(product));
            viewHolder.itemView.setOnClickListener(v -> listener.setProductUnits(product));
            viewHolder.price.setOnClickListener(v -> listener.setProductUnits(product));
        } else {
            viewHolder.itemView.findViewById(R.id.separatorCart).setVisibility(View.GONE);
            viewHolder.cart.setVisibility(View.GONE);
            viewHolder.price.setOnClickListener(v -> listener.showProductInfo(product));
        }

        // Each tap toggles the product between added to and removed from favourites, based on its
        // current state.
        if (myActivity.hasModule("FAVORITES")) {
            viewHolder.favorite.setVisibility(View.VISIBLE);
            viewHolder.favorite.setOnClickListener(v -> {
                if (!product.isAddedToFavorites()){
                    product.addToFavorites(myActivity);
                } else {
                    product.removeFromFavorites(myActivity);
                }
            });
        } else {
            viewHolder.favorite.setVisibility(View.GONE);
        }

        // Sharing is always available, whatever the modules.
        viewHolder.share.setOnClickListener(v -> product.send(myActivity));

        // Taps on the inner rowLayout open the product info.
        viewHolder.itemView.findViewById(R.id.rowLayout).setOnClickListener(v -> {
            listener.showProductInfo(product);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return products != null ? products.size() : 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position.
        return 0;
    }

    /**
     * Looks up the row's views once and applies the skin styling at creation, so binding only sets
     * data and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView productImageView;
        public TextView reference;
        public TextView name;
        public TextView price;
        public ImageButton favorite;
        public ImageButton cart;
        public ImageButton share;
        public SwipeLayout swipeLayout;

        public ImageView stock;

        public ViewHolder(View itemView) {
            super(itemView);
            productImageView = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            reference = itemView.findViewById(R.id.reference);
            price = itemView.findViewById(R.id.price);
            stock = itemView.findViewById(R.id.stock);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            favorite = itemView.findViewById(R.id.favorite);
            cart = itemView.findViewById(R.id.cart);
            share = itemView.findViewById(R.id.share);

            setStyleFromXmlSkin(this);
        }

        /**
         * Text styles are applied to the whole row; when the skin has a profile colour, the swipe
         * surface uses it at half alpha, while the name and the swipe button area use it at full
         * strength.
         */
        private void setStyleFromXmlSkin(ViewHolder holder) {
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);

            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                holder.swipeLayout.setBackgroundColor(AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.5f));
                holder.name.setTextColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
                holder.itemView.findViewById(R.id.swipeButtonLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            }

        }
    }

    /**
     * Implemented by the host. setProductUnits takes a Product yet is passed a ProductReference,
     * which compiles only because ProductReference is a Product subtype.
     */
    public interface BookChapterProductsAdapterListener {
        void showProductInfo(ProductReference productReference);
        void setProductUnits(Product product);
        boolean isFieldHidden(String fieldCode, String linkName, boolean defaultValue);
    }
}
