package com.brasarex.library.view.drawable;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * StateListDrawable that can give each state its own color filter. The filter of a state is
 * applied to its drawable whenever that state is selected; states added without one are drawn
 * unfiltered.
 */
public class FilterableStateListDrawable extends StateListDrawable {

    private int statesCount = 0;
    private final SparseArray<ColorFilter> filters = new SparseArray<>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        statesCount++;
    }

    public void addState(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        filters.put(statesCount, colorFilter);
        addState(stateSet, drawable);
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        Drawable current = getCurrent();
        if (current != null) {
            current.setColorFilter(filters.get(index));
        }
        return changed;
    }
}
