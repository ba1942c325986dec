/*
 * Holds one selectable value of an attribute: an id, a display value, a description and an image
 * file, all read from JSON. It also carries a client-side selected flag and a token. Gson accepts
 * two key names for value and for file. Icon size and value order come from the "catalog_settings"
 * shared preferences. As a BrasaRexObject, the id serves as the object id and the value as the
 * name.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.Comparators;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class AttributeValue extends BrasaRexObject {

    //<editor-fold desc="Fields">

    @SerializedName("attribute_value_id")
    private int id = 0;

    /**
     * Either "value" or "attribute_value" in the JSON fills this field.
     */
    @SerializedName(value = "value", alternate = "attribute_value")
    private String value = "";

    private String description = "";

    @SerializedName(value = "file", alternate = "attribute_file")
    private String file = "";

    //</editor-fold>


    //<editor-fold desc="Optional Fields">

    private boolean selected = false;
    private String token = "";
    //</editor-fold>


    //<editor-fold desc="Getters/setters">

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Replaces every comma with a dot, so "1,5" becomes "1.5" and "1,000,5" becomes "1.000.5".
     */
    public String getValueWithDots() {
        return this.value.replace(",", ".");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getAttributeIcoWidth(Context context) {
        // Get catalog settings
        SharedPreferences prefs = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);

        // When the preference is not stored, the fallback is the dimension resource in pixels,
        // truncated to an int. The height method uses the same fallback.
        return prefs.getInt("widthIcoAttributeList", (int) context.getResources().getDimension(R.dimen.product_grid_fragment_attribute_image_size));
    }

    public int getAttributeIcoHeight(Context context) {
        // Get catalog settings
        SharedPreferences prefs = context.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);

        return prefs.getInt("heightIcoAttributeList", (int) context.getResources().getDimension(R.dimen.product_grid_fragment_attribute_image_size));
    }
    //</editor-fold>


    //<editor-fold desc="Functions">

    public static List<AttributeValue> sort(List<AttributeValue> values, MyActivity myActivity) {
        // Get catalog settings
        SharedPreferences prefs = myActivity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE);
        // An empty setting leaves the list unsorted. Of the other values, only "name" is handled;
        // any other value also leaves the order unchanged.
        String sortBy = prefs.getString("attribute_values_sorted_by", "");

        if (!sortBy.isEmpty()) {
            switch (sortBy) {
                case "name":
                    // Sorts the caller's list in place, so the returned list is the same object
                    // that was passed in.
                    Collections.sort(values, Comparators.OrderByAttributeValue);
                    break;
            }
        }

        return values;
    }
    //</editor-fold>


    //<editor-fold desc="BrasaRexObject">

    @Override
    public long getCpObjectId() {
        // The int id is widened to long.
        return this.id;
    }

    @Override
    public String getName() {
        return this.value;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    //</editor-fold>
}
