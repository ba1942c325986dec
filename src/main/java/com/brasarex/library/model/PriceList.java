package com.brasarex.library.model;

/**
 * Price list of a client or of the catalog. ClientsJSONParser reads and writes it (pricelist_id,
 * name, selected as "1"/"0").
 */
public class PriceList extends BrasaRexObject {

    private long priceListId;
    private String name;
    private boolean selected;

    public PriceList() {
        this.priceListId = 0;
        this.name = "";
        this.selected = false;
    }

    public long getPriceListId() {
        return priceListId;
    }

    public void setPriceListId(long priceListId) {
        this.priceListId = priceListId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getCpObjectId() {
        return priceListId;
    }
}
