/*
 * Receives drag callbacks: the positions of each accepted move, then the end of a drag.
 */
package com.brasarex.library.model;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onFinishDrag(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
