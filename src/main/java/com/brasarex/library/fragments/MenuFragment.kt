/*
 * A dialog fragment tagged with a menu type, default or portfolio. The factory picks the subclass
 * from the activity's portfolio flag, and needsToBeChanged reports when that flag no longer
 * matches the type.
 */
package com.brasarex.library.fragments

import androidx.fragment.app.DialogFragment

import com.brasarex.library.controller.MyActivity

open class MenuFragment(protected val type: Int) : DialogFragment() {
    open fun refreshSectionsContent() {}
    open fun updateActiveElements() {}

    fun needsToBeChanged(myActivity: MyActivity): Boolean {
        // True when the flag and type disagree: flag true with type 0, or flag false with type 1.
        return myActivity.isActivePortfolio && type == MENU_TYPE_DEFAULT || !myActivity.isActivePortfolio && type == MENU_TYPE_PORTFOLIO
    }

    companion object {
        const val MENU_TYPE_DEFAULT = 0
        const val MENU_TYPE_PORTFOLIO = 1
        fun newInstance(myActivity: MyActivity): MenuFragment {
            return if (!myActivity.isActivePortfolio) {
                SlidingMenuFragment(MENU_TYPE_DEFAULT)
            } else MenuPortfolio(MENU_TYPE_PORTFOLIO)
        }
    }
}
