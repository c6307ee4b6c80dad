/*
 * Connects GenderFragment to its layout. bind looks up the gender group, both gender buttons, the
 * age and username fields, the username input layout and the progress bar by id, and stores each
 * on the target. It then attaches debounced click listeners: both gender buttons call
 * onGenderSelected and the continue button calls Continue. unbind nulls the seven view fields but
 * leaves the listeners on the views.
 */
package com.bellelin.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class GenderFragment$$ViewBinder<T extends GenderFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rgGender, "field 'rgGender'");
    target.rgGender = finder.castView(view, R.id.rgGender, "field 'rgGender'");
    // This view is both stored as rbMale and given a click listener, so its description names the
    // field and the method. A missing id makes findRequiredView fail with this text.
    view = finder.findRequiredView(source, R.id.rbMale, "field 'rbMale' and method 'onGenderSelected'");
    target.rbMale = finder.castView(view, R.id.rbMale, "field 'rbMale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderSelected();
      }
    });
    // Same pattern as rbMale, so a tap on either gender button reaches the same onGenderSelected.
    view = finder.findRequiredView(source, R.id.rbFemale, "field 'rbFemale' and method 'onGenderSelected'");
    target.rbFemale = finder.castView(view, R.id.rbFemale, "field 'rbFemale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.etAge, "field 'etAge'");
    target.etAge = finder.castView(view, R.id.etAge, "field 'etAge'");
    view = finder.findRequiredView(source, R.id.etUsername, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.etUsername, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.tilUsername, "field 'tilUsername'");
    target.tilUsername = finder.castView(view, R.id.tilUsername, "field 'tilUsername'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The continue button is not stored on the target; it is looked up only to attach the listener
    // that calls Continue.
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Continue();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rgGender = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.etAge = null;
    target.etUsername = null;
    target.tilUsername = null;
    target.progressBar = null;
  }
}
