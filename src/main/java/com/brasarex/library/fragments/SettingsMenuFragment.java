/*
 * Shows a settings menu as a popup of tappable rows, each either opening a section through a
 * listener or firing a one-shot action such as resetting the catalog or closing the app. Setup
 * follows lifecycle order: onAttach picks the listener and the hosting MyActivity, and onCreate
 * reads the skin, settings and initial section from the arguments and resolves the row colors.
 * onCreateView then binds the rows, wires the clicks and applies styles, and onActivityCreated
 * fills the row texts and opens the initial section. Each section row goes through its own load
 * method, which asks the listener whether to mark the row as selected and then asks it to load
 * that section. Public update methods let the host refresh single subtitles later, such as
 * synchronisation, connection type and background download progress.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class SettingsMenuFragment extends DialogFragment {

    private static final String LOG_TAG = "SettingsMenuFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads. Both sides must use the same key,
     * and this also holds for the literal "xmlSkin" key.
     */
    private static final String INITIAL_SECTION_INTENT_EXTRA = "initialSectionIntentExtra";
    private static final String SETTINGS_INTENT_EXTRA = "settingsIntentExtra";

    /**
     * Section ids used by newInstance, loadInitialSection, selectSection and listener.loadSection,
     * where NO_SECTION opens nothing. Only ids 1 to 6 have rows that can be marked selected; reset
     * catalog, close session, close app and check version are plain actions with no id.
     */
    public static final int NO_SECTION = 0;
    public static final int LANGUAGE_SECTION = 1;
    public static final int SYNCHRO_SECTION = 2;
    public static final int CONNECTION_TYPE_SECTION = 3;
    public static final int BG_DOWNLOADS_SECTION = 4;
    public static final int CATALOG_SECTION = 5;
    public static final int CONFIGURATIONS_SECTION = 6;

    /**
     * Section id from the arguments, opened once the views exist in onActivityCreated.
     */
    private int initialSection;

    /**
     * Receives section loads and action events. onAttach sets it from the parent fragment when
     * there is one, otherwise from the activity.
     */
    private SettingsMenuFragmentListener listener;
    public interface SettingsMenuFragmentListener {
        void loadSection(int section);
        void resetCatalogEvent();
        void closeSessionEvent();
        void closeAppEvent();
        void checkVersionEvent();
        /**
         * When this returns false, rows are never marked selected, so the already-selected guard
         * in each load method never triggers and every tap reloads the section.
         */
        boolean keepSectionsSelected();
    }

    private XMLSkin xmlSkin;
    private SettingsModel settings;

    /**
     * Host activity used for package info, account checks, the client code and the painting and
     * font helpers.
     */
    private MyActivity myActivity;

    private ViewGroup languageSectionLayout;
    private ViewGroup configurationsSectionLayout;
    private ViewGroup resetCatalogSectionLayout;
    private ViewGroup closeSessionSectionLayout;
    private ViewGroup closeAppSectionLayout;
    private ViewGroup synchroSectionLayout;
    private ViewGroup connectionTypeSectionLayout;
    private ViewGroup bgDownloadsSectionLayout;
    private ViewGroup checkVersionSectionLayout;
    private ViewGroup catalogSectionLayout;

    private TextView appInfo1;
    private TextView appInfo2;

    /**
     * Row colors resolved in onCreate from resources and optionally overridden by the skin.
     * setSectionStyle reads them, so onCreate must run before onCreateView.
     */
    private int bgSelectedColor;
    private int bgNormalColor;
    private int iconSelectedColor;
    private int iconNormalColor;
    private int nameSelectedColor;
    private int nameNormalColor;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException for any host that is not a MyActivity.
        myActivity = ((MyActivity)context);

        // A parent fragment takes priority as listener, so a nested instance reports to that
        // fragment even if the activity also implements the interface.
        if (getParentFragment() != null) {
            // Check that the parent fragment implements SettingsMenuFragmentListener
            if (!(getParentFragment() instanceof SettingsMenuFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + SettingsMenuFragmentListener.class.toString());
            }

            listener = (SettingsMenuFragmentListener) getParentFragment();
        } else {
            // Check that the activity implements SettingsMenuFragmentListener
            if (!(context instanceof SettingsMenuFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + SettingsMenuFragmentListener.class.toString());
            }

            listener = (SettingsMenuFragmentListener) context;
        }
    }

    /**
     * Puts every value into the arguments bundle rather than into fields, so onCreate can rebuild
     * them when the framework recreates the fragment. Both objects must be Serializable for this
     * to work.
     */
    public static SettingsMenuFragment newInstance(XMLSkin xmlSkin, SettingsModel settings, int initialSection) {

        SettingsMenuFragment settingsMenuFragment = new SettingsMenuFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(SETTINGS_INTENT_EXTRA, settings);
        args.putInt(INITIAL_SECTION_INTENT_EXTRA, initialSection);

        settingsMenuFragment.setArguments(args);

        return settingsMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when the fragment was not built through newInstance, and in that case the
        // reads below throw.
        Bundle extras = getArguments();

        this.xmlSkin = (XMLSkin) extras.getSerializable("xmlSkin");

        this.settings = (SettingsModel) extras.getSerializable(SETTINGS_INTENT_EXTRA);

        this.initialSection = extras.getInt(INITIAL_SECTION_INTENT_EXTRA);

        // Defaults from resources; the next block may replace two of them.
        bgSelectedColor = getResources().getColor(R.color.settings_menu_section_background_selected);
        bgNormalColor = getResources().getColor(R.color.settings_menu_section_background_normal);
        iconNormalColor = getResources().getColor(R.color.settings_menu_section_icon_color_normal);
        iconSelectedColor = getResources().getColor(R.color.settings_menu_section_icon_color_selected);
        nameSelectedColor = getResources().getColor(R.color.settings_menu_section_name_text_color_selected);
        nameNormalColor = getResources().getColor(R.color.settings_menu_section_name_text_color_normal);

        // A non-empty skin profile color replaces both the selected row background and the normal
        // name text color, so an unselected name and a selected background share one color.
        // getModuleProfileColor must not return null here.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            bgSelectedColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            nameNormalColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Builds a plain dialog with no title bar so the inflated layout fills the window.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.settings_menu_fragment, null, false);

        // An alpha of 20 out of 255 makes the gray backing only faintly visible around the
        // content.
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(rootView);

        // Edits the window attributes object in place to size the popup from dimension resources
        // and center it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;

        // Tapping outside the popup dismisses it, and the next step keeps the keyboard hidden when
        // it opens.
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Rows are looked up inside this layout. Each row holds children with the ids icon, name,
        // subName and rightArrow, which the init and style methods find by id.
        View rootView = inflater.inflate(R.layout.settings_menu_fragment, container, false);


        appInfo1 = rootView.findViewById(R.id.settingsMenuAppInfo1);
        appInfo2 = rootView.findViewById(R.id.settingsMenuAppInfo2);


        languageSectionLayout = rootView.findViewById(R.id.languageSectionLayout);
        configurationsSectionLayout = rootView.findViewById(R.id.configurationsSectionLayout);
        resetCatalogSectionLayout = rootView.findViewById(R.id.resetCatalogSectionLayout);
        closeSessionSectionLayout = rootView.findViewById(R.id.closeSessionSectionLayout);
        closeAppSectionLayout = rootView.findViewById(R.id.closeAppSectionLayout);

        synchroSectionLayout = rootView.findViewById(R.id.synchroSectionLayout);
        connectionTypeSectionLayout = rootView.findViewById(R.id.connectionTypeSectionLayout);
        bgDownloadsSectionLayout = rootView.findViewById(R.id.bgDownloadsSectionLayout);
        checkVersionSectionLayout = rootView.findViewById(R.id.checkVersionSectionLayout);

        catalogSectionLayout = rootView.findViewById(R.id.catalogSectionLayout);


        // Action rows call the listener directly. Section rows go through load methods that skip a
        // row that is already selected.
        languageSectionLayout.setOnClickListener(v -> loadLanguageSection());
        configurationsSectionLayout.setOnClickListener(v -> loadConfigurationsSection());
        resetCatalogSectionLayout.setOnClickListener(v -> resetCatalogEvent());
        closeSessionSectionLayout.setOnClickListener(v -> closeSessionEvent());
        closeAppSectionLayout.setOnClickListener(v -> closeAppEvent());

        synchroSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSynchroSection();

            }
        });
        connectionTypeSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConnectionTypeSection();

            }
        });
        bgDownloadsSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBgDownloadsSection();

            }
        });
        checkVersionSectionLayout.setOnClickListener(v -> checkVersionEvent());

        catalogSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadCatalogSection();
            }
        });

        // Both calls need the fields assigned above and myActivity from onAttach. Section texts
        // are filled later, in onActivityCreated.
        initAppInfo();

        setXmlSkinStyles();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so every row field is bound by the time texts are set and the
        // initial section is opened.
        initSections();

        loadInitialSection(initialSection);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Fills the name and subtitle of every row from resources and the current settings. It can be
     * rerun, as updateSections does, because each step overwrites texts and visibility rather than
     * adding to them.
     */
    private void initSections() {

        initLanguageSection();
        initConfigurationsSection();
        initResetCatalogSection();
        initCloseSessionSection();
        initCloseAppSection();

        initSynchroSection();
        initConnectionTypeSection();
        initBgDownloadsSection();
        initCheckVersionSection();

        initCatalogSection();
    }

    /**
     * Always stores the new settings but refreshes rows only while the fragment is visible. While
     * it is hidden, the new values appear on the next initSections call.
     */
    public void updateSections(SettingsModel newSettings) {

        settings = newSettings;

        if (isVisible()) {
            initSections();
        }
    }

    // Inicia la información de la aplicación
    private void initAppInfo() {

        // Fallbacks shown if the package lookup fails; line one then reads "- . (0)".
        String appVersionName = ".";
        int appVersionCode = 0;
        String appLastUpdateTime = "-";
        String client = "-";

        try {
            appVersionName = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionName;
            appVersionCode = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionCode;

            //Obtiene la fecha del build
            try {
                // Formats a fixed timestamp rather than reading one from the package. A formatting
                // failure only resets this value, so the client lookup below still runs.
                appLastUpdateTime = AppUtils.timestampToStringDateTime(1575389319L);
            } catch(Exception ex){
                LogCp.e(LOG_TAG, "Error getting build date", ex);
                appLastUpdateTime = "-";
            }

            // This sits inside the outer try, so when the package lookup throws, client keeps its
            // "-" default.
            client = myActivity.getCode();


            LogCp.d(LOG_TAG, "Version: " + appVersionName);
            LogCp.d(LOG_TAG, "LastUpdateTime: " + appLastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            LogCp.e(LOG_TAG, "Package info error", e);
        }

        String appInfoLine1, appInfoLine2;

        // For client "ABC", version name "2.1" and code 21, line one is "ABC 2.1 (21)". Line two
        // is the update-time label, a space and the formatted time.
        appInfoLine1 = client + " " + appVersionName + " (" + appVersionCode + ")";
        appInfoLine2 = getString(R.string.app_update_time_tag) + " " + appLastUpdateTime;

        appInfo1.setText(appInfoLine1);
        appInfo2.setText(appInfoLine2);
    }

    private void initLanguageSection() {
        ((TextView)languageSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_language_section));
        ((TextView)languageSectionLayout.findViewById(R.id.subName)).setText(settings.getSelectedLanguageName());
    }

    private void initConfigurationsSection() {
        ((TextView)configurationsSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_configurations_section));
        configurationsSectionLayout.findViewById(R.id.subName).setVisibility(View.GONE);
    }

    private void initResetCatalogSection() {
        ((TextView)resetCatalogSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_reset_catalog_section));
        // Rows that only carry a title hide subName, and action rows also hide the right arrow
        // that the section rows keep.
        resetCatalogSectionLayout.findViewById(R.id.subName).setVisibility(View.GONE);
        resetCatalogSectionLayout.findViewById(R.id.rightArrow).setVisibility(View.GONE);
    }

    private void initCloseSessionSection() {
        // Both branches set visibility, so rerunning after an account change shows or hides the
        // row to match.
        if(!AppUtils.isEssentialsAccount(myActivity)){
            closeSessionSectionLayout.setVisibility(View.VISIBLE);

            ((TextView)closeSessionSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_close_session_section));
            closeSessionSectionLayout.findViewById(R.id.subName).setVisibility(View.GONE);
            closeSessionSectionLayout.findViewById(R.id.rightArrow).setVisibility(View.GONE);
        }else{
            closeSessionSectionLayout.setVisibility(View.GONE);
        }
    }

    private void initCloseAppSection() {
        ((TextView)closeAppSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_close_app_section));
        closeAppSectionLayout.findViewById(R.id.subName).setVisibility(View.GONE);
        closeAppSectionLayout.findViewById(R.id.rightArrow).setVisibility(View.GONE);
    }

    private void initSynchroSection() {
        ((TextView)synchroSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_synchro_section));

        // Resets the subtitle to the settings summary, replacing any updating text shown earlier.
        updateSubNameSynchroSection(false);
    }

    /**
     * Public so the host can change the subtitle during a sync. It needs the row bound by
     * onCreateView and reads the current settings field.
     */
    public void updateSubNameSynchroSection(boolean isSynchroing) {
        if (!isSynchroing) {
            ((TextView)synchroSectionLayout.findViewById(R.id.subName)).setText(settings.getSynchroSummaryMessage(myActivity));
        } else {
            ((TextView)synchroSectionLayout.findViewById(R.id.subName)).setText(getString(R.string.updating));
        }
    }

    private void initConnectionTypeSection() {
        ((TextView)connectionTypeSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_connection_type_section));
        // Shares its subtitle logic with the public updateConnectionType, so both paths show the
        // same text.
        updateConnectionType();
    }

    /**
     * Rerunning this replaces any progress, cancelled or finished text written by the download
     * methods below with the default prompt.
     */
    private void initBgDownloadsSection() {
        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_bg_downloads_section));
        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.subName)).setText(getString(R.string.settings_check_bg_download));
    }

    private void initCheckVersionSection() {
        ((TextView)checkVersionSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_check_version_section));
        checkVersionSectionLayout.findViewById(R.id.subName).setVisibility(View.GONE);
        checkVersionSectionLayout.findViewById(R.id.rightArrow).setVisibility(View.GONE);
    }

    private void initCatalogSection() {
        ((TextView)catalogSectionLayout.findViewById(R.id.name)).setText(getString(R.string.settings_catalog_section));
        ((TextView)catalogSectionLayout.findViewById(R.id.subName)).setText(settings.getSelectedCatalog().getName());

        // Overwrites the plain name set just above. For a catalog named "Main" that is not
        // updated, the subtitle becomes "Main", a line break, then the pending text in
        // parentheses.
        if (!settings.getSelectedCatalog().isUpdated()) {
            ((TextView)catalogSectionLayout.findViewById(R.id.subName)).setText(settings.getSelectedCatalog().getName() + "\n(" + myActivity.getResources().getString(R.string.settings_update_pending) + ")");
        }
    }

    /**
     * Ids outside 0 to 6 fall through the switch and open nothing, the same as NO_SECTION.
     */
    private void loadInitialSection(int initialSection) {
        switch (initialSection) {
            case NO_SECTION:
                break;
            case LANGUAGE_SECTION:
                loadLanguageSection();
                break;
            case CONFIGURATIONS_SECTION:
                loadConfigurationsSection();
                break;
            case SYNCHRO_SECTION:
                loadSynchroSection();
                break;
            case CONNECTION_TYPE_SECTION:
                loadConnectionTypeSection();
                break;
            case BG_DOWNLOADS_SECTION:
                loadBgDownloadsSection();
                break;
            case CATALOG_SECTION:
                loadCatalogSection();
                break;

        }
    }

    /**
     * Clears all six section rows first so at most one stays selected. NO_SECTION or an unknown id
     * leaves none selected.
     */
    private void selectSection(int initialSection) {
        languageSectionLayout.setSelected(false);
        configurationsSectionLayout.setSelected(false);
        synchroSectionLayout.setSelected(false);
        connectionTypeSectionLayout.setSelected(false);
        bgDownloadsSectionLayout.setSelected(false);
        catalogSectionLayout.setSelected(false);

        switch (initialSection) {
            case NO_SECTION:
                break;
            case LANGUAGE_SECTION:
                languageSectionLayout.setSelected(true);
                break;
            case CONFIGURATIONS_SECTION:
                configurationsSectionLayout.setSelected(true);
                break;
            case SYNCHRO_SECTION:
                synchroSectionLayout.setSelected(true);
                break;
            case CONNECTION_TYPE_SECTION:
                connectionTypeSectionLayout.setSelected(true);
                break;
            case BG_DOWNLOADS_SECTION:
                bgDownloadsSectionLayout.setSelected(true);
                break;
            case CATALOG_SECTION:
                catalogSectionLayout.setSelected(true);
                break;

        }
    }

    /**
     * Reads the settings field, so it shows the language of whichever model updateSections last
     * stored.
     */
    public void updateLanguageSection() {
        ((TextView)languageSectionLayout.findViewById(R.id.subName)).setText(settings.getSelectedLanguageName());
    }

    /**
     * Tapping the row that is already selected does nothing. Otherwise the row is marked only if
     * the listener wants lasting selection, and then the section is requested.
     */
    private void loadLanguageSection() {
        //Si no está ya seleccionado:
        if (!languageSectionLayout.isSelected()) {
            //Selecciona la sección de idioma y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(LANGUAGE_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(LANGUAGE_SECTION);
        }
    }

    private void loadConfigurationsSection() {
        //Si no está ya seleccionado:
        if (!configurationsSectionLayout.isSelected()) {
            //Selecciona la sección y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(CONFIGURATIONS_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(CONFIGURATIONS_SECTION);
        }
    }

    /**
     * Action rows forward straight to the listener without touching selection, so any selected
     * section row stays selected.
     */
    private void resetCatalogEvent() {
        listener.resetCatalogEvent();
    }

    private void closeSessionEvent(){
        listener.closeSessionEvent();
    }

    private void closeAppEvent(){
        listener.closeAppEvent();
    }

    /**
     * Same guard and order as loadLanguageSection. Selection changes before the listener loads the
     * content, so isSelected already reflects the new row if the listener checks it.
     */
    private void loadSynchroSection() {
        //Si no está ya seleccionado:
        if (!synchroSectionLayout.isSelected()) {
            //Selecciona la sección de sincronizar y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(SYNCHRO_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(SYNCHRO_SECTION);
        }
    }

    private void loadConnectionTypeSection() {
        //Si no está ya seleccionado:
        if (!connectionTypeSectionLayout.isSelected()) {
            //Selecciona la sección y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(CONNECTION_TYPE_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(CONNECTION_TYPE_SECTION);
        }
    }

    private void loadBgDownloadsSection() {
        //Si no está ya seleccionado:
        if (!bgDownloadsSectionLayout.isSelected()) {
            //Selecciona la sección y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(BG_DOWNLOADS_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(BG_DOWNLOADS_SECTION);
        }
    }

    private void loadCatalogSection() {
        //Si no está ya seleccionado:
        if (!catalogSectionLayout.isSelected()) {
            //Selecciona la sección de catálogo y la marca como seleccionada
            if (listener.keepSectionsSelected()) {
                selectSection(CATALOG_SECTION);
            }
            //Carga la vista correspondiente en el área de contenido derecha
            listener.loadSection(CATALOG_SECTION);
        }
    }

    /**
     * Public so the host can refresh this row after the setting changes. AppUtils.allowMobile
     * picks between the Wi-Fi-and-mobile label and the Wi-Fi-only label.
     */
    public void updateConnectionType() {
        if (AppUtils.allowMobile(myActivity)) {
            ((TextView)connectionTypeSectionLayout.findViewById(R.id.subName)).setText(myActivity.getResources().getString(R.string.allow_wifi_and_mobile));
        } else {
            ((TextView)connectionTypeSectionLayout.findViewById(R.id.subName)).setText(myActivity.getResources().getString(R.string.allow_wifi));
        }
    }

    private void checkVersionEvent(){
        listener.checkVersionEvent();
    }

    /**
     * iFile is the zero-based index of the file in progress, and progress is its percent as a
     * string. For iFile 1, numberOfFiles 4 and progress "50", the global value is (1 + 0.5) * 100
     * / 4 = 37.5, shown as "2/4 - 37%" after truncation.
     */
    public void additionalFilesProgressUpdate(int iFile, int numberOfFiles, String progress) {

        // The 100.0 divisor avoids integer division of the file percent. A numberOfFiles of 0
        // gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        double globalProgress = (iFile + (AppUtils.parseInt(progress) / 100.0)) * 100 / numberOfFiles;

        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.subName)).setText((iFile + 1) + "/" + numberOfFiles + " - " + (int)globalProgress + "%");

    }

    /**
     * This and the two methods below replace the download subtitle with a fixed status text, which
     * stays until initSections runs again.
     */
    public void additionalFilesDownloadCancelled() {
        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.subName)).setText(getString(R.string.resume_downloads));
    }

    public void additionalFilesDownloadFinished() {
        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.subName)).setText(getString(R.string.download_completed));
    }

    public void nothingToDownload() {
        ((TextView)bgDownloadsSectionLayout.findViewById(R.id.subName)).setText(getString(R.string.nothing_to_download));
    }

    /**
     * Called once from onCreateView after the row fields are bound. Every row, action rows
     * included, gets the same coloring and fonts with its own icon.
     */
    private void setXmlSkinStyles(){

        setAppInfoStyle();

        setSectionStyle(languageSectionLayout, getResources().getDrawable(R.drawable.ic_settings_language));
        setSectionStyle(configurationsSectionLayout, getResources().getDrawable(R.drawable.ic_settings_configurations));

        setSectionStyle(resetCatalogSectionLayout, getResources().getDrawable(R.drawable.ic_settings_reset_catalog));
        setSectionStyle(closeSessionSectionLayout, getResources().getDrawable(R.drawable.ic_settings_close_session));
        setSectionStyle(closeAppSectionLayout, getResources().getDrawable(R.drawable.ic_settings_close_app));

        setSectionStyle(synchroSectionLayout, getResources().getDrawable(R.drawable.ic_settings_synchro));
        setSectionStyle(connectionTypeSectionLayout, getResources().getDrawable(R.drawable.ic_settings_connection_type));
        setSectionStyle(bgDownloadsSectionLayout, getResources().getDrawable(R.drawable.ic_settings_bg_downloads));
        setSectionStyle(checkVersionSectionLayout, getResources().getDrawable(R.drawable.ic_settings_check_version));

        setSectionStyle(catalogSectionLayout, getResources().getDrawable(R.drawable.ic_settings_catalogs));
    }

    private void setAppInfoStyle() {
        // Both info lines use the regular face, loaded from the assets path.
        myActivity.setProfileFontFamily(appInfo1, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(appInfo2, "fonts/sf-ui-display-regular-webfont.ttf");
    }

    /**
     * For the background, the icon and the name, this passes the selected color for the first two
     * states and the normal color last. The color fields from onCreate therefore decide how a
     * selected row differs from the rest.
     */
    private void setSectionStyle(ViewGroup sectionLayout, Drawable iconDrawable) {

        myActivity.paintStateListBackground(sectionLayout, bgSelectedColor, bgSelectedColor, bgNormalColor);

        // The same drawable fills all three states; only the tint changes.
        myActivity.paintStateListDrawable(
                ((ImageView)sectionLayout.findViewById(R.id.icon)),
                iconDrawable,
                iconDrawable,
                iconDrawable,
                iconSelectedColor,
                iconSelectedColor,
                iconNormalColor);

        myActivity.paintStateListTextView(
                ((TextView)sectionLayout.findViewById(R.id.name)),
                nameSelectedColor,
                nameSelectedColor,
                nameNormalColor);

        // Names use the bold face and subtitles the regular one, both loaded by asset path.
        myActivity.setProfileBoldFontFamily(((TextView)sectionLayout.findViewById(R.id.name)), "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileFontFamily(((TextView)sectionLayout.findViewById(R.id.subName)), "fonts/sf-ui-display-regular-webfont.ttf");

        // The arrow is styled on every row, even where the init methods later hide it.
        myActivity.paintStateListDrawable(
                ((ImageView)sectionLayout.findViewById(R.id.rightArrow)),
                getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                getResources().getDrawable(R.drawable.ic_arrow_expand_right),
                iconSelectedColor,
                iconSelectedColor,
                iconNormalColor);

    }
}
