/*
 * Shows the detail sheet of one product. It runs either embedded beside a horizontal gallery that
 * the user can browse and page through, or as a centred popup dialog with a close button and no
 * gallery. The host, which is a parent fragment or else the activity, must implement
 * ProductsSheetFragmentListener. It supplies the first product, loads gallery pages on request,
 * decides which fields are hidden, and pushes results back through addProducts, showLoading,
 * dismissLoading and the notify methods. setDetailProduct is the hub: the gallery tap, arrow,
 * swipe and page-arrival paths all end there, and it rebuilds the XML attributes, tab pager,
 * header, cart controls, badges and photo pager around the shared activeProduct field. Cart unit
 * changes are debounced on a Handler before reaching the activity, and child fragments call back
 * through the implemented listener interfaces, many of which simply forward to the host or the
 * activity.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OnSwipeTouchListener;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.adapters.ProductImageAdapter;
import com.brasarex.library.view.adapters.ProductSheetViewPagerAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;
import com.brasarex.library.view.adapters.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of five kinds of child fragment (gallery info, references,
 * aggregator, grid aggregator and related products), so those children talk to this sheet rather
 * than to the activity directly.
 */
public class ProductsSheetFragment extends DialogFragment implements ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener, ProductSheetReferencesFragment.ProductsSheetReferencesFragmentListener, AggregatorFragment.AggregatorFragmentListener, GridAggregatorFragment.GridAggregatorFragmentListener, ProductInfoRelatedFragment.ProductInfoRelatedFragmentListener {
    private static final String LOG_TAG = "ProductsSheetFragment";

    public static final String PRODUCTS_SHEET_FRAGMENT = "ProductsSheetFragment";

    /**
     * Page indices of the tab pager; the tab click handlers pass them to setCurrentItem and
     * onPageSelected maps them back to tab views, so they must match the page order produced by
     * ProductSheetViewPagerAdapter.
     */
    public static final int PRODUCT_SHEET_REFERENCES_TAB = 0;
    public static final int PRODUCT_SHEET_CHARACTERISTICS_TAB = 1;
    public static final int PRODUCT_SHEET_RELATED_TAB = 2;
    /**
     * Default percentage of the row given to the photo pane when the stored preference is absent;
     * the detail pane gets the remainder, so 40 here leaves 60 for the right side.
     */
    public static final int PHOTO_LAYOUT_WEIGHT_DEFAULT = 40;

    /**
     * Argument key shared between newInstance and onCreate for the selector mode, which is passed
     * on unchanged to the tab pager adapter.
     */
    public static final String INTENT_EXTRA_SELECTOR_MODE = "selectorModeIntentExtra";

    /**
     * Set to true in onAttach and then overridden by the "showActionsButton" argument in onCreate;
     * it reaches the tab adapter, not the buttons of this sheet.
     */
    boolean showActions;
    /**
     * When true, onCreateView halves the photo pane weight while leaving the detail pane weight
     * unchanged, shrinking the photos.
     */
    private boolean isFavoriteFragmentManager;
    private boolean isPopup;
    /**
     * Defaults to SELECTOR_MODE_NONE in onAttach so a missing argument in onCreate falls back to
     * it.
     */
    private int selectorMode;

    /**
     * Host activity cast in onAttach; most styling, module checks and cart updates go through it.
     */
    private MyActivity activity;
    private LockableScrollLinearLayoutManager galleryLayoutManager;
    private RecyclerViewAdapter recyclerAdapter;

    /**
     * Resolved in onAttach from the parent fragment if there is one, otherwise from the hosting
     * context.
     */
    private ProductsSheetFragmentListener listener;
    private TextView emptyRecyclerText;
    private TextView productName;
    private TextView productRef;
    private ImageButton productSend;
    private TextView unitsTextView;
    private ImageButton moreUnits;
    private ImageButton lessUnits;
    private ProductSheetViewPagerAdapter productSheetViewPagerAdapter;
    private ViewPager.OnPageChangeListener tabsPageChangeListener;
    private ViewPager.OnPageChangeListener photoPageChangeListener;
    private ViewPager photoPager;
    private RelativeLayout loadingFragment;
    private RelativeLayout loadingLayout;

    private ImageView productFavorite;
    private ImageView productDiscount;
    private ImageView productNew;
    private ImageView productHighlight;

    private LinearLayout productSheetRightLayout;
    private LockableViewPager productSheetViewPager;
    private TextView productSheetLeftTab;
    private TextView productSheetRightTab;
    private TextView productSheetTabRelated;

    private TextView isBoughtText;
    private ImageView isBought;
    private ImageView isShared;
    private ImageView isFavorited;

    private ViewGroup addToCartLayout;

    private RecyclerView recyclerView;

    /**
     * Theme colour for dots, tabs, close button and icon tints; taken from the skin when it
     * defines one, otherwise from a colour resource.
     */
    private int profileColor;

    private LinearLayout dotsLayout;
    /**
     * One indicator per entry of photoLocations, rebuilt with every product; the selected one
     * follows the photo pager page.
     */
    private List<ImageView> dots;

    private TextView price;
    private TextView goToProduct;
    private View priceSeparator;

    /**
     * The handler, the single pending runnable and the delay implement the debounce of the plus
     * and minus buttons: each tap replaces the pending runnable, so only the last one reaches the
     * activity.
     */
    private Handler handler;
    private Runnable runnable;
    private int addUnitsDelay;

    /**
     * The product shown in the detail pane; replaced by setDetailProduct and showProductInfoPopup,
     * and read by click handlers at click time rather than captured when they were bound.
     */
    private ProductPrimary activeProduct;
    /**
     * Gallery backing list, handed to RecyclerViewAdapter in setGallery, so appending or clearing
     * it plus a notify call is enough to refresh the gallery; entries are cast to ProductPrimary
     * wherever they are read.
     */
    private ArrayList<BrasaRexObject> products;
    /**
     * References of the active product, refilled by setDetailProduct and read as ProductReference
     * by notifyDataSetChanged to match order lines.
     */
    private ArrayList<Object> productsList;
    private List<List<Object>> gridAggregatorList;
    /**
     * Photo file names with a "b_" prefix, rebuilt per product; the photo pager and the dot row
     * are both sized from it.
     */
    private List<String> photoLocations;

    private ProductsGalleryInfoFragment productsGalleryInfoFragment;
    private GridAggregatorFragment gridAggregatorFragment;

    private XMLSkin xmlSkin;
    /**
     * Parsed product XML of the active product, reparsed on every setDetailProduct and passed into
     * the tab pager adapter.
     */
    private XMLProduct xmlProductPrimary;

    public final static int GRID_AGGREGATOR_FRAGMENT = 0;

    /**
     * Packs the arguments that onCreate reads back under the same keys. onCreate reads the skin's
     * profile colour unconditionally, so a skin must be supplied.
     */
    public static ProductsSheetFragment newInstance(XMLSkin xmlSkin, boolean isPopup, boolean showActionsButton, boolean isFavoriteFragmentManager, int selectorMode) {
        ProductsSheetFragment f = new ProductsSheetFragment();

        Bundle args = new Bundle();
        args.putBoolean("isPopup", isPopup);
        args.putBoolean("showActionsButton", showActionsButton);
        args.putBoolean("intentExtraIsFavoriteFragmentManager", isFavoriteFragmentManager);
        args.putInt(INTENT_EXTRA_SELECTOR_MODE, selectorMode);
        args.putSerializable("xmlSkin", xmlSkin);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity, otherwise this cast throws ClassCastException before the
        // listener is even checked.
        activity = (MyActivity) context;

        // A parent fragment takes precedence as listener, so a sheet nested in a fragment reports
        // to that fragment, not to the activity; whichever candidate is chosen must implement the
        // interface or attaching fails with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductsSheetFragmentListener) {
                listener = (ProductsSheetFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement "
                        + ProductsSheetFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ProductsSheetFragmentListener) {
                listener = (ProductsSheetFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement "
                        + ProductsSheetFragmentListener.class.toString());
            }
        }

        // Defaults are set here, before onCreate, because onCreate passes these field values as
        // fallbacks to the Bundle getters.
        showActions = true;
        selectorMode = ProductsListFragmentAdapter.SELECTOR_MODE_NONE;
        handler = new Handler();
        // Delay in milliseconds later given to postDelayed for debounced unit updates.
        addUnitsDelay = OrdersActivity.getAddUnitsDelay(activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before content is set on the window, which happens
        // on the next lines; reversing the order makes Android throw.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.product_info_fragment, null, false);
        dialog.getWindow().setContentView(view);
        // A transparent window background lets the rounded or padded layout show without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams =
                dialog.getWindow().getAttributes();
        // Popup size comes from dimension resources, converted to pixels and truncated to int, and
        // the window is centred both ways.
        layoutParams.width =
                (int) getResources().getDimension(R.dimen.product_sheet_fragment_popup_width);
        layoutParams.height =
                (int) getResources().getDimension(R.dimen.product_sheet_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Keeps the soft keyboard from opening when the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

       return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Popup mode stays off when the argument is missing, which is only logged.
        isPopup = false;

        Bundle args = this.getArguments();

        if (args != null) {
            if (args.containsKey("isPopup")){
                isPopup = args.getBoolean("isPopup");
            }else{
                LogCp.w(LOG_TAG,"No popup");
            }

            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Each getter falls back to the value set in onAttach when the key is absent.
            showActions = args.getBoolean("showActionsButton", showActions);
            isFavoriteFragmentManager = args.getBoolean("intentExtraIsFavoriteFragmentManager", isFavoriteFragmentManager);
            selectorMode = args.getInt(INTENT_EXTRA_SELECTOR_MODE, selectorMode);

        } else {
            LogCp.w(LOG_TAG, "Entering Products detail Fragment without arguments!");
        }
        // A non-empty skin colour string is converted by the activity's rgbaToColor; an empty one
        // selects the product_main_color resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }else{
            profileColor = activity.getResources().getColor(R.color.product_main_color);
        }

        // Only a fresh creation asks the host for the starting product; on a restore activeProduct
        // keeps its current value, and addProducts shows the first gallery item when it is null.
        if (savedInstanceState == null) {
            activeProduct = this.listener.getActiveProduct();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_info_fragment, container, false);

        // Both lists are recreated with the view, so gallery items from a previous view are
        // dropped and the host is asked to load again from onActivityCreated.
        products = new ArrayList<>();
        productsList = new ArrayList<>();

        loadingFragment = (RelativeLayout) view.findViewById(R.id.loadingFragment);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);
        emptyRecyclerText = view.findViewById(R.id.emptyView);

        productName = (TextView) view.findViewById(R.id.productInfoName);
        productRef = (TextView) view.findViewById(R.id.productInfoRef);
        photoPager = (ViewPager) view.findViewById(R.id.productInfoViewPager);
        addToCartLayout = view.findViewById(R.id.productInfoActionsLayout);
        unitsTextView = view.findViewById(R.id.productInfoUnits);
        moreUnits = view.findViewById(R.id.productInfoMore);
        lessUnits = view.findViewById(R.id.productInfoLess);
        productFavorite = view.findViewById(R.id.productInfoFavorites);
        productSend = view.findViewById(R.id.productInfoSend);

        productDiscount = view.findViewById(R.id.productDiscImage);
        productNew = view.findViewById(R.id.productNew);
        productHighlight = view.findViewById(R.id.productHighlight);

        productSheetRightLayout = view.findViewById(R.id.productInfoRightLayout);
        productSheetViewPager = view.findViewById(R.id.tabsPager);
        productSheetRightTab = view.findViewById(R.id.productInfoTabRight);
        productSheetLeftTab = view.findViewById(R.id.productInfoTabLeft);
        productSheetTabRelated = view.findViewById(R.id.productInfoTabRelated);

        isBought = (ImageView) view.findViewById(R.id.productCart);
        isBoughtText = (TextView) view.findViewById(R.id.productCartBubble);
        isShared = (ImageView) view.findViewById(R.id.productShare);
        isFavorited = (ImageView) view.findViewById(R.id.productFavorite);

        price = (TextView) view.findViewById(R.id.price);
        goToProduct = (TextView) view.findViewById(R.id.goToProduct);
        priceSeparator = view.findViewById(R.id.priceSeparator);


        productSheetLeftTab.setText(activity.getString(R.string.references));


        // The remembered tab position is applied later in setRightLayout, once the tab pager has
        // an adapter; 0 selects the references tab.
        final SharedPreferences prefs = activity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        currentTabPagerPosition = prefs.getInt("catalog_products_primary_default_tab", 0);
        // The references tab is marked selected up front; onPageSelected takes over the selected
        // state once the pager changes page.
        productSheetLeftTab.setSelected(true);
        productSheetRightTab.setSelected(false);

        dotsLayout = view.findViewById(R.id.dotsLayout);

        // The three tab handlers only move the pager; the selected state of the tabs is set by the
        // page listener in setRightLayout, and clicks on an already selected tab are ignored.
        productSheetLeftTab.setOnClickListener((view1) -> {
            if (!view1.isSelected()) {
                productSheetViewPager.setCurrentItem(PRODUCT_SHEET_REFERENCES_TAB);
            }
        });
        productSheetRightTab.setOnClickListener((view1) -> {
            if (!view1.isSelected()) {
                productSheetViewPager.setCurrentItem(PRODUCT_SHEET_CHARACTERISTICS_TAB);
            }
        });
        productSheetTabRelated.setOnClickListener((view1) -> {
            if (!view1.isSelected()) {
                productSheetViewPager.setCurrentItem(PRODUCT_SHEET_RELATED_TAB);
            }
        });


        // Weights are percentages of one row: a stored value of 40 gives left 40 and right 60, and
        // with isFavoriteFragmentManager the left becomes 20 against 60, so the photos take 20/80,
        // a quarter of the width.
        float leftLayoutWeight = (float) activity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE)
                .getInt("catalog_product_primary_photo_weight", PHOTO_LAYOUT_WEIGHT_DEFAULT);

        LogCp.d(LOG_TAG,"Left layout weight " + leftLayoutWeight);

        // Computed before the halving below, so the right pane keeps its full share.
        float rightLayoutWeight = 100 - leftLayoutWeight;

        if(isFavoriteFragmentManager) {
            leftLayoutWeight = leftLayoutWeight / 2.0f;
        }

        /* Zero width so that the weight sets the pane size */
        View leftPane = (View) view.findViewById(R.id.productInfoLeftLayout);
        leftPane.getLayoutParams().width = 0;

        // The casts require both panes to sit directly in a LinearLayout; the weight goes into the
        // same params object whose width was just zeroed.
        LinearLayout.LayoutParams leftPaneParams = (LinearLayout.LayoutParams) leftPane.getLayoutParams();
        leftPaneParams.weight = leftLayoutWeight;

        /* Zero width so that the weight sets the pane size */
        View rightPane = productSheetRightLayout;
        rightPane.getLayoutParams().width = 0;


        LinearLayout.LayoutParams rightPaneParams = (LinearLayout.LayoutParams) rightPane.getLayoutParams();
        rightPaneParams.weight = rightLayoutWeight;

        // setDetailProduct needs the views bound above, so it runs after all lookups; the related
        // tab is shown only when the product has related products.
        if (activeProduct != null) {
            setDetailProduct(activeProduct);

            productSheetTabRelated.setVisibility( (!activeProduct.getRelatedProducts().isEmpty()) ? View.VISIBLE : View.GONE);
        }


        // Embedded mode gets the gallery and loses the close button and outer padding; popup mode
        // hides the gallery and the previous and next arrows and closes through dismiss, which
        // reaches onDismiss.
        if (!isPopup) {
            setGallery(view);
            view.findViewById(R.id.productInfoCloseButton).setVisibility(View.GONE);
            view.findViewById(R.id.productInfoLayout).setPadding(0,0,0,0);
        } else {
            view.findViewById(R.id.productInfoGalleryLayout).setVisibility(View.GONE);
            view.findViewById(R.id.productInfoNextProduct).setVisibility(View.GONE);
            view.findViewById(R.id.productInfoBackProduct).setVisibility(View.GONE);

            view.findViewById(R.id.productInfoCloseButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.productInfoCloseButton).setOnClickListener((v) ->{
                dismiss();
            });
        }

        // The go-to-product button and its separator are hidden together for products whose XML
        // view is marked hidden.
        if (activeProduct != null) {
            goToProduct.setVisibility(!activeProduct.isHiddenXmlView() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.goToProductSeparator).setVisibility(!activeProduct.isHiddenXmlView() ? View.VISIBLE : View.GONE);
        }

        // Styling runs last because it needs the loading layouts, tabs and text views bound above.
        setXMLSkinStyle(view);

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Reports the product showing at dismissal, which can differ from the one the sheet opened
        // with after browsing; called before super.onDismiss.
        listener.fragmentDismissed(activeProduct);
        super.onDismiss(dialog);
    }

    /**
     * Builds a fresh tab adapter for each product, so the tab pages always reflect the product and
     * XML just parsed.
     */
    private void setRightLayout(ProductPrimary productPrimary) {

        productSheetViewPagerAdapter = new ProductSheetViewPagerAdapter(activity, getChildFragmentManager(), productPrimary, xmlProductPrimary, xmlSkin, showActions, selectorMode);

        productSheetViewPager.setAdapter(productSheetViewPagerAdapter);
        // The previous listener is removed and the new one kept in the field, so repeated calls
        // leave exactly one tabs listener attached.
        productSheetViewPager.removeOnPageChangeListener(tabsPageChangeListener);
        productSheetViewPager.addOnPageChangeListener(tabsPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // All three tabs are cleared before one is selected, and the position is
                // remembered so the next product opens on the same tab.
                productSheetLeftTab.setSelected(false);
                productSheetRightTab.setSelected(false);
                productSheetTabRelated.setSelected(false);

                if (i == PRODUCT_SHEET_REFERENCES_TAB) {
                    productSheetLeftTab.setSelected(true);
                }

                if (PRODUCT_SHEET_CHARACTERISTICS_TAB == i) {
                    productSheetRightTab.setSelected(true);
                }

                if(PRODUCT_SHEET_RELATED_TAB == i) {
                    productSheetTabRelated.setSelected(true);
                }

                currentTabPagerPosition = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
        // Visibility is configured before the position is restored so the characteristics tab
        // exists when the pager moves to it.
        configTabsVisualization(productPrimary);
        // Because currentTabPagerPosition survives product changes, a user on tab 1 who swipes to
        // the next product lands on tab 1 again.
        productSheetViewPager.setCurrentItem(currentTabPagerPosition);
    }

    private int currentTabPagerPosition;

    /**
     * The characteristics tab shows when the product has XML attributes, or when it is the current
     * tab, so the selected tab is not removed from under the user; otherwise it is hidden.
     */
    private void configTabsVisualization(ProductPrimary productPrimary) {
        boolean showCharacteristics = currentTabPagerPosition == PRODUCT_SHEET_CHARACTERISTICS_TAB;

        if (showCharacteristics || !productPrimary.getAttributesXML().isEmpty()) {
            productSheetRightTab.setVisibility(View.VISIBLE);
            productSheetViewPager.setPagingEnabled(true);
        } else {
            productSheetRightTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With an empty gallery the host is asked to start loading through fragmentCreated, and it
        // delivers pages through addProducts.
        if (products != null && !products.isEmpty()) {
            addProducts(products);
            LogCp.d(LOG_TAG, "List has elements, loading list...");
        } else {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            listener.fragmentCreated();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private void showProductPrimaryGridAggregator() {
        activeProduct.getGridAggregatorAttributes();

        gridAggregatorList = OrdersJSONParser.parseGridAggregator("{\"70\":{\"86\":{\"product_id\":2336,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"S\",\"value_2\":\"NEGRO\"},\"98\":{\"product_id\":2616,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"S\",\"value_2\":\"TURQUESA\"},\"138\":{\"product_id\":2335,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"S\",\"value_2\":\"BLANCO\"},\"152\":{\"product_id\":2615,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"S\",\"value_2\":\"ROSA FL\u00daOR\"}},\"71\":{\"86\":{\"product_id\":2340,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"M\",\"value_2\":\"NEGRO\"},\"98\":{\"product_id\":2618,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"M\",\"value_2\":\"TURQUESA\"},\"138\":{\"product_id\":2339,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"M\",\"value_2\":\"BLANCO\"},\"152\":{\"product_id\":2617,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"M\",\"value_2\":\"ROSA FL\u00daOR\"}},\"72\":{\"86\":{\"product_id\":2344,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"L\",\"value_2\":\"NEGRO\"},\"98\":{\"product_id\":2620,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"L\",\"value_2\":\"TURQUESA\"},\"138\":{\"product_id\":2343,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"L\",\"value_2\":\"BLANCO\"},\"152\":{\"product_id\":2619,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"L\",\"value_2\":\"ROSA FL\u00daOR\"}},\"73\":{\"86\":{\"product_id\":2348,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XL\",\"value_2\":\"NEGRO\"},\"98\":{\"product_id\":2622,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XL\",\"value_2\":\"TURQUESA\"},\"138\":{\"product_id\":2347,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XL\",\"value_2\":\"BLANCO\"},\"152\":{\"product_id\":2621,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XL\",\"value_2\":\"ROSA FL\u00daOR\"}},\"74\":{\"86\":{\"product_id\":2352,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XXL\",\"value_2\":\"NEGRO\"},\"98\":{\"product_id\":2624,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XXL\",\"value_2\":\"TURQUESA\"},\"138\":{\"product_id\":2351,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XXL\",\"value_2\":\"BLANCO\"},\"152\":{\"product_id\":2623,\"price\":23.5,\"enabled\":1,\"cantidad_actual\":0,\"symbol_dret\":\"\u20ac\",\"symbol_esq\":\"\",\"value_1\":\"XXL\",\"value_2\":\"ROSA FL\u00daOR\"}}}");

        gridAggregatorFragment = new GridAggregatorFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("product", activeProduct);

        gridAggregatorFragment.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(gridAggregatorFragment);
    }

    private void setGallery(View view) {
        view.findViewById(R.id.productInfoGalleryLayout).setVisibility(View.VISIBLE);

        // Horizontal gallery sharing the products list with its adapter; the lockable manager lets
        // showLoading freeze scrolling during pagination.
        galleryLayoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(galleryLayoutManager);
        recyclerAdapter = new RecyclerViewAdapter(activity, products, xmlSkin);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Clears earlier scroll listeners so the pagination listener below is the only one
        // attached.
        recyclerView.clearOnScrollListeners();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // End detection: with 5 children on screen and the first visible at position 15, 5
                // + 15 equals a total of 20, so the next page is requested unless the host says
                // pagination has finished.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisiblesItems = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if ( (visibleItemCount + pastVisiblesItems) == totalItemCount )
                {
                    if (!listener.checkPaginationFinished()){
                        // Stops the fling so the list does not keep scrolling while the next page
                        // loads.
                        recyclerView.stopScroll();
                        listener.paginate();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerAdapter.SetOnItemClickListener((view1, position) -> {
            LogCp.d(LOG_TAG, "onItemClick recycler view position: " + position);

            // An open grid aggregator is switched to the tapped product before the detail pane
            // changes.
            if (gridAggregatorFragment != null && gridAggregatorFragment.isVisible()) {
                gridAggregatorFragment.updateGrid((ProductPrimary) products.get(position));
            }

            setDetailProduct((ProductPrimary) products.get(position));
        });

        view.findViewById(R.id.productInfoGalleryNext).setOnClickListener((v) -> {
            // Scrolls to one past the last visible item; when that is past the end, for example
            // last visible 7 with 8 items, it asks for the next page instead.
            final int nextVisiblePosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1;
            if (nextVisiblePosition < products.size()) {
                recyclerView.getLayoutManager().scrollToPosition(nextVisiblePosition);
            } else if (!listener.checkPaginationFinished()) {
                listener.paginate();
            }
        });

        view.findViewById(R.id.productInfoGalleryBack).setOnClickListener((v) -> {
            // Scrolls to one before the first visible item; this arrow does not trigger
            // pagination.
            final int prevVisiblePosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - 1;
            recyclerView.getLayoutManager().scrollToPosition(prevVisiblePosition);
        });

        view.findViewById(R.id.productInfoNextProduct).setOnClickListener((v) -> {
            // The old row is refreshed first so its selected look can update; if the active
            // product is not in the gallery the search gives -1 and the increment moves to the
            // first item.
            int i = activeProductPosition();

            recyclerAdapter.notifyItemChanged(i);

            ProductPrimary nextProduct;

            // Example: active at index 2 of 5 shows index 3 sliding in from the right; at index 4
            // of 5 it asks for the next page unless pagination has finished.
            if (++i < products.size()) {
                nextProduct = (ProductPrimary) products.get(i);

                if (gridAggregatorFragment != null && gridAggregatorFragment.isVisible()) {
                    gridAggregatorFragment.updateGrid(nextProduct);
                }

                setDetailProduct(nextProduct);

                view.findViewById(R.id.detailProductLayout).startAnimation(inFromRightAnimation());

                recyclerAdapter.setSelectedItem(i);
                recyclerAdapter.notifyItemChanged(i);
            } else if (!listener.checkPaginationFinished()) {
                listener.paginate();
            }
        });

        view.findViewById(R.id.productInfoBackProduct).setOnClickListener((v) -> {
            int i = activeProductPosition();

            recyclerAdapter.notifyItemChanged(i);

            ProductPrimary prevProduct;

            // At index 0 only the refresh happens; moving backwards never requests a page.
            if (--i > -1) {
                prevProduct = (ProductPrimary) products.get(i);

                if (gridAggregatorFragment != null && gridAggregatorFragment.isVisible()) {
                    gridAggregatorFragment.updateGrid(prevProduct);
                }

                setDetailProduct(prevProduct);

                view.findViewById(R.id.detailProductLayout).startAnimation(inFromLeftAnimation());

                recyclerAdapter.setSelectedItem(i);
                recyclerAdapter.notifyItemChanged(i);
            }
        });

        // Swipes on the detail pane mirror the arrows: a right swipe shows the previous product
        // sliding in from the left, a left swipe the next one from the right.
        view.findViewById(R.id.detailProductLayout).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeRight() {
                int i = activeProductPosition();
                ProductPrimary prevProduct;

                recyclerAdapter.notifyItemChanged(i);

                if (--i > -1) {
                    prevProduct = (ProductPrimary) products.get(i);

                    if (gridAggregatorFragment != null && gridAggregatorFragment.isVisible()) {
                        gridAggregatorFragment.updateGrid(prevProduct);
                    }

                    setDetailProduct(prevProduct);

                    view.findViewById(R.id.detailProductLayout).startAnimation(inFromLeftAnimation());

                    recyclerAdapter.setSelectedItem(i);
                    recyclerAdapter.notifyItemChanged(i);
                }
            }

            @Override
            public void onSwipeLeft() {
                int i = activeProductPosition();
                ProductPrimary nextProduct;

                recyclerAdapter.notifyItemChanged(i);

                if (++i < products.size()) {
                    nextProduct = (ProductPrimary) products.get(i);

                    if (gridAggregatorFragment != null && gridAggregatorFragment.isVisible()) {
                        gridAggregatorFragment.updateGrid(nextProduct);
                    }

                    setDetailProduct(nextProduct);

                    view.findViewById(R.id.detailProductLayout).startAnimation(inFromRightAnimation());

                    recyclerAdapter.setSelectedItem(i);
                    recyclerAdapter.notifyItemChanged(i);
                } else {
                    // At the end of the list a left swipe asks the listener to paginate directly.
                    listener.paginate();
                }
            }

        });
    }

    /**
     * Linear search of the gallery by primary id; returns -1 when the active product is not in the
     * list, and needs activeProduct to be non-null.
     */
    private int activeProductPosition() {
        int i;

        for (i = 0; i<products.size(); i++) {
            if (((ProductPrimary) products.get(i)).getProductPrimaryId() == activeProduct.getProductPrimaryId()) {
                return i;
            }
        }

        return -1;
    }

    private Animation inFromLeftAnimation() {
        // Starts one parent width to the left and slides to its normal place in 500 ms, speeding
        // up, used when a previous product appears.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation inFromRightAnimation() {
        // Mirror of inFromLeftAnimation starting one parent width to the right, used when a next
        // product appears.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private void setDetailProduct(ProductPrimary productPrimary) {
        // The active product is switched first, so every listener bound below and every later
        // click reads the new product.
        activeProduct = productPrimary;

        // Catalog and code come from the "sessio" preferences, empty when absent, and together
        // with the id they locate the XML file, for example 15.xml for product 15.
        SharedPreferences pref = activity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String catalog = pref.getString("catalog", "");
        String code = pref.getString("code", "");

        ParserProductSax parserProduct = new ParserProductSax();
        xmlProductPrimary = parserProduct.parseProduct(activity, activeProduct.getProductPrimaryId() + ".xml", code, catalog);

        // Must run before setRightLayout: configTabsVisualization decides whether to show the
        // characteristics tab from these attributes.
        activeProduct.setAttributesXML(xmlProductPrimary.getAttributes());

        setRightLayout(productPrimary);

        productName.setText(activeProduct.getName());


        // An empty price hides both the price and its separator; otherwise the text joins the left
        // symbol, price and right symbol, for example "$" + "12.50" + "" gives "$12.50".
        if(productPrimary.getPrice().isEmpty()){
            price.setVisibility(View.GONE);
            priceSeparator.setVisibility(View.GONE);
        }else {
            price.setVisibility(View.VISIBLE);
            priceSeparator.setVisibility(View.VISIBLE);
            price.setText(activeProduct.getSymbolLeft() + productPrimary.getPrice() + activeProduct.getSymbolRight());
        }

        // goToProduct reads activeProduct when clicked, so rebinding on every product does not
        // change the target.
        goToProduct.setOnClickListener((v) -> {
            goToProduct();
        });


        // The reference shows only when non-empty and the host does not hide the reference field
        // for "hiddenView", with not hidden as the default.
        if (!productPrimary.getReference().isEmpty()
                && !listener.isFieldHidden(activity.getResources().getString(R.string.product_main_ref_code), "hiddenView", false)) {
            productRef.setText(activeProduct.getReference());
            productRef.setVisibility(View.VISIBLE);
        } else {
            productRef.setVisibility(View.GONE);
        }

        // The cart controls need all six conditions: the ORDERS module, a grouped product that is
        // not reservable, orders enabled, a sellable product, and a price on the product or on its
        // references.
        if (hasModule("ORDERS")
                && activeProduct.isGrouped()
                && !activeProduct.isReservable()
                && !activity.ordersDisabled()
                && activeProduct.isSellable()
                && (!productPrimary.getPrice().isEmpty() || activeProduct.hasReferencesPrice())) {

            addToCartLayout.setVisibility(View.VISIBLE);
            lessUnits.setEnabled(true);
            // The handlers capture this call's product, which matches the active one because they
            // are rebound each time a product is shown.
            lessUnits.setOnClickListener((v) -> clickOnLessButton(v, productPrimary));
            moreUnits.setEnabled(true);
            moreUnits.setOnClickListener((v) -> clickOnMoreButton(v, productPrimary));
            unitsTextView.setText(AppUtils.toStringNumber(activity, productPrimary.getOrderItems()));
            // Tapping the count opens the aggregator dialog for typing a quantity; the result
            // comes back through setUnits.
            unitsTextView.setOnClickListener((view -> {
                setProductUnits(productPrimary);
            }));
        } else {
            addToCartLayout.setVisibility(View.GONE);
        }

        if (activity.hasModule("FAVORITES")) {
            productFavorite.setVisibility(View.VISIBLE);

            // The toggle reads activeProduct at click time and updates the favourite badge at
            // once, without waiting for the save.
            productFavorite.setOnClickListener((view) -> {
                if (activeProduct.isAddedToFavorites()) {
                    isFavorited.setVisibility(View.GONE);
                    activeProduct.removeFromFavorites(activity);
                } else {
                    isFavorited.setVisibility(View.VISIBLE);
                    activeProduct.addToFavorites(activity);
                }
            });

        } else {
            productFavorite.setVisibility(View.GONE);
        }

        // Sharing also marks the product as shared, so the share badge stays when the user returns
        // to it.
        productSend.setOnClickListener((view) -> {
            activeProduct.send(activity);
            productPrimary.setShared(true);
            isShared.setVisibility(View.VISIBLE);
        });

        // The badges are set in both directions on every call so a badge left by the previous
        // product does not linger.
        if (productPrimary.isOffer()) {
            productDiscount.setVisibility(View.VISIBLE);
        } else {
            productDiscount.setVisibility(View.GONE);
        }

        if (productPrimary.isNewProduct()) {
            productNew.setVisibility(View.VISIBLE);
        } else {
            productNew.setVisibility(View.GONE);
        }

        if (productPrimary.isHighlight()) {
            productHighlight.setVisibility(View.VISIBLE);
        } else {
            productHighlight.setVisibility(View.GONE);
        }

        if (productPrimary.isShared()) {
            isShared.setVisibility(View.VISIBLE);
        } else {
            isShared.setVisibility(View.GONE);
        }

        // The cart badge appears only for a positive quantity and shows it formatted by AppUtils.
        if (productPrimary.getOrderItems() > 0) {
            isBought.setVisibility(View.VISIBLE);
            isBoughtText.setVisibility(View.VISIBLE);
            isBoughtText.setText(AppUtils.toStringNumber(activity, productPrimary.getOrderItems()));
        } else {
            isBought.setVisibility(View.GONE);
            isBoughtText.setVisibility(View.GONE);
        }

        if (productPrimary.isAddedToFavorites() ) {
            isFavorited.setVisibility(View.VISIBLE);
        } else {
            isFavorited.setVisibility(View.GONE);
        }

        // The reference list is replaced in place, so notifyDataSetChanged matches order lines
        // against the references of the current product only.
        productsList.clear();

        productsList.addAll(productPrimary.getProductReferences());

        // The photo list wins over the single photo, which wins over "b_nophoto.jpg", so the pager
        // and the dot row get at least one entry; photos ["a.jpg", "c.jpg"] become ["b_a.jpg",
        // "b_c.jpg"].
        photoLocations = new ArrayList<>();
        if ((productPrimary.getPhotoList() != null) && !productPrimary.getPhotoList().isEmpty()){
            for (String s: productPrimary.getPhotoList()){
                photoLocations.add("b_" + s);
            }
        }else if((productPrimary.getPhoto() != null) && !productPrimary.getPhoto().isEmpty()) {
            photoLocations.add("b_" + productPrimary.getPhoto());
        }else{
            photoLocations.add("b_nophoto.jpg");
        }
        setViewPager();
    }

    private void clickOnMoreButton(final View view, final Product product) {

        // An id of 0 to add to the cart means the product cannot be ordered; that case is only
        // logged.
        if (product.getIdToAddToCart() != 0) {
            final float updatedNumber = product.incrementCartItems(activity);


            // A new count is applied only when it changed and is not negative, and then the label
            // updates at once while the cart update waits: with a delay of 1000 ms, three taps 300
            // ms apart send a single update 1000 ms after the third tap.
            if ((product.getOrderItems()!= updatedNumber) && updatedNumber >= 0) {
                product.setOrderItems(updatedNumber);
                handler.removeCallbacks(runnable);

                runnable = new Runnable() {
                    public void run() {
                        // The tapped button is disabled until notifyFragmentDataSetChanged
                        // re-enables it when the order lines come back.
                        view.setEnabled(false);
                        updateProductUnits(product, false);
                    }
                };
                handler.postDelayed(runnable, addUnitsDelay);
                unitsTextView.setText(AppUtils.toStringNumber(activity, product.getOrderItems()));

            }
        } else {
            LogCp.e(LOG_TAG, "updateProductUnits failed: productId is not defined");
        }
    }

    /**
     * Same debounce as clickOnMoreButton with a decrement; a negative result is discarded, so the
     * shown count stays at zero or above.
     */
    private void clickOnLessButton(final View view, final Product product) {

        if (product.getIdToAddToCart() != 0) {
            final float updatedNumber = product.subtractCartItems(activity);


            if ((product.getOrderItems()!= updatedNumber) && updatedNumber >= 0) {
                product.setOrderItems(updatedNumber);
                handler.removeCallbacks(runnable);

                runnable = new Runnable() {
                    public void run() {
                        view.setEnabled(false);
                        updateProductUnits(product, false);
                    }
                };
                handler.postDelayed(runnable, addUnitsDelay);
                unitsTextView.setText(AppUtils.toStringNumber(activity, product.getOrderItems()));

            }
        } else {
            LogCp.e(LOG_TAG, "updateProductUnits failed: productId is not defined");
        }
    }

    private void setViewPager() {
        // A new adapter per product keeps the pages in line with photoLocations; old dots are
        // removed before new ones are added so the count matches the photos.
        ProductImageAdapter productImageAdapter = new ProductImageAdapter(activity, xmlSkin, photoLocations, "none");
        photoPager.setAdapter(productImageAdapter);

        dotsLayout.removeAllViews();
        addDots(dotsLayout);
    }

    private void addDots(LinearLayout thumbnailsLayout) {
        // One dot per photo, sized from dimension resources with a 5 pixel right margin, painted
        // as a state list of two oval drawables in the profile colour, one filled and one
        // transparent with a stroke.
        dots = new ArrayList<>();

        for (int i = 0; i < photoLocations.size(); i++) {
            ImageView dot = new ImageView(activity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 5, 0);

            params.height = getResources().getDimensionPixelOffset(R.dimen.product_image_dot_height);
            params.width = getResources().getDimensionPixelOffset(R.dimen.product_image_dot_width);

            activity.paintStateListBackground(dot, activity.createOvalDrawable(profileColor, profileColor,0), activity.createOvalDrawable(activity.getResources().getColor(android.R.color.transparent), profileColor, R.dimen.aggregator_button_stroke_width));

            thumbnailsLayout.addView(dot, params);
            dots.add(dot);
        }
        // The first dot starts selected because a freshly set pager adapter shows page 0.
        if (!dots.isEmpty()){
            dots.get(0).setSelected(true);
        }

        // Swapping the stored listener keeps one dot listener on the pager across product changes.
        photoPager.removeOnPageChangeListener(photoPageChangeListener);
        photoPager.addOnPageChangeListener(photoPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                selectDot(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectDot(int position) {
        // Selects the dot at the given position and clears the rest; a position outside the range
        // leaves none selected.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setSelected((i == position));
        }
    }

    public void clearProducts() {
        LogCp.d(LOG_TAG, "Clearing gallery products...");
        // recyclerAdapter exists only after setGallery, which runs only outside popup mode, so
        // clearing a popup sheet needs another path.
        products.clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    public void setNoProductsView(boolean isEmpty) {
        emptyRecyclerText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }


    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        // The overlay and the scroll lock cover pagination; the full loading view appears only
        // when the gallery is still empty, as on first load.
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setEnabled(false);
        galleryLayoutManager.setScrollEnabled(false);

        if (products.isEmpty()) {
            loadingFragment.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");

        // Does not hide the full loading view; addProducts hides it once items arrive.
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setEnabled(true);
        galleryLayoutManager.setScrollEnabled(true);
    }

    /**
     * Appends a page to the gallery. The empty branch tests the whole list, not only the page just
     * received.
     */
    public void addProducts(List<BrasaRexObject> products) {
        LogCp.d(LOG_TAG, "Adding " + products.size() + " products to the recycler view");

        // The adapter shares this list, so a single notify refreshes the gallery after appending.
        this.products.addAll(products);
        recyclerAdapter.notifyDataSetChanged();

        // With nothing loaded at all, the detail pane is hidden and the empty text replaces it.
        if (this.products.isEmpty()) {
            emptyRecyclerText.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.detailProductLayout).setVisibility(View.GONE);
            loadingFragment.setVisibility(View.GONE);
        } else {
            // If the active product is in the whole list, its instance from the list is shown.
            // Otherwise the first item of the whole list is shown and marked as selected in the
            // gallery.
            if(activeProduct != null){
                boolean found = false;
                for(int i = 0; i < this.products.size(); i++) {
                    ProductPrimary productPrimary = (ProductPrimary) this.products.get(i);
                    if(activeProduct.getProductPrimaryId() == productPrimary.getProductPrimaryId()){
                        // Each page that arrives reruns setDetailProduct, so the detail pane,
                        // including the parsed XML and the tab pager, is rebuilt even if the same
                        // product was already shown.
                        setDetailProduct(productPrimary);
                        found = true;
                        break;
                    }
                }

                if(!found){
                    setDetailProduct((ProductPrimary) this.products.get(0));
                    recyclerAdapter.setSelectedItem(0);
                    recyclerAdapter.notifyItemChanged(0);
                }

            }else{
                setDetailProduct((ProductPrimary) this.products.get(0));
            }

            // Loading ends here: the full loader and the empty text go, and the detail pane
            // becomes visible.
            loadingFragment.setVisibility(View.GONE);
            emptyRecyclerText.setVisibility(View.GONE);
            getView().findViewById(R.id.detailProductLayout).setVisibility(View.VISIBLE);
        }

    }

    public void setProductUnits(Product product) {
        // Opens the aggregator as a child dialog in set-units mode, starting from the product's
        // current quantity; the dialog reports back through setUnits.
        if (product.getIdToAddToCart() != 0) {
            LogCp.d(LOG_TAG, "Set units for product: " + product.getName());
            AggregatorFragment aggregatorFragment  = AggregatorFragment.newInstance(xmlSkin, product, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, product.getInitialAggregatorOrderItems(activity), false);
            aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
        } else {
            LogCp.e(LOG_TAG, "updateProductUnits failed: productId is not defined");
        }
    }

    @Override
    public void setUnits(float orderItems) {
        LogCp.d(LOG_TAG, "Set Units: " + orderItems);

        // Applies the typed quantity to the active product, which is the product whose count was
        // tapped, and sends it to the activity at once with no debounce.
        if (activeProduct != null) {
            activeProduct.setOrderItems(orderItems);
            activity.updateProductUnits(activeProduct);
        } else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    @Override
    public void setNumber(float value) {

    }

    @Override
    public void setDiscount(float value, int percentagePosition) {

    }

    @Override
    public void productReferenceSelected(ProductReference productReference, ProductPrimary productPrimary) {
        // Forwards a reference chosen in the references tab to the host together with its parent
        // product.
        listener.productReferenceSelected(productReference, productPrimary);
    }

    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }

    @Override
    public boolean isFieldHidden(String field, String view, boolean isDefaultHidden) {
        return listener.isFieldHidden(field, view, isDefaultHidden);
    }

    public void goToProduct() {

        // Builds a fresh ProductPrimary that carries only the id and name of the active product,
        // and lets the activity navigate with this fragment's child manager and position 0.
        ProductPrimary productPrimary = new ProductPrimary(Integer.valueOf(activeProduct.getProductPrimaryId()));
        productPrimary.setName(activeProduct.getName());
        activity.goToProduct(productPrimary, getChildFragmentManager(), 0);
    }

    /****** XMLSKIN STYLE *******/
    private void setXMLSkinStyle(View view) {

        // Tints both progress bars, then applies the generic text styles to the whole tree before
        // the heading styles below, so the heading styles are applied last.
        activity.setProgressBarColor((ProgressBar)loadingFragment.findViewById(R.id.progressBarFragment));
        activity.setProgressBarColor((ProgressBar)loadingLayout.findViewById(R.id.progressBarLayout));

        activity.setTextViewStyles((ViewGroup) view, 0);

        setH1TextStyle(productName);
        setH2TextStyle(productRef);

        setH3TextStyle(price);
        setH3TextStyle(emptyRecyclerText);

        setH4TextStyle(unitsTextView);

        activity.setProfileFontFamily(productSheetLeftTab, "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setProfileFontFamily(productSheetRightTab, "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setProfileFontFamily(productSheetTabRelated, "fonts/sf-ui-display-regular-webfont.ttf");
        activity.setProfileFontFamily(goToProduct, "fonts/sf-ui-display-regular-webfont.ttf");


        // The close button gets a state list of white and profile-coloured ovals and a close icon
        // tinted to match.
        view.findViewById(R.id.productInfoCloseButton).setBackground(activity.setStateListDrawable(activity.createOvalDrawable(activity.getResources().getColor(R.color.white), 0, 0), activity.createOvalDrawable(this.profileColor, 0, 0), activity.createOvalDrawable(this.profileColor, 0, 0)));

        activity.paintStateListDrawable((ImageView)view.findViewById(R.id.productInfoCloseButton), activity.getResources().getDrawable(R.drawable.ic_order_close), activity.getResources().getDrawable(R.drawable.ic_order_close), activity.getResources().getDrawable(R.drawable.ic_order_close), this.profileColor, this.profileColor, activity.getResources().getColor(R.color.white));

        setIconColorStyle();

    }

    private void setIconColorStyle() {
        setButtonStyle();
        setTabsStyle();
    }

    private void setTabsStyle() {
        // Tabs and the go-to-product button get opposite schemes: the tabs combine profile-colour
        // backgrounds with white text, while the go-to-product button swaps both colours.
        activity.paintStateListBackground(productSheetRightTab, this.profileColor, this.profileColor, activity.getResources().getColor(R.color.white));
        activity.paintStateListBackground(productSheetLeftTab, this.profileColor, this.profileColor, activity.getResources().getColor(R.color.white));
        activity.paintStateListBackground(productSheetTabRelated, this.profileColor, this.profileColor, activity.getResources().getColor(R.color.white));
        activity.paintStateListBackground(goToProduct, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), this.profileColor);

        activity.paintStateListTextView(productSheetRightTab, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), this.profileColor);
        activity.paintStateListTextView(productSheetLeftTab, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), this.profileColor);
        activity.paintStateListTextView(productSheetTabRelated, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), this.profileColor);
        activity.paintStateListTextView(goToProduct, this.profileColor, this.profileColor, activity.getResources().getColor(R.color.white));
    }

    private void setButtonStyle() {
        // Tints the action icons and badges with the profile colour through the activity.
        activity.paintStateListDrawableAlpha(productSend, productSend.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productFavorite, productFavorite.getDrawable(), profileColor);

        activity.paintStateListDrawableAlpha(lessUnits, lessUnits.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(moreUnits, moreUnits.getDrawable(), profileColor);

        activity.paintStateListDrawableAlpha(productDiscount, productDiscount.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productNew, productNew.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(productHighlight, productHighlight.getDrawable(), profileColor);

        activity.paintStateListDrawableAlpha(isFavorited, isFavorited.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(isBought, isBought.getDrawable(), profileColor);
        activity.paintStateListDrawableAlpha(isShared, isShared.getDrawable(), profileColor);
    }



    private void setH1TextStyle(TextView tv){
        // Colour is applied only when the skin sets one; an empty font family falls back to the
        // bundled regular font, and uppercase applies only for the exact string "true". Unlike H2
        // to H4, H1 sets no font size.
        if (!xmlSkin.getContentH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(tv, xmlSkin.getContentH1Color());
        }
        if (!xmlSkin.getContentH1FontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(tv, xmlSkin.getContentH1FontFamily());
        }else{
            AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        if (xmlSkin.getContentH1FontUppercase().equals("true")){
            AppUtils.setTextAllCaps(tv, true);
        }

    }

    private void setH2TextStyle(TextView tv){
        if (!xmlSkin.getContentH2Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(tv, xmlSkin.getContentH2Color());
        }
        // The size string goes through Float.parseFloat, so a non-numeric skin value throws
        // NumberFormatException; setTextSize(float) treats the number as sp.
        if (!xmlSkin.getContentH2FontSize().isEmpty()){
            tv.setTextSize(Float.parseFloat(xmlSkin.getContentH2FontSize()));
        }
        if (!xmlSkin.getContentH2FontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(tv, xmlSkin.getContentH2FontFamily());
        }else{
            AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        if (xmlSkin.getContentH2FontUppercase().equals("true")){
            AppUtils.setTextAllCaps(tv, true);
        }

    }

    private void setH3TextStyle(TextView tv){
        if (!xmlSkin.getContentH3Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(tv, xmlSkin.getContentH3Color());
        }
        // Same size rule as H2: parsed as a float in sp, and a non-numeric value throws.
        if (!xmlSkin.getContentH3FontSize().isEmpty()){
            tv.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));
        }
        if (!xmlSkin.getContentH3FontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(tv, xmlSkin.getContentH3FontFamily());
        }else{
            AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        if (xmlSkin.getContentH3FontUppercase().equals("true")){
            AppUtils.setTextAllCaps(tv, true);
        }

    }

    private void setH4TextStyle(TextView tv){
        if (!xmlSkin.getContentH4Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText(tv, xmlSkin.getContentH4Color());
        }
        // Same size rule as H2 and H3, used here for the units counter.
        if (!xmlSkin.getContentH4FontSize().isEmpty()){
            tv.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));
        }
        if (!xmlSkin.getContentH4FontFamily().isEmpty()){
            ((MyActivity)getContext()).canviarFont(tv, xmlSkin.getContentH4FontFamily());
        }else{
            AppUtils.setFont(tv, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        if (xmlSkin.getContentH4FontUppercase().equals("true")){
            AppUtils.setTextAllCaps(tv, true);
        }

    }

    public void notifyFragmentDataSetChanged(List<OrderLine> orderLineList) {
        if (orderLineList != null) {
            for (OrderLine line : orderLineList) {
                // The first order line whose product id matches the active product's cart id
                // updates the count, re-enables the buttons disabled by the debounced runnable and
                // refreshes the cart badge.
                if (activeProduct.getIdToAddToCart() == line.getProductId()) {
                    activeProduct.setOrderItems(line.getOrderItems());
                    moreUnits.setEnabled(true);
                    lessUnits.setEnabled(true);
                    unitsTextView.setText(AppUtils.toStringNumber(activity, line.getOrderItems()));

                    if (line.getOrderItems() > 0) {
                        isBoughtText.setText(AppUtils.toStringNumber(activity, line.getOrderItems()));
                        isBought.setVisibility(View.VISIBLE);
                        isBoughtText.setVisibility(View.VISIBLE);
                    } else {
                        isBought.setVisibility(View.GONE);
                        isBoughtText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            if (productsGalleryInfoFragment != null && productsGalleryInfoFragment.isVisible()) {
                productsGalleryInfoFragment.notifyItemChanged(orderLineList);
            }
        }

        // Runs even when the list is null, passing it on to the tab adapter as it is.
        productSheetViewPagerAdapter.notifyDataSetChanged(orderLineList);
    }

    public void notifyDataSetChanged(List<OrderLine> orderLineList) {
        ProductReference item;
        boolean orderLineItemWasUpdated = false;

        // Each reference of the active product is offered every order line; one successful match
        // is enough to refresh the sheet.
        for (Object object : productsList) {
            item = (ProductReference) object;
            for (OrderLine line : orderLineList) {
                if (item.updateProductUnits(line)) {
                    orderLineItemWasUpdated = true;
                }
            }
        }
        // Order lines that match none of the active product's references are only logged, leaving
        // the sheet unchanged.
        if (orderLineItemWasUpdated) {
            notifyFragmentDataSetChanged(orderLineList);
        } else {
            LogCp.d(LOG_TAG, "Product not found");
        }
    }

    @Override
    public void showProductInfoPopup(ProductPrimary product, FragmentManager fragmentManager, int position) {
        // Records the product before forwarding, so a later onDismiss reports it.
        activeProduct = product;
        listener.showProductInfoPopup(product, fragmentManager, position);
    }

    /**
     * Contract with the host: getActiveProduct is read in onCreate, fragmentCreated is called from
     * onActivityCreated with an empty gallery, paginate and checkPaginationFinished drive the
     * gallery, and fragmentDismissed is called from onDismiss.
     */
    public interface ProductsSheetFragmentListener {
        void fragmentCreated();
        void paginate();
        boolean checkPaginationFinished();
        boolean isFieldHidden(String fieldName, String viewName, boolean defaultHidden);
        String getFieldFormat(String fieldName, String defaultFormat);
        void productReferenceSelected(ProductReference product, ProductPrimary parentProduct);
        void fragmentDismissed(ProductPrimary product);
        void showProductInfoPopup(ProductPrimary product, FragmentManager fragmentManager, int position);
        ProductPrimary getActiveProduct();
    }

    @Override
    public List<List<Object>> getGridAggregatorList() {
        return gridAggregatorList;
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public void closeGridAggregator() {
        gridAggregatorFragment.dismiss();
    }

    @Override
    public void updateProductUnits(final Product product, boolean isProductPrimary) {
        // Forwards to the activity, which is where the debounced plus and minus updates also end
        // up.
        activity.updateProductUnits(product);
    }

    @Override
    public boolean hasModule(String moduleName) {
        // Delegates to the activity; setDetailProduct uses it to check for the ORDERS module.
        return activity.hasModule(moduleName);
    }

    @Override
    public Product getProductReference(int productReferenceId) {
        return this.activeProduct.getProductReference();
    }

    @Override
    public ProductPrimary getProductPrimary() {
        // Returns whichever product is active at call time, so child fragments see the current
        // selection.
        return activeProduct;
    }

    @Override
    public String getFieldFormat(String fieldName, String format) {
        // Forwards field formatting decisions to the host, as isFieldHidden does for visibility.
        return listener.getFieldFormat(fieldName, format);
    }

}
