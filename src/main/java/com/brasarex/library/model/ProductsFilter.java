/*
 * Holds the product-list filter (search text, family ids, attribute filters,
 * stock/new/points/reserve flags, sort order, search type) and turns it into request JSON via
 * toJsonString, or into a Gson string via toJsonForSaveOnSp that update(String, ...) reads back.
 * The Context constructor applies a profile, reads default order and stock settings and builds
 * four search types; copy goes through that constructor too. update parses a JSON string into a
 * second instance and merges only some of its fields, reporting whether anything differed, and
 * checkIsFiltered then recomputes the cached isFiltered flags. familyIds and backupFamilyIds share
 * the family selection, and updateFamiliesAndAttributes, cleared by setFamilyFilter, decides
 * whether update may touch families and attributes and whether restoreFamilyIds refills from the
 * backup.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.FloatTypeAdapter;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsFilter implements Filter {
    private static final String LOG_TAG = "ProductsFilter";

    /**
     * Keys written by toJson and getAttributeFiltersJSONArray.
     */
    private static final String PRODUCT_SEARCH = "search";
    private static final String FAMILY_ID = "family_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String ORDER_BY = "listorder";
    private static final String FAVORITE_LIST_ID = "favoritelist_id";
    private static final String ATTRIBUTE_FILTERS = "filters_input";
    private static final String IS_NEW = "is_new";
    private static final String POINTS = "points";
    private static final String RESERVE = "is_reservable";
    private static final String SELLABLE = "is_sellable";
    private static final String ONLY_DIFFERENT_CLIENT_PRICES = "only_different_client_prices";
    private static final String HAS_STOCK = "has_stock";
    private static final String TYPE = "type";
    private static final String VALUES = "values";
    private static final String ATTRIBUTE_ID = "attribute_id";
    public static final String EXACT_PHRASE = "exact_phrase";
    public static final String SEARCH_OPTION = "search_option";

    /**
     * Profile codes read by applyProfile; PROFILE_DEFAULT sets no flag.
     */
    public static final int PROFILE_DEFAULT = 0;
    public static final int PROFILE_POINTS = 1;
    public static final int PROFILE_RESERVE = 2;

    /**
     * Sent as family_id only when non-empty, and compared in order with backupFamilyIds by
     * checkIsFilteredFamilies.
     */
    private List<Integer> familyIds = new ArrayList<>();
    /**
     * Baseline family selection, filled by setFamiliesTreeFilter (onlyAddFirstLevel true) or
     * initBackupFamilyIds and read back by restoreFamilyIds.
     */
    List<Integer> backupFamilyIds = new ArrayList<>();
    private List<AttributeFilter> attributeFilters = new ArrayList<>();
    private List<SearchType> searchTypes = new ArrayList<>();
    /**
     * A zero favoriteListId or productId leaves that key out of the request JSON.
     */
    private long favoriteListId = 0;
    private int productId = 0;
    private String productSearch = "";
    /**
     * Replaced by the configured order in the Context constructor; the no-arg constructor keeps
     * "default".
     */
    private String orderBy = "default";
    private boolean isNew = false;
    private boolean hasStock = false;
    private boolean isPoints = false;
    private boolean onlyDifferentClientPrices = false;
    private boolean isReserve = false;
    private boolean isSellable;
    /**
     * Stock setting read from configuration; checkIsFiltered counts hasStock as a filter only when
     * it differs from this value.
     */
    private boolean hasStockDefault;
    /**
     * Written by update only when updatedFromView is true.
     */
    private boolean hasChanged = false;
    /**
     * Stays true until setFamilyFilter; while true, update may replace familyIds and
     * attributeFilters, and restoreFamilyIds leaves familyIds empty.
     */
    private boolean updateFamiliesAndAttributes = true;
    /**
     * Cached results of checkIsFiltered; stale until it is called again.
     */
    private boolean isFiltered = false;
    private boolean isFilteredFamilies = false;

    /**
     * Gson's fromJson in update builds instances through this constructor, so fields absent from
     * the parsed JSON keep these initial values and searchTypes starts empty.
     */
    public ProductsFilter() {

    }

    /**
     * hasStock starts equal to hasStockDefault, so a fresh filter is not counted as stock-filtered
     * by checkIsFiltered.
     */
    public ProductsFilter(int defaultProductsFilter, Context context) {
        this();
        applyProfile(defaultProductsFilter);
        orderBy = getOrderByFromConfig(context);
        hasStockDefault = getHasStockFromConfig(context);
        hasStock = hasStockDefault;
        initSearchTypes(context);
    }

    /**
     * Any other value, including PROFILE_DEFAULT, changes nothing; a flag already set is never
     * cleared here.
     */
    public void applyProfile(int productsFilterProfile) {
        switch (productsFilterProfile) {
            case PROFILE_POINTS:
                isPoints = true;
                break;
            case PROFILE_RESERVE:
                isReserve = true;
                break;
        }
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * With attributeFilters true the selected attribute values are added under filters_input; the
     * activity is passed on for parsing float values.
     */
    public String toJsonString(MyActivity activity, boolean attributeFilters) {
        JSONObject jsonObject = toJson();
        if (attributeFilters) {
            JSONArray jsonArray = getAttributeFiltersJSONArray(activity);
            try {
                jsonObject.put(ATTRIBUTE_FILTERS, jsonArray);
            } catch (JSONException e) {
                LogCp.e(LOG_TAG, e.getMessage(), e);
            }
        }

        return jsonObject.toString();
    }

    /**
     * Optional keys are added only when set; points, reserve, exact-phrase and client-price flags
     * go out as 1/0 while is_new and has_stock go out as JSON booleans. Any JSONException yields
     * an empty object instead of a partial one.
     */
    private JSONObject toJson() {
        JSONObject result = new JSONObject();
        JSONArray jFamilyIds = new JSONArray(familyIds);

        try {
            result.put(PRODUCT_SEARCH, productSearch);
            if (!familyIds.isEmpty())
                result.put(FAMILY_ID, jFamilyIds);
            if (productId != 0)
                result.put(PRODUCT_ID, productId);
            result.put(ORDER_BY, orderBy);
            if (favoriteListId != 0)
                result.put(FAVORITE_LIST_ID, favoriteListId);
            result.put(IS_NEW, isNew);
            result.put(HAS_STOCK, hasStock);
            result.put(ONLY_DIFFERENT_CLIENT_PRICES, onlyDifferentClientPrices ? 1 : 0);
            result.put(POINTS, isPoints ? 1 : 0);
            result.put(RESERVE, isReserve ? 1 : 0);
            // getSelectedSearchType is called twice; with no selected type both calls return a
            // fresh default SearchType.
            result.put(EXACT_PHRASE, getSelectedSearchType().isExactPhrase() ?(1):(0));
            result.put(SEARCH_OPTION, getSelectedSearchType().getSearchOption());

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error creating ProductsFilter JSON", e);
            return new JSONObject();
        }

        LogCp.d(LOG_TAG, "JSON String filter: " + result.toString());
        return result;
    }


    /**
     * Returns the first selected type in list order; an empty list (as after the no-arg
     * constructor) yields a new SearchType with its class defaults.
     */
    public SearchType getSelectedSearchType() {
        for (SearchType searchType : searchTypes) {
            if (searchType.isSelected())
                return searchType;
        }
        return new SearchType();
    }
    /**
     * Clears the selection and locks families and attributes against update before collecting the
     * selected descendants of family into both familyIds and backupFamilyIds.
     */
    public void setFamilyFilter(Family family) {
        familyIds.clear();
        backupFamilyIds.clear();
        attributeFilters.clear();
        updateFamiliesAndAttributes = false;
        setFamiliesTreeFilter(family, true);
    }

    /**
     * The root family itself is never checked, only its subfamilies and their descendants.
     */
    public void setFamiliesTreeFilter(Family family, boolean onlyAddFirstLevel) {
        for (Family subFamily : family.getSubFamilies()) {
            setFamiliesTreeFilterRecursive(subFamily, onlyAddFirstLevel);
        }
    }

    /**
     * Depth-first, so a selected parent's id comes before those of its selected children; the flag
     * is passed down unchanged, so with true every selected id at any depth also goes into
     * backupFamilyIds.
     */
    private void setFamiliesTreeFilterRecursive(Family family, boolean onlyAddFirstLevel) {
        if (family.isSelected()) {
            familyIds.add(family.getId());
            if (onlyAddFirstLevel) {
                backupFamilyIds.add(family.getId());
            }
        }

        for (Family subFamily : family.getSubFamilies()) {
            setFamiliesTreeFilterRecursive(subFamily, onlyAddFirstLevel);
        }
    }

    /**
     * Seeds the backup only when it is empty, so a backup built by setFamilyFilter is kept.
     */
    public void initBackupFamilyIds(List<Family> families) {
        if (backupFamilyIds.isEmpty()) {
            for (Family family : families) {
                backupFamilyIds.add(family.getId());
            }
        }
    }

    /**
     * Always empties familyIds; they are refilled from the backup only after setFamilyFilter has
     * set updateFamiliesAndAttributes to false.
     */
    public void restoreFamilyIds() {
        clearFamilyIds();
        if (!updateFamiliesAndAttributes) {
            for (Integer backupFamilyId : backupFamilyIds) {
                addFamilyId(backupFamilyId);
            }
        }
    }

    public void addFamilyId(Integer familyId) {
        familyIds.add(familyId);
    }

    /**
     * The Integer parameter selects List.remove(Object), so the first element equal to the id is
     * removed, not the element at that index.
     */
    public void removeFamilyId(Integer familyId) {
        familyIds.remove(familyId);
    }


    public void clearFamilyIds() {
        familyIds.clear();
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductSearch() {
        return productSearch;
    }

    public void setProductSearch(String productSearch) {
        this.productSearch = productSearch;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<Integer> getFamilyIds() {
        return familyIds;
    }

    /**
     * Keeps the caller's list itself, so later clear/add calls in update change that list too.
     */
    public void setFamilyIds(List<Integer> familyIds) {
        this.familyIds = familyIds;
    }

    public long getFavoriteListId() {
        return favoriteListId;
    }

    public void setFavoriteListId(long favoriteListId) {
        this.favoriteListId = favoriteListId;
    }

    public List<AttributeFilter> getAttributeFilters() {
        return attributeFilters;
    }

    public void setAttributeFilters(List<AttributeFilter> attributeFilters) {
        this.attributeFilters = attributeFilters;
    }


    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    public boolean isOnlyDifferentClientPrices() {
        return onlyDifferentClientPrices;
    }

    public void setOnlyDifferentClientPrices(boolean onlyDifferentClientPrices) {
        this.onlyDifferentClientPrices = onlyDifferentClientPrices;
    }

    public boolean isPoints() {
        return isPoints;
    }

    public void setPoints(boolean points) {
        isPoints = points;
    }

    public boolean isReserve() {
        return isReserve;
    }

    public void setReserve(boolean reserve) {
        isReserve = reserve;
    }

    public boolean isSellable() {
        return isSellable;
    }

    public void setSellable(boolean sellable) {
        isSellable = sellable;
    }


    public List<SearchType> getSearchTypes(){
        return searchTypes;
    }

    /**
     * Each element is unboxed, so a null id throws NullPointerException.
     */
    public JSONArray getFamilyIdsJSONArray() {
        JSONArray result = new JSONArray();

        for (int i = 0; i < familyIds.size(); i++) {
            result.put(familyIds.get(i).intValue());
        }

        return result;
    }

    /**
     * Adds one object (attribute_id, type, values) per filter with at least one selected value; a
     * JSONException discards the whole array and returns an empty one.
     */
    public JSONArray getAttributeFiltersJSONArray(MyActivity activity) {
        JSONArray result = new JSONArray();

        try {
            for (int i = 0; i < attributeFilters.size(); i++) {
                AttributeFilter attributeFilter = attributeFilters.get(i);
                if (attributeFilters.get(i).hasSelectedAttributeValues()) {
                    JSONObject filterObject = new JSONObject();
                    filterObject.put(ATTRIBUTE_ID, attributeFilter.getAttributeId());
                    filterObject.put(TYPE, attributeFilter.getFilterType());

                    JSONArray values = new JSONArray();

                    // Filter type 4 holds numeric values, sent as floats instead of ids
                    if (attributeFilter.getFilterType() == 4) {
                        List<AttributeValue> floatAttributeValues = attributeFilter.getValues();
                        for (AttributeValue attributeValue: floatAttributeValues) {
                            if (attributeValue.isSelected()) {
                                values.put(AppUtils.parseFloat(activity, attributeValue.getValue()));
                            }
                        }
                    } else {
                        // For other types the selected values are sent by id.
                        List<AttributeValue> attributeValues = attributeFilter.getValues();
                        for (AttributeValue attributeValue: attributeValues) {
                            if (attributeValue.isSelected()) {
                                values.put(attributeValue.getId());
                            }
                        }
                    }

                    filterObject.put(VALUES, values);

                    result.put(filterObject);
                }
            }
        } catch (JSONException e) {
            LogCp.d(LOG_TAG, "Error parsing ProductsFilter to json: " + e.getMessage());
            return new JSONArray();
        }
        return result;
    }


    @Override
    public ProductsFilter copy(Context context) {
        ProductsFilter result = new ProductsFilter(PROFILE_DEFAULT, context);
        result.productId = productId;
        result.productSearch = productSearch;
        result.familyIds = new ArrayList<>();
        for (Integer familyId : familyIds) {
            result.familyIds.add(familyId);
        }
        result.orderBy = orderBy;
        result.favoriteListId = favoriteListId;
        result.isNew = isNew;
        result.hasStock = hasStock;
        result.hasStockDefault = hasStockDefault;
        result.onlyDifferentClientPrices = onlyDifferentClientPrices;
        result.isPoints = isPoints;
        return result;
    }

    public String toJsonForSaveOnSp() {
        // Gson writes every non-static, non-transient field, private ones and lists included,
        // using the registered adapters for the listed types.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .create();
        return gson.toJson(this);
    }

    public boolean update(String json, boolean updatedFromView, boolean checkFiltered, boolean checkSearchTypes, boolean clearAttributeFilters) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .create();
        // Parsing "{}" gives an instance whose hasStock and hasStockDefault are false; if the
        // configured default is true, merging it unchanged would switch stock off, so the exact
        // string "{}" first resets both to this instance's hasStockDefault.
        ProductsFilter productsFilterUpdated = gson.fromJson(json, ProductsFilter.class);
        if (json.equals("{}")) {
            setDefaultProductsFilter(productsFilterUpdated);
        }
        return update(productsFilterUpdated, updatedFromView, checkFiltered, checkSearchTypes, clearAttributeFilters);
    }

    /**
     * Copies this instance's configured stock default into the parsed instance.
     */
    private void setDefaultProductsFilter(ProductsFilter productsFilterUpdated) {
        productsFilterUpdated.setHasStockDefault(hasStockDefault);
        productsFilterUpdated.setHasStock(hasStockDefault);
    }


    /**
     * Of the flags only hasStock, isNew and isReserve are merged; search text, order, points and
     * other fields are left as they are. Returns true if any merged field differed; clearing
     * attribute filters on request does not count as a change.
     */
    private boolean update(ProductsFilter productsFilterUpdated, boolean updatedFromView, boolean checkFiltered, boolean checkSearchTypes, boolean clearAttributeFilters) {
        boolean hasBeenUpdated = false;
        if (updateFamiliesAndAttributes) {
            if (!clearAttributeFilters) {
                if (updateAttributeFilters(productsFilterUpdated)) hasBeenUpdated = true;
            } else {
                attributeFilters.clear();
            }

            //check if we need to update familyIds
            if (!familyIds.equals(productsFilterUpdated.familyIds)) {
                familyIds.clear();
                familyIds.addAll(productsFilterUpdated.familyIds);
                hasBeenUpdated = true;
            }
        }

        if (hasStock != productsFilterUpdated.hasStock) {
            hasStock = productsFilterUpdated.hasStock;
            hasBeenUpdated = true;
        }

        if (isNew != productsFilterUpdated.isNew) {
            isNew = productsFilterUpdated.isNew;
            hasBeenUpdated = true;
        }

        if (isReserve != productsFilterUpdated.isReserve) {
            isReserve = productsFilterUpdated.isReserve;
            hasBeenUpdated = true;
        }

        // When updatedFromView is true, hasChanged is overwritten and can go back to false.
        if (updatedFromView) {
            hasChanged = hasBeenUpdated;
        }

        if (checkFiltered) {
            checkIsFiltered();
        }

        // Search types are replaced only when the parsed list is non-empty, so "{}" keeps the
        // current ones.
        if (checkSearchTypes && !productsFilterUpdated.searchTypes.isEmpty()) {
            searchTypes.clear();
            searchTypes.addAll(productsFilterUpdated.searchTypes);
        }

        return hasBeenUpdated;
    }

    private boolean updateAttributeFilters(ProductsFilter productsFilterUpdated) {
        if (hasBeenUpdatedAttributeFilters(productsFilterUpdated.getAttributeFilters())) {
            LogCp.d(LOG_TAG, "hasBeenUpdatedAttributeFilters is true!!!!");
            attributeFilters.clear();
            attributeFilters.addAll(productsFilterUpdated.getAttributeFilters());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Different sizes mean a change; otherwise each old filter is matched with the first new
     * filter of the same attribute id. Example: old [id 1, id 2] against new [id 1, id 3] has
     * equal size, but id 2 is not found, so the result is true.
     */
    private boolean hasBeenUpdatedAttributeFilters(List<AttributeFilter> updatedAttributes) {
        if (attributeFilters.size() != updatedAttributes.size()) {
            return true;
        }

        for (AttributeFilter oldAttributeFilter : attributeFilters) {
            boolean attributeFound = false;
            //search attributes with same id
            for (AttributeFilter updatedAttributeFilter : updatedAttributes) {
                if (oldAttributeFilter.getAttributeId() == updatedAttributeFilter.getAttributeId()) {
                    if (oldAttributeFilter.hasBeenUpdatedAttributeValues(updatedAttributeFilter)) {
                        return true;
                    } else {
                        attributeFound = true;
                    }
                    break;
                }
            }
            if (!attributeFound) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counted as filtered when families differ from the backup, any attribute value is selected,
     * stock differs from its default, or isNew or isReserve is set; points, search text and order
     * do not count.
     */
    public void checkIsFiltered() {
        isFilteredFamilies = checkIsFilteredFamilies();
        isFiltered = (isFilteredFamilies ||
                      isFilteredAttributes() ||
                      hasStockDefault != hasStock ||
                      isNew ||
                      isReserve
        );
    }

    /**
     * An empty familyIds, or one equal to the backup in the same order, counts as no family
     * filter.
     */
    private boolean checkIsFilteredFamilies() {
        return !(familyIds.isEmpty() || familyIds.equals(backupFamilyIds));
    }

    private boolean isFilteredAttributes() {
        for (AttributeFilter attributeFilter : attributeFilters) {
            if (attributeFilter.hasSelectedAttributeValues()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Config "standard" maps to "default", and any unrecognised value goes to -1, which also falls
     * through to "default".
     */
    public String getOrderByFromConfig(Context context) {
        int listOrder;
        switch (ProductConfigurations.getDefaultOrderBy(context)) {
            case "standard":
                listOrder = 0;
                break;
            case "name":
                listOrder = 1;
                break;
            case "price":
                listOrder = 2;
                break;
            case "reference":
                listOrder = 3;
                break;
            default:
                listOrder = -1;
        }

        String result = "default";
        switch (listOrder) {
            case 0:
                result = "default";
                break;
            case 1:
                result = "name";
                break;
            case 2:
                result = "price";
                break;
            case 3:
                result = "reference";
                break;
        }
        return result;
    }

    /**
     * Maps a localized label back to its order code, checked in the order shown; an unmatched
     * label gives "default".
     */
    public static String setListOrderValue(Context context, String listOrder) {
        String result = "";
        if (listOrder.equals(context.getString(R.string.order_by_default))) result = "default";
        else if (listOrder.equals(context.getString(R.string.order_by_name))) result = "name";
        else if (listOrder.equals(context.getString(R.string.order_by_reference))) result = "reference";
        else if (listOrder.equals(context.getString(R.string.order_by_price))) result = "price";
        else result = "default";

        return result;
    }

    /**
     * Inverse of setListOrderValue; any unknown code gets the default label.
     */
    public String getOrderByString(Context context) {
        if (orderBy.equals("name")) return context.getString(R.string.order_by_name);
        else if (orderBy.equals("reference")) return context.getString(R.string.order_by_reference);
        else if (orderBy.equals("price")) return context.getString(R.string.order_by_price);
        else return context.getString(R.string.order_by_default);
    }

    /**
     * Runs only while the list is empty, so existing or merged search types are kept; a stored
     * index outside 0..3 selects the first type.
     */
    public void initSearchTypes(Context context) {
        if (searchTypes.isEmpty()) {
            // The stored search type index selects which of the four types starts selected
            SharedPreferences catalogSettings = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
                int selected = catalogSettings.getInt("catalogProductsSearchType", 0);
            SearchType searchTypeAll = new SearchType(0, context);
            SearchType searchTypeAny = new SearchType(1, context);
            SearchType searchTypeName = new SearchType(2, context);
            SearchType searchTypeText = new SearchType(3, context);
            switch (selected) {
                case 0:
                    searchTypeAll.setSelected(true);
                    break;
                case 1:
                    searchTypeAny.setSelected(true);
                    break;
                case 2:
                    searchTypeName.setSelected(true);
                    break;
                case 3:
                    searchTypeText.setSelected(true);
                    break;
                default: searchTypeAll.setSelected(true);
            }
            // The list order gives the fallback order used by getSelectedSearchType.
            searchTypes.add(searchTypeAll);
            searchTypes.add(searchTypeAny);
            searchTypes.add(searchTypeName);
            searchTypes.add(searchTypeText);
        }
    }

    private boolean getHasStockFromConfig(Context context) {
        return ProductConfigurations.getDefaultHasStock(context);
    }

    public boolean isHasChanged() {
        return hasChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public boolean isFilteredFamilies() {
        return isFilteredFamilies;
    }

    public boolean isHasStockDefault() {
        return hasStockDefault;
    }

    public void setHasStockDefault(boolean hasStockDefault) {
        this.hasStockDefault = hasStockDefault;
    }
}
