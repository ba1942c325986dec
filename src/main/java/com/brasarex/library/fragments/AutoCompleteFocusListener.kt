/*
 * When the watched view gains focus, this looks up the filter auto-complete field in the stored
 * layout and shows its suggestions; losing focus is ignored.
 */
package com.brasarex.library.fragments

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import com.brasarex.library.R

class AutoCompleteFocusListener(private val autoCompleteLayout: RelativeLayout) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val autoCompleteField = autoCompleteLayout.findViewById<AutoCompleteTextView>(R.id.filterAutoCompleteTextView)
            autoCompleteField.showDropDown()
        }
    }
}
