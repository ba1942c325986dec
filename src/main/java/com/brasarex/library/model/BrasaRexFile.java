package com.brasarex.library.model;

/**
 * File of a product or section XML (background, tab image or menu icon): its id, type and src.
 */
public class BrasaRexFile extends BrasaRexObject {

    private String stringId = "";
    private String type = "";
    private String src = "";

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
