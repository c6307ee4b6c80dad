/*
 * Binds DeepLinkHandlingActivity's toolbar and coordinateLayout fields to views found by id in the
 * source, and sets both back to null in unbind. findRequiredView throws when either id is absent
 * from the inflated layout.
 */
package com.bellelin.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bellelin.R;

public class DeepLinkHandlingActivity$$ViewBinder<T extends com.bellelin.activities.DeepLinkHandlingActivity>  implements ButterKnife.ViewBinder<T> {

	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		// castView casts the found View to Toolbar and names the target field in any error it
		// raises.
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

		view = finder.findRequiredView(source, R.id.coordinateLayout, "field 'coordinateLayout'");
		target.coordinateLayout = view;
	}

	@Override public void unbind(T target) {
		target.toolbar = null;
		target.coordinateLayout = null;
	}
}
