/*
 * Holds one row of the grouped orders view: a group keyed by a string id, with its order count,
 * item count, total and the currency symbols to show around that total. The same id is parsed as
 * an order type number to pick the row's icon. The constructor sets every text field to an empty
 * string, so display code that joins them never meets null, while the numeric fields start at
 * zero. The name, orderId, date and items fields are only read in this class.
 */
package com.brasarex.library.model;

import android.graphics.drawable.Drawable;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;

/**
 * Orders grouped by type (id is the type id) with how many there are and their total; also a
 * product's order row in the orders by product lists.
 */
public class OrderGroup extends BrasaRexObject {

    private String id;
    private String name;
    private String typeName;
    private long orderId;
    private long date;
    private int items;
    private int orders;
    private double total;
    private String symbolLeft;
    private String symbolRight;

    /**
     * The id is kept as given and is not checked here; it matters again in getOrderGroupIcon,
     * which parses it as a number.
     */
    public OrderGroup(String id) {
        this.id = id;
        this.name = "";
        this.typeName = "";
        this.symbolLeft = "";
        this.symbolRight = "";
    }

    /**
     * The icon of the group's order type.
     */
    public Drawable getOrderGroupIcon(MyActivity activity) {
        // The string id is turned into the int type id that Order.getOrderTypeIcon expects. For an
        // id that is not a number, the result depends on what AppUtils.parseInt returns for it.
        return Order.getOrderTypeIcon(activity, AppUtils.parseInt(id));
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getOrderId() {
        return orderId;
    }

    @Override
    public long getDate() {
        return date;
    }

    public int getItems() {
        return items;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public void setSymbolLeft(String symbolLeft) {
        this.symbolLeft = symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }

    public void setSymbolRight(String symbolRight) {
        this.symbolRight = symbolRight;
    }
}
