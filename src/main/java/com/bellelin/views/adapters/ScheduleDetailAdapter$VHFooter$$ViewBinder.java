/*
 * Connects a footer row holder to its layout. Each of the four widgets is looked up by id and
 * stored in the holder's field, and unbind clears those fields again. Only the flexible-times
 * label also gets a click listener, which forwards to the holder's tooltip handler.
 */
package com.bellelin.views.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class ScheduleDetailAdapter$VHFooter$$ViewBinder<T extends ScheduleDetailAdapter.VHFooter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // row, so a layout that drops one of these widgets breaks at bind time.
    view = finder.findRequiredView(source, R.id.tvDiffTime, "field 'tvDiffTime'");
    target.tvDiffTime = finder.castView(view, R.id.tvDiffTime, "field 'tvDiffTime'");
    view = finder.findRequiredView(source, R.id.tvFlexibleTimes, "field 'tvFlexibleTimes' and method 'onFlexibleTimeClicked'");
    target.tvFlexibleTimes = finder.castView(view, R.id.tvFlexibleTimes, "field 'tvFlexibleTimes'");
    // The debouncing listener drops clicks that arrive in quick succession, so a rapid double tap
    // reaches onFlexibleTimeClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFlexibleTimeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.seekBarTime, "field 'seekBarTime'");
    target.seekBarTime = finder.castView(view, R.id.seekBarTime, "field 'seekBarTime'");
    view = finder.findRequiredView(source, R.id.switchFlexibleTimes, "field 'switchFlexibleTimes'");
    target.switchFlexibleTimes = finder.castView(view, R.id.switchFlexibleTimes, "field 'switchFlexibleTimes'");
  }

  @Override public void unbind(T target) {
    target.tvDiffTime = null;
    target.tvFlexibleTimes = null;
    target.seekBarTime = null;
    target.switchFlexibleTimes = null;
  }
}
