package com.brasarex.library.fragments

import androidx.fragment.app.DialogFragment

/**
 * Support class for the portfolio steps.
 * @param position Position of the portfolio step in the flipper
 */
open class PortfolioStepFragment(
        /* position of the portfolio step in the flipper */
        var position: Int = 0
) : DialogFragment() {

    /*************************************************************************
     *      CHECKS
     *************************************************************************/

    /**
     * Check if the current step data is valid
     * @return True if the current data is valid. False otherwise.
     */
    open fun checkStep(): Boolean {
        // By default every step counts as valid. Subclasses override this to check their own data.
        return true
    }

    /**
     * The extra key that carries a step's position.
     */
    companion object {
        /* intent extra param with the position of the portfolio step. */
        @JvmField
        val INTENT_EXTRA_POSITION = "intentExtraPosition"
    }
}
