/*
 * Shows a product list, in a dialog or embedded, that the host fills page by page. newInstance
 * packs the skin, list type and flags into arguments, and onCreate reads them back. onCreateView
 * then builds a handset or tablet adapter over the shared products list. The listener is the
 * parent fragment if there is one, otherwise the activity. It is asked for the first page when the
 * list is empty and for the next page when scrolling reaches the last row. The host pushes results
 * back through addProducts, clearProducts, showLoading and dismissLoading. Units picked in child
 * dialogs apply to the product remembered in selectedProduct.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapterHandset;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapterTablet;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for its own adapter and for the gallery and aggregator dialogs it opens
 * as children, so their callbacks come back here.
 */
public class ProductsListFragment extends DialogFragment implements ProductsListFragmentAdapter.ProductsListFragmentAdapterListener, ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener, AggregatorFragment.AggregatorFragmentListener {

    /**
     * Only the tablet adapter receives the list view type; the handset adapter is built without
     * it.
     */
    public static final int DEFAULT_LIST_VIEW_TYPE                  = 0;
    public static final int PRICES_LIST_VIEW_TYPE                   = 1;
    public static final int ORDERS_BY_PRODUCT_LIST_VIEW_TYPE        = 3;
    public static final int ORDERS_BY_PRODUCT_PRIMARY_LIST_VIEW_TYPE= 4;
    public static final int POINTS_LIST_VIEW_TYPE                   = 5;

    public static final String INTENT_EXTRA_SHOW_ACTION_BUTTONS = "showActionButtons";
    public static final String INTENT_EXTRA_LIST_VIEW_TYPE      = "listViewType";

    private static final String LOG_TAG = "ProductsListFragment";

    private RelativeLayout loadingLayout;
    private RecyclerView listView;
    private EditText searchEditText;
    private TextView emptyListText;
    /**
     * The adapter is given this same list instance, so adding to it or clearing it changes the
     * rows shown, and each change must be followed by a notify call.
     */
    private ArrayList<BrasaRexObject> products;
    private MyActivity activity;
    private XMLSkin xmlSkin;
    /**
     * Set by showProductInfo and setProductUnits; setUnits and getProductReference read it later.
     */
    private Product selectedProduct;
    private ProductsListFragmentAdapter listAdapter;
    private ProductsGalleryInfoFragment productsGalleryInfoFragment;
    private ProductsListFragmentListener listener;
    private LockableScrollLinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;
    /**
     * Stays 0, which is DEFAULT_LIST_VIEW_TYPE, when the arguments carry no list type.
     */
    private int listViewType;
    private boolean showActionButtons, orderIsOpen;

    /**
     * The literal keys "orderIsOpen" and "xmlSkin" must match the ones onCreate reads. The skin
     * travels as a Serializable, so it is rebuilt with the fragment.
     */
    public static ProductsListFragment newInstance(XMLSkin skin, boolean showActionButtons, int listViewType, boolean orderIsOpen) {
        ProductsListFragment fragment = new ProductsListFragment();

        Bundle extras = new Bundle();
        extras.putInt(INTENT_EXTRA_LIST_VIEW_TYPE, listViewType);
        extras.putBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS, showActionButtons);
        extras.putBoolean("orderIsOpen", orderIsOpen);
        extras.putSerializable("xmlSkin", skin);
        fragment.setArguments(extras);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity.
        activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener, and whichever is
        // chosen must implement the interface, otherwise attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductsListFragmentListener) {
                listener = (ProductsListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().
                        toString() + " must implement " + ProductsListFragmentListener.class.toString());
            }
        } else {
            if (activity instanceof ProductsListFragmentListener) {
                listener = (ProductsListFragmentListener) activity;
            } else {
                throw new ClassCastException(activity.getClass().
                        toString() + " must implement " + ProductsListFragmentListener.class.toString());
            }
        }

        // These are defaults. onCreate overwrites showActionButtons whenever arguments exist. The
        // new empty list makes onActivityCreated request a load.
        showActionButtons = true;
        products = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            xmlSkin = (XMLSkin) extras.getSerializable("xmlSkin");
            // Without the key, listViewType keeps its default of 0.
            if (extras.containsKey(INTENT_EXTRA_LIST_VIEW_TYPE)) {
                listViewType = extras.getInt(INTENT_EXTRA_LIST_VIEW_TYPE);
            } else {
                LogCp.d(LOG_TAG, "Entering with default list view type");
            }

            // getBoolean returns false for a missing key, so arguments lacking this flag turn the
            // action buttons off.
            showActionButtons = extras.getBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS);
            orderIsOpen = extras.getBoolean("orderIsOpen");

        } else {
            LogCp.w(LOG_TAG, "Entering Products Fragment List without xmlSkin!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The dialog's own window gets the product list layout, a faint background, a width and
        // centering.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.product_list_fragment, null, false);
        ColorDrawable grey = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives a nearly transparent grey backdrop.
        grey.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(grey);
        dialog.getWindow().setContentView(contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Narrow screens get the full width; otherwise the dimension sets the width. For example,
        // with a dimension of 800px, a 600px screen gives MATCH_PARENT and a 1200px screen gives
        // 800px.
        layoutParams.width  = (AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.product_list_fragment_width) ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.product_list_fragment_width));
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity= Gravity.CENTER;

        // Tapping outside dismisses the dialog, and the soft keyboard starts hidden even though
        // the layout has a search field.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.product_list_fragment, container, false);

        // Configure UI
        listView    = rootView.findViewById(R.id.productListView);
        searchEditText = rootView.findViewById(R.id.productListSearch);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        emptyListText = rootView.findViewById(R.id.emptyView);

        loadListView();

        // getDialog is non-null only when the fragment is shown as a dialog; embedded use skips
        // the dialog-specific styling.
        if (getDialog() != null) {
            setDialogStyles(rootView);
        }

        setXmlSkinStyles();

        return rootView;
    }

    private void loadListView() {
        // The lockable manager is what lets showLoading freeze scrolling while a page loads.
        this.layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST);
        listView.addItemDecoration(itemDecoration);

        // With a change duration of zero, rows rebinding after notifyItemChanged are not
        // cross-faded.
        listView.getItemAnimator().setChangeDuration(0); // Avoids viewholder blinking on item changes

        if (activity.isHandset()) {
            listAdapter = new ProductsListFragmentAdapterHandset(activity, xmlSkin, this, products, this, showActionButtons, orderIsOpen,false);
        } else {
            listAdapter = new ProductsListFragmentAdapterTablet(activity, xmlSkin, this, products, this, listViewType, showActionButtons, orderIsOpen, false, ProductsListFragmentAdapter.SELECTOR_MODE_NONE);
        }

        listView.setAdapter(listAdapter);

        // Removes any scroll listener added before, so pagination is not triggered twice per
        // scroll.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Detects the last row coming into view. For example, if the first visible
                // position is 15 and 5 rows are attached, the sum 20 equals a 20-item adapter. The
                // fling then stops and the listener is asked for the next page, unless it reports
                // paging as finished.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if ((pastVisibleItems + visibleItemCount) == totalItemCount && !listener.checkPaginationFinished()) {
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list means nothing has been loaded yet, so the host is told to perform its
        // first search.
        if (products == null || products.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            listener.fragmentCreated();
        } else {
            LogCp.d(LOG_TAG, "List has elements");
        }
    }

    /**
     * Only notifies the adapter when something was actually removed.
     */
    public void clearProducts() {
        LogCp.d(LOG_TAG, "Clearing products list...");
        if (products != null && !products.isEmpty()) {
            products.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    public void setNoProductsView(boolean visibile) {
        emptyListText.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables the list and locks scrolling so the user cannot reach the last row and trigger
     * another page while one is loading. dismissLoading undoes both.
     */
    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        enableScroll(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        enableScroll(true);
    }

    public void enableScroll(boolean enableScroll) {
        layoutManager.setScrollEnabled(enableScroll);
    }

    /**
     * Appends rather than replaces, so a fresh result set needs clearProducts first.
     */
    public void addProducts(List<BrasaRexObject> elements, boolean showListAnimation) {
        LogCp.d(LOG_TAG, "Adding " + elements.size() + " products to the list");
        products.addAll(elements);
        listAdapter.notifyDataSetChanged();
        if (showListAnimation) {
            runLayoutEnterAnimation(listView, itemDecoration);
        }
    }

    /**
     * Plays a slide-from-bottom layout animation over the current rows. Dividers are removed while
     * it plays and added back when it ends.
     */
    private void runLayoutEnterAnimation(RecyclerView recyclerView, DividerItemDecoration itemDecoration) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        recyclerView.setLayoutAnimation(controller);
        // The animation runs on the next layout, so a full rebind is forced before scheduling it.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    public void notifyDataSetChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * With null lines the whole list is redrawn. Without the RESERVATION module, each line finds
     * the first product with its id, clears that product's adding flag and rebinds only that row.
     * For example, lines for ids 7 and 9 matching positions 2 and 5 rebind rows 2 and 5. With the
     * module the whole list is redrawn. An open gallery dialog receives the same lines.
     */
    public void notifyItemChanged(List<OrderLine> lines) {
        if (lines != null) {
            if (!activity.hasModule("RESERVATION")) {
                for (OrderLine line : lines) {
                    for (int i = 0; i < products.size(); i++) {
                        // Casts every element to Product, so this path expects the list to hold
                        // only products.
                        Product p = (Product) products.get(i);
                        if (line.getProductId() == p.getProductId()) {
                            p.setAdding(false);
                            listAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } else {
                listAdapter.notifyDataSetChanged();
            }

            if (productsGalleryInfoFragment != null && productsGalleryInfoFragment.isVisible()) {
                productsGalleryInfoFragment.notifyDataSetChanged(lines);
            }
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasInfoEnabled() {
        return activity.hasInfoEnabled();
    }

    @Override
    public boolean isFieldHidden(String type, String name, boolean isAttachment) {
        return listener.isFieldHidden(type, name, isAttachment);
    }

    @Override
    public String getFieldFormat(String type, String name) {
        return listener.getFieldFormat(type, name);
    }

    /**
     * Chooses among three views. If the activity shows product references in the XML view and the
     * product has a non-zero primary id, it navigates to that primary product. Otherwise tablets
     * open the gallery dialog as a child and remember the product, which getProductReference hands
     * back. Handsets navigate to the product reference.
     */
    @Override
    public void showProductInfo(Product product) {
        if (activity.getProductsReferenceShowXmlProductView() && product.getProductPrimaryId() != 0) {
            LogCp.d(LOG_TAG, "Showing product reference in xml productReference view: " + product.getName());

            ProductPrimary xmlProductPrimary = new ProductPrimary(product.getProductPrimaryId());
            xmlProductPrimary.setName(product.getName());
            activity.goToProduct(xmlProductPrimary, getChildFragmentManager(), 0);
        } else if (!activity.isHandset()) {
            selectedProduct = product;
            LogCp.d(LOG_TAG, "Showing product info: " + product.getName());
            productsGalleryInfoFragment = ProductsGalleryInfoFragment.Companion.newInstance(false, true);
            productsGalleryInfoFragment.show(getChildFragmentManager(), "productsGalleryInfoFragment");
        } else {
            LogCp.d(LOG_TAG, "Showing product view reference: " + product.getName());
            activity.goToProductReference(product, 0);
        }
    }

    /**
     * Remembers the product, then opens the units aggregator either for initial units or whenever
     * the activity requires the calculator. Otherwise the product is added directly without asking
     * for units. A units value that comes back through setUnits applies to the remembered product.
     */
    @Override
    public void setProductUnits(Product p, boolean initialUnits) {
        LogCp.d(LOG_TAG, "Set units for product: " + p.getName());
        selectedProduct = p;
        if (initialUnits || !activity.isAddProductWithoutCalculator()) {
            AggregatorFragment fragment = AggregatorFragment.newInstance(
                    xmlSkin,
                    p,
                    AggregatorFragment.NORMAL_TYPE,
                    AggregatorFragment.SET_UNITS_FUNCTION,
                    p.getInitialAggregatorOrderItems(activity),
                    false);
            fragment.show(getChildFragmentManager(), fragment.getClass().toString());
        } else {
            activity.addProductWithoutCalculator(selectedProduct);
        }
    }


    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);
        // Logs an error instead of applying units when no product was chosen first.
        if (selectedProduct != null) {
            activity.setUnits(selectedProduct, units);
        } else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    @Override
    public void setNumber(float number) {
    }

    @Override
    public void setDiscount(float discount, int startHour) {
    }

    @Override
    public void productSelected(Product selectedProduct) {
    }

    /**
     * The activity always records the change, but the rows are redrawn only when animate is true.
     */
    @Override
    public void updateProductUnits(Product changedProduct, boolean animate) {
        activity.updateProductUnits(changedProduct);
        if (animate) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public boolean hasModule(String moduleName) {
        return activity.hasModule(moduleName);
    }

    /**
     * Ignores productId and returns the product last chosen in showProductInfo or setProductUnits.
     */
    @Override
    public Product getProductReference(int productId) {
        return selectedProduct;
    }

    @Nullable
    @Override
    public ProductPrimary getProductPrimary() {
        return listener.getProductPrimary();
    }

    /**
     * Skin styling here only colors the progress bar of the loading overlay.
     */
    private void setXmlSkinStyles() {
        activity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));
    }

    /**
     * In dialog mode, the list and its container wrap their content, so the dialog shrinks to the
     * rows shown and takes the fragment background drawable.
     */
    private void setDialogStyles(View rootView) {
        rootView.findViewById(R.id.productListLayout).
                setBackground(activity.getResources().getDrawable(R.drawable.product_list_fragment_background));
        rootView.findViewById(R.id.productListLayout).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.findViewById(R.id.productListView).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
