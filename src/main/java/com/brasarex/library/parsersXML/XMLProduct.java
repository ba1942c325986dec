/*
 * A mutable, Serializable holder for one product. Sections, references and attributes have no
 * setters: they are filled by adding to the live lists the getters return, and each list stays the
 * same instance for the product's lifetime. Only the attribute selector can be replaced as a
 * whole. productId has a setter but no getter, so no code shown reads it.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.ProductReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product primary as its product XML describes it, filled by ParserProductSaxHandler: type and
 * skin type, name, main image, header flags, sections, references, attributes and the attribute
 * values filter. Lists start empty and the filter as an Attribute without values, so a product
 * that failed to parse reads as empty.
 */
public class XMLProduct implements Serializable {

    /**
     * Written only; nothing in this class reads it.
     */
    private int productId;
    private int type;
    private int productType;
    private String name = "";
    private String mainImage = "";
    private boolean hiddenHeader;
    private boolean hiddenHeaderImage;
    private boolean hiddenHeaderFamily;
    private boolean hiddenHeaderName;
    /**
     * False until setSectionsLoaded(true). It is a separate flag and does not follow whether the
     * sections list is empty.
     */
    private boolean sectionsLoaded;
    /**
     * No setter, so callers populate this list in place through getSections().
     */
    private List<XMLSection> sections = new ArrayList<>();
    private List<ProductReference> productReferences = new ArrayList<>();
    private List<Attribute> attributes = new ArrayList<>();
    /**
     * Starts as a non-null Attribute so readers need no null check. setAttributeSelector(null)
     * would remove that guarantee.
     */
    private Attribute attributeSelector = new Attribute();

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public boolean isHiddenHeader() {
        return hiddenHeader;
    }

    public void setHiddenHeader(boolean hiddenHeader) {
        this.hiddenHeader = hiddenHeader;
    }

    public boolean isHiddenHeaderImage() {
        return hiddenHeaderImage;
    }

    public void setHiddenHeaderImage(boolean hiddenHeaderImage) {
        this.hiddenHeaderImage = hiddenHeaderImage;
    }

    public boolean isHiddenHeaderFamily() {
        return hiddenHeaderFamily;
    }

    public void setHiddenHeaderFamily(boolean hiddenHeaderFamily) {
        this.hiddenHeaderFamily = hiddenHeaderFamily;
    }

    public boolean isHiddenHeaderName() {
        return hiddenHeaderName;
    }

    public void setHiddenHeaderName(boolean hiddenHeaderName) {
        this.hiddenHeaderName = hiddenHeaderName;
    }

    public boolean isSectionsLoaded() {
        return sectionsLoaded;
    }

    public void setSectionsLoaded(boolean sectionsLoaded) {
        this.sectionsLoaded = sectionsLoaded;
    }

    public List<XMLSection> getSections() {
        return sections;
    }

    public List<ProductReference> getProductReferences() {
        return productReferences;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public Attribute getAttributeSelector() {
        return attributeSelector;
    }

    /**
     * Stores the caller's instance as is, with no copy and no null check.
     */
    public void setAttributeSelector(Attribute attributeSelector) {
        this.attributeSelector = attributeSelector;
    }
}
