/*
 * Shows a product's general information: an optional description block and a grid of title and
 * value cells for alias, bar codes, units, prices, stock and series. onAttach resolves the host
 * listener, the parent fragment first and then the activity, which decides hidden fields and
 * supplies the primary product. onCreateView works out the profile colour and then builds the
 * grid, and updateProductInfo clears and rebuilds it, optionally for a new product. Every cell is
 * inflated through configGridItem so the cells share the grid width equally, and the skin text
 * styles are applied after all cells are added.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Price;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.Stock;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

public class ProductInfoGeneralFragment extends Fragment {
	/**
	 * Read from the arguments in onCreate and replaced by updateProductInfo(Product) before each
	 * rebuild.
	 */
	private Product product;

	private GridLayout gridLayout;
	private LinearLayout productInfoDescriptionLayout;

	private TextView productDescText;

	/**
	 * Taken from the attach context and used only by configGridItem; onCreateView's own inflater
	 * parameter shadows it there.
	 */
	private LayoutInflater inflater;
	private ProductInfoGeneralFragmentListener listener;
	private XMLSkin xmlSkin;
    private MyActivity myActivity;

    /**
     * Set in onCreateView before setGridLayout runs, because text values and the selected
     * warehouse highlight are drawn with it.
     */
    private int profileColor;

	/**
	 * getProductPrimary must return a non-null product, since setGridLayout calls hasSerie on it
	 * for every build.
	 */
	public interface ProductInfoGeneralFragmentListener {
		boolean isFieldHidden(String productCode, String type, boolean defaultValue);
		ProductPrimary getProductPrimary();
	}

	public static ProductInfoGeneralFragment newInstance(Product product, XMLSkin xmlSkin) {
		ProductInfoGeneralFragment fragment = new ProductInfoGeneralFragment();
		Bundle args = new Bundle();
		args.putSerializable("product", product);
		args.putSerializable("xmlSkin", xmlSkin);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myActivity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProductInfoGeneralFragmentListener) {
                listener = (ProductInfoGeneralFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " +
                        ProductInfoGeneralFragmentListener.class.toString());
            }
        } else if (context instanceof ProductInfoGeneralFragmentListener) {
            listener = (ProductInfoGeneralFragmentListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString() + " must implement " +
                    ProductInfoGeneralFragmentListener.class.toString());
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			product = (Product) getArguments().getSerializable("product");
			xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        }
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.product_info_general_fragment, null);

		productDescText = rootView.findViewById(R.id.productInfoDescriptionText);
		productInfoDescriptionLayout = rootView.findViewById(R.id.productInfoDescriptionLayout);
		gridLayout = rootView.findViewById(R.id.productInfoGridLayout);

		// An empty skin colour falls back to the product_main_color resource; otherwise the skin's
		// colour string is parsed by AppUtils.
		if (xmlSkin.getModuleProfileColor().isEmpty()) {
				profileColor = myActivity.getResources().getColor(R.color.product_main_color);
		} else {
			profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
		}

		// Relies on the product restored in onCreate, so the fragment must come from newInstance
		// with a product.
		setGridLayout(product, rootView);
		return rootView;
	}

	/**
	 * Creates dynamic layout asigning attributes by product field
	 *
	 * @param product to get fields
	 * @param rootView on setXMLSkinStyle
	 */
	private void setGridLayout(Product product, View rootView) {
		// The description is shown in its own block, not as a grid cell, and the block is hidden
		// when the text is empty.
		if (!product.getDescription().isEmpty()) {
			productInfoDescriptionLayout.setVisibility(View.VISIBLE);
			productDescText.setText(product.getDescription());
		} else
			productInfoDescriptionLayout.setVisibility(View.GONE);

		if (!product.getAlias().isEmpty())
			gridLayout.addView(setGridItemText(getString(R.string.alias), product.getAlias()));

		if (!product.getEan().isEmpty())
			gridLayout.addView(setGridItemText(getString(R.string.bar_code), product.getEan()));

		if (!product.getEan2().isEmpty())
		    gridLayout.addView(setGridItemText(getString(R.string.bar_code_2), product.getEan2()));

		// Units and minimum units appear only with the ORDERS module. Units show only above 1, so
		// a quantity of 1 adds no cell; the minimum shows when non-zero and the listener, asked
		// with a default of false, does not hide it.
		if (myActivity.hasModule("ORDERS")) {

			if (product.getQuantity() > 1)
				gridLayout.addView(setGridItemText(getString(R.string.units), AppUtils.toStringNumber(myActivity, product.getQuantity())));

			if (product.getMinQuantity() != 0 &&
					!listener.isFieldHidden(myActivity.getResources().getString(R.string.product_min_quantity_code), "hiddenView", false)) {
				gridLayout.addView(setGridItemText(getString(R.string.minimum_units), AppUtils.toStringNumber(myActivity, product.getMinQuantity())));
			}
		}

		// With the units price view only the per-unit cell is added: a formatted units price of
		// "2,50", right symbol " €" and units name "kg" give "2,50 €/kg". The view-all mode adds
		// both the plain price and that cell.
		if (!product.getPrice().isEmpty()) {
			if (myActivity.isUnitsPriceView()) {
				gridLayout.addView(setGridItemText(getString(R.string.units_price), product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName()));
			} else if (myActivity.isUnitsPriceViewAll()) {
				gridLayout.addView(setGridItemText(getString(R.string.price), product.getSymbolLeft() + product.getPrice() + product.getSymbolRight()));
				gridLayout.addView(setGridItemText(getString(R.string.units_price), product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName()));
			} else {
				gridLayout.addView(setGridItemText(getString(R.string.price), product.getSymbolLeft() + product.getPrice() + product.getSymbolRight()));
			}
		}

		// One extra cell per additional price, titled with the price's own name and using the
		// product's currency symbols.
		if (!product.getAdditionalPrices().isEmpty()) {
			for (Price price : product.getAdditionalPrices()) {
				View view = setGridItemText(price.getNamePrice(), product.getSymbolLeft() + price.getValue() + product.getSymbolRight());
				gridLayout.addView(view);
			}
		}

		// Stock is shown as numbers, or as coloured images when the stock display is hidden; with
		// multi or user warehouses there is one cell per warehouse stock, otherwise a single
		// total.
		if (product.isStockVisible(myActivity)) {
			if (!myActivity.isStockDisplayHidden()) {
                if (Warehouse.Companion.hasModuleMultiOrUserWarehouses(myActivity)) {
					for (Stock warehouseStock: product.getStocks()) {

					    LinearLayout warehouseLayout;
						String stockValue = AppUtils.toStringNumber(myActivity, warehouseStock.getQuantity());
						warehouseLayout = setGridItemText(getString(R.string.warehouse) + " " + warehouseStock.getName(), stockValue);
						// The selected warehouse is tinted with the profile colour at an alpha
						// factor of 0.15.
						if (warehouseStock.getSelected()) {
						    warehouseLayout.setBackgroundColor(AppUtils.getColorWithAlphaFactor(profileColor, 0.15f));
                        }
						gridLayout.addView(warehouseLayout);
					}
                } else {
					String stockValue = AppUtils.toStringNumber(myActivity, product.getStockQuantity(myActivity));
                    gridLayout.addView(setGridItemText(getString(R.string.stock), stockValue));
                }
            } else {
                if (Warehouse.Companion.hasModuleMultiOrUserWarehouses(myActivity)) {
                	for (Stock warehouseStock: product.getStocks()) {
						View warehouseImageView = setGridItemImage(getString(R.string.warehouse) + " " + warehouseStock.getName(), product.getStockColor(myActivity, warehouseStock.getQuantity()));
						gridLayout.addView(warehouseImageView);
                	}
				} else {
					gridLayout.addView(setGridItemImage(getString(R.string.stock), product.getStockColor(myActivity)));
                }
            }
        }

		if (listener.getProductPrimary().hasSerie())
			gridLayout.addView(setGridItemText(getString(R.string.serie), listener.getProductPrimary().getSerie().getSerieName()));

		// Runs last so the skin text styles also reach the cells added above; a null root view is
		// skipped.
		setXMLSkinStyle(rootView);
	}

	/**
	 * Configure a grid item showing a text value
	 *
	 * @param title of value
	 * @param value grid value of product
	 */
	private LinearLayout setGridItemText(String title, String value) {
		// The item layout holds both a value text and an image, and only one of them is left
		// visible.
		LinearLayout linearLayout = configGridItem(title);

		linearLayout.findViewById(R.id.productInfoGridItemValue).setVisibility(View.VISIBLE);
		linearLayout.findViewById(R.id.productInfoGridItemImage).setVisibility(View.GONE);
		((TextView) linearLayout.findViewById(R.id.productInfoGridItemValue)).setText(value);
		((TextView) linearLayout.findViewById(R.id.productInfoGridItemValue)).setTextColor(profileColor);
		return linearLayout;
	}

	/**
	 * Configure a grid item showing an image value (stock)
	 *
	 * @param title of value
	 * @param drawable drawable image of value
	 */
	private View setGridItemImage(String title, Drawable drawable) {
		LinearLayout linearLayout = configGridItem(title);

		linearLayout.findViewById(R.id.productInfoGridItemValue).setVisibility(View.GONE);
		linearLayout.findViewById(R.id.productInfoGridItemImage).setVisibility(View.VISIBLE);
		((ImageView) linearLayout.findViewById(R.id.productInfoGridItemImage)).setImageDrawable(drawable);
		return linearLayout;
	}

	/**
	 * Inflating against gridLayout without attaching gives GridLayout params, which the cast
	 * needs. A width of 0 with weight 1 in an undefined column makes the cells of a row share its
	 * width equally; the top margin is 0 and the other margins come from dimension resources.
	 */
	private LinearLayout configGridItem(String title) {
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.product_info_fragment_grid_item, gridLayout, false);
		GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) linearLayout.getLayoutParams();
		layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.product_info_grid_item_margin_left), 0, getResources().getDimensionPixelSize(R.dimen.product_info_grid_item_margin_right), getResources().getDimensionPixelSize(R.dimen.product_info_grid_item_margin_bottom));
		layoutParams.width = 0;
		layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

		TextView titleGridItem = linearLayout.findViewById(R.id.productInfoGridItemTitle);
		titleGridItem.setText(title);

		return linearLayout;
	}

	/**
	 * Default procedure to update information field by changes on product model
	 */
	public void updateProductInfo() {
		// Only the grid is cleared, because setGridLayout sets the description again. gridLayout
		// is assigned in onCreateView, so this must run after the view exists.
		this.gridLayout.removeAllViews();
		setGridLayout(product, getView());
	}

	/**
	 * Will update fields with the given product.
	 *
	 * @param productForUpdate Product for load new values.
	 */
	public void updateProductInfo(Product productForUpdate) {
		this.product = productForUpdate;
		updateProductInfo();
	}

	/**
	 * Applies the skin text styles to the root view.
	 */
	private void setXMLSkinStyle(View rootView) {
		if (rootView != null) {
			myActivity.setTextViewStyles((ViewGroup) rootView, 0);
		}
	}
}
