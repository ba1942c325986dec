/*
 * Holds process-wide session state for the app as its Application object: the active client,
 * order, favorite list, route, portfolio, outbox, warehouse, task and response, a set of refresh
 * flags that screens set and read, the parsed category tree, a shared Otto bus and a template
 * WebView. attachBaseContext installs MultiDex and configures ACRA crash reporting before onCreate
 * runs. onCreate stores the application context in a static field, which getPackageNameString and
 * startRequestLivePriceListTimeout depend on, and gives the holder objects fresh instances. A
 * handler and runnable pair drives a two-minute timeout for live price list requests, reporting
 * expiry through shared preferences and a broadcast. resetGlobals returns everything to a
 * logged-out state.
 */
package com.brasarex.library.controller;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.multidex.MultiDex;

import com.brasarex.library.R;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.myclass.objCategories;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * The Class GlobalState.
 */
@AcraCore(reportSenderFactoryClasses = ACRAPostSenderFactory.class)
@AcraHttpSender(httpMethod = HttpSender.Method.POST, uri = "http://crash-reports.example/acra.php")
public class GlobalState extends Application {
    public static final String ARBRE_FAMILY_ID = "family_id";
    public static final String ARBRE_NAME = "name";
    public static final String ARBRE_FILE_BG = "filebg";
    public static final String ARBRE_SUBFAMILIES = "subfamilies";
    public static final String ARBRE_PRODUCTS = "products";
    public static final String ARBRE_PRODUCT_ID = "product_id";
    public static final int FAMILIES = 2;

    private static final String LOG_TAG = "GlobalState";

    /**
     * 2 * 60 * 1000 = 120000 milliseconds, the delay passed to postDelayed in
     * startRequestLivePriceListTimeout.
     */
    private static final int LIVE_PRICE_LIST_REQUEST_TIMEOUT = 2 * 60 * 1000; //Two minutes

    // Handler for otto bus
    /** The Constant BUS. */
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);
    /**
     * Set once in onCreate, so it is null before then; getPackageNameString and
     * startRequestLivePriceListTimeout use it.
     */
    private static Context context;

    // Template form settings
    /** The template. */
    public String template = "cataleg";

    /**
     * Stays null until initGsWebView runs, and resetGlobals sets it back to null.
     */
    CpWebView gsWebView;

    /** The isLogged. */
    private Boolean isLogged = false;

    private ClientObject activeClient = null;

    /** The active order. */
    private Order activeOrder = null;
    /** The active favorite list. */
    private FavoriteList activeFavoriteList = null;

    private Route activeRoute = null;

    /**
     * onCreate and resetGlobals give each of these a new instance, so their getters return
     * non-null unless a caller passes null to a setter, unlike activeClient, activeOrder,
     * activeFavoriteList and activeRoute, which start as null.
     */
    private Portfolio activePortfolio;
    private OutboxObject activeOutbox;
    private Warehouse activeWarehouse;
    private Task activeTask;
    private Response activeResponse;

    // products/families arbre search main vars
    /** The main families. */
    private List<objCategories> mainFamilies = null;

    /**
     * Plain flags read and written only through the accessors below; resetGlobals does not touch
     * them, so a flag set before logout keeps its value afterwards.
     */
    private boolean refreshProductsList;
    private boolean refreshProductViewPrimary;
    private boolean refreshProductViewReference;

    private boolean refreshOrdersList;
    private boolean refreshOrderDetail;

    // REFRESH FLAGS
    private boolean refreshOutbox;

    private boolean refreshFavoritesList;
    private boolean refreshFavoritesManager;

    private boolean refreshTasksList;
    private boolean refreshProjectsList;

    /**
     * Created and replaced together in startRequestLivePriceListTimeout;
     * cancelLivePriceListRequestTimeout needs both, because removeCallbacks removes only that
     * exact runnable from that handler's queue.
     */
    private Handler livePriceListRequestTimeoutHandler;
    private Runnable livePriceListRequestTimeoutRunnable;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed first so that classes in secondary dex files can load when
        // initAcra runs, and ACRA is configured here so reporting is active before onCreate.
        MultiDex.install(this);
        initAcra();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GlobalState.context = getApplicationContext();

        this.activePortfolio = new Portfolio();
        this.activeOutbox = new OutboxObject();
        this.activeWarehouse = new Warehouse();
        this.activeTask = new Task();
        this.activeResponse = new Response();

        // Null until loadArbre or setMainFamilies runs; resetGlobals later sets an empty list
        // instead, so getMainFamilies can return either null or an empty list.
        this.mainFamilies = null;

        this.refreshProductsList = false;
        this.refreshProductViewPrimary = false;
        this.refreshProductViewReference = false;
        this.refreshOrdersList = false;
        this.refreshOrderDetail = false;
        this.refreshOutbox = false;
        this.refreshFavoritesList = false;

        this.refreshTasksList = false;
        this.refreshProjectsList = false;

        // Notification channels exist only from API 26 on; the channel id comes from
        // GcmIntentService so its notifications post to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(GcmIntentService.NOTIFICATIONS_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Static, so it reads the stored application context; if it is called before onCreate the
     * context is null and the call throws NullPointerException.
     */
    public static String getPackageNameString() {
        String packageName = context.getPackageName();
        LogCp.d(LOG_TAG, "Package name: " + packageName);
        return packageName;
    }

    /**
     * Load arbre.
     *
     */
    public void loadArbre(String dataString) {
        // Replaces the whole stored tree with the parse result rather than merging into it.
        mainFamilies = loadCategories(dataString);
    }


    /**
     * Load categories.
     *
     * @param categories
     */
    public List<objCategories> loadCategories(String categories) {
        // Only parses and returns the list; it does not store it, unlike loadArbre.
        return objCategories.parseObjCategories(categories);
    }

    /**
     * Clears the per-session objects, gives the holder objects new instances, stops any pending
     * price list timeout, empties the category tree and marks the user as logged out.
     */
    public void resetGlobals() {
        LogCp.d(LOG_TAG, "Resetting globals...");
        gsWebView = null;
        activeClient = null;

        activeOrder = null;
        activeFavoriteList = null;
        activeRoute = null;

        this.activePortfolio = new Portfolio();
        this.activeOutbox = new OutboxObject();
        this.activeWarehouse = new Warehouse();
        this.activeTask = new Task();
        this.activeResponse = new Response();

        // The pending runnable has to be removed before the references are dropped; otherwise it
        // stays queued with nothing left to cancel it and still fires after logout.
        cancelLivePriceListRequestTimeout();
        livePriceListRequestTimeoutHandler = null;
        livePriceListRequestTimeoutRunnable = null;

        mainFamilies = new ArrayList<objCategories>();

        setIsLogged(false);
    }

    /**
     * Saves the client as JSON in the clients_settings preferences, then schedules a runnable on a
     * new Handler that fires after 120000 ms unless cancelLivePriceListRequestTimeout runs first.
     * When it fires, it sets the timeout flag in preferences and broadcasts it with the saved
     * client JSON.
     */
    public void startRequestLivePriceListTimeout(ClientObject client) {
        SharedPreferences prefs = this.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String clientJson = ClientsJSONParser.clientToJSON(client, context);
        editor.putString("clients_live_price_list_client", clientJson);
        // commit writes synchronously, so the JSON is stored before the runnable can read it back.
        editor.commit();

        // Cancels any earlier timer before its handler reference is overwritten; without this, two
        // requests in a row would leave the first runnable queued and both would fire.
        cancelLivePriceListRequestTimeout();
        // The no-argument Handler binds to the calling thread's Looper, so this method has to be
        // called on a thread that has one, such as the main thread.
        livePriceListRequestTimeoutHandler = new Handler();

        livePriceListRequestTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogCp.d(LOG_TAG,"Live price list request timed out!");
                SharedPreferences prefs = GlobalState.this.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("clients_live_price_list_request_timeout", true);
                editor.commit();
                //Notify that timeout has been reached (using broadcast intent)
                Intent intent = new Intent("live_price_list_intent_filter");
                intent.putExtra("live_price_list_request_timeout", true);
                // The client is read back from preferences, not from the captured parameter, and
                // an empty string is sent if the key is missing.
                intent.putExtra("live_price_list_client_intent_extra", GlobalState.this.getSharedPreferences("clients_settings", Context.MODE_PRIVATE).getString("clients_live_price_list_client", ""));
                GlobalState.this.sendBroadcast(intent);
            }
        };

        //Start timer
        livePriceListRequestTimeoutHandler.postDelayed(livePriceListRequestTimeoutRunnable, LIVE_PRICE_LIST_REQUEST_TIMEOUT);
    }

    /**
     * Does nothing when no timer was ever started, or when resetGlobals has already set the
     * handler to null.
     */
    public void cancelLivePriceListRequestTimeout() {
        LogCp.d(LOG_TAG,"Canceling live price list request timeout!");
        if(livePriceListRequestTimeoutHandler != null) {
            livePriceListRequestTimeoutHandler.removeCallbacks(livePriceListRequestTimeoutRunnable);
        }
    }

    /**
     * Report data uses the key-value format, and the dialog plugin shows CustomDialogReport with a
     * transparent theme. If the configuration fails, the error is only logged and startup
     * continues without ACRA.
     */
    private void initAcra() {
        LogCp.d(LOG_TAG,"ACRA initialization");
        try {
            CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
            builder.setReportFormat(StringFormat.KEY_VALUE_LIST);
            builder.setEnabled(true);
            builder.getPluginConfigurationBuilder(DialogConfigurationBuilder.class).setEnabled(true)
                    .setReportDialogClass(CustomDialogReport.class).setResTheme(R.style.Theme_Transparent);
            ACRA.init(this, builder.build());
        } catch (ACRAConfigurationException e) {
            LogCp.e(LOG_TAG, "Error init ACRA: " + e.getMessage(), e);
        }
    }

    /**
     * The exception is built but never thrown, so the report reaches both ACRA and Crashlytics
     * while the app keeps running.
     */
    public void generateCrashReport(String reason) {
        Exception e = new Exception(reason);
        ACRA.getErrorReporter().handleException(e);
        Crashlytics.logException(e);
    }


    /**
     * WebView de temas HTML
     */

    public void initGsWebView() {
        gsWebView = new CpWebView(this);
        // _clientSettings configures the view it is given and returns that same instance, so this
        // assignment keeps the object created just above.
        gsWebView = new MyCpWebView(this)._clientSettings(gsWebView, null);
        String template = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("template", "default");
        String url = "file:///android_asset/app/project/templates/android/" + template + "/core.html";
        // Replaces the BasicWebViewClient set by _clientSettings, so this view loses that client's
        // link routing and progress dialog; the chrome client and JavaScript bridge stay in place.
        gsWebView.setWebViewClient(new GsWebViewCient());
        gsWebView.loadUrl(url);
    }

    private class GsWebViewCient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            LogCp.d(LOG_TAG, "gsWebView loaded!");
        }
    }

    /**
     * Returns null until initGsWebView has run, and again after resetGlobals.
     */
    public CpWebView getGsWebView() {
        return gsWebView;
    }

    /**
     * Gets the checks if is logged.
     *
     * @return the checks if is logged
     */
    public Boolean getIsLogged() {
        return isLogged;
    }


    /**
     * Sets the checks if is logged.
     *
     * @param isLogged the new checks if is logged
     */
    public void setIsLogged(Boolean isLogged) {
        this.isLogged = isLogged;
    }

    public ClientObject getActiveClient() {
        return activeClient;
    }

    public void setActiveClient(ClientObject activeClient) {
        this.activeClient = activeClient;
    }

    public Order getActiveOrder() {
        return activeOrder;
    }

    public void setActiveOrder(Order activeOrder) {
        this.activeOrder = activeOrder;
    }

    public FavoriteList getActiveFavoriteList() {
        return activeFavoriteList;
    }

    public void setActiveFavoriteList(FavoriteList activeFavoriteList) {
        this.activeFavoriteList = activeFavoriteList;
    }

    public Route getActiveRoute() { return activeRoute; }

    public void setActiveRoute(Route activeRoute) { this.activeRoute = activeRoute; }

    public Portfolio getActivePortfolio() {
        return activePortfolio;
    }

    public void setActivePortfolio(Portfolio activePortfolio) {
        this.activePortfolio = activePortfolio;
    }

    public OutboxObject getActiveOutbox() {
        return activeOutbox;
    }

    public void setActiveOutbox(OutboxObject activeOutbox) {
        this.activeOutbox = activeOutbox;
    }

    /**
     * Gets the bus.
     *
     * @return the bus
     */
    public static Bus getBus() {
        // One bus serves the whole process; ThreadEnforcer.MAIN makes register and post throw if
        // called off the main thread.
        return BUS;
    }


    /**
     * @return the mainFamilies
     */
    public List<objCategories> getMainFamilies() {
        // May be null before the first load or an empty list after resetGlobals, so callers need
        // to handle both.
        return mainFamilies;
    }


    /**
     * @param mainFamilies the mainFamilies to set
     */
    public void setMainFamilies(List<objCategories> mainFamilies) {
        this.mainFamilies = mainFamilies;
    }

    public boolean isRefreshProductsList() {
        return refreshProductsList;
    }

    public void setRefreshProductsList(boolean refreshProductsList) {
        this.refreshProductsList = refreshProductsList;
    }

    public boolean isRefreshProductViewPrimary() {
        return refreshProductViewPrimary;
    }

    public void setRefreshProductViewPrimary(boolean refreshProductViewPrimary) {
        this.refreshProductViewPrimary = refreshProductViewPrimary;
    }

    public boolean isRefreshProductViewReference() {
        return refreshProductViewReference;
    }

    public void setRefreshProductViewReference(boolean refreshProductViewReference) {
        this.refreshProductViewReference = refreshProductViewReference;
    }

    public boolean isRefreshOrdersList() {
        return refreshOrdersList;
    }

    public void setRefreshOrdersList(boolean refreshOrdersList) {
        this.refreshOrdersList = refreshOrdersList;
    }

    public boolean isRefreshOrderDetail() {
        return refreshOrderDetail;
    }

    public void setRefreshOrderDetail(boolean refreshOrderDetail) {
        this.refreshOrderDetail = refreshOrderDetail;
    }

    public boolean isRefreshOutbox() {
        return refreshOutbox;
    }

    public void setRefreshOutbox(boolean refreshOutbox) {
        this.refreshOutbox = refreshOutbox;
    }

    public boolean isRefreshFavoritesList() {
        return refreshFavoritesList;
    }

    public void setRefreshFavoritesList(boolean refreshFavoritesList) {
        this.refreshFavoritesList = refreshFavoritesList;
    }

    public boolean isRefreshFavoritesManager() {
        return refreshFavoritesManager;
    }

    public void setRefreshFavoritesManager(boolean refreshFavoritesManager) {
        this.refreshFavoritesManager = refreshFavoritesManager;
    }

    public boolean isRefreshTasksList() {
        return refreshTasksList;
    }

    public void setRefreshTasksList(boolean refreshTasksList) {
        this.refreshTasksList = refreshTasksList;
    }

    public Task getActiveTask() {
        return activeTask;
    }

    public void setActiveTask(Task activeTask) {
        this.activeTask = activeTask;
    }

    public Response getActiveResponse() {
        return activeResponse;
    }

    public void setActiveResponse(Response activeResponse) {
        this.activeResponse = activeResponse;
    }

    public boolean isRefreshProjectsList() {
        return refreshProjectsList;
    }

    public void setRefreshProjectsList(boolean refreshProjectsList) {
        this.refreshProjectsList = refreshProjectsList;
    }

    public Warehouse getActiveWarehouse() {
        return activeWarehouse;
    }

    public void setActiveWarehouse(Warehouse activeWarehouse) {
        this.activeWarehouse = activeWarehouse;
    }
}
