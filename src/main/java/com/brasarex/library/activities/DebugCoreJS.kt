/*
 * Gives a debug screen with four text fields that hold JavaScript snippets, three of them
 * prefilled with fixed calls. Each field runs from its button or from the keyboard's Done action.
 * A run hides the keyboard, clears the console view and passes the text to
 * globalFunctions.callJSFunctionNew. Console output arrives as Events.CoreLogEvent on the Otto
 * bus, which this activity hears only between onStart and onStop. Each event is colored by level
 * and appended to consoleLog as HTML, and the whole log is rendered again.
 */
package com.brasarex.library.activities

import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.ConsoleMessage
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.toHtml
import com.squareup.otto.Subscribe

class DebugCoreJS : MyActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.debug_core_js)

        // Predefined call 2
        val et2 = findViewById<EditText>(R.id.callJsEditText2)
        // Fields 2 to 4 start with the CALL1, CALL2 and CALL3 snippets, while field 1 starts as
        // the layout defines it.
        et2.setText(CALL1)

        // Predefined call 3
        val et3 = findViewById<EditText>(R.id.callJsEditText3)
        et3.setText(CALL2)

        // Predefined call 4
        val et4 = findViewById<EditText>(R.id.callJsEditText4)
        et4.setText(CALL3)

        // Keeps the keyboard closed when the screen opens, since the fields already hold text that
        // can be run.
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    override fun onStart() {
        super.onStart()
        // Registering here pairs with the unregister in onStop, so log events posted while the
        // activity is stopped are not delivered here.
        GlobalState.getBus().register(this)
    }

    override fun onStop() {
        super.onStop()
        GlobalState.getBus().unregister(this)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        // Call 1
        findViewById<Button>(R.id.buttonExecuteEditTextCall1).setOnClickListener {
            val editText = findViewById<EditText>(R.id.callJsEditText1)
            executeEditTextCall(editText)
        }
        // Returning true only for IME_ACTION_DONE marks that action as handled; any other editor
        // action returns false and gets its default handling.
        findViewById<EditText>(R.id.callJsEditText1).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editText = findViewById<EditText>(R.id.callJsEditText1)
                executeEditTextCall(editText)
                true
            }
            else
                false
        }

        // Call 2
        findViewById<Button>(R.id.buttonExecuteEditTextCall2).setOnClickListener {
            val editText = findViewById<EditText>(R.id.callJsEditText2)
            executeEditTextCall(editText)
        }
        findViewById<EditText>(R.id.callJsEditText2).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editText = findViewById<EditText>(R.id.callJsEditText2)
                executeEditTextCall(editText)
                true
            }
            else
                false
        }

        // Call 3
        findViewById<Button>(R.id.buttonExecuteEditTextCall3).setOnClickListener {
            val editText = findViewById<EditText>(R.id.callJsEditText3)
            executeEditTextCall(editText)
        }
        findViewById<EditText>(R.id.callJsEditText3).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editText = findViewById<EditText>(R.id.callJsEditText3)
                executeEditTextCall(editText)
                true
            }
            else
                false
        }

        // Call 4
        findViewById<Button>(R.id.buttonExecuteEditTextCall4).setOnClickListener {
            val editText = findViewById<EditText>(R.id.callJsEditText4)
            executeEditTextCall(editText)
        }
        findViewById<EditText>(R.id.callJsEditText4).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editText = findViewById<EditText>(R.id.callJsEditText4)
                executeEditTextCall(editText)
                true
            }
            else
                false
        }
    }

    /**
     * Every button and Done handler uses this method, and it passes the field's current text as
     * is, with no trimming and no check for empty text.
     */
    private fun executeEditTextCall(editText: EditText) {
        AppUtils.hideSoftKeyboard(editText, this)

        // Clearing the log first means the console shows only output logged after this run starts.
        consoleLog = ""
        findViewById<TextView>(R.id.console).text = consoleLog

        // globalFunctions must be set before any run, or the !! throws.
        globalFunctions!!.callJSFunctionNew(editText.text.toString())
    }

    @Subscribe
    fun coreConsoleLogEvent(event: Events.CoreLogEvent) {
        // The color is the decimal text of the packed ARGB int from the resource, so opaque red
        // 0xFFFF0000 becomes -65536; levels not listed fall back to the debug color.
        val color: String = when (event.level) {
            ConsoleMessage.MessageLevel.DEBUG -> ContextCompat.getColor(this, R.color.console_log_level_debug).toString()
            ConsoleMessage.MessageLevel.ERROR -> ContextCompat.getColor(this, R.color.console_log_level_error).toString()
            ConsoleMessage.MessageLevel.TIP -> ContextCompat.getColor(this, R.color.console_log_level_tip).toString()
            ConsoleMessage.MessageLevel.WARNING -> ContextCompat.getColor(this, R.color.console_log_level_warning).toString()
            ConsoleMessage.MessageLevel.LOG -> ContextCompat.getColor(this, R.color.console_log_level_log).toString()
            else -> ContextCompat.getColor(this, R.color.console_log_level_debug).toString()
        }

        // The log grows with each event, and the full string is converted and set again each time,
        // so rendering cost rises with the message count until the next run clears it.
        consoleLog += "<font color=" + color + ">" + event.message + "</font>" + "<br><br>"
        findViewById<TextView>(R.id.console).text = consoleLog.toHtml()
    }

    companion object {
        private const val LOG_TAG = "DebugCoreJS"

        private const val CALL1 = "OrderModule.ws.getComercialDataPro({},'brasaRex.resultGetCommercialData');"
        private const val CALL2 = "OrderModule.ws.getMonthlySales({\"filter_type\":0,\"client_types_filter\":[]},'brasaRex.resultGetSales');"
        private const val CALL3 = "OrderModule.ws.combinedSales({\"filter_type\":0,\"client_types_filter\":[]},'brasaRex.resultGetSalesProducts');"
    }

    /**
     * Holds the accumulated HTML for the console view; executeEditTextCall resets it and
     * coreConsoleLogEvent extends it.
     */
    var consoleLog: String = ""
}
