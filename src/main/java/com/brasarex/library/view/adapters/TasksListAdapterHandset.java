/*
 * Gives the shared task-list adapter its phone layouts: view type 1 becomes a time-header row, and
 * any other type becomes a handset task row that also shows city and postal code. Binding first
 * runs the parent's bindTaskRowData, then fills in name, client, address, date and location. When
 * date and time are hidden, setShowTime also shrinks three row layouts to the no-date height.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.TasksListFragment;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;

public class TasksListAdapterHandset extends TasksListAdapter {

    /**
     * This holder adds the city/postal view. The parent constructor has already run setShowTime
     * and the parent styling before cityCpName is assigned.
     */
    public class TaskViewHolder extends TasksListAdapter.TaskViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView cityCpName;

        public TaskViewHolder(View itemView) {
            super(itemView);
            cityCpName = (TextView)itemView.findViewById(R.id.cityCpName);

            setStyleFromXmlSkinHandset(this);
        }

    }

    public TasksListAdapterHandset(MyActivity myActivity, XMLSkin xmlSkin, TasksListFragment fragment, ArrayList<? extends BrasaRexObject> items, Route route, TasksListAdapterListener tasksListAdapterListener, boolean showPosition, boolean keepItemsSelected, boolean dragAndDropEnabled, boolean showDateTime) {
        super(myActivity, xmlSkin, fragment, items, route, tasksListAdapterListener, showPosition, keepItemsSelected, dragAndDropEnabled, showDateTime);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

        // Type 1 is bound as a time header. Any other type is cast to Task, so every non-header
        // item must be a Task.
        BrasaRexObject obj = tasks.get(index);

        // Item type 1: time row
        if (getItemViewType(index) == 1)
            bindTaskTimeRowData((TaskTimeViewHolder)viewHolder,(TaskTime)obj);
        else
            bindTaskRowDataHandset((TaskViewHolder)viewHolder, index, (Task)obj);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;

        // These types must match what getItemViewType returns, so each binding receives the holder
        // class it casts to.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_list_time_row, parent, false);
            viewHolder = new TaskTimeViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_list_row_handset, parent, false);
            viewHolder = new TaskViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Runs the parent binding for selection, background, swipe and drag first, then writes the
     * handset-specific texts.
     */
    private void bindTaskRowDataHandset(final TaskViewHolder holder, final int index, final Task task) {
        bindTaskRowData(holder, index, task);

        holder.taskName.setText(task.getName());

        setTaskClient(task, holder.clientName);

        if (!task.getAddress().isEmpty()) {
            holder.addressName.setText(task.getAddress());
        } else {
            holder.addressName.setText(myActivity.getString(R.string.no_address));
        }

        // Recycled holders keep their old text, so both fields are cleared; a task whose date is 0
        // leaves them blank.
        holder.dateStartTextView.setText("");
        holder.hourStartTextView.setText("");

        // A non-zero timestamp gives a date string plus the time with an "H" suffix.
        if (task.getDate() != 0) {
            holder.dateStartTextView.setText(AppUtils.timestampToStringDate(task.getDate()));
            holder.hourStartTextView.setText(AppUtils.timestampToStringTime(task.getDate())+ "H");
        }

        // Shows the city by itself, or "cp-city" when the postal code is not empty. For example,
        // cp 1000 and city X give "1000-X".
        holder.cityCpName.setText(task.getCity());

        if (!task.getCp().isEmpty())
            holder.cityCpName.setText(task.getCp() + "-" + task.getCity());
    }

    /**
     * Runs from the parent holder constructor for each new row. When date and time are hidden, the
     * existing LayoutParams of the quick-report, left and row layouts are changed in place to the
     * no-date height.
     */
    @Override
    protected void setShowTime(View itemView) {
        super.setShowTime(itemView);

        if (!showDateTime) {
            ViewGroup.LayoutParams params = itemView.findViewById(R.id.quickReportLayout).getLayoutParams();
            params.height = (int)myActivity.getResources().getDimension(R.dimen.tasks_list_row_height_no_date);
            params = itemView.findViewById(R.id.leftRelativeLayout).getLayoutParams();
            params.height = (int)myActivity.getResources().getDimension(R.dimen.tasks_list_row_height_no_date);
            params = itemView.findViewById(R.id.taskListRowLayout).getLayoutParams();
            params.height = (int)myActivity.getResources().getDimension(R.dimen.tasks_list_row_height_no_date);
        }
    }

    private void setStyleFromXmlSkinHandset(TaskViewHolder viewHolder)
    {
    }


}
