/*
 * The constructor sets spinner style and indeterminate mode. onCreate runs once the dialog has
 * built its layout, finds the platform progress bar and tints it from the skin's profile color
 * string through AppUtils.getColor.
 */
package com.brasarex.library.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

/**
 * Indeterminate spinner dialog whose spinner takes the skin's profile color, when the skin has
 * one.
 */
public class ProgressDialogGeneralIndeterminate extends ProgressDialog {

    private final XMLSkin xmlSkin;

    public ProgressDialogGeneralIndeterminate(Context context, XMLSkin xmlSkin) {
        super(context);
        this.xmlSkin = xmlSkin;
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = findViewById(android.R.id.progress);
        // Three cases skip the tint and keep the theme's default spinner color: the layout has no
        // progress view, no skin was given, or the skin's color string is empty.
        if (progressBar != null && xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(AppUtils.getColor(xmlSkin.getModuleProfileColor())));
        }
    }
}
