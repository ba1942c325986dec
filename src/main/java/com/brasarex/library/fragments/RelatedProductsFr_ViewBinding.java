/*
 * Finds the fragment's four view fields by id in the given layout, failing if any view is missing
 * or has the wrong type, and unbind sets those fields back to null.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class RelatedProductsFr_ViewBinding implements Unbinder {
  private RelatedProductsFr target;

  public RelatedProductsFr_ViewBinding(RelatedProductsFr target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewHorizontal = Utils.findRequiredViewAsType(source, R.id.recyclerViewHorizontal, "field 'recyclerViewHorizontal'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    RelatedProductsFr target = this.target;
    // Because the target reference is dropped on the first call, a second unbind throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.recyclerViewHorizontal = null;
    target.emptyView = null;
    target.loadingLayout = null;
  }
}
