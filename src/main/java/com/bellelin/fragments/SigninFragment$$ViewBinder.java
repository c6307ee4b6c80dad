/*
 * Binds the sign-in layout to its fragment by assigning each required view to its field, and sends
 * clicks on the forgot-password link and the mail login button to the matching fragment methods;
 * unbind clears the view fields again.
 */
package com.bellelin.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class SigninFragment$$ViewBinder<T extends SigninFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout, so
    // a layout without any of these views stops binding at that view.
    view = finder.findRequiredView(source, R.id.etLoginEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etLoginEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.tilUsername, "field 'tilEmail'");
    target.tilEmail = finder.castView(view, R.id.tilUsername, "field 'tilEmail'");
    view = finder.findRequiredView(source, R.id.etLoginPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etLoginPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tilPassword, "field 'tilPassword'");
    target.tilPassword = finder.castView(view, R.id.tilPassword, "field 'tilPassword'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tvForgotPassword, "method 'forgotPassword'");
    // The debouncing listener drops rapid repeat taps, so one quick double tap opens a single
    // reset dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.btnLoginMail, "method 'loginUsingMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginUsingMail();
      }
    });
  }

  /**
   * Only the five view fields are cleared here; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.tilEmail = null;
    target.etPassword = null;
    target.tilPassword = null;
    target.progressBar = null;
  }
}
