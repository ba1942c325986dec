/*
 * Builds a map of XMLModule objects from a modules XML stream as a SAX callback handler.
 * startElement clears the text buffer and creates the current module, attribute, gallery item,
 * document, vCard or tag list from the element's attributes. characters collects text, and
 * endElement copies that text into the current object or attaches finished children to the module.
 * Each closed module is stored in the static map under a running counter, which callers read
 * through getXmlModules once parsing ends. Container collections are null outside their element,
 * and several branches depend on the module type already read.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserModulesSaxHandler extends DefaultHandler {
    private static final String DOCUMENT = "document";
    private static final String MODULE = "module";
    private static final String ATTRIBUTES = "attributes";
    private static final String ATTRIBUTE = "attribute";
    private static final String ATTRIBUTE_VALUE = "attribute_value";
    private static final String GALLERY = "gallery";
    private static final String IMG = "img";
    private static final String VIDEO = "video";
    private static final String ICONS = "icons";
    private static final String DOCS = "docs";
    private static final String DOC = "doc";

    private static final String ID = "id";
    private static final String PRODUCT_PRIMARY_ID = "product_primary_id";
    private static final String PRODUCT_SECTION_ID = "product_section_id";
    private static final String PRODUCT_SECTION_ITEM_ID = "product_section_item_id";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String HIDDEN = "hidden";
    private static final String REFERENCE = "reference";
    private static final String DESCRIPTION = "description";
    private static final String PRICE = "price";
    private static final String UNIT_PRICE = "unit_price";
    private static final String UNITS = "units";
    private static final String UNITS_NAME = "units_name";
    private static final String POSITION = "position";
    private static final String EXTENSION = "extension";
    private static final String THUMB = "thumb";
    private static final String ALIGN = "align";
    private static final String SHORT_DESCRIPTION = "short_description";
    private static final String VIEW = "view";
    private static final String DISPLAY = "display";
    private static final String CONTENT = "content";
    private static final String VCARD_TAG = "vcard";
    private static final String DOCUMENT_TAGS = "tags";
    private static final String TAG = "tag";
    private static final String LOGO_TAG = "logo";
    private static final String VALUE = "value";
    private static final String EMAIL_TAG = "email";
    private static final String WEB = "web";
    private static final String PHONE = "phone";
    private static final String MOBILE = "mobile";
    private static final String ADDRESS = "address";
    private static final String MAP = "map";
    private static final String SRC = "src";
    private static final String AVAILABLE = "available";
    private static final String FILENAME = "filename";
    private static final String ALT = "alt";
    private static final String BASE = "base";
    private static final String FORMAT = "format";
    private static final String GEOPOSITION = "geoposition";
    private static final String RGBA = "rgba";
    private static final String ANDROID = "android";

    /**
     * Shared by every instance of the handler and replaced with an empty map whenever a document
     * element starts, so the latest parse decides what getXmlModules returns.
     */
    private static HashMap<Integer, XMLModule> xmlModules;
    private XMLModule xmlModule;
    /**
     * Key for the next finished module; it starts at 0 for each handler, so modules get keys 0, 1,
     * 2 in document order.
     */
    private int xmlModuleCount;
    /**
     * Cleared at every start tag, so at an end tag it holds only the text seen since the last
     * start tag; for <name>Shop</name> it holds "Shop".
     */
    private StringBuilder elementValue = new StringBuilder();
    /**
     * Open only while inside a gallery of a module whose type was still -1 when the gallery began;
     * img and video items go here first.
     */
    private HashMap<Integer, BrasaRexDocument> galleryList;
    private HashMap<Integer, BrasaRexDocument> iconsList;
    /**
     * Open only while inside a gallery of a type 2 module; items go here when galleryList is null.
     */
    private HashMap<Integer, Object> galleryModuleImageList;
    private BrasaRexDocument galleryItem;
    private HashMap<Integer, BrasaRexDocument> documents;
    private BrasaRexDocument document;
    private List<Attribute> attributes;
    private Attribute attribute;
    private AttributeValue attributeValue;
    private VCard vCard;
    private ArrayList<String> documentTags;

    public static HashMap<Integer, XMLModule> getXmlModules() {
        return xmlModules;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // reset the tag value
        elementValue.setLength(0);

        // A new document discards modules stored by any earlier parse.
        if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOCUMENT)) {
            xmlModules = new HashMap<>();
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.MODULE)) {
            xmlModule = new XMLModule();
            // -1 marks "no type read yet"; the type element's end tag replaces it, so gallery, img
            // and icons handling depends on whether type appears before them.
            xmlModule.setType(-1);
            // getValue turns a missing attribute into "", so the name is never null.
            xmlModule.setTypeName(getValue(attributes.getValue(ParserModulesSaxHandler.NAME)));
            // A missing or non-numeric id becomes 0.
            xmlModule.setIdModule(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTES)) {
            this.attributes = new ArrayList<>();
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTE)) {
            attribute = new Attribute();
            attribute.setId(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
            attribute.setName(getValue(attributes.getValue(ParserModulesSaxHandler.NAME)));
            attribute.setFormat(getValue(attributes.getValue(ParserModulesSaxHandler.FORMAT)));
            attribute.setType(getValue(attributes.getValue(ParserModulesSaxHandler.TYPE)));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTE_VALUE)) {
            attributeValue = new AttributeValue();
            attributeValue.setId(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
            attributeValue.setDescription(getValue(attributes.getValue(ParserModulesSaxHandler.DESCRIPTION)));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.URL)) {
            // The module URL comes from the url element's "android" attribute, not from its text.
            xmlModule.setUrl(getValue(attributes.getValue(ParserModulesSaxHandler.ANDROID)));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.GALLERY)) {
            // For any type other than -1 or 2 no list is opened, so img items in that gallery are
            // dropped unless the icons list is open.
            if (xmlModule.getType() == -1)
                galleryList = new HashMap<>();
            else if (xmlModule.getType() == 2)
                galleryModuleImageList = new HashMap<>();

        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.IMG)) {
            // An img outside every open list builds no item, and its end tag then stores nothing.
            if (galleryList != null || galleryModuleImageList != null || iconsList != null) {
                galleryItem = new BrasaRexDocument(BrasaRexDocument.TYPE_IMAGE);
                galleryItem.setId(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
                galleryItem.setName(getValue(attributes.getValue(ParserModulesSaxHandler.ALT)));
                galleryItem.setDescription(getValue(attributes.getValue(ParserModulesSaxHandler.DESCRIPTION)));
                galleryItem.setFileName(getValue(attributes.getValue(ParserModulesSaxHandler.FILENAME)));
                galleryItem.setAvailable(getValue(attributes.getValue(ParserModulesSaxHandler.AVAILABLE)));
                // Type 2 modules take the path from "base", type -1 from "src"; other types leave
                // it unset.
                if (xmlModule.getType() == 2)
                    galleryItem.setPath(getValue(attributes.getValue(ParserModulesSaxHandler.BASE)));
                else if (xmlModule.getType() == -1)
                    galleryItem.setPath(getValue(attributes.getValue(ParserModulesSaxHandler.SRC)));
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.VIDEO)) {
            // A video item is always built, but its end tag stores it only in a gallery list,
            // never in icons.
            galleryItem = new BrasaRexDocument(BrasaRexDocument.TYPE_VIDEO);
            galleryItem.setId(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
            galleryItem.setName(getValue(attributes.getValue(ParserModulesSaxHandler.ALT)));
            galleryItem.setFileName(getValue(attributes.getValue(ParserModulesSaxHandler.FILENAME)));
            galleryItem.setAvailable(getValue(attributes.getValue(ParserModulesSaxHandler.AVAILABLE)));
            galleryItem.setThumb(getValue(attributes.getValue(ParserModulesSaxHandler.THUMB)));
            galleryItem.setPosition(getIntegerValue(attributes.getValue(POSITION)));
            galleryItem.setPath(getValue(attributes.getValue(ParserModulesSaxHandler.BASE)));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOCS)) {
            documents = new HashMap<>();
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOC)) {
            String docExtension = getValue(attributes.getValue(ParserModulesSaxHandler.EXTENSION));
            // 2 = video, 1 = image, 0 = other document
            int docType = docExtension.equals("mp4") || docExtension.equals("mov") ? BrasaRexDocument.TYPE_VIDEO : BrasaRexDocument.TYPE_DEFAULT;
            // Overrides the video choice for images; matching is case-sensitive, so "jpg" gives
            // TYPE_IMAGE while "JPG" or "pdf" stays TYPE_DEFAULT.
            docType = docExtension.equals("png") || docExtension.equals("jpg") ? BrasaRexDocument.TYPE_IMAGE : docType;

            document = new BrasaRexDocument(docType);
            document.setId(getIntegerValue(attributes.getValue(ParserModulesSaxHandler.ID)));
            document.setAvailable(getValue(attributes.getValue(ParserModulesSaxHandler.AVAILABLE)));
            document.setFileName(getValue(attributes.getValue(ParserModulesSaxHandler.FILENAME)));
            document.setPath(getValue(attributes.getValue(ParserModulesSaxHandler.SRC)));
            document.setExtension(docExtension);
            document.setName(getValue(attributes.getValue(ParserModulesSaxHandler.NAME)));
            document.setThumb(getValue(attributes.getValue(ParserModulesSaxHandler.THUMB)));
            // A missing position becomes "" and then 0.
            document.setPosition(getIntegerValue(getValue(attributes.getValue(ParserModulesSaxHandler.POSITION))));
            String tagsString = getValue(attributes.getValue(ParserModulesSaxHandler.DOCUMENT_TAGS));
            // getValue never returns null, so only the empty check matters here.
            if (tagsString != null && !tagsString.isEmpty()) {
                // Pieces keep their surrounding spaces: "a, b" adds "a" and " b".
                String[] tags = tagsString.split(",");
                for (String tag : tags)
                    document.getTags().add(tag);
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ICONS)) {
            // Icons are collected only for modules whose type is still -1; otherwise iconsList
            // stays null and the name is not set.
            if (xmlModule.getType() == -1) {
                iconsList = new HashMap<>();
                xmlModule.setIconsListName(getValue(attributes.getValue(ParserModulesSaxHandler.NAME)));
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.VCARD_TAG)) {
            // While vCard is non-null, name and contact elements are routed to it instead of the
            // module.
            vCard = new VCard();
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOCUMENT_TAGS)) {
            documentTags = new ArrayList<>();
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.TAG)) {
            // A tag outside a tags element is ignored.
            if (documentTags != null)
                documentTags.add(getValue(attributes.getValue(ParserModulesSaxHandler.VALUE)));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase(ParserModulesSaxHandler.MODULE)) {
            // Stores the module under the current count; a module with the same count key would be
            // overwritten, which cannot happen within one handler.
            xmlModules.put(xmlModuleCount, xmlModule);
            xmlModuleCount++;
        } else if (localName.equalsIgnoreCase(PRODUCT_PRIMARY_ID)) {
            xmlModule.setProductPrimaryId(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(PRODUCT_SECTION_ID)) {
            xmlModule.setProductSectionId(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(PRODUCT_SECTION_ITEM_ID)) {
            xmlModule.setProductSectionItemId(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(REFERENCE)) {
            xmlModule.setReference(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(PRICE)) {
            xmlModule.setPrice(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(UNIT_PRICE)) {
            xmlModule.setUnitPrice(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(UNITS_NAME)) {
            xmlModule.setUnitsName(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(UNITS)) {
            xmlModule.setUnits(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(RGBA)) {
            xmlModule.setRgba(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.TYPE)) {
            // Replaces the -1 sentinel; gallery, img and icons branches that run afterwards use
            // this value.
            xmlModule.setType(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(HIDDEN)) {
            // Only the exact text "1" hides the module; "0", "yes" or "" give false.
            xmlModule.setHidden(getIntegerValue(elementValue.toString()) == 1);
        } else if (localName.equalsIgnoreCase(POSITION)) {
            xmlModule.setPosition(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(THUMB)) {
            xmlModule.setThumb(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ALIGN)) {
            xmlModule.setAlign(getIntegerValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.NAME)) {
            // A name inside a vcard belongs to the card; elsewhere it always becomes the module
            // name and, for type -1, also its plain name.
            if (vCard != null)
                vCard.setName(getValue(elementValue.toString()));
            else {
                if (xmlModule.getType() == -1)
                    xmlModule.setName(getValue(elementValue.toString()));
                xmlModule.setModuleName(getValue(elementValue.toString()));
            }

        } else if (localName.equalsIgnoreCase(SHORT_DESCRIPTION)) {
            xmlModule.setShortDescriptionUnits(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTES)) {
            // The list is handed over at the closing tag; attribute elements fill it as they
            // close.
            xmlModule.setAttributes(this.attributes);
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTE)) {
            // Adds the attribute built at its start tag, with any values attached while it was
            // open.
            this.attributes.add(attribute);
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ATTRIBUTE_VALUE)) {
            // The text of attribute_value is the value, while id and description came from its
            // attributes.
            attributeValue.setValue(getValue(elementValue.toString()));
            attribute.getValues().add(attributeValue);
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.GALLERY)) {
            // The list is chosen by the type at the closing tag, then set to null so later img
            // elements are not added to it.
            if (xmlModule.getType() == -1) {
                xmlModule.setImatgesEsquerraProduct(galleryList);
                galleryList = null;
            } else if (xmlModule.getType() == 2) {
                xmlModule.setImatgesGaleria(galleryModuleImageList);
                galleryModuleImageList = null;
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.IMG)) {
            // Items go to the first open list in this order, keyed by its current size, so keys
            // run 0, 1, 2 in document order.
            if (galleryList != null)
                galleryList.put(galleryList.size(), galleryItem);
            else if (galleryModuleImageList != null)
                galleryModuleImageList.put(galleryModuleImageList.size(), galleryItem);
            else if (iconsList != null)
                iconsList.put(iconsList.size(), galleryItem);

            // Cleared so a later end tag cannot store the same item again.
            galleryItem = null;
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.VIDEO)) {
            if (galleryList != null)
                galleryList.put(galleryList.size(), galleryItem);
            else if (galleryModuleImageList != null)
                galleryModuleImageList.put(galleryModuleImageList.size(), galleryItem);

            galleryItem = null;
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ICONS)) {
            // Hands the icons to the module only for type -1, matching the start branch, then
            // closes the list.
            if (xmlModule.getType() == -1) {
                xmlModule.setIconesProducte(iconsList);
                iconsList = null;
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.VIEW)) {
            xmlModule.setView(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DISPLAY)) {
            xmlModule.setDisplay(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.CONTENT)) {
            xmlModule.setContent(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOCS)) {
            xmlModule.setDocuments(documents);
            documents = null;
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOC)) {
            // Keyed by insertion order like gallery items.
            documents.put(documents.size(), document);
            document = null;
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.VCARD_TAG)) {
            if (vCard != null) {
                // Runs after every child of the vcard has been read, so it sees the geoposition
                // and other fields set below.
                vCard.setLatLng();
                xmlModule.setvCard(vCard);
                vCard = null;
            }
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.PHONE)) {
            if (vCard != null)
                vCard.setPhone(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.MOBILE)) {
            if (vCard != null)
                vCard.setMobile(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.GEOPOSITION)) {
            if (vCard != null)
                vCard.setGeoposition(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.MAP)) {
            if (vCard != null)
                vCard.setMap(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.LOGO_TAG)) {
            if (vCard != null)
                vCard.setLogo(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.EMAIL_TAG)) {
            if (vCard != null)
                vCard.setEmail(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.WEB)) {
            if (vCard != null)
                vCard.setWeb(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.ADDRESS)) {
            if (vCard != null)
                vCard.setAddress(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ParserModulesSaxHandler.DOCUMENT_TAGS)) {
            // Attaches the collected tag values and closes the list, so later tag elements are
            // ignored.
            xmlModule.setTags(documentTags);
            documentTags = null;
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
     * text, so each of these returns 0; "12" gives 12, " 12" gives 0.
     */
    private int getIntegerValue(String tag) {
        int value = 0;
        try {
            value = Integer.parseInt(tag);
        } catch (NumberFormatException e) {
            // non-numeric values default to 0
        }

        return value;
    }

    /**
     * SAX may split one element's text into several chunks, so they are appended rather than
     * replaced; text before the first document element is not kept.
     */
    @Override
    public void characters(char[] ac, int i, int j) throws SAXException {
        if (xmlModules != null)
            elementValue.append(ac, i, j);
    }

    /**
     * Maps null to "" so callers can call string methods without null checks.
     */
    private String getValue(String value) {
        return value == null ? "" : value;
    }
}
