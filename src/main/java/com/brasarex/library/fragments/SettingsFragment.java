/*
 * Runs the settings dialog: a menu child fragment plus section fragments, all inside one
 * container. The class sits between three parties. The child sections call it back, it forwards
 * host work to the listener (the parent fragment, or else the activity), and it sends user actions
 * to the skin's JavaScript through the activity's global functions. newInstance picks the handset
 * or tablet subclass and packs the skin and settings into the arguments. onCreate reads them,
 * registers an event-bus subscriber and prepares the end-of-queue runnable, and onActivityCreated
 * adds or reuses the menu. Queue results arrive over the bus and update the menu and the synchro
 * section; the end of a queue is debounced before the settings are reloaded.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ConnectionType;
import com.brasarex.library.model.Language;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interface of every child it hosts, so menus, selection lists and
 * sections all report to this one object, which either handles the call or forwards it to
 * listener.
 */
public class SettingsFragment extends DialogFragment implements SettingsMenuFragment.SettingsMenuFragmentListener, SelectionListFragment.SelectionListFragmentListener, SettingsSynchroFragment.SettingsSynchroFragmentListener, SettingsCatalogsFragment.SettingsCatalogFragmentListener, SettingsBgDownloadsFragment.SettingsBgDownloadsListener, SettingsConfigurationsFr.SettingsConfigurationsFrListener {
    private final static String LOG_TAG = "SettingsFragment";
    /**
     * Milliseconds handlerQueue waits after a non-updating queue result before running
     * runnableFinalizedQueue; each further non-updating result restarts this wait.
     */
    private static final int DELAY_RESULT_QUEUE = 200;

    /**
     * Argument key for the settings model; the skin is stored under the literal key "xmlSkin".
     */
    private static final String SETTINGS_INTENT_EXTRA = "settingsIntentExtra";

    protected MyActivity myActivity;
    protected XMLSkin xmlSkin;
    /**
     * Resolved in onAttach: a parent fragment takes precedence over the activity, even if the
     * activity also implements the interface.
     */
    private SettingsFragmentListener listener;

    private SettingsMenuFragment settingsMenuFragment;
    protected FrameLayout settingsContainer;
    protected Fragment activeSectionFragment;

    protected SettingsModel settings;

    private Handler handlerQueue;
    private Runnable runnableFinalizedQueue;
    /**
     * True while a queue is reported as running; while set, resultQueueEvent forwards nothing to
     * the menu or synchro section, and only runnableFinalizedQueue clears it.
     */
    private boolean isUpdating;

    protected Object busEventListener;

    /**
     * Callbacks the host must provide; most are passed through unchanged from child sections that
     * call the same-named methods here.
     */
    public interface SettingsFragmentListener {
        void configureAdditionalFilesDownload(boolean deleteFiles);
        void closeSessionEvent();
        void closeAppEvent();
        boolean isMyServiceRunning(Class<?> serviceClass);
        void getSettings();
        boolean stopService(Intent name);
    }

    /**
     * State travels in the arguments bundle rather than in fields, so a fragment recreated by the
     * system gets the same skin and settings back in onCreate.
     */
    public static SettingsFragment newInstance(MyActivity myActivity, XMLSkin xmlSkin, SettingsModel settings) {
        SettingsFragment settingsFragment;
        if (myActivity.isHandset()) {
            settingsFragment = new SettingsFrHandset();
        } else {
            settingsFragment = new SettingsFrTablet();
        }

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(SETTINGS_INTENT_EXTRA, settings);
        settingsFragment.setArguments(args);

        return settingsFragment;
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The cast requires the host activity to be a MyActivity; any other activity makes
        // attaching fail with a ClassCastException.
        myActivity = (MyActivity) activity;
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof SettingsFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + SettingsFragmentListener.class.toString());
            }
            listener = (SettingsFragmentListener) getParentFragment();
        } else {
            if (!(activity instanceof SettingsFragmentListener)) {
                throw new ClassCastException(activity.getClass().toString() + " must implement " + SettingsFragmentListener.class.toString());
            }
            listener = (SettingsFragmentListener) activity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance; without arguments, args is null and reading the
        // skin throws.
        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        settings = (SettingsModel) args.getSerializable(SETTINGS_INTENT_EXTRA);

        busEventListener = new Object() {
            @Subscribe
            public void getResultQueueEvent(Events.ResultQueueEvent resultQueueEvent) {
                resultQueueEvent(resultQueueEvent.isUpdating(), resultQueueEvent.getQueueResult());
            }
        };
        GlobalState.getBus().register(busEventListener);

        handlerQueue = new Handler();
        // Runs once the queue is judged finished: it clears the guard, resets the synchro section
        // with an empty QueueResult if that section is showing, and asks the listener to fetch
        // settings again.
        runnableFinalizedQueue = () -> {

            isUpdating = false;

            if (activeSectionFragment instanceof SettingsSynchroFragment && activeSectionFragment.isAdded()) {
                ((SettingsSynchroFragment) activeSectionFragment).resultQueueEvent(false, new QueueResult());
            }

            listener.getSettings();
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable keeps it from firing after destruction and calling the
        // listener or touching sections of a dead dialog.
        GlobalState.getBus().unregister(busEventListener);
        handlerQueue.removeCallbacks(runnableFinalizedQueue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_fragment, null, false);

        // Alpha 20 of 255 gives a faint gray window background, about 8 percent opaque.
        Drawable overlayBg = new ColorDrawable(Color.GRAY);
        overlayBg.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(overlayBg);
        dialog.getWindow().setContentView(v);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Size comes from dimension resources, so handset and tablet layouts can differ without
        // code changes.
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The container found here is where initComponents adds the menu, so this must run before
        // onActivityCreated.
        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        settingsContainer = v.findViewById(R.id.settingsContainer);

        setXmlSkinStyles();

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Done here rather than in onCreateView so the container view and the child fragment
        // manager are both ready.
        initComponents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initComponents() {

        //Load settings menu
        Fragment restoredMenu = getChildFragmentManager().findFragmentByTag("settingsMenuFragment");
        // After recreation the child fragment manager has already restored the menu under this
        // tag; reusing it avoids stacking a second menu in the container.
        if (restoredMenu instanceof SettingsMenuFragment) {
            settingsMenuFragment = (SettingsMenuFragment) restoredMenu;
            return;
        }
        // The menu receives the current settings and the starting section from the overridable
        // getInitialSection.
        settingsMenuFragment = SettingsMenuFragment.newInstance(xmlSkin, settings, getInitialSection());
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(settingsContainer.getId(), settingsMenuFragment, "settingsMenuFragment");
        fragmentTransaction.commit();
    }

    /**
     * The model is replaced first so later callbacks read the new values; the menu is skipped
     * while it is null, that is, before initComponents has run.
     */
    public void updateSettings(SettingsModel settings) {
        this.settings = settings;
        if (settingsMenuFragment != null) {
            settingsMenuFragment.updateSections(settings);
        }

        //Update settings if a section is loaded (catalogs, ...)
        GlobalState.getBus().post(new Events.UpdateSettingsSection(settings));
    }

    /**
     * Builds a new fragment for a menu position on every call; 0 and any unlisted value fall back
     * to the language list, so position 7 gives the same fragment as position 1.
     */
    protected Fragment getSectionFragment(int position) {
        Fragment fragment;

        // Sections: 1 language, 2 synchronization, 3 connection type, 4 background downloads, 5 catalogs, 6 configurations
        switch (position) {
            case 1:
                fragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_LANGUAGE, -1, false, true, false);
                break;
            case 2:
                fragment = SettingsSynchroFragment.newInstance(xmlSkin, settings.getSynchroModules());
                break;
            case 3:
                fragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_CONNECTION_TYPE, -1, false, true, false);
                break;
            case 4:
                fragment = SettingsBgDownloadsFragment.newInstance(xmlSkin);
                break;
            case 5:
                fragment = SettingsCatalogsFragment.newInstance(xmlSkin);
                break;
            case 6:
                fragment = SettingsConfigurationsFr.newInstance(xmlSkin);
                break;

            default:
                fragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_LANGUAGE, -1, false, true, false);

                break;
        }

        return fragment;
    }

    // Escapes a value so it can be embedded in a single-quoted JavaScript string literal
    private static String escapeJs(Object value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a\b becomes a\\b and it's becomes it\'s. A null value returns null,
        // which string concatenation turns into the text null.
        if (value == null) {
            return null;
        }
        return value.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    /*region TRIGGERS CALLED FROM SKIN (JavaScript)*/
    private void changeLanguageEvent(Language language) {
        // Languages are compared by id, so choosing the already selected language does nothing;
        // otherwise the model is updated and the menu refreshed before the skin is told the new
        // code.
        if (settings.getSelectedLanguage().getId() != language.getId()) {
            settings.setSelectedLanguage(language);
            settingsMenuFragment.updateLanguageSection();

            myActivity.getGlobalFunctions().callJSFunctionNew("ConfigModule.clicks.changeLanguage('" + escapeJs(language.getCode()) + "');");
        }
    }

    @Override
    public void resetCatalogEvent() {
        myActivity.getGlobalFunctions().callJSFunctionNew("ConfigModule.clicks.reset()");
    }

    @Override
    public void closeSessionEvent() {
        listener.closeSessionEvent();
    }

    @Override
    public void closeAppEvent() {
        listener.closeAppEvent();
    }

    @Override
    public void checkVersionEvent() {
        // The version check goes to the skin only when a connection exists; offline, it just logs
        // a warning and the user sees nothing.
        if (AppUtils.checkConnection(myActivity)) {
            String versionInfo = AppUtils.getAppInfo(myActivity);
            myActivity.getGlobalFunctions().callJSFunctionNew("webservice.sincro.checkAppVersionConfig('" + versionInfo + "');");
        } else {
            LogCp.w(LOG_TAG, "No Internet connection");
        }
    }
    /*endregion TRIGGERS CALLED FROM SKIN (JavaScript)*/



    /*region SETTINGS SELECTOR LIST FRAGMENT AND SETTINGS CATALOGS FRAGMENT OPERATIONS*/
    @Override
    public List<Catalog> getCatalogs() {
        return settings.getCatalogs();
    }

    @Override
    public void changeCatalog(Catalog catalog) {
        // Confirmation popup naming the catalog. Yes first checks connectivity with its own popup:
        // on success it sends the catalog's id, name and local image to the skin, and on failure
        // it closes this dialog. No only closes it.
        Dialog dialog = AppUtils.buildPopupDialog(myActivity, myActivity.getString(R.string.settings_change_catalog),
                myActivity.getString(R.string.settings_change_catalog_question) + " " + catalog.getName() + "?",
                myActivity.getResources().getString(R.string.yes), myActivity.getResources().getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);

        View butOk = dialog.findViewById(R.id.but_ok);
        butOk.setOnClickListener(view -> {
            //Check internet connection before changing the catalog
            if (AppUtils.checkConnectionWithPopup(myActivity)) {
                myActivity.getGlobalFunctions().callJSFunctionNew("ConfigModule.clicks.changeCatalog( '" + escapeJs(catalog.getId()) + "', '" + escapeJs(catalog.getName()) + "', '" + escapeJs(catalog.getImageLocal()) + "');");
            } else {
                dialog.dismiss();
            }


        });

        View butCancel = dialog.findViewById(R.id.but_cancel);
        butCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void updateCatalog(Catalog catalog) {
        // Same confirmation flow as changeCatalog with update wording; Yes sends the identical
        // changeCatalog call with the catalog's id, name and local image.
        Dialog dialog = AppUtils.buildPopupDialog(myActivity, myActivity.getString(R.string.settings_update_catalog),
                myActivity.getString(R.string.settings_update_catalog_question) + " " + catalog.getName() + "?",
                myActivity.getResources().getString(R.string.yes), myActivity.getResources().getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);

        View butOk = dialog.findViewById(R.id.but_ok);
        butOk.setOnClickListener(view -> {
            //Check internet connection before updating the catalog
            if (AppUtils.checkConnectionWithPopup(myActivity)) {
                myActivity.getGlobalFunctions().callJSFunctionNew("ConfigModule.clicks.changeCatalog( '" + escapeJs(catalog.getId()) + "', '" + escapeJs(catalog.getName()) + "', '" + escapeJs(catalog.getImageLocal()) + "');");
            } else {
                dialog.dismiss();
            }
        });

        View butCancel = dialog.findViewById(R.id.but_cancel);
        butCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void cancelButton() {

    }

    @Override
    public void selectObject(Object item) {
        // Dispatches on the runtime type of the chosen list item; types other than Language and
        // ConnectionType are ignored.
        if (item instanceof Language) {
            changeLanguageEvent((Language) item);
        } else if (item instanceof ConnectionType) {
            changeConnectionTypeEvent((ConnectionType) item);
        }
    }

    @Override
    public boolean keepSectionsSelected() {
        // Always false; the sections do not keep a selection highlighted.
        return false;
    }

    @Override
    public void loadSection(int section) {
    }
    /*endregion SETTINGS SELECTOR LIST FRAGMENT AND SETTINGS CATALOGS FRAGMENT OPERATIONS*/



    private void changeConnectionTypeEvent(ConnectionType connectionType) {
        // Only the name equal to the allow_wifi_and_mobile string enables mobile downloads; any
        // other type stores false. The flag goes to the private "settings" preferences, written
        // asynchronously by apply.
        boolean allowMobileDownloads = connectionType.getName().equals(myActivity.getResources().getString(R.string.allow_wifi_and_mobile));
        myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("allowMobileDownloads", allowMobileDownloads).apply();
        settingsMenuFragment.updateConnectionType();
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    @Override
    public List<BrasaRexObject> getListElements(int listType) {
        // 21: connection types list, 0: languages list
        if (listType == SelectionListFragment.TYPE_CONNECTION_TYPE) {
            // Ids follow array order starting at 0, so an array of two names yields types with ids
            // 0 and 1.
            List<BrasaRexObject> connectionTypes = new ArrayList<>();

            String[] types = getResources().getStringArray(R.array.connection_types);
            int correlativeId = 0;
            for (String name : types) {
                ConnectionType connectionType = new ConnectionType(correlativeId);
                connectionType.setName(name);
                connectionTypes.add(connectionType);
                correlativeId++;
            }

            return connectionTypes;
        } else if (listType == SelectionListFragment.TYPE_LANGUAGE) {
            // A fresh list is returned, so callers that add or remove items do not change the
            // model's language list; an unknown listType yields an empty list.
            return new ArrayList<>(settings.getLanguages());
        }

        return new ArrayList<>();
    }

    @Override
    public void newObject() {

    }

    @Override
    public boolean stopService(Intent name) {
        return listener.stopService(name);
    }

    @Override
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        return listener.isMyServiceRunning(serviceClass);
    }

    @Override
    public void configureAdditionalFilesDownload(boolean deleteFiles) {
        listener.configureAdditionalFilesDownload(deleteFiles);
    }

    public void startAdditionalFilesDownload(String moduleId) {
        // Forwarded only when the background-downloads section is the active fragment and still
        // attached; otherwise the call is dropped.
        if (activeSectionFragment instanceof SettingsBgDownloadsFragment && activeSectionFragment.isAdded()) {
            ((SettingsBgDownloadsFragment) activeSectionFragment).startAdditionalFilesDownload(moduleId);
        }
    }

    public void additionalFilesProgressUpdate(int progress, int filesQty, String currentFileName) {
        if (activeSectionFragment instanceof SettingsBgDownloadsFragment && activeSectionFragment.isAdded()) {
            ((SettingsBgDownloadsFragment) activeSectionFragment).additionalFilesProgressUpdate(progress, filesQty, currentFileName);
        }

        // The menu gets progress whatever section is showing, so settingsMenuFragment must already
        // exist, which initComponents ensures.
        settingsMenuFragment.additionalFilesProgressUpdate(progress, filesQty, currentFileName);
    }

    public void additionalFilesDownloadCancelled() {
        if (activeSectionFragment instanceof SettingsBgDownloadsFragment && activeSectionFragment.isAdded()) {
            ((SettingsBgDownloadsFragment) activeSectionFragment).additionalFilesDownloadCancelled();
        }

        settingsMenuFragment.additionalFilesDownloadCancelled();
    }

    public void additionalFilesDownloadFinished() {
        if (activeSectionFragment instanceof SettingsBgDownloadsFragment && activeSectionFragment.isAdded()) {
            ((SettingsBgDownloadsFragment) activeSectionFragment).additionalFilesDownloadFinished();
        }

        settingsMenuFragment.additionalFilesDownloadFinished();
    }

    @Override
    public void nothingToDownload() {
        settingsMenuFragment.nothingToDownload();
    }

    /**
     * Debounces queue status. Suppose results arrive as true, then false at 0 ms and false again
     * at 150 ms. The first true sets isUpdating and is forwarded to the menu and synchro section,
     * and both falses are then ignored there. Each false reschedules the runnable, so it runs
     * once, at 350 ms, clearing the guard and reloading settings. A false that arrives while
     * isUpdating is already clear is forwarded at once and also schedules the runnable.
     */
    protected void resultQueueEvent(boolean isUpdatingStatus, QueueResult result) {
        if (!isUpdating) {
            isUpdating = isUpdatingStatus;
            settingsMenuFragment.updateSubNameSynchroSection(isUpdatingStatus);

            if (activeSectionFragment instanceof SettingsSynchroFragment && activeSectionFragment.isAdded()) {
                ((SettingsSynchroFragment) activeSectionFragment).resultQueueEvent(isUpdatingStatus, result);
            }
        }

        // A non-updating result marks the end of the queue
        if (!isUpdatingStatus) {
            handlerQueue.removeCallbacks(runnableFinalizedQueue);
            handlerQueue.postDelayed(runnableFinalizedQueue, DELAY_RESULT_QUEUE);
        }
    }

    /**
     * Starting menu section passed to the menu; 0 here, and subclasses may override it.
     */
    protected int getInitialSection() {
        return 0;
    }

    /**
     * Styling hook called from onCreateView once the container exists; it applies nothing here.
     */
    private void setXmlSkinStyles() {
    }
}
