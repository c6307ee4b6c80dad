/*
 * Connects SettingFragment to its layout. bind finds the view pager, progress bar and tab layout
 * by id and stores each in the fragment's field, throwing if one is missing. unbind nulls the same
 * three fields, which the fragment does from onDetach.
 */
package com.bellelin.fragments;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.views.customviews.WRViewPager;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vpSetting, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vpSetting, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
  }

  /**
   * After this runs, the fragment's views are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.progressBar = null;
    target.tabLayout = null;
  }
}
