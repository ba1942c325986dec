/*
 * Builds each row of a simple task list from the Task at that position in the inherited datos
 * list. Empty client, address or description and a zero date fall back to localized placeholder
 * strings. The row's left strip and icons reflect the task's status and priority. The two
 * constructor flags decide whether a 1-based position number is shown and whether the row at the
 * inherited selectedIndex is marked selected.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;

public class TasksListAdapterSimple extends GenericSingleChoiceListAdapter {

    private boolean showPosition;
    private boolean keepItemsSelected;

	/**
	 * Both flags are fixed at construction, and the layout passed to the superclass is the same
	 * row layout that getView inflates.
	 */
	public TasksListAdapterSimple(Context context, ArrayList<Object> datos, boolean showPosition, boolean keepItemsSelected) {
		super(context, R.layout.tasks_list_row_simple, datos);
        this.showPosition = showPosition;
        this.keepItemsSelected = keepItemsSelected;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates a new row instead of recycling one;
		// passing parent with false gives the row the parent's layout params without attaching it.
		LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.tasks_list_row_simple, parent, false);

		// Each element of datos is cast to Task, so the list must hold only Task objects or this
		// cast throws ClassCastException.
		Task task = (Task) datos.get(position);
		TextView textView = rowView.findViewById(R.id.textView2);
		textView.setText(task.getName() + " - " + task.getStatusName());

		TextView clientTextView = rowView.findViewById(R.id.textView1);
		if (task.getClientName().isEmpty()) {
			clientTextView.setText(myActivity.getString(R.string.no_client));
		}
		else {
			clientTextView.setText(task.getClientName());
		}

		TextView addressTextView = rowView.findViewById(R.id.textView3);
		// Address, postal code and city are joined with " - " in that order, dropping an empty
		// postal code or city; the address alone is used only when both are empty, and the
		// no-address string only when all three are empty.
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

		TextView typeTextView = rowView.findViewById(R.id.textView4);
		if (!task.getDescription().isEmpty()) {
			typeTextView.setText(task.getDescription());
		}
		else {
			typeTextView.setText(myActivity.getString(R.string.no_type));
		}

		TextView dateTextView = rowView.findViewById(R.id.dateTextView);
		// A date of 0 means no date is set, so the placeholder is shown instead of formatting the
		// epoch.
		if (task.getDate() != 0) {
			dateTextView.setText(AppUtils.timestampToStringDateTime(task.getDate()));
		}
		else {
			dateTextView.setText(myActivity.getString(R.string.no_date));
        }

		rowView.findViewById(R.id.leftRelativeLayout).setBackgroundColor(task.getStatusColor(myActivity));

        ImageView imageView = rowView.findViewById(R.id.statusImageView);
        imageView.setImageDrawable(task.getStatusIcon(myActivity));

		ImageView priorityImageView = rowView.findViewById(R.id.priorityImageView);
		priorityImageView.setImageDrawable(task.getPriorityIcon(myActivity));

        if (showPosition) {
            TextView positionTextView = rowView.findViewById(R.id.positionTextView);
            // position is 0-based, so the first row shows 1.
            positionTextView.setText(String.valueOf(position + 1));
            positionTextView.setVisibility(View.VISIBLE);
        }

        // Only the row whose index equals selectedIndex is marked selected; since every row is
        // freshly inflated, no other row can carry an old selected state.
        if (keepItemsSelected) {
            if (selectedIndex == position) rowView.findViewById(R.id.taskListRowLayout).setSelected(true);
        }

		return rowView;
	}
}
