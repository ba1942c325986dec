/*
 * Holds one section's settings: texts, numeric types, position, align, display, three maps of
 * files and a map of modules. The parsers fill it one field at a time. The add methods store files
 * under keys counting up from 0.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.BrasaRexFile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable, so BrasaRexFile and XMLModule values held in its maps must also be
 * serializable for serialization to succeed.
 */
public class XMLSection implements Serializable {

    /**
     * Tipo de sección
     */
    public static final int
        TYPE_MORE_PRODUCTS = 3,
        TYPE_INTERESTS = 4,
        TYPE_CARRITO = 5,
        TYPE_SECTION_TYPE_DOCUMENTS = 6,
        TYPE_REFERENCES = 8,
        TYPE_RELATED_PRODUCTS = 9,
        TYPE_ICONS = 11,
        TYPE_CHANGE_PRODUCT = 13,
        TYPE_SHARE_BY_MAIL = 15,
        TYPE_ORDER_LINES = 16,
        TYPE_VCARD = 19;

    /**
     * String fields start as "" rather than null, so fields the XML leaves out still read as empty
     * text.
     */
    private String name = "", type = "", customName = "", description = "";
    private int sectionType = 0, productType = 0;
    private String align = "";
    private int position = 0;
    /**
     * Background, tab-image and menu-icon files, each keyed by insertion order starting at 0.
     */
    private HashMap<Integer, BrasaRexFile> files = new HashMap<>(), filesPestanya = new HashMap<>(), filesIcoEntradaMenu = new HashMap<>();
    private Map<Integer, XMLModule> modules = new HashMap<>();
    private int idSection, relationType = 0;
    /**
     * Defaults to list display until a display value is set.
     */
    private String display = XMLList.LIST;

    public boolean hasLeftLayoutContent() {
        // False for exactly five section types (4, 3, 5, 15, 8). For example, sectionType 5 gives
        // false, while 0 or 9 gives true.
        return this.sectionType != TYPE_INTERESTS
            && this.sectionType != TYPE_MORE_PRODUCTS
            && this.sectionType != TYPE_CARRITO
            && this.sectionType != TYPE_SHARE_BY_MAIL
            && this.sectionType != TYPE_REFERENCES;
    }

    public int getIdSection() {
        return idSection;
    }

    public void setIdSection(int idSection) {
        this.idSection = idSection;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public HashMap<Integer, BrasaRexFile> getBackgroundFiles() {
        return files;
    }

    public HashMap<Integer, BrasaRexFile> getFilesPestanyes() {
        return filesPestanya;
    }

    public HashMap<Integer, BrasaRexFile> getFilesIcoEntradaMenu() {
        return filesIcoEntradaMenu;
    }

    public void addIcoEntradaMenu(BrasaRexFile imatgePestanya) {
        // Each add uses the map's current size as the key, so files are indexed 0, 1, 2 in the
        // order they are added.
        filesIcoEntradaMenu.put(filesIcoEntradaMenu.size(), imatgePestanya);
    }

    public void addBackgroundFile(BrasaRexFile backgroundFile) {
        files.put(files.size(), backgroundFile);
    }

    public void addImatgePestanya(BrasaRexFile imatgePestanya) {
        filesPestanya.put(filesPestanya.size(), imatgePestanya);
    }

    public Map<Integer,XMLModule> getModules() {
        return modules;
    }

    public void setModules(Map<Integer, XMLModule> modules) {
        // Replaces the whole module map rather than merging into it.
        this.modules = modules;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
