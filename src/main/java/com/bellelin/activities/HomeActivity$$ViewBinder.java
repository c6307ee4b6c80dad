/*
 * Binds the five views that HomeActivity needs from its layout into its fields, and sets them back
 * to null on unbind. Every view is required, so a layout without one of these ids fails in bind
 * rather than leaving a field null.
 */
package com.bellelin.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bellelin.R;

public class HomeActivity$$ViewBinder<T extends com.bellelin.activities.HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.coordinateLayout, "field 'coordinateLayout'");
    // coordinateLayout is declared as a plain View, so the found view is assigned without a cast.
    target.coordinateLayout = view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears every field that bind set. After this, HomeActivity code that reads these fields sees
   * null, which is why setProgressBar checks for it.
   */
  @Override public void unbind(T target) {
    target.navigationView = null;
    target.drawer = null;
    target.toolbar = null;
    target.coordinateLayout = null;
    target.progressBar = null;
  }
}
