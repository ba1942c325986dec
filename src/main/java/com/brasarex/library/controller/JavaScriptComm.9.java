package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CatalogGsonParser;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.RoutesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript-facing callbacks that receive results from the web layer and
 * post them to the matching activities or to the event bus.
 */
public class JavaScriptComm {
    /**
     * Every callback casts this to Activity and then to the screen type it expects. The bridge
     * therefore has to be bound to an Activity of that type, or the cast throws
     * ClassCastException. Only some callbacks check it for null first.
     */
    Context mContext;

    /**
     * JavascriptInterface methods are called on the WebView's bridge thread, not the UI thread.
     * Work that touches activity state is therefore posted with runOnUiThread.
     */
    @JavascriptInterface
    public void synchroTasksResponse(boolean result) {
        LogCp.d("JavaScriptComm", "synchroTasksResponse: " + result);
        // Copied into a final local so the anonymous Runnable can capture it.
        final boolean fResult = result;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            // The result is delivered before the task is marked finished, so the activity already
            // holds the outcome when it sees the finished flag.
            @Override
            public void run() {
                ((TasksActivity) mContext).tasksSynchronized(fResult);
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void taskReported(long taskId) {
        LogCp.d("JavaScriptComm" , "taskReported: " + taskId);
        // Copied into a final local so the anonymous Runnable can capture it.
        final long fTaskId = taskId;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).taskReported(fTaskId);
            }
        });
    }


    /**
     * The JSON is parsed inside the lambda, so parsing runs on the UI thread rather than the
     * bridge thread.
     */
    @JavascriptInterface
    public void updateTaskForm(final String jsonResponse) {
        LogCp.d("JavaScriptComm","updateTaskForm: " + jsonResponse);

        ((Activity) mContext).runOnUiThread(() -> {
            ((TasksActivity)mContext).updateTaskForm(TasksGsonParser.parseTaskForm(jsonResponse));
        });

    }

    @JavascriptInterface
    public void confirmTaskReport() {
        LogCp.d("JavaScriptComm","confirmTaskReport");
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).confirmTaskReport();
            }
        });
    }

    /**
     * The id arrives as a string. A null or non-numeric value makes Long.valueOf throw
     * NumberFormatException on the UI thread.
     */
    @JavascriptInterface
    public void updateTaskStatusHistoryId(final String tshId) {
        LogCp.d("JavaScriptComm","updateTaskStatusHistoryId: " + tshId);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity)mContext).updateTaskStatusHistoryId(Long.valueOf(tshId));
            }
        });
    }

    /**
     * As in updateTaskStatusHistoryId, a null or non-numeric id throws NumberFormatException on
     * the UI thread.
     */
    @JavascriptInterface
    public void previousReportClicked(final String tshId) {
        LogCp.d("JavaScriptComm","previousReportClicked: " + tshId);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity)mContext).previousReportClicked(Long.valueOf(tshId));
            }
        });
    }

    @JavascriptInterface
    public void resultSetSignature() {
        LogCp.d("JavaScriptComm", "resultSetSignature called");

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).signatureSetted();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * Runs directly on the bridge thread, without runOnUiThread.
     */
    @JavascriptInterface
    public void uploadSignatureFile(long tshId, String filePath) {
        LogCp.d("JavaScriptComm", "uploadSignatureFile called: " + tshId + " " + filePath);

        ((MyActivity)mContext).uploadSignatureFile(tshId,filePath,3);
    }

    /**
     * Parsing happens on the bridge thread. Only a non-null ClientObject is posted, so a null
     * parse result is dropped silently.
     */
    @JavascriptInterface
    public void resultTasksClient(String resultsTaskClient) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksClient: " + resultsTaskClient);

            // Returns before any cast, so a callback that arrives after the context is gone is
            // dropped with a warning.
            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(resultsTaskClient);
            if (clientObject != null) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This inner try is needed because the Runnable executes later on the UI
                        // thread, outside the outer try/catch.
                        try {
                            ((TasksActivity) mContext).resultClient(clientObject);
                            ((TasksActivity) mContext).setTaskFinished(true);
                        } catch(Exception e) {
                            LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                        }
                    }
                });
            }
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Calls the activity directly on the bridge thread, without posting to the UI thread.
     */
    @JavascriptInterface
    public void qrRead(String qrCode) {
        LogCp.d("JavaScriptComm", "qrRead called: " + qrCode);

        ((TasksActivity)mContext).openQrReader(qrCode);
    }

    /**
     * The order is parsed on the bridge thread, and the final result is captured by the lambda.
     */
    @JavascriptInterface
    public void resultTaskNewOrder(final String resultTaskNewOrder) {
        LogCp.d("JavaScriptComm","resultTaskNewOrder json: " + resultTaskNewOrder);

        // setActiveOrder runs before goToOrders, so the order is already active when navigation
        // starts.
        final Order order = OrdersGsonParser.parseOrder(resultTaskNewOrder);

        ((Activity)mContext).runOnUiThread(() -> {
            ((MyActivity)mContext).setActiveOrder(order);
            ((MyActivity)mContext).goToOrders();
        });
    }

    /**
     * The routes list is parsed inside the lambda on the UI thread. The surrounding catch only
     * covers the posting step on the bridge thread.
     */
    @JavascriptInterface
    public void resultGetRoutes(String resultGetRoutes) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutes: " + resultGetRoutes);
            LogCp.d("JavaScriptComm", "Parsing Routes results...");

            ((Activity) mContext).runOnUiThread(() -> {
                    ((MyActivity)mContext).setRoutes(RoutesGsonParser.parseRoutesList(resultGetRoutes));
                    ((MyActivity) mContext).setTaskFinished(true);
            });

        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * Parsing and the bus post both happen on the UI thread, so subscribers receive the event
     * there.
     */
    @JavascriptInterface
    public void resultGetRoutesPlanner(String resultRoutesPlanner) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutesPlanner: " + resultRoutesPlanner);

            ((Activity)mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetRoutesPlanner(RoutesGsonParser.parseRoutesList(resultRoutesPlanner))));
        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * The JSON payload is only logged. The event carries just the refresh flag.
     */
    @JavascriptInterface
    public void updateRSHResult(String json) {
        LogCp.d("JavaScriptComm", "updateRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RefreshDashboardCalendar(true)));
    }

    @JavascriptInterface
    public void generateRSHResult(String json) {
        LogCp.d("JavaScriptComm", "generateRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GenerateRSHResult()));
    }

    @JavascriptInterface
    public void deleteRSHResult(String json) {
        LogCp.d("JavaScriptComm", "deleteRSHResult " + json);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DeleteRSHResult()));
    }

    /**
     * The task is parsed on the bridge thread. The activity goes into the event as a MyActivity,
     * so it must be of that type.
     */
    @JavascriptInterface
    public void initRouteTask(String resultInitRouteTask) {
        LogCp.d("JavaScriptComm", "initRouteTask " + resultInitRouteTask);

        final Task task = TasksGsonParser.parseTask(resultInitRouteTask);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.InitRouteTask((MyActivity) mContext, task)));
    }

    @JavascriptInterface
    public void endRouteTask(String resultEndRouteTask) {
        LogCp.d("JavaScriptComm", "endRouteTask " + resultEndRouteTask);

        final Task task = TasksGsonParser.parseTask(resultEndRouteTask);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.EndRouteTask((MyActivity) mContext, task)));
    }

    /**
     * trim() strips surrounding whitespace before parsing. A null string throws inside the
     * Runnable, which the outer catch does not cover.
     */
    @JavascriptInterface
    public void resultRoutesCount(final String resultsCount) {

        try{
            LogCp.d("JavaScriptComm", "resultRoutesCount: " + resultsCount);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).setRoutesCount(AppUtils.parseInt(resultsCount.trim()));
                }
            });


        }catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultUpdateRouteStatusHistory() {
        LogCp.d("JavaScriptComm", "resultUpdateRouteStatusHistory");

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RouteStatusHistoryUpdated()));

    }

    /**
     * Reports either a failure event carrying code and message, or a success event carrying the
     * parsed route. Only JSONException is caught.
     */
    @JavascriptInterface
    public void resultActivateRoute(String resultActivateRoute) {
        LogCp.d("JavaScriptComm", "resultActivateRoute: " + resultActivateRoute);

        // Returns before the isEmpty call and the casts below.
        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        // An empty payload becomes "{}" so JSONObject can parse it. "{}" has no error_code, so the
        // success branch runs with parseRoute("{}"). A null payload throws NullPointerException
        // here.
        if(resultActivateRoute.isEmpty())
            resultActivateRoute = "{}";

        try {
            JSONObject root = new JSONObject(resultActivateRoute);

            // The presence of error_code alone selects the failure branch.
            if(root.has("error_code")) {
                final int errorCode = root.getInt("error_code");
                // getString throws JSONException when "message" is missing. The catch below then
                // swallows it, and no event is posted.
                final String errorMessage = root.getString("message");

                ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultActivateRouteFailed(errorCode,errorMessage)));

            } else {
                // The string passed here is the possibly replaced "{}", not the original empty
                // one.
                final Route route = RoutesGsonParser.parseRoute(resultActivateRoute);

                ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultActivateRouteSuccess(route)));

            }

        } catch(JSONException e) {
            LogCp.e("JavaScriptComm", "error resultActivateRoute: " + e.getMessage());
        }
    }

    /**
     * Same contract as resultActivateRoute, but results go to the activity directly instead of the
     * bus. The success branch does not parse the payload.
     */
    @JavascriptInterface
    public void resultDeactivateRoute(String resultDeactivateRoute) {
        LogCp.d("JavaScriptComm", "resultDeactivateRoute: " + resultDeactivateRoute);

        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        // An empty payload becomes "{}" and so counts as a success.
        if(resultDeactivateRoute.isEmpty())
            resultDeactivateRoute = "{}";

        try {
            JSONObject root = new JSONObject(resultDeactivateRoute);

            if(root.has("error_code")) {
                final int errorCode = root.getInt("error_code");
                final String errorMessage = root.getString("message");

                ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).resultDeactivateRouteFailed(errorCode,errorMessage));

            } else {

                ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).resultDeactivateRouteSuccess());

            }

        } catch(JSONException e) {
            LogCp.e("JavaScriptComm", "error resultActivateRoute: " + e.getMessage());
        }
    }

    /**
     * Parsed on the bridge thread before posting. The inner try catches a cast failure when the
     * context is not a ClientsActivity.
     */
    @JavascriptInterface
    public void resultGetRoutesFilter(String resultRoutesPlanner) {

        try {
            LogCp.d("JavaScriptComm", "resultGetRoutesFilter: " + resultRoutesPlanner);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List parsedRoutes = RoutesGsonParser.parseRoutesList(resultRoutesPlanner);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ClientsActivity)mContext).setRoutesFilter(parsedRoutes);
                    } catch(Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });

        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "Error getting routes filter results: " + e.getMessage());
        }
    }

    /**
     * trim() strips whitespace before parsing. An exception thrown inside the Runnable is not
     * caught by the outer catch.
     */
    @JavascriptInterface
    public void resultRoutesCountFilter(final String resultsCount) {

        try{
            LogCp.d("JavaScriptComm","resultRoutesCountFilter: " + resultsCount);

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientsActivity)mContext).setRoutesCountFilter(AppUtils.parseInt(resultsCount.trim()));
                }
            });


        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * The whole list is built before posting, so the event always carries a complete list.
     */
    @JavascriptInterface
    public void resultRouteAddresses(String addresses) {
        try{
            LogCp.d("JavaScriptComm","resultRouteAddresses: " + addresses);
            LogCp.d("JavaScriptComm","Parsing route addresses...");

            ArrayList<BrasaRexObject> cpObjects = ClientsGsonParser.parseAddresses(addresses,0);

            final List<Address> addressesList = new ArrayList<Address>();
            for(BrasaRexObject cpObject: cpObjects) {
                // Every parsed element must be an Address. A ClassCastException lands in the outer
                // catch, and nothing is posted.
                addressesList.add((Address)cpObject);
            }

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetRouteAddresses(addressesList)));


        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Same conversion as resultRouteAddresses, but it posts ResultGetAddresses.
     */
    @JavascriptInterface
    public void resultGetAddresses(String addresses) {
        try{
            LogCp.d("JavaScriptComm","resultRouteAddresses: " + addresses);

            ArrayList<BrasaRexObject> cpObjects = ClientsGsonParser.parseAddresses(addresses,0);

            final List<Address> addressesList = new ArrayList<Address>();
            for(BrasaRexObject cpObject: cpObjects) {
                addressesList.add((Address)cpObject);
            }

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetAddresses(addressesList)));

        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Unlike the other callbacks, this one has no try/catch. A null count throws inside the lambda
     * on the UI thread.
     */
    @JavascriptInterface
    public void resultGetAddressesCount(String resultsCount) {

        LogCp.d("JavaScriptComm","resultGetAddressesCount: " + resultsCount);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultGetAddressesCount(AppUtils.parseInt(resultsCount.trim()))));
    }

    @JavascriptInterface
    public void resultAssignAddressToRoute(String resultAssignAddressToRoute) {

        LogCp.d("JavaScriptComm","resultAssignAddressToRoute: " + resultAssignAddressToRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultAssignAddressToRoute()));

    }

    @JavascriptInterface
    public void resultDeassignAddressToRoute(String resultDeassignAddressToRoute) {

        LogCp.d("JavaScriptComm","resultDeassignAddressToRoute: " + resultDeassignAddressToRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultDeassignAddressToRoute()));
    }

    @JavascriptInterface
    public void resultDeleteRoute(String resultDeleteRoute) {

        LogCp.d("JavaScriptComm","resultDeleteRoute: " + resultDeleteRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultDeleteRoute()));
    }

    @JavascriptInterface
    public void createEditRouteResult(String resultCreateEditRoute) {

        LogCp.d("JavaScriptComm","createEditRouteResult: " + resultCreateEditRoute);

        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ResultCreateEditRoute(RoutesGsonParser.parseRoute(resultCreateEditRoute))));
    }

    @JavascriptInterface
    public void resultGetCheckRoutes(String resultGetCheckRoutes) {
        try {
            LogCp.d("JavaScriptComm","resultGetCheckRoutes: " + resultGetCheckRoutes);

            ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetCheckRoutes(RoutesGsonParser.parseRoutesList(resultGetCheckRoutes))));
        } catch(Exception e) {
            LogCp.e("JavaScriptComm", "Error getting routes results: " + e.getMessage());
        }
    }

    /**
     * The id is converted on the UI thread. A non-numeric value throws NumberFormatException
     * there.
     */
    @JavascriptInterface
    public void addProductUnits(final String productReferenceId) {
        LogCp.d("JavaScriptComm","addProductUnits: " + productReferenceId);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProductReference productReference = new ProductReference(Integer.valueOf(productReferenceId));
                ((CatalogActivity)mContext).addProductUnits(productReference);
            }
        });
    }

    @JavascriptInterface
    public void productPrimaryInfo(final String productPrimaryId) {
        LogCp.d("JavaScriptComm","productPrimaryInfo: " + productPrimaryId);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CatalogActivity)mContext).showProductPrimaryInfo(Integer.parseInt(productPrimaryId));
            }
        });
    }

    /**
     * Only the first parsed product is used. An empty result still posts an event, using a blank
     * ProductPrimary.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProduct(String resultProductPrimary) {
        LogCp.d("JavaScriptComm","resultCatalogPrimaryProduct: " + resultProductPrimary);

        // Checked before parsePrimaryProducts, because that call receives the context cast to
        // MyActivity.
        if(mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        // Parsing runs on the bridge thread outside any try, so a parse exception propagates back
        // to the bridge.
        List parsedProducts = CatalogGsonParser.parsePrimaryProducts(resultProductPrimary, (MyActivity)mContext);
        final List fProducts = parsedProducts;

        ((Activity)mContext).runOnUiThread(() -> {
            try {
                ProductPrimary productPrimary = null;
                // An empty list is replaced with a blank ProductPrimary so subscribers always
                // receive a result.
                if (fProducts.isEmpty()) {
                    productPrimary = new ProductPrimary();
                } else {
                    productPrimary = (ProductPrimary) fProducts.get(0);
                }

                // productPrimary is null only when the list's first element is null. In that case
                // only an error is logged.
                if (productPrimary != null) {
                    GlobalState.getBus().post(new Events.GetProductPrimaryResult((MyActivity) mContext, productPrimary));
                } else {
                    LogCp.e("JavaScriptComm", "resultCatalogPrimaryProduct error - productPrimary is null");
                }
                ((MyActivity) mContext).setTaskFinished(true);
            } catch(Exception e) {
                LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
            }
        });
    }

    /**
     * Products are parsed on the bridge thread, then handed to the CatalogActivity on the UI
     * thread.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProducts(String resultCatalogPrimaryProducts) {
        try {
            LogCp.d("JavaScriptComm", "resultCatalogPrimaryProducts: " + resultCatalogPrimaryProducts);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List parsedProducts = CatalogGsonParser.parsePrimaryProducts(resultCatalogPrimaryProducts, (MyActivity)mContext);
            final List fProducts = parsedProducts;

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    ((CatalogActivity) mContext).setPrimaryProducts(fProducts);
                    ((CatalogActivity) mContext).setTaskFinished(true);
                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the bridge thread and requires a CatalogActivity context.
     */
    @JavascriptInterface
    public void resultCatalogPrimaryProductsCount(String resultCatalogPrimaryProductsCount) {
        LogCp.d("JavaScriptComm","resultCatalogPrimaryProductsCount: " + resultCatalogPrimaryProductsCount);
        ((CatalogActivity)mContext).setTotalPrimaryProductsResult(AppUtils.parseInt(resultCatalogPrimaryProductsCount.trim()));
    }

    /**
     * A single reference list serves three screens. Whichever of them the context is receives the
     * list.
     */
    @JavascriptInterface
    public void resultCatalogReferenceProducts(String resultCatalogReferenceProducts) {
        try {
            LogCp.d("JavaScriptComm", "resultCatalogReferenceProducts: " + resultCatalogReferenceProducts);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List productReferences = CatalogGsonParser.parseProductReferences(resultCatalogReferenceProducts);
            final List fProductReferences = productReferences;

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    // These are separate ifs, not else-ifs, so each matching type check runs
                    // independently.
                    if (mContext instanceof CatalogActivity) {
                        ((CatalogActivity) mContext).setReferenceProducts(fProductReferences);
                    }
                    if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).addListElements(fProductReferences);
                    }
                    if (mContext instanceof OrderDetail) {
                        ((OrderDetail) mContext).addListElements(fProductReferences);
                    }
                    ((MyActivity) mContext).setTaskFinished(true);

                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });

        } catch (Exception e){
            LogCp.e("JavaScriptComm","error comun: " + e.getMessage());
        }
    }

    /**
     * Runs on the bridge thread. A context matching none of the three types ignores the count.
     */
    @JavascriptInterface
    public void resultCatalogReferenceProductsCount(String resultCatalogReferenceProductsCount) {
        LogCp.d("JavaScriptComm","resultCatalogReferenceProductsCount: " + resultCatalogReferenceProductsCount);

        if(mContext instanceof CatalogActivity) {
            ((CatalogActivity)mContext).setTotalReferenceProductsResult(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        } else if(mContext instanceof ClientDetail) {
            ((ClientDetail)mContext).setTotalSearchResults(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        } else if(mContext instanceof OrderDetail) {
            ((OrderDetail)mContext).setTotalSearchResults(AppUtils.parseInt(resultCatalogReferenceProductsCount.trim()));
        }
    }

    /**
     * A CatalogActivity receives the filters directly. Any other context gets them through the
     * bus.
     */
    @JavascriptInterface
    public void resultGetFamilyFilters(String resultGetFamilyFilters) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFamilyFilters: " + resultGetFamilyFilters);

            if(mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List parsedFilters = CatalogGsonParser.parseAttributeFilters(resultGetFamilyFilters, (MyActivity)mContext);
            final List fAttributeFilters = parsedFilters;

            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    if(mContext instanceof CatalogActivity) {
                        ((CatalogActivity)mContext).setAttributeFilters(fAttributeFilters);
                    } else {
                        GlobalState.getBus().post(new Events.GetBookFiltersResult(fAttributeFilters));
                    }
                } catch(Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch(Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetGridAggregator(String resultGridAggregator) {
        LogCp.d("JavaScriptComm","resultGetGridAggregator: " + resultGridAggregator);
    }

}
