/*
 * Groups order lines under one product family so they can be shown and totalled together. The
 * family fields are read from JSON, while total, subtotal, tax, lines and the expanded flag have
 * no JSON key and are set by code. getFamilyTotal sums the prices of the current lines, separately
 * from the stored total, and hasBundle checks the lines for a bundle line.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderFamily extends BrasaRexObject {

    @SerializedName("family_id")
    private Long familyId;

    @SerializedName("family_searchable")
    private Boolean familySearchable;

    @SerializedName("family_hidden")
    private Boolean familyHidden;

    @SerializedName("family_sellable")
    private Boolean familySellable;

    @SerializedName("family_name")
    private String familyName;

    private Double total;
    private Double subtotal;
    private Double tax;
    private List<OrderLine> lines;
    private boolean expanded;


    /**
     * A new family starts searchable, not hidden and not sellable, with zero amounts and an empty,
     * writable line list.
     */
    public OrderFamily() {
        this.familyId = 0L;
        this.familySearchable = true;
        this.familySellable = this.familyHidden = false;
        this.familyName = "";
        this.total = this.subtotal = this.tax = 0.0;
        lines = new ArrayList<>();
    }

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public Boolean getFamilySearchable() {
        return familySearchable;
    }

    public void setFamilySearchable(Boolean familySearchable) {
        this.familySearchable = familySearchable;
    }

    public Boolean getFamilyHidden() {
        return familyHidden;
    }

    public void setFamilyHidden(Boolean familyHidden) {
        this.familyHidden = familyHidden;
    }

    public Boolean getFamilySellable() {
        return familySellable;
    }

    public void setFamilySellable(Boolean familySellable) {
        this.familySellable = familySellable;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public List<OrderLine> getLines() {
        return lines;
    }

    public void setLines(List<OrderLine> lines) {
        this.lines = lines;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Recomputed on each call from the linePrice of each line, ignoring the stored total field.
     * For lines of 2.5 and 4.0 it returns 6.5, and with no lines it returns 0. lines must not be
     * null here, since it is iterated directly.
     */
    public double getFamilyTotal(){
        double total = 0;
        for(OrderLine orderLine : lines){
            total += orderLine.getLinePrice();
        }
        return total;
    }

    /**
     * Returns true as soon as one line has type TYPE_BUNDLE; bundle items and bundle components on
     * their own do not count.
     */
    public boolean hasBundle(){
        for(OrderLine orderLine : getLines()){
            if(orderLine.getOrderLineTypeId() == OrderLine.TYPE_BUNDLE){
                return true;
            }
        }
        return false;
    }
}
