/*
 * Shows one month's sales rows in a dialog. onAttach picks the object that supplies the filter and
 * registers on the event bus, and onCreate reads month, year and display unit from the arguments
 * that newInstance builds. onActivityCreated starts a CallJSAsyncTask that runs a JavaScript call,
 * and the rows come back through getSalesListResult, which fills the shared salesList and builds
 * the RecyclerView. The three column headers sort that same list in place, using each header's
 * selected state to switch between ascending and reversed order, and then refresh the adapter.
 */
package com.brasarex.library.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.CpMonth
import com.brasarex.library.model.SalesDataRow
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.Comparators
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.SalesListFragmentAdapter
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

import java.util.Collections

import org.json.JSONObject

class SalesListFragment : DialogFragment() {
    /**
     * The bus event replaces this list as a whole, and the header click handlers sort it in place
     * before they notify the adapter.
     */
    private var salesList: MutableList<SalesDataRow> = arrayListOf()
    private lateinit var myActivity: MyActivity
    private lateinit var listener: SalesListFragmentListener
    private lateinit var adapter: SalesListFragmentAdapter
    private var month = 0
    private var year = 0
    /**
     * Defaults to 1 and is overwritten in onCreate. A value of 1 picks the amount header and any
     * other value picks quantity, and the same value goes to the import comparator and the
     * adapter.
     */
    private var displayUnit = 1

    /**
     * Kept as a field so getSalesListResult can clear the task's taskInProgress flag when the rows
     * arrive.
     */
    private var getSalesListAsyncTask: CallJSAsyncTask? = null

    interface SalesListFragmentListener {
        fun getSalesFilter(): JSONObject
    }

    /**
     * A parent fragment, if there is one, is preferred over the host activity as the listener.
     * Either one must implement SalesListFragmentListener or attach fails with ClassCastException,
     * and the cast of context to MyActivity also throws if the host is some other activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        if (parentFragment != null) {
            if (parentFragment !is SalesListFragmentListener) {
                throw ClassCastException(
                    parentFragment!!.javaClass.toString()
                            + " must implement "
                            + SalesListFragmentListener::class.java.toString()
                )
            }
            listener = parentFragment as SalesListFragmentListener
        } else {
            if (context !is SalesListFragmentListener) {
                throw ClassCastException(
                    myActivity.javaClass.toString()
                            + " must implement "
                            + SalesListFragmentListener::class.java.toString()
                )
            }
            listener = context
        }
        // Registering here and unregistering in onDestroy means results are delivered only while
        // the fragment sits between those two callbacks.
        GlobalState.getBus().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments!! call throws if the fragment was created without newInstance, and a
        // missing key would read back as 0 through getInt.
        arguments!!.run {
            month = getInt(INTENT_EXTRA_MONTH)
            year = getInt(INTENT_EXTRA_YEAR)
            displayUnit = getInt(INTENT_EXTRA_DISPLAY_UNIT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)
    }

    companion object {
        private const val LOG_TAG = "SalesListFragment"
        private const val INTENT_EXTRA_MONTH = "month"
        private const val INTENT_EXTRA_YEAR = "year"
        private const val INTENT_EXTRA_DISPLAY_UNIT = "displayUnit"
        private const val MONTH_KEY = "month"
        private const val YEAR_KEY = "year"
        private const val ORDER_BY_CLIENT = 0
        private const val ORDER_BY_IMPORT = 1
        private const val ORDER_BY_TYPE = 2
        fun newInstance(month: Int, year: Int, displayUnit: Int): SalesListFragment {
            val fragment = SalesListFragment()
            val args = Bundle()
            args.putInt(INTENT_EXTRA_MONTH, month)
            args.putInt(INTENT_EXTRA_YEAR, year)
            args.putInt(INTENT_EXTRA_DISPLAY_UNIT, displayUnit)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The width is clamped to the screen. With a 600px screen and an 800px popup dimension the
     * dialog uses MATCH_PARENT, and with a 1200px screen it stays at 800px, while the height
     * always fills the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layoutInflater = myActivity.layoutInflater
        @SuppressLint("InflateParams") // The inflated view is attached in dialog.setContentView on the next line
        val view = layoutInflater.inflate(R.layout.sales_list_fragment, null, false)

        dialog.window!!.setContentView(view)
        val params = dialog.window!!.attributes
        val currentWidth = AppUtils.getScreenWidth(myActivity)
        params.width =
            if (currentWidth < resources.getDimensionPixelSize(R.dimen.sales_list_fragment_popup_width))
                WindowManager.LayoutParams.MATCH_PARENT else
                resources.getDimensionPixelSize(R.dimen.sales_list_fragment_popup_width)
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This view, not the one inflated in onCreateDialog, is the one that onViewCreated
        // receives and that requireView() returns in the rest of the class.
        return inflater.inflate(R.layout.sales_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).text =
            myActivity.resources.getString(R.string.billing) + " - " + CpMonth.getStringMonth(
                month,
                myActivity
            ) + " " + year

        //Import column header: amount when the display unit is 1, quantity otherwise
        val importColumnHeader = getString(if (displayUnit == 1) R.string.amount else R.string.cantidad)
        view.findViewById<TextView>(R.id.importHeader).text = importColumnHeader

        //Clients order by
        view.findViewById<TextView>(R.id.clientHeader).setOnClickListener { view1: View ->
            if (!view1.isSelected) {
                // Clicking a header that is not selected selects it, clears the others and sorts
                // ascending. Clicking the selected header deselects it and sorts in reverse, so
                // the next click is ascending again.
                updateOrderBy(ORDER_BY_CLIENT)
                salesList.sortWith(Comparators.OrderBySalesName)
            } else {
                view1.isSelected = false
                salesList.sortWith(Collections.reverseOrder(Comparators.OrderBySalesName))
            }
            // The adapter exists only once a non-empty result has arrived. Before that a click
            // still sorts salesList but has nothing to notify.
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        }

        //Import order by
        view.findViewById<TextView>(R.id.importHeader).setOnClickListener { view1: View ->
            if (!view1.isSelected) {
                updateOrderBy(ORDER_BY_IMPORT)
                // The comparator is chosen from displayUnit, so the import column sorts by
                // whichever measure its header shows.
                salesList.sortWith(Comparators.getOrderBySalesComparator(displayUnit))
            } else {
                view1.isSelected = false
                salesList.sortWith(Collections.reverseOrder(Comparators.getOrderBySalesComparator(displayUnit)))
            }
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        }

        //Type order by
        view.findViewById<TextView>(R.id.typeHeader)
            .setOnClickListener { view1: View ->
                if (!view1.isSelected) {
                    updateOrderBy(ORDER_BY_TYPE)
                    salesList.sortWith(Comparators.OrderBySalesType)
                } else {
                    view1.isSelected = false
                    salesList.sortWith(Collections.reverseOrder(Comparators.OrderBySalesType))
                }
                if (::adapter.isInitialized) adapter.notifyDataSetChanged()
            }
        setXmlSkinStyles()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getSalesList()
    }

    /**
     * The month and year are written into the JSONObject that the listener returns, and the
     * object's string form is then embedded in the JavaScript call text. The rows are handled when
     * an Events.GetSalesListResult event reaches getSalesListResult.
     */
    private fun getSalesList() {
        val salesListFilter = listener.getSalesFilter()
        salesListFilter.put(MONTH_KEY, month)
        salesListFilter.put(YEAR_KEY, year)
        val params =
            "OrderModule.ws.getSalesList($salesListFilter, 'brasaRex.getSalesListResult');"
        val loadingLayout = requireView().findViewById<RelativeLayout>(R.id.loadingLayout)
        getSalesListAsyncTask = CallJSAsyncTask(loadingLayout, myActivity, params)
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        getSalesListAsyncTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * All three headers are cleared first, so at most one header is selected at a time. An orderBy
     * value outside the three constants leaves all of them unselected.
     */
    private fun updateOrderBy(orderBy: Int) {
        requireView().findViewById<TextView>(R.id.clientHeader).isSelected = false
        requireView().findViewById<TextView>(R.id.importHeader).isSelected = false
        requireView().findViewById<TextView>(R.id.typeHeader).isSelected = false
        when (orderBy) {
            ORDER_BY_CLIENT -> requireView().findViewById<TextView>(R.id.clientHeader).isSelected =
                true
            ORDER_BY_IMPORT -> requireView().findViewById<TextView>(R.id.importHeader).isSelected =
                true
            ORDER_BY_TYPE -> requireView().findViewById<TextView>(R.id.typeHeader).isSelected = true
        }
    }

    /**
     * Called through the Otto bus. The list is replaced and the view rebuilt before the task's
     * in-progress flag is cleared.
     */
    @Subscribe
    fun getSalesListResult(event: Events.GetSalesListResult) {
        salesList = event.salesList
        initRecyclerView()
        getSalesListAsyncTask?.taskInProgress = false
    }

    private fun initRecyclerView() {
        // On an empty result nothing here changes. The empty text stays visible, and an adapter
        // from an earlier result would keep the list it was given.
        if (salesList.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
            // Each new result starts sorted ascending by client with the client header selected,
            // so the first click on that header reverses the order.
            updateOrderBy(ORDER_BY_CLIENT)
            salesList.sortWith(Comparators.OrderBySalesName)
            val layoutManager = LockableScrollLinearLayoutManager(
                requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            adapter = SalesListFragmentAdapter(myActivity, salesList, displayUnit)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    /**
     * The header background uses the skin's module color when that string is not empty and the
     * client_main_color resource otherwise. The text view styles always get the resource color.
     */
    private fun setXmlSkinStyles() {
        var color = ContextCompat.getColor(myActivity, R.color.client_main_color)
        if (myActivity.xmlSkin.moduleProfileColor.isNotEmpty())
            color = AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)

        myActivity.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))
        myActivity.setTextViewStyles(
            (requireView() as ViewGroup), myActivity
                .resources.getColor(R.color.client_main_color)
        )
        requireView().findViewById<LinearLayout>(R.id.headerLayout).setBackgroundColor(color)
    }
}
