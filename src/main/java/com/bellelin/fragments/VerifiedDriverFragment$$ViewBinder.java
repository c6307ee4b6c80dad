/*
 * Connects a VerifiedDriverFragment's switch and progress bar fields and its Continue click
 * handler to the inflated view; bind fills the fields and unbind sets them back to null.
 */
package com.bellelin.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class VerifiedDriverFragment$$ViewBinder<T extends VerifiedDriverFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is absent, so the layout must contain
    // all three ids.
    view = finder.findRequiredView(source, R.id.switchVerifiedDriver, "field 'switchVerifiedDriver'");
    target.switchVerifiedDriver = finder.castView(view, R.id.switchVerifiedDriver, "field 'switchVerifiedDriver'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'Continue'");
    // The debouncing listener drops clicks that arrive right after one it already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
  }

  @Override public void unbind(T target) {
    target.switchVerifiedDriver = null;
    target.progressBar = null;
  }
}
