/*
 * Holds one form field's settings and current value: its component code, display mode, flags such
 * as required, hidden and read-only, and lists of options, priorities, value options and
 * decisions. The default constructor starts every string as empty and every list as empty (not
 * null), which the copy constructor and the value-option helpers rely on. The photo accessors
 * inherited from BrasaRexObject read and write the same value field as getValue and setValue.
 * setFieldIcon joins the model to the UI: it turns the file name into a decoded bitmap on an
 * ImageView, or hides the view.
 */
package com.brasarex.library.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class Field extends BrasaRexObject {

    /**
     * Display-mode strings, each of a form that can be stored in the display field through
     * setDisplay; none of them is referenced elsewhere in this class.
     */
    public static final String DISPLAY_BUTTONS = "buttons";
    public static final String DISPLAY_CHECKBOX = "checkbox";
    public static final String DISPLAY_GRID_1_COLUMNS = "grid1columns";
    public static final String DISPLAY_GRID_2_COLUMNS = "grid2columns";
    public static final String DISPLAY_GRID_3_COLUMNS = "grid3columns";
    public static final String DISPLAY_GRID_4_COLUMNS = "grid4columns";
    public static final String DISPLAY_GRID_5_COLUMNS = "grid5columns";
    public static final String DISPLAY_H1 = "h1";
    public static final String DISPLAY_H2 = "h2";
    public static final String DISPLAY_H3 = "h3";
    public static final String DISPLAY_SCROLL_HORIZONTAL = "scrollHorizontal";
    public static final String DISPLAY_SPINNER = "spinner";

    /**
     * Integer component codes, declared alphabetically rather than by number; not every number in
     * the range 1 to 19 has a constant here.
     */
    public static final int FIELD_COMPONENT_ACCUMULATED_TIME = 19;
    public static final int FIELD_COMPONENT_CHECKBOX = 4;
    public static final int FIELD_COMPONENT_DATE = 6;
    public static final int FIELD_COMPONENT_DECISION = 12;
    public static final int FIELD_COMPONENT_DRAW = 16;
    public static final int FIELD_COMPONENT_FILE = 7;
    public static final int FIELD_COMPONENT_GRAPHIC = 14;
    public static final int FIELD_COMPONENT_IMAGE = 13;
    public static final int FIELD_COMPONENT_INFORMATION = 1;
    public static final int FIELD_COMPONENT_QR = 15;
    public static final int FIELD_COMPONENT_SCORE = 17;
    public static final int FIELD_COMPONENT_SELECTOR = 3;
    /**
     * These two selector constants are strings, unlike the integer component codes around them, so
     * they cannot be compared with fieldComponentId.
     */
    public static final String FIELD_COMPONENT_SELECTOR_FAMILIES = "families";
    public static final String FIELD_COMPONENT_SELECTOR_ORDERS = "orders";
    public static final int FIELD_COMPONENT_SIGNATURE = 9;
    public static final int FIELD_COMPONENT_STOCK = 10;
    public static final int FIELD_COMPONENT_TEXT = 2;
    public static final int FIELD_COMPONENT_TEXT_AREA = 5;
    public static final int FIELD_COMPONENT_TIME = 18;

    @Override
    public String getDefaultPhoto() {
        // Uses the same "m_" prefix that setFieldIcon adds to the file name before resolving an
        // image path.
        return "m_nophoto.jpg";
    }

    @Override
    public String getPhoto() {
        // A field's photo is its value: this and getValue return the same field, so for an image
        // field the stored value is the photo's file name.
        return value;
    }

    @Override
    public void setPhoto(String value) {
        // Overwrites the same field as setValue, so setting a photo replaces any other value the
        // field held.
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    private long fieldId;
    private int fieldComponentId;
    private String file;
    private boolean required;
    private boolean hidden;
    private String display;
    private String name;
    private String defaultValue;
    private boolean numeric;
    private boolean readOnly;
    private List<FieldOption> options;
    private String objectRelated;
    private boolean multiple;
    private int fieldListId;
    private String fieldListName;
    private boolean defaultChecked;
    private String format;
    private List<String> priority;
    private String defaultDecision;
    private List<Decision> decisions;
    private Decision fieldDecision;
    private boolean onlyShow;
    private String menu;
    private String chartType;
    /**
     * Backs both getValue/setValue and getPhoto/setPhoto.
     */
    private String value;
    private List<String> valueOptions;
    /**
     * Not assigned by the default constructor, so a new Field starts with the Java default of
     * false.
     */
    private boolean withImages;
    private boolean iban;

    /**
     * Strings start as "" and lists as new empty lists so later calls such as file.isEmpty(), the
     * copy constructor's loops and addValueOption do not throw; fieldDecision is the only
     * reference left null.
     */
    public Field() {
        super();

        fieldId = 0;
        fieldComponentId = 0;
        required = false;
        hidden = false;
        file = "";
        name = "";
        defaultValue = "";
        numeric = false;
        readOnly = false;
        options = new ArrayList<>();
        objectRelated = "";
        multiple = false;
        fieldListId = 0;
        fieldListName = "";
        defaultChecked = false;
        format = "";
        priority = new ArrayList<>();
        onlyShow = false;
        menu = "";
        chartType = "";
        value = "";
        valueOptions = new ArrayList<>();
        display = "";
        defaultDecision = "";
        decisions = new ArrayList<>();
        fieldDecision = null;
        iban = false;
    }

    /**
     * Copies the lists into new ArrayLists, so adding to or removing from the copy's lists leaves
     * the source's lists unchanged. The elements themselves are shared, so a FieldOption changed
     * through the copy also changes in the source. The source and its options, priority,
     * valueOptions and decisions lists must not be null.
     */
    public Field(Field field) {

        // Primitive fields and String references are copied directly; Strings are immutable, so
        // sharing them between the source and the copy is harmless.
        this.fieldId = field.fieldId;
        this.fieldComponentId = field.fieldComponentId;
        this.required = field.required;
        this.hidden = field.hidden;
        this.name = field.name;
        this.file = field.file;
        this.defaultValue = field.defaultValue;
        this.numeric = field.numeric;
        this.readOnly = field.readOnly;
        this.options = new ArrayList<>();
        for (FieldOption option : field.getOptions()) {
            this.options.add(option);
        }
        this.objectRelated = field.objectRelated;
        this.multiple = field.multiple;
        this.fieldListId = field.fieldListId;
        this.fieldListName = field.fieldListName;
        this.defaultChecked = field.defaultChecked;
        this.format = field.format;
        this.onlyShow = field.onlyShow;
        this.menu = field.menu;
        this.chartType = field.chartType;
        this.priority = new ArrayList<>();
        for (String priorityField : field.getPriority()) {
            this.priority.add(priorityField);
        }
        this.value = field.value;
        this.valueOptions = new ArrayList<>();
        for (String valueOption : field.getValueOptions()) {
            this.valueOptions.add(valueOption);
        }
        this.display = field.display;
        this.defaultDecision = field.defaultDecision;
        // Builds the same kind of independent list as the loops above, in a single step.
        this.decisions = new ArrayList<>(field.getDecisions());
        this.withImages = field.withImages;
        this.iban = field.iban;
    }

    /**
     * Shows the field's icon in ivFieldIcon when the file decodes to a bitmap, and otherwise sets
     * the view to GONE so no empty space is left. For example, file "pump.png" is resolved through
     * activity.getImagePath("m_pump.png"). The file field must not be null, because isEmpty is
     * called on it.
     */
    public void setFieldIcon(ImageView ivFieldIcon, MyActivity activity) {
        Bitmap iconBitmap;

        if (!file.isEmpty()) {
            // The "m_" prefix is always added, so file holds the bare name and must not already
            // carry the prefix.
            String image = activity.getImagePath("m_" + file);
            // Decodes at the icon size taken from the dimension resources, so the bitmap is sized
            // for the icon slot and not for the full image.
            iconBitmap = BitmapHelper.decodeFile(activity, image, activity.getResources().getDimensionPixelSize(R.dimen.task_component_icon_width), activity.getResources().getDimensionPixelSize(R.dimen.task_component_icon_height), 0);
            // A file that is missing or cannot be decoded yields null here, and that case hides
            // the view just as an empty file name does.
            if (iconBitmap != null) {
                ivFieldIcon.setVisibility(View.VISIBLE);
                ivFieldIcon.setImageBitmap(iconBitmap);
            }
            else {
                ivFieldIcon.setVisibility(View.GONE);
            }
        }
        else {
            ivFieldIcon.setVisibility(View.GONE);
        }
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldComponentId() {
        return fieldComponentId;
    }

    public void setFieldComponentId(int fieldComponentId) {
        this.fieldComponentId = fieldComponentId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this field's
     * options.
     */
    public List<FieldOption> getOptions() {
        return options;
    }

    /**
     * Stores the caller's list reference as is; passing null makes the copy constructor throw when
     * it iterates this list.
     */
    public void setOptions(List<FieldOption> options) {
        this.options = options;
    }

    public String getObjectRelated() {
        return objectRelated;
    }

    public void setObjectRelated(String objectRelated) {
        this.objectRelated = objectRelated;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public int getFieldListId() {
        return fieldListId;
    }

    public void setFieldListId(int fieldListId) {
        this.fieldListId = fieldListId;
    }

    public String getFieldListName() {
        return fieldListName;
    }

    public void setFieldListName(String fieldListName) {
        this.fieldListName = fieldListName;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Returns the live list, which the copy constructor iterates, so it must not be null at that
     * point.
     */
    public List<String> getPriority() {
        return priority;
    }

    public void setPriority(List<String> priority) {
        this.priority = priority;
    }

    public boolean isOnlyShow() {
        return onlyShow;
    }

    public void setOnlyShow(boolean onlyShow) {
        this.onlyShow = onlyShow;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the live list that addValueOption and deleteValueOption change.
     */
    public List<String> getValueOptions() {
        return valueOptions;
    }

    public void setValueOptions(List<String> valueOptions) {
        this.valueOptions = valueOptions;
    }

    /**
     * Duplicates are allowed: adding the same string twice stores it twice. This throws if
     * setValueOptions was given null.
     */
    public void addValueOption(String valueOption) {
        this.valueOptions.add(valueOption);
    }

    public void deleteValueOption(String value) {
        // List.remove(Object) removes only the first equal entry and does nothing when there is no
        // match. For example, on ["a","b","a"], deleting "a" leaves ["b","a"].
        this.valueOptions.remove(value);
    }

    public boolean isWithImages() {
        return withImages;
    }

    public void setWithImages(boolean withImages) {
        this.withImages = withImages;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDefaultDecision() {
        return defaultDecision;
    }

    public void setDefaultDecision(String defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    public List<Decision> getDecisions() {
        return decisions;
    }

    public void setDecisions(List<Decision> decisions) {
        this.decisions = decisions;
    }

    public Decision getFieldDecision() {
        return fieldDecision;
    }

    public void setFieldDecision(Decision fieldDecision) {
        this.fieldDecision = fieldDecision;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isIban() {
        return iban;
    }

    public void setIban(boolean iban) {
        this.iban = iban;
    }
}
