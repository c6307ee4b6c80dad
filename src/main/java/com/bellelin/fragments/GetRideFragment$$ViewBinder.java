/*
 * Binds each view of the ride screen layout to the matching GetRideFragment field by resource id
 * and attaches a click handler on the request button that calls getRides. bind must run before the
 * fragment reads any of these fields, and the required lookups fail if the layout lacks one of the
 * ids. unbind then clears every field that bind set.
 */
package com.bellelin.fragments;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class GetRideFragment$$ViewBinder<T extends GetRideFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvPickupLabel, "field 'tvPickupLabel'");
    target.tvPickupLabel = finder.castView(view, R.id.tvPickupLabel, "field 'tvPickupLabel'");
    view = finder.findRequiredView(source, R.id.tvDropoffLabel, "field 'tvDropoffLabel'");
    target.tvDropoffLabel = finder.castView(view, R.id.tvDropoffLabel, "field 'tvDropoffLabel'");
    view = finder.findRequiredView(source, R.id.tvPickupAddress, "field 'tvPickupAddress'");
    target.tvPickupAddress = finder.castView(view, R.id.tvPickupAddress, "field 'tvPickupAddress'");
    view = finder.findRequiredView(source, R.id.tvDropoffAddress, "field 'tvDropoffAddress'");
    target.tvDropoffAddress = finder.castView(view, R.id.tvDropoffAddress, "field 'tvDropoffAddress'");
    // The tvTime field is bound to the view whose id is tvLabelTime, so field name and id differ
    // here.
    view = finder.findRequiredView(source, R.id.tvLabelTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvLabelTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.tvCost, "field 'tvCost'");
    target.tvCost = finder.castView(view, R.id.tvCost, "field 'tvCost'");
    view = finder.findRequiredView(source, R.id.seekBarTime, "field 'seekBarTime'");
    target.seekBarTime = finder.castView(view, R.id.seekBarTime, "field 'seekBarTime'");
    // The description names both the field and the click method, because this one view serves as
    // both.
    view = finder.findRequiredView(source, R.id.btnGetRides, "field 'btnGetRides' and method 'getRides'");
    target.btnGetRides = finder.castView(view, R.id.btnGetRides, "field 'btnGetRides'");
    // The debouncing listener drops clicks that come in quick succession, so a double tap does not
    // call getRides twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view) {
        target.getRides();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears every field set in bind; the click listener stays attached to the button view itself.
   */
  @Override public void unbind(T target) {
    target.tvDate = null;
    target.tvPickupLabel = null;
    target.tvDropoffLabel = null;
    target.tvPickupAddress = null;
    target.tvDropoffAddress = null;
    target.tvTime = null;
    target.tvDuration = null;
    target.tvCost = null;
    target.seekBarTime = null;
    target.btnGetRides = null;
    target.progressBar = null;
  }
}
