/*
 * Each click, whatever view was clicked, looks up the filter auto-complete field in the stored
 * layout and shows its suggestion drop-down.
 */
package com.brasarex.library.fragments

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import com.brasarex.library.R

class AutoCompleteClickListener2(private val autoCompleteLayout: RelativeLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        val autoCompleteField = autoCompleteLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView)
       autoCompleteField.showDropDown()
    }
}
