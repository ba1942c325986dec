/*
 * Shows one product in a centered popup dialog with a photo pager and page dots, name, reference
 * and price, status icons, attribute icons, and share, favorites and cart actions. The skins and
 * the product arrive as arguments through newInstance and are read back in onCreate, where a
 * delayed units-update runnable is also built. onCreateView looks up every view, runs the init
 * steps, and then applies the skin styles. Plus and minus clicks change the product reference's
 * units at once and reschedule that runnable, which marks the product as adding and calls the
 * listener. notifyDataSetChanged ends the adding state when a matching order line comes back, and
 * AggregatorFragment child dialogs report chosen units through setUnits.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.DotTabLayout;
import com.brasarex.library.view.adapters.ProductImageAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductViewDynamicInformation extends DialogFragment implements AggregatorFragment.AggregatorFragmentListener {
    private static final String LOG_TAG = "ProductViewDynamicInformation";
    private ViewPager mImageViewPager;
    private TextView nameTextView;
    private TextView referenceTextView;
    private TextView priceTextView;

    private ImageView productShare;
    private ImageView productToCart;
    private ImageView productFavorites;
    private View productAddToCart;
    private TextView unitsTextView;
    private ImageButton moreUnits;
    private ImageButton lessUnits;
    private ViewGroup loadingUnits;
    private LinearLayout actionButtonsLayout;
    private View productShareLayout;
    private View productToCartLayout;
    private View productFavoritesLayout;
    private View productAttributesLayout;
    private ImageView productNew;
    private ImageView productDiscount;
    private ImageView productHighlight;
    private ImageView productCart;
    private ImageView productInfoShare;
    private ImageView productFavorite;
    private TextView productCartBubble;

    private DotTabLayout dotTabsLayout;
    /**
     * Each plus or minus click removes any pending unitsRunnable before posting it again, so at
     * most one runs, and only once the add-units delay has passed since the last click.
     */
    private Handler unitsHandler;
    private Runnable unitsRunnable;

    /**
     * Rebuilt by initImageViewPager, which always leaves at least one entry.
     */
    private List<String> photoLocations;

    /**
     * Set in onAttach by casting the context, so a host that is not a MyActivity throws
     * ClassCastException there.
     */
    private MyActivity myActivity;

    private static final String INTENT_EXTRA_PRODUCT = "IntentExtraProduct";

    private Product product;
    private XMLSkin xmlSkin;
    private XMLProductSkin xmlProductSkin;

    private ProductViewDynamicInformationListener listener;

    /**
     * The argument keys written here must match the ones onCreate reads back, and all three
     * objects go into the Bundle as Serializable values.
     */
    public static ProductViewDynamicInformation newInstance(XMLSkin xmlSkin, XMLProductSkin xmlProductSkin, Product product) {
        ProductViewDynamicInformation fragment = new ProductViewDynamicInformation();
        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putSerializable("xmlProductSkin", xmlProductSkin);
        bundle.putSerializable(INTENT_EXTRA_PRODUCT, product);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first two methods answer field configuration that this fragment forwards from its
     * AggregatorFragment children; the other three carry units updates and navigation for cases
     * this popup does not handle itself.
     */
    public interface ProductViewDynamicInformationListener {
        boolean isFieldHidden(String section, String field, boolean def);
        String getFieldFormat(String section, String field);
        void updateProductUnits(Product product);
        void goToReferences();
        void goToOrderLines();
    }

    /**
     * A parent fragment takes priority over the activity: if one exists it must implement the
     * listener, or this throws even when the activity implements it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductViewDynamicInformationListener) {
                listener = (ProductViewDynamicInformationListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductViewDynamicInformationListener.class.toString());
            }
        } else {
            if (context instanceof ProductViewDynamicInformationListener) {
                listener = (ProductViewDynamicInformationListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement "
                        + ProductViewDynamicInformationListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; with no arguments, getArguments returns null
        // and the next lines fail.
        Bundle bundle = getArguments();
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        xmlProductSkin = (XMLProductSkin) bundle.getSerializable("xmlProductSkin");
        product = (Product) bundle.getSerializable(INTENT_EXTRA_PRODUCT);
        unitsHandler = new Handler();
        // Runs on the main thread through unitsHandler. The isAdding check means a run that fires
        // while a request is already in flight does nothing. The adding flag is set before the
        // listener call, and both buttons stay disabled until notifyDataSetChanged re-enables
        // them. The loading view replaces the units text only when OrdersActivity allows it. The
        // runnable sends the fragment's product field, while the click handlers change that
        // product's reference.
        unitsRunnable = () -> {
            if (!product.isAdding()) {
                LogCp.d(LOG_TAG, "runnable! product units: " + product.getOrderItems());
                product.setAdding(true);
                listener.updateProductUnits(product);
                lessUnits.setEnabled(false);
                moreUnits.setEnabled(false);
                if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                    loadingUnits.setVisibility(View.VISIBLE);
                    unitsTextView.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Builds a title-less dialog whose window background is gray at alpha 20 out of 255, sized
     * from the popup dimensions and centered. A touch outside closes it, and the soft keyboard
     * starts hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.product_view_dynamic_information, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Every view must be found before the init calls, because each of them reads these fields.
     * Styling runs last, after all content has been filled in.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_view_dynamic_information, container, false);
        mImageViewPager = view.findViewById(R.id.pager);
        dotTabsLayout = view.findViewById(R.id.tabDots);
        nameTextView = view.findViewById(R.id.nameTextView);
        referenceTextView = view.findViewById(R.id.referenceTextView);
        priceTextView = view.findViewById(R.id.priceTextView);
        productAddToCart = view.findViewById(R.id.productAddToCart);
        unitsTextView = view.findViewById(R.id.productListNum);
        moreUnits = view.findViewById(R.id.moreUnits);
        lessUnits = view.findViewById(R.id.lessUnits);
        productShare = view.findViewById(R.id.productShare);
        productToCart = view.findViewById(R.id.productToCart);
        productFavorites = view.findViewById(R.id.productFavorites);
        actionButtonsLayout = view.findViewById(R.id.actionButtonsLayout);
        productShareLayout = view.findViewById(R.id.productShareLayout);
        productToCartLayout = view.findViewById(R.id.productToCartLayout);
        productFavoritesLayout = view.findViewById(R.id.productFavoritesLayout);
        productNew = view.findViewById(R.id.productNew);
        productDiscount = view.findViewById(R.id.productDiscImage);
        productHighlight = view.findViewById(R.id.productHighlight);
        productAttributesLayout = view.findViewById(R.id.productAttributesLayout);
        productCart = view.findViewById(R.id.productCart);
        productInfoShare = view.findViewById(R.id.productInfoShare);
        productFavorite = view.findViewById(R.id.productFavorite);
        productCartBubble = view.findViewById(R.id.productCartBubble);
        loadingUnits = view.findViewById(R.id.loadingUnitsLayout);
        initImageViewPager();
        initProductInfo();
        initActionButtons();
        initProductIcons();
        initAttributes();
        setXmlSkinStyles(view);
        return view;
    }

    /**
     * Adds one icon to productAttributesLayout for each attribute value with a non-empty file;
     * values with an empty file get no icon. The layout params start from the value's own icon
     * size, but the icon_width and icon_height dimensions then replace it, so every icon has the
     * same size. Tapping an icon opens showIconDialog with that value's text and image path.
     * productAttributesLayout must be a LinearLayout for the cast.
     */
    private void initAttributes() {
        for (Attribute attribute : product.getAttributes()) {
            for (AttributeValue value : attribute.getValues()) {
                if (!value.getFile().isEmpty()) {
                    ImageView iconView = new ImageView(myActivity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            value.getAttributeIcoWidth(myActivity),
                            value.getAttributeIcoHeight(myActivity));
                    params.setMargins(0, 0, 2, 0);
                    params.width = (int) getResources().getDimension(R.dimen.icon_width);
                    params.height = (int) getResources().getDimension(R.dimen.icon_height);
                    iconView.setLayoutParams(params);
                    String photoURL;
                    if (!value.getFile().isEmpty()) {
                        photoURL = myActivity.getImagePath(value.getFile());
                    } else {
                        photoURL = myActivity.getImagePath("m_nophoto.jpg");
                    }
                    GlideApp.with(this)
                            .load(photoURL)
                            .error(R.drawable.no_photo)
                            .into(iconView);
                    String description = value.getValue();
                    iconView.setContentDescription(description);
                    iconView.setOnClickListener((view) -> this.showIconDialog(description, photoURL));
                    ((LinearLayout) productAttributesLayout).addView(iconView);
                }
            }
        }
    }

    /**
     * Builds the icon popup in code: a RelativeLayout with the image on the left, vertically
     * centered with 15 px margins, and the description text to its right. The image needs the id
     * R.id.icon_image so that the RIGHT_OF rule can anchor the text to it. The text uses the
     * skin's profile font family when one is set, otherwise the bundled regular font.
     */
    private void showIconDialog(String description, String photoURL) {
        Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(myActivity);
        text.setText(description);
        ImageView imageView = new ImageView(myActivity);
        GlideApp.with(this)
                .load(photoURL)
                .error(R.drawable.no_photo)
                .into(imageView);
        imageView.setId(R.id.icon_image);

        RelativeLayout dialogLayout = new RelativeLayout(myActivity);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(15, 15, 15, 15);
        params.width = (int) getResources().getDimension(R.dimen.icon_width);
        params.height = (int) getResources().getDimension(R.dimen.icon_height);
        imageView.setLayoutParams(params);
        dialogLayout.addView(imageView);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.setMargins(0, 0, 15, 0);
        text.setLayoutParams(params2);

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(text, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(text, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
        dialogLayout.addView(text);
        dialog.setContentView(dialogLayout, mainParams);
        dialog.show();
    }

    /**
     * Each status icon is shown or gone according to its product flag. updateProductCartBubble
     * then sets productCart again from the units counts, so the cart icon's final state comes from
     * that rule.
     */
    private void initProductIcons() {
        productDiscount.setVisibility(product.isOffer() ? View.VISIBLE : View.GONE);
        productHighlight.setVisibility(product.isHighlight() ? View.VISIBLE : View.GONE);
        productNew.setVisibility(product.isNewProduct() ? View.VISIBLE : View.GONE);
        productInfoShare.setVisibility(product.isShared() ? View.VISIBLE : View.GONE);
        productFavorite.setVisibility(product.isAddedToFavorites() ? View.VISIBLE : View.GONE);
        productCart.setVisibility(product.isNewProduct() ? View.VISIBLE : View.GONE);
        updateProductCartBubble();
    }

    /**
     * Share and favorites appear when their module is present and the product is not a reference.
     * The cart button appears only with the ORDERS module, orders enabled, and a sellable product
     * that has a price. When all three are gone, the whole button bar is hidden.
     */
    private void initActionButtons() {
        productShareLayout.setVisibility(myActivity.hasModule("DOCS") && !product.isReference() ? View.VISIBLE : View.GONE);
        productToCartLayout.setVisibility(myActivity.hasModule("ORDERS") && !myActivity.ordersDisabled() && product.isSellable() && product.hasPrice() ? View.VISIBLE : View.GONE);
        productFavoritesLayout.setVisibility(myActivity.hasModule("FAVORITES") && !product.isReference() ? View.VISIBLE : View.GONE);
        if (productShareLayout.getVisibility() == View.GONE && productToCartLayout.getVisibility() == View.GONE && productFavoritesLayout.getVisibility() == View.GONE) {
            actionButtonsLayout.setVisibility(View.GONE);
        }
        // Marks the product as shared and shows the shared icon before sending, so the icon
        // appears even if sending does nothing.
        productShareLayout.setOnClickListener(view -> {
            productInfoShare.setVisibility(View.VISIBLE);
            product.setShared(true);
            product.send(myActivity);
        });
        // Routing, in order: with ORDERS_MULTILINE, a reference opens the order lines; otherwise a
        // reference opens the units dialog for itself. A product that is neither grouped nor a
        // single reference goes to the references list. A grouped or single-reference product
        // opens the units dialog for its product reference.
        productToCartLayout.setOnClickListener(view -> {
            if (myActivity.hasModule("ORDERS_MULTILINE") && product.isReference()) {
                listener.goToOrderLines();
            } else {
                if (product.isReference()) {
                    setProductUnits(product);
                } else {
                    if (!product.isGrouped() && !product.isSingleReference()) {
                        listener.goToReferences();
                    } else {
                        setProductUnits(product.getProductReference());
                    }
                }
            }
        });

        productFavoritesLayout.setSelected(product.isAddedToFavorites());
        // Reads isAddedToFavorites at click time, so repeated taps alternate between adding and
        // removing. The favorite icon changes before the product call. setSelected above runs only
        // once, at init.
        productFavoritesLayout.setOnClickListener(view -> {
                    if (product.isAddedToFavorites()) {
                        productFavorite.setVisibility(View.GONE);
                        product.removeFromFavorites(myActivity);
                    } else {
                        productFavorite.setVisibility(View.VISIBLE);
                        product.addToFavorites(myActivity);
                    }
                }
        );
    }

    /**
     * Builds the list of image names, each with the "b_" prefix. A photo list ["a.jpg", "c.jpg"]
     * gives ["b_a.jpg", "b_c.jpg"]. An empty list falls back to the main photo through
     * getPhotoWithPrefix, and with no photo at all to "b_nophoto.jpg".
     */
    private void initImageViewPager() {
        photoLocations = new ArrayList<>();
        if (product.getPhotoList().isEmpty()) {
            if (!product.getPhoto().isEmpty()) {
                photoLocations.add(product.getPhotoWithPrefix("b_"));
            } else {
                photoLocations.add("b_nophoto.jpg");
            }
        } else {
            for (String pimage : product.getPhotoList()) {
                photoLocations.add(("b_") + pimage);
            }
        }

        // An empty border style from the product skin becomes "shadow".
        String style = xmlProductSkin.getLeftLayoutStyleMainPhotoBorder().isEmpty() ? "shadow" : xmlProductSkin.getLeftLayoutStyleMainPhotoBorder();
        ProductImageAdapter adapter = new ProductImageAdapter(myActivity, xmlSkin, photoLocations, style);

        mImageViewPager.setAdapter(adapter);
        dotTabsLayout.setupWithViewPager(myActivity, mImageViewPager, xmlSkin);
        // With a single image the dots are hidden. With 16 or more images the tabs scroll, while
        // exactly 15 still use fixed tabs.
        if (photoLocations.size() <= 1) {
            dotTabsLayout.setVisibility(View.GONE);
        }
        if (photoLocations.size() > 15) {
            dotTabsLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            dotTabsLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * The price is shown only when its string is non-empty. The plain form, symbolLeft + price +
     * symbolRight, is written first and then replaced when a units-price view is on. With price
     * "10", right symbol "€", unit name "kg" and toStringPrice giving "2.50", the units view shows
     * "2.50€/kg" and the view-all mode shows "10€ (2.50€/kg)".
     */
    private void initProductInfo() {
        nameTextView.setText(product.getName());
        if (!product.getReference().isEmpty()) {
            referenceTextView.setText(product.getReference());
        } else {
            referenceTextView.setVisibility(View.GONE);
        }
        if (!product.getPrice().isEmpty()) {
            priceTextView.setText(product.getSymbolLeft() + product.getPrice() + product.getSymbolRight());
            if (myActivity.isUnitsPriceView()) {
                priceTextView.setText(product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName());
            } else if (myActivity.isUnitsPriceViewAll()) {
                priceTextView.setText(product.getSymbolLeft() + product.getPrice() + product.getSymbolRight() + " (" + product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName() + ")");
            }
        } else {
            priceTextView.setVisibility(View.GONE);
        }
        // Brings back the in-flight look when the view is built while an update is still pending,
        // so the buttons cannot start a second request.
        if (product.isAdding()) {
            if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                loadingUnits.setVisibility(View.VISIBLE);
                unitsTextView.setVisibility(View.INVISIBLE);
            }
            lessUnits.setEnabled(false);
            moreUnits.setEnabled(false);
        } else {
            if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                loadingUnits.setVisibility(View.GONE);
                unitsTextView.setVisibility(View.VISIBLE);
            }
            lessUnits.setEnabled(true);
            moreUnits.setEnabled(true);
        }
        boolean isMultiline = myActivity.hasModule("ORDERS_MULTILINE");
        // The inline plus/minus control appears only with the ORDERS module, orders enabled and no
        // ORDERS_MULTILINE. The product must also be grouped with a non-empty price string, or a
        // single reference with hasPrice. The buttons and the units text all act on the product
        // reference.
        if (myActivity.hasModule("ORDERS") && !myActivity.ordersDisabled() && ((product.isGrouped() && !product.getPrice().isEmpty()) || (product.isSingleReference() && product.hasPrice())) && !isMultiline) {
            productAddToCart.setVisibility(View.VISIBLE);
            lessUnits.setEnabled(!product.isAdding());
            lessUnits.setOnClickListener(view -> clickOnLessButton(product.getProductReference()));
            moreUnits.setEnabled(!product.isAdding());
            moreUnits.setOnClickListener(view -> clickOnMoreButton(product.getProductReference()));
            unitsTextView.setText(AppUtils.toStringNumber(getContext(), product.getProductReference().getOrderItems()));
            // Tapping the units number opens the units dialog and follows the same routing as the
            // cart button, minus the multiline branch, which this block never reaches.
            unitsTextView.setOnClickListener(view -> {
                if (product.isReference()) {
                    setProductUnits(product);
                } else {
                    if (!product.isGrouped() && !product.isSingleReference()) {
                        listener.goToReferences();
                    } else {
                        setProductUnits(product.getProductReference());
                    }
                }
            });
        } else {
            productAddToCart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ignored while an update is in flight. incrementCartItems gives the new count, and the click
     * takes effect only if that count differs from the current one and is not negative. With 2
     * units and a result of 3, the reference stores 3, the text shows it, and the update is
     * rescheduled from now. A result of 2 changes nothing and schedules nothing.
     */
    private void clickOnMoreButton(Product product) {
        if (!product.isAdding()) {
            float units = product.incrementCartItems(myActivity);
            if (product.getOrderItems() != units && units >= 0) {
                product.setOrderItems(units);

                unitsHandler.removeCallbacks(unitsRunnable);
                unitsHandler.postDelayed(unitsRunnable, OrdersActivity.getAddUnitsDelay(myActivity));
                unitsTextView.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
            }
        }
    }

    /**
     * Mirrors clickOnMoreButton. A negative result such as -1 is rejected, so this path never
     * stores a count below zero. Removing the pending runnable before storing the units keeps the
     * debounce: only the last click in a burst sends an update.
     */
    private void clickOnLessButton(Product product) {
        if (!product.isAdding()) {
            float units = product.subtractCartItems(myActivity);
            if (product.getOrderItems() != units && units >= 0) {

                unitsHandler.removeCallbacks(unitsRunnable);
                product.setOrderItems(units);
                unitsHandler.postDelayed(unitsRunnable, OrdersActivity.getAddUnitsDelay(myActivity));
                unitsTextView.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
            }
        }
    }

    /**
     * Opens the aggregator as a child dialog in set-units mode, starting from the product's
     * initial aggregator units. The chosen value comes back through setUnits. A product whose cart
     * id is 0 opens nothing and only logs an error.
     */
    public void setProductUnits(Product product) {
        if (product.getIdToAddToCart() != 0) {
            LogCp.d(LOG_TAG, "Set units for product: " + product.getName());
            AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, product,
                    AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, product.getInitialAggregatorOrderItems(myActivity), false);
            aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
        } else {
            LogCp.e(LOG_TAG, "updateProductUnits failed: productId is not defined");
        }
    }

    /**
     * Expects the order lines after an update. The first line whose product id equals the
     * reference's cart id ends the adding state, copies its units into the reference, hides the
     * loading view, re-enables both buttons and refreshes the text and bubble. A null list or no
     * match leaves the buttons disabled.
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {
        if (orderLines != null) {
            for (OrderLine orderLine : orderLines) {
                if (product.getProductReference().getIdToAddToCart() == orderLine.getProductId()) {
                    product.setAdding(false);
                    product.getProductReference().setOrderItems(orderLine.getOrderItems());
                    if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
                        loadingUnits.setVisibility(View.GONE);
                        unitsTextView.setVisibility(View.VISIBLE);
                    }
                    moreUnits.setEnabled(true);
                    lessUnits.setEnabled(true);
                    unitsTextView.setText(AppUtils.toStringNumber(getContext(), orderLine.getOrderItems()));
                    updateProductCartBubble();
                    break;
                }
            }
        }
    }

    /**
     * The cart icon and bubble are hidden only when the product's own units are 0 and it is not a
     * ProductPrimary whose references hold units. A non-grouped ProductPrimary shows the reference
     * totals: its order-line items with ORDERS_MULTILINE, otherwise its reference items. Other
     * products show their own units, replaced by their order-line items under multiline. A
     * non-grouped ProductPrimary with 0 own units and 4 reference units shows the bubble with 4.
     */
    private void updateProductCartBubble() {
        if (product.getOrderItems() == 0 && !(product instanceof ProductPrimary && ((ProductPrimary) product).getReferenceOrderItems() != 0)) {
            productCart.setVisibility(View.GONE);
            productCartBubble.setVisibility(View.GONE);
        } else {
            productCart.setVisibility(View.VISIBLE);
            productCartBubble.setVisibility(View.VISIBLE);
            if (!product.isGrouped() && (product instanceof ProductPrimary)) {
                if (myActivity.hasModule("ORDERS_MULTILINE")) {
                    productCartBubble.setText(AppUtils.toStringNumber(myActivity, ((ProductPrimary) product).getReferenceOrderLinesItems()));
                } else {
                    productCartBubble.setText(AppUtils.toStringNumber(myActivity, ((ProductPrimary) product).getReferenceOrderItems()));
                }
            } else {
                productCartBubble.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
                if (myActivity.hasModule("ORDERS_MULTILINE")) {
                    productCartBubble.setText(AppUtils.toStringNumber(myActivity, product.getOrderLinesItems()));
                }
            }
        }
    }

    /**
     * First applies the product main color to the text views, then fonts. A skin profile font
     * family overrides the bundled bold and regular fonts on name, reference and price. The
     * profile color on the name runs after setTextViewStyles, so it is applied last.
     */
    private void setXmlSkinStyles(View subEntryView) {
        int productMainColor = getResources().getColor(R.color.product_main_color);
        myActivity.setTextViewStyles((ViewGroup) subEntryView, productMainColor);
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(nameTextView, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(referenceTextView, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(priceTextView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(nameTextView, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
            AppUtils.setFont(referenceTextView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(priceTextView, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
        }
        setH4TextStyle(unitsTextView);
        ProgressBar pb = subEntryView.findViewById(R.id.progressBar);
        myActivity.setProgressBarColor(pb);
        myActivity.setProfileColor(nameTextView);
        setIconsStyle();
    }

    /**
     * Uses the skin's content icon color when it is set, otherwise the default icon color
     * resource, and paints that one color on every icon, the plus and minus buttons included.
     */
    private void setIconsStyle() {
        int color;
        if (!xmlSkin.getContentIconColor().isEmpty()) {
            color = myActivity.rgbaToColor(xmlSkin.getContentIconColor());
        } else {
            color = myActivity.getResources().getColor(R.color.product_list_default_icon_color);
        }
        myActivity.paintStateListDrawableAlpha(productShare, productShare.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productFavorites, productFavorites.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productToCart, productToCart.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productDiscount, productDiscount.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productNew, productNew.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productHighlight, productHighlight.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productCart, productCart.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productInfoShare, productInfoShare.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(productFavorite, productFavorite.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(lessUnits, lessUnits.getDrawable(), color);
        myActivity.paintStateListDrawableAlpha(moreUnits, moreUnits.getDrawable(), color);
    }

    /**
     * Each skin value is applied only when non-empty. The font size is parsed as a float and given
     * to setTextSize, which takes sp, so a non-numeric value throws NumberFormatException.
     * Uppercase applies only when the value is exactly "true".
     */
    private void setH4TextStyle(TextView view) {
        if (!xmlSkin.getContentH4Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(view, xmlSkin.getContentH4Color());
        }
        if (!xmlSkin.getContentH4FontSize().isEmpty()) {
            view.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
        }

        if (!xmlSkin.getContentH4FontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(view, xmlSkin.getContentH4FontFamily());
        } else {
            AppUtils.setFont(view, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        if (xmlSkin.getContentH4FontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(view, true);
        }
    }

    /**
     * Replaces the product used by later clicks, the units runnable and setUnits; views already
     * built are not refreshed.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Aggregator callback that this fragment does not use.
     */
    @Override
    public void setNumber(float value) {
        // Nothing
    }

    /**
     * AggregatorFragment callback once the user confirms a quantity. The units go to the product
     * reference, and the listener is called at once, with no delay and without setting the adding
     * flag.
     */
    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);
        if (product != null) {
            product.getProductReference().setOrderItems(units);
            listener.updateProductUnits(product.getProductReference());
        } else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    /**
     * Aggregator discount callback, not used here.
     */
    @Override
    public void setDiscount(float value, int type) {
        // Nothing
    }

    /**
     * Forwarded to the listener, so the aggregator dialogs get the same field configuration as
     * this fragment's host.
     */
    @Override
    public boolean isFieldHidden(String category, String field, boolean def) {
        return listener.isFieldHidden(category, field, def);
    }

    @Override
    public String getFieldFormat(String category, String field) {
        return listener.getFieldFormat(category, field);
    }
}
