/*
 * Holds a pair of target figures, one for the current year and one for last year. Each figure is
 * kept both as an amount and as an item count, and the getters hand back one of the two depending
 * on displayUnit. The no-arg constructor picks the amount unit. setDisplayUnit only changes which
 * figure the getters return; it never touches the stored values.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the objects of the key "cobertura" inside the Commercial Data Reports
 * model: objetivo, objetivo_ly.
 * There are 2 possible values: objetivo_items, objetivo_items_ly
 */
public class CommDataCobertura extends BrasaRexObject {

    private int displayUnit;

    @SerializedName("objetivo")
    @Expose
    private double objetivo;
    @SerializedName("objetivo_ly")
    @Expose
    private double objetivoLy;
    @SerializedName("objetivo_items")
    @Expose
    private double objetivoItems;
    @SerializedName("objetivo_items_ly")
    @Expose
    private double objetivoItemsLy;

    public CommDataCobertura() {
        this(CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT);
    }

    public CommDataCobertura(int displayUnit) {
        this.displayUnit = displayUnit;
        objetivo = 0;
        objetivoItems = 0;
        objetivoLy = 0;
        objetivoItemsLy = 0;
    }

    public void setDisplayUnit(int displayUnit) {
        this.displayUnit = displayUnit;
    }

    /**
     * Any unit other than DISPLAY_UNIT_AMOUNT selects the item figure. For example, objetivoLy 900
     * and objetivoItemsLy 20 give 900 in amount mode and 20 otherwise.
     */
    public double getObjetivoLy() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT)
            return objetivoLy;
        else
            return objetivoItemsLy;
    }

    public double getObjetivo() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT)
            return objetivo;
        else
            return objetivoItems;
    }
}
