/*
 * Wires the address row holder. The home and work edit texts are stored and get click handlers,
 * while the two marker images get handlers only and are never kept in fields. All four handlers
 * forward to the holder, which routes home taps and work taps to the same listener call with a
 * different flag.
 */
package com.bellelin.views.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class ScheduleDetailAdapter$VHScheduleLocation$$ViewBinder<T extends ScheduleDetailAdapter.VHScheduleLocation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etHomeAddress, "field 'etHomeAddress' and method 'onHomeEditTextClick'");
    target.etHomeAddress = finder.castView(view, R.id.etHomeAddress, "field 'etHomeAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onHomeEditTextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.etWorkAddress, "field 'etWorkAddress' and method 'onWorkEditTextClick'");
    target.etWorkAddress = finder.castView(view, R.id.etWorkAddress, "field 'etWorkAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onWorkEditTextClick();
      }
    });
    // The description names only a method because this view has no field, but a missing marker id
    // still fails the bind.
    view = finder.findRequiredView(source, R.id.ivMarkerHome, "method 'onHomeMarkerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onHomeMarkerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivMarkerWork, "method 'onWorkMarkerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onWorkMarkerClick();
      }
    });
  }

  /**
   * Only the two stored edit texts need clearing, because the markers were never assigned to
   * fields.
   */
  @Override public void unbind(T target) {
    target.etHomeAddress = null;
    target.etWorkAddress = null;
  }
}
