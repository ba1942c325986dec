/*
 * Models one outbox entry as read by Gson, with SerializedName mapping the JSON keys onto fields.
 * The numeric typeId drives everything that depends on type. The constructor derives the type
 * string from it through getType, and the icon, label and photo prefix methods switch on it.
 * getTypeId(String) and getType(int) translate between the id constants and the string constants
 * in both directions, each with its own fallback for unknown values.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.google.gson.annotations.SerializedName;

public class OutboxItem extends BrasaRexObject {

    /**
     * docline_id fills id and element_id fills elementId; they are separate values with separate
     * setters.
     */
    @SerializedName("docline_id")
    private long id;

    @SerializedName("element_id")
    private long elementId;

    @SerializedName("photo")
    private String photo;

    /**
     * Fields without SerializedName (name, type, description, fileId) are matched by Gson under
     * their own field names.
     */
    private String name;

    @SerializedName("tipo")
    private int typeId;

    private String type;

    private String description;

    private long fileId;

    /**
     * The JSON key "file" fills fileName, while fileId is read from a key named fileId.
     */
    @SerializedName("file")
    private String fileName;

    @SerializedName("num_clicks")
    private int numClicks;


    private Drawable noPhoto;

    /**
     * The product primary and product reference ids differ, but both share the product icon and
     * label below.
     */
    public static final int TYPE_ID_OUTBOX_ITEM_FILE = 1;
    public static final int TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY = 2;
    public static final int TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE = 7;
    public static final int TYPE_ID_OUTBOX_ITEM_FAVORITE = 3;
    public static final int TYPE_ID_OUTBOX_ITEM_CATALOG = 4;
    public static final int TYPE_ID_OUTBOX_ITEM_FAMILY = 5;
    public static final int TYPE_ID_OUTBOX_ITEM_PORTFOLIO = 6;
    public static final int TYPE_ID_OUTBOX_ITEM_VIDEO = 1234567;
    public static final int TYPE_ID_OUTBOX_ITEM_IMAGE = 1234;
    public static final int TYPE_ID_OUTBOX_ITEM_MICROSITE = 12345;


    public final static String TYPE_OUTBOX_ITEM_FILE = "file";
    public final static String TYPE_OUTBOX_ITEM_PRODUCT_PRIMARY = "product_primary";
    public final static String TYPE_OUTBOX_ITEM_PRODUCT_REFERENCE = "product";
    public final static String TYPE_OUTBOX_ITEM_FAVORITE = "favorite";
    public final static String TYPE_OUTBOX_ITEM_CATALOG = "catalog";
    public final static String TYPE_OUTBOX_ITEM_FAMILY = "family";
    public final static String TYPE_OUTBOX_ITEM_PORTFOLIO = "portfolio";
    public final static String TYPE_OUTBOX_ITEM_MICROSITE = "microsite";
    public final static String TYPE_OUTBOX_ITEM_VIDEO = "video";
    public final static String TYPE_OUTBOX_ITEM_IMAGE = "image";


    /**
     * Gson uses this no-argument constructor, so keys missing from the JSON keep these defaults:
     * empty strings, zeros, and the type "" that getType(0) returns.
     */
    public OutboxItem() {
        this(0,0);
    }

    public OutboxItem(long elementId) {
        this(elementId, 0);
    }

    /**
     * type is derived only here; setTypeId and setType each change just their own field, so after
     * setTypeId the type string can differ from the id.
     */
    public OutboxItem(long elementId, int typeId) {
        this.id = 0;
        this.elementId = elementId;
        this.photo = "";
        this.name = "";
        this.typeId = typeId;
        this.type = getType(typeId);
        this.description = "";
        this.fileId = 0;
        this.fileName = "";
        this.numClicks = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long id) {
        this.elementId = id;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setFileId(long id) {
        this.fileId = id;
    }

    @Override
    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getNumClicks() {
        return numClicks;
    }

    public void setNumClicks(int numClicks) {
        this.numClicks = numClicks;
    }

    /**
     * Any id outside the constants, including 0 from the default constructors, gets the catalog
     * icon.
     */
    public Drawable getOrderTypeIcon(Context context) {
        switch (this.typeId) {
            case TYPE_ID_OUTBOX_ITEM_FILE:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_file);
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY:
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_product);
            case TYPE_ID_OUTBOX_ITEM_FAVORITE:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_favorite);
            case TYPE_ID_OUTBOX_ITEM_CATALOG:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_catalog);
            case TYPE_ID_OUTBOX_ITEM_FAMILY:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_family);
            case TYPE_ID_OUTBOX_ITEM_PORTFOLIO:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_portfolio);
            case TYPE_ID_OUTBOX_ITEM_IMAGE:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_image);
            case TYPE_ID_OUTBOX_ITEM_MICROSITE:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_microsite);
            case TYPE_ID_OUTBOX_ITEM_VIDEO:
                return context.getResources().getDrawable(R.drawable.ic_outbox_item_video);
        }
        return context.getResources().getDrawable(R.drawable.ic_outbox_item_catalog);
    }

    public Drawable getDefaultPhoto(Context context) {
        // Every type uses the same default image
        return context.getResources().getDrawable(R.drawable.pdf);
    }

    /**
     * Returns the localized label for the type, or "-" for unknown ids instead of a catalog
     * fallback.
     */
    public String getFamily(Context context) {
        switch (this.typeId) {
            case TYPE_ID_OUTBOX_ITEM_FILE:
                return context.getResources().getString(R.string.file);
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY:
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE:
                return context.getResources().getString(R.string.product);
            case TYPE_ID_OUTBOX_ITEM_FAVORITE:
                return context.getResources().getString(R.string.favorite);
            case TYPE_ID_OUTBOX_ITEM_CATALOG:
                return context.getResources().getString(R.string.catalog);
            case TYPE_ID_OUTBOX_ITEM_FAMILY:
                return context.getResources().getString(R.string.family);
            case TYPE_ID_OUTBOX_ITEM_PORTFOLIO:
                return context.getResources().getString(R.string.portfolio);
            case TYPE_ID_OUTBOX_ITEM_IMAGE:
                return context.getResources().getString(R.string.image);
            case TYPE_ID_OUTBOX_ITEM_MICROSITE:
                return context.getResources().getString(R.string.microsite);
            case TYPE_ID_OUTBOX_ITEM_VIDEO:
                return context.getResources().getString(R.string.video);
        }
        return "-";
    }

    /**
     * The reverse of getType. An unknown string maps to the catalog id 4, and that includes the ""
     * that getType returns for unknown ids, so getTypeId(getType(0)) gives 4. A null type throws,
     * since a switch on a String calls hashCode on it.
     */
    public int getTypeId(String type) {
        switch (type) {
            case TYPE_OUTBOX_ITEM_FILE:
                return TYPE_ID_OUTBOX_ITEM_FILE;
            case TYPE_OUTBOX_ITEM_PRODUCT_PRIMARY:
                return TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY;
            case TYPE_OUTBOX_ITEM_PRODUCT_REFERENCE:
                return TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE;
            case TYPE_OUTBOX_ITEM_FAVORITE:
                return TYPE_ID_OUTBOX_ITEM_FAVORITE;
            case TYPE_OUTBOX_ITEM_CATALOG:
                return TYPE_ID_OUTBOX_ITEM_CATALOG;
            case TYPE_OUTBOX_ITEM_FAMILY:
                return TYPE_ID_OUTBOX_ITEM_FAMILY;
            case TYPE_OUTBOX_ITEM_PORTFOLIO:
                return TYPE_ID_OUTBOX_ITEM_PORTFOLIO;
            case TYPE_OUTBOX_ITEM_IMAGE:
                return TYPE_ID_OUTBOX_ITEM_IMAGE;
            case TYPE_OUTBOX_ITEM_MICROSITE:
                return TYPE_ID_OUTBOX_ITEM_MICROSITE;
            case TYPE_OUTBOX_ITEM_VIDEO:
                return TYPE_ID_OUTBOX_ITEM_VIDEO;
        }
        return TYPE_ID_OUTBOX_ITEM_CATALOG;
    }

    /**
     * Only family items get an empty prefix; every other id, unknown ones included, gets "m_".
     */
    public String getPhotoPrefix() {
        switch (this.typeId) {
            case TYPE_ID_OUTBOX_ITEM_FAMILY:
                return "";
            default:
                return "m_";
        }
    }

    /**
     * Unknown ids, 0 included, give an empty string rather than a fallback type.
     */
    public String getType(int typeId) {
        switch (typeId) {
            case TYPE_ID_OUTBOX_ITEM_FILE:
                return TYPE_OUTBOX_ITEM_FILE;
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY:
                return TYPE_OUTBOX_ITEM_PRODUCT_PRIMARY;
            case TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE:
                return TYPE_OUTBOX_ITEM_PRODUCT_REFERENCE;
            case TYPE_ID_OUTBOX_ITEM_FAVORITE:
                return TYPE_OUTBOX_ITEM_FAVORITE;
            case TYPE_ID_OUTBOX_ITEM_CATALOG:
                return TYPE_OUTBOX_ITEM_CATALOG;
            case TYPE_ID_OUTBOX_ITEM_FAMILY:
                return TYPE_OUTBOX_ITEM_FAMILY;
            case TYPE_ID_OUTBOX_ITEM_PORTFOLIO:
                return TYPE_OUTBOX_ITEM_PORTFOLIO;
            case TYPE_ID_OUTBOX_ITEM_IMAGE:
                return TYPE_OUTBOX_ITEM_IMAGE;
            case TYPE_ID_OUTBOX_ITEM_MICROSITE:
                return TYPE_OUTBOX_ITEM_MICROSITE;
            case TYPE_ID_OUTBOX_ITEM_VIDEO:
                return TYPE_OUTBOX_ITEM_VIDEO;
        }
        return "";
    }
}
