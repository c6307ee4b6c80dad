/*
 * Binds MatchActivity's required toolbar and coordinator layout into its fields and clears them on
 * unbind; bind fails if either id is missing from the layout.
 */
package com.bellelin.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bellelin.R;

public class MatchActivity$$ViewBinder<T extends com.bellelin.activities.MatchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.coordinateLayout, "field 'coordinateLayout'");
    // The field is a plain View, so no cast is applied.
    target.coordinateLayout = view;
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.coordinateLayout = null;
  }
}
