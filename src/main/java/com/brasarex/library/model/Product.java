/*
 * Holds the shared data of anything orderable: catalog fields read from JSON through
 * SerializedName keys, plus client-only state for the cart and UI. The constructor makes every
 * string empty and every list non-null, so later code calls isEmpty and iterates without null
 * checks. The cart methods compute the units the calculator proposes and store them in orderItems,
 * and updateProductUnits copies the core's result back from an order line. Stock, unit, promotion
 * and attribute lookups scan their lists for the selected entry and fall back to a first or built
 * default instead of null. getIdToAddToCart, getOrderLineId, isReference and getProductReference
 * return fixed defaults that a subclass can override.
 */
package com.brasarex.library.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of everything that can be ordered: catalog products (ProductPrimary), their
 * references (ProductReference), order lines (OrderLine) and the products of the purchase
 * history. Holds the catalog data (names, prices, stock, promotions, units) and the cart state
 * (orderItems, the lines of the active order, the adding flag).
 */
public class Product extends BrasaRexObject {

    private static final String LOG_TAG = "Product";

    /**
     * Discount types, in the order of the calculator's discount list: percent per unit, percent
     * per line, unit price, line price and unit of measure price. Types 3 to 5 set a price.
     */
    public static final int DISCOUNT_TYPE_PERCENTAGE_UNIT = 1;
    public static final int DISCOUNT_TYPE_PERCENTAGE_LINE = 2;
    public static final int DISCOUNT_TYPE_UNIT_PRICE = 3;
    public static final int DISCOUNT_TYPE_LINE_PRICE = 4;
    public static final int DISCOUNT_TYPE_UNIT_MEASURE_PRICE = 5;

    /**
     * Colours of the stock dot in getStockColor, from the low level to the high one.
     */
    private static final int STOCK_COLOR_LOW = Color.rgb(214, 40, 40);
    private static final int STOCK_COLOR_MEDIUM = Color.rgb(245, 158, 11);
    private static final int STOCK_COLOR_HIGH = Color.rgb(34, 160, 70);

    /**
     * productId is the id used for the cart, the outbox, the placeholder stock and getCpObjectId.
     * productPrimaryId travels with it only in the favorites call, and isNotEmpty accepts either
     * being non-zero.
     */
    @SerializedName("product_id")
    protected int productId;
    @SerializedName("product_primary_id")
    protected int productPrimaryId;
    protected String name;
    private String alias;
    private String reference;
    @SerializedName("descr")
    private String description;
    private String token;
    protected String photo;
    @SerializedName("files")
    private List<String> photoList;
    private String ean;
    private String ean2;
    @SerializedName("family_id")
    private int familyId;
    @SerializedName("family_name")
    private String familyName;

    /**
     * Formatted price text; hasPrice treats an empty string as having no price. The numeric unit
     * price is kept separately in unitsPrice.
     */
    private String price;
    @SerializedName("unit_price")
    protected double unitsPrice;
    @SerializedName("units_name")
    private String unitsName;
    @SerializedName("symbol_left")
    protected String symbolLeft;
    @SerializedName("symbol_right")
    protected String symbolRight;
    @SerializedName("catalog_symbol_left")
    private String symbolCatalogLeft;
    @SerializedName("catalog_symbol_right")
    private String symbolCatalogRight;
    @SerializedName("additional_prices")
    private List<Price> additionalPrices;

    /**
     * The units of this product in the cart. The "+" and "-" calculations start from this value,
     * and updateProductUnits overwrites it with the number the core returns.
     */
    @SerializedName("order_items")
    protected float orderItems;
    /**
     * Lower bound for any non-zero unit count; it is also copied onto the base unit built in
     * getSelectedProductUnit.
     */
    @SerializedName("min_quantity")
    private float minQuantity;
    @SerializedName("qty")
    private float quantity;
    /**
     * Lines of the active order for this product; getOrderLinesItems adds up their units.
     */
    @SerializedName("order_lines")
    private List<OrderLine> orderLines;
    @SerializedName("product_units_list")
    private List<ProductUnit> productUnitsList;

    @SerializedName("is_grouped")
    protected boolean grouped;
    @SerializedName("open_quantity")
    private boolean openQuantity;
    @SerializedName("is_reservable")
    protected boolean reservable;
    @SerializedName("is_sellable")
    protected boolean sellable;
    @SerializedName("is_new")
    private boolean newProduct;
    @SerializedName("is_highlighted")
    private boolean highlight;
    @SerializedName("is_offer")
    private boolean offer;
    @SerializedName("is_shared")
    private boolean shared;
    @SerializedName("fav")
    private boolean addedToFavorites;
    @SerializedName("has_formerly_bought")
    private boolean formerlyBought;

    @SerializedName("stock_enabled")
    private boolean stockEnabled;
    @SerializedName("stock_quantity")
    protected float stockQuantity;
    /**
     * stockMedium and stockLow are the limits getStockColor compares against: at or below stockLow
     * the dot is red, and at or below stockMedium it is orange.
     */
    @SerializedName("units_init_orange")
    private float stockMedium;
    @SerializedName("units_init_red")
    private float stockLow;
    @SerializedName("stock_date")
    private long stockDate;
    @SerializedName("stock_comment")
    private String stockComment;
    /**
     * One entry per warehouse. selectStock marks at most one entry as selected by id;
     * getSelectedStock falls back to the first entry.
     */
    protected List<Stock> stocks;
    private List<Lot> lots;
    private Serie serie;

    protected float discount;
    @SerializedName("discount_id")
    protected int discountId;
    /**
     * Compared against the DISCOUNT_TYPE_ constants; 0 (unset) behaves like the percent types in
     * hasPriceDiscount and like type 1 in getDiscountTypeName.
     */
    @SerializedName("discount_type_id")
    private int discountTypeId;
    @SerializedName("no_priced")
    private boolean noPriced;
    protected List<Promotion> promotions;
    @SerializedName("promotion_id")
    private long promotionId;

    private List<Attribute> attributes;
    @SerializedName("years")
    private List<HistoryYear> historyYears;
    @SerializedName("history_date")
    private long historyDate;

    // Client state, never read from JSON
    private List<Attribute> attributesXML;
    /**
     * Never null: the constructor and setAttributeSelector both put an empty Attribute in place of
     * a missing one.
     */
    private Attribute attributeSelector;
    /**
     * The line type used for the next add to the cart; it starts as OrderLine.TYPE_DEFAULT.
     */
    private int toAddOrderLineTypeId;
    private boolean selected;
    /**
     * Cleared by updateProductUnits and resetOrderItems.
     */
    private boolean adding;
    private boolean swipe;

    /**
     * Gson calls this constructor when it builds a product, so every key left out of the JSON
     * keeps the empty string, empty list or zero set here.
     */
    public Product() {
        this.productId = 0;
        this.productPrimaryId = 0;
        this.name = "";
        this.alias = "";
        this.reference = "";
        this.description = "";
        this.token = "";
        this.photo = "";
        this.photoList = new ArrayList<>();
        this.ean = "";
        this.ean2 = "";
        this.familyId = 0;
        this.familyName = "";
        this.price = "";
        this.unitsPrice = 0;
        this.unitsName = "";
        this.symbolLeft = "";
        this.symbolRight = "";
        this.symbolCatalogLeft = "";
        this.symbolCatalogRight = "";
        this.additionalPrices = new ArrayList<>();
        this.orderItems = 0;
        this.minQuantity = 0;
        this.quantity = 0;
        this.orderLines = new ArrayList<>();
        this.productUnitsList = new ArrayList<>();
        this.stocks = new ArrayList<>();
        this.lots = new ArrayList<>();
        this.stockComment = "";
        this.promotions = new ArrayList<>();
        this.attributes = new ArrayList<>();
        this.historyYears = new ArrayList<>();
        this.attributesXML = new ArrayList<>();
        this.attributeSelector = new Attribute();
        this.toAddOrderLineTypeId = OrderLine.TYPE_DEFAULT;
    }

    //<editor-fold desc="Cart">

    /**
     * Units the calculator starts with. With ORDERS_MULTILINE every confirmation adds a new line,
     * so it starts empty.
     */
    public float getInitialAggregatorOrderItems(MyActivity activity) {
        // Example: with orderItems 3, the calculator opens at 3, but with ORDERS_MULTILINE it
        // opens at 0 because the confirmed amount becomes a new line.
        return activity.hasModule("ORDERS_MULTILINE") ? 0 : orderItems;
    }

    /**
     * With ORDERS_MULTILINE the calculator stays open after a line is added, so more lines can be
     * added for the same product.
     */
    public boolean dismissOnSetUnits(MyActivity activity) {
        return !activity.hasModule("ORDERS_MULTILINE");
    }

    /**
     * Units after one press of "+": the configured increment, but never less than the minimum
     * quantity.
     */
    public float incrementCartItems(MyActivity activity) {
        // Example: with orderItems 0, an increment of 1 and minQuantity 6, the sum 1 is below 6,
        // so the first press jumps to 6; the next press gives 7.
        float units = orderItems + getIncrement(activity);
        return units < minQuantity ? minQuantity : units;
    }

    /**
     * Units after one press of "-". Going below the minimum quantity empties the cart for this
     * product; a product with no units gives a negative value, which callers ignore.
     */
    public float subtractCartItems(MyActivity activity) {
        // The -1 result is also rejected by setOrderItemsWithCheck, which returns false for any
        // negative value, so passing it there changes nothing.
        if (orderItems <= 0) {
            return -1;
        }
        // Example: with orderItems 6, an increment of 1 and minQuantity 6, the result 5 is below
        // the minimum, so it becomes 0. With orderItems 0.5 and an increment of 1, the result -0.5
        // also becomes 0.
        float units = orderItems - getIncrement(activity);
        return units < minQuantity || units < 0 ? 0 : units;
    }

    private float getIncrement(MyActivity activity) {
        float increment = activity.getIncUnitsValue();
        // A zero or negative setting falls back to 1, so "+" and "-" always move the count.
        return increment > 0 ? increment : 1;
    }

    /**
     * Stores the units only when they are valid: not negative and, unless 0 (removing the
     * product), at least the minimum quantity. Rejected units are told with a toast.
     */
    public boolean setOrderItemsWithCheck(float units, MyActivity activity) {
        // Rejected without a toast; this is the path a -1 from subtractCartItems takes.
        if (units < 0) {
            return false;
        }
        // Zero skips the minimum check, so removing a product is always allowed. Example: with
        // minQuantity 6, units of 4 show the toast with the formatted 6 and return false, leaving
        // orderItems unchanged.
        if (units != 0 && units < minQuantity) {
            Toast.makeText(activity, name + " " + activity.getString(R.string.order_line_min_quantity_message) + " "
                    + AppUtils.toStringNumber(activity, minQuantity), Toast.LENGTH_SHORT).show();
            return false;
        }
        setOrderItems(units);
        return true;
    }

    /**
     * Takes the units, stock and promotions the core computed for an order line of this product.
     */
    public boolean updateProductUnits(OrderLine orderLine) {
        // Compares against getIdToAddToCart rather than the field, so an override there also
        // decides which lines match. A line of another product leaves this one untouched and
        // returns false.
        if (getIdToAddToCart() != orderLine.getProductId()) {
            return false;
        }
        // setStocks and setPromotions turn a null from the line into an empty list. The adding
        // flag is cleared last, once the core's numbers are stored.
        setOrderItems(orderLine.getOrderItems());
        setStockQuantity(orderLine.getStockQuantity());
        setStocks(orderLine.getStocks());
        setPromotions(orderLine.getPromotions());
        setAdding(false);
        return true;
    }

    public void resetOrderItems() {
        // Sets the field directly, bypassing the minimum-quantity check that
        // setOrderItemsWithCheck applies.
        this.orderItems = 0;
        this.adding = false;
    }

    /**
     * Units in the lines of the active order.
     */
    public float getOrderLinesItems() {
        // Several lines of the same product add up, and an empty list gives 0.
        float items = 0;
        for (OrderLine orderLine : orderLines) {
            items += orderLine.getOrderItems();
        }
        return items;
    }

    public int getIdToAddToCart() {
        return productId;
    }

    public int getToAddOrderLineTypeId() {
        return toAddOrderLineTypeId;
    }

    public void setToAddOrderLineTypeId(int toAddOrderLineTypeId) {
        this.toAddOrderLineTypeId = toAddOrderLineTypeId;
    }

    public long getOrderLineId() {
        // 0 marks that this object is not an existing order line.
        return 0;
    }

    public boolean selectableWarehouse(MyActivity activity) {
        // Any warehouse may be chosen by default.
        return true;
    }

    public boolean isReference() {
        return false;
    }

    public boolean isSingleReference() {
        return false;
    }

    public Product getProductReference() {
        // Without an override the product is its own reference.
        return this;
    }

    public boolean hasPrice() {
        return !price.isEmpty();
    }

    /**
     * Types 3 to 5 replace the price instead of taking a percent off.
     */
    public boolean hasPriceDiscount() {
        // True for types 3, 4 and 5, or any higher id; false for 1, 2 and an unset 0.
        return discountTypeId >= DISCOUNT_TYPE_UNIT_PRICE;
    }

    public static String getDiscountTypeName(MyActivity activity, int discountTypeId) {
        switch (discountTypeId) {
            case DISCOUNT_TYPE_PERCENTAGE_LINE:
                return activity.getString(R.string.discount_type_percentage_line);
            case DISCOUNT_TYPE_UNIT_PRICE:
                return activity.getString(R.string.discount_type_unit_price);
            case DISCOUNT_TYPE_LINE_PRICE:
                return activity.getString(R.string.discount_type_line_price);
            case DISCOUNT_TYPE_UNIT_MEASURE_PRICE:
                return activity.getString(R.string.discount_type_unit_measure_price);
            // Type 1, an unset 0 and any unknown id all get the unit percent name.
            default:
                return activity.getString(R.string.discount_type_percentage_unit);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Favorites and sharing">

    /**
     * Adds the product to the active favorite list. The core answers resultAddToFavorites with
     * the list's new count.
     */
    public void addToFavorites(MyActivity activity) {
        // The local flag changes at once, without waiting for the core's answer.
        this.addedToFavorites = true;
        callSetFavorite(activity, 0);
    }

    public void removeFromFavorites(MyActivity activity) {
        this.addedToFavorites = false;
        callSetFavorite(activity, 1);
    }

    /**
     * delete is 0 to add and 1 to remove, the flag setFavoriteProduct receives.
     */
    private void callSetFavorite(MyActivity activity, int delete) {
        FavoriteList favoriteList = activity.getActiveFavoriteList();
        // With no active favorite list, the id sent is 0.
        long favoriteListId = favoriteList != null ? favoriteList.getFavoriteListId() : 0;
        // Example: list 12, primary id 40, product id 41 and an add build setFavoriteProduct(12,
        // 40, 41, 0, 'brasaRex.resultAddToFavorites').
        activity.getGlobalFunctions().callJSFunctionNew("FavoriteModule.ws.setFavoriteProduct(" + favoriteListId + ", "
                + productPrimaryId + ", " + productId + ", " + delete + ", 'brasaRex.resultAddToFavorites');");
    }

    /**
     * With DOCS the product goes to the active outbox; without it, it can't be sent.
     */
    @Override
    public void send(MyActivity activity) {
        if (activity.hasModule("DOCS")) {
            LogCp.d(LOG_TAG, "Sending product with DOCS MODULE active");
            // The product is marked shared before it is queued. The outbox item carries
            // getCpObjectId, which is the productId, with the product reference item type.
            setShared(true);
            List<OutboxItem> outboxItems = new ArrayList<>();
            outboxItems.add(new OutboxItem(getCpObjectId(), OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE));
            activity.addToOutbox(outboxItems);
        } else {
            Toast.makeText(activity, activity.getString(R.string.element_to_outbox_can_not_be_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean canBeShared(MyActivity activity) {
        return activity.hasModule("DOCS");
    }

    //</editor-fold>

    //<editor-fold desc="Stock">

    public boolean isStockVisible(MyActivity activity) {
        // Both the STOCK module and this product's stock_enabled flag are needed.
        return activity.hasModule("STOCK") && stockEnabled;
    }

    /**
     * With several warehouses, the stock of the selected one.
     */
    public float getStockQuantity(MyActivity activity) {
        // getSelectedStock falls back to the first warehouse when none is selected. Without the
        // warehouse module, or with no stocks, the product's own stock_quantity is used, which is
        // also what the no-argument getStockQuantity always returns.
        if (Warehouse.Companion.hasModuleMultiOrUserWarehouses(activity) && !stocks.isEmpty()) {
            return getSelectedStock().getQuantity();
        }
        return stockQuantity;
    }

    public String getStockTitle(MyActivity activity, boolean withWarehouse) {
        String title = activity.getString(R.string.stock);
        // Example: with a selected warehouse named "Central", the title becomes the stock label
        // followed by " Central".
        if (withWarehouse && Warehouse.Companion.hasModuleMultiOrUserWarehouses(activity) && !stocks.isEmpty()) {
            title += " " + getSelectedStock().getName();
        }
        return title;
    }

    public Drawable getStockColor(MyActivity activity) {
        return getStockColor(activity, getStockQuantity(activity));
    }

    /**
     * A dot coloured by level: red at or below the low limit (units_init_red, and always with no
     * stock), orange at or below the medium limit (units_init_orange), green above.
     */
    public Drawable getStockColor(MyActivity activity, float quantity) {
        int color;
        // Example: with a low limit of 5 and a medium limit of 20, a quantity of 3 is red, 12 is
        // orange and 25 is green.
        if (quantity <= 0 || quantity <= stockLow) {
            color = STOCK_COLOR_LOW;
        } else if (quantity <= stockMedium) {
            color = STOCK_COLOR_MEDIUM;
        } else {
            color = STOCK_COLOR_HIGH;
        }
        // A 12 dp dot converted to pixels, for example 24 px at a density of 2.
        int size = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * The selected warehouse stock, else the first one. Without stocks, one built from the
     * product's own stock.
     */
    public Stock getSelectedStock() {
        // When several stocks are flagged as selected, the first in list order wins.
        for (Stock stock : stocks) {
            if (stock.getSelected()) {
                return stock;
            }
        }
        if (!stocks.isEmpty()) {
            return stocks.get(0);
        }
        // The placeholder has stock id 0, an empty name and is unselected. It is built fresh on
        // every call and never added to stocks, so changes made to it are not kept.
        return new Stock(0, "", productId, stockQuantity, false, 0, 0);
    }

    /**
     * 0 when no warehouse is chosen.
     */
    public long getSelectedStockWarehouseId() {
        // Unlike getSelectedStock, this does not fall back to the first warehouse, so a list with
        // no selection gives 0.
        for (Stock stock : stocks) {
            if (stock.getSelected()) {
                return stock.getWarehouseId();
            }
        }
        return 0;
    }

    public void selectStock(long stockId) {
        for (Stock stock : stocks) {
            // Exactly the stocks with a matching id end up selected. An id that matches none
            // clears them all, and getSelectedStock then falls back to the first one.
            stock.setSelected(stock.getStockId() == stockId);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Units">

    public boolean hasDefaultProductUnit() {
        for (ProductUnit productUnit : productUnitsList) {
            if (productUnit.isDefault()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelectedProductUnit() {
        for (ProductUnit productUnit : productUnitsList) {
            if (productUnit.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The selected unit, else the default one, else a base unit of quantity 1.
     */
    public ProductUnit getSelectedProductUnit() {
        // A selected unit wins over the default, and within each pass the first match in list
        // order is returned.
        for (ProductUnit productUnit : productUnitsList) {
            if (productUnit.isSelected()) {
                return productUnit;
            }
        }
        for (ProductUnit productUnit : productUnitsList) {
            if (productUnit.isDefault()) {
                return productUnit;
            }
        }
        // The base unit is built on every call and not stored in productUnitsList, so selecting or
        // editing it has no lasting effect.
        ProductUnit baseUnit = new ProductUnit();
        baseUnit.setUnitsId(ProductUnit.DEFAULT_UNITS_ID);
        baseUnit.setName(unitsName);
        baseUnit.setProductId(productId);
        baseUnit.setMinQuantity(minQuantity);
        return baseUnit;
    }

    public void selectProductUnit(int unitsId) {
        for (ProductUnit productUnit : productUnitsList) {
            // An id that matches no unit clears every selection, so getSelectedProductUnit falls
            // back to the default unit.
            productUnit.setSelected(productUnit.getUnitsId() == unitsId);
        }
    }

    /**
     * Base units in one of the selected unit; 1 for the base unit.
     */
    public float getProductUnitQuantityFactor() {
        // Example: a box unit with quantity 12 gives 12. The built base unit, or any unit with
        // quantity 0, gives 1.
        float factor = getSelectedProductUnit().getQuantity();
        return factor > 0 ? factor : 1;
    }

    //</editor-fold>

    //<editor-fold desc="Promotions">

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * The percent promotions (true) or the others (false).
     */
    public List<Promotion> getPromotions(boolean percentual) {
        // The list is new on each call, but it holds the same Promotion objects, so selecting
        // through it changes this product's promotions.
        List<Promotion> result = new ArrayList<>();
        for (Promotion promotion : promotions) {
            if (promotion.isPercentual() == percentual) {
                result.add(promotion);
            }
        }
        return result;
    }

    /**
     * The selected promotion of that kind, or one with id -1 when none is.
     */
    public Promotion getPromotionSelected(boolean percentual) {
        for (Promotion promotion : getPromotions(percentual)) {
            if (promotion.isSelected()) {
                return promotion;
            }
        }
        // The -1 promotion is a placeholder that is not in the list; callers compare its id to
        // find that no promotion is selected.
        return new Promotion(-1);
    }

    public void clearSelectedPromotions(boolean percentual) {
        for (Promotion promotion : getPromotions(percentual)) {
            // Only promotions of the given kind are cleared; the other kind keeps its selection.
            promotion.setSelected(Promotion.PROMOTION_UNSELECTED);
        }
    }

    /**
     * Selects the promotion with that id among those of its kind; null clears the non percent
     * ones.
     */
    public void setSelectedPromotion(Promotion selectedPromotion) {
        // A non-null promotion only touches promotions of its own kind. Example: selecting percent
        // promotion 7 selects 7, unselects the other percent promotions and leaves the non-percent
        // ones as they were.
        boolean percentual = selectedPromotion != null && selectedPromotion.isPercentual();
        for (Promotion promotion : getPromotions(percentual)) {
            promotion.setSelected(selectedPromotion != null && promotion.getId() == selectedPromotion.getId()
                    ? Promotion.PROMOTION_SELECTED : Promotion.PROMOTION_UNSELECTED);
        }
    }

    public void setPromotions(List<Promotion> promotions) {
        // Null becomes an empty list so the loops above never meet null.
        this.promotions = promotions == null ? new ArrayList<>() : promotions;
    }

    public long getPromotionId() {
        return promotionId;
    }

    //</editor-fold>

    //<editor-fold desc="Attributes">

    public Attribute getAttributeSelector() {
        return attributeSelector;
    }

    public void setAttributeSelector(Attribute attributeSelector) {
        this.attributeSelector = attributeSelector == null ? new Attribute() : attributeSelector;
    }

    /**
     * The attribute value chosen with selectAttributeSelector, or an empty one (id 0).
     */
    public AttributeValue getAttributeSelectorSelected() {
        for (AttributeValue attributeValue : attributeSelector.getValues()) {
            if (attributeValue.isSelected()) {
                return attributeValue;
            }
        }
        return new AttributeValue();
    }

    /**
     * Selects the value whose token matches (an order line keeps it in its comments).
     */
    public void selectAttributeSelector(String token) {
        for (AttributeValue attributeValue : attributeSelector.getValues()) {
            // A null or empty token deselects every value. Otherwise only values whose token is
            // equal are selected.
            attributeValue.setSelected(token != null && !token.isEmpty() && token.equals(attributeValue.getToken()));
        }
    }

    //</editor-fold>

    public String getPhotoWithPrefix(String prefix) {
        // Plain concatenation, so the prefix must already end with any separator it needs.
        return prefix + photo;
    }

    public String getHistoryDateString() {
        // A history date of 0 or below shows as "-".
        return historyDate > 0 ? AppUtils.timestampToStringDate(historyDate) : "-";
    }

    public boolean isNotEmpty() {
        // The product counts as real when either id is non-zero.
        return productPrimaryId != 0 || productId != 0;
    }

    public boolean hasSerie() {
        // A missing serie counts as having none.
        return serie != null && serie.isNotEmpty();
    }

    @Override
    public long getCpObjectId() {
        return productId;
    }

    //<editor-fold desc="Getters/setters">

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductPrimaryId() {
        return productPrimaryId;
    }

    public void setProductPrimaryId(int productPrimaryId) {
        this.productPrimaryId = productPrimaryId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public String getEan() {
        return ean;
    }

    public String getEan2() {
        return ean2;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPrice() {
        return price;
    }

    public double getUnitsPrice() {
        return unitsPrice;
    }

    public void setUnitsPrice(double unitsPrice) {
        this.unitsPrice = unitsPrice;
    }

    public String getUnitsName() {
        return unitsName;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }

    public String getSymbolCatalogLeft() {
        return symbolCatalogLeft;
    }

    public String getSymbolCatalogRight() {
        return symbolCatalogRight;
    }

    public List<Price> getAdditionalPrices() {
        return additionalPrices;
    }

    public float getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(float orderItems) {
        // Unlike setOrderItemsWithCheck, this setter stores the value without checking the sign or
        // the minimum quantity.
        this.orderItems = orderItems;
    }

    public float getMinQuantity() {
        return minQuantity;
    }

    public float getQuantity() {
        return quantity;
    }

    public List<OrderLine> getOrderLines() {
        return orderLines;
    }

    public List<ProductUnit> getProductUnitsList() {
        return productUnitsList;
    }

    public void setProductUnitsList(List<ProductUnit> productUnitsList) {
        this.productUnitsList = productUnitsList;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isOpenQuantity() {
        return openQuantity;
    }

    public boolean isReservable() {
        return reservable;
    }

    public boolean isSellable() {
        return sellable;
    }

    public boolean isNewProduct() {
        return newProduct;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public boolean isOffer() {
        return offer;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isAddedToFavorites() {
        return addedToFavorites;
    }

    public boolean isFormerlyBought() {
        return formerlyBought;
    }

    public boolean isStockEnabled() {
        return stockEnabled;
    }

    public float getStockQuantity() {
        return stockQuantity;
    }

    public void setStockQuantity(float stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public long getStockDate() {
        return stockDate;
    }

    public String getStockComment() {
        return stockComment;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public void setStocks(List<Stock> stocks) {
        // Null becomes an empty list, which keeps the isEmpty checks in the stock methods working.
        this.stocks = stocks == null ? new ArrayList<>() : stocks;
    }

    public List<Lot> getLots() {
        return lots;
    }

    public Serie getSerie() {
        return serie;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getDiscountId() {
        return discountId;
    }

    public int getDiscountTypeId() {
        return discountTypeId;
    }

    public void setDiscountTypeId(int discountTypeId) {
        this.discountTypeId = discountTypeId;
    }

    public boolean isNoPriced() {
        return noPriced;
    }

    public void setNoPriced(boolean noPriced) {
        this.noPriced = noPriced;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<Attribute> getAttributesXML() {
        return attributesXML;
    }

    public void setAttributesXML(List<Attribute> attributesXML) {
        this.attributesXML = attributesXML;
    }

    public List<HistoryYear> getHistoryYears() {
        return historyYears;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAdding() {
        return adding;
    }

    public void setAdding(boolean adding) {
        this.adding = adding;
    }

    public boolean isSwipe() {
        return swipe;
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    //</editor-fold>
}
