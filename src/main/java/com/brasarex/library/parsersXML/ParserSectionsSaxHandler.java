/*
 * Fills a single XMLSection from a section document. The section element creates the object. Child
 * elements set its fields by tag name, whatever their nesting, and background, img and ico
 * elements add file nodes to its three file maps. Text is gathered per element and read at the end
 * tag.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.utils.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParserSectionsSaxHandler extends DefaultHandler {
    
    private static final String SECTION = "section", TYPE = "type", PRODUCT_TYPE = "product_type", SECTION_TYPE = "section_type", RELATION_TYPE = "relation_type",
            ID = "id", DISPLAY = "display", NAME = "name", DESCRIPTION = "description", CUSTOM_NAME = "custom_name",
            POSITION = "position", ALIGN = "align", FILES = "files", BACKGROUND = "background", IMG = "img", ICO = "ico", SRC = "src";
    
    /**
     * File element currently open, or null; it is created at the start tag and added to the
     * section at the end tag.
     */
    private BrasaRexFile fileNode = null;
    
    /**
     * Holds the result of this handler's own parse. A file without a section element gives an
     * empty section.
     */
    private XMLSection xmlSection;
    private StringBuilder elementValue;
    
    public XMLSection getXmlSection() {
        // An empty section is returned when no section element was parsed.
        return xmlSection != null ? xmlSection : new XMLSection();
    }
    
    public ParserSectionsSaxHandler() {
        elementValue = new StringBuilder();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so only text after the most recent start tag reaches
        // endElement.
        elementValue.setLength(0);
        
        if (localName.equalsIgnoreCase(SECTION)) {
            // Each section element replaces the previous object, so in a file with several
            // sections the last one is returned.
            xmlSection = new XMLSection();
            xmlSection.setType(getValue(attributes.getValue(TYPE)));
            xmlSection.setIdSection(AppUtils.parseInt(attributes.getValue(ID)));
        } else if (localName.equalsIgnoreCase(FILES)) {
        } else if (localName.equalsIgnoreCase(BACKGROUND)) {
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
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
        // Every branch writes into xmlSection, so these elements must follow the section start
        // tag.
        if (localName.equalsIgnoreCase(PRODUCT_TYPE)) {
            xmlSection.setProductType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(SECTION_TYPE)) {
            xmlSection.setSectionType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(RELATION_TYPE)) {
            xmlSection.setRelationType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(DISPLAY)) {
            xmlSection.setDisplay(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(NAME)) {
            xmlSection.setName(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            xmlSection.setDescription(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(CUSTOM_NAME)) {
            xmlSection.setCustomName(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(POSITION)) {
            xmlSection.setPosition(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ALIGN)) {
            xmlSection.setAlign(getValue(elementValue.toString()));
        }
        
        /**
         * Secció de FILES
         */
        else if (localName.equalsIgnoreCase(FILES)) {
        } else if (localName.equalsIgnoreCase(BACKGROUND)) {
            // Each file is added with the next index as key: 0 for the first, 1 for the second.
            xmlSection.addBackgroundFile(fileNode);
            fileNode = null;
        } else if (localName.equalsIgnoreCase(IMG)) {
            xmlSection.addImatgePestanya(fileNode);
            fileNode = null;
        } else if (localName.equalsIgnoreCase(ICO)) {
            xmlSection.addIcoEntradaMenu(fileNode);
            fileNode = null;
        }
    }
    @Override
    public void characters(char ch[], int start, int length) {
        // Text before the first section element is dropped.
        if (xmlSection != null) {
            elementValue.append(ch, start, length);
        }
    }
    
    /**
     * Maps a missing attribute (null) to "".
     */
    private String getValue(String value){
        return value == null ? "" : value;
    }
}
