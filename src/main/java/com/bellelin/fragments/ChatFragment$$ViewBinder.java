/*
 * Connects ChatFragment's six view fields to the views of an inflated layout through ButterKnife's
 * Finder, and clears them again on unbind. bind looks up each view by resource id and casts it to
 * the field's declared type. unbind sets the same six fields back to null, so the fragment keeps
 * no views after that call.
 */
package com.bellelin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.views.customviews.WREditText;

public class ChatFragment$$ViewBinder<T extends com.bellelin.fragments.ChatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view in source by id and assigns it to the matching target field;
   * the quoted string only names the field for the Finder's messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.lv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.msg, "field 'etMsg'");
    target.etMsg = finder.castView(view, R.id.msg, "field 'etMsg'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.settings, "field 'ivSettings'");
    target.ivSettings = finder.castView(view, R.id.settings, "field 'ivSettings'");
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'sendBtn'");
    target.sendBtn = finder.castView(view, R.id.sendBtn, "field 'sendBtn'");
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
  }

  /**
   * Nulls exactly the fields that bind assigned; ChatFragment.onDetach reaches this through
   * ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.etMsg = null;
    target.mProgressBar = null;
    target.ivSettings = null;
    target.sendBtn = null;
    target.rlContainer = null;
  }
}
