/*
 * Builds an XMLProduct from a product document by reacting to SAX events. startElement opens a new
 * node object for each section, file, ref, attribute, attribute value or filter element.
 * endElement fills it from the text gathered since the last start tag and attaches it to its
 * parent. The parent is chosen by which node fields are non-null, so nesting is tracked only
 * through these fields. The result is kept in a static field that the document element creates.
 * Callers must parse first and then read getXmlProduct.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.utils.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParserProductSaxHandler extends DefaultHandler {
    
    /**
     * Tag names are compared with localName ignoring case, so "Section" and "SECTION" both match
     * SECTION.
     */
    private static final String PRODUCT = "product", TYPE = "type", SECTIONS = "sections", SECTION = "section", SECTION_TYPE = "section_type", PRODUCT_TYPE = "product_type", RELATION_TYPE = "relation_type", DISPLAY = "display", CUSTOM_NAME = "custom_name", REFERENCES = "references", ID = "id", POSITION = "position", ALIGN = "align",
            REFERENCE = "reference", REF = "ref", ALIAS = "alias", ATTRIBUTES = "attributes", ATTRIBUTE = "attribute", FORMAT = "format", ATTRIBUTE_VALUE = "attribute_value", DESCRIPTION = "description", NAME = "name", FILES = "files", BACKGROUND = "background",
            TOKEN = "token", SRC = "src", IMG = "img", DOCUMENT = "document", PRODUCT_PRIMARY_ID = "product_primary_id", PRODUCT_ID = "product_id", MAIN_IMG = "main_img", ICO= "ico", 
            CONFIGS = "configs", HIDDEN_HEADER = "hidden_header", HIDDEN_HEADER_IMAGE = "hidden_header_image", HIDDEN_HEADER__FAMILY = "hidden_header_family", HIDDEN_HEADER_NAME = "hidden_header_name", ATTRIBUTE_VALUES_FILTER = "attribute_values_filter";
    
    /**
     * Each node field holds the element of that kind that is currently open and is null outside
     * it. endElement tests these fields to decide whether a name, description, attribute or
     * position belongs to the product, a section or a reference.
     */
    private ProductReference referenceNode = null;
    private Attribute attributeNode = null;
    private AttributeValue attributeValueNode = null;
    private XMLSection sectionNode = null;
    private BrasaRexFile fileNode = null;
    /**
     * Built from an attribute_values_filter element. Attribute values are added to it only when no
     * attribute element is open at the same time.
     */
    private Attribute attributeSelector = null;
    
    /**
     * Static, so it is shared by every handler instance. Each document element replaces it, and
     * the getter returns whatever the most recent parse left.
     */
    private static XMLProduct xmlProduct;
    /**
     * Text of the element being read. It is cleared at every start tag, so an element with
     * children keeps only the text that follows its last child's start tag.
     */
    private StringBuilder elementValue;
    
    /**
     * Returns null until some parse has reached a document element.
     */
    public static XMLProduct getXmlProduct() {
        return xmlProduct;
    }
    
    public ParserProductSaxHandler() {
        elementValue = new StringBuilder();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        elementValue.setLength(0);
        
        if (localName.equalsIgnoreCase(DOCUMENT)) {
            // Every later branch writes into xmlProduct, so the document element must open first.
            // Before it, xmlProduct is null or still holds the product from an earlier parse.
            xmlProduct = new XMLProduct();
        } else if (localName.equalsIgnoreCase(MAIN_IMG)) {
            xmlProduct.setMainImage(attributes.getValue(SRC));
        } else if (localName.equalsIgnoreCase(CONFIGS)) {
        } else if (localName.equalsIgnoreCase(SECTIONS)) {
        } else if (localName.equalsIgnoreCase(SECTION)) {
            // The section stays open until its end tag. Until then, name, product_type and
            // description elements go to it instead of to the product.
            sectionNode = new XMLSection();
            sectionNode.setType(getValue(attributes.getValue(TYPE)));
            sectionNode.setIdSection(AppUtils.parseInt(attributes.getValue(ID)));
        } else if (localName.equalsIgnoreCase(FILES)) {
        } else if (localName.equalsIgnoreCase(BACKGROUND)) {
            // Background, img and ico all build the same kind of file node from id, type and src.
            // Missing attributes become "". The node is attached to the open section at the end
            // tag.
            fileNode = new BrasaRexFile();
            fileNode.setStringId(getValue(attributes.getValue(ID)));
            fileNode.setType(getValue(attributes.getValue(TYPE)));
            fileNode.setSrc(getValue(attributes.getValue(SRC)));
        } else if (localName.equalsIgnoreCase(IMG)) {
            fileNode = new BrasaRexFile();
            fileNode.setStringId(getValue(attributes.getValue(ID)));
            fileNode.setType(getValue(attributes.getValue(TYPE)));
            fileNode.setSrc(getValue(attributes.getValue(SRC)));
        } else if (localName.equalsIgnoreCase(ICO)) {
            fileNode = new BrasaRexFile();
            fileNode.setStringId(getValue(attributes.getValue(ID)));
            fileNode.setType(getValue(attributes.getValue(TYPE)));
            fileNode.setSrc(getValue(attributes.getValue(SRC)));
        } else if (localName.equalsIgnoreCase(REFERENCES)) {
        } else if (localName.equalsIgnoreCase(REF)) {
            // Until this ref closes, attributes, descriptions and files are routed to the
            // reference. Position and img values inside it are ignored.
            referenceNode = new ProductReference();
        } else if (localName.equalsIgnoreCase(ATTRIBUTES)) {
        } else if (localName.equalsIgnoreCase(ATTRIBUTE)) {
            attributeNode = new Attribute();
            attributeNode.setId(AppUtils.parseInt(attributes.getValue(ID)));
            attributeNode.setName(getValue(attributes.getValue(NAME)));
            attributeNode.setFormat(getValue(attributes.getValue(FORMAT)));
            attributeNode.setType(getValue(attributes.getValue(TYPE)));
        } else if (localName.equalsIgnoreCase(ATTRIBUTE_VALUE)) {
            attributeValueNode = new AttributeValue();
            attributeValueNode.setId(AppUtils.parseInt(attributes.getValue(ID)));
            attributeValueNode.setFile(getValue(attributes.getValue(SRC)));
            attributeValueNode.setToken(getValue(attributes.getValue(TOKEN)));
            // The description attribute of each attribute_value overwrites the enclosing
            // attribute's description. The last value therefore wins, and a value without one sets
            // "".
            if(attributeNode != null){
                attributeNode.setDescription(getValue(attributes.getValue(DESCRIPTION)));
            }
        }else if(localName.equalsIgnoreCase(ATTRIBUTE_VALUES_FILTER)){
            attributeSelector = new Attribute();
            attributeSelector.setId(AppUtils.parseInt(attributes.getValue(ID)));
            attributeSelector.setName(getValue(attributes.getValue(NAME)));
        }
        
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
        // A name inside an open section names the section. Any other name, including one inside a
        // ref, names the product.
        if (localName.equalsIgnoreCase(NAME)) {
            if (sectionNode == null) {
                xmlProduct.setName(getValue(elementValue.toString()));
            } else {
                sectionNode.setName(getValue(elementValue.toString()));
            }
        } else if (localName.equalsIgnoreCase(TYPE)) {
            xmlProduct.setType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(PRODUCT_TYPE)) {
            if (sectionNode == null) {
                xmlProduct.setProductType(AppUtils.parseInt(elementValue.toString()));
            }else {
                sectionNode.setProductType(AppUtils.parseInt(elementValue.toString()));
            }
        }else if(localName.equalsIgnoreCase(PRODUCT)){
            xmlProduct.setProductId(AppUtils.parseInt(elementValue.toString()));
        }else if(localName.equalsIgnoreCase(HIDDEN_HEADER)){
            // A flag is true only when the trimmed text equals "1": " 1 " gives true, while "true"
            // or "" gives false. The same rule applies to the three flags below.
            xmlProduct.setHiddenHeader(elementValue.toString().trim().equalsIgnoreCase("1"));
        }else if(localName.equalsIgnoreCase(HIDDEN_HEADER_IMAGE)){
            xmlProduct.setHiddenHeaderImage(elementValue.toString().trim().equalsIgnoreCase("1"));
        }else if(localName.equalsIgnoreCase(HIDDEN_HEADER__FAMILY)){
            xmlProduct.setHiddenHeaderFamily(elementValue.toString().trim().equalsIgnoreCase("1"));
        }else if(localName.equalsIgnoreCase(HIDDEN_HEADER_NAME)){
            xmlProduct.setHiddenHeaderName(elementValue.toString().trim().equalsIgnoreCase("1"));
        }
        /**
         * Secció de SECTIONS
         */
        else if (localName.equalsIgnoreCase(SECTIONS)) {
            xmlProduct.setSectionsLoaded(true);
        } else if (localName.equalsIgnoreCase(SECTION)) {
            // Clearing sectionNode after adding it sends later name, product_type and description
            // elements back to the product or the reference.
            xmlProduct.getSections().add(sectionNode);
            sectionNode = null;
        } else if (localName.equalsIgnoreCase(SECTION_TYPE)) {
            // Section_type, relation_type, display, custom_name and align write into sectionNode,
            // so they must appear inside a section element.
            sectionNode.setSectionType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(RELATION_TYPE)) {
            sectionNode.setRelationType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(DISPLAY)) {
            sectionNode.setDisplay(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(CUSTOM_NAME)) {
            sectionNode.setCustomName(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(POSITION)) {
            // Position is used only for a section that is not inside an open ref. Inside a ref the
            // value is discarded.
            if (referenceNode == null) {
                sectionNode.setPosition(AppUtils.parseInt(elementValue.toString()));
            }
        } else if (localName.equalsIgnoreCase(ALIGN)) {
            sectionNode.setAlign(getValue(elementValue.toString()));
        }
        /**
         * Secció de FILES
         */
        else if (localName.equalsIgnoreCase(FILES)) {
        } else if (localName.equalsIgnoreCase(BACKGROUND)) {
            // Background and ico files are added to the open section with keys 0, 1, 2 in the
            // order they close.
            sectionNode.addBackgroundFile(fileNode);
            fileNode = null;
        } else if (localName.equalsIgnoreCase(IMG)) {
            // An img inside a ref is not attached to anything. fileNode is still cleared so it is
            // not reused.
            if (referenceNode == null) {
                sectionNode.addImatgePestanya(fileNode);
            }
            fileNode = null;
        } else if (localName.equalsIgnoreCase(ICO)) {
            sectionNode.addIcoEntradaMenu(fileNode);
            fileNode = null;
        }
        /**
         * Secció de REFERENCES
         */
        else if (localName.equalsIgnoreCase(REFERENCES)) {
        } else if (localName.equalsIgnoreCase(REF)) {
            // The reference is added to the product's list, and clearing it makes later attributes
            // belong to the product again.
            xmlProduct.getProductReferences().add(referenceNode);
            referenceNode = null;
        } else if (localName.equalsIgnoreCase(PRODUCT_ID)) {
            // Product_id, product_primary_id, reference and alias write into referenceNode, so
            // they need an open ref.
            referenceNode.setProductId(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(PRODUCT_PRIMARY_ID)) {
            referenceNode.setProductPrimaryId(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(REFERENCE)) {
            referenceNode.setReference(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ALIAS)) {
            referenceNode.setAlias(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            // A description inside a section goes to the section. Otherwise it goes to the open
            // reference.
            if (sectionNode == null) {
                referenceNode.setDescription(getValue(elementValue.toString()));
            } else {
                sectionNode.setDescription(getValue(elementValue.toString()));
            }
        }
        /**
         * Secció de ATTRIBUTS
         */
        else if (localName.equalsIgnoreCase(ATTRIBUTES)) {
        } else if (localName.equalsIgnoreCase(ATTRIBUTE)) {
            // An attribute closed inside a ref belongs to that reference. Otherwise it belongs to
            // the product.
            if (referenceNode == null) {
                xmlProduct.getAttributes().add(attributeNode);
            } else {
                referenceNode.getAttributes().add(attributeNode);
            }
            attributeNode = null;
        } else if (localName.equalsIgnoreCase(ATTRIBUTE_VALUE)) {
            // The value's text is set before attaching it. It goes to the open attribute if there
            // is one, otherwise to the open filter, and otherwise it is dropped.
            attributeValueNode.setValue(getValue(elementValue.toString()));
            if(attributeNode != null){
                attributeNode.getValues().add(attributeValueNode);
            }else if(attributeSelector != null){
                attributeSelector.getValues().add(attributeValueNode);
            }
            attributeValueNode = null;
        } else if (localName.equalsIgnoreCase(ATTRIBUTE_VALUES_FILTER)) {
            // The filter with its collected values becomes the product's attribute selector. A
            // second filter element replaces the first.
            xmlProduct.setAttributeSelector(attributeSelector);
            attributeSelector = null;
        }
    }
    @Override
    public void characters(char ch[], int start, int length) {
        // Text read before any document element has created xmlProduct is not collected.
        if (xmlProduct != null) {
            elementValue.append(ch, start, length);
        }
    }
    
    /**
     * Turns a missing XML attribute (null) into "".
     */
    private String getValue(String value){
        return value == null ? "" : value;
    }
}
