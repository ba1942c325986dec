/*
 * Connects SectionsFr's two view fields to views found by id under a given root, and clears them
 * on unbind. ButterKnife's lookup convention makes an instance of this class the Unbinder that
 * SectionsFr keeps.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class SectionsFr_ViewBinding implements Unbinder {
  private SectionsFr target;

  @UiThread
  public SectionsFr_ViewBinding(SectionsFr target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type, so a
    // broken layout fails at bind time.
    target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.tabsContainer, "field 'tabsContainer'", LinearLayout.class);
    target.sectionContentContainer = Utils.findRequiredViewAsType(source, R.id.sectionContentContainer, "field 'sectionContentContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionsFr target = this.target;
    // Nulling target first makes a second unbind throw instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsContainer = null;
    target.sectionContentContainer = null;
  }
}
