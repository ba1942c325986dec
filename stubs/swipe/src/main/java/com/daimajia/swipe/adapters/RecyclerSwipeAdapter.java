/*
 * Stand-in for the AndroidSwipeLayout library's RecyclerSwipeAdapter (com.daimajia.swipe),
 * written for this project from its callers: a RecyclerView adapter whose rows hold a SwipeLayout
 * with the id that getSwipeLayoutResourceId gives.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);

    /** A row goes back to the pool closed, so it does not show up open for another item. */
    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        View swipeLayout = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getAdapterPosition()));
        if (swipeLayout instanceof SwipeLayout) {
            ((SwipeLayout) swipeLayout).close(false);
        }
    }
}
