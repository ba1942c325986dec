/*
 * Describes one past outbox event by its timestamp, how many days ago it happened and the outbox
 * id. getInfo turns the timestamp and day count into a display string.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents the objects of the key "last_dispatch" and "last_read"
 * inside the Commercial Data Reports model: date, days_from and docorder_id.
 */
public class CommDataOutboxesLastEvent extends BrasaRexObject {

    @Expose
    private long date = 0L;

    @SerializedName("days_from")
    @Expose
    private int daysFrom = 0;

    @SerializedName("docorder_id")
    @Expose
    private long outboxId = 0L;

    /**
     * Builds the text only when date is non-zero, so an unset event gives an empty string. The
     * days part is added in parentheses only when daysFrom is also non-zero; for example, daysFrom
     * 3 adds the days_ago resource formatted with "3" after the date.
     */
    public String getInfo(Context context) {
        StringBuilder info = new StringBuilder("");

        if (date != 0L) {
            info.append(AppUtils.timestampToStringDate(date));

            if (daysFrom != 0) {
                info.append(" (").append(String.format(context.getString(R.string.days_ago), String.valueOf(daysFrom)))
                        .append(")");
            }
        }

        return info.toString();
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDaysFrom() {
        return daysFrom;
    }

    public void setDaysFrom(int daysFrom) {
        this.daysFrom = daysFrom;
    }

    public long getOutboxId() {
        return outboxId;
    }

    public void setOutboxId(long outboxId) {
        this.outboxId = outboxId;
    }
}
