/*
 * Connects the views of the single-trip layout to the matching fields of a SingleTripFragment and
 * gives three of those views click handlers that call the fragment's methods. bind fills the
 * fields and sets the listeners, and unbind later clears the fields.
 */
package com.bellelin.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class SingleTripFragment$$ViewBinder<T extends SingleTripFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails the whole bind with an error built from the quoted description if an id
   * is missing from the layout, and castView converts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.gridViewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.gridViewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tripCount, "field 'tvTripCount'");
    target.tvTripCount = finder.castView(view, R.id.tripCount, "field 'tvTripCount'");
    view = finder.findRequiredView(source, R.id.tvMonthTitle, "field 'tvMonthTitle'");
    target.tvMonthTitle = finder.castView(view, R.id.tvMonthTitle, "field 'tvMonthTitle'");
    // This view both fills a field and receives a click handler, so the description names both in
    // case the lookup fails.
    view = finder.findRequiredView(source, R.id.leftArrow, "field 'tvLeftArrow' and method 'onLeftArrowClick'");
    target.tvLeftArrow = finder.castView(view, R.id.leftArrow, "field 'tvLeftArrow'");
    // DebouncingOnClickListener drops a repeated tap that arrives before the previous one is
    // handled, so one quick double tap moves the pager only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLeftArrowClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rightArrow, "field 'tvRightArrow' and method 'onRightArrowClick'");
    target.tvRightArrow = finder.castView(view, R.id.rightArrow, "field 'tvRightArrow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRightArrowClick();
      }
    });
    // The next button has no field, only a handler, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btnNext, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
  }

  /**
   * unbind only nulls the six view fields so the fragment stops referring to the views; the click
   * listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.viewPager = null;
    target.tvTripCount = null;
    target.tvMonthTitle = null;
    target.tvLeftArrow = null;
    target.tvRightArrow = null;
  }
}
