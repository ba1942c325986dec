/*
 * Expands or collapses one client type filter on click. It flips the model's expanded flag, then
 * shows or hides the values container and swaps the arrow icon supplied by the owning fragment.
 * Expanding the last filter in the fragment's list also posts a scroll, so the newly shown values
 * come into view.
 */
package com.brasarex.library.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.brasarex.library.R
import com.brasarex.library.model.ClientType

/**
 * Manages the toggle events of a client type filter
 */
class ClientTypeToggleListener(val fragment: OutboxesFiltersFr,
                               private val clientType: ClientType,
                               private val clientTypeFilterLayout: ViewGroup) : View.OnClickListener {

    override fun onClick(view: View) {
        clientType.isExpanded = !clientType.isExpanded
        if (clientType.isExpanded) {
            val layout = clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
            layout.visibility = View.VISIBLE
            val image = clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
            image.setImageDrawable(fragment.arrowCollapse)

            // Scroll to the bottom of the view if it's the last client type filter
            if (clientType.filterPosition == fragment.clientTypes.size -1) {
                // Reached only for the last filter, whose position equals the last index (for
                // example 4 of five types). Posting defers the scroll to a later message instead
                // of running it inside the click.
                val scrollView =
                    fragment.requireView().findViewById<NestedScrollView>(R.id.contentScrollView)
                scrollView.post(ScrollToBottomRunnable(this))
            }

        } else {
            val layout = clientTypeFilterLayout.findViewById<LinearLayout>(R.id.clientTypeValuesContainer)
            layout.visibility = View.GONE
            val image = clientTypeFilterLayout.findViewById<ImageView>(R.id.clientTypeFilterToggleImageView)
            image.setImageDrawable(fragment.arrowExpand)
        }
    }

}
