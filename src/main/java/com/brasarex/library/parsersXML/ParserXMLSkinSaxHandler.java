/*
 * Builds an XMLSkin, and the XMLProductSkin objects it holds, from the SAX events of a skin XML
 * document. startElement creates the skin when a style tag opens. After that it combines each tag
 * name with the current section, subSection and subSubSection strings and copies attribute values
 * into the matching setter. endElement clears those strings and stores the text of bgcolor
 * elements, which characters gathers in elementValue. A productskin tag opens a product skin that
 * takes over many tag names until its end tag adds it to the skin, and callers read the result
 * through the static getXMLSkin after parsing.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.utils.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps parse progress in instance fields and the finished skin in a static field, so one instance
 * follows one document at a time while every instance writes to the same shared result.
 */
public class ParserXMLSkinSaxHandler extends DefaultHandler {

    // xml sections
    private static final String STYLE = "style";

    /**
     * These names are compared against tag names ignoring case and passed to Attributes.getValue
     * as attribute names, which match exactly; bgcolor and hr serve as both a tag and an
     * attribute.
     */
    private static final String DEFAULT = "default";
    private static final String H1 = "h1";

    private static final String STATUSBAR = "statusbar";
    private static final String TOPBAR = "topbar";
    private static final String LEFTBAR = "leftbar";
    private static final String SECTION = "section";
    private static final String SUBSECTION = "subsection";
    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";
    private static final String H2 = "h2";
    private static final String HR = "hr";
    private static final String COVERS = "covers";
    private static final String BGCOVER = "bgcover";
    private static final String BGCOVER2 = "bgcover2";
    private static final String FAMILYBAR = "familybar";
    private static final String MODULE = "module";
    private static final String PROFILE = "profile";
    private static final String FILTERBAR = "filterbar";
    private static final String FILTER_HEADER = "filter-header";
    private static final String FILTER_CONTENT = "filter-content";
    private static final String H3 = "h3";
    private static final String H4 = "h4";
    private static final String BUTTON = "button";
    private static final String SEARCHBAR = "searchbar";
    private static final String CONTENT = "content";
    private static final String ACTIONS = "actions";

    private static final String PRODUCTSKIN = "productskin";
    private static final String TYPE = "type";
    private static final String LAYOUT_DIMENSION = "layout_dimension";
    private static final String WIDTH = "width";
    private static final String PHOTO = "photo";
    private static final String TABS = "tabs";
    private static final String ALIGNMENT = "alignment";
    private static final String MARGIN = "margin";
    private static final String MARGIN_TOP = "margin_top";
    private static final String MARGIN_RIGHT = "margin_right";
    private static final String BGCOLOR = "bgcolor";
    private static final String BGIMAGE = "bgimage";
    private static final String BGIMAGECOLOR = "bgimagecolor";
    private static final String IMAGE_SCALE_TYPE = "image_scale_type";
    private static final String LAYOUT_TYPE = "layout_type";
    private static final String POSITION = "position";
    private static final String LAYOUT_GRAVITY = "layout_gravity";
    private static final String PRICE = "price";
    private static final String REFERENCE = "reference";
    private static final String TEXT = "text";
    private static final String UPPERCASE = "uppercase";
    private static final String SHOW_VALUE = "show_value";
    private static final String VISIBLE = "visible";
    private static final String LAYOUT_STYLE = "layout_style";
    private static final String LAYOUT_LEFT_STYLE = "layout_left_style";
    private static final String LAYOUT_RIGHT_STYLE = "layout_right_style";
    private static final String MARGIN_BOTTOM = "margin_bottom";
    private static final String MARGIN_LEFT = "margin_left";
    private static final String ICONS = "icons";
    private static final String ALIGN = "align";
    private static final String BORDER = "border";
    private static final String MAIN_PHOTO_BORDER = "main_photo_border";
    private static final String GALLERY_PHOTO_BORDER = "gallery_photo_border";
    private static final String RIGHT = "right";
    private static final String BOTTOM_RIGHT = "bottom_right";
    private static final String BOTTOM_LEFT = "bottom_left";
    private static final String MENU = "menu";
    private static final String ITEMS = "items";
    private static final String BORDER_COLOR = "border-color";
    private static final String GALLERY = "gallery";
    private static final String LIST = "list";
    private static final String DOC = "doc";
    private static final String HEADER = "header";
    private static final String SEPARATOR = "separator";
    private static final String TITLE = "title";
    private static final String START_COLOR = "start-color";
    private static final String END_COLOR = "end-color";
    private static final String MIDDLE_COLOR = "middle-color";
    private static final String SIZE = "size";
    private static final String BUBBLE = "bubble";
    private static final String COLOR = "color";
    private static final String TEXT_COLOR = "text-color";
    private static final String ICON = "icon";
    private static final String ACTIVE = "active";
    private static final String ICON_ATTRIBUTE = "icon_attribute";
    private static final String BG_COLOR = "bg-color";
    private static final String BG_ACTIVE = "bg-active";
    private static final String COLOR_SELECTED = "color-selected";
    private static final String FONT_SIZE = "font-size";
    private static final String FONT_FAMILY = "font-family";
    private static final String FONT_WEIGHT = "font-weight";
    /**
     * Attribute names are matched exactly, so the capital L and B must appear as written here in
     * the XML.
     */
    private static final String FONT_FAMILY_LIGHT = "font-family-Light";
    private static final String FONT_FAMILY_BOLD = "font-family-Bold";
    private static final String BOTTOM_COLOR = "bottom-color";
    private static final String HEIGHT = "height";
    private static final String LINES = "lines";
    private static final String SELECTED_BGCOLOR = "selected-bgcolor";
    private static final String TOP_COLOR = "top-color";
    private static final String COLOR_HIGHLIGHT = "color-highlight";
    private static final String COLOR_HINT = "color-hint";
    private static final String ARROW_COLOR = "arrow-color";
    private static final String SELECTED_BGIMAGE = "selected-bgimage";

    /**
     * Being static, this holds the skin from the latest style tag seen by any instance, and that
     * is what getXMLSkin returns; it stays null until a style tag is read, and each later style
     * tag replaces it rather than merging into it.
     */
    private static XMLSkin xmlSkin;
    /**
     * Non-null only between a productskin start tag and its end tag; while set, several shared
     * tags write to it instead of to xmlSkin, and tags that apply only to products are ignored
     * when it is null.
     */
    private XMLProductSkin xmlProductSkin = null;

    /**
     * Holds the characters received since the latest start tag; endElement reads it only for
     * bgcolor elements, whose text is a color value.
     */
    private StringBuilder elementValue = new StringBuilder();
    /**
     * Names the enclosing block as one of the constants, or is empty outside any block; it is a
     * single value, not a stack, so closing an inner block resets it to empty instead of restoring
     * the outer one.
     */
    private String section = "";
    /**
     * Narrows section, for example top, section, subsection or bottom inside leftbar, actions
     * inside content, or tabs inside layout_left_style; the switch statements compare it exactly
     * against the constants.
     */
    private String subSection = "";
    /**
     * Set only by a bottom tag inside tabs inside layout_left_style, the one place where a third
     * level is needed.
     */
    private String subSubSection = "";

    /**
     * Returns whatever the last parse built, or null if no style tag has been read since the class
     * was loaded.
     */
    public static XMLSkin getXMLSkin() {
        return xmlSkin;
    }

    /**
     * Dispatches first on the tag name and then, for tags that appear in several blocks, on
     * section and subSection. Tag names match ignoring case, but the switch statements can compare
     * exactly because the state strings are always set from the constants. Structure tags only
     * change state, while leaf tags copy attributes through getValue, so a missing attribute
     * reaches its setter as an empty string. A tag with no branch is ignored and leaves the state
     * unchanged. The method reads localName, which SAX fills only when the parser is namespace
     * aware.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer is cleared here rather than in endElement, so text before a child tag, such
        // as indentation whitespace, is dropped when the next tag opens and a childless bgcolor
        // sees only its own text.
        elementValue.setLength(0);

        if (localName.equalsIgnoreCase(STYLE)) {
            // Every later branch that writes to xmlSkin relies on this object, so skin tags are
            // expected inside the style element.
            xmlSkin = new XMLSkin();

        } else if (localName.equalsIgnoreCase(DEFAULT)) {
            // Default is shared by two levels: outside a product it holds the skin-wide font,
            // while inside one its text, h1, h2, h3 and bgcolor children set the product's
            // defaults.
            section = DEFAULT;
        } else if (localName.equalsIgnoreCase(TEXT)) {
            // Text is read only under default, price or reference, and any other section ignores
            // it. Example: <text color="#fff"/> inside <price> inside a productskin sets the price
            // text color to #fff and the other three price text fields to empty strings.
            switch (section) {
                case DEFAULT:
                    // Inside a product, the same text tag sets the product's default text instead
                    // of the skin's.
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setDefaultTextFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setDefaultTextFontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setDefaultTextFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setDefaultTextColor(getValue(attributes.getValue(COLOR)));
                    } else {
                        xmlSkin.setDefaultFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlSkin.setDefaultFontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlSkin.setDefaultFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlSkin.setDefaultTextColor(getValue(attributes.getValue(COLOR)));
                    }
                    break;
                // Section is price only while a product is open, because the price start tag sets
                // it only then.
                case PRICE:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setPriceTextColor(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setPriceTextFontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setPriceTextFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setPriceTextUppercase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
                case REFERENCE:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setReferenceTextColor(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setReferenceTextFontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setReferenceTextFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setReferenceTextUppercase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(BUBBLE)) {
            // The bubble colors are read whatever the current section is.
            xmlSkin.setBubbleColor(getValue(attributes.getValue(COLOR)));
            xmlSkin.setBubbleTextColor(getValue(attributes.getValue(TEXT_COLOR)));
        } else if (localName.equalsIgnoreCase(STATUSBAR)) {
            // Statusbar only marks the section; its one value arrives as bgcolor text, which
            // endElement reads.
            section = STATUSBAR;
        } else if (localName.equalsIgnoreCase(TOPBAR)) {
            section = TOPBAR;
        } else if (localName.equalsIgnoreCase(ICON)) {
            // The same icon tag means a different bar in each section. In leftbar the subSection
            // picks top, section or subsection, and any other subSection writes nothing.
            switch (section) {
                case TOPBAR:
                    xmlSkin.setTopBarIconColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setTopBarIconActive(getValue(attributes.getValue(ACTIVE)));
                    break;
                case LEFTBAR:
                    switch (subSection) {
                        case TOP:
                            xmlSkin.setLeftBarTopIconColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarTopIconActive(getValue(attributes.getValue(ACTIVE)));
                            break;
                        case SECTION:
                            xmlSkin.setLeftBarSectionIconColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSectionIconActive(getValue(attributes.getValue(ACTIVE)));
                            break;
                        case SUBSECTION:
                            xmlSkin.setLeftBarSubsectionIconColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSubsectionIconActive(getValue(attributes.getValue(ACTIVE)));
                            break;
                    }
                    break;
                case COVERS:
                    xmlSkin.setCoversIconColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setCoversIconActive(getValue(attributes.getValue(ACTIVE)));
                    break;
                case FAMILYBAR:
                    xmlSkin.setFamilyBarIconColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFamilyBarIconActive(getValue(attributes.getValue(ACTIVE)));
                    // Only the family bar reads separate background colors for normal and active
                    // icons.
                    xmlSkin.setFamilyBarIconBgColor(getValue(attributes.getValue(BG_COLOR)));
                    xmlSkin.setFamilyBarIconBgActive(getValue(attributes.getValue(BG_ACTIVE)));
                    break;
                case FILTERBAR:
                    xmlSkin.setFilterBarIconColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarIconActive(getValue(attributes.getValue(ACTIVE)));
                    xmlSkin.setFilterBarIconArrowColor(getValue(attributes.getValue(ARROW_COLOR)));
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarIconColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setSearchBarIconActive(getValue(attributes.getValue(ACTIVE)));
                    break;
                case CONTENT:
                    // Inside content, an icon under actions gets the actions colors, and any other
                    // subSection, including none, falls to the default branch and sets the general
                    // content icon.
                    switch (subSection) {
                        case ACTIONS:
                            xmlSkin.setContentActionsIconColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setContentActionsIconActive(getValue(attributes.getValue(ACTIVE)));
                            break;
                        default:
                            xmlSkin.setContentIconColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setContentIconActive(getValue(attributes.getValue(ACTIVE)));
                            break;
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(H1)) {
            // Here h1 styles a heading in each bar. Within leftbar the subSection chooses among
            // four variants, and the section, subsection and bottom variants also carry a selected
            // color.
            switch (section) {
                case TOPBAR:
                    xmlSkin.setTopBarFontColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setTopBarFontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setTopBarFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setTopBarFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setTopBarFontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case LEFTBAR:
                    switch (subSection) {
                        case TOP:
                            xmlSkin.setLeftBarTopH1Color(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarTopH1Size(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarTopH1Family(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarTopH1Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarTopH1Uppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                        case SECTION:
                            xmlSkin.setLeftBarSectionFontColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSectionFontColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            xmlSkin.setLeftBarSectionFontSize(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarSectionFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarSectionFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarSectionFontUppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                        case SUBSECTION:
                            xmlSkin.setLeftBarSubsectionFontColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSubsectionFontColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            xmlSkin.setLeftBarSubsectionFontSize(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarSubsectionFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarSubsectionFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarSubsectionFontUppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                        case BOTTOM:
                            xmlSkin.setLeftBarBottomH1Color(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarBottomH1ColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            xmlSkin.setLeftBarBottomH1Size(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarBottomH1Family(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarBottomH1Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarBottomH1Uppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                    }
                    break;
                case FAMILYBAR:
                    xmlSkin.setFamilyBarH1Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFamilyBarH1FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFamilyBarH1FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFamilyBarH1FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFamilyBarH1Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case FILTERBAR:
                    xmlSkin.setFilterBarH1Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarH1Size(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFilterBarH1Family(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFilterBarH1Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFilterBarH1Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarH1Color(getValue(attributes.getValue(COLOR)));
                    // The search bar heading also reads hint and highlight colors, which no other
                    // h1 branch reads.
                    xmlSkin.setSearchBarH1FontColorHint(getValue(attributes.getValue(COLOR_HINT)));
                    xmlSkin.setSearchBarH1FontColorHighlight(getValue(attributes.getValue(COLOR_HIGHLIGHT)));
                    xmlSkin.setSearchBarH1FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setSearchBarH1FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setSearchBarH1FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setSearchBarH1FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case CONTENT:
                    xmlSkin.setContentH1Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setContentH1FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setContentH1FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setContentH1FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setContentH1FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                // The icon_attribute and default branches write to the product skin and store
                // nothing when no product is open.
                case ICON_ATTRIBUTE:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setIconH1Color(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setIconH1Size(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setIconH1Family(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setIconH1Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setIconH1Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
                // With no product open, an h1 under default writes nothing; the skin-level default
                // reads only the text tag.
                case DEFAULT:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setDefaultH1Color(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setDefaultH1FontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setDefaultH1FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setDefaultH1FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setDefaultH1UpperCase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(LEFTBAR)) {
            section = LEFTBAR;
        } else if (localName.equalsIgnoreCase(SECTION)) {
            // Section and subsection become subSection values that leftbar's icon, h1 and bgcolor
            // tags switch on, and their end tags clear them.
            subSection = SECTION;
        } else if (localName.equalsIgnoreCase(BGCOLOR)) {
            // Only the attribute form of bgcolor is handled here, for leftbar section and
            // subsection rows with a normal and a selected color; the text form is read in
            // endElement.
            switch (section) {
                case LEFTBAR:
                    switch (subSection) {
                        case SECTION:
                            xmlSkin.setLeftBarSectionBgColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSectionBgColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            break;
                        case SUBSECTION:
                            xmlSkin.setLeftBarSubsectionBgColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarSubsectionBgColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            break;
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(SUBSECTION)) {
            subSection = SUBSECTION;
        } else if (localName.equalsIgnoreCase(TOP)) {
            // xml products skins
            if (xmlProductSkin != null) {
                // Inside a product, top is read three ways. In tabs it becomes the subSection that
                // later separator tags use, in menu it sets the menu header, and elsewhere it sets
                // the product's top area.
                switch (section) {
                    case TABS:
                        subSection = TOP;
                        xmlProductSkin.setTabsTopBgColor(getValue(attributes.getValue(BGCOLOR)));
                        xmlProductSkin.setTabsTopAlignment(getValue(attributes.getValue(ALIGNMENT)));
                        // A margin flag is true only when the attribute is exactly the lowercase
                        // string true; a missing attribute becomes an empty string and so false,
                        // and TRUE is false too.
                        xmlProductSkin.setTabsTopMargin(getValue(attributes.getValue(MARGIN)).equals("true"));
                        xmlProductSkin.setTabsTopMarginTop(getValue(attributes.getValue(MARGIN_TOP)).equals("true"));
                        xmlProductSkin.setTabsTopMarginRight(getValue(attributes.getValue(MARGIN_RIGHT)).equals("true"));
                        break;
                    case MENU:
                        xmlProductSkin.setMenuTopBgColor(getValue(attributes.getValue(BGCOLOR)));
                        xmlProductSkin.setMenuTopBgImage(getValue(attributes.getValue(BGIMAGE)));
                        break;
                    default:
                        // The default branch leaves subSection alone, unlike the tabs branch,
                        // although the end tag clears subSection in every case.
                        xmlProductSkin.setTopBgColor(getValue(attributes.getValue(BGCOLOR)));
                        xmlProductSkin.setTopBgImage(getValue(attributes.getValue(BGIMAGE)));
                        xmlProductSkin.setTopBgImageColor(getValue(attributes.getValue(BGIMAGECOLOR)));
                        xmlProductSkin.setTopImageScaleType(getValue(attributes.getValue(IMAGE_SCALE_TYPE)));
                        break;
                }
            } else {
                // xml skin sections
                subSection = TOP;
            }
        } else if (localName.equalsIgnoreCase(H2)) {
            // h2 follows the pattern of h1 across fewer blocks: leftbar has only the top and
            // bottom variants, and the topbar has no branch.
            switch (section) {
                case LEFTBAR:
                    switch (subSection) {
                        case TOP:
                            xmlSkin.setLeftBarTopH2Color(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarTopH2Size(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarTopH2Family(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarTopH2Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarTopH2Uppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                        case BOTTOM:
                            xmlSkin.setLeftBarBottomH2Color(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarBottomH2ColorSelected(getValue(attributes.getValue(COLOR_SELECTED)));
                            xmlSkin.setLeftBarBottomH2Size(getValue(attributes.getValue(FONT_SIZE)));
                            xmlSkin.setLeftBarBottomH2Family(getValue(attributes.getValue(FONT_FAMILY)));
                            xmlSkin.setLeftBarBottomH2Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                            xmlSkin.setLeftBarBottomH2Uppercase(getValue(attributes.getValue(UPPERCASE)));
                            break;
                    }
                    break;
                case FAMILYBAR:
                    xmlSkin.setFamilyBarH2Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFamilyBarH2FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFamilyBarH2FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFamilyBarH2FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFamilyBarH2Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case FILTERBAR:
                    xmlSkin.setFilterBarH2Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarH2Size(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFilterBarH2Family(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFilterBarH2Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFilterBarH2Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarH2Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setSearchBarH2FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setSearchBarH2FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setSearchBarH2FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setSearchBarH2FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case CONTENT:
                    xmlSkin.setContentH2Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setContentH2FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setContentH2FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setContentH2FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setContentH2FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case ICON_ATTRIBUTE:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setIconH2Color(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setIconH2Size(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setIconH2Family(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setIconH2Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setIconH2Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
                case DEFAULT:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setDefaultH2Color(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setDefaultH2FontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setDefaultH2FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setDefaultH2FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setDefaultH2UpperCase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(HR)) {
            // hr sets a line color in the topbar and searchbar sections; in leftbar only the
            // bottom subSection reads it, and that branch adds a height.
            switch (section) {
                case TOPBAR:
                    xmlSkin.setTopBarHrColor(getValue(attributes.getValue(COLOR)));
                    break;
                case LEFTBAR:
                    switch (subSection) {
                        case BOTTOM:
                            xmlSkin.setLeftBarBottomSeparatorColor(getValue(attributes.getValue(COLOR)));
                            xmlSkin.setLeftBarBottomSeparatorHeight(getValue(attributes.getValue(HEIGHT)));
                            break;
                    }
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarHrColor(getValue(attributes.getValue(COLOR)));
                    break;
            }
        } else if (localName.equalsIgnoreCase(COVERS)) {
            section = COVERS;
        } else if (localName.equalsIgnoreCase(BGCOVER)) {
            // bgcover and bgcover2 are read in any section, and each takes a color and an image
            // from attributes.
            xmlSkin.setCoversBgCoverColor(getValue(attributes.getValue(BGCOLOR)));
            xmlSkin.setCoversBgCoverImage(getValue(attributes.getValue(BGIMAGE)));
        } else if (localName.equalsIgnoreCase(BGCOVER2)) {
            xmlSkin.setCoversBgCover2Color(getValue(attributes.getValue(BGCOLOR)));
            xmlSkin.setCoversBgCover2Imatge(getValue(attributes.getValue(BGIMAGE)));
            // lines is read directly rather than through getValue, so a present but empty
            // attribute stays an empty string, and only an absent attribute gets the fixed row
            // count.
            if (attributes.getValue(LINES) != null) {
                xmlSkin.setCover2rows(attributes.getValue(LINES));
            } else {
                // valor per defecte.
                xmlSkin.setCover2rows("2");
            }
        } else if (localName.equalsIgnoreCase(FAMILYBAR)) {
            section = FAMILYBAR;
        } else if (localName.equalsIgnoreCase(MODULE)) {
            // Module only marks the section; profile below reads its color and three font families
            // without checking it.
            section = MODULE;
        } else if (localName.equalsIgnoreCase(PROFILE)) {
            xmlSkin.setModuleProfileColor(getValue(attributes.getValue(COLOR)));
            xmlSkin.setModuleProfileFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
            xmlSkin.setModuleProfileFontFamilyLight(getValue(attributes.getValue(FONT_FAMILY_LIGHT)));
            xmlSkin.setModuleProfileFontFamilyBold(getValue(attributes.getValue(FONT_FAMILY_BOLD)));
        } else if (localName.equalsIgnoreCase(FILTERBAR)) {
            section = FILTERBAR;
        } else if (localName.equalsIgnoreCase(FILTER_HEADER)) {
            // The filter header and content colors come from the bgcolor attribute, not from
            // element text.
            xmlSkin.setFilterBarHeaderColor(getValue(attributes.getValue(BGCOLOR)));
        } else if (localName.equalsIgnoreCase(FILTER_CONTENT)) {
            xmlSkin.setFilterBarContentColor(getValue(attributes.getValue(BGCOLOR)));
        } else if (localName.equalsIgnoreCase(H3)) {
            // h3 and h4 apply to the filter bar and content, and h3 also sets the product's
            // default heading when a product is open.
            switch (section) {
                case FILTERBAR:
                    xmlSkin.setFilterBarH3Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarH3Size(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFilterBarH3Family(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFilterBarH3Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFilterBarH3Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case CONTENT:
                    xmlSkin.setContentH3Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setContentH3FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setContentH3FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setContentH3FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setContentH3FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case DEFAULT:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setDefaultH3Color(getValue(attributes.getValue(COLOR)));
                        xmlProductSkin.setDefaultH3FontSize(getValue(attributes.getValue(FONT_SIZE)));
                        xmlProductSkin.setDefaultH3FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                        xmlProductSkin.setDefaultH3FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                        xmlProductSkin.setDefaultH3UpperCase(getValue(attributes.getValue(UPPERCASE)));
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(H4)) {
            switch (section) {
                case FILTERBAR:
                    xmlSkin.setFilterBarH4Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarH4Size(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFilterBarH4Family(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFilterBarH4Weight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFilterBarH4Uppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case CONTENT:
                    xmlSkin.setContentH4Color(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setContentH4FontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setContentH4FontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setContentH4FontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setContentH4FontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
            }
        } else if (localName.equalsIgnoreCase(BUTTON)) {
            // Button styles differ by bar: the filter bar button reads letter case, and the search
            // bar button reads border and background colors instead.
            switch (section) {
                case FILTERBAR:
                    xmlSkin.setFilterBarButtonColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setFilterBarButtonFontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setFilterBarButtonFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setFilterBarButtonFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    xmlSkin.setFilterBarButtonFontUppercase(getValue(attributes.getValue(UPPERCASE)));
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarButtonBorderColor(getValue(attributes.getValue(BORDER_COLOR)));
                    xmlSkin.setSearchBarButtonBgColor(getValue(attributes.getValue(BGCOLOR)));
                    xmlSkin.setSearchBarButtonColor(getValue(attributes.getValue(COLOR)));
                    xmlSkin.setSearchBarButtonFontSize(getValue(attributes.getValue(FONT_SIZE)));
                    xmlSkin.setSearchBarButtonFontFamily(getValue(attributes.getValue(FONT_FAMILY)));
                    xmlSkin.setSearchBarButtonFontWeight(getValue(attributes.getValue(FONT_WEIGHT)));
                    break;
            }
        } else if (localName.equalsIgnoreCase(SEARCHBAR)) {
            section = SEARCHBAR;
        } else if (localName.equalsIgnoreCase(CONTENT)) {
            // Content has two roles. Outside a product it opens the content section. Inside one it
            // is a leaf whose attributes set the content width under layout_dimension or the
            // content background otherwise, and section stays unchanged.
            if (xmlProductSkin != null) {
                switch (section) {
                    case LAYOUT_DIMENSION:
                        xmlProductSkin.setLayoutDimensionContentWidth(getValue(attributes.getValue(WIDTH)));
                        break;
                    default:
                        xmlProductSkin.setContentBgColor(getValue(attributes.getValue(BGCOLOR)));
                        xmlProductSkin.setContentBgImage(getValue(attributes.getValue(BGIMAGE)));
                        break;
                }
            } else {
                section = CONTENT;
            }
        } else if (localName.equalsIgnoreCase(ACTIONS)) {
            // Actions sets subSection so that icons inside it get the actions colors, and it reads
            // its own background from the bgcolor attribute.
            subSection = ACTIONS;
            xmlSkin.setContentActionsBgColor(getValue(attributes.getValue(BGCOLOR)));
        } else if (localName.equalsIgnoreCase(PRODUCTSKIN)) {
            // Opens a product whose fields stay apart from xmlSkin until the closing productskin
            // tag adds it.
            xmlProductSkin = new XMLProductSkin();
            // The type attribute reaches AppUtils.parseInt as a string, which is empty when the
            // attribute is absent.
            xmlProductSkin.setType(AppUtils.parseInt(getValue(attributes.getValue(TYPE))));
        } else if (localName.equalsIgnoreCase(LAYOUT_DIMENSION)) {
            section = LAYOUT_DIMENSION;
        } else if (localName.equalsIgnoreCase(PHOTO)) {
            if (xmlProductSkin != null) {
                // photo stores a width in any section, unlike content, which stores a width only
                // under layout_dimension.
                xmlProductSkin.setLayoutDimensionPhotoWidth(getValue(attributes.getValue(WIDTH)));
            }
        } else if (localName.equalsIgnoreCase(MENU)) {
            // Menu marks the section so that a top tag inside it sets the menu header; its end tag
            // clears the section only while a product is open.
            section = MENU;
        } else if (localName.equalsIgnoreCase(ITEMS)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setMenuItemsBgColor(getValue(attributes.getValue(BGCOLOR)));
                xmlProductSkin.setMenuItemsBgImage(getValue(attributes.getValue(BGIMAGE)));
                xmlProductSkin.setMenuItemsBorderColor(getValue(attributes.getValue(BORDER_COLOR)));
                xmlProductSkin.setMenuItemsSelectedBgColor(getValue(attributes.getValue(SELECTED_BGCOLOR)));
            }
        } else if (localName.equalsIgnoreCase(GALLERY)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setGalleryBgColor(getValue(attributes.getValue(BGCOLOR)));
                xmlProductSkin.setGalleryBgImage(getValue(attributes.getValue(BGIMAGE)));
            }
        } else if (localName.equalsIgnoreCase(LIST)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setListBgColor(getValue(attributes.getValue(BGCOLOR)));
                xmlProductSkin.setListBgImage(getValue(attributes.getValue(BGIMAGE)));
                // Here hr is an attribute of list, read as a string, rather than a tag.
                xmlProductSkin.setListHr(getValue(attributes.getValue(HR)));
                xmlProductSkin.setListSelectedBgColor(getValue(attributes.getValue(SELECTED_BGCOLOR)));
                xmlProductSkin.setListSelectedBgImage(getValue(attributes.getValue(SELECTED_BGIMAGE)));
            }
        } else if (localName.equalsIgnoreCase(DOC)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setDocBgColor(getValue(attributes.getValue(BGCOLOR)));
                xmlProductSkin.setDocBgImage(getValue(attributes.getValue(BGIMAGE)));
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_TYPE)) {
            if (xmlProductSkin != null) {
                // layout_type reads its value from the type attribute and parses it the same way
                // as the productskin type.
                xmlProductSkin.setLayoutType(AppUtils.parseInt(getValue(attributes.getValue(TYPE))));
            }
        } else if (localName.equalsIgnoreCase(BOTTOM)) {
            // Bottom needs three levels inside layout_left_style. When tabs is the subSection,
            // bottom becomes subSubSection so that a separator below it sets the tabs bottom
            // separator, and with any other subSection there it does nothing. Everywhere else it
            // becomes the subSection, as in leftbar.
            switch (section) {
                case LAYOUT_LEFT_STYLE:
                    switch (subSection) {
                        case TABS:
                            xmlProductSkin.setLayoutLeftStyleTabsBottomBgColor(getValue(attributes.getValue(BGCOLOR)));
                            subSubSection = BOTTOM;
                            break;
                    }
                    break;
                default:
                    subSection = BOTTOM;
                    break;
            }
        } else if (localName.equalsIgnoreCase(ICONS)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setIconsAlign(getValue(attributes.getValue(ALIGN)));
            }
        } else if (localName.equalsIgnoreCase(BORDER)) {
            if (xmlProductSkin != null) {
                // border, main_photo_border and gallery_photo_border each store their type
                // attribute as a string.
                xmlProductSkin.setLayoutStyleBorder(getValue(attributes.getValue(TYPE)));
            }
        } else if (localName.equalsIgnoreCase(MAIN_PHOTO_BORDER)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setLeftLayoutStyleMainPhotoBorder(getValue(attributes.getValue(TYPE)));
            }
        } else if (localName.equalsIgnoreCase(GALLERY_PHOTO_BORDER)) {
            if (xmlProductSkin != null) {
                xmlProductSkin.setLeftLayoutStyleGalleryPhotoBorder(getValue(attributes.getValue(TYPE)));
            }
        } else if (localName.equalsIgnoreCase(TABS)) {
            if (xmlProductSkin != null) {
                // Tabs nests differently by parent: inside layout_left_style it becomes the
                // subSection so the section survives, and elsewhere it becomes the section.
                // endElement undoes the same choice.
                if (section.equals(LAYOUT_LEFT_STYLE)) {
                    subSection = TABS;
                } else {
                    section = TABS;
                }
            }
        } else if (localName.equalsIgnoreCase(SEPARATOR)) {
            if (xmlProductSkin != null) {
                // Separators take a top and a bottom color under price and reference, start,
                // middle and end colors under each tabs position, and a size parsed by
                // AppUtils.parseInt under the layout styles.
                switch (section) {
                    case TITLE:
                        xmlProductSkin.setTitleSeparatorTopColor(getValue(attributes.getValue(TOP_COLOR)));
                        xmlProductSkin.setTitleSeparatorBottomColor(getValue(attributes.getValue(BOTTOM_COLOR)));
                        break;
                    case PRICE:
                        xmlProductSkin.setPriceSeparatorTopColor(getValue(attributes.getValue(TOP_COLOR)));
                        xmlProductSkin.setPriceSeparatorBottomColor(getValue(attributes.getValue(BOTTOM_COLOR)));
                        break;
                    case REFERENCE:
                        xmlProductSkin.setReferenceSeparatorTopColor(getValue(attributes.getValue(TOP_COLOR)));
                        xmlProductSkin.setReferenceSeparatorBottomColor(getValue(attributes.getValue(BOTTOM_COLOR)));
                        break;
                    case TABS:
                        // The tabs position comes from the subSection set by the top, right,
                        // bottom_right or bottom_left start tag, and any other subSection leaves
                        // the separator unread.
                        switch (subSection) {
                            case TOP:
                                xmlProductSkin.setTabsTopSeparatorStartColor(getValue(attributes.getValue(START_COLOR)));
                                xmlProductSkin.setTabsTopSeparatorEndColor(getValue(attributes.getValue(END_COLOR)));
                                xmlProductSkin.setTabsTopSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                                break;
                            case RIGHT:
                                xmlProductSkin.setTabsRightSeparatorStartColor(getValue(attributes.getValue(START_COLOR)));
                                xmlProductSkin.setTabsRightSeparatorEndColor(getValue(attributes.getValue(END_COLOR)));
                                xmlProductSkin.setTabsRightSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                                break;
                            case BOTTOM_RIGHT:
                                xmlProductSkin.setTabsBottomRightSeparatorStartColor(getValue(attributes.getValue(START_COLOR)));
                                xmlProductSkin.setTabsBottomRightSeparatorEndColor(getValue(attributes.getValue(END_COLOR)));
                                xmlProductSkin.setTabsBottomRightSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                                break;
                            case BOTTOM_LEFT:
                                xmlProductSkin.setTabsBottomLeftSeparatorStartColor(getValue(attributes.getValue(START_COLOR)));
                                xmlProductSkin.setTabsBottomLeftSeparatorEndColor(getValue(attributes.getValue(END_COLOR)));
                                xmlProductSkin.setTabsBottomLeftSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                                break;
                        }
                        break;
                    case LAYOUT_LEFT_STYLE:
                        switch (subSection) {
                            case TABS:
                                // Reached only for a separator in a bottom in tabs in
                                // layout_left_style, and it reads just a start color and a size.
                                switch (subSubSection) {
                                    case BOTTOM:
                                        xmlProductSkin.setLayoutLeftStyleTabsBottomSeparatorStartColor(getValue(attributes.getValue(START_COLOR)));
                                        xmlProductSkin.setLayoutLeftStyleTabsBottomSeparatorSize(AppUtils.parseInt(getValue(attributes.getValue(SIZE))));
                                        break;
                                }
                                break;
                        }
                        break;
                    case LAYOUT_RIGHT_STYLE:
                        switch (subSection) {
                            case HEADER:
                                // In layout_right_style only a separator under header is read,
                                // giving the middle and end colors and a size.
                                xmlProductSkin.setLayoutRightStyleHeaderSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                                xmlProductSkin.setLayoutRightStyleHeaderSeparatorEndColor(getValue(attributes.getValue(END_COLOR)));
                                xmlProductSkin.setLayoutRightStyleHeaderSeparatorSize(AppUtils.parseInt(getValue(attributes.getValue(SIZE))));
                                break;
                        }
                        break;
                    case LAYOUT_STYLE:
                        // Under layout_style the separator is read whatever the subSection is.
                        xmlProductSkin.setLayoutStyleSeparatorMiddleColor(getValue(attributes.getValue(MIDDLE_COLOR)));
                        xmlProductSkin.setLayoutStyleSeparatorSize(AppUtils.parseInt(getValue(attributes.getValue(SIZE))));
                        break;
                }
            }
        } else if (localName.equalsIgnoreCase(RIGHT)) {
            // right, bottom_right and bottom_left count only inside tabs, where each sets the
            // subSection for later separators and reads background, alignment and margin flags.
            // endElement has no branch for these three tags, so subSection keeps the position
            // after the tag closes.
            switch (section) {
                case TABS:
                    subSection = RIGHT;
                    xmlProductSkin.setTabsRightBgColor(getValue(attributes.getValue(BGCOLOR)));
                    xmlProductSkin.setTabsRightAlignment(getValue(attributes.getValue(ALIGNMENT)));
                    xmlProductSkin.setTabsRightMargin(getValue(attributes.getValue(MARGIN)).equals("true"));
                    xmlProductSkin.setTabsRightMarginTop(getValue(attributes.getValue(MARGIN_TOP)).equals("true"));
                    xmlProductSkin.setTabsRightMarginRight(getValue(attributes.getValue(MARGIN_RIGHT)).equals("true"));
                    break;
            }
        } else if (localName.equalsIgnoreCase(BOTTOM_RIGHT)) {
            switch (section) {
                case TABS:
                    subSection = BOTTOM_RIGHT;
                    xmlProductSkin.setTabsBottomRightBgColor(getValue(attributes.getValue(BGCOLOR)));
                    xmlProductSkin.setTabsBottomRightAlignment(getValue(attributes.getValue(ALIGNMENT)));
                    xmlProductSkin.setTabsBottomRightMargin(getValue(attributes.getValue(MARGIN)).equals("true"));
                    // Each tab position reads the margins of its own edges: bottom_right reads
                    // bottom and right, and bottom_left reads bottom and left.
                    xmlProductSkin.setTabsBottomRightMarginBottom(getValue(attributes.getValue(MARGIN_BOTTOM)).equals("true"));
                    xmlProductSkin.setTabsBottomRightMarginRight(getValue(attributes.getValue(MARGIN_RIGHT)).equals("true"));
                    break;
            }
        } else if (localName.equalsIgnoreCase(BOTTOM_LEFT)) {
            switch (section) {
                case TABS:
                    subSection = BOTTOM_LEFT;
                    xmlProductSkin.setTabsBottomLeftBgColor(getValue(attributes.getValue(BGCOLOR)));
                    xmlProductSkin.setTabsBottomLeftAlignment(getValue(attributes.getValue(ALIGNMENT)));
                    xmlProductSkin.setTabsBottomLeftMargin(getValue(attributes.getValue(MARGIN)).equals("true"));
                    xmlProductSkin.setTabsBottomLeftMarginBottom(getValue(attributes.getValue(MARGIN_BOTTOM)).equals("true"));
                    xmlProductSkin.setTabsBottomLeftMarginLeft(getValue(attributes.getValue(MARGIN_LEFT)).equals("true"));
                    break;
            }
        } else if (localName.equalsIgnoreCase(PRICE)) {
            if (xmlProductSkin != null) {
                // Price becomes a section only inside a product; its attributes set the position,
                // background and layout gravity, and the text and separator tags inside it switch
                // on this section.
                section = PRICE;
                xmlProductSkin.setPricePosition(getValue(attributes.getValue(POSITION)));
                xmlProductSkin.setPriceBgColor(getValue(attributes.getValue(BGCOLOR)));
                xmlProductSkin.setPriceLayoutGravity(getValue(attributes.getValue(LAYOUT_GRAVITY)));
            }
        } else if (localName.equalsIgnoreCase(REFERENCE)) {
            if (xmlProductSkin != null) {
                // Reference works like price, setting the section for its text and separator
                // children, but reads no layout gravity.
                section = REFERENCE;
                xmlProductSkin.setReferencePosition(getValue(attributes.getValue(POSITION)));
                xmlProductSkin.setReferenceBgColor(getValue(attributes.getValue(BGCOLOR)));
            }
        } else if (localName.equalsIgnoreCase(ICON_ATTRIBUTE)) {
            if (xmlProductSkin != null) {
                // Icon_attribute opens a section whose h1, h2 and bgcolor children write the
                // product's icon settings.
                section = ICON_ATTRIBUTE;
            }
        } else if (localName.equalsIgnoreCase(SHOW_VALUE)) {
            if (xmlProductSkin != null) {
                // The visible attribute is stored as a string, with no test for true, unlike the
                // tab margin flags.
                xmlProductSkin.setIconShow(getValue(attributes.getValue(VISIBLE)));
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_STYLE)) {
            if (xmlProductSkin != null) {
                section = LAYOUT_STYLE;
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_LEFT_STYLE)) {
            if (xmlProductSkin != null) {
                section = LAYOUT_LEFT_STYLE;
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_RIGHT_STYLE)) {
            if (xmlProductSkin != null) {
                section = LAYOUT_RIGHT_STYLE;
            }
        } else if (localName.equalsIgnoreCase(HEADER)) {
            if (xmlProductSkin != null) {
                // Header becomes a subSection only inside a product, and layout_right_style reads
                // separators under it.
                subSection = HEADER;
            }
        }
    }

    /**
     * Mostly reverses startElement by setting the state string that the matching start tag set
     * back to empty. It also reads bgcolor text and hands a finished product skin to xmlSkin.
     * Branches guarded by xmlProductSkin repeat the guard of the start tag, so a tag that set no
     * state outside a product clears none.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing style changes nothing, so xmlSkin remains available to getXMLSkin after the
        // parse.
        if (localName.equalsIgnoreCase(STYLE)) {
        } else if (localName.equalsIgnoreCase(DEFAULT)) {
            section = "";
        } else if (localName.equalsIgnoreCase(STATUSBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(TOPBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(BGCOLOR)) {
            // Bgcolor text goes to the bar named by section. Example:
            // <topbar><bgcolor>#000000</bgcolor></topbar> calls setTopBarBgColor with #000000
            // unchanged, since the text is not trimmed.
            switch (section) {
                case STATUSBAR:
                    xmlSkin.setStatusBarBgColor(getValue(elementValue.toString()));
                    break;
                case TOPBAR:
                    xmlSkin.setTopBarBgColor(getValue(elementValue.toString()));
                    break;
                case LEFTBAR:
                    // Only a bgcolor directly inside leftbar sets the bar background; inside
                    // section or subsection the colors came from attributes at the start tag, and
                    // the text is ignored.
                    if (subSection.isEmpty()) {
                        xmlSkin.setLeftBarBgColor(getValue(elementValue.toString()));
                    }
                    break;
                case FAMILYBAR:
                    xmlSkin.setFamilyBarBgColor(getValue(elementValue.toString()));
                    break;
                case FILTERBAR:
                    xmlSkin.setFilterBarBgColor(getValue(elementValue.toString()));
                    break;
                case SEARCHBAR:
                    xmlSkin.setSearchBarBgColor(getValue(elementValue.toString()));
                    break;
                case CONTENT:
                    xmlSkin.setContentBgColor(getValue(elementValue.toString()));
                    break;
                // Text for default and icon_attribute is stored only while a product is open;
                // without one, the same sections store nothing here.
                case DEFAULT:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setDefaultBgColor(getValue(elementValue.toString()));
                    }
                    break;
                case ICON_ATTRIBUTE:
                    if (xmlProductSkin != null) {
                        xmlProductSkin.setPopupIconBgColor(getValue(elementValue.toString()));
                    }
                    break;
            }
        } else if (localName.equalsIgnoreCase(LEFTBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(SECTION)) {
            subSection = "";
        } else if (localName.equalsIgnoreCase(SUBSECTION)) {
            subSection = "";
        } else if (localName.equalsIgnoreCase(TOP)) {
            subSection = "";
        } else if (localName.equalsIgnoreCase(BOTTOM)) {
            // Matches the start tag: when tabs is the subSection only the third level is cleared,
            // so the tabs subSection survives, and otherwise subSection itself is cleared.
            if (subSection.equals(TABS)) {
                subSubSection = "";
            } else {
                subSection = "";
            }
        } else if (localName.equalsIgnoreCase(COVERS)) {
            section = "";
        } else if (localName.equalsIgnoreCase(FAMILYBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(MODULE)) {
            section = "";
        } else if (localName.equalsIgnoreCase(FILTERBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(SEARCHBAR)) {
            section = "";
        } else if (localName.equalsIgnoreCase(CONTENT)) {
            // Inside a product, content never set the section, so it must not clear it, and an
            // enclosing section such as layout_dimension stays in place.
            if (xmlProductSkin == null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(ACTIONS)) {
            subSection = "";
        } else if (localName.equalsIgnoreCase(PRODUCTSKIN)) {
            // Adds the finished product to the skin, which requires a productskin start tag to
            // have created it; resetting the field sends following tags back to the skin-level
            // branches.
            xmlSkin.addProductSkin(xmlProductSkin);
            xmlProductSkin = null;
        } else if (localName.equalsIgnoreCase(LAYOUT_DIMENSION)) {
            section = "";
        } else if (localName.equalsIgnoreCase(TABS)) {
            if (xmlProductSkin != null) {
                // Matches the start tag: inside layout_left_style only subSection is cleared,
                // which keeps that section for its other children.
                if (section.equals(LAYOUT_LEFT_STYLE)) {
                    subSection = "";
                } else {
                    section = "";
                }
            }
        } else if (localName.equalsIgnoreCase(PRICE)) {
            // The null guards on these end tags match their start tags, which opened the sections
            // only inside a product.
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(MENU)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(REFERENCE)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(ICON_ATTRIBUTE)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_STYLE)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_LEFT_STYLE)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(LAYOUT_RIGHT_STYLE)) {
            if (xmlProductSkin != null) {
                section = "";
            }
        } else if (localName.equalsIgnoreCase(HEADER)) {
            if (xmlProductSkin != null) {
                subSection = "";
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text before the first style tag is dropped. SAX may split one text run across several
        // calls, so the chunks are appended rather than assigned.
        if (xmlSkin != null) {
            elementValue.append(ch, start, length);
        }
    }

    /**
     * Turns a missing attribute, which Attributes.getValue reports as null, into an empty string,
     * so every value passed through here reaches a setter or an equals test as a non-null string.
     */
    private String getValue(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }
}
