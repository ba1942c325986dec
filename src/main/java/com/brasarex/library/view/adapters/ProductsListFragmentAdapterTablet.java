/*
 * Binds a list of products into RecyclerView rows for tablet layouts, using one row layout for the
 * whole list, chosen by the view type given to the constructor: a full product row, a
 * prices-catalog row, or an orders-by-product row. onBindViewHolder fills each row from a Product
 * and wires its controls, handing product info, unit entry, selection and unit updates to the
 * listener held by the base adapter. Plus and minus taps change the product's order items and show
 * the new count at once. A per-holder Handler then posts a runnable after addUnitsDelay that marks
 * the product as adding, asks the listener to update units and rebinds the row; while that flag is
 * set the buttons stay disabled. Other paths add order-line rows for the multiline module, set the
 * order/reserve choice, handle single-product selection in selector modes and show a stock popup
 * with lots, while each holder applies the XML skin once in its constructor.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.ProductSheetReferencesFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Lot;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class ProductsListFragmentAdapterTablet extends ProductsListFragmentAdapter {

	/**
	 * Row layout for every position; getItemViewType returns it unchanged, so one adapter instance
	 * never mixes layouts. 1 is the prices catalog, 3 and 4 the orders-by-product row, and any
	 * other value (5 included) the full product row.
	 */
	private final int viewType;
	/**
	 * True when the activity has the ORDERS_MULTILINE module; full rows then replace plus, minus
	 * and the count with a multiline button and a list of order-line rows.
	 */
	private final boolean isMultiline;
	/**
	 * 0 keeps name and photo navigation; any other value shows the selector and turns row clicks
	 * into single selection, with 1 hiding the units controls and 2 showing them only for the
	 * selected product.
	 */
	private int selectorMode;
	/**
	 * Milliseconds the units handler waits after the last plus or minus tap before sending the
	 * change to the listener.
	 */
	private int addUnitsDelay;

	private static final String LOG_TAG = "ProductsListFragmentAdapterTablet";

	public ProductsListFragmentAdapterTablet(MyActivity myActivity, XMLSkin xmlSkin, Fragment fragment, List<? extends BrasaRexObject> products_, ProductsListFragmentAdapterListener productsListFragmentAdapterListener, int viewType, boolean hiddenMainReference, boolean isGrouped, boolean openOrder, int selectorMode) {
		super(myActivity, xmlSkin, fragment, products_, productsListFragmentAdapterListener, hiddenMainReference, isGrouped, openOrder);
		this.viewType = viewType;
		this.selectorMode = selectorMode;
		this.isMultiline = this.myActivity.hasModule("ORDERS_MULTILINE");
		// Read once here, so the delay in effect is the one set when this adapter was built.
		this.addUnitsDelay = OrdersActivity.getAddUnitsDelay(myActivity);
	}

	@Override
	public int getItemViewType(int position) {
		// Same value for every position, so RecyclerView only ever recycles holders of one kind in
		// this adapter.
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		RecyclerView.ViewHolder viewHolder;

		View contentView;
		// default is written first but Java still matches 1, 3 and 4 before falling back, so every
		// other value builds the full ViewHolder.
		switch (i) {
			default:
				contentView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.product_list_fragment_row, viewGroup, false);
				viewHolder = new ViewHolder(contentView);
				break;
			case 1:
				contentView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.product_list_prices_fragment_row, viewGroup, false);
				viewHolder = new PricesViewHolder(contentView);
				break;
			case 3:
			case 4:
				contentView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.orders_by_product_row, viewGroup, false);
				viewHolder = new OrdersByProductHolder(contentView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder_, int position) {
		// Unchecked cast: every element must be a Product, and branches below cast further to
		// ProductReference or ProductPrimary, so the list's element type has to match the chosen
		// view type or a ClassCastException is thrown.
		final Product product = (Product) products.get(position);

		// Striped bg
		if (position % 2 == 0)
			viewHolder_.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
		else
			viewHolder_.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));

		// Same value as the viewType field, because getItemViewType always returns it.
		final int viewType = viewHolder_.getItemViewType();
		switch (viewType) {
			default:
				final ViewHolder holder = (ViewHolder) viewHolder_;
				// Image loads follow the fragment's lifecycle; a failed load shows the empty-photo
				// drawable.
				GlideApp.with(fragment)
						.load(myActivity.getPhotoMedium(product.getPhoto()))
						.error(R.drawable.ic_empty_photo)
						.into(holder.productImageView);
				// Name
				holder.name.setText(product.getName());
				// Reference
				if (!product.getReference().isEmpty() && !hiddenMainReference) {
					// Both branches set visibility so a recycled row never keeps the previous
					// product's reference state.
					holder.reference.setVisibility(View.VISIBLE);
					holder.reference.setText(product.getReference());
				} else holder.reference.setVisibility(View.GONE);
				// Grouped quantity
				if (isGrouped) {
					holder.groupedQuantity.setVisibility(View.VISIBLE);
					// Grouped lists must hold ProductReference items for this cast.
					String groupedQuantityValue = myActivity.getString(R.string.grouped_quantity_tag) + " " + AppUtils.toStringNumber(myActivity, ((ProductReference) product).getGroupedQuantity());
					holder.groupedQuantity.setText(groupedQuantityValue);
				} else {
					holder.groupedQuantity.setVisibility(View.GONE);
				}
				// Price
				if (!product.getPrice().isEmpty()) {
					holder.price.setVisibility(View.VISIBLE);
					holder.price.setText(product.getSymbolLeft() + product.getPrice() + product.getSymbolRight());
				} else holder.price.setVisibility(View.GONE);
				// Points
				if (viewType == 5) {
					// View type 5 replaces any price text with the product's points followed by
					// the pts string, and forces the field visible even when the price is empty.
					holder.price.setVisibility(View.VISIBLE);
					holder.price.setText(AppUtils.toStringNumber(myActivity, ((ProductReference) product).getPoints()) + myActivity.getString(R.string.pts));
				}
				// Badges are toggled here except in the product-sheet references fragment, where
				// the holder constructor has already hidden their layouts.
				if (!(fragment instanceof ProductSheetReferencesFragment)) {
					// New - Highlight - Offer
					// New
					if (product.isNewProduct())
						holder.itemView.findViewById(R.id.productListBookmarkLayout).setVisibility(View.VISIBLE);
					else
						holder.itemView.findViewById(R.id.productListBookmarkLayout).setVisibility(View.GONE);
					// Highlight
					if (product.isHighlight())
						holder.itemView.findViewById(R.id.productListHighlightLayout).setVisibility(View.VISIBLE);
					else
						holder.itemView.findViewById(R.id.productListHighlightLayout).setVisibility(View.GONE);
					// Offer/Discount
					if (product.isOffer())
						holder.itemView.findViewById(R.id.productListDiscImageLayout).setVisibility(View.VISIBLE);
					else
						holder.itemView.findViewById(R.id.productListDiscImageLayout).setVisibility(View.GONE);
					if (product.isFormerlyBought()) {
						holder.formerlyBought.setVisibility(View.VISIBLE);
					} else {
						holder.formerlyBought.setVisibility(View.GONE);
					}
				}
				// Units
				if (productsListFragmentAdapterListener.hasModule("ORDERS") && (!product.getPrice().isEmpty() || viewType == 5)) {
					// Units controls appear only with the ORDERS module and either a price or view
					// type 5; otherwise the layout is INVISIBLE, so it still takes its space in
					// the row.
					holder.unitsLayout.setVisibility(View.VISIBLE);
					// Exact comparison with zero: any nonzero discount, even 0.01, is shown as its
					// raw String.valueOf text.
					if (product.getDiscount() != 0.) {
						holder.discountText.setVisibility(View.VISIBLE);
						holder.discountText.setText(
								String.valueOf(product.getDiscount()));
					} else {
						holder.discountText.setVisibility(View.GONE);
					}
					// isUnitsPriceView replaces the main price with the per-unit price, e.g. left
					// symbol, formatted units price, right symbol, then "/kg" when the units name
					// is kg; isUnitsPriceViewAll keeps the main price and shows that text in the
					// separate units field.
					if (myActivity.isUnitsPriceView()) {
						holder.price.setText(product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName());
						holder.unitsText.setVisibility(View.GONE);
					} else if (myActivity.isUnitsPriceViewAll()) {
						holder.unitsText.setVisibility(View.VISIBLE);
						holder.unitsText.setText(product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, product.getUnitsPrice()) + product.getSymbolRight() + "/" + product.getUnitsName());
					} else {
						holder.unitsText.setVisibility(View.GONE);
					}
					// Multiline
					if (isMultiline) {
						// hide + - Units layout
						holder.more.setVisibility(View.GONE);
						holder.less.setVisibility(View.GONE);
						holder.units.setVisibility(View.GONE);

						// Show multiline button
						holder.multiline.setVisibility(View.VISIBLE);

						// Clean linesLayout
						((ViewGroup) holder.itemView.findViewById(R.id.productListLinesLayout)).removeAllViews();

						// product order lines
						holder.multiline.setOnClickListener(v -> productsListFragmentAdapterListener.setProductUnits(product, false));
						// The lines layout is emptied just above before refilling, because a
						// recycled holder still holds the rows added for its previous product;
						// without that, rows would pile up on each bind.
						holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.VISIBLE);
						if (!product.getOrderLines().isEmpty()) {
							// Rows are only added when the product has order lines; with none, the
							// emptied layout stays visible but has no children.
							setOrderLines(holder, product, position);
						}
					} else {
						holder.multiline.setVisibility(View.GONE);
						holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.GONE);
					}
				} else {
					// No ORDERS module, or no price outside type 5, hides the units layout and any
					// order-line rows.
					holder.unitsLayout.setVisibility(View.INVISIBLE);
					holder.itemView.findViewById(R.id.productListLinesLayout).setVisibility(View.GONE);
				}

				setStock(product, holder);

				// Info
				if (showActionButtons && productsListFragmentAdapterListener.hasInfoEnabled())
					holder.info.setOnClickListener(v -> productsListFragmentAdapterListener.showProductInfo((ProductReference) product));
				else holder.info.setVisibility(View.GONE);
				// Units
				holder.units.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
				// Tapping the count opens direct unit entry through the listener with the flag
				// true, while the multiline button passes false.
				holder.units.setOnClickListener(v -> productsListFragmentAdapterListener.setProductUnits(product, true));
				// Read on each bind, so a change in the orders-disabled state shows up on the next
				// rebind.
				boolean ordersDisabled = myActivity.ordersDisabled();

				// Debounced commit posted by the plus/minus handlers, running once after the last
				// tap. The adding check stops a second update while one is pending; setting the
				// flag before calling the listener and rebinding makes the rebind show the loading
				// state with disabled buttons. The position is the one captured in this bind.
				holder.unitsRunnable = () -> {
					if (!product.isAdding()) {
						LogCp.d(LOG_TAG, "runnable! product units: " + product.getOrderItems());
						product.setAdding(true);
						productsListFragmentAdapterListener.updateProductUnits(product, false);
						this.notifyItemChanged(position);
					}
				};
				// While adding, the spinner replaces the count only when the activity enables the
				// loading display; the buttons are disabled either way, so no tap can change items
				// before the pending update resolves.
				if (product.isAdding()) {
					if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
						holder.loadingUnits.setVisibility(View.VISIBLE);
						holder.units.setVisibility(View.INVISIBLE);
					}
					holder.less.setEnabled(false);
					holder.more.setEnabled(false);
				} else {
					if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
						holder.loadingUnits.setVisibility(View.GONE);
						holder.units.setVisibility(View.VISIBLE);
					}
					holder.less.setEnabled(true);
					holder.more.setEnabled(true);
				}
				// The lambdas read holder.unitsRunnable at click time, so they pass the runnable
				// from the latest bind, which removeCallbacks then cancels before re-posting.
				holder.less.setOnClickListener(v -> clickOnLessButton(product, position, holder.units, holder.unitsHandler, holder.unitsRunnable));
				holder.more.setOnClickListener(v -> clickOnMoreButton(product, position, holder.units, holder.unitsHandler, holder.unitsRunnable));
				// These three lines set the final state after the multiline block above: plus and
				// minus show only for an ungrouped open order with orders enabled and multiline
				// off, and the multiline button needs the same conditions with multiline on.
				holder.more.setVisibility((!isGrouped && orderIsOpen && !ordersDisabled && !isMultiline) ? View.VISIBLE : View.GONE);
				holder.less.setVisibility((!isGrouped && orderIsOpen && !ordersDisabled && !isMultiline) ? View.VISIBLE : View.GONE);
				holder.multiline.setVisibility((!isGrouped && orderIsOpen && !ordersDisabled && isMultiline) ? View.VISIBLE : View.GONE);
				// Grouped lists show the count read-only; otherwise a hidden count is INVISIBLE
				// rather than GONE, so it keeps its space.
				if (isGrouped) {
					holder.units.setVisibility(product.isAdding() ? View.INVISIBLE : View.VISIBLE);
					holder.units.setEnabled(false);
				} else {
					holder.units.setVisibility(orderIsOpen && !ordersDisabled && !isMultiline && !product.isAdding() ? View.VISIBLE : View.INVISIBLE);
				}
				// Reservation may hide the units layout again and stores the order/reserve type on
				// the product, so it runs after the general units visibility above.
				if (myActivity.hasModule("RESERVATION")) {
					reserveOrdersLayout(holder, product, ordersDisabled);
				}
				// selectorMode
				selectorModeLayout(holder, product, position);
				break;
			// PRICES CATALOG
			case 1:
				final PricesViewHolder pricesViewHolder = (PricesViewHolder) viewHolder_;
				GlideApp.with(fragment)
						.load(myActivity.getPhotoMedium(product.getPhoto()))
						.error(R.drawable.ic_empty_photo)
						.into(pricesViewHolder.productImageView);
				// Info
				pricesViewHolder.itemView.setOnClickListener(v -> productsListFragmentAdapterListener.showProductInfo(product));
				// Name
				pricesViewHolder.name.setText(product.getName());
				// Reference
				if (!product.getReference().isEmpty()  && !hiddenMainReference) {
					pricesViewHolder.reference.setVisibility(View.VISIBLE);
					pricesViewHolder.reference.setText(product.getReference());
				} else {
					pricesViewHolder.reference.setVisibility(View.GONE);
				}

				// Prices
				pricesViewHolder.basePrice.setText(product.getSymbolCatalogLeft()
						+ ((ProductReference) product).getOriginalPrice()
						+ product.getSymbolCatalogRight());

				// Units
				pricesViewHolder.units.setText(AppUtils.toStringNumber(myActivity, product.getOrderItems()));
				pricesViewHolder.units.setOnClickListener(v -> productsListFragmentAdapterListener.setProductUnits(product, true));

				// Units Runnables
				pricesViewHolder.unitsRunnable = () -> {
					// Same guard as the full row: while the adding flag is set, a second update is
					// not sent.
					if (!product.isAdding()) {
						LogCp.d(LOG_TAG, "runnable! product units: " + product.getOrderItems());
						product.setAdding(true);
						productsListFragmentAdapterListener.updateProductUnits(product, false);
						this.notifyItemChanged(position);
					}
				};
				// Unlike the full row, the count stays visible while adding; only the spinner is
				// toggled.
				if (product.isAdding()) {
					if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
						pricesViewHolder.loadingUnits.setVisibility(View.VISIBLE);
					}
					pricesViewHolder.less.setEnabled(false);
					pricesViewHolder.more.setEnabled(false);
				} else {
					if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
						pricesViewHolder.loadingUnits.setVisibility(View.GONE);
					}
					pricesViewHolder.less.setEnabled(true);
					pricesViewHolder.more.setEnabled(true);
				}
				pricesViewHolder.less.setOnClickListener(v -> clickOnLessButton(product, position, pricesViewHolder.units, pricesViewHolder.unitsHandler, pricesViewHolder.unitsRunnable));
				pricesViewHolder.more.setOnClickListener(v -> clickOnMoreButton(product, position, pricesViewHolder.units, pricesViewHolder.unitsHandler, pricesViewHolder.unitsRunnable));

				// A product without a client price shows "-" for both price and discount;
				// otherwise the discount is the formatted number followed by a percent sign.
				if (!product.getPrice().isEmpty()) {
					pricesViewHolder.clientPrice.setText(product.getSymbolLeft() + product.getPrice() + product.getSymbolRight());
					pricesViewHolder.discountText.setText(AppUtils.toStringNumber(myActivity, product.getDiscount()) + "%");
				} else {
					pricesViewHolder.clientPrice.setText("-");
					pricesViewHolder.discountText.setText("-");
				}
				boolean pricesOrdersDisabled = myActivity.ordersDisabled();

				// GONE for grouped lists, closed orders, disabled orders or a missing client
				// price.
				pricesViewHolder.unitsLayout.setVisibility(!isGrouped && orderIsOpen && !pricesOrdersDisabled && !product.getPrice().isEmpty() ? View.VISIBLE : View.GONE);
				// Multiline
				if(isMultiline) {
					// hide + - Units layout
					pricesViewHolder.more.setVisibility(View.GONE);
					pricesViewHolder.less.setVisibility(View.GONE);
					pricesViewHolder.units.setVisibility(View.GONE);
					// Show multiline button
					pricesViewHolder.multiline.setVisibility(View.VISIBLE);
					// Here the multiline button opens product info, whereas in the full row it
					// opens unit entry.
					pricesViewHolder.multiline.setOnClickListener(v -> productsListFragmentAdapterListener.showProductInfo((ProductReference) product));
				} else {
					// Show regular + - Units layout
					pricesViewHolder.more.setVisibility(View.VISIBLE);
					pricesViewHolder.less.setVisibility(View.VISIBLE);
					pricesViewHolder.units.setVisibility(View.VISIBLE);
					// Hide multiline button
					pricesViewHolder.multiline.setVisibility(View.GONE);
				}
				break;
			// Case 4 shows aggregated totals from ProductPrimary, so the list must hold that type.
			case 4:
				final OrdersByProductHolder ordersByProductHolder = (OrdersByProductHolder) viewHolder_;
				GlideApp.with(fragment)
						.load(myActivity.getPhotoMedium(product.getPhoto()))
						.error(R.drawable.ic_empty_photo)
						.into(ordersByProductHolder.productImageView);
				ordersByProductHolder.name.setText(product.getName());
				// Reference
				if (!product.getReference().isEmpty() && !hiddenMainReference) {
					ordersByProductHolder.reference.setVisibility(View.VISIBLE);
					ordersByProductHolder.reference.setText(product.getReference());
				} else {
					ordersByProductHolder.reference.setVisibility(View.GONE);
				}
				ordersByProductHolder.items.setText(AppUtils.toStringNumber(myActivity, ((ProductPrimary) product).getTotalItems()));
				ordersByProductHolder.price.setText(product.getSymbolLeft() + ((ProductPrimary) product).getTotalPrice() + product.getSymbolRight());
				break;
			// Case 3 shows history items and history price from ProductReference, and opens
			// product info from both the name and the photo.
			case 3:
				final OrdersByProductHolder cartProductsHolder = (OrdersByProductHolder) viewHolder_;
				GlideApp.with(fragment)
						.load(myActivity.getPhotoMedium(product.getPhoto()))
						.error(R.drawable.ic_empty_photo)
						.into(cartProductsHolder.productImageView);
				cartProductsHolder.name.setText(product.getName());
				cartProductsHolder.name.setOnClickListener(view -> {
					LogCp.d(LOG_TAG, "Click on name");
					productsListFragmentAdapterListener.showProductInfo((ProductReference) product);
				});
				// Reference
				if (!product.getReference().isEmpty() && !hiddenMainReference) {
					cartProductsHolder.reference.setVisibility(View.VISIBLE);
					cartProductsHolder.reference.setText(product.getReference());
				} else {
					cartProductsHolder.reference.setVisibility(View.GONE);
				}
				cartProductsHolder.items.setText(AppUtils.toStringNumber(myActivity, ((ProductReference) product).getHistoryItems()));
				cartProductsHolder.productImageView.setOnClickListener(view -> {
					LogCp.d(LOG_TAG, "Click on photo");
					productsListFragmentAdapterListener.showProductInfo((ProductReference) product);
				});
				cartProductsHolder.price.setText(product.getSymbolLeft()
						+ AppUtils.toStringPrice(myActivity, ((ProductReference) product).getHistoryPrice())
						+ product.getSymbolRight());
				break;
		}
	}

	/**
	 * Appends one row per order line to the product's lines layout, so the caller must empty it
	 * first. Each row has its own debounce runnable but shares the holder's handler, and every
	 * runnable rebinds the whole product position rather than a single line.
	 */
	private void setOrderLines(ViewHolder viewHolder, final Product product, final int position) {

		ViewGroup linesLayout = viewHolder.itemView.findViewById(R.id.productListLinesLayout);

		int count = 0;
		for (final OrderLine orderLine : product.getOrderLines()) {

			// Inflated with a null parent, so the root attributes of the row layout are not turned
			// into layout params by the inflater.
			LinearLayout rowView = (LinearLayout) ((LayoutInflater) myActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_list_reference_row, null);

			final View more = rowView.findViewById(R.id.productListReferenceMore);
			final View less = rowView.findViewById(R.id.productListReferenceLess);
			final TextView refPrice = rowView.findViewById(R.id.productListReferencePrice);
			final TextView refUnits = rowView.findViewById(R.id.productListReferenceUnits);
			ViewGroup refLoadingUnits = rowView.findViewById(R.id.loadingReferenceUnitsLayout);

			// Same adding-flag guard as the row runnable, applied to the order line, which is what
			// the listener receives.
			Runnable unitsRunnable = () -> {
				if (!orderLine.isAdding()) {
					orderLine.setAdding(true);
					productsListFragmentAdapterListener.updateProductUnits(orderLine, false);
					this.notifyItemChanged(position);
				}
			};
			if (orderLine.isAdding()) {
				if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
					refLoadingUnits.setVisibility(View.VISIBLE);
					refUnits.setVisibility(View.INVISIBLE);
				}
				more.setEnabled(false);
				less.setEnabled(false);
			} else {
				if (OrdersActivity.showAddUnitsLoadingDiscountCalculator(myActivity)) {
					refLoadingUnits.setVisibility(View.GONE);
					refUnits.setVisibility(View.INVISIBLE);
				}
				more.setEnabled(true);
				less.setEnabled(true);
			}

			// All lines share viewHolder.unitsHandler, but removeCallbacks only cancels this
			// line's runnable, so taps on two different lines schedule two separate updates.
			more.setOnClickListener(v -> clickOnMoreButton(orderLine, position, refUnits, viewHolder.unitsHandler, unitsRunnable));

			less.setOnClickListener(v -> clickOnLessButton(orderLine, position, refUnits, viewHolder.unitsHandler, unitsRunnable));

			refUnits.setText(AppUtils.toStringNumber(myActivity, orderLine.getOrderItems()));
			refUnits.setOnClickListener(v -> productsListFragmentAdapterListener.setProductUnits(orderLine, true));

			refPrice.setText(product.getSymbolLeft() + AppUtils.toStringPrice(myActivity, orderLine.getUnitPrice()) + product.getSymbolRight());
			boolean ordersDisabled = myActivity.ordersDisabled();
			// Unlike the product row, the line buttons ignore isMultiline, since these rows only
			// exist in multiline mode.
			more.setVisibility(!isGrouped && orderIsOpen && !ordersDisabled ? View.VISIBLE : View.GONE);
			less.setVisibility(!isGrouped && orderIsOpen && !ordersDisabled ? View.VISIBLE : View.GONE);
			if (isGrouped) {
				refUnits.setVisibility(orderLine.isAdding() ? View.INVISIBLE : View.VISIBLE);
				refUnits.setEnabled(false);
			} else {
				refUnits.setVisibility((orderIsOpen && !ordersDisabled && !orderLine.isAdding()) ? View.VISIBLE : View.INVISIBLE);
			}

			// Hide separator in last element
			rowView.findViewById(R.id.listSeparator).setVisibility((++count == product.getOrderLines().size()) ? View.GONE : View.VISIBLE);

			// Styling runs on every bind here, unlike holder styling, because these rows are
			// inflated anew each time.
			setStyleFromXmlSkinOrderLine(rowView, refLoadingUnits);

			linesLayout.addView(rowView);
		}
	}

	/**
	 * Mode 0 hides the selector icon and restores name and photo navigation. Other modes show the
	 * selector, copy product.isSelected() onto the row's selected state and send row clicks to
	 * selectorClickEvent; values other than 1 and 2 get only these shared changes.
	 */
	private void selectorModeLayout(ViewHolder viewHolder, final Product product, int position) {
		if(selectorMode == 0) {
			viewHolder.selectorImageView.setVisibility(View.GONE);
			// Show navigation to Product Info
			viewHolder.name.setOnClickListener(view -> {
				LogCp.d(LOG_TAG, "Click on name");
				productsListFragmentAdapterListener.showProductInfo(product);
			});

			viewHolder.productImageView.setOnClickListener(view -> {
				LogCp.d(LOG_TAG, "Click on photo");
				productsListFragmentAdapterListener.showProductInfo(product);
			});
		} else {
			viewHolder.selectorImageView.setVisibility(View.VISIBLE);
			viewHolder.itemView.setSelected(product.isSelected());

			// Units Layout per selector mode
			if(selectorMode == 1) {
				viewHolder.unitsLayout.setVisibility(View.INVISIBLE);
			} else if(selectorMode == 2){
				// Mode 2 lets only the selected product change quantity with plus and minus, keeps
				// the count disabled so it cannot be tapped, and hides the multiline button.
				viewHolder.unitsLayout.setVisibility(product.isSelected()
						? View.VISIBLE : View.INVISIBLE);

				viewHolder.more.setEnabled(true);
				viewHolder.more.setVisibility(View.VISIBLE);
				viewHolder.less.setEnabled(true);
				viewHolder.less.setVisibility(View.VISIBLE);
				viewHolder.units.setVisibility(View.VISIBLE);
				viewHolder.units.setEnabled(false);

				viewHolder.multiline.setVisibility(View.GONE);
			}

			// Toggle selection on row click
			viewHolder.itemView.setOnClickListener(view -> selectorClickEvent(view, product, position));
		}
	}

	/**
	 * Only ever hides the layout, never shows it, so it depends on the bind having set the base
	 * visibility first. A non-reservable product is hidden in a reserve order, and a reservable
	 * but not sellable one in any other order. The active order must be non-null.
	 */
	private void unitsLayoutReserveVisibility(Product product, View unitsLayout) {
		// Units
		if (!product.isReservable() && myActivity.getActiveOrder().isTypeReserve()) {
			// If product is not reservable and current order has type Reserve - hide units layout.
			unitsLayout.setVisibility(View.INVISIBLE);
		} else if (product.isReservable() && !product.isSellable() && !myActivity.getActiveOrder().isTypeReserve()) {
			// If product is only reservable and current order has type Order - hide units layout.
			unitsLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void reserveOrdersLayout(ViewHolder viewHolder, Product product, boolean ordersDisabled) {

		// getActiveOrder is null-checked here because unitsLayoutReserveVisibility dereferences
		// it.
		if (productsListFragmentAdapterListener.hasModule("ORDERS")
				&& !product.getPrice().isEmpty()
				&& myActivity.getActiveOrder() != null) {
			unitsLayoutReserveVisibility(product, viewHolder.unitsLayout);
		}

		// View type 5 and the references fragment hide these layouts in the holder constructor, so
		// they are not toggled here.
		if (!(fragment instanceof ProductSheetReferencesFragment) && viewType != 5) {
			// The reserves layout needs the product to be reservable; the order choice below needs
			// it sellable and reservable, so a product that is only sellable shows no choice.
			viewHolder.itemView.findViewById(R.id.productListReservesLayout).setVisibility((!isGrouped && orderIsOpen
					&& !ordersDisabled
					&& (product.isSellable() && product.isReservable()
					|| product.isReservable()
			))
					? View.VISIBLE : View.INVISIBLE);

			viewHolder.itemView.findViewById(R.id.productListOrderLayout).setVisibility((!isGrouped && orderIsOpen
					&& !ordersDisabled
					&& product.isSellable()
					&& product.isReservable())
					? View.VISIBLE : View.INVISIBLE);

			viewHolder.itemView.findViewById(R.id.productListReserveLayout).setVisibility((!isGrouped && orderIsOpen
					&& !ordersDisabled
					&& product.isReservable())
					? View.VISIBLE : View.INVISIBLE);
		}

		// Enabled and selected states are reset first, since a recycled holder keeps whatever the
		// previous product set.
		viewHolder.orderImage.setEnabled(true);
		viewHolder.reserve.setEnabled(true);

		viewHolder.orderImage.setSelected(false);
		viewHolder.reserve.setSelected(false);

		// The two buttons act as a radio pair: selecting one deselects the other and stores the
		// type id (1 order, 5 reserve) on the product; tapping the already selected one does
		// nothing.
		viewHolder.orderImage.setOnClickListener(view -> {
			if (!view.isSelected()) {
				view.setSelected(true);
				viewHolder.reserve.setSelected(false);
				product.setToAddOrderLineTypeId(1);
			}
		});

		viewHolder.reserve.setOnClickListener(view -> {
			if (!view.isSelected()) {
				view.setSelected(true);
				viewHolder.orderImage.setSelected(false);
				product.setToAddOrderLineTypeId(5);
			}
		});

		// An active order fixes the choice: a reserve order disables the order button and forces
		// 5, any other disables reserve and forces 1. With no active order, reservable but not
		// sellable products default to 5, all others to 1.
		if(myActivity.getActiveOrder() != null) {
			if (myActivity.getActiveOrder().isTypeReserve()) {
				viewHolder.orderImage.setEnabled(false);
				viewHolder.reserve.setSelected(true);
				product.setToAddOrderLineTypeId(5);
			} else {
				viewHolder.reserve.setEnabled(false);
				viewHolder.orderImage.setSelected(true);
				product.setToAddOrderLineTypeId(1);
			}
		} else {
			if (product.isReservable() && !product.isSellable()) {
				viewHolder.reserve.setSelected(true);
				viewHolder.orderImage.setSelected(false);
				product.setToAddOrderLineTypeId(5);
			} else {
				viewHolder.orderImage.setSelected(true);
				viewHolder.reserve.setSelected(false);
				product.setToAddOrderLineTypeId(1);
			}
		}
	}

	/**
	 * Toggles the row's selected state and copies it to the product. Selecting sets 1 item and
	 * clears, zeroes, reports and rebinds every other selected product, so at most one stays
	 * selected; deselecting sets 0 items. E.g. with A selected, tapping B gives A 0 items, B 1
	 * item, and the listener gets A, then B.
	 */
	private void selectorClickEvent(View view, final Product product, final int position) {
		view.setSelected(!view.isSelected());
		product.setSelected(view.isSelected());
		if(product.isSelected()) {
			product.setOrderItems(1);

			// invert selection of pre-selected product
			for (int i = 0; i < products.size(); i++) {
				Product product1 = (Product) this.products.get(i);
				// Entries with the same product id as the clicked product are skipped.
				if (product1.getProductId() != product.getProductId() && product1.isSelected()) {
					product1.setSelected(false);
					product1.setOrderItems(0);
					productsListFragmentAdapterListener.productSelected(product1);
					notifyItemChanged(i);
				}
			}

		} else product.setOrderItems(0);

		notifyItemChanged(position);
		productsListFragmentAdapterListener.productSelected(product);
	}

	/**
	 * Ignored while an update is pending. An unchanged or negative result from incrementCartItems
	 * stops here without touching the product. In mode 0 the count is stored and shown at once and
	 * the commit is debounced: each tap cancels and re-posts the runnable, so taps 2→3→4 within
	 * addUnitsDelay send one update with 4. Other modes report the product and rebind at once.
	 */
	private void clickOnMoreButton(Product product, int position, TextView productUnits, Handler unitsHandler, Runnable runnable) {
		if (!product.isAdding()) {
			float items = product.incrementCartItems(myActivity);
			if (product.getOrderItems() == items || items < 0) {
				return;
			}
			product.setOrderItems(items);

			LogCp.d(LOG_TAG, "Product order items: " + product.getOrderItems());
			if (selectorMode == 0) {
				LogCp.d(LOG_TAG, "removeCallbacks - more");
				unitsHandler.removeCallbacks(runnable);
				unitsHandler.postDelayed(runnable, addUnitsDelay);

				productUnits.setText(AppUtils.toStringNumber(myActivity,
						product.getOrderItems()));
			} else {
				productsListFragmentAdapterListener.productSelected(product);
				notifyItemChanged(position);
			}
		}
	}

	/**
	 * Mirrors the plus handler using subtractCartItems. Mode 0 stores, shows and debounces the
	 * count the same way. In other modes a result of 0 is neither stored nor reported and only the
	 * row is rebound, so a count of 1 stays 1.
	 */
	private void clickOnLessButton(Product product, int position, TextView productUnits, Handler unitsHandler, Runnable runnable) {
		if (!product.isAdding()) {
			float items = product.subtractCartItems(myActivity);
			if (product.getOrderItems() == items || items < 0) {
				return;
			}

			if (selectorMode == 0) {
				LogCp.d(LOG_TAG, "removeCallbacks - less");
				unitsHandler.removeCallbacks(runnable);

				product.setOrderItems(items);
				unitsHandler.postDelayed(runnable, addUnitsDelay);

				productUnits.setText(AppUtils.toStringNumber(myActivity,
						product.getOrderItems()));
			} else {
				if (items != 0) {
					product.setOrderItems(items);
					productsListFragmentAdapterListener.productSelected(product);
				}
				notifyItemChanged(position);
			}
		}
	}

	/**
	 * Without the STOCK module the icon is GONE. With it, the icon shows and opens the popup when
	 * stock is enabled and the product has a price or the row is type 5; otherwise it is
	 * INVISIBLE.
	 */
	private void setStock(final Product product, final ViewHolder viewHolder) {
		// Stock
		if (myActivity.hasModule("STOCK")) {
			if (!(product.getPrice().isEmpty() && viewType != 5)
					&& product.isStockEnabled()) {
				viewHolder.stock.setVisibility(View.VISIBLE);
				viewHolder.stock.setImageDrawable(product.getStockColor(myActivity));
				// The popup casts to ProductReference, so stock clicks need that element type.
				viewHolder.stock.setOnClickListener(v ->
						showStockPopup(viewHolder.stock, (ProductReference) product));
			} else {
				viewHolder.stock.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.stock.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a focusable wrap-content popup centred on the root view. It holds the stock title,
	 * then the quantity or the stock colour image depending on isStockDisplayHidden, the date ("-"
	 * when not positive), the comment ("-" when null or empty), lots and fonts. The popup is
	 * inflated anew on each click.
	 */
	private void showStockPopup(View v, final ProductReference product) {
		ViewGroup popupViewGroup = (ViewGroup) ((LayoutInflater) myActivity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_list_stock_popup, null, false);

		// Creating the PopupWindow
		PopupWindow popup = new PopupWindow(popupViewGroup,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true);

		((TextView) popupViewGroup.findViewById(R.id.productListStockPopupStockTag))
				.setText(product.getStockTitle(myActivity, true));

		// Stock display
		if (!myActivity.isStockDisplayHidden()) {

			popupViewGroup.findViewById(R.id.productListStockPopupQuantity).setVisibility(View.VISIBLE);
			popupViewGroup.findViewById(R.id.productListStockPopupImage).setVisibility(View.GONE);

			// Stock Quantity
			TextView stockText = popupViewGroup.findViewById(R.id.productListStockPopupQuantity);
			stockText.setText(AppUtils.toStringNumber(myActivity,
					product.getStockQuantity(myActivity)));
		} else {

			popupViewGroup.findViewById(R.id.productListStockPopupQuantity).setVisibility(View.GONE);
			popupViewGroup.findViewById(R.id.productListStockPopupImage).setVisibility(View.VISIBLE);

			// Stock Color
			ImageView stockImage = popupViewGroup.findViewById(R.id.productListStockPopupImage);
			stockImage.setImageDrawable(product.getStockColor(myActivity));
		}

		// Stock Date
		TextView dateText = popupViewGroup.findViewById(R.id.productListStockPopupDate);
		// Timestamps of 0 or less count as no date.
		String dateString = product.getStockDate() > 0 ? AppUtils.timestampToStringDate(product.getStockDate()) : "-";
		dateText.setText(dateString);

		// Stock Comment
		TextView commentText = popupViewGroup.findViewById(R.id.productListStockPopupComment);
		String commentString = product.getStockComment() != null && !product.getStockComment().isEmpty() ? product.getStockComment() : "-";
		commentText.setText(commentString);

		setLotsInfo(product, popupViewGroup);
		setPopupFonts(popupViewGroup);

		// Closes the popup window when touch outside
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);

		// Removes default background
		popup.setBackgroundDrawable(myActivity.getResources().getDrawable(android.R.color.transparent));

		// Showing the popup at the center of the screen
		popup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
	}

	private void setLotsInfo(ProductReference product, ViewGroup popupViewGroup) {
		// Lots appear only when the activity does not hide them and the product has at least one;
		// otherwise the section is GONE.
		boolean lotsVisible = !myActivity.isLotsDisplayHidden();
		ViewGroup lotsLayout = popupViewGroup.findViewById(R.id.lotsLayout);

		if (lotsVisible && !product.getLots().isEmpty()) {
			lotsLayout.setVisibility(View.VISIBLE);
			for (Lot lot : product.getLots()) {

				View lotInfoView = ((LayoutInflater) myActivity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lot_info_to_inflate, null, false);

				TextView lotCodeTextView = lotInfoView.findViewById(R.id.lotCodeTextView);
				// Each lot row shows "-" for an empty code and for a delivery date of 0.
				lotCodeTextView.setText(lot.getLotCode().isEmpty() ? "-" : lot.getLotCode());

				TextView lotUnitsTextView = lotInfoView.findViewById(R.id.lotUnitsTextView);
				lotUnitsTextView.setText(AppUtils.toStringNumber(myActivity, lot.getUnits()));

				TextView lotDateTextView = lotInfoView.findViewById(R.id.lotDateTextView);
				lotDateTextView.setText(lot.getDeliveryDate() != 0 ?
						AppUtils.timestampToStringDate(lot.getDeliveryDate()) : "-");

				// The popup is new on each click, so lots are always appended to an empty layout.
				lotsLayout.addView(lotInfoView);
			}
		} else {
			lotsLayout.setVisibility(View.GONE);
		}
	}

	private void setPopupFonts(ViewGroup popupViewGroup) {
		myActivity.setTextViewStyles(popupViewGroup, 0);
	}

	/*
	*	SKIN STYLES
	*
	*/

	private void setStyleFromXmlSkin(PricesViewHolder viewHolder) {
		// Called once from the holder constructor; name to discount get the H1 to H4 text styles,
		// largest heading first.
		ProgressBar progressBar = viewHolder.loadingUnits.findViewById(R.id.progressBar);
		myActivity.setProgressBarColor(progressBar);
		setMoreMultilineButtonStyle(viewHolder.more, viewHolder.less, viewHolder.multiline);

		setH1TextStyle(viewHolder.name);
		setH2TextStyle(viewHolder.reference);
		setH3TextStyle(viewHolder.clientPrice);
		setH4TextStyle(viewHolder.units);
		setH4TextStyle(viewHolder.basePrice);
		setH4TextStyle(viewHolder.discountText);
	}

	private void setStyleFromXmlSkin(OrdersByProductHolder ordersByProductHolder) {
		setH1TextStyle(ordersByProductHolder.name);
		setH2TextStyle(ordersByProductHolder.reference);
		setH3TextStyle(ordersByProductHolder.price);
		setH4TextStyle(ordersByProductHolder.itemsTitle);
		setH4TextStyle(ordersByProductHolder.items);
	}

	/**
	 * Runs once per holder; the drawables tinted here are kept across binds, and binding only
	 * changes visibility and enabled or selected state.
	 */
	private void setStyleFromXmlSkin(ViewHolder viewHolder) {
		ProgressBar progressBar = viewHolder.loadingUnits.findViewById(R.id.progressBar);
		myActivity.setProgressBarColor(progressBar);
		setIconInfoColorStyle(viewHolder);

		setMoreMultilineButtonStyle(viewHolder.more, viewHolder.less, viewHolder.multiline);

		setH1TextStyle(viewHolder.name);
		setH2TextStyle(viewHolder.reference);
		setH2TextStyle(viewHolder.groupedQuantity);
		setH3TextStyle(viewHolder.price);
		setH4TextStyle(viewHolder.units);
		setH4TextStyle(viewHolder.discountText);
		setH4TextStyle(viewHolder.unitsText);
	}

	private void setMoreMultilineButtonStyle(final ImageButton more, ImageButton less, ImageButton multiline) {
		int color;
		// An empty skin colour falls back to the default icon colour resource. Plus and minus are
		// always tinted, multiline only when given, since order-line rows pass null.
		if (!xmlSkin.getContentIconColor().isEmpty()) {
			color = myActivity.rgbaToColor(xmlSkin.getContentIconColor());
		} else {
			color = myActivity.getResources().getColor(R.color.product_list_default_icon_color);
		}

		myActivity.paintStateListDrawableAlpha(less, less.getDrawable(), color);

		myActivity.paintStateListDrawableAlpha(more, more.getDrawable(), color);

		if (multiline != null) {
			myActivity.paintStateListDrawableAlpha(multiline, multiline.getDrawable(), color);
		}
	}

	private void setIconInfoColorStyle(ViewHolder viewHolder) {
		int color;
		// The fallback here is the product main colour, not the plus/minus default.
		if (!xmlSkin.getContentIconColor().isEmpty()) {
			color = myActivity.rgbaToColor(xmlSkin.getContentIconColor());
		} else {
			color = myActivity.getResources().getColor(R.color.product_main_color);
		}

		myActivity.paintStateListDrawableAlpha(viewHolder.info, viewHolder.info.getDrawable(), color);

		// Reserve and cart icons get gray60 for two of their states and the skin colour for the
		// remaining one; which state each argument maps to is up to paintStateListDrawable.
		myActivity.paintStateListDrawable(viewHolder.reserve,
				myActivity.getResources().getDrawable(R.drawable.ic_reserve),
				myActivity.getResources().getDrawable(R.drawable.ic_reserve),
				myActivity.getResources().getDrawable(R.drawable.ic_reserve),
				myActivity.getResources().getColor(R.color.gray60),
				color,
				myActivity.getResources().getColor(R.color.gray60));

		myActivity.paintStateListDrawable(viewHolder.orderImage,
				myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
				myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
				myActivity.getResources().getDrawable(R.drawable.ic_product_cart_normal),
				myActivity.getResources().getColor(R.color.gray60),
				color,
				myActivity.getResources().getColor(R.color.gray60));

		// Badge icons get a fixed grayC8 tint with SRC_ATOP, ignoring the skin colour.
		viewHolder.highlight.getDrawable().setColorFilter(
				new PorterDuffColorFilter(myActivity.getResources().getColor(R.color.grayC8), PorterDuff.Mode.SRC_ATOP));

		viewHolder.newProduct.getDrawable().setColorFilter(
				new PorterDuffColorFilter(myActivity.getResources().getColor(R.color.grayC8), PorterDuff.Mode.SRC_ATOP));

		viewHolder.offerImage.getDrawable().setColorFilter(
				new PorterDuffColorFilter(myActivity.getResources().getColor(R.color.grayC8), PorterDuff.Mode.SRC_ATOP));

		viewHolder.formerlyBought.getDrawable().setColorFilter(
				new PorterDuffColorFilter(myActivity.getResources().getColor(R.color.grayC8), PorterDuff.Mode.SRC_ATOP));
	}

	/**
	 * Styles one freshly inflated order-line row: text styles, progress colour, white background,
	 * H3 price, plus/minus tint without a multiline button, and the arrow colour.
	 */
	private void setStyleFromXmlSkinOrderLine(LinearLayout rowView, ViewGroup loadingUnitsLayout) {
		myActivity.setTextViewStyles(rowView, 0);

		ProgressBar progressBar = loadingUnitsLayout.findViewById(R.id.progressBar);
		myActivity.setProgressBarColor(progressBar);

		ImageView arrow = rowView.findViewById(R.id.productListReferenceArrow);
		final ImageButton more = rowView.findViewById(R.id.productListReferenceMore);
		ImageButton less = rowView.findViewById(R.id.productListReferenceLess);
		TextView priceTextView = rowView.findViewById(R.id.productListReferencePrice);

		rowView.setBackgroundColor(myActivity.getResources().getColor(R.color.white));

		// Arrow span weight
		if (fragment instanceof ProductSheetReferencesFragment) {
			View span2 = rowView.findViewById(R.id.arrowSpan);
			LinearLayout.LayoutParams span2LayoutParams = (LinearLayout.LayoutParams) span2.getLayoutParams();
			// The params object is changed in place before the row is attached, so the new weight
			// applies at its first layout.
			span2LayoutParams.weight = 1.15f;
		}

		setH3TextStyle(priceTextView);
		setMoreMultilineButtonStyle(more, less, null);
		setArrowStyle(arrow);
	}

	private void setArrowStyle(ImageView arrow) {
		// The arrow keeps its drawable colour when the skin has no module profile colour.
		if (!xmlSkin.getModuleProfileColor().isEmpty()) {
			myActivity.paintIcon(arrow.getDrawable(),
					AppUtils.getColor(xmlSkin.getModuleProfileColor()));
		}
	}

	/*
	*	VIEW HOLDERS
	*
	*/

	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * One handler per holder, created on the looper of the thread building the holder; the row
		 * and all its order-line rows post their debounce runnables through it.
		 */
		public Handler unitsHandler;
		/**
		 * Replaced on each bind by a runnable that captures that bind's product and position.
		 */
		public Runnable unitsRunnable;

		public ImageView productImageView;
		public TextView name;
		public TextView reference;
		private TextView groupedQuantity;
		public TextView price;
		private TextView unitsText;
		public TextView discountText;
		public ImageButton less;
		public TextView units;
		public ViewGroup loadingUnits;
		public ImageButton more;
		public ImageView stock;
		private ImageView newProduct;
		private ImageView offerImage;
		public ImageView highlight;
		public ImageButton info;
		public ImageView imageView;
		public ViewGroup priceLayout;
		public ViewGroup unitsLayout;
		public ImageButton multiline;

		private ImageView orderImage;
		public ImageView reserve;
		public ImageView selectorImageView;
		public ImageView formerlyBought;

		public ViewHolder(View itemView) {
			super(itemView);
			productImageView = itemView.findViewById(R.id.productListImage);
			name = itemView.findViewById(R.id.productListName);
			discountText = itemView.findViewById(R.id.productListDisc);
			reference = itemView.findViewById(R.id.productListRef);
			groupedQuantity = itemView.findViewById(R.id.productListGroupedQuantity);
			price = itemView.findViewById(R.id.productListPrice);
			unitsText = itemView.findViewById(R.id.productListUnitPrice);
			less = itemView.findViewById(R.id.productListLess);
			units = itemView.findViewById(R.id.productListNum);
			loadingUnits = itemView.findViewById(R.id.loadingUnitsLayout);
			more = itemView.findViewById(R.id.productListMore);
			stock = itemView.findViewById(R.id.productListStock);
			newProduct = itemView.findViewById(R.id.productListNew);
			offerImage = itemView.findViewById(R.id.productListDiscImage);
			highlight = itemView.findViewById(R.id.productListHighlight);
			info = itemView.findViewById(R.id.productListInfo);
			priceLayout = itemView.findViewById(R.id.productListPriceLayout);
			unitsLayout = itemView.findViewById(R.id.productListUnitsLayout);
			multiline = itemView.findViewById(R.id.productListMultiline);

			orderImage = itemView.findViewById(R.id.productListOrderImage);
			reserve = itemView.findViewById(R.id.productListReserve);
			selectorImageView = itemView.findViewById(R.id.selectorImageView);
			formerlyBought = itemView.findViewById(R.id.formerlyBought);

			unitsHandler = new Handler();

			productImageView.setScaleType(scaleType);

			// These layouts are hidden once here. Reserve toggling in bind skips both cases, while
			// badge toggling skips only the references fragment, so type 5 rows elsewhere still
			// get badges set on bind.
			if (fragment instanceof ProductSheetReferencesFragment ||
					viewType == 5) {
				setSingleFragmentLayout(itemView);
			}

			// Skin styling runs once per holder, after every view reference has been found.
			setStyleFromXmlSkin(this);
		}

		private void setSingleFragmentLayout(View itemView) {
			// Options
			itemView.findViewById(R.id.productListBookmarkLayout).setVisibility(View.GONE);
			itemView.findViewById(R.id.productListDiscImageLayout).setVisibility(View.GONE);
			itemView.findViewById(R.id.productListHighlightLayout).setVisibility(View.GONE);
			// Reserve Units
			itemView.findViewById(R.id.productListReservesLayout).setVisibility(View.GONE);
			itemView.findViewById(R.id.productListBoughtLayout).setVisibility(View.GONE);
		}
	}

	public class PricesViewHolder extends RecyclerView.ViewHolder {
		public Handler unitsHandler;
		public Runnable unitsRunnable;

		public ImageView productImageView;
		public TextView name;
		public TextView reference;
		private TextView basePrice;
		private TextView clientPrice;
		public TextView discountText;
		public ImageButton less;
		public TextView units;
		public ViewGroup loadingUnits;
		public ImageButton more;
		public ImageView imageView;
		public ViewGroup unitsLayout;
		private ImageButton multiline;

		private PricesViewHolder(View itemView) {
			super(itemView);
			productImageView = itemView.findViewById(R.id.productListPricesImage);
			name = itemView.findViewById(R.id.productListPricesName);
			reference = itemView.findViewById(R.id.productListPricesRef);
			unitsLayout = itemView.findViewById(R.id.orderLineListUnitsLayout);
			less = itemView.findViewById(R.id.productListPricesLess);
			units = itemView.findViewById(R.id.productListPricesUnits);
			loadingUnits = itemView.findViewById(R.id.loadingPricesUnitsLayout);
			more = itemView.findViewById(R.id.productListPricesMore);
			basePrice = itemView.findViewById(R.id.productListPricesBase);
			discountText = itemView.findViewById(R.id.productListPricesDiscount);
			clientPrice = itemView.findViewById(R.id.productListPricesClient);
			multiline = itemView.findViewById(R.id.productListMultiline);

			productImageView.setScaleType(scaleType);

			// Gives prices rows their own handler so their debounce runs apart from other holders.
			unitsHandler = new Handler();

			setStyleFromXmlSkin(this);
		}
	}

	/**
	 * Used for view types 3 and 4; row clicks go to the base adapter's onItemClickListener, while
	 * case 3 binding also sets its own name and photo listeners.
	 */
	public class OrdersByProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView productImageView;
		public TextView name;
		public TextView reference;
		public TextView items;
		public TextView itemsTitle;
		public TextView price;

		private OrdersByProductHolder(View itemView) {
			super(itemView);

			productImageView = itemView.findViewById(R.id.productListImage);
			items = itemView.findViewById(R.id.items);
			itemsTitle = itemView.findViewById(R.id.itemsTitle);
			name = itemView.findViewById(R.id.productListName);
			reference = itemView.findViewById(R.id.productListRef);
			price = itemView.findViewById(R.id.productListPrice);

			itemView.setOnClickListener(this);
			productImageView.setScaleType(scaleType);

			setStyleFromXmlSkin(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION while the item is being removed
			// or changed; such a click is dropped.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			// With no registered listener the click is ignored.
			if(onItemClickListener != null) {
				onItemClickListener.onItemClick(view, getAdapterPosition());
			}
		}
	}
}
