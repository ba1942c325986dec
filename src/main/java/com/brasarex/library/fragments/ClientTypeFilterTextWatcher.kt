/*
 * Keeps a client type's selection in step with the typed filter text. On every change it clears
 * all values, then selects the first value whose name equals the whole text, ignoring case.
 * Partial matches select nothing, and empty text only clears.
 */
package com.brasarex.library.fragments

import android.text.Editable
import android.text.TextWatcher
import com.brasarex.library.model.ClientType
import com.brasarex.library.utils.LogCp

/**
 * Listens to the filter text changes on Client Types to select them if they match
 */
class ClientTypeFilterTextWatcher(private val clientType: ClientType) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        if (charSequence.isNotEmpty()) {
            clientType.selectAllValues(false)
            for (value in clientType.values) {
                // Example: typing "Shop" selects a value named "SHOP" but not "Shopping". The
                // break leaves later values with the same name unselected.
                if (value.name.equals(charSequence.toString(), ignoreCase = true)) {
                    LogCp.d(LOG_TAG, "onTextChanged Client type value selected: ${value.name}")
                    value.isSelected = true
                    break
                }
            }
        } else {
            // Deselect values
            LogCp.d(LOG_TAG, "Deselecting values")
            clientType.selectAllValues(false)
        }

    }

    override fun afterTextChanged(editable: Editable) {}

    companion object {
        private const val LOG_TAG = "OutboxesFiltersFr"
    }
}
