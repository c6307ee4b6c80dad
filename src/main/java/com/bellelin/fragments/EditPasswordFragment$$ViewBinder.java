/*
 * Connects EditPasswordFragment to its layout. bind looks up the password field, its input layout
 * and the progress bar by id and stores each on the target. It also wires the reset button to
 * resetPassword through a debounced click listener. unbind clears the three view fields again.
 */
package com.bellelin.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class EditPasswordFragment$$ViewBinder<T extends EditPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etResetPassword, "field 'etResetPassword'");
    target.etResetPassword = finder.castView(view, R.id.etResetPassword, "field 'etResetPassword'");
    view = finder.findRequiredView(source, R.id.tilResetPassword, "field 'tilResetPassword'");
    target.tilResetPassword = finder.castView(view, R.id.tilResetPassword, "field 'tilResetPassword'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The button gets no field; it is looked up only to attach the listener. findRequiredView
    // fails with the quoted description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.btnResetPassword, "method 'resetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.etResetPassword = null;
    target.tilResetPassword = null;
    target.progressBar = null;
  }
}
