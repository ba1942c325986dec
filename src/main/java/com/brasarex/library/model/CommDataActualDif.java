/*
 * Holds an objective difference and last year's one, each as an amount and as an item count,
 * parsed by Gson from the "objetivo" keys. The display unit is kept on the object, amount by
 * default or as set by the constructor or setDisplayUnit. Both getters return the amount field for
 * DISPLAY_UNIT_AMOUNT and the items field for any other unit.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommDataActualDif extends BrasaRexObject {

    @Expose
    @SerializedName("objetivo")
    private double objetivo;
    @Expose
    @SerializedName("objetivo_items")
    private double objetivoItems;
    @Expose
    @SerializedName("objetivo_ly")
    private double objetivoLy;
    @Expose
    @SerializedName("objetivo_items_ly")
    private double objetivoItemsLy;
    /**
     * Gson uses the no-argument constructor, so parsed objects start in amount mode until
     * setDisplayUnit is called.
     */
    private int displayUnit;

    public CommDataActualDif() {
        this(CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT);
    }

    public CommDataActualDif(int displayUnit) {
        this.displayUnit = displayUnit;
        objetivo = 0;
        objetivoItems = 0;
        objetivoLy = 0;
        objetivoItemsLy = 0;
    }

    public void setDisplayUnit(int displayUnit) {
        this.displayUnit = displayUnit;
    }

    public double getObjetivoLy() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return objetivoLy;
        else return objetivoItemsLy;
    }

    public double getObjetivo() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) return objetivo;
        else return objetivoItems;
    }
}
