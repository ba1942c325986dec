/*
 * A mutable, Serializable value holder for one module, set through setters and read through
 * getters. typeName, position, align, thumb, shortDescriptionUnits, productSectionId,
 * productSectionItemId and units have setters but no getters, so no code shown reads them back.
 * Collections are returned and replaced by reference, never copied, so a caller that changes a
 * returned list or map changes the module itself. Java serialization of a module also serializes
 * its Attribute, BrasaRexDocument and VCard values, so those types must be serializable for it to
 * succeed.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.BrasaRexDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One module of a section or item XML (module types: 1 CMS, 2 gallery, 3 documents, 5 RSS), as
 * ParserModulesSaxHandler fills it. Texts default to "" and collections to empty ones, so unset
 * values read as empty; viewItem, which no XML element sets, stays null.
 */
public class XMLModule implements Serializable {

    private int idModule;
    private int type;
    /**
     * Setters store their argument as given, so passing null replaces the empty default, and the
     * getter then returns null.
     */
    private String typeName = "";
    private String name = "";
    private String moduleName = "";
    private String url = "";
    /**
     * False unless setHidden(true) is called.
     */
    private boolean hidden;
    private int position;
    private int align;
    private String thumb = "";
    private String shortDescriptionUnits = "";
    private String view = "";
    private String viewItem;
    private String display = "";
    private String content = "";
    private String rgba = "";
    /**
     * setTags swaps in the caller's list itself, and adding to getTags() modifies the module
     * directly.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private int productPrimaryId;
    private int productSectionId;
    private int productSectionItemId;
    private String reference = "";
    private String price = "";
    private String unitPrice = "";
    private String units = "";
    private String unitsName = "";
    private List<Attribute> attributes = new ArrayList<>();
    /**
     * The document maps are keyed by Integer. A setter replaces the whole map rather than merging
     * entries into it.
     */
    private HashMap<Integer, BrasaRexDocument> documents = new HashMap<>();
    private HashMap<Integer, BrasaRexDocument> imatgesEsquerraProduct = new HashMap<>();
    private String iconsListName = "";
    private HashMap<Integer, BrasaRexDocument> iconesProducte = new HashMap<>();
    private HashMap<Integer, BrasaRexDocument> galleryImages = new HashMap<>();
    /**
     * Null until setvCard is called, so getVcard returns null for a module that has no card.
     */
    private VCard vCard;

    public int getIdModule() {
        return idModule;
    }

    public void setIdModule(int idModule) {
        this.idModule = idModule;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setShortDescriptionUnits(String shortDescriptionUnits) {
        this.shortDescriptionUnits = shortDescriptionUnits;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getViewItem() {
        return viewItem;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRgba() {
        return rgba;
    }

    public void setRgba(String rgba) {
        this.rgba = rgba;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        // A null argument is stored as is, so getTags would then return null.
        this.tags = tags;
    }

    public int getProductPrimaryId() {
        return productPrimaryId;
    }

    public void setProductPrimaryId(int productPrimaryId) {
        this.productPrimaryId = productPrimaryId;
    }

    public void setProductSectionId(int productSectionId) {
        this.productSectionId = productSectionId;
    }

    public void setProductSectionItemId(int productSectionItemId) {
        this.productSectionItemId = productSectionItemId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getUnitsName() {
        return unitsName;
    }

    public void setUnitsName(String unitsName) {
        this.unitsName = unitsName;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        // The caller's list becomes the module's list, so later changes on either side are seen by
        // both.
        this.attributes = attributes;
    }

    public HashMap<Integer, BrasaRexDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(HashMap<Integer, BrasaRexDocument> documents) {
        // Replaces the whole map; entries of the previous map are not carried over.
        this.documents = documents;
    }

    public HashMap<Integer, BrasaRexDocument> getImatgesEsquerraProduct() {
        return imatgesEsquerraProduct;
    }

    public void setImatgesEsquerraProduct(HashMap<Integer, BrasaRexDocument> imatgesEsquerraProduct) {
        this.imatgesEsquerraProduct = imatgesEsquerraProduct;
    }

    public String getIconsListName() {
        return iconsListName;
    }

    public void setIconsListName(String iconsListName) {
        this.iconsListName = iconsListName;
    }

    public HashMap<Integer, BrasaRexDocument> getIconesProducte() {
        return iconesProducte;
    }

    public void setIconesProducte(HashMap<Integer, BrasaRexDocument> iconesProducte) {
        this.iconesProducte = iconesProducte;
    }

    /**
     * The images of a gallery module (type 2), keyed 0, 1, 2... in document order.
     */
    public HashMap<Integer, BrasaRexDocument> getGalleryImages() {
        return galleryImages;
    }

    /**
     * Takes the gallery module's image list, whose values are all BrasaRexDocuments.
     */
    @SuppressWarnings("unchecked")
    public void setImatgesGaleria(HashMap<Integer, Object> imatgesGaleria) {
        // The double cast compiles as an unchecked conversion and checks no element. A value of
        // another type fails only when a reader takes it out as a BrasaRexDocument. The caller's
        // map is shared, not copied.
        this.galleryImages = (HashMap<Integer, BrasaRexDocument>) (HashMap<Integer, ?>) imatgesGaleria;
    }

    public VCard getVcard() {
        // Returns null when no card was set.
        return vCard;
    }

    public void setvCard(VCard vCard) {
        this.vCard = vCard;
    }
}
