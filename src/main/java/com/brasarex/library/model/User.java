package com.brasarex.library.model;

import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * A user of the catalog (user_id, name), with the language it works in (language) and the
 * catalog's default language (default_language). Also an entry of the users filter, where
 * selected marks the chosen one.
 */
public class User extends BrasaRexObject {

    @SerializedName("user_id")
    private long userId;
    private String name;
    @SerializedName("language")
    private Language selectedLanguage;
    @SerializedName("default_language")
    private Language defaultLanguage;
    private boolean selected;

    public User() {
        this.userId = 0;
        this.name = "";
        this.selectedLanguage = new Language();
        this.defaultLanguage = new Language();
        this.selected = false;
    }

    /**
     * Parses the user the core returns for ConfigModule.loads.getUser (stored as sessionUser).
     * Empty or missing input gives a new User.
     */
    public static User parseUser(String json) {
        User user = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create()
                .fromJson(GsonParser.validateJsonString(json == null ? "" : json, GsonParser.JSON_OBJECT_TYPE), User.class);
        return user == null ? new User() : user;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never null: a missing language gives an empty one.
     */
    public Language getSelectedLanguage() {
        return selectedLanguage == null ? new Language() : selectedLanguage;
    }

    /**
     * Never null: a missing language gives an empty one.
     */
    public Language getDefaultLanguage() {
        return defaultLanguage == null ? new Language() : defaultLanguage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getCpObjectId() {
        return userId;
    }
}
