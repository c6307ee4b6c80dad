/*
 * Binds the itinerary list and the empty text of the trip itinerary layout into the fragment's
 * fields. Both lookups are required, so a missing id fails at bind time with the field name, and
 * unbind nulls both fields so the fragment keeps no views.
 */
package com.bellelin.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.bellelin.R;

public class TripItineraryFragment$$ViewBinder<T extends com.bellelin.fragments.TripItineraryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvTripItinerary, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rvTripItinerary, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.tvEmpty = null;
  }
}
