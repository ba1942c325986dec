/*
 * Handles the dialog's confirm-convert button. It closes the dialog, then passes the object
 * captured at construction to the fragment listener's convertToJointOptionSelected.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.view.View;

import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.utils.LogCp;

class ConvertToJointClickListener implements View.OnClickListener {
    final BrasaRexObject cpObject;
    final Dialog dialog;
    final OrdersListFragment listFragment;

    public void onClick(View v)
    {
        LogCp.d("OrdersListFragment", "Yes, convert to joint");
        // The dialog is dismissed before the callback, so it is already closed even if the
        // callback throws.
        dialog.dismiss();
        OrdersListFragment.getListener(listFragment).convertToJointOptionSelected(cpObject);
    }

    ConvertToJointClickListener(OrdersListFragment orderslistfragment, Dialog dialog1, BrasaRexObject catalogplayerobject)
    {
        listFragment = orderslistfragment;
        dialog = dialog1;
        cpObject = catalogplayerobject;
    }
}
