/*
 * Extends the product model with the data of one line in an order, which Gson reads from JSON
 * through the SerializedName keys: ids, tokens, units, dates, status, prices, discounts, points
 * and line type. After Gson fills a line, parseOrderLinePostProcess has to run once to swap the
 * parsed unit prices into place and to set the parent item count and the no-price flag.
 * pricesChanged compares a line with an older copy, and updateOrderLine copies the server-computed
 * amounts from a fresh line into this one. The type and status constants drive isReservable,
 * showPrice and getStatusName.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.SerializedName;

/**
 * The Order Line specific object for any of the API functionality
 *
 */
public class OrderLine extends Product {
    /**
     * Line type ids as sent under "line_type_id". TYPE_DEFAULT is the constructor default, and
     * TYPE_RESERVE_PETITION alone makes isReservable true. TYPE_RESERVE can hide a zero price in
     * showPrice, and OrderFamily.hasBundle looks for TYPE_BUNDLE.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_POINTS = 3;
    public static final int TYPE_POINTS_RESERVE = 4;
    public static final int TYPE_RESERVE_PETITION = 5;
    public static final int TYPE_RESERVE = 6;

    public static final int TYPE_BUNDLE = 8;
    public static final int TYPE_BUNDLE_ITEM = 9;
    public static final int TYPE_BUNDLE_ITEM_COMPONENT = 11;

    /**
     * Status ids from "status_id" that getStatusName turns into labels; the constructor's 0
     * matches none of them.
     */
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_DELIVERING = 3;
    public static final int STATUS_AVAILABLE = 4;
    public static final int STATUS_EXHAUSTED = 5;


    @SerializedName("product_order_line_id")
    private long orderLineId;

    @SerializedName("product_order_line_external_token")
    private String externalToken;

    /**
     * Stays 0 from the constructor when the JSON has no parent line id.
     */
    @SerializedName("parent_product_order_line_id")
    private long parentProductOrderLineId;

    @SerializedName("product_order_id")
    private long orderId;

    @SerializedName("product_token")
    private String productToken;

    @SerializedName("product_units")
    private double productUnits;

    @SerializedName("product_units_name")
    private String productUnitsName;

    @SerializedName("promotion_order_line_token")
    private String promotionOrderLineToken;

    /**
     * Has no SerializedName, so Gson uses the field name itself as its key.
     */
    private String comments;

    @SerializedName("owner_name")
    private String orderLineOwnerName;

    /**
     * The "date_from" value is what getDate returns for an order line.
     */
    @SerializedName("date_from")
    private long date;

    @SerializedName("delivery_at")
    private long deliveryDate;

    @SerializedName("status_id")
    private int status;

    @SerializedName("status_reservable")
    private boolean statusReservable;

    /**
     * Not read from JSON under a key of its own; parseOrderLinePostProcess copies the parsed order
     * item count into it.
     */
    private float parentOrderItems;

    @SerializedName("product_price")
    private double productPrice;

    /**
     * Holds the "units_price" value only until parseOrderLinePostProcess swaps it with the
     * inherited unitsPrice.
     */
    @SerializedName("units_price")
    private double unitPrice;

    @SerializedName("price_pvd_id")
    private int pricePvdId;

    @SerializedName("price_pvd")
    private double pricePvd;

    /**
     * Has no JSON key annotation, and is an integer unlike the other amounts.
     */
    private int taxes;

    /**
     * Gson fills this from either "line_price" or "total_line", whichever key the JSON carries.
     */
    @SerializedName(value = "line_price", alternate = {"total_line"})
    private double linePrice;

    @SerializedName("line_type_id")
    private int orderLineTypeId;

    /**
     * Has no JSON key annotation; a gift line always shows its price in showPrice.
     */
    private boolean gift;

    @SerializedName("to_review")
    private boolean toReview;

    @SerializedName("unitary_discount")
    private double unitaryDiscount;

    @SerializedName("total_discount")
    private double totalDiscount;

    @SerializedName("unit_points")
    private double unitsPoints;


    @SerializedName("user_id")
    private long orderLineUserId;

    /**
     * Constructor for the cautious users
     */
    public OrderLine() {
        // Delegates with an order line id of 0.
        this(0);
    }

    /**
     * Main constructor, sets the default values for an Order Line object. Use this to create any new Order Line object.
     *
     * @param orderLineId the desired orderLineId for this Order Line
     */
    public OrderLine(long orderLineId) {
        // Product's constructor sets the inherited fields first. Each order-line field then gets a
        // default of an empty string, zero or false, except statusReservable, which starts true.
        super();
        this.orderLineId = orderLineId;
        this.parentProductOrderLineId = 0;
        this.orderId = 0;
        this.productToken = "";
        this.productUnits = 0;
        this.productUnitsName = "";
        this.promotionOrderLineToken = "";
        this.comments = "";
        this.orderLineOwnerName = "";
        this.date = 0;
        this.deliveryDate = 0;
        this.externalToken = "";
        this.orderLineTypeId = TYPE_DEFAULT;
        this.status = 0;
        this.statusReservable = true;
        this.parentOrderItems = 0;
        this.productPrice = 0;
        this.unitPrice = 0;
        this.pricePvdId = 0;
        this.pricePvd = 0;
        this.taxes = 0;
        this.linePrice = 0;
        this.gift = false;
        this.toReview = false;
        this.unitaryDiscount = 0;
        this.totalDiscount = 0;
        this.unitsPoints = 0;
        this.orderLineUserId = 0;
    }

    /**
     * Doubles and the inherited currency symbols are compared exactly, so any difference, even
     * 10.0 against 10.000001, counts as a change. this.symbolLeft and this.symbolRight must not be
     * null, since equals is called on them. Example: equal prices but symbolRight "$" against ""
     * returns true.
     */
    public boolean pricesChanged(OrderLine oldOrderLine) {
        return this.linePrice != oldOrderLine.linePrice ||
                this.productPrice != oldOrderLine.productPrice ||
                this.pricePvd != oldOrderLine.pricePvd ||
                this.unitPrice != oldOrderLine.unitPrice ||
                !this.symbolLeft.equals(oldOrderLine.symbolLeft) ||
                !this.symbolRight.equals(oldOrderLine.symbolRight);
    }

    /**
     * Takes the amounts, discounts, stock, delivery date, promotions and review flag from the
     * given line. Ids, type, tokens, units and comments stay as they were, and the inherited
     * adding flag is cleared last.
     */
    public void updateOrderLine(OrderLine orderLine) {
        this.linePrice = orderLine.getLinePrice();
        this.orderItems = orderLine.getOrderItems();
        this.unitPrice = orderLine.getUnitPrice();
        this.unitsPrice = orderLine.getUnitsPrice();
        this.discount = orderLine.getDiscount();
        this.discountId = orderLine.getDiscountId();
        this.unitaryDiscount = orderLine.getUnitaryDiscount();
        this.totalDiscount = orderLine.getTotalDiscount();
        this.stockQuantity = orderLine.getStockQuantity();
        this.stocks = orderLine.getStocks();
        this.deliveryDate = orderLine.getDeliveryDate();
        this.promotions = orderLine.getPromotions();
        this.toReview = orderLine.isToReview();
        this.setAdding(false);
    }

    /**
     * Must run exactly once per parsed line, because the swap below undoes itself on a second
     * call. Example: a parsed unitPrice of 3.0 and an inherited unitsPrice of 12.0 end as
     * unitsPrice 3.0 and unitPrice 12.0. A discount id of -1 marks the line as not priced.
     */
    public void parseOrderLinePostProcess() {
        setParentOrderItems(getOrderItems());

        // The temporary copy is needed because the two setters overwrite each other's source.
        double unitsPrice = getUnitsPrice();
        setUnitsPrice(getUnitPrice());
        setUnitPrice(unitsPrice);

        setNoPriced(getDiscountId() == -1);
    }

    @Override
    public int getIdToAddToCart() {
        // Returns the inherited product id, so adding an order line to the cart adds its product.
        return this.productId;
    }

    @Override
    public boolean dismissOnSetUnits(MyActivity activity) {
        // True for every order line, whatever the activity.
        return true;
    }

    @Override
    public boolean isReservable() {
        // Only a reserve petition line is reservable; a TYPE_RESERVE line or any other type
        // returns false.
        return orderLineTypeId == TYPE_RESERVE_PETITION;
    }

    /**
     * A limit of 0 means no limit and gives false. Otherwise the result is true only when this
     * line's delivery is strictly later, so 1500 against 1000 is true and 1000 against 1000 is
     * false.
     */
    public boolean isDeliveryDateExceeded(long deliveryDate) {
        return deliveryDate != 0 && this.deliveryDate > deliveryDate;
    }

    /**
     * Reads "orders_required_commentline_discount" from "orders_settings", and an absent key
     * counts as "false". Only the exact text "true" makes the comment required.
     */
    public static boolean requiredCommentLineDiscount(Context context) {
        return context.getSharedPreferences("orders_settings",
                Context.MODE_PRIVATE).getString(
                "orders_required_commentline_discount",
                "false").equals("true");
    }

    @Override
    public float getInitialAggregatorOrderItems(MyActivity activity) {
        // Starts from the line's current inherited item count, ignoring the activity.
        return orderItems;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public long getOrderLineId() {
        return orderLineId;
    }

    public void setOrderLineId(long orderLineId) {
        this.orderLineId = orderLineId;
    }

    public String getProductToken() {
        return productToken;
    }

    public void setProductToken(String productToken) {
        this.productToken = productToken;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getPricePvdId() {
        return pricePvdId;
    }

    public void setPricePvdId(int pricePvdId) {
        this.pricePvdId = pricePvdId;
    }

    public double getPricePvd() {
        return pricePvd;
    }

    public void setPricePvd(double pricePvd) {
        this.pricePvd = pricePvd;
    }

    public int getTaxes() {
        return taxes;
    }

    public void setTaxes(int taxes) {
        this.taxes = taxes;
    }

    public double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(double linePrice) {
        this.linePrice = linePrice;
    }

    public double getProductUnits() {
        return productUnits;
    }

    public void setProductUnits(double productUnits) {
        this.productUnits = productUnits;
    }

    public String getProductUnitsName() {
        return productUnitsName;
    }

    public void setProductUnitsName(String productUnitsName) {
        this.productUnitsName = productUnitsName;
    }

    public String getPromotionOrderLineToken() {
        return promotionOrderLineToken;
    }

    public void setPromotionOrderLineToken(String promotionOrderLineToken) {
        this.promotionOrderLineToken = promotionOrderLineToken;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public double getUnitaryDiscount() {
        return unitaryDiscount;
    }

    public void setUnitaryDiscount(double unitaryDiscount) {
        this.unitaryDiscount = unitaryDiscount;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public double getUnitsPoints() {
        return unitsPoints;
    }

    public void setUnitsPoints(double unitsPoints) {
        this.unitsPoints = unitsPoints;
    }

    public long getOrderLineUserId() {
        return orderLineUserId;
    }

    public void setOrderLineUserId(long orderLineUserId) {
        this.orderLineUserId = orderLineUserId;
    }

    public String getOrderLineOwnerName() {
        return orderLineOwnerName;
    }

    public void setOrderLineOwnerName(String orderLineOwnerName) {
        this.orderLineOwnerName = orderLineOwnerName;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExternalToken() {
        return externalToken;
    }

    public void setExternalToken(String externalToken) {
        this.externalToken = externalToken;
    }

    public long getParentProductOrderLineId() {
        return parentProductOrderLineId;
    }

    public void setParentProductOrderLineId(long parentProductOrderLineId) {
        this.parentProductOrderLineId = parentProductOrderLineId;
    }

    public float getParentOrderItems() {
        return parentOrderItems;
    }

    public void setParentOrderItems(float parentOrderItems) {
        this.parentOrderItems = parentOrderItems;
    }

    public int getOrderLineTypeId() {
        return orderLineTypeId;
    }

    public void setOrderLineTypeId(int orderLineTypeId) {
        this.orderLineTypeId = orderLineTypeId;
    }

    public boolean isStatusReservable() {
        return statusReservable;
    }

    public void setStatusReservable(boolean statusReservable) {
        this.statusReservable = statusReservable;
    }

    @Override
    public int getToAddOrderLineTypeId() {
        return orderLineTypeId;
    }

    public boolean isToReview() {
        return toReview;
    }

    public void setToReview(boolean toReview) {
        this.toReview = toReview;
    }

    public boolean showPrice(double price) {
        // Hides the price only for a TYPE_RESERVE line whose price is 0 and which is not a gift.
        // For example, TYPE_RESERVE with price 0 gives false, but the same line marked as a gift
        // gives true, and any non-zero price gives true.
        return orderLineTypeId != TYPE_RESERVE || price != 0 || isGift();
    }

    public String getStatusName(Context context) {
        // STATUS_IN_PROGRESS uses the route in-progress label, and 0 or any unknown status gets
        // the unavailable label.
        switch (status) {
            case STATUS_OPEN:
                return context.getResources().getString(R.string.order_line_status_open);
            case STATUS_DELIVERING:
                return context.getResources().getString(R.string.order_line_status_delivery_pending);
            case STATUS_IN_PROGRESS:
                return context.getResources().getString(R.string.route_status_in_progress);
            case STATUS_AVAILABLE:
                return context.getResources().getString(R.string.available);
            case STATUS_EXHAUSTED:
                return context.getResources().getString(R.string.exhausted);
            default:
                return context.getResources().getString(R.string.unavailable);
        }
    }


}
