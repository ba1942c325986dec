/*
 * Each click is forwarded, along with the clicked view, to one fragment method, passing the
 * filter, view group, two drawables, list and scroll view captured at construction. The listener
 * keeps no state besides these final references, so one instance is built for each filter row it
 * serves.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.brasarex.library.model.AttributeFilter;

import java.util.List;

public final class AttributeFilterClickListener implements View.OnClickListener {
    private final ProductAttributesFragment fragment;
    private final AttributeFilter filter;
    private final ViewGroup group;
    private final Drawable firstDrawable;
    /**
     * A raw List: its element type is not checked here, and the list is handed on exactly as
     * received.
     */
    private final List list;
    private final NestedScrollView scrollView;
    private final Drawable secondDrawable;

    public AttributeFilterClickListener(ProductAttributesFragment fragment, AttributeFilter filter,
                                        ViewGroup group, Drawable firstDrawable, List list,
                                        NestedScrollView scrollView, Drawable secondDrawable) {
        this.fragment = fragment;
        this.filter = filter;
        this.group = group;
        this.firstDrawable = firstDrawable;
        this.list = list;
        this.scrollView = scrollView;
        this.secondDrawable = secondDrawable;
    }


    @Override
    public final void onClick(View view) {
        // The argument order must match the fragment method's parameter order. The clicked view
        // always goes last.
        fragment._lambda$setAttributeFilters$1$ProductAttributesFragment(this.filter, this.group, this.firstDrawable, this.list, this.scrollView, this.secondDrawable, view);
    }
}
