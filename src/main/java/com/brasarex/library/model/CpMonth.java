/*
 * Represents a calendar month as a 1-based id paired with a display name, and provides static ways
 * to get month names. One helper maps ids 1 to 12 to localized string resources, another builds
 * the list of all twelve months from it, and a third formats a short upper-case month abbreviation
 * from the calendar and the app locale.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Class to represent the month
 */
public class CpMonth extends BrasaRexObject {
    /**
     * Matches no case in the resource lookup, so it yields "-".
     */
    public static final int NO_MONTH = -1;
    private static final int JUNE = 6;
    private static final int SEPTEMBER = 9;
    private static final int NOVEMBER = 11;
    private static final int DECEMBER = 12;
    private static final int JANUARY = 1;
    private static final int FEBRUARY = 2;
    private static final int MARCH = 3;
    private static final int APRIL = 4;
    private static final int MAY = 5;
    private static final int JULY = 7;
    private static final int AUGUST = 8;
    private static final int OCTOBER = 10;
    /**
     * 1 for January through 12 for December, as set by getCpMonths; also returned as the generic
     * object id.
     */
    private int id;
    private String name;

    /**
     * Any position outside 1 to 12, such as 0 or NO_MONTH, returns "-" instead of a resource
     * string.
     */
    public static String getStringMonth(int position, MyActivity myActivity) {
        String month;
        switch (position) {
            case JANUARY:
                month = "" + myActivity.getString(R.string.january);
                break;
            case FEBRUARY:
                month = "" + myActivity.getString(R.string.february);
                break;
            case MARCH:
                month = "" + myActivity.getString(R.string.march);
                break;
            case APRIL:
                month = "" + myActivity.getString(R.string.april);
                break;
            case MAY:
                month = "" + myActivity.getString(R.string.may);
                break;
            case JUNE:
                month = "" + myActivity.getString(R.string.june);
                break;
            case JULY:
                month = "" + myActivity.getString(R.string.july);
                break;
            case AUGUST:
                month = "" + myActivity.getString(R.string.august);
                break;
            case SEPTEMBER:
                month = "" + myActivity.getString(R.string.september);
                break;
            case OCTOBER:
                month = "" + myActivity.getString(R.string.october);
                break;
            case NOVEMBER:
                month = "" + myActivity.getString(R.string.november);
                break;
            case DECEMBER:
                month = "" + myActivity.getString(R.string.december);
                break;
            default:
                month = "-";
        }
        return month;
    }

    /**
     * The context is cast to MyActivity, so it must be one; ids run 1 to 12 in calendar order,
     * giving twelve entries.
     */
    public static List<CpMonth> getCpMonths(Context context) {
        List<CpMonth> cpMonths = new ArrayList<>();
        for (int m = 1; m < 13; m++) {
            CpMonth cpMonth = new CpMonth();
            cpMonth.setId(m);
            cpMonth.setName(CpMonth.getStringMonth(m, (MyActivity) context));
            cpMonths.add(cpMonth);
        }
        return cpMonths;
    }

    public static String getStringMonth(Context context, int position) {
        Calendar cal = new GregorianCalendar();
        // The day is set to 1 before the month so a day the target month lacks cannot roll the
        // date forward: on the 31st, setting February without this would land in March.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are 0-based, so position 1 gives January. The calendar is lenient by
        // default, so 13 moves to January of the next year instead of failing.
        cal.set(Calendar.MONTH, position - 1);
        // The abbreviation depends on the locale; dots are removed and it is upper-cased, so
        // "sept." becomes "SEPT".
        return new SimpleDateFormat("MMM", AppUtils.getLocale(context)).format(cal.getTime())
                .replace(".", "").toUpperCase();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
    public long getCpObjectId() {
        return getId();
    }
}
