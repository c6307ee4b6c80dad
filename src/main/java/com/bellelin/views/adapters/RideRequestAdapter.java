/*
 * Shows a list of ride requests as rows with the requesting rider, pickup and dropoff address,
 * start time, earning, detour and time left, plus confirm and cancel buttons. onBindViewHolder
 * hands each row to bindRequest. It compares the request's expiry with currTimeInMilliseconds,
 * walks the trip segments to total duration and price, and looks up the rider in mUsers by user
 * id. Button clicks pass the request id kept in the view tag to the listener set through
 * setRideRequestListener. A tap on the profile picture opens ProfileActivity with that rider's
 * User. setData and setCurrTime replace the list or the reference time and rebind every row.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.interfaces.OnRideRequestInteraction;
import com.bellelin.models.RideRequest;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class RideRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Indexed by adapter position. setData replaces the reference, and the caller's list is used
     * as is.
     */
    private ArrayList<RideRequest> mData;
    /**
     * Riders keyed by user id; a request whose user id has no entry gets a row without name,
     * picture or detour.
     */
    private HashMap<String, User> mUsers;
    private Context mContext;
    private LayoutInflater inflater;
    private final Resources mRes;
    long offsetInMilliseconds;
    /**
     * The "now" used for every expiry check. It is set only here and by setCurrTime, so the
     * countdown text does not advance by itself.
     */
    private long currTimeInMilliseconds = 0;
    /**
     * Stays null until setRideRequestListener is called; both button listeners check for null, so
     * clicks before that do nothing.
     */
    OnRideRequestInteraction mListener;

    public RideRequestAdapter(Context context, ArrayList<RideRequest> data, HashMap<String, User> users) {
        mContext = context;
        mData = data;
        inflater = LayoutInflater.from(mContext);
        mRes = mContext.getResources();
        mUsers = users;

        // Resolved once here for the expiry text; the fields are declared further down the class.
        colorDarkGray = ContextCompat.getColor(mContext, R.color.gray_dark_font);
        colorRed = ContextCompat.getColor(mContext, R.color.bt_red);
        currTimeInMilliseconds = System.currentTimeMillis();
        offsetInMilliseconds = WRHelper.getUTCOffsetInMillisecond();
    }

    /**
     * Rebinds all rows so each countdown and expired state is recomputed against the new time.
     */
    public void setCurrTime(long currTime) {
        currTimeInMilliseconds = currTime;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_ride_request, parent, false);
        return new VHRideRequest(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindRequest(holder, position);
    }


    /**
     * The cast holds because onCreateViewHolder only creates VHRideRequest.
     */
    private void bindRequest(RecyclerView.ViewHolder viewHolder, int position) {
        VHRideRequest holder = (VHRideRequest) viewHolder;
        final RideRequest rideRequest = mData.get(position);

        // Multiplying by 1000L makes the product a long in milliseconds. Example: expiry 1,000 s
        // gives 1,000,000 ms; with a current time of 940,000 ms, 60,000 ms are left.
        long expiryTimeInMillisecond = rideRequest.getExpiryDate() * 1000L;
        long timeUntilExpiry = expiryTimeInMillisecond - currTimeInMilliseconds;


        // A time left of exactly zero already counts as expired. The ids are tagged only on live
        // rows, since the expired branch detaches both listeners.
        if ( timeUntilExpiry > 0) {
            holder.tvExpireTime.setTextColor(colorDarkGray);
            holder.tvExpireTime.setText(WRHelper.formatDateFromMillisecond(timeUntilExpiry));
            holder.btnCancel.setAlpha(1f);
            holder.btnConfirm.setAlpha(1f);
            holder.btnConfirm.setTag(rideRequest.getRideRequestId());
            holder.btnCancel.setTag(rideRequest.getRideRequestId());
            holder.btnCancel.setOnClickListener(mCancelListener);
            holder.btnConfirm.setOnClickListener(mConfirmListener);
        } else {
            holder.tvExpireTime.setTextColor(colorRed);
            holder.tvExpireTime.setText(mRes.getString(R.string.txt_expired));
            holder.btnCancel.setAlpha(0.5f);
            holder.btnConfirm.setAlpha(0.5f);
            // Rows are reused, so without clearing, a row that was live before would keep firing
            // its listener with the old request's id.
            holder.btnCancel.setOnClickListener(null);
            holder.btnConfirm.setOnClickListener(null);
        }


        // These defaults stay when the request has no trip description, leaving both address
        // fields empty.
        String pickupAddress = null;
        String dropoffAddress = null;
        String startTime = null;
        int pickupCount = 0;
        double price = 0;
        int totalTripDuration = 0;

        if (rideRequest.getTripDescription() != null) {
            startTime = rideRequest.getTripDescription().getStartingDate();

            // Segments are taken in list order. pickupCount is the number of non-driver riders on
            // board, and each non-driver segment adds its price times that count, taken after a
            // PICKUP is counted and before a DROPOFF is removed. Example: A PICKUP 2, B PICKUP 3,
            // A DROPOFF 4, B DROPOFF 1 gives 2×1 + 3×2 + 4×2 + 1×1 = 17.
            for (TripSegmentData segment : rideRequest.getTripDescription().getSegments()) {
                // Duration includes the driver's own segments, unlike the price.
                totalTripDuration += segment.getDuration();

                if (segment.getUserId().equals(rideRequest.getTripDescription().getDriverId())) {
                    // will skip driver address
                } else {
                    if (segment.getType().equals("PICKUP")) {
                        pickupCount++;
                    }
                    price += segment.getPrice() * pickupCount;
                    if (segment.getType().equals("DROPOFF")) {
                        pickupCount--;
                    }
                }
                // get the pick up and drop off address of rider
                if (segment.getUserId().equals(rideRequest.getUserId())) {
                    if (segment.getType().equals("PICKUP")) {
                        pickupAddress = segment.getAddress();
                    } else if (segment.getType().equals("DROPOFF")) {
                        dropoffAddress = segment.getAddress();
                    }
                }
            }
        }
        holder.tvPickupAddress.setText(pickupAddress);
        holder.tvDropoffAddress.setText(dropoffAddress);
        holder.tvPickupTime.setText(WRHelper.formatScheduleTimeInLocalTime(startTime));

        // A direction of "HOME" labels the pickup as work and the dropoff as home; any other value
        // gets the reverse labels.
        if (rideRequest.getDirection().equals("HOME")) {
            holder.tvPickupLabel.setText(mRes.getString(R.string.direction_home_label_work));
            holder.tvDropoffLabel.setText(mRes.getString(R.string.direction_home_label_home));
        } else {
            holder.tvPickupLabel.setText(mRes.getString(R.string.direction_work_label_home));
            holder.tvDropoffLabel.setText(mRes.getString(R.string.direction_work_label_work));
        }

        holder.tvEarning.setText(WRHelper.getFormattedCurrency(price));

        User user = null;
        // The tag carries the rider's id to mOpenProfileClickListener, which looks the user up
        // again at click time.
        holder.ivProfilePic.setTag(rideRequest.getUserId());
        holder.ivProfilePic.setOnClickListener(mOpenProfileClickListener);

        if ((user = mUsers.get(rideRequest.getUserId())) != null) {
            holder.tvName.setText(user.getDisplayName());

            // Picture sources in order: a stored image name loaded through AwsS3Manager, then an
            // image URL loaded with a placeholder, else the default avatar.
            if (user.getImageName() != null) {
                AwsS3Manager.loadImageFromAwsS3(mContext, user.getImageName(), holder.ivProfilePic, mCallback);
            } else if (user.getImageUrl() != null) {
                Picasso.with(mContext).load(user.getImageUrl())
                        .placeholder(R.drawable.male_avatar)
                        .into(holder.ivProfilePic);
            } else {
                holder.ivProfilePic.setImageResource(R.drawable.male_avatar);
            }

            // Extra time over the rider's own route for this direction: total segment duration
            // minus that route's duration.
            int detour = 0;
            if (rideRequest.getDirection().equals("HOME")) {
                detour = totalTripDuration - user.getTripSetup().getToHomeRouteSummary().getDuration();

            } else {
                detour = totalTripDuration - user.getTripSetup().getToWorkRouteSummary().getDuration();
            }

            // Integer division drops the remainder: a 150 s detour shows as 2 minutes, while 59 s,
            // or a negative value from a trip shorter than the route, falls below 1 and shows as
            // less than a minute.
            detour = detour / 60; // convert second to minutes
            String strDetour = null;
            if (detour < 1) {
                strDetour = mRes.getString(R.string.less_than_a_minute);
            } else {
                strDetour = WRHelper.getFormattedTimeInMinutes(detour, false);
            }
            holder.tvDetour.setText(strDetour);
        } else {
            // Without the user there is no route to compare, so no detour is shown, and a reused
            // row drops the previous rider's name and picture.
            holder.tvName.setText("");
            holder.ivProfilePic.setImageResource(R.drawable.male_avatar);
            holder.tvDetour.setText("-");
        }

    }

    int colorDarkGray;
    int colorRed;

    public void setRideRequestListener(OnRideRequestInteraction listener) {
        mListener = listener;
    }

    /**
     * Gets the S3 image together with its ImageView. A null bitmap leaves whatever image the view
     * already holds.
     */
    private AwsS3LoadImageCallback mCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            if (mContext == null)
                return;

            if (bitmap != null && iv != null ) {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Cancel reports true and confirm reports false to the same listener method, each with the
     * request id from the button's tag.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String requestId = (String) v.getTag();
            if (mListener != null) {
                mListener.rideRequest(true, requestId);
            }
        }
    };

    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String requestId = (String) v.getTag();
            if (mListener != null) {
                mListener.rideRequest(false, requestId);
            }
        }
    };

    public View.OnClickListener mOpenProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = (String) v.getTag();
            Intent intent = new Intent(v.getContext(), ProfileActivity.class);
            Bundle extras = new Bundle();
            extras.putBoolean("bundlekey_is_driver_match_profile", false);
            // The user is fetched from mUsers at click time, so this extra is null when the rider
            // has no entry in the map.
            extras.putSerializable(ProfileActivity.BUNDLEKEY_USER, mUsers.get(userId));
            intent.putExtras(extras);
            v.getContext().startActivity(intent);
        }
    };

    /**
     * Fields are filled by ButterKnife.bind in the constructor, so they are set before the adapter
     * binds the row.
     */
    public class VHRideRequest extends RecyclerView.ViewHolder{
        @Bind(R.id.ivProfilePic) public ImageView ivProfilePic;
        @Bind(R.id.tvName) public TextView tvName;
        @Bind(R.id.tvPickupTime) public TextView tvPickupTime;
        @Bind(R.id.tvEarning) public TextView tvEarning;
        @Bind(R.id.tvDetour) public TextView tvDetour;
        @Bind(R.id.tvPickupLabel) public TextView tvPickupLabel;
        @Bind(R.id.tvDropoffLabel) public TextView tvDropoffLabel;
        @Bind(R.id.tvPickupAddress) public TextView tvPickupAddress;
        @Bind(R.id.tvDropoffAddress) public TextView tvDropoffAddress;
        @Bind(R.id.tvExpireTime) public TextView tvExpireTime;
        @Bind(R.id.btnConfirm) public Button btnConfirm;
        @Bind(R.id.btnCancel) public Button btnCancel;

        public VHRideRequest(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Replaces the whole list and rebinds every row; no item-level change is reported.
     */
    public void setData(ArrayList<RideRequest> data) {
        mData = data;
        this.notifyDataSetChanged();
    }
}
