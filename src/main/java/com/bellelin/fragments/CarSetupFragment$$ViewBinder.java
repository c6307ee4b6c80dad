package com.bellelin.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bellelin.R;
import com.bellelin.views.customviews.SegmentedGroup;

/**
 * This binds every annotated field to its view in the inflated layout and wires the click handlers
 * to the fragment's methods. findRequiredView throws if an id is absent, so the layout must
 * contain every view listed here.
 */
public class CarSetupFragment$$ViewBinder<T extends CarSetupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tilCarMake, "field 'tilCarMake'");
    target.tilCarMake = (TextInputLayout) finder.castView(view, R.id.tilCarMake, "field 'tilCarMake'");
    view = (View) finder.findRequiredView(source, R.id.etCarMake, "field 'etCarMake' and method 'carMake'");
    target.etCarMake = (EditText) finder.castView(view, R.id.etCarMake, "field 'etCarMake'");
    // A debouncing listener drops repeat clicks that arrive before the next frame, so a double tap
    // opens the make picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carMake();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.etCarModel, "field 'etCarModel' and method 'carModel'");
    target.etCarModel = (EditText) finder.castView(view, R.id.etCarModel, "field 'etCarModel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carModel();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tilCarModel, "field 'tilCarModel'");
    target.tilCarModel = (TextInputLayout) finder.castView(view, R.id.tilCarModel, "field 'tilCarModel'");
    view = (View) finder.findRequiredView(source, R.id.etCarYear, "field 'etCarYear' and method 'carYear'");
    target.etCarYear = (EditText) finder.castView(view, R.id.etCarYear, "field 'etCarYear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carYear();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.etCarColor, "field 'etCarColor' and method 'carColor'");
    target.etCarColor = (EditText) finder.castView(view, R.id.etCarColor, "field 'etCarColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.carColor();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tilLicensePlate, "field 'tilLicensePlate'");
    target.tilLicensePlate = (TextInputLayout) finder.castView(view, R.id.tilLicensePlate, "field 'tilLicensePlate'");
    view = (View) finder.findRequiredView(source, R.id.etLicensePlate, "field 'etLicensePlate'");
    target.etLicensePlate = (EditText) finder.castView(view, R.id.etLicensePlate, "field 'etLicensePlate'");
    view = (View) finder.findRequiredView(source, R.id.tvMaxDetour, "field 'tvMaxDetour'");
    target.tvMaxDetour = (TextView) finder.castView(view, R.id.tvMaxDetour, "field 'tvMaxDetour'");
    view = (View) finder.findRequiredView(source, R.id.tvMaxDetourLabel, "field 'tvMaxDetourLabel' and method 'onDetourInfoClicked'");
    target.tvMaxDetourLabel = (TextView) finder.castView(view, R.id.tvMaxDetourLabel, "field 'tvMaxDetourLabel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDetourInfoClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.seekBarDiversion, "field 'seekBarDiversion'");
    target.seekBarDiversion = (AppCompatSeekBar) finder.castView(view, R.id.seekBarDiversion, "field 'seekBarDiversion'");
    view = (View) finder.findRequiredView(source, R.id.tvLadiesOnly, "field 'tvLadiesOnly' and method 'onLadiesOnlyInfoClicked'");
    target.tvLadiesOnly = (TextView) finder.castView(view, R.id.tvLadiesOnly, "field 'tvLadiesOnly'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLadiesOnlyInfoClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.switchLadiesOnly, "field 'switchLadiesOnly'");
    target.switchLadiesOnly = (SwitchCompat) finder.castView(view, R.id.switchLadiesOnly, "field 'switchLadiesOnly'");
    view = (View) finder.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'Continue'");
    target.btnContinue = (Button) finder.castView(view, R.id.btnContinue, "field 'btnContinue'");
    // Continue is reached through this listener and, in the setting view, through the Save action.
    // Both paths go through the mFetchingData guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Continue();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.logo, "field 'tvLogo'");
    target.tvLogo = (TextView) finder.castView(view, R.id.logo, "field 'tvLogo'");
    view = (View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.sgMaxPassengers, "field 'sgMaxPassengers'");
    target.sgMaxPassengers = (SegmentedGroup) finder.castView(view, R.id.sgMaxPassengers, "field 'sgMaxPassengers'");
    view = (View) finder.findRequiredView(source, R.id.flCarPic, "field 'flCarPic'");
    target.flCarPic = (FrameLayout) finder.castView(view, R.id.flCarPic, "field 'flCarPic'");
    view = (View) finder.findRequiredView(source, R.id.ivCarPic, "field 'ivCarPic'");
    target.ivCarPic = (ImageView) finder.castView(view, R.id.ivCarPic, "field 'ivCarPic'");
    view = (View) finder.findRequiredView(source, R.id.tvTap, "field 'tvTap' and method 'changeCarPic'");
    target.tvTap = (TextView) finder.castView(view, R.id.tvTap, "field 'tvTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeCarPic();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ivInfoLicense, "field 'ivInfoLicense' and method 'onLicenseInfoClicked'");
    target.ivInfoLicense = (ImageView) finder.castView(view, R.id.ivInfoLicense, "field 'ivInfoLicense'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLicenseInfoClicked(p0);
      }
    });
    // Each passenger button gets the same handler. The clicked view is cast to RadioButton, so
    // onPassengerSelection can switch on its id.
    view = (View) finder.findRequiredView(source, R.id.rbPassenger1, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rbPassenger2, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rbPassenger3, "method 'onPassengerSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPassengerSelection(finder.<RadioButton>castParam(p0, "doClick", 0, "onPassengerSelection", 0));
      }
    });
    // The array order rbPassenger1, rbPassenger2, rbPassenger3 fixes index = count - 1, which init
    // relies on when it calls performClick.
    target.rbPass = ButterKnife.Finder.arrayOf(
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger1, "field 'rbPass'"), 
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger2, "field 'rbPass'"), 
        finder.<RadioButton>findRequiredView(source, R.id.rbPassenger3, "field 'rbPass'"));
  }

  /**
   * After unbind every view field is null, so code that runs after onDetach must not touch them.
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
