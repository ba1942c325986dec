/*
 * Holds one outbox entry: its client, expiration, message, internal notes, recipients, items,
 * status and tracking counters. A new object starts with status STATUS_NONE and empty, non-null
 * lists, strings, client and portfolio. cleanHeader resets the header fields for reuse and picks
 * the expiration either from the stored default or zero. Configuration defaults are applied only
 * while the status is STATUS_PENDING, and that same status decides whether the entry can be
 * deleted. The status id also selects the circle background drawable.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OutboxObject extends BrasaRexObject {

    /**
     * Kept as a string because it is the fallback for SharedPreferences.getString in
     * getDefaultExpiration, which parses it with Integer.valueOf.
     */
    private static final String DEFAULT_EXPIRATION_DAYS = "60";
    public static final int STATUS_PENDING  = 1;
    public static final int STATUS_REALIZED    = 2;
    public static final int STATUS_SENT    = 3;
    /**
     * Initial status of every new object; it is not pending, so isOpen and canBeDeleted are false
     * until a real status is set.
     */
    public static final int STATUS_NONE    = -1;



    private long        id;
    private ClientObject client;
    private boolean     expire;
    private long        expiration;
    private String      message;
    private String      internalNotes;
    private List<OutboxRecipient> recipients;
    private List<OutboxItem> items;
    private boolean     inCopy;
    private int         statusId;
    private long taskStatusHistoryId;
    private int         numFiles;
    private long        sentDate;
    private PortfolioLite portfolioLite;
    private int numOpened;
    private long openedAt;
    private String      subject;
    private boolean     withoutPrices;

    public OutboxObject() {
        this(0);
    }

    public OutboxObject(long id) {
        this.id             = id;
        this.client         = null;
        this.expire         = false;
        this.expiration     = 0;
        this.inCopy         = false;
        this.message        = "";
        this.internalNotes  = "";
        this.recipients     = new ArrayList<>();
        this.items          = new ArrayList<>();
        // Replaces the null assigned above, so a freshly built object always exposes a non-null
        // client.
        this.client = new ClientObject();
        this.statusId = STATUS_NONE;
        this.taskStatusHistoryId = 0;
        this.numFiles = 0;
        this.sentDate = 0;
        // Gives hasPortfolio a non-null object to query, since hasPortfolio dereferences
        // portfolioLite without a null check.
        this.portfolioLite = new PortfolioLite(0L);
        this.numOpened = 0;
        this.openedAt = 0;
        this.subject = "";
        this.withoutPrices = false;
    }

    /**
     * Only header fields are reset; id, items, status, counters, sent date and portfolio are kept.
     * If isNewEmptyOutbox is false, the client is cleared and the expiration is set to 0, which
     * also clears expire. If it is true, the expiration comes from the stored default, and the
     * client is cleared only when there is no task status history id.
     */
    public void cleanHeader(boolean isNewEmptyOutbox, Context context, OutboxConfigurations configurations) {
        if (!isNewEmptyOutbox) {
            this.client = new ClientObject();
            this.setExpiration(0);
        } else {
            this.setExpiration(getDefaultExpiration(context));
            // An outbox linked to a task status history keeps its client, so only unlinked ones
            // get a blank client.
            if (this.taskStatusHistoryId == 0)
                this.client = new ClientObject();
        }
        this.inCopy         = false;
        this.message        = "";
        this.internalNotes  = "";
        this.recipients     = new ArrayList<>();
        this.subject = "";
        this.withoutPrices = false;
        // This runs after subject and withoutPrices were cleared, so for a pending outbox the
        // configured defaults overwrite those blanks.
        if (this.isOpen())
            setDefaultValuesFromConfigurations(configurations);
    }

    /**
     * Each default is copied only when its field is not hidden in edit mode. withoutPrices becomes
     * true only when the configured default is exactly "true"; any other text gives false.
     */
    private void setDefaultValuesFromConfigurations(OutboxConfigurations configurations) {
        if (!configurations.isFieldHidden("docorder_subject", "hiddenEdit", OutboxConfigurations.HIDDEN_EDIT_DOCORDER_SUBJECT))
        this.subject = configurations.getDefaultValue("docorder_subject", "");
        if (!configurations.isFieldHidden("docorder_without_prices", "hiddenEdit", OutboxConfigurations.HIDDEN_EDIT_DOCORDER_WITHOUT_PRICES)) {
            this.withoutPrices = configurations.getDefaultValue("docorder_without_prices", "false").equals("true");
        }
    }

    public boolean isOpen() {
        return this.getStatusId() == STATUS_PENDING;
    }

    /**
     * Reads the day count from the "outbox_settings" preferences and falls back to 60 days when it
     * is missing. AppUtils.daysTimestamp converts the count to the stored expiration value.
     * Integer.valueOf throws NumberFormatException if the stored text is not an integer.
     */
    public static long getDefaultExpiration(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("outbox_settings", Context.MODE_PRIVATE);
        String outbox_expiration_days = sharedPreferences.getString("outbox_default_expiration_days", DEFAULT_EXPIRATION_DAYS);
        return AppUtils.daysTimestamp(Integer.valueOf(outbox_expiration_days));
    }


    @Override
    public long getCpObjectId() {
        return this.id;
    }

    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return this.isOpen();
    }

    public ClientObject getClient() {
        return client;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClient(ClientObject client) {
        this.client = client;
    }

    public boolean isExpire() {
        return expire;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    /**
     * Keeps the expire flag in step with the value, so 0 means no expiration. setExpire changes
     * only the flag.
     */
    public void setExpiration(long expiration) {
        this.expiration = expiration;
        this.expire = expiration != 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public List<OutboxRecipient> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<OutboxRecipient> recipients) {
        this.recipients = recipients;
    }

    public List<OutboxItem> getItems() {
        return items;
    }

    public void setItems(List<OutboxItem> items) {
        this.items = items;
    }

    public boolean isInCopy() {
        return inCopy;
    }

    public void setInCopy(boolean inCopy) {
        this.inCopy = inCopy;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public long getTaskStatusHistoryId() {
        return taskStatusHistoryId;
    }

    public void setTaskStatusHistoryId(long taskStatusHistoryId) {
        this.taskStatusHistoryId = taskStatusHistoryId;
    }

    /**
     * Zero is the "no history" marker, matching the constructor default and the check in
     * cleanHeader.
     */
    public boolean hasTaskStatusHistoryId() {
        return this.taskStatusHistoryId != 0;
    }

    public int getNumFiles() {
        return numFiles;
    }

    public void setNumFiles(int numFiles) {
        this.numFiles = numFiles;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public void setPortfolioLite(PortfolioLite portfolio){
        this.portfolioLite = portfolio;
    }

    public PortfolioLite getPortfolioLite () {
        return this.portfolioLite;
    }

    public int getNumOpened() {
        return numOpened;
    }

    public void setNumOpened(int numOpened) {
        this.numOpened = numOpened;
    }

    public long getOpenedAt() {
        return openedAt;
    }

    public void setOpenedAt(long openedAt) {
        this.openedAt = openedAt;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Requires portfolioLite to be non-null. An id of 0 means no portfolio is attached.
     */
    public boolean hasPortfolio(){
        return this.portfolioLite.getCpObjectId() != 0;
    }

    public boolean isWithoutPrices() {
        return withoutPrices;
    }

    public void setWithoutPrices(boolean withoutPrices) {
        this.withoutPrices = withoutPrices;
    }

    /**
     * Any status other than the three known constants, including STATUS_NONE, falls to the unknown
     * background.
     */
    public Drawable getOutboxCircleStatusBackground(Context context) {
        switch (this.statusId)  {
            case OutboxObject.STATUS_PENDING:
                return context.getResources().getDrawable(R.drawable.order_status_pending_background);
            case OutboxObject.STATUS_REALIZED:
                return context.getResources().getDrawable(R.drawable.order_status_realized_background);
            case OutboxObject.STATUS_SENT:
                return context.getResources().getDrawable(R.drawable.order_status_sent_background);
            default:
                return context.getResources().getDrawable(R.drawable.order_status_unknown_background);
        }
    }

}
