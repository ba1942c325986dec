/*
 * Wraps a Unix timestamp in seconds as a time-type list item. Static builders produce slot lists
 * for a day or a month, converting through a GregorianCalendar in the device's default time zone.
 */
package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TaskTime extends BrasaRexObject implements SortByDateInterface {

    /**
     * Seconds since the epoch: the builders multiply by 1000 to load the calendar and divide by
     * 1000 when storing.
     */
    private long timestamp;

    public TaskTime() {
        this(0);
    }

    public TaskTime(long timestamp) {
        this.timestamp = timestamp;
        this.listItemType = LIST_ITEM_TYPE_TIME;
    }

    /**
     * Builds 30 slots for the day of the given timestamp, at minute 0 and minute 30 of each hour
     * from 8 to 22, so the last slot is at 22:30. set changes only the date, hour and minute of
     * the calendar.
     */
    public static List<TaskTime> getCurrentDayTimes(Long timestamp) {
        GregorianCalendar calendarDay = new GregorianCalendar();
        calendarDay.setTime(new Date(timestamp * 1000));
        List<TaskTime> taskTimes = new ArrayList<>();
        for(int hour = 8; hour <= 22; hour++) {
            calendarDay.set(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH), calendarDay.get(Calendar.DAY_OF_MONTH), hour, 0);
            taskTimes.add(new TaskTime(calendarDay.getTimeInMillis()/1000));
            calendarDay.set(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH), calendarDay.get(Calendar.DAY_OF_MONTH), hour, 30);
            taskTimes.add(new TaskTime(calendarDay.getTimeInMillis()/1000));
        }
        return taskTimes;
    }

    /**
     * Gives one entry per day of the timestamp's month at 00:00:00, for example 29 entries for
     * February in a leap year. getActualMaximum reads the same month on every pass because only
     * the day changes.
     */
    public static List<TaskTime> getCurrentMonthDayTimes(Long timestamp) {
        GregorianCalendar calendarDay = new GregorianCalendar();
        calendarDay.setTime(new Date(timestamp * 1000));
        List<TaskTime> taskTimes = new ArrayList<>();
        for(int day = 1; day <= calendarDay.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            calendarDay.set(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH), day, 0, 0, 0);
            taskTimes.add(new TaskTime(calendarDay.getTimeInMillis()/1000));
        }
        return taskTimes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getDate() {
        return timestamp;
    }
}
