/*
 * Holds one group of products together with the options that control how the group is shown and
 * filtered: filter lists, search text, selection flags and counters. Gson fills the fields from
 * JSON keys named in the annotations, and plain getters and setters expose them. The group's
 * identity for BrasaRexObject is its productGroupedTypeId. isExpanded is a client-side flag with
 * no JSON key annotation; it starts false and changes only through setExpanded.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Each getter returns the stored value or list as is, so a caller that edits a returned list is
 * editing this group's own data.
 */
public class ProductGroupedType extends BrasaRexObject {

    //XML↓
    @SerializedName("product_grouped_type_id")
    private long productGroupedTypeId;
    /**
     * Returned through the overridden getToken; the constructor starts it as an empty string, not
     * null.
     */
    private String token;
    @SerializedName("family_name")
    private String familyName;
    private String name;
    private String search;
    @SerializedName("multiple_items")
    private boolean multipleItems;
    @SerializedName("only_selected")
    private boolean onlySelected;
    @SerializedName("apply_to_all")
    private boolean applyToAll;
    @SerializedName("show_filter_collections")
    private boolean showFilterCollections;
    @SerializedName("show_filter_attributes")
    private boolean showFilterAttributes;
    @SerializedName("show_search")
    private boolean showSearch;
    @SerializedName("is_required")
    private boolean isRequired;
    /**
     * count, step, position and selectedItems start at 0, and their setters accept any int without
     * checking its range.
     */
    private int count;
    private int step;
    private int position;
    @SerializedName("selected_items")
    private int selectedItems;


    /**
     * Starts as an empty list. setProducts swaps in the caller's list reference rather than adding
     * to the current one.
     */
    private List<ProductPrimary> products;

    /**
     * Read from the "attributes_filter" key. Like products, it starts empty and is replaced as a
     * whole by its setter.
     */
    @SerializedName("attributes_filter")
    private List<AttributeFilter> attributeFilters;

    @SerializedName("families_filter")
    private List<Family> familyFilters;


    //CLIENT↓
    private boolean isExpanded;


    /**
     * Gives every String an empty value and every list a new empty ArrayList. Code that reads a
     * fresh instance can then call isEmpty() or iterate without a null check, until a setter or
     * deserialization puts something else there.
     */
    public ProductGroupedType(long productGroupedTypeId) {
        this.productGroupedTypeId = productGroupedTypeId;
        this.token= "";
        this.familyName= "";
        this.name= "";
        this.search= "";
        this.multipleItems= false;
        this.onlySelected= false;
        this.applyToAll= false;
        this.showFilterCollections= false;
        this.showFilterAttributes= false;
        this.showSearch= false;
        this.isRequired= false;
        this.count= 0;
        this.step= 0;
        this.position= 0;
        this.selectedItems= 0;
        this.products= new ArrayList<>();
        this.attributeFilters = new ArrayList<>();
        this.familyFilters = new ArrayList<>();
        this.isExpanded = false;
    }

    /**
     * Delegates with id 0, so an instance built without an id has the same defaults as any other.
     * Gson uses a no-argument constructor when a class has one, so a deserialized group starts
     * from these defaults and only the keys in the JSON overwrite them.
     */
    public ProductGroupedType() {
        this(0);
    }

    public long getProductGroupedTypeId() {
        return productGroupedTypeId;
    }

    public void setProductGroupedTypeId(long productGroupedTypeId) {
        this.productGroupedTypeId = productGroupedTypeId;
    }

    /**
     * Gives the group's own id as its BrasaRexObject identity. The value is the same one
     * getProductGroupedTypeId returns.
     */
    @Override
    public long getCpObjectId() {
        return productGroupedTypeId;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * The name getter and setter are overrides, so code that works with BrasaRexObject in general
     * reads and writes this field.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public boolean isMultipleItems() {
        return multipleItems;
    }

    public void setMultipleItems(boolean multipleItems) {
        this.multipleItems = multipleItems;
    }

    public boolean isOnlySelected() {
        return onlySelected;
    }

    public void setOnlySelected(boolean onlySelected) {
        this.onlySelected = onlySelected;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public boolean isShowFilterCollections() {
        return showFilterCollections;
    }

    public void setShowFilterCollections(boolean showFilterCollections) {
        this.showFilterCollections = showFilterCollections;
    }

    public boolean isShowFilterAttributes() {
        return showFilterAttributes;
    }

    public void setShowFilterAttributes(boolean showFilterAttributes) {
        this.showFilterAttributes = showFilterAttributes;
    }

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    /**
     * The field is named isRequired, but the accessor pair is isRequired/setRequired, and
     * setRequired writes that same field.
     */
    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(int selectedItems) {
        this.selectedItems = selectedItems;
    }

    public List<ProductPrimary> getProducts() {
        return products;
    }

    public void setProducts(List<ProductPrimary> products) {
        this.products = products;
    }

    /**
     * Client-only state. It is not tied to any annotated JSON key and the constructor sets it to
     * false.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public List<AttributeFilter> getAttributeFilters() {
        return attributeFilters;
    }

    public void setAttributeFilters(List<AttributeFilter> attributeFilters) {
        this.attributeFilters = attributeFilters;
    }

    public List<Family> getFamilyFilters() {
        return familyFilters;
    }

    public void setFamilyFilters(List<Family> familyFilters) {
        // Stores the given list reference directly, the same as the other list setters.
        this.familyFilters = familyFilters;
    }
}
