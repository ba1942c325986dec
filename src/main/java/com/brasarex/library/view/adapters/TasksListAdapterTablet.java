/*
 * Tablet form of the task list RecyclerView adapter, reusing the superclass's data, listener and
 * shared row binding while filling extra tablet-only views. onCreateViewHolder and
 * onBindViewHolder both branch on view type 1 for time rows and on everything else for task rows,
 * so positions reported as type 1 must hold TaskTime objects and the others Task objects. A task
 * row first goes through the superclass's bindTaskRowData. It then gets its name, client, address,
 * description, split start/end date and hour, phone, client code and reservation icon here. Each
 * tablet holder is tinted with the inherited profileColor once, when it is created.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TasksListAdapterTablet extends TasksListAdapter {

    public TasksListAdapterTablet(MyActivity myActivity, XMLSkin xmlSkin, TasksListFragment myFragment,
                                  ArrayList<? extends BrasaRexObject> tasks,
                                  Route selectedRoute, TasksListAdapterListener listener,
                                  boolean showDate, boolean showCheckBox,
                                  boolean allowDrag, boolean showConfirmed) {

        super(myActivity, xmlSkin, myFragment, tasks, selectedRoute, listener, showDate, showCheckBox,
                allowDrag, showConfirmed);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The element's class is assumed from getItemViewType rather than checked with instanceof;
        // if the two disagree, the casts below throw ClassCastException.
        BrasaRexObject cpObject = tasks.get(position);
        // View type 1 is a time row
        if (getItemViewType(position) == 1) {
            bindTaskTimeRowData((TaskTimeViewHolder) holder, (TaskTime) cpObject);
        }
        else {
            bindTaskRowDataTablet((TaskViewHolder) holder, position, (Task) cpObject);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // Time rows and task rows use different layouts and holder classes, and the holder made
        // here is the one onBindViewHolder casts back.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_list_time_row, parent, false);
            viewHolder = new TaskTimeViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_list_row, parent, false);
            viewHolder = new TaskViewHolder(v);
        }
        return viewHolder;
    }


    private void bindTaskRowDataTablet(final TaskViewHolder holder, int position, Task task) {

        // The shared binding runs first, so any of these views it also sets end up with the values
        // written below.
        bindTaskRowData(holder, position, task);

        holder.taskName.setText(task.getName());

        setTaskClient(task, holder.clientName);

        setTaskAddress(task, holder.addressName);

        if (!task.getDescription().isEmpty()) {
            holder.textView4.setText(task.getDescription());
        }
        else {
            holder.textView4.setText(myActivity.getString(R.string.no_type));
        }

        // Holders are recycled and the branches below fill only some of the four date and hour
        // fields, so all four are cleared first to avoid showing a previous task's dates.
        holder.dateStartTextView.setText("");
        holder.hourStartTextView.setText("");
        holder.dateEndTextView.setText("");
        holder.hourEndTextView.setText("");

        // If start and end fall on the same day at different times, the date shows once with the
        // start hour and " - " plus the end hour. If they fall on the same day and time, only the
        // start date and hour show. On different days, both dates and both hours show, each end
        // part prefixed with " - ".
        if (task.getDate() != 0) {
            holder.dateStartTextView.setText(AppUtils.timestampToStringDate(task.getDate()));
            holder.hourStartTextView.setText(AppUtils.timestampToStringTime(task.getDate()) + "H");
            if (task.getDateEnd() != 0) {
                // Same-day is decided by comparing the formatted date strings, so two timestamps
                // count as one day whenever they format identically.
                if (AppUtils.timestampToStringDate(task.getDate()).equals(AppUtils.timestampToStringDate(task.getDateEnd()))) {
                    //Mateix dia
                    if (!AppUtils.timestampToStringTime(task.getDate()).equals(AppUtils.timestampToStringTime(task.getDateEnd()))) {
                        //Amb hora d'inici i final
                        holder.hourStartTextView.setText(AppUtils.timestampToStringTime(task.getDate()) + "H");
                        holder.hourEndTextView.setText(" - " + AppUtils.timestampToStringTime(task.getDateEnd()) + "H");
                    }
                }
                else {
                    //Diferent dia
                    holder.dateStartTextView.setText(AppUtils.timestampToStringDate(task.getDate()));
                    holder.dateEndTextView.setText(" - " + AppUtils.timestampToStringDate(task.getDateEnd()));
                    holder.hourStartTextView.setText(AppUtils.timestampToStringTime(task.getDate()) + "H");
                    holder.hourEndTextView.setText(" - " + AppUtils.timestampToStringTime(task.getDateEnd()) + "H");
                }
            }
        }
        else {
            // With no start date but an end date, the end fields are shown without the " - "
            // prefix; with neither, the start fields show the no-date placeholder and a dash.
            if (task.getDateEnd() != 0) {
                holder.dateEndTextView.setText(AppUtils.timestampToStringDate(task.getDateEnd()));
                holder.hourEndTextView.setText(AppUtils.timestampToStringTime(task.getDateEnd()) + "H");
            }
            else {
                holder.dateStartTextView.setText(myActivity.getString(R.string.no_date));
                holder.hourStartTextView.setText("-");
            }
        }

        holder.priorityImageView.setImageDrawable(task.getPriorityIcon(myActivity));

        // A non-empty contact phone is shown, an empty one falls back to the client phone, and a
        // null contact phone leaves the field blank even when a client phone exists.
        holder.phoneTextView.setText("");
        if (task.getContactPhone() != null) {
            if (task.getContactPhone().isEmpty()) {
                if (task.getClientPhone() != null) {
                    holder.phoneTextView.setText(task.getClientPhone());
                }
            }
            else {
                holder.phoneTextView.setText(task.getContactPhone());
            }
        }

        // An empty client code is shown as "-" so the reference column is never blank.
        String ref = !task.getClientCode().isEmpty() ? task.getClientCode() : "-";
        holder.refTextView.setText(ref);

        // GONE rather than INVISIBLE, so the reservation icon takes no space when the client has
        // no active reservation.
        holder.clientActiveReservation.setVisibility(task.isClientActiveReservation() ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins address, postal code and city with " - ", dropping an empty postal code or city. For
     * example, an empty postal code with a city gives "address - city", and the no-address string
     * appears only when all three parts are empty.
     */
    private void setTaskAddress(Task task, TextView addressTextView) {
        //Address
        if (!task.getCity().isEmpty() && !task.getCp().isEmpty()) {
            addressTextView.setText(task.getAddress() + " - " + task.getCp() + " - " + task.getCity());
        }
        else if (!task.getCity().isEmpty()) {
            addressTextView.setText(task.getAddress() + " - " + task.getCity());
        }
        else if (!task.getCp().isEmpty()) {
            addressTextView.setText(task.getAddress() + " - " + task.getCp());
        }
        else if (!task.getAddress().isEmpty()) {
            addressTextView.setText(task.getAddress());
        }
        else {
            addressTextView.setText(myActivity.getString(R.string.no_address));
        }
    }


    /**
     * Tints the priority, phone and address icons and all three state drawables of the reservation
     * icon with profileColor. It runs from the holder constructor, so it happens once per holder
     * rather than on every bind.
     */
    private void setStyleFromXmlSkinTablet(TaskViewHolder holder) {
        myActivity.paintIcon(holder.priorityImageView.getDrawable(), profileColor);
        myActivity.paintIcon(holder.phoneTagImageView.getDrawable(), profileColor);
        myActivity.paintIcon(holder.addressTagImageView.getDrawable(), profileColor);
        myActivity.paintStateListDrawable(holder.clientActiveReservation,
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                myActivity.getResources().getDrawable(R.drawable.ic_reserve),
                profileColor, profileColor, profileColor);
    }

    /**
     * Adds the tablet layout's extra views to the shared task holder; each one is looked up once
     * here and reused on every bind.
     */
    public class TaskViewHolder extends TasksListAdapter.TaskViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView statusImageView;
        public TextView textView4;
        TextView phoneTextView;
        TextView refTextView;
        public RelativeLayout leftRelativeLayout;
        public TextView dateEndTextView;
        public TextView hourEndTextView;
        public TextView statusTextView;
        public ImageView priorityImageView;
        ImageView phoneTagImageView;
        ImageView addressTagImageView;
        ImageView clientActiveReservation;

        public TaskViewHolder(View v) {
            super(v);
            statusImageView = v.findViewById(R.id.statusImageView);
            textView4 = v.findViewById(R.id.textView4);
            phoneTextView = v.findViewById(R.id.phoneTextView);
            refTextView = v.findViewById(R.id.refTextView);
            leftRelativeLayout = v.findViewById(R.id.leftRelativeLayout);
            dateEndTextView = v.findViewById(R.id.dateEndTextView);
            hourEndTextView = v.findViewById(R.id.hourEndTextView);
            statusTextView = v.findViewById(R.id.statusTextView);
            priorityImageView = v.findViewById(R.id.priorityImageView);
            phoneTagImageView = v.findViewById(R.id.phoneTagImageView);
            addressTagImageView = v.findViewById(R.id.addressTagImageView);
            clientActiveReservation = v.findViewById(R.id.clientInfoHasReserve);

            // Styling reads drawables from the views found above, so it must run after all the
            // lookups.
            setStyleFromXmlSkinTablet(this);
        }
    }
}
