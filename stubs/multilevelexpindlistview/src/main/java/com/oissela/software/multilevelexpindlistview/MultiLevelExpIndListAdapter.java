/*
 * Stand-in for the MultiLevelExpIndListView library (com.oissela.software.multilevelexpindlistview),
 * written for this project from its callers: a swipe-row RecyclerView adapter over a tree that
 * shows the visible items as a flat list, each parent before its children. A collapsed item (a
 * "group") hides all that lies below it; expanding it shows its children again, and below each
 * child that is not collapsed itself, that child's children, and so on.
 */
package com.oissela.software.multilevelexpindlistview;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MultiLevelExpIndListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /** An item of the tree. */
    public interface ExpIndData {

        List<? extends ExpIndData> getChildren();

        /** True while the item is collapsed. */
        boolean isGroup();

        void setIsGroup(boolean isGroup);

        /** How many items the collapsed item hides. */
        void setGroupSize(int groupSize);
    }

    private final List<ExpIndData> mData = new ArrayList<>();

    /** The items shown, in list order. */
    public List<ExpIndData> getmData() {
        return mData;
    }

    public ExpIndData getItemAt(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Appends items to the list as they are; a tree given flat, parents first, shows all of it. */
    public void addAll(Collection<? extends ExpIndData> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void toggleGroup(int position) {
        if (mData.get(position).isGroup()) {
            expandGroup(position);
        } else {
            collapseGroup(position);
        }
    }

    public void collapseGroup(int position) {
        ExpIndData item = mData.get(position);
        if (item.isGroup()) {
            return;
        }
        int hidden = countShownBelow(item);
        mData.subList(position + 1, position + 1 + hidden).clear();
        item.setIsGroup(true);
        item.setGroupSize(hidden);
        notifyItemRangeRemoved(position + 1, hidden);
        notifyItemChanged(position);
    }

    private void expandGroup(int position) {
        ExpIndData item = mData.get(position);
        List<ExpIndData> shown = new ArrayList<>();
        addShownBelow(item, shown);
        mData.addAll(position + 1, shown);
        item.setIsGroup(false);
        item.setGroupSize(0);
        notifyItemRangeInserted(position + 1, shown.size());
        notifyItemChanged(position);
    }

    private static int countShownBelow(ExpIndData item) {
        int count = 0;
        if (item.getChildren() != null) {
            for (ExpIndData child : item.getChildren()) {
                count += 1 + (child.isGroup() ? 0 : countShownBelow(child));
            }
        }
        return count;
    }

    private static void addShownBelow(ExpIndData item, List<ExpIndData> shown) {
        if (item.getChildren() != null) {
            for (ExpIndData child : item.getChildren()) {
                shown.add(child);
                if (!child.isGroup()) {
                    addShownBelow(child, shown);
                }
            }
        }
    }
}
