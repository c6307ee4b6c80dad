/*
 * Wires AddCarFragment to its inflated layout. bind puts the required progress bar into the
 * target's field and sends debounced clicks on the add-car button to addCar, while unbind clears
 * only the progress bar field.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class AddCarFragment$$ViewBinder<T extends AddCarFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btnAddCar, "method 'addCar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCar();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.progressBar = null;
  }
}
