/*
 * Binds four views of a ProductViewDynamicFragment by id into its fields, and unbind clears them
 * again. A required lookup that finds no view, or a view of the wrong type, fails at once.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class ProductViewDynamicFragment_ViewBinding implements Unbinder {
  private ProductViewDynamicFragment target;

  public ProductViewDynamicFragment_ViewBinding(ProductViewDynamicFragment target, View source) {
    this.target = target;

    target.variableContentContainer = Utils.findRequiredViewAsType(source, R.id.variableContentContainer, "field 'variableContentContainer'", ViewGroup.class);
    target.variableContentScrollView = Utils.findRequiredViewAsType(source, R.id.variableContentScrollView, "field 'variableContentScrollView'", NestedScrollView.class);
    target.variableContent = Utils.findRequiredViewAsType(source, R.id.variableContent, "field 'variableContent'", LinearLayout.class);
    target.relatedProductsContainer = Utils.findRequiredView(source, R.id.relatedProductsContainer, "field 'relatedProductsContainer'");
  }

  @Override
  public void unbind() {
    ProductViewDynamicFragment target = this.target;
    // Clearing target makes a second unbind throw instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.variableContentContainer = null;
    target.variableContentScrollView = null;
    target.variableContent = null;
    target.relatedProductsContainer = null;
  }
}
