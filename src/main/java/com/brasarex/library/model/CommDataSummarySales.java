/*
 * Gathers the sales summary figures, many of them in two forms, a money amount and an item count,
 * and lets one displayUnit decide which form the getters return. setDisplayUnit stores the unit,
 * pushes it into the nested cobertura, dif, actualCobertura and actualDif objects and loads the
 * item symbol, so those nested objects answer in the same unit as this one. Setters write only the
 * amount fields. Several figures, such as objetivoLy, accumulatedLy and accTargetLy, have a single
 * form that ignores the unit.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the value "summary.sales" in the Commercial Data Reports model: suma_resta,
 * abonos, total, objetivo, objetivo_ly, objetivo2, cobros, facturacion, facturacion_ly, cobertura,
 * dif, symbol_left, symbol_right, actual_cobertura and accumulated.
 */
public class CommDataSummarySales extends BrasaRexObject {
    /**
     * Defaults to DISPLAY_UNIT_AMOUNT. It is declared before actualCobertura and actualDif, so
     * their initializers below already see this value.
     */
    private int displayUnit = CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT;

    @SerializedName("suma_resta")
    @Expose
    private double sumaResta = 0;
    @SerializedName("abonos")
    @Expose
    private double abonos = 0;
    @SerializedName("abonos_items")
    @Expose
    private double abonosItems = 0;
    @SerializedName("total")
    @Expose
    private double total = 0;
    @SerializedName("total_items")
    @Expose
    private double totalItems = 0;
    @SerializedName("objetivo")
    @Expose
    private double objetivo = 0;
    @SerializedName("objetivo_items")
    @Expose
    private double objetivoItems = 0;
    @SerializedName("objetivo_ly")
    @Expose
    private double objetivoLy = 0;
    @SerializedName("objetivo2")
    @Expose
    private double objetivo2 = 0;
    @SerializedName("objetivo2_items")
    @Expose
    private double objetivo2Items = 0;
    @SerializedName("cobros")
    @Expose
    private double cobros = 0;
    @SerializedName("cobros_items")
    @Expose
    private double cobrosItems = 0;
    @SerializedName("pendiente")
    @Expose
    private double pendiente = 0;
    @SerializedName("pendiente_items")
    @Expose
    private double pendienteItems = 0;
    @SerializedName("facturacion")
    @Expose
    private double facturacion = 0;
    @SerializedName("facturacion_items")
    @Expose
    private double facturacionItems = 0;
    @SerializedName("facturacion_ly")
    @Expose
    private double facturacionLy = 0;
    @SerializedName("facturacion_items_ly")
    @Expose
    private double facturacionItemsLy = 0;
    @SerializedName("visitas")
    @Expose
    private int visitas = 0;
    @SerializedName("cobertura")
    @Expose
    private CommDataCobertura cobertura = new CommDataCobertura();
    @SerializedName("dif")
    @Expose
    private CommDataDif dif = new CommDataDif();
    @SerializedName("symbol_left")
    @Expose
    private String symbolLeft = "";
    @SerializedName("symbol_right")
    @Expose
    private String symbolRight = "";
    /**
     * Has no JSON key and stays empty until setDisplayUnit fills it, so getSymbolRight in item
     * mode returns an empty string before that call.
     */
    private String symbolItems = "";

    @SerializedName("actual_cobertura")
    @Expose
    private CommDataActualCobertura actualCobertura = new CommDataActualCobertura(displayUnit);

    @SerializedName("actual_dif")
    @Expose
    private CommDataActualDif actualDif = new CommDataActualDif(displayUnit);

    @SerializedName("total_accumulated")
    @Expose
    private double accumulated = 0;
    @SerializedName("total_accumulated_items")
    @Expose
    private double accumulatedItems = 0;

    @SerializedName("accumulated_ly")
    @Expose
    private double accumulatedLy = 0;

    @SerializedName("acc_target")
    @Expose
    private double accTarget = 0;
    @SerializedName("acc_target_items")
    @Expose
    private double accTargetItems = 0;

    @SerializedName("acc_target_ly")
    @Expose
    private double accTargetLy = 0;

    /**
     * Tests the amount field directly rather than calling getFacturacion, so the result is the
     * same in either unit: facturacion 0 with facturacionItems 12 is still empty.
     */
    public boolean isEmpty() {
        return facturacion == 0;
    }

    /**
     * Call this after any setCobertura, setDif, setActualCobertura or setActualDif, and after the
     * object is filled from JSON. A nested object put in later keeps its own unit until this
     * method runs again.
     */
    public void setDisplayUnit(MyActivity activity, int displayUnit) {
        this.displayUnit = displayUnit;
        dif.setDisplayUnit(displayUnit);
        actualDif.setDisplayUnit(displayUnit);
        cobertura.setDisplayUnit(displayUnit);
        actualCobertura.setDisplayUnit(displayUnit);
        // symbolItems is refreshed from the activity each time the unit is set, even when
        // switching back to the amount unit, where it is not used.
        symbolItems = CommercialDataConfigurations.getItemsDisplayUnit(activity);
    }

    /**
     * No item form exists, so the value is returned unchanged in either unit.
     */
    public double getSumaResta() {
        return sumaResta;
    }

    public void setSumaResta(double sumaResta) {
        this.sumaResta = sumaResta;
    }

    /**
     * Returns abonos in amount mode and abonosItems for any other unit; for example, abonos 250
     * and abonosItems 6 give 250 or 6.
     */
    public double getAbonos() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return abonos;
        } else {
            return abonosItems;
        }
    }

    /**
     * Writes only the amount figure; in item mode getAbonos keeps returning abonosItems, which has
     * no setter.
     */
    public void setAbonos(double abonos) {
        this.abonos = abonos;
    }

    public double getTotal() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return total;
        } else {
            return totalItems;
        }
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Ignores displayUnit because only an amount form exists, so item mode still returns the
     * amount value.
     */
    public double getObjetivoLy() {
        return objetivoLy;
    }

    public void setObjetivoLy(double objetivoLy) {
        this.objetivoLy = objetivoLy;
    }

    public double getObjetivo() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return objetivo;
        } else {
            return objetivoItems;
        }
    }

    public void setObjetivo(double objetivo) {
        this.objetivo = objetivo;
    }

    /**
     * Has no setter, so objetivo2 and objetivo2Items are set only from JSON.
     */
    public double getObjetivo2() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return objetivo2;
        } else {
            return objetivo2Items;
        }
    }


    public double getCobros() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return cobros;
        } else {
            return cobrosItems;
        }
    }

    public void setCobros(double cobros) {
        this.cobros = cobros;
    }

    public double getPendiente() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return pendiente;
        } else {
            return pendienteItems;
        }
    }

    public void setPendiente(double pendiente) {
        this.pendiente = pendiente;
    }

    /**
     * Uses the same switch as getAbonos: facturacion in amount mode, facturacionItems otherwise.
     */
    public double getFacturacion() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return facturacion;
        } else {
            return facturacionItems;
        }
    }

    public void setFacturacion(double facturacion) {
        this.facturacion = facturacion;
    }

    public double getFacturacionLy() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return facturacionLy;
        } else {
            return facturacionItemsLy;
        }
    }

    public void setFacturacionLy(double facturacionLy) {
        this.facturacionLy = facturacionLy;
    }

    /**
     * A plain count with no item variant, returned the same in either unit.
     */
    public int getVisitas() {
        return visitas;
    }

    public void setVisitas(int visitas) {
        this.visitas = visitas;
    }

    public CommDataCobertura getCobertura() {
        return cobertura;
    }

    public void setCobertura(CommDataCobertura cobertura) {
        this.cobertura = cobertura;
    }

    public CommDataDif getDif() {
        return dif;
    }

    public void setDif(CommDataDif dif) {
        this.dif = dif;
    }

    /**
     * In item mode returns symbolItems, the unit symbol loaded by setDisplayUnit, in place of the
     * right currency symbol.
     */
    public String getSymbolRight() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return symbolRight;
        } else {
            return symbolItems;
        }
    }

    public void setSymbolRight(String symbolRight) {
        this.symbolRight = symbolRight;
    }

    /**
     * In item mode the left symbol is dropped and an empty string is returned, so a value renders
     * as the number followed by the items symbol from getSymbolRight.
     */
    public String getSymbolLeft() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return symbolLeft;
        } else {
            return "";
        }
    }

    public void setSymbolLeft(String symbolLeft) {
        this.symbolLeft = symbolLeft;
    }

    /**
     * Returns the nested object itself, which carries the unit set by the last setDisplayUnit
     * call.
     */
    public CommDataActualCobertura getActualCobertura() {
        return actualCobertura;
    }

    public void setActualCobertura(CommDataActualCobertura actualCobertura) {
        this.actualCobertura = actualCobertura;
    }

    public CommDataActualDif getActualDif() {
        return actualDif;
    }

    public void setActualDif(CommDataActualDif actualDif) {
        this.actualDif = actualDif;
    }

    /**
     * Chooses accumulated or accumulatedItems by displayUnit, while getAccumulatedLy below has
     * only the amount form.
     */
    public double getAccumulated() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return accumulated;
        } else {
            return accumulatedItems;
        }
    }

    public void setAccumulated(double accumulated) {
        this.accumulated = accumulated;
    }

    public double getAccumulatedLy() {
        return accumulatedLy;
    }

    public void setAccumulatedLy(double accumulatedLy) {
        this.accumulatedLy = accumulatedLy;
    }

    /**
     * Returns accTarget in amount mode and accTargetItems otherwise; its last-year counterpart
     * getAccTargetLy does not depend on the unit.
     */
    public double getAccTarget() {
        if (displayUnit == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT) {
            return accTarget;
        } else {
            return accTargetItems;
        }
    }

    public void setAccTarget(double accTarget) {
        this.accTarget = accTarget;
    }

    public double getAccTargetLy() {
        return accTargetLy;
    }

    public void setAccTargetLy(double accTargetLy) {
        this.accTargetLy = accTargetLy;
    }
}
