/*
 * Shows a form for car details, maximum detour, passenger limit and a ladies-only preference, in
 * one of two modes chosen by the creation arguments. Without settingView, init fills defaults from
 * shared preferences, and Continue validates the form, stores the request as JSON in preferences
 * and moves on to ScheduleFragment. With settingView, the form loads an existing car, edits move
 * menuState to enable a save menu item, and saving sends the request to a Lambda function. That
 * mode also replaces the car photo: the photo is written to a local file, uploaded to S3, and then
 * recorded with a second Lambda call. The make, model and year pickers depend on responseMap,
 * fetched through the callback passed to handleRefreshSession in onResume.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.CarSetupData;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.customviews.SegmentedGroup;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseFragment, whose handleRefreshSession, askPermissions, replaceFragment,
 * showNoInternetSnackBar and permission checks this class calls.
 */
public class CarSetupFragment extends BaseFragment {

    private static final String TAG = "CarSetup Frag";
    /**
     * Current passenger limit, 1 to 3. It is set by onPassengerSelection and sent in the payload
     * built by Continue.
     */
    private int numberOfPassengers=1;
    /**
     * Index i holds the button for i + 1 passengers, the order init relies on when it clicks
     * rbPass[count - 1].
     */
    @Bind({R.id.rbPassenger1,R.id.rbPassenger2,R.id.rbPassenger3})
    RadioButton rbPass[];
    private Resources mRes;
    @Bind(R.id.btnContinue)
    Button btnContinue;

    @Bind(R.id.tilCarMake)
    TextInputLayout tilCarMake;
    @Bind(R.id.etCarMake)
    protected EditText etCarMake;
    @Bind(R.id.etCarModel)
    protected EditText etCarModel;
    @Bind(R.id.tilCarModel)
    TextInputLayout tilCarModel;
    @Bind(R.id.etCarYear)
    protected EditText etCarYear;
    @Bind(R.id.etCarColor)
    protected EditText etCarColor;
    @Bind(R.id.tilLicensePlate)
    TextInputLayout tilLicensePlate;
    @Bind(R.id.etLicensePlate)
    protected EditText etLicensePlate;
    @Bind(R.id.tvMaxDetour)
    protected TextView tvMaxDetour;
    @Bind(R.id.tvMaxDetourLabel)
    protected TextView tvMaxDetourLabel;
    @Bind(R.id.seekBarDiversion)
    protected AppCompatSeekBar seekBarDiversion;
    @Bind(R.id.tvLadiesOnly)
    protected TextView tvLadiesOnly;
    @Bind(R.id.switchLadiesOnly)
    protected SwitchCompat switchLadiesOnly;
    @Bind(R.id.logo)
    protected TextView tvLogo;
    @Bind(R.id.sgMaxPassengers)
    protected SegmentedGroup sgMaxPassengers;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;
    @Bind(R.id.flCarPic)
    FrameLayout flCarPic;
    @Bind(R.id.ivCarPic)
    ImageView ivCarPic;
    @Bind(R.id.tvTap)
    TextView tvTap;
    @Bind(R.id.ivInfoLicense)
    ImageView ivInfoLicense;
    /**
     * Busy flag shown by the progress bar. It changes only in setProgressBar and in
     * UploadListener.onError. While it is true, Continue and selectImage ignore taps.
     */
    private boolean mFetchingData;

    private String gender;
    /**
     * True in settings mode. In that mode init and the upload code read carSetup without a null
     * check, so the fragment must be created with a car item.
     */
    private boolean settingView;
    /**
     * Decides which ScheduleFragment factory Continue uses in signup mode, and whether the funnel
     * stage is written.
     */
    private boolean startForResult;
    private static final String BUNDLEKEY_START_ACTIVITY_FOR_RESULT = "startforresult";
    private static final String BUNDLEKEY_SETTING_VIEW = "setting_view";
    private static final String BUNDLEKEY_CAR_ITEM = "car_item";

    /**
     * The car being edited in settings mode. beginUpload and saveCarName take its carOwnershipId
     * to name the uploaded image.
     */
    private VehicleLambdaItem.Payload carSetup;
    private TransferUtility transferUtility;
    private String fileName;
    /**
     * Filled only in settings mode from the transfer utility's existing uploads; beginUpload
     * appends to it.
     */
    private List<TransferObserver> observers;

    /**
     * Catalog from getCarSetupData as make to model to list of years. It stays null until that
     * call succeeds, and the make, model and year pickers check it first.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> responseMap;
    /**
     * For each make, the model names from responseMap sorted case-insensitively. The model picker
     * lists this list and maps its chosen index back into it.
     */
    private HashMap<String, ArrayList<String>> carMakeToModel;

    private ArrayList<String> carMakeArr;
    private ArrayList<String> carYearArr;
    private ArrayList<String> carColorArr;
    /**
     * Last chosen color position. The color dialog receives it where the make, model and year
     * dialogs receive 0.
     */
    private int carColorIndex;
    /**
     * Read by onCreateOptionsMenu. SAVE_DISABLED greys out the save item, SAVE_ENABLED lets it
     * call Continue, and SAVED shows the saved look until changeStateToSaved resets it.
     */
    int menuState = Constants.MENU_STATE_SAVE_DISABLED;
    private int carModelIndex=0;
    private int carMakeIndex=0;
    private int carYearIndex=0;


    /**
     * Becomes true only after init has preselected the passenger button in settings mode. That
     * programmatic click therefore leaves the save item disabled, while later user clicks enable
     * it. In signup mode it stays false.
     */
    private boolean enable = false;

    /**
     * No arguments, so both settingView and startForResult stay false and the fragment runs in
     * signup mode.
     */
    public static CarSetupFragment newInstance() {
        return new CarSetupFragment();
    }


    /**
     * Settings mode when settingView is true. carItem is stored as a Serializable and read back
     * into carSetup by init.
     */
    public static CarSetupFragment newInstance(boolean settingView, VehicleLambdaItem.Payload carItem) {
        CarSetupFragment fragment = new CarSetupFragment();

        Bundle args = new Bundle();
        args.putBoolean(BUNDLEKEY_SETTING_VIEW, settingView);
        args.putSerializable(BUNDLEKEY_CAR_ITEM, carItem);

        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Signup mode. The flag is passed on to ScheduleFragment, and it skips the funnel stage update
     * in Continue.
     */
    public static CarSetupFragment newInstance(boolean startForResult) {
        CarSetupFragment fragment = new CarSetupFragment();

        Bundle args = new Bundle();
        args.putBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, startForResult);

        fragment.setArguments(args);

        return fragment;

    }

    public CarSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_car_setup, container, false);
        // Fields must be bound before init, which reads and styles them; binding also wires the
        // @OnClick handlers.
        ButterKnife.bind(this, view);
        init();

        return view;
    }

    /**
     * Given to handleRefreshSession in onResume. Its loadViews fetches the make, model and year
     * catalog that the pickers need.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            getCarSetupData();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        handleRefreshSession(callback);
    }

    private void init() {
        mRes = getResources();

        // The loop copies all colors but the last, sorts them, then appends the last, so that
        // entry keeps the final position. For example, {Red, Blue, Other} becomes [Blue, Red,
        // Other].
        String arrColor[] = mRes.getStringArray(R.array.car_color);
        carColorArr = new ArrayList<>();
        for (int i = 0; i < arrColor.length - 1; i++){
            carColorArr.add(arrColor[i]);
        }

        sort(carColorArr);
        carColorArr.add(arrColor[arrColor.length - 1]);


        final WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        gender = shrdPref.getString("gender");
        // The ladies-only switch and its label are made visible only when the stored gender is
        // Female, ignoring case.
        if (gender.equalsIgnoreCase("Female")) {
            switchLadiesOnly.setVisibility(View.VISIBLE);
            tvLadiesOnly.setVisibility(View.VISIBLE);
        }

          /* Check incoming bundle */
        if (getArguments() != null) {
            // Missing keys default to false and a null car item, so a bundle from either
            // newInstance overload leaves the other mode's values unset.
            startForResult = getArguments().getBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, false);
            settingView = getArguments().getBoolean(BUNDLEKEY_SETTING_VIEW, false);
            carSetup = (VehicleLambdaItem.Payload)getArguments().getSerializable(BUNDLEKEY_CAR_ITEM);
        }
        if (settingView) {
            int grayColor = ContextCompat.getColor(getContext(), R.color.gray_text);



            tvLogo.setVisibility(View.GONE);
            etCarColor.setTextColor(grayColor);
            etCarColor.setBackgroundResource(R.drawable.selector_edit_text);
            etCarYear.setTextColor(grayColor);
            etCarYear.setBackgroundResource(R.drawable.selector_edit_text);
            etCarMake.setTextColor(grayColor);
            etCarMake.setBackgroundResource(R.drawable.selector_edit_text);
            etCarModel.setTextColor(grayColor);
            etCarModel.setBackgroundResource(R.drawable.selector_edit_text);
            etLicensePlate.setTextColor(grayColor);
            etLicensePlate.setBackgroundResource(R.drawable.selector_edit_text);
            seekBarDiversion.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seekbar_progress_horizontal_yellow));
            sgMaxPassengers.setTintColor(ContextCompat.getColor(getContext(), R.color.yellow), ContextCompat.getColor(getContext(), R.color.white));
            scrollView.setBackground(null);

            tvMaxDetourLabel.setTextColor(grayColor);
            // Seek bar progress is detour minus 5, so a stored detour of 20 gives progress 15. The
            // label is set directly because mDivChangeListener is attached only at the end of
            // init.
            seekBarDiversion.setProgress(carSetup.getMaxDetour() - 5);
            tvMaxDetour.setText(carSetup.getMaxDetour() + " min");
            numberOfPassengers = carSetup.getMaxPassenger();
            // Counts above 3 are capped because only three buttons exist. A count of 0 takes the
            // first branch and clicks rbPass[0], the 1-passenger button.
            if(numberOfPassengers>3){
                numberOfPassengers=3;
            }
            if (numberOfPassengers - 1 < 0){
                rbPass[numberOfPassengers].performClick();
            }else{
                rbPass[numberOfPassengers - 1].performClick();
            }
            // Set after the preselecting click so that click does not enable saving.
            enable = true;

            etCarMake.setText(carSetup.getCarOwnership().getMake());
            etCarModel.setText(carSetup.getCarOwnership().getModel());
            // A null or non-positive year leaves the year field empty.
            if (carSetup.getCarOwnership().getYear() != null && carSetup.getCarOwnership().getYear() > 0){
                etCarYear.setText(carSetup.getCarOwnership().getYear() + "");
            }
            if(carSetup.getCarOwnership().getColor() != null)
                etCarColor.setText(carSetup.getCarOwnership().getColor());

            if (carSetup.getCarOwnership().getLicensePlate() != null)
                etLicensePlate.setText(carSetup.getCarOwnership().getLicensePlate());



            // Only settings mode uses the save menu, and the Continue button is hidden in its
            // place.
            setHasOptionsMenu(true);
            btnContinue.setVisibility(View.GONE);
            transferUtility = AwsS3Manager.getTransferUtility(getContext());
            // Uploads already known to the transfer utility are kept, and beginUpload appends new
            // observers to this list.
            observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
            flCarPic.setVisibility(View.VISIBLE);

            switchLadiesOnly.setChecked(carSetup.isLadiesOnly());

            // While the S3 image loads, the tap label shows a loading text. The callback updates
            // the views only if the fragment still has an activity and a bitmap arrived, and only
            // then does the label change to the replace text.
            if(carSetup.getCarOwnership().getCarImage() != null) {
                tvTap.setText(mRes.getString(R.string.label_loading));
                AwsS3Manager.loadImageFromAwsS3(getContext(), carSetup.getCarOwnership().getCarImage(), ivCarPic, new AwsS3LoadImageCallback() {
                    @Override
                    public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
                        if (getActivity() != null && bitmap != null && iv != null) {
                            ivCarPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv.setImageBitmap(bitmap);
                            tvTap.setText(mRes.getString(R.string.btn_tap_to_replace));

                        }
                    }
                });
            }else{
                ivCarPic.setScaleType(ImageView.ScaleType.FIT_XY);
                ivCarPic.setImageResource(R.drawable.car_placeholder);
            }
            // Watchers are added after the fields are filled, so loading saved values does not
            // enable saving, but any later edit does.
            etCarColor.addTextChangedListener(mTextChangeListener);
            etCarModel.addTextChangedListener(mTextChangeListener);
            etCarYear.addTextChangedListener(mTextChangeListener);
            etCarMake.addTextChangedListener(mTextChangeListener);
            etLicensePlate.addTextChangedListener(mTextChangeListener);

            // Toggling the switch enables saving. A click listener is used, so the setChecked call
            // above does not count as an edit.
            switchLadiesOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuState != Constants.MENU_STATE_SAVE_ENABLED){
                        menuState = Constants.MENU_STATE_SAVE_ENABLED;
                        if (getActivity() != null){
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
            });
            // Detour changes reach the save item through the label's text, because the seek bar
            // listener only rewrites tvMaxDetour.
            tvMaxDetour.addTextChangedListener(mTextChangeListener);

            tvLadiesOnly.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_info_blue, 0);
            tvMaxDetourLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_info_blue, 0);
            ivInfoLicense.setImageResource(R.drawable.icon_info_blue);
        }else {


            // Signup defaults: detour comes from config_detour or 15, which gives progress 10, and
            // passengers come from config_passangers or 2, capped at 3.
            String defaultProgress = shrdPref.getString("config_detour");

            if (defaultProgress.equals("")){
                defaultProgress="15";
            }
            seekBarDiversion.setProgress(Integer.parseInt(defaultProgress) - 5);
            tvMaxDetour.setText((seekBarDiversion.getProgress() + 5) + " min");

            String defaultPassengerCount = shrdPref
                    .getString("config_passangers");

            if (defaultPassengerCount.equals(""))
                defaultPassengerCount = "2";

            numberOfPassengers = Integer.parseInt(defaultPassengerCount);

            if(numberOfPassengers>3){
                numberOfPassengers=3;
            }

            // enable is false in this mode, so this click only sets numberOfPassengers.
            rbPass[numberOfPassengers-1].performClick();

        }

        // Attached last so the setProgress calls above do not trigger it.
        seekBarDiversion.setOnSeekBarChangeListener(mDivChangeListener);
    }

    /**
     * Case-insensitive descending order, in place, used for years so the newest comes first. For
     * example, 2015, 2018, 2016 become 2018, 2016, 2015.
     */
    private void sortDescending(ArrayList<String> list){
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s, String s1) {
                return s1.compareToIgnoreCase(s);
            }
        });
    }

    /**
     * Case-insensitive ascending order, in place, used for colors, makes and models.
     */
    private void sort(ArrayList<String> list){
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s, String s1) {
                return s.compareToIgnoreCase(s1);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens; any exception from getting the
        // window is ignored.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Bound view fields are released here, so they stay referenced until the fragment
        // detaches.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }


    @OnClick({R.id.rbPassenger1,R.id.rbPassenger2,R.id.rbPassenger3})
    protected void onPassengerSelection(RadioButton rb){
        // The save item is enabled only when enable is set, which means user clicks in settings
        // mode. The switch then maps the button id to 1, 2 or 3, and any other id leaves the count
        // unchanged.
        if (menuState != Constants.MENU_STATE_SAVE_ENABLED && enable){
            menuState = Constants.MENU_STATE_SAVE_ENABLED;
            if (getActivity() != null){
                getActivity().invalidateOptionsMenu();
            }

        }
        switch (rb.getId()){
            case R.id.rbPassenger1:
                numberOfPassengers=1;
                break;
            case R.id.rbPassenger2:
                numberOfPassengers=2;
                break;
            case R.id.rbPassenger3:
                numberOfPassengers=3;
                break;
        }
    }

    @OnClick(R.id.btnContinue)
    protected void Continue() {

        // Ignored while a request or upload is in progress. The progress bar is shown before
        // validation so the form reads as busy right away.
        if (!mFetchingData) {
            setProgressBar(true);
            String carModel, carMake, licensePlate;
            carModel = etCarModel.getText().toString().trim();
            carMake = etCarMake.getText().toString().trim();
            licensePlate = etLicensePlate.getText().toString().trim();

            // Make and model must be non-empty, and the plate check always passes. A failed check
            // clears the busy state before returning so a later tap is not blocked.
            if (!validateMake(carMake) || !validateModel(carModel) || !validateNumberPlate(licensePlate)) {
                setProgressBar(false);
                return;
            }

            // The label is the only record of the chosen detour, so "25 min" is parsed back to 25.
            int maxDiversion = Integer.parseInt(tvMaxDetour.getText().toString().replace(" min", ""));
            boolean ladiesOnly = switchLadiesOnly.isChecked();

            Integer carYear;

            // Empty year, color and plate are sent as null rather than empty strings.
            if (!etCarYear.getText().toString().trim().equals("")){
                carYear = Integer.parseInt(etCarYear.getText().toString().trim());
            }else{
                carYear = null;
            }

            String carColor = etCarColor.getText().toString().trim();
            if (carColor.equals("")){
                carColor = null;
            }

            if (licensePlate.equals("")){
                licensePlate = null;
            }


            VehicleLambdaItem.CarOwnership carOwnership = new VehicleLambdaItem.CarOwnership(carColor, carMake, carModel, carYear, licensePlate);
            VehicleLambdaItem.Payload payload = new VehicleLambdaItem.Payload(maxDiversion, numberOfPassengers, null, ladiesOnly, carOwnership);
            // The request is built the same way in both modes; only where it goes differs.
            final VehicleLambdaItem vehicle = new VehicleLambdaItem("PUT", WRHelper.getIdentityId(getContext()), payload);

            if (settingView) {

                // Settings mode sends the PUT now. The callback does nothing if the fragment has
                // lost its activity, is no longer resumed, or is detached.
                AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_CAR_SETUP, vehicle, new AwsLambdaCallBack() {
                    @Override
                    public void onAwsLambdaResponse(AWSResponse response) {
                        if (getActivity() != null && isResumed() && !isDetached()) {
                            if (response.isSuccess()) {
                                Toast.makeText(getContext(), mRes.getString(R.string.info_save_success), Toast.LENGTH_SHORT).show();
                                // A successful save shows the saved state, which
                                // changeStateToSaved later resets to disabled until the next edit.
                                changeStateToSaved();
                                setProgressBar(false);
                            } else {
                                setProgressBar(false);
                                AWSException exception = response.getException();
                                if (!settingView && !startForResult && exception.getType() == AWSException.TYPE_AmazonServiceException) {
                                    if (exception.getErrorCode().equals("AccessDeniedException")) {
                                        BaseActivity activity = (BaseActivity) getActivity();
                                        activity.logout(true, true);
                                        getActivity().finish();
                                    } else {
                                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                    }
                                } else {
                                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                }

                                // noInternetError offers a retry through refresh only when the
                                // message reports an HTTP execution failure.
                                noInternetError(exception.getLocalizedMessage());
                                if (response.getException().getMessage() != null) {
                                    Log.e(TAG, "error:: " + response.getException().getMessage());
                                }
                                if (response.getException().getDetailedMessage() != null) {
                                    Log.e(TAG, "error1::" + response.getException().getDetailedMessage());
                                }
                            }
                        }
                    }
                });

            } else {

                // Signup mode calls no service here; the request is serialized with Gson and kept
                // under pref_car_setup_call.
                String carSetupCall = new Gson().toJson(vehicle);
                WRSharedPrefs.getInstance(getContext()).putString("pref_car_setup_call", carSetupCall);

                setProgressBar(false);
                if (startForResult) {
                    Toast.makeText(getContext(), mRes.getString(R.string.info_success), Toast.LENGTH_SHORT).show();
                    replaceFragment(ScheduleFragment.newInstance(startForResult), false);
                } else {
                    Toast.makeText(getContext(), mRes.getString(R.string.info_success), Toast.LENGTH_SHORT).show();
                    // Records that signup reached the schedule stage before the screen is
                    // replaced.
                    WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_SCHEDULE);
                    replaceFragment(ScheduleFragment.newInstance(), true);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this fragment becomes visible in settings mode, the options menu is declared and
        // rebuilt so its save item shows the current menuState.
        if (isVisibleToUser) {
            if (settingView && getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                setHasOptionsMenu(true);
            }
        }
    }

    // The license plate is accepted as entered.
    private boolean validateNumberPlate(String number){
        return true;
    }

    /**
     * On an empty make it sets an error on the input layout and focuses the field. Otherwise it
     * clears the error. validateModel does the same for the model.
     */
    private boolean validateMake(String name) {
        if (name.length() == 0) {
            tilCarMake.setError(getResources().getString(R.string.err_empty_make));
            etCarMake.requestFocus();

            return false;
        } else {
            tilCarMake.setErrorEnabled(false);

            return true;
        }
    }

    private boolean validateModel(String name) {
        if (name.length() == 0) {
            tilCarModel.setError(getResources().getString(R.string.err_empty_model));
            etCarModel.requestFocus();

            return false;
        } else {
            tilCarModel.setErrorEnabled(false);

            return true;
        }
    }

    /**
     * Keeps the spinner and mFetchingData in step; every busy or idle change outside
     * UploadListener.onError goes through here.
     */
    private void setProgressBar(boolean enable) {
        if (enable) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Rebuilt on each invalidateOptionsMenu call; clear drops any existing items before the
        // save menu is inflated.
        menu.clear();

        inflater.inflate(R.menu.menu_save_with_states, menu);
        final MenuItem item = menu.findItem(R.id.action_save);
        TextView tvSave = (TextView) item.getActionView().findViewById(R.id.tvSave);
        // SAVE_ENABLED and SAVED both leave the item enabled, but onOptionsItemSelected acts only
        // in SAVE_ENABLED.
        if (menuState == Constants.MENU_STATE_SAVE_ENABLED) {
            tvSave.setText(mRes.getString(R.string.btn_save));
            item.setEnabled(true);
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_active, 0, 0, 0);
        } else if (menuState == Constants.MENU_STATE_SAVED) {
            item.setEnabled(true);
            tvSave.setText(mRes.getString(R.string.btn_saved));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_saved, 0, 0, 0);
        } else {
            item.setEnabled(false);
            tvSave.setText(mRes.getString(R.string.btn_save));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white_opaque_30));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_inactive, 0, 0, 0);
        }

        // The item uses a custom action view, so taps on tvSave are forwarded to
        // onOptionsItemSelected by hand.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                // In SAVED or disabled state the tap is consumed and nothing is sent.
                if (menuState == Constants.MENU_STATE_SAVE_ENABLED) {
                    Continue();
                }
                break;


            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @OnClick(R.id.etCarModel)
    public void carModel(){
        // Needs the catalog and a make that exists in carMakeToModel. A missing make, or an
        // exception during the lookup, shows the select-make message instead of the dialog.
        if (responseMap == null){
            Toast.makeText(getContext(), mRes.getString(R.string.err_refresh_view), Toast.LENGTH_SHORT).show();
        }else if (etCarModel.getText().equals("")){
            Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_make), Toast.LENGTH_SHORT).show();
        }else {
            try{
                if (carMakeToModel.get(etCarMake.getText().toString()) == null){
                    Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_make), Toast.LENGTH_SHORT).show();
                    return;
                }

            }catch (Exception e){
                Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_make), Toast.LENGTH_SHORT).show();
                return;
            }
            WRHelper.alertDialog(getContext(), mRes.getString(R.string.title_select_model),
                    carMakeToModel.get(etCarMake.getText().toString()), 0, mModelClickListener);
        }
    }

    @OnClick(R.id.etCarMake)
    public void carMake(){
        // Without the catalog it shows the refresh message; otherwise it lists the sorted makes.
        if (responseMap == null) {
            Toast.makeText(getContext(), mRes.getString(R.string.err_refresh_view), Toast.LENGTH_SHORT).show();
        }else {
            WRHelper.alertDialog(getContext(), mRes.getString(R.string.title_select_make), carMakeArr, 0, mMakeClickListener);
        }
    }

    @OnClick(R.id.etCarYear)
    public void carYear(){
        if (responseMap == null){
            Toast.makeText(getContext(), mRes.getString(R.string.err_refresh_view), Toast.LENGTH_SHORT).show();
        }else if (etCarModel.getText().equals("")){
            Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_model), Toast.LENGTH_SHORT).show();
        }else{
            // carYearArr is rebuilt from responseMap[make][model] each time. The year dialog's
            // chosen index is read against this list, so it must match what the dialog shows.
            carYearArr = new ArrayList<>();

        try{
            if (responseMap.get(etCarMake.getText().toString()).get(etCarModel.getText().toString()) == null){
                Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_model), Toast.LENGTH_SHORT).show();
                return;
            }

        }catch (Exception e){
            Toast.makeText(getContext(), mRes.getString(R.string.err_select_car_model), Toast.LENGTH_SHORT).show();
            return;
        }

            for (String year : responseMap.get(etCarMake.getText().toString()).get(etCarModel.getText().toString())){
                // Removes ".0" so "2015.0" becomes "2015" before sorting.
                carYearArr.add(year.replace(".0", ""));
            }

            sortDescending(carYearArr);

            WRHelper.alertDialog(getContext(), mRes.getString(R.string.title_select_year),
                    carYearArr, 0, mYearClickListener);
        }
    }

    @OnClick(R.id.etCarColor)
    public void carColor(){
        // Colors come from resources in init, so this picker does not need the catalog.
        WRHelper.alertDialog(getContext(), mRes.getString(R.string.title_select_color),
                carColorArr, carColorIndex, mColorClickListener);
    }

    @OnClick(R.id.tvTap)
    public void changeCarPic(){
        // With both permissions missing, both are requested; with only storage missing, only
        // storage is requested. With storage granted the chooser opens, and the camera permission
        // is requested later only if the photo option is picked.
        if (!isCameraPermissionGranted() && !isStoragePermissionGranted()) {
            askPermissions(Constants.PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
        } else if (!isStoragePermissionGranted()) {
            askPermissions(Constants.PERMISSIONS_REQUEST_STORAGE);
        } else {
            selectImage();
        }

    }

    private void selectImage() {
        // Ignored while busy. The chosen label is compared with the two resource strings to pick
        // the intent. The activity starts it, so the result reaches this fragment through
        // mActivityResultSubscriber.
        if (!mFetchingData) {
            final String itemTakePhoto = mRes.getString(R.string.item_take_photo);
            final String itemGallery = mRes.getString(R.string.item_choose_from_gallery);
            final String[] items = new String[]{itemTakePhoto, itemGallery};

            WRHelper.showCustomAlertDialog(getContext(), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(itemTakePhoto)) {
                        if (!isCameraPermissionGranted()) {
                            askPermissions(Constants.PERMISSIONS_REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_CAR_SETUP_REQUEST_CAMERA);
                        }
                    } else if (items[item].equals(itemGallery)) {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        getActivity().startActivityForResult(Intent.createChooser(intent, mRes.getString(R.string.title_select_file)), Constants.REQUEST_CODE_CAR_SETUP_SELECT_FILE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so results posted while stopped are not
        // delivered here.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }


    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Clears the busy state first. Camera and gallery results are then handled the same way:
        // compress to JPEG at quality 90, write under the car pictures path with a new name kept
        // in fileName, show it, and start the upload.
        setProgressBar(false);

        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_CAR_SETUP_REQUEST_CAMERA) {
                try {
                    // The camera intent carries no output URI, so the bitmap is read from the
                    // "data" extra.
                    final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    if (bitmap == null) {
                        Toast.makeText(getContext(), mRes.getString(R.string.err_couldnt_load_image), Toast.LENGTH_SHORT).show();
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                        fileName = WRHelper.getImageNameWithExtension("car");
                        File destination = new File(WRHelper.getAppStoragePath(WRHelper.PATH_CAR_PICS), fileName);
                        try {
                            destination.createNewFile();
                            FileOutputStream fo = new FileOutputStream(destination);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        if (bitmap != null) {
                            // Recycled once written, since Picasso loads the picture again from
                            // the saved file.
                            bitmap.recycle();
                        }

                        // The image is shown from the saved file and skips the memory cache.
                        Picasso.with(getContext())
                                .load(new File(WRHelper.getAppStoragePath(WRHelper.PATH_CAR_PICS) + "/" + fileName))
                                .fit()
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(ivCarPic);
                        // beginUpload reads fileName, which must already hold the name set above.
                        beginUpload();
                    }
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_img_out_of_memory), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == Constants.REQUEST_CODE_CAR_SETUP_SELECT_FILE) {

                // The gallery URI is resolved to a file path through the DATA column. A missing
                // column or an empty cursor leaves the path null.
                Uri selectedImageUri = data.getData();
                String[] projection = { MediaStore.MediaColumns.DATA };
                CursorLoader cursorLoader = new CursorLoader(getContext(), selectedImageUri, projection, null, null,
                        null);
                Cursor cursor = cursorLoader.loadInBackground();
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String selectedImagePath = null;
                if (columnIndex != -1 && cursor.moveToFirst())
                    selectedImagePath = cursor.getString(columnIndex);
                cursor.close();

                try {
                    final Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) {
                        Toast.makeText(getContext(), mRes.getString(R.string.err_couldnt_load_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    fileName = WRHelper.getImageNameWithExtension("car");
                    File destination = new File(WRHelper.getAppStoragePath(WRHelper.PATH_CAR_PICS), fileName);
                    try {
                        destination.createNewFile();
                        FileOutputStream fo = new FileOutputStream(destination);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    Picasso.with(getContext())
                            .load(new File(WRHelper.getAppStoragePath(WRHelper.PATH_CAR_PICS) + "/" + fileName))
                            .fit()
                            .centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(ivCarPic);
                    beginUpload();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_img_out_of_memory), Toast.LENGTH_SHORT).show();
                }

            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // A place autocomplete error result is only logged.
            Status status = PlaceAutocomplete.getStatus(getContext(), data);
            Log.i(TAG, status.getStatusMessage());

        }
        else if (resultCode == getActivity().RESULT_CANCELED) {

        }
    }

    private void beginUpload() {
        // Uploads only if the saved file exists; otherwise it clears the busy state.
        File file = new File(WRHelper.getAppStoragePath(WRHelper.PATH_CAR_PICS) + "/" + fileName);
        if (file != null && file.exists()) {
            setProgressBar(true);
            // The S3 key is built from the car's carOwnershipId rather than from fileName, and
            // saveCarName calls getImageNameWithExtension with the same argument to record it.
            TransferObserver observer = transferUtility.upload(Config.S3_CAR_PIC_BUCKET, WRHelper.getImageNameWithExtension("car_" + carSetup.getCarOwnership().getCarOwnershipId()), file);
            observers.add(observer);
            observer.setTransferListener(new UploadListener());
        } else {
            setProgressBar(false);
        }
    }

    /**
     * Transfer callbacks for one upload. onError clears the busy flag at once and posts the view
     * changes to the UI thread.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            mFetchingData = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                        Toast.makeText(getContext(), mRes.getString(R.string.err_uploading_pic_car), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        /**
         * The busy state set by beginUpload stays on through the upload and is cleared by
         * saveCarName's callback or by onError. onProgressChanged does not update the UI.
         */
        @Override
        public void onStateChanged(int id, TransferState newState) {
            String stateName = newState.name();
            Log.e(TAG, stateName);
            // Only a completed upload records the image name.
            if (stateName.equals("COMPLETED")) {
                Log.e(TAG, "upload pic success");
                saveCarName();
            }
        }
    }

    /**
     * Fetches the catalog. On success it fills responseMap, lists the makes in carMakeArr and the
     * sorted models per make in carMakeToModel, then sorts the makes. On failure a reload dialog
     * calls this method again. The busy state is cleared either way, but only while the fragment
     * has an activity.
     */
    public void getCarSetupData() {
        setProgressBar(true);
        AwsLambdaManager.getCarSetupData(getContext(), new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() != null) {
                    if (response.isSuccess()) {

                        CarSetupData carSetupData = new Gson().fromJson(response.getResponse(), CarSetupData.class);
                        responseMap = carSetupData.makes;

                        carMakeArr = new ArrayList<>();
                        carMakeToModel = new HashMap<>();

                        for (Map.Entry<String, HashMap<String, ArrayList<String>>> pair : responseMap.entrySet()) {
                            String make = pair.getKey().toString();
                            carMakeArr.add(make);
                            ArrayList<String> carModel = new ArrayList<>();

                            for (Map.Entry<String, ArrayList<String>> innerPair : pair.getValue().entrySet()){
                                String model = innerPair.getKey().toString();
                                carModel.add(model);
                            }
                            sort(carModel);
                            carMakeToModel.put(make, carModel);
                        }

                        sort(carMakeArr);

                    }else{
                        WRHelper.alertReloadView(getContext(), null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getCarSetupData();
                                dialog.dismiss();
                            }
                        });
                        noInternetError(response.getException().getLocalizedMessage());
                    }
                    setProgressBar(false);
                }
            }
        });

    }

    /**
     * Records the uploaded image with a PUT that carries only carOwnershipId and carImage, built
     * as nested maps rather than a VehicleLambdaItem.
     */
    private void saveCarName() {
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> payload = new HashMap<>();

        HashMap<String, Object> carOwnership = new HashMap<>();
        carOwnership.put("carOwnershipId", carSetup.getCarOwnership().getCarOwnershipId());
        carOwnership.put("carImage", WRHelper.getImageNameWithExtension("car_" + carSetup.getCarOwnership().getCarOwnershipId()));
        payload.put("carOwnership", carOwnership);

        data.put("operation", "PUT");
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        data.put("payload", payload);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.CAR_SETUP_USING_HASHMAP, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() != null) {
                    // Both outcomes clear the busy state and show a toast, posted to the UI thread
                    // before views are touched.
                    if (response.isSuccess()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressBar(false);
                                Toast.makeText(getContext(), mRes.getString(R.string.info_car_pic_upload_success), Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressBar(false);
                                Toast.makeText(getContext(), mRes.getString(R.string.err_uploading_pic_car), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });

    }

    private DialogInterface.OnClickListener mModelClickListener =  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the checked position rather than which, resolves it against the current make's
            // model list, and clears the year, since the year depends on the model.
            carModelIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            etCarModel.setText(carMakeToModel.get(etCarMake.getText().toString()).get(carModelIndex));
            updateCarYear();
        }
    };

    private DialogInterface.OnClickListener mMakeClickListener =  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Picking a make clears both model and year, because updateCarModel goes on to call
            // updateCarYear.
            carMakeIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            etCarMake.setText(carMakeArr.get(carMakeIndex));
            updateCarModel();
        }
    };

    private void updateCarModel(){
        etCarModel.setText("");
        updateCarYear();
    }

    private DialogInterface.OnClickListener mYearClickListener =  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The position indexes carYearArr as built by the last carYear call.
            carYearIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            etCarYear.setText(carYearArr.get(carYearIndex));
        }
    };

    private void updateCarYear(){

        etCarYear.setText("");
    }

    /**
     * Otto subscriber that passes each event from ActivityResultBus to onActivityResult, so image
     * results received by the activity reach this fragment.
     */
    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            CarSetupFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    private DialogInterface.OnClickListener mColorClickListener =  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The position is kept in carColorIndex so the next color dialog receives it.
            carColorIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            etCarColor.setText(carColorArr.get(carColorIndex));
        }
    };

    SeekBar.OnSeekBarChangeListener mDivChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            // The label shows progress plus 5, so progress 0 reads "5 min" and progress 10 reads
            // "15 min".
            tvMaxDetour.setText((progressValue + 5) + " min");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    TextWatcher mTextChangeListener = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The first change enables saving and rebuilds the menu. Later changes skip the
            // rebuild while saving is already enabled.
            if (menuState != Constants.MENU_STATE_SAVE_ENABLED){
                menuState = Constants.MENU_STATE_SAVE_ENABLED;
                if (getActivity() != null){
                    getActivity().invalidateOptionsMenu();
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Sets SAVED and rebuilds the menu. The Timer runs on its own thread, so the reset to
     * SAVE_DISABLED is posted to the UI thread and skipped if the fragment has no activity by
     * then.
     */
    private void changeStateToSaved() {
        if (getActivity() != null) {
            menuState = Constants.MENU_STATE_SAVED;
            getActivity().invalidateOptionsMenu();
            new Timer().schedule(new TimerTask() { //return from the saved state to normal after 2s

                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuState = Constants.MENU_STATE_SAVE_DISABLED;
                                getActivity().invalidateOptionsMenu();
                            }
                        });
                    }
                }
            }, 2000);
        }
    }

    private void showToolTip(View anchorView, String message){
        // Shows the message below the anchor with an arrow and an overlay, closing on a touch
        // inside or outside it.
        Tooltip.make(getContext(),
                new Tooltip.Builder(101)
                        .anchor(anchorView, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 10000)
                        .activateDelay(900)
                        .showDelay(400)
                        .text(message)
                        .maxWidth(600)
                        .withArrow(true)
                        .withOverlay(true)
                        .build()
        ).show();
    }

    /**
     * Each info handler shows its own resource text anchored to the tapped view.
     */
    @OnClick(R.id.ivInfoLicense)     protected void onLicenseInfoClicked(View anchorView) {
        showToolTip(anchorView, mRes.getString(R.string.info_license_plate));
    }

    @OnClick(R.id.tvLadiesOnly)     protected void onLadiesOnlyInfoClicked(View anchorView) {
        showToolTip(anchorView, mRes.getString(R.string.info_ladies_only));
    }

    @OnClick(R.id.tvMaxDetourLabel)     protected void onDetourInfoClicked(View anchorView) {
        showToolTip(anchorView, mRes.getString(R.string.info_max_detour));

    }
    @Override
    public void noInternetError(String errorMsg) {
        // Only messages containing "Unable to execute HTTP request" show the snackbar, whose
        // action calls refresh.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {
        // A retry runs Continue again, which rebuilds the request from the current form.
        Continue();
    }
}
