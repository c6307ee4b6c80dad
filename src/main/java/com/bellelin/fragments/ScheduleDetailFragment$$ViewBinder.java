/*
 * Connects ScheduleDetailFragment to its inflated layout. bind looks up the continue button, the
 * schedule list and the progress bar by id and stores each in the fragment's field. It also routes
 * button clicks to Continue through a debouncing listener. unbind clears the same three fields,
 * and the fragment reaches it through ButterKnife.unbind in onDetach.
 */
package com.bellelin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class ScheduleDetailFragment$$ViewBinder<T extends ScheduleDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the layout, and the description string names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'Continue'");
    target.btnContinue = finder.castView(view, R.id.btnContinue, "field 'btnContinue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
    view = finder.findRequiredView(source, R.id.rcSchedule, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rcSchedule, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    // After this runs, the fragment must not touch these views until bind runs again.
    target.btnContinue = null;
    target.mRecyclerView = null;
    target.progressBar = null;
  }
}
