/*
 * Lists orders in a side fragment next to an orders chart, and offers buttons to start normal,
 * joint and reservation orders. onCreateActivity builds both fragments unless an order is already
 * active, in which case it finishes. Button clicks and list menu actions start named tasks through
 * executeAsyncTask, most of the list actions after placing the chosen order in gs as the active
 * order. The result callbacks then refresh the list fragment, several of them after a 200 ms
 * delay. Delete keeps the previous active order in orderBackup and restores or deactivates it when
 * the result arrives.
 */
package com.brasarex.library.activities.orders;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.ChartsFragment;
import com.brasarex.library.fragments.OrdersListFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.HashMap;
import java.util.List;

public class Orders extends OrdersActivity implements OrdersListFragment.OrdersListFragmentListener, ChartsFragment.ChartsFragmentListener, View.OnClickListener {

    private static final String LOG_TAG = "Orders";

    /**
     * Set by removeOptionSelected before the order to delete replaces the active order, and read
     * back in resultDeleteOrder.
     */
    private Order orderBackup;

    /**
     * Assigned only in initFragments, so they stay null when the activity finishes early; every
     * use checks for null first.
     */
    OrdersListFragment ordersListFragment;
    ChartsFragment ordersChartsFragment;

    private Button newOrderButton;
    private Button newJointOrderButton;
    private Button newReserveOrderButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders);

        // Clears the shared flag at creation, so onResume refreshes the list only for changes
        // flagged after this point.
        gs.setRefreshOrdersList(false);

        newOrderButton = (Button) findViewById(R.id.newOrderButton);
        newOrderButton.setOnClickListener(this);

        newJointOrderButton = (Button) findViewById(R.id.newJointOrderButton);
        newJointOrderButton.setOnClickListener(this);

        newReserveOrderButton = (Button) findViewById(R.id.newReserveOrderButton);
        newReserveOrderButton.setOnClickListener(this);

        initOrders();

        setStyles();
    }

    @Override
    protected void performOrientationChanged() {
        // Applies the handset layout rule again after a rotation.
        initOrders();
    }

    private void initOrders() {
        if(isHandset()) {
            // Handsets don't show the main block layout
            findViewById(R.id.mainBlockLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The flag lives in shared gs state. It is cleared before the visibility check, so a list
        // that is not visible at this moment misses the refresh.
        if(gs.isRefreshOrdersList()) {
            gs.setRefreshOrdersList(false);
            if(ordersListFragment != null && ordersListFragment.isVisible()) {
                LogCp.d(LOG_TAG, "onResume - activeOrder updated while activity on background - refreshing orders list...");
                ordersListFragment.refreshList();
            }
        }

        // Button visibility is recomputed on every resume, because modules and the active client
        // may have changed meanwhile.
        configNewOrderButtons();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreateActivity");

        // With an active order already set, this screen builds nothing and finishes instead.
        if(getActiveOrder() == null){
            LogCp.d(LOG_TAG, "Init fragments");
            initFragments();
            // Marks the chart icon as selected, matching the charts fragment placed in the main
            // content.
            findViewById(R.id.chartsImageView).setSelected(true);
        } else {
            LogCp.e(LOG_TAG, "There is an active order; OrderDetail should be opened. Finish activity");
            finish();
        }
    }

    private void initFragments() {
        LogCp.d(LOG_TAG, "initFragments - Creating fragments");
        // The list goes in the side block and the charts in the main content, and both
        // replacements are committed in one transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        ordersListFragment = OrdersListFragment.newInstance(xmlSkin, 1, getOrdersFilter(), true, true, false, getString(R.string.new_order), false, true, true, false);
        fragmentTransaction.replace(R.id.lateral_block_fragment_placeholder, ordersListFragment);

        ordersChartsFragment = ChartsFragment.newInstance(xmlSkin, "ORDERS");
        fragmentTransaction.replace(R.id.mainContentPlaceholder, ordersChartsFragment);

        fragmentTransactionCommit(fragmentTransaction);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked id with each of the three buttons; clicks from any other view do
        // nothing.
        int viewId = view.getId();

        if (viewId == newOrderButton.getId()) {
            newOrderEvent();
        }  else if (viewId == newJointOrderButton.getId()) {
            newJointOrderEvent();
        } else if (viewId == newReserveOrderButton.getId()) {
            newReserveOrderEvent();
        }
    }

    private void configNewOrderButtons() {
        // Joint and reservation buttons show only when orders are enabled and the matching module,
        // "JOINT_ORDERS" or "RESERVATION", is present.
        newOrderButton.setVisibility(!ordersDisabled() ? View.VISIBLE : View.GONE);
        newJointOrderButton.setVisibility((!ordersDisabled() && hasModule("JOINT_ORDERS")) ? View.VISIBLE : View.GONE);
        // The enabled state is separate from visibility: the joint button is disabled when there
        // is no active client or the client has type 2.
        newJointOrderButton.setEnabled(getActiveClient() != null && !getActiveClient().hasClientType(2));
        newReserveOrderButton.setVisibility((!ordersDisabled() && hasModule("RESERVATION")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void orderDeactivated() {
        super.orderDeactivated();
        LogCp.d(LOG_TAG, "Order deactivated!");
    }

    @Override
    public void clientActivated() {
        super.clientActivated();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();

        LogCp.d(LOG_TAG, "Client deactivated! Refreshing needed views...");
        // Losing the client disables the joint button, because getActiveClient is then null.
        configNewOrderButtons();
        if(ordersListFragment != null && ordersListFragment.isVisible()) {
            ordersListFragment.refreshList();
        }
    }

    private void newOrderEvent() {
        LogCp.d(LOG_TAG, "Creating new order...");
        executeAsyncTask(null, "newOrder", false);
    }

    private void newJointOrderEvent() {
        LogCp.d(LOG_TAG, "Creating new joint order...");
        // The joint order task runs only when AppUtils.checkConnection returns true; otherwise
        // only the log line above is written.
        if(AppUtils.checkConnection(this)) {
            executeAsyncTask(null, "newJointOrder", false);
        }

    }

    private void newReserveOrderEvent() {
        LogCp.d(LOG_TAG, "Creating new reserve...");
        executeAsyncTask(null, "newReserveOrder", false);
    }

    @Override
    public void livePriceListUpdated() {
        super.livePriceListUpdated();
        LogCp.d(LOG_TAG, "Live price list updated, updating needed views");

        configNewOrderButtons();

        if(ordersListFragment != null && ordersListFragment.isVisible()) {
            ordersListFragment.refreshList();
        }
    }

    @Override
    public void resultInsertNewOrder(boolean inserted, Order order) {
        super.resultInsertNewOrder(inserted, order);
        updateOrderList(inserted);
    }

    @Override
    public void resultInsertNewOrderJoint(boolean inserted, Order order) {
        super.resultInsertNewOrderJoint(inserted, order);
        updateOrderList(inserted);
    }

    public void updateOrderList(boolean inserted) {
        if (inserted) {
            // All three conditions must hold. If another task is still running, isTaskFinished is
            // false and the list is not updated from this call.
            if (ordersListFragment != null && ordersListFragment.isAdded() && this.isTaskFinished()) {
                ordersListFragment.updateOrderList();
            }
        }
    }

    @Override
    public void resultGetAnalyticsDate(List<String> list) {
        super.resultGetAnalyticsDate(list);

        if(ordersChartsFragment != null)
            ordersChartsFragment.resultGetAnalyticsDate(list);
    }

    public void setOrders(List<BrasaRexObject> orders, List<BrasaRexObject> offers, HashMap<String, Double> map, String brands, String productSections) {
        // These setters check isAdded rather than isVisible, so data delivered while the fragment
        // is hidden still reaches it.
        if(ordersListFragment != null && ordersListFragment.isAdded()) {
            ordersListFragment.setOrders(orders, offers, map, brands, productSections);
        }
    }

    public void setOrdersByProduct(List<BrasaRexObject> orders) {
        if(ordersListFragment != null && ordersListFragment.isAdded()) {
            ordersListFragment.setOrdersByProduct(orders);
        }
    }

    public void setOrdersCount(int count) {
        if(ordersListFragment != null && ordersListFragment.isAdded()) {
            LogCp.d(LOG_TAG, "Sending total orders count to orders list fragment");
            ordersListFragment.setTotalSearchResults(count);
        }
    }

    @Override
    public void resultNewOrder(Order order) {
        super.resultNewOrder(order);
        // A null order is treated as a failed creation: a toast is shown and no detail screen
        // opens.
        if (order == null) {
            LogCp.e(LOG_TAG, "Order is null");
            Toast.makeText(this, R.string.create_error_order, Toast.LENGTH_LONG).show();
        } else {
            LogCp.d(LOG_TAG, "New order created - Refreshing orders list...");
            // The list is refreshed before navigating, so it already shows the new order when the
            // user returns.
            if(ordersListFragment != null && ordersListFragment.isVisible()) {
                ordersListFragment.refreshList();
            }

            goToOrderDetail(order);
        }
    }

    public void setOrdersByProductCount(int count) {
        if(ordersListFragment != null && ordersListFragment.isAdded()) {
            ordersListFragment.setTotalSearchResults(count);
        }
    }

    @Override
    public void removeOptionSelected(BrasaRexObject ObjectToDelete) {
        if (ordersListFragment != null) {

            LogCp.d("Orders", "Backup for activeOrder");
            // The backup is taken before the swap so resultDeleteOrder can put back whatever was
            // active before.
            orderBackup = getActiveOrder();

            gs.setActiveOrder((Order) ObjectToDelete);
            executeAsyncTask(null, "deleteOrder", false);

        } else {
            LogCp.e(LOG_TAG, "ordersListFragment is Null || Order To delete is Null");
        }
    }

    @Override
    public void copyOptionSelected(BrasaRexObject ObjectToCopy) {
        super.copyOptionSelected(ObjectToCopy);

        if(ordersListFragment != null) {
            // Copy, convert and reopen all put the chosen order in gs as the active order and then
            // start the named task; none of them keeps a backup.
            Order object = (Order) ObjectToCopy;
            LogCp.d(LOG_TAG, "Copying element: " + object.getOrderId());
            gs.setActiveOrder(object);
            executeAsyncTask(null, "copyOrder", false);
        } else {
            LogCp.e(LOG_TAG, "ordersListFragment is Null");
        }
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject ObjectToConvertToOrder) {
        super.convertToOrderOptionSelected(ObjectToConvertToOrder);

        if(ordersListFragment != null) {
            Order object = (Order) ObjectToConvertToOrder;
            LogCp.d(LOG_TAG, "Converting to Order element: " + object.getOrderId());
            gs.setActiveOrder(object);
            executeAsyncTask(null, "convertToOrder", false);
        } else {
            LogCp.e(LOG_TAG, "ordersListFragment is Null");
        }
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject ObjectToConvertToJoint) {
        super.convertToJointOptionSelected(ObjectToConvertToJoint);

        // The connection check shares this condition with the null check, so a missing connection
        // also reaches the else branch and logs only the fragment message.
        if(ordersListFragment != null && AppUtils.checkConnection(this)) {
            Order object = (Order) ObjectToConvertToJoint;
            LogCp.d(LOG_TAG, "Converting to Joint Order element: " + object.getOrderId());
            gs.setActiveOrder(object);
            executeAsyncTask(null, "convertToJoint", false);
        } else {
            LogCp.e(LOG_TAG, "ordersListFragment is Null");
        }
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject ObjectToReopen) {
        super.reopenOptionSelected(ObjectToReopen);

        if(ordersListFragment != null) {
            Order object = (Order) ObjectToReopen;
            LogCp.d(LOG_TAG, "Reopening element: " + object.getOrderId());
            gs.setActiveOrder(object);
            executeAsyncTask(null, "reopenOrder", false);
        } else {
            LogCp.e(LOG_TAG, "There is no connection or ordersListFragment is Null");
        }
    }

    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean defaultValue) {
        return orderConfigurations.isFieldHidden(sectionName, fieldName, defaultValue);
    }

    @Override
    public String getFieldFormat(String sectionName, String fieldName) {
        return orderConfigurations.getFieldFormat(sectionName, fieldName);
    }

    @Override
    public ClientObject getSelectedClient() {
        // Returns null, so the list gets no selected client from this activity.
        return null;
    }

    @Override
    public void listLoaded() {

    }

    @Override
    public void itemUnselected() {

    }

    @Override
    public void ordersListCreated() {

    }

    @Override
    public boolean isOffersList() {
        return false;
    }

    @Override
    public void resultDeleteOrder(){
        super.resultDeleteOrder();

        LogCp.d(LOG_TAG, "Restoring Backup for activeOrder and checking active order");
        // Compares the current active order with the backup by id. For example, backup id 7 and
        // current id 7 means the previously active order was deleted, so it is deactivated; backup
        // 7 and current 9 puts order 7 back. A null backup also takes the else branch and sets the
        // active order to null.
        if(orderBackup != null && getActiveOrder() != null && getActiveOrder().getOrderId() == orderBackup.getOrderId()){
            deactivateActiveOrder();
        } else {
            gs.setActiveOrder(orderBackup);
        }

        LogCp.d(LOG_TAG, "Refreshing orders list");

        // The list is told after 200 ms on this thread's looper, and visibility is checked when
        // the runnable runs, so a fragment hidden in the meantime is skipped.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(ordersListFragment != null && ordersListFragment.isVisible()) {
                ordersListFragment.orderDeleted();
            }
        }, 200);
    }

    public void resultCopyOrder(int orderResult) {
        // Result 1 refreshes the list after the same 200 ms delay, result 2 shows an error popup,
        // and any other value does nothing.
        if(orderResult == 1){
            LogCp.d(LOG_TAG, "Order copied, Refreshing orders list");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ordersListFragment != null && ordersListFragment.isVisible()) {
                        ordersListFragment.orderCopied();
                    }
                }
            }, 200);
        }else{
            if(orderResult == 2){
                Dialog dialog = AppUtils.buildPopupDialog(this, "", getString(R.string.order_copy_error_message), getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
                Button okButton = dialog.findViewById(R.id.but_ok);
                // The popup's accept button only dismisses it.
                okButton.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
        }
    }

    @Override
    public void resultConvertToOrder(Order order) {
        super.resultConvertToOrder(order);
        LogCp.d(LOG_TAG, "Offer converted to Order, Refreshing orders list");
        Handler handler = new Handler();
        // The converted order is captured by the runnable and passed to the list after the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ordersListFragment != null && ordersListFragment.isVisible()) {
                    ordersListFragment.convertedToOrder(order);
                }
            }
        }, 200);
    }

    @Override
    public void resultConvertToJoint(Order order) {
        super.resultConvertToJoint(order);
        LogCp.d(LOG_TAG, "Order converted to Joint Order, Refreshing orders list");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ordersListFragment != null && ordersListFragment.isVisible()) {
                    ordersListFragment.convertedToJoint(order);
                }
            }
        }, 200);
    }

    @Override
    public void resultReopenOrderSuccess(Order offer) {
        super.resultReopenOrderSuccess(offer);
        // A reopened order is passed to the list at once, with no delay.
        if(ordersListFragment != null && ordersListFragment.isVisible()) {
            ordersListFragment.orderReopened(offer);
        }
    }

    @Override
    public void resultReopenOrderFailed(int orderResult, String exceptionMessage) {
        super.resultReopenOrderFailed(orderResult, exceptionMessage);
    }

    @Override
    public void orderSelected(Order order) {
        LogCp.d(LOG_TAG, "Order selected: " + order.getOrderId());
        goToOrderDetail(order);
    }

    @Override
    public void goToProduct(ProductPrimary product, FragmentManager fromFragmentManager) {
        // Forwards to the parent overload with 0 as the extra argument.
        super.goToProduct(product, fromFragmentManager, 0);
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return orderConfigurations;
    }


    /********************************
     * STYLES
     *******************************/

    private void setStyles() {
        setFontFamilyStyles();
        setButtonStyles();
    }

    private void setFontFamilyStyles() {
        // A font family in the skin applies to all three buttons; otherwise each button gets the
        // bundled font file.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            canviarFont(newOrderButton, xmlSkin.getModuleProfileFontFamily());
            canviarFont(newJointOrderButton, xmlSkin.getModuleProfileFontFamily());
            canviarFont(newReserveOrderButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(newOrderButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(newJointOrderButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
            AppUtils.setFont(newReserveOrderButton, "fonts/sf-ui-display-regular-webfont.ttf", this);
        }
    }

    private void setButtonStyles() {
        int colorNormal;
        int colorPressed;
        int colorDisabled;

        // With a skin colour, the pressed and disabled colours are derived from it; without one,
        // pressed and disabled share the same alpha resource colour.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            colorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }  else {
            colorNormal = getResources().getColor(R.color.orders_main_color);
            colorPressed = getResources().getColor(R.color.orders_main_color_alpha3);
            colorDisabled = getResources().getColor(R.color.orders_main_color_alpha3);
        }

        // Each button gets its own drawables from createDrawableButton rather than one shared
        // instance.
        newOrderButton.setBackground(setStateListDrawable(createDrawableButton(colorPressed, colorPressed), createDrawableButton(colorNormal, colorNormal), createDrawableButton(colorDisabled, colorDisabled)));
        newJointOrderButton.setBackground(setStateListDrawable(createDrawableButton(colorPressed, colorPressed), createDrawableButton(colorNormal, colorNormal), createDrawableButton(colorDisabled, colorDisabled)));
        newReserveOrderButton.setBackground(setStateListDrawable(createDrawableButton(colorPressed, colorPressed), createDrawableButton(colorNormal, colorNormal), createDrawableButton(colorDisabled, colorDisabled)));

        Drawable ordersSelected = getResources().getDrawable(R.drawable.ic_client_graphic_active);
        Drawable ordersFocused = getResources().getDrawable(R.drawable.ic_client_graphic_active);
        Drawable ordersDisabled = getResources().getDrawable(R.drawable.ic_client_graphic_disabled);
        Drawable ordersNormal = getResources().getDrawable(R.drawable.ic_client_graphic_normal);
        ImageView chartsImageView = findViewById(R.id.chartsImageView);
        // The chart icon uses the active image for both selected and focused, and the normal
        // colour for every tint slot except the one given as 0.
        paintStateListDrawable(chartsImageView, ordersSelected, ordersFocused, ordersDisabled, ordersNormal, colorNormal, colorNormal, 0, colorNormal);
    }
}
