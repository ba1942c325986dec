/*
 * Shows one product reference in detail, either as a centred popup or inline in a host screen,
 * with its name, price, reference code, badge icons, a photo pager with page dots, a general tab
 * and a characteristics tab. onCreate pulls the reference, its primary and the primary's XML data
 * from the host listener. onCreateView binds the views, and onActivityCreated parses the primary
 * XML if the host gave none and then fills everything through setDetailProduct. The plus and minus
 * buttons change the unit count at once and restart a delayed runnable on one shared Handler,
 * which sends the count to the host and locks the buttons. The host then calls
 * notifyDataSetChanged or notifyItemChanged to unlock them and refresh the counts. All colours and
 * fonts come from the XMLSkin passed in the arguments.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.adapters.ProductImageAdapter;
import com.brasarex.library.view.adapters.ProductInfoTabAdapter;
import com.brasarex.library.view.adapters.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of the product list, the aggregator and the general tab, so those child
 * fragments report back here; the field-format, hidden-field and primary queries are passed on to
 * the outer listener.
 */
public class ProductsInfoDialogFragment extends DialogFragment implements ProductsListFragmentListener, AggregatorFragment.AggregatorFragmentListener, ProductInfoGeneralFragment.ProductInfoGeneralFragmentListener {

    /**
     * Contract the host must fulfil; onAttach takes it from the parent fragment when there is one,
     * otherwise from the activity, and throws ClassCastException if that object does not implement
     * it.
     */
    public interface ProductInfoFragmentListener {
        boolean hasModule(String module);
        String getFieldFormat(String field, String section);
        Product getProductReference(int position);
        ProductPrimary getProductPrimary();
        boolean isFieldHidden(String name, String tag, boolean checkElement);
        void updateProductUnits(Product products, boolean show);
        void setPhotoLayout(boolean photoLayout);
        boolean getPhotoLayout();
        XMLProduct getXmlProductPrimary();
    }
    /**
     * Tag for every LogCp call in this class.
     */
    private static final String LOG_TAG = "ProductsInfoDialog";

    /**
     * Public name that callers can use as the fragment tag.
     */
    public static final String PRODUCTS_INFO_DIALOG_FRAGMENT = "ProductsInfoDialogFragment";
    /**
     * Argument key shared with callers; when the flag is true, the order controls are hidden.
     */
    public static final String INTENT_EXTRA_IS_GROUPED = "isGroupedIntentExtra";
    /**
     * Argument key for the index passed to listener.getProductReference in onCreate.
     */
    private static final String INTENT_EXTRA_POSITION = "position";
    private static final String INTENT_EXTRA_PHOTO_LAYOUT = "photoLayout";

    /**
     * Page indexes of the tabs pager; the casts that read registered fragments at these indexes
     * require the adapter to build the general page first and the characteristics page second.
     */
    private static final int PRODUCT_INFO_GENERAL_TAB = 0;
    private static final int PRODUCT_INFO_CHARACTERISTICS_TAB = 1;

    /**
     * Host activity; the cast in onAttach fails with ClassCastException if the context is not a
     * MyActivity.
     */
    private MyActivity activity;
    /**
     * Outer source of product data and settings, and the receiver of unit updates.
     */
    private ProductInfoFragmentListener listener;
    /**
     * Read from the arguments; when true, setDetailProduct skips the order block and the
     * order-line rows hide their plus and minus buttons.
     */
    private boolean isGrouped;
    /**
     * Index of the reference shown first, defaulting to 0 when the argument is missing.
     */
    private int position;
    /**
     * Defaults to true when the argument is missing; when false, onCreateView hides the actions
     * layout.
     */
    private boolean showActionButtons;

    /**
     * One ImageView per photo, in pager order; rebuilt by addDots only when there are at least two
     * photos.
     */
    private List<ImageView> dots;
    /**
     * Delay in milliseconds between the last plus or minus tap and the commit of the units, read
     * once in onAttach.
     */
    private int addUnitsDelay;

    //Listener properties
    private Product activeProductReference;
    /**
     * Primary product shared by all references; it decides the list button and the go-to-product
     * link.
     */
    private ProductPrimary productPrimary;
    /**
     * Copy of the primary's references, handed to the list fragment once it reports
     * fragmentCreated.
     */
    private List<BrasaRexObject> products;
    /**
     * Asset names for the photo pager, rebuilt on every setDetailProduct call.
     */
    private List<String> photoLocations;
    /**
     * Stays null until the list button is tapped; notifyItemChanged and notifyDataSetChanged check
     * it for null before forwarding.
     */
    private ProductsListFragment listFragment;
    private XMLSkin xmlSkin;
    /**
     * Parsed primary XML; setDetailProduct reads it to fill in missing reference attributes, so it
     * must be set before that call.
     */
    private XMLProduct xmlProductPrimary;

    //Layout properties
    private TextView productInfoTabLeft;
    private TextView productInfoTabRight;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerAdapter;
    private TextView emptyRecyclerText;
    private TextView productName;
    private TextView productRef;
    private ViewPager photoPager;
    private ImageView productFavorite;
    private ImageButton productSend;
    private ImageView productDiscount;
    private ImageView productNew;
    private LinearLayout dotsLayout;
    private TextView unitsTextView;
    private ViewGroup loadingUnits;
    /**
     * Debounced commit for the main plus and minus buttons, replaced on each setDetailProduct call
     * that shows the order controls.
     */
    private Runnable unitsRunnable;
    /**
     * One Handler shared by the main buttons and every order-line row; each row posts its own
     * runnable, so cancelling one does not cancel another.
     */
    private Handler unitsHandler;
    private ImageButton moreUnits;
    private ImageButton lessUnits;
    private LockableViewPager tabsPager;
    private ProductInfoTabAdapter productInfoTabAdapter;
    /**
     * Tab to show; starts from the saved default tab and then follows page changes.
     */
    private int currentTabPagerPosition;

    private ImageView productHighlight;
    private ImageView productInfoReserve;
    private ImageView productInfoOrderImage;
    private TextView goToProduct;
    private View priceSeparator;


    private ImageButton multiline;
    private ViewGroup multilineLayout;
    private TextView price;
    private View buttonsSeparator;
    private View productInfoButtonsLayout;
    private View productInfoActionsLayout;
    /**
     * Product last passed to setProductUnits; setUnits applies the aggregator's result to it.
     */
    private Product productToAdd;
    private ImageView productListButton;
    private ImageView isBought;
    private TextView isBoughtText;
    private ImageView isShared;
    private ImageView isFavorited;

    /**
     * Accent colour for icons, dots, tabs and buttons, taken from the skin's profile colour or a
     * resource fallback.
     */
    private int profileColor;

    /**
     * Bundles the settings into the arguments, which the system keeps when it recreates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static ProductsInfoDialogFragment newInstance(boolean isGrouped, boolean showActions, XMLSkin xmlSkin, int position){
        ProductsInfoDialogFragment productsInfoDialogFragment = new ProductsInfoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ProductsInfoDialogFragment.INTENT_EXTRA_IS_GROUPED, isGrouped);
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean("showActionButtons", showActions);
        args.putInt(INTENT_EXTRA_POSITION, position);
        productsInfoDialogFragment.setArguments(args);

        return productsInfoDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ProductInfoFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductInfoFragmentListener.class.toString());
            }
            listener = (ProductInfoFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ProductInfoFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProductInfoFragmentListener.class.toString());
            }
            listener = (ProductInfoFragmentListener) context;
        }
        unitsHandler = new Handler();
        addUnitsDelay = OrdersActivity.getAddUnitsDelay(activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.product_info_fragment, null, false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.product_info_fragment_popup_width);
        params.height = (int) getResources().getDimension(R.dimen.product_info_fragment_popup_height);
        params.gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            if(args.containsKey("showActionButtons"))
                showActionButtons = args.getBoolean("showActionButtons", true);
            else {
                showActionButtons = true;
                LogCp.w(LOG_TAG, "No showActionButtons");
            }
            isGrouped = args.getBoolean(ProductsInfoDialogFragment.INTENT_EXTRA_IS_GROUPED, false);
            position = args.getInt(INTENT_EXTRA_POSITION, 0);
        } else LogCp.w(LOG_TAG, "Entering Products Info Fragment without arguments!");

        // setXMLSkinStyle later sets this again and uses the active icon colour as its fallback,
        // so this value only holds until the view is styled.
        if (!xmlSkin.getModuleProfileColor().isEmpty())
            profileColor = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        else
            profileColor = activity.getResources().getColor(R.color.product_list_default_icon_color);

        // Data is fetched only on a first creation; on a recreation with saved state these fields
        // stay unset here.
        if (savedInstanceState == null) {
            activeProductReference = listener.getProductReference(position);
            productPrimary = listener.getProductPrimary();
            // Wraps the references in a new ArrayList, so adding to or removing from this list
            // leaves the primary's list unchanged.
            products = new ArrayList<>(productPrimary.getProductReferences());
            xmlProductPrimary = listener.getXmlProductPrimary();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product_info_fragment, container, false);
        productInfoTabLeft = view.findViewById(R.id.productInfoTabLeft);
        productInfoTabRight = view.findViewById(R.id.productInfoTabRight);
        recyclerView = view.findViewById(R.id.productRecyclerView);
        emptyRecyclerText = view.findViewById(R.id.emptyView);
        productName = view.findViewById(R.id.productInfoName);
        productRef = view.findViewById(R.id.productInfoRef);
        photoPager = view.findViewById(R.id.productInfoViewPager);
        productFavorite = view.findViewById(R.id.productInfoFavorites);
        productSend = view.findViewById(R.id.productInfoSend);
        productDiscount = view.findViewById(R.id.productDiscImage);
        productNew = view.findViewById(R.id.productNew);
        dotsLayout = view.findViewById(R.id.dotsLayout);
        unitsTextView = view.findViewById(R.id.productInfoUnits);
        loadingUnits = view.findViewById(R.id.loadingUnitsLayout);
        moreUnits = view.findViewById(R.id.productInfoMore);
        lessUnits = view.findViewById(R.id.productInfoLess);
        tabsPager = view.findViewById(R.id.tabsPager);
        productHighlight = view.findViewById(R.id.productHighlight);
        multiline = view.findViewById(R.id.multiline);
        multilineLayout = view.findViewById(R.id.multilineLayout);
        productInfoButtonsLayout = view.findViewById(R.id.productInfoButtonsLayout);
        productListButton = view.findViewById(R.id.productListButton);
        isBought = view.findViewById(R.id.productCart);
        isBoughtText = view.findViewById(R.id.productCartBubble);
        isShared = view.findViewById(R.id.productShare);
        isFavorited = view.findViewById(R.id.productFavorite);
        price = view.findViewById(R.id.price);
        priceSeparator = view.findViewById(R.id.priceSeparator);
        buttonsSeparator = view.findViewById(R.id.buttonsSeparator);
        goToProduct = view.findViewById(R.id.goToProduct);
        productInfoOrderImage = view.findViewById(R.id.productInfoOrderImage);
        productInfoReserve  = view.findViewById(R.id.productInfoReserve);

        productInfoActionsLayout = view.findViewById(R.id.productInfoActionsLayout);

        ImageView closeButtonIcon = view.findViewById(R.id.productInfoCloseButton);
        closeButtonIcon.setOnClickListener(view1 -> this.dismiss());

        productInfoTabLeft.setOnClickListener((View v) -> {
            if (!v.isSelected()) tabsPager.setCurrentItem(PRODUCT_INFO_GENERAL_TAB);
        });
        productInfoTabRight.setOnClickListener((View v) -> {
            if (!v.isSelected()) tabsPager.setCurrentItem(PRODUCT_INFO_CHARACTERISTICS_TAB);
        });

        // The list button shows only when the primary has two or more references; for example, 3
        // references show it, while 1 reference or a null list hides it.
        if(products != null && products.size() > 1){
            view.findViewById(R.id.productList).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productListSeparator).setVisibility(View.VISIBLE);
        } else{
            view.findViewById(R.id.productList).setVisibility(View.GONE);
            view.findViewById(R.id.productListSeparator).setVisibility(View.GONE);
        }

        // The gallery block is always hidden in this screen; photos are shown only through
        // photoPager.
        view.findViewById(R.id.productInfoGalleryLayout).setVisibility(View.GONE);
        if(!showActionButtons) productInfoActionsLayout.setVisibility(View.GONE);

        // Default tab saved in the "catalog_settings" preferences, falling back to the general
        // tab; setDetailProduct applies it once the adapter exists.
        currentTabPagerPosition = activity.getSharedPreferences("catalog_settings",Context.MODE_PRIVATE).getInt("catalog_products_reference_default_tab", PRODUCT_INFO_GENERAL_TAB);

        // Without the RESERVATION module, both the order and the reserve icons are hidden and no
        // order-line type is chosen here.
        if (activity.hasModule("RESERVATION")) {
            setReserveViews(view);
        } else {
            productInfoOrderImage.setVisibility(View.GONE);
            productInfoReserve.setVisibility(View.GONE);
        }

        // The link to the full product page needs a visible primary with a positive id; an id of 0
        // or below hides the link and its separator.
        goToProduct.setVisibility(!productPrimary.isHiddenXmlView() && productPrimary.getProductPrimaryId() > 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.goToProductSeparator).setVisibility(!productPrimary.isHiddenXmlView() && productPrimary.getProductPrimaryId() > 0 ? View.VISIBLE : View.GONE);
        productListButton.setOnClickListener(view1 -> openProductListFragment());

        // With no dialog the fragment sits inline in the host, so the close button is dropped and
        // the photo or detail choice goes to the listener, which is expected to rebuild the view.
        // In dialog mode the two buttons switch the right-hand panel locally.
        if (getDialog() == null) {
            view.findViewById(R.id.productInfoCloseButton).setVisibility(View.GONE);
            view.findViewById(R.id.productInfoLayout).setPadding(0,0,0,0);
            view.findViewById(R.id.detailLayout).setOnClickListener((View view1) -> {
                if(!view1.isSelected()) {
                    listener.setPhotoLayout(false);
                }
            });

            view.findViewById(R.id.photoLayout).setOnClickListener((View view1) -> {
                if(!view1.isSelected()) {
                    listener.setPhotoLayout(true);
                }
            });
        }
        else {
            view.findViewById(R.id.detailLayout).setOnClickListener((View view1) -> {
                if(!view1.isSelected()) {
                    view1.setSelected(true);
                    view.findViewById(R.id.photoLayout).setSelected(false);
                    view.findViewById(R.id.productInfoRightLayout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.separatorLayout).setVisibility(View.VISIBLE);
                }
            });

            view.findViewById(R.id.photoLayout).setOnClickListener((View view1) -> {
                if(!view1.isSelected()) {
                    view1.setSelected(true);
                    view.findViewById(R.id.detailLayout).setSelected(false);
                    view.findViewById(R.id.productInfoRightLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.separatorLayout).setVisibility(View.GONE);
                }
            });
        }

        // Makes the layout-mode toggle visible in both hosting modes.
        view.findViewById(R.id.visibilityLayout).setVisibility(View.VISIBLE);

        // Swiping between tabs is turned off, so pages change only through the two tab labels; the
        // parent may still scroll.
        tabsPager.setPagingEnabled(false);
        tabsPager.setCanParentScroll(true);

        // Initial mode comes from the listener: photo mode hides the right-hand panel and its
        // separator, detail mode shows them.
        if(listener.getPhotoLayout()){
            view.findViewById(R.id.photoLayout).setSelected(true);
            view.findViewById(R.id.productInfoRightLayout).setVisibility(View.GONE);
            view.findViewById(R.id.separatorLayout).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.detailLayout).setSelected(true);
            view.findViewById(R.id.productInfoRightLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.separatorLayout).setVisibility(View.VISIBLE);
        }

        // Runs last because it styles views bound above and sets profileColor again before addDots
        // uses it.
        setXMLSkinStyle(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(xmlProductPrimary == null) {
            SharedPreferences preferences = activity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            String catalog = preferences.getString("catalog", "");
            String code = preferences.getString("code", "");
            ParserProductSax parser = new ParserProductSax();
            xmlProductPrimary = parser.parseProduct(activity, activeProductReference.getProductPrimaryId() +".xml", code, catalog);
        }
        setDetailProduct(activeProductReference);
    }

    /**
     * Shows the reference list as a child dialog; the list later calls fragmentCreated, which
     * fills it from the products field.
     */
    private void openProductListFragment() {
        listFragment = ProductsListFragment.newInstance(xmlSkin, true, ProductsListFragment.DEFAULT_LIST_VIEW_TYPE, true);
        listFragment.show(getChildFragmentManager(), "ProductsListFragment");
    }

    /**
     * Makes product the active reference and fills all of its views: badges, photos, share and
     * favourite buttons, order or multiline controls, and tabs. Listeners set up here capture the
     * active reference, so a later call replaces what the buttons act on.
     */
    private void setDetailProduct(Product product) {
        activeProductReference = product;

        // Runs only while the reference has no attributes: it finds the XML reference with the
        // same product id, takes its attributes and appends the primary-level ones. Once filled,
        // the list is not empty, so a later call does not append the primary attributes again.
        if(activeProductReference.getAttributesXML().isEmpty()) {
            for(ProductReference productReference : xmlProductPrimary.getProductReferences()) {
                if(productReference.getProductId() == activeProductReference.getProductId()) {
                    activeProductReference.setAttributesXML(productReference.getAttributes());
                    activeProductReference.getAttributesXML().addAll(xmlProductPrimary.getAttributes());
                    break;
                }
            }
        }

        productName.setText(product.getName());
        // An empty price hides the price and its separator; otherwise the symbols wrap the value,
        // so a left symbol "$", price "9.99" and an empty right symbol show "$9.99".
        if (product.getPrice().isEmpty()) {
            price.setVisibility(View.GONE);
            priceSeparator.setVisibility(View.GONE);
        }
        else price.setText(activeProductReference.getSymbolLeft() + activeProductReference.getPrice() + activeProductReference.getSymbolRight());
        goToProduct.setOnClickListener((v) -> showProductInfo());

        // The reference code is hidden when it is empty or when the listener marks the main
        // reference field as hidden.
        if (product.getReference().isEmpty() || listener.isFieldHidden(activity.getResources().getString(R.string.product_main_ref_code), "hiddenView", false))
            productRef.setVisibility(View.GONE);
        else {
            productRef.setText(activeProductReference.getReference());
            productRef.setVisibility(View.VISIBLE);
        }

        if (product.isOffer()) productDiscount.setVisibility(View.VISIBLE);
        else productDiscount.setVisibility(View.GONE);

        if (product.isNewProduct()) productNew.setVisibility(View.VISIBLE);
        else productNew.setVisibility(View.GONE);

        if (product.isHighlight()) productHighlight.setVisibility(View.VISIBLE);
        else productHighlight.setVisibility(View.GONE);

        if (activeProductReference.isShared()) isShared.setVisibility(View.VISIBLE);
        else isShared.setVisibility(View.GONE);

        // The cart badge shows when either count is positive. With ORDERS_MULTILINE it shows the
        // order-lines total; otherwise it shows the plain order items.
        if (activeProductReference.getOrderItems() > 0 || activeProductReference.getOrderLinesItems() > 0) {
            isBought.setVisibility(View.VISIBLE);
            isBoughtText.setVisibility(View.VISIBLE);
            if(activity.hasModule("ORDERS_MULTILINE")) isBoughtText.setText(AppUtils.toStringNumber(activity, activeProductReference.getOrderLinesItems()));
            else isBoughtText.setText(AppUtils.toStringNumber(activity, activeProductReference.getOrderItems()));
        } else {
            isBought.setVisibility(View.GONE);
            isBoughtText.setVisibility(View.GONE);
        }

        if(activeProductReference.isAddedToFavorites()) isFavorited.setVisibility(View.VISIBLE);
        else isFavorited.setVisibility(View.GONE);

        // The main photo always comes first, with a "b_" prefix, or the no-photo image when it is
        // missing. Extra photos follow, so photo "a.jpg" with list ["b.jpg"] gives ["b_a.jpg",
        // "b_b.jpg"] and two dots.
        photoLocations = new ArrayList<>();
        if (activeProductReference.getPhoto() != null && !activeProductReference.getPhoto().isEmpty())
            photoLocations.add("b_" + activeProductReference.getPhoto());
        else photoLocations.add("b_nophoto.jpg");

        if (activeProductReference.getPhotoList() != null && !activeProductReference.getPhotoList().isEmpty()) {
            for (String photo : activeProductReference.getPhotoList()) photoLocations.add("b_" + photo);
        }
        setViewPager();


        // Send needs the DOCS_PRODUCTS module; tapping it shows the shared badge at once, without
        // waiting for any result from send.
        productSend.setVisibility(activity.hasModule("DOCS_PRODUCTS") ? View.VISIBLE : View.GONE);
        productSend.setOnClickListener((View view) -> {
            activeProductReference.send(activity);
            isShared.setVisibility(View.VISIBLE);
        });

        // The favourite toggle needs the FAVORITES module and a grouped reference. Each tap flips
        // the badge and calls add or remove based on the state at the moment of the tap.
        if (activity.hasModule("FAVORITES") && activeProductReference.isGrouped()) {
            productFavorite.setVisibility(View.VISIBLE);
            productFavorite.setOnClickListener((View view) -> {
                if (activeProductReference.isAddedToFavorites()) {
                    isFavorited.setVisibility(View.GONE);
                    activeProductReference.removeFromFavorites(activity);
                } else {
                    isFavorited.setVisibility(View.VISIBLE);
                    activeProductReference.addToFavorites(activity);
                }
            });
        } else productFavorite.setVisibility(View.GONE);

        // Order controls need the ORDERS module, an ungrouped popup, a non-empty price and orders
        // enabled in the activity; failing any one of these hides the actions layout.
        if(listener.hasModule("ORDERS") && !isGrouped && !activeProductReference.getPrice().isEmpty() && !activity.ordersDisabled()) {
            productInfoActionsLayout.setVisibility(View.VISIBLE);
            // Commit step of the debounce. The isAdding flag makes a second run a no-op while an
            // update is in flight, and both buttons stay disabled until notifyItemChanged enables
            // them again. The loading spinner replaces the count only when OrdersActivity says so.
            unitsRunnable = () -> {
                if(!activeProductReference.isAdding()){
                    LogCp.d(LOG_TAG, "runnable! product units: " + activeProductReference.getOrderItems());
                    activeProductReference.setAdding(true);
                    listener.updateProductUnits(activeProductReference, false);
                    lessUnits.setEnabled(false);
                    moreUnits.setEnabled(false);
                    if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)){
                        loadingUnits.setVisibility(View.VISIBLE);
                        unitsTextView.setVisibility(View.INVISIBLE);
                    }
                }
            };

            lessUnits.setVisibility(View.VISIBLE);
            moreUnits.setVisibility(View.VISIBLE);

            // Restores the in-flight look on rebind, so a reference still being updated keeps its
            // buttons locked and, if enabled, its spinner.
            if(activeProductReference.isAdding()){
                if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)) {
                    loadingUnits.setVisibility(View.VISIBLE);
                    unitsTextView.setVisibility(View.INVISIBLE);
                }
                lessUnits.setEnabled(false);
                moreUnits.setEnabled(false);
            }
            else{
                if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)) {
                    loadingUnits.setVisibility(View.GONE);
                    unitsTextView.setVisibility(View.VISIBLE);
                }
                lessUnits.setEnabled(true);
                moreUnits.setEnabled(true);
            }
            // The lambdas read the activeProductReference field when tapped, so after switching
            // references they act on the new one.
            lessUnits.setOnClickListener((View view) -> clickOnLessButton(activeProductReference, unitsTextView, unitsHandler, unitsRunnable));
            moreUnits.setOnClickListener((View view) -> clickOnMoreButton(activeProductReference, unitsTextView, unitsHandler, unitsRunnable));
            unitsTextView.setText(AppUtils.toStringNumber(activity, activeProductReference.getOrderItems()));
            // Tapping the count always opens the aggregator dialog, because showDialog is true.
            unitsTextView.setOnClickListener((View view) -> setProductUnits(activeProductReference, true));

            // ORDERS_MULTILINE swaps the single counter for one row per order line. The multiline
            // button calls setProductUnits without forcing the dialog, so the activity may add the
            // product directly.
            if(activity.hasModule("ORDERS_MULTILINE")){
                moreUnits.setVisibility(View.GONE);
                unitsTextView.setVisibility(View.GONE);
                lessUnits.setVisibility(View.GONE);
                multiline.setVisibility(View.VISIBLE);
                multilineLayout.setVisibility(View.VISIBLE);
                multiline.setOnClickListener((View view) -> setProductUnits(activeProductReference, false));
                setMultilines();
            }
            else{
                multiline.setVisibility(View.GONE);
                multilineLayout.setVisibility(View.GONE);
            }

        } else {
            // Without order controls, the remaining buttons row shows only if send or favourite is
            // visible.
            productInfoActionsLayout.setVisibility(View.GONE);
            multiline.setVisibility(View.GONE);
            productInfoButtonsLayout.setVisibility(productSend.getVisibility() == View.VISIBLE || productFavorite.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        // The separator follows the buttons row, so it is hidden whenever that row is hidden.
        buttonsSeparator.setVisibility(productInfoButtonsLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        // Marks the general tab as selected up front; the page listener below keeps both labels in
        // step when the restored page is different.
        productInfoTabLeft.setSelected(true);
        productInfoTabRight.setSelected(false);

        // A new adapter is built for each reference, so the tab pages are created again for the
        // active product.
        productInfoTabAdapter = new ProductInfoTabAdapter(getContext(), getChildFragmentManager(), activeProductReference, xmlSkin);
        tabsPager.setAdapter(productInfoTabAdapter);
        // Moves the selected state between the two labels and records the page, which
        // configTabsVisualization checks to keep the characteristics label visible.
        tabsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == PRODUCT_INFO_GENERAL_TAB) {
                    productInfoTabLeft.setSelected(true);
                    productInfoTabRight.setSelected(false);
                }
                if (PRODUCT_INFO_CHARACTERISTICS_TAB == position) {
                    productInfoTabLeft.setSelected(false);
                    productInfoTabRight.setSelected(true);
                }
                currentTabPagerPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Reopens the last or default tab, which fires the page listener and sets the labels.
        tabsPager.setCurrentItem(currentTabPagerPosition);
        // Decides the characteristics label only after the page is restored, because that rule
        // depends on the current page.
        configTabsVisualization(activeProductReference);
    }

    public void showProductInfo() {
        // Builds a minimal primary holding the id and name of the active reference for navigation,
        // and the family of the popup's product for the tracking of the view.
        ProductPrimary productPrimary = new ProductPrimary(activeProductReference.getProductPrimaryId());
        productPrimary.setName(activeProductReference.getName());
        productPrimary.setFamilyId(this.productPrimary.getFamilyId());
        // Navigation goes through the child fragment manager, so the product page opens under this
        // fragment.
        activity.goToProduct(productPrimary, getChildFragmentManager(), 0);
    }

    /**
     * Clears and rebuilds every order-line row; it runs after each row commit and from
     * notifyItemChanged, so rows always show the latest line state.
     */
    private void setMultilines() {
        multilineLayout.removeAllViews();
        if(!activeProductReference.getOrderLines().isEmpty()) setOrderLines(multilineLayout, activeProductReference);
    }

    /**
     * Adds one inflated row per order line, each with its own price, count, plus, minus and
     * debounced commit. All rows share unitsHandler, and each removeCallbacks cancels only that
     * row's own runnable.
     */
    private void setOrderLines(ViewGroup parentLayout, Product product){
        int i  = 0;
        for(OrderLine orderLine : product.getOrderLines()){
            LinearLayout orderLineLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_list_reference_row, null);
            View more = orderLineLayout.findViewById(R.id.productListReferenceMore);
            View less = orderLineLayout.findViewById(R.id.productListReferenceLess);
            TextView price = orderLineLayout.findViewById(R.id.productListReferencePrice);
            TextView units = orderLineLayout.findViewById(R.id.productListReferenceUnits);
            ViewGroup loadingUnits = orderLineLayout.findViewById(R.id.loadingReferenceUnitsLayout);

            // Row commit: it flags the line as adding, sends the line to the listener and rebuilds
            // all rows, so the fresh row shows the locked, in-flight state.
            Runnable unitsRunnable = () -> {
                if(!orderLine.isAdding()){
                    LogCp.d(LOG_TAG, "runnable! orderLine units: " + product.getOrderItems());
                    orderLine.setAdding(true);
                    listener.updateProductUnits(orderLine, false);
                    setMultilines();
                }
            };

            // Rows built while their line is still adding start disabled, with the spinner shown
            // if that setting is on.
            if(orderLine.isAdding()){
                if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)) {
                    loadingUnits.setVisibility(View.VISIBLE);
                    units.setVisibility(View.INVISIBLE);
                }
                more.setEnabled(false);
                less.setEnabled(false);
            }
            else{
                if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)) {
                    loadingUnits.setVisibility(View.GONE);
                    units.setVisibility(View.VISIBLE);
                }
                more.setEnabled(true);
                less.setEnabled(true);
            }
            more.setOnClickListener((View view) -> clickOnMoreButton(orderLine, units, unitsHandler, unitsRunnable));
            less.setOnClickListener((View view) -> clickOnLessButton(orderLine, units, unitsHandler, unitsRunnable));
            units.setText(AppUtils.toStringNumber(activity, orderLine.getOrderItems()));
            units.setOnClickListener((View view) -> setProductUnits(orderLine, true));
            // The line's unit price, formatted with toStringPrice, is wrapped in the parent
            // product's currency symbols.
            price.setText(product.getSymbolLeft() + AppUtils.toStringPrice(activity, orderLine.getUnitPrice()) + product.getSymbolRight());

            // The same rule that shows the main order controls. For example, ORDERS present, not
            // grouped, price "5" and orders enabled give canAdd true; any one failure gives false.
            boolean canAdd = !(!listener.hasModule("ORDERS") || isGrouped || product.getPrice().isEmpty() || activity.ordersDisabled());
            more.setVisibility(canAdd ? View.VISIBLE : View.INVISIBLE);
            less.setVisibility(canAdd ? View.VISIBLE : View.INVISIBLE);


            // In grouped mode the count follows the product's adding flag; otherwise it is hidden
            // when adding is not allowed or the line is in flight. Either way this overrides the
            // visibility set above.
            if(isGrouped) units.setVisibility(!product.isAdding() ? View.VISIBLE : View.INVISIBLE);
            else units.setVisibility(!canAdd || orderLine.isAdding() ? View.INVISIBLE : View.VISIBLE);
            // The counter is raised before the check, so with 3 lines the first two rows get a
            // separator and the last row does not.
            i ++;
            orderLineLayout.findViewById(R.id.listSeparator).setVisibility(i != product.getOrderLines().size() ? View.VISIBLE : View.GONE);
            setStyleFromXmlSkinOrderLine(orderLineLayout, loadingUnits);
            parentLayout.addView(orderLineLayout);
        }
    }

    /**
     * Styles one order-line row with text styles, spinner colour, arrow tint, button tint and a
     * translucent white background.
     */
    private void setStyleFromXmlSkinOrderLine(LinearLayout layout, ViewGroup loadingUnits) {
        activity.setTextViewStyles(layout, false);
        activity.setProgressBarColor((ProgressBar)loadingUnits.findViewById(R.id.progressBar));
        ImageView arrow = layout.findViewById(R.id.productListReferenceArrow);
        ImageButton moreOrderLine = layout.findViewById(R.id.productListReferenceMore);
        ImageButton lessOrderLine = layout.findViewById(R.id.productListReferenceLess);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.white_alpha7));

        setArrowStyle(arrow);
        setMoreMultilineButtonStyle(moreOrderLine, lessOrderLine);
    }

    private void setMoreMultilineButtonStyle(ImageButton btnProfileColorMore, ImageButton btnProfileColorLess) {
        activity.paintStateListDrawableAlpha(btnProfileColorLess, btnProfileColorLess.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(btnProfileColorMore, btnProfileColorMore.getDrawable(), profileColor);
    }

    /**
     * The arrow is tinted only when the skin sets a profile colour; otherwise it keeps its
     * drawable colour.
     */
    private void setArrowStyle(ImageView arrow) {
        if (!xmlSkin.getModuleProfileColor().isEmpty())
            activity.paintIcon(arrow.getDrawable(), AppUtils.getColor(xmlSkin.getModuleProfileColor()));
    }

    private void notifyTabAdapter(Product product) {
        ProductInfoGeneralFragment productInfoGeneralFragment = (ProductInfoGeneralFragment) productInfoTabAdapter.getRegisteredFragment(PRODUCT_INFO_GENERAL_TAB);
        if (productInfoGeneralFragment != null) productInfoGeneralFragment.updateProductInfo(product);

        ProductInfoCharacteristicsFragment productInfoCharacteristicsFragment = (ProductInfoCharacteristicsFragment) productInfoTabAdapter.getRegisteredFragment(PRODUCT_INFO_CHARACTERISTICS_TAB);
        if (productInfoCharacteristicsFragment != null) productInfoCharacteristicsFragment.setProductCharacteristics(product);
    }

    /**
     * The characteristics label shows when that tab is current or the reference has attributes, so
     * a saved default of characteristics never leaves the open page without a label.
     */
    private void configTabsVisualization(Product product) {
        if (currentTabPagerPosition == PRODUCT_INFO_CHARACTERISTICS_TAB || !product.getAttributesXML().isEmpty() )
            productInfoTabRight.setVisibility(View.VISIBLE);
        else
            productInfoTabRight.setVisibility(View.GONE);
    }

    /**
     * incrementCartItems returns the proposed count, which is kept only if it changed and is not
     * negative. Every accepted tap restarts the delay, so with a delay of 1000 and taps at 0, 300
     * and 600 ms a single commit runs at 1600 ms.
     */
    private void clickOnMoreButton(Product product, TextView unitsText, Handler unitsHandler, Runnable unitsRunnable){
        float newOrderItems = product.incrementCartItems(activity);
        if (product.getOrderItems() != newOrderItems && newOrderItems >= 0) {
            product.setOrderItems(newOrderItems);
            LogCp.d(LOG_TAG, "Product order items: " + product.getOrderItems());
            LogCp.d(LOG_TAG, "removeCallbacks - more");
            // Cancelling before posting leaves at most one pending commit per runnable.
            unitsHandler.removeCallbacks(unitsRunnable);
            unitsHandler.postDelayed(unitsRunnable, addUnitsDelay);
            unitsText.setText(AppUtils.toStringNumber(activity, product.getOrderItems()));
        }
    }

    /**
     * Same debounce as the plus button; a proposed count below zero or equal to the current count
     * is ignored, so the display and the pending commit stay as they were.
     */
    private void clickOnLessButton(Product product, TextView unitsText, Handler unitsHandler, Runnable unitsRunnable){
        float newOrderItems = product.subtractCartItems(activity);
        if (product.getOrderItems() != newOrderItems && newOrderItems >= 0) {
            LogCp.d(LOG_TAG, "removeCallbacks - less");
            unitsHandler.removeCallbacks(unitsRunnable);
            product.setOrderItems(newOrderItems);
            unitsHandler.postDelayed(unitsRunnable, addUnitsDelay);
            unitsText.setText(AppUtils.toStringNumber(activity, product.getOrderItems()));
        }
    }

    /**
     * Sets up a new photo adapter and clears the old dots; a single photo gets no dots and no page
     * listener.
     */
    private void setViewPager() {
        ProductImageAdapter photoAdapter = new ProductImageAdapter(activity, xmlSkin, photoLocations, "none");
        photoPager.setAdapter(photoAdapter);

        dotsLayout.removeAllViews();
        if (photoLocations.size() > 1) addDots(dotsLayout);

    }

    /**
     * Builds one dot per photo and keeps the dots in step with the pager. It is called only with
     * two or more photos.
     */
    private void addDots(LinearLayout dotsLayout) {
        dots = new ArrayList<>();
        for (int i = 0; i < photoLocations.size(); i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 5-pixel right margin spaces the dots; their size comes from the dot dimension
            // resources.
            params.setMargins(0, 0, 5, 0);
            params.height = getResources().getDimensionPixelOffset(R.dimen.product_image_dot_height);
            params.width = getResources().getDimensionPixelOffset(R.dimen.product_image_dot_width);
            // Each dot gets two ovals for its states: one filled with the profile colour, and one
            // transparent with a profile-colour stroke.
            activity.paintStateListBackground(dot,activity.createOvalDrawable(profileColor, profileColor, 0),
                    activity.createOvalDrawable(activity.getResources().getColor(android.R.color.transparent), profileColor, R.dimen.aggregator_button_stroke_width));
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }
        // The first dot starts selected to match the pager's first page.
        if (!dots.isEmpty()) dots.get(0).setSelected(true);

        // Each call adds one more page listener to the photo pager.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);

            }
        });
    }

    /**
     * Selects only the dot whose index matches the page, so for page 2 of 4 the third dot is
     * selected and the others are cleared.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) dots.get(i).setSelected(i == position);
    }

    /**
     * Shows the order and reserve choice for a reference. A missing option is made INVISIBLE
     * rather than GONE, so the other keeps its place, and the two icons act as a pair that sets
     * the order-line type for the next add.
     */
    private void setReserveViews(View view) {
        // The condition holds exactly when the reference is reservable; sellable alone does not
        // show the reserves layout.
        view.findViewById(R.id.productInfoReservesLayout).setVisibility(activeProductReference.isSellable() && activeProductReference.isReservable() || activeProductReference.isReservable() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.productInfoOrderLayout).setVisibility(activeProductReference.isSellable() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.productInfoReserveLayout).setVisibility(activeProductReference.isReservable() ? View.VISIBLE : View.INVISIBLE);

        // Both icons are reset to enabled and unselected before updateReserveViews applies the
        // rules of the active order.
        productInfoOrderImage.setEnabled(true);
        productInfoReserve.setEnabled(true);
        productInfoOrderImage.setSelected(false);
        productInfoReserve.setSelected(false);
        productInfoOrderImage.setVisibility(View.VISIBLE);
        productInfoReserve.setVisibility(View.VISIBLE);
        // Selecting the cart icon clears the reserve icon and sets new lines to the default type;
        // tapping the icon already selected does nothing.
        productInfoOrderImage.setOnClickListener(((View view1) -> {
            if(!view1.isSelected()) {
                view1.setSelected(true);
                productInfoReserve.setSelected(false);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_DEFAULT);
            }
        }));

        productInfoReserve.setOnClickListener(((View view1) -> {
            if(!view1.isSelected()) {
                view1.setSelected(true);
                productInfoOrderImage.setSelected(false);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_RESERVE_PETITION);
            }
        }));

        // Runs after the defaults and handlers are set, so its enabling and selection win.
        updateReserveViews();
    }

    /**
     * Chooses the order-line type from the active order. A reserve order forces reserve petitions
     * and disables the cart icon; any other order forces default lines and disables reserve. With
     * no active order, only a reserve-only reference defaults to a petition.
     */
    private void updateReserveViews() {
        if (activity.getActiveOrder() != null) {
            if (activity.getActiveOrder().getTypeId() == Order.TYPE_RESERVE) {
                productInfoOrderImage.setEnabled(false);
                productInfoReserve.setSelected(true);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_RESERVE_PETITION);
            }
            else if(activity.getActiveOrder().getTypeId() != Order.TYPE_RESERVE){
                productInfoReserve.setEnabled(false);
                productInfoOrderImage.setSelected(true);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_DEFAULT);
            }

            // Hides the actions, keeping their space, when the product cannot go into the active
            // order's type: not reservable for a reserve order, or reserve-only for any other
            // order.
            if (!activeProductReference.isReservable() && activity.getActiveOrder().getTypeId() == Order.TYPE_RESERVE) {
                productInfoActionsLayout.setVisibility(View.INVISIBLE);
            }
            else if (activeProductReference.isReservable() && !activeProductReference.isSellable() && activity.getActiveOrder().getTypeId() != Order.TYPE_RESERVE) {
                productInfoActionsLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // No active order: a reservable but not sellable reference can only be reserved, so
            // reserve is preselected; every other reference starts on the cart.
            if (activeProductReference.isReservable() && !activeProductReference.isSellable()){
                productInfoReserve.setSelected(true);
                productInfoOrderImage.setSelected(false);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_RESERVE_PETITION);
            }
            else {
                productInfoOrderImage.setSelected(true);
                productInfoReserve.setSelected(false);
                activeProductReference.setToAddOrderLineTypeId(OrderLine.TYPE_DEFAULT);
            }
        }
    }

    /**
     * Stores the product for the setUnits callback. It opens the aggregator, seeded with the
     * product's initial count, when asked to or when the activity needs the calculator; otherwise
     * the activity adds the product directly.
     */
    public void setProductUnits(Product product, boolean showDialog) {
        LogCp.d(LOG_TAG, "Set units for product: " + product.getName());
        productToAdd = product;
        if(showDialog || !activity.isAddProductWithoutCalculator()) {
            AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, productToAdd, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, productToAdd.getInitialAggregatorOrderItems(activity), false);
            aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
        }
        else activity.addProductWithoutCalculator(productToAdd);
    }

    @Override
    public void setNumber(float number) {

    }

    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);
        if (activeProductReference != null) activity.setUnits(productToAdd, units);
        else LogCp.e(LOG_TAG, "product is null");
    }

    @Override
    public void setDiscount(float discount, int mDiscountMode) {

    }

    @Override
    public void fragmentCreated() {
        listFragment.addProducts(products, false);

    }

    /**
     * Sets profileColor from the skin, or the active icon colour, and then paints every static
     * part of the view. The general text styles go first so that the H1 to H4 styles applied after
     * them take precedence.
     */
    private void setXMLSkinStyle(View view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        else
            profileColor = activity.getResources().getColor(R.color.product_list_default_icon_color_active);

        // Also sets the colour of the units spinner, which lives inside the loading layout.
        activity.setTextViewStyles((ViewGroup) view, 0);
        activity.setProgressBarColor((ProgressBar)loadingUnits.findViewById(R.id.progressBar));
        setH1TextStyle(productName);
        setH2TextStyle(productRef);
        setH3TextStyle(price);

        activity.setProfileFontFamily(productInfoTabLeft, "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setProfileFontFamily(productInfoTabRight, "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setProfileFontFamily(goToProduct, "fonts/sf-ui-display-regular-webfont.ttf");

        // The close button's state list uses a white oval in the first state and profile-colour
        // ovals in the other two, and its icon is tinted to contrast in each state.
        View closeButtonLayout = view.findViewById(R.id.productInfoCloseButton);;
        closeButtonLayout.setBackground(activity.setStateListDrawable(activity.createOvalDrawable(activity.getResources().getColor(R.color.white), 0, 0),
                activity.createOvalDrawable(profileColor, 0, 0), activity.createOvalDrawable(profileColor, 0, 0)));
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.productInfoCloseButton), activity.getResources().getDrawable(R.drawable.ic_order_close), activity.getResources().getDrawable(R.drawable.ic_order_close), activity.getResources().getDrawable(R.drawable.ic_order_close),
                profileColor, profileColor, activity.getResources().getColor(R.color.white));

        // The detail and photo toggles share one tint list, using the profile colour and white for
        // the two states they switch between.
        view.findViewById(R.id.detailLayout).setBackgroundTintList(activity.setColorListState(profileColor, activity.getResources().getColor(R.color.white), profileColor, activity.getResources().getColor(R.color.white_alpha5)));
        view.findViewById(R.id.photoLayout).setBackgroundTintList(activity.setColorListState(profileColor, activity.getResources().getColor(R.color.white), profileColor, activity.getResources().getColor(R.color.white_alpha5)));
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.detailLayout), activity.getResources().getDrawable(R.drawable.ic_product_info_detail_layout), activity.getResources().getDrawable(R.drawable.ic_product_info_detail_layout), activity.getResources().getDrawable(R.drawable.ic_product_info_detail_layout),
                                        activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.photoLayout), activity.getResources().getDrawable(R.drawable.ic_product_info_photo_layout), activity.getResources().getDrawable(R.drawable.ic_product_info_photo_layout), activity.getResources().getDrawable(R.drawable.ic_product_info_photo_layout),
                activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), profileColor);
        activity.paintStateListDrawableAlpha(productListButton, productListButton.getDrawable(), profileColor);

        setH3TextStyle(emptyRecyclerText);
        setH4TextStyle(unitsTextView);

        setIconColorStyle();
    }

    /**
     * Paints the icon buttons first and then the tab labels.
     */
    private void setIconColorStyle() {
        setButtonStyle();
        setTabsStyle();
    }

    /**
     * The tab labels and the go-to-product link use opposite colour pairs: tabs in the profile
     * colour with white text, the link in white with profile-colour text.
     */
    private void setTabsStyle() {
        activity.paintStateListBackground(productInfoTabRight, profileColor, profileColor, activity.getResources().getColor(R.color.white));
        activity.paintStateListBackground(productInfoTabLeft, profileColor, profileColor, activity.getResources().getColor(R.color.white));
        activity.paintStateListBackground(goToProduct, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), profileColor);
        activity.paintStateListTextView(productInfoTabRight, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), profileColor);
        activity.paintStateListTextView(productInfoTabLeft, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), profileColor);
        activity.paintStateListTextView(goToProduct, profileColor, profileColor, activity.getResources().getColor(R.color.white));
    }

    /**
     * Tints every icon with the profile colour. The reserve and cart icons get explicit
     * three-state lists, with gray in two states and the profile colour in the middle one.
     */
    private void setButtonStyle() {
        activity.paintStateListDrawableAlpha(productSend, productSend.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productFavorite, productFavorite.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(multiline, multiline.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(lessUnits, lessUnits.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(moreUnits, moreUnits.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productDiscount, productDiscount.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productNew, productNew.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productHighlight, productHighlight.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(isFavorited, isFavorited.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(isBought, isBought.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(isShared, isShared.getDrawable(), profileColor);
        // The same drawable fills all three states, so only the tint changes between them.
        activity.paintStateListDrawable(productInfoReserve, activity.getResources().getDrawable(R.drawable.ic_reserve), activity.getResources().getDrawable(R.drawable.ic_reserve),
                activity.getResources().getDrawable(R.drawable.ic_reserve), activity.getResources().getColor(R.color.gray60), profileColor, activity.getResources().getColor(R.color.gray60));
        activity.paintStateListDrawable(productInfoOrderImage, activity.getResources().getDrawable(R.drawable.ic_product_cart_normal), activity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
                activity.getResources().getDrawable(R.drawable.ic_product_cart_normal), activity.getResources().getColor(R.color.gray60), profileColor, activity.getResources().getColor(R.color.gray60));
    }

    /**
     * Applies the skin's H1 colour and font when set, or a bundled default font; uppercase is
     * turned on only for the exact string "true".
     */
    private void setH1TextStyle(TextView textView) {
        if (!xmlSkin.getContentH1Color().isEmpty())
            activity.pintarRgbaText(textView, xmlSkin.getContentH1Color());
        if (!xmlSkin.getContentH1FontFamily().isEmpty())
            activity.canviarFont(textView, xmlSkin.getContentH1FontFamily());
        else
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        // Any other value, including "TRUE" or an empty string, leaves the case unchanged.
        if (xmlSkin.getContentH1FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(textView, true);
    }

    private void setH2TextStyle(TextView textView) {
        if (!xmlSkin.getContentH2Color().isEmpty())
            activity.pintarRgbaText(textView, xmlSkin.getContentH2Color());
        if (!xmlSkin.getContentH2FontFamily().isEmpty())
            activity.canviarFont(textView, xmlSkin.getContentH2FontFamily());
        else
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        if (xmlSkin.getContentH2FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(textView, true);
    }

    /**
     * Like H1, but H3 can also set the text size.
     */
    private void setH3TextStyle(TextView textView) {
        if (!xmlSkin.getContentH3Color().isEmpty())
            activity.pintarRgbaText(textView, xmlSkin.getContentH3Color());
        // The size string is parsed as scaled pixels, so "16" gives 16sp; a non-numeric value
        // throws NumberFormatException.
        if (!xmlSkin.getContentH3FontSize().isEmpty())
            textView.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));
        if (!xmlSkin.getContentH3FontFamily().isEmpty())
            activity.canviarFont(textView, xmlSkin.getContentH3FontFamily());
        else
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        if (xmlSkin.getContentH3FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(textView, true);
    }

    /**
     * H4 style for the units counter, with the same colour, size, font and case rules as H3.
     */
    private void setH4TextStyle(TextView textView) {
        if (!xmlSkin.getContentH4Color().isEmpty())
            activity.pintarRgbaText(textView, xmlSkin.getContentH4Color());
        if (!xmlSkin.getContentH4FontSize().isEmpty())
            textView.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
        if (!xmlSkin.getContentH4FontFamily().isEmpty())
            activity.canviarFont(textView, xmlSkin.getContentH4FontFamily());
        else
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity);
        if (xmlSkin.getContentH4FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(textView, true);
    }

    /**
     * Called after the host has applied units. It unlocks and refreshes the single counter, or
     * rebuilds the multiline rows, then updates the cart badge, the reserve choice, the general
     * tab and a visible list fragment.
     */
    public void notifyItemChanged(List<OrderLine> orderLines) {
        if (!activity.hasModule("ORDERS_MULTILINE")){
            if(OrdersActivity.showAddUnitsLoadingDiscountCalculator(activity)) {
                loadingUnits.setVisibility(View.GONE);
                unitsTextView.setVisibility(View.VISIBLE);
            }
            moreUnits.setEnabled(true);
            lessUnits.setEnabled(true);
            unitsTextView.setText(AppUtils.toStringNumber(activity, activeProductReference.getOrderItems()));
        }
        else setMultilines();

        // Applies the same badge rule as setDetailProduct, so the badge appears or disappears as
        // counts cross zero.
        if (activeProductReference.getOrderItems() > 0 || activeProductReference.getOrderLinesItems() > 0) {
            if(activity.hasModule("ORDERS_MULTILINE")) isBoughtText.setText(AppUtils.toStringNumber(activity,activeProductReference.getOrderLinesItems()));
            else isBoughtText.setText(AppUtils.toStringNumber(activity,activeProductReference.getOrderItems()));
            isBoughtText.setVisibility(View.VISIBLE);
            isBought.setVisibility(View.VISIBLE);
        } else {
            isBought.setVisibility(View.GONE);
            isBoughtText.setVisibility(View.GONE);
        }

        // The active order may have just been created or changed type, so the reserve and cart
        // choice is worked out again.
        updateReserveViews();
        ProductInfoGeneralFragment productInfoGeneralFragment = (ProductInfoGeneralFragment) productInfoTabAdapter.getRegisteredFragment(PRODUCT_INFO_GENERAL_TAB);
        if (productInfoGeneralFragment != null) productInfoGeneralFragment.updateProductInfo();

        // A visible list fragment gets the same lines so its rows match the popup.
        if(listFragment != null && listFragment.isVisible()) listFragment.notifyItemChanged(orderLines);
    }

    @Override
    public boolean checkPaginationFinished() {
        return false;
    }

    @Override
    public void paginate() {

    }

    /**
     * Offers each changed order line to the active reference. If any is accepted, the whole popup
     * is refreshed; otherwise the lines go only to a visible list fragment, which covers units
     * added from that list.
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {
        boolean productFound = false;
        // The loop checks all lines and does not stop at the first match, so every matching line
        // is applied.
        for(OrderLine orderline : orderLines){
            if(activeProductReference.updateProductUnits(orderline))  productFound = true;
        }
        if (productFound) {
            notifyItemChanged(orderLines);
            LogCp.d(LOG_TAG, "Product found");
        }
        else {
            if(listFragment != null && listFragment.isVisible()){
                listFragment.notifyItemChanged(orderLines);
                LogCp.d(LOG_TAG, "Update product units - Product not found, but added from productListFragment");
            }
            else LogCp.d(LOG_TAG, "Product not found");
        }
    }

    @Override
    public boolean isFieldHidden(String fieldName, String tag, boolean checkElement) {
        return listener.isFieldHidden(fieldName, tag, checkElement);
    }

    @Override
    public String getFieldFormat(String fieldToRemoveSeparators, String tag) {
        return listener.getFieldFormat(fieldToRemoveSeparators, tag);
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return listener.getProductPrimary();
    }
}
