/*
 * Binds DriverRideRequestsFragment to its layout through ButterKnife. bind finds rcvRequests,
 * llEmpty and progressBar by id, casts each to its field type, and wires btnRefresh to onRefresh
 * through a debouncing click listener. unbind clears the three view fields and leaves the button
 * listener in place.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class DriverRideRequestsFragment$$ViewBinder<T extends com.bellelin.fragments.DriverRideRequestsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with the quoted field or method description if the id is absent
    // from the source.
    view = finder.findRequiredView(source, R.id.rcvRequests, "field 'rcvRequests'");
    target.rcvRequests = finder.castView(view, R.id.rcvRequests, "field 'rcvRequests'");
    view = finder.findRequiredView(source, R.id.llEmpty, "field 'llEmpty'");
    target.llEmpty = finder.castView(view, R.id.llEmpty, "field 'llEmpty'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btnRefresh, "method 'onRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefresh();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rcvRequests = null;
    target.llEmpty = null;
    target.progressBar = null;
  }
}
