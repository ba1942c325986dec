/*
 * Hosts the fragment that edits a single Portfolio and connects it to JavaScript web-service
 * calls. The fragment asks for data through the overridden get* and save methods. Each one builds
 * a script string naming a PortFolioModule.ws function and a brasaRex callback, then runs it on a
 * CallJSAsyncTask. Results come back either through Otto @Subscribe handlers or through overridden
 * listener methods. These update the shared portfolio where relevant, pass the data to the
 * fragment only while it is visible, and clear the matching task's taskInProgress flag.
 */
package com.brasarex.library.activities.portfolios

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.Fragment

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.fragments.PortfolioManagerFragment
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.Portfolio
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.brasarex.library.view.asynctasks.TasksAsyncTask
import com.squareup.otto.Subscribe

import java.io.Serializable

class PortfolioManager : PortfoliosActivity(), PortfolioManagerFragment.PortfolioManagerFragmentListener,
        TasksAsyncTask.TasksAsyncTaskListener {

    companion object {

        private const val LOG_TAG = "PortfolioManager"
        @JvmField
        var INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"
    }

    private lateinit var portfolioManagerFragment: PortfolioManagerFragment
    private var portfolio: Portfolio? = null
    /**
     * Each task field holds only the most recently started task of its kind, since every request
     * reassigns it; result handlers and onDestroy act on that latest task only.
     */
    private var getMainProductsAsyncTask: CallJSAsyncTask? = null
    private var getMainRelatedProductsAsyncTask: CallJSAsyncTask? = null
    private var getRelatedRelatedProductsAsyncTask: CallJSAsyncTask? = null
    private var getCorporatedProductsAsyncTask: CallJSAsyncTask? = null
    private var getAdditionalFamiliesAsyncTask: CallJSAsyncTask? = null
    private var getAdditionalSectionsAsyncTask: CallJSAsyncTask? = null
    private var getLanguagesAsyncTask: CallJSAsyncTask? = null
    private var savePortfolioAsyncTask: CallJSAsyncTask? = null
    private var tasksAsyncTask: TasksAsyncTask? = null
    /**
     * Created lazily by executeAsyncTask and kept so onDestroy can drop any delayed posts still
     * pending.
     */
    private var taskHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below receive
        // bus events for the activity's whole lifetime.
        GlobalState.getBus().register(this)
        setContentView(R.layout.portfolio_manager)
        // The portfolio is read from the launching intent only on a fresh start; with saved state
        // this method leaves the field untouched.
        if (savedInstanceState == null) {
            LogCp.d(LOG_TAG, "onCreate - getting elements...")
            val extras = intent.extras
            portfolio = extras?.get(INTENT_EXTRA_PORTFOLIO) as Portfolio
            if (portfolio == null) {
                finish()
            }
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        // initPortfolio dereferences portfolio with !!, so the field must already be set when this
        // runs.
        initPortfolio()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)
        getMainProductsAsyncTask?.cancel(true)
        getMainRelatedProductsAsyncTask?.cancel(true)
        getRelatedRelatedProductsAsyncTask?.cancel(true)
        savePortfolioAsyncTask?.cancel(true)
        getAdditionalFamiliesAsyncTask?.cancel(true)
        getAdditionalSectionsAsyncTask?.cancel(true)
        getCorporatedProductsAsyncTask?.cancel(true)
        getLanguagesAsyncTask?.cancel(true)
        // Pending posts are removed before tasksAsyncTask is cancelled, so a delayed runnable
        // cannot create a new task after cleanup.
        taskHandler?.removeCallbacksAndMessages(null)
        tasksAsyncTask?.cancel(true)
    }

    override fun performOrientationChanged() {
        super.performOrientationChanged()
        // Relies on the lateinit fragment having been assigned by initPortfolio.
        portfolioManagerFragment.performOrientationChanged()
    }

    private fun initPortfolio() {
        portfolioManagerFragment = PortfolioManagerFragment.newInstance(portfolio!!)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_placeholder, portfolioManagerFragment)
        fragmentTransactionCommit(transaction)
    }

    @Subscribe
    fun resultGetPortfolioMainProducts(event: Events.PortfolioMainProductsResult) {
        // The portfolio is updated even when the fragment is hidden, so the data is kept and only
        // the UI refresh is skipped; the second argument here is 1, while the corporated handler
        // passes 3.
        portfolio?.updateFamilies(event.mainFamilies, 1)
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.resultGetMainProducts()
        }
        // Safe-call makes this a no-op if no main-products task was ever started.
        getMainProductsAsyncTask?.taskInProgress = false
    }

    @Subscribe
    fun resultGetPortfolioMainRelatedProducts(event: Events.PortfolioMainRelatedProductsResult) {
        portfolio?.updateMainRelatedProducts(event.products)
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.resultGetMainRelatedProducts()
        }
        getMainRelatedProductsAsyncTask?.taskInProgress = false
    }

    @Subscribe
    fun resultGetPortfolioRelatedRelatedProducts(event: Events.PortfolioRelatedRelatedProductsResult) {
        // Unlike the other results, related-related products are not stored on the portfolio;
        // products and attributes go straight to the fragment.
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.resultGetRelatedRelatedProducts(event.products, event.attributes)
        }
        getRelatedRelatedProductsAsyncTask?.taskInProgress = false
    }

    @Subscribe
    fun resultGetCorporatedProducts(event: Events.GetPortfolioCorporatedFamilies) {
        portfolio?.updateFamilies(event.portfolioCorporatedFamilies, 3)
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.resultGetCorporatedProducts()
        }
        getCorporatedProductsAsyncTask?.taskInProgress = false
    }

    /**
     * Language results are not stored on the portfolio; they are only forwarded, and the language
     * task's flag is then cleared.
     */
    override fun addLanguageList(parsedLanguages: List<BrasaRexObject>) {
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.addLanguageList(parsedLanguages)
        }
        getLanguagesAsyncTask?.taskInProgress = false
    }

    override fun portfolioSaved(portfolio: Portfolio?) {
        super.portfolioSaved(portfolio)
        // A null result leaves the activity open with no result set; a non-null one is returned to
        // the caller and ends the activity.
        if (portfolio != null) {
            LogCp.d(LOG_TAG, "Setting Result OK and setting portfolio on result intent")
            val intent = Intent()
            // The cast selects the Serializable overload of putExtra, so Portfolio must implement
            // Serializable for this to succeed.
            intent.putExtra(INTENT_EXTRA_PORTFOLIO, portfolio as Serializable?)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Client search results are only forwarded; no task flag is tracked for them here.
     */
    override fun addClientsListElements(parsedElements: List<BrasaRexObject>) {
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.addClientsListElements(parsedElements)
        }
    }

    override fun setTotalClientsSearchResults(parseInt: Int) {
        if (portfolioManagerFragment.isVisible) {
            portfolioManagerFragment.setTotalClientsSearchResults(parseInt)
        }
    }

    override fun getMainProducts() {
        if (portfolio != null) {
            val mainFamiliesJSONArray = portfolio!!.getMainFamiliesJSONArray()
            // Example: with id 7 and families [3,5], the result is
            // PortFolioModule.ws.getFamiliesStep('7', [3,5],
            // 'brasaRex.resultGetPortfolioMainProducts'). The id is single-quoted, the array
            // is inlined as a JS literal, and the last argument names the callback that reports
            // the result.
            val actionName = "PortFolioModule.ws.getFamiliesStep('" + portfolio!!.id + "', " +
                    mainFamiliesJSONArray.toString() + ", 'brasaRex.resultGetPortfolioMainProducts')"
            getMainProductsAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getMainProductsAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getLanguageList() {
        if (portfolio != null) {
            // No portfolio id is passed, yet the call is still skipped when portfolio is null.
            val actionName = "PortFolioModule.ws.getUserLanguages(" + "'brasaRex.resultLanguageList')"
            getLanguagesAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getLanguagesAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getCorporatedProducts() {
        if (portfolio != null) {
            val actionName = ("PortFolioModule.ws.getCorporatedProductsStep('" + portfolio!!.id + "', " +
                    "'brasaRex.resultGetPortfolioCorporatedFamilies')")
            getCorporatedProductsAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getCorporatedProductsAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getMainRelatedProducts() {
        if (portfolio != null) {
            val mainRelatedProductsJSONArray = portfolio!!.getMainRelatedProductsJSONArray()
            val mainRelatedParentProductsJSONArray = portfolio!!.getMainRelatedParentProductsJSONArray()
            val mainRelatedFamiliesJSONArray = portfolio!!.getMainRelatedFamiliesJSONArray()
            // The related types come from getPortfolioMainRelatedTypes rather than from the
            // portfolio itself.
            val mainRelatedTypesJSONArray = getPortfolioMainRelatedTypes(this)

            // Example: with id 7 and arrays [1], [2], [3], [4], this yields
            // getRelatedProductsStep('7', [1], [2], [3], [4],
            // 'brasaRex.resultGetPortfolioMainRelatedProducts').
            val actionName = ("PortFolioModule.ws.getRelatedProductsStep('" + portfolio!!.id + "', " +
                    mainRelatedProductsJSONArray.toString() + ", " +
                    mainRelatedParentProductsJSONArray.toString() + ", " +
                    mainRelatedFamiliesJSONArray.toString() + ", " +
                    mainRelatedTypesJSONArray.toString() + ", " +
                    "'brasaRex.resultGetPortfolioMainRelatedProducts')")
            getMainRelatedProductsAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getMainRelatedProductsAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getRelatedRelatedProducts(typeIdPosition: Int) {
        if (portfolio != null) {
            val relatedRelatedProductsJSONArray = portfolio!!.getRelatedRelatedProductsJSONArray()
            val relatedRelatedParentProductsJSONArray = portfolio!!.getRelatedRelatedParentProductsJSONArray()
            val relatedRelatedFamiliesJSONArray = portfolio!!.getRelatedRelatedFamiliesJSONArray()
            val typeIdJSONArray = portfolio!!.getTypeIdJSONArray(typeIdPosition)

            // Uses the same JS function as getMainRelatedProducts, but with the related-related
            // arrays, the type ids at typeIdPosition, and a different callback name. Because of
            // that, the result reaches resultGetPortfolioRelatedRelatedProducts.
            val actionName = ("PortFolioModule.ws.getRelatedProductsStep('" + portfolio!!.id + "', " +
                    relatedRelatedProductsJSONArray.toString() + ", " +
                    relatedRelatedParentProductsJSONArray.toString() + ", " +
                    relatedRelatedFamiliesJSONArray.toString() + ", " +
                    typeIdJSONArray + ", " +
                    "'brasaRex.resultGetPortfolioRelatedRelatedProducts')")
            getRelatedRelatedProductsAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getRelatedRelatedProductsAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getAdditionalFamilies() {
        if (portfolio != null) {
            val familiesJSONArray = portfolio!!.getAdditionalFamiliesJSONArray()
            // Same getFamiliesStep call as getMainProducts, but it sends the additional families
            // and names a different callback.
            val actionName = "PortFolioModule.ws.getFamiliesStep('" + portfolio!!.id + "', " +
                    familiesJSONArray.toString() + ", 'brasaRex.resultGetPortfolioAdditionalFamilies')"
            getAdditionalFamiliesAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getAdditionalFamiliesAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun getAdditionalSections() {
        if (portfolio != null) {
            val actionName = "PortFolioModule.ws.getAdditionalSectionsStep('" + portfolio!!.id + "', " +
                    "'brasaRex.resultGetPortfolioAdditionalSections')"
            getAdditionalSectionsAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            getAdditionalSectionsAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun savePortfolio() {
        if (portfolio != null) {
            // Escape the JSON so it stays intact inside a single-quoted JS string
            val actionName = ("PortFolioModule.ws.setPortfolio(" +
                    "'" + Portfolio.portfolioToJSON(portfolio!!).replace("\\", "\\\\").replace("'", "\\'") + "', " +
                    "'brasaRex.resultSavePortfolio'" + ");")
            savePortfolioAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, actionName)
            savePortfolioAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    @Subscribe
    fun portfolioSaveResult(event: Events.PortfolioSaveResult) {
        // Delegates to portfolioSaved, which returns and finishes only when the event carries a
        // non-null portfolio.
        portfolioSaved(event.portfolio)
        savePortfolioAsyncTask?.taskInProgress = false
    }

    override fun executeAsyncTask(fragment: Fragment, listType: String, retry: Boolean) {
        // The handler is created once and reused; the no-argument Handler binds to the calling
        // thread's Looper.
        val mHandler = taskHandler ?: Handler().also { taskHandler = it }
        // The task is built inside the runnable after a 200 ms delay, so each post creates a fresh
        // TasksAsyncTask from the fragment, listType and retry flag passed in.
        mHandler.postDelayed({ tasksAsyncTask = TasksAsyncTask(fragment, this@PortfolioManager, globalFunctions,
                null, null, null, listType, null, 0, retry, false)
            // execute() uses AsyncTask's default serial executor, unlike the CallJSAsyncTask
            // requests, which run on THREAD_POOL_EXECUTOR.
            tasksAsyncTask!!.execute() }, 200)
    }

    /**
     * Always false, so this screen reports no advanced search button.
     */
    override fun hasAdvancedSearchButtonEnabled() = false

    /**
     * Hidden-field rules come entirely from moduleConfigurations; defaultValue is passed through
     * for it to use.
     */
    override fun isFieldHidden(fieldCode: String?, hiddenType: String?, defaultValue: Boolean): Boolean {
        return moduleConfigurations.isFieldHidden(fieldCode, hiddenType, defaultValue)
    }

    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        return moduleConfigurations.getFieldFormat(fieldCode, defaultValue)
    }

    /**
     * Task completion and cancellation need no handling in this activity, so both listener
     * callbacks are empty.
     */
    override fun asyncTaskFinished(taskType: String?) {}

    override fun asyncTaskCanceled(taskType: String?) {}

}
