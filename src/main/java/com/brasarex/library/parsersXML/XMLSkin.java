/*
 * Holds a skin's appearance settings as plain strings, grouped by screen area, together with a
 * list of XMLProductSkin entries keyed by an int product type. Every string field starts as the
 * empty string except cover2rows, which starts at "2". A getter therefore returns "" for any
 * setting that no setter has filled. Setters store their argument exactly as given, with no
 * trimming, parsing, validation or null check. The product list starts empty in the constructor,
 * grows through addProductSkin or is swapped by setProductSkins, and getProductSkin searches it
 * first by an exact type and then by a fallback type.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.utils.LogCp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes every non-static, non-transient field,
 * including each String and the productSkins list with its elements. Writing fails with
 * NotSerializableException if the list, or any element it holds, cannot be serialized. Only
 * getProductSkin and addProductSkin do more than read or assign a single field.
 */
public class XMLSkin implements Serializable {

    /**
     * Tag that getProductSkin passes to LogCp.d. No other method in this class logs, so a search
     * by this tag shows only product-skin lookups.
     */
    private static final String LOG_TAG = "XMLSkin";
    /**
     * The four template names pair by colour with the four THEME_ names below. Nothing in this
     * class links a template to its theme, and no setter compares a value against these constants.
     */
    public static final String TEMPLATE_GREEN = "green";
    public static final String TEMPLATE_BLUE = "blue";
    public static final String TEMPLATE_RED = "red";
    public static final String TEMPLATE_ORANGE = "orange";
    /**
     * The theme names share one prefix and differ only by the colour word that matches the
     * template constant of the same colour. They are static, so they are never part of an
     * instance's serialized state.
     */
    public static final String THEME_GREEN = "Theme.catalegGreen";
    public static final String THEME_BLUE = "Theme.catalegBlue";
    public static final String THEME_RED = "Theme.catalegRed";
    public static final String THEME_ORANGE = "Theme.catalegOrange";

    /**
     * Holds the same text as the initial value of cover2rows. The field initializer repeats the
     * literal instead of referring to this constant, so changing only one of the two leaves the
     * other unchanged.
     */
    public static final String COVER_2_ROWS_DEFAULT = "2";
    /**
     * defaultText
     */
    private String defaultTextColor = "";
    /**
     * Sizes, families and weights are kept as text, not numbers, so "14" stays the string "14". No
     * unit is added, and no parsing happens anywhere in this class.
     */
    private String defaultFontSize = "";
    private String defaultFontFamily = "";
    private String defaultFontWeight = "";
    /**
     * The bubble colour and its text colour sit with the default text settings but are set
     * independently. An unset value reads as "", the same as one explicitly set to "".
     */
    private String bubbleColor = "";
    private String bubbleTextColor = "";

    /**
     * topbar
     */
    private String statusBarBgColor = "";
    /**
     * Free text. It is not compared with TEMPLATE_GREEN or the other template constants, so a
     * value such as "Green" or "purple" is kept exactly as written.
     */
    private String topBarTemplate = "";
    private String topBarBgColor = "";
    private String topBarIconColor = "";
    private String topBarIconActive = "";
    private String topBarFontColor = "";
    private String topBarFontSize = "";
    private String topBarFontFamily = "";
    private String topBarFontWeight = "";
    /**
     * The uppercase settings in every group are strings, not booleans. "true", "1" or any other
     * text is stored unchanged, and this class gives the value no meaning.
     */
    private String topBarFontUppercase = "";
    private String topBarHrColor = "";

    /**
     * Mode cover
     */
    private String coversType = "";
    /**
     * The cover background has an image field and a colour field. Both can be filled at once, and
     * this class does not pick one over the other.
     */
    private String coversBgCoverImage = "";
    private String coversBgCoverColor = "";
    /**
     * The second cover repeats the image and colour pair. Setting the first pair never changes
     * this one, and the reverse is also true.
     */
    private String coversBgCover2Imatge = "";
    private String coversBgCover2Color = "";
    /**
     * This is the only instance field that does not start empty. A skin that never calls
     * setCover2rows reports "2", so a test for "" will not treat this setting as unset.
     */
    private String cover2rows = "2";
    /**
     * The cover icon keeps a normal colour and an active value as two separate strings. Setting
     * one leaves the other as it was.
     */
    private String coversIconColor = "";
    private String coversIconActive = "";

    /**
     * Family bar
     */
    private String familyBarBgColor = "";
    /**
     * The family bar styles two title levels, H1 and H2, each with a colour, size, family, weight
     * and uppercase value. Its uppercase accessors are named getFamilyBarH1Uppercase and
     * getFamilyBarH2Uppercase, without the Font word the search bar and content groups use.
     */
    private String familyBarH1Color = "";
    private String familyBarH1FontSize = "";
    private String familyBarH1FontFamily = "";
    private String familyBarH1FontWeight = "";
    private String familyBarH1Uppercase = "";
    private String familyBarH2Color = "";
    private String familyBarH2FontSize = "";
    private String familyBarH2FontFamily = "";
    private String familyBarH2FontWeight = "";
    private String familyBarH2Uppercase = "";
    private String familyBarIconColor = "";
    private String familyBarIconActive = "";
    /**
     * Only the family bar also stores a background for the icon, as a normal value and an active
     * value, next to its icon colour pair.
     */
    private String familyBarIconBgColor = "";
    private String familyBarIconBgActive = "";

    /**
     * Search bar
     */
    private String searchBarBgColor = "";
    private String searchBarH1Color = "";
    private String searchBarH1FontSize = "";
    private String searchBarH1FontFamily = "";
    private String searchBarH1FontWeight = "";
    private String searchBarH1FontUppercase = "";
    /**
     * The search bar H1 level alone has separate hint and highlight colours beside its main
     * colour. H2 has only the main colour.
     */
    private String searchBarH1FontColorHint = "";
    private String searchBarH1FontColorHighlight = "";
    private String searchBarH2Color = "";
    private String searchBarH2FontSize = "";
    private String searchBarH2FontFamily = "";
    private String searchBarH2FontWeight = "";
    private String searchBarH2FontUppercase = "";
    private String searchBarHrColor = "";
    /**
     * The search button has border, background and text colours plus size, family and weight, but
     * no uppercase value. The filter bar button, by contrast, has uppercase but no border or
     * background.
     */
    private String searchBarButtonBorderColor = "";
    private String searchBarButtonBgColor = "";
    private String searchBarButtonColor = "";
    private String searchBarButtonFontSize = "";
    private String searchBarButtonFontFamily = "";
    private String searchBarButtonFontWeight = "";
    private String searchBarIconColor = "";
    private String searchBarIconActive = "";

    /**
     * Content
     */
    private String contentH1Color = "";
    private String contentH1FontSize = "";
    private String contentH1FontFamily = "";
    private String contentH1FontWeight = "";
    private String contentH1FontUppercase = "";
    private String contentH2Color = "";
    private String contentH2FontSize = "";
    private String contentH2FontFamily = "";
    private String contentH2FontWeight = "";
    private String contentH2FontUppercase = "";
    private String contentH3Color = "";
    private String contentH3FontSize = "";
    private String contentH3FontFamily = "";
    private String contentH3FontWeight = "";
    private String contentH3FontUppercase = "";
    private String contentH4Color = "";
    private String contentH4FontSize = "";
    private String contentH4FontFamily = "";
    private String contentH4FontWeight = "";
    private String contentH4FontUppercase = "";
    private String contentIconColor = "";
    private String contentIconActive = "";
    /**
     * The action area has its own background plus an icon colour and active pair. These are
     * separate from contentIconColor and contentIconActive, so changing one pair does not touch
     * the other.
     */
    private String contentActionsBgColor = "";
    private String contentBgColor = "";
    private String contentActionsIconActive = "";
    private String contentActionsIconColor = "";

    // Left Bar
    private String leftBarBgColor = "";
    /**
     * Sections and subsections keep parallel settings, each with a normal and a Selected variant
     * for background and font colour. An unset Selected value reads as "" and is never filled in
     * from its normal counterpart by this class.
     */
    private String leftBarSectionBgColor = "";
    private String leftBarSectionBgColorSelected = "";
    private String leftBarSectionIconColor = "";
    private String leftBarSectionIconActive = "";
    private String leftBarSectionFontColor = "";
    private String leftBarSectionFontColorSelected = "";
    private String leftBarSectionFontSize = "";
    private String leftBarSectionFontFamily = "";
    private String leftBarSectionFontWeight = "";
    private String leftBarSectionFontUppercase = "";
    private String leftBarSubsectionBgColor = "";
    private String leftBarSubsectionBgColorSelected = "";
    private String leftBarSubsectionIconColor = "";
    private String leftBarSubsectionIconActive = "";
    private String leftBarSubsectionFontColor = "";
    private String leftBarSubsectionFontColorSelected = "";
    private String leftBarSubsectionFontSize = "";
    private String leftBarSubsectionFontFamily = "";
    private String leftBarSubsectionFontWeight = "";
    private String leftBarSubsectionFontUppercase = "";
    /**
     * The top and bottom areas and the filter bar headings use Size, Family and Weight without the
     * Font word. A search for FontSize alone will miss these accessors.
     */
    private String leftBarTopIconColor = "";
    private String leftBarTopIconActive = "";
    private String leftBarTopH1Color = "";
    private String leftBarTopH1Size = "";
    private String leftBarTopH1Family = "";
    private String leftBarTopH1Weight = "";
    private String leftBarTopH1Uppercase = "";
    private String leftBarTopH2Color = "";
    private String leftBarTopH2Size = "";
    private String leftBarTopH2Family = "";
    private String leftBarTopH2Weight = "";
    private String leftBarTopH2Uppercase = "";
    private String leftBarBottomH1Color = "";
    /**
     * Only the bottom H1 and H2 headings carry a Selected colour. The top headings have no
     * selected variant.
     */
    private String leftBarBottomH1ColorSelected = "";
    private String leftBarBottomH1Size = "";
    private String leftBarBottomH1Family = "";
    private String leftBarBottomH1Weight = "";
    private String leftBarBottomH1Uppercase = "";
    private String leftBarBottomH2Color = "";
    private String leftBarBottomH2ColorSelected = "";
    private String leftBarBottomH2Size = "";
    private String leftBarBottomH2Family = "";
    private String leftBarBottomH2Weight = "";
    private String leftBarBottomH2Uppercase = "";
    private String leftBarBottomSeparatorColor = "";
    /**
     * The separator height is text like every other setting, so "1" stays "1". No unit is attached
     * or checked here.
     */
    private String leftBarBottomSeparatorHeight = "";

    // Filter Bar
    private String filterBarBgColor = "";
    /**
     * The filter bar's header colour and content colour are stored apart from its background
     * colour. Each one is read and written on its own.
     */
    private String filterBarHeaderColor = "";
    private String filterBarContentColor = "";
    private String filterBarH1Color = "";
    private String filterBarH1Size = "";
    private String filterBarH1Family = "";
    private String filterBarH1Weight = "";
    private String filterBarH1Uppercase = "";
    private String filterBarH2Color = "";
    private String filterBarH2Size = "";
    private String filterBarH2Family = "";
    private String filterBarH2Weight = "";
    private String filterBarH2Uppercase = "";
    private String filterBarH3Color = "";
    private String filterBarH3Size = "";
    private String filterBarH3Family = "";
    private String filterBarH3Weight = "";
    private String filterBarH3Uppercase = "";
    private String filterBarH4Color = "";
    private String filterBarH4Size = "";
    private String filterBarH4Family = "";
    private String filterBarH4Weight = "";
    private String filterBarH4Uppercase = "";
    private String filterBarButtonColor = "";
    private String filterBarButtonFontSize = "";
    private String filterBarButtonFontFamily = "";
    private String filterBarButtonFontWeight = "";
    private String filterBarButtonFontUppercase = "";
    private String filterBarIconColor = "";
    private String filterBarIconActive = "";
    /**
     * The arrow icon colour stands next to the filter icon colour and active pair, and is set
     * independently of them.
     */
    private String filterBarIconArrowColor = "";

    /**
     * Module Profile
     */
    private String moduleProfileColor = "";
    /**
     * The profile module keeps one colour and three font family names: a regular one plus light
     * and bold variants. It has no size or weight fields.
     */
    private String moduleProfileFontFamily = "";
    private String moduleProfileFontFamilyLight = "";
    private String moduleProfileFontFamilyBold = "";


    /**
     * Perfils de producte. Llista de ProductSkin
     */
    private List<XMLProductSkin> productSkins;

    /**
     * Builds a skin with every string at its field default and an empty product list.
     * addProductSkin can be called right away, with no need to call setProductSkins first.
     */
    public XMLSkin() {
        super();
        // Each instance gets its own new list. Two skins built this way share no product entries
        // unless setProductSkins later hands both of them the same list.
        this.productSkins = new ArrayList<>();
    }

    /**
     * Donat un tipus de producte retorna el seu ProductSkin.
     * Si aquest no existeix agafa el per defecte,
     * Si aquest encara no existeix retorna un objecte buit
     */
    public XMLProductSkin getProductSkin(int type, int defaultType) {
        // Makes two linear passes over productSkins, returning the first entry whose getType()
        // equals type and, failing that, the first that equals defaultType. Example: with entries
        // typed 1, 3, 3 in that order, getProductSkin(2, 3) finds no 2, then returns the first
        // type-3 entry and never the second. A call costs up to two full scans.
        LogCp.d(LOG_TAG, "Looking for productSkin: " + type);
        // If setProductSkins stored null, this loop throws NullPointerException. A null element
        // added through addProductSkin does the same at getType(). With the default ArrayList,
        // changing the list during the loop throws ConcurrentModificationException.
        for (XMLProductSkin productSkin : productSkins) {
            if (productSkin.getType() == type) {
                // String concatenation calls the entry's toString (or prints "null"), so whatever
                // that method returns is what appears in the log.
                LogCp.d(LOG_TAG, "productSkin found: " + productSkin);
                return productSkin;
            }
        }
        // Reached only when no entry has the requested type. If type equals defaultType, this
        // second pass repeats the same search and also finds nothing.
        LogCp.d(LOG_TAG, "productSkin not found, looking for default: " + defaultType);
        for (XMLProductSkin productSkin : productSkins) {
            // The comparison is plain int equality, as in the first pass, so the order of entries
            // decides which match is returned.
            if (productSkin.getType() == defaultType) {
                LogCp.d(LOG_TAG, "Default productSkin found: " + productSkin);
                return productSkin;
            }
        }
        // Reached when neither type is present, including when the list is empty. A new
        // XMLProductSkin is built on each call, is not added to productSkins, and no log line
        // records this case. Changes made to it are not kept, and two calls return two different
        // objects.
        return new XMLProductSkin();
    }

    /**
     * Returns the cover type exactly as set. This class defines no fixed list of cover types.
     */
    public String getCoversType() {
        return coversType;
    }

    /**
     * Any string is kept, including null. After null, the getter returns null instead of "".
     */
    public void setCoversType(String coversType) {
        this.coversType = coversType;
    }

    /**
     * Returns "" until a value is set, since the field starts as the empty string.
     */
    public String getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(String defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public String getDefaultFontSize() {
        return defaultFontSize;
    }

    /**
     * The size stays text, for example "16". No number format or unit is checked.
     */
    public void setDefaultFontSize(String defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    public String getDefaultFontFamily() {
        return defaultFontFamily;
    }

    public void setDefaultFontFamily(String defaultFontFamily) {
        this.defaultFontFamily = defaultFontFamily;
    }

    public String getDefaultFontWeight() {
        return defaultFontWeight;
    }

    public void setDefaultFontWeight(String defaultFontWeight) {
        this.defaultFontWeight = defaultFontWeight;
    }

    public String getBubbleTextColor() {
        return bubbleTextColor;
    }

    /**
     * Independent of setBubbleColor, so a caller can set only one of the pair.
     */
    public void setBubbleTextColor(String bubbleTextColor) {
        this.bubbleTextColor = bubbleTextColor;
    }

    public String getBubbleColor() {
        return bubbleColor;
    }

    public void setBubbleColor(String bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public String getTopBarTemplate() {
        return topBarTemplate;
    }

    /**
     * The value is not compared with the TEMPLATE_ constants. A misspelled template name is stored
     * without any error.
     */
    public void setTopBarTemplate(String topBarTemplate) {
        this.topBarTemplate = topBarTemplate;
    }

    public String getStatusBarBgColor() {
        return statusBarBgColor;
    }

    /**
     * The status bar colour has its own field, apart from topBarBgColor, and the two do not copy
     * each other.
     */
    public void setStatusBarBgColor(String statusBarBgColor) {
        this.statusBarBgColor = statusBarBgColor;
    }

    public String getTopBarBgColor() {
        return topBarBgColor;
    }

    public void setTopBarBgColor(String topBarBgColor) {
        this.topBarBgColor = topBarBgColor;
    }

    public String getTopBarIconColor() {
        return topBarIconColor;
    }

    public void setTopBarIconColor(String topBarIconColor) {
        this.topBarIconColor = topBarIconColor;
    }

    public String getTopBarIconActive() {
        return topBarIconActive;
    }

    /**
     * The active-state value is set apart from setTopBarIconColor. Leaving it unset returns "".
     */
    public void setTopBarIconActive(String topBarIconActive) {
        this.topBarIconActive = topBarIconActive;
    }

    public String getTopBarFontSize() {
        return topBarFontSize;
    }

    public void setTopBarFontSize(String topBarFontSize) {
        this.topBarFontSize = topBarFontSize;
    }

    public String getTopBarFontColor() {
        return topBarFontColor;
    }

    public void setTopBarFontColor(String topBarFontColor) {
        this.topBarFontColor = topBarFontColor;
    }

    public String getTopBarFontFamily() {
        return topBarFontFamily;
    }

    public void setTopBarFontFamily(String topBarFontFamily) {
        this.topBarFontFamily = topBarFontFamily;
    }

    public String getTopBarFontWeight() {
        return topBarFontWeight;
    }

    public void setTopBarFontWeight(String topBarFontWeight) {
        this.topBarFontWeight = topBarFontWeight;
    }

    public String getTopBarFontUppercase() {
        return topBarFontUppercase;
    }

    /**
     * Kept as text. What counts as uppercase is not decided in this class.
     */
    public void setTopBarFontUppercase(String topBarFontUppercase) {
        this.topBarFontUppercase = topBarFontUppercase;
    }

    public String getTopBarHrColor() {
        return topBarHrColor;
    }

    public void setTopBarHrColor(String topBarHrColor) {
        this.topBarHrColor = topBarHrColor;
    }

    public String getCoversBgCoverImage() {
        return coversBgCoverImage;
    }

    public void setCoversBgCoverImage(String coversBgCoverImage) {
        this.coversBgCoverImage = coversBgCoverImage;
    }

    public String getCoversBgCoverColor() {
        return coversBgCoverColor;
    }

    public void setCoversBgCoverColor(String coversBgCoverColor) {
        this.coversBgCoverColor = coversBgCoverColor;
    }

    public String getCoversBgCover2Imatge() {
        return coversBgCover2Imatge;
    }

    /**
     * Sets only the second cover's image. The first cover's image field, coversBgCoverImage, is
     * untouched.
     */
    public void setCoversBgCover2Imatge(String coversBgCover2Imatge) {
        this.coversBgCover2Imatge = coversBgCover2Imatge;
    }

    public String getCoversBgCover2Color() {
        return coversBgCover2Color;
    }

    public void setCoversBgCover2Color(String coversBgCover2Color) {
        this.coversBgCover2Color = coversBgCover2Color;
    }

    /**
     * Returns "2" for a fresh skin, not "", because of the field's initial value.
     */
    public String getCover2rows() {
        return cover2rows;
    }

    /**
     * Overwrites the start value of "2". Passing "" makes later reads return "", and the "2" is
     * not restored, since nothing else in this class resets the field.
     */
    public void setCover2rows(String cover2rows) {
        this.cover2rows = cover2rows;
    }

    public String getCoversIconColor() {
        return coversIconColor;
    }

    public void setCoversIconColor(String coversIconColor) {
        this.coversIconColor = coversIconColor;
    }

    public String getCoversIconActive() {
        return coversIconActive;
    }

    public void setCoversIconActive(String coversIconActive) {
        this.coversIconActive = coversIconActive;
    }

    public String getFamilyBarBgColor() {
        return familyBarBgColor;
    }

    public void setFamilyBarBgColor(String familyBarBgColor) {
        this.familyBarBgColor = familyBarBgColor;
    }

    public String getFamilyBarH1Color() {
        return familyBarH1Color;
    }

    public void setFamilyBarH1Color(String familyBarH1Color) {
        this.familyBarH1Color = familyBarH1Color;
    }

    public String getFamilyBarH1FontSize() {
        return familyBarH1FontSize;
    }

    public void setFamilyBarH1FontSize(String familyBarH1FontSize) {
        this.familyBarH1FontSize = familyBarH1FontSize;
    }

    public String getFamilyBarH1FontFamily() {
        return familyBarH1FontFamily;
    }

    public void setFamilyBarH1FontFamily(String familyBarH1FontFamily) {
        this.familyBarH1FontFamily = familyBarH1FontFamily;
    }

    public String getFamilyBarH1FontWeight() {
        return familyBarH1FontWeight;
    }

    public void setFamilyBarH1FontWeight(String familyBarH1FontWeight) {
        this.familyBarH1FontWeight = familyBarH1FontWeight;
    }

    public String getFamilyBarH1Uppercase() {
        return familyBarH1Uppercase;
    }

    /**
     * Named without Font, unlike setSearchBarH1FontUppercase. Both store the same kind of text
     * value.
     */
    public void setFamilyBarH1Uppercase(String familyBarH1Uppercase) {
        this.familyBarH1Uppercase = familyBarH1Uppercase;
    }

    public String getFamilyBarH2Color() {
        return familyBarH2Color;
    }

    public void setFamilyBarH2Color(String familyBarH2Color) {
        this.familyBarH2Color = familyBarH2Color;
    }

    public String getFamilyBarH2FontSize() {
        return familyBarH2FontSize;
    }

    public void setFamilyBarH2FontSize(String familyBarH2FontSize) {
        this.familyBarH2FontSize = familyBarH2FontSize;
    }

    public String getFamilyBarH2FontFamily() {
        return familyBarH2FontFamily;
    }

    public void setFamilyBarH2FontFamily(String familyBarH2FontFamily) {
        this.familyBarH2FontFamily = familyBarH2FontFamily;
    }

    public String getFamilyBarH2FontWeight() {
        return familyBarH2FontWeight;
    }

    public void setFamilyBarH2FontWeight(String familyBarH2FontWeight) {
        this.familyBarH2FontWeight = familyBarH2FontWeight;
    }

    public String getFamilyBarH2Uppercase() {
        return familyBarH2Uppercase;
    }

    public void setFamilyBarH2Uppercase(String familyBarH2Uppercase) {
        this.familyBarH2Uppercase = familyBarH2Uppercase;
    }

    public String getFamilyBarIconColor() {
        return familyBarIconColor;
    }

    public void setFamilyBarIconColor(String familyBarIconColor) {
        this.familyBarIconColor = familyBarIconColor;
    }

    public String getFamilyBarIconActive() {
        return familyBarIconActive;
    }

    public void setFamilyBarIconActive(String familyBarIconActive) {
        this.familyBarIconActive = familyBarIconActive;
    }

    public String getFamilyBarIconBgColor() {
        return familyBarIconBgColor;
    }

    /**
     * The icon background exists only in the family bar group. The search bar and content groups
     * have no matching setter.
     */
    public void setFamilyBarIconBgColor(String familyBarIconBgColor) {
        this.familyBarIconBgColor = familyBarIconBgColor;
    }

    public String getFamilyBarIconBgActive() {
        return familyBarIconBgActive;
    }

    public void setFamilyBarIconBgActive(String familyBarIconBgActive) {
        this.familyBarIconBgActive = familyBarIconBgActive;
    }

    public String getSearchBarBgColor() {
        return searchBarBgColor;
    }

    public void setSearchBarBgColor(String searchBarBgColor) {
        this.searchBarBgColor = searchBarBgColor;
    }

    public String getSearchBarH1Color() {
        return searchBarH1Color;
    }

    public void setSearchBarH1Color(String searchBarH1Color) {
        this.searchBarH1Color = searchBarH1Color;
    }

    public String getSearchBarH1FontSize() {
        return searchBarH1FontSize;
    }

    public void setSearchBarH1FontSize(String searchBarH1FontSize) {
        this.searchBarH1FontSize = searchBarH1FontSize;
    }

    public String getSearchBarH1FontFamily() {
        return searchBarH1FontFamily;
    }

    public void setSearchBarH1FontFamily(String searchBarH1FontFamily) {
        this.searchBarH1FontFamily = searchBarH1FontFamily;
    }

    public String getSearchBarH1FontWeight() {
        return searchBarH1FontWeight;
    }

    public void setSearchBarH1FontWeight(String searchBarH1FontWeight) {
        this.searchBarH1FontWeight = searchBarH1FontWeight;
    }

    public String getSearchBarH1FontUppercase() {
        return searchBarH1FontUppercase;
    }

    public void setSearchBarH1FontUppercase(String searchBarH1FontUppercase) {
        this.searchBarH1FontUppercase = searchBarH1FontUppercase;
    }

    /**
     * The highlight colour is held apart from searchBarH1Color and the hint colour. Each of the
     * three must be set on its own.
     */
    public String getSearchBarH1FontColorHighlight() {
        return searchBarH1FontColorHighlight;
    }

    public void setSearchBarH1FontColorHighlight(String searchBarH1FontColorHighlight) {
        this.searchBarH1FontColorHighlight = searchBarH1FontColorHighlight;
    }

    /**
     * Returns "" when no hint colour was set. Nothing here falls back to searchBarH1Color.
     */
    public String getSearchBarH1FontColorHint() {
        return searchBarH1FontColorHint;
    }

    public void setSearchBarH1FontColorHint(String searchBarH1FontColorHint) {
        this.searchBarH1FontColorHint = searchBarH1FontColorHint;
    }

    public String getSearchBarH2FontUppercase() {
        return searchBarH2FontUppercase;
    }

    public void setSearchBarH2FontUppercase(String searchBarH2FontUppercase) {
        this.searchBarH2FontUppercase = searchBarH2FontUppercase;
    }

    public String getSearchBarH2Color() {
        return searchBarH2Color;
    }

    public void setSearchBarH2Color(String searchBarH2Color) {
        this.searchBarH2Color = searchBarH2Color;
    }

    public String getSearchBarH2FontSize() {
        return searchBarH2FontSize;
    }

    public void setSearchBarH2FontSize(String searchBarH2FontSize) {
        this.searchBarH2FontSize = searchBarH2FontSize;
    }

    public String getSearchBarH2FontFamily() {
        return searchBarH2FontFamily;
    }

    public void setSearchBarH2FontFamily(String searchBarH2FontFamily) {
        this.searchBarH2FontFamily = searchBarH2FontFamily;
    }

    public String getSearchBarH2FontWeight() {
        return searchBarH2FontWeight;
    }

    public void setSearchBarH2FontWeight(String searchBarH2FontWeight) {
        this.searchBarH2FontWeight = searchBarH2FontWeight;
    }

    public String getSearchBarHrColor() {
        return searchBarHrColor;
    }

    public void setSearchBarHrColor(String searchBarHrColor) {
        this.searchBarHrColor = searchBarHrColor;
    }

    public String getSearchBarButtonBorderColor() {
        return searchBarButtonBorderColor;
    }

    /**
     * The border colour belongs to the search button only. The filter bar button has no border
     * field.
     */
    public void setSearchBarButtonBorderColor(String searchBarButtonBorderColor) {
        this.searchBarButtonBorderColor = searchBarButtonBorderColor;
    }

    public String getSearchBarButtonBgColor() {
        return searchBarButtonBgColor;
    }

    public void setSearchBarButtonBgColor(String searchBarButtonBgColor) {
        this.searchBarButtonBgColor = searchBarButtonBgColor;
    }

    public String getSearchBarButtonColor() {
        return searchBarButtonColor;
    }

    public void setSearchBarButtonColor(String searchBarButtonColor) {
        this.searchBarButtonColor = searchBarButtonColor;
    }

    public String getSearchBarButtonFontSize() {
        return searchBarButtonFontSize;
    }

    public void setSearchBarButtonFontSize(String searchBarButtonFontSize) {
        this.searchBarButtonFontSize = searchBarButtonFontSize;
    }

    public String getSearchBarButtonFontFamily() {
        return searchBarButtonFontFamily;
    }

    public void setSearchBarButtonFontFamily(String searchBarButtonFontFamily) {
        this.searchBarButtonFontFamily = searchBarButtonFontFamily;
    }

    public String getSearchBarButtonFontWeight() {
        return searchBarButtonFontWeight;
    }

    public void setSearchBarButtonFontWeight(String searchBarButtonFontWeight) {
        this.searchBarButtonFontWeight = searchBarButtonFontWeight;
    }

    public String getSearchBarIconColor() {
        return searchBarIconColor;
    }

    public void setSearchBarIconColor(String searchBarIconColor) {
        this.searchBarIconColor = searchBarIconColor;
    }

    public String getSearchBarIconActive() {
        return searchBarIconActive;
    }

    public void setSearchBarIconActive(String searchBarIconActive) {
        this.searchBarIconActive = searchBarIconActive;
    }

    public String getContentH1Color() {
        return contentH1Color;
    }

    public void setContentH1Color(String contentH1Color) {
        this.contentH1Color = contentH1Color;
    }

    public String getContentH1FontSize() {
        return contentH1FontSize;
    }

    public void setContentH1FontSize(String contentH1FontSize) {
        this.contentH1FontSize = contentH1FontSize;
    }

    public String getContentH1FontFamily() {
        return contentH1FontFamily;
    }

    public void setContentH1FontFamily(String contentH1FontFamily) {
        this.contentH1FontFamily = contentH1FontFamily;
    }

    public String getContentH1FontWeight() {
        return contentH1FontWeight;
    }

    public void setContentH1FontWeight(String contentH1FontWeight) {
        this.contentH1FontWeight = contentH1FontWeight;
    }

    /**
     * The content background is separate from contentActionsBgColor. An unset value is "".
     */
    public String getContentBgColor() {
        return contentBgColor;
    }

    public void setContentBgColor(String contentBgColor) {
        this.contentBgColor = contentBgColor;
    }

    public String getLeftBarBgColor() {
        return leftBarBgColor;
    }

    public void setLeftBarBgColor(String leftBarBgColor) {
        this.leftBarBgColor = leftBarBgColor;
    }

    public String getLeftBarSectionBgColor() {
        return leftBarSectionBgColor;
    }

    public void setLeftBarSectionBgColor(String leftBarSectionBgColor) {
        this.leftBarSectionBgColor = leftBarSectionBgColor;
    }

    /**
     * Returns the selected background exactly as set. An unset value is "", even when
     * leftBarSectionBgColor holds a value.
     */
    public String getLeftBarSectionBgColorSelected() {
        return leftBarSectionBgColorSelected;
    }

    public void setLeftBarSectionBgColorSelected(String leftBarSectionBgColorSelected) {
        this.leftBarSectionBgColorSelected = leftBarSectionBgColorSelected;
    }

    public String getLeftBarSectionIconColor() {
        return leftBarSectionIconColor;
    }

    public void setLeftBarSectionIconColor(String leftBarSectionIconColor) {
        this.leftBarSectionIconColor = leftBarSectionIconColor;
    }

    public String getLeftBarSectionIconActive() {
        return leftBarSectionIconActive;
    }

    public void setLeftBarSectionIconActive(String leftBarSectionIconActive) {
        this.leftBarSectionIconActive = leftBarSectionIconActive;
    }

    public String getLeftBarSectionFontColor() {
        return leftBarSectionFontColor;
    }

    public void setLeftBarSectionFontColor(String leftBarSectionFontColor) {
        this.leftBarSectionFontColor = leftBarSectionFontColor;
    }

    public String getLeftBarSectionFontColorSelected() {
        return leftBarSectionFontColorSelected;
    }

    public void setLeftBarSectionFontColorSelected(String leftBarSectionFontColorSelected) {
        this.leftBarSectionFontColorSelected = leftBarSectionFontColorSelected;
    }

    public String getLeftBarSectionFontSize() {
        return leftBarSectionFontSize;
    }

    public void setLeftBarSectionFontSize(String leftBarSectionFontSize) {
        this.leftBarSectionFontSize = leftBarSectionFontSize;
    }

    public String getLeftBarSectionFontFamily() {
        return leftBarSectionFontFamily;
    }

    public void setLeftBarSectionFontFamily(String leftBarSectionFontFamily) {
        this.leftBarSectionFontFamily = leftBarSectionFontFamily;
    }

    public String getLeftBarSectionFontWeight() {
        return leftBarSectionFontWeight;
    }

    public void setLeftBarSectionFontWeight(String leftBarSectionFontWeight) {
        this.leftBarSectionFontWeight = leftBarSectionFontWeight;
    }

    public String getLeftBarSectionFontUppercase() {
        return leftBarSectionFontUppercase;
    }

    public void setLeftBarSectionFontUppercase(String leftBarSectionFontUppercase) {
        this.leftBarSectionFontUppercase = leftBarSectionFontUppercase;
    }

    public String getLeftBarSubsectionBgColor() {
        return leftBarSubsectionBgColor;
    }

    public void setLeftBarSubsectionBgColor(String leftBarSubsectionBgColor) {
        this.leftBarSubsectionBgColor = leftBarSubsectionBgColor;
    }

    public String getLeftBarSubsectionBgColorSelected() {
        return leftBarSubsectionBgColorSelected;
    }

    /**
     * The subsection selected background, stored apart from the section one above. Setting one
     * leaves the other unchanged.
     */
    public void setLeftBarSubsectionBgColorSelected(String leftBarSubsectionBgColorSelected) {
        this.leftBarSubsectionBgColorSelected = leftBarSubsectionBgColorSelected;
    }

    public String getLeftBarSubsectionIconColor() {
        return leftBarSubsectionIconColor;
    }

    public void setLeftBarSubsectionIconColor(String leftBarSubsectionIconColor) {
        this.leftBarSubsectionIconColor = leftBarSubsectionIconColor;
    }

    public String getLeftBarSubsectionIconActive() {
        return leftBarSubsectionIconActive;
    }

    public void setLeftBarSubsectionIconActive(String leftBarSubsectionIconActive) {
        this.leftBarSubsectionIconActive = leftBarSubsectionIconActive;
    }

    public String getLeftBarSubsectionFontColor() {
        return leftBarSubsectionFontColor;
    }

    public void setLeftBarSubsectionFontColor(String leftBarSubsectionFontColor) {
        this.leftBarSubsectionFontColor = leftBarSubsectionFontColor;
    }

    public String getLeftBarSubsectionFontColorSelected() {
        return leftBarSubsectionFontColorSelected;
    }

    public void setLeftBarSubsectionFontColorSelected(String leftBarSubsectionFontColorSelected) {
        this.leftBarSubsectionFontColorSelected = leftBarSubsectionFontColorSelected;
    }

    public String getLeftBarSubsectionFontSize() {
        return leftBarSubsectionFontSize;
    }

    public void setLeftBarSubsectionFontSize(String leftBarSubsectionFontSize) {
        this.leftBarSubsectionFontSize = leftBarSubsectionFontSize;
    }

    public String getLeftBarSubsectionFontFamily() {
        return leftBarSubsectionFontFamily;
    }

    public void setLeftBarSubsectionFontFamily(String leftBarSubsectionFontFamily) {
        this.leftBarSubsectionFontFamily = leftBarSubsectionFontFamily;
    }

    public String getLeftBarSubsectionFontWeight() {
        return leftBarSubsectionFontWeight;
    }

    public void setLeftBarSubsectionFontWeight(String leftBarSubsectionFontWeight) {
        this.leftBarSubsectionFontWeight = leftBarSubsectionFontWeight;
    }

    public String getLeftBarSubsectionFontUppercase() {
        return leftBarSubsectionFontUppercase;
    }

    public void setLeftBarSubsectionFontUppercase(String leftBarSubsectionFontUppercase) {
        this.leftBarSubsectionFontUppercase = leftBarSubsectionFontUppercase;
    }

    public String getLeftBarTopIconColor() {
        return leftBarTopIconColor;
    }

    public void setLeftBarTopIconColor(String leftBarTopIconColor) {
        this.leftBarTopIconColor = leftBarTopIconColor;
    }

    public String getLeftBarTopIconActive() {
        return leftBarTopIconActive;
    }

    public void setLeftBarTopIconActive(String leftBarTopIconActive) {
        this.leftBarTopIconActive = leftBarTopIconActive;
    }

    public String getLeftBarTopH1Color() {
        return leftBarTopH1Color;
    }

    public void setLeftBarTopH1Color(String leftBarTopH1Color) {
        this.leftBarTopH1Color = leftBarTopH1Color;
    }

    /**
     * The accessor names here drop the Font word: Size, Family, Weight. The stored values are text
     * just the same.
     */
    public String getLeftBarTopH1Size() {
        return leftBarTopH1Size;
    }

    public void setLeftBarTopH1Size(String leftBarTopH1Size) {
        this.leftBarTopH1Size = leftBarTopH1Size;
    }

    public String getLeftBarTopH1Family() {
        return leftBarTopH1Family;
    }

    public void setLeftBarTopH1Family(String leftBarTopH1Family) {
        this.leftBarTopH1Family = leftBarTopH1Family;
    }

    public String getLeftBarTopH1Weight() {
        return leftBarTopH1Weight;
    }

    public void setLeftBarTopH1Weight(String leftBarTopH1Weight) {
        this.leftBarTopH1Weight = leftBarTopH1Weight;
    }

    public String getLeftBarTopH1Uppercase() {
        return leftBarTopH1Uppercase;
    }

    public void setLeftBarTopH1Uppercase(String leftBarTopH1Uppercase) {
        this.leftBarTopH1Uppercase = leftBarTopH1Uppercase;
    }

    public String getLeftBarTopH2Color() {
        return leftBarTopH2Color;
    }

    public void setLeftBarTopH2Color(String leftBarTopH2Color) {
        this.leftBarTopH2Color = leftBarTopH2Color;
    }

    public String getLeftBarTopH2Size() {
        return leftBarTopH2Size;
    }

    public void setLeftBarTopH2Size(String leftBarTopH2Size) {
        this.leftBarTopH2Size = leftBarTopH2Size;
    }

    public String getLeftBarTopH2Family() {
        return leftBarTopH2Family;
    }

    public void setLeftBarTopH2Family(String leftBarTopH2Family) {
        this.leftBarTopH2Family = leftBarTopH2Family;
    }

    public String getLeftBarTopH2Weight() {
        return leftBarTopH2Weight;
    }

    public void setLeftBarTopH2Weight(String leftBarTopH2Weight) {
        this.leftBarTopH2Weight = leftBarTopH2Weight;
    }

    public String getLeftBarTopH2Uppercase() {
        return leftBarTopH2Uppercase;
    }

    public void setLeftBarTopH2Uppercase(String leftBarTopH2Uppercase) {
        this.leftBarTopH2Uppercase = leftBarTopH2Uppercase;
    }

    public String getLeftBarBottomH1Color() {
        return leftBarBottomH1Color;
    }

    public void setLeftBarBottomH1Color(String leftBarBottomH1Color) {
        this.leftBarBottomH1Color = leftBarBottomH1Color;
    }

    public String getLeftBarBottomH1ColorSelected() {
        return leftBarBottomH1ColorSelected;
    }

    /**
     * Only the bottom headings have a selected colour. The top headings offer no such setter.
     */
    public void setLeftBarBottomH1ColorSelected(String leftBarBottomH1ColorSelected) {
        this.leftBarBottomH1ColorSelected = leftBarBottomH1ColorSelected;
    }

    public String getLeftBarBottomH1Size() {
        return leftBarBottomH1Size;
    }

    public void setLeftBarBottomH1Size(String leftBarBottomH1Size) {
        this.leftBarBottomH1Size = leftBarBottomH1Size;
    }

    public String getLeftBarBottomH1Family() {
        return leftBarBottomH1Family;
    }

    public void setLeftBarBottomH1Family(String leftBarBottomH1Family) {
        this.leftBarBottomH1Family = leftBarBottomH1Family;
    }

    public String getLeftBarBottomH1Weight() {
        return leftBarBottomH1Weight;
    }

    public void setLeftBarBottomH1Weight(String leftBarBottomH1Weight) {
        this.leftBarBottomH1Weight = leftBarBottomH1Weight;
    }

    public String getLeftBarBottomH1Uppercase() {
        return leftBarBottomH1Uppercase;
    }

    public void setLeftBarBottomH1Uppercase(String leftBarBottomH1Uppercase) {
        this.leftBarBottomH1Uppercase = leftBarBottomH1Uppercase;
    }

    public String getLeftBarBottomH2Color() {
        return leftBarBottomH2Color;
    }

    public void setLeftBarBottomH2Color(String leftBarBottomH2Color) {
        this.leftBarBottomH2Color = leftBarBottomH2Color;
    }

    public String getLeftBarBottomH2ColorSelected() {
        return leftBarBottomH2ColorSelected;
    }

    public void setLeftBarBottomH2ColorSelected(String leftBarBottomH2ColorSelected) {
        this.leftBarBottomH2ColorSelected = leftBarBottomH2ColorSelected;
    }

    public String getLeftBarBottomH2Size() {
        return leftBarBottomH2Size;
    }

    public void setLeftBarBottomH2Size(String leftBarBottomH2Size) {
        this.leftBarBottomH2Size = leftBarBottomH2Size;
    }

    public String getLeftBarBottomH2Family() {
        return leftBarBottomH2Family;
    }

    public void setLeftBarBottomH2Family(String leftBarBottomH2Family) {
        this.leftBarBottomH2Family = leftBarBottomH2Family;
    }

    public String getLeftBarBottomH2Weight() {
        return leftBarBottomH2Weight;
    }

    public void setLeftBarBottomH2Weight(String leftBarBottomH2Weight) {
        this.leftBarBottomH2Weight = leftBarBottomH2Weight;
    }

    public String getLeftBarBottomH2Uppercase() {
        return leftBarBottomH2Uppercase;
    }

    public void setLeftBarBottomH2Uppercase(String leftBarBottomH2Uppercase) {
        this.leftBarBottomH2Uppercase = leftBarBottomH2Uppercase;
    }

    public String getLeftBarBottomSeparatorColor() {
        return leftBarBottomSeparatorColor;
    }

    public void setLeftBarBottomSeparatorColor(String leftBarBottomSeparatorColor) {
        this.leftBarBottomSeparatorColor = leftBarBottomSeparatorColor;
    }

    public String getLeftBarBottomSeparatorHeight() {
        return leftBarBottomSeparatorHeight;
    }

    /**
     * Stored as given, for example "1". No unit is attached and no range is checked.
     */
    public void setLeftBarBottomSeparatorHeight(String leftBarBottomSeparatorHeight) {
        this.leftBarBottomSeparatorHeight = leftBarBottomSeparatorHeight;
    }

    public String getFilterBarBgColor() {
        return filterBarBgColor;
    }

    public void setFilterBarBgColor(String filterBarBgColor) {
        this.filterBarBgColor = filterBarBgColor;
    }

    public String getFilterBarHeaderColor() {
        return filterBarHeaderColor;
    }

    /**
     * The header colour is set independently of the background and content colours of the same
     * bar.
     */
    public void setFilterBarHeaderColor(String filterBarHeaderColor) {
        this.filterBarHeaderColor = filterBarHeaderColor;
    }

    public String getFilterBarContentColor() {
        return filterBarContentColor;
    }

    public void setFilterBarContentColor(String filterBarContentColor) {
        this.filterBarContentColor = filterBarContentColor;
    }

    public String getFilterBarH1Color() {
        return filterBarH1Color;
    }

    public void setFilterBarH1Color(String filterBarH1Color) {
        this.filterBarH1Color = filterBarH1Color;
    }

    public String getFilterBarH1Size() {
        return filterBarH1Size;
    }

    public void setFilterBarH1Size(String filterBarH1Size) {
        this.filterBarH1Size = filterBarH1Size;
    }

    public String getFilterBarH1Family() {
        return filterBarH1Family;
    }

    public void setFilterBarH1Family(String filterBarH1Family) {
        this.filterBarH1Family = filterBarH1Family;
    }

    public String getFilterBarH1Weight() {
        return filterBarH1Weight;
    }

    public void setFilterBarH1Weight(String filterBarH1Weight) {
        this.filterBarH1Weight = filterBarH1Weight;
    }

    public String getFilterBarH1Uppercase() {
        return filterBarH1Uppercase;
    }

    public void setFilterBarH1Uppercase(String filterBarH1Uppercase) {
        this.filterBarH1Uppercase = filterBarH1Uppercase;
    }

    public String getFilterBarH2Color() {
        return filterBarH2Color;
    }

    public void setFilterBarH2Color(String filterBarH2Color) {
        this.filterBarH2Color = filterBarH2Color;
    }

    public String getFilterBarH2Size() {
        return filterBarH2Size;
    }

    public void setFilterBarH2Size(String filterBarH2Size) {
        this.filterBarH2Size = filterBarH2Size;
    }

    public String getFilterBarH2Family() {
        return filterBarH2Family;
    }

    public void setFilterBarH2Family(String filterBarH2Family) {
        this.filterBarH2Family = filterBarH2Family;
    }

    public String getFilterBarH2Weight() {
        return filterBarH2Weight;
    }

    public void setFilterBarH2Weight(String filterBarH2Weight) {
        this.filterBarH2Weight = filterBarH2Weight;
    }

    public String getFilterBarH2Uppercase() {
        return filterBarH2Uppercase;
    }

    public void setFilterBarH2Uppercase(String filterBarH2Uppercase) {
        this.filterBarH2Uppercase = filterBarH2Uppercase;
    }

    public String getFilterBarH3Color() {
        return filterBarH3Color;
    }

    public void setFilterBarH3Color(String filterBarH3Color) {
        this.filterBarH3Color = filterBarH3Color;
    }

    public String getFilterBarH3Size() {
        return filterBarH3Size;
    }

    public void setFilterBarH3Size(String filterBarH3Size) {
        this.filterBarH3Size = filterBarH3Size;
    }

    public String getFilterBarH3Family() {
        return filterBarH3Family;
    }

    public void setFilterBarH3Family(String filterBarH3Family) {
        this.filterBarH3Family = filterBarH3Family;
    }

    public String getFilterBarH3Weight() {
        return filterBarH3Weight;
    }

    public void setFilterBarH3Weight(String filterBarH3Weight) {
        this.filterBarH3Weight = filterBarH3Weight;
    }

    public String getFilterBarH3Uppercase() {
        return filterBarH3Uppercase;
    }

    public void setFilterBarH3Uppercase(String filterBarH3Uppercase) {
        this.filterBarH3Uppercase = filterBarH3Uppercase;
    }

    public String getFilterBarH4Color() {
        return filterBarH4Color;
    }

    public void setFilterBarH4Color(String filterBarH4Color) {
        this.filterBarH4Color = filterBarH4Color;
    }

    public String getFilterBarH4Size() {
        return filterBarH4Size;
    }

    public void setFilterBarH4Size(String filterBarH4Size) {
        this.filterBarH4Size = filterBarH4Size;
    }

    public String getFilterBarH4Family() {
        return filterBarH4Family;
    }

    public void setFilterBarH4Family(String filterBarH4Family) {
        this.filterBarH4Family = filterBarH4Family;
    }

    public String getFilterBarH4Weight() {
        return filterBarH4Weight;
    }

    public void setFilterBarH4Weight(String filterBarH4Weight) {
        this.filterBarH4Weight = filterBarH4Weight;
    }

    public String getFilterBarH4Uppercase() {
        return filterBarH4Uppercase;
    }

    public void setFilterBarH4Uppercase(String filterBarH4Uppercase) {
        this.filterBarH4Uppercase = filterBarH4Uppercase;
    }

    /**
     * The filter button stores one colour, plus size, family, weight and uppercase, and has no
     * background or border field.
     */
    public String getFilterBarButtonColor() {
        return filterBarButtonColor;
    }

    public void setFilterBarButtonColor(String filterBarButtonColor) {
        this.filterBarButtonColor = filterBarButtonColor;
    }

    public String getFilterBarButtonFontSize() {
        return filterBarButtonFontSize;
    }

    public void setFilterBarButtonFontSize(String filterBarButtonFontSize) {
        this.filterBarButtonFontSize = filterBarButtonFontSize;
    }

    public String getFilterBarButtonFontFamily() {
        return filterBarButtonFontFamily;
    }

    public void setFilterBarButtonFontFamily(String filterBarButtonFontFamily) {
        this.filterBarButtonFontFamily = filterBarButtonFontFamily;
    }

    public String getFilterBarButtonFontWeight() {
        return filterBarButtonFontWeight;
    }

    public void setFilterBarButtonFontWeight(String filterBarButtonFontWeight) {
        this.filterBarButtonFontWeight = filterBarButtonFontWeight;
    }

    public String getFilterBarButtonFontUppercase() {
        return filterBarButtonFontUppercase;
    }

    public void setFilterBarButtonFontUppercase(String filterBarButtonFontUppercase) {
        this.filterBarButtonFontUppercase = filterBarButtonFontUppercase;
    }

    public String getFilterBarIconColor() {
        return filterBarIconColor;
    }

    public void setFilterBarIconColor(String filterBarIconColor) {
        this.filterBarIconColor = filterBarIconColor;
    }

    public String getFilterBarIconActive() {
        return filterBarIconActive;
    }

    public void setFilterBarIconActive(String filterBarIconActive) {
        this.filterBarIconActive = filterBarIconActive;
    }

    /**
     * The arrow colour is kept apart from filterBarIconColor and filterBarIconActive.
     */
    public String getFilterBarIconArrowColor() {
        return filterBarIconArrowColor;
    }

    public void setFilterBarIconArrowColor(String filterBarIconArrowColor) {
        this.filterBarIconArrowColor = filterBarIconArrowColor;
    }

    /**
     * Returns the list object itself, not a copy. Entries added or removed through it change what
     * getProductSkin searches.
     */
    public List<XMLProductSkin> getProductSkins() {
        return productSkins;
    }

    /**
     * Stores the given list itself, so the caller's later changes to it show up here. A null list
     * makes addProductSkin and getProductSkin throw NullPointerException, and an unmodifiable one
     * makes addProductSkin throw UnsupportedOperationException.
     */
    public void setProductSkins(List<XMLProductSkin> productSkins) {
        this.productSkins = productSkins;
    }

    /**
     * The H2 to H4 content accessors below follow the same pattern as those for H1. Each returns
     * "" until set.
     */
    public String getContentH2Color() {
        return contentH2Color;
    }

    public void setContentH2Color(String contentH2Color) {
        this.contentH2Color = contentH2Color;
    }

    public String getContentH2FontSize() {
        return contentH2FontSize;
    }

    public void setContentH2FontSize(String contentH2FontSize) {
        this.contentH2FontSize = contentH2FontSize;
    }

    public String getContentH2FontFamily() {
        return contentH2FontFamily;
    }

    public void setContentH2FontFamily(String contentH2FontFamily) {
        this.contentH2FontFamily = contentH2FontFamily;
    }

    public String getContentH2FontWeight() {
        return contentH2FontWeight;
    }

    public void setContentH2FontWeight(String contentH2FontWeight) {
        this.contentH2FontWeight = contentH2FontWeight;
    }

    public String getContentH3Color() {
        return contentH3Color;
    }

    public void setContentH3Color(String contentH3Color) {
        this.contentH3Color = contentH3Color;
    }

    public String getContentH3FontSize() {
        return contentH3FontSize;
    }

    public void setContentH3FontSize(String contentH3FontSize) {
        this.contentH3FontSize = contentH3FontSize;
    }

    public String getContentH3FontFamily() {
        return contentH3FontFamily;
    }

    public void setContentH3FontFamily(String contentH3FontFamily) {
        this.contentH3FontFamily = contentH3FontFamily;
    }

    public String getContentH3FontWeight() {
        return contentH3FontWeight;
    }

    public void setContentH3FontWeight(String contentH3FontWeight) {
        this.contentH3FontWeight = contentH3FontWeight;
    }

    public String getContentH4Color() {
        return contentH4Color;
    }

    public void setContentH4Color(String contentH4Color) {
        this.contentH4Color = contentH4Color;
    }

    public String getContentH4FontSize() {
        return contentH4FontSize;
    }

    public void setContentH4FontSize(String contentH4FontSize) {
        this.contentH4FontSize = contentH4FontSize;
    }

    public String getContentH4FontFamily() {
        return contentH4FontFamily;
    }

    public void setContentH4FontFamily(String contentH4FontFamily) {
        this.contentH4FontFamily = contentH4FontFamily;
    }

    public String getContentH4FontWeight() {
        return contentH4FontWeight;
    }

    public void setContentH4FontWeight(String contentH4FontWeight) {
        this.contentH4FontWeight = contentH4FontWeight;
    }

    public String getContentIconColor() {
        return contentIconColor;
    }

    public void setContentIconColor(String contentIconColor) {
        this.contentIconColor = contentIconColor;
    }

    public String getContentIconActive() {
        return contentIconActive;
    }

    public void setContentIconActive(String contentIconActive) {
        this.contentIconActive = contentIconActive;
    }

    public String getContentActionsBgColor() {
        return contentActionsBgColor;
    }

    /**
     * The action area background. It does not touch contentBgColor.
     */
    public void setContentActionsBgColor(String contentActionsBgColor) {
        this.contentActionsBgColor = contentActionsBgColor;
    }

    public String getContentH1FontUppercase() {
        return contentH1FontUppercase;
    }

    /**
     * The uppercase values for all four content heading levels follow here, each kept as free
     * text.
     */
    public void setContentH1FontUppercase(String contentH1FontUppercase) {
        this.contentH1FontUppercase = contentH1FontUppercase;
    }

    public String getContentH2FontUppercase() {
        return contentH2FontUppercase;
    }

    public void setContentH2FontUppercase(String contentH2FontUppercase) {
        this.contentH2FontUppercase = contentH2FontUppercase;
    }

    public String getContentH3FontUppercase() {
        return contentH3FontUppercase;
    }

    public void setContentH3FontUppercase(String contentH3FontUppercase) {
        this.contentH3FontUppercase = contentH3FontUppercase;
    }

    public String getContentH4FontUppercase() {
        return contentH4FontUppercase;
    }

    public void setContentH4FontUppercase(String contentH4FontUppercase) {
        this.contentH4FontUppercase = contentH4FontUppercase;
    }

    public String getContentActionsIconColor() {
        return contentActionsIconColor;
    }

    /**
     * The action icon colour, separate from contentIconColor. Setting either one leaves the other
     * unchanged.
     */
    public void setContentActionsIconColor(String contentActionsIconColor) {
        this.contentActionsIconColor = contentActionsIconColor;
    }

    public String getContentActionsIconActive() {
        return contentActionsIconActive;
    }

    public void setContentActionsIconActive(String contentActionsIconActive) {
        this.contentActionsIconActive = contentActionsIconActive;
    }

    public String getModuleProfileColor() {
        return moduleProfileColor;
    }

    public void setModuleProfileColor(String moduleProfileColor) {
        this.moduleProfileColor = moduleProfileColor;
    }

    /**
     * The regular family. The light and bold variants below are separate fields and are not
     * derived from this one.
     */
    public String getModuleProfileFontFamily() {
        return moduleProfileFontFamily;
    }

    public void setModuleProfileFontFamily(String moduleProfileFontFamily) {
        this.moduleProfileFontFamily = moduleProfileFontFamily;
    }

    public String getModuleProfileFontFamilyLight() {
        return moduleProfileFontFamilyLight;
    }

    public void setModuleProfileFontFamilyLight(String moduleProfileFontFamilyLight) {
        this.moduleProfileFontFamilyLight = moduleProfileFontFamilyLight;
    }

    public String getModuleProfileFontFamilyBold() {
        return moduleProfileFontFamilyBold;
    }

    public void setModuleProfileFontFamilyBold(String moduleProfileFontFamilyBold) {
        this.moduleProfileFontFamilyBold = moduleProfileFontFamilyBold;
    }

    /**
     * Appends to the end with no duplicate or null check. An entry added after another of the same
     * type is never returned by getProductSkin, and a null entry makes a later getProductSkin scan
     * throw at getType().
     */
    public void addProductSkin(XMLProductSkin productSkin) {
        this.productSkins.add(productSkin);
    }
}
