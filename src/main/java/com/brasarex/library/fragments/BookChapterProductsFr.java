/*
 * Lists a chapter's product references in a vertical RecyclerView with dividers, either as the
 * products tab of the chapter content pager or as its own dialog. The listener supplies the
 * initial list and the field visibility and format rules, and update and updateProductUnits
 * refresh the list from outside. Tapping a product opens one of three views depending on the
 * activity's settings and device type. Setting units goes through an AggregatorFragment, whose
 * result comes back in setUnits, is applied to selectedProduct and is pushed to the activity.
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.BookChapterProductsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class BookChapterProductsFr extends DialogFragment implements AggregatorFragment.AggregatorFragmentListener,
        BookChapterProductsAdapter.BookChapterProductsAdapterListener, ProductsInfoDialogFragment.ProductInfoFragmentListener {

    private static final String LOG_TAG = "BookChapterProductsFr";

    private MyActivity myActivity;

    private RecyclerView recyclerView;
    private BookChapterProductsAdapter adapter;

    private BookChapterProductsFrListener listener;

    private XMLSkin xmlSkin;

    /**
     * Written by showProductInfo and setProductUnits and read by setUnits and getProductReference
     * when a child dialog calls back.
     */
    private Product selectedProduct;
    /**
     * Created once in onAttach and then only cleared and refilled in place, never reassigned after
     * that.
     */
    private List<ProductReference> products;

    /**
     * Kept so updateProductUnits can refresh the info dialog while it is visible.
     */
    private ProductsInfoDialogFragment productsInfoDialogFragment;

    public static BookChapterProductsFr newInstance(XMLSkin xmlSkin) {

        BookChapterProductsFr fragment = new BookChapterProductsFr();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same rule as the content fragment: the parent fragment is the listener when there is
        // one, otherwise the activity.
        myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof BookChapterProductsFr.BookChapterProductsFrListener) {
                listener = (BookChapterProductsFr.BookChapterProductsFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BookChapterProductsFr.BookChapterProductsFrListener.class.toString());
            }
        }
        else {
            if (context instanceof BookChapterProductsFr.BookChapterProductsFrListener) {
                listener = (BookChapterProductsFr.BookChapterProductsFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + BookChapterProductsFr.BookChapterProductsFrListener.class.toString());
            }
        }
        products = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // If the host cannot provide the chapter yet, the exception is logged and the list starts
        // empty until a later update fills it.
        try {
            products.addAll(listener.getChapterProducts());
        }
        catch(Exception e) {
            LogCp.w(LOG_TAG, "Controlled exception needed because this fragment is used inside a FragmentStatePagerAdapter and needs to be closed" +
                    "when app is killed by the system");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Dialog setup matching the chapter content fragment: no title, a faint gray background,
        // the popup size, centered, dismissed by an outside touch.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.book_chapter_products, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(rootView);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_chapter_products, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        initRecyclerView();
        return view;
    }

    /**
     * adapter exists only after onCreateView has run this; every later method that notifies it
     * depends on that.
     */
    private void initRecyclerView() {
        LockableScrollLinearLayoutManager lm = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, 1);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new BookChapterProductsAdapter(myActivity, this, xmlSkin, this, products);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Calls made while the fragment is not added are ignored, so the list is not refreshed for
     * them.
     */
    public void update(List<ProductReference> products) {
        if (isAdded()) {
            this.products.clear();
            this.products.addAll(products);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProductInfo(ProductReference productReference) {
        // Three outcomes. If the activity opts into the XML product view and the reference has a
        // nonzero primary id, a ProductPrimary carrying only that id and name opens the product.
        // Otherwise a non-handset shows the info dialog as a child, and a handset opens the
        // product reference screen.
        if (myActivity.getProductsReferenceShowXmlProductView() && productReference.getProductPrimaryId() != 0) {
            LogCp.d(LOG_TAG, "Showing product reference in xml productReference view: " + productReference.getName());

            ProductPrimary productPrimary = new ProductPrimary(productReference.getProductPrimaryId());
            productPrimary.setName(productReference.getName());
            myActivity.goToProduct(productPrimary, getChildFragmentManager(), 0);
        }
        else {
            if (!myActivity.isHandset()) {
                LogCp.d(LOG_TAG, "Showing product info: " + productReference.getName());

                // Stored so that getProductReference returns this product while the info dialog is
                // open.
                selectedProduct = productReference;

                productsInfoDialogFragment = ProductsInfoDialogFragment.newInstance(false, true, xmlSkin, 0);
                productsInfoDialogFragment.show(getChildFragmentManager(), "ProductsInfoDialogFragment");
            }
            else {
                LogCp.d(LOG_TAG, "Showing product view reference: " + productReference.getName());

                myActivity.goToProductReference(productReference, 0);
            }
        }
    }

    @Override
    public void setProductUnits(Product product) {
        LogCp.d(LOG_TAG, "Set units for product: " + product.getName());

        selectedProduct = product;

        // Opens the aggregator in set-units mode, seeded with the product's current order items;
        // the chosen units arrive later in setUnits.
        AggregatorFragment fragment = AggregatorFragment.newInstance(xmlSkin, product, AggregatorFragment.NORMAL_TYPE,
                AggregatorFragment.SET_UNITS_FUNCTION, product.getInitialAggregatorOrderItems(myActivity), false);

        fragment.show(getChildFragmentManager(), fragment.getClass().toString());
    }

    @Override
    public void setDiscount(float discount, int discountType) {

    }

    @Override
    public void setNumber(float number) {

    }

    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " +  units);

        // The activity is updated and the list redrawn only when setOrderItemsWithCheck accepts
        // the units.
        if (selectedProduct != null) {
            if (selectedProduct.setOrderItemsWithCheck(units, myActivity)) {
                updateProductUnits(selectedProduct, true);
            }
        }
        else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    @Override
    public boolean isFieldHidden(String blockId, String fieldId, boolean hidden) {
        return listener.isFieldHidden(blockId, fieldId, hidden);
    }

    @Override
    public String getFieldFormat(String blockId, String formatKey) {
        return listener.getFieldFormat(blockId, formatKey);
    }

    @Override
    public void updateProductUnits(Product product, boolean updateGrid) {
        // The activity is told first; updateGrid then decides whether the whole list is redrawn.
        myActivity.updateProductUnits(product);

        if (updateGrid) adapter.notifyDataSetChanged();
    }

    public interface BookChapterProductsFrListener {
        List<ProductReference> getChapterProducts();
        boolean isFieldHidden(String blockId, String fieldId, boolean defaultStatus);
        String getFieldFormat(String blockId, String formatKey);
    }

    /**
     * Checks every product against every order line and notifies each row that changes. For
     * example, with 3 products and 2 lines where only the second line matches index 1, only row 1
     * is redrawn and updateDialog becomes true. The info dialog is refreshed only if something
     * changed and it is visible, and "Product not found" is logged when nothing matched, including
     * for an empty list.
     */
    public void updateProductUnits(List<OrderLine> orderLines) {
        boolean updateDialog = false;

        for (int i = 0; i < products.size(); i++) {
            ProductReference productReference = products.get(i);
            for (OrderLine orderLine : orderLines) {
                if (productReference.updateProductUnits(orderLine)) {
                    adapter.notifyItemChanged(i);
                    updateDialog = true;
                }
            }
        }

        if (updateDialog && productsInfoDialogFragment != null && productsInfoDialogFragment.isVisible()) {
            productsInfoDialogFragment.notifyItemChanged(orderLines);
        }
        else if (!updateDialog) {
            LogCp.d(LOG_TAG, "Product not found");
        }
    }

    @Override
    public boolean hasModule(String module) {
        return myActivity.hasModule(module);
    }

    /**
     * Ignores groupPosition and always answers with the single selected product.
     */
    @Override
    public Product getProductReference(int groupPosition) {
        return selectedProduct;
    }

    @Override
    public void setPhotoLayout(boolean status) {

    }

    /**
     * Returns a new empty ProductPrimary on each call, not one built from selectedProduct.
     */
    @Override
    public ProductPrimary getProductPrimary() {
        return new ProductPrimary();
    }

    @Override
    public boolean getPhotoLayout() {
        return false;
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }
}
