/*
 * Shows the chat screen for a driver's booked trip, with a header row that summarises the first
 * trip description: direction, start time, summed earnings, the first segment's address and up to
 * two passenger pictures. The schedule arrives serialized in the arguments through
 * newInstance(TripSchedule), is read in onCreateView before the inherited chat view is built, and
 * init then fills the header from it. After the header's first layout, its measured height is
 * passed once to the inherited initScrollListener. Tapping the address opens the itinerary for the
 * same trip description, and tapping a picture goes to the inherited profile listener with the
 * user id as the view's tag.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.R;
import com.bellelin.activities.TripItineraryActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.models.TripSchedule;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DriverChatFragment extends ChatFragment implements View.OnClickListener {
    /**
     * Argument key written by newInstance(TripSchedule) and read back in onCreateView.
     */
    private static final String BUNDLE_KEY_CHAT_TRIP_SCHEDULE = "chat_trip_schedule";
    /**
     * Two slots, matching the loop bound of 2 in init, so a third or later passenger gets no
     * picture.
     */
    ImageView[] ivPassPic = new ImageView[2];
    ImageView ivArrow;
    TextView tvDirection, tvTime, tvEarning, tvLocation;

    public DriverChatFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so onCreateView does not assign tripSchedule from a bundle.
     */
    public static DriverChatFragment newInstance() {
        return new DriverChatFragment();
    }

    /**
     * The schedule is stored as a Serializable argument, so it is restored along with the
     * arguments when the fragment is recreated.
     */
    public static DriverChatFragment newInstance(TripSchedule tripSchedule) {
        DriverChatFragment fragment = new DriverChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CHAT_TRIP_SCHEDULE, tripSchedule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Assigned before super.onCreateView and init, because init reads the first trip
            // description from it.
            tripSchedule = (TripSchedule) bundle.getSerializable(BUNDLE_KEY_CHAT_TRIP_SCHEDULE);
        }

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached to rlContainer by addView below.
        final View headerRow = vi.inflate(R.layout.row_match_driving_booked, null);
        final ViewTreeObserver vto = headerRow.getViewTreeObserver();
        // The header's height is only known after layout, so it is read in the first global layout
        // pass and the listener then removes itself, making initScrollListener run once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int height = headerRow.getHeight();

                initScrollListener(height);

                // The observer is fetched again rather than reusing vto, because an observer
                // obtained earlier can stop being alive.
                ViewTreeObserver obs = headerRow.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16, and older releases only have
                // the removeGlobalOnLayoutListener spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rlContainer);
        // The header must be attached before init, since init looks up its views through rootView.
        rl.addView(headerRow);
        init(rootView);
        return rootView;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    private void init(View view) {
        tvDirection = (TextView) view.findViewById(R.id.tvDirection);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvEarning = (TextView) view.findViewById(R.id.tvEarning);
        tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        ivPassPic[0] = (ImageView) view.findViewById(R.id.ivPic1);
        ivPassPic[1] = (ImageView) view.findViewById(R.id.ivPic2);
        ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
        ivArrow.setVisibility(View.GONE);
        // The id container is looked up in rootView after the header is attached, so the match can
        // be in the header or in the inherited layout.
        view.findViewById(R.id.container).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_bg));
        // Only the exact string "WORK" selects the work label and icon, and every other value,
        // including a different case, shows the home variant.
        if (tripSchedule.getTripDescriptions().get(0).getDirection().equals("WORK")) {
            tvDirection.setText(mRes.getString(R.string.tab_to_work));
            tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            tvDirection.setText(mRes.getString(R.string.tab_to_home));
            tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }
        tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(tripSchedule.getTripDescriptions().get(0).getStartingDate()));
        double earning = 0;
        String address = null;
        boolean isFirst = true;
        // The earnings are the sum of every segment's price, while the address comes from the
        // first segment only. For example, prices of 3.5 and 4.0 give 7.5, which
        // getFormattedCurrency then formats. With no segments, the earnings stay 0 and the address
        // stays null.
        for (TripSegmentData segmentData : tripSchedule.getTripDescriptions().get(0).getSegments()) {
            if (isFirst) {
                address = segmentData.getAddress();
                isFirst = false;
            }
            earning += segmentData.getPrice();
        }
        tvEarning.setText(WRHelper.getFormattedCurrency(earning));
        tvLocation.setText(address);
        tvLocation.setOnClickListener(mLocationListener);

        ArrayList<String> passengers = tripSchedule.getTripDescriptions().get(0).getPassengers();
        // A null list is treated as empty, which makes both picture slots INVISIBLE.
        if(passengers == null)
            passengers = new ArrayList<>();

        int count = passengers.size();
        // With one passenger, slot 0 is shown and slot 1 becomes INVISIBLE, so it keeps its space
        // in the layout rather than collapsing as GONE would.
        for (int i = 0; i < 2; i++) {
            if (i < count) {
                ivPassPic[i].setVisibility(View.VISIBLE);
                // Passenger ids are looked up in WRHelper.DRIVERS_HASHMAP. If the map is null or
                // has no entry for the id, the slot stays visible but gets no image, tag or click
                // listener.
                if (WRHelper.DRIVERS_HASHMAP != null) {
                    User user = WRHelper.DRIVERS_HASHMAP.get(passengers.get(i));
                    if (user != null) {
                        ivPassPic[i].setTag(user.getUserId());
                        ivPassPic[i].setOnClickListener(mOpenProfileClickListener);
                        // An image name is preferred over a URL. S3 images arrive asynchronously
                        // through mLoadImageCallback, while the Picasso path shows male_avatar
                        // until the URL loads.
                        if (user.getImageName() != null) {
                            AwsS3Manager.loadImageFromAwsS3(getContext(), user.getImageName(), ivPassPic[i], mLoadImageCallback);
                        } else if (user.getImageUrl() != null) {
                            Picasso.with(getContext()).load(user.getImageUrl()).placeholder(R.drawable.male_avatar).into(ivPassPic[i]);
                        }
                    }
                }
            } else {
                ivPassPic[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only errors whose message contains this HTTP failure text get the snackbar with a retry
        // action, and all other messages are ignored.
        if(errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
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

    /**
     * Drops results that arrive without a view, without a bitmap, or after the fragment has lost
     * its context, so a late S3 response after detach does not touch the view.
     */
    private AwsS3LoadImageCallback mLoadImageCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            if (iv != null) {
                if (bitmap != null) {
                    if (getContext() != null) {
                        iv.setImageBitmap(bitmap);
                    }
                }
            }
        }
    };

    /**
     * Passes the first trip description to TripItineraryActivity under the key "tripdescobject",
     * starting it from the clicked view's context.
     */
    private View.OnClickListener mLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), TripItineraryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tripdescobject",tripSchedule.getTripDescriptions().get(0));
            intent.putExtras(bundle);
            view.getContext().startActivity(intent);
        }
    };
}
