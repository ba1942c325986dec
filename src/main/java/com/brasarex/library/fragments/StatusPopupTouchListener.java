/*
 * Touch handler that closes the status popup when a touch lands outside it.
 */
package com.brasarex.library.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class StatusPopupTouchListener implements View.OnTouchListener {
    final OrdersListFragment.OrderStatusClickListener parent;
    final PopupWindow popupWindow;

    public boolean onTouch(View v, MotionEvent event)
    {
        // Only ACTION_OUTSIDE is consumed, by returning true. Every other event returns false and
        // goes on to normal handling.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    StatusPopupTouchListener(OrdersListFragment.OrderStatusClickListener orderstatusclicklistener, PopupWindow popupwindow)
    {
        parent = orderstatusclicklistener;
        popupWindow = popupwindow;
    }
}
