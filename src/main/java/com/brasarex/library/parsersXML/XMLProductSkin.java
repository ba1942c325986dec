/*
 * Holds the styling settings for one product screen as a plain serializable bean: colors, font
 * settings, background images, separators, positions, widths and tab margins, kept as strings,
 * booleans or ints. Each field starts with a fixed default, and each setter stores its argument
 * unchanged with no checks or side effects. Setters can therefore be called in any order, and a
 * getter returns exactly the last value stored. The public constants list string and int values
 * that callers can store and compare against, but nothing in the class checks a stored value
 * against them.
 */
package com.brasarex.library.parsersXML;

import java.io.Serializable;

/**
 * Every field is a String, int or boolean, so Java serialization writes the whole object without
 * extra work. No serialVersionUID is declared, so the runtime derives one from the class's shape.
 * Adding, removing or retyping a field changes that id, and instances serialized before the change
 * then fail to deserialize with InvalidClassException.
 */
public class XMLProductSkin implements Serializable {
    /**
     * These two int codes go with layoutType and are compared by value. A new instance holds 0 in
     * layoutType, which matches neither code until setLayoutType is called. A caller that branches
     * only on these two constants gets neither branch for a fresh object.
     */
    public static final int LAYOUT_TYPE_DEFAULT = 1;
    public static final int LAYOUT_TYPE_PHOTO_HORIZONTAL = 5;

    /**
     * These are candidate values for the tab alignment fields and iconsAlign. They are plain
     * strings, so compare them with equals. A string built from parsed text is a separate object,
     * and == can be false even when the text matches.
     */
    public static final String ALIGNMENT_START = "start";
    public static final String ALIGNMENT_CENTER = "center";
    public static final String ALIGNMENT_END = "end";
    public static final String ALIGNMENT_SPAN = "span";

    /**
     * These are candidate values for layoutStyleBorder, which its getter returns as stored. Any
     * other string, including the empty default, matches neither constant, so a caller comparing
     * against both must still handle a third case.
     */
    public static final String LAYOUT_BORDER_TYPE_NORMAL = "normal";
    public static final String LAYOUT_BORDER_TYPE_ROUNDED = "rounded";

    /**
     * These are candidate values for the two left-layout photo border fields. Both fields start
     * empty, so a fresh instance matches neither value until a setter stores one.
     */
    public static final String PHOTO_BORDER_TYPE_NONE = "none";
    public static final String PHOTO_BORDER_TYPE_SHADOW = "shadow";

    /**
     * The value is the same text as ALIGNMENT_CENTER and GRAVITY_CENTER. A stored "center" in
     * topImageScaleType therefore equals all three constants, and the meaning comes only from
     * which field holds it.
     */
    public static final String IMAGE_SCALE_TYPE_CENTER_CROP = "center";

    /**
     * These repeat the text of ALIGNMENT_START, ALIGNMENT_CENTER and ALIGNMENT_END. A value tested
     * with equals cannot show which constant set it came from; for example, "end" equals both
     * GRAVITY_END and ALIGNMENT_END.
     */
    public static final String GRAVITY_START = "start";
    public static final String GRAVITY_CENTER = "center";
    public static final String GRAVITY_END = "end";


    /**
     * Kept separately from layoutType and read and written only through getType and setType. It
     * starts at 0 and accepts any int.
     */
    private int type;
    /**
     * Meant to be compared with the LAYOUT_TYPE constants. It defaults to 0 because Java
     * zero-fills int fields.
     */
    private int layoutType;
    /**
     * Text style values, numeric ones included, are kept as strings. A caller that needs a number
     * must convert the text itself and handle text that is not a number. Starting from an empty
     * string rather than null keeps each getter non-null until a setter stores null.
     */
    private String defaultTextColor = "";
    private String defaultTextFontSize = "";
    private String defaultTextFontFamily = "";
    private String defaultTextFontWeight = "";

    /**
     * This is a single background color with no matching image field, unlike the top, content,
     * menu, gallery, list and doc groups below.
     */
    private String defaultBgColor = "";

    /**
     * The H1, H2 and H3 groups each have the same five fields: color, size, family, weight and an
     * upper-case flag. The flag is a String here, not a boolean, so whatever text a caller stores
     * is returned as is.
     */
    private String defaultH1Color = "";
    private String defaultH1FontSize = "";
    private String defaultH1FontFamily = "";
    private String defaultH1FontWeight = "";
    private String defaultH1UpperCase = "";

    /**
     * This has the same shape as the H1 group. The five values are independent, and setting one
     * does not copy or fall back to the H1 values.
     */
    private String defaultH2Color = "";
    private String defaultH2FontSize = "";
    private String defaultH2FontFamily = "";
    private String defaultH2FontWeight = "";
    private String defaultH2UpperCase = "";

    /**
     * This has the same shape as the H1 and H2 groups. Its accessors come first in the method
     * list, before the text and H1 accessors.
     */
    private String defaultH3Color = "";
    private String defaultH3FontSize = "";
    private String defaultH3FontFamily = "";
    private String defaultH3FontWeight = "";
    private String defaultH3UpperCase = "";

    /**
     * The top area has a color, an image, a separate image color and a scale type.
     * topImageScaleType is the one field here that matches a listed constant,
     * IMAGE_SCALE_TYPE_CENTER_CROP.
     */
    private String topBgColor = "";
    private String topBgImage = "";
    private String topBgImageColor = "";
    private String topImageScaleType = "";

    /**
     * Each background in this run of fields is a color and image pair. The pair's two values are
     * independent, so a caller decides which one wins when both are set.
     */
    private String contentBgColor = "";
    private String contentBgImage = "";

    /**
     * This is the top menu strip's color and image pair. Nothing here ties it to the menu item
     * fields below.
     */
    private String menuTopBgColor = "";
    private String menuTopBgImage = "";

    /**
     * Menu items carry a plain background pair plus a border color and a selected-state color. The
     * selected state has no image, while the list group below has both a selected color and a
     * selected image.
     */
    private String menuItemsBgColor = "";
    private String menuItemsBgImage = "";
    private String menuItemsBorderColor = "";
    private String menuItemsSelectedBgColor = "";

    /**
     * This is the gallery's color and image pair. Both start empty like every other String field.
     */
    private String galleryBgColor = "";
    private String galleryBgImage = "";

    /**
     * The list group has a background pair, a separator value in listHr and a selected-state pair.
     * listHr is free text, with no constant listing its values.
     */
    private String listBgColor = "";
    private String listBgImage = "";
    private String listHr = "";
    private String listSelectedBgColor = "";
    private String listSelectedBgImage = "";

    /**
     * This is the document area's color and image pair, independent of the content pair above.
     */
    private String docBgColor = "";
    private String docBgImage = "";

    /**
     * The two widths are kept as text, not numbers, so any unit or format in the source text
     * survives untouched. Whoever lays out the photo and content side by side must convert both.
     */
    private String layoutDimensionPhotoWidth = "";
    private String layoutDimensionContentWidth = "";

    /**
     * Holds free text meant to match the ALIGNMENT constants. It is read through getiIconsAlign
     * and written through setIconsAlign.
     */
    private String iconsAlign = "";

    /**
     * The reference block is styled in its own right: a position, text color, size, family, an
     * upper-case flag as a String, two separator colors and a background color.
     */
    private String referencePosition = "";
    private String referenceTextColor = "";
    private String referenceTextFontSize = "";
    private String referenceTextFontFamily = "";
    private String referenceTextUppercase = "";
    private String referenceSeparatorTopColor = "";
    private String referenceSeparatorBottomColor = "";
    private String referenceBgColor = "";

    /**
     * The price block mirrors the reference block field for field, plus priceLayoutGravity, which
     * is meant to hold one of the GRAVITY constants.
     */
    private String pricePosition = "";
    private String priceLayoutGravity = "";
    private String priceTextColor = "";
    private String priceTextFontSize = "";
    private String priceTextFontFamily = "";
    private String priceTextUppercase = "";
    private String priceSeparatorTopColor = "";
    private String priceSeparatorBottomColor = "";
    private String priceBgColor = "";


    /**
     * This is a pair of separator colors around the title, with the same top and bottom pattern as
     * the reference and price blocks but no size field.
     */
    private String titleSeparatorTopColor = "";
    private String titleSeparatorBottomColor = "";

    /**
     * Meant to hold LAYOUT_BORDER_TYPE_NORMAL or LAYOUT_BORDER_TYPE_ROUNDED. It starts empty,
     * which is neither.
     */
    private String layoutStyleBorder = "";

    /**
     * This middle color pairs with layoutStyleSeparatorSize on the next line. With the size at its
     * default 0, a renderer that draws a separator of that size draws nothing visible whatever the
     * color.
     */
    private String layoutStyleSeparatorMiddleColor = "";
    /**
     * This is one of three int sizes in the class. All three default to 0, and nothing rejects
     * negative values.
     */
    private int layoutStyleSeparatorSize = 0;

    /**
     * These two photo border values are meant to hold PHOTO_BORDER_TYPE_NONE or
     * PHOTO_BORDER_TYPE_SHADOW. The main photo and the gallery photos are set separately.
     */
    private String leftLayoutStyleMainPhotoBorder = "";
    private String leftLayoutStyleGalleryPhotoBorder = "";

    /**
     * This is a single color with no image or text settings attached.
     */
    private String popupIconBgColor = "";

    /**
     * A show flag kept as a String, not a boolean, so its text is returned unparsed and the reader
     * decides which strings mean shown.
     */
    private String iconShow = "";

    /**
     * The icon H1 fields follow the defaultH1 layout but with shorter names: Size, Family and
     * Weight instead of FontSize, FontFamily and FontWeight.
     */
    private String iconH1Color = "";
    private String iconH1Size = "";
    private String iconH1Family = "";
    private String iconH1Weight = "";
    private String iconH1Uppercase = "";

    /**
     * The icon H2 fields match the icon H1 fields one for one, and the two groups do not share
     * values.
     */
    private String iconH2Color = "";
    private String iconH2Size = "";
    private String iconH2Family = "";
    private String iconH2Weight = "";
    private String iconH2Uppercase = "";

    /**
     * Each of the four tab groups (top, right, bottom right, bottom left) holds a background
     * color, an alignment string, three margin booleans and three separator colors. The booleans
     * start true except the two noted below.
     */
    private String tabsTopBgColor = "";
    private String tabsTopAlignment = "";
    /**
     * The general margin flag and the two side flags are separate booleans, and setting one does
     * not change the others. A reader must decide how the general flag combines with the side
     * flags.
     */
    private boolean tabsTopMargin = true;
    private boolean tabsTopMarginTop = true;
    private boolean tabsTopMarginRight = true;
    private String tabsTopSeparatorStartColor = "";
    private String tabsTopSeparatorEndColor = "";
    private String tabsTopSeparatorMiddleColor = "";

    /**
     * The right tabs use the same field set as the top tabs, with margins on the top and right
     * sides.
     */
    private String tabsRightBgColor = "";
    private String tabsRightAlignment = "";
    private boolean tabsRightMargin = true;
    private boolean tabsRightMarginTop = true;
    /**
     * This is one of only two margin flags that start false. On a fresh instance
     * isTabsRightMarginRight returns false while isTabsTopMarginRight returns true.
     */
    private boolean tabsRightMarginRight = false;
    private String tabsRightSeparatorStartColor = "";
    private String tabsRightSeparatorEndColor = "";
    private String tabsRightSeparatorMiddleColor = "";

    /**
     * The bottom right tabs track their bottom and right margins. All three flags start true.
     */
    private String tabsBottomRightBgColor = "";
    private String tabsBottomRightAlignment = "";
    private boolean tabsBottomRightMargin = true;
    private boolean tabsBottomRightMarginBottom = true;
    private boolean tabsBottomRightMarginRight = true;
    private String tabsBottomRightSeparatorStartColor = "";
    private String tabsBottomRightSeparatorEndColor = "";
    private String tabsBottomRightSeparatorMiddleColor = "";

    /**
     * The bottom left tabs track their bottom and left margins rather than right.
     */
    private String tabsBottomLeftBgColor = "";
    private String tabsBottomLeftAlignment = "";
    private boolean tabsBottomLeftMargin = true;
    private boolean tabsBottomLeftMarginBottom = true;
    /**
     * This is the other margin flag that starts false, so a fresh instance reports a bottom margin
     * but no left margin for these tabs.
     */
    private boolean tabsBottomLeftMarginLeft = false;
    private String tabsBottomLeftSeparatorStartColor = "";
    private String tabsBottomLeftSeparatorEndColor = "";
    private String tabsBottomLeftSeparatorMiddleColor = "";

    /**
     * This left-layout override has a background color, only a start separator color and an int
     * size. It carries no end or middle color, unlike the tab groups.
     */
    private String layoutLeftStyleTabsBottomBgColor = "";
    private String layoutLeftStyleTabsBottomSeparatorStartColor = "";
    /**
     * Defaults to 0. This is one of the three int sizes, each set and read on its own.
     */
    private int layoutLeftStyleTabsBottomSeparatorSize = 0;

    /**
     * This right-layout header separator has end and middle colors plus a size, but no start
     * color.
     */
    private String layoutRightStyleHeaderSeparatorEndColor = "";
    private String layoutRightStyleHeaderSeparatorMiddleColor = "";
    /**
     * Defaults to 0. The three int sizes do not share a value.
     */
    private int layoutRightStyleHeaderSeparatorSize = 0;

    /**
     * Returns the stored text as is; compare it with equals against the LAYOUT_BORDER_TYPE
     * constants.
     */
    public String getLayoutStyleBorder() {
        return layoutStyleBorder;
    }

    /**
     * Accepts any string or null. Storing null means a later equals call on the returned value
     * throws NullPointerException, so callers that compare should put the constant first.
     */
    public void setLayoutStyleBorder(String layoutStyleBorder) {
        this.layoutStyleBorder = layoutStyleBorder;
    }

    /**
     * Returns the main photo border text, meant to match a PHOTO_BORDER_TYPE constant.
     */
    public String getLeftLayoutStyleMainPhotoBorder() {
        return leftLayoutStyleMainPhotoBorder;
    }

    public void setLeftLayoutStyleMainPhotoBorder(String leftLayoutStyleMainPhotoBorder) {
        this.leftLayoutStyleMainPhotoBorder = leftLayoutStyleMainPhotoBorder;
    }

    public String getLeftLayoutStyleGalleryPhotoBorder() {
        return leftLayoutStyleGalleryPhotoBorder;
    }

    /**
     * Only affects the gallery photo setting; the main photo border stays as it was.
     */
    public void setLeftLayoutStyleGalleryPhotoBorder(String leftLayoutStyleGalleryPhotoBorder) {
        this.leftLayoutStyleGalleryPhotoBorder = leftLayoutStyleGalleryPhotoBorder;
    }

    /**
     * This is the only getter whose name does not mirror its field: it returns iconsAlign, which
     * setIconsAlign writes.
     */
    public String getiIconsAlign() {
        return iconsAlign;
    }

    /**
     * Stores any text and leaves the ALIGNMENT constants unchecked, so an unlisted value reads
     * back as stored.
     */
    public void setIconsAlign(String iconsAlign) {
        this.iconsAlign = iconsAlign;
    }

    /**
     * Returns the width exactly as stored. With no setter call it returns an empty string, which a
     * numeric conversion by the caller has to handle.
     */
    public String getLayoutDimensionPhotoWidth() {
        return layoutDimensionPhotoWidth;
    }

    public void setLayoutDimensionPhotoWidth(String layoutDimensionPhotoWidth) {
        this.layoutDimensionPhotoWidth = layoutDimensionPhotoWidth;
    }

    public String getLayoutDimensionContentWidth() {
        return layoutDimensionContentWidth;
    }

    /**
     * Stores the content width with no link to the photo width. Their sum is not checked against
     * anything.
     */
    public void setLayoutDimensionContentWidth(String layoutDimensionContentWidth) {
        this.layoutDimensionContentWidth = layoutDimensionContentWidth;
    }

    /**
     * The H3 accessors read and write only the H3 fields, so changing an H1 or H2 value never
     * shows up here.
     */
    public String getDefaultH3Color() {
        return defaultH3Color;
    }

    public void setDefaultH3Color(String defaultH3Color) {
        this.defaultH3Color = defaultH3Color;
    }

    public String getDefaultH3FontSize() {
        return defaultH3FontSize;
    }

    public void setDefaultH3FontSize(String defaultH3FontSize) {
        this.defaultH3FontSize = defaultH3FontSize;
    }

    public String getDefaultH3FontFamily() {
        return defaultH3FontFamily;
    }

    public void setDefaultH3FontFamily(String defaultH3FontFamily) {
        this.defaultH3FontFamily = defaultH3FontFamily;
    }

    public String getDefaultH3FontWeight() {
        return defaultH3FontWeight;
    }

    public void setDefaultH3FontWeight(String defaultH3FontWeight) {
        this.defaultH3FontWeight = defaultH3FontWeight;
    }

    /**
     * Returns the flag as text, unparsed. Interpreting it as true or false is left to the reader.
     */
    public String getDefaultH3UpperCase() {
        return defaultH3UpperCase;
    }

    public void setDefaultH3UpperCase(String defaultH3UpperCase) {
        this.defaultH3UpperCase = defaultH3UpperCase;
    }

    /**
     * The default text accessors form the base text style. No getter here falls back to them when
     * a heading or block field is empty.
     */
    public String getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(String defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public String getDefaultTextFontSize() {
        return defaultTextFontSize;
    }

    public void setDefaultTextFontSize(String defaultTextFontSize) {
        this.defaultTextFontSize = defaultTextFontSize;
    }

    public String getDefaultTextFontFamily() {
        return defaultTextFontFamily;
    }

    public void setDefaultTextFontFamily(String defaultTextFontFamily) {
        this.defaultTextFontFamily = defaultTextFontFamily;
    }

    public String getDefaultTextFontWeight() {
        return defaultTextFontWeight;
    }

    public void setDefaultTextFontWeight(String defaultTextFontWeight) {
        this.defaultTextFontWeight = defaultTextFontWeight;
    }

    /**
     * Returns the single default background color, unrelated to the area-specific color and image
     * pairs.
     */
    public String getDefaultBgColor() {
        return defaultBgColor;
    }

    public void setDefaultBgColor(String defaultBgColor) {
        this.defaultBgColor = defaultBgColor;
    }

    /**
     * The H1 accessors read and write only the H1 fields.
     */
    public String getDefaultH1Color() {
        return defaultH1Color;
    }

    public void setDefaultH1Color(String defaultH1Color) {
        this.defaultH1Color = defaultH1Color;
    }

    public String getDefaultH1FontSize() {
        return defaultH1FontSize;
    }

    public void setDefaultH1FontSize(String defaultH1FontSize) {
        this.defaultH1FontSize = defaultH1FontSize;
    }

    public String getDefaultH1FontFamily() {
        return defaultH1FontFamily;
    }

    public void setDefaultH1FontFamily(String defaultH1FontFamily) {
        this.defaultH1FontFamily = defaultH1FontFamily;
    }

    public String getDefaultH1FontWeight() {
        return defaultH1FontWeight;
    }

    public void setDefaultH1FontWeight(String defaultH1FontWeight) {
        this.defaultH1FontWeight = defaultH1FontWeight;
    }

    public String getDefaultH1UpperCase() {
        return defaultH1UpperCase;
    }

    public void setDefaultH1UpperCase(String defaultH1UpperCase) {
        this.defaultH1UpperCase = defaultH1UpperCase;
    }

    /**
     * The H2 accessors are independent of H1 and H3 even though the fields have the same shape.
     */
    public String getDefaultH2Color() {
        return defaultH2Color;
    }

    public void setDefaultH2Color(String defaultH2Color) {
        this.defaultH2Color = defaultH2Color;
    }

    public String getDefaultH2FontSize() {
        return defaultH2FontSize;
    }

    public void setDefaultH2FontSize(String defaultH2FontSize) {
        this.defaultH2FontSize = defaultH2FontSize;
    }

    public String getDefaultH2FontFamily() {
        return defaultH2FontFamily;
    }

    public void setDefaultH2FontFamily(String defaultH2FontFamily) {
        this.defaultH2FontFamily = defaultH2FontFamily;
    }

    public String getDefaultH2FontWeight() {
        return defaultH2FontWeight;
    }

    public void setDefaultH2FontWeight(String defaultH2FontWeight) {
        this.defaultH2FontWeight = defaultH2FontWeight;
    }

    public String getDefaultH2UpperCase() {
        return defaultH2UpperCase;
    }

    public void setDefaultH2UpperCase(String defaultH2UpperCase) {
        this.defaultH2UpperCase = defaultH2UpperCase;
    }

    /**
     * This is the menu item border color. It has no width or style value stored with it.
     */
    public String getMenuItemsBorderColor() {
        return menuItemsBorderColor;
    }

    public void setMenuItemsBorderColor(String menuItemsBorderColor) {
        this.menuItemsBorderColor = menuItemsBorderColor;
    }

    /**
     * This is the selected menu item color, with no image counterpart.
     */
    public String getMenuItemsSelectedBgColor() {
        return menuItemsSelectedBgColor;
    }

    public void setMenuItemsSelectedBgColor(String menuItemsSelectedBgColor) {
        this.menuItemsSelectedBgColor = menuItemsSelectedBgColor;
    }

    /**
     * The list selected pair: this color and the image below are stored separately, and either may
     * be empty.
     */
    public String getListSelectedBgColor() {
        return listSelectedBgColor;
    }

    public void setListSelectedBgColor(String listSelectedBgColor) {
        this.listSelectedBgColor = listSelectedBgColor;
    }

    public String getListSelectedBgImage() {
        return listSelectedBgImage;
    }

    public void setListSelectedBgImage(String listSelectedBgImage) {
        this.listSelectedBgImage = listSelectedBgImage;
    }

    /**
     * Returns 0 until setType is called, since no initializer or constructor sets it.
     */
    public int getType() {
        return type;
    }

    /**
     * Accepts any int, including negatives and values matching no constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the layout code. Compare it with == against LAYOUT_TYPE_DEFAULT (1) or
     * LAYOUT_TYPE_PHOTO_HORIZONTAL (5); a fresh instance gives 0.
     */
    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Stores the code without a range check. A value such as 3 is kept and later matches neither
     * constant.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getTopBgColor() {
        return topBgColor;
    }

    public void setTopBgColor(String topBgColor) {
        this.topBgColor = topBgColor;
    }

    /**
     * Returns the top image text. It is independent of topBgColor, so both may be set at once.
     */
    public String getTopBgImage() {
        return topBgImage;
    }

    public void setTopBgImage(String topBgImage) {
        this.topBgImage = topBgImage;
    }

    /**
     * This color is stored apart from topBgColor, so the top area can carry two different colors.
     */
    public String getTopBgImageColor() {
        return topBgImageColor;
    }

    public void setTopBgImageColor(String topBgImageColor) {
        this.topBgImageColor = topBgImageColor;
    }

    /**
     * Returns the scale type text. Only IMAGE_SCALE_TYPE_CENTER_CROP is listed, and its text
     * "center" is shared with two other constants.
     */
    public String getTopImageScaleType() {
        return topImageScaleType;
    }

    public void setTopImageScaleType(String topImageScaleType) {
        this.topImageScaleType = topImageScaleType;
    }

    /**
     * The content, menu, gallery, list and doc accessors below all follow the same pattern: return
     * or store one field with no cross-field effect.
     */
    public String getContentBgColor() {
        return contentBgColor;
    }

    public void setContentBgColor(String contentBgColor) {
        this.contentBgColor = contentBgColor;
    }

    public String getContentBgImage() {
        return contentBgImage;
    }

    public void setContentBgImage(String contentBgImage) {
        this.contentBgImage = contentBgImage;
    }

    public String getMenuTopBgColor() {
        return menuTopBgColor;
    }

    public void setMenuTopBgColor(String menuTopBgColor) {
        this.menuTopBgColor = menuTopBgColor;
    }

    public String getMenuTopBgImage() {
        return menuTopBgImage;
    }

    public void setMenuTopBgImage(String menuTopBgImage) {
        this.menuTopBgImage = menuTopBgImage;
    }

    public String getMenuItemsBgColor() {
        return menuItemsBgColor;
    }

    public void setMenuItemsBgColor(String menuItemsBgColor) {
        this.menuItemsBgColor = menuItemsBgColor;
    }

    public String getMenuItemsBgImage() {
        return menuItemsBgImage;
    }

    public void setMenuItemsBgImage(String menuItemsBgImage) {
        this.menuItemsBgImage = menuItemsBgImage;
    }

    public String getGalleryBgColor() {
        return galleryBgColor;
    }

    public void setGalleryBgColor(String galleryBgColor) {
        this.galleryBgColor = galleryBgColor;
    }

    public String getGalleryBgImage() {
        return galleryBgImage;
    }

    public void setGalleryBgImage(String galleryBgImage) {
        this.galleryBgImage = galleryBgImage;
    }

    public String getListBgColor() {
        return listBgColor;
    }

    public void setListBgColor(String listBgColor) {
        this.listBgColor = listBgColor;
    }

    public String getListBgImage() {
        return listBgImage;
    }

    public void setListBgImage(String listBgImage) {
        this.listBgImage = listBgImage;
    }

    /**
     * Returns the list separator value as stored text.
     */
    public String getListHr() {
        return listHr;
    }

    public void setListHr(String listHr) {
        this.listHr = listHr;
    }

    public String getDocBgColor() {
        return docBgColor;
    }

    public void setDocBgColor(String docBgColor) {
        this.docBgColor = docBgColor;
    }

    public String getDocBgImage() {
        return docBgImage;
    }

    public void setDocBgImage(String docBgImage) {
        this.docBgImage = docBgImage;
    }

    /**
     * Returns the reference block position as free text; no constant lists its values.
     */
    public String getReferencePosition() {
        return referencePosition;
    }

    public void setReferencePosition(String referencePosition) {
        this.referencePosition = referencePosition;
    }

    public String getReferenceTextColor() {
        return referenceTextColor;
    }

    public void setReferenceTextColor(String referenceTextColor) {
        this.referenceTextColor = referenceTextColor;
    }

    public String getReferenceTextFontSize() {
        return referenceTextFontSize;
    }

    public void setReferenceTextFontSize(String referenceTextFontSize) {
        this.referenceTextFontSize = referenceTextFontSize;
    }

    public String getReferenceTextFontFamily() {
        return referenceTextFontFamily;
    }

    public void setReferenceTextFontFamily(String referenceTextFontFamily) {
        this.referenceTextFontFamily = referenceTextFontFamily;
    }

    /**
     * Returns the reference upper-case flag as text, not a boolean.
     */
    public String getReferenceTextUppercase() {
        return referenceTextUppercase;
    }

    public void setReferenceTextUppercase(String referenceTextUppercase) {
        this.referenceTextUppercase = referenceTextUppercase;
    }

    /**
     * The top and bottom separator colors are set independently, so one can be empty while the
     * other is set.
     */
    public String getReferenceSeparatorTopColor() {
        return referenceSeparatorTopColor;
    }

    public void setReferenceSeparatorTopColor(String referenceSeparatorTopColor) {
        this.referenceSeparatorTopColor = referenceSeparatorTopColor;
    }

    public String getReferenceSeparatorBottomColor() {
        return referenceSeparatorBottomColor;
    }

    public void setReferenceSeparatorBottomColor(String referenceSeparatorBottomColor) {
        this.referenceSeparatorBottomColor = referenceSeparatorBottomColor;
    }

    public String getReferenceBgColor() {
        return referenceBgColor;
    }

    public void setReferenceBgColor(String referenceBgColor) {
        this.referenceBgColor = referenceBgColor;
    }

    /**
     * Returns the price block position as free text, like referencePosition.
     */
    public String getPricePosition() {
        return pricePosition;
    }

    public void setPricePosition(String pricePosition) {
        this.pricePosition = pricePosition;
    }

    /**
     * Returns the gravity text, meant to match a GRAVITY constant. "start", "center" and "end" are
     * also the ALIGNMENT values, so equals cannot tell the two sets apart.
     */
    public String getPriceLayoutGravity() {
        return priceLayoutGravity;
    }

    /**
     * Stores any text; an unlisted gravity is kept as given.
     */
    public void setPriceLayoutGravity(String priceLayoutGravity) {
        this.priceLayoutGravity = priceLayoutGravity;
    }

    public String getPriceTextColor() {
        return priceTextColor;
    }

    public void setPriceTextColor(String priceTextColor) {
        this.priceTextColor = priceTextColor;
    }

    public String getPriceTextFontSize() {
        return priceTextFontSize;
    }

    public void setPriceTextFontSize(String priceTextFontSize) {
        this.priceTextFontSize = priceTextFontSize;
    }

    public String getPriceTextFontFamily() {
        return priceTextFontFamily;
    }

    public void setPriceTextFontFamily(String priceTextFontFamily) {
        this.priceTextFontFamily = priceTextFontFamily;
    }

    /**
     * Returns the price upper-case flag as text.
     */
    public String getPriceTextUppercase() {
        return priceTextUppercase;
    }

    public void setPriceTextUppercase(String priceTextUppercase) {
        this.priceTextUppercase = priceTextUppercase;
    }

    public String getPriceSeparatorTopColor() {
        return priceSeparatorTopColor;
    }

    public void setPriceSeparatorTopColor(String priceSeparatorTopColor) {
        this.priceSeparatorTopColor = priceSeparatorTopColor;
    }

    public String getPriceSeparatorBottomColor() {
        return priceSeparatorBottomColor;
    }

    public void setPriceSeparatorBottomColor(String priceSeparatorBottomColor) {
        this.priceSeparatorBottomColor = priceSeparatorBottomColor;
    }

    /**
     * The title separator accessors touch only the title pair, not the reference or price
     * separators.
     */
    public String getTitleSeparatorTopColor() {
        return titleSeparatorTopColor;
    }

    public void setTitleSeparatorTopColor(String titleSeparatorTopColor) {
        this.titleSeparatorTopColor = titleSeparatorTopColor;
    }

    public String getTitleSeparatorBottomColor() {
        return titleSeparatorBottomColor;
    }

    public void setTitleSeparatorBottomColor(String titleSeparatorBottomColor) {
        this.titleSeparatorBottomColor = titleSeparatorBottomColor;
    }

    public String getLayoutStyleSeparatorMiddleColor() {
        return layoutStyleSeparatorMiddleColor;
    }

    public void setLayoutStyleSeparatorMiddleColor(String layoutStyleSeparatorMiddleColor) {
        this.layoutStyleSeparatorMiddleColor = layoutStyleSeparatorMiddleColor;
    }

    /**
     * Returns the separator size, 0 unless set.
     */
    public int getLayoutStyleSeparatorSize() {
        return layoutStyleSeparatorSize;
    }

    /**
     * Accepts any int, with no check against 0 or negative values.
     */
    public void setLayoutStyleSeparatorSize(int layoutStyleSeparatorSize) {
        this.layoutStyleSeparatorSize = layoutStyleSeparatorSize;
    }

    /**
     * This accessor sits apart from the other price accessors but reads and writes the same price
     * block's background.
     */
    public String getPriceBgColor() {
        return priceBgColor;
    }

    public void setPriceBgColor(String priceBgColor) {
        this.priceBgColor = priceBgColor;
    }

    /**
     * Returns the popup icon background color as stored.
     */
    public String getPopupIconBgColor() {
        return popupIconBgColor;
    }

    public void setPopupIconBgColor(String popupIconBgColor) {
        this.popupIconBgColor = popupIconBgColor;
    }

    /**
     * Returns the show flag as text. An empty default is returned as "", not false.
     */
    public String getIconShow() {
        return iconShow;
    }

    public void setIconShow(String iconShow) {
        this.iconShow = iconShow;
    }

    /**
     * The icon H1 accessors read and write only icon H1 fields, and nothing falls back to
     * defaultH1 values.
     */
    public String getIconH1Color() {
        return iconH1Color;
    }

    public void setIconH1Color(String iconH1Color) {
        this.iconH1Color = iconH1Color;
    }

    public String getIconH1Size() {
        return iconH1Size;
    }

    public void setIconH1Size(String iconH1Size) {
        this.iconH1Size = iconH1Size;
    }

    public String getIconH1Family() {
        return iconH1Family;
    }

    public void setIconH1Family(String iconH1Family) {
        this.iconH1Family = iconH1Family;
    }

    public String getIconH1Weight() {
        return iconH1Weight;
    }

    public void setIconH1Weight(String iconH1Weight) {
        this.iconH1Weight = iconH1Weight;
    }

    /**
     * Returns the icon H1 upper-case flag as text.
     */
    public String getIconH1Uppercase() {
        return iconH1Uppercase;
    }

    public void setIconH1Uppercase(String iconH1Uppercase) {
        this.iconH1Uppercase = iconH1Uppercase;
    }

    /**
     * The icon H2 accessors mirror icon H1 and are stored separately.
     */
    public String getIconH2Color() {
        return iconH2Color;
    }

    public void setIconH2Color(String iconH2Color) {
        this.iconH2Color = iconH2Color;
    }

    public String getIconH2Size() {
        return iconH2Size;
    }

    public void setIconH2Size(String iconH2Size) {
        this.iconH2Size = iconH2Size;
    }

    public String getIconH2Family() {
        return iconH2Family;
    }

    public void setIconH2Family(String iconH2Family) {
        this.iconH2Family = iconH2Family;
    }

    public String getIconH2Weight() {
        return iconH2Weight;
    }

    public void setIconH2Weight(String iconH2Weight) {
        this.iconH2Weight = iconH2Weight;
    }

    public String getIconH2Uppercase() {
        return iconH2Uppercase;
    }

    public void setIconH2Uppercase(String iconH2Uppercase) {
        this.iconH2Uppercase = iconH2Uppercase;
    }

    /**
     * The top tab accessors: a color, an alignment string, three boolean margins and three
     * separator colors.
     */
    public String getTabsTopBgColor() {
        return tabsTopBgColor;
    }

    public void setTabsTopBgColor(String tabsTopBgColor) {
        this.tabsTopBgColor = tabsTopBgColor;
    }

    /**
     * Returns alignment text meant to match an ALIGNMENT constant; it starts empty.
     */
    public String getTabsTopAlignment() {
        return tabsTopAlignment;
    }

    public void setTabsTopAlignment(String tabsTopAlignment) {
        this.tabsTopAlignment = tabsTopAlignment;
    }

    /**
     * Returns true on a fresh instance because the field starts true.
     */
    public boolean isTabsTopMargin() {
        return tabsTopMargin;
    }

    public void setTabsTopMargin(boolean tabsTopMargin) {
        this.tabsTopMargin = tabsTopMargin;
    }

    public boolean isTabsTopMarginTop() {
        return tabsTopMarginTop;
    }

    public void setTabsTopMarginTop(boolean tabsTopMarginTop) {
        this.tabsTopMarginTop = tabsTopMarginTop;
    }

    public boolean isTabsTopMarginRight() {
        return tabsTopMarginRight;
    }

    public void setTabsTopMarginRight(boolean tabsTopMarginRight) {
        this.tabsTopMarginRight = tabsTopMarginRight;
    }

    /**
     * The start, end and middle separator colors are independent; setting one leaves the other two
     * unchanged.
     */
    public String getTabsTopSeparatorStartColor() {
        return tabsTopSeparatorStartColor;
    }

    public void setTabsTopSeparatorStartColor(String tabsTopSeparatorStartColor) {
        this.tabsTopSeparatorStartColor = tabsTopSeparatorStartColor;
    }

    public String getTabsTopSeparatorEndColor() {
        return tabsTopSeparatorEndColor;
    }

    public void setTabsTopSeparatorEndColor(String tabsTopSeparatorEndColor) {
        this.tabsTopSeparatorEndColor = tabsTopSeparatorEndColor;
    }

    public String getTabsTopSeparatorMiddleColor() {
        return tabsTopSeparatorMiddleColor;
    }

    public void setTabsTopSeparatorMiddleColor(String tabsTopSeparatorMiddleColor) {
        this.tabsTopSeparatorMiddleColor = tabsTopSeparatorMiddleColor;
    }

    /**
     * The right tab accessors work like the top tab ones on their own fields.
     */
    public String getTabsRightBgColor() {
        return tabsRightBgColor;
    }

    public void setTabsRightBgColor(String tabsRightBgColor) {
        this.tabsRightBgColor = tabsRightBgColor;
    }

    public String getTabsRightAlignment() {
        return tabsRightAlignment;
    }

    public void setTabsRightAlignment(String tabsRightAlignment) {
        this.tabsRightAlignment = tabsRightAlignment;
    }

    public boolean isTabsRightMargin() {
        return tabsRightMargin;
    }

    public void setTabsRightMargin(boolean tabsRightMargin) {
        this.tabsRightMargin = tabsRightMargin;
    }

    public boolean isTabsRightMarginTop() {
        return tabsRightMarginTop;
    }

    public void setTabsRightMarginTop(boolean tabsRightMarginTop) {
        this.tabsRightMarginTop = tabsRightMarginTop;
    }

    /**
     * Returns false on a fresh instance, unlike the top tabs' right margin.
     */
    public boolean isTabsRightMarginRight() {
        return tabsRightMarginRight;
    }

    public void setTabsRightMarginRight(boolean tabsRightMarginRight) {
        this.tabsRightMarginRight = tabsRightMarginRight;
    }

    public String getTabsRightSeparatorStartColor() {
        return tabsRightSeparatorStartColor;
    }

    public void setTabsRightSeparatorStartColor(String tabsRightSeparatorStartColor) {
        this.tabsRightSeparatorStartColor = tabsRightSeparatorStartColor;
    }

    public String getTabsRightSeparatorEndColor() {
        return tabsRightSeparatorEndColor;
    }

    public void setTabsRightSeparatorEndColor(String tabsRightSeparatorEndColor) {
        this.tabsRightSeparatorEndColor = tabsRightSeparatorEndColor;
    }

    public String getTabsRightSeparatorMiddleColor() {
        return tabsRightSeparatorMiddleColor;
    }

    public void setTabsRightSeparatorMiddleColor(String tabsRightSeparatorMiddleColor) {
        this.tabsRightSeparatorMiddleColor = tabsRightSeparatorMiddleColor;
    }

    /**
     * The bottom right tab accessors: all three margin flags start true.
     */
    public String getTabsBottomRightBgColor() {
        return tabsBottomRightBgColor;
    }

    public void setTabsBottomRightBgColor(String tabsBottomRightBgColor) {
        this.tabsBottomRightBgColor = tabsBottomRightBgColor;
    }

    public String getTabsBottomRightAlignment() {
        return tabsBottomRightAlignment;
    }

    public void setTabsBottomRightAlignment(String tabsBottomRightAlignment) {
        this.tabsBottomRightAlignment = tabsBottomRightAlignment;
    }

    public boolean isTabsBottomRightMargin() {
        return tabsBottomRightMargin;
    }

    public void setTabsBottomRightMargin(boolean tabsBottomRightMargin) {
        this.tabsBottomRightMargin = tabsBottomRightMargin;
    }

    /**
     * Returns true until setTabsBottomRightMarginBottom(false) is called.
     */
    public boolean isTabsBottomRightMarginBottom() {
        return tabsBottomRightMarginBottom;
    }

    public void setTabsBottomRightMarginBottom(boolean tabsBottomRightMarginBottom) {
        this.tabsBottomRightMarginBottom = tabsBottomRightMarginBottom;
    }

    public boolean isTabsBottomRightMarginRight() {
        return tabsBottomRightMarginRight;
    }

    public void setTabsBottomRightMarginRight(boolean tabsBottomRightMarginRight) {
        this.tabsBottomRightMarginRight = tabsBottomRightMarginRight;
    }

    public String getTabsBottomRightSeparatorStartColor() {
        return tabsBottomRightSeparatorStartColor;
    }

    public void setTabsBottomRightSeparatorStartColor(String tabsBottomRightSeparatorStartColor) {
        this.tabsBottomRightSeparatorStartColor = tabsBottomRightSeparatorStartColor;
    }

    public String getTabsBottomRightSeparatorEndColor() {
        return tabsBottomRightSeparatorEndColor;
    }

    public void setTabsBottomRightSeparatorEndColor(String tabsBottomRightSeparatorEndColor) {
        this.tabsBottomRightSeparatorEndColor = tabsBottomRightSeparatorEndColor;
    }

    public String getTabsBottomRightSeparatorMiddleColor() {
        return tabsBottomRightSeparatorMiddleColor;
    }

    public void setTabsBottomRightSeparatorMiddleColor(String tabsBottomRightSeparatorMiddleColor) {
        this.tabsBottomRightSeparatorMiddleColor = tabsBottomRightSeparatorMiddleColor;
    }

    /**
     * The bottom left tab accessors work on their own fields, and nothing is shared with bottom
     * right.
     */
    public String getTabsBottomLeftBgColor() {
        return tabsBottomLeftBgColor;
    }

    public void setTabsBottomLeftBgColor(String tabsBottomLeftBgColor) {
        this.tabsBottomLeftBgColor = tabsBottomLeftBgColor;
    }

    public String getTabsBottomLeftAlignment() {
        return tabsBottomLeftAlignment;
    }

    public void setTabsBottomLeftAlignment(String tabsBottomLeftAlignment) {
        this.tabsBottomLeftAlignment = tabsBottomLeftAlignment;
    }

    public boolean isTabsBottomLeftMargin() {
        return tabsBottomLeftMargin;
    }

    public void setTabsBottomLeftMargin(boolean tabsBottomLeftMargin) {
        this.tabsBottomLeftMargin = tabsBottomLeftMargin;
    }

    public boolean isTabsBottomLeftMarginBottom() {
        return tabsBottomLeftMarginBottom;
    }

    public void setTabsBottomLeftMarginBottom(boolean tabsBottomLeftMarginBottom) {
        this.tabsBottomLeftMarginBottom = tabsBottomLeftMarginBottom;
    }

    /**
     * Returns false on a fresh instance; it reads true only after
     * setTabsBottomLeftMarginLeft(true).
     */
    public boolean isTabsBottomLeftMarginLeft() {
        return tabsBottomLeftMarginLeft;
    }

    public void setTabsBottomLeftMarginLeft(boolean tabsBottomLeftMarginLeft) {
        this.tabsBottomLeftMarginLeft = tabsBottomLeftMarginLeft;
    }

    /**
     * These separator colors belong to the bottom left tabs and are separate from the
     * layoutLeftStyle separator below.
     */
    public String getTabsBottomLeftSeparatorStartColor() {
        return tabsBottomLeftSeparatorStartColor;
    }

    public void setTabsBottomLeftSeparatorStartColor(String tabsBottomLeftSeparatorStartColor) {
        this.tabsBottomLeftSeparatorStartColor = tabsBottomLeftSeparatorStartColor;
    }

    public String getTabsBottomLeftSeparatorEndColor() {
        return tabsBottomLeftSeparatorEndColor;
    }

    public void setTabsBottomLeftSeparatorEndColor(String tabsBottomLeftSeparatorEndColor) {
        this.tabsBottomLeftSeparatorEndColor = tabsBottomLeftSeparatorEndColor;
    }

    public String getTabsBottomLeftSeparatorMiddleColor() {
        return tabsBottomLeftSeparatorMiddleColor;
    }

    public void setTabsBottomLeftSeparatorMiddleColor(String tabsBottomLeftSeparatorMiddleColor) {
        this.tabsBottomLeftSeparatorMiddleColor = tabsBottomLeftSeparatorMiddleColor;
    }

    /**
     * This left-layout bottom tab color is stored apart from tabsBottomLeftBgColor, so both can
     * hold different values.
     */
    public String getLayoutLeftStyleTabsBottomBgColor() {
        return layoutLeftStyleTabsBottomBgColor;
    }

    public void setLayoutLeftStyleTabsBottomBgColor(String layoutLeftStyleTabsBottomBgColor) {
        this.layoutLeftStyleTabsBottomBgColor = layoutLeftStyleTabsBottomBgColor;
    }

    public String getLayoutLeftStyleTabsBottomSeparatorStartColor() {
        return layoutLeftStyleTabsBottomSeparatorStartColor;
    }

    public void setLayoutLeftStyleTabsBottomSeparatorStartColor(String layoutLeftStyleTabsBottomSeparatorStartColor) {
        this.layoutLeftStyleTabsBottomSeparatorStartColor = layoutLeftStyleTabsBottomSeparatorStartColor;
    }

    /**
     * Returns the left-layout separator size, 0 unless set.
     */
    public int getLayoutLeftStyleTabsBottomSeparatorSize() {
        return layoutLeftStyleTabsBottomSeparatorSize;
    }

    /**
     * Stores any int with no range check.
     */
    public void setLayoutLeftStyleTabsBottomSeparatorSize(int layoutLeftStyleTabsBottomSeparatorSize) {
        this.layoutLeftStyleTabsBottomSeparatorSize = layoutLeftStyleTabsBottomSeparatorSize;
    }

    /**
     * The right-layout header separator accessors store end and middle colors independently.
     */
    public String getLayoutRightStyleHeaderSeparatorEndColor() {
        return layoutRightStyleHeaderSeparatorEndColor;
    }

    public void setLayoutRightStyleHeaderSeparatorEndColor(String layoutRightStyleHeaderSeparatorEndColor) {
        this.layoutRightStyleHeaderSeparatorEndColor = layoutRightStyleHeaderSeparatorEndColor;
    }

    public String getLayoutRightStyleHeaderSeparatorMiddleColor() {
        return layoutRightStyleHeaderSeparatorMiddleColor;
    }

    public void setLayoutRightStyleHeaderSeparatorMiddleColor(String layoutRightStyleHeaderSeparatorMiddleColor) {
        this.layoutRightStyleHeaderSeparatorMiddleColor = layoutRightStyleHeaderSeparatorMiddleColor;
    }

    /**
     * Returns the header separator size, 0 unless set.
     */
    public int getLayoutRightStyleHeaderSeparatorSize() {
        return layoutRightStyleHeaderSeparatorSize;
    }

    /**
     * Accepts any int. This setter only changes the header separator size, not the other two int
     * sizes.
     */
    public void setLayoutRightStyleHeaderSeparatorSize(int layoutRightStyleHeaderSeparatorSize) {
        this.layoutRightStyleHeaderSeparatorSize = layoutRightStyleHeaderSeparatorSize;
    }
}
