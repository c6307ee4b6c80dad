/*
 * Wires SignupFragment's view fields and click handlers to its inflated layout. bind looks up each
 * required view by id in the source, casts it to the field's type and stores it on the target, and
 * gives four views debounced click listeners that call getPic, onGenderSelected or signupUsingMail
 * on the fragment. unbind later nulls the twelve view fields again, so bind must run before the
 * fragment touches any of them.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class SignupFragment$$ViewBinder<T extends com.bellelin.fragments.SignupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each step assigns it and, where needed, attaches a
    // listener to that same view before the next lookup replaces it.
    View view;
    view = finder.findRequiredView(source, R.id.etSignupEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etSignupEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.tilEmail, "field 'tilEmail'");
    target.tilEmail = finder.castView(view, R.id.tilEmail, "field 'tilEmail'");
    view = finder.findRequiredView(source, R.id.etSignupPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etSignupPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tilPassword, "field 'tilPassword'");
    target.tilPassword = finder.castView(view, R.id.tilPassword, "field 'tilPassword'");
    view = finder.findRequiredView(source, R.id.etSignupName, "field 'etName'");
    target.etName = finder.castView(view, R.id.etSignupName, "field 'etName'");
    view = finder.findRequiredView(source, R.id.tilName, "field 'tilName'");
    target.tilName = finder.castView(view, R.id.tilName, "field 'tilName'");
    view = finder.findRequiredView(source, R.id.etAge, "field 'etAge'");
    target.etAge = finder.castView(view, R.id.etAge, "field 'etAge'");
    // The upload view is both a field and a click target, so the description names both and is
    // reported if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.uploadPic, "field 'ivProfilePic' and method 'getPic'");
    target.ivProfilePic = finder.castView(view, R.id.uploadPic, "field 'ivProfilePic'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.getPic();
      }
    });
    view = finder.findRequiredView(source, R.id.rgSignupGender, "field 'rgGender'");
    target.rgGender = finder.castView(view, R.id.rgSignupGender, "field 'rgGender'");
    // Both gender buttons share one handler, which reads the group's checked id rather than which
    // button fired.
    view = finder.findRequiredView(source, R.id.rbSignupMale, "field 'rbSignupMale' and method 'onGenderSelected'");
    target.rbSignupMale = finder.castView(view, R.id.rbSignupMale, "field 'rbSignupMale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onGenderSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.rbSignupFemale, "field 'rbSignupFemale' and method 'onGenderSelected'");
    target.rbSignupFemale = finder.castView(view, R.id.rbSignupFemale, "field 'rbSignupFemale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onGenderSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The signup button has no field, so only its listener is set here and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btnSignupMail, "method 'signupUsingMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.signupUsingMail();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.tilEmail = null;
    target.etPassword = null;
    target.tilPassword = null;
    target.etName = null;
    target.tilName = null;
    target.etAge = null;
    target.ivProfilePic = null;
    target.rgGender = null;
    target.rbSignupMale = null;
    target.rbSignupFemale = null;
    target.progressBar = null;
  }
}
