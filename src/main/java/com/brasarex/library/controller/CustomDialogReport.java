/*
 * Shows a themed crash-report dialog for ACRA in which the user can add a comment and then send or
 * discard the pending reports. init applies the configured theme and calls buildDialog, which
 * inflates the layout, wires the buttons and the "do not ask" toggle, and runs setXmlSkinStyle
 * before showing the dialog. setXmlSkinStyle loads the current catalog's skin XML and takes
 * colours and fonts from its profile colour and font family, using app resources when those are
 * empty. Parsing stores catalog and code in fields that canviarFont later uses to build font file
 * paths, so parsing must come first.
 */
package com.brasarex.library.controller;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.parsersXML.ParserXMLSkinSax;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.TypeFaceProvider;
import com.brasarex.library.view.drawable.FilterableStateListDrawable;

import java.io.File;
import java.util.Locale;

import org.acra.config.ConfigUtils;
import org.acra.config.DialogConfiguration;
import org.acra.dialog.BaseCrashReportDialog;
import org.acra.prefs.SharedPreferencesFactory;

/**
 * The OK, cancel-button, back-cancel and error paths each either send or cancel the pending
 * reports and then finish the activity.
 */
public class CustomDialogReport extends BaseCrashReportDialog {

    private static final String LOG_TAG = "CustomDialogReport";

    /**
     * Kept as a field so the error path in init can dismiss it when buildDialog fails after
     * creating it; it stays null when the failure comes earlier.
     */
    private Dialog dialog;

    /**
     * Set by setXmlSkinStyle and read by setProfileFontFamily and setProfileColor, so those two
     * can only run after styling has begun.
     */
    private XMLSkin xmlSkin;
    /**
     * Filled by parseXmlSkin from the "sessio" preferences, holding empty strings when the keys
     * are absent, and reused by canviarFont for font paths.
     */
    private String catalog;
    private String code;

    @Override
    protected void init(Bundle savedInstanceState) {
        try {
            // A resTheme of 0 means no dialog theme is configured, so the activity keeps its own
            // theme.
            int resourceTheme = ConfigUtils.getPluginConfiguration(getConfig(), DialogConfiguration.class).resTheme();

            if (resourceTheme != 0) {
                setTheme(resourceTheme);
            }

            buildDialog();
        } catch (Exception e) {
            LogCp.e(LOG_TAG, e.getMessage(), e);
            cancelReports();
            if (dialog != null) {
                dialog.dismiss();
            }
            finish();
        }
    }

    private void buildDialog() {
        // Built from the same ACRA config, so the flags written by the buttons land in the
        // preferences ACRA reads.
        SharedPreferences prefs = new SharedPreferencesFactory(getApplicationContext(), getConfig()).create();

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_report);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the keyboard hidden when the dialog opens, even though it contains a comment
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Uses the fixed dimension width unless the screen is narrower. For example, a 600 px
        // dimension on a 480 px screen gives MATCH_PARENT, so the dialog never goes past the
        // screen edges.
        lp.width = AppUtils.getScreenWidth(this) < getResources().getDimensionPixelSize(R.dimen.custom_dialog_report_width) ?
                ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.custom_dialog_report_width);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        final Button butOk = (Button) dialog.findViewById(R.id.but_ok);
        final Button butCancel = (Button) dialog.findViewById(R.id.but_cancel);
        final EditText userComment = (EditText) dialog.findViewById(R.id.userComment);

        TextView policiesText = (TextView) dialog.findViewById(R.id.policiesText);
        // Without a movement method, links inside the policy text would show but could not be
        // clicked.
        policiesText.setMovementMethod(LinkMovementMethod.getInstance());

        final ImageView doNotAskSelector = (ImageView) dialog.findViewById(R.id.doNotAskSelector);
        // Tapping the row toggles the icon's selected state. That state picks the icon drawable
        // built in setXmlSkinStyle, and both buttons read it.
        dialog.findViewById(R.id.doNotAskLayout).setOnClickListener(v -> doNotAskSelector.setSelected(!doNotAskSelector.isSelected()));

        butOk.setOnClickListener(v -> {
            if (doNotAskSelector.isSelected()) {
                // ACRA's always-accept flag, so later reports are sent without this dialog.
                prefs.edit().putBoolean("acra.alwaysaccept", true).apply();
            }
            // The null second argument sends the report with no user email.
            sendCrash(userComment.getText().toString(), null);
            dialog.dismiss();
            finish();
        });

        butCancel.setOnClickListener(v -> {
            if (doNotAskSelector.isSelected()) {
                // ACRA's disable flag, which stops further reporting.
                prefs.edit().putBoolean("acra.disable", true).apply();
            }
            cancelReports();
            dialog.dismiss();
            finish();
        });

        // A back press cancels the dialog without either button, so reports are discarded and the
        // "do not ask" toggle is ignored on this path.
        dialog.setOnCancelListener(dialogInterface -> {
            cancelReports();
            finish();
        });

        // Styling runs before show, so the dialog first appears already themed.
        setXmlSkinStyle();

        dialog.show();
    }

    private XMLSkin parseXmlSkin() {
        // Session preferences written elsewhere in the app; empty defaults keep the path below
        // free of nulls.
        SharedPreferences appConfig = this.getSharedPreferences("sessio", MODE_PRIVATE);
        catalog = appConfig.getString("catalog", "");
        code = appConfig.getString("code", "");

        ParserXMLSkinSax parserXMLSkinSax = new ParserXMLSkinSax();
        // For example, code "abc" and catalog "7" give
        // filesDir/brasaRex/abc/xmls/skins/catalog_7/catalog.xml.
        String xmlSkinPath = "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/";
        return parserXMLSkinSax.ParserXMLSkinSax(new File(this.getFilesDir().getPath() + xmlSkinPath + "catalog.xml"));
    }

    private void setXmlSkinStyle() {
        xmlSkin = parseXmlSkin();

        AppUtils.setFont((TextView) dialog.findViewById(R.id.title), getString(R.string.font_default_regular), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.text), getString(R.string.font_default_light), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.moreText), getString(R.string.font_default_regular), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.doNotAskCheckBox), getString(R.string.font_default_light), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.userComment), getString(R.string.font_default_regular), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.but_ok), getString(R.string.font_default_regular), this);
        AppUtils.setFont((TextView) dialog.findViewById(R.id.but_cancel), getString(R.string.font_default_regular), this);

        // The app's profile colour is the fallback when the skin gives none. This value drives the
        // header lines, both button backgrounds, the button text and the toggle icon.
        int profileColorGraphId = getResources().getColor(R.color.profile_color);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColorGraphId = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            this.canviarFont((TextView) dialog.findViewById(R.id.but_ok), xmlSkin.getModuleProfileFontFamily());
            this.canviarFont((TextView) dialog.findViewById(R.id.but_cancel), xmlSkin.getModuleProfileFontFamily());
        }

        // Text views whose layout colour equals the header line colour are treated as
        // profile-coloured and get the skin colour and a bold font. All other text views get a
        // regular font.
        setTextViewStyles((ViewGroup) dialog.findViewById(R.id.popupLayout), getResources().getColor(R.color.popup_header_line_color));

        //
        // Two lines in header
        //

        dialog.findViewById(R.id.popupLine1).setBackgroundColor(profileColorGraphId);
        dialog.findViewById(R.id.popupLine2).setBackgroundColor(profileColorGraphId);

        //
        // Button OK background colors
        //

        dialog.findViewById(R.id.but_ok).setBackground(setStateListDrawable(
                this.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColorGraphId),
                this.createDrawableButton(profileColorGraphId, profileColorGraphId),
                this.createDrawableButton(profileColorGraphId, profileColorGraphId),
                this.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColorGraphId)
        ));
        // Button CANCEL background colors
        dialog.findViewById(R.id.but_cancel).setBackground(setStateListDrawable(
                this.createDrawableButton(profileColorGraphId, profileColorGraphId),
                this.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColorGraphId),
                this.createDrawableButton(profileColorGraphId, profileColorGraphId),
                this.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColorGraphId)
        ));

        ((Button) dialog.findViewById(R.id.but_ok)).setTextColor(setColorListState(profileColorGraphId, getResources().getColor(R.color.white), profileColorGraphId, profileColorGraphId));
        ((Button) dialog.findViewById(R.id.but_cancel)).setTextColor(setColorListState(getResources().getColor(R.color.white), profileColorGraphId, profileColorGraphId, profileColorGraphId));

        // The pressed and selected states share the selected icon, and the normal state uses the
        // unselected one. All three are tinted with the profile colour.
        paintStateListDrawable((ImageView) dialog.findViewById(R.id.doNotAskSelector),
                getResources().getDrawable(R.drawable.ic_families_filter_selected),
                getResources().getDrawable(R.drawable.ic_families_filter_selected),
                getResources().getDrawable(R.drawable.ic_families_filter_unselected),
                profileColorGraphId,
                profileColorGraphId,
                profileColorGraphId);

        // Bold is applied on top of the typeface already set above. Moving these lines before the
        // font calls would lose the bold style.
        TextView textView = (TextView) dialog.findViewById(R.id.moreText);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Walks the view tree depth-first and recurses into nested groups, so deeply nested text views
     * are styled too. The colour compared is the one each view currently shows.
     */
    public void setTextViewStyles(ViewGroup container, int profileColorGraphId) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int currentColor = textView.getCurrentTextColor();

                // Exact int match on the ARGB value, so a colour that differs only in alpha counts
                // as not matching.
                if (currentColor == profileColorGraphId) {
                    this.setProfileColor(textView);
                    this.setProfileFontFamily(textView, "fonts/sf-ui-display-bold-webfont.ttf");
                } else {
                    this.setProfileFontFamily(textView, "fonts/sf-ui-display-regular-webfont.ttf");
                }
            } else if(view instanceof ViewGroup) {
                this.setTextViewStyles((ViewGroup) view, profileColorGraphId);
            }
        }
    }

    /**
     * The skin's font family takes precedence over the asset font given by the caller.
     */
    public void setProfileFontFamily(TextView textView, String defaultFamilyFontPath) {
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            this.canviarFont(textView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(textView, defaultFamilyFontPath, this);
        }
    }

    /**
     * With an empty skin colour the text keeps its layout colour.
     */
    public void setProfileColor(TextView textView) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.pintarRgbaText(textView, xmlSkin.getModuleProfileColor());
        }
    }

    /**
     * Reorders the arguments to match the parameter order of filterableStateListDrawable, which
     * takes selected before pressed.
     */
    public void paintStateListDrawable(ImageView imageView, Drawable pressed, Drawable selected, Drawable normal, int colorPress, int colorSelect, int colorNormal) {
        Drawable drawable = filterableStateListDrawable(selected, pressed, normal, colorSelect, colorPress, colorNormal);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Outlined rounded shape: a fill colour plus a 2-pixel stroke. A transparent fill with a
     * profile stroke gives an outlined button, and a profile fill gives a solid one.
     */
    public Drawable createDrawableButton(int color, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
        shape.setStroke(2, strokeColor);

        return shape;
    }

    /**
     * Maps states to drawables: pressed and selected both use pressedDrawable, disabled uses
     * disabledDrawable, and every other state falls to selectedDrawable. unSelectedDrawable is not
     * placed in the list. For OK, this makes the button solid normally and outlined while pressed.
     * Cancel is the reverse.
     */
    public StateListDrawable setStateListDrawable(Drawable pressedDrawable,
                                                  Drawable selectedDrawable,
                                                  Drawable unSelectedDrawable,
                                                  Drawable disabledDrawable) {
        StateListDrawable states = new StateListDrawable();

        //Pressed
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // StateListDrawable picks the first entry that matches, so the empty catch-all set must be
        // added last.
        states.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        //Normal
        states.addState(new int[]{}, selectedDrawable);

        return states;
    }

    /**
     * The first matching entry wins. Enabled views that are neither pressed nor selected therefore
     * get colorPrincipal. For OK (pressed = profile, principal = white), the text is white on the
     * solid fill and profile-coloured on the outlined pressed look.
     */
    public ColorStateList setColorListState(int colorPressed, int colorPrincipal, int colorSelected, int colorDisabled) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, //pressed
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, //disabled
                new int[]{} // default
        };
        // Colours line up by index with the state rows above. colorPrincipal appears twice, for
        // enabled and for the default.
        int colors[] = new int[]{colorPressed, colorSelected, colorPrincipal, colorDisabled, colorPrincipal};

        return new ColorStateList(states, colors);
    }

    public FilterableStateListDrawable filterableStateListDrawable(Drawable selected,
                                                                   Drawable pressed, Drawable normal, int colorSelect, int colorPress, int colorNormal) {
        // Each state gets its own copy from the ConstantState, so the colour filters are set per
        // state entry.
        FilterableStateListDrawable selector = new FilterableStateListDrawable();

        // prepare all drawables for filtering
        final Drawable dP = pressed.getConstantState().newDrawable();
        // A colour of 0 means no tint, and the drawable is added as is. SRC_ATOP keeps the icon's
        // alpha shape and replaces its colours with the tint.
        if (colorPress != 0)
            selector.addState(new int[]{android.R.attr.state_pressed}, dP, new PorterDuffColorFilter(colorPress, PorterDuff.Mode.SRC_ATOP));
        else selector.addState(new int[]{android.R.attr.state_pressed}, dP);


        final Drawable dS = selected.getConstantState().newDrawable();
        if (colorSelect != 0)
            selector.addState(new int[]{android.R.attr.state_selected}, dS, new PorterDuffColorFilter(colorSelect, PorterDuff.Mode.SRC_ATOP));
        else selector.addState(new int[]{android.R.attr.state_selected}, dS);


        // Focused and checked reuse copies of the selected drawable with the same tint as
        // selected.
        final Drawable dF = selected.getConstantState().newDrawable();
        if (colorSelect != 0)
            selector.addState(new int[]{android.R.attr.state_focused}, dF, new PorterDuffColorFilter(colorSelect, PorterDuff.Mode.SRC_ATOP));
        else selector.addState(new int[]{android.R.attr.state_focused}, dF);

        final Drawable dC = selected.getConstantState().newDrawable();
        if (colorSelect != 0)
            selector.addState(new int[]{android.R.attr.state_checked}, dC, new PorterDuffColorFilter(colorSelect, PorterDuff.Mode.SRC_ATOP));
        else
            selector.addState(new int[]{android.R.attr.state_checked}, dC);

        // The empty state set matches anything, so the normal drawable is added last as the
        // fallback.
        final Drawable d = normal.getConstantState().newDrawable();
        if (colorNormal != 0)
            selector.addState(new int[]{}, d, new PorterDuffColorFilter(colorNormal, PorterDuff.Mode.SRC_ATOP));
        else
            selector.addState(new int[]{}, d);

        return selector;
    }

    /**
     * The string is converted through AppUtils.getColor, the same converter used for the skin's
     * profile colour.
     */
    public void pintarRgbaText(TextView textView, String rgbaColor) {
        textView.setTextColor(AppUtils.getColor(rgbaColor));
    }

    /**
     * Maps a skin font-family name to a TTF file in the catalog's data folder. Names not listed
     * are used directly as the file name there.
     */
    public void canviarFont(TextView view, String fontName_familyFont) {
        Typeface tp;
        TypeFaceProvider typeFaceProvider = new TypeFaceProvider();

        String typefacePath;
        String assets = "";
        // Upper-casing with Locale.US keeps the comparisons independent of the device locale.
        if (fontName_familyFont.toUpperCase(Locale.US).equals("HELVETICA-LIGHT") || fontName_familyFont.toUpperCase(Locale.US).equals("HELVETICA LIGHT")) {
            assets += getFilesDir().getPath() + "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/data/" + "helveticaneue-light-webfont.ttf";
        } else if (fontName_familyFont.toUpperCase(Locale.US).equals("HELVETICA")) {
            assets += getFilesDir().getPath() + "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/data/" + "HelveticaLt.ttf";
        } else if (fontName_familyFont.toUpperCase(Locale.US).equals("FOCO")) {
            assets += getFilesDir().getPath() + "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/data/" + "foco_webfont.ttf";
        } else if (fontName_familyFont.equalsIgnoreCase("Dosis-Light")) {
            assets += getFilesDir().getPath() + "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/data/" + "terminaldosis-light-webfont.ttf";
        } else if (fontName_familyFont.toUpperCase(Locale.US).equals("TERMINAL-DOSIS")) {
            // This family is loaded from the app's bundled assets instead of the catalog folder,
            // and the method returns early.
            try {
                view.setTypeface(typeFaceProvider.getTypeFace(this, "fonts/sf-ui-display-bold-webfont.ttf"));
                // Flags are OR-ed in so the view's existing paint flags are kept.
                view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                LogCp.d(LOG_TAG, "Font changed from assets!");
                return;
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Exception on canviarFont", e);
                assets = null;
            }
        } else {
            // For example, "myfont.ttf" is looked up as .../catalog_<catalog>/data/myfont.ttf.
            assets += getFilesDir().getPath() + "/brasaRex/" + code + "/xmls/skins/catalog_" + catalog + "/data/" + fontName_familyFont;
        }
        // A font that cannot be loaded is ignored, and the view keeps its previous typeface.
        try {
            typefacePath = assets;
            tp = typeFaceProvider.getTypeFaceFromFile(typefacePath);
            view.setTypeface(tp);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } catch (Exception e) {
        }
    }

}
