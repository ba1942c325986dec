package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model that represents a filter which is shown in the different commercial data sections.
 */
public class CommDataFilter extends BrasaRexObject {

    /**
     * Section ids accepted by isHidden. Any other id falls to the SALES branch for states and
     * zones.
     */
    public static final int SALES = 0;
    public static final int SALES_PRODUCTS = 1;
    public static final int TASKS = 2;

    /**
     * The names compared against the JSON "name" value. getStringName ignores case, but isHidden's
     * switch matches case exactly.
     */
    private static final String STATES_FILTER = "states_filter";
    public static final String ZONES_FILTER = "zones_filter";
    private static final String RANKING_FILTER = "ranking_filter";
    private static final String CLIENT_RELATION_FILTER = "client_relation_filter";

    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("items")
    @Expose
    private List<CommDataFilterItem> items = new ArrayList<>();

    /**
     * @return Filter item which is selected. If none of the filter item lists is selected we return
     * a default one.
     */
    public CommDataFilterItem getSelectedFilterItem() {
        // The first selected item wins. If several items are selected, the later ones are ignored.
        for (CommDataFilterItem item : items) {
            if (item.isSelected()) {
                return item;
            }
        }

        // We return a default CommDataItemFilter if no one is selected
        CommDataFilterItem defaultItem = new CommDataFilterItem();
        // The id -1 marks "nothing selected". A new instance is returned on each call, and it is
        // never added to items.
        defaultItem.setId(-1);
        return defaultItem;
    }

    /**
     * @param context of the Android app.
     * @return The name of the selected list of filter items. If none is selected we return a
     * string that represents the type of list of filter items.
     */
    public String getSelectedFilterItemName(Context context) {
        for (CommDataFilterItem item : items) {
            // A selected item with id -1 counts as no selection, so the translated filter type
            // name is shown instead.
            if (item.isSelected() && item.getId() != -1) {
                return item.getName();
            }
        }


        return getStringName(context);
    }

    /**
     * @param context necessary to get the strings for the associated name of the list of filter
     *                items that is being checked.
     * @return Translated name of the type of list of filter items.
     */
    private String getStringName(Context context) {

        if (name.equalsIgnoreCase(STATES_FILTER)) {
            return context.getString(R.string.sales_filter_states);
        } else if (name.equalsIgnoreCase(ZONES_FILTER)) {
            return context.getString(R.string.sales_filter_zones);
        } else if (name.equalsIgnoreCase(RANKING_FILTER)) {
            return context.getString(R.string.comm_data_filter_ranking);
        } else if (name.equalsIgnoreCase(CLIENT_RELATION_FILTER)) {
            return context.getString(R.string.comm_data_filter_relation);
        } else {
            // Shown for any filter name outside the four known ones.
            return "-";
        }
    }

    /**
     * It selects in a list of filter items the item provided and deselect the rest.
     *
     * @param item The filter item we want to select.
     */
    public void setSelectedItem(CommDataFilterItem item) {
        for (CommDataFilterItem filterItem : items) {
            // Items are matched by id, not by reference. Every item sharing that id is selected,
            // and if no id matches, all items end up deselected.
            if (filterItem.getId() == item.getId()) {
                filterItem.setSelected(true);
            } else {
                filterItem.setSelected(false);
            }
        }
    }

    /**
     * In order to show the correct filters in the commercial data sections, we need to check every
     * time the configurations received.
     *
     * @param configurations plain java object that contains the valid keys to consult
     * @param sectionId      can be SALES, SALES_PRODUCTS or TASKS
     * @return true if the filter is not needed and false otherwise.
     */
    public boolean isHidden(CommercialDataConfigurations configurations, int sectionId) {
        int filterViewId;

        // The filter name is mapped to an index first, so that the section-specific lookups below
        // only depend on that index.
        switch (name) {
            case STATES_FILTER:
                filterViewId = 0;
                break;
            case ZONES_FILTER:
                filterViewId = 1;
                break;
            case RANKING_FILTER:
                filterViewId = 2;
                break;
            case CLIENT_RELATION_FILTER:
                filterViewId = 3;
                break;
            default:
                filterViewId = -1;
                break;
        }

        switch (filterViewId) {
            case 0: // States filter
                switch (sectionId) {
                    case SALES_PRODUCTS:
                        return configurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_STATES_VIEW.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_STATES_VIEW.second);
                    case TASKS:
                        return configurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_STATES_VIEW.first, CommercialDataConfigurations.TASKS_FILTER_STATES_VIEW.second);
                    case SALES:
                    default:
                        return configurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_STATES_VIEW.first, CommercialDataConfigurations.SALES_FILTER_STATES_VIEW.second);
                }
            case 1: // Zones filter
                switch (sectionId) {
                    case SALES:
                        return configurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_ZONES_VIEW.first, CommercialDataConfigurations.SALES_FILTER_ZONES_VIEW.second);
                    case SALES_PRODUCTS:
                        return configurations.isSectionHidden(CommercialDataConfigurations.SALES_PRODUCTS_FILTER_ZONES_VIEW.first, CommercialDataConfigurations.SALES_PRODUCTS_FILTER_ZONES_VIEW.second);
                    case TASKS:
                        return configurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_ZONES_VIEW.first, CommercialDataConfigurations.TASKS_FILTER_ZONES_VIEW.second);
                    default:
                        return configurations.isSectionHidden(CommercialDataConfigurations.SALES_FILTER_STATES_VIEW.first, CommercialDataConfigurations.SALES_FILTER_STATES_VIEW.second);
                }
            case 2: // Ranking filter
                // The ranking and relation filters always use the TASKS configuration keys,
                // whatever sectionId is passed.
                return configurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_RANKING_VIEW.first, CommercialDataConfigurations.TASKS_FILTER_RANKING_VIEW.second);
            case 3: // Relation client filter
                return configurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_RELATION_VIEW.first, CommercialDataConfigurations.TASKS_FILTER_RELATION_VIEW.second);
            default:
                // A filter with an unknown name is always hidden.
                return true;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<CommDataFilterItem> getItems() {
        return items;
    }

    public void setItems(List<CommDataFilterItem> items) {
        this.items = items;
    }

}
