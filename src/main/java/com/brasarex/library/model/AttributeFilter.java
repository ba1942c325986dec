/*
 * Holds one product-attribute filter, filled by Gson through the SerializedName keys, with a list
 * of AttributeValue objects that carry selection flags. filterType chooses how values are used:
 * spinner and multiselect filters select among values, while range filters use the first two
 * values as lower and upper bounds seeded from min and max. updateAttributeFilterValues merges a
 * fresh value list while keeping existing objects, and so their selections.
 * hasBeenUpdatedAttributeValues reports whether another filter's values or selections differ from
 * these.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AttributeFilter extends BrasaRexObject {

    public static final int TYPE_SPINNER = 1;
    public static final int TYPE_MULTISELECT = 2;
    public static final int TYPE_RANGE = 4;


    //<editor-fold desc="Fields">

    @SerializedName("attribute_id")
    private int attributeId = 0;

    private String name = "";

    @SerializedName("datatype")
    private int dataType = 0;

    @SerializedName("filter_type")
    private int filterType = TYPE_MULTISELECT;

    private int position = 0;

    private List<AttributeValue> values = new ArrayList<>();

    @SerializedName("is_global")
    private boolean isGlobal = false;

    //</editor-fold>

    //<editor-fold desc="Optional Fields">

    private boolean expanded = false;

    private float min = 0;
    private float max = 0;

    //</editor-fold>


    //<editor-fold desc="Functions">
    public int getSelectedAttributeValuesCount() {
        // Returns 0 for an empty value list.
        int sum = 0;

        for (AttributeValue value : this.values) {
            if (value.isSelected()) {
                sum++;
            }
        }

        return sum;
    }

    public void selectAllValues(boolean isSelected) {
        for (AttributeValue value : this.values) {
            value.setSelected(isSelected);
        }
    }

    /**
     * Every branch clears the selections. Range filters also write min and max, formatted as text
     * by AppUtils, into values 0 and 1, so they need at least two values or get throws
     * IndexOutOfBoundsException.
     */
    public void initAttributeFilterValues(MyActivity myActivity) {
        switch (filterType) {
            case TYPE_MULTISELECT:
                selectAllValues(false);
                break;
            case TYPE_SPINNER:
                selectAllValues(false);
                break;
            case TYPE_RANGE:
                selectAllValues(false);
                this.getValues().get(0).setValue(AppUtils.toStringNumber(myActivity, this.getMin()));
                this.getValues().get(1).setValue(AppUtils.toStringNumber(myActivity, this.getMax()));
                break;
            default:
                selectAllValues(false);
                break;
        }
    }

    /**
     * Rebuilds the list in the new list's order, reusing the old object for each matching id so
     * its selection survives. For example, old ids [1,2,3] with 2 selected and new ids [2,4] give
     * [old 2 still selected, new 4], dropping 1 and 3. Range filters keep their current values
     * untouched.
     */
    public void updateAttributeFilterValues(AttributeFilter attr) {
        // Not range filter
        if (filterType != TYPE_RANGE) {
            List<AttributeValue> updatedValues = new ArrayList<>();

            for (AttributeValue newAttrValue : attr.getValues()) {
                boolean isNew = true;

                for (AttributeValue oldAttrValue : values) {
                    if (oldAttrValue.getId() == newAttrValue.getId()) {
                        updatedValues.add(oldAttrValue);
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    updatedValues.add(newAttrValue);
                }
            }

            values = updatedValues;
        }
    }

    /**
     * Stops at the first selected value, and returns false for an empty list.
     */
    public boolean hasSelectedAttributeValues() {
        for (AttributeValue attributeValue : this.values) {
            if (attributeValue.isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the sizes differ, if any old id has no match in the new list, or if a
     * matched pair differs in its selected flag. For example, three ids on each side with one flag
     * flipped gives true. Only the first value with a matching id is compared.
     */
    public boolean hasBeenUpdatedAttributeValues(AttributeFilter newFilter) {
        if (this.values.size() != newFilter.getValues().size()) {
            return true;
        }

        for (AttributeValue oldAttrValue : this.values) {
            boolean isNew = true;

            for (AttributeValue newAttrValue : newFilter.getValues()) {
                if (oldAttrValue.getId() == newAttrValue.getId()) {
                    if (oldAttrValue.isSelected() != newAttrValue.isSelected()) {
                        return true;
                    }

                    isNew = false;
                    break;
                }
            }

            if (isNew) {
                return true;
            }
        }

        return false;
    }
    //</editor-fold>


    //<editor-fold desc="Getters/setters">

    public int getAttributeId() {
        return this.attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getDataType() {
        return this.dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFilterType() {
        return this.filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<AttributeValue> getValues() {
        return this.values;
    }

    /**
     * Sorts the stored list in place and returns that same list, so the order seen through
     * getValues() changes as well.
     */
    public List<AttributeValue> getValues(MyActivity myActivity) {
        return AttributeValue.sort(this.values, myActivity);
    }

    public void setValues(List<AttributeValue> values) {
        this.values = values;
    }

    public boolean isGlobal() {
        return this.isGlobal;
    }

    public void setGlobal(boolean global) {
        this.isGlobal = global;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    //</editor-fold>
}
