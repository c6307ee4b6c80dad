/*
 * Binds MatchFragment's progressBar, mRecyclerView and rlEmptyView by id from the inflated layout;
 * each lookup is required and no click handlers are wired. unbind is reached through
 * ButterKnife.unbind in MatchFragment.onDetach and sets all three fields back to null.
 */
package com.bellelin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bellelin.R;

public class MatchFragment$$ViewBinder<T extends MatchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The rcMatch view is stored in the differently named mRecyclerView field.
    view = finder.findRequiredView(source, R.id.rcMatch, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rcMatch, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.rlEmptyView, "field 'rlEmptyView'");
    target.rlEmptyView = finder.castView(view, R.id.rlEmptyView, "field 'rlEmptyView'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.mRecyclerView = null;
    target.rlEmptyView = null;
  }
}
