/*
 * Holds one promotion as read from JSON through Gson, with JSON keys mapped to fields by the
 * serialized-name annotations, plus its selection state and chosen products. The int constructor
 * gives every field an empty or zero default, so a fresh object never holds null strings or a null
 * product list. The copy constructor duplicates a promotion and gives the copy its own product
 * list. The static canApplyPromotion decides from the activity's active order whether promotions
 * may be applied at all.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Promotion extends BrasaRexObject {
    public static final String TYPE_PRICE_GIFT = "Price Gift";
    public static final String TYPE_GIFT = "Gift";
    public static final String TYPE_GIFT_POINTS = "Gift Points";

    /**
     * Compared case-insensitively in isPercentual, so a type of "PERCENTUAL" or "percentual" also
     * counts as percentual.
     */
    private static final String TYPE_PERCENTUAL = "Percentual";

    /**
     * Values for the selected field; isSelected treats only 1 as selected, so any other number
     * reads as unselected.
     */
    public static final int PROMOTION_UNSELECTED = 0;
    public static final int PROMOTION_SELECTED = 1;

    @SerializedName("promotionlist_id")
    private long id;
    private String name;
    private String description;
    private String code;
    private String type;
    @SerializedName("activation_at")
    private long activationAt;
    @SerializedName("expiration_at")
    private long expirationAt;
    @SerializedName("cumplido")
    private boolean applicable;
    private int selected;
    private boolean accumulative;
    private boolean hidden;
    @SerializedName("promotion_condition_id")
    private int conditionId;
    private String file;
    /**
     * Products chosen for this promotion; it starts as an empty list and the getter returns it by
     * reference, so callers that add to it change this promotion.
     */
    private List<Product> selectedProducts;
    @SerializedName("file_id")
    private long fileId;

    public Promotion() {
        // Delegates to the int constructor with id 0, so a default promotion has id 0 until setId
        // or deserialisation replaces it.
        this(0);
    }

    /**
     * Sets strings to empty and numbers and flags to zero or false, so getters and isPercentual
     * work before any data is set; the int id widens into the long field.
     */
    public Promotion(int id) {
        this.id = id;
        name = "";
        description = "";
        code = "";
        this.type = "";
        activationAt = 0;
        expirationAt = 0;
        applicable = false;
        selected = PROMOTION_UNSELECTED;
        accumulative = false;
        hidden = false;
        conditionId = 0;
        file = "";
        selectedProducts = new ArrayList<>();
        fileId = 0;
    }

    // Copy constructor.
    public Promotion(Promotion promotion) {
        this.id = promotion.getId();
        this.name = promotion.getName();
        this.description = promotion.getDescription();
        this.code = promotion.getCode();
        this.type = promotion.getType();
        this.activationAt = promotion.getActivationAt();
        this.expirationAt = promotion.getExpirationAt();
        this.applicable  = promotion.isApplicable();
        this.selected = promotion.getSelected();
        this.accumulative = promotion.isAccumulative();
        this.hidden = promotion.isHidden();
        this.conditionId = promotion.getConditionId();
        this.file = promotion.getFile();
        // A new ArrayList over the same Product objects: adding to or removing from either list
        // leaves the other untouched, but both promotions share the products themselves.
        this.selectedProducts = new ArrayList<>(promotion.getSelectedProducts());
        this.fileId = promotion.getFileId();
    }

    public boolean isPercentual() {
        return type.equalsIgnoreCase(TYPE_PERCENTUAL);
    }

    public boolean isSelected() {
        return selected == PROMOTION_SELECTED;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getActivationAt() {
        return activationAt;
    }

    public void setActivationAt(long activationAt) {
        this.activationAt = activationAt;
    }

    public long getExpirationAt() {
        return expirationAt;
    }

    public void setExpirationAt(long expirationAt) {
        this.expirationAt = expirationAt;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isAccumulative() {
        return accumulative;
    }

    public void setAccumulative(boolean accumulative) {
        this.accumulative = accumulative;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getConditionId() {
        return conditionId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public long getFileId() {
        return fileId;
    }

    @Override
    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public List<Product> getSelectedProducts() {
        return selectedProducts;
    }

    public void setSelectedProducts(List<Product> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * True when there is no active order, when the active order is not joint, or when
     * checkCoordinatorUserId passes; evaluation short-circuits left to right, so isJointOrder is
     * reached only when an order exists.
     */
    public static boolean canApplyPromotion(MyActivity activity) {
        return (activity.getActiveOrder() == null ||
                !activity.getActiveOrder().isJointOrder() ||
                activity.checkCoordinatorUserId());
    }
}
