package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Settings of one section of a module (code, module, label, is_hidden). iconId is set by the
 * screen that shows it, never read from JSON.
 */
public class SectionConfiguration implements Serializable {

    private String code = "";
    private String module = "";
    private String label = "";
    @SerializedName("is_hidden")
    private boolean hidden = false;

    private int iconId = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
