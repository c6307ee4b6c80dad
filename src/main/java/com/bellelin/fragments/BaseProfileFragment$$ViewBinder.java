/*
 * Connects BaseProfileFragment's view fields to the views of an inflated layout, wires its click
 * handlers, and later clears those fields again. bind looks up each id in source through the
 * ButterKnife Finder, casts the view to the field's type and stores it on target. For the profile
 * picture, car picture, booking button and overlay it also installs a click listener that calls
 * back into target. unbind is meant to follow bind on the same target; it nulls each field that
 * bind set and leaves the views themselves alone.
 */
package com.bellelin.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

/**
 * T is bounded to BaseProfileFragment so the binder can write that class's package-private fields
 * directly; ButterKnife locates this binder by the target class name plus the $$ViewBinder suffix.
 */
public class BaseProfileFragment$$ViewBinder<T extends BaseProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field or method when the id is not in
    // source, so every view listed here must exist in the layout; the quoted text only feeds that
    // error message.
    view = finder.findRequiredView(source, R.id.tvUsername, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tvUsername, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tvLabelDrives, "field 'tvLabelDrives'");
    target.tvLabelDrives = finder.castView(view, R.id.tvLabelDrives, "field 'tvLabelDrives'");
    // The field tvCarMake is filled from the layout id tvMake, so renaming either side means
    // keeping this pairing in step.
    view = finder.findRequiredView(source, R.id.tvMake, "field 'tvCarMake'");
    target.tvCarMake = finder.castView(view, R.id.tvMake, "field 'tvCarMake'");
    view = finder.findRequiredView(source, R.id.tvRegion, "field 'tvRegion'");
    target.tvRegion = finder.castView(view, R.id.tvRegion, "field 'tvRegion'");
    view = finder.findRequiredView(source, R.id.tvMemberSince, "field 'tvMemberSince'");
    target.tvMemberSince = finder.castView(view, R.id.tvMemberSince, "field 'tvMemberSince'");
    view = finder.findRequiredView(source, R.id.tvMiles, "field 'tvMiles'");
    target.tvMiles = finder.castView(view, R.id.tvMiles, "field 'tvMiles'");
    // This view is both a field and a click target, so the description names both; the listener is
    // attached to the same found view before the local view is reused for the next id.
    view = finder.findRequiredView(source, R.id.profilePic, "field 'ivProfilePic' and method 'onClickProfilePic'");
    target.ivProfilePic = finder.castView(view, R.id.profilePic, "field 'ivProfilePic'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, and doClick forwards each
    // accepted click to the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfilePic();
      }
    });
    view = finder.findRequiredView(source, R.id.rlFb, "field 'rlFb'");
    target.rlFb = finder.castView(view, R.id.rlFb, "field 'rlFb'");
    view = finder.findRequiredView(source, R.id.tvFbSubtitle, "field 'tvFbSubtitle'");
    target.tvFbSubtitle = finder.castView(view, R.id.tvFbSubtitle, "field 'tvFbSubtitle'");
    view = finder.findRequiredView(source, R.id.rlMail, "field 'rlMail'");
    target.rlMail = finder.castView(view, R.id.rlMail, "field 'rlMail'");
    view = finder.findRequiredView(source, R.id.rlGoogle, "field 'rlGoogle'");
    target.rlGoogle = finder.castView(view, R.id.rlGoogle, "field 'rlGoogle'");
    view = finder.findRequiredView(source, R.id.rlPhone, "field 'rlPhone'");
    target.rlPhone = finder.castView(view, R.id.rlPhone, "field 'rlPhone'");
    view = finder.findRequiredView(source, R.id.tvNoCar, "field 'tvNoCar'");
    target.tvNoCar = finder.castView(view, R.id.tvNoCar, "field 'tvNoCar'");
    view = finder.findRequiredView(source, R.id.ivCarPic, "field 'ivCarPic' and method 'onClickCarPic'");
    target.ivCarPic = finder.castView(view, R.id.ivCarPic, "field 'ivCarPic'");
    // The car picture and the overlay further down both route to onClickCarPic, which itself
    // returns early when the user has no car image.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCarPic();
      }
    });
    view = finder.findRequiredView(source, R.id.tvLabelLicense, "field 'tvLabelLicense'");
    target.tvLabelLicense = finder.castView(view, R.id.tvLabelLicense, "field 'tvLabelLicense'");
    view = finder.findRequiredView(source, R.id.tvLicensePlate, "field 'tvLicensePlate'");
    target.tvLicensePlate = finder.castView(view, R.id.tvLicensePlate, "field 'tvLicensePlate'");
    view = finder.findRequiredView(source, R.id.llLicense, "field 'llLicense'");
    target.llLicense = finder.castView(view, R.id.llLicense, "field 'llLicense'");
    view = finder.findRequiredView(source, R.id.dividerPlate, "field 'dividerPlate'");
    // Divider fields are declared as plain View, so the found view is stored without a cast.
    target.dividerPlate = view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.dividerFb, "field 'dividerFb'");
    target.dividerFb = view;
    view = finder.findRequiredView(source, R.id.dividerMail, "field 'dividerMail'");
    target.dividerMail = view;
    view = finder.findRequiredView(source, R.id.dividerGoogle, "field 'dividerGoogle'");
    target.dividerGoogle = view;
    view = finder.findRequiredView(source, R.id.dividerPhone, "field 'dividerPhone'");
    target.dividerPhone = view;
    view = finder.findRequiredView(source, R.id.tvVerified, "field 'tvVerified'");
    target.tvVerified = finder.castView(view, R.id.tvVerified, "field 'tvVerified'");
    view = finder.findRequiredView(source, R.id.btnBooking, "field 'btnBooking' and method 'onClickBooking'");
    target.btnBooking = finder.castView(view, R.id.btnBooking, "field 'btnBooking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBooking();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // ivOverlay is bound only for its click listener and has no field, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ivOverlay, "method 'onClickCarPic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCarPic();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvUsername = null;
    target.tvLabelDrives = null;
    target.tvCarMake = null;
    target.tvRegion = null;
    target.tvMemberSince = null;
    target.tvMiles = null;
    target.ivProfilePic = null;
    target.rlFb = null;
    target.tvFbSubtitle = null;
    target.rlMail = null;
    target.rlGoogle = null;
    target.rlPhone = null;
    target.tvNoCar = null;
    target.ivCarPic = null;
    target.tvLabelLicense = null;
    target.tvLicensePlate = null;
    target.llLicense = null;
    target.dividerPlate = null;
    target.llContainer = null;
    target.dividerFb = null;
    target.dividerMail = null;
    target.dividerGoogle = null;
    target.dividerPhone = null;
    target.tvVerified = null;
    target.btnBooking = null;
    target.progressBar = null;
  }
}
