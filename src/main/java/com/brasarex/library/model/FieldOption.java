package com.brasarex.library.model;

import java.io.Serializable;

/**
 * Option of a task form field: its value and, for fields with images, the image file.
 */
public class FieldOption implements Serializable {

    private String value = "";
    private String file = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFile() {
        return file;
    }
}
