/*
 * Wires the schedule screen's layout to ScheduleFragment with ButterKnife. bind looks up each view
 * by id, stores it in the matching fragment field, and attaches listeners that forward clicks and
 * switch changes to the fragment's handler methods. The seven day views are bound twice: once for
 * their click handler and once into the cbDays array, in Monday-to-Sunday order. unbind clears the
 * same view fields again, so the fragment stops holding the old view tree once it is unbound.
 */
package com.bellelin.fragments;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

/**
 * The binder writes straight into the target's fields and calls its handler methods, so those
 * members must be reachable from this package. The T bound lets subclasses of ScheduleFragment
 * reuse the same binder.
 */
public class ScheduleFragment$$ViewBinder<T extends ScheduleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object that finder searches for views, here the inflated layout root. Each step
   * runs in the same order: find the view, cast it into a field, then attach a listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what ButterKnife reports if the id is missing. A layout without
    // any of these views therefore fails during bind rather than later with a null field.
    view = finder.findRequiredView(source, R.id.etFromHome, "field 'etFromHome' and method 'showTimePicker'");
    target.etFromHome = finder.castView(view, R.id.etFromHome, "field 'etFromHome'");
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // pending. A quick double tap therefore opens only one time picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the EditText that showTimePicker expects. If the
        // types do not match, the error names doClick, showTimePicker and argument 0.
        target.showTimePicker(finder.<EditText>castParam(p0, "doClick", 0, "showTimePicker", 0));
      }
    });
    // The departure field goes to the same handler as the arrival field. showTimePicker tells the
    // two apart by the EditText it receives.
    view = finder.findRequiredView(source, R.id.etFromWork, "field 'etFromWork' and method 'showTimePicker'");
    target.etFromWork = finder.castView(view, R.id.etFromWork, "field 'etFromWork'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimePicker(finder.<EditText>castParam(p0, "doClick", 0, "showTimePicker", 0));
      }
    });
    // These three text views are display-only, so they get a field and no listener.
    view = finder.findRequiredView(source, R.id.tvWorkFlexibleTime, "field 'tvWorkFlexibleTime'");
    target.tvWorkFlexibleTime = finder.castView(view, R.id.tvWorkFlexibleTime, "field 'tvWorkFlexibleTime'");
    view = finder.findRequiredView(source, R.id.tvHomeFlexibleTime, "field 'tvHomeFlexibleTime'");
    target.tvHomeFlexibleTime = finder.castView(view, R.id.tvHomeFlexibleTime, "field 'tvHomeFlexibleTime'");
    view = finder.findRequiredView(source, R.id.tvDiffTime, "field 'tvDiffTime'");
    target.tvDiffTime = finder.castView(view, R.id.tvDiffTime, "field 'tvDiffTime'");
    // onFlexibleTimeClicked takes a plain View, so the clicked view is passed on without a cast.
    view = finder.findRequiredView(source, R.id.tvFlexibleTimes, "field 'tvFlexibleTimes' and method 'onFlexibleTimeClicked'");
    target.tvFlexibleTimes = finder.castView(view, R.id.tvFlexibleTimes, "field 'tvFlexibleTimes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlexibleTimeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.seekBarTime, "field 'seekBarTime'");
    target.seekBarTime = finder.castView(view, R.id.seekBarTime, "field 'seekBarTime'");
    // The switch gets a checked-change listener rather than a debounced click listener. It fires
    // on every change of checked state, including a change made through setChecked in code.
    view = finder.findRequiredView(source, R.id.switchFlexibleTimes, "field 'switchFlexibleTimes' and method 'flexibleTimeSwitched'");
    target.switchFlexibleTimes = finder.castView(view, R.id.switchFlexibleTimes, "field 'switchFlexibleTimes'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.flexibleTimeSwitched(finder.<SwitchCompat>castParam(p0, "onCheckedChanged", 0, "flexibleTimeSwitched", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // From here to the Sunday view, each day view is bound only for its click handler and gets no
    // single field. The fragment reaches these views through cbDays, which is filled at the end of
    // bind.
    view = finder.findRequiredView(source, R.id.cbMo, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbTu, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbWe, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbTh, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbFr, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbSa, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.cbSu, "method 'onDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDaySelected(finder.<CheckedTextView>castParam(p0, "doClick", 0, "onDaySelected", 0));
      }
    });
    // Continue and showDetailedView take no arguments, and no field is kept for these two views.
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Continue();
      }
    });
    view = finder.findRequiredView(source, R.id.tvDetail, "method 'showDetailedView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDetailedView();
      }
    });
    // The array order, Monday through Sunday, fixes indexes 0 to 6, which the fragment uses as day
    // numbers. The entries are the same views that got click listeners above, looked up a second
    // time.
    target.cbDays = ButterKnife.Finder.arrayOf(
        finder.<CheckedTextView>findRequiredView(source, R.id.cbMo, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbTu, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbWe, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbTh, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbFr, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbSa, "field 'cbDays'"), 
        finder.<CheckedTextView>findRequiredView(source, R.id.cbSu, "field 'cbDays'")
        );
  }

  /**
   * Only views that were given a field are cleared here. The listeners attached in bind stay on
   * the views themselves.
   */
  @Override public void unbind(T target) {
    target.etFromHome = null;
    target.etFromWork = null;
    target.tvWorkFlexibleTime = null;
    target.tvHomeFlexibleTime = null;
    target.tvDiffTime = null;
    target.tvFlexibleTimes = null;
    target.seekBarTime = null;
    target.switchFlexibleTimes = null;
    target.progressBar = null;
    target.cbDays = null;
  }
}
