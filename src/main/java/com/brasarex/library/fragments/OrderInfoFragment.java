/*
 * Shows and edits the header data of one order: client and address, dates, delivery slot,
 * signature, creation type, notification receivers, comment and internal note, billing company,
 * account and series. It then stores or sends the order through a host listener. newInstance packs
 * the skin, order and client into arguments. onAttach resolves the listener and reads the field
 * configurations, and onCreateView binds every view from the shared Order object. Each edit
 * handler changes that Order in place and then calls the matching listener save callback. Sending
 * runs a fixed chain of checks that stops at the first failure, followed by one or more
 * confirmation popups.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Account;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BillingType;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Delivery;
import com.brasarex.library.model.DeliveryHour;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.Serie;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.Animations;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GenericArrayAdapter;
import com.brasarex.library.view.adapters.SpinnerDeliveryHourAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the three child-dialog listener interfaces because the signature, date-picker and
 * selection-list dialogs are shown through getChildFragmentManager. Their results come back
 * through signatureDone, updateDate, selectObject and getListElements, and those methods write
 * into the same Order instance that the views show.
 */
public class OrderInfoFragment extends Fragment implements
        SignatureFragment.SignatureFragmentListener,
        DatePickerFragment.DatePickerFragmentListener,
        SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "OrderInfoFragment";

    private static final int DATE_PICKER_FRAGMENT = 1;

    /**
     * Passed as fieldId to openDatePicker, stored in the picker's arguments, and compared again in
     * updateDate to decide whether the picked day becomes the order date or the delivery date.
     */
    private static final long DATE_FIELD_ID = 1;
    private static final long DELIVERY_DATE_FIELD_ID = 2;

    private static final int SIGNATURE_FRAGMENT = 0;

    /**
     * Set in onAttach from the listener, so it is ready before onCreateView reaches
     * setConfigurations. That method walks the view tree with it and also uses it to decide
     * whether the billing company row is read-only.
     */
    private ModuleConfigurations orderConfigurations;
    /**
     * Holds either "hiddenEdit" or "hiddenView" depending on order.isOpen.
     * FieldConfiguration.setFieldConfiguration receives it for every tagged view it matches.
     */
    private String orderConfigurationType;
    private ViewGroup orderParentLayout;
    private ViewGroup accountLayout;
    /**
     * The watcher on the shared comment/internal-note EditText. Its target field depends on which
     * tab is selected when a change arrives, not on which tab was selected when it was attached.
     */
    private TextWatcher textWatcher;

    /**
     * The Order shown by this fragment. Handlers read this field when they run rather than
     * capturing it, so after updateOrderInfo replaces it, later clicks and text changes act on the
     * new instance.
     */
    private Order order;
    /**
     * Can be null when the arguments carry no client. setClientInfo only runs with a non-null
     * client, updateOrderPoints shows "-" without one, and the receiver contact buttons fall back
     * to device contacts.
     */
    private ClientObject client;
    /**
     * Comes from the parent fragment when there is one, otherwise from the hosting activity (see
     * onAttach). Every save, send and selection request goes out through this reference.
     */
    private OrderInfoFragmentListener listener;

    private TextView orderInfoClientPoints;
    private RelativeLayout deliveryLayout;
    private RelativeLayout deliveryLayoutExtra;
    private LinearLayout deliveryLayoutExpand;
    private LinearLayout deliveryLayoutExpandExtra;

    private LinearLayout jointOrderLayout;
    private Button updateJointOrderButton;
    private Button convertToOrderButton;
    private Button convertToJointButton;
    private Button closeOrderButton;

    private TextView deliveryInfo;
    private Button deliverySaveButton;
    private Button deliveryCancelButton;

    private Button deliverySaveButtonExtra;
    private Button deliveryCancelButtonExtra;

    private TextView deliveryInfoExtra;
    private TextView orderInfoName;
    private FrameLayout addReceiverButton;
    private LinearLayout deliveryErrorLayout;
    private LinearLayout deliveryErrorLayoutExtra;
    private LinearLayout emailContainerLayout;
    private LinearLayout receiversContainer;

    /**
     * The spinner TextViews keep their selection in view tags. The day spinner's tag is an Integer
     * index into order.getDateDeliveryList. The "from" spinner's tag is a Long key equal to
     * delivery id plus the slot's from hour, or null when nothing is chosen. The "to" spinner's
     * tag is an Integer list position.
     */
    private TextView dateDeliverySpinner;
    private TextView dateDeliverySpinnerExtra;
    private TextView dateDeliveryFromSpinner;
    private TextView dateDeliveryFromSpinnerExtra;
    private TextView dateDeliveryToSpinner;
    private TextView dateDeliveryToSpinnerExtra;
    private ImageView signatureImageView;
    private ImageView orderDeliveryDateInfo;

    private TextView orderSeriesText;
    private ViewGroup orderSeriesLayout;

    /**
     * Kept so the callbacks can dismiss the open signature or selection dialog once it reports a
     * result.
     */
    private SignatureFragment signatureFragment;
    private SelectionListFragment selectionListFragment;

    //To avoid double clicks on receivers buttons
    private long lastClickTime = 0;

    //To save position of receiver and use it if we modify an existing contact
    private int receiverPosition;

    private boolean toSaveDeliveryDate;

    private XMLSkin xmlSkin;
    private MyActivity myActivity;

    /**
     * Filled by setColors from the skin's module profile colour or from resource colours.
     * setColors runs early in onCreateView because all the style helpers called later read these
     * three values.
     */
    private int profileColor;
    private int disabledColor;
    private int pressedColor;

    /**
     * Read from the "orders_settings" preferences as strings. Only the exact text "true" disables
     * a section, and a missing key falls back to "false", so the section stays visible.
     */
    private boolean isDisabledComments;
    private boolean isDisabledSignature;
    private boolean isDisabledInternalNotes;

    /**
     * Shared by the popups that must not stack. closeOrderEvent and continueSendOrder dismiss any
     * dialog still showing before they build a new one. The line-delivery-dates question in
     * sendOrderEvent is stored here too, so continueSendOrder can replace it.
     */
    private Dialog dialog;

    /**
     * True while the apply-promotion button is offered and the order should not be sent yet.
     * enableSendOrder and the joint-order branch of onCreateView read it to keep the send button
     * disabled.
     */
    private boolean showApplyPromotion;

    /**
     * Contract the host must implement. The fragment calls one save method after each field it
     * changes in the Order, asks the host whether sending is allowed, and delegates store, send,
     * conversions, promotion and contact picking. Nothing is persisted here directly.
     */
    public interface OrderInfoFragmentListener {
        ModuleConfigurations getOrderConfigurations();
        void saveDate();
        void saveDeliveryDate();
        boolean isEnabledSendButton();
        void saveSignature();
        void saveAccount();
        void saveComment();
        void saveInnerNote();
        void saveEmails();
        void setCreationType(int creationType);
        void setNotifyToCompany();
        void setNotifyToUser();
        void setOrderStatusId(int statusId);
        void initEmailsList();
        void initDeviceContacts();
        void sendOrder(Order order);
        void storeOrder(Order order);
        void commentsMaxLengthEditText(EditText editText);
        void saveSeries();
        Order getOrder();
        void saveDeliveryDates(Delivery delivery, boolean isCoordinator);
        void convertToOrder(Order order);
        void convertToJoint(Order order);
        void openParentOrder(Order order);
        void updateOrder();

        void applyPromotion();
        boolean isComingFromApplyPromotion();
        void setComingFromApplyPromotion(boolean comingFromApplyPromotion);

        void saveBillingType();
    }

    /**
     * All three values go into the arguments Bundle as Serializable objects, so a recreated
     * fragment gets them back in onCreateView. A missing order or client key is only logged there.
     */
    public static OrderInfoFragment newInstance(XMLSkin xmlSkin, Order order, ClientObject client) {
        OrderInfoFragment fragment = new OrderInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putSerializable("order", order);
        arguments.putSerializable("client", client);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The cast to MyActivity throws ClassCastException if the host activity is not one. The
     * listener is looked up in the parent fragment first, if there is one, and in the context
     * otherwise. Whichever source is used must implement OrderInfoFragmentListener, or a
     * ClassCastException naming the offending class is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof OrderInfoFragment.OrderInfoFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + OrderInfoFragmentListener.class.toString());
            }
            listener = (OrderInfoFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof OrderInfoFragment.OrderInfoFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + OrderInfoFragmentListener.class.toString());
            }
            listener = (OrderInfoFragment.OrderInfoFragmentListener) context;
        }
        // Asked right at attach time, so the listener must already be able to supply
        // configurations before the fragment's view exists.
        orderConfigurations = listener.getOrderConfigurations();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, which leaves it to the fragment manager to add the
        // returned view to the container.
        View view = inflater.inflate(R.layout.order_info_fragment, container, false);
        final Bundle arguments = getArguments();

        // check if in arguments it has xml skin
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            if (arguments.containsKey("order")) {
                order = (Order) arguments.getSerializable("order");
            } else {
                LogCp.w(LOG_TAG, "No order selected");
            }
            if (arguments.containsKey("client")) {
                client = (ClientObject) arguments.getSerializable("client");
            } else {
                LogCp.w(LOG_TAG, "No client selected");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Order Info Fragment without arguments!");
        }

        // Open orders get the editable mode string and closed ones the view-only one.
        // setViewsVisibilityOrder passes the chosen string to each matching field configuration.
        orderConfigurationType = order.isOpen(myActivity)
                ? "hiddenEdit"
                : "hiddenView";

        // Must run before setXmlSkinStyles and before any receiver row is styled, because those
        // read profileColor, disabledColor and pressedColor.
        setColors();

        deliveryLayout = (RelativeLayout) view.findViewById(R.id.deliveryLayout);
        deliveryLayoutExpand = (LinearLayout) view.findViewById(R.id.deliveryLayoutExpand);

        orderDeliveryDateInfo = (ImageView) view.findViewById(R.id.orderDeliveryDateInfo);

        dateDeliverySpinner = (TextView) view.findViewById(R.id.dateDeliverySpinner);
        dateDeliveryFromSpinner = (TextView) view.findViewById(R.id.dateDeliveryFromSpinner);
        dateDeliveryToSpinner = (TextView) view.findViewById(R.id.dateDeliveryToSpinner);

        deliverySaveButton = (Button) view.findViewById(R.id.deliverySaveButton);
        deliveryCancelButton = (Button) view.findViewById(R.id.deliveryCancelButton);
        deliveryErrorLayout = (LinearLayout) view.findViewById(R.id.deliveryErrorLayout);

        jointOrderLayout = (LinearLayout) view.findViewById(R.id.jointOrderLayout);
        updateJointOrderButton = (Button) view.findViewById(R.id.updateJointOrderButton);
        convertToJointButton = (Button) view.findViewById(R.id.convertToJointButton);
        closeOrderButton = (Button) view.findViewById(R.id.closeOrderButton);

        orderInfoClientPoints = (TextView) view.findViewById(R.id.orderInfoClientPoints);

        // The joint-order block with its update and close buttons is only laid out for TYPE_JOINT
        // orders. Whether those buttons show is decided further down by coordinator and status
        // checks.
        jointOrderLayout.setVisibility(order.getTypeId() == Order.TYPE_JOINT
                ? View.VISIBLE
                : View.GONE);

        orderSeriesLayout = (ViewGroup) view.findViewById(R.id.orderSeriesLayout);
        orderSeriesText = (TextView) view.findViewById(R.id.orderSeriesText);
        // Series and account rows read the order, so they are initialised only after the arguments
        // have been unpacked.
        initSeriesLayout();

        accountLayout = (ViewGroup) view.findViewById(R.id.accountLayout);
        initAccountLayout();

        // Three switches in the private "orders_settings" preferences can hide the comments tab,
        // the signature and the internal-notes tab. They are stored as strings and compared with
        // "true" below.
        SharedPreferences ordersPreferences =  myActivity.getSharedPreferences(
                "orders_settings", Context.MODE_PRIVATE);
        String disabledComments = ordersPreferences.getString("orders_disabled_comments",
                "false");
        String disabledSignature = ordersPreferences.getString("orders_disabled_signature",
                "false");

        String disabledInternalNotes = ordersPreferences.getString(
                "orders_disabled_internal_notes", "false");

        isDisabledComments = disabledComments.equals("true");
        isDisabledSignature = disabledSignature.equals("true");
        isDisabledInternalNotes = disabledInternalNotes.equals("true");

        view.findViewById(R.id.orderInfoTabLayout).setVisibility(
                isDisabledComments ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.signatureLayout).setVisibility(
                isDisabledSignature ? View.GONE : View.VISIBLE);

        // A disabled internal note hides the right tab as INVISIBLE, so the left tab keeps its
        // position, while the separator is removed with GONE.
        view.findViewById(R.id.orderInfoTabRight).setVisibility(
                isDisabledInternalNotes ? View.INVISIBLE : View.VISIBLE);

        view.findViewById(R.id.tabSeparator).setVisibility(
                isDisabledInternalNotes ? View.GONE : View.VISIBLE);

        // With the CAMPAIGN_POINTS module only the label text changes. Whether the points row is
        // shown depends on the POINTS module and the resource flag on the next statement.
        if (myActivity.hasModule("CAMPAIGN_POINTS")) {
            ((TextView) view.findViewById(R.id.orderInfoClientPointsTag)).setText(
                    myActivity.getResources().getString(R.string.points_campaign) + ":" );
        }
        view.findViewById(R.id.orderInfoClientPointsLayout).setVisibility(
                myActivity.hasModule("POINTS") && myActivity.getResources().getBoolean(R.bool.show_client_points_view)
                        ? View.VISIBLE
                        : View.GONE);

        //Field Configurations order Delivery Date
        if (myActivity.hasModule("DELIVERY_SCHEDULE") || order.isTypeReserve()) {
            // The simple delivery-date row and the delivery-schedule panel never show together.
            // The row is hidden when the DELIVERY_SCHEDULE module is active or the order is a
            // reserve. Otherwise OrdersActivity.showOrderDeliveryDate decides.
            view.findViewById(R.id.orderDeliveryDateLayout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.orderDeliveryDateLayout).setVisibility(
                    OrdersActivity.showOrderDeliveryDate(myActivity)
                            ? View.VISIBLE
                            : View.GONE);
        }

        //Delivery Layout
        if (!myActivity.hasModule("DELIVERY_SCHEDULE") || order.getDateDeliveryList().isEmpty() ||
                order.isTypeReserve()) {
            // The slot picker panel only expands with the DELIVERY_SCHEDULE module, a non-empty
            // delivery day list and a non-reserve order. Its arrow icon is set to match.
            deliveryLayoutExpand.setVisibility(View.GONE);
        } else {
            deliveryLayoutExpand.setVisibility(View.VISIBLE);
            ((ImageView) deliveryLayout.findViewById(R.id.deliveryArrow)).setImageDrawable
                    (myActivity.getResources().getDrawable(R.drawable.ic_client_info_arrow));

            // Collapse when a delivery date is already set
            if (order.getDateDeliveryFrom() > 0 && order.getDateDeliveryTo() > 0) {
                ((ImageView) deliveryLayout.findViewById(R.id.deliveryArrow)).setImageDrawable
                        (myActivity.getResources().getDrawable(R.drawable.ic_arrow_expand));
                deliveryLayoutExpand.setVisibility(View.GONE);
            }
        }

        // Bound here, after the delivery panel, because the order != null block below wires these
        // views.
        convertToOrderButton = (Button) view.findViewById(R.id.convertToOrderButton);
        orderInfoName = (TextView) view.findViewById(R.id.orderInfoName);
        orderParentLayout = (ViewGroup) view.findViewById(R.id.orderParentLayout);


        if (order != null) {
            // A closed order, or a joint order seen by a user other than its coordinator, is
            // read-only. Every view is disabled, then the note tabs, the store button and the
            // delivery-date info icon are re-enabled so they can still be used. The send button is
            // hidden and the delivery panel is collapsed.
            if (!order.isOpen(myActivity) ||
                    (order.getTypeId() == Order.TYPE_JOINT
                            && !myActivity.checkCoordinatorUserId())) {
                LogCp.d(LOG_TAG, "Order non editable");
                myActivity.disableAllViews((ViewGroup) view);
                view.findViewById(R.id.orderInfoTabRight).setEnabled(true);
                view.findViewById(R.id.orderInfoTabLeft).setEnabled(true);
                view.findViewById(R.id.orderInfoStore).setEnabled(true);
                orderDeliveryDateInfo.setEnabled(true);
                view.findViewById(R.id.orderInfoSend).setVisibility(View.GONE);
                deliveryLayoutExpand.setVisibility(View.GONE);
                ((ImageView) deliveryLayout.findViewById(R.id.deliveryArrow)).setImageDrawable
                        (myActivity.getResources().getDrawable(R.drawable.ic_client_info_arrow));
                // A non-coordinator on an open joint order gets the send and promotion buttons
                // back after the blanket disable, so they can still send their part while every
                // other field stays locked.
                if (order.getTypeId() == Order.TYPE_JOINT &&
                        !myActivity.checkCoordinatorUserId() && order.isOpen(myActivity)) {
                    view.findViewById(R.id.orderInfoSend).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.orderInfoSend).setEnabled(true);
                    view.findViewById(R.id.promoButton).setEnabled(true);
                }
            }

            //Convert to Order Button
            if (order.canBeConvertedToOrder()) {
                // Shown only when order.canBeConvertedToOrder allows it. It is re-enabled
                // explicitly because the read-only branch above may have disabled it.
                convertToOrderButton.setVisibility(View.VISIBLE);
                convertToOrderButton.setEnabled(true);
                convertToOrderButton.setOnClickListener(v -> listener.convertToOrder(order));
            } else {
                convertToOrderButton.setVisibility(View.GONE);
            }

            // set order name
            if (order.isTypeOffer()) {
                orderInfoName.setText(getString(R.string.orders_type_offer));
            } else {
                orderInfoName.setText(getString(R.string.orders_type_order));
            }

            // Reserve
            if (order.isTypeReserve()) {
                // The reserve name is written after the offer/order name, so it replaces either of
                // them.
                orderInfoName.setText(getString(R.string.orders_type_reserve));
            }

            // A parent id of 0 means the order has no parent. Otherwise the id is shown and
            // tapping the row asks the host to open the parent order.
            if (order.getParentId() != 0) {
                orderParentLayout.setVisibility(View.VISIBLE);
                ((TextView) orderParentLayout.findViewById(R.id.orderParentTextView)).
                        setText(String.valueOf(order.getParentId()));
                orderParentLayout.setOnClickListener(v -> listener.openParentOrder(order));
            } else {
                orderParentLayout.setVisibility(View.GONE);
            }

            signatureImageView = (ImageView) view.findViewById(R.id.orderInfoSignature);
            emailContainerLayout = (LinearLayout) view.findViewById(R.id.emailContainerLayout);
            receiversContainer = (LinearLayout) view.findViewById(R.id.receiversContainer);
            addReceiverButton = (FrameLayout) view.findViewById(R.id.addReceiverButton);

            // The add-receiver button allows at most four rows. Each click adds one blank row
            // while there are fewer than four, and the button disables itself at four. Example:
            // with one row (its delete hidden by addReceivers), a click makes two rows and reveals
            // the first row's delete icon.
            addReceiverButton.setOnClickListener((v) -> {
                if (receiversContainer.getChildCount() < 4) {
                    addReceiver(null);
                }

                v.setEnabled(receiversContainer.getChildCount() != 4);

                if (receiversContainer.getChildCount() > 1 && !receiversContainer.getChildAt(0)
                        .findViewById(R.id.deleteContact).isShown()) {
                    receiversContainer.getChildAt(0).findViewById(R.id.deleteContact)
                            .setVisibility(View.VISIBLE);
                }

            });

            // setOrder writes order.getClientName into the client name field. setClientInfo runs
            // afterwards and overwrites it with client.getName whenever a client is present.
            setOrder(view);

            if (client != null) {
                setClientInfo(view);
            }

            view.findViewById(R.id.orderInfoStore).setOnClickListener(v ->
                    listener.storeOrder(order));

            view.findViewById(R.id.orderInfoSend).setOnClickListener(v ->
                    sendOrderEvent());

            //Delivery
            if (myActivity.hasModule("DELIVERY_SCHEDULE") && !order.getDateDeliveryList().isEmpty()) {
                // Slot spinners are only built when there are delivery days to choose from. Their
                // tags would otherwise index an empty list.
                initDeliveryLayout(view);
            }
            // The panel header follows the same rule as the expand area above: module on, days
            // available and not a reserve.
            deliveryLayout.setVisibility(myActivity.hasModule("DELIVERY_SCHEDULE") &&
                    !order.getDateDeliveryList().isEmpty() && !order.isTypeReserve()
                    ? View.VISIBLE
                    : View.GONE);
            // Bound before setDeliveryInfo, which formats the saved from/to slot into it or clears
            // it when either end is 0.
            deliveryInfo = (TextView) view.findViewById(R.id.deliveryInfo);
            setDeliveryInfo();

            // This is the last of three writes to this visibility (setOrder and setClientInfo also
            // set it), so this one decides. The button needs canBeConvertedToJoint, a client, and
            // a client that does not have client type 2.
            convertToJointButton.setVisibility(
                    order.canBeConvertedToJoint(myActivity) && client != null && !client.hasClientType(2)
                            ? View.VISIBLE
                            : View.GONE);
            // Builds its own local confirmation dialog instead of using the shared dialog field.
            // Only the yes button asks the host to convert the order.
            convertToJointButton.setOnClickListener(v -> {

                Dialog dialog = AppUtils.buildPopupDialog(getContext(), "",
                        getString(R.string.convert_to_joint_message), getString(R.string.yes),
                        getString(R.string.no), R.drawable.ic_popup_question, false, true,
                        false, false);
                ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v1 -> {

                    LogCp.d(LOG_TAG, "Yes, convert to joint");
                    dialog.dismiss();
                    listener.convertToJoint(order);
                });
                ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v1 -> {
                    LogCp.d(LOG_TAG, "No, do not delete");
                    dialog.dismiss();
                });
                dialog.show();

            });
        }
        // The promotion button is only considered for open orders. initApplyPromotion may also
        // disable the send button while a promotion is pending.
        if (order.isOpen(myActivity)) {
            initApplyPromotion(view);
        } else {
            view.findViewById(R.id.promoButton).setVisibility(View.GONE);
        }

        // Joint orders: a participant's send button follows the promotion flag. A coordinator's
        // send button is disabled unless the order status is 8, in which case it is shown and
        // enabled unless a promotion is pending.
        if (order.getTypeId() == Order.TYPE_JOINT) {
            view.findViewById(R.id.orderInfoSend).setEnabled(!showApplyPromotion);
            if (myActivity.checkCoordinatorUserId()) {
                view.findViewById(R.id.orderInfoSend).setEnabled(false);
                if (order.getStatusId() == 8) {
                    view.findViewById(R.id.orderInfoSend).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.orderInfoSend).setEnabled(!showApplyPromotion);
                }
            }
        }

        // The coordinator's update and close buttons only appear while the joint order's status is
        // neither 8 nor STATUS_SENT. The close button's handler sets status 8 through the
        // listener.
        updateJointOrderButton.setVisibility(order.getTypeId() == Order.TYPE_JOINT &&
        myActivity.checkCoordinatorUserId() && order.getStatusId() != 8 &&
                order.getStatusId() != Order.STATUS_SENT
                ? View.VISIBLE
                : View.GONE);
        closeOrderButton.setVisibility(order.getTypeId() == Order.TYPE_JOINT &&
                myActivity.checkCoordinatorUserId() && order.getStatusId() != 8 &&
                order.getStatusId() != Order.STATUS_SENT
                ? View.VISIBLE
                : View.GONE);
        closeOrderButton.setOnClickListener(v -> closeOrderEvent());
        updateJointOrderButton.setOnClickListener(v -> listener.updateOrder());
        // Runs after all views are bound and wired, because field configurations walk the whole
        // tree and may override visibility set above. Skin styling runs last.
        setConfigurations((ViewGroup) view);
        setXmlSkinStyles(view);
        return view;
    }

    /**
     * Any dialog still showing is dismissed before the confirmation is built. Confirming asks the
     * host to set status 8, the same value the joint-order checks in onCreateView test for.
     */
    private void closeOrderEvent() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogCp.d(LOG_TAG, "Close order, showing confirmation popup");
        dialog = AppUtils.buildPopupDialog(getActivity(),
                getString(R.string.orders_message_joint_close_title),
                getString(R.string.orders_message_joint_close_message),
                getString(R.string.yes),
                getString(R.string.no),
                R.drawable.ic_popup_question,
                false, true, false, false);
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, close order");
            dialog.dismiss();
            listener.setOrderStatusId(8);

        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not close order");
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /*********************
     * Client Info
     *****************/

    private void setClientInfo(View view) {
        // Called only with a non-null client. The address comes from order.getSendAddress(client).
        // The name, points, photo, address, city line, reservation mark and active state are
        // filled from it and from the client.
        convertToJointButton.setVisibility(order.canBeConvertedToJoint(myActivity) && client != null &&
                !client.hasClientType(2) ? View.VISIBLE : View.GONE);
        // set address
        Address address = order.getSendAddress(client);

        ((TextView) view.findViewById(R.id.orderInfoClientName)).setText(client.getName());
        updateOrderPoints();

        // set client image
        if (client.getPhoto() != null) {
            setCirclePhoto((ImageView) view.findViewById(R.id.orderInfoClientImage), client.getPhoto());
        }

        // set client address
        if (address.getAddress() != null) {
            ((TextView) view.findViewById(R.id.orderInfoAddress)).setText(address.getAddress());
        } else {
            ((TextView) view.findViewById(R.id.orderInfoAddress)).setText("-");
        }

        // set client address city if not cp
        if (address.getCp() != null) {
            ((TextView) view.findViewById(R.id.orderInfoAddressCity)).setText(address.getCp());
            // With a postal code, the city line shows the code alone or code, space and city.
            // Without a code it shows the city, or "-" when there is no city either.
            if (address.getCity() != null) {
                ((TextView) view.findViewById(R.id.orderInfoAddressCity))
                        .setText(address.getCp() + " " + address.getCity());
            }
        } else {
            ((TextView) view.findViewById(R.id.orderInfoAddressCity)).setText("-");
            if (address.getCity() != null) {
                ((TextView) view.findViewById(R.id.orderInfoAddressCity)).setText(address.getCity());
            }
        }

        // set client reservation
        view.findViewById(R.id.clientInfoHasReserve).setVisibility(client.hasReservation()
                ? View.VISIBLE
                : View.GONE);

        // The status view's selected state carries the client's active flag, and it is made
        // visible here because it is only meaningful once a client is set.
        view.findViewById(R.id.orderInfoClientStatus).setSelected(client.isActive());
        view.findViewById(R.id.orderInfoClientStatus).setVisibility(View.VISIBLE);
    }

    /**
     * Lets the host swap the client. Views are only refreshed when the view exists. The delivery
     * panel is rebuilt and re-shown, and the receiver rows are rebuilt from order.getEmails, so
     * row indexes match the email list again.
     */
    public void updateClientInfo(ClientObject client) {
        this.client = client;

        if (getView() != null) {
            setClientInfo(getView());
            //Delivery
            if (myActivity.hasModule("DELIVERY_SCHEDULE") && !order.getDateDeliveryList().isEmpty()) {
                initDeliveryLayout(getView());
            }
            deliveryLayout.setVisibility(myActivity.hasModule("DELIVERY_SCHEDULE") &&
                    !order.getDateDeliveryList().isEmpty() && !order.isTypeReserve()
                    ? View.VISIBLE
                    : View.GONE);
            // Hidden first so the toggle below, which finds the panel not shown, makes it visible
            // again with a slide-down animation and the collapse arrow.
            deliveryLayoutExpand.setVisibility(View.GONE);

            if (myActivity.hasModule("DELIVERY_SCHEDULE") && !order.getDateDeliveryList().isEmpty() &&
                    !order.isTypeReserve()) {
                toggleDeliveryLayout(false);
            }
            setDeliveryInfo();

            // Rebuilding from scratch keeps the invariant that row i edits order.getEmails() entry
            // i. The add button is re-enabled first, and addReceivers disables it again once a
            // fourth row is added.
            receiversContainer.removeAllViews();
            addReceiverButton.setEnabled(true);
            addReceivers();
        }
    }

    /**
     * Replaces the shared Order reference and refreshes only the points and the billing company
     * name. All other views keep showing what they showed for the previous order until they are
     * rebuilt.
     */
    public void updateOrderInfo(Order order) {
        this.order = order;
        updateOrderPoints();
        // Billing display names depend on the client, so they are reassigned before
        // getBillingType().getName() is read.
        order.assignBillingDisplayNames(client);
        ((TextView) getView().findViewById(R.id.orderBillingCompany))
                .setText(order.getBillingType().getName());
    }

    public void updateOrderTotals(OrderTotals orderTotals) {
        // A delivery date of 0 in the totals means none was supplied, so the order keeps its
        // current delivery date and label.
        if (orderTotals.getDeliveryDate() != 0) {
            order.setDeliveryDate(orderTotals.getDeliveryDate());
            if (getView() != null) {
                ((TextView) getView().findViewById(R.id.orderDeliveryDate))
                        .setText(AppUtils.timestampToStringDate(order.getDeliveryDate()));
            }
        }
        updateOrderDeliveryDateInfoView();
        order.setAvailablePoints(orderTotals.getAvailablePoints());
        updateOrderPoints();
    }

    /**
     * Points are only shown with a client. They are formatted through AppUtils.toStringNumber from
     * the order's available points, not from the client.
     */
    public void updateOrderPoints(){
        if (client != null) {
            orderInfoClientPoints.setText(AppUtils.toStringNumber(myActivity,
                    order.getAvailablePoints()));
        } else {
            orderInfoClientPoints.setText("-");
        }
    }

    public void updateDeliveryDate(long date) {
        order.setDeliveryDate(date);
        if (getView() != null) {
            // A delivery date of 0 is shown as "-" rather than formatted.
            if (order.getDeliveryDate() != 0) {
                ((TextView) getView().findViewById(R.id.orderDeliveryDate))
                        .setText(AppUtils.timestampToStringDate(date));
            } else {
                ((TextView) getView().findViewById(R.id.orderDeliveryDate))
                        .setText("-");
            }
        }
    }

    /*********************
     * Order
     *****************/

    private void setOrder(final View view) {
        // Fills the order header (status colour and name, joint owner, id, type, dates, signature,
        // creation type, notifications, receivers, comment tabs and billing) and wires each editor
        // to write into the Order and call the matching listener save method.
        convertToJointButton.setVisibility(myActivity.hasModule("JOINT_ORDERS") && order.isOpen(myActivity)
                && order.getTypeId() == Order.TYPE_ORDER ? View.VISIBLE : View.GONE);
        // set order status
        view.findViewById(R.id.orderInfoStatus).setBackground(order.getOrderCircleStatusBackground(myActivity));
        ((TextView) view.findViewById(R.id.orderInfoStatusText)).setText(order.getStatusName(myActivity));
        ((TextView) view.findViewById(R.id.orderJointOwnerName)).setText(order.getOwnerName());
        // set order type
        ((TextView) view.findViewById(R.id.orderInfoCode)).setText(Long.toString(order.getOrderId()));
        // The type label is only overwritten when the order carries a type, so the layout's
        // default text stays otherwise.
        if (order.getType() != null) {
            ((TextView) view.findViewById(R.id.orderInfoType)).setText(order.getType());
        }

        // set order date
        ((TextView) view.findViewById(R.id.orderInfoDate)).setText(
                AppUtils.timestampToStringDate(order.getDate()));

        // Delivery date description
        if (order.getDeliveryDate() != 0) {
            ((TextView) view.findViewById(R.id.orderDeliveryDate)).setText(
                    AppUtils.timestampToStringDate(order.getDeliveryDate()));
        } else {
            ((TextView) view.findViewById(R.id.orderDeliveryDate)).setText("-");
        }

        // edit date
        view.findViewById(R.id.orderDateLayout).setOnClickListener(v -> {

            // Read at click time, so a preference change applies without rebuilding the view. Only
            // the exact value "false", which is also the default, lets the date picker open.
            SharedPreferences ordersPreferences =  getActivity().getSharedPreferences(
                    "orders_settings", Context.MODE_PRIVATE);
            String disabledEditDate = ordersPreferences.getString(
                    "orders_disabled_edit_date", "false");

            if (disabledEditDate.equals("false")) {
                openDatePicker(order.getDate(), DATE_FIELD_ID);
            } else {
                Toast.makeText(myActivity,
                        myActivity.getString(R.string.orders_disabled_edit_date_message),
                        Toast.LENGTH_LONG).show();
            }
        });
        // edit Delivery date
        view.findViewById(R.id.orderDeliveryDateDateLayout).setOnClickListener(v -> {
            // Editing is gated by OrdersActivity.editableOrderDeliveryDate. When that is false, a
            // toast explains instead of opening the picker.
            if( OrdersActivity.editableOrderDeliveryDate(myActivity)) {
                openDatePicker(order.getDeliveryDate(), DELIVERY_DATE_FIELD_ID);
            } else {
                Toast.makeText(myActivity,
                        myActivity.getString(R.string.orders_disabled_edit_delivery_date_message),
                        Toast.LENGTH_LONG).show();
            }
        });

        // The info icon next to the delivery date is shown only when order.checkDeliveryDate
        // returns 1 for the current delivery date.
        updateOrderDeliveryDateInfoView();

        orderDeliveryDateInfo.setOnClickListener(v -> orderDeliveryDateInfoEvent());

        // set delivery client name
        if (order.getClientName() != null) {
            ((TextView) view.findViewById(R.id.orderInfoClientName)).setText(order.getClientName());
        }

        // order Signature
        view.findViewById(R.id.orderInfoEditSignature).setOnClickListener(v -> {
            // An empty string means no existing signature. The dialog gets the order id, any
            // current signature and whether the order is open, and its result arrives in
            // signatureDone.
            String signatureToInitFirma = "";

            if (order.getSignature() != null && !order.getSignature().isEmpty()) {
                signatureToInitFirma = order.getSignature();
            }

            signatureFragment = SignatureFragment.newInstance(xmlSkin, order.getOrderId(),
                    signatureToInitFirma, order.isOpen(myActivity));
            signatureFragment.show(getChildFragmentManager().beginTransaction(), "signatureFragment");
        });

        // The stored signature is resolved through myActivity.getImagePath. If loading it fails,
        // setImageBitmap falls back to the order's remote image path.
        if (order.getSignature() != null && !order.getSignature().isEmpty()) {
            setImageBitmap(signatureImageView, myActivity.getImagePath(order.getSignature()));
        }

        // creation type: presentation, phone or mail
        ((RadioButton) view.findViewById(R.id.orderInfoPresRadio)).setChecked(
                order.getCreationType() == 1);
        ((RadioButton) view.findViewById(R.id.orderInfoPresRadio))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The initial checked state is set before the listener is attached, so showing
                    // the saved value does not trigger a save. Only the radio that becomes checked
                    // writes its value (1, 2 or 3), so the one being unchecked writes nothing.
                    if (isChecked) {
                        order.setCreationType(1);
                        listener.setCreationType(1);
                    }
                });

        ((RadioButton) view.findViewById(R.id.orderInfoTelRadio)).setChecked(
                order.getCreationType() == 2);
        ((RadioButton) view.findViewById(R.id.orderInfoTelRadio))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        order.setCreationType(2);
                        listener.setCreationType(2);
                    }
                });

        ((RadioButton) view.findViewById(R.id.orderInfoEmailRadio)).setChecked(
                order.getCreationType() == 3);
        ((RadioButton) view.findViewById(R.id.orderInfoEmailRadio))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        order.setCreationType(3);
                        listener.setCreationType(3);
                    }
                });

        ((ToggleButton) view.findViewById(R.id.notifyToCompanyToggle))
                .setChecked(order.isNotifyToCompany());
        // Rows are rebuilt from the order's email list, and the email container's visibility then
        // follows the company-notification toggle set just above.
        receiversContainer.removeAllViews();
        addReceivers();

        if (((ToggleButton) view.findViewById(R.id.notifyToCompanyToggle)).isChecked()) {
            emailContainerLayout.setVisibility(View.VISIBLE);
        } else {
            emailContainerLayout.setVisibility(View.GONE);
        }

        ((ToggleButton) view.findViewById(R.id.notifyToCompanyToggle))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The order is updated before the host is told, so setNotifyToCompany sees the
                    // new value. The receiver container is shown only while company notification
                    // is on.
                    order.setNotifyToCompany(isChecked);
                    listener.setNotifyToCompany();
                    if (isChecked) {
                        emailContainerLayout.setVisibility(View.VISIBLE);
                    } else {
                        emailContainerLayout.setVisibility(View.GONE);
                    }
                });

        ((ToggleButton) view.findViewById(R.id.notifyToUserToggle))
                .setChecked(order.isNotifyToUser());
        ((ToggleButton) view.findViewById(R.id.notifyToUserToggle))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // As with the company toggle, the listener is attached after setChecked, so
                    // loading the saved value does not call setNotifyToUser.
                    order.setNotifyToUser(isChecked);
                    listener.setNotifyToUser();
                });

        //Tabs managing
        Drawable normalColorTabLeft = ((MyActivity) getActivity()).createDrawableButton
                (getResources().getColor(android.R.color.transparent), getResources()
                        .getColor(R.color.order_comment_stroke));
        // The two tabs share one EditText. The left tab edits the comment with one stroke colour
        // and the right tab edits the internal note with another. The left tab starts selected,
        // showing the comment.
        Drawable normalColorTabRight = ((MyActivity) getActivity()).createDrawableButton
                (getResources().getColor(android.R.color.transparent), getResources()
                        .getColor(R.color.order_stroke_color));
        view.findViewById(R.id.orderInfoTabLeft).setSelected(true);
        view.findViewById(R.id.orderInfoEdit).setBackground(normalColorTabLeft);
        ((EditText) view.findViewById(R.id.orderInfoEdit)).setText(order.getComment());
        view.findViewById(R.id.orderInfoTabLayout).setVisibility(
                isDisabledComments ? View.GONE : View.VISIBLE);

        // The tabs' selected states are switched before setText. The text watcher below writes to
        // whichever field the selected tab names, so switching re-saves the text it just loaded
        // into that same field, and never into the other one.
        view.findViewById(R.id.orderInfoTabLeft).setOnClickListener(v -> {
            if (!v.isSelected()) {
                view.findViewById(R.id.orderInfoTabRight).setSelected(false);
                view.findViewById(R.id.orderInfoEdit).setBackground(normalColorTabLeft);
                v.setSelected(true);
                ((EditText) view.findViewById(R.id.orderInfoEdit)).setText(order.getComment());
            }
        });
        view.findViewById(R.id.orderInfoTabRight).setOnClickListener(v -> {
            if (!v.isSelected()) {
                view.findViewById(R.id.orderInfoTabLeft).setSelected(false);
                v.setSelected(true);
                ((EditText) view.findViewById(R.id.orderInfoEdit)).setText(order.getInnerNote());
                view.findViewById(R.id.orderInfoEdit).setBackground(normalColorTabRight);
            }
        });

        // edit Order Fields
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips only the case of empty text replacing empty text. Example: switching from
                // a comment "abc" to an empty internal note gives s empty and before 3, so the
                // empty note is still saved.
                if(!s.toString().equals("") || before >= 1) {
                    if (view.findViewById(R.id.orderInfoTabLeft).isSelected()) {
                        order.setComment(s.toString());
                        listener.saveComment();

                    } else {
                        order.setInnerNote(s.toString());
                        listener.saveInnerNote();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ((EditText) view.findViewById(R.id.orderInfoEdit)).addTextChangedListener(textWatcher);
        // The host applies the comment length limit to the shared EditText.
        listener.commentsMaxLengthEditText(((EditText) view.findViewById(R.id.orderInfoEdit)));

        // billing company
        order.assignBillingDisplayNames(client);
        ((TextView) view.findViewById(R.id.orderBillingCompany))
                .setText(order.getBillingType().getName());
        // Opens the billing selection list for this order. Its entries come from getListElements
        // with TYPE_BILLING_TYPE and the choice returns through selectObject.
        view.findViewById(R.id.orderBillingCompanyLayout).setOnClickListener((click) -> {
            selectionListFragment = SelectionListFragment.newInstance(
                    xmlSkin, order, SelectionListFragment.TYPE_BILLING_TYPE, -1, false,
                    false, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });
    }

    /*********************
     * Receivers popup
     *****************/
    private void initPopup(View v) {
        // Shown on long-press of a receiver's contact button. It lets the user pick from the
        // client's emails or from device contacts, and each choice dismisses the popup after
        // asking the host.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.outbox_form_receiver_popup, null, false);
        final PopupWindow popup = new PopupWindow(popupView,
                (int)getContext().getResources().getDimension(R.dimen.outbox_form_receiver_popup_width),
                (int)getContext().getResources().getDimension(R.dimen.outbox_form_receiver_popup_height),
                true);

        popupView.findViewById(R.id.outboxFormPopupClient).setOnClickListener(view -> {
            listener.initEmailsList();
            popup.dismiss();
        });
        popupView.findViewById(R.id.outboxFormPopupDevice).setOnClickListener(view -> {
            listener.initDeviceContacts();
            popup.dismiss();
        });

        setPopupFonts(popupView);

        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getContext().getResources()
                .getDrawable(android.R.color.transparent));
        // Anchored under the pressed contact button, with offsets taken from dimension resources.
        popup.showAsDropDown(v,
                (int)getContext().getResources().getDimension(R.dimen.outbox_form_popup_location_xoff),
                (int)getContext().getResources().getDimension(R.dimen.order_info_popup_email_location_yoff));
    }

    private void setPopupFonts(View view) {
        AppUtils.setFont((TextView) view.findViewById(R.id.outboxFormPopupClient),
                "fonts/sf-ui-display-semibold-webfont.ttf", getContext());
        AppUtils.setFont((TextView) view.findViewById(R.id.outboxFormPopupDevice),
                "fonts/sf-ui-display-semibold-webfont.ttf", getContext());
    }

    /**
     * Resolves the photo path through myActivity.getImagePath and loads it with Glide cropped to a
     * circle.
     */
    private void setCirclePhoto(ImageView view, String remoteImage) {
        String remoteImageFull = myActivity.getImagePath(remoteImage);

        GlideApp.with(myActivity)
                .load(remoteImageFull)
                .circleCrop()
                .into(view);
    }

    /*********************
     * Delivery
     *****************/
    private void initDeliveryLayout(View view){
        // Tapping the panel header toggles the slot picker open or closed.
        deliveryLayout.setOnClickListener(v -> toggleDeliveryLayout(false));

        // Resets the spinner tags to day index 0, no chosen slot and "to" position 0. initSpinners
        // then moves them onto the order's saved slot where one matches, or onto the first slot of
        // the selected day otherwise.
        dateDeliverySpinner.setTag(0);
        dateDeliveryFromSpinner.setTag(null);
        dateDeliveryToSpinner.setTag(0);
        initSpinners(false);
        initButtonsListeners();
    }

    private void initButtonsListeners() {
        deliverySaveButton.setOnClickListener(v -> saveDeliveryDates());
        deliveryCancelButton.setOnClickListener(v -> resetDeliveryDates(false));
    }

    /**
     * Cancel passes false: the tags reset, the spinners are rebuilt from the saved slot, and the
     * panel toggles closed. With true, nothing is reset or rebuilt and the panel is not toggled,
     * because initSpinners and toggleDeliveryLayout both do nothing then.
     */
    private void resetDeliveryDates(boolean update) {
        if (!update) {
            dateDeliverySpinner.setTag(0);
            dateDeliveryFromSpinner.setTag(null);
            dateDeliveryToSpinner.setTag(0);
        }
        initSpinners(update);
        toggleDeliveryLayout(update);
    }

    private void saveDeliveryDates() {

        // The day spinner's Integer tag indexes the delivery day list. The bounds check keeps a
        // stale index from reading past the end.
        if (!order.getDateDeliveryList().isEmpty() && order.getDateDeliveryList().size() >
                (int)dateDeliverySpinner.getTag()) {
            Delivery delivery = order.getDateDeliveryList().get((int)dateDeliverySpinner.getTag());

            for (DeliveryHour deliveryHour : delivery.getDeliveryHourList()) {
                // The "from" spinner's tag holds delivery id plus from hour. Example: day id 5 and
                // a slot starting at 36000 give the key 36005, which must match exactly. The slot
                // also has to pass the restriction check, which shows its own popup when it fails.
                if ((Long)dateDeliveryFromSpinner.getTag()== delivery.getId() +
                        deliveryHour.getDeliveryFromHour()
                        && checkDeliveryRestrictionHours(delivery, deliveryHour)) {

                    // save and update the order
                    order.setDateDeliveryFrom(deliveryHour.getDeliveryFromHour());
                    // Both slot ends are copied into the order before the host is told, so
                    // saveDeliveryDates and the info label see the new slot. The panel then
                    // collapses and the error row is hidden.
                    order.setDateDeliveryTo(deliveryHour.getDeliveryToHour());
                    setDeliveryInfo();
                    deliveryErrorLayout.setVisibility(View.GONE);

                    toggleDeliveryLayout(false);
                    toSaveDeliveryDate = true;
                    // Passes false as the coordinator flag on every save from this fragment.
                    listener.saveDeliveryDates(delivery, false);
                    break;
                }
            }
        }
    }

    /**
     * Returns false, after showing a popup, when the slot start falls in [restrictionStart,
     * restrictionEnd), the slot end falls in (restrictionStart, restrictionEnd], or the slot
     * starts before and ends after the restriction. All inputs are
     * in seconds and are multiplied by 1000 for Calendar. With a 13:00–15:00 restriction, a
     * 12:00–13:00 slot passes because its end equals the start, while a 14:00–16:00 slot is
     * rejected.
     */
    private boolean checkDeliveryRestrictionHours(Delivery delivery, DeliveryHour deliveryHour) {
        // Slot and restriction values are seconds, multiplied by 1000 into GregorianCalendar
        // instances in the default time zone.
        Calendar deliveryDateFrom = new GregorianCalendar();
        deliveryDateFrom.setTimeInMillis(deliveryHour.getDeliveryFromHour() *
                1000L);
        Calendar deliveryDateTo = new GregorianCalendar();
        deliveryDateTo.setTimeInMillis(deliveryHour.getDeliveryToHour() *
                1000L);
        // The restriction calendars keep their own time of day but take the slot's year, month and
        // date, so the comparison below only looks at hours and minutes on the slot's day.
        Calendar deliveryDateFromRestricted = new GregorianCalendar();
        deliveryDateFromRestricted.setTimeInMillis(delivery.getStartRestrictionHour() *
                1000L);
        Calendar deliveryDateToRestricted = new GregorianCalendar();
        deliveryDateToRestricted.setTimeInMillis(delivery.getEndRestrictionHour() *
                1000L);

        // Get the same year month and day
        deliveryDateFromRestricted.set(Calendar.DATE, deliveryDateFrom.get(Calendar.DATE));
        deliveryDateFromRestricted.set(Calendar.MONTH, deliveryDateFrom.get(Calendar.MONTH));
        deliveryDateFromRestricted.set(Calendar.YEAR, deliveryDateFrom.get(Calendar.YEAR));
        deliveryDateToRestricted.set(Calendar.DATE, deliveryDateFrom.get(Calendar.DATE));
        deliveryDateToRestricted.set(Calendar.MONTH, deliveryDateFrom.get(Calendar.MONTH));
        deliveryDateToRestricted.set(Calendar.YEAR, deliveryDateFrom.get(Calendar.YEAR));

        if ((deliveryDateFrom.compareTo(deliveryDateFromRestricted) >= 0 &&
                deliveryDateFrom.compareTo(deliveryDateToRestricted) < 0) ||
                (deliveryDateTo.compareTo(deliveryDateFromRestricted) > 0 &&
                        deliveryDateTo.compareTo(deliveryDateToRestricted) <= 0) ||
                (deliveryDateFrom.compareTo(deliveryDateFromRestricted) < 0 &&
                        deliveryDateTo.compareTo(deliveryDateToRestricted) > 0)) {

            // The popup shows the restriction window as HH:mm in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                    getResources().getString(R.string.delivery_date_error),
                    getResources().getString(R.string.delivery_date_error_message) +
                            " (" + sdf.format(deliveryDateFromRestricted.getTime()) + "h"
                            + " " +  getResources().getString(R.string.to) + " " +
                            sdf.format(deliveryDateToRestricted.getTime()) + "h" + ").",
                    getString(R.string.accept), "", R.drawable.ic_popup_alert,
                    true, true, false, false);

            ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v1 -> {
                LogCp.d(LOG_TAG, "Accept pressed");
                dialog.dismiss();
            });
            dialog.show();
            return false;

        }
        return true;
    }

    private void setDeliveryInfo() {
        // Both ends must be positive. The label reads as the date of the from time, then the
        // localized "from" and "to" words with the two times. A missing end clears the label.
        if (order.getDateDeliveryFrom() > 0 && order.getDateDeliveryTo() > 0) {
            String date = AppUtils.timestampToStringDate(order.getDateDeliveryFrom());
            String hourFrom = AppUtils.timestampToStringTime(order.getDateDeliveryFrom());
            String hourTo = AppUtils.timestampToStringTime(order.getDateDeliveryTo());
            deliveryInfo.setText(date + " - " +
                    myActivity.getResources().getString(R.string.from) +
                    " "  + hourFrom + " " +
                    myActivity.getResources().getString(R.string.to) + " " + hourTo);
        } else {
            deliveryInfo.setText("");
        }
    }

    /**
     * Both spinners are only rebuilt when update is false. Otherwise the current tags and texts
     * stay as they are.
     */
    private void initSpinners(boolean update) {
        if (!update) {
            initDeliveryDaySpinner();
            initDeliverySpinners();
        }
    }

    /*******************
     * Delivery day
     ******************/
    private void initDeliveryDaySpinner() {
        // One label per delivery day. The day whose formatted date equals the formatted date of
        // the saved from time becomes the selected index, so the time of day is ignored. If
        // several match, the last wins, and if none match the tag keeps its previous value.
        ArrayList<String> arrayList = new ArrayList<>();

        for (int i = 0; i < order.getDateDeliveryList().size(); i++) {
            Delivery delivery = order.getDateDeliveryList().get(i);
            arrayList.add(AppUtils.timestampToStringDate(delivery.getDay()));

            if (AppUtils.timestampToStringDate(delivery.getDay())
                    .equals(AppUtils.timestampToStringDate(order.getDateDeliveryFrom()))) {
                dateDeliverySpinner.setTag(i);
            }
        }

        // Wires the day spinner's dropdown and shows the label at the tag's index.
        initDeliveryDateSpinner(dateDeliverySpinner, arrayList, false);
    }

    /**
     * Initialize Spinner From and To
     */
    private void initDeliverySpinners() {
        // Guards against an empty list or an out-of-range day index before reading the selected
        // day's slot list.
        if (!order.getDateDeliveryList().isEmpty() && order.getDateDeliveryList().size() >
                (int)dateDeliverySpinner.getTag()) {
            Delivery delivery = order.getDateDeliveryList().get((int)dateDeliverySpinner.getTag());
            List<DeliveryHour> list = delivery.getDeliveryHourList();

            for (DeliveryHour deliveryHour : list) {
                // Only a slot whose from hour equals the order's saved from hour sets the key.
                // Otherwise the tag stays null, and initDeliveryHourSpinner then defaults to the
                // first slot.
                if (order.getDateDeliveryFrom() == deliveryHour.getDeliveryFromHour()) {
                    dateDeliveryFromSpinner.setTag(delivery.getId() +
                            deliveryHour.getDeliveryFromHour());
                }
            }

            initDeliveryHourSpinner(dateDeliveryFromSpinner, list);

        }
    }

    /**
     * Wires the "from" spinner's dropdown and then fills its initial text. Picking a slot stores
     * its key in the spinner's tag and rebuilds the "to" spinner with that slot's single end time.
     */
    private void initDeliveryHourSpinner(final TextView spinner, List<DeliveryHour> deliveryList) {
        final SpinnerDeliveryHourAdapter dataAdapter = new SpinnerDeliveryHourAdapter(getContext(),
                deliveryList);

        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on family spinner!");

                LinearLayout spinnerDropDownList = (LinearLayout)
                        ((LayoutInflater) getActivity().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.spinner_recycler_drop_down_list, (ViewGroup) getActivity()
                                        .findViewById(R.id.PopUpView));

                // Sized to the spinner's measured width, so it matches the spinner once the
                // spinner has been laid out.
                final PopupWindow orderListsPopupWindow = new PopupWindow(
                        spinnerDropDownList, spinner.getMeasuredWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                // Touches outside the popup dismiss it and are consumed, so they do not also reach
                // the views underneath.
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                orderListsPopupWindow.setContentView(spinnerDropDownList);
                // The popup is shown before the adapter is attached to its RecyclerView. The
                // adapter itself was created once per call, outside the click handler.
                orderListsPopupWindow.showAsDropDown(spinner);
                RecyclerView orderListsSpinnerDropDownList = spinnerDropDownList.findViewById
                        (R.id.spinnerRecyclerList);

                RecyclerView.LayoutManager layoutManager = new LockableScrollLinearLayoutManager
                        (getContext(), RecyclerView.VERTICAL, false);
                orderListsSpinnerDropDownList.setLayoutManager(layoutManager);
                orderListsSpinnerDropDownList.setAdapter(dataAdapter);

                dataAdapter.setOnItemClickListener((view, mItem) -> {

                    orderListsPopupWindow.dismiss();
                    // Reads the day index from the day spinner's tag when the item is clicked, so
                    // the key is built with the currently selected day's id.
                    Delivery delivery = order.getDateDeliveryList().
                            get((int)dateDeliverySpinner.getTag());
                    // set selected hour
                    spinner.setText(AppUtils.timestampToStringTime(mItem.getDeliveryFromHour()));
                    spinner.setTag(delivery.getId() + mItem.getDeliveryFromHour());

                    // set corresponding delivery Hour
                    ArrayList<String> arrayList = new ArrayList<>();

                    // The "to" spinner always gets a one-item list with the picked slot's end
                    // time, so its only valid position is 0.
                    arrayList.add(
                            AppUtils.timestampToStringTime(mItem.getDeliveryToHour()));

                    initDeliveryDateSpinner(dateDeliveryToSpinner, arrayList, false);
                });


            }
        });

        // Initial text: with a key in the tag, the matching slot's from and to times are shown.
        // Without a key, the first slot is chosen and its key is written to the tag so a save can
        // match it.
        if (!deliveryList.isEmpty()) {
            Delivery delivery = order.getDateDeliveryList()
                    .get((int)dateDeliverySpinner.getTag());

            if (spinner.getTag() != null) {
                for (DeliveryHour deliveryHour : delivery.getDeliveryHourList()) {

                    if ((long) spinner.getTag() == delivery.getId() +
                            deliveryHour.getDeliveryFromHour()) {
                        spinner.setText(AppUtils.timestampToStringTime(
                                deliveryHour.getDeliveryFromHour()));

                        dateDeliveryToSpinner.setText(AppUtils.timestampToStringTime(
                                deliveryHour.getDeliveryToHour()));
                        break;
                    }
                }
            } else {
                spinner.setTag(delivery.getId() + deliveryList.get(0).getDeliveryFromHour());
                spinner.setText(AppUtils.timestampToStringTime(deliveryList.get(0).getDeliveryFromHour()));
                dateDeliveryToSpinner.setText(AppUtils.timestampToStringTime(
                        deliveryList.get(0).getDeliveryToHour()));
            }
        }
    }

    /**
     * Generic dropdown used for the day spinner and for the "to" spinner. Every call here passes
     * update as false, so a selection always updates the tapped spinner.
     */
    private void initDeliveryDateSpinner(final TextView spinnerText,
                                           final ArrayList<String> arrayList,
                                           final boolean update) {

        final GenericArrayAdapter dataAdapter = new GenericArrayAdapter(getContext(),
                xmlSkin, arrayList, 0);

        spinnerText.setOnClickListener(view -> {

            LogCp.d(LOG_TAG, "Click on order by spinner!");

            LinearLayout spinnerDropDownList = (LinearLayout)
                    ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity()
                                .findViewById(R.id.PopUpView));

            // The list uses the same outside-touch dismissal as the hour popup, with a transparent
            // colour background.
            final PopupWindow orderListsPopupWindow = new PopupWindow(spinnerDropDownList,
                    spinnerText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

            orderListsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            orderListsPopupWindow.setTouchable(true);
            orderListsPopupWindow.setOutsideTouchable(true);
            orderListsPopupWindow.setTouchInterceptor((view1, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    orderListsPopupWindow.dismiss();
                    return true;
                }
                return false;
            });

            orderListsPopupWindow.setContentView(spinnerDropDownList);
            orderListsPopupWindow.showAsDropDown(spinnerText);

            ListView orderListsSpinnerDropDownList = spinnerDropDownList.
                    findViewById(R.id.orderListsSpinnerDropDownList);
            orderListsSpinnerDropDownList.setAdapter(dataAdapter);

            orderListsSpinnerDropDownList.setOnItemClickListener((parent, view12, position, id) -> {
                String selection = (String)parent.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Delivery list clicked: " + selection);

                orderListsPopupWindow.dismiss();
                // Any new pick in these lists clears the saved-date flag until Save is pressed
                // again.
                toSaveDeliveryDate = false;

                if (!update) {

                    // Changing to a different day stores the new index, clears the slot key and
                    // rebuilds the hour spinners, which then show the new day's first slot.
                    // Re-picking the current day does nothing.
                    if (spinnerText.equals(dateDeliverySpinner)) {
                        if ((int)dateDeliverySpinner.getTag() != position) {
                            spinnerText.setText(selection);
                            spinnerText.setTag(position);
                            dateDeliveryFromSpinner.setTag(null);
                            initDeliverySpinners();
                        }
                    } else {
                        // For the "to" spinner the text and position are simply stored. The saved
                        // slot always comes from the "from" key.
                        spinnerText.setText(selection);
                        spinnerText.setTag(position);
                    }
                }
            });
        });

        // The tag must hold an Integer here. Text is only set when that index is inside the list.
        int index = (int) spinnerText.getTag();
        if (!arrayList.isEmpty() && arrayList.size() > index) {
            spinnerText.setText(arrayList.get(index));
        }
    }

    /*******************
     * Send orders
     ******************/

    private void sendOrderEvent() {
        // Checks run in a fixed order and stop at the first failure, which has already shown its
        // own toast or popup: client, lines, line quantities, payment-condition range, restrictive
        // minimum amount, notification emails, then delivery dates.
        if (!checkClient()) {
            return;
        }

        if (!checkNumberOfLines()) {
            return;
        }

        if (!checkMinQuantityAndMultiple()) {
            return;
        }

        if (!checkPaymentConditionsMinImport()) {
            return;
        }

        // The settings minimum amount only blocks here when it is restrictive and the order is not
        // a reserve. The non-restrictive case instead shows an informational popup in
        // continueSendOrder2.
        if (!order.isTypeReserve() && OrdersActivity.getOrdersMinImportRestrictive(getActivity())
                && !checkMinImport()) {
            return;
        }

        if (!checkClientNotifications()) {
            return;
        }

        if (!checkDeliveryDatesSaved()) {
            return;
        }

        // When line delivery dates fail order.checkLineDeliveryDates, the user is asked whether to
        // continue. Yes stores the result of generateDeliveryDateModifiedInternalNote as the
        // internal-note flag, saves the note and goes on. No only closes the popup.
        if (!order.checkLineDeliveryDates()) {
            String title = getString(R.string.orders_message_line_delivery_dates_title);
            String message = getString(R.string.orders_message_line_delivery_dates_message);
            dialog = AppUtils.buildPopupDialog(getActivity(), title, message,
                    getString(R.string.yes), getString(R.string.no),
                    R.drawable.ic_popup_alert, false, true, false, false);
            ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                dialog.dismiss();
                order.setDeliveryDateModifiedInternalNote(
                        order.generateDeliveryDateModifiedInternalNote(myActivity), myActivity);
                listener.saveInnerNote();
                continueSendOrder2();
            });
            ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } else {
            // When the lines pass, the internal-note flag is still set whenever
            // generateDeliveryDateModifiedInternalNote returns true, before sending continues.
            if (order.generateDeliveryDateModifiedInternalNote(myActivity)) {
                order.setDeliveryDateModifiedInternalNote(true, myActivity);
                listener.saveInnerNote();
            }
            continueSendOrder2();
        }

    }

    /**
     * Non-restrictive minimum: an informational popup is shown on every send, and its accept
     * button continues. Restrictive minimum: it was already enforced in sendOrderEvent, so sending
     * goes straight on.
     */
    private void continueSendOrder2() {

        if (!OrdersActivity.getOrdersMinImportRestrictive(myActivity)) {
            showNoRestrictiveOrderPopup();
        } else {
            continueSendOrder();
        }

    }

    /**
     * With a non-empty comment, checkCommentsConfirmation shows its own yes/no popup and returns
     * false, so the generic confirmation below is never built. Its yes button sends the order
     * directly.
     */
    private void continueSendOrder() {
        if (!checkCommentsConfirmation()) {
            return;
        }

        // Replaces the line-delivery-dates question, which is kept in the same field, so only one
        // popup remains.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String title = getString(R.string.orders_message_send_title);
        String message = getString(R.string.orders_message_send_message);

        // Reserves get their own title and message. Both buttons behave the same as for other
        // orders.
        if (order.isTypeReserve()) {
            title = getString(R.string.reserve_message_send_title);
            message = getString(R.string.reserve_message_send_message);
        }

        LogCp.d(LOG_TAG, "Send order, showing confirmation popup");
        dialog = AppUtils.buildPopupDialog(getActivity(), title, message,
                getString(R.string.yes), getString(R.string.no),
                R.drawable.ic_popup_question, false, true, false, false);
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, send order");
            dialog.dismiss();
            listener.sendOrder(order);
        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not send order");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * To check if the order has a client assigned
     *
     * @return <code>true</code> if it has a client; <code>false</code> otherwise
     */
    private boolean checkClient() {
        // If there is no client assigned
        if (order.getClientId() == 0) {
            // A client id of 0 counts as no client assigned, and the send stops with a toast.
            LogCp.d(LOG_TAG, "No client assigned! -  showing toast");
            Toast.makeText(getActivity(), getActivity().getString(R.string.order_no_client_message),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * To check if the order has lines
     *
     * @return <code>true</code> if it has lines; <code>false</code> otherwise
     */
    private boolean checkNumberOfLines() {
        // If there is no lines ordered
        if (order.getLines().isEmpty()) {
            LogCp.d(LOG_TAG, "No lines to send! -  showing toast");
            Toast.makeText(getActivity(), getActivity().getString(R.string.order_no_lines_message),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * To check if all the lines meets min quantity and min quantity multiple
     *
     * @return <code>true</code> if it has quantities; <code>false</code> otherwise
     */
    private boolean checkMinQuantityAndMultiple() {
        // The multiple rule comes from settings and is read once before the lines are scanned. The
        // first failing line shows a popup and stops the send.
        boolean isMinQuantityMultiple = OrdersActivity.isMinQuantityMultiple(getActivity());
        for (OrderLine orderLine : order.getLines()) {
            // Example with a minimum of 6: 4 items fail the minimum check, 8 items fail the
            // multiple check (8 % 6 = 2) when that rule is on, and 12 items pass both.
            if (orderLine.getOrderItems() < orderLine.getMinQuantity()) {
                String title = getString(R.string.order_line_min_quantity_title);
                String message = orderLine.getName() + " " +
                        getString(R.string.order_line_min_quantity_message) + " " +
                        AppUtils.toStringNumber(myActivity, orderLine.getMinQuantity());

                Dialog dialog = AppUtils.buildPopupDialog(getActivity(), title, message,
                        getString(R.string.accept),
                        "", R.drawable.ic_popup_alert, true, true,
                        false, false);
                ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                });
                dialog.show();
                return false;
            } else if (isMinQuantityMultiple &&
                    orderLine.getOrderItems() % orderLine.getMinQuantity() != 0) {
                String title = getString(R.string.order_line_min_quantity_multiple_title);
                String message = orderLine.getName() + " " +
                        getString(R.string.order_line_min_quantity_multiple_message) + " " +
                        AppUtils.toStringNumber(myActivity, orderLine.getMinQuantity());

                Dialog dialog = AppUtils.buildPopupDialog(getActivity(), title, message,
                        getString(R.string.accept), "", R.drawable.ic_popup_alert,
                        true, true, false, false);

                ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                });
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * To check if order's payment condition meets the import condition
     *
     * @return <code>true</code> if total's order meets the import condition;
     * <code>false</code> otherwise
     */
    private boolean checkPaymentConditionsMinImport() {
        // Totals below the payment-condition minimum or above its maximum fail here. A total above
        // the maximum gets the maximum's message.
        if (order.getPriceTotal() < order.getMinImport() || order.getPriceTotal() > order.getMaxImport()) {
            LogCp.d(LOG_TAG, "Order does not meet min import requirements");
            LogCp.d(LOG_TAG, "Order import: " + order.getPriceTotal());

            // Both limits are formatted with the order's left and right currency symbols. Example:
            // a total of 30 with a minimum of 50 shows the minimum message followed by the
            // formatted 50.
            String min = order.getSymbolLeft() + AppUtils.toStringPrice(myActivity, order.getMinImport())
                    + order.getSymbolRight();
            String max = order.getSymbolLeft() + AppUtils.toStringPrice(myActivity, order.getMaxImport())
                    + order.getSymbolRight();
            String title = getString(R.string.order_min_import_title);
            String message = getString(R.string.order_min_import_message_greater_than_or_equal)
                    + " " + min;

            // The branch chosen for the title and message depends on which limit is exceeded. Only
            // the maximum case replaces the minimum text prepared just above.
            if (order.getPriceTotal() > order.getMaxImport()) {
                title = getString(R.string.order_max_import_title);
                message = getString(R.string.order_max_import_message) + " " + max;
            }

            Dialog dialog = AppUtils.buildPopupDialog(getActivity(), title, message,
                    getString(R.string.accept), "", R.drawable.ic_popup_alert,
                    true, true, false, false);

            ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Accept pressed");
                dialog.dismiss();
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * To check if the order total amount meets the min import requirement from the orders settings
     *
     * @return <code>true</code> if total's order meets the import condition;
     * <code>false</code> otherwise
     */
    private boolean checkMinImport() {
        // The minimum can depend on the client. The operator string from settings decides the rule
        // the total must satisfy against it, and the popup shows the matching message followed by
        // the formatted minimum.
        double min = OrdersActivity.getOrdersMinImport(getActivity(), client);
        String operator = OrdersActivity.getOrdersOperator(getActivity());
        String ordersMinImport;
        String message;

        ordersMinImport = order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), min) +
                order.getSymbolRight();

        // Each case fails when "total operator minimum" is false. Example: with "<" and a minimum
        // of 100, a total of 100 fails because it is not below 100. With ">=" a total of 100
        // passes.
        switch (operator) {
            case "!=":
                if (order.getPriceTotal() == min) {
                    message = getString(R.string.order_min_import_message_not_equal);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
            case "<=":
                if (order.getPriceTotal() > min) {
                    message = getString(R.string.order_min_import_message_less_than_or_equal);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
            case ">=":
                if (order.getPriceTotal() < min) {
                    message = getString(R.string.order_min_import_message_greater_than_or_equal);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
            case "<":
                if (order.getPriceTotal() >= min) {
                    message = getString(R.string.order_min_import_message_less_than);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
            case ">":
                if (order.getPriceTotal() <= min) {
                    message = getString(R.string.order_min_import_message_greater_than);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
            // Any other operator, including an empty one, is treated like ">=".
            default:
                if (order.getPriceTotal() < min) {
                    message = getString(R.string.order_min_import_message_greater_than_or_equal);
                    showErrorPopup(message, ordersMinImport, operator);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Logs the rejected total, operator and minimum, then shows a single-button alert under the
     * minimum-amount title.
     */
    private void showErrorPopup(String message, String min, String operator) {
        LogCp.d(LOG_TAG, "Order does not meet min import requirements");
        LogCp.d(LOG_TAG, "Order import: " + order.getPriceTotal());
        LogCp.d(LOG_TAG, "Operator: " + operator);
        LogCp.d(LOG_TAG, "Orders min import: " + min);

        Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                getString(R.string.order_min_import_title),
                message + " " + min,
                getString(R.string.accept), "", R.drawable.ic_popup_alert,
                true, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Accept pressed");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The message template comes from settings, and its "%@" placeholder is replaced by the
     * formatted minimum. Accept continues to continueSendOrder before this local dialog is
     * dismissed. Cancel only closes it.
     */
    private void showNoRestrictiveOrderPopup() {
        double min = OrdersActivity.getOrdersMinImport(getActivity(), client);
        String ordersMinImport = order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), min) +
                order.getSymbolRight();

        // Built with both accept and cancel buttons, unlike the error popups, because the user may
        // still choose to send.
        Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                getString(R.string.order_min_import_title),
                OrdersActivity.getOrdersMinImportMessage(myActivity).replace("%@", ordersMinImport),
                getString(R.string.accept), getString(R.string.cancel), R.drawable.ic_popup_info,
                false, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Accept pressed");
            continueSendOrder();
            dialog.dismiss();
        });
        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not send order");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * To check if order can be sent according to client notification
     *
     * @return <code>true</code> if the order can be sent;
     * <code>false</code> otherwise
     */
    private boolean checkClientNotifications() {
        // The emails are only required while company notification is on. checkOrderEmails runs
        // before the toggle's enabled state is tested, so its toasts and field marks still appear
        // when a disabled toggle then lets the send go on.
        if (order.isNotifyToCompany() && !checkOrderEmails()
                && getView().findViewById(R.id.notifyToCompanyToggle).isEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * To check if order can be sent according to the order's emails
     *
     * @return <code>true</code> if the order can be sent;
     * <code>false</code> otherwise
     */
    private boolean checkOrderEmails() {
        // An empty email list stops the send with a toast. Otherwise the receiver rows are scanned
        // in order, and the first empty or badly formatted email marks its field selected, shows a
        // toast and stops.
        if (order.getEmails().isEmpty()) {
            LogCp.d(LOG_TAG, "No email and notification is activated! -  showing toast");
            Toast.makeText(getActivity(), getActivity().getString(R.string.order_no_email_message),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            for (int i = 0; i < receiversContainer.getChildCount(); i++) {
                EditText receiverEmailEditText = receiversContainer
                        .getChildAt(i).findViewById(R.id.receiverEmail);

                if (receiverEmailEditText.getText().toString().isEmpty()) { // empty field
                    LogCp.d(LOG_TAG, "Receiver email is empty");
                    String message = getString(R.string.required_field_message_1) + " " +
                            getString(R.string.email) + " " +
                            getString(R.string.required_field_message_2);
                    // The field is left selected while it is invalid and cleared with
                    // setSelected(false) once it passes, so only the failing field stays marked.
                    receiverEmailEditText.setSelected(true);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    return false;
                }

                receiverEmailEditText.setSelected(false);

                if (!Configurations.checkIsEmail(receiverEmailEditText.getText()
                        .toString(), true)) { // wrong email format
                    LogCp.d(LOG_TAG, "Receiver email format incorrect");
                    String message = getString(R.string.field_format_error_message_1) +
                            " " + getString(R.string.client_detail_email) +
                            " " + getString(R.string.field_format_error_message_2);

                    receiverEmailEditText.setSelected(true);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    return false;
                }

                receiverEmailEditText.setSelected(false);
            }
        }
        return true;
    }

    /**
     * To check if order delivery dates are correctly set
     *
     * @return <code>true</code> if the order delivery dates are correctly set;
     * <code>false</code> otherwise
     */
    private boolean checkDeliveryDatesSaved() {
        // With the delivery-schedule module, non-reserve orders need both a list of delivery days
        // and a saved slot with both ends set. Otherwise the delivery date is checked only when it
        // is shown and editable.
        if (myActivity.hasModule("DELIVERY_SCHEDULE") && !order.isTypeReserve()) {
            if (order.getDateDeliveryList().isEmpty()) {
                LogCp.d(LOG_TAG, "Delivery module but no delivery dates, showing error popup");
                Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                        getString(R.string.order_save_delivery_title),
                        getString(R.string.order_no_delivery_dates),
                        getString(R.string.accept),
                        "", R.drawable.ic_popup_alert, true, true, false, false);
                ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                });
                dialog.show();
                return false;
            } else if (order.getDateDeliveryFrom() == 0 || order.getDateDeliveryTo() == 0) {
                // Days exist but the user has not pressed Save in the slot picker, so one or both
                // slot ends are still 0.
                LogCp.d(LOG_TAG, "Pending save a delivery date, showing error popup");
                Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                        getString(R.string.order_save_delivery_title),
                        getString(R.string.order_pending_save_delivery_date),
                        getString(R.string.accept),
                        "", R.drawable.ic_popup_alert, true, true, false, false);
                ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                });
                dialog.show();
                return false;
            }
            return true;
        } else if (OrdersActivity.showOrderDeliveryDate(myActivity) &&
                    OrdersActivity.editableOrderDeliveryDate(myActivity)) {
            // Reached only without the schedule module, or for reserves when that row is shown and
            // editable.
            return checkDeliveryDate();
        }
        return true;
    }

    /**
     * To check if deliveryDate is correctly set
     *
     * @return <code>true</code> if  deliveryDate is correctly set;
     * <code>false</code> otherwise
     */
    private boolean checkDeliveryDate() {

        // Only a result of 2 from order.checkDeliveryDate blocks, showing the minimum delivery
        // date. Results 0 and 1 pass, and 1 only drives the info icon.
        if (order.checkDeliveryDate(order.getDeliveryDate(), myActivity) == 2) {
            String message = getString(R.string.order_delivery_date_error_min_date);
            String minDate = AppUtils.timestampToStringDate(order.getMinDeliveryDate(myActivity));
            Dialog dialog = AppUtils.buildPopupDialog(getActivity(), "",
                    message + " " + minDate, getString(R.string.accept),
                    "", R.drawable.ic_popup_alert, true, true, false, false);
            ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Accept pressed");
                dialog.dismiss();
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * To check if order can be sent according to the order comment
     *
     * @return <code>true</code> if the order can be sent;
     * <code>false</code> otherwise
     */
    private boolean checkCommentsConfirmation() {
        // A whitespace-only comment counts as empty. The condition depends on
        // isDisabledComments.
        if (!order.getComment().trim().isEmpty() && !isDisabledComments) {
            // Only reached from continueSendOrder. Yes sends right away and No cancels. Returning
            // false either way stops continueSendOrder from showing its own confirmation as well.
            LogCp.d(LOG_TAG, "Message is filled, showing confirmation popup");
            Dialog dialog = AppUtils.buildPopupDialog(getActivity(),
                    getString(R.string.orders_message_filled_title),
                    getString(R.string.orders_message_filled_message),
                    getString(R.string.yes), getString(R.string.no),
                    R.drawable.ic_popup_question, false, true, false, false);
            ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "Yes, send order");
                dialog.dismiss();
                listener.sendOrder(order);
            });
            ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
                LogCp.d(LOG_TAG, "No, do not send order");
                dialog.dismiss();
            });
            dialog.show();
            return false;
        }
        return true;
    }

    private void initApplyPromotion(View view) {
        view.findViewById(R.id.promoButton).setOnClickListener(v ->
                listener.applyPromotion());
        // Wires the button to the host's applyPromotion, then decides whether it is shown and
        // whether send stays disabled.
        showApplyPromotion(view);


    }

    private void showApplyPromotion(View view) {

        // The button is offered only for an updated order that is not just coming back from
        // applying a promotion. Example: editing lines sets isUpdated, so the button shows. The
        // next rebuild after applying is skipped once by the host's flag.
        showApplyPromotion = order.isUpdated() && !listener.isComingFromApplyPromotion();

        if (showApplyPromotion) {
            view.findViewById(R.id.promoButton).setVisibility(View.VISIBLE);

            SharedPreferences orderPreferences = myActivity.getSharedPreferences(
                    "orders_settings", Context.MODE_PRIVATE);
            // Records in the "orders_settings" preferences that a promotion should be applied, and
            // disables send until it is.
            orderPreferences.edit().putBoolean("apply_promotion", true).apply();

            view.findViewById(R.id.orderInfoSend).setEnabled(!showApplyPromotion);
        } else {
            view.findViewById(R.id.promoButton).setVisibility(View.GONE);
            // With no promotion pending, the host alone decides whether the send button is
            // enabled.
            view.findViewById(R.id.orderInfoSend).setEnabled(listener.isEnabledSendButton());
        }
        // Cleared on every call, so the skip applies to a single rebuild only.
        listener.setComingFromApplyPromotion(false);
    }

    private void toggleDeliveryLayout(boolean update) {
        // With update true this does nothing.
        if (!update) {
            // isShown also needs every ancestor to be visible. Closing slides the panel up and
            // sets it GONE only when the animation ends, which relies on Animations.slideUp having
            // attached an animation to the view.
            if (deliveryLayoutExpand.isShown()) {
                Animations.slideUp(getActivity(), deliveryLayoutExpand);
                ((ImageView) deliveryLayout.findViewById(R.id.deliveryArrow)).setImageDrawable
                        (getResources().getDrawable(R.drawable.ic_arrow_expand));

                deliveryLayoutExpand.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        deliveryLayoutExpand.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }
                });
            } else {
                // Made visible before the slide-down starts so the animation has something to
                // draw.
                deliveryLayoutExpand.setVisibility(View.VISIBLE);
                Animations.slideDown(getActivity(), deliveryLayoutExpand);

                ((ImageView) deliveryLayout.findViewById(R.id.deliveryArrow)).setImageDrawable
                        (getResources().getDrawable(R.drawable.ic_arrow_collapse));
            }
        }
    }

    /**
     * Loads with Glide tied to this fragment's lifecycle. If the given path fails, it loads the
     * order's remote image path instead.
     */
    private void setImageBitmap(ImageView view, String pathToImage) {

        GlideApp.with(this)
                .load(pathToImage)
                .error(GlideApp
                        .with(this)
                        .load(order.getImageRemotePath(getContext())))
                .into(view);
    }

    /**
     * Passing true hides the promotion button and enables send when the host allows sending.
     * Passing false shows the button and disables send. When the host disallows sending, send
     * stays disabled either way.
     */
    public void showPromoButton(boolean show) {
        showApplyPromotion = !show;
        if (listener.isEnabledSendButton()) {
            getView().findViewById(R.id.orderInfoSend).setEnabled(show);
        } else {
            getView().findViewById(R.id.orderInfoSend).setEnabled(listener.isEnabledSendButton());
        }
        getView().findViewById(R.id.promoButton).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Null-guarded because the host can push totals before onCreateView has bound the icon.
     * Visible only for a checkDeliveryDate result of 1.
     */
    private void updateOrderDeliveryDateInfoView() {
        if (orderDeliveryDateInfo != null) {
            orderDeliveryDateInfo.setVisibility(order.checkDeliveryDate(order.getDeliveryDate(),
                    myActivity) == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void orderDeliveryDateInfoEvent() {
        LogCp.d(LOG_TAG, "orderDeliveryDateInfoEvent!");


        StringBuilder message = new StringBuilder();
        // Builds up to two lines: the quantity on the delivery date with that date, then the
        // quantity beyond it with the lots' latest delivery date. A zero quantity leaves its line
        // out, so both zero gives an empty message.
        float quantityOnDeliveryDate = order.getOrderItemsOnDeliveryDate();
        float quantityAboveDeliveryDate = order.getOrderItemsAboveDeliveryDate();

        if( quantityOnDeliveryDate != 0 ){
            message.append(AppUtils.toStringPrice(myActivity, quantityOnDeliveryDate));
            message.append(" ");
            message.append(getString(R.string.order_delivery_date_info_message_1));
            message.append(" ");
            message.append(AppUtils.timestampToStringDate(order.getDeliveryDate()));
            message.append("\n");
        }
        if( quantityAboveDeliveryDate != 0 ){
            message.append(AppUtils.toStringPrice(myActivity, quantityAboveDeliveryDate));
            message.append(" ");
            message.append(getString(R.string.order_delivery_date_info_message_1));
            message.append(" ");
            message.append(AppUtils.timestampToStringDate(order.getLotsMaxDeliveryDate()));
        }

        Dialog dialog = AppUtils.buildPopupDialog(getActivity(), "",
                message.toString(), getString(R.string.accept), "",
                R.drawable.ic_popup_info, true, true, false, false);
        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Accept pressed");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**************************
     * Signature Fragment
     * ****************************/

    @Override
    public void signatureDone(String base64Image) {
        // The base64 result is stored in the order first, so saveSignature persists the new value.
        // The same getImagePath route used for loading a stored signature shows it.
        order.setSignature(base64Image);
        setImageBitmap(signatureImageView, myActivity.getImagePath(base64Image));

        // Dismissed only if still visible, because the dialog may already have closed itself.
        if (signatureFragment != null && signatureFragment.isVisible()) {
            signatureFragment.dismiss();
        }

        listener.saveSignature();
    }

    /**************************
     * Date Picker
     * ****************************/

    private void openDatePicker(long currentDateMillis, long fieldId) {
        // The date picker gets the timestamp and the field id in its arguments. Zero or negative
        // dates are sent as 0.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        if (currentDateMillis > 0) {
            bundle.putLong("timestamp", currentDateMillis);
        } else {
            bundle.putLong("timestamp", 0);
        }
        bundle.putLong("fieldId", fieldId);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Updates order date after selecting from the date picker
     *
     * @param date - text
     * @param dateInMilliseconds - received date in milliseconds
     * @param fieldId - field identifier
     */
    @Override
    public void updateDate(String date, long dateInMilliseconds, long fieldId) {
        // only edit the date if previously initialized
        if (order != null) {
            // The order date is always accepted, shown and saved through saveDate.
            if (fieldId == DATE_FIELD_ID) {
                LogCp.d(LOG_TAG, "Updating date...");
                order.setDate(dateInMilliseconds);
                ((TextView) getView().findViewById(R.id.orderInfoDate))
                        .setText(AppUtils.timestampToStringDate(dateInMilliseconds));
                listener.saveDate();
            }
            else if (fieldId == DELIVERY_DATE_FIELD_ID) {
                LogCp.d(LOG_TAG, "Updating delivery date...");
                String message = "";
                // Results 0 and 1 are accepted and saved. Result 1 also shows an info popup with
                // the lots' latest delivery date. Result 2 is rejected with an alert showing the
                // minimum delivery date. Any other value is neither saved nor explained.
                int checkDate = order.checkDeliveryDate(dateInMilliseconds, myActivity);

                if (checkDate == 0 || checkDate == 1) {
                    order.setDeliveryDate(dateInMilliseconds);
                    ((TextView) getView().findViewById(R.id.orderDeliveryDate))
                            .setText(AppUtils.timestampToStringDate(dateInMilliseconds));
                    listener.saveDeliveryDate();
                }
                if(checkDate == 1 || checkDate == 2) {
                    int resourceIcon = 0;
                    if (checkDate == 1) {
                        resourceIcon = R.drawable.ic_popup_info;
                        message = getString(R.string.order_delivery_date_warning_lots_message_1)
                                + " "
                                + AppUtils.timestampToStringDate(order.getLotsMaxDeliveryDate());
                    } else {
                        resourceIcon = R.drawable.ic_popup_alert;
                        message = getString(R.string.order_delivery_date_error_min_date)
                                + " "
                                + AppUtils.timestampToStringDate(order.getMinDeliveryDate(myActivity));
                    }
                    Dialog dialog = AppUtils.buildPopupDialog(getActivity(), "",
                            message, getString(R.string.accept), "",
                            resourceIcon, true, true, false, false);
                    ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
                        LogCp.d(LOG_TAG, "Accept pressed");
                        dialog.dismiss();
                    });
                    dialog.show();
                }
                // Runs in every delivery-date case so the info icon matches whatever date the
                // order now holds.
                updateOrderDeliveryDateInfoView();
            }
        }
    }

    /**
     * Required by the listener interfaces but unused by this fragment, so these callbacks do
     * nothing.
     */
    @Override
    public void updateDate(String date, long dateInMilliseconds) {
    }

    @Override
    public void cancelDate() {
    }

    @Override
    public void newObject() {
    }

    @Override
    public void resetDate() {
    }

    /**
     * Send is enabled only when the host allows it and no promotion is pending. Otherwise it
     * follows the host, which is false in that branch.
     */
    public void enableSendOrder() {
        if (getView() != null) {
            if (listener.isEnabledSendButton()) {
                getView().findViewById(R.id.orderInfoSend).setEnabled(!showApplyPromotion);
            } else {
                getView().findViewById(R.id.orderInfoSend)
                        .setEnabled(listener.isEnabledSendButton());
            }
        }
    }

    /**
     * Guarded because the host may call this when no view exists.
     */
    public void disableSendOrder() {
        if (getView() != null) {
            getView().findViewById(R.id.orderInfoSend).setEnabled(false);
        }
    }

    /**
     * Update the new receiver selected
     *
     * @param receiver the receiver to be updated
     */
    public void updateReceiver(Contact receiver) {
        // Writes the picked contact into the row remembered in receiverPosition, which the contact
        // buttons set. The field text changes do not write twice, because the row watchers ignore
        // changes while their field lacks focus. The save happens once at the end.
        if (!order.getEmails().isEmpty() && order.getEmails().size() > receiverPosition) {
            order.getEmails().get(receiverPosition).setContactId(receiver.getContactId());
            order.getEmails().get(receiverPosition).setName(receiver.getName());
            order.getEmails().get(receiverPosition).setEmail(receiver.getEmail());

            ((EditText) receiversContainer.getChildAt(receiverPosition)
                    .findViewById(R.id.receiverName)).setText(receiver.getName());
            ((EditText) receiversContainer.getChildAt(receiverPosition)
                    .findViewById(R.id.receiverEmail)).setText(receiver.getEmail());
            listener.saveEmails();
        }
    }

    /**
     * Method to add all the receivers to the view container
     */
    private void addReceivers() {
        // Adds one row per stored email. A single email hides its delete icon, and reaching the
        // fourth row disables the add button.
        if (!order.getEmails().isEmpty()) {
            for (int i = 0; i < order.getEmails().size(); i++) {
                addReceiver(order.getEmails().get(i));
                if (order.getEmails().size() == 1) {
                    receiversContainer.getChildAt(0).findViewById(R.id.deleteContact)
                            .setVisibility(View.GONE);
                }
                if (i == 3) {
                    addReceiverButton.setEnabled(false);
                }
            }
        } else {
            // With no stored emails, one blank row is added, which also appends an empty Contact
            // to the order's list, so row 0 always has an entry to edit.
            addReceiver(null);
            receiversContainer.getChildAt(0).findViewById(R.id.deleteContact)
                    .setVisibility(View.GONE);
            addReceiverButton.setEnabled(true);
        }
    }

    /**
     * Method to inflate the new view for contact adding by layout inflator
     * It also create listeners for buttons and text fields
     *
     * @param receiver the receiver to be updated
     */
    private void addReceiver(Contact receiver) {
        // Inflated without attaching, and added to the container only after all listeners and
        // styles are set.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout receiverItem = (LinearLayout) inflater.inflate(R.layout.order_receiver_item,
                receiversContainer, false);

        // Rows are editable on open orders, except joint orders, where only the coordinator may
        // edit them.
        boolean isEditable = order.isOpen(myActivity) &&
                (order.getTypeId() != Order.TYPE_JOINT || myActivity.checkCoordinatorUserId());
        receiverItem.findViewById(R.id.receiverName).setEnabled(isEditable);
        receiverItem.findViewById(R.id.receiverEmail).setEnabled(isEditable);
        receiverItem.findViewById(R.id.addContact).setEnabled(isEditable);
        receiverItem.findViewById(R.id.deleteContact).setEnabled(isEditable);


        if (receiver != null) {
            ((EditText) receiverItem.findViewById(R.id.receiverName)).setText(receiver.getName());
            ((EditText) receiverItem.findViewById(R.id.receiverEmail)).setText(receiver.getEmail());
        } else {
            // A blank row appends an empty Contact, keeping row index i paired with
            // order.getEmails() index i. The delete handler removes from both to keep that
            // pairing.
            Contact contact = new Contact();
            order.getEmails().add(contact);
        }
        
        setButtonStyle(receiverItem.findViewById(R.id.addContact));
        
        // Remembers which row asked, then opens the client's email list when there is a client
        // with a positive id, or the device contacts otherwise. The choice comes back through
        // updateReceiver.
        receiverItem.findViewById(R.id.addContact).setOnClickListener(view -> {
            if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                receiverPosition = receiversContainer.indexOfChild(receiverItem);
            }

            if (client != null && client.getId() > 0) {
                listener.initEmailsList();
            } else {
                listener.initDeviceContacts();
            }
        });

        // For a real client, a long press offers both sources in a popup. Returning true consumes
        // the press so the normal click does not also fire.
        receiverItem.findViewById(R.id.addContact).setOnLongClickListener(v -> {
            if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                receiverPosition = receiversContainer.indexOfChild(receiverItem);
            }

            if (client != null && client.getId() > 0) {
                initPopup(receiverItem.findViewById(R.id.addContact));
            }

            return true;
        });

        // Clicks less than 200 ms after the previous one are ignored. The row's index is taken
        // before removal, the matching email is removed and saved, then the view is removed. The
        // last remaining row loses its delete icon, and adding is allowed again.
        receiverItem.findViewById(R.id.deleteContact).setOnClickListener(view -> {
            // Preventing double, very fast clicks
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 200L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                receiverPosition = receiversContainer.indexOfChild(receiverItem);
            }
            if (order.getEmails().size() > receiverPosition) {
                order.getEmails().remove(receiverPosition);
                listener.saveEmails();
            }
            receiversContainer.removeView(receiverItem);

            if (receiversContainer.getChildCount() == 1) {
                receiversContainer.getChildAt(0).findViewById(R.id.deleteContact)
                        .setVisibility(View.GONE);
            }
            addReceiverButton.setEnabled(true);
        });

        ((EditText)receiverItem.findViewById(R.id.receiverName))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        // Only typing in the focused field writes to the order, so programmatic
                        // setText calls from updateReceiver or rebuilding are ignored. The row's
                        // current index is looked up each time, since deletions shift rows.
                        if (myActivity.getCurrentFocus() == receiverItem
                                .findViewById(R.id.receiverName)) {
                            if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                                receiverPosition = receiversContainer.indexOfChild(receiverItem);
                            }

                            if (!order.getEmails().isEmpty()) {
                                order.getEmails().get(receiverPosition).setName(s.toString());
                            }
                            listener.saveEmails();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

        ((EditText)receiverItem.findViewById(R.id.receiverEmail))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        // Same focus rule as the name field. The email is saved on every keystroke
                        // and validated only when sending.
                        if (myActivity.getCurrentFocus() == receiverItem.findViewById(R.id.receiverEmail)) {
                            if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                                receiverPosition = receiversContainer.indexOfChild(receiverItem);
                            }

                            if (!order.getEmails().isEmpty()) {
                                order.getEmails().get(receiverPosition).setEmail(s.toString());
                            }
                            listener.saveEmails();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


        // Text colours and the state drawables of both fields are applied before the row is added.
        myActivity.setTextViewStyles(receiverItem, myActivity.getResources().getColor(R.color.orders_main_color));
        setEditTextStyle((EditText) receiverItem.findViewById(R.id.receiverEmail));
        setEditTextStyle((EditText) receiverItem.findViewById(R.id.receiverName));

        receiversContainer.addView(receiverItem);
    }

    /*******************
     * Accounts
     ******************/
    private void initAccountLayout() {
        // Shown only with the MULTIACCOUNT module. An empty account name is shown as "-", and
        // tapping opens the account selection list.
        if (myActivity.hasModule("MULTIACCOUNT")) {
            accountLayout.setVisibility(View.VISIBLE);

            String selectedAccountName = order.getSelectedAccountName();

            ((TextView) accountLayout.findViewById(R.id.selectedAccountTextView)).setText(
                    selectedAccountName.isEmpty() ? "-"
                            : selectedAccountName);

            accountLayout.setOnClickListener(view -> selectionListEvent(SelectionListFragment.TYPE_ACCOUNT_TYPE));
        } else {
            accountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only with the ORDERS_SERIES module. getSerieSelected is given the localized "without
     * series" label to use when no series is chosen.
     */
    private void initSeriesLayout() {
        if (myActivity.hasModule("ORDERS_SERIES")) {
            orderSeriesLayout.setVisibility(View.VISIBLE);

            orderSeriesText.setText(order.getSerieSelected(
                    myActivity.getString(R.string.without_serie)).getName());

            orderSeriesLayout.setOnClickListener(view ->
                    selectionListEvent(SelectionListFragment.TYPE_SERIES));
        } else {
            orderSeriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the billing list, no order is passed. The entries are served by getListElements, and
     * the class name is used as the dialog's tag.
     */
    private void selectionListEvent(int typesList) {
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null,
                typesList, -1, false,
                true,true);
        selectionListFragment.show(getChildFragmentManager(),
                selectionListFragment.getClass().toString());
    }

    /**
     * The list is dismissed before dispatching on the chosen object's type. Each type updates its
     * label, writes the choice into the order and calls the matching save. Any other type is
     * ignored.
     */
    @Override
    public void selectObject(Object object) {

        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
        if (object instanceof Account) {
            Account account = (Account) object;
            order.setSelectedAccount(account);
            ((TextView) accountLayout.findViewById(R.id.selectedAccountTextView))
                    .setText(account.getName());
            listener.saveAccount();
        } else if (object instanceof BillingType) {
            ((TextView) getView().findViewById(R.id.orderBillingCompany)).setText(
                    ((BillingType) object).getName());
            order.setSelectedBillingType(((BillingType) object));
            listener.saveBillingType();
        } else if (object instanceof Serie) {
            orderSeriesText.setText(((Serie) object).getName());
            order.setSelectedSerie((Serie) object);
            listener.saveSeries();
        }

    }

    @Override
    public List<BrasaRexObject> getListElements(int listType) {

        // Each type returns a new list built from the order's data, with billing types depending
        // on the client. An unknown type gets an empty list.
        if (listType == SelectionListFragment.TYPE_ACCOUNT_TYPE) {
            return new ArrayList<>(order.getAccounts());
        } else if (listType == SelectionListFragment.TYPE_BILLING_TYPE) {
            return new ArrayList<>(order.getBillingTypes(client));
        } else if (listType == SelectionListFragment.TYPE_SERIES) {
            return new ArrayList<>(initSeriesToSelect());
        }
        return new ArrayList<>();
    }

    @Override
    public void cancelButton() {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    @Override
    public void selectionListFragmentCreated() {
        //Do nothing
    }

    /**
     * The "without series" entry comes first and is marked selected when the order has no
     * non-empty series selected. The order's own series follow it.
     */
    private ArrayList<BrasaRexObject> initSeriesToSelect() {
        ArrayList<BrasaRexObject> seriesList = new ArrayList<>();

        Serie defaultSerie = new Serie(myActivity.getString(R.string.without_serie));
        defaultSerie.setSelected(!order.getSerieSelected().isNotEmpty());

        seriesList.add(defaultSerie);
        seriesList.addAll(order.getSeries());

        return seriesList;
    }

    /*******************
     * ModuleConfigurations
     ******************/
    private void setConfigurations (ViewGroup viewGroup) {
        // Field configurations run first. The billing row is then locked for closed orders or when
        // the configuration marks it read-only, with the resource flag as the default. INVISIBLE
        // hides the arrow but keeps its space.
        setViewsVisibilityOrder(viewGroup);

        if (!order.isOpen(myActivity) || orderConfigurations.isReadOnly(getString(R.string.order_billing_type_code),
                myActivity.getResources().getBoolean(R.bool.read_only_order_billing_company))) {
            viewGroup.findViewById(R.id.orderBillingCompanyArrow).setVisibility(View.INVISIBLE);
            viewGroup.findViewById(R.id.orderBillingCompanyLayout).setEnabled(false);
        }
    }

    /**
     * Each field configuration walks the whole view tree, so the work grows with the number of
     * configurations times the number of views.
     */
    private void setViewsVisibilityOrder(ViewGroup viewGroup) {
        if (!orderConfigurations.getFieldConfigurations().isEmpty()) {
            for (FieldConfiguration fieldConfiguration:
                    orderConfigurations.getFieldConfigurations()) {
                recursiveViewsVisibility(viewGroup, fieldConfiguration);
            }
        }
    }

    /**
     * Matches a child's String tag against the configuration code ignoring case. Example: tag
     * "comments" matches code "COMMENTS". A child with a String tag is not searched further, even
     * when it is a ViewGroup.
     */
    private void recursiveViewsVisibility(ViewGroup viewGroup, FieldConfiguration fieldConfiguration) {
        View child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            child = viewGroup.getChildAt(i);
            if (child.getTag() instanceof String) {
                if (fieldConfiguration.getCode().equalsIgnoreCase((String) child.getTag())) {
                    fieldConfiguration.setFieldConfiguration(xmlSkin, myActivity, child,
                            orderConfigurationType);
                }
            } else {
                if (child instanceof ViewGroup) {
                    recursiveViewsVisibility((ViewGroup) child, fieldConfiguration);
                }
            }
        }
    }

    /*******************
     * Xml Skin Styles
     ******************/
    private void setXmlSkinStyles(View view) {
        // Applies text colours to the whole tree, then buttons, icons, tabs and the two custom
        // fonts.
        myActivity.setTextViewStyles((ViewGroup)view,
                myActivity.getResources().getColor(R.color.orders_main_color));
        setButtonStyles(view);
        setIconStyles(view);
        setTabsStyle(view);
        setSpecificXmlSkinFonts(view);
    }

    /**
     * A non-empty skin colour string gives the profile colour, with disabled and pressed shades
     * generated from it. Otherwise resource colours are used, and the disabled and pressed colours
     * are the same alpha resource.
     */
    private void setColors() {
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = myActivity.getResources().getColor(R.color.orders_main_color);
            disabledColor = myActivity.getResources().getColor(R.color.orders_main_color_alpha3);
            pressedColor = myActivity.getResources().getColor(R.color.orders_main_color_alpha3);
        }
    }

    /**
     * Light font for the order name and medium font for the order id, through the activity's
     * profile font helpers.
     */
    private void setSpecificXmlSkinFonts(View view) {
        myActivity.setProfileLightFontFamily(orderInfoName, "fonts/sf-ui-display-ultralight-webfont.ttf");
        myActivity.setProfileBoldFontFamily((TextView)view.findViewById(R.id.orderInfoCode), "fonts/sf-ui-display-medium-webfont.ttf");
    }

    /**
     * The cancel button gets its own drawables: filled, transparent with a profile-coloured
     * stroke, and disabled. Every other button goes through setButtonStyle, and the
     * joint-conversion button also gets a white-tinted joint icon.
     */
    private void setButtonStyles(View view) {
        deliveryCancelButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                        profileColor),
                myActivity.createDrawableButton(disabledColor, disabledColor)));
        deliveryCancelButton.setTextColor(((MyActivity)getContext()).setColorListState(
                getResources().getColor(R.color.white), profileColor,
                profileColor, profileColor));

        setButtonStyle(deliverySaveButton);
        setButtonStyle(view.findViewById(R.id.orderInfoStore));
        setButtonStyle(view.findViewById(R.id.orderInfoSend));
        setButtonStyle(view.findViewById(R.id.promoButton));
        setButtonStyle(convertToOrderButton);
        setButtonStyle(convertToJointButton);
        setButtonStyle(convertToJointButton);
        ((MyActivity)getActivity()).paintStateListDrawableLeft(convertToJointButton,
                getResources().getDrawable(R.drawable.ic_order_type_joint),
                getResources().getDrawable(R.drawable.ic_order_type_joint),
                getResources().getDrawable(R.drawable.ic_order_type_joint),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white));
        setButtonStyle(updateJointOrderButton);
        setButtonStyle(closeOrderButton);
        setButtonStyle(addReceiverButton);
        setToggleStyle(view.findViewById(R.id.notifyToCompanyToggle));
        setToggleStyle(view.findViewById(R.id.notifyToUserToggle));
        myActivity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientInfoHasReserve),
                getResources().getDrawable(R.drawable.ic_reserve),
                getResources().getDrawable(R.drawable.ic_reserve),
                getResources().getDrawable(R.drawable.ic_reserve),
                profileColor, profileColor, profileColor);
    }

    /**
     * Builds the state background from solid pressed, profile and disabled colour drawables, all
     * computed in setColors.
     */
    private void setButtonStyle(View view) {
        view.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(pressedColor, pressedColor),
                myActivity.createDrawableButton(profileColor, profileColor),
                myActivity.createDrawableButton(disabledColor, disabledColor)));
    }

    /**
     * Transparent fills with a grey, profile or red stroke are handed to paintStateEditText. The
     * highlight and compound drawables are tinted from the same colours.
     */
    private void setEditTextStyle(EditText editText) {
        Drawable drawableNormal = ((MyActivity)getContext()).createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color));
        Drawable drawablePressed = ((MyActivity)getContext()).createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                profileColor);
        Drawable drawableError = ((MyActivity)getContext()).createDrawableButton(
                getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red));

        ((MyActivity)getContext()).paintStateEditText(editText, drawablePressed, drawableNormal,
                drawableError);
        editText.setHighlightColor(disabledColor);
        ((MyActivity)getContext()).setEditTextDrawablesColor(editText, profileColor);
    }

    /**
     * The three creation-type radios and the signature edit button are all tinted with the profile
     * colour. Radios use the disabled colour for their disabled state.
     */
    private void setIconStyles(View view) {
        setRadioStyle(view.findViewById(R.id.orderInfoPresRadio));
        setRadioStyle(view.findViewById(R.id.orderInfoTelRadio));
        setRadioStyle(view.findViewById(R.id.orderInfoEmailRadio));
        myActivity.paintStateListDrawable((ImageButton) view.findViewById(R.id.orderInfoEditSignature),
                getResources().getDrawable(R.drawable.ic_edit_signature_pressed),
                getResources().getDrawable(R.drawable.ic_edit_signature_pressed),
                getResources().getDrawable(R.drawable.ic_edit_signature_normal),
                getResources().getDrawable(R.drawable.ic_edit_signature_normal),
                profileColor, profileColor, profileColor, profileColor);
    }

    /**
     * The checked, disabled and normal radio icons are passed together with their tints to the
     * activity's state painter.
     */
    private void setRadioStyle(RadioButton radioButton) {
        myActivity.paintStateListDrawableRadio(radioButton,
                getResources().getDrawable(R.drawable.ic_radio_button_checked),
                getResources().getDrawable(R.drawable.ic_radio_button_checked),
                getResources().getDrawable(R.drawable.ic_radio_button_disabled),
                getResources().getDrawable(R.drawable.ic_radio_button_normal),
                profileColor, profileColor, disabledColor, profileColor);
    }

    /**
     * Both comment tabs are painted with the profile colour.
     */
    private void setTabsStyle(View view) {
        myActivity.paintTabStyle(view.findViewById(R.id.orderInfoTabRight), profileColor);
        myActivity.paintTabStyle(view.findViewById(R.id.orderInfoTabLeft), profileColor);
    }

    /**
     * On and off toggle icons are tinted with the profile colour and the disabled colour.
     */
    private void setToggleStyle(ToggleButton toggleButton) {
        myActivity.paintStateListDrawable(toggleButton,
                getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off),
                profileColor, disabledColor, profileColor);
    }

    /**
     * Only hides the joint update and close buttons. It changes neither the order's status nor any
     * other view.
     */
    public void hideJointOrderButtons() {
        updateJointOrderButton.setVisibility(View.GONE);
        closeOrderButton.setVisibility(View.GONE);
    }
}
