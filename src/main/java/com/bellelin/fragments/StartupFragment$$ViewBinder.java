/*
 * Connects a StartupFragment to its inflated layout. bind looks up each required view in source
 * and stores the progress bar and terms text view in the fragment's fields. It then wires four
 * buttons to fragment methods through debounced click listeners, and unbind clears only the two
 * fields.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class StartupFragment$$ViewBinder<T extends StartupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method and appears in the error raised when the id
    // is absent from the layout.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tvTermsAndCondition, "field 'tvTermsAndCondition'");
    target.tvTermsAndCondition = finder.castView(view, R.id.tvTermsAndCondition, "field 'tvTermsAndCondition'");
    view = finder.findRequiredView(source, R.id.btnLoginFacebook, "method 'loginUsingFacebook'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // loginUsingFacebook once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.loginUsingFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.btnLoginGoogle, "method 'loginUsingGoogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.loginUsingGoogle();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSignupMail, "method 'showSignupUsingMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showSignupUsingMail();
      }
    });
    view = finder.findRequiredView(source, R.id.tvSignin, "method 'showLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showLogin();
      }
    });
  }

  /**
   * Listeners set in bind stay attached to the views; only the two field references are released.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.tvTermsAndCondition = null;
  }
}
