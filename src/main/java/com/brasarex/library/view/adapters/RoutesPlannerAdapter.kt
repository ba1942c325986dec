/*
 * Shows a flat list that mixes day header rows (TaskTime) and route rows (Route), with
 * swipe-to-delete and drag-to-reorder for routes. Rows are inflated and styled by view type, then
 * bound by casting the list element to the matching model, and clicks are forwarded to the
 * RoutesPlannerAdapterListener. A drag starts when a route's handle is touched, which sets
 * isDragging and records the start position; onItemMove then shifts the element as it travels.
 * When the drag ends, onFinishDrag either moves the row back with a toast, or gives the route its
 * new header's date, tells the listener, re-sorts by timestamp and refreshes. listElements is the
 * caller's list and is changed in place.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.ItemTouchHelperAdapter
import com.brasarex.library.model.Route
import com.brasarex.library.model.TaskTime
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.Comparators
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

import java.util.Collections
import java.util.Date

class RoutesPlannerAdapter(private val myActivity: MyActivity, private val xmlSkin: XMLSkin, private val listElements: ArrayList<BrasaRexObject>, private val listener: RoutesPlannerAdapterListener) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Set once in init and used to tint icons, today's highlights and today's header label.
     */
    var profileColor: Int = 0
    /**
     * True from the touch on a drag handle until onFinishDrag; while true, header rows keep their
     * add button even when a route follows them.
     */
    var isDragging: Boolean = false
    /**
     * Row position captured when the drag began; a rejected drop moves the route back here.
     */
    var onStartDragPosition: Int = 0
    private val LOG_TAG = "RoutesPlannerAdapter"


    init {
        // An empty skin colour falls back to the app's task colour resource.
        profileColor = if (xmlSkin.moduleProfileColor.isNotEmpty()) {
            AppUtils.getColor(xmlSkin.moduleProfileColor)
        }
        else {
            ContextCompat.getColor(myActivity, R.color.task_main_color)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 is what getListItemType returns for header rows, since onBindViewHolder casts
        // type-1 elements to TaskTime; every other type gets the route layout.
        if (viewType == 1) {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.routes_planner_time_row, parent, false)

            val holder = TaskTimeViewHolder(itemView)
            setStyleFromXmlSkin(holder)
            return holder
        }
        else {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.routes_planner_item_adapter, parent, false)

            val holder = ViewHolder(itemView)
            setStyleFromXmlSkin(holder)
            return holder
        }
    }

    /**
     * Applies the skin's text styles to the whole row, then gives the name a bold font and the
     * profile colour, and tints the route icon.
     */
    private fun setStyleFromXmlSkin(view: ViewHolder) {
        myActivity.setTextViewStyles(view.itemView as ViewGroup, 0)

        myActivity.setProfileBoldFontFamily(view.name, "fonts/sf-ui-display-bold-webfont.ttf")
        myActivity.setProfileColor(view.name)
        myActivity.setProfileFontFamily(view.user, "fonts/sf-ui-display-bold-webfont.ttf")

        myActivity.paintIcon(view.image.drawable, profileColor)
    }

    private fun setStyleFromXmlSkin(taskTimeViewHolder: TaskTimeViewHolder) {
        myActivity.setProfileFontFamily(taskTimeViewHolder.timeTextView, "fonts/sf-ui-display-bold-webfont.ttf")
        myActivity.paintIcon(taskTimeViewHolder.addRoute.drawable, profileColor)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = listElements[position]
        // Each cast depends on getListItemType agreeing with the element's class; a mismatch
        // throws ClassCastException.
        if (getItemViewType(position) == 1) {
            val taskTimeViewHolder = holder as TaskTimeViewHolder
            bindTaskTimeRowData(taskTimeViewHolder, position, element as TaskTime)
        }
        else {
            val viewHolder = holder as ViewHolder
            bindRouteRowData(viewHolder, position, element as Route)
        }
    }

    /**
     * Displays a route row.
     *
     * @param holder       Viewholder in which the view will be visible.
     * @param position     Position of the row in the ArrayList of the object.
     * @param route Route to be displayed.
     */
    private fun bindRouteRowData(holder: ViewHolder, position: Int, route: Route) {
        // Both branches set a colour because holders are recycled, and a row reused for another
        // day would otherwise keep today's 20% tint.
        if (AppUtils.isSameDay(route.date, AppUtils.todayTimestamp())) {
            holder.itemView.setBackgroundColor(AppUtils.getColorWithAlphaFactor(profileColor, 0.2f))
        }
        else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(myActivity, R.color.white))
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.leftRelativeLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                listener.showRoute(route)
            }
        })

        setDragAndDrop(holder.dragView, holder, route, position)

        holder.name.text = route.name
        holder.user.text = route.userName

        val swipeLayout = holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
        // Both swipe and the delete button follow canBeDeleted, so a route that may not be deleted
        // has no way to reach deleteRoute.
        swipeLayout.isSwipeEnabled = route.canBeDeleted(myActivity)

        val deleteImageButton = holder.delete
        deleteImageButton.visibility = if (route.canBeDeleted(myActivity)) View.VISIBLE else View.GONE
        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.deleteRoute(route)
            }
        })
    }

    /**
     * Displays the Task Time row, with the inherent information to it.
     *
     * @param holder   Viewholder in which the row starts.
     * @param position Position in the ArrayList of the Task Time in the adapter.
     * @param taskTime Task time to be displayed.
     */
    protected fun bindTaskTimeRowData(holder: RoutesPlannerAdapter.TaskTimeViewHolder, position: Int, taskTime: TaskTime) {
        // A header for today gets a solid profile-colour label with white text; any other day gets
        // the neutral colours again, which recycled holders need.
        if (AppUtils.isSameDay(taskTime.date, AppUtils.todayTimestamp())) {
            holder.timeTextView.setBackgroundColor(profileColor)
            holder.timeTextView.setTextColor(ContextCompat.getColor(myActivity, R.color.white))
            holder.itemView.setBackgroundColor(AppUtils.getColorWithAlphaFactor(profileColor, 0.2f))
        }
        else {
            holder.timeTextView.setBackgroundColor(ContextCompat.getColor(myActivity, R.color.background_color))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(myActivity, R.color.white))
            holder.timeTextView.setTextColor(ContextCompat.getColor(myActivity, R.color.client_text_color))
        }

        // The pattern gives the abbreviated weekday, day of month, abbreviated month and
        // four-digit year.
        holder.timeTextView.text = AppUtils.timestampToStringDate(taskTime.timestamp, "EEE, d MMM yyyy")

        holder.addRoute.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.generateRSH(taskTime.timestamp)
            }
        })


        // Past days never show the add button; today and later days decide from the rows that
        // follow.
        if (taskTime.timestamp >= AppUtils.dayTimestamp(Date())) {
            // Example: a header at 4 with a Route at 5 hides the button unless a drag is running;
            // if 6 is also a Route it stays hidden even then. A header in the last row always
            // shows it.
            if (listElements.size > position + 1) {
                val nextElement = listElements[position + 1]
                // Placeholder that fails the Route check when there is no element two rows ahead.
                var nextNextElement = BrasaRexObject()
                if (listElements.size > position + 2) {
                    nextNextElement = listElements[position + 2]
                }

                holder.addRoute.visibility = if (nextElement is Route && !isDragging) View.GONE else View.VISIBLE

                //if next and next to next record is a route
                //hide the add button
                if (nextElement is Route && nextNextElement is Route) {
                    holder.addRoute.visibility = View.GONE
                }
            }
            else {
                holder.addRoute.setVisibility(View.VISIBLE)
            }
        }
        else {
            holder.addRoute.setVisibility(View.GONE)
        }
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }

    /**
     * Sets the listeners to initialize the drag of an element and shows the drag view only if
     * the route can be dragged.
     *
     * @param dragView   The draggable view to initialize the drag procedure.
     * @param holder     The view attached to the dragView
     * @param route The route element.
     * @param position   Position of the element in the list.
     */
    protected fun setDragAndDrop(dragView: ImageView, holder: RecyclerView.ViewHolder, route: Route, position: Int) {
        // Only routes that canBeDragged show the handle, so only they can start a drag.
        dragView.visibility = if (route.canBeDragged()) View.VISIBLE else View.GONE
        dragView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only the first touch starts a drag. Returning false leaves the event unconsumed,
                // so the host's touch handling still runs.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    isDragging = true
                    onStartDragPosition = position
                    listener.onStartDrag(holder)
                }
                return false
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        return listElements[position].getListItemType()
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    /**
     * Moves that cover more than one slot are done as adjacent swaps, so the rows in between shift
     * by one. Example: from 2 to 5 swaps (2,3), (3,4), (4,5): the dragged row ends at 5 and rows
     * 3–5 move up to 2–4. A single swap would only exchange rows 2 and 5.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val diff = toPosition - fromPosition
        val moves = Math.abs(diff)

        if (moves > 1) {
            val change = Integer.signum(diff)
            var i = 0
            var current = fromPosition
            while (i < moves) {
                val next = current + change
                Collections.swap(listElements, current, next)
                current = next
                i++
            }
        }
        else {
            Collections.swap(listElements, fromPosition, toPosition)
        }

        // One move notification matches the net effect of the swaps; the same path undoes a
        // rejected drop.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onFinishDrag(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
        isDragging = false

        // Throws if called without a holder; the holder's current position is where the drop
        // landed.
        val currentPosition = viewHolder!!.adapterPosition
        val element = listElements[currentPosition]

        // The first row has nothing above it, so it gets a placeholder that is neither TaskTime
        // nor Route.
        val elementBefore = if (currentPosition > 0) listElements[currentPosition - 1] else BrasaRexObject()
        // A plain BrasaRexObject is never a Route, so the last row counts as having no route
        // after it.
        var elementAfter = BrasaRexObject()
        if (listElements.size > viewHolder.adapterPosition + 1) {
            elementAfter = listElements[viewHolder.adapterPosition + 1]
        }

        //Check if the element can be dragged, can't put an element on a past day or before or after a route object
        //Set the date of the new day if it matches
        if (elementBefore is TaskTime) {
            if (elementBefore.timestamp < AppUtils.dayTimestamp(Date())) {
                Toast.makeText(myActivity, myActivity.getString(R.string.route_planner_error_message2), Toast.LENGTH_SHORT).show()
                onItemMove(currentPosition, onStartDragPosition)
                return
            }
        }

        // A route may only sit right under a header and not next to another route. Example: in H1
        // R H2 H3, a drop between H2 and H3 is accepted, but a drop right after R is sent back.
        if (currentPosition == 0 || elementBefore is Route || elementAfter is Route) {
            Toast.makeText(myActivity, myActivity.getString(R.string.route_planner_error_message), Toast.LENGTH_SHORT).show()
            onItemMove(currentPosition, onStartDragPosition)
            return
        }
        else if (elementBefore is TaskTime) {
            val route = element as Route
            route.date = elementBefore.date
            listener.onFinishDrag(route)
        }

        //Order list
        Collections.sort(listElements, Comparators.OrderByTimestamp)

        if (recyclerView != null) {
            // A full refresh rebinds every row, so the add buttons and highlights match the new
            // order.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Caches the label and add button of a day header row so binding does not search the view
     * again.
     */
    class TaskTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeTextView: TextView
        val addRoute: ImageView

        init {

            timeTextView = view.findViewById<View>(R.id.timeTextView) as TextView
            addRoute = view.findViewById<View>(R.id.addRoute) as ImageView
        }
    }

    /**
     * Caches the views of a route row that are styled and bound for each route.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView
        val user: TextView
        val image: ImageView
        val dragView: ImageView
        val delete: ImageButton

        init {
            name = view.findViewById<View>(R.id.name) as TextView
            user = view.findViewById<View>(R.id.user) as TextView
            dragView = view.findViewById<View>(R.id.dragView) as ImageView
            image = view.findViewById<View>(R.id.image) as ImageView
            delete = view.findViewById<View>(R.id.delete) as ImageButton
        }
    }

    /**
     * Callbacks from the adapter to its host: the start and end of a drag, a request to add a
     * route for a day's timestamp, deleting a route, and opening a route.
     */
    interface RoutesPlannerAdapterListener {
        fun onFinishDrag(route: Route)
        fun onStartDrag(holder: RecyclerView.ViewHolder)
        fun generateRSH(timestamp: Long)
        fun deleteRoute(route: Route)
        fun showRoute(route: Route)
    }
}
