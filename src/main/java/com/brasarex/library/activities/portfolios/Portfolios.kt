/*
 * Hosts a portfolio list fragment filtered by the active client and turns list callbacks into
 * navigation to the portfolio manager or splash. The mode and a task come from intent extras in
 * onCreate; in mode 1 (logged as visit mode) the task is filled with client and portfolio values
 * before it travels with the portfolio. Opening a portfolio runs a script on a background task,
 * and its result comes back as a GetPortfolioResult bus event. RefreshPortfolios events only set a
 * flag, and the list reloads on the next onResume. Bus registration in onCreate and unregistration
 * in onDestroy bound when the subscriber methods receive events.
 */
package com.brasarex.library.activities.portfolios

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.fragments.PortfoliosListFragment
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.PortfoliosFilter
import com.brasarex.library.model.Task
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

class Portfolios : PortfoliosActivity(), PortfoliosListFragment.PortfoliosListFragmentListener {

    /**
     * Created in initPortfolios; it stays null until then, so reconfigureFragments and
     * refreshPortfoliosList check it first.
     */
    private var portfoliosListFragment: PortfoliosListFragment? = null

    /**
     * Set by the RefreshPortfolios event and used up by the next onResume, which clears it first
     * so that one event causes at most one reload.
     */
    private var refreshPortfolios = false

    /**
     * Read from the intent extra; 1 takes the paths logged as visit mode, and any other value
     * takes the free-mode paths.
     */
    private var modeType: Int = 0

    private lateinit var portfoliosFilter: PortfoliosFilter

    private var portfolio: Portfolio? = null

    /**
     * Comes from the intent; in mode 1 it receives default, client and portfolio values before it
     * is attached to a portfolio in startPortfolio.
     */
    private lateinit var businessVisitTask: Task

    /**
     * Kept so onDestroy can cancel it and getPortfolioResult can clear its in-progress flag.
     */
    private var getPortfolioAsyncTask: CallJSAsyncTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalState.getBus().register(this)
        setContentView(R.layout.portfolios)
        // Both extras reads use !!, so starting this activity without extras throws here.
        modeType = intent.extras!!.getInt(INTENT_EXTRA_PORTFOLIO_MODE_TYPE)

        portfoliosFilter = PortfoliosFilter(activeClient)

        // modeType must already be set, because initBusinessVisitTask checks it.
        initBusinessVisitTask(intent.extras!!.getSerializable(INTENT_EXTRA_PORTFOLIO_TASK) as Task)

        setXmlStyles()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)
        getPortfolioAsyncTask?.cancel(true)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        LogCp.d(LOG_TAG, "onNewIntent")
        // Only an intent with a different mode replaces the current intent and refreshes; an
        // intent with the same mode is ignored entirely.
        if (newIntent!!.extras!!.getInt(INTENT_EXTRA_PORTFOLIO_MODE_TYPE) != modeType) {
            LogCp.d(LOG_TAG, "onNewIntent - Refreshing activity...")
            intent = newIntent
            refreshActivity()
        } else {
            LogCp.d(LOG_TAG, "onNewIntent - no intent changes, do nothing")
        }
    }

    override fun onResume() {
        super.onResume()

        if (isPortfolioSessionOpen) {
            LogCp.d(LOG_TAG, "onResume - portfolio session open, finishing activity")
            finish()
        }

        if (refreshPortfolios) {
            refreshPortfolios = false
            // A missing active client becomes a new ClientObject, so the filter and the task
            // update never receive null.
            portfoliosFilter.client = activeClient ?: ClientObject()
            updateBusinessVisitTaskClient(activeClient ?: ClientObject())
            // In mode 1 a client id of 0 backs out of the screen instead of reloading the list.
            if (modeType == 1) {
                if (portfoliosFilter.client.cpObjectId == 0L) {
                    onBackPressed()
                    return
                }
            }
            refreshPortfoliosList()
        }

    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        initPortfolios()
    }

    override fun performOrientationChanged() {
        super.performOrientationChanged()
        // Detaching and reattaching the same fragment makes it rebuild its view under the new
        // orientation.
        reconfigureFragments()
    }

    private fun reconfigureFragments() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        if (portfoliosListFragment != null) {
            fragmentTransaction.detach(portfoliosListFragment!!)
            fragmentTransaction.attach(portfoliosListFragment!!)
        }

        fragmentTransactionCommit(fragmentTransaction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with request code 1019 is handled. Mode 1 requires data carrying a
        // Portfolio and opens it; any other mode reloads the list.
        when (resultCode) {
            RESULT_OK -> if (requestCode == 1019) {
                if (modeType == 1) {
                    LogCp.d(LOG_TAG, "Returning activity with OK - MODE VISIT - going to portfolio splash")
                    val portfolio = data!!.getSerializableExtra(INTENT_EXTRA_PORTFOLIO) as Portfolio
                    this.startPortfolio(portfolio)
                } else {
                    LogCp.d(LOG_TAG, "Returning activity with OK - MODE FREE - refreshing portfolios list")
                    refreshPortfoliosList()
                }
            }
        }
    }

    private fun initPortfolios() {
        portfoliosListFragment = PortfoliosListFragment.newInstance(xmlSkin, portfoliosFilter, modeType)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            this.findViewById<LinearLayout>(R.id.portfoliosFragmentContainer).id,
            portfoliosListFragment!!
        )

        fragmentTransactionCommit(fragmentTransaction)
    }

    @Subscribe
    fun refreshPortfolios(event: Events.RefreshPortfolios) {
        LogCp.d(LOG_TAG, "refreshPortfolios received: " + event.isRefresh)
        // Only records the flag; the reload happens in onResume.
        refreshPortfolios = event.isRefresh
    }

    override fun clientDeactivated() {
        super.clientDeactivated()
        // Clears the client from the filter. Mode 1 then leaves the screen, and other modes reload
        // the list without a client.
        portfoliosFilter.client = ClientObject()
        if (modeType == 1) {
            onBackPressed()
        } else {
            refreshPortfoliosList()
        }
    }

    private fun initBusinessVisitTask(task: Task) {
        businessVisitTask = task
        // Only a new task (id 0) in mode 1 receives default values; an existing task is kept as
        // sent.
        if (businessVisitTask.cpObjectId == 0L && modeType == 1) {
            businessVisitTask.setDefaultValues(this, userID, activeClient, null, position, taskForms, 0)
        }
    }

    private fun updateBusinessVisitTaskClient(client: ClientObject) {
        if (modeType == 1) {
            // A client with id 0 leaves the task's client values unchanged.
            if (client.cpObjectId != 0L) {
                businessVisitTask.setClientValues(client)
            }
        }
    }

    private fun startPortfolio(portfolio: Portfolio) {
        // The mode is set before the visit check; visit portfolios then carry the task filled with
        // their own values.
        portfolio.mode = modeType
        if (portfolio.isModeVisit) {
            businessVisitTask.setPortfolioValues(portfolio)
            portfolio.businessVisitTask = businessVisitTask
        }
        goToPortfolioSplash(portfolio)
    }

    private fun refreshPortfoliosList() {
        // Skipped before the fragment is created or while it is not added, so a refresh then does
        // nothing.
        if (portfoliosListFragment != null && portfoliosListFragment!!.isAdded) {
            portfoliosListFragment!!.refreshPortfoliosList(portfoliosFilter.client)
        }
    }

    @Subscribe
    fun getPortfolioResult(event: Events.GetPortfolioResult) {
        // Results for another activity do not open a portfolio here, but this activity's task is
        // still marked as no longer in progress.
        if (this === event.myActivity) {
            val portfolio = event.portfolio
            startPortfolio(portfolio)
        }
        getPortfolioAsyncTask?.taskInProgress = false
    }

    override fun isFieldHidden(fieldCode: String, hiddenType: String, defaultValue: Boolean): Boolean {
        return moduleConfigurations.isFieldHidden(fieldCode, hiddenType, defaultValue)
    }

    private fun setXmlStyles() {
        setProgressBarColor(findViewById<ProgressBar>(R.id.progressBar))
    }

    override fun hasAdvancedSearchButtonEnabled(): Boolean {
        return false
    }

    override fun viewEvent(portfolio: Portfolio) {
        // For example, id 42 gives "PortFolioModule.ws.getPortfolio(42,
        // 'brasaRex.resultGetPortfolio');".
        val myFunction = "PortFolioModule.ws.getPortfolio(" + portfolio.cpObjectId + ", 'brasaRex.resultGetPortfolio');"
        getPortfolioAsyncTask = CallJSAsyncTask(findViewById<RelativeLayout>(R.id.loadingLayout), this, myFunction)
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial default queue.
        getPortfolioAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun editEvent(portfolio: Portfolio) {
        // The portfolio is kept in the field before the manager opens.
        portfolio.setElementsFromConfig(this)
        this.portfolio = portfolio
        goToPortfolioManager(portfolio)
    }

    override fun newPortfolioEvent(modeType: Int) {
        // Id 0 marks a new portfolio; the modeType used here is the callback's parameter, which
        // shadows the field.
        val portfolio = Portfolio(0L)
        portfolio.setDefaultValues(this, userID, activeClient, modeType)
        this.portfolio = portfolio
        goToPortfolioManager(portfolio)
    }

    companion object {

        private const val LOG_TAG = "Portfolios"

    }
}
