/*
 * Shows the orders of a single type in a centred popup, and opens a client's detail when a tapped
 * order has a client. newInstance stores the skin and type in the arguments. onCreate reads them,
 * builds the filter and registers on the Otto bus. Once the view exists the list is set up and
 * styled, then onActivityCreated starts a JavaScript request through CallJSAsyncTask. Results come
 * back as a GetOrdersResult bus event that replaces the orders shown, refresh events reload at
 * once or defer through refreshData, and onDestroy unregisters and cancels the running task.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.ClientObject
import com.brasarex.library.model.Order
import com.brasarex.library.model.OrdersFilter
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.OrdersByTypeAdapter
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

class OrdersByTypeFr : DialogFragment(), OrdersByTypeAdapter.OrdersByTypeAdapterListener {

    private var listener: OrdersByTypeFrListener? = null
    private var xmlSkin: XMLSkin? = null
    private var orderType = 0
    /**
     * Set when a refresh event arrives while the dialog is hidden; onActivityCreated reads it to
     * reload once, then clears it.
     */
    private var refreshData = false
    private var myActivity: MyActivity? = null
    private val orders: MutableList<Order> = ArrayList()
    private var adapter: OrdersByTypeAdapter? = null
    private var getOrdersAsyncTask: CallJSAsyncTask? = null
    private lateinit var ordersFilter: OrdersFilter

    interface OrdersByTypeFrListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws unless the host is a MyActivity, and later code dereferences this with
        // !!.
        myActivity = (context as MyActivity?)
        // When nested, the parent fragment must implement the listener; otherwise the host
        // activity must. A mismatch throws ClassCastException during attach.
        if (parentFragment != null) {
            listener = if (parentFragment is OrdersByTypeFrListener) {
                parentFragment as OrdersByTypeFrListener?
            } else {
                throw ClassCastException("${parentFragment!!.javaClass} must implement ${OrdersByTypeFrListener::class.java}")
            }
        } else {
            listener = if (context is OrdersByTypeFrListener) {
                context
            } else {
                throw ClassCastException("${myActivity!!.javaClass} must implement ${OrdersByTypeFrListener::class.java}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered until onDestroy, so events can arrive while no view exists; the result
        // handler uses safe calls on view for that reason.
        GlobalState.getBus().register(this)

        // Arguments are set only by newInstance; a fragment created any other way has none, and
        // this throws.
        arguments!!.let {
            xmlSkin = it.getSerializable("xmlSkin") as XMLSkin
            orderType = it.getInt("intentExtraOrderType")
        }
        // The filter is limited to this one order type, and its JSON form goes into every request.
        ordersFilter = OrdersFilter(4, myActivity!!)
        ordersFilter.types.add(orderType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = activity!!.layoutInflater.inflate(R.layout.orders_by_type_fr, null, false)

        val backgroundColor = ColorDrawable(Color.GRAY)
        // Alpha 20 out of 255 gives about 8% opacity, a faint grey tint behind the popup.
        backgroundColor.alpha = 20
        dialog.window!!.setBackgroundDrawable(backgroundColor)
        dialog.window!!.setContentView(contentView)

        val wl = dialog.window!!.attributes
        wl.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        wl.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        wl.gravity = Gravity.CENTER
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.orders_by_type_fr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        setXmlSkinStyles()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads on first creation or after a refresh deferred while hidden; otherwise the orders
        // already held are kept when the view is recreated.
        if (orders.isEmpty() || refreshData){
            getOrders()
        }
        refreshData = false
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalState.getBus().unregister(this)
        if (getOrdersAsyncTask != null) getOrdersAsyncTask!!.cancel(true)
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LockableScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        adapter = OrdersByTypeAdapter(myActivity!!, xmlSkin!!, this, orders)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun getOrders() {
        // Any running request is cancelled and the list emptied, so nothing old is shown while
        // loading.
        getOrdersAsyncTask?.cancel(true)
        orders.clear()
        adapter!!.notifyDataSetChanged()
        // Builds a JavaScript call from the filter JSON with offset 0 and limit Int.MAX_VALUE, so
        // a single page holds every matching order. It reads getOrdersWithPagination(<filter
        // json>,0,2147483647, 'brasaRex.resultOrders','brasaRex.resultOrdersCount'); and the two
        // quoted names are passed as given.
        val functionToCall = StringBuilder("OrderModule.ws.getOrdersWithPagination(")
            .append(ordersFilter.toJsonString())
            .append(",").append(0) //starting offset
            .append(",").append(Int.MAX_VALUE) //pageLimit
            .append(", 'brasaRex.resultOrders','brasaRex.resultOrdersCount');").toString()
        // The task receives the loading layout and runs on the thread pool executor, so it does
        // not queue behind other AsyncTasks on the serial executor.
        getOrdersAsyncTask = CallJSAsyncTask(requireView().findViewById<RelativeLayout>(R.id.loadingLayout), myActivity!!, functionToCall)
        getOrdersAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @Subscribe
    fun getOrdersResult(event: Events.GetOrdersResult) {
        // The bus is shared, so a result whose activity is not this fragment's host is ignored by
        // identity comparison.
        if (activity === event.myActivity) {
            val newOrders = ArrayList<Order>()
            // Every element is cast to Order; any other element type throws ClassCastException.
            for (`object` in event.orders) {
                newOrders.add(`object` as Order)
            }
            // Each request asks for every order, so a result replaces the list; a cancelled
            // request's result that still arrives is not added twice.
            orders.clear()
            orders.addAll(newOrders)
            adapter!!.notifyDataSetChanged()
            // The empty view shows only when the result holds no orders.
            view?.findViewById<TextView>(R.id.emptyView)?.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        }

        // Cleared for every result, including ones ignored above.
        if (getOrdersAsyncTask != null) getOrdersAsyncTask!!.taskInProgress = false
    }

    @Subscribe
    fun getRefreshDashboardCommData(event: Events.RefreshDashboardCommData) {
        // A visible dialog reloads now; a hidden one sets refreshData so the next
        // onActivityCreated reloads.
        if (isVisible)
            getOrders()
        else refreshData = true
    }

    override fun orderClicked(order: Order) {
        // A clientId of 0 marks an order with no client, which is only logged. The 3 and false are
        // passed to goToClientDetail as given.
        if (order.clientId != 0L)
            myActivity!!.goToClientDetail(ClientObject(order.clientId, order.clientName), 3, false)
        else LogCp.e(
            LOG_TAG,
            "Order not assigned to client"
        )
    }

    private fun setXmlSkinStyles() {
        myActivity!!.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))
        // The header colour is replaced only when the skin supplies one, but text styles are
        // applied to the header either way.
        if (xmlSkin!!.moduleProfileColor.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.headerLayout).setBackgroundColor(
                AppUtils.getColor(
                    xmlSkin!!.moduleProfileColor
                )
            )
        }
        myActivity!!.setTextViewStyles(requireView().findViewById<LinearLayout>(R.id.headerLayout), false)
    }

    companion object {
        private const val LOG_TAG = "OrdersByTypeFr"
        private const val INTENT_EXTRA_ORDER_TYPE = "intentExtraOrderType"

        fun newInstance(xmlSkin: XMLSkin, orderType: Int): OrdersByTypeFr {
            val fragment = OrdersByTypeFr()
            val args = Bundle()
            // onCreate reads the skin back with the literal key "xmlSkin" and casts it to XMLSkin.
            args.putSerializable("xmlSkin", xmlSkin)
            args.putInt(INTENT_EXTRA_ORDER_TYPE, orderType)
            fragment.arguments = args
            return fragment
        }
    }
}
