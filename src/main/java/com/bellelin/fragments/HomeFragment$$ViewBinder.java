/*
 * Looks up the home list and progress bar by id in the inflated view, casts them into the
 * fragment's two fields, and sets both fields back to null on unbind.
 */
package com.bellelin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bellelin.R;

public class HomeFragment$$ViewBinder<T extends com.bellelin.fragments.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout lacks this id, so
    // both views must be present in the layout.
    view = finder.findRequiredView(source, R.id.rcHome, "field 'mRCvHome'");
    target.mRCvHome = finder.castView(view, R.id.rcHome, "field 'mRCvHome'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.mRCvHome = null;
    target.progressBar = null;
  }
}
