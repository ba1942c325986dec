/*
 * Sends one request per instance to a JavaScript layer, chosen by a task-type string, and keeps a
 * blocking progress dialog up until the activity reports the request finished. onPreExecute starts
 * a timeout and clears the activity's finished flag. It then builds a script call from the
 * fragment, order, client or activity state, sends it through callJSFunctionNew with the name of a
 * brasaRex callback for the result, and shows the dialog. doInBackground only polls that flag, so
 * the task ends when other code sets it or when the task is cancelled. onPostExecute and
 * onCancelled both remove the dialog and re-enable list scrolling, and a timed-out task can be
 * relaunched once through the activity.
 */
package com.brasarex.library.view.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.fragments.BundleAssistantFragment;
import com.brasarex.library.fragments.BundleAssistantStepFragment;
import com.brasarex.library.fragments.ClientsListFragment;
import com.brasarex.library.fragments.OrderLinesListFragment;
import com.brasarex.library.fragments.OrderPointsFragment;
import com.brasarex.library.fragments.OrdersListFragment;
import com.brasarex.library.fragments.ProductGroupedTypeFragment;
import com.brasarex.library.fragments.ReserveListFragment;
import com.brasarex.library.fragments.RoutesListFragment;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrdersFilter;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.TasksGsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic types are all String, but doInBackground ignores its params and returns null; each
 * request's data goes to the callback named inside its script string.
 */
public class CarritoAsyncTask extends AsyncTask<String, String, String> {

    private static final String LOG_TAG = "CarritoAsyncTask";
    /**
     * Serves both as the request limit and as the multiplier that turns a page index into a row
     * offset for the two order listings.
     */
    private static final int ORDERS_PAGE_SIZE = 25;
    /**
     * Limit and offset multiplier for the grouped-type product listing, sent inside the filters
     * JSON rather than as separate arguments.
     */
    private static final int PRODUCT_GROUPED_TYPE_PRODUCTS_PAGE_SIZE = 25;
    /**
     * Taken from the activity, so every task created against that activity shows and dismisses the
     * same dialog instance.
     */
    ProgressDialog dialogLoading;
    Fragment fragment;
    /**
     * When true, a timeout cancels the task and relaunches it; the relaunch passes false, so a
     * second timeout shows an error instead of retrying.
     */
    boolean retry;
    String taskType;
    OrdersActivity activity;
    GlobalFunctions globalFunctions;
    ClientObject selectedClient;
    /**
     * Lets the timeout lambda check this instance's status and cancel it.
     */
    CarritoAsyncTask task = this;
    private Order order;
    private Handler handler;
    private Runnable runnable;
    /**
     * Handler.postDelayed reads this as milliseconds, so 300000 gives five minutes before the
     * timeout runnable runs.
     */
    private static final int ASYNC_TASK_TIME_OUT = 300000;

    int timeOut;
    /**
     * Set by the timeout runnable only when retry is true, and read in onCancelled to decide
     * whether to relaunch.
     */
    private boolean retryOnCancelled;

    /**
     * Only stores collaborators; no request is sent until execute triggers onPreExecute. The
     * activity must be non-null because its progress dialog is fetched here. The no-argument
     * Handler binds to the constructing thread's looper, which is where the timeout runnable later
     * runs.
     */
    public CarritoAsyncTask(Fragment fragment, OrdersActivity activity, GlobalFunctions globalFunctions, ClientObject selectedClient, Order order, String taskType, boolean retry){
        super();

        this.fragment = fragment;
        this.activity = activity;
        this.globalFunctions = globalFunctions;
        this.selectedClient = selectedClient;
        this.order = order;

        this.taskType = taskType;
        this.dialogLoading = this.activity.getProgressDialog();

        this.retry = retry;
        this.timeOut = ASYNC_TASK_TIME_OUT;
        this.handler = new Handler();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Acts only if the task is still RUNNING. cancel(true) makes the polling loop exit through
        // isCancelled and sends completion to onCancelled instead of onPostExecute.
        runnable = () -> {
            if (task.getStatus() == Status.RUNNING) {
                task.cancel(true);
                if(retry){
                    LogCp.w(LOG_TAG, "Task " + taskType + " failed after " + timeOut + " secs; retrying...");
                    // No message is shown on this path; onCancelled reads the flag and performs
                    // the relaunch.
                    retryOnCancelled = true;
                }
                else {
                    // A timed-out submit gets a modal popup that must be acknowledged, while every
                    // other task type gets only a short toast.
                    if(taskType.equals("submitOrder")){
                        String message = activity.getString(R.string.js_general_error_message);
                        final Dialog dialog = AppUtils.buildPopupDialog(activity, activity.getString(R.string.order_sent_failed), message, activity.getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
                        Button butAccept = dialog.findViewById(R.id.but_ok);

                            /* ACCEPT BUTTON */
                        butAccept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogCp.d(LOG_TAG, "Accept pressed");
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Scheduled before the request is sent, so a request whose callback never sets the
        // finished flag still ends after timeOut.
        handler.postDelayed(runnable, timeOut);
        // doInBackground watches only this shared activity flag, so it must be cleared before the
        // script call; a flag left true by an earlier task would end this one at once.
        activity.setTaskFinished(false);

        // The dialog cannot be dismissed by the user; it closes only through dismiss() on
        // completion or cancellation.
        dialogLoading.setCancelable(false);

        // Each branch sets the dialog text and issues its script call; a taskType matching no
        // branch sends nothing, and the task then waits on the flag or the timeout.
        if(taskType.equals("clients")){
            String jsonString = ((ClientsListFragment)fragment).getClientsFilter().toJsonString();
            LogCp.d(LOG_TAG, "Searching for: " + ((ClientsListFragment)fragment).getClientsFilter().getSearchValue());
            LogCp.d(LOG_TAG, "With Client Type: " + ((ClientsListFragment)fragment).getClientsFilter().getClientTypes());
            // Page index times page size gives the row offset, e.g. page 2 becomes 2 *
            // CLIENTS_PAGE_SIZE.
            int page = ((ClientsListFragment)fragment).getCurrentPage() * AppConstants.CLIENTS_PAGE_SIZE;
            dialogLoading.setMessage(activity.getString(R.string.loading_clients));
            ((ClientsListFragment)fragment).setScrollEnabled(false);
            LogCp.d(LOG_TAG, "Getting Clients with offset: " + page);
            // Sent as its own script call, ahead of the client query.
            globalFunctions.callJSFunctionNew("catalog.selecteds.set('client_vista','client');");
            // The filter JSON is wrapped in single quotes as a string argument; two callback names
            // follow, one for the rows and one for the total count.
            globalFunctions.callJSFunctionNew(
                    "ClientModule.ws.getClients" +
                            "(" +
                            "'" + jsonString + "'," +
                            page + ", " +
                            AppConstants.CLIENTS_PAGE_SIZE + ", " +
                            "'brasaRex.resultCarritoClients'" + ", " +
                            "'brasaRex.resultCarritoClientsCount'" +
                            ");"
            );
        }
        else if (taskType.equals("getOrders")){
            LogCp.d(LOG_TAG, "Getting All Orders");
            dialogLoading.setMessage(activity.getString(R.string.loading_orders));
            // Offset from the page index, e.g. page 2 gives 2 * 25 = 50.
            int page = (((OrdersListFragment)fragment).getCurrentPage() * ORDERS_PAGE_SIZE);
            ((OrdersListFragment)fragment).setScrollEnabled(false);

            // The activity's filter object is changed in place, so the client id written below
            // stays on it for later requests.
            OrdersFilter filter = activity.getOrdersFilter();

            if(selectedClient != null){

                LogCp.d(LOG_TAG, "Getting Orders for client: " + selectedClient.getId());
                // filter them by selected client id
                filter.setClientId(selectedClient.getId());
            }
            else {
                // Zero is written when no client is selected, so a client id left from an earlier
                // request does not narrow this one.
                filter.setClientId(0L);
            }

            String filterJson = filter.toJsonString();
            // Here the filter JSON is inserted without quotes, so the script receives it as an
            // object literal rather than a string.
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.getOrdersWithPagination" + "(" +
                            filterJson + "," +
                            page + "," +
                            ORDERS_PAGE_SIZE + ", " +
                            "'brasaRex.resultCarritoOrders'" + "," +
                            "'brasaRex.resultCarritoOrdersCount'" +
                            ");"
            );
        }
        else if (taskType.equals("getOrdersByProduct")){
            LogCp.d(LOG_TAG, "Getting Orders by product");
            dialogLoading.setMessage(activity.getString(R.string.loading_orders));
            int page = (((OrdersListFragment)fragment).getCurrentPage() * ORDERS_PAGE_SIZE);
            ((OrdersListFragment)fragment).setScrollEnabled(false);

            // Same shared filter and client-id handling as the plain order listing above.
            OrdersFilter filter = activity.getOrdersFilter();

            if(selectedClient != null){

                LogCp.d(LOG_TAG, "Getting Orders for client: " + selectedClient.getId());
                // filter them by selected client id
                filter.setClientId(selectedClient.getId());
            }
            else {
                filter.setClientId(0L);
            }

            String filterJson = filter.toJsonString();
            String productTypeAux;

            // Primary-product filters send rows to a different result callback; the count callback
            // is the same in both cases.
            if(filter.isProductPrimary()) productTypeAux = "'brasaRex.resultOrdersByProductPrimary'";
            else productTypeAux = "'brasaRex.resultOrdersByProduct'";

            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.getProductOrdersWithPagination" + "(" +
                            filterJson + "," +
                            page + "," +
                            ORDERS_PAGE_SIZE + ", " +
                            productTypeAux + "," +
                            "'brasaRex.resultOrdersByProductCount'" +
                            ");"
            );
        }
        else if (taskType.equals("newOrder") ||
                taskType.equals("newJointOrder") ||
                taskType.equals("newReserveOrder")){

            dialogLoading.setMessage(activity.getString(R.string.loading));

            // Starts at 1 so newOrder keeps it; the joint and reserve variants overwrite it with
            // 13 or 14.
            int typeId = 1;

            if(taskType.equals("newOrder")){
                typeId = 1;
            }
            else if(taskType.equals("newJointOrder")){
                typeId = 13;
            }
            else if(taskType.equals("newReserveOrder")){
                typeId = 14;
            }

            // A new order is filled with defaults from the user id, selected client and activity,
            // serialized, and saved through setOrder, with the reply going to resultNewOrder.
            Order newOrder = new Order();
            newOrder.setDefaults(typeId,
                    activity.getUserID(),
                    selectedClient,
                    activity);

            String jsonString = OrdersJSONParser.orderToJSON(newOrder);
            LogCp.d(LOG_TAG, "JSON string Order: " + jsonString);
            globalFunctions.callJSFunctionNew("OrderModule.ws.setOrder" +
                    "('" +
                    jsonString +
                    "'," +
                    "'brasaRex.resultNewOrder'" +
                    ");"
            );
        }
        else if (taskType.equals("setOrder")){
            dialogLoading.setMessage(activity.getString(R.string.saving));
            // This and the later order branches dereference order, so the constructor must receive
            // a non-null order for those task types.
            LogCp.d(LOG_TAG, "Saving order: "+ order.getOrderId()+ " for client: " + order.getClientId());
            String orderJSON = OrdersJSONParser.orderToJSON(order);

            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.setOrder" +
                            "('" +
                            orderJSON +
                            "', " +
                            "'brasaRex.resultSetOrder'" + ");"
            );
        }
        else if (taskType.equals("getOrderClient")){
            // Same client fetch as getSelectOrderClient below; only the result callback differs.
            LogCp.d(LOG_TAG, "Getting info for client: " + order.getClientId());
            dialogLoading.setMessage(activity.getString(R.string.loading_client_info));
            globalFunctions.callJSFunctionNew(
                    "ClientModule.ws.getClient"+
                            "('" +
                            order.getClientId() +
                            "', "+ "'brasaRex.resultOrderClient'" +");"
            );
        }
        else if (taskType.equals("getSelectOrderClient")){
            LogCp.d(LOG_TAG, "Getting info for client: " + order.getClientId());
            dialogLoading.setMessage(activity.getString(R.string.loading_client_info));
            globalFunctions.callJSFunctionNew("ClientModule.ws.getClient"+
                            "('" +
                            order.getClientId() +
                            "', "+ "'brasaRex.resultSetOrderClient'" +");"
            );
        }
        else if (taskType.equals("convertToOrder")){
            dialogLoading.setMessage(activity.getString(R.string.loading));
            LogCp.d(LOG_TAG, "Converting to Order: " + order.getOrderId());
            // Only the order id is sent; the conversion is done on the script side and reported to
            // resultOfferToOrder.
            globalFunctions.callJSFunctionNew("OrderModule.ws.offerToOrder"+
                            "( '" +
                            order.getOrderId() +
                            "', "+ "'brasaRex.resultOfferToOrder'" +
                            " );"
            );
        }
        else if (taskType.equals("convertToTariff")){
            dialogLoading.setMessage(activity.getString(R.string.loading));
            LogCp.d(LOG_TAG, "Converting to Tariff: " + order.getOrderId());
            // Sends only the order id, with the result going to resultOfferToTariff.
            globalFunctions.callJSFunctionNew("OrderModule.ws.setPricelistByOrder"+
                            "( '" +
                            order.getOrderId() +
                            "', "+ "'brasaRex.resultOfferToTariff'" +
                            " );"
            );
        }
        else if (taskType.equals("deleteOrder")){
            dialogLoading.setMessage(activity.getString(R.string.deleting_item));
            LogCp.d(LOG_TAG, "Deleting Order: " + order.getOrderId());
            // Only the order id is sent, and the outcome is reported to resultDeleteOrder.
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.deleteOrder"+ "("+
                            "'" +
                            order.getOrderId() +
                            "', "+ "'brasaRex.resultDeleteOrder'" + ");"
            );
        }
        else if (taskType.equals("copyOrder")){
            dialogLoading.setMessage(activity.getString(R.string.copying_item));
            // The order id and a fixed string argument are passed to order2OrderPro, with the
            // result going to resultCopyOrderFromCarrito.
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.order2OrderPro"+ "("+
                            "'" +
                            order.getOrderId() +
                            "','1', "+ "'brasaRex.resultCopyOrderFromCarrito'" + ");"
            );
        }
        else if (taskType.equals("reopenOrder")){
            dialogLoading.setMessage(activity.getString(R.string.reopening_item));
            LogCp.d(LOG_TAG, "Reopening Order: " + order.getOrderId());
            // Reopening sends the order's token along with its id, both as quoted strings.
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.reopenOrder"+ "("+
                            "'" +
                            order.getOrderId() +
                            "',"+
                            "'" +
                            order.getToken() +
                            "', "+ "'brasaRex.resultReopenOrder'" + ");"
            );
        }
        else if (taskType.equals("submitOrder")) {
            dialogLoading.setMessage(activity.getString(R.string.submitting_order));
            LogCp.d(LOG_TAG, "Submitting Order: " + order.getOrderId());
            // The order id is inserted unquoted, as a number.
            globalFunctions.callJSFunctionNew(
                    "OrderCartModule.clicks.send.submit" + "(" +
                            String.valueOf(order.getOrderId()) + "," +
                            "'brasaRex.resultSubmitOrder'" +
                            ");"
            );
        }
        else if (taskType.equals("getOrder")){
            LogCp.d(LOG_TAG, "Getting info for order: " + order.getOrderId());
            dialogLoading.setMessage(activity.getString(R.string.loading_order_info));

            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.getOrder"+
                            "('" +
                            order.getOrderId() +
                            "', " + "'brasaRex.resultGetOrder'" +");"
            );
        }
        else if (taskType.equals("addLineArray")){
            LogCp.d(LOG_TAG, "Adding order line array to orderId: " + order.getOrderId());
            dialogLoading.setMessage(activity.getString(R.string.loading));

            // The fragment's selected lines are converted to a JSON array, with the activity as
            // context, and inserted as a literal.
            globalFunctions.callJSFunctionNew(
                    "OrderCartModule.clicks.add.add_line_array" +
                            "(" +
                            order.getOrderId() +
                            "," +
                            OrdersGsonParser.addLineToJSONArray(((OrderLinesListFragment)fragment).getSelectedAddLines(), activity) +
                            ", "+ "'brasaRex.resultAddLineArray'" + ");"
            );
        }
        else if (taskType.equals("addLineDiscountArray")){
            LogCp.d(LOG_TAG, "Adding order line discount array to orderId: " + order.getOrderId());
            dialogLoading.setMessage(activity.getString(R.string.loading));

            // Amount and type come from the fragment; the same discount value fills two
            // consecutive arguments of set_discount_array.
            float discount = ((OrderLinesListFragment)fragment).getDiscount();
            int discountTypeId = ((OrderLinesListFragment)fragment).getDiscountTypeId();
            String orderLinesArray = OrdersJSONParser.orderLineIdToJSON(((OrderLinesListFragment)fragment).getOrderLineDiscountArray());
            globalFunctions.callJSFunctionNew(
                    "OrderCartModule.clicks.add.set_discount_array" +
                            "(" +
                            orderLinesArray +
                            "," + discount + "," + discount + "," + discountTypeId +
                            ", "+ "'brasaRex.resultAddLineDiscountArray'" + ");"
            );
        }
        else if (taskType.equals("rollbackLineDiscountArray")){
            LogCp.d(LOG_TAG, "Rollback order line discount array to orderId: " + order.getOrderId());
            dialogLoading.setMessage(activity.getString(R.string.loading));
            // A rollback sends only the affected line ids, with no discount values.
            String orderLinesArray = OrdersJSONParser.orderLineIdToJSON(((OrderLinesListFragment)fragment).getOrderLineDiscountArray());
            globalFunctions.callJSFunctionNew(
                    "OrderCartModule.clicks.add.rollback_discount_array" +
                            "(" +
                            orderLinesArray +
                            ", "+ "'brasaRex.resultResetLineDiscountArray'" + ");"
            );
        }
        else if (taskType.equals("setLineCommentsArray")){
            LogCp.d(LOG_TAG, "Set order line comments array to orderId: " + order.getOrderId());
            dialogLoading.setMessage(activity.getString(R.string.loading));
            String comment = ((OrderLinesListFragment)fragment).getComment();
            // The comment is escaped before it is placed between single quotes, so quotes and line
            // breaks in user text cannot end the script string early.
            comment = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(comment);
            String orderLinesArray = OrdersJSONParser.orderLinesCommentsToJSON(((OrderLinesListFragment) fragment).getSelectedLines());
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.setCommentMulti" +
                            "(" +
                            orderLinesArray +
                            ",'"+ comment +"'"+
                            ", "+ "'brasaRex.resultSetOrderLineCommentsArray'" +");"
            );
        }
        else if (taskType.equals("applyPromotion")) {
            dialogLoading.setMessage(activity.getString(R.string.loading));
            globalFunctions.callJSFunctionNew(
                    "OrderCartModule.setPromotion" + "(" +
                            order.getOrderId() + "," +
                            "'brasaRex.resultApplyPromotion'" +
                            ");"
            );
        }
        else if (taskType.equals("getRoutesStatusHistory")){
            dialogLoading.setMessage(activity.getString(R.string.loading_routes));
            // Routes use a fixed page size of 25, e.g. page 1 gives offset 25.
            int page = ((RoutesListFragment)fragment).getCurrentPage() * 25;
            LogCp.d(LOG_TAG, "Getting Routes Status History with offset: " + page);
            ((RoutesListFragment)fragment).getRoutesFilter().setUserId(activity.getUserID());
            String jsonString = ((RoutesListFragment)fragment).getRoutesFilter().toJsonString();
            globalFunctions.callJSFunctionNew("TaskModule.ws.getRoutesStatusHistory" +
                    "('" +
                    jsonString +
                    "'," +
                    page + "," +
                    25 + ", " +
                    "'brasaRex.resultGetRoutes'" +
                    "," +
                    "'brasaRex.resultRoutesCount'" +
                    ");"
            );
        }
        else if (taskType.equals("getRoutes")){
            dialogLoading.setMessage(activity.getString(R.string.loading_routes));
            int page = ((RoutesListFragment)fragment).getCurrentPage() * 25;
            LogCp.d(LOG_TAG, "Getting Routes with offset: " + page);
            String jsonString = ((RoutesListFragment)fragment).getRoutesFilter().toJsonString();
            globalFunctions.callJSFunctionNew("TaskModule.ws.getRoutes" +
                    "('" +
                    jsonString +
                    "'," +
                    page + "," +
                    25 + ", " +
                    "'brasaRex.resultGetRoutes'" +
                    "," +
                    "'brasaRex.resultRoutesCount'" +
                    ");"
            );
        }
        else if (taskType.equals("getPrimaryProducts") || taskType.equals("getReferenceProducts")){

            // Both product task types take this same path and call the same script function.
            LogCp.d(LOG_TAG, "getting products!");
            dialogLoading.setMessage(activity.getString(R.string.loading));
            String jsonString = ((OrderPointsFragment)fragment).getProductsFilter().toJsonString();
            JSONArray attributesArray = ((OrderPointsFragment)fragment).getProductsFilter().getAttributeFiltersJSONArray(activity);

            // Zero is sent as the order id when no order was supplied.
            long orderId = 0;

            if(order != null)
                orderId = order.getOrderId();

            LogCp.d(LOG_TAG, "getting reference products!");

            // Page size comes from the activity, so the offset scales with it, e.g. page 2 with
            // size 30 gives 60.
            int pageSize = activity.getProductsReferencePageSize();
            int page = ((OrderPointsFragment)fragment).getCurrentPage() * pageSize;
            LogCp.d(LOG_TAG, "Getting Products with offset: " + page);

            // Only the filter JSON is quoted; the attribute array, offsets and order id are
            // inserted as literals.
            String functionCall = "ProductListModule.loads.getProductsPrimaryPro" + "(" +
                    "'" + jsonString +"'," +
                    attributesArray +"," +
                    page + "," +
                    pageSize + ",1" + "," +
                    orderId +
                    "," + "'brasaRex.resultCatalogReferenceProducts'" +
                    "," + "'brasaRex.resultCatalogReferenceProductsCount'" +
                    ");";
            globalFunctions.callJSFunctionNew(functionCall);
        }
        else if (taskType.equals("setOrderStatusId")) {
            dialogLoading.setMessage(activity.getString(R.string.loading));

            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.setOrderStatusId"+
                            "(" +
                            order.getStatusId() + ", " +
                            order.getTypeId() + ", " +
                            order.getOrderId() +
                            ", "+ "'brasaRex.resultSetOrderStatusId'" +");"
            );
        }
        else if (taskType.equals("convertToJoint")){
            dialogLoading.setMessage(activity.getString(R.string.loading));
            // Changes the type id on the caller's Order object itself before saving, so that
            // object carries 13 whatever the save result.
            order.setTypeId(13);
            String orderJSON = OrdersJSONParser.orderToJSON(order);
            globalFunctions.callJSFunctionNew(
                    "OrderModule.ws.setOrder" +
                            "('" +
                            orderJSON +
                            "', " +
                            "'brasaRex.resultConvertToJoint'" + ");"
            );
        }
        else if (taskType.equals("getReserve")) {
            // No dialog message is set in this branch, so the shared dialog shows whatever text it
            // last had.
            globalFunctions.callJSFunctionNew("OrderModule.ws.getReservation" +
                    "(" +
                    ((ReserveListFragment)fragment).getClientId() + ", " +
                    "'brasaRex.resultReserveProducts'" +
                    ");"
            );
        }
        else if (taskType.equals("getProductGroupedTypes")) {
            // Requests the step after the fragment's current one.
            int step = ((BundleAssistantStepFragment)fragment).getStep() + 1;
            long order_line_id = ((BundleAssistantStepFragment)fragment).getOrderLine().getOrderLineId();
            // A fixed first page of 25 with no search, attribute or family filters. If a put
            // throws, the exception is printed and the partly filled object is still sent.
            JSONObject jsonFilters = new JSONObject();
            try {
                jsonFilters.put("limit", 25);
                jsonFilters.put("offset", 0);
                jsonFilters.put("search", "");
                jsonFilters.put("attributes", new JSONArray());
                jsonFilters.put("families", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray selectedProducts = new JSONArray();
            // Selections are read from the stored step at index getStep() - 1, and only when
            // getStep() is at least 1 and that index exists. For example, getStep() 2 with two
            // stored steps reads index 1, while getStep() 0 sends an empty array.
            if (((BundleAssistantStepFragment)fragment).getStep() >= 1 && ((BundleAssistantStepFragment)fragment).getOrder().getBundleAssistantSteps().size() >= ((BundleAssistantStepFragment)fragment).getStep()) {
                List<ProductGroupedType> bundleAssistantStep = ((BundleAssistantStepFragment)fragment).getOrder().getBundleAssistantSteps().get(((BundleAssistantStepFragment)fragment).getStep() - 1);
                for (ProductGroupedType bundleAssistantStepStep : bundleAssistantStep) {
                    for (ProductPrimary product : bundleAssistantStepStep.getProducts()) {
                        if (product.isSelected()) {
                            JSONObject jsonProduct = new JSONObject();
                            try {
                                // Each selected product contributes its primary id plus the
                                // product id and order items of its first reference, so every
                                // selected product needs at least one reference.
                                jsonProduct.put("product_primary_id", product.getProductPrimaryId());
                                jsonProduct.put("product_id", product.getProductReferences().get(0).getProductId());
                                jsonProduct.put("order_items", product.getProductReferences().get(0).getOrderItems());
                                selectedProducts.put(jsonProduct);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Selected products go in as a literal array, and the filters as a quoted string.
            globalFunctions.callJSFunctionNew(
                    "ProductListModule.loads.getProductsByStep" +
                            "(" + step + ", " + selectedProducts.toString() + ", '" + jsonFilters.toString() + "', " + order.getOrderId() + ", " + order_line_id +", "+ "'brasaRex.resultGetProductGroupedTypes'" + ");"
            );
        }
        else if (taskType.equals("saveBundle")) {
            // Saving reuses getProductsByStep with step 0 and a different callback, sending the
            // last step's selections.
            long order_line_id = ((BundleAssistantFragment)fragment).getOrderLine().getOrderLineId();

            JSONObject jsonFilters = new JSONObject();
            try {
                jsonFilters.put("limit", 25);
                jsonFilters.put("offset", 0);
                jsonFilters.put("search", "");
                jsonFilters.put("attributes", new JSONArray());
                jsonFilters.put("families", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray selectedProducts = new JSONArray();
            // Always reads the last stored step, so getBundleAssistantSteps() must be non-empty;
            // with an empty list the index is -1.
            List<ProductGroupedType> bundleAssistantStep = ((BundleAssistantFragment)fragment).getOrder().getBundleAssistantSteps().get(((BundleAssistantFragment)fragment).getOrder().getBundleAssistantSteps().size() - 1);
            for (ProductGroupedType bundleAssistantStepStep : bundleAssistantStep) {
                for (ProductPrimary product : bundleAssistantStepStep.getProducts()) {
                    if (product.isSelected()) {
                        JSONObject jsonProduct = new JSONObject();
                        try {
                            jsonProduct.put("product_primary_id", product.getProductPrimaryId());
                            jsonProduct.put("product_id", product.getProductReferences().get(0).getProductId());
                            jsonProduct.put("order_items", product.getProductReferences().get(0).getOrderItems());
                            selectedProducts.put(jsonProduct);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            globalFunctions.callJSFunctionNew(
                    "ProductListModule.loads.getProductsByStep" +
                            "(" + 0 + ", " + selectedProducts.toString() + ", '" + jsonFilters.toString() + "', " + order.getOrderId() + ", " + order_line_id +", "+ "'brasaRex.resultSaveBundle'" + ");"
            );
        }
        else if (taskType.equals("getProductGroupedTypeProducts")) {
            // As with the assistant step, the step sent is one past the fragment's, and scrolling
            // is disabled until dismiss() restores it.
            int step = ((ProductGroupedTypeFragment)fragment).getStep() + 1;
            long productGroupedTypeId = ((ProductGroupedTypeFragment)fragment).getProductGroupedType().getProductGroupedTypeId();
            long order_line_id = ((ProductGroupedTypeFragment)fragment).getOrderLine().getOrderLineId();
            ((ProductGroupedTypeFragment)fragment).setScrollEnabled(false);

            JSONObject jsonFilters = new JSONObject();
            JSONArray attributesArray = ((ProductGroupedTypeFragment)fragment).getProductsFilter().getAttributeFiltersJSONArray(activity);
            try {
                jsonFilters.put("limit", PRODUCT_GROUPED_TYPE_PRODUCTS_PAGE_SIZE);
                // Offset from the page index, e.g. page 3 gives 3 * 25 = 75.
                jsonFilters.put("offset", (((ProductGroupedTypeFragment)fragment).getCurrentPage() * PRODUCT_GROUPED_TYPE_PRODUCTS_PAGE_SIZE));
                jsonFilters.put("search", ((ProductGroupedTypeFragment)fragment).getProductsFilter().getProductSearch());
                jsonFilters.put("product_grouped_type_id", productGroupedTypeId);
                // The see-selected switch is sent as 1 or 0.
                jsonFilters.put("only_selected", ((ProductGroupedTypeFragment)fragment).isSeeSelected() ? 1 : 0);
                jsonFilters.put("attributes", attributesArray);
                jsonFilters.put("families", ((ProductGroupedTypeFragment)fragment).getProductsFilter().getFamilyIdsJSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray selectedProducts = new JSONArray();
            // Same step-index rule as the assistant branch: getStep() must be at least 1 and the
            // list must hold that many steps.
            if (((ProductGroupedTypeFragment)fragment).getStep() >= 1 && ((ProductGroupedTypeFragment)fragment).getOrder().getBundleAssistantSteps().size() >= ((ProductGroupedTypeFragment)fragment).getStep()) {
                List<ProductGroupedType> bundleAssistantStep = ((ProductGroupedTypeFragment)fragment).getOrder().getBundleAssistantSteps().get(((ProductGroupedTypeFragment)fragment).getStep() - 1);
                for (ProductGroupedType bundleAssistantStepStep : bundleAssistantStep) {
                    for (ProductPrimary product : bundleAssistantStepStep.getProducts()) {
                        if (product.isSelected()) {
                            JSONObject jsonProduct = new JSONObject();
                            try {
                                jsonProduct.put("product_primary_id", product.getProductPrimaryId());
                                jsonProduct.put("product_id", product.getProductReferences().get(0).getProductId());
                                jsonProduct.put("order_items", product.getProductReferences().get(0).getOrderItems());
                                selectedProducts.put(jsonProduct);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Unlike getProductsByStep, this call also passes the grouped type id.
            globalFunctions.callJSFunctionNew(
                    "ProductListModule.loads.getProductsByStepSingle" +
                            "(" + step + ", " + productGroupedTypeId + ", " + selectedProducts.toString() + ", '" + jsonFilters.toString() + "', " + order.getOrderId() + ", " + order_line_id +", "+ "'brasaRex.resultGetProductGroupedTypeProducts'" + ");"
            );
        }
        else if (taskType.equals("newTask")) {
            dialogLoading.setMessage(activity.getString(R.string.loading));

            // This local Task shadows the task field only inside this branch; the timeout lambda
            // still uses the field.
            Task task = new Task();
            task.setDefaultValues(
                    activity,
                    activity.getUserID(),
                    activity.getActiveClient(),
                    null,
                    activity.getPosition(),
                    activity.getTaskForms(),
                    0
            );

            String taskJSON = TasksGsonParser.taskToJSON(task);

            // Backslashes are doubled before single quotes are escaped, so the backslash added for
            // a quote is not doubled again. For example, it's becomes it\'s, not it\\'s.
            globalFunctions.callJSFunctionNew(
                    "TaskModule.ws.setTask"+
                            "('" +
                            taskJSON.replace("\\", "\\\\").replace("'", "\\'") +
                            "'," + "'brasaRex.resultNewTask'" +");"
            );
        }

        // The dialog is shown only after the script call is sent, and not at all if the activity
        // is finishing.
        show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Polls every 200 ms until the activity flag turns true or the task is cancelled. An
        // interrupt from cancel(true) cuts the sleep short and is printed, and the loop then exits
        // through isCancelled.
        while (!activity.isTaskFinished() && !isCancelled()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The null result is passed to onPostExecute, which does not use it.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        LogCp.d(LOG_TAG, "Task finished, removing callbacks...");
        // Removing the pending timeout keeps it from running after a normal finish.
        handler.removeCallbacks(runnable);
        dismiss();
    }

    @Override
    protected void onCancelled(String result) {
        // Marks the activity finished even though no result arrived. The timeout runnable is not
        // removed here; if it fires later, the task is no longer RUNNING and it does nothing.
        activity.setTaskFinished(true);
        dismiss();
        super.onCancelled();
        // The relaunch goes through the activity with retry false, so a timed-out task is retried
        // at most once.
        if(retryOnCancelled)
            activity.executeAsyncTask(fragment, taskType, false);
    }

    /**
     * Dismisses only a dialog that is showing while the activity is not finishing, and logs
     * otherwise. It then re-enables scrolling for the three fragment types whose branches disable
     * it.
     */
    private void dismiss(){
        if(dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing())
            dialogLoading.dismiss();
        else
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");

        if(fragment instanceof ClientsListFragment)
            ((ClientsListFragment)fragment).setScrollEnabled(true);
        else if(fragment instanceof OrdersListFragment)
            ((OrdersListFragment)fragment).setScrollEnabled(true);
        else if(fragment instanceof ProductGroupedTypeFragment)
            ((ProductGroupedTypeFragment)fragment).setScrollEnabled(true);

    }

    /**
     * Skips showing the dialog when it is null or the activity is finishing.
     */
    private void show(){
        if(dialogLoading != null && !activity.isFinishing())
            dialogLoading.show();
    }
}
