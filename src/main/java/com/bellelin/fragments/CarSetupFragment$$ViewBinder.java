/*
 * Connects CarSetupFragment's annotated fields and click handlers to the views of an inflated
 * layout. bind looks up each id in source through the Finder, casts it to the field's type and
 * stores it on the target. For clickable ids it also attaches a listener that forwards the click
 * to the matching fragment method. unbind later clears the same fields so the fragment stops
 * holding its old views, and it leaves the attached listeners in place on those views.
 */
package com.bellelin.fragments;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;

/**
 * T is bounded by CarSetupFragment so the binder can write the fragment's package-visible view
 * fields and call its handler methods directly.
 */
public class CarSetupFragment$$ViewBinder<T extends CarSetupFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout lacking any listed id fails here rather than
   * leaving a null field. The quoted text names the field or method in that failure message. When
   * an id has both a field and a handler, both use the same looked-up view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tilCarMake, "field 'tilCarMake'");
    target.tilCarMake = finder.castView(view, R.id.tilCarMake, "field 'tilCarMake'");
    // etCarMake is both a field and a click target: a click on the edit text goes to carMake,
    // which opens a picker dialog.
    view = finder.findRequiredView(source, R.id.etCarMake, "field 'etCarMake' and method 'carMake'");
    target.etCarMake = finder.castView(view, R.id.etCarMake, "field 'etCarMake'");
    // A debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap opens one picker instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carMake();
      }
    });
    view = finder.findRequiredView(source, R.id.etCarModel, "field 'etCarModel' and method 'carModel'");
    target.etCarModel = finder.castView(view, R.id.etCarModel, "field 'etCarModel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carModel();
      }
    });
    view = finder.findRequiredView(source, R.id.tilCarModel, "field 'tilCarModel'");
    target.tilCarModel = finder.castView(view, R.id.tilCarModel, "field 'tilCarModel'");
    view = finder.findRequiredView(source, R.id.etCarYear, "field 'etCarYear' and method 'carYear'");
    target.etCarYear = finder.castView(view, R.id.etCarYear, "field 'etCarYear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carYear();
      }
    });
    view = finder.findRequiredView(source, R.id.etCarColor, "field 'etCarColor' and method 'carColor'");
    target.etCarColor = finder.castView(view, R.id.etCarColor, "field 'etCarColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carColor();
      }
    });
    view = finder.findRequiredView(source, R.id.tilLicensePlate, "field 'tilLicensePlate'");
    target.tilLicensePlate = finder.castView(view, R.id.tilLicensePlate, "field 'tilLicensePlate'");
    view = finder.findRequiredView(source, R.id.etLicensePlate, "field 'etLicensePlate'");
    target.etLicensePlate = finder.castView(view, R.id.etLicensePlate, "field 'etLicensePlate'");
    view = finder.findRequiredView(source, R.id.tvMaxDetour, "field 'tvMaxDetour'");
    target.tvMaxDetour = finder.castView(view, R.id.tvMaxDetour, "field 'tvMaxDetour'");
    view = finder.findRequiredView(source, R.id.tvMaxDetourLabel, "field 'tvMaxDetourLabel' and method 'onDetourInfoClicked'");
    target.tvMaxDetourLabel = finder.castView(view, R.id.tvMaxDetourLabel, "field 'tvMaxDetourLabel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked label itself is passed on because the fragment anchors its tooltip to that
        // view.
        target.onDetourInfoClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.seekBarDiversion, "field 'seekBarDiversion'");
    target.seekBarDiversion = finder.castView(view, R.id.seekBarDiversion, "field 'seekBarDiversion'");
    view = finder.findRequiredView(source, R.id.tvLadiesOnly, "field 'tvLadiesOnly' and method 'onLadiesOnlyInfoClicked'");
    target.tvLadiesOnly = finder.castView(view, R.id.tvLadiesOnly, "field 'tvLadiesOnly'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLadiesOnlyInfoClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switchLadiesOnly, "field 'switchLadiesOnly'");
    target.switchLadiesOnly = finder.castView(view, R.id.switchLadiesOnly, "field 'switchLadiesOnly'");
    view = finder.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'Continue'");
    target.btnContinue = finder.castView(view, R.id.btnContinue, "field 'btnContinue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
    // The layout id is logo while the field is tvLogo; the id, not the field name, decides which
    // view is found.
    view = finder.findRequiredView(source, R.id.logo, "field 'tvLogo'");
    target.tvLogo = finder.castView(view, R.id.logo, "field 'tvLogo'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.sgMaxPassengers, "field 'sgMaxPassengers'");
    target.sgMaxPassengers = finder.castView(view, R.id.sgMaxPassengers, "field 'sgMaxPassengers'");
    view = finder.findRequiredView(source, R.id.flCarPic, "field 'flCarPic'");
    target.flCarPic = finder.castView(view, R.id.flCarPic, "field 'flCarPic'");
    view = finder.findRequiredView(source, R.id.ivCarPic, "field 'ivCarPic'");
    target.ivCarPic = finder.castView(view, R.id.ivCarPic, "field 'ivCarPic'");
    view = finder.findRequiredView(source, R.id.tvTap, "field 'tvTap' and method 'changeCarPic'");
    target.tvTap = finder.castView(view, R.id.tvTap, "field 'tvTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeCarPic();
      }
    });
    view = finder.findRequiredView(source, R.id.ivInfoLicense, "field 'ivInfoLicense' and method 'onLicenseInfoClicked'");
    target.ivInfoLicense = finder.castView(view, R.id.ivInfoLicense, "field 'ivInfoLicense'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLicenseInfoClicked(p0);
      }
    });
    // The three passenger radio buttons get only a click handler here, and all of them share
    // onPassengerSelection, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.rbPassenger1, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam converts the clicked View to the RadioButton the handler declares, naming
        // doClick and onPassengerSelection if that cast fails.
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rbPassenger2, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rbPassenger3, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    // The same three buttons are looked up again to fill rbPass. The argument order fixes
    // rbPass[0] to rbPassenger1 through rbPass[2] to rbPassenger3, which the fragment relies on
    // when it clicks rbPass[count - 1] to preselect a passenger count.
    target.rbPass = ButterKnife.Finder.arrayOf(
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger1, "field 'rbPass'"), 
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger2, "field 'rbPass'"), 
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger3, "field 'rbPass'"));
  }

  /**
   * Nulls each field that bind filled, including rbPass. The fragment triggers this from onDetach,
   * after which those fields must not be read.
   */
  @Override public void unbind(T target) {
    target.tilCarMake = null;
    target.etCarMake = null;
    target.etCarModel = null;
    target.tilCarModel = null;
    target.etCarYear = null;
    target.etCarColor = null;
    target.tilLicensePlate = null;
    target.etLicensePlate = null;
    target.tvMaxDetour = null;
    target.tvMaxDetourLabel = null;
    target.seekBarDiversion = null;
    target.tvLadiesOnly = null;
    target.switchLadiesOnly = null;
    target.btnContinue = null;
    target.tvLogo = null;
    target.scrollView = null;
    target.progressBar = null;
    target.sgMaxPassengers = null;
    target.flCarPic = null;
    target.ivCarPic = null;
    target.tvTap = null;
    target.ivInfoLicense = null;
    target.rbPass = null;
  }
}
