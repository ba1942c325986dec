/*
 * Holds a language read by Gson from language_id/language or from the alternate keys id/name, plus
 * its code, its file and a selected flag. Both constructors leave every string empty and selected
 * false. getName and setName map to the language field, so name-based list code shows the language
 * text.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Language of the catalog, a contact or a portfolio (language_id, language, code, file).
 * selected marks the active one in the settings list.
 */
public class Language extends BrasaRexObject {

    @SerializedName(value = "language_id", alternate = "id")
    private int id;
    @SerializedName(value = "language", alternate = "name")
    private String language;
    private String code;
    private String file;
    private boolean selected;

    /**
     * Delegates to Language(0), so Gson and empty placeholders get the same defaults. Contact uses
     * this for a contact without a language.
     */
    public Language() {
        this(0);
    }

    public Language(int id) {
        this.id = id;
        this.language = "";
        this.code = "";
        this.file = "";
        this.selected = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getName() {
        return language;
    }

    @Override
    public void setName(String name) {
        // Writes the same field as setLanguage.
        this.language = name;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
