/*
 * Builds a ProductPrimary from an XMLModule, copying its id, name, reference, attributes and first
 * left image, or a fixed placeholder image path when none exists.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLModule;

import java.io.File;
import java.util.HashMap;

/**
 * Utils class for parser catalog objects.
 */
public final class CatalogParser {

    private CatalogParser() {
    }

    /**
     * The module's id must be a numeric string, since Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    public static ProductPrimary parseProductPrimaryFromXmlModule(XMLModule xmlModule) {
        ProductPrimary productPrimary = new ProductPrimary(Integer.valueOf(xmlModule.getProductPrimaryId()));
        productPrimary.setName(xmlModule.getName());
        productPrimary.setReference(xmlModule.getReference());

        HashMap<Integer, BrasaRexDocument> leftImages = xmlModule.getImatgesEsquerraProduct();
        // Looks up key 0 in the left-image map; when that key is absent, the photo falls back to a
        // path built with File.separator.
        if (leftImages.get(0) != null) {
            productPrimary.setPhoto(xmlModule.getImatgesEsquerraProduct().get(0).getPath());
        } else {
            productPrimary.setPhoto("media" + File.separator + "img" + File.separator + "b_nophoto.jpg");
        }

        productPrimary.setAttributes(xmlModule.getAttributes());

        return productPrimary;
    }

}
