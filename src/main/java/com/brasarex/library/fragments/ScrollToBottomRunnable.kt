/*
 * When run, scrolls the content scroll view of the listener's fragment fully to the bottom; the
 * toggle listener posts it.
 */
package com.brasarex.library.fragments

import android.view.View
import androidx.core.widget.NestedScrollView
import com.brasarex.library.R

class ScrollToBottomRunnable(private val listener: ClientTypeToggleListener) : Runnable {
    override fun run() {
        val scrollView = listener.fragment.requireView().findViewById<NestedScrollView>(R.id.contentScrollView)
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

}
