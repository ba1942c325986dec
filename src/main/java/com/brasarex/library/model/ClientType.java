/*
 * A client type group, loaded by Gson, with its list of values, a hidden flag for each screen, a
 * required flag and a filter widget type. Selection state lives on each ClientTypeValue; methods
 * here count, set, clear and read that state. Static helpers narrow a list of types to those shown
 * on one screen or usable as advanced filters. expanded and filterPosition have no SerializedName
 * and hold screen state only. getValues hands out the live list, so changes made through it change
 * this object.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClientType extends BrasaRexObject {
    //Client Type Type (group)
    public final static int CLIENT_TYPE_TYPE_ID = 1;

    /**
     * Values that filterType may hold; a new ClientType starts as a spinner.
     */
    public final static int TYPE_SPINNER = 1;
    public final static int TYPE_MULTISELECT = 2;
    public final static int TYPE_RANGE = 4;

    @SerializedName("client_type_group_id")
    private int clientTypeId = 0;
    private String name = "";
    private String token = "";
    private List<ClientTypeValue> values = new ArrayList<>();
    private boolean hidden = false;
    @SerializedName("hidden_new")
    private boolean hiddenNew = false;
    @SerializedName("hidden_edit")
    private boolean hiddenEdit = false;
    @SerializedName("hidden_list")
    private boolean hiddenList = false;
    @SerializedName("hidden_filter")
    private boolean hiddenFilter = false;
    private boolean required = false;
    @SerializedName("filter_type")
    private int filterType = TYPE_SPINNER;

    //Not parsed vars
    private boolean expanded = false;
    private int filterPosition = 0;


    /**
     * Maps a visibility key string to its flag. Any unrecognised key falls back to the general
     * hidden flag, as "hiddenView" does, and a null key throws NullPointerException from the
     * string switch.
     */
    public boolean isHidden(String hiddenVisibility) {
        //Check for which to check
        switch (hiddenVisibility) {
            case "hiddenNew": //New
                return hiddenNew;
            case "hiddenView": //View
                return hidden;
            case "hiddenEdit": //Edit
                return hiddenEdit;
            case "hiddenList": //List
                return hiddenList;
            case "hiddenFilter": //Filter
                return hiddenFilter;
            default:
                return hidden;
        }
    }

    @Override
    public boolean canBeDeleted(MyActivity context) {
        // Client types can never be deleted, whatever the context.
        return false;
    }

    /**
     * Counts every selected value, including a selected default value with id 0.
     */
    public int getSelectedClientTypesValuesCount() {
        //Look for element selected
        int count = 0;
        for (ClientTypeValue typeValue : values) {
            if (typeValue.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public void initFilterValues() {
        // Every branch, including unknown filter types, clears all selections, so the result is
        // the same for any filterType.
        switch (filterType) {
            case TYPE_MULTISELECT:
                selectAllValues(false);
                break;
            case TYPE_RANGE:
                selectAllValues(false);
                break;
            case TYPE_SPINNER:
                selectAllValues(false);
                break;
            default:
                selectAllValues(false);
        }
    }

    public void selectAllValues(boolean selection) {
        for (ClientTypeValue value : values) {
            value.setSelected(selection);
        }
    }

    /**
     * Single selection by id: each value whose id equals the item's becomes selected and all
     * others are cleared. If no id matches, nothing stays selected.
     */
    public void setSelectedValue(ClientTypeValue item) {
        //Look for element selected
        for (ClientTypeValue typeValue : values) {
            if (typeValue.getClientTypeValueId() == item.getClientTypeValueId()) {
                typeValue.setSelected(true);
            } else {
                typeValue.setSelected(false);
            }
        }
    }

    public static List<ClientType> getClientTypesForAdvancedFilters(List<ClientType> clientTypes) {
        List<ClientType> clientTypesFilter = new ArrayList<>();
        List<ClientType> clientTypesNotHidden = getClientTypesNotHidden(clientTypes, "hiddenFilter");
        for (ClientType clientType : clientTypesNotHidden) {
            // Types with an empty value list are dropped too, since they offer nothing to choose.
            if (clientType.getClientTypeId() != CLIENT_TYPE_TYPE_ID && !clientType.getValues().isEmpty()) { //Add to clientTypes if is not Type type. Types type is default filter.
                clientTypesFilter.add(clientType);
            }
        }
        return clientTypesFilter;
    }

    /**
     * The returned list is new, but it holds the same ClientType objects as the input.
     */
    public static List<ClientType> getClientTypesNotHidden(List<ClientType> clientTypes, String hiddenVisibility) {
        List<ClientType> filteredClientTypes = new ArrayList<>();
        for (ClientType clientType : clientTypes) {
            boolean hidden = clientType.isHidden(hiddenVisibility);
            if (!hidden) {
                filteredClientTypes.add(clientType);
            }
        }
        return filteredClientTypes;
    }

    public List<ClientTypeValue> getNotHiddenValues() {
        List<ClientTypeValue> typeValues = new ArrayList<>();
        for (ClientTypeValue value : values) {
            if (!value.isHidden()) {
                typeValues.add(value);
            }
        }
        return typeValues;
    }

    /**
     * Returns the name of the first selected value that is not the default (id 0). If only the
     * default is selected, or nothing is, the type's own name is returned, e.g. to label an unused
     * filter.
     */
    public String getSelectedFilterItemName() {
        for (ClientTypeValue typeValue : values) {
            //Skip the default value
            if (typeValue.isSelected() && typeValue.getClientTypeValueId() != 0) {
                return typeValue.getName();
            }
        }
        return name; //Place default client type name
    }

    /**
     * Unlike getSelectedFilterItemName, this counts a selected default value and returns "" when
     * nothing is selected.
     */
    public String getSelectedValueName() {
        for (ClientTypeValue typeValue : values) {
            if (typeValue.isSelected()) {
                return typeValue.getName();
            }
        }
        return "";
    }

    /**
     * Index in the full value list, hidden values included, of the first selected value, or -1 if
     * none is selected. For values A, B (selected), C the result is 1.
     */
    public int getSelectedValuePosition() {
        int position = 0;
        for (ClientTypeValue typeValue : getValues()) {
            if (typeValue.isSelected()) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public int getClientTypeId() {
        return clientTypeId;
    }

    public void setClientTypeId(int clientTypeId) {
        this.clientTypeId = clientTypeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ClientTypeValue> getValues() {
        return values;
    }

    public void setValues(List<ClientTypeValue> values) {
        this.values = values;
    }

    public void addClientTypeValue(ClientTypeValue clientTypeValue) {
        // Appends to whatever list is current, including one passed to setValues.
        this.values.add(clientTypeValue);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHiddenNew() {
        return hiddenNew;
    }

    public void setHiddenNew(boolean hiddenNew) {
        this.hiddenNew = hiddenNew;
    }

    public boolean isHiddenEdit() {
        return hiddenEdit;
    }

    public void setHiddenEdit(boolean hiddenEdit) {
        this.hiddenEdit = hiddenEdit;
    }

    public boolean isHiddenList() {
        return hiddenList;
    }

    public void setHiddenList(boolean hiddenList) {
        this.hiddenList = hiddenList;
    }

    public boolean isHiddenFilter() {
        return hiddenFilter;
    }

    public void setHiddenFilter(boolean hiddenFilter) {
        this.hiddenFilter = hiddenFilter;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }
}
