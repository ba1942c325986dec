package com.brasarex.library.dashboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import host.device.Device;

/** Test helper: reads what a part of the screen shows (a view under another, a row of a list, a shown amount). */
public final class Views {

    private Views() {
    }

    /** The first shown view with this id under {@code root} (or {@code root} itself), null if none. */
    public static View under(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return shown(root, id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, String idName) {
        View view = under(root, idName);
        if (!(view instanceof TextView)) {
            throw new AssertionError("no text " + idName + " under " + root);
        }
        return ((TextView) view).getText().toString();
    }

    /** The list under {@code root} with this id. */
    public static RecyclerView list(View root, String idName) {
        return (RecyclerView) under(root, idName);
    }

    /** Row {@code position} of the list, scrolled into view as a user does. */
    public static View row(Device device, RecyclerView list, int position) {
        list.scrollToPosition(position);
        device.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("the list shows no row " + position);
        }
        return holder.itemView;
    }

    /**
     * Ends the activities a test left open, as a user backing out of them does: the app's event
     * bus outlives a test, and an activity still registered on it would answer the next test's
     * events (a second routes popup, a second summary).
     */
    public static void leave(Device device) {
        Activity activity;
        while (device != null && (activity = device.top()) != null) {
            activity.finish();
            try {
                device.settle();
            } catch (NullPointerException e) {
                // the device can't hand a result back for an activity started by its action alone
                // (ClientDetail); the finished activity is gone all the same
            }
            if (device.top() == activity) {
                break;
            }
        }
    }

    /** What a chart page computed: the sum of its series. */
    public static String chartTotal(Device device, WebView chart) {
        String[] total = new String[1];
        chart.evaluateJavascript("(function () { var s = 0; for (var i = 0; i < chart.series.length; i++) "
                + "for (var j = 0; j < chart.series[i].data.length; j++) s += chart.series[i].data[j]; return s; })()", value -> total[0] = value);
        device.settle();
        return total[0];
    }

    /** The whole amount a figure shows (cents, grouping marks and symbols dropped; "-" is 0). */
    public static long amount(String text) {
        String digits = text.replaceAll("[.,][0-9]{1,2}(?=[^0-9]*$)", "").replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return text.trim().startsWith("-") ? -Long.parseLong(digits) : Long.parseLong(digits);
    }
}
