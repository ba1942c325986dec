/*
 * Each click on an attribute value is forwarded, together with the clicked view, to one fragment
 * method. It passes the value, two drawables, the owning filter and a view group, all captured
 * when the listener is built. The listener holds nothing else, so each value row needs its own
 * instance.
 */
package com.brasarex.library.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.AttributeValue;

public final class MultiSelectAttributeValueClickListener implements View.OnClickListener {
    private final ProductAttributesFragment fragment;
    private final AttributeValue value;
    private final Drawable firstDrawable;
    private final Drawable secondDrawable;
    private final AttributeFilter filter;
    private final ViewGroup group;

    public MultiSelectAttributeValueClickListener(ProductAttributesFragment fragment,
                                                  AttributeValue value, Drawable firstDrawable,
                                                  Drawable secondDrawable, AttributeFilter filter,
                                                  ViewGroup group) {
        this.fragment = fragment;
        this.value = value;
        this.firstDrawable = firstDrawable;
        this.secondDrawable = secondDrawable;
        this.filter = filter;
        this.group = group;
    }


    @Override
    public final void onClick(View view) {
        // The argument order must match the fragment method's parameter order. The drawables come
        // before the filter, and the clicked view comes last.
        fragment._lambda$setMultiSelectAttributeValues$2$ProductAttributesFragment(this.value, this.firstDrawable, this.secondDrawable, this.filter, this.group, view);
    }
}
