/*
 * Shows, in a dialog, the related products of the product passed in, as a three-column grid built
 * by ProductsGridFragmentAdapter. The fragment is both the adapter's listener and the product info
 * dialog listener: unit updates and field visibility or format lookups are forwarded to the host
 * listener, which onAttach resolves from the parent fragment or the activity. Opening a related
 * product stores it as activeProduct and asks the host to show its info popup in this fragment's
 * child fragment manager, where the popup callbacks read it back. The remaining callbacks return
 * fixed values or do nothing.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.adapters.ProductsGridFragmentAdapter;

import java.util.ArrayList;

public class ProductInfoRelatedFragment extends DialogFragment implements ProductsGridFragmentAdapter.ProductsGridFragmentAdapterListener, ProductsInfoDialogFragment.ProductInfoFragmentListener {
    private static final String LOG_TAG = "ProductInfoRelatedFrag";
    /**
     * Number of columns of the related products grid.
     */
    private final static int DEFAULT_COLUMNS_NUMBER = 3;

    /**
     * Null until goToProduct stores the product the user opened; getProductPrimary and
     * getProductReference return data from it.
     */
    private ProductPrimary activeProduct;
    private XMLSkin xmlSkin;

    private ProductInfoRelatedFragmentListener listener;
    private MyActivity myActivity;
    /**
     * Must be a ProductPrimary at runtime, since onCreateView casts it to read its related
     * products.
     */
    private Product bundleProduct;

    public interface ProductInfoRelatedFragmentListener {
        void updateProductUnits(Product product, boolean changeStock);
        boolean isFieldHidden(String productCode, String type, boolean defaultValue);
        String getFieldFormat(String productCode, String type);
        void showProductInfoPopup(ProductPrimary product, FragmentManager fragmentManager, int position);
    }

    /**
     * Stored under the "xmlSkin" and "product" keys that onCreate reads back.
     */
    public static ProductInfoRelatedFragment newInstance(XMLSkin xmlSkin, Product bundleProduct) {
        ProductInfoRelatedFragment fragment = new ProductInfoRelatedFragment();
        Bundle args = new Bundle();

        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("product", bundleProduct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductInfoRelatedFragmentListener) {
                listener = (ProductInfoRelatedFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " +
                        ProductInfoRelatedFragmentListener.class.toString());
            }
        } else if (context instanceof ProductInfoRelatedFragmentListener) {
            listener = (ProductInfoRelatedFragmentListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString() + " must implement " +
                    ProductInfoRelatedFragmentListener.class.toString());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();

        // Without arguments only a warning is logged and both fields stay null.
        if (bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            bundleProduct = (Product) bundle.getSerializable("product");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.product_info_related_fragment, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        // Alpha is on a 0 to 255 scale, so 20 leaves the grey about 8 percent opaque.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        // The attributes object is taken from the window and changed in place.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The related products list is passed to the adapter through a raw ArrayList cast, along
        // with this fragment as its listener and the bundle assistant grid type.
        final View view = inflater.inflate(R.layout.product_info_related_fragment, container, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.gridView);
        ProductsGridFragmentAdapter mAdapter;
        // The adapter uses the image, name and info button rows, and the layout manager lays them
        // out in DEFAULT_COLUMNS_NUMBER columns.
        mAdapter = new ProductsGridFragmentAdapter(myActivity, xmlSkin, this, (ArrayList) ((ProductPrimary) bundleProduct).getRelatedProducts(), this, false, ProductsGridFragment.PRODUCTS_GRID_TYPE_BUNDLE_ASSISTANT);
        // The lockable grid manager lays the adapter's items out in DEFAULT_COLUMNS_NUMBER
        // columns.
        mRecyclerView.setLayoutManager(new LockableGridLayoutManager(getContext(), DEFAULT_COLUMNS_NUMBER));
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring only logs; the grid is rebuilt from the arguments every time the view is
        // created.
        if (savedInstanceState != null)
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateProductUnits(Product product, boolean changeStock) {
        listener.updateProductUnits(product, changeStock);
    }

    @Override
    public Product getProductReference(int relatedPosition) {
        return activeProduct.getProductReference();
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public int getHeight() {
        return ((int) getResources().getDimension(R.dimen.product_grouped_type_product_height));
    }

    @Override
    public boolean isFieldHidden(String productCode, String type, boolean defaultValue) {
        return listener.isFieldHidden(productCode, type, defaultValue);
    }

    @Override
    public String getFieldFormat(String productCode, String type) {
        return listener.getFieldFormat(productCode, type);
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public boolean hasInfoEnabled() {
        return false;
    }

    @Override
    public boolean hasModule(String moduleCode) {
        return false;
    }

    @Override
    public boolean isHideActions() {
        return false;
    }

    @Override
    public boolean isHideAttributes() {
        return false;
    }

    @Override
    public boolean isHideName() {
        return false;
    }

    @Override
    public boolean isHidePrice() {
        return false;
    }

    @Override
    public boolean isHideReference() {
        return false;
    }

    @Override
    public void addToCartProduct(ProductPrimary product) {

    }

    @Override
    public void addToFavorites(ProductPrimary product) {

    }

    @Override
    public boolean getPhotoLayout() {
        return false;
    }

    @Override
    public void goToProduct(ProductPrimary product) {
        activeProduct = product;
        listener.showProductInfoPopup(product, getChildFragmentManager(), 0);
    }

    @Override
    public void productSelected(ProductPrimary product) {

    }

    @Override
    public void removeFromFavorites(ProductPrimary product) {

    }

    @Override
    public void sendProduct(ProductPrimary product) {

    }

    @Override
    public void setPhotoLayout(boolean isPhotoLayout) {

    }

    @Override
    public void showProductInfo(ProductPrimary product) {

    }
}
