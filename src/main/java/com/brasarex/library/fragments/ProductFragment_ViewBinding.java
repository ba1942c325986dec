/*
 * Connects ProductFragment's list and grid buttons: the constructor finds each view in source,
 * casts it into the fragment's field and routes its clicks through a DebouncingOnClickListener to
 * clickOnListButton or clickOnGridButton. unbind nulls those fields and listeners and may be
 * called only once per binding. Subclass bindings call this constructor first and this unbind
 * last.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class ProductFragment_ViewBinding implements Unbinder {
  private ProductFragment target;

  private View view2131429943;

  private View view2131429942;

  public ProductFragment_ViewBinding(final ProductFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the view; the string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.productTopBarList, "field 'buttonTopBarList' and method 'clickOnListButton'");
    target.buttonTopBarList = Utils.castView(view, R.id.productTopBarList, "field 'buttonTopBarList'", ImageButton.class);
    view2131429943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnListButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.productTopBarGrid, "field 'buttonTopBarGrid' and method 'clickOnGridButton'");
    target.buttonTopBarGrid = Utils.castView(view, R.id.productTopBarGrid, "field 'buttonTopBarGrid'", ImageButton.class);
    view2131429942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnGridButton();
      }
    });
  }

  @Override
  public void unbind() {
    ProductFragment target = this.target;
    // Clearing target first makes a second unbind fail instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonTopBarList = null;
    target.buttonTopBarGrid = null;

    view2131429943.setOnClickListener(null);
    view2131429943 = null;
    view2131429942.setOnClickListener(null);
    view2131429942 = null;
  }
}
