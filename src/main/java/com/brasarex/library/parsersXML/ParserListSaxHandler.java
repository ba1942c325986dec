/*
 * SAX callbacks that fill a static XMLList from a list document with its name, type and show flag,
 * its filter options and its list items. Start tags open an option or an item and read its
 * attributes. End tags copy the collected text into whichever option or item is open, then add it
 * to the list and clear it. The open item decides where name and description text goes, so a name
 * outside any item names the list itself.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.utils.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserListSaxHandler extends DefaultHandler {

    private static final String LOG_TAG = "ParserListSaxHandler";

    private static final String DOCUMENT = "document";
    private static final String LIST = "list";
    private static final String SHOW = "show";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String OPTION = "option";
    private static final String ID = "id";
    private static final String DESCRIPTION = "description";
    private static final String ITEM = "item";
    private static final String DETAIL = "detail";
    private static final String VALUE = "value";
    private static final String LOGO = "logo";
    private static final String SRC = "src";
    private static final String ALT = "alt";

    /**
     * This field is static, so getXmlList returns the list from the most recent parse that reached
     * a document element.
     */
    private static XMLList xmlList;

    private ListItem listItem = null;
    private FilterOption filterOption = null;

    private StringBuilder elementValue = new StringBuilder();

    public static XMLList getXmlList() {
        return xmlList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only text after the latest start tag is kept, so a nested tag cuts off any text that
        // came before it.
        elementValue.setLength(0);

        if (localName.equalsIgnoreCase(DOCUMENT)) {
            xmlList = new XMLList();
        } else if (localName.equalsIgnoreCase(LIST)) {
            xmlList.setShow(getValue(attributes.getValue(SHOW)));
        } else if (localName.equalsIgnoreCase(OPTION)) {
            filterOption = new FilterOption();
            filterOption.setId(AppUtils.parseInt(attributes.getValue(ID)));
        } else if (localName.equalsIgnoreCase(ITEM)) {
            listItem = new ListItem();
            listItem.setId(AppUtils.parseInt(attributes.getValue(ID)));
            // Only the exact string "true" sets detail, and "TRUE", a missing attribute or any
            // other value gives false.
            listItem.setDetail(getValue(attributes.getValue(DETAIL)).equals("true"));
        } else if (localName.equalsIgnoreCase(VALUE)) {
            // A value element links the open item to a filter by setting filteredBy to
            // AppUtils.parseInt of its id attribute, so <value id="4"/> gives that parse of "4". A
            // value element outside an item is ignored.
            if (listItem != null)
                listItem.setFilteredBy(AppUtils.parseInt(attributes.getValue(ID)));

        } else if (localName.equalsIgnoreCase(LOGO)) {
            if (listItem != null) {
                listItem.setLogoSrc(getValue(attributes.getValue(SRC)));
                listItem.setLogoAlt(getValue(attributes.getValue(ALT)));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase(LIST)) {
            // The list counts as empty only when it closes with no filter options and no items.
            xmlList.setListEmpty(xmlList.getFilters().isEmpty() && xmlList.getItems().isEmpty());
        } else if (localName.equalsIgnoreCase(NAME)) {
            if (listItem == null) {
                //main List Name
                xmlList.setName(getValue(elementValue.toString()));
            } else {
                listItem.setName(getValue(elementValue.toString()));
            }
        } else if (localName.equalsIgnoreCase(TYPE)) {
            // Type is read wherever a type element closes, whether inside an item or not, and it
            // always goes to the list.
            xmlList.setType(AppUtils.parseInt(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(OPTION)) {
            filterOption.setDescription(getValue(elementValue.toString()));
            xmlList.addFilterOption(filterOption);
            filterOption = null;
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            if (listItem != null)
                listItem.setDescription(getValue(elementValue.toString()));
        } else if (localName.equalsIgnoreCase(ITEM)) {
            xmlList.addListItem(listItem);
            listItem = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (xmlList != null) {
            elementValue.append(ch, start, length);
        }
    }

    private String getValue(String value) {
        return (value == null) ? "" : value;
    }
}
