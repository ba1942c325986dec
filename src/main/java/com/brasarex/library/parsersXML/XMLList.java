/*
 * Holds a named list or grid with its filter options and items, each stored in a map keyed by
 * insertion index.
 */
package com.brasarex.library.parsersXML;

import java.util.HashMap;

public class XMLList {

    /**
     * Display modes; XMLSection uses LIST as its default display value.
     */
    public static final String LIST = "list", GRID = "grid";
    private String name = "";
    private String show = "";
    private HashMap<Integer, FilterOption> filters = new HashMap<Integer, FilterOption>();
    private HashMap<Integer, ListItem> items = new HashMap<Integer, ListItem>();
    private int type;
    /**
     * Starts true, and adding items does not change it; only setListEmpty does.
     */
    private boolean listEmpty = true;

    public boolean isListEmpty() {
        return listEmpty;
    }

    public void setListEmpty(boolean listEmpty) {
        this.listEmpty = listEmpty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public HashMap<Integer, FilterOption> getFilters() {
        return filters;
    }

    public void setFilters(HashMap<Integer, FilterOption> filters) {
        this.filters = filters;
    }

    public HashMap<Integer, ListItem> getItems() {
        return items;
    }

    public void setItems(HashMap<Integer, ListItem> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addFilterOption(FilterOption option) {
        // The key is the current size, so after two adds the next key is 2. If a replaced map has
        // keys {0, 2}, the next add puts at 2 and overwrites that entry.
        filters.put(filters.size(), option);
    }

    public void addListItem(ListItem item) {
        items.put(items.size(), item);
    }
}
