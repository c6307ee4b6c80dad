/*
 * Generated ButterKnife binder: bind looks up the schedule RecyclerView and the progress bar in
 * the source view, failing if either is missing, and assigns them to the fragment's fields; unbind
 * sets both fields back to null.
 */
package com.bellelin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bellelin.R;

public class TripSettingFragment$$ViewBinder<T extends TripSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcSchedule, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rcSchedule, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.progressBar = null;
  }
}
