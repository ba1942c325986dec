/*
 * Connects the tablet fragment's coverflow and single-sheet buttons to its fields and click
 * methods, after the superclass constructor has done the same for the list and grid buttons. Each
 * button is looked up with findRequiredView, which throws if the layout lacks it. Its clicks go
 * through a DebouncingOnClickListener, which drops repeat clicks that come in quick succession.
 * The views are kept so unbind can detach their listeners.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class ProductFragmentTablet_ViewBinding extends ProductFragment_ViewBinding {
  private ProductFragmentTablet target;

  private View view2131429941;

  private View view2131429947;

  public ProductFragmentTablet_ViewBinding(final ProductFragmentTablet target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.productTopBarCoverflow, "field 'buttonTopBarCoverflow' and method 'clickOnCoverflowButton'");
    target.buttonTopBarCoverflow = Utils.castView(view, R.id.productTopBarCoverflow, "field 'buttonTopBarCoverflow'", ImageButton.class);
    view2131429941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnCoverflowButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.productTopBarSingle, "field 'buttonTopBarSingle' and method 'clickOnSingleButton'");
    target.buttonTopBarSingle = Utils.castView(view, R.id.productTopBarSingle, "field 'buttonTopBarSingle'", ImageButton.class);
    view2131429947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnSingleButton();
      }
    });
  }

  @Override
  public void unbind() {
    ProductFragmentTablet target = this.target;
    // A second unbind call fails here, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonTopBarCoverflow = null;
    target.buttonTopBarSingle = null;

    view2131429941.setOnClickListener(null);
    view2131429941 = null;
    view2131429947.setOnClickListener(null);
    view2131429947 = null;

    // The parent's bindings are cleared last, after this class has released its own.
    super.unbind();
  }
}
