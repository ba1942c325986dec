/*
 * Shows a single project order and runs the actions the user takes on it. When the activity
 * starts, it fetches the order's client if the order has one, then the order's families, and then
 * builds the detail fragment. Each request is a JavaScript call run by a CallJSAsyncTask kept in a
 * field. Its result comes back as an Otto bus event to a @Subscribe method, which clears that
 * task's in-progress flag and carries the flow on. The fragment reports user actions (send, save
 * acceptance, copy, reopen, delete, bundle assistant) through its listener interface. Flags in the
 * shared global state mark the projects list or this detail for reloading.
 */
package com.brasarex.library.activities.projects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.BundleAssistant;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.ProjectOrderDetailFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderFamily;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONException;

public class ProjectOrderDetail extends ProjectsActivity implements ProjectOrderDetailFragment.ProjectOrderDetailFragmentListener {

    /**
     * Tag passed to every LogCp call in this activity.
     */
    private static final String LOG_TAG = "ProjectOrderDetail";

    /**
     * Order currently displayed; replaced whenever an order-families result arrives, and read by
     * the delete, reopen and new-order callbacks.
     */
    private Order order;
    /**
     * Client of the displayed order as last delivered by the client lookup; stays null for orders
     * without a client.
     */
    private ClientObject client;

    // fragments
    private ProjectOrderDetailFragment projectOrderDetailFragment;

    // layout
    private ViewGroup loadingLayout;

    // async task
    private CallJSAsyncTask getOrderFamilies, sendOrderAsyncTask, saveOrderAsyncTask, getClientOrderFamilies,
            copyOrderAsyncTask, reopenOrderAsyncTask, removingOrderAsyncTask;

    /**
     * Runs the delayed order-families request on the main thread; its pending callbacks are
     * dropped in onDestroy.
     */
    private final Handler handler = new Handler();

    // -- FUNCTIONS & LISTENER -- //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribers below only receive bus events between this registration and the unregister
        // in onDestroy.
        GlobalState.getBus().register(this);

        setContentView(R.layout.project_order_detail);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);

        // Clears any pending refresh request, so onResume reloads only for changes flagged after
        // this activity was created.
        gs.setRefreshOrderDetail(false);

        setStyleFromXmlSkin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalState.getBus().unregister(this);

        // Removes a still-pending delayed order-families request, so it cannot start a task after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        // Cancels every request that may still be running; fields never assigned stay null and are
        // skipped.
        if (getOrderFamilies != null)
            getOrderFamilies.cancel(true);

        if (sendOrderAsyncTask != null)
            sendOrderAsyncTask.cancel(true);

        if (saveOrderAsyncTask != null)
            saveOrderAsyncTask.cancel(true);

        if (getClientOrderFamilies != null)
            getClientOrderFamilies.cancel(true);

        if (copyOrderAsyncTask != null)
            copyOrderAsyncTask.cancel(true);

        if (reopenOrderAsyncTask != null)
            reopenOrderAsyncTask.cancel(true);

        if (removingOrderAsyncTask != null)
            removingOrderAsyncTask.cancel(true);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        // With no active order nothing is loaded and the fragment is never created.
        if (getActiveOrder() != null) {
            order = getActiveOrder();

            if (order.isAssignedToClient()) {
                LogCp.d(LOG_TAG, "Selected order has client assigned: " + order.getClientId());

                // The client id is placed inside single quotes in the JavaScript source, and the
                // named callback leads to setOrderClientDetail.
                getClientOrderFamilies = new CallJSAsyncTask(loadingLayout, this, "ClientModule.ws.getClient('"+order.getClientId()+"', 'brasaRex.resultClientOrderFamilies');");
                getClientOrderFamilies.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                LogCp.d(LOG_TAG, "Selected order has no client assigned");

                // Passing null leaves the active client untouched and goes straight to loading the
                // order families.
                getOrder(null);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogCp.d(LOG_TAG, "onNewIntent called!");

        // Reloads only when the incoming active order has a different token from the one shown;
        // the same order only triggers the super call.
        if (getActiveOrder().getToken().equals(order.getToken()) == false) {
            setIntent(intent);
            refreshActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1020 is the request code used by goToBundleAssistant, so only a successful return from
        // the bundle assistant reloads the order.
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            onCreateActivity(null);

            gs.setRefreshProjectsList(true);
        }
    }

    @Override
    public void resultInsertNewOrder(boolean succesResult, Order order) {
        super.resultInsertNewOrder(succesResult, order);

        // Reloads only when the inserted order is the one on screen, matched by token.
        if (order.getToken().equals(this.order.getToken())) {
            onCreateActivity(null);
        }
    }

    // -- GET ELEMENT DETAIL -- //

    @Subscribe
    public void setOrderClientDetail(Events.GetClientOrderFamilies event) {
        // Drops the in-progress flag of the client lookup before continuing to the order-families
        // request.
        if (getClientOrderFamilies != null) {
            getClientOrderFamilies.setTaskInProgress(false);
        }

        client = event.getClient();

        getOrder(client);
    }

    /**
     * Makes the delivered client the active one, then schedules the order-families request.
     */
    private void getOrder(final ClientObject client) {

        // The active client is switched only while the active order is still open; for closed
        // orders the client is only used for display.
        if (client != null && getActiveOrder() != null && getActiveOrder().isOpen(this)) {
            if (getActiveClient() == null || getActiveClient().getId() != client.getId()) {
                setActiveClient(client);
            }
        }

        // The runnable reads getActiveOrder() when it runs, after the delay, not when it is
        // posted.
        handler.postDelayed(() -> {
            getOrderFamilies = new CallJSAsyncTask(loadingLayout, ProjectOrderDetail.this,
                    "OrderModule.ws.getOrderFamilies(" + getActiveOrder().getOrderId() + ", 'brasaRex.resultGetOrderFamilies');");
            getOrderFamilies.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }, 500);
    }

    @Subscribe
    public void resultGetOrderFamilies(Events.GetOrderFamilies event) {
        if (getOrderFamilies != null) {
            getOrderFamilies.setTaskInProgress(false);
        }

        // Both the global active order and the local field take the freshly loaded order before
        // the UI is built from it.
        setActiveOrder(event.getOrder());

        order = event.getOrder();

        initProjectOrderDetail();

        initFragments();
    }

    /**
     * Replaces any existing detail fragment in the container, so repeated reloads do not stack
     * fragments.
     */
    private void initFragments() {
        projectOrderDetailFragment = ProjectOrderDetailFragment.newInstance(xmlSkin, order);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.projectOrderDetailContainer, projectOrderDetailFragment);
        fragmentTransactionCommit(fragmentTransaction);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen sets this flag when it changes the active order while this one is in the
        // background; it is cleared before reloading so the reload happens once.
        if (gs.isRefreshOrderDetail()) {
            gs.setRefreshOrderDetail(false);

            LogCp.d(LOG_TAG, "onResume - activeOrder updated while activity on background - refreshing activity...");

            onCreateActivity(null);
        }
    }

    /**
     * For an open order, notifies the cart module and stores the item count that the options menu
     * is rebuilt from; a closed order only logs.
     */
    private void initProjectOrderDetail() {
        float newProductsCount = 0;

        if (order.isOpen(this) == false) {
            LogCp.d(LOG_TAG, "Order non editable");
        } else {

            LogCp.d(LOG_TAG, "opening order!");
            getGlobalFunctions().callJSFunctionNew("OrderCartModule.clicks.open( '" + order.getOrderId() + "' )");

            // For example, families holding 3 and 2 lines store 5.0; with bundle counting the
            // order's item total is stored instead.
            if (!isBubbleTextProducts()) { // count products
                for (OrderFamily of : order.getFamilies()) {
                    newProductsCount += of.getLines().size();
                }
            } else { // count bundles
                newProductsCount = (float) order.getItems();
            }

            SharedPreferences.Editor editor = spSettings.edit();
            editor.putFloat("newProductsInOrder", newProductsCount);
            editor.apply();

            invalidateOptionsMenu();
        }
    }

    @Override
    public void goToBundleAssistant(Order order) {
        LogCp.d(LOG_TAG, "Opening bundle assistant...");

        Intent bundleAssistant = new Intent(this, BundleAssistant.class);

        // The order and its bundle family line are passed as extras; the result arrives in
        // onActivityResult with request code 1020.
        bundleAssistant.putExtra("intentExtraOrder", order);
        bundleAssistant.putExtra("intentExtraOrderLine", order.getOrderLineFamilyBundle());
        bundleAssistant.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivityForResult(bundleAssistant, 1020);
    }

    @Override
    public void sendOrder(Order order) {
        LogCp.d(LOG_TAG, "Sending order...");

        // The submit result arrives as a SubmitProjectOrder event handled by submittedOrder.
        sendOrderAsyncTask = new CallJSAsyncTask(loadingLayout, this,
                "OrderCartModule.clicks.send.submit("+order.getOrderId()+", 'brasaRex.resultSubmitProjectOrder');");
        sendOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void copyOrder(Order order) {
        executeCopyOrderAsyncTask(order);
    }

    @Override
    public void saveAcceptanceOrder(Order order) {
        LogCp.d(LOG_TAG, "Sending order...");

        // A null order sends nothing.
        if (order != null) {
            String json = null;
            try {
                json = OrdersJSONParser.acceptanceToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // escape the JSON so it stays inside the single-quoted JS string literal
            if (json != null) {
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again; for example it's becomes it\'s.
                json = json.replace("\\", "\\\\").replace("'", "\\'");
            }
            saveOrderAsyncTask = new CallJSAsyncTask(loadingLayout, this,
                    "OrderModule.ws.setOrder('" + json + "', 'brasaRex.resultSetAcceptanceOrder');");
            saveOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Subscribe
    public void resultSetAcceptanceOrder(Events.SetProjectOrder setProjectOrderResponse) {
        if (saveOrderAsyncTask != null) {
            saveOrderAsyncTask.setTaskInProgress(false);
        }

        sendOrder(setProjectOrderResponse.getOrder());
    }

    @Subscribe
    public void submittedOrder(Events.SubmitProjectOrder event) {
        if (sendOrderAsyncTask != null) {
            sendOrderAsyncTask.setTaskInProgress(false);
        }

        // The projects list is flagged for reload whether or not the submission succeeded.
        gs.setRefreshProjectsList(true);

        if (event.isSubmitted()) {
            // sendToServer
            performToServer("webservice.sincro.toServer(true, false);", false);

            LogCp.d(LOG_TAG, "Order submitted - deactivating active order...");

            unSelectClient();
        } else {
            orderSubmittedFailed();
        }
    }

    /**
     * The activity closes once the order is deactivated.
     */
    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "Order deactivated, going to orders and finishing");
        finish();
    }

    /**
     * Shows an alert whose only button closes the dialog; the order stays on screen.
     */
    private void orderSubmittedFailed() {
        LogCp.e(LOG_TAG, "Error submitting order...");

        final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.order_sent_failed),
                getString(R.string.js_general_error_message), getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
        Button okButton = ((Button) dialog.findViewById(R.id.but_ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Accept pressed");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "Client deactivated, going to corresponding activity and finishing");

        // Orders linked to a task status history go back to the projects manager with the
        // all-profile filter before this activity closes.
        if (order.isAssignedToTaskStatusHistoryId()) {
            LogCp.d(LOG_TAG, "Going to Projects manager...");
            goToProjectsManager(TasksFilter.ALL_PROFILE, false);
        }

        finish();
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> lines, OrderTotals orderTotals, int errorCode) {
        super.resultUpdateProductUnits(lines, orderTotals, errorCode);

        // The fragment field is set in initFragments, so these callbacks rely on the order having
        // been loaded first.
        projectOrderDetailFragment.resultUpdateProductUnits(lines, orderTotals);
    }

    @Override
    public void resultUpdateProductDiscount(List<OrderLine> lines, OrderTotals orderTotals) {
        super.resultUpdateProductDiscount(lines, orderTotals);

        projectOrderDetailFragment.resultUpdateProductDiscount(lines, orderTotals);
    }

    @Override
    public void resultResetProductIdDiscount(List<OrderLine> lines, OrderTotals orderTotals) {
        super.resultResetProductIdDiscount(lines, orderTotals);

        // A discount reset refreshes the fragment through the same method as a discount update.
        projectOrderDetailFragment.resultUpdateProductDiscount(lines, orderTotals);
    }

    private void executeCopyOrderAsyncTask(Order orderToCopy) {
        LogCp.d(LOG_TAG, "Copying element: " + orderToCopy.getOrderId());

        copyOrderAsyncTask = new CallJSAsyncTask(loadingLayout, this,
                "OrderModule.ws.order2OrderPro('"+orderToCopy.getOrderId()+"','1', 'brasaRex.resultCopyProjectOrder');");
        copyOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void copyProjectOrder(Events.CopyProjectOrder event) {
        if (copyOrderAsyncTask != null) {
            copyOrderAsyncTask.setTaskInProgress(false);
        }

        // Only code 1 (toast and list refresh) and code 2 (error dialog) are handled; any other
        // code just clears the in-progress flag.
        switch (event.getCode()) {
            case 1: // OK
                LogCp.d(LOG_TAG, "Order copied, Refreshing orders list");
                Toast.makeText(this, getResources().getString(R.string.order_copied), Toast.LENGTH_SHORT).show();
                gs.setRefreshProjectsList(true);
                break;
            case 2: // order error
                final Dialog dialog = AppUtils.buildPopupDialog(this, "", getString(R.string.order_copy_error_message),
                        getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
                Button okButton = ((Button) dialog.findViewById(R.id.but_ok));
                okButton.setOnClickListener(view -> dialog.dismiss());
                dialog.show();
                break;
        }
    }

    @Subscribe
    public void removeProjectOrder(Events.RemoveProjectOrder event) {
        if (removingOrderAsyncTask != null) {
            removingOrderAsyncTask.setTaskInProgress(false);
        }

        // The list refresh and client deselection happen only while this activity is resumed.
        if (isActivityResumed()) {
            gs.setRefreshProjectsList(true);

            unSelectClient();
        }
    }

    @Subscribe
    public void reopenProjectOrder(Events.ReopenProjectOrder event) {
        if (reopenOrderAsyncTask != null) {
            reopenOrderAsyncTask.setTaskInProgress(false);
        }

        gs.setRefreshProjectsList(true);
        // The reopened order is reloaded from scratch through the same path as at startup.
        onCreateActivity(null);
        Toast.makeText(this, R.string.reopen_order_success_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void removeOptionSelected(BrasaRexObject itemToRemove) {
        // The order deleted is the displayed order field, not the item argument.
        LogCp.d(LOG_TAG, "Deleting Order: " + order.getOrderId());

        removingOrderAsyncTask = new CallJSAsyncTask(loadingLayout, ProjectOrderDetail.this,
                "OrderModule.ws.deleteOrder('" + order.getOrderId() + "', 'brasaRex.resultDeleteProjectOrder');");
        removingOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject itemToReopen) {
        super.reopenOptionSelected(itemToReopen);

        LogCp.d(LOG_TAG, "Reopening element: " + ((Order) itemToReopen).getOrderId());

        // The request uses the displayed order's id and token; the argument is only used for the
        // log line.
        reopenOrderAsyncTask = new CallJSAsyncTask(loadingLayout, ProjectOrderDetail.this,
                "OrderModule.ws.reopenOrder('"+order.getOrderId()+"','"+order.getToken()+"', 'brasaRex.resultReopenProjectOrder');");
        reopenOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void copyOptionSelected(BrasaRexObject objectToCopy) {
        super.copyOptionSelected(objectToCopy);

        Order copyOrderToCopy = (Order) objectToCopy;

        executeCopyOrderAsyncTask(copyOrderToCopy);
    }

    /**
     * Reloads using the cached client, which is null for orders without a client, so the active
     * client stays as it is.
     */
    @Override
    public void getOrder() {
        getOrder(client);
    }

    @Override
    public boolean isFieldHidden(String resource, String field, boolean defaultValue) {
        // Field visibility and format come from the projects module configuration that the
        // superclass loads in onCreate.
        return projectsConfigurations.isFieldHidden(resource, field, defaultValue);
    }

    @Override
    public String getFieldFormat(String resource, String field) {
        return projectsConfigurations.getFieldFormat(resource, field);
    }

    private void setStyleFromXmlSkin() {
        // progress bar
        setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
    }
}
