/*
 * Holds per-field display and validation settings whose snake_case JSON keys are mapped to Java
 * fields through Gson's SerializedName, and applies them to an Android view. setFieldConfiguration
 * is the entry point: it uses isFieldHidden with a screen-type key to choose visibility. It then
 * walks the view's direct children by their string tags to set the label, mark required values and
 * add a coloured asterisk through setRequiredVisualization, and disable the children when the
 * field is read-only. getImageFormat is a separate static helper that maps a format string to an
 * ImageView scale type.
 */
package com.brasarex.library.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldConfiguration implements Serializable {

    /**
     * Format values; getImageFormat maps only center, fill, fit and fitStart, and number, none,
     * email and others are not used in this class.
     */
    public static final String FORMAT_NUMBER = "number";
    public static final String FORMAT_NONE = "none";
    public static final String FORMAT_EMAIL = "email";
    public static final String FORMAT_OTHERS = "others";
    public static final String FORMAT_CENTER = "center";
    public static final String FORMAT_FILL = "fill";
    public static final String FORMAT_FIT = "fit";
    public static final String FORMAT_FIT_START = "fitStart";

    /**
     * Screen-type keys accepted by isFieldHidden, each selecting one of the isHidden flags below.
     */
    public static final String HIDDEN_NEW = "hiddenNew";
    public static final String HIDDEN_VIEW = "hiddenView";
    public static final String HIDDEN_EDIT = "hiddenEdit";
    public static final String HIDDEN_FILTER = "hiddenFilter";
    public static final String HIDDEN_LIST = "hiddenList";

    private String code;
    private String module;
    private String label;

    private String format;
    /**
     * Gson fills each annotated field from the JSON key named here instead of the Java field name,
     * for example is_required into isRequired.
     */
    @SerializedName("is_required")
    private boolean isRequired;
    @SerializedName("is_hidden_new")
    private boolean isHiddenNew;
    @SerializedName("is_hidden_view")
    private boolean isHiddenView;
    @SerializedName("is_hidden_edit")
    private boolean isHiddenEdit;
    @SerializedName("is_hidden_filter")
    private boolean isHiddenFilter;
    @SerializedName("is_hidden_list")
    private boolean isHiddenList;
    @SerializedName("is_readonly")
    private boolean isReadOnly;
    @SerializedName("max_size")
    private int maxSize;
    @SerializedName("show_currency")
    private boolean showCurrency;
    @SerializedName("num_decimals")
    private int numDecimals;
    @SerializedName("min_value")
    private double minValue;
    @SerializedName("max_value")
    private double maxValue;
    @SerializedName("default_value")
    private String defaultValue;
    @SerializedName("client_type")
    private int clientTypeType;

    /**
     * Delegates with an empty code and required set to false, so every other setting gets the
     * defaults listed in the two-argument constructor.
     */
    public FieldConfiguration() {
        this("", false);
    }

    public FieldConfiguration(String code, boolean isRequired) {

        this.code = code;
        module = "";
        label = "";
        format = "";
        this.isRequired = isRequired;
        isHiddenNew = false;
        isHiddenView = false;
        isHiddenEdit = false;
        isHiddenFilter = false;
        isHiddenList = false;
        isReadOnly = false;
        maxSize = 0;
        showCurrency = false;
        numDecimals = 0;
        minValue = 0;
        maxValue = 0;
        defaultValue = "";
        clientTypeType = 0;
    }

    /**
     * Returns the hidden flag for one screen type. For any type not listed here, such as
     * "hiddenDetail", it returns hiddenDefaultValue unchanged.
     */
    public boolean isFieldHidden(String type, boolean hiddenDefaultValue) {

        // A switch on a String throws NullPointerException when type is null, so callers must pass
        // a non-null key.
        switch (type) {
            case HIDDEN_NEW:
                return isHiddenNew();
            case HIDDEN_VIEW:
                return isHiddenView();
            case HIDDEN_EDIT:
                return isHiddenEdit();
            case HIDDEN_FILTER:
                return isHiddenFilter();
            case HIDDEN_LIST:
                return isHiddenList();
        }

        return hiddenDefaultValue;
    }

    /**
     * Applies this configuration to a field's view for one screen type. The view is hidden when
     * the flag for that type is set, and also when the type is unknown, because true is passed as
     * the default. For example, "hiddenView" with isHiddenView false makes the view VISIBLE. Only
     * direct children are examined, and they are matched by string tags compared
     * case-insensitively with the label, value and value_required resource strings.
     */
    public void setFieldConfiguration(XMLSkin xmlSkin, MyActivity activity, View view, String type) {
        // Set visibility
        if (isFieldHidden(type, true))
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);

        // Label and required handling run only for a visible field, while the read-only step below
        // runs whether or not the field is hidden.
        if (!isFieldHidden(type, true)) {
            // Label
            if (!getLabel().isEmpty()) {
                // Only the immediate children are scanned, so a tagged view nested one level
                // deeper is not reached. A child whose tag matches the label resource must be a
                // TextView, or the cast throws.
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View v = ((ViewGroup) view).getChildAt(i);
                        if (v.getTag() instanceof String) {
                            // Label
                            if (((String) v.getTag()).equalsIgnoreCase(activity.getString(R.string.label))) {
                                ((TextView) v).setText(getLabel());
                            }
                        }
                    }
                }
            }

            // Required
            if (isRequired()) {
                // The label text is set before this step, so the asterisk is appended after the
                // new label and not after the text the layout had before.
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View v = ((ViewGroup) view).getChildAt(i);
                        if (v.getTag() instanceof String) {
                            // Value
                            if (((String) v.getTag()).equalsIgnoreCase(activity.getString(R.string.value))) {
                                // Retagging the value child marks it as required; the else branch
                                // below changes it back, so applying this configuration to a
                                // reused view switches the tag both ways.
                                v.setTag(activity.getString(R.string.value_required));
                            }
                            // Label
                            if (((String) v.getTag()).equalsIgnoreCase(activity.getString(R.string.label))) {
                                // The asterisk is appended to whatever text the label view holds
                                // at this moment.
                                setRequiredVisualization(xmlSkin, activity, (TextView) v);
                            }
                        }
                    }
                }
            } else {
                // Restores the plain value tag, so a view first configured as required and then as
                // not required loses its required tag. A label asterisk that was already added is
                // not removed here.
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View v = ((ViewGroup) view).getChildAt(i);
                        if (v.getTag() instanceof String) {
                            // Value
                            if (((String) v.getTag()).equalsIgnoreCase(activity.getString(R.string.value_required))) {
                                v.setTag(activity.getString(R.string.value));
                            }
                        }
                    }
                }
            }
        }

        // ReadOnly
        if (isReadOnly()) {
            // Disables every direct child. Nothing in this method enables them again when
            // isReadOnly is false.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    v.setEnabled(false);
                }
            }
        }
    }

    /**
     * Rewrites the label as its current plain text followed by a space and a one-character "*"
     * span in the skin's module profile colour, or in red when the skin gives no colour.
     */
    private void setRequiredVisualization(XMLSkin xmlSkin, MyActivity activity, TextView tv) {
        Spannable word;
        String text;
        int color;

        // toString drops any spans already on the text, so only the new asterisk keeps a colour.
        text = tv.getText().toString();
        word = new SpannableString("*");
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // The skin colour string is converted by the activity's rgbaToColor; an empty string
            // falls through to Color.RED.
            color = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        else {
            color = Color.RED;
        }
        // The span covers the whole one-character string (0 to 1), and EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from taking on the colour.
        word.setSpan(new ForegroundColorSpan(color), 0, word.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        tv.append(" ");
        tv.append(word);
    }

    /**
     * Maps a format string to an ImageView.ScaleType: "center" gives CENTER, "fill" gives
     * CENTER_CROP, "fit" gives FIT_CENTER and "fitStart" gives FIT_START. Matching is
     * case-sensitive, so "FIT" goes to the default, and a null format throws NullPointerException
     * in the switch.
     */
    public static ScaleType getImageFormat(String format) {
        ScaleType scaleType;

        switch (format) {
            case FieldConfiguration.FORMAT_CENTER:
                scaleType = ScaleType.CENTER;
                break;
            case FieldConfiguration.FORMAT_FILL:
                scaleType = ScaleType.CENTER_CROP;
                break;
            case FieldConfiguration.FORMAT_FIT:
                scaleType = ScaleType.FIT_CENTER;
                break;
            case FieldConfiguration.FORMAT_FIT_START:
                scaleType = ScaleType.FIT_START;
                break;
            default:
                // Any unlisted format, including "" and the number, none, email and others values,
                // gets CENTER_CROP, the same result as "fill".
                scaleType = ScaleType.CENTER_CROP;
                break;
        }

        return scaleType;
    }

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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isHiddenNew() {
        return isHiddenNew;
    }

    public void setHiddenNew(boolean hiddenNew) {
        isHiddenNew = hiddenNew;
    }

    public boolean isHiddenView() {
        return isHiddenView;
    }

    public void setHiddenView(boolean hiddenView) {
        isHiddenView = hiddenView;
    }

    public boolean isHiddenEdit() {
        return isHiddenEdit;
    }

    public void setHiddenEdit(boolean hiddenEdit) {
        isHiddenEdit = hiddenEdit;
    }

    public boolean isHiddenFilter() {
        return isHiddenFilter;
    }

    public void setHiddenFilter(boolean hiddenFilter) {
        isHiddenFilter = hiddenFilter;
    }

    public boolean isHiddenList() {
        return isHiddenList;
    }

    public void setHiddenList(boolean hiddenList) {
        isHiddenList = hiddenList;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isShowCurrency() {
        return showCurrency;
    }

    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }

    public int getNumDecimals() {
        return numDecimals;
    }

    public void setNumDecimals(int numDecimals) {
        this.numDecimals = numDecimals;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * There is no setter, so this value changes from 0 only through deserialization such as
     * Gson's, which writes the field from the client_type key.
     */
    public int getClientTypeType() {
        return clientTypeType;
    }
}
