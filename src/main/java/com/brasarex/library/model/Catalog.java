package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog (or demo) the user can open: id, name, local and remote image, version, language,
 * whether it is up to date and whether it is the one in use.
 */
public class Catalog extends BrasaRexObject {

    @SerializedName(value = "catalog_id", alternate = "id")
    private int id = 0;
    private String name = "";
    @SerializedName("image_local")
    private String imageLocal = "";
    @SerializedName("image_remote")
    private String imageRemote = "";
    private int version = 0;
    private Language language = new Language();
    @SerializedName("is_updated")
    private boolean updated = true;
    private boolean selected = false;

    /**
     * Parses the array of catalogs the core sends to selectCatalog, checkDemos and
     * changeCatalogResult. Empty input gives an empty list.
     */
    public static List<Catalog> parseCatalogs(String json) {
        List<Catalog> catalogs = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_LIST_TYPE_ARRAY), new TypeToken<List<Catalog>>() {
                }.getType());
        return catalogs == null ? new ArrayList<>() : catalogs;
    }

    /**
     * A catalog is sent through the outbox, so it needs the DOCS module, and the catalog settings
     * must not forbid sharing catalogs.
     */
    public boolean showSend(MyActivity activity) {
        return activity.hasModule("DOCS") && !activity.getSharedPreferences("catalog_settings", Context.MODE_PRIVATE)
                .getBoolean("not_share_catalogs", false);
    }

    @Override
    public boolean canBeShared(MyActivity activity) {
        return showSend(activity);
    }

    /**
     * Adds this catalog to the active outbox.
     */
    @Override
    public void send(MyActivity activity) {
        List<OutboxItem> outboxItems = new ArrayList<>();
        outboxItems.add(new OutboxItem(id, OutboxItem.TYPE_ID_OUTBOX_ITEM_CATALOG));
        activity.addToOutbox(outboxItems);
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public String getImageRemote() {
        return imageRemote;
    }

    public int getVersion() {
        return version;
    }

    public Language getLanguage() {
        return language == null ? new Language() : language;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
