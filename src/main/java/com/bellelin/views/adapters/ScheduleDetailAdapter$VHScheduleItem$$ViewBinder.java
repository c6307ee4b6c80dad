/*
 * Wires a day row holder. Five widgets are found and stored, and three of them get click handlers.
 * The two time labels share onTimeSelected, which receives the tapped view itself, while the day
 * check box calls onDaySelected with no argument. unbind nulls the five fields and leaves the
 * listeners on the views.
 */
package com.bellelin.views.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

public class ScheduleDetailAdapter$VHScheduleItem$$ViewBinder<T extends ScheduleDetailAdapter.VHScheduleItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Layout ids and field names differ here: tvFromHome fills tvDriveTime and, below, tvFromWork
    // fills tvReturnTime, so keep both sides in step when renaming.
    view = finder.findRequiredView(source, R.id.tvFromHome, "field 'tvDriveTime' and method 'onTimeSelected'");
    target.tvDriveTime = finder.castView(view, R.id.tvFromHome, "field 'tvDriveTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam turns the clicked View into the TextView the handler expects, failing with the
        // quoted method and parameter names if the view is another type; the handler then tells
        // drive from return by the view's tag.
        target.onTimeSelected(finder.<TextView>castParam(p0, "doClick", 0, "onTimeSelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tvFromWork, "field 'tvReturnTime' and method 'onTimeSelected'");
    target.tvReturnTime = finder.castView(view, R.id.tvFromWork, "field 'tvReturnTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTimeSelected(finder.<TextView>castParam(p0, "doClick", 0, "onTimeSelected", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tvHomeFlexibleTime, "field 'tvFlexibleDriveTime'");
    target.tvFlexibleDriveTime = finder.castView(view, R.id.tvHomeFlexibleTime, "field 'tvFlexibleDriveTime'");
    view = finder.findRequiredView(source, R.id.tvWorkFlexibleTime, "field 'tvFlexibleReturnTime'");
    target.tvFlexibleReturnTime = finder.castView(view, R.id.tvWorkFlexibleTime, "field 'tvFlexibleReturnTime'");
    view = finder.findRequiredView(source, R.id.cbDay, "field 'cbDay' and method 'onDaySelected'");
    target.cbDay = finder.castView(view, R.id.cbDay, "field 'cbDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDaySelected();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvDriveTime = null;
    target.tvReturnTime = null;
    target.tvFlexibleDriveTime = null;
    target.tvFlexibleReturnTime = null;
    target.cbDay = null;
  }
}
