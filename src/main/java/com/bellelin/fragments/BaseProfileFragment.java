/*
 * Shows a user's profile: name, distance driven, membership date, car description and picture,
 * license plate, connected verification accounts and profile picture, with hooks for subclasses to
 * add child views and show a booking button. Each resume runs handleRefreshSession with callback,
 * whose loadViews calls init; init loads resources and Cognito and, outside booking mode, calls
 * getData. getData reuses a user already set through setUser or fetches one by userId from the
 * GET_USER_PROFILE Lambda, then hands it to setupData, which fills the views. The isBookingProfile
 * flag moves view binding from onCreateView to onViewCreated and skips the automatic fetch,
 * leaving loading to other callers of getData or setupData.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.User;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.WRHelper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class BaseProfileFragment extends BaseFragment {

    @Bind(R.id.tvUsername)
    TextView tvUsername;
    @Bind(R.id.tvLabelDrives)
    TextView tvLabelDrives;
    @Bind(R.id.tvMake)
    TextView tvCarMake;
    @Bind(R.id.tvRegion)
    TextView tvRegion;
    @Bind(R.id.tvMemberSince)
    TextView tvMemberSince;
    @Bind(R.id.tvMiles)
    TextView tvMiles;
    @Bind(R.id.profilePic)
    ImageView ivProfilePic;
    @Bind(R.id.rlFb)
    RelativeLayout rlFb;
    @Bind(R.id.tvFbSubtitle)
    TextView tvFbSubtitle;
    @Bind(R.id.rlMail)
    RelativeLayout rlMail;
    @Bind(R.id.rlGoogle)
    RelativeLayout rlGoogle;
    @Bind(R.id.rlPhone)
    RelativeLayout rlPhone;
    @Bind(R.id.tvNoCar)
    TextView tvNoCar;
    @Bind(R.id.ivCarPic)
    ImageView ivCarPic;
    @Bind(R.id.tvLabelLicense)
    TextView tvLabelLicense;
    @Bind(R.id.tvLicensePlate)
    TextView tvLicensePlate;
    @Bind(R.id.llLicense)
    LinearLayout llLicense;
    @Bind(R.id.dividerPlate)
    View dividerPlate;
    @Bind(R.id.llContainer)
    LinearLayout llContainer;

    /**
     * Creates an instance with neither user nor userId set; unless setUserId or setUser is called
     * before the first resume, getData sends a null userId.
     */
    public static BaseFragment newInstance() {
        return new BaseProfileFragment();
    }

    @Bind(R.id.dividerFb)
    View dividerFb;
    @Bind(R.id.dividerMail)
    View dividerMail;
    @Bind(R.id.dividerGoogle)
    View dividerGoogle;
    @Bind(R.id.dividerPhone)
    View dividerPhone;
    @Bind(R.id.tvVerified)
    TextView tvVerified;
    @Bind(R.id.btnBooking)
    Button btnBooking;

    public boolean isBookingProfile;
    /**
     * Cached profile: when non-null, getData skips the network and redraws from it. A failed parse
     * resets it to null so the next getData retries.
     */
    public User user;
    public boolean isMyProfile;
    public Resources mRes;
    private String userId;
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;
    /**
     * Mirrors the last setProgressBar call and is recorded even while the progress bar is not
     * bound.
     */
    public boolean mFetchingData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_base_profile, container, false);
        if (!isBookingProfile) // if this is booking confirmation screen then bind the view after it is created.
            ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session refresh runs on every resume, so init and getData repeat each time the
        // fragment comes back; a cached user avoids a second fetch.
        handleRefreshSession(callback);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isBookingProfile){
            ButterKnife.bind(this, view);
        }
    }

    /**
     * loadViews is the only path to init in this class, so nothing loads until
     * handleRefreshSession invokes it.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            init();
        }
    };

    private void init() {

        // mRes must be set before setupData runs, since setupData reads strings through it.
        mRes = getResources();
        CognitoSyncClientManager.init(getContext()); // initialize Cognito
        if (!isBookingProfile)
            getData();
    }

    protected void setIsBookingProfile(boolean isBookingProfile){
        this.isBookingProfile = isBookingProfile;
    }

    protected void getData() {
        if (user == null) {
            setProgressBar(true);
            // Builds the request body as operation GET plus a nested payload map; for userId "u1"
            // that payload holds the single entry userId=u1.
            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> payload = new HashMap<>();
            data.put("operation", "GET");
            payload.put("userId", userId);
            data.put("payload", payload);
            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_USER_PROFILE,
                    data, new AwsLambdaCallBack() {
                @Override
                public void onAwsLambdaResponse(AWSResponse awsResponse) {

                    // The response may arrive after the fragment has left its activity; returning
                    // early avoids touching the context and views, though it also leaves the
                    // progress bar as it was.
                    if (getActivity() == null)
                        return;

                    if (awsResponse.isSuccess()) {
                        Log.e("res", awsResponse.getResponse());
                        user = new Gson().fromJson(awsResponse.getResponse(), User.class);
                        // A body that parses but lacks userId counts as a failure, because
                        // setupData calls getUserId().equals and would fail on null.
                        if (user != null && user.getUserId() != null) {
                            setupData(user);
                        } else {//show error msg
                            user = null;
                            WRHelper.errorMsgAlertDialog(getContext(),null,null);
                        }
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(),null,null);
                        noInternetError(awsResponse.getException().getLocalizedMessage());
                    }
                    // setupData already hides the bar on success; this call also covers both error
                    // paths.
                    setProgressBar(false);
                }
            });

        } else {
            setupData(user);
        }
    }

    protected void setupData(User user) {

        this.user = user;
        // isMyProfile comes from comparing the profile's userId with the device's identity id, and
        // it drives the toolbar title, the no-car hint text and whether that hint hides when the
        // car image loads.
        String myUserId = WRHelper.getIdentityId(getContext());
        if (user.getUserId().equals(myUserId))
            isMyProfile = true;
        else
            isMyProfile = false;

        if (isMyProfile) {
            setToolbarTitle(mRes.getString(R.string.txt_my_profile), null);
        } else {
            setToolbarTitle(user.getDisplayName(), null);
        }
        setProgressBar(false);


        tvUsername.setText(user.getUsername());

        String miles = WRHelper.getFormattedDistance(WRHelper.getDistanceInUnits(user.getSumKM()));
        tvMiles.setText(miles);

        tvMemberSince.setText(WRHelper.millisecondToDate(user.getDateCreated()));

        if (user.getVehicle() != null && user.getVehicle().getCarOwnership() != null) {

            // Builds the car line from an optional color, make, model and an optional year: color
            // Red, make Ford, model Focus and year 2015 give "Red Ford Focus, 2015"; an empty
            // color and null year give "Ford Focus".
            String car = "";
            VehicleLambdaItem.CarOwnership carOwnership = user.getVehicle().getCarOwnership();
            if (carOwnership.getColor() != null && !carOwnership.getColor().equals(""))
                car += carOwnership.getColor() + " "; // Color

            car += carOwnership.getMake() + " " + carOwnership.getModel(); // Make and Model

            if (carOwnership.getYear() != null && carOwnership.getYear() > 0)
                car += ", " + carOwnership.getYear(); // Year
            tvCarMake.setText(car);

            tvRegion.setText(user.getRegion());

            // set car verification icon
            if (user.getVehicle().isVerified())
                tvVerified.setVisibility(View.VISIBLE);

            // set car picture

            if (user.getVehicle().getCarOwnership().getCarImage() != null) {

                // The image loads asynchronously; the callback does nothing if the fragment is
                // detached or no bitmap came back, so the hint set below stays as it is.
                AwsS3Manager.loadImageFromAwsS3(getContext(), user.getVehicle().getCarOwnership().getCarImage(), ivCarPic,
                        new AwsS3LoadImageCallback() {
                            @Override
                            public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
                                if (getActivity() == null || bitmap == null || iv == null)
                                    return;

                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setImageBitmap(bitmap);
                                // On someone else's profile the no-car hint is removed once a real
                                // picture shows; on the own profile it stays, keeping the settings
                                // hint visible.
                                if (!isMyProfile)
                                    tvNoCar.setVisibility(View.GONE);
                            }
                        });
            } else {

                ivCarPic.setScaleType(ImageView.ScaleType.FIT_XY);
                ivCarPic.setImageResource(R.drawable.gray_gradient_bg);
            }

            // This runs right after the load starts and before its callback, so the hint is shown
            // first and is hidden only later by a successful load.
            tvNoCar.setVisibility(View.VISIBLE);
            if(isMyProfile){
                tvNoCar.setText(mRes.getString(R.string.msg_open_car_settings));
            }

            String licensePlate = user.getVehicle().getCarOwnership().getLicensePlate();

            // The plate row and its divider appear only for a non-empty plate, and the plate
            // background is chosen from the user's language.
            if (licensePlate != null && licensePlate.length() > 0) {

                llLicense.setVisibility(View.VISIBLE);
                dividerPlate.setVisibility(View.VISIBLE);
                tvLicensePlate.setBackgroundResource(WRHelper.getNumberPlateDrawableResourceId(user.getUserLanguage()));
                tvLabelLicense.setText(mRes.getString(R.string.driver_license_plate,
                        user.getUsername()));
                tvLicensePlate.setText(user.getVehicle().getCarOwnership().getLicensePlate());
            }

        } else { // the user does not has a vehicle registered
            ivCarPic.setVisibility(View.INVISIBLE); // hide Image View which holds car pic
            tvNoCar.setVisibility(View.INVISIBLE);
            tvLabelDrives.setVisibility(View.GONE);
            tvCarMake.setVisibility(View.GONE);
            tvRegion.setText(user.getRegion());
        }

// show verification items

        if (user.getVerification() != null) {

            // Verification rows are only ever made visible here, never hidden, so rows shown for
            // an earlier user stay visible if setupData runs again with another.
            if (user.getVerification().isFbConnected()) {

                rlFb.setVisibility(View.VISIBLE);
                dividerFb.setVisibility(View.VISIBLE);
                int numOfFBFriends = user.getVerification().getFbFriends();
                // A count of zero or less falls back to the plain connected text; otherwise the
                // plural resource picks the form for the count, e.g. 1 or 12, and inserts that
                // number.
                if (numOfFBFriends < 1) {
                    tvFbSubtitle.setText(mRes.getString(R.string.txt_connected));
                } else {
                    tvFbSubtitle.setText(mRes.getQuantityString(R.plurals.fb_friends_plural, numOfFBFriends, numOfFBFriends));
                }
            }

            if (user.getVerification().isGoogleConnected()) {
                rlGoogle.setVisibility(View.VISIBLE);
                dividerGoogle.setVisibility(View.VISIBLE);
            }


            if (user.getVerification().isHasEmail()) {
                rlMail.setVisibility(View.VISIBLE);
                dividerMail.setVisibility(View.VISIBLE);
            }

            if (user.getVerification().isHasPhone()) {
                rlPhone.setVisibility(View.VISIBLE);
                dividerPhone.setVisibility(View.VISIBLE);
            }
        }

        // set profile pic

        if (user.getImageName() != null) {
            // An S3 image name takes priority over an external URL; the URL path loads through
            // Picasso and shows the avatar placeholder until the image arrives.
            AwsS3Manager.loadImageFromAwsS3(getContext(), user.getImageName(), ivProfilePic, new AwsS3LoadImageCallback() {
                @Override
                public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
                    if (getActivity() == null || bitmap == null || iv == null)
                        return;

                    iv.setImageBitmap(bitmap);
                }
            });
        } else if(user.getImageUrl() != null){
            Picasso.with(getContext()).load(user.getImageUrl())
                    .placeholder(R.drawable.male_avatar).into(ivProfilePic);
        }
    }

    public void showPhoneConnected(boolean show) {
        if (show) {
            rlPhone.setVisibility(View.VISIBLE);
            dividerPhone.setVisibility(View.VISIBLE);
        } else {
            rlPhone.setVisibility(View.GONE);
            dividerPhone.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.profilePic)
    protected void onClickProfilePic() {
        // Opens a large dialog with whatever drawable the view currently shows, which may still be
        // a placeholder.
        WRHelper.dialogLargeIv(getContext(), ivProfilePic.getDrawable());
    }

    @OnClick(R.id.btnBooking)
    protected void onClickBooking() {

    }

    protected void showBookingButton(boolean show){
        if (show)
            btnBooking.setVisibility(View.VISIBLE);
        else
            btnBooking.setVisibility(View.GONE);
    }

    @OnClick({R.id.ivCarPic, R.id.ivOverlay})
    protected void onClickCarPic() {
        // Ignores taps unless the user has a car image, so the gray gradient placeholder is not
        // enlarged.
        if (user == null || user.getVehicle() == null || user.getVehicle().getCarOwnership() == null
                || user.getVehicle().getCarOwnership().getCarImage() == null)
            return;

        WRHelper.dialogLargeIv(getContext(), ivCarPic.getDrawable());
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }

    public void addChildView(View child) {
        // Null children are skipped; llContainer must already be bound, so this only works after
        // view binding.
        if (child != null)
            llContainer.addView(child);
    }

    private View getMyProfileView() {
        return llContainer;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinding nulls every bound view field; the getActivity checks in the async callbacks
        // keep late responses from reaching those fields after detach.
        ButterKnife.unbind(this);
    }

    public void setProgressBar(boolean enable) {
        mFetchingData = enable;
        // The null check lets this run before binding or after unbinding; in that case only the
        // flag changes.
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    public void setIsMyProfile(boolean enable) {
        this.isMyProfile = enable;
    }

    public boolean isMyProfile() {
        return isMyProfile;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, the activity's menu is rebuilt so this fragment's
        // options show; this is skipped while detached.
        if (isVisibleToUser && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void noInternetError(String exceptionString) {
        // Only the HTTP-execution failure message counts as a lost connection and gets a snackbar
        // whose action calls refresh; other messages add nothing beyond the error dialog already
        // shown.
        if (exceptionString != null && exceptionString.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh(){

    }
}
