/*
 * Holds one product of the family tree. It reads and writes the same three keys plus GlobalState's
 * product id key. objCategories uses the package-private JSONObject overloads, while the public
 * String overload wraps them with error handling. Missing values read as 0, "" or false.
 */
package com.brasarex.library.myclass;

import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.utils.LogCp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the category tree (arbre): id, name (nom), image (imatge) and whether its XML view
 * is hidden.
 */
public class objProduct {

    private static final String LOG_TAG = "objProduct";

    static final String NAME = "name";
    static final String PHOTO = "photo";
    static final String HIDDEN_XML_VIEW = "hidden_xml_view";

    /**
     * Declared as Integer, but both parse paths set it, so a parsed product never has a null id.
     */
    private Integer id;
    private String nom;
    private String imatge;
    private boolean hiddenXmlView;

    public Integer getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getImatge() {
        return imatge;
    }

    public boolean isHiddenXmlView() {
        return hiddenXmlView;
    }

    /**
     * Reads one product of the tree, e.g. {"product_id":12,"name":"Dryer","photo":"12.jpg"}.
     * Invalid JSON gives a product with id 0 and empty texts.
     */
    public static objProduct parseObjProduct(String json) {
        try {
            return parseObjProduct(new JSONObject(json));
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error parsing product json", e);
            objProduct product = new objProduct();
            // hiddenXmlView keeps its default, false.
            product.id = 0;
            product.nom = "";
            product.imatge = "";
            return product;
        }
    }

    static objProduct parseObjProduct(JSONObject jsonObject) {
        objProduct product = new objProduct();
        // optInt gives 0 when the id is missing or not numeric, the same value the error path
        // uses.
        product.id = jsonObject.optInt(GlobalState.ARBRE_PRODUCT_ID);
        product.nom = jsonObject.optString(NAME);
        product.imatge = jsonObject.optString(PHOTO);
        // optBoolean is true for the boolean true or the text "true"; a missing key or any other
        // value gives false.
        product.hiddenXmlView = jsonObject.optBoolean(HIDDEN_XML_VIEW);
        return product;
    }

    JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(GlobalState.ARBRE_PRODUCT_ID, id);
        jsonObject.put(NAME, nom);
        jsonObject.put(PHOTO, imatge);
        jsonObject.put(HIDDEN_XML_VIEW, hiddenXmlView);
        return jsonObject;
    }
}
