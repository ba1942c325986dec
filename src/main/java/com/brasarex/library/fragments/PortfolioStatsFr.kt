/*
 * Shows a dialog with four statistics for one portfolio: the access count, the accessed entities
 * with their percentage, and the first and last access dates with how many days ago each was.
 * onAttach picks a listener, the parent fragment first and otherwise the activity. onCreate reads
 * the portfolio and outbox ids from that listener on first creation and from the saved bundle
 * after that. Once the view exists, the rows are filled from the current stats, and when those
 * stats are empty an async task calls a JS method. Its result comes back through the shared event
 * bus in setPortfolioStats, which refills the rows. The bus registration in onCreate is paired
 * with unregistering, and with cancelling the task, in onDestroy.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.PortfolioStats
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

/**
 * Portfolio Stats fragment
 */
class PortfolioStatsFr : DialogFragment() {
    private lateinit var myActivity: MyActivity
    /**
     * Null until getPortfolioStats runs. It is kept so that onDestroy can cancel it and the bus
     * callback can clear its taskInProgress flag.
     */
    private var getPortfolioStatsAsyncTask: CallJSAsyncTask? = null
    private var portfolioId: Long = 0
    private var outboxId: Long = 0
    /**
     * Replaced with a new PortfolioStats on every attach, and the isEmpty check in
     * onActivityCreated then decides whether a fetch starts.
     */
    private lateinit var portfolioStats: PortfolioStats
    /**
     * Set in onCreate. The two background colours alternate across the four stat rows in
     * setXmlSkinStyles.
     */
    private var backgroundColor1: Int = 0
    private var backgroundColor2: Int = 0
    private var firstColumnTextColor: Int = 0

    /**
     * Listener interface that must be implemented by the parent fragment, or by the activity if there is none
     */
    interface PortfolioStatsFrListener {
        val portfolioId: Long
        val outboxId: Long
    }

    private lateinit var listener: PortfolioStatsFrListener

    /**
     * The cast throws ClassCastException if the host activity is not a MyActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity

        // check if the parent fragment or the activity implements the communications interface
        if (parentFragment != null) {
            if (parentFragment is PortfolioStatsFrListener) {
                listener = parentFragment as PortfolioStatsFrListener
            } else {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + PortfolioStatsFrListener::class.java.toString())
            }
        } else {
            if (context is PortfolioStatsFrListener) {
                listener = context
            } else {
                throw ClassCastException(context.javaClass.toString() + " must implement " + PortfolioStatsFrListener::class.java.toString())
            }
        }

        // The ids are zeroed here and get their real values only in onCreate, from the listener or
        // the saved bundle.
        portfolioStats = PortfolioStats()
        portfolioId = 0
        outboxId = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes before any fetch, so the result event can reach setPortfolioStats. It
        // is undone in onDestroy.
        GlobalState.getBus().register(this)

        backgroundColor1 = ContextCompat.getColor(myActivity, R.color.portfolio_stats_row_bg_color_1)
        backgroundColor2 = ContextCompat.getColor(myActivity, R.color.portfolio_stats_row_bg_color_2)
        firstColumnTextColor = ContextCompat.getColor(myActivity, R.color.portfolio_stats_row_first_column_color)

        // custom styles?
        if (myActivity.xmlSkin.moduleProfileColor.isNotEmpty()) {
            backgroundColor2 = AppUtils.getColorWithAlphaFactor(myActivity.xmlSkin.moduleProfileColor, 0.1f)
            firstColumnTextColor = AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)
        }

        // The ids are read from the listener only on first creation. On recreation they are
        // restored from the saved state.
        if (savedInstanceState == null) {
            // get parameters from listener
            portfolioId = listener.portfolioId
            outboxId = listener.outboxId
        } else {
            portfolioId = savedInstanceState.getLong(KEY_PORTFOLIO_ID)
            outboxId = savedInstanceState.getLong(KEY_OUTBOX_ID)
        }
    }

    /**
     * Saving both ids lets onCreate restore them after recreation without asking the listener
     * again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_PORTFOLIO_ID, portfolioId)
        outState.putLong(KEY_OUTBOX_ID, outboxId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = Dialog(myActivity)
        // hides window title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        // close keyboard
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.portfolio_stats_fr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rows are filled at once from whatever stats are held, which right after attach are a
        // new PortfolioStats. They are filled again when the JS result arrives.
        fillPortfolioStats()

        // set styles
        setXmlSkinStyles(view as ViewGroup)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A fetch starts only when no stats are held yet. requireView succeeds here because
        // onViewCreated has already run.
        if (portfolioStats.isEmpty()) {
            getPortfolioStats()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)

        // cancel(true) allows the running task to be interrupted.
        if (getPortfolioStatsAsyncTask != null) {
            getPortfolioStatsAsyncTask!!.cancel(true)
        }
    }

    /**
     * Start the async task to call the js method getDocorderPortfolioStats
     */
    private fun getPortfolioStats() {
        // For example, outboxId 3 and portfolioId 7 give getDocorderPortfolioStats(3,7,
        // 'brasaRex.resultGetPortfolioStats'). The last argument names the JS callback.
        val callJSMethodName = "ProductViewModule.clicks.docorder.getDocorderPortfolioStats(" + outboxId + "," + portfolioId + ", 'brasaRex.resultGetPortfolioStats');"

        // A new task is created on each call. It is given the loadingLayout from this fragment's
        // view together with the JS call string.
        getPortfolioStatsAsyncTask = CallJSAsyncTask(requireView().findViewById<View>(R.id.loadingLayout) as RelativeLayout,
                myActivity, callJSMethodName)
        getPortfolioStatsAsyncTask!!.execute()
    }

    ///////////////////////////////////////////////////////////////////
    // JS Callbacks
    ///////////////////////////////////////////////////////////////////
    /**
     * Portfolio Stats JS callback
     */
    @Subscribe
    fun setPortfolioStats(event: Events.GetPortfolioStatsResult) {
        // Results from other activities are ignored, and the task's in-progress flag is cleared
        // only for this activity's result.
        if (myActivity == event.myActivity) {
            // The whole stats object is replaced, and every row is then rewritten from it.
            portfolioStats = event.portfolioStats
            fillPortfolioStats()

            if (getPortfolioStatsAsyncTask != null) {
                getPortfolioStatsAsyncTask!!.taskInProgress = false
            }
        }
    }


    private fun fillPortfolioStats() {
        // access count
        val totalAccessValue = requireView().findViewById<View>(R.id.totalAccessValue) as TextView
        totalAccessValue.text = StringBuilder().append(portfolioStats.totalEntries)

        // accessed products
        val accessedProductsValue = requireView().findViewById<View>(R.id.accessedProductsValue) as TextView
        // For example, 12 accessed entities at 40 percent give "12 (40%)". The percentage is
        // formatted by AppUtils.toStringNumber for myActivity.
        accessedProductsValue.text = StringBuilder()
                .append(portfolioStats.accessedEntities)
                .append(" (")
                .append(AppUtils.toStringNumber(myActivity, portfolioStats.accessedEntitiesPercentual.toDouble()))
                .append("%)")

        // first access date
        val firstAccessValue = requireView().findViewById<View>(R.id.firstAccessValue) as TextView
        // The date text is followed by the days_ago resource string in brackets, with
        // firstEntryDaysFrom passed in as text.
        firstAccessValue.text = StringBuilder()
                .append(AppUtils.timestampToStringDate(portfolioStats.firstEntryDate))
                .append(" (")
                .append(String.format(resources.getString(R.string.days_ago), portfolioStats.firstEntryDaysFrom.toString()))
                .append(")")

        // last access date
        val lastAccessValue = requireView().findViewById<View>(R.id.lastAccessValue) as TextView
        // Built the same way as the first access row, but from lastEntryDate and
        // lastEntryDaysFrom.
        lastAccessValue.text = StringBuilder()
                .append(AppUtils.timestampToStringDate(portfolioStats.lastEntryDate))
                .append(" (")
                .append(String.format(resources.getString(R.string.days_ago), portfolioStats.lastEntryDaysFrom.toString()))
                .append(")")
    }


    /**
     * parentView is the inflated root. The skin's text styles are applied to the whole tree first,
     * and then the four label colours are set.
     */
    private fun setXmlSkinStyles(parentView: ViewGroup) {
        // ProgressBar color
        val progressBar = requireView().findViewById<View>(R.id.loadingLayout).findViewById<View>(R.id.progressBar) as ProgressBar
        myActivity.setProgressBarColor(progressBar)

        // The rows use colour 2, 1, 2, 1 from top to bottom, so only rows one and three pick up
        // the skin-derived colour.
        requireView().findViewById<RelativeLayout>(R.id.totalAccessLayout).setBackgroundColor(backgroundColor2)
        requireView().findViewById<RelativeLayout>(R.id.accessedProductsLayout).setBackgroundColor(backgroundColor1)
        requireView().findViewById<RelativeLayout>(R.id.firstAccessLayout).setBackgroundColor(backgroundColor2)
        requireView().findViewById<RelativeLayout>(R.id.lastAccessLayout).setBackgroundColor(backgroundColor1)

        // The four tag colours are set after this call, so firstColumnTextColor is the last colour
        // applied to them.
        myActivity.setTextViewStyles(parentView, false)
        requireView().findViewById<TextView>(R.id.totalAccessTag).setTextColor(firstColumnTextColor)
        requireView().findViewById<TextView>(R.id.accessedProductsTag).setTextColor(firstColumnTextColor)
        requireView().findViewById<TextView>(R.id.firstAccessTag).setTextColor(firstColumnTextColor)
        requireView().findViewById<TextView>(R.id.lastAccessTag).setTextColor(firstColumnTextColor)
    }

    companion object {
        private const val LOG_TAG = "PortfolioStatsFr"
        private const val KEY_PORTFOLIO_ID = "portfolioId"
        private const val KEY_OUTBOX_ID = "outboxId"

        /**
         * The fragment is created with no arguments, and its ids come from the listener once it is
         * attached.
         */
        fun newInstance(): PortfolioStatsFr {
            return PortfolioStatsFr()
        }
    }

}
