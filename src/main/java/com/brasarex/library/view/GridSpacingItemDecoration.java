/*
 * Computes per-item offsets for a grid so each column gets the same total horizontal spacing, with
 * or without outer edges, using the adapter position to find the column and whether the item is in
 * the first row.
 */
package com.brasarex.library.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(v);
        int column = position % spanCount;

        if (includeEdge) {
            // With edges, left and right split the gaps so they add up: spacing 12, 3 columns,
            // column 1 gives left 8 and right 8.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, column 0 of 3 with spacing 12 gets left 0 and right 8, and only rows
            // after the first get top spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Only the stored count changes; offsets use it from the next call to getItemOffsets.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }
}
