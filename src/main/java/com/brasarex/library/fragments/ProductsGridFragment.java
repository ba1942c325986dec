/*
 * Shows catalog items in a RecyclerView grid that pages in more items as the user scrolls and can
 * be pinch-zoomed through a fixed ladder of column and row pairs. onAttach resolves the listener
 * (parent fragment first, else the host activity) and builds that ladder. onCreateView reads the
 * arguments and wires the grid, and onActivityCreated waits for the layout to be measured before
 * calling fragmentCreated. From then on the host drives the grid through addProducts,
 * clearProducts, showLoading, dismissLoading and notifyDataSetChanged. Adapter, gallery and sheet
 * callbacks are handled here, mostly by keeping activeProduct and forwarding to the listener or
 * the CatalogActivity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.GridRecyclerView;
import com.brasarex.library.view.GridSpacingItemDecoration;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.adapters.ProductsGridFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own grid adapter and for the gallery-info and sheet fragments it
 * opens, so most overrides below either record activeProduct or pass the call through unchanged to
 * the listener or activity.
 */
public class ProductsGridFragment extends Fragment implements
        ProductsGridFragmentAdapter.ProductsGridFragmentAdapterListener,
        ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener,
        ProductsSheetFragment.ProductsSheetFragmentListener {

    private static final String LOG_TAG = "ProductsGridFragment";

    //Intent params
    private static final String INTENT_EXTRA_IS_VERTICAL_SCROLL = "isVerticalScroll";

    /**
     * Grid type values accepted by newInstance; the chosen value is only stored and handed to
     * ProductsGridFragmentAdapter.
     */
    public static final int PRODUCTS_GRID_TYPE_DEFAULT = 1;
    public static final int PRODUCTS_GRID_TYPE_IMAGE = 2;
    public static final int PRODUCTS_GRID_TYPE_BUNDLE_ASSISTANT = 3;

    //Interfaces
    public interface ProductsGridFragmentListener {

        /**
         * Called once, after productGridLayout has been measured, and only when the product list
         * is empty in onActivityCreated; the host is expected to start loading items in response.
         */
        void fragmentCreated();

        /**
         * Called from the scroll listener when the last item is laid out and
         * checkPaginationFinished returned false.
         */
        void paginate();

        /**
         * Returning true stops the scroll listener from requesting more pages.
         */
        boolean checkPaginationFinished();

        void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager fragmentManager, int position);

        /**
         * Called with enabled set to true when the activity has no active order, and with
         * notifyChange always false from this class.
         */
        void setActionButtonSelected(boolean enabled, boolean notifyChange);

        void goToProduct(ProductPrimary productPrimary, FragmentManager fragmentManager);

        //Receive updates from settings:
        boolean isHideActions();
        /**
         * These settings queries are called by the adapter through this fragment and answered by
         * the listener unchanged.
         */
        boolean isHideReference();
        boolean isHidePrice();
        boolean isHideAttributes();
        boolean isHideName();

        /**
         * Per-module field visibility and format lookups, also forwarded unchanged to the
         * listener.
         */
        boolean isFieldHidden(String module, String field, boolean defaultValue);
        String getFieldFormat(String module, String field);

    }

    // #XMLSKIN
    private XMLSkin xmlSkin;

    //LOCALS
    private int columns, rows;
    /**
     * Zoom ladder ordered from fewest to most cells; pinching in moves toward index 0 and pinching
     * out toward the last index.
     */
    private List<Pair<Integer, Integer>> gridColumnsAndRows;
    /**
     * Read only in onCreateView; when false the pinch touch listener is never installed.
     */
    private boolean canZoom;
    /**
     * Direction of the last scale event, written by PinchListener and read when the second finger
     * lifts.
     */
    private boolean zoomIn;
    /**
     * True only if a scale event happened since the last ACTION_POINTER_DOWN, so a two-finger tap
     * without spreading or pinching changes nothing.
     */
    private boolean pinchScaled;
    /**
     * Index into gridColumnsAndRows of the layout currently shown.
     */
    private int actualColumnAndRowPosition;
    private int gridType;
    private boolean isVerticalScroll;

    /**
     * Measured height in pixels of productGridLayout, captured in onActivityCreated; getHeight
     * stays based on 0 until that post runs.
     */
    private int gridLayoutHeight;

    private ProductsGridFragmentListener listener;
    private CatalogActivity activity;

    /**
     * The same list instance is handed to the adapter, and afterwards it is only changed in place
     * through addAll and clear, never reassigned.
     */
    private ArrayList<BrasaRexObject> products;

    private LockableGridLayoutManager layoutManager;
    private GridSpacingItemDecoration itemDecoration;

    private RelativeLayout loadingLayout;
    private TextView emptyGridText;
    private GridRecyclerView gridView;

    private ProductsGridFragmentAdapter gridAdapter;

    /**
     * Set by showProductInfo, addToCartProduct and goToProduct; null until one of them runs.
     */
    private ProductPrimary activeProduct;

    /**
     * Kept so order-line updates can be forwarded to the sheet while it is visible.
     */
    private ProductsSheetFragment productsSheetFragment;

    /**
     * Only records the direction of the gesture; the actual zoom step is applied by the touch
     * listener when a finger is lifted.
     */
    public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // A growing span means the fingers are moving apart, which counts as zooming in
            // (fewer, larger cells).
            zoomIn = detector.getPreviousSpan() < detector.getCurrentSpan();
            pinchScaled = true;

            return true;

        }

    }

    /**
     * Android recreates fragments through this no-argument constructor, so all settings travel in
     * the arguments Bundle.
     */
    public ProductsGridFragment() {
    }

    /**
     * Every key is always written here, so the resource defaults in onCreateView apply only to
     * arguments built some other way; xmlSkin must be Serializable to go into the Bundle.
     */
    public static ProductsGridFragment newInstance(XMLSkin xmlSkin, boolean canZoom, int columns, int rows, boolean isVerticalScroll, int gridType) {
        ProductsGridFragment fragment = new ProductsGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean("canZoom", canZoom);
        args.putInt("defaultColumns", columns);
        args.putBoolean(INTENT_EXTRA_IS_VERTICAL_SCROLL, isVerticalScroll);
        args.putInt("defaultRows", rows);
        args.putInt("gridType", gridType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a CatalogActivity, since many calls below
        // go straight to the activity.
        activity = (CatalogActivity) context;

        // A parent fragment takes precedence: when one exists it must be the listener, even if the
        // activity also implements the interface.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductsGridFragmentListener)
                listener = (ProductsGridFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProductsGridFragmentListener.class.toString());
        } else {
            if (activity instanceof ProductsGridFragmentListener)
                listener = (ProductsGridFragmentListener) activity;
            else
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + ProductsGridFragmentListener.class.toString());
        }

        // The ladder is rebuilt on every attach, replacing any earlier one.
        gridColumnsAndRows = new ArrayList<>();

        // Tablets get nine steps grouped by rows, for example index 4 is 3 columns by 2 rows and
        // index 8 is 5 by 3.
        if (!activity.isHandset()) {

            gridColumnsAndRows.add(new Pair<>(1, 1));
            gridColumnsAndRows.add(new Pair<>(2, 1));
            gridColumnsAndRows.add(new Pair<>(3, 1));

            gridColumnsAndRows.add(new Pair<>(2, 2));
            gridColumnsAndRows.add(new Pair<>(3, 2));
            gridColumnsAndRows.add(new Pair<>(4, 2));

            gridColumnsAndRows.add(new Pair<>(3, 3));
            gridColumnsAndRows.add(new Pair<>(4, 3));
            gridColumnsAndRows.add(new Pair<>(5, 3));

        } else {

            // Handsets get three steps: 1x1, 2x1 and 2x2.
            gridColumnsAndRows.add(new Pair<>(1, 1));
            gridColumnsAndRows.add(new Pair<>(2, 1));
            gridColumnsAndRows.add(new Pair<>(2, 2));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.product_grid_fragment, container, false);

        Bundle args = getArguments();

        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Each resource value is used only when its key is absent from the arguments.
            canZoom = args.getBoolean("canZoom", activity.getResources().getBoolean(R.bool.products_grid_can_zoom));
            columns = args.getInt("defaultColumns", activity.getResources().getInteger(R.integer.product_grid_num_columns_default));
            rows = args.getInt("defaultRows", activity.getResources().getInteger(R.integer.product_grid_num_rows_default));
            gridType = args.getInt("gridType", activity.getResources().getInteger(R.integer.product_grid_type));
            isVerticalScroll = args.getBoolean(INTENT_EXTRA_IS_VERTICAL_SCROLL, true);
        } else {
            // Without arguments the settings fields keep their Java default values.
            LogCp.w(LOG_TAG, "Entering Products Fragment Grid without xmlSkin!");
        }

        // Maps the starting size to a ladder step, for example 2 columns by 2 rows on a handset
        // gives 2; a pair not in the ladder such as 4x4 gives 0.
        actualColumnAndRowPosition = getGridColumnAndRowPosition(columns, rows);

        gridView = rootView.findViewById(R.id.productGridView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        emptyGridText = rootView.findViewById(R.id.emptyView);

        // A fresh list is created for each view, before loadNewGridView hands it to the adapter.
        products = new ArrayList<>();

        // Must run after gridView is found and products exists, because the adapter and layout
        // manager are attached to that view here.
        loadNewGridView();

        //Adding listener for scale gestures:

        if (canZoom) {

            final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getActivity(), new PinchListener());

            // Only multi-pointer events are handled; single-finger events return false so the
            // RecyclerView keeps normal scrolling and taps.
            gridView.setOnTouchListener((v, event) -> {

                if (event.getPointerCount() > 1) {

                    // A new finger starts a new gesture, so any earlier scale is forgotten.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        pinchScaled = false;
                    }

                    // The zoom step is applied once per gesture, when a finger lifts after an
                    // actual scale.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && pinchScaled) {

                        pinchScaled = false;
                        int position = actualColumnAndRowPosition;

                        if (zoomIn) {
                            LogCp.d(LOG_TAG, "zoom in");

                            // Moving toward index 0 shows fewer cells; at index 0 this becomes -1,
                            // nothing changes and the event falls through to the detector.
                            position--;

                            if (position >= 0) {
                                setColumnsAndRows(position);
                                return true;
                            }

                        } else {
                            LogCp.d(LOG_TAG, "zoom out");

                            position++;

                            // Upper bound of the ladder, for example on a handset index 2 would
                            // become 3, which equals the size of 3 and is rejected.
                            if (position < gridColumnsAndRows.size()) {
                                setColumnsAndRows(position);
                                return true;
                            }

                        }

                    }

                    // The detector sees every multi-pointer event that did not apply a zoom step,
                    // including the DOWN that starts the next gesture.
                    mScaleDetector.onTouchEvent(event);

                    // Consuming multi-touch events keeps the grid from scrolling while the user
                    // pinches.
                    return true;
                }

                return false;

            });
        }

        setXmlSkinStyles();

        return rootView;
    }

    /**
     * Updates rows as well as columns, so getHeight sizes items for the new step.
     */
    private void setColumnsAndRows(int position) {
        actualColumnAndRowPosition = position;
        columns = gridColumnsAndRows.get(position).first;
        rows = gridColumnsAndRows.get(position).second;
        setGridViewColumns(gridColumnsAndRows.get(position));
    }

    private void loadNewGridView() {

        // 2 dp converted to pixels, for example 6 px at a density of 3.0; getHeight subtracts the
        // same value.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());

        itemDecoration = new GridSpacingItemDecoration(columns, spacing, true);
        gridAdapter = new ProductsGridFragmentAdapter(activity, xmlSkin, this, products, this, false, gridType);

        // Vertical mode scrolls by rows; the horizontal mode also snaps one page at a time through
        // PagerSnapHelper.
        if (isVerticalScroll) {
            layoutManager = new LockableGridLayoutManager(getContext(), columns);
        } else {
            layoutManager = new LockableGridLayoutManager(getContext(), columns, LinearLayoutManager.HORIZONTAL, false);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(gridView);
        }

        gridView.setLayoutManager(layoutManager);
        gridView.addItemDecoration(itemDecoration);
        gridView.setAdapter(gridAdapter);

        // Removes earlier listeners so only one pagination listener is active on the view.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Counts attached children, which can include partly visible items.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                int firstVisibleItemPosition = ((LockableGridLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                // True once the last item is laid out, for example 20 items with first visible
                // position 12 and 8 children gives 12 + 8 = 20.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && !listener.checkPaginationFinished()) {
                    // Halts any ongoing fling before new items are requested.
                    recyclerView.stopScroll();
                    listener.paginate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //If on create has loaded some products, the search is not launched again:
        if (products == null || products.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            // Posting defers the read until after the layout pass, when getMeasuredHeight returns
            // the real height instead of 0.
            View productGridLayout = getView().findViewById(R.id.productGridLayout);
            productGridLayout.post(() -> {
                gridLayoutHeight = getView().findViewById(R.id.productGridLayout).getMeasuredHeight();
                // Runs after gridLayoutHeight is set, so items the host loads in response can be
                // sized by getHeight.
                listener.fragmentCreated();
            });
        } else {
            addProducts(products, false);
            LogCp.d(LOG_TAG, "List has elements, loading list...");
        }

    }

    /**
     * Empties the shared list in place, so the adapter shows no items after the refresh.
     */
    public void clearProducts() {
        LogCp.d(LOG_TAG, "Clearing products grid...");
        products.clear();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Only toggles the empty message; it is independent of the item count.
     */
    public void setNoProductsView(boolean enabled) {
        emptyGridText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables both the view and the layout manager's scrolling; dismissLoading restores both, so
     * the two calls come in pairs.
     */
    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        gridView.setEnabled(false);
        layoutManager.setScrollEnabled(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        gridView.setEnabled(true);
        layoutManager.setScrollEnabled(true);
    }

    /**
     * Appends to what is already shown; call clearProducts first to replace the contents.
     */
    public void addProducts(List<BrasaRexObject> pProducts, boolean runAnimation) {

        LogCp.d(LOG_TAG, "Adding " + pProducts.size() + " products to the grid");

        products.addAll(pProducts);

        // When the resource flag is false, the action button state follows the order state: no
        // active order selects it.
        if (!activity.getResources().getBoolean(R.bool.products_show_actions_when_no_active_order)) {
            listener.setActionButtonSelected(activity.getActiveOrder() == null, false);
        }

        gridAdapter.notifyDataSetChanged();

        // The enter animation triggers a second full refresh, which the animation needs in order
        // to play.
        if (runAnimation)
            runLayoutEnterAnimation(gridView);

    }

    /**
     * A null list refreshes every item, and so does the RESERVATION module; otherwise only the
     * items matching an order line's product id are refreshed.
     */
    public void notifyDataSetChanged(List<OrderLine> orderLines) {

        if (productsSheetFragment != null && productsSheetFragment.isVisible()) {
            productsSheetFragment.notifyDataSetChanged(orderLines);
        }

        if (!activity.getResources().getBoolean(R.bool.products_show_actions_when_no_active_order)) {
            listener.setActionButtonSelected(activity.getActiveOrder() == null, false);
        }

        if (orderLines == null) {

            gridAdapter.notifyDataSetChanged();

        } else {

            if (activity.hasModule("RESERVATION")) {
                gridAdapter.notifyDataSetChanged();
            } else {

                // Each order line is checked against every grid item, so the cost grows with lines
                // times items.
                for (OrderLine orderLine : orderLines) {
                    for (int productIndex = 0; productIndex < products.size(); productIndex++) {
                        boolean exit = false;

                        // Assumes every grid item is a ProductPrimary; any other
                        // BrasaRexObject would throw ClassCastException here.
                        ProductPrimary productPrimary = (ProductPrimary) products.get(productIndex);

                        // A grouped item matches on its own product id and ends the scan for this
                        // line; a reference match only ends the reference loop, so later items
                        // holding the same id are refreshed as well.
                        if (productPrimary.isGrouped() && orderLine.getProductId() == productPrimary.getProductId()) {
                            gridAdapter.notifyItemChanged(productIndex);
                            exit = true;
                        } else {

                            for (ProductReference productReference : productPrimary.getProductReferences()) {

                                if (orderLine.getProductId() == productReference.getProductId()) {
                                    gridAdapter.notifyItemChanged(productIndex);
                                    break;
                                }
                            }
                        }

                        if (exit)
                            break;

                    }
                }
            }

        }
    }

    //Actions

    public void hideActions(boolean action) {

        // Each hide method refreshes the grid only when action is true and the view exists; with
        // false, items keep their current look until some other refresh.
        if (gridAdapter != null && gridView != null)
            if (action) {
                gridAdapter.notifyDataSetChanged();
            }
    }

    public void hideReference(boolean action) {
        if (gridAdapter != null && gridView != null)
            if (action) {
                gridAdapter.notifyDataSetChanged();
            }
    }

    public void hidePrice(boolean action) {
        if (gridAdapter != null && gridView != null)
            if (action) {
                gridAdapter.notifyDataSetChanged();
            }
    }

    public void hideAttributes(boolean action) {
        if (gridAdapter != null && gridView != null)
            if (action) {
                gridAdapter.notifyDataSetChanged();
            }
    }


    public void hideName(boolean action) {
        if (gridAdapter != null && gridView != null)
            if (action) {
                gridAdapter.notifyDataSetChanged();
            }
    }

    //Auxiliary

    private void setGridViewColumns(Pair<Integer, Integer> columnsAndRows) {

        // Horizontal grids keep their span count, but the animation still runs and rows still
        // changes, which affects getHeight.
        if (isVerticalScroll) {
            this.layoutManager.setSpanCount(columnsAndRows.first);
            this.itemDecoration.setSpanCount(columnsAndRows.first);
        }
        runZoomAnimation(gridView);
    }

    /**
     * Plays the slide-from-bottom layout animation over the current children.
     */
    private void runLayoutEnterAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        recyclerView.setLayoutAnimation(controller);
        // The full refresh forces a new layout pass, which is when the scheduled layout animation
        // applies to each child.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Same steps as the enter animation, but with the grid zoom animation, run after each zoom
     * step.
     */
    private void runZoomAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.grid_layout_animation);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Linear search for the first exact columns and rows match, with 0 as the fallback when
     * nothing matches.
     */
    private int getGridColumnAndRowPosition(int columns, int rows) {
        for (int position = 0; position < gridColumnsAndRows.size(); position++) {
            if (gridColumnsAndRows.get(position).first == columns &&
                    gridColumnsAndRows.get(position).second == rows) {
                return position;
            }
        }

        return 0;
    }

    // #XMLSKIN
    private void setXmlSkinStyles() {
        ProgressBar progressBar = loadingLayout.findViewById(R.id.progressBar);
        // The progress bar color comes from the activity.
        activity.setProgressBarColor(progressBar);
    }

    @Override
    public void updateProductUnits(Product product, boolean isOpen) {

        activity.updateProductUnits(product);

    }

    @Override
    public void showProductInfo(ProductPrimary productPrimary) {
        // Set before the popup opens, so getProductPrimary and getActiveProduct return this
        // product to it; position 0 is always passed.
        activeProduct = productPrimary;
        listener.showProductInfoPopup(productPrimary, getChildFragmentManager(), 0);
    }

    @Override
    public void productReferenceSelected(ProductReference pProduct, ProductPrimary productPrimary) {

    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public void addToCartProduct(ProductPrimary productPrimary) {
        // Set first, so getProductPrimary and getActiveProduct return this product while the sheet
        // is open.
        activeProduct = productPrimary;

        // Adds directly when there is one reference, when the product is grouped, or on any
        // handset; for example, a tablet product with 3 references that is not grouped opens the
        // sheet instead.
        if (productPrimary.getProductReferences().size() == 1
                || productPrimary.isGrouped()
                || activity.isHandset()) {

            activity.addToCartProductPrimary(productPrimary, getChildFragmentManager());

        } else {
            if (productPrimary.getProductReferences().size() > 1) {
                LogCp.d(LOG_TAG, "Showing product primary info dialog");
                // Stored so later order-line updates can reach the sheet while it is visible.
                productsSheetFragment = ProductsSheetFragment.newInstance(xmlSkin, true, true, false, ProductsListFragmentAdapter.SELECTOR_MODE_NONE);
                productsSheetFragment.show(getChildFragmentManager(), "ProductsSheetFragment");
            } else {
                // Reached only on a tablet for an ungrouped product with zero references.
                LogCp.e(LOG_TAG, "This product has no references!");
            }
        }

    }

    @Override
    public void productSelected(ProductPrimary productPrimary) {

    }

    @Override
    public void goToProduct(ProductPrimary productPrimary) {
        LogCp.d(LOG_TAG, "Going to product: " + productPrimary.getName());
        activeProduct = productPrimary;
        // The child fragment manager is passed so the listener can show the product inside this
        // fragment.
        listener.goToProduct(activeProduct, getChildFragmentManager());
    }

    @Override
    public void removeFromFavorites(ProductPrimary productPrimary) {
        // Favorites and sending are handled by the product itself, with the activity as context.
        productPrimary.removeFromFavorites(activity);
    }

    @Override
    public void addToFavorites(ProductPrimary productPrimary) {
        productPrimary.addToFavorites(activity);
    }

    @Override
    public void sendProduct(ProductPrimary productPrimary) {
        productPrimary.send(activity);
    }

    @Override
    public void paginate() {
    }

    @Override
    public boolean checkPaginationFinished() {
        // Nested fragments see the same pagination state as the grid's own scroll listener.
        return listener.checkPaginationFinished();
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public void fragmentCreated() {
    }

    @Override
    public void fragmentDismissed(ProductPrimary productPrimary) {
    }

    @Override
    public void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager fragmentManager, int position) {
        // Passed through with the caller's fragment manager and position unchanged.
        listener.showProductInfoPopup(productPrimary, fragmentManager, position);
    }

    @Override
    public boolean hasModule(String module) {
        return activity.hasModule(module);
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    @Override
    public Product getProductReference(int referenceId) {
        return activeProduct.getProductReference();
    }

    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }

    /**
     * Height in pixels of one item cell, so that exactly rows cells fill the measured layout.
     */
    @Override
    public int getHeight() {

        int allRowsHeight = gridLayoutHeight;

        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
        // Spacing is counted rows + 1 times (above, between and below the rows); for example,
        // height 1000 with rows 2 and spacing 6 gives 1000 - 18 = 982.
        allRowsHeight -= spacing * (rows + 1);

        // Integer division truncates, so 982 / 2 gives 491 and any remainder is left unused.
        return allRowsHeight / rows;
    }

    // Receive updates from settings:

    @Override
    public boolean isHideActions() {
        // Each settings query is answered by the listener unchanged, so the grid always reflects
        // the host's current settings.
        return listener.isHideActions();
    }

    @Override
    public boolean isHideReference() {
        return listener.isHideReference();
    }

    @Override
    public boolean isHidePrice() {
        return listener.isHidePrice();
    }

    @Override
    public boolean isHideAttributes() {
        return listener.isHideAttributes();
    }

    @Override
    public boolean isHideName() {
        return listener.isHideName();
    }

    @Override
    public boolean isFieldHidden(String module, String field, boolean defaultValue) {
        return listener.isFieldHidden(module, field, defaultValue);
    }

    @Override
    public String getFieldFormat(String module, String field) {
        return listener.getFieldFormat(module, field);
    }

}
