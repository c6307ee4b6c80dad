/*
 * Binds the splash layout's views to a SplashFragment. bind looks up each view by id in source,
 * stores btnNext, tvWelcome, tvMessage and progressBar into the target's fields, and attaches
 * debounced click listeners that call next and btn1 to btn5. unbind clears the four stored fields,
 * so bind must run before they are read. The listeners stay on the views.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

/** Binder for {@link SplashFragment}. */
public class SplashFragment$$ViewBinder<T extends SplashFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup of btnNext serves both the field and the click listener. The description string
    // only labels the lookup if the required view is missing.
    view = finder.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'next'");
    target.btnNext = finder.castView(view, R.id.btnNext, "field 'btnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.tvWelcome, "field 'tvWelcome'");
    target.tvWelcome = finder.castView(view, R.id.tvWelcome, "field 'tvWelcome'");
    view = finder.findRequiredView(source, R.id.tvMessage, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tvMessage, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // btn1 to btn5 are looked up only to attach listeners. No field keeps them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn1, "method 'btn1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn1();
      }
    });
    view = finder.findRequiredView(source, R.id.btn2, "method 'btn2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn2();
      }
    });
    view = finder.findRequiredView(source, R.id.btn3, "method 'btn3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn3();
      }
    });
    view = finder.findRequiredView(source, R.id.btn4, "method 'btn4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn4();
      }
    });
    view = finder.findRequiredView(source, R.id.btn5, "method 'btn5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn5();
      }
    });
  }

  /**
   * Only the field references are nulled. After this, any read of these fields sees null until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.btnNext = null;
    target.tvWelcome = null;
    target.tvMessage = null;
    target.progressBar = null;
  }
}
