/*
 * Turns a JSON array of families into a tree of objCategories, parsing each family's subfamilies
 * recursively and handing each product object to objProduct. It turns one family back into JSON
 * through the mirror-image toJson. Both directions use the same keys, some defined here and some
 * on GlobalState, so a family written here reads back through parseObjCategory. Fields are set
 * only while parsing; the getters return the live lists, so callers that change them change the
 * tree.
 */
package com.brasarex.library.myclass;

import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.utils.LogCp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A family of the category tree (arbre) that the core sends after login, with its subfamilies and
 * products. The keys are the ones FamilyParser and SubCategories read back from
 * objCategoryToJson: family_id, name, file, filebg, icon, display, product_view_default,
 * searchable, layout_id, subfamilies and products.
 */
public class objCategories {

    private static final String LOG_TAG = "objCategories";

    private static final String FILE = "file";
    private static final String ICON = "icon";
    private static final String DISPLAY = "display";
    private static final String DISPLAY_PRODUCTS = "product_view_default";
    private static final String SEARCHABLE = "searchable";
    private static final String LAYOUT_ID = "layout_id";
    /**
     * Stored values equal to the literal text "null" are read as empty text by getText.
     */
    private static final String NULL = "null";

    private int family_id;
    private String name;
    private String file;
    private String filebg;
    private String icon;
    private String display;
    private String displayProducts;
    private boolean searchable;
    private int layoutId;
    /**
     * Both lists start empty, so a family without those keys has empty lists, never null.
     */
    private List<objCategories> subfamilies = new ArrayList<>();
    private List<objProduct> products = new ArrayList<>();

    public int getFamily_id() {
        return family_id;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getFilebg() {
        return filebg;
    }

    public String getIcon() {
        return icon;
    }

    public String getDisplay() {
        return display;
    }

    public String getDisplayProducts() {
        return displayProducts;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public List<objCategories> getSubfamilies() {
        return subfamilies;
    }

    public List<objProduct> getProducts() {
        return products;
    }

    /**
     * Reads a JSON array of families. Invalid JSON gives an empty list.
     */
    public static List<objCategories> parseObjCategories(String json) {
        List<objCategories> families = new ArrayList<>();
        try {
            // Input that is not a JSON array throws here and ends in the catch below.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                families.add(parseObjCategory(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error parsing families json", e);
            // Families already parsed are dropped too, so the result is all families or none. A
            // single bad nested family empties the whole list.
            families.clear();
        }
        return families;
    }

    /**
     * Missing texts, and the text "null", read as "". A family is searchable unless searchable
     * is "false" or "0".
     */
    private static objCategories parseObjCategory(JSONObject jsonObject) throws JSONException {
        objCategories family = new objCategories();
        // getInt throws if family_id is missing or not a number, and that failure propagates up to
        // parseObjCategories.
        family.family_id = jsonObject.getInt(GlobalState.ARBRE_FAMILY_ID);
        family.name = getText(jsonObject, GlobalState.ARBRE_NAME);
        family.file = getText(jsonObject, FILE);
        family.filebg = getText(jsonObject, GlobalState.ARBRE_FILE_BG);
        family.icon = getText(jsonObject, ICON);
        family.display = getText(jsonObject, DISPLAY);
        family.displayProducts = getText(jsonObject, DISPLAY_PRODUCTS);
        String searchable = getText(jsonObject, SEARCHABLE);
        // "false" or "0" gives false. "", "true", "no" and "FALSE" all give true, because the
        // check is exact and case-sensitive. A missing key therefore means searchable.
        family.searchable = !searchable.equals("false") && !searchable.equals("0");
        // optInt gives 0 when the key is missing or not numeric.
        family.layoutId = jsonObject.optInt(LAYOUT_ID);

        // The recursion goes as deep as the tree.
        JSONArray subfamilies = jsonObject.optJSONArray(GlobalState.ARBRE_SUBFAMILIES);
        if (subfamilies != null) {
            for (int i = 0; i < subfamilies.length(); i++) {
                // getJSONObject throws when an element is not an object, which fails the whole
                // parse.
                family.subfamilies.add(parseObjCategory(subfamilies.getJSONObject(i)));
            }
        }
        JSONArray products = jsonObject.optJSONArray(GlobalState.ARBRE_PRODUCTS);
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                // Uses the JSONObject overload, which has no catch of its own, so a non-object
                // element here also fails the whole parse.
                family.products.add(objProduct.parseObjProduct(products.getJSONObject(i)));
            }
        }
        return family;
    }

    private static String getText(JSONObject jsonObject, String key) {
        String value = jsonObject.optString(key);
        // optString gives "" for a missing key, so getText returns "" rather than null.
        return value.equals(NULL) ? "" : value;
    }

    /**
     * Writes the family and its whole subtree back as JSON. "products" is written only for a
     * family that has products, since its readers take the key's presence as having products.
     */
    public static String objCategoryToJson(objCategories family) {
        try {
            // toJson walks the whole subtree, so the output size grows with the number of
            // descendants.
            return toJson(family).toString();
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error writing family json", e);
            // Any write error yields an empty object rather than null.
            return "{}";
        }
    }

    private static JSONObject toJson(objCategories family) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(GlobalState.ARBRE_FAMILY_ID, family.family_id);
        jsonObject.put(GlobalState.ARBRE_NAME, family.name);
        jsonObject.put(FILE, family.file);
        jsonObject.put(GlobalState.ARBRE_FILE_BG, family.filebg);
        jsonObject.put(ICON, family.icon);
        jsonObject.put(DISPLAY, family.display);
        jsonObject.put(DISPLAY_PRODUCTS, family.displayProducts);
        // Written as a boolean. On reading, getText sees "true" or "false", so the flag
        // round-trips unchanged.
        jsonObject.put(SEARCHABLE, family.searchable);
        jsonObject.put(LAYOUT_ID, family.layoutId);

        JSONArray subfamilies = new JSONArray();
        for (objCategories subfamily : family.subfamilies) {
            subfamilies.put(toJson(subfamily));
        }
        // Always written, as an empty array when there are no subfamilies.
        jsonObject.put(GlobalState.ARBRE_SUBFAMILIES, subfamilies);

        if (!family.products.isEmpty()) {
            JSONArray products = new JSONArray();
            for (objProduct product : family.products) {
                products.put(product.toJson());
            }
            jsonObject.put(GlobalState.ARBRE_PRODUCTS, products);
        }
        return jsonObject;
    }
}
