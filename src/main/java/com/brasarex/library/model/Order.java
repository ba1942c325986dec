/*
 * Holds an order as Gson reads it, together with the rules the order screens apply to it. The
 * constructor gives every String "", every list an empty ArrayList, type TYPE_ORDER and status
 * STATUS_PENDING. A new order then goes through setDefaults or setDefaultsFromTaskReport, which
 * date it, may fill the delivery date and copy the client's or task's values. The state checks
 * combine statusId, typeId and userId with activity settings. The delivery helpers compare day
 * timestamps with the minimum day and the lines' dates. Billing types, accounts and series are
 * selected through a flag on each item, and an empty object is returned when none is flagged.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An order (or offer, reserve, joint order...) with its lines, totals, delivery and payment
 * conditions. OrdersGsonParser reads it by reflection from the keys below, OrdersJSONParser writes
 * it back (orderToJSON and the single-field builders).
 */
public class Order extends BrasaRexObject {

    /**
     * Status ids: a pending order is the open draft; the others are closed.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_REALIZED = 2;
    public static final int STATUS_SENT = 3;
    public static final int STATUS_EXPORTED = 4;
    public static final int STATUS_SYNCHRONIZED = 6;
    /**
     * STATUS_EXPORTED and STATUS_EXPORTED_2 get the same exported label in getStatusName.
     */
    public static final int STATUS_EXPORTED_2 = 14;

    /**
     * Type ids, as the type filter of the orders list uses them.
     */
    public static final int TYPE_ORDER = 1;
    /**
     * isTypeOffer groups all three offer ids. canBeConvertedToOrder accepts only the first two.
     */
    public static final int TYPE_OFFER = 8;
    public static final int TYPE_OFFER_ACCEPTED = 9;
    public static final int TYPE_OFFER_REJECTED = 10;
    public static final int TYPE_JOINT = 13;
    public static final int TYPE_RESERVE = 14;

    /**
     * Method path returned by getUploadMethodName. For an order, the upload is the signature.
     */
    private static final String UPLOAD_SIGNATURE_METHOD_NAME = "method/order.uploadSignature?ssid=YOUR_SSID";

    /**
     * Numeric id used by getCpObjectId and by every remote file path below.
     */
    @SerializedName("product_order_id")
    private long orderId;
    /**
     * The key id holds the order's display name, not its numeric id. getName and getOrderName both
     * return it.
     */
    @SerializedName("id")
    private String orderName;
    private String token;
    private String code;
    @SerializedName("parent_id")
    private long parentId;
    /**
     * Owner user. canBeEdited, canBeDeleted and canBeReopened compare it with the current user.
     */
    @SerializedName("user_id")
    private int userId;
    @SerializedName("owner_name")
    private String ownerName;
    @SerializedName("type_id")
    private int typeId;
    @SerializedName("type_name")
    private String type;
    /**
     * Drives the label, colour and background methods. status keeps the server's own label for ids
     * that have no local string.
     */
    @SerializedName("status_id")
    private int statusId;
    @SerializedName("status_name")
    private String status;
    @SerializedName("mode_id")
    private int modeId;
    @SerializedName("creation_type")
    private int creationType;
    @SerializedName("product_order_acceptance_id")
    private int acceptanceId;
    @SerializedName("is_updated")
    private boolean updated;
    /**
     * Links the order to a task report; 0 means no link (see isAssignedToTaskStatusHistoryId).
     */
    @SerializedName("task_status_history_id")
    private long taskStatusHistoryId;
    @SerializedName("task_name")
    private String taskName;

    /**
     * 0 means no client is assigned (see isAssignedToClient).
     */
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("client_name")
    private String clientName;
    @SerializedName("address_id")
    private long addressId;
    @SerializedName("billing_address_id")
    private long billingAddressId;
    @SerializedName("send_address_id")
    private long sendAddressId;
    @SerializedName("contact_id")
    private long contactId;
    @SerializedName("contact_person")
    private String contact;
    /**
     * Order e-mail recipients, read from the key recipients. assignClientValues replaces this
     * list.
     */
    @SerializedName("recipients")
    private List<Contact> emails;
    @SerializedName("provider_id")
    private long providerId;
    @SerializedName("campaign_id")
    private long campaignId;
    @SerializedName("warehouse_id")
    private long warehouseId;

    /**
     * setDefaults stamps this with today's timestamp.
     */
    @SerializedName("date_at")
    private long date;
    /**
     * 0 means no delivery date is chosen; checkDeliveryDate accepts that.
     */
    @SerializedName("delivery_at")
    private long deliveryDate;
    @SerializedName("date_delivery_from")
    private long dateDeliveryFrom;
    @SerializedName("date_delivery_to")
    private long dateDeliveryTo;
    @SerializedName("date_delivery_from_extra")
    private long dateDeliveryFromExtra;
    @SerializedName("date_delivery_to_extra")
    private long dateDeliveryToExtra;
    @SerializedName("delivery_schedule")
    private List<Delivery> dateDeliveryList;

    private String comment;
    /**
     * Internal notes as newline-separated lines. setDeliveryDateModifiedInternalNote rewrites it
     * line by line.
     */
    @SerializedName("inner_notes")
    private String innerNote;
    private String conditions;
    private String signature;
    @SerializedName("notify_to_company")
    private boolean notifyToCompany;
    @SerializedName("notify_to_provider")
    private boolean notifyToProvider;
    @SerializedName("notify_to_user")
    private boolean notifyToUser;
    @SerializedName("date_aux1")
    private long dateAux1;
    @SerializedName("date_aux2")
    private long dateAux2;
    @SerializedName("text_aux1")
    private String textAux1;
    @SerializedName("text_aux2")
    private String textAux2;
    @SerializedName("text_aux3")
    private String textAux3;

    @SerializedName("price_total")
    private double priceTotal;
    private double items;
    @SerializedName("symbol_left")
    private String symbolLeft;
    @SerializedName("symbol_right")
    private String symbolRight;
    @SerializedName("spent_points")
    private double spentPoints;
    @SerializedName("available_points")
    private double availablePoints;
    @SerializedName("pricelist_id")
    private long priceListId;
    @SerializedName("payment_method_id")
    private long paymentMethodId;
    /**
     * The chosen payment term, matched by id against payterms in getActivePayterm.
     */
    @SerializedName("payment_terms_id")
    private long paytermId;
    private List<Payterm> payterms;
    @SerializedName("paymentdues")
    private List<PaymentDue> paymentDues;

    /**
     * The delivery and price checks iterate these lines. The bundle lookups go through families
     * instead.
     */
    private List<OrderLine> lines;
    private List<OrderFamily> families;
    @SerializedName("other_families")
    private List<OrderFamily> otherFamilies;
    @SerializedName("total_families")
    private double totalFamilies;
    @SerializedName("total_other")
    private double totalOther;
    private List<String> images;
    private List<String> pdfs;

    private List<Account> accounts;
    @SerializedName("billing_types")
    private List<BillingType> billingTypes;
    private List<Serie> series;

    // Client state, never read from JSON
    private List<List<ProductGroupedType>> bundleAssistantSteps;
    private boolean selected;

    public Order() {
        // Gson calls this no-argument constructor, so keys missing from the JSON keep the defaults
        // set below.
        this(0);
    }

    /**
     * An order known only by its id, to be loaded from the core.
     */
    public Order(long orderId) {
        this.orderId = orderId;
        this.orderName = "";
        this.token = "";
        this.code = "";
        this.parentId = 0;
        this.ownerName = "";
        // A new order starts as an open draft of the plain order type until setDefaults or the
        // JSON changes it.
        this.typeId = TYPE_ORDER;
        this.type = "";
        this.statusId = STATUS_PENDING;
        this.status = "";
        this.taskName = "";
        this.clientName = "";
        this.contact = "";
        this.emails = new ArrayList<>();
        this.dateDeliveryList = new ArrayList<>();
        this.comment = "";
        this.innerNote = "";
        this.conditions = "";
        this.signature = "";
        this.textAux1 = "";
        this.textAux2 = "";
        this.textAux3 = "";
        this.symbolLeft = "";
        this.symbolRight = "";
        this.payterms = new ArrayList<>();
        this.paymentDues = new ArrayList<>();
        this.lines = new ArrayList<>();
        this.families = new ArrayList<>();
        this.otherFamilies = new ArrayList<>();
        this.images = new ArrayList<>();
        this.pdfs = new ArrayList<>();
        this.accounts = new ArrayList<>();
        this.billingTypes = new ArrayList<>();
        this.series = new ArrayList<>();
        this.bundleAssistantSteps = new ArrayList<>();
    }

    //<editor-fold desc="New orders">

    /**
     * A new order of that type for the user, with the client's addresses, contact and conditions,
     * dated now and, when the delivery date is used, delivered after the configured days.
     */
    public void setDefaults(int typeId, int userId, ClientObject client, MyActivity activity) {
        this.typeId = typeId;
        this.userId = userId;
        this.statusId = STATUS_PENDING;
        // If the delivery-date setting is off, deliveryDate keeps its current value, which is 0
        // for a new order.
        this.date = AppUtils.todayTimestamp();
        if (OrdersActivity.showOrderDeliveryDate(activity)) {
            this.deliveryDate = getMinDeliveryDate(activity);
        }
        // A null client leaves the client fields as they were.
        if (client != null) {
            assignClientValues(client);
        }
    }

    /**
     * A new order made from a task report: the task's client, address and contact, linked to the
     * report (its task status history). Without a task, the active client is used.
     */
    public void setDefaultsFromTaskReport(int typeId, int userId, Task task, Response response, MyActivity activity) {
        // setDefaults gets the active client only when there is no task. With a task it gets null
        // and the task's values are written below, so in that case the client's payment method,
        // price list and order e-mail are not copied.
        setDefaults(typeId, userId, task == null ? activity.getActiveClient() : null, activity);
        if (task != null) {
            this.clientId = task.getClientId();
            this.clientName = task.getClientName();
            this.addressId = task.getAddressId();
            // The task's single address is used as main, send and billing address.
            this.sendAddressId = task.getAddressId();
            this.billingAddressId = task.getAddressId();
            this.contactId = task.getContactId();
            this.campaignId = task.getCampaignId();
        }
        // The report link is set independently of the task, so a response without a task still
        // links the order.
        if (response != null) {
            this.taskStatusHistoryId = response.getTaskStatusHistoryId();
        }
    }

    /**
     * Takes the client's default addresses and contact, its payment method and price list and
     * its order e-mail.
     */
    public void assignClientValues(ClientObject client) {
        if (client == null) {
            return;
        }
        this.clientId = client.getId();
        this.clientName = client.getName();
        this.addressId = client.getDefaultAddressId();
        this.billingAddressId = client.getDefaultBillingAddressId();
        this.sendAddressId = client.getDefaultSendAddressId();
        this.contactId = client.getDefaultContactId();
        this.paymentMethodId = client.getPaymentMethodId();
        this.priceListId = client.getPriceList().getPriceListId();
        Contact orderEmail = client.getDefaultOrderEmail();
        // The contact name comes from the order e-mail contact even when that contact has no
        // address. Only the recipients list depends on the address.
        this.contact = orderEmail.getName();
        // The recipients list is replaced, not merged, so any earlier recipients are dropped.
        this.emails = new ArrayList<>();
        if (!orderEmail.getEmail().isEmpty()) {
            this.emails.add(orderEmail);
        }
    }

    /**
     * The billing options are named after the client: the client itself, its distributor (the
     * parent of an indirect client), or the option's own name.
     */
    public void assignBillingDisplayNames(ClientObject client) {
        for (BillingType billingType : billingTypes) {
            // The id is narrowed to int to match the BillingType constants. Example: for an
            // indirect client, the distributor option shows client.getParent(). For a direct
            // client or no client, it keeps its own billing type name.
            switch ((int) billingType.getId()) {
                case BillingType.TYPE_CLIENT:
                    billingType.setDisplayName(client != null ? client.getName() : billingType.getBillingTypeName());
                    break;
                case BillingType.TYPE_DISTRIBUTOR:
                    billingType.setDisplayName(client != null && client.isIndirect() ? client.getParent() : billingType.getBillingTypeName());
                    break;
                default:
                    billingType.setDisplayName(billingType.getBillingTypeName());
            }
        }
    }

    /**
     * The distributor option is offered only for an indirect client.
     */
    public List<BillingType> getBillingTypes(ClientObject client) {
        // A new list is built on each call, and the order's own list keeps every option. A
        // selected distributor option stays selected even when it is left out of this result.
        List<BillingType> result = new ArrayList<>();
        for (BillingType billingType : billingTypes) {
            if (billingType.getId() != BillingType.TYPE_DISTRIBUTOR || (client != null && client.isIndirect())) {
                result.add(billingType);
            }
        }
        return result;
    }

    /**
     * The selected billing option, else an empty one (id 0).
     */
    public BillingType getBillingType() {
        // The first flagged option wins. If several are flagged, only the first counts.
        for (BillingType billingType : billingTypes) {
            if (billingType.getSelected()) {
                return billingType;
            }
        }
        return new BillingType();
    }

    public void setSelectedBillingType(BillingType selectedBillingType) {
        for (BillingType billingType : billingTypes) {
            // Only the option whose id matches is flagged. An option that is not in the list
            // clears every flag.
            billingType.setSelected(billingType.getId() == selectedBillingType.getId());
        }
    }

    //</editor-fold>

    //<editor-fold desc="State">

    /**
     * Only a pending order can still be changed.
     */
    public boolean isOpen(MyActivity activity) {
        return statusId == STATUS_PENDING;
    }

    @Override
    public boolean canBeEdited(int userId) {
        // Editing needs both an open draft and the same owner.
        return statusId == STATUS_PENDING && this.userId == userId;
    }

    @Override
    public boolean canBeCopied(MyActivity activity) {
        return !isTypeReserve() && !activity.ordersDisabled();
    }

    @Override
    public boolean canBeDeleted(MyActivity activity) {
        // Same rule as canBeEdited, with the owner taken from the activity.
        return statusId == STATUS_PENDING && userId == activity.getUserID();
    }

    /**
     * A sent order that was not exported yet can be opened again by its user.
     */
    @Override
    public boolean canBeReopened(int userId) {
        return statusId == STATUS_SENT && this.userId == userId;
    }

    @Override
    public boolean canBeConvertedToJoint(MyActivity activity) {
        // Needs the JOINT_ORDERS module, the plain order type and an open draft.
        return activity.hasModule("JOINT_ORDERS") && typeId == TYPE_ORDER && isOpen(activity);
    }

    @Override
    public boolean canBeConvertedToOrder() {
        return typeId == TYPE_OFFER || typeId == TYPE_OFFER_ACCEPTED;
    }

    public boolean isTypeOffer() {
        return typeId == TYPE_OFFER || typeId == TYPE_OFFER_ACCEPTED || typeId == TYPE_OFFER_REJECTED;
    }

    public boolean isTypeReserve() {
        return typeId == TYPE_RESERVE;
    }

    public boolean isJointOrder() {
        return typeId == TYPE_JOINT;
    }

    public boolean isAssignedToClient() {
        return clientId != 0;
    }

    public boolean isAssignedToTaskStatusHistoryId() {
        return taskStatusHistoryId != 0;
    }

    /**
     * Made from the report of the active task.
     */
    public boolean isAssignedToActiveTask(MyActivity activity) {
        // All three must hold: the order has a report link, a task is active with a response, and
        // that response's history id equals this order's.
        return isAssignedToTaskStatusHistoryId() && activity.isActiveTask() && activity.getActiveResponse() != null
                && activity.getActiveResponse().getTaskStatusHistoryId() == taskStatusHistoryId;
    }

    /**
     * True when the total or a line's prices differ from the same order as saved.
     */
    public boolean pricesChanged(Order savedOrder) {
        // Compared as exact doubles, so any difference in the stored total counts.
        if (priceTotal != savedOrder.getPriceTotal()) {
            return true;
        }
        // Lines are paired by orderLineId. A line with no saved counterpart is never compared, so
        // an added or removed line alone gives false unless the total changed.
        for (OrderLine line : lines) {
            for (OrderLine savedLine : savedOrder.getLines()) {
                if (line.getOrderLineId() == savedLine.getOrderLineId() && savedLine.pricesChanged(line)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getStatusName(Context context) {
        // Ids with no local string fall back to the server's status label.
        switch (statusId) {
            case STATUS_PENDING:
                return context.getString(R.string.status_pending);
            case STATUS_REALIZED:
                return context.getString(R.string.status_realized);
            case STATUS_SENT:
                return context.getString(R.string.status_sent);
            case STATUS_EXPORTED:
            case STATUS_EXPORTED_2:
                return context.getString(R.string.status_exported);
            case STATUS_SYNCHRONIZED:
                return context.getString(R.string.status_synchronized);
            default:
                return status;
        }
    }

    public int getStatusColor(Context context) {
        // Only pending, realized and sent get their own colour; every other status, exported and
        // synchronized included, is grey.
        switch (statusId) {
            case STATUS_PENDING:
                return context.getResources().getColor(R.color.yellow_unchecked);
            case STATUS_REALIZED:
                return context.getResources().getColor(R.color.green_checked);
            case STATUS_SENT:
                return context.getResources().getColor(R.color.orders_main_color);
            default:
                return context.getResources().getColor(R.color.disabled_color_gray);
        }
    }

    public Drawable getOrderStatusBackground(Context context) {
        switch (statusId) {
            case STATUS_PENDING:
                return context.getResources().getDrawable(R.drawable.order_status_pending_background);
            case STATUS_REALIZED:
                return context.getResources().getDrawable(R.drawable.order_status_realized_background);
            case STATUS_SENT:
                return context.getResources().getDrawable(R.drawable.order_status_sent_background);
            default:
                return context.getResources().getDrawable(R.drawable.order_status_unknown_background);
        }
    }

    public Drawable getOrderCircleStatusBackground(MyActivity activity) {
        // Returns the same drawable as getOrderStatusBackground, with the activity used as the
        // Context.
        return getOrderStatusBackground(activity);
    }

    public Drawable getOrderTypeIcon(Context context) {
        return getOrderTypeIcon(context, typeId);
    }

    /**
     * Joint orders and offers have their own icon; the other types share the orders one.
     */
    public static Drawable getOrderTypeIcon(Context context, int typeId) {
        int icon;
        switch (typeId) {
            case TYPE_JOINT:
                icon = R.drawable.ic_order_type_joint;
                break;
            case TYPE_OFFER:
            case TYPE_OFFER_ACCEPTED:
            case TYPE_OFFER_REJECTED:
                icon = R.drawable.ic_order_view;
                break;
            default:
                icon = R.drawable.ic_sliding_menu_orders;
        }
        return context.getResources().getDrawable(icon);
    }

    /**
     * Maximum length of the order comment (orders_comments_max_length); 0 means no limit.
     */
    public static int commentsMaxLength(Context context) {
        // The setting is stored as a string, so it is trimmed and parsed. A missing key gives "0",
        // and text that is not a number also gives 0. Example: " 250 " gives 250.
        try {
            return Integer.parseInt(context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE)
                    .getString("orders_comments_max_length", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Confirmation asked before answering a project order: recalculating it (acceptance 3) or
     * sending the answer.
     */
    public static String getSendProjectOrderMessage(MyActivity activity, int acceptance) {
        if (acceptance == 3) {
            return activity.getString(R.string.project_order_calculation_pending);
        }
        return activity.getString(R.string.orders_message_send_message);
    }

    //</editor-fold>

    //<editor-fold desc="Delivery">

    /**
     * The first day an order may be delivered: today plus the configured delivery days.
     */
    public long getMinDeliveryDate(MyActivity activity) {
        // The result is a day timestamp. checkDeliveryDate and
        // generateDeliveryDateModifiedInternalNote compare it with dayTimestamp of the order's
        // date, so both sides are reduced the same way.
        return AppUtils.dayTimestamp(AppUtils.daysTimestamp(OrdersActivity.getOrdersDeliveryDateOffset(activity)));
    }

    /**
     * The latest delivery date of the lines (the lots that arrive last); 0 when none has one.
     */
    public long getLotsMaxDeliveryDate() {
        // Starting from 0 means lines with no date (0) never raise the maximum.
        long maxDate = 0;
        for (OrderLine line : lines) {
            if (line.getDeliveryDate() > maxDate) {
                maxDate = line.getDeliveryDate();
            }
        }
        return maxDate;
    }

    /**
     * 0 when the date is fine, 1 when some lines arrive after it (allowed, with a warning), 2 when
     * it is before the first allowed day (rejected). No date (0) is fine.
     */
    public int checkDeliveryDate(long deliveryDate, MyActivity activity) {
        if (deliveryDate == 0) {
            return 0;
        }
        // The minimum is checked first. Example: with minimum day D, a date of D-1 returns 2 even
        // if lots arrive later. D with a lot arriving at D+3 returns 1. D+3 returns 0.
        if (AppUtils.dayTimestamp(deliveryDate) < getMinDeliveryDate(activity)) {
            return 2;
        }
        long lotsMaxDeliveryDate = getLotsMaxDeliveryDate();
        if (lotsMaxDeliveryDate != 0 && AppUtils.dayTimestamp(deliveryDate) < AppUtils.dayTimestamp(lotsMaxDeliveryDate)) {
            return 1;
        }
        return 0;
    }

    /**
     * False when a line arrives after the order's delivery date.
     */
    public boolean checkLineDeliveryDates() {
        // Stops at the first line whose isDeliveryDateExceeded is true for the order's delivery
        // date.
        for (OrderLine line : lines) {
            if (line.isDeliveryDateExceeded(deliveryDate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method and the one below split the lines with the same isDeliveryDateExceeded test, so
     * their two sums add up to the items of every line.
     */
    public float getOrderItemsOnDeliveryDate() {
        float orderItems = 0;
        for (OrderLine line : lines) {
            if (!line.isDeliveryDateExceeded(deliveryDate)) {
                orderItems += line.getOrderItems();
            }
        }
        return orderItems;
    }

    public float getOrderItemsAboveDeliveryDate() {
        float orderItems = 0;
        for (OrderLine line : lines) {
            if (line.isDeliveryDateExceeded(deliveryDate)) {
                orderItems += line.getOrderItems();
            }
        }
        return orderItems;
    }

    /**
     * Whether the internal note must tell that the delivery date was changed: the setting asks
     * for it and the date is not the default one.
     */
    public boolean generateDeliveryDateModifiedInternalNote(MyActivity activity) {
        // Example: with the setting on, a date two days after the minimum gives true. The minimum
        // day itself, or no date, gives false.
        return OrdersActivity.orderDeliveryDateModifiedInternalNote(activity) && deliveryDate != 0
                && AppUtils.dayTimestamp(deliveryDate) != getMinDeliveryDate(activity);
    }

    /**
     * Adds (or removes) the line of the internal note that tells the changed delivery date. Only
     * one such line is kept.
     */
    public void setDeliveryDateModifiedInternalNote(boolean add, MyActivity activity) {
        String label = activity.getString(R.string.order_delivery_date_modified_internal_note);
        StringBuilder note = new StringBuilder();
        // Every existing line that starts with the label is dropped and empty lines are removed. A
        // repeated call therefore replaces the note line instead of adding a second one.
        for (String line : innerNote.split("\n")) {
            if (!line.isEmpty() && !line.startsWith(label)) {
                note.append(note.length() == 0 ? "" : "\n").append(line);
            }
        }
        // With add false, the label line is only removed. Example: "A\n<label> <old date>\nB" with
        // add true becomes "A\nB\n<label> <new date>", with the label line moved to the end.
        if (add) {
            note.append(note.length() == 0 ? "" : "\n").append(label).append(" ")
                    .append(AppUtils.timestampToStringDate(deliveryDate));
        }
        innerNote = note.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Addresses">

    /**
     * The client's address the order is sent to; an empty one (id 0) when not set.
     */
    public Address getSendAddress(ClientObject client) {
        if (client == null) {
            return new Address(0L);
        }
        return client.getAddress(sendAddressId);
    }

    /**
     * Sends the order to that address. The billing address stays, or becomes the client's one
     * when the order had none.
     */
    public void updateSendAddress(Address address, ClientObject client) {
        // Only the billing address may be filled in here; the main addressId is left unchanged.
        this.sendAddressId = address.getAddressId();
        if (billingAddressId == 0 && client != null) {
            this.billingAddressId = client.getDefaultBillingAddressId();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Payment">

    /**
     * The chosen payment term, else an empty one (id 0).
     */
    public Payterm getActivePayterm() {
        // Matched by id. With paytermId 0, or an id not in payterms, an empty Payterm is returned,
        // and its amounts decide the limits below.
        for (Payterm payterm : payterms) {
            if (payterm.getId() == paytermId) {
                return payterm;
            }
        }
        return new Payterm();
    }

    /**
     * Minimum total of the chosen payment term.
     */
    public double getMinImport() {
        return getActivePayterm().getMinAmount();
    }

    /**
     * Maximum total of the chosen payment term; without one there is no maximum.
     */
    public double getMaxImport() {
        int maxAmount = getActivePayterm().getMaxAmount();
        // maxAmount is an int, and 0 or less means unlimited. Example: a maximum of 500 gives
        // 500.0; 0 gives Double.MAX_VALUE.
        return maxAmount > 0 ? maxAmount : Double.MAX_VALUE;
    }

    //</editor-fold>

    //<editor-fold desc="Accounts and series">

    public Account getSelectedAccount() {
        // Same pattern as the billing options: the first selected account wins, else an empty
        // Account.
        for (Account account : accounts) {
            if (account.isSelected()) {
                return account;
            }
        }
        return new Account();
    }

    public String getSelectedAccountName() {
        return getSelectedAccount().getName();
    }

    public void setSelectedAccount(Account selectedAccount) {
        for (Account account : accounts) {
            // Matched by getCpObjectId. An account that is not in the list clears every flag.
            account.setSelected(account.getCpObjectId() == selectedAccount.getCpObjectId());
        }
    }

    public Serie getSerieSelected() {
        for (Serie serie : series) {
            if (serie.isSelected()) {
                return serie;
            }
        }
        return new Serie();
    }

    /**
     * The selected serie, else one with that name and no id.
     */
    public Serie getSerieSelected(String defaultName) {
        Serie serie = getSerieSelected();
        // Serie.isNotEmpty decides whether a selection exists; otherwise a new Serie carries
        // defaultName.
        return serie.isNotEmpty() ? serie : new Serie(defaultName);
    }

    public void setSelectedSerie(Serie selectedSerie) {
        for (Serie serie : series) {
            // Same matching as setSelectedAccount.
            serie.setSelected(serie.getCpObjectId() == selectedSerie.getCpObjectId());
        }
    }

    public long getSerieId() {
        // Reports the id of an empty Serie when nothing is selected.
        return getSerieSelected().getCpObjectId();
    }

    //</editor-fold>

    //<editor-fold desc="Project orders">

    /**
     * The family that holds the bundle line, else an empty one (family id 0).
     */
    public OrderFamily getOrderFamilyBundle() {
        for (OrderFamily family : families) {
            // The first family whose hasBundle is true.
            if (family.hasBundle()) {
                return family;
            }
        }
        return new OrderFamily();
    }

    /**
     * The bundle line of the order, else an empty line.
     */
    public OrderLine getOrderLineFamilyBundle() {
        for (OrderLine line : getOrderFamilyBundle().getLines()) {
            // Only lines of TYPE_BUNDLE count. An empty family yields the empty line.
            if (line.getOrderLineTypeId() == OrderLine.TYPE_BUNDLE) {
                return line;
            }
        }
        return new OrderLine();
    }

    public boolean hasBundleAssistantStep(int step) {
        // Valid steps run from 0 to size-1, so callers can check a step before indexing
        // bundleAssistantSteps.
        return step >= 0 && step < bundleAssistantSteps.size();
    }

    public String[] getImagesRemotePath(MyActivity activity) {
        // One remote path per image name, in list order, each built from orderId.
        String[] paths = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            paths[i] = AppUtils.getFileRemotePath(activity, orderId, images.get(i));
        }
        return paths;
    }

    public String getPdfPath(MyActivity activity) {
        // Only the first PDF is used; with no PDFs the result is "".
        return pdfs.isEmpty() ? "" : AppUtils.getFileRemotePath(activity, orderId, pdfs.get(0));
    }

    /**
     * The signature as the server keeps it.
     */
    public String getImageRemotePath(Context context) {
        return AppUtils.getFileRemotePath(context, orderId, signature);
    }

    //</editor-fold>

    @Override
    public long getCpObjectId() {
        return orderId;
    }

    @Override
    public String getName() {
        return orderName;
    }

    @Override
    public String getPhoto() {
        // getPhoto and setPhoto map to the signature, so the photo methods of BrasaRexObject read
        // and write it.
        return signature;
    }

    @Override
    public void setPhoto(String photo) {
        this.signature = photo;
    }

    @Override
    public String getUploadMethodName() {
        return UPLOAD_SIGNATURE_METHOD_NAME;
    }

    //<editor-fold desc="Getters/setters">

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public long getParentId() {
        return parentId;
    }

    public int getUserId() {
        return userId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return status;
    }

    public int getModeId() {
        return modeId;
    }

    public int getCreationType() {
        return creationType;
    }

    public void setCreationType(int creationType) {
        this.creationType = creationType;
    }

    public int getAcceptanceId() {
        return acceptanceId;
    }

    public void setAcceptanceId(int acceptanceId) {
        this.acceptanceId = acceptanceId;
    }

    public boolean isUpdated() {
        return updated;
    }

    public long getTaskStatusHistoryId() {
        return taskStatusHistoryId;
    }

    public String getTaskName() {
        return taskName;
    }

    public long getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public long getAddressId() {
        return addressId;
    }

    public long getBillingAddressId() {
        return billingAddressId;
    }

    public long getSendAddressId() {
        return sendAddressId;
    }

    public long getContactId() {
        return contactId;
    }

    public String getContact() {
        return contact;
    }

    public List<Contact> getEmails() {
        return emails;
    }

    public long getProviderId() {
        return providerId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        // The value is not validated here; checkDeliveryDate does that.
        this.deliveryDate = deliveryDate;
    }

    public long getDateDeliveryFrom() {
        return dateDeliveryFrom;
    }

    public void setDateDeliveryFrom(long dateDeliveryFrom) {
        this.dateDeliveryFrom = dateDeliveryFrom;
    }

    public long getDateDeliveryTo() {
        return dateDeliveryTo;
    }

    public void setDateDeliveryTo(long dateDeliveryTo) {
        this.dateDeliveryTo = dateDeliveryTo;
    }

    public long getDateDeliveryFromExtra() {
        return dateDeliveryFromExtra;
    }

    public long getDateDeliveryToExtra() {
        return dateDeliveryToExtra;
    }

    public List<Delivery> getDateDeliveryList() {
        return dateDeliveryList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInnerNote() {
        return innerNote;
    }

    public void setInnerNote(String innerNote) {
        // Replaces the whole note, including any delivery-date label line.
        this.innerNote = innerNote;
    }

    public String getConditions() {
        return conditions;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isNotifyToCompany() {
        return notifyToCompany;
    }

    public void setNotifyToCompany(boolean notifyToCompany) {
        this.notifyToCompany = notifyToCompany;
    }

    public boolean isNotifyToProvider() {
        return notifyToProvider;
    }

    public boolean isNotifyToUser() {
        return notifyToUser;
    }

    public void setNotifyToUser(boolean notifyToUser) {
        this.notifyToUser = notifyToUser;
    }

    public long getDateAux1() {
        return dateAux1;
    }

    public long getDateAux2() {
        return dateAux2;
    }

    public String getTextAux1() {
        return textAux1;
    }

    public String getTextAux2() {
        return textAux2;
    }

    public String getTextAux3() {
        return textAux3;
    }

    public double getPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(double priceTotal) {
        this.priceTotal = priceTotal;
    }

    public double getItems() {
        return items;
    }

    public void setItems(double items) {
        this.items = items;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }

    public double getSpentPoints() {
        return spentPoints;
    }

    public void setSpentPoints(double spentPoints) {
        this.spentPoints = spentPoints;
    }

    public double getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(double availablePoints) {
        this.availablePoints = availablePoints;
    }

    public long getPriceListId() {
        return priceListId;
    }

    public long getPaymentMethodId() {
        return paymentMethodId;
    }

    public long getPaytermId() {
        return paytermId;
    }

    public void setPaytermId(long paytermId) {
        this.paytermId = paytermId;
    }

    public List<Payterm> getPayterms() {
        return payterms;
    }

    public void setPayterms(List<Payterm> payterms) {
        // paytermId is kept, and getActivePayterm then looks it up in the new list.
        this.payterms = payterms;
    }

    public List<PaymentDue> getPaymentDues() {
        return paymentDues;
    }

    public void setPaymentDues(List<PaymentDue> paymentDues) {
        // Replaces the list wholesale; nothing else on the order is recalculated here.
        this.paymentDues = paymentDues;
    }

    public List<OrderLine> getLines() {
        return lines;
    }

    public List<OrderFamily> getFamilies() {
        return families;
    }

    public List<OrderFamily> getOtherFamilies() {
        return otherFamilies;
    }

    public double getTotalFamilies() {
        return totalFamilies;
    }

    public double getTotalOther() {
        return totalOther;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getPdfs() {
        return pdfs;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public List<Serie> getSeries() {
        return series;
    }

    public List<List<ProductGroupedType>> getBundleAssistantSteps() {
        return bundleAssistantSteps;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //</editor-fold>
}
