/*
 * Shows a loading layout, fires a JavaScript call through GlobalFunctions, then keeps a background
 * thread waiting until the public taskInProgress flag is cleared or the task is cancelled, and
 * hides the layout afterwards. The layout and the call string are held weakly, so each step skips
 * its work once its referent is gone.
 */
package com.brasarex.library.view.asynctasks

import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import com.brasarex.library.controller.GlobalFunctions
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.utils.LogCp
import java.lang.ref.WeakReference

class CallJSAsyncTask : AsyncTask<String, String, String> {

    private val loadingLayoutReference: WeakReference<ViewGroup>
    private val globalFunctions: GlobalFunctions
    private val callReference: WeakReference<String>

    /**
     * Read by the background loop; volatile makes a false written from another thread visible to
     * it, and nothing in this class writes false.
     */
    @Volatile
    var taskInProgress: Boolean = false

    constructor(loadingLayout: ViewGroup, myActivity: MyActivity, call: String) {
        this.globalFunctions = myActivity.globalFunctions
        this.loadingLayoutReference = WeakReference(loadingLayout)
        this.callReference = WeakReference(call)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        loadingLayoutReference.get()?.let {
            showLoading(it)
        }
        callReference.get()?.let {
            taskInProgress = true
            // A failed call cancels the task right away, so the loop in doInBackground exits at
            // once and onCancelled hides the layout instead of onPostExecute.
            if (!globalFunctions.callJSFunctionNew(it)) {
                cancel(true)
            }
        }
    }

    override fun doInBackground(vararg params: String?): String {
        // Polls every 200 ms; if the call string was already collected, taskInProgress stays false
        // and the loop never runs.
        while (taskInProgress && !isCancelled) {
            try {
                LogCp.d(LOG_TAG, "doInBackground")
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                LogCp.e(LOG_TAG, "InterruptedException: " + e.message, e)
                break
            }
        }
        return ""
    }

    override fun onPostExecute(s: String) {
        super.onPostExecute(s)
        LogCp.d(LOG_TAG, "onPostExecute")
        loadingLayoutReference.get()?.let {
            dismissLoading(it)
        }
    }

    override fun onCancelled(result: String?) {
        LogCp.d(LOG_TAG, "onCancelled")
        loadingLayoutReference.get()?.let {
            dismissLoading(it)
        }
        super.onCancelled(result)
    }

    private fun showLoading(loadingLayout: ViewGroup) {
        loadingLayout.visibility = View.VISIBLE
    }

    private fun dismissLoading(loadingLayout: ViewGroup) {
        loadingLayout.visibility = View.GONE
    }

    companion object {
        private const val LOG_TAG = "CallJSAsyncTask"
    }
}
