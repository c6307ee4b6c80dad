/*
 * Adds a trip summary header above the passenger's chat screen. onCreateView reads the
 * TripSchedule passed in the arguments, lets ChatFragment build the chat view, adds a header row
 * into rlContainer, and then fills it through init. The header height goes to initScrollListener
 * once the header has been laid out. init uses only the first trip description: its direction, the
 * user's pickup time and ride duration, the driver's name and car, and up to three passenger
 * pictures. Users are looked up in WRHelper.DRIVERS_HASHMAP, and images come from AwsS3Manager via
 * mLoadImageCallback, from Picasso, or from a placeholder drawable.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.R;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSchedule;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PassengerChatFragment extends ChatFragment implements View.OnClickListener {
    private static final String BUNDLE_KEY_CHAT_TRIP_SCHEDULE = "chat_trip_schedule";

    /**
     * Three slots, bound to ivPic1 to ivPic3, so the passenger loop in init never shows more than
     * three passengers.
     */
    ImageView[] ivPassPic = new ImageView[3];
    ImageView ivProfilePic, ivCarPic;
    TextView tvLabelTime, tvTime, tvDirection, tvCar, tvDuration;

    ImageView ivArrow;

    /**
     * Sets no arguments, so onCreateView leaves tripSchedule as it already is.
     */
    public static PassengerChatFragment newInstance() {
        return new PassengerChatFragment();
    }
    public static PassengerChatFragment newInstance(TripSchedule tripSchedule) {
        PassengerChatFragment fragment = new PassengerChatFragment();
        Bundle args = new Bundle();
        // Stored as Serializable so onCreateView can read it back, including when the fragment is
        // recreated.
        args.putSerializable(BUNDLE_KEY_CHAT_TRIP_SCHEDULE, tripSchedule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String error) {
        // Only errors whose message contains this HTTP failure text show the snackbar; any other
        // error, or null, is ignored. The snackbar's retry action calls refresh.
        if (error != null && error.contains("Unable to execute HTTP request")) {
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

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args != null) {
            tripSchedule = (TripSchedule) args.getSerializable(BUNDLE_KEY_CHAT_TRIP_SCHEDULE);
        }

        // The parent view must exist first, because the header is added to its rlContainer.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final LayoutInflater finalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attached below with addView.
        final View headerRow = finalInflater.inflate(R.layout.row_match_riding_booked, null);

        ViewTreeObserver vto = headerRow.getViewTreeObserver();
        // The header's height is 0 until layout has run, so the scroll listener is set up on the
        // first global layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                initScrollListener(headerRow.getHeight());

                // The listener removes itself so initScrollListener runs only once, not on every
                // later layout.
                ViewTreeObserver obs = headerRow.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older devices need the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
        RelativeLayout rlContainer = rootView.findViewById(R.id.rlContainer);
        rlContainer.addView(headerRow);

        // Runs after the header is attached, since init finds the header's views through rootView.
        init(rootView);

        return rootView;
    }

    private void init(View v) {
        tvDirection = v.findViewById(R.id.tvDirection);
        tvTime = v.findViewById(R.id.tvTime);
        tvLabelTime = v.findViewById(R.id.tvLabelTime);
        tvDuration = v.findViewById(R.id.tvDuration);
        tvCar = v.findViewById(R.id.tvCar);
        ivProfilePic = v.findViewById(R.id.ivProfilePic);
        ivCarPic = v.findViewById(R.id.ivCarPic);
        ivPassPic[0] = v.findViewById(R.id.ivPic1);
        ivPassPic[1] = v.findViewById(R.id.ivPic2);
        ivPassPic[2] = v.findViewById(R.id.ivPic3);
        ivArrow = v.findViewById(R.id.ivArrow);
        ivArrow.setVisibility(View.GONE);

        // Only the first trip description is read; "WORK" gives the to-work label and icon, and
        // any other value gives to-home.
        if (tripSchedule.getTripDescriptions().get(0).getDirection().equals("WORK")) {
            tvDirection.setText(mRes.getString(R.string.tab_to_work));
            tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            tvDirection.setText(mRes.getString(R.string.tab_to_home));
            tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }

        // findUser flips on each segment of the current user, so durations are summed from the
        // segment after the user's first one up to and including the user's second. Example: me
        // PICKUP 30, other 120, me DROPOFF 300 gives 120 + 300 = 420.
        boolean findUser = false;
        int time = 0;
        for (TripSegmentData segment : tripSchedule.getTripDescriptions().get(0).getSegments())
        {
            // User wise time
            if (segment.getUserId().equals(myUserId))
            {
                // The pickup time shown is the time of the user's PICKUP segment, converted to
                // local time.
                if (segment.getType().equals("PICKUP"))
                    tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(segment.getTime()));
                if (findUser)
                    time += segment.getDuration();
                if (!findUser)
                    findUser = true;
                else
                    findUser = false;
            }
            else
            {
                if (findUser)
                    time += segment.getDuration();
            }
        }
        // Values over 60 are shown in whole minutes by integer division, so 420 shows "7 min" and
        // 150 shows "2 min". A value of 60 or less stays as seconds, so 60 shows "60 sec".
        if (time > 60)
        {
            time = time / 60;
            tvDuration.setText(time + " min");
        }
        else
            tvDuration.setText(time + " sec");

        User user = null;
        // The driver is looked up by driverId; when the map is null or has no entry, user stays
        // null and the preset branch below runs.
        if (WRHelper.DRIVERS_HASHMAP != null) {
            user = WRHelper.DRIVERS_HASHMAP.get(tripSchedule.getTripDescriptions().get(0).getDriverId());
            if (user != null) {
                // The car text is set only when a vehicle exists; otherwise tvCar keeps its layout
                // text.
                if (user.getVehicle() != null)
                    tvCar.setText(user.getVehicle().getCarOwnership().getMake() + " " + user.getVehicle().getCarOwnership().getModel());
                tvLabelTime.setText(mRes.getString(R.string.driver_picks_you_up, user.getDisplayName()));
            }
        }

        if (user != null) {

            // The tag carries the user id for mOpenProfileClickListener; passenger pictures get
            // the same tag and listener.
            ivProfilePic.setTag(user.getUserId());
            ivProfilePic.setOnClickListener(mOpenProfileClickListener);
            // Image source order: S3 image name first, then an image URL with an avatar
            // placeholder, then the default avatar.
            if (user.getImageName() != null) {
                AwsS3Manager.loadImageFromAwsS3(getContext(), user.getImageName(), ivProfilePic, mLoadImageCallback);
            } else if (user.getImageUrl() != null) {
                Picasso.with(getContext()).load(user.getImageUrl()).placeholder(R.drawable.male_avatar).into(ivProfilePic);
            } else {
                ivProfilePic.setImageResource(R.drawable.male_avatar);
            }

            // The car picture loads from S3 only when there is a vehicle with a car image;
            // otherwise the small car placeholder is shown.
            if (user.getVehicle() != null && user.getVehicle().getCarOwnership().getCarImage() != null)
            {
                AwsS3Manager.loadImageFromAwsS3(getContext(), user.getVehicle().getCarOwnership().getCarImage(), ivCarPic, mLoadImageCallback);
            }
            else
            {
                ivCarPic.setImageResource(R.drawable.car_placeholder_small);
            }

            // Passenger Images
            ArrayList<String> passengers = tripSchedule.getTripDescriptions().get(0).getPassengers();
            // A null passenger list is treated as empty, so all three slots become invisible.
            if (passengers == null)
                passengers = new ArrayList<>();
            int size = passengers.size();
            // Slots with a passenger are made visible. Unused slots become INVISIBLE rather than
            // GONE, so they still take up their space.
            for (int i = 0; i < 3; i++)
            {
                if (i < size)
                {
                    ivPassPic[i].setVisibility(View.VISIBLE);
                    User passenger = null;
                    if (WRHelper.DRIVERS_HASHMAP != null)
                        passenger = WRHelper.DRIVERS_HASHMAP.get(passengers.get(i));
                    // A passenger missing from the map still gets a visible slot, but no tag,
                    // listener or loaded image.
                    if (passenger != null)
                    {
                        ivPassPic[i].setTag(passenger.getUserId());
                        ivPassPic[i].setOnClickListener(mOpenProfileClickListener);

                        if (passenger.getImageName() != null) {
                            AwsS3Manager.loadImageFromAwsS3(getContext(), passenger.getImageName(), ivPassPic[i], mLoadImageCallback);
                        } else if (passenger.getImageUrl() != null) {
                            Picasso.with(getContext()).load(passenger.getImageUrl()).placeholder(R.drawable.male_avatar).into(ivPassPic[i]);
                        }
                    }

                }
                else
                {
                    ivPassPic[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            // Preset Data
            tvCar.setText("-");
            // With no driver found, placeholder texts and avatar drawables are used for both
            // pictures.
            tvLabelTime.setText(mRes.getString(R.string.txt_pickup));
            ivProfilePic.setImageResource(R.drawable.male_avatar);
            ivCarPic.setImageResource(R.drawable.male_avatar);
        }
    }

    /**
     * S3 results come back with their target view. A bitmap is applied only when both are non-null
     * and the fragment still has a context, so a load that finishes after detach is dropped.
     */
    private AwsS3LoadImageCallback mLoadImageCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap imgBitmap, ImageView imgView) {
            if (imgView != null && imgBitmap != null && getContext() != null)
            {
                imgView.setImageBitmap(imgBitmap);
            }
        }
    };

    /**
     * This and the following lifecycle overrides only delegate to ChatFragment.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
