/*
 * A RecyclerView limited to GridLayoutManager that feeds layout animations with each child's row
 * and column, so a GridLayoutAnimationController can stagger items across the grid; without an
 * adapter or grid manager it falls back to the base parameters.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any other manager, null included, is rejected with ClassCastException, which lets
     * attachLayoutAnimationParameters cast the manager.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // If there are no animation parameters, create new once and attach them to the LayoutParams.
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParameters;
            }

            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = columns;
            // Integer division drops a partial row: 7 items in 3 columns give rowsCount 2.
            animationParameters.rowsCount = count / columns;

            // Counting from the last item puts the final item in the last column of the last row;
            // e.g. count 7, 3 columns, index 4 gives invertedIndex 2, column 0 and row 1.
            final int invertedIndex = count - 1 - index;
            animationParameters.column = columns - 1 - (invertedIndex % columns);
            animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
