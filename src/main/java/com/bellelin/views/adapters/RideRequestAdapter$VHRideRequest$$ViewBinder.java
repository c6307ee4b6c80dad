/*
 * Connects each view field of the ride request row holder to its view in the inflated row layout,
 * and releases those fields again. bind looks up every view id in source through the finder, casts
 * it to the field's type and stores it on the target; unbind sets the same twelve fields back to
 * null. The holder's constructor calls ButterKnife.bind, which reaches this binder, so its fields
 * are filled before the adapter first binds a row.
 */
package com.bellelin.views.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bellelin.R;

/**
 * T lets the same binder fill any VHRideRequest or a subclass of it, since it only touches fields
 * declared on VHRideRequest.
 */
public class RideRequestAdapter$VHRideRequest$$ViewBinder<T extends RideRequestAdapter.VHRideRequest> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row's root view. Each field takes two steps: a required lookup, then a typed
   * cast. The quoted field name is only used in the error message when a step fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Being a required lookup, a layout without this id fails here with a message naming the
    // field, instead of leaving the field null to crash later in the adapter.
    view = finder.findRequiredView(source, R.id.ivProfilePic, "field 'ivProfilePic'");
    // The cast targets the field's declared type, so a layout whose view with this id has another
    // type also fails with a message naming the field.
    target.ivProfilePic = finder.castView(view, R.id.ivProfilePic, "field 'ivProfilePic'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvPickupTime, "field 'tvPickupTime'");
    target.tvPickupTime = finder.castView(view, R.id.tvPickupTime, "field 'tvPickupTime'");
    view = finder.findRequiredView(source, R.id.tvEarning, "field 'tvEarning'");
    target.tvEarning = finder.castView(view, R.id.tvEarning, "field 'tvEarning'");
    view = finder.findRequiredView(source, R.id.tvDetour, "field 'tvDetour'");
    target.tvDetour = finder.castView(view, R.id.tvDetour, "field 'tvDetour'");
    view = finder.findRequiredView(source, R.id.tvPickupLabel, "field 'tvPickupLabel'");
    target.tvPickupLabel = finder.castView(view, R.id.tvPickupLabel, "field 'tvPickupLabel'");
    view = finder.findRequiredView(source, R.id.tvDropoffLabel, "field 'tvDropoffLabel'");
    target.tvDropoffLabel = finder.castView(view, R.id.tvDropoffLabel, "field 'tvDropoffLabel'");
    view = finder.findRequiredView(source, R.id.tvPickupAddress, "field 'tvPickupAddress'");
    target.tvPickupAddress = finder.castView(view, R.id.tvPickupAddress, "field 'tvPickupAddress'");
    view = finder.findRequiredView(source, R.id.tvDropoffAddress, "field 'tvDropoffAddress'");
    target.tvDropoffAddress = finder.castView(view, R.id.tvDropoffAddress, "field 'tvDropoffAddress'");
    view = finder.findRequiredView(source, R.id.tvExpireTime, "field 'tvExpireTime'");
    target.tvExpireTime = finder.castView(view, R.id.tvExpireTime, "field 'tvExpireTime'");
    view = finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btnConfirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
  }

  /**
   * Clears exactly the fields bind assigned, so the holder stops referencing views of the row
   * layout once it is unbound.
   */
  @Override public void unbind(T target) {
    target.ivProfilePic = null;
    target.tvName = null;
    target.tvPickupTime = null;
    target.tvEarning = null;
    target.tvDetour = null;
    target.tvPickupLabel = null;
    target.tvDropoffLabel = null;
    target.tvPickupAddress = null;
    target.tvDropoffAddress = null;
    target.tvExpireTime = null;
    target.btnConfirm = null;
    target.btnCancel = null;
  }
}
