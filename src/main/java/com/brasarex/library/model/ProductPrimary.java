/*
 * Models a primary catalogue product that owns a list of ProductReference variants and answers
 * most sales questions by combining its own flags with theirs. Reservable, sellable and priced are
 * true if either the product itself or any one reference is. Open quantity comes only from the
 * references. Grouping decides which id goes into the cart, and order-line updates are applied to
 * the product and then forwarded to the matching reference. send either queues an outbox item or
 * opens a share popup, depending on the activity's modules, and records a share event in both
 * cases. Display data parsed from XML is copied in all at once by setXmlProductInfo.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.controller.TrackingController;
import com.brasarex.library.fragments.SharePopup;
import com.brasarex.library.myclass.objProduct;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.utils.LogCp;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * productPrimaryId, productId, grouped, reservable, sellable and orderItems come from Product.
 * This class adds the reference list and the fields that depend on it.
 */
public class ProductPrimary extends Product {

    //XML↓

    private static final String LOG_TAG = "ProductPrimary";
    private String id;
    /**
     * Used as the cart id in place of productId when isGrouped() is true.
     */
    @SerializedName("grouped_reference") private int groupedReferenceId;
    @SerializedName("type_id") private int typeId;
    private String title;
    /**
     * Starts true in the constructor. send takes the single-reference outbox path only when this
     * has been set false.
     */
    private boolean multireference;
    private String miniinfo;
    private String info;
    private String specs;
    @SerializedName("pricing_mode") private int pricingMode;
    @SerializedName("unit_name") private String unitName;
    private int position;
    private boolean searchable;
    /**
     * Every aggregate check in this class walks this list. It starts empty, so on a new instance
     * all of those checks report false.
     */
    @SerializedName("references") private List<ProductReference> productReferences;
    @SerializedName("file_id") private long fileId;
    @SerializedName("product_totals") private float totalPrice;
    @SerializedName("product_items") private float totalItems;
    @SerializedName("related") private List<ProductPrimary> relatedProducts;
    private List<RelationType> relationTypes;
    @SerializedName("hidden_xml_view") private boolean isHiddenXmlView;
    private List<XMLSection> sections;
    /**
     * sections, sectionsLoaded, mainImage and the hiddenHeader flags have no setters of their own.
     * They are replaced together by setXmlProductInfo.
     */
    private boolean sectionsLoaded;
    private String mainImage;
    private boolean hiddenHeader;
    private boolean hiddenHeaderImage;
    private boolean hiddenHeaderFamily;
    private boolean hiddenHeaderName;
    @SerializedName("portfolio_family_id") private int portfolioFamilyId;
    @SerializedName("main_product_primary_id") private int parentProductPrimaryId;
    @SerializedName("relation_name") private String relationName;
    @SerializedName("relation_type") private long relationType;

    //CLIENT↓
    private Set<Long> typeIdsLoaded;



    /**
     * Delegates with id 0, so a bare instance still gets empty lists and the default flags.
     */
    public ProductPrimary() {
        this(0);
    }

    /**
     * Only the fields listed here get explicit defaults. Fields such as title, info and typeId
     * keep Java's defaults, which are null for objects and 0 or false for primitives.
     */
    public ProductPrimary(Integer productPrimaryId) {
        this.productPrimaryId = productPrimaryId;
        this.groupedReferenceId = 0;
        this.productReferences = new ArrayList<>();
        this.multireference= true;
        this.searchable= false;
        this.relatedProducts = new ArrayList<>();
        this.relationTypes = new ArrayList<>();
        this.isHiddenXmlView = false;
        this.sections = new ArrayList<>();
        this.sectionsLoaded = false;
        this.mainImage = "";
        this.hiddenHeader = false;
        this.hiddenHeaderImage = false;
        this.hiddenHeaderFamily = false;
        this.hiddenHeaderName = false;
        this.relationName = "";
        this.typeIdsLoaded = new HashSet<>();
    }

    /**
     * First runs the full default setup keyed on the object's id, then copies the name, photo and
     * hidden-view flag from it.
     */
    public ProductPrimary(objProduct objProduct) {
        this(objProduct.getId());
        this.name = objProduct.getNom();
        this.photo = objProduct.getImatge();
        this.isHiddenXmlView = objProduct.isHiddenXmlView();
    }

    //METODES
    @Override
    public void send(MyActivity activity){
        // Without the DOCS module nothing is queued; the product is shared through the popup
        // instead. Only the DOCS path marks the product as shared.
        if(activity.hasModule("DOCS")) {
            setShared(true);
            LogCp.d(LOG_TAG, "Sending document with DOCS MODULE active");
            List<OutboxItem> outboxItems = new ArrayList<>();
            OutboxItem outboxItem;
            // Outbox item types: 7 sends the single reference, 2 the portfolio product
            if(activity.hasModule("DOCS_PRODUCTS") && !isMultireference() && productReferences.size() > 0) {
                outboxItem = new OutboxItem(productReferences.get(0).getProductId(), OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE);
            } else {
                // Only the primary-product item carries fileId; the reference item is built from
                // the reference's product id alone.
                outboxItem = new OutboxItem(productPrimaryId, OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY);
                outboxItem.setFileId(fileId);
            }
            outboxItems.add(outboxItem);
            activity.addToOutbox(outboxItems);
        }else {
            LogCp.d(LOG_TAG, "Sending document via popup");
            List<ProductPrimary> productPrimaryList = new ArrayList<>();
            productPrimaryList.add(this);
            ArrayList<BrasaRexDocument> documents = new ArrayList<>();
            // The popup receives an empty document list and a one-element list holding this
            // product.
            SharePopup.newInstance(activity.getXmlSkin(), documents, productPrimaryList).show(activity.getSupportFragmentManager(), "sharePopup");
        }
        // Runs after either branch, so every send is tracked with the activity's active portfolio.
        TrackingController.trackPortfolioProductViewShare(activity, this, activity.getActivePortfolio());
    }

    /**
     * Returns a new empty list on each call. Callers get no attributes back, and adding to the
     * list has no effect on this product.
     */
    public List<Integer> getGridAggregatorAttributes(){
        return new ArrayList<>();
    }

    public boolean isHiddenXmlView() {
        return isHiddenXmlView;
    }

    /**
     * Example: with grouped true, no open-quantity reference and groupedReferenceId 55, the cart
     * receives 55. If any reference is open quantity, isGrouped() is false and productId is used.
     */
    @Override
    public int getIdToAddToCart() {
        if(isGrouped()) {
            return groupedReferenceId;
        }
        return productId;
    }

    /**
     * True if the product's own reservable flag is set, or failing that if at least one reference
     * is reservable. The loop stops at the first such reference.
     */
    @Override
    public boolean isReservable() {
        return reservable || areReferencesReservable();
    }

    private boolean areReferencesReservable(){
        for(ProductReference productReference : productReferences){
            if(productReference.isReservable()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSellable() {
        return sellable || hasSellableReferences();
    }

    /**
     * Looks only at how many references there are: exactly one gives true. Zero or several give
     * false.
     */
    @Override
    public boolean isSingleReference() {
        return productReferences.size() == 1;
    }

    /**
     * Returns the first reference. An empty list makes ArrayList.get throw, so callers should
     * first check isSingleReference or that the list is not empty.
     */
    @Override
    public Product getProductReference() {
        return productReferences.get(0);
    }

    /**
     * Counts the product as priced if its own price string is non-empty, or if any reference has a
     * non-empty price.
     */
    @Override
    public boolean hasPrice(){
        return !getPrice().isEmpty() || hasReferencesPrice();
    }

    public boolean hasReferencesPrice() {
        for(ProductReference productReference : productReferences) {
            if (!productReference.getPrice().isEmpty())
                return true;
        }
        return false;
    }

    public boolean hasSellableReferences() {
        for(ProductReference productReference : productReferences) {
            if(productReference.isSellable())
                return true;
        }
        return false;
    }

    /**
     * True as soon as any reference is open quantity; an empty reference list gives false. This
     * result also turns off isGrouped.
     */
    @Override
    public boolean isOpenQuantity() {
        for(ProductReference productReference : productReferences){
            if(productReference.isOpenQuantity()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: grouped true with one open-quantity reference gives false. The product is then
     * treated as ungrouped for the cart id and for updateProductUnits.
     */
    @Override
    public boolean isGrouped() {
        return grouped && !isOpenQuantity();
    }




    /**
     * Clears this product through the parent class, then sets each reference's order items to 0
     * and empties its order lines, so nothing stays counted at the reference level.
     */
    @Override
    public void resetOrderItems() {
        super.resetOrderItems();
        for(ProductReference reference : productReferences){
            reference.setOrderItems(0);
            reference.getOrderLines().clear();
        }
    }




    /**
     * Applies an order line returned for this product or for one of its references. The product's
     * own units are updated only when it is grouped and the line's product id equals this
     * product's id.
     */
    @Override
    public boolean updateProductUnits(OrderLine orderLine) {
        boolean updated = false;
        if(isGrouped() && getProductId() == orderLine.getProductId()) {
            setOrderItems(orderLine.getOrderItems());
            setStockQuantity(orderLine.getStockQuantity());
            setStocks(orderLine.getStocks());
            setAdding(false);
            updated = true;
        }
        // Only the first reference whose product id matches receives the line, because the loop
        // breaks after it.
        for(ProductReference productReference : getProductReferences()){
            if(productReference.getProductId() == orderLine.getProductId()){
                // The reference's result replaces any true set by the grouped branch above.
                // Example: the product matches, then a matching reference returns false, and the
                // method returns false.
                updated = productReference.updateProductUnits(orderLine);
                // Promotions are copied onto the matching reference no matter what its update
                // returned.
                productReference.setPromotions(orderLine.getPromotions());
                break;
            }
        }
        return updated;
    }




    @Override
    public boolean isReference() {
        return false;
    }

    /**
     * Adds up the orderItems field of every reference; an empty list gives 0.
     */
    public int getReferenceOrderItems(){
        int orderItems = 0;
        for (ProductReference productReference: productReferences) {
            orderItems += productReference.orderItems;
        }
        return orderItems;
    }

    /**
     * Sums getOrderLinesItems across all references. Each reference's own order lines supply its
     * total.
     */
    public double getReferenceOrderLinesItems(){
        int orderItems = 0;
        for (ProductReference productReference: productReferences) {
            orderItems += productReference.getOrderLinesItems();
        }
        return orderItems;
    }

    /**
     * Overwrites every XML display field at once with the parsed values, including the sections
     * list reference.
     */
    public void setXmlProductInfo(XMLProduct xmlProduct){
        this.sections = xmlProduct.getSections();
        this.sectionsLoaded = xmlProduct.isSectionsLoaded();
        this.mainImage = xmlProduct.getMainImage();
        this.hiddenHeader = xmlProduct.isHiddenHeader();
        this.hiddenHeaderImage = xmlProduct.isHiddenHeaderImage();
        this.hiddenHeaderFamily = xmlProduct.isHiddenHeaderFamily();
        this.hiddenHeaderName = xmlProduct.isHiddenHeaderName();
    }

    /**
     * An id of 0 means any relation type: the result is true if at least one type has products.
     * Any other id is decided by the first type with that id. Example: types with id 3 (no
     * products) and id 5 (two products) give true for 0, false for 3, true for 5 and false for 9.
     */
    public boolean hasRelationTypeWithProducts(int relationTypeId){
        if(relationTypeId == 0){
            for(RelationType relationType : relationTypes){
                if(!relationType.getProducts().isEmpty()){
                    return true;
                }
            }
            return false;
        }
        for(RelationType relationType : relationTypes){
            if(relationType.getId() == relationTypeId){
                return !relationType.getProducts().isEmpty();
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGroupedReferenceId() {
        return groupedReferenceId;
    }

    public void setGroupedReferenceId(int groupedReferenceId) {
        this.groupedReferenceId = groupedReferenceId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMultireference() {
        return multireference;
    }

    public void setMultireference(boolean multireference) {
        this.multireference = multireference;
    }

    public String getMiniinfo() {
        return miniinfo;
    }

    public void setMiniinfo(String miniinfo) {
        this.miniinfo = miniinfo;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public int getPricingMode() {
        return pricingMode;
    }

    public void setPricingMode(int pricingMode) {
        this.pricingMode = pricingMode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public List<ProductReference> getProductReferences() {
        return productReferences;
    }

    public void setProductReferences(List<ProductReference> productReferences) {
        this.productReferences = productReferences;
    }

    @Override
    public long getFileId() {
        return fileId;
    }

    @Override
    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(float totalItems) {
        this.totalItems = totalItems;
    }

    public List<ProductPrimary> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(List<ProductPrimary> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public List<RelationType> getRelationTypes() {
        return relationTypes;
    }

    public void setRelationTypes(List<RelationType> relationTypes) {
        this.relationTypes = relationTypes;
    }

    public List<XMLSection> getSections() {
        return sections;
    }

    public boolean isSectionsLoaded() {
        return sectionsLoaded;
    }

    public String getMainImage() {
        return mainImage;
    }

    public boolean isHiddenHeader() {
        return hiddenHeader;
    }

    public boolean isHiddenHeaderImage() {
        return hiddenHeaderImage;
    }

    public boolean isHiddenHeaderFamily() {
        return hiddenHeaderFamily;
    }

    public boolean isHiddenHeaderName() {
        return hiddenHeaderName;
    }

    public int getPortfolioFamilyId() {
        return portfolioFamilyId;
    }

    public void setPortfolioFamilyId(int portfolioFamilyId) {
        this.portfolioFamilyId = portfolioFamilyId;
    }

    public int getParentProductPrimaryId() {
        return parentProductPrimaryId;
    }

    public void setParentProductPrimaryId(int parentProductPrimaryId) {
        this.parentProductPrimaryId = parentProductPrimaryId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public long getRelationType() {
        return relationType;
    }

    public void setRelationType(long relationType) {
        this.relationType = relationType;
    }

    public Set<Long> getTypeIdsLoaded() {
        return typeIdsLoaded;
    }

    public void setTypeIdsLoaded(Set<Long> typeIdsLoaded) {
        this.typeIdsLoaded = typeIdsLoaded;
    }

    /**
     * Uses productPrimaryId as the BrasaRexObject identity; a reference uses productId instead.
     */
    @Override
    public long getCpObjectId() {
        return productPrimaryId;
    }
}
