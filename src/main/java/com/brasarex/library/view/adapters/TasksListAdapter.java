/*
 * Drives a swipeable RecyclerView list that mixes task rows with time-header rows, and supports
 * filtering by order name, quick-report buttons revealed by swiping, and drag-to-reschedule. The
 * base class returns null from onCreateViewHolder and binds nothing in onBindViewHolder; a
 * subclass creates the holders and calls bindTaskRowData or bindTaskTimeRowData. tasks is the list
 * on screen, and tasksComplete is the full list the filter searches. Both start as the same list
 * object that the caller passed in. While dragging, onItemMove only swaps entries; onFinishDrag
 * then gives the task the date of the nearest time row above it and re-sorts the list.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.TasksListFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.ItemTouchHelperAdapter;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.LogCp;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TasksListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable, ItemTouchHelperAdapter {
    private static final String LOG_TAG = "TasksListAdapter";

    protected boolean showPosition;

    private boolean keepItemsSelected;

    protected TasksListFragment fragment;
    protected MyActivity myActivity;
    /**
     * This is the list on screen. The constructor casts the caller's list rather than copying it,
     * so add, remove, swap and sort here also change the caller's list and tasksComplete, until a
     * filter result replaces this reference with a new list.
     */
    protected List<BrasaRexObject> tasks;
    /**
     * A value of -1 means no row is selected. It only highlights a row when keepItemsSelected is
     * true.
     */
    protected int selectedItem;
    protected Route route;
    /**
     * This is the unfiltered source for TasksFilter. It is only assigned in the constructor.
     */
    private List<BrasaRexObject> tasksComplete;
    private final boolean dragAndDropEnabled;
    protected boolean showDateTime;
    private TasksFilter tasksFilter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * The constructor fills these either from the skin's module colour or from the app's task
     * colour resources.
     */
    protected int profileColor, disabledColor, pressedColor;
    private XMLSkin xmlSkin;
    private TasksListAdapterListener tasksListAdapterListener;
    /**
     * One instance is shared by every row. bindTaskRowData removes it and then adds it again, so a
     * recycled SwipeLayout never holds more than one copy.
     */
    private final SimpleSwipeListener rowSwipeListener = new SimpleSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {

        }
    };

    /**
     * onStartDrag is called when a finger goes down on a row's drag handle. onFinishDrag is called
     * only when a drop changes the task's date.
     */
    public interface TasksListAdapterListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
        void onFinishDrag(Task task);
    }

    private class TasksFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            LogCp.d(LOG_TAG, "Performing filtering!");
            query = query.toString().toLowerCase();

            FilterResults result = new FilterResults();
            List<BrasaRexObject> list = tasksComplete;
            final List<BrasaRexObject> nlist = new ArrayList<>();

            for (BrasaRexObject s : list) {
                if (((Order)s).getOrderName().toLowerCase().contains(query)) {
                    nlist.add(s);
                }
            }

            result.values = nlist;
            result.count = nlist.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults result) {
            // After this, tasks points at the filtered list, so add, remove and drag affect only
            // that list and leave tasksComplete unchanged.
            tasks = (ArrayList<BrasaRexObject>) result.values;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Finds the row's child views once per holder. Clicks on the whole item are forwarded to the
     * adapter-level listeners together with the current adapter position.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected TextView taskName;
        protected TextView clientName;
        protected TextView addressName;
        protected SwipeLayout swipeLayout;
        protected LinearLayout quickReportLayout;
        protected ImageView dragView;
        protected RelativeLayout taskListRowLayout;
        protected ImageView statusColor;
        protected TextView dateStartTextView;
        protected TextView hourStartTextView;
        protected ImageView hourTagImageView;
        protected ImageView dateTagImageView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskName = (TextView) itemView.findViewById(R.id.taskName);
            clientName = (TextView) itemView.findViewById(R.id.clientName);
            addressName = (TextView) itemView.findViewById(R.id.addressName);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            quickReportLayout = (LinearLayout) itemView.findViewById(R.id.quickReportLayout);
            dragView = (ImageView) itemView.findViewById(R.id.taskListDragView);
            taskListRowLayout = (RelativeLayout) itemView.findViewById(R.id.taskListRowLayout);
            statusColor = (ImageView) itemView.findViewById(R.id.statusColor);
            dateStartTextView = (TextView) itemView.findViewById(R.id.dateStartTextView);
            hourStartTextView = (TextView) itemView.findViewById(R.id.hourStartTextView);
            hourTagImageView = (ImageView) itemView.findViewById(R.id.hourTagImageView);
            dateTagImageView = (ImageView) itemView.findViewById(R.id.dateTagImageView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // The call is dispatched to the adapter's override, so a subclass can also resize the
            // row when date and time are hidden. It runs before any field of a subclass holder is
            // assigned.
            setShowTime(itemView);

            setStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the holder is being removed or while a
            // data change is still waiting for layout, so that click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null)
                onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void swipeOpen() {
            swipeLayout.open();
        }
    }

    public class TaskTimeViewHolder extends RecyclerView.ViewHolder {

        public TextView timeTextView;
        public ImageView newTaskImageView;

        public TaskTimeViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView)itemView.findViewById(R.id.timeTextView);
            newTaskImageView = (ImageView)itemView.findViewById(R.id.newTaskImageView);

            setStyleFromXmlSkin(this);
        }
    }

    /**
     * items is stored as both tasks and tasksComplete without copying. If the skin colour is
     * empty, profileColor comes from task_main_color, and both disabledColor and pressedColor come
     * from task_main_color_alpha3. Otherwise AppUtils derives all three from the skin colour
     * string.
     */
    public TasksListAdapter(MyActivity myActivity, XMLSkin xmlSkin, TasksListFragment fragment, ArrayList<?
            extends BrasaRexObject> items, Route route,
                            TasksListAdapterListener tasksListAdapterListener,
             boolean showPosition, boolean keepItemsSelected,
                            boolean dragAndDropEnabled, boolean showDateTime) {
        this.showPosition = showPosition;
        this.xmlSkin = xmlSkin;
        this.keepItemsSelected = keepItemsSelected;
        this.tasks = (List<BrasaRexObject>)items;
        this.route = route;
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.tasksListAdapterListener = tasksListAdapterListener;
        tasksFilter = new TasksFilter();
        tasksComplete = (List<BrasaRexObject>)items;
        selectedItem = -1;
        this.dragAndDropEnabled = dragAndDropEnabled;
        this.showDateTime = showDateTime;

        if (this.xmlSkin.getModuleProfileColor().isEmpty())
        {
            profileColor = myActivity.getResources().getColor(R.color.task_main_color);
            disabledColor = myActivity.getResources().getColor(R.color.task_main_color_alpha3);
            pressedColor = myActivity.getResources().getColor(R.color.task_main_color_alpha3);
        }
        else {
            profileColor = AppUtils.getColor(this.xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(this.xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(this.xmlSkin.getModuleProfileColor());
        }

    }

    /**
     * Every row uses the same SwipeLayout id, whatever its position.
     */
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * position must be between 0 and size inclusive, or List.add throws.
     */
    public void add(int position, BrasaRexObject item) {
        tasks.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Finds the first element that equals item. If the item is absent, indexOf returns -1 and
     * tasks.remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(Object item) {
        int position = tasks.indexOf(item);
        tasks.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

    }

    /**
     * Binds the parts shared by every task row; subclasses fill in the texts afterwards. The
     * selected state is set on every bind so that a recycled view cannot keep a stale highlight.
     */
    protected void bindTaskRowData(TaskViewHolder mainHolder, final int index, final Task task) {

        if (!keepItemsSelected || selectedItem != index) {
            mainHolder.itemView.setSelected(false);
        } else {
            mainHolder.itemView.setSelected(true);
        }

        // The parity counts time rows too. With a header at 0 and tasks at 1 and 2, the tasks get
        // background2 and then background.
        if (index % 2 == 0) {
            mainHolder.itemView.setBackground(myActivity.getResources().getDrawable(R.drawable.task_list_background));
        } else {
            mainHolder.itemView.setBackground(myActivity.getResources().getDrawable(R.drawable.task_list_background2));
        }

        mainHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        mainHolder.swipeLayout.removeSwipeListener(rowSwipeListener);
        mainHolder.swipeLayout.addSwipeListener(rowSwipeListener);


        // Swiping is allowed only when the route accepts quick reports for this task. In that case
        // the buttons are rebuilt on every bind.
        if (task.isQuickReportable(route)) {
            mainHolder.swipeLayout.setSwipeEnabled(true);
            inflateQuickReportActions(task, index, mainHolder.quickReportLayout);
        } else {
            mainHolder.swipeLayout.setSwipeEnabled(false);
        }

        setDragAndDrop(mainHolder.dragView, mainHolder, task);

        // The index given to the fragment is the position at bind time. This listener on the inner
        // layout is separate from the itemView listeners the holder installs.
        mainHolder.taskListRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.taskClicked(index, true);
            }
        });

        mainHolder.taskListRowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return fragment.longClickOnItem(index);
            }
        });

        setGradientColors(mainHolder.statusColor, task.getStatusColor(myActivity));

        // The coloured status dot appears only when showPosition is set.
        mainHolder.statusColor.setVisibility( showPosition ? View.VISIBLE : View.GONE);
    }

    /**
     * When drag is enabled, the handle shows only for tasks that can be dragged, and a finger-down
     * on it asks the listener to start the drag. Returning false leaves the touch event
     * unconsumed. The listener must not be null when drag is enabled.
     */
    protected void setDragAndDrop(ImageView dragImageView, final RecyclerView.ViewHolder viewHolder, Task task) {
        if (dragAndDropEnabled) {
            dragImageView.setVisibility(task.canBeDragged() ? View.VISIBLE : View.GONE);
            dragImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        tasksListAdapterListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });
        } else {
            dragImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header's timestamp as a time and forwards clicks on the header, with its TaskTime,
     * to the fragment.
     */
    protected void bindTaskTimeRowData(TaskTimeViewHolder mainHolder, final TaskTime taskTime) {
        mainHolder.timeTextView.setText(AppUtils.timestampToStringTime(taskTime.getTimestamp()));

        mainHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.taskTimeClicked(taskTime);
            }
        });
    }

    /**
     * Subclasses must override this, because RecyclerView needs a non-null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The item chooses its own view type; type 1 is the time header, as onFinishDrag assumes.
        return tasks.get(position).getListItemType();
    }

    /**
     * Clears the old buttons, then adds one equal-width button for each decision of every form
     * field whose component id is 12. The in-progress decision is skipped when the task is already
     * in progress. The width is the button count times the button-width dimension. For example, 3
     * × 80px gives 240px, which turns into MATCH_PARENT if the RecyclerView is only 200px wide.
     * The cast requires the layout's parent to be a FrameLayout.
     */
    protected void inflateQuickReportActions(final Task task, final int index, LinearLayout quickReportLayout) {
        quickReportLayout.removeAllViews();

        for (Field field : route.getTaskForm().getFields()) {
            // Component id 12: quick report field
            if (field.getFieldComponentId() == 12) {
                for (final Decision decision : field.getDecisions()) {
                    // If the decision is to put the status to In Progress and the task is already in progress, don't show
                    // this option
                    if (decision.isStatusToInProgressType() && task.isInProgress())
                        continue;
                    final Button button = new Button(myActivity);
                    button.setText(decision.getValue());
                    // A width of 0 with weight 1 splits the row equally between the buttons, and
                    // the 1px right margin separates them.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    buttonParams.weight = 1;
                    buttonParams.setMargins(0, 0, 1, 0);
                    button.setLayoutParams(buttonParams);
                    setButtonStyle(button);
                    quickReportLayout.addView(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogCp.d(LOG_TAG, "Click on decision: " + decision.getValue());
                            fragment.quickReportEvent(index, field, decision);
                        }
                    });
                }
            }
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)quickReportLayout.getLayoutParams();
        params.width = quickReportLayout.getChildCount() * myActivity.getResources().getDimensionPixelSize(R.dimen.tasks_list_quick_report_button_width);
        if (params.width > fragment.getRecyclerViewWidth()) {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when tasks is null.
        return tasks == null ? 0 : tasks.size();
    }


    public Object getItem(int position) {
        return tasks.get(position);
    }

    /**
     * A client id of 0 shows the no_client text. A real client with an empty name shows "-".
     * Otherwise the name is shown.
     */
    protected void setTaskClient(Task task, TextView clientNameView) {
        if (task.getClientId() == 0)
        {
            clientNameView.setText(myActivity.getString(R.string.no_client));
        } else if (task.getClientName().isEmpty()) {
            clientNameView.setText("-");
        } else {
            clientNameView.setText(task.getClientName());
        }
    }

    /**
     * Hides or shows the row's date/time block according to showDateTime. The handset subclass
     * also resizes the row.
     */
    protected void setShowTime(View itemView) {
        itemView.findViewById(R.id.dateTimeLayout).setVisibility(showDateTime ? View.VISIBLE : View.GONE);
    }

    /**
     * Paints the status point as a solid oval filled with the given colour, sized by the
     * status-point dimensions.
     */
    protected void setGradientColors(ImageView circle, int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new OvalShape());
        drawable.setIntrinsicHeight(myActivity.getResources().getDimensionPixelSize(R.dimen.task_list_status_point_height));
        drawable.setIntrinsicWidth(myActivity.getResources().getDimensionPixelSize(R.dimen.task_list_status_point_width));
        drawable.getPaint().setColor(color);
        circle.setImageDrawable(drawable);
    }

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public void SetOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    @Override
    public Filter getFilter()
    {
        return tasksFilter;
    }


    /**
     * Runs once for each new holder, not on each bind. It styles the texts with the task colour,
     * tints both tag icons with profileColor and gives the task name a bold font asset.
     */
    private void setStyleFromXmlSkin(TaskViewHolder viewHolder)
    {
        myActivity.setTextViewStyles((ViewGroup)viewHolder.itemView, myActivity.getResources().getColor(R.color.task_main_color));
        myActivity.paintIcon(viewHolder.hourTagImageView.getDrawable(), profileColor);
        myActivity.paintIcon(viewHolder.dateTagImageView.getDrawable(), profileColor);

        myActivity.setProfileBoldFontFamily(viewHolder.taskName, "fonts/sf-ui-display-bold-webfont.ttf");
    }

    /**
     * Builds three rectangle drawables: filled with profileColor, outlined in profileColor, and
     * outlined in disabledColor. The activity combines them into a state list, and the text
     * colours follow the same states.
     */
    private void setButtonStyle(Button btn) {
        Drawable drawableDefault = myActivity.createRectDrawable(profileColor, profileColor, R.dimen.button_stroke_width);
        Drawable drawableSelected = myActivity.createRectDrawable(myActivity.getResources().getColor(android.R.color.transparent), profileColor, R.dimen.button_stroke_width);
        Drawable drawableDisabled = myActivity.createRectDrawable(myActivity.getResources().getColor(android.R.color.transparent), disabledColor, R.dimen.button_stroke_width);
        btn.setBackground(myActivity.setStateListDrawable(drawableSelected, drawableDefault, drawableSelected, drawableDisabled));
        myActivity.setProfileFontFamily(btn, "fonts/sf-ui-display-regular-webfont.ttf");
        btn.setTextColor(myActivity.setColorListState(profileColor, myActivity.getResources().getColor(R.color.white), profileColor, disabledColor));
    }

    private void setStyleFromXmlSkin(TaskTimeViewHolder viewHolder)
    {
        myActivity.setTextViewStyles((ViewGroup)viewHolder.itemView, myActivity.getResources().getColor(R.color.task_main_color));
        myActivity.paintStateListDrawable(viewHolder.newTaskImageView,
                myActivity.getResources().getDrawable(R.drawable.ic_new_task),
                myActivity.getResources().getDrawable(R.drawable.ic_new_task),
                myActivity.getResources().getDrawable(R.drawable.ic_new_task),
                pressedColor, pressedColor, profileColor);
    }

    /**
     * Only adjacent entries are swapped during the drag. The date is resolved when the drag
     * finishes.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //We just swap the views, the new date is set in onFinishDrag
        Collections.swap(tasks, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onFinishDrag(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {

        int newPosition = viewHolder.getAdapterPosition();
        long date = 0;

        final BrasaRexObject draggedObject = tasks.get(newPosition);

        for (final BrasaRexObject cpObject : tasks) {
            // Item type 1: time row
            if (cpObject.getListItemType() == 1)
                date = cpObject.getDate();

            if (cpObject.getCpObjectId() == draggedObject.getCpObjectId()) {
                if ((date != 0) && (date != draggedObject.getDate())) {
                    Task task = (Task) draggedObject;
                    task.updateDate(date);
                    tasksListAdapterListener.onFinishDrag(task);
                    break;
                }
            }
        }

        //Sort after to show new order item
        Collections.sort(tasks, Comparators.OrderByTimestamp);

        // The sort can move any row, so the whole list is redrawn.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
