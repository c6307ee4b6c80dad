/*
 * Binds the three views of the transaction history layout into the fragment's fields and clears
 * them again. Each lookup is required, so a layout missing one of these ids fails at bind time
 * with the quoted field name in the message.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.bellelin.R;

public class TransactionHistoryFragment$$ViewBinder<T extends com.bellelin.fragments.TransactionHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvTripHistory, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rvTripHistory, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // Nulls the same three fields that bind set, so the fragment keeps no reference to these views
    // after unbinding.
    target.mRecyclerView = null;
    target.tvEmpty = null;
    target.progressBar = null;
  }
}
