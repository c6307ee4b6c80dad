/*
 * Binds a BookingProfileFragment to its inflated views. After the parent binder runs, bind looks
 * up three TextViews by id and stores them in the fragment's fields. It also wires the route view
 * and the booking button to the fragment's showMap and onClickBooking through debouncing
 * listeners. unbind clears only the three fields after the parent unbinds.
 */
package com.bellelin.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class BookingProfileFragment$$ViewBinder<T extends BookingProfileFragment> extends BaseProfileFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds first, so the fields it owns exist before this class adds its own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.tvCost, "field 'tvCost'");
    target.tvCost = finder.castView(view, R.id.tvCost, "field 'tvCost'");
    view = finder.findRequiredView(source, R.id.tvDistance, "field 'tvDistance'");
    target.tvDistance = finder.castView(view, R.id.tvDistance, "field 'tvDistance'");
    // The route view is not kept in a field. Only its click listener refers to the fragment, so
    // unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.tvRoute, "method 'showMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMap();
      }
    });
    view = finder.findRequiredView(source, R.id.btnBooking, "method 'onClickBooking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBooking();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tvDuration = null;
    target.tvCost = null;
    target.tvDistance = null;
  }
}
