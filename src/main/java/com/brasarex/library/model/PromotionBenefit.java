package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift a fulfilled promotion gives: the products to choose from and how many units may be
 * chosen in all (max_quantity). The chosen ones are those given units in the gift picker.
 */
public class PromotionBenefit extends BrasaRexObject {

    private String name = "";
    @SerializedName("benefit_type")
    private String type = "";
    @SerializedName("max_quantity")
    private int maxQuantity = 0;
    private List<ProductReference> products = new ArrayList<>();

    public List<ProductReference> getSelectedProducts() {
        List<ProductReference> selectedProducts = new ArrayList<>();
        for (ProductReference product : products) {
            if (product.getOrderItems() > 0) {
                selectedProducts.add(product);
            }
        }
        return selectedProducts;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public List<ProductReference> getProducts() {
        return products;
    }
}
