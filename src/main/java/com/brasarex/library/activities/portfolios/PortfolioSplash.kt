package com.brasarex.library.activities.portfolios

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.TrackingController
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Portfolio
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp
import com.brasarex.library.utils.LogCp
import com.brasarex.library.utils.TasksGsonParser
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

class PortfolioSplash : PortfoliosActivity() {

    private var activatePortfolioAsyncTask: CallJSAsyncTask? = null
    private var createPortfolioBusinessVisitAsyncTask: CallJSAsyncTask? = null
    private var startPortfolioBusinessVisitAsyncTask: CallJSAsyncTask? = null

    private lateinit var client: ClientObject
    private lateinit var portfolio: Portfolio

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any JS task starts, so no result event can be posted while this
        // activity is unsubscribed.
        GlobalState.getBus().register(this)
        setContentView(R.layout.portfolio_splash)

        // Both extras are required; the non-null casts throw if either is missing or of another
        // type, so callers must set them using the keys in the companion object.
        client = intent.getSerializableExtra(INTENT_EXTRA_ACTIVE_CLIENT) as ClientObject
        portfolio = intent.getSerializableExtra(INTENT_EXTRA_ACTIVE_PORTFOLIO) as Portfolio

        //We register a click to the portfolio Content
        findViewById<RelativeLayout>(R.id.mainContent).setOnClickListener {
            startPortfolioEvent()
        }

        setSplashImage()

        setXmlStyles()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and cancelling the JS tasks keeps result events from reaching a destroyed
        // activity.
        GlobalState.getBus().unregister(this)
        activatePortfolioAsyncTask?.cancel(true)
        createPortfolioBusinessVisitAsyncTask?.cancel(true)
        startPortfolioBusinessVisitAsyncTask?.cancel(true)
    }

    private fun setSplashImage() {
        // Only custom portfolios in visit mode replace the default logo. The portfolio's own photo
        // takes priority over the client's.
        if (portfolio.isModeVisit) {
            if (portfolio.custom) {
                //We load the custom image in the splash view
                val clientPhotoName = portfolio.clientCustomPhoto
                if (clientPhotoName.isNotEmpty()) {
                    // This portfolio has a custom photo
                    val path = getImagePath(clientPhotoName)
                    GlideApp.with(this)
                            .load(path)
                            .into(findViewById<ImageView>(R.id.customSplashImageView))

                    findViewById<ImageView>(R.id.customSplashImageView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.splashLogoBackground).visibility = View.GONE

                } else if (client.cpObjectId != 0L && client.hasCustomPhoto()) {
                    // This portfolio does not have a custom photo but the client has
                    val path = getImagePath(client.photo)
                    GlideApp.with(this)
                            .load(path)
                            .into(findViewById<ImageView>(R.id.customSplashImageView))

                    findViewById<ImageView>(R.id.customSplashImageView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.splashLogoBackground).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Visit mode with no visit in progress runs create, then start, then activate, each triggered
     * by the previous step's result event. A visit already in progress goes straight to
     * activation.
     */
    private fun startPortfolioEvent() {
        //Now I have to trigger the event trough the JS interface
        //We have to check if we are the 'Visit Mode' first of all
        if (portfolio.isModeVisit) {
            //We have to check if we are continuing with the visit or we have to create it.
            if (portfolio.isBusinessVisitInProgress) {
                continueBusinessVisitTask()
            } else { //We have to create the business visit
                createBusinessVisit()
            }
        } else {
            executeActivatePortfolio()
        }
    }

    private fun executeActivatePortfolio() {
        // Outside visit mode no business visit exists, so 0 is sent as the visit id.
        var businessVisitId: Long = 0
        if (portfolio.isModeVisit) {
            businessVisitId = portfolio.businessVisitTask.taskId
        }

        val activatePortfolio = "PortFolioModule.ws.setActivePortfolio(" + portfolio.id + ", " + businessVisitId + ", 'brasaRex.resultActivatePortfolio');"

        //We call the js from the portfolioView for add the current selected portfolio
        activatePortfolioAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, activatePortfolio)
        activatePortfolioAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun continueBusinessVisitTask() {
        executeActivatePortfolio()
    }

    @Subscribe
    fun activatePortfolioResult(event: Events.ActivatePortfolioResult) {
        // The bus is shared, so results addressed to another activity instance are ignored here.
        if (this === event.myActivity) {
            //Call to save with the JS, if there is an error we advice the user, an set the selected portfolio
            val portfolio = event.portfolio
            // A zero cpObjectId in the returned portfolio means activation failed. On success the
            // portfolio from the intent is stored as active, not the one from the event.
            if (portfolio.cpObjectId != 0L) {
                //This Portfolio is now the [ACTIVE_PORTFOLIO]
                setActivePortfolio(this.portfolio)
                TrackingController.trackPortfolioView(this, activePortfolio)
                goToPortfolioAndFinish()
            } else {
                //We don't have an active portfolio
                setActivePortfolio(Portfolio(mode = 0))

                val acceptBtnText = getString(R.string.accept)
                val tittle = getString(R.string.portfolio_error_activate_title)
                val activatePortfolioErrorDialog = AppUtils.buildPopupDialog(this, tittle, event.errorMessage,
                        acceptBtnText, "", R.drawable.ic_popup_alert, true, true, false, false)
                activatePortfolioErrorDialog.findViewById<Button>(R.id.but_ok).setOnClickListener {
                    LogCp.d(LOG_TAG, "Accept pressed")
                    activatePortfolioErrorDialog.dismiss()
                    // The splash closes only once the user accepts the error.
                    finish()
                }

                activatePortfolioErrorDialog.show()
            }
        }

        //We free the js async task
        if (activatePortfolioAsyncTask != null) {
            activatePortfolioAsyncTask!!.taskInProgress = false
        }
    }

    private fun createBusinessVisit() {
        //We create the buisness visit and save it in the model
        portfolio.createPortfolioBusinessVisit()

        // The task JSON is placed inside a single-quoted JS string literal.
        val createBusinessVisit = ("TaskModule.ws.setTask('" + escapeJsString(TasksGsonParser.taskToJSON(portfolio.businessVisitTask)
                .toString()) + "', 'brasaRex.resultCreatePortfolioBusinessVisitTask');")

        //We call the js to save the new business visit task
        createPortfolioBusinessVisitAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, createBusinessVisit)
        createPortfolioBusinessVisitAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @Subscribe
    fun createPortfolioBusinessVisitTaskResult(event: Events.CreatePortfolioBusinessVisitTaskResult) {
        if (this === event.myActivity) {
            val businessVisitTask = event.task
            //We set the portfolio bussiness visit
            portfolio.businessVisitTask = businessVisitTask
            //Now we have to call the js to start the business visit
            startBusinessVisit()
        }
        //We free the js async task
        if (createPortfolioBusinessVisitAsyncTask != null) {
            createPortfolioBusinessVisitAsyncTask!!.taskInProgress = false
        }
    }

    private fun startBusinessVisit() {
        // Marks the visit as started in the model before it is serialized and saved.
        portfolio.startPortfolioBusinessVisit()

        val startBusinessVisit = ("TaskModule.ws.setTask('" + escapeJsString(TasksGsonParser.taskToJSON(portfolio.businessVisitTask)
                .toString()) + "', 'brasaRex.resultStartPortfolioBusinessVisitTask');")

        //We call the js to save the started business visit task
        startPortfolioBusinessVisitAsyncTask = CallJSAsyncTask(findViewById(R.id.loadingLayout), this, startBusinessVisit)
        startPortfolioBusinessVisitAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @Subscribe
    fun startPortfolioBusinessVisitTaskResult(event: Events.StartPortfolioBusinessVisitTaskResult) {
        if (this === event.myActivity) {
            // Syncing to the server is requested before the portfolio is activated.
            performToServer("webservice.sincro.toServer(true, false);", true)
            val businessVisitTask = event.task
            //We set the portfolio bussiness visit with the task from the event
            portfolio.businessVisitTask = businessVisitTask
            //Now we have to call the js to activate the portfolio
            executeActivatePortfolio()
        }

        //We free the js async task
        if (startPortfolioBusinessVisitAsyncTask != null) {
            startPortfolioBusinessVisitAsyncTask!!.taskInProgress = false
        }
    }

    private fun escapeJsString(value: String): String =
            value.replace("\\", "\\\\").replace("'", "\\'")

    private fun goToPortfolioAndFinish() {
        goToPortfolio(portfolio)
        finish()
    }

    private fun setXmlStyles() {
        //Set progress bar color
        setProgressBarColor(findViewById<ProgressBar>(R.id.progressBar))
    }

    // Sliding menu touch mode 2: no touch gestures
    override fun getSlidingMenuTouchMode() = 2

    override fun hasAdvancedSearchButtonEnabled() = false

    /**
     * The splash shows no title.
     */
    override fun setTitle(titleTextView: TextView) {}

    companion object {

        private const val LOG_TAG = "PortfolioSplash"

        const val INTENT_EXTRA_ACTIVE_CLIENT = "intentExtraActiveClient"
        const val INTENT_EXTRA_ACTIVE_PORTFOLIO = "intentExtraActivePortfolio"

    }
}
