/*
 * Backs a multi-select drop-down list of tag names with a check box on each row. Which tags are
 * checked is stored in the fragment's checkSelected array, indexed by row position. Each check box
 * click toggles that entry, rewrites a summary in the given TextView and asks the fragment to
 * refilter its documents. The selection count, the first checked name and the last summary live in
 * static fields. They are therefore shared by every instance and outlive it, and getSelected reads
 * the summary without an instance.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.fragments.DocumentsFragment;
import com.brasarex.library.parsersXML.XMLModule;

import java.util.ArrayList;

public class DropDownListAdapter extends BaseAdapter {
    private static String firstSelected = "";
    /**
     * Number of true entries in checkSelected. The constructor recounts it, and setText keeps it
     * in step on each toggle.
     */
    private static int selectedCount = 0;
    private static String selected = "";
    private Context context;
    private TextView mSelectedItems;
    private ArrayList<String> mListItems;
    private LayoutInflater mInflater;
    private XMLModule documentsModule;
    private DocumentsFragment documentsFragment;
    private ViewGroup documentLayout;
    private ViewGroup documentContainer;
    private ViewHolder holder;

    public DropDownListAdapter(Context activity, ArrayList<String> mListItems, TextView selectedItems,
                               XMLModule module, ViewGroup documentLayout, DocumentsFragment documentsFragment, ViewGroup documentContainer) {
        this.context = activity;
        this.documentsModule = module;
        this.documentLayout = documentLayout;
        this.documentsFragment = documentsFragment;
        this.documentContainer = documentContainer;
        // Items are copied, so later changes to the caller's list do not reach the adapter.
        this.mListItems = new ArrayList<String>();
        this.mListItems.addAll(mListItems);
        this.mInflater = LayoutInflater.from(activity);
        this.mSelectedItems = selectedItems;
        this.selectedCount = 0;
        // checkSelected must hold one entry per list item, in the same order.
        for (int i = 0; i < documentsFragment.checkSelected.length; i++) {
            if (documentsFragment.checkSelected[i] == true)
                this.selectedCount++;
        }
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled view reuses the holder stored in its tag; only a fresh view is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tags_spinner_drop_down_list_row, null);

            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.selectOption);
            holder.chkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText(mListItems.get(position));
        // A new listener is set on every bind, so a click always uses this row's current position.
        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setText(position);
                documentsFragment.filterDocuments(documentsModule, documentLayout, documentContainer);
            }
        });
        // The checked state is always set from the array, since a recycled check box may carry
        // another row's state.
        if (documentsFragment.checkSelected[position])
            holder.chkbox.setChecked(true);
        else
            holder.chkbox.setChecked(false);

        // Odd rows are white and even rows gray90.
        if(position % 2 == 1)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        else
            convertView.setBackgroundColor(context.getResources().getColor(R.color.gray90));

        return convertView;
    }

    private class ViewHolder {
        TextView tv;
        CheckBox chkbox;
    }

    /**
     * Toggles the entry and adjusts the count, then writes the summary. None checked shows the
     * filter label, and one checked shows that item's name. More than one shows the first checked
     * name plus the rest, so three checked gives the first name, filter_and, 2 and filter_more
     * joined by spaces. The first checked name is the one at the lowest true index.
     */
    private void setText(int position) {
        if (documentsFragment.checkSelected[position] == false) {
            documentsFragment.checkSelected[position] = true;
            selectedCount++;
        } else {
            documentsFragment.checkSelected[position] = false;
            selectedCount--;
        }

        // With none checked, selected keeps its previous summary.
        if (selectedCount == 0) {
            mSelectedItems.setText(context.getString(R.string.filter));
        } else if (selectedCount == 1) {

            for (int i = 0; i < documentsFragment.checkSelected.length; i++) {
                if (documentsFragment.checkSelected[i] == true) {
                    firstSelected = mListItems.get(i);
                    break;
                }
            }
            mSelectedItems.setText(firstSelected);
            setSelected(firstSelected);
        } else if (selectedCount > 1) {
            for (int i = 0; i < documentsFragment.checkSelected.length; i++) {
                if (documentsFragment.checkSelected[i] == true) {
                    firstSelected = mListItems.get(i);
                    break;
                }
            }

            mSelectedItems.setText(firstSelected
                    + " " + context.getString(R.string.filter_and) + " " + (selectedCount - 1) + " " + context.getString(R.string.filter_more));
            setSelected(firstSelected
                    + " " + context.getString(R.string.filter_and) + " " + (selectedCount - 1) + " " + context.getString(R.string.filter_more));
        }
    }

    public static String getSelected() {
        return selected;
    }

    /**
     * Writes the static summary, so the value is shared by all instances.
     */
    public void setSelected(String genre) {
        this.selected = genre;
    }

}
