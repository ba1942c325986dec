/*
 * Ties the view fields of a ProjectInfoFragment to views found by id inside a given root view, and
 * releases them again. The constructor looks up each view and assigns it to the target. unbind
 * nulls the same fields and may be called only once per binding.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class ProjectInfoFragment_ViewBinding implements Unbinder {
  private ProjectInfoFragment target;

  /**
   * Each lookup throws if the id is missing from the source view or the view is not of the
   * requested class. The quoted field name is used in that error message. The date button is
   * expected to be a FrameLayout, not a Button.
   */
  public ProjectInfoFragment_ViewBinding(ProjectInfoFragment target, View source) {
    this.target = target;

    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", ViewGroup.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
    target.clientNameEditText = Utils.findRequiredViewAsType(source, R.id.clientNameEditText, "field 'clientNameEditText'", EditText.class);
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.addressEditText, "field 'addressEditText'", EditText.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.dniEditText = Utils.findRequiredViewAsType(source, R.id.dniEditText, "field 'dniEditText'", EditText.class);
    target.basicDataTextView = Utils.findRequiredViewAsType(source, R.id.basicDataTextView, "field 'basicDataTextView'", TextView.class);
    target.clientNameTextView = Utils.findRequiredViewAsType(source, R.id.clientNameTextView, "field 'clientNameTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressTextView, "field 'addressTextView'", TextView.class);
    target.cityTextView = Utils.findRequiredViewAsType(source, R.id.cityTextView, "field 'cityTextView'", TextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextView.class);
    target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phoneTextView, "field 'phoneTextView'", TextView.class);
    target.dniTextView = Utils.findRequiredViewAsType(source, R.id.dniTextView, "field 'dniTextView'", TextView.class);
    target.policyAgreementLayout = Utils.findRequiredViewAsType(source, R.id.policyAgreementLayout, "field 'policyAgreementLayout'", ViewGroup.class);
    target.policyAgreementTitleTextView = Utils.findRequiredViewAsType(source, R.id.policyAgreementTitleTextView, "field 'policyAgreementTitleTextView'", TextView.class);
    target.policyAgreementToggleButton = Utils.findRequiredViewAsType(source, R.id.policyAgreementToggleButton, "field 'policyAgreementToggleButton'", ToggleButton.class);
    target.otherInfoTextView = Utils.findRequiredViewAsType(source, R.id.otherInfoTextView, "field 'otherInfoTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    target.dateEditText = Utils.findRequiredViewAsType(source, R.id.dateEditText, "field 'dateEditText'", EditText.class);
    target.dateButton = Utils.findRequiredViewAsType(source, R.id.dateButton, "field 'dateButton'", FrameLayout.class);
  }

  /**
   * The target is cleared before the fields, so a second call throws IllegalStateException instead
   * of touching the fragment again. Nulling the fields drops the fragment's references to the old
   * view hierarchy.
   */
  @Override
  public void unbind() {
    ProjectInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
    target.saveButton = null;
    target.clientNameEditText = null;
    target.addressEditText = null;
    target.cityEditText = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.dniEditText = null;
    target.basicDataTextView = null;
    target.clientNameTextView = null;
    target.addressTextView = null;
    target.cityTextView = null;
    target.emailTextView = null;
    target.phoneTextView = null;
    target.dniTextView = null;
    target.policyAgreementLayout = null;
    target.policyAgreementTitleTextView = null;
    target.policyAgreementToggleButton = null;
    target.otherInfoTextView = null;
    target.dateTextView = null;
    target.dateEditText = null;
    target.dateButton = null;
  }
}
