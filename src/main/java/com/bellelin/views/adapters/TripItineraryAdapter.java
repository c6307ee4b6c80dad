/*
 * Shows a trip as a list of rows: a first row for the driver's start, one row per segment, and a
 * closing row for the destination. bindItinerary picks the kind of row from its position, builds
 * the title with a clickable address span, formats the time and loads the user's picture. Each row
 * stores its position as a tag on the title and on the item layout, and the map click listener
 * reads that tag back to find the coordinates. Names and pictures come from
 * WRHelper.DRIVERS_HASHMAP, keyed by user id, so every id in the trip must be present there before
 * binding.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

/**
 * Adapter for displaying a driver/rider's trip segments.
 */
public class TripItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TripDescription mData;
    private LayoutInflater inflater;
    private Context mContext;
    String myUserId;
    /**
     * Shared scratch values that each bind overwrites before they are shown, so they carry no
     * per-row state from one call to the next.
     */
    String time;
    double amount = 0;
    String message;
    String direction;
    String txtHome, txtWork,txtYourPickup,txtYourArrival;
    private final Resources mRes;

    /**
     * Reads the current user's id, the trip direction and the four label strings once, so binding
     * does not look them up again for every row.
     */
    public TripItineraryAdapter(Context aContext, TripDescription aData) {
        message = "";
        mContext = aContext;
        mData = aData;
        inflater = LayoutInflater.from(mContext);
        myUserId = WRHelper.getIdentityId(mContext);
        direction = mData.getDirection();
        mRes = mContext.getResources();
        txtHome = mRes.getString(R.string.txt_home);
        txtWork = mRes.getString(R.string.txt_work);
        txtYourPickup = mRes.getString(R.string.txt_your_pickup);
        txtYourArrival = mRes.getString(R.string.txt_your_arrival);
    }

    /**
     * Example: a trip with 3 segments gives 4 rows, where row 0 is the start and rows 1 to 3 show
     * segments 0 to 2.
     */
    @Override
    public int getItemCount() {
        //add +1 for the start point
        return mData.getSegments().size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_trip_history, parent, false);
        return new VHTripItinerary(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItinerary(holder, position);

    }

    private void bindItinerary(RecyclerView.ViewHolder aHolder, int position) {
        VHTripItinerary holder = (VHTripItinerary) aHolder;
        holder.tvTitle.setTag(position);
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        String userId;
        // Row 0 names the driver and takes its time from the trip's starting date.
        if(position == 0) {
            //trip starts with the driver
            userId = mData.getDriverId();
            time = WRHelper.formatScheduleTimeInLocalTime(mData.getStartingDate());
            spanStr.append(mRes.getString(R.string.itinerary_driver_starts,WRHelper.DRIVERS_HASHMAP.get(userId)
                    .getDisplayName()));
        }else if(position == (getItemCount()-1)){
            // The last row also belongs to the driver: it shows the final segment's address as the
            // driver's arrival at home or work.
            userId = mData.getDriverId();
            TripSegmentData segment = mData.getSegments().get(position - 1);
            String name = WRHelper.DRIVERS_HASHMAP.get(userId).getDisplayName();
            String place;
            // Only the exact value "HOME" picks home; any other direction picks work.
            if(direction.equals("HOME")){
                place = txtHome;
            }else{
                place = txtWork;
            }
            message = getItineraryScheduleDestination(place, name);
            spanStr.append(message);
            // The leading space separates the address from the message, and the span starts at
            // message.length(), so it covers the space and the address but not the message; for a
            // 14-character message the span runs from 14 to the end.
            String address = " "+segment.getAddress();//add empty space for address
            if (address != null) {
                spanStr.append(address);
                spanStr.setSpan(mSpan, message.length(), spanStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvTitle.setLinkTextColor(
                        ContextCompat.getColor(mContext, R.color.blue_button));
                holder.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvTitle.setHighlightColor(Color.TRANSPARENT);
            }
            time = WRHelper.formatScheduleTimeInLocalTime(segment.getTime());
        }else {
            // Middle rows read the segment at position minus 1 and show that segment's own user,
            // who may be a rider rather than the driver.
            TripSegmentData segment = mData.getSegments().get(position - 1);
            userId = segment.getUserId();
            String name = WRHelper.DRIVERS_HASHMAP.get(userId).getDisplayName();
            String place;
            if(direction.equals("HOME")){
                // Any segment type other than "PICKUP" is treated as a drop-off.
                if(segment.getType().equals("PICKUP")){
                    //picking user at work
                    place = txtWork;
                }else{
                    //dropping user at home
                    place = txtHome;
                }
            }else{
                if(segment.getType().equals("PICKUP")){
                    //picking user at home
                    place = txtHome;
                }else{
                    //dropping user at work
                    place = txtWork;
                }
            }
            message = getItineraryScheduleDestination(place, name);
            String address = " "+segment.getAddress();//add empty space for address
            spanStr.append(message);
            if (address != null) {
                spanStr.append(address);
                spanStr.setSpan(mSpan, message.length(), spanStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvTitle.setText(spanStr);
                holder.tvTitle.setLinkTextColor(
                        ContextCompat.getColor(mContext, R.color.blue_button));
                holder.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvTitle.setHighlightColor(Color.TRANSPARENT);
            }
            time = WRHelper.formatScheduleTimeInLocalTime(segment.getTime());
            // Only the current user's own segment gets the pickup or arrival label added after the
            // time.
            if(userId.equals(myUserId)){
                if(segment.getType().equals("PICKUP")){
                    time = time+" "+txtYourPickup;
                }else{
                    time = time+" "+txtYourArrival;
                }
            }
        }

        // The title's tag is the row position that the span click reads, so it is set for this row
        // each time the holder is bound.
        holder.tvTitle.setTag(position);
        holder.tvTitle.setText(spanStr);
        holder.tvTime.setText(time);

        if(WRHelper.DRIVERS_HASHMAP !=null){
            User user = WRHelper.DRIVERS_HASHMAP.get(userId);
            // An S3 image name takes precedence. The image URL is used only when there is no image
            // name, and the default avatar when there is neither.
            if(user.getImageName() != null){
                // The S3 key is built from the user id rather than from the stored image name, and
                // the loaded bitmap comes back through mCallback.
                AwsS3Manager.loadImageFromAwsS3(mContext,
                        WRHelper.getImageNameWithExtension(userId),
                        holder.ivProfilePic, mCallback);
            }else if(user.getImageUrl()!=null){
                Picasso.with(mContext).load(user.getImageUrl()).placeholder(R.drawable.male_avatar).into(holder.ivProfilePic);
            }else{
                holder.ivProfilePic.setImageResource(R.drawable.male_avatar);
            }
        }
        // The user id tag lets the profile listener find this user in DRIVERS_HASHMAP.
        holder.ivProfilePic.setTag(userId);
        holder.ivProfilePic.setOnClickListener(mOpenProfileClickListener);
        holder.rlItem.setTag(position);
        // A click anywhere on the row opens the map for this row's position, the same as a click
        // on the address link.
        holder.rlItem.setOnClickListener(mClickListener);

    }

    /**
     * Sets the loaded bitmap only when the context, the bitmap and the target view are all
     * non-null; otherwise the current image stays.
     */
    private AwsS3LoadImageCallback mCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap image, ImageView iv) {
            if (null != mContext && null != image && null != iv) {
                iv.setImageBitmap(image);
            }
        }
    };

    /**
     * ButterKnife.bind in the constructor fills the five fields, so a layout that lacks any of
     * their ids fails when the holder is created.
     */
    public class VHTripItinerary extends RecyclerView.ViewHolder {
        @Bind(R.id.tvTitle)
        public TextView tvTitle;
        @Bind(R.id.ivProfilePic)
        protected ImageView ivProfilePic;
        @Bind(R.id.tvSubtitle)
        public TextView tvSubtitle;
        @Bind(R.id.rlItem)
        public RelativeLayout rlItem;
        @Bind(R.id.tvTime)
        public TextView tvTime;

        public VHTripItinerary(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

    }
    /**
     * Passes the title view to mClickListener; its tag holds the row position, so the link and the
     * row open the same place.
     */
    private ClickableSpan mSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            mClickListener.onClick(textView);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            super.updateDrawState(ds);
            ds.setUnderlineText(true); // set to false to remove underline
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be the Integer position set during binding.
            int position = (int) v.getTag();
            double lat;
            double  lng;
            // Row 0 uses the trip's start coordinates; every other row, the last one included,
            // uses the segment at position minus 1, the same as the binding does.
            if(position == 0){
                lat = mData.getStartLatitude();
                lng = mData.getStartLongitude();
            }else {
                final TripSegmentData data = mData.getSegments().get(position - 1);
                lat = data.getLatitude();
                lng = data.getLongitude();
            }
            // The coordinates go into a maps URL as the destination, and the intent opens it with
            // any app that handles ACTION_VIEW for that URL.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lng));
            // Launch the Map
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener mOpenProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = (String) v.getTag();
            Intent intent = new Intent(v.getContext(),ProfileActivity.class);
            Bundle bundle = new Bundle();
            // Opens the profile with the driver-match flag set to false, passing the user object
            // looked up by the id tag set during binding.
            bundle.putBoolean("bundlekey_is_driver_match_profile",false);
            bundle.putSerializable(ProfileActivity.BUNDLEKEY_USER,WRHelper.DRIVERS_HASHMAP.get(userId));
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);
        }
    };
    /**
     * The first parameter is a place label, not the trip direction; the resource string receives
     * the user name first and the place second.
     */
    private String getItineraryScheduleDestination(String direction, String username) {
        return mRes.getString(R.string.itinerary_scheduled_destination,username,direction);
    }

}
