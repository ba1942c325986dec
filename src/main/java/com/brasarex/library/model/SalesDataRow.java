/*
 * Holds one row of sales figures read from JSON, with visits, billing, additions, subtractions,
 * credits, totals, targets and the differences between them, each also kept for last year and for
 * an items count. Most figure getters take a billingSettings value: they return the amount field
 * when it equals CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT and the matching items field
 * otherwise. The period fields feed the label helpers, and typeId feeds getTypeIdName.
 * parseSalesDataRow turns a JSON array string into a list of rows, using the project's type
 * adapters for every boxed and primitive type the fields use.
 */
package com.brasarex.library.model;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SalesDataRow extends BrasaRexObject {
  /**
   * ROW_TYPE_HEADER, ROW_TYPE_FOOTER and ROW_TYPE_NORMAL use the same numbering as rowType, whose
   * starting value 0 equals ROW_TYPE_NORMAL; no method in this class refers to them.
   */
  public static final int ROW_TYPE_HEADER = 1;
  public static final int ROW_TYPE_FOOTER = 2;
  /**
   * The ROW_TYPE_ID_* values are the typeId codes that getTypeIdName turns into labels; they are
   * not in numeric order, and 4 has no constant here.
   */
  public static final int ROW_TYPE_ID_BILLING = 3;
  public static final int ROW_TYPE_ID_SUMAS = 6;
  public static final int ROW_TYPE_ID_RESTAS = 5;
  public static final int ROW_TYPE_NORMAL = 0;
  /**
   * Starts as "" rather than null, so a row built in code and never named returns an empty name.
   */
  @Expose
  @SerializedName("name")
  private String name = "";
  @Expose
  @SerializedName("visitas")
  private int visitas;
  @Expose
  @SerializedName("facturacion")
  private double facturacion;
  @Expose
  @SerializedName("sumas")
  private double sumas;
  @Expose
  @SerializedName("restas")
  private double restas;
  @Expose
  @SerializedName("total")
  private double total;
  @Expose
  @SerializedName("objetivos")
  private double objetivos;
  @Expose
  @SerializedName("ly")
  private int ly;
  @Expose
  @SerializedName("items_ly")
  private int itemsLy;
  @Expose
  @SerializedName("dif_target")
  private double difTarget;
  @Expose
  @SerializedName("dif_ly")
  private double difLy;
  @Expose
  @SerializedName("year")
  private int year;
  @Expose
  @SerializedName("month")
  private int month;
  @Expose
  @SerializedName("day")
  private int day;
  @Expose
  @SerializedName("cuatrimestre")
  private int cuatrimestre;
  @Expose
  @SerializedName("trimestre")
  private int trimestre;
  @Expose
  @SerializedName("dif_per_target")
  private double difPerTarget;
  @Expose
  @SerializedName("dif_per_ly")
  private double difPerLy;
  @Expose
  @SerializedName("accumulated")
  private double accumulated = 0;
  @Expose
  @SerializedName("visitas_ly")
  private int visitasLy;
  @Expose
  @SerializedName("year_ly")
  private int yearLy;
  @Expose
  @SerializedName("facturacion_ly")
  private double facturacionLy;
  @Expose
  @SerializedName("sumas_ly")
  private double sumasLy;
  @Expose
  @SerializedName("restas_ly")
  private double restasLy;
  @Expose
  @SerializedName("abonos")
  private double abonos;
  @Expose
  @SerializedName("abonos_ly")
  private double abonosLy;
  @Expose
  @SerializedName("total_ly")
  private double totalLy;
  @Expose
  @SerializedName("symbol_left")
  private String symbolLeft;
  @Expose
  @SerializedName("symbol_right")
  private String symbolRight;
  @Expose
  @SerializedName("dif_per_items_target")
  private double difPerItemsTarget;
  @Expose
  @SerializedName("dif_per_items_ly")
  private double difPerItemsLy;
  /**
   * Each *_items field pairs with an amount field of the same base name; the billing-aware getters
   * pick one of the pair, and the setters write only the amount side.
   */
  @Expose
  @SerializedName("facturacion_items")
  private double facturacionItems;
  @Expose
  @SerializedName("facturacion_items_ly")
  private double facturacionItemsLy;
  @Expose
  @SerializedName("sumas_items")
  private double sumasItems;
  @Expose
  @SerializedName("restas_items")
  private double restasItems;
  @Expose
  @SerializedName("total_items_ly")
  private double totalItemsLy;
  @Expose
  @SerializedName("objetivos_items")
  private double objetivosItems;
  @Expose
  @SerializedName("dif_items_target")
  private double difItemsTarget;
  @Expose
  @SerializedName("dif_items_ly")
  private double difItemsLy;
  @Expose
  @SerializedName("abonos_items")
  private double abonosItems;
  @Expose
  @SerializedName("total_items")
  private double totalItems;
  @Expose
  @SerializedName("accumulated_ly")
  private double accumulatedLy = 0;
  @Expose
  @SerializedName("abonos_items_ly")
  private double abonosItemsLy;
  /**
   * Read from the JSON key "type_id" and used only by getTypeIdName to choose a label.
   */
  @Expose
  @SerializedName("type_id")
  private int typeId;
  /**
   * Has no Gson annotations, so with the builder used here it maps to the key "rowType"; callers
   * normally set it through setRowType, and it starts at 0 (ROW_TYPE_NORMAL).
   */
  private int rowType = 0;

  /**
   * Joins the localized prefix, one space and the number; for example, cuatrimestre 2 gives the
   * four_month text followed by " 2", and a row without the field ends in " 0".
   */
  public String getStringFourMonth(MyActivity activity) {
    return activity.getString(R.string.four_month) + " " + this.cuatrimestre;
  }

  public String getStringQuarter(MyActivity activity) {
    return activity.getString(R.string.quarter) + " " + this.trimestre;
  }

  public String getStringDay(MyActivity activity) {
    return activity.getString(R.string.sales_day_prefix) + " " + this.day;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getVisitasLy() {
    return visitasLy;
  }

  public void setVisitasLy(int visitasLy) {
    this.visitasLy = visitasLy;
  }

  /**
   * Amount mode returns facturacionLy; any other billingSettings value returns facturacionItemsLy.
   * The same rule holds for every getter that takes billingSettings.
   */
  public double getFacturacionLy(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? facturacionLy : facturacionItemsLy;
  }

  public void setFacturacionLy(double facturacionLy) {
    this.facturacionLy = facturacionLy;
  }

  public double getSumasLy() {
    return sumasLy;
  }

  public void setSumasLy(double sumasLy) {
    this.sumasLy = sumasLy;
  }

  public double getRestasLy() {
    return restasLy;
  }

  public void setRestasLy(double restasLy) {
    this.restasLy = restasLy;
  }

  public double getTotalLy(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? totalLy : totalItemsLy;
  }

  public void setTotalLy(double totalLy) {
    this.totalLy = totalLy;
  }

  /**
   * In items mode the left symbol is always "" and the right symbol is the caller's defaultSymbol,
   * so the caller chooses the suffix shown next to item counts.
   */
  public String getSymbolLeft(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? symbolLeft : "";
  }

  public void setSymbolLeft(String symbolLeft) {
    this.symbolLeft = symbolLeft;
  }

  public String getSymbolRight(int billingSettings, String defaultSymbol) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? symbolRight : defaultSymbol;
  }

  public void setSymbolRight(String symbolRight) {
    this.symbolRight = symbolRight;
  }

  public int getYearLy() {
    return yearLy;
  }

  public void setYearLy(int yearLy) {
    this.yearLy = yearLy;
  }

  public int getVisitas() {
    return visitas;
  }

  public void setVisitas(int visitas) {
    this.visitas = visitas;
  }

  public double getFacturacion(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? facturacion : facturacionItems;
  }

  /**
   * Writes only the amount value, so in items mode getFacturacion still returns facturacionItems
   * unchanged; the other billing-aware setters behave the same way.
   */
  public void setFacturacion(double facturacion) {
    this.facturacion = facturacion;
  }

  public double getVentas() {
    return ventas;
  }

  public void setVentas(double ventas) {
    this.ventas = ventas;
  }

  /**
   * Declared after its accessors; Gson reads fields by reflection, so the position has no effect,
   * and the field maps to the key "ventas". It has no items counterpart.
   */
  @Expose
  @SerializedName("ventas")
  private double ventas;

  public double getAbonos(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? abonos : abonosItems;
  }

  public void setAbonos(double abonos) {
    this.abonos = abonos;
  }

  public double getAbonosLy(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? abonosLy : abonosItemsLy;
  }

  public void setAbonosLy(double abonosLy) {
    this.abonosLy = abonosLy;
  }

  public double getRestas(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? restas : restasItems;
  }

  public void setRestas(double restas) {
    this.restas = restas;
  }

  public double getSumas(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? sumas : sumasItems;
  }

  public void setSumas(double sumas) {
    this.sumas = sumas;
  }

  public double getTotal(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? total : totalItems;
  }

  public void setTotal(double total) {
    this.total = total;
  }

  public double getObjetivos(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? objetivos : objetivosItems;
  }

  public void setObjetivos(double objetivos) {
    this.objetivos = objetivos;
  }

  public int getLy() {
    return ly;
  }

  public void setLy(int ly) {
    this.ly = ly;
  }

  /**
   * Has no billing switch and no setter, so it changes only through the JSON key "items_ly".
   */
  public int getItemsLy() {
    return itemsLy;
  }

  public double getDifTarget(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? difTarget : difItemsTarget;
  }

  public void setDifTarget(double difTarget) {
    this.difTarget = difTarget;
  }

  public double getDifLy(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? difLy : difItemsLy;
  }

  public void setDifLy(double difLy) {
    this.difLy = difLy;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int getMonth() {
    return month;
  }

  public void setMonth(int month) {
    this.month = month;
  }

  public int getDay() {
    return day;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public int getCuatrimestre() {
    return cuatrimestre;
  }

  public void setCuatrimestre(int cuatrimestre) {
    this.cuatrimestre = cuatrimestre;
  }

  public int getTrimestre() {
    return trimestre;
  }

  public void setTrimestre(int trimestre) {
    this.trimestre = trimestre;
  }

  public double getDifPerTarget(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? difPerTarget : difPerItemsTarget;
  }

  public void setDifPerTarget(double difPerTarget) {
    this.difPerTarget = difPerTarget;
  }

  public double getDifPerLy(int billingSettings) {
    return billingSettings == CommercialDataConfigurations.DISPLAY_UNIT_AMOUNT ? difPerLy : difPerItemsLy;
  }

  public void setDifPerLy(double difPerLy) {
    this.difPerLy = difPerLy;
  }

  public int getRowType() {
    return rowType;
  }

  public void setRowType(int rowType) {
    this.rowType = rowType;
  }

  public double getAccumulated() {
    return accumulated;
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
   * The int field is widened to long on return; setTypeId still takes an int.
   */
  public long getTypeId() {
    return typeId;
  }

  public void setTypeId(int typeId) {
    this.typeId = typeId;
  }

  /**
   * Any typeId outside the three ROW_TYPE_ID_* codes, including the default 0, returns "".
   */
  public String getTypeIdName(MyActivity activity) {
    String typeIdName = "";
    switch (typeId) {
      case ROW_TYPE_ID_RESTAS:
        typeIdName = activity.getString(R.string.sales_data_restas);
        break;
      case ROW_TYPE_ID_BILLING:
        typeIdName = activity.getString(R.string.sales_data_facturacion);
        break;
      case ROW_TYPE_ID_SUMAS:
        typeIdName = activity.getString(R.string.sales_data_sumas);
        break;
    }
    return typeIdName;
  }

  /**
   * Builds a Gson instance for each call; every row in the array becomes one SalesDataRow, with
   * rowType left at its starting value unless the JSON carries a "rowType" key.
   */
  public static List<SalesDataRow> parseSalesDataRow(String value) {
    StringTypeAdapter string = new StringTypeAdapter();
    IntegerTypeAdapter integer = new IntegerTypeAdapter();
    BooleanTypeAdapter bool = new BooleanTypeAdapter();
    DoubleTypeAdapter d = new DoubleTypeAdapter();
    LongTypeAdapter l = new LongTypeAdapter();
    // The raw input goes through GsonParser.validateJsonString with the array list type before
    // Gson sees it.
    String json = GsonParser.validateJsonString(value, GsonParser.JSON_LIST_TYPE_ARRAY);
    // Each adapter is registered for both the boxed and the primitive type because Gson matches
    // registered adapters by exact type; for example, the int field visitas is served by the
    // int.class registration. The anonymous TypeToken subclass keeps the generic
    // List<SalesDataRow> type, so Gson builds SalesDataRow elements.
    return (new GsonBuilder()
      .registerTypeAdapter(Boolean.class, bool)
      .registerTypeAdapter(boolean.class, bool)
      .registerTypeAdapter(String.class, string)
      .registerTypeAdapter(Integer.class, integer)
      .registerTypeAdapter(int.class, integer)
      .registerTypeAdapter(Double.class, d)
      .registerTypeAdapter(double.class, d)
      .registerTypeAdapter(Long.class, l)
      .registerTypeAdapter(long.class, l)
      .create().fromJson(json, new TypeToken<List<SalesDataRow>>() {
      }.getType()));
  }
}
