/*
 * Connects HasVehicleFragment to its inflated layout. bind looks up each view by id in source and
 * stores rgCar and progressBar into the fragment. It also wires clicks on rbYes, rbNo and
 * btnContinue to the fragment's handlers. unbind clears the two stored fields again.
 */
package com.bellelin.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class HasVehicleFragment$$ViewBinder<T extends HasVehicleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder and target are final because the anonymous click listeners below capture them and use
   * them later, when a click arrives after bind has returned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails at bind time if the layout has no view with this id, so the layout
    // and these ids must stay in step.
    view = finder.findRequiredView(source, R.id.rgCar, "field 'rgCar'");
    target.rgCar = finder.castView(view, R.id.rgCar, "field 'rgCar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // Both radio buttons share onCarSelection. castParam turns the clicked View into the
    // RadioButton argument, and its strings only name the method and parameter for a failure
    // message.
    view = finder.findRequiredView(source, R.id.rbYes, "method 'onCarSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCarSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onCarSelection", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rbNo, "method 'onCarSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCarSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onCarSelection", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.rgCar = null;
    target.progressBar = null;
  }
}
