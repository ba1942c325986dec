/*
 * Handles the dialog's negative button. It logs the choice and dismisses the dialog, and leaves
 * the list fragment and its listener untouched.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.view.View;

import com.brasarex.library.utils.LogCp;

class CancelConvertClickListener implements View.OnClickListener {
    final Dialog dialog;
    final OrdersListFragment listFragment;

    public void onClick(View v)
    {
        LogCp.d("OrdersListFragment", "No, do not delete");
        // This only closes the dialog, so no listener callback runs and the object stays as it
        // was.
        dialog.dismiss();
    }

    CancelConvertClickListener(OrdersListFragment listFragment, Dialog dialog)
    {
        this.listFragment = listFragment;
        this.dialog = dialog;
    }
}
