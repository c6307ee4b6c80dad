/*
 * Fills the view fields of a VHTripItinerary holder by finding each id in a source view and
 * casting it to the field's type, and clears them again on unbind. Every one of the five ids must
 * exist in the source; a missing id fails with the quoted field name in the message.
 */
package com.bellelin.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bellelin.R;

public class TripItineraryAdapter$VHTripItinerary$$ViewBinder<T extends TripItineraryAdapter.VHTripItinerary> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ivProfilePic, "field 'ivProfilePic'");
    target.ivProfilePic = finder.castView(view, R.id.ivProfilePic, "field 'ivProfilePic'");
    view = finder.findRequiredView(source, R.id.tvSubtitle, "field 'tvSubtitle'");
    target.tvSubtitle = finder.castView(view, R.id.tvSubtitle, "field 'tvSubtitle'");
    view = finder.findRequiredView(source, R.id.rlItem, "field 'rlItem'");
    target.rlItem = finder.castView(view, R.id.rlItem, "field 'rlItem'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
  }

  /**
   * Setting each field to null lets the holder stop pointing at its views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ivProfilePic = null;
    target.tvSubtitle = null;
    target.rlItem = null;
    target.tvTime = null;
  }
}
