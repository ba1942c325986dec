/*
 * Starts a catalog or favorites request in the JavaScript layer hosted in a WebView, and keeps a
 * loading indicator up until the owning activity reports the work done. onPreExecute clears the
 * activity's task-finished flag, shows loading, and builds a JavaScript call string chosen by
 * taskType. The string passes the names of brasaRex result functions as arguments and is sent
 * either through GlobalFunctions or straight to the given WebView. doInBackground then polls the
 * same flag every 200 ms, and onPostExecute or onCancelled hide the loading indicator. The
 * listener comes from the fragment when one is given, otherwise from the activity.
 */
package com.brasarex.library.view.asynctasks;

import android.os.AsyncTask;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.activities.catalog.Favorites;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.SearchType;
import com.brasarex.library.utils.FavoriteGsonParser;
import com.brasarex.library.utils.LogCp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogAsyncTask extends AsyncTask<String, String, String> {
    private static final String LOG_TAG = "CatalogAsyncTask";
    CatalogActivity activity;

    WebView catalogWebView;

    ClientObject selectedClient;
    Order selectedOrder;
    int productPrimaryId;

    GlobalFunctions globalFunctions;
    String taskType;
    /**
     * Local copy of the activity's task-finished flag, refreshed on each pass of the polling loop
     * in doInBackground.
     */
    boolean isFinished;
    Fragment fragment;

    /**
     * Supplied by the hosting screen: show and hide loading around the request, and the page index
     * that is multiplied by the page size to get the product offset.
     */
    public interface CatalogAsyncTaskListener{
        void showLoading();
        void dismissLoading();
        int getCurrentPage();
    }
    private CatalogAsyncTaskListener listener;

    /**
     * Takes the listener from the fragment if it is non-null, else from the activity. Whichever is
     * chosen must implement CatalogAsyncTaskListener, or the constructor throws ClassCastException
     * before any field after it is set.
     */
    public CatalogAsyncTask(CatalogActivity activity, Fragment fragment, WebView catalogWebView, GlobalFunctions globalFunctions, ClientObject selectedClient, Order selectedOrder, String taskType, int productPrimaryId){
        this.activity = activity;
        this.catalogWebView = catalogWebView;
        if(fragment != null){
            if (fragment instanceof CatalogAsyncTaskListener) {
                listener = (CatalogAsyncTaskListener) fragment;
            } else {
                throw new ClassCastException(fragment.getClass().toString()
                        + " must implement " + CatalogAsyncTaskListener.class.toString());
            }
        }else{
            if (activity instanceof CatalogAsyncTaskListener) {
                listener = (CatalogAsyncTaskListener) activity;
            } else {
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + CatalogAsyncTaskListener.class.toString());
            }
        }

        this.globalFunctions = globalFunctions;
        this.selectedClient = selectedClient;
        this.selectedOrder = selectedOrder;
        this.taskType = taskType;
        this.productPrimaryId = productPrimaryId;
        this.isFinished = false;
        this.fragment = fragment;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Clearing the shared flag before the request goes out makes doInBackground wait for this
        // request rather than return on a finish left over from an earlier one.
        activity.setTaskFinished(false);
        listener.showLoading();

        if (taskType.equals("getPrimaryProducts") || taskType.equals("getReferenceProducts")) {

            LogCp.d(LOG_TAG, "getting products!");

            String search = activity.getProductsFilter().getProductSearch();
            String orderBy = activity.getProductsFilter().getOrderBy();
            JSONArray familyIdsJSONArray = activity.getProductsFilter().getFamilyIdsJSONArray();
            JSONArray attributeFilterJSONArray = activity.getProductsFilter().getAttributeFiltersJSONArray(activity);
            long favoriteListId = activity.getProductsFilter().getFavoriteListId();

            // Each boolean filter travels as 1 or 0, and a missing selected client is sent as
            // client_id 0.
            long clientId = selectedClient != null ? selectedClient.getId() : 0;
            int isNew = activity.getProductsFilter().isNew() ? 1 : 0;
            int points = activity.getProductsFilter().isPoints() ? 1 : 0;
            int hasStock = activity.getProductsFilter().isHasStock() ? 1 : 0;
            int onlyDifferentClientPrices = activity.getProductsFilter().isOnlyDifferentClientPrices() ? 1 : 0;
            int isReservable = activity.getProductsFilter().isReserve()? 1 : 0;
            SearchType searchType = activity.getProductsFilter().getSelectedSearchType();
            long outboxId = activity.getActiveOutbox().getId();

            JSONObject jsonFilters = new JSONObject();
            try {
                jsonFilters.put("search", search);
                jsonFilters.put("family_id", familyIdsJSONArray);
                jsonFilters.put("listorder", orderBy);

                jsonFilters.put("client_id", clientId);

                jsonFilters.put("favoritelist_id", favoriteListId);

                jsonFilters.put("is_new", isNew);
                jsonFilters.put("has_stock", hasStock);
                jsonFilters.put("only_different_client_prices", onlyDifferentClientPrices);
                jsonFilters.put("points", points);
                jsonFilters.put("docorder_id", outboxId);
                // is_reservable is added only when the reserve filter is on, so whenever it is
                // present its value is 1.
                if(activity.getProductsFilter().isReserve()){
                    jsonFilters.put("is_reservable", isReservable);
                }
                jsonFilters.put("exact_phrase", searchType.isExactPhrase()? 1 : 0);
                jsonFilters.put("search_option", searchType.getSearchOption());

                // warehouse_id is sent only when the COMPANY_WAREHOUSES module is enabled and a
                // warehouse is active.
                if(activity.hasModule("COMPANY_WAREHOUSES") && activity.isActiveWarehouse()){
                    jsonFilters.put("warehouse_id", activity.getActiveWarehouse().getId());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing order is sent as order id 0. The page size, result callbacks and
            // isReference flag below differ between primary and reference lists, and both branches
            // replace the starting limit of 25.
            long orderId = selectedOrder != null ? selectedOrder.getOrderId() : 0;
            String funcResult = "";
            String funcCountResult = "";
            int limit = 25;
            int isReference = 0;
            if(taskType.equals("getPrimaryProducts")){
                LogCp.d(LOG_TAG, "getting primary products!");
                limit = activity.getProductsPrimaryPageSize();
                funcResult = "'brasaRex.resultCatalogPrimaryProducts'";
                funcCountResult = "'brasaRex.resultCatalogPrimaryProductsCount'";
            }else{
                LogCp.d(LOG_TAG, "getting reference products!");
                limit = activity.getProductsReferencePageSize();
                funcResult = "'brasaRex.resultCatalogReferenceProducts'";
                funcCountResult = "'brasaRex.resultCatalogReferenceProductsCount'";
                isReference = 1;
            }
            // Example: page 2 with a page size of 25 gives offset 50.
            int offset = listener.getCurrentPage() * limit;
            LogCp.d(LOG_TAG, "Getting Products with offset: " + offset);
            // JSONObject.quote turns the filter JSON into an escaped JavaScript string literal.
            // The attribute filters go in as a raw array literal, and the callback names are
            // already wrapped in single quotes.
            String functionToCall = "ProductListModule.loads.getProductsPrimaryPro("+JSONObject.quote(jsonFilters.toString())+","
                    +attributeFilterJSONArray+","+offset+","+ limit +","+ isReference +","+orderId+","+funcResult+","+funcCountResult+");";
            // Without a WebView the call goes through GlobalFunctions. With one, it is evaluated
            // directly, and the value returned by the evaluation is only logged.
            if(catalogWebView == null) {
                globalFunctions.callJSFunctionNew(functionToCall);
            }else{
                LogCp.d(LOG_TAG, "catalogWebView (evaluateJavascript): " + functionToCall);
                catalogWebView.evaluateJavascript(functionToCall, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogCp.d(LOG_TAG, "Result received: " + s);
                    }
                });
            }

        } else if (taskType.equals("getFamilyFilters")) {
            LogCp.d(LOG_TAG, "getting family filters!");
            JSONArray familyIdsJSONArray = activity.getProductsFilter().getFamilyIdsJSONArray();

            // 1 when the activity's view mode is "list", compared case-insensitively, and 0
            // otherwise.
            int listView = activity.getListView().equalsIgnoreCase("list")? 1 : 0;
            String functionToCall = "ProductListModule.loads.filters_family("+familyIdsJSONArray+",'brasaRex.resultGetFamilyFilters', "+listView+")";
            globalFunctions.callJSFunctionNew(functionToCall);

        } else if (taskType.equals("getFavorites")) {
            LogCp.d(LOG_TAG, "getting favorites!");
            ClientObject clientObject = activity.getActiveClient();
            // With no active client, both client_id and group_id are sent as 0. The params JSON
            // sits inside single quotes, which the double-quoted JSON keys do not break.
            long clientId = clientObject == null? 0 : clientObject.getId();
            long groupId = clientObject != null? clientObject.getGroupId() : 0;
            JSONObject params = new JSONObject();
            try {
                params.put("client_id", clientId);
                params.put("group_id", groupId);
            } catch (Exception e){
                e.printStackTrace();
            }
            String functionToCall = "FavoriteModule.ws.getFavorites('"+params.toString()+"','brasaRex.resultGetFavorites');";
            globalFunctions.callJSFunctionNew(functionToCall);

        } else if (taskType.equals("saveFavoriteList")){
            LogCp.d(LOG_TAG, "Saving favorite list!");
            // Casts the activity to Favorites, so this task type throws ClassCastException from
            // any other activity. A list id of 0 is answered through resultNewFavoriteList, and
            // any other id through resultSaveFavoriteList.
            FavoriteList favoriteList = ((Favorites) activity).getToSave();
            String functionName = "brasaRex.resultNewFavoriteList";
            if(favoriteList.getFavoriteListId() != 0) {
                // Update
                functionName = "brasaRex.resultSaveFavoriteList";
            }
            String functionToCall = "FavoriteModule.ws.setFavorite("+JSONObject.quote(String.valueOf(FavoriteGsonParser.favoriteListToJSON(favoriteList, activity.getActiveClient())))+",'"+functionName+"');";
            globalFunctions.callJSFunctionNew(functionToCall);

        } else if (taskType.equals("deleteFavoriteList")){
            LogCp.d(LOG_TAG, "Deleting favorite list!");
            // The id comes from the activity's active favorite list and is sent as a quoted
            // string.
            long favotiteListId = activity.getActiveFavoriteList().getFavoriteListId();
            String functionToCall = "FavoriteModule.ws.deleteFavorite('"+ favotiteListId +"','brasaRex.resultDeleteFavoriteList');";
            globalFunctions.callJSFunctionNew(functionToCall);

        } else {
            // Unknown task types are logged and the loading indicator is hidden at once.
            LogCp.e(LOG_TAG, "Error: unknown task type: " + taskType);
            listener.dismissLoading();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // Polls every 200 ms until the activity's flag turns true. An interrupt, such as one from
        // cancel(true), ends the loop early, and the result is always null.
        while (!isFinished) {
            isFinished = activity.isTaskFinished();

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LogCp.d(LOG_TAG, "Async Task finished: "+ taskType);

        // Only hides loading; the shared flag is left as the activity set it.
        listener.dismissLoading();

    }

    @Override
    protected void onCancelled() {
        // Sets the shared flag to true so that a polling loop still running, as after
        // cancel(false), can stop.
        activity.setTaskFinished(true);
        listener.dismissLoading();
        super.onCancelled();

    }
}
