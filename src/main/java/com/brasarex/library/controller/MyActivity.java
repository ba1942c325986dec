/*
 * Forms the shared base of the app's screens. onCreate builds the skin, progress dialog, action
 * bar and sliding menus, and registers two receivers that are removed in onDestroy. A static
 * PeriodicSyncTask, started by the first screen and stopped by the finishing entry point, is
 * shared by every instance. Most actions send a JavaScript string naming a 'brasaRex.result…'
 * callback, and the matching result or *Success method later updates the session state and calls
 * refreshActiveElements to redraw the action bar and side menu. The skin helpers build state lists
 * whose order of states decides which drawable or colour wins.
 */
package com.brasarex.library.controller;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasarex.library.R;
import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.fragments.AdvancedSearchFr;
import com.brasarex.library.fragments.CatalogsFragment;
import com.brasarex.library.fragments.ContextDialogFragment;
import com.brasarex.library.fragments.MenuPortfolio;
import com.brasarex.library.fragments.NotificationsFragment;
import com.brasarex.library.fragments.ProductsGalleryInfoFragment;
import com.brasarex.library.fragments.ReadProductCameraFragment;
import com.brasarex.library.fragments.ReadProductDialogFragment;
import com.brasarex.library.fragments.ResetCatalogPinDialogFragment;
import com.brasarex.library.fragments.SlidingMenuFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.DecimalsConfiguration;
import com.brasarex.library.model.DownloadableFile;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.LocationConfiguration;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.model.User;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.myclass.objCategories;
import com.brasarex.library.myclass.objProduct;
import com.brasarex.library.parsersXML.ParserXMLSkinSax;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppJSONParser;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CatalogGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OutboxGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.utils.TypeFaceProvider;
import com.brasarex.library.view.ProgressDialogGeneralIndeterminate;
import com.brasarex.library.view.asynctasks.GetProductPrimaryAsyncTask;
import com.brasarex.library.view.drawable.FilterableStateListDrawable;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen of the app (except Loading): it joins the action bar handler and the side
 * menu to the screen, holds the session state (active client, order, route, task, outbox,
 * portfolio, warehouse, favorite list, price lists, settings), navigates between the modules, asks
 * the JavaScript core for the actions whose answer comes back through JavaScriptComm and does the
 * common part of those answers, and offers the skin helpers (fonts, colours, state drawables) that
 * the fragments and adapters use.
 */
public class MyActivity extends CpActivity implements SlidingMenuFragment.SlidingMenuFragmentListener,
        com.brasarex.library.fragments.MenuPortfolio.MenuPortfolioListener, ContextDialogFragment.ContextDialogFragmentListener,
        CatalogsFragment.CatalogsFragmentListener,
        ResetCatalogPinDialogFragment.ResetCatalogPinDialogFragmentListener,
        NotificationsFragment.NotificationsListener,
        ReadProductDialogFragment.ReadProductDialogFragmentListener,
        ReadProductCameraFragment.ReadProductCameraFragmentListener,
        com.brasarex.library.fragments.AdvancedSearchFr.AdvancedSearchFrListener {

    private static final String LOG_TAG = "MyActivity";

    /**
     * Download progress arrives on the local broadcast manager under this action, and the extras
     * carried by each intent decide which progress hook runs.
     */
    private static final String DOWNLOADS_DONE_ACTION = "com.brasarex.library.intent_service.DOWNLOADS_DONE";
    /**
     * These three actions are registered on one receiver in onCreate, and gcmReceiver tells them
     * apart by getAction.
     */
    private static final String NEW_NOTES_BROADCAST = "NEW_NOTES_BROADCAST";
    private static final String NEW_ORDER_INSERT_BROADCAST = "NEW_ORDER_INSERT_BROADCAST";
    private static final String LIVE_PRICE_LIST_BROADCAST = "live_price_list_intent_filter";

    private static final int NOTIFICATIONS_PAGE_SIZE = 25;
    /**
     * The same tag is used to show the panel and to find it again, so goToAlerts opens at most one
     * panel and the notification results reach the live fragment.
     */
    private static final String NOTIFICATIONS_FRAGMENT_TAG = "notificationsFragment";
    private static final String ADVANCED_SEARCH_FRAGMENT_TAG = "advancedSearchFragment";

    // The periodic sync to the server runs once for the whole app, on the GlobalState web view
    private static PeriodicSyncTask periodicSyncTask;

    /**
     * These are set up in onCreate, and xmlSkin is handed to most of the dialogs and fragments
     * opened from here.
     */
    protected XMLSkin xmlSkin;
    protected ActionBarHandler actionBarHandler;
    protected ProgressDialog progressDialog;
    // Set by the catalog screens while their family animations must not run
    protected boolean stopAnim;

    private TypeFaceProvider typeFaceProvider;
    /**
     * It is volatile because a polling task reads it on a worker thread while callbacks write it
     * on another. It starts true so that a poll only waits after setTaskFinished(false).
     */
    private volatile boolean taskFinished = true;
    /**
     * This holds the trimmed code while add_line_by_code is pending. An empty string means no read
     * is in progress.
     */
    private String readProduct = "";
    /**
     * This holds the last info popup opened by showProductInfoPopup. Unit results only refresh it
     * while it is visible.
     */
    private ProductsGalleryInfoFragment productsGalleryInfoFragment;

    private LocationManager locationManager;
    /**
     * This is null until a last known position or an update arrives. getLocation and getPosition
     * read it.
     */
    private Location location;
    /**
     * Only onLocationChanged does any work, and it replaces the stored position. The provider
     * callbacks are intentionally empty.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final BroadcastReceiver downloadsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are tested in a fixed order. An intent with the progress extra is always
            // treated as progress, and missing counts read as 0.
            if (intent.hasExtra(DownloadFilesService.DOWNLOAD_FILE_PROGRESS_INTENT_EXTRA)) {
                additionalFilesProgressUpdate(intent.getIntExtra(DownloadFilesService.DOWNLOADED_FILES_INTENT_EXTRA, 0),
                        intent.getIntExtra(DownloadFilesService.TOTAL_TO_DOWNLOAD_INTENT_EXTRA, 0),
                        intent.getStringExtra(DownloadFilesService.DOWNLOAD_FILE_PROGRESS_INTENT_EXTRA));
            } else if (intent.hasExtra(DownloadFilesService.DOWNLOAD_CANCELLED_INTENT_EXTRA)) {
                additionalFilesDownloadCancelled(intent.getStringExtra(DownloadFilesService.DOWNLOAD_CANCELLED_INTENT_EXTRA));
            } else if (intent.hasExtra(DownloadFilesService.DOWNLOAD_FINISHED_INTENT_EXTRA)) {
                additionalFilesDownloadFinished();
            } else if (intent.hasExtra(DownloadFilesService.DOWNLOADED_FILE_INTENT_EXTRA)) {
                LogCp.d(LOG_TAG, "Additional file downloaded: " + intent.getStringExtra(DownloadFilesService.DOWNLOADED_FILE_INTENT_EXTRA));
            }
        }
    };

    // Pushes received by GcmIntentService while this screen lives
    private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // New notes are only checked once the core's web view is loaded, new orders only on a
            // resumed screen, and live price lists go to livePriceListReceived, which filters by
            // itself.
            if (NEW_NOTES_BROADCAST.equals(intent.getAction())) {
                if (isJsWebViewLoaded()) {
                    performGcmNotificationNewNotes();
                }
            } else if (NEW_ORDER_INSERT_BROADCAST.equals(intent.getAction())) {
                if (isActivityResumed()) {
                    resumeGcm();
                }
            } else if (LIVE_PRICE_LIST_BROADCAST.equals(intent.getAction())) {
                livePriceListReceived(intent);
            }
        }
    };

    /* ==========================================================================================
     * LIFECYCLE
     * ========================================================================================== */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every MyActivity works inside a logged session
        gs.setIsLogged(true);
        if (gs.getGsWebView() == null) {
            // The web view must exist before onCreateActivity, because the periodic sync below is
            // started with global functions that call into the core.
            gs.initGsWebView();
            // A new session: the periodic sync of an earlier one ends, onCreateActivity starts it again
            if (periodicSyncTask != null) {
                periodicSyncTask.stop();
                periodicSyncTask = null;
            }
        }

        // The skin is parsed before the progress dialog and the action bar handler are built,
        // because both take it.
        typeFaceProvider = new TypeFaceProvider();
        xmlSkin = parseXmlSkin();
        progressDialog = new ProgressDialogGeneralIndeterminate(this, xmlSkin);

        // Action bar and side menu (and the secondary menu of the screens that have one)
        actionBarHandler = ActionBarHandler.newInstance(this, xmlSkin, getMediaPath(), spSettings);
        // savedInstanceState is passed on so the handler can restore the menu's state after a
        // re-creation.
        actionBarHandler.configureSlidingMenu(savedInstanceState);
        configureSecondarySlidingMenu();

        // The download receiver is local, while the push receiver is registered on the context for
        // the actions that GcmIntentService sends. Every live MyActivity registers its own copy,
        // which is why the handlers check isActivityResumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadsReceiver, new IntentFilter(DOWNLOADS_DONE_ACTION));
        IntentFilter gcmFilter = new IntentFilter();
        gcmFilter.addAction(NEW_NOTES_BROADCAST);
        gcmFilter.addAction(NEW_ORDER_INSERT_BROADCAST);
        gcmFilter.addAction(LIVE_PRICE_LIST_BROADCAST);
        registerReceiver(gcmReceiver, gcmFilter);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        // The field is static, so only the first screen of a session starts the sync, and later
        // screens reuse it.
        if (periodicSyncTask == null) {
            periodicSyncTask = new PeriodicSyncTask(getApplicationContext(), new GlobalFunctions(getApplicationContext()));
            periodicSyncTask.start();
        }
        // The error was saved by a screen that could not show it. It is shown here, once, on the
        // first MyActivity created afterwards.
        showSavedJsInternalError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates follow resume and pause, so a screen in the background does not keep
        // the provider running.
        startLocationUpdates();
        if (actionBarHandler != null) {
            // When updateSlidingMenu reports that nothing was rebuilt, only the active elements
            // are refreshed.
            if (!actionBarHandler.updateSlidingMenu()) {
                actionBarHandler.updateActiveElements();
            }
        }
        // Invalidating the options menu makes onPrepareOptionsMenu run again, so the badges and
        // buttons reflect state changed while the screen was away.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are removed here. A missing unregister would leak
        // the screen through the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadsReceiver);
        unregisterReceiver(gcmReceiver);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only the entry point, and only when it is really finishing, ends the shared sync. Other
        // screens closing, or a rotation, leave it running.
        if (isEntryPoint() && isFinishing() && periodicSyncTask != null) {
            periodicSyncTask.stop();
            periodicSyncTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The handler's return value decides whether the menu is displayed.
        return actionBarHandler.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The base result is kept and the handler only adjusts the items, so a subclass's
        // preparation is not overridden.
        actionBarHandler.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments that started an activity through this one get its result from the bus
        ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionBarHandler != null) {
            // After a configuration change, such as a rotation, the sliding menu is set up again
            // for the new configuration.
            actionBarHandler.reconfigureSlidingMenu();
        }
    }

    /**
     * Writes the screen title in the action bar's title view with the skin's title style.
     * Subclasses replace the text after calling super when they have their own title.
     */
    public void setTitle(TextView textView) {
        textView.setText(getTitle());
        // The text is taken from the activity title first, and the handler then applies the skin's
        // title style.
        actionBarHandler.setTitleStyle();
    }

    /**
     * Hook for the screens with a secondary (right) sliding menu.
     */
    protected void configureSecondarySlidingMenu() {
    }

    public int getSlidingMenuTouchMode() {
        // With margin touch mode the menu opens only from a swipe near the screen edge, so content
        // gestures keep working. Subclasses can override it.
        return SlidingMenu.TOUCHMODE_MARGIN;
    }

    public void fragmentTransactionCommit(FragmentTransaction fragmentTransaction) {
        // A transaction that comes after onSaveInstanceState (e.g. an answer of the core that
        // arrives while the screen is stopped) must not throw
        if (!isFinishing() && !isCpActivityDestroyed()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private XMLSkin parseXmlSkin() {
        // The skin path is the files folder, then CP_FOLDER and the company code, then
        // XML_SKIN_FOLDER and the catalog, then the skin file. A different code or catalog in the
        // session therefore loads a different skin.
        String skinPath = getFilesDir().getPath() + AppConstants.CP_FOLDER + getCode()
                + AppConstants.XML_SKIN_FOLDER + getCatalog() + File.separator + ParserXMLSkinSax.XML_SKIN_FILE;
        return new ParserXMLSkinSax().ParserXMLSkinSax(new File(skinPath));
    }

    public XMLSkin getXmlSkin() {
        return xmlSkin;
    }

    public TypeFaceProvider getTypeFaceProvider() {
        return typeFaceProvider;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /* ==========================================================================================
     * SESSION STATE
     * ========================================================================================== */

    public boolean hasModule(String module) {
        // Each enabled module is trimmed before an exact, case-sensitive comparison, so a stored "
        // X " matches "X" but "x" does not.
        for (String enabledModule : getGlobalFunctions().getModules()) {
            if (enabledModule.trim().equals(module)) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences getSession() {
        // The store is opened on each call, so values just written with apply by the login or by
        // the core are seen.
        return getSharedPreferences(AppConstants.SP_SESSION, MODE_PRIVATE);
    }

    public String getCode() {
        return getSession().getString(AppConstants.SP_CODE, "");
    }

    public String getCatalog() {
        return getSession().getString(AppConstants.SP_CATALOG, "");
    }

    public int getUserID() {
        // The id is stored as a string, and a missing one reads as "0" before parsing.
        return AppUtils.parseInt(getSession().getString(AppConstants.SP_USER_ID, "0"));
    }

    public User getSessionUser() {
        return User.parseUser(getSession().getString(AppConstants.SP_SESSION_USER, "{}"));
    }

    /**
     * Family tree of the catalog (loaded by JavaScriptComm.responseCategories).
     */
    public List<objCategories> getMainFamilies() {
        List<objCategories> mainFamilies = gs.getMainFamilies();
        // A null tree gives a new empty list, so callers can iterate without a null check.
        return mainFamilies != null ? mainFamilies : new ArrayList<>();
    }

    /**
     * Products of the family of the given product, looked up in the family tree (the "more
     * products" of the product view).
     */
    public List<ProductPrimary> getRelatedProducts(ProductPrimary productPrimary, List<objCategories> families) {
        List<ProductPrimary> relatedProducts = new ArrayList<>();
        // The product's own family is searched in the whole tree, and the product itself is not
        // filtered out, so it appears among its related products when its family lists it.
        objCategories family = findFamily(families, productPrimary.getFamilyId());
        if (family != null && family.getProducts() != null) {
            for (objProduct product : family.getProducts()) {
                relatedProducts.add(new ProductPrimary(product));
            }
        }
        return relatedProducts;
    }

    /**
     * The search is depth first: a family is tested, then its subfamilies, before the next
     * sibling. For example, in [A(1) with child B(5), C(5)], id 5 returns B.
     */
    private static objCategories findFamily(List<objCategories> families, int familyId) {
        if (families == null) {
            return null;
        }
        for (objCategories family : families) {
            if (family.getFamily_id() == familyId) {
                return family;
            }
            objCategories found = findFamily(family.getSubfamilies(), familyId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public ClientObject getActiveClient() {
        return gs.getActiveClient();
    }

    public void setActiveClient(ClientObject client) {
        // A null client is routed through activateClient to unSelectClient.
        activateClient(client);
    }

    public Order getActiveOrder() {
        return gs.getActiveOrder();
    }

    /**
     * Also called by JavaScriptComm when the core sets or changes the order of its cart.
     */
    public void setActiveOrder(Order order) {
        gs.setActiveOrder(order);
        // A new order changes what the orders list and the product cards show, so both are marked
        // for refresh.
        gs.setRefreshOrdersList(true);
        gs.setRefreshProductsList(true);
        refreshActiveElements();
    }

    public Route getActiveRoute() {
        return gs.getActiveRoute();
    }

    public Task getActiveTask() {
        return gs.getActiveTask();
    }

    public boolean isActiveTask() {
        // deactivateActiveTask stores an empty Task rather than null, so an active task needs both
        // a non-null value and a non-zero id.
        return gs.getActiveTask() != null && gs.getActiveTask().getTaskId() != 0;
    }

    public Response getActiveResponse() {
        return gs.getActiveResponse();
    }

    public void setActiveResponse(Response response) {
        gs.setActiveResponse(response);
    }

    public void setActiveTaskAndResponse(Task task, Response response) {
        gs.setActiveTask(task);
        gs.setActiveResponse(response);
        refreshActiveElements();
    }

    public OutboxObject getActiveOutbox() {
        return gs.getActiveOutbox();
    }

    public boolean isActiveOutbox() {
        // Outboxes use the same convention: an empty OutboxObject with id 0 means none.
        return gs.getActiveOutbox() != null && gs.getActiveOutbox().getId() != 0;
    }

    /**
     * Called by JavaScriptComm when the core activates an outbox (docorder).
     */
    public void setActiveOutbox(OutboxObject outbox) {
        // Null is replaced by an empty object, so getActiveOutbox callers get an object and
        // isActiveOutbox decides by the id.
        gs.setActiveOutbox(outbox != null ? outbox : new OutboxObject());
        refreshActiveElements();
    }

    public Portfolio getActivePortfolio() {
        return gs.getActivePortfolio();
    }

    public boolean isActivePortfolio() {
        return gs.getActivePortfolio() != null && gs.getActivePortfolio().getId() != 0;
    }

    public void setActivePortfolio(Portfolio portfolio) {
        // An empty Portfolio means none, following the same convention as outboxes.
        gs.setActivePortfolio(portfolio != null ? portfolio : new Portfolio());
        // The side menu turns into the portfolio menu (or back)
        if (!actionBarHandler.updateSlidingMenu()) {
            actionBarHandler.updateActiveElements();
        }
        // Portfolio state changes which action bar items show, so the menu is prepared again.
        invalidateOptionsMenu();
    }

    /**
     * A portfolio session is open while the active portfolio has its business visit running.
     */
    public boolean isPortfolioSessionOpen() {
        return isActivePortfolio() && gs.getActivePortfolio().isBusinessVisitInProgress();
    }

    @Override
    public Warehouse getActiveWarehouse() {
        return gs.getActiveWarehouse();
    }

    public boolean isActiveWarehouse() {
        // A warehouse counts as active only with a non-zero object id. resultDeactivateWarehouse
        // stores an empty one.
        return gs.getActiveWarehouse() != null && gs.getActiveWarehouse().getCpObjectId() != 0;
    }

    @Override
    public List<Warehouse> getWarehouses() {
        // The list is parsed from the session each time, with "[]" when nothing is stored, and a
        // null parse gives an empty list.
        List<Warehouse> warehouses = Warehouse.Companion.parseWarehouses(
                getSession().getString(AppConstants.SP_CATALOG_WAREHOUSES, "[]"));
        return warehouses != null ? warehouses : new ArrayList<>();
    }

    @Override
    public List<PriceList> getCatalogPriceLists() {
        List<PriceList> priceLists = ClientsJSONParser.parsePriceLists(
                getSession().getString(AppConstants.SP_SESSION_PRICE_LISTS, "[]"));
        return priceLists != null ? priceLists : new ArrayList<>();
    }

    @Override
    public PriceList getActivePriceList() {
        // The first selected list wins. With none selected the result is an empty PriceList, never
        // null.
        for (PriceList priceList : getCatalogPriceLists()) {
            if (priceList.isSelected()) {
                return priceList;
            }
        }
        return new PriceList();
    }

    public FavoriteList getActiveFavoriteList() {
        return gs.getActiveFavoriteList();
    }

    public void setActiveFavoriteList(FavoriteList favoriteList) {
        gs.setActiveFavoriteList(favoriteList);
        invalidateOptionsMenu();
    }

    public List<TaskForm> getTaskForms() {
        List<TaskForm> taskForms = TasksGsonParser.parseTaskForms(
                getSharedPreferences(AppConstants.SP_TASKS_SETTINGS, MODE_PRIVATE).getString(AppConstants.SP_TASKS_TASK_FORMS, "[]"));
        return taskForms != null ? taskForms : new ArrayList<>();
    }

    public DecimalsConfiguration getDecimalsConfiguration() {
        String decimals = getSharedPreferences(AppConstants.SP_CATALOG_SETTINGS, MODE_PRIVATE)
                .getString(AppConstants.SP_CATALOG_PRODUCTS_DECIMALS, "");
        // A blank setting or one that throws while parsing falls back to a default
        // DecimalsConfiguration. The bad value is logged.
        DecimalsConfiguration decimalsConfiguration = null;
        if (!decimals.trim().isEmpty()) {
            try {
                decimalsConfiguration = CatalogGsonParser.parseDecimalsConfiguration(decimals);
            } catch (RuntimeException e) {
                LogCp.e(LOG_TAG, "Wrong decimals configuration: " + decimals, e);
            }
        }
        return decimalsConfiguration != null ? decimalsConfiguration : new DecimalsConfiguration();
    }

    public boolean isTaskFinished() {
        // RequestLivePriceListAsyncTask polls this value from its worker thread.
        return taskFinished;
    }

    public void setTaskFinished(boolean taskFinished) {
        this.taskFinished = taskFinished;
    }

    /* ---------- settings read from the stores that JavaScriptComm.responseModules writes ---------- */

    private SharedPreferences getCatalogSettings() {
        return getSharedPreferences(AppConstants.SP_CATALOG_SETTINGS, MODE_PRIVATE);
    }

    private SharedPreferences getOrdersSettings() {
        return getSharedPreferences(AppConstants.SP_ORDERS_SETTINGS, MODE_PRIVATE);
    }

    public int getProductsPrimaryPageSize() {
        // The page sizes default to 25 when the configuration has not stored them.
        return getCatalogSettings().getInt(AppConstants.SP_CATALOG_PRODUCTS_PRIMARY_PAGE_SIZE, 25);
    }

    public int getProductsReferencePageSize() {
        return getCatalogSettings().getInt(AppConstants.SP_CATALOG_PRODUCTS_REFERENCE_PAGE_SIZE, 25);
    }

    public boolean getProductsReferenceShowXmlProductView() {
        return getCatalogSettings().getBoolean(AppConstants.SP_CATALOG_PRODUCTS_REFERENCE_SHOW_XML_PRODUCT_VIEW, false);
    }

    public boolean isStockDisplayHidden() {
        return getCatalogSettings().getBoolean(AppConstants.SP_CATALOG_STOCK_DISPLAY_HIDDEN, false);
    }

    public boolean isLotsDisplayHidden() {
        return getCatalogSettings().getBoolean(AppConstants.SP_CATALOG_LOTS_DISPLAY_HIDDEN, false);
    }

    public boolean isPointsWithPrices() {
        return getCatalogSettings().getBoolean(AppConstants.SP_CATALOG_POINTS_WITH_PRICES, false);
    }

    public boolean isUnitsPriceView() {
        // Both checks read the same int. With the default 0, each is true only if its mode
        // constant is 0.
        return getCatalogSettings().getInt(AppConstants.SP_CATALOG_UNITS_PRICE_VIEW, 0) == AppConstants.UNITS_PRICE_VIEW_MODE_SINGLE;
    }

    public boolean isUnitsPriceViewAll() {
        return getCatalogSettings().getInt(AppConstants.SP_CATALOG_UNITS_PRICE_VIEW, 0) == AppConstants.UNITS_PRICE_VIEW_MODE_ALL;
    }

    public boolean isShowFamilyProductsNumber() {
        return getCatalogSettings().getBoolean(AppConstants.SP_CATALOG_SHOW_FAMILY_PRODUCTS_NUMBER, true);
    }

    public int getResetCatalogPin(int defaultPin) {
        return getCatalogSettings().getInt(AppConstants.SP_CATALOG_RESET_PIN, defaultPin);
    }

    /**
     * Units added by each tap of the "+" of the grid calculator (settings "calculator_value").
     */
    public float getIncUnitsValue() {
        return spSettings.getFloat(AppConstants.SP_CALCULATOR, 1f);
    }

    /**
     * True while the points section of an order is shown (OrderPointsFragment keeps the flag).
     */
    public boolean getOrdersPointMode() {
        return getOrdersSettings().getBoolean(AppConstants.SP_ORDERS_POINT_MODE, false);
    }

    public boolean isAddProductWithoutCalculator() {
        // The value is stored as text, and only "true" in any case turns it on. For example, "1"
        // or "yes" read as false.
        return getOrdersSettings().getString(AppConstants.SP_ORDERS_ADD_PRODUCT_WITHOUT_CALCULATOR, "false").equalsIgnoreCase("true");
    }

    /**
     * True when the order bubble counts the items of the order instead of its lines.
     */
    public boolean isBubbleTextProducts() {
        return getOrdersSettings().getString(AppConstants.SP_ORDERS_NEW_PRODUCTS_NOTIFICATION, "false").equalsIgnoreCase("true");
    }

    /**
     * True when the session user is one of the coordinators of the joint orders.
     */
    public boolean checkCoordinatorUserId() {
        String coordinators = getOrdersSettings().getString(AppConstants.SP_ORDERS_JOINT_COORDINATOR_USER_IDS, "");
        // The setting is split on commas and blank pieces are skipped. For example, "4, 17,,22"
        // with user id 17 gives true.
        for (String userId : coordinators.split(",")) {
            if (!userId.trim().isEmpty() && AppUtils.parseInt(userId.trim()) == getUserID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders are disabled while they need a client and there is neither an active client nor an
     * active order.
     */
    public boolean ordersDisabled() {
        // Only a stored "false" lifts the client requirement. With the default "true", having an
        // active client or an active order is enough to enable orders.
        return !getOrdersSettings().getString(AppConstants.SP_ORDERS_CREATE_WITH_CLIENT_SELECTED, "true").equalsIgnoreCase("false")
                && getActiveClient() == null && getActiveOrder() == null;
    }

    public boolean getLivePriceListsFromConfig() {
        return getSharedPreferences(AppConstants.SP_CLIENTS_SETTINGS, MODE_PRIVATE)
                .getString(AppConstants.SP_CLIENTS_LIVE_PRICE_LISTS, "false").equalsIgnoreCase("true");
    }

    /**
     * Order type used for the history of the dashboard KPIs (1: orders by default).
     */
    public int getDashboardKpiOrdersType() {
        String type = getSharedPreferences(AppConstants.SP_DASHBOARD_SETTINGS, MODE_PRIVATE)
                .getString(AppConstants.SP_DASHBOARD_KPI_ORDERSTYPE_FOR_HISTORY, "1");
        // A blank value falls back to 1, and " 3 " parses as 3.
        return type.trim().isEmpty() ? 1 : AppUtils.parseInt(type.trim());
    }

    public boolean hasInfoEnabled() {
        // These are base defaults: info shown, no more or advanced-search buttons, no filters.
        // Screens that have them override these.
        return true;
    }

    public boolean hasMoreButtonEnabled() {
        return false;
    }

    public boolean hasAdvancedSearchButtonEnabled() {
        return false;
    }

    public boolean areFiltersApplied() {
        return false;
    }

    /* ---------- read product (barcode / manual code) ---------- */

    public String getReadProduct() {
        return readProduct;
    }

    public void resetReadProduct() {
        readProduct = "";
    }

    public boolean isReadProductNumeric() {
        String inputType = getOrdersSettings().getString(AppConstants.SP_ORDERS_READ_PRODUCT_INPUT_TYPE, "");
        // Numeric input is chosen when the stored value is the numeric constant written as a
        // string, or the word "numeric" in any case.
        return inputType.equals(String.valueOf(AppConstants.INPUT_TYPE_NUMERIC)) || inputType.equalsIgnoreCase("numeric");
    }

    /**
     * Opens the camera reader or the code dialog, as the orders configuration says.
     */
    public void readProductEvent(ImageButton readProductButton) {
        String mode = getOrdersSettings().getString(AppConstants.SP_ORDERS_READ_PRODUCT, AppConstants.SP_ORDERS_READ_PRODUCT_MANUAL);
        // The camera opens only for the barcode-camera value. The default or any other value opens
        // the manual code dialog.
        if (AppConstants.SP_ORDERS_READ_PRODUCT_BARCODE_CAMERA.equalsIgnoreCase(mode)) {
            ReadProductCameraFragment.newInstance(xmlSkin).show(getSupportFragmentManager(), "readProductCameraFragment");
        } else {
            ReadProductDialogFragment.newInstance(xmlSkin).show(getSupportFragmentManager(), "readProductDialogFragment");
        }
    }

    /**
     * A product code was read: it is added to the active order; the answer comes back as
     * resultUpdateProductUnits, which resets the read product.
     */
    @Override
    public void readProduct(String code) {
        // Null or blank codes are ignored, and readProduct keeps its previous value.
        if (code == null || code.trim().isEmpty()) {
            return;
        }
        if (ordersDisabled()) {
            // When orders need a client, the popup is offered instead, and readProduct is not set.
            ordersSelectClientPopup();
            return;
        }
        // The code is stored before the call, so a failing answer can clear it through
        // resultUpdateProductUnitsFailed.
        readProduct = code.trim();
        getGlobalFunctions().callJSFunctionNew("OrderCartModule.clicks.add.add_line_by_code("
                + JSONObject.quote(readProduct) + ", 'brasaRex.resultUpdateProductUnits');");
    }

    /* ==========================================================================================
     * NAVIGATION
     * ========================================================================================== */

    private static Intent actionIntent(String actionSuffix) {
        // The action is the app's package name with the suffix appended, so the same library
        // screens resolve inside whichever app package hosts them.
        return new Intent(GlobalState.getPackageNameString() + actionSuffix);
    }

    /**
     * Opens the screen of a module, bringing it to the front if it is already in the stack.
     */
    private void startModule(Intent intent) {
        // REORDER_TO_FRONT brings an existing instance of the module forward instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Action suffix (appended to the package name) of the screen that serves the entry point
     * module stored in the configuration; the default action of the app for any other value.
     */
    public static String getEntryPointAction(Context context, String entryPointModule) {
        // Null becomes empty, and the value is trimmed and upper-cased with Locale.US so the match
        // does not depend on the device language. For example, " home " matches "HOME".
        String module = entryPointModule == null ? "" : entryPointModule.trim().toUpperCase(Locale.US);
        switch (module) {
            case AppConstants.MODULE_HOME:
            case "HOME":
                return AppConstants.HOME_ACTION;
            case AppConstants.MODULE_COLLECTIONS_APP:
            case AppConstants.MODULE_COLLECTIONS:
            case "CATALOG":
                return AppConstants.MENU_CATEGORIES_ACTION;
            case AppConstants.MODULE_PRODUCTS:
                return AppConstants.SUB_CATEGORY_LIST_ACTION;
            case AppConstants.MODULE_TASKS:
            case AppConstants.MODULE_ROUTES:
                return AppConstants.TASKS_MANAGER_ACTION;
            case AppConstants.MODULE_PROJECTS:
                return AppConstants.PROJECTS_MANAGER_ACTION;
            case AppConstants.MODULE_DASHBOARD:
                return AppConstants.DASHBOARD_ACTION;
            case AppConstants.MODULE_ORDERS:
                return AppConstants.ORDERS_ACTION;
            case AppConstants.MODULE_DOCS:
                return AppConstants.OUTBOXES_ACTION;
            case AppConstants.MODULE_FAVORITES:
                return AppConstants.FAVORITES_ACTION;
            case AppConstants.MODULE_BOOKS:
                return AppConstants.BOOKS_ACTION;
            case AppConstants.MODULE_PORTFOLIOS:
                return AppConstants.PORTFOLIOS_ACTION;
            default:
                // An unknown or empty module falls back to the resource default action.
                return context.getString(R.string.entry_point_default_action);
        }
    }

    /**
     * Back to the first screen of the session: the other screens close on the broadcast.
     */
    public void goToEntryPoint() {
        if (isEntryPoint()) {
            // The entry point itself has nowhere to go back to.
            return;
        }
        // The stored entry point action is used, or the resource default when none was saved.
        String entryPointAction = spSettings.getString(AppConstants.SP_ENTRY_POINT_ACTION, getString(R.string.entry_point_default_action));
        Intent intent = actionIntent(entryPointAction);
        intent.putExtra(AppConstants.ENTRY_POINT_INTENT_EXTRA, true);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing entry point and hands
        // it the intent instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The broadcast goes out before the start, so the other screens are told to close as the
        // entry point comes forward.
        sendEntryPointBroadcast();
        startActivity(intent);
    }

    @Override
    public void goToHome() {
        String entryPointAction = spSettings.getString(AppConstants.SP_ENTRY_POINT_ACTION, getString(R.string.entry_point_default_action));
        // When home is the entry point, the entry point path is used, so the home screen is not
        // stacked twice.
        if (AppConstants.HOME_ACTION.equals(entryPointAction)) {
            goToEntryPoint();
        } else {
            startModule(actionIntent(AppConstants.HOME_ACTION));
        }
    }

    @Override
    public void goToDashboard(String initialSection) {
        Intent intent = actionIntent(AppConstants.DASHBOARD_ACTION);
        // A null or empty section adds no extra, so the dashboard uses its own default.
        if (initialSection != null && !initialSection.isEmpty()) {
            intent.putExtra("intentExtraInitialSection", initialSection);
        }
        startModule(intent);
    }

    @Override
    public void goToCatalog() {
        startModule(actionIntent(AppConstants.MENU_CATEGORIES_ACTION));
    }

    /**
     * Product list of the whole catalog, shown with the given list view ("" for the configured
     * one).
     */
    @Override
    public void goToProducts(String listView) {
        Intent intent = actionIntent(AppConstants.SUB_CATEGORY_LIST_ACTION);
        // Null is sent as "", which the target treats as the configured list view.
        intent.putExtra("intentExtraListView", listView != null ? listView : "");
        startModule(intent);
    }

    /**
     * Product view of a primary product; products without XML view show their info popup.
     */
    public void goToProduct(ProductPrimary productPrimary, FragmentManager fragmentManager, int initialSection) {
        // Tracking runs before the popup check, so views through the popup are also counted.
        TrackingController.trackPortfolioProductView(this, productPrimary, getActivePortfolio());
        if (productPrimary.isHiddenXmlView()) {
            showProductInfoPopup(productPrimary, fragmentManager, initialSection);
            return;
        }
        Intent intent = actionIntent(AppConstants.PRODUCT_VIEW_ACTION);
        // The id goes as a string next to the whole object, for screens that read one or the
        // other.
        intent.putExtra(AppConstants.INTENT_EXTRA_PRODUCT_ID, String.valueOf(productPrimary.getProductPrimaryId()));
        intent.putExtra(AppConstants.INTENT_EXTRA_PRODUCT_PRIMARY, productPrimary);
        intent.putExtra("intentExtraInitialSection", initialSection);
        intent.putExtra("intent_extra_catalog_ab_title", productPrimary.getName());
        startActivity(intent);
    }

    public void goToProductReference(Product product, int initialSection) {
        Intent intent = actionIntent(AppConstants.PRODUCT_VIEW_REFERENCE_ACTION);
        intent.putExtra(AppConstants.INTENT_EXTRA_PRODUCT, product);
        intent.putExtra("intentExtraInitialSection", initialSection);
        startActivity(intent);
    }

    public void goToAdvancedSearch(ProductPrimary productPrimary) {
        AdvancedSearchFr.Companion.newInstance(xmlSkin, productPrimary).show(getSupportFragmentManager(), ADVANCED_SEARCH_FRAGMENT_TAG);
    }

    @Override
    public void goToBooks() {
        startModule(actionIntent(AppConstants.BOOKS_ACTION));
    }

    public void goToBook(Book book) {
        Intent intent = actionIntent(AppConstants.BOOK_DETAIL_ACTION);
        intent.putExtra("bookIntentExtra", book);
        startActivity(intent);
    }

    @Override
    public void goToFavorites() {
        startModule(actionIntent(AppConstants.FAVORITES_ACTION));
    }

    /**
     * Clients list; "route" opens it on the routes.
     */
    @Override
    public void goToClients(String showRoutes) {
        // The clients screen is started by class rather than by action, and still through
        // startModule so an open list is reused.
        Intent intent = new Intent(this, com.brasarex.library.activities.clients.Client.class);
        intent.putExtra("showRoutes", showRoutes != null ? showRoutes : "");
        startModule(intent);
    }

    /**
     * Card of the active client.
     */
    @Override
    public void goToClientDetail() {
        if (getActiveClient() != null) {
            // Here -1 and false mean the configured section and no result expected.
            goToClientDetail(getActiveClient(), -1, false);
        }
    }

    /**
     * @param initialSection section to open, -1 for the configured one
     * @param forResult      the caller (clients list) wants to know whether to refresh
     */
    public void goToClientDetail(ClientObject client, int initialSection, boolean forResult) {
        Intent intent = actionIntent(AppConstants.CLIENT_DETAIL_ACTION);
        intent.putExtra(AppConstants.INTENT_EXTRA_CLIENT, client);
        if (initialSection >= 0) {
            intent.putExtra("initialSectionIntentExtra", initialSection);
        }
        // The result of a for-result start comes back through onActivityResult and is posted on
        // ActivityResultBus.
        if (forResult) {
            startActivityForResult(intent, 1013);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The active order is opened in its detail; without one, the orders list.
     */
    @Override
    public void goToOrders() {
        // With an active order the detail opens directly. Otherwise goToCarrito shows the list.
        if (getActiveOrder() != null) {
            startActivity(orderDetailIntent());
        } else {
            goToCarrito();
        }
    }

    public void goToOrderDetail(Order order) {
        // The order is made active first, because the detail screen works on the active order.
        setActiveOrder(order);
        startActivity(orderDetailIntent());
    }

    private Intent orderDetailIntent() {
        // With the projects module enabled, orders open in the project order detail instead.
        return actionIntent(hasModule(AppConstants.MODULE_PROJECTS) ? AppConstants.PROJECT_ORDER_DETAIL_ACTION : AppConstants.ORDER_DETAIL_ACTION);
    }

    /**
     * Orders list.
     */
    public void goToCarrito() {
        startModule(actionIntent(AppConstants.ORDERS_ACTION));
    }

    @Override
    public void goToTasks() {
        // With projects enabled, tasks open in the projects manager filtered by ALL_PROFILE,
        // without reload.
        if (hasModule(AppConstants.MODULE_PROJECTS)) {
            goToProjectsManager(TasksFilter.ALL_PROFILE, false);
        } else {
            startModule(actionIntent(AppConstants.TASKS_MANAGER_ACTION));
        }
    }

    /**
     * @param type           filter profile of the tasks list
     * @param refreshOnNewIntent reload the tasks manager if it was already open
     */
    public void goToTasksManager(Task task, Route route, int type, boolean refreshOnNewIntent) {
        Intent intent = actionIntent(AppConstants.TASKS_MANAGER_ACTION);
        if (task != null) {
            intent.putExtra("task", task);
        }
        if (route != null) {
            intent.putExtra("intentExtraRoute", route);
        }
        intent.putExtra("type", type);
        intent.putExtra("refreshOnNewIntent", refreshOnNewIntent);
        startModule(intent);
    }

    /**
     * Report of the active task.
     */
    @Override
    public void goToTask() {
        if (isActiveTask()) {
            goToTaskReport(getActiveTask(), getActiveResponse());
        }
    }

    public void goToTaskReport(Task task, Response response) {
        Intent intent = actionIntent(AppConstants.TASK_REPORT_ACTION);
        intent.putExtra("task", task);
        if (response != null) {
            intent.putExtra("response", response);
        }
        startActivityForResult(intent, 1014);
    }

    /**
     * Driving directions to the point, in the maps app of the device.
     */
    public void goToMapRoute(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // A geo URI with a query is used. For example, 41.38, 2.17 gives "geo:0,0?q=41.38,2.17".
        Intent intent = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("geo:0,0?q=" + latLng.latitude + "," + latLng.longitude));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogCp.w(LOG_TAG, "No maps application to show the route");
        }
    }

    /**
     * Outboxes list (interests).
     */
    @Override
    public void goToInterests() {
        startModule(actionIntent(AppConstants.OUTBOXES_ACTION));
    }

    public void goToOutbox(OutboxObject outbox) {
        Intent intent = actionIntent(AppConstants.OUTBOX_ACTION);
        // A null outbox is sent as id 0L.
        intent.putExtra("intentExtraOutboxObjectId", outbox != null ? outbox.getId() : 0L);
        startActivity(intent);
    }

    /**
     * Notifications (alerts) panel.
     */
    @Override
    public void goToAlerts() {
        // The panel is looked up by tag so that repeated taps do not stack panels.
        if (getSupportFragmentManager().findFragmentByTag(NOTIFICATIONS_FRAGMENT_TAG) == null) {
            NotificationsFragment.newInstance(xmlSkin).show(getSupportFragmentManager(), NOTIFICATIONS_FRAGMENT_TAG);
        }
    }

    @Override
    public void goToSettings() {
        startModule(actionIntent(AppConstants.SETTINGS_ACTION));
    }

    /**
     * @param modeType 0 free mode, 1 business visit
     */
    @Override
    public void goToPortfolios(int modeType) {
        goToPortfolios(modeType, new Task());
    }

    public void goToPortfolios(int modeType, Task businessVisitTask) {
        Intent intent = actionIntent(AppConstants.PORTFOLIOS_ACTION);
        intent.putExtra("modeType", modeType);
        // The screen always gets a task, an empty Task when none is given.
        intent.putExtra("portfolioTask", businessVisitTask != null ? businessVisitTask : new Task());
        // a new screen (CLEAR_TOP wins over REORDER_TO_FRONT): Portfolios reads its task only when created
        startModule(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void goToPortfolioSplash(Portfolio portfolio) {
        Intent intent = actionIntent(AppConstants.PORTFOLIO_SPLASH_ACTION);
        // With no active client, an empty ClientObject is sent so the extra is always present.
        intent.putExtra("intentExtraActiveClient", getActiveClient() != null ? getActiveClient() : new ClientObject());
        intent.putExtra("intentExtraActivePortfolio", portfolio);
        startActivity(intent);
    }

    /**
     * Home of the active portfolio.
     */
    @Override
    public void goToPortfolio(Portfolio portfolio) {
        // a new screen (CLEAR_TOP wins over REORDER_TO_FRONT): PortfolioHome reads its portfolio only when created
        startModule(actionIntent(AppConstants.PORTFOLIO_HOME_ACTION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Portfolio editor; the list gets the saved portfolio back (request 1019).
     */
    public void goToPortfolioManager(Portfolio portfolio) {
        Intent intent = actionIntent(AppConstants.PORTFOLIO_MANAGER_ACTION);
        intent.putExtra("intentExtraPortfolio", portfolio);
        // The editor runs for result, so the list hears about the save through onActivityResult.
        startActivityForResult(intent, 1019);
    }

    public void goToPortfolioProducts(PortfolioFamily portfolioFamily) {
        Intent intent = actionIntent(AppConstants.PORTFOLIO_PRODUCTS_ACTION);
        intent.putExtra("intentExtraPortfolioFamily", portfolioFamily);
        startActivity(intent);
    }

    public void goToProjectsManager(int type, boolean refreshOnNewIntent) {
        Intent intent = actionIntent(AppConstants.PROJECTS_MANAGER_ACTION);
        intent.putExtra("type", type);
        intent.putExtra("refreshOnNewIntent", refreshOnNewIntent);
        startModule(intent);
    }

    /**
     * Detail (data, customer, forms) of a project.
     */
    public void goToProject(Task project) {
        Intent intent = actionIntent(AppConstants.PROJECT_ACTION);
        intent.putExtra("projectIntentExtra", project);
        startActivity(intent);
    }

    /**
     * Photo gallery of the given images, opened on the given one.
     */
    public void openPhotoGallery(List<String> photos, String photo, String layoutStyleBorder) {
        Intent intent = actionIntent(AppConstants.PHOTO_GALLERY_ACTION);
        // The list is passed as a String array. A null list throws here.
        intent.putExtra("photos", photos.toArray(new String[0]));
        intent.putExtra("photo_file", photo);
        intent.putExtra("layoutStyleBorder", layoutStyleBorder);
        startActivity(intent);
    }

    /* ==========================================================================================
     * ACTIONS ANSWERED BY THE CORE THROUGH JavaScriptComm
     * ========================================================================================== */

    private void callJS(String function) {
        // Calls go through this screen's global functions, unlike performToServer, which uses the
        // GlobalState web view.
        getGlobalFunctions().callJSFunctionNew(function);
    }

    /**
     * Action bar and side menu show the active elements again.
     */
    protected void refreshActiveElements() {
        // The menu is invalidated first, and the handler refreshes only when it exists, because
        // some callbacks can arrive before onCreate has built it.
        invalidateOptionsMenu();
        if (actionBarHandler != null) {
            actionBarHandler.updateActiveElements();
        }
    }

    /**
     * Sends the local changes to the server (webservice.sincro.toServer) through the core of the
     * app (GlobalState web view), which outlives this screen.
     */
    public void performToServer(String script, boolean isDoubleCheckPermissions) {
        // Without a connection nothing is sent and nothing is retried here. The message is only
        // logged.
        if (AppUtils.checkConnectionWithoutToast(this)) {
            getGlobalFunctions().callGlobalStateJSFunction(script, isDoubleCheckPermissions);
        } else {
            LogCp.d(LOG_TAG, "performToServer - no connection, changes stay queued: " + script);
        }
    }

    /* ---------- client ---------- */

    private void activateClient(ClientObject client) {
        // Null is treated as a request to deselect.
        if (client == null) {
            unSelectClient();
            return;
        }
        // The client is stored and shown before the core answers, and resultActivateClient arrives
        // later through the callback.
        gs.setActiveClient(client);
        refreshActiveElements();
        callJS("ClientModule.ws.activateClient(" + client.getId() + ", 'brasaRex.resultActivateClient');");
    }

    /**
     * Deselects the active client; its order (if any) is closed with it, and the screens react
     * to both in clientDeactivated.
     */
    @Override
    public void unSelectClient() {
        // An active order is closed before the client goes, its bubble count is set to 0 and the
        // orders list is marked for refresh.
        if (getActiveOrder() != null) {
            getGlobalFunctions().deactivateActiveOrder();
            spSettings.edit().putFloat(AppConstants.SP_ORDERS_NEW_PRODUCTS, 0f).apply();
            gs.setRefreshOrdersList(true);
        }
        gs.setActiveClient(null);
        refreshActiveElements();
        callJS("ClientModule.ws.deactivateClient('brasaRex.resultDeactivateClient');");
    }

    public void clientActivated() {
        // Prices and availability depend on the client, so the product list, both product views
        // and the orders list are marked for refresh, and books hear it on the bus.
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        gs.setRefreshOrdersList(true);
        GlobalState.getBus().post(new Events.RefreshBook(true));
        refreshActiveElements();
    }

    public void clientDeactivated() {
        gs.setActiveClient(null);
        // Any pending live price list timeout is cancelled, so no timeout popup follows for a
        // client that is no longer active.
        gs.cancelLivePriceListRequestTimeout();
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        gs.setRefreshOrdersList(true);
        GlobalState.getBus().post(new Events.RefreshBook(true));
        refreshActiveElements();
    }

    /* ---------- live (special) price list of a client ---------- */

    /**
     * @param code 0 when the request was accepted
     */
    public void resultRequestLivePriceList(int code, ClientObject client) {
        // Code 0 starts the timeout that waits for the push. Any other code shows the general
        // error.
        if (code == 0) {
            gs.startRequestLivePriceListTimeout(client);
        } else {
            showErrorPopup(getString(R.string.ERROR), getString(R.string.js_general_error_message));
        }
    }

    private void livePriceListReceived(Intent intent) {
        // Every screen gets the broadcast: the one on top answers it
        if (!isActivityResumed()) {
            return;
        }
        // The timeout path sends the same action with this extra set, so a timeout is told from a
        // real arrival.
        if (intent.getBooleanExtra("live_price_list_request_timeout", false)) {
            showErrorPopup(getString(R.string.ERROR), getString(R.string.timeout_message));
            return;
        }
        // The special prices of the client arrived by push: the core stores them
        if (isJsWebViewLoaded()) {
            // The client stored with the request is read back, with "{}" when none is stored. The
            // timeout is cancelled before the insert is sent.
            String client = getSharedPreferences(AppConstants.SP_CLIENTS_SETTINGS, MODE_PRIVATE)
                    .getString(AppConstants.SP_CLIENTS_LIVE_PRICE_CLIENT, "{}");
            gs.cancelLivePriceListRequestTimeout();
            callJS("ClientModule.ws.insertLivePriceList(" + JSONObject.quote(client) + ", 'brasaRex.resultInsertPriceList');");
        }
    }

    public void resultInsertLivePriceList(int code, ClientObject client) {
        // The received flag is cleared whatever the code, so a failed insert is not treated as
        // pending later.
        getSharedPreferences(AppConstants.SP_CLIENTS_SETTINGS, MODE_PRIVATE).edit()
                .putBoolean(AppConstants.SP_CLIENTS_LIVE_PRICE_RECEIVED, false).apply();
        if (code == 0) {
            // The client whose prices were requested becomes the working client with them
            setActiveClient(client);
            // Prices changed, so every product surface is marked for refresh.
            livePriceListUpdated();
        } else {
            showErrorPopup(getString(R.string.ERROR), getString(R.string.js_general_error_message));
        }
    }

    protected void livePriceListUpdated() {
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        refreshActiveElements();
    }

    /* ---------- price list and warehouse ---------- */

    @Override
    public void activatePriceList(PriceList priceList) {
        // The price list id goes in as a bare number, and resultActivatePriceList receives the
        // answer.
        callJS("ConfigModule.clicks.setPricelist(" + priceList.getPriceListId() + ", 'brasaRex.resultActivatePriceList');");
    }

    /**
     * @param isManual the price list was changed by the user (the lists are reloaded)
     */
    public void resultActivatePriceList(boolean isManual) {
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        refreshActiveElements();
    }

    /**
     * Called by JavaScriptComm when the core changes the selected price list by itself.
     */
    public void setActivePriceList(PriceList priceList) {
        refreshActiveElements();
    }

    /**
     * An empty warehouse (id 0) deactivates the active one.
     */
    @Override
    public void activateWarehouse(Warehouse warehouse) {
        // Null or id 0 deactivates the warehouse with id 0 and a separate callback.
        if (warehouse == null || warehouse.getCpObjectId() == 0) {
            callJS("OrderModule.ws.setWarehouse(0, 'brasaRex.resultDeactivateWarehouse');");
        } else {
            callJS("OrderModule.ws.setWarehouse(" + warehouse.getCpObjectId() + ", 'brasaRex.resultActivateWarehouse');");
        }
    }

    public void resultActivateWarehouse(List<Warehouse> warehouses) {
        if (warehouses != null) {
            // Every selected warehouse is stored in turn, so if several are flagged the last one
            // stays.
            for (Warehouse warehouse : warehouses) {
                if (warehouse.getSelected()) {
                    gs.setActiveWarehouse(warehouse);
                }
            }
        }
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        refreshActiveElements();
    }

    public void resultDeactivateWarehouse() {
        // An empty Warehouse, not null, is stored, so isActiveWarehouse reads false.
        gs.setActiveWarehouse(new Warehouse());
        gs.setRefreshProductsList(true);
        refreshActiveElements();
    }

    /* ---------- order ---------- */

    /**
     * The cart of the core is closed and the order is no longer active.
     */
    @Override
    public void deactivateActiveOrder() {
        // The core's cart is closed, then the bubble is zeroed and the lists are marked, and only
        // then do subclasses react through orderDeactivated.
        getGlobalFunctions().deactivateActiveOrder();
        spSettings.edit().putFloat(AppConstants.SP_ORDERS_NEW_PRODUCTS, 0f).apply();
        gs.setRefreshOrdersList(true);
        gs.setRefreshProductsList(true);
        orderDeactivated();
    }

    public void orderDeactivated() {
        refreshActiveElements();
    }

    public void updateProductUnits(Product product) {
        // Without a required client, the popup replaces the call.
        if (ordersDisabled()) {
            ordersSelectClientPopup();
            return;
        }
        // The product id and its current units go as bare numbers, and the line data goes as JSON
        // inside a single-quoted JavaScript string.
        callJS("OrderCartModule.clicks.add.add_line(" + product.getProductId() + ", " + product.getOrderItems() + ", '"
                + OrdersGsonParser.addLineToJSON(product, this) + "', 'brasaRex.resultUpdateProductUnits');");
    }

    /**
     * Units chosen in a calculator for the product.
     */
    public void setUnits(Product product, float units) {
        // When the units do not pass the check, the core is not called and a false result is
        // posted, so the waiting calculator still hears an answer.
        if (product.setOrderItemsWithCheck(units, this)) {
            updateProductUnits(product);
        } else {
            GlobalState.getBus().post(new Events.AggregatorSetUnitsResult(false));
        }
    }

    /**
     * Adds one step of units (configured increment) without opening the calculator.
     */
    public void addProductWithoutCalculator(Product product) {
        // One configured step is added to the current units. A rejected value is dropped silently.
        if (product.setOrderItemsWithCheck(product.incrementCartItems(this), this)) {
            updateProductUnits(product);
        }
    }

    /**
     * Adds the product with the percent promotion chosen in its calculator.
     */
    public void executeAddPercentPromotionAsyncTask(Product product) {
        updateProductUnits(product);
    }

    public void updateProductIdDiscount(float discount, int discountType, long orderLineId) {
        // The discount value and type go as plain numbers for the line id. The answer comes to
        // resultUpdateProductDiscount.
        callJS("OrderCartModule.clicks.add.set_discount(" + orderLineId + ", " + discount + ", " + discountType
                + ", 'brasaRex.resultUpdateProductDiscount');");
    }

    public void resetProductIdDiscount(long orderLineId) {
        callJS("OrderCartModule.clicks.add.rollback_discount(" + orderLineId + ", 'brasaRex.resultResetProductIdDiscount');");
    }

    /**
     * @param errorCode 0 when the units were saved
     */
    public void resultUpdateProductUnits(List<OrderLine> orderLines, OrderTotals orderTotals, int errorCode) {
        // Only code 0 counts as success. Any other code clears the read product through
        // resultUpdateProductUnitsFailed.
        boolean success = errorCode == 0;
        if (success) {
            updateOrderBubble(orderTotals);
            gs.setRefreshOrderDetail(true);
            gs.setRefreshProductsList(true);
            // The popup is refreshed only while it is visible, since a closed one keeps its
            // reference here.
            if (productsGalleryInfoFragment != null && productsGalleryInfoFragment.isVisible()) {
                productsGalleryInfoFragment.notifyDataSetChanged(orderLines);
            }
        } else {
            resultUpdateProductUnitsFailed(errorCode);
        }
        // The result event is posted on both paths, so subscribers waiting on the bus are always
        // released.
        GlobalState.getBus().post(new Events.AggregatorSetUnitsResult(success));
    }

    public void resultUpdateProductUnitsFailed(int errorCode) {
        LogCp.w(LOG_TAG, "Units not saved, error " + errorCode);
        resetReadProduct();
    }

    public void resultUpdateProductDiscount(List<OrderLine> orderLines, OrderTotals orderTotals) {
        updateOrderBubble(orderTotals);
    }

    public void resultResetProductIdDiscount(List<OrderLine> orderLines, OrderTotals orderTotals) {
        updateOrderBubble(orderTotals);
    }

    public void resultAddLineArray(List<OrderLine> orderLines, OrderTotals orderTotals) {
        updateOrderBubble(orderTotals);
        GlobalState.getBus().post(new Events.AggregatorSetUnitsResult(true));
    }

    public void resultAddLineDiscountArray(List<OrderLine> orderLines, OrderTotals orderTotals) {
        updateOrderBubble(orderTotals);
    }

    public void resultResetLineDiscountArray(List<OrderLine> orderLines, OrderTotals orderTotals) {
        updateOrderBubble(orderTotals);
    }

    public void resultPayterms(List<Payterm> payterms) {
        LogCp.d(LOG_TAG, "Payment terms of the active order: " + payterms.size());
    }

    /**
     * Number shown on the orders button of the action bar (items or lines of the order) and total
     * of the active order.
     */
    private void updateOrderBubble(OrderTotals orderTotals) {
        if (orderTotals != null) {
            // For example, 3 lines totalling 12 items store 12 when the bubble counts products,
            // and 3 otherwise.
            float count = isBubbleTextProducts() ? (float) orderTotals.getTotalItems() : (float) orderTotals.getTotalLines();
            spSettings.edit().putFloat(AppConstants.SP_ORDERS_NEW_PRODUCTS, count).apply();
            if (getActiveOrder() != null) {
                // The new total is written on the active order object itself, which every
                // getActiveOrder caller shares.
                getActiveOrder().setPriceTotal(orderTotals.getTotalOrder());
            }
        }
        refreshActiveElements();
    }

    public void resultInsertNewOrder(boolean success, Order order) {
        gs.setRefreshOrdersList(true);
        refreshActiveElements();
    }

    public void resultInsertNewOrderJoint(boolean success, Order order) {
        gs.setRefreshOrdersList(true);
        refreshActiveElements();
    }

    public void resultConvertToOrder(Order order) {
        gs.setRefreshOrdersList(true);
    }

    public void resultConvertToJoint(Order order) {
        gs.setRefreshOrdersList(true);
    }

    public void resultDeleteOrder() {
        gs.setRefreshOrdersList(true);
        refreshActiveElements();
    }

    public void resultReopenOrderSuccess(Order order) {
        gs.setRefreshOrdersList(true);
        Toast.makeText(this, R.string.reopen_order_success_message, Toast.LENGTH_SHORT).show();
    }

    public void resultReopenOrderFailed(int errorCode, String errorMessage) {
        // The core's own message is shown for a failed reopen, with the generic title.
        showErrorPopup(getString(R.string.ERROR), errorMessage);
    }

    /**
     * Orders need a client: offers to go and choose one.
     */
    public void ordersSelectClientPopup() {
        Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.no_client), getString(R.string.order_no_client_message),
                getString(R.string.accept), getString(R.string.cancel), R.drawable.ic_popup_question, false, true, false, false);
        // Accepting closes the popup and opens the clients list so a client can be chosen.
        dialog.findViewById(R.id.but_ok).setOnClickListener(v -> {
            dialog.dismiss();
            goToClients("");
        });
        dialog.findViewById(R.id.but_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /* ---------- task and route ---------- */

    @Override
    public void deactivateActiveTask() {
        // Empty objects are stored instead of null, so isActiveTask turns false while getters stay
        // non-null.
        gs.setActiveTask(new Task());
        gs.setActiveResponse(new Response());
        gs.setRefreshTasksList(true);
        taskDeactivated();
    }

    public void taskDeactivated() {
        refreshActiveElements();
    }

    public void taskSaved(Task task) {
        gs.setRefreshTasksList(true);
        // A saved task replaces the active one only when it has the same id as the running task.
        if (isActiveTask() && task != null && task.getTaskId() == getActiveTask().getTaskId()) {
            gs.setActiveTask(task);
        }
        refreshActiveElements();
    }

    public void resultNewTask(Task task) {
        gs.setRefreshTasksList(true);
    }

    public void resultDeleteTask() {
        gs.setRefreshTasksList(true);
    }

    public void activateRoute(Route route) {
        // The route is identified by its status history id, not by a route id.
        callJS("TaskModule.ws.activateRoute(" + route.getRouteStatusHistoryId() + ", 'brasaRex.resultActivateRoute');");
    }

    /**
     * The route activated by activateRoute (answer received through the bus by the route screen).
     */
    public void resultActivateRouteSuccess(Route route) {
        // The route is stored only after the core confirms it, unlike the client, which is stored
        // before the call.
        gs.setActiveRoute(route);
        gs.setRefreshTasksList(true);
        refreshActiveElements();
    }

    public void deactivateRoute() {
        callJS("TaskModule.ws.deactivateRoute('brasaRex.resultDeactivateRoute');");
    }

    public void resultDeactivateRouteSuccess() {
        // Null here means no route, as opposed to the empty-object convention for tasks.
        gs.setActiveRoute(null);
        gs.setRefreshTasksList(true);
        refreshActiveElements();
    }

    public void resultDeactivateRouteFailed(int errorCode, String errorMessage) {
        showErrorPopup(getString(R.string.ERROR), errorMessage);
    }

    public void routeStatusHistoryUpdated() {
        gs.setRefreshTasksList(true);
        refreshActiveElements();
    }

    public void setRoutes(List<BrasaRexObject> routes) {
        LogCp.d(LOG_TAG, "Routes received: " + routes.size());
    }

    public void setRoutesCount(int routesCount) {
        LogCp.d(LOG_TAG, "Routes count: " + routesCount);
    }

    /* ---------- outbox ---------- */

    public void activateOutbox(OutboxObject outbox) {
        callJS("ProductViewModule.clicks.docorder.activateDocOrder(" + outbox.getId() + ", 'brasaRex.resultActivateOutbox');");
    }

    public void resultActivateOutboxSuccess(OutboxObject outbox) {
        setActiveOutbox(outbox);
    }

    public void resultActivateOutboxFailed(int errorCode, String errorMessage) {
        showErrorPopup(getString(R.string.ERROR), errorMessage);
    }

    public void deactivateOutbox() {
        callJS("ProductViewModule.clicks.docorder.deactivateDocOrder('brasaRex.resultDeactivateOutbox');");
    }

    public void resultDeactivateOutboxSuccess() {
        setActiveOutbox(new OutboxObject());
        spSettings.edit().putInt(AppConstants.SP_OUTBOX_NEW_ITEMS, 0).apply();
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
        refreshActiveElements();
    }

    public void resultDeactivateOutboxFailed(int errorCode, String errorMessage) {
        showErrorPopup(getString(R.string.ERROR), errorMessage);
    }

    /**
     * Adds the items to the active outbox (the core opens a new one when none is active).
     */
    public void addToOutbox(List<OutboxItem> items) {
        long outboxId = isActiveOutbox() ? getActiveOutbox().getId() : 0;
        callJS("ProductViewModule.clicks.docorder.addDocLines(" + outboxId + ", '"
                + OutboxGsonParser.addToOutboxItemsToJSON(items) + "', 'brasaRex.resultAddToOutbox', 'brasaRex.resultOutboxItemsCount');");
    }

    public void resultAddToOutbox() {
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
        refreshActiveElements();
    }

    public void resultAddToOutboxFailed() {
        showErrorPopup(getString(R.string.ERROR), getString(R.string.element_to_outbox_can_not_be_added));
    }

    /**
     * Items of the active outbox, shown on the outbox button of the action bar.
     */
    public void setOutboxItemsCount(int outboxItemsCount) {
        spSettings.edit().putInt(AppConstants.SP_OUTBOX_NEW_ITEMS, outboxItemsCount).apply();
        refreshActiveElements();
    }

    /* ---------- client forms and lookups (the screens that show them override these) ---------- */

    /**
     * @return whether the client was saved (the core answers a client with its id); the active
     * client's data is refreshed when it is the one saved
     */
    public boolean clientSaved(ClientObject client) {
        // The product list is marked for refresh even when the saved client is not the active one.
        gs.setRefreshProductsList(true);
        if (client != null && getActiveClient() != null && getActiveClient().getId() == client.getId()) {
            gs.setActiveClient(client);
            refreshActiveElements();
        }
        // A save counts only for a non-null client with a non-zero id. The active client is
        // replaced only when the ids match.
        return client != null && client.getId() != 0;
    }

    public void addressSaved(Address address) {
        LogCp.d(LOG_TAG, "Address saved");
    }

    public void contactSaved(Contact contact) {
        LogCp.d(LOG_TAG, "Contact saved");
    }

    public void noteSaved() {
        LogCp.d(LOG_TAG, "Note saved");
    }

    public void addContentTypeNotes(List<NoteContentType> noteContentTypes) {
        LogCp.d(LOG_TAG, "Note content types received: " + noteContentTypes.size());
    }

    public void addLanguageList(List<BrasaRexObject> languages) {
        LogCp.d(LOG_TAG, "Languages received: " + languages.size());
    }

    public void resultDepartments(List<BrasaRexObject> departments) {
        LogCp.d(LOG_TAG, "Departments received: " + departments.size());
    }

    public void resultCountries(List<BrasaRexObject> countries) {
        LogCp.d(LOG_TAG, "Countries received: " + countries.size());
    }

    public void resultGetZones(List<BrasaRexObject> zones) {
        LogCp.d(LOG_TAG, "Zones received: " + zones.size());
    }

    public void resultContactTitles(List<BrasaRexObject> contactTitles) {
        LogCp.d(LOG_TAG, "Contact titles received: " + contactTitles.size());
    }

    public void resultContactRoles(List<BrasaRexObject> contactRoles) {
        LogCp.d(LOG_TAG, "Contact roles received: " + contactRoles.size());
    }

    public void resultGetClientUserGroups(List<UserGroup> userGroups) {
        LogCp.d(LOG_TAG, "User groups received: " + userGroups.size());
    }

    public void resultPaymentMethods(List<PaymentMethod> paymentMethods) {
        LogCp.d(LOG_TAG, "Payment methods received: " + paymentMethods.size());
    }

    public void resultClientPriceLists(List<PriceList> priceLists) {
        LogCp.d(LOG_TAG, "Client price lists received: " + priceLists.size());
    }

    public void resultGetClientSegmentation(List<ClientType> clientTypes) {
        LogCp.d(LOG_TAG, "Client segmentation received: " + clientTypes.size());
    }

    /**
     * Answer of the delivery route check of an address: an invalid route is told to the user.
     */
    public void resultRouteChecker(boolean isValid) {
        // A valid route is accepted silently, and only an invalid one raises a popup.
        if (!isValid) {
            showErrorPopup(getString(R.string.ERROR), getString(R.string.route_checker_error_message));
        }
    }

    public void addClientsListElements(List<BrasaRexObject> clients) {
        LogCp.d(LOG_TAG, "Clients received: " + clients.size());
    }

    public void setTotalClientsSearchResults(int totalClientsSearchResults) {
        LogCp.d(LOG_TAG, "Clients found: " + totalClientsSearchResults);
    }

    public void resultGetAnalyticsDate(List<String> dates) {
        LogCp.d(LOG_TAG, "Analytics dates received: " + dates.size());
    }

    public void resultGetPortfolioTrackingInfo(PortfolioTrackingInfo trackingInfo) {
        LogCp.d(LOG_TAG, "Portfolio tracking info received");
    }

    /* ---------- context dialog of a list element ---------- */

    /**
     * Actions (edit, copy, remove, convert, reopen) offered for the element; the choice comes back
     * to the *OptionSelected methods.
     */
    public void showContextDialog(BrasaRexObject object) {
        // The chosen action comes back to the *OptionSelected methods below, which here only log.
        // The list screens override them.
        ContextDialogFragment.newInstance(xmlSkin, object).show(getSupportFragmentManager(), "contextDialogFragment");
    }

    @Override
    public void removeOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Remove selected: " + object.getName());
    }

    @Override
    public void editOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Edit selected: " + object.getName());
    }

    @Override
    public void copyOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Copy selected: " + object.getName());
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Convert to order selected: " + object.getName());
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Convert to joint order selected: " + object.getName());
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject object) {
        LogCp.d(LOG_TAG, "Reopen selected: " + object.getName());
    }

    /* ---------- product popups ---------- */

    public void executeGetProductPrimaryAsyncTask(int productPrimaryId) {
        // The task loads the product by its primary id asynchronously.
        new GetProductPrimaryAsyncTask(this, productPrimaryId).execute();
    }

    /**
     * Info popup (gallery and references) of the product; the owner of the fragment manager gives
     * it the product.
     */
    public void showProductInfoPopup(ProductPrimary productPrimary, FragmentManager fragmentManager, int position) {
        LogCp.d(LOG_TAG, "Product info popup: " + productPrimary.getName() + " (" + position + ")");
        // The popup allows ordering only when the orders module exists and orders are not disabled
        // for lack of a client.
        productsGalleryInfoFragment = ProductsGalleryInfoFragment.Companion.newInstance(productPrimary.isGrouped(), hasModule(AppConstants.MODULE_ORDERS) && !ordersDisabled());
        productsGalleryInfoFragment.show(fragmentManager, "productsGalleryInfoFragment");
    }

    public void showFilterBubble(boolean show) {
        if (actionBarHandler != null) {
            actionBarHandler.showFilterBubble(show);
        }
    }

    /**
     * "More" button of the action bar (secondary menu of the screens that have one).
     */
    public void moreButtonEvent(ImageButton moreButton) {
        LogCp.d(LOG_TAG, "More button pressed");
    }

    /* ---------- portfolio ---------- */

    /**
     * Asks whether to close the open portfolio session.
     */
    public void showDeactivatePortfolioPopup() {
        Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.portfolio), getString(R.string.are_you_sure),
                getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        dialog.findViewById(R.id.but_ok).setOnClickListener(v -> {
            dialog.dismiss();
            deactivatePortfolio();
        });
        dialog.findViewById(R.id.but_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Closes the active portfolio; a running business visit is finished first.
     */
    @Override
    public void deactivatePortfolio() {
        Portfolio portfolio = getActivePortfolio();
        // A running business visit is finished and saved first, and deactivation is only sent from
        // resultFinishPortfolioBusinessVisitTask, after the core has stored the task.
        if (portfolio.isBusinessVisitInProgress()) {
            portfolio.finishPortfolioBusinessVisit();
            callJS("TaskModule.ws.setTask(" + JSONObject.quote(TasksGsonParser.taskToJSON(portfolio.getBusinessVisitTask()))
                    + ", 'brasaRex.resultFinishPortfolioBusinessVisitTask');");
        } else {
            callJS("PortFolioModule.ws.deactivatePortfolio(" + portfolio.getId() + ", 'brasaRex.resultDeactivatePortfolio');");
        }
    }

    public void resultFinishPortfolioBusinessVisitTask(Task task) {
        getActivePortfolio().setBusinessVisitTask(task);
        gs.setRefreshTasksList(true);
        // The finished visit is synced before the portfolio is deactivated, and when offline it
        // stays queued.
        performToServer(PeriodicSyncTask.SYNC_FUNCTION_WITH_TOAST, true);
        callJS("PortFolioModule.ws.deactivatePortfolio(" + getActivePortfolio().getId() + ", 'brasaRex.resultDeactivatePortfolio');");
    }

    public void resultDeactivatePortfolioSuccess() {
        // An empty Portfolio marks none, and setActivePortfolio rebuilds the side menu before the
        // subclasses react.
        setActivePortfolio(new Portfolio());
        portfolioDeactivated();
    }

    public void resultDeactivatePortfolioFailed(int errorCode, String errorMessage) {
        showErrorPopup(getString(R.string.portfolio_error_activate_title), errorMessage);
    }

    public void portfolioDeactivated() {
        refreshActiveElements();
    }

    /* ---------- favorites ---------- */

    public void resultSetActiveFavoriteList() {
        gs.setRefreshFavoritesList(true);
        refreshActiveElements();
    }

    /**
     * Called by JavaScriptComm when the core changes the default favorite list.
     */
    public void setActiveFavoriteListFromJS(FavoriteList favoriteList) {
        setActiveFavoriteList(favoriteList);
        gs.setRefreshFavoritesList(true);
    }

    /**
     * @param count  products in the active favorite list
     * @param delete the product was removed from it
     */
    public void resultAddToFavorites(double count, boolean delete) {
        // The core's count is stored as a float in the settings store and read back by the action
        // bar badge.
        getSharedPreferences(AppConstants.SP_SETTINGS, MODE_PRIVATE).edit()
                .putFloat(AppConstants.SP_FAVORITES_NEW_FAVORITES, (float) count).apply();
        gs.setRefreshFavoritesList(true);
        refreshActiveElements();
    }

    /* ---------- notifications (alerts) ---------- */

    private NotificationsFragment getNotificationsFragment() {
        return (NotificationsFragment) getSupportFragmentManager().findFragmentByTag(NOTIFICATIONS_FRAGMENT_TAG);
    }

    @Override
    public void closeNotifications() {
        // Notes read in the panel change the count of the side menu's badge
        callJS("NoteModule.ws.checkNewNotes(" + getUserID() + ", 'brasaRex.resultCheckNewNotes');");
    }

    @Override
    public void getNotifications(int offset, int size) {
        // The core answers with two callbacks, one for the page of notes and one for the total
        // count.
        callJS("NoteModule.ws.getNotifications(" + getUserID() + ", " + offset + ", " + size
                + ", 'brasaRex.resultNotifications', 'brasaRex.resultNotificationsCount');");
    }

    @Override
    public void refreshNotifications() {
        callJS("NoteModule.ws.refreshNotifications(" + getUserID() + ", 'brasaRex.resultRefreshNotifications');");
    }

    @Override
    public void setNotificationRead(Note note) {
        // The read state goes as 1 or 0, and the empty callback means no answer is expected.
        callJS("NoteModule.ws.setNoteRead(" + JSONObject.quote(note.getNoteId()) + ", " + (note.isRead() ? 1 : 0) + ", '');");
    }

    public void setNotifications(List<BrasaRexObject> notifications) {
        NotificationsFragment fragment = getNotificationsFragment();
        // The panel may have closed before the answer came. Then the result is dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.loadList(notifications);
        }
    }

    public void setTotalNotificationsResult(int totalResults) {
        NotificationsFragment fragment = getNotificationsFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.setTotalResults(totalResults);
        }
    }

    public void refreshNotificationsFinished(boolean success) {
        NotificationsFragment fragment = getNotificationsFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.refreshNotificationsFinished(success);
        }
        // Refreshing the notes changes the unread badges, so they update whether or not the panel
        // is still open.
        refreshNewNotes();
    }

    /**
     * Unread notes changed (settings newNotes / newNotesCount): badges of the side menu.
     */
    public void refreshNewNotes() {
        if (actionBarHandler != null) {
            actionBarHandler.refreshSectionsContent();
        }
        invalidateOptionsMenu();
    }

    /* ---------- push notifications (GCM), checked by CpActivity on resume ---------- */

    @Override
    protected void performGcmNotificationUpdateCatalog(String catalogName, int catalogId, int catalogVersion) {
        Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.settings_update_catalog),
                getString(R.string.settings_update_catalog_question) + " " + catalogName + "?",
                getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        dialog.findViewById(R.id.but_ok).setOnClickListener(v -> {
            // Without a connection the popup just closes, and the catalog is not changed.
            if (AppUtils.checkConnectionWithPopup(this)) {
                dialog.dismiss();
                // The catalog id is quoted as a string here, unlike numeric ids elsewhere.
                callJS("ConfigModule.clicks.changeCatalog(" + JSONObject.quote(String.valueOf(catalogId)) + ", "
                        + JSONObject.quote(catalogName) + ", " + JSONObject.quote(AppUtils.getCatalogImage(this)) + ");");
            } else {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.but_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void performGcmNotificationNewTasks() {
        gs.setRefreshTasksList(true);
        Toast.makeText(this, R.string.push_notification_new_tasks, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void performGcmNotificationUpdateApplication(String updateApplicationAction, int actionMinAppVersion,
                                                           int actionMinSqliteVersion, String url, String companyCode) {
        // Each action is checked by substring. For example, "update-app,reset-models" runs both
        // checks, and the popup is shown with "1" or "0" flags only if at least one check passes.
        boolean updateApp = updateApplicationAction.contains("update-app") && AppUtils.checkAppUpdate(this, actionMinAppVersion);
        boolean resetModels = updateApplicationAction.contains("reset-models") && AppUtils.checkSqliteModels(this, actionMinSqliteVersion, companyCode);
        if (updateApp || resetModels) {
            showToMarket(url, updateApp ? "1" : "0", resetModels ? "1" : "0");
        }
    }

    @Override
    protected void performGcmNotificationNewStock() {
        gs.setRefreshProductsList(true);
        gs.setRefreshProductViewPrimary(true);
        gs.setRefreshProductViewReference(true);
        Toast.makeText(this, R.string.push_notification_new_stock, Toast.LENGTH_LONG).show();
    }

    /**
     * Orders received by push are inserted in the local data by the core, one token at a time.
     *
     * @param idTipo 11 order, 9 joint order
     */
    @Override
    protected void performGcmNotificationNewOrder(SharedPreferences gcmPreferences, String flagKey, String tokensKey, int idTipo) {
        // The tokens are copied, because the set returned by SharedPreferences must not be changed
        // and the key is removed right after.
        java.util.Set<String> tokens = new java.util.HashSet<>(gcmPreferences.getStringSet(tokensKey, new java.util.HashSet<>()));
        String companyCode = gcmPreferences.getString(AppConstants.SP_GCM_NOTIFICATION_NEW_ORDER_COMPANY_CODE, getCode());
        // The flag and tokens are cleared before the company check, so tokens for another company
        // are dropped and not processed again.
        gcmPreferences.edit().putBoolean(flagKey, false).remove(tokensKey).apply();
        if (!companyCode.equals(getCode())) {
            LogCp.w(LOG_TAG, "New orders of another company (" + companyCode + ") ignored");
            return;
        }
        // The joint type gets its own callback. Any other type is treated as an ordinary order.
        String callback = idTipo == GcmIntentService.GCM_NOTIFICATION_NEW_ORDER_JOINT ? "brasaRex.resultInsertNewOrderJoint" : "brasaRex.resultInsertNewOrder";
        // Each token produces one insert call. The order among tokens is not defined, since the
        // set is a HashSet.
        for (String token : tokens) {
            callJS("OrderModule.ws.insertNewOrder(" + JSONObject.quote(token) + ", " + idTipo + ", '" + callback + "');");
        }
    }

    @Override
    protected void performGcmNotificationNewNotes() {
        callJS("webservice.checkNotes('brasaRex.resultGCMNotificationNewNotes');");
    }

    /* ---------- catalog change, reload, configuration ---------- */

    /**
     * Action bar button "change catalog": the core answers with the catalogs of the user.
     */
    public void changeCatalogEvent() {
        // The answer comes back to changeCatalogResult, which is expected to call
        // showChangeCatalogSelector.
        callJS("ConfigModule.loads.getCatalogs('brasaRex.changeCatalogResult');");
    }

    public void showChangeCatalogSelector(List<Catalog> catalogs) {
        CatalogsFragment.newInstance(catalogs).show(getSupportFragmentManager(), "catalogsFragment");
    }

    /**
     * A catalog chosen in the selector: the reset PIN is asked before the change.
     */
    @Override
    public void loadCatalog(Catalog catalog) {
        // The catalog is not changed here. The PIN dialog calls performResetCatalog when the PIN
        // is accepted.
        ResetCatalogPinDialogFragment.newInstance(catalog, xmlSkin).show(getSupportFragmentManager(), "resetCatalogPinDialogFragment");
    }

    @Override
    public void performResetCatalog(Catalog catalog) {
        // Without a connection, a popup is shown and no call is made.
        if (AppUtils.checkConnectionWithPopup(this)) {
            callJS("ConfigModule.clicks.changeCatalog(" + JSONObject.quote(String.valueOf(catalog.getId())) + ", "
                    + JSONObject.quote(catalog.getName()) + ", " + JSONObject.quote(catalog.getImageLocal()) + ");");
        }
    }

    /**
     * The core asks the screen to read its configuration again: the category tree is reloaded.
     */
    public void loadConfig() {
        callJS("catalog.getArbre('brasaRex.resultGetArbreFromMyActivity');");
    }

    /**
     * @param fromChangeLanguage the tree was reloaded after a change of language
     */
    public void arbreReloaded(boolean fromChangeLanguage) {
        gs.setRefreshProductsList(true);
        if (actionBarHandler != null) {
            actionBarHandler.refreshSectionsContent();
        }
    }

    /**
     * The core found a newer version of the catalog: the action bar shows its button.
     */
    public void setCatalogVersionNewResult() {
        invalidateOptionsMenu();
    }

    @Override
    public void languageChanged(String newLangCode) {
        super.languageChanged(newLangCode);
        // After the base class handles the change, the tree is reloaded with its own callback, so
        // arbreReloaded can tell a language change apart.
        callJS("catalog.getArbre('brasaRex.resultGetArbreFromChangeLanguage');");
    }

    @Override
    protected void languageChangedFinished() {
        // The screen is rebuilt so its texts are redrawn in the new language.
        refreshActivity();
    }

    /* ---------- errors of the core ---------- */

    /**
     * Error raised by the core while a screen that can not show it runs (Loading, FirstLogin): it
     * is kept and shown by the next screen.
     */
    public static void saveJsInternalError(Context context, int type, String message) {
        // It is static because it is called with any Context by screens that are not MyActivity.
        context.getSharedPreferences(AppConstants.SP_JS_INTERNAL_ERROR, MODE_PRIVATE).edit()
                .putBoolean(AppConstants.SP_JS_INTERNAL_ERROR_RAISED, true)
                .putInt(AppConstants.SP_JS_INTERNAL_ERROR_TYPE, type)
                .putString(AppConstants.SP_JS_INTERNAL_ERROR_MESSAGE, message)
                .apply();
    }

    public void jsInternalError(int type, String message) {
        LogCp.e(LOG_TAG, "Core internal error " + type + ": " + message);
        // A crash report is also generated for each internal error, on top of the log and the
        // popup.
        gs.generateCrashReport("JS internal error " + type + ": " + message);
        showErrorPopup(getString(R.string.ERROR), getString(R.string.js_general_error_message));
    }

    public void jsGeneralError() {
        showErrorPopup(getString(R.string.ERROR), getString(R.string.js_general_error_message));
    }

    private void showSavedJsInternalError() {
        SharedPreferences errors = getSharedPreferences(AppConstants.SP_JS_INTERNAL_ERROR, MODE_PRIVATE);
        if (errors.getBoolean(AppConstants.SP_JS_INTERNAL_ERROR_RAISED, false)) {
            int type = errors.getInt(AppConstants.SP_JS_INTERNAL_ERROR_TYPE, 0);
            String message = errors.getString(AppConstants.SP_JS_INTERNAL_ERROR_MESSAGE, "");
            // The store is cleared before showing, so a crash during the popup does not replay the
            // same error.
            errors.edit().clear().apply();
            jsInternalError(type, message);
        }
    }

    protected void showErrorPopup(String title, String message) {
        // Finishing screens skip the popup, because showing a dialog on a closing window fails.
        if (isFinishing()) {
            return;
        }
        Dialog dialog = AppUtils.buildPopupDialog(this, title, message, getString(R.string.accept), "",
                R.drawable.ic_popup_alert, true, true, false, false);
        dialog.findViewById(R.id.but_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Updates of the data pushed by the message queue (kpis, clients, outboxes, tasks).
     */
    public void resultUpdateFromMQ(QueueResult queueResult) {
        // Only task updates mark the tasks list here. Every type is still posted to the bus.
        if (queueResult.getType() == QueueResult.TYPE_TASK_ID) {
            gs.setRefreshTasksList(true);
        }
        // Called on the JavaScript bridge thread; the bus delivers on the main thread
        runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultQueueEvent(false, queueResult)));
    }

    /* ---------- additional (background) media files ---------- */

    /**
     * Asks the core for the media files still to download; it answers with
     * checkAdditionalFilesResult, which starts the download.
     */
    public void configureAdditionalFilesDownload(boolean isToRestart) {
        // A backend older than the additional-files version skips the core and passes an empty
        // list, which ends at the isEmpty check.
        if (spSettings.getInt(AppConstants.SP_BACKEND_VERSION, 0) < AppConstants.BACKEND_VERSION_ADDITIONAL_FILES) {
            LogCp.w(LOG_TAG, "Backend without additional files");
            startAdditionalFilesDownload("[]");
            return;
        }
        // The boolean is concatenated as a true or false JavaScript literal.
        callJS("webservice.sincro.checkAdditionalFiles(" + isToRestart + ", 'brasaRex.checkAdditionalFilesResult');");
    }

    /**
     * Starts DownloadFilesService with the files the core listed (JSON of the media packages).
     */
    public void startAdditionalFilesDownload(String mediaContent) {
        List<DownloadableFile> files = AppJSONParser.parseMediaContent(mediaContent);
        // An empty list, including the old-backend path, starts nothing.
        if (files.isEmpty()) {
            LogCp.d(LOG_TAG, "No additional files to download");
            return;
        }
        // The download needs a connection and, on mobile data, the mobile-download allowance.
        if (!AppUtils.checkConnectionWithPopup(this) || (AppUtils.isConnectedMobile(this) && !AppUtils.allowMobile(this))) {
            LogCp.w(LOG_TAG, "Additional files download not allowed on this connection");
            return;
        }
        Intent intent = new Intent(this, DownloadFilesService.class);
        // The files are copied into an ArrayList so they can travel as one serializable extra.
        intent.putExtra(DownloadFilesService.FILES_TO_DOWNLOAD_INTENT_EXTRA, new ArrayList<>(files));
        intent.putExtra(DownloadFilesService.CODE_INTENT_EXTRA, getCode());
        startService(intent);
    }

    protected void additionalFilesProgressUpdate(int downloadedFiles, int totalFiles, String fileProgress) {
        LogCp.d(LOG_TAG, "Additional files: " + downloadedFiles + "/" + totalFiles + " (" + fileProgress + "%)");
    }

    protected void additionalFilesDownloadCancelled(String downloadType) {
        LogCp.d(LOG_TAG, "Additional files download cancelled");
    }

    protected void additionalFilesDownloadFinished() {
        LogCp.d(LOG_TAG, "Additional files downloaded");
        Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this list only covers the app's own services, which is enough
        // for checking one of its own.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /* ---------- signature of a task report ---------- */

    /**
     * Uploads the signature file of a task status history (type 3: task report signature).
     */
    public void uploadSignatureFile(long taskStatusHistoryId, String filePath, int type) {
        LogCp.d(LOG_TAG, "Uploading signature (type " + type + ") of task status history " + taskStatusHistoryId);
        // The history id is used both as the field id and as the status history, and the path is
        // stored as the photo to upload.
        com.brasarex.library.model.FieldResult signature = new com.brasarex.library.model.FieldResult();
        signature.setFieldId(taskStatusHistoryId);
        signature.setTaskStatusHistory(taskStatusHistoryId);
        signature.setPhoto(filePath);
        // The thread pool executor runs the upload in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        new com.brasarex.library.view.asynctasks.UploadPhotoAsyncTask(this)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, signature);
    }

    /* ==========================================================================================
     * POSITION AND PERMISSIONS
     * ========================================================================================== */

    private void startLocationUpdates() {
        // Without the permission nothing starts. onRequestPermissionsResult calls this again once
        // it is granted.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // The provider and rates come from the stored configuration, with "{}" when none is
            // saved.
            LocationConfiguration configuration = LocationConfiguration.parseLocationConfiguration(
                    spSettings.getString(AppConstants.SP_LOCATION_CONFIGURATION, "{}"));
            String provider = configuration.getBestProvider(locationManager, configuration.createLocationCriteria());
            if (provider != null) {
                // The last known position fills location at once, so getPosition has a value
                // before the first update.
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    location = lastKnown;
                }
                locationManager.requestLocationUpdates(provider, configuration.getMinTime(), configuration.getMinDistance(), locationListener);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogCp.w(LOG_TAG, "Location not available: " + e.getMessage());
        }
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {
            // The manager is set only after the permission check, so a screen that never started
            // updates skips this.
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Last known position of the device, or null.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Position as "latitude,longitude", empty when unknown.
     */
    public String getPosition() {
        Location current = getLocation();
        // For example, 41.38 and 2.17 give "41.38,2.17". With no position the result is empty, not
        // null.
        return current != null ? current.getLatitude() + "," + current.getLongitude() : "";
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission when it is missing.
     *
     * @return true when it was requested (the caller continues in permissionGranted), false when
     * it was already granted
     */
    public boolean getPermission(String permission, int requestCode) {
        if (hasPermission(permission)) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return true;
    }

    public boolean getPermission(ArrayList<String> permissions, int requestCode) {
        // Only missing permissions are requested. When all are granted, the method returns false
        // without asking.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop is bounded by both arrays, since a cancelled request can return empty results.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    // A newly granted location permission starts updates at once, before the
                    // subclass hook runs.
                    startLocationUpdates();
                }
                permissionGranted(permissions[i]);
            } else {
                LogCp.d(LOG_TAG, "Permission denied: " + permissions[i]);
            }
        }
        // the advanced search waits for this answer to copy the file it holds
        if (requestCode == 6006) {
            // Only the first result is posted, because the advanced search asks for a single
            // permission.
            GlobalState.getBus().post(new Events.AdvancedSearchWriteExternalStorageResult(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * Hook for the screens that asked for a permission.
     */
    protected void permissionGranted(String permission) {
        LogCp.d(LOG_TAG, "Permission granted: " + permission);
    }

    public void permissionDeniedPopup(String permission) {
        showErrorPopup(getString(R.string.ERROR), permission);
    }

    /* ==========================================================================================
     * SKIN HELPERS (fonts, colours and state drawables of the catalog's skin)
     * ========================================================================================== */

    /**
     * Font of the skin: a few known family names map to the font files of the skin's data folder;
     * any other name is a file name in that folder. A font that can not be loaded leaves the view
     * as it is.
     */
    public Typeface getTypeFace(String fontFamily) {
        // Fonts are read from the data folder of the same skin path that parseXmlSkin uses.
        String dataPath = getFilesDir().getPath() + AppConstants.CP_FOLDER + getCode() + AppConstants.XML_SKIN_FOLDER
                + getCatalog() + File.separator + "data" + File.separator;
        // Locale.US keeps the upper-casing independent of the device language.
        String upper = fontFamily.toUpperCase(Locale.US);
        if (upper.equals("TERMINAL-DOSIS")) {
            // This name maps to an asset font through the provider, while the other known names
            // map to files in the data folder.
            return typeFaceProvider.getTypeFace(this, AppConstants.FONT_SF_BOLD);
        } else if (upper.equals("HELVETICA-LIGHT") || upper.equals("HELVETICA LIGHT")) {
            return typeFaceProvider.getTypeFaceFromFile(dataPath + "helveticaneue-light-webfont.ttf");
        } else if (upper.equals("HELVETICA")) {
            return typeFaceProvider.getTypeFaceFromFile(dataPath + "HelveticaLt.ttf");
        } else if (upper.equals("FOCO")) {
            return typeFaceProvider.getTypeFaceFromFile(dataPath + "foco_webfont.ttf");
        } else if (fontFamily.equalsIgnoreCase("Dosis-Light")) {
            return typeFaceProvider.getTypeFaceFromFile(dataPath + "terminaldosis-light-webfont.ttf");
        }
        // Any other name is a file name. For example, "Custom.ttf" loads dataPath + "Custom.ttf".
        return typeFaceProvider.getTypeFaceFromFile(dataPath + fontFamily);
    }

    @Override
    public void canviarFont(TextView textView, String fontFamily) {
        // A null view or an empty family leaves the view untouched.
        if (textView == null || fontFamily == null || fontFamily.isEmpty()) {
            return;
        }
        Typeface typeface = getTypeFace(fontFamily);
        if (typeface != null) {
            textView.setTypeface(typeface);
            // The flags are added with OR, so the view's existing paint flags stay.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    public void canviarFont(View view, String fontFamily) {
        if (view instanceof TextView) {
            canviarFont((TextView) view, fontFamily);
        }
    }

    /**
     * Skin's profile font, or the given asset font when the skin has none.
     */
    public void setProfileFontFamily(View view, String defaultFontPath) {
        setFontFamily(view, xmlSkin.getModuleProfileFontFamily(), defaultFontPath);
    }

    public void setProfileBoldFontFamily(View view, String defaultFontPath) {
        setFontFamily(view, xmlSkin.getModuleProfileFontFamilyBold(), defaultFontPath);
    }

    public void setProfileLightFontFamily(View view, String defaultFontPath) {
        setFontFamily(view, xmlSkin.getModuleProfileFontFamilyLight(), defaultFontPath);
    }

    private void setFontFamily(View view, String skinFontFamily, String defaultFontPath) {
        if (!(view instanceof TextView)) {
            return;
        }
        // An empty skin font falls back to the given asset font path.
        if (skinFontFamily != null && !skinFontFamily.isEmpty()) {
            canviarFont((TextView) view, skinFontFamily);
        } else {
            AppUtils.setFont((TextView) view, defaultFontPath, this);
        }
    }

    /**
     * Skin's profile colour on the text; without one the layout's colour stays.
     */
    public void setProfileColor(View view) {
        // An empty skin colour leaves the layout colour in place.
        if (view instanceof TextView && !xmlSkin.getModuleProfileColor().isEmpty()) {
            ((TextView) view).setTextColor(rgbaToColor(xmlSkin.getModuleProfileColor()));
        }
    }

    /**
     * Colour of the profile: the skin's, or the app's profile colour.
     */
    private int getProfileColor() {
        // When the skin has no profile colour, the app's resource colour is used.
        return !xmlSkin.getModuleProfileColor().isEmpty() ? rgbaToColor(xmlSkin.getModuleProfileColor())
                : getResources().getColor(R.color.profile_color);
    }

    /**
     * Walks the views: the texts painted with the given colour take the skin's profile colour and
     * bold font, the others the regular font.
     */
    public void setTextViewStyles(View view, int profileColorGraphId) {
        // Containers are walked recursively, and only TextView leaves are styled.
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i++) {
                setTextViewStyles(container.getChildAt(i), profileColorGraphId);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Texts are matched by their current colour, and 0 turns the matching off, so every
            // text gets the regular font.
            if (profileColorGraphId != 0 && textView.getCurrentTextColor() == profileColorGraphId) {
                setProfileColor(textView);
                setProfileBoldFontFamily(textView, AppConstants.FONT_SF_BOLD);
            } else {
                setProfileFontFamily(textView, AppConstants.FONT_SF_REGULAR);
            }
        }
    }

    /**
     * @param skipProfileColor only the fonts are set (the texts keep their colours)
     */
    public void setTextViewStyles(View view, boolean skipProfileColor) {
        // Passing true sends 0, so no text is treated as profile-coloured.
        setTextViewStyles(view, skipProfileColor ? 0 : getResources().getColor(R.color.profile_color));
    }

    public void pintarRgba(View view, String rgbaColor) {
        if (view != null && rgbaColor != null && !rgbaColor.isEmpty()) {
            // A null view or an empty colour is ignored, so the background stays.
            view.setBackgroundColor(rgbaToColor(rgbaColor));
        }
    }

    @Override
    public void pintarRgbaText(TextView textView, String rgbaColor) {
        if (textView != null && rgbaColor != null && !rgbaColor.isEmpty()) {
            textView.setTextColor(rgbaToColor(rgbaColor));
        }
    }

    public void pintarRgbaText(View view, String rgbaColor) {
        if (view instanceof TextView) {
            pintarRgbaText((TextView) view, rgbaColor);
        }
    }

    public void pintarRgbaHintText(EditText editText, String rgbaColor) {
        if (rgbaColor != null && !rgbaColor.isEmpty()) {
            editText.setHintTextColor(rgbaToColor(rgbaColor));
        }
    }

    public void pintarRgbaHighlightText(EditText editText, String rgbaColor) {
        if (rgbaColor != null && !rgbaColor.isEmpty()) {
            editText.setHighlightColor(rgbaToColor(rgbaColor));
        }
    }

    /**
     * Tints the compound drawables (icons) of an EditText.
     */
    public void setEditTextDrawablesColor(View view, int color) {
        if (view instanceof TextView) {
            for (Drawable drawable : ((TextView) view).getCompoundDrawables()) {
                if (drawable != null) {
                    // mutate keeps the tint off other views that share the same drawable.
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
    }

    public void setProgressBarColor(View view) {
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            ColorStateList tint = ColorStateList.valueOf(getProfileColor());
            // The profile colour tints both the indeterminate and the determinate parts.
            progressBar.setIndeterminateTintList(tint);
            progressBar.setProgressTintList(tint);
        }
    }

    public void setScrollBarColor(View view) {
        // The thumb setters exist only from Android Q. Earlier versions keep the default
        // scrollbar.
        if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            GradientDrawable thumb = new GradientDrawable();
            thumb.setColor(getProfileColor());
            thumb.setCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
            view.setVerticalScrollbarThumbDrawable(thumb);
            view.setHorizontalScrollbarThumbDrawable(thumb);
        }
    }

    /**
     * Disables the view and every view inside it (read-only forms).
     */
    public void disableAllViews(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every child is disabled recursively, so nested inputs are read-only too.
                disableAllViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Tints every icon (ImageView) inside the view with the app's icon colour.
     */
    protected void paintIcons(ViewGroup view) {
        int iconsColor = getResources().getColor(R.color.icons_color);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // Each icon is mutated before painting, so shared drawables elsewhere keep their
            // colours.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                paintIcon(((ImageView) child).getDrawable().mutate(), iconsColor);
            } else if (child instanceof ViewGroup) {
                paintIcons((ViewGroup) child);
            }
        }
    }

    /* ---------- drawables ---------- */

    /**
     * Rounded button background with a 2 px border.
     */
    public Drawable createDrawableButton(int color, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
        // The border is a fixed 2 pixels, not a dimension, so it looks thinner on denser screens.
        shape.setStroke(2, strokeColor);
        return shape;
    }

    public Drawable createDrawableButton(String rgbaColor, String rgbaStrokeColor) {
        return createDrawableButton(rgbaToColor(rgbaColor), rgbaToColor(rgbaStrokeColor));
    }

    /**
     * Button background with its own radius for each corner (top left, top right, bottom right,
     * bottom left).
     */
    public Drawable createDrawableButton(int color, int strokeColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each value is repeated.
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        shape.setStroke(2, strokeColor);
        return shape;
    }

    /**
     * @param strokeWidthRes dimension of the border, 0 for none
     */
    public Drawable createOvalDrawable(int color, int strokeColor, int strokeWidthRes) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        // A resource id of 0 means no border. Otherwise the dimension is read in pixels.
        if (strokeWidthRes != 0) {
            shape.setStroke(getResources().getDimensionPixelSize(strokeWidthRes), strokeColor);
        }
        return shape;
    }

    public Drawable createRectDrawable(int color, int strokeColor, int strokeWidthRes) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        if (strokeWidthRes != 0) {
            shape.setStroke(getResources().getDimensionPixelSize(strokeWidthRes), strokeColor);
        }
        return shape;
    }

    /**
     * Pressed and selected show the first drawable, disabled the last, any other state the second.
     */
    public StateListDrawable setStateListDrawable(Drawable pressedDrawable, Drawable normalDrawable, Drawable unselectedDrawable, Drawable disabledDrawable) {
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so pressed beats selected,
        // selected beats disabled, and the empty set must come last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        states.addState(new int[]{}, normalDrawable);
        return states;
    }

    public StateListDrawable setStateListDrawable(Drawable pressedDrawable, Drawable normalDrawable, Drawable disabledDrawable) {
        return setStateListDrawable(pressedDrawable, normalDrawable, normalDrawable, disabledDrawable);
    }

    public StateListDrawable setStateListDrawable(Drawable selectedDrawable, Drawable normalDrawable) {
        return setStateListDrawable(selectedDrawable, normalDrawable, normalDrawable, normalDrawable);
    }

    /**
     * Text colours: pressed, normal (enabled and default), selected, disabled.
     */
    public ColorStateList setColorListState(int colorPressed, int colorPrincipal, int colorSelected, int colorDisabled) {
        // The first match wins. For example, a selected and enabled view gets colorSelected, and
        // an enabled view that is neither pressed nor selected gets colorPrincipal.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{colorPressed, colorSelected, colorPrincipal, colorDisabled, colorPrincipal};
        return new ColorStateList(states, colors);
    }

    public ColorStateList setColorListState(String rgbaPressed, String rgbaPrincipal, String rgbaSelected, String rgbaDisabled) {
        return setColorListState(rgbaToColor(rgbaPressed), rgbaToColor(rgbaPrincipal), rgbaToColor(rgbaSelected), rgbaToColor(rgbaDisabled));
    }

    public void paintStateListTextView(TextView textView, int colorPressed, int colorSelected, int colorNormal) {
        // The normal colour is also used for disabled.
        textView.setTextColor(setColorListState(colorPressed, colorNormal, colorSelected, colorNormal));
    }

    /**
     * Background colours: pressed, selected, normal.
     */
    public void paintStateListBackground(View view, int colorPressed, int colorSelected, int colorNormal) {
        StateListDrawable states = new StateListDrawable();
        // The empty state comes last, so pressed and selected are matched first.
        states.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(colorPressed));
        states.addState(new int[]{android.R.attr.state_selected}, new android.graphics.drawable.ColorDrawable(colorSelected));
        states.addState(new int[]{}, new android.graphics.drawable.ColorDrawable(colorNormal));
        view.setBackground(states);
    }

    public void paintStateListBackground(View view, Drawable pressedDrawable, Drawable selectedDrawable, Drawable normalDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        states.addState(new int[]{}, normalDrawable);
        view.setBackground(states);
    }

    public void paintStateListBackground(View view, int colorSelected, int colorNormal) {
        paintStateListBackground(view, colorSelected, colorSelected, colorNormal);
    }

    public void paintStateListBackground(View view, Drawable selectedDrawable, Drawable normalDrawable) {
        paintStateListBackground(view, selectedDrawable, selectedDrawable, normalDrawable);
    }

    /**
     * Background of an edit text: focused, normal and (selected) error.
     */
    public void paintStateEditText(View view, Drawable focusedDrawable, Drawable normalDrawable, Drawable errorDrawable) {
        StateListDrawable states = new StateListDrawable();
        // Selected is used to mark an error and comes first, so an error shows even while the
        // field has focus.
        states.addState(new int[]{android.R.attr.state_selected}, errorDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        states.addState(new int[]{android.R.attr.state_pressed}, focusedDrawable);
        states.addState(new int[]{}, normalDrawable);
        view.setBackground(states);
    }

    public void paintStateEditText(View view, Drawable focusedDrawable, Drawable normalDrawable) {
        paintStateEditText(view, focusedDrawable, normalDrawable, normalDrawable);
    }

    /**
     * Same as paintStateEditText on the layout that holds the edit text, which takes the focus
     * state of its children.
     */
    public void paintStateParentEditText(View parent, Drawable focusedDrawable, Drawable normalDrawable, Drawable errorDrawable) {
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setAddStatesFromChildren(true);
        }
        paintStateEditText(parent, focusedDrawable, normalDrawable, errorDrawable);
    }

    /**
     * Tab of a segmented control: profile colour when selected, outlined otherwise.
     */
    public void paintTabStyle(View tab, int color) {
        int white = getResources().getColor(R.color.white);
        // The tab fills with the colour when pressed or selected and shows an outline otherwise.
        // The disabled state gets the disabled colour for its border and text.
        tab.setBackground(setStateListDrawable(createRectDrawable(color, color, R.dimen.button_stroke_width),
                createRectDrawable(white, color, R.dimen.button_stroke_width),
                createRectDrawable(white, color, R.dimen.button_stroke_width),
                createRectDrawable(white, getResources().getColor(R.color.disabled_color), R.dimen.button_stroke_width)));
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(setColorListState(white, color, white, getResources().getColor(R.color.disabled_color)));
        }
    }

    /**
     * Icon with the states pressed, selected, disabled and normal, each with its colour (0: the
     * drawable's own colours).
     */
    public void paintStateListDrawable(ImageView imageView, Drawable pressedDrawable, Drawable selectedDrawable, Drawable disabledDrawable,
                                       Drawable normalDrawable, int colorPressed, int colorSelected, int colorDisabled, int colorNormal) {
        imageView.setImageDrawable(stateDrawable(pressedDrawable, selectedDrawable, disabledDrawable, normalDrawable,
                colorPressed, colorSelected, colorDisabled, colorNormal, android.R.attr.state_selected));
    }

    /**
     * Toggle: the first drawable when checked (or selected), the second otherwise.
     */
    public void paintStateListDrawable(View toggle, Drawable onDrawable, Drawable offDrawable, int colorOn, int colorDisabled, int colorOff) {
        // Compound buttons use the checked state, while other views use selected.
        int onState = toggle instanceof CompoundButton ? android.R.attr.state_checked : android.R.attr.state_selected;
        setStateImage(toggle, stateDrawable(onDrawable, onDrawable, offDrawable, offDrawable,
                colorOn, colorOn, colorDisabled, colorOff, onState));
    }

    /**
     * Indicator (e.g. the dots of a pager): the second drawable when selected, the first otherwise.
     */
    public void paintStateListDrawable(View view, Drawable normalDrawable, Drawable selectedDrawable) {
        setStateImage(view, stateDrawable(selectedDrawable, selectedDrawable, normalDrawable, normalDrawable,
                0, 0, 0, 0, android.R.attr.state_selected));
    }

    private void setStateImage(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Icon tinted with the colour, at 40 % while pressed.
     */
    public void paintStateListDrawableAlpha(View view, Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        FilterableStateListDrawable states = new FilterableStateListDrawable();
        // Each state gets its own copy, so the alpha of 100 out of 255, about 39 %, only affects
        // the pressed state.
        Drawable pressed = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        pressed.setAlpha(100);
        states.addState(new int[]{android.R.attr.state_pressed}, pressed, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        Drawable normal = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        states.addState(new int[]{}, normal, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(states);
        } else if (view != null) {
            view.setBackground(states);
        }
    }

    public void paintStateListDrawableEnabled(ImageView imageView, Drawable enabledDrawable, Drawable disabledDrawable, int colorDisabled, int colorEnabled) {
        imageView.setImageDrawable(stateDrawable(enabledDrawable, enabledDrawable, disabledDrawable, enabledDrawable,
                colorEnabled, colorEnabled, colorDisabled, colorEnabled, android.R.attr.state_selected));
    }

    /**
     * Icon on the left of a text.
     */
    public void paintStateListDrawableLeft(View view, Drawable pressedDrawable, Drawable selectedDrawable, Drawable normalDrawable,
                                           int colorPressed, int colorSelected, int colorNormal) {
        if (view instanceof TextView) {
            Drawable drawable = stateDrawable(pressedDrawable, selectedDrawable, normalDrawable, normalDrawable,
                    colorPressed, colorSelected, colorNormal, colorNormal, android.R.attr.state_selected);
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Icon above the text of a section button, with the text taking the same state colours.
     */
    public void paintStateListDrawableTop(TextView textView, Drawable pressedDrawable, Drawable selectedDrawable, Drawable disabledDrawable,
                                          Drawable normalDrawable, int colorPressed, int colorSelected, int colorDisabled, int colorNormal) {
        Drawable drawable = stateDrawable(pressedDrawable, selectedDrawable, disabledDrawable, normalDrawable,
                colorPressed, colorSelected, colorDisabled, colorNormal, android.R.attr.state_selected);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        textView.setTextColor(setColorListState(colorPressed, colorNormal, colorSelected, colorDisabled));
    }

    /**
     * Button drawable of a radio button or check box: checked, pressed, normal.
     */
    public void paintStateListDrawableRadio(CompoundButton button, Drawable checkedDrawable, Drawable pressedDrawable, Drawable normalDrawable,
                                            int colorChecked, int colorPressed, int colorNormal) {
        button.setButtonDrawable(stateDrawable(pressedDrawable, checkedDrawable, normalDrawable, normalDrawable,
                colorPressed, colorChecked, colorNormal, colorNormal, android.R.attr.state_checked));
    }

    public void paintStateListDrawableRadio(CompoundButton button, Drawable checkedDrawable, Drawable pressedDrawable, Drawable disabledDrawable,
                                            Drawable normalDrawable, int colorChecked, int colorPressed, int colorDisabled, int colorNormal) {
        button.setButtonDrawable(stateDrawable(pressedDrawable, checkedDrawable, disabledDrawable, normalDrawable,
                colorPressed, colorChecked, colorDisabled, colorNormal, android.R.attr.state_checked));
    }

    /**
     * State drawable with one copy of a drawable per state (pressed, selected or checked,
     * disabled, any other) and its colour filter (0: none).
     */
    private FilterableStateListDrawable stateDrawable(Drawable pressed, Drawable selected, Drawable disabled, Drawable normal,
                                                      int colorPressed, int colorSelected, int colorDisabled, int colorNormal,
                                                      int selectedState) {
        FilterableStateListDrawable states = new FilterableStateListDrawable();
        addFilteredState(states, new int[]{android.R.attr.state_pressed}, pressed, colorPressed);
        addFilteredState(states, new int[]{selectedState}, selected, colorSelected);
        addFilteredState(states, new int[]{-android.R.attr.state_enabled}, disabled, colorDisabled);
        addFilteredState(states, new int[]{}, normal, colorNormal);
        return states;
    }

    private void addFilteredState(FilterableStateListDrawable states, int[] stateSet, Drawable drawable, int color) {
        // A drawable without constant state cannot be copied, so the same instance is used for
        // every state.
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        // A colour of 0 keeps the drawable's own colours, with no filter.
        if (color != 0) {
            states.addState(stateSet, copy, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        } else {
            states.addState(stateSet, copy);
        }
    }
}
