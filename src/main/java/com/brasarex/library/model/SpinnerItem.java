/*
 * Holds a fixed label and a checked flag that the spinner flips through setChecked while the user
 * picks entries.
 */
package com.brasarex.library.model;

import java.io.Serializable;

/**
 * Checkable entry of a multi-selection spinner.
 */
public class SpinnerItem implements Serializable {

    private String name;
    private boolean checked;

    public SpinnerItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only the flag can change, while the name stays as constructed.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
