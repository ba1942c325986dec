package com.brasarex.library.model;

/**
 * Order type as configured in orders_filters_type: whether it is hidden in the orders list and
 * whether it starts selected in the type filter.
 */
public class OrderType extends BrasaRexObject {

    private int id = 0;
    private String name = "";
    private boolean hidden = false;
    private boolean selected = false;

    public OrderType copy() {
        OrderType orderType = new OrderType();
        orderType.id = this.id;
        orderType.name = this.name;
        orderType.hidden = this.hidden;
        orderType.selected = this.selected;
        return orderType;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
