package com.brasarex.library.orders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;

import host.device.Device;

/** Test helper: the user's gestures on the orders screens that the device's commands don't name. */
final class Ui {

    private Ui() {
    }

    /** Signed in, the side menu's Orders row. */
    static Device orders() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Orders");
        return device;
    }

    /** Signed in, the client of row {@code row} of the clients list made active, then the Orders row. */
    static Device ordersWithClient(int row) {
        Device device = SignedIn.home();
        selectClientThenOrders(device, row);
        return device;
    }

    /** From home: the client of row {@code row} of the clients list made active, then the Orders row. */
    static void selectClientThenOrders(Device device, int row) {
        device.tap("customersSection");
        device.pick("clientListView", row);
        device.tap("clientInfoClient");
        device.tapText("Select");
        device.tap("toggleSlidingMenuButton");
        device.tapText("Orders");
    }

    static String text(Device device, String idName) {
        View view = device.find(idName);
        if (!(view instanceof TextView)) {
            throw new AssertionError("no text with id " + idName + "\n" + device.screen());
        }
        return ((TextView) view).getText().toString();
    }

    /** The row of a list whose view {@code idName} shows {@code text}, or -1. */
    static int rowOf(Device device, String listId, String idName, String text) {
        RecyclerView list = (RecyclerView) device.find(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(rowText(device, listId, i, idName))) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a list whose view {@code idName} shows {@code text}; fails when there is none. */
    static int row(Device device, String listId, String idName, String text) {
        int row = rowOf(device, listId, idName, text);
        if (row < 0) {
            throw new AssertionError("no row of " + listId + " shows " + text + "\n" + device.screen());
        }
        return row;
    }

    static String rowText(Device device, String listId, int row, String idName) {
        RecyclerView list = (RecyclerView) device.find(listId);
        list.scrollToPosition(row);
        device.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Taps a view inside row {@code row} of a list. */
    static void tapInRow(Device device, String listId, int row, String idName) {
        RecyclerView list = (RecyclerView) device.find(listId);
        list.scrollToPosition(row);
        device.settle();
        int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        device.settle();
    }

    /**
     * Taps, then lets {@code ms} of the clock pass. For answers that the app fetches after a delay
     * while its previous request still waits in the background (the device only settles when the
     * background is idle).
     */
    static void tapAndWait(Device device, String idName, long ms) {
        device.find(idName).performClick();
        device.waitFor(ms);
    }

    static int rows(Device device, String listId) {
        return ((RecyclerView) device.find(listId)).getAdapter().getItemCount();
    }
}
