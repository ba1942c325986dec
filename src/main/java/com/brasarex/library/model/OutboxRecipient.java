/*
 * Extends a contact with email-open tracking: when the message was first opened, when it was last
 * opened, and how many times. Gson fills these fields from the snake_case JSON names. A new
 * recipient starts with all three at zero.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

public class OutboxRecipient extends Contact {

    @SerializedName(value = "opened_at")
    private long    openedAt;

    @SerializedName(value = "last_opened_at")
    private long    lastOpenedAt;

    @SerializedName(value = "num_opened")
    private int    numOpened;

    public OutboxRecipient() {
        this(0);
    }

    public OutboxRecipient(long id) {
        super(id);
        openedAt = 0;
        lastOpenedAt = 0;
        numOpened = 0;
    }

    /**
     * super.update copies the contact fields first, and then the three tracking fields are copied.
     * The cast throws ClassCastException unless the argument is an OutboxRecipient.
     */
    @Override
    public void update(BrasaRexObject object) {
        super.update(object);

        OutboxRecipient recipient   = (OutboxRecipient) object;
        this.openedAt = recipient.openedAt;
        this.lastOpenedAt = recipient.lastOpenedAt;
        this.numOpened = recipient.numOpened;
    }

    /**
     * Copies only the contact id, name and email, so open-tracking data is kept when the recipient
     * is repointed to another contact.
     */
    public void updateFromContact(Contact contact) {
        this.setContactId(contact.getContactId());
        this.setName(contact.getName());
        this.setEmail(contact.getEmail());
    }

    public long getOpenedAt() {
        return openedAt;
    }

    public void setOpenedAt(long openedAt) {
        this.openedAt = openedAt;
    }

    public long getLastOpenedAt() {
        return lastOpenedAt;
    }

    public void setLastOpenedAt(long lastOpenedAt) {
        this.lastOpenedAt = lastOpenedAt;
    }

    public int getNumOpened() {
        return numOpened;
    }

    public void setNumOpened(int numOpened) {
        this.numOpened = numOpened;
    }
}
