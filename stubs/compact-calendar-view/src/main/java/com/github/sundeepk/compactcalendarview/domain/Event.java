/*
 * Stand-in written for this project for a customised copy of compact-calendar-view
 * (com.github.sundeepk.compactcalendarview), which can't be had: one event of a day, shown by
 * CompactCalendarView as a small dot of its colour under that day.
 */
package com.github.sundeepk.compactcalendarview.domain;

public class Event {

    private final int color;
    private final long timeInMillis;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
