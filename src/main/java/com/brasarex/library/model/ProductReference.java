/*
 * Models a single sellable variant of a product and keeps its own list of order lines in step with
 * updates from the order. updateProductUnits accepts only lines for this reference's product id.
 * It then copies the item count, but only when the line and the reference agree on being grouped,
 * merges the line into the local list by order-line id, and refreshes stock. A reference always
 * reports itself as a single reference, returns itself as its own reference, and uses productId
 * both in the cart and as its object id. selectableWarehouse depends on the ORDERS_MULTILINE
 * module and on whether the reference already has order lines.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * ProductPrimary holds these in its reference list and forwards order-line updates to the one
 * whose product id matches.
 */
public class ProductReference extends Product {

    private static final String LOG_TAG = "ProductReference";
    private float units;
    @SerializedName("product_items") private float historyItems;
    @SerializedName("product_totals") private float historyPrice;
    @SerializedName("preu_original") private String originalPrice;
    private int priceId;
    private double points;
    private boolean purchasable;
    private boolean addedToOrder;
    /**
     * groupedQuantity, promotionQuantity, promotionMinQuantity and benefitType are filled from
     * JSON. The constructor starts them at 0 or an empty string.
     */
    @SerializedName("product_grouped_quantity") private float groupedQuantity;
    @SerializedName("promotion_quantity") private float promotionQuantity;
    @SerializedName("promotion_min_quantity") private float promotionMinQuantity;
    @SerializedName("benefit_type") private String benefitType;

    public ProductReference() {
        this(0);
    }

    /**
     * units starts at 0 and addedToOrder at false. priceId, points, purchasable and the history
     * and price fields keep Java's defaults.
     */
    public ProductReference(Integer productId) {
        this.productId = productId;
        this.units = 0;
        this.addedToOrder = false;
        this.groupedQuantity = 0;
        this.promotionQuantity = 0;
        this.promotionMinQuantity = 0;
        this.benefitType = "";
    }

    /**
     * A reference always goes into the cart under its own productId, whatever its grouping.
     */
    @Override
    public int getIdToAddToCart() {
        return productId;
    }

    @Override
    public boolean hasPrice() {
        return !getPrice().isEmpty();
    }

    /**
     * Runs the parent reset first, then sets orderItems to 0 and empties this reference's order
     * lines.
     */
    @Override
    public void resetOrderItems() {
        super.resetOrderItems();
        this.orderItems = 0;
        getOrderLines().clear();
    }




    /**
     * Returns false and changes nothing unless the line's product id equals productId. Order
     * matters: the item count is set before the lines are merged, and stock is refreshed last.
     */
    @Override
    public boolean updateProductUnits(OrderLine orderLine) {
        boolean updated = false;
        // Inherited grouping decides the item count below, but not this id check.
        if(getIdToAddToCart() == orderLine.getProductId()) {
            updateOrderItems(orderLine);
            updateProductReferenceOrderLine(orderLine);
            setStockQuantity(orderLine.getStockQuantity());
            setStocks(orderLine.getStocks());
            setAdding(false);
            updated = true;
        }
        return updated;
    }

    /**
     * Copies the item count only when the line and the reference agree on grouping. Example: a
     * grouped line for an ungrouped reference leaves orderItems as it was, though the line is
     * still merged into the list.
     */
    private void updateOrderItems(OrderLine orderLine) {
        if (orderLine.isGrouped() && isGrouped())
            setOrderItems(orderLine.getOrderItems());
        else if(!orderLine.isGrouped() && !isGrouped())
                setOrderItems(orderLine.getOrderItems());
    }

    /**
     * Lines with order-line id 0 are skipped entirely. A line with a known id is updated in place
     * when its item count is non-zero and removed when the count is 0. An unknown id is appended
     * only if its count is non-zero.
     */
    private void updateProductReferenceOrderLine(OrderLine orderLine) {
        if(orderLine.getOrderLineId() != 0) {
            List<OrderLine> removeList = new ArrayList<>();
            boolean lineExists = false;
            for (OrderLine line : getOrderLines()) {
                if (line.getOrderLineId() == orderLine.getOrderLineId()) {
                    lineExists = true;
                    if (orderLine.getOrderItems() != 0) {
                        line.setOrderItems(orderLine.getOrderItems());
                        line.setProductUnitsList(orderLine.getProductUnitsList());
                        line.setUnitPrice(orderLine.getUnitPrice());
                        line.setAdding(false);
                    } else {
                        // Lines are collected here and removed after the loop, because removing
                        // from the list during the for-each would throw
                        // ConcurrentModificationException.
                        removeList.add(line);
                    }
                }

            }
            // Example: an incoming id 12 with 3 items that is not in the list gets added. The same
            // id arriving later with 0 items removes it.
            if (!lineExists && orderLine.getOrderItems() != 0)
                getOrderLines().add(orderLine);

            if (!removeList.isEmpty()) {
                getOrderLines().removeAll(removeList);
            }
        }
    }

    /**
     * With the ORDERS_MULTILINE module a warehouse can always be chosen. Without it, one can be
     * chosen only while the reference has no order lines.
     */
    @Override
    public boolean selectableWarehouse(MyActivity activity) {
        if (activity.hasModule("ORDERS_MULTILINE")) {
            return true;
        } else {
            return getOrderLines().isEmpty();
        }
    }






    /**
     * Always true, so code that asks a generic Product for its single reference gets this object
     * back from getProductReference.
     */
    @Override
    public boolean isSingleReference() {
        return true;
    }

    @Override
    public Product getProductReference() {
        return this;
    }

    public float getUnits() {
        return units;
    }

    public void setUnits(float units) {
        this.units = units;
    }

    @Override
    public boolean isReference() {
        return true;
    }

    public boolean isAddedToOrder() {
        return addedToOrder;
    }

    public void setAddedToOrder(boolean addedToOrder) {
        this.addedToOrder = addedToOrder;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public float getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(float historyItems) {
        this.historyItems = historyItems;
    }

    public float getHistoryPrice() {
        return historyPrice;
    }

    public void setHistoryPrice(float historyPrice) {
        this.historyPrice = historyPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getGroupedQuantity() {
        return groupedQuantity;
    }

    public void setGroupedQuantity(float groupedQuantity) {
        this.groupedQuantity = groupedQuantity;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public void setPurchasable(boolean purchasable) {
        this.purchasable = purchasable;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    /**
     * The object id is productId, the same id used for the cart and for matching order lines.
     */
    @Override
    public long getCpObjectId() {
        return productId;
    }

    public float getPromotionQuantity() {
        return promotionQuantity;
    }

    public void setPromotionQuantity(float promotionQuantity) {
        this.promotionQuantity = promotionQuantity;
    }

    public float getPromotionMinQuantity() {
        return promotionMinQuantity;
    }

    public void setPromotionMinQuantity(float promotionMinQuantity) {
        this.promotionMinQuantity = promotionMinQuantity;
    }

    public String getBenefitType() {
        return benefitType;
    }

    public void setBenefitType(String benefitType) {
        this.benefitType = benefitType;
    }
}
