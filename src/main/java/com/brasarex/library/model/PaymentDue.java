/*
 * Holds one payment due of an order or a client, filled from JSON keys that the SerializedName
 * annotations map onto the Java field names. The no-argument constructor sets every text field to
 * an empty string and leaves the numbers at zero, so keys that are absent read as "" or 0 rather
 * than null. Two getters derive values: getDueDate returns the term date, and getPaymentType picks
 * between the method name and the mode name. getCpObjectId exposes the payment due id as the
 * object's generic id.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * A payment due of an order or a client: term number, amounts, due date (term_date) and its
 * payment method, mode and status. ClientsJSONParser fills it by hand, OrdersGsonParser by
 * reflection from the same keys.
 */
public class PaymentDue extends BrasaRexObject {

    /**
     * Read from payment_due_id rather than "id"; getCpObjectId returns it as well.
     */
    @SerializedName("payment_due_id")
    private long id;
    private String name;
    private String token;
    /**
     * The JSON key is "terms", but it holds a single term number per payment due.
     */
    @SerializedName("terms")
    private int term;
    private double amount;
    @SerializedName("amount_paid")
    private double amountPaid;
    private double pending;
    @SerializedName("shipping_fees")
    private double shippingFees;
    private String status;
    /**
     * This is the value getDueDate returns; new_term_date below is kept separately and does not
     * change it.
     */
    @SerializedName("term_date")
    private long termDate;
    @SerializedName("new_term_date")
    private long newTermDate;
    @SerializedName("payment_at")
    private long paymentAt;
    private String comments;
    @SerializedName("consignment_id")
    private long consignmentId;
    @SerializedName("payment_method_name")
    private String paymentMethodName;
    @SerializedName("payment_terms_name")
    private String paymentTermsName;
    @SerializedName("paymentdue_mode_id")
    private long paymentDueModeId;
    @SerializedName("paymentdue_mode_name")
    private String paymentDueModeName;
    @SerializedName("paymentdue_status_id")
    private long paymentDueStatusId;
    @SerializedName("paymentdue_status_name")
    private String paymentDueStatusName;
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("client_name")
    private String clientName;
    private String file;

    /**
     * Gson uses this constructor when it is present, so these empty strings survive for every key
     * the JSON leaves out. A key sent as an explicit null can still set the field to null, which
     * is why getPaymentType checks for null.
     */
    public PaymentDue() {
        this.id = 0;
        this.name = "";
        this.token = "";
        this.status = "";
        this.comments = "";
        this.paymentMethodName = "";
        this.paymentTermsName = "";
        this.paymentDueModeName = "";
        this.paymentDueStatusName = "";
        this.clientName = "";
        this.file = "";
    }

    /**
     * The date the payment falls due.
     */
    public long getDueDate() {
        // Same value as getTermDate; newTermDate is not consulted, so a rescheduled date only
        // shows through its own field.
        return termDate;
    }

    /**
     * How it is paid: the payment method, or the payment mode when there is no method.
     */
    public String getPaymentType() {
        // Example: a method name of "Card" gives "Card" whatever the mode is. A method name that
        // is empty or null with the mode "Transfer" gives "Transfer". When both are missing, the
        // result is the mode name as stored, which can be "" or null.
        return paymentMethodName == null || paymentMethodName.isEmpty() ? paymentDueModeName : paymentMethodName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public double getPending() {
        return pending;
    }

    public void setPending(double pending) {
        this.pending = pending;
    }

    public void setShippingFees(double shippingFees) {
        this.shippingFees = shippingFees;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTermDate() {
        return termDate;
    }

    public void setTermDate(long termDate) {
        this.termDate = termDate;
    }

    public void setNewTermDate(long newTermDate) {
        this.newTermDate = newTermDate;
    }

    public long getPaymentAt() {
        return paymentAt;
    }

    public void setPaymentAt(long paymentAt) {
        this.paymentAt = paymentAt;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setConsignmentId(long consignmentId) {
        this.consignmentId = consignmentId;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public void setPaymentTermsName(String paymentTermsName) {
        this.paymentTermsName = paymentTermsName;
    }

    public void setPaymentDueModeId(long paymentDueModeId) {
        this.paymentDueModeId = paymentDueModeId;
    }

    public void setPaymentDueModeName(String paymentDueModeName) {
        this.paymentDueModeName = paymentDueModeName;
    }

    public void setPaymentDueStatusId(long paymentDueStatusId) {
        this.paymentDueStatusId = paymentDueStatusId;
    }

    public void setPaymentDueStatusName(String paymentDueStatusName) {
        this.paymentDueStatusName = paymentDueStatusName;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public long getCpObjectId() {
        // The payment due id doubles as the generic object id, so two payment dues with id 0
        // cannot be told apart by it.
        return id;
    }
}
