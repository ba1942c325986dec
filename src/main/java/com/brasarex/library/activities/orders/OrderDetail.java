/*
 * Runs the screen for the one active order: a section menu, an order info panel fragment and a
 * right-hand container that holds one section fragment at a time. Loading goes onCreateActivity,
 * then either a client fetch (whose result reaches setOrderClientDetail, which calls getOrder) or
 * getOrder directly, then a delayed "getOrder" async task; setOrder then builds the panels through
 * initOrderDetail. The fields order, client, activeRightFragment and orderInfoFragment are shared
 * by every callback, and most result methods forward data only to whichever fragment type is
 * showing, found with instanceof checks. Saves and lookups are sent as JavaScript calls that embed
 * quoted JSON and name a brasaRex callback for the reply.
 */
package com.brasarex.library.activities.orders;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.EmailsListFr;
import com.brasarex.library.fragments.OrderBillingFragment;
import com.brasarex.library.fragments.OrderClientFragment;
import com.brasarex.library.fragments.OrderConditionsFragment;
import com.brasarex.library.fragments.OrderDetailFragment;
import com.brasarex.library.fragments.OrderInfoFragment;
import com.brasarex.library.fragments.OrderPointsFragment;
import com.brasarex.library.fragments.OrderPromotionsFragment;
import com.brasarex.library.fragments.OrderSendFragment;
import com.brasarex.library.fragments.PromotionGiftFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.Campaign;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Delivery;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.model.PromotionBenefit;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.view.asynctasks.CarritoAsyncTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interface of every section fragment, the emails list and the gift
 * dialog, so each of those fragments calls back into this activity for data, saves and navigation.
 */
public class OrderDetail extends OrdersActivity implements OrderInfoFragment.OrderInfoFragmentListener, OrderClientFragment.OrderClientFragmentListener, OrderDetailFragment.OrderDetailFragmentListener, OrderSendFragment.OrderSendFragmentListener, OrderConditionsFragment.OrderConditionsFragmentListener, OrderPromotionsFragment.OrderPromotionsFragmentListener, OrderPointsFragment.OrderPointsFragmentListener, OrderBillingFragment.OrderBillingFragmentListener, EmailsListFr.EmailsListFrListener, PromotionGiftFragment.PromotionGiftFragmentListener {

    private static final String LOG_TAG = "OrderDetail";

    /**
     * Builds a JavaScript string literal: String.valueOf turns a null into the text null, and
     * JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and control
     * characters, so a value like a"b is embedded as "a\"b" and cannot end the literal early.
     */
    private static String jsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public static final String INTENT_EXTRA_ORDER_IS_OPEN = "orderIsOpen";
    /**
     * Result codes matched in resultApplyPromotion; a value outside these three falls through the
     * switch and nothing happens.
     */
    private static final int PROMOTION_APPLY_CODE_DEFAULT = 0;
    private static final int PROMOTION_APPLY_CODE_GIFT = 1;
    private static final int PROMOTION_APPLY_CODE_ERROR = 2;
    /**
     * Result codes matched in resultApplyPromotionGift; any other value reaches its default branch
     * and shows the generic gift error.
     */
    private static final int PROMOTION_GIFT_APPLY_CODE_DEFAULT = 0;
    private static final int PROMOTION_GIFT_APPLY_CODE_NO_STOCK = 1;
    private static final int PROMOTION_GIFT_APPLY_CODE_NO_POINTS = 2;

    /**
     * These references are looked up again in every initViews call, because
     * performOrientationChanged inflates a new layout and the old Button objects no longer belong
     * to it.
     */
    private Button orderInfoMenu, orderDetailMenu, orderClientMenu, orderBillingMenu, orderSendMenu, orderConditionsMenu, orderPromotionsMenu, orderPointsMenu;

    /**
     * Section ids are passed to changeFragment and updateMenu. SECTION_INFO has no case in
     * changeFragment; in this class it only reaches updateMenu, where it selects the info button.
     */
    private static final int SECTION_DETAIL = 0, SECTION_CLIENT = 1, SECTION_BILLING = 2, SECTION_SEND = 3, SECTION_CONDITIONS = 4, SECTION_PROMOTIONS = 5, SECTION_POINTS = 6, SECTION_INFO = 7;

    /**
     * Null until initOrderInfoFragment runs, which is why every callback that touches the info
     * panel checks for null first.
     */
    private OrderInfoFragment orderInfoFragment;
    /**
     * The working copy of the order. It is replaced by setOrder and orderSaved, and it is the
     * object handed to each new CarritoAsyncTask.
     */
    private Order order;
    /**
     * Stays null until a client arrives through setOrderClientDetail, updateSelectedOrderClient or
     * the saved-client paths; the send, conditions and points menus are enabled only once it is
     * non-null.
     */
    private ClientObject client;
    /**
     * The fragment currently placed in orderDetailContainer. Result callbacks choose their target
     * by testing its type, so a result that arrives while another section is open is dropped.
     */
    private Fragment activeRightFragment;

    /**
     * The visibility flags outlive a rotation because initViews reads them after re-inflating.
     * enableSendButton is what isEnabledSendButton reports to the fragments.
     */
    private boolean orderInfoMenuVisible, orderDetailMenuVisible, orderClientMenuVisible, orderBillingMenuVisible, orderSendMenuVisible, orderConditionsMenuVisible, orderPromotionsMenuVisible, orderPointsMenuVisible, enableSendButton;
    /**
     * The two orderSubmitted flags pick the branch that orderDeactivated takes. The other two are
     * set by promotionApplied and are read or cleared by fragments through the matching getters
     * and setters.
     */
    private boolean orderSubmittedCreateTask, orderSubmittedGoToActiveTask, comingFromApplyPromotion, refreshOrderLines;
    private PromotionGiftFragment promotionGiftFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The visibility flags must be set before initViews, because initViews applies them to the
        // buttons as soon as it has bound them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail);

        orderInfoMenuVisible = true;
        orderDetailMenuVisible = true;
        orderClientMenuVisible = true;
        // Billing starts hidden. Promotions need both the section not hidden in the configuration
        // and canApplyPromotion; points need the POINTS module.
        orderBillingMenuVisible = false;
        orderSendMenuVisible = true;
        orderConditionsMenuVisible = true;
        orderPromotionsMenuVisible = !orderConfigurations.isSectionHidden(ModuleConfigurations.PROMOTIONS.first, ModuleConfigurations.PROMOTIONS.second)
                && Promotion.canApplyPromotion(this);
        orderPointsMenuVisible = hasModule("POINTS");

        // Starts with no section selected; initRightFragment selects the detail section once the
        // order has loaded.
        initViews(false, false, false, false, false, false, false, false);

        comingFromApplyPromotion = false;
        refreshOrderLines = false;
        enableSendButton = true;
        orderSubmittedCreateTask = false;
        orderSubmittedGoToActiveTask = false;
        // Clears the global refresh flag so that the first onResume does not pop the back stack
        // and reload an order that is already loading.
        gs.setRefreshOrderDetail(false);
    }

    /**
     * creation of OrderDetail
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Besides the lifecycle path, this method is also called directly to reload everything for
        // the current active order: from onResume, onActivityResult, the insert and convert
        // results, and openParentOrder.
        super.onCreateActivity(savedInstanceState);

        LogCp.d(LOG_TAG, "onCreateActivity");

        if (getActiveOrder() != null) {
            order = getActiveOrder();

            // When the order has a client, that client is fetched first with retry enabled; the
            // order itself is fetched after the client reaches setOrderClientDetail.
            if (order.isAssignedToClient()) {
                LogCp.d(LOG_TAG, "Selected order has client assigned: " + order.getClientId());
                executeAsyncTask(null, "getOrderClient", true);
            } else {
                LogCp.d(LOG_TAG, "Selected order has no client assigned");
                // With a null argument getOrder skips the client activation and only schedules the
                // order fetch.
                getOrder(null);
            }
        } else {
            //finish if no active order
            LogCp.w(LOG_TAG, "No active order. Finish activity");
            // With no active order there is nothing to show, so the activity closes instead of
            // building empty panels.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    @Override
    protected void performOrientationChanged() {

        // Re-inflates the layout for the new orientation; every view reference taken before this
        // point belongs to the discarded layout.
        setContentView(R.layout.order_detail);

        // The arguments are read from the old Button references before initViews rebinds the
        // fields, which is how the selected section carries over into the new layout.
        initViews(orderInfoMenu.isSelected(), orderDetailMenu.isSelected(), orderClientMenu.isSelected(),
                orderBillingMenu.isSelected(), orderSendMenu.isSelected(), orderConditionsMenu.isSelected(),
                orderPromotionsMenu.isSelected(), orderPointsMenu.isSelected());
        scrollOptionsMenuToSelected();
        // Runs last, once the new containers exist, so the fragments rebuild their views inside
        // them.
        reconfigureFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent called!");
        // Reloads only when the active order has changed. The same order arriving again keeps the
        // current screen and its state.
        if (!getActiveOrder().getToken().equals(order.getToken())) {
            setIntent(intent);
            refreshActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading so the reload runs once per request, and the whole
        // back stack is popped so no stale form from the previous order is left on it.
        if (gs.isRefreshOrderDetail()) {
            gs.setRefreshOrderDetail(false);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            LogCp.d(LOG_TAG, "onResume - activeOrder updated while activity on background - refreshing activity...");
            onCreateActivity(null);
        }
    }

    /**
     * Binds the eight menu buttons and applies the given selection states and the stored
     * visibility flags. It then lets orientation override the info button, re-adds listeners, and
     * sets enabled states and skin colours.
     */
    private void initViews(boolean orderInfoMenuSelected, boolean orderDetailMenuSelected, boolean orderClientMenuSelected,
                           boolean orderBillingMenuSelected, boolean orderSendMenuSelected, boolean orderConditionsMenuSelected,
                           boolean orderPromotionsMenuSelected, boolean orderPointsMenuSelected) {
        orderInfoMenu = (Button) findViewById(R.id.orderInfoMenu);
        orderDetailMenu = (Button) findViewById(R.id.orderDetailMenu);
        orderClientMenu = (Button) findViewById(R.id.orderClientMenu);
        orderBillingMenu = (Button) findViewById(R.id.orderBillingMenu);
        orderSendMenu = (Button) findViewById(R.id.orderSendMenu);
        orderConditionsMenu = (Button) findViewById(R.id.orderConditionsMenu);
        orderPromotionsMenu = (Button) findViewById(R.id.orderPromotionsMenu);
        orderPointsMenu = (Button) findViewById(R.id.orderPointsMenu);

        orderInfoMenu.setSelected(orderInfoMenuSelected);
        orderDetailMenu.setSelected(orderDetailMenuSelected);
        orderClientMenu.setSelected(orderClientMenuSelected);
        orderBillingMenu.setSelected(orderBillingMenuSelected);
        orderSendMenu.setSelected(orderSendMenuSelected);
        orderConditionsMenu.setSelected(orderConditionsMenuSelected);
        orderPromotionsMenu.setSelected(orderPromotionsMenuSelected);
        orderPointsMenu.setSelected(orderPointsMenuSelected);

        orderInfoMenu.setVisibility(orderInfoMenuVisible ? View.VISIBLE : View.GONE);
        orderDetailMenu.setVisibility(orderDetailMenuVisible ? View.VISIBLE : View.GONE);
        orderClientMenu.setVisibility(orderClientMenuVisible ? View.VISIBLE : View.GONE);
        orderBillingMenu.setVisibility(orderBillingMenuVisible ? View.VISIBLE : View.GONE);
        orderSendMenu.setVisibility(orderSendMenuVisible ? View.VISIBLE : View.GONE);
        orderConditionsMenu.setVisibility(orderConditionsMenuVisible ? View.VISIBLE : View.GONE);
        orderPromotionsMenu.setVisibility(orderPromotionsMenuVisible ? View.VISIBLE : View.GONE);
        orderPointsMenu.setVisibility(orderPointsMenuVisible ? View.VISIBLE : View.GONE);

        // In landscape the info button is hidden and its flag is cleared. In portrait it is shown
        // and the right-hand container is made the visible one of the two.
        if (isOrientationLandscape()) {
            orderInfoMenu.setVisibility(View.GONE);
            orderInfoMenuVisible = false;
        } else {
            orderInfoMenu.setVisibility(View.VISIBLE);
            orderInfoMenuVisible = true;
            switchPortraitViews(false);
        }

        // If updating orientation (changing between landscape/portrait), update selected section
        if (isOrientationLandscape() && orderInfoMenuSelected && activeRightFragment != null) {
            if (activeRightFragment instanceof OrderDetailFragment)
                updateMenu(SECTION_DETAIL);
            else if (activeRightFragment instanceof OrderClientFragment)
                updateMenu(SECTION_CLIENT);
            else if (activeRightFragment instanceof OrderBillingFragment)
                updateMenu(SECTION_BILLING);
            else if (activeRightFragment instanceof OrderSendFragment)
                updateMenu(SECTION_SEND);
            else if (activeRightFragment instanceof OrderConditionsFragment)
                updateMenu(SECTION_CONDITIONS);
            else if (activeRightFragment instanceof OrderPromotionsFragment)
                updateMenu(SECTION_PROMOTIONS);
            else if (activeRightFragment instanceof OrderPointsFragment)
                updateMenu(SECTION_POINTS);
        }

        initMenuListeners();
        // Disabling must come before enablingClientMenuOptions, which turns send, conditions and
        // points back on only when a client is already loaded; billing stays disabled.
        disableMenuOptions();

        enablingClientMenuOptions();

        setXmlSkinStyles();
    }

    /**
     * Brings the selected button into view. It takes the first selected child of menuLayout and
     * scrolls to its position minus a fixed offset; for example, a top of 300px with a 40px offset
     * scrolls to 260.
     */
    private void scrollOptionsMenuToSelected() {
        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.menuLayout);

        View selectedChild = null;

        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View child = menuLayout.getChildAt(i);
            if (child.isSelected()) {
                selectedChild = child;
                break;
            }
        }

        if (selectedChild != null) {
            final View finalSelectedChild = selectedChild;

            if (isOrientationLandscape()) {
                final ScrollView scrollView = (ScrollView) findViewById(R.id.menuScrollView);
                // The scroll is posted to the view's queue so that it runs after layout, once
                // getTop and getLeft hold real positions rather than zero.
                scrollView.post(() -> scrollView.scrollTo(0, finalSelectedChild.getTop()
                        - getResources().getDimensionPixelSize(R.dimen.sections_menu_scroll_offset)));
            } else {
                final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.menuHorizontalScrollView);
                scrollView.post(() -> scrollView.scrollTo(finalSelectedChild.getLeft()
                        - getResources().getDimensionPixelSize(R.dimen.sections_menu_scroll_offset), 0));
            }
        }
    }

    /**
     * Detaching and then attaching in one transaction keeps each fragment instance and its
     * arguments but makes it recreate its view, which is needed after setContentView has replaced
     * the containers.
     */
    private void reconfigureFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Reconfigure activeRightFragment
        if (activeRightFragment != null) {
            ft.detach(activeRightFragment);
            ft.attach(activeRightFragment);
        }

        // Reconfigure orderInfoFragment
        if (orderInfoFragment != null) {
            ft.detach(orderInfoFragment);
            ft.attach(orderInfoFragment);
        }

        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Created before the branches, so an empty Contact is what reaches updateReceiver when the
        // picked contact cannot be read.
        Contact contact = new Contact();

        // Check which request we're responding to
        if (requestCode == 1018) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) { //NOSONAR When making checkstyle
                // Get the URI and query the content provider for the selected contact
                Uri contactUri = intent.getData();

                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Retrieve the contact name and id, then its email
                    contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    // The contact id is the last path segment of the returned URI; a segment that
                    // is not numeric makes Long.valueOf throw.
                    contact.setContactId(Long.valueOf(contactUri.getLastPathSegment()));

                    // The selection is built by concatenating the numeric contact id, so only the
                    // contact's email rows are returned; only the first of them is used.
                    Cursor cursor_email = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contact.getContactId(), null, null);

                    if (cursor_email != null && cursor_email.getCount() > 0) {
                        cursor_email.moveToFirst();
                        contact.setEmail(cursor_email.getString(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                        cursor_email.close();
                    } else {
                        if (cursor_email != null)
                            cursor_email.close();
                        // A contact with no email gets an empty string rather than null.
                        contact.setEmail("");
                    }

                    cursor.close();
                    LogCp.d(LOG_TAG, "Selected contact email : " + contact.getEmail());
                }
                // This runs for any successful pick, including when the cursor was null or empty.
                orderInfoFragment.updateReceiver(contact);

            } else { // resultCode != RESULT_OK
                LogCp.d(LOG_TAG, "No contact selected");
            }
        } else if (requestCode == 1020 &&
                resultCode == RESULT_OK) {
            LogCp.d(LOG_TAG, "Returning activity with OK - BUNDLE ASSITANT - refreshing entire activity");
            Order order = (Order) intent.getSerializableExtra("intentExtraOrder");
            onCreateActivity(null);
        }

    }

    @Override
    public void executeAsyncTask(Fragment fragment, String function, boolean retry) {
        if (!isFinishing()) {
            asyncTask = new CarritoAsyncTask(fragment, this, getGlobalFunctions(), client, order, function, retry);
            asyncTask.execute();
        } else {
            LogCp.d(LOG_TAG, "executeAsyncTask not done - Activity is finishing");
        }
    }

    /**
     * With a client, and only while the active order is open, the client is made active unless the
     * same id is already active, and the warehouse is chosen when the COMPANY_WAREHOUSES module
     * exists. The menus are refreshed, then an order fetch is posted 200 ms later on this thread's
     * looper.
     */
    private void getOrder(ClientObject selectedClient) {

        LogCp.d(LOG_TAG, "checking client...");
        if (selectedClient != null) {
            if (getActiveOrder() != null && getActiveOrder().isOpen(this)) {
                if (getActiveClient() == null || getActiveClient().getId() != selectedClient.getId())
                    setActiveClient(selectedClient);
                if (hasModule("COMPANY_WAREHOUSES"))
                    setOrderActiveWarehouse();
            }
            enablingClientMenuOptions();
        }

        new Handler().postDelayed(() -> {
            LogCp.d(LOG_TAG, "Getting order detail info...");
            executeAsyncTask(null, "getOrder", false);
        }, 200);

    }

    /**
     * Activates the client's warehouse whose id equals the order's warehouse id, stopping at the
     * first match. With ids [3, 7] and an order warehouse of 7 it activates 7; with 5, or with an
     * empty list, it activates a new empty Warehouse.
     */
    private void setOrderActiveWarehouse() {
        if (!client.getWarehouses().isEmpty()) {
            boolean warehouseIdFound = false;
            for (Warehouse warehouse : client.getWarehouses()) {
                if (warehouse.getId() == order.getWarehouseId()) {
                    warehouseIdFound = true;
                    activateWarehouse(warehouse);
                    break;
                }
            }
            if (!warehouseIdFound)
                activateWarehouse(new Warehouse());
        } else {
            activateWarehouse(new Warehouse());
        }
    }

    /**
     * A closed order is only logged. An open order is also opened on the JavaScript side, and its
     * product count is stored. In both cases the menus, the info panel and the detail section are
     * then rebuilt.
     */
    private void initOrderDetail() {

        if (!order.isOpen(this)) {
            LogCp.d(LOG_TAG, "Order non editable");
        } else {
            LogCp.d(LOG_TAG, "opening order!");
            getGlobalFunctions().callJSFunctionNew("OrderCartModule.clicks.open( '" + order.getOrderId() + "' )");

            //save the new order products in shared preferences
            SharedPreferences.Editor prefs = spSettings.edit();
            // Stores the item total when bubble text counts products, otherwise the number of
            // lines; an order with 3 lines holding 10 units stores 10.0 or 3.0.
            prefs.putFloat("newProductsInOrder", isBubbleTextProducts() ? (float) order.getItems() : order.getLines().size());
            prefs.apply();
            // Rebuilds the options menu so it is drawn again after the stored count has changed.
            invalidateOptionsMenu();
        }
        enablingOrderMenuOptions();
        initOrderInfoFragment();
        initRightFragment();
    }


    private void initRightFragment() {
        //update the fragment
        changeFragment(SECTION_DETAIL);
        scrollOptionsMenuToSelected();
    }

    private void initOrderInfoFragment() {
        //update the orderInfo
        orderInfoFragment = OrderInfoFragment.newInstance(xmlSkin, order, client);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.orderInfoFragmentContainer, orderInfoFragment);
        ft.commit();
    }

    private void initMenuListeners() {

        // The info button has its own handler because it swaps containers in portrait rather than
        // replacing the right-hand fragment.
        orderInfoMenu.setOnClickListener(view -> orderInfoMenuEvent());

        orderDetailMenu.setOnClickListener(view -> {
            // Clicking the section already selected does nothing, so the open fragment is not
            // recreated and keeps its state.
            if (!view.isSelected())
                changeFragment(SECTION_DETAIL);
        });

        orderClientMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_CLIENT);
        });

        orderBillingMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_BILLING);
        });

        orderSendMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_SEND);
        });
        orderConditionsMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_CONDITIONS);
        });

        orderPromotionsMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_PROMOTIONS);
        });

        orderPointsMenu.setOnClickListener(view -> {
            if (!view.isSelected())
                changeFragment(SECTION_POINTS);
        });
    }

    private void orderInfoMenuEvent() {
        // Only acts in portrait, where the info panel and the section container share the screen
        // area, and only when the info button is not already selected.
        if (!orderInfoMenu.isSelected() && !isOrientationLandscape()) {
            updateMenu(SECTION_INFO);
            switchPortraitViews(true);
        }
    }

    /**
     * Shows exactly one of the two containers: true shows the info panel and hides the section
     * container, false does the opposite.
     */
    private void switchPortraitViews(boolean showOrderInfoFragment) {
        if (showOrderInfoFragment) {
            findViewById(R.id.orderInfoFragmentContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.orderDetailContainer).setVisibility(View.GONE);

        } else {
            findViewById(R.id.orderInfoFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.orderDetailContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one font asset to all eight buttons; called from setMenuStyleFromXmlSkin after the
     * colours are painted.
     */
    private void menuFonts() {
        AppUtils.setFont(orderInfoMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderDetailMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderClientMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderBillingMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderSendMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderConditionsMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderPromotionsMenu, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(orderPointsMenu, "fonts/dincond-medium-webfont.ttf", this);
    }

    private void enablingOrderMenuOptions() {

        // For a joint order where checkCoordinatorUserId holds, conditions is disabled unless the
        // status id is 8. Any other order keeps the enabled state that earlier steps set.
        if (order.getTypeId() == Order.TYPE_JOINT && checkCoordinatorUserId()) {
            orderConditionsMenu.setEnabled(false);
            if (order.getStatusId() == 8) {
                orderConditionsMenu.setEnabled(true);
            }
        }
    }

    /**
     * Leaves info, detail, client and promotions untouched. Billing is not re-enabled anywhere in
     * this class.
     */
    private void disableMenuOptions() {
        orderBillingMenu.setEnabled(false);
        orderSendMenu.setEnabled(false);
        orderConditionsMenu.setEnabled(false);
        orderPointsMenu.setEnabled(false);
    }

    private void changeFragment(int section) {

        // If the emails list is open, it is popped from the back stack first so it does not stay
        // stacked under the new section.
        if (activeRightFragment instanceof EmailsListFr) {
            onBackPressed();
        }

        updateMenu(section);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (section) {
            // Each switch builds a new fragment instance from the current order and, for some
            // sections, the client, so the section always shows the latest copy.
            case SECTION_DETAIL:
                activeRightFragment = OrderDetailFragment.newInstance(xmlSkin, order);
                break;
            case SECTION_CLIENT:
                activeRightFragment = OrderClientFragment.newInstance(xmlSkin, order);
                break;
            case SECTION_BILLING:
                break;
            case SECTION_SEND:
                activeRightFragment = OrderSendFragment.newInstance(xmlSkin, order, client);
                break;
            case SECTION_CONDITIONS:
                activeRightFragment = OrderConditionsFragment.newInstance(xmlSkin, order, client);
                break;
            case SECTION_PROMOTIONS:
                activeRightFragment = OrderPromotionsFragment.newInstance(xmlSkin);
                break;
            case SECTION_POINTS:
                activeRightFragment = OrderPointsFragment.newInstance(xmlSkin, order, client);
                break;
        }
        // The tag is the class's toString, for example "class " followed by the full class name,
        // the same form initEmailsList uses. No back-stack entry is added, so Back does not return
        // to the previous section.
        ft.replace(R.id.orderDetailContainer, activeRightFragment, activeRightFragment.getClass().toString());
        ft.commit();

        // In portrait, picking a section also hides the info panel so the new fragment can be
        // seen.
        if (!isOrientationLandscape())
            switchPortraitViews(false);
    }

    /**
     * Clears all eight buttons and then selects one; a value matching no case leaves every button
     * unselected.
     */
    private void updateMenu(int selectedSection) {
        orderInfoMenu.setSelected(false);
        orderDetailMenu.setSelected(false);
        orderClientMenu.setSelected(false);
        orderBillingMenu.setSelected(false);
        orderSendMenu.setSelected(false);
        orderConditionsMenu.setSelected(false);
        orderPromotionsMenu.setSelected(false);
        orderPointsMenu.setSelected(false);

        switch (selectedSection) {
            case SECTION_DETAIL:
                orderDetailMenu.setSelected(true);
                break;
            case SECTION_CLIENT:
                orderClientMenu.setSelected(true);
                break;
            case SECTION_BILLING:
                orderBillingMenu.setSelected(true);
                break;
            case SECTION_SEND:
                orderSendMenu.setSelected(true);
                break;
            case SECTION_CONDITIONS:
                orderConditionsMenu.setSelected(true);
                break;
            case SECTION_PROMOTIONS:
                orderPromotionsMenu.setSelected(true);
                break;
            case SECTION_POINTS:
                orderPointsMenu.setSelected(true);
                break;
            case SECTION_INFO:
                orderInfoMenu.setSelected(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        LogCp.d(LOG_TAG, "onBackPressed");

        // Back unwinds in order: first the section fragment's own child stack (such as an open
        // edit form), then the activity's stack, and only then the default behaviour, which closes
        // the activity.
        if (activeRightFragment != null && activeRightFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            // The immediate pop is used so the fragment's state has already changed when
            // updateBack runs on it.
            activeRightFragment.getChildFragmentManager().popBackStackImmediate();
            updateActiveChildFragmentMenu();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            // After a pop, activeRightFragment still points at the removed fragment, so it is read
            // again from the container. The immediate pop is what makes the container hold the
            // restored fragment at this point.
            activeRightFragment = getSupportFragmentManager().findFragmentById(R.id.orderDetailContainer);
            updateActiveFragmentMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Selects the button for the section fragment that is showing; any other fragment type leaves
     * the menu as it is.
     */
    private void updateActiveFragmentMenu() {
        if (activeRightFragment instanceof OrderDetailFragment)
            updateMenu(SECTION_DETAIL);
        else if (activeRightFragment instanceof OrderClientFragment)
            updateMenu(SECTION_CLIENT);
        else if (activeRightFragment instanceof OrderBillingFragment)
            updateMenu(SECTION_BILLING);
        else if (activeRightFragment instanceof OrderSendFragment)
            updateMenu(SECTION_SEND);
        else if (activeRightFragment instanceof OrderConditionsFragment)
            updateMenu(SECTION_CONDITIONS);
        else if (activeRightFragment instanceof OrderPromotionsFragment)
            updateMenu(SECTION_PROMOTIONS);
        else if (activeRightFragment instanceof OrderPointsFragment)
            updateMenu(SECTION_POINTS);
    }

    /**
     * Tells the section fragment that its child stack has just been popped. Billing, promotions
     * and points fragments get no call.
     */
    private void updateActiveChildFragmentMenu() {
        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).updateBack();
        else if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).updateBack();
        else if (activeRightFragment instanceof OrderBillingFragment) {
            // Billing section has nothing to update
        } else if (activeRightFragment instanceof OrderSendFragment)
            ((OrderSendFragment) activeRightFragment).updateBack();
        else if (activeRightFragment instanceof OrderConditionsFragment)
            ((OrderConditionsFragment) activeRightFragment).updateBack();
        else if (activeRightFragment instanceof OrderPromotionsFragment) {
            // Promotions section has nothing to update
        }
    }

    /**
     * Only enables and never disables, so it does nothing while client is null.
     */
    private void enablingClientMenuOptions() {
        if (client != null) {
            orderSendMenu.setEnabled(true);
            orderConditionsMenu.setEnabled(true);
            orderPointsMenu.setEnabled(true);
        }
    }

    /**
     * get the list of the contacs added in the mobile
     */
    private void initDeviceContactList() {
        if (hasPermission("android.permission.READ_CONTACTS")) {
            // The picker result comes back to onActivityResult under request code 1018.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1018);
        } else {
            permissionDeniedPopup(getString(R.string.permission_contacts));
        }
    }

    /**
     * to receive the response of the web
     **/

    @Override
    public void orderDeactivated() {
        // Once the order is deactivated, the flag set by the chosen submission action decides what
        // happens next: create a task, whose result arrives in resultNewTask; open the active
        // task's report; or go to the orders list. The last two close this screen.
        super.orderDeactivated();

        if (orderSubmittedCreateTask) {
            LogCp.d(LOG_TAG, "Order deactivated, creating task");
            executeAsyncTask(null, "newTask", false);
        } else if (orderSubmittedGoToActiveTask) {
            goToTaskReport(getActiveTask(), getActiveResponse());
            finish();
        } else {
            LogCp.d(LOG_TAG, "Order deactivated, going to orders and finishing");
            goToCarrito();
            finish();
        }
    }

    @Override
    public void resultNewTask(Task task) {
        super.resultNewTask(task);

        // Acts only after orderSubmittedCreateTaskAction has set the flag, and clears it so a
        // later task result does not navigate again.
        if (orderSubmittedCreateTask) {
            orderSubmittedCreateTask = false;
            goToNewTask(task);
        }
    }

    private void goToNewTask(Task task) {
        // Opens the tasks manager on the new task with the ALL_PROFILE filter, then closes this
        // screen.
        goToTasksManager(task, getActiveRoute(), TasksFilter.ALL_PROFILE, true);
        finish();
    }

    @Override
    public void clientActivated() {
        super.clientActivated();
        LogCp.d(LOG_TAG, "Client activated! Refreshing needed info...");
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();

        LogCp.d(LOG_TAG, "Client deactivated, going to corresponding activity and finishing");
        // Returns to the list the order came from: the tasks list when the order is tied to a task
        // status history id, otherwise the orders list.
        if (order.isAssignedToTaskStatusHistoryId()) {
            LogCp.d(LOG_TAG, "Going to tasks list...");
            goToTasks();
        } else {
            LogCp.d(LOG_TAG, "Going to orders list...");
            goToCarrito();
        }
        finish();
    }

    @Override
    public void resultInsertNewOrder(boolean success, Order newOrder) {
        super.resultInsertNewOrder(success, newOrder);
        // Reloads only when the inserted order has the same token as the one on screen; inserts of
        // other orders are ignored here.
        if (newOrder.getToken().equals(order.getToken())) {
            onCreateActivity(null);
        }
    }

    @Override
    public void resultInsertNewOrderJoint(boolean success, Order newOrder) {
        super.resultInsertNewOrderJoint(success, newOrder);
        if (newOrder.getToken().equals(order.getToken())) {
            onCreateActivity(null);
        }
    }

    @Override
    public void resultUpdateProductUnits(List<OrderLine> orderLines, OrderTotals orderTotal, int errorCode) {
        super.resultUpdateProductUnits(orderLines, orderTotal, errorCode);

        // Clears the stored read product, the same way on every units result.
        resetReadProduct();

        // New lines and totals go to whichever fragment lists lines (detail, client or points),
        // and the totals then go to the info panel.
        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).resultAddLineArray(orderLines, orderTotal);
        else if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).updateOrderLine(orderLines, orderTotal);
        else if (activeRightFragment instanceof OrderPointsFragment)
            ((OrderPointsFragment) activeRightFragment).updateOrderLine(orderLines, orderTotal);

        if (orderInfoFragment != null)
            orderInfoFragment.updateOrderTotals(orderTotal);
    }

    @Override
    public void resultUpdateProductDiscount(List<OrderLine> orderLine, OrderTotals orderTotal) {
        super.resultUpdateProductDiscount(orderLine, orderTotal);

        // Only the detail fragment receives discount results; with another section open the lines
        // are dropped. The info panel totals are not refreshed on this path.
        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).updateDiscountOrderLine(orderLine, orderTotal);
    }

    @Override
    public void resultResetProductIdDiscount(List<OrderLine> orderLine, OrderTotals orderTotal) {
        super.resultResetProductIdDiscount(orderLine, orderTotal);

        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).updateResetDiscountOrderLine(orderLine, orderTotal);
    }

    @Override
    public void resultAddLineArray(List<OrderLine> orderLine, OrderTotals orderTotal) {
        super.resultAddLineArray(orderLine, orderTotal);

        // Unlike the discount results, added lines also refresh the totals on the info panel.
        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).resultAddLineArray(orderLine, orderTotal);

        if (orderInfoFragment != null)
            orderInfoFragment.updateOrderTotals(orderTotal);

    }

    @Override
    public void resultAddLineDiscountArray(List<OrderLine> orderLine, OrderTotals orderTotal) {
        super.resultAddLineDiscountArray(orderLine, orderTotal);

        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).resultAddLineDiscountArray(orderLine, orderTotal);
    }

    @Override
    public void resultResetLineDiscountArray(List<OrderLine> orderLine, OrderTotals orderTotal) {
        super.resultResetLineDiscountArray(orderLine, orderTotal);

        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).resultResetLineDiscountArray(orderLine, orderTotal);
    }

    @Override
    public void resultUpdateProductUnitsFailed(int errorCode) {
        super.resultUpdateProductUnitsFailed(errorCode);

        // Both checks are separate ifs, but activeRightFragment can only be one of the two types,
        // so at most one fragment is told.
        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).updateProductUnitsFailed();

        if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).updateProductUnitsFailed();
    }

    /**
     * Forwards the comment reply to the detail fragment only; with another section open, nothing
     * happens.
     */
    public void resultSetOrderLineComment() {
        if (activeRightFragment instanceof OrderDetailFragment) {
            ((OrderDetailFragment) activeRightFragment).resultUpdateOrderLineComment();
        }

    }

    public void resultSetOrderLineCommentsArray() {
        if (activeRightFragment instanceof OrderDetailFragment) {
            ((OrderDetailFragment) activeRightFragment).resultSetOrderLineCommentsArray();
        }

    }

    @Override
    public void setOrderClientDetail(ClientObject client) {
        // The field is stored before getOrder, because getOrder reads it indirectly through
        // setOrderActiveWarehouse and enablingClientMenuOptions.
        this.client = client;
        getOrder(client);
    }

    @Override
    public void setOrder(Order order) {
        super.setOrder(order);
        // A null order leaves the screen unchanged after the base class has handled it.
        if (order == null) {
            return;
        }
        this.order = order;
        setActiveOrder(order);
        // Every non-null order that arrives here rebuilds the info panel and resets the right-hand
        // side to the detail section.
        initOrderDetail();
    }

    @Override
    public void resultSetOrderDeliveryDate(long deliveryDate) {
        super.resultSetOrderDeliveryDate(deliveryDate);

        // The local order is updated first, so any fragment created later shows the new date.
        order.setDeliveryDate(deliveryDate);

        if (orderInfoFragment != null)
            orderInfoFragment.updateDeliveryDate(deliveryDate);

        if (activeRightFragment instanceof OrderDetailFragment)
            ((OrderDetailFragment) activeRightFragment).resultSetOrderDeliveryDate(deliveryDate);

    }

    public void saveOrder() {
        if (order != null) {
            // Publishes the working copy as the active order before the async save, so the task
            // and the rest of the app act on the same object.
            setActiveOrder(order);
            executeAsyncTask(null, "setOrder", true);
        } else {
            LogCp.w(LOG_TAG, "No activeOrder to save!");
        }
    }

    @Override
    public void updateSelectedOrderClient(ClientObject client) {

        this.client = client;
        // Copies the client's values into the order before the panels are refreshed, so they show
        // the new client straight away.
        order.assignClientValues(client);

        if (orderInfoFragment != null)
            orderInfoFragment.updateClientInfo(client);

        if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).initClientInfoFragment(client);

        enablingClientMenuOptions();

        // The save runs 200 ms later on this thread's looper instead of at once.
        new Handler().postDelayed(() -> saveOrder(), 200);
    }

    @Override
    public void orderSaved(Order savedOrder) {
        LogCp.d(LOG_TAG, "OrderID: " + savedOrder.getOrderId() + " saved ");

        // The previous order is kept only to compare prices with the saved one; when they differ,
        // the branch below only logs.
        Order previousOrder = order;
        order = savedOrder;
        setActiveOrder(order);

        if (orderInfoFragment != null)
            orderInfoFragment.updateOrderInfo(savedOrder);

        if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).updateOrderClientFragment(savedOrder);

        // On the send section, both the send address and the client info in the panel are
        // refreshed, since either may have changed with the saved order.
        if (activeRightFragment instanceof OrderSendFragment) {
            ((OrderSendFragment) activeRightFragment).updateSendAddress(savedOrder, client);

            if (orderInfoFragment != null)
                orderInfoFragment.updateClientInfo(client);
        }

        if (previousOrder != null && previousOrder.pricesChanged(savedOrder)) {
            LogCp.d(LOG_TAG, "Order prices have changed. Updating needed info...");
        }
    }

    @Override
    public void addressSaved(Address savedAddress) {
        LogCp.d(LOG_TAG, "Address saved: " + savedAddress.getName());

        // When the client fragment is showing its combined new-client form, the address is passed
        // to that form and nothing else is updated.
        if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment
                && ((OrderClientFragment) activeRightFragment).isNewClientAndAddressVisible()) {
            LogCp.d(LOG_TAG, "Address saved from NewClientAndAdddressFragment");
            ((OrderClientFragment) activeRightFragment).addressSaved(savedAddress);
        } else {
            if (activeRightFragment != null) {
                // Pops the section's child stack, which closes the address form the save came
                // from.
                activeRightFragment.getChildFragmentManager().popBackStackImmediate();
            }

            boolean addressExistInActiveClient = false;
            // An address whose id is already in the client's secondary list replaces that entry in
            // place, becomes the main address when marked default, and refreshes the panels. The
            // loop stops at the first match.
            for (int i = 0; i < client.getSecondaryAddresses().size(); i++) {
                if (client.getSecondaryAddresses().get(i).getAddressId() == savedAddress.getAddressId()) {
                    LogCp.d(LOG_TAG, "Updating existing address");
                    addressExistInActiveClient = true;
                    client.getSecondaryAddresses().set(i, savedAddress);
                    if (savedAddress.isDefault()) {
                        LogCp.d(LOG_TAG, "Updating existing main address");
                        client.setMainAddress(savedAddress);
                    }
                    if (orderInfoFragment != null)
                        orderInfoFragment.updateClientInfo(client);
                    if (activeRightFragment != null)
                        if (activeRightFragment instanceof OrderSendFragment) {
                            ((OrderSendFragment) activeRightFragment).updateSendAddress(order, client);
                        }
                    if (activeRightFragment != null)
                        if (activeRightFragment instanceof OrderClientFragment) {
                            ((OrderClientFragment) activeRightFragment).updateClient(client);
                        }
                    break;
                }
            }
            // A new address is appended, becomes main if marked default, and is set as the order's
            // send address; setSendAddress then saves the order. The update branch above does not
            // change the send address.
            if (!addressExistInActiveClient) {
                LogCp.d(LOG_TAG, "New address - adding it to the activeClient");
                client.getSecondaryAddresses().add(savedAddress);

                if (savedAddress.isDefault()) {
                    LogCp.d(LOG_TAG, "Updating new main address");
                    client.setMainAddress(savedAddress);
                }
                setSendAddress(savedAddress);
            }
        }
    }

    @Override
    public void contactSaved(Contact savedContact) {
        LogCp.d(LOG_TAG, "contact saved: " + savedContact.getName());

        // Same split as addressSaved: the new-client form gets the contact directly, and any other
        // case pops the child stack and merges the contact into the client.
        if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment
                && ((OrderClientFragment) activeRightFragment).isNewClientAndAddressVisible()) {
            LogCp.d(LOG_TAG, "Contact saved from NewClientAndAdddressFragment");
            ((OrderClientFragment) activeRightFragment).contactSaved(savedContact);
        } else {

            if (activeRightFragment != null)
                activeRightFragment.getChildFragmentManager().popBackStackImmediate();

            if (savedContact != null) {

                boolean contactExistInActiveClient = false;
                // Matches on contact id: an existing entry is replaced and a new one is appended.
                // Either way, a default contact becomes the main contact.
                for (int i = 0; i < client.getSecondaryContacts().size(); i++) {
                    if (client.getSecondaryContacts().get(i).getContactId() == savedContact.getContactId()) {
                        LogCp.d(LOG_TAG, "Updating existing contact");
                        contactExistInActiveClient = true;
                        client.getSecondaryContacts().set(i, savedContact);
                        if (savedContact.isDefault()) {
                            LogCp.d(LOG_TAG, "Updating existing main contact");
                            client.setMainContact(savedContact);
                        }
                        break;
                    }
                }

                if (!contactExistInActiveClient) {
                    LogCp.d(LOG_TAG, "New contact - adding it to the activeClient");
                    client.getSecondaryContacts().add(savedContact);
                    if (savedContact.isDefault()) {
                        LogCp.d(LOG_TAG, "Updating new main contact");
                        client.setMainContact(savedContact);
                    }
                }

                // Unlike addressSaved, the panels are refreshed for both new and updated contacts.
                // No order save follows.
                if (orderInfoFragment != null)
                    orderInfoFragment.updateClientInfo(client);

                if (activeRightFragment != null)
                    if (activeRightFragment instanceof OrderClientFragment) {
                        ((OrderClientFragment) activeRightFragment).updateClient(client);
                    }

            } else {
                LogCp.e(LOG_TAG, "contactSaved - error - contact is null");
            }
        }
    }

    @Override
    public boolean clientSaved(ClientObject clientSaved) {

        // The base class decides whether the save succeeded; on false nothing here runs and false
        // is returned.
        if (super.clientSaved(clientSaved)) {
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();
            if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment &&
                    ((OrderClientFragment) activeRightFragment).isNewClientAndAddressVisible()) {
                LogCp.d(LOG_TAG, "Client saved from NewClientAndAdddressFragment");
                ((OrderClientFragment) activeRightFragment).clientSaved(clientSaved);
            } else {
                if (orderInfoFragment != null)
                    orderInfoFragment.updateClientInfo(clientSaved);
                // A first client, or one with a different id, goes through setClient, which
                // attaches it to the order. A save of the same client only refreshes the client
                // fragment and saves the order again.
                if (client == null)
                    setClient(clientSaved);
                else if (client != null && client.getId() != clientSaved.getId())
                    setClient(clientSaved);
                else {
                    if (activeRightFragment != null)
                        if (activeRightFragment instanceof OrderClientFragment) {
                            ((OrderClientFragment) activeRightFragment).updateClient(clientSaved);
                        }
                    saveOrder();
                }
            }
            return true;
        } else
            return false;


    }

    @Override
    public void saveFinished(ClientObject client) {
        if (orderInfoFragment != null)
            orderInfoFragment.updateClientInfo(client);
        if (this.client == null)
            setClient(client);
        else if (this.client != null && this.client.getId() != client.getId())
            setClient(client);
        else {
            if (activeRightFragment != null)
                if (activeRightFragment instanceof OrderClientFragment) {
                    ((OrderClientFragment) activeRightFragment).updateClient(client);
                }
            saveOrder();
        }
    }

    @Override
    public void orderSubmitted(boolean success) {
        super.orderSubmitted(success);

        if (success)
            orderSubmittedSuccess();
        else
            orderSubmittedFailed();

    }

    private void orderSubmittedSuccess() {

        Toast.makeText(this, R.string.order_realized, Toast.LENGTH_LONG).show();

        // Flags the tasks list for refresh when the order is tied to a task, so that list reloads
        // the next time it is shown.
        if (order.isAssignedToTaskStatusHistoryId())
            gs.setRefreshTasksList(true);

        performToServer("webservice.sincro.toServer(true, false);", false);

        // Check if order is assigned to a task and show popup
        if (order.isAssignedToActiveTask(this)) {
            orderSubmittedGoToActiveTaskAction();
        } else if (hasModule("TASKS") && newTaskAfterSubmit(this)) {
            final Dialog dialog = AppUtils.buildPopupDialog(this, "", getString(R.string.new_task_after_submit_message),
                    getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, false, false, false);
            Button accept = (Button) dialog.findViewById(R.id.but_ok);
            accept.setOnClickListener(view -> {
                dialog.dismiss();
                orderSubmittedCreateTaskAction();
            });

            Button dismiss = (Button) dialog.findViewById(R.id.but_cancel);
            dismiss.setOnClickListener(view -> {
                dialog.dismiss();
                orderSubmittedDefaultAction();
            });

            // Cancelling the dialog without a button, for example with Back, takes the same path
            // as answering no.
            dialog.setOnCancelListener(dialogInterface -> orderSubmittedDefaultAction());

            dialog.show();

        } else {
            orderSubmittedDefaultAction();
        }
    }

    /**
     * Neither submission flag is set on this path, so if orderDeactivated runs afterwards it takes
     * its default branch to the orders list.
     */
    private void orderSubmittedDefaultAction() {
        LogCp.d(LOG_TAG, "Order submitted - deactivating active order...");
        unSelectClient();
    }

    private void orderSubmittedCreateTaskAction() {
        // The flag must be set before deactivating, because orderDeactivated reads it to decide
        // where to go.
        orderSubmittedCreateTask = true;
        deactivateActiveOrder();
    }

    private void orderSubmittedGoToActiveTaskAction() {
        orderSubmittedGoToActiveTask = true;
        deactivateActiveOrder();
    }

    /**
     * On failure only a one-button alert is shown. The order stays on screen with no state
     * changed.
     */
    private void orderSubmittedFailed() {
        LogCp.e(LOG_TAG, "Error submitting order...");

        String title = getString(R.string.order_sent_failed);
        String message = getString(R.string.js_general_error_message);
        final Dialog dialog = AppUtils.buildPopupDialog(this, title, message, getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
        Button button = (Button) dialog.findViewById(R.id.but_ok);
        button.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Accept pressed");
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void resultConvertToOrder(Order convertedOrder) {
        super.resultConvertToOrder(convertedOrder);

        // The back stack is cleared before the reload, so no form from the old order can be
        // restored by Back.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        LogCp.d(LOG_TAG, "Converted to Order - setting as active Order & refreshing activity");
        setActiveOrder(convertedOrder);
        onCreateActivity(null);
    }

    @Override
    public void resultConvertToJoint(Order convertedOrder) {
        super.resultConvertToJoint(convertedOrder);

        // Also marks the orders list for refresh, in addition to what resultConvertToOrder does.
        gs.setRefreshOrdersList(true);

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        LogCp.d(LOG_TAG, "Converted to Joint Order - setting as active Order & refreshing activity");
        setActiveOrder(convertedOrder);
        onCreateActivity(null);
    }

    @Override
    public void promotionApplied(boolean promotionApplied) {
        super.promotionApplied(promotionApplied);

        // The promo button follows the flag on every call. Only a true value marks the lines for
        // refresh and reopens the detail section, building a new OrderDetailFragment that can read
        // both flags.
        if (orderInfoFragment != null)
            orderInfoFragment.showPromoButton(promotionApplied);

        if (promotionApplied) {
            comingFromApplyPromotion = true;
            refreshOrderLines = true;
            changeFragment(SECTION_DETAIL);
        }
    }

    @Override
    public void resultApplyPromotion(int result, List<PromotionBenefit> promotionBenefits) {

        // The apply_promotion preference is cleared synchronously with commit before looking at
        // the result, so it is reset whatever the outcome.
        getSharedPreferences("orders_settings", MODE_PRIVATE).edit().putBoolean("apply_promotion", false).commit();

        switch (result) {
            case PROMOTION_APPLY_CODE_ERROR:   // Error
                final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.promotion_error_title), getString(R.string.promotion_error_message)
                        , getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
                Button accept = (Button) dialog.findViewById(R.id.but_ok);
                accept.setOnClickListener(view -> {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                });
                // The dismiss listener fires however the dialog closes, so even an error leads to
                // promotionApplied(true) and a reload of the detail section.
                dialog.setOnDismissListener(dialogInterface -> promotionApplied(true));
                dialog.show();
                break;
            case PROMOTION_APPLY_CODE_GIFT:   // Show gift promotion dialog
                showPromotionGift(promotionBenefits);
                break;
            case PROMOTION_APPLY_CODE_DEFAULT:
                promotionApplied(true);
                break;
        }
    }

    @Override
    public void resultApplyPromotionGift(int result) {

        switch (result) {
            case PROMOTION_GIFT_APPLY_CODE_DEFAULT:
                // A success only advances while the gift dialog is showing: it closes and
                // refreshes the order when checkNextPromotionGiftStep reports no further step, and
                // otherwise loads the next step. If the dialog is not visible, the result is
                // ignored.
                if (promotionGiftFragment != null && promotionGiftFragment.isVisible()) {
                    if (!promotionGiftFragment.checkNextPromotionGiftStep()) {
                        promotionApplied(true);
                        promotionGiftFragment.dismiss();
                    } else {
                        promotionGiftFragment.loadNextStep();
                    }

                }
                break;
            case PROMOTION_GIFT_APPLY_CODE_NO_STOCK:
                // The error popups leave the gift dialog open, so the user can pick another gift.
                popupErrorPromotionGift(getString(R.string.promotion_error_title), getString(R.string.promotion_gift_error_message) + " " + getString(R.string.no_stock));
                break;
            case PROMOTION_GIFT_APPLY_CODE_NO_POINTS:
                popupErrorPromotionGift(getString(R.string.promotion_error_title), getString(R.string.promotion_gift_error_message) + " " + getString(R.string.no_points));
                break;
            default:
                popupErrorPromotionGift(getString(R.string.promotion_error_title), getString(R.string.promotion_gift_error_message));
                break;
        }
    }

    /**
     * Single-button alert that only closes itself; it does not affect the gift dialog or the
     * order.
     */
    private void popupErrorPromotionGift(String title, String message) {
        final Dialog dialog = AppUtils.buildPopupDialog(this, title, message,
                getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
        Button accept = (Button) dialog.findViewById(R.id.but_ok);
        accept.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    private void showPromotionGift(List<PromotionBenefit> promotionBenefits) {

        if (orderInfoFragment != null)
            orderInfoFragment.showPromoButton(true);

        // The reference is kept so that resultApplyPromotionGift can step through or close this
        // dialog; whether the order is open is passed in when the dialog is created.
        promotionGiftFragment = PromotionGiftFragment.newInstance(xmlSkin, promotionBenefits, order.isOpen(this));
        promotionGiftFragment.show(getSupportFragmentManager().beginTransaction(), "PromotionGiftFragment");
    }

    /**
     * The first argument is always the array [0]. The order id is sent as a bare number, and the
     * reply returns through brasaRex.resultApplyPromotionGift.
     */
    @Override
    public void applyPromotionGift(PromotionBenefit promotionBenefit) {

        // The third argument is inserted exactly as parsePromotionGifts returns it, without
        // jsStringLiteral, so that text must already be a valid JavaScript expression.
        JSONArray invalidPromotionsArray = new JSONArray();
        invalidPromotionsArray.put(0);
        getGlobalFunctions()
                .callJSFunctionNew("OrderCartModule.ApplyPromo2Order("
                        + invalidPromotionsArray.toString() + ", "
                        + order.getOrderId() + ", "
                        + OrdersJSONParser.parsePromotionGifts(order, promotionBenefit)
                        + ",'brasaRex.resultApplyPromotionGift');");
    }

    @Override
    public void addLanguageList(List<BrasaRexObject> languages) {

        // Language lists reach only the client fragment; with another section open they are
        // dropped.
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).updateLanguageList(languages);
        }
    }

    /**
     * GET CLIENT USER GROUPS FROM WEB;
     * FRAGMENT / ACTIVITY TO ACTIVITY
     *
     * @param clientUserGroups
     */
    @Override
    public void resultGetClientUserGroups(List<UserGroup> clientUserGroups) {
        // The base class always sees the groups; the client fragment receives them only if it is
        // the section showing.
        super.resultGetClientUserGroups(clientUserGroups);
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).resultGetClientUserGroups(clientUserGroups);
        }
    }

    /**
     * GET PAYMENT METHODS (IS THE LIST OF TYPES) FROM WEB
     *
     * @param list
     */
    @Override
    public void resultPaymentMethods(List<PaymentMethod> list) {
        super.resultPaymentMethods(list);
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).resultPaymentMethods(list);
        }
    }

    @Override
    public void resultClientPriceLists(List<PriceList> list) {
        super.resultClientPriceLists(list);
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).resultClientPriceLists(list);
        }
    }

    @Override
    public void resultGetZones(List<BrasaRexObject> zones) {
        // Zones, titles, roles, departments and countries skip the base class and go straight to
        // the client fragment, if it is showing.
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setAddressZones(zones);
        }
    }

    @Override
    public void resultContactTitles(List<BrasaRexObject> contactTitles) {
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setContactTitles(contactTitles);
        }
    }

    @Override
    public void resultContactRoles(List<BrasaRexObject> contactRoles) {
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setContactRoles(contactRoles);
        }
    }

    /**
     * GET ROUTES LIST
     *
     * @param routesList
     */
    @Override
    public void setRoutes(List<BrasaRexObject> routesList) {
        // Routes and route counts go to the base class and then, if showing, to the client
        // fragment, which uses them for its route list and its paging.
        super.setRoutes(routesList);
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setRoutes(routesList);
        }
    }

    /**
     * GET ROUTES COUNT
     *
     * @param routesCount
     */
    @Override
    public void setRoutesCount(int routesCount) {
        super.setRoutesCount(routesCount);
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setRoutesCount(routesCount);
        }
    }

    @Override
    public void resultPayterms(List<Payterm> payterms) {
        super.resultPayterms(payterms);

        // For a client with payterms enabled, the send button is turned off and the terms are
        // attached to the order. Nothing in this method turns it on again; that takes a later
        // enableSendOrder(true).
        if (client != null && client.isEnablePayterms()) {
            enableSendOrder(false);
            order.setPayterms(payterms);
        }

    }

    @Override
    public void resultRouteChecker(boolean isValid) {
        super.resultRouteChecker(isValid);

        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).resultRouteChecker(isValid);
        }
    }

    @Override
    public void resultDepartments(List<BrasaRexObject> departments) {
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setDepartmentList(departments);
        }
    }

    @Override
    public void resultCountries(List<BrasaRexObject> countries) {
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).setCountryList(countries);
        }
    }

    /**
     * Called after a default contact or address has been set; only the client fragment is
     * refreshed.
     */
    public void updateSetDefault() {
        if (activeRightFragment instanceof OrderClientFragment) {
            ((OrderClientFragment) activeRightFragment).updateSetDefault();
        }
    }

    /**
     * SELECT A POINTS CAMPAIGN FOR THE CLIENT AND ORDER
     *
     * @param campaign
     */
    @Override
    public void selectCampaign(Campaign campaign) {
        // The campaign, client and order ids are inserted as bare numbers, and the reply is routed
        // to brasaRex.resultSelectCampaign.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClientPointsCampaign("
                + campaign.getCampaignId() + ", " + client.getId() + ", "
                + order.getOrderId()
                + ",'brasaRex.resultSelectCampaign');");
    }

    public void resultSelectCampaign(List<Campaign> campaigns, OrderTotals orderTotals) {

        LogCp.d(LOG_TAG, "Campaign selected");

        // The points, the client's campaigns and the fragment are updated only while the points
        // section is showing; a reply arriving on another section changes nothing.
        if (activeRightFragment instanceof OrderPointsFragment) {
            order.setSpentPoints(orderTotals.getSpentPoints());
            order.setAvailablePoints(orderTotals.getAvailablePoints());
            client.setCampaigns(campaigns);

            ((OrderPointsFragment) activeRightFragment).resultSelectCampaign();

            if (orderInfoFragment != null && orderInfoFragment.isVisible())
                orderInfoFragment.updateOrderPoints();

        }
    }

    @Override
    public void sendOrder(Order order) {
        LogCp.d(LOG_TAG, "Sending order...");
        // The outcome comes back through orderSubmitted, which branches on success.
        executeAsyncTask(null, "submitOrder", false);
    }

    @Override
    public void storeOrder(Order order) {
        LogCp.d(LOG_TAG, "Deactivating order and client...");
        unSelectClient();
    }

    @Override
    public void convertToOrder(Order order) {
        LogCp.d(LOG_TAG, "Converting to order...");

        executeAsyncTask(null, "convertToOrder", false);
    }


    @Override
    public void openParentOrder(Order order) {
        LogCp.d(LOG_TAG, "Refreshing with parent order...");
        // The active order becomes a new Order built from the parent id, and the reload then
        // fetches it; its client check uses that new object.
        setActiveOrder(new Order(order.getParentId()));
        onCreateActivity(null);
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Each save method sends only part of the order as JSON to OrderModule.ws.setOrder, and the
     * reply comes back through brasaRex.resultSetOrderItem. If the parser throws, jsonOrder
     * stays null and the JavaScript side receives the quoted text "null".
     */
    @Override
    public void saveComment() {

        // A null order sends nothing and does not call back.
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderCommentToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder("
                    + jsStringLiteral(jsonOrder) + ", 'brasaRex.resultSetOrderItem');");
        }

    }

    @Override
    public void saveInnerNote() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderInnerNoteToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void setNotifyToUser() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderNotifyToUserToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void setNotifyToCompany() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderNotifyToCompanyToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }

    }

    @Override
    public void saveAccount() {
        if (order != null) {
            // The Gson-based parsers throw no checked JSONException, so the account, billing type
            // and series saves need no try block.
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder("
                    + jsStringLiteral(OrdersGsonParser.orderAccountToJSON(order)) + ", 'brasaRex.resultSetOrderItem');");
        }

    }

    @Override
    public void saveBillingType() {
        if (order != null) {
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder("
                    + jsStringLiteral(OrdersGsonParser.orderBillingTypeToJSON(order)) + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void saveSeries() {
        if (order != null) {
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder("
                    + jsStringLiteral(OrdersGsonParser.orderSeriesToJSON(order)) + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void saveDate() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderDateToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void saveDeliveryDate() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderDeliveryDateToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same request as the other savers, but the reply goes to a separate delivery date
            // callback instead of resultSetOrderItem.
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderDeliveryDate');");
        }
    }

    @Override
    public void saveSignature() {
        if (order != null) {
            try {
                OrdersJSONParser.orderSignatureToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The signature travels as its own quoted string argument next to the bare order id,
            // through setSignatureOrder rather than setOrder.
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setSignatureOrder("
                    + order.getOrderId() + ", "
                    + jsStringLiteral(order.getSignature())
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void saveEmails() {
        if (order != null) {
            String jsonOrder = null;
            try {
                jsonOrder = OrdersJSONParser.orderEmailsToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    // Emails
    @Override
    public void initEmailsList() {
        // Opening the list again while it is showing does nothing. Otherwise it replaces the
        // section and is added to the back stack under its class name, so Back, emailSelected,
        // cancelEvent and changeFragment all return to the previous fragment by popping it.
        if (!(activeRightFragment instanceof EmailsListFr)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            activeRightFragment = EmailsListFr.Companion.newInstance(xmlSkin);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.orderDetailContainer, activeRightFragment, activeRightFragment.getClass().toString()).addToBackStack(EmailsListFr.class.getName());
            ft.commit();
        }
    }

    // Contacts
    @Override
    public void initDeviceContacts() {
        // When getPermission returns false, initDeviceContactList runs and checks the permission
        // again, then either opens the picker or shows the denial popup.
        if (!getPermission("android.permission.READ_CONTACTS", 6002))
            initDeviceContactList();
    }

    @Override
    public void setOrderStatusId(int statusId) {
        // The local status is set first, because the async task sends the order object as it
        // stands; resultSetOrderStatusId then fetches the order again.
        order.setStatusId(statusId);
        executeAsyncTask(null, "setOrderStatusId", false);
    }

    @Override
    public void updateOrder() {
        // Fetches the order again without retry; the result goes through the same path as the
        // first load.
        executeAsyncTask(null, "getOrder", false);
    }

    @Override
    public void applyPromotion() {
        // Unlike most order operations here, this runs with retry enabled; resultApplyPromotion
        // handles the outcome.
        executeAsyncTask(null, "applyPromotion", true);
    }

    @Override
    public void saveDeliveryDates(Delivery delivery, boolean applyMultiline) {
        if (order != null) {
            String jsonOrder = null;
            try {
                // applyMultiline is passed to the parser, which decides how the delivery dates in
                // the JSON apply to the order lines.
                jsonOrder = OrdersJSONParser.orderDeliveryDatesToJSON(order, delivery, applyMultiline);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder)
                    + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public void resetOrderLineDiscount(long productId) {
        // Delegates to the inherited reset. When the detail section is showing,
        // resultResetProductIdDiscount forwards the reply to it.
        resetProductIdDiscount(productId);
    }

    @Override
    public void updateOrderLineComment(OrderLine orderLine) {
        // A null line sends nothing. The reply goes to brasaRex.resultSetOrderLineComment, a
        // separate path from the order-level savers.
        if (orderLine != null) {
            String jsonOrderLine = null;
            try {
                jsonOrderLine = OrdersJSONParser.orderLineCommentToJSON(orderLine);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrderLine(" + jsStringLiteral(jsonOrderLine)
                    + ",'brasaRex.resultSetOrderLineComment');");
        }
    }

    @Override
    public void addListElements(List<BrasaRexObject> clients) {

        // Search results go to the first matching list fragment among client, conditions and
        // points; setTotalSearchResults has no conditions branch.
        if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).addListElements(clients);
        else if (activeRightFragment instanceof OrderConditionsFragment)
            ((OrderConditionsFragment) activeRightFragment).addListElements(clients);
        else if (activeRightFragment instanceof OrderPointsFragment)
            ((OrderPointsFragment) activeRightFragment).addListElements(clients);

    }

    @Override
    public void setTotalSearchResults(int totalSearchResults) {

        if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).setTotalSearchResults(totalSearchResults);
        else if (activeRightFragment instanceof OrderPointsFragment)
            ((OrderPointsFragment) activeRightFragment).setTotalSearchResults(totalSearchResults);

    }

    @Override
    public void setClient(ClientObject newClient) {

        // The client is copied into the order and made active, but the client field is not set
        // here; it is filled when the async getSelectOrderClient result comes back, and that task
        // only runs if the order now has a client.
        order.assignClientValues(newClient);
        setActiveClient(newClient);
        if (order.isAssignedToClient()) {
            LogCp.d(LOG_TAG, "Selected order has client assigned: " + order.getClientId());
            executeAsyncTask(null, "getSelectOrderClient", false);
        }
    }

    /**
     * 1. WS SAVE CLIENT;
     * FRAGMENT/ACTIVITY TO ACTIVITY
     *
     * @param client
     */
    @Override
    public void saveClient(ClientObject client) {

        LogCp.d(LOG_TAG, "Saving Client with name: " + client.getName());
        // Client, address and contact saves embed their JSON as quoted strings; the replies arrive
        // at clientSaved, addressSaved and contactSaved respectively.
        String clientData = ClientsJSONParser.clientToJSON(client, this);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient(" + jsStringLiteral(clientData) +
                ",'brasaRex.resultSaveClient');");
    }

    @Override
    public void setSendAddress(Address address) {

        // The current client is passed along with the address, so the order's send address is
        // updated against it before the order is saved.
        order.updateSendAddress(address, client);
        saveOrder();
    }

    /**
     * 2. WS SAVE ADDRESS;
     * FRAGMENT/ACTIVITY TO ACTIVITY
     *
     * @param address
     * @param clientId realized form with a clietntObject Saved and we have to set the address for the new client
     */
    @Override
    public void saveAddress(Address address, long clientId) {

        LogCp.d(LOG_TAG, "Saving Address from form with name: " + address.getName());
        // The clientId lets an address be saved for a client just created by the form, before
        // client holds that client.
        String addressData = ClientsGsonParser.addressToJSON(address, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setAddress(" + jsStringLiteral(addressData) +
                ",'brasaRex.resultSaveAddress');");
    }

    /**
     * 5. WS SAVE CONTACT
     * FRAGMENT/ACTIVITY TO ACTIVITY
     *
     * @param contact
     * @param clientId realized form with a clietntObject Saved and we have to set the contact for the new client
     */
    @Override
    public void saveContactForm(Contact contact, long clientId) {

        LogCp.d(LOG_TAG, "Saving Contact from form with name: " + contact.getName());
        String contactData = ClientsGsonParser.contactToJSON(contact, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setContact(" + jsStringLiteral(contactData) +
                ",'brasaRex.resultSaveContact');");

    }

    @Override
    public void routeChecker(Address address) {

        // The reply is forwarded by resultRouteChecker to the client fragment, if it is showing.
        String addressData = ClientsJSONParser.addressDeliveryRouteInfoToJSON(address);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.routeChecker(" + jsStringLiteral(addressData) +
                ",'brasaRex.resultRouteChecker');");
    }

    @Override
    public void getLanguageList() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')");
    }

    @Override
    public void emailSelected(Contact contact) {
        // Back is used after updating the receiver to pop the emails list off the activity back
        // stack and restore the previous section.
        orderInfoFragment.updateReceiver(contact);
        onBackPressed();
    }

    @Override
    public void cancelEvent() {
        onBackPressed();
    }

    @Override
    public void getAddressZones() {
        // These lookups take no data; each names the callback that returns the list, and the
        // matching result methods above forward it to the client fragment.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getZones('brasaRex.resultGetZones');");
    }

    @Override
    public void getContactTitle() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')");
    }

    @Override
    public void getContactRoles() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')");
    }

    @Override
    public void getDepartments() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')");
    }

    @Override
    public void getCountries() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getCountries('brasaRex.resultCountryList')");
    }

    @Override
    public void getClientUserGroups() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')");
    }

    @Override
    public void getPaymentMethods() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')");
    }

    /**
     * GO TO WEB FOR UPDATE THE CONTACT FOR DEFAULT
     *
     * @param contact
     */
    @Override
    public void updateMainContact(Contact contact) {
        LogCp.d(LOG_TAG, "Setting main Contact: " + contact.getName());
        // The contact and client ids are inserted as bare numbers. The reply uses the same
        // resultSetDefault callback as updateMainAddress.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setDefaultContact("
                + contact.getContactId() + "," + client.getId() + ",'brasaRex.resultSetDefault');");
    }


    /**
     * GO TO WEB FOR UPDATE THE ADDRESS FOR DEFAULT
     *
     * @param address
     */
    @Override
    public void updateMainAddress(Address address) {
        LogCp.d(LOG_TAG, "Setting main Address: " + address.getName());
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setDefaultAddr("
                + address.getAddressId() + "," + client.getId() + ",'brasaRex.resultSetDefault');");
    }

    @Override
    public boolean isComingFromApplyPromotion() {
        // Read by fragments after promotionApplied reopens the detail section; they can clear it
        // through setComingFromApplyPromotion.
        return comingFromApplyPromotion;
    }

    @Override
    public void setComingFromApplyPromotion(boolean value) {
        comingFromApplyPromotion = value;
    }

    @Override
    public void setRefreshOrderLines(boolean value) {
        refreshOrderLines = value;
    }

    @Override
    public void goToBundleAssistant(Order order, OrderLine orderLine) {
        LogCp.d(LOG_TAG, "Opening bundle assistant...");

        // The order and line travel as serializable extras. REORDER_TO_FRONT brings an existing
        // BundleAssistant forward instead of starting a second one, and request code 1020 leads
        // back to the reload in onActivityResult.
        Intent bundleIntent = new Intent(this, BundleAssistant.class);
        bundleIntent.putExtra("intentExtraOrder", order);
        bundleIntent.putExtra("intentExtraOrderLine", orderLine);

        bundleIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivityForResult(bundleIntent, 1020);
    }

    @Override
    public void getContentTypeNotes() {
        getGlobalFunctions().callJSFunctionNew("NoteModule.ws.getContentTypeNotes('brasaRex.resultContentTypeNotes')");
    }

    @Override
    public void getClientPriceLists() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')");
    }

    @Override
    public void saveNote(Note note, long clientId, String contentId) {
        // The note is sent as a client note with the given client and content ids; the reply goes
        // to resultNewClientNote.
        String result = NotesGsonParser.noteToJson("client", note, clientId, contentId);
        getGlobalFunctions().callJSFunctionNew("NoteModule.ws.setNoteClient(" + jsStringLiteral(result) + ",'brasaRex.resultNewClientNote');");
    }

    @Override
    public void addContentTypeNotes(List<NoteContentType> contentTypeNotesList) {
        super.addContentTypeNotes(contentTypeNotesList);
        // The base class always receives the note types; the client fragment gets them only while
        // showing.
        if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).addContentTypeNotes(contentTypeNotesList);
    }

    @Override
    public void getClientSegmentation() {
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");
    }

    @Override
    public void resultGetClientSegmentation(List<ClientType> types) {
        // Client types reach the client fragment only while it is showing.
        super.resultGetClientSegmentation(types);
        if (activeRightFragment != null && activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).setClientTypes(types);
    }

    @Override
    public boolean isRefreshOrderLines() {
        return refreshOrderLines;
    }

    @Override
    public void setCreationType(int creationTypeId) {
        if (order != null) {
            String jsonOrder = null;
            try {
                // The creation type is read from the order by the parser, so the order must
                // already carry the new value.
                jsonOrder = OrdersJSONParser.orderCreationTypeToJSON(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getGlobalFunctions()
                    .callJSFunctionNew("OrderModule.ws.setOrder(" + jsStringLiteral(jsonOrder) + ", 'brasaRex.resultSetOrderItem');");
        }
    }

    @Override
    public boolean isEnabledSendButton() {
        return enableSendButton;
    }

    @Override
    public void createPaymentDue(Payterm payterm, int amount, int day, int daysToBill) {
        // Nothing is sent unless order, client and payterm are all present. The amount, day and
        // billing days are inserted as bare integers.
        if (order != null && client != null && payterm != null) {
            getGlobalFunctions().callJSFunctionNew("OrderModule.ws.createPaymentdue("
                    + order.getOrderId() + ","
                    + payterm.getId() + ","
                    + client.getId() + ","
                    + amount + "," + day + ","
                    + daysToBill
                    + ", 'brasaRex.resultCreatePaymentDue');");
        }
    }

    @Override
    public void enableSendOrder(boolean enable) {
        // The stored flag is always updated, but the info panel is refreshed only while it is
        // visible.
        enableSendButton = enable;
        if (orderInfoFragment != null && orderInfoFragment.isVisible())
            orderInfoFragment.enableSendOrder();
    }

    @Override
    public void enableSendOrderFromPoints(boolean enable) {
        // The result is enabled for non-joint orders and for joint orders without the coordinator
        // check. For a coordinated joint order it is enabled only at status 8, because the disable
        // call runs between the two enables. Passing false always disables. The enableSendButton
        // field is not changed here.
        if (orderInfoFragment != null && orderInfoFragment.isVisible()) {
            if (enable) {
                if (order.getTypeId() == Order.TYPE_JOINT) {
                    orderInfoFragment.enableSendOrder();
                    if (checkCoordinatorUserId()) {
                        orderInfoFragment.disableSendOrder();

                        if (order.getStatusId() == 8) {
                            orderInfoFragment.enableSendOrder();
                        }
                    }
                } else {
                    orderInfoFragment.enableSendOrder();
                }

            } else {
                orderInfoFragment.disableSendOrder();
            }
        }
    }

    public void resultSetOrderStatusId() {
        // The joint order buttons are hidden at once; the order is fetched again after 700 ms, and
        // that result rebuilds the panels.
        if (orderInfoFragment != null && orderInfoFragment.isVisible())
            orderInfoFragment.hideJointOrderButtons();

        new Handler().postDelayed(() -> {
            LogCp.d(LOG_TAG, "Getting order detail info...");
            executeAsyncTask(null, "getOrder", false);
        }, 700);
    }

    @Override
    public void convertToJoint(Order order) {
        LogCp.d(LOG_TAG, "Converting to joint...");

        // The result arrives in resultConvertToJoint, which marks the orders list for refresh and
        // reloads this screen.
        executeAsyncTask(null, "convertToJoint", false);
    }

    public void resultCancelReserve(OrderLine orderLine) {
        // Only the client fragment is told about a cancelled reserve.
        if (activeRightFragment instanceof OrderClientFragment)
            ((OrderClientFragment) activeRightFragment).resultCancelReserve(orderLine);
    }

    @Override
    public void commentsMaxLengthEditText(EditText editText) {
        // Caps the field at the comment length the Order configuration returns for this context.
        Configurations.setMaxSizeField(editText, Order.commentsMaxLength(this));
    }

    @Override
    public boolean promotionsEnabled() {
        // Checks only the configuration, unlike onCreate, which also requires
        // Promotion.canApplyPromotion before showing the promotions menu.
        return !orderConfigurations.isSectionHidden(ModuleConfigurations.PROMOTIONS.first, ModuleConfigurations.PROMOTIONS.second);
    }

    @Override
    public ModuleConfigurations getOrderConfigurations() {
        return orderConfigurations;
    }

    @Override
    public ClientObject getClient() {
        return client;
    }

    @Override
    public boolean isFieldHidden(String fieldSection, String fieldName, boolean defaultValue) {
        // These field and section queries pass straight through to orderConfigurations so that
        // fragments can read the module layout without holding it.
        return orderConfigurations.isFieldHidden(fieldSection, fieldName, defaultValue);
    }

    @Override
    public String getFieldFormat(String fieldSection, String fieldName) {
        return orderConfigurations.getFieldFormat(fieldSection, fieldName);
    }

    @Override
    public boolean isSectionHidden(String sectionName, boolean defaultValue) {
        return orderConfigurations.isSectionHidden(sectionName, defaultValue);
    }

    @Override
    public String getSectionLabel(String fieldSection, String defaultTranslation) {
        return orderConfigurations.getSectionLabel(fieldSection, defaultTranslation);
    }

    /**
     * create and edit views with same style of the app
     */

    private void setXmlSkinStyles() {
        setMenuStyleFromXmlSkin();
    }

    private void setMenuStyleFromXmlSkin() {

        // Normal text is white. The selected colour is the skin's profile colour when one is set,
        // and client_main_color otherwise.
        int colorNormalState = getResources().getColor(R.color.white);
        int colorSelectState = getResources().getColor(R.color.client_main_color);

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorSelectState = rgbaToColor(xmlSkin.getModuleProfileColor());
        }


        // The styling is skipped only when both colours resolve to 0; with white as the normal
        // colour it normally runs.
        if (colorSelectState != 0 || colorNormalState != 0) {
            paintStateListTextView(orderInfoMenu, colorSelectState, colorSelectState, colorNormalState);
            // Every button gets the same text colour states and tinted top icons. The info button
            // passes its normal icon in the disabled slot, while the others have dedicated
            // disabled icons.
            paintStateListDrawableTop(orderInfoMenu, getResources().getDrawable(R.drawable.ic_task_info_active),
                    getResources().getDrawable(R.drawable.ic_task_info_active),
                    getResources().getDrawable(R.drawable.ic_task_info_normal),
                    getResources().getDrawable(R.drawable.ic_task_info_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderDetailMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderDetailMenu, getResources().getDrawable(R.drawable.ic_order_detail_active),
                    getResources().getDrawable(R.drawable.ic_order_detail_active),
                    getResources().getDrawable(R.drawable.ic_order_detail_disabled),
                    getResources().getDrawable(R.drawable.ic_order_detail_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderClientMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderClientMenu, getResources().getDrawable(R.drawable.ic_order_client_active),
                    getResources().getDrawable(R.drawable.ic_order_client_active),
                    getResources().getDrawable(R.drawable.ic_order_client_disabled),
                    getResources().getDrawable(R.drawable.ic_order_client_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderBillingMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderBillingMenu, getResources().getDrawable(R.drawable.ic_order_billing_active),
                    getResources().getDrawable(R.drawable.ic_order_billing_active),
                    getResources().getDrawable(R.drawable.ic_order_billing_disabled),
                    getResources().getDrawable(R.drawable.ic_order_billing_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderSendMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderSendMenu, getResources().getDrawable(R.drawable.ic_order_send_active),
                    getResources().getDrawable(R.drawable.ic_order_send_active),
                    getResources().getDrawable(R.drawable.ic_order_send_disabled),
                    getResources().getDrawable(R.drawable.ic_order_send_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderConditionsMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderConditionsMenu, getResources().getDrawable(R.drawable.ic_order_conditions_active),
                    getResources().getDrawable(R.drawable.ic_order_conditions_active),
                    getResources().getDrawable(R.drawable.ic_order_conditions_disabled),
                    getResources().getDrawable(R.drawable.ic_order_conditions_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderPromotionsMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderPromotionsMenu, getResources().getDrawable(R.drawable.ic_order_promotions_active),
                    getResources().getDrawable(R.drawable.ic_order_promotions_active),
                    getResources().getDrawable(R.drawable.ic_order_promotions_disabled),
                    getResources().getDrawable(R.drawable.ic_order_promotions_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            paintStateListTextView(orderPointsMenu, colorSelectState, colorSelectState, colorNormalState);
            paintStateListDrawableTop(orderPointsMenu, getResources().getDrawable(R.drawable.ic_order_points_active),
                    getResources().getDrawable(R.drawable.ic_order_points_active),
                    getResources().getDrawable(R.drawable.ic_order_points_disabled),
                    getResources().getDrawable(R.drawable.ic_order_points_normal),
                    colorSelectState, colorSelectState, 0, colorNormalState);

            menuFonts();

            ViewGroup menu = (ViewGroup) findViewById(R.id.menuLayout);
            // The menu strip's background takes the selected colour, so the selected state has to
            // show through the button's own state drawables.
            menu.setBackgroundColor(colorSelectState);
        }
    }
}
