/*
 * Binds the days section holder to its single label by id and clears that reference on unbind;
 * there are no click handlers.
 */
package com.bellelin.views.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.bellelin.R;

public class ScheduleDetailAdapter$VHSection$$ViewBinder<T extends ScheduleDetailAdapter.VHSection> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id labelDays and the field tvLabelDays differ in name.
    view = finder.findRequiredView(source, R.id.labelDays, "field 'tvLabelDays'");
    target.tvLabelDays = finder.castView(view, R.id.labelDays, "field 'tvLabelDays'");
  }

  @Override public void unbind(T target) {
    target.tvLabelDays = null;
  }
}
