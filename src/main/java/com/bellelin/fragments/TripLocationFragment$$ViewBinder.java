/*
 * Connects a TripLocationFragment to the views in its layout and routes clicks to its handler
 * methods. bind looks up each view by id, casts it into the matching field, and attaches a
 * debouncing click listener for the two address fields and the continue button. unbind clears the
 * five fields that bind filled.
 */
package com.bellelin.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class TripLocationFragment$$ViewBinder<T extends com.bellelin.fragments.TripLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a description of the field or method that needs the view, so that a
    // missing id can be reported against it.
    view = finder.findRequiredView(source, R.id.tilHomeAddress, "field 'tilHomeAddress'");
    target.tilHomeAddress = finder.castView(view, R.id.tilHomeAddress, "field 'tilHomeAddress'");
    view = finder.findRequiredView(source, R.id.etHomeAddress, "field 'etHomeAddress' and method 'onHomeEditTextClick'");
    target.etHomeAddress = finder.castView(view, R.id.etHomeAddress, "field 'etHomeAddress'");
    // The listener goes on the same view just stored in etHomeAddress, so it has to be attached
    // before the shared view variable is reused for the next id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHomeEditTextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tilWorkAddress, "field 'tilWorkAddress'");
    target.tilWorkAddress = finder.castView(view, R.id.tilWorkAddress, "field 'tilWorkAddress'");
    view = finder.findRequiredView(source, R.id.etWorkAddress, "field 'etWorkAddress' and method 'onWorkEditTextClick'");
    target.etWorkAddress = finder.castView(view, R.id.etWorkAddress, "field 'etWorkAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWorkEditTextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The continue button is looked up only to attach its click listener; no field keeps a
    // reference to it.
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners that bind attached stay on their views.
   */
  @Override public void unbind(T target) {
    target.tilHomeAddress = null;
    target.etHomeAddress = null;
    target.tilWorkAddress = null;
    target.etWorkAddress = null;
    target.progressBar = null;
  }
}
