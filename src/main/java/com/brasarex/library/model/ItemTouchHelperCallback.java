/*
 * Adapts RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter for vertical drag reordering.
 * Each accepted move is forwarded to onItemMove, and onFinishDrag is called once the dragged view
 * settles. Swiping never takes effect, and drags do not start on long press.
 */
package com.brasarex.library.model;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * With long-press drag off, a drag begins only when the owning code calls
     * ItemTouchHelper.startDrag, typically from a handle view.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Swiping stays disabled here even though getMovementFlags declares swipe directions, so
     * onSwiped is never reached and is left empty.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * A drop onto adapter position 0 is refused, so no item can be moved into the first row; any
     * other target is forwarded and accepted.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if(target.getAdapterPosition() == 0) {
            return false;
        }
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    /**
     * Auto-scroll speed is fixed at 10 pixels per call in the overflow direction: an overflow of
     * -35 gives signum -1 and a result of -10, and zero overflow gives 0.
     */
    @Override
    public int interpolateOutOfBoundsScroll (RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        final int direction = (int) Math.signum(viewSizeOutOfBounds);
        final int maxScroll = 10;
        return maxScroll * direction;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * onFinishDrag is skipped when the holder no longer has an adapter position (NO_POSITION), for
     * example after its item was removed during the drag.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if(viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.onFinishDrag(recyclerView, viewHolder);
        }

    }
}
