/*
 * Turns a list of product objects into RecyclerView items in one of three layouts, chosen by the
 * gridType given to the constructor: a flippable card with front and back faces (type 1), an image
 * tile with a name (type 2), or an image tile with an info button (type 3). onCreateViewHolder
 * inflates the layout, and each holder constructor looks up its views and applies the skin styles
 * once. onBindViewHolder then fills the holder from the product at that position and wires its
 * clicks to the ProductsGridFragmentAdapterListener, which also supplies item height, visibility
 * flags and module checks. Two lists are shared: products is what is shown, and productsComplete
 * is what ProductsFilter searches before it swaps products and rebinds. Swipe and selection state
 * are stored on each ProductPrimary, so bind can restore them on any recycled view.
 */
package com.brasarex.library.view.adapters;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Filterable, so callers can narrow the shown items through getFilter().filter(text).
 * Every item reports the same view type, gridType.
 */
public class ProductsGridFragmentAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
  /**
   * One spinner drawable, built from the skin in the constructor and shared as the Glide
   * placeholder for the product photo in every layout.
   */
  private CircularProgressDrawable circularProgressDrawable;
  /**
   * Read once in the constructor from the listener's field configuration. When true, the bind step
   * hides both front and back reference texts whatever the other flags say.
   */
  private boolean hiddenMainReference;
  /**
   * Returned for every position by getItemViewType. 1 is the flip card, 2 the image tile, 3 the
   * image tile with info; any other value inflates the type-1 layout in onCreateViewHolder.
   */
  private final int gridType;
  /**
   * Applied to the product photo of all three holder types when they are created. It is derived
   * from the "grid_photo" field format, with "fit" as the default.
   */
  private final ImageView.ScaleType scaleType;
  /**
   * The list that is shown, and the one counted by getItemCount. It starts as the same list object
   * as productsComplete and is replaced by each published filter result.
   */
  private List<BrasaRexObject> products;
  /**
   * The unfiltered source list. Every filter pass searches this list, so both a narrower and a
   * wider query start from the full set.
   */
  private List<BrasaRexObject> productsComplete;
  /**
   * One instance, built in the constructor and handed out by getFilter.
   */
  private ProductsFilter productsFilter;
  private ProductsGridFragmentAdapterListener productsGridFragmentAdapterListener;
  private static final String LOG_TAG = "ProductsGridAdapter";
  private OnItemClickListener onItemClickListener;
  private Fragment fragment;
  private MyActivity myActivity;
  /**
   * Layout params for type-1 item roots, assigned in the ViewHolder constructor. Width is
   * MATCH_PARENT and height is one of two dimension resources; onBindViewHolder later overwrites
   * the root height with listener.getHeight().
   */
  private FrameLayout.LayoutParams params;
  /**
   * Defaults to false. When true, type 2 and 3 tiles show the selector overlay, and a tap toggles
   * selection instead of opening the product.
   */
  private boolean selectorMode;
  /**
   * Defaults to true. When false, selecting one product through selectorClickEvent deselects any
   * other selected product in the shown list.
   */
  private boolean multiselect;
  private XMLSkin xmlSkin;

  /**
   * The products argument is only cast, not copied, and is stored in both list fields, so the
   * caller's list object is what the unfiltered grid shows. The listener is queried here for a
   * field flag and a field format, so it must be non-null and ready before construction.
   */
  public ProductsGridFragmentAdapter(
      MyActivity myActivity,
      XMLSkin xmlSkin,
      Fragment fragment,
      ArrayList<? extends BrasaRexObject> products,
      ProductsGridFragmentAdapterListener listener,
      boolean singleColumn,
      int gridType) {
    this.products = (List<BrasaRexObject>) products;
    this.productsComplete = (List<BrasaRexObject>) products;
    this.fragment = fragment;
    this.myActivity = myActivity;
    this.productsFilter = new ProductsFilter();
    this.productsGridFragmentAdapterListener = listener;
    this.xmlSkin = xmlSkin;
    // singleColumn picks the taller item-height dimension. getDimension returns pixels as a float,
    // and the int cast drops the fraction.
    if (singleColumn) {
      this.params =
          new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              (int)
                  this.myActivity
                      .getResources()
                      .getDimension(R.dimen.product_grid_fragment_item_height_big));
    } else {
      this.params =
          new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              (int)
                  this.myActivity
                      .getResources()
                      .getDimension(R.dimen.product_grid_fragment_item_height));
    }
    this.gridType = gridType;
    this.selectorMode = false;
    this.multiselect = true;
    this.circularProgressDrawable =
        AppUtils.generateCircularProgressDrawable(this.myActivity, xmlSkin);
    // Asks the listener whether the field named by the product_main_ref_code string resource is
    // hidden, passing "hiddenList" and false as the other two arguments of isFieldHidden.
    this.hiddenMainReference =
        listener.isFieldHidden(
            myActivity.getResources().getString(R.string.product_main_ref_code),
            "hiddenList",
            false);
    // FieldConfiguration turns the format string into an ImageView.ScaleType; "fit" is used when
    // no format is configured.
    this.scaleType =
        FieldConfiguration.getImageFormat(
            listener.getFieldFormat("grid_photo", "fit"));
  }

  /**
   * Every position returns the same type, so one adapter only ever creates holders of a single
   * kind. Showing another layout means building an adapter with a different gridType.
   */
  @Override
  public int getItemViewType(int position) {
    return this.gridType;
  }

  /**
   * The parent is passed with attachToRoot false so that RecyclerView attaches the view itself.
   * Types 2 and 3 get their root height from listener.getHeight() here. Type 1 and unknown types
   * get the type-1 holder, whose constructor assigns the adapter's params.
   */
  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, int viewType) {
    View view;
    switch (viewType) {
      case 1:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_fragment_item, parent, false);
        return new ProductsGridFragmentAdapter.ViewHolder(view);
      case 2:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_fragment_item_type2, parent, false);
        view.getLayoutParams().height = this.productsGridFragmentAdapterListener.getHeight();
        return new ProductsGridFragmentAdapter.ViewHolderImage(view);
      case 3:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_fragment_item_type3, parent, false);
        view.getLayoutParams().height = this.productsGridFragmentAdapterListener.getHeight();
        return new ProductsGridFragmentAdapter.ViewHolderBundleAssistant(view);
      default:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_fragment_item, parent, false);
        return new ProductsGridFragmentAdapter.ViewHolder(view);
    }
  }

  /**
   * Every item at a bound position must be a ProductPrimary, because it is cast before the type
   * switch. All three layouts must contain a view with id productGridFragmentCard, since that view
   * is resized here for every type without a null check.
   */
  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ProductPrimary product =
        (ProductPrimary)
            products.get(position);
    // Root and card heights are rewritten on each bind, so a recycled view picks up the listener's
    // current height even if it changed after the holder was created.
    holder.itemView.getLayoutParams().height = productsGridFragmentAdapterListener.getHeight();
    holder
        .itemView
        .findViewById(R.id.productGridFragmentCard)
        .getLayoutParams()
        .height = productsGridFragmentAdapterListener.getHeight();
    String url;
    switch (holder.getItemViewType()) {
      case 1:
        final ViewHolder holder1 = (ViewHolder) holder;
        // The back face is given the same height as the front card, so the two faces line up when
        // one replaces the other in a flip.
        holder1.productGridFragmentCardBack
            .getLayoutParams()
            .height = productsGridFragmentAdapterListener.getHeight();
        // Show the side matching the swipe state
        holder1.productGridFragmentCard.setVisibility(View.VISIBLE);
        holder1.productGridFragmentCardBack.setVisibility(View.VISIBLE);
        // Both faces stay VISIBLE, and alpha alone picks the shown side: isSwipe true shows the
        // back (alpha 1) over a transparent front. rotationY is reset on both faces so each bind
        // starts unrotated, whatever the recycled holder showed before.
        holder1.productGridFragmentCard.setAlpha(product.isSwipe() ? 0f : 1f);
        holder1.productGridFragmentCardBack.setAlpha(product.isSwipe() ? 1f : 0f);
        holder1.productGridFragmentCard.setRotationY(0);
        holder1.productGridFragmentCardBack.setRotationY(0);

        // Swipe and click listener
        holder1.itemView.setOnTouchListener(null);
        // A new touch listener is attached on each bind so its callbacks capture this bind's
        // product and holder. A left or right swipe both call flipCard, and the direction only
        // picks which animator pair runs. A tap opens the product through goToProduct.
        holder1.itemView.setOnTouchListener(
            new OnSwipeTouchListener(myActivity) {
              @Override
              public void onSwipeLeft() {
                flipCard(holder1, product, true);
              }

              @Override
              public void onSwipeRight() {
                flipCard(holder1, product, false);
              }

              @Override
              public void onClick() {
                productsGridFragmentAdapterListener.goToProduct(product);
              }
            });

        // Image
        url = myActivity.getPhotoBig(product.getPhoto());
        // The photo URL comes from myActivity.getPhotoBig. Glide shows the shared spinner while
        // loading and ic_empty_photo on failure, and it is tied to the fragment, so requests
        // follow that fragment's lifecycle.
        GlideApp.with(fragment)
            .load(url)
            .placeholder(this.circularProgressDrawable)
            .error(R.drawable.ic_empty_photo)
            .into(holder1.productImageView);

        // The front name collapses with GONE when the listener hides names. The back name below is
        // set regardless of that flag.
        holder1.name.setVisibility(
            productsGridFragmentAdapterListener.isHideName() ? View.GONE : View.VISIBLE);
        // Name / Title
        holder1.name.setText(product.getName());

        // Back Name / Title
        holder1.nameBack.setText(product.getName());

        // Reference
        if (!product.getReference().isEmpty()) {
          holder1.reference.setVisibility(View.VISIBLE);
          holder1.reference.setText(product.getReference());
          holder1.referenceBack.setText(product.getReference());
        } else {
          // An empty reference is made INVISIBLE and its text is cleared, so a recycled view does
          // not keep the previous product's reference. These visibilities are provisional: the
          // hiddenMainReference block further down sets both reference views again.
          holder1.reference.setVisibility(View.INVISIBLE);
          holder1.referenceBack.setVisibility(View.INVISIBLE);
          holder1.reference.setText("");
          holder1.referenceBack.setText("");
        }

        // Promotion Image
        if (product.isOffer()) {
          holder1.offerImage.setVisibility(View.VISIBLE);
        } else {
          holder1.offerImage.setVisibility(View.GONE);
        }

        // Highlight Image
        if (product.isHighlight()) {
          holder1.highlight.setVisibility(View.VISIBLE);
        } else {
          holder1.highlight.setVisibility(View.GONE);
        }

        // Price
        if (!product.getPrice().isEmpty()) {
          // Price text is symbolLeft + price + symbolRight; for example "$" + "12.50" + "" gives
          // "$12.50". An empty price is made INVISIBLE so the row keeps its height. The units and
          // isHidePrice steps below can still switch it to GONE.
          holder1.price.setVisibility(View.VISIBLE);
          holder1.price.setText(
              product.getSymbolLeft()
                  + product.getPrice()
                  + product.getSymbolRight());
        } else {
          holder1.price.setVisibility(View.INVISIBLE);
        }

        // Units
        if (productsGridFragmentAdapterListener.hasModule("ORDERS")) {
          // The units line needs the ORDERS module. isUnitsPriceView replaces the price with the
          // unit price (price becomes GONE), while isUnitsPriceViewAll shows both. For example "$"
          // + "3.20" + "" + "/" + "kg" gives "$3.20/kg", with toStringPrice formatting the number.
          if (myActivity.isUnitsPriceView()) {
            holder1.units.setVisibility(View.VISIBLE);
            holder1.price.setVisibility(View.GONE);
            holder1.units.setText(
                product.getSymbolLeft()
                    + AppUtils.toStringPrice(myActivity, product.getUnitsPrice())
                    + product.getSymbolRight()
                    + "/"
                    + product.getUnitsName());
          } else if (myActivity.isUnitsPriceViewAll()) {
            holder1.units.setVisibility(View.VISIBLE);
            holder1.units.setText(
                product.getSymbolLeft()
                    + AppUtils.toStringPrice(myActivity, product.getUnitsPrice())
                    + product.getSymbolRight()
                    + "/"
                    + product.getUnitsName());
          } else {
            holder1.units.setVisibility(View.GONE);
          }
        } else {
          holder1.units.setVisibility(View.GONE);
        }

        // New image
        if (product.isNewProduct()) {
          holder1.newProduct.setVisibility(View.VISIBLE);
        } else {
          holder1.newProduct.setVisibility(View.GONE);
        }

        // isBought
        if ((product.getOrderItems() != 0)
            || (product.getReferenceOrderItems() != 0)) {
          // The bought marker and cart bubble appear when either order count is non-zero. A
          // grouped product's bubble shows getOrderItems. Otherwise the ORDERS_MULTILINE check,
          // asked of myActivity rather than the listener, chooses between reference line count and
          // reference item count.
          holder1.isBought.setVisibility(View.VISIBLE);
          holder1.itemView.findViewById(R.id.productCartBubble).setVisibility(View.VISIBLE);
          if (product.isGrouped()) {
            ((TextView) holder1.itemView.findViewById(R.id.productCartBubble))
                .setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
          } else {
            if (myActivity.hasModule("ORDERS_MULTILINE")) {
              ((TextView) holder1.itemView.findViewById(R.id.productCartBubble))
                  .setText(
                      AppUtils.toStringNumber(
                          myActivity,
                          product.getReferenceOrderLinesItems()));
            } else {
              ((TextView) holder1.itemView.findViewById(R.id.productCartBubble))
                  .setText(
                      AppUtils.toStringNumber(
                          myActivity,
                          product.getReferenceOrderItems()));
            }
          }
        } else {
          // Both are hidden explicitly so that a recycled view does not keep another product's
          // bubble.
          holder1.isBought.setVisibility(View.GONE);
          holder1.itemView.findViewById(R.id.productCartBubble).setVisibility(View.GONE);
        }

        // isShared
        if (product.isShared()) {
          holder1.isShared.setVisibility(View.VISIBLE);
        } else {
          holder1.isShared.setVisibility(View.GONE);
        }

        // isFavorite
        if (product.isAddedToFavorites()) {
          holder1.isFavorited.setVisibility(View.VISIBLE);
        } else {
          holder1.isFavorited.setVisibility(View.GONE);
        }

        // Grid Actions
        if (productsGridFragmentAdapterListener.isHideActions()) {
          // When actions are hidden, only actionsLayout is collapsed. The action visibilities and
          // click listeners set in the else branch are not touched on this bind.
          holder1.actionsLayout.setVisibility(View.GONE);
        } else {
          holder1.actionsLayout.setVisibility(View.VISIBLE);

          // Add to cart
          if (productsGridFragmentAdapterListener.hasModule("ORDERS")
              && !myActivity.ordersDisabled()
              && product.isSellable()
              && product.hasReferencesPrice()
              && (!product.getPrice().isEmpty() || !product.isGrouped())) {
            // The cart shows only when all five conditions hold. For example, a grouped, sellable
            // product with priced references but an empty price still hides the cart, because the
            // last condition needs a price or a non-grouped product.
            holder1.cart.setVisibility(View.VISIBLE);
            holder1.cartBack.setVisibility(View.VISIBLE);
            final View.OnClickListener addToCartClick = (v) -> {
              LogCp.d(
                  LOG_TAG,
                  "Product add to cart clicked! " + product.getName());
              // The front and back cart buttons share this listener. Type id 1 is written onto the
              // product before addToCartProduct; the reserve buttons call the same listener method
              // with type id 5, so that id is what tells the two apart.
              product.setToAddOrderLineTypeId(1);
              // Add to cart
              productsGridFragmentAdapterListener.addToCartProduct(product);
            };
            holder1.cart.setOnClickListener(addToCartClick);
            holder1.cartBack.setOnClickListener(addToCartClick);
          } else {
            holder1.cart.setVisibility(View.GONE);
            holder1.cartBack.setVisibility(View.GONE);
          }

          // Add to reserve
          if (productsGridFragmentAdapterListener.hasModule("ORDERS")
              && myActivity.hasModule("RESERVATION")
              && !myActivity.ordersDisabled()
              && product.isReservable()
              && (!product.getPrice().isEmpty()
              || product.hasReferencesPrice())) {
            // Reservation needs ORDERS from the listener and RESERVATION from the activity. Its
            // price test differs from the cart's: either a non-empty price or priced references is
            // enough.
            holder1.reserve.setVisibility(View.VISIBLE);
            holder1.reserveBack.setVisibility(View.VISIBLE);
            final View.OnClickListener addToReserveClick = (v) -> {
              LogCp.d(
                  LOG_TAG,
                  "Reserve add to cart clicked! "
                      + product.getName());
              // Type id 5 marks the product as a reservation for addToCartProduct.
              product.setToAddOrderLineTypeId(5);
              // Add to reserve
              productsGridFragmentAdapterListener.addToCartProduct(product);
            };
            holder1.reserve.setOnClickListener(addToReserveClick);
            holder1.reserveBack.setOnClickListener(addToReserveClick);
          } else {
            holder1.reserve.setVisibility(View.GONE);
            holder1.reserveBack.setVisibility(View.GONE);
          }

          // Only enable the action matching the active order type
          holder1.cart.setEnabled(true);
          holder1.cartBack.setEnabled(true);
          holder1.reserve.setEnabled(true);
          holder1.reserveBack.setEnabled(true);
          if (myActivity.getActiveOrder() != null) {
            if (myActivity.getActiveOrder().isTypeReserve()) {
              holder1.cart.setEnabled(false);
              holder1.cartBack.setEnabled(false);
            } else {
              holder1.reserve.setEnabled(false);
              holder1.reserveBack.setEnabled(false);
            }
          }

          // Favorite
          if (productsGridFragmentAdapterListener.hasModule("FAVORITES")) {
            holder1.favorites.setVisibility(View.VISIBLE);
            holder1.favoritesBack.setVisibility(View.VISIBLE);
            // The click reads isAddedToFavorites at the moment of the tap and updates the favorite
            // marker at once. The adapter itself does not change the product's favorite flag; that
            // is left to the listener's add or remove call.
            final View.OnClickListener isFavoriteClick = (v) -> {
              LogCp.d(
                  LOG_TAG,
                  "Product add to favorites clicked! "
                      + product.getName());
              if (product.isAddedToFavorites()) {
                holder1.isFavorited.setVisibility(View.GONE);
                // remove from favorites
                productsGridFragmentAdapterListener.removeFromFavorites(product);
              } else {
                holder1.isFavorited.setVisibility(View.VISIBLE);
                // Add to favorite
                productsGridFragmentAdapterListener.addToFavorites(product);
              }
            };
            holder1.favorites.setOnClickListener(isFavoriteClick);
            holder1.favoritesBack.setOnClickListener(isFavoriteClick);
          } else {
            holder1.favorites.setVisibility(View.GONE);
            holder1.favoritesBack.setVisibility(View.GONE);
          }

          // Send
          holder1.send.setVisibility(View.VISIBLE);
          holder1.sendBack.setVisibility(View.VISIBLE);
          // The send pair is shown whenever actions are not hidden. A click marks the product
          // shared on the model before sendProduct, so a later rebind keeps the shared marker
          // through isShared.
          final View.OnClickListener shareClick = (v) -> {
            LogCp.d(LOG_TAG, "Product send clicked! " + product.getName());
            holder1.isShared.setVisibility(View.VISIBLE);
            product.setShared(true);
            productsGridFragmentAdapterListener.sendProduct(product);
          };
          holder1.send.setOnClickListener(shareClick);
          holder1.sendBack.setOnClickListener(shareClick);

          // Info
          if (productsGridFragmentAdapterListener.hasInfoEnabled()) {
            // The info pair depends only on hasInfoEnabled, not on any module, and both buttons
            // call showProductInfo.
            holder1.info.setVisibility(View.VISIBLE);
            holder1.infoBack.setVisibility(View.VISIBLE);
            final View.OnClickListener infoClick = (v) -> {
              LogCp.d(LOG_TAG, "Product info clicked! " + product.getName());
              productsGridFragmentAdapterListener.showProductInfo(product);
            };
            holder1.info.setOnClickListener(infoClick);
            holder1.infoBack.setOnClickListener(infoClick);
          } else {
            holder1.info.setVisibility(View.GONE);
            holder1.infoBack.setVisibility(View.GONE);
          }
        }

        // Attributes
        holder1.attributesLayout.removeAllViews();
        // Both attribute rows are emptied before rebuilding, so icons from a recycled holder's
        // previous product do not pile up. Only attribute values with a non-empty file produce
        // views, and valuesToShow collects them just to decide the front row's visibility.
        holder1.attributesLayoutBack.removeAllViews();
        List<AttributeValue> valuesToShow = new ArrayList<>();
        for (Attribute attribute :
            product.getAttributes()) {
          for (AttributeValue attValue : attribute.getValues()) {
            if (!attValue.getFile().isEmpty()) {
              String attributeUrl;
              if (!attValue.getFile().isEmpty()) {
                attributeUrl = myActivity.getImagePath(attValue.getFile());
              } else {
                attributeUrl = myActivity.getImagePath("m_nophoto.jpg");
              }
              if (!productsGridFragmentAdapterListener.isHideAttributes()) {
                // A front icon is added only when attributes are not hidden. It is sized by the
                // value's own icon width and height, with a 2 px right margin. The local params
                // here shadows the adapter field of the same name and leaves that field untouched.
                ImageView imageAttribute = new ImageView(myActivity);
                LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                        attValue.getAttributeIcoWidth(myActivity),
                        attValue.getAttributeIcoHeight(myActivity));
                params.setMargins(0, 0, 2, 0);

                imageAttribute.setLayoutParams(params);
                GlideApp.with(fragment)
                    .load(attributeUrl)
                    .error(R.drawable.ic_empty_photo)
                    .into(imageAttribute);
                holder1.attributesLayout.addView(imageAttribute);
              }

              // The back face gets an image for each such value whatever the hide flag says. It is
              // WRAP_CONTENT wide, attribute_value_image_size high, with a 15 px top margin, and
              // loads the same URL as the front icon.
              ImageView imageAttributeValue = new ImageView(myActivity);
              LinearLayout.LayoutParams paramsValue =
                  new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.WRAP_CONTENT,
                      (int)
                          myActivity
                              .getResources()
                              .getDimension(R.dimen.attribute_value_image_size));
              paramsValue.setMargins(0, 15, 0, 0);
              imageAttributeValue.setLayoutParams(paramsValue);
              GlideApp.with(fragment)
                  .load(attributeUrl)
                  .error(R.drawable.ic_empty_photo)
                  .into(imageAttributeValue);
              holder1.attributesLayoutBack.addView(imageAttributeValue);

              valuesToShow.add(attValue);
            }
          }
        }
        // With no values the row is INVISIBLE, keeping its space; the isHideAttributes step below
        // can still collapse it to GONE.
        holder1.attributesLayout.setVisibility(
            (valuesToShow.isEmpty() ? View.INVISIBLE : View.VISIBLE));

        // Hide price
        if (productsGridFragmentAdapterListener.isHidePrice()) {
          holder1.price.setVisibility(View.GONE);
        }

        // Hide reference
        if (!hiddenMainReference) {
          holder1.referenceBack.setVisibility(View.VISIBLE);
          // Hide reference
          if (productsGridFragmentAdapterListener.isHideReference()) {
            holder1.reference.setVisibility(View.GONE);
          } else {
            holder1.reference.setVisibility(View.VISIBLE);
          }
        } else {
          holder1.reference.setVisibility(View.GONE);
          holder1.referenceBack.setVisibility(View.GONE);
        }

        // Hide attributes
        if (productsGridFragmentAdapterListener.isHideAttributes()) {
          holder1.attributesLayout.setVisibility(View.GONE);
        }

        // Center the reference when neither price nor units are shown
        if (holder1.price.getVisibility() == View.GONE
            && holder1.units.getVisibility() == View.GONE) {
          // Gravity is decided last because it reads the final price and units visibility. Only
          // GONE counts: an empty price left INVISIBLE with units GONE keeps START gravity, while
          // isHidePrice with units GONE centers the reference.
          holder1.reference.setGravity(Gravity.CENTER);
        } else {
          holder1.reference.setGravity(Gravity.START);
        }
        break;
      case 2:
        // The image tile shows only the photo and name. In selector mode, the root's selected
        // state is restored from the product and a tap on the root toggles it. Otherwise the name,
        // background and image each open the product, and the captured position is used only in
        // the log text.
        ViewHolderImage holderImage = (ViewHolderImage)holder;
        url = myActivity.getPhotoBig(product.getPhoto());
        GlideApp.with(fragment)
            .load(url)
            .placeholder(this.circularProgressDrawable)
            .error(R.drawable.ic_empty_photo)
            .into(holderImage.productImageView);
        holderImage.name.setText(product.getName());
        holderImage.selectorGrid.setVisibility(
            (this.isSelectorMode() ? View.VISIBLE : View.GONE));
        if (this.isSelectorMode()) {
          holderImage.itemView.setSelected(product.isSelected());
          holderImage.itemView.setOnClickListener(
              (v) -> selectorClickEvent(v, product));
        } else {
          holderImage.name.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product name clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
          holderImage.gridBackground.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product name clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
          holderImage.productImageView.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product image clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
        }
        break;

      case 3:
        // Same as the image tile, plus an info button whose visibility follows hasInfoEnabled. The
        // info listener is set outside the selector-mode branch, so it stays active in both modes.
        ViewHolderBundleAssistant holderBundleAssistant =
            (ViewHolderBundleAssistant)holder;
        url = myActivity.getPhotoBig(product.getPhoto());
        GlideApp.with(fragment)
            .load(url)
            .placeholder(this.circularProgressDrawable)
            .error(R.drawable.ic_empty_photo)
            .into(holderBundleAssistant.productImageView);
        holderBundleAssistant.name.setText(product.getName());
        if (productsGridFragmentAdapterListener.hasInfoEnabled()) {
          holderBundleAssistant.info.setVisibility(View.VISIBLE);
          holderBundleAssistant.info.setOnClickListener((v) -> {
            LogCp.d(LOG_TAG, "Product info clicked! " + product.getName());
            productsGridFragmentAdapterListener.showProductInfo(product);
          });
        } else {
          holderBundleAssistant.info.setVisibility(View.GONE);
        }
        holderBundleAssistant.selectorGrid.setVisibility(
            (this.isSelectorMode() ? View.VISIBLE : View.GONE));
        if (this.isSelectorMode()) {
          holderBundleAssistant.itemView.setSelected(product.isSelected());
          holderBundleAssistant.itemView.setOnClickListener(
              (v) -> selectorClickEvent(v, product));
        } else {
          holderBundleAssistant.name.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product name clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
          holderBundleAssistant.gridBackground.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product name clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
          holderBundleAssistant.productImageView.setOnClickListener((v) -> {
            LogCp
                .d(LOG_TAG, "Product image clicked! "
                    + product.getName() + " at position: " + position);
            productsGridFragmentAdapterListener.goToProduct(product);
          });
        }
        break;
    }

  }

  /**
   * The view's selected state is flipped and copied onto the product. In single-select mode, a
   * newly selected product clears every other selected item in the shown list, compared by
   * getProductPrimaryId, and each cleared item is reported and refreshed. Example: A is selected
   * and B is tapped, giving productSelected(A) with A cleared, then productSelected(B). Items
   * filtered out of products are not scanned.
   */
  private void selectorClickEvent(View view, ProductPrimary product) {
    view.setSelected(!view.isSelected());
    product.setSelected(view.isSelected());
    if (!this.isMultiselect()) {
      // Unselect all other products
      if (product.isSelected()) {
        for (int i = 0; i < products.size(); i++) {
          ProductPrimary tempProd =
              (ProductPrimary) products.get(i);
          if (tempProd.getProductPrimaryId()
              != product.getProductPrimaryId()) {
            if (tempProd.isSelected()) {
              // Select/Unselect product
              tempProd.setSelected(false);
              productsGridFragmentAdapterListener.productSelected(tempProd);
              notifyItemChanged(i);
            }
          }
        }
      }
    }
    productsGridFragmentAdapterListener.productSelected(product);
  }

  @Override
  public int getItemCount() {
    // Counts the shown list, so a filter result changes the count immediately after
    // publishResults.
    return products.size();
  }

  public void SetOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public boolean isSelectorMode() {
    return selectorMode;
  }

  /**
   * This only stores the flag; items already bound change only after the caller triggers a rebind.
   */
  public void setSelectorMode(boolean selector) {
    this.selectorMode = selector;
  }

  public boolean isMultiselect() {
    return multiselect;
  }

  /**
   * Takes effect on the next selector tap. Switching to single-select does not clear selections
   * that already exist.
   */
  public void setMultiselect(boolean multiselect) {
    this.multiselect = multiselect;
  }

  @Override
  public Filter getFilter() {
    return productsFilter;
  }

  // Set styles from Skin XML
  private void setStylesFromXmlSkin(View view, ViewHolder holder) {
    // Called once from the ViewHolder constructor, so skin styling is set per created holder, not
    // per bind. Front name and reference get skin colors and fonts, while the back texts get fonts
    // only and keep their layout colors.
    this.setActionsStyle(holder);
    this.setH1TextStyleColor(holder.name);
    this.setH1TextStyle(holder.nameBack);
    this.setH2TextStyleColor(holder.reference);
    this.setH2TextStyle(holder.referenceBack);
    this.setH3TextStyle(holder.price);
    this.setH4TextStyle(holder.units);
  }

  /**
   * The action color is the skin's module profile color, or the product_actions_background_color
   * resource when that is empty. The back face is filled with it and each front icon is tinted
   * with it through paintStateListDrawableAlpha. The back-face icons are painted white instead,
   * against that filled background.
   */
  private void setActionsStyle(ViewHolder holder) {
    int color;
    if (!xmlSkin.getModuleProfileColor().isEmpty()) {
      color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
    } else {
      color =
          myActivity
              .getResources()
              .getColor(R.color.product_actions_background_color);
    }
    holder.productGridFragmentCardBack.setBackgroundColor(color);
    // Set drawable color
    myActivity.paintStateListDrawableAlpha(
        holder.offerImage,
        holder.offerImage.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.newProduct,
        holder.newProduct.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.highlight,
        holder.highlight.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.isBought,
        holder.isBought.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.isShared,
        holder.isShared.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.isFavorited,
        holder.isFavorited.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.cart,
        holder.cart.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.reserve,
        holder.reserve.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.send,
        holder.send.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.favorites,
        holder.favorites.getDrawable(),
        color);
    myActivity.paintStateListDrawableAlpha(
        holder.info,
        holder.info.getDrawable(),
        color);
    // Backside actions
    myActivity.paintStateListDrawableAlpha(
        holder.cartBack,
        holder.cartBack.getDrawable(),
        myActivity
            .getResources()
            .getColor(R.color.white));
    myActivity.paintStateListDrawableAlpha(
        holder.reserveBack,
        holder.reserveBack.getDrawable(),
        myActivity
            .getResources()
            .getColor(R.color.white));
    myActivity.paintStateListDrawableAlpha(
        holder.sendBack,
        holder.sendBack.getDrawable(),
        myActivity
            .getResources()
            .getColor(R.color.white));
    myActivity.paintStateListDrawableAlpha(
        holder.favoritesBack,
        holder.favoritesBack.getDrawable(),
        myActivity
            .getResources()
            .getColor(R.color.white));
    myActivity.paintStateListDrawableAlpha(
        holder.infoBack,
        holder.infoBack.getDrawable(),
        myActivity
            .getResources()
            .getColor(R.color.white));
  }

  /**
   * The font size comes from the skin string through Float.parseFloat, which throws
   * NumberFormatException on non-numeric text and is skipped when the string is empty. With no
   * skin family, the bundled regular font is used. Uppercase applies only to the exact,
   * case-sensitive string "true".
   */
  private void setH1TextStyle(TextView textView) {
    // Text size
    if (!xmlSkin.getContentH1FontSize().isEmpty()) {
      textView.setTextSize(Float.parseFloat(xmlSkin.getContentH1FontSize()));
    }
    // Text font
    if (!xmlSkin.getContentH1FontFamily().isEmpty()) {
      myActivity.canviarFont(textView, xmlSkin.getContentH1FontFamily());
    } else {
      AppUtils.setFont(
          textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }
    if (xmlSkin.getContentH1FontUppercase().equals("true")) {
      AppUtils.setTextAllCaps(textView, true);
    }
  }

  /**
   * The color is applied first, then the shared H1 size, font and case rules.
   */
  private void setH1TextStyleColor(TextView textView) {
    // Text color
    if (!xmlSkin.getContentH1Color().isEmpty()) {
      myActivity.pintarRgbaText(textView, xmlSkin.getContentH1Color());
    }
    setH1TextStyle(textView);
  }

  /**
   * Uses the same rules as setH1TextStyle, reading the H2 skin keys.
   */
  private void setH2TextStyle(TextView textView) {
    // Text size
    if (!xmlSkin.getContentH2FontSize().isEmpty()) {
      textView.setTextSize(Float.parseFloat(xmlSkin.getContentH2FontSize()));
    }
    if (!xmlSkin.getContentH2FontFamily().isEmpty()) {
      myActivity.canviarFont(textView, xmlSkin.getContentH2FontFamily());
    } else {
      AppUtils.setFont(
          textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }
    if (xmlSkin.getContentH2FontUppercase().equals("true")) {
      AppUtils.setTextAllCaps(textView, true);
    }
  }

  private void setH2TextStyleColor(TextView textView) {
    // Text color
    if (!xmlSkin.getContentH2Color().isEmpty()) {
      myActivity.pintarRgbaText(textView, xmlSkin.getContentH2Color());
    }
    setH2TextStyle(textView);
  }

  /**
   * Unlike H1 and H2, this one also sets the skin color itself. It is used for the price text.
   */
  private void setH3TextStyle(TextView textView) {
    // Text color
    if (!xmlSkin.getContentH3Color().isEmpty()) {
      myActivity.pintarRgbaText(textView, xmlSkin.getContentH3Color());
    }
    // Text size
    if (!xmlSkin.getContentH3FontSize().isEmpty()) {
      textView.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));
    }

    if (!xmlSkin.getContentH3FontFamily().isEmpty()) {
      myActivity.canviarFont(textView, xmlSkin.getContentH3FontFamily());
    } else {
      AppUtils.setFont(
          textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }
    if (xmlSkin.getContentH3FontUppercase().equals("true")) {
      AppUtils.setTextAllCaps(textView, true);
    }
  }

  /**
   * Styles the units text with the H4 skin keys, using the same color, size, font and case rules
   * as H3.
   */
  private void setH4TextStyle(TextView textView) {
    // Text color
    if (!xmlSkin.getContentH4Color().isEmpty()) {
      myActivity.pintarRgbaText(textView, xmlSkin.getContentH4Color());
    }
    // Text size
    if (!xmlSkin.getContentH4FontSize().isEmpty()) {
      textView.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
    }
    if (!xmlSkin.getContentH4FontFamily().isEmpty()) {
      myActivity.canviarFont(textView, xmlSkin.getContentH4FontFamily());
    } else {
      AppUtils.setFont(
          textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
    }
    if (xmlSkin.getContentH4FontUppercase().equals("true")) {
      AppUtils.setTextAllCaps(textView, true);
    }
  }

  /**
   * Runs once from the ViewHolderImage constructor. The name gets a state color list built from
   * the pressed and normal colors, passed in pressed, normal, pressed, normal order, plus the
   * profile font. The selector overlay is then painted.
   */
  private void setViewHolderImageStyles(View view) {
    int colorNormal =
        myActivity.getResources().getColor(R.color.product_actions_icon_default_color);
    int colorPressed = myActivity.getResources().getColor(R.color.product_main_color);
    myActivity.setProfileFontFamily(
        (TextView)view.findViewById(R.id.productGridName),
        "fonts/sf-ui-display-regular-webfont.ttf");
    ((TextView)view.findViewById(R.id.productGridName))
        .setTextColor(
            myActivity.setColorListState(colorPressed, colorNormal, colorPressed, colorNormal));
    this.paintSelectorGrid(view.findViewById(R.id.selectorGrid));
  }

  /**
   * The name color states use the grouped-type resources. The info icon is painted with an active
   * color from ContentIconActive and a normal color from ContentActionsBgColor, each falling back
   * to a color resource when the skin value is empty. The pressed drawable is passed first, then
   * the normal drawable twice.
   */
  private void setViewHolderBundleAssistantStyles(View view, ViewHolderBundleAssistant holder) {
    int colorNormal = myActivity
        .getResources().getColor(R.color.product_grouped_type_product_name_normal);
    int colorPressed = myActivity
        .getResources().getColor(R.color.product_grouped_type_product_name_pressed);
    holder.name
        .setTextColor(myActivity.setColorListState(
            colorPressed, colorNormal, colorPressed, colorNormal));
    int colorPressedIcon;
    int colorNormalAlpha;
    if (!xmlSkin.getContentIconActive().isEmpty()) {
      colorPressedIcon = myActivity.rgbaToColor(xmlSkin.getContentIconActive());
    } else {
      colorPressedIcon = myActivity
          .getResources().getColor(R.color.product_grouped_type_product_icon_pressed);
    }
    if (!xmlSkin.getContentActionsBgColor().isEmpty()) {
      colorNormalAlpha = myActivity.rgbaToColor(xmlSkin.getContentActionsBgColor());
    } else {
      colorNormalAlpha = myActivity
          .getResources().getColor(R.color.product_grouped_type_product_icon_normal);
    }
    myActivity
        .paintStateListDrawable(
            holder.info,
            myActivity.getResources()
                .getDrawable(R.drawable.ic_product_list_info_press),
            myActivity.getResources()
                .getDrawable(R.drawable.ic_product_list_info_normal),
            myActivity.getResources()
                .getDrawable(R.drawable.ic_product_list_info_normal),
            colorPressedIcon,
            colorNormalAlpha, colorNormalAlpha);
    this.paintSelectorGrid(view.findViewById(R.id.selectorGrid));
  }

  /**
   * The overlay background must be a StateListDrawable with at least three GradientDrawable
   * states, or the casts fail; findViewById on the view matches the view itself when its id is
   * selectorGrid. States 0 and 1 get the module color as fill and as a 2 px stroke, while state 2
   * gets only the stroke and keeps its own fill.
   */
  private void paintSelectorGrid(View selectorGrid) {
    // Set selector styles
    StateListDrawable selectorGridDrawable = (StateListDrawable)
        ((View)selectorGrid.findViewById(R.id.selectorGrid)).getBackground();
    int colorModule;
    if (!xmlSkin.getModuleProfileColor().isEmpty()) {
      colorModule = AppUtils.getColor(xmlSkin.getModuleProfileColor());
    } else {
      colorModule = myActivity
          .getResources().getColor(R.color.product_main_color);
    }

    for (int j = 0; j < 3; j++) {
      selectorGridDrawable.selectDrawable(j);
      GradientDrawable selectDrawable =
          (GradientDrawable) selectorGridDrawable.getCurrent();
      if (selectDrawable != null) {
        if (j != 2) {
          selectDrawable.setColor(colorModule);
          selectDrawable.setStroke(2, colorModule);
        } else {
          selectDrawable.setStroke(2, colorModule);
        }
      }
    }
  }

  //Flip Card Methods
  private void changeCameraDistance(View v) {
    // Each face's camera distance is set to ten times its current width, for example 3000 for a
    // 300 px face. This reduces the perspective distortion of the rotationY flip.
    v.findViewById(R.id.productGridFragmentCard)
        .setCameraDistance(10 * v.findViewById(R.id.productGridFragmentCard).getWidth());
    v
        .findViewById(R.id.productGridFragmentCardBack)
        .setCameraDistance(10 * v.findViewById(R.id.productGridFragmentCardBack).getWidth());
  }

  /**
   * A call is ignored while the out animation for the same direction is still running. Otherwise
   * it starts an out animator on the visible face and an in animator on the hidden one, then flips
   * the product's swipe flag. isSwipe false sends the front out and brings the back in, and
   * isSwipe true does the reverse. toLeft picks the left-out and right-in pair, or the right-out
   * and left-in pair.
   */
  private void flipCard(
      ViewHolder holder, ProductPrimary prod, boolean toLeft) {
    changeCameraDistance(holder.itemView);

    if (!(toLeft && holder.animLeftOut.isRunning())
        && !(!toLeft && holder.animRightOut.isRunning())) {
      // These end callbacks run after the swipe flag has already been flipped below, so isSwipe
      // there is the new state. Example: the front is showing and the card is swiped left; the
      // flag becomes true and, when animLeftOut ends, the front face is set GONE.
      holder.animLeftOut.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          holder.productGridFragmentCard.setVisibility(View.VISIBLE);
          holder.productGridFragmentCardBack.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          holder.productGridFragmentCardBack.setVisibility(View.VISIBLE);
          holder.productGridFragmentCard.setVisibility(View.VISIBLE);
          if (!prod.isSwipe()) {
            // Card
            if (toLeft) {
              holder.productGridFragmentCardBack.setVisibility(View.GONE);
            }
          } else {
            if (toLeft) {
              holder.productGridFragmentCard.setVisibility(View.GONE);
            }
          }
        }
      });

      holder.animRightOut.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          holder.productGridFragmentCard.setVisibility(View.VISIBLE);
          holder.productGridFragmentCardBack.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          holder.productGridFragmentCardBack.setVisibility(View.VISIBLE);
          holder.productGridFragmentCard.setVisibility(View.VISIBLE);
          if (!prod.isSwipe()) {
            // Card
            if (!toLeft) {
              holder.productGridFragmentCardBack.setVisibility(View.GONE);
            }
          } else {
            if (!toLeft) {
              holder.productGridFragmentCard.setVisibility(View.GONE);
            }
          }
        }
      });
      // The face targeted by the out animator is the one currently showing according to the flag,
      // and the flag is toggled right after both animators start.
      if (!prod.isSwipe()) {
        // Card
        if (!toLeft) {
          holder.animRightOut.setTarget(holder.productGridFragmentCard);
          holder.animLeftIn.setTarget(holder.productGridFragmentCardBack);
          holder.animRightOut.start();
          holder.animLeftIn.start();
        } else {
          holder.animRightIn.setTarget(holder.productGridFragmentCardBack);
          holder.animLeftOut.setTarget(holder.productGridFragmentCard);
          holder.animLeftOut.start();
          holder.animRightIn.start();
        }
        prod.setSwipe(true);
      } else {
        if (!toLeft) {
          holder.animRightOut.setTarget(holder.productGridFragmentCardBack);
          holder.animLeftIn.setTarget(holder.productGridFragmentCard);
          holder.animRightOut.start();
          holder.animLeftIn.start();
        } else {
          holder.animRightIn.setTarget(holder.productGridFragmentCard);
          holder.animLeftOut.setTarget(holder.productGridFragmentCardBack);
          holder.animRightIn.start();
          holder.animLeftOut.start();
        }
        prod.setSwipe(false);
      }
    }
  }

  // ViewHolder Classes
  public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView productImageView;
    public TextView name;
    public TextView reference;
    public TextView price;
    public TextView units;
    public ImageView newProduct;
    public ImageView offerImage;
    public ImageView highlight;
    public LinearLayout actionsLayout;
    public ImageButton cart;
    public ImageView favorites;
    public ImageButton send;
    public ImageButton info;
    public LinearLayout attributesLayout;
    public LinearLayout attributesLayoutBack;
    public ImageView reserve;
    public ImageView isBought;
    public ImageView isShared;
    public ImageView isFavorited;
    public TextView nameBack;
    public TextView referenceBack;
    public ImageButton cartBack;
    public ImageView favoritesBack;
    public ImageButton sendBack;
    public ImageButton infoBack;
    public ImageView reserveBack;
    public View productGridFragmentCard;
    public View productGridFragmentCardBack;
    /**
     * Four animator sets are loaded per holder, so each card animates independently. flipCard
     * retargets them to the front or back face on every flip.
     */
    public AnimatorSet animRightOut;
    public AnimatorSet animRightIn;
    public AnimatorSet animLeftIn;
    public AnimatorSet animLeftOut;

    /**
     * The type-1 layout must contain every id looked up here. Root params and the photo scale type
     * are applied once, then the skin styles; onBindViewHolder does not repeat them and only
     * resets heights.
     */
    public ViewHolder(View itemView) {
      super(itemView);
      productImageView = itemView.findViewById(R.id.productImage);
      name = itemView.findViewById(R.id.productName);
      reference = itemView.findViewById(R.id.productRef);
      price = itemView.findViewById(R.id.productPrice);
      units = itemView.findViewById(R.id.productUnits);
      newProduct = itemView.findViewById(R.id.productNew);
      offerImage = itemView.findViewById(R.id.productDiscImage);
      highlight = itemView.findViewById(R.id.productHighlight);
      actionsLayout = itemView.findViewById(R.id.productActionsLayout);
      cart = itemView.findViewById(R.id.productToCart);
      favorites = itemView.findViewById(R.id.productFavorites);
      send = itemView.findViewById(R.id.productSend);
      info = itemView.findViewById(R.id.productInfo);
      attributesLayout = itemView.findViewById(R.id.productAttributesLayout);
      attributesLayoutBack = itemView.findViewById(R.id.productAttributesLayoutBack);
      reserve = itemView.findViewById(R.id.productReserve);
      isBought = itemView.findViewById(R.id.productCart);
      isShared = itemView.findViewById(R.id.productShare);
      isFavorited = itemView.findViewById(R.id.productFavorite);
      nameBack = itemView.findViewById(R.id.productNameBack);
      referenceBack = itemView.findViewById(R.id.productRefBack);
      cartBack = itemView.findViewById(R.id.productToCartBack);
      favoritesBack = itemView.findViewById(R.id.productFavoritesBack);
      sendBack = itemView.findViewById(R.id.productSendBack);
      infoBack = itemView.findViewById(R.id.productInfoBack);
      reserveBack = itemView.findViewById(R.id.productReserveBack);
      productGridFragmentCard = itemView.findViewById(R.id.productGridFragmentCard);
      productGridFragmentCardBack = itemView.findViewById(R.id.productGridFragmentCardBack);
      animRightOut =
          (AnimatorSet)
              AnimatorInflater.loadAnimator(myActivity, R.animator.right_out_animation);
      animRightIn =
          (AnimatorSet)
              AnimatorInflater.loadAnimator(myActivity, R.animator.right_in_animation);
      animLeftIn =
          (AnimatorSet)
              AnimatorInflater.loadAnimator(myActivity, R.animator.left_in_animation);
      animLeftOut =
          (AnimatorSet)
              AnimatorInflater.loadAnimator(myActivity, R.animator.left_out_animation);
      // Gives the root the constructor-chosen height. onBindViewHolder replaces that height with
      // listener.getHeight() on each bind.
      itemView.setLayoutParams(params);
      productImageView.setScaleType(scaleType);

      // Set profile styles
      setStylesFromXmlSkin(itemView, this);
    }
  }

  public class ViewHolderImage extends RecyclerView.ViewHolder {
    public ImageView productImageView;
    public TextView name;
    public View gridBackground;
    public ImageView selectorGrid;

    /**
     * Holder for the type-2 image tile. Its scale type and styles are applied once at creation,
     * and the selector overlay's visibility is set on each bind.
     */
    public ViewHolderImage(View itemView) {
      super(itemView);
      productImageView = itemView.findViewById(R.id.productGridImage);
      name = itemView.findViewById(R.id.productGridName);
      gridBackground = itemView.findViewById(R.id.gridBackground);
      selectorGrid = itemView.findViewById(R.id.selectorGrid);
      productImageView.setScaleType(scaleType);
      setViewHolderImageStyles(itemView);
    }
  }

  public class ViewHolderBundleAssistant extends RecyclerView.ViewHolder {
    public ImageView productImageView;
    public TextView name;
    public View gridBackground;
    public ImageButton info;
    public ImageView selectorGrid;

    /**
     * Holder for type 3; it adds the info button, which is tinted once here by
     * setViewHolderBundleAssistantStyles.
     */
    public ViewHolderBundleAssistant(View itemView) {
      super(itemView);
      productImageView = (ImageView)itemView.findViewById(R.id.productGridImage);
      name = itemView.findViewById(R.id.productGridName);
      gridBackground = itemView.findViewById(R.id.gridBackground);
      info = itemView.findViewById(R.id.productGridInfo);
      selectorGrid = itemView.findViewById(R.id.selectorGrid);
      productImageView.setScaleType(scaleType);
      setViewHolderBundleAssistantStyles(itemView, this);
    }
  }

  // Interfaces
  public interface OnItemClickListener {
    /**
     * The type stored by SetOnItemClickListener; the bind code routes taps through
     * ProductsGridFragmentAdapterListener instead.
     */
    void onItemClick(View view, int position);
  }

  /**
   * isFieldHidden and getFieldFormat are read once in the constructor. The remaining queries are
   * asked during holder creation or on every bind, so a changed answer shows up on the next
   * rebind.
   */
  public interface ProductsGridFragmentAdapterListener {
    void goToProduct(ProductPrimary prod);

    void addToCartProduct(ProductPrimary prod);

    void addToFavorites(ProductPrimary prod);

    void removeFromFavorites(ProductPrimary prod);

    void sendProduct(ProductPrimary prod);

    /**
     * A pixel height used for type 2 and 3 roots at creation, and for every root and card face on
     * each bind.
     */
    int getHeight();

    boolean isHideActions();

    boolean isHidePrice();

    boolean isHideReference();

    boolean isHideName();

    boolean isHideAttributes();

    /**
     * Called for both selecting and deselecting, so implementations must check prod.isSelected().
     */
    void productSelected(ProductPrimary prod);

    boolean hasModule(String moduleCode);

    boolean hasInfoEnabled();

    void showProductInfo(ProductPrimary prod);

    boolean isFieldHidden(String field, String defValue, boolean configurable);

    String getFieldFormat(String photoField, String defaultFormat);
  }

  // Filters
  @SuppressWarnings("unchecked")
  private class ProductsFilter extends Filter {
    /**
     * Android's Filter runs this on a worker thread. The constraint must be non-null, because
     * toString is called on it. Matching is a case-insensitive substring test on the name or
     * reference of each item, cast to ProductReference. An empty constraint matches everything,
     * since contains("") is true. Example: "ab" matches the name "Table".
     */
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
      LogCp.d(LOG_TAG, "Performing filtering!");
      String filterString = charSequence.toString().toLowerCase();
      FilterResults results = new FilterResults();
      List<BrasaRexObject> tempList =
          productsComplete;
      List<BrasaRexObject> nlist =
          new ArrayList<>();
      ProductReference filterableString;
      for (BrasaRexObject aTempList : tempList) {
        filterableString =
            (ProductReference) aTempList;
        if (filterableString.getName().toLowerCase().contains(filterString)
            || filterableString.getReference().toLowerCase().contains(filterString)) {
          nlist.add(aTempList);
        }
      }
      results.values = nlist;
      results.count = nlist.size();
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Runs on the main thread. Only the shown list is replaced, productsComplete stays intact,
      // and the whole list is rebound because any position may have changed.
      products = (List<BrasaRexObject>) results.values;
      notifyDataSetChanged();
    }
  }
}
