/*
 * Fills the seven view fields of a match row holder from the row's layout and clears them again.
 * bind looks up each view by its id in the source, casts it to the field's type and stores it on
 * the target. unbind sets every one of those fields back to null, so bind has to run before the
 * holder's views are read.
 */
package com.bellelin.views.adapters;

import com.bellelin.R;

public class MatchAdapter$VHMatchItem$$ViewBinder<T extends MatchAdapter.VHMatchItem>
        implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        android.view.View view;
        // findRequiredView fails instead of returning null when the layout lacks the id, and the
        // quoted text names the field in that error. castView then converts the view to the
        // field's declared type.
        view = finder.findRequiredView(source, R.id.name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.cost, "field 'tvCost'");
        target.tvCost = finder.castView(view, R.id.cost, "field 'tvCost'");
        view = finder.findRequiredView(source, R.id.time, "field 'tvTime'");
        target.tvTime = finder.castView(view, R.id.time, "field 'tvTime'");
        view = finder.findRequiredView(source, R.id.timeLabel, "field 'tvTimeLabel'");
        target.tvTimeLabel = finder.castView(view, R.id.timeLabel, "field 'tvTimeLabel'");
        view = finder.findRequiredView(source, R.id.ivPic, "field 'ivPic'");
        target.ivPic = finder.castView(view, R.id.ivPic, "field 'ivPic'");
        view = finder.findRequiredView(source, R.id.ivCarPic, "field 'ivCarPic'");
        target.ivCarPic = finder.castView(view, R.id.ivCarPic, "field 'ivCarPic'");
        // The id ivVerified feeds the field ivDriverVerified, so the id and field names differ
        // here.
        view = finder.findRequiredView(source, R.id.ivVerified, "field 'ivDriverVerified'");
        target.ivDriverVerified = finder.castView(view, R.id.ivVerified, "field 'ivDriverVerified'");
    }

    @Override
    public void unbind(final T target) {
        target.tvName = null;
        target.tvCost = null;
        target.tvTime = null;
        target.tvTimeLabel = null;
        target.ivPic = null;
        target.ivCarPic = null;
        target.ivDriverVerified = null;
    }
}
