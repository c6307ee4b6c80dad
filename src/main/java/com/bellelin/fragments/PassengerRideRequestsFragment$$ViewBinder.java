/*
 * Connects the fragment's view fields and cancel button to an inflated layout. bind looks up each
 * id in source, casts the view and stores it on the target, and unbind clears those same fields,
 * so the fragment must not touch them after unbinding. The string passed with each lookup only
 * describes the field or method, for the error raised when the id is missing.
 */
package com.bellelin.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class PassengerRideRequestsFragment$$ViewBinder<T extends com.bellelin.fragments.PassengerRideRequestsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes binding fail at once
   * instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvExpireTime, "field 'tvExpireTime'");
    target.tvExpireTime = finder.castView(view, R.id.tvExpireTime, "field 'tvExpireTime'");
    view = finder.findRequiredView(source, R.id.llImages, "field 'llImages'");
    target.llImages = finder.castView(view, R.id.llImages, "field 'llImages'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.llCar, "field 'llCar'");
    target.llCar = finder.castView(view, R.id.llCar, "field 'llCar'");
    view = finder.findRequiredView(source, R.id.llCost, "field 'llCost'");
    target.llCost = finder.castView(view, R.id.llCost, "field 'llCost'");
    view = finder.findRequiredView(source, R.id.tvLabelCar, "field 'tvLabelCar'");
    target.tvLabelCar = finder.castView(view, R.id.tvLabelCar, "field 'tvLabelCar'");
    view = finder.findRequiredView(source, R.id.tvLabelCost, "field 'tvLabelCost'");
    target.tvLabelCost = finder.castView(view, R.id.tvLabelCost, "field 'tvLabelCost'");
    view = finder.findRequiredView(source, R.id.tvCar, "field 'tvCar'");
    target.tvCar = finder.castView(view, R.id.tvCar, "field 'tvCar'");
    view = finder.findRequiredView(source, R.id.tvCost, "field 'tvCost'");
    target.tvCost = finder.castView(view, R.id.tvCost, "field 'tvCost'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The cancel button is not stored in a field. It only gets a debouncing listener, which drops
    // rapid repeat taps and forwards one click to onRequestCancelled.
    view = finder.findRequiredView(source, R.id.btnCancel, "method 'onRequestCancelled'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onRequestCancelled();
      }
    });
    // The array keeps the order iv0 to iv4, and the fragment addresses avatar slots by these
    // indexes 0 to 4.
    target.imageViews = ButterKnife.Finder.<ImageView>arrayOf(finder.<ImageView>findRequiredView(source, R.id.iv0, "field 'imageViews'"), finder.<ImageView>findRequiredView(source, R.id.iv1, "field 'imageViews'"), finder.<ImageView>findRequiredView(source, R.id.iv2, "field 'imageViews'"), finder.<ImageView>findRequiredView(source, R.id.iv3, "field 'imageViews'"), finder.<ImageView>findRequiredView(source, R.id.iv4, "field 'imageViews'"));
  }

  /**
   * Only the fields are nulled here; the click listener set on the cancel button stays on that
   * view.
   */
  @Override public void unbind(T target) {
    target.tvDate = null;
    target.tvExpireTime = null;
    target.llImages = null;
    target.tvName = null;
    target.llCar = null;
    target.llCost = null;
    target.tvLabelCar = null;
    target.tvLabelCost = null;
    target.tvCar = null;
    target.tvCost = null;
    target.progressBar = null;
    target.imageViews = null;
  }
}
